package gov.velvetro.controls.applications.PXIEPulseCorrelatedDataGatherer;

/**
 * This class defines a data structure representing a data point as stored to the table.
 */
public class DAQDataPoint {
  /**
   * Nonzero error is an ACNET error code, with reading 0.0.
   */
  public int error;
  public double reading;
  public long timeStamp;
  /**
   * Per-device sequence number, starting at 1.
   */
  public long count;

  DAQDataPoint(int error, double reading, long timeStamp, long count){
    this.error = error;
    this.reading = reading;
    this.timeStamp = timeStamp;
    this.count = count;
  }
}
