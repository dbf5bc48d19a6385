/*
 * Supplies JDBC connections either from the system database pool or from per-database pools that
 * are made on demand and kept in static state shared by every caller. initMyDBCP must store the
 * system pool before getConnection is given null. Company settings come from queryCompanyDbInfo
 * and are then handed to getConnection.
 */
package org.bi.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.DBInfoBean;

/**
 * 存储库连接工具类：系统库连接池及各公司存储库的连接池
 */
public class StorageDBUtil {

	private static Logger logger = LogManager.getLogger(StorageDBUtil.class);

	private static StorageDBUtil util = null;

	private static DataSource systemDataSource = null;

	/** 存储库连接池，key：连接地址#用户 */
	private static Map<String, DataSource> dataSourceMap = new HashMap<String, DataSource>();

	private StorageDBUtil() {
	}

	public static synchronized StorageDBUtil getIntance() {
		if (util == null) {
			util = new StorageDBUtil();
		}
		return util;
	}

	/**
	 * 初始化系统库连接池
	 * @param dataSource
	 */
	public static void initMyDBCP(DataSource dataSource) {
		systemDataSource = dataSource;
	}

	/**
	 * 查询公司的存储库信息，没有时返回null
	 */
	public DBInfoBean queryCompanyDbInfo(SqlSession dao, String companyId) {
		// selectOne yields null when the mapped query finds no row and throws when it finds more
		// than one.
		return dao.selectOne("WebMapper.queryCompanyDbInfo", companyId);
	}

	/**
	 * 获取存储库连接，dbInfoBean为null时取系统库连接
	 */
	public Connection getConnection(DBInfoBean dbInfoBean) throws SQLException {
		if (dbInfoBean == null) {
			// Throws a NullPointerException if initMyDBCP has not yet stored a pool.
			return systemDataSource.getConnection();
		}
		String key = dbInfoBean.getDbUrl() + "#" + dbInfoBean.getDbUser();
		DataSource dataSource = null;
		// The lookup and the insert share one lock, so two threads asking for a new key create
		// only one pool.
		synchronized (dataSourceMap) {
			dataSource = dataSourceMap.get(key);
			if (dataSource == null) {
				logger.info("创建存储库连接池：" + dbInfoBean.getDbUrl());
				dataSource = new PooledDataSource(dbInfoBean.getDbDriver(), dbInfoBean.getDbUrl(), dbInfoBean.getDbUser(),
						dbInfoBean.getDbPassword());
				dataSourceMap.put(key, dataSource);
			}
		}
		// The connection is borrowed outside the lock, so a wait on one pool does not hold up
		// callers of other pools.
		return dataSource.getConnection();
	}
}
