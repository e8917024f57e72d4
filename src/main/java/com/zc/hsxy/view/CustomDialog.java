/*
 * Only holds the positive and negative click callback interface for custom dialogs.
 */
package com.zc.hsxy.view;

import android.view.View;

/**
 * 自定义对话框的按钮回调
 */
public class CustomDialog {

	public interface OnCDClickListener {
		void onPositiveClick(View v);

		void onNegativeClick(View v);
	}
}
