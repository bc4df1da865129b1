/*
 * Runs a daily in-and-out cycle for four device groups, 121, 107, 108 and 112, each on its own
 * java.util.Timer thread. Each group's execute time and three timeouts live in the client
 * repository. initParameters caches them and registers this object as observer, and
 * afterUserSettingData updates the caches and reschedules a group's timer when its execute time
 * changes. A repeating reading job feeds valueBeam and the PH, HV and SQ status flags through
 * reading and digitalStatus, and the setIn and setOut methods poll those fields once a second.
 * Nothing is read or started until clientDownloadComplete calls init.
 */
package gov.velvetro.controls.daq.oac.clients.num121;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DigitalStatusCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStatusData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.db.DbServer;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements one callback per input: AfterUserSettingObserver for repository setting changes,
 * ReadingCallback for the beam value and DigitalStatusCallback for device on/off status. Its
 * mutable fields are shared between those callback threads and the four timer threads.
 */
public class Num121 extends OpenAccessClientStub
implements AfterUserSettingObserver, ReadingCallback, DigitalStatusCallback, DbServer.Constants {

    /**
     * Holds the most recently constructed instance; the constructor sets it after super(num) and
     * the field initializers have run.
     */
    static Num121 thisClient = null;
    /**
     * Gates console output from pt; being static, the setter changes it for every instance at
     * once.
     */
    public static boolean classBugs = true;
    /**
     * Counts calls to clientDownloadComplete across all instances, since it is static; only the
     * call that raises it from 0 to 1 runs init.
     */
    static int numDownloadComplete = 0;
	/**
	 * Java runs field initializers after super(num) returns, so this lookup happens once the
	 * OpenAccessClientStub constructor is done; every getClientData call in the class goes through
	 * this one repository.
	 */
	OpenAccessClientDataRepository	repository = this.getClientRepository();
	OpenAccessClientStatusData clientStatusData = null;
	/**
	 * Scratch reference reassigned right before each use by initParameters and by the operate,
	 * setIn and setOut methods, which run on different timer threads.
	 */
	OpenAccessClientReadingSettingData clientReadData = null;
    /**
     * Device indexes for the four groups, each with PH, HV and SQ. digitalStatus matches
     * daq.getDeviceIndex() against them, and the read and set jobs build their AcceleratorDevice
     * objects from them.
     */
    protected int E_M121PH = 185887;
    protected int E_M121HV = 185884;
    protected int E_M121SQ = 185894;
    protected int E_M107PH = 185995;
    protected int E_M107HV = 185992;
    protected int E_M107SQ = 186002;
    protected int E_M108PH = 186022;
    protected int E_M108HV = 186019;
    protected int E_M108SQ = 186029;
    protected int E_M112PH = 186049;
    protected int E_M112HV = 186046;
    protected int E_M112SQ = 186056;
	
    /**
     * Last on/off state per device as reported by digitalStatus. The PH flags are what the set-in
     * and set-out loops poll to confirm that a move finished; a status with a non-zero error code
     * leaves the old value in place.
     */
    private boolean isPHon = false;
    private boolean isHVon = false;
    private boolean isSQon = false;
    private boolean isPH107on = false;
    private boolean isHV107on = false;
    private boolean isSQ107on = false;
    private boolean isPH108on = false;
    private boolean isHV108on = false;
    private boolean isSQ108on = false;
    
    /**
     * Group 112 flags, written by the same digitalStatus branches as the others.
     */
    private boolean isPH112on = false;
    private boolean isHV112on = false;
    private boolean isSQ112on = false;

	/**
	 * Repository entry names for group 121: execute time, inside-beam dwell, motion timeout and
	 * wait-for-beam timeout. initParameters registers them, the operate and set methods re-read
	 * them, and afterUserSettingData matches them case-insensitively.
	 */
	protected String SE_EXECUTE_TIME = "E:EXE121";
	protected String SE_TIMEOUT_INSIDEBEAM = "E:INT121";
	protected String SE_TIMEOUT_MOTION = "E:MOT121";
	protected String SE_TIMEOUT_WAITFORBEAM = "E:BMT121";
	/**
	 * The same four entry names for group 107, handled exactly like group 121's.
	 */
	protected String SE_107_EXECUTE_TIME = "E:EXE107";
	protected String SE_107_TIMEOUT_INSIDEBEAM = "E:INT107";
	protected String SE_107_TIMEOUT_MOTION = "E:MOT107";
	protected String SE_107_TIMEOUT_WAITFORBEAM = "E:BMT107";
	/**
	 * The same four entry names for group 108.
	 */
	protected String SE_108_EXECUTE_TIME = "E:EXE108";
	protected String SE_108_TIMEOUT_INSIDEBEAM = "E:INT108";
	protected String SE_108_TIMEOUT_MOTION = "E:MOT108";
	protected String SE_108_TIMEOUT_WAITFORBEAM = "E:BMT108";
	
	/**
	 * The same four entry names for group 112.
	 */
	protected String SE_112_EXECUTE_TIME = "E:EXE112";
	protected String SE_112_TIMEOUT_INSIDEBEAM = "E:INT112";
	protected String SE_112_TIMEOUT_MOTION = "E:MOT112";
	protected String SE_112_TIMEOUT_WAITFORBEAM = "E:BMT112";
	
	/**
	 * Cached settings for group 121. executeTime is a decimal hour of day, so 14.5 means 14:30:05;
	 * 0 means 23:00:05 and a negative value disables the timer. The timeouts are seconds, counted
	 * by one-second sleeps or, for the inside-beam dwell, slept in one call.
	 */
	double executeTime = 0.0;
	double timeoutInsideBeam = 0.0;
	double timeoutMotion = 0.0;
	double timeoutWaitBeam = 0.0;
	
	/**
	 * Cached settings for group 107, with the same units and meaning of 0 and negative as group
	 * 121's.
	 */
	double executeTime107 = 0.0;
	double timeoutInsideBeam107 = 0.0;
	double timeoutMotion107 = 0.0;
	double timeoutWaitBeam107 = 0.0;
	
	/**
	 * Cached settings for group 108, same units as group 121's.
	 */
	double executeTime108 = 0.0;
	double timeoutInsideBeam108 = 0.0;
	double timeoutMotion108 = 0.0;
	double timeoutWaitBeam108 = 0.0;
	
	/**
	 * Cached settings for group 112, same units as group 121's.
	 */
	double executeTime112 = 0.0;
	double timeoutInsideBeam112 = 0.0;
	double timeoutMotion112 = 0.0;
	double timeoutWaitBeam112 = 0.0;
    
    /**
     * Obtained in init and fetched again by the set methods while still null, so a failed
     * DaqUser.get() at startup gets another try on the next cycle.
     */
    DaqUser user;
    
    /**
     * Beam reading name; reading() stores the value only when the delivered device name matches
     * this, ignoring case.
     */
    protected String SE_BEAM = "E:TORTGT";
    /**
     * A beam value above this lets a setIn method go on; a value still below it after the wait
     * ends the cycle. Example: 0.25 breaks the wait on the first pass, 0.05 keeps waiting until
     * the timeout.
     */
    static double BEAM_THREADHOLD = 0.1;
    /**
     * Starts at -1.0, below the threshold, so until the first beam reading arrives every
     * wait-for-beam loop runs to its timeout.
     */
    double valueBeam = -1.0;
    
    /**
     * The continuous job built and started by startReadJob.
     */
    DaqJob readingJob;
    DaqJob readStatusJob;
    /**
     * One Timer and one TimerTask per group. A cancelled java.util.Timer takes no new tasks and a
     * TimerTask can be scheduled only once, so the resetTimer methods replace both instead of
     * rescheduling.
     */
    Timer timer = null;
    Timer timer107 = null;
    Timer timer108 = null;
    Timer timer112 = null;
    
    TimerTask timertask = null;
    TimerTask timertask107 = null;
    TimerTask timertask108 = null;
    TimerTask timertask112 = null;
    
    /**
     * Used only for its time zone's DST state. isDST keeps the last state seen; init sets it and
     * the 112 task updates it when the state changes.
     */
    public static GregorianCalendar cal = new GregorianCalendar ();
    public static boolean isDST = false;
        
    
    /**
     * Per-group switches set by afterUserSettingData from the sign of the execute time. A task
     * that fires while its flag is false skips the cycle, and a disabled group's resetTimer stops
     * after cancelling.
     */
    private boolean isEnable = true;
    private boolean isEnable107 = true;
    private boolean isEnable108 = true;
    private boolean isEnable112 = true;
    
    /**
     * Guarded by the static counter, so a repeated download notice neither starts a second reading
     * job nor registers the observers twice. Example: the first call logs count 0, raises it to 1
     * and runs init; the second raises it to 2 and returns.
     */
    @Override
	public void clientDownloadComplete(boolean complete) {
    	
        pt("Num121 clientDownloadComplete() begin " + numDownloadComplete);
        
        numDownloadComplete++;
        if(numDownloadComplete >= 2) {
        	pt("redundent dowload, do nothing ...");
        	return;
        }
        
        init();

        
		pt("end clientDownloadComplete()");
		logitInfo("java OAC NUM121,107,108,112 started.");
	}

	/**
	 * Builds a new client bound to the host's NUM121 entry; each call makes a new instance, and
	 * its constructor points thisClient at it.
	 */
	public static Num121 getNum121() {
		return new Num121(
					OpenAccessHost.getClient("NUM121"));
	}
	
    /**
     * Takes a DST snapshot for the 112 task to compare against, then gets the user, loads the
     * settings and starts the reading job. No timer is scheduled here: only the resetTimer methods
     * create timers, and they are called from afterUserSettingData and from the 112 task.
     */
    private void init() {
        pt("\r\n\r\n 1. init start, is enable = "+isEnable);
        
        // Recreated if the public static field was cleared.
        if(cal == null)  cal = new GregorianCalendar();
        
        isDST = cal.getTimeZone().inDaylightTime(new Date()); 
        
        
        try {
        	user = DaqUser.get();
           
            // A failure inside initParameters is caught there, so the reading job still starts; a
            // failure in DaqUser.get() skips both steps.
            initParameters();
            
            startReadJob();
           
        } catch (Exception e) {
        	e.printStackTrace();
        }
       
        pt("end init");
        

    }
    
    
    /**
     * For each group, first fetches the four entries with 13, passes each a default through
     * putScaledCopyDataBase (execute -14.5, motion 40, wait-for-beam 600, inside-beam 900) and
     * registers this object as observer. Then it fetches them with 12, registers again and caches
     * the scaled value. One try covers all four groups, so an exception part way leaves the later
     * groups' caches at 0.0 and their entries without this observer.
     */
    private void initParameters() {
    	pt("begin init parameters");
    	try {
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_EXECUTE_TIME, 13);
			// A negative default, the sign that afterUserSettingData reads as disabling the
			// group's timer.
			clientReadData.putScaledCopyDataBase(0, -14.5);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_MOTION, 13);
			clientReadData.putScaledCopyDataBase(0, 40.0);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_WAITFORBEAM, 13);
			clientReadData.putScaledCopyDataBase(0, 600.0);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_INSIDEBEAM, 13);
			clientReadData.putScaledCopyDataBase(0, 900.0);
			clientReadData.addObserver(this);
					
			//now get value 
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_EXECUTE_TIME, 12);
			clientReadData.addObserver(this);
			// Read back through the 12 entry, so the cache holds whatever that entry reports now,
			// not necessarily the default passed above.
			executeTime = clientReadData.getScaled();
			
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_MOTION, 12);
			clientReadData.addObserver(this);
			timeoutMotion = clientReadData.getScaled();
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_WAITFORBEAM, 12);
			clientReadData.addObserver(this);
			timeoutWaitBeam = clientReadData.getScaled();
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_INSIDEBEAM, 12);
			clientReadData.addObserver(this);
			timeoutInsideBeam = clientReadData.getScaled();
			
			pt("end initParameters() 121 execute=" + executeTime +
					" motiontimeout=" + timeoutMotion + " waitBeamtimeout=" + timeoutWaitBeam +
					" inside=" +timeoutInsideBeam);
			
			//107
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_EXECUTE_TIME, 13);
			// Group 107 gets the same defaults in the same order as group 121.
			clientReadData.putScaledCopyDataBase(0, -14.5);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_TIMEOUT_MOTION, 13);
			clientReadData.putScaledCopyDataBase(0, 40.0);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_TIMEOUT_WAITFORBEAM, 13);
			clientReadData.putScaledCopyDataBase(0, 600.0);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_TIMEOUT_INSIDEBEAM, 13);
			clientReadData.putScaledCopyDataBase(0, 900.0);
			clientReadData.addObserver(this);
					
			//now get value 
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_EXECUTE_TIME, 12);
			clientReadData.addObserver(this);
			executeTime107 = clientReadData.getScaled();
			
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_TIMEOUT_MOTION, 12);
			clientReadData.addObserver(this);
			timeoutMotion107 = clientReadData.getScaled();
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_TIMEOUT_WAITFORBEAM, 12);
			clientReadData.addObserver(this);
			timeoutWaitBeam107 = clientReadData.getScaled();
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_TIMEOUT_INSIDEBEAM, 12);
			clientReadData.addObserver(this);
			timeoutInsideBeam107 = clientReadData.getScaled();
			pt("end initParameters() 107 execute107=" + executeTime107 +
					" motiontimeout107=" + timeoutMotion107 + " waitBeamtimeout107=" + timeoutWaitBeam107 +
					" inside107=" +timeoutInsideBeam107);
			
			
//			108
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_EXECUTE_TIME, 13);
			// Group 108 gets the same defaults in the same order as group 121.
			clientReadData.putScaledCopyDataBase(0, -14.5);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_TIMEOUT_MOTION, 13);
			clientReadData.putScaledCopyDataBase(0, 40.0);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_TIMEOUT_WAITFORBEAM, 13);
			clientReadData.putScaledCopyDataBase(0, 600.0);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_TIMEOUT_INSIDEBEAM, 13);
			clientReadData.putScaledCopyDataBase(0, 900.0);
			clientReadData.addObserver(this);
					
			//now get value 
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_EXECUTE_TIME, 12);
			clientReadData.addObserver(this);
			executeTime108 = clientReadData.getScaled();
			
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_TIMEOUT_MOTION, 12);
			clientReadData.addObserver(this);
			timeoutMotion108 = clientReadData.getScaled();
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_TIMEOUT_WAITFORBEAM, 12);
			clientReadData.addObserver(this);
			timeoutWaitBeam108 = clientReadData.getScaled();
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_TIMEOUT_INSIDEBEAM, 12);
			clientReadData.addObserver(this);
			timeoutInsideBeam108 = clientReadData.getScaled();
			pt("end initParameters() 108 execute108=" + executeTime108 +
					" motiontimeout108=" + timeoutMotion108 + " waitBeamtimeout108=" + timeoutWaitBeam108 +
					" inside108=" +timeoutInsideBeam108);
			
			
//			112
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_EXECUTE_TIME, 13);
			// Group 112 gets the same defaults in the same order as group 121.
			clientReadData.putScaledCopyDataBase(0, -14.5);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_TIMEOUT_MOTION, 13);
			clientReadData.putScaledCopyDataBase(0, 40.0);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_TIMEOUT_WAITFORBEAM, 13);
			clientReadData.putScaledCopyDataBase(0, 600.0);
			clientReadData.addObserver(this);
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_TIMEOUT_INSIDEBEAM, 13);
			clientReadData.putScaledCopyDataBase(0, 900.0);
			clientReadData.addObserver(this);
					
			//now get value 
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_EXECUTE_TIME, 12);
			clientReadData.addObserver(this);
			executeTime112 = clientReadData.getScaled();
			
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_TIMEOUT_MOTION, 12);
			clientReadData.addObserver(this);
			timeoutMotion112 = clientReadData.getScaled();
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_TIMEOUT_WAITFORBEAM, 12);
			clientReadData.addObserver(this);
			timeoutWaitBeam112 = clientReadData.getScaled();
			
			clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_TIMEOUT_INSIDEBEAM, 12);
			clientReadData.addObserver(this);
			timeoutInsideBeam112 = clientReadData.getScaled();
			pt("end initParameters() 112 execute112=" + executeTime112 +
					" motiontimeout112=" + timeoutMotion112 + " waitBeamtimeout112=" + timeoutWaitBeam112 +
					" inside112=" +timeoutInsideBeam112);
		} catch (Exception e) {
				e.printStackTrace();
		}
    }
	
    /**
     * Builds a fresh task and Timer for group 107 but does not schedule them, so
     * schedule107ExecuteTimer must follow. new Timer() starts its own non-daemon thread, and the
     * task's whole in-and-out cycle runs on it.
     */
    private void createTimer107() {
    	pt("begin create timer 107 ... ");
    	timertask107 = new TimerTask() { 
            // Counts runs of this task object only; a reset creates a new task whose count starts
            // again from 0.
            int count = 0; 
            @Override 
            public void run() { 
                count++; 
                pt("timer107 run at " + new Date() + " count=" + count + " isEnable107 " +Num121.this.isEnable107);		
                // Read when the task fires, through the outer instance, so a change made after
                // scheduling is seen.
                if(!isEnable107) {
                	pt("107 operation is disabled!!! ");
                	return;
                } 
                
                // Blocks this Timer's thread for the whole cycle, more than 15 minutes with the
                // defaults; the other groups run on their own Timers and are not delayed.
                operate107Monitor();
                 
            } 
   
        }; 
   
        timer107 = new Timer(); 
        pt("done create timer 107");
    }
	
    /**
     * Group 108 counterpart of createTimer107, with the same rule that scheduling must follow.
     */
    private void createTimer108() {
    	pt("begin create timer 108 ...");
    	
    	timertask108 = new TimerTask() { 
            int count = 0; 
            @Override 
            public void run() { 
                count++; 
                pt("timer108 run at " + new Date() + " count=" + count + " isEnable108 " +Num121.this.isEnable108);		
                
                if(!isEnable108) {
                	pt("108 operation is disabled!!! ");
                	return;
                } 
               
                operate108Monitor();
                            
            } 
            
        }; 
   
        timer108 = new Timer(); 
        pt("done create timer 108");
    }
	
    /**
     * Like createTimer107, except that this task also watches for DST changes on behalf of all
     * four groups.
     */
    private void createTimer112() {
    	pt("begin create timer 112");
    	
    	timertask112 = new TimerTask() { 
            int count = 0; 
            @Override 
            public void run() {
                count++; 
                pt("timer112 run at " + new Date() + " count=" + count + " isEnable112 " +Num121.this.isEnable112);		
                
               if(cal == null) cal = new GregorianCalendar ();
               
               //check for DST
               if (isDST != cal.getTimeZone().inDaylightTime (new Date ())) {
            	   isDST = cal.getTimeZone().inDaylightTime (new Date ());
		          pt("\r\n DST change");
		          
		          //reset all timers 
		        	resetTimer112();
		          resetTimer();
		          resetTimer107();
		          resetTimer108();
               }
                
               if(!isEnable112) {
               	pt("112 operation is disabled!!! ");
               	return;
               } 
              
               operate112Monitor();
                           
            } 
            
        }; 
   
        timer112 = new Timer(); 
        pt("done create timer 112");
    }
	
    /**
     * Group 121 counterpart of createTimer107.
     */
    private void createTimer() {
    	pt("begin create timer 121 ... ");
    	timertask = new TimerTask() { 
             int count = 0; 
            @Override 
            public void run() { 
                count++; 
                pt("timer121 run at " + new Date() + " count=" + count + " isEnable " +Num121.this.isEnable);		
                if(!isEnable) {
                	pt("operation is disabled!!! ");
                	return;
                } 
                
                operateMonitor();
                 
            } 
            
        }; 
   
        timer = new Timer(); 
        pt("end create timer 121");
    }
	
    /**
     * Computes group 107's next wall-clock run and repeats it every 86,400,000 ms (24 hours).
     * Example: 6.25 gives 06:15:05, and 7.999 gives minute rint(59.94) = 60, which the lenient
     * calendar rolls to 08:00:05. A value of 25 sets hour 25, which rolls to 01:00:05 the next
     * day. Milliseconds are not set, so they keep those of the current time.
     */
    private void schedule107ExecuteTimer() {
    	GregorianCalendar gc = new GregorianCalendar();
    	int dayOfYear = gc.get(Calendar.DAY_OF_YEAR);
    	
    	if(executeTime107 == 0) {
    		gc.set(Calendar.HOUR_OF_DAY, 23);
    		gc.set(Calendar.MINUTE, 0);
    		gc.set(Calendar.SECOND, 5);
    	}else {
	    	int dHour = (int)Math.floor(executeTime107);
	    	int dMinute = (int)Math.rint((executeTime107 - dHour)*60);
	    	gc.set(Calendar.HOUR_OF_DAY, dHour);
	    	gc.set(Calendar.MINUTE, dMinute);
	    	gc.set(Calendar.SECOND, 5);
    	}
    	
    	// A run time that is not later than now moves to tomorrow. At 14:10, 14.0 moves to
    	// tomorrow at 14:00:05, while 14.5 stays today at 14:30:05. On the last day of the year,
    	// day+1 rolls into the next year because GregorianCalendar is lenient by default.
    	if(gc.getTimeInMillis() <= System.currentTimeMillis())
    		gc.set(Calendar.DAY_OF_YEAR, dayOfYear+1);
    	
    	// Fixed-delay scheduling: each later run is timed from when the previous one actually
    	// started. This throws IllegalStateException on a cancelled timer or an already scheduled
    	// task, which is why createTimer107 must come first.
    	timer107.schedule(timertask107, gc.getTime(), 24*60*60*1000);
   	 	logitInfo( "New timer107 schedule at " +gc.getTime());
    	
    }
    
    /**
     * Same computation as schedule107ExecuteTimer, using executeTime108 and timer108. Example:
     * 22.5 gives 22:30:05.
     */
    private void schedule108ExecuteTimer() {
    	GregorianCalendar gc = new GregorianCalendar();
    	int dayOfYear = gc.get(Calendar.DAY_OF_YEAR);
    	
    	if(executeTime108 == 0) {
    		gc.set(Calendar.HOUR_OF_DAY, 23);
    		gc.set(Calendar.MINUTE, 0);
    		gc.set(Calendar.SECOND, 5);
    	}else {
	    	int dHour = (int)Math.floor(executeTime108);
	    	int dMinute = (int)Math.rint((executeTime108 - dHour)*60);
	    	gc.set(Calendar.HOUR_OF_DAY, dHour);
	    	gc.set(Calendar.MINUTE, dMinute);
	    	gc.set(Calendar.SECOND, 5);
    	}
    	
    	// Same roll to tomorrow as for group 107.
    	if(gc.getTimeInMillis() <= System.currentTimeMillis())
    		gc.set(Calendar.DAY_OF_YEAR, dayOfYear+1);
    	
    	timer108.schedule(timertask108, gc.getTime(), 24*60*60*1000);
   	 	logitInfo( "New timer108 schedule at " +gc.getTime());
    	
    }
    
    /**
     * Same computation as schedule107ExecuteTimer, using executeTime112 and timer112, whose task
     * also performs the DST check.
     */
    private void schedule112ExecuteTimer() {
    	GregorianCalendar gc = new GregorianCalendar();
    	int dayOfYear = gc.get(Calendar.DAY_OF_YEAR);
    	
    	if(executeTime112 == 0) {
    		gc.set(Calendar.HOUR_OF_DAY, 23);
    		gc.set(Calendar.MINUTE, 0);
    		gc.set(Calendar.SECOND, 5);
    	}else {
	    	int dHour = (int)Math.floor(executeTime112);
	    	int dMinute = (int)Math.rint((executeTime112 - dHour)*60);
	    	gc.set(Calendar.HOUR_OF_DAY, dHour);
	    	gc.set(Calendar.MINUTE, dMinute);
	    	gc.set(Calendar.SECOND, 5);
    	}
    	
    	// Same roll to tomorrow as for group 107.
    	if(gc.getTimeInMillis() <= System.currentTimeMillis())
    		gc.set(Calendar.DAY_OF_YEAR, dayOfYear+1);
    	
    	timer112.schedule(timertask112, gc.getTime(), 24*60*60*1000);
   	 	logitInfo( "New timer112 schedule at " +gc.getTime());
    	
    }
    
    /**
     * Same computation as schedule107ExecuteTimer, using executeTime and timer for group 121.
     */
    private void scheduleExecuteTimer() {
    	GregorianCalendar gc = new GregorianCalendar();
    	int dayOfYear = gc.get(Calendar.DAY_OF_YEAR);
    	
    	if(executeTime == 0) {
    		gc.set(Calendar.HOUR_OF_DAY, 23);
    		gc.set(Calendar.MINUTE, 0);
    		gc.set(Calendar.SECOND, 5);
    	}else {
	    	int dHour = (int)Math.floor(executeTime);
	    	int dMinute = (int)Math.rint((executeTime - dHour)*60);
	    	gc.set(Calendar.HOUR_OF_DAY, dHour);
	    	gc.set(Calendar.MINUTE, dMinute);
	    	gc.set(Calendar.SECOND, 5);
    	}
    	
    	// Same roll to tomorrow as for group 107.
    	if(gc.getTimeInMillis() <= System.currentTimeMillis())
    		gc.set(Calendar.DAY_OF_YEAR, dayOfYear+1);
    	
    	timer.schedule(timertask, gc.getTime(), 24*60*60*1000);
   	 	logitInfo( "New timer schedule at " +gc.getTime());
    	
    }
    
    /**
     * One group 121 cycle on timer's thread: insert through setInMonitor, stay for the inside-beam
     * time, then setOutMonitor. A false from setInMonitor ends the cycle with no dwell; in the
     * motion-timeout case setInMonitor has already called setOutMonitor itself.
     */
    private void operateMonitor() {
    	pt("begin operator monitor ... ");
    	try {
	        boolean isOK = setInMonitor();
	        if(!isOK) {
	        	pt("abort operation without set IN....");
	        	return;
	        }
	        
	        // wait for certain time to move OUT monitors from beam 
	        clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_INSIDEBEAM, 12);
			// Re-read on each cycle, so a setting changed since startup applies. Example: 900
			// seconds gives rint(900*1000) = 900000 ms, 15 minutes; 2.5 gives 2500 ms.
			timeoutInsideBeam = clientReadData.getScaled();
	        pt("stay inside beam for "+ timeoutInsideBeam + " seconds ... ");
	        Thread.sleep((int)Math.rint(timeoutInsideBeam*1000));
	        pt("wake from " + timeoutInsideBeam + " seconds sleep.");
	        
	        //pull out monitor 
	        setOutMonitor();
        }catch (Exception ex) {
        	ex.printStackTrace();
        }
	}
    
    /**
     * Group 107 cycle, the same sequence as operateMonitor with group 107's methods and
     * inside-beam entry.
     */
    private void operate107Monitor() {
    	pt("107 begin operator monitor ... ");
    	try {
	        boolean isOK = setIn107Monitor();
	        if(!isOK) {
	        	pt("107 abort operation without set IN....");
	        	return;
	        }
	        
	        // wait for certain time to move OUT monitors from beam 
	        clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_TIMEOUT_INSIDEBEAM, 12);
			// Re-read on each cycle, like group 121's dwell.
			timeoutInsideBeam107 = clientReadData.getScaled();
	        pt("107 stay inside beam for "+ timeoutInsideBeam107 + " seconds ... ");
	        Thread.sleep((int)Math.rint(timeoutInsideBeam107*1000));
	        pt("107 wake from " + timeoutInsideBeam107 + " seconds sleep.");
	        
	        //pull out monitor 
	        setOut107Monitor();
	        
	        
        }catch (Exception ex) {
        	ex.printStackTrace();
        }
	}
    
    /**
     * Group 108 cycle, the same sequence as operateMonitor.
     */
    private void operate108Monitor() {
    	pt("108 begin operator monitor ... ");
    	try {
	        boolean isOK = setIn108Monitor();
	        if(!isOK) {
	        	pt("108 abort operation without set IN....");
	        	return;
	        }
	        
	        // wait for certain time to move OUT monitors from beam 
	        clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_TIMEOUT_INSIDEBEAM, 12);
			timeoutInsideBeam108 = clientReadData.getScaled();
	        pt("108 stay inside beam for "+ timeoutInsideBeam108 + " seconds ... ");
	        Thread.sleep((int)Math.rint(timeoutInsideBeam108*1000));
	        pt("108 wake from " + timeoutInsideBeam108 + " seconds sleep.");
	        
	        //pull out monitor 
	        setOut108Monitor();
	        
        }catch (Exception ex) {
        	ex.printStackTrace();
        }
	}
    
    /**
     * Group 112 cycle, the same sequence as operateMonitor.
     */
    private void operate112Monitor() {
    	pt("112 begin operator monitor ... ");
    	try {
	        boolean isOK = setIn112Monitor();
	        if(!isOK) {
	        	pt("112 abort operation without set IN....");
	        	return;
	        }
	        
	        // wait for certain time to move OUT monitors from beam 
	        clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_TIMEOUT_INSIDEBEAM, 12);
			timeoutInsideBeam112 = clientReadData.getScaled();
	        pt("112 stay inside beam for "+ timeoutInsideBeam112 + " seconds ... ");
	        Thread.sleep((int)Math.rint(timeoutInsideBeam112*1000));
	        pt("112 wake from " + timeoutInsideBeam112 + " seconds sleep.");
	        
	        //pull out monitor 
	        setOut112Monitor();
	        
        }catch (Exception ex) {
        	ex.printStackTrace();
        }
	}
     
    /**
     * Cancels the old timer and task, then, if group 107 is enabled, builds and schedules new ones
     * from executeTime107. Cancelling does not interrupt a cycle already running on the old
     * Timer's thread; that cycle finishes. Called after each execute-time setting and on a DST
     * change.
     */
    private void resetTimer107() {
    	pt("begin resetTimer107() ");
		if(timer107 != null) {
			timer107.cancel();
	        timer107 = null;
		}
		if(timertask107 != null) {
			timertask107.cancel();
	        timertask107 = null;
			
		}
		// The flag is checked after cancelling, so disabling stops future runs even though no new
		// timer is built.
		if(!isEnable107) {
			pt("timer 107 is disabled, abort reset timer");
			return;
		}
		createTimer107();
        schedule107ExecuteTimer();
        pt("end reset timer107()");
	}
    
    /**
     * Group 108 version of resetTimer107, with the same cancel-then-rebuild order.
     */
    private void resetTimer108() {
    	pt("begin resetTimer108() ");
		if(timer108 != null) {
			timer108.cancel();
	        timer108 = null;
		}
		if(timertask108 != null) {
			timertask108.cancel();
	        timertask108 = null;
			
		}
		if(!isEnable108) {
			pt("timer 108 is disabled, abort reset timer");
			return;
		}
		createTimer108();
        schedule108ExecuteTimer();
        pt("end reset timer108()");
	}
    
    /**
     * Group 112 version of resetTimer107. A disabled group 112 leaves timer112 null, which also
     * stops the DST checks for every group.
     */
    private void resetTimer112() {
    	pt("begin resetTimer112() ");
		if(timer112 != null) {
			timer112.cancel();
	        timer112 = null;
		}
		if(timertask112 != null) {
			timertask112.cancel();
	        timertask112 = null;
			
		}
		if(!isEnable112) {
			pt("timer 112 is disabled, abort reset timer");
			return;
		}
		createTimer112();
        schedule112ExecuteTimer();
        pt("end reset timer112()");
	}
	
	/**
	 * Group 121 version of resetTimer107.
	 */
	private void resetTimer() {
    	pt("begin resetTimer() ");
		if(timer != null) {
			timer.cancel();
	        timer = null;
		}
		if(timertask != null) {
			timertask.cancel();
	        timertask = null;
			
		}
		if(!isEnable) {
			pt("timer is disabled, abort reset timer");
			return;
		}
		createTimer();
        scheduleExecuteTimer();
        pt("end reset timer()");
	}
    
    
    /**
     * Starts one continuous job on a DeltaTimeEvent of 500 that reads SE_BEAM, built with 12, and
     * all twelve group status devices, built with 4. DelegatingCallbackDisposition hands the
     * results to this object's reading and digitalStatus, the only code that writes valueBeam and
     * the status flags polled by the set methods.
     */
    private void startReadJob() {
    	DeltaTimeEvent event = new DeltaTimeEvent(500L);
        DelegatingCallbackDisposition cbDisposition =
            new DelegatingCallbackDisposition(this);
        AcceleratorSource source = new AcceleratorSource();
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        AcceleratorDevice device = new AcceleratorDevice(SE_BEAM, 12, 0, 0);
        AcceleratorDevice device1 = new AcceleratorDevice(E_M121HV, 4, 0, 0);
        AcceleratorDevice device2 = new AcceleratorDevice(E_M121PH, 4, 0, 0);
        AcceleratorDevice device3 = new AcceleratorDevice(E_M121SQ, 4, 0, 0);
        item.addDevice(device);
        item.addDevice(device1);
        item.addDevice(device2);
        item.addDevice(device3);
        
        AcceleratorDevice device4 = new AcceleratorDevice(E_M107HV, 4, 0, 0);
        AcceleratorDevice device5 = new AcceleratorDevice(E_M107PH, 4, 0, 0);
        AcceleratorDevice device6 = new AcceleratorDevice(E_M107SQ, 4, 0, 0);
        item.addDevice(device4);
        item.addDevice(device5);
        item.addDevice(device6);
        
        AcceleratorDevice device7 = new AcceleratorDevice(E_M108HV, 4, 0, 0);
        AcceleratorDevice device8 = new AcceleratorDevice(E_M108PH, 4, 0, 0);
        AcceleratorDevice device9 = new AcceleratorDevice(E_M108SQ, 4, 0, 0);
        item.addDevice(device7);
        item.addDevice(device8);
        item.addDevice(device9);
        
        AcceleratorDevice device10 = new AcceleratorDevice(E_M112HV, 4, 0, 0);
        AcceleratorDevice device11 = new AcceleratorDevice(E_M112PH, 4, 0, 0);
        AcceleratorDevice device12 = new AcceleratorDevice(E_M112SQ, 4, 0, 0);
        item.addDevice(device10);
        item.addDevice(device11);
        item.addDevice(device12);
        
        
        DaqJobControl collectControl = new DaqJobControl();
        
        //	Now construct the job 
        try {
            // If building or starting the job throws, the error is only printed and init carries
            // on.
            readingJob = new DaqJob(source, cbDisposition, item, event, user, collectControl);
            readingJob.start();
            pt("reading 1 job is started ...");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        pt("end start reading job!");
    }
    
	/**
	 * Inserts group 107 in four steps. It waits up to the wait-for-beam timeout for the beam to
	 * pass the threshold, then sends HV on, SQ off and PH on in one immediate job. Unless PH
	 * already reports on, it polls PH once a second up to the motion timeout, and finally it sends
	 * SQ on. Returns false when no beam is seen, when the first job throws, or when PH stays off;
	 * in that last case setOut107Monitor runs first.
	 */
	private boolean setIn107Monitor() {
		pt("107 push in monitor begin ...");
		logitInfo("num107 begin push IN monitor.");
//		first set voltage on and shutter off (if it is not)
            OnceImmediateEvent immediate = new OnceImmediateEvent();
            UserSettingSource source = new UserSettingSource();
            AcceleratorDisposition disposition =
                new AcceleratorDisposition();
            DaqJobControl setControl = new DaqJobControl();
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            // One on holder is shared by HV, PH and the later SQ-on job; the off holder is used
            // here only for SQ.
            SettingHolder setting = new SettingHolder(BasicControlDefs.on);
            AcceleratorDevice device = new AcceleratorDevice(E_M107HV, 3, 0, 0, setting);
            item.addDevice(device);	
            SettingHolder setting1 = new SettingHolder(BasicControlDefs.off);
            AcceleratorDevice device1 = new AcceleratorDevice(E_M107SQ, 3, 0, 0, setting1);
            item.addDevice(device1);
            AcceleratorDevice device2 = new AcceleratorDevice(E_M107PH, 3, 0, 0, setting);
            item.addDevice(device2);

            if(user == null) 
            	user = DaqUser.get();
            
            try {
            	
            	// Wait for maximum time for beam ON, so that 107 can verify and move in
	            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_TIMEOUT_WAITFORBEAM, 12);
	            timeoutWaitBeam107 = clientReadData.getScaled();
	            // Counts passes, one per second. Example: a timeout of 600 allows up to 600
	            // passes, about ten minutes; a fractional 2.5 allows 3, because the comparison is
	            // against the double.
	            int i = 0;
	            while( i < timeoutWaitBeam107) {
	            	i++;
	            	if(valueBeam > BEAM_THREADHOLD)
	            		break;
					// Logged once, on the second pass, so a beam already present on the first pass
					// produces no wait message.
					if (i == 2)
						logitInfo("num107 wait " + timeoutWaitBeam107
								+ " seconds for beam...");
	            	Thread.sleep(1000);
	            }          	
	            
	            	
        		// A beam value exactly equal to the threshold never breaks the loop, so such a
        		// cycle ends here as a timeout.
        		if( (i >= timeoutWaitBeam107) || (valueBeam < BEAM_THREADHOLD)){
            		pt("107 timeout for insert monitor, still no beam "+ valueBeam);
					logitInfo("num107 Timeout when wait for beam to insert monitor, beam is " + valueBeam);
            		return false;
            	}
        		
        		
                DaqJob setJob = new DaqJob(source, disposition, item, immediate, user, setControl);
                pt("num107 set IN! monitor");
                setJob.start();
                // waitForCompletion keeps the order: the PH status poll below starts only after
                // these settings were sent.
                setJob.waitForCompletion();            
                
				pt("107 done set e:m107hv on, e:m107sq off, e:m107ph on");
            } catch (Exception e) {
            	e.printStackTrace();
            	return false;
            }
            
            //set HV and move In?
            try {
	            //moving in? 
            	//only set if it is not on 
            	if(!isPH107on){
        		// Entered only while PH reports off; if PH already reports on, the wait is skipped
        		// and SQ goes on right away.
        		clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_TIMEOUT_MOTION, 12);
        		timeoutMotion107 = clientReadData.getScaled();
        		
	            int i = 0;
	            // Example: a motion timeout of 40 allows up to 40 one-second polls, and the loop
	            // breaks once digitalStatus sets isPH107on. A timeout of 0 or less skips the
	            // polling and leaves only the check below.
	            while( i < timeoutMotion107) {
	            	i++;	            		
	            	if(isPH107on || (timeoutMotion107 <= 0))
	            		break;
	            	Thread.sleep(1000);
	            }          	
	            if(!isPH107on){
	        		logitInfo( "num107 Unable move in monitor in beam after "+timeoutMotion107+" seconds timeout!");	            		           		
            		// Undoes the partial insertion before reporting failure: HV, SQ and PH off,
            		// followed by that method's own wait for PH off.
            		setOut107Monitor();
            		return false;
            	}
	            
            	}
		            
            	//move in 107 monitor 
            	AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
            	// SQ is turned back on only after PH reports on, reusing the shared on holder.
            	AcceleratorDevice device3 = new AcceleratorDevice(E_M107SQ, 3, 0, 0, setting);
	            item1.addDevice(device3);

	            DaqJob setJob1 = new DaqJob(source, disposition, item1,
	                    immediate, user, setControl);
	            //set the job
	            setJob1.start();

	            setJob1.waitForCompletion();	            
            	logitInfo("num107 Succeed in moving in monitor in beam!");
				pt("107 1.end push");
            }catch(Exception ex) {
            	ex.printStackTrace();
				pt("107 2.end push");
            	return true;
            }
        
        return true;
        
	}
    
	/**
	 * Same four-step insertion as setIn107Monitor, using group 108's devices, flags and repository
	 * entries.
	 */
	private boolean setIn108Monitor() {
		pt("108 push in monitor begin ...");
		logitInfo("num108 begin push IN monitor.");
//		first set voltage on and shutter off (if it is not)
            OnceImmediateEvent immediate = new OnceImmediateEvent();
            UserSettingSource source = new UserSettingSource();
            AcceleratorDisposition disposition =
                new AcceleratorDisposition();
            DaqJobControl setControl = new DaqJobControl();
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            SettingHolder setting = new SettingHolder(BasicControlDefs.on);
            AcceleratorDevice device = new AcceleratorDevice(E_M108HV, 3, 0, 0, setting);
            item.addDevice(device);	
            SettingHolder setting1 = new SettingHolder(BasicControlDefs.off);
            AcceleratorDevice device1 = new AcceleratorDevice(E_M108SQ, 3, 0, 0, setting1);
            item.addDevice(device1);
            AcceleratorDevice device2 = new AcceleratorDevice(E_M108PH, 3, 0, 0,setting);
            item.addDevice(device2);

            if(user == null) 
            	user = DaqUser.get();
            
            try {
            	
            	// Wait for maximum time for beam ON, so that 108 can verify and move in
	            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_TIMEOUT_WAITFORBEAM, 12);
	            timeoutWaitBeam108 = clientReadData.getScaled();
	            // Same one-second beam polling as for group 107.
	            int i = 0;
	            while( i < timeoutWaitBeam108) {
	            	i++;
	            	if(valueBeam > BEAM_THREADHOLD)
	            		break;
					if (i == 2)
						logitInfo("num108 wait " + timeoutWaitBeam108
								+ " seconds for beam...");
	            	Thread.sleep(1000);
	            }          	
	            
	            	
        		if( (i >= timeoutWaitBeam108) || (valueBeam < BEAM_THREADHOLD)){
            		pt("108 timeout for insert monitor, still no beam "+ valueBeam);
					logitInfo("num108 Timeout when wait for beam to insert monitor, beam is " + valueBeam);
            		return false;
            	}
        		
        		
                DaqJob setJob = new DaqJob(source, disposition, item, immediate, user, setControl);
                pt("num108 set IN! monitor");
                setJob.start();
                setJob.waitForCompletion();            
                
				pt("108 done set e:m107hv on, e:m107sq off, e:m107ph on");
            } catch (Exception e) {
            	e.printStackTrace();
            	return false;
            }
            
            //set HV and move In?
            try {
	            //moving in? 
            	//only set if it is not on 
            	if(!isPH108on){
        		// Same motion wait on isPH108on as for group 107.
        		clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_TIMEOUT_MOTION, 12);
        		timeoutMotion108 = clientReadData.getScaled();
        		
	            int i = 0;
	            while( i < timeoutMotion108) {
	            	i++;	            		
	            	if(isPH108on || (timeoutMotion108 <= 0))
	            		break;
	            	Thread.sleep(1000);
	            }          	
	            if(!isPH108on){
	        		logitInfo( "num108 Unable move in monitor in beam after "+timeoutMotion108+" seconds timeout!");	            		           		
            		setOut108Monitor();
            		return false;
            	}
	            
            	}
		            
            	//move in 108 monitor 
            	AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
            	AcceleratorDevice device3 = new AcceleratorDevice(E_M108SQ, 3, 0, 0, setting);
	            item1.addDevice(device3);

	            DaqJob setJob1 = new DaqJob(source, disposition, item1,
	                    immediate, user, setControl);
	            //set the job
	            setJob1.start();

	            setJob1.waitForCompletion();	            
            	logitInfo("num108 Succeed in moving in monitor in beam!");
				pt("108 1.end push");
            }catch(Exception ex) {
            	ex.printStackTrace();
				pt("108 2.end push");
            	return true;
            }
        
        return true;
        
	}
	/**
	 * Same four-step insertion as setIn107Monitor, using group 112's devices, flags and repository
	 * entries.
	 */
	private boolean setIn112Monitor() {
		pt("112 push in monitor begin ...");
		logitInfo("num112 begin push IN monitor.");
//		first set voltage on and shutter off (if it is not)
            OnceImmediateEvent immediate = new OnceImmediateEvent();
            UserSettingSource source = new UserSettingSource();
            AcceleratorDisposition disposition =
                new AcceleratorDisposition();
            DaqJobControl setControl = new DaqJobControl();
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            SettingHolder setting = new SettingHolder(BasicControlDefs.on);
            AcceleratorDevice device = new AcceleratorDevice(E_M112HV, 3, 0, 0, setting);
            item.addDevice(device);	
            SettingHolder setting1 = new SettingHolder(BasicControlDefs.off);
            AcceleratorDevice device1 = new AcceleratorDevice(E_M112SQ, 3, 0, 0, setting1);
            item.addDevice(device1);
            AcceleratorDevice device2 = new AcceleratorDevice(E_M112PH, 3, 0, 0,setting);
            item.addDevice(device2);

            if(user == null) 
            	user = DaqUser.get();
            
            try {
            	
            	// Wait for maximum time for beam ON, so that 112 can verify and move in
	            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_TIMEOUT_WAITFORBEAM, 12);
	            timeoutWaitBeam112 = clientReadData.getScaled();
	            int i = 0;
	            while( i < timeoutWaitBeam112) {
	            	i++;
	            	if(valueBeam > BEAM_THREADHOLD)
	            		break;
					if (i == 2)
						logitInfo("num112 wait " + timeoutWaitBeam112
								+ " seconds for beam...");
	            	Thread.sleep(1000);
	            }          	
	            
	            	
        		if( (i >= timeoutWaitBeam112) || (valueBeam < BEAM_THREADHOLD)){
            		pt("112 timeout for insert monitor, still no beam "+ valueBeam);
					logitInfo("num112 Timeout when wait for beam to insert monitor, beam is " + valueBeam);
            		return false;
            	}
        		
        		
                DaqJob setJob = new DaqJob(source, disposition, item, immediate, user, setControl);
                pt("num112 set IN! monitor");
                setJob.start();
                setJob.waitForCompletion();            
                
				pt("112 done set e:m107hv on, e:m107sq off, e:m107ph on");
            } catch (Exception e) {
            	e.printStackTrace();
            	return false;
            }
            
            //set HV and move In?
            try {
	            //moving in? 
            	//only set if it is not on 
            	if(!isPH112on){
        		// Same motion wait on isPH112on as for group 107.
        		clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_TIMEOUT_MOTION, 12);
        		timeoutMotion112 = clientReadData.getScaled();
        		
	            int i = 0;
	            while( i < timeoutMotion112) {
	            	i++;	            		
	            	if(isPH112on || (timeoutMotion112 <= 0))
	            		break;
	            	Thread.sleep(1000);
	            }          	
	            if(!isPH112on){
	        		logitInfo( "num112 Unable move in monitor in beam after "+timeoutMotion112+" seconds timeout!");	            		           		
            		setOut112Monitor();
            		return false;
            	}
	            
            	}
		            
            	//move in 112 monitor 
            	AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
            	AcceleratorDevice device3 = new AcceleratorDevice(E_M112SQ, 3, 0, 0, setting);
	            item1.addDevice(device3);

	            DaqJob setJob1 = new DaqJob(source, disposition, item1,
	                    immediate, user, setControl);
	            //set the job
	            setJob1.start();

	            setJob1.waitForCompletion();	            
            	logitInfo("num112 Succeed in moving in monitor in beam!");
				pt("112 1.end push");
            }catch(Exception ex) {
            	ex.printStackTrace();
				pt("107 2.end push");
            	return true;
            }
        
        return true;
        
	}
    
	/**
	 * Same four-step insertion as setIn107Monitor, for group 121; operateMonitor calls it and
	 * dwells only when it returns true.
	 */
	private boolean setInMonitor() {
		pt("121 push in monitor begin ...");
		logitInfo("num121 begin push IN monitor.");
//		first set voltage on and shutter off (if it is not)
            OnceImmediateEvent immediate = new OnceImmediateEvent();
            UserSettingSource source = new UserSettingSource();
            AcceleratorDisposition disposition =
                new AcceleratorDisposition();
            DaqJobControl setControl = new DaqJobControl();
            AcceleratorDevicesItem item = new AcceleratorDevicesItem();
            SettingHolder setting = new SettingHolder(BasicControlDefs.on);
            AcceleratorDevice device = new AcceleratorDevice(E_M121HV, 3, 0, 0, setting);
            item.addDevice(device);	
            SettingHolder setting1 = new SettingHolder(BasicControlDefs.off);
            AcceleratorDevice device1 = new AcceleratorDevice(E_M121SQ, 3, 0, 0, setting1);
            item.addDevice(device1);
            AcceleratorDevice device2 = new AcceleratorDevice(E_M121PH, 3, 0, 0,setting);
            item.addDevice(device2);

            if(user == null) 
            	user = DaqUser.get();
            
            try {
            	
            	// Wait for maximum time for beam ON, so that 121 can verify and move in
	            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_WAITFORBEAM, 12);
	            timeoutWaitBeam = clientReadData.getScaled();
	            // Starts at 0 on each call, so every cycle gets the full wait-for-beam time.
	            int i = 0;
	            while( i < timeoutWaitBeam) {
	            	i++;
	            	if(valueBeam > BEAM_THREADHOLD)
	            		break;
					if (i == 2)
						logitInfo("wait " + timeoutWaitBeam
								+ " seconds for beam...");
	            	Thread.sleep(1000);
	            }          	
	            
	            	
        		if( (i >= timeoutWaitBeam) || (valueBeam < BEAM_THREADHOLD)){
            		pt("121 timeout for insert monitor, still no beam "+ valueBeam);
					logitInfo("num121 Timeout when wait for beam to insert monitor, beam is " + valueBeam);
            		return false;
            	}
        		
        		
                // Built only after the beam check passes, so no setting is sent when the beam
                // never arrives.
                DaqJob setJob = new DaqJob(source, disposition, item, immediate, user, setControl);
                pt("121 set IN! monitor");
                setJob.start();
                setJob.waitForCompletion();            
                
				pt("121 done set e:m121hv on, e:m121sq off, e:m121ph on");
            } catch (Exception e) {
            	e.printStackTrace();
            	return false;
            }
            
            //set HV and move In?
            try {
	            //moving in? //wait for 121 
            	//only set if it is not on 
            	if(!isPHon){
        		clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_MOTION, 12);
        		timeoutMotion = clientReadData.getScaled();
        		
	            int i = 0;
	            while( i < timeoutMotion) {
	            	i++;	            		
	            	if(isPHon || (timeoutMotion <= 0))
	            		break;
	            	Thread.sleep(1000);
	            }          	
	            // Checked after the loop rather than taken from how it ended, because the loop
	            // also ends when the counter reaches the timeout.
	            if(!isPHon){
	        		logitInfo( "num121 Unable move in monitor in beam after "+timeoutMotion+" seconds timeout!");	            		           		
            		// Runs on the same timer thread, so the removal completes before
            		// operateMonitor sees false.
            		setOutMonitor();
            		return false;
            	}
	            
            	}
		            
            	//move in 121 monitor 
            	AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
            	AcceleratorDevice device3 = new AcceleratorDevice(E_M121SQ, 3, 0, 0, setting);
	            item1.addDevice(device3);

	            DaqJob setJob1 = new DaqJob(source, disposition, item1,
	                    immediate, user, setControl);
	            //set the job
	            setJob1.start();

	            setJob1.waitForCompletion();	            
            	logitInfo("num121 Succeed in moving in monitor in beam!");
				pt("121 1.end push");
            }catch(Exception ex) {
            	ex.printStackTrace();
				pt("121 2.end push");
            	return true;
            }
        
        return true;
        
	}
	
	/**
	 * Removes group 107. One immediate job sets HV, SQ and PH off; if PH reports on, it polls once
	 * a second up to the motion timeout for it to report off, then sends SQ on. If PH still
	 * reports on after the wait, the method returns with SQ left off. An exception in the first
	 * job is printed, and the wait and SQ step still run.
	 */
	private void setOut107Monitor() {
		pt("107 set out monitor begin ...");
		logitInfo("num107 begin pull OUT monitor ...");
		
		OnceImmediateEvent immediate = new OnceImmediateEvent();	    
        UserSettingSource source = new UserSettingSource();
        AcceleratorDisposition disposition =
            new AcceleratorDisposition();
        DaqJobControl setControl = new DaqJobControl();
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        SettingHolder setting = new SettingHolder(BasicControlDefs.on);
        SettingHolder setting1 = new SettingHolder(BasicControlDefs.off);
        
        
		try {
		    //set three to 107 monitor out
        	AcceleratorDevice device4 = new AcceleratorDevice(E_M107HV, 3, 0, 0,setting1);
	        item.addDevice(device4);
	        AcceleratorDevice device5 = new AcceleratorDevice(E_M107SQ, 3, 0, 0,setting1);
	        item.addDevice(device5);
	        AcceleratorDevice device6 = new AcceleratorDevice(E_M107PH, 3, 0, 0,setting1);
	        item.addDevice(device6);
	        

	        if(user == null) 
	        	user = DaqUser.get();
	        
	        DaqJob setJob = new DaqJob(source, disposition, item, immediate,
	            user, setControl);
	        //set the job
	        pt("107 set OUT monitor");
	        setJob.start();

	        setJob.waitForCompletion();	        
	        pt("107 done set out, e:m107hv off, e:m107sq off, e:m107ph off");
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
        
//        moving out?
    	try {
    		//only set if it is on 
        	if(isPH107on){
    		clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_107_TIMEOUT_MOTION, 12);
    		timeoutMotion107 = clientReadData.getScaled();
    		
            int i = 0;
            // Example: with a motion timeout of 40 and PH reporting off after 12 seconds, the loop
            // breaks on the 13th pass.
            while( i < timeoutMotion107) {
            	i++;
            	
            	if( ! isPH107on || (timeoutMotion107 <= 0))
            		break;
            	Thread.sleep(1000);
            }          	
        		//check if monitor is really out
            	if(isPH107on){
            		logitInfo("num107 Unable moving out monitor after "+timeoutMotion107+" seconds timeout.");
            		return;
            	}
        	
            }
    		logitInfo( "num107 Succeed in moving out monitor from beam.");	            		           		
        	//now set 107 sq to on
            
            AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
        	// Reached when PH reported off within the wait or was already off before it.
        	AcceleratorDevice device7 = new AcceleratorDevice(E_M107SQ, 3, 0, 0, setting);
	        item1.addDevice(device7);
	        DaqJob setJob1 = new DaqJob(source, disposition, item1,
                    immediate, user, setControl);
            //set the job
            setJob1.start();

            setJob1.waitForCompletion();	  
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        pt("107 end pull out monitor");
	}
	
	/**
	 * Same removal sequence as setOut107Monitor, using group 108's devices, flag and motion entry.
	 */
	private void setOut108Monitor() {
		pt("108 set out monitor begin ...");
		logitInfo("num108 begin pull OUT monitor ...");
		
		OnceImmediateEvent immediate = new OnceImmediateEvent();	    
        UserSettingSource source = new UserSettingSource();
        AcceleratorDisposition disposition =
            new AcceleratorDisposition();
        DaqJobControl setControl = new DaqJobControl();
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        SettingHolder setting = new SettingHolder(BasicControlDefs.on);
        SettingHolder setting1 = new SettingHolder(BasicControlDefs.off);
        
        
		try {
		    //set three to 108 monitor out
        	AcceleratorDevice device4 = new AcceleratorDevice(E_M108HV, 3, 0, 0,setting1);
	        item.addDevice(device4);
	        AcceleratorDevice device5 = new AcceleratorDevice(E_M108SQ, 3, 0, 0, setting1);
	        item.addDevice(device5);
	        AcceleratorDevice device6 = new AcceleratorDevice(E_M108PH, 3, 0, 0, setting1);
	        item.addDevice(device6);
	        

	        if(user == null) 
	        	user = DaqUser.get();
	        
	        DaqJob setJob = new DaqJob(source, disposition, item, immediate,
	            user, setControl);
	        //set the job
	        pt("108 set OUT monitor");
	        setJob.start();

	        setJob.waitForCompletion();	        
	        pt("108 done set out, e:m108hv off, e:m108sq off, e:m108ph off");
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
        
//        moving out?
    	try {
    		//only set if it is on 
        	if(isPH108on){
    		clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_108_TIMEOUT_MOTION, 12);
    		timeoutMotion108 = clientReadData.getScaled();
    		
            int i = 0;
            while( i < timeoutMotion108) {
            	i++;
            	
            	if( ! isPH108on  || (timeoutMotion108 <= 0))
            		break;
            	Thread.sleep(1000);
            }          	
        		//check if monitor is really out
            	if(isPH108on){
            		logitInfo("num108 Unable moving out monitor after "+timeoutMotion108+" seconds timeout.");
            		return;
            	}
        	
            }
    		logitInfo( "num108 Succeed in moving out monitor from beam.");	            		           		
        	//now set 108 sq to on
            
            AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
        	AcceleratorDevice device7 = new AcceleratorDevice(E_M108SQ, 3, 0, 0, setting);
	        item1.addDevice(device7);
	        DaqJob setJob1 = new DaqJob(source, disposition, item1,
                    immediate, user, setControl);
            //set the job
            setJob1.start();

            setJob1.waitForCompletion();	  
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        pt("108 end pull out monitor");
	}
	
	/**
	 * Same removal sequence as setOut107Monitor, using group 112's devices, flag and motion entry.
	 */
	private void setOut112Monitor() {
		pt("112 set out monitor begin ...");
		logitInfo("num112 begin pull OUT monitor ...");
		
		OnceImmediateEvent immediate = new OnceImmediateEvent();	    
        UserSettingSource source = new UserSettingSource();
        AcceleratorDisposition disposition =
            new AcceleratorDisposition();
        DaqJobControl setControl = new DaqJobControl();
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        SettingHolder setting = new SettingHolder(BasicControlDefs.on);
        SettingHolder setting1 = new SettingHolder(BasicControlDefs.off);
        
        
		try {
		    //set three to 112 monitor out
        	AcceleratorDevice device4 = new AcceleratorDevice(E_M112HV, 3, 0, 0,setting1);
	        item.addDevice(device4);
	        AcceleratorDevice device5 = new AcceleratorDevice(E_M112SQ, 3, 0, 0, setting1);
	        item.addDevice(device5);
	        AcceleratorDevice device6 = new AcceleratorDevice(E_M112PH, 3, 0, 0, setting1);
	        item.addDevice(device6);
	        

	        if(user == null) 
	        	user = DaqUser.get();
	        
	        DaqJob setJob = new DaqJob(source, disposition, item, immediate,
	            user, setControl);
	        //set the job
	        pt("112 set OUT monitor");
	        setJob.start();

	        setJob.waitForCompletion();	        
	        pt("112 done set out, e:m112hv off, e:m112sq off, e:m112ph off");
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
        
//        moving out?
    	try {
    		//only set if it is on 
        	if(isPH112on){
    		clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_112_TIMEOUT_MOTION, 12);
    		timeoutMotion112 = clientReadData.getScaled();
    		
            int i = 0;
            while( i < timeoutMotion112) {
            	i++;
            	
            	if( ! isPH112on  || (timeoutMotion112 <= 0))
            		break;
            	Thread.sleep(1000);
            }          	
        		//check if monitor is really out
            	if(isPH112on){
            		logitInfo("num112 Unable moving out monitor after "+timeoutMotion112+" seconds timeout.");
            		return;
            	}
        	
            }
    		logitInfo( "num112 Succeed in moving out monitor from beam.");	            		           		
        	//now set 112 sq to on
            
            AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
        	AcceleratorDevice device7 = new AcceleratorDevice(E_M112SQ, 3, 0, 0, setting);
	        item1.addDevice(device7);
	        DaqJob setJob1 = new DaqJob(source, disposition, item1,
                    immediate, user, setControl);
            //set the job
            setJob1.start();

            setJob1.waitForCompletion();	  
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        pt("112 end pull out monitor");
	}
	
	/**
	 * Same removal sequence as setOut107Monitor for group 121; it is called from operateMonitor
	 * after the dwell and from setInMonitor on a motion timeout.
	 */
	private void setOutMonitor() {
		pt("121 set out monitor begin ...");
		logitInfo("num121 begin pull OUT monitor ...");
		
		OnceImmediateEvent immediate = new OnceImmediateEvent();	    
        UserSettingSource source = new UserSettingSource();
        AcceleratorDisposition disposition =
            new AcceleratorDisposition();
        DaqJobControl setControl = new DaqJobControl();
        AcceleratorDevicesItem item = new AcceleratorDevicesItem();
        SettingHolder setting = new SettingHolder(BasicControlDefs.on);
        SettingHolder setting1 = new SettingHolder(BasicControlDefs.off);
        
        
		try {
		    //set three to 121 monitor out
        	AcceleratorDevice device4 = new AcceleratorDevice(E_M121HV, 3, 0, 0,setting1);
	        item.addDevice(device4);
	        AcceleratorDevice device5 = new AcceleratorDevice(E_M121SQ, 3, 0, 0, setting1);
	        item.addDevice(device5);
	        AcceleratorDevice device6 = new AcceleratorDevice(E_M121PH, 3, 0, 0, setting1);
	        item.addDevice(device6);
	        

	        if(user == null) 
	        	user = DaqUser.get();
	        
	        DaqJob setJob = new DaqJob(source, disposition, item, immediate,
	            user, setControl);
	        //set the job
	        pt("121 set OUT monitor");
	        setJob.start();

	        setJob.waitForCompletion();	        
	        pt("121 done set out, e:m121hv off, e:m121sq off, e:m121ph off");
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
        
//        moving out?
    	try {
    		//only set if it is on 
        	if(isPHon){
    		// Re-read here too, so removal uses the current motion timeout, not the value cached
    		// at insertion.
    		clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_MOTION, 12);
    		timeoutMotion = clientReadData.getScaled();
    		
            int i = 0;
            while( i < timeoutMotion) {
            	i++;
            	
            	if( ! isPHon  || (timeoutMotion <= 0))
            		break;
            	Thread.sleep(1000);
            }          	
        		//check if monitor is really out
            	if(isPHon){
            		logitInfo("num121 Unable moving out monitor after "+timeoutMotion+" seconds timeout.");
            		return;
            	}
        	
            }
    		logitInfo( "num121 Succeed in moving out monitor from beam.");	            		           		
        	//now set 121 sq to on
            
            AcceleratorDevicesItem item1 = new AcceleratorDevicesItem();
        	AcceleratorDevice device7 = new AcceleratorDevice(E_M121SQ, 3, 0, 0, setting);
	        item1.addDevice(device7);
	        DaqJob setJob1 = new DaqJob(source, disposition, item1,
                    immediate, user, setControl);
            //set the job
            setJob1.start();

            setJob1.waitForCompletion();	  
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        pt("121 end pull out monitor");
	}
	
    /**
     * Console trace prefixed "num121 ", printed only while classBugs is true; it is static so that
     * logitInfo can call it.
     */
    public static void pt(String msg) {
        if(classBugs) System.out.println("num121 "+msg);
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void setClassBugs(boolean classBugs) {
        Num121.classBugs = classBugs;
    }

    /**
     * Field initializers, including the repository lookup, run after super(num) and before
     * thisClient is set.
     */
    public Num121(OpenAccessClient num) {
        super(num);
        thisClient = this;
    }

    /**
     * Stores the on/off state of one of the twelve group devices, chosen by device index. A
     * non-zero error code returns early and keeps the previous flag, so a failing status read can
     * leave a move loop waiting until its timeout. Indexes not listed are ignored.
     */
    @Override
    public void digitalStatus(WhatDaq daq, int deviceStatus, int errorCode,
            Date whenGood, CollectionContext collectContext,
            Object originalStatus) {
    		
	    	String chan = daq.getDeviceName();
			if(errorCode != 0) {
	    			pt("reading status error "+ chan);
	    			return;
	    	}
			
			// The index, not the name, selects the flag, since the E_ fields are the same indexes
			// the reading job was built with.
			int what = daq.getDeviceIndex();
			BasicStatus bs = (BasicStatus)originalStatus;
			
			if(what == E_M121PH) {
				isPHon = bs.isOn();
			}else if(what == E_M121HV) {
				isHVon = bs.isOn();				
			}else if(what == E_M121SQ) {
				isSQon = bs.isOn();		
			}
			// for 107
			else if(what == E_M107PH) {
				isPH107on = bs.isOn();
			}else if(what == E_M107HV) {
				isHV107on = bs.isOn();				
			}else if(what == E_M107SQ) {
				isSQ107on = bs.isOn();		
			}else if(what == E_M108PH) {
				isPH108on = bs.isOn();
			}else if(what == E_M108HV) {
				isHV108on = bs.isOn();				
			}else if(what == E_M108SQ) {
				isSQ108on = bs.isOn();		
			}else if(what == E_M112PH) {
				isPH112on = bs.isOn();
			}else if(what == E_M112HV) {
				isHV112on = bs.isOn();				
			}else if(what == E_M112SQ) {
				isSQ112on = bs.isOn();		
			}
    		

    }

    /**
     * Keeps only SE_BEAM, matched by name ignoring case; other readings are dropped. An error code
     * leaves valueBeam at its previous value, which the beam waits keep using.
     */
    @Override
    public void reading(WhatDaq daq, int deviceStatus, int errorCode,
            Date whenGood, CollectionContext collectContext, double originalData) {
		String chan = daq.getDeviceName();
		
		if(errorCode != 0) {
			System.out.println("reading error "+ chan);
			return;
		}
		
		if(chan.equalsIgnoreCase(SE_BEAM)) {
			valueBeam = originalData;
		}
    }

    
	/**
	 * Observer for every entry registered in initParameters. It reads the new scaled value, then
	 * matches the entry name against the sixteen names. Timeout entries only refresh the cache,
	 * while an execute-time entry also sets its group's enable flag from the sign and calls that
	 * group's resetTimer. Example: E:EXE107 set to 6.75 enables 107 and schedules it daily at
	 * 06:45:05; set to -1, it disables 107 and cancels its timer.
	 */
	@Override
	public int afterUserSettingData(OpenAccessClientData clientData,
			WhatDaq daq, int errorCode, int deviceStatus, byte[] originalData,
			Date whenGood) {
		String chan = daq.getDeviceName();
		double value = 0;
		
		try {
			// If getScaled throws, value stays 0, so an execute-time entry is then handled as 0:
			// enabled and scheduled at 23:00:05.
			value = ((OpenAccessClientReadingSettingData)clientData).getScaled();
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		pt("after setting "+ chan);
		// A setting error is only printed; the value is still applied below.
		if(errorCode != 0) {
			System.out.println("set error for "+ chan);	
		}
		
		if(chan.equalsIgnoreCase(SE_EXECUTE_TIME)){
			executeTime = value;
			// Zero counts as enabled; only a negative value disables.
			if(executeTime < 0) {
				isEnable = false;
				pt("121 timer is disabled!!!!");
			}
			else 
				isEnable = true;
			// Reschedules on this callback's thread at once; a cycle already running on the old
			// timer is not interrupted.
			resetTimer();
		}else if(chan.equalsIgnoreCase(SE_TIMEOUT_MOTION)){
			// Timeout changes take effect at the next use, and the operate and set methods re-read
			// the repository entry before each use anyway.
			timeoutMotion = value;		
		}else if(chan.equalsIgnoreCase(SE_TIMEOUT_WAITFORBEAM)){
			timeoutWaitBeam = value;		
		}else if(chan.equalsIgnoreCase(SE_TIMEOUT_INSIDEBEAM)){
			timeoutInsideBeam = value;		
		}else if (chan.equalsIgnoreCase(SE_107_EXECUTE_TIME)){
			executeTime107 = value;	
			if(executeTime107 < 0) {
				isEnable107 = false;
				pt("107 timer is disabled!!!!");
			}
			else 
				isEnable107 = true;
			resetTimer107();
		}else if(chan.equalsIgnoreCase(SE_107_TIMEOUT_MOTION)){
			timeoutMotion107 = value;		
		}else if(chan.equalsIgnoreCase(SE_107_TIMEOUT_WAITFORBEAM)){
			timeoutWaitBeam107 = value;		
		}else if(chan.equalsIgnoreCase(SE_107_TIMEOUT_INSIDEBEAM)){
			timeoutInsideBeam107 = value;		
		}//for 108 and 112
		else if (chan.equalsIgnoreCase(SE_108_EXECUTE_TIME)){
			executeTime108 = value;	
			if(executeTime108 < 0) {
				isEnable108 = false;
				pt("108 timer is disabled!!!!");
			}
			else 
				isEnable108 = true;
			resetTimer108();
		}else if(chan.equalsIgnoreCase(SE_108_TIMEOUT_MOTION)){
			timeoutMotion108 = value;		
		}else if(chan.equalsIgnoreCase(SE_108_TIMEOUT_WAITFORBEAM)){
			timeoutWaitBeam108 = value;		
		}else if(chan.equalsIgnoreCase(SE_108_TIMEOUT_INSIDEBEAM)){
			timeoutInsideBeam108 = value;		
		}else if (chan.equalsIgnoreCase(SE_112_EXECUTE_TIME)){
			executeTime112 = value;	
			if(executeTime112 < 0) {
				isEnable112 = false;
				pt("112 timer is disabled!!!!");
			}
			else 
				isEnable112 = true;
			resetTimer112();
		}else if(chan.equalsIgnoreCase(SE_112_TIMEOUT_MOTION)){
			timeoutMotion112 = value;		
		}else if(chan.equalsIgnoreCase(SE_112_TIMEOUT_WAITFORBEAM)){
			timeoutWaitBeam112 = value;		
		}else if(chan.equalsIgnoreCase(SE_112_TIMEOUT_INSIDEBEAM)){
			timeoutInsideBeam112 = value;		
		}
		
		
		return 0;
	}
	
    /**
     * Writes one message to the shared log by calling a database function through DbServer, and
     * echoes it through pt. A failed query is printed, and the caller continues.
     */
    public static void logitInfo(String row40) {
        pt("log info "+row40);
        int work_order = 0;
        String row80 = null;
        String row8 = "NUM121";
        int decade = 0;
        short dqType = 3;

        // Only the message comes from the caller, and it passes through DbServer.PQLQuote before
        // going into the statement; every other argument is fixed in this method.
        String sql=
			"SELECT oacuser.write_shared_log_entry ( 'oacnm121', 0, 'NUM121___0', 0, "
			+ DbServer.PQLQuote(row40)+ ", "
			+dqType+", "+ work_order + ", 0, '" + row8 + "', " + decade + ", " + 0
			+ ", 0 ) ";
       
        try{
        	DbServer.getDbServer("adbs").executeQuery(sql);
        
        }catch(Exception e) {
        	e.printStackTrace();
        }
        
    }
}
