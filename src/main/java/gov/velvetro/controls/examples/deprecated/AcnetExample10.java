/*
 * Periodically reads two devices and prints each value with its units. initJob puts every name in
 * an AcceleratorDevicesItem and registers two ReadingCallback listeners on a
 * DaqDataCallbackDelegatee. That delegatee is wrapped in the DelegatingCallbackDisposition given
 * to the DaqJob, so readings reach the listeners through it. The job is timed by a DeltaTimeEvent
 * built from updateTime.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.DaqDataCallbackDelegatee;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public class AcnetExample10 implements ReadingCallback
{
	private static String[] devices = {"M:OUTTMP", "M:OUTHUM"};
	private static long updateTime = 2000l;
	private DaqJob job;
	
	public AcnetExample10(String[] names, long updateTime)
	{
		initJob(names, updateTime);
	}
	
	private void initJob(String[] names, long updateTime)
	{
		final int rate = 12;
		DaqUser user = new DaqUser("ReadingTry", "dse04");
		
		AcceleratorDevicesItem ai = new AcceleratorDevicesItem();
		for (int i=0; i<names.length; i++)
			ai.addDevice(new AcceleratorDevice(names[i], rate, 0, 0));
		
		AcceleratorSource as = new AcceleratorSource();
		
		DaqDataCallbackDelegatee del = new DaqDataCallbackDelegatee();
		// Both this object and the anonymous callback below are listeners; the order in which they
		// are called is decided by DaqDataCallbackDelegatee, not here.
		del.addListener(this);
		del.addListener(new ReadingCallback() {
			// Ignores every argument and prints only a fixed line on each reading.
			public void reading(WhatDaq daq, int index, int status, Date ts,
	    			CollectionContext context, double value) {
				System.out.println("me first, because I am added last!");
			}
		});
		
		DelegatingCallbackDisposition dcd = new DelegatingCallbackDisposition(del);
		DeltaTimeEvent de = new DeltaTimeEvent(updateTime);
		DaqJobControl jc = new DaqJobControl();
		job = new DaqJob(as, dcd, ai, de, user, jc);
	}
	
	public void startJob()
	{
		try {
			job.start();
			// Returns once setup finishes, without waiting for completion; a failing start or
			// setup is printed and swallowed.
			job.waitForSetup();
		} catch (Exception e) {
			System.out.println("whoops, job.start caught: " + e.getMessage());
		}
	}
	
	public static void main(String args[])
	{
		AcnetExample10 ex = new AcnetExample10(devices, updateTime);
		ex.startJob();
	}
	
	public void reading(WhatDaq whatDaq, int index, int status, Date timestamp,
			CollectionContext context, double value) {
		
		// Zero status means a good reading; any other value is printed as text from
		// AcnetError.getText instead of the value.
		if (status == 0)
			System.out.println(new Date() + ": " + whatDaq.getDeviceName() +
					": " + value + " " + whatDaq.getUnitsString(""));
		else
			System.out.println(AcnetError.getText(status));
	}
}
