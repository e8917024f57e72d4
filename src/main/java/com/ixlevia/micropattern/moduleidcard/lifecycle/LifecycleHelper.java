/*
 * Holds one static reference to the capture screen between start and stop. A later start replaces
 * the earlier one and stop clears it.
 */
package com.ixlevia.micropattern.moduleidcard.lifecycle;

import android.app.Activity;

/**
 * 记下处在前台（onResume 到 onPause）的采集界面
 */
public class LifecycleHelper {
	private static Activity sActivity;

	public static void start(Activity activity) {
		sActivity = activity;
	}

	public static void stop() {
		sActivity = null;
	}
}
