/*
 * Keeps all capture-module state in static fields, so every part of the module reads and writes
 * the same values. reset and init return detection, capture and edge fields to their start values.
 * They leave mode, both handles, edgeDisabled, cameraType, guideConfirmed and autoFocusDisabled as
 * they were. The rest are small file and bitmap helpers.
 */
package com.example.mpidfacerecog_gz.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 拍摄模块的全局状态：模式 0 人脸、1 身份证、2 银行卡、3 身份证正反面；
 * 各 *Status 为 -1 未开始、0 完成、1 进行中，各 *Result 小于 0 表示尚未检出。
 */
public class AppState {

	public static int mode;
	public static long engineHandle, handle;
	/**
	 * Each status is one of -1, 0 or 1 as in the class comment. isBusy looks only for 1.
	 */
	public static int captureStatus = -1, detectStatus = -1, checkStatus = -1;
	public static int faceResult = -1, idFrontResult = -1, idBackResult = -1, idBackStatus = -1, bankcardResult = -1;
	public static int edgeDisabled, cameraType;
	public static boolean guideConfirmed, detected, takingPicture, autoFocusDisabled;
	public static boolean topEdgeFound, bottomEdgeFound, leftEdgeFound, rightEdgeFound;
	public static boolean topEdgeMarked, bottomEdgeMarked, leftEdgeMarked, rightEdgeMarked;
	public static boolean edgeFlag1, edgeFlag2, edgeFlag3, edgeFlag4;
	public static boolean rectFlag1, rectFlag2, rectFlag3, rectFlag4;

	/** 回到初始：未检出、未拍摄，边界标记清空 */
	public static void reset() {
		captureStatus = detectStatus = checkStatus = -1;
		faceResult = idFrontResult = idBackResult = idBackStatus = bankcardResult = -1;
		detected = takingPicture = false;
		topEdgeFound = bottomEdgeFound = leftEdgeFound = rightEdgeFound = false;
		topEdgeMarked = bottomEdgeMarked = leftEdgeMarked = rightEdgeMarked = false;
		edgeFlag1 = edgeFlag2 = edgeFlag3 = edgeFlag4 = false;
		rectFlag1 = rectFlag2 = rectFlag3 = rectFlag4 = false;
	}

	/** 新的预览回调开始前调用 */
	public static void init() {
		reset();
	}

	public static boolean createDirs() {
		File dir = new File("/sdcard/mp");
		// Returns true when the directory already exists or was just created. It returns false
		// when the path is an ordinary file or creation fails.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean isBusy() {
		// For example, captureStatus 0 with detectStatus 1 counts as busy, while -1 and 0 are both
		// idle.
		return captureStatus == 1 || detectStatus == 1 || checkStatus == 1;
	}

	public static Bitmap getBitmap(String path) {
		// Returns null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// A null bitmap passes through as null. The target size is used as given, without keeping
		// the aspect ratio.
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static byte[] compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encodes as JPEG at quality 90. The bitmap must not be null.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}
}
