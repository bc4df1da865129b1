/*
 * Gives each user name its own Pool of connections to a wrapped DirectServer, created the first
 * time that user asks for a connection. Pool size and idle limit come from the
 * PooledServer.maxPool and PooledServer.maxIdle properties. When maxIdle is positive, each new
 * pool gets a task on this server's single timer thread that closes connections idle for at least
 * maxIdle ms. Statistics and shutdown walk every pool, and shutdown cancels the timer first.
 * Exception log and statistics are otherwise passed through from the wrapped server.
 */
package gov.velvetro.controls.db.direct;

import gov.velvetro.controls.db.common.DirectServer;
import gov.velvetro.controls.db.common.ExceptionLog;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PooledServer implements DirectServer {
    private static final Logger  logger = Logger.getLogger(PooledServer.class.getName());

    private final DirectServer   directServer;
    private final int            maxIdle;
    private final int            maxPool;
    private final PoolMap        poolMap     = new PoolMap();
    private final Timer          timer;
    private int                  numGetConnection = 0;

    public PooledServer(Properties properties, DirectServer directServer) {
        this.directServer = directServer;

        // Both default to 0; a value that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        this.maxIdle = Integer.valueOf(properties.getProperty("PooledServer.maxIdle", "0"));
        this.maxPool = Integer.valueOf(properties.getProperty("PooledServer.maxPool", "0"));

        // The true argument makes the timer thread a daemon, so it does not keep the JVM running;
        // one thread serves the idle checks of all this server's pools.
        this.timer   = new Timer(directServer + " idle connection check", true);

        logger.fine("Creating " + directServer + " pooled server" + "  Idle time: " + maxIdle + "  Pool size: " + maxPool);
    }

    public synchronized Connection getConnection(String user, String password) throws SQLException {
        // Counts every request, including ones that then wait or fail; reported by getStatistics.
        numGetConnection++;
    	// Captured by the timer task so its error log names the server and user.
    	final String name = directServer + "(" + user + ")";

        logger.fine("Retrieving pool to " + directServer + " as " + user);

        final Pool pool;

        // Pools are keyed by user only; the password goes on to the pool, which matches it per
        // connection.
        if (poolMap.containsKey(user)) {
            pool = poolMap.get(user);
        } else {
            logger.fine("Creating connection pool to " + directServer + " as " + user);
            pool = createPool(maxPool);

            // The first check runs after maxIdle ms and then every maxIdle/4 ms. For example,
            // 60000 gives checks every 15000 ms, so a connection is closed after 60 to 75 s idle.
            // Timer rejects a zero period, so a positive maxIdle must be at least 4. Zero skips the check.
            if (maxIdle > 0)
            timer.schedule(new TimerTask() {
                               public void run() {
                                   try {
                                       // Exceptions are caught because a TimerTask that throws
                                       // cancels its Timer, stopping the idle checks of every pool
                                       // on this server.
                                       pool.checkIdle(maxIdle);
                                   } catch (Exception e) {
                                       logger.log(Level.SEVERE, "Exception in " + name + " checkIdle thread", e);
                                   }
                               }
                           },
                           maxIdle,
                           maxIdle / 4);

            poolMap.put(user, pool);
        }

        return pool.getConnection(directServer, user, password);
    }

    public String toString() {
        return directServer.toString();
    }

	@Override
	public boolean allowDatalog() {
		// Reports false whatever the wrapped server says; the pool decides on logging from the
		// wrapped server itself.
		return false;
	}

	@Override
	public synchronized String getStatistics() {
		final StringBuilder sb = new StringBuilder();
		
		for (Map.Entry<String, Pool> entry : poolMap.entrySet()) {
			final Pool pool = entry.getValue();
			
			sb.append("\n\t"+entry.getKey() + ": ");
			sb.append("Pool size: "+pool.size());
			// The figure labelled "closed" is the number of idle connections in the pool.
			sb.append(" ("+pool.numIdle()+" closed)");
		}
		
		return "\n\tPooledServer:numGetConnection:    "+numGetConnection+
		       "\n\tPooledServer:numPools:    "+poolMap.size()+sb+directServer.getStatistics();
	}

    public ExceptionLog getExceptionLog() {
        return directServer.getExceptionLog();
    }

    public synchronized void shutdown() {
        logger.fine("Shutting down " + directServer + " pooled server");
        // Stops future idle checks before the pools are closed; a check already running is not
        // interrupted.
        timer.cancel();

        for (Map.Entry<String, Pool> entry : poolMap.entrySet()) {
            logger.fine("Shutting down: " + entry.getKey() + " pool");
            entry.getValue().shutdown();
        }
    }

    @Override
    public void finalize() {
        logger.fine("finalizing " + directServer + " pooled server");
    }

    /**
     * Package-private so a subclass in this package can supply a different Pool.
     */
    Pool createPool(int size) {
        return new Pool(size);
    }

    // --------------------------------------------------------------------------------

    private static class PoolMap {
        /**
         * A HashMap, so one null user name can also hold a pool.
         */
        private final Map<String, Pool> map = new HashMap<String, Pool>();

        public boolean containsKey(String key) {
            return map.containsKey(key);
        }

        public Pool get(String key) {
            return map.get(key);
        }

        public void put(String key, Pool pool) {
            map.put(key, pool);
        }

        public int size() {
            return map.size();
        }

        public Set<Map.Entry<String, Pool>> entrySet() {
            return map.entrySet();
        }
    }
}
