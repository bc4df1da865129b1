/*
 * Builds a Swing panel that shows one device property's analog alarm settings as labelled text
 * fields in a grid and, in edit mode, lets the user change them through dialogs opened by clicks
 * and through a popup menu. dumpProperty fills the fields from an Analog_Bean built for the unit
 * device, and toggleEditMode switches editing on or off by attaching or detaching the listeners
 * that turn clicks and Enter presses into edits. Each accepted edit turns its field green and
 * rebuilds a command string that is put into the main window's mainChanged under a fixed integer
 * key (10, 11, 12, 71 or 80). The add, cancel, delete and revert paths put or remove entries under
 * those same keys.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.applications.D80.beans.Analog_Bean;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel holding the alarm grid; its state is split between the displayed field texts, the loaded
 * theProperty and the flags isEditMode, isDeleteMode and showSave.
 */
public class AnalogPane extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The main window reference is kept because later actions read d80.unitDevice, d80.digitalPane
     * and d80.msgTextArea, call d80.startAction and write d80.mainChanged.
     */
    public AnalogPane(D80MainWindow main) {
        d80 = main;
        init();
    }

    /**
     * Field initializers run before the constructor body, so every component declared at the
     * bottom of the class already exists when this layout code runs.
     */
    private void init() {
        this.setVisible(true);
        this.setPreferredSize(new Dimension(780, 400));
        this.add(AnalogBlock);
        this.setBorder(new TitledBorder(new EmptyBorder(0, 0, 0, 0), "Analog Alarm Block:", TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, null, Color.white));
        this.setMinimumSize(new Dimension(780, 40));
        AnalogBlock.setPreferredSize(new Dimension(780, 330));
        // d is reused as a scratch size: 100x17 for the narrow fields, then 160x17 and finally
        // 140x17.
        d = new Dimension(100, 17);

        analogBlockTx.setForeground(Color.red);
        analogTextLb.setForeground(Color.white);
        analogBlockTx.setPreferredSize(new Dimension(240, 17));
        tolerance1Tx.setPreferredSize(d);
        alarmPresentTx.setPreferredSize(d);
        tolerance2Tx.setPreferredSize(d);
        limitLengthTx.setPreferredSize(d);
        toleranceTypeTx.setPreferredSize(d);
        userTypeTx.setPreferredSize(d);
        maxArraySizeTx.setPreferredSize(d);
        ftdTx.setPreferredSize(d);
        triesNeededTx.setPreferredSize(d);
        event1Tx.setPreferredSize(d);
        event2Tx.setPreferredSize(d);
        limitTypeTx.setPreferredSize(d);

        // From here d is 160x17, and it is still that size when the two display buttons below are
        // sized.
        d = new Dimension(160, 17);
        beamAbortTx.setPreferredSize(d);
        analogBypassTx.setPreferredSize(d);
        abortInhibitTx.setPreferredSize(d);
        dataSizeTx.setPreferredSize(d);
        exceptionTx.setPreferredSize(d);
        ssdnTx.setPreferredSize(d);
        emcTx.setPreferredSize(d);
        triesNowTx.setPreferredSize(d);
        text1Tx.setPreferredSize(new Dimension(250, 17));
        priorityTx.setPreferredSize(d);
        // Every value field starts read-only; toggleEditMode later makes a subset editable through
        // setTextFieldEditable.
        analogBypassTx.setEditable(false);
        tolerance1Tx.setEditable(false);
        alarmPresentTx.setEditable(false);
        beamAbortTx.setEditable(false);
        tolerance2Tx.setEditable(false);
        limitLengthTx.setEditable(false);
        abortInhibitTx.setEditable(false);
        toleranceTypeTx.setEditable(false);
        userTypeTx.setEditable(false);
        dataSizeTx.setEditable(false);
        maxArraySizeTx.setEditable(false);
        ssdnTx.setEditable(false);
        ftdTx.setEditable(false);
        exceptionTx.setEditable(false);
        triesNeededTx.setEditable(false);
        triesNowTx.setEditable(false);
        event1Tx.setEditable(false);
        event2Tx.setEditable(false);
        emcTx.setEditable(false);
        limitTypeTx.setEditable(false);
        text1Tx.setEditable(false);
        priorityTx.setEditable(false);

        displayAlarmBt.setPreferredSize(d);
        displayDatabaseBt.setPreferredSize(d);
        deletePropertyBt.setPreferredSize(d);
        // The delete button stays hidden until setButtonEnable or addPropertyAction shows it.
        deletePropertyBt.setVisible(false);

        d = new Dimension(140, 17);
        addPropertyBt.setPreferredSize(d);
        // The add and cancel buttons start hidden; setButtonEnable shows add only when no property
        // is loaded.
        addPropertyBt.setVisible(false);
        addPropertyBt.addActionListener(actionListener);

        cancelPropertyBt.setPreferredSize(d);
        cancelPropertyBt.setVisible(false);
        cancelPropertyBt.addActionListener(actionListener);

        deletePropertyBt.addActionListener(actionListener);
        displayDatabaseBt.addActionListener(actionListener);
        displayAlarmBt.addActionListener(actionListener);

        // The cancel, delete and add buttons share row 0 with the status label; delete and add are
        // placed in the same cell (4,0), and the branches of setButtonEnable and addPropertyAction
        // show one of them while hiding the other.
        AnalogBlock.add(cancelPropertyBt, new GridBagConstraints(2, 0, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(deletePropertyBt, new GridBagConstraints(4, 0, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(addPropertyBt, new GridBagConstraints(4, 0, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(analogBlockTx, new GridBagConstraints(1, 0, 3, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        // Rows 1 to 8 pair a label in columns 0, 2 or 4 with its field in the column to its right.
        AnalogBlock.add(analogBypassLb, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(tolerance1Lb, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(alarmPrsentLb, new GridBagConstraints(4, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(beamAbortLb, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(tolerance2Lb, new GridBagConstraints(2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(limitLengthLb, new GridBagConstraints(4, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(abortInhibitLb, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(toleranceTypeLb, new GridBagConstraints(2, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(userTypeLb, new GridBagConstraints(4, 3, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(dataSizeLb, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(maxArraySizeLb, new GridBagConstraints(2, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(ssdnLb, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(ftdLb, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(exceptionLb, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(triesNeededLb, new GridBagConstraints(2, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(triesNowLb, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(event1Lb, new GridBagConstraints(2, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(event2Lb, new GridBagConstraints(4, 7, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(emcLb, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(limitTypeLb, new GridBagConstraints(2, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(analogTextLb, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(text1Lb, new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        // Priority sits on row 12 and row 11 stays empty; GridBagLayout gives an empty row no
        // height, so no gap appears.
        AnalogBlock.add(priorityLb, new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(analogBypassTx, new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(tolerance1Tx, new GridBagConstraints(3, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(alarmPresentTx, new GridBagConstraints(5, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(beamAbortTx, new GridBagConstraints(1, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(tolerance2Tx, new GridBagConstraints(3, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(limitLengthTx, new GridBagConstraints(5, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(abortInhibitTx, new GridBagConstraints(1, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(toleranceTypeTx, new GridBagConstraints(3, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(userTypeTx, new GridBagConstraints(5, 3, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(dataSizeTx, new GridBagConstraints(1, 4, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(maxArraySizeTx, new GridBagConstraints(3, 4, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(ssdnTx, new GridBagConstraints(1, 5, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(ftdTx, new GridBagConstraints(3, 5, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(exceptionTx, new GridBagConstraints(1, 6, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(triesNeededTx, new GridBagConstraints(3, 6, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(triesNowTx, new GridBagConstraints(1, 7, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(event1Tx, new GridBagConstraints(3, 7, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(event2Tx, new GridBagConstraints(5, 7, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        AnalogBlock.add(emcTx, new GridBagConstraints(1, 8, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(limitTypeTx, new GridBagConstraints(3, 8, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        // The alarm text field spans two columns and stretches horizontally with no side insets,
        // so longer text has room.
        AnalogBlock.add(text1Tx, new GridBagConstraints(1, 10, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(1, 0, 1, 0), 0, 0));
        AnalogBlock.add(priorityTx, new GridBagConstraints(1, 12, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0));

        AnalogBlock.add(displayAlarmBt, new GridBagConstraints(1, 13, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        AnalogBlock.add(displayDatabaseBt, new GridBagConstraints(1, 14, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

        // The three entries form the popup that ftdAction opens on the FTD field; each one reports
        // to the shared action listener.
        ftdMenu.add(ftdItem1);
        ftdMenu.add(ftdItem2);
        ftdMenu.add(ftdItem3);
        ftdItem1.addActionListener(actionListener);
        ftdItem2.addActionListener(actionListener);
        ftdItem3.addActionListener(actionListener);
    }

    /**
     * Formats an 8-byte array with DeviceToolManager and shows the result; unlike
     * ssdnChangedAction it neither recolours the field nor records a change.
     */
    public void changeSSDNText(byte data[]) {
        String ssdn = DeviceToolManager.formate_8Bytes_toString(data);
        ssdnTx.setText(ssdn);
    }

    /**
     * Same as changeSSDNText but for the EMC field; nothing is written to mainChanged.
     */
    public void changeEMCText(byte data[]) {
        String emc = DeviceToolManager.formate_8Bytes_toString(data);
        emcTx.setText(emc);
    }

    /**
     * Builds a new bean on every call and clears the pane first, so values from a previously shown
     * property never linger. With no property, both display buttons are disabled and only the
     * status message is shown. Otherwise the bean's alarm tables are shared by reference and the
     * bean-backed fields are filled. The bypass, tolerance, alarm-present, abort-inhibit,
     * user-type and tries fields stay empty because clearPane blanked them and nothing here
     * refills them.
     */
    public void dumpProperty(UnitDevice del) {
        analog_Bean = new Analog_Bean(del);

        theProperty = analog_Bean.getTheProperty();
        clearPane();
        if (theProperty == null) {
            displayDatabaseBt.setEnabled(false);
            displayAlarmBt.setEnabled(false);
            analogBlockTx.setText("No such property exists.");
            return;
        } else {
            // These are array references, not copies, so alarmBlockAction and alarmDBAction show
            // whatever the bean holds.
            AlarmBlocks = analog_Bean.AlarmBlocks;
            AlarmDBData = analog_Bean.AlarmDBData;
            displayDatabaseBt.setEnabled(true);
            displayAlarmBt.setEnabled(true);
        }
        dataSizeTx.setText(String.valueOf(analog_Bean.getDataSize()));
        maxArraySizeTx.setText(String.valueOf(analog_Bean.getMaxArraySize()));
        ssdnTx.setText(analog_Bean.getSsdn());
        // Remembers the loaded SSDN, trimmed, so ssdnChangedAction can tell when the user has
        // typed the original value back. It is set in the same call that sets a non-null
        // theProperty.
        ssdnDefalut = ssdnTx.getText().trim();
        ftdTx.setText(analog_Bean.getFtd());
        exceptionTx.setText("");
        event1Tx.setText(analog_Bean.getEvent1());
        event2Tx.setText(analog_Bean.getEvent2());
        emcTx.setText(analog_Bean.getEmc());

        limitTypeTx.setText(analog_Bean.getLimitType());
        text1Tx.setText(analog_Bean.getText());
        priorityTx.setText(String.valueOf(analog_Bean.getPriority()));

    }

    /**
     * Blanks every field and resets showSave, so the next Add click starts again with the
     * default-filling step. It leaves field colours and mainChanged entries unchanged.
     */
    public void clearPane() {
        analogBlockTx.setText("");
        analogBypassTx.setText("");
        tolerance1Tx.setText("");
        alarmPresentTx.setText("");
        beamAbortTx.setText("");
        tolerance2Tx.setText("");
        limitLengthTx.setText("");
        abortInhibitTx.setText("");
        toleranceTypeTx.setText("");
        userTypeTx.setText("");
        dataSizeTx.setText("");
        maxArraySizeTx.setText("");
        ssdnTx.setText("");
        ftdTx.setText("");
        exceptionTx.setText("");
        triesNeededTx.setText("");
        triesNowTx.setText("");
        event1Tx.setText("");
        event2Tx.setText("");
        emcTx.setText("");
        limitTypeTx.setText("");
        text1Tx.setText("");
        priorityTx.setText("");
        showSave = false;
    }

    // --------------------------------------------------------------------------------------------
    // Description: make all text field and button enable or disable
    // --------------------------------------------------------------------------------------------
    public void toggleEditMode() {
        // Each call flips the mode, so calls must alternate for each pair of listener adds and
        // removes to match.
        isEditMode = !isEditMode;

        setTextFieldEditable(isEditMode);
        setButtonEnable(isEditMode);
        if (isEditMode) {
            // A JTextField fires an action event when Enter is pressed, so SSDN and EMC changes
            // take effect on Enter. The other editable fields open a dialog when clicked.
            ssdnTx.addActionListener(actionListener);
            emcTx.addActionListener(actionListener);
            beamAbortTx.addMouseListener(mouseListener);
            limitLengthTx.addMouseListener(mouseListener);
            userTypeTx.addMouseListener(mouseListener);
            maxArraySizeTx.addMouseListener(mouseListener);
            ftdTx.addMouseListener(mouseListener);
            exceptionTx.addMouseListener(mouseListener);
            limitTypeTx.addMouseListener(mouseListener);
            text1Tx.addMouseListener(mouseListener);
            priorityTx.addMouseListener(mouseListener);
        } else {
            // setButtonEnable(false) has already enabled both display buttons; reloading
            // afterwards lets dumpProperty disable them again if no property exists. Values typed
            // into the fields are replaced by the stored ones, but entries already in mainChanged
            // are not removed here.
            dumpProperty(d80.unitDevice);
            ssdnTx.removeActionListener(actionListener);
            emcTx.removeActionListener(actionListener);

            beamAbortTx.removeMouseListener(mouseListener);
            limitLengthTx.removeMouseListener(mouseListener);
            userTypeTx.removeMouseListener(mouseListener);
            maxArraySizeTx.removeMouseListener(mouseListener);
            ftdTx.removeMouseListener(mouseListener);
            exceptionTx.removeMouseListener(mouseListener);
            limitTypeTx.removeMouseListener(mouseListener);
            text1Tx.removeMouseListener(mouseListener);
            priorityTx.removeMouseListener(mouseListener);

            // dumpProperty sets text but not colour, so the green edit marks are cleared here.
            beamAbortTx.setForeground(DeviceToolManager.BLACK);
            limitLengthTx.setForeground(DeviceToolManager.BLACK);
            userTypeTx.setForeground(DeviceToolManager.BLACK);
            maxArraySizeTx.setForeground(DeviceToolManager.BLACK);
            ftdTx.setForeground(DeviceToolManager.BLACK);
            exceptionTx.setForeground(DeviceToolManager.BLACK);
            limitTypeTx.setForeground(DeviceToolManager.BLACK);
            text1Tx.setForeground(DeviceToolManager.BLACK);
            priorityTx.setForeground(DeviceToolManager.BLACK);
            ssdnTx.setForeground(DeviceToolManager.BLACK);
            deletePropertyBt.setText("Delete Property");
            addPropertyBt.setText("Add Property");
            // Resetting the flag means the next Delete click starts a deletion again rather than a
            // restore.
            isDeleteMode = false;
        }

    }

    /**
     * showInputDialog with an options array returns the chosen string, or null when the dialog is
     * cancelled; on cancel nothing changes.
     */
    private void beamAbortAction() {
        String[] options = {"Yes", "No"};
        String s = (String) JOptionPane.showInputDialog(beamAbortTx, "Select", "Beam Abort", JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);

        if (s != null) {
            beamAbortTx.setText(s);
            beamAbortTx.setForeground(DeviceToolManager.GREEN);
            generateLongANALBLDabbel();
        }
    }

    /**
     * The limit length is picked from 1, 2 or 4 and copied unchanged into the ANALBL string.
     */
    private void limitLengthAction() {
        String[] options = { "1", "2", "4" };
        String s = (String) JOptionPane.showInputDialog(limitLengthTx, "bytes", "Limit Length", JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);

        if (s != null) {
            limitLengthTx.setText(s);
            limitLengthTx.setForeground(DeviceToolManager.GREEN);
            generateLongANALBLDabbel();
        }
    }

    /**
     * getDabbelValueString maps an empty value or NOM/TOL (any case) to 0 and any other value,
     * such as MIN/MAX, to 2.
     */
    private void userTypeAction() {
        String[] options = {"NOM/TOL", "MIN/MAX"};
        String s = (String) JOptionPane.showInputDialog(userTypeTx, "Select", "User Type", JOptionPane.QUESTION_MESSAGE,
                null, options, options[0]);

        if (s != null) {
            userTypeTx.setText(s);
            userTypeTx.setForeground(DeviceToolManager.GREEN);
            generateLongANALBLDabbel();
        }
    }

    private void maxArraySizeAction() {
        String s = JOptionPane.showInputDialog(maxArraySizeTx, "Enter max array size (multiple of 20)");
        if (s != null) {
            // Only multiples of 20 are accepted: 40 passes, 30 is rejected, as is non-numeric
            // text. 0 also passes. On rejection the field keeps its old value.
            int size;
            try {
                size = Integer.parseInt(s.trim());
            } catch (NumberFormatException ex) {
                // A placeholder of 1 lets non-numeric text fail the multiple-of-20 test below,
                // giving it the same message as a wrong number.
                size = 1;
            }
            if (size % 20 != 0) {
                JOptionPane.showMessageDialog(maxArraySizeTx, "Invalid max array size.Enter again.");
                return;
            }
            maxArraySizeTx.setText(s.trim());
            maxArraySizeTx.setForeground(DeviceToolManager.GREEN);
            generateLongANALBLDabbel();

        }
    }

    /**
     * Opens the FTD popup at the click point, in coordinates relative to the FTD field; the chosen
     * entry is handled by the ftdItem actions.
     */
    private void ftdAction(MouseEvent e) {

        ftdMenu.show(ftdTx, e.getX(), e.getY());

    }

    /**
     * "1_SHOT" is the exact text getDabbelValueString maps to a timing value of 0.
     */
    private void ftdItem1Action() {
        ftdTx.setText("1_SHOT");
        ftdTx.setForeground(DeviceToolManager.GREEN);
        generateLongANALBLDabbel();

    }

    /**
     * Asks for a periodic rate; a valid rate is stored as, for example, "5 Hz", which
     * getDabbelValueString turns into 60 / 5 = 12.
     */
    private void ftdItem2Action() {
        String s = JOptionPane.showInputDialog(ftdTx, "Periodic Rate(Hz):");
        if (s != null) {
            // An empty rate is read as 0, and a rate of 0 or non-numeric text is rejected.
            if (s.trim().length() == 0) {
                s = "0";
            }
            try {
                if (Integer.parseInt(s.trim()) == 0) {
                    JOptionPane.showMessageDialog(ftdTx, "Invalid periodic rate. Enter again.");
                    return;
                }
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(ftdTx, "Invalid periodic rate. Enter again.");
                return;
            }
            // s is stored untrimmed; getDabbelValueString trims the number in front of "Hz" before
            // parsing it.
            ftdTx.setText(s + " Hz");
            ftdTx.setForeground(DeviceToolManager.GREEN);
            generateLongANALBLDabbel();
        }

    }

    /**
     * Calls d80.startAction and then shows the alarm blocks from the last dumpProperty in a table
     * with four headers. It reads theProperty's device name; the button is enabled only after a
     * load that found a property and is disabled during edit mode.
     */
    private void alarmBlockAction() {
        d80.startAction();
        String title = theProperty.getDeviceName() + " Analog Alarm Blocks";
        String[] headers = {"State", "Status", "Minimum", "Maxmum"};
        String[] buttonNames = {"OK"};
        tableDialog = new TableDialog(AlarmBlocks, headers, title, buttonNames);
        tableDialog.showDialog(d80);
    }

    /**
     * Same as alarmBlockAction but shows the database attribute table with two headers.
     */
    private void alarmDBAction() {
        d80.startAction();
        String title = theProperty.getDeviceName() + " Analog Alarm DataBase Blocks";
        String[] headers = {"Attribute", "Value"};
        String[] buttonNames = {"OK"};
        tableDialog = new TableDialog(AlarmDBData, headers, title, buttonNames);
        tableDialog.showDialog(d80);
    }

    /**
     * Stores "Evt " followed by the entered text; getDabbelValueString keeps everything from index
     * 4, so "Evt 0F" becomes "T0F" and an empty entry becomes "T".
     */
    private void ftdItem3Action() {
        String s = JOptionPane.showInputDialog(ftdTx, "Clock Event:");
        if (s != null) {
            ftdTx.setText("Evt " + s);
            ftdTx.setForeground(DeviceToolManager.GREEN);
            generateLongANALBLDabbel();
        }
    }

    /**
     * Builds the comma-separated body of the ANALBL command from the current field texts, the
     * loaded property's alarm limits and its scaling flags. generateLongANALBLDabbel appends the
     * limit type and the closing fields.
     */
    private String getDabbelValueString() {
        String gtd;
        String ftd = ftdTx.getText().trim();

        // The FTD text is read in three ways: "1_SHOT" gives 0, a rate ending in "Hz" gives a
        // divisor of 60, and any other text longer than three characters gives "T" plus the text
        // from index 4 on.
        if (ftd.equals("1_SHOT")) {
            gtd = "0";
        } else {
            if (ftd.endsWith("Hz")) {
                // periodic rate in Hz is converted to a divisor of 60
                int tmp = Integer.parseInt(ftd.substring(0, ftd.lastIndexOf("Hz")).trim());

                // Integer division: "1 Hz" gives 60, "7 Hz" gives 8 and "120 Hz" gives 0.
                gtd = String.valueOf(60 / tmp);

            } else {
                if (ftd.length() > 3) {
                    gtd = "T" + ftd.substring(4);
                } else {
                    // FTD text of three characters or fewer, including an empty field, maps to 0.
                    gtd = "0";
                }
            }
        }
        String hexMax = null, hexMin = null;

        // An 8-digit zero template; with no property both limits are written as 00000000.
        String s = "00000000";
        if (theProperty == null) {
            hexMax = s;
            hexMin = s;
        } else {
            // A default size of 2 keeps the low 16 bits and a size of 1 keeps the low 8 bits, so
            // -1 becomes FFFF or FF. Any other size keeps all 32 bits, so -1 becomes FFFFFFFF.
            int type = theProperty.getDefaultSize();

            int min = theProperty.getAlarmInfo().getMinOrNorm();
            int max = theProperty.getAlarmInfo().getMaxOrTol();

            if (type == 2) {
                min = min & 0x0000FFFF;
                max = max & 0x0000FFFF;
            } else if (type == 1) {
                min = min & 0x000000FF;
                max = max & 0x000000FF;
            }
            hexMin = Integer.toHexString(min).toUpperCase().trim();

            hexMax = Integer.toHexString(max).toUpperCase().trim();
            // substring(len) yields 8 - len zeros, left-padding the hex text: "1A" becomes
            // "0000001A" and "FFFF" becomes "0000FFFF".
            hexMin = s.substring(hexMin.length()) + hexMin;
            hexMax = s.substring(hexMax.length()) + hexMax;
        }

        String userTypeStr = userTypeTx.getText().trim();
        String user_type;
        if (userTypeStr.equals("") || userTypeStr.equalsIgnoreCase("nom/tol")) {
            user_type = "0";
        } else {
            user_type = "2";
        }

        AnalogAlarmScaling pdbSetting = null;

        // The property's own scaling object is preferred; the public analogAlarmPdb is the
        // fallback. If neither exists, both event flags below are written as 0.
        if (theProperty != null && theProperty.getPdb() != null) {
            pdbSetting = (AnalogAlarmScaling) theProperty.getPdb();
        } else {
            if (analogAlarmPdb != null) {
                pdbSetting = analogAlarmPdb;
            }
        }
        String abortS = abortInhibitTx.getText().trim();
        String beamS = beamAbortTx.getText();
        String abort;
        // Abort inhibit and beam abort become 1 only for "yes" in any case; any other text,
        // including empty, becomes 0.
        if (abortS.equalsIgnoreCase("yes")) {
            abort = "1";
        } else {
            abort = "0";
        }
        String beam;
        if (beamS.equalsIgnoreCase("yes")) {
            beam = "1";
        } else {
            beam = "0";
        }
        // Field order: data size, max array size, timing, min, max, user type, limit length, event
        // display, event logging, exception/event, abort, beam, bypass, tries needed, event 1,
        // event 2, then "00,00,". Blank tries and event fields become 0, and the last four values
        // are followed by " ,". With the fillInitValue defaults, no property and no scaling object
        // this gives "2,20,60,00000000,00000000,2,2,0,0,0,0,0,1 ,1 ,0 ,0 ,00,00,".
        String analogBL = dataSizeTx.getText().trim() + "," + maxArraySizeTx.getText().trim() + "," + gtd + "," + hexMin
                + "," + hexMax + "," + user_type + "," + limitLengthTx.getText().trim() + ","
                + ((pdbSetting != null && pdbSetting.isEventDisplayEnabledStatus()) ? "1," : "0,")
                + ((pdbSetting != null && pdbSetting.isEventLoggingEnabledStatus()) ? "1," : "0,")
                + (exceptionTx.getText().trim().equalsIgnoreCase("event") ? "1," : "0,") + abort + "," + beam + ","
                + (analogBypassTx.getText().trim().equalsIgnoreCase("yes") ? "1" : "0") + " ,"
                + (triesNeededTx.getText().trim().equals("") ? "0" : triesNeededTx.getText().trim()) + " ,"
                + (event1Tx.getText().trim().equals("") ? "0" : event1Tx.getText().trim()) + " ,"
                + (event2Tx.getText().trim().equals("") ? "0" : event2Tx.getText().trim()) + " ,00,00,";
        return analogBL;
    }

    /**
     * Only the option "Event", in any case, sets the exception/event flag to 1; the other option
     * gives 0. This action does not recolour the field.
     */
    private void exceptionAction() {
        String[] options = {"Execption", "Event"};
        String s = (String) JOptionPane.showInputDialog(exceptionTx, "Select:", "Selection", JOptionPane.INFORMATION_MESSAGE, null,
                options, options[0]);
        if (s != null) {
            exceptionTx.setText(s.trim());
            generateLongANALBLDabbel();
        }
    }

    /**
     * Public because addPropertyAction also calls it when saving a new property. Each call
     * rebuilds the whole ANALBL command from the current fields and puts it under key 11.
     */
    public void generateLongANALBLDabbel() {
        String ANALBLDabbel = getDabbelValueString();
        String limitType = "00";
        String class_id = limitTypeTx.getText().trim();
        // The six limit type names map to 1 through 6; any other text, such as an empty field,
        // leaves "00". For example, "signed integer" appends "1,00,00,00".
        if (class_id.equals("signed integer")) {
            limitType = "1";
        } else if (class_id.equals("unsigned integer")) {
            limitType = "2";
        } else if (class_id.equals("float")) {
            limitType = "3";
        } else if (class_id.equals("swapped float")) {
            limitType = "4";
        } else if (class_id.equals("swapped signed integer")) {
            limitType = "5";
        } else if (class_id.equals("swapped unsigned integer")) {
            limitType = "6";
        }
        ANALBLDabbel += limitType + ",00,00,00";
        String s = "PRO ANALBL(" + ANALBLDabbel + ")\n";
        d80.mainChanged.put(new Integer(11), s);
    }

    /**
     * The selected name must match one of the exact strings that generateLongANALBLDabbel checks,
     * so the options here and the names there must change together.
     */
    private void limitTypeAction() {
        String[] options = {"signed integer", "unsigned integer", "float", "swapped float", "swapped signed integer",
                "swapped unsigned integer"};

        String s = (String) JOptionPane.showInputDialog(limitTypeTx, "Select:", "Limit Data Type", JOptionPane.INFORMATION_MESSAGE,
                null, options, options[0]);
        if (s != null) {
            limitTypeTx.setText(s);
            limitTypeTx.setForeground(DeviceToolManager.GREEN);
            generateLongANALBLDabbel();
        }
    }

    /**
     * The alarm text belongs to the ANALTX command (key 12), not the ANALBL one, so only that
     * entry is rebuilt.
     */
    private void text1Action() {
        String s = JOptionPane.showInputDialog(text1Tx, "Enter new alarm text : ");
        if (s != null) {
            text1Tx.setText(s);
            text1Tx.setForeground(DeviceToolManager.GREEN);
            generateANALTXDabbel();
        }
    }

    private void priorityAction() {
        // The range 0 to 255 is inclusive; 256 or -1 brings up a dialog, and text that does not
        // parse is reported by prepending a line to the main window's message area.
        String s = JOptionPane.showInputDialog(priorityTx, "Enter alarm priority (0-255) : ");
        if (s != null) {
            try {
                int priority = Integer.parseInt(s.trim());
                if (priority > 255 || priority < 0) {
                    JOptionPane.showMessageDialog(priorityTx, "invalid priority value! Enter again.");
                    return;
                } else {
                    priorityTx.setText(s.trim());
                    priorityTx.setForeground(DeviceToolManager.GREEN);
                    generateANALTXDabbel();
                }
            } catch (Exception ex) {
                d80.msgTextArea.setText("invalid priority value!\n" + d80.msgTextArea.getText());
            }
        }
    }

    // --------------------------------------------------------------------------------------------
    // Description: change text field's editable status
    // --------------------------------------------------------------------------------------------
    private void setTextFieldEditable(boolean b) {
        // Bypass and abort inhibit are forced read-only whatever the argument is; only
        // fillInitValue makes them editable, and cancelPropertyAction locks them again.
        beamAbortTx.setEditable(b);
        limitLengthTx.setEditable(b);
        userTypeTx.setEditable(b);
        maxArraySizeTx.setEditable(b);
        ssdnTx.setEditable(b);
        ftdTx.setEditable(b);
        exceptionTx.setEditable(b);
        emcTx.setEditable(b);

        limitTypeTx.setEditable(b);
        text1Tx.setEditable(b);
        priorityTx.setEditable(b);
        analogBypassTx.setEditable(false);
        abortInhibitTx.setEditable(false);
    }

    // --------------------------------------------------------------------------------------------
    // Description: change button's enable status
    // --------------------------------------------------------------------------------------------
    private void setButtonEnable(boolean b) {
        // With a loaded property, only the delete button follows the edit mode. Without one, the
        // add button follows it while cancel and delete are hidden. The display buttons are
        // disabled whenever editing is on.
        if (theProperty != null) {
            deletePropertyBt.setVisible(b);
        } else {
            addPropertyBt.setVisible(b);
            cancelPropertyBt.setVisible(false);
            deletePropertyBt.setVisible(false);
        }
        displayAlarmBt.setEnabled(!b);
        displayDatabaseBt.setEnabled(!b);
    }

    /**
     * Fired by Enter in the EMC field; it combines this EMC text with the EMC text from the
     * digital pane into one EMX command stored under key 71.
     */
    public void emcChangedAction() {
        emcTx.setForeground(DeviceToolManager.GREEN);
        String EMXDabbel = "EMX(" + emcTx.getText().trim() + "," + d80.digitalPane.emcTf.getText().trim() + ")\n";
        d80.mainChanged.put(new Integer(71), EMXDabbel);
    }

    /**
     * Finds which field was clicked by identity and runs its edit action; it is attached only
     * while edit mode is on.
     */
    class AnalogMouseListener implements MouseListener {
        public void mouseClicked(MouseEvent e) {
            Object obj = e.getSource();

            if (obj == beamAbortTx) {
                beamAbortAction();
            } else if (obj == limitLengthTx) {
                limitLengthAction();
            } else if (obj == userTypeTx) {
                userTypeAction();
            } else if (obj == maxArraySizeTx) {
                maxArraySizeAction();
            } else if (obj == ftdTx) {
                ftdAction(e);
            } else if (obj == exceptionTx) {
                exceptionAction();
            } else if (obj == limitTypeTx) {
                limitTypeAction();
            } else if (obj == text1Tx) {
                text1Action();
            } else if (obj == priorityTx) {
                priorityAction();
            }
        }

        /**
         * Required by MouseListener; presses, releases and hover are ignored.
         */
        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * One listener shared by the buttons, the FTD menu items and Enter in the SSDN and EMC fields;
     * it dispatches by comparing the event source by identity.
     */
    class AnalogActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            if (obj == deletePropertyBt) {
                // The flag flips before deleteAction reads it, so the first click deletes and the
                // second restores.
                isDeleteMode = !isDeleteMode;
                deleteAction();
            } else if (obj == emcTx) {
                emcChangedAction();
            } else if (obj == ssdnTx) {
                ssdnChangedAction();
            } else if (obj == ftdItem1) {
                ftdItem1Action();
            } else if (obj == ftdItem2) {
                ftdItem2Action();
            } else if (obj == ftdItem3) {
                ftdItem3Action();
            } else if (obj == displayAlarmBt) {
                alarmBlockAction();
            } else if (obj == displayDatabaseBt) {
                alarmDBAction();
            } else if (obj == addPropertyBt) {
                addPropertyAction();
            } else if (obj == cancelPropertyBt) {
                cancelPropertyAction();
            }
        }
    }

    /**
     * Works in two clicks. The first fills default values, shows Cancel and relabels the button to
     * save. The second hides Add, shows Delete and writes the SSDN, ANALBL and ANALTX entries
     * (keys 10, 11 and 12) from the fields as they now stand.
     */
    public void addPropertyAction() {
        showSave = !showSave;
        if (showSave) {
            addPropertyBt.setText("Save Property");
            cancelPropertyBt.setVisible(true);
            fillInitValue();
        } else {
            cancelPropertyBt.setVisible(false);
            addPropertyBt.setText("Add Propperty");
            addPropertyBt.setVisible(false);
            deletePropertyBt.setVisible(true);

            // The generate calls read the field texts, so they must run after the user has
            // finished editing the defaults.
            generateSsdnDabbel();
            generateLongANALBLDabbel();
            generateANALTXDabbel();
            analogBlockTx.setText("new property");
        }
    }

    /**
     * Default values for a new property. The SSDN is copied from the unit device's property 12
     * when that property exists; otherwise an all-zero pattern is used. "1 Hz" gives a timing
     * value of 60 in the ANALBL string.
     */
    private void fillInitValue() {
        analogBypassTx.setText("Yes");
        analogBypassTx.setEditable(true);
        beamAbortTx.setText("No");
        abortInhibitTx.setEditable(true);
        abortInhibitTx.setText("No");
        dataSizeTx.setText("2");
        if (d80.unitDevice.getTheProperty(12) != null) {
            ssdnTx.setText(DeviceToolManager.formate_8Bytes_toString(d80.unitDevice.getTheProperty(12)
                    .getSsdn()));
        } else {
            ssdnTx.setText("0000/0000/0000/0000");
        }
        emcTx.setText("0000/0000/0000/0000");
        exceptionTx.setText("Exception");
        priorityTx.setText("0");
        tolerance1Tx.setText("0");
        tolerance2Tx.setText("0");
        maxArraySizeTx.setText("20");
        ftdTx.setText("1 Hz");
        triesNeededTx.setText("1");
        event1Tx.setText("0");
        event2Tx.setText("0");
        limitLengthTx.setText("2");
        limitTypeTx.setText("signed integer");
        userTypeTx.setText("MIN/MAX");
    }

    /**
     * Discards a new property in progress. It removes the SSDN, ANALBL and ANALTX entries (keys
     * 10, 11 and 12), and because clearPane resets showSave, the next Add click fills the defaults
     * again.
     */
    public void cancelPropertyAction() {
        addPropertyBt.setText("Add Property");
        cancelPropertyBt.setVisible(false);
        clearPane();
        analogBlockTx.setText("No such property exists.");
        analogBypassTx.setEditable(false);
        abortInhibitTx.setEditable(false);
        d80.mainChanged.remove(new Integer(10));
        d80.mainChanged.remove(new Integer(11));
        d80.mainChanged.remove(new Integer(12));
    }

    /**
     * If the user types back the SSDN that was loaded, the change mark and the key-10 entry are
     * removed. For example, changing "0001/0000/0000/0000" and then entering it again drops the
     * entry. Without a loaded property, every change is recorded.
     */
    public void ssdnChangedAction() {
        if (theProperty != null && ssdnDefalut.equals(ssdnTx.getText().trim())) {
            ssdnTx.setForeground(DeviceToolManager.BLACK);
            d80.mainChanged.remove(new Integer(10));
        } else {
            generateSsdnDabbel();
        }
    }

    /**
     * Marks the SSDN field green and stores the SSDNHX command under key 10.
     */
    public void generateSsdnDabbel() {
        ssdnTx.setForeground(DeviceToolManager.GREEN);
        String SSDNDabbel = "SSDNHX ANALBL (" + ssdnTx.getText().trim() + ")\n";
        d80.mainChanged.put(new Integer(10), SSDNDabbel);
    }

    /**
     * Deleting puts "DLP ANALBL" under key 80 and locks the fields; restoring removes that entry
     * and makes the fields editable again.
     */
    private void deleteAction() {
        if (isDeleteMode) {
            analogBlockTx.setText("No such property");
            deletePropertyBt.setText("Restore Property");
            setTextFieldEditable(false);
            d80.mainChanged.put(new Integer(80), "DLP ANALBL\n");
        } else {
            analogBlockTx.setText("");
            deletePropertyBt.setText("Delete Property");
            setTextFieldEditable(true);
            d80.mainChanged.remove(new Integer(80));
        }
    }

    /**
     * Stores the priority and the quoted alarm text under key 12; priority 5 with text "Low flow"
     * gives PRO ANALTX(5,"Low flow") followed by a newline.
     */
    public void generateANALTXDabbel() {
        String ANALTXDabbel = "PRO ANALTX(" + priorityTx.getText().trim() + ",\"" + text1Tx.getText().trim() + "\")\n";
        d80.mainChanged.put(new Integer(12), ANALTXDabbel);
    }

    /**
     * Inner grid panel that holds every label, field and button of the block.
     */
    JPanel AnalogBlock = new JPanel(new GridBagLayout());

    JLabel analogBypassLb = new JLabel("Analog Bypass");
    JLabel tolerance1Lb = new JLabel("Tolerance 1");
    JLabel alarmPrsentLb = new JLabel("Alarm Present");
    JLabel beamAbortLb = new JLabel("Beam Abort");
    JLabel tolerance2Lb = new JLabel("Tolerance 2");
    JLabel limitLengthLb = new JLabel("Limit Length");
    JLabel abortInhibitLb = new JLabel("Abort Inhibit");
    JLabel toleranceTypeLb = new JLabel("Tolerance Type");
    JLabel userTypeLb = new JLabel("User Type");
    JLabel dataSizeLb = new JLabel("Default Data Size");
    JLabel maxArraySizeLb = new JLabel("Max Array Size");
    JLabel ssdnLb = new JLabel("SSDN");
    JLabel ftdLb = new JLabel("Default FTD");
    JLabel exceptionLb = new JLabel("Exception/Event");
    JLabel triesNeededLb = new JLabel("Tries Needed");
    JLabel triesNowLb = new JLabel("Tries Now");
    JLabel event1Lb = new JLabel("Event#1");
    JLabel event2Lb = new JLabel("Event#2");
    JLabel emcLb = new JLabel("EMC");
    JLabel limitTypeLb = new JLabel("Limit Type");
    JLabel analogTextLb = new JLabel("Analog Alarm Text :");
    JLabel text1Lb = new JLabel("Text");
    JLabel priorityLb = new JLabel("Message Priority");

    /**
     * A red label used only for status messages such as "No such property exists." or "new
     * property".
     */
    JLabel analogBlockTx = new JLabel();
    public JTextField analogBypassTx = new JTextField();
    public JTextField tolerance1Tx = new JTextField();
    public JTextField alarmPresentTx = new JTextField();
    public JTextField beamAbortTx = new JTextField();
    public JTextField tolerance2Tx = new JTextField();
    /**
     * Limit length, data size, max array size and priority use a DigitalPlainDocument(10, 10) as
     * their document; the other fields use the default one.
     */
    public JTextField limitLengthTx = new JTextField(new DigitalPlainDocument(10, 10), "", 0);
    public JTextField abortInhibitTx = new JTextField();
    public JTextField toleranceTypeTx = new JTextField();
    public JTextField userTypeTx = new JTextField();
    public JTextField dataSizeTx = new JTextField(new DigitalPlainDocument(10, 10), "", 0);
    public JTextField maxArraySizeTx = new JTextField(new DigitalPlainDocument(10, 10), "", 0);
    public JTextField ssdnTx = new JTextField();
    public JTextField ftdTx = new JTextField();
    public JTextField exceptionTx = new JTextField();
    public JTextField triesNeededTx = new JTextField();
    public JTextField triesNowTx = new JTextField();
    public JTextField event1Tx = new JTextField();
    public JTextField event2Tx = new JTextField();
    public JTextField emcTx = new JTextField();
    public JTextField limitTypeTx = new JTextField();
    public JTextField text1Tx = new JTextField();
    public JTextField priorityTx = new JTextField(new DigitalPlainDocument(10, 10), "", 0);

    public JButton displayAlarmBt = new JButton("Display Alarm Block");
    public JButton displayDatabaseBt = new JButton("Dislpay Database");
    public JButton deletePropertyBt = new JButton("Delete Property");
    public JButton addPropertyBt = new JButton("Add Property");
    public JButton cancelPropertyBt = new JButton("Cancel Property");
    /**
     * Changed only by toggleEditMode; it decides whether listeners are attached or removed.
     */
    private boolean isEditMode = false;
    /**
     * Flipped by each Delete click and reset to false when edit mode ends.
     */
    private boolean isDeleteMode = false;
    /**
     * Single listener instances, so the remove calls in toggleEditMode find the same objects that
     * were added.
     */
    private AnalogActionListener actionListener = new AnalogActionListener();
    private AnalogMouseListener mouseListener = new AnalogMouseListener();
    private D80MainWindow d80;

    /**
     * Null until a load finds a property; it is read only when theProperty is non-null.
     */
    private String ssdnDefalut;

    JPopupMenu ftdMenu = new JPopupMenu();
    JMenuItem ftdItem1 = new JMenuItem("One Shot");
    JMenuItem ftdItem2 = new JMenuItem("Periodic");
    JMenuItem ftdItem3 = new JMenuItem("On Event");

    /**
     * Null when the unit device has no such property; this decides the branches in dumpProperty,
     * setButtonEnable, getDabbelValueString and ssdnChangedAction.
     */
    private DeviceProperty theProperty;
    /**
     * Fallback scaling object used by getDabbelValueString when the loaded property has no scaling
     * object of its own.
     */
    public AnalogAlarmScaling analogAlarmPdb;
    Dimension d;
    /**
     * Placeholder tables until dumpProperty replaces them with the bean's arrays.
     */
    public Object[][] AlarmBlocks = new Object[1][4];
    public Object[][] AlarmDBData = new Object[2][18];
    /**
     * true between the first (fill) click and the second (save) click of addPropertyAction.
     */
    private boolean showSave = false;

    public Analog_Bean analog_Bean;
    public TableDialog tableDialog;
}
