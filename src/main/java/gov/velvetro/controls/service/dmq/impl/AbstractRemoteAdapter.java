package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.ConnectionListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An abstract remote server adapter providing a connection to a remote server. 
 * It encapsulates the {@link #connect() connect()} operation implementation 
 * that must be provided by the {@linkplain #connectImpl()} method in a 
 * subclass. Whenever a connection attempt fails or the connection is lost,
 * this class schedules a new {@linkplain #connect() connect()} attempt on an
 * internal worker thread after the {@linkplain #getReconnectDelay() reconnect
 * delay}.
 */
public abstract class AbstractRemoteAdapter<C> implements RemoteAdapter<C>
{
    /** The default delay for the reconnection task */
    public static final int DEFAULT_RECONNECT_DELAY = 5000; // 5 sec reconnect
    
    private static final Logger log = 
        Logger.getLogger(AbstractRemoteAdapter.class.getName());

    private static long lastMail;
    private static int nMail;
    private static boolean mailError;
    private static final int MAX_MAIL = 1000;
    
    private final ScheduledExecutorService exec;
    private final Set<ConnectionListener> listeners = 
        new CopyOnWriteArraySet<ConnectionListener>();
    private final ConnectionTask task = new ConnectionTask();
    private final String realm;
    
    private C connection;
    private int delay = DEFAULT_RECONNECT_DELAY;
    private boolean disposed;
    private boolean failed;
    
    /**
     * Creates an instance of AbstractRemoteAdapter. A default value of 5000 ms 
     * assigned for the {@linkplain #getReconnectDelay() reconnect delay}. The 
     * client can use the {@code dmq.reconnect-delay} system property to set a 
     * custom delay.
     * 
     * @param realm the remote server's realm name if applicable
     */
    protected AbstractRemoteAdapter(String realm)
    {
        // The property is applied before the worker exists. A non-numeric value throws
        // NumberFormatException and a negative one throws IllegalArgumentException, both out of
        // the constructor.
        String delay = System.getProperty("dmq.reconnect-delay");
        
        if (delay != null) {
            setReconnectDelay(Integer.parseInt(delay));
        }
        
        // One daemon thread runs every retry, so reconnect attempts never overlap and do not keep
        // the JVM alive. The thread name uses toString, the class name plus hashCode.
        exec = Executors.newSingleThreadScheduledExecutor(
            new DaemonThreadFactory(this + " worker thread"));
        
        this.realm = realm;
    }

    @Override public String getRealm()
    {
        return realm;
    }

    /**
     * Obtains the reconnection task delay. 
     * 
     * @return the reconnection task delay, in milliseconds.
     */
    public final int getReconnectDelay()
    {
        return delay;
    }
    
    /**
     * Sets the reconnection task delay. Once the connection attempt fails,
     * the adapter waits for the specified amount of time until it restarts
     * the reconnection process.
     * 
     * @param delay a zero or positive integer value specifying the reconnection 
     * delay in milliseconds
     * 
     * @throws IllegalArgumentException if the passed {@code delay} value is 
     * negative
     */
    public final void setReconnectDelay(int delay)
    {
        // Zero is accepted and makes each retry run as soon as the worker is free.
        if (delay < 0) {
            throw new IllegalArgumentException("Negative reconnect delay");
        }
        
        this.delay = delay;
    }
    
    /**
     * Returns the connection instance that this adapter currently holds.
     * 
     * @return the current connection, or {@code null} if not connected
     */
    @Override
    public C getConnection()
    {
        return connection;
    }
    
    /**
     * Reports if the adapter managed resources are in "connected" state.
     * 
     * @return {@code true} if this adapter is in a "connected" state
     */
    @Override
    public boolean isConnected()
    {
        return connection != null;
    }
    
    /**
     * Adds a new connection listener to the adapter's listeners list.
     * This implementation uses the 
     * {@linkplain java.util.concurrent.CopyOnWriteArraySet CopyOnWriteArraySet}
     * to store them internally.
     * 
     * @param listener a non-{@code null} connection listener to add to the
     * list
     * 
     * @throws NullPointerException if the {@code listener} value is {@code null}
     */
    @Override
    public void addConnectionListener(ConnectionListener listener)
    {
        if (listener == null) {
            throw new NullPointerException();
        }
        
        listeners.add(listener);
    }

    /**
     * Removes an existing connection listener.
     * 
     * @param listener a non-{@code null} connection listener to remove
     * @throws NullPointerException if the {@code listener} value is {@code null}
     */
    @Override
    public void removeConnectionListener(ConnectionListener listener)
    {
        if (listener == null) {
            throw new NullPointerException();
        }

        listeners.remove(listener);
    }

    /**
     * Reports if this adapter is disposed.
     * 
     * @return {@code true} if this adapter has been disposed
     */
    @Override
    public boolean isDisposed()
    {
        return disposed;
    }
    
    /**
     * Disposes this adapter. Once the {@linkplain #dispose()} operation is
     * invoked, this adapter stops its internal worker thread.
     */
    @Override
    synchronized public void dispose()
    {
        if (isDisposed()) return;
        
        disposed = true;
        // Cancels any pending retry and interrupts one in progress. After this, connect returns at
        // once because the disposed check comes first.
        exec.shutdownNow();
    }

    /**
     * Attempts to connect. Once a connection attempt fails, the 
     * reconnection task will invoke this method until the 
     * {@linkplain #connectImpl()} succeeds.
     */
    @Override
    final synchronized public void connect()
    {
        // No ops if the adapter is already connected or disposed
        if (isDisposed() || isConnected()) return;

        log.finer("Connecting");
        
        try {
            // isConnected only turns true once subclass code calls setConnection. Returning
            // normally here just ends the retry cycle.
            connectImpl();
            // Cleared on success so the next failure is again logged as a warning.
            failed = false;
        }
        catch (Exception e)
        {
            // Each failure schedules exactly one retry, and that retry calls connect again. This
            // keeps retrying until success or dispose.
            scheduleConnection();
            
            // Log the warning only once
            if (failed) {
                log.fine("Still cannot connect: " + e.getMessage());
            } else {
                log.log(Level.WARNING, "Cannot connect to message broker: " + 
                    e.getMessage(), e);
                // Later failures log at FINE until a successful connect clears the flag.
                failed = true;
            }
        }
    }

    /**
     * Clears the connection reference, notifies the listeners and schedules
     * the reconnection task to be run in a {@linkplain #delay reconnection
     * delay} interval. Does nothing if the adapter is disposed or not
     * connected.
     */
    final protected void connectionLost()
    {
        // A second loss report, or one after dispose, does not schedule extra retries.
        if (isDisposed() || !isConnected()) return;
        
        log.info("Connection lost");
        
        // Listeners hear "disconnected" before the retry is scheduled.
        setConnection(null);
        scheduleConnection();
    }
    
    /**
     * Initiates an actual remote server connection. The concrete subclass
     * implements it.
     */
    abstract protected void connectImpl() throws Exception;

    /**
     * Sets the connection context and notifies the listeners if it changed.
     * 
     * @param connection a connection instance, or {@code null} if disconnected
     */
    final protected synchronized void setConnection(C connection)
    {
        // This is a null-safe equals check, so setting the same connection again, or null twice,
        // sends no notification.
        if (connection == null ? this.connection == null : 
            connection.equals(this.connection)) return;
        
        this.connection = connection;

        log.info(connection != null ? "Connected" : "Disconnected");
        
        // Listeners run while this adapter's monitor is held. Re-entering connect or setConnection
        // on the same thread works, but a listener that waits on another thread needing this
        // monitor blocks forever.
        fireConnectionChanged(connection != null);
    }

    /**
     * Sends notifications to all callbacks registered with the connection
     * listeners list. Every time the connection state is changed, this 
     * adapter will call this method to forward a notification and inform
     * the clients about the change.
     * 
     * @param connected when {@code true}, indicates that the connection
     * has been established
     */
    private void fireConnectionChanged(boolean connected) {
        // The try covers the whole loop, so one failing listener skips the ones after it in that
        // round.
        try {
            for (ConnectionListener listener: listeners) {
                listener.connectionChanged(connected);
            }
        }
        catch (Throwable e) {
            // Never let a callback failure propagate
            log.log(Level.SEVERE, "Callback failed", e);
        }
    }
    
    /**
     * Schedules the reconnection, in a {@linkplain #delay reconnection delay} 
     * interval.
     */
    private void scheduleConnection()
    {
        // Every call queues a separate run. Surplus runs are harmless because connect returns
        // early once connected.
        exec.schedule(task, delay, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Returns a string representation of the adapter identity.
     * 
     * @return a string identifying this adapter
     */
    @Override public String toString() {
        return getClass().getSimpleName() + "@" + hashCode();
    }
    
    private class ConnectionTask implements Runnable
    {
        public void run()
        {
            try {
                // A one-shot scheduled task's exception would only sit in its unread future, so it
                // is logged here instead.
                connect();
            } catch (Throwable e) {
                log.log(Level.SEVERE, "Task execution failed", e);
            }
        }
    }
}
