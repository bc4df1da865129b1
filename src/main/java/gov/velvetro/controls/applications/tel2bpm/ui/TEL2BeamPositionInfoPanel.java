/*
 * Shows the beam position at four BPMs for one particle type and passes the same positions to
 * ACNETDataManager. Callers pass a signal difference and a BPM index, and the panel converts them
 * with position = k0 + k1 * difference. It reads k0 and k1 afresh from PropertiesManager on every
 * call, so edited coefficients apply at once. The displayed value has a per-BPM zero offset
 * subtracted, set by mouse double-clicks, but the value sent out does not. Run and Stop only
 * toggle a flag that callers read through isActive, and Properties opens this particle type's
 * settings dialog.
 */
package gov.velvetro.controls.applications.tel2bpm.ui;

import gov.velvetro.controls.applications.tel2bpm.ACNET.ACNETDataManager;
import gov.velvetro.controls.applications.tel2bpm.constants.ACNETConastants;
import gov.velvetro.controls.applications.tel2bpm.constants.PropertiesConstants;
import gov.velvetro.controls.applications.tel2bpm.manipulations.MyMath;
import gov.velvetro.controls.applications.tel2bpm.properties.PropertiesManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TEL2BeamPositionInfoPanel extends JPanel {
    /**
     * Selects both the coefficient keys and the ACNET key array; only "Protons", "Antiprotons" and
     * "Electrons" are matched.
     */
    private String particlesName = "test";
    private boolean isActive = true;

    private JTextField[] positionFields = new JTextField[4];
    /**
     * Subtracted from the displayed positions only; index i belongs to BPM i.
     */
    private double[] zeroOffsets = new double[4];

    private double k0 = 0.;
    private double k1 = 0.;

    public TEL2BeamPositionInfoPanel(String name) {
        super(new GridBagLayout());
        particlesName = name;

        // Created once per panel and reused each time the Properties button is pressed.
        ScopePropertiesDialog propertiesDialog = new ScopePropertiesDialog(particlesName);

        JLabel[] bpmLabels = new JLabel[4];
        for (int i = 0; i < 4; i++) {
            zeroOffsets[i] = 0;
            bpmLabels[i] = new JLabel(" " + PropertiesConstants.BPM_NAMES[i] + " ");
        }
        for (int i = 0; i < 4; i++) {
            positionFields[i] = new JTextField(6);
        }
        final JButton stopButton = new JButton("Stop");
        final JButton runButton = new JButton("Run");
        stopButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runButton.setBackground(Color.gray);
                stopButton.setBackground(Color.red);
                isActive = false;
            }
        });
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                runButton.setBackground(Color.green);
                stopButton.setBackground(Color.gray);
                isActive = true;
            }
        });
        // Clicking Run here sets the starting button colours and leaves the panel active.
        runButton.doClick();
        JButton propertiesButton = new JButton("Properties");
        propertiesButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                propertiesDialog.setVisible(true);
            }
        });

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.;
        c.weighty = 0.;
        c.gridwidth = 2;
        c.gridheight = 1;
        c.gridy = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridwidth = 1;
        add(bpmLabels[0], c);
        c.gridx++;
        add(bpmLabels[1], c);
        c.gridx++;
        add(bpmLabels[2], c);
        c.gridx++;
        add(bpmLabels[3], c);


        c.anchor = GridBagConstraints.LINE_START;
        c.gridy++;
        c.gridx = 0;
        while (c.gridx < 4) {
            add(positionFields[c.gridx], c);
            c.gridx++;
        }

        c.gridy++;
        c.gridx = 0;
        c.anchor = GridBagConstraints.LINE_START;
        add(stopButton, c);
        c.anchor = GridBagConstraints.CENTER;
        c.gridx++;
        c.gridwidth = 2;
        add(propertiesButton, c);
        c.gridx += 2;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.LINE_END;
        add(runButton, c);

        // Left double-click adds the shown positions to the zero offsets, right double-click clears them
        addMouseListener(new MouseListener() {
            // The field shows raw minus offset, so adding the shown value makes the offset equal
            // to the raw position at that moment. For example, raw 1.5 with offset 0 shows 1.5; a
            // left double-click sets the offset to 1.5, and the same raw value then shows 0. Every
            // field must hold numeric text, because Double.valueOf throws NumberFormatException
            // otherwise.
            public void mouseClicked(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    for (int i = 0; i < 4; i++) {
                        zeroOffsets[i] += Double.valueOf(positionFields[i].getText());
                    }
                } else if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 2) {
                    for (int i = 0; i < 4; i++) {
                        zeroOffsets[i] = 0;
                    }
                }
            }

            public void mousePressed(MouseEvent e) {

            }

            public void mouseReleased(MouseEvent e) {

            }

            public void mouseEntered(MouseEvent e) {

            }

            public void mouseExited(MouseEvent e) {

            }
        });
        setBorder(BorderFactory.createTitledBorder(particlesName));
    }

    /**
     * For any other name, k0 and k1 keep their last values, which start at 0. PropertiesManager
     * has defaults for all six K keys, so the lookups for the three known names never return null.
     */
    protected void getCoeffs() {
        if (particlesName.equals("Protons")) {
            k0 = Double.valueOf(PropertiesManager.getInstance().getCurrentProperty("ProtonsK0"));
            k1 = Double.valueOf(PropertiesManager.getInstance().getCurrentProperty("ProtonsK1"));
        } else if (particlesName.equals("Antiprotons")) {
            k0 = Double.valueOf(PropertiesManager.getInstance().getCurrentProperty("AntiprotonsK0"));
            k1 = Double.valueOf(PropertiesManager.getInstance().getCurrentProperty("AntiprotonsK1"));
        } else if (particlesName.equals("Electrons")) {
            k0 = Double.valueOf(PropertiesManager.getInstance().getCurrentProperty("ElectronsK0"));
            k1 = Double.valueOf(PropertiesManager.getInstance().getCurrentProperty("ElectronsK1"));
        }
    }

    /**
     * posNum must be 0 to 3. For protons with the default coefficients 0 and -19.9, a difference
     * of 0.1 gives -1.99; the field then shows -1.99 minus that BPM's offset, formatted by
     * MyMath.numberToString with argument 4.
     */
    public void displayBeamPosition(double signalDifference, int posNum) {
        getCoeffs();
        double position = k0 + k1 * signalDifference;
        positionFields[posNum].setText(MyMath.numberToString(position - zeroOffsets[posNum], 4));
    }

    /**
     * Sends the position without the zero offset. A NaN position, e.g. from a NaN difference, is
     * replaced by ACNETConastants.NAN_VALUE before it is queued. A particle name other than the
     * three known ones sends nothing.
     */
    public void sendBeamPositionToACNET(double signalDifference, int posNum) {
        getCoeffs();
        double position = k0 + k1 * signalDifference;
        if (Double.isNaN(position)) {
            position = ACNETConastants.NAN_VALUE;
        }
        if (particlesName.equals("Protons")) {
            ACNETDataManager.getInstance().addValueToSendList(ACNETConastants.PROTONS_ACNET_SET_KEYS[posNum], position);
        } else if (particlesName.equals("Antiprotons")) {
            ACNETDataManager.getInstance().addValueToSendList(ACNETConastants.ANTIPROTONS_ACNET_SET_KEYS[posNum], position);
        } else if (particlesName.equals("Electrons")) {
            ACNETDataManager.getInstance().addValueToSendList(ACNETConastants.ELECTRONS_ACNET_SET_KEYS[posNum], position);
        }
    }

    public boolean isActive() {
        return isActive;
    }

    public String getParticlesName() {
        return particlesName;
    }
}
