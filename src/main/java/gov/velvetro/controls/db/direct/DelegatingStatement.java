/*
 * Each method calls the same method on one wrapped statement held in a final field, so the
 * wrapper's state is the wrapped statement's state: closing, settings, warnings and results all
 * live there. The type parameter keeps the wrapped statement's own type, which lets
 * DelegatingPreparedStatement reach PreparedStatement methods on the same field without casts. The
 * wrapper imposes no order of calls, and exceptions propagate as thrown.
 */
package gov.velvetro.controls.db.direct;

import java.sql.*;

/**
 * A Statement that forwards every call to the statement it wraps.
 *
 * @param <T> the kind of statement wrapped
 */
public class DelegatingStatement<T extends Statement> implements Statement {

    /**
     * Set once at construction and never replaced; it is protected so subclasses forward through
     * the same reference.
     */
    protected final T statement;

    public DelegatingStatement(final T statement) {
        this.statement = statement;
    }

    @Override
    public <T> T unwrap(final Class<T> arg0) throws SQLException {
        return statement.unwrap(arg0);
    }

    @Override
    public boolean execute(final String arg0) throws SQLException {
        // arg0 is SQL text run directly, not prepared SQL; JDBC drivers reject these string forms
        // on a prepared statement.
        return statement.execute(arg0);
    }

    @Override
    public boolean execute(final String arg0, final int arg1) throws SQLException {
        // arg1 is a flag saying whether generated keys are kept for getGeneratedKeys; the int[]
        // and String[] forms below choose those key columns by index or by name.
        return statement.execute(arg0, arg1);
    }

    @Override
    public boolean execute(final String arg0, final int[] arg1) throws SQLException {
        return statement.execute(arg0, arg1);
    }

    @Override
    public boolean execute(final String arg0, final String[] arg1) throws SQLException {
        return statement.execute(arg0, arg1);
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        // Moves the wrapped statement to its next result; the int form takes a constant saying
        // whether the current ResultSet is closed or kept open.
        return statement.getMoreResults();
    }

    @Override
    public boolean getMoreResults(final int arg0) throws SQLException {
        return statement.getMoreResults(arg0);
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return statement.isCloseOnCompletion();
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Reads the wrapped statement's state, so a statement closed directly, not through this
        // wrapper, also shows as closed here.
        return statement.isClosed();
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return statement.isPoolable();
    }

    @Override
    public boolean isWrapperFor(final Class<?> arg0) throws SQLException {
        // Only the wrapped statement is asked, so its answer stands even for an interface this
        // wrapper implements.
        return statement.isWrapperFor(arg0);
    }

    @Override
    public int executeUpdate(final String arg0) throws SQLException {
        return statement.executeUpdate(arg0);
    }

    @Override
    public int executeUpdate(final String arg0, final int arg1) throws SQLException {
        return statement.executeUpdate(arg0, arg1);
    }

    @Override
    public int executeUpdate(final String arg0, final int[] arg1) throws SQLException {
        return statement.executeUpdate(arg0, arg1);
    }

    @Override
    public int executeUpdate(final String arg0, final String[] arg1) throws SQLException {
        return statement.executeUpdate(arg0, arg1);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return statement.getFetchDirection();
    }

    @Override
    public int getFetchSize() throws SQLException {
        return statement.getFetchSize();
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return statement.getMaxFieldSize();
    }

    @Override
    public int getMaxRows() throws SQLException {
        return statement.getMaxRows();
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return statement.getQueryTimeout();
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return statement.getResultSetConcurrency();
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return statement.getResultSetHoldability();
    }

    @Override
    public int getResultSetType() throws SQLException {
        return statement.getResultSetType();
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return statement.getUpdateCount();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        // Runs the batch built with addBatch here or in the subclass; the array holds one count
        // per batched command, in the order the commands were added.
        return statement.executeBatch();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Returns the wrapped statement's connection as it is, without wrapping it.
        return statement.getConnection();
    }

    @Override
    public ResultSet executeQuery(final String arg0) throws SQLException {
        return statement.executeQuery(arg0);
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        // Keys exist only when the execute or executeUpdate call asked for them with a flag,
        // indexes or names.
        return statement.getGeneratedKeys();
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return statement.getResultSet();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return statement.getWarnings();
    }

    @Override
    public void addBatch(final String arg0) throws SQLException {
        statement.addBatch(arg0);
    }

    @Override
    public void cancel() throws SQLException {
        // Forwarded so another thread can stop an execution running on the wrapped statement.
        statement.cancel();
    }

    @Override
    public void clearBatch() throws SQLException {
        statement.clearBatch();
    }

    @Override
    public void clearWarnings() throws SQLException {
        statement.clearWarnings();
    }

    @Override
    public void close() throws SQLException {
        // Closes the wrapped statement, and with it any ResultSet it produced; the wrapper itself
        // holds nothing to release.
        statement.close();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        // Makes the wrapped statement close itself once all its result sets are closed;
        // isCloseOnCompletion above reads the same flag.
        statement.closeOnCompletion();
    }

    @Override
    public void setCursorName(final String arg0) throws SQLException {
        statement.setCursorName(arg0);
    }

    @Override
    public void setEscapeProcessing(final boolean arg0) throws SQLException {
        statement.setEscapeProcessing(arg0);
    }

    @Override
    public void setFetchDirection(final int arg0) throws SQLException {
        statement.setFetchDirection(arg0);
    }

    @Override
    public void setFetchSize(final int arg0) throws SQLException {
        // A hint for how many rows to fetch per round trip; 0 leaves the choice to the driver.
        statement.setFetchSize(arg0);
    }

    @Override
    public void setMaxFieldSize(final int arg0) throws SQLException {
        statement.setMaxFieldSize(arg0);
    }

    @Override
    public void setMaxRows(final int arg0) throws SQLException {
        // 0 means no row limit; setLargeMaxRows sets the same limit as a long.
        statement.setMaxRows(arg0);
    }

    @Override
    public void setPoolable(final boolean arg0) throws SQLException {
        statement.setPoolable(arg0);
    }

    @Override
    public void setQueryTimeout(final int arg0) throws SQLException {
        // The timeout is in seconds, and 0 means no timeout.
        statement.setQueryTimeout(arg0);
    }

    @Override
    public boolean isSimpleIdentifier(final String arg0) throws SQLException {
        // The identifier and literal quoting methods are interface defaults; forwarding them uses
        // the wrapped statement's version, which a driver may override for its own SQL dialect.
        return statement.isSimpleIdentifier(arg0);
    }

    @Override
    public String enquoteIdentifier(final String arg0, final boolean arg1) throws SQLException {
        return statement.enquoteIdentifier(arg0, arg1);
    }

    @Override
    public String enquoteLiteral(final String arg0) throws SQLException {
        return statement.enquoteLiteral(arg0);
    }

    @Override
    public String enquoteNCharLiteral(final String arg0) throws SQLException {
        return statement.enquoteNCharLiteral(arg0);
    }

    @Override
    public long executeLargeUpdate(final String arg0) throws SQLException {
        // Long-count forms of executeUpdate; the interface defaults throw
        // UnsupportedOperationException, and that exception reaches the caller when the driver
        // does not override them.
        return statement.executeLargeUpdate(arg0);
    }

    @Override
    public long executeLargeUpdate(final String arg0, final int arg1) throws SQLException {
        return statement.executeLargeUpdate(arg0, arg1);
    }

    @Override
    public long executeLargeUpdate(final String arg0, final int[] arg1) throws SQLException {
        return statement.executeLargeUpdate(arg0, arg1);
    }

    @Override
    public long executeLargeUpdate(final String arg0, final String[] arg1) throws SQLException {
        return statement.executeLargeUpdate(arg0, arg1);
    }

    @Override
    public long getLargeMaxRows() throws SQLException {
        return statement.getLargeMaxRows();
    }

    @Override
    public long getLargeUpdateCount() throws SQLException {
        return statement.getLargeUpdateCount();
    }

    @Override
    public long[] executeLargeBatch() throws SQLException {
        // One long count per batched command, for counts beyond the int range.
        return statement.executeLargeBatch();
    }

    @Override
    public void setLargeMaxRows(final long arg0) throws SQLException {
        statement.setLargeMaxRows(arg0);
    }

}
