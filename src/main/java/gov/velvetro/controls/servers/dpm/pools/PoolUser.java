/*
 * Gives default bodies for DataSchedulerInterface callbacks so implementers override only what
 * they use: lookups return null, settings do nothing, and cancel or completion callbacks wake a
 * thread waiting on this object.
 */
package gov.velvetro.controls.servers.dpm.pools;

import gov.velvetro.controls.daq.acquire.Message;
import gov.velvetro.controls.daq.items.SaveStatistics;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.schedulers.Setting;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;

public interface PoolUser extends DataSchedulerInterface
{    
    /**
     * Callers get null unless an implementer overrides this.
     */
    public default Message postClientMessage(int socketId, Message msg) throws AcnetException, RemoteException
    {
        return null;
    }

    /**
     * The default returns null, not an empty array.
     */
    public default int[] getIds(WhatDaq[] whatDaqs) throws AcnetException, RemoteException
    {
        return null;
    }
    
    public default void processSettings(int[] ids, Setting[] settings) throws AcnetException, RemoteException
    {
    }
    
    public default void cancelDataCollection() throws RemoteException
    {
        // notify must hold this monitor or it throws IllegalMonitorStateException; it wakes at
        // most one waiter, and is lost if none waits.
        synchronized (this)
        {
            notify();
        }
    }
    
    /**
     * The id is ignored, so this acts like the no-argument cancel.
     */
    public default void cancelDataCollection(int id) throws RemoteException
    {
        synchronized (this)
        {
            notify();
        }
    }
    
    public default void dispositionComplete() throws RemoteException
    {
        synchronized (this)
        {
            notify();
        }
    }
    
    public default void dispositionRepetitiveComplete() throws RemoteException
    {
        synchronized (this)
        {
            notify();
        }
    }
    
    public default SaveStatistics getSaveStatistics()  throws RemoteException
    {
        return null;
    }
}
