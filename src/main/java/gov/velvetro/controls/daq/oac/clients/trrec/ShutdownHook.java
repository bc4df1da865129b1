/*
 * JVM shutdown hook that calls shutdown on the given OPC client when the virtual machine exits.
 */
package gov.velvetro.controls.daq.oac.clients.trrec;

public class ShutdownHook extends Thread {
  OPCClient _opcclient = null;
    
  public ShutdownHook(OPCClient opcclient) {
    super();
    _opcclient = opcclient;
  }
    
  public void run() {
    System.out.println("trrec" + " opcclient shutting down");
    _opcclient.shutdown();
  }
}
