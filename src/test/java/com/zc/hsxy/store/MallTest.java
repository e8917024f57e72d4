/*
 * Tests the cultural-products and takeaway home pages, the "more recommendations" list, the
 * payment centre and group-buy order details under Robolectric. It uses the StoreTest helpers
 * imported statically, where next reads the page started from a given activity. Each test logs in
 * and then opens a page directly with an intent. It clicks modules, rows and grid cells and checks
 * the started page's extras. more is shared by both home tests, checking the showType passed in
 * and opening the first product. payCentre also reads CampusServer.data to confirm that a
 * cancelled payment leaves the bill unchanged.
 */
package com.zc.hsxy.store;

import static com.zc.hsxy.store.StoreTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.mall.FairHomeActivity;
import com.zc.hsxy.mall.GoodsRecommendMoreActivity;
import com.zc.hsxy.mall.TakeawayHomeActivity;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.InThePaymentActivity;
import com.zc.hsxy.pay.PayHomepage;
import com.zc.hsxy.pay.WaitPayCenterNewList;
import com.zc.hsxy.phaset.deals.CheckOrderInfoActivity;
import com.zc.hsxy.store.activity.StoreDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.store.activity.StoreHotListActivity;
import com.zc.hsxy.store.activity.StorePersonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.CampusServer;

/** 文创与外卖主页、更多推荐, 缴费中心, 团购订单详情 */
@RunWith(RobolectricTestRunner.class)
public class MallTest {

	/** 更多推荐页: 按 showType 列出的商品, 点第一件进商品详情 */
	static String more(Activity from, int showType) {
		// Opens the list page that the "more" click started, checking it received the given
		// showType.
		GoodsRecommendMoreActivity more = next(from, GoodsRecommendMoreActivity.class);
		assertEquals(showType, more.getIntent().getIntExtra("showType", 0));
		ListView list = more.findViewById(R.id.app_list);
		// Position 1 is the row clicked below. Its first child opens the product with shopId 1.
		View row = list.getAdapter().getView(1, null, list);
		((ViewGroup) row).getChildAt(0).performClick();
		assertEquals("1", next(more, StoreGoodsMoreDetailsActivity.class).getIntent().getStringExtra("shopId"));
		return dialogTextOf(row);
	}

	/** 文创主页: 模块、精选商铺、文创精选各去其页, 更多推荐是文创商品 */
	@Test
	public void fairHome() {
		login();
		FairHomeActivity fair = open(FairHomeActivity.class, new Intent());
		View header = fair.getWindow().getDecorView();
		// Collects all visible text on the page. Featured shops and cultural goods must appear,
		// but takeaway goods must not.
		String all = dialogTextOf(header);
		assertTrue(all, all.contains("博文书店") && all.contains("东门超市") && all.contains("校园明信片"));
		assertFalse(all, all.contains("每日坚果"));
		fair.findViewById(R.id.group_1).performClick();
		StoreDetailActivity goods = next(fair, StoreDetailActivity.class);
		// Module 1 opens a store list with nativeCode 1 and category data in the Data extra.
		assertEquals(1, goods.getIntent().getIntExtra("nativeCode", 0));
		assertTrue(goods.getIntent().getStringExtra("Data").contains("零食"));
		fair.findViewById(R.id.group_2).performClick();
		assertEquals("2", next(fair, StoreGoodsMoreDetailsActivity.class).getIntent().getStringExtra("shopId"));
		((ViewGroup) fair.findViewById(R.id.shop_list_ll)).getChildAt(1).findViewById(R.id.h_view_id).performClick();
		assertEquals("3", next(fair, StorePersonActivity.class).getIntent().getStringExtra("shopId"));
		AdapterView<?> grid = fair.findViewById(R.id.customCulturanView).findViewById(R.id.grideview);
		// The second cultural-pick cell opens goods with shopId 2.
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals("2", next(fair, StoreGoodsMoreDetailsActivity.class).getIntent().getStringExtra("shopId"));
		fair.findViewById(R.id.customCulturanView).findViewById(R.id.tvMore).performClick();
		// showType 2 lists cultural goods.
		String list = more(fair, 2);
		assertTrue(list, list.contains("中性笔(10支)") && list.contains("校园明信片"));
	}

	/** 外卖主页: 店铺分类、热门店铺、推荐商品各去其页, 更多推荐是外卖商品 */
	@Test
	public void takeawayHome() {
		login();
		TakeawayHomeActivity food = open(TakeawayHomeActivity.class, new Intent());
		AdapterView<?> types = food.findViewById(R.id.takeawayModuleView).findViewById(R.id.gridview);
		assertEquals(2, types.getAdapter().getCount());
		// Clicking position 1 of the shop categories opens the hot list with id 2.
		types.performItemClick(null, 1, 0);
		assertEquals("2", next(food, StoreHotListActivity.class).getIntent().getStringExtra("id"));
		ViewGroup shops = food.findViewById(R.id.scroll_container);
		assertEquals(4, shops.getChildCount()); // 两个热门店铺, 各带一个间隔
		// Child 3 is the second hot shop, after the first shop and its spacer.
		shops.getChildAt(3).performClick();
		assertEquals("2", next(food, StorePersonActivity.class).getIntent().getStringExtra("shopId"));
		AdapterView<?> grid = food.findViewById(R.id.customGoodsView).findViewById(R.id.grideview);
		// Recommended goods include a takeaway product.
		assertTrue(dialogTextOf(grid.getAdapter().getView(1, null, grid)).contains("每日坚果"));
		food.findViewById(R.id.customGoodsView).findViewById(R.id.tvMore).performClick();
		// showType 1 lists takeaway goods.
		String list = more(food, 1);
		assertTrue(list, list.contains("中性笔(10支)") && list.contains("每日坚果"));
	}

	/** 缴费中心: 待缴与退费条数只算本人; 待缴列表去支付, 替身不付款, 仍是待缴; 退费列表点了不去支付 */
	@Test
	public void payCentre() {
		login();
		PayHomepage home = open(PayHomepage.class, new Intent());
		// Counts are for the logged-in user only: 2 bills to pay and 1 refund.
		assertEquals("2", text(home, R.id.tv_pay_count));
		assertEquals("1", text(home, R.id.tv_refund_count));
		home.findViewById(R.id.framelayout_my_refund).performClick();
		WaitPayCenterNewList refunds = next(home, WaitPayCenterNewList.class);
		ListView list = refunds.findViewById(R.id.puulto_listview);
		// One refund row once headers and footers are excluded.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		list.performItemClick(null, 1, 0);
		// A refund row starts no payment page.
		assertTrue(shadowOf(refunds).getNextStartedActivity() == null);

		home.findViewById(R.id.framelayout_my_pay).performClick();
		WaitPayCenterNewList bills = next(home, WaitPayCenterNewList.class);
		list = bills.findViewById(R.id.puulto_listview);
		String rows = dialogTextOf(list);
		// Only this user's unpaid bills are listed. Another user's fee is absent.
		assertTrue(rows, rows.contains("2024 学年住宿费") && rows.contains("教材费") && !rows.contains("学年学费"));
		list.performItemClick(null, 1, 0);
		CommodityDetails pay = next(bills, CommodityDetails.class);
		// A bill opens payment with pay_type 4.
		assertEquals(4, pay.getIntent().getIntExtra("pay_type", 0));
		((ListView) pay.findViewById(R.id.lv_pay_tools)).performItemClick(null, 0, 0);
		InThePaymentActivity paying = next(pay, InThePaymentActivity.class);
		// Choosing the first payment tool starts payment. In this environment the payment is
		// cancelled, which shows the cancel toast.
		TestBackend.until(() -> paying.getString(R.string.cancelpay).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(paying.getString(R.string.cancelpay), ShadowToast.getTextOfLatestToast());
		JsonObject bill = CampusServer.data("payBills").get(0).getAsJsonObject();
		// The bill's status in the server data stays 1 after the cancellation, so the count of
		// bills to pay is unchanged.
		assertEquals("1", bill.get("status").getAsString());
		assertEquals("2", text(open(PayHomepage.class, new Intent()), R.id.tv_pay_count));
	}

	/** 团购订单详情: 已付款的列出券码与状态; 待付款的去支付; 别人的订单报错并关闭 */
	@Test
	public void groupBuyOrderInfo() {
		login();
		CheckOrderInfoActivity paid = open(CheckOrderInfoActivity.class, new Intent().putExtra("id", 1L));
		String all = dialogTextOf(paid.getWindow().getDecorView());
		assertTrue(all, all.contains("七种坚果混合装") && all.contains("G1725148800000") && all.contains("随时退"));
		// The voucher code is shown in groups of four digits, with its used status.
		assertTrue(all, all.contains("8392 0417") && all.contains(paid.getString(R.string.status_used)));
		// A paid order hides the pay button.
		assertEquals(View.GONE, paid.findViewById(R.id.payMoneyBtn).getVisibility());

		CheckOrderInfoActivity unpaid = open(CheckOrderInfoActivity.class, new Intent().putExtra("id", 2L));
		// An unpaid order's pay button opens payment with pay_type 2 and the group-buy id as a
		// string.
		unpaid.findViewById(R.id.payMoneyBtn).performClick();
		CommodityDetails pay = next(unpaid, CommodityDetails.class);
		assertEquals(2, pay.getIntent().getIntExtra("pay_type", 0));
		assertEquals("2", pay.getIntent().getStringExtra("id_groupbuying"));

		CheckOrderInfoActivity other = open(CheckOrderInfoActivity.class, new Intent().putExtra("id", 3L));
		// Order 3 belongs to another user, so the page shows the missing-order toast and finishes.
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(other.isFinishing());
	}
}
