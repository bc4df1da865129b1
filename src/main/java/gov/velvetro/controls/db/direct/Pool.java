/*
 * Keeps a bounded list of connections opened through a server, each remembered with the password
 * it was opened with. getConnection blocks in wait() until getRawConnection can reuse an idle
 * connection with the same password, open a new one below the limit, or replace an idle connection
 * opened with another password. Each connection is built with this pool as its synch object, so
 * setIdle on any connection wakes the waiters. checkIdle picks expired idle connections under the
 * pool lock and closes them after releasing it.
 */
package gov.velvetro.controls.db.direct;

import gov.velvetro.controls.db.common.DirectServer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;

public class Pool {
    private static final Logger  logger  = Logger.getLogger(Pool.class.getName());

    private final ConnectionSet connectionSet = new ConnectionSet();
    /**
     * Keyed by identity, so each connection maps to its own password even if two connections
     * compare equal.
     */
    private final Map<ReusableConnection, String> passwords = new IdentityHashMap<ReusableConnection, String>();
    private final int           maxPool;

    public Pool(int maxPool) {
    	assert maxPool > 0 : "Pool Size must be > zero";
        this.maxPool = maxPool;
    }

    public synchronized Connection getConnection(DirectServer server, String user, String password) throws SQLException {
        // Boolean.getBoolean is true only when the system property holds "true", ignoring case;
        // any other value or no property gives false.
        boolean suppress = Boolean.getBoolean("SuppressClientDatabaseStatistics");

        ReusableConnection rawConnection;
        // A loop rather than one wait: after notifyAll several waiters wake, and a connection
        // freed for one may already be taken, so each rechecks.
        while ((rawConnection = getRawConnection(server, user, password)) == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so code above the SQLException can still see it.
                Thread.currentThread().interrupt();
                throw new SQLException("Interrupted while waiting for available connection", e);
            }
        }

        // Statistics are skipped when the property is set or the server disallows them; only then
        // is the plain UserConnection wrapper returned.
        return (suppress || !server.allowDatalog()) ? new UserConnection(rawConnection) : new LoggingConnection(rawConnection);
    }

    private ReusableConnection getRawConnection(DirectServer server, String user, String password) throws SQLException {
        ReusableConnection stale = null;

        // The first idle connection with a matching password is reused at once; otherwise the
        // first idle one with another password is kept as the candidate to replace.
        for (ReusableConnection connection : connectionSet) {
            if (connection.isIdle()) {
                if (sameText(passwords.get(connection), password)) {
                    logger.fine("Reopenning connection from pool: " + connection);
                    connection.setIdle(false);
                    return connection;
                } else if (stale == null) {
                    stale = connection;
                }
            }
        }

        // Full with nothing idle: null makes getConnection wait for a connection to go idle.
        if (size() == maxPool && stale == null) {
            return null;
        }

        // Opened before the stale connection is removed, so if this throws the pool is left
        // unchanged.
        Connection rawConnection = server.getConnection(user, password);

        // Reaching here at full size means the check above found a stale connection, so stale is
        // non-null.
        if (size() == maxPool) {
            logger.fine("Disposing idle connection opened with other credentials: " + stale);
            connectionSet.remove(stale);
            passwords.remove(stale);
            stale.close();
        }

        // Passing this pool as the synch object is what lets setIdle notify waiters in
        // getConnection.
        ReusableConnection connection = new ReusableConnection(server + "(" + user + ")", this, rawConnection);
        connectionSet.add(connection);
        passwords.put(connection, password);
        logger.fine("Created new pooled connection (size: " + size() + ") to " + connection);

        return connection;
    }

    /**
     * Null-safe equality: two null passwords match, a null and a non-null do not.
     */
    private static boolean sameText(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public synchronized int size() {
        return connectionSet.size();
    }

    public synchronized int numIdle() {
        int cnt = 0;

        for (ReusableConnection connection : connectionSet) {
            if (connection.isIdle()) {
                cnt++;
            }
        }

        return cnt;
    }

    /**
     * Not synchronized: connections are closed after getIdle releases the pool lock, so close does
     * not run while the lock is held.
     */
    public void checkIdle(int minIdleTime) {
        for (ReusableConnection connection : getIdle(minIdleTime)) {
            connection.close();
        }
    }

    private synchronized ConnectionSet getIdle(int minIdleTime) {
        ConnectionSet idleSet = new ConnectionSet();

        int size = size();

        for (Iterator<ReusableConnection> i = connectionSet.iterator(); i.hasNext();) {
            ReusableConnection connection = i.next();

            // Both values are milliseconds; with minIdleTime 60000 a connection idle for 59999 ms
            // stays and one idle for 60000 ms goes.
            if (connection.isIdle() && connection.idleTime() >= minIdleTime) {
                // The decremented local count only feeds the log message; the real size drops
                // through i.remove below.
                logger.fine("Disposing idle connection from pool: " + connection + " (" + --size + " remaining)");
                idleSet.add(connection);
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                i.remove();
                passwords.remove(connection);
            }
        }

        return idleSet;
    }

    public synchronized void shutdown() {
        for (ReusableConnection connection : connectionSet) {
            logger.fine("Disposing connection (shutdown): " + connection);
            connection.close();
        }
    }

    /**
     * LinkedList wrapper whose remove matches by identity and drops only the first entry that is
     * the same object.
     */
    private static class ConnectionSet implements Iterable<ReusableConnection> {
        private final Collection<ReusableConnection> set = new LinkedList<ReusableConnection>();

        public void add(ReusableConnection connection) {
            set.add(connection);
        }

        public void remove(ReusableConnection connection) {
            for (Iterator<ReusableConnection> i = set.iterator(); i.hasNext();) {
                if (i.next() == connection) {
                    i.remove();
                    return;
                }
            }
        }

        public Iterator<ReusableConnection> iterator() {
            return set.iterator();
        }

        public int size() {
            return set.size();
        }
    }
}
