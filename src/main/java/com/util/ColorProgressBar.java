/*
 * Progress strip that fills from the left edge a width proportional to setProgress, in the app's
 * main colour.
 */
package com.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zc.hsxy.R;

/**
 * 网页加载进度条：按 setProgress(0~100) 画主色条
 */
public class ColorProgressBar extends View {

	private int mProgress;
	private final Paint mPaint = new Paint();

	public ColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(context.getResources().getColor(R.color.color_main_tone));
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dividing by 100f keeps the math in floating point: progress 37 in a 300 px view fills
		// 111 px. Values outside 0 to 100 are used as given.
		canvas.drawRect(0, 0, getWidth() * mProgress / 100f, getHeight(), mPaint);
	}
}
