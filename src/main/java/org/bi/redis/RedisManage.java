/*
 * Wraps one static JedisPool that createPool must build before any other method runs. Each
 * operation borrows a connection, issues its commands and returns the connection to the pool
 * through try-with-resources. remove and hmremove read the stored values before deleting them, so
 * the caller receives what was there.
 */
package org.bi.redis;

import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * Redis缓存操作类
 */
public class RedisManage {

	private static Logger logger = LogManager.getLogger(RedisManage.class);

	private static JedisPool pool = null;

	/**
	 * 创建Redis连接池
	 * @param configBean
	 */
	public static void createPool(RedisConfigBean configBean) {
		JedisPoolConfig poolConfig = new JedisPoolConfig();
		poolConfig.setMaxTotal(configBean.getMaxTotal());
		poolConfig.setMaxIdle(configBean.getMaxIdle());
		poolConfig.setMaxWaitMillis(configBean.getMaxWaitMillis());
		String password = configBean.isAuthFlag() ? configBean.getPassword() : null;
		// Protocol.DEFAULT_TIMEOUT serves as the socket timeout. The database index is the one
		// each pooled connection starts on.
		pool = new JedisPool(poolConfig, configBean.getHost(), configBean.getPort(), Protocol.DEFAULT_TIMEOUT, password,
				configBean.getDatabase());
		logger.info("Redis连接池创建完毕：" + configBean.getHost() + ":" + configBean.getPort() + "/" + configBean.getDatabase());
	}

	public static void hmset(String key, Map<String, String> map) {
		try (Jedis jedis = pool.getResource()) {
			jedis.hmset(key, map);
		}
	}

	/**
	 * 删除哈希中的字段
	 * @return 各字段被删除前的值
	 */
	public static List<String> hmremove(String key, String[] fields) {
		try (Jedis jedis = pool.getResource()) {
			// The list follows the order of fields and holds null for each field that was absent.
			// The read and the delete are two separate commands.
			List<String> retList = jedis.hmget(key, fields);
			jedis.hdel(key, fields);
			return retList;
		}
	}

	public static void setex(String key, int seconds, String value) {
		try (Jedis jedis = pool.getResource()) {
			jedis.setex(key, seconds, value);
		}
	}

	/**
	 * 取出并删除缓存
	 * @return 删除前的值
	 */
	public static String remove(String key) {
		try (Jedis jedis = pool.getResource()) {
			// get returns null for a missing key, and deleting a missing key does nothing, so a
			// missing key simply yields null.
			String value = jedis.get(key);
			jedis.del(key);
			return value;
		}
	}

	public static void del(String key, int dbIndex) {
		try (Jedis jedis = pool.getResource()) {
			// Switches only this borrowed connection to dbIndex, so the delete targets that
			// database instead of the pool's configured one.
			jedis.select(dbIndex);
			jedis.del(key);
		}
	}
}
