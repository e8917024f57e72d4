/*
 * Wraps an AlertDialog.Builder: the constructor sets the title, message and both buttons,
 * listeners set later are read only when a button is tapped, and showDialog builds and shows a new
 * dialog on each call.
 */
package com.priledor;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示框：标题、内容、左右两个按钮（文字为空的按钮不显示），点按钮后关闭
 */
public class MsgDialog {

	public interface LeftBtnClickListener {
		void onClick();
	}

	public interface RightBtnClickListener {
		void onClick();
	}

	private final AlertDialog.Builder mBuilder;
	private LeftBtnClickListener mLeftListener;
	private RightBtnClickListener mRightListener;

	/**
	 * Mind the argument order: rightText comes before leftText, left maps to the negative button
	 * and right to the positive one.
	 */
	public MsgDialog(Context context, String title, String rightText, String leftText, String msg) {
		mBuilder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setNegativeButton(leftText, (dialog, which) -> {
					if (mLeftListener != null) mLeftListener.onClick();
				})
				.setPositiveButton(rightText, (dialog, which) -> {
					if (mRightListener != null) mRightListener.onClick();
				});
	}

	public void setLeftBtnClickListener(LeftBtnClickListener listener) {
		mLeftListener = listener;
	}

	public void setRightClickListener(RightBtnClickListener listener) {
		mRightListener = listener;
	}

	public void showDialog() {
		mBuilder.show();
	}
}
