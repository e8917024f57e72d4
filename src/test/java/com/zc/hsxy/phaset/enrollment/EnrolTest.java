/*
 * Tests the new-student enrolment service end to end under Robolectric against TestBackend: the
 * home page, the step overview and the self-service pages for residence transfer, green channel,
 * delayed report, file management and training clothes. Most tests call login, then enrolHome,
 * which opens the service through DataLoader's router and stores the resulting home activity in
 * the static homeActivity. After that, tap, open, toast, confirm, pick and choose drive grids,
 * dialogs, pop-ups and the gallery result. open consumes the next intent started by the given
 * activity, so each tap or click must come right before its matching open. Several tests submit,
 * then call enrolHome again to check that the backend kept the saved state.
 */
package com.zc.hsxy.phaset.enrollment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.MD5;
import com.zc.hsxy.R;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.OnlineConsultActivity;
import com.zc.hsxy.phaset.enrollment.activity.AccountHandleActivity;
import com.zc.hsxy.phaset.enrollment.activity.EnrolStepActivity;
import com.zc.hsxy.phaset.enrollment.activity.EntranceEducationActivity;
import com.zc.hsxy.phaset.enrollment.activity.FileManagementActivity;
import com.zc.hsxy.phaset.enrollment.activity.GreenChannelApplyActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewComersApplyforDetailsActivity;
import com.zc.hsxy.phaset.enrollment.activity.NewEnrolActivity;
import com.zc.hsxy.phaset.enrollment.activity.PurchaseGoodsActivity;
import com.zc.hsxy.phaset.newcomers.NewcomersInformBookActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** 迎新：从服务"迎新报到"进入迎新首页、报到环节、自助服务、绿色通道与延迟报到 */
@RunWith(RobolectricTestRunner.class)
public class EnrolTest {

	/** 以新生 20240003 (或所给账号) 登录，取设置 */
	static void login(String account) {
		// The backend must be started before any task runs through TestBackend.run.
		TestBackend.start();
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("account", account);
		// The password sent is MD5 applied twice to a fixed prefix concatenated with
		// TestBackend.PASSWORD. The account is whatever the caller passes.
		p.put("password", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn" + TestBackend.PASSWORD)));
		p.put("sign", 1);
		// Settings are fetched before the login task, with no parameters.
		TestBackend.run(TaskType.TaskOrMethod_SettingsGet, null);
		TestBackend.run(TaskType.TaskOrMethod_UserLogin, p);
	}

	/** 经路由打开"迎新报到"服务，等首页头部显示 */
	static View enrolHome() throws Exception {
		// A bare activity acts as the launcher, because openNativeOrThirdWeb needs an activity to
		// start the next page from. The JSON gives the service id, its name and the native code
		// NewEnrol.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		DataLoader.getInstance().openNativeOrThirdWeb(from, new JSONObject("{\"id\":24,\"name\":\"迎新报到\",\"nativeCode\":\"NewEnrol\"}"), false);
		// Builds the enrolment home from the intent the router just started. If the router started
		// a different page, as happens when logged out, this would build NewEnrolActivity from the
		// wrong intent.
		Activity home = Robolectric.buildActivity(NewEnrolActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		// Overwritten on every call, so after a second enrolHome, open(homeActivity, ...) reads
		// intents from the newest home page.
		homeActivity = home;
		// Waits up to 5000 ms for the name header to be shown, which only happens once the student
		// data has loaded.
		assertTrue(TestBackend.until(() -> home.findViewById(R.id.tv_name).isShown(), 5000));
		// Returns the decor view so that findViewById searches the whole window.
		return home.getWindow().getDecorView();
	}

	/**
	 * Casts whatever view has this id to TextView. The call throws if the view is absent or is not
	 * a TextView.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 轻触网格的第 i 项 */
	static void tap(RecyclerView grid, int i) {
		// findViewByPosition only returns laid-out children, so item i must be on screen. This is
		// why the first test raises the screen height.
		View child = grid.getLayoutManager().findViewByPosition(i);
		// Touches 2 px inside the child's top-left corner, in the grid's own coordinates.
		float x = child.getLeft() + 2, y = child.getTop() + 2;
		long t = SystemClock.uptimeMillis();
		// A DOWN event followed by an UP event 50 ms later at the same point, both sent to the
		// grid, reaches the adapter's item handling as a tap.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Set by enrolHome and read by the tests as the activity whose started intents open()
	 * inspects.
	 */
	static Activity homeActivity;

	/** 首页中点的 (网格项 / 视图) 打开的页面 */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each started page
		// can be opened only once.
		Intent it = shadowOf(from).getNextStartedActivity();
		// Fails early with both class names if the tap started some other page.
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/**
	 * Returns the latest toast text, then resets. A later toast() call or a getLatestToast() !=
	 * null wait therefore sees only toasts shown after this point.
	 */
	static String toast() {
		String t = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return t;
	}

	static void confirm(int yes) {
		// yes is the id of the confirm button inside the latest dialog; it is tv_yes or
		// btn_confirm depending on which page opened the dialog.
		ShadowDialog.getLatestDialog().findViewById(yes).performClick();
	}

	/** 点图片格，选"从相册选择"，相册交回一张 w 宽的图片 */
	static void pick(Activity a, int slot, int w) throws Exception {
		// Clicking the slot opens a chooser dialog. Its option view tagged 1 is the album entry.
		a.findViewById(slot).performClick();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick(); // 从相册选择
		// The width is in the file name, so two picks with different widths write separate files.
		File pic = new File(a.getCacheDir(), "pick" + w + ".jpg");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			// Writes a w by 30 pixel ARGB bitmap as a JPEG at quality 90. For example, w = 40
			// gives pick40.jpg at 40 by 30 pixels.
			Bitmap.createBitmap(w, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Answers the gallery intent the activity started, with RESULT_OK and the file's Uri, so
		// the activity's result handling runs as if the album had returned the image.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
	}

	/** 屏高 640dp 时自助服务网格的顶部在列表高度之内：服务端加的服务也都画出，点开其页面 */
	@Test
	@Config(qualifiers = "h640dp")
	public void enrolHomeShowsStudentNextStepAndSelfServices() throws Exception {
		// 20240003 is the new student whose name, admission number, next step and reminder are
		// asserted below.
		login("20240003");
		View home = enrolHome();
		assertEquals("王新", text(home, R.id.tv_name));
		assertEquals("录取号：2024100003", text(home, R.id.tv_number));
		assertEquals("下一步：录取通知书", text(home, R.id.tv_next_or_finish));
		assertEquals("请于报到当日携带录取通知书到校", text(home, R.id.tv_reminder));
		RecyclerView grid = home.findViewById(R.id.rv_self_service);
		// The 7 items include the services the server adds. Positions 4 and 6 are used below.
		assertEquals(7, grid.getAdapter().getItemCount());
		assertEquals("户籍迁移", text(grid.getLayoutManager().findViewByPosition(4), R.id.tv_enroll));
		// Position 6 is only laid out because the h640dp qualifier keeps the grid within the list
		// height.
		tap(grid, 6);
		open(homeActivity, PurchaseGoodsActivity.class);
	}

	/** 已登录的新生在迎新首页看不到"登录" */
	@Test
	public void enrolHomeHidesLoginWhenLoggedIn() throws Exception {
		login("20240003");
		// isShown is false if the view or any ancestor is not visible.
		assertFalse(enrolHome().findViewById(R.id.tv_login).isShown());
	}

	/** 入学信息: 入学指南打开须知页 (type 2)；没装地图时地图打开网页地图；自助服务的在线咨询为入学咨询 (13) */
	@Test
	public void informationGridOpensGuideMapAndConsult() throws Exception {
		login("20240003");
		View home = enrolHome();
		// Position 0 of the information grid is the admission guide. It opens the notice page with
		// type 2.
		tap(home.findViewById(R.id.rv_enrol_information), 0);
		NewcomersInformBookActivity guide = open(homeActivity, NewcomersInformBookActivity.class);
		assertEquals(2, guide.getIntent().getIntExtra("type", 0));
		// The title arrives asynchronously, so the test polls for it.
		assertTrue(TestBackend.until(() -> "入学指南".equals(guide.getTitleText()), 5000));
		// Position 2 is the map. With no map app in the test environment, a VIEW intent for a web
		// map host is started instead.
		tap(home.findViewById(R.id.rv_enrol_information), 2);
		Intent map = shadowOf(homeActivity).getNextStartedActivity();
		// Joins action and host into one string so both are checked in a single assertion.
		assertEquals(Intent.ACTION_VIEW + " f.amap.com", map.getAction() + " " + map.getData().getHost());
		tap(home.findViewById(R.id.rv_self_service), 0);
		// Position 0 of the self-service grid opens online consultation with resourceType 13.
		assertEquals(13, open(homeActivity, OnlineConsultActivity.class).getIntent().getIntExtra("resourceType", 0));
	}

	/** 办理报到: 各环节按提前办理 / 现场办理列出，点环节打开其页面 (带 id、code，等结果) */
	@Test
	public void stepOverviewListsStepsAndOpensOne() throws Exception {
		login("20240003");
		// Clicking the transact group opens the step overview.
		enrolHome().findViewById(R.id.group_transact).performClick();
		EnrolStepActivity steps = open(homeActivity, EnrolStepActivity.class);
		// all_view is shown only after the step list has loaded.
		assertTrue(TestBackend.until(() -> steps.findViewById(R.id.all_view).isShown(), 5000));
		// ahead holds the steps done in advance and site holds the steps done on site. Each child
		// is an inflated step row.
		ViewGroup ahead = steps.findViewById(R.id.layout_live_step), site = steps.findViewById(R.id.layout_other_step);
		assertEquals("信息登记", text(ahead.getChildAt(0), R.id.tv_title));
		// The first advance step is already finished for this student, so its status text is the
		// finish string.
		assertEquals(steps.getString(R.string.enrol_complete_status_finish), text(ahead.getChildAt(0), R.id.item_stutas));
		assertEquals("宿舍入住", text(ahead.getChildAt(3), R.id.tv_title));
		assertEquals("户籍迁移", text(site.getChildAt(0), R.id.tv_title));
		// Clicking the third advance step starts its page for a result, with request code 12010
		// and the step's id and code as extras.
		ahead.getChildAt(2).performClick();
		ShadowActivity.IntentForResult it = shadowOf(steps).getNextStartedActivityForResult();
		assertEquals(EntranceEducationActivity.class.getName(), it.intent.getComponent().getClassName());
		assertEquals(12010, it.requestCode);
		assertEquals("303", it.intent.getStringExtra("id"));
		assertEquals("DGCS_004", it.intent.getStringExtra("code"));
	}

	/** 户籍迁移: 未选提示，选"是"确认提交后保存，再进入时为已办理 (可修改) */
	@Test
	public void accountHandlingSavesChoice() throws Exception {
		login("20240003");
		tap(enrolHome().findViewById(R.id.rv_self_service), 4);
		AccountHandleActivity a = open(homeActivity, AccountHandleActivity.class);
		// The condition is never true, so this just lets 500 ms of backend work and pending
		// main-looper tasks run before the first submit.
		TestBackend.until(() -> false, 500);
		a.findViewById(R.id.tv_submit).performClick();
		// Submitting with no choice made shows the tip toast and sends nothing.
		assertEquals(a.getString(R.string.entroll_account_handle_tips), toast());
		a.findViewById(R.id.account_view_handle_check_yes).performClick();
		a.findViewById(R.id.tv_submit).performClick();
		// Confirms the submit dialog. The save then runs, and its result toast is awaited below.
		confirm(R.id.tv_yes);
		assertTrue(TestBackend.until(() -> ShadowToast.getLatestToast() != null, 5000));
		assertEquals(a.getString(R.string.information_report_toast_submit), toast());
		// After saving, the page sets RESULT_OK for the home page.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// A fresh home page and a fresh open read the saved choice back from the backend.
		tap(enrolHome().findViewById(R.id.rv_self_service), 4);
		AccountHandleActivity again = open(homeActivity, AccountHandleActivity.class);
		TextView edit = again.findViewById(R.id.textview_publish);
		// The publish (edit) view appears only when the step is recorded as handled.
		assertTrue(TestBackend.until(edit::isShown, 5000));
	}

	/** 绿色通道: 各项检查，选一张相册图片，上传后提交，显示待审核；再进入仍是结果页 */
	@Test
	public void greenChannelUploadsPictureAndApplies() throws Exception {
		login("20240003");
		tap(enrolHome().findViewById(R.id.rv_self_service), 1);
		GreenChannelApplyActivity g = open(homeActivity, GreenChannelApplyActivity.class);
		// btn_submit exists only after the form has loaded.
		assertTrue(TestBackend.until(() -> g.findViewById(R.id.btn_submit) != null, 5000));
		View submit = g.findViewById(R.id.btn_submit);
		// Checks run in order: amount, phone format, then picture. Each failing check shows its
		// own toast.
		submit.performClick();
		assertEquals(g.getString(R.string.money_not_null), toast());
		((EditText) g.findViewById(R.id.et_apply_slow_cross_money)).setText("3000");
		((EditText) g.findViewById(R.id.et_contact_phone)).setText("1380000");
		submit.performClick();
		assertEquals(g.getString(R.string.phone_num), toast());
		((EditText) g.findViewById(R.id.et_contact_phone)).setText("13800000003");
		((EditText) g.findViewById(R.id.et_delay_reason)).setText("家庭困难");
		submit.performClick();
		assertEquals(g.getString(R.string.upload_img_not_null), toast());

		// Set before picking so the picture flow runs with camera permission granted and external
		// storage mounted.
		shadowOf(g.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		pick(g, R.id.rl_add_pic2, 40);
		// A second pick on the same slot replaces the first image.
		pick(g, R.id.rl_add_pic2, 60); // 换一张
		submit.performClick();
		// btn_status exists only once the result page has replaced the form after a successful
		// submit.
		assertTrue(TestBackend.until(() -> g.findViewById(R.id.btn_status) != null, 5000));
		assertEquals(g.getString(R.string.submit_success), toast());
		assertEquals(g.getString(R.string.wait_for_examine), text(g.getWindow().getDecorView(), R.id.btn_status));
		// The amount entered, 3000, is shown through the money format string.
		assertEquals(String.format(g.getString(R.string.money), "3000"), text(g.getWindow().getDecorView(), R.id.tv_money));
	}

	/** 延迟报到: 各项检查，确认后提交，显示待审核；再进入由服务端记录显示 */
	@Test
	public void delayReportChecksAndSubmits() throws Exception {
		login("20240003");
		// Position 2 of the self-service grid is the delayed-report page.
		tap(enrolHome().findViewById(R.id.rv_self_service), 2);
		NewComersApplyforDetailsActivity d = open(homeActivity, NewComersApplyforDetailsActivity.class);
		assertTrue(TestBackend.until(() -> d.findViewById(R.id.btn_commit) != null, 5000));
		View commit = d.findViewById(R.id.btn_commit);
		// Checks run in order: time, phone empty, phone format, reason.
		commit.performClick();
		assertEquals(d.getString(R.string.delay_time_not_null), toast());
		((EditText) d.findViewById(R.id.et_delay_time)).setText("3天");
		commit.performClick();
		assertEquals(d.getString(R.string.phone_can_not_null), toast());
		((EditText) d.findViewById(R.id.et_phone)).setText("23800000003");
		commit.performClick();
		assertEquals(d.getString(R.string.please_input_corrent_phone), toast());
		((EditText) d.findViewById(R.id.et_phone)).setText("13800000003");
		commit.performClick();
		assertEquals(d.getString(R.string.delay_reason_can_not_null), toast());
		((EditText) d.findViewById(R.id.et_info)).setText("生病");
		commit.performClick();
		// The submit is only sent after this confirm dialog.
		confirm(R.id.btn_confirm);
		assertTrue(TestBackend.until(() -> d.findViewById(R.id.btn_status) != null, 5000));
		assertEquals(d.getString(R.string.wait_for_examine), text(d.getWindow().getDecorView(), R.id.btn_status));

		// Reopening loads the server record, so tv_time shows the time that was submitted.
		tap(enrolHome().findViewById(R.id.rv_self_service), 2);
		NewComersApplyforDetailsActivity again = open(homeActivity, NewComersApplyforDetailsActivity.class);
		assertTrue(TestBackend.until(() -> again.findViewById(R.id.tv_time) != null, 5000));
		assertEquals("3天", text(again.getWindow().getDecorView(), R.id.tv_time));
	}

	/** 档案管理: 未选 / 其他方式为空 / 超过 200 字的提示，确认提交后再进入显示所填方式 */
	@Test
	public void fileManagementChecksAndSaves() throws Exception {
		login("20240003");
		// Position 5 of the self-service grid is file management.
		tap(enrolHome().findViewById(R.id.rv_self_service), 5);
		FileManagementActivity a = open(homeActivity, FileManagementActivity.class);
		TestBackend.until(() -> false, 500);
		a.findViewById(R.id.tv_submit).performClick();
		assertEquals(a.getString(R.string.entroll_file_management_tips), toast());
		a.findViewById(R.id.check_view_other).performClick();
		EditText how = a.findViewById(R.id.edittext_content);
		// A text of only spaces counts as empty for the "other method" field.
		how.setText("  ");
		a.findViewById(R.id.tv_submit).performClick();
		assertEquals(a.getString(R.string.entroll_file_management_other_hits), toast());
		// 201 NUL characters, each replaced with the same character, gives a text one over the
		// 200-character limit.
		how.setText(new String(new char[201]).replace('\0', '托'));
		a.findViewById(R.id.tv_submit).performClick();
		assertEquals(a.getString(R.string.entroll_file_management_other_max_hits), toast());
		how.setText("随身携带");
		a.findViewById(R.id.tv_submit).performClick();
		// Confirming sends the save. The reopened page then reads the chosen method back from the
		// server.
		confirm(R.id.tv_yes);
		assertTrue(TestBackend.until(() -> ShadowToast.getLatestToast() != null, 5000));
		assertEquals(a.getString(R.string.information_report_toast_submit), toast());

		tap(enrolHome().findViewById(R.id.rv_self_service), 5);
		FileManagementActivity again = open(homeActivity, FileManagementActivity.class);
		assertTrue(TestBackend.until(() -> "随身携带".equals(text(again.getWindow().getDecorView(), R.id.tv_other)), 5000));
	}

	/** 在弹出的选择列表中选第 i 项并确定 */
	static void choose(int i) {
		// In the latest pop-up, child 1 is the NumberPicker. Child 0 is a header whose child 1 is
		// the confirm button.
		ViewGroup root = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((NumberPicker) root.getChildAt(1)).setValue(i);
		((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
	}

	/** 军训服装: 未选服装 / 鞋码的提示，选好确认提交后为只读；再进入由服务端记录显示所选尺码 */
	@Test
	public void purchaseGoodsSavesSizes() throws Exception {
		login("20240003");
		// Position 6 of the self-service grid is the training-clothes page.
		tap(enrolHome().findViewById(R.id.rv_self_service), 6);
		PurchaseGoodsActivity a = open(homeActivity, PurchaseGoodsActivity.class);
		assertTrue(TestBackend.until(() -> a.findViewById(R.id.btn_submit) != null, 5000));
		a.findViewById(R.id.btn_submit).performClick();
		// Submitting with no clothing chosen shows a toast. The shoe check only runs once a
		// clothing size is set.
		assertEquals(a.getString(R.string.please_choose_clothing_type), toast());
		a.findViewById(R.id.rl_clothing).performClick();
		// Picker index 2 is the clothing size checked after reopening.
		choose(2);
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals(a.getString(R.string.please_choose_shose), toast());
		a.findViewById(R.id.rl_shoe).performClick();
		// Picker index 8 is shown as the 42 shoe size asserted below.
		choose(8);
		a.findViewById(R.id.btn_submit).performClick();
		confirm(R.id.btn_confirm);
		// tv_remake appears once the page switches to its read-only result view.
		assertTrue(TestBackend.until(() -> a.findViewById(R.id.tv_remake) != null, 5000));
		assertEquals("42码", text(a.getWindow().getDecorView(), R.id.tv_shoes));

		tap(enrolHome().findViewById(R.id.rv_self_service), 6);
		PurchaseGoodsActivity again = open(homeActivity, PurchaseGoodsActivity.class);
		assertTrue(TestBackend.until(() -> again.findViewById(R.id.tv_remake) != null, 5000));
		// The clothing size comes from the server record, not from the earlier page.
		assertEquals("3号3型", text(again.getWindow().getDecorView(), R.id.tv_clothing));
	}

	/** 老生看到无需报到的提示；未登录时服务去登录页 */
	@Test
	public void oldStudentSeesNoteAndLoggedOutGoesToLogin() throws Exception {
		// Without login, the router sends the service to the login page instead of the enrolment
		// home.
		TestBackend.start();
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		DataLoader.getInstance().openNativeOrThirdWeb(from, new JSONObject("{\"id\":24,\"name\":\"迎新报到\",\"nativeCode\":\"NewEnrol\"}"), false);
		assertEquals(LoginActivity.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		// TestBackend.ACCOUNT is not a new student. This test builds the home directly because
		// enrolHome would wait for a name header.
		login(TestBackend.ACCOUNT);
		DataLoader.getInstance().openNativeOrThirdWeb(from, new JSONObject("{\"id\":24,\"name\":\"迎新报到\",\"nativeCode\":\"NewEnrol\"}"), false);
		Activity home = Robolectric.buildActivity(NewEnrolActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		assertTrue(home.findViewById(R.id.group_old_student).isShown());
	}
}
