/*
 * Shows one fee-detail line using the finance row unchanged: item name on the left, amount on the
 * right.
 */
package com.zc.hsxy.phaset.enrollment.itemview;

import android.content.Context;

/**
 * 收费详情的一行：收费项目，金额
 */
public class ItemCostDetail extends ItemFinancePay {

    public ItemCostDetail(Context context, String name, String money) {
        super(context, name, money);
    }
}
