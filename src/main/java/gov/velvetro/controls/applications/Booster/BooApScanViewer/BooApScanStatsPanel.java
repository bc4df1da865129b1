/*
 * Shows a read-only table of scan statistics and a three-line label, all taken from a
 * BooApScanViewerPanel. The constructor fills five labelled rows with blank cells. Each update
 * call then rewrites the label and every number from the view's getters, so the panel keeps no
 * state beyond what it last showed.
 */
package gov.velvetro.controls.applications.Booster.BooApScanViewer;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Side panel with the scan statistics of both charges (center, lower and upper bound, aperture,
 * acceptance; X and Y) for the cut of the last setData, and the scan's date, period, section and
 * description.
 */
public class BooApScanStatsPanel extends JPanel {

    private static final String[] COLUMNS = { "", "A  X", "A  Y", "B  X", "B  Y" };
    /**
     * Row order here must match the row numbers that update passes to setRow.
     */
    private static final String[] ROWS = { "Center (mm)", "Lower bound (mm)", "Upper bound (mm)",
        "Aperture (mm)", "Acceptance (\u03c0 mm mrad)" };

    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JLabel info = new JLabel(" ");

    public BooApScanStatsPanel() {
        setLayout(new BorderLayout());
        for (String r : ROWS) {
            model.addRow(new Object[] { r, "", "", "", "" });
        }
        JTable table = new JTable(model);
        // Makes the preferred viewport tall enough for all five rows, so they show without
        // scrolling.
        table.setPreferredScrollableViewportSize(new java.awt.Dimension(420, table.getRowHeight() * ROWS.length));
        add(info, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    public void update(BooApScanViewerPanel view) {
        // The html wrapper lets the br tags split the label into the date, the period line and the
        // description.
        info.setText("<html>" + view.getDate() + "<br>Period " + view.getPeriod()
            + (view.isLong() ? ", long" : ", short") + " section, cut " + view.getCut() + "%<br>"
            + view.getDesc() + "</html>");
        setRow(0, view.getACenters(), view.getBCenters());
        setRow(1, view.getALowerBounds(), view.getBLowerBounds());
        setRow(2, view.getAUpperBounds(), view.getBUpperBounds());
        setRow(3, view.getAApertures(), view.getBApertures());
        setRow(4, view.getAAcceptance(), view.getBAcceptance());
    }

    private void setRow(int row, double[] a, double[] b) {
        // Each array needs at least two entries, index 0 for X and index 1 for Y; a value of
        // 3.14159 shows as 3.14.
        model.setValueAt(String.format("%.2f", a[0]), row, 1);
        model.setValueAt(String.format("%.2f", a[1]), row, 2);
        model.setValueAt(String.format("%.2f", b[0]), row, 3);
        model.setValueAt(String.format("%.2f", b[1]), row, 4);
    }
}
