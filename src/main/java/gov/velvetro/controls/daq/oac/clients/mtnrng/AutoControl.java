package gov.velvetro.controls.daq.oac.clients.mtnrng;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.OneShotItem;
import gov.velvetro.controls.daq.items.Timer479Channel;
import gov.velvetro.controls.daq.items.TimerChannel;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.SQLException;
import java.util.Date;

/**
 * Drives the range module, the 479 timers and the scope from machine state changes and clock
 * events. Nearly all state is static and is shared by every instance.
 */
public class AutoControl
	implements Runnable, DataEventObserver, AcnetErrorCallback
{

	private final static String TCLK_377_DEVICE_NAME = "T:LDTMR0";
	
	private final static String PROTON_479_COARSE_DELAY_DEVICE_NAME = "T:MTNPD0";
	private final static String PBAR_479_COARSE_DELAY_DEVICE_NAME = "T:MTNAD0";
	
	private final static String SCOPE_VDIV_DEVICE_NAME = "G:TMVDIV";
	private final static String SCOPE_SCALE_FACTOR_DEVICE_NAME = "G:TMSCAL";
	private final static String SCOPE_ARM_DEVICE_NAME = "G:TMSEVT";
	
	private final static String NEXT_BUNCH_DEVICE_NAME = "V:NXBNCH";
	private final static String NEXT_BUCKET_DEVICE_NAME = "V:NXTBKT";
	private final static String PROTON_COALESCING_DEVICE_NAME = "I:VCOALP";
	private final static String PBAR_COALESCING_DEVICE_NAME = "I:VCOALA";
	
	static boolean classBugs = false;
	
	private final static double PROTON_SCALE_FACTOR = .8;
	private final static double PROTON_SCOPE_VDIV = .1;
	private final static double PBAR_SCALE_FACTOR = 5.0;
	private final static double PBAR_SCOPE_VDIV = .02;
	private final static double MATH_MIN = -0.05;
	private final static double MATH_MAX = 1.0;
	private final static double OFFSET_377_FIVE_SECOND_MODE = 1.6d;
	
	private final static int OFFSET_377;
	private final static int PROT_479_COARSE_OFFSET;
	private final static int PBAR_479_COARSE_OFFSET;
	private final static int PROT_479_FINE_OFFSET;
	private final static int PBAR_479_FINE_OFFSET;
	
	/**
	 * Offsets are read only once, when the class loads. If the query fails or returns no row,
	 * every offset stays 0.
	 */
	static 
	{
		// read offsets from db when this class is loaded
		int delay377 = 0;
		int prot479coarseOffset = 0;
		int prot479fineOffset = 0;
		int pbar479coarseOffset = 0;
		int pbar479fineOffset = 0;

		String sql = "SELECT delay377, prot479coarseoffset, prot479fineoffset, pbar479coarseoffset, pbar479fineoffset FROM opsowner.tevmtn";
		try
		{
			CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql);
			if (rs.next())
			{
				delay377 = rs.getInt(1);
				prot479coarseOffset = rs.getInt(2);
				prot479fineOffset = rs.getInt(3);
				pbar479coarseOffset = rs.getInt(4);
				pbar479fineOffset = rs.getInt(5);
			}
		}
		catch (SQLException sqex)
		{
			System.out.println(sql + "  " + sqex);
		}
			
		OFFSET_377 = delay377;
		PROT_479_COARSE_OFFSET = prot479coarseOffset;
		PBAR_479_COARSE_OFFSET = pbar479coarseOffset;
		PROT_479_FINE_OFFSET = prot479fineOffset;
		PBAR_479_FINE_OFFSET = pbar479fineOffset;
		if (classBugs)
		{
			pln("delay 377 obtained from db = " + OFFSET_377);
			pln("prot 479 bunch 1 offset obtained from db = " + PROT_479_COARSE_OFFSET);
			pln("pbar 479 bunch 1 offset obtained from db = " + PBAR_479_COARSE_OFFSET);
			pln("prot 479 fine offset obtained from db = " + PROT_479_FINE_OFFSET);
			pln("pbar 479 fine offset obtained from db = " + PBAR_479_FINE_OFFSET);
		}
	}
	
	// instance/static application data
	private static TevMtnScope theScope;
	
	// the range module stub
	private static MtnRangeModule theMtnRangeModule;
	
	// auto control task stuff
	static Thread autoThread = null;

	// another thread for delaying between scope arm and first change
	// to range module
	private static DelayThread delayThread;

	private static EventDataItem tevStateItem = null;

	private static EventDataItem eventMonitor = null;
	
	// protonCoalDevice is a OneShotItem that tells me if the next bucket is coalesced or not
	// it will be 0 if it's NOT coalesced
	// if it's not coalesced the 479 delay is advanced by one extra bucket
	private static OneShotItem protonCoalDevice;
	private static OneShotItem pbarCoalDevice;
	
	private static TimerChannel timer377;
	private static Timer479Channel protonTimer;
	private static Timer479Channel pbarTimer;
	
	// following two OneShotItems are used to get the actual next bunch and bucket
	private static OneShotItem nextBucketDevice = null;
	private static OneShotItem nextBunchDevice = null;
	
	// scope arm setting
	private static OneShotItem scopeArmDevice;
	
	// y scale settings for the scope
	private static OneShotItem scopeScaleFactorDevice;
	private static OneShotItem scopeVdivDevice;
	
	// pbar cog monitor to help diagnose reading errors
	private static PbarCogMonitor pbarCogMonitor;
	
	// instance data scratch area
	private String scopeLabel;
	private int nextBunch;
	private int nextBucket;
	/**
	 * Written by the PbarCogMonitor callback thread, not by the event handler.
	 */
	private static double pbarCogValue;
	/**
	 * Set only by the injection-mode methods, and read when the next arm clock event arrives.
	 */
	private boolean protonMode;	// true is protons, false is pbars
	
	// constructor
	public AutoControl()
	{
		// init devices
		initDevices();
	}
	
	/**
	 * Each construction reassigns the shared static devices. The COG monitor is created only once,
	 * because it starts a DAQ job.
	 */
	private void initDevices()
	{
		if (classBugs) pln("In AutoControl.initDevices");

		// get scope and mtn range module
		theScope = Mtnrng.getScope();
		theMtnRangeModule = Mtnrng.getMtnRangeModule();
		
		// first, instantiate the timer channel
		timer377 = new TimerChannel(TCLK_377_DEVICE_NAME);
		
		// next, instantiate 479 timers
		protonTimer = new Timer479Channel(PROTON_479_COARSE_DELAY_DEVICE_NAME);
		pbarTimer = new Timer479Channel(PBAR_479_COARSE_DELAY_DEVICE_NAME);
		
		
		// bucket and bunch
		nextBucketDevice = new OneShotItem(NEXT_BUCKET_DEVICE_NAME);
		nextBunchDevice = new OneShotItem(NEXT_BUNCH_DEVICE_NAME);
		
		// coalescing status
		protonCoalDevice = new OneShotItem(PROTON_COALESCING_DEVICE_NAME);
		// Forces a first reading so getReading() has a value before the first arm event computes a
		// delay.
		protonCoalDevice.updateData(); // force read of device
		pbarCoalDevice = new OneShotItem(PBAR_COALESCING_DEVICE_NAME);
		pbarCoalDevice.updateData();
		
		// scope arm device	
		if (classBugs) pln("ready to instantiate scopeArmDevice");
		scopeArmDevice = new OneShotItem(SCOPE_ARM_DEVICE_NAME);
		
		// scope stuff
		scopeVdivDevice = new OneShotItem(SCOPE_VDIV_DEVICE_NAME);
		scopeScaleFactorDevice = new OneShotItem(SCOPE_SCALE_FACTOR_DEVICE_NAME);
		
		
		// read initial turn delay from mtn range module
		double delayVal = theMtnRangeModule.readDelay();
		pln("mtn range turn delay = " + delayVal);
		theScope.setTurnsDelayComment(delayVal);
		
		// pbar cog monitor
		if (null == pbarCogMonitor)
			pbarCogMonitor = new PbarCogMonitor(true);	
	}

	/**
	 * start method starts the classes asynchronous activities. Used to start
	 * the class after configuration is complete.
	 */
	public void start()
	{
		// observe TEV state changes (e.g. injection or 5 second mode)
		if (tevStateItem != null)
			tevStateItem.stopObserving();
		tevStateItem = new EventDataItem();
		// Watches V:CLDRST, so update() receives state changes that pick the operating mode.
		tevStateItem.add(new StateEvent("V:CLDRST", (byte)4), this, this, this);
		tevStateItem.startObserving(new AcceleratorSource(), 0L);
		

		// Only one auto thread runs. A repeated start() re-subscribes to state changes but reuses
		// the running thread.
		if (autoThread == null)
		{
			if (classBugs) pln("Starting Auto Control thread");
			autoThread = new Thread(this);
			autoThread.start();
		}
	}

	/**
	 * stop prevents automatically starting the class after an initial start has
	 * been done.
	 */
	public void stop()
	{
		if (classBugs) 		pln("Stopping Auto Control thread!");
		if (tevStateItem != null)
			tevStateItem.stopObserving();
		if (eventMonitor != null)
			eventMonitor.stopObserving();
		// Clearing the field makes run() exit after its current sleep, which can take up to 10 s.
		autoThread = null;
		if (delayThread != null) delayThread.stop(); 
	}

	/**
	 * auto control continuous thread
	 */
	public void run()
	{
		if (classBugs)
		{
			pln("In AutoControl.run");
		}
		Thread thisThread = Thread.currentThread();
		// This loop does no work; it only lives until stop() clears autoThread or another thread
		// replaces it.
		while (autoThread == thisThread)
		{
			try
			{
				Thread.sleep(10000);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	/**
	 * this method gets invoked when an observed event arrives:
	 * 1. TEV state changes (V:CLDRST) select proton injection mode, pbar injection mode,
	 *    proton settings or 5 second mode.
	 * 2. Clock events 64/77 read the next bunch and bucket and set the 479 delays;
	 *    clock events 91/92 start the delay thread that arms the scope and triggers the module.
	 */
	public synchronized void update(DataEvent originator, DataEvent e)
	{
		try
		{
			if (e instanceof StateEvent)
			{
				StateEvent stateEvent = (StateEvent) e;
				int state = stateEvent.state();
				if (classBugs) pln("Saw state event  " + stateEvent.description().trim() + "\t@ " + 
						new java.util.Date(stateEvent.timeStamp()).toString());
				// States 1 to 4 select proton injection, 6 selects pbar injection, and 8 only
				// reapplies proton settings. Any other state falls to 5 second mode.
				switch (state)
				{
					default:
						if (classBugs) pln("doing 5 second update mode");
						do5sAutoMode();
						break;
					case 1:
					case 2:
					case 3:
					case 4:
						if (classBugs) pln("doing proton injection mode");
						doProtonInjectionMode();
						break;
					case 6:
						if (classBugs) pln("doing pbar injection mode");
						doPbarInjectionMode();
						break;
					case 8:
						if (classBugs) pln("set to proton mode");
						setForProtons();
						break;
				}
			}
			else if (e instanceof ClockEvent)
			{
				int clockEventNumber = ((ClockEvent) e).getClockEventNumber();
				if (classBugs) 	pln("Saw clock event $" + Integer.toHexString(clockEventNumber).toUpperCase() + "  " +  
						((ClockEvent)e).getClockEventName() + "\t@ " + e.getDate());
				switch (clockEventNumber)
				{
					case 64:
					case 77:
						// first, stop the existing delay thread
						if (delayThread != null) delayThread.stop();
						
						// a new scope arm event!
						// read next bunch and bucket
						readNextBucket();
						if (protonMode)
						{
							// The coalescing reading is refreshed first, because the delay method
							// reads it to decide on the extra bucket.
							protonCoalDevice.updateData();
							setProtonTimerDelay(nextBucket);
							scopeLabel = "P " + nextBunch;
						}
						else
						{
							pbarCoalDevice.updateData();
							setPbarTimerDelay(nextBucket);
							scopeLabel = "A " + nextBunch;
						}
						theScope.setMathLabel(1, scopeLabel);
						if (classBugs) pln("Scope should have armed.");
						break;
					case 91:
					case 92:
						if (classBugs) pln("Scope should have triggered.");
						// start a delay so we're in "sync" with
						// when the scope sees it!
						if (delayThread != null) delayThread.stop();
						delayThread = new DelayThread();
						delayThread.start();
					break; // break from this sub switch
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void doProtonInjectionMode()
	{
		if (classBugs) pln("In doProtonInjectionMode()...");
		// next, fix up interest dis
		if (eventMonitor != null)
			eventMonitor.stopObserving();
		
		// The species flag is set before the clock monitor starts, so the first arm event already
		// picks the proton path.
		protonMode = true;
		
		eventMonitor = new EventDataItem();
		// Protons arm on event 77 and trigger on event 92. Pbars use 64 and 91.
		eventMonitor.add(new ClockEvent(77), this);
		eventMonitor.add(new ClockEvent(92), this);
		eventMonitor.startObserving(new AcceleratorSource(), 0L);
		
		// set 377 for bunch mode
		timer377.setUnscaledDelay(OFFSET_377);
		int[] tclkEvents = {92};
		
		timer377.setEvents(tclkEvents);
		
		// set for a proton scan
		setForProtons();
		scopeArmDevice.setValue(77.0);
	}

	private void doPbarInjectionMode()
	{
		if (classBugs) pln("In doPbarInjectionMode()...");
		if (eventMonitor != null)
			eventMonitor.stopObserving();
		
		protonMode = false;
		
		eventMonitor = new EventDataItem();
		eventMonitor.add(new ClockEvent(64), this);
		eventMonitor.add(new ClockEvent(91), this);
		eventMonitor.startObserving(new AcceleratorSource(), 0L);
		
		// set 377 for bunch mode
		timer377.setUnscaledDelay(OFFSET_377);
		int[] tclkEvents = {91};
		timer377.setEvents(tclkEvents);
		
		// set for a pbar scan
		setForPbars();
		scopeArmDevice.setValue(64.0);
	}

	private void do5sAutoMode()
	{
		if (classBugs) pln("In do5sAutoMode()...");
		// Stops only the delay thread. The clock-event monitor from injection mode is left
		// running.
		if (delayThread != null) delayThread.stop();
			// first, need to set 377 for 5s mode
		timer377.setDelay(OFFSET_377_FIVE_SECOND_MODE);
		int[] tclk5sEvents = {2};
		timer377.setEvents(tclk5sEvents);
		
		scopeArmDevice.setValue(2.0);
		// set scope arm & timer to "on"
		scopeArmDevice.setOn(true);
		timer377.timerOn(true);
	}
	
	private void setForProtons()
	{
		// set the timer for protons
		timer377.timerOn(true);
		pbarTimer.setOn(false);
		protonTimer.setOn(true);
		protonTimer.setFineDelay(PROT_479_FINE_OFFSET);
		
		scopeArmDevice.setOn(true);
		scopeVdivDevice.setValue(PROTON_SCOPE_VDIV);
		scopeScaleFactorDevice.setValue(PROTON_SCALE_FACTOR);
		theScope.setMathScale(1, MATH_MIN, MATH_MAX);
	}
	
	private void setForPbars()
	{
		timer377.timerOn(true);
		protonTimer.setOn(false);
		pbarTimer.setOn(true);
		pbarTimer.setFineDelay(PBAR_479_FINE_OFFSET);
		scopeArmDevice.setOn(true);
		scopeVdivDevice.setValue(PBAR_SCOPE_VDIV);
		scopeScaleFactorDevice.setValue(PBAR_SCALE_FACTOR);
		theScope.setMathScale(1, MATH_MIN, MATH_MAX);
	}
	
	private void readNextBucket()
	{
		if (classBugs) pln("In AutoControl.readNextBucket");
		// query/wait for next bucket and next bunch devices
		nextBunchDevice.updateData();
		// Readings are cast to int, which drops any fractional part.
		nextBunch = (int) nextBunchDevice.getReading();
		
		nextBucketDevice.updateData();
		nextBucket = (int) nextBucketDevice.getReading();
		if (classBugs)
		{
			pln("next bunch = " + nextBunch);
			pln("next bucket = " + nextBucket);
		}
	}

	private void setProtonTimerDelay(int nextBucket)
	{
		// Buckets wrap at 1113. For example, bucket 1000 with offset 200 gives 1200 % 1113 = 87,
		// or 88 when the bucket is not coalesced.
		int i479DelayInput = (nextBucket + PROT_479_COARSE_OFFSET) % 1113;
		if (protonCoalDevice.getReading() == 0.0)
			i479DelayInput++;
		protonTimer.setUnscaledCoarseDelay(i479DelayInput);
		
		// set bucket in mtnrange module:
		// offset on the sequencer is the next bucket plus 491, mod 1113
		int i16bOffsetInput = (nextBucket + 491) % 1113;
		theMtnRangeModule.setOffset(i16bOffsetInput);
	}
	
	private void setPbarTimerDelay(int nextBucket)
	{
		int i479DelayInput = (nextBucket + PBAR_479_COARSE_OFFSET) % 1113;
		if (pbarCoalDevice.getReading() == 0.0)
			i479DelayInput++;
		pbarTimer.setUnscaledCoarseDelay(i479DelayInput);
		
		// set bucket in mtnrange module:
		// offset on the sequencer is the next bucket plus 480, mod 1113
		int i16bOffsetInput = (nextBucket + 480) % 1113;
		theMtnRangeModule.setOffset(i16bOffsetInput);
	}
	
	public void acnetError(Object arg0, int arg1)
	{
		// acnet errors are ignored
	}

	
	// utility methods
	public static void setClassBugs(boolean classBugs)
	{
		AutoControl.classBugs = classBugs;
	}

	public static boolean isClassBugs()
	{
		return classBugs;
	}

	static void pln(String string)
	{
		System.out.println(string);
	}

	/**
	 * stop() only clears the field. The loop notices this after its current sleep, which is up to
	 * 20 s at first and up to 5 s after that.
	 */
	class DelayThread
	    implements Runnable
	{

		private Thread delayThread = null;

		/* start does nothing if the thread has been started already */
		public void start()
		{
			if (delayThread == null)
			{
				delayThread = new Thread(this, "DelayThread");
				pln("Starting auto delay thread " + this);
				delayThread.start();
			}
		}

		public void stop()
		{
			pln("StoppING auto delay thread " + this);
			delayThread = null;
		}

		public void run()
		{
			Thread thisThread = Thread.currentThread();
			// initial wait before first arm of the scope
			try
			{
				// If stopped during this first wait, the thread never arms or triggers.
				Thread.sleep(20000);
			}
			catch (InterruptedException e)
			{
			}
			while (delayThread == thisThread)
			{
				// Arm scope then fire off a pc trigger
				theScope.arm();
				theMtnRangeModule.trigger();
				
				// every 5 seconds 
				try
				{
					Thread.sleep(5000);
					pln("DelayThread " + this + " checking in @ " + (new Date(System.currentTimeMillis()).toString()));
				}
				catch (InterruptedException e)
				{
				}

			}
			pln("StoppED auto delay thread " + this);
		}
	

	}
	
	/*
	 * PbarCogMonitor runs a 3 second daq job in the background on the pbar COG
	 * device and keeps the latest reading in pbarCogValue.
	 */
	class PbarCogMonitor extends MonitorChangeDisposition
	{
		private static final long serialVersionUID = 1L;

		private PbarCogMonitor(boolean firstDownload)
		{
			super(firstDownload);
			pln("In PbarCogMonitor constructor...");
			// create the device that defines the pbar cog monitor
			AcceleratorDevice cog3Device = new AcceleratorDevice("T:VQCOG3", 12, 0, 0);
			AcceleratorDevicesItem cogDevicesItem = new AcceleratorDevicesItem();
			cogDevicesItem.addDevice(cog3Device);
			
			// next, pass the devicesitem and this monitor to the daq system.
			AcceleratorSource daqSource = new AcceleratorSource();
			PbarCogMonitor monitorChangeHandler = this;
			DaqJobControl job_control = new DaqJobControl();
			
			// define 3s update rate
			DeltaTimeEvent timeTrigger = new DeltaTimeEvent(3000L);
			DaqJob daqJob = new DaqJob(daqSource, monitorChangeHandler, cogDevicesItem, timeTrigger, DaqUser
					.get(), job_control);
			try
			{
				daqJob.start();
			}
			catch (Exception e)
			{
				System.out.println("whoops, job.start caught: " + e);
			}
		}
		/*
		 * callback from monitor change disposition - saves the latest reading
		 */
		@Override
		public void reading(WhatDaq params, int index, int status, java.util.Date timeOfReading, CollectionContext arg1,
				double reading)
		{
			// The first test is redundant, so this simply skips status DBM_NOREC.
			if ((status != 0) &&  (status == AcnetErrors.DBM_NOREC)) return; // ignore this error
			if (params.getScaling() != null)
				try
				{
					pln("PbarCogMonitor reading @ " + timeOfReading.toString() + params.getDeviceName() + ", err = 0x" + Integer.toHexString(status) + " " 
							+ reading + " " + params.getScaling().getLabel());
				} catch (AcnetException ae)
				{
					pln("MonitorChangeDisposition.reading: " + ae);
				}
			else
				pln("PbarCogMonitor reading " + params.getDeviceName() + ", err = 0x" + Integer.toHexString(status));
			// save the value to the pbar cog variable
			pbarCogValue = reading;
			pln ("pbar cog value = " + pbarCogValue);
			
			if (status != 0)
			{
				System.out.println(params + " " + params.getDefaultLength());
			}
		}
	}
}
