/*
 * Polls the reading and setting properties of two quad bus devices once a second and passes each
 * good value to a CorrectTune panel. The constructor builds the DaqJob, so the job exists before
 * run is called. run, executed on its own thread, starts the job, waits for setup and reports any
 * failure through MsgUtil. The acquisition system then calls reading and setting, and both go
 * through readDevice, which either updates the panel or counts and reports an error.
 */
package gov.velvetro.controls.applications.PbarDebuncherTunes;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.AcceleratorObject;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;

public class QuadBuses implements Runnable, ReadingCallback, SettingCallback {

	private static final boolean DEBUG = false;
	private CorrectTune outputPane;
	private DaqJob daqJob = null;
	
	private static final String strQSS = "D:QSSRF";
	private static final String strQD = "D:QDRF";
	private static final int DAQ_INTERVAL = 1000;  // milliseconds between DAQ polls
	private static final int NUM_DEVICES = 2;
	/**
	 * Touched only in readDevice on the callback thread: readCount counts good values and drives
	 * the pause, and readErrCount numbers the error messages.
	 */
	private int readErrCount = 0;	
	private int readCount = 0;
	
	
	public QuadBuses(CorrectTune outputPane) {
		this.outputPane = outputPane;
		initDaqJob();
	}
	
	public void run() {
		try {
			daqJob.start();
			daqJob.waitForSetup();
			MsgUtil.postMessage("Quad bus DAQ job started", true, true, false);
		} catch (Exception e) {
			MsgUtil.errMessage("Exception caught starting quad bus DAQ job: " + e.getMessage(), true, true, false);
		}
	}
	
	
	private void initDaqJob() {
		
		// reading and setting property indices
		int readProperty = 12;
		int setProperty = 13;
		
		try {
		// Stops any earlier job before a new one is built. When called from the constructor daqJob
		// is still null, so nothing is stopped.
		if (daqJob != null)
			daqJob.stop();
		} catch (Exception e) {
			MsgUtil.errMessage("Exception stopping daqJob: " + e.getMessage(), true, true, false);
		}
		
		DataSource from = new AcceleratorSource();
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
		AcceleratorDevice readQSS = new AcceleratorDevice(strQSS, readProperty, 0, 0);
		AcceleratorDevice setQSS = new AcceleratorDevice(strQSS, setProperty, 0, 0);
		AcceleratorDevice readQD = new AcceleratorDevice(strQD, readProperty, 0, 0);
		AcceleratorDevice setQD = new AcceleratorDevice(strQD, setProperty, 0, 0);
		// Both devices are listed under both property indices in one item, so a single job covers
		// the reading and the setting of each device.
		AcceleratorDevicesItem quadBuses = new AcceleratorDevicesItem();
		quadBuses.addDevice(readQSS);
		quadBuses.addDevice(setQSS);
		quadBuses.addDevice(readQD);
		quadBuses.addDevice(setQD);
		DataEvent event = new DeltaTimeEvent(DAQ_INTERVAL);
		DaqUser daqUser = (DaqUser) ApplicationManager.getDaqUser();
		DaqJobControl control = new DaqJobControl();
		daqJob = new DaqJob(from, to, quadBuses, event, daqUser, control);
	}

//	As for any callback method, these actually get called from another thread, 
//	so be sure not to modify any GUI-related classes without further synch'ing techniques.
//	However, you can call the DaqItem parsing methods.	
	
	public void reading(WhatDaq device, int element, int error, Date timeStamp, 
			CollectionContext context, double value) {
		
			readDevice(device, element, error, timeStamp, context, value);
	}
	
	public void setting(WhatDaq device, int element, int error, Date timeStamp, 
			CollectionContext context, double value) {
		
			readDevice(device, element, error, timeStamp, context, value);
	}
	
	/**
	 * The panel receives the device name and the property index, which tell a reading apart from a
	 * setting of the same device. Errors leave readCount unchanged, so they do not move it toward
	 * the next pause.
	 */
	private void readDevice(WhatDaq device, int element, int error, Date timeStamp, 
			CollectionContext context, double value) {
		
		String name = device.getDeviceName();
		int property = device.getPropertyIndex();
		AcceleratorObject.getPropertyName(property);

		if (error == 0) {
			outputPane.updateQuadStatus(name, property, value);  // this updates the panel display
			readCount++;
		} else if (error != 0) {
			readErrCount++;
			MsgUtil.errMessage(timeStamp + "Error reading " + name + "\n" +
					"   Property = " + property + "\n" +
					"   Error = " + AcnetError.getText(error) + "\n" +
					"  Error Count = " + readErrCount);
		}
		// pause after every four readings
		if (readCount % 4 == 0) {
			try {
 				// DAQ_INTERVAL / 4 is 250 ms, and the callback thread sleeps that long whenever
 				// readCount is 4, 8, 12 and so on. The check also holds while readCount is still
 				// 0, so each error before the first good value sleeps too.
 				Thread.sleep(DAQ_INTERVAL / 4);
		    } catch (InterruptedException e) {
		        System.err.println(e.getMessage());
		    }
		}
	}
	
}
