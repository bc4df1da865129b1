/*
 * Holds one step of a scraper scan: quad and scraper setpoints with their readbacks and readback
 * timestamps, plus a set of measurements each paired with a timestamp.
 */
package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

public class ScraperScanDataPoint {
	
	public double quadSet;
	public double quadRead;
	public long quadReadTimeStamp;
	public double scraperSet;
	public double scraperRead;
	public long scraperReadTimeStamp;
	public double [] measurement;
	public long [] measurementTimeStamp;
	
	/**
	 * Copies both arrays element by element, sized by measurements; timeStamps must be at least
	 * that long, and any extra entries are dropped.
	 */
	ScraperScanDataPoint(double quadSet, double quadRead, long quadReadTimeStamp, double scraperSet, double scraperRead, 
			long scraperReadTimeStamp, double [] measurements, long [] timeStamps) {
		
		// must be same length
		measurement = new double[measurements.length];
		measurementTimeStamp = new long[measurements.length];
		
		this.quadSet = quadSet;
		this.quadRead = quadRead;
		this.quadReadTimeStamp = quadReadTimeStamp;
		this.scraperSet = scraperSet;
		this.scraperRead = scraperRead;
		this.scraperReadTimeStamp = scraperReadTimeStamp;
		for(int i=0; i<measurements.length; i++) {
			measurement[i] = measurements[i];
			measurementTimeStamp[i] = timeStamps[i];
		}
	}

}
