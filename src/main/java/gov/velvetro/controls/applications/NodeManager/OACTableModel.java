package gov.velvetro.controls.applications.NodeManager;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of the open access clients, one row per client. The model shows the rows of the
 * array it was given, so sorting that array (getDataArray) reorders the table.
 */
class OACTableModel extends AbstractTableModel
{
    private final Object[][] data;
    private final String[] colNames;

    public OACTableModel( Object[][] data, String[] colNames )
    {
        this.data = data;
        this.colNames = colNames;
    }

    public Object[][] getDataArray()
    {
        return data;
    }

    @Override
    public int getRowCount()
    {
        return data.length;
    }

    @Override
    public int getColumnCount()
    {
        return colNames.length;
    }

    @Override
    public String getColumnName( int col )
    {
        return colNames[ col ];
    }

    @Override
    public Object getValueAt( int row, int col )
    {
        return data[ row ][ col ];
    }

    @Override
    public Class<?> getColumnClass( int col )
    {
        for ( Object[] row : data )
        {
            if ( row[ col ] != null )
            {
                return row[ col ].getClass();
            }
        }
        return Object.class;
    }

    @Override
    public boolean isCellEditable( int row, int col )
    {
        return false;
    }
}
