/*
 * Accelerator data source with no state of its own: it passes a fixed value to the DataSource
 * constructor, names itself in toString and answers true to isBroadcastPoolOk.
 */
package gov.velvetro.controls.daq.datasource;

import java.io.Serializable;

//======================================================================
public class AcceleratorSource extends DataSource implements Serializable
//======================================================================
{
	private static final long serialVersionUID = 1L;

//=======================================================================
	public AcceleratorSource( )
//=======================================================================
	{
		super( 2 );
	}

//=======================================================================
	public String toString()
//=======================================================================
	{
		// A constant label with a trailing space, the same for every instance.
		return "AcceleratorSource ";
	}

//=================================================
	public boolean isBroadcastPoolOk() { return true; }
//=================================================
}
