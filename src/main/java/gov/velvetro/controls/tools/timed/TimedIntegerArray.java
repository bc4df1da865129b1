/*
 * Holds a timestamped snapshot of an int array, copied when constructed, with the first element
 * cached for the scalar accessors. For an empty array the cached value is 0, but the float and
 * double accessors check the length themselves and return NaN instead. The whole array drives
 * stringValue, the size and two iterators: one yields boxed Integers, the other wraps each element
 * in a TimedInteger sharing this datum's time, unit and hint. Equality and hashing use only the
 * elements and the time.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A Integer datum that is a copy of a int array. Singular-valued methods,
 * like floatValue and intValue, use the first element.
 */
public class TimedIntegerArray extends TimedNumber implements TimedArray<Integer> {
    private final int[] values;
    private final int singleValue;

    public TimedIntegerArray(int[] values) {
        this(values, System.currentTimeMillis(), null, null);
    }

    /**
     * Constructor with time.
     *
     * @param values array of int primitives
     * @param time time
     */
    public TimedIntegerArray(int[] values, long time) {
        this(values, time, null, null);
    }

    /**
     * Constructor with time, unit and hint.
     *
     * @param values array of int primitives
     * @param time time
     * @param unit unit
     * @param hint hint
     */
    public TimedIntegerArray(int[] values, long time, String unit, Short hint) {
        super(time, unit, hint);
        if (values == null) {
            throw new NullPointerException();
        }

        // The private copy means later writes to the caller's array do not change this datum.
        this.values = Arrays.copyOf(values, values.length);
        // Example: {7, 9} caches 7; an empty array caches 0, giving intValue 0, longValue 0 and
        // booleanValue false.
        singleValue = (values.length == 0) ? 0 : values[0];
    }

    @Override
    public TimedIntegerArray derive(long time, String unit, Short hint) {
        // Values are copied again by the constructor, so the new datum does not share this one's
        // array.
        return new TimedIntegerArray(values, time, unit, hint);
    }

    public int[] copyArray() {
        return Arrays.copyOf(values, values.length);
    }

    public int[] intArray() {
        // Returns the held array itself; copyArray returns a separate copy.
        return values;
    }

    @Override
    public int intValue() {
        return singleValue;
    }

    @Override
    public float floatValue() {
        // Widening int to float can round: 16777217 becomes 16777216.0.
        return (values.length == 0) ? Float.NaN : singleValue;
    }

    @Override
    public double doubleValue() {
        // Every int fits in a double exactly, so only the empty case differs from the cached
        // value.
        return (values.length == 0) ? Double.NaN : singleValue;
    }

    @Override
    public long longValue() {
        return singleValue;
    }

    @Override
    public boolean booleanValue() {
        return singleValue != 0;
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
    public Class<Integer> getArrayType() {
        return Integer.class;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IteratorImpl();
    }

    @Override
    public Iterator<TimedInteger> timedNumberIterator() {
        return new TimedNumberIteratorImpl();
    }

    @Override
    public int hashCode() {
        // Example: values {1} and time 0 give Arrays.hashCode 31 + 1 = 32, and XOR with zero
        // leaves 32.
        return (int)(Arrays.hashCode(values) ^ time ^ (time >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        // Unit and hint are ignored, so two data differing only there are equal.
        return (object instanceof TimedIntegerArray)
                && Arrays.equals(((TimedIntegerArray)object).values, values)
                && ((TimedIntegerArray)object).time == time;
    }

    private class IteratorImpl implements Iterator<Integer> {
        private int index = 0;

        @Override
        public boolean hasNext() {
            return index < values.length;
        }

        @Override
        public Integer next() {
            // Autoboxes the element; past the end the array access throws
            // ArrayIndexOutOfBoundsException.
            return values[index++];
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private class TimedNumberIteratorImpl implements Iterator<TimedInteger> {
        private int index = 0;

        @Override
        public boolean hasNext() {
            return index < values.length;
        }

        @Override
        public TimedInteger next() {
            // The wrapper takes this datum's time, unit and hint rather than any per-element
            // timestamp.
            return new TimedInteger(values[index++], time, unit, hint);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
