/*
 * A TextView whose setEmojiText passes text through EmojiUtils so escaped emoji become real
 * characters before display.
 */
package com.priledor.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示含转义表情文本的 TextView
 */
public class EmojiTextView extends TextView {

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEmojiText(String text) {
		setText(EmojiUtils.getEmojiCharSequence(text));
	}
}
