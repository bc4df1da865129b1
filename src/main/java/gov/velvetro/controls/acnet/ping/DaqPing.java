/*
 * Remote interface through which RMI clients start, cancel, list and cancel all pings, each
 * identified by a tab number together with the client's PingNotify callback.
 */
package gov.velvetro.controls.acnet.ping;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DaqPing extends Remote {
  public Ping pingRequest(int repType, int objCount, int replies, int interval, int tab, PingNotify notifyObj)
          throws PingChoiceNotFoundException, RemoteException;

  public void pingCancel(int tab, PingNotify notifyObj) throws RemoteException;

  public Ping[] pingList(int tab, PingNotify notifyObj) throws RemoteException;

  public void pingCancelAll(PingNotify notifyObj) throws RemoteException;
}
