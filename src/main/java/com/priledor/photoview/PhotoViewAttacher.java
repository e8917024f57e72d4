/*
 * Gives an ImageView pinch zoom between 1x and 3x, dragging while zoomed, single-tap callbacks and
 * long-press forwarding. The drawn matrix is the product of two matrices. A base matrix fits and
 * centres the drawable in the view, and a supplementary matrix holds the user's zoom and pan;
 * apply recombines them after every change. onTouch feeds each event to the scale and gesture
 * detectors, which call back into onScale, onScroll, onSingleTapConfirmed and onLongPress here.
 * update must run whenever the drawable or view size changes, and it discards any zoom.
 */
package com.priledor.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放（1~3倍）、放大后拖动、单击回调，长按转给 performLongClick。
 */
public class PhotoViewAttacher extends GestureDetector.SimpleOnGestureListener
		implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	// mBaseMatrix 居中适配，mSuppMatrix 用户缩放拖动
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// MATRIX scale type is needed for setImageMatrix in apply to take effect; setting the
		// touch listener here replaces any listener the view already had.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(imageView.getContext(), this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** 图片或大小变了：还原缩放并居中 */
	public void update() {
		Drawable d = mImageView.getDrawable();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// With no drawable, or an intrinsic size that is not positive, the base matrix stays
		// identity and the image is drawn unscaled at the top-left.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			// CENTER fit: a 1000x500 image in a 500x500 view scales by 0.5 and shifts down 125 px
			// to centre the 500x250 result. Before layout the view size is 0, so onSizeChanged
			// must call update again.
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, mImageView.getWidth(), mImageView.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void apply() {
		// Base first, then supplement, so the user's scale and translation act in view coordinates
		// around the gesture focus.
		Matrix m = new Matrix(mBaseMatrix);
		m.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(m);
	}

	/**
	 * Reads only the x scale of the supplementary matrix; this equals the zoom over the fitted
	 * size because every postScale uses equal x and y factors, and translations leave it
	 * unchanged.
	 */
	private float getScale() {
		float[] v = new float[9];
		mSuppMatrix.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Both detectors run before the parent check below, so a zoom changed by this event
		// already decides whether the parent may intercept.
		mGestureDetector.onTouchEvent(event);
		// 放大时自己拖动，不让外层(ViewPager)翻页
		v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
		// Returning true consumes every event, so the ImageView's own touch-driven click and
		// long-click handling does not run.
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scale = getScale();
		// Clamps the step so the total zoom stays in [1, 3]. At scale 2.5, a factor of 1.5 is cut
		// to 3/2.5 = 1.2. At scale 1.2, a factor of 0.5 is raised to 1/1.2.
		float f = Math.max(1f / scale, Math.min(detector.getScaleFactor(), 3f / scale));
		mSuppMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
		// Back at 1x, the supplement is reset so any leftover pan is dropped and the image returns
		// to its fitted, centred place.
		if (scale * f <= 1f) {
			mSuppMatrix.reset();
		}
		apply();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// At fitted size the drag is not consumed, and onTouch has already left the parent free to
		// intercept.
		if (getScale() <= 1f) {
			return false;
		}
		// distanceX and distanceY are the previous position minus the current one, so negating
		// them moves the image with the finger.
		mSuppMatrix.postTranslate(-distanceX, -distanceY);
		apply();
		return true;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		// The coordinates are touch positions relative to the view, not to the image.
		if (mViewTapListener != null) {
			mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Forwards to the view's OnLongClickListener, which otherwise would not be reached because
		// onTouch consumes every event.
		mImageView.performLongClick();
	}
}
