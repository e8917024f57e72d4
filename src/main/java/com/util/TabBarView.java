/*
 * Horizontal bar of equal-width tabs whose views come from a TabBarAdapter, with one view per
 * position for each of the selected and unselected states. setAdapter clears the bar and builds
 * every tab unselected. selectItem and tab clicks both go through showItem. showItem asks the
 * adapter for each tab's view, passing the current child for reuse, and swaps in a view only when
 * the adapter returns a different one. selectItem then notifies the listener, even when that tab
 * was already selected.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 横向等分的标签栏：子项由适配器按选中/未选中生成，点击即选中
 */
public class TabBarView extends LinearLayout {

	public interface TabBarAdapter {
		int getCount();

		View getSeletedView(int position, View convertView);

		View getNOSeletedView(int position, View convertView);
	}

	public interface OnItemSelectedListeners {
		void onItemSelected(int position);
	}

	private TabBarAdapter mAdapter;
	private OnItemSelectedListeners mListener;
	protected int mSelected = -1;

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(TabBarAdapter adapter) {
		mAdapter = adapter;
		mSelected = -1;
		removeAllViews();
		showItem(-1);
	}

	public void setOnItemSelectedListener(OnItemSelectedListeners listener) {
		mListener = listener;
	}

	public void selectItem(int position) {
		showItem(position);
		if (mListener != null) {
			mListener.onItemSelected(position);
		}
	}

	protected void onTabClick(int position) {
		selectItem(position);
	}

	/** 刷新各子项的选中状态 */
	protected void showItem(int position) {
		mSelected = position;
		// setAdapter must come first, since mAdapter is read without a null check.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View old = getChildAt(i);
			View v = i == position ? mAdapter.getSeletedView(i, old) : mAdapter.getNOSeletedView(i, old);
			// Getting the same object back means the adapter updated the old view in place, so its
			// listener and layout stay.
			if (v != old) {
				if (old != null) {
					// Removing and then adding at the same index keeps child order equal to
					// adapter position.
					removeViewAt(i);
				}
				// Clicks go through onTabClick so subclasses can intercept them before selection.
				final int index = i;
				v.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						onTabClick(index);
					}
				});
				// Width 0 with weight 1 splits the bar equally: four tabs each get a quarter.
				addView(v, i, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
		}
	}
}
