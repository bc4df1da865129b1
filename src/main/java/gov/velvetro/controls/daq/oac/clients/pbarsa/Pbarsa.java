/*
 * An open access client that, when constructed, tries to unlock settings and registers itself for
 * engine restart and memory threshold notices. After a settings download it looks up fixed groups
 * of devices in the client repository and passes some groups to processing objects. The newest
 * instance is kept in the static thisClient, which dumpPools uses to list repository entries. The
 * processing objects and their did flags are static, so each is created at most once per JVM,
 * however many downloads or instances there are. Most callbacks only count calls; restart requests
 * and memory threshold notices print statistics for the related classes.
 */
package gov.velvetro.controls.daq.oac.clients.pbarsa;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.daq.util.RestartObserver;
import gov.velvetro.controls.servers.dae.JavaMemoryPools;

import java.util.Date;

/**
 * OpenAccessClient Pbarsa for the group which provides ACNET
 * scope readings/settings and makes use of callback to display
 * the datareadings.
 */
public class Pbarsa extends OpenAccessClientStub 
implements DataEventObserver,ReadingCallback,RestartObserver, JavaMemoryPools.JavaMemoryPoolThresholdObserver
{
   /**
    * Gates the debug console prints in this class; setClassBugs also forwards the value to four
    * helper classes.
    */
   static boolean classBugs = false;
   
   /**
    * Static call counters shared by all instances; reportStatistics prints only those that are
    * nonzero.
    */
   static int numConstructor                  		= 0;
   static int numGetPbarsa              		  	= 0;
   static int numGetClientDownloadSource         	= 0;
   static int numUpdate                   			= 0;
   static int numClientStatistics                   = 0;
   static int numDumpPools                  		= 0;
   static int numAfterUserSettingData               = 0;
   static int numShutdown                  	  		= 0;
   static int numIsClassBugs                 		= 0;
   static int numSetClassBugs                 		= 0;
   static int numReading                 		    = 0;
   static int numIsRestartRefused                   = 0;
   static int numReportStatistics                   = 0;
   static int numStub									= 0;
   static int numDownloadComplete					= 0;
   static int numActivation							= 0;
   static int numTermination						= 0;
   
   DaqUser user;
   DaqJob testJob;

	/**
	 * Set by every constructor to the newest instance, and null until the first one is built;
	 * dumpPools checks for null before using it.
	 */
	static Pbarsa thisClient = null;
	OpenAccessClientLog clientLog = null;
	boolean shutdownInProgress = false;
	/**
	 * Rebuilt on every clientDownloadComplete; a slot is null whenever the repository lookup
	 * returns null.
	 */
	OpenAccessClientReadingSettingData[] clientSAData;
	OpenAccessClientReadingSettingData[] clientDAData;
	OpenAccessClientReadingSettingData[] clientBRData;
	OpenAccessClientReadingSettingData[] clientPkDensData;

   /**
    * Created at most once, inside clientDownloadComplete, when the first entry of their group is
    * present.
    */
   static PbarHPSALongitudinal sa2Spectrum = null;
	static PbarHPVSADAReadout   pbarDtoA = null;
	static PbarHPSABunchRotation pbarBR = null;
	static RecPeakDens recDens = null;

   /**
    * These name lists and their order fix the index each device takes in the array handed to its
    * helper, so reordering them changes what each helper sees at each index.
    */
   static final String PbarsaCFName = "Z:CENTFR";   // pbar pk freq
   static final String PbarsaW95Name = "Z:FRWD95";  // width (95%)
   static final String PbarsaFRMSName = "Z:FRWRMS"; // width (rms)
   static final String PbarsaFSlopeName = "Z:EXPSLP"; // slope of pk freq
   static final String PbarsaPFName = "Z:PEAKFR";   // peak freq pwr spctr
   static final String PbarsaSTName = "A:STDISP";   // stoch disp LTA
   static final String PbarsaBCName = "A:SABEAM";   // beam bg LTA
   static final String PbarsaPCBName = "A:PCBCK";   // bg pwr sprdsh cable
   static final String PbarsaE10BName = "A:E10BCK"; // FN to Acc'tor bg

	static final String PbarDADebCenter = "Z:DADCFR";	  //deb. center freq
	static final String PbarDAAccCenter = "Z:DAACFR";	  //acc. center freq
	static final String PbarDADebWidth = "Z:DADFWD"; 	  //deb. width
	static final String PbarDAAccWidth = "Z:DAAFWD"; 	  //acc. width
	static final String PbarDADebCurrent = "Z:DADCUR"; 	  //deb. current
	static final String PbarDAAccCurrent = "Z:DAACUR"; 	  //acc. current
	static final String PbarDADeb95 = "Z:DADF95"; 	  //deb. 95% beam
	static final String PbarDAAcc95 = "Z:DAAF95"; 	  //acc. 95% beam
	static final String Pbar80DelTime = "Z:DTIM80"; 	  //80% Time

   static final String recPeakDensity = "R:PKDENS"; 	  //recyc peak density
   static final String recMeanTime = "R:MNTIME"; 	  //recyc mean time
   static final String recRmsTime = "R:RMSTIM"; 	  //recyc rms time
   static final String recSumVolt = "R:SUMVLT"; 	  //recyc sum voltage
   static final String recSum67 = "R:RWMD67"; 	  //recyc rotation modes
   static final String recSum34 = "R:RWMD34"; 	  //recyc rotation modes
   static final String recSum47 = "R:RWMD47"; 	  //recyc rotation modes
   static final String recRFDist = "R:RFFANB"; 	  //recyc ring fan ave 
   static final String recRWMDat = "R:RWMDAT"; 	  //recyc mode data
   static final String recRFDist2 = "R:RFFAN2"; 	  //recyc ring fan ave 
   static final String recRWMDat2 = "R:RWMDT2"; 	  //recyc mode data
   static final String recOACL68 = "R:OACL68";
   static final String recOACL90 = "R:OACL90";
   static final String recOACL95 = "R:OACL95";

   /**
    * The bunch rotation array is sized from this list, so adding a name here grows clientBRData
    * without other changes.
    */
   static String[] brDevices = {
      "D:BRMEAN",
      "D:BRRMS",
      "D:BRWD95",
      "D:BRWD68",
      "D:BRWDM5",
      "D:BRTLPR",
      "D:BRSKEW",
      "D:BRACPR",
      "D:BRTOTP",
   };

	/**
	 * Once set, these are never reset in this class, so later downloads rebuild the arrays but do
	 * not recreate the helpers or pass them the new arrays.
	 */
	static boolean didSA = false;			// don't new() everytime
	static boolean didDA = false;
	static boolean didPict = false;
	static boolean didDens = false;
	static boolean didBR = false;
	static boolean downloadComplete = false;

  /**
   * Constructs Pbarsa - an OpenAccessClientStub defining the pbar
   * scope's Schottky pick-up, its control readings and settings.
   */
  public Pbarsa(OpenAccessClient client) {
     super(client);
     numConstructor++;
     if( classBugs ){ 
        System.out.println( "Creating Pbarsa OAC client..." );
     }
	// Assigned first, so dumpPools sees this instance even if a later step in the constructor
	// throws.
	thisClient = this;
	numStub++;

   	clientLog = getClientLogFile();
   	clientLog.setTerminalEcho(false);		// turn off console log messages

	user = thisClient.getDaqUser();
	// This default state is kept if modifySettingsState throws, and its isSettingsAllowed then
	// decides which message is printed.
	SettingsState currentState = new SettingsState();
 	try { 
		// Asks for settings to be allowed with an Integer.MAX_VALUE second argument and a freshly
		// built Privileges.
		currentState = user.modifySettingsState(new SettingsState(true, Integer.MAX_VALUE), new Privileges());
	}
 	catch (Exception e) {
		if (classBugs) {
			System.out.println("Failed to unlock settings");
		}
		e.printStackTrace();
	}
	// The result is only reported; construction goes on whether settings are locked or not.
	if (!currentState.isSettingsAllowed()) {
		System.out.println("ATTENTION ---- Settings state is locked");
	} else {
		System.out.println("Good ---- Settings state is unlocked");
	}

     // add this client to the observed objects
    EngineRestart.addObserver(this);
    // Each constructed instance registers itself, so building more than one gives more than one
    // observer.
    JavaMemoryPools.addObserver(this);

  }

  /**
   * Creates a new Pbarsa for the host's "Pbarsa" client.
   */
  public static Pbarsa getPbarsa() {
     numGetPbarsa++;
     // Builds a new instance on every call, which replaces thisClient and registers observers
     // again.
     return new Pbarsa( OpenAccessHost.getClient( "Pbarsa" ) );
  }

  /**
   * Returns null to indicate no specific download is requested for this client
   * on startup (ordinary database settings download).
   */
  @Override
  public DataSource getClientDownloadSource() {
     numGetClientDownloadSource++;
    // Returning null asks for the ordinary database settings download.
    return null;
  }

  /**
   * Called after database settings download is complete.
   */
  @Override
  public void clientDownloadComplete(boolean isDatabaseDownload) {
     numDownloadComplete++;
     	// Every lookup in this method passes 12 to getClientData; each group's entry at index 0
     	// decides whether that group's helper is created.
     	clientSAData = new OpenAccessClientReadingSettingData[9];
     	clientSAData[0] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarsaCFName, 12 );
		clientSAData[1] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarsaW95Name, 12 );
		clientSAData[2] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarsaFRMSName, 12 );
		clientSAData[3] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarsaFSlopeName, 12 );
		clientSAData[4] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarsaPFName, 12 );
		clientSAData[5] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarsaSTName, 12 );
		clientSAData[6] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarsaBCName, 12 );
		clientSAData[7] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarsaPCBName, 12 );
		clientSAData[8] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarsaE10BName, 12 );
	    
		// If the first entry is missing on one download, a later download can still create the
		// helper, because didSA is still false.
		if (clientSAData[0] != null && !didSA) {
			didSA = true;
    			sa2Spectrum = new PbarHPSALongitudinal( clientSAData );
    		}

     	clientDAData = new OpenAccessClientReadingSettingData[9];
     	clientDAData[0] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarDADebCenter, 12 );
		clientDAData[1] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarDAAccCenter, 12 );
		clientDAData[2] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarDADebWidth, 12 );
		clientDAData[3] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarDAAccWidth, 12 );
		clientDAData[4] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarDADebCurrent, 12 );
		clientDAData[5] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarDAAccCurrent, 12 );
		clientDAData[6] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarDADeb95, 12 );
		clientDAData[7] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( PbarDAAcc95, 12 );
		clientDAData[8] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( Pbar80DelTime, 12 );
	    
		if (clientDAData[0] != null && !didDA) {
			didDA = true;
    		}

     	// Filled in the order of brDevices, so index i always holds the device named by
     	// brDevices[i].
     	clientBRData = new OpenAccessClientReadingSettingData[brDevices.length];
     	for (int i = 0; i < brDevices.length; i++) {
			clientBRData[i] = (OpenAccessClientReadingSettingData)
				getClientRepository().getClientData( brDevices[i], 12 );
		}
	    
		if (clientBRData[0] != null && !didBR) {
			didBR = true;
			pbarBR = new PbarHPSABunchRotation( clientBRData );	
    		}

     	// Fourteen slots, one for each recycler name listed above, in declaration order.
     	clientPkDensData = new OpenAccessClientReadingSettingData[14];
     	clientPkDensData[0] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recPeakDensity, 12 );
     	clientPkDensData[1] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recMeanTime, 12 );
     	clientPkDensData[2] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recRmsTime, 12 );
     	clientPkDensData[3] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recSumVolt, 12 );
     	clientPkDensData[4] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recSum67, 12 );
     	clientPkDensData[5] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recSum34, 12 );
     	clientPkDensData[6] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recSum47, 12 );
     	clientPkDensData[7] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recRFDist, 12 );
     	clientPkDensData[8] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recRWMDat, 12 );
     	clientPkDensData[9] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recRFDist2, 12 );
     	clientPkDensData[10] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recRWMDat2, 12 );
     	clientPkDensData[11] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recOACL68, 12 );
     	clientPkDensData[12] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recOACL90, 12 );
     	clientPkDensData[13] = (OpenAccessClientReadingSettingData)
	getClientRepository().getClientData( recOACL95, 12 );
	    
		if (clientPkDensData[0] != null && !didDens) {
			didDens = true;
    			recDens = new RecPeakDens( clientPkDensData );
		}

		if (!didPict) {
			didPict = true;
		}
  }

  @Override
  public void update( DataEvent request, DataEvent reply ) {
     // Only counts calls; the events are not examined.
     numUpdate++;
  }

  /**
   * The event of an activation packet received by this OpenAccessClient.
   */
   @Override
   public void clientActivation() {
   	 numActivation++;
   }

  /**
   * The event of a termination packet received by this OpenAccessClient.
   */
   @Override
   public void clientTermination() {
     	numTermination++;
		// Marks a shutdown as in progress when a termination packet arrives; nothing else in this
		// method acts on it.
		shutdownInProgress = true;
   }

  /**
   * Returns a description of current statistics.
   */
  @Override
  public String clientStatistics() {
     numClientStatistics++;
     // Delegates to the static report, which also increments numReportStatistics.
     return reportStatistics();
  }

	/**
	 * Dumps the statistics and/or repository entries of this client.
	 */
	public static String dumpPools(	boolean ping, boolean clock,
					boolean periodic, boolean empty, boolean entries, 
					boolean stats, boolean troubles, boolean details ) {
		numDumpPools++;
		StringBuffer returnBuffer = new StringBuffer();
		// Of the flags, only stats and entries change the output; details is passed on to
		// listEntries for its three detail arguments.
		returnBuffer.append( " OpenAccessClient Pbarsa[entries][details][stats][ping][clock][periodic][empty]:" );     
		if( stats ){
			returnBuffer.append( "\r\n" + reportStatistics());
		}
		// Entries are left out until some instance has been constructed.
		if( entries && thisClient != null ){
			returnBuffer.append( "\r\n" + thisClient.getClientRepository().listEntries(true,details,details,details) );
		}
		returnBuffer.append( "\r\n" );
		return returnBuffer.toString();
	}

  /**
   * Returns a report of statistics to the calling client.
   */
  public static String reportStatistics() {
     numReportStatistics++;
     StringBuffer returnBuffer = new StringBuffer();
     // Same format as the other reports, but this one adds no trailing CRLF.
     returnBuffer.append( "\r\n" + "OpenAccessClientStub Pbarsa:" );     
     if( numConstructor != 0 ){
        returnBuffer.append( "\r\n\t" + 
           "numConstructor: " + numConstructor );
     }
     if( numGetPbarsa != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numGetPbarsa: " + numGetPbarsa );
     }
     if( numGetClientDownloadSource != 0 ){
        returnBuffer.append( "\r\n\t" + 
           "numGetClientDownloadSource: " + numGetClientDownloadSource );
     }
     if( numUpdate != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numUpdate: " + numUpdate );
     }
     if( numClientStatistics != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numClientStatistics: " + numClientStatistics );
     }
     if( numDumpPools != 0 ){
        returnBuffer.append( "\r\n\t" + 
           "numDumpPools: " + numDumpPools );
     }     
     if( numAfterUserSettingData != 0 ){
        returnBuffer.append( "\r\n\t" + 
           "numAfterUserSettingData: " + numAfterUserSettingData );
     }
     if( numShutdown != 0 ){
        returnBuffer.append( "\r\n\t" + 
           "numShutdown: " + numShutdown );
     }
     if( numIsClassBugs != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numIsClassBugs: " + numIsClassBugs );
     }
     if( numSetClassBugs != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numSetClassBugs: " + numSetClassBugs );
     }
     if( numReading != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numReading: " + numReading );
     }
     if( numIsRestartRefused != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numIsRestartRefused: " + numIsRestartRefused );
     }
     if( numStub != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numStub: " + numStub );
     }
     if( numDownloadComplete != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numDownloadComplete: " + numDownloadComplete );
     }
     if( numActivation != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numActivation: " + numActivation );
     }
	  if( numTermination != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numTermination: " + numTermination );
     }
     if( numReportStatistics != 0 ){
        returnBuffer.append( "\r\n\t" +
           "numReportStatistics: " + numReportStatistics );
     }
	  return returnBuffer.toString();
  }

  /**
   * Called following user settings sent to this client.
   */
  public int afterUserSettingData( OpenAccessClientData clientData,
                                   WhatDaq               device,
                                   int                   error,
                                   int                   offset,
                                   byte[]                data,
                                   Date                  stamp)
  {
 	 // Always returns 0 whatever error, offset or data are passed; it only counts the call and may
 	 // log it.
 	 numAfterUserSettingData++;
    if( classBugs ){
       System.out.println( "Pbarsa after user setting: " + clientData );
    }
    return 0;

  }

    /**
     * Called when java engine is halting.  Allows these objects to
     * perform whatever activities are necessary to shutdown cleanly.
     */
   public void shutdown() {
   	numShutdown++;
    	// Uses the log obtained in the constructor to write a final report.
    	clientLog.finalReport(" Pbarsa shutting down");
   }

  public static boolean isClassBugs() {
     numIsClassBugs++;
     return classBugs;
  }

  /**
   * Sets this class's flag and forwards the same value to the four helper classes so their debug
   * output switches together.
   */
  public static void setClassBugs( boolean onOff ) {
     numSetClassBugs++;
     classBugs = onOff;
	// pass onOff value to the other classes
     PbarHPSALongitudinal.setClassBugs(onOff);
	RecPeakDens.setClassBugs(onOff);
	PbarHPVSADAReadout.setClassBugs(onOff);
	PbarHPSABunchRotation.setClassBugs(onOff);
  }

  /**
   * Called when a expedited or callback reading is available. 
   */
  @Override
  public void reading( WhatDaq          device,
                       int              element,     
                       int              error,   
                       Date             stamp,     
                       CollectionContext context,
                       double           data )
  {
     // Readings are only counted and, in debug mode, printed as device name and value; they are
     // not stored.
     numReading++;
     if( classBugs ){
        System.out.println( device.getDeviceName() + " = " + data );
     }
  }
  
  @Override
  public boolean isRestartRefused() {
     numIsRestartRefused++;
     // Prints every statistics report before answering, then always allows the restart.
     allReportStatistics();
     return false;     // grant it (always)
  }

  @Override
  public void thresholdNotification() {
     // A memory pool threshold notice prints the same full set of statistics.
     allReportStatistics();
  }

  public void allReportStatistics() {
    // Prints eleven reports to standard output in a fixed order, ending with this class.
    System.out.println( HPSAControl.reportStatistics() );   
    System.out.println( HPSAControlIP.reportStatistics() );
    System.out.println( HPSAStatus.reportStatistics() );     
    System.out.println( HPVSAControl.reportStatistics() );
    System.out.println( HPVSAControlIP.reportStatistics() );
    System.out.println( HPVSAStatus.reportStatistics() );
    System.out.println( HPVSAStatusIP.reportStatistics() );   	   	  
    System.out.println( PbarHPSABunchRotation.reportStatistics() ); 
    System.out.println( PbarHPSALongitudinal.reportStatistics() ); 	   	  
    System.out.println( PbarHPVSADAReadout.reportStatistics() );
    System.out.println( Pbarsa.reportStatistics() );  
  }

}	// end Pbarsa
