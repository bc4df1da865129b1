/*
 * Publishes simulated binary READSMessage records on a Redis pub/sub channel about every 3 ms
 * until the thread is interrupted or the connection closes. Each record carries the wall-clock
 * seconds and milliseconds, a scaled clock-event timestamp, zeroed node fields and channel sums,
 * and inference pairs derived from a sine wave. READSMessage.serialize turns each record into
 * bytes before publishing.
 */
package gov.velvetro.controls.daq.oac.clients.reads;

import io.lettuce.core.RedisClient;
import io.lettuce.core.codec.ByteArrayCodec;
import io.lettuce.core.codec.RedisCodec;
import io.lettuce.core.codec.StringCodec;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;
import io.lettuce.core.pubsub.api.async.RedisPubSubAsyncCommands;

import java.time.Duration;
import java.util.logging.Level;
import java.util.logging.Logger;

/** READSMessageTestRedisPublishThread.
 * Thread used to publish simulated READSMessage test data to a Redis Server
 */
public class READSMessageTestRedisPublishThread implements Runnable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(READSMessageTestRedisPublishThread.class.getName());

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
	public READSMessageTestRedisPublishThread(String name, RedisClient client, String key) {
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

		// The String key codec with a byte-array value codec sends the serialized record as raw
		// bytes rather than as text.
		try (StatefulRedisPubSubConnection<String, byte[]> pubSubConnection = client.connectPubSub(RedisCodec.of(new StringCodec(), new ByteArrayCodec ()))) {
			RedisPubSubAsyncCommands<String, byte[]> publishCommand = pubSubConnection.async();
			
			publishCommand.setTimeout(Duration.ofSeconds(10));
			while (!Thread.currentThread().isInterrupted() & pubSubConnection.isOpen() & publishCommand.isOpen()) {
				long millsecSinceEpoch = System.currentTimeMillis();
				// getFTPTimestamp's result is multiplied by 100, so 1234 becomes 123400.
				int timestamp = READSFTPTestDevicesThread.getFTPTimestamp(millsecSinceEpoch) * 100;
				// Dividing by 100 recovers the unscaled timestamp, so the sine matches the one the
				// text publisher computes for the same moment.
				float sinewave = READSFTPTestDevicesThread.getFTPSinWave(timestamp/100);
				
				int[] channel_sums = new int[260];
				for(int i=0; channel_sums.length > i; i++ )
					channel_sums[i] = 0;
				
					float[] inferences = new float[520];
				// Even index i and odd index x walk the 520 inferences as 260 pairs whose values
				// add up to 1; a sine of -0.6 gives 0.6 and 0.4.
				for( int i=0, x=1; (inferences.length > i) & (inferences.length > x); i=i+2, x=x+2 ) {
					inferences[i] = Math.abs((sinewave)); // a[0] -- supposedly this is the inferences for Beam1.
					inferences[x] = 1 - inferences[i];    // a[1] -- supposedly this is the inference for Beam2.
				}
				// Wall-clock milliseconds are split into whole seconds and the remainder, so 5123
				// ms becomes 5 seconds and 123 milliseconds.
				READSMessage testMessage = new READSMessage(
												(int) (millsecSinceEpoch/1000),
												timestamp,
												(short) (millsecSinceEpoch - millsecSinceEpoch/1000 * 1000),
												(short) 0,
												(short) 0,
												(short) 0,
												(byte) 0,
												(byte) 0,
												(short) 0,
												(short) 0,
												(byte) 0,
												(byte) 0,
												channel_sums,
												inferences
												);
				
				// serialize writes the fields big-endian into a SIZE-byte array, and SIZE equals
				// 24 header bytes plus 260 ints and 520 floats.
				publishCommand.publish(key, READSMessage.serialize(testMessage));
				
				Thread.sleep(3L);
			}
		} catch (InterruptedException e) {
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed.", name), e);
		}
	}

}
