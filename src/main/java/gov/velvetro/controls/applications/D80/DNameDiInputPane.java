package gov.velvetro.controls.applications.D80;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * An input pane for accepting device names.
 *
 * This class is used internally to implement class InputDialog. The
 * usage of this class alone is to instantiate it and call its setTableLength method.
 * Typically this is not instantiated directly.
 *
 * It accepts either a device name or a device index (di).
 */
public class DNameDiInputPane extends JPanel implements InputPaneInterface
{
    private static final long serialVersionUID = 1L;
    private int numIn;
    private JTable table;
    private JScrollPane scrollPane;
    private Object[][] data;
    private InputDialog dialogOwner;    // inputdialog that created this object
    private DiTableModel tableModel;
    /**
     *
     * @param numIn The number of device names to be input.
     */
    public DNameDiInputPane(int numIn, String prevName)
    {
        super(new GridBagLayout());
        this.numIn = numIn;
        table = new JTable();
        table.setPreferredScrollableViewportSize(new Dimension(200,400));
        scrollPane = new JScrollPane(table);
        scrollPane.setAutoscrolls(true);
        scrollPane.setPreferredSize(new Dimension(200,400));
        table.setShowVerticalLines(false);
        table.setRowSelectionAllowed(true);
        table.setRowHeight(20);

        // One row per requested device: column 0 holds the fixed "Device #n" label, column 1 the
        // entered name, and blank means not yet entered.
        data = new Object[this.numIn][2];  // first col is serial number, second col is device name.
        for (int idx = 0; idx < this.numIn; ++idx)
        {
            data[idx][0] = "Device #" + (idx + 1);
            data[idx][1] = "";
        }
        // assume first table entry is the device that was cick to generate
        // the dialogue and thus set the previous name field in default location
        data[0][1] = prevName;

        // Row 0 is filled with prevName, so numIn must be at least 1.
        tableModel = new DiTableModel();
        tableModel.addTableModelListener(new DnDiModelListener());
        table.setModel(tableModel);

        add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(2,2,2,2), 0, 0));
    }

    /**
     * Accepts the dialog automatically once every row has a non-blank name. Because it runs on
     * each model change, the dialog closes as soon as the last row is filled.
     */
    class DnDiModelListener implements TableModelListener
    {
        public void tableChanged(TableModelEvent e)
        {
            boolean dataFull = true;
            for (int idx = 0; idx < numIn; ++idx)
            {
                // The cast holds because this pane stores only Strings in column 1.
                if (((String)data[idx][1]).trim().equals(""))
                {
                    dataFull = false;
                    break;
                }
            }
            // Until setDialogOwner is called the pane never closes anything, even when all rows
            // are full.
            if (dataFull == true && dialogOwner != null)
            {
                dialogOwner.opt.setValue("OK");
                dialogOwner.dlg.dispose();
            }
        }
    }

    public void setDialogOwner(InputDialog dlg)
    {
        dialogOwner = dlg;
    }

    /**
     * This method returns the number of input fields in the pane.
     *
     * @return The number of input fields in the pane.
     */
    public int getInputCount()
    {
        return numIn;
    }

    /**
     * This sets the number of device names.
     *
     * @param numIn The number of inputs required.
     */
    public void setTableLength(int numIn)
    {
        // Existing entries are kept. Shrinking drops rows from the end. Growing continues the
        // labels, so going from 2 to 4 adds "Device #3" and "Device #4". An equal length leaves
        // data untouched.
        Object[][] tmp = new Object[numIn][2];
        if (numIn < this.numIn)
        {
            System.arraycopy(data, 0, tmp, 0, numIn);
            data = tmp;
        }
        else if (numIn > this.numIn)
        {
            System.arraycopy(data, 0, tmp, 0, this.numIn);
            for (int idx = this.numIn; idx < numIn; ++idx)
            {
                tmp[idx][0] = "Device #" + (idx + 1);
                tmp[idx][1] = "";
            }
            data = tmp;
        }
        this.numIn = numIn;
        // A fresh model is set so the JTable re-reads the row count. The listener must be attached
        // again because it belongs to the model.
        tableModel = new DiTableModel();
        tableModel.addTableModelListener(new DnDiModelListener());
        table.setModel(tableModel);
    }

    /**
     * This method returns the current input for the specified row of the table.
     *
     * @param row The row number of the input string of interest.
     *
     * @return The current input of the specified row of the table.
     */
    public String getInput(int row)
    {
        // row is 1-based, so row 1 reads table row 0.
        return table.getValueAt(row - 1, 1).toString();
    }

    /**
     * This class defines the internal model of the input table.
     */
    class DiTableModel extends AbstractTableModel
    {
        private static final long serialVersionUID = 1L;

        public boolean isCellEditable(int row, int col)
        {
            // Only the name column is editable.
            if (col == 1) // serial number column is not editable by user.
            {
                return true;
            }
            return false;
        }

        public String getColumnName(int col)
        {
            if (col == 1)
            {
                return "name/di";
            }
            return "";
        }

        public Class<?> getColumnClass(int col)
        {
            if (col == 1)   // table contains only Strings;
            {
                return (new String("")).getClass();
            }
            // Every other column takes its class from row 0, which needs at least one row.
            return getValueAt(0, col).getClass();
        }

        public void setValueAt(Object inputValue, int row, int col)
        {

            // Null or blank input clears the cell, so the dialog counts that row as unfilled
            // again.
            if (inputValue == null || ((String)inputValue).trim().equals(""))
            {
                data[row][col] = "";
                super.fireTableCellUpdated(row, col);
            }
            else
            {
                // Semicolons become colons before both the numeric and the name check.
                String newDeviceName = ((String)inputValue).replace(';',':');

                String confirmNew = "";
                int di = 0;
                try
                {
                    // Input that parses completely as an int is taken as a device index. Anything
                    // else falls through to the name check.
                    di = Integer.parseInt(newDeviceName);

                    if (UnitDevice.isValidDevice(di) == false)
                    {
                        // Re-prompts with the rejected text filled in. OK runs the new text
                        // through this method again. Cancel returns null and leaves the cell as it
                        // was.
                        String newValue = (String)JOptionPane.showInputDialog(
                                DNameDiInputPane.this,
                                newDeviceName + " is not a valid device index.",
                                null,
                                JOptionPane.PLAIN_MESSAGE,
                                null,   // icon
                                null,   // button titles;use default "ok""cancel"
                                newDeviceName);
                        if (newValue != null)
                        {
                            setValueAt(newValue, row, col); // feed back into this routine
                        }
                        return; // cancel
                    }
                    // An index is stored as its device name, so column 1 always ends up holding
                    // names.
                    confirmNew = UnitDevice.getDeviceNameByDi(di);
                } catch(NumberFormatException nfe)
                {
                    if (UnitDevice.isValidDevice(newDeviceName) == false)
                    {
                        String newValue = (String)JOptionPane.showInputDialog(
                                DNameDiInputPane.this,
                                newDeviceName + " is not a valid device name.",
                                null,
                                JOptionPane.PLAIN_MESSAGE,
                                null,   // icon
                                null,   // button titles;use default "ok""cancel"
                                newDeviceName);
                        if (newValue != null)
                        {
                            setValueAt(newValue, row, col); // feed back into this routine
                        }
                        return; // cancel
                    }
                    // Names are stored upper-cased.
                    confirmNew = newDeviceName.toUpperCase();
                }

                data[row][col] = confirmNew;
                // This event runs DnDiModelListener, which may close the dialog.
                super.fireTableCellUpdated(row, col);
            }
        }

        public int getColumnCount()
        {
            return 2;
        }

        public int getRowCount()
        {
            return numIn;
        }

        public Object getValueAt(int row, int col)
        {
            return data[row][col];
        }
    }
}
