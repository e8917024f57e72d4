/*
 * Attaches the same Header that PullToRefreshListView uses, so pulling, releasing and refreshing
 * behave the same way, but there is no load-more footer.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 带下拉刷新头的 ExpandableListView
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

	public interface OnRefreshListener extends PullToRefreshListView.OnRefreshListener {
	}

	private final PullToRefreshListView.Header mHeader;

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new PullToRefreshListView.Header(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mHeader.mListener = listener;
	}

	public void startRefresh() {
		mHeader.start();
	}

	public void onRefreshComplete() {
		mHeader.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// When the header takes a touch, the list still gets the event as ACTION_CANCEL so it
		// drops any press or scroll it had started.
		if (mHeader.onTouch(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
