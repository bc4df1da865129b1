/*
 * Receives the notifications that MITUNEClientDaqJobCallback relays: successful readings and
 * settings with their device context, non-zero status codes, and connection and restart changes of
 * the acquisition job.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.Client;

import gov.velvetro.controls.daq.events.DataEvent;

import java.util.Date;
import java.util.EventListener;

/**
 * Implemented by classes that want to receive the data acquisition
 * notifications forwarded by <code>MITUNEClientDaqJobCallback</code>.
 */
interface MITUNEClientDaqJobListener extends EventListener
{
	/**
	 * deviceName and index are null when the callback was built without them.
	 */
	void handleDaqJobReading(final String deviceName, final Date date,
			final DataEvent event, final Double reading, final String units,
			final Integer index);
	
	void handleDaqJobSetting(final String deviceName, final Date date,
			final DataEvent event, final Double reading, final String units,
			final Integer index);
	
	void handleDaqJobSettingComplete(final String deviceName,
			final Date date, final Integer index);
	
	/**
	 * errorCode is the non-zero status of a reading, setting or setting completion.
	 */
	void handleDaqJobError(final Integer errorCode);

	void handleDaqJobRestarted();
	
	void handleDaqJobRestartFailed(final Throwable cause);

	void handleDaqJobConnectionLost();
	
	void handleDaqJobConnectionReestablished();
	
	void handleDaqJobEvent(final DataEvent oldDataEvent, final DataEvent newDataEvent);	
}
