package gov.velvetro.controls.db.resultset;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Interface for interacting with a ResultSet that has been stored in
 * memory. Provides a constrained subset of the full ResultSet interface but one
 * that is adequate for most applications.
 * 
 */
public interface ResultSetData extends Serializable {
    
    /**
     * Return the index of the column labeled as such.
     * 
     * @param columnLabel
     *            String label of column
     * 
     * @return index of column where index of first column is 0
     */
    int findColumn(String columnLabel);

    /**
     * Return the string label of column
     * 
     * @param column
     *            index of column where index of first column is 0
     * 
     * @return String label of column
     */
    String getColumnLabel(int column);

    /**
     * Return the string name of column
     * 
     * @param column
     *            index of column where index of first column is 0
     * 
     * @return String name of column
     */
    String getColumnName(int column);

    /**
     * Return a string indicating the Java type of the column.
     * 
     * @param column
     *            index of column where index of first column is 0
     * 
     * @return String representation of the elements in the column
     */
    String getColumnClassName(int column);
    
    /**
     * Return the number of columns in the result set.
     * 
     * @return number of columns in the result set
     */
    int getColumnCount();

    /**
     * Return the number of rows in the result set.
     * 
     * @return number of rows in the result set
     */
    int size();

    /**
     * Return the object at a particular row and column of the result set
     * 
     * @param row
     *            row of element to return, where index of first row is 0
     * 
     * @param column
     *            column of element to return, where index of first column is 0
     * 
     * @param tz
     *            Calendar containing time zone to use for values of type
     *            java.sql.Timestamp, or java.sql.Time. If null, these values
     *            will be returned in the local time zone.
     * 
     * @return generic object containing the desired element
     */
    Object get(int row, int column, Calendar tz);

    /**
     * Sort the rows of the result set using the given comparator.
     * 
     * @param comparator
     *            comparator used to order the rows
     */
    void sortRows(Comparator<Object[]> comparator);
    
    /**
     * Concatenate this result set with another, adding new rows at the end of
     * this existing result set.
     * 
     * @return ResultSetData containing this result set extended by the other
     *         result set.
     */
    ResultSetData unionAll(ResultSetData other);

    /**
     * Merge this result with another, comparing rows with the given
     * comparator.
     * 
     * @return ResultSetData containing all rows in this result set from the
     *         first result set, as well as any additional rows from the second
     *         result set not already contained in the first.
     */
    ResultSetData union(ResultSetData other, Comparator<Object[]> comparator);

    /**
     * Copies row from result set into data object.
     * @param <T> the type of elments in the destination array.
     * @param row the row from which elements are copied.
     * @param dest the array to copy elements to.  If
     * <code>null</code>, a new array of the appropriate size and type
     * is returned.
     * @return the given array, or a new array if dest is
     * <code>null</code>.
     */
    <T> T[] getRow(int row, T[] dest);

    /**
     * Converts this <code>ResultSetData</code> to a <code>T[][]</code>.  The size and type of the
     * array is determined by the size of the result set and the type
     * of the generic <code>T</code> parameter.  The result is stored
     * in the given array or a newly allocated array if the given
     * array is <code>null</code>.
     *
     * @param <T> the object type to convert to.
     * @param dest the destination array.
     * @return the given array if non-null or a newly created array of
     * the appropriate size and type that contaisn this result set
     * data.
     */
    <T> T[] toArray(int row, T[] dest);

    /**
     * Returns a <code>java.sql.ResultSetMetaData</code> describing
     * this <code>java.sql.ResultSet</code> object's  columns.
     *
     * @return the description of this <code>java.sql.ResultSet</code>
     * object's  columns.
     */
    ResultSetMetaData getMetaData();
}
