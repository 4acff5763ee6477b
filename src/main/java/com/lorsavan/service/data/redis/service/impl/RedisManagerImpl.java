/*
 * Stores objects and lists as JSON with a plain SET and no expiry, on top of the expiring service
 * it extends, and can empty the selected database. save and saveList only convert to text;
 * saveString does the write.
 */
package com.lorsavan.service.data.redis.service.impl;

import com.lorsavan.service.data.redis.service.api.IRedisManager;
import com.lorsavan.service.util.json.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;

/**
 * @ClassName: RedisManagerImpl
 * @Description: Redis操作服务; reads, exists and del reuse RedisExpireServiceImpl
 */
public class RedisManagerImpl extends RedisExpireServiceImpl implements IRedisManager {

	@Override
	public void saveList(String key, List<?> list) {
		saveString(key, JsonUtil.getInstance().listToString(list));
	}

	@Override
	public void save(String key, Object valueObject) {
		saveString(key, JsonUtil.getInstance().javaObjectToString(valueObject));
	}

	/**
	 * SET replaces any value under the key and leaves it with no expiry.
	 */
	private void saveString(final String key, final String value) {
		getRedisTemplate().execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection) throws DataAccessException {
				try {
					// The key and the JSON are both encoded before SET is sent, so an encoding
					// failure stores nothing.
					return connection.set(getRedisTemplate().getStringSerializer().serialize(key), serializeValue(value));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// When encoding fails, execute yields null and save and saveList give their caller
				// no sign of it.
				return null;
			}
		});
	}

	@Override
	public <T> Object getValue(String key, Class<T> clazz) {
		return getValueObject(key, clazz);
	}

	@Override
	public boolean exists(String key) {
		return existsExpire(key);
	}

	@Override
	public long del(String key) {
		return delExpire(key);
	}

	@Override
	public long del(List<String> keyList) {
		return delExpire(keyList);
	}

	@Override
	public String flushDB() {
		return getRedisTemplate().execute(new RedisCallback<String>() {
			@Override
			public String doInRedis(RedisConnection connection) throws DataAccessException {
				// FLUSHDB is sent as a raw command and its reply bytes are decoded to text. It
				// clears every key in the selected database, not only those written here.
				return getRedisTemplate().getStringSerializer().deserialize((byte[]) connection.execute("FLUSHDB"));
			}
		});
	}
}
