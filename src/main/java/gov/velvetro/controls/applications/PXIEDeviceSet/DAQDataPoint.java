/*
 * Holds one floating-point reading with its error code, timestamp and count, each copied into a
 * public field by the package-private constructor.
 */
package gov.velvetro.controls.applications.PXIEDeviceSet;

public class DAQDataPoint {
	
	//
	// Data Holding class
	//
	public  int    error;
	public  double reading;
	public  long   timeStamp;
	public  long   count;
	
	DAQDataPoint(int error, double reading, long timeStamp, long count)
	{
		 this.error     = error;
		 this.reading   = reading;
		 this.timeStamp = timeStamp;
		 this.count     = count;
	}
}
