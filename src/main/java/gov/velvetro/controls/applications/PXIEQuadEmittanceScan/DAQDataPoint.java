package gov.velvetro.controls.applications.PXIEQuadEmittanceScan;

/**
 * helper class to store data from the various DAQ's for a individual quad measurement or
 * a entire scan.  Container for the data.
 */
public class DAQDataPoint {

	public int error;
	public double reading;
	public long timeStamp;
	public long count;

	DAQDataPoint(int error, double reading, long timeStamp, long count) {
		this.error = error;
		this.reading = reading;
		this.timeStamp = timeStamp;
		this.count = count;
	}




}
