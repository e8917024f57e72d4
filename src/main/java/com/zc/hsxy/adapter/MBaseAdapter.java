/*
 * A generic adapter base that holds a List. setData turns null into an empty list, so getCount
 * works before any data arrives. Item ids are the positions. Subclasses supply getView.
 */
package com.zc.hsxy.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 List 为数据的适配器基类
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> datas = new ArrayList<T>();

	public MBaseAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<T> datas) {
		this.datas = datas == null ? new ArrayList<T>() : datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
