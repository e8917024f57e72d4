/*
 * Tests group-buy voucher codes, code scanning, review lists and review publishing through
 * Robolectric, using the login, open, next, text helpers imported statically from StoreTest.
 * Backend records come from CampusServer.data. voucherCodes edits one of those records directly to
 * change an order's state mid-test. The groupOrders records are named in a JUnit rule applied to
 * every test. row, tap and rows wait for lists to load, and find and commit fill the review form
 * by widget type.
 */
package com.zc.hsxy.store;

import static com.zc.hsxy.store.StoreTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.model.DataLoader;
import com.util.Utils;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.phaset.deals.CheckOrderInfoActivity;
import com.zc.hsxy.phaset.deals.ConsumerCarCodeActivity;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.phaset.deals.GroupBuyPublishEvaluationActivity;
import com.zc.hsxy.phaset.deals.MyCarDollar;
import com.zc.hsxy.phaset.deals.UserEvaluationActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import stubserver.CampusServer;

/** 团购: 券码, 评价列表, 评价订单 */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyJobsTest {

	/**
	 * TestBackend.keep with the groupOrders data set, applied around every test in this class.
	 */
	@Rule
	public TestRule kept = TestBackend.keep("groupOrders");

	/** 我的团购里订单 id 那一行 (未载入时为 null) */
	static View row(MyCarDollar a, long id) {
		// Matches only adapter items that are JSONObjects with the wanted id. Rows with no such
		// object are skipped.
		ListView list = a.findViewById(R.id.puulto_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// getView with a null convertView builds a fresh row view. Clicks on it still run the
			// adapter's listeners.
			if (o instanceof JSONObject && ((JSONObject) o).optLong("id") == id) return list.getAdapter().getView(i, null, list);
		}
		return null;
	}

	static View tap(MyCarDollar a, long id) {
		// If the row never loads within 5000 ms, row returns null and the click below throws.
		TestBackend.until(() -> row(a, id) != null, 5000);
		View row = row(a, id);
		// submit_evaluation is the row's action button. It opens the code list for an unused order
		// and the review page for a consumed order.
		row.findViewById(R.id.submit_evaluation).performClick();
		return row;
	}

	/** 列表各行的文字 (载入后) */
	static String rows(ListView list) {
		// Waits until the adapter holds more items than its headers and footers, meaning data has
		// arrived.
		TestBackend.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000);
		StringBuilder out = new StringBuilder();
		// Appends the texts of every row, including headers and footers, into one string.
		for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
		return out.toString();
	}

	/** v 之下第一个 cls 视图 */
	static <T extends View> T find(View v, Class<T> cls) {
		// Depth-first, pre-order search. Children are only visited while v is itself not a match
		// and is a ViewGroup.
		for (int i = 0; !cls.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) return t;
		}
		return cls.isInstance(v) ? cls.cast(v) : null;
	}

	/**
	 * Uses the first RatingBar, EditText and Button found under the content view. The result
	 * therefore depends on the layout's order.
	 */
	static void commit(Activity a, int rating, String content) {
		View root = a.findViewById(android.R.id.content);
		find(root, RatingBar.class).setRating(rating);
		find(root, EditText.class).setText(content);
		find(root, Button.class).performClick();
	}

	/** 券码: 待消费的一单只列未用的码; 别人的订单报错; 码都用了则通知列表刷新, 提示后关闭 */
	@Test
	public void voucherCodes() {
		login();
		MyCarDollar mine = open(MyCarDollar.class, new Intent());
		tap(mine, 4);
		ConsumerCarCodeActivity codes = next(mine, ConsumerCarCodeActivity.class);
		String shown = rows(codes.findViewById(R.id.listview));
		// The shown text is the failure message. Only the unused code of order 4 may be listed.
		assertTrue(shown, shown.contains("60418275") && !shown.contains("27093516"));

		// Order 3 belongs to another user, so the page shows the missing-order toast.
		open(ConsumerCarCodeActivity.class, new Intent().putExtra("id", "3"));
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());

		// Marks order 4's first voucher as verified (status 3) directly in the server data, so
		// that none of its codes remains unused.
		for (JsonElement e : CampusServer.data("groupOrders"))
			if (e.getAsJsonObject().get("id").getAsInt() == 4)
				e.getAsJsonObject().getAsJsonArray("verifyList").get(0).getAsJsonObject().addProperty("verifyStatus", 3); // 店家核销了
		tap(mine, 4);
		ConsumerCarCodeActivity used = next(mine, ConsumerCarCodeActivity.class);
		String done = used.getString(R.string.groupbuying_consume_carcode);
		// Polls up to 5000 ms for an alert whose message is the all-used string.
		TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 5000);
		assertEquals(done, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The page broadcasts this action so that the order list refreshes.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.zhuochuang.hsej.phaset.deals".equals(i.getAction())));
		// The positive button closes the code page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.until(used::isFinishing, 5000);
		assertTrue(used.isFinishing());
	}

	/** 扫一扫识别出的券码二维码内容交给路由, 如扫码后那样 */
	static CheckOrderInfoActivity scan(Activity from, String code) {
		// Builds the parameter map from a gotopage URL with type groupbuying and the code as id,
		// the form the router expects after a scan.
		HashMap<String, String> map = Utils.getUrlParamsMap("accessresource://gotopage?type=groupbuying&id=" + code);
		DataLoader.getInstance().openQrcodeSources(from, map, map.get("type"), map.get("id"), false);
		return next(from, CheckOrderInfoActivity.class);
	}

	/** 扫用户出示的券码: 核销成功, 订单详情里不再有待使用的码; 再扫同一个码报错 */
	@Test
	public void scanVoucher() {
		login();
		ConsumerCarCodeActivity codes = open(ConsumerCarCodeActivity.class, new Intent().putExtra("id", "1"));
		assertTrue(rows(codes.findViewById(R.id.listview)).contains("83920417"));
		CheckOrderInfoActivity info = scan(codes, "83920417");
		// Waits until the order detail shows the order number, meaning the verify call has
		// returned.
		TestBackend.until(() -> dialogTextOf(info.getWindow().getDecorView()).contains("G1725148800000"), 5000);
		assertEquals(info.getString(R.string.qrcode_dialog_success), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, info.findViewById(R.id.success_consumer).getVisibility());
		// Once the code is used, no voucher in the detail still shows the waiting status.
		assertFalse(dialogTextOf(info.getWindow().getDecorView()).contains(info.getString(R.string.status_waiting_consume)));
		info.findViewById(R.id.evaluationBtn).performClick(); // 最后一张券已用: 评价这张订单
		// The review page receives orderId 1, the order that owned the scanned code.
		assertEquals(1L, shadowOf(info).getNextStartedActivity().getLongExtra("orderId", 0));
		// Scanning the same code a second time shows the used-or-expired alert.
		scan(codes, "83920417");
		TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
		assertEquals("该券码已使用或已过期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** 团购详情标题栏 "评价": 只列这件团购的评价, 带评价人昵称 */
	@Test
	public void reviewsList() {
		login();
		// The id is passed as a long extra.
		GroupBuyDetailActivity detail = open(GroupBuyDetailActivity.class, new Intent().putExtra("id", 2L));
		detail.findViewById(R.id.textview_right_text).performClick();
		UserEvaluationActivity list = next(detail, UserEvaluationActivity.class);
		String shown = rows(list.findViewById(R.id.puulto_listview));
		// Only reviews of goods 2 are listed, with the reviewer's nickname.
		assertTrue(shown, shown.contains("小张") && shown.contains("坚果新鲜，分量足") && shown.contains("包装一般"));
		assertFalse(shown, shown.contains("本子纸张不错"));
	}

	/** 评价已消费的一单: 未打分、未写内容各有提示; 提交后该行为已评价, 评价列表里有它; 别人的订单不能评 */
	@Test
	public void publishReview() {
		login();
		MyCarDollar mine = open(MyCarDollar.class, new Intent());
		// Order 5 is consumed, so its row button opens the review page.
		tap(mine, 5);
		GroupBuyPublishEvaluationActivity publish = next(mine, GroupBuyPublishEvaluationActivity.class);
		// A rating of 0 shows the grade toast. A blank comment shows the review toast.
		commit(publish, 0, "三本都很好用");
		assertEquals(publish.getString(R.string.stores_goods_evaluate_mes_grade), ShadowToast.getTextOfLatestToast());
		commit(publish, 4, " ");
		assertEquals(publish.getString(R.string.stores_goods_evaluate_mes_review), ShadowToast.getTextOfLatestToast());
		// A valid rating and text submit the review and finish the page with RESULT_OK.
		commit(publish, 4, "三本都很好用");
		TestBackend.until(publish::isFinishing, 5000);
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
		// Hands the result back to the order list, which reloads and marks the row as reviewed.
		shadowOf(mine).receiveResult(publish.getIntent(), Activity.RESULT_OK, null);
		TestBackend.until(() -> row(mine, 5).findViewById(R.id.submit_evaluation).getVisibility() == View.GONE, 5000);
		assertEquals(mine.getString(R.string.status_evaluated), ((TextView) row(mine, 5).findViewById(R.id.status)).getText().toString());

		// Order 3 belongs to another user, so the review is refused and the page stays open.
		GroupBuyPublishEvaluationActivity other = open(GroupBuyPublishEvaluationActivity.class, new Intent().putExtra("orderId", 3L));
		commit(other, 5, "不错");
		TestBackend.until(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(other.isFinishing());

		// The review list for goods 1 now holds the new review next to the existing one.
		String shown = rows(open(UserEvaluationActivity.class, new Intent().putExtra("id", 1)).findViewById(R.id.puulto_listview));
		assertTrue(shown, shown.contains("小李") && shown.contains("三本都很好用") && shown.contains("本子纸张不错"));
	}
}
