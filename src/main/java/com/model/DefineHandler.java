/*
 * Maps server codes to local values with static, stateless helpers. It sums unread counts from the
 * saved notify JSON, resolves NativeType and NewcomersType by code, and picks a reservation icon.
 */
package com.model;

import android.content.Context;

import com.zc.hsxy.R;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * 服务端代码与本地类型的对照
 */
public class DefineHandler {

	/** 在线咨询类型：入学办理、离校办理、通用办事 */
	public static final String QAType_RXBL = "RXBL";
	public static final String QAType_LXBL = "LXBL";
	public static final String QAType_TYBS = "TYBS";

	/**
	 * 未读消息总数（保存的 MsgNotify 中各类数量之和）
	 */
	public static int getAllUnreadCount(Context context) {
		int count = 0;
		try {
			// If the saved value fails to parse, for example because it is null or not JSON, the
			// exception is swallowed and the method returns 0.
			JSONObject obj = new JSONObject(SharedPreferenceHandler.getMsgNotify(context));
			for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
				// optInt gives 0 for values that are not numbers, so {"a":2,"b":"x","c":3} sums to
				// 5.
				count += obj.optInt(it.next());
			}
		} catch (Exception e) {
		}
		return count;
	}

	public static NativeType getNativeType(String nativeCode) {
		for (NativeType type : NativeType.values()) {
			// The match is against the exact, case-sensitive constant name. An unknown or null
			// code returns null, so callers must check for it.
			if (type.name().equals(nativeCode)) {
				return type;
			}
		}
		return null;
	}

	public static NewcomersType getNewcomersType(String code) {
		for (NewcomersType type : NewcomersType.values()) {
			// Server codes leave out the "Type_" prefix, so "HS_001" matches Type_HS_001. An
			// unknown code falls back to Type_None, never null.
			if (type.name().equals("Type_" + code)) {
				return type;
			}
		}
		return NewcomersType.Type_None;
	}

	/**
	 * 预约类型图标：订单为缴费图标，其他为物品图标
	 */
	public static int getEnrolReservationType(String typeCode) {
		// The comparison ignores case, so "ORDER" also gets the payment icon, and null gets the
		// goods icon.
		return "order".equalsIgnoreCase(typeCode) ? R.drawable.icon_jiaofei : R.drawable.icon_wupin;
	}
}
