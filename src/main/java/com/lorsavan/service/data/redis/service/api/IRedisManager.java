/*
 * Contract for Redis operations that take no expiry argument: saving objects and lists, reading
 * values as text, objects or typed lists, checking and deleting keys, and clearing the database.
 */
package com.lorsavan.service.data.redis.service.api;

import java.util.List;

/**
 * @ClassName: IRedisManager 
 * @Description: Redis操作服务
 */
public interface IRedisManager {
	public long del(List<String> keyList);

	public void saveList(String key, List<?> list);

	public void save(String key, Object valueObject);
	
	public String get(String key);

	public <T> Object getValue(String key, Class<T> clazz);
	
	public <T> List<T> getValueList(String key, Class<T> clazz);

	public boolean exists(String key);
	
	public String flushDB();

	public long del(String key);
}
