/*
 * Feeds a test device from a Redis pub/sub channel. run opens a pub/sub connection, registers this
 * object as listener, subscribes to key and then only sleeps in one-second steps while the
 * connection stays open. Incoming messages go to the two-argument message callback, which parses a
 * "timestamp, value" text, packs the value into four little-endian bytes and passes it to the
 * device both as current data and as plot data. On exit, the finally block removes the listener
 * and closes the connection.
 */
package gov.velvetro.controls.daq.oac.clients.reads;

import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import io.lettuce.core.RedisClient;
import io.lettuce.core.pubsub.RedisPubSubListener;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import io.lettuce.core.pubsub.api.async.RedisPubSubAsyncCommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/** READSFTPTestRedisSubscribeDevicesThread.
 * Thread used to subscribe and read a test data reading via FTP from a Redis Server 
 */
public class READSFTPTestRedisSubscribeDevicesThread implements Runnable, RedisPubSubListener<String, String> {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(READSFTPTestRedisSubscribeDevicesThread.class.getName());

	protected String name;
	private RedisClient client;
	private String key;
	private String testDeviceName;
	private OpenAccessClientData testReadingDevice;
	/**
	 * Constructor
	 * 
	 * @param name   Thread name
	 * @param client RedisClient
	 * @param key   Test key name
	 * @param deviceName   Test device name
	 */
	public READSFTPTestRedisSubscribeDevicesThread(String name, RedisClient client, String key, String deviceName) {
		this.name = name;
		this.client = client;
		this.key = key;
		this.testDeviceName = deviceName;
		// The device is looked up once here, so message writes to the same device object for the
		// life of this thread.
		this.testReadingDevice = Reads.getDevice(testDeviceName, 12);
	}
	/**
	 * Runs the thread.
	 */
	@Override
	public void run() {

		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));

		StatefulRedisPubSubConnection pubSubConnection = null;
		try {
			pubSubConnection = client.connectPubSub();
			RedisPubSubAsyncCommands<String, String> subCommand = pubSubConnection.async();
			subCommand.setTimeout(Duration.ofSeconds(10));
			// The timeout is set on both the connection and its async commands.
			pubSubConnection.setTimeout(Duration.ofSeconds(10));
			// The listener is added before subscribing, so it is already in place when the first
			// message arrives.
			pubSubConnection.addListener(this);
			subCommand.subscribe(key);
			// Messages arrive through the listener; this loop only keeps the thread alive.
			while (!Thread.currentThread().isInterrupted() & pubSubConnection.isOpen() & subCommand.isOpen()) {
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed.", name), e);
		} finally {
			// The connection is null only if connectPubSub itself threw.
			if (pubSubConnection != null) {
				pubSubConnection.removeListener(this);
				pubSubConnection.close();
			}
		}
	}

	@Override
	public void message(String channel, String message) {
		// The channel name is compared ignoring case.
		if(channel.equalsIgnoreCase(key))
		{
			logger.log(Level.FINEST, String.format("%s, %s", channel, message));
			byte[][] testByteDataSet = new byte[1][4];
			int[] timestamps = new int[1];
			ByteBuffer testBB = ByteBuffer.wrap(testByteDataSet[0]).order(ByteOrder.LITTLE_ENDIAN);
			// For "12345, 0.5878", the timestamp becomes 12345 and 0.5878 is written as a
			// little-endian float; text that is not in this form throws out of this callback.
			timestamps[0] = Integer.valueOf(message.split(", ")[0]);
			testBB.putFloat(Float.valueOf(message.split(", ")[1]));
			testReadingDevice.setData(false, 0, 0, testByteDataSet[0], new Date(), false);
			testReadingDevice.accumulatePlotDataMulti(testByteDataSet, timestamps);
		}
	}

	/**
	 * The pattern and subscription callbacks are required by RedisPubSubListener and do nothing
	 * here.
	 */
	@Override
	public void psubscribed(String pattern, long count) {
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

	@Override
	public void message(String pattern, String channel, String message) {
	}

}
