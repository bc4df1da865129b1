/*
 * Declares the remote side of object delivery. Objects arrive through objectCallbackRMI, and each
 * call may throw RemoteException.
 */
package gov.velvetro.controls.daq.callback;

import java.rmi.ConnectException;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ObjectRMI extends Remote {
	public void objectCallbackRMI(ObjectRMIObject object) throws ConnectException, RemoteException;
	public void jobComplete() throws ConnectException, RemoteException;
	public void ping() throws ConnectException, RemoteException;
}
