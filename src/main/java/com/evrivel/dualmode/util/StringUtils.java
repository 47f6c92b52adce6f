/*
 * Null-tolerant checks for strings, collections and maps, plus a few validators and text
 * conversions; no method here throws on a null argument.
 */
package com.evrivel.dualmode.util;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 字符串是否为空：null、空白或文本"null"都算空
	 */
	public static boolean isEmpty(String str) {
		if (str == null) {
			return true;
		}
		String s = str.trim();
		// Because the text is trimmed first, " NULL " and whitespace-only text also count as
		// empty.
		return s.length() == 0 || "null".equalsIgnoreCase(s);
	}

	/**
	 * 列表（含JSONArray）是否为空
	 */
	public static boolean isEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * Map（含JSONObject）是否为空
	 */
	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	/**
	 * 为空时返回""，否则返回原值
	 */
	public static String isEmptyInit(String str) {
		// A non-empty value comes back untrimmed.
		return isEmpty(str) ? "" : str;
	}

	/**
	 * json字符串是否为空：null、""、"null"、"[]"、"{}"
	 */
	public static boolean isJsonEmpty(String json) {
		if (isEmpty(json)) {
			return true;
		}
		String s = json.trim();
		return "[]".equals(s) || "{}".equals(s);
	}

	/**
	 * 手机号码验证
	 */
	public static boolean isPhone(String phone) {
		// Accepts exactly 11 digits, starting with 1 and then 3 to 9, after trimming surrounding
		// spaces.
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone.trim());
	}

	/**
	 * 邮箱验证
	 */
	public static boolean emailValidate(String email) {
		return email != null
				&& Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email.trim());
	}

	/**
	 * 密码长度验证（6-20位）
	 */
	public static boolean numLengthVdt(String password) {
		return password != null && password.length() >= 6 && password.length() <= 20;
	}

	/**
	 * 半角转全角，使文字换行整齐
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// Space (32) becomes the ideographic space 12288, and printable ASCII 33 to 126 shifts
			// by 65248 into the fullwidth forms, so 'A' (65) becomes 65313. Other characters stay
			// as they are.
			if (c[i] == 32) {
				c[i] = (char) 12288;
			} else if (c[i] > 32 && c[i] < 127) {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 替换中文标点、去除特殊字符
	 */
	public static String stringFilter(String str) {
		if (str == null) {
			return null;
		}
		// replaceAll takes a regex, but these marks have no special meaning in one, so each is
		// replaced literally.
		str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
		return str.replaceAll("[『』]", "").trim();
	}
}
