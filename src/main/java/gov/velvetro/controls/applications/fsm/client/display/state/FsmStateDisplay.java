/*
 * Display element for one state: its own name, flags for current, entrance and exit, the last
 * error code and text, and a list of transition displays. Strings start empty, flags false, the
 * code zero and the list empty, so the getters return no null unless a setter is handed one.
 */
package gov.velvetro.controls.applications.fsm.client.display.state;

import gov.velvetro.controls.applications.fsm.client.display.FsmDisplayBase;
import gov.velvetro.controls.applications.fsm.client.display.transition.FsmTransitionDisplay;

import java.util.LinkedList;
import java.util.List;

public class FsmStateDisplay extends FsmDisplayBase
{
	public FsmStateDisplay()
	{
		super() ;
	}
	public FsmStateDisplay( final String name, final int x, final int y, final int w, final int h )
	{
		super( name, x, y, w, h ) ;
	}
	public int getNtransitions()
	{
		return transitions.size() ;
	}
	public List<FsmTransitionDisplay> getTransitions()
	{
		return transitions ;
	}
	/**
	 * Keeps the caller's list itself rather than a copy, so a change through either reference is
	 * seen by both; getTransitions likewise returns this live list.
	 */
	public void setTransitions( final List<FsmTransitionDisplay> transitions )
	{
		this.transitions = transitions ;
	}
	public boolean isCurrent()
	{
		return isCurrent ;
	}
	public void setCurrent( final boolean isCurrent )
	{
		this.isCurrent = isCurrent ;		
	}
	public boolean isEntrance()
	{
		return isEntrance ;
	}
	public boolean isExit()
	{
		return isExit ;
	}
	/**
	 * Entrance and exit are set together, and nothing stops one state being both.
	 */
	public void setStartStop( final boolean isEntrance, final boolean isExit )
	{
		this.isEntrance = isEntrance ;
		this.isExit = isExit ;		
	}
	public int getErrorCode()
	{
		return lastErrorCode ;
	}
	public String getErrorText()
	{
		return lastErrorText ;
	}
	/**
	 * Code and text are only ever written here as a pair, so they describe the same error.
	 */
	public void setError( final int code, final String text )
	{
		lastErrorCode = code ;
		lastErrorText = text ;
	}
	public String getName()
	{
		return name ;
	}
	public void setName( final String name )
	{
		this.name = name ;
	}
	private String name = "" ;
	private boolean isCurrent = false ;
	private boolean isEntrance = false ;
	private boolean isExit = false ;
	private int lastErrorCode = 0 ;
	private String lastErrorText = "" ;
	private List<FsmTransitionDisplay> transitions = new LinkedList<FsmTransitionDisplay>() ;
}
