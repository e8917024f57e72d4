/*
 * Checks hot-shop lists, the shop home page and the recommended-goods screen, including search and
 * paging, against CampusServer's shops and goods. Row text is gathered with
 * StoreTest.dialogTextOf, which concatenates every TextView under a view. Two paging tests append
 * copies to the goods array before login. They then use toEnd to scroll until the next page loads
 * and rows to collect every adapter row.
 */
package com.zc.hsxy.store;

import static com.zc.hsxy.store.StoreTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.mall.TakeawayHomeActivity;
import com.zc.hsxy.store.activity.StoreCustomGoodsDetailActivity;
import com.zc.hsxy.store.activity.StoreHomepageActivity;
import com.zc.hsxy.store.activity.StoreHotListActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.CampusServer;

/** 热门商铺按店铺分类, 店铺页, 外卖推荐商品 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * The rule is keyed on "goods", the array the two paging tests append to.
	 */
	@Rule
	public TestRule kept = TestBackend.keep("goods");

	/** 外卖主页点 "零食" 分类: 只列这一类的店铺; 换到 "文具" 列两家, 点第一家进店铺页, 有店名与本店商品 */
	@Test
	public void hotShopsByType() {
		login();
		TakeawayHomeActivity food = open(TakeawayHomeActivity.class, new Intent());
		((GridView) food.findViewById(R.id.takeawayModuleView).findViewById(R.id.gridview)).performItemClick(null, 1, 0);
		StoreHotListActivity hot = next(food, StoreHotListActivity.class);
		GridView grid = hot.findViewById(R.id.grideview);
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(dialogTextOf(grid.getAdapter().getView(0, null, grid)).contains("东门超市"));
		((ViewGroup) hot.findViewById(R.id.ll_classify)).getChildAt(0).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		StorePersonActivity shop = next(hot, StorePersonActivity.class);
		assertEquals("校园文具店", text(shop, R.id.details_list));
		String goods = dialogTextOf(shop.findViewById(R.id.app_list));
		assertTrue(goods, goods.contains("中性笔(10支)") && goods.contains("方格笔记本") && !goods.contains("每日坚果"));
	}

	/** 店铺主页头部: 店名、电话、配送方式与各营业时段 */
	@Test
	public void shopHomepage() {
		login();
		StoreHomepageActivity home = open(StoreHomepageActivity.class, new Intent().putExtra("shopId", "3"));
		assertEquals("东门超市", text(home, R.id.store_name));
		assertEquals("13800000003", text(home, R.id.tv_store_phone));
		// Each delivery mode and business period is followed by a space, so the expected strings
		// end with one.
		assertEquals("配送方式: 商家送货 ", text(home, R.id.tv_delivery_method));
		assertEquals("07:00-12:00 14:00-23:00 ", text(home, R.id.tv_business_time));
	}

	/** 单品推荐 (只带标题) 列出全部外卖商品; 带 shopId 只列该店的 */
	@Test
	public void customGoods() {
		login();
		StoreCustomGoodsDetailActivity all = open(StoreCustomGoodsDetailActivity.class, new Intent().putExtra("title", "单品推荐"));
		String rows = dialogTextOf(all.findViewById(R.id.app_list));
		assertTrue(rows, rows.contains("中性笔(10支)") && rows.contains("每日坚果") && !rows.contains("校园明信片"));
		// shopId is passed as a long extra here. The list then holds only shop 3's goods, so the
		// pen from the stationery shop is absent.
		StoreCustomGoodsDetailActivity one = open(StoreCustomGoodsDetailActivity.class, new Intent().putExtra("shopId", 3L));
		rows = dialogTextOf(one.findViewById(R.id.app_list));
		assertTrue(rows, rows.contains("每日坚果"));
		assertFalse(rows, rows.contains("中性笔(10支)"));
	}

	/** 单品推荐里搜索: 列出名称含关键字的商品; 搜不到时提示, 显示无商品 */
	@Test
	public void customGoodsSearch() {
		login();
		StoreCustomGoodsDetailActivity goods = open(StoreCustomGoodsDetailActivity.class, new Intent().putExtra("title", "单品推荐"));
		TextView search = goods.findViewById(R.id.search_result);
		search.setText("坚果");
		// Fires the editor action as the keyboard search key would. The idle that follows waits
		// for the result.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		String rows = dialogTextOf(goods.findViewById(R.id.app_list));
		assertTrue(rows, rows.contains("每日坚果") && !rows.contains("中性笔(10支)"));
		search.setText("钢琴");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		assertEquals(goods.getString(R.string.goods_search_null), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, goods.findViewById(R.id.noData).getVisibility());
	}

	/** 单品推荐: 加载更多后的搜索从第 1 页起换掉列表; 搜索后的加载更多接着搜这个关键字 */
	@Test
	public void customGoodsSearchRestartsAndLoadsMoreOfIt() {
		// Starts the backend first so its goods array exists to extend before login.
		TestBackend.start();
		JsonArray goods = CampusServer.data("goods");
		for (int i = 0; i < 30; i++) {
			// Copies goods entry 2 and changes its id and name. Even i gives a "坚果" name and odd i
			// a "饼干" name, so 15 of the 30 copies match the search.
			JsonObject g = goods.get(2).getAsJsonObject().deepCopy(); // 每日坚果, 外卖商品
			g.addProperty("id", 100 + i);
			g.addProperty("goodName", (i % 2 == 0 ? "坚果" : "饼干") + i);
			goods.add(g);
		}
		login();
		StoreCustomGoodsDetailActivity shown = open(StoreCustomGoodsDetailActivity.class, new Intent().putExtra("title", "单品推荐"));
		ListView list = shown.findViewById(R.id.app_list);
		// Row count before paging. After toEnd, a larger count shows the second page was added.
		int first = list.getCount();
		toEnd(list);
		assertTrue(list.getCount() > first);
		TextView search = shown.findViewById(R.id.search_result);
		search.setText("坚果");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
		String rows = rows(list);
		// Splitting with limit −1 keeps trailing empties, so pieces − 1 counts every "坚果". 15
		// copies plus the original 每日坚果 give 16, and 16 also shows the search restarted from page
		// 1 instead of appending.
		assertEquals(rows, 16, rows.split("坚果", -1).length - 1);
		assertFalse(rows, rows.contains("饼干"));
		toEnd(list);
		// Loading more after the search still fetches only matches, so no "饼干" row appears.
		assertFalse(rows(list).contains("饼干"));
	}

	/** 某店的单品推荐: 加载更多仍只列这家店的商品 */
	@Test
	public void shopCustomGoodsLoadMoreStaysInTheShop() {
		TestBackend.start();
		JsonArray goods = CampusServer.data("goods");
		for (int i = 0; i < 22; i++) {
			// i < 12 copies shop 3's nuts (entry 2), and the other 10 copy the pen (entry 0),
			// which belongs to another shop. This gives enough rows to need a second page.
			JsonObject g = goods.get(i < 12 ? 2 : 0).getAsJsonObject().deepCopy(); // 每日坚果 (东门超市) 或 中性笔 (校园文具店)
			g.addProperty("id", 100 + i);
			goods.add(g);
		}
		login();
		StoreCustomGoodsDetailActivity one = open(StoreCustomGoodsDetailActivity.class, new Intent().putExtra("shopId", 3L));
		ListView list = one.findViewById(R.id.app_list);
		toEnd(list);
		String rows = rows(list);
		assertTrue(rows, rows.contains("每日坚果"));
		assertFalse(rows, rows.contains("中性笔"));
	}

	/** 往下滑到底 (加载下一页)，等它回来 */
	static void toEnd(ListView list) {
		// Scrolls 200 px per poll until the last visible position is the last row, for up to 5 s.
		// The return value is ignored, so a list that never reaches the end just times out. idle
		// then lets the page request finish.
		TestBackend.until(() -> {
			list.scrollListBy(200);
			return list.getLastVisiblePosition() == list.getCount() - 1;
		}, 5000);
		idle();
	}

	static String rows(ListView list) {
		StringBuilder all = new StringBuilder();
		// Each row is built with a null convertView, so off-screen rows and any header rows in the
		// adapter are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) all.append(dialogTextOf(list.getAdapter().getView(i, null, list)));
		return all.toString();
	}
}
