/*
 * Builds an in-memory ResultSetData from a JDBC ResultSet and returns each union as a new instance
 * of this class built from this object and the merged rows. getInstance reads the column metadata
 * first, then copies every row, passing timestamp, date and time values through getAdjustable.
 */
package gov.velvetro.controls.db.resultset;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Comparator;
import java.util.TimeZone;

public final class SybaseResultSetData extends AbstractResultSetData
{
    
    private static final long serialVersionUID = 88657953807674514L;

    public SybaseResultSetData(String[] columnNames,
                               String[] columnLabels, 
                               String[] columnClassNames,
                               Object[]... data)
    {
        super(columnNames,columnLabels,columnClassNames,data);
    }

    private SybaseResultSetData(SybaseResultSetData other, 
                                Object[]... newData)
    {
        super(other,newData);
    }
    
    /**
     * Casts other to SybaseResultSetData, so passing any other ResultSetData implementation throws
     * ClassCastException; union below does the same.
     */
    @Override
    public SybaseResultSetData unionAll(ResultSetData other) {
    	return new SybaseResultSetData(this, unionAllData((SybaseResultSetData) other));
    }
    
    @Override
    public SybaseResultSetData union(ResultSetData other, 
                                     Comparator<Object[]> comp) 
    {
    	return new SybaseResultSetData(this, unionData((SybaseResultSetData) other, comp));
    }
    

    /**
     * Returns a new ResultSetData object given a JDBC ResultSet.
     * 
     * @param rs
     *            JDBC ResultSet
     */

    public static ResultSetData getInstance(ResultSet rs)
    	throws SQLException {
	
	// JDBC column indexes start at 1 while the arrays here start at 0, hence i+1 in every read; a
	// 3-column result reads JDBC columns 1 to 3 into slots 0 to 2.
	ResultSetMetaData 	rsmd = rs.getMetaData();
	int 			nColumns = rsmd.getColumnCount();
	
	String[] columnClassNames = new String[nColumns];
	String[] columnLabels = new String[nColumns];
	String[] columnNames = new String[nColumns];
	for (int i=0;i<nColumns;i++){
	    columnNames[i] = rsmd.getColumnName(i+1);
	    columnLabels[i] = rsmd.getColumnLabel(i+1);
	    columnClassNames[i] = rsmd.getColumnClassName(i+1);
	}
        
        // One GMT calendar is shared by all temporal reads, so the driver builds stored date and
        // time values as GMT rather than in the JVM's default zone.
        final Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"));
        
	ObjectArrayList list = new ObjectArrayList();
	while (rs.next()) {
	    Object[] row = new Object[nColumns];
	    for (int i=0; i<row.length; i++){
		// The column's class name from the metadata picks the getter; any class other than the
		// three java.sql temporal types is read with getObject.
		if (Timestamp.class.getName().equals(columnClassNames[i]))
		    row[i] = getAdjustable(rs.getTimestamp(i+1, gmt));
		else if (Date.class.getName().equals(columnClassNames[i]))
		    row[i] = getAdjustable(rs.getDate(i+1, gmt));
		else if (Time.class.getName().equals(columnClassNames[i]))
		    row[i] = getAdjustable(rs.getTime(i+1, gmt));
		else
		    row[i] = rs.getObject(i+1);
	    }
	    list.add(row);
	}
	
	return new SybaseResultSetData(columnNames,columnLabels,columnClassNames,list.toArray());
    }

}
