/*
 * Remote API a client uses to start and stop front-end readings.
 */
package gov.velvetro.controls.daq.fe;

import gov.velvetro.controls.daq.events.DataEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;

public interface FEDaqInterface extends Remote {

    /**
     * Sends the devices to read, a data event, and the callback receiver.
     */
    public int ReadingInitiate(String clientName,ArrayList<WhatDaqMinimal> availableNode,
        DataEvent dataEvent, RemoteReturnDataInterface rrdi) throws RemoteException;

    public int ReadingTerminate(String clientName,RemoteReturnDataInterface rrdi) throws RemoteException;

}
