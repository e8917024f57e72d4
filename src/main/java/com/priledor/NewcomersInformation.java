/*
 * Builds the whole header in code: a fixed-size picture next to a column of five text lines, then
 * a row of two equal-width buttons whose container carries R.id.layout_next_step. Each setter
 * changes only the view it names. The fifth line has only a visibility setter, and the right
 * button starts hidden.
 */
package com.priledor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.image.ImageLoader;
import com.model.image.ImageLoaderConfigs;
import com.util.Utils;
import com.zc.hsxy.R;

/**
 * 迎新页头部：头像和五行学生信息，下面是"下一步"按钮行（layout_next_step）。
 */
public class NewcomersInformation extends LinearLayout {

	private ImageView mPicture;
	/**
	 * Index 0 is the title line in black at 16sp; indices 1 to 4 are detail lines at 13sp in the
	 * other color.
	 */
	private TextView[] mTexts = new TextView[5];
	private LinearLayout mNextStep;
	private TextView mLeftButton, mRightButton;

	public NewcomersInformation(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// One 10dp value sets the outer padding, the gap between picture and texts, the button
		// padding and the half-size button margins.
		int pad = Utils.dipToPixels(context, 10);
		setPadding(pad, pad, pad, pad);

		LinearLayout info = new LinearLayout(context);
		info.setGravity(Gravity.CENTER_VERTICAL);
		int size = Utils.dipToPixels(context, 64);
		mPicture = new ImageView(context);
		mPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		info.addView(mPicture, new LayoutParams(size, size));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		for (int i = 0; i < mTexts.length; i++) {
			mTexts[i] = new TextView(context);
			mTexts[i].setTextColor(i == 0 ? Color.BLACK : Color.parseColor("#666666"));
			mTexts[i].setTextSize(i == 0 ? 16 : 13);
			texts.addView(mTexts[i]);
		}
		info.addView(texts);
		addView(info);

		mNextStep = new LinearLayout(context);
		mNextStep.setId(R.id.layout_next_step);
		mNextStep.setPadding(0, pad, 0, 0);
		// newButton adds each button to mNextStep itself, so mNextStep must exist before these
		// calls, and the left button ends up first in the row.
		mLeftButton = newButton(context, pad);
		mRightButton = newButton(context, pad);
		mRightButton.setVisibility(GONE);
		addView(mNextStep);
	}

	private TextView newButton(Context context, int pad) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		// Vertical padding is half the horizontal padding: with pad = 10dp that gives 10dp at the
		// sides and 5dp at top and bottom.
		tv.setPadding(pad, pad / 2, pad, pad / 2);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.parseColor("#45C8C4"));
		// Width 0 with weight 1 splits the row equally between visible buttons, and a GONE button
		// gives its share to the other.
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		lp.setMargins(pad / 2, 0, pad / 2, 0);
		mNextStep.addView(tv, lp);
		return tv;
	}

	public void setPicture(String url) {
		ImageLoader.getInstance().displayImage(url, mPicture, ImageLoaderConfigs.displayImageOptionsRound);
	}

	public void setFirstText(String text) {
		mTexts[0].setText(text);
	}

	public void setSecondText(String text) {
		mTexts[1].setText(text);
	}

	public void setThirdText(String text) {
		mTexts[2].setText(text);
	}

	public void setFourthText(String text) {
		mTexts[3].setText(text);
	}

	public void setFifthTextVisibility(int visibility) {
		mTexts[4].setVisibility(visibility);
	}

	public void setLeftButtonVisibility(int visibility) {
		mLeftButton.setVisibility(visibility);
	}

	public void setLeftButtonText(String text) {
		mLeftButton.setText(text);
	}

	public void setLeftButtonTextColour(int color) {
		mLeftButton.setTextColor(color);
	}

	public void setLeftButtonBackground(int resId) {
		mLeftButton.setBackgroundResource(resId);
	}

	public void setRightButtonVisibility(int visibility) {
		mRightButton.setVisibility(visibility);
	}

	/**
	 * 通知书页只看信息，不显示"下一步"按钮行
	 */
	public void isInformBook(boolean informBook) {
		// Hides or shows the whole row whatever each button's own visibility is.
		mNextStep.setVisibility(informBook ? GONE : VISIBLE);
	}
}
