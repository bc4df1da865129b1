/*
 * Thread whose run prints a shutdown notice and calls shutdown on the OPCClient passed in.
 */
package gov.velvetro.controls.daq.oac.clients.opcoac;

public class ShutdownHook extends Thread {

    OPCClient _opcclient = null;

    public ShutdownHook(OPCClient opcclient) {
        _opcclient = opcclient;
    }
  
    public void run() {
        System.out.println("opcclient shutting down");
        _opcclient.shutdown();
    }
}
