/*
 * Presents a CachedResultSet of obsolete and delete actions as a read-only five-column Swing
 * table. It maps each display column to a result-set column and turns the numeric action code into
 * a word.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.CachedResultSet;

import javax.swing.table.AbstractTableModel;

class ObsDelTableModel extends AbstractTableModel implements TableModelInteface
{

    private static final long serialVersionUID = 1L;

    /**
     * This stays null until setResultset is called. Row counts and values read it directly, so it
     * must be set before the table uses the model.
     */
    CachedResultSet crs;

    /**
     * Never editable.
     */
    @Override
	public boolean isCellEditable (int row, int col)
    {
        return false;
    }

    @Override
	public String getColumnName (int col)
    {
        switch (col) {
        case 0:
            return "Device name";
        case 1:
            return "Date";
        case 2:
            return "User name";
        case 3:
            return "Action";
        case 4:
            return "comment Text";
        }
        return "";
    }

    @Override
	public Class<?> getColumnClass (int col)
    {
        // A column reports the class of its row-0 value, or Object when that value is null.
        Object value = getValueAt (0, col);
        return value != null ? value.getClass () : Object.class;
    }

    /**
     * Fixed column count = 5.
     */
    @Override
	public int getColumnCount ()
    {
        return 5;
    }

    @Override
	public int getRowCount ()
    {
        return crs.size ();
    }

    @Override
	public Object getValueAt (int row, int col)
    {
        switch (col) {
        case 0:
            return crs.get (row, 1); // device
        case 1:
            return crs.get (row, 5); // date
        case 2:
            return crs.get (row, 3); // user name
        case 3:
            // The action code comes from result-set column 2: 1 gives Obsolete, 2 gives Delete, 3
            // gives Unobsolete, and anything else gives Unknow.
            switch ((Integer) crs.get (row, 2)) {
            case 1:
                return "Obsolete";
            case 2:
                return "Delete";
            case 3:
                return "Unobsolete";
            default:
                return "Unknow";
            }
        case 4:
            return crs.get (row, 4); // comment
        }
        return "";
    }

    @Override
	public void setResultset (CachedResultSet rs)
    {
        crs = rs;
    }

}
