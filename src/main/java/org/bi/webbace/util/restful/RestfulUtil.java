/*
 * Queries a REST management service whose base address comes from InitParamUtil and turns its JSON
 * replies into beans: the tenants of a staff id, the users of a tenant, and the database sources
 * of a tenant. The data-source lookup runs in two stages: it lists a tenant's service instances,
 * then fetches each instance's access info. From that info it keeps only supported backing-service
 * types with complete credentials, and completes each entry through the private mappers getJdbcUrl
 * and getDBDriver. The methods share only the static logger; each call uses the RestTemplate the
 * caller passes in.
 */
package org.bi.webbace.util.restful;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.DBInfoBean;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.RestTenantBean;
import org.bi.webbace.bean.RestUserBean;
import org.bi.webbace.util.InitParamUtil;
import org.springframework.web.client.RestTemplate;

public class RestfulUtil {
	private static Logger logger = LogManager.getLogger(RestfulUtil.class);

	/**
	 * 根据工号查下属项目；
	 * 
	 * @param restTemplate
	 * @param staffId
	 * @return
	 */
	public static List<RestTenantBean> getProjectByStaff(RestTemplate restTemplate,String staffId) {		
		// The {staffId} placeholder is expanded by RestTemplate from the trailing argument at the
		// call below; the logged URL is concatenated separately and is only for reading.
		String url = InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/user/id/{staffId}/tenants";
		logger.info("getProjectByStaff-url:"+InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/user/id/"+staffId+"/tenants");
		List<RestTenantBean> resList = new ArrayList<RestTenantBean>();
		// The body is fetched as a raw String so fastjson, not RestTemplate, does the parsing.
		String retVal = restTemplate.getForObject(url, String.class, staffId);
		logger.info("getProjectByStaff:" + retVal);

		JSONArray jsonArray = JSON.parseArray(retVal);
		// A null parse result yields an empty list rather than null, so callers can iterate
		// without a check.
		if (null == jsonArray) {
			return resList;
		}

		// Each array element becomes one bean; a missing key leaves the matching field null.
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsob = jsonArray.getJSONObject(i);
			String id = jsob.getString("tenantId");
			String name = jsob.getString("tenantName");
			String roleId = jsob.getString("roleId");
			RestTenantBean tenantBean = new RestTenantBean();
			tenantBean.setId(id);
			tenantBean.setName(name);
			tenantBean.setRoleId(roleId);
			resList.add(tenantBean);
		}
		return resList;
	}

	/**
	 * 根据项目查数据源信息；
	 * 
	 * @param restTemplate
	 * @param project
	 * @return
	 */
	public static List<DBInfoBean> getDBSourceByProject(RestTemplate restTemplate, String project) {
		String url = InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/{project}/service/instances";
		// Template with two placeholders, filled positionally at the second request with tenantId
		// first and instanceName second.
		String serverUrl = InitParamUtil.CITIC_OC_REST_URL
				+ "/ocmanager/v1/api/tenant/{tenantId}/service/instances/{instanceName}/access/info";
		logger.info(String.format("getDBSourceByProject-url[%s]",
				InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/" + project + "/service/instances"));
		String retVal = restTemplate.getForObject(url, String.class, project);
		logger.info(String.format("getDBSourceByProject-retVal-1[%s]", retVal));

		List<DBInfoBean> dbList = new ArrayList<DBInfoBean>();
		JSONArray jsonArray = JSON.parseArray(retVal);
		// An absent or empty instance list returns before any timestamp is taken or any further
		// request is made.
		if (null == jsonArray || jsonArray.size() <= 0) {
			return dbList;
		}

		// Taken once before the loop, so every bean from one call carries the same adminTime.
		String dateTime = DateUtil.getToday("yyyy-MM-dd HH:mm:ss");
		
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsob = jsonArray.getJSONObject(i);
			String tenantId = jsob.getString("tenantId");
			String instanceName = jsob.getString("instanceName");
			logger.info("tenantId:" + tenantId + " instanceName:" + instanceName);

			logger.info(String.format("serverUrl[%s]", InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/"
					+ tenantId + "/service/instances/" + instanceName + "/access/info"));
			// retVal is reused, and one extra request is made per instance, so a tenant with 3
			// instances costs 4 requests.
			retVal = restTemplate.getForObject(serverUrl, String.class, tenantId, instanceName);
			logger.info(String.format("getDBSourceByProject-retVal-2 length[%d]", null == retVal ? 0 : retVal.length()));

			JSONObject dbJsob = JSON.parseObject(retVal);
			if (null == dbJsob) {
				continue;
			}

			String dbId = "";
			String dbName = "";
			String dbType = "";
			String dbUrl = "";
			String dbUser = "";
			String dbPassword = "";
			DBInfoBean dbBean = new DBInfoBean();
			
			// metadata.name becomes dbName; if metadata is missing, dbName stays "" and the
			// completeness check below skips the entry.
			JSONObject mJsob = dbJsob.getJSONObject("metadata");
			if (null != mJsob) {
				dbName = mJsob.getString("name");
			}

			JSONObject specJsob = dbJsob.getJSONObject("spec");
			if (null == specJsob) {
				continue;
			}

			JSONObject proJsob = specJsob.getJSONObject("provisioning");
			if (null != proJsob) {
				dbType = proJsob.getString("backingservice_name");
			}

			logger.info("dbType:" + dbType);
			// Only Greenplum, PostgreSQL, Mysql and Spark pass, compared case-insensitively, so
			// "greenplum" is accepted. A missing provisioning block leaves dbType "", which also
			// ends here, so proJsob is non-null from this point on.
			if (!"Greenplum".equalsIgnoreCase(dbType) && !"PostgreSQL".equalsIgnoreCase(dbType) && !"Mysql".equalsIgnoreCase(dbType)
					&& !"Spark".equalsIgnoreCase(dbType)) {
				continue;
			}
			
			JSONObject paramJsob = proJsob.getJSONObject("parameters");
			if (null != paramJsob)
				dbId = paramJsob.getString("instance_id");

			if ("Spark".equalsIgnoreCase(dbType)) {
				String status = "";
				JSONObject statusJsob = dbJsob.getJSONObject("status");
				if (null != statusJsob)
					status = statusJsob.getString("phase");
				if(!"Bound".equalsIgnoreCase(status)){
					logger.error("spakr状态为："+status+",跳过处理！！");
					continue;
				}
					
				JSONArray bindArray = specJsob.getJSONArray("binding");
				if (null != bindArray && bindArray.size() > 0) {
					JSONObject bindJsob = bindArray.getJSONObject(0);
					JSONObject credJsob = bindJsob.getJSONObject("credentials");
					if (null != credJsob) {
						String host = credJsob.getString("host");
						String port = credJsob.getString("port");
						String name = credJsob.getString("name");
						dbUrl = getJdbcUrl(dbType, host, port, name);
						dbUser = credJsob.getString("username");
						dbPassword = credJsob.getString("password");
					}
				}
			} else {
				JSONObject credJsob = proJsob.getJSONObject("credentials");
				if (null != credJsob) {
					dbUrl = credJsob.getString("uri");
					dbUser = credJsob.getString("username");
					dbPassword = credJsob.getString("password");
				}
			}

			logger.info("dbId："+dbId+",dbName:" + dbName + ",dbType:" + dbType+",dbUrl:" + dbUrl +",dbUser:" + dbUser +",dbPassword:******");
			// All six values must be non-empty; any gap logs an error and drops the instance
			// instead of returning a partial bean.
			if (StringTools.isEmpty(dbId) || StringTools.isEmpty(dbName) || StringTools.isEmpty(dbType) || StringTools.isEmpty(dbUrl) || StringTools.isEmpty(dbUser) || StringTools.isEmpty(dbPassword)) {
				logger.error("数据库连接信息不完整！跳过！！！");
				continue;
			}
			
			// Each of the four types admitted above maps to a driver, so this branch only skips
			// entries if the admitted list and the driver mapping diverge.
			String dbDriver = getDBDriver(dbType);
			if(StringTools.isEmpty(dbDriver)){
				logger.error("根据dbType:"+dbType+",查找不到对应当前驱动信息！！");
				continue;
			}
			
			// proId is the project argument rather than the per-instance tenantId; adminId is
			// fixed, and schema and tablespace are left blank.
			dbBean.setProId(project);
			dbBean.setDbId(dbId);
			dbBean.setDbName(dbName);
			dbBean.setDbType(dbType);
			dbBean.setDbUrl(dbUrl);
			dbBean.setDbUser(dbUser);
			dbBean.setDbPassword(dbPassword);
			dbBean.setDbDriver(dbDriver);
			dbBean.setAdminId("ADMIN");
			dbBean.setAdminTime(dateTime);
			dbBean.setDbSchema("");
			dbBean.setDbTableSpace("");
			dbList.add(dbBean);
		}

		return dbList;
	}
	 
	/**
	 * 根据数据库类型、host、port、dbName生成连接地址
	 * @param dbType
	 * @param host
	 * @param port
	 * @param dbName
	 * @return
	 */
	private static String getJdbcUrl(String dbType,String host,String port,String dbName) {
		// Any empty host, port or dbName gives "". Names match case-insensitively; hive and spark
		// both produce the hive2 scheme, and oracle separates dbName with a colon instead of a
		// slash.
		if(StringTools.isNotEmpty(host) && StringTools.isNotEmpty(host) && StringTools.isNotEmpty(port) && StringTools.isNotEmpty(dbName)){
			if("db2".equalsIgnoreCase(dbType)){
				return "jdbc:db2://"+host+":"+port+"/"+dbName;
			}else if("postgresql".equalsIgnoreCase(dbType) || "greenplum".equalsIgnoreCase(dbType)){
				return "jdbc:postgresql://"+host+":"+port+"/"+dbName;
			}else if("mysql".equalsIgnoreCase(dbType)){
				return "jdbc:mysql://"+host+":"+port+"/"+dbName;
			}else if("hive".equalsIgnoreCase(dbType)){
				return "jdbc:hive2://"+host+":"+port+"/"+dbName;
			}else if("spark".equalsIgnoreCase(dbType)){
				return "jdbc:hive2://"+host+":"+port+"/"+dbName;
			}else if("oracle".equalsIgnoreCase(dbType)){ 
				return "jdbc:oracle:thin:@"+host+":"+port+":"+dbName;
			}else{
				return "";
			}
		}
		return "";
	}
	
	/**
	 * 根据数据库类型获取driver信息
	 * @param dbType
	 * @return
	 */
	private static String getDBDriver(String dbType){
		// Mirrors the type names in getJdbcUrl and returns the driver class name as a string; an
		// unrecognised type returns "", which the caller treats as a skip.
		if("db2".equalsIgnoreCase(dbType)){
			return "com.ibm.db2.jcc.DB2Driver";
		}else if("postgresql".equalsIgnoreCase(dbType) || "greenplum".equalsIgnoreCase(dbType)){
			return "org.postgresql.Driver";
		}else if("mysql".equalsIgnoreCase(dbType)){
			return "com.mysql.jdbc.Driver";
		}else if("hive".equalsIgnoreCase(dbType)){
			return "org.apache.hive.jdbc.HiveDriver";
		}else if("spark".equalsIgnoreCase(dbType)){
			return "org.apache.hive.jdbc.HiveDriver";
		}else if("oracle".equalsIgnoreCase(dbType)){ 
			return "oracle.jdbc.driver.OracleDriver";
		}else{
			return "";
		}
	}

	/**
	 * 根据项目获取项目下已存在用户信息；
	 * 
	 * @param restTemplate
	 * @param project
	 * @return
	 */
	public static List<RestUserBean> getStaffByProject(RestTemplate restTemplate, String project) {
		// Same pattern as getProjectByStaff: the {project} placeholder is expanded from the
		// argument, and the logged URL is built only for reading.
		String url = InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/{project}/users";
		logger.info("getStaffByProject-url:"+InitParamUtil.CITIC_OC_REST_URL + "/ocmanager/v1/api/tenant/"+project+"/users");
		String retVal = restTemplate.getForObject(url, String.class, project);
		logger.info("getStaffByProject-retVal:"+retVal);
		JSONArray jsonArray = JSON.parseArray(retVal);
		List<RestUserBean> resList = new ArrayList<RestUserBean>();

		// An empty or null reply gives an empty list; each element maps userId and userName onto
		// one bean.
		if (null == jsonArray) {
			return resList;
		}

		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsob = jsonArray.getJSONObject(i);
			String userId = jsob.getString("userId");
			String userName = jsob.getString("userName");
			RestUserBean userBean = new RestUserBean();
			userBean.setUserID(userId);
			userBean.setUserName(userName);
			resList.add(userBean);
		}

		return resList;
	}

	/**
	 * Standalone check that repeats the staff-to-tenant lookup against a fixed URL instead of
	 * InitParamUtil and prints each tenant's fields rather than building beans.
	 */
	public static void main(String[] args) {
		System.out.println("start............");
		String staffId = "00000000-0000-0000-0000-000000000000";
		RestTemplate restTemplate = new RestTemplate();
		String url = "http://oc-manager.example:8080/ocmanager/v1/api/user/id/{staffId}/tenants";
		String str = restTemplate.getForObject(url, String.class, staffId);
		System.out.println("getProjectByStaff:" + str);
		JSONArray jsonArray = JSON.parseArray(str);
		if (null == jsonArray) {
			return;
		}
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsob = jsonArray.getJSONObject(i);
			String id = jsob.getString("tenantId");
			String name = jsob.getString("tenantName");
			String roleId = jsob.getString("roleId");
			System.out.println(String.format("id[%s],name[%s],roleId[%s]", id, name, roleId));
		}
	}
}
