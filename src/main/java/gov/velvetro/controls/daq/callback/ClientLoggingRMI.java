package gov.velvetro.controls.daq.callback;

import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Interface with methods to setup RMI hooks for client logging.
 * 
 *
 */
public interface ClientLoggingRMI extends Remote {

    /**
     * Receives error information returned from the server 
     */
    public abstract void statusReturns(ClientLoggingItem.ClientLoggingEntry[] statuses)
    throws RemoteException;

    /**
     * Receives the object reference used to interact with the server 
     */
    public abstract void setSchedulerInterface(DataSchedulerInterface scheduler)
    throws RemoteException;

    /**
     * Remote diagnostic call with no effect. A caller learns only whether it succeeds or throws
     * RemoteException.
     */
    public abstract void ping() throws RemoteException;

}
