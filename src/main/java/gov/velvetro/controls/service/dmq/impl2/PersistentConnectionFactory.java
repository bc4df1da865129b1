/*
 * Keeps one connection open on a background thread: it calls createRemote, hands the result to
 * setRemote and waits until interrupted, then clears and disposes it and connects again. On
 * failure it waits the reconnect delay and retries, logging a full warning only for the first of a
 * run of failures. restart forces a reconnect through an interrupt, and disposal uses the same
 * interrupt to end the loop.
 */
package gov.velvetro.controls.service.dmq.impl2;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class PersistentConnectionFactory extends ConnectionFactory {
    
    
    private static final int DEFAULT_RECONNECT_DELAY = 5000;
    
    private static final Logger log = Logger.getLogger(PersistentConnectionFactory.class.getName());
    
    
    private final Thread connectThread = new ConnectThread();
    
    /**
     * Volatile because init writes it while the connect thread reads it before each retry wait.
     */
    private volatile int reconnectDelay = DEFAULT_RECONNECT_DELAY;
    
    
    @Override
    public void init(Properties props) throws IllegalStateException {
    
        if (isDisposed()) throw new DisposedObjectException();
    
        int reconDelay = Integer.parseInt(props.getProperty("dmq.reconnect-delay",
            String.valueOf(DEFAULT_RECONNECT_DELAY)));
        if (reconDelay <= 0) throw new IllegalArgumentException("Invalid property 'dmq.reconnect-delay'");
        reconnectDelay = reconDelay;
        
        // A Thread starts only once, so a second init fails here with IllegalStateException.
        try { connectThread.start(); }
        catch (IllegalThreadStateException x) {
            throw new IllegalStateException("Already initialized", x);
        }
    }
    
    
    /**
     * Interrupting the connected thread ends its wait, so the current remote is dropped and a new
     * one is created.
     */
    protected void restart() {
        if (isDisposed()) throw new DisposedObjectException();
        connectThread.interrupt();
    }
    
    
    @Override
    protected void disposeImpl() {
        connectThread.interrupt();
    }
    
    
    protected abstract RemoteInterface createRemote() throws Exception;
    
    
    private class ConnectThread extends Thread {
        
        private boolean throttle;
        
        ConnectThread() {
            super("persistent-connector");
            setUncaughtExceptionHandler(new ThreadExceptionHandler());
            log.log(Level.FINER, "Created {0} thread", getName());
        }
        
        @Override
        public void run() {
            
            for (;;) {
                
                // Clears a pending interrupt so it does not end the next wait at once, and ends
                // the loop if that interrupt came from disposal.
                if (interrupted() && isDisposed()) break;
                try {
                    RemoteInterface ri = createRemote();
                    if (ri == null) throw new NullPointerException();
                    
                    throttle = false;
                    setRemote(ri);
                    // Blocks until interrupted; the finally clears the published remote before
                    // disposing it, so none is handed out after disposal.
                    try { synchronized (this) { wait(); } }
                    finally { setRemote(null); ri.dispose(); }
                }
                catch (InterruptedException x) { }
                catch (Exception x) {
                    // After the first failure only the short message is logged at FINE until a
                    // connection succeeds and clears throttle.
                    if (throttle)
                        log.log(Level.FINE, "Still cannot connect: {0}", x.getMessage());
                    else {
                        log.log(Level.WARNING, "Cannot connect", x);
                        throttle = true;
                    }
                    // An interrupt during the retry wait skips the rest of the delay and retries
                    // at once unless disposed.
                    try { synchronized (this) { wait(reconnectDelay); } }
                    catch (InterruptedException ignored) { }
                }
                
                if (isDisposed()) break;
            }
            
            log.log(Level.FINER, "Terminated {0} thread", getName());
        }
        
        
    }
    
    
}
