/*
 * Builds a non-modal dialog of property fields for one particle type. Each field is created with a
 * key made of the particle prefix plus a suffix, e.g. "Protons" + "TimeScale", matching the keys
 * for which PropertiesManager fills defaults. The grid has a header row of the four BPM names,
 * three rows of four fields for delays, start indices and stop indices, a row for the time and
 * voltage scales, and a button row. Save and Load saved act on the shared PropertiesManager, so
 * they write or reload the settings of every particle type, not only the one shown.
 */
package gov.velvetro.controls.applications.tel2bpm.ui;

import gov.velvetro.controls.applications.tel2bpm.constants.PropertiesConstants;
import gov.velvetro.controls.applications.tel2bpm.properties.PropertiesManager;
import gov.velvetro.controls.applications.tel2bpm.properties.PropertyField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ScopePropertiesDialog extends JDialog {

    public ScopePropertiesDialog(String particlesType) {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        PropertyField dtField = new PropertyField(6, particlesType + "TimeScale");
        PropertyField dVField = new PropertyField(6, particlesType + "VoltageScale");

        // One field per BPM for each of the three per-BPM settings; index i belongs to
        // BPM_NAMES[i] in the header.
        PropertyField[] delayFields = new PropertyField[4];
        PropertyField[] startFields = new PropertyField[4];
        PropertyField[] stopFields = new PropertyField[4];


        // Uses only the first four entries of each key array, the same entries PropertiesManager
        // fills defaults for.
        for (int i = 0; i < 4; i++) {
            delayFields[i] = new PropertyField(6, particlesType + PropertiesConstants.DELAY_KEYS[i]);
            startFields[i] = new PropertyField(6, particlesType + PropertiesConstants.START_INDEX_KEYS[i]);
            stopFields[i] = new PropertyField(6, particlesType + PropertiesConstants.STOP_INDEX_KEYS[i]);
        }
        JLabel delaysLabel = new JLabel("Delays:");
        JLabel startLabel = new JLabel("Start N:");
        JLabel stopLabel = new JLabel("Stop N:");
        JLabel dtLabel = new JLabel("dt/div:");
        JLabel dVLabel = new JLabel("dV/div:");
        JLabel[] bpmLabels = new JLabel[4];
        for (int i = 0; i < 4; i++) {
            bpmLabels[i] = new JLabel(" " + PropertiesConstants.BPM_NAMES[i] + " ");
        }

        JButton okButton = new JButton("Ok");
        JButton saveButton = new JButton("Save");
        JButton loadSavedButton = new JButton("Load saved");


        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ScopePropertiesDialog.this.setVisible(false);
            }
        });
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PropertiesManager.getInstance().saveCurrentProperties();
            }
        });
        loadSavedButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                PropertiesManager.getInstance().loadSavedProperties();
            }
        });

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 0.;
        c.weighty = 0.;
        c.gridwidth = 1;
        c.gridheight = 1;

        // Column 0 is left free for the row labels, so BPM name i sits in column i + 1.
        c.gridx = 1;
        c.gridy = 0;
        mainPanel.add(bpmLabels[0], c);
        c.gridx++;
        mainPanel.add(bpmLabels[1], c);
        c.gridx++;
        mainPanel.add(bpmLabels[2], c);
        c.gridx++;
        mainPanel.add(bpmLabels[3], c);

        c.anchor = GridBagConstraints.LINE_START;
        c.gridy++;
        c.gridx = 0;
        mainPanel.add(delaysLabel, c);
        c.gridx = 1;
        // Column gridx holds element gridx - 1, so columns 1 to 4 take elements 0 to 3, and the
        // loop ends when gridx reaches 5.
        while (c.gridx < 5) {
            mainPanel.add(delayFields[c.gridx - 1], c);
            c.gridx++;
        }

        c.gridy++;
        c.gridx = 0;
        mainPanel.add(startLabel, c);
        c.gridx = 1;
        while (c.gridx < 5) {
            mainPanel.add(startFields[c.gridx - 1], c);
            c.gridx++;
        }
        c.gridy++;
        c.gridx = 0;
        mainPanel.add(stopLabel, c);
        c.gridx = 1;
        while (c.gridx < 5) {
            mainPanel.add(stopFields[c.gridx - 1], c);
            c.gridx++;
        }

        c.gridy++;
        c.gridx = 1;
        mainPanel.add(dtLabel, c);
        c.gridx++;
        mainPanel.add(dtField, c);
        c.gridx++;
        mainPanel.add(dVLabel, c);
        c.gridx++;
        mainPanel.add(dVField, c);

        c.gridy++;
        c.gridx = 0;
        // The bottom row puts Load saved across columns 0 and 1, Save across columns 2 and 3, and
        // Ok alone in column 4, under the last BPM column.
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(loadSavedButton, c);
        c.gridx += 2;
        c.anchor = GridBagConstraints.LINE_END;
        mainPanel.add(saveButton, c);
        c.gridwidth = 1;
        c.gridx += 2;
        mainPanel.add(okButton, c);

        mainPanel.setBorder(BorderFactory.createTitledBorder(particlesType));
        add(mainPanel);
        // Non-modal, so the rest of the program stays usable while the dialog is open. Ok only
        // hides the dialog, so each position panel reuses the same instance on every open.
        setModal(false);
        pack();
    }
}
