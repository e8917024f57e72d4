/*
 * Drives checkout, bill and group-buy screens under Robolectric by clicking views, then reads back
 * what CampusServer stored. Each test logs in with StoreTest.login and opens its first screen with
 * open. It then follows each launched intent with next, so screens are built in the order the app
 * starts them. Assertions compare the totals shown on screen with the fields of the saved JSON
 * record, which ties pricing in the UI to the stored order. The helper text reads inside any view
 * subtree, and lastOrder picks the current user's order for a shop.
 */
package com.zc.hsxy.store;

import static com.zc.hsxy.store.StoreTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.model.DataLoader;
import com.model.TaskType;
import com.zc.hsxy.R;
import com.zc.hsxy.StorePayFinishActivity;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.pay.PayWebActivity;
import com.zc.hsxy.pay.WaitPayCenterNewList;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.phaset.deals.GroupBuyListActivity;
import com.zc.hsxy.store.activity.StoreCheckOrderActivity;
import com.zc.hsxy.store.activity.StoreShoppingCarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CampusServer;

/** 确认订单的优惠、自取、送达时间与货到付款; 待缴费项的网页支付; 团购列表 */
@RunWith(RobolectricTestRunner.class)
public class OrderStepsTest {

	/**
	 * Takes any View root, unlike StoreTest.text, so it can read inside a single shop block of the
	 * order page. It throws ClassCastException if id is not a TextView, and NullPointerException
	 * if id is absent.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** 替身所存, 本人在 shopId 店的最新订单 */
	static JsonObject lastOrder(String shopId) {
		// Returns the first match in the stored array's order for the hard-coded user "2", the
		// same id inCart uses.
		for (JsonElement e : CampusServer.data("orders")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("userId").getAsString().equals("2") && o.get("shopId").getAsString().equals(shopId)) return o;
		}
		// No order for that user and shop gives null, and the callers' next get call then throws
		// NullPointerException.
		return null;
	}

	/** 购物车结算: 默认满 20 减 3, 改选九折, 改自取免运费, 货到付款到下单完成页; 替身存的订单按所选计价, 待发货 */
	@Test
	public void cashOrderWithDiscountAndPickup() {
		login();
		// Seeds the cart through the backend task before the cart page loads. With first argument
		// 2 and price 12.5, the goods subtotal is 25, which every total below starts from.
		TestBackend.run(TaskType.TaskOrMethod_ShoppingCarSaveShoppingCar, DataLoader.getInstance().setsaveShoppingCarTypeParams(2, "", "", "12.5", "1", false, ""));
		StoreShoppingCarActivity cart = open(StoreShoppingCarActivity.class, new Intent());
		cart.findViewById(R.id.select_all).performClick();
		cart.findViewById(R.id.but_pay).performClick();
		StoreCheckOrderActivity order = next(cart, StoreCheckOrderActivity.class);
		// The order page adds one child to view_group per shop. Here the cart holds one shop, so
		// child 0 holds its totals and discount list.
		View shop = ((ViewGroup) order.findViewById(R.id.view_group)).getChildAt(0);
		assertEquals("¥24.00", text(shop, R.id.store_my_order_count_sum)); // 25 + 运费 2 - 3
		((ListView) shop.findViewById(R.id.listViewShopDiscount)).performItemClick(null, 1, 0);
		assertEquals("¥24.50", text(shop, R.id.store_my_order_count_sum)); // 25 九折 + 2
		// Opens the delivery-mode popup and taps the pickup layout in the latest PopupWindow. The
		// total then drops from 24.50 to 22.50 because the 2 freight is removed.
		shop.findViewById(R.id.store_send_goods).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.store_buyer_way_layout).performClick();
		assertEquals("¥22.50", text(shop, R.id.store_my_order_count_sum));
		// Cash on delivery is chosen before submitting, so pay_finish leads to
		// StorePayFinishActivity rather than the pay-tool list that buyFromGoodsDetail reaches.
		order.findViewById(R.id.store_goods_cash).performClick();
		order.findViewById(R.id.pay_finish).performClick();
		next(order, StorePayFinishActivity.class);
		JsonObject o = lastOrder("1");
		// Stored fields follow the choices made above. Status "2" and means 1 go with pickup, and
		// discountType "2" is the 10% off. Discount 2.50 is 25 × 0.1, money is 25 − 2.5 = 22.5,
		// freight is 0, and there is no mealTime because no time slot was picked.
		assertEquals("2", o.get("status").getAsString());
		assertEquals(1, o.get("means").getAsInt());
		assertEquals("2", o.get("discountType").getAsString());
		assertEquals("2.50", o.get("discountMoney").getAsString());
		assertEquals(22.5, o.get("money").getAsDouble(), 0.001);
		assertEquals(0, o.get("deliverFee").getAsInt());
		assertFalse(o.has("mealTime"));
		assertEquals(0, inCart("1"));
	}

	/** 有送达时间的店: 选第二个时段, 送货上门下单, 订单带这个时段与运费 */
	@Test
	public void deliveryTime() {
		login();
		// Builds the order page from a cart JSON rather than the cart screen. Shop 3 has
		// deliverFee 1, goods of 2 × 4.5 = 9, pay types "1,2" and two sendTime slots in mList.
		StoreCheckOrderActivity order = open(StoreCheckOrderActivity.class, new Intent().putExtra("ShoppingCar",
				"[{\"shopId\":\"3\",\"shopName\":\"东门超市\",\"deliver\":\"0\",\"deliverFee\":1,\"money\":10,\"totality\":2,\"payType\":\"1,2\","
						+ "\"mList\":[{\"sendTime\":\"12:00-12:30\"},{\"sendTime\":\"18:00-18:30\"}],\"goods\":[{\"goodsId\":\"3\",\"goodsName\":\"每日坚果\",\"price\":4.5,\"number\":2}]}]"));
		order.findViewById(R.id.store_send_goods_time_rl_id).performClick();
		// The popup content has a button bar at child 0 and the NumberPicker at child 1. Child 1
		// of the bar confirms the chosen value.
		ViewGroup picker = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) picker.getChildAt(1)).setValue(2); // 0 为立即配送
		((ViewGroup) picker.getChildAt(0)).getChildAt(1).performClick();
		// Reads through the decor view because this file's text helper takes a View.
		assertEquals("18:00-18:30", text(order.getWindow().getDecorView(), R.id.store_shopping_time_tv_id));
		order.findViewById(R.id.store_goods_cash).performClick();
		order.findViewById(R.id.pay_finish).performClick();
		next(order, StorePayFinishActivity.class);
		JsonObject o = lastOrder("3");
		assertEquals("18:00-18:30", o.get("mealTime").getAsString());
		// means 0 is home delivery. Money 10 is 9 for goods plus 1 freight, and mealTime carries
		// the second slot.
		assertEquals(0, o.get("means").getAsInt());
		assertEquals(10.0, o.get("money").getAsDouble(), 0.001);
	}

	/** 可网页支付 (payTools 含 9) 的待缴费项: 支付页载入替身给的 HTML, 该项仍待缴 */
	@Test
	public void webPayBillStaysUnpaid() {
		login();
		WaitPayCenterNewList bills = open(WaitPayCenterNewList.class, new Intent());
		((ListView) bills.findViewById(R.id.puulto_listview)).performItemClick(null, 2, 0); // 下拉头之后第二项: 教材费
		PayWebActivity pay = next(bills, PayWebActivity.class);
		WebView web = pay.findViewById(R.id.webview);
		// The page HTML arrives asynchronously, so this polls up to 5 s for loadDataWithBaseURL to
		// be called.
		TestBackend.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// Passing html as the message shows the whole page when the check fails.
		assertTrue(html, html.startsWith("<html>") && html.contains("total_amount=356.50"));
		// Only opening the page does not change bill 2, so its status stays "1". If no bill has id
		// 2, the loop asserts nothing.
		for (JsonElement e : CampusServer.data("payBills"))
			if (e.getAsJsonObject().get("id").getAsInt() == 2) assertEquals("1", e.getAsJsonObject().get("status").getAsString());
	}

	/** 团购列表: 各行名称与价格 (多套餐为起价), 点第一行进它的详情 */
	@Test
	public void groupBuyList() {
		login();
		GroupBuyListActivity a = open(GroupBuyListActivity.class, new Intent());
		ListView list = a.findViewById(R.id.puulto_listview);
		// Rows are built directly from the adapter with a null convertView. Positions 2 and 3 are
		// the first two data rows.
		View first = list.getAdapter().getView(2, null, list), second = list.getAdapter().getView(3, null, list); // 下拉头、轮播图之后
		assertEquals("笔记本三件套 ¥9.9起", text(first, R.id.titlebar_tv) + " " + text(first, R.id.price_tv));
		assertEquals("坚果礼盒 ¥29.9", text(second, R.id.titlebar_tv) + " " + text(second, R.id.price_tv));
		list.performItemClick(null, 2, 0);
		// The detail screen receives the row's id as a long extra, 1 for the first row.
		assertEquals(1L, next(a, GroupBuyDetailActivity.class).getIntent().getLongExtra("id", 0));
	}
}
