/*
 * Helpers shared by the alumni, teaching and internship screen tests. They log in against the test
 * backend, build an activity from an intent and wait for its requests, and simulate picking a
 * photo from the album. Other helpers walk a view tree depth-first to read text, click by text or
 * find the first list, so the first match in layout order wins. login and open both call
 * TestBackend.start() before doing anything else.
 */
package com.zc.hsxy.alumnus_center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.model.TaskType;
import com.priledor.photoalbum.Bimp;
import com.priledor.photoalbum.PhotoAlbumActivity;
import com.util.MD5;
import com.zc.hsxy.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/** 校友、教学、实习页面测试共用：登录、打开页面、读列表行、点行 */
public class AreaScreens {

	public static void login() {
		TestBackend.start();
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("account", TestBackend.ACCOUNT);
		// The password is hashed twice: the inner MD5 covers the fixed prefix followed by the
		// plain test password, and the outer MD5 hashes that result.
		p.put("password", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn" + TestBackend.PASSWORD)));
		p.put("sign", 1);
		TestBackend.run(TaskType.TaskOrMethod_UserLogin, p);
	}

	/** 用启动它的 intent 打开页面，等它的请求回来 */
	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		TestBackend.start();
		// setup() runs create, start and resume, so the screen's startup requests are already
		// issued when idle() begins waiting.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	public static void idle() {
		// The condition is never true, so this waits out the full 1200 ms timeout to give pending
		// responses time to arrive.
		TestBackend.until(() -> false, 1200);
	}

	/** 选图对话框里点 tag 为 choice 的"从相册选择"，相册页交回一张小图 (放进 Bimp.drr，RESULT_OK) */
	public static void albumPick(Activity a, int choice, String name) throws Exception {
		// The option is found by its tag. If no view carries that tag, findViewWithTag returns
		// null and the click throws.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(choice).performClick();
		Intent album = next(a);
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		File pic = new File(a.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			// A blank 60x40 bitmap compressed to JPEG gives a real, small image file on disk.
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The path goes into the shared Bimp.drr list before the result is delivered, because the
		// result itself carries a null intent.
		Bimp.drr.add(pic.getPath());
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, null);
	}

	public static Intent next(Activity a) {
		// getNextStartedActivity removes the intent from the queue, so repeated calls return later
		// intents, and null once none are left.
		return shadowOf(a).getNextStartedActivity();
	}

	public static String texts(View v) {
		StringBuilder b = new StringBuilder();
		texts(v, b);
		return b.toString();
	}

	/**
	 * A view that is INVISIBLE or GONE is skipped together with its whole subtree. Each non-empty
	 * TextView adds its text plus '|', so a row showing "A" and "B" yields "A|B|".
	 */
	static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append('|');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** 点显示这段文字的那个 view */
	public static boolean click(View v, String text) {
		// The text must match exactly. The result is performClick's return value, so a matching
		// view with no click listener returns false and the search goes on. Unlike texts, hidden
		// views are searched too.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (click(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	/** 页面里第一个列表 */
	public static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = list(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	public static ListView list(Activity a) {
		return list(a.getWindow().getDecorView());
	}

	/** 列表第 p 行 (含列表头) 显示的文字 */
	public static String row(AdapterView<?> l, int p) {
		// No convertView is passed, so a fresh row is inflated each time and nothing is reused
		// from the list's own views.
		return texts(l.getAdapter().getView(p, null, l));
	}

	public static void tap(AdapterView<?> l, int p) {
		// Passes a newly built row, the position and the adapter's id for it, the same three
		// arguments a real tap hands to the item click listener.
		l.performItemClick(l.getAdapter().getView(p, null, l), p, l.getAdapter().getItemId(p));
	}
}
