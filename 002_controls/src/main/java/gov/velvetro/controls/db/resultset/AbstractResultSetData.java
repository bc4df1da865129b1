/*
 * Holds a query result in memory as three parallel column-metadata arrays and a row-major Object
 * matrix, addressed by zero-based row and column indexes. Subclasses build instances and merge two
 * results through unionAllData or unionData, then pass the merged matrix to the protected
 * constructor so the column arrays are shared. Date, time and timestamp cells are stored as
 * Adjustable wrappers, and get converts them against the caller's Calendar. getRow, toArray and
 * toString read cells through get, so they see converted values. getMetaData exposes the same
 * arrays through one-based JDBC indexes.
 */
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

public abstract class AbstractResultSetData implements ResultSetData {

    static final long serialVersionUID = -8978645278937070191L;

    private final String [] columnLabels;
    private final String [] columnNames;
    private final String [] classNames;

    private final Object [][] data;

    /**
     * The arrays are kept by reference, not copied, so later changes by the caller show through.
     * The three column arrays are indexed in parallel: entry i of each describes column i.
     */
    public AbstractResultSetData(String [] columnNames, String [] columnLabels, String [] classNames, Object [] ... data) {
        this.columnNames = columnNames;
        this.columnLabels = columnLabels;
        this.classNames = classNames;
        this.data = data;
    }

    /**
     * The new instance shares the source's column arrays, and only the row matrix differs, so
     * every column keeps its labels and class names.
     */
    protected AbstractResultSetData(AbstractResultSetData source, Object [] ... data) {
        this.columnNames = source.columnNames;
        this.columnLabels = source.columnLabels;
        this.classNames = source.classNames;
        this.data = data;
    }

    /**
     * Scans labels, not names, case-insensitively, and the first match wins, so two columns both
     * labelled "id" always resolve to the lower index. It throws instead of returning -1, and a
     * null label throws NullPointerException.
     */
    public int findColumn(String columnLabel) {
        for (int i = 0; i < columnLabels.length; i++)
            if (columnLabel.equalsIgnoreCase(columnLabels[i]))
                return i;

        throw new IllegalArgumentException("Column not found: " + columnLabel);
    }

    public String getColumnLabel(int columnIndex) {
        return columnLabels[columnIndex];
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    public String getColumnClassName(int columnIndex) {
        return classNames[columnIndex];
    }

    public int getColumnCount() {
        return columnLabels.length;
    }

    public int size() {
        return data.length;
    }

    /**
     * Adjustable cells are rebuilt on every call, so each read returns a new date object. A null
     * calendar means the JVM default time zone. Every other cell is returned exactly as stored.
     */
    public Object get(int row, int column, Calendar calendar) {
        Object object = data[row][column];
        if (object instanceof Adjustable)
            object = ((Adjustable)object).adjust(calendar);
        return object;
     }

    /**
     * Reorders this instance's matrix in place. The row arrays themselves are moved, not copied.
     */
    public void sortRows(Comparator<Object []> comparator) {
        Arrays.sort(data, comparator);
    }

    /**
     * Only the column count is checked, not labels or types. The result lists this instance's rows
     * first, then the other's: 3 rows plus 2 rows gives 5, with the other's rows at indexes 3 and
     * 4. Row arrays are shared by reference with both sources.
     */
    protected Object [][] unionAllData(AbstractResultSetData resultSetData) {
        if (columnLabels.length != resultSetData.columnLabels.length)
            throw new IllegalArgumentException("Union: Number of columns do not match");

        Object [][] array = new Object[data.length  + resultSetData.data.length][];
        System.arraycopy(data, 0, array, 0, data.length);
        System.arraycopy(resultSetData.data, 0, array, data.length, resultSetData.data.length);
        return array;
    }

    /**
     * Sorts the combined rows, then removes duplicates in place. index points at the last kept
     * row, and a row is kept only when it compares strictly greater than that row, so rows the
     * comparator ranks equal collapse to the first. Example: sorted keys [1,1,2]: i=1 is equal and
     * skipped, i=2 is kept at index 1, and the result is trimmed to length 2.
     */
    protected Object [][] unionData(AbstractResultSetData resultSetData, Comparator<Object []> comparator) {
        Object [][] array = unionAllData(resultSetData);
        Arrays.sort(array, comparator);
        int index = 0;
        for (int i = 1; i < array.length; i++)
            if (comparator.compare(array[index], array[i]) < 0)
                    array[++index] = array[i];
        // The length-zero test stops ++index from turning an empty result into a length-1 copy.
        // When no rows were dropped, the sorted array is returned unchanged.
        return (array.length == 0 || ++index == array.length) ? array : Arrays.copyOf(array, index);
    }

    /**
     * Follows the Collection.toArray contract: the given array is reused when it is long enough,
     * otherwise a new one of the same component type is made. If the array is longer than the row,
     * the slot just after the last value is set to null. An empty set throws whatever rowIndex is.
     * Dates come through get with a null calendar, so they are in the default zone.
     */
    public <T> T [] getRow(int rowIndex, T [] array) {
        if (data.length == 0)
            throw new IllegalStateException("ResultSet is empty");

        if (array.length < data[rowIndex].length) {
            @SuppressWarnings("unchecked") T [] newArray = (T[])Array.newInstance(array.getClass().getComponentType(), data[rowIndex].length);
            array = newArray;
        }

        for (int i = 0; i < data[rowIndex].length; i++)
            array[i] = (T)get(rowIndex, i, null);
        if (data[rowIndex].length < array.length)
            array[data[rowIndex].length] = null;
        return array;
    }

    /**
     * Same contract as getRow, but for one column across all rows. On an empty set nothing is
     * copied, and a non-empty array just gets its first slot nulled.
     */
    public <T> T [] toArray(int columnIndex, T [] array) {
        if (array.length < data.length) {
            @SuppressWarnings("unchecked") T [] newArray = (T[])Array.newInstance(array.getClass().getComponentType(), data.length);
            array = newArray;
        }

        for (int i = 0; i < data.length; i++)
            array[i] = (T)get(i, columnIndex, null);
        if (data.length < array.length)
            array[data.length] = null;
        return array;
    }

    /**
     * A new adapter is built on each call. Indexes are one-based, as in JDBC, so column 1 reads
     * array index 0. Every column reports read-only.
     */
    public ResultSetMetaData getMetaData() {
        return new ResultSetMetaDataAdapter() {
            @Override public boolean isReadOnly(int column) {
                return true;
            }

            @Override public boolean isWritable(int column) {
                return false;
            }

            @Override public boolean isDefinitelyWritable(int column) {
                return false;
            }

            @Override public int getColumnCount() {
                return columnLabels.length;
            }

            @Override public String getColumnName(int column) {
                return columnNames[column - 1];
            }

            @Override public String getColumnLabel(int column) {
                return columnLabels[column - 1];
            }

            @Override public String getColumnClassName(int column) {
                return classNames[column - 1];
            }
        };
    }

    /**
     * Prints one line per cell. The one-based row number appears only on a row's first column,
     * padded to maxIndexSize+1 characters, followed by the label padded to the longest label, then
     * ": " and the value. With 12 rows, maxIndexSize is 2: row 1 prints "1" and two spaces, and
     * later columns print three spaces. Byte arrays print as 0x followed by hex.
     */
    public String toString() {
        if (data.length == 0)
            return "";

        int maxValueSize = 0;
        for (String key : columnLabels)
            maxValueSize = Math.max(maxValueSize, key.length());

        int maxIndexSize = String.valueOf(data.length).length();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                if (i > 0 || j > 0)
                    sb.append('\n');

                int k = sb.length();
                if (j == 0)
                    sb.append(i + 1);
                for (k = sb.length() - k; k < maxIndexSize + 1; k++)
                    sb.append(' ');
                sb.append(columnLabels[j]);
                for (k = 0; k < maxValueSize - columnLabels[j].length(); k++)
                    sb.append(' ');
                sb.append(": ");
                if (data[i][j] instanceof byte[]) {
                    sb.append("0x");
                    byte [] buffer = (byte[])data[i][j];
                    for (byte b : buffer)
                        sb.append(Util.toHexString(b));
                }
                else
                    sb.append(get(i, j, null));
            }
        }
        return sb.toString();
    }

    /**
     * Covers labels, class names and cell contents but not column names, matching what equals
     * compares. An empty column set hashes to 0.
     */
    public int hashCode() {
        if (columnLabels.length == 0)
            return 0;

        int hash = Arrays.hashCode(columnLabels);
        hash = 31 * hash + Arrays.hashCode(classNames);
        if (data.length == 0)
            return hash;
        return 31 * hash + Arrays.deepHashCode(data);
    }

    /**
     * The other object must be an instance of this object's runtime class. Labels, class names and
     * all cells are compared, the cells deeply, while column names are ignored.
     */
    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (this == object)
            return true;
        if (!getClass().isInstance(object))
            return false;

        AbstractResultSetData other = (AbstractResultSetData)object;
        if (!Arrays.equals(columnLabels, other.columnLabels))
            return false;

        if (!Arrays.equals(classNames, other.classNames))
            return false;
        return Arrays.deepEquals(data, other.data);
    }

    /**
     * Used to convert data fetched from database into Object array.
     */
    protected static class ObjectArrayList {

        /**
         * Rows are appended without a known count, and toArray then copies them into an exactly
         * sized matrix in insertion order.
         */
        private final Collection<Object []> list = new LinkedList<Object []>();

        public void add(Object [] array) {
            list.add(array);
        }

        public Object [][] toArray() {
            return list.toArray(new Object[list.size()][]);
        }
    }

    /**
     * Wraps a date value read in UTC. adjust builds a fresh value converted to the target
     * calendar's zone, with Util.convertDate doing the conversion. A null calendar falls back to
     * TimeZone.getDefault().
     */
    protected abstract static class Adjustable implements Serializable {

        static final long serialVersionUID = 6011444327296028972L;

        protected static long getMillis(java.util.Date date, Calendar calendar) {
            TimeZone timeZone = calendar == null ? TimeZone.getDefault() : calendar.getTimeZone();
            return Util.convertDate(date, timeZone).getTime();
        }

        public abstract java.util.Date adjust(Calendar calendar);
    }

    public static Adjustable getAdjustable(final Timestamp timestamp) {
        return new Adjustable() {
            static final long serialVersionUID = -8327173870311153983L;
            // A null timestamp gives null, so null columns survive wrapping. setNanos restores the
            // original's full sub-second precision after the millisecond value is rebuilt.
            @Override public Timestamp adjust(Calendar calendar) {
                if (timestamp == null)
                    return null;
                Timestamp ts = new Timestamp(getMillis(timestamp, calendar));
                ts.setNanos(timestamp.getNanos());
                return ts;
            }
        };
    }

    public static Adjustable getAdjustable(final Date date) {
        return new Adjustable() {
            static final long serialVersionUID = -638184690466733526L;
            @Override public Date adjust(Calendar calendar) {
                // Null stays null, and otherwise only the milliseconds are carried over into a new
                // Date.
                return date == null ? null : new Date(getMillis(date, calendar));
            }
        };
    }

    public static Adjustable getAdjustable(final Time time) {
        return new Adjustable() {
            static final long serialVersionUID = 239261835664423425L;
            @Override public Time adjust(Calendar calendar) {
                return time == null ? null : new Time(getMillis(time, calendar));
            }
        };
    }
}
