/*
 * Holder like the double-reading point, but with an int reading. The package-private constructor
 * stores the error, reading, timestamp and count as given.
 */
package gov.velvetro.controls.applications.PXIEDeviceSave;

public class DAQIntegerDataPoint {
  public int error;
  public int reading;
  public long timeStamp;
  public long count;

    DAQIntegerDataPoint( int error, int reading, long timeStamp, long count)
    {
    	this.error = error;
    	this.reading = reading;
    	this.timeStamp = timeStamp;
    	this.count = count;

    }
}
