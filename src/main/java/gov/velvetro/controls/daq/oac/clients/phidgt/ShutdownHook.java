/*
 * A thread that, when run, prints a shutdown notice and calls shutdown on the OPCClient it was
 * constructed with.
 */
package gov.velvetro.controls.daq.oac.clients.phidgt;

/*
 *  Shutdown hook to trap ^C
*/
public class ShutdownHook extends Thread {
	OPCClient _opcclient = null;

	public ShutdownHook(OPCClient opcclient) {
		this._opcclient = opcclient;
	}

	public void run() {
		System.out.println("opcclient shutting down");
		_opcclient.shutdown();
	}
}
