/*
 * Exercises the signed-in account screens against the local CampusServer: nickname and phone
 * edits, changing and resetting the password, the about link, privacy and cache settings, another
 * user's profile and friendship, the agreement page and the feedback thread. Most tests reach a
 * screen through the real UI and then check both what is shown and the server's user records. The
 * users collection is restored after every test because several tests change it. The helpers
 * fromMe, loginWith and text are shared with ChatAndSignUpTest and are used by the tests below.
 */
package com.zc.hsxy.account;

import static com.zc.hsxy.account.RegisterTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.model.CacheHandler;
import com.model.DataLoader;
import com.model.SharedPreferenceHandler;
import com.model.TaskType;
import com.util.MD5;
import com.zc.hsxy.*;
import com.zc.hsxy.alumnus_center.AreaScreens;
import com.elmevia.FrameActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.HashMap;

import stubserver.CampusServer;

/** 登录后的个人事务: 资料、手机、密码 (改与找回)、隐私、缓存、他人主页与好友、协议页 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Snapshot and restore of the server's users collection around each test, because the tests
	 * change the nickname, phone, password, phoneVisible and postAgree fields.
	 */
	@Rule
	public TestRule users = TestBackend.keep("users");

	/**
	 * Reads a user record from the server by its id as a string; the assertions treat id 1 as the
	 * account that TestBackend.ACCOUNT logs into.
	 */
	static JsonObject user(int id) {
		return CampusServer.find("users", "" + id);
	}

	/** 登录后从"我的"打开某一入口 */
	static <T extends Activity> T fromMe(int entry, Class<T> cls) {
		// Logs in through the real login screen opened from a fresh main frame, waits until that
		// screen finishes, then taps the given entry view inside the fragment hosted in
		// layout_content and returns the activity that the tap started.
		FrameActivity frame = StartApp.start();
		LoginActivity login = login(frame);
		type(login, R.id.edittext_account, TestBackend.ACCOUNT);
		type(login, R.id.edittext_password, TestBackend.PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(TestBackend.until(login::isFinishing, 5000));
		// A condition that is never met makes until spend the full 500 ms idling the looper and
		// then call settled(), which waits for DataLoader's pending calls. This gives the frame
		// time to refresh after login; the false result is ignored.
		TestBackend.until(() -> false, 500);
		frame.getSupportFragmentManager().findFragmentById(R.id.layout_content).getView().findViewById(entry).performClick();
		return open(cls, frame);
	}

	static String loginWith(String password) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("account", TestBackend.ACCOUNT);
		// The password is run through MD5.getStringMD5String twice, with a fixed prefix added
		// before the first pass. run's result[0] is an Error when the login fails, so this returns
		// the server's message on failure and null on success.
		p.put("password", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn" + password)));
		Object r = TestBackend.run(TaskType.TaskOrMethod_UserLogin, p)[0];
		return r instanceof Error ? ((Error) r).getMessage() : null;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editNicknameAndChangePhone() {
		MyAccountActivity account = fromMe(R.id.group_person_head, MyAccountActivity.class);
		account.findViewById(R.id.group_account_nickname).performClick();
		MyAccountChangeActivity change = open(MyAccountChangeActivity.class, account);
		// The save button stays disabled until the field has text.
		assertFalse(change.findViewById(R.id.textview_right_text).isEnabled());
		type(change, R.id.edittext, "小张张");
		assertTrue(change.findViewById(R.id.textview_right_text).isEnabled());
		assertEquals(change.getString(R.string.myaccount_change_success), toast(change, () -> change.findViewById(R.id.textview_right_text).performClick()));
		assertTrue(TestBackend.until(change::isFinishing, 3000));
		// The result from the change screen is delivered by hand with receiveResult, and the
		// account screen then reloads and shows the new nickname.
		shadowOf(account).receiveResult(new Intent(account, MyAccountChangeActivity.class), Activity.RESULT_OK, null);
		assertTrue(TestBackend.until(() -> text(account, R.id.tv_account_nickname).equals("小张张"), 3000));

		account.findViewById(R.id.group_account_phone).performClick();
		PhoneBindingActivity bind = open(PhoneBindingActivity.class, account);
		type(bind, R.id.editview_pahone, "13800000011");
		sendSms(bind, R.id.editview_image_authcode, R.id.textview_seconds);
		type(bind, R.id.editview_authcode, "000000");
		android.view.View done = ((android.view.View) bind.findViewById(R.id.editview_pahone).getParent()).findViewById(R.id.textview_done); // 标题栏另有一个隐藏的
		// A wrong code ("000000") gives the SMS error toast, and the screen stays open so the
		// correct code from sms() can be entered next.
		assertEquals("短信验证码错误", toast(bind, () -> done.performClick()));
		type(bind, R.id.editview_authcode, sms("13800000011"));
		AlertDialog ok = dialog(() -> done.performClick());
		assertEquals(bind.getString(R.string.my_homepage_changephone_authsuccess), shadowOf(ok).getMessage().toString());
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.until(bind::isFinishing, 3000));
		// Hands the binding screen's own result code and intent back to the account screen, which
		// then shows the new number; the server record for user 1 is updated as well.
		shadowOf(account).receiveResult(new Intent(account, PhoneBindingActivity.class), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		assertEquals("13800000011", text(account, R.id.tv_account_phone));
		assertEquals("13800000011", user(1).get("phone").getAsString());
	}

	@Test
	public void changePasswordChecksOldOne() {
		SettingActivity setting = fromMe(R.id.group_person_setting, SettingActivity.class);
		setting.findViewById(R.id.group_changepsw).performClick();
		ChangePasswordActivity change = open(ChangePasswordActivity.class, setting);
		// The checks run in this order: the new password length (5 characters is rejected), then
		// whether the two new entries match, then the server's check of the old password. A wrong
		// old password therefore only shows up once both new entries pass the client checks.
		type(change, R.id.editview_oldpass, "111111");
		type(change, R.id.editview_newpass, "12345");
		type(change, R.id.editview_newpass_repetition, "12345");
		assertEquals(change.getString(R.string.changepass_min), commit(change));
		type(change, R.id.editview_newpass, "654321");
		type(change, R.id.editview_newpass_repetition, "654320");
		assertEquals(change.getString(R.string.changepass_new_unre_toast), commit(change));
		type(change, R.id.editview_newpass_repetition, "654321");
		assertEquals("原密码错误", commit(change));
		type(change, R.id.editview_oldpass, TestBackend.PASSWORD);
		assertEquals(change.getString(R.string.changepass_success), commit(change));
		assertTrue(TestBackend.until(change::isFinishing, 3000));
		// After the change, the old password is refused by a direct login and the new one
		// succeeds.
		assertEquals("密码错误", loginWith(TestBackend.PASSWORD));
		assertNull(loginWith("654321"));
	}

	@Test
	public void forgotPasswordResetsItBySms() {
		LoginActivity login = login(StartApp.start());
		login.findViewById(R.id.tv_forget).performClick();
		PasswordFindActivity find = open(PasswordFindActivity.class, login);
		type(find, R.id.editview_name, "张明");
		type(find, R.id.editview_card, "110101200501019999");
		// The server checks the name against the ID number: a card that does not match gives its
		// error toast, and a matching one gives no toast and opens the code screen.
		assertEquals("姓名与身份证号不符", toast(find, () -> find.findViewById(R.id.textview_next).performClick()));
		type(find, R.id.editview_card, "110101200501011234");
		assertNull(toast(find, () -> find.findViewById(R.id.textview_next).performClick()));
		PasswordAuthCodeActivity code = open(PasswordAuthCodeActivity.class, find);
		type(code, R.id.et_number, "13800000001");
		type(code, R.id.editview_authcode, "1");
		// Entering a code before any SMS was requested gives the passwordauthcode_hint11 toast.
		assertEquals(code.getString(R.string.passwordauthcode_hint11), toast(code, () -> code.findViewById(R.id.textview_next).performClick()));
		sendSms(code, R.id.editview_image_authcode, R.id.textview_seconds);
		type(code, R.id.editview_authcode, sms("13800000001"));
		code.findViewById(R.id.textview_next).performClick();
		PasswordResetActivity reset = open(PasswordResetActivity.class, code);
		type(reset, R.id.editview_new, "888888");
		type(reset, R.id.editview_newmore, "888888");
		// Matching new passwords are saved; the success toast is shown, the screen finishes, and a
		// login with the new password must then succeed.
		assertEquals(reset.getString(R.string.passwordreset_hint7), toast(reset, () -> reset.findViewById(R.id.textview_confirm).performClick()));
		assertTrue(TestBackend.until(reset::isFinishing, 3000));
		assertNull(loginWith("888888"));
	}

	/** 关于: 设置里的 aboutUrl 带上版本号在网页里打开 */
	@Test
	public void aboutOpensUrlWithVersion() {
		SettingActivity setting = fromMe(R.id.group_person_setting, SettingActivity.class);
		setting.findViewById(R.id.group_about).performClick();
		Intent it = shadowOf(setting).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
		// The started WebViewActivity's URL is the server setting aboutUrl with "?version=2.7(19)"
		// appended.
		assertEquals(DataLoader.getInstance().getSettingKey("aboutUrl") + "?version=2.7(19)", it.getStringExtra("url"));
	}

	@Test
	public void privacySwitchSavesAndCacheClears() throws Exception {
		SettingActivity setting = fromMe(R.id.group_person_setting, SettingActivity.class);
		// Phone visibility starts checked. Tapping the row turns it off, and both the server's
		// record and DataLoader's cached user info must change.
		assertTrue(((CheckBox) setting.findViewById(R.id.phone_check)).isChecked());
		setting.findViewById(R.id.view_phone).performClick();
		assertTrue(TestBackend.until(() -> !user(1).get("phoneVisible").getAsBoolean(), 3000));
		assertTrue(TestBackend.until(() -> !DataLoader.getInstance().getUserInfoObj().optBoolean("phoneVisible"), 3000));

		// Creates a file in the image cache directory so that clearing has something to delete.
		File pic = new File(CacheHandler.getSaveImageCacheDir(setting), "a.jpg");
		pic.getParentFile().mkdirs();
		assertTrue(pic.createNewFile());
		AlertDialog ask = dialog(() -> setting.findViewById(R.id.group_cleancache).performClick());
		// In this dialog it is the negative button that confirms the clear.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(TestBackend.until(() -> !pic.exists(), 3000));
	}

	@Test
	public void otherProfileAddFollowAndDeleteFriend() {
		AreaScreens.login();
		PersonPageActivity page = AreaScreens.open(PersonPageActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PersonPageActivity.class).putExtra("id", "2"));
		String s = AreaScreens.texts(page.getWindow().getDecorView());
		// The profile must show user 2's name and class but not the phone number.
		assertTrue(s, s.contains("小李") && s.contains("计算机2301班") && !s.contains("13800000002"));
		assertEquals(page.getString(R.string.verification_friends_success), toast(page, () -> page.findViewById(R.id.btn_add_friend).performClick()));
		// The count is halved by integer division before the comparison, so a single add shows up
		// as two (or three) friend records. Deleting the friend further down empties the
		// collection entirely.
		assertEquals(1, CampusServer.data("friends").size() / 2);
		page.findViewById(R.id.btn_atten_friend).performClick();
		assertTrue(TestBackend.until(() -> text(page, R.id.btn_atten_friend).equals(page.getString(R.string.personal_page_cancel_atten)), 3000));
		AlertDialog ask = dialog(() -> page.findViewById(R.id.btn_delete_friend).performClick());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.until(page::isFinishing, 3000));
		assertEquals(0, CampusServer.data("friends").size());
	}

	@Test
	public void failedAddFriendThenFollowReloadsProfile() {
		AreaScreens.login();
		PersonPageActivity page = AreaScreens.open(PersonPageActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PersonPageActivity.class).putExtra("id", "2"));
		// Adding the friend fails while the server is unreachable; the 500 ms wait lets the failed
		// call finish before the real URL is restored.
		TestBackend.offline(() -> {
			page.findViewById(R.id.btn_add_friend).performClick();
			TestBackend.until(() -> false, 500);
		});
		String before = text(page, R.id.btn_atten_friend);
		// After the failed add, following must still reach the server and change the button text,
		// and the add button must still be visible because the reloaded profile shows no
		// friendship.
		page.findViewById(R.id.btn_atten_friend).performClick();
		assertTrue(TestBackend.until(() -> !text(page, R.id.btn_atten_friend).equals(before), 3000));
		assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.btn_add_friend).getVisibility());
	}

	@Test
	public void agreementNeedsTickThenRecordsIt() {
		AreaScreens.login();
		Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PublishProtocolActivity.class);
		PublishProtocolActivity p = AreaScreens.open(PublishProtocolActivity.class, it);
		ShadowWebView web = shadowOf((android.webkit.WebView) p.findViewById(R.id.webview));
		// With no protocol extra the page loads protocol_g.html, and continue stays disabled until
		// the box is ticked.
		assertEquals("file:///android_asset/protocol_g.html", web.getLastLoadedUrl());
		assertFalse(p.findViewById(R.id.textview_continue).isEnabled());
		p.findViewById(R.id.group_check).performClick();
		p.findViewById(R.id.textview_continue).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		// Continuing sets RESULT_OK, records postAgree on user 1 at the server, and stores the
		// local flag for user "1".
		assertTrue(TestBackend.until(() -> user(1).has("postAgree"), 3000));
		assertTrue(SharedPreferenceHandler.getPublishProtocolPost(p, "1")); // 小组发帖读的记录, 重启后不再问

		// Reuses the same intent with protocol 113, which loads a different asset; ticking twice
		// turns the box off again, so continue goes back to disabled.
		PublishProtocolActivity card = AreaScreens.open(PublishProtocolActivity.class, it.putExtra("protocol", 113));
		assertEquals("file:///android_asset/ecardProtocol.html", shadowOf((android.webkit.WebView) card.findViewById(R.id.webview)).getLastLoadedUrl());
		card.findViewById(R.id.group_check).performClick();
		card.findViewById(R.id.group_check).performClick();
		assertFalse(card.findViewById(R.id.textview_continue).isEnabled());
	}

	@Test
	public void feedbackThreadShowsAndSends() {
		AreaScreens.login();
		FeedbackActivity fb = AreaScreens.open(FeedbackActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("isFeedback", true));
		String s = AreaScreens.texts(fb.getWindow().getDecorView());
		// Opened with isFeedback true, the screen lists the earlier feedback and its reply, and
		// must not show a message that has not been sent yet.
		assertTrue(s, s.contains("课表页面打不开") && s.contains("已修复") && !s.contains("夜间模式"));
		// Sending with an empty field only toasts feedback_please_input.
		assertEquals(fb.getString(R.string.feedback_please_input), toast(fb, () -> AreaScreens.click(fb.getWindow().getDecorView(), "发送")));
		android.widget.EditText edit = ((com.priledor.CustomCommentView) fb.findViewById(R.id.custom_commentview)).getEditView();
		edit.setText("能否加夜间模式");
		AreaScreens.click(fb.getWindow().getDecorView(), "发送");
		// A successful send clears the field; the message then appears in the list and as the
		// first adminMsgs record on the server.
		assertTrue(TestBackend.until(() -> edit.length() == 0, 3000));
		assertTrue(AreaScreens.texts(AreaScreens.list(fb)).contains("能否加夜间模式"));
		assertEquals("能否加夜间模式", CampusServer.data("adminMsgs").get(0).getAsJsonObject().get("content").getAsString());
	}
}
