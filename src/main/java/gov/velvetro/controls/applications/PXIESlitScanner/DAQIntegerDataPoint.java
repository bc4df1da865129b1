package gov.velvetro.controls.applications.PXIESlitScanner;

/**
* Integer reading data point includes specific DAQ specific information. 
* The error (facility code, error code), integer state reading, time stamp and event count.
*/
public class DAQIntegerDataPoint {
	public int error;
	public int status;
	public long timeStamp;
	public long count;
	
	DAQIntegerDataPoint( int e, int r, long ts, long c) {
			error = e;
			status = r;
			timeStamp = ts;
			count = c;
	}
}
