package gov.velvetro.controls.tools.timed;

/**
 *
 * @see gov.velvetro.controls.tools.timed.TimedNaN
 * @see gov.velvetro.controls.tools.timed.TimedNumber
 */
public class TimedShort extends TimedNumber {

    private static final long serialVersionUID = 1L;

    private final short value;

    /**
     * Constructor with current time.
     *
     * @param value the short primitive
     */
    public TimedShort(short value) {
        this(value, System.currentTimeMillis(), null, null);
    }

    /**
     * Constructor with time.
     *
     * @param value the short primitive
     * @param time time
     */
    public TimedShort(short value, long time) {
        this(value, time, null, null);
    }

    /**
     * Constructor with time, unit and hint.
     *
     * @param value the short primitive
     * @param time time
     * @param unit unit
     * @param hint hint
     */
    public TimedShort(short value, long time, String unit, Short hint) {
        super(time, unit, hint);
        this.value = value;
    }

    @Override
    public TimedShort derive(long time, String unit, Short hint) {
        return new TimedShort(value, time, unit, hint);
    }

    @Override
    public short shortValue() {
        return value;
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
        return (object instanceof TimedShort) && (((TimedShort) object).value == value) && (((TimedShort) object).time == time);
    }
}
