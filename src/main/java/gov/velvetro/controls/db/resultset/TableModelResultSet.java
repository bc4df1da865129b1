package gov.velvetro.controls.db.resultset;

import javax.swing.table.AbstractTableModel;

/**
 * Data model describing a relation object
 */
public class TableModelResultSet extends AbstractTableModel {
    
    /**
     * Result set.
     */
    private final ResultSetData resultSetData;
    
    /**
     * Creates a new TableModelResultSet.
     * 
     * @param resultSetData
     *            of data displayed by jtable
     */
    public TableModelResultSet(ResultSetData resultSetData) {
        this.resultSetData = resultSetData;
    }

    @Override
    public int getRowCount() {
        return resultSetData.size();
    }

    @Override
    public int getColumnCount() {
        return resultSetData.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return resultSetData.getColumnLabel(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return resultSetData.get(row, column, null);
    }
}
