/*
 * Forwards each out-parameter getter, registerOutParameter overload and named-parameter setter of
 * CallableStatement to the wrapped statement. That statement sits in the statement field inherited
 * from DelegatingPreparedStatement, whose type argument makes the field a CallableStatement, so no
 * cast is needed. The index-based setters and the execution methods come from the superclass. No
 * method here adds logic: arguments, results and SQLExceptions pass through unchanged, so the
 * driver's own rules still hold, such as registering out parameters before executing and reading
 * them only afterwards.
 */
package gov.velvetro.controls.db.direct;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * A CallableStatement that forwards every call to the statement it wraps.
 */
public class DelegatingCallableStatement extends DelegatingPreparedStatement<CallableStatement> implements CallableStatement {

    /**
     * Hands the statement to the superclass, which keeps it in the field every method here calls;
     * this class declares no fields, so all its behaviour comes from the wrapped statement.
     */
    public DelegatingCallableStatement(final CallableStatement statement) {
        super(statement);
    }

    /**
     * Reads out parameter arg0, numbered from 1 as in every JDBC index form, converted by the
     * driver to class arg1; an unsupported conversion fails inside the driver and its SQLException
     * reaches the caller unchanged.
     */
    @Override
    public <T> T getObject(final int arg0, final Class<T> arg1) throws SQLException {
        return statement.getObject(arg0, arg1);
    }

    /**
     * Same as the index form, with the parameter named as the procedure declares it instead of
     * numbered.
     */
    @Override
    public <T> T getObject(final String arg0, final Class<T> arg1) throws SQLException {
        return statement.getObject(arg0, arg1);
    }

    /**
     * Like every getter here, this is meaningful only after the statement has executed and arg0
     * was registered with registerOutParameter; the driver enforces that order, not this wrapper.
     */
    @Override
    public boolean getBoolean(final int arg0) throws SQLException {
        return statement.getBoolean(arg0);
    }

    @Override
    public boolean getBoolean(final String arg0) throws SQLException {
        return statement.getBoolean(arg0);
    }

    /**
     * Reports on the last out parameter read from the wrapped statement. Each getter here forwards
     * to that same statement, so this answers for the getter just called through this wrapper;
     * e.g. getInt(2) returning 0 and then wasNull() returning true means parameter 2 was SQL NULL.
     */
    @Override
    public boolean wasNull() throws SQLException {
        return statement.wasNull();
    }

    @Override
    public byte getByte(final int arg0) throws SQLException {
        return statement.getByte(arg0);
    }

    @Override
    public byte getByte(final String arg0) throws SQLException {
        return statement.getByte(arg0);
    }

    /**
     * The array comes straight from the driver; this wrapper makes no copy.
     */
    @Override
    public byte[] getBytes(final int arg0) throws SQLException {
        return statement.getBytes(arg0);
    }

    @Override
    public byte[] getBytes(final String arg0) throws SQLException {
        return statement.getBytes(arg0);
    }

    @Override
    public double getDouble(final int arg0) throws SQLException {
        return statement.getDouble(arg0);
    }

    @Override
    public double getDouble(final String arg0) throws SQLException {
        return statement.getDouble(arg0);
    }

    @Override
    public float getFloat(final int arg0) throws SQLException {
        return statement.getFloat(arg0);
    }

    @Override
    public float getFloat(final String arg0) throws SQLException {
        return statement.getFloat(arg0);
    }

    /**
     * Primitive getters give 0 (false for getBoolean) for SQL NULL, so a caller must check wasNull
     * to tell NULL from a real zero.
     */
    @Override
    public int getInt(final int arg0) throws SQLException {
        return statement.getInt(arg0);
    }

    @Override
    public int getInt(final String arg0) throws SQLException {
        return statement.getInt(arg0);
    }

    /**
     * Readers, including the N forms for national character data, are returned unwrapped, exactly
     * as the driver created them.
     */
    @Override
    public Reader getCharacterStream(final int arg0) throws SQLException {
        return statement.getCharacterStream(arg0);
    }

    @Override
    public Reader getCharacterStream(final String arg0) throws SQLException {
        return statement.getCharacterStream(arg0);
    }

    @Override
    public Reader getNCharacterStream(final int arg0) throws SQLException {
        return statement.getNCharacterStream(arg0);
    }

    @Override
    public Reader getNCharacterStream(final String arg0) throws SQLException {
        return statement.getNCharacterStream(arg0);
    }

    @Override
    public Object getObject(final int arg0) throws SQLException {
        return statement.getObject(arg0);
    }

    /**
     * The map names the Java class to build for each SQL user-defined type; it is passed on as
     * given, so its contents, empty or not, are interpreted only by the driver.
     */
    @Override
    public Object getObject(final int arg0, final Map<String, Class<?>> arg1) throws SQLException {
        return statement.getObject(arg0, arg1);
    }

    @Override
    public Object getObject(final String arg0) throws SQLException {
        return statement.getObject(arg0);
    }

    @Override
    public Object getObject(final String arg0, final Map<String, Class<?>> arg1) throws SQLException {
        return statement.getObject(arg0, arg1);
    }

    @Override
    public String getNString(final int arg0) throws SQLException {
        return statement.getNString(arg0);
    }

    @Override
    public String getNString(final String arg0) throws SQLException {
        return statement.getNString(arg0);
    }

    @Override
    public String getString(final int arg0) throws SQLException {
        return statement.getString(arg0);
    }

    @Override
    public String getString(final String arg0) throws SQLException {
        return statement.getString(arg0);
    }

    @Override
    public BigDecimal getBigDecimal(final int arg0) throws SQLException {
        return statement.getBigDecimal(arg0);
    }

    /**
     * arg1 is the scale of the result; this form is deprecated in CallableStatement but a concrete
     * implementation must still provide it, so it is forwarded like the rest.
     */
    @Override
    public BigDecimal getBigDecimal(final int arg0, final int arg1) throws SQLException {
        return statement.getBigDecimal(arg0, arg1);
    }

    @Override
    public BigDecimal getBigDecimal(final String arg0) throws SQLException {
        return statement.getBigDecimal(arg0);
    }

    @Override
    public URL getURL(final int arg0) throws SQLException {
        return statement.getURL(arg0);
    }

    @Override
    public URL getURL(final String arg0) throws SQLException {
        return statement.getURL(arg0);
    }

    @Override
    public Array getArray(final int arg0) throws SQLException {
        return statement.getArray(arg0);
    }

    @Override
    public Array getArray(final String arg0) throws SQLException {
        return statement.getArray(arg0);
    }

    @Override
    public Blob getBlob(final int arg0) throws SQLException {
        return statement.getBlob(arg0);
    }

    @Override
    public Blob getBlob(final String arg0) throws SQLException {
        return statement.getBlob(arg0);
    }

    @Override
    public Clob getClob(final int arg0) throws SQLException {
        return statement.getClob(arg0);
    }

    @Override
    public Clob getClob(final String arg0) throws SQLException {
        return statement.getClob(arg0);
    }

    /**
     * Date, Time and Timestamp here are the java.sql types, because java.sql.* is the only import
     * supplying those names. Adding java.util.* would make Date ambiguous and stop compilation,
     * and a single import of java.util.Date would change these signatures so they no longer
     * override.
     */
    @Override
    public Date getDate(final int arg0) throws SQLException {
        return statement.getDate(arg0);
    }

    /**
     * The Calendar supplies the time zone the driver uses to build the value; it is forwarded
     * untouched.
     */
    @Override
    public Date getDate(final int arg0, final Calendar arg1) throws SQLException {
        return statement.getDate(arg0, arg1);
    }

    @Override
    public Date getDate(final String arg0) throws SQLException {
        return statement.getDate(arg0);
    }

    @Override
    public Date getDate(final String arg0, final Calendar arg1) throws SQLException {
        return statement.getDate(arg0, arg1);
    }

    @Override
    public NClob getNClob(final int arg0) throws SQLException {
        return statement.getNClob(arg0);
    }

    @Override
    public NClob getNClob(final String arg0) throws SQLException {
        return statement.getNClob(arg0);
    }

    @Override
    public Ref getRef(final int arg0) throws SQLException {
        return statement.getRef(arg0);
    }

    @Override
    public Ref getRef(final String arg0) throws SQLException {
        return statement.getRef(arg0);
    }

    /**
     * RowId, SQLXML, Ref and the LOB getters return the driver's objects directly, so any free()
     * call on them goes straight to the driver's object.
     */
    @Override
    public RowId getRowId(final int arg0) throws SQLException {
        return statement.getRowId(arg0);
    }

    @Override
    public RowId getRowId(final String arg0) throws SQLException {
        return statement.getRowId(arg0);
    }

    @Override
    public SQLXML getSQLXML(final int arg0) throws SQLException {
        return statement.getSQLXML(arg0);
    }

    @Override
    public SQLXML getSQLXML(final String arg0) throws SQLException {
        return statement.getSQLXML(arg0);
    }

    @Override
    public Time getTime(final int arg0) throws SQLException {
        return statement.getTime(arg0);
    }

    @Override
    public Time getTime(final int arg0, final Calendar arg1) throws SQLException {
        return statement.getTime(arg0, arg1);
    }

    @Override
    public Time getTime(final String arg0) throws SQLException {
        return statement.getTime(arg0);
    }

    @Override
    public Time getTime(final String arg0, final Calendar arg1) throws SQLException {
        return statement.getTime(arg0, arg1);
    }

    @Override
    public Timestamp getTimestamp(final int arg0) throws SQLException {
        return statement.getTimestamp(arg0);
    }

    @Override
    public Timestamp getTimestamp(final int arg0, final Calendar arg1) throws SQLException {
        return statement.getTimestamp(arg0, arg1);
    }

    @Override
    public Timestamp getTimestamp(final String arg0) throws SQLException {
        return statement.getTimestamp(arg0);
    }

    @Override
    public Timestamp getTimestamp(final String arg0, final Calendar arg1) throws SQLException {
        return statement.getTimestamp(arg0, arg1);
    }

    @Override
    public long getLong(final int arg0) throws SQLException {
        return statement.getLong(arg0);
    }

    @Override
    public long getLong(final String arg0) throws SQLException {
        return statement.getLong(arg0);
    }

    @Override
    public short getShort(final int arg0) throws SQLException {
        return statement.getShort(arg0);
    }

    @Override
    public short getShort(final String arg0) throws SQLException {
        return statement.getShort(arg0);
    }

    /**
     * Must be called for each out parameter before execution; arg1 is a java.sql.Types code such
     * as Types.INTEGER. The three-int form adds arg2 as a scale for NUMERIC and DECIMAL results,
     * and the String form adds arg2 as the SQL type name of a user-defined or REF parameter.
     */
    @Override
    public void registerOutParameter(final int arg0, final int arg1) throws SQLException {
        statement.registerOutParameter(arg0, arg1);
    }

    @Override
    public void registerOutParameter(final int arg0, final int arg1, final int arg2) throws SQLException {
        statement.registerOutParameter(arg0, arg1, arg2);
    }

    @Override
    public void registerOutParameter(final int arg0, final int arg1, final String arg2) throws SQLException {
        statement.registerOutParameter(arg0, arg1, arg2);
    }

    /**
     * Named counterparts of the three registration forms above, with the same argument meanings.
     */
    @Override
    public void registerOutParameter(final String arg0, final int arg1) throws SQLException {
        statement.registerOutParameter(arg0, arg1);
    }

    @Override
    public void registerOutParameter(final String arg0, final int arg1, final int arg2) throws SQLException {
        statement.registerOutParameter(arg0, arg1, arg2);
    }

    @Override
    public void registerOutParameter(final String arg0, final int arg1, final String arg2) throws SQLException {
        statement.registerOutParameter(arg0, arg1, arg2);
    }

    /**
     * Named-parameter setters start here. Streams and readers are handed over as given; this
     * wrapper neither reads nor closes them, so closing them stays with the caller.
     */
    @Override
    public void setAsciiStream(final String arg0, final InputStream arg1) throws SQLException {
        statement.setAsciiStream(arg0, arg1);
    }

    /**
     * The int and long length overloads are separate interface methods, and each goes to the
     * matching driver method, so a length above Integer.MAX_VALUE, e.g. 3000000000L, can reach the
     * driver only through the long form.
     */
    @Override
    public void setAsciiStream(final String arg0, final InputStream arg1, final int arg2) throws SQLException {
        statement.setAsciiStream(arg0, arg1, arg2);
    }

    @Override
    public void setAsciiStream(final String arg0, final InputStream arg1, final long arg2) throws SQLException {
        statement.setAsciiStream(arg0, arg1, arg2);
    }

    @Override
    public void setBigDecimal(final String arg0, final BigDecimal arg1) throws SQLException {
        statement.setBigDecimal(arg0, arg1);
    }

    @Override
    public void setBinaryStream(final String arg0, final InputStream arg1) throws SQLException {
        statement.setBinaryStream(arg0, arg1);
    }

    @Override
    public void setBinaryStream(final String arg0, final InputStream arg1, final int arg2) throws SQLException {
        statement.setBinaryStream(arg0, arg1, arg2);
    }

    @Override
    public void setBinaryStream(final String arg0, final InputStream arg1, final long arg2) throws SQLException {
        statement.setBinaryStream(arg0, arg1, arg2);
    }

    @Override
    public void setBlob(final String arg0, final InputStream arg1) throws SQLException {
        statement.setBlob(arg0, arg1);
    }

    @Override
    public void setBlob(final String arg0, final InputStream arg1, final long arg2) throws SQLException {
        statement.setBlob(arg0, arg1, arg2);
    }

    /**
     * The three setBlob overloads differ only by argument type; overload resolution at compile
     * time picks the driver method with the same signature.
     */
    @Override
    public void setBlob(final String arg0, final Blob arg1) throws SQLException {
        statement.setBlob(arg0, arg1);
    }

    @Override
    public void setBoolean(final String arg0, final boolean arg1) throws SQLException {
        statement.setBoolean(arg0, arg1);
    }

    @Override
    public void setByte(final String arg0, final byte arg1) throws SQLException {
        statement.setByte(arg0, arg1);
    }

    @Override
    public void setBytes(final String arg0, final byte[] arg1) throws SQLException {
        statement.setBytes(arg0, arg1);
    }

    @Override
    public void setCharacterStream(final String arg0, final Reader arg1) throws SQLException {
        statement.setCharacterStream(arg0, arg1);
    }

    @Override
    public void setCharacterStream(final String arg0, final Reader arg1, final int arg2) throws SQLException {
        statement.setCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void setCharacterStream(final String arg0, final Reader arg1, final long arg2) throws SQLException {
        statement.setCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void setClob(final String arg0, final Reader arg1) throws SQLException {
        statement.setClob(arg0, arg1);
    }

    @Override
    public void setClob(final String arg0, final Reader arg1, final long arg2) throws SQLException {
        statement.setClob(arg0, arg1, arg2);
    }

    @Override
    public void setClob(final String arg0, final Clob arg1) throws SQLException {
        statement.setClob(arg0, arg1);
    }

    /**
     * This is java.sql.Date, for the same import reason as getDate.
     */
    @Override
    public void setDate(final String arg0, final Date arg1) throws SQLException {
        statement.setDate(arg0, arg1);
    }

    @Override
    public void setDate(final String arg0, final Date arg1, final Calendar arg2) throws SQLException {
        statement.setDate(arg0, arg1, arg2);
    }

    @Override
    public void setDouble(final String arg0, final double arg1) throws SQLException {
        statement.setDouble(arg0, arg1);
    }

    @Override
    public void setFloat(final String arg0, final float arg1) throws SQLException {
        statement.setFloat(arg0, arg1);
    }

    @Override
    public void setInt(final String arg0, final int arg1) throws SQLException {
        statement.setInt(arg0, arg1);
    }

    @Override
    public void setLong(final String arg0, final long arg1) throws SQLException {
        statement.setLong(arg0, arg1);
    }

    @Override
    public void setNCharacterStream(final String arg0, final Reader arg1) throws SQLException {
        statement.setNCharacterStream(arg0, arg1);
    }

    @Override
    public void setNCharacterStream(final String arg0, final Reader arg1, final long arg2) throws SQLException {
        statement.setNCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void setNClob(final String arg0, final Reader arg1) throws SQLException {
        statement.setNClob(arg0, arg1);
    }

    @Override
    public void setNClob(final String arg0, final Reader arg1, final long arg2) throws SQLException {
        statement.setNClob(arg0, arg1, arg2);
    }

    @Override
    public void setNClob(final String arg0, final NClob arg1) throws SQLException {
        statement.setNClob(arg0, arg1);
    }

    @Override
    public void setNString(final String arg0, final String arg1) throws SQLException {
        statement.setNString(arg0, arg1);
    }

    /**
     * arg1 is a java.sql.Types code; the String form adds the SQL type name, which user-defined
     * and REF parameters need.
     */
    @Override
    public void setNull(final String arg0, final int arg1) throws SQLException {
        statement.setNull(arg0, arg1);
    }

    @Override
    public void setNull(final String arg0, final int arg1, final String arg2) throws SQLException {
        statement.setNull(arg0, arg1, arg2);
    }

    @Override
    public void setObject(final String arg0, final Object arg1) throws SQLException {
        statement.setObject(arg0, arg1);
    }

    /**
     * arg2 is the target java.sql.Types code; in the four-argument form arg3 is a scale for
     * DECIMAL and NUMERIC values or a length for stream and reader values.
     */
    @Override
    public void setObject(final String arg0, final Object arg1, final int arg2) throws SQLException {
        statement.setObject(arg0, arg1, arg2);
    }

    @Override
    public void setObject(final String arg0, final Object arg1, final int arg2, final int arg3) throws SQLException {
        statement.setObject(arg0, arg1, arg2, arg3);
    }

    @Override
    public void setRowId(final String arg0, final RowId arg1) throws SQLException {
        statement.setRowId(arg0, arg1);
    }

    @Override
    public void setSQLXML(final String arg0, final SQLXML arg1) throws SQLException {
        statement.setSQLXML(arg0, arg1);
    }

    @Override
    public void setShort(final String arg0, final short arg1) throws SQLException {
        statement.setShort(arg0, arg1);
    }

    @Override
    public void setString(final String arg0, final String arg1) throws SQLException {
        statement.setString(arg0, arg1);
    }

    @Override
    public void setTime(final String arg0, final Time arg1) throws SQLException {
        statement.setTime(arg0, arg1);
    }

    @Override
    public void setTime(final String arg0, final Time arg1, final Calendar arg2) throws SQLException {
        statement.setTime(arg0, arg1, arg2);
    }

    @Override
    public void setTimestamp(final String arg0, final Timestamp arg1) throws SQLException {
        statement.setTimestamp(arg0, arg1);
    }

    @Override
    public void setTimestamp(final String arg0, final Timestamp arg1, final Calendar arg2) throws SQLException {
        statement.setTimestamp(arg0, arg1, arg2);
    }

    @Override
    public void setURL(final String arg0, final URL arg1) throws SQLException {
        statement.setURL(arg0, arg1);
    }

    /**
     * The SQLType overloads mirror the int-code forms above, taking for example a JDBCType
     * constant in place of a Types integer; a driver that does not support them throws, and the
     * exception propagates unchanged.
     */
    @Override
    public void registerOutParameter(final int arg0, final SQLType arg1) throws SQLException {
        statement.registerOutParameter(arg0, arg1);
    }

    @Override
    public void registerOutParameter(final int arg0, final SQLType arg1, final int arg2) throws SQLException {
        statement.registerOutParameter(arg0, arg1, arg2);
    }

    @Override
    public void registerOutParameter(final int arg0, final SQLType arg1, final String arg2) throws SQLException {
        statement.registerOutParameter(arg0, arg1, arg2);
    }

    @Override
    public void registerOutParameter(final String arg0, final SQLType arg1) throws SQLException {
        statement.registerOutParameter(arg0, arg1);
    }

    @Override
    public void registerOutParameter(final String arg0, final SQLType arg1, final int arg2) throws SQLException {
        statement.registerOutParameter(arg0, arg1, arg2);
    }

    @Override
    public void registerOutParameter(final String arg0, final SQLType arg1, final String arg2) throws SQLException {
        statement.registerOutParameter(arg0, arg1, arg2);
    }

    /**
     * Named setObject with an SQLType target; arg3 in the next form plays the same scale-or-length
     * role as in the int-code version.
     */
    @Override
    public void setObject(final String arg0, final Object arg1, final SQLType arg2) throws SQLException {
        statement.setObject(arg0, arg1, arg2);
    }

    /**
     * No argument is checked anywhere in this class, so null, negative or out-of-range values
     * reach the driver exactly as passed.
     */
    @Override
    public void setObject(final String arg0, final Object arg1, final SQLType arg2, final int arg3) throws SQLException {
        statement.setObject(arg0, arg1, arg2, arg3);
    }

}
