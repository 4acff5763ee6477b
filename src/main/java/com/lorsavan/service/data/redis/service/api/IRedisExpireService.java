/*
 * Contract for storing objects and lists under Redis keys with an expiry time, checking and
 * deleting those keys, and reading values back as text, objects or typed lists.
 */
package com.lorsavan.service.data.redis.service.api;

import java.util.List;

/**
 * @ClassName: IRedisExpireService 
 * @Description: Redis过期时间服务
 */
public interface IRedisExpireService {
	public void saveListExpire(String key, List<?> list, int expireTime);

	public void saveExpire(String key, Object valueObject, int expireTime);

	public boolean existsExpire(String key);

	public long delExpire(String key);

	public long delExpire(List<String> keyList);

	public String get(String key);

	public <T> Object getValueObject(String key, Class<T> clazz);

	public <T> List<T> getValueList(String key, Class<T> clazz);

}
