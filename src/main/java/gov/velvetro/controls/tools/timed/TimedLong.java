package gov.velvetro.controls.tools.timed;

/**
 *
 * @see gov.velvetro.controls.tools.timed.TimedNaN
 * @see gov.velvetro.controls.tools.timed.TimedNumber
 */
public class TimedLong extends TimedNumber {

    private final long value;

    /**
     * Constructor with current time.
     *
     * @param value the long primitive
     */
    public TimedLong(long value) {
        this(value, System.currentTimeMillis(), null, null);
    }

    /**
     * Constructor with time.
     *
     * @param value the long primitive
     * @param time time
     */
    public TimedLong(long value, long time) {
        this(value, time, null, null);
    }

    /**
     * Constructor with time, unit and hint.
     *
     * @param value the long primitive
     * @param time time
     * @param unit unit
     * @param hint hint
     */
    public TimedLong(long value, long time, String unit, Short hint) {
        super(time, unit, hint);
        this.value = value;
    }

    @Override
    public TimedLong derive(long time, String unit, Short hint) {
        return new TimedLong(value, time, unit, hint);
    }

    @Override
    public int intValue() {
        // Narrowing keeps the low 32 bits, for example 4294967297L gives 1.
        return (int) value;
    }

    @Override
    public float floatValue() {
        // long to float rounds above 2^24, for example 16777217L becomes 16777216.0f.
        return value;
    }

    @Override
    public double doubleValue() {
        // long to double rounds above 2^53, for example 9007199254740993L becomes
        // 9007199254740992.0.
        return value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public boolean booleanValue() {
        return value != 0L;
    }

    @Override
    public String stringValue() {
        return String.valueOf(value);
    }

    @Override
    public int hashCode() {
        // Folds the high and low halves of both value and time. Equal objects, which match on
        // exactly these, get equal codes.
        return (int) (value ^ (value >>> 32) ^ time ^ (time >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        // Unit and hint are not compared.
        return (object instanceof TimedLong) && (((TimedLong) object).value == value) && (((TimedLong) object).time == time);
    }
}
