package gov.velvetro.controls.tools.timed;

/**
 * A Number that carries the time it was taken, and optionally a unit and a format hint.
 * Subclasses hold the value; derive makes a copy of the same value with new time, unit and hint.
 *
 * @see gov.velvetro.controls.tools.timed.TimedNaN
 * @see gov.velvetro.controls.tools.timed.TimedError
 */
public abstract class TimedNumber extends Number {

    private static final long serialVersionUID = 1L;

    protected final long time;
    protected final String unit;
    protected final Short hint;

    /**
     * Constructor with time, unit and hint.
     *
     * @param time time in milliseconds since the epoch
     * @param unit unit, may be null
     * @param hint format hint, may be null
     */
    protected TimedNumber(long time, String unit, Short hint) {
        this.time = time;
        this.unit = unit;
        this.hint = hint;
    }

    /**
     * The same value with another time, unit and hint.
     */
    public abstract TimedNumber derive(long time, String unit, Short hint);

    /**
     * The same value with another time; unit and hint are kept.
     */
    public TimedNumber derive(long time) {
        return derive(time, getUnit(), getFormatHint());
    }

    public abstract boolean booleanValue();

    public abstract String stringValue();

    public long getTime() {
        return time;
    }

    public String getUnit() {
        return unit;
    }

    public Short getFormatHint() {
        return hint;
    }

    /**
     * The time as a date string.
     */
    public String getTimeAsString() {
        return new java.util.Date(time).toString();
    }

    @Override
    public String toString() {
        return (unit == null) ? stringValue() : stringValue() + " " + unit;
    }
}
