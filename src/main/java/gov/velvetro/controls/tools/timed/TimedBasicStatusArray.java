/*
 * Holds an array of basic status blocks that share one millisecond timestamp, and also acts as a
 * single basic status block by passing its five Boolean queries to the first element. The
 * constructor copies the input and records that first element, so later reassignment of the
 * caller's slots has no effect. When the array is empty each query returns null. The iterators
 * read the stored array live: one returns the raw blocks, and the other wraps each block in a
 * TimedBasicStatus carrying this object's time.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Arrays;
import java.util.Iterator;

public class TimedBasicStatusArray extends TimedNaN implements BasicStatusBlock, TimedArray<BasicStatusBlock>
{
    /**
     * Returns the stored blocks in index order. remove always throws, because the array length is
     * fixed.
     */
    private class IteratorImpl implements Iterator<BasicStatusBlock>
    {
        private int index = 0;

        @Override
        public boolean hasNext()
        {
            return index < values.length;
        }
        
        @Override
        public BasicStatusBlock next()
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
     * Wraps each element in a TimedBasicStatus with this array's time. That constructor rejects
     * null, so a null element makes next throw NullPointerException.
     */
    private class TimedNumberIteratorImpl implements Iterator<TimedBasicStatus>
    {
        private int index = 0;
        
        @Override
        public boolean hasNext()
        {
            return index < values.length;
        }
        
        @Override
        public TimedBasicStatus next()
        {
            return new TimedBasicStatus(values[index++], time);
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
    
    private final BasicStatusBlock[] values;
    private final BasicStatusBlock singleValue;
    
    public TimedBasicStatusArray(final BasicStatusBlock[] value)
    {
        this(value, System.currentTimeMillis());
    }
    
    public TimedBasicStatusArray(final BasicStatusBlock[] value, final long time)
    {
        super(time);
        
        if (value == null)
            throw new NullPointerException();
        
        this.values = Arrays.copyOf(value, value.length);
        // The first element, or null when the array is empty. The Boolean queries below test this
        // value.
        this.singleValue = (value.length == 0 ? null : value[0]);
    }

    /**
     * Returns a copy with a new time; unit and status are ignored, and the constructor copies
     * values again.
     */
    @Override
    public TimedBasicStatusArray derive(final long time, final String unit, final Short status)
    {
        return new TimedBasicStatusArray(values, time);
    }

    /**
     * Get a copy of the wrapped BasicStatus array.
     * 
     * @return A copy of the wrapped array.
     */
    public BasicStatusBlock[] copyArray()
    {
        return Arrays.copyOf(values, values.length);
    }

    /**
     * Returns the internal array, not a copy, so writes to it change this object.
     */
    public BasicStatusBlock[] basicStatusArray()
    {
        return values;
    }
    
    public BasicStatusBlock basicStatusValue()
    {
        return singleValue;
    }
    
    /**
     * Returns null rather than false for an empty array, so a caller that unboxes the result to
     * boolean gets a NullPointerException.
     */
    @Override
    public Boolean isOn()
    {
        return (singleValue == null ? null : singleValue.isOn());
    }

    @Override
    public Boolean isReady()
    {
        return (singleValue == null ? null : singleValue.isReady());
    }

    @Override
    public Boolean isRemote()
    {
        return (singleValue == null ? null : singleValue.isRemote());
    }

    @Override
    public Boolean isPositive()
    {
        return (singleValue == null ? null : singleValue.isPositive());
    }

    @Override
    public Boolean isRamp()
    {
        return (singleValue == null ? null : singleValue.isRamp());
    }
    
    /**
     * Unlike the alarm arrays, renders every element through Arrays.toString; an empty array gives
     * "[]".
     */
    @Override
    public String stringValue()
    {
        return Arrays.toString(values);
    }

    @Override
    public int getArraySize()
    {
        return values.length;
    }

    @Override
    public Class<BasicStatusBlock> getArrayType()
    {
        return BasicStatusBlock.class;
    }
    
    @Override
    public Iterator<BasicStatusBlock> iterator()
    {
        return new IteratorImpl();
    }

    @Override
    public Iterator<TimedBasicStatus> timedNumberIterator()
    {
        return new TimedNumberIteratorImpl();
    }

    /**
     * Mixes the element-wise array hash with both 32-bit halves of the time, then keeps the low 32
     * bits.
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
        return (other instanceof TimedBasicStatusArray)
                && Arrays.equals(((TimedBasicStatusArray)other).values, values)
                && ((TimedBasicStatusArray)other).time == time;
    }
}
