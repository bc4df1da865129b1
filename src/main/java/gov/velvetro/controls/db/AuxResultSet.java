package gov.velvetro.controls.db;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Calendar;

/* A ResultSet with additional functionality.
 * Contains multiple columns and rows. There must be at least one row
 * for this to exist. (An empty ResultSet is handled elsewhere.)
 */

public interface AuxResultSet {

	/*------------------------------------------------------------*/
	/* getXXX method family by column numbers and rows            */


	/**
	 * Returns the value of specified column in the indicated row as object of
	 * default SQL type. The column names are not case sensitive.
	 *
	 * @param col The column name - not case sensitive.
	 */
	Object get (String col);

	/**
	 * Returns the value of specified column in the indicated row as object of
	     * default SQL type. The column names are not case sensitive.
	     *
	     * @param col The column name - not case sensitive.
	     */
	Object get (String col, Calendar cal);

	/**
	 * Returns the value of specified column in the indicated row as object of
	     * default SQL type. The column names are not case sensitive.
	     *
	     * @param col The column name - not case sensitive.
	     */
	Object getLocal (String col);

	/**
	 * Returns the value of specified column in the indicated row as object of
	     * default SQL type. The column names are not case sensitive.
	     *
	     * @param col The column name - not case sensitive.
	     */
	Object getUTC (String col);

	/**
	 * Returns the value of specified column in the indicated row as object of
	     * default SQL type.
	     *
	     * @param col The column number, where column logical numbers begin with 1.
	     */
	Object get (int col);

	/**
	 * Returns the value of specified column in the indicated row as object of
	     * default SQL type.
	     *
	     * @param col The column number, where column logical numbers begin with 1.
	     */
	Object get (int col, Calendar cal);

	/**
	 * Returns the value of specified column in the indicated row as object of
	     * default SQL type.
	     *
	     * @param col The column number, where column logical numbers begin with 1.
	     */
	Object getLocal (int col);

	/**
	 * Returns the value of specified column in the indicated row as object of
	     * default SQL type.
	     *
	     * @param col The column number, where column logical numbers begin with 1.
	     */
	Object getUTC (int col);

	/**
	 * This routine prints out the AuxResultSet to an output stream. The
	 * data are printed out one row per line. Structure of printout:
	 * <HEADER> <DATA>
	 * where <HEADER> is a string of column ids separated by port of space
	 * characteres to align them with <DATA> values, e.g.
	 * "id<space><space><space>name<space>description"
	 * where <DATA> is data values delimited by <tab> characters,
	 * e.g. "102<tab>OUTTMP<tab>Temperature"
	 * <p>
	 * <code><pre>
	 *
	 * JDBC calls performed:
	 * <ul>
	 * <li>ResultSetMetaData.getColumnCount() to get the column number
	 * <li>ResultSetMetaData.getColumnName() to fetch names of all the columns
	 *                                       and their lengths
	 * <li>ResultSet.getObject() to fetch all the rows in the
	 *              AuxResultSet, and column type is figured out on
	 *              the fly.
	 * </ul>
	 * <p>
	 * Know issues: DateTime is printed out in the GMT timezone. 
	 * In order to print out the date in the local (client's)
	 * timezone, use AuxResultSet.toString() to print time objects 
	 * properly!
	 *</pre></code>
	 *
	 * @param out The PrintWriter stream to print the ResultSet to.
	 */
	void print (PrintWriter out);

	/**
	 * Prints out the AuxResultSet to an output stream. The
	 * data are printed out one row per line. Structure of printout:
	 * <HEADER> <DATA>
	 * where <HEADER> is a string of column ids separated by port of space
	 * characteres to align them with <DATA> values, e.g.
	 * "id<space><space><space>name<space>description"
	 * where <DATA> is data values delimited by <tab> characters,
	 * e.g. "102<tab>OUTTMP<tab>Temperature"
	 * <p>
	 * <code><pre>
	 *
	 * JDBC calls performed:
	 * <ul>
	 * <li>ResultSetMetaData.getColumnCount() to get the column number
	 * <li>ResultSetMetaData.getColumnName() to fetch names of all the columns
	 *                                       and their lengths
	 * <li>ResultSet.getObject() to fetch all the rows in the
	 *              AuxResultSet, and column type is figured out on
	 *              the fly.
	 * </ul>
	 * <p>
	 * Know issues: DateTime is printed out in the GMT timezone. 
	 * In order to print out the date in the local (client's)
	 * timezone, use AuxResultSet.toString() to print time objects 
	 * properly!
	 *</pre></code>
	 *
	 * @param out The OutputStream stream to print the ResultSet to.
	 */
	void print (PrintStream out);

	/**
	 * Prints out a AuxResultSet to System.out.
	 */
	void print ();

	/**
	 * Returns the XML presentation of a AuxResultSet.
	 * <p>
	 *
	 * Know issues: DateTime is printed out in the GMT timezone. 
	 * In order to print out the date in the local (client's)
	 * timezone, use AuxResultSet.toString() to print time objects 
	 * properly!
	 */
	String toXml();

	/**
	 * Writes the XML presentation described at toXml() to the writer the caller supplies, so the
	 * date and time note given there applies to this form as well.
	 */
	void toXml (PrintWriter out);

	/**
	 * Fills in a array with values from the row.
	 * @param row The row to access the values.
	 * @param a The array to store values into.
	 */
	<T> T[] getRow (int row, T[] a);

	/**
	 * Fills in a array with values from the row.
	 * @param row The row to access the values.
	 */
	Object[] getRow (int row);

	/**
	 * Moves all values in a specified column to a array.
	 * @param col The name of the column to access.
	 * @param a The array to store values into.
	 */
	<T> T[] toArray (String col, T[] a);

	/**
	 * Moves all values in a specified column to a array.
	 * @param col The name of the column to access.
	 */
	Object[] toArray (String col);

	/**
	 * Moves all values in a specified column to a array.
	 * @param col The column to access.
	 * @param a The array to store values into.
	 */
	<T> T[] toArray (int col, T[] a);

	/**
	 * Moves all values in a specified column to a array.
	 * @param col The column to access.
	 */
	Object[] toArray (int col);

	/**
	 * Returns an array of all column names of this ArrayResultSet.
	 */
	String[] getColumnName ();
}
