/*
 * ImageView whose zoom, pan and tap handling come from a PhotoViewAttacher created in the
 * constructor, which installs itself as the touch listener and sets the matrix scale type. Each
 * change of image or size calls update, which resets the zoom and re-centres the picture for the
 * new content or bounds.
 */
package com.priledor.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可双指缩放的ImageView，手势由 PhotoViewAttacher 处理；长按走 View 的 OnLongClickListener。
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher mAttacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时 mAttacher 还没有
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		mAttacher.update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fitted rectangle depends on the view's width and height, so a size change must
		// rebuild the base matrix.
		mAttacher.update();
	}
}
