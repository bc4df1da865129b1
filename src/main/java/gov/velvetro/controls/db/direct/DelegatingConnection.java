/*
 * Presents a JDBC Connection that hands each call, with its arguments and result unchanged, to a
 * target connection held in one volatile field. Every method reads that field once, when the call
 * starts, and the call goes to whatever instance the field holds at that moment. After
 * construction, dispose() is the only code that writes the field: it installs a fresh
 * DeadConnection, and later calls go there instead of to the original. Statements, metadata,
 * savepoints and other returned objects come straight from the target and are not wrapped.
 */
package gov.velvetro.controls.db.direct;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A Connection that forwards every call to the connection it wraps. Subclasses override the calls
 * they watch; dispose() swaps the wrapped connection for a DeadConnection, so the wrapper behaves
 * as closed from then on.
 */
public class DelegatingConnection implements Connection {

    /** Volatile, so a dispose() in one thread is seen by calls in any other. */
    private volatile Connection connection;

    /**
     * Stores the target as given, with no null check. A null only shows up as a
     * NullPointerException on the first forwarded call, not here.
     */
    public DelegatingConnection(final Connection connection) {
        this.connection = connection;
    }

    /**
     * Drops the wrapped connection: later calls fail as on a closed connection.
     */
    protected void dispose() {
        // The old connection is only dropped, not closed, so whoever opened it stays responsible
        // for closing it. A call that read the field just before this write finishes on the old
        // connection; only calls that start afterwards see the new instance. Calling dispose()
        // again installs another fresh DeadConnection.
        connection = new DeadConnection();
    }

    /**
     * The question goes to the target, so the answer depends on the target's types rather than on
     * this wrapper's own class.
     */
    @Override
    public <T> T unwrap(final Class<T> arg0) throws SQLException {
        return connection.unwrap(arg0);
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        return connection.getAutoCommit();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return connection.isClosed();
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        return connection.isReadOnly();
    }

    @Override
    public boolean isValid(final int arg0) throws SQLException {
        return connection.isValid(arg0);
    }

    /**
     * Answered by the target, on the same basis as unwrap().
     */
    @Override
    public boolean isWrapperFor(final Class<?> arg0) throws SQLException {
        return connection.isWrapperFor(arg0);
    }

    @Override
    public int getHoldability() throws SQLException {
        return connection.getHoldability();
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        return connection.getNetworkTimeout();
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        return connection.getTransactionIsolation();
    }

    @Override
    public String getCatalog() throws SQLException {
        return connection.getCatalog();
    }

    @Override
    public String getClientInfo(final String arg0) throws SQLException {
        return connection.getClientInfo(arg0);
    }

    @Override
    public String getSchema() throws SQLException {
        return connection.getSchema();
    }

    @Override
    public String nativeSQL(final String arg0) throws SQLException {
        return connection.nativeSQL(arg0);
    }

    @Override
    public Array createArrayOf(final String arg0, final Object[] arg1) throws SQLException {
        return connection.createArrayOf(arg0, arg1);
    }

    @Override
    public Blob createBlob() throws SQLException {
        return connection.createBlob();
    }

    /**
     * The callable statement is built by the target and returned as is.
     */
    @Override
    public CallableStatement prepareCall(final String arg0) throws SQLException {
        return connection.prepareCall(arg0);
    }

    @Override
    public CallableStatement prepareCall(final String arg0, final int arg1, final int arg2) throws SQLException {
        return connection.prepareCall(arg0, arg1, arg2);
    }

    @Override
    public CallableStatement prepareCall(final String arg0, final int arg1, final int arg2, final int arg3) throws SQLException {
        return connection.prepareCall(arg0, arg1, arg2, arg3);
    }

    @Override
    public Clob createClob() throws SQLException {
        return connection.createClob();
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        // Returns the target's metadata object directly; it is not wrapped in
        // DelegatingDatabaseMetaData here.
        return connection.getMetaData();
    }

    @Override
    public NClob createNClob() throws SQLException {
        return connection.createNClob();
    }

    /**
     * The statement is created by the target and returned unwrapped, so calls later made on it
     * bypass this class and any subclass overrides.
     */
    @Override
    public PreparedStatement prepareStatement(final String arg0) throws SQLException {
        return connection.prepareStatement(arg0);
    }

    @Override
    public PreparedStatement prepareStatement(final String arg0, final int arg1) throws SQLException {
        return connection.prepareStatement(arg0, arg1);
    }

    @Override
    public PreparedStatement prepareStatement(final String arg0, final int arg1, final int arg2) throws SQLException {
        return connection.prepareStatement(arg0, arg1, arg2);
    }

    @Override
    public PreparedStatement prepareStatement(final String arg0, final int arg1, final int arg2, final int arg3) throws SQLException {
        return connection.prepareStatement(arg0, arg1, arg2, arg3);
    }

    @Override
    public PreparedStatement prepareStatement(final String arg0, final int[] arg1) throws SQLException {
        return connection.prepareStatement(arg0, arg1);
    }

    @Override
    public PreparedStatement prepareStatement(final String arg0, final String[] arg1) throws SQLException {
        return connection.prepareStatement(arg0, arg1);
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return connection.getWarnings();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException {
        return connection.createSQLXML();
    }

    /**
     * The savepoint belongs to the target. Passing it to rollback or releaseSavepoint after
     * dispose() sends it to a different object from the one that created it.
     */
    @Override
    public Savepoint setSavepoint() throws SQLException {
        return connection.setSavepoint();
    }

    @Override
    public Savepoint setSavepoint(final String arg0) throws SQLException {
        return connection.setSavepoint(arg0);
    }

    /**
     * As with prepareStatement, the statement comes unwrapped from the target.
     */
    @Override
    public Statement createStatement() throws SQLException {
        return connection.createStatement();
    }

    @Override
    public Statement createStatement(final int arg0, final int arg1) throws SQLException {
        return connection.createStatement(arg0, arg1);
    }

    @Override
    public Statement createStatement(final int arg0, final int arg1, final int arg2) throws SQLException {
        return connection.createStatement(arg0, arg1, arg2);
    }

    @Override
    public Struct createStruct(final String arg0, final Object[] arg1) throws SQLException {
        return connection.createStruct(arg0, arg1);
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return connection.getTypeMap();
    }

    @Override
    public Properties getClientInfo() throws SQLException {
        return connection.getClientInfo();
    }

    /**
     * The executor is passed on unchanged. After dispose() the call reaches the DeadConnection,
     * not the original connection.
     */
    @Override
    public void abort(final Executor arg0) throws SQLException {
        connection.abort(arg0);
    }

    @Override
    public void clearWarnings() throws SQLException {
        connection.clearWarnings();
    }

    /**
     * Goes to whatever the field holds now. After dispose() that is the DeadConnection, so the
     * original connection is not closed through this wrapper.
     */
    @Override
    public void close() throws SQLException {
        connection.close();
    }

    @Override
    public void commit() throws SQLException {
        connection.commit();
    }

    @Override
    public void releaseSavepoint(final Savepoint arg0) throws SQLException {
        connection.releaseSavepoint(arg0);
    }

    /**
     * The wrapper keeps no transaction state of its own: auto-commit, savepoints and pending work
     * all live in the target that is current when the call is made.
     */
    @Override
    public void rollback() throws SQLException {
        connection.rollback();
    }

    @Override
    public void rollback(final Savepoint arg0) throws SQLException {
        connection.rollback(arg0);
    }

    @Override
    public void setAutoCommit(final boolean arg0) throws SQLException {
        connection.setAutoCommit(arg0);
    }

    @Override
    public void setCatalog(final String arg0) throws SQLException {
        connection.setCatalog(arg0);
    }

    /**
     * The Connection interface declares only SQLClientInfoException here, so that is the only
     * checked exception the target's call can raise, and it passes through as is.
     */
    @Override
    public void setClientInfo(final String arg0, final String arg1) throws SQLClientInfoException {
        connection.setClientInfo(arg0, arg1);
    }

    @Override
    public void setClientInfo(final Properties arg0) throws SQLClientInfoException {
        connection.setClientInfo(arg0);
    }

    @Override
    public void setHoldability(final int arg0) throws SQLException {
        connection.setHoldability(arg0);
    }

    @Override
    public void setNetworkTimeout(final Executor arg0, final int arg1) throws SQLException {
        connection.setNetworkTimeout(arg0, arg1);
    }

    @Override
    public void setReadOnly(final boolean arg0) throws SQLException {
        connection.setReadOnly(arg0);
    }

    @Override
    public void setSchema(final String arg0) throws SQLException {
        connection.setSchema(arg0);
    }

    @Override
    public void setTransactionIsolation(final int arg0) throws SQLException {
        connection.setTransactionIsolation(arg0);
    }

    @Override
    public void setTypeMap(final Map<String, Class<?>> arg0) throws SQLException {
        connection.setTypeMap(arg0);
    }

    /**
     * Connection gives this method a default implementation. Forwarding it means the target's own
     * behaviour applies instead of the interface default.
     */
    @Override
    public boolean setShardingKeyIfValid(final ShardingKey arg0, final int arg1) throws SQLException {
        return connection.setShardingKeyIfValid(arg0, arg1);
    }

    @Override
    public boolean setShardingKeyIfValid(final ShardingKey arg0, final ShardingKey arg1, final int arg2) throws SQLException {
        return connection.setShardingKeyIfValid(arg0, arg1, arg2);
    }

    /**
     * Also a default method in Connection; the target's version is used instead of the
     * interface's.
     */
    @Override
    public void beginRequest() throws SQLException {
        connection.beginRequest();
    }

    @Override
    public void endRequest() throws SQLException {
        connection.endRequest();
    }

    @Override
    public void setShardingKey(final ShardingKey arg0) throws SQLException {
        connection.setShardingKey(arg0);
    }

    @Override
    public void setShardingKey(final ShardingKey arg0, final ShardingKey arg1) throws SQLException {
        connection.setShardingKey(arg0, arg1);
    }
}
