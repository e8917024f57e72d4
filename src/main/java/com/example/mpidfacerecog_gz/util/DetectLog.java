/*
 * Debug-level log helpers that put the caller's tag before the message under one of two fixed log
 * tags, one for detection and one for face steps.
 */
package com.example.mpidfacerecog_gz.util;

import android.util.Log;

/**
 * 检测过程日志
 */
public class DetectLog {

	public static void logDetect(String tag, String msg) {
		Log.d("MPDetect", tag + " " + msg);
	}

	public static void logFace(String tag, String msg) {
		Log.d("MPFace", tag + " " + msg);
	}
}
