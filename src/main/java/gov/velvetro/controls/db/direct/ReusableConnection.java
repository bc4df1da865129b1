/*
 * A delegating connection that records whether it is idle and since when; the pool reads both to
 * choose connections to reuse or expire. setIdle wakes every thread waiting on the shared synch
 * object, and close or a failed isClosed always ends in dispose.
 */
package gov.velvetro.controls.db.direct;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReusableConnection extends DelegatingConnection {
    private static final Logger  logger    = Logger.getLogger(ReusableConnection.class.getName());

    private final String         name;

    /**
     * Stays 0 until the first setIdle(true), so until then idleTime returns milliseconds since the
     * epoch.
     */
    private long                 idleSince = 0;
    private boolean              idle      = false;

    /**
     * The object notified when the idle state changes; the pool passes itself.
     */
    private final Object synchObject;

    protected ReusableConnection(String name, Object synchObject, Connection connection) {
        super(connection);
        this.name        = name;
        this.synchObject = synchObject;
    }

    public String toString() {
        return name;
    }

    public synchronized boolean isIdle() {
        return idle;
    }

    public void setIdle(boolean idle) {
        synchronized (this) {
            this.idle = idle;

            if (idle) {
                idleSince = System.currentTimeMillis();
            }
        }

        // The two locks are taken one after the other, never nested; waiters are notified on both
        // idle and busy changes.
        synchronized (synchObject) {
            synchObject.notifyAll();
        }
    }

    public synchronized long idleTime() {
        // Milliseconds since the last setIdle(true).
        return System.currentTimeMillis() - idleSince;
    }

    // If the state check fails, the connection is unusable, so
    // dispose of it as soon as we notice.

    public synchronized boolean isClosed() {
        try {
            return super.isClosed();
        } catch (SQLException e) {
            logger.log(Level.WARNING, "isClosed method failed: " + this, e);
            dispose();
            return true;
        }
    }

    // Since the connection has been closed, we need to dispose of it
    // even if the close fails

    public synchronized void close() {
        try {
            super.close();
        } catch (SQLException e) {
            logger.log(Level.WARNING, "close method failed: " + this, e);
        } finally {
            dispose();
        }
    }
}
