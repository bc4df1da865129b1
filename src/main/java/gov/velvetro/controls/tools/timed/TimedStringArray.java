/*
 * Stores a time-stamped array of strings, built on TimedNaN rather than TimedNumber, and presents
 * it as a single string and as an iterable. The constructor copies the input and caches its first
 * element as the string value, or null when the array is empty. derive keeps only the time and
 * drops unit and format hint. Two index-based iterators walk the same array: one yields the
 * strings, the other wraps each in a TimedString with this array's time.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Arrays;
import java.util.Iterator;

public class TimedStringArray extends TimedNaN implements TimedArray<String> {
    private final String[] values;
    private final String singleValue;

    public TimedStringArray(String[] a) {
        // Time-stamps the value with the current wall-clock milliseconds.
        this(a, System.currentTimeMillis());
    }

    public TimedStringArray(String[] a, long time) {
        super(time);
        if (a == null) {
            throw new NullPointerException();
        }
        // Copies the array, so the caller's later changes do not leak in. The elements themselves
        // are the same String references.
        values = Arrays.copyOf(a, a.length);
        // An empty array gives a null string value, not an empty string.
        singleValue = a.length == 0 ? null : a[0];
    }

    @Override public TimedStringArray derive(long time, String unit, Short formatHint) {
        // The unit and formatHint arguments are ignored, since this constructor takes only values
        // and time.
        return new TimedStringArray(values, time);
    }

    public String[] copyArray() {
        return Arrays.copyOf(values, values.length);
    }

    public String[] stringArray() {
        // Returns the internal array without copying, unlike copyArray.
        return values;
    }

    @Override public String stringValue() {
        return singleValue;
    }

    @Override public int getArraySize() {
        return values.length;
    }

    @Override public Class<String> getArrayType() {
        return String.class;
    }

    @Override public Iterator<String> iterator() {
        return new IteratorImpl();
    }

    @Override public Iterator<TimedString> timedNumberIterator() {
        return new TimedNumberIteratorImpl();
    }

    @Override public int hashCode() {
        // Equal arrays with equal time stamps hash alike. The time's high and low halves are both
        // mixed in.
        return (int)(Arrays.hashCode(values) ^ time ^ (time >>> 32));
    }

    @Override public boolean equals(Object that) {
        return (that instanceof TimedStringArray) &&
                (Arrays.equals(((TimedStringArray)that).values, this.values)) &&
                (((TimedStringArray)that).time == this.time);
    }

    private class IteratorImpl implements Iterator<String> {
        private int index = 0;

        public boolean hasNext() {
            return index < values.length;
        }

        public String next() {
            return values[index++];
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private class TimedNumberIteratorImpl implements Iterator<TimedString> {
        private int index = 0;

        public boolean hasNext() {
            return index < values.length;
        }

        public TimedString next() {
            // Wraps each element as a TimedString stamped with this array's time.
            return new TimedString(values[index++], time);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
}
