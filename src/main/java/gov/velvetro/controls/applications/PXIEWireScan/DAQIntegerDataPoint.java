/*
 * Plain holder pairing one integer status with its error code, timestamp and count.
 */
package gov.velvetro.controls.applications.PXIEWireScan;

public class DAQIntegerDataPoint {
	public int error;
	public int status;
	public long timeStamp;
	public long count;
	
	DAQIntegerDataPoint(int e,int s, long ts, long c) {
		error = e;
		status = s;
		timeStamp = ts;
		count = c;
	}
}
