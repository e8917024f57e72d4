/*
 * Both callbacks default to doing nothing, so a subclass overrides only the ones it needs.
 */
package com.example.mpidfacerecog_gz.callback;

/**
 * 检测回调，按需重写：onFaceRect 检到人脸/证件的区域，onEdgesChanged 银行卡边界标记有变
 */
public abstract class DetectListener {

	public void onFaceRect(int left, int top, int right, int bottom) {
	}

	public void onEdgesChanged() {
	}
}
