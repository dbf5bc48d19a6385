/*
 * Plain settings for RedisManage.createPool. The pool size limits and wait time go to the
 * JedisPoolConfig, while host, port and database index go to the JedisPool. Numeric fields default
 * to 0 and the flag defaults to false when unset.
 */
package org.bi.redis;

/**
 * Redis连接池配置信息
 */
public class RedisConfigBean {
	private int maxTotal;
	private int maxIdle;
	private long maxWaitMillis;
	private String host = null;
	private int port;
	/**
	 * Redis database index that pooled connections use; 0 when unset.
	 */
	private int database;
	/**
	 * When false, createPool connects without a password and ignores the password field.
	 */
	private boolean authFlag;
	private String password = null;

	public int getMaxTotal() {
		return maxTotal;
	}

	public void setMaxTotal(int maxTotal) {
		this.maxTotal = maxTotal;
	}

	public int getMaxIdle() {
		return maxIdle;
	}

	public void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
	}

	public long getMaxWaitMillis() {
		return maxWaitMillis;
	}

	public void setMaxWaitMillis(long maxWaitMillis) {
		this.maxWaitMillis = maxWaitMillis;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getDatabase() {
		return database;
	}

	public void setDatabase(int database) {
		this.database = database;
	}

	public boolean isAuthFlag() {
		return authFlag;
	}

	public void setAuthFlag(boolean authFlag) {
		this.authFlag = authFlag;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
