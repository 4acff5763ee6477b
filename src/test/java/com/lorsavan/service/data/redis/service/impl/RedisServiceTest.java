/*
 * Checks both services against a real server. Each test starts from an emptied database, writes
 * through a service, then reads back through the services or through raw connection commands. The
 * raw ttl helper and a direct SET let tests check expiry and keys written outside the services.
 */
package com.lorsavan.service.data.redis.service.impl;

import static org.junit.Assert.*;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Runs both services against the Redis server on localhost:6379 (database 15, flushed by the
 * tests), wired as README.md shows. Surefire runs it with a default charset other than UTF-8.
 */
public class RedisServiceTest {
	public record User(String name, int age) {}

	/**
	 * Because the name is non-ASCII, a charset mismatch between write and read would change the
	 * text that the JSON assertions compare.
	 */
	private final User user=new User("张三", 30);
	private RedisTemplate<Serializable, Serializable> template=new RedisTemplate<>();
	private RedisExpireServiceImpl expire=new RedisExpireServiceImpl();
	private RedisManagerImpl manager=new RedisManagerImpl();

	@Before
	public void wire() {
		RedisStandaloneConfiguration config=new RedisStandaloneConfiguration();
		// Database 15 keeps the flushes away from the default database 0.
		config.setDatabase(15);
		JedisConnectionFactory factory=new JedisConnectionFactory(config);
		factory.afterPropertiesSet();
		template.setConnectionFactory(factory);
		template.afterPropertiesSet();
		expire.setRedisTemplate(template);
		manager.setRedisTemplate(template);
		// Runs before every test, so every key starts absent.
		manager.flushDB();
	}

	private long ttl(String key) {
		// Gives the raw TTL in seconds: -1 for a key with no expiry, -2 for an absent one.
		// key.getBytes yields the same bytes as the service's key encoding for these ASCII keys.
		return template.execute((RedisCallback<Long>) c -> c.keyCommands().ttl(key.getBytes()));
	}

	@Test
	public void saveExpireStoresJsonWithExpiry() throws Exception {
		expire.saveExpire("u", user, 1);
		assertEquals(1, ttl("u"));
		assertEquals("{\"name\":\"张三\",\"age\":30}", expire.get("u"));
		assertEquals(user, expire.getValueObject("u", User.class));
		// Sleeps just past the one-second expiry set above.
		Thread.sleep(1100);
		assertFalse(expire.existsExpire("u"));
	}

	@Test
	public void saveListExpireReadsBackElementsOfTheClass() {
		expire.saveListExpire("l", Arrays.asList(user, new User("b", 2)), 60);
		List<User> list=expire.getValueList("l", User.class);
		assertEquals(Arrays.asList(user, new User("b", 2)), list);
	}

	@Test
	public void saveExpireReplacesValue() {
		expire.saveExpire("u", user, 60);
		expire.saveExpire("u", new User("b", 2), 60);
		assertEquals(new User("b", 2), expire.getValueObject("u", User.class));
	}

	@Test
	public void delExpireCountsOnlyRemovedKeys() {
		expire.saveExpire("a", user, 60);
		expire.saveExpire("b", user, 60);
		assertTrue(expire.existsExpire("a"));
		assertEquals(1, expire.delExpire("a"));
		assertEquals(0, expire.delExpire("a"));
		// Key a was already removed, so only b is counted.
		assertEquals(1, expire.delExpire(Arrays.asList("a", "b")));
		assertFalse(expire.existsExpire("b"));
	}

	@Test
	public void absentKeyGivesNull() {
		assertNull(expire.get("none"));
		assertNull(expire.getValueObject("none", User.class));
		assertNull(expire.getValueList("none", User.class));
	}

	@Test
	public void emptyCodeFallsBackToUtf8() {
		// The test expects an empty charset name to be replaced by UTF-8 rather than rejected.
		expire.setCode("");
		expire.saveExpire("u", user, 60);
		assertEquals(user, expire.getValueObject("u", User.class));
		assertEquals("UTF-8", expire.getCode());
	}

	@Test
	public void saveStoresJsonWithoutExpiry() {
		expire.saveExpire("u", new User("b", 2), 60);
		// The plain save overwrites the expiring value and drops its TTL, so ttl reads -1.
		manager.save("u", user);
		assertEquals(-1, ttl("u"));
		assertEquals("{\"name\":\"张三\",\"age\":30}", manager.get("u"));
		assertEquals(user, manager.getValue("u", User.class));
		manager.saveList("l", Arrays.asList(user));
		assertEquals(Arrays.asList(user), manager.getValueList("l", User.class));
		assertNull(manager.getValue("none", User.class));
	}

	@Test
	public void managerExistsAndDel() {
		manager.save("a", user);
		assertTrue(manager.exists("a"));
		// The absent key adds nothing to the count.
		assertEquals(1, manager.del(Arrays.asList("a", "none")));
		manager.save("a", user);
		assertEquals(1, manager.del("a"));
		assertEquals(0, manager.del("a"));
	}

	@Test
	public void flushDBClearsKeysOfOthers() {
		// Written directly, not through a service, to show that flushDB also clears such keys.
		template.execute((RedisCallback<Boolean>) c -> c.stringCommands().set("other".getBytes(), "x".getBytes()));
		// The raw FLUSHDB status reply decodes to OK.
		assertEquals("OK", manager.flushDB());
		assertFalse(manager.exists("other"));
	}
}
