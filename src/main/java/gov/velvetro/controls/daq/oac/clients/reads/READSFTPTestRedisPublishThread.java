/*
 * Publishes simulated readings as text on a Redis pub/sub channel until the thread is interrupted
 * or the connection closes. On each pass it takes a timestamp from
 * READSFTPTestDevicesThread.getFTPTimestamp, computes the matching sine value and publishes both,
 * then sleeps about 3 ms.
 */
package gov.velvetro.controls.daq.oac.clients.reads;

import io.lettuce.core.RedisClient;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import io.lettuce.core.pubsub.api.async.RedisPubSubAsyncCommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;

/** READSFTPTestRedisPublishThread.
 * Thread used to simulate a test data reading via FTP to a Redis Server
 */
public class READSFTPTestRedisPublishThread implements Runnable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(READSFTPTestRedisPublishThread.class.getName());

	protected String name;
	private RedisClient client;
	private String key;
	/**
	 * Constructor
	 * 
	 * @param name   Thread name
	 * @param client RedisClient 
	 * @param key   Test key name
	 */
	public READSFTPTestRedisPublishThread(String name, RedisClient client, String key) {
		this.name = name;
		this.client = client;
		this.key = key;
	}
	/**
	 * Runs the thread.
	 */
	@Override
	public void run() {

		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));

		// The try-with-resources closes the pub/sub connection however the loop ends, including on
		// interrupt or failure.
		try (StatefulRedisPubSubConnection pubSubConnection = client.connectPubSub()) {
			RedisPubSubAsyncCommands<String, String> publishCommand = pubSubConnection.async();
			publishCommand.setTimeout(Duration.ofSeconds(10));
			// The non-short-circuit & evaluates all three checks on every pass.
			while (!Thread.currentThread().isInterrupted() & pubSubConnection.isOpen() & publishCommand.isOpen()) {
				byte[][] testByteDataSet = new byte[1][4];
				int[] timestamps = new int[1];
				ByteBuffer testBB = ByteBuffer.wrap(testByteDataSet[0]).order(ByteOrder.LITTLE_ENDIAN);
				timestamps[0] =  READSFTPTestDevicesThread.getFTPTimestamp(System.currentTimeMillis());
				float sinewave = READSFTPTestDevicesThread.getFTPSinWave(timestamps[0]);
				testBB.putFloat(sinewave);
				// The payload is the timestamp and the value joined by ", ", for example "12345,
				// 0.5878"; the subscriber splits on that same separator.
				publishCommand.publish(key, String.format("%s, %.4f", timestamps[0], sinewave));
				Thread.sleep(3L);
			}
		} catch (InterruptedException e) {
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed.", name), e);
		}
	}

}
