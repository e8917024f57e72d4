/*
 * GridView that takes the full height of all its rows by replacing the height spec with AT_MOST of
 * a huge size; Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
 * MeasureSpec.
 */
package com.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动、按内容撑开高度的 GridView（放在 ListView/ScrollView 里用）
 */
public class StaticGridView extends GridView {

	public StaticGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
