/*
 * Declares a remote callback interface in which every method may throw RemoteException, so any
 * caller across the RMI boundary must handle a network failure on each call.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.rmi.ConnectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface GenericRMI extends Remote {
       int jobComplete() throws ConnectException, RemoteException;
       /**
        * There are two settingComplete overloads: this one takes the device and returns an int,
        * while the other takes an int error code in place of the device and returns nothing.
        */
       int settingComplete(WhatDaq device, int property, int whatDaqId, int callbackIndex, Date timestamp, CollectionContext ownerClass) 
               throws ConnectException, RemoteException;
       public void settingComplete(int property, int whatDaqId, int callbackIndex,
    		   int error, Date timestamp, CollectionContext ownerClass) 
    	   throws ConnectException, RemoteException ;
       /**
        * Delivers a whole batch of transfers in a single remote call.
        */
       void rmiTransfer(GenericRMITransfer [] transfer) throws ConnectException, RemoteException;
       public int numRmiTransferQueued() throws ConnectException, RemoteException; 
       public void ping() throws ConnectException, RemoteException;

}
