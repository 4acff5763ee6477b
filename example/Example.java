/*
 * Connects a template to the default Jedis target, stores a record and a list that expire after 60
 * seconds and a record with no expiry, prints what each read returns, deletes the last key and
 * closes the factory.
 */
import com.lorsavan.service.data.redis.service.impl.RedisExpireServiceImpl;
import com.lorsavan.service.data.redis.service.impl.RedisManagerImpl;

import java.io.Serializable;
import java.util.Arrays;

import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Wires both services to the Redis server on localhost:6379 and prints what they read back.
 */
public class Example {
	public record User(String name, int age) {}

	public static void main(String[] args) {
		JedisConnectionFactory factory=new JedisConnectionFactory();
		// Both the factory and the template are initialised before any service sends a command.
		factory.afterPropertiesSet();
		RedisTemplate<Serializable, Serializable> template=new RedisTemplate<>();
		template.setConnectionFactory(factory);
		template.afterPropertiesSet();

		RedisExpireServiceImpl expireService=new RedisExpireServiceImpl();
		expireService.setRedisTemplate(template);
		expireService.saveExpire("example:user", new User("Alice", 30), 60);
		// get prints the stored JSON text; the next line parses that same text into a User.
		System.out.println(expireService.get("example:user"));
		System.out.println(expireService.getValueObject("example:user", User.class));
		expireService.saveListExpire("example:users", Arrays.asList(new User("Bob", 25)), 60);
		System.out.println(expireService.getValueList("example:users", User.class));

		RedisManagerImpl manager=new RedisManagerImpl();
		manager.setRedisTemplate(template);
		manager.save("example:kept", new User("Carol", 41));
		System.out.println(manager.getValue("example:kept", User.class));
		// Prints 1 if the key existed and was removed.
		System.out.println(manager.del("example:kept"));
		factory.destroy();
	}
}
