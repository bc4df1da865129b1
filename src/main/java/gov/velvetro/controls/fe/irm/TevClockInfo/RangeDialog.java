/*
 * Shows a small dialog for editing an EventTextArea's event range in hexadecimal. The constructor
 * fills both fields from the area's maxRange and minRange, then lays out and shows the dialog.
 * actionPerformed parses the fields and passes them to rangeSelect, or skips that on Cancel, and
 * then closes the dialog. The JDialog has no owner and is not modal, so the constructor returns as
 * soon as the dialog is shown.
 */
package gov.velvetro.controls.fe.irm.TevClockInfo;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RangeDialog extends Component implements ActionListener {
    private static final long serialVersionUID = 1L;

    JDialog     dlg;
    JTextField  maxTextField = new JTextField(8);
    JTextField  minTextField = new JTextField(8);
    JLabel      label1 = new JLabel("Max = ");
    JLabel      label2 = new JLabel("Min = ");
    JButton     okButton = new JButton("OK");
    JButton     cancelButton = new JButton("Cancel");
    EventTextArea ta;

    public RangeDialog(EventTextArea t) {
        ta = t;
        dlg = new JDialog();
        // Values appear in hex, so 255 shows as ff, which matches the radix-16 parse in
        // actionPerformed.
        maxTextField.setText(Integer.toHexString(ta.maxRange));
        minTextField.setText(Integer.toHexString(ta.minRange));
        try {
            init();
            dlg.setLocationRelativeTo(ta);
            dlg.setVisible(true);
        } catch (Exception e) {
            System.err.println("dlg err: " + e);
        }
    }

    private void init() throws Exception {
        dlg.getContentPane().setLayout(new GridBagLayout());
        dlg.getContentPane().add(label1);
        GridBagConstraints gbc = new GridBagConstraints();
        // REMAINDER ends the grid row, so each label shares a row with its field and each button
        // gets a row of its own.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        dlg.getContentPane().add(maxTextField, gbc);
        gbc.gridwidth = 1;
        dlg.getContentPane().add(label2, gbc);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        dlg.getContentPane().add(minTextField, gbc);
        dlg.getContentPane().add(okButton, gbc);
        dlg.getContentPane().add(cancelButton, gbc);
        dlg.pack();
        maxTextField.addActionListener(this);
        minTextField.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
    }

    /**
     * Pressing Enter in either field or clicking OK arrives here. Only the Cancel command skips
     * the update. Text that is not valid hex makes parseInt throw before the dialog is hidden.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().compareTo("Cancel") != 0) {
            int max = Integer.parseInt(maxTextField.getText(), 16);
            int min = Integer.parseInt(minTextField.getText(), 16);
            ta.rangeSelect(min, max);
        }
        dlg.setVisible(false);
        dlg.dispose();
    }
}
