/*
 * Shows the activity log as a read-only, sortable table in a non-modal dialog, so the main window
 * stays usable while it is open. The dialog builds its toolbar and entry-count label, then the
 * inner table. The table's createTableModel reads every row of the log result set from the
 * database access object, parses the date text into Date values and numbers the entries. A
 * TableRowSorter with explicit comparators is installed on each model, both in the constructor and
 * on refresh, so the entry and date columns sort by value rather than by text.
 */
package gov.velvetro.controls.applications.BossOSchedule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

/**
 * Shows the activity log entries.
 */
public class BOSLogDBDialog extends JDialog implements ActionListener {

    /**
     * Inner class for log entry view table.
     */
    private class LogDBTable extends JTable {

        /**
         * Column order matters: the sorter comparators target index 0 for the entry number and
         * index 1 for the date.
         */
        private String[] tableColumnNames =        { "Entry", "Date", "User", "Machine", "Action", "Description"};
        
        private LogDBTable() {
            
            setModel(createTableModel());
            setAutoCreateRowSorter(true);
            setFillsViewportHeight(true);
            setDragEnabled(false);
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            setRowSelectionAllowed(true);
            setToolTipText("View Activity Log Entries");
            getTableHeader().setReorderingAllowed(false);
            setGridColor(Constants.COLOR_BORDERS);
            setRowHeight(25);

            // Set explicit comparators for the entry number and date columns.
            Comparator<Integer> integerComparator = new Comparator<Integer>() {
                @Override
                public int compare(Integer i0, Integer i1) { return i0.compareTo(i1); }
            };
            Comparator<Date> dateComparator = new Comparator<Date>() {
                @Override
                public int compare(Date i0, Date i1) { return i0.compareTo(i1); }
            };
            // This sorter replaces the one created by setAutoCreateRowSorter above.
            TableRowSorter<DefaultTableModel> logDBSorter = new TableRowSorter<DefaultTableModel>((DefaultTableModel)getModel()); 
            logDBSorter.setComparator(0, (Comparator<?>) integerComparator);
            logDBSorter.setComparator(1, (Comparator<?>) dateComparator);
            setRowSorter(logDBSorter);
            
            // Fixed maximum widths on the first five columns leave the spare width to the
            // description column, since the dialog turns horizontal scrolling off.
            getColumnModel().getColumn(0).setPreferredWidth(50);
            getColumnModel().getColumn(0).setMaxWidth(50);
            getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(1).setPreferredWidth(150);
            getColumnModel().getColumn(1).setMaxWidth(150);
            getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(2).setPreferredWidth(100);
            getColumnModel().getColumn(2).setMaxWidth(100);
            getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(3).setPreferredWidth(100);
            getColumnModel().getColumn(3).setMaxWidth(100);
            getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(4).setPreferredWidth(125);
            getColumnModel().getColumn(4).setMaxWidth(125);
            getColumnModel().getColumn(4).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(5).setCellRenderer(new BOSTableCellRenderer());
            
        }

        // Build table. Each row in result set is one log entry.
        private DefaultTableModel createTableModel() {
            
            DefaultTableModel tableModel = new DefaultTableModel();
            tableModel.setColumnIdentifiers(tableColumnNames);
            // Rows enter the model in the order the result set returns them.
            ResultSet resultSet = BossOSchedule.main.getDBAccess().getLogEntries();
            try {
                int rowCount = 0;
                while(resultSet.next()) {
                    // The entry number starts as a placeholder 0 and is filled in after all rows
                    // are read. The date text is parsed with Constants.SQL_DATE_FORMAT_FINE, so a
                    // date in any other format throws and ends the read.
                    Object[] insert = { new Integer(0),
                                        Constants.SQL_DATE_FORMAT_FINE.parse(resultSet.getString("date")),
                                        resultSet.getString("userName"),
                                        resultSet.getString("machineName"),
                                        resultSet.getString("action"),
                                        resultSet.getString("description")
                                      };
                    tableModel.insertRow(rowCount++, insert);
                }
                // Update numbering.
                for(int j=0; j < tableModel.getRowCount(); j++) {
                    // Numbers run down from the row count: with 4 entries, model rows 0 to 3 get
                    // 4, 3, 2 and 1, so the first row read carries the highest number.
                    tableModel.setValueAt((Integer)tableModel.getRowCount() - j, j, 0);  
                }
            } catch (Exception ex) {
                // On any failure the error is reported and the dialog disposed. The model is still
                // returned with whatever rows were read before the failure, and the label shows
                // that count.
                ex.printStackTrace();
                BossOSchedule.reportError(ex, "Could not retrieve all or any log DB info.", this, true, true);
                BOSLogDBDialog.this.dispose();    
            }
            // reportStatisticsLabel must already exist here; the dialog constructor ensures this
            // by creating it before the table.
            reportStatisticsLabel.setText("Entry Count:  " + tableModel.getRowCount() );
            return tableModel;
        }

        /**
         * Column classes come from the first view row's values, giving Integer, Date and String to
         * the renderers.
         */
        @Override 
        public Class<?> getColumnClass(int c) { return getValueAt(0, c).getClass(); }

        // No cell editing allowed.
        @Override 
        public boolean isCellEditable(int row, int column) { return false; }
        
        // Refresh table data.
        public void updateTable() {
            // setModel rebuilds the columns from the new model and loses widths and renderers, so
            // these are all set again below just as in the constructor.
            setModel(createTableModel());
            Comparator<Integer> integerComparator = new Comparator<Integer>() {
                @Override
                public int compare(Integer i0, Integer i1) { return i0.compareTo(i1); }
            };
            Comparator<Date> dateComparator = new Comparator<Date>() {
                @Override
                public int compare(Date i0, Date i1) { return i0.compareTo(i1); }
            };
            // The new model gets a default sorter, so apply the comparators again.
            TableRowSorter<DefaultTableModel> logDBSorter = new TableRowSorter<DefaultTableModel>((DefaultTableModel)getModel());
            logDBSorter.setComparator(0, (Comparator<?>) integerComparator);
            logDBSorter.setComparator(1, (Comparator<?>) dateComparator);
            setRowSorter(logDBSorter);
            
            getColumnModel().getColumn(0).setPreferredWidth(50);
            getColumnModel().getColumn(0).setMaxWidth(50);
            getColumnModel().getColumn(0).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(1).setPreferredWidth(150);
            getColumnModel().getColumn(1).setMaxWidth(150);
            getColumnModel().getColumn(1).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(2).setPreferredWidth(100);
            getColumnModel().getColumn(2).setMaxWidth(100);
            getColumnModel().getColumn(2).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(3).setPreferredWidth(100);
            getColumnModel().getColumn(3).setMaxWidth(100);
            getColumnModel().getColumn(3).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(4).setPreferredWidth(125);
            getColumnModel().getColumn(4).setMaxWidth(125);
            getColumnModel().getColumn(4).setCellRenderer(new BOSTableCellRenderer());
            getColumnModel().getColumn(5).setCellRenderer(new BOSTableCellRenderer());
            
        }
    }

    private JScrollPane tableScrollPane;
    private LogDBTable logDBTable;
    private JLabel reportStatisticsLabel; 

    public BOSLogDBDialog() {
        
        setIconImage((new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif"))).getImage());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setSize(650, 500);
        setResizable(true);
        setLayout(new BorderLayout(5, 5));
        setTitle("Boss-O-Schedule:  Activity Log");
        setLocationRelativeTo(BossOSchedule.main);
        // Because the dialog is non-modal, setVisible at the end returns at once, and the log can
        // stay open beside the main window.
        setModal(false);

        // Create dialog's toolbar. Height is taken from the main window toolbar.
        JToolBar toolBar = new JToolBar();
        // Only the height is used, copied from the main window's toolbar; BorderLayout stretches
        // the width.
        toolBar.setPreferredSize(new Dimension(20, ((JToolBar) BossOSchedule.main.getWidget("ToolBar").getComponents()[0]).getHeight()));
        toolBar.setFloatable(false);
        add(toolBar, BorderLayout.NORTH);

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
        
        // Created before the table because createTableModel writes the entry count into it.
        reportStatisticsLabel = new JLabel("Entry Count:  ");
        reportStatisticsLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        tablePanel.add(reportStatisticsLabel, BorderLayout.SOUTH);
        
        logDBTable = new LogDBTable();
        tableScrollPane = new JScrollPane(logDBTable);
        tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        tablePanel.add(tableScrollPane, BorderLayout.CENTER);

        add(tablePanel);

        setVisible(true);

    }
    
    @Override
    public void actionPerformed(ActionEvent e) {

        // Refresh is the only command this dialog registers.
        if(e.getActionCommand() == "REFRESH") {
            logDBTable.updateTable();
        }
    }


}
