/*
 * Plain holder for one averaged reading: error code, reading, sigma, timestamp, count, and the two
 * sums readingSum and readingSum2. The package-private constructor copies each argument into its
 * public field unchanged.
 */
package gov.velvetro.controls.applications.PXIEDeviceSave;

public class DAQAvgDataPoint {
  public int error;
  public double reading;
  public double sigma;
  public long timeStamp;
  public long count;
  public double readingSum;
  public double readingSum2;

    DAQAvgDataPoint( int error, double reading, double sigma, long timeStamp, long count, double readingSum, double readingSum2)
    {
    	this.error = error;
    	this.reading = reading;
    	this.sigma = sigma;
    	this.timeStamp = timeStamp;
    	this.count = count;
    	this.readingSum = readingSum;
    	this.readingSum2 = readingSum2;

    }
    
  
}
