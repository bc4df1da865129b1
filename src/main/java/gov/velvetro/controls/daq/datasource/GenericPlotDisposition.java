package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.context.CollectionContext;

import java.util.Date;

/**
 * This is the <code>DataDisposition</code> class that forwards plot data
 * to an external <code>PlotCallback</code> on a Java client. 
 */
public class GenericPlotDisposition extends MonitorChangeDisposition implements PlotCallback
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so only the instance that got establishCallback forwards data. A deserialized
	 * copy has null and drops plot data.
	 */
	transient PlotCallback externalCallback;

	/**
	 * The basic constructor.
	 */
	public GenericPlotDisposition()
	{
		super( true );
	}

	@Override
	public void plotData( Object source, Date timeStamp, CollectionContext context, int deviceCount,
            int index, long[] longData, short[] shortData, double[] scaledData )
	{
		// Plot data arriving before establishCallback is dropped.
		if( externalCallback != null )
			externalCallback.plotData( source, timeStamp, context, deviceCount, index, longData, shortData, scaledData );
	}
	
	public void establishCallback( PlotCallback callback )
	{
		externalCallback = callback;
	}
}
