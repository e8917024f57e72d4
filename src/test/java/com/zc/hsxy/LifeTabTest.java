/*
 * Checks the life tab: the header that NewLifeHeader fills from the mall home data, where each
 * section's "more", the type grid, the search box and the banners lead, and the cart badge after
 * login. life starts the app, selects tab 2 and waits for the header grid's adapter. opens takes
 * the next intent started from frame, checks its class and builds that screen, so each click is
 * followed by one opens call. The last test builds NewLifeHeader directly on a bare activity.
 */
package com.zc.hsxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.zc.hsxy.mall.FairHomeActivity;
import com.zc.hsxy.mall.GoodsRecommendMoreActivity;
import com.zc.hsxy.mall.TakeawayHomeActivity;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.phaset_unlinkage.NewLifeHeader;
import com.zc.hsxy.store.activity.StoreCategoryActivity;
import com.zc.hsxy.store.activity.StoreCustomGoodsDetailActivity;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StoreHotListActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;
import com.zc.hsxy.store.activity.StoreSearchActivity;
import com.zc.hsxy.store.activity.StoreShoppingCarActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Life tab (NewLifeFragment): header filled from MallHomeNewHome, where its links lead, the cart badge. */
@RunWith(RobolectricTestRunner.class)
public class LifeTabTest {

	FrameActivity frame;

	/** Starts the app, selects the life tab and waits for its sections. */
	View life() {
		// Each test that calls life gets a fresh app start and a new frame.
		frame = StartApp.start();
		tab(2);
		View root = frame.findViewById(R.id.layout_content);
		// Waits up to 10 seconds for the header grid to exist and have an adapter; then a further
		// 300 ms wait lets the other sections fill.
		TestBackend.until(() -> root.findViewById(R.id.rv_head) != null
				&& ((RecyclerView) root.findViewById(R.id.rv_head)).getAdapter() != null, 10000);
		TestBackend.until(() -> false, 300);
		return root;
	}

	void tab(int i) {
		((ViewGroup) frame.findViewById(R.id.view_channel_tabbar)).getChildAt(i).performClick();
	}

	/** The last start was cls, and that screen opens. */
	Activity opens(Class<?> cls) {
		Intent it = shadowOf(frame).getNextStartedActivity();
		// The message names the expected class when nothing was started.
		assertNotNull(cls.getSimpleName() + " not started", it);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(cls.asSubclass(Activity.class), it).setup().get();
		// Spends 300 ms so the opened screen's startup work runs before the caller checks it.
		TestBackend.until(() -> false, 300);
		return a;
	}

	@Test
	public void sectionsTypeGridAndTopBar() {
		View root = life();
		int[] sections = { R.id.header_group_buy, R.id.header_shop_recommend, R.id.header_single_recommend,
				R.id.header_good_selection, R.id.header_peripheral_shop };
		int[] titles = { R.string.group_buy, R.string.shop_recommendation, R.string.single_recommendation,
				R.string.good_selection, R.string.peripheral_shop };
		// Expected item counts per section, in the same order as sections; the nearby-shops
		// section holds 3.
		int[] rows = { 2, 2, 2, 2, 3 };
		String[] first = { "笔记本三件套", "校园文具店", "中性笔(10支)", "中性笔(10支)", "校园文具店" };
		Class<?>[] more = { GroupBuyListActivity.class, StoreHotListActivity.class, StoreCustomGoodsDetailActivity.class,
				GoodsRecommendMoreActivity.class, StoreCategoryActivity.class };
		for (int i = 0; i < sections.length; i++) {
			View section = root.findViewById(sections[i]);
			assertEquals(View.VISIBLE, section.getVisibility());
			assertEquals(frame.getString(titles[i]), ((TextView) section.findViewById(R.id.tv_title)).getText().toString());
			RecyclerView grid = section.findViewById(R.id.rv_head);
			assertEquals(rows[i], grid.getAdapter().getItemCount());
			StringBuilder cell = new StringBuilder();
			StartApp.texts(grid.getChildAt(0), cell);
			assertTrue(cell.toString(), cell.toString().startsWith(first[i]));
			section.findViewById(R.id.tv_more).performClick();
			// Only the good-selection section (index 3) passes showType 2; the others pass none,
			// read as 0.
			assertEquals(i == 3 ? 2 : 0, opens(more[i]).getIntent().getIntExtra("showType", 0));
		}

		RecyclerView types = root.findViewById(R.id.rv_header_type);
		// The type grid's first four cells, in the order of the screens they open.
		Class<?>[] grid = { TakeawayHomeActivity.class, GroupBuyListActivity.class, FairHomeActivity.class, StoreCategoryActivity.class };
		for (int i = 0; i < grid.length; i++) {
			types.getChildAt(i).performClick();
			opens(grid[i]);
		}
		root.findViewById(R.id.group_shop_search).performClick();
		opens(StoreSearchActivity.class);
	}

	@Test
	public void bannersOpenByType() {
		View root = life();
		// banner: 网页(3), 团购(5); banner1: 店铺(1), 商品分类(0); banner2: 商品(2), 店铺内分类(4)
		int[] banners = { R.id.banner1, R.id.banner1, R.id.banner2, R.id.banner2, R.id.banner3, R.id.banner3 };
		Class<?>[] to = { WebViewActivity.class, GroupBuyDetailActivity.class, StorePersonActivity.class,
				StoreDetailActivity.class, StoreGoodsMoreDetailsActivity.class, StoreDetailActivity.class };
		Intent[] its = new Intent[to.length];
		for (int i = 0; i < to.length; i++) {
			AdapterView<?> gallery = root.findViewById(banners[i]).findViewById(R.id.gallery);
			gallery.performItemClick(null, i % 2, 0);
			its[i] = opens(to[i]).getIntent();
		}
		// Checks the extras each banner type passes, in the order of the clicks above.
		assertTrue(its[0].getStringExtra("url").endsWith("/web/operate"));
		assertEquals(1L, its[1].getLongExtra("id", 0));
		assertEquals("1", its[2].getStringExtra("shopId"));
		assertEquals(1, its[3].getIntExtra("nativeCode", 0));
		assertTrue(its[3].getStringExtra("Data").contains("文具"));
		assertEquals("2", its[4].getStringExtra("shopId"));
		assertEquals("1", its[5].getStringExtra("subType"));
		assertEquals("2", its[5].getStringExtra("shopId"));
	}

	/** Logged out the cart asks for login; after logging in there the badge shows the cart count. */
	@Test
	public void cartBadgeAfterLogin() {
		View root = life();
		TextView badge = root.findViewById(R.id.tv_shopcar_num);
		// While logged out, the cart badge is hidden.
		assertEquals(View.GONE, badge.getVisibility());
		root.findViewById(R.id.group_shopcar_num).performClick();
		Activity login = opens(LoginActivity.class);
		((EditText) login.findViewById(R.id.edittext_account)).setText(TestBackend.ACCOUNT);
		((EditText) login.findViewById(R.id.edittext_password)).setText(TestBackend.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		// Waits up to 10 seconds for the login screen to finish.
		TestBackend.until(login::isFinishing, 10000);
		// Selecting the life tab again refreshes the header; the wait requires the same badge view
		// to still be in the layout and visible.
		tab(2);
		TestBackend.until(() -> root.findViewById(R.id.tv_shopcar_num) == badge && badge.getVisibility() == View.VISIBLE, 10000);
		// The backend cart holds one item.
		assertEquals("1", badge.getText().toString());
		root.findViewById(R.id.group_shopcar_num).performClick();
		opens(StoreShoppingCarActivity.class);
	}

	/** A section hidden for an empty list shows again when a later refresh brings items. */
	@Test
	public void emptySectionComesBack() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Builds the header alone on a bare activity, so no backend reply changes its data.
		NewLifeHeader header = new NewLifeHeader(activity);
		View section = header.findViewById(R.id.header_group_buy);
		// An empty groupBuying array hides the group-buy section; a later non-empty array shows it
		// again.
		header.setData(new JSONObject("{\"groupBuying\":[]}"));
		assertEquals(View.GONE, section.getVisibility());
		header.setData(new JSONObject("{\"groupBuying\":[{\"id\":1,\"name\":\"a\"}]}"));
		assertEquals(View.VISIBLE, section.getVisibility());
	}
}
