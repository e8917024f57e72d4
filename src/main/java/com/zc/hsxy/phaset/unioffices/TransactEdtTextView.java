/*
 * Renders a titled text box for a short answer, prefilled from "result", and shares initTitle with
 * other question views to build the common header.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONObject;

/**
 * 简答：标题加输入框，预填 "result"
 */
public class TransactEdtTextView extends LinearLayout {
	EditText mEditText;

	public TransactEdtTextView(Context context) {
		super(context);
	}

	public void setData(Context context, JSONObject obj) {
		// The one-argument form is always multi-line.
		setData(context, obj, false);
	}

	/**
	 * @param singleLine "row" 为 1 时单行
	 */
	public void setData(Context context, JSONObject obj, boolean singleLine) {
		if (!initTitle(this, context, obj))
			return;
		mEditText = new EditText(context);
		mEditText.setSingleLine(singleLine);
		// Multi-line boxes start three lines tall.
		if (!singleLine)
			mEditText.setMinLines(3);
		// Text starts at the top so multi-line input reads from the first line.
		mEditText.setGravity(Gravity.TOP);
		mEditText.setTextSize(14);
		// optString yields an empty box when "result" is absent.
		mEditText.setText(obj.optString("result"));
		addView(mEditText);
	}

	public String getText() {
		// Returns "" before setData has run or when obj was null.
		return mEditText == null ? "" : mEditText.getText().toString();
	}

	/**
	 * 清空 parent 并加标题（name，必填时加后缀）；obj 为 null 时留空并返回 false
	 */
	static boolean initTitle(LinearLayout parent, Context context, JSONObject obj) {
		// Callers rely on this clearing so repeated setData calls do not stack views.
		parent.removeAllViews();
		if (obj == null)
			return false;
		parent.setOrientation(VERTICAL);
		int p = Utils.dipToPixels(context, 10);
		parent.setPadding(p, p, p, p);
		String name = obj.optString("name");
		if (obj.optBoolean("isRequired", false))
			name += context.getResources().getString(R.string.text_need_full);
		TextView title = new TextView(context);
		title.setText(name);
		title.setTextSize(15);
		title.setTextColor(context.getResources().getColor(R.color.gray_333));
		parent.addView(title);
		return true;
	}
}
