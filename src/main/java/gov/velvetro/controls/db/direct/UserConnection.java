/*
 * Wraps a pooled ReusableConnection lent to one user, tracking every statement it creates and
 * undoing session settings when the user closes it. Each create or prepare call wraps the driver's
 * statement in an inner class that registers itself in statementSet when built and removes itself
 * on close. add and remove lock on the connection. close takes and replaces the set under that
 * lock, closes the taken statements, resets only the settings whose setters raised a flag, then
 * always marks the pooled connection idle and disposes this wrapper. finalize closes a wrapper
 * still left open.
 */
package gov.velvetro.controls.db.direct;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserConnection extends DelegatingConnection {
    private static final Logger logger = Logger.getLogger(UserConnection.class.getName());

    /**
     * Not final because close replaces it with an empty set. All access goes through this object's
     * monitor.
     */
    private StatementSet statementSet;
    private final ReusableConnection reusableConnection;

    private synchronized void add(Statement statement) {
        statementSet.add(statement);
    }

    private synchronized void remove(Statement statement) {
        statementSet.remove(statement);
    }

    /**
     * getConnection returns this wrapper rather than the driver connection, so code that reaches
     * the connection through a statement lands on the tracked wrapper.
     */
    private class UserStatement extends DelegatingStatement<Statement> {
        public UserStatement(Statement statement) {
            super(statement);
            logger.fine("Creating " + getClass().getSimpleName() + ": " + UserConnection.this);
            // Registration happens in the constructor, so every wrapper built by createStatement
            // is tracked before the caller gets it.
            add(this);
        }

        public UserConnection getConnection() {
            return UserConnection.this;
        }

        /**
         * Removes itself before closing the delegate. When UserConnection.close drives this, the
         * statement is no longer in the replacement set, so remove returns false and nothing
         * changes.
         */
        @Override public void close() throws SQLException {
            remove(this);
            logger.fine("Closing " + getClass().getSimpleName() + ": " + UserConnection.this);
            super.close();
        }
    }

    private class UserPreparedStatement extends DelegatingPreparedStatement<PreparedStatement> {
        public UserPreparedStatement(PreparedStatement statement) {
            super(statement);
            logger.fine("Creating " + getClass().getSimpleName() + ": " + UserConnection.this);
            add(this);
        }

        public UserConnection getConnection() {
            return UserConnection.this;
        }

        @Override public void close() throws SQLException {
            remove(this);
            logger.fine("Closing " + getClass().getSimpleName() + ": " + UserConnection.this);
            super.close();
        }
    }

    private class UserCallableStatement extends DelegatingCallableStatement {
        public UserCallableStatement(CallableStatement statement) {
            super(statement);
            logger.fine("Creating " + getClass().getSimpleName() + ": " + UserConnection.this);
            add(this);
        }

        public UserConnection getConnection() {
            return UserConnection.this;
        }

        @Override public void close() throws SQLException {
            remove(this);
            logger.fine("Closing " + getClass().getSimpleName() + ": " + UserConnection.this);
            super.close();
        }
    }

    private class UserDatabaseMetaData extends DelegatingDatabaseMetaData {
        public UserDatabaseMetaData(DatabaseMetaData databaseMetaData) {
            super(databaseMetaData);
        }

        public UserConnection getConnection() {
            return UserConnection.this;
        }
    }

    /**
     * Each flag is raised by its setter when the value moves away from what close restores:
     * autoCommit true, null catalog, READ_COMMITTED, empty type map, and read-write.
     */
    private boolean needRestoreAutoCommit = false;
    private boolean needRestoreCatalog = false;
    private boolean needRestoreIsolation = false;
    private boolean needRestoreTypeMap = false;
    private boolean needRestoreReadOnly = false;

    /**
     * Built eagerly so its stack trace records where the connection was created. Only finalize
     * logs it.
     */
    private final Exception exception = new Exception("Stack trace from connection creation thread");

    protected UserConnection(ReusableConnection reusableConnection) {
        super(reusableConnection);
        this.reusableConnection = reusableConnection;
        this.statementSet = new StatementSet();
        logger.fine("Creating " + getClass().getSimpleName() + ": " + this);
    }

    /**
     * Does nothing when the connection is already closed. Otherwise it logs the creation stack
     * trace as a warning and runs the normal close.
     */
    @Override protected void finalize() throws SQLException {
        if (isClosed()) return;
        logger.log(Level.WARNING, "Finalizing open connection: " + this, exception);
        close();
    }

    /**
     * Returns at once when isClosed reports closed. The set is taken and replaced under the lock,
     * so statements closing on other threads change the new set, not the array being iterated.
     */
    @Override public void close() throws SQLException {
        if (isClosed()) return;

        try {
            logger.fine("Returning connection to pool: " + this);
            Statement [] statements;
            synchronized (this) {
                statements = statementSet.toArray();
                statementSet = new StatementSet();
            }
            // If any statement close throws, the remaining closes and the restores are skipped,
            // but the finally block still runs.
            for (Statement statement : statements)
                statement.close();

            // The restores call this class's own setters, which also clear the flags:
            // setAutoCommit(true) sets needRestoreAutoCommit back to false.
            if (needRestoreAutoCommit)
                setAutoCommit(true);

            if (needRestoreCatalog)
                setCatalog(null);

            if (needRestoreIsolation)
                setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);

            if (needRestoreTypeMap)
                setTypeMap(new HashMap<String, Class<?>>());

            if (needRestoreReadOnly)
                setReadOnly(false);

            clearWarnings();
        } finally {
            // Runs even when closing a statement or restoring a setting failed, so the pooled
            // connection is marked idle in every case.
            reusableConnection.setIdle(true);
            logger.fine("Closing " + getClass().getSimpleName() + ": " + this);
            dispose();
        }
    }

    @Override public void setAutoCommit(boolean autoCommit) throws SQLException {
        logger.fine("Setting autoCommit to " + autoCommit + ": " + this);
        // Tracks only the last call: calling false and then true leaves nothing to restore.
        needRestoreAutoCommit = !autoCommit;
        super.setAutoCommit(autoCommit);
    }

    @Override public void setCatalog(String catalog) throws SQLException {
        logger.fine("Setting catalog to " + catalog + ": " + this);
        needRestoreCatalog = catalog != null;
        super.setCatalog(catalog);
    }

    @Override public void setTransactionIsolation(int level) throws SQLException {
        logger.fine("Setting isolation to " + level + ": " + this);
        needRestoreIsolation = level != Connection.TRANSACTION_READ_COMMITTED;
        super.setTransactionIsolation(level);
    }

    @Override public void setTypeMap(Map<String,Class<?>> map) throws SQLException {
        logger.fine("Setting TypeMap: " + this);
        // A null map throws NullPointerException here, before the delegate is called.
        needRestoreTypeMap = !map.isEmpty();
        super.setTypeMap(map);
    }

    @Override public void setReadOnly(boolean readOnly) throws SQLException {
        logger.fine("Setting readOnly to " + readOnly + ": " + this);
        needRestoreReadOnly = readOnly;
        super.setReadOnly(readOnly);
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return new UserDatabaseMetaData(super.getMetaData());
    }

    @Override public Statement createStatement() throws SQLException {
        return createStatement(super.createStatement());
    }

    @Override public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return createStatement(super.createStatement(resultSetType, resultSetConcurrency));
    }

    @Override public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return createStatement(super.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    /**
     * Every createStatement overload funnels through here, so overriding this one method changes
     * the wrapping for all of them.
     */
    protected Statement createStatement(Statement statement) {
        return new UserStatement(statement);
    }

    @Override public PreparedStatement prepareStatement(String sql) throws SQLException {
        return prepareStatement(super.prepareStatement(sql), sql);
    }

    @Override public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        return prepareStatement(super.prepareStatement(sql, autoGeneratedKeys), sql);
    }

    @Override public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        return prepareStatement(super.prepareStatement(sql, columnIndexes), sql);
    }

    @Override public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareStatement(super.prepareStatement(sql, resultSetType, resultSetConcurrency), sql);
    }

    @Override public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return prepareStatement(super.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql);
    }

    @Override public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        return prepareStatement(super.prepareStatement(sql, columnNames), sql);
    }

    /**
     * Every prepareStatement overload funnels through here with its SQL text. This implementation
     * wraps the statement alone.
     */
    protected PreparedStatement prepareStatement(PreparedStatement statement, String sql) {
        return new UserPreparedStatement(statement);
    }

    @Override public CallableStatement prepareCall(String sql) throws SQLException {
        return prepareCall(super.prepareCall(sql), sql);
    }

    @Override public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return prepareCall(super.prepareCall(sql, resultSetType, resultSetConcurrency), sql);
    }

    @Override public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        return prepareCall(super.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability), sql);
    }

    /**
     * Every prepareCall overload funnels through here, in the same way as prepareStatement.
     */
    protected CallableStatement prepareCall(CallableStatement statement, String sql) {
        return new UserCallableStatement(statement);
    }

    private static class StatementSet {

        /**
         * remove uses equals and drops the first match. toArray returns a snapshot in insertion
         * order.
         */
        private final Collection<Statement> collection = new LinkedList<Statement>();

        public void add(Statement statement) {
            collection.add(statement);
        }

        public boolean remove(Statement statement) {
            return collection.remove(statement);
        }

        public Statement [] toArray() {
            return collection.toArray(new Statement[0]);
        }
    }
}
