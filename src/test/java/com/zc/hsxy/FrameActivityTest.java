/*
 * Starts the app through StartApp and checks FrameActivity: bottom tabs built from the stub
 * server's channelMenus, the fragment each tab shows, top bar visibility, per-tab click counts and
 * their upload on a later start, the login gate on "我的", the top bar buttons and the back-key
 * dialog. tab clicks a tab and idles the main looper so the fragment change is done before content
 * reads the fragment in layout_content. stored reads a menu code's uploaded count from the stub
 * server's menuClicks data and returns 0 when the code is absent.
 */
package com.zc.hsxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.FrameActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.model.SharedPreferenceHandler;
import com.priledor.qrcode.QRcodeCaptureActivity;
import com.zc.hsxy.phaset.FragmentHall;
import com.zc.hsxy.phaset_unlinkage.FragmentHomepage;
import com.zc.hsxy.phaset_unlinkage.NewLifeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.CampusServer;

/** FrameActivity: 由 channelMenus 生成的标签与切换、点击数上传、"我的"要登录、顶栏按钮、返回键 */
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

	static ViewGroup tabs(Activity frame) {
		return frame.findViewById(R.id.view_channel_tabbar);
	}

	static void tab(Activity frame, int i) {
		tabs(frame).getChildAt(i).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment content(FrameActivity frame) {
		return frame.getSupportFragmentManager().findFragmentById(R.id.layout_content);
	}

	/** 服务端名称 (空时用本地名)，未知栏目有标签无页面；顶栏只在首页和大厅 */
	@Test
	public void tabsFromChannelMenusAndSwitching() {
		TestBackend.start();
		// channelMenus is changed in place, so a deep copy is kept and the finally block restores
		// it even if startup fails.
		JsonArray menus = CampusServer.data("channelMenus"), saved = menus.deepCopy();
		FrameActivity frame;
		try {
			// Renames menu 1, blanks the name of menu 3 so its local name is shown, inserts an
			// unknown channel_9 at index 4 and moves the old fourth menu to the end.
			menus.get(1).getAsJsonObject().addProperty("name", "服务大厅");
			menus.get(3).getAsJsonObject().addProperty("name", "");
			JsonObject unknown = new JsonObject();
			unknown.addProperty("menuCode", "channel_9");
			unknown.addProperty("name", "活动");
			menus.add(menus.get(4));
			menus.set(4, unknown);
			frame = StartApp.start();
		} finally {
			// Restores the array in place by emptying it and adding the saved items back, because
			// the changes above were made on the array the server data returned.
			while (menus.size() > 0)
				menus.remove(0);
			menus.addAll(saved);
		}
		// The tab names after the changes: a server name, local names, the unknown menu, and "我的"
		// last.
		String[] names = { "首页", "服务大厅", "生活", "同学", "活动", "我的" };
		assertEquals(names.length, tabs(frame).getChildCount());
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], ((TextView) tabs(frame).getChildAt(i).findViewById(R.id.textview_tab)).getText());
		View topbar = frame.findViewById(R.id.group_topbar);
		assertTrue(content(frame) instanceof FragmentHomepage);
		assertEquals(View.VISIBLE, frame.findViewById(R.id.view_logo).getVisibility());
		tab(frame, 1);
		assertTrue(content(frame) instanceof FragmentHall);
		assertEquals(View.VISIBLE, frame.findViewById(R.id.campus_title).getVisibility());
		assertEquals(View.GONE, frame.findViewById(R.id.view_logo).getVisibility());
		tab(frame, 2);
		assertTrue(content(frame) instanceof NewLifeFragment);
		assertEquals(View.GONE, topbar.getVisibility());
		// Tab 4 is the unknown channel: it has a tab but no page, so the content stays
		// NewLifeFragment.
		tab(frame, 4);
		assertTrue(content(frame) instanceof NewLifeFragment);
		tab(frame, 0);
		assertEquals(View.VISIBLE, topbar.getVisibility());
	}

	/** 离开标签时计数，退出时保存的计数在下次启动 5 秒后上传，成功后清除 */
	@Test
	public void tabClicksUploadedOnNextStart() throws Exception {
		FrameActivity frame = StartApp.start();
		// A count is added when a tab is left: leaving tab 0 twice gives channel_1 2, leaving tab
		// 1 once gives channel_2 1, and clicking tab 2 while already on it adds nothing, so
		// channel_3 stays 0.
		tab(frame, 1);
		tab(frame, 0);
		tab(frame, 2);
		tab(frame, 2);
		// columnClickObj is private, so it is read by reflection.
		Field f = FrameActivity.class.getDeclaredField("columnClickObj");
		f.setAccessible(true);
		JSONObject counts = (JSONObject) f.get(frame);
		assertEquals(2, counts.getInt("channel_1"));
		assertEquals(1, counts.getInt("channel_2"));
		assertEquals(0, counts.getInt("channel_3"));
		int before = stored("channel_1");
		// Saves the counts as the app does on exit, so the next FrameActivity start uploads them.
		SharedPreferenceHandler.saveColumnClickObj(frame, counts.toString());
		Robolectric.buildActivity(FrameActivity.class).setup();
		// After 4 seconds the upload has not run yet.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
		assertEquals(before, stored("channel_1"));
		// The saved counts are cleared once the upload succeeds, so that is what the test waits
		// for before checking that the count grew by 2.
		TestBackend.until(() -> SharedPreferenceHandler.getColumnClickObj(frame) == null, 10000);
		assertEquals(before + 2, stored("channel_1"));
	}

	/** 启动后 5 秒内重建 (如转屏)，旧页面的计时器停下，计数只上传一次 */
	@Test
	public void tabClicksUploadedOnceWhenRecreated() throws Exception {
		FrameActivity frame = StartApp.start();
		int before = stored("channel_1");
		SharedPreferenceHandler.saveColumnClickObj(frame, new JSONObject().put("channel_1", 2).toString());
		// Recreating the activity before the 5-second delay ends leaves two instances that each
		// could upload.
		Robolectric.buildActivity(FrameActivity.class).setup().recreate();
		// 6 seconds passes the delay; the count must rise by 2 only once, not by 4.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		TestBackend.until(() -> false, 500);
		assertNull(SharedPreferenceHandler.getColumnClickObj(frame));
		assertEquals(before + 2, stored("channel_1"));
	}

	static int stored(String code) {
		for (JsonElement e : CampusServer.data("menuClicks"))
			if (e.getAsJsonObject().get("id").getAsString().equals(code))
				return e.getAsJsonObject().get("count").getAsInt();
		return 0;
	}

	@Test
	public void meTabAsksForLoginWhenLoggedOut() {
		FrameActivity frame = StartApp.start();
		// Without the unknown channel, tab 4 is "我的", which starts LoginActivity while logged out
		// and leaves the home fragment in place.
		tab(frame, 4);
		assertEquals(LoginActivity.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		assertTrue(content(frame) instanceof FragmentHomepage);
	}

	/** 点顶栏按钮，打开它启动的页面 */
	static Activity open(FrameActivity frame, int button, Class<? extends Activity> screen) {
		frame.findViewById(button).performClick();
		Intent it = shadowOf(frame).getNextStartedActivity();
		assertEquals(screen.getName(), it.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(screen, it).setup().get();
		assertFalse(a.isFinishing());
		return a;
	}

	@Test
	public void topBarOpensQrSearchAndOperatePage() {
		FrameActivity frame = StartApp.start();
		open(frame, R.id.group_unlinkage_qr, QRcodeCaptureActivity.class);
		open(frame, R.id.group_unlinkage_search, SearchActivity.class);
		Activity web = open(frame, R.id.view_logo, WebViewActivity.class);
		// The logo opens the operate page under the server address from the hsxy.server system
		// property.
		assertEquals(System.getProperty("hsxy.server") + "/web/operate", web.getIntent().getStringExtra("url"));
	}

	@Test
	public void backAsksBeforeExiting() {
		FrameActivity frame = StartApp.start();
		// A back key-up event opens the exit confirmation; the negative button closes it and the
		// activity keeps running.
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		android.app.AlertDialog d = StartupTest.dialog();
		assertEquals(frame.getString(R.string.confirm_or_not), StartupTest.message(d));
		StartupTest.click(d, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());
		assertFalse(frame.isFinishing());
	}
}
