/*
 * Shows one table row per device for the group picked in the combo box, with values for the
 * current event. Each group's BuildGroup is created the first time the group is selected and is
 * then cached. displayCurrentGroup redraws the table from it and shows a loading note until the
 * group reports that it is acquired. Both the combo box listener and the constructor go through
 * displayCurrentGroup.
 */
package gov.velvetro.controls.applications.Booster.BooRampUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * Main panel: for the chosen dipole group (HL, HS, VL or VS) shows, for each of its 24 ramp
 * devices, the interrupt level, F(t) table (ramp) index, scale factor index and offset index that
 * play on the current clock event (ControlsApplication.eventNumber). A group is fetched through
 * BuildGroup the first time it is chosen; BuildGroup calls displayCurrentGroup once it is loaded.
 */
public class RampGroups extends JPanel {

    private static final String[] GROUPS = { "HL", "HS", "VL", "VS" };
    private static final String[] COLUMNS = { "Device", "Interrupt Level", "Ramp Index", "Scale Factor Index", "Offset Index" };

    /**
     * Keyed by group name, so each BuildGroup is created once and reused on later selections.
     */
    private final Map<String, BuildGroup> groups = new HashMap<String, BuildGroup>();
    private final JComboBox<String> groupBox = new JComboBox<String>(GROUPS);
    private final DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JLabel statusLabel = new JLabel(" ");

    public RampGroups() {
        setLayout(new BorderLayout());
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Group:"));
        top.add(groupBox);
        top.add(statusLabel);
        groupBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                displayCurrentGroup();
            }
        });
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
        displayCurrentGroup();
    }

    private BuildGroup currentGroup() {
        String name = (String) groupBox.getSelectedItem();
        BuildGroup group = groups.get(name);
        if (group == null) {
            group = new BuildGroup(name);
            groups.put(name, group);
        }
        return group;
    }

    public void displayCurrentGroup() {
        // Calls from other threads are re-posted to the Swing event thread, where the model and
        // label may be changed.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    displayCurrentGroup();
                }
            });
            return;
        }
        String name = (String) groupBox.getSelectedItem();
        BuildGroup group = currentGroup();
        // Cleared before the acquired check, so a group that is still loading shows an empty table
        // rather than the previous group's rows.
        model.setRowCount(0);
        if (!group.acquiredGroup()) {
            statusLabel.setText("Loading group " + name + " ...");
            return;
        }
        // The event is read on each redraw, so the rows reflect eventNumber at that moment.
        int event = ControlsApplication.eventNumber;
        int[] irs = group.getInterruptLevels(event);
        int[] rampIndices = group.getRampIndices(event);
        int[] sfIndices = group.getSFIndices(event);
        int[] offIndices = group.getOffIndices(event);
        // The row count follows the interrupt level array, so the other three arrays need at least
        // as many entries.
        for (int i = 0; i < irs.length; ++i) {
            model.addRow(new Object[] { "B:" + name + (i + 1), irs[i], rampIndices[i], sfIndices[i], offIndices[i] });
        }
        // Event 26 shows as $1A.
        statusLabel.setText("Group " + name + ", event $" + Integer.toHexString(event).toUpperCase());
    }
}
