/*
 * Periodically reads two devices, each with its own callback that prints the value and a one-word
 * verdict. The static devices array pairs each name with a ReadingCallback through the nested
 * Device holder. initJob turns each pair into a DelegatingAcceleratorDevice carrying that
 * callback, while the DelegatingCallbackDisposition is built with no callback of its own. startJob
 * returns after setup.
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
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DelegatingAcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;

public class AcnetExample8
{
	private static Device[] devices = {new Device("M:OUTTMP", new TemperatureCallback()),
		new Device("M:OUTHUM", new HumdityCallback())};
	private static long updateTime = 2000l;
	private DaqJob job;
	
	/**
	 * Plain holder pairing a device name with the callback that is to receive that device's
	 * readings.
	 */
	private static class Device
	{
		public String name;
		public ReadingCallback delegatee;
		
		public Device(String name, ReadingCallback rc)
		{
			this.name = name;
			delegatee = rc;
		}
	}
	
	public AcnetExample8(Device[] devices, long updateTime)
	{
		initJob(devices, updateTime);
	}
	
	private void initJob(Device[] devices, long updateTime)
	{
		DaqUser user = new DaqUser("ReadingTry", "dse04");
		AcceleratorDevicesItem ai = new AcceleratorDevicesItem();
		
		for (int i=0; i<devices.length; i++)
		{
			// Every device uses the same settings 12, 0, 0; only the name and the delegatee vary
			// per entry.
			DelegatingAcceleratorDevice ad = new DelegatingAcceleratorDevice(devices[i].name, 12, 0, 0, devices[i].delegatee);
			ai.addDevice(ad);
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
			// A failure in start or waitForSetup is printed and swallowed, and main then returns
			// normally.
			System.out.println("whoops, job.start caught: " + e.getMessage());
		}
	}
	
	public static void main(String args[])
	{
		AcnetExample8 ex = new AcnetExample8(devices, updateTime);
		ex.startJob();
	}
	
	static private class TemperatureCallback implements ReadingCallback
	{
		public void reading(WhatDaq daq, int index, int errorCode,
				Date ts, CollectionContext ctx, double val) {
			if (errorCode == 0) {
				System.out.println(new Date() + ": " + daq.getDeviceName() + ": " + val + " " + daq.getUnitsString(""));
				// The threshold is strict: 60.0 prints Cold, 60.1 prints Hot.
				if (val > 60.0)
					System.out.println("Hot");
				else
					System.out.println("Cold");
			} else
				System.out.println(AcnetError.getText(errorCode));
		}
	}
	
	static private class HumdityCallback implements ReadingCallback
	{
		public void reading(WhatDaq daq, int index, int errorCode,
				Date ts, CollectionContext ctx, double val) {
			if (errorCode == 0) {
				System.out.println(new Date() + ": " + daq.getDeviceName() + ": " + val + " " + daq.getUnitsString(""));
				// The threshold is strict: 49.9 prints Dry, while exactly 50.0 prints Wet.
				if (val < 50.0)
					System.out.println("Dry");
				else
					System.out.println("Wet");
			} else
				System.out.println(AcnetError.getText(errorCode));
		}
	}
}
