/*
 * Acts as the open-access client that links device readings and settings to the SrAcnet save
 * logic. The constructor records a static self-reference, registers as observer of a
 * DeltaTimeEvent with a 10000 interval and creates the ACNET replier. After the client download
 * finishes, it attaches observers to the abort control and to the progress and console readings. A
 * setting on the abort control that the scaling reports as a reset calls SrAcnet.abortSave. Reads
 * of progress or console are filled from SrAcnet just before data is returned, and each periodic
 * event calls SrAcnet.checkProgress.
 */
package gov.velvetro.controls.daq.oac.clients.srsave;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;

import java.util.Date;

public class Srsave extends OpenAccessClientStub implements DataEventObserver,
    AfterUserSettingObserver, BeforeReadObserver {
  private static boolean classBugs = false;

  private static int numReportStatistics = 0;
  private static int numDataConstructor = 0;
  private static int numDownloadComplete = 0;

  /**
   * Set by the latest constructor; SmallSaveItem takes the DAQ user from it and dumpPools lists
   * its repository entries.
   */
  protected static Srsave thisClient = null;

  private OpenAccessClientData abortControl = null;
  private OpenAccessClientReadingSettingData saveProgress = null;
  private OpenAccessClientReadingSettingData saveConsole = null;
  private DataEvent progressCheckEvent = null;

  public Srsave(OpenAccessClient client) {
    super(client);
    thisClient = this;
    progressCheckEvent = new DeltaTimeEvent(10000L);
    progressCheckEvent.addObserver(this);
    new SrAcnetReplier(this);
  }

  /**
   * Each call builds a new client on the host's SRSAVE client, which also replaces the static
   * thisClient.
   */
  public static Srsave getSrsave() {
    return new Srsave(OpenAccessHost.getClient("SRSAVE"));
  }

  public DataSource getClientDownloadSource() {
    return null;
  }

  public void clientDownloadComplete(boolean status) {
    ++numDownloadComplete;
    if (classBugs) {
      System.out.println("clientDownloadComplete");
    }
    // Observers are attached only here, so the abort and read hooks do nothing until the download
    // completes.
    abortControl = getClientRepository().getClientData("G:SRSAVE", 3);
    abortControl.addObserver(this);
    saveProgress = (OpenAccessClientReadingSettingData) getClientRepository()
        .getClientData("G:SRSAVE", 12);
    saveProgress.addObserver(this);
    saveConsole = (OpenAccessClientReadingSettingData) getClientRepository()
        .getClientData("G:SRSCNS", 12);
    saveConsole.addObserver(this);
  }

  public int afterUserSettingData(OpenAccessClientData ocd, WhatDaq wd,
      int status, int svcStatus, byte[] data, Date timestamp) {
    // Only the abort control is handled and every setting returns 0. The raw integer is tested by
    // the device's BasicControlScaling, and a cast or scaling failure is only logged.
    if (ocd == abortControl) {
      if (classBugs) {
        System.out.println("SRSAVE check for abort");
      }
      try {
        BasicControlScaling bcs =
            (BasicControlScaling) wd.getScaling();
        if (bcs.isReset(OpenAccessClientData.getRawInt(data))) {
          System.out.println("Aborting the save");
          SrAcnet.abortSave();
        }
      } catch (Exception e) {
        System.out.println("SRSAVE e: " + e);
      }
    }
    return 0;
  }

  public int beforeReturningData(DataEvent dataEvent, OpenAccessClientData ocd,
      WhatDaq wd, int svcStatus, Date timeStamp) {
    if (classBugs) {
      System.out.println("SRSAVE before read: " + ocd);
    }
    try {
      // Fills the reply just before it is returned: the console reading gets the raw value in
      // SrAcnet.saveFileConsoleConnect and the progress reading gets the scaled percentComplete,
      // while other data passes through untouched.
      if (ocd == saveConsole) {
        saveConsole.putRaw(SrAcnet.saveFileConsoleConnect);
      } else if (ocd == saveProgress) {
        saveProgress.putScaled(SrAcnet.percentComplete());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return 0;
  }

  public void update(DataEvent event, DataEvent activeEvent) {
    // Only the periodic progress event is acted on; any other event reaching this observer is
    // ignored.
    if (event == progressCheckEvent) {
      SrAcnet.checkProgress();
    }
  }

  static public void setClassBugs(boolean b) {
    classBugs = b;
  }

  static public boolean isClassBugs() {
    return classBugs;
  }

  static public String dumpPools(boolean bDataPool, boolean bOacPool,
      boolean bReceivePool, boolean bSavePool, boolean entries,
      boolean stats, boolean lockStats, boolean details) {
    StringBuffer buffer = new StringBuffer();
    buffer.append("OpenAccessClient Srsave[entries][details][stats]:");
    if (stats) {
      buffer.append("\r\n" + reportStatistics());
    }
    // Entries are skipped if no Srsave was ever constructed, and the single details flag drives
    // all three detail options of listEntries.
    if (entries && thisClient != null) {
      buffer.append("\r\n"
          + thisClient.getClientRepository().listEntries(true,
              details, details, details));
    }
    buffer.append("\r\n");
    return buffer.toString();
  }

  static public String reportStatistics() {
    // As in the replier's report, the printed numReportStatistics includes the current call.
    ++numReportStatistics;
    StringBuffer buffer = new StringBuffer();
    buffer.append("\r\nOpenAccessClientStub Srsave:");
    if (numDownloadComplete != 0) {
      buffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
    }
    if (numDataConstructor != 0) {
      buffer.append("\r\n\tnumDataConstructor: " + numDataConstructor);
    }
    if (numReportStatistics != 0) {
      buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
    }
    return buffer.toString();
  }
}
