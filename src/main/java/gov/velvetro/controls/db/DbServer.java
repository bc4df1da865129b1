/*
 * Gives one shared DbServer per server name, each wrapping a UniversalServer built by
 * UniversalServerFactory for Sybase or PostgreSQL. The factory methods create instances on first
 * request and cache them in a static map guarded by its own lock. Query, update and execute calls
 * pass straight through to the wrapped server, count themselves per instance, and wrap any raw
 * result data in CachedResultSet. The remaining static helpers delegate quoting and date
 * conversion to Util.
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

/**
 * This class provides access to the existing database servers and
 * allows the user to create connection, execute queries, etc. It is based on the
 * <code>UniversalServer</code> base class.
 */
@SuppressWarnings("WeakerAccess")
public class DbServer {
    private static final Logger logger = Logger.getLogger(DbServer.class.getName());

    public static boolean isClassBugs() {
        // True when the effective logger level is finer than INFO. setClassBugs() switches between FINE and
        // INFO.
        return logger.isLoggable(Level.CONFIG);
    }

    public static void setClassBugs(boolean value) {
        // Selects between FINE and INFO; the INFO message below is emitted at either level.
        logger.setLevel((value ? Level.FINE : Level.INFO));
        logger.info("Logging level set to: " + logger.getLevel());
    }

    // Map of DbServer objects and their names
    private static final InstanceMap instances = new InstanceMap();

    private static int numReportStatistics = 0;
    /**
     * Per-instance counters with no synchronization, reported by getStatistics.
     */
    private int numGetConnection = 0;       // statistics by client
    private int numExecuteQuery = 0;        // statistics by client
    private int numExecuteUpdate = 0;        // statistics by client
    private int numExecute = 0;        // statistics by client

    /**
     * Generates a report of the statistics of all known
     * database servers for the log file.
     */
    public static String reportStatistics() {
        // The loop holds the instances lock, so servers cannot be added while the report is built.
        ++numReportStatistics;
        StringBuilder b = new StringBuilder();

        //----------------------------------------
        // statistics of every known server
        //----------------------------------------
        synchronized(instances) {
            for (DbServer d : instances) {
                b.append(d.getStatistics());
            }
        }

        return "\nDbServer statistics:\n\tnumReportStatistics: " + numReportStatistics + b + "\n";
    }

    // Properties that define databases
    private static final Properties properties = Util.getDbProperties();

    /**
     * getSybaseServer returns null when the Sybase driver classes are missing, so these constants
     * can be null.
     */
    public static final DbServer ADBS = getSybaseServer("ADBS");
    public static final DbServer BDBS = getSybaseServer("BDBS");

    /**
     * Check, create and fetch all run under the instances lock, so concurrent first calls for one
     * name create just one DbServer. Only NoClassDefFoundError is caught and turned into a warning
     * and a null result.
     */
    public static DbServer getSybaseServer(String name) {
        try {
            synchronized (instances) {
                if (!instances.containsKey(name)) {
                    instances.put(name, new DbServer(UniversalServerFactory.getSybaseServer(name, properties)));
                }

                return instances.get(name);
            }
        }
        catch (NoClassDefFoundError e) {
            logger.warning("No Sybase driver found");
        }
        return null;
    }

    /**
     * Names without an explicit server type resolve to the PostgreSQL factory.
     */
    public static DbServer getDbServer(String name) {
        return getPostgreSQLServer(name);
    }

    public static DbServer getPostgreSQLServer(String name) {
        synchronized (instances) {
            if (!instances.containsKey(name)) {
                instances.put(name, new DbServer(UniversalServerFactory.getPostgreSQLServer(name, properties)));
            }

            return instances.get(name);
        }
    }

    public static CachedResultSet getSybaseCachedResultSet(ResultSet resultSet) throws SQLException {
        return new CachedResultSet(SybaseResultSetData.getInstance(resultSet));
    }

    public static CachedResultSet getPostgreSQLCachedResultSet(ResultSet resultSet) throws SQLException {
        return new CachedResultSet(PostgreSQLResultSetData.getInstance(resultSet));
    }

    public static String PQLQuote(String text) {
        return Util.pQLQuote(text);
    }

    public static String SQLQuote(String text) {
        return Util.sQLQuote(text);
    }

    public static String toLocalTime(Date date) {
        return Util.toJDBCString(date);
    }

    public static String toUTCTime(Date date) {
        // Formats in the fixed GMT+00:00 zone, whereas toLocalTime uses Util's default
        // single-argument form.
        return Util.toJDBCString(date, TimeZone.getTimeZone("GMT+00:00"));
    }

    public static Date ClinksToDate(long timestamp) {
        return Util.clinksToDate(timestamp);
    }

    public static long DateToClinks(Date date) {
        return Util.dateToClinks(date);
    }

    /**
     * Lets implementing classes refer to ADBS and BDBS without qualification; the fields alias the
     * same instances as DbServer's constants.
     */
    public interface Constants {
        DbServer ADBS = DbServer.ADBS;
        DbServer BDBS = DbServer.BDBS;
    }

    // Base model object providing underlying interface to DB server
    private final UniversalServer server;

    /**
     * Package-private, so other code obtains instances through the caching factory methods.
     */
    DbServer(UniversalServer server) {
        this.server = server;
    }

    @Override
    public String toString() {
        return server.toString();
    }

    private String getStatistics() {
        // The wrapped server's own statistics text is appended directly after the numExecute
        // value.
        return "\n" + this + "\n" +
            "\tDbServer:numGetConnection:    " + numGetConnection + "\n" +
            "\tDbServer:numExecuteQuery:     " + numExecuteQuery + "\n" +
            "\tDbServer:numExecuteUpdate:    " + numExecuteUpdate + "\n" +
            "\tDbServer:numExecute:          " + numExecute +
            server.getStatistics();
    }

    public int getConnectExceptionCount() {
        // Counts the entries in the wrapped server's exception log, not the calls to
        // getConnection.
        return server.getExceptionLog().size();
    }

    public Connection getConnection(String database, String user) throws SQLException {
        ++numGetConnection;
        return server.getConnection(database, user);
    }

    /**
     * The shorter overloads pass null for the missing database and user and are final, so each
     * call goes through the three-argument method and its counter.
     */
    public final Connection getConnection(String database) throws SQLException {
        return this.getConnection(database, null);
    }

    public final Connection getConnection() throws SQLException {
        return this.getConnection(null, null);
    }

    public CachedResultSet executeQuery(String database, String user, String sql) throws SQLException {
        ++numExecuteQuery;
        return new CachedResultSet(server.executeQuery(database, user, sql));
    }

    public final CachedResultSet executeQuery(String database, String sql) throws SQLException {
        return this.executeQuery(database, null, sql);
    }

    public final CachedResultSet executeQuery(String sql) throws SQLException {
        return this.executeQuery(null, null, sql);
    }

    public int executeUpdate(String database, String user, String sql) throws SQLException {
        ++numExecuteUpdate;
        return server.executeUpdate(database, user, sql);
    }

    public final int executeUpdate(String database, String sql) throws SQLException {
        return this.executeUpdate(database, null, sql);
    }

    public final int executeUpdate(String sql) throws SQLException {
        return this.executeUpdate(null, null, sql);
    }

    /**
     * The returned array is the one from the wrapped server, with each ResultSetData element
     * replaced in place by a CachedResultSet. Other elements are returned unchanged.
     */
    public Object[] execute(String database, String user, String sql) throws SQLException {
        ++numExecute;
        Object[] results = server.execute(database, user, sql);

        //----------------------------------------
        // wrap raw result set data into cached result sets
        //----------------------------------------
        for (int i = 0; i < results.length; ++i) {
            if (results[i] instanceof ResultSetData) {
                results[i] = new CachedResultSet((ResultSetData)results[i]);
            }
        }
        return results;
    }

    public final Object[] execute(String database, String sql) throws SQLException {
        return this.execute(database, null, sql);
    }

    public final Object[] execute(String sql) throws SQLException {
        return this.execute(null, null, sql);
    }

    public boolean isDirect() {
        return server.isDirect();
    }

    /**
     * Holds no lock of its own; every use in this class is inside synchronized(instances),
     * including iteration in reportStatistics.
     */
    private static class InstanceMap implements Iterable<DbServer> {
        private final Map<String, DbServer> map = new HashMap<>();

        public boolean containsKey(String key) {
            return map.containsKey(key);
        }

        public DbServer get(String key) {
            return map.get(key);
        }

        public void put(String key, DbServer value) {
            map.put(key, value);
        }

        @Override
        public Iterator<DbServer> iterator() {
            return map.values().iterator();
        }
    }
}
