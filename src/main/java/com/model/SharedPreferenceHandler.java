/*
 * Persists app state as key-value pairs in private SharedPreferences files through static save/get
 * pairs. Each pair opens one named file by a constant and reads or writes one or a few fixed keys.
 * Most values are strings the callers have already serialized, alongside a few ints, longs and
 * booleans. Getters fall back to a default such as null, "", 0, -1 or false when nothing was
 * saved. Writes go through apply, so the in-memory store changes at once while the disk write
 * happens in the background, and a getter called right after a save sees the new value.
 * removeAllSharedPreference resets the login-related entries on logout.
 */
package com.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.util.MD5;

/**
 * SharedPreferences 读写的工具类
 * 
 */
public class SharedPreferenceHandler {

	/**
	 * Each constant names a SharedPreferences file, except Privacy and ReadPrivacy, which are keys
	 * inside the campusCode file; a file name must stay unchanged for data saved under it to stay
	 * reachable.
	 */
	private final static String STRING_SAVESetting = "Setting";
	private final static String Demo_Config = "DemoConfig";

    private final static String STRING_SAVEDictionaryParamsTime = "DictionaryParamsTime";
	private final static String STRING_SAVEDictionary = "Dictionary";

    private final static String STRING_SAVEMallUnreadNotify = "MallUnreadNotify";
	/**
	 * The MsgNotify file is shared: saveMsgNotify writes key "MsgNotify" there, while
	 * saveLoginParams writes "account", "password" and "type", so the two sets of keys must stay
	 * distinct.
	 */
	private final static String STRING_SAVEMsgNotify = "MsgNotify";
	private final static String STRING_SAVELoginResult = "LoginResult";
	private final static String STRING_SAVEUserInfo = "UserInfo";
	private final static String STRING_SAVEUserId = "UserId";
	private final static String STRING_SAVEToken = "Token";
	private final static String STRING_SAVESessionId = "SessionId";
	private final static String STRING_SAVEUmengRegistrar = "UmengRegistrar";
	private final static String STRING_SAVEUmengPush = "UmengPush";
    private final static String STRING_SAVEAdvertisePath = "AdvertisePath";
    
    private final static String STRING_PublishProtocol = "PublishProtocol";
    private final static String STRING_PublishProtocolOneCard = "PublishProtocolOneCard";
    private final static String STRING_PublishProtocolPost = "PublishProtocolPost";
    private final static String ColumnClickRecord = "ColumnClickRecord";

	private final static String STRING_SAVELoginParams = "LoginParams";
	
    private final static String Save_Organization = "Organization";
	private final static String Save_ShopcarNum = "ShopcarNum";
	private final static String Save_AutoCleanCache = "AutoCleanCache";
	private final static String Save_AppMenuBarMsg = "AppMenuBarMsg";
	
	private final static String IsOffLinePush = "isOffLinePush";
	private final static String OPEN_PUSH_TIME = "openPushTime";
	private final static String IS_FIRST_OPEN = "isFirstOpen";
	/**
	 * The campusCode file holds two boolean keys, Privacy and ReadPrivacy, which savePrivacy and
	 * saveReadPrivacy write independently.
	 */
	private final static String CampusCode = "campusCode";
	private final static String Privacy = "Privacy";
	private final static String ReadPrivacy = "ReadPrivacy";

    /**
     * 保存系统配置信息
     */
	public static void saveSetting(Context context, String settingObj) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVESetting, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Under Android's putString rules a null settingObj removes the key, so getSetting then
		// returns null again.
		editor.putString("setting", settingObj);
		editor.apply();
	}
	public static String getSetting(Context context) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVESetting, Context.MODE_PRIVATE);
		// Returns null when no setting has been saved or it was removed.
		return prefs.getString("setting", null);
	}

    /**
     * 保存字典参数的更新时间
     * @param context
     * @param time
     * @param key
     */
	public static void saveDictionaryParamsTime(Context context, long time, String key) {
		SharedPreferences prefs = context.getSharedPreferences(STRING_SAVEDictionaryParamsTime, Context.MODE_PRIVATE);
        // Stores one long per dictionary key under "updateTime_" plus the key, e.g. key "area"
        // becomes "updateTime_area"; a null key concatenates to "updateTime_null".
        prefs.edit().putLong("updateTime_" + key, time).apply();
	}
	
	/**
	 * 获取字典参数的更新时间
	 * @param context
	 * @param key
	 * @return long 返回时间值，默认0
	 * @throws Exception
	 */
	public static long getDictionaryParamsTime(Context context,String key) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(STRING_SAVEDictionaryParamsTime, Context.MODE_PRIVATE);
		// Returns 0 for any key never saved, and 0 compares below any positive timestamp a caller
		// holds.
		return prefs.getLong("updateTime_" + key, 0);
	}

    /**
     * 保存字典信息
     * @param context
     * @param dictionaryObj
     */
	public static void saveDictionary(Context context, String dictionaryObj) {
		SharedPreferences prefs = context.getSharedPreferences(STRING_SAVEDictionary, Context.MODE_PRIVATE);
        // The whole dictionary is one string under a single key, so each save replaces the
        // previous value entirely.
        prefs.edit().putString("dictionary", dictionaryObj).apply();
	}

	/**
	 * 获取字典信息
	 * @param context
	 * @throws Exception
	 */
	public static String getDictionary(Context context) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEDictionary, Context.MODE_PRIVATE);
		return prefs.getString("dictionary", null);
	}
	
	/**
	 * 保存登录结果信息
	 * @param context
	 * @param loginResultObj
	 * @return void
	 */
	public static void saveLoginResult(Context context, String loginResultObj)
			throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVELoginResult, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Passing null removes the entry, which is how removeAllSharedPreference clears it on
		// logout.
		editor.putString("loginResult", loginResultObj);
		editor.apply();
	}

    public static String getLoginResult(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(
                STRING_SAVELoginResult, Context.MODE_PRIVATE);
        return prefs.getString("loginResult", null);
    }

	/**
	 * 保存用户信息
	 * @param context
	 * @param userInfoObj
	 * @return void
	 */
	public static void saveUserInfo(Context context, String userInfoObj)
			throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEUserInfo, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("userinfo", userInfoObj);
		editor.apply();
	}

	/**
	  * @param context
	  * @return 获取保存的用户信息
	  */
	public static String getUserInfo(Context context) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEUserInfo, Context.MODE_PRIVATE);
		return prefs.getString("userinfo", null);
	}

	/**
	 * 保存用户ID 
	 * @param context
	 * @param userId
	 * @return void
	 */
	public static void saveXPSUserId(Context context, String userId) {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEUserId, Context.MODE_PRIVATE);
        prefs.edit().putString("userId", userId).apply();
	}

	/**
	 * 获取用户ID
	 */
	public static String getXPSUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEUserId, Context.MODE_PRIVATE);
		// Defaults to "" rather than null, so after logout removes the key, callers get an empty
		// string and must test for emptiness, not null.
		return prefs.getString("userId", "");
	}

	/**
	 * 保存登录token
	 * @param context
	 * @param token
	 * @return void
	 */
	public static void saveXPSToken(Context context, String token)
			throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(STRING_SAVEToken,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("token", token);
		editor.apply();
	}

	/**
	 * 获取登录token
	 * @param context
	 * @return String 返回登录TOKEN
	 */
	public static String getXPSToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(STRING_SAVEToken,
				Context.MODE_PRIVATE);
		// Like the user id, this gives "" when the token was never saved or has been cleared.
		return prefs.getString("token", "");
	}

	/**
	 * Clears the login session on logout by writing null to login result, user info, user id and
	 * token, each null removing its key. It then wipes the saved credentials so getLoginParamsItem
	 * returns null, and sets the cart count to 0. SessionId, Organization, the advertise path,
	 * push data and the other stores are not touched here, so they survive logout.
	 */
	public static void removeAllSharedPreference(Context context)
			throws Exception {
        //在注销的时候需要清除LoginResult
        saveLoginResult(context,null);
		saveUserInfo(context, null);
        saveXPSUserId(context,null);
		saveXPSToken(context, null);
        //清除登录记录
        saveLoginParams(context,null);

		// Writes 0 rather than removing the count; 0 is also getShopcarNum's default, so both
		// states read the same.
		saveShopcarNum(context,0);
	}
	
    /**
     * 保存广告路径（以MD5形式保存）
     * @param context
     * @param path 广告路径
     */
	public static void saveAdvertisePath(Context context, String path) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEAdvertisePath, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Stores the MD5.getStringMD5String form of the path, not the path itself; a null path
		// skips hashing and removes the key.
		editor.putString("advertisePath", path == null ? null : MD5.getStringMD5String(path));
		editor.apply();
	}

	public static String getAdvertisePath(Context context) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(STRING_SAVEAdvertisePath, Context.MODE_PRIVATE);
		// Returns the hashed value, so a path can only be compared against it after being hashed
		// the same way; gives null when nothing was saved.
		return prefs.getString("advertisePath", null);
	}

    /**
     * 保存SessionId
     * @param context
     * @param sessionId
     */
	public static void saveSessionId(Context context, String sessionId) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(STRING_SAVESessionId, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("sessionId", sessionId);
		editor.apply();
	}
	
	public static String getSessionId(Context context) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(STRING_SAVESessionId, Context.MODE_PRIVATE);
		// Gives null when no session id was saved; removeAllSharedPreference leaves this value in
		// place.
		return prefs.getString("sessionId", null);
	}

	public static void saveUmengRegistrar(Context context, String deviceToken)
			throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEUmengRegistrar, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("device_token", deviceToken); 
		editor.apply();
	}

	public static String getUmengRegistrar(Context context) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEUmengRegistrar, Context.MODE_PRIVATE);
		// The device token defaults to "" when absent.
		return prefs.getString("device_token", "");
	}

	public static void savePushMsg(Context context, String pushObj)
			throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEUmengPush, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("pushObj", pushObj); 
		editor.apply();
	}

	public static String getPushMsg(Context context) throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEUmengPush, Context.MODE_PRIVATE);
		// Holds a single push payload string; each savePushMsg overwrites the last one, and null
		// means none is stored.
		return prefs.getString("pushObj", null);
	}

    /**
     * 保存消息通知
     */
    public static void saveMsgNotify(Context context, String msgNotify) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(
                STRING_SAVEMsgNotify, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("MsgNotify", msgNotify);
        editor.apply();
    }

    public static String getMsgNotify(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(
                STRING_SAVEMsgNotify, Context.MODE_PRIVATE);
        return prefs.getString("MsgNotify", null);
    }

    /**
     * 保存商城未读通知
     */
    public static void saveMallUnread(Context context, String msgNotify) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(
                STRING_SAVEMallUnreadNotify, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("MallUnreadNotify", msgNotify);
        editor.apply();
    }

    public static String getMallUnread(Context context) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(
                STRING_SAVEMallUnreadNotify, Context.MODE_PRIVATE);
        return prefs.getString("MallUnreadNotify", null);
    }
	
    /**
     * 保存用户登录的帐号信息（已登录）
     * @param context
     * @param loginParamsObj 登录参数
     * @return void
     */
	public static void saveLoginParams(Context context, LoginParamsItem loginParamsObj)
			throws Exception {
		// Writes the credentials into the MsgNotify file, so getLoginParamsItem must open that
		// same file to read them back.
		SharedPreferences prefs = context.getSharedPreferences(STRING_SAVEMsgNotify, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
        String account = null,password = null;
        // type starts at 1, the same default getLoginParamsItem uses. With a null item, account
        // and password are written as null, which removes them, and type is reset to 1.
        int type = 1;
        if(loginParamsObj!=null){
            account = loginParamsObj.userAccount;
            password = loginParamsObj.userPassword;
            type = loginParamsObj.userType;
        }
		editor.putString("account", account);
		editor.putString("password", password);
		editor.putInt("type",type);
		editor.apply();
	}
	
	/**
	 * 获取用户登录的帐号信息（已登录）
	 * @param context
	 * @return 帐号或密码为空时返回null
	 */
	public static LoginParamsItem getLoginParamsItem(Context context)throws Exception {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_SAVEMsgNotify, Context.MODE_PRIVATE);
		// Reads all three keys from the MsgNotify file that saveLoginParams writes.
		LoginParamsItem result = new LoginParamsItem();
		result.userAccount = prefs.getString("account", null);
		result.userPassword = prefs.getString("password", null);
		result.userType = prefs.getInt("type",1);
        // Both account and password must be present. For example, after removeAllSharedPreference
        // both keys are gone, so this returns null even though type still reads 1.
        if(result.userAccount==null||result.userPassword==null){
            return null;
        }
		return result;
	}
	public static void savePublishProtocol(Context context, String groupId) {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_PublishProtocol, Context.MODE_PRIVATE);
        // Only ever stores true, and no method here writes false, so once a group's agreement is
        // saved it stays set; groupId "7" gives key "protocol_7".
        prefs.edit().putBoolean("protocol_" + groupId, true).apply();
	}

	public static boolean getPublishProtocol(Context context, String groupId) {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_PublishProtocol, Context.MODE_PRIVATE);
		// Gives false for any group not yet saved.
		return prefs.getBoolean("protocol_" + groupId, false);
	}
	public static void savePublishProtocolOneCard(Context context, String groupId) {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_PublishProtocolOneCard, Context.MODE_PRIVATE);
        // Same pattern in its own file with the prefix "protocolOnecard_", so a group's three
        // agreement flags are independent of one another.
        prefs.edit().putBoolean("protocolOnecard_" + groupId, true).apply();
	}

	public static boolean getPublishProtocolOneCard(Context context, String groupId) {
		SharedPreferences prefs = context.getSharedPreferences(
				STRING_PublishProtocolOneCard, Context.MODE_PRIVATE);
		return prefs.getBoolean("protocolOnecard_" + groupId, false);
	}

    public static void savePublishProtocolPost(Context context, String groupId) {
        SharedPreferences prefs = context.getSharedPreferences(
                STRING_PublishProtocolPost, Context.MODE_PRIVATE);
        // The post variant uses the prefix "protocolPost_" in a third file.
        prefs.edit().putBoolean("protocolPost_" + groupId, true).apply();
    }

    public static boolean getPublishProtocolPost(Context context, String groupId) {
        SharedPreferences prefs = context.getSharedPreferences(
                STRING_PublishProtocolPost, Context.MODE_PRIVATE);
        return prefs.getBoolean("protocolPost_" + groupId, false);
    }

    public static void saveAppMenuBarMsg(Context context, String code, String jsonObj) {
        SharedPreferences prefs = context.getSharedPreferences(
                Save_AppMenuBarMsg, Context.MODE_PRIVATE);
        // The menu code itself is the key, so each code keeps its own JSON string and saving the
        // same code again replaces it.
        prefs.edit().putString(code, jsonObj).apply();
    }

    public static String getAppMenuBarMsg(Context context, String code) {
        SharedPreferences prefs = context.getSharedPreferences(
                Save_AppMenuBarMsg, Context.MODE_PRIVATE);
        // Gives null for a code never saved.
        return prefs.getString(code, null);
    }
	
    /**
     * 保存用户组织
     * @param context
     * @param organization
     */
	public static void saveOrganization(Context context, String organization) {
		SharedPreferences prefs = context.getSharedPreferences(
				Save_Organization, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// A null organization removes the key, after which getOrganization returns null.
		editor.putString("organization", organization);
		editor.apply();
    }

	public static String getOrganization(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				Save_Organization, Context.MODE_PRIVATE);
        return prefs.getString("organization", null);
    }

    /**
     * 保存购物车的数量
     * @param context
     * @param num
     * @return void
     */
	public static void saveShopcarNum(Context context,int num){
		SharedPreferences prefs = context.getSharedPreferences(Save_ShopcarNum, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Stored as an int and overwritten on each save; removeAllSharedPreference resets it to 0.
		editor.putInt("shopcarNum",num);
		editor.apply();
	}
	
	/**
	 * 获取购物车的数量
	 * @param context
	 * @return int
	 */
	public static int getShopcarNum(Context context){
		SharedPreferences prefs = context.getSharedPreferences(
				Save_ShopcarNum, Context.MODE_PRIVATE);
		return prefs.getInt("shopcarNum",0);
	}
	
	
    /**
     * 保存自动清除cache的时间
     * @param context
     * @param time 时间
     * @return void
     */
	public static void saveAutoCleanCache(Context context,long time){
		SharedPreferences prefs = context.getSharedPreferences(Save_AutoCleanCache, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong("time",time);
		editor.apply();
	}
	
	/**
	 * 获取自动清除cache的时间
	 * @param context
	 * @return long 返回自动清除cache的时间，默认返回-1
	 */
	public static long getAutoCleanCache(Context context){
		SharedPreferences prefs = context.getSharedPreferences(
				Save_AutoCleanCache, Context.MODE_PRIVATE);
		// -1 marks "never saved", distinct from any saved non-negative time.
		return prefs.getLong("time",-1);
	}

    /**
     * 保存Demo参数
     * @param url_b
     * @param url
     * @param url_mall
     * @param url_dorm
     * @param code
     * @param isnomalUrl
     */
    public static void saveDemoConfig(Context context,String url_b,String url,String url_mall,String url_dorm,String code,String isnomalUrl){
        SharedPreferences prefs = context.getSharedPreferences(Demo_Config, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // All six values go into one editor and are applied together, so a getDemoConfig read
        // afterwards sees a consistent set; any null argument removes its key.
        editor.putString("base_url",url_b);
        editor.putString("url",url);
        editor.putString("url_mall",url_mall);
        editor.putString("url_dorm",url_dorm);
        editor.putString("code",code);
        editor.putString("isNormalUrl",isnomalUrl);
        editor.apply();
    }

    /**
     * 获取demo参数
     * @param context
     * @param key
     */
    public static String getDemoConfig(Context context,String key){
        SharedPreferences prefs = context.getSharedPreferences(
                Demo_Config, Context.MODE_PRIVATE);
        // key must be one of "base_url", "url", "url_mall", "url_dorm", "code" or "isNormalUrl" as
        // written by saveDemoConfig; any other or unsaved key gives null. isNormalUrl is kept as a
        // string, not a boolean.
        return prefs.getString(key,null);
    }

    /**
     * 保存栏目点击记录
     * @param context
     * @param json
     */
    public static void saveColumnClickObj(Context context,String json){
        SharedPreferences prefs = context.getSharedPreferences(
                ColumnClickRecord, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // The whole click record is one JSON string, and each save replaces it rather than
        // merging.
        editor.putString("json",json);
        editor.apply();
    }

    /**
     * 获取栏目点击记录
     * @param context
     */
    public static String getColumnClickObj(Context context){
        SharedPreferences prefs = context.getSharedPreferences(
                ColumnClickRecord, Context.MODE_PRIVATE);
        return prefs.getString("json",null);
    }
	
	/**
	 * 保存是否离线推送
	 * @param context
	 * @param push
	 */
	public static void saveIsOffLinePush(Context context,Boolean push){
        SharedPreferences prefs = context.getSharedPreferences(IsOffLinePush, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // push is a Boolean object; a null value is unboxed for putBoolean and throws
        // NullPointerException.
        editor.putBoolean("isOffLinePush",push);
        editor.apply();
	}
	
	public static boolean isOffLinePush(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IsOffLinePush, Context.MODE_PRIVATE);
        // Gives false until a value is saved.
        return prefs.getBoolean("isOffLinePush",false);
	}
	
	/**
	 * 保存启动推送时间
	 * @param context
	 * @param openPushTime
	 */
	public static void saveOpenPushTime(Context context, long openPushTime) {
		SharedPreferences prefs = context.getSharedPreferences(
				OPEN_PUSH_TIME, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putLong("openPushTime", openPushTime);
        editor.apply();
	}
	
	public static Long getOpenPushTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				OPEN_PUSH_TIME, Context.MODE_PRIVATE);
		// The primitive long is boxed into a Long, so the result is never null; 0 means never
		// saved.
		return prefs.getLong("openPushTime", 0L);
	}
	
	/**
	 * 是否已经不是第一次打开
	 */
	public static boolean isNotFirstOpen(Context context){
        SharedPreferences prefs = context.getSharedPreferences(IS_FIRST_OPEN, Context.MODE_PRIVATE);
        // Reads key "isFirstOpen" and gives false when it was never written, so a fresh install
        // reports the first open; it reads true only after saveIsNotFirstOpen(context, true).
        return prefs.getBoolean("isFirstOpen",false);
	}
	
	public static void saveIsNotFirstOpen(Context context, boolean isFirstOpen){
        SharedPreferences prefs = context.getSharedPreferences(IS_FIRST_OPEN, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // Stores the argument as given under "isFirstOpen", the key isNotFirstOpen reads back.
        editor.putBoolean("isFirstOpen",isFirstOpen);
        editor.apply();
	}

    /**
     * 隐私
     */
    public static void savePrivacy(Context context, boolean isPrivacy){
        SharedPreferences prefs = context.getSharedPreferences(CampusCode, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // Privacy shares the campusCode file with ReadPrivacy but uses its own key.
        editor.putBoolean(Privacy,isPrivacy);
        editor.apply();
    }
    public static boolean getPrivacy(Context context){
        SharedPreferences prefs = context.getSharedPreferences(CampusCode, Context.MODE_PRIVATE);
        // Gives false until savePrivacy runs.
        return prefs.getBoolean(Privacy,false);
    }
	
    /**
     * 阅读隐私
     */
    public static void saveReadPrivacy(Context context, boolean isReadPrivacy){
        SharedPreferences prefs = context.getSharedPreferences(CampusCode, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        // The ReadPrivacy key is independent of Privacy within the same file.
        editor.putBoolean(ReadPrivacy,isReadPrivacy);
        editor.apply();
    }
    
    public static boolean getReadPrivacy(Context context){
        SharedPreferences prefs = context.getSharedPreferences(CampusCode, Context.MODE_PRIVATE);
        // Gives false until saveReadPrivacy runs.
        return prefs.getBoolean(ReadPrivacy,false);
    }
}
