/*
 * Background thread that asks its EngineUser to recover the connection every 30 seconds until
 * stopped; the caller must start() it.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

public class EngineConnectionRecovery extends Thread {

  EngineUser engineUser;
  boolean isStopRecovery = false;
  
  EngineConnectionRecovery(EngineUser engineUser) { 
    this.engineUser = engineUser; 
  }
  
  public void run() {
    
    for (;;) {
      try {
        Thread.sleep(30000);
        // The flag is read only after each sleep, so a stop can take up to 30 seconds, and an
        // interrupt is just logged.
        if ( isStopRecovery) 
          break;
        engineUser.engineConnectionRecovery();
      } catch (InterruptedException x) {
        System.out.println("EngineConnectionRecovery sleep X: "+x.getMessage());
      }
    }
    engineUser = null;
  }
  
  public void stopRecovery() {
    isStopRecovery = true;
  }

}
