/*
 * Builds a horizontal row of two equal-width text columns, a dark left label and a lighter right
 * value, for finance screens.
 */
package com.zc.hsxy.phaset.enrollment.itemview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.util.Utils;

/**
 * 缴费页的一行：左边名称，右边金额
 */
public class ItemFinancePay extends LinearLayout {

    public ItemFinancePay(Context context, String name, String value) {
        super(context);
        int pad = Utils.dipToPixels(context, 15);
        // Vertical padding is half the horizontal, computed in pixels, so 45px sides give 22px top
        // and bottom.
        setPadding(pad, pad / 2, pad, pad / 2);
        addText(name, Color.parseColor("#333333"), Gravity.LEFT);
        addText(value, Color.parseColor("#666666"), Gravity.RIGHT);
    }

    private void addText(String text, int color, int gravity) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(14);
        tv.setGravity(gravity);
        // Zero width with weight 1 splits the row evenly between the two texts.
        addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
