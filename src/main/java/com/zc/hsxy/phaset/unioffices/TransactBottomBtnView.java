/*
 * Shows at most one full-width action button, chosen by audit status, and reports its type code to
 * the listener on tap.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zc.hsxy.R;

import org.json.JSONObject;

/**
 * 底部按钮，按审核状态给出：4/5/101 提交(0)，0 取消申请(1)，1 且收费(isfree 2) 支付(2)，2 重新申请(3)
 */
public class TransactBottomBtnView extends LinearLayout {

	public interface OnBtnListener {
		void onClick(int type);
	}

	OnBtnListener mListener;

	public TransactBottomBtnView(Context context) {
		super(context);
	}

	public void setBtnListener(OnBtnListener listener) {
		mListener = listener;
	}

	public void setData(Context context, int auditStatus, JSONObject obj) {
		// Cleared first, so each call replaces the previous button.
		removeAllViews();
		switch (auditStatus) {
			case 0:
				addBtn(context, R.string.unioffices_cancel, 1);
				break;
			case 1:
				// Status 1 shows a pay button only when isfree is 2; otherwise no button appears.
				if (obj != null && obj.optInt("isfree", 0) == 2)
					addBtn(context, R.string.pay_rightnow, 2);
				break;
			case 2:
				addBtn(context, R.string.unioffices_redo, 3);
				break;
			case 4:
			case 5:
			case OnLineTransactFragment.AuditStatus101:
				addBtn(context, R.string.commit, 0);
				break;
			// Any other status, such as 3, shows no button.
			default:
				break;
		}
	}

	private void addBtn(Context context, int textId, final int type) {
		Button btn = new Button(context);
		btn.setText(textId);
		btn.setTextColor(Color.WHITE);
		btn.setBackgroundResource(R.color.color_main_tone);
		btn.setOnClickListener(v -> {
			// Without a listener the tap is ignored.
			if (mListener != null)
				mListener.onClick(type);
		});
		// Weight 1 with zero width makes the button span the row.
		addView(btn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}
}
