package com.zc.hsxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowInsets;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.FrameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command: plays the launcher. Starts the stand-in backend, launches StartupActivity, goes
 * through the guide, the privacy consent and the settings to FrameActivity, prints the texts it shows
 * and writes target/start.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** Runs the start as a user would and returns the FrameActivity it reaches (null if none). */
	public static FrameActivity start() {
		TestBackend.start();
		Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		ViewPager pager = startup.findViewById(R.id.viewpage_id);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		startup.findViewById(R.id.next_btn_id).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] next = new Intent[1];
		TestBackend.until(() -> (next[0] = shadowOf(startup).getNextStartedActivity()) != null, 20000);
		if (next[0] == null) {
			return null;
		}
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class, next[0]).setup().get();
		TestBackend.until(() -> false, 3000);
		return frame;
	}

	static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void run() throws Exception {
		FrameActivity frame = start();
		if (frame == null) {
			throw new AssertionError("FrameActivity was not reached");
		}
		View root = frame.getWindow().getDecorView();
		// Robolectric's window has no status bar inset: hand it the bar's height, as a device does
		int bar = frame.getResources().getDimensionPixelSize(frame.getResources().getIdentifier("status_bar_height", "dimen", "android"));
		root.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, bar, 0, 0)).build());
		TestBackend.until(() -> !root.isLayoutRequested(), 2000);
		StringBuilder out = new StringBuilder();
		texts(root, out);
		System.out.println("FrameActivity shows:\n" + out);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("screen: target/start.png");
	}
}
