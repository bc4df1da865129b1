package gov.velvetro.controls.daq.events;

/**
A repetitive <code>DataEvent</code> for knob settings. By default, the value
of the minimum milliseconds between settings is 66
milliseconds, but it can be set by the
application.
@see DataEvent
 */
public class KnobSettingEvent extends DataEvent
{
	private static final long serialVersionUID = 1L;
	int minimumMillisecondsBetweenSettings;

    public KnobSettingEvent(int millisecondsBetween)
    {
    	setRepetitive();
    	// There is no range check, so zero or negative values are stored as given.
    	minimumMillisecondsBetweenSettings = millisecondsBetween;
    }

    public KnobSettingEvent()
    {
    	// This is the 66 ms default described in the class comment.
    	this(66);
    }
	/**
	 * Returns the minimum number of milliseconds between settings.
	 */
    public int getMinimumMillisecondsBetweenSettings()
    {
    	return minimumMillisecondsBetweenSettings;
    }
    
	/**
	 * Returns a <code>String</code> naming this
	 * object.
	 *
	 * @return name of an event of type <code>KnobSettingEvent</code>.
	 */
	public String toString()
	{
		return "KnobSettingEvent";
	}
	
	/**
	 * Settings are not delivered through observers, so there is nothing to track.
	 */
	public void addObserver(DataEventObserver deo)
	{
	}
	
	public void deleteObserver(DataEventObserver deo)
	{
	}
}
