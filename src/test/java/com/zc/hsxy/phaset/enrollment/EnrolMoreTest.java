/*
 * Robolectric tests for the enrolment steps of information report, phone card and tuition, and for
 * the dormitory staff's room check. The step helper logs in, taps the enrolment entry on the home
 * screen, waits for the step list, clicks each step whose title matches, and returns the activity
 * that was started. Helpers and accounts come from EnrolTest; each test depends on the backend's
 * stored state for its account. Reopening a step after saving proves the data was stored, and the
 * room check screen is built directly with a title extra.
 */
package com.zc.hsxy.phaset.enrollment;

import static com.zc.hsxy.phaset.enrollment.EnrolTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.pay.CommodityDetails;
import com.zc.hsxy.pay.InThePaymentActivity;
import com.zc.hsxy.phaset.enrollment.activity.ConfirmPayTuitionActivity;
import com.zc.hsxy.phaset.enrollment.activity.EnrolStepActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersFinancePayActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewcomersInformationReportActivity;
import com.zc.hsxy.phaset.enrollment.activity.PhoneCardActivationActivity;
import com.zc.hsxy.phaset.enrollment.activity.RoomCheckActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 迎新: 信息登记、电话卡、缴费 (新生 20240005 / 20240004)，宿管查房 (20190006) */
@RunWith(RobolectricTestRunner.class)
public class EnrolMoreTest {

	/** 以 account 登录，从迎新首页"办理报到"点名为 name 的环节，打开它所启动的页面 */
	static <T extends Activity> T step(String account, String name, Class<T> cls) throws Exception {
		login(account);
		enrolHome().findViewById(R.id.group_transact).performClick();
		EnrolStepActivity steps = open(homeActivity, EnrolStepActivity.class);
		// The step rows exist only after the step list has loaded, which all_view being shown
		// signals.
		assertTrue(TestBackend.until(() -> steps.findViewById(R.id.all_view).isShown(), 5000));
		// Both step groups are scanned and every row whose title matches is clicked; open then
		// returns the activity that the click started.
		for (int id : new int[] { R.id.layout_live_step, R.id.layout_other_step }) {
			ViewGroup g = steps.findViewById(id);
			for (int i = 0; i < g.getChildCount(); i++)
				if (name.equals(text(g.getChildAt(i), R.id.tv_title))) g.getChildAt(i).performClick();
		}
		return open(steps, cls);
	}

	static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * The wait ends as soon as any toast exists, so the text returned is whichever toast is latest
	 * at that moment.
	 */
	static String submit(Activity a, int button) {
		a.findViewById(button).performClick();
		assertTrue(TestBackend.until(() -> ShadowToast.getLatestToast() != null, 5000));
		return toast();
	}

	/** 信息登记: 必填、手机、邮箱、父亲电话、父母电话相同的检查；提交后只读可编辑，再进入显示所存信息 */
	@Test
	public void infoReportChecksAndSaves() throws Exception {
		NewcomersInformationReportActivity a = step("20240005", "信息登记", NewcomersInformationReportActivity.class);
		assertTrue(TestBackend.until(() -> a.findViewById(R.id.all_view).isShown(), 5000));
		// The name field comes filled in from the backend before the user types anything.
		assertEquals("赵入", text(a.getWindow().getDecorView(), R.id.et_personal_xm));
		// With the required fields empty, the first check fails.
		assertEquals(a.getString(R.string.enrol_information_report_toast1), submit(a, R.id.btn_submit));
		int[] ids = { R.id.et_personal_qq, R.id.et_personal_email, R.id.et_personal_address, R.id.et_personal_num, R.id.et_personal_jg, R.id.et_personal_mz, R.id.et_personal_zjxy };
		String[] vals = { "10005", "zhao@campus", "北京路1号", "100000", "河北", "汉族", "无" };
		for (int i = 0; i < ids.length; i++) set(a, ids[i], vals[i]);
		set(a, R.id.et_personal_tel, "2380000000");
		// A ten-digit number that does not start with 1 fails the mobile check.
		assertEquals(a.getString(R.string.enrol_information_report_toast2), submit(a, R.id.btn_submit));
		set(a, R.id.et_personal_tel, "13800000005");
		// The e-mail entered above has no dot after the @, so the e-mail check fails next; the
		// following line fixes it.
		assertEquals(a.getString(R.string.enrol_information_report_toast3), submit(a, R.id.btn_submit));
		set(a, R.id.et_personal_email, "zhao@campus.cn");
		set(a, R.id.et_father_tel, "1390000");
		// A seven-digit father's number fails the phone-length check.
		assertEquals(a.getString(R.string.enrol_information_report_toast4), submit(a, R.id.btn_submit));
		set(a, R.id.et_father_tel, "13900000001");
		set(a, R.id.et_mother_tel, "13900000001");
		// The father's and mother's numbers may not be identical.
		assertEquals(a.getString(R.string.phone_num_can_not_the_same), submit(a, R.id.btn_submit));
		set(a, R.id.et_mother_tel, "13900000002");
		assertEquals(a.getString(R.string.information_report_toast_submit), submit(a, R.id.btn_submit));
		// A successful save reports RESULT_OK and switches the form to read-only, hiding submit
		// and showing edit.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(a.findViewById(R.id.button_module).isShown());
		assertTrue(a.findViewById(R.id.textview_publish).isShown());

		NewcomersInformationReportActivity again = step("20240005", "信息登记", NewcomersInformationReportActivity.class);
		assertTrue(TestBackend.until(() -> again.findViewById(R.id.all_view).isShown(), 5000));
		// Reopening shows the saved values from the backend, still read-only until edit is tapped.
		assertEquals("13900000002", text(again.getWindow().getDecorView(), R.id.et_mother_tel));
		assertFalse(again.findViewById(R.id.button_module).isShown());
		again.findViewById(R.id.textview_publish).performClick();
		assertTrue(again.findViewById(R.id.button_module).isShown());
	}

	/** 信息登记已完成: 只读时不显示提交，点编辑后才显示 */
	@Test
	public void finishedInfoReportHidesSubmitUntilEdit() throws Exception {
		// This account has already finished the step, so the form opens read-only.
		NewcomersInformationReportActivity a = step("20240003", "信息登记", NewcomersInformationReportActivity.class);
		assertTrue(TestBackend.until(() -> a.findViewById(R.id.all_view).isShown(), 5000));
		assertFalse(a.findViewById(R.id.btn_submit).isShown());
		a.findViewById(R.id.textview_publish).performClick();
		assertTrue(a.findViewById(R.id.btn_submit).isShown());
	}

	/** 电话卡: 去激活打开链接，确认已激活后保存，再进入为已完成 */
	@Test
	public void phoneCardActivates() throws Exception {
		PhoneCardActivationActivity a = step("20240004", "电话卡", PhoneCardActivationActivity.class);
		assertTrue(TestBackend.until(() -> a.findViewById(R.id.ll_unfinished).isShown(), 5000));
		a.findViewById(R.id.rl_phone_card).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The activation link is opened in an external viewer.
		assertTrue(view.getDataString().endsWith("/web/card"));
		a.findViewById(R.id.btn_i_finished).performClick();
		// Saving happens only after the confirmation dialog is accepted.
		confirm(R.id.btn_confirm);
		assertTrue(TestBackend.until(() -> a.findViewById(R.id.btn_finished).isShown(), 5000));
		assertEquals(a.getString(R.string.activating_success), toast());
		PhoneCardActivationActivity again = step("20240004", "电话卡", PhoneCardActivationActivity.class);
		// A fresh visit must open straight into the finished state.
		assertTrue(TestBackend.until(() -> again.findViewById(R.id.btn_finished).isShown(), 5000));
	}

	/** 缴费: 显示待缴金额，未填金额的提示；下单后去支付页 (学费 103)，支付取消，账单仍未缴 */
	@Test
	public void tuitionOrderLeavesBillUnpaid() throws Exception {
		NewcomersFinancePayActivity f = step("20240005", "缴费", NewcomersFinancePayActivity.class);
		assertTrue(TestBackend.until(() -> f.findViewById(R.id.rl_view).isShown(), 5000));
		// The amount due is formatted with thousands separators and two decimals.
		assertEquals("5,600.00", text(f.getWindow().getDecorView(), R.id.tv_amount));
		f.findViewById(R.id.btn_apply).performClick();
		ConfirmPayTuitionActivity c = open(f, ConfirmPayTuitionActivity.class);
		// Confirming with an empty amount is refused.
		assertEquals(c.getString(R.string.money_not_be_null), submit(c, R.id.btn_confirm));
		set(c, R.id.et_amount, "5600");
		c.findViewById(R.id.btn_confirm).performClick();
		// A valid amount places the order and closes the confirm screen, which starts the payment
		// tools screen.
		assertTrue(TestBackend.until(c::isFinishing, 5000));
		Intent pay = shadowOf(c).getNextStartedActivity();
		assertEquals(CommodityDetails.class.getName(), pay.getComponent().getClassName());
		// The tuition payment type is sent as 103 with the entered amount.
		assertEquals(103, pay.getIntExtra("pay_type", 0));
		assertEquals(5600, pay.getDoubleExtra("money", 0), 0);
		// The payment tools screen is built directly from the recorded intent, since Robolectric
		// does not launch started activities itself.
		CommodityDetails tools = Robolectric.buildActivity(CommodityDetails.class, pay).setup().get();
		((ListView) tools.findViewById(R.id.lv_pay_tools)).performItemClick(null, 0, 0);
		InThePaymentActivity paying = open(tools, InThePaymentActivity.class);
		// The payment does not complete here and ends with the cancel toast.
		assertTrue(TestBackend.until(() -> paying.getString(R.string.cancelpay).equals(ShadowToast.getTextOfLatestToast()), 5000));

		NewcomersFinancePayActivity again = step("20240005", "缴费", NewcomersFinancePayActivity.class);
		// The bill must still show as unpaid after the cancelled payment.
		assertTrue(TestBackend.until(() -> again.getString(R.string.immediate_payment).equals(text(again.getWindow().getDecorView(), R.id.btn_apply)), 5000));
	}

	static RoomCheckActivity roomCheck(String account) {
		login(account);
		// The room check screen is opened directly with only its title extra, not through the step
		// list.
		return Robolectric.buildActivity(RoomCheckActivity.class, new Intent().putExtra("title", "查房")).setup().get();
	}

	static void search(RoomCheckActivity r, String key) {
		set(r, R.id.editview, key);
		((EditText) r.findViewById(R.id.editview)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** 查房: 空关键字提示；查到已选宿舍的新生，确认入住，再查为已完成；未选宿舍的不能确认 */
	@Test
	public void roomCheckConfirmsStudent() throws Exception {
		RoomCheckActivity r = roomCheck("20190006");
		search(r, "");
		// An empty keyword is refused with the search hint.
		assertEquals(r.getString(R.string.search_hint), toast());
		search(r, "2024100005");
		// The same button view is reused by every search, so its enabled state reflects the latest
		// result.
		View btn = r.findViewById(R.id.btn_room_check_submit);
		assertTrue(TestBackend.until(() -> r.findViewById(R.id.rl_content).isShown(), 5000));
		assertEquals("2层-201-1床", text(r.getWindow().getDecorView(), R.id.tv_info));
		assertTrue(btn.isEnabled());
		btn.performClick();
		// After confirming check-in, the button is disabled.
		assertTrue(TestBackend.until(() -> !btn.isEnabled(), 5000));
		assertEquals(r.getString(R.string.confirm_success), toast());
		search(r, "赵入");
		assertTrue(TestBackend.until(() -> r.findViewById(R.id.rl_content).isShown(), 5000));
		// Searching by name finds the same student, whose button now shows the completed label.
		assertEquals(r.getString(R.string.activitysecendhand_lost_tab_complete), text(r.getWindow().getDecorView(), R.id.btn_room_check_submit));
		search(r, "2024100003");
		assertTrue(TestBackend.until(() -> r.findViewById(R.id.rl_content).isShown(), 5000));
		assertEquals("尚未选择宿舍", text(r.getWindow().getDecorView(), R.id.tv_info));
		// A student with no chosen dormitory cannot be confirmed.
		assertFalse(btn.isEnabled());
		search(r, "无此人");
		assertTrue(TestBackend.until(() -> ShadowToast.getLatestToast() != null, 5000));
		// An unknown keyword yields the not-found toast.
		assertEquals("查无此新生", toast());
	}

	/** 查房: 非宿管账号提示无权限，确定后关闭 */
	@Test
	public void roomCheckRefusesNonStaff() throws Exception {
		RoomCheckActivity r = roomCheck("20240004");
		assertTrue(TestBackend.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// An account without dormitory staff rights gets a permission dialog.
		assertEquals("您尚无权限，请联系管理员", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting the dialog closes the screen.
		assertTrue(TestBackend.until(r::isFinishing, 2000));
	}
}
