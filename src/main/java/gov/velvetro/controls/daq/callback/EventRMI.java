/*
 * Remote interface through which the server pushes event updates, update batches and initial
 * states to the client. Every method, including ping, may throw RemoteException.
 */
package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.StateEvent;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface EventRMI extends Remote {
    
    void update(int i, DataEvent lastEvent) throws RemoteException;

    void updates(int[] eventIndexes, DataEvent[] lastEvents) throws RemoteException;

    void initialState(int i, StateEvent state, int status) throws RemoteException;

    void ping()throws RemoteException;
}
