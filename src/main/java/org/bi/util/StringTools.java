package org.bi.util;

/**
 * 字符串工具类
 */
public class StringTools {

	/**
	 * 判断字符串是否为空（null或空白）
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// trim drops spaces, tabs and newlines, so "  " counts as empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 转换为int，为空或不是数字时返回默认值
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static int convertIntoInt(String str, int defaultValue) {
		try {
			// Null, "4.2" and out-of-range text like "3000000000" all give defaultValue; " 42 "
			// gives 42.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 转换为long，为空或不是数字时返回默认值
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static long convertIntoLong(String str, long defaultValue) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
