/*
 * Lets the user edit a hex property mask held in a text field by ticking property names in a
 * multi-selection list. On construction or reset, the field's hex text is decoded and the matching
 * rows are preselected. On OK, the bits for the selected rows are ORed into a mask, written back
 * as eight uppercase hex digits, and the main window's save/restore pane is asked to regenerate
 * its output. When the target field is that pane's maskTx, the chosen names are also copied into
 * its five property fields. When the target is its subcodeTx, the user is reminded to give a
 * reason.
 */
package gov.velvetro.controls.applications.D80;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

class SaveMaskDialog extends JDialog {
    
    private static final long serialVersionUID = 1L;

    UnitDevice theDevice;

    Object object;

    D80MainWindow d80;

    JList list;

    public SaveMaskDialog(JFrame frame, Object obj, UnitDevice theDevice) {
        super(frame);
        // The owner frame must be a D80MainWindow, because the OK handler reaches into its
        // saveRestorePane.
        d80 = (D80MainWindow) frame;
        this.theDevice = theDevice;
        this.object = obj;
        init();
    }

    private void init() {
        list = new JList(DeviceToolManager.SAVE_PROPERTY_LIST);
        scrollPane = new JScrollPane(list);
        scrollPane.setAutoscrolls(true);
        scrollPane.setPreferredSize(new Dimension(220, 100));

        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The list must exist before this call, because the preselection is written straight into
        // it.
        setInitSelection();
        setBounds(100, 200, 280, 200);
        contentPane.setPreferredSize(new Dimension(260, 120));
        contentPane.add(scrollPane);

        Object[] options = { "OK", "Cancel" };

        optionPane = new JOptionPane(contentPane, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION, null, options,
                options[0]);

        setContentPane(optionPane);
        optionPane.addPropertyChangeListener(new PropertyListener());
    }

    class PropertyListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent e) {

            Object val = optionPane.getValue();
            // JOptionPane only fires a value change when the value differs, so clearing it lets
            // the same button fire again next time. The clearing fires this listener once more,
            // and that nested call just hides the dialog.
            optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

            // The identity test works because the pane's value is the same "OK" string object
            // passed in the options array.
            if (val == "OK") {
                int[] sels = list.getSelectedIndices();
                int mask = 0;

                // The property fields are cleared first so that names deselected since the last
                // edit disappear from them.
                if (object == d80.saveRestorePane.maskTx) {
                    d80.saveRestorePane.propertyTx1.setText("");
                    d80.saveRestorePane.propertyTx2.setText("");
                    d80.saveRestorePane.propertyTx3.setText("");
                    d80.saveRestorePane.propertyTx4.setText("");
                    d80.saveRestorePane.propertyTx5.setText("");
                }
                // List rows map one to one onto mask bits, so each selected row adds exactly one
                // SAVE_MASK bit.
                for (int i = 0; i < sels.length; i++) {
                    switch (sels[i]) {
                    case INDEX_READING: // reading
                        if (object == d80.saveRestorePane.maskTx)
                            d80.saveRestorePane.propertyTx1.setText(DeviceToolManager.SAVE_PROPERTY_LIST[0]);
                        mask |= DeviceToolManager.SAVE_MASK_READING;
                        break;
                    case INDEX_SETTING: // setting
                        if (object == d80.saveRestorePane.maskTx)
                            d80.saveRestorePane.propertyTx2.setText(DeviceToolManager.SAVE_PROPERTY_LIST[1]);
                        mask |= DeviceToolManager.SAVE_MASK_SETTING;
                        break;
                    case INDEX_BASIC_STATUS: // basic status
                        if (object == d80.saveRestorePane.maskTx)
                            d80.saveRestorePane.propertyTx3.setText(DeviceToolManager.SAVE_PROPERTY_LIST[2]);
                        mask |= DeviceToolManager.SAVE_MASK_BASIC_STATUS;
                        break;
                    case INDEX_ANALOG_ALARM: // analog alarm
                        if (object == d80.saveRestorePane.maskTx)
                            d80.saveRestorePane.propertyTx4.setText(DeviceToolManager.SAVE_PROPERTY_LIST[3]);
                        mask |= DeviceToolManager.SAVE_MASK_ANALOG_ALARM;
                        break;
                    case INDEX_DIGITAL_ALARM: // digital alarm
                        if (object == d80.saveRestorePane.maskTx)
                            d80.saveRestorePane.propertyTx5.setText(DeviceToolManager.SAVE_PROPERTY_LIST[4]);
                        mask |= DeviceToolManager.SAVE_MASK_DIGITAL_ALARM;
                        break;
                    }
                }
                String mask8 = "00000000"; // 8-digit
                String hex = Integer.toHexString(mask).toUpperCase().trim();
                // Pads on the left to eight digits. For example, mask 0x13 gives "13", which
                // becomes "000000" + "13" = "00000013". An int never has more than eight hex
                // digits, so the substring start is never out of range.
                hex = mask8.substring(hex.length()) + hex;

                ((JTextField) object).setText(hex);
                ((JTextField) object).setForeground(DeviceToolManager.GREEN);
                if (object == d80.saveRestorePane.subcodeTx) {
                    JOptionPane.showMessageDialog((Component) object,
                            "Please, enter the reason for not saving these\n" + "properties in the display handler subcode field.");
                }
                // Runs after the field has its new text, so the regenerated output reflects the
                // new mask.
                d80.saveRestorePane.generateSaveDabbel();
            }
            // Cancel, closing and OK all end here and hide the dialog rather than dispose of it,
            // so reset can reuse it.
            SaveMaskDialog.this.setVisible(false);
        }
    }

    private void setInitSelection() {
        // The target field must hold hex text; anything else throws NumberFormatException out of
        // the constructor or reset.
        int sel = Integer.parseInt(((JTextField) object).getText().trim(), 16);
        int[] sels = new int[5]; // up to 5 selections
        int ns = 0;
        if ((sel & DeviceToolManager.SAVE_MASK_ANALOG_ALARM) != 0) {
            sels[INDEX_ANALOG_ALARM] = 1; // analog alarm
            ns++;
        }
        if ((sel & DeviceToolManager.SAVE_MASK_BASIC_STATUS) != 0) {
            sels[INDEX_BASIC_STATUS] = 1; // basic status
            ns++;
        }
        if ((sel & DeviceToolManager.SAVE_MASK_DIGITAL_ALARM) != 0) {
            sels[INDEX_DIGITAL_ALARM] = 1; // digital alarm
            ns++;
        }
        if ((sel & DeviceToolManager.SAVE_MASK_READING) != 0) {
            sels[INDEX_READING] = 1; // reading
            ns++;
        }
        if ((sel & DeviceToolManager.SAVE_MASK_SETTING) != 0) {
            sels[INDEX_SETTING] = 1; // setting
            ns++;
        }
        // Flags are compacted into a sorted index array. For example, reading and analog alarm
        // bits give flags [1,0,0,1,0] and indices [0,3].
        int[] ints = new int[ns];
        int k = 0;
        for (int i = 0; i < 5; i++)
            if (sels[i] == 1) {
                ints[k] = i;
                k++;
            }

        list.setSelectedIndices(ints);
    }

    /**
     * Points the dialog at another field and reloads the selection from that field's hex text. The
     * list and option pane are kept.
     */
    public void reset(UnitDevice theDevice, Object obj) {
        this.theDevice = theDevice;
        this.object = obj;
        setInitSelection();
    }

    JPanel contentPane = new JPanel();

    JOptionPane optionPane;

    JScrollPane scrollPane;

    /**
     * Row positions in SAVE_PROPERTY_LIST. The OK handler assumes this order when it copies
     * entries 0 to 4 into the property fields.
     */
    public static final int INDEX_READING = 0, INDEX_SETTING = 1, INDEX_BASIC_STATUS = 2, INDEX_ANALOG_ALARM = 3,
            INDEX_DIGITAL_ALARM = 4;
}
