/*
 * Remote contract the engine exposes: connect or disconnect a user, ping, and echo a string. Every
 * call may fail with RemoteException.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EngineOrbInterface extends Remote { 

  public boolean connectUser(EngineUserInterface engineUserRef ) throws RemoteException;

  public void disconnectUser(EngineUserInterface engineUserRef) throws RemoteException;
  
  public void enginePing( ) throws RemoteException;

  public void engineEcho(String s) throws RemoteException;

}
