package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.Job;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract super class for jobs, provides support for changed actions and
 * request management.
 */
public abstract class AbstractJob implements Job {

    private static final Logger log = Logger.getLogger(AbstractJob.class.getName());
    /**
     * Copy-on-write set lets fireDataChanged iterate while callbacks are added or removed on other
     * threads; adding the same callback twice keeps one entry.
     */
    private final Set<DataCallback> callbacks = new CopyOnWriteArraySet<DataCallback>();
    private final Set<String> dataRequest;
    protected final Object stateLock = new Object();
    private volatile boolean disposed;

    protected AbstractJob(Set<String> dataRequest) {
        if (dataRequest == null) {
            throw new NullPointerException();
        }
        // Copied, so later changes to the caller's set do not affect the job; the copy keeps the
        // caller's iteration order.
        this.dataRequest = Collections.unmodifiableSet(new LinkedHashSet<String>(dataRequest));
    }

    /**
     * Gets an un-modifiable data request set.
     *
     * @return data request
     */
    @Override
    public Set<String> getDataRequest() {
        return dataRequest;
    }

    /**
     * Checks if the specified data channel is part of the request.
     *
     * @param dataChannel Data channel name
     * @return True if the data channel is part of the request
     */
    public boolean contains(String dataChannel) {
        return dataRequest.contains(dataChannel);
    }

    /**
     * Adds a data callback.
     *
     * @param callback Data callback
     */
    @Override
    public void addDataCallback(DataCallback callback) {
        if (callback == null) {
            throw new NullPointerException();
        }
        callbacks.add(callback);
    }

    /**
     * Removes the specified data callback.
     *
     * @param callback Data callback
     */
    @Override
    public void removeDataCallback(DataCallback callback) {
        if (callback == null) {
            throw new NullPointerException();
        }
        callbacks.remove(callback);
    }

    /**
     * Invokes changed callbacks. Each callback is called sequentially, an
     * error in one callback wont stop the notification process.
     *
     * @param dataChannel Data channel name
     * @param reply Data reply
     */
    protected void fireDataChanged(String dataChannel, DAQData.Reply reply) {
        assert reply != null;
        for (DataCallback callback : callbacks) {
            try {
                // Iterates a snapshot, so a callback added during notification may miss this
                // reply. Only Exception is caught; an Error stops the remaining callbacks.
                callback.dataChanged(dataChannel, reply);
            } catch (Exception e) {
                log.log(Level.SEVERE, "Callback failed", e);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return disposed;
    }

    @Override
    public final void dispose() {
        // Check and set under stateLock, so disposeImpl runs at most once even when dispose is
        // called concurrently.
        synchronized (stateLock) {
            if (disposed) {
                return;
            }
            disposed = true;
        }
        // Runs outside stateLock, so subclasses must not rely on holding it here.
        disposeImpl();
    }

    /**
     * Performs the actual work of disposing the object.
     */
    protected void disposeImpl() {
    }
}
