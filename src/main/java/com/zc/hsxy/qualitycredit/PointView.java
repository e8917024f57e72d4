/*
 * Draws one progress dot: gray by default, green once selete marks it finished, and full size only
 * for the current step.
 */
package com.zc.hsxy.qualitycredit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.util.Utils;

/**
 * 进度圆点：已完成为绿色，未完成为灰色；当前页画得更大。
 */
public class PointView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mCurrent;

	public PointView(Context context) {
		super(context);
		int size = Utils.dipToPixels(context, 14);
		setLayoutParams(new LinearLayout.LayoutParams(size, size));
		mPaint.setColor(Color.parseColor("#cccccc"));
	}

	public void selete(boolean finished, boolean current) {
		mPaint.setColor(finished ? Color.parseColor("#7fbf36") : Color.parseColor("#cccccc"));
		mCurrent = current;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is half the shorter side; at 3x density the 14dp view is 42px, so r is 21 and
		// a non-current dot is 12.6px.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mCurrent ? r : r * 0.6f, mPaint);
	}
}
