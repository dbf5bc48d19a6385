/*
 * Points the shared static InitParamUtil.CITIC_OC_REST_URL at a local service on port 28081 for
 * the whole class and restores it afterwards. It checks how RestfulUtil turns that service's
 * answers into tenant, user and database beans.
 */
package org.bi.webbace.util.restful;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.webbace.WebAppStart;
import org.bi.webbace.bean.RestTenantBean;
import org.bi.webbace.bean.RestUserBean;
import org.bi.webbace.util.InitParamUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.client.RestTemplate;

/**
 * 对stubs/oc_manager.py（OC管理端的代替服务）调用
 */
public class RestfulUtilTest {

	/**
	 * Holds the URL that was in force before the class ran, so restore can put the static setting
	 * back for later tests.
	 */
	private static String restUrl = null;

	private RestTemplate restTemplate = new RestTemplate();

	@BeforeClass
	public static void startOcManager() throws Exception {
		WebAppStart.start();
		WebAppStart.startStub("oc_manager.py", 28081);
		restUrl = InitParamUtil.CITIC_OC_REST_URL;
		// Set after WebAppStart.start, so the value saved above is the one the app loaded.
		InitParamUtil.CITIC_OC_REST_URL = "http://localhost:28081";
	}

	@AfterClass
	public static void restore() {
		InitParamUtil.CITIC_OC_REST_URL = restUrl;
	}

	@Test
	public void projectsOfAStaff() {
		List<String> tenants = new ArrayList<String>();
		for (RestTenantBean tenantBean : RestfulUtil.getProjectByStaff(restTemplate, "u001")) {
			tenants.add(tenantBean.getId() + " " + tenantBean.getName() + " " + tenantBean.getRoleId());
		}
		assertEquals("[t-sales 销售分析 project.admin, t-finance 财务分析 team.member]", tenants.toString());
		// An unknown staff id gives an empty list, not an error.
		assertEquals(0, RestfulUtil.getProjectByStaff(restTemplate, "nobody").size());
	}

	@Test
	public void staffOfAProject() {
		List<String> users = new ArrayList<String>();
		for (RestUserBean userBean : RestfulUtil.getStaffByProject(restTemplate, "t-sales")) {
			users.add(userBean.getUserID() + " " + userBean.getUserName());
		}
		// Users come back in the order u001 then u002.
		assertEquals("[u001 张三, u002 李四]", users.toString());
	}

	@Test
	public void databasesOfAProjectSkipTheUnboundUnknownAndIncomplete() {
		List<String> dbs = new ArrayList<String>();
		for (DBInfoBean dbBean : RestfulUtil.getDBSourceByProject(restTemplate, "t-sales")) {
			dbs.add(dbBean.getProId() + " " + dbBean.getDbId() + " " + dbBean.getDbName() + " " + dbBean.getDbDriver() + " "
					+ dbBean.getDbUrl() + " " + dbBean.getDbUser() + " " + dbBean.getDbPassword());
		}
		// Only four databases are expected. Going by the test name, entries that are unbound, of
		// unknown type or incomplete are left out. The driver follows the type: i-pg and i-gp both
		// get the PostgreSQL driver, and i-spark gets the Hive driver.
		assertEquals("[t-sales i-pg pg-sales org.postgresql.Driver jdbc:postgresql://localhost:5432/sales sales sales-pw, "
				+ "t-sales i-gp gp-sales org.postgresql.Driver jdbc:postgresql://localhost:5433/dw dw dw-pw, "
				+ "t-sales i-my mysql-sales com.mysql.jdbc.Driver jdbc:mysql://localhost:3306/crm crm crm-pw, "
				+ "t-sales i-spark spark-sales org.apache.hive.jdbc.HiveDriver jdbc:hive2://localhost:10000/default spark spark-pw]",
				dbs.toString());
		// t-finance yields no databases at all.
		assertEquals(0, RestfulUtil.getDBSourceByProject(restTemplate, "t-finance").size());
	}
}
