/*
 * Gives one-based column access over a ResultSetData, with row indexes passed through unchanged.
 * get and getLocal pass a null calendar, so date cells come out in the JVM default zone, while
 * getUTC passes a GMT calendar. Sorting and union are delegated, and the forms without a
 * comparator use RowComparator.
 */
package gov.velvetro.controls.db.resultset;

import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

public class ArrayResultSetImpl {

    private final ResultSetData resultSetData;

    public ArrayResultSetImpl(ResultSetData resultSetData) {
        this.resultSetData = resultSetData;
    }

    /**
     * Looks up the label case-insensitively through findColumn. rowIndex is passed unchanged, so
     * rows are zero-based even though numeric column indexes are one-based.
     */
    public Object get(int rowIndex, String colName) {
        return resultSetData.get(rowIndex, resultSetData.findColumn(colName), null);
    }

    public Object get(int rowIndex, String colName, Calendar calendar) {
            return resultSetData.get(rowIndex, resultSetData.findColumn(colName), calendar);
    }

    public Object getLocal(int rowIndex, String colName) {
        return get(rowIndex, colName);
    }

    public Object getUTC(int rowIndex, String colName) {
        // A new GMT calendar is built on every call, so no state is shared between callers.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        return get(rowIndex, colName, calendar);
    }

    public Object get(int rowIndex, int colIndex) {
        // Subtracts one, so column 1 reads index 0 of the underlying data.
        return resultSetData.get(rowIndex, colIndex - 1, null);
    }

    public Object get(int rowIndex, int colIndex, Calendar calendar) {
            return resultSetData.get(rowIndex, colIndex - 1, calendar);
    }

    public Object getLocal(int rowIndex, int colIndex) {
        return get(rowIndex, colIndex);
    }

    public Object getUTC(int rowIndex, int colIndex) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        return get(rowIndex, colIndex, calendar);
    }

    public int size() {
            return resultSetData.size();
    }

    public void sortRows(Comparator<Object []> comparator) {
        resultSetData.sortRows(comparator);
    }

    /**
     * Sorts the wrapped data in place, which changes row order for every holder of the same
     * ResultSetData.
     */
    public void sortRows() {
        resultSetData.sortRows(new RowComparator());
    }

    public ResultSetData unionAll(ResultSetData resultSetData) {
        return this.resultSetData.unionAll(resultSetData);
    }

    public ResultSetData union(ResultSetData resultSetData, Comparator<Object []> comparator) {
        return this.resultSetData.union(resultSetData, comparator);
    }

    /**
     * Rows that RowComparator ranks equal are reduced to one.
     */
    public ResultSetData union(ResultSetData resultSetData) {
        return this.resultSetData.union(resultSetData, new RowComparator());
    }
}
