/*
 * Remote front-end calls keyed by a user id, with readings delivered through a raw-data callback.
 */
package gov.velvetro.controls.daq.fe;

import gov.velvetro.controls.daq.items.WhatDaq;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

/**
* Designed to be a remote interface to the MCR/DAQ readout engine.
*/
public interface FrontEndInterface extends Remote{

	public int downloadBegin(int user) throws RemoteException;

	public int downloadEnd(int user) throws RemoteException;

	/**
	 * Starts reading the listed devices; data goes back through rrdi.
	 */
	public int readingInitiate(int user,List<WhatDaq> l, String number, ReturnRawDataInterface rrdi) throws RemoteException;

	public int readingTerminate(int user,ReturnRawDataInterface rrdi) throws RemoteException;
}
