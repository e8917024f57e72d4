/*
 * Pull-to-refresh is handled by the nested Header, which sees every touch event first. Load-more
 * is started from onScroll, and its footer shows only after setRemoreable(true). Both paths end
 * with complete(), which clears mRemoring and resets the header. A refresh in progress blocks
 * load-more, but a pending load-more does not block a refresh.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。下拉头是列表的第 0 行（占一个 position）
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnRemoreListener {
		void onRemore();
	}

	private final Header mHeader;
	private final TextView mFooter;
	private OnRemoreListener mRemoreListener;
	private boolean mRemoreable, mRemoring;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new Header(this);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setText("正在加载...");
		LinearLayout footer = new LinearLayout(context);
		// The footer text gets the header's 50dp height (mMax), and -1 is MATCH_PARENT width.
		footer.addView(mFooter, -1, mHeader.mMax);
		addFooterView(footer, null, false);
		setRemoreable(false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mHeader.mListener = listener;
	}

	public void setOnRemoreListener(OnRemoreListener listener) {
		mRemoreListener = listener;
	}

	/** 是否还有下一页 */
	public void setRemoreable(boolean remoreable) {
		mRemoreable = remoreable;
		mFooter.setVisibility(remoreable ? VISIBLE : GONE);
	}

	/** 显示刷新头并回调 onRefresh */
	public void startRefresh() {
		mHeader.start();
	}

	/** 刷新或加载更多结束 */
	public void complete() {
		mRemoring = false;
		mHeader.complete();
	}

	public void onRefreshComplete() {
		complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeader.onTouch(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(ev);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		if (mRemoreable && !mRemoring && !mHeader.mRefreshing && mRemoreListener != null
				&& first + visible >= total && total > getHeaderViewsCount() + getFooterViewsCount()) {
			mRemoring = true;
			mRemoreListener.onRemore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/** 下拉头：高度随手指变化，超过 mMax 松手即刷新 */
	static class Header extends LinearLayout {
		final int mMax;
		boolean mRefreshing;
		OnRefreshListener mListener;
		private final ListView mList;
		private final ProgressBar mBar;
		private final TextView mText;
		private float mDownY = -1;

		Header(ListView list) {
			super(list.getContext());
			mList = list;
			// 50dp in pixels, for example 150 at density 3.
			mMax = (int) (50 * getResources().getDisplayMetrics().density);
			setGravity(Gravity.CENTER);
			mBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
			addView(mBar);
			mText = new TextView(getContext());
			mText.setGravity(Gravity.CENTER);
			addView(mText, -2, mMax);
			show(0);
			list.addHeaderView(this, null, false);
		}

		private void show(int height) {
			mBar.setVisibility(mRefreshing ? VISIBLE : GONE);
			mText.setText(mRefreshing ? "正在刷新..." : height < mMax ? "下拉刷新" : "松开刷新");
			// The top padding is height - mMax: height 0 pushes the header up by its full height
			// so it is hidden, height mMax shows it exactly, and larger heights add space above
			// it.
			setPadding(0, height - mMax, 0, 0);
		}

		void start() {
			mRefreshing = true;
			show(mMax);
			mList.setSelection(0);
			if (mListener != null) mListener.onRefresh();
		}

		void complete() {
			mRefreshing = false;
			show(0);
		}

		/** 返回 true 表示这次触摸用于下拉 */
		boolean onTouch(MotionEvent ev) {
			if (mRefreshing || mListener == null) return false;
			// Recovers the current pulled height from the padding, reversing what show() set.
			int height = getPaddingTop() + mMax;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Pulls only while the header row is at the top and fully in place; otherwise the
				// start point is forgotten.
				if (mList.getFirstVisiblePosition() > 0 || getTop() < 0) {
					mDownY = -1;
					return false;
				}
				if (mDownY < 0) mDownY = ev.getY();
				// The finger distance is halved: a 100px drag shows 50px of header.
				int d = (int) (ev.getY() - mDownY) / 2;
				// Nothing is pulled and the finger moves up, so the list scrolls normally.
				if (d <= 0 && height <= 0) return false;
				show(Math.max(d, 0));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				// Release at or past mMax starts a refresh, a partial pull snaps back, and no pull
				// at all is left to the list.
				if (height >= mMax) start();
				else if (height > 0) show(0);
				else return false;
				return true;
			}
			return false;
		}
	}
}
