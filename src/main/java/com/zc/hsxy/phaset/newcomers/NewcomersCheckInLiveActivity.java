package com.zc.hsxy.phaset.newcomers;

/**
 * 现场报到环节列表：同 enrollment 版（getNewcomersEnrollist(1) 的环节、二维码、逐项办理）
 */
public class NewcomersCheckInLiveActivity extends com.zc.hsxy.phaset.enrollment.activity.NewcomersCheckInLiveActivity {
}
