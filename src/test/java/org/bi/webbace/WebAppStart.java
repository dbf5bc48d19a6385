/*
 * Test helper that boots the packaged web application once and keeps its MockServletContext and
 * MockMvc in static fields for every test in the JVM. The request, login and manager helpers all
 * use that shared context, so start should run before any session is made. startStub launches
 * helper processes whose output a test reads line by line.
 */
package org.bi.webbace;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.util.SessionInfoUtil;
import org.bi.webbace.util.servlet.FinalLoadServlet;
import org.bi.webbace.util.servlet.InitInfoServlet;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * 测试用：按web.xml的顺序启动打包后的WEB应用（target/webbace），只启动一次
 */
public class WebAppStart {

	public static final String CONTEXT_PATH = "/webbace";

	private static MockServletContext servletContext = null;

	private static MockMvc mvc = null;

	/**
	 * Synchronized and guarded by mvc, so only the first call loads the app and later calls return
	 * the same MockMvc. The app must already be packaged under target/webbace.
	 */
	public static synchronized MockMvc start() throws Exception {
		if (mvc == null) {
			servletContext = new MockServletContext("file:target/webbace");
			servletContext.setContextPath(CONTEXT_PATH);
			// Both servlets are initialised, in this order, before the Spring context refreshes.
			new InitInfoServlet().init(new MockServletConfig(servletContext, "InitInfoServlet"));
			new FinalLoadServlet().init(new MockServletConfig(servletContext, "FinalLoadServlet"));
			XmlWebApplicationContext wac = new XmlWebApplicationContext();
			wac.setServletContext(servletContext);
			wac.setConfigLocation("/WEB-INF/spring-mvc.xml");
			wac.refresh();
			mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		}
		return mvc;
	}

	public static MockServletContext getServletContext() {
		return servletContext;
	}

	public static MockHttpServletRequestBuilder get(String url) {
		// Example: get("/platform/report/list/F0101") requests /webbace/platform/report/list/F0101
		// with /webbace as the context path, so the app sees the path without the prefix.
		return MockMvcRequestBuilders.get(CONTEXT_PATH + url).contextPath(CONTEXT_PATH);
	}

	public static MockHttpServletResponse perform(MockHttpServletRequestBuilder builder) throws Exception {
		// Starts the app on first use, then returns only the response and drops the rest of the
		// result.
		return start().perform(builder).andReturn().getResponse();
	}

	/**
	 * 各模块的权限，如"F0101:1"表示模块F0101的VIEW为1
	 */
	public static Map<String, Map<String, String>> rights(String... funcViews) {
		// Example: rights("F0101:1", "M0101:0") gives {F0101={VIEW=1}, M0101={VIEW=0}}. A repeated
		// code keeps its last value, and an entry with no colon throws
		// ArrayIndexOutOfBoundsException.
		Map<String, Map<String, String>> funcRightMap = new HashMap<String, Map<String, String>>();
		for (String funcView : funcViews) {
			String[] pair = funcView.split(":");
			funcRightMap.put(pair[0], Collections.singletonMap("VIEW", pair[1]));
		}
		return funcRightMap;
	}

	/**
	 * 以新会话登录前台用户
	 */
	public static MockHttpSession login(String userID, String companyId, String... funcViews) {
		// Each call makes a fresh session, so logging the same user in twice gives two separate
		// sessions.
		UserSessionBean userSessBean = new UserSessionBean();
		userSessBean.setUserID(userID);
		userSessBean.setUserName("测试用户");
		userSessBean.setCompanyId(companyId);
		userSessBean.setFuncRightMap(rights(funcViews));
		MockHttpSession session = new MockHttpSession(servletContext);
		SessionInfoUtil.setUserSessBean(session, userSessBean);
		return session;
	}

	/**
	 * 在会话中登录管理员
	 */
	public static MockHttpSession manage(MockHttpSession session, String userID, String... funcViews) {
		// Adds a manager bean to the given session instead of a new one, so a user and a manager
		// can share a session.
		ManageSessionBean manageSessBean = new ManageSessionBean();
		manageSessBean.setUserID(userID);
		manageSessBean.setFuncRightMap(rights(funcViews));
		SessionInfoUtil.setManageSessBean(session, manageSessBean);
		return session;
	}

	/**
	 * 启动stubs/下的代替服务，返回其输出（已读过启动行）
	 */
	public static BufferedReader startStub(String script, int port) throws Exception {
		ProcessBuilder builder = new ProcessBuilder("python3", "stubs/" + script, String.valueOf(port));
		// Forces UTF-8 on the script's output so that it matches the UTF-8 reader below.
		builder.environment().put("PYTHONIOENCODING", "utf-8");
		final Process process = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// The hook ends the process when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		// Blocks until the script prints its first line, so the caller gets a running stub and
		// reads only the lines after it.
		out.readLine();
		return out;
	}
}
