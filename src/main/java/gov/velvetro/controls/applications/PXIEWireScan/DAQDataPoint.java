/*
 * Plain holder pairing one double reading with its error code, timestamp and count.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

public class DAQDataPoint {
	public int error;
	public double reading;
	public long timeStamp;
	public long count;
	
	DAQDataPoint(int e,double r, long ts, long c) {
		error = e;
		reading = r;
		timeStamp = ts;
		count = c;
	}
}
