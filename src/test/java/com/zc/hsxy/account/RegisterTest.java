/*
 * Walks registration from the start screen through picture code, SMS code and identity
 * verification. The stub CampusServer serves as backend and as the place the test reads codes
 * from, as a user would read the image or the text message. The static helpers are shared with
 * other classes in this package through a static import. Each helper does one step: act, then wait
 * for the resulting toast, dialog or Intent. The rejection tests check error toasts in the order
 * the page validates its fields.
 */
package com.zc.hsxy.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.elmevia.FrameActivity;
import com.model.DataLoader;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.StartApp;
import com.zc.hsxy.TestBackend;
import com.zc.hsxy.alumnus_center.AreaScreens;
import com.zc.hsxy.phaset.register.IdentifyStudentActivity;
import com.zc.hsxy.phaset.register.IdentifyTeacherActivity;
import com.zc.hsxy.phaset.register.IdentitySelectActivity;
import com.zc.hsxy.phaset.register.RegisterPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;

import stubserver.CampusServer;

/** 注册 (图形码、短信码)、身份认证 (学生、教工)，认证后以新手机号登录 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/** 从启动点"我的"到登录页 */
	public static LoginActivity login(FrameActivity frame) {
		// The last tab of the bottom bar leads to the login screen.
		ViewGroup tabs = frame.findViewById(R.id.view_channel_tabbar);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		return open(LoginActivity.class, frame);
	}

	/** 从启动点经登录页到注册页 */
	public static RegisterPageActivity registerPage() {
		LoginActivity login = login(StartApp.start());
		login.findViewById(R.id.tv_register).performClick();
		return open(RegisterPageActivity.class, login);
	}

	/** 填好注册页 (短信验证码、密码 abc123、同意协议) 并提交，进入身份选择 */
	static IdentitySelectActivity register(RegisterPageActivity reg, String nickname, String phone) {
		type(reg, R.id.edt_nickname, nickname);
		type(reg, R.id.edt_phone, phone);
		sendSms(reg, R.id.edt_image_authcode, R.id.tv_seconds);
		assertTrue(((TextView) reg.findViewById(R.id.tv_seconds)).getText().toString().endsWith("s"));
		type(reg, R.id.edt_authcode, sms(phone));
		type(reg, R.id.edt_password, "abc123");
		type(reg, R.id.edt_password_more, "abc123");
		((android.widget.CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		assertNull(commit(reg));
		return open(IdentitySelectActivity.class, reg);
	}

	public static <T extends Activity> T open(Class<T> cls, Activity from) {
		// Takes the next Intent started from the source activity, checks that it targets cls, and
		// builds the activity through setup with that Intent, so its extras reach the new screen.
		Intent it = AreaScreens.next(from);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** 像用户看图一样取当前图形验证码 */
	static String captcha() {
		try {
			// Fetches the image as a user viewing it would, so the server holds a code for this
			// URL. The stream is closed unread, and shown() then reads the code.
			new URL(DataLoader.getInstance().getUserVerifyimageUrl()).openStream().close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return shown();
	}

	/** 页面图片上的码: 等页面取到图，读服务端给这张图的码 (不另取图) */
	static String shown() {
		// The code is matched by the captcha id at the end of the current image URL; the last
		// match wins. The result is null if no match appears within the 5000 ms wait.
		String url = DataLoader.getInstance().getUserVerifyimageUrl();
		String[] code = new String[1];
		TestBackend.until(() -> {
			JsonArray all = CampusServer.data("captchas");
			for (int i = 0; i < all.size(); i++)
				if (url.endsWith(all.get(i).getAsJsonObject().get("id").getAsString())) code[0] = all.get(i).getAsJsonObject().get("code").getAsString();
			return code[0] != null;
		}, 5000);
		return code[0];
	}

	/** 像用户看短信一样取发到该手机的验证码 */
	static String sms(String phone) {
		// Keeps the last code stored for the phone, so after several sends the newest wins.
		// Returns null if none was sent.
		String code = null;
		for (JsonElement e : CampusServer.data("phoneCodes"))
			if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) code = e.getAsJsonObject().get("code").getAsString();
		return code;
	}

	/** 点按钮等结果: 返回最新的提示 */
	static String toast(Activity a, Runnable click) {
		// Toasts are reset first, so a null result means no toast appeared before the activity
		// finished or the 5000 ms ran out.
		ShadowToast.reset();
		click.run();
		TestBackend.until(() -> ShadowToast.getLatestToast() != null || a.isFinishing(), 5000);
		return ShadowToast.getTextOfLatestToast();
	}

	static String commit(Activity a) {
		return toast(a, () -> AreaScreens.click(a.getWindow().getDecorView(), a.getString(R.string.commit)));
	}

	/** 点后弹出的新对话框 */
	static AlertDialog dialog(Runnable click) {
		// The earlier dialog is remembered so that only a dialog opened by this click is returned.
		// If no new AlertDialog appears within 3000 ms, the latest dialog is returned anyway.
		android.app.Dialog old = ShadowDialog.getLatestDialog();
		click.run();
		TestBackend.until(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog() instanceof AlertDialog, 3000);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void sendSms(Activity a, int imgCode, int button) {
		// A correct picture code must give no toast. The send button then turns disabled while the
		// countdown runs.
		type(a, imgCode, captcha());
		assertNull(toast(a, () -> a.findViewById(button).performClick()));
		assertTrue(TestBackend.until(() -> !a.findViewById(button).isEnabled(), 5000));
	}

	@Test
	public void registerVerifyAsStudentThenLogIn() {
		LoginActivity login = login(StartApp.start());
		login.findViewById(R.id.tv_register).performClick();
		RegisterPageActivity reg = open(RegisterPageActivity.class, login);
		IdentitySelectActivity select = register(reg, "小赵", "13800000009");
		// Submitting the registration finishes the register page.
		assertTrue(reg.isFinishing());

		select.findViewById(R.id.group_student).performClick();
		IdentifyStudentActivity student = open(IdentifyStudentActivity.class, select);
		type(student, R.id.edt_xm, "赵雪");
		type(student, R.id.edt_sfz, "035678");
		// The commit itself gives no toast; success is reported in a dialog instead.
		AlertDialog ok = dialog(() -> assertNull(commit(student)));
		assertEquals("认证成功", shadowOf(ok).getMessage().toString());
		ok.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestBackend.until(student::isFinishing, 2000));

		assertTrue(select.isFinishing()); // 认证成功也关了身份选择, 随即用注册的手机号与密码登录
		assertTrue(TestBackend.until(login::isFinishing, 5000));
		// The login result is read from DataLoader: the nickname, user type 1 and the
		// bound-student flag.
		assertEquals("小赵", DataLoader.getInstance().getUsetInfoKey("nickName"));
		assertEquals(1, DataLoader.getInstance().getUserType());
		assertTrue(DataLoader.getInstance().isBindingStu());
	}

	@Test
	public void registerRejectsBadCodesAndChecksInOrder() {
		TestBackend.start();
		// The page is built on its own after TestBackend.start, without going through the start
		// screen.
		RegisterPageActivity reg = Robolectric.buildActivity(RegisterPageActivity.class).setup().get();
		type(reg, R.id.edt_phone, "13800000008");
		type(reg, R.id.edt_image_authcode, "0");
		// A wrong picture code is rejected before the phone is checked. A right code with a taken
		// phone gives the phone-in-use message.
		assertEquals("图形验证码错误", toast(reg, () -> reg.findViewById(R.id.tv_seconds).performClick()));
		type(reg, R.id.edt_phone, "13800000001"); // 已有用户的手机号
		type(reg, R.id.edt_image_authcode, captcha());
		assertEquals("该手机号已被使用", toast(reg, () -> reg.findViewById(R.id.tv_seconds).performClick()));

		type(reg, R.id.edt_phone, "13800000008");
		sendSms(reg, R.id.edt_image_authcode, R.id.tv_seconds);
		type(reg, R.id.edt_phone, "13800000008 "); // 改手机号: 计时停, 可再取
		assertTrue(reg.findViewById(R.id.tv_seconds).isEnabled());
		type(reg, R.id.edt_phone, "13800000008");
		type(reg, R.id.edt_nickname, "小周");
		type(reg, R.id.edt_authcode, "000000");
		type(reg, R.id.edt_password, "abc 123");
		type(reg, R.id.edt_password_more, "abc 123");
		// With every field filled, commit reports problems in a fixed order. First the unchecked
		// agreement, then a password with a space, then mismatching repeats (case counts), and
		// only last the wrong SMS code.
		assertEquals(reg.getString(R.string.privacy_register_tip3), commit(reg));
		((android.widget.CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		assertEquals(reg.getString(R.string.registerpage_password_hint), commit(reg));
		type(reg, R.id.edt_password, "abc123");
		type(reg, R.id.edt_password_more, "abc124");
		assertEquals(reg.getString(R.string.registerpage_password_more_fail), commit(reg));
		type(reg, R.id.edt_password_more, "ABC123"); // 只差大小写也不一致
		assertEquals(reg.getString(R.string.registerpage_password_more_fail), commit(reg));
		type(reg, R.id.edt_password_more, "abc123");
		assertEquals("短信验证码错误", commit(reg));
		assertFalse(reg.isFinishing());
	}

	/** 图形码用过 (错也算) 即失效: 点图片、短信计时结束都换上服务端的新码，用它能再取短信验证码 */
	@Test
	public void pictureCodeRenewsOnTapAndCountdownEnd() {
		TestBackend.start();
		RegisterPageActivity reg = Robolectric.buildActivity(RegisterPageActivity.class).setup().get();
		type(reg, R.id.edt_phone, "13800000007");
		assertNotNull(shown()); // 看过图, 输错码
		type(reg, R.id.edt_image_authcode, "0");
		assertEquals("图形验证码错误", toast(reg, () -> reg.findViewById(R.id.tv_seconds).performClick()));
		// Tapping the image loads a new one, and shown() reads the code matching the new URL.
		reg.findViewById(R.id.img_authcode).performClick();
		type(reg, R.id.edt_image_authcode, shown());
		assertNull(toast(reg, () -> reg.findViewById(R.id.tv_seconds).performClick()));
		assertTrue(TestBackend.until(() -> !reg.findViewById(R.id.tv_seconds).isEnabled(), 5000));
		// Advancing the main looper 61 s runs the countdown out and re-enables the button. Per the
		// doc comment the picture code is renewed as well, so it is read again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(reg.findViewById(R.id.tv_seconds).isEnabled());
		type(reg, R.id.edt_image_authcode, shown());
		assertNull(toast(reg, () -> reg.findViewById(R.id.tv_seconds).performClick()));
	}

	@Test
	public void teacherFormFindsStaffAndVerifies() {
		AreaScreens.login();
		Intent it = new Intent().putExtra("phone", "13900000001");
		// The teacher form is opened directly with a phone extra and fills in the organisation
		// itself.
		IdentifyTeacherActivity t = AreaScreens.open(IdentifyTeacherActivity.class, it.setClass(org.robolectric.RuntimeEnvironment.getApplication(), IdentifyTeacherActivity.class));
		assertEquals("教务处", ((TextView) t.findViewById(R.id.tv_jigou)).getText().toString());
		type(t, R.id.edt_xm, "王老师");
		// Fetching the card info gives no toast and fills in the department.
		assertNull(toast(t, () -> AreaScreens.click(t.getWindow().getDecorView(), "获取一卡通信息")));
		assertTrue(TestBackend.until(() -> "软件工程系".equals(((TextView) t.findViewById(R.id.tv_bumen)).getText().toString()), 3000));
		assertEquals(t.getString(R.string.input_work_num_hint), commit(t));
		type(t, R.id.edt_work_num, "T1002");
		assertEquals("身份信息不符", commit(t));
		type(t, R.id.edt_work_num, "T1001");
		// User 1's record is found and deep-copied, so the finally block restores the userType and
		// xm that a successful verification changes, even when an assertion fails.
		JsonObject me = null;
		for (JsonElement e : CampusServer.data("users"))
			if (e.getAsJsonObject().get("id").getAsInt() == 1) me = e.getAsJsonObject();
		JsonObject saved = me.deepCopy();
		try {
			assertEquals("认证成功", shadowOf(dialog(() -> assertNull(commit(t)))).getMessage().toString());
			assertEquals(2, me.get("userType").getAsInt());
		} finally {
			me.addProperty("userType", saved.get("userType").getAsInt());
			me.add("xm", saved.get("xm"));
		}
	}
}
