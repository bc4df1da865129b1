package gov.velvetro.controls.tools.RackMonitors;

import java.util.Date;
import java.util.EventObject;

/**
 * status change event
 */
public class RackMonitorStatusEvent extends EventObject
{
	private static final long serialVersionUID = 1L;
	public final static int STATUS_DOWN = 0;
	public final static int STATUS_UP = 1;
	
	public RackMonitorStatusEvent( Object source , int status, Date lastChangeDate )
	{
		super( source );
		this.status = status;
		this.lastChangeDate = lastChangeDate;
	}
	
	private Date lastChangeDate;
	public Date getLastChangeDate() { return lastChangeDate; }
	void setLastChangeDate( Date date ) { lastChangeDate = date; } 
	
	/**
	 * Interpretations of status event are defined via constants. 
	 * {@see #STATUS_DOWN}, {@see #STATUS_UP}
	 */
	private int status;
	/**
	 * Interpretations of status event are defined via constants. 
	 * {@see #STATUS_DOWN}, {@see #STATUS_UP}
	 */
	public int getStatus() { return status; }
	void setStatus( int status ) { this.status = status; }
	/**
	 * Any status other than the two constants makes both isDown and isUp false.
	 */
	public boolean isDown() { return ( RackMonitorStatusEvent.STATUS_DOWN == status ); }
	public boolean isUp() { return ( RackMonitorStatusEvent.STATUS_UP == status ); }
	
	/**
	 * Milliseconds elapsed since the last status change.
	 */
	public long lastChangeTime()
	{
		Date now = new Date();
		// Requires a non-null last change date. The result is wall-clock milliseconds, so a change
		// 90 seconds ago gives 90000.
		return ( now.getTime() - lastChangeDate.getTime() ); 
	}
}
