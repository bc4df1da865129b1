/*
 * Shows search results as a modal table of device, case, usage and node columns. From it the user
 * can jump to a result in the main editor's tree, step to the previous or next result, remove
 * results from the tree, or bulk-edit selected results of one node type. Rows arrive through
 * show(), which keeps the caller's vector as rowdata, and the actions read the node object from
 * index 3 of the selected rows. Bulk editing runs in two steps: edit() checks the selection and
 * reveals the matching info panel, and applyEdits() dispatches to a per-type update method that
 * builds SQL UPDATE text, commits it through Utilities.commitToDB, then copies the edited values
 * into the in-memory nodes. Each successful update stores before and after node lists that undo()
 * commits in reverse and then swaps, so repeated undo toggles between the two states.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.snap.ReArm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

public class SearchResultsFrame extends JDialog {

    private static final long  serialVersionUID = 1L;
    /**
     * Table contents, one vector per row; index 0 is the device name shown in the first column and
     * index 3 is the node object that goto, remove and edit act on. show() replaces the whole
     * vector rather than copying into it.
     */
    Vector<Vector<Serializable>> rowdata = new Vector<Vector<Serializable>>();
    Vector<String> columnNames = new Vector<String>();
    /**
     * Snapshots of the edited nodes taken before the new field values are applied; undo() puts
     * these back into the tree.
     */
    ArrayList<DefaultMutableTreeNode> undoListRemove = new ArrayList<DefaultMutableTreeNode>();
    /**
     * The live nodes after the last successful edit; undo() takes these out of the tree, then
     * swaps the two lists so the next undo reverses the first.
     */
    ArrayList<DefaultMutableTreeNode> undoListAdd = new ArrayList<DefaultMutableTreeNode>();
    JScrollPane scroller = null;
    JTable resultsTable = null;
    TheTableModel theModel = null;
    JButton editButton = new JButton ("Edit");
    JButton undoButton = new JButton("Undo");
    JButton gotoButton = new JButton("Goto");
    JButton prevButton = new JButton("Prev");
    JButton nextButton = new JButton("Next");
    JButton removeButton = new JButton("Remove");
    JButton closeButton = new JButton ("Close");
    JPanel buttonPanel = new JPanel();
    JTextArea instruc = null;
    /**
     * Set by checkSelections() from the first selected row and compared with == in edit(), so only
     * these exact classes select a panel.
     */
    Class<? extends Object> classOfSelected = null;
    DeviceNodeInfo oneOfTheNodes = null;
    /**
     * Assigned in the constructor, so sharedInstance() returns the most recently constructed
     * dialog, or null before any is built.
     */
    static SearchResultsFrame instance = null;
    ScalarInfoPanel scalarInfoPanel = new ScalarInfoPanel(2); 
    SnapshotInfoPanel snapshotInfoPanel = new SnapshotInfoPanel(2);
    FTPInfoPanel ftpInfoPanel = new FTPInfoPanel(2);
    /**
     * Taken from the first row in show(); currentAtomIndex is passed to searchTree() after an undo
     * to refresh the results.
     */
    String currentName = null;
    int currentAtomIndex = 0;
    
    /**
     * Read-only model over rowdata and columnNames; it keeps no copy, so after show() replaces
     * rowdata the table must be told to re-query.
     */
    class TheTableModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;

        public int getColumnCount() 
        { 
            return columnNames.size(); 
        }

        /**
         * The column class comes from row 0 only, and it decides which default renderer the JTable
         * picks, e.g. a DeviceScalarNodeInfo in row 0 column 3 selects the NodeRenderer for the
         * whole Node column. rowdata must hold at least one row, since elementAt(0) on an empty
         * vector throws ArrayIndexOutOfBoundsException.
         */
        public Class<? extends Object> getColumnClass(int c) {
            Vector<Serializable> row = rowdata.elementAt(0);
            return row.elementAt(c).getClass();
        }
        public String getColumnName(int col)
        {
            return columnNames.get(col).toString();
        }


        public int getRowCount() 
        { 
            return rowdata.size(); 
        } 

        public Object getValueAt(int arow, int acol) 
        {
            Vector<Serializable> row = rowdata.elementAt(arow);
            return row.elementAt(acol);
        }
    } 
    /**
     * Draws the Node column as an icon chosen by node type, with no text.
     */
    class NodeRenderer extends JLabel implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        NodeRenderer() 
        {
            super (Utilities.dukeSMIcon);
            setIcon(Utilities.dukeSMIcon);
            setOpaque(false);
            this.setBackground(Color.white);
        }


        /**
         * The same label is returned for every cell, so the icon must be reset on each call;
         * anything that is not one of the three device node types falls back to the default icon.
         */
        public Component getTableCellRendererComponent
        (
             JTable table, Object node, boolean isSelected, boolean hasFocus, int row, int column
        )
        {
            if (node instanceof DeviceScalarNodeInfo) {
                setIcon(Utilities.scalarIcon);
            } else if (node instanceof DeviceSnapshotNodeInfo) {
                setIcon(Utilities.snapshotIcon);
            } else if (node instanceof DeviceFTPNodeInfo) {
                setIcon(Utilities.ftpIcon);
            } else {
                setIcon(Utilities.dukeSMIcon);
            }
            return this; 
        }
    }
    /**
     * Shows a value's text, trimming surrounding whitespace except for CaseNodeInfo values, whose
     * text is kept as is.
     */
    class UsageRenderer extends JLabel implements TableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent
        (
             JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column
        )
        {
            if (value instanceof CaseNodeInfo) {
                this.setText(value.toString());
            } else {
                this.setText(value.toString().trim());
            }
            return this; 
        }
    }
    public SearchResultsFrame() {
        // Modal dialog owned by the main editor frame, so input to that frame is blocked while
        // this dialog is visible.
        super (SDAEdit.sharedInstance(), "Search Results", true);
        long starttime = 0;
        long endtime = 0;
        if (Utilities.debug) {
            starttime = System.currentTimeMillis();
        }
        // Publishes this dialog for sharedInstance() before the rest of setup runs.
        instance = this;
        getContentPane().setLayout(new FlowLayout());
        // Order must match the row layout in rowdata, because getValueAt indexes the row vector by
        // column number.
        columnNames.add("Device");
        columnNames.add("Case");
        columnNames.add("Usage");
        columnNames.add("Node");
        theModel = new TheTableModel();
        resultsTable = new JTable (theModel);
        // Each node class gets its own renderer instance; which one is used depends on
        // getColumnClass reporting the first row's node class.
        resultsTable.setDefaultRenderer(DeviceSnapshotNodeInfo.class, new NodeRenderer());
        resultsTable.setDefaultRenderer(DeviceScalarNodeInfo.class, new NodeRenderer());
        resultsTable.setDefaultRenderer(DeviceFTPNodeInfo.class, new NodeRenderer());

        // A double click goes to the row under the pointer, whatever is selected.
        MouseListener ml = new MouseAdapter() {
            @Override
            public void mousePressed (MouseEvent e) {
                if (e.getClickCount() == 2) {
                    gotoDeviceAtPoint(new Point(e.getX(), e.getY()));
                }
            }
        };
        resultsTable.addMouseListener(ml);
 
        TableColumn column = null;
        // The four preferred widths add up to 650, the scroller's preferred width.
        column = resultsTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(330); // device column is the widest
        column = resultsTable.getColumnModel().getColumn(1);
        column.setPreferredWidth(135);
        column = resultsTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(135);
        column = resultsTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(50);
        scroller = new JScrollPane(resultsTable);
        scroller.setPreferredSize(new Dimension(650, 400));
        getContentPane().add(scroller);
        // Zero rows with one column stacks the buttons vertically, one per row.
        buttonPanel.setLayout(new GridLayout(0, 1));
        editButton.addActionListener(new ActionListener (){
            public void actionPerformed (ActionEvent e) {
                edit();
            }
        });
        buttonPanel.add(editButton);
        undoButton.addActionListener(new ActionListener (){
            public void actionPerformed (ActionEvent e) {
                undo();
            }
        });
        // Undo stays off until an update method succeeds; prev and next stay off until a goto sets
        // them from the row index.
        undoButton.setEnabled(false);
        buttonPanel.add(undoButton);
        gotoButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                gotoDevice();
            }
        });
        buttonPanel.add(gotoButton);
        prevButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                prevDevice();
            }
        });
        prevButton.setEnabled(false);
        buttonPanel.add(prevButton);
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                nextDevice();
            }
        });
        nextButton.setEnabled(false);
        buttonPanel.add(nextButton);
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                actionRemove();
            }
        });
        buttonPanel.add(removeButton);
        closeButton.addActionListener (new ActionListener() {
            public void actionPerformed (ActionEvent e) {
                // Closing clears the shared change flag, as goto does, before hiding the dialog.
                Utilities.somethingChanged = false;
                setVisible (false);
            }
        });
        buttonPanel.add (closeButton);
        // Shown with the info panel during bulk edit; the text says unchanged fields are skipped,
        // which matches the -99 and empty-string checks in the update methods.
        instruc = new JTextArea("Enter data to be\naltered for all selected\ndevices.  Those data\nfields left unchanged\nwill not be altered."); 
        instruc.setEditable(false);
        getContentPane().add(buttonPanel);
        getContentPane().add(instruc);
        instruc.setVisible(false);
        // All three info panels are added now and toggled with setVisible, so edit() only has to
        // hide and show them.
        getContentPane().add(scalarInfoPanel);
        scalarInfoPanel.setVisible(false);
        getContentPane().add(snapshotInfoPanel);
        snapshotInfoPanel.setVisible(false);
        getContentPane().add(ftpInfoPanel);
        ftpInfoPanel.setVisible(false);
        setSize (800, 600);
        setBounds(100, 100, 800, 600);
        if (Utilities.debug) {
        	endtime = System.currentTimeMillis();
        	// Integer division truncates to whole seconds, so 1999 ms prints 1.
        	System.out.println("search results constructor took " + (endtime - starttime)/1000 + " seconds");
        }
 
    }
    
    /**
     * Collects the node from column 3 of every selected row and hands the whole list to the main
     * editor for removal in one call. The dialog hides afterwards even when no main editor exists;
     * rowdata itself is not changed here.
     */
    private void actionRemove() {
        
        if (resultsTable.getSelectedRowCount() == 0) {
            Utilities.errorMsg("No devices are selected to remove");
            return;
        }
        // get the list of selected devices
        ArrayList<DefaultMutableTreeNode> nodesToDelete = new ArrayList<DefaultMutableTreeNode>();
        int [] inds = resultsTable.getSelectedRows();
        for (int i=0; i<inds.length; i++) {
            Vector<Serializable> dataOf = rowdata.elementAt(inds[i]);
            nodesToDelete.add((DefaultMutableTreeNode) dataOf.elementAt(3));

        }
        if (SDAEdit.sharedInstance() != null) {
            SDAEdit.sharedInstance().removeDeviceMultiple(nodesToDelete);
        }
        this.setVisible(false);
    }
    /**
     * Dispatches on the runtime type of ninfo, which carries the values to write: empty strings
     * and -99 mark fields to leave unchanged. The main editor's panels are hidden and its tree
     * selection cleared whatever the outcome. Returns false when the chosen update method reports
     * a failure.
     */
    public boolean applyEdits (DeviceNodeInfo ninfo) {
        boolean val = true;
        
        if (ninfo instanceof DeviceScalarNodeInfo) {
            val = updateScalarSelections((DeviceScalarNodeInfo) ninfo);
        } else if (ninfo instanceof DeviceSnapshotNodeInfo) {
            val = updateSnapshotSelections((DeviceSnapshotNodeInfo) ninfo);
        } else if (ninfo instanceof DeviceFTPNodeInfo) {
                val = updateFTPSelections((DeviceFTPNodeInfo) ninfo);
        } else {
            Utilities.errorMsg("Don't know what type of device to update.\nNothing done.");
        }
        if (SDAEdit.sharedInstance() != null) {
            SDAEdit.sharedInstance().hidePanels();
            SDAEdit.sharedInstance().removeSelectionPath();
        }
        if (val) {
            Utilities.successMsg("Edit done");
        }
        return val;
    }
    /**
     * Precondition: at least one row is selected, since inds[0] is read without a check; every
     * caller checks the count first. classOfSelected and oneOfTheNodes come from the first
     * selected row, and any later row whose node has a different exact class makes the result
     * false.
     */
    private boolean checkSelections() {
        boolean nomismatch = true;
        int [] inds = resultsTable.getSelectedRows();
        Vector<Serializable> datatocheck = rowdata.elementAt(inds[0]);
        classOfSelected = datatocheck.elementAt(3).getClass();
        oneOfTheNodes = (DeviceNodeInfo) datatocheck.elementAt(3);
        if (inds.length > 1) {
            for (int i=1; i<inds.length; i++) {
                System.out.println("What the heck i '" + i + "' and length '" + inds.length + "'");
                datatocheck = rowdata.elementAt(inds[i]);
                if (classOfSelected != datatocheck.elementAt(3).getClass()) {
                    nomismatch = false;
                }
            }
        }
        // datatocheck is left pointing at the last selected row, so the panel's current node is
        // that row's node: with rows 2, 5 and 7 selected, classOfSelected comes from row 2 and
        // currentNode from row 7.
        if (datatocheck.elementAt(3) instanceof DeviceScalarNodeInfo) {
            scalarInfoPanel.currentNode = (DeviceScalarNodeInfo) datatocheck.elementAt(3);
            // returnTo tells the panel to come back to this dialog when it is done.
            scalarInfoPanel.returnTo = Utilities.SEARCHRESULTS;
        } else if (datatocheck.elementAt(3) instanceof DeviceSnapshotNodeInfo) {
            snapshotInfoPanel.currentNode = (DeviceSnapshotNodeInfo) datatocheck.elementAt(3);
            snapshotInfoPanel.returnTo = Utilities.SEARCHRESULTS;
        } else if (datatocheck.elementAt(3) instanceof DeviceFTPNodeInfo) {
            ftpInfoPanel.currentNode = (DeviceFTPNodeInfo) datatocheck.elementAt(3);
            ftpInfoPanel.returnTo = Utilities.SEARCHRESULTS;
        }
        return nomismatch;
    }
    /**
     * Only prepares the form and writes nothing; the values the user enters reach the database
     * later through applyEdits().
     */
    private void edit() {
        
        if (resultsTable.getSelectedRowCount() <= 0) {
            Utilities.errorMsg("No devices have been selected for editing.\n"
               + "Please select devices of the same type to edit.");
            return;
        }
        if (!checkSelections()) {
            Utilities.errorMsg("Devices of multiple types have been selected.\n"
               + "Please select devices of the same type to edit.");
            return;
        }
        // Hide everything first so that switching from one type to another never leaves two panels
        // showing.
        scalarInfoPanel.setVisible(false);
        snapshotInfoPanel.setVisible(false);
        ftpInfoPanel.setVisible(false);
        instruc.setVisible(false);
        if (classOfSelected == DeviceScalarNodeInfo.class) {
            showScalarWidgets();
        } else if (classOfSelected == DeviceSnapshotNodeInfo.class) {
            showSnapshotWidgets((DeviceSnapshotNodeInfo) oneOfTheNodes);
        } else if (classOfSelected == DeviceFTPNodeInfo.class) {
            showFTPWidgets((DeviceFTPNodeInfo) oneOfTheNodes);
        } else {
            Utilities.errorMsg("Don't know the node type trying to edit - something\nwent wrong");
            return;
        }

    }

    /**
     * getSelectedRow() gives the lowest selected index, which then sets the prev and next buttons.
     */
    private void gotoDevice() {
        if (resultsTable.getSelectedRowCount() > 1 && resultsTable.getRowCount() > 1) {
            Utilities.errorMsg("Can only goto one device");
            return;
        }
        if (resultsTable.getSelectedRowCount() == 0) {
            Utilities.errorMsg("Selected a device to goto");
            return;
        }
        // get the currently selected device
        int indx = resultsTable.getSelectedRow();

        Vector<Serializable> datatocheck = rowdata.elementAt(indx);
        if (datatocheck.elementAt(3) instanceof DeviceNodeInfo) {
            // Without a main editor there is no tree to select in, so nothing happens and the
            // dialog stays open.
            if (SDAEdit.sharedInstance() != null) {
                SDAEdit.sharedInstance().updateSelectionPath((DeviceNodeInfo) datatocheck.elementAt(3));
                Utilities.somethingChanged = false;
                this.setVisible(false);
                updateGotoEnableButtons(indx);
            }
        } else {
            Utilities.informationMsg("Don't have a valid device to show");
        }
    }
    /**
     * rowAtPoint returns -1 when the point lies below the last row or outside the table.
     */
    private void gotoDeviceAtPoint (Point p) {
        int row = resultsTable.rowAtPoint(p);
        if (row == -1) {
            Utilities.informationMsg("Didn't find a row at the given point " + p);
            return;
        }
        Vector<Serializable> datatocheck = rowdata.elementAt(row);
        if (datatocheck.elementAt(3) instanceof DeviceNodeInfo) {
            if (SDAEdit.sharedInstance() != null) {
                SDAEdit.sharedInstance().updateSelectionPath((DeviceNodeInfo) datatocheck.elementAt(3));
                Utilities.somethingChanged = false;
                this.setVisible(false);
                updateGotoEnableButtons(row);
            }
        } else {
            Utilities.informationMsg("Don't have a valid device to show");
        }
    }
    /**
     * Requires exactly one selected row. changeSelection with both flags false replaces the
     * selection with the row below, e.g. row 3 of 10 becomes row 4, and gotoDevice() then
     * navigates to it and hides the dialog.
     */
    private void nextDevice() {
        if (resultsTable.getSelectedRowCount() != 1) {
            Utilities.errorMsg("Only one device can be selected for this function");
            return;
        }
        int indx = resultsTable.getSelectedRow();
        if (indx == resultsTable.getRowCount() - 1) {
            Utilities.errorMsg("Already at the end of the list so can't go to next");
            return;
        }
        resultsTable.changeSelection(indx+1, 0, false, false);
        gotoDevice();
    }
    /**
     * Mirror of nextDevice(): row 4 becomes row 3, and row 0 is refused.
     */
    private void prevDevice() {
        if (resultsTable.getSelectedRowCount() != 1) {
            Utilities.errorMsg("Only one device can be selected for this function");
            return;
        }
        int indx = resultsTable.getSelectedRow();
        if (indx == 0) {
            Utilities.errorMsg("Already at the beginning of the list so can't go to previous");
            return;
        }
        resultsTable.changeSelection(indx-1, 0, false, false);
        gotoDevice();
    }
    public static SearchResultsFrame sharedInstance() {
        return instance;
    }
    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. O'Brien
     * becomes O''Brien; null stays null.
     */
    private static String quoteLiteral(String s) {
        return s == null ? null : s.replace("'", "''");
    }
    /**
     * The caller's vector is kept by reference, so later changes to it show in the table. It must
     * have at least one row, since row 0 is read at once.
     */
    public void show(Vector<Vector<Serializable>> data) {
        rowdata = data;
        long starttime = 0;
        long endtime = 0;
        if (Utilities.debug) {
        	starttime = System.currentTimeMillis();
        }
        Vector<Serializable> trow = rowdata.elementAt(0);
        currentName = trow.elementAt(0).toString();
        // The first row's node goes to the panel of its type, and its atom_index is kept for the
        // search refresh after an undo.
        if (trow.elementAt(3) instanceof DeviceScalarNodeInfo) {
            scalarInfoPanel.currentNode = (DeviceScalarNodeInfo) trow.elementAt(3);
            currentAtomIndex = ((DeviceScalarNodeInfo) trow.elementAt(3)).atom_index;
        } else if (trow.elementAt(3) instanceof DeviceSnapshotNodeInfo) {
            snapshotInfoPanel.currentNode = (DeviceSnapshotNodeInfo) trow.elementAt(3);
            currentAtomIndex = ((DeviceSnapshotNodeInfo) trow.elementAt(3)).atom_index;
        } else if (trow.elementAt(3) instanceof DeviceFTPNodeInfo) {
            ftpInfoPanel.currentNode = (DeviceFTPNodeInfo) trow.elementAt(3);
            currentAtomIndex = ((DeviceFTPNodeInfo) trow.elementAt(3)).atom_index;
        }
        // The single-argument TableModelEvent tells the table that all row data changed, so it
        // re-queries row count and values from the new rowdata.
        resultsTable.clearSelection();
        resultsTable.tableChanged(new TableModelEvent(theModel));
        // Every result starts selected, so an edit applies to the whole result set unless the user
        // narrows the selection.
        resultsTable.selectAll();
        scalarInfoPanel.setVisible(false);
        snapshotInfoPanel.setVisible(false);
        ftpInfoPanel.setVisible(false);
        instruc.setVisible(false);
        resultsTable.repaint();
        // For a modal dialog this call blocks until the dialog is hidden.
        this.setVisible(true);
    }
    private void showFTPWidgets (DeviceFTPNodeInfo oneOf) {
        ftpInfoPanel.multipleEditStuff(oneOf);
        ftpInfoPanel.setVisible(true);
        instruc.setVisible(true);
        // validate() relays out the FlowLayout content pane now that a panel and the instructions
        // are visible.
        this.validate();
    }
    private void showScalarWidgets() {
        scalarInfoPanel.multipleEditStuff();
        scalarInfoPanel.setVisible(true);
        instruc.setVisible(true);
        this.validate();
    }
    private void showSnapshotWidgets(DeviceSnapshotNodeInfo oneOf) {

        snapshotInfoPanel.multipleEditStuff(oneOf);
        snapshotInfoPanel.setVisible(true);
        instruc.setVisible(true);
        this.validate();
    }

    /**
     * Both lists must be non-empty, which holds only after at least one successful update.
     * doMultipleDBUpdate receives the after list and the before list; on success the tree drops
     * the current nodes and gets the snapshots back.
     */
    private void undo() {
        if (undoListRemove.size() == 0  || undoListAdd.size() == 0) {
            Utilities.errorMsg("One or both of the lists is empty - can't undo");
            return;
        }
        if (Utilities.doMultipleDBUpdate(undoListAdd, undoListRemove)) {
            if (SDAEdit.sharedInstance() == null) {
                Utilities.errorMsg("Can't update the GUI.\n" 
                   + "Stopping and restarting the editor will re-read the tables for display");
                return;
            } else {
                // If SDAEdit instance is null, can't search the tree so can't change
                SDAEdit.sharedInstance().removeListFromTree(undoListAdd);
                SDAEdit.sharedInstance().addListToTree(undoListRemove);
                // Swapping makes the next undo go back again: after an edit from A to B the lists
                // are remove=[A] and add=[B], and after undo they are remove=[B] and add=[A].
                // ArrayList.clone() copies the list, not the nodes.
                ArrayList<DefaultMutableTreeNode> tlist = (ArrayList<DefaultMutableTreeNode>) undoListAdd.clone();
                undoListAdd = (ArrayList<DefaultMutableTreeNode>) undoListRemove.clone();
                undoListRemove = tlist;
                // Re-runs the search for the atom index saved in show() so the main view reflects
                // the restored nodes.
                SDAEdit.sharedInstance().searchTree(currentAtomIndex);
                Utilities.successMsg("Undo Successful");
            }
        } else {
            Utilities.errorMsg("Couldn't update the db table.");
        }
    }
    /**
     * Selection is checked again because applyEdits() may be reached after the selection changed
     * since edit(). Fields in d set to -99, or an empty startEvent, are left unchanged; if none of
     * the five is set, the method reports that and returns true without touching the database or
     * the undo lists.
     */
    private boolean updateFTPSelections (DeviceFTPNodeInfo d) {
        if (resultsTable.getSelectedRowCount() <= 0) {
            Utilities.errorMsg("No devices have been selected for editing.\n"
               + "Please select devices of the same type to edit.");
            return false;
        }
        if (!checkSelections()) {
            Utilities.errorMsg("Devices of multiple types have been selected.\n"
               + "Please select devices of the same type to edit.");
            return false;
        }
        int [] inds = resultsTable.getSelectedRows();
        boolean havechanges = false;
        StringBuffer sb = new StringBuffer();
        StringBuffer sbstart = new StringBuffer();

        sbstart.append("update apvdb.sdaowner.snapshot" + Utilities.whichDBtable + " set ");
        new ReArm(false);
        if (!d.startEvent.equals("")) {
            havechanges = true;
        } 
        if (d.array_index != -99) {
            havechanges = true;
        } 
        if (d.pretriggered != -99) {
            havechanges = true;
        }
        if (d.duration != -99) {
            havechanges = true;
        }
        if (d.rate_hz != -99) {
            havechanges = true;
        }
        if (!havechanges) {
            Utilities.informationMsg("Didn't get any changed values to update the table");
            return true;
        }
        // Shared tail of every row's statement: the modifying user, the current date, and the
        // start of the WHERE clause.
        StringBuffer modString = new StringBuffer();
        modString.append(", modified_by='");
        modString.append(Utilities.username);
        modString.append("', modified_date='");
        modString.append(Utilities.currentDate());
        modString.append("' where ");
        String pref = "both";
        StringBuffer sbMaster = new StringBuffer();
        ArrayList<DefaultMutableTreeNode> newUndoRemove = new ArrayList<DefaultMutableTreeNode>();
        // Builds one UPDATE per selected row, each limited to that row's atom_index and case_no,
        // and appends them all to sbMaster for a single commit.
        for (int i=0; i<inds.length; i++) {
            havechanges = false;
            sb.setLength(0);
            sb.append(sbstart);
            Vector<Serializable> row = rowdata.elementAt(inds[i]);
            DeviceFTPNodeInfo node = (DeviceFTPNodeInfo) row.elementAt(3);
            // Start from the node's own timing and event, then let any value set in d win, e.g.
            // node duration 10, rate 100, event E1 with d duration 20 and rate -99 gives
            // getSpecString(20, 100, E1, ...).
            int duration = node.duration;
            double rate = node.rate_hz;
            String event = node.startEvent;
            if (d.array_index != -99) {
                if (havechanges) {
                    sb.append(", ");
                }
                sb.append("array_index=");
                sb.append(d.array_index);
                havechanges = true;
            } 
            if (!d.startEvent.equals("")) {
                event = d.startEvent;
            }
            if (d.duration != -99) {
                duration = d.duration;
            }
            if (d.rate_hz != -99) {
                rate = d.rate_hz;
            }
            String rec = Utilities.getSpecString(duration, rate, event, Utilities.TRUE, pref);
            if (havechanges) {
                sb.append(", ");
            }
            // specification is written for every row, even when only array_index or pretriggered
            // changed, because it is rebuilt from the merged values.
            sb.append("specification='");
            sb.append(quoteLiteral(rec));
            sb.append("'");

            if (d.pretriggered != -99) {
                if (havechanges) {
                    sb.append(", ");
                }
                sb.append("pretriggered=");
                sb.append(d.pretriggered);
                havechanges = true;
            }
            sb.append(modString);
            sb.append(" (atom_index=");
            sb.append(node.atom_index);
            sb.append(" and case_no=");
            sb.append(node.case_no);
            sb.append(") ");
            // The clone is taken after the modified stamp is set but before the edited fields are
            // copied in, so it holds the old values with the new stamp.
            node.modified = Utilities.username;
            node.modifiedDate = Utilities.currentDate();
            newUndoRemove.add((DeviceFTPNodeInfo) node.clone());
            sbMaster.append(sb);
        }
        int count = -1;
        // The count is negative on failure and zero when no table rows changed; either way the
        // method returns false and the undo lists keep their previous contents.
        count = Utilities.commitToDB (sbMaster.toString());	
        if (count < 0) {
           System.out.println("Commiting the following command to the database failed:");
          System.out.println(sb.toString());
           Utilities.errorMsg("Commiting to the database failed");
           return false;
        } else if (count == 0) {
           System.out.println("Commiting the following command to the database failed - no changes were made to the table:");
          System.out.println(sb.toString());
           Utilities.errorMsg("Commiting to the database failed - no changes were made to the table");
           return false;
        }
        // The in-memory nodes change only after a successful commit; undoListAdd holds these live
        // nodes, not copies.
        undoListRemove = newUndoRemove;
        undoListAdd.clear();
        for (int i=0; i<inds.length; i++) {
            Vector<Serializable> row = rowdata.elementAt(inds[i]);
            DeviceFTPNodeInfo node = (DeviceFTPNodeInfo) row.elementAt(3);
            if (d.array_index != -99) {
                node.array_index = d.array_index;
            }
            if (!d.startEvent.equals("")) {
               node.startEvent = d.startEvent;
            }
            if (d.pretriggered != -99) {
                node.pretriggered = d.pretriggered;
            }
            if (d.duration != -99) {
                node.duration = d.duration;
            }
            if (d.rate_hz != -99) {
                node.rate_hz = d.rate_hz;
            }
            undoListAdd.add(node);
        }
        // The audit trail gets the before snapshots and the after nodes.
        Utilities.auditTrail(undoListRemove, undoListAdd, Utilities.AUDITUPDATE);
        undoButton.setEnabled(true);
        return true;
    }
    /**
     * E.g. with five rows, index 0 turns prev off and next on, index 4 turns prev on and next off,
     * and a single-row table turns both off.
     */
    private void updateGotoEnableButtons (int indx) {
        if (indx != 0) {
            prevButton.setEnabled(true);
        } else {
            prevButton.setEnabled(false);
        }
        if (indx == resultsTable.getRowCount() - 1) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }
    }
    /**
     * Unlike the snapshot and FTP paths, scalar edits go out as one UPDATE whose SET list holds
     * only the changed fields and whose WHERE clause ORs one atom_index and case_no pair per
     * selected row. An empty dataEvent and a length or offset of -99 mean leave unchanged.
     */
    private boolean updateScalarSelections (DeviceScalarNodeInfo d) {
        if (resultsTable.getSelectedRowCount() <= 0) {
            Utilities.errorMsg("No devices have been selected for editing.\n"
               + "Please select devices of the same type to edit.");
            return false;
        }
        if (!checkSelections()) {
            Utilities.errorMsg("Devices of multiple types have been selected.\n"
               + "Please select devices of the same type to edit.");
            return false;
        }
        int [] inds = resultsTable.getSelectedRows();
        boolean havechanges = false;
        StringBuffer sb = new StringBuffer();

        sb.append("update apvdb.sdaowner.scalar" + Utilities.whichDBtable + " set ");
        if (!d.dataEvent.equals("")) {
           sb.append("data_event='");
           sb.append(quoteLiteral(d.dataEvent));
           sb.append("'");
           havechanges = true;
        } 
        if (d.length != -99) {
           if (havechanges) {
              sb.append(", ");
           }            
           sb.append("length = ");
           sb.append(d.length);
           havechanges = true;
        } 
        if (d.offset != -99) {
           if (havechanges) {
              sb.append(", ");
           }
           sb.append("offset = ");
           sb.append(d.offset);
           havechanges = true;
        }
        if (!havechanges) {
           Utilities.informationMsg("Didn't get any changed values to update the table");
           return true;
        }
        // havechanges is true here, so at least one field precedes this comma.
        sb.append(", modified_by='");
        sb.append(Utilities.username);
        sb.append("', modified_date='");
        sb.append(Utilities.currentDate());
        sb.append("' where ");
        String orString = "";
        ArrayList<DefaultMutableTreeNode> newUndoRemove = new ArrayList<DefaultMutableTreeNode>();
        // With rows atom 12 case 1 and atom 15 case 2 the clause becomes (atom_index=12 and
        // case_no=1) or (atom_index=15 and case_no=2).
        for (int i=0; i<inds.length; i++) {
            Vector<Serializable> row = rowdata.elementAt(inds[i]);
            DeviceScalarNodeInfo node = (DeviceScalarNodeInfo) row.elementAt(3);
            sb.append(orString);
            sb.append(" (atom_index=");
            sb.append(node.atom_index);
            sb.append(" and case_no=");
            sb.append(node.case_no);
            sb.append(")");
            orString = " or ";
            node.modified = Utilities.username;
            node.modifiedDate = Utilities.currentDate();
            newUndoRemove.add((DeviceScalarNodeInfo) node.clone());
        }
        int count = -1;
        count = Utilities.commitToDB (sb.toString());	
        if (count < 0) {
           System.out.println("Commiting the following command to the database failed:");
          System.out.println(sb.toString());
           Utilities.errorMsg("Commiting to the database failed");
           return false;
        } else if (count == 0) {
           System.out.println("Commiting the following command to the database failed - no changes were made to the table:");
          System.out.println(sb.toString());
           Utilities.errorMsg("Commiting to the database failed - no changes\n"
               + "were made to the table");
           return false;
        }
        undoListRemove = newUndoRemove;
        undoListAdd.clear();
        // Copies the new values into the live nodes only after the commit succeeded, and records
        // them as the after list for undo and audit.
        for (int i=0; i<inds.length; i++) {
            Vector<Serializable> row = rowdata.elementAt(inds[i]);
            DeviceScalarNodeInfo node = (DeviceScalarNodeInfo) row.elementAt(3);
            if (!d.dataEvent.equals("")) {
                node.dataEvent = d.dataEvent;
            }
            if (d.length != -99) {
                node.length = d.length;
            } 
            if (d.offset != -99) {
                node.offset = d.offset;
            }
            undoListAdd.add(node);
        }
        Utilities.auditTrail(undoListRemove, undoListAdd, Utilities.AUDITUPDATE);
        undoButton.setEnabled(true);
        return true;
    }
    /**
     * Same flow as updateFTPSelections(): recheck the selection, skip when nothing is set, build
     * one UPDATE per row with a rebuilt specification, commit all at once, then update the nodes
     * and undo lists. Here the rate is an int and getSpecString is passed Utilities.FALSE instead
     * of TRUE.
     */
    private boolean updateSnapshotSelections (DeviceSnapshotNodeInfo d) {
        if (resultsTable.getSelectedRowCount() <= 0) {
            Utilities.errorMsg("No devices have been selected for editing.\n"
               + "Please select devices of the same type to edit.");
            return false;
        }
        if (!checkSelections()) {
            Utilities.errorMsg("Devices of multiple types have been selected.\n"
               + "Please select devices of the same type to edit.");
            return false;
        }
        int [] inds = resultsTable.getSelectedRows();
        boolean havechanges = false;
        StringBuffer sb = new StringBuffer();
        StringBuffer sbstart = new StringBuffer();

        sbstart.append("update apvdb.sdaowner.snapshot" + Utilities.whichDBtable + " set ");
        new ReArm(false);
        if (!d.startEvent.equals("")) {
            havechanges = true;
        } 
        if (d.array_index != -99) {
            havechanges = true;
        } 
        if (d.pretriggered != -99) {
            havechanges = true;
        }
        if (d.duration != -99) {
            havechanges = true;
        }
        if (d.rate_hz != -99) {
            havechanges = true;
        }
        if (!havechanges) {
            Utilities.informationMsg("Didn't get any changed values to update the table");
            return true;
        }
        StringBuffer modString = new StringBuffer();
        modString.append(", modified_by='");
        modString.append(Utilities.username);
        modString.append("', modified_date='");
        modString.append(Utilities.currentDate());
        modString.append("' where ");
        String pref = "both";
        StringBuffer sbMaster = new StringBuffer();
        ArrayList<DefaultMutableTreeNode> newUndoRemove = new ArrayList<DefaultMutableTreeNode>();
        for (int i=0; i<inds.length; i++) {
            havechanges = false;
            sb.setLength(0);
            sb.append(sbstart);
            Vector<Serializable> row = rowdata.elementAt(inds[i]);
            DeviceSnapshotNodeInfo node = (DeviceSnapshotNodeInfo) row.elementAt(3);
            // Merge per row: values set in d replace the node's own duration, rate and event
            // before the specification string is rebuilt.
            int duration = node.duration;
            int rate = node.rate_hz;
            String event = node.startEvent;
            if (d.array_index != -99) {
                if (havechanges) {
                    sb.append(", ");
                }
                sb.append("array_index=");
                sb.append(d.array_index);
                havechanges = true;
            } 
            if (!d.startEvent.equals("")) {
                event = d.startEvent;
            }
            if (d.duration != -99) {
                duration = d.duration;
            }
            if (d.rate_hz != -99) {
                rate = d.rate_hz;
            }
            String rec = Utilities.getSpecString(duration, rate, event, Utilities.FALSE, pref);
            if (havechanges) {
                sb.append(", ");
            }
            sb.append("specification='");
            sb.append(quoteLiteral(rec));
            sb.append("'");

            if (d.pretriggered != -99) {
                if (havechanges) {
                    sb.append(", ");
                }
                sb.append("pretriggered=");
                sb.append(d.pretriggered);
                havechanges = true;
            }
            sb.append(modString);
            sb.append(" (atom_index=");
            sb.append(node.atom_index);
            sb.append(" and case_no=");
            sb.append(node.case_no);
            sb.append(") ");
            node.modified = Utilities.username;
            node.modifiedDate = Utilities.currentDate();
            newUndoRemove.add((DeviceSnapshotNodeInfo) node.clone());
            sbMaster.append(sb);
        }
        System.out.println("What is my string '" + sbMaster + "'");
        int count = -1;
        count = Utilities.commitToDB (sbMaster.toString());	
        if (count < 0) {
           System.out.println("Commiting the following command to the database failed:");
          System.out.println(sb.toString());
           Utilities.errorMsg("Commiting to the database failed");
           return false;
        } else if (count == 0) {
           System.out.println("Commiting the following command to the database failed - no changes were made to the table:");
          System.out.println(sb.toString());
           Utilities.errorMsg("Commiting to the database failed - no changes were made to the table");
           return false;
        }
        // The before snapshots become the undo source; the live nodes updated below become the
        // after list.
        undoListRemove = newUndoRemove;
        undoListAdd.clear();
        for (int i=0; i<inds.length; i++) {
            Vector<Serializable> row = rowdata.elementAt(inds[i]);
            DeviceSnapshotNodeInfo node = (DeviceSnapshotNodeInfo) row.elementAt(3);
            if (d.array_index != -99) {
                node.array_index = d.array_index;
            }
            if (!d.startEvent.equals("")) {
               node.startEvent = d.startEvent;
            }
            if (d.pretriggered != -99) {
                node.pretriggered = d.pretriggered;
            }
            if (d.duration != -99) {
                node.duration = d.duration;
            }
            if (d.rate_hz != -99) {
                node.rate_hz = d.rate_hz;
            }
            undoListAdd.add(node);
        }
        Utilities.auditTrail(undoListRemove, undoListAdd, Utilities.AUDITUPDATE);
        undoButton.setEnabled(true);
        return true;
    }
}
