package gov.velvetro.controls.tools.timed;

/**
 *
 * @see gov.velvetro.controls.tools.timed.TimedNaN
 * @see gov.velvetro.controls.tools.timed.TimedNumber
 */
public class TimedInteger extends TimedNumber {

    private static final long serialVersionUID = 1L;

    private final int value;

    /**
     * Constructor with current time.
     *
     * @param value the int primitive
     */
    public TimedInteger(int value) {
        this(value, System.currentTimeMillis(), null, null);
    }

    /**
     * Constructor with time.
     *
     * @param value the int primitive
     * @param time time
     */
    public TimedInteger(int value, long time) {
        this(value, time, null, null);
    }

    /**
     * Constructor with time, unit and hint.
     *
     * @param value the int primitive
     * @param time time
     * @param unit unit
     * @param hint hint
     */
    public TimedInteger(int value, long time, String unit, Short hint) {
        super(time, unit, hint);
        this.value = value;
    }

    @Override
    public TimedInteger derive(long time, String unit, Short hint) {
        return new TimedInteger(value, time, unit, hint);
    }

    @Override
    public short shortValue() {
        return (short) value;
    }

    @Override
    public int intValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public boolean booleanValue() {
        return value != 0;
    }

    @Override
    public String stringValue() {
        return String.valueOf(value);
    }

    @Override
    public int hashCode() {
        return (int) (value ^ time ^ (time >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        // Unit and hint are not compared.
        return (object instanceof TimedInteger) && (((TimedInteger) object).value == value) && (((TimedInteger) object).time == time);
    }
}
