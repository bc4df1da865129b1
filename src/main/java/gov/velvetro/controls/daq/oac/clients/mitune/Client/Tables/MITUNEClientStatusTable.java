package gov.velvetro.controls.daq.oac.clients.mitune.Client.Tables;

import java.util.BitSet;

/**
 * This class is used to create tables to display status bits.
 */
public class MITUNEClientStatusTable extends MITUNEClientTable {

    private static final long serialVersionUID = 1L;

    /**
     * This is the constructor that is used to create a 32 bit status table.
     */
    public MITUNEClientStatusTable() {
        // One row per bit of a 32 bit status word, with columns for bit number, label text and
        // state.
        this(new String[] { "Bit", "Text", "Status" }, 32, 3);
    }

    /**
     * This is the constructor that is used to create tables to display status bits.
     *
     * @param columnNames   the array with the column names
     * @param rows          the number of rows
     * @param columns       the number of columns
     *
     */
    public MITUNEClientStatusTable(Object[] columnNames, int rows, int columns) {
        super(columnNames, rows, columns);
        for (int i = 0; i < getModel().getRowCount(); ++i) {
            setValueAt(i, i, 0);
        }
    }

    /**
     * This is the method to set the text.
     */
    public void setText(String[] text) {
        if(text != null) {
            for (int i = 0; i < getModel().getRowCount(); ++i) {
                // Rows past the end of text are set to null, which clears old labels. A null array
                // leaves the column unchanged.
                if(i < text.length) {
                    setValueAt(text[i], i, 1);
                }
                else {
                    setValueAt(null, i, 1);
                }
            }
        }
    }
        
    /**
     * This is the method to set the status.
     */
    public void setStatus(byte[] status) {
        if(status != null) {
            // BitSet.valueOf is little-endian: row 0 is the lowest bit of status[0], and row 9 is
            // bit 1 of status[1]. Rows beyond 8 times the array length show false.
            BitSet bits = BitSet.valueOf(status);
            for (int i = 0; i < getModel().getRowCount(); ++i) {
                setValueAt(bits.get(i), i, 2);
            }                    
        }
    }
}
