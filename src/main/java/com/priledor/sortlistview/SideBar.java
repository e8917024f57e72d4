/*
 * Vertical A–Z plus "#" index strip. onDraw lays the 27 labels out in equal-height bands and
 * highlights the one in mChoose. onTouchEvent maps the touch's y position to a band. When the band
 * under the finger changes, the listener receives the letter and the optional TextView shows it.
 * Lifting or cancelling clears the highlight and hides that TextView.
 */
package com.priledor.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条：按住滑动时回调当前字母，并在 TextView 中放大显示
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	/**
	 * -1 means no letter is pressed; otherwise it is an index into LETTERS.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Size 11 in scaled pixels, so the labels follow the user's font size setting.
		mPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 11);
	}

	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.parseColor("#de504f") : Color.parseColor("#666666"));
			// The baseline sits at the bottom of band i. With a height of 540, each band is 20 px,
			// so "A" sits on y = 20 and "#" on 540.
			canvas.drawText(LETTERS[i], (getWidth() - mPaint.measureText(LETTERS[i])) / 2, h * i + h, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Band from y: at height 540, y = 95 gives 95/540*27 = 4.75, truncated to 4 ("E"). Values
		// below 0 or at 27 and above are ignored by the range check.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextDialog != null)
				mTextDialog.setVisibility(INVISIBLE);
		} else if (c != mChoose && c >= 0 && c < LETTERS.length) {
			// Only a change of band fires the callback, so sliding within one letter does not
			// repeat it.
			mChoose = c;
			if (mListener != null)
				mListener.onTouchingLetterChanged(LETTERS[c]);
			if (mTextDialog != null) {
				mTextDialog.setText(LETTERS[c]);
				mTextDialog.setVisibility(VISIBLE);
			}
		}
		invalidate();
		// Consumes every event so the strip keeps receiving the rest of the gesture.
		return true;
	}
}
