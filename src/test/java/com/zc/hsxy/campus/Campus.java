/*
 * Shared steps for the campus tests: fetch settings and log in as the app does at start, open a
 * service through the native-code router, build whichever screen is started next and wait for its
 * requests, and read visible text from a view tree. next, and therefore service, asserts the
 * started screen's class before building it, so a wrong route fails at once. host holds the bare
 * activity from the most recent service call.
 */
package com.zc.hsxy.campus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.model.DataLoader;
import com.model.TaskType;
import com.util.MD5;
import com.zc.hsxy.TestBackend;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** 校园区测试的共用步骤: 取设置并登录、经路由打开服务、打开下一个被启动的页面、读出页面文字 */
class Campus {

	/**
	 * This field is replaced on every service call.
	 */
	static Activity host;

	static void login() {
		login(TestBackend.ACCOUNT);
	}

	/** 取设置 (如启动时) 并登录 (密码都是 123456) */
	static void login(String account) {
		TestBackend.start();
		TestBackend.run(TaskType.TaskOrMethod_SettingsGet, null);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("account", account);
		p.put("password", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn" + TestBackend.PASSWORD)));
		p.put("sign", 1);
		TestBackend.run(TaskType.TaskOrMethod_UserLogin, p);
		// Fails at once if the backend rejected the account, so later screens do not fail for an
		// unclear reason.
		assertEquals(true, DataLoader.getInstance().isLogin());
	}

	/** 如服务菜单那样经路由打开 nativeCode 的页面 */
	static <T extends Activity> T service(String nativeCode, Class<T> cls) throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		DataLoader.getInstance().openNativeOrThirdWeb(host, new JSONObject().put("nativeCode", nativeCode).put("name", nativeCode).put("id", "1"), false);
		return next(host, cls);
	}

	/** from 启动的下一个页面, 须是 cls, 建立并等它的请求回来 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Polls for up to 5000 ms with peek, which leaves the intent queued for the next line to
		// take. If nothing was started, getNextStartedActivity returns null and the class check
		// throws a NullPointerException.
		TestBackend.until(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return open(cls, it);
	}

	static <T extends Activity> T open(Class<T> cls, Intent it) {
		T a = Robolectric.buildActivity(cls, it).setup().get();
		idle();
		return a;
	}

	static void idle() {
		// The condition is never true, so this waits the full 1500 ms.
		TestBackend.until(() -> false, 1500);
	}

	static String texts(View v) {
		// A hidden subtree contributes nothing. Each non-empty TextView adds its text and "\n", so
		// a row showing 社长 and 王强 gives "社长\n王强\n", which is the exact form the tests compare
		// against.
		if (v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? ((TextView) v).getText() + "\n" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static <T extends View> java.util.List<T> all(View v, Class<T> cls) {
		java.util.List<T> out = new java.util.ArrayList<T>();
		// Includes v itself and visits children in depth-first layout order, so get(0) is the
		// first match in the layout. Hidden views are collected too, unlike in texts.
		if (cls.isInstance(v)) out.add(cls.cast(v));
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			out.addAll(all(((ViewGroup) v).getChildAt(i), cls));
		return out;
	}

	static PopupWindow popup() {
		// Returns the latest popup shown anywhere in the app, or null if none has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
