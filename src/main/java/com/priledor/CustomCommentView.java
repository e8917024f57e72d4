/*
 * Adds an optional gallery-icon button to the inherited comment input bar; it stays hidden until
 * setPhotoView(true), and type 1 replaces the hint with the feedback prompt.
 */
package com.priledor;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zc.hsxy.R;

/**
 * 聊天/反馈输入栏：评论输入栏加一个发图片按钮
 */
public class CustomCommentView extends CommentSpecialView {

	private final ImageView mPhoto;

	public CustomCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPhoto = new ImageView(context);
		mPhoto.setImageResource(android.R.drawable.ic_menu_gallery);
		mPhoto.setVisibility(GONE);
		// Index 0 puts the photo button ahead of every child that mBar already holds.
		mBar.addView(mPhoto, 0);
	}

	/** type 1 意见反馈，2 聊天 */
	public void initView(Activity activity, int type) {
		if (type == 1) {
			mHint = activity.getString(R.string.feedback_please_input);
			setEditViewHint(mHint.toString());
		}
	}

	public void setOnPhotoViewListener(OnClickListener listener) {
		mPhoto.setOnClickListener(listener);
	}

	public void setPhotoView(boolean show) {
		mPhoto.setVisibility(show ? VISIBLE : GONE);
	}
}
