package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

/**
 * helper class to store integer data from the various DAQ's for a individual quad measurement or
 * a entire scan.   container for the data.
 */
public class DAQIntegerDataPoint {
	public int error;
	public int status;
	public long timeStamp;
	public long count;


	DAQIntegerDataPoint(int error, int status, long timeStamp, long count) {
		this.error = error;
		this.status = status;
		this.timeStamp = timeStamp;
		this.count = count;
	}
}
