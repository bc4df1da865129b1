/*
 * Holds one reading together with its error code, time stamp and count, stored in public fields
 * set by the constructor.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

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

}   // end class DAQDataPoint
