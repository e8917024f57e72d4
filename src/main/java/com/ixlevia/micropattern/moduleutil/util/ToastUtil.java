/*
 * Shows a short toast with the given text.
 */
package com.ixlevia.micropattern.moduleutil.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
