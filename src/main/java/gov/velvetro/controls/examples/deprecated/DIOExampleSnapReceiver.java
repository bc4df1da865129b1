package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.dio.PlotPoint;

/**
 * A simple class that prints how many points each snap has received.
 */

class DIOExampleSnapReceiver implements FermiDataListener
{

	/**
	 * Called as data are received.
	 * 
	 * @param data
	 *            the data (always a list of values)
	 */

	@Override
	public void receiveFermiData(Object item, FermiData data)
	{
		// Assumes this listener is only attached to snapshot requests. Any other request type
		// fails this cast.
		SnapRequest request = (SnapRequest) item;
		SimpleData sdata = (SimpleData) data;

		try
		{
			// A snapshot arrives as one array, so its length is the point count.
			PlotPoint[] pdata = (PlotPoint[]) sdata.getData();
			System.out.println("Received snapshot for device "
			        + request.getDevice().getDeviceName() + " Number of points: "
			        + pdata.length);
		}
		catch (AcnetException ae)
		{
			// The device name still comes from the request when the data could not be read.
			System.out.println("Acnet Error on snapshot data for device "
			        + request.getDevice().getDeviceName() + ": " + ae.getMessage());
		}
	}
}
