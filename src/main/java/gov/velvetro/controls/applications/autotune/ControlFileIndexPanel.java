/*
 * Shows the control file index in a single-selection table with a "Show Deleted Files" check box.
 * Two models are built from the same index, one omitting and one including deleted files, and the
 * check box swaps which one the table uses. Clicking a header sorts the current model. Each swap,
 * sort and reload restores the selection by file id rather than by row, falling back to the active
 * file. The dialog reaches the data only through the delegating methods, which always ask the
 * model currently shown.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.applications.autotune.tables.AbstractTable;
import gov.velvetro.controls.applications.autotune.tables.ControlFileIndexModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

import org.apache.xmlrpc.XmlRpcException;

/**
 * Scrolling table of control files and
 * a Show Deleted Files check box
 */
@SuppressWarnings("serial")
public class ControlFileIndexPanel extends JPanel {
        static final long serialVersionUID = -6904897886234902251L;

        private final JTable table;
        /**
         * Both models are always reinitialised together, so either can be swapped in with current
         * data; model points at the one the table shows.
         */
        private final ControlFileIndexModel omitDeleted, showDeleted;
        private ControlFileIndexModel model;

        public ControlFileIndexPanel (boolean isAdmin, Object controlFileIndex)
        {
            super(new GridBagLayout());
            final GridBagConstraints c = new GridBagConstraints();

            // table data models
            omitDeleted = new ControlFileIndexModel(controlFileIndex, false, isAdmin);
            showDeleted = new ControlFileIndexModel(controlFileIndex, true, isAdmin);

            // table
            table = new AbstractTable();
            model = omitDeleted; // show all but deleted files
            table.setModel(model);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Stops a cell edit when the table loses focus, so a typed caution is committed and
            // fires its model update instead of being left pending.
            table.putClientProperty("terminateEditOnFocusLost", true);
            table.getTableHeader().addMouseListener(new MouseAdapter() {
                public void mouseClicked (MouseEvent e) {doSort(e);}
            });

            // add table in scroll pane
            final JScrollPane scrollPane = new JScrollPane(table,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.setBorder(new TitledBorder("Control Files"));
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 1.0;
            c.weighty = 1.0;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(5, 5, 5, 5);
            c.ipadx = 0;
            c.ipady = 0;
            add(scrollPane, c);

            // Show Deleted Files check box
            JCheckBox deleteBox = new JCheckBox("Show Deleted Files");
            deleteBox.setToolTipText("Include deleted files in list");
            deleteBox.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {   
                    toggleDelete(e.getStateChange() == ItemEvent.SELECTED);
                }});
            c.gridx = 0;
            c.gridy = 1;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.weightx = 0.0;
            c.weighty = 0.0;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 5, 5, 5);
            c.ipadx = 0;
            c.ipady = 0;
            add(deleteBox, c);

            // On first display the active file is highlighted if it is in the list.
            setSelectionToActiveFile();
        }

        private void setSelectionToFileId (int fileId)
        {
            // A file that is no longer listed, for example a deleted one after "Show Deleted
            // Files" is unticked, falls back to the active file. If neither is listed, the
            // selection is left as it is.
            int row = model.fileIdToRow(fileId); // look for file we were on
            if (row < 0)
                setSelectionToActiveFile();
            else
                setRowSelection(row);
        }
        private void setSelectionToActiveFile()
        {
            int row = model.activeToRow(); // highlight active file
            if (row >= 0)
                setRowSelection(row);
        }
        private void setRowSelection (int row)
        {
            table.setRowSelectionInterval(row, row);
            // Also scrolls the row into view, since the selected file may be below the visible
            // area.
            table.scrollRectToVisible(table.getCellRect(row, 0, true));       		
        }

        private void doSort(MouseEvent e) {
            // The click position is mapped to a model column so sorting follows the data even if
            // columns were moved; a click past the last column gives -1 and is ignored.
            int col = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
            if (e.getClickCount() == 1 && col != -1) {
                ControlFileIndexModel model = (ControlFileIndexModel)table.getModel();
                // The file id is taken before sorting because the same row index points at a
                // different file afterwards.
                int fileId = model.rowToFileId(table.getSelectedRow());
                model.setSortColumn(col);
                table.getTableHeader().repaint();
                setSelectionToFileId(fileId);
            }
        }

        private void toggleDelete(boolean deleteSwitch)
        {
            // Sort column and direction are read from the old model and applied to the new one, so
            // both views stay ordered the same way.
            int fileId = model.rowToFileId(table.getSelectedRow());
            int col = model.getSortColumn(); // don't change column or direction
            boolean up = model.isSortIncreasing();
            model = deleteSwitch ? showDeleted : omitDeleted;
            table.setModel(model);
            ((Window)getTopLevelAncestor()).pack();
            model.setSortColumn(col, up); // retain current column and direction
            table.getTableHeader().repaint();
            setSelectionToFileId(fileId); // look for file we were on
        }

        public void reInit (Object controlFileIndex) throws XmlRpcException, IOException
        {
            // The selected file is captured before reloading, because the rows may change.
            int fileId = model.rowToFileId(table.getSelectedRow());
            omitDeleted.initialize(controlFileIndex);
            showDeleted.initialize(controlFileIndex);
            setSelectionToFileId(fileId);
        }

        public int getSelectedFileId ()
        {
            return model.rowToFileId(table.getSelectedRow());
        }
        public int rowToFileId (int row)
        {
            return model.rowToFileId(row);
        }

        public String getCaution (int fileId)
        {
            String s = model.getFileIdCaution(fileId);
            // Caps the caution at 255 characters; for example a 300-character caution returns its
            // first 255.
            return (s.length() > 255) ?  s.substring(0, 255) : s;
        }
        public boolean isCautionColumn (int col)
        {
            return model.isCautionColumn(col);
        }

        public boolean isFileIdDeleted (int fileId)
        {
            return model.isFileIdDeleted(fileId);
        }
        public boolean isFileIdActive (int fileId)
        {
            return model.isFileIdActive(fileId);
        }

        public int getSelectedRow ()
        {
            return table.getSelectedRow();
        }
        public void addListSelectionListener (ListSelectionListener listener)
        {
            table.getSelectionModel().addListSelectionListener(listener);
        }
        public void removeListSelectionListener (ListSelectionListener listener)
        {
            table.getSelectionModel().removeListSelectionListener(listener);
        }
        public void addTableModelListener (TableModelListener listener)
        {
            // Registered on both models so the listener keeps firing after the check box swaps
            // models.
            omitDeleted.addTableModelListener(listener);
            showDeleted.addTableModelListener(listener);
        }
        public void removeTableModelListener (TableModelListener listener)
        {
            omitDeleted.removeTableModelListener(listener);
            showDeleted.removeTableModelListener(listener);
        }
    }
