/*
 * Copies the built config files into a scratch webapp under target and runs InitInfoServlet.init
 * on it. It then checks that docker mode rewrote both the static InitParamUtil settings and the
 * property files on disk. The expected values are the ones the environment supplies, not the
 * copied defaults.
 */
package org.bi.webbace.util.servlet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.bi.webbace.util.InitParamUtil;
import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * 在设置了dts_*环境变量的JVM中运行（见pom.xml的docker-mode）
 */
public class DockerModeTest {

	@Test
	public void dockerModeRewritesTheSettingsBeforeTheyAreRead() throws Exception {
		File config = new File("target/docker-webapp/WEB-INF/classes/config");
		config.mkdirs();
		// The files are copied fresh each run, replacing earlier copies, so values rewritten by a
		// previous run cannot make the checks pass.
		for (String name : new String[] { "InitParam.properties", "jdbc.properties", "redis.properties" }) {
			Files.copy(new File("target/webbace/WEB-INF/classes/config", name).toPath(), new File(config, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// The context's base path is the scratch directory, so init reads and rewrites the copies
		// rather than the build's own files.
		new InitInfoServlet().init(new MockServletConfig(new MockServletContext("file:target/docker-webapp")));

		assertEquals("docker", InitParamUtil.RUN_MODE);
		assertEquals("http://localhost:28081", InitParamUtil.CITIC_OC_REST_URL);
		assertEquals(1, InitParamUtil.REPEAT_LOGIN);
		assertEquals(2, InitParamUtil.COMPANY);
		assertEquals(5, InitParamUtil.URL_INFO_NUM);
		assertEquals(10, InitParamUtil.URL_NAVIGATION_NUM);
		assertEquals("jdbc:postgresql://localhost:5432/docker_db", load(config, "jdbc.properties").getProperty("jdbc_url"));
		// After the rewrite the key is kept, with an empty value.
		assertEquals("", load(config, "jdbc.properties").getProperty("driver_class_name"));
		assertEquals("6380", load(config, "redis.properties").getProperty("redis.port"));
	}

	/**
	 * Rereads a file from disk, so the checks see what was written rather than what is held in
	 * memory.
	 */
	private Properties load(File dir, String name) throws Exception {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, name))) {
			props.load(in);
		}
		return props;
	}
}
