package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects one reading of each requested device for the blocking reads of DIODMQ. Pending
 * statuses are skipped; the first other reply of a device (a value or an error) is kept.
 */
class DIODMQDataCallback extends TimedNumberCallback
{
	private final Set<String> deviceSet;
	private final HashMap<String,TimedNumber> data;

	DIODMQDataCallback(Set<String> deviceSet)
	{
		this.deviceSet = new HashSet<String>(deviceSet);
		data = new HashMap<String,TimedNumber>(deviceSet.size());
	}

	public void dataChanged(String device, TimedNumber value)
	{
		// A null name carries the connection status, not a reading.
		if (device == null || DIODMQ.isPendingStatus(value))
			return;
		synchronized (this) {
			if (!data.containsKey(device)) {
				data.put(device, value);
				if (data.keySet().containsAll(deviceSet))
					notifyAll();
			}
		}
	}

	/**
	 * Waits until every device has replied, or DIODMQ.TIMEOUT seconds have passed, and returns a
	 * copy of the readings so far; a device that did not reply has no entry.
	 */
	public synchronized HashMap<String,TimedNumber> getData()
	{
		long end = System.currentTimeMillis() + DIODMQ.TIMEOUT * 1000L;
		try {
			while (!data.keySet().containsAll(deviceSet)) {
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					break;
				wait(left);
			}
		} catch (InterruptedException ie) {
			System.out.println("DIODMQ.DIODMQDataCallback.getData wait interrupted: " + ie.getMessage());
			Thread.currentThread().interrupt();
		}
		return new HashMap<String,TimedNumber>(data);
	}
}
