/*
 * Prepares application-wide settings at servlet start-up. It stores the context path and the
 * filesystem root in InitParamUtil static fields, runs DockerUtil when the dts_docker environment
 * variable is non-empty, and then constructs InitParamUtil with the root and the servlet's
 * "config" init parameter. Only after that does it copy InitParamUtil values such as RES_PATH and
 * RUN_MODE into servlet-context attributes, so those attributes see the loaded values.
 */
package org.bi.webbace.util.servlet;

import java.io.File;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.StringTools;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.util.ClassUtil;
import org.bi.webbace.util.DockerUtil;
import org.bi.webbace.util.InitParamUtil;

public class InitInfoServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;
	private Logger logger = LogManager.getLogger(this.getClass());

	@Override
	public void init() throws ServletException {

		try {
			String webpath = getServletContext().getContextPath();
			InitParamUtil.WEB_PATH = webpath;// 获取web路径

			ServletConfig config = this.getServletConfig();
			String sWebPath = config.getServletContext().getRealPath("/");// 获取项目实际路径
			// Trims a trailing separator so the stored root has the same form whether or not the
			// container appends one.
			if (sWebPath.endsWith(File.separator)) {
				sWebPath = sWebPath.substring(0, sWebPath.length() - 1);
			}
			InitParamUtil.REAL_WEB_PATH = sWebPath;// 获取项目实际路径
			// This value is null when the servlet declares no "config" init parameter, and it is
			// passed on unchanged.
			String sParamPath = this.getInitParameter("config");

			String docker = System.getenv("dts_docker");
			if (StringTools.isNotEmpty(docker)) {
				// DockerUtil runs before InitParamUtil, so any Docker-specific setup is done
				// before the parameters are loaded.
				new DockerUtil(sWebPath);
			}

			new InitParamUtil(sWebPath, sParamPath);

			getServletContext().setAttribute("webpath", webpath);// 获取web路径
			getServletContext().setAttribute("author", "Example Dev Team");

			// 在URL后面加一段随机串作为缓存标识，避免浏览器缓存旧的静态资源
			String js_version = UniqueCodeUtil.getRandomUUID();
			// The first 8 characters of a random UUID are used as one shared version token, and it
			// changes on each start-up.
			js_version = js_version.substring(0, 8);
			getServletContext().setAttribute("css_version", "?v=" + js_version);// 获取css的缓存标识
			getServletContext().setAttribute("js_version", "?v=" + js_version);// 获取js的缓存标识

			getServletContext().setAttribute("keywords", "大数据,BI,报表");// 关键字
			getServletContext().setAttribute("description", "SA最牛叉最智能的大数据分析工具");
			getServletContext().setAttribute("resPath", InitParamUtil.RES_PATH);// 资源路径
			getServletContext().setAttribute("runMode", InitParamUtil.RUN_MODE);// 运行模式
			getServletContext().setAttribute("company", InitParamUtil.COMPANY);
			getServletContext().setAttribute("publishType", InitParamUtil.PUBLISH_TYPE);
			logger.info("初始化classloader文件开始");
			ClassUtil.initStatic();
			logger.info("初始化classloader文件结束");
		} catch (Exception e) {
			logger.error("初始化Servlet时出现错误：", e);
		}

		// This call runs even when the block above fails, because every exception is caught and
		// only logged.
		super.init();
	}

}
