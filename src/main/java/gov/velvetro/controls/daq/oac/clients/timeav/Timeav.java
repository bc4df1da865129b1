/*
 * Time-average client that gives a fixed reset device name and screens each reading by device
 * before it joins the average: beam-current readings must fall inside a nonzero band, the toroid
 * reading must exceed a threshold, and any other device passes. A static debug flag is shared by
 * all instances.
 */
package gov.velvetro.controls.daq.oac.clients.timeav;

import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.oac.clientAbstracts.TimeAverageClient;

public class Timeav extends TimeAverageClient {
  // ---
  // adjustable bounds - these values are used to keep abnormal data values
  // (i.e. spikes), from being recorded and skewing the average
  // ---
  static final double TOR109_TOL = 0.2;
  static final double A_IBEAM_POS = 0.05;
  static final double A_IBEAM_NEG = -0.05;
  static final double A_IBEAM_PMAX = 1000.;
  static final double A_IBEAM_NMAX = -1000.;

  public Timeav() {
    super(OpenAccessHost.getClient("Timeav"));
  }
  
  public static Timeav getTimeav() {
    return new Timeav();
  }
	

  public String getResetDeviceName() {
    return "U:O58RST";
  }
    
  public String toString() {
    return "Timeav";
  }

  public boolean checkDeviceConditions(String name, double value) {
    if (name.equalsIgnoreCase("A:IBEAM") || name.equalsIgnoreCase("A:IBEAMB")) {
      // Both bounds are strict: 0.03, 0.05 and 1000 are rejected, while -500 and 500 are accepted.
      if ((value > A_IBEAM_NMAX && value < A_IBEAM_NEG) ||
          (value > A_IBEAM_POS && value < A_IBEAM_PMAX)) {
        return true;
      }
      else {
        return false;
      }
    }
    else if (name.equalsIgnoreCase("M:TOR109")) {
      if (value > TOR109_TOL) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
        return true;
    }
  }
  /**
   * Static, so one value holds for every instance.
   */
  static boolean classBugs = false;

  public static void setClassBugs(boolean state) {
    Timeav.classBugs = state;
  }

  public static boolean isClassBugs() {
    return Timeav.classBugs;
  }
};
