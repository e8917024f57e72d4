/*
 * Adds no behavior; the input limit and the tip come from the parent filter.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.content.Context;

/**
 * 限制输入字数，超出时提示 tipId（含 %d 的字符串）
 */
public class MaxLengthFilter extends MaxTextLengthFilter {

	public MaxLengthFilter(Context context, int tipId, int maxLen) {
		super(context, tipId, maxLen);
	}
}
