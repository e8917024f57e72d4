/*
 * Builds a navigation URI for Baidu Maps or Amap with a destination point and name, then starts it
 * aimed at that app's package.
 */
package com.zc.hsxy.phaset.enrollment.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.util.Utils;

/**
 * 调起已安装的百度/高德地图导航到指定地点
 */
public class MapUtil {

    public static boolean isAvilible(Context context, String packageName) {
        return Utils.checkApkExist(context, packageName);
    }

    public static void JumpToBaiduMap(Context context, double lat, double lng, String name) {
        // The name is URI-encoded so spaces, "|" or "&" inside it cannot break the query.
        open(context, "com.baidu.BaiduMap", "baidumap://map/direction?destination=latlng:" + lat + "," + lng
                + "|name:" + Uri.encode(name) + "&mode=driving");
    }

    public static void JumpToGaodeMap(Context context, double lat, double lng, String name) {
        open(context, "com.autonavi.minimap", "androidamap://route?sourceApplication=" + context.getPackageName()
                + "&dlat=" + lat + "&dlon=" + lng + "&dname=" + Uri.encode(name) + "&dev=0&t=0");
    }

    private static void open(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Pinning the package means startActivity throws ActivityNotFoundException when the app is
        // absent; isAvilible can check first.
        intent.setPackage(packageName);
        // NEW_TASK lets this start from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
