/*
 * Lists each distinct reading source among the emulator's inputs as a table row with type, enabled
 * flag, device name, minimum and maximum, and lets the user edit every column but the type. The
 * constructor builds the data through setupTable, fixes column widths and lays out a Send button
 * and a text field above the table. Pressing Send makes query flatten every row into one
 * comma-separated string, which goes to global prefixed with "SendSimulation ".
 */
package gov.velvetro.controls.applications.fsm.builder.components;

import gov.velvetro.controls.applications.fsm.client.display.FsmDisplay;
import gov.velvetro.controls.applications.fsm.emulator.FsmBase;
import gov.velvetro.controls.applications.fsm.emulator.FsmEmulator;
import gov.velvetro.controls.applications.fsm.emulator.FsmUtilities;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmInput;
import gov.velvetro.controls.applications.fsm.emulator.input.FsmReadingSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Simulation panel of this IDE
 */
public
class SimulationPanel extends BasePanel {
    public final int MAX_ROWS = 4096;

    private final FsmEmulator fsm;
    private final FsmDisplay dsp;
    private final JTable table;

    public SimulationPanel(final FsmEmulator fsm, final FsmDisplay dsp, final AbstractAction global) {
        super();
        this.fsm = fsm;
        this.dsp = dsp;
        this.global = global;
        this.map = new HashMap<>();

        // setupTable returns the rows and the column names as one two-element array, unpacked here
        // by cast.
        final Object[] tableData = setupTable();
        table = new JTable(new TableModel((Object[][])tableData[0], (String[])tableData[1]));
        // With auto resize off the preferred widths hold and the table scrolls sideways instead of
        // squeezing columns; column 2, the device name, gets twice the width of the rest.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        for (int i = 0; i < table.getColumnCount(); i++) {
            if (i == 2) {
                table.getColumnModel().getColumn(i).setPreferredWidth(200);
            } else {
                table.getColumnModel().getColumn(i).setPreferredWidth(100);
            }
        }
        table.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(final MouseEvent e) {
                moved(e);
            }
        });
        // Routes events to action, which reacts only to a JButton whose name starts with Send.
        action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                action(e);
            }
        };
        setupPanel();
    }

    private void setupPanel() {
        setLayout(new BorderLayout());

        GridBagConstraints c = new GridBagConstraints();
        JPanel topPanel = new JPanel();

        topPanel.setLayout(new GridBagLayout());

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.0;
        c.weighty = 0.0;
        topPanel.add(button("Send", "Send", "", 100, 20, Color.black, Color.red), grid(c, 0, 2, 0));
        // Weight 0 for the button and 0.5 for the field, so extra width goes to the field.
        c.weightx = 0.5;
        topPanel.add(field("What", "", "", 550, 20, Color.black, Color.white), grid(c, 2, 11, 0));
        add(topPanel, BorderLayout.NORTH);

        add(new JScrollPane(table), BorderLayout.CENTER);
        // Filling the viewport lets the table cover the area below its last row.
        table.setFillsViewportHeight(true);

        revalidate();
        repaint();
    }

    private Object[] setupTable() {
        final List<String> names = new LinkedList<String>();

        // 256 selects the inputs of the emulator
        for (final FsmBase base : FsmUtilities.query(fsm, 256)) {
            // Only inputs fed by an FsmReadingSource count; each name is kept once, in first-seen
            // order.
            if (((FsmInput) base).getSource() instanceof FsmReadingSource) {
                final FsmReadingSource s = (FsmReadingSource)((FsmInput)base).getSource();

                if (!names.contains(s.getName())) {
                    names.add(s.getName());
                }
            }
        }

        final String columnNames[] = {"Type", "Enabled", "Device", "Minimum", "Maximum"};
        final Object data[][] = new Object[names.size()][columnNames.length];

        int c = 0;
        for (final String s : names) {
            // Each row comes from a template split on commas, so commas in the name become
            // semicolons to keep exactly five fields: name "pump,1" gives Reading, false, pump;1,
            // 0.0 and 1.0.
            String sample = "Reading,False," + s.replace(",", ";") + ",0.0,1.0";
            String[] items = sample.split(",");

            for (int i=0; i<items.length; i++) {
                // Enabled is stored as Boolean false rather than the text "False", so
                // getColumnClass reports Boolean and JTable shows a check box; the other cells are
                // trimmed strings.
                data[c][i] = i == 1 ? false : items[i].trim();
            }
            c++;
        }

        return new Object[] { data, columnNames };
    }

    private void action(final ActionEvent e) {
        final Object source = e.getSource();

        if (source instanceof JButton) {
            final JButton button = (JButton)source;

            if (button.getName().trim().startsWith("Send")) {
                global("SendSimulation " + query());
            }
        }
    }

    private void moved(final MouseEvent e) {
    }

    private String query() {
        final StringBuilder buffer = new StringBuilder();

        // Rows are written in table order, each of the five cells followed by a comma and Enabled
        // written as Yes or No; one unchanged row gives "Reading,No,pump;1,0.0,1.0,".
        for (int i=0; i<table.getRowCount(); i++) {
            for (int j=0; j<5; j++) {
                final Object object = table.getValueAt(i, j);

                buffer.append(j == 1 ? ((Boolean)object) ? "Yes" : "No" : (String)object);

                if (j <= 4) {
                    buffer.append(",");
                }
            }
        }

        return buffer.toString();
    }

    /**
     * TableModel to display simulation data
     */
    public
    class TableModel extends AbstractTableModel {
        // Data
        private final String[] columnNames;
        private final Object[][] data;

        /**
         * Keeps the arrays passed in, so setValueAt writes into the same data array setupTable
         * built and query reads it back.
         */
        public TableModel(final Object[][] data, final String[] columnNames) {
            super();
            this.columnNames = columnNames;
            this.data = data;
        }

        /**
         * Return number of columns of the table
         *
         * @return  number of columns of the table
         */
        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * Return number of rows of the table
         *
         * @return  number of rows
         */
        public int getRowCount() {
            return data.length;
        }

        /**
         * Returns column name
         *
         * @param col  column number
         * @return column name
         */
        public String getColumnName(final int col) {
            return columnNames[col];
        }

        /**
         * Returns value at position i,j
         *
         * @param row row number
         * @param col column number
         *
         * @return value
         */
        public Object getValueAt(final int row, final int col) {
            return data[row][col];
        }

        /**
         * Returns column class type
         *
         * @param col column number
         * @return column class
         */
        public Class getColumnClass(final int col) {
            // Column types come from row 0, giving Boolean for Enabled and String for the others.
            return getValueAt(0, col).getClass();
        }

        /**
         * Test whether the cell is editable
         *
         * @param row row number
         * @param col column number
         * @return true if editable
         */
        public boolean isCellEditable(int row, int col) {
            // Only column 0, Type, is read-only.
            if (col < 1) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Set value at position i,j
         *
         * @param value cell value
         * @param row   row number
         * @param col   column number
         */
        public void setValueAt(final Object value, final int row, final int col) {
            data[row][col] = value;
            // Firing the update makes the table repaint the edited cell.
            fireTableCellUpdated(row, col);
        }
    }
}
