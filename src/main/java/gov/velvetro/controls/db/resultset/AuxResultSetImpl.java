/*
 * Single-row view of a ResultSetData: every get form reads row 0, with columns looked up by label
 * or one-based index. The null-calendar and GMT-calendar forms mirror ArrayResultSetImpl. getRow
 * and toArray still reach any row or column. print writes the toString layout, and toXml goes
 * through Util.toXml over a RestrictedResultSet.
 */
package gov.velvetro.controls.db.resultset;

import gov.velvetro.controls.db.util.Util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

public class AuxResultSetImpl {

    private final ResultSetData resultSetData;

    public AuxResultSetImpl(ResultSetData resultSetData) {
        this.resultSetData = resultSetData;
    }

    public Object get(String colName) {
        // Always reads row 0. On an empty set this throws ArrayIndexOutOfBoundsException.
        return resultSetData.get(0, resultSetData.findColumn(colName), null);
    }

    public Object get(String colName, Calendar calendar) {
            return resultSetData.get(0, resultSetData.findColumn(colName), calendar);
    }

    public Object getLocal(String colName) {
        return get(colName);
    }

    public Object getUTC(String colName) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        return get(colName, calendar);
    }

    public Object get(int colIndex) {
        return resultSetData.get(0, colIndex - 1, null);
    }

    public Object get(int colIndex, Calendar calendar) {
            return resultSetData.get(0, colIndex - 1, calendar);
    }

    public Object getLocal(int colIndex) {
        return get(colIndex);
    }

    public Object getUTC(int colIndex) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        return get(colIndex, calendar);
    }

    public void print(PrintWriter writer) {
            // Uses the data's toString layout, so an empty set prints a blank line.
            writer.println(resultSetData.toString());
    }

    public void print(PrintStream printStream) {
        // Autoflush is on, so println flushes straight through to the stream.
        print(new PrintWriter(printStream, true));
    }

    public void print() {
            print(System.out);
    }

    public String toXml() {
        StringWriter stringWriter = new StringWriter();
        toXml(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    public void toXml(PrintWriter writer) {
        try {
            // An SQLException is swallowed, so the writer may hold partial output, and the String
            // form may return partial or empty text.
            Util.toXml(new RestrictedResultSet(resultSetData), writer);
        } catch (SQLException exception) {
            // ignored
        }
    }

    public <T> T [] getRow(int rowIndex, T [] array) {
        return resultSetData.getRow(rowIndex, array);
    }

    public Object [] getRow(int rowIndex) {
        // A zero-length Object array is always replaced by a new one of exactly the row's length.
        return getRow(rowIndex, new Object[0]);
    }

    public <T> T [] toArray(String colName, T [] array) {
        return resultSetData.toArray(resultSetData.findColumn(colName), array);
    }

    public Object [] toArray(String colName) {
        return toArray(colName, new Object[0]);
    }

    public <T> T [] toArray(int colIndex, T [] array) {
        // Converts the one-based index to zero-based before delegating.
        return resultSetData.toArray(colIndex - 1, array);
    }

    public Object [] toArray(int colIndex) {
        return toArray(colIndex, new Object[0]);
    }

    /**
     * Filled from getColumnLabel, so query aliases appear rather than underlying column names.
     */
    public String [] getColumnName() {
        String [] array = new String[resultSetData.getColumnCount()];
        for (int i = 0; i < array.length; i++)
            array[i] = resultSetData.getColumnLabel(i);
        return array;
    }
}
