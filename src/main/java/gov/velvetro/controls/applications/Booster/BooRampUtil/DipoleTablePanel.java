package gov.velvetro.controls.applications.Booster.BooRampUtil;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The mapped F(t) table (accumulated time, scaled value) of one device of a group, as the open slew
 * status frame last computed it, with the slope of each step.
 */
public class DipoleTablePanel extends JPanel {

    private static final String[] COLUMNS = { "Point", "Time", "Value", "Slope" };

    private final String group;
    private final int device;
    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JLabel title = new JLabel(" ");

    /**
     * device is the position in the group, 1..24.
     */
    public DipoleTablePanel(String group, int device) {
        this.group = group;
        this.device = device;
        setLayout(new BorderLayout());
        add(title, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    }

    public void displayTable() {
        model.setRowCount(0);
        title.setText("B:" + group + device);
        if (ControlsApplication.slewStatus == null) {
            return;
        }
        double[][] table = ControlsApplication.slewStatus.getSlewStatusTable(group, device);
        if (table == null) {
            return;
        }
        for (int i = 0; i < table.length; ++i) {
            String slope = "";
            if (i > 0) {
                double dTime = table[i][0] - table[i - 1][0];
                if (dTime > 1E-6) {
                    slope = String.format("%.3f", (table[i][1] - table[i - 1][1]) / dTime);
                }
            }
            model.addRow(new Object[] { i, String.format("%.3f", table[i][0]), String.format("%.4f", table[i][1]), slope });
            // The mapped table ends at its first zero time delta.
            if (i > 0 && table[i][0] == table[i - 1][0]) {
                break;
            }
        }
    }
}
