/*
 * Computes a daily summary of stacking and transfer statistics over a 24-hour window and publishes
 * it as fifteen device values. A java.util.Timer runs Updater every 2 s. Between 07:05:01 and
 * 07:05:09 local time, if no run is in progress, Updater sets the BUSY_CALCULATING bit and starts
 * a PbarCalcStats thread for the window that ends 5 minutes before now. That thread fetches logged
 * data through D44Variable, pairs accumulator samples into transfer slots, and walks the logged
 * mode sequence to split the day into stacking and other time. It then writes each result with
 * putScaled and queues all of them to the logger through setStatsDataLogger. The static
 * controlFlags bits and the instance accumulator fields are shared by the timer thread and the
 * calculation thread.
 */
package gov.velvetro.controls.daq.oac.clients.tor910;

import gov.velvetro.controls.applications.osda.D44Variable;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.ClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.ClientLoggingSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;

import java.text.DecimalFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements AcnetErrorCallback so the instance can be handed to ClientLoggingItem, which routes
 * logging errors back to acnetError.
 */
public final class PbarDailyOacCalculator implements AcnetErrorCallback
{
  //required fields
  private DaqUser                            user = null;
  /**
   * Receives progress and trouble reports from the constructor, both threads and
   * setStatsDataLogger; it must be non-null, because the constructor calls it first.
   */
  private OpenAccessClientLog                clientLog = null;
  
  /**
   * Static, so one setting gates the console diagnostics of every instance; changed only through
   * setClassBugs.
   */
  private static boolean                     classBugs = false;

  /**
   * Holds the most recently started calculation thread; each trigger replaces it with a new one.
   */
  private PbarCalcStats                      pbarCalcStats = null;
  
  /**
   * Parallel arrays indexed by transfer slot, sized to the larger of the two accumulator sample
   * counts. In slot j, the BEAM7 reading opens the slot and the BEAM9 reading closes it, since t9
   * - t7 is summed as shot time. The two recycler readings of the same transfer sit beside them.
   */
  private double[]                           loggerABeam7Values = null;
  private long[]                             loggerABeam7Times = null;
  private double[]                           loggerABeam9Values = null;
  private long[]                             loggerABeam9Times = null;
  private double[]                           loggerRBeam0Values = null;
  private double[]                           loggerRBeam1Values = null;

  /**
   * Copy of every V:APSMOD "State" sample in the window, walked in order to find mode transitions.
   */
  private double[]                           loggerAapsmodSetValues = null;

  /**
   * Stack and stash sizes at the two ends of the window; each is 0 when its fetch returned no
   * sample.
   */
  private double                             startStackSize = 0;
  private double                             endStackSize = 0;
  private double                             startStashSize = 0;
  private double                             endStashSize = 0;
  /**
   * Hours spent outside stacking, summed over each other-mode interval from its start to the next
   * stacking or recycler-shot mode, or to the window end.
   */
  private double                             otherDownTime = 0;
  /**
   * Absolute accumulator drops (shot) and recycler gains (got) summed over all slots; A_SHTEFF is
   * 100 times their ratio.
   */
  private double                             sumBeamShot = 0;
  private double                             beamGot = 0;
  private double                             sumBeamGot = 0;
  /**
   * timeShot sums slot durations in hours; shotTime is timeShot plus reverse-proton time.
   */
  private double                             timeShot = 0; 
  private double                             shotTime = 0;
  /**
   * Accumulator growth between transfers, summed in the same units as A:IBEAM and A:BEAM7.
   */
  private double                             pbarsStacked = 0;
  /**
   * The M:TR105B sample being classified; values above 2.0 count as beam pulses.
   */
  private double                             pot = 0;
  private double                             sumTr105B = 0;
  /**
   * Hours left for stacking once other-mode, reverse-proton and shot time are subtracted from the
   * window length.
   */
  private double                             stackingTime = 0;
  private double                             revProtTime = 0;
  /**
   * Mode boundary times in epoch seconds, from Date.getTime()/1000 or from the logged sample
   * times. The one exception is that the final stacking end takes milliseconds from stopDate.
   */
  private long                               startStackingModeTime = 0;
  private long                               endStackingModeTime = 0;
  private long                               startOtherModeTime = 0;
  private long                               endOtherModeTime = 0;
  /**
   * Sample counts of the most recent fetch of each variable, used as loop bounds and array sizes.
   */
  private int                                loggerAIbeamCount = 0; 
  private int                                loggerRIbeamCount = 0;
  private int                                loggerAIbeam7Count = 0;
  private int                                loggerAIbeam9Count = 0;
  private int                                loggerVP701Count = 0;
  private int                                loggerAapsmodSetCount = 0;
  private int                                loggerTr105BCount = 0;
  /**
   * firstMode is the mode at the window start; lastMode holds the latest State value visited by
   * the mode walk, and after the walk it is the final mode of the window.
   */
  private int                                firstMode = 0;
  private int                                lastMode = 0;
  
  /**
   * Bit COMING_OUT_OF_OTHERS_MODE (1) is true while the mode walk is inside a non-stacking mode.
   * Bit BUSY_CALCULATING (2) is true from the trigger until the calculation thread finishes. Being
   * static, these bits are shared by every instance.
   */
  private static BitSet                      controlFlags = null;
  
  //local refs
  private Date                               logNow = null;
  
  /**
   * Clock fields refreshed by Updater on every tick when no calculation is running.
   */
  private long                               checkTimeHours = 0;
  private long                               checkTimeMinutes = 0;
  private long                               checkTimeSeconds = 0;
  /**
   * Window bounds computed by Updater at the trigger and copied into the PbarCalcStats thread.
   */
  private Date                               now = null;
  private Date                               stopDate = null;
  private Date                               startDate = null;
  private long                               nowTime = 0;
  private long                               stopT = 0;
    
  
  /**
   * Bit indices into controlFlags, not mode codes, although their values coincide with
   * SHUTDOWN_MODE and ACCESS_MODE.
   */
  public static final int                    COMING_OUT_OF_OTHERS_MODE = 1;
  public static final int                    BUSY_CALCULATING = 2;
  public static final int                    SHOT_MODE = 20;
  
  /**
   * Mode codes as logged by V:APSMOD, matched by the switches in the mode walk and in the
   * end-of-window handling.
   */
  public final static int                    SHUTDOWN_MODE = 1;
  public final static int					 ACCESS_MODE = 2;
  public final static int					 FAILURE_MODE = 3;
  public final static int					 REPAIR_MODE = 4;
  public final static int					 RECOVERY_MODE = 5;
  public final static int					 STANDBY_MODE = 6;
  public final static int					 STACKING_MODE = 7;
  public final static int					 REVERSE_PROTON_MODE = 8;
  public final static int					 SHOTS_TO_THE_TEV_MODE = 9;
  public final static int							 DECELERATION_MODE = 10;  
  public final static int					 STORE_MODE = 11;
  public final static int					 SHOTS_TO_THE_RECYCLER_MODE = 12;
  public final static int					 STUDIES_MODE = 13;
  public final static int					 ANOTHER_STUDIES_MODE = 14;
  public final static int					 STARTED_IN_STACKING_MODE = 15;
  public final static int					 QUICK_XFER_STUDY = 16;
  public final static int					 ONE_SHOT_BLT = 17;
  public final static int					 ONE_SHOT_TBT = 18;
  public final static int					 ONE_SHOT_XFER = 19;
  public final static int					 ONE_SHOT_COMPLETE = 20;

  
  /**
   * Each A_ index names the same position in deviceNamesSetting, deviceNamesReading,
   * acnetDeviceValues and pbarDailyOacCalculatorDevices.
   */
  public final int                           ALL_ACNET_DEVICE_COUNT = 15;
  private final int                          A_PBARS    = 0;
  private final int                          A_STIME    = 1;
  private final int                          A_STRTAV   = 2;
  private final int                          A_PULSEZ   = 3;
  private final int                          A_BPULSE   = 4;
  private final int                          A_FRCPUL   = 5;
  private final int                          A_CSTRTA   = 6;
  private final int                          A_CSTIME   = 7;
  private final int                          A_RRPBAR   = 8;
  private final int                          A_XFERS    = 9;
  private final int                          A_XFSETS   = 10;
  private final int                          A_XFAVE    = 11;
  private final int                          A_SHTIME   = 12;
  private final int                          A_SHTEFF   = 13;
  private final int                          A_DNTIME   = 14; 
  
  /**
   * Handed to setStatsDataLogger as descriptions; only its length is read there.
   */
  private final String[]                     deviceNamesSetting = {
"A_PBARS","A_STIME","A_STRTAV","A_PULSEZ","A_BPULSE",
    "A_FRCPUL","A_CSTRTA","A_CSTIME","A_RRPBAR",
    "A_XFERS","A_XFSETS","A_XFAVE","A_SHTIME","A_SHTEFF",
    "A_DNTIME" };  

  /**
   * Device names under which the fifteen results are queued to the logger, in A_ index order.
   */
  private final String[]                      deviceNamesReading = {
      "A:PBARS","A:STIME","A:STRTAV","A:PULSEZ","A:BPULSE",
                                           "A:FRCPUL","A:CSTRTA","A:CSTIME","A:RRPBAR",
                                           "A:XFERS","A:XFSETS","A:XFAVE","A:SHTIME","A:SHTEFF",
                                           "A:DNTIME" };  
  
  /**
   * Background thread that drives Updater; created in initProgram.
   */
  private Timer                              calcTimer;

  /**
   * Written by index 0 to 14 in A_ order after each calculation. An array shorter than 15 makes
   * the later writes throw, and each such write is caught on its own.
   */
  private OpenAccessClientReadingSettingData[] pbarDailyOacCalculatorDevices = null;


  /**
   * Stores the collaborators and then starts the polling timer through initProgram, so the object
   * begins watching the clock as soon as it is constructed.
   */
  public PbarDailyOacCalculator( OpenAccessClientReadingSettingData[] pbarDailyOacCalculatorDevices, OpenAccessClientLog clientLog, DaqUser user )
  {
    this.clientLog = clientLog;
    clientLog.updateReport( "PbarDailyOacCalculator() constructor called" );

    this.pbarDailyOacCalculatorDevices = pbarDailyOacCalculatorDevices;
    this.user = user;

    initProgram();
  }


  /**
   * Clears both control bits and schedules Updater to run first after 3 s and then every 2 s.
   * controlFlags is static, so each call replaces the bits seen by every instance, and each call
   * also starts one more Timer.
   */
  public void initProgram()
  {
    clientLog.updateReport( "PbarDailyOacCalculator() initProgram() method called" );

    controlFlags = new BitSet( 3 );
    controlFlags.set( 1, false );
    controlFlags.set( 2, false );
    
    calcTimer = new Timer();
    calcTimer.schedule(new Updater(), 3000, 2000);

    if( classBugs )
      System.out.println( "initProgram() method called " + new Date() );

    }

 /**
  * Runs on the Timer thread every 2 s and decides whether the daily calculation should start now.
  */
 private class Updater extends TimerTask 
  {
  
    public void run() 
    {
      // While a calculation thread is running, ticks do nothing, so one trigger window starts at
      // most one overlapping run.
      if ( !controlFlags.get( BUSY_CALCULATING ) )
      {
        // A fresh Calendar in the default time zone supplies the wall-clock hour, minute and
        // second for this tick.
        Calendar checkTime = Calendar.getInstance();

        checkTimeHours = checkTime.get ( Calendar.HOUR_OF_DAY);

        if( classBugs )
         System.out.println( "checkTimeHours after get hours = " + checkTimeHours );

        checkTimeMinutes = checkTime.get ( Calendar.MINUTE);

        if( classBugs )
         System.out.println( "checkTimeMinutes after get minutes = " + checkTimeMinutes );

        checkTimeSeconds = checkTime.get ( Calendar.SECOND);

        if( classBugs )
         System.out.println( "checkTimeSeconds after get seconds = " + checkTimeSeconds );

        // The trigger window is 07:05:01 through 07:05:09, because the seconds must be strictly
        // between 0 and 10. With a 2 s period, at least four ticks fall inside it. The literal 05
        // is octal and equals 5.
        if( ( checkTimeHours == 7 ) && 
        		( checkTimeMinutes == 05 ) &&
        		( checkTimeSeconds > 0 ) &&
        		( checkTimeSeconds < 10 ) )
        {
        	clientLog.updateReport("Updater.run() method sees time: "+ checkTimeHours + ":" + checkTimeMinutes + ":" + checkTimeSeconds );
			// The busy bit is set before the thread starts, so the next tick, 2 s later, already
			// sees the run in progress.
			controlFlags.set( BUSY_CALCULATING, true );
     		
			now = new Date();
			nowTime = now.getTime();
     		// The window ends 300,000 ms (5 minutes) before now and starts 86,400,000 ms (24
     		// hours) before that. For example, a trigger at 07:05:03 covers 07:00:03 the previous
     		// day to 07:00:03 today.
     		stopDate = new Date(nowTime - 300000);
     		stopT = ( stopDate.getTime() );
     		startDate = new Date( stopT - 86400000 );

			// The thread receives its own references to the window dates, so later ticks that
			// rewrite the outer fields do not move its window.
			pbarCalcStats = new PbarCalcStats( startDate, stopDate );       

			pbarCalcStats.start();            

			System.out.println( "Now is greater than checkTime ");
        }
      }
    }
  }
  
  /**
   * Calculation thread that fetches the day's logged data, derives the statistics and publishes
   * them; it clears the busy bit when done.
   */
  private class PbarCalcStats extends Thread
  {
	private Date                               stopDate = null;
	private Date                               startDate = null;
	/**
	 * Short windows at each end for reading the stack sizes, and the bounds of the current
	 * stacking interval used for M:TR105B fetches.
	 */
	private Date                               startDatePlusDate = null;
	private Date                               stopDateMinusDate = null;
	private Date                               startStackingModeDate = null;
	private Date                               endStackingModeDate = null;
	/**
	 * Results in A_ index order, passed to setStatsDataLogger.
	 */
	private double[]                           acnetDeviceValues = new double[ ALL_ACNET_DEVICE_COUNT ];
	
	DecimalFormat number = new DecimalFormat( "00.00" );
	DecimalFormat number2 = new DecimalFormat( "0.00" );
	
	/**
	 * Passed as the final fetch argument of the matching device. The BEAM7 string is reused for
	 * R:BEAME0 and the BEAM9 string for R:BEAME0[1], so each recycler device is sampled on the
	 * same selection as its accumulator partner.
	 */
	private String                             tr105BEventString = new String( "e,90,e,1000" );
	private String                             ibeamEventString = new String( "e,90,e,1000" );
	private String                             ibeam7EventString = new String( "e,91,e,2000" );
	private String                             ibeam9EventString = new String( "e,94,e,2000" );
	private String                             vp701EventString = new String( "e,93,e,2600" );  

    /**
     * Only stores the window; the work starts when Thread.start calls run.
     */
    public PbarCalcStats( Date startDate, Date stopDate )
    { 
    	if( classBugs )
    		System.out.println( "PbarCalcStats() method called " + new Date() );

    	this.startDate = startDate;
    	this.stopDate = stopDate;
    
    	if( classBugs )
    		System.out.println( "PbarCalcStats class Begin time = " + startDate + " End time = " + stopDate );
    }

    /**
     * Runs the whole calculation on this thread, so the Timer thread stays free to keep ticking.
     */
    public void run()
    {
      if( classBugs )
        System.out.println( "pbarCalcStats.run() method called " + new Date() );

      clientLog.updateReport( "PbarCalcStats.run() method called" );

      getLoggedValues();
    }


    /**
     * Runs in stages: fetch end-of-window sizes and full-day series, align the accumulator samples
     * into transfer slots, sum per-slot quantities, walk the mode sequence to split time and count
     * pulses, close the final interval, then derive, write and log the results. Finally it resets
     * the accumulators and clears the busy bit.
     */
    private void getLoggedValues()
    {
      if( classBugs )
        System.out.println( "getLoggedValues() method called " + new Date() );

      clientLog.updateReport( "PbarCalcStats.getLoggedValues() method called" );
      
      D44Variable	                             AIbeamVar = null;
      D44Variable	                             RbeamVar = new D44Variable();

      D44Variable	                             Ibeam7Var = new D44Variable();
      D44Variable	                             Ibeam9Var = new D44Variable();
      D44Variable	                             Rbeam0Var = new D44Variable();
      D44Variable	                             Rbeam1Var = new D44Variable();      
      D44Variable	                             VP701Var = new D44Variable();
      D44Variable	                             ApsmodVar= new D44Variable();
      D44Variable	                             ApsmodSetVar= new D44Variable();
      D44Variable	                             tr105BVar = null;     

      double                                     sumIbeam = 0;
      double									 sumTime = 0;
      double                                     beamShot = 0;      
      double                                     fractionPulses = 0;
      int                                        sumPulses = 0; 
      int                                        sumBeamPulses = 0;
      int                                        xferSets = 0;
      int                                        xfers = 0;
	  double										 aveRate = 0;
	  double										 corraveRate = 0;
	  double										 aveProduction = 0;

	  AIbeamVar = new D44Variable();
	  ApsmodVar = new D44Variable();
	  tr105BVar = new D44Variable();
      // Any exception not handled by an inner catch abandons the remaining fetches and the mode
      // walk. Control then resumes at the summary below, which uses whatever had been accumulated.
      try
      {
    		  
    	//Getting the Start Stack Size
    	startDatePlusDate = new Date( startDate.getTime() + 30000 );
    	if( classBugs )
    		System.out.println( "Fetching A:IBEAM from " + startDate + " to " + startDatePlusDate );
        try
        {
          // The inner catch prints the error and carries on; the isEmpty test below then decides
          // between the first value and 0.
          AIbeamVar.fetchOnLineData( startDate, startDatePlusDate, "A:IBEAM", "E_864", ibeamEventString );
          }
        catch( Exception e )
        {
        	System.out.println("Error is: "+AIbeamVar.getError().getACNetError());
        	System.err.println("Houston, we have an exception!!!");
        	}
        if( AIbeamVar.isEmpty() )
        	startStackSize = 0;
        else
        	startStackSize = AIbeamVar.getOneValue( 0 );
      
        if( classBugs )
            System.out.println( "Fetching R:BEAMS from " + startDate + " to " + startDatePlusDate);
        try
        {
          // R:BEAMS is fetched without an event string, unlike A:IBEAM.
          RbeamVar.fetchOnLineData( startDate, startDatePlusDate, "R:BEAMS", "E_864" );
          }
        catch( Exception e )
        {
        	System.out.println("Error is: "+RbeamVar.getError().getACNetError());
        	System.err.println("Houston, we have an exception!!!");
        	}
        if( RbeamVar.isEmpty() )
        	startStashSize = 0;
        else
        	startStashSize = RbeamVar.getOneValue( 0 );
      
     //Getting the end Stack Size
      stopDateMinusDate = new Date( stopDate.getTime() - 30000 );          
      if( classBugs )
        System.out.println( "Fetching A:IBEAM from " + stopDateMinusDate + " to " + stopDate);
      try
      {
    	  // AIbeamVar is refetched here. Its last value is read only after every other fetch,
    	  // where it becomes endStackSize.
    	  AIbeamVar.fetchOnLineData( stopDateMinusDate, stopDate, "A:IBEAM", "E_864", ibeamEventString );
      }
      catch( Exception e )
      {
      	System.out.println("Error is: "+AIbeamVar.getError().getACNetError());
      	System.err.println("Houston, we have an exception!!!");
      	}

      
      if( classBugs )
        System.out.println( "Fetching R:BEAMS from " + stopDateMinusDate + " to " + stopDate);
      try
      {
    	  RbeamVar.fetchOnLineData( stopDateMinusDate, stopDate, "R:BEAMS", "E_864" );
      }
      catch( Exception e )
      {
      	System.out.println("Error is: "+RbeamVar.getError().getACNetError());
      	System.err.println("Houston, we have an exception!!!");
      	}
  
     // The initial mode is read from the first 150,000 ms (2.5 minutes) of the window.
     Date InitialApsmodEndTime = new Date( startDate.getTime() + 150000 );
      if( classBugs )
     	System.out.println( "Fetching V:APSMOD from " + startDate + " to " + InitialApsmodEndTime);
     // This fetch has no inner try, so a failure here jumps straight to the outer catch and skips
     // every later fetch and calculation step.
     ApsmodVar.fetchOnLineData( startDate, InitialApsmodEndTime, "V:APSMOD", "E_760" );
      
      if( classBugs )
        System.out.println( "Fetching V:APSMOD from " + startDate + " to " + stopDate);
      try
      {
        // The "State" series of V:APSMOD over the whole window; its values and sample times drive
        // the mode walk.
        ApsmodSetVar.fetchOnLineData( startDate, stopDate, "V:APSMOD", "State" );
        }
      catch( Exception e )
        {
        e.printStackTrace();
        }
      
      if( classBugs )
        System.out.println( "Fetching A:BEAM7 from " + startDate + " to " + stopDate);
      try
      {
    	  // A:BEAM7 and A:BEAM9 give the accumulator reading at the two ends of each transfer,
    	  // over the whole window.
    	  Ibeam7Var.fetchOnLineData( startDate, stopDate, "A:BEAM7", "PbarEH", ibeam7EventString );
      }
      catch( Exception e )
      {
      	System.out.println("Error is: "+Ibeam7Var.getError().getACNetError());
      	System.err.println("Houston, we have an exception!!!");
      	}
      
      if( classBugs )
          System.out.println( "Fetching A:BEAM9 from " + startDate + " to " + stopDate);
        try
        {
        	Ibeam9Var.fetchOnLineData( startDate, stopDate, "A:BEAM9", "PbarEH", ibeam9EventString );
        }
        catch( Exception e )
        {
        	System.out.println("Error is: "+Ibeam9Var.getError().getACNetError());
        	System.err.println("Houston, we have an exception!!!");
        	}
      if( classBugs )
          System.out.println( "Fetching R:BEAME0 from " + startDate + " to " + stopDate);
        try
        {
        	Rbeam0Var.fetchOnLineData( startDate, stopDate, "R:BEAME0", "PbarEH", ibeam7EventString  );
        }
        catch( Exception e )
        {
        	System.out.println("Error is: "+Rbeam0Var.getError().getACNetError());
        	System.err.println("Houston, we have an exception!!!");
        	}   
      if( classBugs )
          System.out.println( "Fetching R:BEAME0[1] from " + startDate + " to " + stopDate);
        try
        {
        	Rbeam1Var.fetchOnLineData( startDate, stopDate, "R:BEAME0[1]", "PbarEH", ibeam9EventString  );
        }
        catch( Exception e )
        {
        	System.out.println("Error is: "+Rbeam1Var.getError().getACNetError());
        	System.err.println("Houston, we have an exception!!!");
        	} 
      
      
     
      if( classBugs )
        System.out.println( "Fetching I:VP701 from " + startDate + " to " + stopDate);
      try
      {
        // Only the number of I:VP701 samples is used, to derive reverse-proton time.
        VP701Var.fetchOnLineData( startDate, stopDate, "I:VP701", "MInj", vp701EventString );
      }
      catch( Exception e )
      {
      	System.out.println("Error is: "+VP701Var.getError().getACNetError());
      	System.err.println("Houston, we have an exception!!!");
      	} 
      
      
      // The last sample of the end-of-window fetch becomes the end stack size; if there is none,
      // the size is 0.
      if( AIbeamVar.isEmpty() )
    	  endStackSize = 0;
      else
      {
       loggerAIbeamCount = AIbeamVar.getNumberOfValues();
       endStackSize = AIbeamVar.getOneValue( loggerAIbeamCount - 1 );
      }
      
      if( RbeamVar.isEmpty() )
      	endStashSize = 0;
      else
      {
    	  loggerRIbeamCount = RbeamVar.getNumberOfValues();
    	  endStashSize = RbeamVar.getOneValue( loggerRIbeamCount - 1 );
    	  }
      
      // Mode at the window start, the first value of the 150 s fetch, truncated to an int code.
      firstMode = (int)ApsmodVar.getOneValue( 0 );
      
      // All six slot arrays get the larger of the two counts, so the surplus slot on either side
      // has room to be filled.
      loggerAIbeam7Count = Ibeam7Var.getNumberOfValues();
      loggerAIbeam9Count = Ibeam9Var.getNumberOfValues();
      if( loggerAIbeam7Count > loggerAIbeam9Count )
      {
        loggerABeam7Values = new double[ loggerAIbeam7Count ];
        loggerABeam7Times = new long[ loggerAIbeam7Count ];
        loggerABeam9Values = new double[ loggerAIbeam7Count ];
        loggerABeam9Times = new long[ loggerAIbeam7Count ];
        loggerRBeam0Values = new double[ loggerAIbeam7Count ];
        loggerRBeam1Values = new double[ loggerAIbeam7Count ];
        }
      else
      {
    	  loggerABeam7Times = new long[ loggerAIbeam9Count ];
          loggerABeam9Times = new long[ loggerAIbeam9Count ];
    	  loggerABeam7Values = new double[ loggerAIbeam9Count ];
          loggerABeam9Values = new double[ loggerAIbeam9Count ];
          loggerRBeam0Values = new double[ loggerAIbeam9Count ];
          loggerRBeam1Values = new double[ loggerAIbeam9Count ];
        }
      // BEAM9 has more samples than BEAM7. Slot 0 opens at the window start, in seconds, with
      // startStackSize and startStashSize instead of the first BEAM7 and R:BEAME0 samples. All
      // other slots below the BEAM7 count copy their samples at the same index.
      if( loggerAIbeam9Count > loggerAIbeam7Count )
      {
    	  for( int j = 0; j < loggerAIbeam7Count; j++ )
    	  {
    		  if( j == 0)
    		  {
    			  loggerABeam7Times[ 0 ] = (startDate.getTime() / 1000 );
    			  loggerABeam7Values[ 0 ] = startStackSize;
    			  loggerABeam9Times[ j ] = Ibeam9Var.getTime( j );
    			  loggerABeam9Values[ j ] = Ibeam9Var.getOneValue( j );
    			  loggerRBeam0Values[ 0 ] = startStashSize;
    			  loggerRBeam1Values[ 0 ] = Rbeam1Var.getOneValue( 0 );
    		  }
    		  else
    		  {
    			  loggerABeam7Times[ j ] = Ibeam7Var.getTime( j );
    			  loggerABeam7Values[ j ] = Ibeam7Var.getOneValue( j );
    			  loggerABeam9Times[ j ] = Ibeam9Var.getTime( j );
    			  loggerABeam9Values[ j ] = Ibeam9Var.getOneValue( j );
    			  loggerRBeam0Values[ j ] = Rbeam0Var.getOneValue( j );
    			  loggerRBeam1Values[ j ] = Rbeam1Var.getOneValue( j );
    		  }
    	  }
      }
      
      // BEAM7 has more samples than BEAM9. BEAM9 slots are filled while samples remain, and the
      // final slot is closed with the window end time in seconds, endStackSize and endStashSize.
      // For example, with counts 3 and 2, slots 0 and 1 are copied, and slot 2 gets BEAM9 time
      // stopDate/1000 and value endStackSize.
      if( loggerAIbeam7Count > loggerAIbeam9Count )
      {
        for( int j = 0; j < loggerAIbeam7Count; j++ )
        {
            loggerABeam7Times[ j ] = Ibeam7Var.getTime( j );
        	loggerABeam7Values[ j ] = Ibeam7Var.getOneValue( j );
            loggerRBeam0Values[ j ] = Rbeam0Var.getOneValue( j );
            if( j < loggerAIbeam9Count )
            {
            	loggerABeam9Times[ j ] = Ibeam9Var.getTime( j );
            	loggerABeam9Values[ j ] = Ibeam9Var.getOneValue( j );
            	loggerRBeam1Values[ j ] = Rbeam1Var.getOneValue( j );
            }
            if( j == ( loggerAIbeam7Count - 1 ) )
            {
            	loggerABeam9Times[ loggerAIbeam7Count - 1 ] = stopDate.getTime() / 1000;
            	loggerABeam9Values[ loggerAIbeam7Count - 1] = endStackSize;
            	loggerRBeam1Values[ loggerAIbeam7Count - 1] = endStashSize;
            }
        }
      }

      // Equal counts. If slot 0's stored BEAM9 time is more than 60 after its BEAM7 time, slot 0
      // opens at the window start with the start sizes, and the last slot is closed with the
      // window end values. Otherwise each slot is copied straight from the samples at its index.
      if( loggerAIbeam7Count == loggerAIbeam9Count )
      {
    	  for( int j = 0; j < loggerAIbeam9Count; j++ )
    	  {
    		  if( ( j == 0 ) && ( loggerABeam9Times[0] - loggerABeam7Times[0] > 60 ) )
    		  {
    			  loggerABeam7Times[ 0 ] = (startDate.getTime() / 1000 );
    			  loggerABeam7Values[ 0 ] = startStackSize;
    			  loggerRBeam0Values[ 0 ] = startStashSize;
    		  }
    		  else
    		  {
    			  loggerABeam7Times[ j ] = Ibeam7Var.getTime( j );
    			  loggerABeam7Values[ j ] = Ibeam7Var.getOneValue( j );
    			  loggerABeam9Times[ j ] = Ibeam9Var.getTime( j );
    			  loggerABeam9Values[ j ] = Ibeam9Var.getOneValue( j );
    			  loggerRBeam0Values[ j ] = Rbeam0Var.getOneValue( j );
    			  loggerRBeam1Values[ j ] = Rbeam1Var.getOneValue( j );
    			  if( j == ( loggerAIbeam7Count - 1 ) ) 
    			  {
    				  if(loggerABeam9Times[0] - loggerABeam7Times[0] > 60)
    				  {
    					  loggerABeam9Times[ loggerAIbeam7Count - 1 ] = stopDate.getTime() / 1000;
    					  loggerABeam9Values[ loggerAIbeam7Count - 1] = endStackSize;
    					  loggerRBeam1Values[ loggerAIbeam7Count - 1 ] = endStashSize;
    				  }
    			  }
    		  }
    	  }
      }
      
      // Sums per-slot quantities over the BEAM7 count. Example: start stack 30, BEAM7 values [50,
      // 70] and BEAM9 values [40, 55] give pbarsStacked = |50-30| + |70-40| = 50, beamShot = 10 +
      // 15 = 25 and xfers = 2.
      for( int j = 0; j < loggerAIbeam7Count; j++ )
      {    	  
	      if( j == 0 )
	      {
	    	  // Slot times are in seconds, so dividing by 3600.0 adds hours; a 90 s slot adds
	    	  // 0.025 h.
	    	  timeShot += ( loggerABeam9Times[ 0 ] - loggerABeam7Times[ 0 ] ) / 3600.0;
	    	  pbarsStacked += Math.abs( loggerABeam7Values[ 0 ] - startStackSize );
	          sumBeamShot += Math.abs( loggerABeam7Values[ 0 ] - loggerABeam9Values[ 0 ] );
	          sumBeamGot += Math.abs( loggerRBeam1Values[ 0 ] - loggerRBeam0Values[ 0 ] );
	          beamShot += Math.abs( loggerABeam7Values[ 0 ] - loggerABeam9Values[ 0 ] );
	          beamGot += Math.abs( loggerRBeam1Values[ 0 ] - loggerRBeam0Values[ 0 ] );
	          xfers++;	      
	          }
	      else
	      {
	    	  timeShot += ( loggerABeam9Times[ j ] - loggerABeam7Times[ j ])/3600.0; //Determine how long we've shot pbars
	    	  // Growth since the previous slot closed, that is, what was stacked between two
	    	  // transfers.
	    	  pbarsStacked += Math.abs(loggerABeam7Values[ j ] - loggerABeam9Values[ j-1 ] );
	    	  sumBeamShot += Math.abs( loggerABeam7Values[ j ] - loggerABeam9Values[ j ] );
	    	  sumBeamGot += Math.abs( loggerRBeam1Values[ j ] - loggerRBeam0Values[ j ] );
	          beamShot += Math.abs( loggerABeam7Values[ j ] - loggerABeam9Values[ j ] );
	          beamGot += Math.abs( loggerRBeam1Values[ j ] - loggerRBeam0Values[ j ] );
	          xfers++;
	      }	  
      }
      loggerVP701Count = VP701Var.getNumberOfValues();
      // Each I:VP701 sample counts as 14.1 s, so 100 samples give 1410/3600 = 0.392 hours.
      revProtTime = loggerVP701Count * 14.1/3600.0; //Calculate the time we're spending on reverse protons
      
      loggerAapsmodSetCount = ApsmodSetVar.getNumberOfValues();
      // The State values are copied once so the mode walk can read them by index; their times are
      // still read from ApsmodSetVar.
      loggerAapsmodSetValues = new double[ loggerAapsmodSetCount ];
      for( int i=0; i < loggerAapsmodSetCount; i++ )
      {
        loggerAapsmodSetValues[ i ] =  ApsmodSetVar.getOneValue( i );
      }
      
      
      // A window that starts in stacking or recycler-shot mode opens a stacking interval at the
      // window start. Any other mode opens an other-mode interval there instead.
      if(  (firstMode==STACKING_MODE) || (firstMode==SHOTS_TO_THE_RECYCLER_MODE) )    //deal with beginning data
      {
      	startStackingModeTime = (startDate.getTime() / 1000 );           
          startStackingModeDate = new Date( startStackingModeTime * 1000 );
          controlFlags.set( COMING_OUT_OF_OTHERS_MODE, false );
      } 
      else
      {
      	controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
      	startOtherModeTime = (startDate.getTime() / 1000 );
      	switch( firstMode )
      	{
      	case SHUTDOWN_MODE:
      		break;
      	case ACCESS_MODE:
      		break;
      	case FAILURE_MODE:
      		break;
      	case REPAIR_MODE:
      		break;
      	case RECOVERY_MODE:
      		break;
      	case STANDBY_MODE:
      		break;
      	case REVERSE_PROTON_MODE:
      		break;
      	case SHOTS_TO_THE_TEV_MODE:
      		break;
      	case DECELERATION_MODE:
      		break;
      	case STORE_MODE:
      		break;
      	case STARTED_IN_STACKING_MODE:
      		break;
      	case STUDIES_MODE:
      		break;
      	case ANOTHER_STUDIES_MODE:
      		break;
      		}        		
        }
      
      
      // Visits the State samples in order. Leaving stacking for a listed non-stacking mode closes
      // the stacking interval and counts its pulses. Entering STACKING_MODE or
      // SHOTS_TO_THE_RECYCLER_MODE from another mode adds that mode's duration to otherDownTime.
      // The flag bit ensures each transition is handled once, however many repeated samples
      // follow.
      for( int i=0; i <  loggerAapsmodSetCount; i++ )
      {
    	  lastMode  = (int)loggerAapsmodSetValues[ i ];
    	  switch( lastMode )           
          {
          // This block, repeated unchanged for each non-stacking mode below, acts only on the
          // transition out of stacking. It marks the sample time as both stacking end and
          // other-mode start, sets the flag, and counts the M:TR105B pulses of the stacking
          // interval just closed.
          case SHUTDOWN_MODE:
        	  {
        		  if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		  {
        			  startOtherModeTime = ApsmodSetVar.getTime( i );
        			  endStackingModeTime = ApsmodSetVar.getTime( i );
        			  endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			  controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
        			  
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 // The stacking interval runs from startStackingModeDate, set at the
		            	 // window start or at the last STACKING_MODE transition, to this sample's
		            	 // time. The same tr105BVar object is fetched again for each interval.
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  // Every sample counts as a pulse, and samples above 2.0 also count as
        				  // beam pulses. For example, 1000 samples with 900 above 2.0 add 1000 and
        				  // 900.
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }
        	  }
        	  break;
          case ACCESS_MODE:
        	  {
        	  	if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        	  	{
        	  		startOtherModeTime = (ApsmodSetVar.getTime( i ) );
        	  		endStackingModeTime = ApsmodSetVar.getTime( i );
        	  		endStackingModeDate = new Date(endStackingModeTime * 1000  );
        	  		controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
        	  	    
        	  	    //If coming into access mode during stacking, then.....
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }
        	  }
          	  break;
          case FAILURE_MODE:
        	  {
          		if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		{
        			startOtherModeTime = ( ApsmodSetVar.getTime( i ) );
        			endStackingModeTime = ApsmodSetVar.getTime( i );
        			endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
        			
//        			  If coming into failure mode during stacking, then.....
        			 
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }
          	  }
          	  break;
          case REPAIR_MODE:
        	{
         	  	if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		{
        			startOtherModeTime = ( ApsmodSetVar.getTime( i ) );
        			endStackingModeTime = ApsmodSetVar.getTime( i );
        			endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
		  		    
		  		   // If coming into repair mode during stacking, then.....
        			  
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }        
        	}
          	  break;
          case RECOVERY_MODE:
        	  {
        		  if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		  {
        			  startOtherModeTime = ( ApsmodSetVar.getTime( i ) );
        			  endStackingModeTime = ApsmodSetVar.getTime( i );
        			  endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			  controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
        			  
//       			   If coming into recovery mode during stacking, then.....
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }
        	  }
              break;
          case STANDBY_MODE:
        	  {
        		  if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		  {
        			  startOtherModeTime = ( ApsmodSetVar.getTime( i ) );
        			  endStackingModeTime = ApsmodSetVar.getTime( i );
        			  endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			  controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
        			  
//       			   If coming into standby mode during stacking, then.....
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }
        	  }
              break;
          // Only a return from another mode matters. The sample time opens a new stacking interval
          // and closes the other-mode interval; repeated STACKING_MODE samples leave everything as
          // is.
          case STACKING_MODE:
        	  {
	        	  if  ( controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )        	  
	        	  {
	        		  startStackingModeTime = (ApsmodSetVar.getTime( i ) );
	        		  startStackingModeDate = new Date(startStackingModeTime * 1000  );
	        		  endOtherModeTime = ( ApsmodSetVar.getTime( i ) );
	        		  // Times are in seconds. An other-mode start at 1000 and a stacking sample at
	        		  // 8200 add 7200/3600 = 2.0 hours.
	        		  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0;
	        		  controlFlags.set( COMING_OUT_OF_OTHERS_MODE, false );//Are we coming out of another state into a stack State        		        	    
	        	  }
        	  }
        	  break;
          case REVERSE_PROTON_MODE:
        	  {
        		if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		{
        			startOtherModeTime = ( ApsmodSetVar.getTime( i ) );
        			endStackingModeTime = ApsmodSetVar.getTime( i );
        			endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
		  		    
	//      		   If coming into reverse proton mode during stacking, then.....
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }
        	  }
              break;
          case SHOTS_TO_THE_TEV_MODE:
        	  {
        		if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		{
        			startOtherModeTime = ( ApsmodSetVar.getTime( i ) );
        			endStackingModeTime = ApsmodSetVar.getTime( i );
        			endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );

//      			   If coming into shots to the tevatron mode during stacking, then.....
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		}
        	  }
              break;
          case DECELERATION_MODE:
        	  {
        		if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		{
        			startOtherModeTime = ( ApsmodSetVar.getTime( i ) );
        			endStackingModeTime = ApsmodSetVar.getTime( i );
        			endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
		  		    
		  		   // If coming into deceleration mode during stacking, then.....
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }
        	}
              break;
          case STORE_MODE:
        	  {
        		  if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		  {
        			  startOtherModeTime = ( ApsmodSetVar.getTime( i ) );
        			  endStackingModeTime = ApsmodSetVar.getTime( i );
        			  endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			  controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
		  		   
//      			   If coming into store mode during stacking, then.....
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }
        	  }
              break;
          // Counts every sample with this code as one transfer set. Coming from another mode, it
          // also closes that interval like STACKING_MODE, but it does not open a new stacking
          // interval or move startStackingModeDate.
          case SHOTS_TO_THE_RECYCLER_MODE: 
        	  {
				   	xferSets++;
				    if ( controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )        	  
				    {
				    	endOtherModeTime = ( ApsmodSetVar.getTime( i ) );
	        			otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0;
	        			controlFlags.set( COMING_OUT_OF_OTHERS_MODE, false );//Are we coming out of another state into a stack State
				    }
        	  } 
              break;
          case STUDIES_MODE:
        	  {	  
        		if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		{
        			startOtherModeTime = ( ApsmodSetVar.getTime( i ) );
        			endStackingModeTime = ApsmodSetVar.getTime( i );
        			endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
		  		    
	//      		   If coming into studies mode during stacking, then.....
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }
        	  }
            break;
          case ANOTHER_STUDIES_MODE:
        	  {
          		if ( !controlFlags.get( COMING_OUT_OF_OTHERS_MODE ) )
        		{
        			startOtherModeTime = ( ApsmodSetVar.getTime( i ) );
        			endStackingModeTime = ApsmodSetVar.getTime( i );
        			endStackingModeDate = new Date(endStackingModeTime * 1000  );
        			controlFlags.set( COMING_OUT_OF_OTHERS_MODE, true );
		  		   
//      			   If coming into another studies mode during stacking, then.....
        			  if( classBugs )
        				  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
                
		             try
		             {
		            	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
		             } 
			           catch( Exception e ) 
			           {
			        	   e.printStackTrace();
			           }
        			  
        			  if( tr105BVar.isEmpty() )
        			  {
        				  if( classBugs )
        					  System.out.println( "Found no data for " + tr105BVar.getName() );
        			  }
        			  else
        			  {
        				  loggerTr105BCount = tr105BVar.getNumberOfValues();
        				  for( int j=0; j < loggerTr105BCount; j++ )
        				  {
        					  pot = tr105BVar.getOneValue( j );

        					  sumPulses++;
        					  if( pot > 2.0 )
        						  sumBeamPulses++;
        				  }
        			  }
        		  }
        	  }
            break;
          // Codes 15 to 20 and any unlisted value only update lastMode.
          default: break;          	  
          }            
      }
      
      // The window ends in stacking or ONE_SHOT_COMPLETE. The growth after the last closed slot is
      // added, and the final stacking interval, up to the window end, has its pulses counted.
      if ( (lastMode == STACKING_MODE) || (lastMode == ONE_SHOT_COMPLETE ) )//If in stacking or shotpbar mode...
      {
    	  // endStackSize minus the last BEAM9 value is the stack gained after the final transfer.
    	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
          // Unlike the mode-walk boundaries, this end time stays in milliseconds, so the Date is
          // built from it directly without multiplying by 1000.
          endStackingModeTime = stopDate.getTime();
          endStackingModeDate = new Date( endStackingModeTime  );
          
          if( classBugs )
			  System.out.println( "Fetching M:TR105B from " + startStackingModeDate + " to " + endStackingModeDate);
         
          try
          {
         	 tr105BVar.fetchOnLineData( startStackingModeDate, endStackingModeDate, "M:TR105B", "E_864", tr105BEventString );
          } 
	           catch( Exception e ) 
	           {
	        	   e.printStackTrace();
	           }
         
      	  if( tr105BVar.isEmpty() )
      	  {
      		  if( classBugs )
      			  System.out.println( "Found no data for " + tr105BVar.getName() );
      	   }
      	else
      	{
      		loggerTr105BCount = tr105BVar.getNumberOfValues();
      		for( int j=0; j < loggerTr105BCount; j++ )
      		{
      			pot = tr105BVar.getOneValue( j );

      			sumPulses++;
      			if( pot > 2.0 )
      				sumBeamPulses++;
      		}
      	}
      }
      // The window ends outside stacking and recycler shots. ONE_SHOT_COMPLETE also passes this
      // test but matches no case below.
      if ( (lastMode != STACKING_MODE) && (lastMode != SHOTS_TO_THE_RECYCLER_MODE) ) //Deal with finishing data    	
      {
    	  switch( lastMode )           
          {
          // Each listed non-stacking mode adds the growth after the last transfer, and adds the
          // time from the last other-mode start to the window end, in seconds, to otherDownTime.
          case SHUTDOWN_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime() / 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	  }	
	          break;
          case ACCESS_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime() / 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}
	          break;
          case FAILURE_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime()/ 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}	
	          break;
          case REPAIR_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime()/ 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}	
	          break;
          case RECOVERY_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime() / 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}	
	          break;
          case STANDBY_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime()/ 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}	
	          break;
          case REVERSE_PROTON_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime() / 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}	
	          break;
          case SHOTS_TO_THE_TEV_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime() / 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}	
	          break;
          case DECELERATION_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime() / 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}	
	          break;
          case STORE_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime() / 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}	
	          break;
          case STUDIES_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime() / 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}	
	          break;
          case ANOTHER_STUDIES_MODE:
	        	{
	        	  pbarsStacked += Math.abs( endStackSize - loggerABeam9Values[ loggerAIbeam7Count - 1 ] );
		          endOtherModeTime = stopDate.getTime() / 1000 ;
	        	  otherDownTime += ( endOtherModeTime - startOtherModeTime )/3600.0; 
	        	}	
	          break;
	        default: 
	        
	         break;
	        
          }
      }
      }
      catch( Exception e )
      {
      // Reports why the fetch or walk stopped. The summary still runs with the partial sums.
      clientLog.troubleReport( "PbarCalcStats.run() method failed: "+e.getMessage() );
      e.printStackTrace();
      }
      // Both operands are long, so this divides whole hours: 86,400,000 / 3,600,000 = 24.
      sumTime = ( stopDate.getTime() - startDate.getTime() )/3600000;
      // Example: 24 - 3.0 other - 0.392 reverse-proton - 1.5 shot = 19.108 hours stacking.
      stackingTime = sumTime - otherDownTime - revProtTime - timeShot;
      // Floating-point division, so zero pulses gives NaN rather than an exception; 900/1000 gives
      // 0.9.
      fractionPulses = (double)sumBeamPulses / (double)sumPulses;
      shotTime = timeShot + revProtTime;
	  // aveRate stays 0 unless something was stacked. corraveRate scales it up by the beam-pulse
	  // fraction, so 100 per hour at 0.9 gives 111.1.
	  if( pbarsStacked > 0)
	 	aveRate = pbarsStacked / stackingTime;
	  if( fractionPulses > 0)
	   	corraveRate = aveRate / fractionPulses;
      if( fractionPulses > 0)
       	corraveRate = aveRate / fractionPulses;
      // aveProduction is computed only when sumTr105B is positive.
      if( sumTr105B > 0)
    	aveProduction = ( pbarsStacked * 10000 ) / sumTr105B;
      
  
     // Console diagnostics only, shown when classBugs is on; they do not affect the published
     // values.
     if( classBugs )
	     System.out.println( sumBeamPulses + " " + sumPulses + " " + sumIbeam + " " + sumTr105B);
      
      
      if( classBugs)
    	System.out.println( "Done calculating " + new Date() );
      
      if( classBugs )
        System.out.println( "For the time period " + startDate + " to " + stopDate );

      if( classBugs )
        System.out.println( "Average stacking rate was: " + aveRate );

      if( classBugs )
          System.out.println( "Corrected average stacking rate was: " + corraveRate );      
      
      if( classBugs )
        System.out.println( "Pbars stacked was: " + sumIbeam );

      if( classBugs )
    	System.out.println( "Time stacking was: " + stackingTime );

      if( classBugs )
        System.out.println( "Number of pulses: " + sumPulses );

      if( classBugs )
        System.out.println( "Number of pulses with beam: " + sumBeamPulses );

      if( classBugs )
        System.out.println( "Fraction of up pulses was: " + fractionPulses );

      if( classBugs )
          System.out.println( "Average BOT : " + sumTr105B/sumBeamPulses );
        
      if( classBugs)
    	System.out.println( "Average production: " + aveProduction );
      
      if( classBugs)
    	  System.out.println( "Corrected time stacking was: " + fractionPulses * stackingTime );

      // Fills the log array in A_ order with the same expressions that are written to the devices
      // below.
      acnetDeviceValues[ A_PBARS ] = pbarsStacked; 
      acnetDeviceValues[ A_STIME ] = stackingTime; 
      acnetDeviceValues[ A_STRTAV ] = aveRate; 
      acnetDeviceValues[ A_PULSEZ ] = sumPulses; 
      acnetDeviceValues[ A_BPULSE ] = sumBeamPulses; 
      // The fraction is published as a percentage, so 0.9 becomes 90.
      acnetDeviceValues[ A_FRCPUL ] = fractionPulses * 100.0; 
      acnetDeviceValues[ A_CSTRTA ] = corraveRate; 
      acnetDeviceValues[ A_CSTIME ] = fractionPulses * stackingTime; 
      acnetDeviceValues[ A_RRPBAR ] = beamShot; 
      acnetDeviceValues[ A_XFERS ] = xfers; 
      acnetDeviceValues[ A_XFSETS ] = xferSets; 
      // xferSets is promoted to double, so zero sets yields Infinity or NaN instead of throwing;
      // 12 transfers in 4 sets give 3.0.
      acnetDeviceValues[ A_XFAVE ] = (double)xfers / xferSets; 
      // shotTime is in hours; A_SHTIME is published in minutes, so 1.892 h gives 113.5.
      acnetDeviceValues[ A_SHTIME ] = shotTime * 60.0; 
      acnetDeviceValues[ A_SHTEFF ] = sumBeamGot / sumBeamShot * 100.0; 
      // Remainder of a 24-hour day. For example, 24 - (19.108 + 1.892) = 3.0.
      acnetDeviceValues[ A_DNTIME ] = 24.0 - ( stackingTime + shotTime );
      
      
      // Each device write has its own try, so a failing write is reported and the later writes
      // still run. The array index equals the A_ constant of the value written.
      try
      {
        pbarDailyOacCalculatorDevices[0].putScaled( pbarsStacked );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_PBARS " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_PBARS " + ex.toString() );    
        }
      
      try
      {
        pbarDailyOacCalculatorDevices[1].putScaled( stackingTime );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_STIME " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_STIME " + ex.toString() );    
        }

      try
      {
        pbarDailyOacCalculatorDevices[2].putScaled( aveRate );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_STRTAV " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_STRTAV " + ex.toString() );    
        }

      try
      {
        pbarDailyOacCalculatorDevices[3].putScaled( sumPulses );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_PULSEZ " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_PULSEZ " + ex.toString() );    
        }

      try
      {
        pbarDailyOacCalculatorDevices[4].putScaled( sumBeamPulses );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_BPULSE " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_BPULSE " + ex.toString() );    
        }

      try
      {
        pbarDailyOacCalculatorDevices[5].putScaled( fractionPulses * 100.0 );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_FRCPUL " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_FRCPUL " + ex.toString() );    
        }

      try
      {
        pbarDailyOacCalculatorDevices[6].putScaled( corraveRate );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_CSTRTA " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_CSTRTA " + ex.toString() );    
        }
      
      try
      {
        pbarDailyOacCalculatorDevices[7].putScaled( fractionPulses * stackingTime );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_CSTIME " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_CSTIME " + ex.toString() );    
        }

      try
      {
        pbarDailyOacCalculatorDevices[8].putScaled( beamShot );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_RRPBAR " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_RRPBAR " + ex.toString() );    
        }
      
      try
      {
        pbarDailyOacCalculatorDevices[9].putScaled( xfers );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_XFERS " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_XFERS " + ex.toString() );    
        }

      try
      {
        pbarDailyOacCalculatorDevices[10].putScaled( xferSets );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_XFSETS " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_XFSETS " + ex.toString() );    
        }

      try
      {
        pbarDailyOacCalculatorDevices[11].putScaled( (double)xfers / xferSets );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_XFAVE " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_XFAVE " + ex.toString() );    
        }

      try
      {
        pbarDailyOacCalculatorDevices[12].putScaled( shotTime*60.0 );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_SHTIME " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_SHTIME " + ex.toString() );    
        }

      try
      {
        pbarDailyOacCalculatorDevices[13].putScaled( ( sumBeamGot / sumBeamShot ) * 100.0 );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_SHTEFF " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_SHTEFF " + ex.toString() );    
        }
      
      try
      {
        pbarDailyOacCalculatorDevices[14].putScaled( ( 24.0 - ( stackingTime + shotTime ) ) );
        } 
      catch( Exception ex )
        {
        System.err.println( "Time: " + Tor910.timeStamper() 
                               + " Could not set A_DNTIME " + ex.toString() );    

        clientLog.troubleReport( "Could not set A_DNTIME " + ex.toString() );    
        }
      
      try
      {
    	  // Queues all fifteen values to the logger in one job. If that fails, the busy bit is
    	  // cleared early, and the reset below still runs.
    	  setStatsDataLogger( deviceNamesSetting, acnetDeviceValues, "I'm setting the data logger now." );
      }
      catch( Exception ex )
      {
    	  System.err.println( "Time: " + Tor910.timeStamper() 
                  + " setStatsDataLogger() exception" );    

    	  clientLog.troubleReport( "setStatsDataLogger() exception" );    
    	  controlFlags.set( BUSY_CALCULATING, false );

      } 

      // Zeroes the instance accumulators so the next day's run starts from zero. The boundary
      // sizes and times are simply overwritten by the next run.
      pbarsStacked = 0;
      stackingTime = 0;
      sumTime = 0;
      aveRate = 0;
      sumPulses = 0; 
      sumBeamPulses = 0;
      fractionPulses = 0;
      corraveRate = 0;
      xfers = 0;
      xferSets = 0;
      shotTime = 0; 
      timeShot = 0; 
      revProtTime = 0;
      otherDownTime = 0;
      sumBeamShot = 0;
      sumBeamGot = 0;
      // The busy bit is cleared last, so Updater can start another run only after the reset is
      // complete.
      controlFlags.set( BUSY_CALCULATING, false );

    }
  }

  /**
   * Builds one client-logging DaqJob that writes each value under its deviceNamesReading name. The
   * job fires once, immediately, and runs as the stored user. Each construction or start failure
   * is reported and rethrown to the caller.
   */
  private void setStatsDataLogger( String[] descriptions, double[] current, String jobDescription )
          throws Exception
  {
 
    clientLog.updateReport( "setStatsDataLogger() method called " );

    logNow = new Date();
    logNow.getTime();

    // Always printed, regardless of classBugs.
    System.out.println( "logNow.getTime()" + logNow.toString() );
 
    // Source, item, event and control are created before the disposition, so a disposition failure
    // leaves them unused.
    DataSource from = new ClientLoggingSource();

    ClientLoggingDisposition to = null;

    // Passing this as the callback routes errors from the queued logging item to acnetError.
    ClientLoggingItem item = new ClientLoggingItem( true,
                                                     this );

    DataEvent event = new OnceImmediateEvent();
        
    DaqJobControl control = new DaqJobControl();

    DaqJob job = null;

    try
    {

      // Targets the "EStats" logger. On failure nothing is queued and the exception goes back to
      // the calculation thread.
      to = new ClientLoggingDisposition( "EStats" );
    }
    catch( Exception e )
    {
      System.out.println( "Error on new ClientLoggingDisposition( \"EStats\" " );
      clientLog.troubleReport( "Error on new ClientLoggingDisposition( \"EStats\" " );


      if( classBugs )
      {
        e.printStackTrace();
        }

      throw e;
      }

    // descriptions supplies only the loop count, so it must be no longer than deviceNamesReading
    // or current. Each value is stamped with the time it is queued.
    for( int i = 0; i < descriptions.length; i++ )
    {
      item.queue( deviceNamesReading[ i ], 
                      new Date(), 
                      current[ i ] );

      }
    
    try
    {
      // Combines source, destination, item, event, user and control into one job; its construction
      // failure is rethrown like the others.
      job = new DaqJob( from, 
                        to, 
                        item,
                        event,
                        user,
                        control );
    }
    catch( Exception e )
    {
      System.out.println( "Error: job = new DaqJob( from, to, item, event, user, control )" );
      clientLog.troubleReport( "Error: job = new DaqJob( from, to, item, event, user, control )" );

      if( classBugs )
      {
        e.printStackTrace();
        }

      throw e;
      }

    try
    {
      System.out.println( "Starting setStatsDataLogger job now" );
      clientLog.updateReport( "Starting setStatsDataLogger job now" );
      // Starting the job sends the queued values; this method returns without waiting for a
      // result.
      job.start();
    }
    catch( Exception e )
    {
      e.printStackTrace();
      System.out.println( "Unable to start setStatsDataLogger job" );
      clientLog.troubleReport( "Unable to start setStatsDataLogger job" );

      throw e;
      }
    clientLog.updateReport( "setStatsDataLogger() method completed normally" );
  }  


    /**
     * Status 0 is ignored; any other status is reported with the object's string form and the
     * code.
     */
    public void acnetError( Object object, int status )
    {
      if( status != 0 ) 
      {
        clientLog.troubleReport( "Time: " + Tor910.timeStamper() + 
                                 " acnetError() callback for Object = " + 
                                 object.toString() 
                                 + " Acnet error code = " + status );
      }
    }

  /**
   * Reads the static diagnostics switch shared by all instances.
   */
  public static boolean isClassBugs()
    {
      return classBugs;
      }

  /**
   * Turns console diagnostics on or off for every instance, including a calculation already
   * running, since each print checks the flag when it is reached.
   */
  public static void setClassBugs( boolean onOff )
    {
      classBugs = onOff;
      }

  }
