package gov.velvetro.controls.daq.oac.clients.reads;

import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import io.lettuce.core.RedisClient;
import io.lettuce.core.StreamMessage;
import io.lettuce.core.XReadArgs;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;
import io.lettuce.core.codec.ByteArrayCodec;
import io.lettuce.core.codec.RedisCodec;
import io.lettuce.core.codec.StringCodec;

import java.time.Duration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runnable that reads the simulated READSMessage entries that READSMessageTestRedisStreamThread
 * appends to a Redis stream (field "message"), from the newest entry on, and reads each into the
 * test devices as READSMessageTestRedisSubscribeDevicesThread does. It stops when interrupted,
 * when either open check fails, or when any command throws.
 */
public class READSMessageTestRedisConsumeDevicesThread implements Runnable {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(READSMessageTestRedisConsumeDevicesThread.class.getName());

    protected String name;

    private RedisClient client;
    private String key;
    private String[] testDeviceNames;
    private OpenAccessClientData[] testReadingDevices;

    public READSMessageTestRedisConsumeDevicesThread(String name, RedisClient client, String key, String[] deviceNames) {
        this.name = name;
        this.client = client;
        this.key = key;
        this.testDeviceNames = deviceNames;
        this.testReadingDevices = Reads.getDevices(testDeviceNames, 12);
    }

    @Override
    public void run() {

        logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));

        try (StatefulRedisConnection<String, byte[]> connection = client.connect(RedisCodec.of(new StringCodec(), new ByteArrayCodec()))) {

            RedisCommands<String, byte[]> commands = connection.sync();

            commands.setTimeout(Duration.ofSeconds(10));

            // "$" starts after the newest entry; later reads go on from the last entry read.
            XReadArgs.StreamOffset<String> offset = XReadArgs.StreamOffset.latest(key);

            while (!Thread.currentThread().isInterrupted() & connection.isOpen() & commands.isOpen()) {

                List<StreamMessage<String, byte[]>> entries = commands.xread(XReadArgs.Builder.block(Duration.ofSeconds(1)), offset);

                if (entries == null)
                    continue;

                for (StreamMessage<String, byte[]> entry : entries) {
                    offset = XReadArgs.StreamOffset.from(key, entry.getId());
                    byte[] bytes = entry.getBody().get("message");
                    if (bytes == null)
                        continue;
                    READSMessageTestRedisSubscribeDevicesThread.readMessage(READSMessage.deserialize(bytes), testReadingDevices);
                }
            }

        } catch (Exception exception) {

            logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed.", name), exception);
        }
    }
}
