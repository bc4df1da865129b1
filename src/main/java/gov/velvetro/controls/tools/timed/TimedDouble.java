package gov.velvetro.controls.tools.timed;

/**
 *
 * @see gov.velvetro.controls.tools.timed.TimedNaN
 * @see gov.velvetro.controls.tools.timed.TimedNumber
 */
public class TimedDouble extends TimedNumber {

    private static final long serialVersionUID = 1L;

    private final double value;

    /**
     * Constructor with current time.
     *
     * @param value the double primitive
     */
    public TimedDouble(double value) {
        this(value, System.currentTimeMillis(), null, null);
    }

    /**
     * Constructor with time.
     *
     * @param value the double primitive
     * @param time time
     */
    public TimedDouble(double value, long time) {
        this(value, time, null, null);
    }

    /**
     * Constructor with time, unit and hint.
     *
     * @param value the double primitive
     * @param time time
     * @param unit unit
     * @param hint hint
     */
    public TimedDouble(double value, long time, String unit, Short hint) {
        super(time, unit, hint);
        this.value = value;
    }

    @Override
    public TimedDouble derive(long time, String unit, Short hint) {
        return new TimedDouble(value, time, unit, hint);
    }

    @Override
    public int intValue() {
        return (int) value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public boolean booleanValue() {
        // NaN and +0.0 give false, as in TimedDoubleArray.
        long lv = Double.doubleToLongBits(value);
        return lv != 0L && lv != 0x7ff8000000000000L;
    }

    @Override
    public String stringValue() {
        return String.valueOf(value);
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(value);
        return (int) (bits ^ (bits >>> 32) ^ time ^ (time >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        // Compared as Double.equals does: NaN equals NaN. Unit and hint are not compared.
        return (object instanceof TimedDouble)
                && (Double.doubleToLongBits(((TimedDouble) object).value) == Double.doubleToLongBits(value))
                && (((TimedDouble) object).time == time);
    }
}
