/*
 * Builds five clickable star images in code. Tapping star n lights stars 1 to n with an animation
 * and reports level n, while setStar called directly redraws any count without reporting.
 */
package com.priledor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 五星评分：setStar 显示星级，点击星星打分并回调 OnRatingListener
 */
public class RatingBarView extends LinearLayout {

	public interface OnRatingListener {
		void onRating(Object data, int level);
	}

	private OnRatingListener mListener;

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < 5; i++) {
			// Copied into a final local so each click listener keeps its own level from 1 to 5.
			final int level = i + 1;
			ImageView star = new ImageView(context);
			star.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setStar(level, true);
					if (mListener != null)
						mListener.onRating(null, level);
				}
			});
			addView(star);
		}
		setStar(0, false);
	}

	public void setOnRatingListener(OnRatingListener listener) {
		mListener = listener;
	}

	/**
	 * 前 count 颗为亮星；animate 为 true 时亮星有一个放大效果
	 */
	public void setStar(int count, boolean animate) {
		for (int i = 0; i < getChildCount(); i++) {
			ImageView star = (ImageView) getChildAt(i);
			// A count of 0 turns every star off, and a count of 5 or more turns all on.
			star.setImageResource(i < count ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
			if (animate && i < count) {
				star.setScaleX(0.6f);
				star.setScaleY(0.6f);
				star.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
			}
		}
	}
}
