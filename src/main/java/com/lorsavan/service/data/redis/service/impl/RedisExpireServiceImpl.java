/*
 * Stores values in Redis as JSON text with a time to live, through a Spring RedisTemplate that
 * must be injected before any call. Saving turns the object or list into JSON with JsonUtil,
 * deletes any existing key, and then writes with SETEX. Keys go through the template's string
 * serializer and values through its value serializer. Reading fetches the text through get, and
 * getValueObject and getValueList parse it back with JsonUtil. The code field names the charset
 * used when preparing stored text.
 */
package com.lorsavan.service.data.redis.service.impl;

import com.lorsavan.service.data.redis.service.api.IRedisExpireService;
import com.lorsavan.service.util.json.JsonUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;

public class RedisExpireServiceImpl implements IRedisExpireService {
	private final static Logger log=Logger.getLogger(RedisExpireServiceImpl.class.getCanonicalName());
	
	private RedisTemplate<Serializable, Serializable> redisTemplate;
	
	/**
	 * Charset name used by serializeValue; packageCode resets it to UTF-8 when it is null or
	 * empty.
	 */
	private String code="UTF-8";
	
	public RedisTemplate<Serializable, Serializable> getRedisTemplate() {
		return redisTemplate;
	}

	public void setRedisTemplate(RedisTemplate<Serializable, Serializable> redisTemplate) {
		this.redisTemplate = redisTemplate;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public void saveListExpire(final String key, List<?> list, final int expireTime) {
		String jsonStr=JsonUtil.getInstance().listToString(list);
		saveStringExpire(key, jsonStr, expireTime);
	}

	@Override
	public void saveExpire(final String key, Object valueObject, final int expireTime) {
		String jsonStr=JsonUtil.getInstance().javaObjectToString(valueObject);
		saveStringExpire(key, jsonStr, expireTime);
	}

	/**
	 * Shared by both save methods: an existing key is removed first, then SETEX stores the value
	 * with expireTime as its lifetime in seconds.
	 */
	private void saveStringExpire(final String key, final String value, final int expireTime) {
		//防止调用人传来的properties重复key进入
		if (existsExpire(key)) {
			List<String> list=new ArrayList<String>();
			list.add(key);
			delExpire(list);
		}
		// The callback always returns null; a serialization or encoding error is printed and setEx
		// is not reached, so nothing is written and the caller sees no exception.
		redisTemplate.execute(new RedisCallback<Long>() {
			@Override
			public Long doInRedis(RedisConnection connection)throws DataAccessException {
				try {
						connection.setEx(
										redisTemplate.getStringSerializer().serialize(key),
										expireTime,
										serializeValue(value));
				} catch (SerializationException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return null;
			}
					
		});
	}

	/**
	 * Encodes the text with packageCode() and writes it through the template's value serializer.
	 */
	protected byte[] serializeValue(String value) throws UnsupportedEncodingException {
		return ((RedisSerializer<Object>) redisTemplate.getValueSerializer()).serialize(new String(value.getBytes(packageCode()),packageCode()));
	}

	@Override
	public long delExpire(final List<String> keyList) {
		// Sums the results of delExpire(String) for each key, so absent keys add 0 and an empty
		// list gives 0.
		return redisTemplate.execute(new RedisCallback<Long>() {
			public Long doInRedis(RedisConnection connection) throws DataAccessException {
				long result=0L;
				for (String keyValue : keyList) {
					result+=delExpire(keyValue);
				  }
			      return result;
			}
		});
	}

	@Override
	public long delExpire(final String key) {
		return redisTemplate.execute(new RedisCallback<Long>() {
			public Long doInRedis(RedisConnection connection) throws DataAccessException {
				long result=0L;
				// A missing key returns 0 without issuing DEL; otherwise the result is the count
				// DEL reports.
				if (existsExpire(key)) {
					result = connection.del(new byte[][] { redisTemplate.getStringSerializer().serialize(key) });
				}
				  return result;
			}
		});
	}

	@Override
	public boolean existsExpire(final String key) {
		// 判断key值是否存在
		return redisTemplate.execute(new RedisCallback<Boolean>() {
			@Override
			public Boolean doInRedis(RedisConnection connection)
					throws DataAccessException {
				return connection.exists(redisTemplate.getStringSerializer().serialize(key));
			}
		});
	}

	@Override
	public String get(final String key) {
		return redisTemplate.execute(new RedisCallback<String>() {
			@Override
			public String doInRedis(RedisConnection connection)
					throws DataAccessException {
				String resultStr=null;
				try {
					// A missing key yields null before any GET is sent.
					if (!existsExpire(key)) {
						return resultStr;
					}
					// 获得存储结构
					resultStr=(String)redisTemplate.getValueSerializer().deserialize(connection.get(redisTemplate.getStringSerializer().serialize(key)));
				} catch (Exception e) {
					// Any failure, such as a stored value that does not deserialize to a String,
					// is logged at SEVERE and null is returned.
					log.log(Level.SEVERE,e.getMessage(),e);
				}
				return resultStr;
			}
		});
	}

	@Override
	public <T> Object getValueObject(String key, Class<T> clazz) {
		String str=this.get(key);
		Object object=null;
		// Null and empty text both skip parsing, so a missing key gives null.
		if (StringUtils.isNotEmpty(str)) {
			object=JsonUtil.getInstance().jsonStringToJavaObject2(str,clazz);
		}
		return object;
	}

	@Override
	public <T> List<T> getValueList(String key, Class<T> clazz) {
		String str=this.get(key);
		List<T> result=null;
		// A missing key gives null here, not an empty list.
		if (StringUtils.isNotEmpty(str)) {
			result=JsonUtil.getInstance().getJavaCollection(clazz, str);
		}
		return result;
	}
	
	/**
	 * Restores the default lazily: after setCode(null), the first call stores and returns "UTF-8".
	 */
	private String packageCode(){
		if (StringUtils.isEmpty(getCode())) {
			setCode("UTF-8");
		}
		return getCode();
	}
	
}
