package gov.velvetro.controls.fe.irm.LinacTune;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.callback.AnalogAlarmCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.fe.irm.ParamPage.AlarmDialog;

import java.awt.event.ActionEvent;
import java.util.Date;

/**
 * Sets or restores the alarm bypass of one device through an AlarmDialog. A one-shot read drives
 * it, and analogAlarm does the work.
 */
public class BypassAlarm implements AnalogAlarmCallback {
	
	DaqJob alarmJob;
	AcceleratorDevice ad;
	AcceleratorDevicesItem item;
	LinacTuneFrame frame;
	int deviceCount = 0;
	boolean firstTime = true;
	boolean byPassed = false;
	boolean restoreAlarm = false;
	
	public BypassAlarm(LinacTuneFrame f) {
		frame = f;
	}
	
	/**
	 * 
	 * @param d device to register alarm callbacks for
	 * @param b restore original bypass state
	 */
	public void bypassAlarm(String d, boolean b) {
		 // false means bypass the alarm; true means restore the state seen on the first callback.
		 restoreAlarm = b;
		 alarmJob(d);
	}
	
	/**
	 * 
	 * @param s String name of device
	 */
	public void alarmJob(String s) {
		DaqJobControl jobControl;
		DataSource src;
		DelegatingCallbackDisposition disp;
		
		// job for device ade
		jobControl = new DaqJobControl();
		src = new AcceleratorSource();
		disp = new DelegatingCallbackDisposition(this);
		
		item = new AcceleratorDevicesItem();
		AcceleratorDevice acceleratorDevice = new AcceleratorDevice(s, 1, 20, 0);
		item.addDevice(acceleratorDevice);
		
		try {
			// create a new job and start it
			alarmJob = new DaqJob(src, disp, item, new OnceImmediateEvent(), LinacTuneFrame.user, jobControl);
			// Without a user the job is built but never started, so no callback arrives.
			if (LinacTuneFrame.user != null) alarmJob.start();
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * 
	 * @param device WhatDaq info about the alarm device
	 * @param element int 
	 * @param error int
	 * @param timestamp Date
	 * @param ctx CollectionContext
	 * @param scale Object
	 * 
	 * @see gov.velvetro.controls.daq.callback.AnalogAlarmCallback#analogAlarm
	 * (gov.velvetro.controls.daq.items.WhatDaq, int, int, java.util.Date, 
	 * gov.velvetro.controls.daq.context.CollectionContext, java.lang.Object)
	 */
	public void analogAlarm(WhatDaq device, int element, int error, 
							Date timestamp, CollectionContext ctx, Object scale) {
		
		AlarmDialog ad = new AlarmDialog(frame.getLocation(), LinacTuneFrame.user, 
									device, (AnalogAlarmScaling)scale, false);
		
		try{ Thread.sleep (300); }
		catch (Exception ee) {ee.printStackTrace();}
		
		// Only the first callback on this instance records the original bypass state, and later
		// calls restore to that state.
		if (firstTime) {
			byPassed = ad.getBypass();
		}
		firstTime = false;
		
		// When restoring, bypass is cleared only if it was off originally, so a device that was
		// already bypassed stays bypassed.
		if (restoreAlarm) {
			if (!byPassed) ad.setBypass(false);
		} else ad.setBypass(true);
		// Pressing OK applies the bypass choice to the device.
		ad.actionPerformed (new ActionEvent (this, 0, "OK"));
		
		// The read is one-shot, so the job is stopped after its single reply.
		alarmJobStop();

	}
	
	/**
	 * stop the job
	 *
	 */
	void alarmJobStop() {
		try {
			alarmJob.stop();
		} catch(Exception e) {e.printStackTrace();}
	}

}
