/*
 * Static helpers for an Android app: time and date formatting, screen-size-based image heights,
 * text and format checks, JSON and URL utilities, device and package queries,
 * notification-permission checks, and simple dialogs. The device-identity helpers share two lazily
 * filled static caches. getUserAgent builds its string once from getVersionName and
 * getOperatorString, and getOperatorString caches the SIM operator the first time it is read.
 * Compact 17-digit timestamp strings are parsed by toDate through a per-thread formatter, and both
 * getStandardTime and friendlyTimeStr depend on it. Every real*Height method derives a pixel
 * height from getScreenWidth divided by a fixed aspect ratio.
 */
package com.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.common.umeng.UrlParse;
import com.priledor.MsgDialog;
import com.model.Configs;
import com.model.SharedPreferenceHandler;
import com.zc.hsxy.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses the lint warnings raised by building SimpleDateFormat without an explicit Locale and
 * by relying on the default locale in string formatting.
 */
@SuppressLint({"SimpleDateFormat","DefaultLocale"})
public class Utils {

    // Cache for getOperatorString, kept for the life of the process once set; an empty SIM
    // operator is replaced by the fallback before it is cached.
    private static String operatorString = null;

    // Cache for getUserAgent, built on the first call, so screen size, operator and version are
    // frozen at the values read then.
    private static String userAgent = null;

    // Parser for compact 17-digit timestamps used by toDate; ThreadLocal gives each thread its own
    // SimpleDateFormat instance.
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMddHHmmssSSS");
        }
    };

    // Shared formatters used by getStandardTime and getAlmostTime(long); one instance of each
    // serves every caller.
    private static SimpleDateFormat formatYMD = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat formatYMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat formatYMDHMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // True only when the gap is strictly more than 5 minutes (300000 ms); a gap of exactly 300000
    // ms returns false.
    public static boolean isShowTime(long mgSpaceTime,long lastTime){
        return mgSpaceTime-lastTime>5*60*1000;
    }

    // Divides epoch milliseconds by 86400000, so the day buckets split at UTC midnight rather than
    // local midnight. At UTC+8, for example, 07:59 and 08:01 local time fall into different
    // buckets.
    public static boolean isShowTimeDay(long mgSpaceTime,long lastTime){
        long mgDay=mgSpaceTime/(24*60*60*1000);
        long lastDay=lastTime/(24*60*60*1000);
        return (int) (mgDay - lastDay) != 0;
    }

    /**
     * 获取SIM运营商代码，如：46000
     */
    public static String getOperatorString(Context context) {
        // The TelephonyManager is queried only while the cache is null. After the fallback below
        // has filled it, the SIM is never read again.
        if (null == Utils.operatorString) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Utils.operatorString = telephonyManager.getSimOperator();
        }

        // An empty or null operator code falls back to "46000" and is cached, so every later call
        // returns that value.
        if (null == Utils.operatorString || Utils.operatorString.length() == 0) {
            Utils.operatorString = "46000";
        }

        return Utils.operatorString;
    }

    public static String getUserAgent(Context context) {
        if (null == userAgent) {
            StringBuilder sb = new StringBuilder();
            // Produces MODEL/versionName(Android;RELEASE;WIDTHxHEIGHT;s;operator;wifi). The "s"
            // and "wifi" fields are fixed literals and are not read from the device, and the
            // operator comes from the cached getOperatorString.
            sb.append(android.os.Build.MODEL).append("/").append(getVersionName(context)).append("(Android;").append(android.os.Build.VERSION.RELEASE).append(";").append(context.getResources().getDisplayMetrics().widthPixels).append("x").append(context.getResources().getDisplayMetrics().heightPixels).append(";").append("s").append(";").append(getOperatorString(context)).append(";").append("wifi").append(")");
            userAgent = sb.toString();
        }

        return userAgent;
    }

    public static int getScreenWidth(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }
    public static int dipToPixels(Context context, float dip){
        float density = context.getResources().getDisplayMetrics().density;
        // Truncates instead of rounding. For example, 10 dp at density 2.75 gives 27.5, which
        // becomes 27; dipPx below would give 28.
        return (int)(dip * density);
    }

    public static String getClientInfo(Context context){
        // Pipe-separated fields: model, "android", OS release, version name, version code,
        // WIDTH*HEIGHT in pixels, and densityDpi.
        String clientInfo = android.os.Build.MODEL + "|" + "android" + "|" + android.os.Build.VERSION.RELEASE
                + "|" + Utils.getVersionName(context) + "|" + Utils.getVersionNumber(context) + "|"
                + context.getResources().getDisplayMetrics().widthPixels + "*" + context.getResources().getDisplayMetrics().heightPixels + "|"
                + context.getResources().getDisplayMetrics().densityDpi;
        return clientInfo;
    }



    /**
     * 按640宽度基准换算实际高度
     */
    public static int realHeight(Context context,int height){
        // Equals width × height / 640. With width 1080 and height 320, the ratio is 640/320.0 =
        // 2.0, giving 540. A height of 0 divides by infinity and gives 0.
        return (int)(getScreenWidth(context)/(640.0/height));
    }

    /**
     * 移除键盘
     */
    public static void removeSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token from the focused view; with no focus,
        // nothing is hidden.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);
        }
    }

    // 判断字符串是否为空
    public static boolean isTextEmpty(String s) {
        if (android.text.TextUtils.isEmpty(s)) {
            return true;
        } else {
            // Only ASCII spaces are removed, so a string of tabs or newlines counts as non-empty.
            return s.replaceAll(" ", "").length() == 0;
        }
    }

    public static boolean isTextEmptyNull(String s) {
        if (android.text.TextUtils.isEmpty(s)) {
            return true;
        } else if (s.replaceAll(" ", "").length() == 0) {
            return true;
        } else {
            // Reached only for text that has something besides spaces; the literal "null" in any
            // letter case also counts as empty.
            return s.equalsIgnoreCase("null");
        }
    }

    // Returns null in two cases: the Base64 is invalid, which Base64.decode signals with an
    // exception that is caught, or the bytes are not a decodable image, which makes BitmapFactory
    // return null.
    public static Bitmap getBitMapByBase64(String base64String) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(base64String, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void removeIndex(JSONArray array,int index) {
        if (index < 0)
            return ;

        try {
            // private array values --> ArrayList<Object>
            Field valuesField = JSONArray.class.getDeclaredField("values");
            valuesField.setAccessible(true);
            List<Object> valuesList = (List<Object>) valuesField.get(array);

            // Out-of-range indexes are ignored, as are negative ones above. Any reflection failure
            // is swallowed by the empty catch, leaving the array unchanged.
            if (index >= valuesList.size())
                return;

            valuesList.remove(index); // 去除指定索引json中的内容

        } catch (Exception e){

        }
    }

    public static String getChangeCount(int value) {
        String changeCount = "";
        if (value >= 10000) {
            // Values of 10000 and above are shown in units of 10000 with one optional decimal and
            // a "w" suffix. For example, 12345 becomes 1.2345, which formats as "1.2w", 15000
            // gives "1.5w", and 9999 stays "9999".
            DecimalFormat df = new DecimalFormat("0.#");
            changeCount = df.format(((double) value) / 10000) + "w";
        } else {
            changeCount = value + "";
        }
        return changeCount;
    }

    public static SpannableString getActivityNum(String title,String num){
        SpannableString s = new SpannableString(title);
        // Colours the span from character 9 to 9 + num.length() of the title. The title must be at
        // least that long, or setSpan throws. For example, num "12" colours indices 9 to 10.
        int startindex = num.length() + 9;
        //颜色
        s.setSpan(new ForegroundColorSpan(Color.argb(255, 219, 77, 73)), 9, startindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    // A zero start gives "unknown", and a zero end gives only the start. When both instants format
    // to the same text under time_format2, one value is shown. Otherwise the end is formatted with
    // time_format3 and joined with " ~ ".
    public static String getTimeQuantum(Context context, long from, long to) {
        if(from == 0){
            return "unknown";
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat(context.getResources().getString(R.string.time_format2));
        SimpleDateFormat sdf2 = new SimpleDateFormat(context.getResources().getString(R.string.time_format3));
        String startTime = sdf1.format(new Date(from));
        if(to == 0){
            return startTime;
        }
        String endTime = sdf1.format(new Date(to));
        if (startTime.equalsIgnoreCase(endTime)){
            return startTime;
        } else {
            return startTime + " ~ " + sdf2.format(new Date(to));
        }
    }

    // Same zero handling as getTimeQuantum, but both ends use time_format6 and are always joined
    // with " 至", even when they format identically.
    public static String getTimeScores(Context context,long from,long endTime){
        if(from == 0){
            return "unknown";
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat(context.getResources().getString(R.string.time_format6));
        String startTime = sdf1.format(new Date(from));
        if(endTime== 0){
            return startTime;
        }else{
            return startTime+" 至"+sdf1.format(new Date(endTime));
        }

    }

    // Same logic as getTimeQuantum, using time_format1 for the start and comparison and
    // time_format4 for a differing end.
    public static String getSurveyTimeQuantum(Context context, long from, long to) {
        if(from == 0){
            return "unknown";
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat(context.getResources().getString(R.string.time_format1));
        SimpleDateFormat sdf2 = new SimpleDateFormat(context.getResources().getString(R.string.time_format4));
        String startTime = sdf1.format(new Date(from));
        if(to == 0){
            return startTime;
        }
        String endTime = sdf1.format(new Date(to));
        if (startTime.equalsIgnoreCase(endTime)){
            return startTime;
        } else {
            return startTime + " ~ " + sdf2.format(new Date(to));
        }
    }

    public static String[] getPicResolution(String image){
        try {
            // The checks only confirm that "_", "." and "x" occur somewhere in the string; their
            // order is not checked.
            if(image == null || image.length() ==0 || !image.contains("_") || !image.contains(".") ||!image.contains("x")) return null;
            // Parses file names such as "photo_640x480.jpg". The text after the last "_" is
            // "640x480.jpg", splitting on the dot gives "640x480", and splitting on "x" returns
            // the strings "640" and "480", not numbers.
            String tmp = image.substring(image.lastIndexOf("_") + 1);
            String reso = tmp.split("\\.")[0];
            return reso.split("x");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 非联动商家的 首页列表图高度
     */

    public static int realUnlinkageBannerHeight(Context context){
        return (int)(getScreenWidth(context)/2.5);
    }
    public static int realUnlinkageLifeBannerHeight(Context context){
        return (int)(getScreenWidth(context)/3.4722222222222223);
    }
    public static int realUnlinkageNewLifeBannerHeight(Context context){
        // Subtracts 26 dp of margins (16 × 1.625) before applying the ratio. For example, width
        // 1080 at density 3 leaves 1002 px, and 1002 / 4.0115 gives about 249.
        return (int)((getScreenWidth(context)-dipToPixels(context,16*1.625f))/4.011494252873563);
    }
    public static int realUnlinkageOnePicHeight(Context context){
        return (int)(getScreenWidth(context)/2.92);
    }
    public static int realUnlinkageShopListHeight(Context context){
        return (int)(getScreenWidth(context)/3.3783783783783785);
    }
    /**
     * 服务页Banner高度
     */
    public static int realServiceBannerHeight(Context context){
        int height=0;
        int  width=getScreenWidth(context);
        height= (int)(width/1.838235294117647);
        return  height;
    }

    /**
     * 服务商店图片高度
     */
    public static int realServiceStoreImageHeight(Context context){
        int height=0;
        int  width=getScreenWidth(context);
        height= (int)(width/2.4671052631578947);
        return  height;
    }
    /**
     * 投票详情图高度
     */
    public static int realVoteImageHeight(Context context){
        int height=0;
        int  width=getScreenWidth(context);
        height= (int)(width/1.7766497461928934);
        return  height;
    }
    /**
     * 投票列表图高度
     */
    public static int realVoteListImageHeight(Context context){
        int height=0;
        int  width=getScreenWidth(context);
        height= (int)(width/1.7712765957446808);
        return  height;
    }

    /**
     * 三期Banner高度，宽高比300:140
     */

    public static int realPhast3BannerHeight(Context context){
        int height=0;
        int  width=getScreenWidth(context);
        // The ratio is 300/140.0, so height is about width × 140 / 300, roughly 504 for a
        // 1080-pixel width.
        height= (int)(width/(300/140.0));
        return  height;
    }

    /**
     * 学校首页Banner高度
     */
    public static int realSchoolBannerHeight(Context context){
        int height=0;
        int  width=getScreenWidth(context);
        // Uses width × 199 / 375. For example, width 1080 gives 573.12, truncated to 573. The
        // school life banner below uses the same ratio.
        height= (int)(width/(375/199.0));
        return  height;
    }

    /**
     * 学校生活Banner高度
     */
    public static int realSchoolLifeBannerHeight(Context context){
        int height=0;
        int  width=getScreenWidth(context);
        height= (int)(width/(375/199.0));
        return  height;
    }

    /**
     * 学校列表单元格高度
     */
    public static int realSchoolListCellHeight(Context context){
        int height=0;
        int  width=getScreenWidth(context);
        height= (int)(width/3.0864197530864197);
        return  height;
    }

    /**
     * 当前时间，格式为yyyyMMddHHmmssSSS的数字
     */

    public static long getTotalTime(){

        // The 17-digit result fits well inside a long's 19-digit range. Because the fields run
        // from year down to millisecond, numeric order matches chronological order.
        String str = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());

        return Long.parseLong(str);
    }

    /**
     * 积分使用、获取时间
     */
    public static String getIntegralDate(Context context, long from) {
        // Zero is treated as "no time" and gives "unknown"; the context is not used in the
        // formatting.
        if(from == 0){
            return "unknown";
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        return df.format(new Date(from));
    }

    /**
     * 转化时间格式 yyyy-MM-dd
     */
    public static String getCurrentDate(Context context, long from){
        if(from == 0){
            return "unknown";
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

        return df.format(new Date(from));
    }

    public static boolean isInternetAvaiable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // A network counts as present only when one is active, available and connected.
            if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any failure in the query, such as a missing permission, is reported as online.
            return true;
        }
    }

    /**
     * 根据包名获取当前app版本号
     */
    public static int getVersionNumber(Context context) {
        PackageInfo pinfo;
        int versionCode = 0;
        try {
            // Returns 0 when the package lookup fails.
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = pinfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取Verison name
     */
    public static String getVersionName(Context context) {
        // Stays null when the package lookup fails, and that null then appears inside getUserAgent
        // and getClientInfo strings.
        String versionName = null;
        String pkName = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获得sdk版本
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            // Parses the string field Build.VERSION.SDK and returns 0 if it is not numeric.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获得ip
     */
    public static String getLocalIpAddress() {
        String ipAddress = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // Each non-loopback address is appended after a ";", so the string grows
                        // like ";a;b".
                        ipAddress = ipAddress + ";" + inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }

        if (ipAddress != null) {
            // Keeps only the text after the last ";", which is the last non-loopback address
            // enumerated. If none was found, the result stays "".
            int offset = ipAddress.lastIndexOf(";");
            if (offset != -1) {
                ipAddress = ipAddress.substring(offset + 1);
            }
        }

        return ipAddress;
    }

    // An instance method: scans every network and returns true for the first connected one whose
    // type name is exactly "WIFI".
    public boolean isWiFiAvailable(Context context) {
        ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            NetworkInfo[] netInfos = connect.getAllNetworkInfo();
            if (netInfos != null) {
                for (int i = 0; i < netInfos.length; i++) {
                    if (netInfos[i].getTypeName().equals("WIFI") && netInfos[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static int getScreenHeight(Context context) {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return screenHeight;
    }

    public static int dipPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating, which rounds to the nearest pixel for positive values. For
        // example, 10 dp at density 2.75 gives 28.
        return (int) ((dp * scale) + 0.5f);
    }

    public static String getIMEI(Context context){
        // 获取设备唯一标识，无权限或为空时使用MAC地址
        TelephonyManager system = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The device ID is used only when READ_PHONE_STATE is granted and the ID is non-null. In
        // every other case, the Wi-Fi MAC address from the current connection info is returned.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                system.getDeviceId()!=null){
            return system.getDeviceId();
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }


    /**
     * 复制文件
     */
    public static void copyFile(File src, File dst) throws IOException {
        // The input stream is opened before the try block, so a missing source throws without any
        // cleanup. A failure opening the destination still closes the input in the finally block.
        FileInputStream in = new FileInputStream(src);
        BufferedInputStream bin = new BufferedInputStream(in);
        FileOutputStream out = null;
        BufferedOutputStream bout = null;
        try {
        out = new FileOutputStream(dst);
        bout = new BufferedOutputStream(out);
        // Copies in 5 KB chunks, writing only the len bytes each read returned.
        byte[] buff = new byte[5 * 1024];
        int len;
        while ((len = bin.read(buff)) != -1) {
            bout.write(buff, 0, len);
        }
        bout.flush();
        } finally {
        // Buffered streams are closed before the raw streams they wrap, so buffered output is
        // flushed to the file first.
        bin.close();
        if (bout != null) bout.close();
        if (out != null) out.close();
        in.close();
        }
    }

    public static ArrayList<String> getMixObjList(ArrayList<String> images,JSONArray videos) {
        // Returns null, not an empty list, when both inputs are null or empty.
        if ((images == null || images.size() == 0) && (videos == null || videos.length() == 0)) {
            return null;
        }
        ArrayList<String> mixObjList = new ArrayList<String>();
        if (images != null && images.size() > 0) {
            for (String uri : images) {
                mixObjList.add(uri);
            }
        }

        if (videos != null && videos.length()>0) {
            for (int i = 0;i< videos.length();i++) {
                JSONObject videoObj = videos.optJSONObject(i);
                // Images are listed first, in order, followed by each video object's "path" value.
                // Video entries that are not objects, or lack "path", are skipped.
                if(videoObj!=null && videoObj.has("path")){
                    String uri = videoObj.optString("path");
                    mixObjList.add(uri);
                }
            }
        }
        return mixObjList;
    }

    public static void destoryBimap(Bitmap bitmap){
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }

    /**
     * 控制整个view的隐藏和展示
     */
    public static void setViewStatus(ViewGroup viewGroup,int status){
        if(viewGroup==null){
            return;
        }
        // Only direct children and the group itself are changed; grandchildren keep their own
        // visibility.
        for(int i=0;i<viewGroup.getChildCount();i++){
            View view=viewGroup.getChildAt(i);
            view.setVisibility(status);
        }
        viewGroup.setVisibility(status);
    }

    public static double round(double value,int places,int mode){
        // new BigDecimal(double) keeps the exact binary value. For example, 2.675 is stored as
        // 2.67499999…, so HALF_UP at 2 places gives 2.67.
        BigDecimal bigDecimal=new BigDecimal(value);
        bigDecimal=bigDecimal.setScale(places,mode);
        return bigDecimal.doubleValue();
    }

    public static Double round(Double d,int places){
        if(d!=null){
            // Going through Double.toString uses the shortest decimal text. For example, 2.675
            // becomes "2.675" and rounds HALF_UP to 2.68. Dividing by 1 with a scale performs the
            // rounding, and a null input is returned unchanged.
            BigDecimal bigDecimal=new BigDecimal(Double.toString(d));
            BigDecimal bigDecimal1=new BigDecimal("1");
            d=bigDecimal.divide(bigDecimal1,places,BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return d;
    }
    /**
     * 精确计算 两个数 相减
     */

    public static double aSubtract(Double a,Double b){
        // Both arguments are unboxed, so they must be non-null. Their exact binary values are
        // subtracted and the difference is rounded HALF_UP to 2 decimals.
        BigDecimal decimalA=new BigDecimal(a);
        BigDecimal decimalB=new BigDecimal(b);
        decimalA=decimalA.subtract(decimalB);
        decimalA=decimalA.setScale(2,BigDecimal.ROUND_HALF_UP);
        return decimalA.doubleValue();
    }

    /**
     * 根据所有子项的高度设置ListView的高度
     */

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Each row is inflated fresh (convertView is null) and measured with unspecified width
            // and height constraints.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. For example, 3 rows of 100 px with 2 px
        // dividers give 300 + 2 × 2 = 304. The list must already have layout params.
        params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 获取链接参数
     */
    public static HashMap<String, String> getUrlParamsMap(String url) {
        if(url==null||url.length()==0){
            return null;
        }
        // Returns null for a null or empty URL; otherwise parsing is delegated to UrlParse.
        return UrlParse.getUrlParams(url);
    }

    /**
     * 给url追加参数
     */
    public static String appendUrlParams(HashMap<String, String> param,String url) {
        if(url==null||url.length()==0){
            return null;
        }
        try {
            // The separator is added before the loop, so if param is null and the loop throws, the
            // returned URL still ends with "?" or "&".
            url+=url.contains("?")?"&":"?";
            String str="";
            for (Map.Entry<String, String> entry : param.entrySet()) {
                // Appends raw key=value pairs with no URL encoding and leaves a trailing "&". For
                // example, "/list?id=1" with {p=2} becomes "/list?id=1&p=2&".
                str+=entry.getKey()+"="+entry.getValue()+"&";
            }
            url+=str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getFromAssets(Context ctx,String fileName){
        BufferedReader bufReader = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(ctx.getResources().getAssets().open(fileName) );
            bufReader = new BufferedReader(inputReader);
            String line="";
            String result="";
            // Lines are joined without separators, so line breaks in the asset are dropped.
            while((line = bufReader.readLine()) != null)
                result += line;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any open or read failure returns an empty string; the reader is closed in finally either
        // way.
        return "";
    }

    //悬浮弹框
    public static void showMsgDialog(Context context, String title, String msg){
        if (msg != null && msg.length() > 0) {
            // Shows nothing when msg is null or empty. The confirm text goes into the left-button
            // slot with a no-op left listener, and the right-button text is null.
            showTipsDialog(context, title, msg, null, context.getString(R.string.confirm), new MsgDialog.LeftBtnClickListener() {
                @Override
                public void onClick() {

                }
            }, null);
        }
    }

    public static void showMsgDialog(Context context, String title, String msg, MsgDialog.RightBtnClickListener listener){
        if (msg != null && msg.length() > 0) {
            // Like the overload above, but with no left listener; the given listener is registered
            // as the right-click listener.
            showTipsDialog(context, title, msg, null, context.getString(R.string.confirm), null, listener);
        }
    }

    public static void showTipsDialog(Context context,String title,String msg,
            String rightBtnMsg,String leftBtnMsg ,MsgDialog.LeftBtnClickListener leftListener,
            MsgDialog.RightBtnClickListener rightListener){
        try {
            // MsgDialog takes the right-button text before the left-button text, and the message
            // last.
            MsgDialog msgDialog = new MsgDialog(context,title,rightBtnMsg,leftBtnMsg,msg);
            if(leftListener != null){
                msgDialog.setLeftBtnClickListener(leftListener);
            }
            if(rightListener != null){
                msgDialog.setRightClickListener(rightListener);
            }
            msgDialog.showDialog();
        } catch (Exception e) {
            // Construction and display errors are printed and swallowed, so callers get no signal
            // of failure.
            e.printStackTrace();
        }
    }

    public static boolean containsEmoji(String str){
        // Returns true as soon as any char falls outside the ranges accepted by isEmojiCharacter.
        int len = str.length();
        for (int i =0; i < len; i++){
            if(!isEmojiCharacter(str.charAt(i))){
                return true;
            }
        }
        return false;
    }

    // A char never exceeds 0xFFFF, so the last range cannot match. Surrogate halves (0xD800 to
    // 0xDFFF) fall outside every accepted range, and these are what supplementary-plane emoji are
    // encoded with in a String.
    private static boolean isEmojiCharacter(char codePoint){
        return(codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    //判断是否包含emoji
    public static boolean isEmoji(String content){
        // Matches surrogate pairs with high halves 0xD83C and 0xD83D, which cover the common emoji
        // planes, plus the BMP symbol block U+2600 to U+27FF. find() accepts a match anywhere in
        // the content.
        Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE|Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        if(matcher.find()){
            return true;
        }
        return false;
    }

    public static Object getLocalJsonFile(InputStreamReader inputReader) {
        try {
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line;
            StringBuilder builder = new StringBuilder();
            while((line = bufReader.readLine()) != null) {
                builder.append(line);
            }
            inputReader.close();
            bufReader.close();
            String result = builder.toString();
            if(result != null){
                // The first character decides the result type: "[" gives a JSONArray, "{" gives a
                // JSONObject, "<" gives the raw text, and anything else is wrapped in an Error.
                // Callers must test the type with instanceof.
                if (result.startsWith("[")){
                    return new JSONArray(result);
                } else if (result.startsWith("{")){
                    return new JSONObject(result);
                } else if (result.startsWith("<")){
                    return result;
                } else {
                    return new Error(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when reading or JSON parsing throws, so a malformed "[" or "{" document yields
        // null.
        return null;
    }

    /**
     *  判断应用是否安装
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also counts packages whose data remains after uninstall.
            // Only NameNotFoundException is treated as absent.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 调用浏览器打开
     */
    public static void startBrowser(Context context,String url){
        Intent intent=new Intent();
        intent.setData(Uri.parse(url));
        intent.setAction(Intent.ACTION_VIEW);
        // No FLAG_ACTIVITY_NEW_TASK is set, so the context should be an Activity; starting an
        // activity from other contexts without that flag throws on Android.
        context.startActivity(intent);
    }
    public static void forwardOtherApp(Context context,String packageName){
        // getLaunchIntentForPackage gives no intent for packages without a launcher activity, so
        // the package should be checked first, for example with checkApkExist.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    public static boolean checkStringRealNUll(String str){
        boolean isRealNull=false;
        // Returns true only when the string has content: non-null, non-empty and not exactly
        // "null", which is case-sensitive.
        if(str!=null&&str.length()>0&&!str.equals("null")){
            isRealNull=true;
        }
        return isRealNull;
    }


    /**
     * API 19以上
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean IsNotificationEnabled(Context context) {

        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // Looks up checkOpNoThrow(int, int, String) and the static OP_POST_NOTIFICATION code
            // by reflection. Since the field is static, the argument passed to get() is ignored.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            int value = (int) opPostNotificationValue.get(Integer.class);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            /*通过反射找到checkOpNoThrow的方法，并检测是否打开通知权限*/
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any reflection or invocation failure reports notifications as disabled.
        return false;
    }

    /**
     * 通过反射检查是否打开了通知权限
     */

    public static boolean IsEnableV26(Context context) {
        try {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Calls the hidden getService() to reach the notification service object, then calls
            // its areNotificationsEnabledForPackage(String, int) with this app's package and uid.
            // Any failure returns false.
            Method sServiceField = mNotificationManager.getClass().getDeclaredMethod("getService");
            sServiceField.setAccessible(true);
            Object sService = sServiceField.invoke(mNotificationManager);

            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Method method = sService.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", new Class[]{String.class, Integer.TYPE});
            method.setAccessible(true);

            return (boolean) method.invoke(sService, pkg, uid);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*没有打开通知权限，就要跳转到系统设置界面*/
    public static void TurnToSetting(Context context) {
        Intent intent = new Intent();

        // API 26 and above use EXTRA_APP_PACKAGE. API 21 to 25 pass the package and uid under
        // "app_package" and "app_uid". Older versions open the app details screen for the package
        // URI.
        if (Build.VERSION.SDK_INT >= 26) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= 21) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // NEW_TASK lets this be started from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 首次记录开启推送提醒的时间，之后超过7天则更新为当前时间
     */
    public static void SaveOpenPushRemindTime(Context context) {
        // A stored value of 0 means no time has been saved yet, so the current time is recorded.
        if (SharedPreferenceHandler.getOpenPushTime(context).longValue() == 0) {
            SharedPreferenceHandler.saveOpenPushTime(context, Calendar.getInstance().getTimeInMillis());
        } else {
            long lastTime = SharedPreferenceHandler.getOpenPushTime(context);
            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTimeInMillis(lastTime);
            // Adds 7 days to the stored time. The lenient Calendar rolls day-of-year overflow into
            // the next year, so day 360 plus 7 lands early in the following year. The stored time
            // is replaced only when now is past that point.
            lastCalendar.set(Calendar.DAY_OF_YEAR, lastCalendar.get(Calendar.DAY_OF_YEAR) + 7);
            long nowTime = Calendar.getInstance().getTimeInMillis();
            if (nowTime > lastCalendar.getTimeInMillis()) {
                SharedPreferenceHandler.saveOpenPushTime(context, nowTime);
            }
        }
    }

    /**
     * 100001:yyyy-MM-dd
     * 100002:yyyy-MM-dd HH:mm
     * 其他:yyyy-MM-dd HH:mm:ss
     */
    public static String getStandardTime(String time, int format) {

        // Input must be the compact yyyyMMddHHmmssSSS form; any other text gives "unknown".
        Date date = toDate(time);
        if (date == null)
            return "unknown";

        String result = "";
        // DateFormatYMD selects the date only, DateFormatYMDHM adds hours and minutes, and any other code gives
        // full seconds.
        switch (format) {
            case Configs.DateFormatYMD:
                result = formatYMD.format(date);
                break;
            case Configs.DateFormatYMDHM:
                result = formatYMDHM.format(date);
                break;
            default:
                result = formatYMDHMS.format(date);
                break;
        }
        return result;
    }

    public static Date toDate(String str) {
        try {
            // Parses with this thread's compact formatter and returns null on a ParseException.
            return dateFormater2.get().parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String msgReceiveTime(Context context, long from) {
        if (from == 0) {
            return context.getResources().getString(R.string.can_not_get_time);
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String receiveTime = sdf1.format(new Date(from));
        Calendar nowC = Calendar.getInstance();
        // Both values are UTC epoch-day numbers. A difference of 0 shows HH:mm, 1 prefixes the
        // "yesterday" string, and more than 1 gives the full date and time. A future timestamp
        // gives a negative count and returns "".
        long nowSecond = nowC.getTimeInMillis() / (24 * 60 * 60 * 1000);
        long msgSecond = from / (24 * 60 * 60 * 1000);
        int count = (int) (nowSecond - msgSecond);
        if (count == 0) {
            return receiveTime;
        }
        if (count == 1) {
            return context.getResources().getString(R.string.time_yestoday) + receiveTime;
        } else if (count > 1) {
            return sdf2.format(new Date(from));
        }
        return "";
    }

    public static String checkNullStr(String src){
        // Null, empty, and the exact text "null" all become "".
        if(TextUtils.isEmpty(src)){
            return "";
        }
        if(TextUtils.equals(src,"null")){
            return "";
        }
        return src;
    }

    public static HashMap<String, String> toHashMap(JSONObject jsonObject) {
        HashMap<String, String> data = new HashMap<String, String>();
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String key = String.valueOf(it.next());
            // Every value must already be a String. Numbers, booleans, nested objects and
            // JSONObject.NULL fail the cast with a ClassCastException.
            String value = (String) jsonObject.opt(key);
            data.put(key, value);
        }
        return data;
    }

    public static boolean isEmail(String email)
    {
        String check="^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$" ;
        if (TextUtils.isEmpty(check) ) return false;
        // The address must be non-null. Both the local part and the domain must start and end with
        // a letter or digit, and the address must end in a dot plus a top-level part that begins
        // and ends with a letter.
        return email.matches(check);
    }

    public static boolean isMobileNO(String mobileNum) {
        if (isTextEmpty(mobileNum)) return false;
        // Requires exactly 11 digits with a leading 1, matched against the whole string; empty or
        // all-space input is rejected earlier.
        Pattern p = Pattern.compile("[1]\\d{10}");
        Matcher m = p.matcher(mobileNum);
        return m.matches();
    }

    public static boolean matchCharSequence(CharSequence s) {
        String expression = "^[a-zA-Z0-9\\u4e00-\\u9fa5]+$";
        Pattern pattern = Pattern.compile(expression);
        // The static Pattern.matches recompiles the expression and requires the whole sequence to
        // consist of ASCII letters, digits or CJK ideographs U+4E00 to U+9FA5. The + rejects an
        // empty sequence.
        boolean matches = pattern.matches(expression, s);
        return matches;
    }

    public static String getAlmostTimeDay(Context context, long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.time_format2));
        // The formatter is built before the zero check, so the resource is read even when
        // "unknown" is returned.
        if (0 == time) return "unknown";
        return sdf.format(new Date(time));
    }

    public static String getAlmostTime(Context context, long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.time_format1));
        if (0 == time) return "unknown";
        return sdf.format(new Date(time));
    }

    public static String getAlmostTime(long time) {
        if (0 == time) return "unknown";
        // Uses the shared yyyy-MM-dd HH:mm formatter and has no Context dependency.
        return formatYMDHM.format(new Date(time));
    }

    public static String getChatTime(Context context, long time) {
        String result = "";
        SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy-MM-dd");

        String currentData = sdfYMD.format(new Date());
        String lastData = sdfYMD.format(new Date(time));

        // Compares local calendar dates. A time on today's date shows only HH:mm; any other day
        // uses the time_format1 resource, and 0 becomes "unknown".
        if (currentData.equalsIgnoreCase(lastData)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            result = sdf.format(new Date(time));
        } else {
            result = getAlmostTime(context, time);
        }

        return result;
    }

    public static String friendlyTime(Context context, long from) {
        if(from == 0){
            return "unknown";
        }

        Calendar offcalendar=Calendar.getInstance();
        long nowTime =offcalendar.getTimeInMillis();
        // Anything less than 60 seconds old gives the "now" string, including future timestamps,
        // since their difference is negative.
        if (((int)(nowTime/1000 - from/1000)) < 60) {
            return context.getResources().getString(R.string.time_now);
        } else if ((int) (nowTime / (24 * 60 * 60 * 1000) - from / (24 * 60 * 60 * 1000)) == 0) {
            long time = nowTime - from;
            int hours = (int) (time / (60 * 60 * 1000));
            if (hours == 0) {
                int minutes = (int) (time / (60 * 1000));
                minutes = Math.max(minutes, 1);
                return minutes + context.getResources().getString(R.string.time_second);
            } else {
                return hours + context.getResources().getString(R.string.time_hour);
            }
        } else if ((int) (nowTime / (24 * 60 * 60 * 1000) - from / (24 * 60 * 60 * 1000)) == 1) {
            return context.getResources().getString(R.string.time_yestoday);
        } else if ((int) (nowTime / (24 * 60 * 60 * 1000) - from / (24 * 60 * 60 * 1000)) == 2) {
            return context.getResources().getString(R.string.time_beforeyestoday);
        }else{
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            String time = sdf1.format(new Date(from));
            return time;
        }
    }

    public static String friendlyTimeStr(Context context, String from) {
        if (TextUtils.isEmpty(from)) return "unknown";
        // Parses the compact 17-digit form through toDate, then applies the same thresholds as
        // friendlyTime to the parsed instant.
        Date d = toDate(from);
        if (d == null) return "unknown";

        Calendar offcalendar=Calendar.getInstance();
        long oft=d.getTime();
        long nowTime =offcalendar.getTimeInMillis();
        if (((int)(nowTime/1000 - oft/1000)) < 60) {
            return context.getResources().getString(R.string.time_now);
        } else if ((int) (nowTime / (24* 60 * 60 * 1000) - oft / (24 * 60 * 60 * 1000)) == 0) {
            long time = nowTime - oft;
            int hours = (int) (time / (60 * 60 * 1000));
            if (hours == 0) {
                int minutes = (int) (time / (60 * 1000));
                minutes = Math.max(minutes, 1);
                return minutes + context.getResources().getString(R.string.time_second);
            } else {
                return hours + context.getResources().getString(R.string.time_hour);
            }
        } else if ((int) (nowTime / (24 * 60 * 60 * 1000) - oft / (24 * 60 * 60 * 1000)) == 1) {
            return context.getResources().getString(R.string.time_yestoday);
        } else if ((int) (nowTime / (24 * 60 * 60 * 1000) - oft / (24 * 60 * 60 * 1000)) == 2) {
            return context.getResources().getString(R.string.time_beforeyestoday);
        }else{
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            String time = sdf1.format(new Date(oft));
            return time;
        }
    }

    public static boolean isSameDay(Context context, String time1, String time2){
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1;
        Date d2;
        try {
            // Both inputs are epoch-millisecond numbers as decimal text. Formatting to seconds and
            // parsing back drops the milliseconds, and the local yyyy-MM-dd dates are then
            // compared. Non-numeric input returns false.
            d1 = sdf2.parse(sdf2.format(Long.parseLong(time1)));
            d2 = sdf2.parse(sdf2.format(Long.parseLong(time2)));
        } catch (Exception e) {
            return false;
        }
        String s1 = sdf1.format(d1);
        String s2 = sdf1.format(d2);
        if(s1.equals(s2)){
            return true;
        }else{
            return false;
        }
    }

    public static String strToDay(String time){
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d1;
        try {
            // The input is epoch milliseconds as decimal text; the result is its local yyyy-MM-dd
            // date, or null when it is not a valid long.
            d1 = sdf2.parse(sdf2.format(Long.parseLong(time)));
        } catch (Exception e) {
            return null;
        }
        return sdf1.format(d1);
    }
}
