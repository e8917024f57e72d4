/*
 * Gallery that advances one item every mDuration ms once setAutoScroll is called. The mNext
 * runnable reposts itself on each run, so the timer keeps running even when mLength is 1 or less,
 * but it moves the selection only when mLength is above 1.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 自动翻页的 Gallery：setLength 为实际页数(大于1才翻)，setDuration 为间隔毫秒，setAutoScroll 开始
 */
@SuppressWarnings("deprecation")
public class AutoGallery extends Gallery {

	private int mLength;
	private int mDuration = 4000;
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mLength > 1) {
				// mLength only acts as a switch here; the next position is not reduced modulo it.
				setSelection(getSelectedItemPosition() + 1);
			}
			postDelayed(this, mDuration);
		}
	};

	public AutoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLength(int length) {
		mLength = length;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setAutoScroll() {
		// Removing the pending runnable first keeps repeated calls from running several timers at
		// once; a duration set later takes effect at the next repost.
		removeCallbacks(mNext);
		postDelayed(mNext, mDuration);
	}
}
