/*
 * Counts and logs state events for the G:VLOGV device. The first download completion creates a
 * StateLogging observer that receives state events through the decoder. For each event it logs the
 * device state through the "State" client logger and bumps the shared ssResetCount. At most every
 * 30 seconds it also samples the state message timestamp error and mails an alert when the
 * 60-sample average is too high. Each ssResetEvent firing logs the count as G:VLOGV and zeroes it,
 * while beforeReturningData copies the running count into the G:VLOGV entry on every read.
 */
package gov.velvetro.controls.daq.oac.clients.vlogv;

import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.MCStateMessage;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.events.StateEventDecoder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

/**
 * Logs all state events through the "State" client logger and counts them between
 * clock events. The count is logged and served as the reading of the device G:VLOGV.
 * @see gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition
 */

public class Vlogv extends OpenAccessClientStub implements DataEventObserver, BeforeReadObserver {
  private static boolean classBugs = false;
  private static int
    numReportStatistics = 0,
    numStub = 0,
    numDownloads = 0,
    numDownloadComplete = 0,
    numBeforeReturningData = 0,
    numActivation = 0,
    numTermination = 0,
    numVlogvUpdate = 0;
  private static Date lastClearedStatistics = null;
  private static long
    lastCheckMillisAverageError = 0,
    lastCheckMillisAverageErrorComplaintMillis = 0;
  /**
   * Latest constructed instance; dumpPools reads its repository and skips the listing while it is
   * still null.
   */
  private static Vlogv thisClient = null;
  /**
   * Clock event that ends a counting interval: once clientDownloadComplete registers this object,
   * update logs and clears ssResetCount each time it fires.
   */
  private ClockEvent ssResetEvent = new ClockEvent(0);
  /**
   * State events counted since the interval began; StateLogging.update increments it, update and
   * supercycleReset clear it, and beforeReturningData copies it into ssResetData.
   */
  private int ssResetCount = 0;
  private OpenAccessClientReadingSettingData ssResetData = null;
  /**
   * Makes clientDownloadComplete set up the StateLogging subscription and the G:VLOGV entry once
   * per instance, even when downloads repeat.
   */
  private boolean initialDownload = true;
  private DataLoggerClientLoggingDisposition clientLogger = null;
  
  public Vlogv(OpenAccessClient client) {
    super(client);
    thisClient = this;
    numStub++;
    try {
      // If the logger cannot be set, clientLogger stays null; all logging below is then skipped,
      // while counting and serving G:VLOGV go on.
      setClientLogger("State");
      clientLogger = getClientLogger(); // set in the super 
    }
    catch(Exception e) { System.out.println("Vlogv, cannot locate logger"); }    
  }

  public static Vlogv getVlogv() {
    return new Vlogv(OpenAccessHost.getClient("VLOGV"));
  }

  public DataSource getClientDownloadSource() { return null; }  
  public void clientDownloadComplete(boolean realtime) { 
    numDownloadComplete++;
    if (classBugs) {
      System.out.println("Vlogv, clientDownloadComplete()");
    }
    if (!initialDownload) {
      return;
    }
    initialDownload = false;
    new StateLogging();
    // the repository must already hold an entry for the ss reset device;
    // it is cached here and filled in before each read
    ssResetEvent.addObserver(this);
    ssResetData = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(
      "G:VLOGV", 12);    
    ssResetData.addObserver(this);
  }
  public void clientActivation() { numActivation++; }
  public void clientTermination() { numTermination++; }
  public String clientStatistics() { return reportStatistics(); }
  public int getClientFastTimePlotClassCode(OpenAccessClientData oacd) { 
    return 18; 
  }
  public int getClientSnapShotPlotClassCode(OpenAccessClientData oacd) { 
    return 15; 
  }
  public String clientDumpPool(boolean shortDescription, boolean showDescription) { 
    if (showDescription) return clientStatistics(); else return null; 
  }

  public static void setClassBugs(boolean classBugs) { Vlogv.classBugs = classBugs; }
  public static boolean isClassBugs() { return classBugs; }
  
  /**
   * Includes the statistics block when clientStatistics is set, and the repository listing when
   * clientEntries is set and an instance exists; detail drives all three listing options.
   */
  public static String dumpPools(boolean clientStub, boolean downloadPool, boolean activationPool, boolean terminationPool, 
    boolean clientEntries, boolean clientStatistics, boolean debugging, boolean detail) {
    StringBuffer result = new StringBuffer();
    result.append("OpenAccessClient Vlogv[entries][details][stats]:");
    if (clientStatistics) {
      result.append("\r\n" + reportStatistics());
    }
    if (clientEntries && thisClient != null) {
      result.append("\r\nRemember, most of the data repository updated only on a read");
      result.append("\r\n" + thisClient.getClientRepository().listEntries(true, detail, detail, detail));
    }
    result.append("\r\n");
    return result.toString();
  }

  /**
   * Counters are static, so the report covers every instance; zero counters are left out, and
   * numReportStatistics is bumped first, so this call counts itself.
   */
  public static String reportStatistics() {
    numReportStatistics++;
    StringBuffer result = new StringBuffer();
    result.append("\r\nOpenAccessClientStub Vlogv:");
    if (numStub != 0)               result.append("\r\n\tnumStub: " + numStub);
    if (numDownloads != 0)          result.append("\r\n\tnumDownloads: " + numDownloads);
    if (numDownloadComplete != 0)   result.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
    if (numActivation != 0)         result.append("\r\n\tnumActivation: " + numActivation);
    if (numTermination != 0)        result.append("\r\n\tnumTermination: " + numTermination);
    if (numBeforeReturningData != 0)result.append("\r\n\tnumBeforeReturningData: " + numBeforeReturningData);
    if (numVlogvUpdate != 0)        result.append("\r\n\tnumVlogvUpdate: " + numVlogvUpdate);
    if (lastCheckMillisAverageError != 0)
                                    result.append("\r\n\tlastCheckMillisAverageError: " + lastCheckMillisAverageError);
    if (lastClearedStatistics != null)
                                    result.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
    if (numReportStatistics != 0)   result.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    return result.toString();
  }
  
  /**
   * Stamps the clear time and zeroes the activity counters; numStub and numReportStatistics keep
   * their totals.
   */
  public static void clearStatistics() {
    lastClearedStatistics = new Date();
    numDownloads = 0;
    numDownloadComplete = 0;
    numActivation = 0;
    numTermination = 0;
    numBeforeReturningData = 0;
    numVlogvUpdate = 0;
    lastCheckMillisAverageError = 0;
  }
  
  /**
   * Only ssResetEvent firings matter: the interval count is logged as G:VLOGV with the firing's
   * date, then restarted from zero.
   */
  public synchronized void update(DataEvent observable, DataEvent arg) {
    if (observable == ssResetEvent) {
      if (clientLogger != null) {
        clientLogger.logClientReadingSettingData("G:VLOGV", 0, arg.getDate(), ssResetCount);
      }
      ssResetCount = 0;      
    }
  }
  /**
   * For the G:VLOGV entry, writes the running interval count as the scaled value, so a read shows
   * events counted so far rather than the last logged total. A failed put is printed and the read
   * proceeds; 0 is returned for every entry.
   */
  public int beforeReturningData(DataEvent observable, OpenAccessClientData data, WhatDaq wd, int flags, Date source) {
    if (data == ssResetData) {
      try {
        ssResetData.putScaled(ssResetCount);
      }
      catch (Exception e) {
        System.out.println(e);
        e.printStackTrace();
      }
    }
    return 0;
  }

// ***************************************************************************************
// inner class logging all state events and counting them for the ss reset device
//**
  public class StateLogging implements DataEventObserver {
    /**
     * The ring buffer holds numCheck timestamp-error samples taken at least numCheckMinimumMillis
     * apart, so 60 samples span at least 30 minutes.
     */
    final int numCheck = 60;
    final long numCheckMinimumMillis = 30000; // 30 seconds
    long[] millisAccuracyCheck = new long[numCheck];
    long lastCheckMillis = 0;
    int lastCheckIndex = 0;
    /**
     * Zeroes the samples and starts the 30-second window at construction, so the first sample
     * comes from the first event more than 30 seconds later.
     */
    public StateLogging () { 
      for (int ii = 0; ii < numCheck; ii++) millisAccuracyCheck[ii] = 0;
      lastCheckMillis = System.currentTimeMillis();      
      // a temporary subscription, then observe all state events through the decoder
      StateEvent fec = new StateEvent("V:PING", 9999, 0, (byte) 1);
      fec.addObserver(this);
      StateEventDecoder.addPromiscuousObserver(this);
      fec.deleteObserver(this);
    }
    /**
     * Runs for each state event delivered through the decoder: it bumps both counters, may take an
     * error sample, then logs the event.
     */
    public synchronized void update(DataEvent observable, DataEvent arg) {
      ++numVlogvUpdate; // stats counter
      ++ssResetCount;
      StateEvent ev = (StateEvent)arg;
      // at most every 30 seconds, sample the state message timestamp error and
      // keep a running average over the last numCheck samples
      if ((System.currentTimeMillis() - lastCheckMillis) > numCheckMinimumMillis) {
        lastCheckMillis = System.currentTimeMillis();
        millisAccuracyCheck[lastCheckIndex] = MCStateMessage.getLastMessageDeltaMillis();
        long runningDeltaTotal = 0;
        for (int ii = 0; ii < numCheck; ii++) {
          runningDeltaTotal += millisAccuracyCheck[ii];
        }
        // The divisor is always numCheck, so unfilled slots count as zero: after one sample of 900
        // ms the average is 900 / 60 = 15.
        lastCheckMillisAverageError = runningDeltaTotal / numCheck;
        if (classBugs) System.out.println("VlogV, sum: "+runningDeltaTotal+
          ", lastCheckMillisAverageError: "+lastCheckMillisAverageError+
          ", stateEventTS: "+ev.getDate().getTime()+
          ", now: "+lastCheckMillis+", nanos: "+ev.nanos()+ 
          ", last: "+millisAccuracyCheck[lastCheckIndex]);
        // Advance and wrap the index so the oldest sample is overwritten next.
        ++lastCheckIndex;
        if (lastCheckIndex >= numCheck) lastCheckIndex = 0;
        // An average above 1500 ms prints a message and sends mail, at most once per 6 hours
        // (21,600,000 ms); the complaint time starts at 0, so the first one goes out at once.
        if (lastCheckMillisAverageError > 1500) {
          if ((System.currentTimeMillis() - lastCheckMillisAverageErrorComplaintMillis) >
              (1000 * 60 * 60 * 6) /* every 6 hours! */) {
            lastCheckMillisAverageErrorComplaintMillis = System.currentTimeMillis();
            System.out.println("VlogV, state event decoder, bad timestamps, avg error: "+lastCheckMillisAverageError+" ms");              
            Monitor.alertEngineMail("VlogV StateEventDecoder timestamps", "averageMillisError: "+lastCheckMillisAverageError);
          }          
        }
      }

      // log everything to the logger
      if (clientLogger != null) {
        // Each event is logged under its own device name with its state as the value, apart from
        // the per-interval count.
        clientLogger.logClientReadingSettingData
          (ev.deviceName(), 0, arg.getDate(), ev.state() );
      }

    }
    /**
     * Clears the interval count without logging it, unlike update.
     */
    public void supercycleReset() { ssResetCount = 0; }
    public String toString() { 
      StringBuffer sb = new StringBuffer();
      sb.append("Vlogv oac, StateLogging, total: "+numVlogvUpdate);
      return sb.toString(); 
    }
  }  

}
