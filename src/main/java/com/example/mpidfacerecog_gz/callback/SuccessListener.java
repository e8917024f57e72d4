/*
 * Single-method callback for a capture that completes successfully.
 */
package com.example.mpidfacerecog_gz.callback;

/** 抓拍成功 */
public interface SuccessListener {
	void onSuccess();
}
