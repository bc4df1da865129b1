/*
 * Shows four check boxes in one row, one per BPM name, all checked at start, and reports which
 * ones are checked as indices 0 to 3.
 */
package gov.velvetro.controls.applications.tel2bpm.ui;

import gov.velvetro.controls.applications.tel2bpm.constants.PropertiesConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class BPMSelectorPanel extends JPanel {
    private JCheckBox[] bpmSelectors = new JCheckBox[4];

    public BPMSelectorPanel() {
        super(new GridBagLayout());
        for (int i = 0; i < 4; i++) {
            bpmSelectors[i] = new JCheckBox(" " + PropertiesConstants.BPM_NAMES[i], true);
        }

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 0.;
        c.weighty = 0.;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 0;

        c.gridx = 0;
        // gridx doubles as the array index, so box i lands in column i of row 0.
        while (c.gridx < 4) {
            add(bpmSelectors[c.gridx], c);
            c.gridx++;
        }
        setBorder(BorderFactory.createTitledBorder("Select active BPMs:"));
    }

    /**
     * Indices come out in ascending order. For example, with only the first and third boxes
     * checked the list is [0, 2], and with none checked it is empty.
     */
    public List<Integer> getActiveBPMs() {
        List<Integer> l = new LinkedList<Integer>();
        Integer i = 0;
        for (JCheckBox cb : bpmSelectors) {
            if (cb.isSelected()) {
                l.add(i);
            }
            i++;
        }
        return l;
    }
}
