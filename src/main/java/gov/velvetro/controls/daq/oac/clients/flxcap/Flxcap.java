/*
 * Acts as the FLXCAP OpenAccess client. Building it records the instance in a static slot, opens
 * the client log and asks the DAQ user for an allowed settings state. Each completed download
 * looks up sixteen client data items by name. On the first download where the first item is found,
 * it writes fixed starting values to ten of them. Static counters record constructions, downloads,
 * activations, terminations and statistics calls, and reportStatistics and dumpPools print them.
 * classBugs turns the console and debug log output on or off.
 */
package gov.velvetro.controls.daq.oac.clients.flxcap;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.Privileges;
import gov.velvetro.controls.daq.acquire.SettingsState;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.text.DateFormat;
import java.util.Date;

public class Flxcap extends OpenAccessClientStub
{
  /**
   * Turns on console prints and some log lines; setClassBugs also passes the same value to
   * FluxCapacitorCalculate.
   */
  static boolean classBugs       = false;
  /**
   * Static, so every instance shares it: once set, later downloads and later instances skip the
   * starting writes.
   */
  static boolean downloadComplete = false;

  /**
   * These counters are static and shared by all instances; reportStatistics prints only the ones
   * that are not zero.
   */
  static int numReportStatistics = 0;
  static int numStub             = 0;
  static int numDownloadComplete = 0;
  static int numActivation       = 0;
  static int numTermination      = 0;
  DaqUser user;

  /**
   * Holds the most recently built instance, which dumpPools uses for its repository listing; each
   * getFlxcap call replaces it.
   */
  static Flxcap thisClient = null;

  OpenAccessClientLog clientLog = null;
  boolean shutdownInProgress = false;
  /**
   * clientDownloadComplete fills the sixteen slots by device name; the starting writes below
   * address slots 2 to 13 by index, so the order of the lookups matters.
   */
  OpenAccessClientReadingSettingData fluxCapacitorAcnetVariables[] = new OpenAccessClientReadingSettingData[16];
  FluxCapacitorCalculate fluxCapacitorCalculate = null;

  public Flxcap(OpenAccessClient client)
  {
    super(client);
    // Must be set before getDaqUser below, which is called through thisClient and so runs on the
    // object being built.
    thisClient = this;
    numStub++;
    clientLog = getClientLogFile();
    if(classBugs) System.out.println("Time: " + timeStamper() + " Flxcap() constructor method called"
       );
    clientLog.initialReport("Time: " + timeStamper() + " Flxcap() constructor method called");
    if(classBugs) System.out.println("Time: " + timeStamper() + " Creating FLXCAP OAC client..."
        );
    clientLog.updateReport("Time: " + timeStamper() + " Creating FLXCAP OAC client..."
        );
    // Echo is turned off only after the first two reports, so those two may still reach the
    // terminal.
    clientLog.setTerminalEcho(false);
    //unlock settings
    user = thisClient.getDaqUser();
    // This default stays in place if modifySettingsState throws, so the check below always has an
    // object to test.
    SettingsState currentState = new SettingsState();
    try
    {
      // A successful call replaces the default state with the one returned by the DAQ user.
      currentState =  user.modifySettingsState(new SettingsState(true,Integer.MAX_VALUE),
                                               new Privileges());
    }
    catch(Exception e)
    {
    if(classBugs) System.out.println("Time: " + timeStamper() + " Failed to unlock settings");
    if(classBugs) clientLog.updateReport("Failed to unlock settings");
      e.printStackTrace();
    }//end catch
    // check if settings are unlocked
    if(currentState.isSettingsAllowed())
    {
     if(classBugs) System.out.println("Settings state is unlocked for FLXCAP OAC");
     if(classBugs) clientLog.updateReport("Settings state is unlocked for FLXCAP OAC");
    }
    else
    {
     //settings are locked
     if(classBugs) System.out.println("ATTENTION ---- Settings state is locked");
     if(classBugs) clientLog.updateReport("ATTENTION ---- Settings state is ");
    }
    return;
  }
  public static Flxcap getFlxcap()
  {
  if(classBugs) System.out.println("Time: " + timeStamper() + " getFlxcap() method called"
   );
    // Each call builds a new client for the host entry named FLXCAP, which raises numStub and
    // replaces thisClient.
    return new Flxcap(OpenAccessHost.getClient("FLXCAP"));
  }

  public DataSource getClientDownloadSource()
  {
    return null;
  }


/**
 * Every call looks up all sixteen items again and counts the download, but the starting values are
 * written at most once.
 */
public void clientDownloadComplete(boolean isDatabaseDownload) {
if(!downloadComplete) {
if(classBugs) System.out.println("Time: " + timeStamper() + " clientDownloadComplete() method called for first time");
}
  numDownloadComplete++;
// Get all the client data associated with this client.
fluxCapacitorAcnetVariables[0]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:INJPHS", 13);
fluxCapacitorAcnetVariables[1]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:INJFLX", 13);
fluxCapacitorAcnetVariables[2]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLX29S", 13);
fluxCapacitorAcnetVariables[3]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXFGN", 13);
fluxCapacitorAcnetVariables[4]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXFDB", 13);
fluxCapacitorAcnetVariables[5]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXPSA", 13);
fluxCapacitorAcnetVariables[6]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXRMS", 13);
fluxCapacitorAcnetVariables[7]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXEDL", 13);
fluxCapacitorAcnetVariables[8]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXPTG", 13);
fluxCapacitorAcnetVariables[9]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXBTL", 13);
fluxCapacitorAcnetVariables[10]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXGAP", 13);
fluxCapacitorAcnetVariables[11]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXBBK", 13);
fluxCapacitorAcnetVariables[12]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXGBK", 13);
fluxCapacitorAcnetVariables[13]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("D:FLXR2T", 13);
fluxCapacitorAcnetVariables[14]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("A:EXTRTI", 13);
fluxCapacitorAcnetVariables[15]=(OpenAccessClientReadingSettingData)getClientRepository().getClientData("A:EXTRTF", 13);
for(int icounter=0;icounter<fluxCapacitorAcnetVariables.length;icounter++) {
  if(classBugs) System.out.println("fluxCapacitorAcnetVariables[ " + icounter + " ] = " + fluxCapacitorAcnetVariables[icounter]+"\n"
      );
}
// Only slot 0 is tested for null. If it is null, downloadComplete stays false and the next
// download tries again.
if(!downloadComplete) { // only do this the first time
if(fluxCapacitorAcnetVariables[0] != null){
// The writes run in order, so the first exception, such as a NullPointerException from a slot
// whose lookup returned null, skips all the writes after it.
try {
fluxCapacitorAcnetVariables[2].putScaled(8.0);
fluxCapacitorAcnetVariables[3].putScaled(0.3);
fluxCapacitorAcnetVariables[4].putScaled(0.0);
fluxCapacitorAcnetVariables[7].putScaled(0.02);
fluxCapacitorAcnetVariables[8].putScaled(0.0);
fluxCapacitorAcnetVariables[9].putScaled(0.0);
fluxCapacitorAcnetVariables[10].putScaled(0.0);
fluxCapacitorAcnetVariables[11].putScaled(0.0);
fluxCapacitorAcnetVariables[12].putScaled(0.0);
fluxCapacitorAcnetVariables[13].putScaled(0.0);
}
catch(Exception ex) {
clientLog.updateReport("Time: " + timeStamper() + " Error initializing Flux Capacitor variables D:FLX29, D:FLXFGN, D:FLXFDB, D:FLXEDL, D:FLXPTG, D:FLXBTL, D:FLXGAP, D:FLXBBK, D:FLXGBK, D:FLXR2T");
ex.printStackTrace();
}
for(int jcounter=0;jcounter<fluxCapacitorAcnetVariables.length;jcounter++) {
  if(classBugs) System.out.println("fluxCapacitorAcnetVariables[ " + jcounter + " ] = " + fluxCapacitorAcnetVariables[jcounter]+"\n"
     );
}

// This is reached even when the write block threw, so a partly failed initialisation is not
// retried.
downloadComplete = true;
}
}
}

/**
 * Formats the current time with the default locale's date-time style; it is used as the prefix of
 * log and console lines.
 */
public static String timeStamper() {
Date date = new Date();
return (DateFormat.getDateTimeInstance()).format(date);
}

public void clientActivation()
{
  numActivation++;
}
public void clientTermination()
{
  numTermination++;
  shutdownInProgress = true;
}
public String clientStatistics()
{
  // Also raises numReportStatistics, because it goes through reportStatistics.
  return reportStatistics();
}
/**
 * The header is always written. stats adds the counter report, and entries adds the repository
 * listing when an instance exists, with details passed for all three detail flags.
 */
public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty,
                               boolean entries, boolean stats, boolean troubles, boolean details)
{
  StringBuffer returnBuffer = new StringBuffer();


  returnBuffer.append(" OpenAccessClient FLXCAP[entries][details][stats][ping][clock][periodic][empty]:");

  if(stats) returnBuffer.append("\r\n" + reportStatistics());

  if(entries && thisClient != null)
    returnBuffer.append("\r\n" + thisClient.getClientRepository().listEntries(true,details,details,details));


  returnBuffer.append("\r\n");

  return returnBuffer.toString();
}

public static String reportStatistics()
{
  // The counter is raised before the text is built, so the report counts the current call: the
  // first call shows numReportStatistics: 1.
  numReportStatistics++;

  StringBuffer returnBuffer = new StringBuffer();
  returnBuffer.append("\r\nOpenAccessClientStub FLXCAP:");
  // Counters that are still zero are left out; before any download there is no numDownloadComplete
  // line.
  if(numStub!=0) returnBuffer.append("\r\n\tnumStub: " + numStub);
  if(numDownloadComplete!=0) returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
  if(numActivation!=0) returnBuffer.append("\r\n\tnumActivation: " + numActivation);
  if(numTermination!=0) returnBuffer.append("\r\n\tnumTermination: " + numTermination);
  if(numReportStatistics!=0) returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
  return returnBuffer.toString();
}

public int afterUserSettingData(OpenAccessClientData clientData, WhatDaq whatDaq,
                                int error, int offset, byte[] data, Date timeStamp)
{
 if(classBugs) System.out.println("FLXCAP after user setting: " + clientData);
 // Returns 0 after an optional debug print and takes no other action.
 return 0;
}
public void shutdown()
{
  // Uses the log opened in the constructor to write the closing report.
  clientLog.finalReport("Time: " + timeStamper() + " FLXCAP shutting down");
}
  public static boolean isClassBugs()
  {
    return Flxcap.classBugs;
  }
  public static void setClassBugs(boolean onOff)
  {
    Flxcap.classBugs = onOff;
  FluxCapacitorCalculate.setClassBugs(onOff);
  }
 //end class
}
