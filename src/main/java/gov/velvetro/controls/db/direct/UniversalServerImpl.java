/*
 * Runs SQL text on connections from a wrapped DirectServer and turns each result set into
 * ResultSetData through the Cache given at construction. Each query, update or execute call takes
 * its own connection and closes it in a finally block. execute walks every result of one statement
 * and returns them in order as Integer update counts and ResultSetData objects. Statistics,
 * exception log, connections and the datalog flag come straight from the wrapped server.
 */
package gov.velvetro.controls.db.direct;

import gov.velvetro.controls.db.common.DirectServer;
import gov.velvetro.controls.db.common.ExceptionLog;
import gov.velvetro.controls.db.common.UniversalServer;
import gov.velvetro.controls.db.resultset.ResultSetData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UniversalServerImpl implements UniversalServer {
    private static final Logger logger = Logger.getLogger(UniversalServerImpl.class.getName());

    private final DirectServer  directServer;
    private final Cache         cache;

    public UniversalServerImpl(DirectServer directServer, Cache cache) {
        this.directServer = directServer;
        this.cache        = cache;
    }

    public String toString() {
        return directServer.toString();
    }
    
    public String getStatistics() {
    	return directServer.getStatistics();
    }

    public ExceptionLog getExceptionLog() {
        return directServer.getExceptionLog();
    }

    public Connection getConnection(String user, String password) throws SQLException {
        return directServer.getConnection(user, password);
    }

    public ResultSetData executeQuery(String user, String password, CharSequence sql) throws SQLException {
        Connection connection = getConnection(user, password);

        try {
            // The level check avoids building the message string, which may hold long SQL, when
            // FINER is off.
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Query: " + sql);
            }

            // The cache reads the result set here, while the connection is still open; only the
            // converted data is returned.
            ResultSetData rsData = cache.get(connection.createStatement().executeQuery(sql.toString()));

            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Result set: " + rsData);
            }

            return rsData;
        } finally {
            // A failed close is ignored so it cannot replace the returned value or an exception
            // already thrown by the statement.
            try { connection.close(); } catch (SQLException e) {}
        }
    }

    public int executeUpdate(String user, String password, CharSequence sql) throws SQLException {
        Connection connection = getConnection(user, password);

        try {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Update: " + sql);
            }

            int updateCount = connection.createStatement().executeUpdate(sql.toString());
            logger.finer("Update count: " + updateCount);

            return updateCount;
        } finally {
            try { connection.close(); } catch (SQLException e) {}
        }
    }

    public Object[] execute(String user, String password, CharSequence sql) throws SQLException {
        Connection connection = getConnection(user, password);

        try {
            Statement statement = connection.createStatement();

            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Execute: " + sql);
            }

            statement.execute(sql.toString());

            ExecuteList executeList = new ExecuteList();

            // Under JDBC, when the first result is a result set the update count is -1; a result
            // that is an update count gives a null result set.
            int      updateCount = statement.getUpdateCount();
            ResultSet resultSet   = statement.getResultSet();

            // The loop ends only when both signal no result (count -1 and no result set), the JDBC
            // end-of-results condition; "UPDATE ...; SELECT ..." would give [count, rsData].
            while ((updateCount >= 0) || (resultSet != null)) {
                if (updateCount >= 0) {
                    logger.finer("Update count: " + updateCount);
                    // The int is boxed to an Integer in the returned array.
                    executeList.add(updateCount);
                }

                if (resultSet != null) {
                    ResultSetData rsData = cache.get(resultSet);

                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Result set: " + rsData);
                    }

                    executeList.add(rsData);
                }

                // getMoreResults closes the current result set, which is why the cache has already
                // read it above.
                statement.getMoreResults();
                updateCount = statement.getUpdateCount();
                resultSet   = statement.getResultSet();
            }

            return executeList.toArray();
        } finally {
            try { connection.close(); } catch (SQLException e) {}
        }
    }

    public boolean isDirect() {
        return true;
    }

    public boolean allowDatalog() {
        return directServer.allowDatalog();
    }

    // --------------------------------------------------------------------------------

    private static class ExecuteList {
        /**
         * A LinkedList keeps results in the order the statement produced them.
         */
        final Collection<Object> list = new LinkedList<Object>();

        public void add(ResultSetData rsData) {
            list.add(rsData);
        }

        public void add(int i) {
            list.add(i);
        }

        public Object[] toArray() {
            return list.toArray();
        }
    }

    /**
     * Converts a live result set into ResultSetData; it is called while the statement's connection
     * is still open.
     */
    public interface Cache {
        public ResultSetData get(ResultSet resultSet) throws SQLException;
    }
}
