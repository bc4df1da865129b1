/*
 * Checks a Data Acquisition Engine node by running one immediate read of a single device through
 * it, returning null on success or an error string. A failure on a node whose name starts with
 * dpe05 sets the protected daeFails flag, which subclasses check before their dependent tests.
 */
package gov.velvetro.controls.applications.heartbeats;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;

public class DAESimpleChecker {
   protected boolean daeFails = false;

   public String checkDAE(String dae) {
       try {
            AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
            adi.addDevice(new AcceleratorDevice("M:OUTTMP", 12, 0, 0));
            MonitorChangeDisposition mcd = new MonitorChangeDisposition();
            AcceleratorSource as = new AcceleratorSource();
            // The default user is cleared and the node named dae is specified before DaqUser.get
            // is called; the job below runs with that user.
            DaqUser.clearDefaultDaqUser();
            DaqUser.specifyDAENode(dae);
            DaqUser user = DaqUser.get("checker", dae);
            System.out.println(dae);
            DaqJob job = new DaqJob(as, mcd, adi, new OnceImmediateEvent(), user, 
		       	new DaqJobControl(null, null, null, true));
            job.start();
	    // Blocks until the one-shot job finishes, then releases the user's resources; an exception
	    // from any step is returned as the error text.
	    job.waitForCompletion();
	    user.releaseResources();
	    return null;
	} catch(Exception exc) {
	    // Only failures on nodes whose name begins with dpe05 set daeFails; other nodes return an
	    // error without blocking later checks.
	    if(dae.startsWith("dpe05")) daeFails = true;
            return "Error: "+exc.toString();
        }
   }
}
