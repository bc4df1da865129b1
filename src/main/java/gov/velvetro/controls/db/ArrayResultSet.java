package gov.velvetro.controls.db;

import java.util.Calendar;
import java.util.Comparator;

/**
 * The ArrayResultSet interface presents the API for the database wrapper
 * ArrayResultSetImpl. A ArrayResultSetImpl consists of one or more columns of data
 * and their values separated by rows.  The column names are kept under the
 * "logical" column number, where column logical numbers begin with 1.  The
 * column classes are changed from "column number" to "logical column" to
 * avoid possible confusion between physical column number of the underlying
 * result set and logical column number of this class.
 */

public interface ArrayResultSet {
    
    /*------------------------------------------------------------*/
    /* getXXX method family by column names and rows              */

    /**
     * This method returns the value of the specified column in the indicated
     * row, as an object of default SQL type.  If the value is explicitly SQL
     * NULL, a Java class designated null (null object) is returned.
     * @param row The row in the result set.
     * @param col The name of the column in the result set.
     */
    public Object get(int row, String col);

    /**
     * This method returns the value of the specified column in the indicated
     * row, as an object of default SQL type.  If the value is explicitly SQL
     * NULL, a Java class designated null (null object) is returned.
     * @param row The row in the result set.
     * @param col The name of the column in the result set.
     * @param cal Caller's calendar.
     */
    public Object get(int row, String col, Calendar cal);

    /**
     * This method returns the value of the specified column in the indicated
     * row, as an object of default SQL type.  If the value is explicitly SQL
     * NULL, a Java class designated null (null object) is returned.
     * @param row The row in the result set.
     * @param col The name of the column in the result set.
     */
    public Object getLocal(int row, String col);

    /**
     * This method returns the value of the specified column in the indicated
     * row, as an object of default SQL type.  If the value is explicitly SQL
     * NULL, a Java class designated null (null object) is returned.
     * @param row The row in the result set.
     * @param col The name of the column in the result set.
     */
    public Object getUTC(int row, String col);

    /*------------------------------------------------------------*/
    /* getXXX method family by column numbers and rows            */

    /**
     * Returns the value of specified column in the indicated row as object of
     * default SQL type.
     * @param row The row in the result set.
     * @param col The column number, where column logical numbers begin with 1.
     */
    public Object get(int row, int col);

    /**
     * Returns the value of specified column in the indicated row as object of
     * default SQL type.
     * @param row The row in the result set.
     * @param col The column number, where column logical numbers begin with 1.
     * @param cal Caller's calendar.
     */
    public Object get(int row, int col, Calendar cal);

    /**
     * Returns the value of specified column in the indicated row as object of
     * default SQL type.
     * @param row The row in the result set.
     * @param col The column number, where column logical numbers begin with 1.
     */
    public Object getLocal(int row, int col);

    /**
     * Returns the value of specified column in the indicated row as object of
     * default SQL type.
     * @param row The row in the result set.
     * @param col The column number, where column logical numbers begin with 1.
     */
    public Object getUTC(int row, int col);

    /**
     * Returns the number of the rows in this ArrayResultSetImpl.
     */
    public int size();

    /**
     * Sorts the rows in this "CachedResultSet".
     * @param comp The comparator to sort rows with.
     */
    public void sortRows(Comparator<Object[]> comp);

    /**
     * Sorts rows in this ArrayResultSetImpl in default order of sorting objects of
     * a type of every column.  This may cause significant performance
     * overhead.
     */
    public void sortRows();

    /**
     * Perform merging for two ArrayResultSets containing column names lists
     * with the same column names. When such ArrayResultSets are merged in
     * a "union all" operation, corresponding columns of the resulting result
     * set contain values of the corresponding columns of source result sets,
     * as well as their column names lists being the same.
     * The two source ArrayResultSets are destroyed.
     *
     * <p>The implicit requirement of this method is that the values being
     * stored in the corresponding columns of the same column name in the
     * two source ArrayResultSets are of the same data type.
     * @param x The ArrayResultSet to merge with.
     */
    public CachedResultSet unionAll(CachedResultSet x);

    /**
     * Perform merging for two ArrayResultSets containing column names lists
     * with the same column names. When such ArrayResultSets are merged in
     * a "union all" operation, corresponding columns of the resulting result
     * set contain values of the corresponding columns of source result sets,
     * as well as their column names lists being the same.  An max merging
     * operation performed on two ArrayResultSets is a "union all" operation
     * followed by selecting unique rows from the result of resulting union,
     * as is performed in the relational database model. In this implementation
     * of ArrayResultSet, the order of rows in two original results in the
     * resulting result set is preserved for "unmatched" rows.<p>
     * The two original ArrayResultSets are destroyed.
     *
     * <p>The implicit requirement of this method is that the values being
     * stored in the corresponding columns of the same column name in the
     * two source ArrayResultSets are of the same data type.
     * @param x The ArrayResultSet to merge with.
     * @param comp The row comparator.
     */
    public CachedResultSet union(CachedResultSet x, Comparator<Object[]> comp);

    /**
     * Perform merging for two ArrayResultSets containing column names lists
     * with the same column names. When such ArrayResultSets are merged in
     * a "union all" operation, corresponding columns of the resulting result
     * set contain values of the corresponding columns of source result sets,
     * as well as their column names lists being the same.  An max merging
     * operation performed on two ArrayResultSets is a "union all" operation
     * followed by selecting unique rows from the result of resulting union,
     * as is performed in the relational database model. In this implementation
     * of ArrayResultSet, the order of rows in two original results in the
     * resulting result set is preserved for "unmatched" rows.<p>
     * The two original ArrayResultSets are destroyed.
     *
     * <p>The implicit requirement of this method is that the values being
     * stored in the corresponding columns of the same column name in the
     * two source ArrayResultSets are of the same data type.
     * @param x The ArrayResultSet to merge with.
     */
    public CachedResultSet union(CachedResultSet x);
}
