/*
 * Creates one SqlSessionManager over the system factory on first use and returns that same
 * instance to every later caller. SqlSessionFactoryBuilder.build must have run before the first
 * call.
 */
package org.bi.webbace.util.mybatis;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionManager;
import org.bi.mydbcp.session.SqlSessionFactoryBuilder;

/**
 * 系统库的公共会话：线程安全，每条语句自动提交
 */
public class MybatisDao {

	private static SqlSession dao = null;

	public static synchronized SqlSession getDAO() {
		if (dao == null) {
			dao = SqlSessionManager.newInstance(SqlSessionFactoryBuilder.getSqlSessionFactory());
		}
		return dao;
	}
}
