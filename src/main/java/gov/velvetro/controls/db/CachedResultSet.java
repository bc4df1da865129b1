/*
 * Presents one cached table of rows through several access styles at once: row-and-column lookups,
 * single-column reads, a Swing table model, and the JDBC ResultSet interface. Every instance
 * method hands its call unchanged to one of four helper objects, each built in the constructor
 * over the same ResultSetData, so that object is the one piece of state they all share. Set
 * operations such as union read the other operand's ResultSetData and wrap the data they return in
 * a new instance. Serialization writes only the ResultSetData and rebuilds the helpers when the
 * object is read back. The static methods forward straight to Util and touch no instance.
 */
package gov.velvetro.controls.db;

import gov.velvetro.controls.db.resultset.ArrayResultSetImpl;
import gov.velvetro.controls.db.resultset.AuxResultSetImpl;
import gov.velvetro.controls.db.resultset.RestrictedResultSet;
import gov.velvetro.controls.db.resultset.ResultSetData;
import gov.velvetro.controls.db.resultset.TableModelResultSet;
import gov.velvetro.controls.db.util.Util;

import java.io.InputStream;
import java.io.ObjectStreamException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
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
import java.util.Comparator;
import java.util.Map;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Implements five interfaces by delegation alone, so one object can be handed to JDBC-style code,
 * a JTable or array-style callers. Which helper answers a call is fixed per interface section
 * below, and the class itself keeps no cursor, listener or cache fields.
 */
public class CachedResultSet implements ArrayResultSet, AuxResultSet, TableModel, ResultSet, Serializable{

	/**
	 * The single data source behind every helper and the only field read by equals, hashCode,
	 * toString, the union methods and serialization; two instances are equal exactly when these
	 * are equal.
	 */
	private final ResultSetData resultSetData;
	/**
	 * Each helper keeps its own reference to the same resultSetData, so any change one helper
	 * makes to that data is seen by the others, but state a helper holds in its own fields is not
	 * shared with them.
	 */
	private final ArrayResultSetImpl arrayResultSetImpl;
	private final AuxResultSetImpl auxResultSetImpl;
	private final TableModelResultSet tableModelResultSet;
	/**
	 * Serves every java.sql.ResultSet method in this class except unwrap and isWrapperFor, which
	 * first check this object itself.
	 */
	private final RestrictedResultSet restrictedResultSet;
	
	
	/**
	 * Package-private, so outside gov.velvetro.controls.db new instances come only from this
	 * class's own paths, such as union, unionAll and deserialization, or from other code in the
	 * package.
	 */
	CachedResultSet(final ResultSetData resultSetData) {
		this.resultSetData = resultSetData;
		// All four helpers get the same reference rather than copies made here, which is what lets
		// the interface sections below act as views of one table.
		this.arrayResultSetImpl = new ArrayResultSetImpl(resultSetData);
		this.auxResultSetImpl = new AuxResultSetImpl(resultSetData);
		this.tableModelResultSet = new TableModelResultSet(resultSetData);
		this.restrictedResultSet = new RestrictedResultSet(resultSetData);
		
	}
	
	/**
	 * Java serialization calls this in place of writing the object's fields, so the stream holds a
	 * Serializer instead of the five fields; the helpers are never written.
	 */
	private Object writeReplace() throws ObjectStreamException {
		// Only resultSetData is carried; any state kept inside the helper objects is lost and
		// starts fresh after a round trip.
		return new Serializer(resultSetData);
	}
	
	private static class Serializer implements Serializable {
		private final ResultSetData resultSetData;
		public Serializer(final ResultSetData resultSetData) {
			this.resultSetData = resultSetData;
		}
		
		/**
		 * Called by Java deserialization after the Serializer is read, so the caller receives a
		 * CachedResultSet rather than a Serializer.
		 */
		private Object readResolve() throws ObjectStreamException {
			// Goes through the normal constructor, so the four helpers are rebuilt exactly as for
			// a new instance, all over the deserialized ResultSetData.
			return new CachedResultSet(resultSetData);
		}
	}
	
	@Override
	public String toString() {
		// Text comes wholly from the data, so two equal instances print the same.
		return resultSetData.toString();
	}
	
	/**
	 * Equality ignores the helpers entirely, which keeps it consistent with hashCode below.
	 */
	@Override
	public boolean equals(final Object o) {
		// Returns false for null before the cast below is reached.
		if (o == null) {
			return false;
		}
		// Uses instanceof, so a subclass instance with equal data also compares equal.
		if (!(o instanceof CachedResultSet)) {
			return false;
		}
		
		// The field can be read directly on the other instance because private access is per
		// class, not per object.
		return resultSetData.equals(((CachedResultSet)o).resultSetData);
	}
	
	@Override
	public int hashCode() {
		// Matches equals: both depend only on resultSetData, so equal instances hash alike.
		return resultSetData.hashCode();
	}
	
	/**
	 * Static helpers with no instance state; each forwards its arguments to Util and returns its
	 * result.
	 */
	public static String toCDATA(final String s) {
		return Util.toCDATA(s);
	}
	
	public static String fromCDATA(final String s) {
		return Util.fromCDATA(s);
	}
	
	/**
	 * Accepts any ResultSet, not only a CachedResultSet, and declares SQLException because reading
	 * an arbitrary ResultSet can throw it.
	 */
	public static void toXml(final ResultSet resultSet, final PrintWriter pw) throws SQLException {
		Util.toXml(resultSet, pw);
	}
	
	public static int toXml(final ResultSet resultSet, final PrintWriter pw, final String rowTag) throws SQLException {
		// The int result is whatever Util.toXml returns for the given row tag.
		return Util.toXml(resultSet,  pw,  rowTag);
	}
	
	// ArrayResultSet Implementation
	
	@Override
	public Object get(final int row, final String cname) {
		// Array-style reads name the row explicitly on every call, so they don't depend on where
		// any JDBC cursor stands.
		return arrayResultSetImpl.get(row, cname);
	}
	
	@Override
	public Object get(final int row, final String cname, final Calendar cal) {
		// The Calendar overload passes the caller's calendar through unchanged, for date and time
		// values.
		return arrayResultSetImpl.get(row, cname, cal);
	}
	
	@Override
	public Object getLocal(final int row, final String cname) {
		// The Local and UTC variants take the same row and column name; only the name of the call
		// sent to the helper differs.
		return arrayResultSetImpl.getLocal(row, cname);
	}
	
	@Override
	public Object getUTC(final int row, final String cname) {
		return arrayResultSetImpl.getUTC(row, cname);
	}
	
	@Override
	public Object get(final int row, final int column) {
		// The int overloads address the column by position instead of by name; which base the
		// index counts from is set by the helper.
		return arrayResultSetImpl.get(row, column);
	}
	
	@Override
	public Object get(final int row, final int column, final Calendar cal) {
		return arrayResultSetImpl.get(row, column, cal);
	}
	
	@Override
	public Object getLocal(final int row, final int column) {
		return arrayResultSetImpl.getLocal(row, column);
	}
	
	@Override
	public Object getUTC(final int row, final int column) {
		return arrayResultSetImpl.getUTC(row, column);					
	}
	
	@Override
	public int size() {
		// The count comes from the array helper, while getRowCount below asks the table-model
		// helper; both read the same ResultSetData.
		return arrayResultSetImpl.size();					
	}
	
	@Override
	public void sortRows(final Comparator<Object[]> comparator) {
		// Sorts using the caller's comparator, which receives whole rows as Object arrays; the
		// method returns nothing, so any reordering shows up through the shared data.
		arrayResultSetImpl.sortRows(comparator);
	}
	
	@Override
	public void sortRows() {
		// With no comparator the order is chosen by the helper.
		arrayResultSetImpl.sortRows();						
	}
	
	@Override
	public CachedResultSet unionAll(final CachedResultSet other) {
		// Reads other.resultSetData directly, so a null other throws NullPointerException here
		// before the helper runs; the combined data comes back in a new instance, leaving the
		// receiver wrapping its own data.
		return new CachedResultSet(arrayResultSetImpl.unionAll(other.resultSetData));
	}
	
	@Override
	public CachedResultSet union(final CachedResultSet other, final Comparator<Object[]> comparator) {
		// The comparator is handed to the helper together with the other operand's data; how it is
		// applied is decided there.
		return new CachedResultSet(arrayResultSetImpl.union(other.resultSetData, comparator));
	}
	
	@Override
	public CachedResultSet union(final CachedResultSet other) {
		// Same as the overload above but without a comparator, again wrapping the helper's result
		// in a new instance.
		return new CachedResultSet(arrayResultSetImpl.union(other.resultSetData));
	}
	
	// AuxResultSet Implementation
	
	@Override
	public Object get(final String cname) {
		// Aux reads take no row argument, unlike the row-addressed overloads above; Java chooses
		// between the two forms by parameter count.
		return auxResultSetImpl.get(cname);
	}
	
	@Override
	public Object get(final String cname, final Calendar cal) {
		return auxResultSetImpl.get(cname, cal);
	}
	
	@Override
	public Object getLocal(final String cname) {
		return auxResultSetImpl.getLocal(cname);
	}
	
	@Override
	public Object getUTC(final String cname) {
		return auxResultSetImpl.getUTC(cname);
	}
	
	@Override
	public Object get(final int column) {
		// Column-by-position forms of the aux reads; the Calendar, Local and UTC variants follow
		// the same pattern as the named ones.
		return auxResultSetImpl.get(column);
	}
	
	@Override
	public Object get(final int column, final Calendar cal) {
		return auxResultSetImpl.get(column, cal);
	}

	@Override
	public Object getLocal(final int column) {
		return auxResultSetImpl.getLocal(column);
	}

	@Override
	public Object getUTC(final int column) {
		return auxResultSetImpl.getUTC(column);
	}
	
	@Override
	public void print(final PrintWriter pw) {
		// The three print overloads differ only in destination: a PrintWriter, a PrintStream, or
		// none chosen by the caller.
		auxResultSetImpl.print(pw);
	}
	
	@Override
	public void print(final PrintStream ps) {
		auxResultSetImpl.print(ps);
	}
	
	@Override
	public void print() {
		auxResultSetImpl.print();
	}
	
	@Override
	public String toXml() {
		// The instance toXml forms take no ResultSet argument and have the same names as the
		// static forms above; Java separates them by parameter list.
		return auxResultSetImpl.toXml();
	}
	
	@Override
	public void toXml(final PrintWriter pw) {
		auxResultSetImpl.toXml(pw);
	}

	@Override
	public <T> T[] getRow(final int row, final T[] v) {		
		// The caller supplies the typed array as in Collection.toArray, and the helper returns a T
		// array for the given row.
		return auxResultSetImpl.getRow(row, v);
	}
	
	@Override
	public Object[] getRow(final int row) {
		return auxResultSetImpl.getRow(row);
	}
	
	@Override
	public <T> T[] toArray(final String cname, final T[] a) {
		// Extracts one column across the rows, addressed by name here or by position in the int
		// overloads below.
		return auxResultSetImpl.toArray(cname, a);
	}
	
	@Override
	public Object[] toArray(final String cname)  {
		return auxResultSetImpl.toArray(cname);
	}
	
	@Override	
	public <T> T[] toArray(final int index, final T[] a) {
		return auxResultSetImpl.toArray(index, a);
	}
	
	@Override
	public Object[] toArray(final int index) {
		return auxResultSetImpl.toArray(index);
	}
	
	
	@Override
	public String[] getColumnName() {
		// Returns all column names together; differs from the TableModel getColumnName(int) below
		// only in parameters.
		return auxResultSetImpl.getColumnName();
	}
	
	// TableModel Implementation
	
	@Override
	public int getRowCount() {
		// These methods let the object be passed straight to a JTable as its model; row and column
		// counts come from the table-model helper.
		return tableModelResultSet.getRowCount();
	}
	
	@Override
	public int getColumnCount() {
		return tableModelResultSet.getColumnCount();
	}
	
	@Override
	public String getColumnName(final int columnIndex) {
		// Overloads the no-argument getColumnName above; this one answers for a single column as
		// TableModel requires.
		return tableModelResultSet.getColumnName(columnIndex);
	}
	
	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		return tableModelResultSet.getColumnClass(columnIndex);
	}
	
	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Whether a cell may be edited is decided only by the helper; this class adds no rule of
		// its own.
		return tableModelResultSet.isCellEditable(rowIndex, columnIndex);
	}
	
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		return tableModelResultSet.getValueAt(rowIndex, columnIndex);
	}
	
	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)	 {
		// Edits go to the helper, so any change it makes to the shared data is visible through the
		// other views too.
		tableModelResultSet.setValueAt(aValue, rowIndex, columnIndex);
	}
	
	@Override
	public void addTableModelListener(final TableModelListener l) {
		// Listeners are registered with the helper, not kept here, so only the helper can send
		// events to them.
		tableModelResultSet.addTableModelListener(l);
	}
	
	@Override
	public void removeTableModelListener(final TableModelListener l) {
		tableModelResultSet.removeTableModelListener(l);;
	}
	
	// RestrictedResultSet
	
	@Override
	public boolean next() {
		// Every JDBC method from here on goes to the same restrictedResultSet, so a sequence such
		// as next then getInt reaches that one object unchanged.
		return restrictedResultSet.next();
	}
	
	@Override
	public void close() {
		// Only the helper receives close; this class keeps no closed flag and isClosed below asks
		// the helper.
		restrictedResultSet.close();
	}
	
	@Override
	public boolean wasNull() {
		return restrictedResultSet.wasNull();
	}
	
	@Override
	public String getString(final int columnIndex) {
		// These overrides drop ResultSet's throws SQLException, which Java allows; callers typed
		// as CachedResultSet need no catch, while callers holding a plain ResultSet must still
		// handle it.
		return restrictedResultSet.getString(columnIndex);
	}
	
	@Override
	public boolean getBoolean(final int columnIndex) {
		return restrictedResultSet.getBoolean(columnIndex);
	}
	
	@Override
	public byte getByte(final int columnIndex) {
		return restrictedResultSet.getByte(columnIndex);
	}
	
	@Override
	public short getShort(final int columnIndex) {
		return restrictedResultSet.getShort(columnIndex);
	}
	
	@Override
	public int getInt(final int columnIndex) {
		return restrictedResultSet.getInt(columnIndex);
	}
	
	@Override
	public long getLong(final int columnIndex) {
		return restrictedResultSet.getLong(columnIndex);
	}

	@Override
	public float getFloat(final int columnIndex) {
		return restrictedResultSet.getFloat(columnIndex);
	}
	
	@Override
	public double getDouble(final int columnIndex) {
		return restrictedResultSet.getDouble(columnIndex);
	}
	
	@Override
	@Deprecated
	public BigDecimal getBigDecimal(final int columnIndex, final int scale) {
		// Deprecated in java.sql.ResultSet, so the override carries the same annotation.
		return restrictedResultSet.getBigDecimal(columnIndex, scale);
	}
	
	@Override
	public byte[] getBytes(final int columnIndex) {
		return restrictedResultSet.getBytes(columnIndex);
	}
	
	@Override
	public Date getDate(final int columnIndex) {
		return restrictedResultSet.getDate(columnIndex);
	}
	
	public Date getLocalDate(final int columnIndex) {
		// The Local and UTC date, time and timestamp readers are not part of java.sql.ResultSet,
		// so code that holds only a ResultSet reference can't call them.
		return restrictedResultSet.getLocalDate(columnIndex);
	}
	
	public Date getUTCDate(final int columnIndex) {
		return restrictedResultSet.getUTCDate(columnIndex);
	}
	
	@Override
	public Time getTime(final int columnIndex) {
		return restrictedResultSet.getTime(columnIndex);
	}

	public Time getLocalTime(final int columnIndex) {
		return restrictedResultSet.getLocalTime(columnIndex);
	}
	
	public Time getUTCTime(final int columnIndex) {
		return restrictedResultSet.getUTCTime(columnIndex);
	}
	
	@Override
	public Timestamp getTimestamp(final int columnIndex) {
		return restrictedResultSet.getTimestamp(columnIndex);
	}
	
	public Timestamp getLocalTimestamp(final int columnIndex) {
		return restrictedResultSet.getLocalTimestamp(columnIndex);
	}
	
	public Timestamp getUTCTimestamp(final int columnIndex) {
		return restrictedResultSet.getUTCTimestamp(columnIndex);
	}
	
	@Override
	public InputStream getAsciiStream(final int columnIndex) {
		return restrictedResultSet.getAsciiStream(columnIndex);
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(final int columnIndex) {
		return restrictedResultSet.getUnicodeStream(columnIndex);
	}
	
	@Override
	public InputStream getBinaryStream(final int columnIndex) {
		return restrictedResultSet.getBinaryStream(columnIndex);
	}
	
	@Override
	public String getString(final String columnLabel) {
		// Label overloads mirror the index overloads above one for one and go to the same helper.
		return restrictedResultSet.getString(columnLabel);
	}
	
	@Override
	public boolean getBoolean(final String columnLabel) {
		return restrictedResultSet.getBoolean(columnLabel);
	}
	
	@Override
	public byte getByte(final String columnLabel) {
		return restrictedResultSet.getByte(columnLabel);
	}
	
	@Override
	public short getShort(final String columnLabel) {
		return restrictedResultSet.getShort(columnLabel);
	}
	
	@Override
	public int getInt(final String columnLabel) {
		return restrictedResultSet.getInt(columnLabel);
	}
	
	@Override
	public long getLong(final String columnLabel) {
		return restrictedResultSet.getLong(columnLabel);
	}
	
	@Override
	public float getFloat(final String columnLabel) {
		return restrictedResultSet.getFloat(columnLabel);
	}
	
	@Override
	public double getDouble(final String columnLabel) {
		return restrictedResultSet.getDouble(columnLabel);
	}
	
	@Override
	@Deprecated
	public BigDecimal getBigDecimal(final String columnLabel, final int scale) {
		return restrictedResultSet.getBigDecimal(columnLabel, scale);
	}
	
	@Override
	public byte[] getBytes(final String columnLabel) {
		return restrictedResultSet.getBytes(columnLabel);
	}
	
	@Override
	public Date getDate(final String columnLabel) {
		return restrictedResultSet.getDate(columnLabel);
	}
	
	public Date getLocalDate(final String columnLabel) {
		return restrictedResultSet.getLocalDate(columnLabel);
	}
	
	public Date getUTCDate(final String columnLabel) {
		return restrictedResultSet.getUTCDate(columnLabel);
	}
	
	@Override
	public Time getTime(final String columnLabel) {
		return restrictedResultSet.getTime(columnLabel);
	}
	
	public Time getLocalTime(final String columnLabel) {
		return restrictedResultSet.getLocalTime(columnLabel);
	}
	
	public Time getUTCTime(final String columnLabel) {
		return restrictedResultSet.getUTCTime(columnLabel);
	}
	
	@Override
	public Timestamp getTimestamp(final String columnLabel) {
		return restrictedResultSet.getTimestamp(columnLabel);
	}

	public Timestamp getLocalTimestamp(final String columnLabel) {
		return restrictedResultSet.getLocalTimestamp(columnLabel);
	}
	
	public Timestamp getUTCTimestamp(final String columnLabel) {
		return restrictedResultSet.getUTCTimestamp(columnLabel);
	}
	
	@Override
	public InputStream getAsciiStream(final String columnLabel) {
		return restrictedResultSet.getAsciiStream(columnLabel);
	}
	
	@Override
	@Deprecated
	public InputStream getUnicodeStream(final String columnLabel) {
		return restrictedResultSet.getUnicodeStream(columnLabel);
	}
	
	@Override
	public InputStream getBinaryStream(final String columnLabel) {
		return restrictedResultSet.getBinaryStream(columnLabel);
	}
	
	@Override
	public SQLWarning getWarnings() {
		// Warnings are stored and cleared inside the helper, not here.
		return restrictedResultSet.getWarnings();
	}
	
	@Override
	public void clearWarnings() {
		restrictedResultSet.clearWarnings();
	}
	
	@Override
	public String getCursorName() {
		return restrictedResultSet.getCursorName();
	}
	
	@Override
	public ResultSetMetaData getMetaData() {
		// Column metadata comes from the helper, built over the same data the other views read.
		return restrictedResultSet.getMetaData();
	}
	
	@Override
	public Object getObject(final int columnIndex) {
		return restrictedResultSet.getObject(columnIndex);
	}
	
	@Override
	public <T> T getObject(final int columnIndex, final Class<T> type) {
		return restrictedResultSet.getObject(columnIndex, type);
	}
	
	@Override
	public Object getObject(final String columnLabel) {
		return restrictedResultSet.getObject(columnLabel);
	}
	
	@Override
	public <T> T getObject(final String columnLabel, final Class<T> type) {
		return restrictedResultSet.getObject(columnLabel, type);
	}
	
	@Override
	public int findColumn(final String columnLabel) {
		// Maps a label to the position used by the int overloads; the mapping belongs to the
		// helper.
		return restrictedResultSet.findColumn(columnLabel);
	}
	
	@Override
	public Reader getCharacterStream(final int columnIndex) {
		return restrictedResultSet.getCharacterStream(columnIndex);
	}
	
	@Override
	public Reader getCharacterStream(final String columnLabel) {
		return restrictedResultSet.getCharacterStream(columnLabel);
	}
	
	@Override
	public BigDecimal getBigDecimal(final int columnIndex) {
		return restrictedResultSet.getBigDecimal(columnIndex);
	}
	
	@Override
	public BigDecimal getBigDecimal(final String columnLabel) {
		return restrictedResultSet.getBigDecimal(columnLabel);
	}
	
	@Override
	public boolean isBeforeFirst() {
		// Cursor position queries and moves all go to the helper, so mixing them with next and
		// previous keeps one consistent order of calls.
		return restrictedResultSet.isBeforeFirst();
	}
	
	@Override
	public boolean isAfterLast() {
		return restrictedResultSet.isAfterLast();
	}
	
	@Override
	public boolean isFirst() {
		return restrictedResultSet.isFirst();
	}
	
	@Override
	public boolean isLast() {
		return restrictedResultSet.isLast();
	}
	
	@Override
	public void beforeFirst() {
		restrictedResultSet.beforeFirst();
	}
	
	@Override
	public void afterLast() {
		restrictedResultSet.afterLast();
	}
	
	@Override
	public boolean first() {
		return restrictedResultSet.first();
	}
	
	@Override
	public boolean last() {
		return restrictedResultSet.last();
	}
	
	@Override
	public int getRow() {
		return restrictedResultSet.getRow();
	}
	
	@Override
	public boolean absolute(final int row) {
		// Both absolute and relative return whatever the helper reports, unchanged.
		return restrictedResultSet.absolute(row);
	}
	
	@Override
	public boolean relative(final int rows) {
		return restrictedResultSet.relative(rows);
	}
	
	@Override
	public boolean previous() {
		return restrictedResultSet.previous();
	} 
	
	@Override
	public void setFetchDirection(final int direction) {
		// Fetch hints, type and concurrency values are stored and reported by the helper alone.
		restrictedResultSet.setFetchDirection(direction);
	}
	
	@Override
	public int getFetchDirection() {
		return restrictedResultSet.getFetchDirection();
	}
	
	@Override
	public void setFetchSize(final int rows) {
		restrictedResultSet.setFetchSize(rows);
	}
	
	@Override	
	public int getFetchSize() {
		return restrictedResultSet.getFetchSize();
	}
	
	@Override
	public int getType() {
		return restrictedResultSet.getType();
	}
	
	@Override
	public int getConcurrency() {
		return restrictedResultSet.getConcurrency();
	}

	@Override
	public boolean rowUpdated() {
		return restrictedResultSet.rowUpdated();
	}
	
	@Override
	public boolean rowInserted() {
		return restrictedResultSet.rowInserted();
	}
	
	@Override
	public boolean rowDeleted() {
		return restrictedResultSet.rowDeleted();
	}
	
	@Override
	public void updateNull(final int columnIndex) {
		// Update calls are forwarded as-is; whether they are accepted or reach the shared data is
		// decided by the helper.
		restrictedResultSet.updateNull(columnIndex);
	}
	
	@Override
	public void updateBoolean(final int columnIndex, final boolean x) {
		restrictedResultSet.updateBoolean(columnIndex, x);
	}
	
	@Override
	public void updateByte(final int columnIndex, final byte x) {
		restrictedResultSet.updateByte(columnIndex, x);
	}
	
	@Override
	public void updateShort(final int columnIndex, final short x) {
		restrictedResultSet.updateShort(columnIndex, x);
	}
	
	@Override
	public void updateInt(final int columnIndex, final int x) {
		restrictedResultSet.updateInt(columnIndex, x);
	}
	
	@Override
	public void updateLong(final int columnIndex, final long x) {
		restrictedResultSet.updateLong(columnIndex, x);
	}
	
	@Override
	public void updateFloat(final int columnIndex, final float x) {
		restrictedResultSet.updateFloat(columnIndex, x);
	}

	@Override
	public void updateDouble(final int columnIndex, final double x) {
		restrictedResultSet.updateDouble(columnIndex, x);
	}
	
	@Override
	public void updateBigDecimal(final int columnIndex, final BigDecimal x) {
		restrictedResultSet.updateBigDecimal(columnIndex, x);
	}

	@Override
	public void updateString(final int columnIndex, final String x) {
		restrictedResultSet.updateString(columnIndex, x);
	}
	
	@Override
	public void updateBytes(final int columnIndex, final byte[] x) {
		restrictedResultSet.updateBytes(columnIndex, x);
	}
	
	@Override
	public void updateDate(final int columnIndex, final Date x) {
		restrictedResultSet.updateDate(columnIndex, x);
	}
	
	@Override
	public void updateTime(final int columnIndex, final Time x) {
		restrictedResultSet.updateTime(columnIndex, x);
	}
	
	@Override
	public void updateTimestamp(final int columnIndex, final Timestamp x) {
		restrictedResultSet.updateTimestamp(columnIndex, x);
	}
	
	@Override
	public void updateAsciiStream(final int columnIndex, final InputStream x, final int length) {
		restrictedResultSet.updateAsciiStream(columnIndex, x, length);
	}
	
	@Override
	public void updateBinaryStream(final int columnIndex, final InputStream x, final int length) {
		restrictedResultSet.updateBinaryStream(columnIndex, x, length);
	}
	
	@Override
	public void updateCharacterStream(final int columnIndex, final Reader x, final int length) {
		restrictedResultSet.updateCharacterStream(columnIndex, x, length);
	}
	
	@Override
	public void updateObject(final int columnIndex, final Object x, final int scaleOrLength) {
		restrictedResultSet.updateObject(columnIndex, x, scaleOrLength);
	}
	
	@Override
	public void updateObject(final int columnIndex, final Object x) {
		restrictedResultSet.updateObject(columnIndex, x);
	}
	
	@Override
	public void updateNull(final String columnLabel) {
		restrictedResultSet.updateNull(columnLabel);
	}
	
	@Override
	public void updateBoolean(final String columnLabel, final boolean x) {
		restrictedResultSet.updateBoolean(columnLabel, x);
	}
	
	@Override
	public void updateByte(final String columnLabel, final byte x) {
		restrictedResultSet.updateByte(columnLabel, x);
	}
	
	@Override
	public void updateShort(final String columnLabel, final short x) {
		restrictedResultSet.updateShort(columnLabel, x);
	}
	
	@Override
	public void updateInt(final String columnLabel, final int x) {
		restrictedResultSet.updateInt(columnLabel, x);
	}
	
	@Override
	public void updateLong(final String columnLabel, final long x) {
		restrictedResultSet.updateLong(columnLabel, x);
	}
	
	@Override
	public void updateFloat(final String columnLabel, final float x) {
		restrictedResultSet.updateFloat(columnLabel, x);
	}
	
	@Override
	public void updateDouble(final String columnLabel, final double x) {
		restrictedResultSet.updateDouble(columnLabel, x);
	}
	
	@Override
	public void updateBigDecimal(final String columnLabel, final BigDecimal x) {
		restrictedResultSet.updateBigDecimal(columnLabel, x);
	}
	
	@Override
	public void updateString(final String columnLabel, final String x) {
		restrictedResultSet.updateString(columnLabel, x);
	}
	
	@Override
	public void updateBytes(final String columnLabel, final byte[] x) {
		restrictedResultSet.updateBytes(columnLabel, x);
	}
	
	@Override
	public void updateDate(final String columnLabel, final Date x) {
		restrictedResultSet.updateDate(columnLabel, x);
	}
	
	@Override
	public void updateTime(final String columnLabel, final Time x)  {
		restrictedResultSet.updateTime(columnLabel, x);
	}
	@Override	
	public void updateTimestamp(final String columnLabel, final Timestamp x) {
		restrictedResultSet.updateTimestamp(columnLabel, x);
	}
	
	@Override
	public void updateAsciiStream(final String columnLabel, final InputStream x, final int length) {
		restrictedResultSet.updateAsciiStream(columnLabel, x, length);
	}
	
	@Override
	public void updateBinaryStream(final String columnLabel, final InputStream x, final int length) {
		restrictedResultSet.updateBinaryStream(columnLabel, x, length);
	}
	
	@Override
	public void updateCharacterStream(final String columnLabel, final Reader reader, final int length) {
		restrictedResultSet.updateCharacterStream(columnLabel, reader, length);
	}
	
	@Override
	public void updateObject(final String columnLabel, final Object x, final int scaleOrLength) {
		restrictedResultSet.updateObject(columnLabel, x, scaleOrLength);
	}
	
	@Override
	public void updateObject(final String columnLabel, final Object x) {
		restrictedResultSet.updateObject(columnLabel, x);
	}
	
	@Override
	public void insertRow() {
		// The row-level operations are forwarded one to one, so any order they require, such as
		// moving to the insert row first, is enforced there.
		restrictedResultSet.insertRow();
	}
	
	@Override
	public void updateRow() {
		restrictedResultSet.updateRow();
	}

	@Override
	public void deleteRow() {
		restrictedResultSet.deleteRow();
	}	
	
	@Override
	public void refreshRow() {
		restrictedResultSet.refreshRow();
	}
	
	@Override
	public void cancelRowUpdates() {
		restrictedResultSet.cancelRowUpdates();
	}
	
	@Override
	public void moveToInsertRow() {
		restrictedResultSet.moveToInsertRow();
	}
	
	@Override
	public void moveToCurrentRow() {
		restrictedResultSet.moveToCurrentRow();
	}
	
	@Override
	public Statement getStatement() {
		// The Statement returned, if any, is whatever the helper holds; this class keeps none.
		return restrictedResultSet.getStatement();
	}
	
	@Override
	public Object getObject(final int columnIndex, final Map<String, Class<?>> map) {
		return restrictedResultSet.getObject(columnIndex, map);
	}
	
	@Override
	public Ref getRef(final int columnIndex) {
		return restrictedResultSet.getRef(columnIndex);
	}
	
	@Override
	public Blob getBlob(final int columnIndex) {
		return restrictedResultSet.getBlob(columnIndex);
	}
	
	@Override
	public Clob getClob(final int columnIndex) {
		return restrictedResultSet.getClob(columnIndex);
	}
	
	@Override
	public Array getArray(final int columnIndex) {
		return restrictedResultSet.getArray(columnIndex);
	}
	
	@Override
	public Object getObject(final String columnLabel, final Map<String, Class<?>> map) {
		return restrictedResultSet.getObject(columnLabel, map);
	}
	
	@Override
	public Ref getRef(final String columnLabel) {
		return restrictedResultSet.getRef(columnLabel);
	}
	
	@Override
	public Blob getBlob(final String columnLabel) {
		return restrictedResultSet.getBlob(columnLabel);
	}
	
	@Override
	public Clob getClob(final String columnLabel) {
		return restrictedResultSet.getClob(columnLabel);
	}
	
	@Override
	public Array getArray(final String columnLabel) {
		return restrictedResultSet.getArray(columnLabel);
	}
	
	@Override
	public Date getDate(final int columnIndex, final Calendar cal) {
		// Calendar overloads pass the caller's calendar straight through, with no zone handling
		// added here.
		return restrictedResultSet.getDate(columnIndex, cal);
	}
	
	@Override
	public Date getDate(final String columnLabel, final Calendar cal) {
		return restrictedResultSet.getDate(columnLabel, cal);
	}
	
	@Override
	public Time getTime(final int columnIndex, final Calendar cal) {
		return restrictedResultSet.getTime(columnIndex, cal);
	}
	
	@Override
	public Time getTime(final String columnLabel, final Calendar cal) {
		return restrictedResultSet.getTime(columnLabel, cal);
	}
	
	@Override
	public Timestamp getTimestamp(final int columnIndex, final Calendar cal) {
		return restrictedResultSet.getTimestamp(columnIndex, cal);
	}
	
	@Override
	public Timestamp getTimestamp(final String columnLabel, final Calendar cal ) {
		return restrictedResultSet.getTimestamp(columnLabel, cal);
	}
	
	@Override
	public URL getURL(final int columnIndex) {
		return restrictedResultSet.getURL(columnIndex);
	}
	
	@Override
	public URL getURL(final String columnLabel) {
		return restrictedResultSet.getURL(columnLabel);
	}
	
	@Override
	public void updateRef(final int columnIndex, final Ref x) {
		restrictedResultSet.updateRef(columnIndex, x);
	}
	
	@Override
	public void updateRef(final String columnLabel, final Ref x) {
		restrictedResultSet.updateRef(columnLabel, x);
	}
	
	@Override
	public void updateBlob(final int columnIndex, final Blob x) {
		restrictedResultSet.updateBlob(columnIndex, x);
	}
	
	@Override
	public void updateBlob(final String columnLabel, final Blob x) {
		restrictedResultSet.updateBlob(columnLabel, x);
	}
	
	@Override
	public void updateClob(final int columnIndex, final Clob x) {
		restrictedResultSet.updateClob(columnIndex, x);
	}
	
	@Override
	public void updateClob(final String columnLabel, final Clob x) {
		restrictedResultSet.updateClob(columnLabel, x);
	}
	
	@Override
	public void updateArray(final int columnIndex, final Array x) {
		restrictedResultSet.updateArray(columnIndex, x);
	}
	
	@Override
	public void updateArray(final String columnLabel, final Array x) {
		restrictedResultSet.updateArray(columnLabel, x);
	}
	
	@Override
	public RowId getRowId(final int columnIndex) {
		return restrictedResultSet.getRowId(columnIndex);
	}
	
	@Override
	public RowId getRowId(final String columnLabel) {
		return restrictedResultSet.getRowId(columnLabel);
	}
	
	@Override
	public void updateRowId(final int columnIndex, final RowId x) {
		restrictedResultSet.updateRowId(columnIndex, x);
	}
	
	@Override
	public void updateRowId(final String columnLabel, final RowId x) {
		restrictedResultSet.updateRowId(columnLabel, x);
	}
	
	@Override
	public int getHoldability() {
		// Holdability and closed state are reported by the helper, like the other JDBC properties.
		return restrictedResultSet.getHoldability();
	}

	@Override
	public boolean isClosed() {
		return restrictedResultSet.isClosed();
	}
	
	@Override
	public void updateNString(final int columnIndex, final String nString) {
		restrictedResultSet.updateNString(columnIndex, nString);
	}
	
	@Override
	public void updateNString(final String columnLabel, final String nString) {
		restrictedResultSet.updateNString(columnLabel, nString);
	}
	
	@Override
	public void updateNClob(final int columnIndex, final NClob nClob) {
		restrictedResultSet.updateNClob(columnIndex, nClob);
	}

	@Override
	public void updateNClob(final String columnLabel, final NClob nClob) {
		restrictedResultSet.updateNClob(columnLabel, nClob);
	}

	@Override
	public NClob getNClob(final int columnIndex) {
		return restrictedResultSet.getNClob(columnIndex);
	}

	@Override
	public NClob getNClob(final String columnLabel) {
		return restrictedResultSet.getNClob(columnLabel);
	}

	@Override
	public SQLXML getSQLXML(final int columnIndex) {
		return restrictedResultSet.getSQLXML(columnIndex);
	}

	@Override
	public SQLXML getSQLXML(final String columnLabel) {
		return restrictedResultSet.getSQLXML(columnLabel);
	}

	@Override
	public void updateSQLXML(final int columnIndex, final SQLXML xmlObject) {
		restrictedResultSet.updateSQLXML(columnIndex, xmlObject);
	}

	@Override
	public void updateSQLXML(final String columnLabel,	final SQLXML xmlObject) {
		restrictedResultSet.updateSQLXML(columnLabel, xmlObject);
	}

	@Override
	public String getNString(final int columnIndex) {
		return restrictedResultSet.getNString(columnIndex);
	}

	@Override
	public String getNString(final String columnLabel) {
		return restrictedResultSet.getNString(columnLabel);
	}

	@Override
	public Reader getNCharacterStream(final int columnIndex) {
		return restrictedResultSet.getNCharacterStream(columnIndex);
	}

	@Override
	public Reader getNCharacterStream(final String columnLabel) {
		return restrictedResultSet.getNCharacterStream(columnLabel);
	}

	@Override
	public void updateNCharacterStream(final int columnIndex,	final Reader reader, final long length) {
		// The long-length stream overloads from later JDBC versions are separate methods from the
		// int-length ones above, and Java selects by the argument's type.
		restrictedResultSet.updateNCharacterStream(columnIndex, reader, length);				
	}

	@Override
	public void updateNCharacterStream(final String columnLabel, final Reader reader, final long length) {
		restrictedResultSet.updateNCharacterStream(columnLabel, reader, length);				
	}

	@Override
	public void updateAsciiStream(final int columnIndex, final InputStream x, final long length) {
		restrictedResultSet.updateAsciiStream(columnIndex, x, length);
	}

	@Override
	public void updateBinaryStream(final int columnIndex, final InputStream x, final long length) {
		restrictedResultSet.updateBinaryStream(columnIndex, x, length);
	}

	@Override
	public void updateCharacterStream(final int columnIndex, final Reader x,final long length) {
		restrictedResultSet.updateCharacterStream(columnIndex, x, length);
	}

	@Override
	public void updateAsciiStream(final String columnLabel, final InputStream x,final long length) {
		restrictedResultSet.updateAsciiStream(columnLabel, x, length);
	}

	@Override
	public void updateBinaryStream(final String columnLabel, final InputStream x,final long length) {
		restrictedResultSet.updateBinaryStream(columnLabel, x, length);
	}

	@Override
	public void updateCharacterStream(final String columnLabel,final Reader reader,final long length) {
		restrictedResultSet.updateCharacterStream(columnLabel, reader, length);				
	}

	@Override
	public void updateBlob(final int columnIndex, final InputStream inputStream, final long length) {
		restrictedResultSet.updateBlob(columnIndex, inputStream, length);
	}

	@Override
	public void updateBlob(final String columnLabel, final InputStream inputStream, final long length) {
		restrictedResultSet.updateBlob(columnLabel, inputStream, length);
	}

	@Override
	public void updateClob(final int columnIndex, final Reader reader, final long length) {
		restrictedResultSet.updateClob(columnIndex, reader, length);
	}

	@Override
	public void updateClob(final String columnLabel, final Reader reader, final long length) {
		restrictedResultSet.updateClob(columnLabel, reader, length);
	}

	@Override
	public void updateNClob(final int columnIndex, final Reader reader, final long length) {
		restrictedResultSet.updateNClob(columnIndex, reader, length);
	}

	@Override
	public void updateNClob(final String columnLabel, final Reader reader, final long length) {
		restrictedResultSet.updateNClob(columnLabel, reader, length);
	}

	@Override
	public void updateNCharacterStream(final int columnIndex, final Reader reader) {
		// Length-free stream forms; the helper alone decides how much of the stream is read.
		restrictedResultSet.updateNCharacterStream(columnIndex, reader);
	}

	@Override
	public void updateNCharacterStream(final String columnLabel, final Reader reader) {
		restrictedResultSet.updateNCharacterStream(columnLabel, reader);
	}

	@Override
	public void updateAsciiStream(final int columnIndex, final InputStream x) {
		restrictedResultSet.updateAsciiStream(columnIndex, x);
	}

	@Override
	public void updateBinaryStream(final int columnIndex, final InputStream x) {
		restrictedResultSet.updateBinaryStream(columnIndex, x);
	}

	@Override
	public void updateCharacterStream(final int columnIndex, final Reader x){
		restrictedResultSet.updateCharacterStream(columnIndex, x);
	}

	@Override
	public void updateAsciiStream(final String columnLabel, final InputStream x) {
		restrictedResultSet.updateAsciiStream(columnLabel, x);;
	}

	@Override
	public void updateBinaryStream(final String columnLabel, final InputStream x) {
		restrictedResultSet.updateBinaryStream(columnLabel, x);
	}

	@Override
	public void updateCharacterStream(final String columnLabel, final Reader reader) {
		restrictedResultSet.updateCharacterStream(columnLabel, reader);
	}

	@Override
	public void updateBlob(final int columnIndex, final InputStream inputStream) {
		restrictedResultSet.updateBlob(columnIndex, inputStream);
	}

	@Override
	public void updateBlob(final String columnLabel, final InputStream inputStream) {
		restrictedResultSet.updateBlob(columnLabel, inputStream);
	}

	@Override
	public void updateClob(final int columnIndex, final Reader reader) {
		restrictedResultSet.updateClob(columnIndex, reader);
	}

	@Override
	public void updateClob(final String columnLabel, final Reader reader) {
		restrictedResultSet.updateClob(columnLabel, reader);
	}

	@Override
	public void updateNClob(final int columnIndex, final Reader reader) {
		restrictedResultSet.updateNClob(columnIndex, reader);
	}

	@Override
	public void updateNClob(final String columnLabel, final Reader reader) {
		restrictedResultSet.updateNClob(columnLabel, reader);
	}
	
	@Override
    @SuppressWarnings("unchecked")
    public <T> T unwrap(final Class<T> iface) throws SQLException {
        // Checks this object first, so asking for TableModel, ResultSet or any other type it
        // implements returns this object itself; only other types go to the helper. The unchecked
        // cast is sound because isInstance has just confirmed the type.
        return iface.isInstance(this) ? (T)this : restrictedResultSet.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException {
        // Same order as unwrap: true at once for any type this object implements, otherwise the
        // helper's answer.
        return iface.isInstance(this) ? true : restrictedResultSet.isWrapperFor(iface);
    }

	
}
