/*
 * Shows collapsible text: show measures the full text with a StaticLayout and, if it runs past the
 * line limit, either appends a collapse label or truncates and appends an expand label.
 * setCloseText resets the state to collapsed, and each click flips it before the view redraws.
 */
package com.zc.hsxy.alumnus_center.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可展开的说明文字：超过 maxLines 行时收起并显示"展开"，点击在展开/收起间切换。
 */
public class ExpandTextView extends TextView implements View.OnClickListener {

    private int mWidth;
    private int mMaxLines = Integer.MAX_VALUE;
    private String mText = "";
    private boolean mExpanded;

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void initWidth(int width) {
        mWidth = width;
    }

    @Override
    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
    }

    public void setCloseText(String text) {
        mText = text == null ? "" : text;
        mExpanded = false;
        show();
    }

    @Override
    public void onClick(View v) {
        mExpanded = !mExpanded;
        show();
    }

    private void show() {
        // initWidth supplies a width before layout, when getWidth may still be zero; Math.max
        // keeps the layout width at least 1.
        int width = mWidth > 0 ? mWidth : getWidth();
        StaticLayout layout = new StaticLayout(mText, getPaint(), Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        if (layout.getLineCount() <= mMaxLines) {
            setText(mText);
        } else if (mExpanded) {
            setText(mText + " 收起");
        } else {
            int end = Math.max(layout.getLineEnd(mMaxLines - 1) - 5, 0);
            setText(mText.substring(0, end) + "…展开");
        }
    }
}
