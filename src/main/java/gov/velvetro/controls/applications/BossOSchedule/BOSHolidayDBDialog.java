/*
 * Shows the holiday list from BossOSchedule.main.getHolidays in a sortable table and lets a user
 * with permission level 3 edit cells, add rows and tick rows for deletion. The dialog constructor
 * builds the toolbar and the shared count label first, then the inner table. The table's
 * createTableModel copies each holiday into a new DefaultTableModel behind an unticked checkbox
 * column and writes the row count into that label. Toolbar buttons are routed through
 * actionPerformed by action command: refresh rebuilds the model from the holiday source, delete
 * removes ticked rows after confirmation, and add puts a blank row at the top.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog for editing the holiday DB entries.
 */
public class BOSHolidayDBDialog extends JDialog implements ActionListener {

    /**
     * Inner class for holiday entry edit table.
     */
    private class HolidayDBTable extends JTable {
        
        /**
         * Header texts by column index. Index 0 is blank because that column holds only the delete
         * checkbox, and validateTable uses this array to name the column in its error message.
         */
        private String[] tableColumnNames =     { "", "Holiday Name", "Holiday Date", "Paid"};
        
        private HolidayDBTable() {
            
            // createTableModel writes to reportStatisticsLabel, so the outer dialog must create
            // that label before constructing this table.
            setModel(createTableModel());
            // Once a header is clicked, the auto-created sorter makes view row indexes differ from
            // model indexes, which is why the delete handler converts them.
            setAutoCreateRowSorter(true);
            setFillsViewportHeight(true);
            setDragEnabled(false);
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            setToolTipText("Edit Holiday DB Entries");
            getTableHeader().setReorderingAllowed(false);
            // Rows are marked for deletion through the checkbox column rather than by selecting
            // them.
            setRowSelectionAllowed(false);
            setGridColor(Constants.COLOR_BORDERS);
            setRowHeight(25);

            // A checkbox editor on column 0 lets a click toggle the Boolean that the delete action
            // tests, and the 25 pixel cap keeps that column just wide enough for the box.
            getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
            getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(0).setMaxWidth(25);
            getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(3).setPreferredWidth(30);
            getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
            
            // Start editing on a single click.
            ((DefaultCellEditor)getDefaultEditor(String.class)).setClickCountToStart(1);
        }

        // Creates working copy of holiday DB, see BossOSchedule.getHolidays.
        private DefaultTableModel createTableModel() {
            // A fresh model is built on each call, so when updateTable swaps it in, any edits held
            // in the previous model are dropped.
            DefaultTableModel tableModel = new DefaultTableModel();
            tableModel.setColumnIdentifiers(tableColumnNames);
 
            // Get a copy of current holiday db.
            Object holidays[][] = BossOSchedule.main.getHolidays();
            
            // Each holiday becomes one table row: an unticked Boolean for column 0, followed by
            // the first three values of that holiday. A source of 3 holidays yields 3 rows and a
            // label reading "Holiday Entries Count:  3". An empty source leaves the model with
            // headers only.
            for(int i=0; i < holidays.length; i++) {
                tableModel.insertRow(i, new Object[] {new Boolean(false), holidays[i][0], 
                                                     holidays[i][1], holidays[i][2] });
            }
            reportStatisticsLabel.setText("Holiday Entries Count:  " + tableModel.getRowCount() );
            return tableModel;
        }

        /**
         * The class comes from the value currently in the first view row, so column 0 reports
         * Boolean and gets checkbox handling, while the other columns report the class of their
         * first value.
         */
        @Override 
        public Class getColumnClass(int c) { return getValueAt(0, c).getClass(); }
        
        // Allow cell edit based on user privileges.
        @Override 
        public boolean isCellEditable(int row, int column) {
            // Editing is all or nothing per user: permission level 3 may edit every cell, and any
            // other level sees a read-only table.
            if(BossOSchedule.main.getUserPermissions() == 3) {
                return true; 
            } else {
                return false;
            }
        }
        
        // Refresh table data.
        public void updateTable() {

            // setModel rebuilds the column model from the new data model and discards renderers,
            // editors and widths, so each of them is set again below exactly as in the
            // constructor.
            setModel(createTableModel());
            getColumnModel().getColumn(0).setCellEditor(new DefaultCellEditor(new JCheckBox()));
            getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(0).setMaxWidth(25);
            getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(3).setPreferredWidth(30);
            getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
            
            // Start editing on a single click.
            ((DefaultCellEditor)getDefaultEditor(String.class)).setClickCountToStart(1);
            
        }
        
        // Very basic cell value not null check.
        public boolean validateTable() {

            // Checks every cell, column by column, and shows one error dialog per null or empty
            // cell instead of stopping at the first. The result is false if any cell failed. The
            // row number in the message is the zero-based view index.
            Boolean valid = true;
            for(int column=0; column < getColumnCount(); column++) {
                for(int row=0; row < getRowCount(); row++) {
                    if(getValueAt(row, column) == null || getValueAt(row, column).toString().isEmpty() ||
                            getValueAt(row, column).toString().length() == 0) {
                        JOptionPane.showMessageDialog(BOSHolidayDBDialog.this, "Row: " + row + "Column: " + tableColumnNames[column] + " cell must not be empty!", 
                                "Boss-O-Schedule:   Error", JOptionPane.ERROR_MESSAGE);
                        valid = false;
                    }
                }
            }
            return valid;
        }
    }

    private HolidayDBTable holidayDBTable;
    private JScrollPane tableScrollPane;
    /**
     * Shared with the inner table, which rewrites its text whenever it builds a model.
     */
    private JLabel reportStatisticsLabel; 

    public BOSHolidayDBDialog() {
        
        setIconImage((new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif"))).getImage());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(650, 500);
        setResizable(true);
        setLayout(new BorderLayout(5, 5));
        setTitle("Boss-O-Schedule:  Edit Holidays DB");
        setLocationRelativeTo(BossOSchedule.main);
        // Because the dialog is modal, the setVisible call at the end of this constructor blocks
        // until the dialog is closed.
        setModal(true);

        // Create dialog's toolbar. Height is taken from the main window toolbar.
        JToolBar toolBar = new JToolBar();
        // BorderLayout stretches the north component across the full width, so only the height
        // matters here. That height is copied from the first component of the main window's
        // ToolBar widget.
        toolBar.setPreferredSize(new Dimension(20, ((JToolBar) BossOSchedule.main.getWidget("ToolBar").getComponents()[0]).getHeight()));
        toolBar.setFloatable(false);
        add(toolBar, BorderLayout.NORTH);

        JButton saveAndCloseButton = new JButton();
        saveAndCloseButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Save24.gif")));
        saveAndCloseButton.setToolTipText("Save And Exit");
        saveAndCloseButton.setSize(24, 24);
        saveAndCloseButton.setFocusable(false);
        saveAndCloseButton.setMargin(new Insets(0, 0, 0, 0));
        saveAndCloseButton.setActionCommand("SAVE");
        saveAndCloseButton.addActionListener(this);
        toolBar.add(saveAndCloseButton);
        // Save, delete and add are disabled unless the user's permission level is 3, while refresh
        // stays available to everyone.
        if(BossOSchedule.main.getUserPermissions() != 3) {
            saveAndCloseButton.setEnabled(false);
        }   
        
        JButton deleteSelectedButton = new JButton();
        deleteSelectedButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Delete24.gif")));
        deleteSelectedButton.setToolTipText("Delete Selected DB Entries");
        deleteSelectedButton.setPreferredSize(new Dimension(24, 24));
        deleteSelectedButton.setFocusable(false);
        deleteSelectedButton.setMargin(new Insets(0, 0, 0, 0));
        deleteSelectedButton.setActionCommand("DELETE");
        deleteSelectedButton.addActionListener(this);
        toolBar.add(deleteSelectedButton);
        if(BossOSchedule.main.getUserPermissions() != 3) {
            deleteSelectedButton.setEnabled(false);
        }

        JButton addEntryButton = new JButton();
        addEntryButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Add24.gif")));
        addEntryButton.setToolTipText("Add Holiday DB Entry");
        addEntryButton.setSize(24, 24);
        addEntryButton.setFocusable(false);
        addEntryButton.setMargin(new Insets(0, 0, 0, 0));
        addEntryButton.setActionCommand("ADD");
        addEntryButton.addActionListener(this);
        toolBar.add(addEntryButton);
        if(BossOSchedule.main.getUserPermissions() != 3) {
            addEntryButton.setEnabled(false);
        }

        toolBar.addSeparator(new Dimension (10,10));
        
        JButton refreshButton = new JButton();
        refreshButton.setIcon(new ImageIcon(this.getClass().getResource("Graphics/Refresh24.gif")));
        refreshButton.setToolTipText("Refresh");
        refreshButton.setSize(24, 24);
        refreshButton.setFocusable(false);
        refreshButton.setMargin(new Insets(0, 0, 0, 0));
        refreshButton.setActionCommand("REFRESH");
        refreshButton.addActionListener(this);
        toolBar.add(refreshButton);

        // Create a scroll pane and add table to it.
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout(5, 5));
        tablePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // Created before the table because createTableModel writes the row count into it.
        reportStatisticsLabel = new JLabel("Holiday Entries Count:  ");
        reportStatisticsLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        tablePanel.add(reportStatisticsLabel, BorderLayout.SOUTH);
        
        holidayDBTable = new HolidayDBTable();
        tableScrollPane = new JScrollPane(holidayDBTable);
        tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        add(tablePanel);

        setVisible(true);

    }
    
    @Override
    public void actionPerformed(ActionEvent e) {

        // Dispatch is on the action command string each button was given in the constructor.
        if(e.getActionCommand() == "REFRESH") {
            holidayDBTable.updateTable();
        } else if(e.getActionCommand() == "DELETE" ) {
            // Check if any records selected before prompting.
            Boolean entriesSelected = false;
            // This first pass only looks for any ticked checkbox, so the user is not asked to
            // confirm when nothing would be deleted.
            for(int i=0; i < holidayDBTable.getRowCount(); i++) {
                if((Boolean)holidayDBTable.getValueAt(i, 0) == true) {
                    entriesSelected = true;
                    break;
                }
            }
            if(entriesSelected) {
                // Only a Yes answer deletes; No, Cancel or closing the prompt leaves every row in
                // place.
                if(JOptionPane.showConfirmDialog(BOSHolidayDBDialog.this, "Really? Delete Entry(s)?", "Boss-O-Schedule:  Prompt", JOptionPane.YES_NO_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
                    // Walks view rows from last to first so that removing a row does not shift the
                    // indexes of rows still to be checked. With ticks on view rows 1 and 3, row 3
                    // goes first and row 1 is still at index 1 when reached.
                    for(int i=holidayDBTable.getRowCount() - 1; i >= 0; i--) {
                        if((Boolean)holidayDBTable.getValueAt(i, 0) == true) {
                            // View index may differ from model index when the table is sorted.
                            ((DefaultTableModel)holidayDBTable.getModel()).removeRow(holidayDBTable.convertRowIndexToModel(i));
                        }
                    }
                }
            } else {
                JOptionPane.showMessageDialog(BOSHolidayDBDialog.this, "No DB entry selected for deletion.", 
                        "Boss-O-Schedule:  Error", JOptionPane.ERROR_MESSAGE);
            }
        } else if(e.getActionCommand() == "ADD") {
            ((DefaultTableModel)holidayDBTable.getModel()).insertRow(0, new Object[] {Boolean.valueOf(false), "", "", ""});
            // The blank row goes in at model index 0 with an unticked box and empty text. The
            // viewport is then scrolled to the top, where that row appears while the table is
            // unsorted.
            tableScrollPane.getViewport().setViewPosition(new Point(0 ,0));
        }
    }


}
