/*
 * Builds in code one scrollable white page for a leave-school step from a JSON item: a large name
 * line, a status line whose text and color depend on status == 1, and an intro line. Callers place
 * getView() in their own container.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.util.Utils;
import com.zc.hsxy.R;

import org.json.JSONObject;

/**
 * 离校流程的一页：环节名称、办理状态（status 1 已完成）和说明 intro
 */
public class LeaveSchoolItemView {

	private ScrollView mView;

	public LeaveSchoolItemView(Context context, JSONObject item) {
		mView = new ScrollView(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		int pad = Utils.dipToPixels(context, 15);
		content.setPadding(pad, pad, pad, pad);
		content.setBackgroundColor(Color.WHITE);
		mView.addView(content);
		// A null item still produces the empty padded page, so getView never returns null.
		if (item == null)
			return;
		boolean done = item.optInt("status") == 1;
		addText(content, item.optString("name"), 18, Color.BLACK);
		addText(content, context.getString(done ? R.string.enter_school_content_text1 : R.string.enter_school_content_text2), 14,
				Color.parseColor(done ? "#7fbf36" : "#b6b6b6"));
		// addText returns the TextView so that only the intro gets extra top padding, which
		// separates it from the status line.
		addText(content, item.optString("intro"), 14, Color.parseColor("#4c4c4c")).setPadding(0, pad, 0, 0);
	}

	private TextView addText(LinearLayout parent, String text, int sp, int color) {
		TextView tv = new TextView(parent.getContext());
		tv.setText(text);
		tv.setTextSize(sp);
		tv.setTextColor(color);
		parent.addView(tv);
		return tv;
	}

	public View getView() {
		return mView;
	}
}
