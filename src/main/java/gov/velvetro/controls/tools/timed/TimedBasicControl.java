/*
 * Pairs a DAQData.BasicControl message with a millisecond timestamp and rejects a null message.
 * derive produces copies with a new time, and the string form is the message's own toString.
 */
package gov.velvetro.controls.tools.timed;

import gov.velvetro.controls.service.proto.DAQData;

public class TimedBasicControl extends TimedNaN
{
    private final DAQData.BasicControl value;

    public TimedBasicControl(final DAQData.BasicControl value)
    {
        this(value, System.currentTimeMillis());
    }
    
    public TimedBasicControl(final DAQData.BasicControl value, final long time)
    {
        super(time);
        
        if (value == null)
            throw new NullPointerException();
        
        this.value = value;
    }

    /**
     * Keeps the same wrapped message and changes only the time; unit and status are ignored.
     */
    @Override
    public TimedBasicControl derive(final long time, final String unit, final Short status)
    {
        return new TimedBasicControl(value, time);
    }
    
    /**
     * Get the wrapped BasicControl value, in its native form.
     * 
     * @return The wrapped value.
     */
    public DAQData.BasicControl basicControlValue()
    {
        return value;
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
     * Compares the wrapped message by reference. Two instances holding equal but distinct messages
     * with the same time are therefore not equal, even though their hash codes match.
     */
    @Override
    public boolean equals(Object other)
    {
        return (other instanceof TimedBasicControl)
                && ((TimedBasicControl)other).value == value
                && ((TimedBasicControl)other).time == time;
    }
}
