/*
 * Thin wrappers over android.util.Log at verbose, debug, info and warn levels, passing tag and
 * message unchanged.
 */
package com.ixlevia.micropattern.moduleutil.util;

import android.util.Log;

public class LogUtil {

	public static void log(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
