/*
 * Counts FTP plot points received per device. Each receiveFermiData callback treats the request as
 * an FTPRequest and the data as a PlotPoint array, prints the batch size, and adds it to a running
 * total kept in a shared Hashtable keyed by device name. printSummary then walks that table and
 * prints each device's total.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.dio.PlotPoint;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A class that keeps track of FTP points received per device.
 */

class DIOExampleFTPReceiver implements FermiDataListener
{

	/**
	 * Maps device name to an Integer running total; a device appears only after a callback whose
	 * data was read without exception.
	 */
	private Hashtable summary = new Hashtable();

	/**
	 * Called as data are received.
	 * 
	 * @param data
	 *            the data (always a list of values)
	 */

	@Override
	public void receiveFermiData(Object item, FermiData data)
	{
		SimpleData sdata = (SimpleData) data;
		FTPRequest request = (FTPRequest) item;
		String device = request.getDevice().getDeviceName();

		try
		{
			PlotPoint[] adata = (PlotPoint[]) sdata.getData();

			System.out.println("For device " + device + ": received " + adata.length
			        + " FTP points at " + new Date());

			Integer previous = (Integer) summary.get(device);
			// A device seen for the first time has no entry yet, so counting starts at 0; for
			// example, batches of 5 and then 3 points leave 8.
			int previousCount = (previous == null ? 0 : previous.intValue());

			summary.put(device,
			        new Integer(previousCount + adata.length));
		}
		catch (AcnetException ae)
		{
			// A failed read leaves the device's total unchanged.
			System.out.println("Acnet exception on ftp data " + ae.getMessage());
		}
	}

	public void printSummary()
	{
		Enumeration e = summary.keys();
		while (e.hasMoreElements())
		{
			String device = (String) e.nextElement();
			// Every key was stored with an Integer value, so this cast holds.
			int devCount = ((Integer) summary.get(device)).intValue();
			System.out.println("Points received for device " + device + ": " + devCount);
		}
	}

}
