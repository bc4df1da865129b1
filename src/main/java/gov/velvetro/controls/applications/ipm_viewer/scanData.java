/*
 * Groups the ipmSample objects of one scan with the scan's common timestamp and trigger settings;
 * Nsamples is the expected count and is set separately from how many samples the Vector holds.
 */
package gov.velvetro.controls.applications.ipm_viewer;

import java.util.Vector;

public class scanData {

  public int Nsamples;
  public boolean data_valid;
  public Vector<ipmSample> samples; // samples per scan
  public double tstampG; // common timestamp for scan

  public double t_cycle;
  public double delay;
  public int trigger_ev;

  public scanData(int Np) {
    Nsamples = Np;
    samples = new Vector<ipmSample>();
  }

  /**
   * Reads the first Nsamples entries of rhs.samples, so rhs must hold at least that many or
   * Vector.get throws.
   */
  public scanData(scanData rhs) {
    int i;
    Nsamples = rhs.Nsamples;
    samples = new Vector<ipmSample>(0);
    for (i=0; i<Nsamples; i++) {
      samples.add(rhs.samples.get(i)); // share the ipmSample objects with rhs
    }
    tstampG = rhs.tstampG;
  }

  public void initData(int Np) {
    Nsamples = Np;
    samples = new Vector<ipmSample>();
  }
}
