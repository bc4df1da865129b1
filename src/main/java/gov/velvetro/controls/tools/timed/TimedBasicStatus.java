/*
 * Wraps one basic status block with a millisecond timestamp and is itself a basic status block,
 * passing each of the five status queries straight to the wrapped block. The constructor requires
 * a non-null value, so none of the getters need a null check. derive reuses the same block with a
 * new time.
 */
package gov.velvetro.controls.tools.timed;

public class TimedBasicStatus extends TimedNaN implements BasicStatusBlock
{
    private final BasicStatusBlock value;

    public TimedBasicStatus(final BasicStatusBlock value)
    {
        this(value, System.currentTimeMillis());
    }
    
    public TimedBasicStatus(final BasicStatusBlock value, final long time)
    {
        super(time);
        
        if (value == null)
            throw new NullPointerException();
        
        this.value = value;
    }

    @Override
    public TimedBasicStatus derive(final long time, final String unit, final Short status)
    {
        return new TimedBasicStatus(value, time);
    }
    
    /**
     * Get the wrapped BasicStatus value, in its native form.
     * 
     * @return The wrapped value.
     */
    public BasicStatusBlock basicStatusValue()
    {
        return value;
    }
    
    /**
     * Returns the wrapped block's Boolean as it is. The array form, by contrast, returns null for
     * an empty array.
     */
    @Override
    public Boolean isOn()
    {
        return value.isOn();
    }

    @Override
    public Boolean isReady()
    {
        return value.isReady();
    }

    @Override
    public Boolean isRemote()
    {
        return value.isRemote();
    }

    @Override
    public Boolean isPositive()
    {
        return value.isPositive();
    }

    @Override
    public Boolean isRamp()
    {
        return value.isRamp();
    }
    
    @Override
    public String stringValue()
    {
        return value.toString();
    }
    
    @Override
    public int hashCode()
    {
        return (int)(value.hashCode() ^ time ^ (time >>> 32));
    }
    
    /**
     * Requires the same time and wrapped blocks that are equal by their equals method. This
     * matches hashCode, which mixes the block's hash with the time.
     */
    @Override
    public boolean equals(Object other)
    {
        return (other instanceof TimedBasicStatus)
                && ((TimedBasicStatus)other).value.equals(value)
                && ((TimedBasicStatus)other).time == time;
    }
}
