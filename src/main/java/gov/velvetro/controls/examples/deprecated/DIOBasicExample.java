/*
 * Runs a fixed sequence of blocking DIO calls against hard-coded device names and prints each
 * result. The sequence covers single scalar reads, array reads, basic status reads, settings,
 * status control, a one-shot directed list, a combined list, fast-time snapshots and FTP data.
 * Snapshots and FTP are each done synchronously first and then asynchronously with a listener.
 * AcnetException is caught around each group of value accesses, so a failure prints an error and
 * the sequence continues; the exception is settings, where a failure to enable them exits the
 * program. Parallel arrays are index-aligned, and each asynchronous job runs only for a fixed
 * sleep before being stopped.
 */
package gov.velvetro.controls.examples.deprecated;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.CompoundFTPItem;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.daq.items.fermidata.AnalogData;
import gov.velvetro.controls.daq.items.fermidata.ArrayData;
import gov.velvetro.controls.daq.items.fermidata.BasicStatusData;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.dio.DIO;
import gov.velvetro.controls.tools.dio.PlotPoint;

import java.util.Date;

public class DIOBasicExample {

	public static void main(String[] args) {
		
		// Some device and data lists
		String[] devices = {"D:IKIK", "M:OUTTMP", "G:OUTTMP", "G:NONEXT"};
		// arrayDevices, arrayLengths and arrayOffsets are read by the same index: entry 0 asks
		// C:FBIPNG for 4 elements starting at offset 4, and entry 1 asks for 144 elements from
		// offset 0.
		String[] arrayDevices = {"C:FBIPNG", "C:FBIPNG", "C:FBIPNG", "G:NONEXT"};
		int[] arrayLengths = {4, 144, 12, 0};
		int[] arrayOffsets = {4, 0, 8, 0};
		
		String[] statusDevices = {"T:MTNPD0", "Z:ZTEST", "G:NONEXT"};
		String[] settingDevices = {"Z:JTEST", "Z:JTEST1", "Z:JTEST2", "G:NONEXT"};
		// settingData[i] is the value written to settingDevices[i], so both arrays must keep the
		// same length.
		double[] settingData = {7.0, 8.0, 9.0, 11.0};
		String[] snapDevices = {"C:LOSTP", "C:LOSTPB", "M:OUTTMP", "G:NONEXT"};
		String[] ftpDevices = {"M:OUTTMP", "C:LOSTP", "C:LOSTPB"};
		
		// Read scalar devices, arrays, and devices with the settable property
		System.out.println("\nReading scaler devices individually");
		for(int i=0; i<devices.length; i++) {
			// The same device is read three times: with no property argument, with 12, and with
			// 13, which the output below labels as the setting property.
			AnalogData data1 = DIO.getDevice(devices[i]);
			AnalogData data2 = DIO.getDevice(devices[i], 12);
			AnalogData data3 = DIO.getDevice(devices[i], 13);
			// A failure on any of the three reads skips the remaining prints for that device only;
			// the loop continues with the next name.
			try {
				System.out.println(devices[i] + ": " + data1.getAnalog() + " " +
						data1.getUnits());
				System.out.println(devices[i] + ": " + data2.getAnalog() + " " +
						data2.getUnits());
				System.out.println(devices[i] + ": " + data3.getAnalog() + " " +
						data3.getUnits() + " (setting property)");				
			} catch (AcnetException acnetException) {
				System.out.println(devices[i] + " error: " + acnetException.getMessage());
			}
		}
		
		System.out.println("\nReading array devices individually");
		for(int i=0; i<arrayDevices.length; i++) {
			AnalogData data1 = DIO.getArrayDevice(arrayDevices[i],
					12, arrayLengths[i], arrayOffsets[i]);
			try {
				// The array call may return a plain AnalogData instead of ArrayData, in which case
				// only the single analog value is printed.
				if(data1 instanceof ArrayData) {
					double[] val1 = ((ArrayData)data1).getElement();
					System.out.println(arrayDevices[i] + " " + val1[0] +
							" (" + ((ArrayData)data1).getNumElement() + " read)");
				} else {
					System.out.println(arrayDevices[i] + " " + data1.getAnalog() +
							"(1 element read)");
				}
			} catch (AcnetException acnetException) {
				System.out.println(arrayDevices[i] + " error: " + acnetException.getMessage());
			}
		}

		System.out.println("\nReading status devices");
		for(int i=0; i<statusDevices.length; i++) {
			BasicStatusData statusData1 = DIO.getBasicStatus(statusDevices[i]);
			try {
				// A null status result is skipped without output.
				if(statusData1 != null) {
					BasicStatus basic = statusData1.getStatus();
					System.out.println("Basic status for " + statusDevices[i] + " is: " +
							basic);
					System.out.println("    isOn: " + basic.isOn() + " isPositive: " +
							basic.isPositive() + " isRemote: " + basic.isRemote() +
							" isRamp: " + basic.isRamp() + " isReady: " + basic.isReady());
				}			
			} catch (AcnetException acnetException) {
				System.out.println(statusDevices[i] + " error: " + acnetException.getMessage());
			}
		}
		
		// Enable changing settings here; exit if that is not possible.
		System.out.println("\nEnabling settings");
		// Nothing is written to any device unless enabling succeeds; on failure the program exits
		// with status 0.
		if(!DIO.enableSettings(true, Integer.MAX_VALUE)) {
			System.out.println("Unable to enable settings");
			System.out.println("Exiting...");
			System.exit(0);
		}
		
		// Try setting one or more devices
		System.out.println("\nSetting devices");
		for(int i=0; i<settingDevices.length; i++) {
			try {
				DIO.setDevice(settingDevices[i], settingData[i]);
				System.out.println("Set device " + settingDevices[i] + " to " + settingData[i]);
			} catch(AcnetException ae) {
				System.out.println("Error setting device " + settingDevices[i] +
						": " + ae.getMessage());
			}
		}
		
		// Look at status manipulation on this one
		String statusSetDevice = "Z:ZTEST";
		System.out.println("\nSetting " + statusSetDevice + " status");
		BasicStatusData ztest = DIO.getBasicStatus(statusSetDevice);
		BasicStatus ztestData = null;
		// The off, reread, on and reread steps share one try, so an error at any step skips the
		// rest of the sequence.
		try {
			ztestData = ztest.getStatus();
			System.out.println("   " + statusSetDevice + " on state is: " +
					ztestData.isOn() + "; now turn off");

			DIO.setControl(statusSetDevice, BasicControlDefs.off);
			ztest = DIO.getBasicStatus(statusSetDevice);
			ztestData = ztest.getStatus();
			System.out.println("   " + statusSetDevice + " on state is now: " +
					 ztestData.isOn() + "; now turn on");
			DIO.setControl(statusSetDevice, BasicControlDefs.on);
			ztest = DIO.getBasicStatus(statusSetDevice);
			ztestData = ztest.getStatus();
			System.out.println("   " + statusSetDevice + " on state is finally: " +
					ztestData.isOn());
		} catch(AcnetException ae) {
			System.out.println("Error manipulating " + statusSetDevice + " status: " +
					ae.getMessage());			
		}
		
		// Do directed list, just to see if all this works.
		ClockEvent cEvent;
		System.out.println("\nReading devices as a directed list on an 02 event...");
		
		// One AcceleratorDevicesItem gathers the scalar, array and status entries, so a single
		// getDirectedList call returns results for all of them in one array.
		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		for(int i=0; i<devices.length; i++) {
			item.addDevice(new AcceleratorDevice(devices[i]));
		}
		for(int i=0; i<arrayDevices.length; i++) {
			item.addDevice(new AcceleratorDevice(arrayDevices[i],
					12, arrayLengths[i], arrayOffsets[i]));
		}
		for(int i=0; i<statusDevices.length; i++) {
			item.addDevice(new AcceleratorDevice(statusDevices[i], 
					4, 0, 0));
		}
		
		cEvent = new ClockEvent(0x02);
		// Marked non-repetitive so the list is read once on the 0x02 event; the same cEvent object
		// is reused later for the combined list.
		cEvent.setNotRepetitive();
		SimpleData[] data = DIO.getDirectedList(item, cEvent);		
		for(int i=0; i<data.length; i++) {
			try {
				// Null entries are skipped; ArrayData is tested before AnalogData so array results
				// print their first element and element count, and any other type falls through to
				// the generic getData output.
				if(data[i] != null) {
					if(data[i] instanceof ArrayData) {
						ArrayData adata = (ArrayData)data[i];						
						System.out.println(data[i].getName() + " " +
								adata.getElement(0) + " " + adata.getUnits() + "; " +
								adata.getNumElement() + " elements read");
					} else if(data[i] instanceof AnalogData) {
						AnalogData adata = (AnalogData)data[i];
						System.out.println(data[i].getName() + " " + 
								adata.getAnalog() + " " +
								data[i].getUnits());
					} else if(data[i] instanceof BasicStatusData) {
						BasicStatus bdata = ((BasicStatusData)data[i]).getStatus();
						System.out.println(data[i].getName() + " " + 
								bdata.toString());
					} else {
						System.out.println(data[i].getName() + " " +
								data[i].getData() + " " + data[i].getUnits());
					}
				}
			} catch(AcnetException ae) {
				System.out.println("Acnet error for device " + data[i].getName() +
						" " + ae.getMessage());
			}
		}		
		
		// Once more to test the getDeviceList method
		AcceleratorDevicesItem itemCombined = new AcceleratorDevicesItem();
		for(int i=0; i<devices.length; i++) {
			itemCombined.addDevice(new AcceleratorDevice(devices[i]));
		}
		for(int i=0; i<arrayDevices.length; i++) {
			itemCombined.addDevice(new AcceleratorDevice(arrayDevices[i],
					12, arrayLengths[i], arrayOffsets[i]));
		}
		
		try {
			System.out.println("\nReading data as a combined list on an 02 event...");
			ArrayData aData = DIO.getDeviceList(itemCombined, cEvent);
			System.out.println("Number of elements in combined data array: " + aData.getNumElement());
		} catch(AcnetException ae) {
			System.out.println("Acnet error from getDeviceList " + ae.getMessage());
		}
		
		// Now try building a fast-time snapshot.  Do it synchronously first
		System.out.println("\nReading snapshots " + new Date());
		
		byte[] snapEvents = new byte[] {2};  // Use an 02 event
		
		// Builds one snapshot item over all four snapDevices, triggered by event 2 from
		// snapEvents; the print loop below pairs snapData[i] with snapDevices[i].
		CompoundSnapItem snapItem = DIO.buildSnapItem(snapDevices, snapEvents, 100, 0, 200);
		SimpleData[] snapData = DIO.getSnapItem(snapItem);
		
		// G:E02SNC is read right after the snapshot and printed as the time since the 02 event; a
		// read error is ignored.
		AnalogData snapTrigTime = DIO.getDevice("G:E02SNC");
		try {
			System.out.println("Time since 02: " + snapTrigTime.getAnalog());
		} catch(AcnetException ae) {
			// Nothing here
		}
		
		for(int i=0; i<snapData.length; i++) {
			try {
				PlotPoint[] sdata = (PlotPoint[])snapData[i].getData();
				System.out.println("\nSnapshot for device " + snapDevices[i] + 
						"; " + sdata.length + " points");
				if(sdata.length > 0) {
					// Times are shown relative to the first point, so a point 250 microseconds
					// after point 0 prints as 250 microsec; at most five points are printed, and
					// the length check keeps sdata[0] from being read for an empty snapshot.
					long start = sdata[0].getMicrosec();
					int nPrint = sdata.length;
					if(nPrint > 5) nPrint = 5;
					for(int j=0; j<nPrint; j++) {
						System.out.println("  point " + j + ": " + 
								(sdata[j].getMicrosec()-start) +
								" microsec; " + sdata[j].getReading() + " " +
								snapData[i].getUnits());
					}
				}
			} catch(AcnetException ae) {
				System.out.println("\nError on snapshot for device " + snapDevices[i]
						+ ": " + ae.getMessage());
			}
		}
		
		// Now try building a fast-time snapshot asynchronously
		System.out.println("\nReading asynchronous snapshots");
		// The asynchronous form returns a DaqJob and hands incoming data to
		// DIOExampleSnapReceiver; the main thread only sleeps for 20 s and then stops the job.
		DaqJob snapJob = DIO.getSnapItem(snapItem, true,
				new DIOExampleSnapReceiver());
		System.out.println("Waiting 20 seconds while data arrives...");
		try {
			// Go ahead and wait while the snapshot data arrives.
			// DIOExampleSnapReceiver handles the data as it arrives
			Thread.sleep(20000L);
		} catch(InterruptedException ie) {
			// Nothing here
		}
		System.out.println("Stopping snapshot job");
		DIO.stopJob(snapJob);
		
		// Testing ftp
		System.out.println("\nCollect 2 seconds of FTP data; waiting...");
		byte ftpEvent = 0x02;
		// Collects FTP data from ftpDevices on event 0x02; the banner above describes the 2.0
		// argument as two seconds of data.
		CompoundFTPItem ftpItem = DIO.buildFTPItem(ftpDevices, 50.0, 2.0,
				ftpEvent, false);
		SimpleData[] ftpData = DIO.getFTPItem(ftpItem);
		
		AnalogData ftpTrigTime = DIO.getDevice("G:E02SNC");
		try {
			System.out.println("Time since 02: " + ftpTrigTime.getAnalog());
		} catch(AcnetException ae) {
			// Nothing here
		}
		
		for(int i=0; i<ftpData.length; i++) {
			try {
				PlotPoint[] sdata = (PlotPoint[])ftpData[i].getData();
				System.out.println("\nFTP data for device " + ftpDevices[i] + 
						"; " + sdata.length + " points");

				// No length check is needed here: for an empty result nPrint is 0, so the loop
				// never reads sdata[0].
				int nPrint = sdata.length;
				if(nPrint > 5) nPrint = 5;
				for(int j=0; j<nPrint; j++) {
						System.out.println("  point " + j + ": " + 
								(sdata[j].getMicrosec()-sdata[0].getMicrosec()) +
								" microsec; " + sdata[j].getReading() + " " +
								ftpData[i].getUnits());
				}
			} catch(AcnetException ae) {
				System.out.println("\nError on ftp for device " + ftpDevices[i]
						+ ": " + ae.getMessage());
			}
		}
		
		// Testing FTP asynchronously
		System.out.println("\nReading FTP data asynchronously");
		System.out.println("Waiting 5 seconds while data arrives...");
		// The asynchronous FTP read uses the two-argument builder, and printSummary is called only
		// after the job has been stopped.
		CompoundFTPItem ftpAsyncItem = DIO.buildFTPItem(ftpDevices, 720.0);
		DIOExampleFTPReceiver ftpReceiver = new DIOExampleFTPReceiver();
		DaqJob ftpJob = DIO.getFTPItem(ftpAsyncItem, ftpReceiver);
		try {
			// Go ahead and wait while the FTP data arrives.
			// DIOExampleFTPReceiver handles the data as it arrives
			Thread.sleep(5000L);
		} catch(InterruptedException ie) {
			// Nothing here
		}
		System.out.println("Stopping FTP job");
		DIO.stopJob(ftpJob);
		ftpReceiver.printSummary();

		// System.exit ends the JVM even if acquisition threads are still running.
		System.exit(0);
}

}
