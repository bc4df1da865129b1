/*
 * Calculates liquid helium flow rates and writes them to 175 output devices, plus extra copies to
 * more device names. On each download it stops the old timer and acquisition job, sets one formula
 * code per output offset, and starts a DaqJob that reads the input devices every 2000 ms into a
 * table. It also schedules a timer task that runs setFlowReading. For each offset, that method
 * takes three readings (flow, pressure, temperature) from the table, runs flowCalc using the
 * current atmospheric pressure, and writes the result or -1 through the client repository.
 * outputFlag and output are parallel arrays indexed by output offset.
 */
package gov.velvetro.controls.daq.oac.clients.glfrig;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.DeviceIndexArrayItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.BeforeSetObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.applications.HeliumLossControl.Thinlet.HeliumLib;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Title: OpenAccess GLFRIG Client</p>
 *
 * <p>Description: Calculation engine for generating liquid helium flow rates
 * from the raw FI input devices.</p>
 */
public class Glfrig extends OpenAccessClientStub
 implements BeforeReadObserver, BeforeSetObserver, AfterSetObserver, GlfrigConstant {
  static boolean classBugs = false;
  static int numDownloadComplete = 0;

  /**
   * Holds the most recently built instance; dumpPools lists its repository entries.
   */
  static Glfrig thisClient = null;

  /**
   * The current acquisition job; each download stops it and replaces it.
   */
  DaqJob bigJob = null;
  /** Timer that runs the periodic calculation. */
  private Timer timer = null;
  /**
   * Field initialisers run after super(client) returns, so this holds the repository of the stub
   * that was just built; every output write goes through it.
   */
  OpenAccessClientDataRepository repository = this.getClientRepository();
  /**
   * Scratch reference to the last item written; setFlowReading and setExtraFlow reassign it for
   * each write.
   */
  OpenAccessClientReadingSettingData clientData = null;
  HeliumLib heliumLib = new HeliumLib();
  /**
   * Taken from the disposition in startFlowJob and null until a job has started. It is keyed by
   * WhatDaq, so lookups scan the keys and compare device indexes.
   */
  Hashtable < WhatDaq, Double > readingTable;
  /**
   * Static and shared by all instances; updatePatm overwrites it when device index 5857 is in the
   * table, and otherwise the last value stays.
   */
  static double patm = 1000.; //default atm (mbar)
  //output and flag arrays
  private double[] output = new double[175];
  private int[] outputFlag = new int[175];


  public Glfrig(OpenAccessClient client) {
    super(client);
    thisClient = this;
  }

  public static Glfrig getGlfrig() {
    return new Glfrig(OpenAccessHost.getClient("GLFRIG"));
  }

  public static void setClassBugs(boolean isOn){
    classBugs = isOn;
  }

  public static boolean isClassBugs(){
    return classBugs;
  }

  public String toString(){
    return "GLFRIG";
  }

  public static String dumpPools(boolean ping, boolean clock, boolean periodic, boolean empty,
                                 boolean entries, boolean stats, boolean troubles, boolean details) {
    StringBuffer sb = new StringBuffer();

    sb.append("OpenAccessClient GLFRIG[entries][details][stats]:");

    if (stats) {
      sb.append("\r\n" + reportStatistics());
    }

    // The listing needs an instance, because the repository belongs to thisClient.
    if (entries && thisClient != null) {
      sb.append(
          "\r\n" +
          thisClient.getClientRepository().listEntries(true, details, details, details));
    }

    sb.append("\r\n");

    return sb.toString();
  }

  /**
   * The three observer callbacks return 0 and take no other action.
   */
  public int beforeReturningData(DataEvent dataEvent, OpenAccessClientData openAccessClientData,
                                 WhatDaq whatDaq, int instanceId,
                                 java.util.Date timestamp) {
    return 0;
  }

  public int beforeSettingData(OpenAccessClientData openAccessClientData, WhatDaq whatDaq,
                               int instanceId, int offset, byte[] bytes,
                               java.util.Date timestamp) {
    return 0;
  }

  public int afterSettingData(OpenAccessClientData openAccessClientData,
                              WhatDaq whatDaq, int instanceId,
                              int offset, byte[] bytes, java.util.Date timestamp) {
    return 0;
  }

  /**
   * Prints only when classBugs is on; all of this class's diagnostics go through it.
   */
  public static void pt(String msg) {
    if (classBugs)
      System.out.println(msg);
  }
  /**
   * Called when client download is done
   */
  public void clientDownloadComplete(boolean isDatabaseDownload) {
    numDownloadComplete++;
    pt("-----download complete " + numDownloadComplete);
    // The old timer and job are stopped first, so repeated downloads still leave only one schedule
    // and one job.
    if (timer != null) timer.cancel();
    if (bigJob != null) {
      try {bigJob.stop();}
      catch (Exception ex) {ex.printStackTrace();}
    }
    // Codes are set, and the job is started, before the timer is made, so the first run 3 s later
    // already has readingTable.
    initOutput();
    startFlowJob();
    // Each download replaces the job and the timer. The first calculation runs 3 s after
    // download, then every 2 s, matching the 2000 ms read event. Because the rate is fixed, late
    // runs are caught up in bursts.
    timer = new Timer();
    timer.scheduleAtFixedRate(new TimerTask() {
      public void run() {
        setFlowReading();
      }
    }, 3000, 2000);

  }

  /**
   * Offsets 0 to 19 alternate codes 1 and 2 (even gets 1, odd gets 2), and offset 19 then becomes
   * 7. Groups of six from offset 20 follow, then a few fixed offsets.
   */
  private void initOutput(){
    int offset;

    for (offset = 0; offset < 20; offset++)
      if (offset % 2 == 1) //odd
        outputFlag[offset] = 2;
      else
        outputFlag[offset] = 1;

    outputFlag[19] = 7;

    // i from 0 to 23 covers offsets 20 to 163, six per group, with codes 6, 4, 3, 5, 5, 5; for
    // example, offset 50 is (50-20)/6 = 5 remainder 0, so its code is 6.
    for (int i = 0; i < 28; i++)
      if (i < 24) {
        for (int j = 0; j < 6; j++)
          switch (j) {
            case 0:
              outputFlag[20 + i * 6 + j] = 6;
              break;
            case 1:
              outputFlag[20 + i * 6 + j] = 4;
              break;
            case 2:
              outputFlag[20 + i * 6 + j] = 3;
              break;
            case 3:
            case 4:
            case 5:
              outputFlag[20 + i * 6 + j] = 5;
              break;
          }
      }
      else if (i == 24) {
        // i = 24 fills offsets 164 to 167 with 6, 4, 3, 5.
        outputFlag[20 + i * 6] = 6;
        outputFlag[20 + i * 6 + 1] = 4;
        outputFlag[20 + i * 6 + 2] = 3;
        outputFlag[20 + i * 6 + 3] = 5;
      }
      else if (i == 25 || i == 26)
      {
        // Runs for both i = 25 and i = 26 and writes the same fixed codes to offsets 168 to 173
        // each time.
        outputFlag[168] = 9;
        outputFlag[169] = 10;
        outputFlag[170] = 10;
        outputFlag[171] = 9;
        outputFlag[172] = 10;
        outputFlag[173] = 10;
        continue;
      }
      else if (i == 27)
      {
        // The last offset, 174, gets code 8.
        outputFlag[174] = 8;
        continue;
      }
  }

  void startFlowJob() {
    // The job reads every device in flowInput from AcceleratorSource every 2000 ms, and
    // GlfrigDisposition collects the readings.
    DeviceIndexArrayItem inputItem = new DeviceIndexArrayItem(flowInput, true, false, false, false, false, true);
    GlfrigDisposition disposition = new GlfrigDisposition();
    DataSource source = new AcceleratorSource();
    DataEvent event = new DeltaTimeEvent(2000L);
    bigJob = new DaqJob(source, disposition, inputItem,
                        event, DaqUser.get(), new DaqJobControl());
    try {
      bigJob.start();
      // Assigned only after start succeeds; if start throws, readingTable keeps its previous
      // value, which is null on the first download.
      readingTable = disposition.inputReadingTable;
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Runs on the timer thread and is synchronized on the instance. The output and clientData fields
   * it writes are also used by setExtraFlow, which it calls at the end.
   */
  synchronized void setFlowReading() {
    boolean bsector;
    // Not cleared between offsets: a device missing from the table leaves the value the previous
    // offset read.
    double input[] = {
        0, 0, 0};

    // Refreshed once per pass, so every offset in one pass uses the same atmospheric pressure.
    updatePatm();
    // three input devices per flow output
    for (int offset = 0, ndev = 0; offset < 175; offset++, ndev += 3) {
      // Offsets 44 to 67 and offset 174 set bsector; in flowCalc it only changes code 3, which
      // here falls on offsets 46, 52, 58 and 64.
      if ( (offset >= 44 && offset < 68) || offset == 174)
        bsector = true;
      else
        bsector = false;
      // A full scan of the table for every offset, so one pass costs 175 times the table size.
      Enumeration < WhatDaq > en = readingTable.keys();
      while (en.hasMoreElements()) {
        WhatDaq device = en.nextElement();
        if (device.getDeviceIndex() == flowInput[ndev])
          input[0] = readingTable.get(device).doubleValue();
        else if (device.getDeviceIndex() == flowInput[ndev + 1])
          input[1] = readingTable.get(device).doubleValue();
        else if (device.getDeviceIndex() == flowInput[ndev + 2])
          input[2] = readingTable.get(device).doubleValue();
      }
      flowCalc(offset, bsector, input);
      try {
        // A NaN result is written as 0, while the error marker -1 is written as it is.
        if (Double.isNaN(output[offset]))
          output[offset] = 0.;
        // Each write has its own try, so one failing device does not stop the rest of the pass.
        clientData = (OpenAccessClientReadingSettingData) repository.
            getClientData(flowOutput[offset], 12);
        clientData.putScaled(output[offset]);
      }
      catch (Exception ex) {
        pt("\tset exception offset = " + offset + "\toutput device = " +
                   flowOutput[offset]);
        ex.printStackTrace();
      }
    }

    //deal with extra flow devices
    setExtraFlow();
  }

  /**
   * Copies values already computed in output to more device names: extraOutput[0] holds the names
   * and extraOutput[1] holds their offsets as decimal strings.
   */
  private void setExtraFlow() {
    if (output == null)return;
    for (int i = 0; i < extraOutput[0].length; i++) {
      String dn = extraOutput[0][i];
      // Parsed outside the try, so a NumberFormatException is not caught by the catch below.
      int offset = Integer.parseInt(extraOutput[1][i]);
      try {
        clientData = (OpenAccessClientReadingSettingData) repository.
            getClientData(dn, 12);
        clientData.putScaled(output[offset]);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
 
  /**
   * Reads input[0] as flow, input[1] as pressure and input[2] as temperature, and stores the flow
   * or -1 in output[offset]; the formula is chosen by outputFlag[offset].
   */
  private void flowCalc(int offset, boolean bsector, double[] input) {
    double fl = 0., press = 0., temp = 0., ppsia, ppa, tempk;
    double[] rt;
    double q=0., dens=0.;
    int err=0;

    //check input validity
    if (input[0] == -1000. || input[1] == -1000. || input[2] == -1000.) {
      pt("input error offset = " + offset + "\t" + input[0] + "\t" +
                 input[1] + "\t" + input[2]);
      output[offset] = -1.;
      return;
    }

    fl = input[0];
    press = input[1];
    temp = input[2];
    // Converts the mbar atmospheric pressure to psi and adds it to the gauge reading; with patm
    // 1000 and press 10 this gives 10 + 14.504 = 24.504 psia.
    ppsia = press + 0.014504 * patm;
    ppa = ppsia * 6892.86;

    switch (outputFlag[offset]) {
      case 1: // helium flow by pass (P in psig, T in F)
        tempk = (temp + 459.69) / 1.8; //convert to Kelvin
        // DfPT returns err, density, q, pressure and temperature in that order; only err == 1 is
        // taken as success, and anything else gives -1.
        rt = heliumLib.DfPT(err, dens, q, ppa, tempk);
        err = (int) rt[0];
        dens = rt[1];
        q = rt[2];
        ppa = rt[3];
        tempk = rt[4];
        if (err != 1) {
          pt("case FIBY error! offset=" + offset + "\t" + input[0] +
                     "\t" + input[1] + "\t" + input[2]);
          output[offset] = -1.;
          return;
        }
        output[offset] = 114.7607 * (1 - 0.01007 * fl / ppsia) *
            Math.sqrt(dens / 1000 * fl);
        break;
      case 2: // helium flow from FI2S panels (P in psig, T in F)
      case 7:
        tempk = (temp + 459.69) / 1.8; //convert to Kelvin
        rt = heliumLib.DfPT(err, dens, q, ppa, tempk);
        err = (int) rt[0];
        dens = rt[1];
        q = rt[2];
        ppa = rt[3];
        tempk = rt[4];
        if (err != 1) {
          pt("FI2S error offset=" + offset + "\t" + input[0] + "\t" +
                     input[1] + "\t" + input[2]);
          output[offset] = -1.;
          return;
        }
        // Codes 2 and 7 share the density step and differ only in their coefficients.
        if (outputFlag[offset] == 2)
          output[offset] = 457.5188 * (1 - 0.009144 * fl / ppsia) *
              Math.sqrt(dens / 1000 * fl);
        else
          output[offset] = 228.67 * (1 - 0.009226 * fl / ppsia) *
              Math.sqrt(dens / 1000 * fl);
        break;
      case 3:
        // Code 3 does not call DfPT. In bsector offsets the raw pressure is used without the
        // atmospheric term.
        if (bsector)
          ppsia = press;
        output[offset] = 9.653 * (ppsia) * fl / temp;
        break;
      case 5: // helium flow from upper headers (T in K)
      case 10:
        // Here the temperature reading goes to DfPT unconverted, since these devices read in
        // Kelvin.
        rt = heliumLib.DfPT(err, dens, q, ppa, temp);
        err = (int) rt[0];
        dens = rt[1];
        q = rt[2];
        ppa = rt[3];
        temp = rt[4];
        if (err != 1) {
          pt("FIUH error offset=" + offset + "\t" + input[0] + "\t" +
                     input[1] + "\t" + input[2]);
          output[offset] = -1.;
          return;
        }
        output[offset] = 22.096 * Math.sqrt(dens / 1000 * fl);
        break;
      case 4: // helium flow from lower headers
        // A fifth-degree polynomial in Horner form; a reading of 0 gives 4.0118 K.
        temp = ( ( ( (6.6e-08 * temp - 8.063e-06) * temp + 0.000396) * temp - 0.009616) * temp +
                0.1505) * temp + 4.0118; // impure gas temperature in Kelvin
        tempk = temp;
        rt = heliumLib.DfPT(err, dens, q, ppa, tempk);
        err = (int) rt[0];
        dens = rt[1];
        q = rt[2];
        ppa = rt[3];
        tempk = rt[4];
        if (err != 1) {
          pt("FILH error offset=" + offset + "\t" + input[0] + "\t" +
                     input[1] + "\t" + input[2]);
          output[offset] = -1.;
          return;
        }
        output[offset] = 5.51215 * Math.sqrt(dens / 1000 * fl);
        break;
      case 6: // P in psig, T in F
      case 8:
      case 9:
        tempk = (temp + 459.69) / 1.8; //convert to Kelvin
        rt = heliumLib.DfPT(err, dens, q, ppa, tempk);
        err = (int) rt[0];
        dens = rt[1];
        q = rt[2];
        ppa = rt[3];
        tempk = rt[4];
        if (err != 1) {
          pt("FI4P error offset=" + offset + "\t" + input[0] + "\t" +
                     input[1] + "\t" + input[2]);
          output[offset] = -1.;
          return;
        }
        // Codes 6, 8 and 9 share the density step, and this inner switch picks only the
        // coefficient set.
        switch (outputFlag[offset]) {
          case 6:
            output[offset] = 140.6843 * (1 - 0.009233 * fl / ppsia) *
                Math.sqrt(dens / 1000 * fl);
            break;
          case 8:
            output[offset] = 173.3333 * (1 - 0.009413 * fl / ppsia) *
                Math.sqrt(dens / 1000 * fl);
            break;
          case 9:
            output[offset] = 137.58 * (1 - 0.008994 * fl / ppsia) *
                Math.sqrt(dens / 1000 * fl);
            break;
        }
        break;
      // A code with no formula gives -1; initOutput sets every offset from 0 to 174, so this is
      // reached only if outputFlag is changed elsewhere.
      default:
        pt("Unknow calculation code = " + outputFlag[offset] +
                   "\toffset = " + offset);
        output[offset] = -1.;
        return;
    }
    return;
  }

  /**
   * Does nothing until the job has set readingTable; the first key with device index 5857 wins,
   * and patm keeps its old value when no key matches.
   */
  private void updatePatm(){
    if (readingTable ==null)
        return;
    Enumeration < WhatDaq > en = readingTable.keys();
    while (en.hasMoreElements()) {
      WhatDaq dev = en.nextElement();
      if (dev.getDeviceIndex() == 5857) {
        patm = readingTable.get(dev).doubleValue();
        return;
      }
    }
  }

}//end class
