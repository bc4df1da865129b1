package gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables;

import gov.velvetro.controls.daq.oac.clients.mitune.Data.MITUNEEvent;

import java.util.ArrayList;

/**
 * This class is used to create tables to display clock events.
 */
public class MITUNEClientEventTable extends MITUNEClientTable {

    private static final long serialVersionUID = 1L;

    /**
     * This is the constructor that is used to create tables to display clock events.
     *
     * @param columnNames   the array with the column names
     * @param rows          the number of rows
     *
     */
    public MITUNEClientEventTable(Object[] columnNames, int rows) {
        // The column count is taken from the number of names, so every name becomes one column.
        this(columnNames, rows, columnNames.length);
    }

    /**
     * This is the constructor that is used to create tables to display clock events.
     *
     * @param columnNames   the array with the column names
     * @param rows          the number of rows
     * @param columns       the number of columns
     *
     */
    public MITUNEClientEventTable(Object[] columnNames, int rows, int columns) {
        super(columnNames, rows, columns);
    }

    /**
     * This is the method to set the clock events
     * @param	clockEvents	the clock event table
     */
    public void setEvents(MITUNEEvent[] clockEvents) {
        // Every row gets its index in column 0. Rows past the end of clockEvents, or all rows for a
        // null array, have columns 1 to 3 cleared.
        for (int i = 0; i < getModel().getRowCount(); ++i) {
            setValueAt(i, i, 0);
            if(clockEvents != null && i < clockEvents.length) {
                setValueAt(clockEvents[i].getClockEventNumber(), i, 1);
                setValueAt(clockEvents[i].getDelay(), i, 2);
                setValueAt(clockEvents[i].getVirtualDelay(), i, 3);
            } else {
                setValueAt(null, i, 1);
                setValueAt(null, i, 2);
                setValueAt(null, i, 3);
            }
        }
    }
        
    /**
     * This is the method to get the clock events
     * @return	the clock event table
     */
    public MITUNEEvent[] getEvents() throws IllegalArgumentException {
        // Commits any open edit first, so a value still being typed reaches the model before it is
        // read.
        stopAllCellEditing();
        ArrayList<MITUNEEvent> newList = new ArrayList<MITUNEEvent>();
        for (int i = 0; i < getModel().getRowCount(); ++i) {
            // Columns 1 to 3 must hold Integer, Long and Long, or the edited strings. Any other type
            // in a cell makes the cast throw ClassCastException.
            Integer clockEvent = toInteger(getModel().getValueAt(i, 1));
            Long delay = toLong(getModel().getValueAt(i, 2));
            Long virtualDelay = toLong(getModel().getValueAt(i, 3));
            
            // Rows with any empty cell are skipped, so the result can be shorter than the row
            // count, or empty.
            if(clockEvent != null && delay != null && virtualDelay != null) {
                newList.add(new MITUNEEvent(clockEvent, delay, virtualDelay));
            }
        }
        return newList.toArray(new MITUNEEvent[newList.size()]);
    }
}
