/*
 * Gives code holding a Connection reference an object that rejects database work with one fixed
 * message instead of reaching a real session. It has no instance fields, so its behaviour never
 * depends on call order or on earlier calls. Any number of holders can share one instance.
 */
package gov.velvetro.controls.db.direct;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/*
 * A Connection that stands in for a closed Connection.
 * close() does nothing and isClosed() is always true;
 * all other operations except the wrapper methods throw SQLException.
 */
public class DeadConnection implements Connection {

	/**
	 * One message for every exception thrown here, so callers see the same text whichever method
	 * they called.
	 */
	private static final String deadMessage = "This Connection is closed";

	/**
	 * No statement of any kind can be created, so no database work can start from this object.
	 */
	public Statement createStatement() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public String nativeSQL(String sql) throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * Transaction settings and control throw rather than silently succeed, so a commit or rollback
	 * against this object is reported as a failure instead of being lost.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public boolean getAutoCommit() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void commit() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void rollback() throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * A no-op, so closing it again, for example in a finally block, never throws.
	 */
	public void close() {
	}

	/**
	 * Lets callers detect the dead state without catching an exception.
	 */
	public boolean isClosed() {
		return true;
	}

	/**
	 * Even read-only queries such as metadata, network timeout and schema throw rather than return
	 * defaults.
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public int getNetworkTimeout() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public String getSchema() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public boolean isReadOnly() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void setCatalog(String catalog) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public String getCatalog() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void setTransactionIsolation(int level) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public int getTransactionIsolation() throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * Throws instead of returning null, so warning checks must be wrapped like any other call.
	 */
	public SQLWarning getWarnings() throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * Unlike close, abort throws, so code that aborts connections must handle SQLException here.
	 */
	public void abort(Executor e) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void clearWarnings() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * Type-map access fails both ways; no map is kept.
	 */
	public Map<String,Class<?>> getTypeMap() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void setHoldability(int holdability) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void setNetworkTimeout(Executor e, int msec) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public int getHoldability() throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * Savepoints cannot be created, rolled back to or released.
	 */
	public Savepoint setSavepoint() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void setSchema(String s) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * Every prepareStatement variant throws regardless of its arguments.
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * LOB, XML, array and struct factories all refuse, so no such objects can be created from this
	 * connection.
	 */
	public Clob createClob() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public Blob createBlob() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public NClob createNClob() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public SQLXML createSQLXML() throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * Throws rather than returning false, so validity checks must catch SQLException or test
	 * isClosed first.
	 */
	public boolean isValid(int s) throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * The Connection signature requires SQLClientInfoException here; it carries the same message,
	 * no failed-property map and a zero error code.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		throw new SQLClientInfoException(deadMessage, null, 0, null);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		throw new SQLClientInfoException(deadMessage, null, 0, null);
	}

	/**
	 * The client-info getters throw a plain SQLException.
	 */
	public String getClientInfo(String name) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public Properties getClientInfo() throws SQLException {
		throw new SQLException(deadMessage);
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		throw new SQLException(deadMessage);
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		throw new SQLException(deadMessage);
	}

	/**
	 * Succeeds only for a type this object already is, e.g. Connection.class or
	 * DeadConnection.class, returning this same object; any other type gets an SQLException naming
	 * it.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		else {
			throw new SQLException("Interface: " + iface + " is not implemented");
		}
	}

	/**
	 * Uses the same test as unwrap and never throws, so a true result means unwrap will succeed.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
