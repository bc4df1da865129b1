package gov.velvetro.controls.applications.PXIEWireScan;

public class ScanDataPoint {
	
	// Beam wire position setting.
	public double wireSet;
	
	// Beam wire position as read during scan.
	public double wireRead;
	
	// Beam wire read time stamp.
	public long   wireReadTimeStamp;
	// Device(s) measurement array.
	public double[] measurement;
	
	// Measurement time stamps.
	public long[] measurementTimeStamp;
	
	/**
	 * Both arrays are copied. Their length comes from measurements, so measurementTimeStamps must
	 * be at least that long, and any extra entries are ignored.
	 */
	ScanDataPoint ( double wireSet, double wireRead, long wireReadTimeStamp, 
			double[] measurements, long[] measurementTimeStamps ) {
		
		measurement = new double[measurements.length];
		measurementTimeStamp = new long[measurements.length];
		
		this.wireSet = wireSet;
		this.wireRead = wireRead;
		this.wireReadTimeStamp = wireReadTimeStamp;
		
		for ( int i = 0; i < measurements.length; i++ ) {
			measurement[i] = measurements[i];
			measurementTimeStamp[i] = measurementTimeStamps[i];
		}
	}

}
