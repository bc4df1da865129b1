/*
 * Remote contract for a data scheduler, letting a client in another JVM post messages, get ids for
 * WhatDaq requests, apply settings, cancel collection, report disposition completion and read save
 * statistics.
 */
package gov.velvetro.controls.daq.schedulers;

import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.items.SaveStatistics;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Extending Remote and declaring RemoteException on every method is what lets RMI export this
 * type, so callers must handle that exception on each call.
 */
public interface DataSchedulerInterface extends Remote {
	public void cancelDataCollection () throws RemoteException ;
	public Message postClientMessage (int what, Message message) throws AcnetException, RemoteException ;
	public int[] getIds (WhatDaq[] request) throws AcnetException, RemoteException ;
	public void processSettings (int[] ids, gov.velvetro.controls.daq.schedulers.Setting[] settings)  throws AcnetException, RemoteException ;
	public void cancelDataCollection (int status) throws RemoteException ;
	public void dispositionComplete () throws RemoteException ;
	public void dispositionRepetitiveComplete () throws RemoteException ;
	public SaveStatistics getSaveStatistics () throws RemoteException ;
}
