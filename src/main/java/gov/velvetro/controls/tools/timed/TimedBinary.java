/*
 * Timestamped byte array that also behaves as a number: the numeric conversions read the first
 * byte. The constructor copies the input and stores its first byte, or 0 when the array is empty.
 * floatValue and doubleValue check the length themselves so they can return NaN for an empty
 * array. Iteration yields each byte either boxed or wrapped as a TimedShort carrying this object's
 * time.
 */
package gov.velvetro.controls.tools.timed;

import java.util.Arrays;
import java.util.Iterator;

public class TimedBinary extends TimedNumber implements TimedArray<Byte>
{
    /**
     * Boxes each stored byte in index order. remove always throws.
     */
    private class IteratorImpl implements Iterator<Byte>
    {
        private int index = 0;

        @Override
        public boolean hasNext()
        {
            return index < value.length;
        }
        
        @Override
        public Byte next()
        {
            return value[index++];
        }
        
        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Wraps each byte in a TimedShort with this object's time. The signed byte widens to short, so
     * byte -1 stays -1.
     */
    private class TimedNumberIteratorImpl implements Iterator<TimedShort>
    {
        private int index = 0;
        
        @Override
        public boolean hasNext()
        {
            return index < value.length;
        }
        
        @Override
        public TimedShort next()
        {
            return new TimedShort(value[index++], time);
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }
    
    private byte[] value;
    /**
     * The first byte, or 0 when the array is empty. Since 0 is also a valid byte, floatValue and
     * doubleValue check the length to tell the two cases apart.
     */
    private byte singleValue;
    
    public TimedBinary(final byte[] value)
    {
        this(value, System.currentTimeMillis());
    }
    
    public TimedBinary(final byte[] value, final long time)
    {
        // Passes the time and two nulls to TimedNumber.
        super(time, null, null);

        if (value == null)
            throw new NullPointerException();
        
        // Copies the array so that later writes to the caller's array do not change this value.
        this.value = Arrays.copyOf(value, value.length);
        this.singleValue = (value.length == 0 ? 0 : value[0]);
    }

    @Override
    public TimedBinary derive(final long time, final String unit, final Short status)
    {
        // Returns a copy with a new time; unit and status are ignored.
        return new TimedBinary(value, time);
    }
    
    /**
     * Package-private, unlike binaryArray, and returns an independent copy.
     */
    byte[] copyArray()
    {
        return Arrays.copyOf(value, value.length);
    }
    
    /**
     * Returns the internal array itself, so writes to it change this object.
     */
    public byte[] binaryArray()
    {
        return value;
    }

    @Override
    public byte byteValue()
    {
        return singleValue;
    }

    /**
     * Sign-extends the first byte, so a byte holding -1 gives -1 rather than 255; longValue
     * behaves the same way.
     */
    @Override
    public int intValue()
    {
        return singleValue;
    }

    @Override
    public float floatValue()
    {
        return (value.length == 0 ? Float.NaN : singleValue);
    }

    /**
     * For {7, 2} this returns 7.0, and for an empty array it returns NaN.
     */
    @Override
    public double doubleValue()
    {
        return (value.length == 0 ? Double.NaN : singleValue);
    }
    
    @Override
    public long longValue()
    {
        return singleValue;
    }
    
    /**
     * True when the first byte is non-zero. An empty array gives false.
     */
    @Override
    public boolean booleanValue()
    {
        return singleValue != 0;
    }
    
    @Override
    public String stringValue()
    {
        return Arrays.toString(value);
    }

    @Override
    public int getArraySize()
    {
        return value.length;
    }

    @Override
    public Class<Byte> getArrayType()
    {
        return Byte.class;
    }
    
    @Override
    public Iterator<Byte> iterator()
    {
        return new IteratorImpl();
    }

    @Override
    public Iterator<TimedShort> timedNumberIterator()
    {
        return new TimedNumberIteratorImpl();
    }

    /**
     * XORs the array hash with both halves of the time and keeps the low 32 bits.
     */
    @Override
    public int hashCode()
    {
        return (int)(Arrays.hashCode(value) ^ time ^ (time >>> 32));
    }
    
    @Override
    public boolean equals(Object other)
    {
        return (other instanceof TimedBinary) && Arrays.equals(((TimedBinary)other).value, value) && ((TimedBinary)other).time == time;
    }
}
