/*
 * Display element for a connector with a from array and a to array, each starting as {0,0}, plus a
 * flag marking it as last.
 */
package gov.velvetro.controls.applications.fsm.client.display.transition;

import gov.velvetro.controls.applications.fsm.client.display.FsmDisplayBase;

public class FsmConnectorDisplay extends FsmDisplayBase
{
	public FsmConnectorDisplay()
	{
		super() ;
	}
	public FsmConnectorDisplay( final String name, final int x, final int y, final int w, final int h )
	{
		super( name, x, y, w, h ) ;
	}
	public int[] getFrom()
	{
		return from ;
	}
	/**
	 * Stores a clone, so the caller may reuse its array, and a null argument throws
	 * NullPointerException; getFrom and getTo return the stored array itself.
	 */
	public void setFrom( final int[] from )
	{
		this.from = from.clone() ;
	}
	public int[] getTo()
	{
		return to ;
	}
	public void setTo( final int[] to )
	{
		this.to = to.clone() ;
	}
	public boolean isLast()
	{
		return isLast ;
	}
	public void setLast( final boolean isLast )
	{
		this.isLast = isLast ;
	}
	private int[] from = {0,0} ;
	private int[] to = {0,0} ;
	private boolean isLast = false ;
}
