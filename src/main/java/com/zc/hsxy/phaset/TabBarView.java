/*
 * Adds two optional listeners to the shared tab bar. A tab click first asks the before-listener,
 * which can veto it, and then selectItem highlights the tab and reports it. Calling selectItem
 * directly skips the veto.
 */
package com.zc.hsxy.phaset;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 底部频道栏：点击前可拦截(onItemSelectedBefore 返回 true)，选中回调带上标志(点击已选中项时为 true)
 */
public class TabBarView extends com.util.TabBarView {

	public interface onItemSelectedBeforeListeners {
		boolean onItemSelectedBefore(int position);
	}

	public interface OnItemSelectedListeners {
		void onItemSelected(int position, boolean isSilent);
	}

	private onItemSelectedBeforeListeners mBeforeListener;
	private OnItemSelectedListeners mListener;

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedBeforeListeners(onItemSelectedBeforeListeners listener) {
		mBeforeListener = listener;
	}

	public void setOnItemSelectedListener(OnItemSelectedListeners listener) {
		mListener = listener;
	}

	public void selectItem(int position, boolean isSilent) {
		showItem(position);
		if (mListener != null) {
			mListener.onItemSelected(position, isSilent);
		}
	}

	@Override
	protected void onTabClick(int position) {
		if (mBeforeListener != null && mBeforeListener.onItemSelectedBefore(position)) {
			return;
		}
		// The comparison runs before showItem, so it uses the selection from before this click;
		// isSilent is true only when the tab tapped was already selected.
		selectItem(position, position == mSelected);
	}
}
