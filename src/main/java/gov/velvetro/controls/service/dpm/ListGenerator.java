/*
 * Opens the requested number of DPM lists on one ACNET connection, each filled with the same
 * request, and starts each only after the previous list's first reply.
 */
package gov.velvetro.controls.service.dpm;

import gov.velvetro.controls.service.acnet.AcnetConnection;
import gov.velvetro.controls.service.proto.DPM;

class ListGenerator implements DPMDataHandler {

	public synchronized void handle(DPM.Reply.DeviceInfo di, DPM.Reply.Scalar s) {
		// Wakes the main thread blocked in wait; being synchronized, this method holds the lock
		// that notify requires.
		this.notify();
	}

	public synchronized void handle(DPM.Reply.DeviceInfo di, DPM.Reply.Status st) {
		if (st.status != 0) {
			System.out.println("received status: " + st.status);
		}
		this.notify();
	}

	public static void main(String[] args) throws Exception {
		int listCount = Integer.parseInt(args[0]);
		int requestsPerList = Integer.parseInt(args[1]);
		ListGenerator lg = new ListGenerator();
		AcnetConnection c = AcnetConnection.open();
		
		for (int i = 0; i < listCount; i++) {
			DPMList dpml = DPMList.open(c, new String[] {"VIRT01"});
			dpml.addProperty("LIST", "" + i);
		
			for (long j = 0; j < requestsPerList; j++) {
				dpml.addRequest(j, "Z:REMSE1.READING@p,15h,true");
			}
			
			// Block until the first reply arrives before opening the next list
			synchronized (lg) {
				dpml.start(lg);
				// Calling start while holding lg's lock means a reply cannot notify before this
				// wait begins, because handle needs the same lock, which wait releases.
				lg.wait();
			}
			
			System.out.println("Created list " + (i + 1));
		}
	}
}
