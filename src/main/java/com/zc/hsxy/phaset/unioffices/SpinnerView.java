/*
 * Renders a titled drop-down from the "items" array and maps the chosen position back to that
 * item's id.
 */
package com.zc.hsxy.phaset.unioffices;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下拉框：选项为 "items" [{id,name,checked}]
 */
public class SpinnerView extends LinearLayout {
	Spinner mSpinner;
	JSONArray mItems;

	public SpinnerView(Context context) {
		super(context);
	}

	public void setData(Context context, JSONObject obj) {
		// Cleared first so that a null obj leaves getSelectId returning "" instead of reading an
		// old spinner.
		mSpinner = null;
		if (!TransactEdtTextView.initTitle(this, context, obj))
			return;
		mItems = obj.optJSONArray("items");
		if (mItems == null)
			mItems = new JSONArray();
		String[] names = new String[mItems.length()];
		// The first option is the default selection; if several are marked checked, the last one
		// wins.
		int select = 0;
		for (int i = 0; i < names.length; i++) {
			names[i] = mItems.optJSONObject(i).optString("name");
			if (mItems.optJSONObject(i).optBoolean("checked", false))
				select = i;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner = new Spinner(context);
		mSpinner.setAdapter(adapter);
		mSpinner.setSelection(select);
		addView(mSpinner);
	}

	/**
	 * 选中项的 id；无选项时为 ""
	 */
	public String getSelectId() {
		// An empty list gives a negative position, which is treated here as no selection.
		if (mSpinner == null || mSpinner.getSelectedItemPosition() < 0)
			return "";
		// Adapter positions line up with mItems indexes because names were built in the same
		// order.
		return mItems.optJSONObject(mSpinner.getSelectedItemPosition()).optString("id");
	}
}
