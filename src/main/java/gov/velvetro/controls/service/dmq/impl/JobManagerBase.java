package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.ConnectionListener;
import gov.velvetro.controls.service.dmq.Disposable;

import java.util.logging.Logger;

/**
 * A generic job manager abstract implementation. It listens to the
 * connection state of its {@linkplain RemoteAdapter} and calls
 * {@linkplain #init(Object)} on connect and {@linkplain #reset()} on
 * disconnect.
 * 
 * @param <C> the message broker connection type
 *
 */
public abstract class JobManagerBase<C> implements Disposable
{
    private static final Logger log =
        Logger.getLogger(JobManagerBase.class.getName());
    
    private class ConnectionListenerImpl implements ConnectionListener
    {
        /**
         * Synchronized on the listener, so init and reset for one manager never run at the same
         * time.
         */
        public synchronized void connectionChanged(boolean connected)
        {
            if (connected)
            {
                // initialize the manager
                C connection = getConnection();
                assert connection != null;
                
                init(connection);
                
                log.fine("Initialized " + JobManagerBase.this);
            }
            else
            {
                reset();
                
                log.fine("Reset " + JobManagerBase.this);
            }
        }
    }
    
    private final ConnectionListener listener = new ConnectionListenerImpl();
    private final RemoteAdapter<C> adapter;
    
    private boolean disposed;
    
    /**
     * Creates an instance of JobManagerBase.
     * 
     * @param adapter an adapter instance
     */
    protected JobManagerBase(RemoteAdapter<C> adapter)
    {
        if (adapter == null) throw new NullPointerException();
        this.adapter = adapter;
        // The subclass must be ready for init or reset as soon as this constructor returns. With
        // AbstractRemoteAdapter, registering does not report an existing connection; only later
        // changes arrive.
        addConnectionListener(listener);
    }
    
    /**
     * @return the remote server adapter
     */
    public RemoteAdapter<C> getAdapter()
    {
        return adapter;
    }

    /**
     * Returns the connection status managed by {@linkplain #getAdapter()}.
     * 
     * @return {@code true} only if the adapter is connected
     */
    public boolean isConnected()
    {
        return adapter.isConnected();
    }

    /**
     * Returns the adapter's current connection.
     * 
     * @return the connection instance
     */
    protected C getConnection()
    {
        return adapter.getConnection();
    }

    protected void connect()
    {
        // With AbstractRemoteAdapter this does nothing when the adapter is already connected or
        // disposed.
        adapter.connect();
    }
    
    /**
     * Re-initializes the derived manager class instance with a new 
     * connection. This method will be invoked by the internal connection
     * listener when the connection is established.
     * 
     * @param connection a non-{@code null} connection instance
     */
    abstract protected void init(C connection);

    /**
     * Resets the state of the derived manager. This method will be invoked
     * by the internal connection listener when the connection is lost.
     */
    protected abstract void reset();

    /**
     * Adds a new connection listener.
     * 
     * @param cl a connection listener
     */
    public final void addConnectionListener(ConnectionListener cl)
    {
        adapter.addConnectionListener(cl);
    }

    /**
     * Removes an existing connection listener.
     * 
     * @param cl an existing connection listener
     */
    public final void removeConnectionListener(ConnectionListener cl)
    {
        adapter.removeConnectionListener(cl);
    }
    
    /**
     * Returns this manager string representation.
     * 
     * @return this class name plus a hashcode
     */
    @Override public String toString()
    {
        return getClass().getSimpleName() + "@" + hashCode();
    }
    
    /**
     * Reports this manager current disposable state.
     * 
     * @return {@code true} if this manager is disposed 
     */
    @Override
    public boolean isDisposed()
    {
        return disposed;
    }
    
    /**
     * Disposes this manager. The manager does not dispose its adapter.
     */
    @Override
    public void dispose()
    {
        if (isDisposed()) return;
        
        // The listener is removed first so no init or reset arrives after disposal. The adapter
        // itself stays connected and running.
        removeConnectionListener(listener);
        disposed = true;
    }
}
