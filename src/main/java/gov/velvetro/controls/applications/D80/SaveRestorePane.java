/*
 * Shows a device's save/restore list settings in a grid of read-only fields and, in edit mode,
 * lets the user change them through click-driven dialogs. dumpProperty fills the fields from a
 * SaveRestore_Bean built from the device. toggleEditMode makes six fields editable and attaches a
 * mouse listener that sends each click to that field's action method. The list, code and subcode
 * actions write the chosen value in green and call generateSaveDabbel, which rebuilds a PRO SAVE
 * command from every field and stores it in the main window's mainChanged map under key 70. The
 * delete button instead stores a DLP SAVE command under key 86.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.applications.D80.beans.SaveRestore_Bean;
import gov.velvetro.controls.daq.oac.clients.setsdb.ZongHelp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * 
 * This Panel is used to view and modify the save/restore list properties of a device.
 * 
 */
public class SaveRestorePane extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Keeps the main window so later edits can write commands into its mainChanged map, then
     * builds the layout at once.
     */
    public SaveRestorePane(D80MainWindow d80) {

        this.d80 = d80;
        init();
    }

    /**
     * 
     * Lay out and initialize all the components in this pane.
     * 
     */
    private void init() {

        this.setVisible(true);
        this.setPreferredSize(new Dimension(580, 300));

        // The inner grid panel is the only child of this pane; every label, field and the button
        // are placed inside it.
        this.add(SaveRestoreBlock);
        this.setBorder(new TitledBorder(new EmptyBorder(0, 0, 0, 0), "Save/Restore Information",
                TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, null, Color.white));
        this.setMinimumSize(new Dimension(580, 40));
        SaveRestoreBlock.setPreferredSize(new Dimension(580, 260));

        // One shared size object is passed to most fields and the button, so they all get the same
        // 140 by 20 preferred size.
        final Dimension theDimension = new Dimension(140, 20);
        blockTx.setPreferredSize(new Dimension(220, 20));
        blockTx.setForeground(Color.red);
        listTx.setPreferredSize(theDimension);
        maskTx.setPreferredSize(theDimension);
        codeTx.setPreferredSize(theDimension);
        disCodeTx.setPreferredSize(theDimension);
        subcodeTx.setPreferredSize(theDimension);
        disSubcodeTx.setPreferredSize(theDimension);
        propertyTx1.setPreferredSize(theDimension);
        propertyTx2.setPreferredSize(theDimension);
        propertyTx3.setPreferredSize(theDimension);
        propertyTx4.setPreferredSize(theDimension);
        propertyTx5.setPreferredSize(theDimension);
        deletePropertyBt.setPreferredSize(theDimension);
        // The delete button stays hidden until edit mode is switched on through setButtonEnable.
        deletePropertyBt.setVisible(false);
        deletePropertyBt.addActionListener(actionListener);

        // Labels go in columns 0 and 2 and their fields in columns 1 and 3, with the delete button
        // at the far right of row 0.
        SaveRestoreBlock.add(deletePropertyBt, new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        SaveRestoreBlock.add(listLb, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(maskLb, new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(codeLb, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(disCodeLb, new GridBagConstraints(2, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(subcodeLb, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(disSubcodeLb, new GridBagConstraints(2, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(propertyLb, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        // The block message label spans two columns of row 0 and fills them horizontally, unlike
        // the other cells, which keep their preferred size.
        SaveRestoreBlock.add(blockTx, new GridBagConstraints(1, 0, 2, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0,
                0));
        SaveRestoreBlock.add(listTx, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(maskTx, new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(codeTx, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(disCodeTx, new GridBagConstraints(3, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(subcodeTx, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(disSubcodeTx, new GridBagConstraints(3, 3, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        // The five property fields stack down column 1 in rows 4 to 8, all under the single
        // "Property List" label in row 4.
        SaveRestoreBlock.add(propertyTx1, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(propertyTx2, new GridBagConstraints(1, 5, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(propertyTx3, new GridBagConstraints(1, 6, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(propertyTx4, new GridBagConstraints(1, 7, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        SaveRestoreBlock.add(propertyTx5, new GridBagConstraints(1, 8, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        // All fields start read only; only the first six become editable in edit mode, and the
        // property fields stay read only.
        listTx.setEditable(false);
        maskTx.setEditable(false);
        codeTx.setEditable(false);
        disCodeTx.setEditable(false);
        subcodeTx.setEditable(false);
        disSubcodeTx.setEditable(false);
        propertyTx1.setEditable(false);
        propertyTx2.setEditable(false);
        propertyTx3.setEditable(false);
        propertyTx4.setEditable(false);
        propertyTx5.setEditable(false);
    }

    /**
     * This method is used to dump the list information of the input device to the textfields.
     */
    public void dumpProperty(UnitDevice theDevice) {

        // A new bean is built on each call, so the fields always show the device passed in most
        // recently.
        this.saveRestore_Bean = new SaveRestore_Bean(theDevice);
        this.theDevice = theDevice;
        // Clearing first means a device with no save list never shows values left over from the
        // previous device.
        clearPane();

        // List id 0 means the device is in no save subsystem list, so only the bean's block
        // message is shown and every other field stays empty.
        int listId = this.theDevice.getSaveSubsysListId();

        // Do not belong to any save subsystem list
        if (listId == 0) {

            blockTx.setText(saveRestore_Bean.getBlockInfo());
            return;
        }

        // From here on the block label stays empty; it is filled only in the list-id-0 case above
        // or by delete mode.
        listTx.setText("" + listId);

        // The bean uses "&nbsp;" for an empty value, and it is shown as an empty field.
        maskTx.setText(saveRestore_Bean.getMask().equals("&nbsp;") ? "" : saveRestore_Bean.getMask());
        codeTx.setText(saveRestore_Bean.getCode().equals("&nbsp;") ? "" : saveRestore_Bean.getCode());
        disCodeTx.setText(saveRestore_Bean.getDisCode().equals("&nbsp;") ? "" : saveRestore_Bean
                .getDisCode());
        subcodeTx.setText(saveRestore_Bean.getSubCode().equals("&nbsp;") ? "" : saveRestore_Bean
                .getSubCode());
        disSubcodeTx.setText(saveRestore_Bean.getDisSubCode().equals("&nbsp;") ? "" : saveRestore_Bean
                .getDisSubCode());

        propertyTx1.setText(saveRestore_Bean.getProperty1().equals("&nbsp;") ? "" : saveRestore_Bean
                .getProperty1());
        propertyTx2.setText(saveRestore_Bean.getProperty2().equals("&nbsp;") ? "" : saveRestore_Bean
                .getProperty2());
        propertyTx3.setText(saveRestore_Bean.getProperty3().equals("&nbsp;") ? "" : saveRestore_Bean
                .getProperty3());
        propertyTx4.setText(saveRestore_Bean.getProperty4().equals("&nbsp;") ? "" : saveRestore_Bean
                .getProperty4());
        propertyTx5.setText(saveRestore_Bean.getProperty5().equals("&nbsp;") ? "" : saveRestore_Bean
                .getProperty5());
    }

    /**
     * Clear all text output from the save/restore pane
     */
    public void clearPane() {

        // Clears the block message as well as every field, but leaves edit mode, delete mode and
        // any pending commands in mainChanged unchanged.
        blockTx.setText("");

        listTx.setText("");
        maskTx.setText("");
        codeTx.setText("");
        disCodeTx.setText("");
        subcodeTx.setText("");
        disSubcodeTx.setText("");

        propertyTx1.setText("");
        propertyTx2.setText("");
        propertyTx3.setText("");
        propertyTx4.setText("");
        propertyTx5.setText("");

    }

    /**
     * Each call flips between view and edit mode. Listeners are added when edit mode is entered
     * and removed when it is left, so calls must come in on/off pairs to avoid attaching the
     * listener twice.
     */
    public void toggleEditMode() {

        isEditMode = !isEditMode;
        setTextfieldEditable(isEditMode);
        setButtonEnable(isEditMode);
        if (isEditMode == true) {

            // Only these six fields respond to clicks; the property fields get no listener and
            // cannot be changed from this pane.
            listTx.addMouseListener(mouseListener);
            maskTx.addMouseListener(mouseListener);
            codeTx.addMouseListener(mouseListener);
            disCodeTx.addMouseListener(mouseListener);
            subcodeTx.addMouseListener(mouseListener);
            disSubcodeTx.addMouseListener(mouseListener);

        } else {

            listTx.removeMouseListener(mouseListener);
            maskTx.removeMouseListener(mouseListener);
            codeTx.removeMouseListener(mouseListener);
            disCodeTx.removeMouseListener(mouseListener);
            subcodeTx.removeMouseListener(mouseListener);
            disSubcodeTx.removeMouseListener(mouseListener);

            // Leaving edit mode turns the green "changed" colour set by the actions back to black,
            // although the changed text itself stays.
            listTx.setForeground(DeviceToolManager.BLACK);
            maskTx.setForeground(DeviceToolManager.BLACK);
            codeTx.setForeground(DeviceToolManager.BLACK);
            disCodeTx.setForeground(DeviceToolManager.BLACK);
            subcodeTx.setForeground(DeviceToolManager.BLACK);
            disSubcodeTx.setForeground(DeviceToolManager.BLACK);

            // Leaving edit mode resets the button label and delete flag, so the next edit session
            // starts in the non-deleted state.
            deletePropertyBt.setText("Delete Property");
            isDeleteMode = false;
        }
    }

    /**
     * Covers the same six fields that get the mouse listener; the property fields are left out on
     * purpose.
     */
    private void setTextfieldEditable(boolean isEditable) {

        listTx.setEditable(isEditable);
        maskTx.setEditable(isEditable);
        codeTx.setEditable(isEditable);
        disCodeTx.setEditable(isEditable);
        subcodeTx.setEditable(isEditable);
        disSubcodeTx.setEditable(isEditable);
    }

    /**
     * The button is shown or hidden rather than enabled or disabled, so outside edit mode it takes
     * no part in the layout's visible content.
     */
    private void setButtonEnable(boolean isEnable) {

        deletePropertyBt.setVisible(isEnable);
    }

    /**
     * Handles button events; only the delete button is registered with it, and any other source is
     * ignored.
     */
    class SaveActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            if (e.getSource() == deletePropertyBt) {

                deleteAction(e);
            }
        }
    }

    /**
     * Builds the PRO SAVE command from the current field values and stores it in the main
     * window's change map.
     */
    public void generateSaveDabbel() {

        // Each field is read and trimmed at call time, so the command always reflects the fields
        // as they are at that moment, not the bean's original values.
        String propertyValue = "";
        String handlerCode = codeTx.getText().trim();
        String handlerSubcode = subcodeTx.getText().trim();
        String handlerSubcodeWord = "";
        String DisHandlerCode = disCodeTx.getText().trim();
        String DisHandlerSubcode = disSubcodeTx.getText().trim();
        String theCommand;

        // Builds the save word from subcode then code: empty subcode with code "1" gives "0001",
        // subcode "5" gives "0501", and subcode "123" keeps its last two digits, "23", giving
        // "2301".
        switch (handlerSubcode.length()) {
        case 0:
            handlerSubcodeWord = "000" + handlerCode;
            break;
        case 1:
            handlerSubcodeWord = "0" + handlerSubcode + "0" + handlerCode;
            break;
        default:
            handlerSubcodeWord = handlerSubcode.substring(handlerSubcode.length() - 2) + "0"
                    + handlerCode;
            break;
        }

        // The display word uses the same layout, but a subcode of two or more characters is kept
        // whole: code "2" with subcode "12" gives "1202", and with an empty subcode gives "0002".
        switch (DisHandlerSubcode.length()) {
        case 0:
            DisHandlerSubcode = "000" + DisHandlerCode;
            break;
        case 1:
            DisHandlerSubcode = "0" + DisHandlerSubcode + "0" + DisHandlerCode;
            break;
        default:
            DisHandlerSubcode = DisHandlerSubcode + "0" + DisHandlerCode;
            break;
        }

        // Each non-empty property field adds a fixed keyword in slot order, each with its own
        // leading comma; for example fields 1 and 3 filled give ",READNG,BASTAT".
        if (propertyTx1.getText() != null && propertyTx1.getText().trim().length() > 0) {
            propertyValue = propertyValue + ",READNG";
        }

        if (propertyTx2.getText() != null && propertyTx2.getText().trim().length() > 0) {
            propertyValue = propertyValue + ",SETTNG";
        }

        if (propertyTx3.getText() != null && propertyTx3.getText().trim().length() > 0) {
            propertyValue = propertyValue + ",BASTAT";
        }

        if (propertyTx4.getText() != null && propertyTx4.getText().trim().length() > 0) {
            propertyValue = propertyValue + ",ANALBL";
        }

        if (propertyTx5.getText() != null && propertyTx5.getText().trim().length() > 0) {
            propertyValue = propertyValue + ",DGALBL";
        }

        // With all five property fields empty the command still ends with a property keyword,
        // ",NONE".
        if (propertyValue.length() == 0) {

            propertyValue = ",NONE";
        }

        // Example: list "12", save word "0501", display word "0002" and properties
        // ",READNG,BASTAT" give "PRO SAVE(12,0501,0002,READNG,BASTAT)" followed by a newline.
        theCommand = "PRO SAVE(" + listTx.getText().trim() + "," + handlerSubcodeWord + ","
                + DisHandlerSubcode + propertyValue + ")\n";
        // Key 70 holds a single entry, so each rebuild replaces the earlier pending PRO SAVE
        // command instead of adding another one.
        d80.mainChanged.put(new Integer(70), theCommand);
    }

    /**
     * Toggles delete mode. While it is on, a DLP SAVE command waits under key 86 and the six
     * fields are locked; toggling again removes that entry and unlocks them. Any PRO SAVE entry
     * under key 70 is left untouched either way.
     */
    private void deleteAction(ActionEvent e) {

        isDeleteMode = !isDeleteMode;

        if (isDeleteMode == true) {

            deletePropertyBt.setText("Restore Property");
            blockTx.setText("This property is deleted.");
            setTextfieldEditable(false);
            d80.mainChanged.put(new Integer(86), "DLP SAVE" + "\n");

        } else {

            deletePropertyBt.setText("Delete Property");
            blockTx.setText("");
            setTextfieldEditable(true);
            // Restoring removes only the delete command, so edits made before the delete are still
            // pending under key 70.
            d80.mainChanged.remove(new Integer(86));
        }
    }

    /**
     * Offers every known save list as "id  -  name" and writes the chosen id into the field.
     * Choosing list 4 also asks for a never-save reason that sets the display subcode.
     */
    private void listAction(Object theSource) {

        TreeMap saveListTreeMap =  DeviceToolManager.getSaveListTreeMap();
        Object[] lables = new Object[saveListTreeMap.size()];

        int index = 0;
        String theResult;
        String theString;

        // TreeMap iterates its keys in ascending order, so the choices appear sorted by list id
        // and the first choice (the default) is the lowest id.
        for (Integer key : (Set<Integer>) saveListTreeMap.keySet()) {

            theResult = (String) saveListTreeMap.get(key);
            lables[index++] = key.intValue() + "  -  " + theResult.trim();
        }

        theString = (String) JOptionPane.showInputDialog(this, "Select", "Save List Id",
                JOptionPane.PLAIN_MESSAGE, null, lables, lables[0]);
        if (theString != null) {

            // The id is recovered from the label text: "4  -  name" gives "4  " and then "4", and
            // "123  -  name" gives "123", so ids of up to three digits come back intact.
            theString = theString.substring(0, 3);
            theString = theString.trim();

            // no change
            if (theString.equals(((JTextField) theSource).getText().trim())) {
                return;
            }

            ((JTextField) theSource).setText(theString);
            ((JTextField) theSource).setForeground(DeviceToolManager.GREEN);

            // for "Never save", set the display handler subcode
            if (theString.trim().equals("4")) {

                // The reason list's text starts with a two-character code, and that code becomes
                // the display handler subcode.
                theString = (String) JOptionPane.showInputDialog((Component) theSource,
                        "Select never save reason:", "Never Save Reason", JOptionPane.PLAIN_MESSAGE,
                        null, DeviceToolManager.DISPLAY_SUBCODE_TEXT,
                        DeviceToolManager.DISPLAY_SUBCODE_TEXT[0]);
                if (theString != null) {

                    disSubcodeTx.setText(theString.substring(0, 2));
                    disSubcodeTx.setForeground(DeviceToolManager.GREEN);
                }
            }

            // The command is rebuilt only after both the list id and any never-save reason are
            // written, so it contains both values.
            generateSaveDabbel();
        }
    }

    /**
     * The mask dialog is created once and reused: later clicks reset it with the current device
     * and field instead of building a new one.
     */
    private void maskAction(Object theSource) {

        if (maskDialog == null) {

            maskDialog = new SaveMaskDialog(d80, theSource, theDevice);
        } else {

            maskDialog.reset(theDevice, theSource);
        }
        maskDialog.setLocationRelativeTo((Component) theSource);
        maskDialog.setVisible(true);

    }

    /**
     * The current code, read as decimal, is used as the index of the preselected choice, so field
     * "3" preselects array entry 3 and an empty field preselects entry 0.
     */
    private void codeAction(Object theSource) {

        String theString;
        int value = 0;
        int new_code = 0;

        if (((JTextField) theSource).getText() != null
                && ((JTextField) theSource).getText().trim().length() > 0) {

            value = Integer.parseInt(((JTextField) theSource).getText().trim());
        }

        theString = (String) JOptionPane.showInputDialog(this, "Save Code", "Save Code",
                JOptionPane.PLAIN_MESSAGE, null, DeviceToolManager.HANDLER_CODE_ARRAY,
                DeviceToolManager.HANDLER_CODE_ARRAY[value]);

        if (theString != null) {

            // Only the first character of the chosen text is read as the new code, so the choice
            // strings must begin with a single digit.
            new_code = Integer.parseInt(theString.substring(0, 1));

            // no change
            if (new_code == value) {
                return;
            }

            ((JTextField) theSource).setText("" + new_code);
            ((JTextField) theSource).setForeground(DeviceToolManager.GREEN);
            generateSaveDabbel();

            // The reminder is shown only after a real change has been written and the command
            // rebuilt; choosing the current code returns earlier without it.
            JOptionPane
                    .showMessageDialog(
                            this,
                            "You may need to change the save handler subcode\nand the display handler subcode since they are\ndependent on the save handler code.");
        }
    }

    /**
     * Works like the save code action, but uses the display handler code choices and shows no
     * follow-up message.
     */
    private void disCodeAction(Object theSource) {

        String theString;
        int value = 0;
        int new_code = 0;

        if (((JTextField) theSource).getText() != null
                && ((JTextField) theSource).getText().trim().length() > 0) {

            value = Integer.parseInt(((JTextField) theSource).getText().trim());
        }

        theString = (String) JOptionPane.showInputDialog(this, "Display handler code:",
                "Display Handler Code", JOptionPane.PLAIN_MESSAGE, null,
                DeviceToolManager.DISPLAY_HANDLER_CODE_ARRAY,
                DeviceToolManager.DISPLAY_HANDLER_CODE_ARRAY[value]);

        if (theString != null) {

            new_code = Integer.parseInt(theString.substring(0, 1));

            // no change
            if (new_code == value) {
                return;
            }

            ((JTextField) theSource).setText("" + new_code);
            ((JTextField) theSource).setForeground(DeviceToolManager.GREEN);
            generateSaveDabbel();
        }
    }

    /**
     * The choices offered depend on the save handler code in codeTx: codes 1 and 2 get their own
     * lists, code 6 asks for a byte offset, code 7 opens the mask dialog, and codes 0, 3, 4 and 5
     * force the subcode to 0.
     */
    private void subcodeAction(Object theSource) {

        String theString = null;
        String codeString = codeTx.getText();
        int codeValue = 0;
        int newCodeValue = 0;
        int subcodeValue = 0;

        if (((JTextField) theSource).getText() != null
                && ((JTextField) theSource).getText().trim().length() > 0) {

            // The current subcode is read as hexadecimal, so "A" gives 10, while the new value
            // below is read as a decimal digit.
            subcodeValue = Integer.parseInt(((JTextField) theSource).getText().trim(), 16);
        }

        if (codeString != null && codeString.length() > 0) {

            codeValue = Integer.parseInt(codeString.trim());
        }

        // An empty code field gives codeValue 0 and so takes the forced-zero branch. A code not
        // listed here opens no dialog, leaves theString null and changes nothing.
        switch (codeValue) {

        case 0:
        case 3:
        case 4:
        case 5:

            // The forced "0" is written and a pending command is rebuilt from it.
            JOptionPane.showMessageDialog((Component) theSource,
                    "The only valid save subcode value is 0.");
            ((JTextField) theSource).setText("0");
            if (d80.mainChanged.containsKey(new Integer(70)))
                generateSaveDabbel();
            return;

        // For codes 1 and 2 the chosen text's first digit becomes the subcode after the switch,
        // and only if it differs from the current value.
        case 1:

            theString = (String) JOptionPane.showInputDialog((Component) theSource,
                    "Save subcode : ", "Save Subcode", JOptionPane.PLAIN_MESSAGE, null,
                    DeviceToolManager.CODE_1_TEXT_ARRAY, DeviceToolManager.CODE_1_TEXT_ARRAY[0]);
            break;

        case 2:

            theString = (String) JOptionPane.showInputDialog((Component) theSource,
                    "Save subcode : ", "Save Subcode", JOptionPane.PLAIN_MESSAGE, null,
                    DeviceToolManager.CODE_2_TEXT_ARRAY, DeviceToolManager.CODE_2_TEXT_ARRAY[0]);
            break;

        case 6:

            theString = JOptionPane.showInputDialog((Component) theSource,
                    "Starting offset in bytes:");
            // The typed offset is converted by a helper, and a result of 0 ends the action without
            // changing the field.
            int subCode = ZongHelp.StringToInt(theString, 10);

            if (subCode == 0) {
                return;
            }

            // Only offsets below Short.MAX_VALUE (32767) are written and trigger a rebuild; larger
            // values are dropped without any message.
            if (subCode < Short.MAX_VALUE) {

                ((JTextField) theSource).setText("" + subCode);
                ((JTextField) theSource).setForeground(DeviceToolManager.GREEN);
                generateSaveDabbel();
            }
            return;

        // For code 7 the subcode is set through the mask dialog, and theString stays null so the
        // common update below is skipped.
        case 7:

            if (maskDialog == null) {

                maskDialog = new SaveMaskDialog(d80, theSource, theDevice);

            } else {

                maskDialog.reset(theDevice, theSource);

            }
            maskDialog.setLocationRelativeTo((Component) theSource);
            maskDialog.setVisible(true);
            break;
        }

        // The assignment inside the test parses the first character once and compares it, so
        // choosing the current value leaves the field and command unchanged.
        if (theString != null && (newCodeValue = Integer.parseInt(theString.substring(0, 1))) != subcodeValue) {

            ((JTextField) theSource).setText("" + newCodeValue);
            ((JTextField) theSource).setForeground(DeviceToolManager.GREEN);
            generateSaveDabbel();
        }
    }

    /**
     * Only save handler code 7 opens the display subcode choice; every other code, including an
     * empty code field, which leaves code at 0, forces the field to "0".
     */
    private void disSubcodeAction(Object theSource) {

        String theString = null;
        int code = 0;

        if (codeTx.getText() != null && codeTx.getText().trim().length() > 0) {

            code = ZongHelp.StringToInt(codeTx.getText(), 10);
        }

        // Only save handler code 7 allows a display subcode to be chosen. For all other codes the
        // field is forced to 0 and a pending command is rebuilt.
        if (code == 7) {

            // As in the never-save case of listAction, the first two characters of the chosen
            // reason become the display subcode.
            theString = (String) JOptionPane.showInputDialog((Component) theSource, "Select reason",
                    "Display Handler Subcode", JOptionPane.PLAIN_MESSAGE, null,
                    DeviceToolManager.DISPLAY_SUBCODE_TEXT, DeviceToolManager.DISPLAY_SUBCODE_TEXT[0]);

            if (theString != null) {

                ((JTextField) theSource).setText(theString.substring(0, 2));
                ((JTextField) theSource).setForeground(DeviceToolManager.GREEN);
                generateSaveDabbel();
            }

        } else {

            // The forced "0" rebuilds the command only if a PRO SAVE command is already pending
            // under key 70, so this branch never creates one by itself.
            JOptionPane.showMessageDialog((Component) theSource,
                    "The only valid display subcode value in this case is 0.");
            ((JTextField) theSource).setText("0");
            if (d80.mainChanged.containsKey(new Integer(70)))
                generateSaveDabbel();
        }

    }

    /**
     * Sends a click on one of the six editable fields to that field's action; the other mouse
     * callbacks are required by the interface but do nothing.
     */
    class SaveMouseListener implements MouseListener {

        public void mouseClicked(MouseEvent evt) {

            Object theSource = evt.getSource();

            if (theSource == listTx) {

                listAction(theSource);
            } else if (theSource == maskTx) {

                maskAction(theSource);
            } else if (theSource == codeTx) {

                codeAction(theSource);
            } else if (theSource == disCodeTx) {

                disCodeAction(theSource);
            } else if (theSource == subcodeTx) {

                subcodeAction(theSource);
            } else if (theSource == disSubcodeTx) {

                disSubcodeAction(theSource);
            }
        }

        public void mousePressed(MouseEvent evt) {
        }

        public void mouseReleased(MouseEvent evt) {
        }

        public void mouseEntered(MouseEvent evt) {
        }

        public void mouseExited(MouseEvent evt) {
        }
    }

    /**
     * The grid that holds every visible control of the pane; init places each component by column
     * and row.
     */
    JPanel SaveRestoreBlock = new JPanel(new GridBagLayout());

    JLabel listLb = new JLabel("Save List #");
    JLabel maskLb = new JLabel("Save Mask");
    JLabel codeLb = new JLabel("Handler Code");
    JLabel disCodeLb = new JLabel("Display Handler Code");
    JLabel subcodeLb = new JLabel("Handler Subcode");
    JLabel disSubcodeLb = new JLabel("Display Handler Subcode");
    JLabel propertyLb = new JLabel("Property List");

    /**
     * Not an input field: it shows the bean's block message or the delete notice, in red.
     */
    JLabel blockTx = new JLabel();

    /**
     * The six editable fields use DigitalPlainDocument models, and only the mask field's model is
     * built with 16 instead of 10. They are public, so other classes can also reach them directly.
     */
    public JTextField listTx = new JTextField(new DigitalPlainDocument(10, 10), "",
            0);
    public JTextField maskTx = new JTextField(new DigitalPlainDocument(16, 10), "",
            0);
    public JTextField codeTx = new JTextField(new DigitalPlainDocument(10, 10), "",
            0);
    public JTextField disCodeTx = new JTextField(new DigitalPlainDocument(10, 10), "",
            0);
    public JTextField subcodeTx = new JTextField(new DigitalPlainDocument(10, 10), "",
            0);
    public JTextField disSubcodeTx = new JTextField(new DigitalPlainDocument(10, 10), "",
            0);
    /**
     * Property fields use the default document model and only display the bean's values;
     * generateSaveDabbel checks only whether each one is empty.
     */
    public JTextField propertyTx1 = new JTextField();
    public JTextField propertyTx2 = new JTextField();
    public JTextField propertyTx3 = new JTextField();
    public JTextField propertyTx4 = new JTextField();
    public JTextField propertyTx5 = new JTextField();

    private JButton deletePropertyBt = new JButton("Delete Property");

    /**
     * Edit and delete mode are two separate flags: delete mode can be on only while edit mode is
     * on, and leaving edit mode clears it.
     */
    private boolean isEditMode = false;
    private boolean isDeleteMode = false;

    private SaveActionListener actionListener = new SaveActionListener();
    private SaveMouseListener mouseListener = new SaveMouseListener();

    /**
     * Shared with the mask dialog and used as the target for every pending command written to
     * mainChanged.
     */
    private D80MainWindow d80;
    private UnitDevice theDevice;
    /**
     * Created lazily by the first mask or code-7 subcode click and then reused for the life of the
     * pane.
     */
    private SaveMaskDialog maskDialog;
    private SaveRestore_Bean saveRestore_Bean;
}
