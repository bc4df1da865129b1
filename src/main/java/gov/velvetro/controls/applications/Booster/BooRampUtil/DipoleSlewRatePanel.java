/*
 * Shows one ramp's slew check results as a coloured, read-only grid and opens a device's F(t)
 * table on request. The constructor creates the rows once, BuildGroup.maxInGroup of them, with
 * 1-based device labels. Callers then fill cells through setData and call
 * setStatusTableUpdated(true) when all groups are in. That call enables the double click and
 * changes the hint label.
 */
package gov.velvetro.controls.applications.Booster.BooRampUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Slew status grid of one ramp: a row per device (1..24) and a column per group (rows 1..4 of
 * setData are the columns HL, HS, VL, VS). Cells show OK, WARNING or ERROR. Once every group is
 * in, a double click on a cell opens that device's F(t) table.
 */
public class DipoleSlewRatePanel extends JPanel {

    private static final String[] COLUMNS = { "Device", "HL", "HS", "VL", "VS" };

    private final int rampIndex;
    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final JLabel statusLabel = new JLabel(" ");
    /**
     * Gates the double click, which stays off until setStatusTableUpdated(true).
     */
    private boolean statusTableUpdated = false;

    public DipoleSlewRatePanel(int rampIndex) {
        this.rampIndex = rampIndex;
        for (int i = 0; i < BuildGroup.maxInGroup; ++i) {
            model.addRow(new Object[] { Integer.toString(i + 1), "", "", "", "" });
        }
        // The renderer's component is shared by every cell, so each branch sets a background; the
        // white else branch stops an earlier colour from carrying into blank cells.
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column) {
                Component c = super.getTableCellRendererComponent(t, value, selected, focus, row, column);
                // Selected cells keep the table's selection colour.
                if (!selected) {
                    if ("ERROR".equals(value)) {
                        c.setBackground(Color.red);
                    } else if ("WARNING".equals(value)) {
                        c.setBackground(Color.yellow);
                    } else if ("OK".equals(value)) {
                        c.setBackground(Color.green);
                    } else {
                        c.setBackground(Color.white);
                    }
                }
                return c;
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                int column = table.columnAtPoint(e.getPoint());
                // rowAtPoint gives -1 below the last row and column 0 holds the device label, so
                // both are skipped. A double click on row 3 of column VL opens group VL, device 4.
                if (e.getClickCount() == 2 && statusTableUpdated && row >= 0 && column > 0) {
                    new DipoleTableFrame(COLUMNS[column], row + 1);
                }
            }
        });
        statusLabel.setText("Ramp " + rampIndex + ": loading groups ...");
        setLayout(new BorderLayout());
        add(statusLabel, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /**
     * index is the device position 0..23, row 1..4 the group HL, HS, VL, VS.
     */
    public void setData(String status, int index, int row) {
        // The third argument is the model column, so a value of 0 would overwrite the device
        // label.
        model.setValueAt(status, index, row);
    }

    public void setStatusTableUpdated(boolean updated) {
        statusTableUpdated = updated;
        // Passing false only turns the double click off; the label keeps its last text.
        if (updated) {
            statusLabel.setText("Ramp " + rampIndex + ": double click a cell to see its F(t) table.");
        }
    }

    public boolean isStatusTableUpdated() {
        return statusTableUpdated;
    }
}
