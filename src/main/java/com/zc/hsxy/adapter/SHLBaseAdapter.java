/*
 * Adds a callback for the check, finish and edit actions on a row, each reported with the row
 * position. Subclasses hold it in mClickListener.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.view.View;

/**
 * 二手/失物/招聘列表的适配器基类：行内勾选、结束、编辑操作交给 mClickListener
 */
public abstract class SHLBaseAdapter<T> extends MBaseAdapter<T> {

	public interface OnSHLClickListener {
		void onChecked(boolean isChecked, int position);

		void onFinishClick(View view, int position);

		void onEditClick(View view, int position);
	}

	protected OnSHLClickListener mClickListener;

	public SHLBaseAdapter(Context context) {
		super(context);
	}
}
