package gov.velvetro.controls.applications.fsm.client.display.transition;

import gov.velvetro.controls.applications.fsm.client.display.FsmDisplayBase;

import java.util.LinkedList;
import java.util.List;

/**
 * Arrow from one state to another (state numbers), drawn as a chain of connectors.
 */
public class FsmTransitionDisplay extends FsmDisplayBase
{
	public FsmTransitionDisplay()
	{
		super() ;
	}
	public FsmTransitionDisplay( final int from, final int to )
	{
		super() ;
		this.from = from ;
		this.to = to ;
	}
	public int getFrom()
	{
		return from ;
	}
	public void setFrom( final int from )
	{
		this.from = from ;
	}
	public int getTo()
	{
		return to ;
	}
	public void setTo( final int to )
	{
		this.to = to ;
	}
	/**
	 * Returns the held list itself, so connectors added to it belong to this display.
	 */
	public List<FsmConnectorDisplay> getConnectors()
	{
		return connectors ;
	}
	private int from = 0 ;
	private int to = 0 ;
	private List<FsmConnectorDisplay> connectors = new LinkedList<FsmConnectorDisplay>() ;
}
