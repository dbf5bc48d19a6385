/*
 * Makes IDs by removing the four hyphens from a random UUID, which gives 32 hex characters. Log
 * IDs use the same scheme.
 */
package org.bi.util;

import java.util.UUID;

/**
 * 唯一编码工具类
 */
public class UniqueCodeUtil {

	/**
	 * 获取32位随机UUID
	 * @return
	 */
	public static String getRandomUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * 获取访问日志ID
	 * @return
	 */
	public static String getLogId() {
		return getRandomUUID();
	}
}
