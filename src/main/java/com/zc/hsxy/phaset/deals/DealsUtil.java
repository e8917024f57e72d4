/*
 * Adds a short-duration toast helper to the methods inherited from Utils.
 */
package com.zc.hsxy.phaset.deals;

import android.content.Context;
import android.widget.Toast;

/**
 * Utils 的工具方法外加短提示
 */
public class DealsUtil extends Utils {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
