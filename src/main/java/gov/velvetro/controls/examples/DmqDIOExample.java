/*
 * Runs a sequence of DIODMQ reads: one scalar device, a list of devices returned as a map, an
 * element range of an array device, and a basic-status property. It then starts a reading job that
 * delivers updates to DIODMQTestListener for ten seconds, disposes the job and exits the JVM. A
 * block of setting calls sits behind a constant false condition.
 */
package gov.velvetro.controls.examples;

import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.tools.dio.DIODMQ;
import gov.velvetro.controls.tools.timed.TimedBasicStatus;
import gov.velvetro.controls.tools.timed.TimedDoubleArray;
import gov.velvetro.controls.tools.timed.TimedError;
import gov.velvetro.controls.tools.timed.TimedNumber;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DmqDIOExample {

	public static void main(String[] args) throws Exception {
		String[] devices = { "M:OUTTMP@I", "M:OUTHUM@I", "G:OUTTMP@I" };
		String arrayDevice = "Z:ACLTST[0:3]@I";
		String operationDevice = "M:OUTTMP@p,1H";
		String statusDevice = "Z|ACLTST";
		String settingNameUs = "Z_ACLTST";
		String settingNameColon = "Z:ACLTST";
		String settingOffName = "Z&ACLTST";

		// The condition is constant false, so settings are never enabled or sent in this run.
		if (false) {
			DIODMQ.enableSettings(true, 1);
			TimedError err = DIODMQ.setDevice(settingNameUs, 4.4);
			System.out.println(settingNameUs + " Setting status: " + err);

			err = DIODMQ.setDevice(settingNameUs, 3.3);
			System.out.println(settingNameUs + " Setting status: " + err);

			err = DIODMQ.setDevice(settingNameColon, 8.2);
			System.out.println(settingNameColon + " Setting status: " + err);

			err = DIODMQ.setDevice(settingOffName, 2.0);
			System.out.println(settingOffName + " Set OFF status: " + err);
		}
		
		TimedNumber reading = DIODMQ.readDevice(devices[0]);
		System.out.println(devices[0] + ": " + reading);
		
		HashMap<?, ?> readings = DIODMQ.readDeviceList(devices);
		// Walks the returned map by key and prints each key with its reading.
		for (Object deviceName : readings.keySet()) {
			System.out.println(deviceName + ": " + readings.get(deviceName));
		}
		
		reading = DIODMQ.readDevice(arrayDevice);
		// Only an array result is iterated. Any other reading, an error included, is printed as an
		// error.
		if (reading instanceof TimedDoubleArray) {
			Iterator<Double> iter = ((TimedDoubleArray) reading).iterator();
			// Prints at most five elements and stops sooner if the iterator runs out.
			for (int i = 0; i < 5 && iter.hasNext(); ++i) {
				Double val = iter.next();
				System.out.println("Element " + i + " value: "
						+ val.doubleValue());
			}
		} else {
			System.out.println("Error: " + reading);
		}

		reading = DIODMQ.readDevice(statusDevice);
		System.out.println(statusDevice + ": " + reading);
		// isOn is read only after the type check confirms a basic-status reading.
		if (reading instanceof TimedBasicStatus) {
			TimedBasicStatus status = (TimedBasicStatus) reading;
			boolean on = status.isOn();
			System.out.println("    On status: " + on);
		}
		
		// Unlike the calls above, this one returns a job at once and calls the listener for each
		// new reading until the job is disposed.
		ReadingJob job = DIODMQ.readDevice(operationDevice,
				new DIODMQTestListener());

		// waits
		try {
			// Gives the job 10 seconds to deliver readings. An interrupt only ends the wait early.
			Thread.sleep(10000);
		} catch (InterruptedException ex) {
			// do nothing
		}
		// The job is disposed before System.exit, which then ends any threads still running.
		job.dispose();
		System.exit(0);
	}
}
