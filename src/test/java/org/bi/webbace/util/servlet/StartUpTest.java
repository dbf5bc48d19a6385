/*
 * Checks what WebAppStart leaves in place: servlet context attributes, static settings in
 * InitParamUtil and Constant, a working pooled database connection and a working Redis client. A
 * second test runs DockerUtil alone on a copy of InitParam.properties. It checks which values are
 * written when no OC REST URL is given.
 */
package org.bi.webbace.util.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.bi.mydbcp.session.SqlSessionFactoryBuilder;
import org.bi.redis.RedisManage;
import org.bi.util.Constant;
import org.bi.webbace.WebAppStart;
import org.bi.webbace.util.DockerUtil;
import org.bi.webbace.util.InitParamUtil;
import org.junit.Test;

public class StartUpTest {

	@Test
	public void startPutsTheSettingsInPlaceAndBuildsThePools() throws Exception {
		WebAppStart.start();
		ServletContext context = WebAppStart.getServletContext();
		assertEquals("/webbace", context.getAttribute("webpath"));
		assertEquals("/webbace", context.getAttribute("resPath"));
		// The CSS and JS versions share one suffix: ?v= followed by eight word characters.
		assertTrue(((String) context.getAttribute("css_version")).matches("\\?v=\\w{8}"));
		assertEquals(context.getAttribute("css_version"), context.getAttribute("js_version"));
		assertEquals("dev", context.getAttribute("runMode"));
		// company and publishType are stored as Integer objects, so they compare equal to the int
		// literals.
		assertEquals(1, context.getAttribute("company"));
		assertEquals(0, context.getAttribute("publishType"));
		assertEquals(0, InitParamUtil.REPEAT_LOGIN);
		assertEquals(20, InitParamUtil.URL_INFO_NUM);
		assertEquals("inner", Constant.NET_TYPE);

		try (Connection conn = SqlSessionFactoryBuilder.getPooledDataSource().getConnection()) {
			// isValid waits up to 5 seconds for the connection check.
			assertTrue(conn.isValid(5));
		}
		// remove returns the value it deleted. A second remove of the same key therefore gives
		// null, and the key is not left behind.
		RedisManage.setex("webbace_start_test", 60, "ok");
		assertEquals("ok", RedisManage.remove("webbace_start_test"));
		assertNull(RedisManage.remove("webbace_start_test"));
	}

	@Test
	public void dockerModeWithoutTheRestUrlStillWritesTheSettings() throws Exception {
		File config = new File("target/docker-norest/WEB-INF/classes/config");
		config.mkdirs();
		File initParam = new File(config, "InitParam.properties");
		Files.copy(new File("target/webbace/WEB-INF/classes/config/InitParam.properties").toPath(), initParam.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		// Constructing DockerUtil rewrites InitParam.properties under the given base directory.
		// The file is then reloaded from disk to see the result.
		new DockerUtil("target/docker-norest");
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(initParam)) {
			props.load(in);
		}
		// Even without a REST URL, the key is still written, as an empty value, alongside the
		// other settings.
		assertEquals("", props.getProperty("CITIC_OC_REST_URL"));
		assertEquals("10", props.getProperty("URL_NAVIGATION_NUM"));
	}
}
