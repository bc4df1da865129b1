package gov.velvetro.controls.daq.oac.clients.reads;

import gov.velvetro.controls.daq.events.ClockEventDecoder;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/** READSFTPTestDevicesThread.
 * Thread used to simulate a test data reading via FTP to a device client
 */
public class READSFTPTestDevicesThread implements Runnable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(READSFTPTestDevicesThread.class.getName());

	private OpenAccessClientData testReadingDevice;

	protected String testDeviceName;
	protected String name;
	/**
	 * Constructor
	 * 
	 * @param name   Thread name
	 * @param deviceName   Test device name
	 */
	public READSFTPTestDevicesThread(String name, String deviceName) {
		this.name = name;
		this.testDeviceName = deviceName;
		this.testReadingDevice = Reads.getDevice(testDeviceName, 12);
	}
	/**
	 * Runs the thread.
	 */
	@Override
	public void run() {

		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));

		try {
			while (!Thread.currentThread().isInterrupted()) {
				// Fresh arrays on each pass hold one 4-byte little-endian float sample and its
				// timestamp.
				byte[][] testByteDataSet = new byte[1][4];
				int[] timestamps = new int[1];
				ByteBuffer testBB = ByteBuffer.wrap(testByteDataSet[0]).order(ByteOrder.LITTLE_ENDIAN);
				timestamps[0] = getFTPTimestamp(System.currentTimeMillis());
				testBB.putFloat(getFTPSinWave(timestamps[0]));
				testReadingDevice.setData(false, 0, 0, testByteDataSet[0], new Date(), false);
				testReadingDevice.accumulatePlotDataMulti(testByteDataSet, timestamps);
				// The 3 ms pause caps the rate near 333 samples per second. An interrupt during
				// the pause ends the loop through InterruptedException.
				Thread.sleep(3L);
			}
		} catch (InterruptedException e) {
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed.", name), e);
		}
	}
	/**
	 * Returns a timestamp in tenths of a millisecond for use in simulation modes when reading data is not avaialble.
	 * 
	 * @param millsecSinceEpoch -- number of milliseconds since the epoch
	 * @return -- the correct timestamp for use in FTP and RRM readings.
	 */
	public static int getFTPTimestamp(long millsecSinceEpoch) {
		// Tenths of a millisecond since the last 02 clock event.
		int timestamp = (int) (millsecSinceEpoch - ClockEventDecoder.millisLastEvent(2)) * 10;
		// Past 50000 (5 s), one period is subtracted, so 60000 becomes 10000; only one subtraction
		// is made. A clock earlier than the last 02 event gives 0.
		if(timestamp > 50000) {
			logger.log(Level.FINE, "SINCE 02 > " + 50000 + " - " + timestamp + " - " + millsecSinceEpoch);
			timestamp = timestamp - 50000; 
		}
		else if(timestamp < 0) {
			logger.log(Level.FINE, "SINCE 02 < 0 - " + timestamp + " - " + millsecSinceEpoch);
			timestamp = 0;
		}
		return timestamp;
	}
	/**
	 * Generates a sine wave with five cycles per 50000 timestamp units.
	 * 
	 * @param timestamp -- the current timestamp
	 * @return -- fake sine wave data based on the timestamp
	 */
	public static float getFTPSinWave(int timestamp) {
		// One cycle per 10000 units (1 s). Timestamp 2500 gives 0.05 × 5 × 360 = 90 degrees, so
		// the result is 1.0.
		return (float)Math.sin(Math.toRadians((((float)timestamp/50000) * 5.0F) * 360.0F));
	}
}
