/*
 * Pairs a time with a value; given a double time, time_d keeps it and time holds the truncated
 * part.
 */
package gov.velvetro.controls.applications.osda;

public class TimeNValue {

    public long time = 0;
    public double value = 0;
    
    public double time_d = 0;

    public TimeNValue(long t, double v) {
        time = t;
        value = v;
    }

    public TimeNValue(Long t, Double v) {
        time = t;
        value = v;
    }

    /**
     * E.g. 1234.9 gives time 1234; the long constructors leave time_d at 0.
     */
    public TimeNValue(double t, double v) {
        time_d = t;
        value = v;
        time = (long)time_d;
    }

    public TimeNValue(Double t, Double v) {
        time_d = t;
        value = v;
        time = (long)time_d;
    }
}
