/*
 * Stores a time-stamped array of shorts with an optional unit and format hint, and presents it
 * both as a scalar number and as an iterable sequence. The constructor copies the input and caches
 * its first element, which backs every scalar accessor. An empty array makes that element 0,
 * except in the float and double views, which return NaN. Two index-based inner iterators walk the
 * same array: one yields boxed shorts, the other wraps each element in a TimedShort that carries
 * this array's time, unit and hint.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Arrays;
import java.util.Iterator;

public class TimedShortArray extends TimedNumber implements TimedArray<Short> {
    private final short[] values;
    /**
     * Holds the first element, read once at construction. Writes made later through shortArray()
     * do not update it.
     */
    private final short singleValue;

    public TimedShortArray(short[] a) {
        // Uses the current wall-clock milliseconds as the time stamp, with no unit or format hint.
        this(a, System.currentTimeMillis(), null, null);
    }

    public TimedShortArray(short[] a, long time) {
        this(a, time, null, null);
    }

    public TimedShortArray(short[] a, long time, String unit, Short formatHint) {
        super(time, unit, formatHint);
        if (a == null) {
            throw new NullPointerException();
        }
        // The defensive copy means later changes to the caller's array are not seen here.
        values = Arrays.copyOf(a, a.length);
        singleValue = a.length == 0 ? 0 : a[0];
    }

    @Override public TimedShortArray derive(long time, String unit, Short formatHint) {
        // Passes the internal array, and the constructor copies it, so the derived value shares no
        // storage with this one.
        return new TimedShortArray(values, time, unit, formatHint);
    }

    public short[] copyArray() {
        return Arrays.copyOf(values, values.length);
    }

    public short[] shortArray() {
        // Returns the internal array itself, not a copy, so writes through it change what
        // iterators, stringValue and equals see.
        return values;
    }

    @Override public short shortValue() {
        return singleValue;
    }

    @Override public int intValue() {
        return singleValue;
    }

    @Override public float floatValue() {
        // For an empty array this returns NaN instead of the cached 0. For {7, 3} it returns 7.0,
        // and doubleValue behaves the same way.
        return values.length == 0 ? Float.NaN : singleValue;
    }

    @Override public double doubleValue() {
        return values.length == 0 ? Double.NaN : singleValue;
    }

    @Override public long longValue() {
        return singleValue;
    }

    @Override public boolean booleanValue() {
        return singleValue != 0;
    }

    @Override public String stringValue() {
        return Arrays.toString(values);
    }

    @Override public int getArraySize() {
        return values.length;
    }

    @Override public Class<Short> getArrayType() {
        return Short.class;
    }

    @Override public Iterator<Short> iterator() {
        return new IteratorImpl();
    }

    @Override public Iterator<TimedShort> timedNumberIterator() {
        return new TimedNumberIteratorImpl();
    }

    @Override public int hashCode() {
        // Folds both 32-bit halves of the time into the array hash. Unit and hint are left out,
        // matching equals.
        return (int)(Arrays.hashCode(values) ^ time ^ (time >>> 32));
    }

    @Override public boolean equals(Object that) {
        // Equality depends only on the element values and the time stamp, so two arrays that
        // differ only in unit or format hint compare equal.
        return (that instanceof TimedShortArray) &&
                (Arrays.equals(((TimedShortArray)that).values, this.values)) &&
                (((TimedShortArray)that).time == this.time);
    }

    private class IteratorImpl implements Iterator<Short> {
        private int index = 0;

        public boolean hasNext() {
            return index < values.length;
        }

        public Short next() {
            // The boxed element is returned before the index advances. Calling next past the end
            // throws ArrayIndexOutOfBoundsException from the array access.
            return values[index++];
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private class TimedNumberIteratorImpl implements Iterator<TimedShort> {
        private int index = 0;

        public boolean hasNext() {
            return index < values.length;
        }

        public TimedShort next() {
            // Each element becomes a new TimedShort sharing this array's time, unit and hint.
            return new TimedShort(values[index++], time, unit, hint);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
