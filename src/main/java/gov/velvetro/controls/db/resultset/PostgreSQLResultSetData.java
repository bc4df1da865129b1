/*
 * Builds an in-memory result from a JDBC ResultSet, reading it forward to its end. Column names,
 * labels and class names are copied from the metadata. Columns whose type name is exactly
 * timestamp, date or time are read with a UTC calendar and wrapped as Adjustable, so later reads
 * can be converted to any zone. All other columns use getObject. The union methods cast their
 * argument to this class and keep this instance's column arrays.
 */
package gov.velvetro.controls.db.resultset;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

public final class PostgreSQLResultSetData extends AbstractResultSetData {

    private static final long serialVersionUID = 3377560695841130318L;

    public PostgreSQLResultSetData(String [] columnNames, String [] columnLabels, String [] classNames, Object [] ... data) {
        super(columnNames, columnLabels, classNames, data);
    }

    private PostgreSQLResultSetData(PostgreSQLResultSetData resultSetData, Object [] ... data) {
        super(resultSetData, data);
    }

    @Override public PostgreSQLResultSetData unionAll(ResultSetData resultSetData) {
        // Throws ClassCastException when the argument is any other ResultSetData implementation.
        return new PostgreSQLResultSetData(this, unionAllData((PostgreSQLResultSetData)resultSetData));
    }

    @Override public PostgreSQLResultSetData union(ResultSetData resultSetData, Comparator<Object []> comparator) {
        return new PostgreSQLResultSetData(this, unionData((PostgreSQLResultSetData)resultSetData, comparator));
    }

    /**
     * Advances rs past its last row and does not close it. Metadata indexes are one-based, so
     * array slot i takes column i + 1.
     */
    public static ResultSetData getInstance(ResultSet rs) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();

        int nColumns = metaData.getColumnCount();

        String [] columnNames = new String[nColumns];
        String [] columnLabels = new String[nColumns];
        String [] classNames = new String[nColumns];
        String [] types = new String[nColumns];

        for (int i = 0; i < nColumns; i++) {
            columnNames[i] = metaData.getColumnName(i + 1);
            columnLabels[i] = metaData.getColumnLabel(i + 1);
            classNames[i] = metaData.getColumnClassName(i + 1);
            types[i] = metaData.getColumnTypeName(i + 1);
        }

        // One calendar is reused for every row and column read.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        ObjectArrayList list = new ObjectArrayList();

        while (rs.next()) {
            Object [] row = new Object[nColumns];

            for (int i = 0; i < row.length; i++) {
                // Date and time columns are read in UTC and wrapped so they can be adjusted to a calendar later
                if ("timestamp".equals(types[i]))
                    row[i] = getAdjustable(rs.getTimestamp(i + 1, utc));
                else if ("date".equals(types[i]))
                    row[i] = getAdjustable(rs.getDate(i + 1, utc));
                else if ("time".equals(types[i]))
                    row[i] = getAdjustable(rs.getTime(i + 1, utc));
                else
                    row[i] = rs.getObject(i + 1);
            }
            list.add(row);
        }
        // Rows keep the order the cursor returned them in.
        return new PostgreSQLResultSetData(columnNames, columnLabels, classNames, list.toArray());
    }
}
