/*
 * Presents rows held by a ResultSetData object through the JDBC ResultSet interface, as a
 * scrollable, read-only cursor that stays open. The cursor is a zero-based row number that starts
 * at -1 (before the first row). next, previous, first, last, absolute and relative move it and
 * keep it between -1 and size, where size means after the last row. Each getter turns its column
 * argument into a zero-based index, either by subtracting one from a JDBC index or by asking
 * ResultSetData.findColumn for a label. It then reads the cell through getData, which checks the
 * cursor, fetches the value and records nullness for wasNull; the typed getters cast or convert
 * that raw value.
 */
package gov.velvetro.controls.db.resultset;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;
import java.util.TimeZone;

public class RestrictedResultSet extends ResultSetAdapter {
	/**
	 * Supplies row count, cells, column lookup and metadata; this class only reads from it.
	 */
	private final ResultSetData resultSetData;
	/**
	 * -1 means before first, resultSetData.size() means after last, and 0 to size-1 are real rows.
	 */
	private int currentRow = -1;
	/**
	 * Updated by every successful getData call, so it reflects only the most recent column read.
	 */
	private boolean wasNull = false;

	public RestrictedResultSet(ResultSetData resultSetData) {
		super();
		this.resultSetData = resultSetData;
	}

	@Override
	public boolean next() {
		// Per JDBC spec.
		final int size = this.resultSetData.size();
		// With no rows the cursor stays at -1, so the position checks below all answer false, as
		// the JDBC contract asks for an empty result.
		if (size == 0)
			return false;
		++this.currentRow;
		if (this.currentRow < size)
			return true;
		// Pins the cursor at size so extra calls past the end do not keep counting up: with 3
		// rows, calls land on 0, 1 and 2 returning true, then 3 returning false, and a further
		// call resets to 3 rather than 4, keeping isAfterLast and getRow correct.
		this.currentRow = size;
		return false;
	}

	@Override
	public void close() {
		// Cannot close this kind
	}

	@Override
	public boolean wasNull() {
		return this.wasNull;
	}

	@Override
	public String getString(int columnIndex) {
		// JDBC columns are 1-based while ResultSetData takes zero-based indexes, so column 1 reads
		// index 0; the same shift appears in every index getter.
		return this.getStringData(columnIndex - 1);
	}

	@Override
	public boolean getBoolean(int columnIndex) {
		return this.getBooleanData(columnIndex - 1);
	}

	@Override
	public byte getByte(int columnIndex) {
		return this.getByteData(columnIndex - 1);
	}

	@Override
	public short getShort(int columnIndex) {
		return this.getShortData(columnIndex - 1);
	}

	@Override
	public int getInt(int columnIndex) {
		return this.getIntData(columnIndex - 1);
	}

	@Override
	public long getLong(int columnIndex) {
		return this.getLongData(columnIndex - 1);
	}

	@Override
	public float getFloat(int columnIndex) {
		return this.getFloatData(columnIndex - 1);
	}

	@Override
	public double getDouble(int columnIndex) {
		return this.getDoubleData(columnIndex - 1);
	}

	@Override
	public byte[] getBytes(int columnIndex) {
		return this.getBytesData(columnIndex - 1);
	}

	@Override
	public java.sql.Date getDate(int columnIndex) {
		// A null calendar is handed down unchanged to ResultSetData.get, which alone decides how
		// the value is built.
		return this.getDateData(columnIndex - 1, null);
	}

	/**
	 * Same as getDate without a calendar; the Local and UTC pairs below only differ in the
	 * calendar they pass.
	 */
	public java.sql.Date getLocalDate(int columnIndex) {
		return this.getDate(columnIndex);
	}

	/**
	 * A fresh Calendar in the GMT+00:00 zone is created on each call and passed through
	 * getDate(int, Calendar) to ResultSetData.get.
	 */
	public java.sql.Date getUTCDate(int columnIndex) {
		return this.getDate(columnIndex,
				Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")));
	}

	@Override
	public java.sql.Time getTime(int columnIndex) {
		return this.getTimeData(columnIndex - 1, null);
	}

	public java.sql.Time getLocalTime(int columnIndex) {
		return this.getTime(columnIndex);
	}

	public java.sql.Time getUTCTime(int columnIndex) {
		return this.getTime(columnIndex,
				Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")));
	}

	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex) {
		return this.getTimestampData(columnIndex - 1, null);
	}

	public java.sql.Timestamp getLocalTimestamp(int columnIndex) {
		return this.getTimestamp(columnIndex);
	}

	public java.sql.Timestamp getUTCTimestamp(int columnIndex) {
		return this.getTimestamp(columnIndex,
				Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")));
	}

	@Override
	public String getString(String columnLabel) {
		// ResultSetData.findColumn already yields a zero-based index, so label getters use it
		// without the minus-one shift.
		return this.getStringData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public boolean getBoolean(String columnLabel) {
		return this.getBooleanData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public byte getByte(String columnLabel) {
		return this.getByteData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public short getShort(String columnLabel) {
		return this.getShortData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public int getInt(String columnLabel) {
		return this.getIntData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public long getLong(String columnLabel) {
		return this.getLongData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public float getFloat(String columnLabel) {
		return this.getFloatData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public double getDouble(String columnLabel) {
		return this.getDoubleData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public byte[] getBytes(String columnLabel) {
		return this.getBytesData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public java.sql.Date getDate(String columnLabel) {
		return this.getDateData(this.resultSetData.findColumn(columnLabel),
				null);
	}

	public java.sql.Date getLocalDate(String columnLabel) {
		return this.getDate(columnLabel);
	}

	public java.sql.Date getUTCDate(String columnLabel) {
		return this.getDate(columnLabel,
				Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")));
	}

	@Override
	public java.sql.Time getTime(String columnLabel) {
		return this.getTimeData(this.resultSetData.findColumn(columnLabel),
				null);
	}

	public java.sql.Time getLocalTime(String columnLabel) {
		return this.getTime(columnLabel);
	}

	public java.sql.Time getUTCTime(String columnLabel) {
		return this.getTime(columnLabel,
				Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")));
	}

	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel) {
		return this.getTimestampData(this.resultSetData.findColumn(columnLabel),
				null);
	}

	public java.sql.Timestamp getLocalTimestamp(String columnLabel) {
		return this.getTimestamp(columnLabel);
	}

	public java.sql.Timestamp getUTCTimestamp(String columnLabel) {
		return this.getTimestamp(columnLabel,
				Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00")));
	}

	@Override
	public java.sql.SQLWarning getWarnings() {
		return null;
	}

	@Override
	public void clearWarnings() {
		// No warnings
	}

	@Override
	public java.sql.ResultSetMetaData getMetaData() {
		return this.resultSetData.getMetaData();
	}

	@Override
	public Object getObject(int columnIndex) {
		return this.getObjectData(columnIndex - 1);
	}

	@Override
	public Object getObject(String columnLabel) {
		return this.getObjectData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public int findColumn(String columnLabel) {
		// Adding one turns the zero-based index into a JDBC index, so getString(findColumn("x"))
		// reads the same cell as getString("x").
		return this.resultSetData.findColumn(columnLabel) + 1;
	}

	@Override
	public java.math.BigDecimal getBigDecimal(int columnIndex) {
		return this.getBigDecimalData(columnIndex - 1);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String columnLabel) {
		return this.getBigDecimalData(this.resultSetData
				.findColumn(columnLabel));
	}

	@Override
	public boolean isBeforeFirst() {
		if (this.resultSetData.size() == 0)
			// Per JDBC spec.
			return false;
		return (this.currentRow == -1);
	}

	@Override
	public boolean isAfterLast() {
		if (this.resultSetData.size() == 0)
			// Per JDBC spec.
			return false;
		return (this.currentRow == this.resultSetData.size());
	}

	@Override
	public boolean isFirst() {
		// No empty check is needed: on an empty result every moving method returns before changing
		// the cursor, so it can never reach 0.
		return (this.currentRow == 0);
	}

	@Override
	public boolean isLast() {
		if (this.resultSetData.size() == 0)
			// Per JDBC spec.
			return false;

		return (this.currentRow == (this.resultSetData.size() - 1));
	}

	@Override
	public void beforeFirst() {
		this.currentRow = -1;
	}

	@Override
	public void afterLast() {
		// On an empty result the cursor is left at -1 instead of being set to 0, which would
		// otherwise read as isFirst.
		if (this.resultSetData.size() == 0)
			return;

		this.currentRow = this.resultSetData.size();
	}

	@Override
	public boolean first() {
		if (this.resultSetData.size() == 0)
			// Per JDBC spec.
			return false;
		this.currentRow = 0;
		return true;
	}

	@Override
	public boolean last() {
		if (this.resultSetData.size() == 0)
			// Per JDBC spec.
			return false;
		this.currentRow = this.resultSetData.size() - 1;
		return true;
	}

	@Override
	public int getRow() {
		// Before the first row this also gives 0, since currentRow + 1 is 0.
		if (this.isAfterLast())
			return 0;

		return (this.currentRow + 1);
	}

	@Override
	public boolean absolute(int row) {
		if (this.resultSetData.size() == 0)
			// Per JDBC spec.
			return false;

		// Row 1 maps to index 0 and row 0 to -1 (before first); negative rows count from the end,
		// so with 5 rows absolute(-1) gives 4 and absolute(-2) gives 3.
		if (row >= 0)
			this.currentRow = row - 1;
		else if (row < 0)
			this.currentRow = this.resultSetData.size() + row;

		// To be within range
		this.currentRow = Math.min(Math.max(this.currentRow, -1),
				this.resultSetData.size());
		// True only when the clamped cursor sits on a real row: with 5 rows absolute(7) gives 6,
		// clamped to 5 (after last), and returns false, while absolute(-9) gives -4, clamped to
		// -1.
		return ((this.currentRow > -1) && (this.currentRow < this.resultSetData
				.size()));
	}

	@Override
	public boolean relative(int rows) {
		if (this.resultSetData.size() == 0)
			return false;

		// Moves from the current position, including from before first or after last; with 5 rows
		// at index 1, relative(-3) gives -2, clamped to -1, and returns false.
		this.currentRow += rows;

		// To be within range
		this.currentRow = Math.min(Math.max(this.currentRow, -1),
				this.resultSetData.size());
		return ((this.currentRow > -1) && (this.currentRow < this.resultSetData
				.size()));
	}

	@Override
	public boolean previous() {
		if (this.resultSetData.size() == 0)
			// Per JDBC spec.
			return false;

		// From after last (size) this lands on the last row; from -1 it drops to -2 and is reset
		// below.
		--this.currentRow;
		if (this.currentRow > -1)
			return true;

		// Keeps the cursor at -1 so repeated calls at the start do not drift further below the
		// range.
		this.currentRow = -1;
		return false;
	}

	@Override
	public void setFetchDirection(int direction) {
		// Fetch direction cannot be changed
	}

	@Override
	public int getFetchDirection() {
		return ResultSet.FETCH_UNKNOWN;
	}

	@Override
	public void setFetchSize(int rows) {
		// Do nothing
	}

	@Override
	public int getFetchSize() {
		// Don't know
		return 0;
	}

	@Override
	public int getType() {
		// TYPE_SCROLL_INSENSITIVE
		return 1004;
	}

	@Override
	public int getConcurrency() {
		return ResultSet.CONCUR_READ_ONLY;
	}

	@Override
	public boolean rowUpdated() {
		// There are no updates
		return false;
	}

	@Override
	public boolean rowInserted() {
		// There are no inserts allowed, we will always have the same data el.
		return false;
	}

	@Override
	public boolean rowDeleted() {
		// We don't know anything about this ResultSet, don't delete anything,
		// because this is how we got it from its owner, and it is its business
		// what to do next
		return false;
	}

	@Override
	public Statement getStatement() {
		// No Statement is associated with this result.
		return null;
	}

	@Override
	public java.sql.Date getDate(int columnIndex, Calendar cal) {
		return this.getDateData(columnIndex - 1, cal);
	}

	@Override
	public java.sql.Date getDate(String columnLabel, Calendar cal) {
		return this.getDateData(this.resultSetData.findColumn(columnLabel), cal);
	}

	@Override
	public java.sql.Time getTime(int columnIndex, Calendar cal) {
		return this.getTimeData(columnIndex - 1, cal);
	}

	@Override
	public java.sql.Time getTime(String columnLabel, Calendar cal) {
		return this.getTimeData(this.resultSetData.findColumn(columnLabel), cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) {
		return this.getTimestampData(columnIndex - 1, cal);
	}

	@Override
	public java.sql.Timestamp getTimestamp(String columnLabel, Calendar cal) {
		return this.getTimestampData(this.resultSetData.findColumn(columnLabel),
				cal);
	}

	@Override
	public java.net.URL getURL(int columnIndex) {
		return this.getURLData(columnIndex - 1);
	}

	@Override
	public java.net.URL getURL(String columnLabel) {
		return this.getURLData(this.resultSetData.findColumn(columnLabel));
	}

	@Override
	public boolean isClosed() {
		// Always open
		return false;
	}

	private String getStringData(int index) {
		final Object data = this.getData(index, null);
		// Any stored type is turned into text through its own toString.
		return (data == null) ? null : data.toString();
	}

	/**
	 * null gives false; BigDecimal and BigInteger use signum so 0.00 is false; other numbers
	 * compare doubleValue with 0.0 so 0.5 is true; strings use Boolean.valueOf, which is true only
	 * for "true" in any case, so "1" is false; anything else must be a Boolean or the cast throws
	 * ClassCastException.
	 */
	private boolean getBooleanData(int index) {
		final Object data = this.getData(index, null);
		if (data == null)
			return false;
		if (data instanceof java.math.BigDecimal)
			return (((java.math.BigDecimal) data).signum() != 0);
		if (data instanceof java.math.BigInteger)
			return (((java.math.BigInteger) data).signum() != 0);
		if (data instanceof Number)
			return (((Number) data).doubleValue() != 0.0);
		if (data instanceof String)
			return (Boolean.valueOf((String) data).booleanValue());
		return ((Boolean) data).booleanValue();
	}

	private byte getByteData(int index) {
		// The cell must be a Number or null; null gives 0 with wasNull true, and narrowing follows
		// Number.byteValue, so an Integer 300 gives 44. The short, int, long, float and double
		// readers below work the same way.
		final Number data = (Number) this.getData(index, null);
		return (data == null) ? 0 : data.byteValue();
	}

	private short getShortData(int index) {
		final Number data = (Number) this.getData(index, null);
		return (data == null) ? 0 : data.shortValue();
	}

	private int getIntData(int index) {
		final Number data = (Number) this.getData(index, null);
		return (data == null) ? 0 : data.intValue();
	}

	private long getLongData(int index) {
		final Number data = (Number) this.getData(index, null);
		return (data == null) ? 0 : data.longValue();
	}

	private float getFloatData(int index) {
		final Number data = (Number) this.getData(index, null);
		return (data == null) ? 0 : data.floatValue();
	}

	private double getDoubleData(int index) {
		final Number data = (Number) this.getData(index, null);
		return (data == null) ? 0 : data.doubleValue();
	}

	private byte[] getBytesData(int index) {
		// No conversion: the cell must already be a byte array or null.
		return (byte[]) this.getData(index, null);
	}

	private java.sql.Date getDateData(int index, Calendar cal) {
		return (java.sql.Date) this.getData(index, cal);
	}

	private java.sql.Time getTimeData(int index, Calendar cal) {
		return (java.sql.Time) this.getData(index, cal);
	}

	private java.sql.Timestamp getTimestampData(int index, Calendar cal) {
		return (java.sql.Timestamp) this.getData(index, cal);
	}

	private Object getObjectData(int index) {
		return this.getData(index, null);
	}

	private java.math.BigDecimal getBigDecimalData(int index) {
		return (java.math.BigDecimal) this.getData(index, null);
	}

	private java.net.URL getURLData(int index) {
		return (java.net.URL) this.getData(index, null);
	}

	@SuppressWarnings("boxing")
	private Object getData(int index, Calendar cal) {
		// Checks run in this order: empty result, then before first, then after last, each
		// throwing IllegalStateException; a failed read leaves wasNull at its previous value.
		if (this.resultSetData.size() == 0)
			throw new IllegalStateException("ResultSet is empty");
		if (this.currentRow == -1) // isBeforeFirst equivalent
			throw new IllegalStateException("ResultSet: cursor is before first row");
		if (this.currentRow == this.resultSetData.size()) // isAfterLast
			// equivalent
			throw new IllegalStateException("ResultSet: cursor is after last row");

		// The calendar, null for every getter without one, goes straight to ResultSetData together
		// with the zero-based row and column.
		final Object value = this.resultSetData.get(this.currentRow, index, cal);

		this.wasNull = (value == null);

		return value;
	}
}
