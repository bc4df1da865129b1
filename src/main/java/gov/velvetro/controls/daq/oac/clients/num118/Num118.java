/*
 * Runs an open-access client that, on up to 12 daily schedules, inserts a beam monitor, leaves it
 * in the beam for a set time and then pulls it out. After the first download-complete callback,
 * init loads the settings, subscribes to them and starts a 500 ms reading job. That job's reading
 * and digitalStatus callbacks keep the beam value and the HV, PH and SQ on flags current. A user
 * setting of the execute-time array arrives in afterUserSettingData, which enables or disables
 * that slot and rebuilds its Timer. Each slot's NumTimerTask calls setInMonitor, sleeps, then
 * calls setOutMonitor, polling flags that the callbacks update on another thread.
 */
package gov.velvetro.controls.daq.oac.clients.num118;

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

public class Num118 extends OpenAccessClientStub implements AfterUserSettingObserver, ReadingCallback, DigitalStatusCallback, DbServer.Constants
{
    // debug
    static Num118 thisClient = null;
	/**
	 * Gates all pt output; when false, pt prints nothing, but logitInfo still writes to the
	 * database.
	 */
	public static boolean classBugs = true;
    
    // start number
    static int numDownloadComplete = 0;
    
    /**
     * Initialized after the stub's constructor has run; every getClientData call in this class
     * goes through it.
     */
    OpenAccessClientDataRepository repository = getClientRepository();
    OpenAccessClientStatusData clientStatusData = null;
    /**
     * Reused as a scratch handle by initParameters, operateMonitor, setInMonitor and
     * setOutMonitor; each use fetches it again right before reading from it.
     */
    OpenAccessClientReadingSettingData clientReadData = null;

    // let's say use PH quen, which is the same as phool_quench
    // it is used here for each monitor's HV control
    protected int E_M118PH = 195102;  
    /**
     * Device indices that digitalStatus compares against whatDaq.getDeviceIndex(); the same values
     * build the setting devices and the reading job.
     */
    protected int E_M118HV = 195099;
    protected int E_M118SQ = 195109;    // monitor machine monitor
    
    // each monitor's status
    private boolean isPHon = false;
    /**
     * Written by digitalStatus on the reading job's thread; setInMonitor and setOutMonitor poll
     * isPHon once a second to learn whether a motion has finished.
     */
    private boolean isHVon = false;
    private boolean isSQon = false;
   
    // time settings
    protected String SE_EXECUTE_TIME = "E:EXE118";
    /**
     * These names are both passed to getClientData and compared case-insensitively in
     * afterUserSettingData.
     */
    protected String SE_TIMOUT_INSIDEBEAM = "E:INT118";
    protected String SE_TIMEOUT_MOTION = "E:MOT118";
    protected String SE_TIMEOUT_WAITFORBEAM = "E:BMT118";
    
    // 12 execute times
    double[] executeTime = new double[12];
    /**
     * All three timeouts are in seconds: the wait loops count one per 1000 ms sleep, and the
     * inside-beam value is multiplied by 1000 before sleeping.
     */
    double timeoutInsideBeam = 0.0;
    double timeoutMotion = 0.0;
    double timeoutWaitBeam = 0.0;
    
    /**
     * Fetched in init, and fetched again by setInMonitor and setOutMonitor if it is still null.
     */
    DaqUser user;
    
    // beam part parameters
    protected String SE_BEAM = "E:TORTGT";
    /**
     * The beam reading must exceed this value to end the wait in setInMonitor early; a reading
     * below it after the wait makes the insertion fail.
     */
    static double BEAM_THREADHOLD = 0.1;
    /**
     * Starts below the threshold, so no insertion proceeds until the reading job has delivered a
     * beam value.
     */
    double valueBeam = -1.0;
    
    // job for reading monitor status
    DaqJob readingJob;
    DaqJob readStatusJob;
 
    // event
    Timer[] timer = new Timer[12];
    /**
     * One Timer and one task per slot. Both entries are null after resetTimer runs on a disabled
     * slot, and each reschedule makes a fresh pair.
     */
    TimerTask[] timertask = new TimerTask[12];

    // daylight save time flag , initialized once at init()
    public static GregorianCalendar cal = new GregorianCalendar();
    /**
     * Per-slot record of whether daylight time was in effect. Each task run compares its own entry
     * against the current state to notice a switch.
     */
    public static boolean[] isDST = new boolean[12];
    
    // disable one monitor but not the timer, if execute[i] < 0, means this monitor should not be operated, it is just disabled! 
    private boolean[] isEnable = new boolean[12];

    /**
     * The static counter lets only the first call run init. On that call it becomes 1 and passes;
     * later calls reach 2 or more and return. Because the counter is static, it counts calls
     * across all instances.
     */
    public void clientDownloadComplete( boolean downloaded)
    {
    	pt("Num118 clientDownloadComplete() begin " + numDownloadComplete);
    	
    	// let's wait twice and do init(), since there are 2 downloaded completed
    	numDownloadComplete++;
    	if(numDownloadComplete >= 2)
    	{
    		pt("redundent dowload, do nothing ...");
    		return;
    	}
 
    	// initialize
        init();
        
        // log it
        pt("end clientDownloadComplete()");
    	logitInfo("java OAC NUM118 started.");
    	
    }
    
    /**
     * Builds a new instance on each call; the constructor also stores that instance in thisClient.
     */
    public static Num118 getNum118()
    {
    	Num118 rtnClient = new Num118(OpenAccessHost.getClient("NUM118"));
    	return rtnClient;
    }
    
    private void init()
    {
    	pt("\r\n\r\n num118 init start, is enable[0] = " + isEnable[0]);
    	
    	// cal is public and static, so it is rebuilt here if it has been cleared.
    	if(cal == null)
    	{
    		cal = new GregorianCalendar();
    	}
    	
    	// All 12 slots start from the same daylight state, taken now; each task later compares and
    	// updates only its own entry.
    	isDST[0] = cal.getTimeZone().inDaylightTime(new Date());
    	for(int i=1; i<12; i++)
    	{
    		isDST[i] = isDST[0];
    	}
    	
    	try
    	{
    		// user is obtained before startReadJob, which passes it to its DaqJob. Any exception
    		// here skips the remaining steps and is only printed.
    		user = DaqUser.get();
    		
            initParameters();
            
            startReadJob();
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}

        pt("end init");
    }

    private void initParameters()
    {
    	pt("begin init parameters");
    	
    	try
    	{
            // initially, all execute time disabled ! user need to enable it
            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_EXECUTE_TIME, 13);
            clientReadData.addObserver(this);
            // Stores -(14.5 + 2i) as each slot's default, so slot 0 gets -14.5 and slot 11 gets
            // -36.5. Every default is negative, the same sign that afterUserSettingData treats as
            // disabled.
            for(int i=0; i<12; i++) 
            {
            	clientReadData.putScaledCopyDataBase(i, -(14.5+i*2));
            	
            	// initialy, this monitor should not be operated!!!!!!
            	isEnable[i] = false;
            }
            
            // timeout setting
            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_MOTION, 13);
            // Defaults in seconds: motion 40, wait for beam 600 (10 minutes), inside beam 900 (15
            // minutes).
            clientReadData.putScaledCopyDataBase(0, 40);
            clientReadData.addObserver(this);
            
            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_WAITFORBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 10*60);
            clientReadData.addObserver(this);
            
            // read internal tiemout
            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMOUT_INSIDEBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 15*60);
            clientReadData.addObserver(this);
            
            // read executetime
            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_EXECUTE_TIME, 12);
            // The second pass fetches the same names with 12 instead of 13, registers the observer
            // on that handle, and copies the scaled values into the fields.
            clientReadData.addObserver(this);
            for(int i=0; i<12; i++)
            {
                executeTime[i] = clientReadData.getScaled(i);
            }
            
            // read timeout mortion
            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_MOTION, 12);
            clientReadData.addObserver(this);
            timeoutMotion = clientReadData.getScaled();
     
            // read timeout waitforbeam
            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_WAITFORBEAM, 12);
            clientReadData.addObserver(this);
            timeoutWaitBeam = clientReadData.getScaled();
            
            // read internal timeout
            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMOUT_INSIDEBEAM, 12);
            clientReadData.addObserver(this);
            timeoutInsideBeam = clientReadData.getScaled();   
    
            pt("end initParameters() execute[0]=" + executeTime[0] + " motiontimeout=" + timeoutMotion + " waitBeamtimeout=" + timeoutWaitBeam + " inside=" + timeoutInsideBeam);
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Daily task for one slot; id selects which isEnable, isDST, timer and timertask entry it
     * uses. count only feeds the debug print.
     */
    public class NumTimerTask extends TimerTask
    {
    	int count = 0;
    	int id = 0;
    	public NumTimerTask(int startID)
    	{
    		id = startID;
    	}

		public void run()
    	{
            count++;
            pt(id +" id timer run at " + (new Date()) + " count=" + count + " isEnable " + isEnable[id]);
            
            // if this client is not enable!
            if(isEnable[id] == false)
            {
            	// Returning here also skips the daylight check, so a disabled slot never
            	// reschedules itself.
            	pt("operation is disabled!!! ");
            	return;
            }
            
            
            // do operation
            operateMonitor();
            
            
            // check DST
            
            if(cal==null)
            {
            	cal = new GregorianCalendar();
            }
            
            // A fixed 86,400,000 ms period does not follow a clock shift, so on a change the slot
            // is rebuilt to fire at its wall-clock time again. The check runs after
            // operateMonitor, so the first run after a shift still fires at the old offset.
            if(isDST[id] != cal.getTimeZone().inDaylightTime(new Date()))
            {
            	// dst changed, need to reset timer of this id
            	isDST[id] = cal.getTimeZone().inDaylightTime(new Date());
            	pt("\r\n DST change");	
            	// This cancels the Timer that is running this very task. Timer.cancel lets the
            	// current run finish, and createTimer then schedules a new Timer for the next
            	// wall-clock time.
            	resetTimer(id);
            	
            }
    	}
		
		/**
		 * Runs the in/out sequence. Withdrawal is skipped when insertion reports false; a motion
		 * timeout in setInMonitor sends the out sequence itself.
		 */
		private void operateMonitor()
		{
			pt("begin operator monitor ... ");
			// 0. set in monitor
			try
			{
				boolean rtnBool = setInMonitor();
	            if(rtnBool == false)
	            {
	            	pt("abort operation without set IN....");
	            	return;
	            }

	            
	            // sleep
	            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMOUT_INSIDEBEAM, 12);
	            // Re-read just before sleeping, so a value set while waiting for beam takes
	            // effect. For example, 900 seconds becomes a 900000 ms sleep.
	            timeoutInsideBeam = clientReadData.getScaled();
	            pt("stay inside beam for " + timeoutInsideBeam + " seconds ... ");
            
	            Thread.sleep((int)Math.rint(timeoutInsideBeam*1000));
	            pt("wake from " + timeoutInsideBeam + " seconds sleep.");

	            
	            // set out monitor
	            setOutMonitor();
	            
			}
			catch(Exception ex)
			{
				// An InterruptedException from the sleep lands here, and setOutMonitor is then not
				// called.
				ex.printStackTrace();
			}
		}
    	
    }
    
    /**
     * Returns false when no beam arrives in time, when the first job throws, or when the monitor
     * does not reach the beam within the motion timeout. Otherwise it returns true after restoring
     * SQ, and it also returns true when that second phase throws.
     */
    private boolean setInMonitor()
    {
    	pt("push in monitor begin ...");
    	logitInfo("begin push IN monitor.");
   	
    	// settings
    	OnceImmediateEvent onceEvent = new OnceImmediateEvent();
        UserSettingSource userSource = new UserSettingSource();
        AcceleratorDisposition accVisitor = new AcceleratorDisposition();
        DaqJobControl control = new DaqJobControl();
        AcceleratorDevicesItem single = new AcceleratorDevicesItem();
         
        // One on holder is shared by HV and PH; SQ is set off for the motion and is turned back on
        // once the monitor is in.
        SettingHolder settingHolder = new SettingHolder(BasicControlDefs.on);
        single.addDevice(new AcceleratorDevice(E_M118HV,  3, 0, 0, settingHolder));
        SettingHolder offSettingHolder = new SettingHolder(BasicControlDefs.off);
        single.addDevice(new AcceleratorDevice(E_M118SQ, 3, 0, 0, offSettingHolder));
        
        
        single.addDevice(new AcceleratorDevice(E_M118PH, 3, 0, 0, settingHolder));
        
        if(user == null) user = DaqUser.get();
        
         try
        {
            // wait beam
            clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_WAITFORBEAM, 12);
            timeoutWaitBeam = clientReadData.getScaled();
            int cntSecond = 0;
            // Polls once a second, up to timeoutWaitBeam counts. With a timeout of 600 and a beam
            // of 0.5 already read, the first pass breaks with cntSecond at 1, and the check below
            // passes.
            while(cntSecond < timeoutWaitBeam) // we are waiting!
            {
            	cntSecond++;
            	if(valueBeam > BEAM_THREADHOLD)
            	{
            		break;
            	}
            	
            	// The database entry is written only on the second pass, so a beam that is present
            	// at once produces no wait entry.
            	if(cntSecond == 2) 
            	{
            		logitInfo("wait " + timeoutWaitBeam + " seconds for beam...");
            	}
            	Thread.sleep(1000);
            }
            
            // This also fails when timeoutWaitBeam is 0 or less: the loop does not run, and a
            // cntSecond of 0 already meets the limit.
            if(cntSecond >= timeoutWaitBeam || valueBeam < BEAM_THREADHOLD)
            {
            	pt("timeout for insert monitor, still no beam " + valueBeam);
            	logitInfo("Timeout when wait for beam to insert monitor, beam is " + valueBeam);
            	return false;
            }
            
            DaqJob job = new DaqJob(userSource, accVisitor, single, onceEvent,  user, control);
            pt("set IN! monitor");
	       
            job.start();
	  
            // waitForCompletion blocks this timer thread until the job ends, so the motion wait
            // below starts only after the settings were sent.
            job.waitForCompletion();
	  
            pt("done set e:m118hv on, e:m118sq off, e:m118ph on");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
	  
         try
         {
	        // isPHon is refreshed by digitalStatus every 500 ms; this waits up to timeoutMotion
	        // seconds for it to turn on. A timeoutMotion of 0 skips the wait, so a PH still off
	        // then triggers the pull-out at once.
	        if(isPHon == false) // not successful in moving phquench yet
	        {
		        // check time out before phquen
		        clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_MOTION, 12);
		        timeoutMotion = clientReadData.getScaled();
	
		        // sleep cntSecond until time out
		        int cntSecond = 0;
		        while(cntSecond < timeoutMotion && isPHon == false && timeoutMotion > 0)
		        {
			  	    cntSecond ++;
			  	    Thread.sleep(1000);
		        }
		     
		        if(isPHon == false)
		        {
			  	    // not possible to insert monitor within timeout period
			  	    logitInfo("Unable move in monitor in beam after " + timeoutMotion + " seconds timeout!");
			  	    // Sends all three devices off before reporting failure, so operateMonitor
			  	    // returns without its own sleep and pull-out.
			  	    setOutMonitor();
			  	    return false;
		        }
	 
	        }
	  
		    // turn e:m118sq back on
	        single = new AcceleratorDevicesItem();
	        // Reuses the on holder from the top of the method to switch SQ back on.
	        single.addDevice(new AcceleratorDevice(E_M118SQ, 3, 0, 0, settingHolder));
		      
	        DaqJob job = new DaqJob(userSource, accVisitor, single, onceEvent,  user, control);
	        job.start();
	        job.waitForCompletion();

	        // if we are here, monitor is in
		    logitInfo("Succeed in moving in monitor in beam!");

	        pt("1.end push");
	        return true;
	     }
         catch(Exception ex)
         {
	        ex.printStackTrace();
	     }
	
         pt("2.end push");
         // Reached only when the second phase throws; the result is still true, so operateMonitor
         // goes on to sleep and pull out.
         return true;
    }
    
    /**
     * Sends HV, SQ and PH off, waits up to timeoutMotion seconds for the PH status to read off,
     * and only then switches SQ back on. If PH stays on, it logs and returns with SQ left off. A
     * throw in the first job is printed, and the motion wait still runs.
     */
    private void setOutMonitor()
    {
    	pt("set out monitor begin ...");
    	logitInfo("begin pull OUT monitor ...");
    	
    	// setting data
    	OnceImmediateEvent onceEvent = new OnceImmediateEvent();
        UserSettingSource userSource = new UserSettingSource();
        AcceleratorDisposition accVisitor = new AcceleratorDisposition();
        DaqJobControl control = new DaqJobControl();
        
        AcceleratorDevicesItem single = new AcceleratorDevicesItem();
        SettingHolder settingHolder = new SettingHolder(BasicControlDefs.on);
        SettingHolder offSettingHolder = new SettingHolder(BasicControlDefs.off);
        
        try
        {
            single.addDevice(new AcceleratorDevice(E_M118HV,  3, 0, 0, offSettingHolder));
            single.addDevice(new AcceleratorDevice(E_M118SQ, 3, 0, 0, offSettingHolder));
            single.addDevice(new AcceleratorDevice(E_M118PH, 3, 0, 0, offSettingHolder));
             
            if(user == null) user = DaqUser.get();
            DaqJob job = new DaqJob(userSource, accVisitor, single, onceEvent,  user, control);
			
            pt("set OUT monitor");
            job.start(); 
            job.waitForCompletion();
            pt("done set out, e:m118hv off, e:m118sq off, e:m118ph off");

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        try
        {
	        if(isPHon ==true)
	        {
		       // it is not go out yet
		       clientReadData = (OpenAccessClientReadingSettingData)repository.getClientData(SE_TIMEOUT_MOTION, 12);
		       timeoutMotion = clientReadData.getScaled();
 
		       // wait for timeout for moving out
		       int cntSecond = 0;
		       while(cntSecond < timeoutMotion && isPHon == true && timeoutMotion > 0)
		       {
			     cntSecond ++;
			     Thread.sleep(1000);
		       }
		 
		       if(isPHon == true)
		       {
			     // it is time out and MON is still in monitor
			     logitInfo("Unable moving out monitor after " + timeoutMotion + " seconds timeout.");
    		  
			     return;
		       }
	       }
  
           logitInfo("Succeed in moving out monitor from beam.");
         

           // turn e:m118sq on, the display  
           single = new AcceleratorDevicesItem();
           single.addDevice(new AcceleratorDevice(E_M118SQ, 3, 0, 0, settingHolder));
           DaqJob job = new DaqJob(userSource, accVisitor, single, onceEvent,  user, control);
           job.start();
           job.waitForCompletion();
	
        }
        catch(Exception ex)
        {
	        ex.printStackTrace();
        }
      
        pt("end pull out monitor");
    }
    
    /**
     * A new TimerTask is made each time because java.util.Timer rejects a task that was cancelled
     * or already scheduled.
     */
    private void createTimer(int id)
    {  
    	pt("begin create timer ... ");
    	
    	timertask[id] = new NumTimerTask(id);
    	timer[id] = new Timer();
    	scheduleExecuteTimer(id);
    	
        pt("end create timer");
    }
    
    /**
     * schedule with a period uses fixed-delay repetition: after the first start time, each run is
     * spaced 86,400,000 ms (24 h) after the previous one.
     */
    private void scheduleExecuteTimer(int id)
    {
    	pt("to schedule execute timer " + id + " on " + executeTime[id]);
    	
    	// what time
    	GregorianCalendar curTime = new GregorianCalendar();
    	// curDay is read before the time fields change. If curDay + 1 passes the last day of the
    	// year, the lenient calendar rolls the date into the next year.
    	int curDay = curTime.get(Calendar.DAY_OF_YEAR);
    	
    	// A value of exactly 0.0 maps to 23:00:05 rather than midnight.
    	if(executeTime[id] == 0.0)
    	{
    		// hour=23, minute=0, second=5;
    		curTime.set(Calendar.HOUR_OF_DAY, 23);
    		curTime.set(Calendar.MINUTE, 0);
    		curTime.set(Calendar.SECOND, 5);
    	}
    	else
    	{
    		// Reads executeTime[id] as decimal hours: 14.5 becomes 14:30:05 and 7.25 becomes
    		// 7:15:05, with minutes rounded to the nearest whole minute.
    		int hour = (int)Math.floor(executeTime[id]);
    		int minute = (int)Math.rint((executeTime[id] - hour) * 60);
    	    curTime.set(Calendar.HOUR_OF_DAY, hour);
    	    curTime.set(Calendar.MINUTE, minute);
    	    curTime.set(Calendar.SECOND, 5);
    	}
    	
    	// A start time that is not later than now moves to tomorrow. At 14:40, a setting of
    	// 14.5 moves to tomorrow and 15.0 stays today.
    	if(curTime.getTimeInMillis() <= System.currentTimeMillis())
    	{
    		// it is tomorrow!
    		curTime.set(Calendar.DAY_OF_YEAR, curDay+1);
    	}
    	
    	
    	// set with schedule, repeat once a day
    	timer[id].schedule(timertask[id], curTime.getTime(), 86400000L);
    	
    	logitInfo("New timer " + id + " schedule at " + curTime.getTime());
    }
    
    /**
     * Cancels and clears the slot's Timer and task first, then builds a new pair only for an
     * enabled slot, so a disabled slot ends with both entries null.
     */
    private void resetTimer(int id)
    {
    	pt("begin resetTimer() " + id);
    	
    	if(timer[id] != null)
    	{
    		timer[id].cancel();
    		timer[id] = null;
    	}
    	
    	if(timertask[id] != null)
    	{
    		timertask[id].cancel();
    		timertask[id] = null;
    	}
    	
    	// check if this monitor operation is disabled
    	if(isEnable[id] == false)
    	{
    		pt("timer is disabled, abort reset timer");
    		return;
    	}
    	
    	createTimer(id);
    	pt("end reset timer()");
    }
    
    /**
     * Starts a job that repeats every 500 ms, reading the beam by name and the three status
     * devices by index. DelegatingCallbackDisposition routes the results to reading and
     * digitalStatus on this object.
     */
    private void startReadJob()
    {
        DeltaTimeEvent dEvent = new DeltaTimeEvent(500L);
        DelegatingCallbackDisposition callPosition = new DelegatingCallbackDisposition( this);
        AcceleratorSource aSource = new AcceleratorSource();
       
        AcceleratorDevicesItem allDevices = new AcceleratorDevicesItem();
     
        // beam
        AcceleratorDevice singleDevice = new AcceleratorDevice(SE_BEAM, 12, 0, 0);
        allDevices.addDevice(singleDevice);
        
        // status devices
        singleDevice = new AcceleratorDevice(E_M118HV, 4, 0, 0);
        allDevices.addDevice(singleDevice);
        singleDevice = new AcceleratorDevice(E_M118PH, 4, 0, 0);
        allDevices.addDevice(singleDevice);
        singleDevice = new AcceleratorDevice(E_M118SQ, 4, 0, 0);
        allDevices.addDevice(singleDevice);

        // allDevice has SE_BEAM,  E_M118PH, M118HV, E_M118SQ 
        DaqJobControl control = new DaqJobControl();
        try
        {
            // user must already be set; init fetches it before calling this method.
            readingJob = new DaqJob(aSource, callPosition, allDevices, dEvent,  user, control);
            readingJob.start();
            pt("reading 1 job is started ...");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        pt("end start reading job!");
    }
        	
	public static void pt(String input)
	{
		if(classBugs)
			System.out.println(input);
	}
	
	public static boolean isClassBugs()
	{
		return(classBugs);
	}
	
	public static void setClassBugs( boolean f)
	{
		classBugs = f;
	}
	
    /**
     * thisClient is static, so it points at the most recently built instance.
     */
    public Num118( OpenAccessClient client)
    {
        super( client);
        thisClient = this;
    }
   
    
    // got PH status
	public void digitalStatus( WhatDaq whatDaq, int calledFromSetting, int err, Date when, CollectionContext cc, Object data)
	{
		String deviceName = whatDaq.getDeviceName();
		
		if( err != 0)
		{
			pt("reading status error " + deviceName);
			return;
		}
		
		int devIndex = whatDaq.getDeviceIndex();
		BasicStatus curStatus = (BasicStatus) data;
		// Matches on device index, not name, and casts the data to BasicStatus. An error returns
		// above and leaves the old flag in place, so the polling loops keep seeing the last good
		// status.
		if(devIndex == E_M118PH)
		{
			isPHon = curStatus.isOn();
		} // end phquench
		else if(devIndex == E_M118HV)
		{
			isHVon = curStatus.isOn();
		}
		else if(devIndex == E_M118SQ)
		{
			isSQon = curStatus.isOn();
		}

	}
	
	// got current beam value
	public void reading( WhatDaq whatDaq, int calledFromSetting, int err, Date when, CollectionContext cc, double data)
	{
		String deviceName = whatDaq.getDeviceName();

		if( err != 0)
		{
			System.out.println( "reading error " + deviceName);
			return;
		}

		// beam
		if(deviceName.equalsIgnoreCase(SE_BEAM))
		{
			// Only the beam device is handled here, matched by name case-insensitively; the three
			// status devices report through digitalStatus instead.
			valueBeam  = data;
		}
	}
	
	// set after, user double click for expected device
    // it is called by openaccess client API
    public int afterUserSettingData( OpenAccessClientData dataItem, WhatDaq whatDaq, int err, int requestIdIndex, byte[] byteArray, Date when)
    {
        // If getScaled throws, newSetting stays 0. A nonzero err is printed, but the update still
        // goes ahead, and every path returns 0.
        String deviceName = whatDaq.getDeviceName();
        double newSetting = 0;
        
        try
        {
            newSetting = ((OpenAccessClientReadingSettingData)dataItem).getScaled();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        pt("after setting " + deviceName);
        
        if( err != 0)
        {
            System.out.println("set error for ");
        }

        // E:EXE118 is set ?
        if(deviceName.equalsIgnoreCase(SE_EXECUTE_TIME))
        {
        	// execute time setting, format it, it has 12 elements
        	int id = requestIdIndex/4;
        	
        	// id is requestIdIndex divided by 4, so an index of 20 gives slot 5; that slot's value
        	// is then read fresh from dataItem.
        	try
        	{
        		// A negative time disables the slot and a time of 0 or more enables it. resetTimer
        		// then either drops the timer or rebuilds it, so the new time applies from its
        		// next occurrence.
        		executeTime[id] = ((OpenAccessClientReadingSettingData)dataItem).getScaled(id);
        		pt("execute time changed to " + newSetting + " , offset = "+ requestIdIndex +" , id = " + id + " whatdaq element="+whatDaq.getArrayElement()+", offset="+whatDaq.getOffset());

        		// reset timer on new time
        		if(executeTime[id] < 0)
        		{
        			isEnable[id] = false;	
        			pt(id + " timer is disabled!!!!");
        		}
        		else
        		{
        			isEnable[id] = true;
        		}
        		resetTimer(id);
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        	
        	return 0;
        }
        else if(deviceName.equalsIgnoreCase(SE_TIMEOUT_MOTION))
        {
        	// The motion sequence also re-reads each of these timeouts from the repository right
        	// before using it.
        	timeoutMotion = newSetting;
        }
        else if(deviceName.equalsIgnoreCase(SE_TIMEOUT_WAITFORBEAM))
        {
        	timeoutWaitBeam = newSetting;
        }
        else if(deviceName.equalsIgnoreCase(SE_TIMOUT_INSIDEBEAM))
        {
        	timeoutInsideBeam = newSetting;
        }
         
        return 0;
    }
    
    /**
     * Writes one entry through applog.write_shared_log_entry on the adbs server, with info quoted
     * by PQLQuote. A database failure is printed and never reaches the caller.
     */
    public static void logitInfo(String info)
    {
    	pt("log info " + info);
    	
    	DbServer dbServer = null;
	    String logQuery = "SELECT applog.write_shared_log_entry ( 'oacnm118', 0, 'NUM118___0', 0, " + 
	    			        DbServer.PQLQuote(info) + 
 		       			", 3, 0, 0, 'NUM118', 0, 0, 0 ) ";
		
	    try
		{
            dbServer = DbServer.getDbServer("adbs");
            dbServer.executeQuery(logQuery);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
    

}
