/*
 * Covers payment attempts on group-buy order 2 that never complete: UnionPay, WeChat and web pay.
 * It also covers two screens outside the store, another user's album and sending a picture in
 * feedback. Login, open, next and find come from StoreTest, tap from GroupBuyJobsTest, and the
 * album and list helpers from AreaScreens. Each payment test ends by checking that order 2's
 * status in CampusServer is still "1".
 */
package com.zc.hsxy.store;

import static com.zc.hsxy.store.GroupBuyJobsTest.*;
import static com.zc.hsxy.store.StoreTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zc.hsxy.AlbumActivity;
import com.zc.hsxy.FeedbackActivity;
import com.zc.hsxy.PersonPageActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.alumnus_center.AreaScreens;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.InThePaymentActivity;
import com.zc.hsxy.pay.PayWebActivity;
import com.zc.hsxy.phaset.deals.CheckOrderInfoActivity;
import com.zc.hsxy.phaset.deals.MyCarDollar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import stubserver.CampusServer;

/** 团购待付款单的银联、微信与网页支付 (替身只取消), 他人相册, 反馈里发图片 */
@RunWith(RobolectricTestRunner.class)
public class PayMoreTest {

	static String status(int id) {
		// Looks the group order up by its id as a string. A missing order throws
		// NullPointerException.
		return CampusServer.find("groupOrders", "" + id).get("status").getAsString();
	}

	/** 订单详情去支付, 选支付方式 at (0 支付宝, 1 微信, 2 银联), 打开支付中的页面 */
	static InThePaymentActivity payWith(int at) {
		// Always opens order 2. at is a position in lv_pay_tools, so its meaning depends on the
		// order in which the pay screen lists the tools.
		CheckOrderInfoActivity info = open(CheckOrderInfoActivity.class, new Intent().putExtra("id", 2L));
		info.findViewById(R.id.payMoneyBtn).performClick();
		CommodityDetails tools = next(info, CommodityDetails.class);
		((ListView) tools.findViewById(R.id.lv_pay_tools)).performItemClick(null, at, 0);
		return next(tools, InThePaymentActivity.class);
	}

	/** 银联控件交回 "cancel": 提示已取消; 微信: 按替身给的 appid 发出支付请求, 没有回音; 订单仍待付款 */
	@Test
	public void unionPayAndWeChatStayUnpaid() {
		login();
		InThePaymentActivity union = payWith(2);
		// Position 2 reaches the payment page with payType 8, while the Alipay row in StoreTest
		// gives 6.
		assertEquals(8, union.getIntent().getIntExtra("payType", 0));
		// Feeds the activity a result for request code 10 with pay_result "cancel". The page
		// answers with the cancelpay toast.
		shadowOf(union).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		assertEquals(union.getString(R.string.cancelpay), ShadowToast.getTextOfLatestToast());
		// Clearing the static appid makes the wait below pass only after the WeChat path sets it
		// again, not from a value left by an earlier test.
		InThePaymentActivity.mAppid = null;
		InThePaymentActivity wx = payWith(1);
		// The page sets mAppid to the "campus" value the backend returned, within 5 s.
		assertTrue(TestBackend.until(() -> "campus".equals(InThePaymentActivity.mAppid), 5000));
		// With no payment result, neither payment page finishes itself.
		assertFalse(union.isFinishing() || wx.isFinishing());
		assertEquals("1", status(2));
	}

	/** 我的团购里待付款一行点 "立即付款": 网页支付页载入这一单的支付页面, 订单仍待付款 */
	@Test
	public void payRowOpensWebPayForThatOrder() {
		login();
		MyCarDollar mine = open(MyCarDollar.class, new Intent());
		// Presses the pay action on list position 2 of My Group Buys.
		tap(mine, 2);
		PayWebActivity pay = next(mine, PayWebActivity.class);
		// The intent carries this order's number, and the page it loads shows amount 29.90.
		assertEquals("G1725235200000", pay.getIntent().getStringExtra("orderNum"));
		WebView web = pay.findViewById(R.id.webview);
		assertTrue(TestBackend.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 5000));
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("total_amount=29.90"));
		assertEquals("1", status(2));
	}

	/** 他人主页点相册: 相册页列出替身存的这人的照片 */
	@Test
	public void albumFromPersonPage() {
		AreaScreens.login();
		PersonPageActivity page = open(PersonPageActivity.class, new Intent().putExtra("id", "2"));
		page.findViewById(R.id.photo_album_layout).performClick();
		AlbumActivity album = next(page, AlbumActivity.class);
		// Searches the content view depth-first for the first GridView.
		GridView grid = find(album.findViewById(android.R.id.content), GridView.class);
		// Photos load asynchronously. The adapter reaches 2 entries once they arrive.
		assertTrue(TestBackend.until(() -> grid.getAdapter().getCount() == 2, 5000)); // photos 里 otherId 2 的两张
	}

	/** 反馈里发图片: 相册交回一张, 替身存为图片消息 (type 2), 对话里显示这张图 */
	@Test
	public void feedbackSendsPicture() throws Exception {
		AreaScreens.login();
		FeedbackActivity fb = open(FeedbackActivity.class, new Intent().putExtra("isFeedback", true));
		((ViewGroup) ((ViewGroup) fb.findViewById(R.id.custom_commentview)).getChildAt(0)).getChildAt(0).performClick(); // 图片按钮
		// Message count is taken before picking, so the check below proves exactly one message was
		// added.
		int msgs = CampusServer.data("adminMsgs").size();
		AreaScreens.albumPick(fb, 0, "fb.jpg"); // 从相册选择 (无拍照)
		ListView list = AreaScreens.list(fb);
		// The last data row is count − footers − 1. The test waits until that row's chat_img is
		// visible, which shows the sent picture.
		assertTrue(TestBackend.until(() -> list.getAdapter().getView(list.getAdapter().getCount() - list.getFooterViewsCount() - 1, null, list)
				.findViewById(R.id.chat_img).getVisibility() == View.VISIBLE, 5000));
		// Reads entry 0 as the message just sent.
		JsonObject sent = CampusServer.data("adminMsgs").get(0).getAsJsonObject();
		assertEquals(msgs + 1, CampusServer.data("adminMsgs").size());
		assertEquals("2", sent.get("type").getAsString());
		assertEquals("14", sent.get("toResource").getAsString());
	}
}
