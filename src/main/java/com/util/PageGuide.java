/*
 * Row of page indicator dots centred in a LinearLayout. setParams rebuilds count ImageViews of the
 * given size and spacing, then selects page 0. setSelect paints the chosen dot with the selected
 * image and the rest with the normal one, or draws white ovals when no images were set. Call
 * setRes before setParams so the first painting uses the images.
 */
package com.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 翻页指示点：setRes(选中, 未选中) 图片(未设置时画圆点)，setParams(个数, 点大小px, 间距px)，setSelect(第几页)
 */
public class PageGuide extends LinearLayout {

	private int mSelRes, mNormalRes;

	public PageGuide(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setRes(int selRes, int normalRes) {
		mSelRes = selRes;
		mNormalRes = normalRes;
	}

	public void setParams(int count, int size, int gap) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			LayoutParams lp = new LayoutParams(size, size);
			// Half the gap on each side makes a full gap between neighbours: gap 10 gives 5 + 5
			// between dots and 5 at each end.
			lp.leftMargin = lp.rightMargin = gap / 2;
			addView(new ImageView(getContext()), lp);
		}
		setSelect(0);
	}

	public void setSelect(int index) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// The modulo maps a looping pager's position onto the dots: with 3 dots, index 7
			// selects dot 1. A negative index selects none. With zero dots the loop never runs, so
			// no modulo by zero happens.
			boolean sel = i == index % count;
			int res = sel ? mSelRes : mNormalRes;
			ImageView v = (ImageView) getChildAt(i);
			// 0 means no resource was set; a new oval drawable is then made for each dot on every
			// call.
			if (res != 0) {
				v.setImageResource(res);
			} else {
				GradientDrawable d = new GradientDrawable();
				d.setShape(GradientDrawable.OVAL);
				// Opaque white for the selected dot, half-transparent white (alpha 0x80) for the
				// others.
				d.setColor(sel ? 0xffffffff : 0x80ffffff);
				v.setImageDrawable(d);
			}
		}
	}
}
