/*
 * Turns the query part of a URL into a key/value map. Only text after the first '?' is read, pairs
 * are split on '&' and values are URL-decoded as UTF-8. For example "p?id=5&name=a%20b&flag" gives
 * {id=5, name=a b}.
 */
package com.common.umeng;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 解析链接 ? 后的参数
 */
public class UrlParse {

	public static HashMap<String, String> getUrlParams(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			return map;
		}
		for (String pair : url.substring(start + 1).split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without '=' or with an empty key, such as "flag" or "=x", are dropped. A
			// repeated key keeps its last value.
			if (eq > 0) {
				map.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
		return map;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			// A malformed escape such as "%zz" makes the decoder throw, so the raw text is kept.
			return value;
		}
	}
}
