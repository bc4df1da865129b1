/*
 * Shows, edits and stores one row of nominal BPM positions and tolerances, in millimetres, for
 * four readings. Each reading has a tolerance. The constructor builds a modal dialog and fills the
 * table from the current database record through updateTable, which Refresh also calls. Import
 * copies the latest X and Y values from the parent's upstream and downstream BPM charts into the
 * nominal columns and keeps the tolerances. Save writes all eight cells of row 0 through
 * LSDBAccess, clears the parent's data and closes the dialog. Import and Save read only row 0;
 * Import replaces the whole table with one row.
 */
package gov.velvetro.controls.applications.LinacSteer;

import gov.velvetro.controls.db.CachedResultSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Display and manage the functions that involve setting nominal positions (mm) and tolerances (mm).
 */
public class LSNominalDialog extends JDialog implements ActionListener
{
    private Logger logger = Logger.getLogger("gov.velvetro.controls.LinacSteer");

    /**
     * Holds one editable row of eight Double cells; the nominal columns are 0, 2, 4 and 6, and
     * each tolerance sits in the column right after its nominal.
     */
    private LSTable table;
    private JScrollPane tableScrollPane;
    private LinacSteer parent;
    /**
     * Shows the timestamp of the database record loaded by updateTable; it keeps its previous text
     * when no record is read.
     */
    private JLabel dateLabel;

    /**
     * Builds the toolbar, header, date label and table, then loads the table from the database
     * while building, so a failed read already shows on the parent's status bar before the dialog
     * appears.
     */
    public LSNominalDialog(LinacSteer parent)
    {
        // Manage various properties of the JDialog.
        this.parent = parent;
        setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setResizable(false);
        setLayout(new BorderLayout(0, 0));
        setTitle("Linac 400MeV Steer: Nominals");
        setLocationRelativeTo(parent);
        // Being modal, the dialog blocks input to the parent window until Save succeeds or the
        // dialog is closed.
        setModal(true);

        // Create actual GUI components of the JDialog.
        JToolBar toolbar = new JToolBar();
        toolbar.setPreferredSize(new Dimension(500, 35));
        toolbar.setFloatable(false);
        add(toolbar, BorderLayout.NORTH);

        // Button to save in the toolbar.
        JButton saveButton = new JButton();
        saveButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Save24.gif")));
        saveButton.setToolTipText("Save And Exit");
        saveButton.setSize(24, 24);
        saveButton.setFocusable(false);
        saveButton.setMargin(new Insets(0, 0, 0, 0));
        saveButton.setActionCommand("SAVE");
        saveButton.addActionListener(this);
        toolbar.add(saveButton);

        // Add a separator.
        toolbar.addSeparator(new Dimension(10, 10));

        // Button to refresh in the toolbar.
        JButton refreshButton = new JButton();
        refreshButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Refresh24.gif")));
        refreshButton.setToolTipText("Refresh current db values");
        refreshButton.setSize(24, 24);
        refreshButton.setFocusable(false);
        refreshButton.setMargin(new Insets(0, -1, 0, -1));
        refreshButton.setActionCommand("REFRESH");
        refreshButton.addActionListener(this);
        toolbar.add(refreshButton);

        // Add a separator.
        toolbar.addSeparator(new Dimension(10, 10));

        // Button to import BPMs in the toolbar.
        JButton importButton = new JButton();
        importButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Import24.gif")));
        importButton.setToolTipText("Import last read positions");
        importButton.setSize(24, 24);
        importButton.setFocusable(false);
        importButton.setMargin(new Insets(0, -1, 0, -1));
        importButton.setActionCommand("IMPORT");
        importButton.addActionListener(this);
        // Import needs BPM readings, so it is enabled only if the parent's BPM table has rows when
        // the dialog is built; this state is not updated while the dialog is open.
        importButton.setEnabled(parent.getBpmTable().getRowCount() > 0);
        toolbar.add(importButton);

        // Create the center panel.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

        // Main header of the panel.
        JLabel label = new JLabel("Nominal BPM positions (mm) and tolerances (mm). " +
                                  "Values are found experimentally.");
        label.setFont(new Font("Arial", Font.PLAIN, 12));
        label.setPreferredSize(new Dimension(550, 25));
        panel.add(label, BorderLayout.NORTH);

        // Date.
        dateLabel = new JLabel("Last updated: ");
        dateLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        dateLabel.setPreferredSize(new Dimension(550, 20));
        panel.add(dateLabel, BorderLayout.SOUTH);

        // Create table and add to panel.
        table = new LSTable(new String[] {"L:D74BPH", "\u00B1", "B:HPQ2", "\u00B1", "L:D74BPV", "\u00B1", "B:VPQ2", "\u00B1"});
        // Each pair gives a column index and its editable flag; all eight columns are editable so
        // nominals and tolerances can be typed by hand.
        table.setColumnsEditable(new Object[][] {{0, true}, {1, true}, {2, true}, {3, true}, {4, true}, {5, true}, {6, true}, {7, true}});
        // Columns 1, 3, 5 and 7 hold the ± tolerances and are kept narrow, leaving the remaining
        // width to the nominal columns.
        table.getColumnModel().getColumn(1).setMaxWidth(40);
        table.getColumnModel().getColumn(3).setMaxWidth(40);
        table.getColumnModel().getColumn(5).setMaxWidth(40);
        table.getColumnModel().getColumn(7).setMaxWidth(40);

        // Runs only after both the table and dateLabel exist, because updateTable writes to both.
        updateTable();

        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        // With both scroll bars turned off and a fixed 42-pixel height, rows below that height
        // cannot be reached by scrolling.
        tableScrollPane.setPreferredSize(new Dimension(500, 42));
        panel.add(tableScrollPane, BorderLayout.CENTER);

        // Add center panel to the dialog.
        add(panel);

        pack();
        // Positioning again after pack centers the dialog on the parent using its packed size; the
        // earlier call ran before the dialog had a size.
        setLocationRelativeTo(parent);
    }

    /**
     * Dispatches on the action commands set on the three toolbar buttons; these strings must match
     * the ones passed to setActionCommand.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A refresh of the db data has been requested.
        if (e.getActionCommand().equals("REFRESH"))
        {
            updateTable();
        }

        // Save the nominals and tolerances.
        else if (e.getActionCommand().equals("SAVE"))
        {
            // Nothing is saved unless the user answers Yes; answering No or closing the prompt
            // leaves the table and the database unchanged.
            if (JOptionPane.showConfirmDialog(this,
                                              "Really? Save nominals and tolerances?",
                                              "Linac 400MeV Steer: Confirm",
                                              JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                // The parent is cleared and the dialog disposed only after the write succeeds. A
                // failed save therefore leaves the dialog open with the edited values for another
                // try.
                try
                {
                    // Pass data to database.
                    saveNominalsAndTolerances();

                    // Clear the parent's data as the nominals might have changed.
                    parent.clearData();

                    // Display the changes to the user.
                    parent.getStatusBar().setForeground(this.getForeground());
                    // The foreground was reset just before this because an earlier failure may
                    // have turned the shared status bar red.
                    parent.getStatusBar().setText("Nominals and Tolerances data saved.");

                    if (parent.isDebug())
                    {
                        logger.info("Nominals and Tolerances data saved.");
                    }

                    // Get rid of this dialog.
                    dispose();
                }
                catch (SQLException exception)
                {
                    // On failure the error goes to the stack trace, to the parent's status bar in
                    // red and to the log, and the dialog stays open.
                    exception.printStackTrace();
                    parent.getStatusBar().setForeground(Color.RED);
                    parent.getStatusBar().setText("Failed to save nominals and tolerances data! Check message window.");
                    logger.warning("Failed to save nominals and tolerances data: " + exception);
                }
            }
        }

        // Or import values from the BPM charts' current x and y values.
        else if (e.getActionCommand().equals("IMPORT"))
        {
            // Builds a new row from the first value of each chart's current data. Upstream and
            // downstream X go into columns 0 and 2, and upstream and downstream Y go into columns
            // 4 and 6. The four tolerances are carried over from the existing row 0.
            Object[] rowData = {
                    parent.getBPMUpstreamChart().getCurrentXData(1)[0],
                    table.getValueAt(0, 1),
                    parent.getBPMDownstreamChart().getCurrentXData(1)[0],
                    (Double) table.getValueAt(0, 3),
                    parent.getBPMUpstreamChart().getCurrentYData(1)[0],
                    (Double) table.getValueAt(0, 5),
                    parent.getBPMDownstreamChart().getCurrentYData(1)[0],
                    (Double) table.getValueAt(0, 7)
            };

            // Replaces the whole row rather than setting single cells, so the table again holds
            // exactly one row.
            table.getModel().setRowCount(0);
            table.getModel().insertRow(0, rowData);
        }
    }

    /**
     * Writes the eight cells of row 0, in column order, as one new nominal-and-tolerance record.
     * Each cell is cast to Double, and any SQLException is left for actionPerformed to report.
     */
    private void saveNominalsAndTolerances() throws SQLException
    {
        LSDBAccess database = new LSDBAccess();

        // Pass data to database.
        table.stopAllCellEditing();
        // These reads follow stopAllCellEditing, so a cell still open for editing is closed before
        // its value is taken.
        database.addNominalAndTolerance(true,
                                        (Double) table.getValueAt(0, 0),
                                        (Double) table.getValueAt(0, 1),
                                        (Double) table.getValueAt(0, 2),
                                        (Double) table.getValueAt(0, 3),
                                        (Double) table.getValueAt(0, 4),
                                        (Double) table.getValueAt(0, 5),
                                        (Double) table.getValueAt(0, 6),
                                        (Double) table.getValueAt(0, 7));
    }

    /**
     * Reloads the table from the current nominals record: it empties the model, then adds one row
     * per result row. An SQLException is reported on the parent's status bar and in the log rather
     * than thrown.
     */
    private void updateTable()
    {
        LSDBAccess database = new LSDBAccess();

        // Reset current table data.
        table.getModel().setRowCount(0);

        try
        {
            // Populate the table with values from the db.
            CachedResultSet nominalsAndTolerances = database.getNominalsAndTolerancesCurrent();
            // Each result row is inserted at index 0. If the query returns several rows, the last
            // one read ends up first, and the date label shows that row's timestamp.
            while (nominalsAndTolerances.next())
            {
                Object[] rowData = {
                        nominalsAndTolerances.getDouble("d74bph_nominal"),
                        nominalsAndTolerances.getDouble("d74bph_tolerance"),
                        nominalsAndTolerances.getDouble("hpq2_nominal"),
                        nominalsAndTolerances.getDouble("hpq2_tolerance"),
                        nominalsAndTolerances.getDouble("d74bpv_nominal"),
                        nominalsAndTolerances.getDouble("d74bpv_tolerance"),
                        nominalsAndTolerances.getDouble("vpq2_nominal"),
                        nominalsAndTolerances.getDouble("vpq2_tolerance")
                };

                dateLabel.setText("Last updated: " + LSConstants.DATE_FORMAT_NORMAL.format(nominalsAndTolerances.getTimestamp("date")));
                table.getModel().insertRow(0, rowData);
            }
        }
        catch (SQLException exception)
        {
            // A failed read is reported without throwing, so the constructor still finishes and
            // the dialog opens with whatever the table holds.
            exception.printStackTrace();
            parent.getStatusBar().setForeground(Color.RED);
            parent.getStatusBar().setText("Failed to retrieve nominals and tolerances data! Check message window.");
            logger.warning("Failed to retrieve nominals and tolerances data: " + exception);
        }
    }
}
