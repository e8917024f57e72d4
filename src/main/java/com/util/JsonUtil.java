/*
 * Parses JSON text into an instance of the given class with a new Gson for each call.
 */
package com.util;

import com.google.gson.Gson;

/**
 * JSON 文本转实体
 */
public class JsonUtil {

	public static <T> T fromJson(String json, Class<T> cls) {
		return new Gson().fromJson(json, cls);
	}
}
