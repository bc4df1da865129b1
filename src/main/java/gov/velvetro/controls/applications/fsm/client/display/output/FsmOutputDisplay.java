/*
 * Display element that adds a single text value, empty until setDisplay is called, to whatever
 * FsmDisplayBase keeps from the name and four integer arguments.
 */
package gov.velvetro.controls.applications.fsm.client.display.output;

import gov.velvetro.controls.applications.fsm.client.display.FsmDisplayBase;

public class FsmOutputDisplay extends FsmDisplayBase
{
	public FsmOutputDisplay()
	{
		super() ;
	}
	public FsmOutputDisplay( final String name, final int x, final int y, final int w, final int h )
	{
		super( name, x, y, w, h ) ;
	}
	public String getDisplay()
	{
		return display ;
	}
	public void setDisplay( final String display )
	{
		this.display = display ;
	}
	private String display = "" ;
}
