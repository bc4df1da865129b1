/*
 * Declares the remote report interface that ReportEstablishCallback implements. Its methods mirror
 * ReportCallback but each may throw RemoteException, and it adds ping, which
 * ReportEstablishCallback implements as a no-op.
 */
package gov.velvetro.controls.daq.callback;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface ReportRMI extends Remote
  {
    public void initialReport(String initialReport, Date timeStamp) throws RemoteException;
    public void updateReport(String updateReport, Date timeStamp) throws RemoteException;
    public void troubleReport(String troubleReport, Date timeStamp) throws RemoteException;
    public void finalReport(String finalReport, Date timeStamp) throws RemoteException;
    public void ping() throws RemoteException;
   }
