/*
 * Holds one integer status together with its error code, time stamp and count, stored in public
 * fields set by the constructor.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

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

}   // end class DAQIntegerDataPoint
