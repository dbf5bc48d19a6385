/*
 * Checks that visits end up in the current month's visit_log_yyyyMM table. Rows can appear only
 * after the calls return, so each test polls the pooled database until the expected rows show up
 * or its JUnit timeout ends it. A fresh nanoTime-based user id keeps each run's rows apart from
 * earlier rows in the same table.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.bi.mydbcp.session.SqlSessionFactoryBuilder;
import org.bi.util.DateUtil;
import org.bi.webbace.WebAppStart;
import org.bi.webbace.bean.VisitLoggerBean;
import org.junit.Test;
import org.springframework.test.web.servlet.MockMvc;

public class VisitLoggerUtilTest {

	@Test(timeout = 30000)
	public void visitsWithAUserAreWrittenToTheMonthsTable() throws Exception {
		MockMvc mvc = WebAppStart.start();
		String userID = "V" + System.nanoTime();
		// This visit has no session, and its user id comes only from the userID parameter. The
		// expected row therefore has an empty user name and that parameter as visit_param.
		mvc.perform(WebAppStart.get("/platform/report/list/F0101").param("userID", userID));
		mvc.perform(WebAppStart.get("/platform/finance/list/F0102").session(WebAppStart.login(userID, "C001", "F0102:1")));

		String sql = "select func_id, user_name, visit_url, visit_param from visit_log_" + DateUtil.getToday("yyyyMM")
				+ " where user_id = ? order by visit_time, func_id";
		StringBuilder rows = new StringBuilder();
		// Polling ends once the later F0102 row is present. The order by visit_time, then func_id,
		// puts F0101 first.
		while (rows.indexOf("F0102") < 0) {
			Thread.sleep(200);
			// Each pass rebuilds the text from scratch, so rows read on an earlier pass are not
			// counted twice.
			rows.setLength(0);
			try (Connection conn = SqlSessionFactoryBuilder.getPooledDataSource().getConnection();
					PreparedStatement st = conn.prepareStatement(sql)) {
				st.setString(1, userID);
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3))
							.append(' ').append(rs.getString(4)).append('\n');
				}
			}
		}
		// The logged URL drops the trailing function id, and visit_param holds the request
		// parameters as JSON.
		assertEquals("F0101  /platform/report/list {\"userID\":\"" + userID + "\"}\n"
				+ "F0102 测试用户 /platform/finance/list {}\n", rows.toString());
	}

	@Test(timeout = 60000)
	public void visitsRecordedByManyRequestsAtOnceAreAllWritten() throws Exception {
		WebAppStart.start();
		final String userID = "P" + System.nanoTime();
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				// Four threads log 500 visits each, so 2000 rows are expected.
				for (int i = 0; i < 500; i++) {
					VisitLoggerBean logBean = new VisitLoggerBean();
					logBean.setFuncId("F0101");
					logBean.setUserID(userID);
					VisitLoggerUtil.getIntance().recordVisitLog(logBean);
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		int count = 0;
		// The loop gives up after 50 waits of 200 ms, about 10 seconds, and the assert then
		// reports the count reached.
		for (int wait = 0; wait < 50 && count < 2000; wait++) {
			Thread.sleep(200);
			try (Connection conn = SqlSessionFactoryBuilder.getPooledDataSource().getConnection();
					PreparedStatement st = conn.prepareStatement("select count(*) from visit_log_" + DateUtil.getToday("yyyyMM") + " where user_id = ?")) {
				st.setString(1, userID);
				ResultSet rs = st.executeQuery();
				rs.next();
				count = rs.getInt(1);
			}
		}
		assertEquals(2000, count);
	}
}
