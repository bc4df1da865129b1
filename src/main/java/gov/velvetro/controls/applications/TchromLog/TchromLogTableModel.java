/*
 * Presents a CachedResultSet as a three-column table of Strings: timestamp, message and level.
 * reset swaps the result set without firing any model event, so callers repaint the table
 * themselves.
 */
package gov.velvetro.controls.applications.TchromLog;

import gov.velvetro.controls.db.CachedResultSet;

import java.sql.Timestamp;

import javax.swing.table.AbstractTableModel;

public class TchromLogTableModel extends AbstractTableModel
{
    public TchromLogTableModel()
    {
    }

    public TchromLogTableModel(CachedResultSet rs)
    {
        dataRs = rs;
    }

    public void reset(CachedResultSet rs)
    {
        dataRs = rs;
    }

    public CachedResultSet getCachedResultSet()
    {	
        return dataRs;
    }

    /**
     * Every column reports String, so getValueAt turns column 0's Timestamp into text.
     */
    public Class<String> getColumnClass(int columnIndex)
    {
        return String.class;
    }

    public int getColumnCount()
    {
        return 3;
    }

    public int getRowCount()
    {
        // Without a result set the table shows no rows.
        if(dataRs == null)
            return 0;
        return dataRs.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if(dataRs == null)
            return "";

        switch(columnIndex)
        {
            case 0:
                // Table column n reads result-set column n + 1, and an index outside 0 to 2 falls
                // through to an empty string.
                return ((Timestamp)(dataRs.get(rowIndex, 1))).toString();
            case 1:
                return (String)(dataRs.get(rowIndex, 2));
            case 2:
                return (String)(dataRs.get(rowIndex, 3));
        }
        return "";
    }

    public String getColumnName(int column)
    {
        return header[column];
    }
    
    /**
     * Returns the position of the first exact header match, or -1 when none matches.
     */
    public int getColumnIndex(String colName)
    {
        for(int i = 0; i < header.length; i ++)
        {
        if(colName.equals(header[i]))
            return i;
        }
        return -1;
    }

// private section ================================================
	private CachedResultSet dataRs = null;
	private static String[] header = {"Timestamp", "Message", "Level"};
}
