/*
 * Hosts FSM emulators behind an open access client. When a download completes, it scans the client
 * data entries and decodes each device's SSDN with Type. From the type and property index it
 * attaches reset observers, statistics readers, client reading dispositions and client setting
 * observers. Each active FSM's emulator is loaded once and cached with its reading and setting
 * name maps; a starter device creates the FSM's DaqJob. Task commands come back through action as
 * strings and are serialized per FSM by a lock object. Reset and start rebuild and restart the FSM
 * on a single-thread executor. All maps are keyed by the FSM number as a decimal string.
 */
package gov.velvetro.controls.daq.oac.clients.fsmoac;

import gov.velvetro.controls.applications.fsm.client.FsmRuntimeContext;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.repository.RepositoryManager;
import gov.velvetro.controls.applications.fsmx.builder.components.destination.DaeDestinationManager;
import gov.velvetro.controls.applications.fsmx.builder.components.source.DaeSourceManager;
import gov.velvetro.controls.applications.fsmx.repository.DatabaseRepository;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.FsmServerItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.swing.AbstractAction;

public class Fsmoac extends OpenAccessClientStub {
	protected final RepositoryManager  			   repository			= new RepositoryManager (new DatabaseRepository(), new DaeSourceManager(), new DaeDestinationManager());
	/**
	 * An entry here marks the FSM as loaded; addFsm fills it, and RestartFsmTask clears it.
	 */
	protected final HashMap<String, FsmEmulator>   fsmMap				= new HashMap<String, FsmEmulator> 		 ();
	/**
	 * Per-FSM index-to-name maps that ClientDisposition uses to match message IDs to client IDs.
	 */
	protected final HashMap<String, HashMap<String, String>> 	   		
												   readingMap			= new HashMap<String, HashMap<String, String>> ();
	/**
	 * Per-FSM index-to-name maps that ClientSettingObserver uses to name outgoing messages.
	 */
	protected final HashMap<String, HashMap<String, String>> 	   		
												   settingMap			= new HashMap<String, HashMap<String, String>> ();
	protected final HashMap<String, DaqJob> 	   jobMap				= new HashMap<String, DaqJob> 			 ();
	/**
	 * One disposition per FSM, collecting all of its reading devices and passed to its job.
	 */
	protected final HashMap<String, ClientDisposition> 
												   dispositionMap		= new HashMap<String, ClientDisposition> ();
	protected final HashMap<String, ClientSettingObserver>	   
												   observerMap			= new HashMap<String, ClientSettingObserver> ();
	protected final HashMap<String, List<short[]>> statisticsMap		= new HashMap<String, List<short[]>>	 ();
	protected final HashMap<String, Boolean>	   isPersistent			= new HashMap<String, Boolean>			 ();
	/**
	 * A single thread, so restarts run one at a time in the order submitted.
	 */
	protected final ScheduledExecutorService	   exec					= Executors.newSingleThreadScheduledExecutor();
	/**
	 * Lock objects are created once per FSM and are never removed, so they survive restarts.
	 */
	protected final HashMap<String, Object>		   locks				= new HashMap<String, Object>			 ();	
	protected final AbstractAction				   action				= new AbstractAction() {
																			public void actionPerformed(ActionEvent action) { Fsmoac.this.action(action); }
																		};

	public Fsmoac(OpenAccessClient client) {
		super(client);
	}

	public static Fsmoac getFsmoac() {
		return new Fsmoac(OpenAccessHost.getClient("FSMOAC"));
	}
	
	/**
	 * Without reflected settings, only FSMs not yet loaded are wired. With them, every device is
	 * wired, settings are reflected and persistent jobs are started.
	 */
	public void clientDownloadComplete(boolean reflectSettings) {
		pln("clientDownloadComplete : "+reflectSettings);
		processDownload(reflectSettings, -1);
		processReflectedSettings(reflectSettings);
	}
	
	/**
	 * FSM -1 selects all devices. A specific FSM with reflectSettings false does nothing.
	 */
	private void 		processDownload(boolean reflectSettings, int FSM) {
		if (! reflectSettings) {
			if (FSM == -1) processDeviceUpdate();
		} else {
			for (WhatDaq device: query(FSM)) {
				Type type = new Type(device.getSSDN());
				int  prop = device.getPropertyIndex();
				
				switch (type.type) {
					case Type.TYPE_RESET:
						// Property 3 of a reset device gets a SettingObserver; properties 12/4 of
						// a client are readings, and 13/3 are settings.
						if (prop == 3) addResetControl(device);
					break;
					case Type.TYPE_CLIENT:
						if ((prop == 12 || 
							 prop == 4))		   addClientReading(device);
						else if 
						    ((prop == 13 ||
							  prop == 3)) 	   addClientSetting(device);
					break;
					case Type.TYPE_STATISTICS:
						if (prop == 12) 					   addStatisticsReading(device);
					break;
				}
			}
		}
	}
	
	private void		processDeviceUpdate() {
		// The key snapshot is copied before the loop, so FSMs loaded during this pass still have
		// all their devices processed.
		Set<String> loaded = new HashSet<String>(fsmMap.keySet());
		for (WhatDaq device: query(-1)) {
			Type type = new Type(device.getSSDN());
			// Devices of an FSM loaded before this pass map to -1, which matches no case, so they
			// are skipped.
			int  type0= loaded.contains(type.fsmID) ? -1 : type.type;
			int  prop = device.getPropertyIndex();
			
			switch (type0) {
				case Type.TYPE_CLIENT:
					if ((prop == 12 || 
						 prop == 4))		   	   addClientReading(device);
					else if 
					    ((prop == 13 ||
						  prop == 3)) 	       addClientSetting(device);
				break;
			}
		}
	}
	
	private List<WhatDaq>	query(int FSM) {
		List<WhatDaq> list = new LinkedList<WhatDaq> ();
		
		try {
			// Any exception, such as an fsmID that cannot be parsed, ends the scan and returns the
			// devices collected so far.
			for (Iterator<?> it = getClientRepository().getClientDataEntries(); it.hasNext();) {
				WhatDaq device = ((OpenAccessClientData)it.next()).getDevice();
				Type    type   = new Type(device.getSSDN());
				
				if (FSM != -1) {
					// Compares numerically, so a specific FSM gets only devices whose SSDN byte 2
					// equals it.
					if (FSM == Integer.parseInt(type.fsmID)) list.add(device);
				} else list.add(device);
			}
		} catch (Exception e) {}
		
		return list;
	}
	
	private void 		processReflectedSettings(boolean reflectSettings) {
		if (! reflectSettings) return;
		try {
			long 	 delay 		   = 5000L;
			boolean  settingReflected     = doSettingReflection();
			System.out.println("processReflectedSettings : "+settingReflected);
			// This condition is always true, so jobs start after the delay whatever the reflection
			// returned.
			if (false || settingReflected || ! settingReflected) {
				try {
					// Blocks the calling thread for 5 s before any job starts.
					Thread.sleep(delay);
				} catch (Exception e) {}
				startJobs();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void 		startJobs() {
		for (String fsmID: jobMap.keySet()) {
			// Only FSMs flagged persistent are started here; addFsm sets the flag to false.
			if (isPersistent.get(fsmID).booleanValue()) startJob(fsmID);
		}
	}
	
    private void		startJob(String fsmID) {
    	try {
    		DaqJob job = jobMap.get(fsmID);
    		
    		// The job is marked local before it is started.
    		job.setLocalJob();
    	    job.start();	
    	} catch (Exception e) {}
	}

	private void		addResetControl(WhatDaq device) {
		try {
			// Inactive reset devices get no observer.
			if (! Type.instantiate(device.getSSDN()).isActive) return;
			System.out.println("addResetControl : "+device.getDeviceName()+" : "+device.getPropertyIndex());
			SettingObserver observer = new SettingObserver(this);
	
			getClientData(device).addObserver(observer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void		addStatisticsReading(WhatDaq device) {
		try {
			if (! Type.instantiate(device.getSSDN()).isActive) return;
			System.out.println("addStatisticsReading : "+device.getDeviceName()+" : "+device.getPropertyIndex());
			StatisticsReadingObserver observer = new StatisticsReadingObserver(statisticsMap);
	
			getClientData(device).addObserver(observer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void 		addClientSetting(WhatDaq device) {
		System.out.println("addClientSetting : "+device.getDeviceName()+" : "+device.getPropertyIndex());
		try {
			Type   	 type	= new Type(device.getSSDN());
			String   key	= device.getDeviceName()+":"+device.getPropertyIndex();
			
			// addFsm runs first, so settingMap has this FSM's map when the observer is built.
			addFsm(device);
			// Removing the earlier observer keeps repeated downloads from stacking observers on
			// the same device.
			if (observerMap.containsKey(key)) {
				getClientData(device).removeObserver(observerMap.get(key));
				observerMap.remove(key);
			}
			ClientSettingObserver observer 
					= new ClientSettingObserver(jobMap, settingMap.get(type.fsmID), isPersistent, action);
					
			getClientData(device).addObserver(observer);
			observerMap.put(key, observer);
			// The job is built only from active starter devices and takes whatever disposition
			// exists for the FSM at this moment.
			if (type.isActive && type.isStarter) addJob(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void 		addClientReading(WhatDaq device) {
		System.out.println("addClientReading : "+device.getDeviceName()+" : "+device.getPropertyIndex());
		try {
			addFsm(device);
			if (new Type(device.getSSDN()).isActive) addDisposition(device);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void	 addFsm(WhatDaq device) {
		Type type = new Type(device.getSSDN());
		
		// Loads once per FSM. A load failure is printed and leaves the FSM unloaded, so the next
		// device of that FSM retries.
		if (type.isActive && ! fsmMap.containsKey(type.fsmID)) {
			try {
				FsmEmulator fsm = getFsm(Integer.parseInt(type.fsmID));
				
				fsmMap.put(type.fsmID, fsm);
				readingMap.put (type.fsmID, FsmUtilities.getIndexToNameMap(fsm, 64));		   
				settingMap.put (type.fsmID, FsmUtilities.getIndexToNameMap(fsm, 256));		   
				isPersistent.put(type.fsmID, Boolean.FALSE);
				// Guarded because fsmTask reads locks from action callbacks and the executor
				// thread.
				synchronized (locks) {
					if   (! locks.containsKey(type.fsmID)) locks.put(type.fsmID, new Object()); 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void		addDisposition(WhatDaq device) {
		Type type = Type.instantiate(device.getSSDN());
		
		// The first reading device of an FSM creates its disposition, and later ones are added to
		// it.
		if (! dispositionMap.containsKey(type.fsmID)) {
			ClientDisposition disposition 
					= new ClientDisposition(Integer.parseInt(type.fsmID), device, readingMap.get(type.fsmID), statisticsMap, getClientRepository());
				   					   
			dispositionMap.put(type.fsmID, disposition);
		} else dispositionMap.get(type.fsmID).add(device);
	}

	private void		addJob(WhatDaq device) {
		Type 	   type		= new Type(device.getSSDN());
		
		if (! jobMap.containsKey(type.fsmID)) {
			boolean			 isTest   = getClient().isUnderTest();
			AcceleratorSource source   = new AcceleratorSource();
			FsmRuntimeContext
							 context  = new FsmRuntimeContext(isTest ? 2 : 1, (int)type.period(), (int)type.stateDelay());
			FsmServerItem	 item	  = new FsmServerItem(context, fsmMap.get(type.fsmID));			 
			DeltaTimeEvent   event	  = new DeltaTimeEvent(type.period());
			DaqUser			 user	  = getDaqUser();
			DaqJobControl    control  = new DaqJobControl(null, null, null, false);  
			DaqJob		     job      = new DaqJob(source, dispositionMap.get(type.fsmID), item, event, user, control);
			jobMap.put(type.fsmID, job);
		}
	}
	
	private FsmEmulator	getFsm(int fsmID) throws Exception {
		// Uses only the first element of the loaded array.
		return (FsmEmulator)repository.load(fsmID)[0];
	}
	
	private OpenAccessClientData getClientData(WhatDaq device) {
		return getClientRepository().getClientData(device.getDeviceName(), device.getPropertyIndex());
	}
	
	private void	action(ActionEvent action) {
		Object source = action.getSource();
		
		if (source instanceof String) {
			String cmd = (String)source;
			
			if (cmd.startsWith("Task")) {
				// For example, "Task:Start:7" splits into ["Task","Start","7"] and calls
				// fsmTask(7, 2); Stop maps to 0, Reset to 1, and any other verb to 2.
				String[] val = cmd.split(":");
				fsmTask(Integer.parseInt(val[2].trim()), 
						val[1].equals("Stop") ? 0 : 
							val[1].equals("Reset") ? 1 :  2);
			}
		}
	}
	
	private void	fsmTask(int fsmID, int type) {
		try {
			Object lock;
			
			synchronized (locks) {
				lock = locks.get(""+fsmID);
			}
			// An FSM with no lock entry gives a null lock; the exception is swallowed and the task
			// is dropped.
			synchronized (lock) {
				switch (type) {
					case 0: 
						jobMap.get(""+fsmID).stop();
					break;
					case 1: 
						jobMap.get(""+fsmID).stop();
						// reset stops the job, then restarts it below
					case 2:
						// The restart runs asynchronously on the executor, so this returns while
						// holding the lock only for the submit.
						exec.submit(new RestartFsmTask(fsmID));
					break;
				}
			}
		} catch (Exception e) {}
	}
	
	private class RestartFsmTask implements Runnable {
		private final int fsmID;
		
		public RestartFsmTask(int fsmID) {
			this.fsmID = fsmID;
		}
		
		// Runnable
		public void	run() {
			// Clears every cached entry for the FSM, so processDownload reloads the emulator and
			// rebuilds its disposition, observers and job from scratch.
			fsmMap.remove(""+fsmID);
			readingMap.remove(""+fsmID);
			settingMap.remove(""+fsmID);
			isPersistent.remove(""+fsmID);
			DaqJob job = jobMap.remove(""+fsmID);
			// Stops the removed job again, so the restart also works after a plain start with a
			// job still running.
			if (job != null) try { job.stop(); } catch (Exception e) {}
			dispositionMap.remove(""+fsmID);
			processDownload(true, fsmID);
			// Starts the rebuilt job whether or not the FSM is flagged persistent.
			startJob(""+fsmID);
		}
	}
	
	/**
	 * Decodes a device SSDN; a Type built from bytes that cannot be read keeps the defaults shown.
	 */
	public static class Type {
		public final static int   TYPE_RESET		= 0;
		public final static int   TYPE_CLIENT		= 1;
		public final static int   TYPE_STATISTICS   = 2;
		public int				  type				= TYPE_RESET;
		public String			  fsmID				= "";
		public boolean			  isActive;
		public boolean			  isStarter;
		public boolean			  isSettable;
		public boolean			  isDownloadable;
		public int				  ftd				= 0;
		public int				  datum				= 0;
		public String			  clientID			= "";
		
		public Type(byte[] ssdn) {
			// An SSDN too short throws inside this try; fields decoded before the failure keep
			// their values, and the rest keep defaults.
			try {
				// Byte 3 holds the type in its top two bits, then the flags 0x20 active, 0x10
				// starter, 0x08 settable and 0x04 downloadable. For example, 0x74 is an active,
				// downloadable, non-settable client starter. Type 3 matches no case.
				type		= (ssdn[3]&0xC0)/64;
				isActive    = (ssdn[3]&0x20) > 0;
				isStarter   = (ssdn[3]&0x10) > 0;
				isSettable  = (ssdn[3]&0x08) > 0;
				isDownloadable=(ssdn[3]&0x04) > 0;
				// Byte 2 is the FSM number, byte 4 the client ID and byte 5 ftd; bytes 6–7 form
				// datum, so 0x10, 0x01 gives 16 + 256 = 272.
				fsmID       = ""+resolve(ssdn, 2, 2);
				ftd			= resolve(ssdn, 5, 5);
				clientID	= ""+resolve(ssdn, 4, 4);
				datum		= resolve(ssdn, 6, 6)+256*resolve(ssdn, 7, 7);
			} catch (Exception e) {}
		}

		public static Type instantiate(byte[] ssdn) {
			return new Type(ssdn);
		}
		
		public long		period() {
			// ftd 0 gives 1000. Low seven bits n ≤ 15 give n × 66.67 truncated, so 3 gives 200;
			// larger n give (n − 14) seconds, so 20 gives 6000. ftd 0x80 gives 0.
			return ftd == 0 ? 1000 : ((0x7F&ftd) <= 15 ? (long)((0x7F&ftd) * 66.67)  : 1000L *((0x7F&ftd)-14));
		}
		
		public long		stateDelay() {
			// The 0x80 bit of ftd sets a 10 state delay; otherwise the delay equals the period.
			return (ftd&0x80) > 0 ? 10 : period();
		}
		
		// little-endian unsigned value of bytes[from..to]
		private int		resolve(byte[] bytes, int from, int to) {
			int value = 0;
			
			for (int i=from, scale = 1; i<=to; i++, scale *= 256) {
				byte value8 = bytes[i];
				// Negative Java bytes are shifted by 256 to read as unsigned 0..255.
				value += (value8 < 0 ? 256+value8 : value8)*scale; 
			}
			return value;
		}
	}
	
	public static void 		pln(String message) {
		System.out.println(message);
	}
}
