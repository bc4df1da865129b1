/*
 * Holds a state machine as a list of FsmState objects and advances it one state per execute call.
 * execute runs the state at the index stored in the given FsmStatistics, stores the index that
 * state returns, and clears the running flag once it equals the exit index. While paused or
 * stopped it changes nothing, and it returns the same statistics object.
 */
package gov.velvetro.controls.applications.fsm.emulator;

import gov.velvetro.controls.applications.fsm.emulator.state.FsmState;

import java.util.LinkedList;
import java.util.List;

public class FsmEmulator extends FsmBase
{
	public FsmEmulator()
	{
	}
	public String getName()
	{
		return name ;
	}
	public void setName( final String name )
	{
		this.name = name ;
	}
	public String getPath()
	{
		return path ;
	}
	public void setPath( final String path )
	{
		this.path = path ;
	}
	public int getPersistentID()
	{
		return persistentID ;
	}
	public void setPersisentID( final int persistentID )
	{
		this.persistentID = persistentID ;
	}
	public int getEntrance()
	{
		return entranceState ;
	}
	public void setEntrance( final int entranceState )
	{
		this.entranceState = entranceState ;
	}
	public int getExit()
	{
		return exitState ;
	}
	public void setExit( final int exitState )
	{
		this.exitState = exitState ;
	}
	public int getNstates()
	{
		return states.size() ;
	}
	public List<FsmState> getStates()
	{
		return states ;
	}
	public void setStates( final List<FsmState> states )
	{
		this.states = states ;
	}
	public FsmStatistics execute( final FsmStatistics statistics ) throws Exception
	{		
		try
		{
			// execute FSM
			if( statistics.isRunning() &&
				!statistics.isPaused() )
			{
				// execute statemachine
				final int nextState = states.get( statistics.currentState() ).execute() ;
				statistics.setCurrentState( nextState ) ;
				// With the default exitState of -1, a state returning 2 keeps the run going and
				// one returning -1 stops it; once stopped, later calls change nothing until
				// running is set again.
				statistics.setRunning( nextState != exitState ) ;
			}
		}
		catch( final Exception ex )
		{
			throw ex ;
		}
		return statistics ;
	}
	
	private String name = "" ;
	private String path = "" ;
	private int entranceState = 0 ;
	private int exitState = -1 ;
	private int persistentID = -1 ;
	private List<FsmState> states = new LinkedList<FsmState>() ;
}
