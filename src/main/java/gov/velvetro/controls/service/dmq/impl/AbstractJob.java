package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.Job;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A convenience abstract base class for the {@linkplain Job} implementations.
 * It provides the support for the data callbacks.
 */
public abstract class AbstractJob implements Job
{
    /** The list of client data callbacks */
    protected final Set<DataCallback> callbacks =
        new CopyOnWriteArraySet<DataCallback>();

    /** The data request set */
    protected final Set<String> dataRequest;

    private boolean disposed;
    
    /**
     * Creates an instance of AbstractJob.
     * 
     * @param request a set of properties requested by the service client
     * @throws NullPointerException if the request set is {@code null}
     */
    protected AbstractJob(Set<String> request)
    {
        if (request == null)
            throw new NullPointerException();
        
        // Copies the caller's set, so later changes to it do not affect this job. Duplicate names
        // collapse into one.
        dataRequest = new HashSet<String>(request);
    }

    /**
     * Gets a set of properties monitored by this job.
     * 
     * @return the set of properties associated with this job
     */
    @Override
    public Set<String> getDataRequest()
    {
        // This is a read-only view of the live set, not a snapshot. It reflects any later change
        // made through the protected field.
        return Collections.unmodifiableSet(dataRequest);
    }
    
    /**
     * Determines if a property represented by the {@code name} is an element of 
     * the request set.
     * 
     * @return {@code true} if the request set contains an elements with the 
     * specified name
     */
    public boolean contains(String name)
    {
        return dataRequest.contains(name);
    }

    /**
     * Adds a new data callback to notify on the associated channel data change.
     * This implementation uses an instance of the 
     * {@linkplain java.util.concurrent.CopyOnWriteArraySet} to store the 
     * callbacks internally.
     * 
     * @param callback a not {@code null} data callback
     * @throws NullPointerException if the callback is {@code null} 
     */
    @Override
    public void addDataCallback(DataCallback callback)
    {
        if (callback == null)
            throw new NullPointerException();
        
        // A callback already registered (by equals) is ignored, so it is notified once per change.
        callbacks.add(callback);
    }

    /**
     * Un-registers a data callback.
     * 
     * @param callback a not {@code null} callback to remove
     * @throws NullPointerException if the callback is {@code null} 
     */
    @Override
    public void removeDataCallback(DataCallback callback)
    {
        if (callback == null)
            throw new NullPointerException();
        
        callbacks.remove(callback);
    }

    /**
     * Sends notifications to all callbacks registered with this job.
     * 
     * @param name the name of the property that has been changed
     * @param reply a non-{@code null} DAQ reply containing the operation 
     * status and/or the target value
     */
    public void fireDataChanged(String name, DAQData.Reply reply)
    {
        assert reply != null;
        
        // The loop walks a snapshot of the copy-on-write set, so a callback may add or remove
        // callbacks mid-loop without a ConcurrentModificationException. Such changes take effect
        // on the next fire. An exception from a callback stops the loop and reaches the caller.
        for (DataCallback callback : callbacks)
        {
            callback.dataChanged(name, reply);
        }
    }

    /**
     * Checks if this job is disposed.
     * @return {@code true} if this job instance is disposed
     */
    @Override
    public boolean isDisposed()
    {
        return disposed;
    }

    /**
     * Disposes this job instance and clears its data callbacks.
     */
    @Override
    public void dispose()
    {
        // Repeated dispose calls do nothing.
        if (isDisposed()) return;
        
        disposed = true;
        callbacks.clear();
    }
}
