/*
 * Serializable base for emulator objects that carries a string ID and defines nine TYPE_IS
 * constants.
 */
package gov.velvetro.controls.applications.fsm.emulator;

import java.io.Serializable;

public class FsmBase implements Serializable
{
	/**
	 * Each code is a distinct single bit, 1 through 256, so codes can be combined with | and
	 * tested with &.
	 */
	public final static int TYPE_IS_FSM = 1 << 0 ;
	public final static int TYPE_IS_STATE = 1 << 1 ;
	public final static int TYPE_IS_TRANSITION = 1 << 2 ;
	public final static int TYPE_IS_ACTION = 1 << 3 ;
	public final static int TYPE_IS_CONDITIONS = 1 << 4 ;
	public final static int TYPE_IS_CONDITION = 1 << 5 ;
	public final static int TYPE_IS_OUTPUT = 1 << 6 ;
	public final static int TYPE_IS_FUNCTION = 1 << 7 ;
	public final static int TYPE_IS_INPUT = 1 << 8 ;
	public String getID()
	{
		return id ;
	}
	public void setID( final String id )
	{
		this.id = id ;
	}
	private String id ;
}
