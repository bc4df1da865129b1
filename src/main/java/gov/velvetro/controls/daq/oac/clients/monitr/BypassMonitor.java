/*
 * Watches the front-end alarm state of every device and property in the shared client's bypass
 * snooze list. The constructor copies each snooze entry into one acquisition item and starts a
 * local DAQ job that delivers readings to this object's digital and analog alarm callbacks. When a
 * callback sees an active alarm, any snooze for that device and property is lifted and the
 * client's restartBypassMon flag is set. stop() ends the job.
 */
package gov.velvetro.controls.daq.oac.clients.monitr;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.callback.DigitalAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;

import java.util.Date;
import java.util.ListIterator;

class BypassMonitor implements DigitalAlarmCallback, AnalogAlarmCallback
{
	/**
	 * Stays null when the snooze list was empty at construction; stop() checks for this.
	 */
	DaqJob job = null;
	
	public BypassMonitor()
	{
		ListIterator it = Monitr.thisClient.bypassSnoozeList.listIterator();
		// No job is built or started for an empty snooze list, so no callbacks arrive.
		if (it.hasNext())
		{
			AcceleratorDevicesItem ald = new AcceleratorDevicesItem();
			
			while (it.hasNext())
			{
				BypassSnooze bsi = (BypassSnooze)it.next();
				
				// One device entry per snooze, keyed by the snooze's di and pi.
				ald.addDevice(new AcceleratorDevice(bsi.di, bsi.pi, 0, 0));
			}
			
			// Results are delivered by a periodic delta-time event of 5000 to this object's
			// callbacks, through the delegating disposition.
			job = new DaqJob(new AcceleratorSource(),
						new DelegatingCallbackDisposition(this),
						ald, new DeltaTimeEvent(5000L), 
						DaqUser.get(), new DaqJobControl());

			job.setLocalJob();
			// A failed start is swallowed, leaving job set but never calling back.
			try
			{
				job.start();
			}
			catch (Exception e)
			{}
		}
	}

	public void digitalAlarm(WhatDaq what, int status, int index, Date timeStamp, CollectionContext cc,
			Object staleContext)
	{
		// A null staleContext carries no scaling, so nothing is done; otherwise it is cast to the
		// digital alarm scaling to read its active status.
		if (staleContext != null && ((DigitalAlarmScaling)staleContext).isActiveStatus())
		{
			if (Monitr.thisClient.isSnoozing(what.getDeviceIndex(), what.getPropertyIndex()))
				Monitr.thisClient.unsnooze(what.getDeviceIndex(), what.getPropertyIndex(), "Detected that this digital alarm is enabled on the front end");

			// Set whenever the alarm is active, even if no snooze was found to remove.
			Monitr.thisClient.restartBypassMon = true;
		}
    }
    
    public void analogAlarm(WhatDaq what, int status, int index, Date timeStamp, CollectionContext cc,
			Object staleContext)
	{
		// Same check as the digital case, with staleContext cast to the analog alarm scaling.
		if (staleContext != null && ((AnalogAlarmScaling)staleContext).isActiveStatus())
		{
			if (Monitr.thisClient.isSnoozing(what.getDeviceIndex(), what.getPropertyIndex()))
				Monitr.thisClient.unsnooze(what.getDeviceIndex(), what.getPropertyIndex(), "Detected that this analog alarm is enabled on the front end");

			Monitr.thisClient.restartBypassMon = true;
		}
    }
    
    public void stop()
    {
    	try
		{
	    	// Any exception from stopping the job is swallowed.
	    	if (job != null) job.stop();
    	}
    	catch (Exception e)
    	{}
    }
}
