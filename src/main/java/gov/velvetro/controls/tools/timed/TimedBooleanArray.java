/*
 * Timestamped boolean array that also behaves as a number, with the first element mapped to 1 or
 * 0. The constructor copies the input and stores its first element, or false when the array is
 * empty. The floating-point conversions check the length so they can return NaN for an empty
 * array. Iteration yields each element either boxed or wrapped as a TimedBoolean carrying this
 * object's time.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Arrays;
import java.util.Iterator;

public class TimedBooleanArray extends TimedNumber implements TimedArray<Boolean>
{
    /**
     * Boxes each stored boolean in index order. remove always throws.
     */
    private class IteratorImpl implements Iterator<Boolean>
    {
        private int index = 0;

        @Override
        public boolean hasNext()
        {
            return index < values.length;
        }
        
        @Override
        public Boolean next()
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
     * Builds a new TimedBoolean for each element, stamped with this array's time.
     */
    private class TimedNumberIteratorImpl implements Iterator<TimedBoolean>
    {
        private int index = 0;
        
        @Override
        public boolean hasNext()
        {
            return index < values.length;
        }
        
        @Override
        public TimedBoolean next()
        {
            return new TimedBoolean(values[index++], time);
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
    
    private final boolean[] values;
    /**
     * The first element, or false when the array is empty.
     */
    private final boolean singleValue;
    
    public TimedBooleanArray(final boolean[] value)
    {
        this(value, System.currentTimeMillis());
    }
    
    public TimedBooleanArray(final boolean[] value, final long time)
    {
        super(time, null, null);
        
        if (value == null)
            throw new NullPointerException();
        
        // Stores a private copy, so the caller can reuse its array freely.
        this.values = Arrays.copyOf(value, value.length);
        this.singleValue = (value.length == 0 ? false : value[0]);
    }

    /**
     * Returns a copy with a new time; unit and status are ignored.
     */
    @Override
    public TimedBooleanArray derive(final long time, final String unit, final Short status)
    {
        return new TimedBooleanArray(values, time);
    }

    public boolean[] copyArray()
    {
        return Arrays.copyOf(values, values.length);
    }

    /**
     * Returns the internal array itself, so writes to it change this object.
     */
    public boolean[] booleanArray()
    {
        return values;
    }
    
    /**
     * Maps the first element to 1.0 or 0.0. NaN is reserved for an empty array, so that case can
     * be told apart from a false first element.
     */
    @Override
    public double doubleValue()
    {
        if (values.length == 0)
            return Double.NaN;
        return (singleValue ? 1.0 : 0.0);
    }

    @Override
    public float floatValue()
    {
        if (values.length == 0)
            return Float.NaN;
        return (singleValue ? 1.0f : 0.0f);
    }

    /**
     * Integer forms cannot hold NaN, so an empty array reads as 0, the same as a false first
     * element.
     */
    @Override
    public int intValue()
    {
        return (singleValue ? 1 : 0);
    }
    
    @Override
    public long longValue()
    {
        return (singleValue ? 1 : 0);
    }
    
    @Override
    public boolean booleanValue()
    {
        return singleValue;
    }
    
    /**
     * Renders every element, for example "[true, false]", or "[]" when the array is empty.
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
    public Class<Boolean> getArrayType()
    {
        return Boolean.class;
    }
    
    @Override
    public Iterator<Boolean> iterator()
    {
        return new IteratorImpl();
    }

    @Override
    public Iterator<TimedBoolean> timedNumberIterator()
    {
        return new TimedNumberIteratorImpl();
    }

    /**
     * Combines the element-wise hash with both 32-bit halves of the time.
     */
    @Override
    public int hashCode()
    {
        return (int)(Arrays.hashCode(values) ^ time ^ (time >>> 32));
    }
    
    @Override
    public boolean equals(Object other)
    {
        return (other instanceof TimedBooleanArray) && Arrays.equals(((TimedBooleanArray)other).values, values) && ((TimedBooleanArray)other).time == time;
    }
}
