/*
 * Holds one plotted sample: a reading and its time as microseconds plus a nanosecond part; the
 * fields are set only in a constructor and afterwards only read through getters.
 */
package gov.velvetro.controls.tools.dio;

public class PlotPoint {
	private double                  reading;
    private long                	microsec;
    private short                   nanosec;
    
    public PlotPoint
        (
        double      reading,
        long        microsec,
        short       nanosec
        )
    {
        this.reading    = reading;
        this.microsec   = microsec;
        this.nanosec    = nanosec;
    }
    
    public PlotPoint
        (
        double      reading,
        long        microsec
        )
    {
        // Delegates with a nanosecond part of zero, so such a point carries microsecond resolution
        // only.
        this(reading, microsec, (short)0);
    }
    
    
    public double getReading() {
        return reading;
    }
    
    public long getMicrosec() {
        return microsec;
    }
    
    public short getNanosec() {
        return nanosec;
    }

}
