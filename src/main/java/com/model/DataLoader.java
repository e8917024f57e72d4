/*
 * Central singleton for server calls, stored session and settings, request parameter maps and
 * screen navigation. init must run first, since every preference read and error message uses the
 * stored application context. A request's params become a form POST; the response is posted to the
 * main thread. There saveSession stores settings, login or logout effects before the listener's
 * taskFinished runs. Login state and settings are later read back from preferences by the getters.
 */
package com.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.util.MD5;
import com.util.Utils;
import com.zc.hsxy.ActivityDetailsActivity;
import com.zc.hsxy.CommunitydetailsActivity;
import com.zc.hsxy.InformationDetailsActivity;
import com.zc.hsxy.LoginActivity;
import com.zc.hsxy.PostDetailsActivity;
import com.zc.hsxy.PublishRecruitDetailsActivity;
import com.zc.hsxy.R;
import com.zc.hsxy.SecondHandandLostDetailsActivity;
import com.zc.hsxy.SurveyTopicActivity;
import com.zc.hsxy.WebViewActivity;
import com.zc.hsxy.phaset.ImageTextActivity;
import com.zc.hsxy.phaset.deals.CheckOrderInfoActivity;
import com.zc.hsxy.phaset.deals.GroupBuyDetailActivity;
import com.zc.hsxy.store.activity.StoreGoodsMoreDetailsActivity;
import com.zc.hsxy.teaching_center.CoursewareDetailActivity;
import com.zc.hsxy.teaching_center.OnlineTeachingDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 数据加载：接口请求（表单 POST 到 Configs.ServerUrl + 方法名，结果在主线程回调）、
 * 登录状态、系统设置、接口参数和资源跳转
 */
public class DataLoader {

	/**
	 * Created when the class loads. One OkHttp client is shared so all calls reuse its connection
	 * pool, with connect and read timeouts of Configs.TimeOut seconds.
	 */
	private static final DataLoader sInstance = new DataLoader();
	private final OkHttpClient mClient = new OkHttpClient.Builder()
			.connectTimeout(Configs.TimeOut, TimeUnit.SECONDS).readTimeout(Configs.TimeOut, TimeUnit.SECONDS).build();
	/** 验证码图片与发送短信验证码共用的标识 */
	private final String mUuid = UUID.randomUUID().toString();
	/**
	 * The application context, so the singleton does not keep an activity alive.
	 */
	private Context mContext;

	public static DataLoader getInstance() {
		return sInstance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * 发起接口请求：taskStarted 在调用线程，taskFinished 在主线程，结果为 JSONObject、JSONArray、String 或 Error
	 */
	public void startTaskForResult(final TaskType type, Map<String, ?> params, final TaskListener listener) {
		// taskStarted runs synchronously on the calling thread, before the request is even built.
		if (listener != null) {
			listener.taskStarted(type);
		}
		FormBody.Builder form = new FormBody.Builder();
		// Null values are skipped; others go through String.valueOf, so 20 becomes "20", true
		// becomes "true" and a JSONObject becomes its JSON text.
		if (params != null) {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					form.add(entry.getKey(), String.valueOf(entry.getValue()));
				}
			}
		}
		// The task's method name is appended to Configs.ServerUrl. The client-code header goes
		// with every request.
		Request.Builder request = new Request.Builder().url(Configs.ServerUrl + type.method()).post(form.build())
				.header("XPS-ClientCode", Configs.ClientCode);
		// The user id and token headers are added only while both are stored and non-empty.
		if (isLogin()) {
			request.header("XPS-UserId", getHeaderUsetId()).header("XPS-Token", SharedPreferenceHandler.getXPSToken(mContext));
		}
		// enqueue returns at once. The callbacks run on OkHttp's threads, which is why both go
		// through finish.
		mClient.newCall(request.build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Any IOException, such as no network or a timeout, reaches the listener as an
				// Error carrying the network-unavailable string.
				finish(type, new Error(mContext.getString(R.string.internet_avaiable_false)), listener);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read as UTF-8 and parsed by Utils.getLocalJsonFile; whatever that
				// returns is delivered as the result.
				finish(type, Utils.getLocalJsonFile(new InputStreamReader(response.body().byteStream(), "UTF-8")), listener);
			}
		});
	}

	private void finish(final TaskType type, final Object result, final TaskListener listener) {
		// A handler on the main looper moves both the session save and the listener call onto the
		// UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Only JSONObject results can carry session data. Saving first means the listener
				// already sees the new login state.
				if (result instanceof JSONObject) {
					saveSession(type, (JSONObject) result);
				}
				if (listener != null) {
					// The third argument is true in every path shown here.
					listener.taskFinished(type, result, true);
				}
			}
		});
	}

	/**
	 * 保存设置、登录信息；注销成功时清除
	 */
	private void saveSession(TaskType type, JSONObject result) {
		// Parsing or storage errors are caught here, so the listener is still called.
		try {
			JSONObject item = result.optJSONObject("item");
			switch (type) {
				case TaskOrMethod_SettingsGet:
					// The whole response is kept as text; getSetting parses it again on every
					// read.
					SharedPreferenceHandler.saveSetting(mContext, result.toString());
					break;
				case TaskOrMethod_UserLogin:
					// Token, user id, full response and user item are saved only when both item
					// and token are present. After that isLogin is true and later requests carry
					// the auth headers.
					if (item != null && result.has("token")) {
						SharedPreferenceHandler.saveXPSToken(mContext, result.optString("token"));
						SharedPreferenceHandler.saveXPSUserId(mContext, item.optString("id"));
						SharedPreferenceHandler.saveLoginResult(mContext, result.toString());
						SharedPreferenceHandler.saveUserInfo(mContext, item.toString());
					}
					break;
				case TaskOrMethod_UserGetUser:
					// The profile is saved only when its id matches the logged-in user, so loading
					// someone else's profile does not overwrite one's own.
					if (item != null && isLogin() && item.optString("id").equals(getHeaderUsetId())) {
						SharedPreferenceHandler.saveUserInfo(mContext, item.toString());
					}
					break;
				case TaskOrMethod_UserLogout:
					if ("1".equals(result.optString("result"))) {
						// Clearing all preferences also removes the token and user id, which makes
						// isLogin false.
						SharedPreferenceHandler.removeAllSharedPreference(mContext);
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------- 系统设置（SettingsGet 的结果） ----------

	private JSONObject getSetting() {
		try {
			return new JSONObject(SharedPreferenceHandler.getSetting(mContext));
		} catch (Exception e) {
			// A missing or unparsable setting yields an empty object, so the getters return "" or
			// null instead of throwing.
			return new JSONObject();
		}
	}

	private static String optString(JSONObject obj, String key) {
		// A missing section gives "" rather than null.
		return obj == null ? "" : obj.optString(key);
	}

	/** "settings" 中的值，如 operate、registerQA、aboutUrl、residence */
	public String getSettingKey(String key) {
		return optString(getSetting().optJSONObject("settings"), key);
	}

	public String getSettingsKey(String key) {
		return getSettingKey(key);
	}

	/** "config"：学期等配置 */
	public JSONObject getSettingConfig() {
		// Null when the stored settings have no config object.
		return getSetting().optJSONObject("config");
	}

	public String getSettingConfigKey(String key) {
		return optString(getSettingConfig(), key);
	}

	public String getUserAgreementPath() {
		return getSettingKey("agreementUrl");
	}

	public String getPrivacyPath() {
		return getSettingKey("privacyUrl");
	}

	// ---------- 用户 ----------

	public boolean isLogin() {
		// Both the stored user id and the token must be non-empty.
		return getHeaderUsetId().length() > 0 && SharedPreferenceHandler.getXPSToken(mContext).length() > 0;
	}

	public String getHeaderUsetId() {
		return SharedPreferenceHandler.getXPSUserId(mContext);
	}

	public JSONObject getUserInfoObj() {
		try {
			// Parsed fresh on every call. Null when nothing is stored or it is not valid JSON, so
			// each caller below checks for null.
			return new JSONObject(SharedPreferenceHandler.getUserInfo(mContext));
		} catch (Exception e) {
			return null;
		}
	}

	public String getUsetInfoKey(String key) {
		return optString(getUserInfoObj(), key);
	}

	public int getUserType() {
		JSONObject user = getUserInfoObj();
		// 0 when no user info is stored.
		return user == null ? 0 : user.optInt("userType");
	}

	public boolean isBindingStu() {
		JSONObject user = getUserInfoObj();
		return user != null && user.optBoolean("bindingStu");
	}

	public boolean isPostAgree() {
		JSONObject user = getUserInfoObj();
		return user != null && user.optBoolean("postAgree");
	}

	public void setPostAgree() {
		setUserFlag("postAgree");
	}

	public void setOneCardAgree() {
		setUserFlag("oneCardAgree");
	}

	private void setUserFlag(String key) {
		try {
			// Read, set to true, write back. With no stored user info the null result throws, the
			// exception is caught and nothing is written.
			SharedPreferenceHandler.saveUserInfo(mContext, getUserInfoObj().put(key, true).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 图片验证码地址 */
	public String getUserVerifyimageUrl() {
		// The same mUuid goes into getUserSendPhoneCodeParams, tying the image code to the SMS
		// request.
		return Configs.ServerUrl + "UserVerifyimage?uuid=" + mUuid;
	}

	// ---------- 列表 ----------

	/** 把 more 接在 list 后面 */
	public JSONArray joinJSONArray(JSONArray list, JSONArray more) {
		JSONArray result = new JSONArray();
		// A null array counts as empty and neither input is changed. For example, [a, b] and [c]
		// give [a, b, c].
		for (JSONArray array : new JSONArray[]{list, more}) {
			for (int i = 0; array != null && i < array.length(); i++) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	/** 把 item 放在 list 最前面 */
	public JSONArray insertStacktop(JSONArray list, JSONObject item) {
		// For example, item x with list [a, b] gives [x, a, b].
		return joinJSONArray(new JSONArray().put(item), list);
	}

	// ---------- 跳转 ----------

	public boolean needLoginNativetype(NativeType type) {
		// Null, meaning an unknown code, needs no login.
		return type != null && type.needLogin;
	}

	/**
	 * 服务项：有 nativeCode 打开对应原生页面（需登录而未登录时打开登录页，loginChecked 为调用方已检查），
	 * 否则有 url 时用 WebViewActivity 打开
	 */
	public void openNativeOrThirdWeb(Context context, JSONObject item, boolean loginChecked) {
		// An empty or unknown nativeCode gives null, which moves on to the url branch.
		NativeType type = DefineHandler.getNativeType(item.optString("nativeCode"));
		Intent intent;
		if (type != null) {
			// The login screen replaces the target only when the caller has not checked login, the
			// page needs it and no one is logged in. The extras below are added either way.
			intent = new Intent(context, !loginChecked && type.needLogin && !isLogin() ? LoginActivity.class : type.activity);
			// A code of 0 is left out of the extras.
			if (type.code != 0)
				intent.putExtra("nativeCode", type.code);
		} else if (item.optString("url").length() > 0) {
			intent = new Intent(context, WebViewActivity.class).putExtra("url", item.optString("url"));
		} else {
			// With neither a native page nor a url, nothing opens.
			return;
		}
		start(context, intent.putExtra("title", item.optString("name")).putExtra("id", item.optString("id")));
	}

	/**
	 * 按资源类型打开详情（2 圈子，3 活动，4 资讯，6 图文，9 帖子，15 商品，17 二手/失物，21 招聘，23 问卷，28 团购，29 在线教学，30 课件）；
	 * 其他类型按服务项打开
	 */
	public void openResource(Context context, int ownerResource, JSONObject item) {
		String id = item.optString("id");
		// The id goes in as a string under "id"; a few cases below add or replace extras.
		Intent intent = new Intent().putExtra("id", id).putExtra("resouceType", ownerResource);
		Class<?> detail;
		switch (ownerResource) {
			case 2:
				detail = CommunitydetailsActivity.class;
				break;
			case 3:
				detail = ActivityDetailsActivity.class;
				break;
			case 23:
				detail = SurveyTopicActivity.class;
				break;
			case 9:
				detail = PostDetailsActivity.class;
				break;
			case 15:
				detail = StoreGoodsMoreDetailsActivity.class;
				// The store page also receives the id as "shopId".
				intent.putExtra("shopId", id);
				break;
			case 17:
				detail = SecondHandandLostDetailsActivity.class;
				// The item's "type" becomes nativeCode, defaulting to 1 when absent.
				intent.putExtra("goodsid", id).putExtra("nativeCode", item.optInt("type", 1));
				break;
			case 21:
				detail = PublishRecruitDetailsActivity.class;
				break;
			case 28:
				detail = GroupBuyDetailActivity.class;
				// Replaces the string id with a long, since optLong also parses numeric strings:
				// "42" becomes 42L.
				intent.putExtra("id", item.optLong("id"));
				break;
			case 4:
				detail = InformationDetailsActivity.class;
				break;
			case 6:
				detail = ImageTextActivity.class;
				break;
			case 29:
				detail = OnlineTeachingDetailActivity.class;
				break;
			case 30:
				detail = CoursewareDetailActivity.class;
				break;
			default:
				// Any other code, including 0 from a missing field, goes through
				// openNativeOrThirdWeb with login still to be checked.
				openNativeOrThirdWeb(context, item, false);
				return;
		}
		// The target class is set last, after all the extras.
		start(context, intent.setClass(context, detail));
	}

	public void openResourceMsg(Context context, int fromResource, JSONObject resource) {
		openResource(context, fromResource, resource);
	}

	/** 网页中 accessresource://gotopage?type=资源类型&id=...; type=groupbuying 为团购券码 (id 即券码), 去核销 */
	public void openQrcodeSources(Context context, HashMap<String, String> params, String type, String id, boolean loginChecked) {
		try {
			// For group-buying codes, id is the coupon code and opens the order check screen in QR
			// mode.
			if ("groupbuying".equals(type)) {
				start(context, new Intent(context, CheckOrderInfoActivity.class).putExtra("QRcode", true).putExtra("verifyCode", id));
				return;
			}
			// type must parse as an integer; otherwise the exception is caught and nothing opens.
			// The query params become the item, with id overriding any id in them. For example,
			// type "4" opens the news detail page.
			openResource(context, Integer.parseInt(type), new JSONObject(params).put("id", id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开保存的推送消息（extra 中的 ownerResource / nativeCode / url），打开后清除
	 */
	public void pushApplication(Context context) {
		try {
			String msg = SharedPreferenceHandler.getPushMsg(context);
			if (msg == null) {
				return;
			}
			// Cleared before parsing, so a stored message is acted on at most once even if it
			// turns out to be bad.
			SharedPreferenceHandler.savePushMsg(context, null);
			JSONObject obj = new JSONObject(msg);
			// Fields are read from "extra" when present, else from the top level.
			JSONObject item = obj.has("extra") ? obj.optJSONObject("extra") : obj;
			// A missing ownerResource gives 0, which falls to the nativeCode/url handling.
			openResource(context, item.optInt("ownerResource"), item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-activity context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	// ---------- 接口参数 ----------

	private static HashMap<String, Object> params(Object... keyValues) {
		// Reads alternating keys and values; keys must be Strings and the count must be even. For
		// example, ("pageNo", 2, "pageSize", 20) gives {pageNo=2, pageSize=20}. Null values stay
		// in the map and are dropped when the form is built.
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	public HashMap<String, Object> getPayData(String orderNum, int payType, String name, String type) {
		return params("orderNum", orderNum, "payType", payType, "name", name, "type", type);
	}

	public HashMap<String, Object> getShopCarPayData(String dealNumber, int payType, String name) {
		return params("dealNumber", dealNumber, "payType", payType, "name", name);
	}

	public HashMap<String, Object> getWaitPayCenterData(String orderNum, int payType, double money, String type) {
		return params("orderNum", orderNum, "payType", payType, "money", money, "type", type);
	}

	public HashMap<String, Object> setOriginalPayResult(String orderNum, int payType, String payOrderNo) {
		return params("orderNum", orderNum, "payType", payType, "payOrderNo", payOrderNo);
	}

	public HashMap<String, Object> getPayUrl(String type) {
		return params("type", type);
	}

	public HashMap<String, Object> getWay(String sign, String payType, String requestXml) {
		return params("sign", sign, "payType", payType, "requestXml", requestXml);
	}

	public HashMap<String, Object> PayCostAddBankCard(String id, String name, String cardNum) {
		return params("id", id, "name", name, "cardNum", cardNum);
	}

	public HashMap<String, Object> refundCost(long id, String reason, double money, String deliverFee) {
		return params("id", id, "reason", reason, "money", money, "deliverFee", deliverFee);
	}

	public HashMap<String, Object> getEnrolGetEnrolParams(String id) {
		return params("id", id);
	}

	public HashMap<String, Object> getEnrolGetEnrolParams(String id, String code) {
		return params("id", id, "code", code);
	}

	public HashMap<String, Object> getEnrolGetEnrolParamsCode(String code) {
		return params("code", code);
	}

	public HashMap<String, Object> getSaveEnrolParams(String id, String code, JSONObject data) {
		// data is a JSONObject and is sent as its JSON text.
		return params("id", id, "code", code, "data", data);
	}

	public HashMap<String, Object> getNewcomersEnrollist(int type) {
		return params("type", type);
	}

	public HashMap<String, Object> getInformBook(int type) {
		return params("type", type);
	}

	public HashMap<String, Object> getEnrolSaveStudentInfoParams(String data) {
		return params("data", data);
	}

	public HashMap<String, Object> getEnrolSavePurchaseGoodsParams(String data) {
		return params("data", data);
	}

	public HashMap<String, Object> getEnrolDormateParams(String data) {
		return params("data", data);
	}

	public HashMap<String, Object> getSaveBedSelectParams(String bedId) {
		return params("bedId", bedId);
	}

	public HashMap<String, Object> getEnrolRoomCheckParams(String lqh) {
		return params("lqh", lqh);
	}

	public HashMap<String, Object> dormStaffCheckAccount() {
		// An empty map: the request sends no form fields.
		return params();
	}

	public HashMap<String, Object> getGreenChanne(String status, int type) {
		return params("status", status, "type", type);
	}

	public HashMap<String, Object> getGreenChannelSaveParams(String phone, String info, int type, String time) {
		return params("phone", phone, "info", info, "type", type, "time", time);
	}

	public HashMap<String, Object> getGreenChannelSaveParams2(String phone, String info, int type, String money, String imgIds) {
		return params("phone", phone, "info", info, "type", type, "money", money, "imgIds", imgIds);
	}

	public HashMap<String, Object> getStumessageParams(int pageNo) {
		// The page size is fixed at 20.
		return params("pageNo", pageNo, "pageSize", 20);
	}

	public HashMap<String, Object> getInformationListParams(int pageNo, int pageSize, String columnCode) {
		return params("pageNo", pageNo, "pageSize", pageSize, "columnCode", columnCode);
	}

	public HashMap<String, Object> getSecondHandSearch(String keyword, int pageNo, int pageSize, String resourceType, String secondOrLost) {
		return params("keyword", keyword, "pageNo", pageNo, "pageSize", pageSize, "resourceType", resourceType, "secondOrLost", secondOrLost);
	}

	public HashMap<String, Object> contactDetail(String id) {
		return params("id", id);
	}

	public HashMap<String, Object> teachingOnlinePraise(String id, int likeStatus) {
		return params("id", id, "likeStatus", likeStatus);
	}

	public HashMap<String, Object> coursewareDetail(String id) {
		return params("id", id);
	}

	public HashMap<String, Object> getUserSendPhoneCodeParams(String imgCode, String phone, String type) {
		// Carries the same mUuid as the captcha image URL.
		return params("imgCode", imgCode, "phone", phone, "type", type, "uuid", mUuid);
	}

	/** 注册：密码与登录一样加密 */
	public HashMap<String, Object> getNewRegisterParams(String phone, String nickName, String password, String phoneCode) {
		// The password is not sent as typed: a fixed prefix is prepended and the result is
		// MD5-hashed twice.
		return params("phone", phone, "nickName", nickName, "phoneCode", phoneCode,
				"password", MD5.getStringMD5String(MD5.getStringMD5String("jw134#%pqNLVfn" + password)));
	}

	public HashMap<String, Object> getGroupBuyingGoodsInfo(long id) {
		return params("id", id);
	}

	public HashMap<String, Object> getGroupBuyingListParams(int pageNo, int pageSize) {
		return params("pageNo", pageNo, "pageSize", pageSize);
	}

	public HashMap<String, Object> setGoodsListGoodsTypeParams(String keyword, String shopId, String parentType, String subType, String schema, int pageNo) {
		// The page size is fixed at 20 here too.
		return params("keyword", keyword, "shopId", shopId, "parentType", parentType, "subType", subType, "schema", schema,
				"pageNo", pageNo, "pageSize", 20);
	}

	public HashMap<String, Object> getMoreGoodsListParams(int showType) {
		return params("showType", showType);
	}

	public HashMap<String, Object> getCustomGoodsListParams(long shopId) {
		return params("shopId", shopId);
	}

	public HashMap<String, Object> getShopHomePageInfoParams(String shopId) {
		return params("shopId", shopId);
	}

	public HashMap<String, Object> setsaveShoppingCarTypeParams(int count, Object color, Object size, String price, Object goodsId, boolean isAdd, Object classes) {
		// Null Object values are not sent, and isAdd goes out as "true" or "false".
		return params("count", count, "color", color, "size", size, "price", price, "goodsId", goodsId, "isAdd", isAdd, "classes", classes);
	}

	public HashMap<String, Object> getShoppingCarCheckGoodsParams(String ids) {
		return params("ids", ids);
	}

	public HashMap<String, Object> setDelShoppingCarTypeParams(String ids) {
		return params("ids", ids);
	}

	public HashMap<String, Object> setFavoriteTypeParams(String resourceType, String resourceIds, String statuses) {
		return params("resourceType", resourceType, "resourceIds", resourceIds, "statuses", statuses);
	}

	public HashMap<String, Object> setsaveOrders(String data) {
		return params("data", data);
	}

	public HashMap<String, Object> shopAndOrdersCancelOrders(String orderNum, String reason) {
		return params("orderNum", orderNum, "reason", reason);
	}

	public HashMap<String, Object> setSaveUserAddressTypeParams(String name, String phone, String address, String mark, String building) {
		return params("name", name, "phone", phone, "address", address, "mark", mark, "building", building);
	}
}
