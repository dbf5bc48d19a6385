/*
 * Initializes shared back-end resources once, when the servlet container calls init(): it builds
 * the SQL session factory, passes that factory's pooled data source to StorageDBUtil, creates a
 * Redis pool from redis.properties, and then starts optional service classes by reflection. The
 * order matters because getPooledDataSource is read only after build() has run. Exceptions from
 * these steps are logged and not rethrown, so init() always returns normally. initRedisPool
 * catches its own errors, so service start-up is attempted even when Redis setup fails.
 */
package org.bi.webbace.util.servlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.db.StorageDBUtil;
import org.bi.mydbcp.session.SqlSessionFactoryBuilder;
import org.bi.redis.RedisConfigBean;
import org.bi.redis.RedisManage;
import org.bi.util.StringTools;
import org.bi.webbace.util.ClassUtil;
import org.bi.webbace.util.InitParamUtil;

/**
 * 加载后台监控main方法
 * 
 */
public class FinalLoadServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Fully qualified class name loaded by reflection, and only when the start flag is nonzero.
	 */
	private final String APP_MAIN = "org.bi.manage.app.APPMain";

	/**
	 * Fully qualified class name that is always tried first by reflection.
	 */
	private final String WEB_MAIN = "org.bi.manage.app.WebMain";
	
	private Logger logger = LogManager.getLogger(this.getClass());
	
	@Override
	public void init() throws ServletException {
		System.out.println("============开始加载FinalLoadServlet============");
		logger.info("开始加载FinalLoadServlet");
		try {
			
			//初始化数据库连接池
			SqlSessionFactoryBuilder.build();
			//初始化MyDBCP连接池
			StorageDBUtil.initMyDBCP(SqlSessionFactoryBuilder.getPooledDataSource());
			initRedisPool();//初始化redis连接池
			startAppMain();//加载后台监控服务
		} catch (Exception e) {
			logger.error("加载后台监控服务失败",e);
		}
		logger.info("加载FinalLoadServlet结束。");
		System.out.println("============加载FinalLoadServlet结束。==========");
	}

	/**
	 * 初始化Redis连接池信息
	 */
	public void initRedisPool() {
		logger.info("开始初始化Redis连接池信息。");
		InputStream inputStream = null;
		try {
			ServletConfig config = this.getServletConfig();
			String sWebPath = config.getServletContext().getRealPath("/");
			// Drops a trailing separator so that appending "/WEB-INF/..." gives no doubled
			// separator; for example "/opt/app/" becomes "/opt/app".
			if (sWebPath.endsWith(File.separator)) {
				sWebPath = sWebPath.substring(0, sWebPath.length() - 1);
			}
			inputStream = new FileInputStream(sWebPath + "/WEB-INF/classes/config/redis.properties");
	        Properties pro = new Properties();
	        pro.load(inputStream);
	        RedisConfigBean configBean = new RedisConfigBean();
	        // The second argument of each convert call is passed as the value to use for that pool
	        // setting.
	        configBean.setMaxTotal(StringTools.convertIntoInt(pro.getProperty("redis.pool.maxTotal"), 100));
	        configBean.setMaxIdle(StringTools.convertIntoInt(pro.getProperty("redis.pool.maxIdle"), 20));
	        configBean.setMaxWaitMillis(StringTools.convertIntoLong(pro.getProperty("redis.pool.maxWaitMillis"), 5000));
	        configBean.setHost(pro.getProperty("redis.ip"));
	        configBean.setPort(StringTools.convertIntoInt(pro.getProperty("redis.port"),6379));
	        configBean.setDatabase(StringTools.convertIntoInt(pro.getProperty("redis.database"),0));
	        // Authentication is on only when redis.auth equals "true" in any letter case; a
	        // missing key leaves it off.
	        configBean.setAuthFlag("true".equalsIgnoreCase(pro.getProperty("redis.auth")) ? true : false);
	        configBean.setPassword(pro.getProperty("redis.password"));
	        RedisManage.createPool(configBean);
	        logger.info("Redis连接池信息初始化完毕！");
		} catch (Exception e) {
			logger.error("初始化Redis连接池信息时出现错误：", e);
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					logger.error("error:", e);
				}
				inputStream = null;
			}
		}
	}

	/**
	 * 加载后台监控服务
	 * 
	 * @throws Exception
	 */
	private void startAppMain() throws Exception {
		logger.info("开始加载后台监控服务...");
		boolean flag = ClassUtil.classExist(WEB_MAIN);
		if (flag) {
			Class<?> c = Class.forName(WEB_MAIN);
			Method m = c.getMethod("start");
			// The Class object is passed as the call target; for a static start method the target
			// is ignored.
			m.invoke(c);
			logger.info("后台监控服务加载完毕。");
		} else {
			logger.error("后台监控服务不存在！");
		}
		// When the flag is 0, the method returns after the WEB_MAIN attempt and never tries
		// APP_MAIN.
		if(InitParamUtil.IS_START_APP == 0){
			logger.info("不是管理后台，不加载后台监控服务，跳过！");
			return;
		}
		logger.info("开始加载后台管理服务...");
		flag = ClassUtil.classExist(APP_MAIN);
		if (flag) {
			Class<?> c = Class.forName(APP_MAIN);
			Method m = c.getMethod("start");
			m.invoke(c);
			logger.info("后台管理服务加载完毕。");
		} else {
			logger.error("后台监控服务不存在！");
		}
	}
}
