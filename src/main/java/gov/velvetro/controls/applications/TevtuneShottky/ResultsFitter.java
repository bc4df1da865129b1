/*
 * Keeps the latest fit results by subscribing to five accelerator devices, plus a bunch-number
 * device when asked, each read about once a second. The constructor builds the device names and
 * starts a DaqJob that calls reading for each new value. reading stores that value in the field
 * matched by the device's position in inputDN. The getters return those fields, or the defaults
 * below until a value arrives.
 */
package gov.velvetro.controls.applications.TevtuneShottky;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Date;

/**
 * Reads the fit results (noise, tune, dP/P, chromaticity, emittance
 * and optionally the bunch number) from accelerator devices.
 */
public class ResultsFitter implements ReadingCallback {

  private int latestBunch;
  /**
   * Defaults returned until the first reading for each device arrives.
   */
  private double tune = 0.5;
  private double chrom = 16.;
  private double dPoP = 0.00012;
  private double emittance = 18.;
  private double noise = -112.;
  private String[] inputDN;
  /**
   * The index of each suffix is its case number in reading: N is noise, T tune, P dP/P, C
   * chromaticity and E emittance.
   */
  private static String[] suffixes = { "N", "T", "P", "C", "E" };
  private static long readingFrequency = 1000l;
  private DaqJob readingJob = null;

  public ResultsFitter(String type, boolean withTuBunc) {

    if(withTuBunc) {
       // The extra slot is for the bunch device and is filled only when type starts with "P" or
       // "A".
       inputDN = new String[suffixes.length+1];
    } else {
       inputDN = new String[suffixes.length];
    }

    for (int k = 0; k < suffixes.length; k++) {
      // Example: type "AH" yields "T:TULAHN" through "T:TULAHE".
      inputDN[k] = "T:TUL" + type + suffixes[k];
    }

    if( (withTuBunc) && (type.startsWith("P")) ) {
       inputDN[suffixes.length] = "T:TUBUNP";
    }
    if( (withTuBunc) && (type.startsWith("A")) ) {
       inputDN[suffixes.length] = "T:TUBUNA";
    }
    AcceleratorDevicesItem item = new AcceleratorDevicesItem();

    for (int i = 0; i < inputDN.length; i++) {
      AcceleratorDevice d = new AcceleratorDevice(inputDN[i]);
      item.addDevice(d);
    }

    DataEvent event = new DeltaTimeEvent(readingFrequency);
    DataSource from = new AcceleratorSource();
    // Routes every reading of the job back to this object's reading method.
    DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
    DaqJobControl control = new DaqJobControl();
    try {
      if (readingJob != null)
        readingJob.stop();
      readingJob = new DaqJob(from, to, item, event,
          (DaqUser) ApplicationManager.getDaqUser(true), control);
      readingJob.start();
      Thread.sleep(100);
    } catch (Exception e) {
     e.printStackTrace();
    }
  }

  @Override
  public void reading(WhatDaq device, int element, int error, Date timestamp,
      CollectionContext context, double reading) {

    // Names are trimmed and compared ignoring case, and the first match ends the search. The error
    // code and timestamp are not consulted, so any delivered value replaces the stored one.
    String dn = device.getDeviceName().trim();
    for (int k = 0; k < inputDN.length; k++) {
      if (inputDN[k].equalsIgnoreCase(dn)) {
        switch (k) {
        case 0:
          noise = reading;
          break;
        case 1:
          tune = reading;
          break;
        case 2:
          dPoP = reading;
          break;
        case 3:
          chrom = reading;
          break;
        case 4:
          emittance = reading;
          break;
        case 5:
          // The bunch number arrives as a double and is truncated.
          latestBunch = (int) reading;
          break;
        default:
          System.out.println(" Inconsistency in Reading Class of the ResultsFitter, unrecognized dn  " + dn);
          break;
        }
        break;
      }
    }

  }

  public int getLatestBunch() {
    return latestBunch;
  }

  public double getTune() {
    return tune;
  }

  public double getChrom() {
    return chrom;
  }

  public double getEmitt() {
    return emittance;
  }

  public double getDPoP() {
    return dPoP;
  }

  public int getBunchNum() {
    // Values from 1 to 36 are returned unchanged and values from 101 to 136 are reduced by 100,
    // e.g. 112 gives 12. Anything else, including 0 before the first reading, gives 1.
    if ((latestBunch > 0) && (latestBunch < 37))
      return latestBunch;
    if ((latestBunch > 100) && (latestBunch < 137))
      return latestBunch - 100;
    return 1;
  }

  public double getNoiseLevel() {
    return noise;

  }

  public void setToSleep() {

  }

  public void setAwake() {

  }

  public static void main(String[] args) {
    ApplicationManager.init(args);
    // Starts reading the "AH" devices without the bunch device.
    new ResultsFitter("AH", false);

  }

}
