package gov.velvetro.controls.tools.dio;

import gov.velvetro.controls.service.dmq.TimedNumberCallback;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Receives the replies of one device's setting job, in order, for DIODMQ to wait on: the reply
 * to the job's start, then one per setting. Pending statuses of a setting are skipped.
 */
class DIODMQSettingCallback extends TimedNumberCallback
{
	private final LinkedBlockingQueue<TimedNumber> replies = new LinkedBlockingQueue<TimedNumber>();

	public void dataChanged(String device, TimedNumber value)
	{
		// A null name carries the reply to the job's start: pending once the job is up, else its error.
		if (value == null || (device != null && DIODMQ.isPendingStatus(value)))
			return;
		replies.offer(value);
	}

	/**
	 * Takes the next reply, waiting at most DIODMQ.TIMEOUT seconds; null when none came.
	 */
	public TimedNumber getData()
	{
		try {
			return replies.poll(DIODMQ.TIMEOUT, TimeUnit.SECONDS);
		} catch (InterruptedException ie) {
			System.out.println("DIODMQ.DIODMQSettingCallback.getData wait interrupted: " + ie.getMessage());
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
