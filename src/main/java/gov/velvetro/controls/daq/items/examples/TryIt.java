/*
 * Runs a single acquisition of one device and sends the result to a terminal-output disposition. A
 * job is assembled from a new user, an accelerator source, a one-device item, a once-immediate
 * event and a default job control, then started without waiting for it or stopping it.
 */
package gov.velvetro.controls.daq.items.examples;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DaqEngineTerminalOutputDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

public class TryIt {
	public static void tryIt() {
		DaqUser user = new DaqUser("ReadingTry");
		AcceleratorDevice accDev = new AcceleratorDevice("M:OUTTMP", 12, 0, 0);
		AcceleratorSource accSource = new AcceleratorSource();
		DaqEngineTerminalOutputDisposition accDisposer = new DaqEngineTerminalOutputDisposition("TryIt", true);
		AcceleratorDevicesItem jobItem = new AcceleratorDevicesItem();
		jobItem.addDevice(accDev);
		OnceImmediateEvent ev = new OnceImmediateEvent();
		DaqJobControl djc = new DaqJobControl();
		DaqJob deviceReaderJob = new DaqJob(accSource, accDisposer, jobItem, ev, user, djc);		
		try {
			// A failure to start is printed and not rethrown.
			deviceReaderJob.start();
		}
		catch (Exception e) {
			System.out.println("whoops, job.start caught: " + e);
		}
	}
}
