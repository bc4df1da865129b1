package gov.velvetro.controls.applications.Booster.LinacTripReports;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;

/**
 * The report notes view dialog what displays a particular report and offers the ability to delete particular notes.
 */
public class LTRNotesViewDialog extends JDialog {
    /** Use US (English) date format */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
    /** Date column renderer */
    private final TableCellRenderer dateColumnRenderer = new DateRenderer();
    /** General database access error string */
    private final String viewError = "Error viewing Linac Trip Notes database: ";
    /** Delete notes database access error string */
    private final String deleteError = "Error deleting records in Linac Trip Notes database: ";
    /** The report name as stored in the database. */
    private final String theReport;
    /** Notes selected for deletion */
    private int[] selectedNotesRows = null;
    /** Delete notes button */
    private JButton buttonDeleteSelection;
    /** Exit dialog button */
    private JButton buttonExit;
    /** Filter request button */
    private JButton buttonShow;
    /** Dialog selection start date */
    private JFormattedTextField fromDateFormattedField;
    /** Display text */
    private JLabel jLabel1;
    /** Display text */
    private JLabel jLabel2;
    /** Selection container */
    private JPanel jPanel1;
    /** Display table container */
    private JScrollPane jScrollPane1;
    /** Display table */
    private JTable notesTable;
    /** Dialog selection end date */
    private JFormattedTextField toDateFormattedField;
    
    /**
     * Constructor. 
     * Creates the notes view options panel.
     * @see javax.swing.JDialog
     * @param parent The parent Frame.  Makes this a dependent Dialog.
     * @param modal Modality flag. True for mode, false for non-modal.
     * @param theReport The report name as stored in the database.
     */
    public LTRNotesViewDialog(Frame parent, boolean modal, String theReport) {
        super(parent, modal);
        // The fields and table must exist before viewFilteredReport reads them.
        this.initComponents();
        
        // Set before the title and the first query, both of which use it.
        this.theReport = theReport;
        this.setTitle("View " + this.theReport + " Notes");

        //Populate the table.  Without filters the whole report is retrieved from the database.
        this.viewFilteredReport();
    }

    /**
     * Notes view panel initialization.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        fromDateFormattedField = new JFormattedTextField();
        toDateFormattedField = new JFormattedTextField();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        buttonShow = new JButton();
        jScrollPane1 = new JScrollPane();
        notesTable = new JTable();
        buttonDeleteSelection = new JButton();
        buttonExit = new JButton();

        // Closing only disposes this dialog; the test main adds its own exit on close.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Input follows the default locale's short date style, and the field's text, not its
        // parsed Date, is what goes into the query.
        fromDateFormattedField.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(DateFormat.getDateInstance(DateFormat.SHORT))));
        // Losing focus clears text that does not parse, so no bad date reaches the filter.
        fromDateFormattedField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                fromDateFocusLost(evt);
            }
        });

        toDateFormattedField.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(DateFormat.getDateInstance(DateFormat.SHORT))));
        toDateFormattedField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                toDateFocusLost(evt);
            }
        });

        jLabel1.setText("Display from: ");
        jLabel2.setText("to: ");

        buttonShow.setText("Filter");
        // Runs only on a mouse click; pressing the button from the keyboard fires no MouseEvent.
        buttonShow.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                actionFilter(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fromDateFormattedField, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(toDateFormattedField, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 18, Short.MAX_VALUE)
                        .addComponent(buttonShow)
                        .addContainerGap()
                    )
            );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel1)
                        .addComponent(fromDateFormattedField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel2)
                        .addComponent(toDateFormattedField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(buttonShow)
                    )
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
            );

        // Two read-only columns shown until the first query result replaces this model; it stays
        // only if that query fails.
        notesTable.setModel(new DefaultTableModel(
                new Object [][] {},
                new String [] {
                    "Date", "Notes"
                }
            ) {
                Class[] types = new Class [] {
                    java.lang.Object.class, java.lang.String.class
                };
                boolean[] canEdit = new boolean [] {
                    false, false
                };

                public Class getColumnClass(int columnIndex) {
                    return types [columnIndex];
                }

                public boolean isCellEditable(int rowIndex, int columnIndex) {
                    return canEdit [columnIndex];
                }
            }
        );
        // The selection is recorded on mouse click only, so a selection changed from the keyboard
        // is not picked up.
        notesTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                actionRowSelected(evt);
            }
        });
        jScrollPane1.setViewportView(notesTable);

        buttonDeleteSelection.setText("Delete Selected Entry");
        buttonDeleteSelection.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                actionDeleteSelection(evt);
            }
        });

        buttonExit.setText("Exit");
        buttonExit.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                actionExit(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap(184, Short.MAX_VALUE)
                        .addComponent(buttonDeleteSelection)
                        .addGap(18, 18, 18)
                        .addComponent(buttonExit)
                        .addContainerGap()
                        )
                    .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                        .addContainerGap()
                    )
            );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 186, Short.MAX_VALUE)
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(buttonExit)
                            .addComponent(buttonDeleteSelection)
                            )
                        .addContainerGap()
                    )
            );

        // Sizes the dialog to its components' preferred sizes, such as the 380 by 186 minimum
        // table area.
        pack();
    }

    /**
     * Select a date range to limit the notes display.
     * @param evt The mouse event.
     */
    private void actionFilter(MouseEvent evt) {
        this.viewFilteredReport();
    }

    /**
     * Dispose of the dialog.
     * @param evt The mouse event.
     */
    private void actionExit(MouseEvent evt) {
        this.dispose();
    }

    /**
     * Focus has been lost (user entered a new date or some text).
     * @param evt The focus event.
     */
    private void fromDateFocusLost(FocusEvent evt) {
        if (!fromDateFormattedField.isEditValid()) {
            // Both text and value are cleared so getText() returns an empty string and the filter
            // treats the date as unset.
            fromDateFormattedField.setText(null);
            fromDateFormattedField.setValue(null);
        }
    }

    /**
     * Focus has been lost (user entered a new date or some text).
     * @param evt The focus event.
     */
    private void toDateFocusLost(FocusEvent evt) {
        if (!toDateFormattedField.isEditValid()) {
            toDateFormattedField.setText(null);
            toDateFormattedField.setValue(null);
        }
    }

    /**
     * Delete notes.  Make it so.
     * @param evt The mouse event
     * @see #deleteReportNotes()
     */
    private void actionDeleteSelection(MouseEvent evt) {
        // null only before any row is clicked or right after a delete; a click that leaves nothing
        // selected gives an empty array, which gets past this check and deletes nothing.
        if (this.selectedNotesRows == null) {
            JOptionPane.showMessageDialog(this, "No Note(s) have been selected!", "Nothing Selected",JOptionPane.WARNING_MESSAGE);
        } else {
            int result = JOptionPane.showConfirmDialog(this, "Delete selected note(s)?", "Delete Report Note(s)", JOptionPane.YES_NO_OPTION);
            
            if (result == JOptionPane.YES_OPTION) {
                try {
                    this.deleteReportNotes();
                    // Cleared because the old row indices no longer match the refreshed table.
                    this.selectedNotesRows = null;
                    //Refresh the table view
                    this.viewFilteredReport();
                } catch (SQLException e) {
                    // Each row is deleted by its own statement, so rows removed before a failing
                    // one stay removed, and the selection is kept.
                    ControlsApplication.ApplicationLog(deleteError + e.getMessage());
                }
            }
        }
    }

    /**
     * Row(s) have been selected.  Gather them.
     * @param evt The mouse event.
     */
    private void actionRowSelected(MouseEvent evt) {
        // View row indices, which deleteReportNotes passes to getValueAt.
        this.selectedNotesRows = ((JTable) evt.getComponent()).getSelectedRows();
    }

    /**
     * View notes database query results.  Apply the date filter if needed.
     */
    private void viewFilteredReport() {
        try {
            //Using the data filter?
            String beginDate = fromDateFormattedField.getText();
            String endDate = toDateFormattedField.getText();
            
            // No start date shows the whole report; a start date without an end runs up to today;
            // an end date without a start is ignored.
            if (beginDate.isEmpty()) {
                this.viewReportNotes(this.theReport, null, null);
            } else if (endDate.isEmpty()) {
                // Today's date in MM/dd/yy form, ready for the " 23:59" suffix added later.
                this.viewReportNotes(this.theReport, beginDate, sdf.format(Calendar.getInstance().getTime()));
            } else {
                this.viewReportNotes(this.theReport, beginDate, endDate);
            }
        } catch (SQLException e) {
            ControlsApplication.ApplicationLog(viewError + e.getMessage());
        }
    }
    
    /**
     * Do the database query to retrieve the notes for the currently selected report.
     * @param theReport The report to be displayed.
     * @param startDate The beginning date for the display.
     * @param endDate The end date for the display.
     * @exception SQLException - if the database query fails.
     */
    private void viewReportNotes(String theReport, String startDate, String endDate) throws SQLException {
        CachedResultSet rs = null;
        String sql = "";
        String endDateSQl = "";
        String oRder = " order by noteDate asc";
        String orderPostgres = oRder;
        String startEndDates = " and noteDate between \"%s\" and \"%s\"";
        String startEndPostgres = " and noteDate between %s and %s";
        String sel4PostgresAdbs = "select  distinct noteDate,notes from appdb.tripadmin.LinacTripNotes where report=";
        String sel4PostgresAdbs2 = "select  distinct noteDate,notes from tripadmin.LinacTripNotes where report=";
        
        // Always queries the adbs server with the tripadmin prefix, whatever Postgres.DO_POSTGRES
        // says.
        sql = sel4PostgresAdbs2;
        sql += DbServer.PQLQuote(theReport);
  
        if (startDate != null) {
            // Adding " 23:59" lets BETWEEN take in notes made later on the end day.
            endDateSQl = endDate+" 23:59";
            sql += String.format(startEndPostgres, DbServer.PQLQuote(startDate), DbServer.PQLQuote(endDateSQl));
        }
        
        sql += orderPostgres;
            
        // The result set itself becomes the table model, and its column names (noteDate, notes)
        // become the column identifiers.
        rs = DbServer.getDbServer("adbs").executeQuery(sql);
        
        notesTable.setModel(rs);
        // Must be re-run after every setModel, because a new model makes JTable rebuild its
        // columns and drop the renderer and width.
        this.setDateColumn();
    }
    
    /**
     * Do the database query to delete the selected note(s) from the notes database.
     * One delete statement is issued per selected row.
     * @exception SQLException - if the database query fails.
     */
    private void deleteReportNotes() throws SQLException {
        // Minute precision, matching DateRenderer, so each delete matches the note by report and
        // its date to the minute.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm");
        String sql = "";
        String delete4PostgresAdbs = "delete from appdb.tripadmin.LinacTripNotes where report=\"%s\" and noteDate=\"%s\"";
        String delete4PostgresAdbs2 = "delete from tripadmin.LinacTripNotes where report=%s and noteDate=%s";
        
        // Found by the identifier the query gives the column; JTable.getColumn throws
        // IllegalArgumentException if no column has that identifier.
        int columnIndex = notesTable.convertColumnIndexToView(notesTable.getColumn("noteDate").getModelIndex());

        // One statement per selected row, with no shared transaction.
        for (int i : selectedNotesRows) {
            sql = String.format(delete4PostgresAdbs2, 
                                DbServer.PQLQuote(this.theReport), 
                                DbServer.PQLQuote(sdf.format(notesTable.getValueAt(i, columnIndex))));
        
            if (Postgres.DO_POSTGRES) {
                DbServer.getDbServer("adbs").executeUpdate(sql);
            } else {
                DbServer.getDbServer("adbs").executeUpdate(sql);
            }
        }
    }
    
    /**
     * Sets the display width of the date column.
     */
    private void setDateColumn() {
        final int width = 100;
        
        // Column 0 is taken as the date column, matching noteDate's first place in the select
        // list.
        TableColumn column = notesTable.getColumnModel().getColumn(0);
        column.setCellRenderer(dateColumnRenderer);
        column.setMinWidth(width);
        column.setMaxWidth(width);
        column.setPreferredWidth(width);
    }

    /**
     * Date cell renderer.
     * @see javax.swing.table.DefaultTableCellRenderer
     */
    static class DateRenderer extends DefaultTableCellRenderer {
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yy HH:mm"); 
          
        public DateRenderer() {
            super();
        }
          
        public void setValue(Object value) {
            // null shows as blank; SimpleDateFormat accepts only a Date or a Number here and
            // throws IllegalArgumentException for anything else.
            setText((value == null) ? "" : formatter.format(value));
        }
    }

    /**
     * Main for testing
     * @param args Unused.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // A modal dialog, so setVisible below blocks until it is closed.
                LTRNotesViewDialog dialog = new LTRNotesViewDialog(new JFrame(), true, "KlyReport");
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Ends the test JVM when the window is closed.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
