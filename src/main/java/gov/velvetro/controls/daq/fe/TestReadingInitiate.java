package gov.velvetro.controls.daq.fe;

import java.io.Serializable;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

import javax.rmi.PortableRemoteObject;

/** Example of implementation of ReturnRawDataInterface; it doesn't necessarily need to be a separate class among clients.
* In other words, the return to the client could just be the instance itself.
*/
public class TestReadingInitiate implements ReturnRawDataInterface, Serializable {

	private static final long serialVersionUID = -6178298941985011537L;
	
	/**
	 * Exports this object so a remote engine can call returnRawData back. do_portable chooses
	 * RMI-IIOP instead of plain RMI.
	 */
	public TestReadingInitiate(boolean do_portable) {
		// Export failures are only printed; the object still exists but cannot be reached
		// remotely.
		try {
		// Port 0 lets the RMI runtime choose any free port.
		if (! do_portable)
     		UnicastRemoteObject.exportObject((ReturnRawDataInterface)this, 0);
		else {
			PortableRemoteObject.narrow(this, ReturnRawDataInterface.class);
			PortableRemoteObject.exportObject((ReturnRawDataInterface)this);
		}
       } catch (Exception e) {System.out.println("TestReadingInitiate, " + e); e.printStackTrace();}
}
     /** Prints the results */
     public int returnRawData(int id, int sts, Date at, ReturnedRawData rawData[])
	 {  System.out.println("EngineRMI, TestReadingInitiate id: " + id + ", sts: " + sts + ", at: " + at + ", " + rawData[0]);
         // Expects rawData to have at least one entry; always returns 0.
         return 0; }

}
