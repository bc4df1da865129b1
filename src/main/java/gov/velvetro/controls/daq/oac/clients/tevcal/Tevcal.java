/*
 * Watches accelerator clock events and the v:cldrst state device, and answers them with follow-up
 * readings and settings. The first clientDownloadComplete runs init. init registers the event
 * observers, fills the sequence-to-lattice table, starts a 0.5 s periodic read of the quench
 * devices, and starts a 1 s timer that keeps the t:blmsta warning box in step with its on/off
 * status. A state change can update c:tevlat and choose an MDAT12 mode. Abort, abort reset, quench
 * and proton injection events reset devices, raise event 0xCE with retries, pause or continue the
 * GPIB instrument, set the BPM state and record quench data. Values reach shared fields through
 * the reading and setting callbacks, and the blocking one-shot reads check the isReadingArrival
 * flag.
 */
package gov.velvetro.controls.daq.oac.clients.tevcal;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clients.setsdb.ZongHelp;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * TEVCAL provides greater automation for the establishment of the Tevatron
 * calibration information.
 */
public class Tevcal extends OpenAccessClientStub implements DataEventObserver,
		ReadingCallback, SettingCallback, AcnetErrorCallback,
		SettingCompleteCallback {

	/**
	 * When true, pt prints each message to standard output. The flag is static, so setClassBugs
	 * changes it for every instance at once.
	 */
	public static boolean classBugs = true;

	/**
	 * Counts clientDownloadComplete calls so that only the first one runs init; later downloads
	 * would otherwise register the events again and start a second timer.
	 */
	static int numDownloadComplete = 0;

	/**
	 * Set by each constructor, so it refers to the newest instance. registerEvent passes it as
	 * observer and callbacks, and dumpPools reads its repository.
	 */
	static Tevcal thisClient = null;

	/**
	 * When true, checkMDAT12 writes 300.0 into a t:blmhfe entry that reads 0 and uses that value
	 * instead.
	 */
	private static boolean isDebug = false;

	private static int numIssueEvent = 0;

	/**
	 * Counts failed 0xCE settings. issueEndStoreEvent sets it back to 0, settingComplete stops
	 * retrying when it reaches 3, and raiseCEEvent refuses to run once it is 4 or more.
	 */
	private static int numFailCEEvent = 0;

	// --------------------State indepedent varaibles-----------------------
	// openclient
	OpenAccessClientDataRepository repository = getClientRepository();

	/**
	 * A shared holder for the repository entry fetched last. setTevLat, checkMDAT12 and resetBKTC
	 * each assign it before use, so its value does not carry over between those methods.
	 */
	OpenAccessClientReadingSettingData clientData = null;

	// device index

	// container
	protected int T_PBKTC = 148167;

	protected int T_ABKTC = 148168;

	protected int C_TEVLAT = 149409;

	protected int T_BLMHFE = 211710;

	protected int T_BLMSTA = 211771; // warning box status
	
	/**
	 * resetBKTC writes NBUNCHES + 1 values, that is 37, to each of t:pbktc and t:abktc.
	 */
	protected int NBUNCHES = 36;

	protected int C_LBSEQ = 147619;

	// device
	protected int V_CLDRST = 146764;

	protected int V_TVBEAM = 160008; // tevatron beam

	protected int V_TEVMOD = 138929;

	protected int T_EVTCE = 26165; // tevatron event

	protected int V_TEVBPM = 192589; // bpm state

	protected int V_PBONLY = 238487; // injection mode

	protected int T_STORE = 26472;

	protected int T_QDATE = 192716;

	protected int T_QUENCH = 192715;

	protected int T_QMODE = 192714;

	protected int T_QSTATE = 192713;

	protected int T_QSTORE = 192712;

	protected int T_IPROG = 9204;

	protected int V_TBLMAB = 211670;

	protected int T_MDAT12 = 109042;


	// -----------------------state---------
	final int INJ_PBAR_STATE = 6;

	/**
	 * These constants, together with INJ_PBAR_STATE, are compared with cldrst_now. checkMDAT12
	 * switches on them, and issueEndStoreEvent accepts only states 6 through 14.
	 */
	final int COGGING_STATE = 7;

	final int BEFORE_RAMP_STATE = 8;

	final int ACCELERATION_STATE = 9;

	final int FLATTOP_STATE = 10;

	final int SQUEEZE_STATE = 11;

	final int INITIATE_COL_STATE = 12;

    final int REMOVE_HALO_STATE = 13;

    final int HEP_STATE = 14;

    final int PAUSE_HEP = 15;

	final int PROTON_REMOVAL = 16;

	final int UNSQUEEZE_STATE = 17;

	final int FLATTOP_2 = 18;

	final int DECELERATION = 19;

	final int RECOVERY = 23;

	final int RAMPING = 24;

	// ---------------------event----------------------------------------
	int TEVMOD_OFF = 6;

	int MIN_LBSEQ_NUM = 0;

	/**
	 * The highest index of tevSeq2Lat. setTevLat keeps c:tevlat unchanged and flags an error for
	 * any larger sequence number.
	 */
	int MAX_LBSEQ_NUM = 25;

	int MAX_SQUEEZE_SEQ = 26;

	/**
	 * Clock event numbers. registerEvent subscribes to each one, and update compares eventNumber
	 * against them.
	 */
	short ABORT_EVENT_1 = 0x4b;

	short ABORT_EVENT_2 = 0x47;

	short ABORT_RESET_EVENT = 0x48;

	short QUENCH_EVENT_1 = 0x5e;

	short QUENCH_EVENT_2 = 0x4e;

	short EVENT_CLDR_INJ_PROTONS = 0x5c;

	// ---------------------tevbpm state--------------------------------------------
	int STATE_TEVBPM_INJECTION_MODE = 1;

	/**
	 * setBPMState rejects any value other than these three states.
	 */
	int STATE_TEVBPM_CLOSED_ORBIT_MODE = 2;

	int STATE_TEVBPM_PBAR_INJECTION_MODE = 4;

	DaqUser user;

	/**
	 * Holds every clock and state event subscription; registerEvent starts observing it once.
	 */
	EventDataItem eventItem = new EventDataItem();

	// --------------------state dependant variable------------------------
	private int cldrst_now = 0;

	/**
	 * Cleared before each blocking one-shot read and set by the reading or setting callback when a
	 * value or an error arrives. If it is still false after waitForCompletion, the reader sleeps
	 * once and then uses whatever value the field already holds.
	 */
	private boolean isReadingArrival = false;

	// variable used by handle quench
	private int eventNumber = -1;

	/**
	 * Each job field keeps the last job of its kind so that a still-running one can be stopped
	 * before a replacement starts.
	 */
	private DaqJob jobResetTVBeam; // write v:tvbeam

	private DaqJob jobIssueEndStoreEvent; // write t:evtce

	private DaqJob jobSetBPMState;

	private DaqJob quenchReadJob; // read v:tevmod, v:cldrst, t:store, t:quench

	private DaqJob quenchSetJob;

	private DaqJob tevlatReadJob;

	/**
	 * Filled by setting() from the periodic read, in quenchReadDi order: v:tevmod, v:cldrst,
	 * t:store, t:quench.
	 */
	private double[] quenchReadingArray = new double[4];

	/**
	 * Kept in quenchSetDi order. handleQuench copies the first three readings, adds one to the
	 * quench count and puts the clinks value last.
	 */
	private double[] quenchSetingArray = new double[5];

	/**
	 * Index i here matches index i of quenchReadingArray; setting() relies on that to route each
	 * value.
	 */
	private int[] quenchReadDi = { V_TEVMOD, V_CLDRST, T_STORE, T_QUENCH };

	private int[] quenchSetDi = { T_QMODE, T_QSTATE, T_QSTORE, T_QUENCH,
			T_QDATE };

	private double tevlatReading;

	/**
	 * The -1000 start values, like any other non-positive value, keep the MDAT12 threshold test
	 * false until real positive readings arrive.
	 */
	private double readingT_iprog = -1000;

	private double readingT_blmhfe = -1000;

	private double readingV_tvbeam = -1000;

	/**
	 * Starts at 1, so until v:pbonly is read the abort handlers choose the normal injection BPM
	 * state; only a reading of exactly 2.0 selects pbar injection.
	 */
	private double readingV_pbonly = 1;

	// for communication with vsa-mcr
	private GPIBConnector gpibConnector;

	/**
	 * Host and port used to build gpibConnector lazily in pauseVsaMcr and continueVsaMcr.
	 */
	private String gpibNode = "gpib-gateway.example";

	private int gpibPort = 5025; // the default port

	// filled in fillTevlatArray()
	public static int[] tevSeq2Lat;

	// store error, if any, when reading from ACNET
	public int readingError = 0;

	/**
	 * Set by abort event 2 (0x47) and cleared by the abort reset event. While it is true, state
	 * changes skip checkMDAT12.
	 */
	private boolean isFreezeOn47 = false;

	/**
	 * Refreshed by checkStatus: true when the first byte of the t:blmsta data equals 0xC.
	 */
	private boolean isAlarmOn = false;  //the warning box status alarm
	
	/**
	 * True when the t:blmsta entry reports off. It stops the automatic MDAT12 writes on state
	 * changes and on abort reset.
	 */
	private boolean isManualMode = false;

	// ---------------------------------------------------

	private Timer timer;
	
	/**
	 * Timer period in milliseconds; init also delays the first check by 1 s.
	 */
	private long timerFrequent = 1 * 1000; //check status every 1 second

	/**
	 * Creates the client stub and remembers it as the current client.
	 * 
	 * @param client
	 *            this client
	 * 
	 */
	public Tevcal(OpenAccessClient client) {
		super(client);

		// Stored statically, so constructing another Tevcal repoints dumpPools and the
		// registration callbacks to the newer instance.
		thisClient = this;

	}

	/**
	 * this method is called when all reading, setting, detecting for this
	 * client is done.
	 * 
	 * registers the events, fills the tev sequence to tev lattice table,
	 * starts the periodic readings and the warning box status timer.
	 */
	private void init() {

		pt("init start");
		// user must be set before startHandleReading, which passes it to the periodic DaqJob
		// without a null check.
		user = DaqUser.get();
		registerEvent(); // register seperate event for handling quench, abort
		// The table must exist before any squeeze or unsqueeze state change makes setTevLat index
		// into it.
		fillTevlatArray();

		startHandleReading();
		
        // new Timer() runs checkStatus on its own non-daemon thread, at the same time as the data
        // acquisition callbacks.
        timer = new Timer(); 
        timer.scheduleAtFixedRate(new TimerTask() {
          @Override
          public void run() {
        	  checkStatus();
          }
        }, 1 * 1000, timerFrequent);
	}
	
	/**
	 * Reads the t:blmsta entry, property 4, from the repository and drives its alarm byte opposite
	 * to its on/off status. When the entry is on, the client is in automatic mode and a set alarm
	 * is cleared by zeroing every byte. When it is off, the client is in manual mode and a clear
	 * alarm is set by writing 0xC to the first byte. Example: status off with byte 0 equal to 0
	 * gives isManualMode true and byte 0 becomes 0xC; on the next tick, if the status is on, all
	 * bytes are zeroed. Exceptions are printed and the next tick tries again.
	 */
	private void checkStatus(){
	  	try{          		
	  		OpenAccessClientData openClientData = repository.getClientData(T_BLMSTA, 4);	
	  		boolean statusOn = openClientData.isOn();
	  		byte[] currentData=openClientData.getData();
	  		
	  		if(currentData[0]==0xC){
	  			isAlarmOn=true;
	  		}else{
	  			isAlarmOn=false;
	  		}
	  		
	  		if(statusOn){
	  			isManualMode=false;
	  			
	  			if(isAlarmOn){  //alarm is on, should turn off				  	  			
			  			pt("alarm is on, will turn off alarm....manual mode = "+isManualMode);
			  			
			  			// Zeroing every byte, not just the first, is what clears the alarm on this
			  			// path.
			  			for(int i=0;i<currentData.length;i++)
			  				currentData[i]=0;
			  					  			
			  			// Writes the changed buffer back to the same entry, stamped with the
			  			// current time.
			  			openClientData.setData(false, 0, 0,currentData,new Date(),true);			  			
	  			}
	  			
	  		}else{
	  			isManualMode=true;
	  			
	  			if(isAlarmOn){
	  				//alarm and status are both on, do nothing
	  				pt("alarm is on, do nothing");
	  			}else{
		  			pt("turn on alarm... manual mode = "+isManualMode);
		  			
		  			currentData[0]=0xC;
		  			openClientData.setData(false, 0, 0,currentData,new Date(),true);			  			
		  			
	  			}
	  					  		
	  		}
	  					  		
	  	}catch(Exception ex){
	  		ex.printStackTrace();
	  		pt("end of timer task run.");
	  	}

	}

	/**
	 * Maps a c:lbseq sequence number, 0 to 25, to the c:tevlat lattice number. Several sequences
	 * share one lattice; for example, sequences 13 through 19 all map to 12.
	 */
	private void fillTevlatArray(){ //tev seq to tev lat map table
		tevSeq2Lat=new int[26];
		tevSeq2Lat[0] = 1;
		tevSeq2Lat[1] = 1;
		tevSeq2Lat[2] = 2;
		tevSeq2Lat[3] = 3;
		tevSeq2Lat[4] = 4;
		tevSeq2Lat[5] = 5;
		tevSeq2Lat[6] = 5;
		tevSeq2Lat[7] = 7;
		tevSeq2Lat[8] = 7;
		tevSeq2Lat[9] = 8;
		tevSeq2Lat[10] = 9;
		tevSeq2Lat[11] = 10;
		tevSeq2Lat[12] = 11;
		tevSeq2Lat[13] = 12;
		tevSeq2Lat[14] = 12;
		tevSeq2Lat[15] = 12;
		tevSeq2Lat[16] = 12;
		tevSeq2Lat[17] = 12;
		tevSeq2Lat[18] = 12;
		tevSeq2Lat[19] = 12;
		tevSeq2Lat[20] = 13;
		tevSeq2Lat[21] = 13;
		tevSeq2Lat[22] = 13;
		tevSeq2Lat[23] = 14;
		tevSeq2Lat[24] = 16;
		tevSeq2Lat[25] = 16;

		
	}
	
	
	
	
	/**
	 * Blocking one-shot read of v:pbonly, property 12. The value arrives through reading() into
	 * readingV_pbonly; if the read fails, the previous value stays and the abort handler decides
	 * from it.
	 */
	private void checkInjectionMode() {
		pt("check injection mode...");
		if (user == null) {
			user = DaqUser.get();
		}

		DataEvent event = new OnceImmediateEvent();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		DataSource source;
		source = new AcceleratorSource();
		DataSource disposition = new DelegatingCallbackDisposition(this);

		AcceleratorDevice dev1 = new AcceleratorDevice(V_PBONLY, 12, 0, 0);
		item.addDevice(dev1);

		DaqJobControl control = new DaqJobControl();

		// DelegatingCallbackDisposition(this) routes the result to this object's reading callback.
		DaqJob readJob = new DaqJob(source, disposition, item, event, user,
				control);

		try {
			isReadingArrival = false;
			// After waitForCompletion, a missing value only causes one extra 100 ms sleep;
			// execution then continues whatever the outcome.
			readJob.start();

			// waite until job return
			readJob.waitForCompletion();

			// thread may need to give up when
			// 1. reading fail (get reply or data timeout)
			// 2. the client just shutdown
			if (!isReadingArrival)
				Thread.sleep(100);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		pt("done read injection mode = " + readingV_pbonly);
	}

	/**
	 * Chooses a mode from the collider state, beam current and loss threshold, and writes it to
	 * both t:mdat12 and v:tblmab. Example: t:blmhfe 300 gives a threshold of 4.44 × 300 = 1332.
	 * With t:iprog 1400 in state 14, v:tvbeam 1.0 gives 4 and v:tvbeam 3.0 gives 8. Below the
	 * threshold in a state of 6 or less, v:tvbeam of 3.0 or more gives 5 and anything less gives
	 * 1. In any other case the mode stays -1 and nothing is written.
	 */
	private void checkMDAT12() {
		pt("check MDAT: v:cldrst = " + cldrst_now);

		if (user == null) {
			user = DaqUser.get();
		}

		DataEvent event = new OnceImmediateEvent();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		DataSource source;
		source = new AcceleratorSource();
		DataSource disposition = new DelegatingCallbackDisposition(this);

		AcceleratorDevice dev1 = new AcceleratorDevice(V_TVBEAM, 12, 0, 0);
		item.addDevice(dev1);
		AcceleratorDevice dev2 = new AcceleratorDevice(T_IPROG, 12, 0, 0);
		item.addDevice(dev2);

		DaqJobControl control = new DaqJobControl();

		// Reads v:tvbeam and t:iprog in one job. Only the t:iprog reading sets isReadingArrival,
		// because reading() does not flag v:tvbeam.
		DaqJob readJob = new DaqJob(source, disposition, item, event, user,
				control);

		try {
			clientData = (OpenAccessClientReadingSettingData) repository
					.getClientData(T_BLMHFE, 12);
			
			// t:blmhfe comes from the local repository entry, not from the data acquisition job.
			readingT_blmhfe = clientData.getScaled();
			if(isDebug) {
				if(readingT_blmhfe==0){
					clientData.putScaled(300.0);
					readingT_blmhfe=clientData.getScaled();
				}
			}
			
			isReadingArrival = false;
			readJob.start();

			// waite until job return
			readJob.waitForCompletion();

			// thread may need to give up when
			// 1. reading fail (get reply or data timeout)
			// 2. the client just shutdown
			if (!isReadingArrival)
				Thread.sleep(1000);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// -1 means no mode was chosen; the values actually written range from 1 to 8.
		int mdat12 = -1;

		// Both readings must be positive, which excludes the -1000 start values, and t:iprog must
		// exceed 4.44 times t:blmhfe.
		if ((readingT_iprog > 0) && (readingT_blmhfe > 0) &&(readingT_iprog > (4.44 * readingT_blmhfe))) {
			pt("reach threshold ... cldrst_now = " + cldrst_now
					+ " v_tvbeam = " + readingV_tvbeam);
			// Each group writes its low code when v:tvbeam is at most 2.0 and that code plus 4
			// otherwise.
			switch (cldrst_now) {
			case ACCELERATION_STATE:
			case FLATTOP_STATE:
			case SQUEEZE_STATE:
			case PAUSE_HEP:
			case PROTON_REMOVAL:
			case UNSQUEEZE_STATE:
			case FLATTOP_2:
			case RECOVERY:
			case RAMPING:
				if (readingV_tvbeam <= 2.0)
					mdat12 = 2;
				else
					mdat12 = 6;
				break;

			case INITIATE_COL_STATE:
			case REMOVE_HALO_STATE:
				if (readingV_tvbeam <= 2.0)
					mdat12 = 3;
				else
					mdat12 = 7;
				break;

			case HEP_STATE:
				if (readingV_tvbeam <= 2.0)
					mdat12 = 4;
				else
					mdat12 = 8;
				break;

			case DECELERATION:
				if (readingV_tvbeam <= 2.0)
					mdat12 = 1;
				else
					mdat12 = 5; 
				break;

			// States outside the listed cases, such as 6, 7 or 8, get 2 whatever v:tvbeam reads.
			default:
				mdat12 = 2;
				break;
			}

			pt("set mdat12 = "+mdat12);
			
		} else if (cldrst_now <= 6) {

			// Below the threshold, v:tvbeam between 2.0 and 3.0 yields 1, whereas above the
			// threshold any value over 2.0 takes the higher code.
			if (readingV_tvbeam >= 3.0) {
				mdat12 = 5;
			} else{
				mdat12 = 1;
			}
		}

		// write t:mdat12 and v:tblmab when a value was chosen
		if ((mdat12>0)) {
			
			pt("write MDAT12 "+mdat12);
			pt("v_tvbeam="+readingV_tvbeam+"\tt_blmhfe="+readingT_blmhfe+"\tt_iprog="+readingT_iprog);
			
			// The same mode is written to both devices, property 13, as one asynchronous setting
			// job.
			DataSource source1 = new UserSettingSource();
			AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
			DataEvent event1 = new OnceImmediateEvent();
			DaqJobControl control1 = new DaqJobControl();

			AcceleratorDevice device = new AcceleratorDevice(T_MDAT12, 13, 0, 0,
					new SettingHolder(new Double(mdat12)));
			item1.addDevice(device);

			AcceleratorDevice device2 = new AcceleratorDevice(V_TBLMAB, 13, 0,
					0, new SettingHolder(new Double(mdat12)));
			item1.addDevice(device2);

			AcceleratorDisposition disposition1 = new AcceleratorDisposition();

			try {
				DaqJob setJob = new DaqJob(source1, disposition1, item1,
						event1, user, control1);
				// The job is started but never waited on, so the method returns before the setting
				// completes.
				setJob.start();

			} catch (Exception ex) {
				ex.printStackTrace();

			}

		}
		
		pt("end of write MDAT "+mdat12);
	}

	/**
	 * synchronized, so state and clock events delivered to this observer are handled one at a
	 * time.
	 */
	@Override
	public synchronized void update(DataEvent request, DataEvent reply) {

		if (reply instanceof StateEvent) {
			// Recorded first because setTevLat, checkMDAT12 and issueEndStoreEvent all read
			// cldrst_now.
			cldrst_now = ((StateEvent) reply).state();
			pt("state event occur: cldrst_now = " + cldrst_now);
			// Only squeeze and unsqueeze transitions refresh c:tevlat.
			if (cldrst_now == SQUEEZE_STATE || cldrst_now == UNSQUEEZE_STATE) {
				setTevLat();
			}

			// auto set dmat12
			if (!isFreezeOn47&&!isManualMode)
				checkMDAT12();

		} else {

			// Any reply that is not a StateEvent is treated as a ClockEvent.
			ClockEvent evt = (ClockEvent) reply;
			eventNumber = evt.getClockEventNumber();
			pt("update event number = 0x" + Integer.toHexString(eventNumber)+" "+new Date());

			// Order matters: clear the bunch arrays, set v:tvbeam to 1, raise 0xCE if the state
			// allows, then block on the v:pbonly read so the BPM state choice uses the new value.
			if (eventNumber == ABORT_EVENT_1) { // abort event
				pt("1.process abort_event_1 ");
				resetBKTC();
				resetTVBeam();
				issueEndStoreEvent();
				checkInjectionMode();

				if (readingV_pbonly == 2.0) { // pbar inj
					setBPMState(STATE_TEVBPM_PBAR_INJECTION_MODE);
				} else { // normal inj
					setBPMState(STATE_TEVBPM_INJECTION_MODE);
				}

			} else if (eventNumber == ABORT_EVENT_2) { // 2.freeze orbits

				// Same steps as abort event 1, plus a GPIB pause, and afterwards the state-driven
				// MDAT12 updates are frozen.
				pt("2.process abort_event_2");
				resetBKTC();
				resetTVBeam();

				issueEndStoreEvent();
				pauseVsaMcr();

				checkInjectionMode();

				if (readingV_pbonly == 2.0) { // pbar inj
					setBPMState(STATE_TEVBPM_PBAR_INJECTION_MODE);
				} else { // normal inj
					setBPMState(STATE_TEVBPM_INJECTION_MODE);
				}

				isFreezeOn47 = true;

			} else if (eventNumber == ABORT_RESET_EVENT) {

				// Sends a GPIB continue, lifts the freeze and, unless in manual mode, recomputes
				// MDAT12 right away instead of waiting for a state change.
				pt("3.process abort reset event ,ismanualmode="+isManualMode);
				continueVsaMcr();
				isFreezeOn47 = false;
				
				if(!isManualMode){
					checkMDAT12();
				}

			} else if (eventNumber == QUENCH_EVENT_1
					|| eventNumber == QUENCH_EVENT_2) { // quench1 // quench2

				pt("4.process quench event ");
				// handleQuench runs first so that it copies the readings taken before v:tevmod is
				// set to 6.
				handleQuench();
				setTevMode(TEVMOD_OFF); // after quench, turn tev off

			} else if (eventNumber == EVENT_CLDR_INJ_PROTONS) { // 6.
					pt("6.process event_cldr_inj_protons");
					// Proton injection switches the BPM state to closed orbit mode (2).
					setBPMState(STATE_TEVBPM_CLOSED_ORBIT_MODE);
			}
		}
	}

	/**
	 * Registered for both quench events. Unlike update, its method is not synchronized, so it can
	 * run at the same time as the outer observer.
	 */
	public class QuenchObserver implements DataEventObserver {

		@Override
		public void update(DataEvent request, DataEvent reply) {
			pt("quenchObserver: process event "
					+ ((ClockEvent) reply).getClockEventName());

			handleQuench();
			setTevMode(TEVMOD_OFF);
			pt("quenchObserver: end handle quench.");
		}
	}

	// read c:lbseq and set c:tevlat from the mapping table

	private void setTevLat() {
		// Blocking read of c:lbseq; reading() stores the value in tevlatReading. The rounded
		// sequence number selects the lattice from tevSeq2Lat; for example, a reading of 11.6
		// rounds to 12 and writes c:tevlat 11.
		pt("setTevLat() begin");
		if (user == null) {
			user = DaqUser.get();
		}

		DataEvent event = new OnceImmediateEvent();
		DataSource source = new AcceleratorSource();
		DataSource disposition = new DelegatingCallbackDisposition(this);
		DaqJobControl control = new DaqJobControl();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

		AcceleratorDevice device = new AcceleratorDevice(C_LBSEQ, 12, 0, 0);
		item.addDevice(device);

		tevlatReadJob = new DaqJob(source, disposition, item, event, user,
				control);

		try {
			isReadingArrival = false;
			tevlatReadJob.start();

			// waite until job return
			tevlatReadJob.waitForCompletion();

			// thread may need to give up when
			// 1. reading fail (get reply or data timeout)
			// 2. the client just shutdown
			if (!isReadingArrival)
				Thread.sleep(100);

			// Adding 0.5 before truncating rounds non-negative readings to the nearest integer;
			// for example, 24.5 becomes 25.
			int seq_num = (int) (tevlatReading + 0.5); // round int;

			clientData = (OpenAccessClientReadingSettingData) repository
					.getClientData(C_TEVLAT, 12);

			double current = clientData.getScaled();
			pt("setTevLat() seq_num = " + seq_num + " current c:tevlat=" + current);
			// Above 25 there is no table entry, so c:tevlat keeps its current value and carries
			// error DIO_INVDATA. A read error keeps the value with DIO_NOINFO instead.
			if (seq_num > MAX_LBSEQ_NUM) {
				clientData.putScaledWithErrorCode(current, AcnetErrors.DIO_INVDATA);
			} else {
				// readingError holds the error from the most recent reading or setting callback.
				if (readingError != 0) {
					clientData.putScaledWithErrorCode(current, AcnetErrors.DIO_NOINFO);
				} else {// normal
					clientData.putScaled(tevSeq2Lat[seq_num]);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		 pt(  "setTevLat() end" );
	}

	// write mode to v:tevmod

	private void setTevMode(int mode) {
		// Asynchronous one-shot setting of v:tevmod, property 13. Every caller shown passes
		// TEVMOD_OFF.
		pt("setTevmode() begin");

		DataSource settingsource = new UserSettingSource();
		DataEvent event = new OnceImmediateEvent();
		DaqJobControl control = new DaqJobControl();
		DataSource disposition = new AcceleratorDisposition();

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		AcceleratorDevice device = new AcceleratorDevice(V_TEVMOD, 13, 0, 0,
				new SettingHolder(new Double(mode)));
		item.addDevice(device);
		try {
			DaqJob job = new DaqJob(settingsource, disposition, item, event,
					user, control);
			pt("set v:tevmod=" + mode);
			job.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		pt("setTevMode() end");
	}

	// delta event. every 0.5 second
	// read v:tevmod, v:cldrst, t:store, t:quench

	private void startHandleReading() {
		pt("begin start handle reading ...");
		// A 500 ms delta-time event makes this a repeating read. Its property-13 values for these
		// devices are stored only by the setting() callback, into quenchReadingArray.
		DataEvent event = new DeltaTimeEvent(500);
		DataSource disposition = new DelegatingCallbackDisposition(this);
		DataSource source = new AcceleratorSource();

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        for(int i=0; i<quenchReadDi.length; i++)
		{
			AcceleratorDevice device = new AcceleratorDevice(quenchReadDi[i],
					13, 0);
			item.addDevice(device);
		}

		DaqJobControl control = new DaqJobControl();
		quenchReadJob = new DaqJob(source, disposition, item, event, user,
				control);

		try {
			quenchReadJob.start();
			pt("end start handle reading");
			// These logs run right after start, so they show the array before any periodic value
			// has arrived.
			pt("0.read t:qmode  = " + quenchReadingArray[0]);
			pt("1.read t:qstate = " + quenchReadingArray[1]);
			pt("2.read t:qstore = " + quenchReadingArray[2]);
			pt("3.read t:quench = " + quenchReadingArray[3]);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Records quench data from the latest periodic readings unless v:tevmod already reads 6.
	 * Example: v:tevmod 3, v:cldrst 14, t:store 1234 and t:quench 7 produce t:qmode 3, t:qstate
	 * 14, t:qstore 1234, t:quench 8, and t:qdate set to the ZongHelp.getClinks() value.
	 */
	private void handleQuench() {

		pt("handleQuench() begin");
		int clinks = ZongHelp.getClinks();
		
		// The cast truncates the reading, so 6.9 also counts as off.
		if((int)quenchReadingArray[0]==TEVMOD_OFF){
			pt("tevatron already down. "+quenchReadingArray[0]);
			return ;
		}
		
		// set t:qmode
		// set t:qstate
		// set t:qstore
		// set t:quench
		// set t:qdate
		quenchSetingArray[0]=quenchReadingArray[0];
		quenchSetingArray[1]=quenchReadingArray[1];
		quenchSetingArray[2]=quenchReadingArray[2];
		quenchSetingArray[3]=quenchReadingArray[3]+1;
		quenchSetingArray[4]=clinks;

		DataSource settingSource = new UserSettingSource();
		DataEvent event = new OnceImmediateEvent();
		AcceleratorDevicesItem setitem = new AcceleratorDevicesItem();

        for(int i=0; i<quenchSetDi.length; i++)
		{
			AcceleratorDevice device = new AcceleratorDevice(quenchSetDi[i],
					13, 0, 0, new SettingHolder(new Double(quenchSetingArray[i])));
			setitem.addDevice(device);
		}

		try {
			// Stops an earlier quench setting job that still exists before replacing it.
			if(quenchSetJob != null && quenchSetJob.stillExists()){
				quenchSetJob.stop();
				quenchSetJob = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		DataSource thedisposition = new AcceleratorDisposition();
		DaqJobControl acontrol = new DaqJobControl();

		quenchSetJob = new DaqJob(settingSource, thedisposition, setitem,
				event, user, acontrol);
		try {
			pt("0.set t:qmode  = " + quenchSetingArray[0]);
			pt("1.set t:qstate = " + quenchSetingArray[1]);
			pt("2.set t:qstore = " + quenchSetingArray[2]);
			pt("3.set t:quench = " + quenchSetingArray[3]);
			pt("4.set t:qdate  = " + quenchSetingArray[4]);
			
			quenchSetJob.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		pt("handleQuench() end");
	}

	/***********************************************************
	 * write 0 to t:pbktc and t:abktc, NBUNCHES + 1 values each.
	 */
	private void resetBKTC() {

		// Both devices get the same zero array through their repository entries, property 13.
		pt("1.resetBkTC() set 0 to t:pbktc,t:abktc");
		double[] data = new double[NBUNCHES + 1];
		for (int i = 0; i < data.length; i++) {
			data[i] = 0;
		}

		try {
			pt("set 0's t:pbktc and t:abktc");
			clientData = (OpenAccessClientReadingSettingData) repository
					.getClientData(T_PBKTC, 13);
			clientData.putScaled(0, data);

			clientData = (OpenAccessClientReadingSettingData) repository
					.getClientData(T_ABKTC, 13);
			clientData.putScaled(0, data);

			pt("succeed in set t:pbktc and t:abktc");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/***********************************************************
	 * set V:tvbeam 1
	 */
	private void resetTVBeam() {
		// Stops any earlier v:tvbeam job, then writes 1.0 to v:tvbeam, property 13. The local
		// readingV_tvbeam is left unchanged until the next read.
		pt("resetTVBeam() begin");
		try{
			if(jobResetTVBeam != null && jobResetTVBeam.stillExists()){
				jobResetTVBeam.stop();
				jobResetTVBeam=null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}

		DataSource settingSource = new UserSettingSource();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		AcceleratorDevice device = new AcceleratorDevice(V_TVBEAM, 13, 0, 0,
				new SettingHolder(new Double(1.0)));
		item.addDevice(device);

		DataEvent event = new OnceImmediateEvent();
		DaqJobControl jobcontrol = new DaqJobControl();
		DataSource disposition = new AcceleratorDisposition();

		if(user == null){
			user = DaqUser.get();
		}
		jobResetTVBeam = new DaqJob(settingSource, disposition, item, event, user,
				jobcontrol);
		try {
			pt("will set v:tvbeam = 1");
			jobResetTVBeam.start();
			pt("succeed in reset v:tvbeam");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public void settingComplete(WhatDaq device, int element, int error,
			Date timestamp, CollectionContext context) {
		try {
			// Only raiseCEEvent passes this object to UserSettingSource, and any completion for a
			// device other than t:evtce is ignored.
			if (device.getDeviceIndex() != T_EVTCE) {
				return;
			}
			pt("settingComplete deviec=" + device.getDeviceName()
					+ " property=" + device.getPropertyIndex() + "  error="
					+ error);
			if (error == 0)
				return;

			// Only T_EVTCE outcomes are handled here. Each failure adds one to the shared counter
			// and tries again after a 3 s pause on the callback thread. A failure after the third
			// retry sends an alert instead, and issueEndStoreEvent sets the count back to 0.
			if (numFailCEEvent == 3) {
				pt("TEVCAL raise 0xCE event fail after 3 time tries.");
				Monitor
						.alertEngineMail("TEVCAL raise 0xCE event fail",
								"TEVCAL raise 0xCE event fail after 3 time tries.");
				return;
			}

			numFailCEEvent++;
			pt("\r\n\r\n"+" raise 0xCE event fail " + numFailCEEvent
					+ ", try raise 0xCE again.");
			// sleep is static, so calling it through currentThread() still pauses the calling
			// callback thread for 3 s.
			Thread.currentThread().sleep(3000);
			raiseCEEvent();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// raise event 0xCE only while v:cldrst is in states 6 through 14
	private void issueEndStoreEvent() {
		pt("issueEndStoreEvent() begin");
		if (user == null) {
			user = DaqUser.get();
		}

		// Resetting the counter gives each new end-of-store request a full set of retries.
		if(	cldrst_now != INJ_PBAR_STATE &&
			cldrst_now != COGGING_STATE && 
			cldrst_now != BEFORE_RAMP_STATE &&
			cldrst_now != ACCELERATION_STATE && 
			cldrst_now != FLATTOP_STATE &&
			cldrst_now != SQUEEZE_STATE &&
			cldrst_now != INITIATE_COL_STATE &&
			cldrst_now != REMOVE_HALO_STATE &&
			cldrst_now != HEP_STATE){
			pt("no issue ce event, cldrst_now="+cldrst_now);
			return;
		}
		
		// Raise Event 0xCE
		numFailCEEvent = 0;
		raiseCEEvent();

	}

	private void raiseCEEvent() {
		// Sets t:evtce, property 3, to the basic control reset value. UserSettingSource(this)
		// routes the outcome to settingComplete, which retries on failure; numIssueEvent counts
		// every start.
		if (numFailCEEvent >= 4) {
			pt("stop raise ce event, count=" + numFailCEEvent);
			return;
		}
		
		try{
			if(jobIssueEndStoreEvent != null && jobIssueEndStoreEvent.stillExists()){
				jobIssueEndStoreEvent.stop();
				jobIssueEndStoreEvent = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		DataSource settingSource = new UserSettingSource(this);
		DataSource disposition = new AcceleratorDisposition();
		DaqJobControl control = new DaqJobControl();

		SettingHolder resetSetting = new SettingHolder(new Integer(
				BasicControlDefs.reset.intValue()));
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		AcceleratorDevice dev = new AcceleratorDevice(T_EVTCE, 3, 0, 0,
				resetSetting);

		item.addDevice(dev);
		DataEvent event = new OnceImmediateEvent();

		jobIssueEndStoreEvent = new DaqJob(settingSource, disposition, item,
				event, user, control);

		try {
			jobIssueEndStoreEvent.start();
			numIssueEvent++;
			pt("done raise 0xCE event");
		} catch (Exception ec) {
			ec.printStackTrace();
		}
	}

	private void continueVsaMcr() {
		pt("continueVsaMcr() begin");
		// Creates the connector lazily, connects, sends "CONT" and closes the socket. A failed
		// connect is logged and the command is skipped.
		if (gpibConnector == null)
			gpibConnector = new GPIBConnector(gpibNode, gpibPort);
		try {
			boolean status = gpibConnector.connect();
			if (!status) {
				pt("continueVsaMcr() error in connect gpib");
				return;
			}

			status = gpibConnector.write("CONT");
			
			gpibConnector.closeSocket();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		pt("continueVsaMcr() end");
	}

	private void pauseVsaMcr() {
		pt("pauseVsaMcr() begin");
		// Same sequence as continueVsaMcr, but sends "PAUS".
		if (gpibConnector == null)
			gpibConnector = new GPIBConnector(gpibNode, gpibPort);

		try {
			boolean status = gpibConnector.connect();

			if (!status) {
				pt("pauseVsaMcr() error gpib connection");
				return;
			}

			status = gpibConnector.write("PAUS");
			
			gpibConnector.closeSocket();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		pt("pauseVsaMcr() end");
	}

	// v:tevbpm : set bpm state
	private void setBPMState(int i) {
		// Accepts only states 1, 2 or 4. It stops any earlier BPM job, then writes the state to
		// v:tevbpm, property 13, asynchronously.
		pt("setBpmState() begin i=" + i);
		if (i != STATE_TEVBPM_INJECTION_MODE
				&& i != STATE_TEVBPM_CLOSED_ORBIT_MODE
				&& i != STATE_TEVBPM_PBAR_INJECTION_MODE) {
			pt("wrong bpm state " + i);
			return;
		}

		if (user == null) {
			user = DaqUser.get();

		}
		
		try{
			if(jobSetBPMState != null && jobSetBPMState.stillExists()){
				jobSetBPMState.stop();
				jobSetBPMState = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		
		DataEvent event = new OnceImmediateEvent();
		DataSource disposition = new AcceleratorDisposition();
		DataSource settingsource = new UserSettingSource();
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		AcceleratorDevice device = new AcceleratorDevice(V_TEVBPM, 13,
				0, 0, new SettingHolder(new Double(i)));
		item.addDevice(device);
		DaqJobControl control = new DaqJobControl();

		jobSetBPMState = new DaqJob(settingsource, disposition, item, event,
				user, control);
		try {
			jobSetBPMState.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		pt("setBpmState() end");
	}

	private void registerEvent() {
		pt("register seperate event()");

		// Abort, abort reset and proton injection events go to this object's synchronized update;
		// quench events go to QuenchObserver.
		QuenchObserver qo = new QuenchObserver();

		eventItem.add(new ClockEvent(ABORT_EVENT_1), this);
		eventItem.add(new ClockEvent(ABORT_EVENT_2), this);
		eventItem.add(new ClockEvent(ABORT_RESET_EVENT), this);
		eventItem.add(new ClockEvent(QUENCH_EVENT_1), qo);
		eventItem.add(new ClockEvent(QUENCH_EVENT_2), qo);
		eventItem.add(new ClockEvent(EVENT_CLDR_INJ_PROTONS), this);
		// The state event on v:cldrst starts from cldrst_now, which is 0 at init. thisClient is
		// passed for each remaining argument, so state changes come back to update.
		eventItem.add(new StateEvent(V_CLDRST, cldrst_now, 0,
				(byte) 4), thisClient, // dataEventObserver also the context
															// collection
				thisClient, // reading callback
				thisClient);

		 DataSource source=new AcceleratorSource();
		// Observing starts only after every subscription has been added.
		eventItem.startObserving(source, 0);
	}

	/**
	 * All clients must have a method like this one that returns an instance of
	 * their client stub. This serves as the factory method for client stubs.
	 * 
	 * @return clinet stub refs this client.
	 */
	public static Tevcal getTevcal() {

		// Each call builds a new stub for the host client registered as "TEVCAL", and so also
		// repoints thisClient.
		return new Tevcal(OpenAccessHost.getClient("TEVCAL"));

	}

	/**
	 * Provides a human readable name for this client.
	 * 
	 * @return clinet stub name.
	 */
	@Override
	public String toString() {

		return ("TEVCAL");
	}

	/**
	 * any pool that uses client data pool must be able to answer a request to
	 * dump it contents ... by default pool of pools uses this method with all
	 * options on complete ... given wildside an internal pointer to a client
	 * this method must not call synchronized client methods or the pool of pool
	 * will interfere with the clients operation ... only the pool is
	 * synchronized
	 * 
	 * @return a dump of this client's pool
	 */

	public static String dumpPools(boolean ping, boolean clock,
			boolean periodic, boolean empty, boolean entries, boolean stats,
			boolean troubles, boolean details) {
		// Only the entries flag changes the output, and details is passed to listEntries three
		// times. Before any instance exists, only the header is returned.
		StringBuffer sb = new StringBuffer();
		sb.append("OpenAccessClient TEVCAL[entries][details][stats]:");
		if (entries) {
			if (thisClient != null) {
				sb.append("\r\n"
						+ thisClient.getClientRepository().listEntries(true,
								details, details, details));

			}

		}
		sb.append("\r\n");

		return (sb.toString());

	}

	/**
	 * Stores the readings of c:lbseq, v:tvbeam, t:iprog and v:pbonly and
	 * flags their arrival.
	 */
	@Override
	public void reading(WhatDaq device, int element, int error, Date timestamp,
			CollectionContext context, double reading) {

		// The error is recorded before anything else, so setTevLat sees the status of the latest
		// callback.
		readingError = error;

		if (error != 0) {
			pt("reading " + device.getDeviceName() + " error, 0x"
					+ Integer.toHexString(error));
			// An error also counts as an arrival, so the waiting reader does not sleep and keeps
			// its previous value.
			isReadingArrival = true;
			return;
		}

		int ddi = device.getDeviceIndex();

		if (ddi == C_LBSEQ) { //lbseq
			tevlatReading = reading; // seq number
			isReadingArrival = true;
			return;

		} else if (ddi == V_TVBEAM) { // v:tvbeam
			// v:tvbeam does not set the arrival flag; checkMDAT12 relies on t:iprog, read in the
			// same job, to set it.
			readingV_tvbeam = reading;
			
		} else if (ddi == T_IPROG) { // t:iprog
			readingT_iprog = reading;
			isReadingArrival = true;

		} else if (ddi == V_PBONLY) { // v:pbonly
			readingV_pbonly = reading;
			isReadingArrival = true;
		}
	}

	@Override
	public void setting(WhatDaq device, int element, int error, Date timestamp,
			CollectionContext context, double setting) {

		if (error != 0) {
			readingError = error;
			pt("seting " + device.getDeviceName() + " error, 0x"
					+ Integer.toHexString(error));
			isReadingArrival = true;
			return;
		}

		int ddi = device.getDeviceIndex();

		// Every slot whose device index matches gets the value; the four indices differ, so at
		// most one slot changes.
		for (int i = 0; i < quenchReadDi.length; i++) {
			if (ddi == quenchReadDi[i]) {
				quenchReadingArray[i] = setting;
			}
		}
	}

	@Override
	public void acnetError(Object obj, int error) {
        // Expects obj to be the StateEvent registered for v:cldrst, and logs its device name.
        pt("ACNET error reading "+ ((StateEvent) obj).deviceName());
	}

	@Override
	public void clientDownloadComplete(boolean isDatabaseDownload) {
		pt("Tevcal clientDownloadComplete() begin "+numDownloadComplete);
		
		// Incremented before the test, so the first call sees 1 and runs init, while the second
		// and later calls see 2 or more and return.
		numDownloadComplete++;
		if(numDownloadComplete>=2){
			pt("multiple download, do nothing.......");
			return;
		}
		init();
		
		pt("tevcal clientDownloadComplete() end");

	}

	/**
	 * Static, so the inner QuenchObserver and the static dumpPools can log as well; nothing is
	 * printed while classBugs is false.
	 */
	public static void pt(String msg) {
		if (classBugs) {
			System.out.println("-------- " + msg);
	
		}
	}

/**
 * returns the class wide debug flag
 * 
 * @return true if client data pool should do a lot of debug stuff.
 */
public static boolean isClassBugs() {

	return (classBugs);

}

/**
 * sets class bugs flag ... causes all instances to provide debug data
 * 
 * @param bugs
 *            new settings for class wide debug flag
 */
public static void setClassBugs(boolean bugs) {

	// Static field, so this changes logging for every instance.
	classBugs = bugs;

}
}
