/*
 * Converts between supplementary-plane characters and an escaped ASCII form: convertToUnicode
 * escapes text for sending, convertToTag unescapes it, and replaceEmoji unescapes every string in
 * a JSON tree in place.
 */
package com.priledor.emoji;

import com.model.Configs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情与服务器文本形式互转：表情（辅助平面字符）存为 Configs.UnicodeTag 加 5 位十六进制，也认 Configs.unicodeTag 加 4 位
 */
public class EmojiUtils {

	/**
	 * Group 1 matches UnicodeTag plus five hex digits and group 2 matches unicodeTag plus four;
	 * each match fills exactly one of them.
	 */
	private static final Pattern ESCAPE = Pattern.compile(Pattern.quote(Configs.UnicodeTag) + "([0-9a-fA-F]{5})|"
			+ Pattern.quote(Configs.unicodeTag) + "([0-9a-fA-F]{4})");

	/** 表情字符 -> 转义文本（发送前） */
	public static String convertToUnicode(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); ) {
			int cp = text.codePointAt(i);
			// Only code points 0x10000 to 0xFFFFF are escaped, the range whose hex has exactly
			// five digits; for example U+1F600 becomes UnicodeTag followed by "1f600".
			if (cp > 0xFFFF && cp < 0x100000) sb.append(Configs.UnicodeTag).append(Integer.toHexString(cp));
			else sb.appendCodePoint(cp);
			i += Character.charCount(cp);
		}
		return sb.toString();
	}

	/** 转义文本 -> 表情字符（显示前） */
	public static String convertToTag(String text) {
		if (text == null) return null;
		Matcher m = ESCAPE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int cp = Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2), 16);
			// quoteReplacement keeps any $ or \ in the decoded text from being read as a group
			// reference.
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(cp))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static CharSequence getEmojiCharSequence(String text) {
		return convertToTag(text);
	}

	/** 把 JSONObject / JSONArray 里所有字符串的转义表情还原 */
	public static Object replaceEmoji(Object json) {
		try {
			if (json instanceof String) return convertToTag((String) json);
			if (json instanceof JSONObject) {
				JSONObject obj = (JSONObject) json;
				for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
					String key = it.next();
					// Values are written back under the same keys, so nested objects and arrays
					// change in place and the same instance is returned.
					obj.put(key, replaceEmoji(obj.get(key)));
				}
			} else if (json instanceof JSONArray) {
				JSONArray arr = (JSONArray) json;
				for (int i = 0; i < arr.length(); i++) {
					arr.put(i, replaceEmoji(arr.get(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static void replaceEmojiIntro(JSONArray arr) {
		replaceEmoji(arr);
	}
}
