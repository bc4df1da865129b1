/*
 * Base class for data items that request plots, holding the callbacks through which plot data
 * comes back. On its first call, ifDispositionCallback wraps the given PlotCallback in a
 * PlotEstablishCallback and keeps the plain callback for use without RMI. pushCallbackInfo copies
 * that setup and the RMI-suppression flag onto another item. Subclasses supply the plot requests.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.PlotEstablishCallback;
import gov.velvetro.controls.daq.acquire.PlotReceiveInterface;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.RollingHistoryPlotDisposition;

import java.io.Serializable;
import java.util.List;

public abstract class PlotDataItem extends DataItem implements Serializable 
{
	private static final long serialVersionUID = 1L;

	PlotReceiveInterface	callback;
	PlotCallback			noRMICallback;
	boolean					suppressRMI	= false;
	
	public PlotDataItem ( int infoID) 
	{
		super( infoID);
	}

	public abstract List<Object> getPlotRequests();
	
	public PlotReceiveInterface getCallback()
	{
		return( callback);
	}
	
	public PlotCallback getNoRMICallback()
	{
		return( noRMICallback);
	}
	
	public void setSuppressRMICallback()
	{
		suppressRMI	= true;
	}
	
	public boolean getSuppressRMICallback()
	{
		return( suppressRMI);
	}
	
	/**
	 * Once a callback exists, only a RollingHistoryPlotDisposition changes anything: it
	 * establishes its callbacks on this item and becomes the plain callback, while any other type
	 * is ignored.
	 */
	public void ifDispositionCallback( PlotCallback callback)
	{
		if (this.callback == null)
		{
			this.callback		= new PlotEstablishCallback( this, callback);
			noRMICallback		= callback;
		}
		else 
		if ( callback instanceof RollingHistoryPlotDisposition)
		{
			((RollingHistoryPlotDisposition)callback).establishCallbacks( this);
			noRMICallback		= callback;
		}
	}
	
	public void pushCallbackInfo( PlotDataItem destination) 
	{
		destination.callback		= this.callback;
		destination.noRMICallback	= this.noRMICallback;
		destination.suppressRMI		= this.suppressRMI;
	}
}
