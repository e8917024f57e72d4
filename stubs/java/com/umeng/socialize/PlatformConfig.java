// Stand-in for the Umeng share platform keys: nothing to configure.
package com.umeng.socialize;

public class PlatformConfig
{
	public static void setWeixin(String appId, String appSecret) {}

	public static void setQQZone(String appId, String appKey) {}
}
