/*
 * Callback contract for a data acquisition job: one data callback carries a device reading with
 * its timestamp, event, type and distance, and the other callbacks report job status, restarts and
 * connection changes.
 */
package gov.velvetro.controls.applications.MainInjectorBeamLossMonitoring;

import gov.velvetro.controls.daq.events.DataEvent;

import java.util.Date;
import java.util.EventListener;

interface MIBLMDaqJobListener extends EventListener
{
	void handleDaqJobData(String deviceName, Date timestamp, DataEvent daqEvent, Double value,
	                      String type, Integer daqDistance);

	void handleDaqJobError(Integer daqJobStatus);

	void handleDaqJobRestarted();

	void handleDaqJobRestartFailed(Throwable t);

	void handleDaqJobConnectionLost();

	void handleDaqJobConnectionReestablished();
}
