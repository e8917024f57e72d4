package com.zc.hsxy.phaset.newcomers;

/**
 * 选床位登记（extra id，环节 GD_004）：同 enrollment 版的宿舍选择
 */
public class NewcomersCollegeRegisterForDormitoryActivity extends com.zc.hsxy.phaset.enrollment.activity.NewcomersDormitorySelectActivity {
}
