/*
 * Holds a timestamped snapshot of a double array, copied when constructed so later changes to the
 * caller's array do not reach it. The first element is cached once and backs the five scalar
 * accessors, while stringValue, the size and both iterators work over the whole array. One
 * iterator yields boxed elements; the other wraps each element in a TimedDouble that carries this
 * datum's time, unit and hint. Equality and hashing use the elements and the time, never unit or
 * hint.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Arrays;
import java.util.Iterator;

/**
 * A Double datum that is a copy of a double array. Singular-valued methods,
 * like floatValue and intValue, use the first element (NaN when empty).
 */
public class TimedDoubleArray extends TimedNumber implements TimedArray<Double> {
    private final double[] values;
    private final double singleValue;

    public TimedDoubleArray(double[] values) {
        this(values, System.currentTimeMillis(), null, null);
    }

    /**
     * Constructor with time.
     *
     * @param values array of double primitives
     * @param time time
     */
    public TimedDoubleArray(double[] values, long time) {
        this(values, time, null, null);
    }

    /**
     * Constructor with time, unit and hint.
     *
     * @param values array of double primitives
     * @param time time
     * @param unit unit
     * @param hint hint
     */
    public TimedDoubleArray(double[] values, long time, String unit, Short hint) {
        super(time, unit, hint);
        if (values == null) {
            throw new NullPointerException();
        }

        // Copying here keeps the datum independent of whatever the caller later does to the array
        // it passed in.
        this.values = Arrays.copyOf(values, values.length);
        // Example: {3.5, -2.0} caches 3.5; an empty array caches NaN, so intValue and longValue
        // then give 0 and booleanValue gives false.
        singleValue = (values.length == 0) ? Double.NaN : values[0];
    }

    @Override
    public TimedDoubleArray derive(long time, String unit, Short hint) {
        // The constructor copies values again, so the derived datum owns a separate array; only
        // time, unit and hint differ.
        return new TimedDoubleArray(values, time, unit, hint);
    }

    public double[] copyArray() {
        // Returns a new copy on every call, whereas doubleArray hands out the held array itself.
        return Arrays.copyOf(values, values.length);
    }

    public double[] doubleArray() {
        return values;
    }

    @Override
    public int intValue() {
        // The cast truncates toward zero: 3.9 gives 3, -3.9 gives -3.
        return (int) singleValue;
    }

    @Override
    public float floatValue() {
        return (float) singleValue;
    }

    @Override
    public double doubleValue() {
        return singleValue;
    }

    @Override
    public long longValue() {
        return (long) singleValue;
    }

    @Override
    public boolean booleanValue() {
        long lv = Double.doubleToLongBits(singleValue);
        // doubleToLongBits maps every NaN to the one pattern tested here, so only positive zero
        // and NaN give false; negative zero has other bits and gives true.
        return lv != 0L && lv != 0x7ff8000000000000L;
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
    public Class<Double> getArrayType() {
        return Double.class;
    }

    @Override
    public Iterator<Double> iterator() {
        return new IteratorImpl();
    }

    @Override
    public Iterator<TimedDouble> timedNumberIterator() {
        return new TimedNumberIteratorImpl();
    }

    @Override
    public int hashCode() {
        // XORs the array hash with both halves of the time and keeps the low 32 bits, using the
        // same fields that equals compares.
        return (int)(Arrays.hashCode(values) ^ time ^ (time >>> 32));
    }

    @Override
    public boolean equals(Object object) {
        // Arrays.equals compares doubles by bit pattern, so NaN matches NaN at the same position
        // but 0.0 does not match -0.0.
        return (object instanceof TimedDoubleArray)
                && Arrays.equals(((TimedDoubleArray)object).values, values)
                && ((TimedDoubleArray)object).time == time;
    }

    private class IteratorImpl implements Iterator<Double> {
        private int index = 0;

        @Override
        public boolean hasNext() {
            return index < values.length;
        }

        @Override
        public Double next() {
            // Past the end the array access throws ArrayIndexOutOfBoundsException, so callers
            // check hasNext first.
            return values[index++];
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private class TimedNumberIteratorImpl implements Iterator<TimedDouble> {
        private int index = 0;

        @Override
        public boolean hasNext() {
            return index < values.length;
        }

        @Override
        public TimedDouble next() {
            // Each element gets a new TimedDouble stamped with this datum's shared time, unit and
            // hint.
            return new TimedDouble(values[index++], time, unit, hint);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
