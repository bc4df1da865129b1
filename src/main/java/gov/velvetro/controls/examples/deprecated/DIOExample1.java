/*
 * Reads a few scalar and array devices once each and prints their values to two decimals. It then
 * starts a repeating read of the first device that delivers results to DIOExample1Receiver for ten
 * seconds, stops the job and exits. AcnetException is caught per device, so one failing name does
 * not stop the loops.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.ArrayData;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.dio.DIO;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DIOExample1 {

	private static String[] devices = { "C:FBIPNG", "G:OUTTMP", "G:HUMID", "G:NONEXT" };
	private static String[] arrayDevices = { "C:FBIPNG", "C:B0PLOS", "G:NONEXT" };
	private static int[] arrayLengths = { 16, 148, 0 };
	private static int[] arrayOffsets = { 8, 0, 0 };
	
	/**
	 * Formats with two decimals and at least one integer digit: 3.14159 prints as 3.14 and 0.5 as
	 * 0.50.
	 */
	private static NumberFormat nf = new DecimalFormat("#0.00");
	
	public static void main(String args[]) {
		
		// Start with scalar reads
		System.out.println("\nReading scaler devices individually");
		for(int i=0; i<devices.length; i++) {
			AnalogData data = DIO.getDevice(devices[i]);

			try {
				System.out.println("Data for device " + devices[i] + ": " +
						nf.format(data.getAnalog()) + " " + data.getUnits());
			} catch(AcnetException e) {
				System.out.println("Error reading device " + devices[i] +
						": " + e.getMessage());				
			}
		}
		
		// Do some array reads
		System.out.println("\nReading array devices individually");
		for(int i=0; i<arrayDevices.length; i++) {
			// Entries of arrayDevices, arrayLengths and arrayOffsets share an index; for example,
			// C:B0PLOS is asked for 148 elements from offset 0, and a plain AnalogData result is
			// printed as one element.
			AnalogData data = DIO.getArrayDevice(arrayDevices[i],
					12, arrayLengths[i], arrayOffsets[i]);
			try {
				if(data instanceof ArrayData) {
					double[] readings = ((ArrayData)data).getElement();
					System.out.println("Data for device: " + arrayDevices[i] + ": " +
							nf.format(readings[0]) + " " + data.getUnits() +
							"; read " + readings.length + " elements");
				} else {
					System.out.println("Data for device: " + arrayDevices[i] + ": " +
							nf.format(data.getAnalog()) + " " +
							data.getUnits() + "; read 1 element");
				}
			} catch(AcnetException e) {
				System.out.println("Error reading device: " + arrayDevices[i] +
						": " + e.getMessage());
			}
		}
		
		// Now try a time-deferred, asynchronous read
		System.out.println("\nReading devices asynchronously");
		System.out.println("Wait for 10 seconds while data arrives");
		// Readings of devices[0] with property 12 repeat on the DeltaTimeEvent and go to
		// DIOExample1Receiver until stopJob is called after the sleep.
		DaqJob job = DIO.getDevice(devices[0], 12,
				new DeltaTimeEvent(2000L), new DIOExample1Receiver());
		// Now wait for the data, and stop it after 10 seconds
		try {
			Thread.sleep(10000);
		} catch(InterruptedException e) {
			// Nothing here
		}
		DIO.stopJob(job);		

		// System.exit terminates the JVM even if acquisition threads are still alive.
		System.exit(0);
	}

}
