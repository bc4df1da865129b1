/*
 * Periodically reads two devices and prints each value with its units. Here the callback is
 * attached to the item: initJob passes this object to a DelegatingAcceleratorDevicesItem that
 * holds every device. The DelegatingCallbackDisposition gets no callback, and the DaqJob is timed
 * by a DeltaTimeEvent built from updateTime. startJob returns after setup without waiting for
 * completion.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public class AcnetExample9 implements ReadingCallback
{
	private static String[] devices = {"M:OUTTMP", "M:OUTHUM"};
	private static long updateTime = 2000l;
	private DaqJob job;
	
	public AcnetExample9(String[] names, long updateTime)
	{
		initJob(names, updateTime);
	}
	
	private void initJob(String[] names, long updateTime)
	{
		DaqUser user = new DaqUser("ReadingTry", "dse04");
		
		// Every device added below goes into the item that was given this object as its callback.
		DelegatingAcceleratorDevicesItem ai = new DelegatingAcceleratorDevicesItem(this);
		for (int i=0; i<names.length; i++)
		{
			ai.addDevice(new AcceleratorDevice(names[i], 12, 0, 0));
		}
		
		AcceleratorSource as = new AcceleratorSource();
		DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition();
		DeltaTimeEvent de = new DeltaTimeEvent(updateTime);
		DaqJobControl jc = new DaqJobControl();
		job = new DaqJob(as, dcd, ai, de, user, jc);
	}
	
	public void startJob()
	{
		try {
			job.start();
			job.waitForSetup();
		} catch (Exception e) {
			// Any exception from start or waitForSetup is printed with its message only and then
			// swallowed.
			System.out.println("whoops, job.start caught: " + e.getMessage());
		}
	}
	
	public static void main(String args[])
	{
		AcnetExample9 ex = new AcnetExample9(devices, updateTime);
		ex.startJob();
	}
	
	public void reading(WhatDaq whatDaq, int index, int status, Date timestamp,
			CollectionContext context, double value) {
		
		// Zero status prints the value and units; anything else prints the AcnetError text.
		if (status == 0)
			System.out.println(new Date() + ": " + whatDaq.getDeviceName() +
					": " + value + " " + whatDaq.getUnitsString(""));
		else
			System.out.println(AcnetError.getText(status));
	}
}
