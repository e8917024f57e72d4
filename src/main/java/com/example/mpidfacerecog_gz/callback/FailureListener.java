/*
 * Single-method callback for a capture that fails the quality check.
 */
package com.example.mpidfacerecog_gz.callback;

/** 抓拍质量不通过 */
public interface FailureListener {
	void onFailure();
}
