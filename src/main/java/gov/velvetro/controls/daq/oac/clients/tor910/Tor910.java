package gov.velvetro.controls.daq.oac.clients.tor910;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;

import java.text.DateFormat;
import java.util.Date;

/**
 * OpenAccess client for TOR910. On the first complete download it hands each of its modules
 * (Debuncher extraction and injection kicker monitors, daily and stacking cycle calculators)
 * its devices, in the index order the module uses, and starts it.
 */
public class Tor910 extends OpenAccessClientStub
{
  static boolean classBugs = false;

  /** D:EK... devices, indexed by the D_EK constants of DebuncherExtractionKickerMonitor. */
  static final String[] dekikMonitorDeviceNames = {
    "D:EKPOS1", "D:EKPOS2", "D:EKPOS3", "D:EKREF1", "D:EKREF2", "D:EKREF3", "D:EKGAPR", "D:EKGAPF",
    "D:EKPS12", "D:EKPS13", "D:EKPS32", "D:EKPS21", "D:EKPS31", "D:EKPS23", "D:EKTUNE", "D:EKAUTO",
    "D:EKALRM", "D:EKM1C2", "D:EKM1C3", "D:EKM2C1", "D:EKM2C3", "D:EKM3C1", "D:EKM3C2" };

  /** D:IK... devices, indexed by the D_IK constants of DebuncherInjectionKickerMonitor. */
  static final String[] dikikMonitorDeviceNames = {
    "D:IKPOS1", "D:IKPOS2", "D:IKPOS3", "D:IKREF1", "D:IKREF2", "D:IKREF3", "D:IKGAPR", "D:IKGAPF",
    "D:IKPS12", "D:IKPS13", "D:IKPS32", "D:IKPS21", "D:IKPS31", "D:IKPS23", "D:IKTUNE", "D:IKAUTO",
    "D:IKALRM", "D:IKM1C3", "D:IKM1C2", "D:IKM2C1", "D:IKM2C3", "D:IKM3C1", "D:IKM3C2" };

  /** The deviceNamesReading order of PbarDailyOacCalculator. */
  static final String[] pbarDailyOacCalculatorDeviceNames = {
    "A:PBARS", "A:STIME", "A:STRTAV", "A:PULSEZ", "A:BPULSE", "A:FRCPUL", "A:CSTRTA", "A:CSTIME",
    "A:RRPBAR", "A:XFERS", "A:XFSETS", "A:XFAVE", "A:SHTIME", "A:SHTEFF", "A:DNTIME" };

  /** The deviceNamesReading order of PbarStackingCycleOacCalculatorCalcAndSet. */
  static final String[] pbarStackingCycleOacCalculatorDeviceNames = {
    "A:SC1HH", "A:SCTIME", "A:SCRTAV", "A:SCPULS", "A:SCBPUL", "A:SCFRPU", "A:SCCRTA", "A:SCCSTI",
    "A:SCBOT", "A:SCPRD", "A:SCDNTI", "A:MINSTK", "A:MAXSTK" };

  OpenAccessClientLog clientLog = null;
  boolean modulesStarted = false;

  DebuncherExtractionKickerMonitor debuncherExtractionKickerMonitor = null;
  DebuncherInjectionKickerMonitor debuncherInjectionKickerMonitor = null;
  PbarDailyOacCalculator pbarDailyOacCalculator = null;
  PbarStackingCycleOacCalculatorCalcAndSet pbarStackingCycleOacCalculatorCalcAndSet = null;

  public Tor910(OpenAccessClient client)
  {
    super(client);
    clientLog = getClientLogFile();
    clientLog.initialReport("Time: " + timeStamper() + " Tor910() constructor method called");
    clientLog.setTerminalEcho(false);
  }

  public DataSource getClientDownloadSource()
  {
    return null;
  }

  /**
   * The client's setting entries of the names, in their order; null if one is not in the
   * repository.
   */
  OpenAccessClientReadingSettingData[] getDevices(String[] names)
  {
    OpenAccessClientReadingSettingData[] devices = new OpenAccessClientReadingSettingData[names.length];
    for (int ii = 0; ii < names.length; ii++) {
      devices[ii] = (OpenAccessClientReadingSettingData) getClientRepository().getClientData(names[ii], 13);
      if (devices[ii] == null) {
        clientLog.troubleReport("Time: " + timeStamper() + " " + names[ii] + " is not in the TOR910 repository");
        return null;
      }
    }
    return devices;
  }

  /**
   * Starts the modules once, on the first download that holds all their devices.
   */
  public void clientDownloadComplete(boolean isDatabaseDownload)
  {
    super.clientDownloadComplete(isDatabaseDownload);

    if (modulesStarted)
      return;

    OpenAccessClientReadingSettingData[] dekik = getDevices(dekikMonitorDeviceNames);
    OpenAccessClientReadingSettingData[] dikik = getDevices(dikikMonitorDeviceNames);
    OpenAccessClientReadingSettingData[] daily = getDevices(pbarDailyOacCalculatorDeviceNames);
    OpenAccessClientReadingSettingData[] stacking = getDevices(pbarStackingCycleOacCalculatorDeviceNames);

    if (dekik == null || dikik == null || daily == null || stacking == null)
      return;

    modulesStarted = true;
    DaqUser user = getDaqUser();

    debuncherExtractionKickerMonitor = new DebuncherExtractionKickerMonitor(dekik, clientLog, user);
    debuncherInjectionKickerMonitor = new DebuncherInjectionKickerMonitor(dikik, clientLog, user);
    pbarDailyOacCalculator = new PbarDailyOacCalculator(daily, clientLog, user);
    pbarStackingCycleOacCalculatorCalcAndSet = new PbarStackingCycleOacCalculatorCalcAndSet(stacking, clientLog, user);

    clientLog.updateReport("Time: " + timeStamper() + " TOR910 modules started");
  }

  public static String timeStamper()
  {
    return (DateFormat.getDateTimeInstance()).format(new Date());
  }
}
