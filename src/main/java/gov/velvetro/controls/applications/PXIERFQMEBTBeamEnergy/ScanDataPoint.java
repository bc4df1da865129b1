/*
 * Holds one scan point: the set, readback and position values of a BPM move with its timestamp,
 * plus a measurement value and timestamp per channel and raw sample arrays.
 */
package gov.velvetro.controls.applications.PXIERFQMEBTBeamEnergy;

public class ScanDataPoint {
  public double bpmMoveSet;
  public double bpmMoveRead;
  public double bpmMovePosition;
  public long   bpmMovePositionTimeStamp;
  public double measurement[] ;
  public long   measurementTimeStamp[] ;
  public double measurementRaw[][] ;

  /**
   * Copies every input array element by element, so later changes to the caller's arrays do not
   * reach the point; timestamp needs at least as many entries as values.
   */
  ScanDataPoint( double set, double read, double position,   long bpmtimestamp, double[] values, long[] timestamp, double[][] raw ) {
     measurement = new double[values.length];
     measurementTimeStamp = new long[values.length];
     bpmMoveSet        =  set;
     bpmMoveRead       =  read;
     bpmMovePosition   =  position;
     bpmMovePositionTimeStamp = bpmtimestamp;
     int i;
     for( i = 0; i < values.length; i++) {
       measurement[i] = values[i];
       measurementTimeStamp[i] = timestamp[i];
     }
     // Each raw row is copied at its own length, so rows may differ in size.
     measurementRaw = new double[raw.length][];
     for( i = 0; i < raw.length; i++) {
        measurementRaw[i] = new double[ raw[i].length];
        for( int j = 0; j < raw[i].length; j++) {
            measurementRaw[i][j] = raw[i][j];
        }
     }
  }
}
