package gov.velvetro.controls.daq.oac.clients.reads;

import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import io.lettuce.core.RedisClient;
import io.lettuce.core.codec.ByteArrayCodec;
import io.lettuce.core.codec.RedisCodec;
import io.lettuce.core.codec.StringCodec;
import io.lettuce.core.pubsub.RedisPubSubListener;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import io.lettuce.core.pubsub.api.async.RedisPubSubAsyncCommands;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/** READSMessageTestRedisSubscribeDevicesThread.
 * Thread used to subscribe to the simulated READSMessage test data published to a Redis Server
 * (READSMessageTestRedisPublishThread) and to read it into the test devices: each message gives
 * every device one sample, the first beamlet inference at the message's FTP timestamp.
 */
public class READSMessageTestRedisSubscribeDevicesThread implements Runnable, RedisPubSubListener<String, byte[]> {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(READSMessageTestRedisSubscribeDevicesThread.class.getName());

	protected String name;
	private RedisClient client;
	private String key;
	private String[] testDeviceNames;
	private OpenAccessClientData[] testReadingDevices;
	/**
	 * Constructor
	 * 
	 * @param name   Thread name
	 * @param client RedisClient
	 * @param key   Test key name
	 * @param deviceNames   Test device names
	 */
	public READSMessageTestRedisSubscribeDevicesThread(String name, RedisClient client, String key, String[] deviceNames) {
		this.name = name;
		this.client = client;
		this.key = key;
		this.testDeviceNames = deviceNames;
		this.testReadingDevices = Reads.getDevices(testDeviceNames, 12);
	}
	/**
	 * Runs the thread.
	 */
	@Override
	public void run() {

		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));

		StatefulRedisPubSubConnection<String, byte[]> pubSubConnection = null;
		try {
			pubSubConnection = client.connectPubSub(RedisCodec.of(new StringCodec(), new ByteArrayCodec()));
			RedisPubSubAsyncCommands<String, byte[]> subCommand = pubSubConnection.async();
			subCommand.setTimeout(Duration.ofSeconds(10));
			pubSubConnection.setTimeout(Duration.ofSeconds(10));
			pubSubConnection.addListener(this);
			subCommand.subscribe(key);
			while (!Thread.currentThread().isInterrupted() & pubSubConnection.isOpen() & subCommand.isOpen()) {
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed.", name), e);
		} finally {
			if (pubSubConnection != null) {
				pubSubConnection.removeListener(this);
				pubSubConnection.close();
			}
		}
	}

	@Override
	public void message(String channel, byte[] message) {
		if(channel.equalsIgnoreCase(key))
		{
			try {
				readMessage(READSMessage.deserialize(message), testReadingDevices);
			} catch (Exception e) {
				logger.log(Level.WARNING, String.format("Thread \"%1$s\": bad message on %2$s.", name, channel), e);
			}
		}
	}

	/**
	 * Puts one sample of the message into each device: the first inference as a 4-byte
	 * little-endian float, at the FTP timestamp (syncUSeconds is the FTP timestamp times 100).
	 */
	static void readMessage(READSMessage message, OpenAccessClientData[] devices) {
		byte[][] testByteDataSet = new byte[1][4];
		int[] timestamps = new int[1];
		ByteBuffer testBB = ByteBuffer.wrap(testByteDataSet[0]).order(ByteOrder.LITTLE_ENDIAN);
		timestamps[0] = message.syncUSeconds / 100;
		testBB.putFloat(message.inferences[0]);
		for (OpenAccessClientData device : devices) {
			if (device == null)
				continue;
			device.setData(false, 0, 0, testByteDataSet[0], new Date(), false);
			device.accumulatePlotDataMulti(testByteDataSet, timestamps);
		}
	}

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
	public void message(String pattern, String channel, byte[] message) {
	}

}
