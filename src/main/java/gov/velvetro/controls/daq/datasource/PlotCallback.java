package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.callback.DaqDataCallback;
import gov.velvetro.controls.daq.context.CollectionContext;

import java.util.Date;

/** This is the interface to a graphing component, which plots a client's data.
 * PlotCallback delivers the collected data from a single device all at once,
 * in a data buffer paired with a series of time stamps.
 */
public interface PlotCallback extends DaqDataCallback {
	
	/**
	 * This is the data delivery method that accepts a buffer of readings.
	 * @param deviceListRequested Object of the requested device.
	 * @param timeStamp  Date time stamp to associate with the data.
	 * @param context CollectionContext of the device.
	 * @param status int status returned from the device.
	 * @param new0 int sequence index.
	 * @param scales long[] scale values.
	 * @param offsets short[] Index to the plot data.
	 * @param data double[] The plot data.
	 */
	public void plotData(Object deviceListRequested, Date timeStamp, CollectionContext context, int status, int new0, long[] scales, short[] offsets, double[] data);
}
