/*
 * Reuses LifeTabTest to open the life tab and walks its five section grids. The tapped row in each
 * must open its screen with the expected extra and show the item's name. Other tests check that
 * only RESULT_OK from a detail rebuilds the sections, that the register page's two agreement links
 * open settings pages, and the nickname field's limits.
 */
package com.zc.hsxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.hsxy.account.RegisterTest;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.phaset.register.RegisterPageActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 生活页各栏的行、生活页返回刷新、注册页协议链接、输入长度限制 */
@RunWith(RobolectricTestRunner.class)
public class TabsMoreTest {

	static RecyclerView grid(View root, int section) {
		// Each section has its own rv_head, so searching inside the section picks that section's
		// grid.
		return root.findViewById(section).findViewById(R.id.rv_head);
	}

	/** 各栏第 row 行打开的页面、参数，页面显示该条 */
	@Test
	public void lifeSectionRowsOpenTheirScreens() {
		LifeTabTest life = new LifeTabTest();
		View root = life.life();
		int[] sections = { R.id.header_group_buy, R.id.header_shop_recommend, R.id.header_single_recommend,
				R.id.header_good_selection, R.id.header_peripheral_shop };
		// Row index per section. The arrays sections, rows, to, shopId and shows line up by index.
		int[] rows = { 1, 1, 1, 1, 2 };
		Class<?>[] to = { GroupBuyDetailActivity.class, StorePersonActivity.class, StoreGoodsMoreDetailsActivity.class,
				StoreGoodsMoreDetailsActivity.class, StorePersonActivity.class };
		String[] shopId = { null, "2", "3", "2", "3" };
		String[] shows = { "坚果礼盒", "博文书店", "每日坚果", "校园明信片", "东门超市" };
		for (int i = 0; i < to.length; i++) {
			grid(root, sections[i]).getChildAt(rows[i]).performClick();
			Activity a = life.opens(to[i]);
			// The group-buy detail takes a long id, and the other screens take a string shopId.
			if (i == 0)
				assertEquals(2L, a.getIntent().getLongExtra("id", 0));
			else
				assertEquals(shopId[i], a.getIntent().getStringExtra("shopId"));
			// Copied to a local because the lambda below cannot capture the changing loop index.
			String name = shows[i];
			assertTrue(name, TestBackend.until(() -> HomeTabTest.texts(a.getWindow().getDecorView()).contains(name), 5000));
		}
	}

	/** 生活页打开的详情以 121 返回: 取消不刷新，RESULT_OK 重新加载各栏 */
	@Test
	public void lifeReloadsOnResultOk() {
		LifeTabTest life = new LifeTabTest();
		View root = life.life();
		RecyclerView grid = grid(root, R.id.header_group_buy);
		RecyclerView.Adapter<?> before = grid.getAdapter();
		grid.getChildAt(0).performClick();
		// The detail was started for a result, and the same intent is answered twice below.
		Intent it = shadowOf(life.frame).getNextStartedActivityForResult().intent;
		shadowOf(life.frame).receiveResult(it, Activity.RESULT_CANCELED, null);
		TestBackend.settled();
		// A cancelled result must leave the same adapter instance in place.
		assertSame(before, grid.getAdapter());
		shadowOf(life.frame).receiveResult(it, Activity.RESULT_OK, null);
		assertTrue(TestBackend.until(() -> grid.getAdapter() != before, 5000));
		assertEquals(2, grid.getAdapter().getItemCount());
	}

	/** 注册页的《用户协议》《隐私政策》打开设置里的两个地址 */
	@Test
	public void registerAgreementLinksOpenSettingPages() {
		RegisterPageActivity reg = RegisterTest.registerPage();
		TextView tip = reg.findViewById(R.id.tv_user_agreement);
		Spanned text = (Spanned) tip.getText();
		String server = System.getProperty("hsxy.server");
		String[] urls = { server + "/web/agreement", server + "/web/privacy" };
		String[] words = { reg.getString(R.string.privacy_user_agreement), reg.getString(R.string.privacy) };
		for (int i = 0; i < 2; i++) {
			int at = text.toString().indexOf(words[i]);
			// Clicks the span covering the first character of each link word.
			text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(tip);
			Intent web = shadowOf(reg).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(urls[i], web.getStringExtra("url"));
		}
	}

	/** 昵称最多 7 字: 多出的截掉并提示; 含表情的输入整段拒收 */
	@Test
	public void nicknameCutAtMaxAndEmojiRejected() {
		TestBackend.start();
		RegisterPageActivity reg = Robolectric.buildActivity(RegisterPageActivity.class).setup().get();
		EditText nick = reg.findViewById(R.id.edt_nickname);
		nick.getText().append("一二三四五");
		assertNull(ShadowToast.getLatestToast());
		// Five plus four characters make nine. The field keeps the first seven and toasts the
		// maximum message with 7.
		nick.getText().append("六七八九");
		assertEquals("一二三四五六七", nick.getText().toString());
		assertEquals(reg.getString(R.string.login_register_nickname_max, 7), ShadowToast.getTextOfLatestToast());
		nick.setText("");
		// The two escapes form one surrogate pair, and the whole appended text, including the
		// ordinary character before it, is refused.
		nick.getText().append("笑\uD83D\uDE00");
		assertEquals("", nick.getText().toString());
		assertEquals("不支持输入表情符号", ShadowToast.getTextOfLatestToast());
	}
}
