/*
 * Holds an immutable analog alarm setting that stores the limits, four flags and two counters. It
 * derives nominal and tolerance from the limits, and its equals and hashCode cover all eight
 * stored fields.
 */
package gov.velvetro.controls.tools.timed;

class AnalogAlarmBlockImpl implements AnalogAlarmBlock {

    private final double minimum;
    private final double maximum;
    private final boolean alarmEnable;
    private final boolean alarmStatus;
    private final boolean abort;
    private final boolean abortInhibit;
    private final int triesNeeded;
    private final int triesNow;

    AnalogAlarmBlockImpl(
            double minimum, double maximum, boolean alarmEnable, boolean alarmStatus,
            boolean abort, boolean abortInhibit, int triesNeeded, int triesNow) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.alarmEnable = alarmEnable;
        this.alarmStatus = alarmStatus;
        this.abort = abort;
        this.abortInhibit = abortInhibit;
        this.triesNeeded = triesNeeded;
        this.triesNow = triesNow;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    /**
     * Gives the midpoint of the limits: minimum 2.0 and maximum 6.0 give nominal 4.0 and, in the
     * next method, tolerance 2.0, so the range is nominal ± tolerance.
     */
    public double getNominal() {
        return 0.5 * (minimum + maximum);
    }

    public double getTolerance() {
        return 0.5 * (maximum - minimum);
    }

    public boolean isAlarmEnable() {
        return alarmEnable;
    }

    public boolean isAlarmStatus() {
        return alarmStatus;
    }

    public boolean isAbort() {
        return abort;
    }

    public boolean isAbortInhibit() {
        return abortInhibit;
    }

    public int getTriesNeeded() {
        return triesNeeded;
    }

    public int getTriesNow() {
        return triesNow;
    }

    public String toString() {
        return "ANALOG_ALARM_BLOCK";
    }

    /**
     * Comparing raw bit patterns rather than using == makes NaN equal NaN and keeps 0.0 distinct
     * from -0.0, the same as Double.equals.
     */
    private long getMinBits() {
      return Double.doubleToLongBits(minimum);
    }

    private long getMaxBits() {
      return Double.doubleToLongBits(maximum);
    }

    /**
     * The four flags fill bits 0–3, then are XORed with both counters and with the high and low
     * 32-bit halves of each limit; the cast keeps the low 32 bits. The hash uses exactly the
     * fields that equals compares, so equal objects hash alike.
     */
    public int hashCode() {
      long mb = getMinBits();
      long Mb = getMaxBits();
      return (int)(((alarmEnable ? 1 : 0) | (alarmStatus ? 2 : 0 ) | (abort ? 4 : 0) | (abortInhibit ? 8 : 0)) ^
        triesNeeded ^ triesNow ^ mb ^ (mb>>>32) ^ Mb ^ (Mb>>>32));
    }

    /**
     * Only an AnalogAlarmBlockImpl (or a subclass) can be equal, so another AnalogAlarmBlock, such
     * as a TimedAnalogAlarm, never matches even with the same values.
     */
    public boolean equals(Object o) {
      return ((o instanceof AnalogAlarmBlockImpl)
        && (((AnalogAlarmBlockImpl)o).getMinBits() == getMinBits())
        && (((AnalogAlarmBlockImpl)o).getMaxBits() == getMaxBits())
        && (((AnalogAlarmBlockImpl)o).alarmEnable == alarmEnable)
        && (((AnalogAlarmBlockImpl)o).alarmStatus == alarmStatus)
        && (((AnalogAlarmBlockImpl)o).abort == abort)
        && (((AnalogAlarmBlockImpl)o).abortInhibit == abortInhibit)
        && (((AnalogAlarmBlockImpl)o).triesNeeded == triesNeeded)
        && (((AnalogAlarmBlockImpl)o).triesNow == triesNow)
      );
    }
}
