/*
 * Shows one payment-log line using the finance row: time on the left, amount on the right.
 */
package com.zc.hsxy.phaset.enrollment.itemview;

import android.content.Context;

/**
 * 缴费日志的一行：时间，金额（方式）
 */
public class ItemLogList extends ItemFinancePay {

    public ItemLogList(Context context, String date, String money) {
        super(context, date, money);
    }
}
