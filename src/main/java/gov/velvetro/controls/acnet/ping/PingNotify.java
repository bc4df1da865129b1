/*
 * Remote callback that the ping server invokes to push a timestamp and a Ping array to a client.
 */
package gov.velvetro.controls.acnet.ping;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface PingNotify extends Remote {
  public void pingSendPing(Date dateInt, Ping[] stat) throws RemoteException;
}
