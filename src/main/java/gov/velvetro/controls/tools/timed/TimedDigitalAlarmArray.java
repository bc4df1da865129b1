/*
 * Holds an array of digital alarm blocks that share one millisecond timestamp, and also acts as a
 * single digital alarm block by passing its getters to the first element. The constructor copies
 * the input and records the first element. When the array is empty, the int getters return 0, the
 * flags return false and stringValue returns null. The iterators read the stored array: one
 * returns the raw blocks, and the other wraps each block in a TimedDigitalAlarm carrying this
 * object's time.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Arrays;
import java.util.Iterator;

public class TimedDigitalAlarmArray extends TimedNaN implements DigitalAlarmBlock, TimedArray<DigitalAlarmBlock>
{
    /**
     * Returns the stored blocks in index order. remove always throws.
     */
    private class IteratorImpl implements Iterator<DigitalAlarmBlock>
    {
        private int index = 0;

        @Override
        public boolean hasNext()
        {
            return index < values.length;
        }
        
        @Override
        public DigitalAlarmBlock next()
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
     * Wraps each element in a TimedDigitalAlarm with this array's time. That constructor rejects
     * null, so a null element makes next throw NullPointerException.
     */
    private class TimedNumberIteratorImpl implements Iterator<TimedDigitalAlarm>
    {
        private int index = 0;
        
        @Override
        public boolean hasNext()
        {
            return index < values.length;
        }
        
        @Override
        public TimedDigitalAlarm next()
        {
            return new TimedDigitalAlarm(values[index++], time);
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
    
    private final DigitalAlarmBlock[] values;
    /**
     * The first element, or null when the array is empty. Every getter below checks it for null.
     */
    private final DigitalAlarmBlock singleValue;
    
    public TimedDigitalAlarmArray(final DigitalAlarmBlock[] value)
    {
        this(value, System.currentTimeMillis());
    }
    
    public TimedDigitalAlarmArray(final DigitalAlarmBlock[] value, final long time)
    {
        super(time);
        
        // A null array is rejected, while an empty one is accepted.
        if (value == null)
            throw new NullPointerException();
        
        // Copies the references, so later reassignment of the caller's slots has no effect here.
        this.values = Arrays.copyOf(value, value.length);
        this.singleValue = (value.length == 0 ? null : value[0]);
    }

    /**
     * Returns a copy with a new time; unit and status are ignored, and the constructor copies
     * values again.
     */
    @Override
    public TimedDigitalAlarmArray derive(final long time, final String unit, final Short status)
    {
        return new TimedDigitalAlarmArray(values, time);
    }

    /**
     * Package-private and returns an independent copy. This class has no public accessor for the
     * stored array, so other packages read all elements through the iterators.
     */
    DigitalAlarmBlock[] copyArray()
    {
        return Arrays.copyOf(values, values.length);
    }
    
    public DigitalAlarmBlock digitalAlarmValue()
    {
        return singleValue;
    }
    
    /**
     * For an empty array, nominal, mask and both try counters give 0, and the flags give false.
     */
    @Override
    public int getNominal()
    {
        return (singleValue == null ? 0 : singleValue.getNominal());
    }

    @Override
    public int getMask()
    {
        return (singleValue == null ? 0 : singleValue.getMask());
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
     * Renders only the first element, and returns null when the array is empty.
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
    public Class<DigitalAlarmBlock> getArrayType()
    {
        return DigitalAlarmBlock.class;
    }
    
    @Override
    public Iterator<DigitalAlarmBlock> iterator()
    {
        return new IteratorImpl();
    }

    @Override
    public Iterator<TimedDigitalAlarm> timedNumberIterator()
    {
        return new TimedNumberIteratorImpl();
    }

    /**
     * Mixes the element-wise hash with both halves of the time. For time 0x100000002 the array
     * hash is XORed with 3.
     */
    @Override
    public int hashCode()
    {
        return (int)(Arrays.hashCode(values) ^ time ^ (time >>> 32));
    }
    
    /**
     * Needs the same time and arrays of the same length whose elements are pairwise equal.
     */
    @Override
    public boolean equals(Object other)
    {
        return (other instanceof TimedDigitalAlarmArray) && Arrays.equals(((TimedDigitalAlarmArray)other).values, values) && ((TimedDigitalAlarmArray)other).time == time;
    }
}
