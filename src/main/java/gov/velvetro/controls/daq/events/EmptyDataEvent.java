package gov.velvetro.controls.daq.events;

/**
A null, repetitive <code>DataEvent</code> that can be queued
by applications. Observers are neither added nor removed.
 */
public class EmptyDataEvent extends DataEvent
{
	private static final long serialVersionUID = 1L;
	public EmptyDataEvent()
	{
		repetitive = true;
	}
    
    /**
	 * Returns a <code>String</code> naming this
	 * object.
	 *
	 * @return name of an event of type <code>EmptyDataEvent</code>.
	 */
	public String toString()
	{
		return "EmptyDataEvent";
	}
	
	/**
	 * This is left empty because the event delivers nothing, so there is nothing to register or
	 * remove.
	 */
	public void addObserver(DataEventObserver deo)
	{
	}
	
	public void deleteObserver(DataEventObserver deo)
	{
	}
}
