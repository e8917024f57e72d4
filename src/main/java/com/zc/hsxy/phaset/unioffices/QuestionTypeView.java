/*
 * Renders a survey question as a free-text box, single-line when "row" is 1, and exposes its name,
 * required flag and answer for submission.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;

import org.json.JSONObject;

/**
 * 问卷题（questionType 非 0、非 9）：按简答填写
 */
public class QuestionTypeView extends TransactEdtTextView {
	JSONObject mObj;

	public QuestionTypeView(Context context) {
		super(context);
	}

	@Override
	public void setData(Context context, JSONObject obj) {
		mObj = obj;
		setData(context, obj, obj != null && obj.optInt("row") == 1);
	}

	/**
	 * Reads the object kept by setData, so setData must run first.
	 */
	public boolean isRequired() {
		return mObj.optBoolean("isRequired", false);
	}

	public String getValue() {
		return getText();
	}

	public String getName() {
		return mObj.optString("name");
	}
}
