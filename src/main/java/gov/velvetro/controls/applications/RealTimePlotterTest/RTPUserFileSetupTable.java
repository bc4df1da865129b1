/*
 * Edits one row of user name, optional group name and file name for a user file dialog. The
 * constructor builds the model with a single empty row, and getColumnClass reads that row to pick
 * each column's class. validateTable commits whatever is being typed before reporting success. The
 * inner key listener upper-cases typed text and can trigger the frame's run button, and the
 * selection listener moves editing to the chosen cell while keeping the caret in place.
 */
package gov.velvetro.controls.applications.RealTimePlotterTest;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 *  User File Editor Table and all of its functions
 */
public class RTPUserFileSetupTable extends JTable {

    private DefaultComboBoxModel rateComboBoxModel;     // Rate Combo Box Model
    private DefaultComboBoxModel eventComboBoxModel;    // Event Combo Box Model
    private JComboBox rateComboBox;                     // Rate Combo Box
    private JComboBox typeComboBox;                     // Type Combo Box

    /**
     * The handler does nothing when an action reaches it.
     */
    private ActionListen actionListen = new ActionListen();     // Action Listener
    private KeyListen keyListen = new KeyListen();              // Key Listener
    private ListSelectionListen listSelectionListen = new ListSelectionListen();    // List Selection Listener
    private RTPPlotSetupFrame plotSetupFrame;       // Plot Setup Frame
    /**
     * Returned by getValidateString and changed only through setValidateString.
     */
    private String validString = "Plot Setup Table:";
    private RTPUserFileDialog userFileDialog;

    private class ActionListen extends AbstractAction {

        public void actionPerformed(ActionEvent ev) {
        }
    }

    // RTPUserFileSetupTable Constructor
    public RTPUserFileSetupTable(RTPUserFileDialog dialog) {

        // Keeps the owning dialog passed in by the caller.
        this.userFileDialog = dialog;

        // Create Table
        DefaultTableModel tableModel = new DefaultTableModel();

        // The three columns are, in order, user name, optional group name and file name.
        tableModel.setColumnIdentifiers(new Object[] {"User Name", "Group Name (optional)", "File Name"});
        // Inserting a row and then setting the count to 1 leaves exactly one row of three empty
        // strings, which getColumnClass needs as row 0.
        tableModel.insertRow(0, new Object[] {"", "", ""});
        tableModel.setRowCount(1);
        setModel(tableModel);

        // Turns off whole-row highlighting, so a click marks a single cell rather than the full
        // row.
        setRowSelectionAllowed(false);

        // Add Table Border
        setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Constants.COLOR_BORDERS));

        // Set Grid Color
        setGridColor(Constants.COLOR_BORDERS);

        // Set Row Height
        setRowHeight(20);

        // Add Column Borders
        getTableHeader().setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, Constants.COLOR_BORDERS));
        // Columns cannot be dragged, so view column indexes stay in the constructor's order.
        getTableHeader().setReorderingAllowed(false);
    }

    // Return cell class
    @SuppressWarnings("unchecked")
    public Class<? extends Object> getColumnClass(int col) {
        // Uses the value in row 0 of the column, so each column reports String for the empty
        // strings set in the constructor; a null there would throw NullPointerException.
        return getValueAt(0, col).getClass();
    }

    // Return cell editablility
    public boolean isCellEditable(int row, int col) {
        // With this override every cell is editable, so the listener's branch for skipping
        // non-editable cells does not run.
        return true;
    }

    /**
     * Tells the row 0 editor for each column to stop editing, which commits any text still being
     * typed into the model.
     */
    public void stopTableEditing() {

        for (int i = 0; i < getColumnCount(); i++) {
            getCellEditor(0, i).stopCellEditing();
        }
    }

    /**
     * Commits pending edits first so callers read the latest values, then always reports true.
     */
    public Boolean validateTable() {
        stopTableEditing();

        return (true);
    }

    private void setValidateString(String validString) {
        this.validString = validString;
    }

    public String getValidateString() {
        return (validString);
    }

    /**
     * Registered on the editor text fields, it reformats each field as the user types.
     */
    private class KeyListen extends KeyAdapter {

        // Convert Strings to Uppercase and
        // Replace Semicolons With Colons
        public void keyReleased(KeyEvent ev) {
            // The event source is assumed to be a JTextField; any other source throws
            // ClassCastException.
            JTextField textField = (JTextField) ev.getSource();
            int caretPosition = ((JTextField) ev.getSource()).getCaretPosition();

            // For example "ab;c" becomes "AB:C"; the length is unchanged, so the saved caret
            // position stays within the text.
            textField.setText(textField.getText().toUpperCase().replace(";", ":"));

            // setText replaces the whole text, so the caret is put back where it was before the
            // rewrite.
            textField.setCaretPosition(caretPosition);
        }

        public void keyPressed(KeyEvent ev) {

            // Use ENTER to Run
            if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
                // ENTER acts as a click on the plot setup frame's run button.
                plotSetupFrame.getRunButton().doClick();
            }
        }
    }

    private class ListSelectionListen implements ListSelectionListener {

        // Table List Selections
        // Cause Field Change
        // When Row or Column Changes
        public void valueChanged(ListSelectionEvent ev) {

            // Skips events sent while the selection is still moving and acts only once it settles.
            if (ev.getValueIsAdjusting() == false) {
                int caretPosition = 0;

                int row = getSelectedRow();
                int col = getSelectedColumn();

                // editorComp is JTable's current editor component, so its caret is read before
                // editing moves to another cell.
                if (editorComp instanceof JTextField) {
                    caretPosition = ((JTextField) editorComp).getCaretPosition();
                }

                while (true) {
                    // Column 0 is never edited from here; choosing cell (0,0) moves on to (0,1).
                    if (col < 1) {
                        col += 1;
                    } else {

                        if (isCellEditable(row, col) == false) {
                            col += 1;

                            // Wrap To First Editable Column Of Next Row
                            if (col > getColumnCount() - 1) {
                                // Past the last column it wraps to column 1, and to row 1 when it
                                // was on the last row.
                                col = 1;
                                if (row == getRowCount() - 1) {
                                    row = 1;
                                } else {
                                    row += 1;
                                }
                            }
                        } else {

                            // Select Current Cell
                            final int r = row;
                            final int c = col;

                            // The selection change is deferred until this listener returns, so
                            // selecting the cell does not fire a nested selection event inside
                            // this one.
                            EventQueue.invokeLater(new Runnable() {

                                public void run() {
                                    changeSelection(r, c, false, false);
                                }
                            });

                            // Edit Current Cell
                            if (isCellEditable(row, col)) {

                                if (col == getColumnCount() - 1) {
                                    editCellAt(row, col);
                                    if (row + 1 < getRowCount()) {
                                        row += 1;
                                    }
                                } else {
                                    editCellAt(row, col);
                                }
                                // Moves focus to the new editor so typing goes straight into the
                                // cell.
                                if (editorComp != null) {
                                    editorComp.requestFocusInWindow();
                                }

                                // Maintain Caret Position
                                if (editorComp instanceof JTextField) {
                                    // The caret is set only when it fits the new text, because
                                    // setCaretPosition throws when the position is past the end.
                                    if (caretPosition <= ((JTextField) editorComp).getText().length()) {
                                        ((JTextField) editorComp).setCaretPosition(caretPosition);
                                    }
                                } else if (editorComp instanceof JComboBox) {
                                }
                            }
                            // Leaves the loop once a cell has been selected and opened for
                            // editing.
                            break;
                        }
                    }
                }
            }
        }
    }

}
