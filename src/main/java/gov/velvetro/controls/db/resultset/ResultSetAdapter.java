/*
 * Supplies a ResultSet in which every cursor, getter, updater, status and metadata method throws
 * UnsupportedOperationException. The only working methods are unwrap and isWrapperFor, which test
 * this object's own runtime type. A subclass can override just the methods its row source needs
 * and inherit the failing behaviour for the rest. The class holds no state and no method calls
 * another, so overriding one overload, such as getString(int), leaves getString(String) still
 * throwing. The overrides declare no checked exceptions, so a subclass override of any of them
 * cannot declare SQLException either and must report failures through unchecked exceptions.
 */
package gov.velvetro.controls.db.resultset;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The class is public, concrete and non-final, so it can be instantiated directly. A bare instance
 * fails on its first call to anything except unwrap or isWrapperFor. Code that holds a reference
 * typed as ResultSetAdapter, rather than ResultSet, needs no SQLException handling except around
 * those two methods.
 */
public class ResultSetAdapter implements ResultSet
	{
	/**
	 * Cursor advance: the usual while (rs.next()) loop fails on its very first call unless a
	 * subclass overrides this. In that override, returning false on the first call gives an empty
	 * result, and the getters then have no current row.
	 */
	@Override
	public boolean next()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * Close also throws, so try-with-resources over a plain adapter ends in
	 * UnsupportedOperationException. If the try body already threw, the language attaches this
	 * exception to that one as suppressed instead of replacing it.
	 */
	@Override
	public void close()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * A subclass that overrides any primitive getter should override this as well. JDBC callers
	 * use wasNull right after getInt, getBoolean and the like to tell SQL NULL apart from a
	 * returned 0 or false.
	 */
	@Override
	public boolean wasNull()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * The index-based getters start here. JDBC numbers columns from 1, so an override should map
	 * index 1 to the first column. None of these methods falls back to the name-based or getObject
	 * forms.
	 */
	@Override
	public String getString( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * Each primitive getter throws before it returns anything, so callers never see a default
	 * value such as false or 0 from this class.
	 */
	@Override
	public boolean getBoolean( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public byte getByte( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public short getShort( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public int getInt( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public long getLong( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public float getFloat( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public double getDouble( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal( int columnIndex, int scale )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public byte[] getBytes( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Date getDate( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Time getTime( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Timestamp getTimestamp( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public java.io.InputStream getAsciiStream( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	@Deprecated
	public java.io.InputStream getUnicodeStream( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public java.io.InputStream getBinaryStream( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * The name-based getters mirror the index-based ones one for one. Because findColumn also
	 * throws, a subclass that wants lookup by label must override each of these itself or route
	 * them through its own findColumn override.
	 */
	@Override
	public String getString( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean getBoolean( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public byte getByte( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public short getShort( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public int getInt( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public long getLong( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public float getFloat( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public double getDouble( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * This is the deprecated label-plus-scale form. It is kept separate from getBigDecimal(String)
	 * below, which has the same failing behaviour.
	 */
	@Override
	@Deprecated
	public BigDecimal getBigDecimal( String columnName, int scale )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public byte[] getBytes( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Date getDate( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Time getTime( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Timestamp getTimestamp( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public java.io.InputStream getAsciiStream( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	@Deprecated
	public java.io.InputStream getUnicodeStream( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public java.io.InputStream getBinaryStream( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * Warning access throws rather than returning null. Generic JDBC code that polls for warnings
	 * after each row will therefore fail here.
	 */
	@Override
	public SQLWarning getWarnings()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void clearWarnings()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * getCursorName throws too, so positioned update or delete statements cannot be built from
	 * this result set.
	 */
	@Override
	public String getCursorName()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * Tools that size or label output usually call getMetaData before reading any row. A subclass
	 * serving such callers needs this override before any getter matters.
	 */
	@Override
	public ResultSetMetaData getMetaData()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * There are four getObject forms: untyped and typed, each by index and by label. The
	 * map-taking pair appears further down. Each throws independently, so the typed form does not
	 * delegate to the untyped one.
	 */
	@Override
	public Object getObject( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public <T> T getObject( int columnIndex, Class<T> type )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Object getObject( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public <T> T getObject( String columnName, Class<T> type )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * findColumn turns a label into a 1-based index in ordinary drivers. Here it throws, so
	 * nothing in this class can bridge the label methods to the index methods.
	 */
	@Override
	public int findColumn( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * Character-stream getters for both column forms throw. The N-prefixed reader variants further
	 * down are separate overrides.
	 */
	@Override
	public java.io.Reader getCharacterStream( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public java.io.Reader getCharacterStream( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * These are the scale-free BigDecimal getters, distinct from the deprecated overloads above,
	 * and both throw.
	 */
	@Override
	public BigDecimal getBigDecimal( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public BigDecimal getBigDecimal( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * Position queries throw rather than answering false. A caller cannot use isBeforeFirst to
	 * detect an empty result before calling next.
	 */
	@Override
	public boolean isBeforeFirst()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean isAfterLast()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean isFirst()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean isLast()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * The scrolling moves throw regardless of result-set type: beforeFirst, afterLast, first,
	 * last, absolute, relative and previous. There is therefore no forward-only check that an
	 * override would have to preserve.
	 */
	@Override
	public void beforeFirst()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void afterLast()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean first()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean last()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * getRow throws instead of returning 0, the JDBC value for no current row.
	 */
	@Override
	public int getRow()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean absolute( int row )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean relative( int rows )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean previous()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * Even the fetch hints throw. Code that calls setFetchSize or setFetchDirection as a harmless
	 * tuning step fails here, not just code that reads data.
	 */
	@Override
	public void setFetchDirection( int direction )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public int getFetchDirection()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void setFetchSize( int rows )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public int getFetchSize()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * getType and getConcurrency throw, so callers that inspect them to decide whether scrolling
	 * or updates are allowed fail before reaching the cursor methods.
	 */
	@Override
	public int getType()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public int getConcurrency()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * The row-change status checks rowUpdated, rowInserted and rowDeleted each throw rather than
	 * reporting false.
	 */
	@Override
	public boolean rowUpdated()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean rowInserted()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public boolean rowDeleted()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * The index-based updaters start here. Each discards its argument and throws, so no pending
	 * change is ever recorded for updateRow or insertRow to apply.
	 */
	@Override
	public void updateNull( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBoolean( int columnIndex, boolean x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateByte( int columnIndex, byte x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateShort( int columnIndex, short x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateInt( int columnIndex, int x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateLong( int columnIndex, long x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateFloat( int columnIndex, float x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateDouble( int columnIndex, double x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBigDecimal( int columnIndex, BigDecimal x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateString( int columnIndex, String x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBytes( int columnIndex, byte[] x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateDate( int columnIndex, Date x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateTime( int columnIndex, Time x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateTimestamp( int columnIndex, Timestamp x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	/**
	 * The int-length stream updaters come first. The long-length and length-free overloads near
	 * the end of the class are separate overrides and must be changed independently.
	 */
	@Override
	public void updateAsciiStream( int columnIndex, java.io.InputStream x, int length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBinaryStream( int columnIndex, java.io.InputStream x, int length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateCharacterStream( int columnIndex, java.io.Reader x, int length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	/**
	 * scaleOrLength follows the JDBC meaning: a scale for decimal values, a length for stream or
	 * reader values. The body ignores it and throws.
	 */
	@Override
	public void updateObject( int columnIndex, Object x, int scaleOrLength )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateObject( int columnIndex, Object x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	/**
	 * The label-based updaters mirror the index-based ones. Overriding updateInt(int, int) does
	 * not make updateInt(String, int) work.
	 */
	@Override
	public void updateNull( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBoolean( String columnName, boolean x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateByte( String columnName, byte x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateShort( String columnName, short x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateInt( String columnName, int x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateLong( String columnName, long x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateFloat( String columnName, float x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateDouble( String columnName, double x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBigDecimal( String columnName, BigDecimal x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateString( String columnName, String x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBytes( String columnName, byte[] x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateDate( String columnName, Date x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateTime( String columnName, Time x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateTimestamp( String columnName, Timestamp x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateAsciiStream( String columnName, java.io.InputStream x, int length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBinaryStream( String columnName, java.io.InputStream x, int length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateCharacterStream( String columnName, java.io.Reader reader, int length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateObject( String columnName, Object x, int scaleOrLength )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateObject( String columnName, Object x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	/**
	 * The row-level commit operations insertRow, updateRow, deleteRow, refreshRow and
	 * cancelRowUpdates all throw. Calling the column updaters first changes nothing, because they
	 * throw too.
	 */
	@Override
	public void insertRow()
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateRow()
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void deleteRow()
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void refreshRow()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void cancelRowUpdates()
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	/**
	 * Moving to and from the insert row throws, so the usual JDBC insert sequence of
	 * moveToInsertRow, updates, insertRow fails at its first step.
	 */
	@Override
	public void moveToInsertRow()
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void moveToCurrentRow()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * getStatement throws instead of returning null, the JDBC value for a result set not produced
	 * by a Statement.
	 */
	@Override
	public Statement getStatement()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * This getObject takes a map from SQL type names to Java classes used in custom type mapping.
	 * It throws without reading the map.
	 */
	@Override
	public Object getObject( int columnIndex, Map<String, Class<?>> map )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * The LOB and structured getters (Ref, Blob, Clob, Array) throw for both the index and the
	 * label forms that follow.
	 */
	@Override
	public Ref getRef( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Blob getBlob( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Clob getClob( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Array getArray( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Object getObject( String columnName, Map<String, Class<?>> map )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Ref getRef( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Blob getBlob( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Clob getClob( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Array getArray( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * The Calendar-taking date and time getters throw without touching cal, so the caller's
	 * Calendar is left unchanged.
	 */
	@Override
	public Date getDate( int columnIndex, Calendar cal )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Date getDate( String columnName, Calendar cal )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Time getTime( int columnIndex, Calendar cal )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Time getTime( String columnName, Calendar cal )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Timestamp getTimestamp( int columnIndex, Calendar cal )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Timestamp getTimestamp( String columnName, Calendar cal )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * URL getters for both column forms throw.
	 */
	@Override
	public java.net.URL getURL( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public java.net.URL getURL( String columnName )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * Updaters for Ref, Blob, Clob and Array values, by index and by label, each throw without
	 * reading x.
	 */
	@Override
	public void updateRef( int columnIndex, Ref x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateRef( String columnName, Ref x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateBlob( int columnIndex, Blob x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateBlob( String columnName, Blob x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateClob( int columnIndex, Clob x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateClob( String columnName, Clob x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateArray( int columnIndex, Array x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateArray( String columnName, Array x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * RowId access and update throw in every overload. The label-form updater names its label
	 * parameter columnValue, like several later methods.
	 */
	@Override
	public RowId getRowId( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public RowId getRowId( String columnLabel )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateRowId( int columnIndex, RowId x )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateRowId( String columnValue, RowId x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * getHoldability throws rather than returning either holdability constant.
	 */
	@Override
	public int getHoldability()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * isClosed throws as well. A guard such as if (!rs.isClosed()) rs.close() fails on the check
	 * before close is ever reached.
	 */
	@Override
	public boolean isClosed()
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * The national-character updaters and getters for NString, NClob, SQLXML and NCharacterStream
	 * throw for both column forms.
	 */
	@Override
	public void updateNString( int columnIndex, String nString )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateNString( String columnValue, String nString )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateNClob( int columnIndex, NClob nClob )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateNClob( String columnValue, NClob nClob )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public NClob getNClob( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public NClob getNClob( String columnValue )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public SQLXML getSQLXML( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public SQLXML getSQLXML( String columnValue )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateSQLXML( int columnIndex, SQLXML xml )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateSQLXML( String columnValue, SQLXML xml )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public String getNString( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public String getNString( String columnValue )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Reader getNCharacterStream( int columnIndex )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public Reader getNCharacterStream( String columnValue )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * Length-carrying overloads with a long length follow for the N-character, ascii, binary,
	 * character, Blob, Clob and NClob updaters. Each is distinct from the int-length forms above.
	 */
	@Override
	public void updateNCharacterStream( int columnIndex, Reader x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateNCharacterStream( String columnValue, Reader x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateAsciiStream( int columnIndex, InputStream x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBinaryStream( int columnIndex, InputStream x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateCharacterStream( int columnIndex, Reader x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateAsciiStream( String columnValue, InputStream x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBinaryStream( String columnValue, InputStream x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateCharacterStream( String columnValue, Reader x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");

		}

	@Override
	public void updateBlob( int columnIndex, InputStream x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateBlob( String columnValue, InputStream x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateClob( int columnIndex, Reader x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateClob( String columnValue, Reader x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateNClob( int columnIndex, Reader x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateNClob( String columnValue, Reader x, long length )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * The overloads without a length come last. They would read x to its end, but here each throws
	 * before touching the stream or reader.
	 */
	@Override
	public void updateNCharacterStream( int columnIndex, Reader x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateNCharacterStream( String columnValue, Reader x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateAsciiStream( int columnIndex, InputStream x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateBinaryStream( int columnIndex, InputStream x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateCharacterStream( int columnIndex, Reader x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateAsciiStream( String columnValue, InputStream x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateBinaryStream( String columnValue, InputStream x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateCharacterStream( String columnValue, Reader x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateBlob( int columnIndex, InputStream x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateBlob( String columnValue, InputStream x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateClob( int columnIndex, Reader x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateClob( String columnValue, Reader x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateNClob( int columnIndex, Reader x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	@Override
	public void updateNClob( String columnValue, Reader x )
		{
		throw new UnsupportedOperationException( "Method not implemented");
		}

	/**
	 * unwrap checks the runtime type of this object only. unwrap(ResultSet.class) returns this
	 * cast to ResultSet. unwrap(String.class) fails with the message "Interface: class
	 * java.lang.String is not implemented", built from Class.toString. A null iface throws
	 * NullPointerException at the isInstance call before any SQLException is built.
	 */
	@Override
	public <T> T unwrap( Class<T> iface ) throws SQLException
		{
		if (iface.isInstance( this ))
			return iface.cast( this );

		throw new SQLException( "Interface: " + iface + " is not implemented" );
		}

	/**
	 * isWrapperFor uses the same isInstance test as unwrap, so it returns true exactly when unwrap
	 * with the same argument returns instead of throwing. A subclass that implements more
	 * interfaces becomes unwrappable to them with no change here.
	 */
	@Override
	public boolean isWrapperFor( Class<?> iface ) throws SQLException
		{
		return iface.isInstance( this );
		}
	}
