/*
 * Runs as a task that keeps appending synthetic READSMessage records to a Redis stream about every
 * 3 ms until it is interrupted or the connection closes. Each record is built from the current
 * time: an FTP timestamp and a sine value from READSFTPTestDevicesThread, status fields set to
 * zero, 260 zero spill numbers and 520 floats alternating between |sin| and 1−|sin|. The
 * serialized bytes go under the field "message" through XADD, with a maximum length of 3200 that
 * bounds the stream. An interrupt is logged at INFO and any other exception at SEVERE, and either
 * one ends the task, with try-with-resources closing the connection.
 */
package gov.velvetro.controls.daq.oac.clients.reads;

import io.lettuce.core.RedisClient;
import io.lettuce.core.XAddArgs;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.api.sync.RedisCommands;
import io.lettuce.core.codec.ByteArrayCodec;
import io.lettuce.core.codec.RedisCodec;
import io.lettuce.core.codec.StringCodec;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class READSMessageTestRedisStreamThread implements Runnable {
    
    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(READSMessageTestRedisStreamThread.class.getName());
    
    protected String name;
    
    private RedisClient client;
    private String key;
    
    public READSMessageTestRedisStreamThread(String name, RedisClient client, String key) {
        this.name = name;
        this.client = client;
        this.key = key;
    }

    @Override
    public void run() {
        
        logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));

        // The codec uses String keys and byte[] values, so the serialized message bytes are stored
        // unchanged.
        try (StatefulRedisConnection<String, byte[]> connection = client.connect(RedisCodec.of(new StringCodec(), new ByteArrayCodec()))) {
            
            RedisCommands<String, byte[]> commands = connection.sync();
            
            // Each synchronous command waits at most 10 s. A timeout throws and lands in the
            // generic catch below, which ends the loop.
            commands.setTimeout(Duration.ofSeconds(10));       
    
            // The non-short-circuit & evaluates all three checks on each pass. The loop stops once
            // the thread is interrupted or either the connection or the command interface reports
            // closed.
            while (!Thread.currentThread().isInterrupted() & connection.isOpen() & commands.isOpen()) {
                
                long now = System.currentTimeMillis();
                
                // The timestamp is scaled by 100, and the next line divides it back, which is
                // exact because the scaled value is a multiple of 100. So the sine is computed
                // from the unscaled timestamp, for example 37 becomes 3700 and then 37 again.
                int ftpTimestamp = READSFTPTestDevicesThread.getFTPTimestamp(now) * 100;
                
                float ftpSinWave = READSFTPTestDevicesThread.getFTPSinWave(ftpTimestamp/100);
                
                // 240 + 20 = 260 spill event numbers, all zero.
                int[] allBeamVecPID = new int[240+20];
                Arrays.fill(allBeamVecPID, 0);
                
                // 520 floats filled in pairs, with even indices taking |sin| and odd ones its
                // complement. For a sine of −0.25, each pair is 0.25, 0.75.
                float[] allBeamVecFTP = new float[240*2+20*2];
                for (int i = 0, j = 1; i < allBeamVecFTP.length & j < allBeamVecFTP.length; i+=2, j+=2) {
                    allBeamVecFTP[i] = Math.abs(ftpSinWave);
                    allBeamVecFTP[j] = 1.f - allBeamVecFTP[i];
                }
                
                // now = 1234567 ms gives 1234 for the seconds field and 567 for the milliseconds
                // field.
                READSMessage message = new READSMessage(
                    (int)(now/1000),                                    // timestamp (seconds)
                    ftpTimestamp,                                       // ftp timestamp
                    (short)(now - (now/1000 * 1000)),                   // milliseconds
                    (short)0,                                           // video mux status
                    (short)0,                                           // vme ram capacity
                    (short)0,                                           // missed interrupts
                    (byte)0,                                            // RADS spect running
                    (byte)0,                                            // RADS spect capacity
                    (short)0,                                           // RADS total capacity
                    (short)0,                                           // reserved
                    (byte)0,                                            // us buffer
                    (byte)0,                                            // us tune data
                    allBeamVecPID,                                      // beam spill event number
                    allBeamVecFTP);                                     // ftp value for every valid beam vec
              
                Map<String, byte[]> map = new HashMap<>();
                
                map.put("message", READSMessage.serialize(message));
                                
                // maxlen(3200) makes Redis trim older entries so the stream keeps about 3200
                // records.
                commands.xadd(key, XAddArgs.Builder.maxlen(3200), map);
                
                // An interrupt arriving during this sleep throws InterruptedException, which exits
                // the loop through the first catch below.
                Thread.sleep(3);
            }
            
        } catch (InterruptedException exception) {
            
            logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), exception);
            
        } catch (Exception exception) {
            
            logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed.", name), exception);
        }
    }
}
