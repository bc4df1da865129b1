package gov.velvetro.controls.daq.oac.clients.tevmon;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

/**
 * Monitors the orbit feedback count and writes the result to the orbit monitor proxy device.
 * 
 *
 */
public class OrbitMon extends MonitorChangeDisposition implements TevmonConstants, BasicControlDefs, AcnetErrorCallback, DataEventObserver {
	private static final long serialVersionUID = 1L;
	
	static final boolean classBugs = false;
	
	static final int ORBIT_FB_DI = 202952;
	static final int ORBIT_MON_DI = 203812;
	
	/**
	 * This is bit 31, the sign bit, so a status word with it set is negative as an int.
	 */
	static final int NEEDS_ATTENTION_MASK = 0x80000000;
	/**
	 * Inverted sense: updateDevice clears this bit while the monitor is active and sets it while
	 * inactive.
	 */
	static final int MONITOR_ACTIVE_MASK  = 0x2000;
	static final int FEEDBACK_STALE_MASK  = 0x800;
	
	static final int UPDATE_PERIOD = 10000;  // how frequently the orbit feedback is polled
	static final int UPDATE_PERIOD_STATUS = 1000;  // how frequently the status of the proxy device is read
	
	/**
	 * Written to the proxy at construction, so the proxy reads -1 until the first feedback reading
	 * arrives.
	 */
	private double orbitFbCount = -1;
	
	private static OpenAccessClientData orbitMonReading;
	private static OpenAccessClientData orbitMonStatus;
	
	static StateEvent TEVMODevent;
	static StateEvent CLDRSTevent;
	/**
	 * Set by any observed state event; updateDevice treats 14 as the state in which stale feedback
	 * needs attention.
	 */
	static int stateNumber;                     // event state coming in 
	static boolean checkForStaleData;           // while true, the "isStale" thread keeps running
	private boolean monActive = false;          // this is used to indicate that the ORBITMON is running (due to a CLD RST state)
	private DaqJob orbitFbReadingJob;           // DaqJob used to monitor the orbit plane feedback count
	private StaleDataMonitor staleDataMon;      // used to check if data is stale; stale is defined as no reading coming in for more than X milliseconds
	private Thread staleDataThread;             // simple thread to check for stale data (i.e. not getting any new data) to set the needs attention bit
										                    
	
	// the following is set by the reading callback each time an orbit feedback reading comes though
	static long lastFbCountReadingTime;     
	
	OrbitMon(Tevmon tevmonClientStub) {
		super(true);
		pln("In Tevmon.OrbitMonitor constructor...");

		// reading property of the orbit monitor proxy device
		orbitMonReading = tevmonClientStub.getClientRepository().getClientData(ORBIT_MON_DI, 12);
		
		// status property of the orbit monitor proxy device
		orbitMonStatus = tevmonClientStub.getClientRepository().getClientData(ORBIT_MON_DI, 4);
		
		try{
			((OpenAccessClientReadingSettingData) orbitMonReading).putScaled(orbitFbCount);
		} catch (AcnetException e) {
			e.printStackTrace();
		}
		
		// observe the CLDRST state device to know when the monitor is active
		CLDRSTevent = new StateEvent(146764, 0L, (byte) 4);
		
		EventDataItem tevStateItem = new EventDataItem();
		tevStateItem.add(CLDRSTevent, this, this, this);
		tevStateItem.startObserving(new AcceleratorSource(), 0L);  // start the observer straight from the accelerator source
		
		
		
		// start a job to only monitor the orbit feedback counter
		
		AcceleratorSource source = new AcceleratorSource();
		
		// create its device table
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		item.addDevice(new AcceleratorDevice(ORBIT_FB_DI, 12, 0, 0));
			
		DataSource from = source;               // from accelerator
		DataSource to = this;                   // this disposition (this)			
		DataEvent event = new DeltaTimeEvent(UPDATE_PERIOD);   // periodic event
		DaqJobControl control = new DaqJobControl();
		orbitFbReadingJob = new DaqJob(from, to, item, event, DaqUser.get(), control);
		orbitFbReadingJob.setLocalJob();
		try{ 
			orbitFbReadingJob.start(); 
		}catch(Exception e){
			System.out.println("whoops, job.start caught: "+ e); 	
		}
		
		
		
		// start a job to only reading the monitor's status
		
		AcceleratorSource source2 = new AcceleratorSource();
		
		// create its device table
		AcceleratorDevicesItem item2 = new AcceleratorDevicesItem();
		item2.addDevice(new AcceleratorDevice(ORBIT_MON_DI, 4, 0, 0));
			
		DataSource from2 = source2;                        // from accelerator
		// The status is read every second and each read calls updateDevice, so the flag bits are
		// recomputed at least that often, even without feedback readings.
		DataSource to2 = new StatusDisposition();          // updates our ACNET proxy device
		DataEvent event2 = new DeltaTimeEvent(UPDATE_PERIOD_STATUS);   // periodic event
		DaqJobControl control2 = new DaqJobControl();
		
		DaqJob job2 = new DaqJob(from2, to2, item2, event2, DaqUser.get(), control2);
		job2.setLocalJob();
		try{ 
			job2.start(); 
		}catch(Exception e){
			System.out.println("whoops, job.start caught: "+ e); 	
		}
		
		staleDataMon = new StaleDataMonitor();
		staleDataThread = new Thread(staleDataMon);
		staleDataThread.start();  // use thread to check the age of the orbit feedback count frequently to determine if data is stale (missing)
			
		pln("Leaving Tevmon.OrbitMonitor constructor.");
	}   // end constructor
	
	
	
	
	/**
	 * Used to mark the monitor as active.
	 * 
	 */
	private void startMonitor()   {
		pln("\nActivating the orbit monitor...\n");
		monActive = true;
		
	} // end startMonitor()
	
	
	
	
	
	/**
	 * Used to mark the monitor as inactive.
	 * 
	 */
	private void stopMonitor()   {	
		pln("\nDeactivating the orbit monitor...\n");
		monActive = false;
			
	}  // end stopMonitor()
	
	
	
	
	
	/**
	 * Writes the orbit feedback count to the proxy device reading and updates the monitor active, feedback stale
	 * and needs attention bits of its status word.
	 * 
	 */
	private void updateDevice()   {
		int newStatusData = 0;
		boolean orbitFbStale = false;
		
		
		// The update starts from the current status word, so bits outside the three masks are
		// preserved.
		int currentStatusData = orbitMonStatus.getRawInt(0);
			
		newStatusData = currentStatusData;   // start from the current status and update the flag bits
		
		boolean monitorEnabled = orbitMonStatus.isOn();
		
		if (monActive) 
			newStatusData &= (~MONITOR_ACTIVE_MASK);  // cleared while the monitor is active
		else
			newStatusData |= (MONITOR_ACTIVE_MASK);   // set while the monitor is not active
		
		if (staleDataMon != null)
			orbitFbStale = staleDataMon.isStale();
		
		if (orbitFbStale)
			newStatusData |= (FEEDBACK_STALE_MASK);   // set if no orbit feedback reading came in for too long
		else
			newStatusData &= (~ FEEDBACK_STALE_MASK);   // cleared while orbit feedback readings are coming in
		
		
		// the needs attention bit is set if the monitor is off, or the state is CLDRST and the orbit feedback count is stale
		if ( ! monitorEnabled || (stateNumber == 14 && orbitFbStale) )
			newStatusData |= (NEEDS_ATTENTION_MASK);
		else		// otherwise, clear that bit
			newStatusData &= (~ NEEDS_ATTENTION_MASK);  
		
		
		
		try{
			
			// write out the reading of the proxy device
			((OpenAccessClientReadingSettingData) orbitMonReading).putScaled(orbitFbCount);

			// write the new status out to our ACNET proxy device
			orbitMonStatus.setData(false, 0, 0, OpenAccessClientData.getRawBytes(newStatusData, 4), new Date(), false);
			
		} catch (AcnetException e) {
			e.printStackTrace();
		}
		
	}       // end updateDevice()
	
	
	
	
	
	/**
	 * This method receives reading callbacks from the DaqJob used to monitor the orbit feedback count.
	 * 
	 */
	public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
		
		if (error != 0){
			// the -5104 error is ignored
			if (error == -5104) return;  
			// other errors are logged and the reading is not used
			pln(device + " " + device.getDefaultLength());
			return;
		}
		
		if (device.getDeviceIndex() == ORBIT_FB_DI){    // this is, strictly speaking, unnecessary as the daqjob only monitors our device of interest
			orbitFbCount = reading;
			// This timestamp is what the stale-data thread measures against.
			lastFbCountReadingTime = System.currentTimeMillis();
			// updateDevice is also called from the status job and the stale-data thread.
			updateDevice();
		}
		
			
	}
	
	
	

	
	
	/**
	 * 
	 * This is a simple wrapper to System.out.println();
	 * 
	 */
	static void pln(String text){
		System.out.println(text);	
	}
	
	
	
	
	
	/**
	 * This method is called when a state event is encountered; the monitor is activated in the CLDRST state and deactivated otherwise.
	 * 
	 */
	public synchronized void update(DataEvent request, DataEvent reply){
		try {
			
			
			if (reply instanceof StateEvent) {
				StateEvent event = (StateEvent)reply;
				
				stateNumber = event.state();
				
				pln("\nORBITMON - saw event\n"+ event.deviceName() + "=" + event.description().trim() + "\t@ " + new Date(event.timeStamp()).toString() + "\n");
				
				
				
			    // Only CLDRST events switch the monitor: state 14 activates it and any other state
			    // deactivates it.
			    if (event.deviceName().equalsIgnoreCase(CLDRSTevent.deviceName())) {
			    	switch (stateNumber) {
			    	
					    case 14:                    // start monitoring in state 14
					    	
					    	startMonitor();
					    	
					    	break;
					    	
					    default:
					    	
							stopMonitor();
							
							break;
			    	}
				}
				
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}  // end update
	
	
	
	/**
	 * Errors are ignored.
	 * 
	 */
	public void acnetError(Object job, int serviceCode) {
		
		
	}
	
	
	
	
	/**
	 * The job that checks if the monitored orbit feedback count is stale.
	 * 
	 */
	class StaleDataMonitor implements Runnable {
		static final int TIME_BETWEEN_CHECKS = 30*1000;
		/**
		 * With checks every 30 s, stale data is flagged between 120 and 150 s after the last
		 * reading, about 12 missed 10 s polls.
		 */
		static final int TIME_TO_BE_STALE = 120*1000;  // time in milliseconds to be stale; 60*1000 is a minute
		
		boolean isStale = false;
		
		public void run() {
			
			long lastTime = 0;
			// Clearing checkForStaleData ends the loop only after the current sleep; an interrupt
			// ends it at once.
			checkForStaleData = true;    // the loop runs while 'checkForStaleData' is true
			// Without this, the time would start at 0 and the first check would report the data as
			// stale.
			lastFbCountReadingTime = System.currentTimeMillis();  // pretend we got a reading...
			
			try {
				while(checkForStaleData) {
					
					lastTime = System.currentTimeMillis() - lastFbCountReadingTime;
					
					// Strict comparison: exactly 120000 ms since the last reading is not yet
					// stale.
					if ( lastTime > TIME_TO_BE_STALE ) 
						isStale = true;
					else	// we have gotten new readings sufficiently recently to set this back to false
						isStale = false;
				
				   // update the status bits each time the time is checked in case the time elapsed since the last reading is changing
					updateDevice();
				
					Thread.sleep(TIME_BETWEEN_CHECKS);
				}
			} catch (InterruptedException e) { }
			
			pln("\nStopping thread that checks for stale orbit feedback.");
		}  // end run
		
		
		// returns true if it has been more than TIME_TO_BE_STALE since the last reading of the orbit feedback count was received
		boolean isStale() { return isStale; }	
	}
	
	
	
	
	
	/**
	 * Receives the status readings of the proxy device and updates the device each time.
	 * 
	 */
	class StatusDisposition extends MonitorChangeDisposition  {
		private static final long serialVersionUID = 1L;
		/**
		 * This field shadows the outer classBugs, which is false, so every status callback prints
		 * a trace line.
		 */
		boolean classBugs = true;
		
		StatusDisposition(){
			pln("\nIn OrbitMon.StatusDisposition constructor...");
		}
		
		public void digitalStatus(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, Object ds) {
			if (classBugs) pln("\nIn OrbitMon.digitalStatus()...device = " + device);
			
			// Status readings with error -5104 are dropped without updating the device.
			if (error != 0){
				// the -5104 error is ignored
				if (error == -5104) return;  
			}
			
			updateDevice();
			
			if (error != 0) { System.out.println(device + " " + device.getDefaultLength()); }
				
		}	
	}	

}
