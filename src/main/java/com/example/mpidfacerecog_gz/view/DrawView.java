/*
 * Shows a red text prompt or a large countdown number on a transparent surface stacked above other
 * surfaces. Both drawing calls wipe the canvas first, so only the latest text is visible. The text
 * is placed from the surface size recorded in surfaceChanged.
 */
package com.example.mpidfacerecog_gz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class DrawView extends SurfaceView implements SurfaceHolder.Callback {
	protected SurfaceHolder holder = this.getHolder();
	private int viewWidth;
	private int viewHeight;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		setZOrderOnTop(true);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Stays 0 until the first surfaceChanged. Text drawn before that would be placed at the
		// origin.
		viewWidth = width;
		viewHeight = height;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	public void clear() {
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			holder.unlockCanvasAndPost(canvas);
		}
	}

	public void drawPrompt(int left, int top, int width, int height) {
		if (holder != null) {
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setColor(Color.RED);
				p.setTextSize(48);
				// x is the left edge and y is the text baseline. Example: a 1080x1920 surface puts
				// the text at x 432, baseline 960.
				canvas.drawText("开始抓拍,请保持", 2 * viewWidth / 5,
						viewHeight / 2, p);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	public void drawCountdown(final int countdown) {
		if (holder != null) {
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setColor(Color.RED);
				p.setTextSize(192);
				// 192 px text, four times the prompt size. Concatenating with "" turns the int
				// into its decimal string.
				canvas.drawText(countdown + "", 2 * viewWidth / 5,
						viewHeight / 2, p);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

}
