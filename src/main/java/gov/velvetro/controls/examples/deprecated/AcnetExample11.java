/*
 * Reads three devices on each occurrence of a clock event and prints what arrives. Every name
 * becomes a plain AcceleratorDevice in one AcceleratorDevicesItem. This object implements both
 * ReadingCallback and ReadingArrayCallback and is handed directly to the
 * DelegatingCallbackDisposition, so scalar results reach reading and array results reach readings.
 * startJob returns after setup.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public class AcnetExample11 implements ReadingCallback, ReadingArrayCallback
{
	private static String[] devices = {"M:OUTTMP", "M:OUTHUM", "S:SWCUPT[0:3]"};
	private static int event = 2;	// clock event number
	private DaqJob job;
	
	public AcnetExample11(String[] names, int event)
	{
		initJob(names, event);
	}
	
	private void initJob(String[] names, int event)
	{
		DaqUser user = new DaqUser("ReadingTry", "dse04");
		
		AcceleratorDevicesItem ai = new AcceleratorDevicesItem();
		for (int i=0; i<names.length; i++)
			ai.addDevice(new AcceleratorDevice(names[i]));
		
		AcceleratorSource as = new AcceleratorSource();
		DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(this);
		// Triggering uses a ClockEvent built from the event argument instead of a time interval.
		ClockEvent ce = new ClockEvent(event);
		DaqJobControl jc = new DaqJobControl();
		job = new DaqJob(as, dcd, ai, ce, user, jc);
	}
	
	public void startJob()
	{
		try {
			job.start();
			job.waitForSetup();
		} catch (Exception e) {
			System.out.println("whoops, job.start caught: " + e.getMessage());
		}
	}
	
	public static void main(String args[])
	{
		AcnetExample11 ex = new AcnetExample11(devices, event);
		ex.startJob();
	}
	
	public void reading(WhatDaq whatDaq, int index, int status, Date timestamp,
			CollectionContext context, double value) {
		
		// A nonzero status is printed as its AcnetError text in place of the value.
		if (status == 0)
			System.out.println(new Date() + ": " + whatDaq.getDeviceName() +
					": " + value + " " + whatDaq.getUnitsString(""));
		else
			System.out.println(AcnetError.getText(status));
	}

	public void readings(WhatDaq whatDaq, int index, int status, Date timestamp,
			CollectionContext ctx, double[] values) {
		// Unlike reading, this prints name, index and status and then every value one per line,
		// without checking status first.
		System.out.println(whatDaq.getDeviceName() + " " + index + " " + status);
		for (int i=0; i<values.length; i++)
			System.out.println(values[i]);
	}
}
