/*
 * Holds an array of analog alarm blocks that share one millisecond timestamp, and also acts as a
 * single analog alarm block by passing its alarm getters to the first element. The constructor
 * copies the input array and records its first element, so later changes to the caller's array
 * slots have no effect here. An empty array has no first element, so the getters return NaN, false
 * or 0 instead. Two inner iterators walk the stored array: one returns the raw blocks, and the
 * other wraps each block in a TimedAnalogAlarm carrying this object's time.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Arrays;
import java.util.Iterator;

public class TimedAnalogAlarmArray extends TimedNaN implements AnalogAlarmBlock, TimedArray<AnalogAlarmBlock>
{
    /**
     * Returns the stored blocks in index order. remove always throws, because the backing array
     * has a fixed length.
     */
    private class IteratorImpl implements Iterator<AnalogAlarmBlock>
    {
        private int index = 0;

        @Override
        public boolean hasNext()
        {
            return index < values.length;
        }
        
        @Override
        public AnalogAlarmBlock next()
        {
            return values[index++];
        }
        
        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Builds a new TimedAnalogAlarm on each call, stamped with this array's time, so every element
     * carries the shared timestamp.
     */
    private class TimedNumberIteratorImpl implements Iterator<TimedAnalogAlarm>
    {
        private int index = 0;
        
        @Override
        public boolean hasNext()
        {
            return index < values.length;
        }
        
        @Override
        public TimedAnalogAlarm next()
        {
            return new TimedAnalogAlarm(values[index++], time);
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Private copy of the constructor argument. Its length is what getArraySize reports.
     */
    private final AnalogAlarmBlock[] values;
    /**
     * The first element at construction, or null when the array is empty. Every scalar getter
     * below checks it for null.
     */
    private final AnalogAlarmBlock singleValue;
    
    /**
     * Stamps the array with the current wall-clock time in milliseconds.
     */
    public TimedAnalogAlarmArray(final AnalogAlarmBlock[] value)
    {
        this(value, System.currentTimeMillis());
    }
    
    public TimedAnalogAlarmArray(final AnalogAlarmBlock[] value, final long time)
    {
        super(time);
        
        // A null array is rejected outright. An empty array is accepted and leaves singleValue
        // null.
        if (value == null)
            throw new NullPointerException();
        
        // Arrays.copyOf copies only the references, so the elements are shared with the caller,
        // but reassigning the caller's slots does not affect this object.
        this.values = Arrays.copyOf(value, value.length);
        this.singleValue = (value.length == 0 ? null : value[0]);
    }

    /**
     * Returns a copy with a new time; unit and status are not used. The constructor copies values
     * again, so the two objects do not share an array.
     */
    @Override
    public TimedAnalogAlarmArray derive(final long time, final String unit, final Short status)
    {
        return new TimedAnalogAlarmArray(values, time);
    }

    public AnalogAlarmBlock[] copyArray()
    {
        return Arrays.copyOf(values, values.length);
    }

    /**
     * Returns the internal array itself, so writes to it change this object. copyArray returns an
     * independent array.
     */
    public AnalogAlarmBlock[] analogAlarmArray()
    {
        return values;
    }
    
    public AnalogAlarmBlock analogAlarmValue()
    {
        return singleValue;
    }

    /**
     * For an empty array, such as new TimedAnalogAlarmArray(new AnalogAlarmBlock[0]), this getter
     * and the other three numeric limits return NaN.
     */
    @Override
    public double getMinimum()
    {
        return (singleValue == null ? Double.NaN : singleValue.getMinimum());
    }

    @Override
    public double getMaximum()
    {
        return (singleValue == null ? Double.NaN : singleValue.getMaximum());
    }

    @Override
    public double getNominal()
    {
        return (singleValue == null ? Double.NaN : singleValue.getNominal());
    }

    @Override
    public double getTolerance()
    {
        return (singleValue == null ? Double.NaN : singleValue.getTolerance());
    }

    @Override
    public boolean isAlarmEnable()
    {
        return (singleValue == null ? false : singleValue.isAlarmEnable());
    }

    @Override
    public boolean isAlarmStatus()
    {
        return (singleValue == null ? false : singleValue.isAlarmStatus());
    }

    @Override
    public boolean isAbort()
    {
        return (singleValue == null ? false : singleValue.isAbort());
    }

    @Override
    public boolean isAbortInhibit()
    {
        return (singleValue == null ? false : singleValue.isAbortInhibit());
    }

    /**
     * The counters fall back to 0 when the array is empty, while the flags above fall back to
     * false.
     */
    @Override
    public int getTriesNeeded()
    {
        return (singleValue == null ? 0 : singleValue.getTriesNeeded());
    }

    @Override
    public int getTriesNow()
    {
        return (singleValue == null ? 0 : singleValue.getTriesNow());
    }

    /**
     * Renders only the first element, not the whole array, and returns null when the array is
     * empty.
     */
    @Override
    public String stringValue()
    {
        return (singleValue == null ? null : singleValue.toString());
    }

    @Override
    public int getArraySize()
    {
        return values.length;
    }

    @Override
    public Class<AnalogAlarmBlock> getArrayType()
    {
        return AnalogAlarmBlock.class;
    }
    
    @Override
    public Iterator<AnalogAlarmBlock> iterator()
    {
        return new IteratorImpl();
    }

    @Override
    public Iterator<TimedAnalogAlarm> timedNumberIterator()
    {
        return new TimedNumberIteratorImpl();
    }

    /**
     * The int array hash is widened to long and XORed with the time and its upper 32 bits, then
     * truncated. For example, time 0x100000002 gives low half 2 and high half 1, so the result is
     * arrayHash ^ 3.
     */
    @Override
    public int hashCode()
    {
        return (int)(Arrays.hashCode(values) ^ time ^ (time >>> 32));
    }
    
    /**
     * Equal only to another TimedAnalogAlarmArray with the same time and the same length, whose
     * elements are pairwise equal. This matches hashCode, because both use the values array and
     * the time.
     */
    @Override
    public boolean equals(Object other)
    {
        return (other instanceof TimedAnalogAlarmArray) && Arrays.equals(((TimedAnalogAlarmArray)other).values, values) && ((TimedAnalogAlarmArray)other).time == time;
    }
}
