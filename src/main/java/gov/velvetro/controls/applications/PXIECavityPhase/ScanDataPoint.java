/*
 * Holds one scan step: the scan device's setting and readback, the X readback, and an associated
 * device's setting and readback, each readback with a timestamp. It also carries one value and one
 * timestamp for each measurement device.
 */
package gov.velvetro.controls.applications.PXIECavityPhase;

public class ScanDataPoint {
    
    
    public double scanSet;
    public double scanRead;
    public long scanReadTimeStamp;
    
    public double scanXRead;
    public long scanXReadTimeStamp;

    public double assocScanSet;
    public double assocScanRead;
    public long assocScanReadTimeStamp;
    
    public double[] measurement;
    public long[] measurementTimeStamp;
    
    /**
     * measurementTimeStamps must be at least as long as measurements, or the copy throws
     * ArrayIndexOutOfBoundsException; any extra timestamps are dropped.
     */
    ScanDataPoint(double scanSet, double scanRead, long scanReadTimeStamp,
                  double scanXRead, long scanXReadTimeStamp,
                  double assocScanSet, double assocScanRead, long assocScanReadTimeStamp,
                  double[] measurements, long[] measurementTimeStamps) {
        
        this.scanSet = scanSet;
        this.scanRead = scanRead;
        this.scanReadTimeStamp = scanReadTimeStamp;
        
        this.scanXRead = scanXRead;
        this.scanXReadTimeStamp = scanXReadTimeStamp;
        
        this.assocScanSet = assocScanSet;
        this.assocScanRead = assocScanRead;
        this.assocScanReadTimeStamp = assocScanReadTimeStamp;
        
        // Copies both arrays into new ones, so later changes to the caller's arrays do not alter
        // this point.
        measurement = new double[measurements.length];
        measurementTimeStamp = new long[measurements.length];
        for (int i=0; i<measurements.length; i++) {
            measurement[i] = measurements[i];
            measurementTimeStamp[i] = measurementTimeStamps[i];
        }
        
    }
    
}
