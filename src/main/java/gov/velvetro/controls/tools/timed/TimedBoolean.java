package gov.velvetro.controls.tools.timed;

/**
 * A timed boolean: the numeric views give 1 for true and 0 for false.
 *
 * @see gov.velvetro.controls.tools.timed.TimedNumber
 */
public class TimedBoolean extends TimedNumber {

    private static final long serialVersionUID = 1L;

    private final boolean value;

    /**
     * Constructor with current time.
     *
     * @param value the boolean primitive
     */
    public TimedBoolean(boolean value) {
        this(value, System.currentTimeMillis());
    }

    /**
     * Constructor with time.
     *
     * @param value the boolean primitive
     * @param time time
     */
    public TimedBoolean(boolean value, long time) {
        super(time, null, null);
        this.value = value;
    }

    @Override
    public TimedBoolean derive(long time, String unit, Short hint) {
        // Unit and hint are ignored, only the time changes.
        return new TimedBoolean(value, time);
    }

    @Override
    public int intValue() {
        return value ? 1 : 0;
    }

    @Override
    public float floatValue() {
        return value ? 1.0f : 0.0f;
    }

    @Override
    public double doubleValue() {
        return value ? 1.0 : 0.0;
    }

    @Override
    public long longValue() {
        return value ? 1L : 0L;
    }

    @Override
    public boolean booleanValue() {
        return value;
    }

    @Override
    public String stringValue() {
        return String.valueOf(value);
    }

    @Override
    public int hashCode() {
        return (int) ((value ? 1231 : 1237) ^ time ^ (time >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof TimedBoolean) && (((TimedBoolean) object).value == value)
                && (((TimedBoolean) object).time == time);
    }
}
