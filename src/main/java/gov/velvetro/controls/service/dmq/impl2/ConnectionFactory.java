package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.ConnectionListener;
import gov.velvetro.controls.service.dmq.Disposable;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connection factory.
 */
public abstract class ConnectionFactory implements Disposable {

    private static final Logger log = Logger.getLogger(ConnectionFactory.class.getName());
    /**
     * Copy-on-write set, so notification can iterate while listeners are added or removed.
     */
    private final Set<ConnectionListener> listeners = new CopyOnWriteArraySet<ConnectionListener>();
    /**
     * Separate from the monitor that dispose uses, so reading the remote never waits on disposal.
     */
    private final Object remoteLock = new Object();
    private RemoteInterface remote;
    private volatile boolean disposed;

    protected ConnectionFactory() {
    }
    
    /**
     * Initializes the connection factory with the supplied configuration.
     *
     * @param props Configuration
     */
    public abstract void init(Properties props);

    /**
     * Gets the remote connection.
     *
     * @return Remote connection, null if not connected
     */
    public RemoteInterface getRemote() {
        synchronized (remoteLock) {
            return remote;
        }
    }

    /**
     * Checks if a remote is set.
     *
     * @return True if the remote is set
     */
    public boolean isConnected() {
        return getRemote() != null;
    }
    
    /**
     * Adds the connection listener to receive notifications when the
     * connection status changes.
     *
     * @param l Listener
     */
    public void addConnectionListener(ConnectionListener l) {
        if (l == null) {
            throw new NullPointerException();
        }
        listeners.add(l);
    }    
    
    /**
     * Removes the connection listener.
     *
     * @param l Listener
     */
    public void removeConnectionListener(ConnectionListener l) {
        if (l == null) {
            throw new NullPointerException();
        }
        listeners.remove(l);
    }    
    
    /**
     * Only RuntimeException is caught; an Error stops the remaining listeners. Listeners run on
     * the thread that called setRemote.
     */
    private void fireConnectionChanged(boolean connected) {
        for (ConnectionListener l : listeners) {
            try {
                l.connectionChanged(connected);
            }
            catch (RuntimeException ex) {
                log.log(Level.SEVERE, "Callback failed", ex);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return disposed;
    }

    @Override
    public final void dispose() {
        // Synchronizes on this, not remoteLock. disposeImpl runs at most once, outside the lock.
        synchronized (this) {
            if (disposed) {
                return;
            }
            disposed = true;
        }
        disposeImpl();
    }
    
    /**
     * Performs the actual work of disposing this object.
     */
    protected void disposeImpl() {
    }

    protected void setRemote(RemoteInterface remote) {
        // Lock is released before listeners run, so a listener may see a newer remote than the one
        // it was told about.
        synchronized(remoteLock) {
           this.remote = remote;
        }
        // Fires on every call, even when the value has not changed, for example null followed by
        // null.
        if (remote != null) {
            log.log(Level.INFO, "Connected to {0}", remote);
            fireConnectionChanged(true);
        }
        else {
            log.info("Disconnected");
            fireConnectionChanged(false);
        }
    }

    /**
     * Creates a connection factory based on a configuration property.
     *
     * @param props Configuration properties
     * @return Connection factory
     */
    public static ConnectionFactory newInstance(Properties props) {
        // The property must name a ConnectionFactory subclass with a public no-argument
        // constructor.
        String name = props.getProperty("dmq.connection-factory");
        if (name == null) {
            throw new IllegalArgumentException("Invalid property 'dmq.connection-factory'");
        }
        log.log(Level.CONFIG, "Using {0}", name);
        try {
            // Any failure, including a class of the wrong type, is rethrown as a RuntimeException.
            return (ConnectionFactory)Class.forName(name).newInstance();
        }
        catch (Exception ex) {
            throw new RuntimeException("Cannot create connection factory", ex);
        }
    }
}
