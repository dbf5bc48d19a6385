/*
 * Carries one database's connection settings as mutable strings that stay null until set.
 * StorageDBUtil.getConnection opens pools from the driver, URL, user and password, and
 * SqlStamentBaceUtils.getTreeSql qualifies its table name with the schema. Nothing here checks
 * that the fields agree with each other.
 */
package org.bi.bace;

/**
 * 数据库连接信息
 */
public class DBInfoBean {
	private String proId = null;
	private String dbId = null;
	private String dbName = null;
	private String dbType = null;
	/**
	 * Passed unchanged as the JDBC driver class name when StorageDBUtil builds a PooledDataSource
	 * for this bean.
	 */
	private String dbDriver = null;
	/**
	 * URL and user together form the pool key in StorageDBUtil, so two beans with equal URL and
	 * user share one pool even if other fields differ.
	 */
	private String dbUrl = null;
	private String dbUser = null;
	private String dbPassword = null;
	/**
	 * When this is blank or null, tree SQL uses the bare table name. Otherwise the table name is
	 * prefixed with this schema and a dot.
	 */
	private String dbSchema = null;
	private String dbTableSpace = null;
	private String adminId = null;
	private String adminTime = null;

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDbDriver() {
		return dbDriver;
	}

	public void setDbDriver(String dbDriver) {
		this.dbDriver = dbDriver;
	}

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	public String getDbUser() {
		return dbUser;
	}

	public void setDbUser(String dbUser) {
		this.dbUser = dbUser;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public void setDbPassword(String dbPassword) {
		this.dbPassword = dbPassword;
	}

	public String getDbSchema() {
		return dbSchema;
	}

	public void setDbSchema(String dbSchema) {
		this.dbSchema = dbSchema;
	}

	public String getDbTableSpace() {
		return dbTableSpace;
	}

	public void setDbTableSpace(String dbTableSpace) {
		this.dbTableSpace = dbTableSpace;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}

	public String getAdminTime() {
		return adminTime;
	}

	public void setAdminTime(String adminTime) {
		this.adminTime = adminTime;
	}
}
