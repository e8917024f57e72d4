/*
 * Wraps the platform AlertDialog. The setters only store the message, button labels and listener,
 * and show reads them when it builds the dialog, so all of them must be set first.
 * setCancelable(false) stops back presses and outside touches from closing the dialog; dismiss
 * does nothing before show.
 */
package com.zc.hsxy.view;

import android.content.Context;

/**
 * 确认/取消对话框，点任一按钮先关闭自身再回调
 */
public class AlertDialog {

	public interface onClickListener {
		void confirmClick(AlertDialog dialog);

		void cancelClick(AlertDialog dialog);
	}

	private final Context mContext;
	private android.app.AlertDialog mDialog;
	private String mMessage, mConfirmStr, mCancelStr;
	private onClickListener mListener;

	public AlertDialog(Context context) {
		mContext = context;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setConfimStr(String confirmStr) {
		mConfirmStr = confirmStr;
	}

	public void setCancelStr(String cancelStr) {
		mCancelStr = cancelStr;
	}

	public void setListener(onClickListener listener) {
		mListener = listener;
	}

	public void show() {
		mDialog = new android.app.AlertDialog.Builder(mContext).setMessage(mMessage).setCancelable(false)
				.setPositiveButton(mConfirmStr, (d, w) -> mListener.confirmClick(this))
				.setNegativeButton(mCancelStr, (d, w) -> mListener.cancelClick(this)).show();
	}

	public void dismiss() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
