package gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables;

import javax.swing.table.DefaultTableModel;

/**
 * This class is used to configure the data model used in the MITUNE client event tables.
 */
class MITUNEClientEventTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * This method returns the column class for the event table
     */
    @Override
    public Class getColumnClass(int column) { 
        // Column 0 is Integer, and columns 1 and 2 are Long. All other columns are Object. JTable
        // picks renderers and editors from these classes.
        switch(column) {
            case 0:
                return Integer.class;
            case 1:
                return Long.class;
            case 2:
                return Long.class;
            default:
                return Object.class;
        } 
    }
    
    /**
     * This method determines if the cell is editable or not.
     */
    @Override
    public boolean isCellEditable(int row, int column){
        // Column 0 holds the row index and is read-only. Every other column can be edited.
        switch(column) {
            case 0:
                return false;
            default:
                return true;
           }
    }
}
