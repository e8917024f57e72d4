/*
 * Plays a GIF decoded from a file path with android.graphics.Movie, scaled to fit the view and
 * centred. setRes decodes the file and redraws. startGif resets the clock and turns on playback.
 * From then on, each onDraw picks the frame from elapsed uptime and calls invalidate again, so
 * frames keep coming. Until startGif is called, only the frame at time 0 is drawn.
 */
package com.priledor.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 播放本地GIF文件（android.graphics.Movie），按比例居中显示。
 */
public class CustomGifView extends View {

	private Movie mMovie;
	private long mStartTime;
	private boolean mPlaying;

	public CustomGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie 不支持硬件加速
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** path：本地GIF文件路径 */
	public void setRes(String path) {
		// If decoding fails and mMovie is null, onDraw returns without drawing anything.
		mMovie = Movie.decodeFile(path);
		invalidate();
	}

	public void startGif() {
		// Zero marks the start time as unset, so the next onDraw stores the current uptime there
		// and playback begins at frame 0.
		mStartTime = 0;
		mPlaying = true;
		invalidate();
	}

	public void setLayoutParamsGif(Context context, ViewGroup.LayoutParams params) {
		setLayoutParams(params);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mStartTime == 0) {
			mStartTime = now;
		}
		int duration = mMovie.duration();
		// Wraps elapsed time into the loop: with a 1000 ms duration and 2500 ms elapsed, the movie
		// is set to 500 ms. A zero duration or stopped playback pins time 0, which also avoids a
		// modulo by zero.
		mMovie.setTime(mPlaying && duration > 0 ? (int) ((now - mStartTime) % duration) : 0);
		// Uniform fit scale: a 200x100 GIF in a 400x400 view gives min(2, 4) = 2, so it is drawn
		// 400x200, and the translate above the scale offsets it by (0, 100).
		float scale = Math.min(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		// Requests another draw on every pass, so the animation keeps advancing while playing.
		if (mPlaying) {
			invalidate();
		}
	}
}
