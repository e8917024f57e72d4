/*
 * Converts AppState's four shared edge flags into 1/0 arguments. edgeFlag1 to edgeFlag4 go to
 * left, right, top and bottom in that order.
 */
package com.example.mpidfacerecog_gz.callback;

import com.example.mpidfacerecog_gz.util.AppState;

/**
 * 银行卡边界回调：检到边界（onEdgeDetected）时以四条边是否找到（1/0）调用 onDetected
 */
public abstract class EdgeListener {

	public abstract void onDetected(int left, int right, int top, int bottom);

	public void onEdgeDetected() {
		onDetected(AppState.edgeFlag1 ? 1 : 0, AppState.edgeFlag2 ? 1 : 0, AppState.edgeFlag3 ? 1 : 0, AppState.edgeFlag4 ? 1 : 0);
	}
}
