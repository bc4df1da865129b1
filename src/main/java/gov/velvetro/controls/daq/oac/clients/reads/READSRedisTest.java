/*
 * Standalone program that opens a Redis pub/sub connection and prints what arrives on channel
 * "TCLK:00". The connection uses a fixed host and port, database 0, an empty user name and a
 * password taken from the REDIS_PASSWORD environment variable when it is set. The constructor
 * builds the client and then blocks in pubSubTest, polling once a second until the connection
 * closes. getSetTest writes the current epoch seconds under a host-specific key and reads it back.
 */
package gov.velvetro.controls.daq.oac.clients.reads;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.sync.RedisCommands;
import io.lettuce.core.pubsub.RedisPubSubListener;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import io.lettuce.core.pubsub.api.async.RedisPubSubAsyncCommands;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.Date;

/**
 * Test Redis stuff here
 */
public class READSRedisTest {

	public READSRedisTest() {
		
        RedisURI uri = RedisURI.Builder.redis("redis-host.example", 6379).withAuthentication("", System.getenv().getOrDefault("REDIS_PASSWORD", "REDIS_PASSWORD")).withDatabase(0).build();
        
		// Only the URI exists at this point. The actual connection is opened later, inside
		// pubSubTest.
		System.out.println("Connected to Redis:");
								
        RedisClient client = RedisClient.create(uri);
        
        pubSubTest(client);
	}
	
	private void getSetTest(RedisClient client) throws UnknownHostException {
		
		RedisCommands<String, String> commands = client.connect().sync();
		
		String key = String.format("MI:READS:%1s:%2s", InetAddress.getLocalHost().getHostAddress(), "TEST");
		
		// The stored value is the current time in whole epoch seconds, written as text.
		commands.set(key, String.format("%1s", new Date().getTime()/1000));

		System.out.println(commands.get(key));
	}
	
	private void pubSubTest(RedisClient client) {
		
        StatefulRedisPubSubConnection<String, String> connection = client.connectPubSub();
        
        try {
        		
    		connection.setTimeout(Duration.ofSeconds(10));
    		        
            // Channel and pattern messages and pattern-subscribe confirmations are printed to
            // stdout, and the remaining callbacks do nothing.
            connection.addListener(new RedisPubSubListener<String, String>() {

				@Override
				public void message(String channel, String message) {
					System.out.println(channel + " " + message);
				}

				@Override
				public void message(String pattern, String channel, String message) {
					System.out.println(pattern + " " + channel + " " + message);
				}

				@Override
				public void psubscribed(String pattern, long count) {
					System.out.println(pattern + " " + count);
				}

				@Override
				public void punsubscribed(String pattern, long count) {
				}

				@Override
				public void subscribed(String channel, long count) {
				}

				@Override
				public void unsubscribed(String channel, long count) {
				}
            });
            
            RedisPubSubAsyncCommands<String, String> commands = connection.async();
            
            commands.setTimeout(Duration.ofSeconds(10));            
            
            // The subscription is sent asynchronously, and incoming messages are delivered to the
            // listener above, not returned here.
            commands.subscribe("TCLK:00");
            
            // The calling thread only sleeps here so the process stays alive while the listener
            // prints. An interrupt ends the wait and prints its stack trace.
            while (connection.isOpen() & commands.isOpen()) {                    	
            		Thread.sleep(1000);
            }
           
        } catch (InterruptedException exception) {
        		exception.printStackTrace();
        }
	}

	public static void main(String[] args) {
        // All of the work happens inside the constructor, so main returns only after pubSubTest
        // stops waiting.
        new READSRedisTest();
    }
}
