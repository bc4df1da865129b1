/*
 * Holds a timestamped snapshot of a long array, copied when constructed, with the first element
 * cached for the scalar accessors. An empty array caches 0L, yet floatValue and doubleValue test
 * the length and return NaN there. stringValue, the size and two iterators cover the whole array;
 * one iterator yields boxed Longs, the other wraps each element in a TimedLong carrying this
 * datum's time, unit and hint. Equality and hashing depend only on the elements and the time.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A Long datum that is a copy of a long array. Singular-valued methods,
 * like floatValue and intValue, use the first element.
 */
public class TimedLongArray extends TimedNumber implements TimedArray<Long> {
    private final long[] values;
    private final long singleValue;

    public TimedLongArray(long[] values) {
        this(values, System.currentTimeMillis(), null, null);
    }

    /**
     * Constructor with time.
     *
     * @param values array of long primitives
     * @param time time
     */
    public TimedLongArray(long[] values, long time) {
        this(values, time, null, null);
    }

    /**
     * Constructor with time, unit and hint.
     *
     * @param values array of long primitives
     * @param time time
     * @param unit unit
     * @param hint hint
     */
    public TimedLongArray(long[] values, long time, String unit, Short hint) {
        super(time, unit, hint);
        if (values == null) {
            throw new NullPointerException();
        }

        // Copying detaches the datum from the caller's array, so later writes there are not seen
        // here.
        this.values = Arrays.copyOf(values, values.length);
        // Example: {5L, 8L} caches 5; an empty array caches 0, so intValue and longValue give 0
        // and booleanValue false.
        singleValue = (values.length == 0) ? 0L : values[0];
    }

    @Override
    public TimedLongArray derive(long time, String unit, Short hint) {
        // The constructor copies values again, so the derived datum has its own array and only
        // time, unit and hint change.
        return new TimedLongArray(values, time, unit, hint);
    }

    public long[] copyArray() {
        return Arrays.copyOf(values, values.length);
    }

    public long[] longArray() {
        // Returns the held array itself; copyArray gives an independent copy.
        return values;
    }

    @Override
    public int intValue() {
        // The cast keeps only the low 32 bits: 4294967297L gives 1.
        return (int) singleValue;
    }

    @Override
    public float floatValue() {
        // Widening long to float can round: 16777217L becomes 16777216.0.
        return (values.length == 0) ? Float.NaN : singleValue;
    }

    @Override
    public double doubleValue() {
        // Magnitudes above 2^53 can round: 9007199254740993L becomes 9007199254740992.0.
        return (values.length == 0) ? Double.NaN : singleValue;
    }

    @Override
    public long longValue() {
        return singleValue;
    }

    @Override
    public boolean booleanValue() {
        return singleValue != 0L;
    }

    @Override
    public String stringValue() {
        return Arrays.toString(values);
    }

    @Override
    public int getArraySize() {
        return values.length;
    }

    @Override
    public Class<Long> getArrayType() {
        return Long.class;
    }

    @Override
    public Iterator<Long> iterator() {
        return new IteratorImpl();
    }

    @Override
    public Iterator<TimedLong> timedNumberIterator() {
        return new TimedNumberIteratorImpl();
    }

    @Override
    public int hashCode() {
        // XORs the array hash with both time halves and keeps the low 32 bits, matching the fields
        // equals compares.
        return (int)(Arrays.hashCode(values) ^ time ^ (time >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        return (object instanceof TimedLongArray)
                && Arrays.equals(((TimedLongArray)object).values, values)
                && ((TimedLongArray)object).time == time;
    }

    private class IteratorImpl implements Iterator<Long> {
        private int index = 0;

        @Override
        public boolean hasNext() {
            return index < values.length;
        }

        @Override
        public Long next() {
            // Autoboxes the element; calling past the end throws ArrayIndexOutOfBoundsException.
            return values[index++];
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private class TimedNumberIteratorImpl implements Iterator<TimedLong> {
        private int index = 0;

        @Override
        public boolean hasNext() {
            return index < values.length;
        }

        @Override
        public TimedLong next() {
            // Each wrapper shares this datum's time, unit and hint rather than getting its own
            // timestamp.
            return new TimedLong(values[index++], time, unit, hint);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
