/*
 * Builds the single system-database MyBatis session factory from config/jdbc.properties and
 * config/mybatis-config.xml and keeps it in a static field. build must run before either getter,
 * and the data source getter reads the pool from that factory's environment.
 */
package org.bi.mydbcp.session;

import java.io.InputStream;
import java.io.Reader;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.EncryptByte;

/**
 * 根据config/jdbc.properties创建系统库的MyBatis会话工厂及连接池
 */
public class SqlSessionFactoryBuilder {

	private static Logger logger = LogManager.getLogger(SqlSessionFactoryBuilder.class);

	private static SqlSessionFactory sqlSessionFactory = null;

	public static void build() throws Exception {
		Properties props = new Properties();
		InputStream in = Resources.getResourceAsStream("config/jdbc.properties");
		try {
			props.load(in);
		} finally {
			in.close();
		}
		// Each property whose name starts with encrypt, such as encrypt_jdbc_password, is replaced
		// by its decrypted value under the same name. A value that fails to decrypt stops build
		// with an exception.
		for (String name : props.stringPropertyNames()) {
			if (name.startsWith("encrypt")) {
				props.setProperty(name, EncryptByte.decrypt(props.getProperty(name)));
			}
		}
		Reader reader = Resources.getResourceAsReader("config/mybatis-config.xml");
		try {
			// Passing the properties here lets ${...} placeholders in the XML resolve to the
			// decrypted values.
			sqlSessionFactory = new org.apache.ibatis.session.SqlSessionFactoryBuilder().build(reader, props);
		} finally {
			reader.close();
		}
		logger.info("数据库连接池初始化完毕：" + props.getProperty("jdbc_url"));
	}

	public static SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionFactory;
	}

	public static DataSource getPooledDataSource() {
		return sqlSessionFactory.getConfiguration().getEnvironment().getDataSource();
	}
}
