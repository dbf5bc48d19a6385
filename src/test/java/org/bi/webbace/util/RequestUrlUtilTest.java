/*
 * Checks that each request to a guarded page with a userID parameter sends one visit record to the
 * log service. Here that service is a local stub that prints each record it receives as a line.
 * The test also checks that the pushes reuse a bounded thread pool.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;

import org.bi.webbace.WebAppStart;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class RequestUrlUtilTest {

	@Test(timeout = 60000)
	public void guardedVisitWithAUserIsPushedToTheLogService() throws Exception {
		WebAppStart.start();
		BufferedReader logService = WebAppStart.startStub("log_service.py", 28082);
		// The static address is saved and restored in finally because the app and other tests
		// share it.
		String address = InitParamUtil.LOG_SERVICE_ADDRESS;
		InitParamUtil.LOG_SERVICE_ADDRESS = "http://localhost:28082/services/LogService";
		try {
			WebAppStart.start().perform(WebAppStart.get("/platform/report/list/F0101").param("userID", "U_PUSH")
					.with(request -> {
						request.setRemoteAddr("127.0.0.9");
						return request;
					}));
			// readLine blocks until the stub prints a record, and the test timeout bounds that
			// wait.
			JSONObject log = JSON.parseObject(logService.readLine());
			assertEquals("U_PUSH", log.getString("userId"));
			assertEquals("127.0.0.9", log.getString("clientIp"));
			assertEquals("销售报表", log.getString("moduleName"));
			assertEquals("/platform/report/list", log.getString("pageUrl"));
			assertEquals("用户:(U_PUSH)在[销售报表]模块下进行操作，提交参数：{\"userID\":\"U_PUSH\"}", log.getString("operDetail"));
			//各次推送共用一个线程池（核心线程5个），线程不随推送次数增加
			for (int i = 0; i < 10; i++) {
				WebAppStart.start().perform(WebAppStart.get("/platform/report/list/F0101").param("userID", "U_PUSH" + i));
				assertEquals("U_PUSH" + i, JSON.parseObject(logService.readLine()).getString("userId"));
			}
			assertTrue(axis2Threads() <= 5);
		} finally {
			InitParamUtil.LOG_SERVICE_ADDRESS = address;
		}
	}

	private long axis2Threads() {
		// Counts live threads whose names start with Axis2 Task.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Axis2 Task")).count();
	}
}
