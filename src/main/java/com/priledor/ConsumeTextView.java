/*
 * TextView that consumes a touch only when it lands on a link. onTouchEvent clears mLinkHit and
 * lets the framework route the event through the movement method. LocalLinkMovementMethod sets the
 * flag on a hit, so taps elsewhere fall through to the parent. The view must have
 * LocalLinkMovementMethod installed as its movement method, or the flag is never set.
 */
package com.priledor;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只在点中链接文字时消费触摸的 TextView，其余点击交给父视图（列表行）
 */
public class ConsumeTextView extends TextView {

	boolean mLinkHit;

	public ConsumeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mLinkHit = false;
		super.onTouchEvent(event);
		return mLinkHit;
	}

	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		/**
		 * Created lazily and shared by every TextView that uses it, so mPressedSpan is a single
		 * slot across all of them.
		 */
		private static LocalLinkMovementMethod sInstance;
		private TouchableSpan mPressedSpan;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) sInstance = new LocalLinkMovementMethod();
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			// Any event other than a move ends the pressed highlight left by an earlier down, and
			// the view redraws without it.
			if (mPressedSpan != null && action != MotionEvent.ACTION_MOVE) {
				mPressedSpan.mPressed = false;
				mPressedSpan = null;
				widget.invalidate();
			}
			// Only down and up are hit-tested. Move, cancel and other actions return false.
			if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) return false;
			Layout layout = widget.getLayout();
			// Maps the touch to a text offset by removing padding and adding scroll. For example,
			// y 40 with top padding 10 and no scroll looks up the line at 30.
			int line = layout.getLineForVertical((int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY());
			int off = layout.getOffsetForHorizontal(line, event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX());
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length == 0) return false;
			if (action == MotionEvent.ACTION_UP) {
				// The click fires on up whenever the up position is over a link, wherever the down
				// happened.
				links[0].onClick(widget);
			} else if (links[0] instanceof TouchableSpan) {
				mPressedSpan = (TouchableSpan) links[0];
				mPressedSpan.mPressed = true;
				widget.invalidate();
			}
			// Marks the hit on the view so that ConsumeTextView.onTouchEvent returns true.
			if (widget instanceof ConsumeTextView) ((ConsumeTextView) widget).mLinkHit = true;
			return true;
		}
	}
}
