package gov.velvetro.controls.daq.oac.clientAbstracts;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompositeByteArrayItem;
import gov.velvetro.controls.daq.items.CompoundDaqItem;
import gov.velvetro.controls.daq.items.DaqDataItem;
import gov.velvetro.controls.daq.items.OpenAccessClientItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * An abstract OAC that computes derived devices from equations, collecting
 * each of them by its event through a DAQ job.
 */
public 
abstract 
class 
DerivedClientByEvent 
	extends 	OpenAccessClientStub
	implements	AfterUserSettingObserver 
{

  	/**
  	 * Shared by all instances. Turns on the debug printing.
  	 */
  	static boolean classBugs = false;
	static int numReportStatistics = 0;
	static int numDownloadComplete = 0;
	int numLocalDownloadComplete = 0;
	static int numInitiateDataCollection = 0;
	static int statJobCompleted = 0;
	static final String FILL_NAME_START = "U:FILL";
	static final int MILCW_P_BIT_MSK = 0x80;
    
    
    /**
     * When true, property 13 also gets a collection job, and its results are written back through
     * the setting paths.
     */
    public boolean SETTINGS_CAN_GIVE_DERIVED_READINGS = false;
     
    /**
     * One job per client data. A null value marks a stopped job that may be restarted.
     */
    HashMap<OpenAccessClientData, DaqJob> cd2JobHash = new HashMap<OpenAccessClientData, DaqJob>();
    
    protected static final String wordSeparator = ",+ \t\n"; 
    
    
    CompoundDaqItem bigItem ;
    ConsReseter resetDevice;
    OpenAccessClientLog clientLog;
    
    
    
    DaqUser user = null;
    OpenAccessClient thisClient = null;
    /**
     * Holds the most recently constructed instance. The static dumpPools reports only on it.
     */
    static OpenAccessClientStub thisClientStatic = null;
    DerivedClientByEvent thisGuy=null;
	
	

    // ===================================================================
	//  utilities for subClasses to override
    // ===================================================================
    /*
	 * name of the reset device, or null if there is none
	 */
	public abstract String getResetDeviceName();
	
	/*
	 * are we math mode or cons mode
	 */
	abstract public boolean isMathMode();
	
	/*
	 * receives the results for devices that have no client data entry
	 */
	abstract public 
	void 
	giveBackResults(final String ideName, final byte[] results, final int dataStatus, final int propertyIndex);
	
	/*
	 * builds the collection item for a device from its equation
	 */
	abstract public 
	DaqDataItem 
	createCompoundItem(final String ideName, final String ideEquation, final int propertyIndex);
	
	
	/*
	 * builds the equation used for calculation from the stored construct string of a device
	 */
	abstract public
	String 
	initialConstructString(final OpenAccessClientData anOacd, final String ideEquation, final int propertyIndex);
	
	
	
    // ===================================================================
	//   instantiation stuff
    // ===================================================================
    public DerivedClientByEvent(final OpenAccessClient client) {
    	
		super(client);
		thisClient = client;
		thisClientStatic = this;
		thisGuy = this;
		clientLog = this.getClientLogFile();
		
	}
	

    // ===================================================================
	//  mostly infrastructure
    // ===================================================================
	/**
	 * notify the client that its download is complete 
	 */
	@Override
	public 
	void 
	clientDownloadComplete(boolean success) {
		
		// The static counters cover all instances. The local one gates the reset device setup.
		numDownloadComplete++;
		
		numLocalDownloadComplete++;
		
		this.setAllObservers();
		
		System.out.println(this+" OAC Download complete #"+numLocalDownloadComplete);
		
	} // end clientDownloadComplete()
	
	void 
	setAllObservers() { 
	
	
		int propertyIndex;
        String ideName=null;
        Integer ideIndex=null;
        Iterator cIter;
        OpenAccessClientData oacd;
        
        
		// --------------------------------------------------------------------------
		// figure out the triggering event for each device that has none yet and set it 
        // on the clientAbstract's device
		// --------------------------------------------------------------------------
        OpenAccessClientItem oaci = new OpenAccessClientItem(this.thisClient, 
        													true,
        													true,
        													true,
        													false,
        													false,
        													true
        													);
    	Iterator devices = oaci.whatDaqs(0, null, null).iterator();
        
        // ----------------------------------------
        // collect the device and property of each entry in one item
        // ----------------------------------------
    	AcceleratorDevicesItem myCompoundItem = new AcceleratorDevicesItem();
        
		WhatDaq whatDaq=null;
    	
        while(devices.hasNext()) {
        	whatDaq = (WhatDaq) devices.next();
        	// Offset 0 for every entry. The item only serves to list each device and property
        	// again as WhatDaqs.
        	myCompoundItem.addDevice(new AcceleratorDevice(whatDaq.getDeviceIndex(), whatDaq.getPropertyIndex(), 0));
        }
        
        // ----------------------------------------
        // this should trigger a DMQ update of the triggering and such
        // ----------------------------------------
        Iterator realWhatDaqs;
        WhatDaq destinationDevice;
        int getDelaySSDN4, myFTD;
        WhatDaq myWhatDaq=null;
        DataEvent myDataEvent=null;
        for(realWhatDaqs = myCompoundItem.whatDaqs(0, null, null).iterator();
			realWhatDaqs.hasNext(); )
		{
        	myWhatDaq = (WhatDaq) realWhatDaqs.next();
			
			// figure out the number so we can pick diff info for DELAY VS CLOCK
			oacd = getClientRepository().getClientData(myWhatDaq.getDeviceName(), myWhatDaq.getPropertyIndex());
			
			// ----------------------------------------
			// go on if there is already an event
			// ----------------------------------------
			if(myWhatDaq.getEvent() != null) {
				// Devices that already carry an event keep it. Only those without one get an event
				// derived here.
				continue;	// for loop to next device
			}
			
				
			// ----------------------------------------
			// FTD is ALWAYS there, if it is a small number, use that to calculate the event, else use SSDN byte 7
			// ----------------------------------------
			myFTD = myWhatDaq.getFTD();

			// delta time for small values
			if(myFTD < 0x00008000) {
				
				// FTD below 0x8000 is taken as a delta time, scaled by 1000/60 with integer
				// division: FTD 60 gives 1000, 15 gives 250 and 1 gives 16. From 0x8000 up, only
				// the low byte is used, as the clock event number.
				myDataEvent = new DeltaTimeEvent((myFTD*1000)/60);
				
			} else { /* this is the clock case */
			
				// ----------------------------------------
				// SSDN byte 7 holds the delay, 0 means a plain clock event
				// ----------------------------------------
				// The SSDN is assumed to be set here...
				destinationDevice = oacd.getDevice();
				byte[] ssdnBytes  = destinationDevice.getSSDN();
				// The cast keeps the byte's sign, so 0x80 to 0xFF become negative delays. Byte 7 =
				// 5 gives a delay of 50. The SSDN must hold at least 8 bytes.
				getDelaySSDN4 = (int)ssdnBytes[7];

				if(getDelaySSDN4 != 0) {

					// delayed clock event, delay is SSDN byte 7 times 10
					myDataEvent = new ClockEvent(  myFTD & 0x000000FF, 
													false, 
													getDelaySSDN4 * 10);
					if(classBugs) {
						System.out.println(this+myWhatDaq.getDeviceName()+" DELAY event is "+myWhatDaq.getEvent()+" event is "+myDataEvent);
					}
					
				}else {
					
					myDataEvent = new ClockEvent(myFTD & 0x000000FF);
					
				}
				
			}
			
			try {
				oacd.getDevice().setEvent(myDataEvent);
				
				if(classBugs) {
					System.out.println(this.toString()+oacd+" set event "+myDataEvent+" myFTD="+myFTD+" check="+oacd.getDevice().getEvent());
				}
				
			}catch(Exception e){
				// A failed setEvent is only logged. The device stays without this event and the
				// loop goes on to the next one.
				System.out.println(this+" Can't setEvent for new device until full reset. Minor annoyance for: "+myWhatDaq);
			}
		}
		
		// --------------------------------------------------------------------------
		// set up all of the equations and start their collection
		// --------------------------------------------------------------------------
		cIter = getClientRepository().getClientDataEntries();
		bigItem = new CompoundDaqItem();
    	boolean iderStatus = false;
		
		while(cIter.hasNext())
		{
			oacd = (OpenAccessClientData) cIter.next();
			ideName = oacd.getDevice().getDeviceName();
			ideIndex = new Integer(oacd.getDevice().getDeviceIndex());
			propertyIndex = oacd.getDevice().getPropertyIndex();
			
			try {
				iderStatus = initDevTable(oacd, ideName, propertyIndex);
				
				if(iderStatus) {
					if(classBugs) {
						System.out.println("Set Derived Info "+ideName+" pi "+propertyIndex);
					}
				}
				
			}catch(Exception e) {
				System.out.println(this+"Derived OAC download fails for device: "+ideName+" ID "+ideIndex);
				e.printStackTrace();
			}
		}
		
		// --------------------------------------------------------------------------
		// The MaybeStartMeUp above actually started the collection
		// --------------------------------------------------------------------------
		if(numLocalDownloadComplete <= 1) {
			// The counter is raised before setAllObservers runs, so this is true only on the first
			// download of this instance. Later downloads therefore don't add a second ConsReseter
			// observer to the reset device.
			String resetName = this.getResetDeviceName();
			if(resetName != null) {
				// Property 3 of the reset device is the one whose setting triggers a reset.
				// Property 4 is its status.
				oacd = getClientRepository().getClientData(resetName, 3);
				if(oacd != null) {
					resetDevice = new ConsReseter(this, oacd);
					
					OpenAccessClientData statusDev = getClientRepository().getClientData(resetName, 4);
					if(classBugs) {
						System.out.println("Derived OAC  resetName "+resetName+" found statusDev "+statusDev);
					}
					if(statusDev != null) {
						// Starts the reset status at two zero bytes.
						statusDev.setData(false, 0, 0, new byte[2], new Date(), true);
						if(classBugs) {
							System.out.println("Derived OAC Set status of reset to 0 ");
						}
					}
				} else {
					if(classBugs) {
						System.out.println("Didn't make resetter ");
					}
				}
			}
		}
		
	}


	private
	boolean
	initDevTable(final OpenAccessClientData oacd, final String ideName, final int propertyIndex) {
	
		boolean iderStatus=false;
		DaqDataItem tempItem = null;

		String constructString = CompositeByteArrayItem.searchByNameAsString(ideName);
		
	
		if(constructString != null) {
			
		
			// Only properties 12 and 4 get a collection job, plus 13 when
			// SETTINGS_CAN_GIVE_DERIVED_READINGS is set. Other properties only pass through
			// initialConstructString, and its result is dropped.
			if(!( (	(propertyIndex == 12) || 
					(propertyIndex == 4) 
						 
					) ||(	SETTINGS_CAN_GIVE_DERIVED_READINGS &&  
							(propertyIndex == 13)
							)
			))
			{
			
				initialConstructString(oacd, constructString, propertyIndex);

			}else{
				
				// SSDN byte 6 of 0xFF (-1 as a byte) marks a device to skip. Returning false here
				// also skips the observer and alarm setup below.
				if(oacd.getDevice().getSSDN()[6] == -1) { // on purpose reset and such so skip this
				
					if(classBugs) {
						System.out.println(this+"purposely ignoring status of "+ideName+" pi="+propertyIndex);
					}
					
					
					return(false);
				}
				
				System.out.println(this+" calculating  "+ideName+" with equation:"+constructString+" at ftd "+oacd.getDevice().getFTD());
				
				tempItem = createCompoundItem(ideName, this.initialConstructString(oacd, constructString, propertyIndex), propertyIndex);
				maybeStartMeUp(oacd, tempItem, oacd.getDevice().getEvent());
			}
				
			
			// ---------------------------------------------------------------------------
			// settings of devices other than the reset device are observed, readings are alarm monitored
			// ---------------------------------------------------------------------------
			if (propertyIndex == 3) {
				// A null reset name never matches, so in that case every property 3 entry is
				// observed.
				if(!ideName.equalsIgnoreCase(this.getResetDeviceName())) {
					
					// Removing first keeps repeated downloads from registering this observer
					// twice.
					oacd.removeObserver(this);
					oacd.addObserver(this);
					if(classBugs) {
						System.out.println("OBSERVER added  for  "+ideName);
					}
					
				} 
			}else if (propertyIndex == 1) {
				
				oacd.setAlarmMonitor(true);
				oacd.setAlarmScanWhenMonitored(true);
			}
			
			if(classBugs) {
				System.out.println("Added Device for  "+ideName+"="+constructString);
			}
			
			iderStatus = true;
		}
		// True whenever a construct string exists, even if no job was started. False only when the
		// name has none.
		return(iderStatus);
	}
	

	/**
	 * starts a collection job for the client data unless one is already running for it
	 */
	void
	maybeStartMeUp(final OpenAccessClientData anOacd, 
			final DaqDataItem reContructedDataItem,
			final DataEvent dataEvent){
	
		// Counts every call, including those that return early because a job exists.
		numInitiateDataCollection ++;
		
		// At most one job per client data. A null value, left by afterUserSettingData, lets a new
		// job start.
		if( cd2JobHash.get(anOacd) != null) return;
		 
		if (classBugs) {
			System.out.println(this+" inside MaybeStartMeUp2  "+anOacd+" when="+dataEvent);
		}
		 
		// the user is created once and reused for all jobs
		if(user == null) {
			// One DaqUser is shared by all jobs of this instance.
			user = getDaqUser();
		}
		
		 
		AcceleratorSource aSource = new AcceleratorSource();
		
		DerivedDataDisposition theDisposition = new DerivedDataDisposition();
		
		// construct data job, assign observers and source -----------------
		try {
		    DaqJobControl theJobControl = new DaqJobControl(theDisposition,
					null,
					null,
					false
				);
		    
			DaqJob newDaqJob = new DaqJob(aSource,
				theDisposition,
				reContructedDataItem,// the constructed item
				dataEvent,
				user,
				theJobControl
				);
	
			newDaqJob.setLocalJob();
			newDaqJob.start();
		
			// Stored only after start() succeeds. On an exception nothing is stored, so the next
			// call tries again.
			cd2JobHash.put(anOacd, newDaqJob);
	
			System.out.println(this+" Derived Data job started for "+anOacd);
		}catch(Exception e) {
			clientLog.troubleReport(this+" initiateDataCollection failed for "+anOacd+e);
		}
	} // end MaybeStartMeUp()
	
	
	/**
	 * stops all started jobs and forgets them
	 */	
	void 
	cancelAllJobsGoing(){

		// After stopping, the map is replaced rather than reused, so the stopped jobs are no
		// longer found and later calls start new ones.
		DaqJob theJob = null;
		
		// stop all jobs we have started
		Iterator clientJobs = cd2JobHash.values().iterator();
		if(clientJobs != null) {
			while(clientJobs.hasNext()) {
				theJob = (DaqJob)clientJobs.next();
				
				System.out.println("DerivedClientByEvent jobs stopped."+theJob);
				
				try {
					theJob.stop();
				}catch(Exception e) {
					System.out.println(this+" job: "+theJob+"; Exception stopping job "+e);
				}
			}
		}
		
		// remove stale jobs
		cd2JobHash = new HashMap<OpenAccessClientData, DaqJob>();
		
	} // end cancelAllJobsGoing()
	
	/**
	 * print out a collection in one try
	 * @param c the collection of printables
	 * @return a string buffer with each collection member printable with trailing carriage return
	 */	
	public static
	StringBuffer
	printC1(Collection c) {

		StringBuffer retVal = new StringBuffer();
		for(Iterator it = c.iterator(); it.hasNext();) {
			// Each element is followed by CRLF. An empty collection gives an empty buffer.
			retVal.append(it.next()+"\r\n");
		}
		
		return(retVal);
	}

	
	/**
	 * report to our or client logs 
	 */
	public
	static
	String
	reportStatistics() {
		
		// Raised before the check, so the numReportStatistics line is always included.
		numReportStatistics++;
		
		StringBuffer buf = new StringBuffer();
		
		buf.append("\r\nDerivedClientByEvent OAC:");
		
		if(numDownloadComplete != 0){
			buf.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
		}
		
		// statics
		buf.append("\r\n\tJobs Completed: "+statJobCompleted);
		
		if( numReportStatistics != 0 ) {
			buf.append("\r\n\tnumReportStatistics: "+numReportStatistics);
		}
		
		return(buf.toString());
	}
	

	/**
	 * report about stuff as we see it from within the clientAbstract
	 * 
	 * @param augAcqData include the repository entries and the alarm monitor
	 * @param reportStatistics include the statistics
	 * @param details include details of the repository entries
	 * @return the report
	 */
	public
	static
	String
	dumpPools(	boolean reset,
				boolean oacStatics,
				boolean detRequestTable,
				boolean detDevEntry,
				boolean augAcqData,
				boolean reportStatistics,
				boolean detSubRep,
				boolean details) {
	
		StringBuffer retVal = new StringBuffer();
		
		retVal.append("DerivedClientByEvent OAC[entries][details][stats]:");
		
		if(reportStatistics) {
			retVal.append("\r\n"+reportStatistics());
		}
		
		
		// The repository and alarm monitor are shown only when augAcqData is set and an instance
		// exists.
		if((augAcqData) && (thisClientStatic != null)) {
			retVal.append(	"\r\n"+
								thisClientStatic.getClientRepository().
										listEntries(true, details, details, details));
		}
		
		if((augAcqData) && (thisClientStatic != null) && (thisClientStatic.getClientAlarmMonitor() != null)) {
			retVal.append(	"\r\n"+
								thisClientStatic.getClientAlarmMonitor().dumpAlarmMonitor());
		}
		
		
		retVal.append("\r\n");
		
		return(retVal.toString());
	}
	
	
	/**
	 * takes a space separated string and builds a constructor. This also does INLINE building of families
	 * that come in with an SDN as 
	 * 
	 * <p> 
	 * compressing a string such as REG:U:H108_DPROD,REG:U:H117_DPROD to
	 * <p>
	 * REG:U:H108_DPROD + REG:U:H117_DPROD
	 * <p>
	 * but if child devices are "FILLed", then make that fill be the DerivedMILCW equivelant of
	 * 128:0:16
	 * <p>
	 * This kind do fill stuff in cases where the ACDB doesn't peanut butter the length of the 
	 * combined child devices into the size of the PROPERTY field in the property object.
	 */
	protected 
	String
	initialConstructString_MILCW_Style(
			final OpenAccessClientData oacdIn,
			final String stringSeparatedValues,
			final int propertyIndex) {
		
		// Comma, plus, space, tab and newline all separate tokens, so "A,B" and "A + B" tokenize
		// the same.
		StringTokenizer st = new StringTokenizer(stringSeparatedValues, wordSeparator);
		int totalInputLength = 0;
		int halfMWL = 0;
		int fillCharVal = '0';
		int cksArgsFound = 0;
		
		WhatDaq onlyDevice = oacdIn.getDevice();
		StringBuffer retVal =  new StringBuffer();
		
		// --------------------------------------------
		// the first token must be FILL or FAMILY, otherwise the string is returned unchanged
		// --------------------------------------------
		while(st.hasMoreTokens()) {
			
			String token = st.nextToken();
			
			// The first token decides the outcome. FILL pads each entry. FAMILY expands from the
			// SSDN and ignores the remaining tokens. Anything else returns the input unchanged,
			// and an empty input yields an empty string.
			if(cksArgsFound == 0) {
				if(token.equalsIgnoreCase("FILL")) {
					
					byte[] b = onlyDevice.getSSDN();
					// The per-entry length comes from SSDN byte 6. Properties 12 and 13 double it,
					// so 4 becomes 8.
					halfMWL = (int)b[6];
					
					// ----------------------------------------
					// the SSDN holds the length per device; readings and settings of the
					// MILCW use twice that length
					// ----------------------------------------
					if((propertyIndex == 12) || (propertyIndex == 13)) {
						halfMWL = halfMWL * 2;
					}
					
					// The high bit of SSDN byte 3 selects fill devices of '1', otherwise fill
					// devices of '0'.
					if((b[3] & MILCW_P_BIT_MSK) == 0) {
						// "BIT 32" is off, that means that we want to drive ZEROS
						fillCharVal = '0';
					}else{
						//"BIT 32" is on, this means on the old hardware, it is a non momentum device, in which case
						// we want to fill with ONES.
						fillCharVal = '1';
					}
					
				}else if(token.equalsIgnoreCase("FAMILY")) {
					
					return(buildFamilyFromSSDN(onlyDevice.getSSDN()));
					
				}else{
					return (stringSeparatedValues);
				}
			}else{
				// The first argument arrives with cksArgsFound 1, so "+" goes only between
				// arguments.
				if(cksArgsFound > 1) {
					retVal.append("+");
				}
				
				// ---------------------------------------------------------
				// A token with a colon past its start already carries its own offset and length
				// and is used as it is. Otherwise the device length is looked up and appended.
				// ---------------------------------------------------------
				if(token.indexOf(':',(2)) >= 0) {
					// The search starts at index 2, skipping the colon of a plain name such as
					// M:OUTTMP, which is then looked up. M:OUTTMP:0:4 has a later colon and is
					// kept as written.
					retVal.append(token);
				}else{
					
						// ----------------------------------------
						// get my length for whichever pi i am in 
						// ----------------------------------------
						int defaultLength = DerivedClientByEvent.getDevicePropLen(token, propertyIndex);
						
						// The length is capped at halfMWL, and the rest is padded with a fill
						// device. Example: "FILL A B" with byte 6 = 4 and property 12 gives
						// halfMWL 8. If A is 2 long and B is 8, the result is "A:0:2 +
						// U:FILL0:0:6+B:0:8".
						if(defaultLength > halfMWL) {
							defaultLength = halfMWL;
						}
						
						// A lookup that fails or finds no row gives length 0, so that entry
						// becomes all fill.
						retVal.append(token+":0:"+defaultLength);
						
						// ----------------------------------------
						// pad up to the full length with a fill device
						// ----------------------------------------
						int nullFillLen = halfMWL - defaultLength;
						if(nullFillLen > 0) {
							retVal.append(" + "+DerivedClientByEvent.FILL_NAME_START+
										((char)fillCharVal)+":0:"+nullFillLen);
						}
						
						totalInputLength += defaultLength;
				}
			}
			cksArgsFound++;
		}
		
		if(classBugs) {
			System.out.println(this+"       Built "+propertyIndex+retVal);
		}
		
		return(retVal.toString());
		
	} // end initialConstructString()
	


	protected
	static
	int
	getDevicePropLen(String dev, int property) {
		
	 	// The name is quoted with PQLQuote. The property index is appended as a plain integer.
	 	final String GET_DEVICE_PROP_LEN = "select size from accdb.property, accdb.device where "+
												"accdb.property.di=accdb.device.di and name = "+ DbServer.PQLQuote(dev)+" and pi = ";
		
        int propertyLength = 0;		
        CachedResultSet crs = null;

        String statement = GET_DEVICE_PROP_LEN+property;

        try {
	        crs = DbServer.getDbServer("adbs").executeQuery(statement);
	           
	        // Only the first row is read. With no row, or on SQLException, 0 is returned.
	        if (crs.next()) {
	            propertyLength = crs.getInt(1);
	        }
	        
	        if( DerivedClientByEvent.classBugs) {
	        	System.out.println("Found size = "+propertyLength);
	        }
	        
        } catch (SQLException se) {
        	System.out.println("Derived client property length lookup exception: "+statement+se);
        }
        
 		return(propertyLength);   
	}
	

	/**
	 * this takes an SDN and turns it into a derived cons famly string. The ACDB enables FAMILY definitions
	 * directly, but they are relevant only to one group of properties at a time. Our familt aliases can 
	 * encompass any number of devices from any number of property types, so we provide similar infastructure
	 * here on the inside of this derivation. 
	 */
	String 
	buildFamilyFromSSDN(byte[] ssdn) {
		
		// the family device index is packed into SSDN bytes 5, 4, 7 and 6
		int myParam = (	(ssdn[5] <<24 ) & 0xFF000000) +	
						(	(ssdn[4] <<16 ) & 0x00FF0000) + 
						(	(ssdn[7] <<8  ) & 0x0000FF00) + 
						(	(ssdn[6]      ) & 0x000000FF);
		
		if(classBugs) {
			System.out.println("SSDN is "+ssdn[0]+" "+ssdn[1]+" "+ssdn[2]+" "+ssdn[3]+" "+ssdn[4]+" "+ssdn[5]+" "+ssdn[6]+" "+ssdn[7]);
			System.out.println("familyDI is "+myParam);
		}
		StringBuffer retVal = new StringBuffer();
		CachedResultSet crs = null;
		// myParam is bytes 5, 4, 7 and 6, from high to low. Each byte is masked so sign extension
		// can't spill into the others. Bytes 0x00, 0x01, 0x86 and 0xA0 give 100000. Members come
		// back in seq order.
		String query = "select name from accdb.device, accdb.family where "+
							"accdb.family.member_di=accdb.device.di and accdb.family.di = "+
							myParam+" order by accdb.family.seq";
		int numLoops = 0;
		
		try {
			crs = DbServer.getDbServer("adbs").executeQuery(query);
			
			if(classBugs) {
				System.out.println("ran query "+query);
			}
			
			// Names are joined as "A +B ", each followed by a space. No members, or an
			// SQLException, gives an empty string.
			while(crs.next()) {
				if(numLoops != 0) {
					retVal.append("+");
				}
				
				retVal.append(crs.getString(1)+" ");
				
				numLoops = 1;
			}
			
		}catch(SQLException Se) {
			
			System.out.println(query+" "+this+" "+Se);
			
		}
		
		if(classBugs) {
			System.out.println(this+" Family built "+retVal);
		}
		
		return(retVal.toString());
	}
	
	

    // =====================================================================
    // 					R  E  S  E  T  stuff
    // =====================================================================

    @Override
    public int afterUserSettingData(OpenAccessClientData cd,
            WhatDaq whatDaq,
            int MCI_bit,
            int dataErrorStatus,
            byte[] data,
            Date time
            ) {
        // A setting (property 3) of an observed device restarts the jobs of properties 12, 4 and
        // 13 of that same device. initDevTable then rebuilds them from the stored construct
        // string.
        if( whatDaq.getPropertyIndex()==3) {    
            
            String resetName = cd.getDevice().getDeviceName();
            int resetIndex = 12;
            
            OpenAccessClientData theCd = this.getClientRepository().getClientData(resetName,resetIndex);
            DaqJob theJob = null;
            if( theCd != null){
                
                theJob = cd2JobHash.get(theCd);
                if(theJob != null){
                    try{theJob.stop();}catch(Exception e){clientLog.troubleReport(this+" Exception stopping job for "+theCd+e); };
                    // Stores null instead of removing, so maybeStartMeUp sees no job and starts a
                    // new one from initDevTable.
                    cd2JobHash.put(theCd, null);
                }
            
            
                // resetting itself
                initDevTable(theCd, resetName, resetIndex);
           }
    
 
            // status of the  setting
            resetIndex = 4;
            OpenAccessClientData theStatus = this.getClientRepository().getClientData(resetName,resetIndex);
            
            // we have new raw CI names, so we must fix up the device table to restart readings with new names
            if(theStatus != null){
                
                theJob = cd2JobHash.get(theStatus);
                if(theJob != null){
                    try{theJob.stop();}catch(Exception e){clientLog.troubleReport(this+" Exception stopping job for "+theStatus+e); };
                    cd2JobHash.put(theStatus, null);
                }
            
            	// resetting itself
                initDevTable(theStatus, resetName, resetIndex);
            }
    
            
            // user settings
                resetIndex = 13;
            OpenAccessClientData readingSet = this.getClientRepository().getClientData(resetName,resetIndex);
         
            // we have new raw values
            if(readingSet != null){
                
                theJob = cd2JobHash.get(readingSet);
                if(theJob != null){
                    try{theJob.stop();}catch(Exception e){clientLog.troubleReport(this+" Exception stopping job for "+readingSet+e); };
                    cd2JobHash.put(readingSet, null);
                }
            
            	// resetting itself
                initDevTable(readingSet, resetName, resetIndex);
            }
    
 
              
        }
        
        // Always returns 0.
        return(0);
    }
    
	// ======================================
	//R e c e i v e D a t a
	// ======================================
    /**
     * Receives the data of the derived jobs and stores it in the matching client data,
     * or gives it back when there is none.
     */
	class DerivedDataDisposition
		extends MonitorChangeDisposition
		implements ReceiveData, Serializable, DaqJobCompletion {
		
		private static final long serialVersionUID = 1L;

		public DerivedDataDisposition() {
		}
				
				
		@Override
		public 
		void 
		receiveData(final WhatDaq what, 
					final int jobs_id, 
					final int errnz,
					final int length_to_collect, 
					final byte[] data,
					final Date time_Stamp, 
					final CollectionContext context,
					final boolean keepDataBlock)
		{
		
			if (data!=null) // nada?
			{
		
				byte[] resultData = new byte[data.length];
				
				// Copies what.getLength() bytes starting at offset length_to_collect. The buffer
				// is data.length long, so any bytes past getLength() stay zero.
				System.arraycopy(data, length_to_collect, resultData, 0, what.getLength());
				
				int propertyIndex = what.getPropertyIndex();
				
				if( (propertyIndex==12) || (propertyIndex == 13)) {
					// iterate through all RawReading's looking for this daqitem and set the data
					OpenAccessClientReadingSettingData theReadingSetting = (OpenAccessClientReadingSettingData) DerivedClientByEvent.this.thisGuy.getClientRepository().getClientData(what.getDeviceName(), what.getPropertyIndex());
					if(theReadingSetting == null) {
						
						giveBackResults(what.getDeviceName(), resultData, errnz, what.getPropertyIndex());
						
					}else {
					
						if(DerivedClientByEvent.this.isMathMode()) {
							try {
								
								// With SETTINGS_CAN_GIVE_DERIVED_READINGS, property 13 results
								// take the copy-to-database path. Everything else uses putScaled.
								if(SETTINGS_CAN_GIVE_DERIVED_READINGS && (propertyIndex == 13)) {
									// In math mode the first 8 bytes are read as the bit pattern
									// of a double and stored scaled at index 0.
									theReadingSetting.putScaledCopyDataBase(0, Double.longBitsToDouble(ToFromBytes.bytes2long(resultData)));
								}else {
									theReadingSetting.putScaled(0, Double.longBitsToDouble(ToFromBytes.bytes2long(resultData)));
								}
								
							}catch(Exception e) {
								System.out.println("Exception setting data "+theReadingSetting+e);
							}
						} else {
						
							// The first setData argument is true only for property 13, and only
							// when settings may give derived readings.
							if(SETTINGS_CAN_GIVE_DERIVED_READINGS && (propertyIndex == 13)) {
								theReadingSetting.setData(true, errnz, 0, resultData, time_Stamp, false);
							}else {
								theReadingSetting.setData(false, errnz, 0, resultData, time_Stamp, false);
							}
						}
						
					}
					
					
				} else { // status
				
					
					// iterate through all RawStatus's looking for this daqitem and set the data
					OpenAccessClientData theData = DerivedClientByEvent.this.thisGuy.getClientRepository().getClientData(what.getDeviceName(), what.getPropertyIndex());
					// Every other property, such as status 4, is stored as raw bytes. With no
					// entry, the bytes go to giveBackResults.
					if(theData == null){
						
						giveBackResults(what.getDeviceName(), resultData, errnz, what.getPropertyIndex());
					
					} else {
				
						// "cons" this device out
			                theData.setData(false, 
			                			errnz, 
			                			0, 
			                			resultData, 
			                			time_Stamp, 
			                			false);
			                
			                if(classBugs) {
				                System.out.println("ReceiveData "+what.getDeviceName()+" LEN "+data.length+
				                					" Error:"+errnz);
			                }
			                
			                
			                if(classBugs) {
				                System.out.println(" Set status data from "+what);
			                }
					}
				}
			}else if(DerivedClientByEvent.classBugs) {
				System.out.println("Derived no data for "+what+"  ERROR was "+errnz);
			}
			
			// Runs whether or not data arrived, so a callback without data still reaches the
			// completion check.
			completionCheck(jobs_id);
			
		} // end ReceiveData()
			

		/**
		 * counts the completed jobs
		 */
		@Override
		public 
		void 
		jobCompleted(
				final DaqJob theJob, 
				final int id){
			// Static, so it counts completed jobs over all instances.
			statJobCompleted++;
		}


		
		

    } // end class DerivedDataDisposition




	/**
	 * When the reset device is set, stops all jobs and requests an additional download.
	 */
	class ConsReseter
	implements AfterUserSettingObserver{
		
		DerivedClientByEvent myCaller;

		public 
		ConsReseter(final DerivedClientByEvent theCaller, final OpenAccessClientData resetDevice) {
			
			myCaller = theCaller;
			// Registers itself on the reset device when constructed.
			resetDevice.addObserver(this);
		}
		
		
		@Override
		public 
		int 
		afterUserSettingData(	OpenAccessClientData cd,
								WhatDaq whatDaq,
								int MCI_bit, 
								int dataErrorStatus,
								byte[] data, 
								Date time)
		{
			
			if(whatDaq.getPropertyIndex()==3) {    // set operation pi
				
				if(classBugs) {
					System.out.println(" OAC reset!");
				}
				
				// A setting of property 3 stops every job of the caller and asks the service for
				// an additional download.
				myCaller.cancelAllJobsGoing();
				
				myCaller.getClientDownloadSource();
				
				
				OpenAccessClientService.getOpenAccessClientService(myCaller.getClient()).additionalDownload(null, true);
	       
			}
			
			
	        return(0);
		} // end afterUserSettingData()
	
	    
	} // end class ConsReseter


	/**
	 * @param classBugs The classBugs to set.
	 */
	public static void setClassBugs(boolean classBugs) {
		DerivedClientByEvent.classBugs = classBugs;
	}
	/**
	 * @return Returns the classBugs.
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}
}
