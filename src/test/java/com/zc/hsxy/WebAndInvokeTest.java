/*
 * Drives app screens under Robolectric against the local CampusServer to check opening a push
 * message, the share board, third-party invoke, WebView URL rewriting and payment started from a
 * web page. Each test builds activities directly, follows the intents they start through their
 * shadows, and waits with TestBackend.until wherever the answer comes back from the server
 * asynchronously. The next helper waits for a started intent and pops it. The web helper opens
 * WebViewActivity on a URL and hands back its WebView.
 */
package com.zc.hsxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixlevia.micropattern.moduleidcard.activity.IdcardCameraActivity;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.Des3Utils;
import com.zc.dgcsxy.InvokeActivity;
import com.zc.hsxy.alumnus_center.AreaScreens;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.InThePaymentActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

import stubserver.CampusServer;

/** 推送打开、分享面板、第三方唤起、网页带登录参数、网页第三方缴费 */
@RunWith(RobolectricTestRunner.class)
public class WebAndInvokeTest {

	/**
	 * Snapshots the server's favorites collection before each test and restores it afterwards, so
	 * the favorite added in shareBoardReachesAppEntries does not leak into other tests; the rule's
	 * before() also calls TestBackend.start, so the server is running.
	 */
	@Rule
	public TestRule kept = TestBackend.keep("favorites");

	/**
	 * Application context, used to read what SharedPreferenceHandler has stored.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/**
	 * Polls with peekNextStartedActivity, which does not consume the intent, for up to 5 s of real
	 * time, then pops it with getNextStartedActivity; if nothing was started in time, the popped
	 * value is null and the caller's assertion fails.
	 */
	static Intent next(Activity from) {
		TestBackend.until(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
		return shadowOf(from).getNextStartedActivity();
	}

	static WebView web(String url) {
		// setup() runs the create, start and resume steps, so the page has already issued its load
		// by the time the WebView is returned, and getLastLoadedUrl shows the URL the activity
		// actually built.
		return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup().get().findViewById(R.id.webview);
	}

	/** 点推送: 存下消息并启动启动页；到主页后打开推送的资源，消息清除 */
	@Test
	public void pushOpensResourceAfterStart() throws Exception {
		// The body's extra carries ownerResource 4 and id "3". The push screen only forwards to
		// StartupActivity and finishes itself; it opens nothing else.
		MiPushActivity push = Robolectric.buildActivity(MiPushActivity.class,
				new Intent().putExtra("body", "{\"extra\":{\"ownerResource\":4,\"id\":\"3\"}}")).setup().get();
		assertEquals(StartupActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
		assertTrue(push.isFinishing());
		// Once StartApp.start has reached the main frame, the saved push is consumed: the frame
		// starts the details page with id "3", and getPushMsg then returns null.
		Activity frame = StartApp.start();
		Intent it = shadowOf(frame).getNextStartedActivity();
		assertEquals(InformationDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("3", it.getStringExtra("id"));
		assertNull(SharedPreferenceHandler.getPushMsg(app));
	}

	/** 资讯的分享面板列出平台与应用加的按钮: 选收藏记下收藏，选微信报取消 */
	@Test
	public void shareBoardReachesAppEntries() {
		AreaScreens.login();
		InformationDetailsActivity d = AreaScreens.open(InformationDetailsActivity.class, new Intent().putExtra("id", "8"));
		d.findViewById(R.id.ico_share).performClick();
		// The board is the newest dialog, and its items come in order: four platform entries, then
		// the two entries the app adds, so index 5 is the last one (收藏).
		AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("[WEIXIN, WEIXIN_CIRCLE, SMS, EMAIL, 应用内好友, 收藏]", Arrays.toString(shadowOf(board).getItems()));
		AreaScreens.tap(board.getListView(), 5);
		// Favoriting goes through the server, so the test first waits up to 5 s for the success
		// toast and only then reads the stored record for resource "8".
		assertTrue(TestBackend.until(() -> d.getString(R.string.umeng_favorite_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("4", CampusServer.find("favorites", "8").get("resourceType").getAsString());
		assertFalse(board.isShowing());

		d.findViewById(R.id.ico_share).performClick();
		// Tapping index 0 (the first platform entry) gives the cancellation toast at once, with no
		// wait, and its text is built from the platform name.
		AreaScreens.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
		assertEquals("WEIXIN 分享取消了", ShadowToast.getTextOfLatestToast());
	}

	/** 唤起参数不是 JSON: 提示并关闭；需登录的服务未登录先去登录 (11)，仍未登录问是否退出，登录后打开服务并关闭 */
	@Test
	public void invokeChecksArgumentAndLogin() {
		TestBackend.start();
		// A plain string that is not JSON: the activity toasts the format error and finishes
		// without starting anything.
		Activity bad = Robolectric.buildActivity(InvokeActivity.class, new Intent().putExtra("zc_invoke_expand", "OneCard")).setup().get();
		assertEquals("唤起参数格式错误，请检查！", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());

		Activity a = Robolectric.buildActivity(InvokeActivity.class,
				new Intent().putExtra("zc_invoke_expand", "{\"nativeCode\":\"OneCard\",\"name\":\"一卡通\"}")).setup().get();
		// The service needs login and no one is logged in, so LoginActivity is started for result
		// with request code 11; sending back RESULT_CANCELED then brings up the exit question.
		ShadowActivity.IntentForResult toLogin = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		assertEquals(11, toLogin.requestCode);
		shadowOf(a).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null);
		assertEquals("第三方唤起的当前服务需登录才可以使用，确定退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The test logs in before pressing the negative (stay) button, so the retry finds a
		// session. Earlier intents are cleared first so that next(a) returns only the service
		// launch.
		AreaScreens.login();
		shadowOf(a).clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent it = next(a);
		assertEquals(OneCardSolutionActivity.class.getName(), it.getComponent().getClassName());
		// The title extra is taken from the name field of the invoke JSON.
		assertEquals("一卡通", it.getStringExtra("title"));
		assertTrue(a.isFinishing());
	}

	/** needLogin=1 的网址加上令牌与用户 id，needClientCode=1 的加上客户端码 */
	@Test
	public void webUrlGetsLoginAndClientCode() {
		AreaScreens.login();
		// With needLogin=1 the original query is kept and token and XPS-UserId pairs are appended,
		// each followed by "&"; the client code is not added unless it is asked for.
		String loaded = shadowOf(web("http://h/p?needLogin=1")).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith("http://h/p?needLogin=1&"));
		assertTrue(loaded, loaded.contains("token=" + SharedPreferenceHandler.getXPSToken(app) + "&") && loaded.contains("XPS-UserId=1&"));
		assertFalse(loaded, loaded.contains("XPS-ClientCode"));
		// This runs while still logged in, yet needClientCode=1 on its own gets only
		// "&XPS-ClientCode=csxy&" appended; the token is added only when needLogin=1 is present.
		assertEquals("http://h/p?needClientCode=1&XPS-ClientCode=csxy&", shadowOf(web("http://h/p?needClientCode=1")).getLastLoadedUrl());
	}

	/** 网页要身份证照片: 已有权限时打开身份证拍摄页, 不让网页去加载这个地址 */
	@Test
	public void idCardPhotoLinkOpensCapture() {
		// The permissions are granted up front, so the link goes straight to the capture screen
		// rather than to a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		WebView web = web("http://h/account");
		// A true return means the app has taken over the link and the WebView does not load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zxbank://direct.grcbank.com/carema/takePhoto/photoType/1"));
		assertEquals(IdcardCameraActivity.class.getName(), next((Activity) web.getContext()).getComponent().getClassName());
	}

	/** 网页缴费链接: 验签后下待付款单，去支付页；支付替身取消，订单仍待付款；签名不符则得服务端的提示 */
	@Test
	public void htmlPayLinkMakesUnpaidOrder() throws Exception {
		AreaScreens.login();
		WebView web = web("http://h/bill");
		// The link's query holds the percent-encoded description, the amount 12.5 and the
		// third-party order fields; the pay page must show the description decoded, and the amount
		// must arrive as a double extra.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "accessresource://gotohtmlpay?description=%E6%B0%B4%E8%B4%B9"
				+ "&money=12.5&feetype=1&thirdordernum=T88&uniqueid=U1&clienturl=http://h/back&remark=r");
		Intent it = next((Activity) web.getContext());
		assertEquals(CommodityDetails.class.getName(), it.getComponent().getClassName());
		assertEquals(11, it.getIntExtra("pay_type", 0));
		CommodityDetails pay = Robolectric.buildActivity(CommodityDetails.class, it).setup().get();
		assertEquals("水费", ((TextView) pay.findViewById(R.id.tv_pay_name)).getText().toString());
		assertEquals(12.5, it.getDoubleExtra("money", 0), 0.001);
		((ListView) pay.findViewById(R.id.lv_pay_tools)).performItemClick(null, 0, 0);
		it = next(pay);
		assertEquals(InThePaymentActivity.class.getName(), it.getComponent().getClassName());
		Activity paying = Robolectric.buildActivity(InThePaymentActivity.class, it).setup().get();
		String cancel = paying.getString(R.string.cancelpay);
		// The payment screen reports cancellation by toast. By then the server's first thirdOrders
		// record must carry the same orderNum and status "1", so the order remains unpaid.
		assertTrue(TestBackend.until(() -> cancel.equals(ShadowToast.getTextOfLatestToast()), 5000));
		JsonObject order = CampusServer.data("thirdOrders").get(0).getAsJsonObject();
		assertEquals(it.getStringExtra("orderNum"), order.get("orderNum").getAsString());
		assertEquals("1", order.get("status").getAsString());

		// The order task is called directly, with data encoded by Des3Utils.encodeText and
		// carrying sign "X". The server turns it down, and run's result[0] is an Error whose
		// message is the server's text.
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("resourceType", 3);
		p.put("data", Des3Utils.encodeText("{\"description\":\"水费\",\"money\":\"0.01\",\"sign\":\"X\"}"));
		assertEquals("签名错误", ((Error) TestBackend.run(TaskType.TaskOrMethod_SaveNewOrders, p)[0]).getMessage());
	}
}
