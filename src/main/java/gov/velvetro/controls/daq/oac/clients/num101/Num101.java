package gov.velvetro.controls.daq.oac.clients.num101;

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
 * Open access client that operates the NUM101, NUM105, NUM114, NUM115 and NUM117
 * monitors on a daily schedule.
 */
public class Num101 extends OpenAccessClientStub implements AfterUserSettingObserver, ReadingCallback, DigitalStatusCallback, DbServer.Constants {

    /**
     * Set by the constructor to the most recently built instance.
     */
    static Num101 thisClient = null;

    /**
     * Turns console output from pt() on and off; it starts on.
     */
    public static boolean classBugs = true;
    /**
     * These hold the DST state of the default time zone, recorded in init and updated when a timer
     * task sees a change. isDST114 also governs the 115 and 117 timers.
     */
    public static boolean isDST101 = false;
    public static boolean isDST105 = false;
    public static boolean isDST114 = false;
    /**
     * Counts clientDownloadComplete calls across all instances; only the first call runs init.
     */
    static int numDownloadComplete = 0;

    OpenAccessClientDataRepository repository = getClientRepository();
    OpenAccessClientStatusData clientStatusData = null;
    OpenAccessClientReadingSettingData clientReadData = null;
    /**
     * These are device indexes, compared with WhatDaq.getDeviceIndex in digitalStatus. Each
     * monitor's HV is at its base index, PH at base+3 and SQ at base+10; for NUM101 that gives
     * 185938, 185941 and 185948.
     */
    protected int E_M101PH = 185938 + 3;
    protected int E_M101HV = 185938;
    protected int E_M101SQ = 185938 + 10;

    protected int E_M105PH = 185965 + 3;
    protected int E_M105HV = 185965;
    protected int E_M105SQ = 185965 + 10;

    protected int E_M114PH = 185803 + 3;
    protected int E_M114HV = 185803;
    protected int E_M114SQ = 185803 + 10;

    protected int E_M115PH = 185830 + 3;
    protected int E_M115HV = 185830;
    protected int E_M115SQ = 185830 + 10;

    protected int E_M117PH = 185857 + 3;
    protected int E_M117HV = 185857;
    protected int E_M117SQ = 185857 + 10;

    private boolean  isPHon101 = false;
    private boolean isPHon105 = false;
    private boolean isPHon114 = false;
    private boolean isPHon115 = false;
    private boolean isPHon117 = false;

    /**
     * These are the names of the settings that configure each monitor. afterUserSettingData
     * matches incoming settings against them, ignoring case.
     */
    protected String SE_101_EXECUTE_TIME = "E:EXE101";
    protected String SE_101_TIMEOUT_INSIDEBEAM = "E:INT101";
    protected String SE_101_TIMEOUT_MOTION = "E:MOT101";
    protected String SE_101_TIMEOUT_WAITFORBEAM = "E:BMT101";

    protected String SE_105_EXECUTE_TIME = "E:EXE105";
    protected String SE_105_TIMEOUT_INSIDEBEAM = "E:INT105";
    protected String SE_105_TIMEOUT_MOTION = "E:MOT105";
    protected String SE_105_TIMEOUT_WAITFORBEAM = "E:BMT105";

    protected String SE_114_EXECUTE_TIME = "E:EXE114";
    protected String SE_114_TIMEOUT_INSIDEBEAM = "E:INT114";
    protected String SE_114_TIMEOUT_MOTION = "E:MOT114";
    protected String SE_114_TIMEOUT_WAITFORBEAM = "E:BMT114";

    protected String SE_115_EXECUTE_TIME = "E:EXE115";
    protected String SE_115_TIMEOUT_INSIDEBEAM = "E:INT115";
    protected String SE_115_TIMEOUT_MOTION = "E:MOT115";
    protected String SE_115_TIMEOUT_WAITFORBEAM = "E:BMT115";

    protected String SE_117_EXECUTE_TIME = "E:EXE117";
    protected String SE_117_TIMEOUT_INSIDEBEAM = "E:INT117";
    protected String SE_117_TIMEOUT_MOTION = "E:MOT117";
    protected String SE_117_TIMEOUT_WAITFORBEAM = "E:BMT117";


    double executeTime101 = 0;  // the hour of day to execute the daily operation, negative disables it
    double timeoutInsideBeam101 = 0;   // the time, in seconds, the monitor stays inside the beam
    double timeoutMotion101 = 0;   // the time, in seconds, to wait for the monitor to move in or out
    double timeoutWaitBeam101 = 0;  // the time, in seconds, for waiting for beam if daily operation, can't put in if it is over


    double executeTime105 = 0;  // the hour of day to execute the daily operation, negative disables it
    double timeoutInsideBeam105 = 0;   // the time, in seconds, the monitor stays inside the beam
    double timeoutMotion105 = 0;   // the time, in seconds, to wait for the monitor to move in or out
    double timeoutWaitBeam105 = 0;  // the time, in seconds, for waiting for beam if daily operation, can't put in if it is over


    double executeTime114 = 0;  // the hour of day to execute the daily operation, negative disables it
    double timeoutInsideBeam114 = 0;   // the time, in seconds, the monitor stays inside the beam
    double timeoutMotion114 = 0;   // the time, in seconds, to wait for the monitor to move in or out
    double timeoutWaitBeam114 = 0;  // the time, in seconds, for waiting for beam if daily operation, can't put in if it is over

    double executeTime115 = 0;  // the hour of day to execute the daily operation, negative disables it
    double timeoutInsideBeam115 = 0;   // the time, in seconds, the monitor stays inside the beam
    double timeoutMotion115 = 0;   // the time, in seconds, to wait for the monitor to move in or out
    double timeoutWaitBeam115 = 0;  // the time, in seconds, for waiting for beam if daily operation, can't put in if it is over

    double executeTime117 = 0;  // the hour of day to execute the daily operation, negative disables it
    double timeoutInsideBeam117 = 0;   // the time, in seconds, the monitor stays inside the beam
    double timeoutMotion117 = 0;   // the time, in seconds, to wait for the monitor to move in or out
    double timeoutWaitBeam117 = 0;  // the time, in seconds, for waiting for beam if daily operation, can't put in if it is over

    DaqUser user;
    protected String SE_BEAM = "E:TORTGT";
    /**
     * The beam reading must be above this value before a monitor is pushed in.
     */
    static double BEAM_THREADHOLD = 0.1;

    double valueBeam = -1;  // default -1 indicates no beam reading yet

    DaqJob readingJob;
    DaqJob readStatusJob;

    Timer timer101 = null;
    Timer timer105 = null;
    Timer timer114 = null;
    Timer timer115 = null;
    Timer timer117 = null;
    TimerTask timertask101 = null;
    TimerTask timertask105 = null;
    TimerTask timertask114 = null;
    TimerTask timertask115 = null;
    TimerTask timertask117 = null;
    /**
     * These are set only in afterUserSettingData, from the sign of the execute time. reset*Timer
     * and the timer tasks check them before running an operation.
     */
    private boolean isEnable101 = true; // default enable operation
    private boolean isEnable105 = true; // default enable operation
    private boolean isEnable114 = true; // default enable operation
    private boolean isEnable115 = true; // default enable operation
    private boolean isEnable117 = true; // default enable operation

    /**
     * This is used only for its time zone in the DST checks, and it is recreated wherever it is
     * found null.
     */
    public GregorianCalendar cal = new GregorianCalendar(); // start at this moment



    /**
     * Called by the host after a download. The first call starts everything: parameters, the read
     * job and the timers. It then logs a start entry for each monitor.
     */
    public void clientDownloadComplete(boolean arg0) {
        pt("Num101 clientDownloadComplete() begin "+numDownloadComplete);
        numDownloadComplete++;
        // Later downloads are ignored so that a second read job and a second set of timers are not
        // started.
        if(numDownloadComplete >= 2) {
            pt("redundent dowload, do nothing ...");
            return;
        }
        init();
        pt("end clientDownloadComplete()");
        logit101Info("java OAC NUM101 started.");
        logit105Info("java OAC NUM105 started.");
        logit114Info("java OAC NUM114 started.");
        logit115Info("java OAC NUM115 started.");
        logit117Info("java OAC NUM117 started.");
    }

    /**
     * Builds a new client on every call; the constructor also records it in thisClient.
     */
    public static Num101 getNum101() {
        return new Num101(OpenAccessHost.getClient("NUM101"));
    }

    /**
     * Records the DST state, reads the settings, starts the read job and builds the five timers,
     * in that order.
     */
    private void init() {
        pt("\r\n\r\n1.init start, is 101 enable = "+isEnable101);
        pt("2.init start, is 105 enable = "+isEnable105);
        pt("3.init start, is 114 enable = "+isEnable114);
        pt("4.init start, is 115 enable = "+isEnable115);
        pt("5.init start, is 117 enable = "+isEnable117);
        if( cal == null ) {
            cal = new GregorianCalendar();
        }
        // The timer tasks compare against the DST state recorded here each time they run.
        isDST114 = isDST105 = isDST101 = cal.getTimeZone().inDaylightTime(new Date()); // daylight saving time or not , after this point, only need get change from alarm
        pt("3.init start, is DST101,105,114 = " + isDST101 + " " + isDST105 + " " + isDST114);
        // An exception from any step skips all the steps after it and is only printed.
        try {
            user = DaqUser.get();
            initParameters();
            startReadJob();
            // The timers are only created here, not scheduled. The first schedule comes from
            // reset*Timer, which runs when an execute-time setting arrives through
            // afterUserSettingData or when a timer task sees a DST change.
            create101Timer();
            create105Timer();
            create114Timer();
            create115Timer();
            create117Timer();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        pt("end init");
    }

    private void initParameters() {
        pt("begin init parameters");
        // Each setting is first fetched with 13 and given its default through
        // putScaledCopyDataBase. It is then fetched with 12 and its scaled value stored in the
        // matching field. Every entry gets this client as observer, so later settings reach
        // afterUserSettingData. An exception stops the remaining fetches and leaves the later
        // fields at 0.
        try {
            // daily operation switch enable or disable
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_101_EXECUTE_TIME, 13);
            clientReadData.putScaledCopyDataBase(0, -14.5);  // default set to disable
            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_101_TIMEOUT_MOTION, 13);
            clientReadData.putScaledCopyDataBase(0, 40.0);  // default set to 40 second

            clientReadData.addObserver(this); // setting update observer
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_101_TIMEOUT_WAITFORBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 600.0);  // default set to 600 seconds, after executetime

            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_101_TIMEOUT_INSIDEBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 900.0);  // default set to 900 seconds, time stay mon inside beem

            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_105_EXECUTE_TIME, 13);
            clientReadData.putScaledCopyDataBase(0, -14.5);  // default set to disable
            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_105_TIMEOUT_MOTION, 13);
            clientReadData.putScaledCopyDataBase(0, 40.0);  // default set to 40 second

            clientReadData.addObserver(this); // setting update observer
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_105_TIMEOUT_WAITFORBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 600.0);  // default set to 600 seconds, after executetime

            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_105_TIMEOUT_INSIDEBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 900.0);  // default set to 900 seconds, time stay mon inside beem

            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_114_EXECUTE_TIME, 13);
            clientReadData.putScaledCopyDataBase(0, -14.5);  // default set to disable
            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_114_TIMEOUT_MOTION, 13);
            clientReadData.putScaledCopyDataBase(0, 40.0);  // default set to 40 second

            clientReadData.addObserver(this); // setting update observer
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_114_TIMEOUT_WAITFORBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 600.0);  // default set to 600 seconds, after executetime

            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_114_TIMEOUT_INSIDEBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 900.0);  // default set to 900 seconds, time stay mon inside beem

            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_115_EXECUTE_TIME, 13);
            clientReadData.putScaledCopyDataBase(0, -14.5);  // default set to disable
            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_115_TIMEOUT_MOTION, 13);
            clientReadData.putScaledCopyDataBase(0, 40.0);  // default set to 40 second

            clientReadData.addObserver(this); // setting update observer
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_115_TIMEOUT_WAITFORBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 600.0);  // default set to 600 seconds, after executetime

            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_115_TIMEOUT_INSIDEBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 900.0);  // default set to 900 seconds, time stay mon inside beem

            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_117_EXECUTE_TIME, 13);
            clientReadData.putScaledCopyDataBase(0, -14.5);  // default set to disable
            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_117_TIMEOUT_MOTION, 13);
            clientReadData.putScaledCopyDataBase(0, 40.0);  // default set to 40 second

            clientReadData.addObserver(this); // setting update observer
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_117_TIMEOUT_WAITFORBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 600.0);  // default set to 600 seconds, after executetime

            clientReadData.addObserver(this); // setting update observer

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_117_TIMEOUT_INSIDEBEAM, 13);
            clientReadData.putScaledCopyDataBase(0, 900.0);  // default set to 900 seconds, time stay mon inside beem

            clientReadData.addObserver(this); // setting update observer

            // initial monitor 1 paramters
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_101_EXECUTE_TIME, 12);
            clientReadData.addObserver(this); // setting update observer
            executeTime101 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_101_TIMEOUT_MOTION, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutMotion101 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_101_TIMEOUT_WAITFORBEAM, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutWaitBeam101 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_101_TIMEOUT_INSIDEBEAM, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutInsideBeam101 = clientReadData.getScaled();

            pt("101 end initParameters() execute101=" + executeTime101 + " motiontimeout101=" + timeoutMotion101 + " waitBeamtimeout101=" +
                   timeoutWaitBeam101 + " inside101=" + timeoutInsideBeam101);
            // initial monitor 2 paramters
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_105_EXECUTE_TIME, 12);
            clientReadData.addObserver(this); // setting update observer
            executeTime105 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_105_TIMEOUT_MOTION, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutMotion105 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_105_TIMEOUT_WAITFORBEAM, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutWaitBeam105 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_105_TIMEOUT_INSIDEBEAM, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutInsideBeam105 = clientReadData.getScaled();

            pt("105 end initParameters() execute105=" + executeTime105 + " motiontimeout105=" + timeoutMotion105 + " waitBeamtimeout105=" +
               timeoutWaitBeam105 + " inside105=" + timeoutInsideBeam105);

            // initial monitor 3 paramters
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_114_EXECUTE_TIME, 12);
            clientReadData.addObserver(this); // setting update observer
            executeTime114 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_114_TIMEOUT_MOTION, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutMotion114 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_114_TIMEOUT_WAITFORBEAM, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutWaitBeam114 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_114_TIMEOUT_INSIDEBEAM, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutInsideBeam114 = clientReadData.getScaled();

            pt("114 end initParameters() execute114=" + executeTime114 + " motiontimeout114=" + timeoutMotion114 + " waitBeamtimeout114=" +
               timeoutWaitBeam114 + " inside114=" + timeoutInsideBeam114);

            // initial monitor 4 paramters
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_115_EXECUTE_TIME, 12);
            clientReadData.addObserver(this); // setting update observer
            executeTime115 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_115_TIMEOUT_MOTION, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutMotion115 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_115_TIMEOUT_WAITFORBEAM, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutWaitBeam115 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_115_TIMEOUT_INSIDEBEAM, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutInsideBeam115 = clientReadData.getScaled();

            pt("115 end initParameters() execute115=" + executeTime115 + " motiontimeout115=" + timeoutMotion115 + " waitBeamtimeout115=" +
               timeoutWaitBeam115 + " inside115=" + timeoutInsideBeam115);

            // initial monitor 5 paramters
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_117_EXECUTE_TIME, 12);
            clientReadData.addObserver(this); // setting update observer
            executeTime117 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_117_TIMEOUT_MOTION, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutMotion117 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_117_TIMEOUT_WAITFORBEAM, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutWaitBeam117 = clientReadData.getScaled();

            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_117_TIMEOUT_INSIDEBEAM, 12);
            clientReadData.addObserver(this); // setting update observer
            timeoutInsideBeam117 = clientReadData.getScaled();

            pt("117 end initParameters() execute117=" + executeTime117 + " motiontimeout117=" + timeoutMotion117 + " waitBeamtimeout117=" +
               timeoutWaitBeam117 + " inside117=" + timeoutInsideBeam117);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh task and Timer for NUM101 without scheduling them; schedule101ExecuteTimer
     * does that.
     */
    private void create101Timer() {
      pt("101 begin create timer ... ");
      timertask101 = new TimerTask() {
          int count = 0;
          public void run() {
              // Counts the runs of this task only; it starts at 0 again whenever the timer is
              // rebuilt.
              count++;
              pt("101 timer run at " + new Date() + " count=" + count + " isEnable " + isEnable101);
              if (!isEnable101) {

                  pt("101 operation is disabled!!! ");
                  return;
              } // if ...
              // Runs on this Timer's own thread, covering the beam wait, insert, dwell and
              // pull-out in turn.
              operate101Monitor();
              if (cal == null) {
                  cal = new GregorianCalendar();
              }
              // A fixed 24 h period slips one wall-clock hour when daylight saving time starts or
              // ends. When the zone's DST state differs from the recorded one, the timer is
              // rebuilt so later runs land on the configured hour again. The check comes after the
              // operation, so the first shifted run still happens.
              if (isDST101 != cal.getTimeZone().inDaylightTime(new Date())) {
                  isDST101 = cal.getTimeZone().inDaylightTime(new Date());
                  pt("\r\n DST 101 change");
                  reset101Timer();
              }
          }
      };
      timer101 = new Timer();
      pt("101 end create timer");
    }

    /**
     * Same as create101Timer for NUM105, with its own DST check on isDST105.
     */
    private void create105Timer() {
      pt("105 begin create timer ... ");
      timertask105 = new TimerTask() {
          int count = 0;
          public void run() {
              count++;
              pt("105 timer run at " + new Date() + " count=" + count + " isEnable " + isEnable105);
              if (!isEnable105) {
                  pt("operation is disabled!!! ");
                  return;
              } // if ...
              operate105Monitor();

              if (cal == null) {
                  cal = new GregorianCalendar();
              }
              if (isDST105 != cal.getTimeZone().inDaylightTime(new Date())) {
                  isDST105 = cal.getTimeZone().inDaylightTime(new Date());
                  pt("\r\n DST 105 change");
                  reset105Timer();
              }
          }
      };
      timer105 = new Timer();
      pt("105 end create timer");
    }

    /**
     * Same as create101Timer for NUM114. Its DST check also rebuilds the 115 and 117 timers.
     */
    private void create114Timer() {
      pt("114 begin create timer ... ");
      timertask114 = new TimerTask() {
          int count = 0;
          public void run() {
              count++;
              pt("114 timer run at " + new Date() + " count=" + count + " isEnable " + isEnable114);
              if (!isEnable114) {
                  pt("operation is disabled!!! ");
                  return;
              } // if ...
              operate114Monitor();

              if (cal == null) {
                  cal = new GregorianCalendar();
              }
              // This task also watches DST on behalf of 115 and 117, whose tasks have no check of
              // their own, so all three timers are rebuilt together when isDST114 flips.
              if (isDST114 != cal.getTimeZone().inDaylightTime(new Date())) {
                  isDST114 = cal.getTimeZone().inDaylightTime(new Date());
                  pt("\r\n DST 114,115,117 change");
                  reset114Timer();
                  reset115Timer();
                  reset117Timer();
              }
          }
      };
      timer114 = new Timer();
      pt("114 end create timer");
    }

    /**
     * Same as create101Timer for NUM115, but with no DST check; the 114 task handles that.
     */
    private void create115Timer() {
      pt("115 begin create timer ... ");
      timertask115 = new TimerTask() {
          int count = 0;
          public void run() {
              count++;
              pt("115 timer run at " + new Date() + " count=" + count + " isEnable " + isEnable115);
              if (!isEnable115) {
                  pt("operation is disabled!!! ");
                  return;
              } // if ...
              operate115Monitor();
          }
      };
      timer115 = new Timer();
      pt("115 end create timer");
    }

    /**
     * Same as create101Timer for NUM117, but with no DST check; the 114 task handles that.
     */
    private void create117Timer() {
      pt("117 begin create timer ... ");
      timertask117 = new TimerTask() {
          int count = 0;
          public void run() {
              count++;
              pt("117 timer run at " + new Date() + " count=" + count + " isEnable " + isEnable117);
              if (!isEnable117) {
                  pt("operation is disabled!!! ");
                  return;
              } // if ...
              operate117Monitor();
          }
      };
      timer117 = new Timer();
      pt("117 end create timer");
    }

    /**
     * Schedules timertask101 on timer101 to run first at the next execute time, at second 5, and
     * then every 24 hours. It must follow create101Timer, because a cancelled or already scheduled
     * task cannot be scheduled again.
     */
    private void schedule101ExecuteTimer() {
        // schedule the timer to run every 24hours at the next time
        GregorianCalendar temp = new GregorianCalendar();
        int currentDOY = temp.get(Calendar.DAY_OF_YEAR);

        if( executeTime101 == 0 ) {  // no time given, use 23:00
            temp.set(Calendar.HOUR_OF_DAY, 23);  // set to end for today
            temp.set(Calendar.MINUTE, 0);
        }
        else {
            // The execute time is an hour of day with a fraction. For example, 14.5 gives hod 14
            // and mom rint(0.5*60) = 30, so the run is at 14:30:05. A value of 0 is taken to mean
            // 23:00:05.
            int hod = (int) Math.floor(executeTime101);
            int mom = (int) Math.rint((executeTime101 - hod) * 60);
            temp.set(Calendar.HOUR_OF_DAY, hod);
            temp.set(Calendar.MINUTE, mom);
        }
        temp.set(Calendar.SECOND, 5);
        // The run moves to tomorrow only when today's run time is not after the current time.
        // At 13:40 an execute time of 14.5 stays today at 14:30:05; at 14:40 it moves to
        // tomorrow. On the last day of the year, DAY_OF_YEAR + 1 rolls into the next year because
        // GregorianCalendar is lenient by default.
        if (temp.getTimeInMillis() <= System.currentTimeMillis()) {
            temp.set(Calendar.DAY_OF_YEAR, currentDOY + 1);
        }
        // Runs again every 3600*24*1000 = 86,400,000 ms, which still fits in an int. Because the
        // period is a fixed count of milliseconds, a daylight saving change moves the wall-clock
        // start by one hour. That lasts until a timer task notices the change and reschedules.
        timer101.schedule(timertask101, temp.getTime(), 3600*24*1000);
        logit101Info("New timer schedule at "+temp.getTime());
    }

    /**
     * Same rules as schedule101ExecuteTimer, using executeTime105.
     */
    private void schedule105ExecuteTimer() {
        // schedule the timer to run every 24hours at the next time
        GregorianCalendar temp = new GregorianCalendar();
        int currentDOY = temp.get(Calendar.DAY_OF_YEAR);

        if( executeTime105 == 0 ) {  // no time given, use 23:00
            temp.set(Calendar.HOUR_OF_DAY, 23);  // set to end for today
            temp.set(Calendar.MINUTE, 0);
        }
        else {
            int hod = (int) Math.floor(executeTime105);
            int mom = (int) Math.rint((executeTime105 - hod) * 60);
            temp.set(Calendar.HOUR_OF_DAY, hod);
            temp.set(Calendar.MINUTE, mom);
        }
        temp.set(Calendar.SECOND, 5);
        if (temp.getTimeInMillis() <= System.currentTimeMillis()) {
            temp.set(Calendar.DAY_OF_YEAR, currentDOY + 1);
        }
        timer105.schedule(timertask105, temp.getTime(), 3600*24*1000);
        logit105Info("New timer schedule at "+temp.getTime());
    }

    /**
     * Same rules as schedule101ExecuteTimer, using executeTime114.
     */
    private void schedule114ExecuteTimer() {
        // schedule the timer to run every 24hours at the next time
        GregorianCalendar temp = new GregorianCalendar();
        int currentDOY = temp.get(Calendar.DAY_OF_YEAR);

        if( executeTime114 == 0 ) {  // no time given, use 23:00
            temp.set(Calendar.HOUR_OF_DAY, 23);  // set to end for today
            temp.set(Calendar.MINUTE, 0);
        }
        else {
            int hod = (int) Math.floor(executeTime114);
            int mom = (int) Math.rint((executeTime114 - hod) * 60);
            temp.set(Calendar.HOUR_OF_DAY, hod);
            temp.set(Calendar.MINUTE, mom);
        }
        temp.set(Calendar.SECOND, 5);
        if (temp.getTimeInMillis() <= System.currentTimeMillis()) {
            temp.set(Calendar.DAY_OF_YEAR, currentDOY + 1);
        }
        timer114.schedule(timertask114, temp.getTime(), 3600*24*1000);
        logit114Info("New timer schedule at "+temp.getTime());
    }

    /**
     * Same rules as schedule101ExecuteTimer, using executeTime115.
     */
    private void schedule115ExecuteTimer() {
        // schedule the timer to run every 24hours at the next time
        GregorianCalendar temp = new GregorianCalendar();
        int currentDOY = temp.get(Calendar.DAY_OF_YEAR);

        if( executeTime115 == 0 ) {  // no time given, use 23:00
            temp.set(Calendar.HOUR_OF_DAY, 23);  // set to end for today
            temp.set(Calendar.MINUTE, 0);
        }
        else {
            int hod = (int) Math.floor(executeTime115);
            int mom = (int) Math.rint((executeTime115 - hod) * 60);
            temp.set(Calendar.HOUR_OF_DAY, hod);
            temp.set(Calendar.MINUTE, mom);
        }
        temp.set(Calendar.SECOND, 5);
        if (temp.getTimeInMillis() <= System.currentTimeMillis()) {
            temp.set(Calendar.DAY_OF_YEAR, currentDOY + 1);
        }
        timer115.schedule(timertask115, temp.getTime(), 3600*24*1000);
        logit115Info("New timer schedule at "+temp.getTime());
    }

    /**
     * Same rules as schedule101ExecuteTimer, using executeTime117.
     */
    private void schedule117ExecuteTimer() {
        // schedule the timer to run every 24hours at the next time
        GregorianCalendar temp = new GregorianCalendar();
        int currentDOY = temp.get(Calendar.DAY_OF_YEAR);

        if( executeTime117 == 0 ) {  // no time given, use 23:00
            temp.set(Calendar.HOUR_OF_DAY, 23);  // set to end for today
            temp.set(Calendar.MINUTE, 0);
        }
        else {
            int hod = (int) Math.floor(executeTime117);
            int mom = (int) Math.rint((executeTime117 - hod) * 60);
            temp.set(Calendar.HOUR_OF_DAY, hod);
            temp.set(Calendar.MINUTE, mom);
        }
        temp.set(Calendar.SECOND, 5);
        if (temp.getTimeInMillis() <= System.currentTimeMillis()) {
            temp.set(Calendar.DAY_OF_YEAR, currentDOY + 1);
        }
        timer117.schedule(timertask117, temp.getTime(), 3600*24*1000);
        logit117Info("New timer schedule at "+temp.getTime());
    }

    /**
     * Runs one daily cycle for NUM101. It pushes the monitor in, keeps it there for the
     * inside-beam time and then pulls it out. Exceptions are printed and end the cycle.
     */
    private void operate101Monitor() {
        // set the monitor in, keep it inside the beam, then pull it out
        pt("101 begin operator monitor ... ");
        try {
            // The pull-out below runs only after a true result; a motion timeout in
            // setInMonitor101 sends the out sequence itself.
            if(!setInMonitor101()) {
                pt("101 abort operation without set IN....");
                return; // stop the flow
            }
            // if it move IN monitor successfully, ....
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_101_TIMEOUT_INSIDEBEAM, 12);
            timeoutInsideBeam101 = clientReadData.getScaled();
            pt("101 stay inside beam for " + timeoutInsideBeam101 + " seconds ... ");
            // This blocks this monitor's Timer thread for the whole dwell; for example, 900 s
            // gives 900000 ms. Each monitor has its own Timer, so one dwell does not delay another
            // monitor's run.
            Thread.sleep((int) Math.rint(timeoutInsideBeam101 * 1000) ); // wait time
            pt("101 wake from " + timeoutInsideBeam101+ " seconds sleep.");
            setOutMonitor101();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same cycle as operate101Monitor for NUM105.
     */
    private void operate105Monitor() {
        // set the monitor in, keep it inside the beam, then pull it out
        pt("105 begin operator monitor ... ");
        try {
            if(!setInMonitor105()) {
                pt("105 abort operation without set IN....");
                return; // stop the flow
            }
            // if it move IN monitor successfully, ....
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_105_TIMEOUT_INSIDEBEAM, 12);
            timeoutInsideBeam105 = clientReadData.getScaled();
            pt("105 stay inside beam for " + timeoutInsideBeam105 + " seconds ... ");
            Thread.sleep((int) Math.rint(timeoutInsideBeam105 * 1000) ); // wait time
            pt("105 wake from " + timeoutInsideBeam105+ " seconds sleep.");
            setOutMonitor105();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same cycle as operate101Monitor for NUM114.
     */
    private void operate114Monitor() {
        // set the monitor in, keep it inside the beam, then pull it out
        pt("114 begin operator monitor ... ");
        try {
            if(!setInMonitor114()) {
                pt("114 abort operation without set IN....");
                return; // stop the flow
            }
            // if it move IN monitor successfully, ....
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_114_TIMEOUT_INSIDEBEAM, 12);
            timeoutInsideBeam114 = clientReadData.getScaled();
            pt("114 stay inside beam for " + timeoutInsideBeam114 + " seconds ... ");
            Thread.sleep((int) Math.rint(timeoutInsideBeam114 * 1000) ); // wait time
            pt("114 wake from " + timeoutInsideBeam114+ " seconds sleep.");
            setOutMonitor114();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same cycle as operate101Monitor for NUM115.
     */
    private void operate115Monitor() {
        // set the monitor in, keep it inside the beam, then pull it out
        pt("115 begin operator monitor ... ");
        try {
            if(!setInMonitor115()) {
                pt("115 abort operation without set IN....");
                return; // stop the flow
            }
            // if it move IN monitor successfully, ....
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_115_TIMEOUT_INSIDEBEAM, 12);
            timeoutInsideBeam115 = clientReadData.getScaled();
            pt("115 stay inside beam for " + timeoutInsideBeam115 + " seconds ... ");
            Thread.sleep((int) Math.rint(timeoutInsideBeam115 * 1000) ); // wait time
            pt("115 wake from " + timeoutInsideBeam115+ " seconds sleep.");
            setOutMonitor115();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same cycle as operate101Monitor for NUM117.
     */
    private void operate117Monitor() {
        // set the monitor in, keep it inside the beam, then pull it out
        pt("117 begin operator monitor ... ");
        try {
            if(!setInMonitor117()) {
                pt("117 abort operation without set IN....");
                return; // stop the flow
            }
            // if it move IN monitor successfully, ....
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_117_TIMEOUT_INSIDEBEAM, 12);
            timeoutInsideBeam117 = clientReadData.getScaled();
            pt("117 stay inside beam for " + timeoutInsideBeam117 + " seconds ... ");
            Thread.sleep((int) Math.rint(timeoutInsideBeam117 * 1000) ); // wait time
            pt("117 wake from " + timeoutInsideBeam117+ " seconds sleep.");
            setOutMonitor117();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the NUM101 timer and task, then rebuilds and reschedules them from the current
     * execute time unless the monitor is disabled.
     */
    private void reset101Timer() {
        pt("101 begin resetTimer() ");
        if (timer101 != null) {
            // A cancelled Timer accepts no further tasks, and a cancelled TimerTask cannot be
            // scheduled again. Both are therefore dropped here and built fresh by create101Timer.
            // Cancelling from inside the running task, as the DST branch does, is allowed; the
            // current run still finishes.
            timer101.cancel();
            timer101 = null;
        }
        if (timertask101 != null) {
            timertask101.cancel();
            timertask101 = null;
        }
        // The old timer is already gone and no new one is built, so a disabled monitor has no
        // pending run at all until a non-negative execute time arrives.
        if (!isEnable101) {
            pt("101 timer is disabled, abort reset timer");
            return;
        }
        create101Timer();
        schedule101ExecuteTimer();
        pt("end reset 101 timer()");

    }

    /**
     * Same as reset101Timer for NUM105.
     */
    private void reset105Timer() {
        pt("105 begin resetTimer() ");
        if (timer105 != null) {
            timer105.cancel();
            timer105 = null;
        }
        if (timertask105 != null) {
            timertask105.cancel();
            timertask105 = null;
        }
        if (!isEnable105) {
            pt("105 timer is disabled, abort reset timer");
            return;
        }
        create105Timer();
        schedule105ExecuteTimer();
        pt("end reset 105 timer()");

    }

    /**
     * Same as reset101Timer for NUM114.
     */
    private void reset114Timer() {
        pt("114 begin resetTimer() ");
        if (timer114 != null) {
            timer114.cancel();
            timer114 = null;
        }
        if (timertask114 != null) {
            timertask114.cancel();
            timertask114 = null;
        }
        if (!isEnable114) {
            pt("114 timer is disabled, abort reset timer");
            return;
        }
        create114Timer();
        schedule114ExecuteTimer();
        pt("end reset 114 timer()");

    }

    /**
     * Same as reset101Timer for NUM115.
     */
    private void reset115Timer() {
        pt("115 begin resetTimer() ");
        if (timer115 != null) {
            timer115.cancel();
            timer115 = null;
        }
        if (timertask115 != null) {
            timertask115.cancel();
            timertask115 = null;
        }
        if (!isEnable115) {
            pt("115 timer is disabled, abort reset timer");
            return;
        }
        create115Timer();
        schedule115ExecuteTimer();
        pt("end reset 115 timer()");

    }

    /**
     * Same as reset101Timer for NUM117.
     */
    private void reset117Timer() {
        pt("117 begin resetTimer() ");
        if (timer117 != null) {
            timer117.cancel();
            timer117 = null;
        }
        if (timertask117 != null) {
            timertask117.cancel();
            timertask117 = null;
        }
        if (!isEnable117) {
            pt("117 timer is disabled, abort reset timer");
            return;
        }
        create117Timer();
        schedule117ExecuteTimer();
        pt("end reset 117 timer()");

    }

    /**
     * This starts one job that reads the beam device and the monitor statuses every 500 ms. Its
     * callbacks keep valueBeam and the isPHon* flags current, and the insert and pull-out waits
     * poll those values. If this job is not running, the beam wait always aborts and the motion
     * waits see only the initial flags.
     */
    private void startReadJob() {
        // start a reading job on current device

        DeltaTimeEvent myEvent;

        myEvent = new DeltaTimeEvent(500); // every half second
        DelegatingCallbackDisposition cbDisposition = new DelegatingCallbackDisposition(this);

        AcceleratorSource myAccSrc = new AcceleratorSource();
        AcceleratorDevicesItem accDevices;
        accDevices = new AcceleratorDevicesItem();

        // The beam device is given by name; reading() picks its values out by the same name.
        AcceleratorDevice device = new AcceleratorDevice(SE_BEAM, 12, 0, 0); // beam current reading
        AcceleratorDevice device1 = new AcceleratorDevice(E_M101HV, 4, 0, 0);  // status: status
        AcceleratorDevice device2 = new AcceleratorDevice(E_M101PH, 4, 0, 0);  // status: On/Off
        AcceleratorDevice device3 = new AcceleratorDevice(E_M101SQ, 4, 0, 0);  // status: On/Off
        AcceleratorDevice device4 = new AcceleratorDevice(E_M105HV, 4, 0, 0);  // status: status
        AcceleratorDevice device5 = new AcceleratorDevice(E_M105PH, 4, 0, 0);  // status: On/Off
        AcceleratorDevice device6 = new AcceleratorDevice(E_M105SQ, 4, 0, 0);  // status: On/Off
        AcceleratorDevice device7 = new AcceleratorDevice(E_M114HV, 4, 0, 0);  // status: status
        AcceleratorDevice device8 = new AcceleratorDevice(E_M114PH, 4, 0, 0);  // status: On/Off
        AcceleratorDevice device9 = new AcceleratorDevice(E_M114SQ, 4, 0, 0);  // status: On/Off
        AcceleratorDevice device10 = new AcceleratorDevice(E_M115HV, 4, 0, 0);  // status: status
        AcceleratorDevice device11 = new AcceleratorDevice(E_M115PH, 4, 0, 0);  // status: On/Off
        AcceleratorDevice device12 = new AcceleratorDevice(E_M115SQ, 4, 0, 0);  // status: On/Off
        AcceleratorDevice device13 = new AcceleratorDevice(E_M117HV, 4, 0, 0);  // status: status
        AcceleratorDevice device14 = new AcceleratorDevice(E_M117PH, 4, 0, 0);  // status: On/Off
        AcceleratorDevice device15 = new AcceleratorDevice(E_M117SQ, 4, 0, 0);  // status: On/Off

        accDevices.addDevice(device); // beam current reading
        accDevices.addDevice(device1);  // status: status
        accDevices.addDevice(device2);  // status: On/Off
        accDevices.addDevice(device3);  // status: On/Off
        accDevices.addDevice(device4);  // status: status
        accDevices.addDevice(device5);  // status: On/Off
        accDevices.addDevice(device6);  // status: On/Off
        accDevices.addDevice(device7);  // status: status
        accDevices.addDevice(device8);  // status: On/Off
        accDevices.addDevice(device10);  // status: status
        accDevices.addDevice(device11);  // status: On/Off
        accDevices.addDevice(device12);  // status: On/Off
        accDevices.addDevice(device13);  // status: status
        accDevices.addDevice(device14);  // status: On/Off
        accDevices.addDevice(device15);  // status: On/Off
        
        DaqJobControl jobControl = new DaqJobControl();  // DaqJobControl

        try {
            // A failure to build or start the job is only printed. valueBeam then stays -1 and
            // every insert aborts on the beam check.
            readingJob = new DaqJob(myAccSrc, cbDisposition, accDevices, myEvent, user, jobControl);

            readingJob.start();
            pt("num101 and 105, 114, 115, 117: reading 1 job is started ...");
        }
        catch (Exception e) {
            e.printStackTrace(); // report Exception in lower level job

        }
        pt("num101 and 105, 114, 115, 117: end start reading job!");

    }

    /**
     * Pushes NUM101 into the beam. First it waits for beam, then it sends HV on, SQ off and PH on,
     * waits for PH to read on and finally sets SQ on. It returns false on no beam, on a failed
     * setting job or on a motion timeout.
     */
    private boolean setInMonitor101() {
        pt("101 push in monitor begin ...");
        logit101Info("begin push IN monitor.");

        OnceImmediateEvent myEvent = new OnceImmediateEvent();

        UserSettingSource mysrc = new UserSettingSource();
        AcceleratorDisposition myDisposition = new AcceleratorDisposition();
        DaqJobControl mycontrol = new DaqJobControl();
        AcceleratorDevicesItem inputDevices = new AcceleratorDevicesItem();

        // HV and PH share the on holder and SQ gets the off holder, all sent in one setting job.
        // SQ is switched on only after PH reports on, further down.
        SettingHolder myChoice = new SettingHolder(BasicControlDefs.on);
        AcceleratorDevice device = new AcceleratorDevice(E_M101HV, 3,0,0,myChoice);  // status: On/Off
        inputDevices.addDevice(device);

        SettingHolder myChoice1 = new SettingHolder(BasicControlDefs.off);
        AcceleratorDevice device1 = new AcceleratorDevice(E_M101SQ, 3,0,0,myChoice1);  // status: On/Off
        inputDevices.addDevice(device1);

        AcceleratorDevice device2 = new AcceleratorDevice(E_M101PH, 3, 0,0,myChoice);  // status: On/Off
        inputDevices.addDevice(device2);

        // user is still null here if init stopped before DaqUser.get() returned.
        if (user == null) {
            user = DaqUser.get();
        }
        try {
            // check timeout first for beam reading
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_101_TIMEOUT_WAITFORBEAM, 12);
            timeoutWaitBeam101 = clientReadData.getScaled();
            int waitCnt = 0;
            // This loop polls once a second, and waitCnt counts seconds. reading() refreshes
            // valueBeam every 500 ms, so each pass sees a recent value. With a wait timeout of 0
            // or less the loop body never runs, and the check below aborts at once.
            while( waitCnt < timeoutWaitBeam101) {
                waitCnt++;
                if( valueBeam > BEAM_THREADHOLD ) {
                    break; // beam is good
                }
                if(waitCnt == 2) { // not frequently print in lognit
                    logit101Info("wait " + timeoutWaitBeam101 + " seconds for beam...");
                }
                Thread.sleep(1000); // wait for second
            }
            // The insert is given up when the count reached the timeout or the last beam reading
            // is below the threshold. valueBeam starts at -1, so until the read job delivers a
            // beam reading the monitor is never inserted.
            if( waitCnt >= timeoutWaitBeam101 || valueBeam < BEAM_THREADHOLD) { // beam is not good and timeout
                // can cancel or not
                pt("101 timeout for insert monitor, still no beam "+valueBeam);
                logit101Info("Timeout when wait for beam to insert monitor, beam is " + valueBeam);

                return false;
            }
            else {  // beam is good or default start
                // The method waits for the setting job to complete before polling the PH status,
                // so the motion timeout counts from after the command was sent.
                DaqJob myJob = new DaqJob(mysrc, myDisposition, inputDevices, myEvent, user, mycontrol);
                pt("101 set IN! monitor");
                myJob.start();
                myJob.waitForCompletion();
                pt("101 done set e:m101hv on, e:m101sq off, e:m101ph on");
            }
        }
        catch (Exception e) {
            e.printStackTrace(); // report Exception in lower level job
            return false;
        }
        // wait for On for E:M101PH
        try {
            if(!isPHon101) { // in case very fast receiving logic
                clientReadData = (OpenAccessClientReadingSettingData)
                    repository.getClientData(SE_101_TIMEOUT_MOTION, 12);
                timeoutMotion101 = clientReadData.getScaled();
                int waitCnt = 0;
                // This waits up to timeoutMotion101 seconds for digitalStatus to report PH on;
                // isPHon101 is written by the read job's callback, not here. With a motion timeout
                // of 0 or less there is no wait, and the outcome rests on the last status already
                // received.
                while( waitCnt < timeoutMotion101 && !isPHon101 && timeoutMotion101 > 0) {
                    waitCnt++;
                    Thread.sleep(1000); // wait for second
                }
                if(!isPHon101) { // timeout
                    logit101Info("Unable move in monitor in beam after "+timeoutMotion101+" seconds timeout!");
                    setOutMonitor101();
                    return false;
                }
            }
            // move to beam succeed, set sq to on

            AcceleratorDevicesItem inputDevices1 = new AcceleratorDevicesItem();
            // SQ goes on only once PH reads on, reusing the same on holder as HV and PH.
            inputDevices1.addDevice(new AcceleratorDevice(E_M101SQ, 3,0,0,myChoice));  // status: On/Off
            DaqJob myJob1 = new DaqJob(mysrc, myDisposition, inputDevices1, myEvent, user, mycontrol);
            myJob1.start();
            myJob1.waitForCompletion();
            logit101Info("Succeed in moving in monitor in beam!");
            pt("1. 101 end push");
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            pt("2. 101 end push");
        }
        return true;
    }

    /**
     * Same sequence as setInMonitor101, using the NUM105 devices, settings and log.
     */
    private boolean setInMonitor105() {
        pt("105 push in monitor begin ...");
        logit105Info("begin push IN monitor.");

        OnceImmediateEvent myEvent = new OnceImmediateEvent();

        UserSettingSource mysrc = new UserSettingSource();
        AcceleratorDisposition myDisposition = new AcceleratorDisposition();
        DaqJobControl mycontrol = new DaqJobControl();
        AcceleratorDevicesItem inputDevices = new AcceleratorDevicesItem();

        SettingHolder myChoice = new SettingHolder(BasicControlDefs.on);
        AcceleratorDevice device = new AcceleratorDevice(E_M105HV, 3,0,0,myChoice);  // status: On/Off
        inputDevices.addDevice(device);

        SettingHolder myChoice1 = new SettingHolder(BasicControlDefs.off);
        AcceleratorDevice device1 = new AcceleratorDevice(E_M105SQ, 3,0,0,myChoice1);  // status: On/Off
        inputDevices.addDevice(device1);

        AcceleratorDevice device2 = new AcceleratorDevice(E_M105PH, 3, 0,0,myChoice);  // status: On/Off
        inputDevices.addDevice(device2);

        if (user == null) {
            user = DaqUser.get();
        }
        try {
            // check timeout first for beam reading
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_105_TIMEOUT_WAITFORBEAM, 12);
            timeoutWaitBeam105 = clientReadData.getScaled();
            int waitCnt = 0;
            while( waitCnt < timeoutWaitBeam105) {
                waitCnt++;
                if( valueBeam > BEAM_THREADHOLD ) {
                    break; // beam is good
                }
                if(waitCnt == 2) { // not frequently print in lognit
                    logit105Info("wait " + timeoutWaitBeam105 + " seconds for beam...");
                }
                Thread.sleep(1000); // wait for second
            }
            if( waitCnt >= timeoutWaitBeam105 || valueBeam < BEAM_THREADHOLD) { // beam is not good and timeout
                // can cancel or not
                pt("105 timeout for insert monitor, still no beam "+valueBeam);
                logit105Info("Timeout when wait for beam to insert monitor, beam is " + valueBeam);
                return false;
            }
            else {  // beam is good or default start
                DaqJob myJob = new DaqJob(mysrc, myDisposition, inputDevices, myEvent, user, mycontrol);
                pt("105 set IN! monitor");
                myJob.start();
                myJob.waitForCompletion();
                pt("105 done set e:m105hv on, e:m105sq off, e:m105ph on");
            }
        }
        catch (Exception e) {
            e.printStackTrace(); // report Exception in lower level job
            return false;
        }
        // wait for On for E:M105PH
        try {
            if(!isPHon105) { // in case very fast receiving logic
                clientReadData = (OpenAccessClientReadingSettingData)
                    repository.getClientData(SE_105_TIMEOUT_MOTION, 12);
                timeoutMotion105 = clientReadData.getScaled();
                int waitCnt = 0;
                while( waitCnt < timeoutMotion105 && !isPHon105 && timeoutMotion105 > 0) {
                    waitCnt++;
                    Thread.sleep(1000); // wait for second
                }
                if(!isPHon105) { // timeout
                    logit105Info("Unable move in monitor in beam after "+timeoutMotion105+" seconds timeout!");
                    setOutMonitor105();
                    return false;
                }
            }
            // move to beam succeed, set sq to on

            AcceleratorDevicesItem inputDevices1 = new AcceleratorDevicesItem();
            inputDevices1.addDevice(new AcceleratorDevice(E_M105SQ, 3,0,0,myChoice));  // status: On/Off
            DaqJob myJob1 = new DaqJob(mysrc, myDisposition, inputDevices1, myEvent, user, mycontrol);
            myJob1.start();
            myJob1.waitForCompletion();
            logit105Info("Succeed in moving in monitor in beam!");
            pt("1. 105 end push");
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            pt("2. 105 end push");
        }
        return true;
    }

    /**
     * Same sequence as setInMonitor101, using the NUM114 devices, settings and log.
     */
    private boolean setInMonitor114() {
        pt("114 push in monitor begin ...");
        logit114Info("begin push IN monitor.");

        OnceImmediateEvent myEvent = new OnceImmediateEvent();

        UserSettingSource mysrc = new UserSettingSource();
        AcceleratorDisposition myDisposition = new AcceleratorDisposition();
        DaqJobControl mycontrol = new DaqJobControl();
        AcceleratorDevicesItem inputDevices = new AcceleratorDevicesItem();

        SettingHolder myChoice = new SettingHolder(BasicControlDefs.on);
        AcceleratorDevice device = new AcceleratorDevice(E_M114HV, 3,0,0,myChoice);  // status: On/Off
        inputDevices.addDevice(device);

        SettingHolder myChoice1 = new SettingHolder(BasicControlDefs.off);
        AcceleratorDevice device1 = new AcceleratorDevice(E_M114SQ, 3,0,0,myChoice1);  // status: On/Off
        inputDevices.addDevice(device1);

        AcceleratorDevice device2 = new AcceleratorDevice(E_M114PH, 3, 0,0,myChoice);  // status: On/Off
        inputDevices.addDevice(device2);

        if (user == null) {
            user = DaqUser.get();
        }
        try {
            // check timeout first for beam reading
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_114_TIMEOUT_WAITFORBEAM, 12);
            timeoutWaitBeam114 = clientReadData.getScaled();
            int waitCnt = 0;
            while( waitCnt < timeoutWaitBeam114) {
                waitCnt++;
                if( valueBeam > BEAM_THREADHOLD ) {
                    break; // beam is good
                }
                if(waitCnt == 2) { // not frequently print in lognit
                    logit114Info("wait " + timeoutWaitBeam114 + " seconds for beam...");
                }
                Thread.sleep(1000); // wait for second
            }
            if( waitCnt >= timeoutWaitBeam114 || valueBeam < BEAM_THREADHOLD) { // beam is not good and timeout
                // can cancel or not
                pt("114 timeout for insert monitor, still no beam "+valueBeam);
                logit114Info("Timeout when wait for beam to insert monitor, beam is " + valueBeam);
                return false;
            }
            else {  // beam is good or default start
                DaqJob myJob = new DaqJob(mysrc, myDisposition, inputDevices, myEvent, user, mycontrol);
                pt("114 set IN! monitor");
                myJob.start();
                myJob.waitForCompletion();
                pt("114 done set E:M114HV on, E:M114SQ off, E:M114PH on");
            }
        }
        catch (Exception e) {
            e.printStackTrace(); // report Exception in lower level job
            return false;
        }
        // wait for On for E:M114PH
        try {
            if(!isPHon114) { // in case very fast receiving logic
                clientReadData = (OpenAccessClientReadingSettingData)
                    repository.getClientData(SE_114_TIMEOUT_MOTION, 12);
                timeoutMotion114 = clientReadData.getScaled();
                int waitCnt = 0;
                while( waitCnt < timeoutMotion114 && !isPHon114 && timeoutMotion114 > 0) {
                    waitCnt++;
                    Thread.sleep(1000); // wait for second
                }
                if(!isPHon114) { // timeout
                    logit114Info("Unable move in monitor in beam after "+timeoutMotion114+" seconds timeout!");
                    setOutMonitor114();
                    return false;
                }
            }
            // move to beam succeed, set sq to on

            AcceleratorDevicesItem inputDevices1 = new AcceleratorDevicesItem();
            inputDevices1.addDevice(new AcceleratorDevice(E_M114SQ, 3,0,0,myChoice));  // status: On/Off
            DaqJob myJob1 = new DaqJob(mysrc, myDisposition, inputDevices1, myEvent, user, mycontrol);
            myJob1.start();
            myJob1.waitForCompletion();
            logit114Info("Succeed in moving in monitor in beam!");
            pt("1. 114 end push");
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            pt("2. 114 end push");
        }
        return true;
    }

    /**
     * Same sequence as setInMonitor101, using the NUM115 devices, settings and log.
     */
    private boolean setInMonitor115() {
        pt("115 push in monitor begin ...");
        logit115Info("begin push IN monitor.");

        OnceImmediateEvent myEvent = new OnceImmediateEvent();

        UserSettingSource mysrc = new UserSettingSource();
        AcceleratorDisposition myDisposition = new AcceleratorDisposition();
        DaqJobControl mycontrol = new DaqJobControl();
        AcceleratorDevicesItem inputDevices = new AcceleratorDevicesItem();

        SettingHolder myChoice = new SettingHolder(BasicControlDefs.on);
        AcceleratorDevice device = new AcceleratorDevice(E_M115HV, 3,0,0,myChoice);  // status: On/Off
        inputDevices.addDevice(device);

        SettingHolder myChoice1 = new SettingHolder(BasicControlDefs.off);
        AcceleratorDevice device1 = new AcceleratorDevice(E_M115SQ, 3,0,0,myChoice1);  // status: On/Off
        inputDevices.addDevice(device1);

        AcceleratorDevice device2 = new AcceleratorDevice(E_M115PH, 3, 0,0,myChoice);  // status: On/Off
        inputDevices.addDevice(device2);

        if (user == null) {
            user = DaqUser.get();
        }
        try {
            // check timeout first for beam reading
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_115_TIMEOUT_WAITFORBEAM, 12);
            timeoutWaitBeam115 = clientReadData.getScaled();
            int waitCnt = 0;
            while( waitCnt < timeoutWaitBeam115) {
                waitCnt++;
                if( valueBeam > BEAM_THREADHOLD ) {
                    break; // beam is good
                }
                if(waitCnt == 2) { // not frequently print in lognit
                    logit115Info("wait " + timeoutWaitBeam115 + " seconds for beam...");
                }
                Thread.sleep(1000); // wait for second
            }
            if( waitCnt >= timeoutWaitBeam115 || valueBeam < BEAM_THREADHOLD) { // beam is not good and timeout
                // can cancel or not
                pt("115 timeout for insert monitor, still no beam "+valueBeam);
                logit115Info("Timeout when wait for beam to insert monitor, beam is " + valueBeam);
                return false;
            }
            else {  // beam is good or default start
                DaqJob myJob = new DaqJob(mysrc, myDisposition, inputDevices, myEvent, user, mycontrol);
                pt("115 set IN! monitor");
                myJob.start();
                myJob.waitForCompletion();
                pt("115 done set E:M115HV on, E:M115SQ off, E:M115PH on");
            }
        }
        catch (Exception e) {
            e.printStackTrace(); // report Exception in lower level job
            return false;
        }
        // wait for On for E:M115PH
        try {
            if(!isPHon115) { // in case very fast receiving logic
                clientReadData = (OpenAccessClientReadingSettingData)
                    repository.getClientData(SE_115_TIMEOUT_MOTION, 12);
                timeoutMotion115 = clientReadData.getScaled();
                int waitCnt = 0;
                while( waitCnt < timeoutMotion115 && !isPHon115 && timeoutMotion115 > 0) {
                    waitCnt++;
                    Thread.sleep(1000); // wait for second
                }
                if(!isPHon115) { // timeout
                    logit115Info("Unable move in monitor in beam after "+timeoutMotion115+" seconds timeout!");
                    setOutMonitor115();
                    return false;
                }
            }
            // move to beam succeed, set sq to on

            AcceleratorDevicesItem inputDevices1 = new AcceleratorDevicesItem();
            inputDevices1.addDevice(new AcceleratorDevice(E_M115SQ, 3,0,0,myChoice));  // status: On/Off
            DaqJob myJob1 = new DaqJob(mysrc, myDisposition, inputDevices1, myEvent, user, mycontrol);
            myJob1.start();
            myJob1.waitForCompletion();
            logit115Info("Succeed in moving in monitor in beam!");
            pt("1. 115 end push");
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            pt("2. 115 end push");
        }
        return true;
    }

    /**
     * Same sequence as setInMonitor101, using the NUM117 devices, settings and log.
     */
    private boolean setInMonitor117() {
        pt("117 push in monitor begin ...");
        logit117Info("begin push IN monitor.");

        OnceImmediateEvent myEvent = new OnceImmediateEvent();

        UserSettingSource mysrc = new UserSettingSource();
        AcceleratorDisposition myDisposition = new AcceleratorDisposition();
        DaqJobControl mycontrol = new DaqJobControl();
        AcceleratorDevicesItem inputDevices = new AcceleratorDevicesItem();

        SettingHolder myChoice = new SettingHolder(BasicControlDefs.on);
        AcceleratorDevice device = new AcceleratorDevice(E_M117HV, 3,0,0,myChoice);  // status: On/Off
        inputDevices.addDevice(device);

        SettingHolder myChoice1 = new SettingHolder(BasicControlDefs.off);
        AcceleratorDevice device1 = new AcceleratorDevice(E_M117SQ, 3,0,0,myChoice1);  // status: On/Off
        inputDevices.addDevice(device1);

        AcceleratorDevice device2 = new AcceleratorDevice(E_M117PH, 3, 0,0,myChoice);  // status: On/Off
        inputDevices.addDevice(device2);

        if (user == null) {
            user = DaqUser.get();
        }
        try {
            // check timeout first for beam reading
            clientReadData = (OpenAccessClientReadingSettingData)
                repository.getClientData(SE_117_TIMEOUT_WAITFORBEAM, 12);
            timeoutWaitBeam117 = clientReadData.getScaled();
            int waitCnt = 0;
            while( waitCnt < timeoutWaitBeam117) {
                waitCnt++;
                if( valueBeam > BEAM_THREADHOLD ) {
                    break; // beam is good
                }
                if(waitCnt == 2) { // not frequently print in lognit
                    logit117Info("wait " + timeoutWaitBeam117 + " seconds for beam...");
                }
                Thread.sleep(1000); // wait for second
            }
            if( waitCnt >= timeoutWaitBeam117 || valueBeam < BEAM_THREADHOLD) { // beam is not good and timeout
                // can cancel or not
                pt("117 timeout for insert monitor, still no beam "+valueBeam);
                logit117Info("Timeout when wait for beam to insert monitor, beam is " + valueBeam);
                return false;
            }
            else {  // beam is good or default start
                DaqJob myJob = new DaqJob(mysrc, myDisposition, inputDevices, myEvent, user, mycontrol);
                pt("117 set IN! monitor");
                myJob.start();
                myJob.waitForCompletion();
                pt("117 done set E:M117HV on, E:M117SQ off, E:M117PH on");
            }
        }
        catch (Exception e) {
            e.printStackTrace(); // report Exception in lower level job
            return false;
        }
        // wait for On for E:M117PH
        try {
            if(!isPHon117) { // in case very fast receiving logic
                clientReadData = (OpenAccessClientReadingSettingData)
                    repository.getClientData(SE_117_TIMEOUT_MOTION, 12);
                timeoutMotion117 = clientReadData.getScaled();
                int waitCnt = 0;
                while( waitCnt < timeoutMotion117 && !isPHon117 && timeoutMotion117 > 0) {
                    waitCnt++;
                    Thread.sleep(1000); // wait for second
                }
                if(!isPHon117) { // timeout
                    logit117Info("Unable move in monitor in beam after "+timeoutMotion117+" seconds timeout!");
                    setOutMonitor117();
                    return false;
                }
            }
            // move to beam succeed, set sq to on

            AcceleratorDevicesItem inputDevices1 = new AcceleratorDevicesItem();
            inputDevices1.addDevice(new AcceleratorDevice(E_M117SQ, 3,0,0,myChoice));  // status: On/Off
            DaqJob myJob1 = new DaqJob(mysrc, myDisposition, inputDevices1, myEvent, user, mycontrol);
            myJob1.start();
            myJob1.waitForCompletion();
            logit117Info("Succeed in moving in monitor in beam!");
            pt("1. 117 end push");
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            pt("2. 117 end push");
        }
        return true;
    }


    /**
     * Pulls NUM101 out of the beam. It sends HV, SQ and PH off, waits for PH to read off, then
     * turns SQ back on. A failure of the first job is only printed, and the PH wait still runs.
     */
    private void setOutMonitor101() {
        pt("101 set out monitor begin ...");
        // log this action as INFO
        logit101Info("begin pull OUT monitor ...");

        OnceImmediateEvent myEvent = new OnceImmediateEvent();

        UserSettingSource mysrc = new UserSettingSource();
        AcceleratorDisposition myDisposition = new AcceleratorDisposition();
        DaqJobControl mycontrol = new DaqJobControl();
        AcceleratorDevicesItem inputDevices = new AcceleratorDevicesItem();

        SettingHolder myChoice = new SettingHolder(BasicControlDefs.on);
        SettingHolder myChoice1 = new SettingHolder(BasicControlDefs.off);  // on/off

        try {
            inputDevices.addDevice(new AcceleratorDevice(E_M101HV, 3,0,0,myChoice1));  // hv off
            inputDevices.addDevice(new AcceleratorDevice(E_M101SQ, 3,0,0,myChoice1));  // sq off
            inputDevices.addDevice(new AcceleratorDevice(E_M101PH, 3, 0,0,myChoice1));  // ph off

            if (user == null) {
                user = DaqUser.get();
            }

            DaqJob myJob = new DaqJob(mysrc, myDisposition, inputDevices, myEvent, user, mycontrol);
            pt("101 set OUT monitor");
            myJob.start();
            myJob.waitForCompletion();
            pt("101 done set out, e:m101hv off, e:m101sq off, e:m101ph off");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // wait for off for E:M101PH
        try {
            // This waits up to timeoutMotion101 seconds for digitalStatus to report PH off. If PH
            // already reads off, the wait is skipped.
            if(isPHon101) { // in case very fast receiving logic
                clientReadData = (OpenAccessClientReadingSettingData)
                    repository.getClientData(SE_101_TIMEOUT_MOTION, 12);
                timeoutMotion101 = clientReadData.getScaled();
                int waitCnt = 0;
                while( waitCnt < timeoutMotion101 && isPHon101 && timeoutMotion101 > 0) {
                    waitCnt++;
                    Thread.sleep(1000); // wait for second
                }
                if(isPHon101) { // timeout
                    logit101Info("Unable moving out monitor after "+timeoutMotion101+" seconds timeout.");
                    return;
                }
            }
            // move out succeed, set sq to on
            logit101Info("Succeed in moving out monitor from beam.");

            AcceleratorDevicesItem inputDevices1 = new AcceleratorDevicesItem();
            // SQ goes back on only after PH reads off. On a motion timeout the method returns
            // above and SQ is left off.
            inputDevices1.addDevice(new AcceleratorDevice(E_M101SQ, 3,0,0,myChoice));  // sq on
            DaqJob myJob1 = new DaqJob(mysrc, myDisposition, inputDevices1, myEvent, user, mycontrol);
            myJob1.start();
            myJob1.waitForCompletion();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        pt("101 end pull out monitor");
    }

    /**
     * Same sequence as setOutMonitor101, using the NUM105 devices, settings and log.
     */
    private void setOutMonitor105() {
        pt("105 set out monitor begin ...");
        // log this action as INFO
        logit105Info("begin pull OUT monitor ...");

        OnceImmediateEvent myEvent = new OnceImmediateEvent();

        UserSettingSource mysrc = new UserSettingSource();
        AcceleratorDisposition myDisposition = new AcceleratorDisposition();
        DaqJobControl mycontrol = new DaqJobControl();
        AcceleratorDevicesItem inputDevices = new AcceleratorDevicesItem();

        SettingHolder myChoice = new SettingHolder(BasicControlDefs.on);
        SettingHolder myChoice1 = new SettingHolder(BasicControlDefs.off);  // on/off

        try {
            inputDevices.addDevice(new AcceleratorDevice(E_M105HV, 3,0,0,myChoice1));  // hv off
            inputDevices.addDevice(new AcceleratorDevice(E_M105SQ, 3,0,0,myChoice1));  // sq off
            inputDevices.addDevice(new AcceleratorDevice(E_M105PH, 3, 0,0,myChoice1));  // ph off

            if (user == null) {
                user = DaqUser.get();
            }

            DaqJob myJob = new DaqJob(mysrc, myDisposition, inputDevices, myEvent, user, mycontrol);
            pt("105 set OUT monitor");
            myJob.start();
            myJob.waitForCompletion();
            pt("105 done set out, e:m101hv off, e:m101sq off, e:m101ph off");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // wait for off for E:M105PH
        try {
            if(isPHon105) { // in case very fast receiving logic
                clientReadData = (OpenAccessClientReadingSettingData)
                    repository.getClientData(SE_105_TIMEOUT_MOTION, 12);
                timeoutMotion105 = clientReadData.getScaled();
                int waitCnt = 0;
                while( waitCnt < timeoutMotion105 && isPHon105 && timeoutMotion105 > 0) {
                    waitCnt++;
                    Thread.sleep(1000); // wait for second
                }
                if(isPHon105) { // timeout
                    logit105Info("Unable moving out monitor after "+timeoutMotion105+" seconds timeout.");
                    return;
                }
            }
            // move out succeed, set sq to on
            logit105Info("Succeed in moving out monitor from beam.");

            AcceleratorDevicesItem inputDevices1 = new AcceleratorDevicesItem();
            inputDevices1.addDevice(new AcceleratorDevice(E_M105SQ, 3,0,0,myChoice));  // sq on
            DaqJob myJob1 = new DaqJob(mysrc, myDisposition, inputDevices1, myEvent, user, mycontrol);
            myJob1.start();
            myJob1.waitForCompletion();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        pt("105 end pull out monitor");
    }

    /**
     * Same sequence as setOutMonitor101, using the NUM114 devices, settings and log.
     */
    private void setOutMonitor114() {
        pt("114 set out monitor begin ...");
        // log this action as INFO
        logit114Info("begin pull OUT monitor ...");

        OnceImmediateEvent myEvent = new OnceImmediateEvent();

        UserSettingSource mysrc = new UserSettingSource();
        AcceleratorDisposition myDisposition = new AcceleratorDisposition();
        DaqJobControl mycontrol = new DaqJobControl();
        AcceleratorDevicesItem inputDevices = new AcceleratorDevicesItem();

        SettingHolder myChoice = new SettingHolder(BasicControlDefs.on);
        SettingHolder myChoice1 = new SettingHolder(BasicControlDefs.off);  // on/off

        try {
            inputDevices.addDevice(new AcceleratorDevice(E_M114HV, 3,0,0,myChoice1));  // hv off
            inputDevices.addDevice(new AcceleratorDevice(E_M114SQ, 3,0,0,myChoice1));  // sq off
            inputDevices.addDevice(new AcceleratorDevice(E_M114PH, 3, 0,0,myChoice1));  // ph off

            if (user == null) {
                user = DaqUser.get();
            }

            DaqJob myJob = new DaqJob(mysrc, myDisposition, inputDevices, myEvent, user, mycontrol);
            pt("114 set OUT monitor");
            myJob.start();
            myJob.waitForCompletion();
            pt("114 done set out, E:M114HV off, E:M114SQ off, E:M114PH off");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // wait for off for E:M114PH
        try {
            if(isPHon114) { // in case very fast receiving logic
                clientReadData = (OpenAccessClientReadingSettingData)
                    repository.getClientData(SE_114_TIMEOUT_MOTION, 12);
                timeoutMotion114 = clientReadData.getScaled();
                int waitCnt = 0;
                while( waitCnt < timeoutMotion114 && isPHon114 && timeoutMotion114 > 0) {
                    waitCnt++;
                    Thread.sleep(1000); // wait for second
                }
                if(isPHon114) { // timeout
                    logit114Info("Unable moving out monitor after "+timeoutMotion114+" seconds timeout.");
                    return;
                }
            }
            // move out succeed, set sq to on
            logit114Info("Succeed in moving out monitor from beam.");

            AcceleratorDevicesItem inputDevices1 = new AcceleratorDevicesItem();
            inputDevices1.addDevice(new AcceleratorDevice(E_M114SQ, 3,0,0,myChoice));  // sq on
            DaqJob myJob1 = new DaqJob(mysrc, myDisposition, inputDevices1, myEvent, user, mycontrol);
            myJob1.start();
            myJob1.waitForCompletion();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        pt("114 end pull out monitor");
    }

    /**
     * Same sequence as setOutMonitor101, using the NUM115 devices, settings and log.
     */
    private void setOutMonitor115() {
        pt("115 set out monitor begin ...");
        // log this action as INFO
        logit115Info("begin pull OUT monitor ...");

        OnceImmediateEvent myEvent = new OnceImmediateEvent();

        UserSettingSource mysrc = new UserSettingSource();
        AcceleratorDisposition myDisposition = new AcceleratorDisposition();
        DaqJobControl mycontrol = new DaqJobControl();
        AcceleratorDevicesItem inputDevices = new AcceleratorDevicesItem();

        SettingHolder myChoice = new SettingHolder(BasicControlDefs.on);
        SettingHolder myChoice1 = new SettingHolder(BasicControlDefs.off);  // on/off

        try {
            inputDevices.addDevice(new AcceleratorDevice(E_M115HV, 3,0,0,myChoice1));  // hv off
            inputDevices.addDevice(new AcceleratorDevice(E_M115SQ, 3,0,0,myChoice1));  // sq off
            inputDevices.addDevice(new AcceleratorDevice(E_M115PH, 3, 0,0,myChoice1));  // ph off

            if (user == null) {
                user = DaqUser.get();
            }

            DaqJob myJob = new DaqJob(mysrc, myDisposition, inputDevices, myEvent, user, mycontrol);
            pt("115 set OUT monitor");
            myJob.start();
            myJob.waitForCompletion();
            pt("115 done set out, E:M115HV off, E:M115SQ off, E:M115PH off");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // wait for off for E:M115PH
        try {
            if(isPHon115) { // in case very fast receiving logic
                clientReadData = (OpenAccessClientReadingSettingData)
                    repository.getClientData(SE_115_TIMEOUT_MOTION, 12);
                timeoutMotion115 = clientReadData.getScaled();
                int waitCnt = 0;
                while( waitCnt < timeoutMotion115 && isPHon115 && timeoutMotion115 > 0) {
                    waitCnt++;
                    Thread.sleep(1000); // wait for second
                }
                if(isPHon115) { // timeout
                    logit115Info("Unable moving out monitor after "+timeoutMotion115+" seconds timeout.");
                    return;
                }
            }
            // move out succeed, set sq to on
            logit115Info("Succeed in moving out monitor from beam.");

            AcceleratorDevicesItem inputDevices1 = new AcceleratorDevicesItem();
            inputDevices1.addDevice(new AcceleratorDevice(E_M115SQ, 3,0,0,myChoice));  // sq on
            DaqJob myJob1 = new DaqJob(mysrc, myDisposition, inputDevices1, myEvent, user, mycontrol);
            myJob1.start();
            myJob1.waitForCompletion();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        pt("115 end pull out monitor");
    }

    /**
     * Same sequence as setOutMonitor101, using the NUM117 devices, settings and log.
     */
    private void setOutMonitor117() {
        pt("117 set out monitor begin ...");
        // log this action as INFO
        logit117Info("begin pull OUT monitor ...");

        OnceImmediateEvent myEvent = new OnceImmediateEvent();

        UserSettingSource mysrc = new UserSettingSource();
        AcceleratorDisposition myDisposition = new AcceleratorDisposition();
        DaqJobControl mycontrol = new DaqJobControl();
        AcceleratorDevicesItem inputDevices = new AcceleratorDevicesItem();

        SettingHolder myChoice = new SettingHolder(BasicControlDefs.on);
        SettingHolder myChoice1 = new SettingHolder(BasicControlDefs.off);  // on/off

        try {
            inputDevices.addDevice(new AcceleratorDevice(E_M117HV, 3,0,0,myChoice1));  // hv off
            inputDevices.addDevice(new AcceleratorDevice(E_M117SQ, 3,0,0,myChoice1));  // sq off
            inputDevices.addDevice(new AcceleratorDevice(E_M117PH, 3, 0,0,myChoice1));  // ph off

            if (user == null) {
                user = DaqUser.get();
            }

            DaqJob myJob = new DaqJob(mysrc, myDisposition, inputDevices, myEvent, user, mycontrol);
            pt("117 set OUT monitor");
            myJob.start();
            myJob.waitForCompletion();
            pt("117 done set out, E:M117HV off, E:M117SQ off, E:M117PH off");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // wait for off for E:M117PH
        try {
            if(isPHon117) { // in case very fast receiving logic
                clientReadData = (OpenAccessClientReadingSettingData)
                    repository.getClientData(SE_117_TIMEOUT_MOTION, 12);
                timeoutMotion117 = clientReadData.getScaled();
                int waitCnt = 0;
                while( waitCnt < timeoutMotion117 && isPHon117 && timeoutMotion117 > 0) {
                    waitCnt++;
                    Thread.sleep(1000); // wait for second
                }
                if(isPHon117) { // timeout
                    logit117Info("Unable moving out monitor after "+timeoutMotion117+" seconds timeout.");
                    return;
                }
            }
            // move out succeed, set sq to on
            logit117Info("Succeed in moving out monitor from beam.");

            AcceleratorDevicesItem inputDevices1 = new AcceleratorDevicesItem();
            inputDevices1.addDevice(new AcceleratorDevice(E_M117SQ, 3,0,0,myChoice));  // sq on
            DaqJob myJob1 = new DaqJob(mysrc, myDisposition, inputDevices1, myEvent, user, mycontrol);
            myJob1.start();
            myJob1.waitForCompletion();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        pt("117 end pull out monitor");
    }

    /**
     * Records this instance in thisClient; the actual setup waits for clientDownloadComplete.
     */
    public Num101(OpenAccessClient openaccessclient) {
        super(openaccessclient);
        thisClient = this;
    }

    /**
     * Keeps only each monitor's PH on/off state, matched by device index; HV and SQ statuses that
     * arrive here are ignored. On a nonzero userStatus the flag keeps its last value.
     */
    public void digitalStatus(WhatDaq deviceinfo, int finalStatus, int userStatus, Date timestamp, CollectionContext collectionContext, Object status_obj) {
        String dName = deviceinfo.getDeviceName();
        if (userStatus != 0) {
            pt("reading status error "+dName);
            return;
        }
        int dIndex = deviceinfo.getDeviceIndex();
        // status_obj is taken to be a BasicStatus for every device in the read job.
        BasicStatus dUnitStatus = (BasicStatus) status_obj;
        if (dIndex == E_M101PH) {
            isPHon101 = dUnitStatus.isOn();
        }
        else if (dIndex == E_M105PH) {
            isPHon105 = dUnitStatus.isOn();
        }
        else if (dIndex == E_M114PH) {
            isPHon114 = dUnitStatus.isOn();
        }
        else if (dIndex == E_M115PH) {
            isPHon115 = dUnitStatus.isOn();
        }
        else if (dIndex == E_M117PH) {
            isPHon117 = dUnitStatus.isOn();
        }

    }

    /**
     * Keeps the latest beam reading, matched by name and ignoring case. Other devices are ignored,
     * and a failed reading leaves the last value in place.
     */
    public void reading(WhatDaq deviceinfo, int finalStatus, int userStatus, Date timestamp, CollectionContext collectionContext, double readingValue) {
        String dName = deviceinfo.getDeviceName();
        if (userStatus != 0) {
          System.out.println("reading error "+dName);
          return;
        }
        if (dName.equalsIgnoreCase(SE_BEAM)) {
            valueBeam = readingValue;
        }
    }

    /**
     * Applies a changed setting to the matching field, and for an execute time also to the timer.
     * Settings with other names are ignored.
     */
    public int afterUserSettingData(OpenAccessClientData daqData,
					   WhatDaq deviceinfo,
					   int finalStatus,
					   int inputStatus,
					   byte[] contextData,
					   Date timestamp) {
        String dName = deviceinfo.getDeviceName();
        double setV = 0;
        try {
            // If this throws, setV stays 0 and is still applied below.
            setV = ((OpenAccessClientReadingSettingData) daqData).getScaled();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        pt("after setting "+dName);
        // A nonzero finalStatus is only printed; the value is applied anyway.
        if (finalStatus != 0) {
            System.out.println("set error for ");
        }
        // A negative execute time disables NUM101; any other value enables it. The timer is
        // rebuilt and rescheduled from now on every execute-time setting, even one with an
        // unchanged value.
        if(dName.equalsIgnoreCase(SE_101_EXECUTE_TIME)) {
            executeTime101 = setV;
            if( executeTime101 < 0 ) {
                isEnable101 = false;
                pt("101 timer is disabled!!!!");
            }
            else {
                isEnable101 = true;
            }
            reset101Timer();
        }
        else if(dName.equalsIgnoreCase(SE_101_TIMEOUT_MOTION)) {
            timeoutMotion101 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_101_TIMEOUT_WAITFORBEAM)) {
            timeoutWaitBeam101 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_101_TIMEOUT_INSIDEBEAM)) {
            timeoutInsideBeam101 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_105_EXECUTE_TIME)) {
            executeTime105 = setV;
            if( executeTime105 < 0 ) {
                isEnable105 = false;
                pt("105 timer is disabled!!!!");
            }
            else {
                isEnable105 = true;
            }
            reset105Timer();
        }
        else if(dName.equalsIgnoreCase(SE_105_TIMEOUT_MOTION)) {
            timeoutMotion105 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_105_TIMEOUT_WAITFORBEAM)) {
            timeoutWaitBeam105 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_105_TIMEOUT_INSIDEBEAM)) {
            timeoutInsideBeam105 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_114_EXECUTE_TIME)) {
            executeTime114 = setV;
            if( executeTime114 < 0 ) {
                isEnable114 = false;
                pt("114 timer is disabled!!!!");
            }
            else {
                isEnable114 = true;
            }
            reset114Timer();
        }
        else if(dName.equalsIgnoreCase(SE_114_TIMEOUT_MOTION)) {
            timeoutMotion114 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_114_TIMEOUT_WAITFORBEAM)) {
            timeoutWaitBeam114 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_114_TIMEOUT_INSIDEBEAM)) {
            timeoutInsideBeam114 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_115_EXECUTE_TIME)) {
            executeTime115 = setV;
            if( executeTime115 < 0 ) {
                isEnable115 = false;
                pt("115 timer is disabled!!!!");
            }
            else {
                isEnable115 = true;
            }
            reset115Timer();
        }
        else if(dName.equalsIgnoreCase(SE_115_TIMEOUT_MOTION)) {
            timeoutMotion115 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_115_TIMEOUT_WAITFORBEAM)) {
            timeoutWaitBeam115 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_115_TIMEOUT_INSIDEBEAM)) {
            timeoutInsideBeam115 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_117_EXECUTE_TIME)) {
            executeTime117 = setV;
            if( executeTime117 < 0 ) {
                isEnable117 = false;
                pt("117 timer is disabled!!!!");
            }
            else {
                isEnable117 = true;
            }
            reset117Timer();
        }
        else if(dName.equalsIgnoreCase(SE_117_TIMEOUT_MOTION)) {
            timeoutMotion117 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_117_TIMEOUT_WAITFORBEAM)) {
            timeoutWaitBeam117 = setV;
        }
        else if(dName.equalsIgnoreCase(SE_117_TIMEOUT_INSIDEBEAM)) {
            timeoutInsideBeam117 = setV;
        }


        // Always returns 0, whatever the status or the name.
        return 0;
    }


    /**
     * Console output, indented with two tabs and printed only while classBugs is true.
     */
    public static void pt(String s) {
        if(classBugs) {
            System.out.println("\t\t" + s);
        }
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    public static void setClassBugs(boolean classBugs) {
        Num101.classBugs = classBugs;
    }

    /** log one info message with log type is 3
      of NUM101 into log database
      @param s java.lang.String, the message written into log*/
    public static void logit101Info(String s){
      pt("log info "+s);  // print in console

      // The message passes through DbServer.PQLQuote before it is placed in the query text; the
      // other arguments are fixed for NUM101.
      String _SQL_ = "SELECT oacuser.write_shared_log_entry " +
        "( 'oacnm101', 0, 'NUM101___0', 0, " + DbServer.PQLQuote(s) + ", 3, 0, 0, 'NUM101', 0, 0, 0 )";
      // A logging failure is printed and swallowed, so it never interrupts a monitor operation.
      try{
        DbServer.getDbServer( "adbs" ).executeQuery(_SQL_);
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }

    /** log one info message with log type is 3
      of NUM105 into log database
      @param s java.lang.String, the message written into log*/
    public static void logit105Info(String s){
      pt("log info "+s);  // print in console

      // Same entry as logit101Info, with the NUM105 names.
      String _SQL_ = "SELECT oacuser.write_shared_log_entry " +
        "( 'oacnm105', 0, 'NUM105___0', 0, " + DbServer.PQLQuote(s) + ", 3, 0, 0, 'NUM105', 0, 0, 0 )";
      try{
        DbServer.getDbServer( "adbs" ).executeQuery(_SQL_);
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }

    /** log one info message with log type is 3
      of NUM114 into log database
      @param s java.lang.String, the message written into log*/
    public static void logit114Info(String s){
      pt("log info "+s);  // print in console

      // Same entry as logit101Info, with the NUM114 names.
      String _SQL_ = "SELECT oacuser.write_shared_log_entry " +
        "( 'oacnm114', 0, 'NUM114___0', 0, " + DbServer.PQLQuote(s) + ", 3, 0, 0, 'NUM114', 0, 0, 0 )";
      try{
        DbServer.getDbServer( "adbs" ).executeQuery(_SQL_);
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }

    /** log one info message with log type is 3
      of NUM115 into log database
      @param s java.lang.String, the message written into log*/
    public static void logit115Info(String s){
      pt("log info "+s);  // print in console

      // Same entry as logit101Info, with the NUM115 names.
      String _SQL_ = "SELECT oacuser.write_shared_log_entry " +
        "( 'oacnm115', 0, 'NUM115___0', 0, " + DbServer.PQLQuote(s) + ", 3, 0, 0, 'NUM115', 0, 0, 0 )";
      try{
        DbServer.getDbServer( "adbs" ).executeQuery(_SQL_);
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }

    /** log one info message with log type is 3
      of NUM117 into log database
      @param s java.lang.String, the message written into log*/
    public static void logit117Info(String s){
      pt("log info "+s);  // print in console

      // Same entry as logit101Info, with the NUM117 names.
      String _SQL_ = "SELECT oacuser.write_shared_log_entry " +
        "( 'oacnm117', 0, 'NUM117___0', 0, " + DbServer.PQLQuote(s) + ", 3, 0, 0, 'NUM117', 0, 0, 0 )";
      try{
        DbServer.getDbServer( "adbs" ).executeQuery(_SQL_);
      }
      catch(Exception e){
        e.printStackTrace();
      }
    }


}
