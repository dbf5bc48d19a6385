/*
 * Checks that SystemInterceptor counts a request as concurrent from preHandle until
 * afterCompletion, and that ConcurrentVisit collects the request's parameters and page name.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.bi.webbace.WebAppStart;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;

import com.alibaba.fastjson.JSONObject;

public class ConcurrentVisitTest {

	@Test
	public void requestsAreCountedWithTheirParametersWhileTheInterceptorHandlesThem() throws Exception {
		MockMvc mvc = WebAppStart.start();
		// A single-valued parameter, a multi-valued parameter and a Referer with a query string
		// cover each value the assertions read.
		MockHttpServletRequest request = WebAppStart.get("/platform/login/page").param("one", "1").param("many", "a", "b")
				.header("Referer", "http://localhost:8080/webbace/platform/report/sales.html?x=1")
				.buildRequest(WebAppStart.getServletContext());
		MockHttpServletResponse response = new MockHttpServletResponse();
		SystemInterceptor interceptor = new SystemInterceptor();
		ConcurrentVisit visit = ConcurrentVisit.getIntance();
		// The counter is shared with every other request the app has served, so the test compares
		// against this starting value.
		int before = visit.getConcurrentNum();

		assertTrue(interceptor.preHandle(request, response, null));
		assertEquals(before + 1, visit.getConcurrentNum());
		JSONObject params = visit.getRequestParam(request);
		assertEquals("1", params.get("one"));
		assertEquals(Arrays.asList("a", "b"), params.getJSONArray("many"));
		// The page name is the last path segment of the Referer without its query, so
		// ...sales.html?x=1 gives sales.html.
		assertEquals("sales.html", params.get("pageNameTag"));

		interceptor.afterCompletion(request, response, null, null);
		assertEquals(before, visit.getConcurrentNum());
		// A full request through MockMvc must leave the count where it started, which shows that
		// each increment is paired with a decrement.
		mvc.perform(WebAppStart.get("/platform/report/list/F0101"));
		assertEquals(before, visit.getConcurrentNum());
	}
}
