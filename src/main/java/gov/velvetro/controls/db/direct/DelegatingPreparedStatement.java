/*
 * Wraps any PreparedStatement and passes each parameter setter, execution and metadata call
 * straight to it, adding no state or checks of its own. Statement-level methods such as close,
 * batching and settings come from DelegatingStatement, which holds the wrapped statement in its
 * field; this subclass adds only the PreparedStatement methods. Arguments, return values and
 * SQLExceptions pass through untouched, so results and result sets belong to the wrapped
 * statement. A subclass can override a single method to intercept it while the rest keep
 * forwarding.
 */
package gov.velvetro.controls.db.direct;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

/**
 * A PreparedStatement that forwards every call to the statement it wraps.
 *
 * @param <T> the kind of statement wrapped
 */
public class DelegatingPreparedStatement<T extends PreparedStatement> extends DelegatingStatement<T> implements PreparedStatement {

    /**
     * The superclass stores the statement; a null one is accepted here but makes every later call
     * throw NullPointerException.
     */
    public DelegatingPreparedStatement(final T statement) {
        super(statement);
    }

    @Override
    public boolean execute() throws SQLException {
        // Runs the SQL the wrapped statement was prepared with, using the parameters set on it;
        // true means the first result is a ResultSet, which the inherited getResultSet then reads.
        return statement.execute();
    }

    @Override
    public int executeUpdate() throws SQLException {
        // Returns the wrapped statement's row count as an int; executeLargeUpdate below gives the
        // same count as a long.
        return statement.executeUpdate();
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        // Describes the placeholders of the prepared SQL as the wrapped statement's driver reports
        // them.
        return statement.getParameterMetaData();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // The ResultSet comes straight from the wrapped statement and is not wrapped, so calls
        // made on it bypass this class.
        return statement.executeQuery();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Column descriptions of the result the prepared SQL would produce, as far as the driver
        // can tell before execution.
        return statement.getMetaData();
    }

    @Override
    public void addBatch() throws SQLException {
        // Adds the current parameter values to the wrapped statement's batch; the inherited
        // executeBatch sends every batched set at once.
        statement.addBatch();
    }

    @Override
    public void clearParameters() throws SQLException {
        // Clears the values set so far on the wrapped statement; the prepared SQL itself stays.
        statement.clearParameters();
    }

    @Override
    public void setArray(final int arg0, final Array arg1) throws SQLException {
        // In this and every setter below, arg0 is the 1-based placeholder index and arg1 the value
        // for it.
        statement.setArray(arg0, arg1);
    }

    @Override
    public void setAsciiStream(final int arg0, final InputStream arg1) throws SQLException {
        // Stream setters come in three forms, with no length, an int length or a long length, and
        // each reaches the wrapped statement's matching overload, so the driver decides how a
        // missing length is handled.
        statement.setAsciiStream(arg0, arg1);
    }

    @Override
    public void setAsciiStream(final int arg0, final InputStream arg1, final int arg2) throws SQLException {
        statement.setAsciiStream(arg0, arg1, arg2);
    }

    @Override
    public void setAsciiStream(final int arg0, final InputStream arg1, final long arg2) throws SQLException {
        statement.setAsciiStream(arg0, arg1, arg2);
    }

    @Override
    public void setBigDecimal(final int arg0, final BigDecimal arg1) throws SQLException {
        statement.setBigDecimal(arg0, arg1);
    }

    @Override
    public void setBinaryStream(final int arg0, final InputStream arg1) throws SQLException {
        statement.setBinaryStream(arg0, arg1);
    }

    @Override
    public void setBinaryStream(final int arg0, final InputStream arg1, final int arg2) throws SQLException {
        statement.setBinaryStream(arg0, arg1, arg2);
    }

    @Override
    public void setBinaryStream(final int arg0, final InputStream arg1, final long arg2) throws SQLException {
        statement.setBinaryStream(arg0, arg1, arg2);
    }

    @Override
    public void setBlob(final int arg0, final InputStream arg1) throws SQLException {
        statement.setBlob(arg0, arg1);
    }

    @Override
    public void setBlob(final int arg0, final InputStream arg1, final long arg2) throws SQLException {
        // arg2 is the number of bytes to read from the stream for the blob.
        statement.setBlob(arg0, arg1, arg2);
    }

    @Override
    public void setBlob(final int arg0, final Blob arg1) throws SQLException {
        statement.setBlob(arg0, arg1);
    }

    @Override
    public void setBoolean(final int arg0, final boolean arg1) throws SQLException {
        statement.setBoolean(arg0, arg1);
    }

    @Override
    public void setByte(final int arg0, final byte arg1) throws SQLException {
        statement.setByte(arg0, arg1);
    }

    @Override
    public void setBytes(final int arg0, final byte[] arg1) throws SQLException {
        statement.setBytes(arg0, arg1);
    }

    @Override
    public void setCharacterStream(final int arg0, final Reader arg1) throws SQLException {
        statement.setCharacterStream(arg0, arg1);
    }

    @Override
    public void setCharacterStream(final int arg0, final Reader arg1, final int arg2) throws SQLException {
        statement.setCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void setCharacterStream(final int arg0, final Reader arg1, final long arg2) throws SQLException {
        statement.setCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void setClob(final int arg0, final Reader arg1) throws SQLException {
        statement.setClob(arg0, arg1);
    }

    @Override
    public void setClob(final int arg0, final Reader arg1, final long arg2) throws SQLException {
        statement.setClob(arg0, arg1, arg2);
    }

    @Override
    public void setClob(final int arg0, final Clob arg1) throws SQLException {
        statement.setClob(arg0, arg1);
    }

    @Override
    public void setDate(final int arg0, final Date arg1) throws SQLException {
        statement.setDate(arg0, arg1);
    }

    @Override
    public void setDate(final int arg0, final Date arg1, final Calendar arg2) throws SQLException {
        // The Calendar lets the driver build the value in the calendar's time zone instead of the
        // default one.
        statement.setDate(arg0, arg1, arg2);
    }

    @Override
    public void setDouble(final int arg0, final double arg1) throws SQLException {
        statement.setDouble(arg0, arg1);
    }

    @Override
    public void setFloat(final int arg0, final float arg1) throws SQLException {
        statement.setFloat(arg0, arg1);
    }

    @Override
    public void setInt(final int arg0, final int arg1) throws SQLException {
        statement.setInt(arg0, arg1);
    }

    @Override
    public void setLong(final int arg0, final long arg1) throws SQLException {
        statement.setLong(arg0, arg1);
    }

    @Override
    public void setNCharacterStream(final int arg0, final Reader arg1) throws SQLException {
        // The N setters are for NCHAR, NVARCHAR and NCLOB parameters.
        statement.setNCharacterStream(arg0, arg1);
    }

    @Override
    public void setNCharacterStream(final int arg0, final Reader arg1, final long arg2) throws SQLException {
        statement.setNCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void setNClob(final int arg0, final Reader arg1) throws SQLException {
        statement.setNClob(arg0, arg1);
    }

    @Override
    public void setNClob(final int arg0, final Reader arg1, final long arg2) throws SQLException {
        statement.setNClob(arg0, arg1, arg2);
    }

    @Override
    public void setNClob(final int arg0, final NClob arg1) throws SQLException {
        statement.setNClob(arg0, arg1);
    }

    @Override
    public void setNString(final int arg0, final String arg1) throws SQLException {
        statement.setNString(arg0, arg1);
    }

    @Override
    public void setNull(final int arg0, final int arg1) throws SQLException {
        // arg1 is a java.sql.Types code for the parameter's SQL type.
        statement.setNull(arg0, arg1);
    }

    @Override
    public void setNull(final int arg0, final int arg1, final String arg2) throws SQLException {
        // arg2 names the type for user-defined and REF parameters.
        statement.setNull(arg0, arg1, arg2);
    }

    @Override
    public void setObject(final int arg0, final Object arg1) throws SQLException {
        // With no target type, the driver chooses the SQL type from the object's Java class.
        statement.setObject(arg0, arg1);
    }

    @Override
    public void setObject(final int arg0, final Object arg1, final int arg2) throws SQLException {
        // arg2 is the java.sql.Types code the driver converts the object to before sending it.
        statement.setObject(arg0, arg1, arg2);
    }

    @Override
    public void setObject(final int arg0, final Object arg1, final int arg2, final int arg3) throws SQLException {
        // arg3 is the scale for decimal types or the length for stream and reader values.
        statement.setObject(arg0, arg1, arg2, arg3);
    }

    @Override
    public void setRef(final int arg0, final Ref arg1) throws SQLException {
        statement.setRef(arg0, arg1);
    }

    @Override
    public void setRowId(final int arg0, final RowId arg1) throws SQLException {
        statement.setRowId(arg0, arg1);
    }

    @Override
    public void setSQLXML(final int arg0, final SQLXML arg1) throws SQLException {
        statement.setSQLXML(arg0, arg1);
    }

    @Override
    public void setShort(final int arg0, final short arg1) throws SQLException {
        statement.setShort(arg0, arg1);
    }

    @Override
    public void setString(final int arg0, final String arg1) throws SQLException {
        statement.setString(arg0, arg1);
    }

    @Override
    public void setTime(final int arg0, final Time arg1) throws SQLException {
        statement.setTime(arg0, arg1);
    }

    @Override
    public void setTime(final int arg0, final Time arg1, final Calendar arg2) throws SQLException {
        statement.setTime(arg0, arg1, arg2);
    }

    @Override
    public void setTimestamp(final int arg0, final Timestamp arg1) throws SQLException {
        statement.setTimestamp(arg0, arg1);
    }

    @Override
    public void setTimestamp(final int arg0, final Timestamp arg1, final Calendar arg2) throws SQLException {
        // The calendar works as it does for setDate, here for times and timestamps.
        statement.setTimestamp(arg0, arg1, arg2);
    }

    @Override
    public void setURL(final int arg0, final URL arg1) throws SQLException {
        statement.setURL(arg0, arg1);
    }

    @Override
    public void setUnicodeStream(final int arg0, final InputStream arg1, final int arg2) throws SQLException {
        // The JDBC interface marks this method deprecated but still declares it, so the class must
        // implement it; it forwards like the rest.
        statement.setUnicodeStream(arg0, arg1, arg2);
    }

    @Override
    public long executeLargeUpdate() throws SQLException {
        // Same as executeUpdate with a long count; if the driver does not override the interface's
        // default, that default's UnsupportedOperationException reaches the caller unchanged.
        return statement.executeLargeUpdate();
    }

    @Override
    public void setObject(final int arg0, final Object arg1, final SQLType arg2) throws SQLException {
        // Takes the target type as a java.sql.SQLType instead of an int code; the interface's
        // default throws SQLFeatureNotSupportedException, so a driver without this overload
        // surfaces that exception here.
        statement.setObject(arg0, arg1, arg2);
    }

    @Override
    public void setObject(final int arg0, final Object arg1, final SQLType arg2, final int arg3) throws SQLException {
        // arg3 gives scale or length, as in the int-typed form.
        statement.setObject(arg0, arg1, arg2, arg3);
    }

}
