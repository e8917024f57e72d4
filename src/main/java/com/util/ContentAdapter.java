/*
 * BaseAdapter with neutral defaults so subclasses override only what they need: zero items, null
 * items, the position as id, and getView returning convertView.
 */
package com.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 空的基础适配器，子类按需重写 getCount/getView 等
 */
public class ContentAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is null on first use, so any subclass that reports rows must override this.
		return convertView;
	}
}
