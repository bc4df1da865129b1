/*
 * Remote interface through which a scheduler reaches a client callback; every method throws
 * RemoteException, as RMI requires, and replies and timeouts are matched by connect_id.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.schedulers.AcnetClientInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AcnetClientRMI extends Remote {
  void setSchedulerInterface(AcnetClientInterface sec, byte ap, byte vnode, String remoteServerNode) throws RemoteException;

  void ping() throws RemoteException;
  
  AcnetClientRMI getRMICallback() throws RemoteException;

  void replyReceive(int connect_id, AcnetHeader hdr, AcnetMessage msg, long timeout) throws RemoteException;
  void replyTimeout(int connect_id) throws RemoteException;
  
}
