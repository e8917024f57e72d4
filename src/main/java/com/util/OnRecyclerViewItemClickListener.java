/*
 * Item touch listener that detects single taps on a RecyclerView and reports the tapped row's
 * adapter position and holder to the subclass's onItemClick. The GestureDetector is created lazily
 * on the first intercepted event, because that is where the RecyclerView, and so a Context, first
 * becomes available.
 */
package com.util;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 的单击回调：识别轻触，交出被点的行位置和 ViewHolder
 */
public abstract class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {

	private GestureDetector mDetector;

	public abstract void onItemClick(int position, RecyclerView.ViewHolder holder);

	@Override
	public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
		if (mDetector == null) {
			mDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent ev) {
					View child = rv.findChildViewUnder(ev.getX(), ev.getY());
					if (child != null) {
						RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
						// The position can be NO_POSITION (-1) when the row is being removed or
						// the data changed before the next layout.
						onItemClick(holder.getAdapterPosition(), holder);
					}
					return true;
				}
			});
		}
		mDetector.onTouchEvent(e);
		// Never intercepts, so children and scrolling still get every event; the detector only
		// observes.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
