/*
 * Runs as the TEVCRG open access client: on the first completed download it registers as observer
 * on two client-data entries of C:CRGAKV, reads the T:STORE number once and starts watching
 * V:TEVMOD state events. When TEVMOD reports HEP mode, update() starts watching V:CLDRST, and any
 * other TEVMOD state stops that watch. When CLDRST reaches the preparing-to-ramp state, it rereads
 * the store number and, if the status entry is on, makes a HEP archive and writes the store number
 * to the reading entry. Most fields are static, so all instances share counters, items and debug
 * flags.
 */
package gov.velvetro.controls.daq.oac.clients.tevcrg;

import gov.velvetro.controls.applications.crg.File;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.OneShotItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

public class Tevcrg extends OpenAccessClientStub 
                    implements DataEventObserver, AcnetErrorCallback, AfterSetObserver, BeforeReadObserver {


	//Static variable(s)...
	final static int	HEP_MODE 					= 1;
	/**
	 * Compared in update() against the state number of V:CLDRST events; HEP_MODE is compared
	 * against V:TEVMOD events.
	 */
	final static int	PREPARING_TO_RAMP_STATE 	= 8;
	
	final static String archiveDeviceName			= "C:CRGAKV";
	
	/**
	 * Static, so setClassBugs() turns the extra console output on or off for every instance at
	 * once.
	 */
	static  boolean 	classBugs 					= false;
	/**
	 * Counters bumped by the lifecycle callbacks; reportStatistics() prints only those that are
	 * nonzero.
	 */
	static int 			numReportStatistics			= 0;
	static int 			numStub						= 0;
	static int			numDownloadComplete			= 0;
	static int			numActivation				= 0;
	static int			numTermination				= 0;

	/**
	 * Holds the most recently constructed instance; dumpPools() uses it to reach the client
	 * repository and skips entries while it is still null.
	 */
	static Tevcrg 		thisClient 					= null;
	static OpenAccessClientData statusClient     	= null;
	static OpenAccessClientData readingClient     	= null;


	static EventDataItem tevModeItem				= null;
	static EventDataItem tevStateItem				= null;

	static StateEvent TEVMODevent					= null;
	static StateEvent CLDRSTevent					= null;

	/**
	 * Kept as the double read from T:STORE and truncated to int only when it becomes the archive
	 * file number.
	 */
	static double storeNumber						= 0.0;
	static OneShotItem storeNumberItem				= null;
	static int	lastArchivedStore					= 0;
	/**
	 * An instance field, unlike the state around it, so the set-up guard in clientDownloadComplete
	 * applies per instance.
	 */
	boolean initialized								= false;


	public Tevcrg(OpenAccessClient client) {
		super(client);
		thisClient	= this;	//Keep reference to this class from a non-static context
		numStub++;

	}
	public static Tevcrg getTevcrg(){
		// Each call builds a new instance, which increments numStub and replaces thisClient.
		return new Tevcrg(OpenAccessHost.getClient("TEVCRG"));
	}

	@Override
	public DataSource getClientDownloadSource() {
		return null;
	}

	@Override
	public void clientDownloadComplete(boolean isDatabaseDownload) {
		numDownloadComplete++;

		// Only the first completed download registers observers and creates the items; later
		// downloads only increase the counter.
		if(initialized == false) {
			initialized = true;
			
			if(classBugs) pln("\nTEVCRG is ready!");

			// Registering here lets afterSettingData() be called for settings made to these two
			// entries.
			readingClient = getClientRepository().getClientData(archiveDeviceName, 12);
			readingClient.addObserver(this);

			statusClient = getClientRepository().getClientData(archiveDeviceName, 4);
			statusClient.addObserver(this);
			
			pln("\nTEVCRG - Archive enabled = "+statusClient.isOn()+"\n");


			storeNumberItem = new OneShotItem("T:STORE");
			
			// Read once at start-up; update() refreshes it with updateData() before each archive.
			storeNumber = storeNumberItem.getReading();
			pln("\nTEVCRG - current store # = "+storeNumber+"\n");
			
			//TEVMOD
			TEVMODevent	= new StateEvent("V:TEVMOD", (byte) 4);
			tevModeItem =  new EventDataItem();
			tevModeItem.add(TEVMODevent, this, this, this);
			// Only TEVMOD is watched from the start; the CLDRST item below is built but is started
			// only once HEP mode is seen in update().
			tevModeItem.startObserving(new AcceleratorSource(), 0L);


			//CLDRST
			CLDRSTevent	= new StateEvent("V:CLDRST", (byte) 4);
			tevStateItem =  new EventDataItem();
			tevStateItem.add(CLDRSTevent, this, this, this);

		}
	}

	@Override
	public void clientActivation() {
		numActivation++;
		
		if(classBugs) pln("OAC activated");
	}

	@Override
	public void clientTermination() {
		numTermination++;
	}

	@Override
	public int beforeReturningData(DataEvent serviceEvent, OpenAccessClientData clientData, WhatDaq whatDaq, int error,	 Date timestamp)  {
				
		// The trimmed name is used only in debug output, and the method always returns 0.
		String deviceName = clientData.getDevice().getDeviceName().trim();
		
		if(classBugs) {
			System.out.println("\nIn Tevcrg.beforeReturningData...");
			System.out.println("device = "+deviceName);
			System.out.println("clientData = "+clientData);
		}
		
		return 0;
	}
	
	
    @Override 
    public int afterSettingData(OpenAccessClientData clientData, WhatDaq whatDaq,int error, int arrayIndex, byte[] data, Date timeStamp) {
    	
    	String deviceName = whatDaq.getDeviceName().trim();
    	
		if(classBugs) {
			System.out.println ("In Tevcrg.afterUserSettingData...");
			System.out.println ("device = "+deviceName );
		}
		
        // Reference comparison with the stored status entry, so only settings made to that entry
        // print the new enabled state.
        if(clientData == statusClient) {
    		pln("\nTEVCRG - setting archive enabled = "+statusClient.isOn()+"\n");
        }
        
        return 0;
    }

	
	
	
	@Override
	public String clientStatistics() {
		// Each call goes through reportStatistics(), so it also increases numReportStatistics.
		return reportStatistics();
	}

	 public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty, boolean entries, boolean stats, boolean troubles, boolean details) {            
		 StringBuffer returnBuffer = new StringBuffer();

		 returnBuffer.append("OpenAccessClient Cache[entries][details][stats]:");
		 if ( stats == true) returnBuffer.append("\r\n"+reportStatistics());
		 if ( entries == true && thisClient != null) {
			 // The single details flag is passed to all three detail arguments of listEntries.
			 returnBuffer.append("\r\n"+thisClient.getClientRepository().listEntries(true, details, details, details));
		 }
		 returnBuffer.append("\r\n");

		 return returnBuffer.toString();
    }
    
    public static String reportStatistics() {
        // Incremented before the report is built, so the count includes the current call; the
        // first report shows numReportStatistics: 1 and that line always appears.
        ++numReportStatistics;
        StringBuffer returnBuffer = new StringBuffer();
        
        returnBuffer.append("\r\nOpenAccessClientStub Cache:");
        if (numStub != 0) returnBuffer.append("\r\n\tnumStub: " + numStub);
        if (numDownloadComplete != 0) returnBuffer.append("\r\n\tnumDownloadComplete: " + 
        											  numDownloadComplete);
        if (numActivation != 0) returnBuffer.append("\r\n\tnumActivation: " + numActivation);
        if (numTermination != 0) returnBuffer.append("\r\n\tnumTermination: " + numTermination);
        if (numReportStatistics != 0) returnBuffer.append("\r\n\tnumReportStatistics: " + 
        											  numReportStatistics);
        
        return returnBuffer.toString();
		
    }
    
    
	@Override
	public synchronized void update(DataEvent request, DataEvent reply) {
		//notifies when TEVMOD (and CLDRST) reports new state change.
		//this where we snapshot the current HEP cycle under beam
		//conditions.

		try{
			if(reply instanceof StateEvent) {
				StateEvent event = (StateEvent) reply;
				int stateNumber = event.state();

				pln("\nTEVCRG - Saw event " + event.deviceName()+"="+event.description().trim()+"\t@ "+ new Date(event.timeStamp()).toString()+"\n" );

				// Events are routed by device name, compared case-insensitively with the names of
				// the two StateEvents made at start-up.
				if(event.deviceName().equalsIgnoreCase(TEVMODevent.deviceName())){
					switch(stateNumber) {
					case HEP_MODE:
						pln("\tTEVCRG - HEP Mode...start looking for Prepare to Ramp\n");
						// A new AcceleratorSource is made every time HEP mode is reported.
						tevStateItem.startObserving(new AcceleratorSource(), 0L);
						break;
					default:
						pln("\tTEVCRG - Stop looking for Prepare to Ramp.\n");
						if(tevStateItem != null) tevStateItem.stopObserving();
						break;
					}
				} else if(event.deviceName().equalsIgnoreCase(CLDRSTevent.deviceName())){
					switch(stateNumber) {
					case PREPARING_TO_RAMP_STATE:
						pln("\tTEVCRG - Preparing to Ramp...this where I will make the HEP archive.\n");

						// Refreshes the one-shot reading so that the archive is numbered with the
						// current store and not the value from start-up.
						storeNumberItem.updateData();

						storeNumber = storeNumberItem.getReading();
						// Truncates toward zero: a reading of 1234.0 gives file 1234, and 1234.9
						// would also give 1234.
						int fileNumber = new Double(storeNumber).intValue();
								
						// Archiving happens only while the status entry is on; otherwise just a
						// message is printed.
						if(statusClient.isOn() == true) {
							boolean ok = File.makeHepArchive(fileNumber,"TEVCRG"); 
							pln("TEVCRG - Make HEP Archive "+storeNumber+" ok = "+ok);
							// Writes the store number into the reading entry; an AcnetException is
							// printed and the handler carries on, while other failures reach the
							// outer catch.
							try {
								((OpenAccessClientReadingSettingData) readingClient).putScaled(storeNumber);
							} catch (AcnetException e) {e.printStackTrace();}
						}else{
							pln("TEVCRG - Archive disabled - HEP archive not made");
						}

						pln("\n");
						break;
					default:
						if(classBugs) pln("\tTEVCRG - Do nothing for this state.\n");
						break;

					}
				}
			}
		}catch(Exception e) {
			// Any exception from handling one event is printed and stays inside update(), so it
			// never reaches the caller.
			e.printStackTrace();
		}
	}




	@Override
	public void acnetError(Object obj, int error) {
		
	}

	/**
	 * Prints unconditionally, unlike the output that checks classBugs first.
	 */
	static void pln(String text){
		System.out.println(text);
	}

	public static void setClassBugs(boolean state) {
		classBugs = state;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	


}
