package gov.velvetro.controls.daq.util;

/**
 * LatchedSignaler is a simple signaling utility class.
 *
 * <p>
 * <ol>
 * <li> notifyAll instead of notify is invoked for a signal
 * <li> once a signal is received, calls to waitForSignal
 * always return immediately - ie. the first signal "latches" the
 * signaler
 * </ol>
 */
public class LatchedSignaler {

    volatile boolean signaled = false;
    

    /**
     * Waits up to timeoutMillis and returns the milliseconds actually waited.
     */
    private long _wait(long timeoutMillis) {
        long t = System.currentTimeMillis();
        try {
            wait(timeoutMillis);
        } catch (InterruptedException e) {
        }
        // Wall time actually waited, so an early wake-up or interrupt leaves the rest of the
        // timeout for the caller's loop.
        return System.currentTimeMillis() - t;
    }


    public synchronized void signal() { 
        signaled = true;
        notifyAll();
    }
    

    public synchronized void waitForSignal() {
        while (!signaled) {
            // wait(0) has no timeout; the loop rechecks the flag after every wake-up.
            _wait(0);
        }

    }
    

    public synchronized boolean waitForSignal(long timeoutMillis) {
        // A timeout of zero or less returns the current state without waiting.
        while (!signaled && timeoutMillis > 0) {
            timeoutMillis -= _wait(timeoutMillis);
        }

        return signaled;
    }
    

    public synchronized boolean signaled() {
        return signaled;
    }

    @Override
    public synchronized String toString() {
        return Boolean.toString(signaled);
    }



}
