/*
 * Remote interface with two calls, a liveness ping and a message echo, each able to throw
 * RemoteException.
 */
package gov.velvetro.controls.daq.oac.clients.iiop;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EngineUserInterface extends Remote {

    public void userPing() throws RemoteException;

    public void userEcho(String message) throws RemoteException; 

}
