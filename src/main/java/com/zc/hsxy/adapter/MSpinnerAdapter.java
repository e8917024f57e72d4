/*
 * Shows string options in a spinner using the platform's one-line item layout and drop-down
 * layout.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 下拉框的文字选项
 */
public class MSpinnerAdapter extends ArrayAdapter<String> {

	public MSpinnerAdapter(Context context, String[] items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
