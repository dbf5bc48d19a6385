/*
 * Sends requests through the started web app to check the URL rules of the request interceptor.
 * Each outcome is read either from where the request was forwarded or from the body written back.
 * A missing session leads to /relogin.jsp and a missing right to /501.jsp. Sessions come from
 * WebAppStart.login with company C001 and function rights written as id:flag, such as F0101:1.
 */
package org.bi.webbace.util;

import static org.bi.webbace.WebAppStart.get;
import static org.bi.webbace.WebAppStart.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;

import org.bi.webbace.WebAppStart;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * URL校验规则：通过时由容器的default servlet处理
 */
public class SystemInterceptorTest {

	private static final String PASSED = "default";

	@BeforeClass
	public static void start() throws Exception {
		WebAppStart.start();
	}

	private String forwarded(MockHttpServletRequestBuilder builder) throws Exception {
		return WebAppStart.perform(builder).getForwardedUrl();
	}

	private String answer(MockHttpServletRequestBuilder builder) throws Exception {
		return WebAppStart.perform(builder).getContentAsString();
	}

	/**
	 * The nanoTime suffix gives each call a distinct first argument to login.
	 */
	private MockHttpSession user(String... funcViews) {
		return login("R" + System.nanoTime(), "C001", funcViews);
	}

	@Test
	public void noCheckUrlPassesWithoutSession() throws Exception {
		assertEquals(PASSED, forwarded(get("/platform/login/page")));
	}

	@Test
	public void flagOneUrlAndImagesNeedOnlyASession() throws Exception {
		// Without a session, the timeout text is set as the request attribute ex before the
		// forward.
		WebAppStart.start().perform(get("/platform/home")).andExpect(forwardedUrl("/relogin.jsp"))
				.andExpect(request().attribute("ex", "超时了，请重新登陆！"));
		assertEquals("/relogin.jsp", forwarded(get("/bace/img/logo.png")));
		assertEquals(PASSED, forwarded(get("/platform/home").session(user())));
		assertEquals(PASSED, forwarded(get("/bace/img/logo.png").session(user())));
		// Ending the path in .png after a semicolon does not make it an image URL. F0101 still
		// needs a view right, so a bare session is sent to /501.jsp.
		assertEquals("/501.jsp", forwarded(get("/platform/report/list/F0101;x.png").session(user())));
	}

	@Test
	public void functionUrlNeedsTheViewRightOfAFunctionOfTheUrl() throws Exception {
		assertEquals(PASSED, forwarded(get("/platform/report/list/F0101").session(user("F0101:1"))));
		// A flag of 0 withholds the view right even though the function is listed.
		assertEquals("/501.jsp", forwarded(get("/platform/report/list/F0101").session(user("F0101:0"))));
		// A right to F0101 does not open the finance list, so the function must belong to the
		// requested URL.
		assertEquals("/501.jsp", forwarded(get("/platform/finance/list/F0101").session(user("F0101:1"))));
		// The lowercase f0102 in the path still matches the right F0102.
		assertEquals(PASSED, forwarded(get("/platform/finance/list/f0102").session(user("F0102:1"))));
		// Denied callers that accept JSON get plain text. A pjax request sent with XMLHttpRequest
		// instead gets markup showing the 501 error image.
		assertEquals("无权访问！", answer(get("/platform/report/list/F0102").session(user("F0101:1")).accept(MediaType.APPLICATION_JSON)));
		assertTrue(answer(get("/platform/report/list/F0102").session(user()).param("pjax", "1")
				.header("X-Requested-With", "XMLHttpRequest")).contains("/bace/img/error/501.png"));
	}

	@Test
	public void withoutSessionTheAnswerSuitsTheCaller() throws Exception {
		assertEquals("NoSession", answer(get("/platform/report/list/F0101").accept(MediaType.APPLICATION_JSON)));
		assertEquals("NoSession", answer(get("/platform/report/list/F0101").header("X-Requested-With", "XMLHttpRequest")));
		// The pjax parameter outweighs the JSON accept header, so markup with the timeout image is
		// returned instead of NoSession.
		assertTrue(answer(get("/platform/report/list/F0101").param("pjax", "1").accept(MediaType.APPLICATION_JSON))
				.contains("/bace/img/error/timeout.png"));
		assertEquals("/relogin.jsp", forwarded(get("/platform/report/list/F0101")));
	}

	@Test
	public void manageUrlNeedsTheManagerSession() throws Exception {
		MockHttpSession session = user("M0101:1");
		// A session that holds M0101's right as a user is still sent to relogin. It passes only
		// after WebAppStart.manage adds a manager to the same session.
		assertEquals("/relogin.jsp", forwarded(get("/manage/user/list/M0101").session(session)));
		WebAppStart.manage(session, "A" + System.nanoTime(), "M0101:1");
		assertEquals(PASSED, forwarded(get("/manage/user/list/M0101").session(session)));
	}

	@Test
	public void urlWithoutFunctionIdFails() throws Exception {
		try {
			// A path with no function id makes the request itself throw, and the message is
			// carried on the cause.
			WebAppStart.perform(get("/report"));
			fail();
		} catch (Exception e) {
			assertEquals("The param of funcId is empty!", e.getCause().getMessage());
		}
	}
}
