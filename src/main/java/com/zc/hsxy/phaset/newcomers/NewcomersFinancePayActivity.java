package com.zc.hsxy.phaset.newcomers;

/**
 * 学费缴纳（extra id）：同 enrollment 版
 */
public class NewcomersFinancePayActivity extends com.zc.hsxy.phaset.enrollment.activity.NewcomersFinancePayActivity {
}
