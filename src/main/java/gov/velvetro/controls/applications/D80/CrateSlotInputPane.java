/*
 * Lays out text fields for a CAMAC node and crate, plus a slot field when built with isSlot true,
 * and hands out their text by 1-based index through getInput. Double-clicking the node field
 * offers a pick list of node names from DeviceToolManager. Double-clicking the crate field offers
 * the crates of whatever node is currently typed, so the node should be chosen first. The chosen
 * entry is written back upper-cased.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * CAMAC crate/slot input pane.
 */

public class CrateSlotInputPane extends JPanel implements InputPaneInterface {
    /**
     * Each row puts a right-aligned label in column 0 beside a left-aligned field in column 1.
     * With isSlot, the slot row goes in row 2.
     */
    public CrateSlotInputPane(boolean isSlot) {
        super (new GridBagLayout());

        this.isSlot = isSlot;
        l_node.setSize(new Dimension(60, 20));
        l_crate.setSize(new Dimension(60, 20));
        t_node.setSize(new Dimension(60, 20));
        t_crate.setSize(new Dimension(20, 20));

        t_node.addMouseListener(mouseListener);
        t_crate.addMouseListener(mouseListener);

        this.add(l_node, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));

        this.add(t_node, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));

        this.add(l_crate, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));

        this.add(t_crate, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(2, 2, 2, 2), 0, 0));

        if(this.isSlot) {
            l_slot.setSize(new Dimension(60, 20));
            t_slot.setSize(new Dimension(20, 20));

            t_slot.addMouseListener(mouseListener);

            this.add(l_slot, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE,
                    new Insets(2, 2, 2, 2), 0, 0));

            this.add(t_slot, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(2, 2, 2, 2), 0, 0));
        }
    }

    /**
     * Tells callers how many ids getInput answers: ids 1 and 2 always, and id 3 only when there is
     * a slot row.
     */
    public int getInputCount() {
        if(isSlot)
            return 3;
        else
            return 2;
    }

    /**
     * Ids are 1-based: 1 is the node, 2 the crate and 3 the slot; any other id gives null. Id 3
     * still returns the slot field's text, "1" by default, even when that row was not added.
     */
    public String getInput(int id) {
        switch (id) {
            case 1:
                return t_node.getText();
            case 2:
                return t_crate.getText();
            case 3:
                return t_slot.getText();
            default:
                return null;
        }
    }

    class CMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent me) {
            // Single clicks are ignored; only a double click opens a pick list.
            if(me.getClickCount() == 2) {
                Object object = me.getSource();
                String[] list = null;
                String name = "";
                if(object == t_node) {
                    list = DeviceToolManager.getCamacNodeNames();
                    name = "Node";
                } else if(object == t_crate) {
                    // The crate list depends on the node text, for example the default "PBAR". A
                    // null list means there is nothing to offer, so no dialog opens.
                    list = DeviceToolManager.getCamacNodeCrates(t_node.getText());
                    if(list == null)
                        return;
                    name = "Crate";
                } else if(object == t_slot)
                    return;

                // The first entry is preselected. Cancelling returns null and leaves the field
                // unchanged.
                String selectedValue = (String) JOptionPane.showInputDialog((Component) object, null, name, JOptionPane.PLAIN_MESSAGE, null, list, list[0]);
                if(selectedValue != null) {
                    ((JTextField)object).setText(selectedValue.toUpperCase());
                }
            }
        }
    }

    JLabel l_node = new JLabel("Node");
    JLabel l_crate = new JLabel("Crate");
    JLabel l_slot = new JLabel("Slot");
    JTextField t_node = new JTextField("PBAR", 6);
    JTextField t_crate = new JTextField("", 2);
    JTextField t_slot = new JTextField("1", 2);
    /**
     * Fixed at construction; it decides both the extra row and getInputCount.
     */
    private boolean isSlot = false;

    CMouseListener mouseListener = new CMouseListener();

    private static final long serialVersionUID = 1L;
}
