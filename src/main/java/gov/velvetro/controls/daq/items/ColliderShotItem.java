/*
 * Configures a ColliderShot SDADataItem from constructor flags and supplies its test or normal
 * events, mode names and store device. The constructor fills the case list only when caseTitles is
 * empty, builds sdaDescription, and overwrites shared static state: the instance used by dumpPools
 * and two no-op StateEvents. initialize reads the ColliderShotSetup tables once, forces test
 * states in test mode and then calls begin. When nextSetDisposition first sees case 5, it starts a
 * ColliderPbarModeCheck thread that reads ten devices once and, outside test mode and in
 * CollidingBeams mode, records a shot mapping through SavedDataDisposition.insertShotMapping.
 * SDAArchiveMonitor reads three store devices every 60 seconds and keeps their latest values.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.schedulers.SequencedScheduler;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.util.Date;

public class ColliderShotItem
extends SDADataItem
implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * Usage number passed to both populateList and readDataTables.
     */
    private static final transient int USAGE_NO = 1;
    /**
     * Points at the most recently constructed instance and stays null until one is built;
     * dumpPools reads it.
     */
    private static transient ColliderShotItem itemForDumps = null;
    /**
     * These two events are replaced by every construction, including those done by refresh, and
     * getNoOpEvent returns them.
     */
    private static transient StateEvent protonInjectionNoOp = null;
    private static transient StateEvent pbarInjectionNoOp = null;

    /**
     * Makes case 5 start the check thread at most once per instance.
     */
    private transient boolean colliderPbarModeCheck = false;

    public ColliderShotItem(boolean  isTest,
                            boolean  oneShot,
                            boolean  doScalars,
                            boolean  doSnaps,
                            boolean  doFtps,
                            int      caseAlias,
                            int      setAlias)
    {
        super(isTest, oneShot, doScalars, doSnaps, doFtps, caseAlias, setAlias);

        // Skips populateList while caseTitles already has entries.
        if(caseTitles.size() == 0) {
            populateList(isTest, USAGE_NO);
        }
        this.isTest = isTest;
        this.oneShot = oneShot;
        // For example, isTest false, oneShot true and doSnaps true give
        // "ColliderShotOneShotSnaps".
        sdaDescription = "ColliderShot";
        if(isTest)
            sdaDescription += "Test";
        if(oneShot)
            sdaDescription += "OneShot";
        if(doScalars)
            sdaDescription += "Scalars";
        if(doSnaps)
            sdaDescription += "Snaps";
        if(doFtps)
            sdaDescription += "Ftps";
        itemForDumps = this;
        // Both events use device "V:NOOP" and differ only in the second argument, 1 versus 2.
        protonInjectionNoOp = new StateEvent("V:NOOP", 1, 0L, (byte) 1);
        pbarInjectionNoOp = new StateEvent("V:NOOP", 2, 0L, (byte) 1);
    }

    /**
     * Builds a replacement with the same flags. The startup case and set aliases are forwarded
     * only while firstRefresh is true, otherwise 0 is passed.
     */
    @Override
	public SDADataItem refresh()
    {
        // Read from this item so the replacement gets forceTestStates only if this one had forced
        // states.
        boolean ft = isTestForcedStates;
        SDADataItem sda = new ColliderShotItem(this.isTest,
                                               this.oneShot,
                                               this.doScalars,
                                               this.doSnaps,
                                               this.doFtps,
                                               firstRefresh ? startupCaseAlias : 0,
                                               firstRefresh ? startupSetAlias : 0);
        sda.oac = this.oac;
        sda.oacDevicePrefix =this.oacDevicePrefix;
        if(ft) {
          sda.forceTestStates();
        }
        return sda;
    }

    @Override
    public String toString()
    {
        return sdaDescription + " " + super.toString();
    }
	/**
	 * The initialized flag makes repeat calls print a message and return. The tables are read and
	 * test states forced before begin starts collection.
	 */
	@Override
	public void initialize()
	{
		if(initialized) {
			System.out.println("ColliderShotItem already initialized");
			return;
		}
		initialized = true;
		// If scalars has the data, it has already initialized.
		if(scalars == null) {
			readColliderShotFile();
		}
		if(isTest) {
		    System.out.println("ColliderShotItem, initialize() calling forceTestStates()");
			forceTestStates();
		}
		begin();
	}

	@Override
	public void cancel()
	{
        System.out.println("ColliderShotItem, cancel()");
		end(true);
	}

    /**
     * Picks one of two event strings by isTest. A parse failure is printed and null is returned.
     */
    @Override
    public StateEvent shutdownEvent()
    {
        StateEvent rval = null;
        try {
            if(!isTest) {
                rval = (StateEvent) DataEventFactory.stringToEvent("s,140255,0,0,*");
            } else {
                rval = (StateEvent) DataEventFactory.stringToEvent("s,144375,0,0,*");
            }
        } catch(Exception e) {
            System.out.println("ColliderShotItem V:SDAEND " + e);
        }
        return rval;
    }

    /**
     * Same pattern as shutdownEvent: the event string depends on isTest, and null comes back if
     * parsing fails.
     */
    @Override
    public StateEvent modeEvent()
    {
        StateEvent rval = null;
        try {
            if(!isTest) {
                rval = (StateEvent) DataEventFactory.stringToEvent("s,V:TEVMOD,0,0,*");
            } else {
                rval = (StateEvent) DataEventFactory.stringToEvent("s,V:PING,0,0,*");
            }
        } catch(Exception e) {
            System.out.println("ColliderShotItem V:TEVMOD " + e);
        }
        return rval;
    }
    
    /**
     * Modes 4, 26, 27 and 28 get the proton no-op, mode 6 gets the pbar no-op, and any other mode,
     * such as 1, gets null. The events are static, so they are null until an instance has been
     * constructed.
     */
    @Override
    public StateEvent getNoOpEvent(int mode) 
    {
    	if(mode == 4 || mode == 26 || mode == 27 || mode == 28)
    		return protonInjectionNoOp;
    	else if(mode == 6)
    		return pbarInjectionNoOp;
    	else
    		return null;
    }

    /**
     * No mode counts as a logging mode for this item.
     */
    @Override
    public boolean isLoggingMode(int mode)
    {
        return false;
    }

    @Override
    public String getModeString(int mode)
    {
        return modeString(mode);
    }

    /**
     * Maps 1 through 6 to names; anything else, such as the -1 that ColliderPbarModeCheck holds
     * for a device with no reading, gives "Unknown".
     */
    static public String modeString(int mode)
    {
    	String string = "Unknown";
        switch(mode) {
          case 1:
        	  string = "CollidingBeams";
        	  break;
          case 2:
        	  string = "ProtonOnly";
        	  break;
          case 3:
        	  string = "DrySqueeze";
        	  break;
          case 4:
        	  string = "Ramping";
        	  break;
          case 5:
        	  string = "Recovery/TurnOn";
        	  break;
          case 6:
        	  string = "Off";
            break;
        }
        return string;
    }

    /**
     * Returns one of two fixed device numbers, chosen by isTest.
     */
    @Override
    public int getStoreDevice()
    {
        if(isTest) {
            return 147857;
        } else {
            return 26472;

        }
    }

    @Override
    public String getOwner()
    {
        return "ColliderShot";
    }

    /**
     * Same pattern as the other events: a test or normal string, and null if parsing fails.
     */
    @Override
	public StateEvent enabledEvent()
	{
		StateEvent rval = null;
		try {
		    if (!isTest) {
		        rval = (StateEvent) DataEventFactory.stringToEvent("s,147190,0,0,*");
		    } else {
		        rval = (StateEvent) DataEventFactory.stringToEvent("s,147191,0,0,*");
		    }
		} catch (Exception e) {
			System.out.println("ColliderShotItem V:SDAENB " + e);
		}
		return rval;
	}

	public void readColliderShotFile()
	{
        // Reads the tables named "ColliderShotSetup" for USAGE_NO, then reports any initialization
        // complaints.
        readDataTables(USAGE_NO, "ColliderShotSetup");
        initializationComplaints();
    }

    @Override
    public void nextSetDisposition(int caseNumber, int setNumber, SavedDataDisposition sdd)
    {
        if(classBugs) {
            System.out.println("ColliderShotItem, case: " + caseNumber + ", set: " + setNumber);
        }
        
        // Only case 5 acts; setNumber is used only in the debug print.
        switch (caseNumber){
        case 5:
        	if (!colliderPbarModeCheck) {
        		//Only run once per item
        		colliderPbarModeCheck = true;
        		new Thread(new ColliderPbarModeCheck(sdd)).start();
        	}
        }
    }

	public static void setClassBugs(boolean bugs)
	{
		classBugs = bugs;
	}
	
	public static boolean isClassBugs()
	{
		return classBugs;
	}	
	
	/**
	 * Delegates to dumpSDA using the last constructed instance, which is null if none has been
	 * built.
	 */
	public static String dumpPools(boolean doMonitorList,
                                   boolean doScheduledListBeforeTrigger,
                                   boolean doTriggerList,
                                   boolean doDataList,
                                   boolean doRealtimePool,
                                   boolean doRealtimeServedPool,
                                   boolean doScheduledPool,
                                   boolean doRetries)
	{
        return dumpSDA(itemForDumps, doMonitorList,
                                     doScheduledListBeforeTrigger,
                                     doTriggerList,
                                     doDataList,
                                     doRealtimePool,
                                     doRealtimeServedPool,
                                     doScheduledPool,
                                     doRetries);
	}

	/**
	 * Reads ten devices once on its own thread. When the collider is colliding beams outside test
	 * mode, it stores the collider, pbar and recycler file and index numbers as one shot mapping.
	 */
	class ColliderPbarModeCheck
    extends MonitorChangeDisposition
    implements Runnable
    {
		private static final long serialVersionUID = 473294461931343547L;
		SavedDataDisposition sdd;
		
	    /**
	     * Sizes both arrays; every index constant below must stay under this count.
	     */
	    int NUM_DEVICES = 10;
		String[] names = new String[NUM_DEVICES]; // Devices we monitor
		/**
		 * Each slot starts at -1 and holds -1 until reading() stores a value for that device.
		 */
		int[] values = new int[NUM_DEVICES]; // Values for those devices
		
		//Declare device indices
		static final int C_INX = 0;
		static final int A_INX = 1;
		static final int R_INX = 2;
		static final int C_FIL = 3;
		static final int A_FIL = 4;
		static final int R_FIL = 5;
		static final int C_MOD = 6;
		static final int A_MOD = 7;
		static final int R_MOD = 8;
		static final int P_SRC = 9;
		
		//Declare possible pbarSource values
		static final int A_SRC = 1;
		static final int R_SRC = 2;
	    
	    
	    public ColliderPbarModeCheck(SavedDataDisposition sdd)
	    {
	    	this.sdd = sdd;
	    	
	    	for (int i = 0;i < NUM_DEVICES;i++) {
	    		values[i] = -1;
	    	}
			names[C_INX] = "C:FINDEX";
			names[A_INX] = "A:FINDEX";
			names[R_INX] = "R:FINDEX";
			names[C_FIL] = "C:FILE";
			names[A_FIL] = "A:FILE";
			names[R_FIL] = "R:FILE";
			names[C_MOD] = "C:MODE";
			names[A_MOD] = "A:MODE";
			names[R_MOD] = "R:MODE";
	    	names[P_SRC] = "V:PBSRC";
	    }

		/**
		 * Builds a one-shot job over all ten names and blocks until it finishes, then logs the
		 * values and decides whether to insert the mapping.
		 */
		@Override
		public void run()
		{
			try {
				Thread.currentThread().setName("ColliderPbarModeCheck");

	            AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
	            for(int i = 0;i < NUM_DEVICES;i++) {
	            	adi.addDevice(new AcceleratorDevice(names[i], 12, 0, 0));
	            }	            

	            DaqJob job = new DaqJob(new AcceleratorSource(),
	            		                      this,
	                                          adi,
	                                          new OnceImmediateEvent(),
	            		                      SequencedScheduler.getSDAUser(),
	            		                      new DaqJobControl(null, null, null, true));
	                                          
	            //
	            // Make this a "local" job.
	            //
	            job.setLocalJob();
	            //
	            // Start the job and wait for it to complete.
	            //
	            job.start();
	            // Once this returns, reading() has filled values for each device that reported
	            // without error.
	            job.waitForCompletion();
	            //Dump out results of that reading
	            StringBuffer sb = new StringBuffer("\r\nColliderPbarModeCheck ");
	            for (int i = 0;i < NUM_DEVICES;i++) {
	            	sb.append(", " + names[i] + ", " + values[i]);
	            }
	            sb.append(", " + ColliderShotItem.modeString(values[C_MOD]));
	            sb.append(", " + PbarTransferShotItem.modeString(values[A_MOD]));
	            sb.append(", " + RecyclerShotItem.modeString(values[R_MOD]));
	            System.out.println(sb.toString());
	            
	            //Determine which R/A pbarSource in use
	            boolean use_A = true;
	            boolean use_R = true;
	            // With V:PBSRC 3 both sources stay; 1 zeroes the R pair; 2 zeroes the A pair; 0
	            // clears both and leads to the early return. A missing reading of -1 has both bits
	            // set and zeroes neither pair.
	            if ((values[P_SRC] & A_SRC) == 0) {
	            	//If "use_Abar" bit is missing from pbarSource, zero the a_inp and a_fil values
	            	values[A_FIL] = 0;
	            	values[A_INX] = 0;
	            	use_A = false;
	            }
	            if ((values[P_SRC] & R_SRC) == 0) {
	            	//If "use_Rbar" bit is missing from pbarSource, zero the r_inp and r_fil values
	            	values[R_FIL] = 0;
	            	values[R_INX] = 0;
	            	use_R = false;
	            }
	            // No mapping is made in test mode, when neither source is in use, or when the
	            // collider mode is 6 ("Off").
	            if (ColliderShotItem.this.isTest || 
	            	((!use_A) && (!use_R)) ||
	            	(ColliderShotItem.modeString(values[C_MOD]).equals("Off")))
	            {
	            	return;
	            }
	            // Only mode 1 ("CollidingBeams") inserts the mapping; every other mode returns
	            // without one.
	            if (ColliderShotItem.modeString(values[C_MOD]).equals("CollidingBeams")) {
	                System.out.println("ColliderPbarModeCheck, set collider-pbar-recycler relationship disposition");
	                SavedDataDisposition.insertShotMapping(values[C_INX], values[C_FIL], values[A_INX], values[A_FIL], values[R_INX], values[R_FIL]);
	            } else {
	            	return;
	            }
	            
			} catch (Exception e) {
				System.out.println("ColliderPbarModeCheck job.start failed " + e);
			}
		}
		
		/**
		 * A non-zero error is printed as its low 16 bits in hex, and that device keeps -1.
		 * Otherwise the trimmed device name is matched against names, and the value is truncated
		 * to int.
		 */
		@Override
		public void reading(WhatDaq whatDaq,
	              int acquisitionCount,
	              int errorCode,
	              Date lastChange,
	              CollectionContext cc,
	              double value)
	    {
	        if(errorCode != 0) {
	            System.out.println("ColliderPbarModeCheck, " + whatDaq + 
	                               ", error: " + Integer.toHexString(errorCode & 0xffff));
	            return;
	        }
	        // Is this the one we're waiting for ...
	        for (int i = 0;i < NUM_DEVICES;i++) {
	        	if (whatDaq.getDeviceName().trim().equals(names[i])) {
	        		values[i] = (int) value;
	        		return;
	        	}
	        }
	        System.out.println("ColliderPbarModeCheck cannot locate " + whatDaq);
	    }
	}
	
	/**
	 * Watches the store, last-logged and store-closed devices through a repeating job. Each
	 * reading stores the latest value and sets the matching flag, which nothing in this class
	 * clears. prefix and initialPopulation are only stored.
	 */
	class SDAArchiveMonitor
	extends MonitorChangeDisposition
	implements Runnable
	{
		private static final long serialVersionUID = -3907113477357427267L;
		String storeName;
		String lastStoreLoggedName;
		String storeClosedName;
		String prefix;
		boolean initialPopulation;
		int currentStoreNumber = 0;
		int lastStoreClosedNumber = 0;
		int lastStoreLogged = 0;
		boolean newStoreReading = false;
		boolean newStoreLoggedReading = false;
		boolean newStoreClosedReading = false;
		
		public SDAArchiveMonitor(String storeName,
								String lastStoreLoggedName,
								String storeClosedName,
								String prefix,
								boolean initialPopulation)
		{
			this.storeName = storeName;
			this.lastStoreLoggedName = lastStoreLoggedName;
			this.storeClosedName = storeClosedName;
			this.prefix = prefix;
			this.initialPopulation = initialPopulation;
		}
		
		@Override
		public void run()
		{
			try {
				Thread.currentThread().setName("SDAArchiveMonitor");
				
               AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
               adi.addDevice(new AcceleratorDevice(storeName, 12, 0, 0));
               adi.addDevice(new AcceleratorDevice(lastStoreLoggedName, 12, 0, 0));
               adi.addDevice(new AcceleratorDevice(storeClosedName, 12, 0, 0));
               
               // run returns right after start and does not wait on the job, which keeps firing on
               // its 60000 ms event.
               DaqJob job = new DaqJob(new AcceleratorSource(),
                     this,
                     adi,
                     new DeltaTimeEvent(60000L),
                     SequencedScheduler.getSDAUser(),
                     new DaqJobControl(null, null, null, true));
               
               //
               // Make this a "local" job.
               //
               job.setLocalJob();
               //
               // Start the job; it reads the store devices every minute.
               //
               job.start();
			} catch (Exception e) {
				System.out.println("ColliderPbarModeCheck job.start failed " + e);
			}
		}
		

		
		/**
		 * Errors are printed and ignored. Names are matched in order store, last logged, then
		 * closed, so if two names are equal the first branch wins, and unmatched names are dropped
		 * silently.
		 */
		@Override
		public void reading(WhatDaq whatDaq,
	              int acquisitionCount,
	              int errorCode,
	              Date lastChange,
	              CollectionContext cc,
	              double value)
	    {
	        if(errorCode != 0) {
	            System.out.println("SDAArchiveMonitor, " + whatDaq + 
	                               ", error: " + Integer.toHexString(errorCode & 0xffff));
	            return;
	        }
	        // Is this the one we're waiting for ...
        	if (whatDaq.getDeviceName().trim().equals(storeName)) {
        		currentStoreNumber = (int) value;
        		newStoreReading = true;
        	} else if (whatDaq.getDeviceName().trim().equals(lastStoreLoggedName)) {
        		lastStoreLogged = (int) value;
        		newStoreLoggedReading = true;
        	} else if (whatDaq.getDeviceName().trim().equals(storeClosedName)) {
        		lastStoreClosedNumber = (int) value;
        		newStoreClosedReading = true;
        	}
	    }
	}
	
	public static void main(String[] arts)
	{
	}
	
	/**
	 * Returns the text after the first space of the statement's toString(), so "abc: SELECT 1"
	 * gives "SELECT 1". With no space, indexOf returns -1 and the whole string comes back.
	 */
	public static String getSql (PreparedStatement ps)
	 {
		 String sqlStatement = ps.toString();
	     return sqlStatement.substring(sqlStatement.indexOf(" ") + 1);
	 }	

}
