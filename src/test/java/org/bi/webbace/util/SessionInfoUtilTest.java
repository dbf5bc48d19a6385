/*
 * Checks online-user tracking in Redis, and how the running app handles a repeat login for users
 * and managers. Users get unique IDs based on nanoTime so that runs do not meet old Redis entries.
 * REPEAT_LOGIN is a static flag that is restored after the test that changes it.
 */
package org.bi.webbace.util;

import static org.bi.webbace.WebAppStart.get;
import static org.bi.webbace.WebAppStart.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bi.webbace.WebAppStart;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import redis.clients.jedis.Jedis;

public class SessionInfoUtilTest {

	private static final String URL = "/platform/report/list/F0101";

	@BeforeClass
	public static void start() throws Exception {
		WebAppStart.start();
	}

	/**
	 * With a JSON Accept header, a refused session gets the body OtherLogin, as the assertions
	 * below expect.
	 */
	private String answer(MockHttpServletRequestBuilder builder) throws Exception {
		return WebAppStart.perform(builder.accept(MediaType.APPLICATION_JSON)).getContentAsString();
	}

	private MockHttpSession manager(String userID) {
		return WebAppStart.manage(new MockHttpSession(WebAppStart.getServletContext()), userID, "M0101:1");
	}

	@Test
	public void onlineUsersAreKeptInTheirCompanysHash() throws Exception {
		String userID = "S" + System.nanoTime();
		String companyId = "COMPANY_" + userID;
		// Needs a Redis server on localhost:6379. The user is stored as a field of the hash named
		// by the company ID.
		try (Jedis jedis = new Jedis("localhost", 6379)) {
			MockHttpSession session = login(userID, companyId);
			assertEquals(userID, jedis.hget(companyId, userID));
			SessionInfoUtil.removeUserSessBean(session);
			assertNull(jedis.hget(companyId, userID));

			// Invalidating the session must remove the entry, just as removeUserSessBean does.
			login(userID, companyId).invalidate();
			assertNull(jedis.hget(companyId, userID));
		}
	}

	@Test
	public void aSecondLoginRefusesTheFirstSessionsNextRequest() throws Exception {
		String userID = "S" + System.nanoTime();
		MockHttpSession first = login(userID, "C001", "F0101:1");
		MockHttpSession second = login(userID, "C001", "F0101:1");
		// Once a later login exists, the first session is refused on its next request, while the
		// latest session gets an empty reply.
		assertEquals("OtherLogin", answer(get(URL).session(first)));
		assertEquals("", answer(get(URL).session(second)));

		MockHttpSession third = login(userID, "C001", "F0101:1");
		// Without a JSON Accept header, a pjax request gets the message text and a plain request
		// is forwarded to /relogin.jsp.
		assertTrue(answer(get(URL).session(second).param("pjax", "1")).contains("系统检测到您的账号在其它地方登录"));
		login(userID, "C001", "F0101:1");
		assertEquals("/relogin.jsp", WebAppStart.perform(get(URL).session(third)).getForwardedUrl());

		MockHttpSession firstManager = manager("M" + userID);
		manager("M" + userID);
		// Managers follow the same rule: the older manager session is refused.
		assertEquals("OtherLogin", answer(get("/manage/user/list/M0101").session(firstManager)));
	}

	@Test
	public void withRepeatLoginOneBothSessionsStay() throws Exception {
		// Set to 1 to allow repeat logins, and reset in finally because the flag is static and
		// other tests expect 0.
		InitParamUtil.REPEAT_LOGIN = 1;
		try {
			String userID = "S" + System.nanoTime();
			MockHttpSession first = login(userID, "C001", "F0101:1");
			MockHttpSession second = login(userID, "C001", "F0101:1");
			assertEquals("", answer(get(URL).session(first)));
			assertEquals("", answer(get(URL).session(second)));
		} finally {
			InitParamUtil.REPEAT_LOGIN = 0;
		}
	}
}
