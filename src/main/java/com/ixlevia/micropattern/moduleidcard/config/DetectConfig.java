/*
 * Stores one on/off switch for ID-card detection in a private preferences file, so the choice
 * survives restarts.
 */
package com.ixlevia.micropattern.moduleidcard.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 身份证检测开关，存在偏好里
 */
public class DetectConfig {
	private static final String KEY = "detect_enabled";

	public static void setDetectEnabled(Context context, boolean enabled) {
		// apply writes in the background; an immediate isDetectEnabled already sees the new value.
		prefs(context).edit().putBoolean(KEY, enabled).apply();
	}

	public static boolean isDetectEnabled(Context context) {
		// Off until setDetectEnabled has stored true.
		return prefs(context).getBoolean(KEY, false);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("idcard_detect", Context.MODE_PRIVATE);
	}
}
