package gov.velvetro.controls.daq.oac.clients.tevmon;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.NotDefinedException;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;
import java.util.Hashtable;

/**
 * Monitors a set of parent devices and writes the change of each reading since the last reset to an associated delta device.
 * 
 *
 */
public class DeltaDeviceMon implements TevmonConstants, DataEventObserver, ReadingArrayCallback, BeforeSetObserver {
	
	/**
	 * When true, the set callbacks and the reading callback print extra trace lines.
	 */
	private static boolean classBugs = false;
	
	static final int UPDATE_PERIOD = 5000;
	static final int NUM_BUNCHES = 36;  
	/**
	 * Every delta computation reads indices 0 to 36, so each parent reading array must hold at
	 * least NELEM values or updateDeltaDevice throws.
	 */
	static final int NELEM = NUM_BUNCHES + 1;  // NUM_BUNCHES + 1 for mystery sample #37
	
	
	private static Tevmon tevmon;
	private static OpenAccessClientData deltaDeviceControl = null;   // control device to reset the deltas
	/**
	 * Static, so it is shared by every instance: a second DeltaDeviceMon will not start another
	 * job while one is running.
	 */
	private static boolean monRunning = false;  // used to know whether startMonitor has been called yet
	
	private static Hashtable<Integer, double[]> newReadingTable = new Hashtable<Integer, double[]>();   // contains most recent readings
	private static Hashtable<Integer, double[]> initReadingTable = new Hashtable<Integer, double[]>();  // contains reading array at the last reset of the delta devices
	private static Hashtable<Integer, double[]> deltaReadingTable = new Hashtable<Integer, double[]>(); // contains current delta readings
	private static Hashtable<Integer, OpenAccessClientData> deltaClientTable = new Hashtable<Integer, OpenAccessClientData>(); // contains the OAC objects for the raw ACNET delta devices
	
	/**
	 * Each parent index must appear only once, because all tables are keyed by it and a repeated
	 * parent would replace the delta client of its earlier row.
	 */
	private static final int [][] DEVICE_MAP = {   // the first element in each row is the index of the device that needs to have deltas computed (the "parent" device); second element is the associated delta device
		{149526, 204410},
		{149528, 204409},
		{174834, 204570},
		{174833, 204571},
		{174831, 204572},
		{174832, 204573},
		{167116, 204574},
		{167110, 204575},
		{187269, 219944},
		{187263, 219945},
		{187280, 219946},
		{187275, 219947}
	};
	
	private static int PARENT_INDEX = 0;
	private static int DELTA_INDEX = 1; 
	
	
	private DaqJob job;        // DaqJob used to monitor the parent devices
	
	

	
	DeltaDeviceMon(Tevmon tevmon) {
		pln("In DeltaDeviceMon constructor...");
		this.tevmon = tevmon;
		startMonitor();
	}
	
	
	
	
	
	/**
	 * This method creates the DaqJob that monitors all the devices in our monitors list.
	 * 
	 * 
	 */
	void startMonitor()   {
		if (monRunning) return;  // this way, the job can never be started twice
		
		// facilitate needed remote control devices...
			
			deltaDeviceControl = tevmon.getClientRepository().getClientData(204763, 3);
			// Observing the control device routes writes to it through beforeSettingData, where a
			// reset command clears the deltas.
			deltaDeviceControl.addObserver(this);
		
			
	 // initialize/reset the delta devices, "prime the pump"	
		
		// get access to the delta devices (OAC objects)
		for (int j = 0; j < DEVICE_MAP.length; j++){
			OpenAccessClientData deltaReading = tevmon.getClientRepository().getClientData(DEVICE_MAP[j][DELTA_INDEX], 12);
			// Keyed by the parent index, not the delta index, because reading callbacks carry the
			// parent's index.
			deltaClientTable.put(new Integer(DEVICE_MAP[j][PARENT_INDEX]), deltaReading);
		}
		
		
		// Must run before the job starts: updateDeltaDevice reads the initial array of every
		// parent and would get null for a parent missing here.
		initReadingTables();   // fill the delta tables with initial values
		
		
		
	// create events used to reset the delta devices
		
		ClockEvent openHelixEvent = new ClockEvent(195);
		// All four clock events have the same effect, a reset of the deltas in update().
		openHelixEvent.addObserver(this);
		ClockEvent accelerateEvent = new ClockEvent(66);
		accelerateEvent.addObserver(this);
		

		ClockEvent squeezeEvent = new ClockEvent(197);
		squeezeEvent.addObserver(this);
		ClockEvent initCollisionsEvent = new ClockEvent(198);
		initCollisionsEvent.addObserver(this);
	
		
		
	// start the job that periodically reads the parent devices
		
		DataSource source = new AcceleratorSource();
		
		// create the device table
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// Only DEVICE_MAP parents are in the job, so every reading callback finds entries in the
		// tables.
		for (int j = 0; j < DEVICE_MAP.length; j++)
			item.addDevice(new AcceleratorDevice(DEVICE_MAP[j][PARENT_INDEX], 12, 148, 0));  	// the parent device whose deltas are computed
			
		DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);	
		// Each parent is read, and its delta device written, every 5000 ms.
		DataEvent event = new DeltaTimeEvent(UPDATE_PERIOD);
		DaqJobControl control = new DaqJobControl();
		job = new DaqJob(source, to, item, event, DaqUser.get(), control);
		job.setLocalJob();
		try{ 
			job.start();
			// Set only after start returns; if start throws, the flag stays false and startMonitor
			// can be tried again.
			monRunning = true;  // job couldn't have started if we're still here
		}catch(Exception e){
			System.out.println("whoops, job.start caught: "+ e); 	
		}
			
		
	}   // end startMonitor()
	
	
	
	
	
	/**
	 * This method shuts down the monitoring job.
	 * 
	 */
	void stopMonitor()   {
		try{ 
			if (job != null)job.stop(); 
			// Not reached when stop throws, in which case the flag stays true and startMonitor
			// stays blocked.
			monRunning = false;     // this way, startMonitor can be called a second time
		}catch(Exception e){
			System.out.println("whoops, job.stop caught: "+ e); 	
		} 	
	}	
	
	
	
	
	
	/**
	 * This method is called when one of the clock events is encountered.
	 * 
	 */
	public synchronized void update(DataEvent request, DataEvent reply){
		try {
			
			// A reply that is not a ClockEvent throws here and is caught below, so it causes no
			// reset.
			ClockEvent event = (ClockEvent)reply;
			
			
			pln("\nDeltaDeviceMon - saw event\n"+ event.getClockEventName() + "\t@ " + new Date(event.getDate().getTime()).toString() + "\n");
			
			resetDevices();  // doesn't matter which event we have, the effect is the same
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	
	/**
	 * This is the implementation of BeforeSetObserver; it is called before writing data via OAC to the devices in our monitors list.
	 * 
	 */
	public int beforeSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp)   {
		String deviceName = whatDaq.getDeviceName().trim();
		
		if (classBugs){	
			System.out.println("\nIn DeltaDeviceMon.beforeSettingData...");
			System.out.println("device = " + deviceName);
			System.out.println("clientData = " + clientData);
		}
		
		// Identity comparison: only writes to the control client act; writes to the delta devices
		// pass through unchanged.
		if (clientData == deltaDeviceControl) {
			pln("DeltaDeviceMon.beforeSettingData - global control client");
			
			int controlData = OpenAccessClientData.getRawInt(data);  // command being written to the control device
			if (classBugs) pln("Control client data = " + controlData);  
			
			
			
			BasicControlScaling bScale = (BasicControlScaling)whatDaq.getScaling();

			// now check for the various control data possibilities and perform whatever action is needed
			try{
			
				// Only the reset command clears the deltas; every other command value is ignored.
				if (bScale.isReset(controlData)){  // reset command
					if (classBugs) pln("This is a RESET control");
					resetDevices();  // clear delta devices
				}			
				
				// other ControlData values have no effect on the delta devices
				
			}catch (NotDefinedException e){ e.printStackTrace(); }
		}
		
		
		// Always 0, so no write is ever refused here.
		return 0;   // return 0 to let the write operation proceed (no check in place)... 
	}  // end beforeSettingData()
	
	
	
	
	
	
	/**
	 * Called after writing data via OAC to the devices in our monitors list; it only reports the write.
	 * 
	 */
	public int afterSettingData(OpenAccessClientData clientData, WhatDaq whatDaq, int error, int offset, byte[] data, Date timeStamp)   {
		String deviceName = whatDaq.getDeviceName().trim();

		if (classBugs){	
			System.out.println("\nIn DeltaDeviceMon.afterSettingData...");
			System.out.println("device = " + deviceName);
			System.out.println("clientData = " + clientData);
		}
		
		if (clientData == deltaDeviceControl) pln("This is a globalControlClient");
		
		return 0;
	}
	
	
	
	
	
	/**
	 * This method receives reading callbacks from DaqJob.
	 * 
	 */
	public void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double [] reading) {
		if (classBugs) pln("\nIn DeltaDeviceMon.reading()...device = " + device);
		
		// Readings with error -5104 are dropped silently; other errors are printed and also
		// dropped without touching the deltas.
		if (error != 0){
			// the -5104 error is ignored
			if (error == -5104) return;  
			pln(device + " " + device.getDefaultLength());
			return;
		}
		
		
		updateDeltaDevice(device.getDeviceIndex(), reading);   // computes deltas and updates the ACNET delta devices
		
	
		
	}
	
	
	
	
	
	/**
	 * This method initializes the new and initial reading hashtables.
	 * 
	 */
	static void initReadingTables() {
		
		// One zero array is shared by all entries; stored arrays are only ever replaced, never
		// written into, so the sharing does not affect readings.
		double [] zeroArray = new double[NELEM];
				
		for(int j = 0; j < DEVICE_MAP.length; j++){
			Integer parentIndex = new Integer(DEVICE_MAP[j][PARENT_INDEX]);
			
			newReadingTable.remove(parentIndex);
			// Until the first reset the baseline is zero, so each delta equals the raw reading.
			newReadingTable.put(parentIndex, zeroArray);
			initReadingTable.remove(parentIndex);
			initReadingTable.put(parentIndex, zeroArray);
		}
	}
	
	
	
	/**
	 * This method resets the initial reading table with current reading values, thereby resetting the delta values to zero.
	 * 
	 */
	static void resetDevices() {
		pln("In DeltaDeviceMon.resetDevices()...");
		double [] zeroArray = new double[NELEM];
		
		for(int j = 0; j < DEVICE_MAP.length; j++){
			Integer index = new Integer(DEVICE_MAP[j][PARENT_INDEX]);
			initReadingTable.remove(index);
			// The baseline takes the latest reading array itself; later readings store new arrays,
			// so this baseline stays fixed until the next reset. If no reading has arrived yet,
			// the baseline is the zero array.
			initReadingTable.put(index, newReadingTable.get(index));
			deltaReadingTable.remove(index);
			deltaReadingTable.put(index, zeroArray);
		}
	}
	
	
	
	/**
	 * This method updates the delta info for the specified device.
	 * 
	 */
	static void updateDeltaDevice(int di, double [] newReading) {
		Integer parentIndex = new Integer(di);
		double [] deltaReading = new double[NELEM];
		OpenAccessClientReadingSettingData deltaClient;
		
		newReadingTable.remove(parentIndex);
		newReadingTable.put(parentIndex, newReading);
		double [] initReading = initReadingTable.get(parentIndex);                 // get the initial reading for this device
		
		// For example, a baseline of 100 and a new reading of 105 give a delta of 5 for that
		// element.
		for (int j = 0; j < NELEM; j++) deltaReading[j] = newReading[j] - initReading[j];     // compute deltas for this device
		
		try{
			deltaClient = (OpenAccessClientReadingSettingData)deltaClientTable.get(parentIndex);
			// All 37 deltas are written starting at offset 0 of the delta device.
			deltaClient.putScaled(0, deltaReading);  // write those deltas out to the ACNET delta devices
			
		} catch (AcnetException e) {
			e.printStackTrace();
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

}
