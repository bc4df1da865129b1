/*
 * Integer counterpart of DAQDataPoint: holds one integer value with its error code, timestamp and
 * count, each set by the package-private constructor.
 */
package gov.velvetro.controls.applications.PXIEDeviceSet;

public class DAQIntegerDataPoint {
  //
  // Data Holding class
  //
  public  int    error;
  public  int    dataValue;
  public  long   timeStamp;
  public  long   count;
	
  DAQIntegerDataPoint(int error, int dataValue, long timeStamp, long count) {
    this.error     = error;
    this.dataValue = dataValue;
    this.timeStamp = timeStamp;
    this.count     = count;
  }
}
