/*
 * Tests StartupActivity from launch to FrameActivity. launch marks the guide as seen and stores
 * the consent flag on a freshly started backend. dialog returns the newest AlertDialog, and
 * nextDialog waits for a different one. click presses a button and drains the main looper. Tests
 * that edit CampusServer data in place restore it in finally, and the keep rule is given
 * channelMenus, which one test empties.
 */
package com.zc.hsxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elmevia.FrameActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.model.Configs;
import com.model.DataLoader;
import com.model.LoginParamsItem;
import com.model.SharedPreferenceHandler;
import com.util.MD5;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import stubserver.CampusServer;

/** 启动页: 引导、隐私、设置与重试、版本检查、自动登录、停留时间后进入 FrameActivity */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Rule
	public TestRule keep = TestBackend.keep("channelMenus");

	Context app = RuntimeEnvironment.getApplication();

	/** 已看过引导 (agreed: 也已同意隐私) 时启动 */
	Activity launch(boolean agreed) {
		TestBackend.start();
		SharedPreferenceHandler.saveIsNotFirstOpen(app, true);
		SharedPreferenceHandler.savePrivacy(app, agreed);
		return Robolectric.buildActivity(StartupActivity.class).setup().get();
	}

	/** 最近的 AlertDialog (LoadDialog 不算) */
	static AlertDialog dialog() {
		// Scans from the newest shown dialog backwards and skips any that is not an AlertDialog,
		// so a loading dialog shown later does not hide the prompt.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--)
			if (ShadowDialog.getShownDialogs().get(i) instanceof AlertDialog)
				return (AlertDialog) ShadowDialog.getShownDialogs().get(i);
		return null;
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** 等到新的对话框出现 */
	static AlertDialog nextDialog(AlertDialog old) {
		// old may be null for the first dialog. Identity is compared, so the same dialog shown
		// again does not count as new.
		TestBackend.until(() -> dialog() != old && dialog() != null && dialog().isShowing(), 10000);
		assertNotSame(old, dialog());
		return dialog();
	}

	static Intent next(Activity a) {
		final Intent[] it = new Intent[1];
		TestBackend.until(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null, 10000);
		return it[0];
	}

	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Idling runs what the click posted, such as closing one dialog and showing the next,
		// before dialog() is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void guideOnFirstLaunchOnly() {
		TestBackend.start();
		Activity a = Robolectric.buildActivity(StartupActivity.class).setup().get();
		View guide = a.findViewById(R.id.guide_rl_id), next = a.findViewById(R.id.next_btn_id);
		ViewPager pager = a.findViewById(R.id.viewpage_id);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(View.GONE, next.getVisibility());
		// The next button appears only on page index 2, the last of the three guide pages.
		pager.setCurrentItem(2);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		assertEquals("同意", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());

		// The guide flag saved by the first launch must hide the guide on this second build.
		Activity again = Robolectric.buildActivity(StartupActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.guide_rl_id).getVisibility());
	}

	@Test
	public void privacyDisagreeAsksAgainAndItsConfirmCloses() {
		Activity a = launch(false);
		AlertDialog privacy = dialog();
		// Disagreeing opens a confirmation. Its negative button closes only itself, and its
		// positive button finishes the activity with consent still false.
		click(privacy, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog ask = dialog();
		assertEquals("亲，要不要再想想？", message(ask));
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertTrue(privacy.isShowing());
		click(privacy, DialogInterface.BUTTON_NEGATIVE);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertFalse(SharedPreferenceHandler.getPrivacy(app));
	}

	/** 同意 -> 设置 (标签、residence) -> residence 毫秒后进入 FrameActivity */
	@Test
	public void agreeLoadsSettingsAndOpensFrameAfterResidence() {
		// Cleared so the assertion below sees tab codes set by this launch, not ones left by an
		// earlier test.
		Configs.mTabCode = null;
		Activity a = launch(false);
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(SharedPreferenceHandler.getPrivacy(app));
		TestBackend.until(() -> DataLoader.getInstance().getSettingKey("residence").length() > 0, 10000);
		assertArrayEquals(new String[] { "channel_1", "channel_2", "channel_3", "channel_4", "channel_5" }, Configs.mTabCode);
		assertEquals("大厅", Configs.mTabNames[1]);
		// Idling 850 ms and then 200 ms more brackets the delay: nothing may start by 850 ms, and
		// FrameActivity must start by 1050 ms.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(850));
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(a.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(FrameActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backendDownGivesRetryDialog() {
		int port = TestBackend.start();
		// The server stops after start so its port is known. finally restarts it on that port even
		// if the wait fails, so the retry below reaches a running server.
		CampusServer.stop();
		Activity a;
		try {
			a = launch(true);
			nextDialog(null);
		} finally {
			CampusServer.start(port);
		}
		AlertDialog d = dialog();
		assertEquals(app.getString(R.string.load_fail), message(d));
		assertEquals(app.getString(R.string.retry), d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertNull(shadowOf(a).getNextStartedActivity());
		click(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(FrameActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/** 设置里没有标签: 重试对话框, 启动停在那里 */
	@Test
	public void noMenusStopsAtRetryDialog() {
		TestBackend.start();
		JsonArray menus = CampusServer.data("channelMenus");
		while (menus.size() > 0) menus.remove(0);
		Activity a = launch(true);
		assertEquals(app.getString(R.string.load_fail), message(nextDialog(null)));
		// A fixed three-second wait shows the launch stays at the dialog instead of moving on
		// later.
		TestBackend.until(() -> false, 3000);
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void versionCheckForcedAndOptional() {
		TestBackend.start();
		// deepCopy keeps the original settings, and each saved property is written back in
		// finally.
		JsonObject s = CampusServer.data("settings").get(0).getAsJsonObject(), saved = s.deepCopy();
		try {
			// With minVersion 20 the upgrade is forced. The dialog shows the intro text, and its
			// negative button exits.
			s.addProperty("minVersion", 20);
			Activity forced = launch(true);
			AlertDialog d = nextDialog(null);
			assertEquals(saved.get("intro").getAsString(), message(d));
			assertEquals(app.getString(R.string.version_exit), d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
			// Accepting opens the upgrade page as a view intent, and the launch must not go on to
			// FrameActivity.
			click(d, DialogInterface.BUTTON_POSITIVE);
			Intent view = shadowOf(forced).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getDataString().endsWith("/web/upgrade"));
			TestBackend.until(() -> false, 500);
			assertNull(shadowOf(forced).getNextStartedActivity());

			// Only currentVersion is newer now, so cancel is the negative button. With an empty
			// upgradeUrl, accepting shows version_valid, and confirming that continues.
			s.addProperty("minVersion", 1);
			s.addProperty("currentVersion", 20);
			s.addProperty("upgradeUrl", "");
			Activity optional = launch(true);
			d = nextDialog(d);
			assertEquals(app.getString(R.string.version_cancel), d.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
			click(d, DialogInterface.BUTTON_POSITIVE);
			d = dialog();
			assertEquals(app.getString(R.string.version_valid), message(d));
			click(d, DialogInterface.BUTTON_POSITIVE);
			assertEquals(FrameActivity.class.getName(), next(optional).getComponent().getClassName());
		} finally {
			for (Map.Entry<String, com.google.gson.JsonElement> e : saved.entrySet())
				s.add(e.getKey(), e.getValue());
		}
	}

	/** 保存的登录信息: 成功则已登录 (别名读的用户 id 已存)；失败则标记，FrameActivity 提示重新登录 */
	@Test
	public void autoLoginWithSavedDetails() throws Exception {
		LoginParamsItem item = new LoginParamsItem();
		item.userAccount = TestBackend.ACCOUNT;
		// The saved password is MD5 applied twice to a fixed prefix plus the plain password, and
		// the login below must succeed with it.
		item.userPassword = MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn" + TestBackend.PASSWORD));
		item.userType = 1;
		SharedPreferenceHandler.saveLoginParams(app, item);
		next(launch(true));
		assertTrue(DataLoader.getInstance().isLogin());
		assertEquals("1", SharedPreferenceHandler.getXPSUserId(app));
		assertFalse(((PlatformApp) app).isLoginFailed);

		// All preferences are cleared so the second launch sees only the bad credentials.
		SharedPreferenceHandler.removeAllSharedPreference(app);
		// With an invalid hash auto-login fails, but the launch still moves on and sets
		// isLoginFailed. FrameActivity then shows login_fail and drops the saved login.
		item.userPassword = "0";
		SharedPreferenceHandler.saveLoginParams(app, item);
		Intent it = next(launch(true));
		assertTrue(((PlatformApp) app).isLoginFailed);
		Robolectric.buildActivity(FrameActivity.class, it).setup();
		assertEquals(app.getString(R.string.login_fail), message(dialog()));
		assertNull(SharedPreferenceHandler.getLoginParamsItem(app));
		assertFalse(DataLoader.getInstance().isLogin());
	}
}
