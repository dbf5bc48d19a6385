package org.bi.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 按格式获取当前时间
	 * @param pattern 如：yyyy-MM-dd HH:mm:ss
	 * @return
	 */
	public static String getToday(String pattern) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
