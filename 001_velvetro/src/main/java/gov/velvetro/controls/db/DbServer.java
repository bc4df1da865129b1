/*
 * Hands out one DbServer per server name, each wrapping a UniversalServer built by
 * UniversalServerFactory from the shared database properties, and caches them in a map that every
 * access locks. Each instance counts its connection and execute calls and turns raw result data
 * into CachedResultSet objects. reportStatistics walks every cached instance and appends its
 * counters plus the wrapped server's own statistics. The remaining static methods pass straight
 * through to Util for quoting and time conversion.
 */
package gov.velvetro.controls.db;

import gov.velvetro.controls.db.common.UniversalServer;
import gov.velvetro.controls.db.resultset.PostgreSQLResultSetData;
import gov.velvetro.controls.db.resultset.ResultSetData;
import gov.velvetro.controls.db.resultset.SybaseResultSetData;
import gov.velvetro.controls.db.util.Util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DbServer {
    private static final Logger logger = Logger.getLogger(DbServer.class.getName());

    /**
     * isClassBugs method implements the getClassBugs attribute.
     * 
     * @return a boolean indicating whether the logging level is finer than INFO.
     */
    public static boolean isClassBugs() {
        // Uses the effective level, so an inherited level works too.
        return logger.isLoggable(Level.CONFIG);
    }

    /**
     * setClassBugs method implements the setClassBugs attribute.
     *
     * @param bugs true sets the logging level to FINE, false to INFO.
     */
    public static void setClassBugs(boolean bugs) {
        // isClassBugs tests CONFIG, so setting FINE (finer than CONFIG) makes it return true,
        // while INFO (coarser) makes it return false; only this logger's own level is set.
        logger.setLevel(bugs ? Level.FINE : Level.INFO);
        // Logged at INFO, which passes both of the levels set on the line above.
        logger.info("Logging level set to: " + logger.getLevel());
    }


    /**
     * The cache keeps at most one DbServer per name; every read, write and iteration of it is done
     * while synchronized on it.
     */
    private static final InstanceMap instances = new InstanceMap();
    
    private static int numReportStatistics = 0;
    
    /**
     * Per-instance call counters; each convenience overload delegates to its three-argument form,
     * so a call is counted once.
     */
    private int numGetConnection = 0;
    private int numExecuteQuery = 0;
    private int numExecuteUpdate = 0;
    private int numExecute = 0;
    
    /**
     * Returns a String containing the various statistics .
     * 
     * @return String containing the various statistics
     */
    public static String reportStatistics() {
        ++numReportStatistics;
        StringBuilder stringBuilder = new StringBuilder();
        // Holding the lock while iterating keeps getPostgreSQLServer or getSybaseServer from
        // adding to the HashMap mid-loop, which would make its iterator fail.
        synchronized (instances) {
            for (DbServer instance : instances) {
                stringBuilder.append(instance.getStatistics());
            }
        }
        // Example with no instances and a first call: a newline, the "DbServer statistics:" line,
        // a tab-indented "numReportStatistics: 1", then a newline.
        return "\n" + "DbServer statistics:" + "\n\t" + "numReportStatistics: "
            + numReportStatistics + stringBuilder.toString() + "\n";
    }

    /**
     * Static fields initialize in textual order, so properties and instances must stay above ADBS
     * and BDBS, whose initializers use both.
     */
    private static final Properties properties = Util.getDbProperties();
    
    /**
     * Built during class initialization, so the first use of DbServer creates these two Sybase
     * servers.
     */
    public static final DbServer ADBS = DbServer.getSybaseServer("ADBS");
    public static final DbServer BDBS = DbServer.getSybaseServer("BDBS");


    /**
     * Any name given here is served as a PostgreSQL server.
     */
    public static  DbServer getDbServer(String serverName) {
        return getPostgreSQLServer(serverName);
    }
    
    public static DbServer getPostgreSQLServer(String serverName) {
        synchronized (instances) {
            // Check and insert happen under one lock, so two threads asking for a new name get the
            // same instance. The map is shared with getSybaseServer, so a name already registered
            // there returns that instance here.
            if (!instances.containsKey(serverName)) {
                DbServer server = new DbServer(UniversalServerFactory.getPostgreSQLServer(serverName, properties));
                instances.put(serverName, server);
            }    
            return instances.get(serverName);    
        }
    }    

    public static DbServer getSybaseServer(String sybaseServerName) {
        synchronized (instances) {
            if (!instances.containsKey(sybaseServerName)) {
                DbServer server = new DbServer(UniversalServerFactory.getSybaseServer(sybaseServerName, properties));
                instances.put(sybaseServerName, server);
            }    
            return instances.get(sybaseServerName);    
        }
    }

    public static CachedResultSet getSybaseCachedResultSet(ResultSet resultSet) throws SQLException {
        return new CachedResultSet(SybaseResultSetData.getInstance(resultSet));
    }

    public static CachedResultSet getPostgreSQLCachedResultSet(ResultSet resultSet) throws SQLException {
        return new CachedResultSet(PostgreSQLResultSetData.getInstance(resultSet));
    }

    public static String PQLQuote(String unquotedString) {
        return Util.pQLQuote(unquotedString);
    }

    public static String SQLQuote(String unquotedString) {
        return Util.sQLQuote(unquotedString);
    }

    public static String toLocalTime(Date date) {
        return Util.toJDBCString(date);
    }

    public static String toUTCTime(Date date) {
        // The fixed GMT+00:00 zone gives a UTC string, unlike toLocalTime, which uses Util's
        // default form.
        return Util.toJDBCString(date, TimeZone.getTimeZone("GMT+00:00"));
    }

    public static Date ClinksToDate(long clinkTime) {
        return Util.clinksToDate(clinkTime);
    }

    public static long DateToClinks(Date utilDate) {
        return Util.dateToClinks(utilDate);
    }

    public interface Constants {

        /**
         * Interface fields are implicitly static and final, so these refer to the same instances
         * as DbServer.ADBS and DbServer.BDBS.
         */
        DbServer ADBS = DbServer.ADBS;
        DbServer BDBS = DbServer.BDBS;

    }

    private final UniversalServer server;

    DbServer(UniversalServer server) {
        this.server = server; 
    }
    
    @Override
    public String toString() {
        return server.toString();
    }
    
    private String getStatistics() {
        return "\n" + this.toString() 
            + "\n\t" + "DbServer" + ":numGetConnection:    " + numGetConnection
            + "\n\t" + "DbServer" + ":numExecuteQuery:     " + numExecuteQuery
            + "\n\t" + "DbServer" + ":numExecuteUpdate:    " + numExecuteUpdate
            + "\n\t" + "DbServer" + ":numExecute:          " + numExecute
            + server.getStatistics();
    }

    public int getConnectExceptionCount() {
        // The count is the current size of the wrapped server's exception log.
        return server.getExceptionLog().size();
    }

    public Connection getConnection(String username, String password) throws SQLException {
        ++numGetConnection;
        return server.getConnection(username, password);
    }

    public final Connection getConnection(String username) throws SQLException {
        // Missing credentials are passed on as null; the three-argument forms decide how null is
        // handled.
        return getConnection(username, null);
    }

    public final Connection getConnection() throws SQLException {
        return getConnection(null, null);
    }
    
    public CachedResultSet executeQuery(String username, String password, String query) throws SQLException {
        ++numExecuteQuery;
        return new CachedResultSet(server.executeQuery(username, password, query));
    }

    public final CachedResultSet executeQuery(String username, String query) throws SQLException {
        return executeQuery(username, null, query);
    }

    public final CachedResultSet executeQuery(String query) throws SQLException {
        return executeQuery(null, null, query);
    }
    
    public int executeUpdate(String username, String password, String query) throws SQLException {
        ++numExecuteUpdate;
        return server.executeUpdate(username, password, query);
    }

    public final int executeUpdate(String username, String query) throws SQLException {
        return executeUpdate(username, null, query);
    }

    public final int executeUpdate(String query) throws SQLException {
        return executeUpdate(null, null, query);
    }
    
    public Object[] execute(String username, String password, String query) throws SQLException {
        ++numExecute;
        Object res[] = server.execute(username, password, query);
        // Only entries that are ResultSetData are replaced, in place in the array the server
        // returned; all other entries are left as they are.
        for (int ii = 0; ii < res.length; ii++) {
            // Cached the ResultSet if needed
            if (res[ii] instanceof ResultSetData) {
                res[ii] = new CachedResultSet((ResultSetData) res[ii]);
            }
        }
        return res;
    }

    public final Object[] execute(String username, String query) throws SQLException {
        return execute(username, null, query);
    }

    public final Object[] execute(String query) throws SQLException {
        return execute(null, null, query);
    }
    
    public boolean isDirect() {
        return server.isDirect();
    }

    /**
     * Has no locking of its own; callers synchronize on the instance. HashMap iteration order is
     * unspecified, so the server order in reportStatistics is not fixed.
     */
    private static class InstanceMap implements Iterable<DbServer> {
        
        private final Map<String, DbServer> map = new HashMap<>();

        public boolean containsKey(String serverName) {
            return map.containsKey(serverName);
        }
        
        public DbServer get(String serverName) {
            return map.get(serverName);
        }

        public void put(String serverName, DbServer instance) {
            map.put(serverName, instance);
        }
        
        @Override
        public Iterator<DbServer> iterator() {
            return map.values().iterator();
        }
    }
}
