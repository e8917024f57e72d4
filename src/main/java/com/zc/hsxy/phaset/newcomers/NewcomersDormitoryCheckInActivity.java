package com.zc.hsxy.phaset.newcomers;

/**
 * 宿舍入住（extra id 或 code, title）：同 enrollment 版
 */
public class NewcomersDormitoryCheckInActivity extends com.zc.hsxy.phaset.enrollment.activity.NewcomersDormitoryCheckInActivity {
}
