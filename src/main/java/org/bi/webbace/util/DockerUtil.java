/*
 * Rewrites three property files under the webapp's WEB-INF/classes/config directory from
 * environment variables, in the order InitParam, jdbc, redis. Each private method loads the
 * existing file, sets a fixed list of keys from variables prefixed with dts_, and stores every
 * property back to the same path. Keys not in a method's list keep their loaded values, while
 * listed keys are always overwritten, with an empty string when the variable is empty. Each method
 * catches and logs its own failures, so the constructor moves on to the next file regardless.
 */
package org.bi.webbace.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.StringTools;

public class DockerUtil {

	/**日志管理器*/
	private Logger logger=LogManager.getLogger(this.getClass());
	
	/**
	 * All work happens in the constructor; webappPath must be the deployed webapp root, since
	 * every path is built beneath it.
	 */
	public DockerUtil(String webappPath){
		
		String paramFilePath=webappPath+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"config"+File.separator+"InitParam.properties";
		initParamProperties(paramFilePath,"InitParam.properties");
		
		String jdbcFilePath=webappPath+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"config"+File.separator+"jdbc.properties";
		initJDBCProperties(jdbcFilePath,"jdbc.properties");
		
		String redisFilePath=webappPath+File.separator+"WEB-INF"+File.separator+"classes"+File.separator+"config"+File.separator+"redis.properties";
		initRedisProperties(redisFilePath,"redis.properties");
	}
	
    private void initParamProperties(String path, String fileName){
    	
		Properties props = new Properties();

		// 写入属性文件
		FileInputStream fin = null;
		FileOutputStream out = null;
		try {
			fin = new FileInputStream(path);
			// Loading must happen before the output stream below is opened, because opening a
			// FileOutputStream on the same path truncates the file and the existing content then
			// lives only in props.
			props.load(fin);
			out = new FileOutputStream(path);
			
			// Each value falls back to an empty string when StringTools.isEmpty reports it empty,
			// so an unset variable blanks the key instead of keeping the file's earlier value.
			String restUrl = System.getenv("dts_citic_oc_rest_url");
			if (StringTools.isEmpty(restUrl)) {
				restUrl = "";
			}
			String runMode = System.getenv("dts_runMode");
			if (StringTools.isEmpty(runMode)) {
				runMode = "";
			}
			String repeatLogin = System.getenv("dts_repeatLogin");
			if (StringTools.isEmpty(repeatLogin)) {
				repeatLogin = "";
			}
			String resPath = System.getenv("dts_resPath");
			if (StringTools.isEmpty(resPath)) {
				resPath = "";
			}
			String isStartApp = System.getenv("dts_isStartApp");
			if (StringTools.isEmpty(isStartApp)) {
				isStartApp = "";
			}
			String company = System.getenv("dts_company");
			if (StringTools.isEmpty(company)) {
				company = "";
			}
			String publishType = System.getenv("dts_publishType");
			if (StringTools.isEmpty(publishType)) {
				publishType = "";
			}
			String targetEndPoint = System.getenv("dts_targetEndPoint");
			if (StringTools.isEmpty(targetEndPoint)) {
				targetEndPoint = "";
			}
			
			String logPush = System.getenv("dts_IS_LOG_PUSH_ON");
			if (StringTools.isEmpty(logPush)) {
				logPush = "";
			}
			String logAddress = System.getenv("dts_LOG_SERVICE_ADDRESS");
			if (StringTools.isEmpty(logAddress)) {
				logAddress = "";
			}
			
			String logNamespace = System.getenv("dts_LOG_SERVICE_NAMESPACE");
			if (StringTools.isEmpty(logNamespace)) {
				logNamespace = "";
			}
			
			String logMethod = System.getenv("dts_LOG_SERVICE_METHOD");
			if (StringTools.isEmpty(logMethod)) {
				logMethod = "";
			}
			
			String dacpUrl = System.getenv("dts_dacpUrl");
			if (StringTools.isEmpty(dacpUrl)) {
				dacpUrl = "";
			}
			String URL_INFO_NUM = System.getenv("dts_URL_INFO_NUM");
			if (StringTools.isEmpty(URL_INFO_NUM)) {
				URL_INFO_NUM = "";
			}
			String net_type = System.getenv("dts_net_type");
			if (StringTools.isEmpty(net_type)) {
				net_type = "";
			}
			
			// Property names differ from variable names: the dts_ prefix is dropped and some are
			// renamed, e.g. the rest URL variable maps to CITIC_OC_REST_URL.
			props.setProperty("CITIC_OC_REST_URL", restUrl);
			props.setProperty("runMode", runMode);
			props.setProperty("repeatLogin", repeatLogin);
			props.setProperty("resPath", resPath);
			props.setProperty("isStartApp", isStartApp);
			props.setProperty("company", company);
			props.setProperty("publishType", publishType);
			props.setProperty("targetEndPoint", targetEndPoint);
			props.setProperty("IS_LOG_PUSH_ON",logPush);
			props.setProperty("LOG_SERVICE_ADDRESS",logAddress);
			props.setProperty("LOG_SERVICE_NAMESPACE",logNamespace);
			props.setProperty("LOG_SERVICE_METHOD",logMethod);
			props.setProperty("dacpUrl",dacpUrl);
			props.setProperty("URL_INFO_NUM",URL_INFO_NUM);
			props.setProperty("net_type",net_type);
			// Writes all properties, loaded and overwritten alike, with fileName as the header
			// comment plus a timestamp line; key order from the original file is not kept.
			props.store(out, fileName); // 写入属性文件

			out.flush();
			// Streams are closed here on success; the finally block closes them when an exception
			// skips these lines.
			fin.close();
			out.close();
		} catch (Exception e) {
			// Only the exception's string form is logged here, so no stack trace appears for
			// failures inside the try block.
			logger.error("docker模式下重写InitParam.properties配置文件时出现错误："+e);
		}finally{
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					logger.error("docker模式下文件输入流关闭异常：",e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error("docker模式下文件输出流关闭异常：",e);
				}
			}
		}
	}

	/**
	 * Same load, override and store sequence as initParamProperties, applied to eight database
	 * connection keys whose names equal the variable names minus the dts_ prefix.
	 */
	private void initJDBCProperties(String path, String fileName){
    	
		Properties props = new Properties();

		// 写入属性文件
		FileInputStream fin = null;
		FileOutputStream out = null;
		try {
			fin = new FileInputStream(path);
			props.load(fin);
			out = new FileOutputStream(path);
			
			String db_type = System.getenv("dts_db_type");
			if (StringTools.isEmpty(db_type)) {
				db_type = "";
			}
			String driver_class_name = System.getenv("dts_driver_class_name");
			if (StringTools.isEmpty(driver_class_name)) {
				driver_class_name = "";
			}
			String validation_query = System.getenv("dts_validation_query");
			if (StringTools.isEmpty(validation_query)) {
				validation_query = "";
			}
			String jdbc_url = System.getenv("dts_jdbc_url");
			if (StringTools.isEmpty(jdbc_url)) {
				jdbc_url = "";
			}
			String jdbc_user_name = System.getenv("dts_jdbc_user_name");
			if (StringTools.isEmpty(jdbc_user_name)) {
				jdbc_user_name = "";
			}
			// The variable's value is written verbatim under encrypt_jdbc_password; no
			// transformation happens in this method.
			String encrypt_jdbc_password = System.getenv("dts_encrypt_jdbc_password");
			if (StringTools.isEmpty(encrypt_jdbc_password)) {
				encrypt_jdbc_password = "";
			}
			String web_schema = System.getenv("dts_web_schema");
			if (StringTools.isEmpty(web_schema)) {
				web_schema = "";
			}
			String table_space = System.getenv("dts_table_space");
			if (StringTools.isEmpty(table_space)) {
				table_space = "";
			}
			
			props.setProperty("db_type", db_type);
			props.setProperty("driver_class_name", driver_class_name);
			props.setProperty("validation_query", validation_query);
			props.setProperty("jdbc_url", jdbc_url);
			props.setProperty("jdbc_user_name", jdbc_user_name);
			props.setProperty("encrypt_jdbc_password", encrypt_jdbc_password);
			props.setProperty("web_schema", web_schema);
			props.setProperty("table_space", table_space);
			
			props.store(out, fileName); // 写入属性文件

			out.flush();
			fin.close();
			out.close();
		} catch (Exception e) {
			logger.error("docker模式下重写jdbc.properties配置文件时出现错误："+e);
		}finally{
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					logger.error("docker模式下文件输入流关闭异常：",e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error("docker模式下文件输出流关闭异常：",e);
				}
			}
		}
	}
	
	/**
	 * Same sequence again for eight Redis keys, which use dotted names while the variables use
	 * underscores, e.g. dts_redis_pool_maxTotal becomes redis.pool.maxTotal.
	 */
	private void initRedisProperties(String path, String fileName){
    	
		Properties props = new Properties();

		// 写入属性文件
		FileInputStream fin = null;
		FileOutputStream out = null;
		try {
			fin = new FileInputStream(path);
			props.load(fin);
			out = new FileOutputStream(path);
			
			// Pool sizes, wait time and port are copied as text; when unset they are written as
			// empty strings, and any parsing into numbers is left to whatever reads the file.
			String maxTotal = System.getenv("dts_redis_pool_maxTotal");
			if (StringTools.isEmpty(maxTotal)) {
				maxTotal = "";
			}
			String maxIdle = System.getenv("dts_redis_pool_maxIdle");
			if (StringTools.isEmpty(maxIdle)) {
				maxIdle = "";
			}
			String maxWaitMillis = System.getenv("dts_redis_pool_maxWaitMillis");
			if (StringTools.isEmpty(maxWaitMillis)) {
				maxWaitMillis = "";
			}
			String redis_ip = System.getenv("dts_redis_ip");
			if (StringTools.isEmpty(redis_ip)) {
				redis_ip = "";
			}
			String redis_port = System.getenv("dts_redis_port");
			if (StringTools.isEmpty(redis_port)) {
				redis_port = "";
			}
			String redis_database = System.getenv("dts_redis_database");
			if (StringTools.isEmpty(redis_database)) {
				redis_database = "";
			}
			String redis_auth = System.getenv("dts_redis_auth");
			if (StringTools.isEmpty(redis_auth)) {
				redis_auth = "";
			}
			String redis_password = System.getenv("dts_redis_password");
			if (StringTools.isEmpty(redis_password)) {
				redis_password = "";
			}
			
			props.setProperty("redis.pool.maxTotal", maxTotal);
			props.setProperty("redis.pool.maxIdle", maxIdle);
			props.setProperty("redis.pool.maxWaitMillis", maxWaitMillis);
			props.setProperty("redis.ip", redis_ip);
			props.setProperty("redis.port", redis_port);
			props.setProperty("redis.database", redis_database);
			props.setProperty("redis.auth", redis_auth);
			props.setProperty("redis.password", redis_password);
			
			props.store(out, fileName); // 写入属性文件

			out.flush();
			fin.close();
			out.close();
		} catch (Exception e) {
			// A missing redis.properties ends up here from the FileInputStream constructor, before
			// anything is truncated, so the file is left absent.
			logger.error("docker模式下重写redis.properties配置文件出现错误："+e);
		}finally{
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					logger.error("docker模式下文件输入流关闭异常：",e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error("docker模式下文件输出流关闭异常：",e);
				}
			}
		}
	}
}
