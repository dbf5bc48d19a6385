/*
 * Loads the web application's InitParam.properties once, in the constructor, and copies its values
 * into public static fields and into fields of Constant, which other classes read after start-up.
 * The file path is built from currPath, and most numeric settings fall back to the defaults passed
 * to convertIntoInt. Any failure is logged rather than thrown, so the remaining fields keep their
 * earlier values.
 */
package org.bi.webbace.util;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.Constant;
import org.bi.util.StringTools;

public class InitParamUtil {
	private Logger logger = LogManager.getLogger(this.getClass());
	public static String RES_PATH = null;
	/**
	 * Read by the constructor only when resPath is empty, so it affects RES_PATH only if it is set
	 * before the instance is built.
	 */
	public static String WEB_PATH = null;
	public static String REAL_WEB_PATH = null;
	public static String RUN_MODE;
	/***
	 * 系统允许的重复登录控制项<br>
	 * 
	 * 默认值为：1
	 */
	public static int REPEAT_LOGIN = 1;
	/**
	 * 是否需要启动APP程序
	 */
	public static int IS_START_APP = 0;
	
	/**
	 * 服务公司
	 */
	public static int COMPANY = 1;
	/**
	 * 发布类型
	 */
	public static int PUBLISH_TYPE = 0;
	/**
	 * 前台页面展示的url导航信息最大数
	 */
	public static int URL_NAVIGATION_NUM = 0;
	/**
	 * 前台页面展示的URL记录信息最大数
	 */
	public static int URL_INFO_NUM = 0;
	/**
	 * 项目启动所在服务器的IP和端口
	 */
	public static String LOCAL_IP_PORT = null;
	public static String TARGET_END_POINT = null;
	public static String TARGET_END_POINT_INNER = null;
	/**
	 * 是否推送日志信息：0-不推送，1-推送
	 */
	public static String IS_LOG_PUSH_ON = "0";
	public static String LOG_SERVICE_ADDRESS = null;
	public static String LOG_SERVICE_NAMESPACE = null;
	public static String LOG_SERVICE_METHOD = null;
	public static String LOGO_URL = null;
	public static String CITIC_OC_REST_URL = "10.247.33.82:8080";
	public InitParamUtil(String currPath, String realPath) {
		try {
			System.out.println(currPath);
			logger.info("初始化--> WEBAPP路径 : " + currPath);
			// For currPath /srv/app on Unix this gives
			// /srv/app/WEB-INF/classes/config/InitParam.properties.
			String intiParamFile = currPath + File.separator + "WEB-INF" + File.separator + "classes" + File.separator+ "config" + File.separator + "InitParam.properties";
			logger.info("初始化--> 配置文件相对路径 : " + intiParamFile);
			// A missing or unreadable file throws here, so control goes straight to the catch and
			// no field below is assigned.
			Configuration config = new PropertiesConfiguration(intiParamFile);
			// This prefixed value is replaced further down when the key is non-empty, so this form
			// only remains when the key is empty or absent.
			CITIC_OC_REST_URL = "http://"+config.getString("CITIC_OC_REST_URL");
			logger.info("初始化--> CITIC_OC_REST_URL: " + CITIC_OC_REST_URL);
			
			String resPath = config.getString("resPath");
			// Example: with no resPath, WEB_PATH "/portal" gives RES_PATH "/portal", while an
			// empty WEB_PATH or "/" gives an empty RES_PATH.
			if(StringTools.isEmpty(resPath)){
				if(StringTools.isEmpty(WEB_PATH) || "/".equals(WEB_PATH)){
					resPath = "";
				}else{
					resPath = WEB_PATH;
				}
			}
			RES_PATH = resPath;
			RUN_MODE = config.getString("runMode");
			IS_LOG_PUSH_ON = config.getString("IS_LOG_PUSH_ON");
			LOG_SERVICE_ADDRESS = config.getString("LOG_SERVICE_ADDRESS");
			LOG_SERVICE_NAMESPACE = config.getString("LOG_SERVICE_NAMESPACE");
			LOG_SERVICE_METHOD = config.getString("LOG_SERVICE_METHOD");
			LOGO_URL = config.getString("LOGO_URL");
			if(LOGO_URL != null){
				LOGO_URL = LOGO_URL.trim();
			}
			// The second argument of each of these calls matches the field's declared initial
			// value.
			REPEAT_LOGIN = StringTools.convertIntoInt(config.getString("repeatLogin"), 1);
			IS_START_APP = StringTools.convertIntoInt(config.getString("isStartApp"), 0);
			COMPANY = StringTools.convertIntoInt(config.getString("company"), 1);
			PUBLISH_TYPE = StringTools.convertIntoInt(config.getString("publishType"), 0);
			logger.info("初始化--> 服务运行模式: "+RUN_MODE);
			TARGET_END_POINT = config.getString("targetEndPoint");
			logger.info("初始化--> TARGET_END_POINT: "+TARGET_END_POINT);
			
			TARGET_END_POINT_INNER = config.getString("targetEndPoint_inner");
			logger.info("初始化--> TARGET_END_POINT_INNER: "+TARGET_END_POINT_INNER);
			
			// The key is read exactly as spelled, loacalIpAndPort, so the properties file must use
			// the same spelling.
			LOCAL_IP_PORT = config.getString("loacalIpAndPort");
			logger.info("初始化--> LOCAL_IP_PORT: "+LOCAL_IP_PORT);
			
			URL_NAVIGATION_NUM = StringTools.convertIntoInt(config.getString("URL_NAVIGATION_NUM"), 0);
			logger.info("初始化--> URL_NAVIGATION_NUM: "+URL_NAVIGATION_NUM);
			
			URL_INFO_NUM = StringTools.convertIntoInt(config.getString("URL_INFO_NUM"), 0);
			logger.info("初始化--> URL_INFO_NUM: "+URL_INFO_NUM);
			String restUrl = config.getString("CITIC_OC_REST_URL");
			if(StringTools.isNotEmpty(restUrl)){
				CITIC_OC_REST_URL = restUrl;
				logger.info("初始化--> OC_REST_URL: "+CITIC_OC_REST_URL);
			}
			
			// Built from currPath alone, not from the properties file.
			Constant.AUTH_PATH = currPath + File.separator + "WEB-INF" + File.separator + "classes" + File.separator + "auth";
			logger.info("初始化--> AUTH_PATH: "+Constant.AUTH_PATH);
			Constant.AUTH_USERPRINCIPAL = config.getString("AUTH_USERPRINCIPAL");
			logger.info("初始化--> AUTH_USERPRINCIPAL: "+Constant.AUTH_USERPRINCIPAL);
			String str=config.getString("IS_AUTH");
			if(StringTools.isNotEmpty(str)){
				// A non-numeric value throws NumberFormatException, which skips the NET_TYPE
				// assignment below.
				Constant.IS_AUTH=Integer.valueOf(str);
			}
			Constant.NET_TYPE = config.getString("net_type");
			logger.info("初始化--> NET_TYPE: "+Constant.NET_TYPE);
		} catch (Exception e) {
			logger.error("初始化系统配置文件时出现错误：" + e);
		}
	}
}
