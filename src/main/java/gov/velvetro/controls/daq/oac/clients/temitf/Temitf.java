/*
 * Computes per-bunch Tevatron emittances and momentum spreads for protons and antiprotons from
 * flywire and bunch readings, then writes them to client devices and queues them for logging.
 * clientDownloadComplete fetches the output device handles on every download. On the first
 * download it also installs a ConsReseter and starts the trigger observer and the logging job.
 * Each V:TFWRDY state event runs JobStarter1.update, which reads stage1Names once through
 * readingCallerBacker1, waits for the job to finish, and then calls stage1Processing, which ends
 * by calling stage3Processing. These steps share instance fields for readings and validity flags,
 * and a new pass starts only when stage1Status is STAGE_RESET.
 */
package gov.velvetro.controls.daq.oac.clients.temitf;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.storephysics.Constants;
import gov.velvetro.controls.applications.storephysics.LatticeFunctionFactory;
import gov.velvetro.controls.applications.storephysics.Particle;
import gov.velvetro.controls.applications.storephysics.TevatronCalculations;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.consolidate.StatesRequest;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

/**
 * Static counters are shared by all instances and are reported by reportStatistics. Readings,
 * device handles and flags are per instance and are reused from one pass to the next.
 */
public class Temitf
extends OpenAccessClientStub
{
/**
 * Gates most of the diagnostic console output. It is static, so setClassBugs changes it for every
 * instance at once.
 */
static boolean classBugs = true;
/**
 * Each counter only ever increases. reportStatistics prints only the ones that are non-zero.
 */
static int numReportStatistics = 0;
static int numDownloadComplete = 0;
static int numInitiateDataCollection = 0;
static int numFailsIbeamThresh = 0;
static int numFailsJob1Start = 0;
static int numFailsJob2Start = 0;
static int numFailsJob3Start = 0;
static int numFailsSetData = 0;
static int numFailsFreshtest = 0;
static int statJobCompleted = 0;
static int numJob1Overlaps = 0;
static int numJob3Overlaps = 0;
    static int numLoggedMom = 0;
    static int numLoggedEm = 0;
static int numStage1AbandonedErrors = 0;
static int numStage3AbandonedErrors = 0;
static int numStage3NoStage1Acquired = 0;
/**
 * Per-bunch arrays hold NB entries. The device arrays written in stage3Processing hold NBPLUS1
 * entries: an aggregate at index 0 and the bunches at 1..NB.
 */
static final int NB = Constants.getDefaultNumBunches();
static final int NBPLUS1 = NB + 1;
static final int NBMINUS1 = NB - 1;
/**
 * Flywire arrays are read as elements 0..2*NB-1. stage3Processing pairs element ii with element
 * ii+36 for the same bunch.
 */
static final int NB2MINUS1 = (2 * NB) - 1;
        // NB2MINUS1 is for doubling 1-36 with 37-72
        
static final int STAGE_STARTED = 1;
static final int STAGE_ACQUIRED = 2;
static final int STAGE_RESET = 3;
static final int STAGE_CLEARED = 4;

static final boolean IComputeDPOverP = false;

    /**
     * Set to STAGE_STARTED when a job begins and to STAGE_ACQUIRED after stage 1 succeeds. Every
     * handled failure and the normal end of stage3Processing set it back to STAGE_RESET.
     */
    int stage1Status = STAGE_RESET;
int stage3Status = STAGE_RESET;

/**
 * Filled by ReadingCallerBackerClass.reading during job 1. stage1Processing uses value_ibeam to
 * abandon a pass, and uses value_ering with squeeze_seq_reading to choose theTeVState.
 */
double value_ibeam;
double value_ering;
double squeeze_seq_reading;

    double value_fwfrsh = -1.0;   // -1.0 until the first fresh reading arrives
    double value_fwfrshE11H = -1.0;
    double value_fwfrshE11V = -1.0;
    double value_fwfrshE17H = -1.0;

/**
 * A snapshot of the four fresh values, taken in JobStarter1.update before the job runs.
 * stage3Processing compares each snapshot with the new reading to decide which devices to write
 * and which values to log.
 */
double value_fwfrsh_previous;
double value_fwfrshE11H_previous;
double value_fwfrshE11V_previous;
double value_fwfrshE17H_previous;

    /**
     * Hold the whole array when a fresh device arrives through readings(). Only element 0 is
     * copied into the matching scalar field.
     */
    double value_fwfrsh_array[];
    double value_fwfrshE11H_array[];
    double value_fwfrshE11V_array[];
    double value_fwfrshE17H_array[];

/**
 * Each field refers to the array passed to readings() and is not a copy. FBIPNG and FBIANG and the
 * SBD arrays carry bunches at indexes 1..NB. The flywire arrays carry two halves indexed ii and
 * ii+36.
 */
double values_fbipng[];
double values_fbiang[];
double values_sbdpws[];
double values_sbdaws[];
double values_sbdpms[];
double values_sbdams[];
double values_fwhpft[];
double values_fwhaft[];
double values_fwepft[];
double values_fweaft[];
double values_fwvpft[];
double values_fwvaft[];
double values_fwhpsg[];    
double values_fwhasg[];
double values_fwepsg[];
double values_fweasg[];
double values_fwvpsg[];
double values_fwvasg[];
double values_fwvemi[];
double values_fwhemi[];
                                                      
/**
 * A bunch counts as present only if its FBIPNG value exceeds 8.0 (protons) or its FBIANG value
 * exceeds 2.0 (antiprotons). A value equal to the threshold fails.
 */
static final double PNG_VALID_THRESH = 8.0;
static final double ANG_VALID_THRESH = 2.0;
        /**
         * If T:ERING reads below this, stage1Processing uses theTeVBeforeRamp. Otherwise C:LBSEQ
         * chooses between theTeVFlattop and theTeVSqueeze.
         */
        static final double ERING_FLATTOP_THRESH = 153.0;
/**
 * A bunch loses validity in a plane if either of its two FT values is above 5.0. A value of
 * exactly 5.0 keeps it valid.
 */
static final double flyWireFTCut = 5.0;       // Threshold on flywire FT signal

/**
 * Markers written into per-bunch results. -1 means the bunch was valid but its result was NaN or
 * negative. -2 means the bunch was not valid in that plane.
 */
static final double FIXED_VALUE = -1;
static final double FIXED_VALUE2 = -2;

    Particle myProton = new Particle(2);
    Particle myPbar   = new Particle(-2);

/**
 * These names also serve as logging names. stage3Processing appends "[i]" for the per-bunch
 * elements and leaves the name bare for element 0.
 */
static final String NAME_momSpreadDevA = "T:AMOMSP";
static final String NAME_momSpreadDevP = "T:PMOMSP";
static final String NAME_HEmitDevA = "T:AHEMIT";
static final String NAME_HEmitDevP = "T:PHEMIT";
static final String NAME_EHEmitDevA = "T:AEEMIT";
static final String NAME_EHEmitDevP = "T:PEEMIT";
static final String NAME_VEmitDevA = "T:AVEMIT";
static final String NAME_VEmitDevP = "T:PVEMIT";
        static final String NAME_HEmitDevAC = "T:AHEMIC";
        static final String NAME_HEmitDevPC = "T:PHEMIC";
        static final String NAME_VEmitDevAC = "T:AVEMIC";
        static final String NAME_VEmitDevPC = "T:PVEMIC";
        static final String NAME_momSpreadDevA_LFE = "T:AMOMSF";
        static final String NAME_momSpreadDevP_LFE = "T:PMOMSF";
        static final String NAME_HEmitDevAF = "T:AHEMIF";
        static final String NAME_HEmitDevPF = "T:PHEMIF";
static final String NAME_FWHASM = "T:FWHASM";  // Hor anti sigma mean
static final String NAME_FWVASM = "T:FWVASM";   // Vert "
static final String NAME_FWEASM = "T:FWEASM";
static final String NAME_FWHPSM = "T:FWHPSM";
static final String NAME_FWVPSM = "T:FWVPSM";
static final String NAME_FWEPSM = "T:FWEPSM";
                       
/**
 * The copy devices that receive the four fresh values. They are written only in passes where
 * T:FWFRSH changed.
 */
static final String NAME_FRESH = "T:FWFRSO";
static final String NAME_FRESH_E11H = "T:FWFROH";
static final String NAME_FRESH_E11V = "T:FWFROV";
static final String NAME_FRESH_E17H = "T:FWFROE";
        
/**
 * Receive the raw T:SBDAWS and T:SBDPWS arrays on every pass that gets as far as setting data.
 */
static final String NAME_AHBunchLengthCopy = "T:ABLCP";
static final String NAME_PHBunchLengthCopy = "T:PBLCP";

// Devices under control of cons reset
OpenAccessClientReadingSettingData momSpreadDevA;       // Anti-proton Momentum Spread Array
OpenAccessClientReadingSettingData momSpreadDevP;       // Proton  Momentum Spread Array
OpenAccessClientReadingSettingData HEmitDevA;           // Anti-proton Horizontal Emittance Array
OpenAccessClientReadingSettingData HEmitDevP;           // Proton  Horizontal Emittance Array
OpenAccessClientReadingSettingData EHEmitDevA;          // Anti-proton Extrapolated (MVH) Horizontal Emittance Array
OpenAccessClientReadingSettingData EHEmitDevP;          // Proton  Extrapolated (MVH) Horizontal Emittance Array
OpenAccessClientReadingSettingData VEmitDevA;           // Anti-proton Vertical Emittance Array
OpenAccessClientReadingSettingData VEmitDevP;           // Proton  Vertical Emittance Array
OpenAccessClientReadingSettingData AHBunchLengthCopy;   // Anti-proton bunch length copy
OpenAccessClientReadingSettingData PHBunchLengthCopy;   // Proton bunch length copy
        OpenAccessClientReadingSettingData HEmitDevAC;           // Anti-proton Horizontal Coupled Emittance Array
        OpenAccessClientReadingSettingData HEmitDevPC;           // Proton  Horizontal Coupled Emittance Array
        OpenAccessClientReadingSettingData VEmitDevAC;           // Anti-proton Vertical Coupled Emittance Array
        OpenAccessClientReadingSettingData VEmitDevPC;           // Proton  Vertical Coupled Emittance Array
        OpenAccessClientReadingSettingData momSpreadDevA_LFE;       // Anti-proton Momentum Spread Array, LFE
        OpenAccessClientReadingSettingData momSpreadDevP_LFE;       // Proton  Momentum Spread Array, LFE
        OpenAccessClientReadingSettingData HEmitDevAF;           // Anti-proton Horizontal Emittance Array like front end
        OpenAccessClientReadingSettingData HEmitDevPF;           // Proton  Horizontal Emittance Array like front end
// fresh_CD has the value of fresh last used in processing.  CD for (C)hange(D)etection       
OpenAccessClientReadingSettingData oac_fresh_CD;
OpenAccessClientReadingSettingData oac_fresh_CD_E11H;
OpenAccessClientReadingSettingData oac_fresh_CD_E11V;
OpenAccessClientReadingSettingData oac_fresh_CD_E17H;
               
// FT information
OpenAccessClientReadingSettingData FWHASM;
OpenAccessClientReadingSettingData FWVASM;
OpenAccessClientReadingSettingData FWEASM;
OpenAccessClientReadingSettingData FWHPSM;
OpenAccessClientReadingSettingData FWVPSM;
OpenAccessClientReadingSettingData FWEPSM;

/**
 * Created in startLogging. stage3Processing queues values into it and then flushes it.
 */
ClientLoggingItem loggingItem;

/**
 * Created only on the first download, and only if the reset setting device exists.
 */
ConsReseter resetDevice;        // Requests a new download on console reset
        
OpenAccessClientLog clientLog;

/**
 * The constructor overwrites this each time, so it refers to the most recently built instance.
 * dumpPools reads repository entries through it.
 */
static Temitf thisClient = null;

/**
 * stage1Processing sets all three flags for a species from the intensity threshold.
 * stage3Processing then clears them per plane using the FT readings.
 */
boolean[] validBunchProton_vert = new boolean[NB];
boolean[] validBunchPbar_vert = new boolean[NB];
boolean[] validBunchProton_hor = new boolean[NB];
boolean[] validBunchPbar_hor = new boolean[NB];
boolean[] validBunchProton_Ehor = new boolean[NB];
boolean[] validBunchPbar_Ehor = new boolean[NB];

boolean anyPbars = false;
boolean anyProtons = false;

/**
 * Per-bunch copies taken from elements 1..NB of the SBD readings. Both momentum-spread arrays are
 * then scaled by 1e-4.
 */
double [] bunchLengthsA  = new double[NB];
double [] bunchLengthsP  = new double[NB];
double [] momSpreadA  = new double[NB];
double [] momSpreadP  = new double[NB];

Integer stageSeparator = new Integer(1);

// Set once at construction; it is NOT replaced when the lattice changes!
LatticeFunctionFactory todaysLattice = new LatticeFunctionFactory(new Date());

/**
 * Points to one of the three prebuilt calculators, chosen in stage1Processing on every pass.
 */
TevatronCalculations theTeVState = null;
/**
 * All three calculators are built once per instance, with the proton particle and the lattice from
 * construction time. They differ only in the Case passed to them.
 */
TevatronCalculations theTeVBeforeRamp = new TevatronCalculations( new Case("ColliderShot","Before Ramp"), myProton, todaysLattice );
TevatronCalculations theTeVFlattop = new TevatronCalculations( new Case("ColliderShot","Flattop"), myProton, todaysLattice );
TevatronCalculations theTeVSqueeze = new TevatronCalculations( new Case("ColliderShot","Squeeze"), myProton, todaysLattice );

/**
 * Built in testValues for reading T:FWHEMI and T:FWVEMI.
 */
DeviceNameArrayItem stage4NameItem;
        
/**
 * Registers this instance as the static thisClient and caches the client log. Data collection
 * starts later, from clientDownloadComplete.
 */
public Temitf(OpenAccessClient client) {
    super(client);
    thisClient = this;
    clientLog = getClientLogFile();
    }
/**
 * The recommended way to get to this class.
 */
public static Temitf getTemitf() {
    // Each call builds a new instance for the client registered as "Temitf", which also replaces
    // thisClient.
    return new Temitf(OpenAccessHost.getClient("Temitf"));
    }


/**
 * Fetches this client's devices from the repository; on the first download also
 * sets up the console reset observer and starts data collection and logging.
 * @param isDatabaseDownload true indicates that this download came from the database
 */
public void clientDownloadComplete(boolean isDatabaseDownload)
{ 
    // Counts every download, including the extra downloads that ConsReseter requests. The
    // first-time branches below key off this value.
    numDownloadComplete++;
    
    // The reset observer is installed only on the first download, so one ConsReseter exists per
    // instance however many resets follow.
    if( numDownloadComplete <= 1 )
    {
        // Set up console reset dialog host
        String resetName = "U:O79RST";        // Possible Change the Temitf Reset Name
        if (resetName != null)
        {
            // Property index 3 of the reset device is the setting that ConsReseter watches.
            OpenAccessClientData settingDevice = getClientRepository().getClientData(resetName, 3);
                if(settingDevice != null)
                {
                    resetDevice = new ConsReseter(this, settingDevice);
            
                    // Get the status writer
                    OpenAccessClientData statusDevice = getClientRepository().getClientData(resetName, 4);
                    // Property index 4 is the status device. It is optional, and when it is
                    // missing the status write is skipped.
                    if(statusDevice != null) 
                    {
                        // Tell the console that all is under control
                        byte[] zerod = new byte[2];
                        // Writes two zero bytes to the status device.
                        statusDevice.setData(false,0,0,zerod,new Date(),true);
                    }
                }
                else            // Didn't have setting pipe as expected
                {
                    if(classBugs) System.out.println("Didn't make resetter ");  
                }
            }
       }


    // Property index 12 handles for every output device. The cast assumes the repository returns
    // OpenAccessClientReadingSettingData. A missing device leaves the field null, and the put in
    // stage3Processing then fails into its catch.
    momSpreadDevA = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_momSpreadDevA, 12);

    momSpreadDevP = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_momSpreadDevP, 12);

    HEmitDevA = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_HEmitDevA, 12);

    HEmitDevP = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_HEmitDevP, 12);

    EHEmitDevA = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_EHEmitDevA, 12);

    EHEmitDevP = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_EHEmitDevP, 12);

    VEmitDevA  = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_VEmitDevA,  12);

    VEmitDevP  = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_VEmitDevP,  12);

    AHBunchLengthCopy  = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                            NAME_AHBunchLengthCopy, 12);
        
        PHBunchLengthCopy  = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                            NAME_PHBunchLengthCopy, 12);
                                                
        HEmitDevAC = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_HEmitDevAC, 12);

        HEmitDevPC = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_HEmitDevPC, 12);

        VEmitDevAC  = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_VEmitDevAC,  12);

        VEmitDevPC  = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_VEmitDevPC,  12);

        HEmitDevAF = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_HEmitDevAF, 12);

        HEmitDevPF = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_HEmitDevPF, 12);
                                  
        momSpreadDevA_LFE = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_momSpreadDevA_LFE, 12);

        momSpreadDevP_LFE = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_momSpreadDevP_LFE, 12);

    // The fresh-copy devices use property index 13 and are written with putScaledCopyDataBase
    // rather than putScaled.
    oac_fresh_CD  = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_FRESH, 13);

    oac_fresh_CD_E11H  = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_FRESH_E11H, 13);

    oac_fresh_CD_E11V  = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_FRESH_E11V, 13);

    oac_fresh_CD_E17H  = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                NAME_FRESH_E17H, 13);


// Retrieve Flywire cleaner debugging information
    FWHASM = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                   NAME_FWHASM, 12);

    FWVASM = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                   NAME_FWVASM, 12);

    FWEASM = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                   NAME_FWEASM, 12);

    FWHPSM = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                   NAME_FWHPSM, 12);

    FWVPSM = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                   NAME_FWVPSM, 12);

    FWEPSM = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
                                                   NAME_FWEPSM, 12);

// Done Retrieve Flywire debugging information    
                                                        
    if (numDownloadComplete < 2)
    {
        // Runs only on the first download. Later downloads refresh the handles but never add a
        // second trigger observer or logging job.
        initiateDataCollection();
        startLogging();
    }
    // Printed on every download, with the running count.
    System.out.println(this + " OAC Download complete done="+numDownloadComplete );
}

void initiateDataCollection()
{
    new TevatronCalculations( new Case("ColliderShot","Squeeze"), myProton, todaysLattice );
    
    // Each occurrence of this state event calls JobStarter1.update, and each call runs one full
    // acquisition and calculation pass.
    DataEvent goEvent1 = new StateEvent("V:TFWRDY",3,0L,(byte)1);

    // Under test the observer waits on V:PING instead of V:TFWRDY, so passes run without the
    // machine clock.
    if( getClient().isUnderTest() ) goEvent1 = new StateEvent("V:PING",3,0L,(byte)16);        // Dont need to wait for clock

    JobStarter1 jobStarter = new JobStarter1();

    if(classBugs) System.out.println("TEMITF Starting V:TFWRDY Observer ");

    // A single JobStarter1 serves every trigger, so its device list and bigJob1 field are reused
    // from pass to pass.
    goEvent1.addObserver(jobStarter);            // Tell job starter to start stage one if event1 happens
}

void startLogging()
{
    // Starts a DaqJob that carries values queued on loggingItem to the "EStats" logging
    // disposition. A failure here is only printed, and the trigger observer keeps running.
    try {
        DataSource from = new ClientLoggingSource();
        ClientLoggingDisposition to = new ClientLoggingDisposition("EStats");
        loggingItem = new ClientLoggingItem(false,null);
        DataEvent event = new DefaultDataEvent();
        DaqJob job = new DaqJob(from,to,loggingItem,event,DaqUser.get(),new DaqJobControl());
        job.start();
        } catch (Exception e) {
        System.out.println("Temitf Logging Startup failure.  Exception:"+e);
        e.printStackTrace();
        }
    }   

// Lists the elements of a collection, one per line.
public static StringBuffer printC1(Collection c1)
{
    // Returns null for a null collection and an empty buffer for an empty one. Otherwise it
    // appends each element's toString followed by CR LF.
    if (c1 == null) return null;
    StringBuffer returnBuffer = new StringBuffer();
    Iterator x = c1.iterator();
    while(x.hasNext())
    {
       returnBuffer.append(x.next()+"\r\n");
    }
    return returnBuffer;
}

public static String reportStatistics()
{
    // The call counter is incremented first, so its own line always appears. "Jobs Completed" is
    // printed even when it is zero.
    numReportStatistics++;
    StringBuffer returnBuffer = new StringBuffer();
    returnBuffer.append("\r\nTemitf OAC:");
    if (numDownloadComplete!=0) returnBuffer.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
    if (numInitiateDataCollection!=0) returnBuffer.append("\r\n\tnumInitiateDataCollection: "+numInitiateDataCollection);
    if (numFailsIbeamThresh!=0) returnBuffer.append("\r\n\tnumFailsIbeamThresh: "+numFailsIbeamThresh);
    if (numFailsJob1Start!=0) returnBuffer.append("\r\n\tnumFailsJob1Start: "+numFailsJob1Start);
    if (numFailsJob2Start!=0) returnBuffer.append("\r\n\tnumFailsJob2Start: "+numFailsJob2Start);
    if (numFailsJob3Start!=0) returnBuffer.append("\r\n\tnumFailsJob3Start: "+numFailsJob3Start);
    if (numFailsSetData!=0) returnBuffer.append("\r\n\tnumFailsSetData: "+numFailsSetData);
    if (numFailsFreshtest!=0) returnBuffer.append("\r\n\tnumFailsFreshtest: "+numFailsFreshtest);
    if (numJob1Overlaps!=0) returnBuffer.append("\r\n\tnumJob1Overlaps: "+numJob1Overlaps);
    if (numJob3Overlaps!=0) returnBuffer.append("\r\n\tnumJob3Overlaps: "+numJob3Overlaps);
    if (numStage1AbandonedErrors!=0) returnBuffer.append("\r\n\tnumStage1AbandonedErrors: "+numStage1AbandonedErrors);
    if (numStage3AbandonedErrors!=0) returnBuffer.append("\r\n\tnumStage3AbandonedErrors: "+numStage3AbandonedErrors);
    if (numStage3NoStage1Acquired!=0) returnBuffer.append("\r\n\tnumStage3NoStage1Acquired: "+numStage3NoStage1Acquired);
    returnBuffer.append("\r\n\tJobs Completed: "+statJobCompleted);
    if (numReportStatistics!=0) returnBuffer.append("\r\n\tnumReportStatistics: "+numReportStatistics);
    return returnBuffer.toString();
}

// Diagnostic dump of statistics and repository entries
public static String dumpPools(boolean ping, boolean clock,
          boolean periodic, boolean empty, boolean entries,
          boolean stats, boolean troubles, boolean details)
{
    // Adds the statistics when stats is true. Adds repository entries when entries is true and an
    // instance exists, with details passed for all three detail flags.
    StringBuffer returnBuffer = new StringBuffer();
    returnBuffer.append("OpenAccessClient Temitf [entries][details][stats]:");
    if(stats) returnBuffer.append("\r\n"+reportStatistics());
    if(entries && thisClient != null) returnBuffer.append("\r\n"+thisClient.getClientRepository()
        .listEntries(true,details,details,details));
    returnBuffer.append("\r\n");
    return returnBuffer.toString();
}

/**
 * Static toggle for the debug output. It affects all instances and the inner classes at once.
 */
public static void setClassBugs(boolean onOff){classBugs = onOff;}
public static boolean isClassBugs(){return classBugs;}

/**
 * Receives the trigger events. Its device list is built once from stage1Names when the object is
 * constructed.
 */
class JobStarter1 implements DataEventObserver 
{
    AcceleratorDevicesItem stage1NameItem;

    public JobStarter1()
    {
        stage1NameItem = new AcceleratorDevicesItem();
        // Each entry in stage1Names becomes one AcceleratorDevice. Array ranges such as "[0:NB]"
        // are passed inside the name string.
        for(int ii=0;ii<stage1Names.length;ii++)
        {
                stage1NameItem.addDevice(new AcceleratorDevice(stage1Names[ii]));                
            }
    }

    DaqJob bigJob1 = null;
    int goingInRemember = 0;
    /**
     * Runs the whole pass inside this call. It starts the job, blocks until all readings are in,
     * and then calls stage1Processing, which goes on to stage3Processing.
     */
    public void update( DataEvent request, DataEvent reply )
    {
        Date startDate = new Date();
        if(classBugs) System.out.println("Temitf OAC jobstarter1 update "+startDate);
        DelegatingCallbackDisposition toWhom = new DelegatingCallbackDisposition( readingCallerBacker1 );
        DataSource dataSource = new AcceleratorSource();    // Source of accelerator data
            
        // Dont do work if any predecessor or successor is working
        if( stage1Status != STAGE_RESET )
        {
            // A trigger that arrives while a pass is running is dropped. The drop also sets
            // stage1Status back to STAGE_RESET, so the next trigger is allowed through.
            System.out.println("TEMITF tried to start stage 1 without it being reset. Request ignored + "+stage1Status+startDate);
            stage1Status = STAGE_RESET;
            return;
            }
        // Marking the pass as started before any reading comes in is what lets a second trigger
        // see an active pass.
        stage1Status = STAGE_STARTED;
            
        // The data is aquired through the following data event
        DataEvent event1 = new OnceImmediateEvent();
            
        // Reset the error count at beginning of job
        readingCallerBacker1.clearErrors();
            
        // Remember the fresh values from the previous cycle
        value_fwfrsh_previous = value_fwfrsh;
        // The snapshot must be taken before the job starts, because the reading callbacks
        // overwrite the four current fresh values during the job.
        value_fwfrshE11H_previous = value_fwfrshE11H;
        value_fwfrshE11V_previous = value_fwfrshE11V;
        value_fwfrshE17H_previous = value_fwfrshE17H;
        
        // A OnceImmediateEvent makes the job read every device in stage1NameItem once. Each result
        // goes through DelegatingCallbackDisposition to readingCallerBacker1.
        bigJob1 = new DaqJob( 
                                                dataSource,
                                                toWhom,
                                                stage1NameItem,
                                                event1,
                                                DaqUser.get(),
                                                new DaqJobControl() );
        try{
            // Waiting for completion guarantees that every callback has stored its values before
            // stage1Processing reads the shared fields.
            bigJob1.setLocalJob();
            bigJob1.start();
            if(classBugs) System.out.println("Temitf job1 started at "+new Date());
            numInitiateDataCollection++;
                
            System.out.println("Waiting for stage1 completion at "+new Date());
            bigJob1.waitForCompletion();
            System.out.println("Stage 1 completed at "+new Date());
            bigJob1 = null;
            }catch( Exception e )
            {
            System.out.println("Temitf OAC Exception caught starting or waiting for job1.  Exception:"+e+
                            "\n\t Job:"+bigJob1);
            e.printStackTrace();
            // A failure to start or finish the job ends the pass here, and no calculation or
            // device write happens.
            numFailsJob1Start++;
            bigJob1 = null;
            stage1Status = STAGE_RESET;
            return;
            }
        // Status is set back to STAGE_RESET here as well as inside stage1Processing and
        // stage3Processing, so a pass that returns normally always frees the next trigger.
        stage1Processing();
        stage1Status = STAGE_RESET;
        }    
    }

/**
 * Checks the acquired readings, sets the per-bunch validity flags, picks the calculator, copies
 * bunch lengths and spreads, and then continues into stage3Processing. Any early return leaves the
 * device values from the previous pass untouched.
 */
void stage1Processing()
{
    pln(this+" Starting stage 1"+new Date());

    // errorsRead holds the last non-zero error code from any reading in this job. Any error
    // abandons the pass, even when every other reading succeeded.
    if (readingCallerBacker1.errorsRead!=0)
        {
        if(classBugs) System.out.println("TEMITF emittances not calculated because of reading errors: "+readingCallerBacker1.errorsRead
                +new Date());
        stage1Status = STAGE_RESET;
        numStage1AbandonedErrors++;
        return;
        }
    // set validity flags, bail if not enough acquired
    if (value_ibeam<0.01)
    {
        // Beam below 0.01 ends the pass before any validity flag or output is touched.
        numFailsIbeamThresh++;
        if(classBugs) System.out.println("TEMITF bailing because too little T:IBEAM ");
        stage1Status = STAGE_RESET;
        return;
    }
    
    // Element ii+1 of each intensity array belongs to bunch ii. For example, with FBIPNG[4] = 9.1
    // and FBIANG[4] = 1.5, bunch 3 is valid for protons in all three planes and invalid for
    // antiprotons.
    for (int ii=0; ii<NB; ii++)
    {
        validBunchProton_Ehor[ii] = validBunchProton_hor[ii] = validBunchProton_vert[ii] = 
                            (values_fbipng[ii+1]>PNG_VALID_THRESH);
        anyProtons |= validBunchProton_vert[ii];

        validBunchPbar_Ehor[ii] = validBunchPbar_hor[ii] = validBunchPbar_vert[ii] = 
                            (values_fbiang[ii+1]>ANG_VALID_THRESH);
        anyPbars   |= validBunchPbar_vert[ii];
    }

// select the TeVState to use to compute momentum, emittance, etc. 
    if (value_ering < ERING_FLATTOP_THRESH )
    {
        // For example, ERING 980 with LBSEQ 10 selects theTeVFlattop, ERING 980 with LBSEQ 30
        // selects theTeVSqueeze, and ERING 150 selects theTeVBeforeRamp whatever LBSEQ reads.
        theTeVState = theTeVBeforeRamp;
    } else if ( squeeze_seq_reading < 24.5 )
    {
        theTeVState = theTeVFlattop;
    } else
    {
        theTeVState = theTeVSqueeze;        
    } 

    // Copy bunch lengths and momentum spreads
    System.arraycopy(values_sbdaws,1,bunchLengthsA,0,NB );
    // Copying starts at source element 1, so element 0 of each SBD reading is left out of the
    // per-bunch arrays.
    System.arraycopy(values_sbdpws,1,bunchLengthsP,0,NB );
    System.arraycopy(values_sbdpms,1,momSpreadP,0,NB );
    System.arraycopy(values_sbdams,1,momSpreadA,0,NB );
    for(int ii=0;ii<NB;ii++)
    {
        // The calculations use the scaled values. A reading of 12 becomes 0.0012.
        momSpreadP[ii] *= 0.0001;      // Scale the readings by 1e-4
        momSpreadA[ii] *= 0.0001;
    }        

    // Marks the readings as processed before the emittance stage, which runs inside the same call.
    stage1Status = STAGE_ACQUIRED;
    pln(this+" Ending stage 1"+new Date());
    
    // stage3Processing depends on the fields set above: the validity flags, theTeVState and the
    // scaled spreads.
    stage3Processing();
}

// Called at the end of stage 1 processing
void stage3Processing()
{
    // Compute valid bunches    
    for (int ii=0; ii<NB; ii++)
    {
        // Each bunch is checked at both ii and ii+36. If either FT value is above the cut, the
        // bunch becomes invalid in that plane only, and the other planes keep their flags.
        if (values_fwhpft[ii]> flyWireFTCut ) validBunchProton_hor[ii] = false;
        if (values_fwhpft[ii+36]> flyWireFTCut ) validBunchProton_hor[ii] = false;
    
        if (values_fwhaft[ii]> flyWireFTCut ) validBunchPbar_hor[ii] = false;
        if (values_fwhaft[ii+36]> flyWireFTCut ) validBunchPbar_hor[ii] = false;
    
        if (values_fwepft[ii]> flyWireFTCut ) validBunchProton_Ehor[ii] = false;
        if (values_fwepft[ii+36]> flyWireFTCut ) validBunchProton_Ehor[ii] = false;
    
        if (values_fweaft[ii]> flyWireFTCut ) validBunchPbar_Ehor[ii] = false;
        if (values_fweaft[ii+36]> flyWireFTCut ) validBunchPbar_Ehor[ii] = false;
    
        if (values_fwvpft[ii]> flyWireFTCut ) validBunchProton_vert[ii] = false;
        if (values_fwvpft[ii+36]> flyWireFTCut ) validBunchProton_vert[ii] = false;
    
        if (values_fwvaft[ii]> flyWireFTCut ) validBunchPbar_vert[ii] = false;
        if (values_fwvaft[ii+36]> flyWireFTCut ) validBunchPbar_vert[ii] = false;
        }

    // the sigma values from the fly wires
    double[] flyWireSigmaMeanPHor  = new double[ NB ];
    // Per-bunch sigmas averaged over the two halves of each flywire array. These arrays are the
    // inputs to every emittance calculation below.
    double[] flyWireSigmaMeanPEHor = new double[ NB ];
    double[] flyWireSigmaMeanPVert = new double[ NB ];

    double[] flyWireSigmaMeanAHor  = new double[ NB ];
    double[] flyWireSigmaMeanAEHor = new double[ NB ];
    double[] flyWireSigmaMeanAVert = new double[ NB ];

    // Element 0 will hold the plain mean over all NB bunches and elements 1..NB the per-bunch
    // sigmas. They are written to the FW*SM debug devices and logged.
    double[] store_FWHASM = new double[NBPLUS1];
    double[] store_FWVASM = new double[NBPLUS1];
    double[] store_FWEASM = new double[NBPLUS1];
    double[] store_FWHPSM = new double[NBPLUS1];
    double[] store_FWVPSM = new double[NBPLUS1];
    double[] store_FWEPSM = new double[NBPLUS1];

	// compute mean sigmas used in emittance calc
    for (int ii=0; ii<NB; ii++) 
    {
        // For example, sigmas of 1.0 at ii and 1.2 at ii+36 give a mean of 1.1 for bunch ii.
        flyWireSigmaMeanAHor[ii] = 0.5* ( values_fwhasg[ii] + values_fwhasg[ii+36] ); // Avg of the two flywire sigmas
        flyWireSigmaMeanPHor[ii] = 0.5* ( values_fwhpsg[ii] + values_fwhpsg[ii+36] );
        flyWireSigmaMeanAEHor[ii] = 0.5* ( values_fweasg[ii] + values_fweasg[ii+36] );
        flyWireSigmaMeanPEHor[ii] = 0.5* ( values_fwepsg[ii] + values_fwepsg[ii+36] );
        flyWireSigmaMeanAVert[ii] = 0.5* ( values_fwvasg[ii] + values_fwvasg[ii+36] );
        flyWireSigmaMeanPVert[ii] = 0.5* ( values_fwvpsg[ii] + values_fwvpsg[ii+36] );
        // Sums every bunch, including invalid ones, so the aggregate in element 0 is not filtered
        // by validity or intensity.
        store_FWHASM[0] += flyWireSigmaMeanAHor[ii];
        store_FWVASM[0] += flyWireSigmaMeanAVert[ii];
        store_FWEASM[0] += flyWireSigmaMeanAEHor[ii];
        store_FWHPSM[0] += flyWireSigmaMeanPHor[ii];   
        store_FWVPSM[0] += flyWireSigmaMeanPVert[ii];
        store_FWEPSM[0] += flyWireSigmaMeanPEHor[ii];
    }

    // Compute mean sigmas
    store_FWHASM[0] /= (double) NB;
    // The divisor is always NB. For example, two bunches of 1.0 and 1.2 with NB = 2 give 1.1.
    store_FWVASM[0] /= (double) NB;
    store_FWEASM[0] /= (double) NB;
    store_FWHPSM[0] /= (double) NB;
    store_FWVPSM[0] /= (double) NB;
    store_FWEPSM[0] /= (double) NB;

    // Copied after the mean has been placed in element 0, so the per-bunch values land at indexes
    // 1..NB.
    System.arraycopy(flyWireSigmaMeanAHor,0,store_FWHASM,1,NB );
    System.arraycopy(flyWireSigmaMeanAVert,0,store_FWVASM,1,NB );
    System.arraycopy(flyWireSigmaMeanAEHor,0,store_FWEASM,1,NB );
    System.arraycopy(flyWireSigmaMeanPHor,0,store_FWHPSM,1,NB );
    System.arraycopy(flyWireSigmaMeanPVert,0,store_FWVPSM,1,NB );
    System.arraycopy(flyWireSigmaMeanPEHor,0,store_FWEPSM,1,NB );

    // Bail if this object was not initialized    
    if (theTeVState==null)
    {
                // theTeVState is set in stage1Processing before this call, and this check stops
                // the pass without writing anything if it is still null.
                System.out.println("Stage 3, tevState is null, cannot continue");
        stage1Status = STAGE_RESET;
                return;
    }

// Calculate emittances with current state of tevState;
//===================================== Main Horizontal emittances
        double[] emittPHor = theTeVState.computeTeVHorizontalEmittanceMDC_dpop(true, flyWireSigmaMeanPHor, momSpreadP );
                // A null result becomes NB zeros so that later indexing does not fail. Zero passes
                // the >=0 test and therefore counts as a valid value in the averages.
                if (emittPHor==null) emittPHor = new double[NB];
        if(classBugs)
        {
            System.out.println("Here are some input PH Sigmas dpop");
            for(int ii=0;ii<5;ii++) System.out.println("PH: "+flyWireSigmaMeanPHor[ii]+"  PV: "+flyWireSigmaMeanPVert[ii]+" BunLenP: "+bunchLengthsP[ii]+" dpop: "+momSpreadP[ii]);
        }
    // The same calculation is repeated for antiprotons with their own sigmas and spreads. The
    // boolean argument is true for the main horizontal arrays and false for the E arrays.
    double[] emittAHor = theTeVState.computeTeVHorizontalEmittanceMDC_dpop(true, flyWireSigmaMeanAHor, momSpreadA );
		if (emittAHor==null) emittAHor = new double[NB];
    
    double[] emittPEHor = theTeVState.computeTeVHorizontalEmittanceMDC_dpop(false, flyWireSigmaMeanPEHor, momSpreadP);
		if (emittPEHor==null) emittPEHor = new double[NB];
    
    double[] emittAEHor = theTeVState.computeTeVHorizontalEmittanceMDC_dpop(false, flyWireSigmaMeanAEHor, momSpreadA );
		if (emittAEHor==null) emittAEHor = new double[NB];
    
//===================================== Main vertical emittances
		System.out.println("\tTEMITF now calculating vertical emittances");
        // The vertical calculation takes only the sigmas and does not take a momentum spread.
        double[] emittPVert = theTeVState.computeTeVVerticalEmittanceMDC( flyWireSigmaMeanPVert );
                if (emittPVert==null) emittPVert = new double[NB];
    double[] emittAVert = theTeVState.computeTeVVerticalEmittanceMDC( flyWireSigmaMeanAVert );
		if (emittAVert==null) emittAVert = new double[NB];
		
// =====================================  LFE Horizontal emittances
        System.out.println("\tTEMITF now calculating LFE emittances");
    // Combines the main and E horizontal sigmas for each species. The result feeds the HEmitDev*F
    // devices.
    double[] emittPHor_LFE = theTeVState.computeTeVHorizontalEmittanceLikeFrontEnd(
                                                 flyWireSigmaMeanPHor,flyWireSigmaMeanPEHor);
		if (emittPHor_LFE==null) emittPHor_LFE = new double[NB];
    double[] emittAHor_LFE = theTeVState.computeTeVHorizontalEmittanceLikeFrontEnd(
                                                 flyWireSigmaMeanAHor,flyWireSigmaMeanAEHor);
		if (emittAHor_LFE==null) emittAHor_LFE = new double[NB];
		
// =====================================  LFE DPoP
        System.out.println("\tTEMITF now calculating LFE DPOP");
    // Produces a momentum spread from the two horizontal sigma sets. It is kept separate from the
    // measured SBD spreads, which still feed momSpreadDevA and momSpreadDevP.
    double[] momSpreadP_LFE = theTeVState.calculateDPoPLikeFrontEnd(
                                                flyWireSigmaMeanPHor,flyWireSigmaMeanPEHor);
		if (momSpreadP_LFE==null) momSpreadP_LFE = new double[NB];
    double[] momSpreadA_LFE = theTeVState.calculateDPoPLikeFrontEnd(
                                                flyWireSigmaMeanAHor,flyWireSigmaMeanAEHor);
		if (momSpreadA_LFE==null) momSpreadA_LFE = new double[NB];
	
// =====================================  Coupled emittances
        System.out.println("\tTEMITF now calculating coupled emittances");
    // For each species, one call gives the horizontal coupled values and the other gives the
    // vertical ones, both from the horizontal and vertical sigmas plus the scaled spread.
    double[] emittPHorC = theTeVState.calculateTeVCoupledEmit1E11(
                                                flyWireSigmaMeanPHor,flyWireSigmaMeanPVert,momSpreadP);
		if (emittPHorC==null) emittPHorC = new double[NB];
	double[] emittPVertC = theTeVState.calculateTeVCoupledEmit2E11(
                                                flyWireSigmaMeanPHor,flyWireSigmaMeanPVert,momSpreadP);
		if (emittPVertC==null) emittPVertC = new double[NB];
	double[] emittAHorC = theTeVState.calculateTeVCoupledEmit1E11(
                                                flyWireSigmaMeanAHor,flyWireSigmaMeanAVert,momSpreadA);
		if (emittAHorC==null) emittAHorC = new double[NB];
	double[] emittAVertC = theTeVState.calculateTeVCoupledEmit2E11(
                                                flyWireSigmaMeanAHor,flyWireSigmaMeanAVert,momSpreadA);
		if (emittAVertC==null) emittAVertC = new double[NB];
	
	// Prints only the first six bunches, so the loop assumes NB is at least 6.
	if(classBugs) {
		System.out.println("PH MDC\tLFE\tCoupled");
		for(int ii=0;ii<6;ii++) System.out.println(
			"MDC: "+emittPHor[ii]+" LFE: "+emittPHor_LFE[ii]+" Coupled "+emittPHorC[ii]+" dpop "+momSpreadP[ii]+" dpopLFE "+momSpreadP_LFE[ii]);
	

		System.out.println("AH MDC\tLFE\tCoupled");
		for(int ii=0;ii<6;ii++) System.out.println(
			"MDC: "+emittAHor[ii]+" LFE: "+emittAHor_LFE[ii]+" Coupled "+emittAHorC[ii]+" dpop "+momSpreadA[ii]+" dpopLFE "+momSpreadA_LFE[ii]);
	}

    // Compute mean values to set corresponding OAC device    
    // Set the values in the OAC
    double[] momspAFull = values_sbdams;
    // These arrays refer to the raw SBD readings without the 1e-4 scale. The spread devices
    // therefore receive exactly what was read.
    double[] momspPFull = values_sbdpms;
    
    // During the loop, element 0 sums value times intensity and element 1 sums intensity. After
    // the averaging step, element 0 holds the weighted mean and the arraycopy fills 1..NB.
    double[] momspAFull_LFE = new double[NBPLUS1];
    double[] momspPFull_LFE = new double[NBPLUS1];

    double[] emittPHorFull = new double[NBPLUS1]; // Horizontal Proton emittance
    double[] emittAHorFull = new double[NBPLUS1];

    double[] emittPEHorFull = new double[NBPLUS1];
    double[] emittAEHorFull = new double[NBPLUS1];

    double[] emittPVertFull = new double[NBPLUS1];
    double[] emittAVertFull = new double[NBPLUS1];

    double[] emittPHorFullC = new double[NBPLUS1];
    double[] emittAHorFullC = new double[NBPLUS1];

    double[] emittPVertFullC = new double[NBPLUS1];
    double[] emittAVertFullC = new double[NBPLUS1];

    double[] emittPHorFull_LFE = new double[NBPLUS1];
    double[] emittAHorFull_LFE = new double[NBPLUS1];

    // Each result either adds to its weighted sum or is replaced by -1 or -2. The loop mutates the
    // result arrays in place, and those arrays are later copied to the devices.
    for(int ii=0; ii<NB; ii++)
    {
        // The coupled and LFE spread results need the bunch valid in both horizontal and vertical.
        // The LFE spread is rejected only for NaN, so a negative spread still counts in the
        // average.
        if( validBunchProton_hor[ii] && validBunchProton_vert[ii]) {			
			if( !Double.isNaN(momSpreadP_LFE[ii]) ) 
			{
				momspPFull_LFE[0] += ( momSpreadP_LFE[ii] * values_fbipng[ii+1] );
				momspPFull_LFE[1] += values_fbipng[ii+1];
			} else momSpreadP_LFE[ii] = FIXED_VALUE;

			if( !Double.isNaN(emittPHorC[ii]) && emittPHorC[ii]>=0) 
			{
				emittPHorFullC[0] += ( emittPHorC[ii] * values_fbipng[ii+1] );
				emittPHorFullC[1] += values_fbipng[ii+1];
			}else emittPHorC[ii] = FIXED_VALUE;
			
			if( !Double.isNaN(emittPVertC[ii]) && emittPVertC[ii]>=0) 
			{
				emittPVertFullC[0] += ( emittPVertC[ii] * values_fbipng[ii+1] );
				emittPVertFullC[1] += values_fbipng[ii+1];
			} else  emittPVertC[ii] = FIXED_VALUE;
			
		} else {
			momSpreadP_LFE[ii] = FIXED_VALUE2;
			emittPHorC[ii] =  FIXED_VALUE2;
			emittPVertC[ii] = FIXED_VALUE2;
		}	
		
		if( validBunchPbar_hor[ii] && validBunchPbar_vert[ii]) {			
			if( !Double.isNaN(momSpreadA_LFE[ii]) ) 
			{
				momspAFull_LFE[0] += ( momSpreadA_LFE[ii] * values_fbiang[ii+1] );
				momspAFull_LFE[1] += values_fbiang[ii+1];
			} else momSpreadA_LFE[ii] = FIXED_VALUE;

			if( !Double.isNaN(emittAHorC[ii]) && emittAHorC[ii]>=0) 
			{
				emittAHorFullC[0] += ( emittAHorC[ii] * values_fbiang[ii+1] );
				emittAHorFullC[1] += values_fbiang[ii+1];
			}else emittAHorC[ii] = FIXED_VALUE;
			
			if( !Double.isNaN(emittAVertC[ii]) && emittAVertC[ii]>=0) 
			{
				emittAVertFullC[0] += ( emittAVertC[ii] * values_fbiang[ii+1] );
				emittAVertFullC[1] += values_fbiang[ii+1];
			} else  emittAVertC[ii] = FIXED_VALUE;
			
		} else {
			momSpreadA_LFE[ii] = FIXED_VALUE2;
			emittAHorC[ii] =  FIXED_VALUE2;
			emittAVertC[ii] = FIXED_VALUE2;
		}		
				
        // The main and LFE horizontal results depend only on horizontal validity. A negative or
        // NaN value is marked -1 and left out of the mean.
        if( validBunchProton_hor[ii]) {
        	if( !Double.isNaN(emittPHor[ii]) && emittPHor[ii]>=0) {
                emittPHorFull[0] += ( emittPHor[ii] * values_fbipng[ii+1] );
                emittPHorFull[1] += values_fbipng[ii+1];
            } else emittPHor[ii] = FIXED_VALUE;
             
           	if( !Double.isNaN(emittPHor_LFE[ii]) && emittPHor_LFE[ii]>=0) {
            	emittPHorFull_LFE[0] += ( emittPHor_LFE[ii] * values_fbipng[ii+1] );
            	emittPHorFull_LFE[1] += values_fbipng[ii+1];
        	} else emittPHor_LFE[ii] = FIXED_VALUE;
                
        } else {
        	emittPHor[ii] = FIXED_VALUE2;
			emittPHor_LFE[ii] = FIXED_VALUE2;
        }
                
        // E-horizontal validity is checked on its own, so a bunch can count here while being
        // marked -2 in the main horizontal result.
        if( validBunchProton_Ehor[ii] ) {
            if( !Double.isNaN(emittPEHor[ii]) && emittPEHor[ii]>=0 ) {
                emittPEHorFull[0] += ( emittPEHor[ii] * values_fbipng[ii+1] );
                emittPEHorFull[1] += values_fbipng[ii+1];
            } else emittPEHor[ii] = FIXED_VALUE;
        } else emittPEHor[ii] = FIXED_VALUE2;
        
        if( validBunchProton_vert[ii] ) {
            if( !Double.isNaN(emittPVert[ii]) && emittPVert[ii]>=0 ) {
                emittPVertFull[0] += ( emittPVert[ii] * values_fbipng[ii+1] );
                emittPVertFull[1] += values_fbipng[ii+1];
            } else emittPVert[ii] = FIXED_VALUE;
        } else  emittPVert[ii] = FIXED_VALUE2;
                
        if( validBunchPbar_hor[ii] ) {
            if( !Double.isNaN(emittAHor[ii]) && emittAHor[ii]>=0 ) {
                emittAHorFull[0] += ( emittAHor[ii] * values_fbiang[ii+1] );
                emittAHorFull[1] += values_fbiang[ii+1];
            } else emittAHor[ii] = FIXED_VALUE;
            
            if( !Double.isNaN(emittAHor_LFE[ii]) && emittAHor_LFE[ii]>=0) {
            	emittAHorFull_LFE[0] += ( emittAHor_LFE[ii] * values_fbiang[ii+1] );
            	emittAHorFull_LFE[1] += values_fbiang[ii+1];
        	} else emittAHor_LFE[ii] = FIXED_VALUE;
                
        } else
        {
        	emittAHor[ii] = FIXED_VALUE2;
			emittAHor_LFE[ii] = FIXED_VALUE2;
        }
                
        if( validBunchPbar_Ehor[ii] ) {
            if( !Double.isNaN(emittAEHor[ii]) && emittAEHor[ii]>=0 ) {
                emittAEHorFull[0] += ( emittAEHor[ii] * values_fbiang[ii+1] );
                emittAEHorFull[1] += values_fbiang[ii+1];
            } else emittAEHor[ii] = FIXED_VALUE;
        } else  emittAEHor[ii] = FIXED_VALUE2;
        
        if( validBunchPbar_vert[ii] ) {
            if( !Double.isNaN(emittAVert[ii]) && emittAVert[ii]>=0 ) {
                emittAVertFull[0] += ( emittAVert[ii] * values_fbiang[ii+1] );
                emittAVertFull[1] += values_fbiang[ii+1];
            } else
            emittAVert[ii] = FIXED_VALUE;
         } else  emittAVert[ii] = FIXED_VALUE2;
	} // end loop over NB
    
// AveragesCalcs and setting
    try {
        // Divides each weighted sum by its intensity sum. For example, emittances 10 and 20 with
        // intensities 30 and 10 give (300+200)/40 = 12.5. With no contributing bunch the aggregate
        // is 0.
        if( emittPHorFull[1] > 0 )
        {
            emittPHorFull[0] /= emittPHorFull[1];
        } else emittPHorFull[0] = 0;        					
        if( emittPEHorFull[1] > 0 )
        {
            emittPEHorFull[0] /= emittPEHorFull[1];
        } else emittPEHorFull[0] = 0;        					
        if( emittPVertFull[1] > 0 )
        {
            emittPVertFull[0] /= emittPVertFull[1];
        } else  emittPVertFull[0] = 0;        		
        if( emittAHorFull[1] > 0 )
        {
            emittAHorFull[0] /= emittAHorFull[1];
        } else emittAHorFull[0] = 0;        					
        if( emittAEHorFull[1] > 0 )
        {
            emittAEHorFull[0] /= emittAEHorFull[1];
        } else emittAEHorFull[0] = 0;        					
        if( emittAVertFull[1] > 0 )
        {
            emittAVertFull[0] /= emittAVertFull[1];
        } else emittAVertFull[0] = 0;        					
        
        // Coupled
              
       if( emittPHorFullC[1] > 0 )
       {
            emittPHorFullC[0] /= emittPHorFullC[1];
       } else emittPHorFullC[0] = 0;        					
       if( emittPVertFullC[1] > 0 )
       {
            emittPVertFullC[0] /= emittPVertFullC[1];
       } else  emittPVertFullC[0] = 0;        		
       if( emittAHorFullC[1] > 0 )
       {
            emittAHorFullC[0] /= emittAHorFullC[1];
       } else emittAHorFullC[0] = 0;        					
       if( emittAVertFullC[1] > 0 )
       {
            emittAVertFullC[0] /= emittAVertFullC[1];
       } else emittAVertFullC[0] = 0;        					

        // LFE        
        if( momspPFull_LFE[1] > 0 )
        {
        	momspPFull_LFE[0] /= momspPFull_LFE[1];
    	} else momspPFull_LFE[0] = 0;        					
        if( momspAFull_LFE[1] > 0 )
        {
        	momspAFull_LFE[0] /= momspAFull_LFE[1];
    	} else momspAFull_LFE[0] = 0;        					
        if( emittPHorFull_LFE[1] > 0 )
        {
        	emittPHorFull_LFE[0] /= emittPHorFull_LFE[1];
    	} else emittPHorFull_LFE[0] = 0;        					
        if( emittAHorFull_LFE[1] > 0 )
        {
            emittAHorFull_LFE[0] /= emittAHorFull_LFE[1];
        } else emittAHorFull_LFE[0] = 0;        					
                
        // These copies overwrite element 1, which held the intensity sum, with bunch 0's result.
        // This makes each array the NB+1 layout the devices expect.
        System.arraycopy(emittAHor,0,emittAHorFull,1,NB );
        System.arraycopy(emittAEHor,0,emittAEHorFull,1,NB );
        System.arraycopy(emittAVert,0,emittAVertFull,1,NB );
        
        System.arraycopy(emittPHor,0,emittPHorFull,1,NB );
        System.arraycopy(emittPEHor,0,emittPEHorFull,1,NB );
        System.arraycopy(emittPVert,0,emittPVertFull,1,NB );
        
        System.arraycopy(emittAHorC,0,emittAHorFullC,1,NB );
        System.arraycopy(emittAVertC,0,emittAVertFullC,1,NB );

        System.arraycopy(emittPHorC,0,emittPHorFullC,1,NB );
        System.arraycopy(emittPVertC,0,emittPVertFullC,1,NB );
	
		// LFE
        System.arraycopy(momSpreadP_LFE,0,momspPFull_LFE,1,NB );
        System.arraycopy(momSpreadA_LFE,0,momspAFull_LFE,1,NB );		
		System.arraycopy( emittAHor_LFE,0,emittAHorFull_LFE,1,NB );
        System.arraycopy(emittPHor_LFE,0,emittPHorFull_LFE,1,NB );

        } catch(Exception e)
        {
            // Any exception in averaging or copying abandons the pass before any device is
            // written, and numFailsSetData counts it.
            System.out.println("Temitf OAC Exception caught while calculating means.  somebody is zero? "+e);
            e.printStackTrace();
            numFailsSetData++;
            stage1Status = STAGE_RESET;
            return;
        }

//================= Set all data
    Date now = new Date();
    try
    {
            // *****  If there are overlapping jobs these two lines of code can garbage the data!!!!!
        momSpreadDevA.putScaled(0, momspAFull);
        // The momentum spreads are written on every pass that reaches this point, whether or not
        // the fresh values changed.
        momSpreadDevP.putScaled(0, momspPFull);
                
        // Writes happen per plane only when that plane's fresh value changed. For example, if
        // FWFRSH and FWE11V changed but FWE11H and FWE17H did not, only the vertical and FW*V*SM
        // devices are written.
        if (value_fwfrsh_previous != value_fwfrsh )
        {			// Only set data for copies where there was a change
			if(value_fwfrshE11H_previous != value_fwfrshE11H) 
			{
        		HEmitDevA.putScaled(0, emittAHorFull);
        		HEmitDevP.putScaled(0, emittPHorFull);
                FWHASM.putScaled(0,store_FWHASM);
                FWHPSM.putScaled(0,store_FWHPSM);
			}
			
			if(value_fwfrshE11V_previous != value_fwfrshE11V) {
	            	VEmitDevA.putScaled(0, emittAVertFull);
    	        	VEmitDevP.putScaled(0, emittPVertFull);
                FWVASM.putScaled(0,store_FWVASM);
                FWVPSM.putScaled(0,store_FWVPSM);
			}
			
			if(value_fwfrshE17H_previous != value_fwfrshE17H) {
                EHEmitDevA.putScaled(0, emittAEHorFull);
				EHEmitDevP.putScaled(0, emittPEHorFull);
                FWEASM.putScaled(0,store_FWEASM);
                FWEPSM.putScaled(0,store_FWEPSM);
			}
			
			// The coupled devices need both the horizontal and vertical fresh values to have
			// changed, because the coupled calculation uses sigmas from both planes.
			if( (value_fwfrshE11V_previous != value_fwfrshE11V) && (value_fwfrshE11H_previous != value_fwfrshE11H) ) {
	            HEmitDevAC.putScaled(0, emittAHorFullC);
    	        VEmitDevAC.putScaled(0, emittAVertFullC);
        	    HEmitDevPC.putScaled(0, emittPHorFullC);
            	VEmitDevPC.putScaled(0, emittPVertFullC);
			}
			// The LFE devices need both the main and E horizontal fresh values to have changed,
			// matching the two sigma sets the LFE calculations combine.
			if( (value_fwfrshE17H_previous != value_fwfrshE17H) && (value_fwfrshE11H_previous != value_fwfrshE11H) ) {
				HEmitDevAF.putScaled(0, emittAHorFull_LFE);
    	        HEmitDevPF.putScaled(0, emittPHorFull_LFE);
        	    momSpreadDevA_LFE.putScaled(0, momspAFull_LFE);
            	momSpreadDevP_LFE.putScaled(0, momspPFull_LFE);
			}
			// Records the fresh values used in this pass. These are written only when FWFRSH
			// changed and are the values later passes compare against.
			oac_fresh_CD.putScaledCopyDataBase(0,value_fwfrsh);
			oac_fresh_CD_E11H.putScaledCopyDataBase(0,value_fwfrshE11H);
			oac_fresh_CD_E11V.putScaledCopyDataBase(0,value_fwfrshE11V);
			oac_fresh_CD_E17H.putScaledCopyDataBase(0,value_fwfrshE17H);                	
		} else        // Freshtest skipped setting emittances- now add to statistics
			{	
				// No emittance device is written in this case. The spread devices above and the
				// bunch length copies below are still written.
				if (classBugs) System.out.println("Temitf Emittances not set because FWFRSH still= "+value_fwfrsh);
				numFailsFreshtest++;
			}

		// The bunch length copies take the raw arrays, including element 0, on every pass that
		// gets this far.
		AHBunchLengthCopy.putScaled(0, values_sbdaws);
		PHBunchLengthCopy.putScaled(0, values_sbdpws);        
        
        // Queue the data for logging
        for(int ii=0;ii<NBPLUS1;ii++)
        {
            // Element 0 is logged under the bare name and the others with an index suffix. For
            // example, ii = 3 logs "T:AMOMSP[3]".
            String dnum;
            if(ii==0) dnum = new String(""); else dnum = new String("["+ii+"]");
            
            numLoggedMom++;
            loggingItem.queue(NAME_momSpreadDevA+dnum,now,momspAFull[ii]);
            loggingItem.queue(NAME_momSpreadDevP+dnum,now,momspPFull[ii]);
                        
            // Logging follows the same change rules as the device writes, so a device is logged
            // only in the passes where it was written.
            if( (value_fwfrsh_previous != value_fwfrsh) ) {	// queue only when changed data is set
				loggingItem.queue(NAME_AHBunchLengthCopy+dnum,now,values_sbdaws[ii]);
				loggingItem.queue(NAME_PHBunchLengthCopy+dnum,now,values_sbdpws[ii]);

				if(value_fwfrshE11H_previous != value_fwfrshE11H) {
					loggingItem.queue(NAME_HEmitDevA+dnum,now,emittAHorFull[ii]);
        	        loggingItem.queue(NAME_HEmitDevP+dnum,now,emittPHorFull[ii]);
					loggingItem.queue(NAME_FWHASM+dnum,now,store_FWHASM[ii]);
					loggingItem.queue(NAME_FWHPSM+dnum,now,store_FWHPSM[ii]);
				}				
				if(value_fwfrshE11V_previous != value_fwfrshE11V) {
                	loggingItem.queue(NAME_VEmitDevA+dnum,now,emittAVertFull[ii]);
					loggingItem.queue(NAME_VEmitDevP+dnum,now,emittPVertFull[ii]);
					loggingItem.queue(NAME_FWVASM+dnum,now,store_FWVASM[ii]);
					loggingItem.queue(NAME_FWVPSM+dnum,now,store_FWVPSM[ii]);
				}
				if(value_fwfrshE17H_previous != value_fwfrshE17H) {
					loggingItem.queue(NAME_EHEmitDevA+dnum,now,emittAEHorFull[ii]);
        	        loggingItem.queue(NAME_EHEmitDevP+dnum,now,emittPEHorFull[ii]);
					loggingItem.queue(NAME_FWEASM+dnum,now,store_FWEASM[ii]);
					loggingItem.queue(NAME_FWEPSM+dnum,now,store_FWEPSM[ii]);
				}	
				if( (value_fwfrshE17H_previous != value_fwfrshE17H) && (value_fwfrshE11H_previous != value_fwfrshE11H) ) {
        	        loggingItem.queue(NAME_HEmitDevPF+dnum,now,emittPHorFull_LFE[ii]);
            	    loggingItem.queue(NAME_HEmitDevAF+dnum,now,emittAHorFull_LFE[ii]);
					loggingItem.queue(NAME_momSpreadDevA_LFE+dnum,now,momspAFull_LFE[ii]);
                	loggingItem.queue(NAME_momSpreadDevP_LFE+dnum,now,momspPFull_LFE[ii]);
				}
					
				if( (value_fwfrshE11V_previous != value_fwfrshE11V) && (value_fwfrshE11H_previous != value_fwfrshE11H) ) {
        	        loggingItem.queue(NAME_HEmitDevPC+dnum,now,emittPHorFullC[ii]);
					loggingItem.queue(NAME_HEmitDevAC+dnum,now,emittAHorFullC[ii]);
            	    loggingItem.queue(NAME_VEmitDevPC+dnum,now,emittPVertFullC[ii]);
                	loggingItem.queue(NAME_VEmitDevAC+dnum,now,emittAVertFullC[ii]);
				}
				// Counts logged elements, not passes. One changed pass adds NB+1.
				numLoggedEm++;
            }
        }
        // Fresh test
        if( ( value_fwfrsh_previous != value_fwfrsh ) )
        {
                // Only log below if there was an update
        	loggingItem.queue(NAME_FRESH,now,value_fwfrsh);
			// The fresh values are logged once per changed pass, without an index suffix.
			loggingItem.queue(NAME_FRESH_E11H,now,value_fwfrshE11H);
			loggingItem.queue(NAME_FRESH_E11V,now,value_fwfrshE11V);
			loggingItem.queue(NAME_FRESH_E17H,now,value_fwfrshE17H);
        }
     } catch(Exception e)
        {
        // An exception part-way through leaves some devices written and some values queued, and
        // the flush below is skipped.
        System.out.println("Temitf OAC Exception caught setting final data.  Exception:"+e);
        e.printStackTrace();
        numFailsSetData++;
        stage1Status = STAGE_RESET;
        return;
        }
    // Counted only after every device write and queue call has succeeded.
    statJobCompleted++;
    System.out.println("Temitf (except flush) completed number: "+statJobCompleted+" numLoggedMom "+numLoggedMom+" numLoggedEm "+numLoggedEm+" at "+new Date());
    // Status is released before the flush, so a slow or failing flush does not block the next
    // trigger.
    stage1Status = STAGE_RESET;
            
    try{
        new StatesRequest(196203,(short)3);
		// Sends everything queued in this pass to the logging job. A failure here is printed but
		// does not undo the device writes.
		loggingItem.flush();
       } catch(Exception e)
        {
        System.out.println("Temitf OAC Exception caught flushing logging item:"+e);
        e.printStackTrace();
        }
    }

/** 
 * For sequencing debugging
 */
void pln(String message)
{
    // Prints the message unconditionally, without checking classBugs.
    System.out.println(message);
}

/**
 * For testing
 */
void testValues(double[] hp, double[] ha, double[] vp, double[] va)
{
    // Check for matching data
    pln("TEMITF  checking "+new Date());
            
    // These emits should be what are returned by the FW (not recomputed by TEMITF code)
    int ii;        
    // Reads T:FWHEMI and T:FWVEMI once and compares them with the four given arrays. Protons are
    // compared at ii and antiprotons at ii+36.
    DataEvent event4 = new OnceImmediateEvent();
    stage4NameItem = new DeviceNameArrayItem(stage4Names, true, false, false, false, false, true);
    stage4NameItem.setUseDefaultLength( false );
    // A new callback instance is used, so reading errors from this job do not change
    // readingCallerBacker1.errorsRead. The values still land in this instance's fields.
    DelegatingCallbackDisposition toWhom4 = new DelegatingCallbackDisposition( new ReadingCallerBackerClass() );
    DaqJob bigJob4 = null;
        
    bigJob4 = new DaqJob( 
            new AcceleratorSource(),
            toWhom4,
            stage4NameItem,
            event4,
            DaqUser.get(),
            new DaqJobControl() );
    try{
        bigJob4.setLocalJob();
        bigJob4.start();
        if(classBugs) System.out.println("Temitf job4 started value FWFRSH= "+value_fwfrsh+" Job: "+bigJob4);
        bigJob4.waitForCompletion();
        } catch( Exception e)
        {
        System.out.println("Temitf OAC Exception caught starting job4.  Exception:"+e+"\n\t Job:"+bigJob4);
        e.printStackTrace();
        return;
        }
    // Mismatches are only printed. Exact floating-point equality is required.
    for(ii=0;ii<NB;ii++)
    {
            if(values_fwhemi[ii] != hp[ii] ) pln("TEMITF mismatch HP["+ii+"] FE="+values_fwhemi[ii]+" OAC="+hp[ii]);
            if(values_fwhemi[ii+36] != ha[ii] ) pln("TEMITF mismatch HA["+ii+"] FE="+values_fwhemi[ii+36]+" OAC="+ha[ii]);
            if(values_fwvemi[ii] != vp[ii] ) pln("TEMITF mismatch VP["+ii+"] FE="+values_fwvemi[ii]+" OAC="+vp[ii]);
            if(values_fwvemi[ii+36] != va[ii] ) pln("TEMITF mismatch VA["+ii+"] FE="+values_fwvemi[ii+36]+" OAC="+va[ii]);
        }
    pln("TEMITF  All values checked "+new Date());
}

// Array of names used by JobStarter code
private static String stage1Names[] =     
    {
    "T:IBEAM",
    "C:FBIPNG["+0+":"+NB+"]",
    "C:FBIANG["+0+":"+NB+"]",
    "T:ERING",
    "C:LBSEQ",
    "T:SBDAWS["+0+":"+NB+"]",
    "T:SBDPWS["+0+":"+NB+"]",
    "T:SBDAMS["+0+":"+NB+"]",
    "T:SBDPMS["+0+":"+NB+"]",
    "T:FWFRSH",   	// Fresh data fwfrsh
    "T:FWE11H",   	// Fresh data fwfrsh
    "T:FWE11V",   	// Fresh data fwfrsh
    "T:FWE17H",   	// Fresh data fwfrsh
    "T:FWHPFT["+0+":"+NB2MINUS1+"]",
    "T:FWHAFT["+0+":"+NB2MINUS1+"]",
    "T:FWEPFT["+0+":"+NB2MINUS1+"]",
    "T:FWEAFT["+0+":"+NB2MINUS1+"]",
    "T:FWVPFT["+0+":"+NB2MINUS1+"]",
    "T:FWVAFT["+0+":"+NB2MINUS1+"]",
    "T:FWHPSG["+0+":"+NB2MINUS1+"]",
    "T:FWHASG["+0+":"+NB2MINUS1+"]",
    "T:FWEPSG["+0+":"+NB2MINUS1+"]",
    "T:FWEASG["+0+":"+NB2MINUS1+"]",
    "T:FWVPSG["+0+":"+NB2MINUS1+"]",
    "T:FWVASG["+0+":"+NB2MINUS1+"]"
    // Flywire-calculated emittances are read in stage 4
    };
        
/**
 * The device list for testValues. DeviceNameArrayItem takes these names directly.
 */
private static String stage4Names[] =     
        {
        "T:FWHEMI",
        "T:FWVEMI"
        };
        
/**
 * One callback instance serves every job-1 pass. JobStarter1.update clears its error code at the
 * start of each pass.
 */
ReadingCallerBackerClass readingCallerBacker1 = new ReadingCallerBackerClass();

/**
 * Routes each scalar or array reading into the matching Temitf field by device name, compared
 * ignoring case and surrounding spaces.
 */
class ReadingCallerBackerClass
    implements ReadingCallback,ReadingArrayCallback
{
    int which;
    /**
     * Holds the most recent non-zero error code rather than a count. A later successful reading
     * does not clear it.
     */
    int errorsRead = 0;
    public void clearErrors(){errorsRead = 0;}
    /**
     * Prints each reading, or the error text if the reading failed. It then stores the value by
     * name even when the error is non-zero.
     */
    public void reading( WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading )
    {
        String value = null;
        
        if( error == 0)
        {
                    value = new Double(reading).toString();
                    System.out.println(new Date()+": "+device.getDeviceName() + ": " + value + " " +
                device.getUnitsString(""));
        } else
        {
            // Any single error makes stage1Processing abandon the whole pass.
            errorsRead = error;
            value = AcnetError.getText(error);
            System.out.println("TEMITF Error reading "+device.getDeviceName()+" Error: "+value);
        }
        // Items acquired by job1

        String nameNow = device.getDeviceName().trim();        
        // Only scalar devices are matched here. An unrecognized name is printed and otherwise
        // ignored.
        if( nameNow.equalsIgnoreCase("T:IBEAM") ) value_ibeam = reading;
        else if( nameNow.equalsIgnoreCase("T:ERING") ) value_ering = reading;
        else if( nameNow.equalsIgnoreCase("C:LBSEQ") ) squeeze_seq_reading = reading;
        else if( nameNow.equalsIgnoreCase("T:FWFRSH") ) value_fwfrsh = reading;
        else if( nameNow.equalsIgnoreCase("T:FWE11H") ) value_fwfrshE11H = reading;
        else if( nameNow.equalsIgnoreCase("T:FWE11V") ) value_fwfrshE11V = reading;
        else if( nameNow.equalsIgnoreCase("T:FWE17H") ) value_fwfrshE17H = reading;
   }


/** Called with each array reading; records errors and stores the values by device name
 */
    public void readings( WhatDaq device, int element, int error, Date timestamp, 
                                                        CollectionContext context, double[] readings )
    {
        // The array is stored even when error is non-zero. The pass is still abandoned later
        // because errorsRead is set.
        if( error != 0)
        {
            errorsRead = error;
            System.out.println("TEMITF Error reading "+device.getDeviceName()+" Error: "+
                                           AcnetError.getText(error));
        }
   
        // Store the readings by device name
        String nameNow = device.getDeviceName().trim();        
        if( nameNow.equalsIgnoreCase("C:FBIPNG") ) 
            {
                // The reference is kept without copying, so stage1Processing and stage3Processing
                // read the array exactly as the data layer delivered it.
                values_fbipng = readings;
                pln("got C:FBIPNG");
            }
        else if( nameNow.equalsIgnoreCase("C:FBIANG") ) 
        {
            values_fbiang = readings;
            pln("C:FBIANG got");
        }
        else if( nameNow.equalsIgnoreCase("T:SBDPWS") ) 
        {
            values_sbdpws = readings;
            pln("T:SBDPWS got");
        }
        else if( nameNow.equalsIgnoreCase("T:SBDAWS") ) 
        {
            values_sbdaws = readings;
            pln("T:SBDAWS got");
        }
        else if( nameNow.equalsIgnoreCase("T:SBDPMS") ) 
        {
            values_sbdpms = readings;
            pln("T:SBDPMS got");
        }
        else if( nameNow.equalsIgnoreCase("T:SBDAMS") ) 
        {
            values_sbdams = readings;
            pln("T:SBDAMS got");
        }
        else if( nameNow.equalsIgnoreCase("T:FWHAFT") ) 
            {
            values_fwhaft = readings;
            pln("T:FWHAFT got");
            }
        else if( nameNow.equalsIgnoreCase("T:FWHPFT") ) 
        {
            values_fwhpft = readings;
            pln("T:FWHPFT got");
            }
        else if( nameNow.equalsIgnoreCase("T:FWEAFT") ) 
            {
            values_fweaft = readings;
            pln("T:FWEAFT got");
            }

        else if( nameNow.equalsIgnoreCase("T:FWEPFT") ) 
        {
            values_fwepft = readings;
            pln("T:FWEPFT got");
            }
        else if( nameNow.equalsIgnoreCase("T:FWVAFT") ) 
            {
            values_fwvaft = readings;
            pln("T:FWVAFT got");
            }
        else if( nameNow.equalsIgnoreCase("T:FWVPFT") ) 
            {
            values_fwvpft = readings;
            pln("T:FWVPFT got");
            }
            
        else if( nameNow.equalsIgnoreCase("T:FWHASG") ) 
        {
            values_fwhasg = readings;
            pln("T:FWHASG got");
        }
        else if( nameNow.equalsIgnoreCase("T:FWHPSG") ) 
            {
                values_fwhpsg = readings;
                pln("T:FWHPSG got");
            }
            
        else if( nameNow.equalsIgnoreCase("T:FWEASG") ) 
            {
            values_fweasg = readings;
            pln("T:FWEASG got");
            }
        else if( nameNow.equalsIgnoreCase("T:FWEPSG") ) 
            {
            values_fwepsg = readings;
            pln("T:FWEPSG got");
            }
        else if( nameNow.equalsIgnoreCase("T:FWVASG") ) 
            {
            values_fwvasg = readings;
            pln("T:FWVASG got");
            }
        else if( nameNow.equalsIgnoreCase("T:FWVPSG") ) 
            {
            values_fwvpsg = readings;
            pln("T:FWVPSG got");
            }

        // Items acquired by job 4
        else if( nameNow.equalsIgnoreCase("T:FWVEMI") ) 
            {
                values_fwvemi = readings;
                pln("T:FWVEMI got");
            }

        else if( nameNow.equalsIgnoreCase("T:FWHEMI") ) 
        {
            values_fwhemi = readings;
            pln("T:FWHEMI got");
        }
        else if( nameNow.equalsIgnoreCase("T:FWFRSH") ) 
            {
            // The fresh devices can also arrive as arrays. Element 0 then becomes the scalar value
            // used in the change tests.
            value_fwfrsh_array = readings;
            pln("T:FWFRSH got");
            value_fwfrsh = value_fwfrsh_array[0];
            }
		else if( nameNow.equalsIgnoreCase("T:FWE11H") ) 
            {
            value_fwfrshE11H_array = readings;
            pln("T:FWE11H got");
            value_fwfrshE11H = value_fwfrshE11H_array[0];
            }
		else if( nameNow.equalsIgnoreCase("T:FWE11V") ) 
            {
            value_fwfrshE11V_array = readings;
            pln("T:FWE11V got");
            value_fwfrshE11V = value_fwfrshE11V_array[0];
            }
		else if( nameNow.equalsIgnoreCase("T:FWE17H") ) 
            {
            value_fwfrshE17H_array = readings;
            pln("T:FWE17H got");
            value_fwfrshE17H = value_fwfrshE17H_array[0];
            }
     }    
}

/**
 * Watches the reset setting device. It is created only in the first clientDownloadComplete.
 */
class ConsReseter
    implements AfterUserSettingObserver
{
    OpenAccessClientStub myCaller;

    public ConsReseter( OpenAccessClientStub caller, OpenAccessClientData settingDevice )
    {
	myCaller = caller;
        // Registers itself on construction, so the observer is active as soon as the object
        // exists.
        settingDevice.addObserver( this );
    }

    /**
     * When a console setting of property index 3 comes in, simply call for a new download.
     */
    public int afterUserSettingData(OpenAccessClientData clientData,
                                    WhatDaq whatDaq, int error, int offset,
                                    byte[] data, Date timeStamp)
    {
        // Only settings to property index 3 trigger a download. Other settings return 0 without
        // action.
        if( whatDaq.getPropertyIndex() == 3)
        {
                if(classBugs) System.out.println("Temitf OAC reset!");
			myCaller.getClientDownloadSource();
            // force an immedite update
            OpenAccessClientService.getOpenAccessClientService(myCaller.getClient()).additionalDownload(null,true);
        }
        // Returns 0 in every case, whether or not a download was requested.
        return 0;
    }
}

}
