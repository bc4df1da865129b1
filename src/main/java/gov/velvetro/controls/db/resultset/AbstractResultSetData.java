package gov.velvetro.controls.db.resultset;

import gov.velvetro.controls.db.util.Util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Provides a generic implementation of a ResultSetData object with a lot of handy
 * methods that extending classes can take advantage of
 *
 * The logic used for implementing the hashCode()/equals() method is that two
 * ResultSetData objects are considered equal if the column label and class name
 * arrays are equal, <b>and</b> the two dimensional data array are "deepEquals".
 */
public abstract class AbstractResultSetData implements ResultSetData
{
	/** Serialization Id */
	static final long serialVersionUID = -8978645278937070191L;

	/** The columnLabels -- The names of the columns as they appear in the resultset (e.g. "ID", "Last Name") */
	private final String[] columnLabels;

	/** The columnNames -- The names of the columns as needed in the table (e.g. "keyid", "last_name") */
	private final String[] columnNames;

	/** The classNames -- The java class names used for each column's data */
	private final String[] classNames;

	/** The data -- The two-dimensional array that contains all the data */
	private final Object[][] data;

	/**
	 * A constructor for an abstract ResultSetData object
	 *
	 * @param columnNames
	 * @param columnLabels
	 * @param columnClassNames
	 * @param data
	 */
	public AbstractResultSetData (String[] columnNames, String[] columnLabels, String[] columnClassNames, Object[]... data)
	{
		// The arrays are stored as given, not copied, so later changes by the caller show through
		// this object.
		this.columnNames = columnNames;
		this.columnLabels = columnLabels;
		this.classNames = columnClassNames;
		this.data = data;
	}

	/**
	 * @param src The source object to copy the column information from
	 * @param data The data for the new object -- Note: No checking is done on that however, so be sure that is correct
	 */
	protected AbstractResultSetData (AbstractResultSetData src, Object[]... data)
	{
		// The column arrays are shared with src; only the rows are new.
		this.columnNames = src.columnNames;
		this.columnLabels = src.columnLabels;
		this.classNames = src.classNames;
		this.data = data;
	}

	@Override
	public int findColumn (String columnLabel)
	{
		// Matches against the labels, not the names, ignoring case; the first match wins, and an
		// unknown label throws instead of returning -1.
		for (int ii = 0 ; ii < columnLabels.length ; ++ii)
			if (columnLabel.equalsIgnoreCase(columnLabels[ii]))
				return ii;
		throw new IllegalArgumentException("Column not found: " + columnLabel);
	}

	@Override
	public String getColumnLabel (int column)
	{
		return columnLabels[column];
	}

	@Override
	public String getColumnName (int column)
	{
		return columnNames[column];
	}

	@Override
	public String getColumnClassName (int column)
	{
		return classNames[column];
	}

	@Override
	public int getColumnCount ()
	{
		return columnLabels.length;
	}

	@Override
	public int size ()
	{
		return data.length;
	}

	@Override
	public Object get (int row, int column, Calendar calendar)
	{
		Object datum = data[row][column];
		// Adjustable values are converted on every read with the given calendar; all other values
		// are returned as stored.
		return datum instanceof Adjustable ? ((Adjustable) datum).adjust(calendar) : datum;
	}

	@Override
	public void sortRows (Comparator<Object []> comparator)
	{
		// Reorders the rows of this object in place.
		Arrays.sort(data, comparator);
	}

	/**
	 * @param that
	 * @return the union of this AbstractResultSetData with the other. Duplicates are not removed during this process
	 */
	protected Object[][] unionAllData (AbstractResultSetData that)
	{
		// Only the column count is checked; labels and column classes may differ.
		if (this.columnLabels.length != that.columnLabels.length)
			throw new IllegalArgumentException("Union: Number of columns do not match");

		// The new array holds the same row arrays; rows are not copied.
		Object[][] rows = new Object[this.data.length + that.data.length][];

		System.arraycopy(this.data, 0, rows, 0, this.data.length);
		System.arraycopy(that.data, 0, rows, this.data.length, that.data.length);

		return rows;
	}

	/**
	 * @param that
	 * @param comparator
	 * @return the union of this AbstractResultSetData with the other. Duplicates are removed during this process
	 */
	protected Object[][] unionData (AbstractResultSetData that, Comparator<Object[]> comparator)
	{
		Object[][] rows = unionAllData(that);
		// Duplicates can only be dropped once equal rows are adjacent. For example, sorted rows
		// [A, A, B] keep A and B, so index ends at 1.
		Arrays.sort(rows, comparator);

		int index = 0;
		// A row is kept only when it compares strictly greater than the last kept row.
		for (int ii = 1 ; ii < rows.length ; ++ii)
			if (comparator.compare(rows[index], rows[ii]) < 0)
				 rows[++index] = rows[ii];

		// ++index turns the last kept position into a count, so [A, A, B] gives 2 rows. The length
		// test keeps an empty union from becoming one null row.
		if (rows.length == 0 || ++index == rows.length)
			return rows;

		Object[][] result = new Object[index][];
		System.arraycopy(rows, 0, result, 0, index);
		return result;
	}

	@Override
	public <T> T[] getRow (int index, T[] array)
	{
		// Only the empty case is reported here; an out-of-range index on a non-empty set still
		// throws from the array.
		if (data.length == 0)
			throw new IllegalStateException("ResultSet is empty");

		// Follows the Collection.toArray rule: a new array of the same component type if the given
		// one is too short, otherwise the given one with null just after the last value.
		@SuppressWarnings("unchecked")
		T[] out = array.length < data[index].length ? (T[])Array.newInstance(array.getClass().getComponentType(), data[index].length) : array;

		for (int ii = 0 ; ii < data[index].length ; ++ii)
			out[ii] = (T)get(index, ii, null);

		if (data[index].length < out.length)
			out[data[index].length] = null;

		return out;
	}

	@Override
	public <T> T[] toArray (int column, T[] array)
	{
		@SuppressWarnings("unchecked")
		T[] out = array.length < data.length ? (T[])Array.newInstance(array.getClass().getComponentType(), data.length) : array;

		for (int ii = 0 ; ii < data.length ; ++ii)
			out[ii] = (T)get(ii, column, null);

		if (data.length < out.length)
			out[data.length] = null;

		return out;
	}

	@Override
	public ResultSetMetaData getMetaData ()
	{
		return new ResultSetMetaDataAdapter()
		{
			@Override
			public boolean isReadOnly (int column)
			{
				return true;
			}

			@Override
			public boolean isWritable (int column)
			{
				return false;
			}

			@Override
			public boolean isDefinitelyWritable (int column)
			{
				return false;
			}

			@Override
			public int getColumnCount ()
			{
				return columnLabels.length;
			}

			@Override
			public String getColumnName (int column)
			{
				// JDBC metadata numbers columns from 1, while the arrays start at 0.
				return columnNames[column - 1];
			}

			@Override
			public String getColumnLabel (int column)
			{
				return columnLabels[column - 1];
			}

			@Override
			public String getColumnClassName (int column)
			{
				return classNames[column - 1];
			}
		};
	}

	@Override
	public String toString ()
	{
		// With no rows the result is empty, even when there are columns.
		if (data.length == 0)
			return "";

		int maxLen = 0;
		for (String label : columnLabels)
			maxLen = Math.max(maxLen, label.length());

		// Width of the row number column. For example, 120 rows give 3, and labels start at column
		// 4.
		int rowLen = String.valueOf(data.length).length();
		StringBuilder sb = new StringBuilder();

		for (int row = 0 ; row < data.length ; ++row)
			for (int col = 0 ; col < data[row].length ; ++col)
			{
				if (row > 0 || col > 0)
					sb.append('\n');

				int pos = sb.length();

				// The row number appears only on a row's first line; later lines are padded with
				// spaces to the same position.
				if (col == 0)
					sb.append(row + 1);

				// Print the space between the row number and the column label
				for (int kk = sb.length() - pos ; kk < rowLen + 1; ++kk)
					sb.append(' ');

				sb.append(columnLabels[col]);

				// Print the space between the column label and the colon
				for (int kk = maxLen - columnLabels[col].length() ; kk > 0; --kk)
					sb.append(' ');

				sb.append(": ");

				// Byte arrays print as 0x followed by the hex of each byte. Other values go
				// through get, so dates are adjusted.
				if (data[row][col] instanceof byte[])
				{
					sb.append("0x");
					for (byte bb : (byte[])data[row][col])
						sb.append(Util.toHexString(bb));
				}

				else
					sb.append(get(row, col, null));
			}

		return sb.toString();
	}

	@Override
	public int hashCode ()
	{
		// With no columns every object hashes to 0; equals still compares rows.
		if (columnLabels.length == 0)
			return 0;

		int hashCode = Arrays.hashCode(columnLabels);
		hashCode = 31 * hashCode + Arrays.hashCode(classNames);

		if (data.length == 0)
			return hashCode;

		return 31 * hashCode + Arrays.deepHashCode(data);
	}

	@Override
	public boolean equals (Object o)
	{
		if (o == null)
			return false;
		if (this == o)
			return true;
		// Accepts o when it is of this object's class or a subclass of it.
		if (!getClass().isInstance(o))
			return false;

		AbstractResultSetData that = (AbstractResultSetData) o;

		if (!Arrays.equals(this.columnLabels, that.columnLabels))
			return false;

		if (!Arrays.equals(this.classNames, that.classNames))
			return false;

		return Arrays.deepEquals(this.data, that.data);
	}

	/**
	 * An inner class that serves basically as a wrapper for a list of object arrays
	 */
	protected static class ObjectArrayList
	{
		/**
		 * Rows are kept in the order they were added, and toArray returns them in that order.
		 */
		private final Collection<Object[]> list = new LinkedList<>();

		public ObjectArrayList () { }
		public void add (Object[] array) { list.add(array); }
		public Object[][] toArray () { return list.toArray(new Object[list.size()][]); }
	}

	/**
	 * Wraps a date value that is shifted into a time zone each time it is read.
	 */
	public static abstract class Adjustable implements Serializable
	{
		static final long serialVersionUID = 6011444327296028972L;

		protected Adjustable () {}; // Non-public Constructor

		protected static long getMillis (java.util.Date date, Calendar calendar)
		{
			// A null calendar falls back to the JVM default time zone.
			TimeZone timeZone = calendar == null ? TimeZone.getDefault() : calendar.getTimeZone();
			return Util.convertDate(date, timeZone).getTime();
		}

		public abstract java.util.Date adjust (Calendar calendar);
	}

	public static Adjustable getAdjustable (final Timestamp datum)
	{
		return new Adjustable()
		{
			static final long serialVersionUID = -8327173870311153983L;

			@Override
			public Timestamp adjust (Calendar calendar)
			{
				// A null value stays null for any calendar.
				if (datum == null)
					return null;

				Timestamp timestamp = new Timestamp(getMillis(datum, calendar));
				// Going through milliseconds drops sub-millisecond digits, so the original nanos
				// are put back.
				timestamp.setNanos(datum.getNanos());
				return timestamp;
			}
		};
	}

	public static Adjustable getAdjustable (final java.sql.Date datum)
	{
		return new Adjustable()
		{
			static final long serialVersionUID = -638184690466733526L;

			@Override
			public java.sql.Date adjust (Calendar calendar)
			{
				return datum == null ? null : new java.sql.Date(getMillis(datum, calendar));
			}
		};
	}

	public static Adjustable getAdjustable (final java.sql.Time datum)
	{
		return new Adjustable()
		{
			static final long serialVersionUID = 239261835664423425L;

			@Override
			public java.sql.Time adjust (Calendar calendar)
			{
				return datum == null ? null : new java.sql.Time(getMillis(datum, calendar));
			}
		};
	}
}
