package gov.velvetro.controls.daq.oac.clients.brfoac.bucketCalcs;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientStatusData;
import gov.velvetro.controls.daq.oac.clients.brfoac.Brfoac;

import java.util.BitSet;
import java.util.Date;

/**
 * Holds the status word in a static BitSet, shared by all instances. The word is written to
 * B:BRFOAC after every change.
 */
public class BucketCalcsStatus {	
	private static BitSet bcalcStatus = new BitSet(32);

	private static volatile boolean updateSemaphore = false;

	private static synchronized boolean acquireUpdate() {
		if (updateSemaphore)
			return false;
		updateSemaphore = true;
		return true;
	}
	// The bit definitions for the status device.
	private static final int BC_DEVICES_SET 	= 0;
	private static final int TIMEOUT_ERR		= 1;
	private static final int FTP_BUMPED_ERR		= 2;
	private static final int FTP_NOCHAN_ERR		= 3;
	private static final int OTHER_ACNET_ERR	= 4;

	// The status device and handle.
	private static final String statusDevice = "B:BRFOAC";
	private OpenAccessClientStatusData bcalcStatusDevice = null;

	private Brfoac thisClient = null;
	private OpenAccessClientDataRepository repository = null;

	public BucketCalcsStatus() {
		thisClient = Brfoac.thisClient();
		repository = thisClient.getClientRepository();
		bcalcStatusDevice = (OpenAccessClientStatusData) repository.getClientData(
				statusDevice, 4);
	}

	/**
	 * Update the ACNET error set in the status device class bitSet.
	 * @param acnetError - The ACNET error value.
	 */
	public void updateACNETError(int acnetError) {

		// Updates are serialized by polling this static flag every 250 ms.
		while (!acquireUpdate()) {
			try {Thread.sleep(250);} catch (InterruptedException e) { e.printStackTrace(); }
		}

		// A zero clears every bit, including BC_DEVICES_SET. A non-zero code adds its bit without
		// clearing the other bits.
		if (acnetError == 0)
			bcalcStatus.clear();
		else {
			if (acnetError == AcnetErrors.ACNET_UTIME)
				bcalcStatus.set(TIMEOUT_ERR);
			else if (acnetError == AcnetErrors.FTP_BUMPED)
				bcalcStatus.set(FTP_BUMPED_ERR);
			else if (acnetError == AcnetErrors.FTP_NOCHAN)
				bcalcStatus.set(FTP_NOCHAN_ERR);
			else
				bcalcStatus.set(OTHER_ACNET_ERR);
		}
		updateACNETStatus();
		updateSemaphore = false;
	}

	/**
	 * Clear the devices set status bit in the status device.
	 */
	public void clearDeviceSetStatus() {

		while (!acquireUpdate()) {
			try {Thread.sleep(250);} catch (InterruptedException e) { e.printStackTrace(); }
		}

		bcalcStatus.clear(BC_DEVICES_SET);
		updateACNETStatus();
		updateSemaphore = false;
	}

	/**
	 * Set the devices set status bit in the status device.
	 */
	public void setDeviceSetStatus() {

		while (!acquireUpdate()) {
			try {Thread.sleep(250);} catch (InterruptedException e) { e.printStackTrace(); }
		}

		bcalcStatus.set(BC_DEVICES_SET);
		updateACNETStatus();
		updateSemaphore = false;
	}

	/**
	 * Get the bucket calculations status.
	 */
	public int getBucketCalcsStatus() {
		int value = 0;
		// length() is the highest set bit + 1. For example, bits 0 and 2 give length 3 and value
		// 5.
		int length = bcalcStatus.length();

		if (length != 0)
			for (int i = 0; i < length; i++)
				if (bcalcStatus.get(i))
					value |=	(1 << i);
		return value;
	}

	/**
	 * Convert an integer into its byte array.
	 * @param number The number to convert.
	 * @return The byte array for the number.
	 */
	private static byte[] intToByteArray(int number) {
		// The bytes are least significant first, so 5 becomes {5, 0, 0, 0}.
		byte[] b = new byte[4];
		for (int i = 0; i < 4; i++) {
			int offset = i*8;
			b[i] = (byte)((number >>> offset) & 0xFF);
		}
		return b;
	}

	/**
	 * Update the ACNET status by putting the data.
	 */
	private void updateACNETStatus() {
		byte[] bytes = intToByteArray(getBucketCalcsStatus());
		bcalcStatusDevice.setData(false, 0, 0, bytes, new Date(), true);
	}
}
