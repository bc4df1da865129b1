/*
 * Stores one scan point as five public arrays: multSet values, multRead values with their
 * timestamps, and measurement values with their timestamps. The constructor copies every input
 * into a new array, so later changes to the caller's arrays leave the point unchanged.
 */
package gov.velvetro.controls.applications.CMTFBeamSize;

public class ScanDataPoint {
	public double[] multSet;
	public double[] multRead;
	public long[] multReadTimeStamp;
	public double[] measurement;
	public long[] measurementTimeStamp;
	
	ScanDataPoint (double[] multSet, double[] multRead, long[] multReadTimeStamp, double[] measurement, long[] measurementTimeStamp) {
		this.multSet = new double [multSet.length];
		this.multRead = new double [multRead.length];
		// Each timestamp array is sized and copied by its value array's length, so it must be at
		// least that long or the copy loop throws ArrayIndexOutOfBoundsException.
		this.multReadTimeStamp = new long[multRead.length];
		this.measurement = new double [measurement.length];
		this.measurementTimeStamp = new long[measurement.length];
		for (int i = 0; i < multSet.length; i++) {
			this.multSet[i] = multSet[i];
		}
		for (int i = 0; i < multRead.length; i++) {
			this.multRead[i] = multRead[i];
			this.multReadTimeStamp[i] = multReadTimeStamp[i];
		}
		for (int i = 0; i < measurement.length; i++) {
			this.measurement[i] = measurement[i];
			this.measurementTimeStamp[i] = measurementTimeStamp[i];
		}
	}
}
