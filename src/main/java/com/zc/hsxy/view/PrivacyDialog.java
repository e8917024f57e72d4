/*
 * Builds a non-cancellable dialog whose body is a padded TextView filled by
 * UIHelper.setUserAgreement. Its agree and disagree buttons report to the listener, which must be
 * set before show.
 */
package com.zc.hsxy.view;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.model.UIHelper;
import com.util.Utils;

/**
 * 隐私政策对话框：协议文字带链接；同意后关闭回调 onConfirm，不同意回调 onDisagree 且保持显示
 */
public class PrivacyDialog {

	public interface OnConfirmListener {
		void onConfirm();

		void onDisagree();
	}

	private final Context mContext;
	private OnConfirmListener mListener;

	public PrivacyDialog(Context context) {
		mContext = context;
	}

	public void setOnConfirmListener(OnConfirmListener listener) {
		mListener = listener;
	}

	public void show() {
		TextView text = new TextView(mContext);
		int p = Utils.dipToPixels(mContext, 20);
		text.setPadding(p, p, p, 0);
		UIHelper.setUserAgreement(mContext, text);
		android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mContext).setTitle("用户协议和隐私政策")
				.setView(text).setCancelable(false)
				.setPositiveButton("同意", (d, w) -> mListener.onConfirm())
				.setNegativeButton("不同意", null).show();
		// getButton works only after show; replacing the button's click listener here bypasses the
		// dialog's own handler, so the dialog is not dismissed automatically.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> mListener.onDisagree());
	}
}
