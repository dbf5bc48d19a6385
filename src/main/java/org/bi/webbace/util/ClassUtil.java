/*
 * Remembers one class loader through initStatic and answers whether a class exists against that
 * loader.
 */
package org.bi.webbace.util;

/**
 * 类加载工具类
 */
public class ClassUtil {

	private static ClassLoader classLoader = null;

	/**
	 * 保存WEB应用的classloader
	 */
	public static void initStatic() {
		classLoader = Thread.currentThread().getContextClassLoader();
	}

	/**
	 * 判断WEB应用中是否存在该类
	 * @param className
	 * @return
	 */
	public static boolean classExist(String className) {
		try {
			// initialize is false, so a class that is found does not run its static initializers.
			// Before initStatic the loader is null, and only bootstrap classes are found.
			Class.forName(className, false, classLoader);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
