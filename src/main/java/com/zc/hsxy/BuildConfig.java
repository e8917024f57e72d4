package com.zc.hsxy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zc.dgcsxy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dg_csxy";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "2.7";
  public static final String MeizuID = "YOUR_MEIZU_APP_ID";
  public static final String MeizuKey = "YOUR_MEIZU_APP_KEY";
  public static final String QQAppId = "YOUR_QQ_APP_ID";
  public static final String QQAppKey = "YOUR_QQ_APP_KEY";
  public static final String SinaWeiboAppId = "test";
  public static final String UMMessageSecret = "YOUR_UMENG_MESSAGE_SECRET";
  public static final int UrlType = 2;
  public static final String Umeng_App_Key = "YOUR_UMENG_APP_KEY";
  public static final String WXAppId = "YOUR_WECHAT_APP_ID";
  public static final String WXSecret = "YOUR_WECHAT_APP_SECRET";
  public static final String XPS_ClientCode = "csxy";
  public static final String XiaoMiID = "YOUR_XIAOMI_APP_ID";
  public static final String XiaoMiKey = "YOUR_XIAOMI_APP_KEY";
}
