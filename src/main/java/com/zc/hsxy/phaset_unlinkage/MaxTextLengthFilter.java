/*
 * Caps text input at mMaxLength characters and rejects insertions containing emoji, showing a
 * toast in either case. Following the InputFilter contract, filter returns null to keep the
 * insertion, "" to drop it, or a shortened prefix.
 */
package com.zc.hsxy.phaset_unlinkage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.util.Utils;

public class MaxTextLengthFilter implements InputFilter {

	private int mMaxLength;
	private Toast mToast;
	private Context mContext;

	@SuppressLint("ShowToast")
	public MaxTextLengthFilter(Context context,int tipId,int maxLen) {
		mContext=context;
		mMaxLength = maxLen;
		try {
			// The tip text is the string resource tipId formatted with maxLen.
			mToast = Toast.makeText(context,context.getResources().getString(tipId, maxLen), Toast.LENGTH_SHORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		String postStr = source.toString();
		// Only insertions of two or more characters are checked for emoji.
		if (postStr.length() >= 2) {
	        // 判断是否包含Emoji
	        if(Utils.containsEmoji(postStr)) {
				Toast.makeText(mContext, "不支持输入表情符号", Toast.LENGTH_SHORT).show();
	            return "";
	        }
	    }
		int oldLength = dest.length();
		// 最大可输入
		int maxValue = mMaxLength - (oldLength - (dend - dstart));
		int inputLen = end - start;
		if (maxValue < inputLen) {
			try {
				mToast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (maxValue <= 0) {
			return "";
		}

		if (maxValue >= inputLen) {
			return null; // keep original
		} else {
			return source.subSequence(start, start + maxValue);
		}
	}
}
