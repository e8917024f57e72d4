package com.zc.hsxy.phaset.integral;

import com.zc.hsxy.WebViewActivity;

/**
 * 积分礼品页（extra url，带登录参数的 H5）：用应用内浏览器打开
 */
public class IntegralWebViewActivity extends WebViewActivity {
}
