package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.util.Date;
import java.util.EventListener;

/**
 * MIEFFSDaqJobAlarmListener is the listener interface for receiving mieffs
 * daqJob alarms.  The class that is interested in processing mieffs
 * daqJob alarms implements this interface.
 */
public interface MIEFFSDaqJobAlarmListener extends EventListener {
		
	/**
	 * Invoked when an analog alarm is sent to a MIEFFS daqJob.
	 *
	 * @param daq 		The "Daq Item" that identifies the alarm source.
	 * @param date 		The date the analog alarm was sent.
	 * @param event 	The event the analog alarm was sent on.
	 * @param scaling 	The analog alarm scaling.
	 * @param status 	The status.
	 * @param referenceCount 	The reference count.
	 */
	public void handleDaqJobAnalogAlarm(
		WhatDaq daq,
		Date date,
		DataEvent event,
		AnalogAlarmScaling scaling,
		Integer status,
		Integer referenceCount);
	
	/**
	 * Invoked when a digital alarm is sent to a MIEFFS daqJob.
	 *
	 * @param daq 		The "Daq Item" that identifies the alarm source.
	 * @param date 		The date the digital alarm was sent.
	 * @param event 	The event the digital alarm was sent on.
	 * @param scaling 	The digital alarm scaling.
	 * @param status 	The status.
	 * @param referenceCount 	The reference count.
	 */
	public void handleDaqJobDigitalAlarm(
		WhatDaq daq,
		Date date,
		DataEvent event,
		DigitalAlarmScaling scaling,
		Integer status,
		Integer referenceCount);
}
