/*
 * Reads archived values for a fixed list of devices and prints them. The constructor calls
 * initJob, which puts a user, a device item, a saved-data source, a disposition holding this
 * object as its callback, an event filtered by an expression, and a job control into one DaqJob.
 * startJob then blocks until the job finishes, while results arrive through reading for single
 * values and readings for arrays. main exits the JVM once startJob returns.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

public class SDAExample
	implements ReadingCallback, ReadingArrayCallback
{
	
	private static String[] devices = new String[] { "C:B0ILUM", "C:D0FLTL" };
	
	private DaqJob job;
	
	public SDAExample (final String[] deviceNames)
	{
		initJob (deviceNames);
	}

	private void initJob(final String[] deviceNames) 
	{
		// The user info class, sends a trace back to the server.
	    final DaqUser user = new DaqUser ("ReadingTry", "dse04");
	    
		// The data devices list to be sent to the server.
	    final AcceleratorDevicesItem item = new AcceleratorDevicesItem ();
	    // Each name becomes one device in the item; an empty array gives an item with no devices.
	    for (int i = 0; i < deviceNames.length; i++) {
	    	item.addDevice(new AcceleratorDevice(deviceNames[i]));
	    }

	    // The acquisition source for saved data.
	    SavedDataSource source = null;
	    
		try {
			source = new SavedDataSource("ColliderShot");
		}
		catch (final AcnetException e) {
			System.out.println("Error creating saved data source "+e.getMessage());
			// Exits with -1 here, because going on would build the job with a null source.
			System.exit(-1);
		}

		// The disposition, formatter for sending back device reading. 
	    final DelegatingCallbackDisposition disposition = new DelegatingCallbackDisposition(this);

		// This filter limits retrieval to file indices 21131 through 21158 inclusive, with
		// collection alias 13.
		final String expression =
				"sd.file_index >= 21131 and sd.file_index <= 21158 " +
				"and sd.collection_alias = 13";
	    final SavedDataEvent event = new SavedDataEvent (expression, true);
	    
		// The DAQ job control.
	    final DaqJobControl control = new DaqJobControl ();

	    // The job.
	    job = new DaqJob (source, disposition, item, event, user, control);
	}

    /**
     * Start the job.
     */
	public void startJob ()
	{
		// And now start the job and, set to wait for completion.
		try {
			// start, waitForSetup and waitForCompletion run in this order, so startJob returns
			// only after the job is done.
			job.start();
			job.waitForSetup();
			job.waitForCompletion();
		}
		catch (final Exception e) {
			// Any exception is printed and swallowed, so main still reaches its exit with status
			// 0.
			System.out.println("whoops, job.start caught: "+e.getMessage());
		}
	}

	public static void main (final String[] args) 
	{
		new SDAExample(devices).startJob();
		
		System.exit(0);
	}

	@Override
	public void reading (final WhatDaq dataRequest, final int index, int status, final java.util.Date dataDate, 
			final CollectionContext context, final double value)
	{
		// The cast to SDAContext happens only on a zero (good) status; any other status prints the
		// ACNET error text instead.
		if (status == 0) {
			// Retrieve context information if status is good.
	        final SDAContext sdaContext = (SDAContext) context;
			System.out.println(dataDate + ": " + dataRequest.getDeviceName() + ": "
					+ value + " " + dataRequest.getUnitsString("") + " store: "
					+ sdaContext.getFileAlias() + " case: " + sdaContext.getCollectionAlias()
					+ " set: " + sdaContext.getSetAlias());
		}
		else {
			System.out.println(AcnetError.getText(status));
		}
	}

	@Override
	public void readings (final WhatDaq dataRequest, final int index, final int status, final java.util.Date dataDate, 
			final CollectionContext context, final double[] values)
	{
		// Unlike reading, this prints values without checking status: first a header line with the
		// device, index and status, then each value on its own line.
		System.out.println(dataRequest.getDeviceName() + " " + index + " " + status);
		for (int i = 0; i < values.length; i++)
		{
			System.out.println(values[i]);	
		}
	}

}
