package gov.velvetro.controls.applications.PXIESlitScanner;

/**
* Data point includes specific DAQ specific information. 
* The error (facility code, error code) reading, time stamp and event count.
*/
public class DAQDataPoint {
	public int error;
	public double reading;
	public long timeStamp;
	public long count;
	
	DAQDataPoint( int e, double r, long ts, long c) {
			error = e;
			reading = r;
			timeStamp = ts;
			count = c;
	}
}
