/*
 * Draws the switch itself from mOn, a rounded track and a round thumb, and redraws through
 * invalidate after setState.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关。点击时只通知监听（由监听调用 setState 改变状态）；无监听时直接切换
 */
public class SwitchButton extends View {

	public interface OnStateChangedListener {
		void toggleToOn(View view);

		void toggleToOff(View view);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mOn;
	private OnStateChangedListener mListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	/** 1、2 为关，3、4 为开 */
	public int getState() {
		return mOn ? 4 : 1;
	}

	public void setState(boolean on) {
		mOn = on;
		invalidate();
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean performClick() {
		// toggleToOff is called while on and toggleToOn while off; super.performClick still runs,
		// so any OnClickListener fires too.
		if (mListener == null) setState(!mOn);
		else if (mOn) mListener.toggleToOff(this);
		else mListener.toggleToOn(this);
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// The default size is 50x30dp, and resolveSize lets an exact or smaller parent spec
		// override it.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), r = getHeight() / 2f;
		mPaint.setColor(mOn ? 0xff4cd964 : 0xffcccccc);
		canvas.drawRoundRect(new RectF(0, 0, w, 2 * r), r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The thumb centre sits r in from the left when off and from the right when on, and radius
		// r - 2 leaves a 2px rim.
		canvas.drawCircle(mOn ? w - r : r, r, r - 2, mPaint);
	}
}
