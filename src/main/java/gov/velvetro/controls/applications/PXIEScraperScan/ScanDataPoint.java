/*
 * Holds one scan step: the scraper setpoint, its readback with timestamp, and the measurements
 * with their timestamps.
 */
package gov.velvetro.controls.applications.PXIEScraperScan;

public class ScanDataPoint {
	public double scraperSet;
	public double scraperRead;
	public long scraperReadTimeStamp;
    public double[] measurement;
   	public long[] measurementTimeStamp;
   	
    /**
     * Copies both arrays so later changes by the caller don't reach the point. Both copies take
     * measurement's length, so measurementTimeStamp must be at least as long.
     */
    ScanDataPoint(double scraperSet, double scraperRead, long scraperReadTimeStamp, double[] measurement, long[]measurementTimeStamp){
    	this.measurement = new double[measurement.length];
      	this.measurementTimeStamp = new long[measurement.length];
      	this.scraperSet = scraperSet;
      	this.scraperRead = scraperRead;
      	this.scraperReadTimeStamp= scraperReadTimeStamp;
      	for(int i = 0; i < measurement.length; i++){
    		this.measurement[i] = measurement[i];
    		this.measurementTimeStamp[i] = measurementTimeStamp[i];
    	}
    }
    
}
