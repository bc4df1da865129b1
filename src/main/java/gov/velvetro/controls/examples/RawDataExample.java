/*
 * Reads each listed device once as raw bytes and prints the payload. initJob wraps each name and
 * its length in an AcceleratorDevice and collects them in a RawDataItem whose disposition callback
 * is this object. It then builds a DaqJob triggered by a OnceImmediateEvent. startJob runs the job
 * to completion while the job hands data to RawDataUpdate, and main then exits the JVM.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.RawDataDispositionInterface;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;

import java.util.Date;
import java.util.Vector;

public class RawDataExample
	implements RawDataDispositionInterface
{
	/**
	 * Paired by index with lengths: T:IBEAM is requested with length 0 and T:WABLLS with length
	 * 60.
	 */
	private static String[] devices = {"T:IBEAM", "T:WABLLS"};
	private static int[] lengths = {0, 60};
	private DaqJob job;
	
	public RawDataExample(String[] names, int[] lengths)
	{
		initJob(names, lengths);
	}
	
	private void initJob(String[] names, int[] lengths)
	{
		final int rate = 12;
		DaqUser user = new DaqUser("ReadingTry", "dse04");
		
		Vector v = new Vector(names.length);
		
		// Precondition: lengths needs at least names.length entries, or this loop throws
		// ArrayIndexOutOfBoundsException.
		for (int i=0; i<names.length; i++)
			v.add(new AcceleratorDevice(names[i], rate, lengths[i], 0));
		
		RawDataItem rdi = new RawDataItem(v);
		rdi.setDispositionInterface(this);
		
		AcceleratorSource as = new AcceleratorSource();
		MonitorChangeDisposition mcd = new MonitorChangeDisposition(false);
		OnceImmediateEvent oi = new OnceImmediateEvent();
		DaqJobControl jc = new DaqJobControl();
		job = new DaqJob(as, mcd, rdi, oi, user, jc);
	}
	
	public void startJob()
	{
		try {
			job.start();
			job.waitForSetup();
			// Blocking until completion means main's System.exit runs only after the job finishes;
			// an exception is printed and startJob still returns normally.
			job.waitForCompletion();
		} catch (Exception e) {
			System.out.println("whoops, job.start caught: " + e.getMessage());
		}
	}
	
	public static void main(String args[])
	{
		RawDataExample ex = new RawDataExample(devices, lengths);
		ex.startJob();
		
		System.exit(0);
	}

	public void RawDataUpdate(WhatDaq whatDaq, int index, int status, int tag, byte[] data, Date ts,
			CollectionContext ctx, boolean isLast)
	{
		if (status == 0) {
			System.out.println(new Date() + ": " + whatDaq.getDeviceName() +
					" data.length: " + data.length + " requested length: " + whatDaq.getLength());
			
			// Payloads of up to four bytes become one int, read with the requested length and
			// shown in hex; longer ones are dumped byte by byte.
			if (data.length <= 4) {
				int ival = OpenAccessClientData.getRawIntNotSignExtended(data, 0, whatDaq.getLength());
				System.out.println(whatDaq.getDeviceName() + ": " + Integer.toHexString(ival));
			} else {
				for (int i=0; i<data.length; i++)
					System.out.print(Integer.toHexString(new Byte(data[i]).intValue()) + " ");
				System.out.print("\n");
			}
		} else
			System.out.println(AcnetError.getText(status));
	}
}
