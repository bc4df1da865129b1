/*
 * Lists earlier dipole trim settings from the database and lets the user send one set back to the
 * four trims. updateTable puts each record into a table row, with a Restore button in column 0. It
 * also adds the record's four settings as points on four time-scaled stair plots under the table.
 * A Restore click asks for confirmation, locks the program unless the parent is in test mode,
 * reads the four values from the selected row and passes them to the parent's sendSettings before
 * closing. Any failure on that path releases a lock taken by this call and is reported on the
 * parent's status bar.
 */
package gov.velvetro.controls.applications.LinacSteer;

import cern.jdve.Chart;
import cern.jdve.data.DefaultDataSet;
import cern.jdve.renderer.StairsChartRenderer;
import cern.jdve.scale.TimeStepsDefinition;

import gov.velvetro.controls.db.CachedResultSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Display and manage the functions that involve restoring previous dipole trim settings.
 */
public class LSRestoreDialog extends JDialog implements ActionListener
{
    private Logger logger = Logger.getLogger("gov.velvetro.controls.LinacSteer");

    /**
     * Columns are 0 for the Restore button, 1 for the date, 2 for the console name and 3 to 6 for
     * the four trim settings as Doubles; restoreSettings depends on this layout.
     */
    private LSTable table;
    private JScrollPane tableScrollPane;
    private LinacSteer parent;
    /**
     * Holds four renderers whose index order 0 to 3 matches table columns 3 to 6; updateTable adds
     * points to data set 0 of each renderer.
     */
    private Chart chart;

    /**
     * Builds a resizable modal dialog with a refresh toolbar, the restores table and the trim
     * chart, then loads the data once before pack.
     */
    public LSRestoreDialog(LinacSteer parent) 
    {
        // Manage various properties of the JDialog.
        this.parent = parent;
        setIconImage(new ImageIcon(getClass().getResource("Graphics/FermiIcon.gif")).getImage());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setResizable(true);
        setLayout(new BorderLayout(0, 0));
        setTitle("Linac 400MeV Steer: Restore");
        setModal(true);

        // Create actual GUI components of the JDialog.
        JToolBar toolbar = new JToolBar();
        toolbar.setPreferredSize(new Dimension(600, 35));
        toolbar.setFloatable(false);
        add(toolbar, BorderLayout.NORTH);

        // Button to refresh in the toolbar.
        JButton refreshButton = new JButton();
        refreshButton.setIcon(new ImageIcon(getClass().getResource("Graphics/Refresh24.gif")));
        refreshButton.setToolTipText("Refresh");
        refreshButton.setSize(24, 24);
        refreshButton.setFocusable(false);
        refreshButton.setMargin(new Insets(0, -1, 0, -1));
        refreshButton.setActionCommand("REFRESH");
        refreshButton.addActionListener(this);
        toolbar.add(refreshButton);

        // Create the center panel.
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

        // Create and add table to panel.
        table = new LSTable(new String[] {"Restore", "Date", "Console", "L:D72TMH", "L:D73TMH", "L:D72TMV", "L:D74TMV"});
        table.getColumnModel().getColumn(0).setMaxWidth(55);
        table.getColumnModel().getColumn(1).setMinWidth(125);
        // With sorting on, the user can reorder rows. restoreSettings reads through the table's
        // own getSelectedRow and getValueAt, which both use the displayed row order.
        table.setAutoCreateRowSorter(true);

        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tableScrollPane.setPreferredSize(new Dimension(600, 267));
        panel.add(tableScrollPane, BorderLayout.CENTER);

        add(panel);

        // Stairs to display the dipole trim values over time.
        StairsChartRenderer renderer1 = new StairsChartRenderer();
        renderer1.setDataSet(new DefaultDataSet("L:D72TMH"));
        StairsChartRenderer renderer2 = new StairsChartRenderer();
        renderer2.setDataSet(new DefaultDataSet("L:D73TMH"));
        StairsChartRenderer renderer3 = new StairsChartRenderer();
        renderer3.setDataSet(new DefaultDataSet("L:D72TMV"));
        StairsChartRenderer renderer4 = new StairsChartRenderer();
        renderer4.setDataSet(new DefaultDataSet("L:D74TMV"));

        // Display this shit as time scaled.
        TimeStepsDefinition timeSteps = new TimeStepsDefinition();
        timeSteps.setDateFormat(LSConstants.DATE_FORMAT_LARGE);

        // Create and config the chart .
        chart = new Chart();
        chart.setLegendVisible(true);
        // The x scale uses these time steps, so the millisecond x values added in updateTable are
        // labelled as dates in LSConstants.DATE_FORMAT_LARGE.
        chart.getXScale().setStepsDefinition(timeSteps);
        chart.getXScale().getLabelRenderer().setForeground(table.getTableHeader().getForeground());
        chart.getYScale().getLabelRenderer().setForeground(table.getTableHeader().getForeground());
        chart.addRenderer(renderer1);
        chart.addRenderer(renderer2);
        chart.addRenderer(renderer3);
        chart.addRenderer(renderer4);
        chart.setPreferredSize(new Dimension(600, 200));
        chart.addInteractor(201);

        // Must run after the chart and its four renderers exist, because updateTable adds points
        // through chart.getRenderer(0) to getRenderer(3).
        updateTable();

        // Add chart to the dialog.
        add(chart, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * REFRESH comes from the toolbar button, and RESTORE comes from the button that updateTable
     * puts in column 0 of each row.
     */
    @Override
    public void actionPerformed(ActionEvent e) 
    {
    	// A refresh of the db data has been requested.
    	if (e.getActionCommand().equals("REFRESH"))
        {
            updateTable();
        }
    	
    	// A restore of the db data has been requested.
    	else if (e.getActionCommand().equals("RESTORE"))
    	{
    		// Records whether this call took the program lock, so the error path unlocks only a
    		// lock it set; in test mode no lock is taken and none is released.
    		boolean programLocked = false;
    		try
    		{
                // The whole restore path is inside one catch of Exception, so a lock failure, a
                // missing selection or an error from sendSettings all reach the same reporting
                // code.
                if (JOptionPane.showConfirmDialog(this,
                                                  "Really? Restore settings?",
                                                  "Linac 400MeV Steer: Confirm",
                                                  JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    // Lock down the program if in non-test mode.
                    if (!parent.isTest())
                    {
                        // Lock it.
                        parent.setProgramLock(true);
                        // Set only after setProgramLock returns; if that call throws, no unlock is
                        // attempted. On success this method leaves the lock set.
                        programLocked = true;
                    }

                    // Make the settings.
                    restoreSettings();

                    // Display the changes to the user.
                    parent.getProgressBar().setIndeterminate(true);
                    parent.getStatusBar().setText("Restoring dipoles...");

                    // Get rid of this dialog.
                    dispose();
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                if (programLocked)
                {
                    try
                    {
                        // A failure to unlock is only printed, so the error shown to the user is
                        // still the original one.
                        parent.setProgramLock(false);
                    }
                    catch (Exception unlockException)
                    {
                        unlockException.printStackTrace();
                    }
                }
                parent.getStatusBar().setForeground(Color.RED);
                // getMessage can return null, which is why it is checked before searching for the
                // lock text.
                String message = exception.getMessage();
                // A lock message names the user after "by u".
                if (message != null && message.contains("by u"))
                {
                    // split keeps the text after the first "by u" (up to any second occurrence),
                    // and the dropped u is put back as a capital letter. For example, a message
                    // ending "locked by uabc" gives "Uabc has this operation locked.".
                    parent.getStatusBar().setText("U" + message.split("by u")[1] + " has this operation locked.");
                    logger.info("U" + message.split("by u")[1] + " has this operation locked.");
                }
                else
                {
                    parent.getStatusBar().setText("Unable to restore settings! Check message window.");
                    logger.warning("Unable to restore settings: " + exception);
                }
            }
    	}
    }

    /**
     * Reads the four trim values in columns 3 to 6 from the table's selected row, since the
     * buttons carry no row index. With no selection, getSelectedRow gives -1 and getValueAt
     * throws; actionPerformed then reports the failure and releases the lock.
     */
    private void restoreSettings()
    {
        // Get the selected record.
        int selRow = table.getSelectedRow();

        // Get the new state-of-the-world TMH & TMV settings.
        Double d72tmh = (Double) table.getValueAt(selRow, 3);
        Double d73tmh = (Double) table.getValueAt(selRow, 4);
        Double d72tmv = (Double) table.getValueAt(selRow, 5);
        Double d74tmv = (Double) table.getValueAt(selRow, 6);

        // Send the settings.
        parent.sendSettings(d72tmh, d73tmh, d72tmv, d74tmv);
    }

    /**
     * Empties the table and rebuilds it from the restores query, adding each record's four
     * settings to the chart as it goes.
     */
    private void updateTable()
    {
        LSDBAccess database = new LSDBAccess();

        // Reset current table data.
        table.getModel().setRowCount(0);

        try
        {
            // Populate the table with values from the db.
            CachedResultSet restores = database.getRestores();
            // Each record is inserted at index 0, so rows appear in the reverse of the query order
            // until the user sorts a column.
            while (restores.next())
            {
                // Each row gets a new button that uses this dialog as its listener. All of these
                // buttons share the RESTORE command, so restoreSettings relies on the selected row
                // to know which record to use.
                Object[] rowData = new Object[7];
                JButton restoreButton = new JButton();
                restoreButton.addActionListener(this);
                restoreButton.setActionCommand("RESTORE");
                rowData[0] = restoreButton;
                rowData[1] = restores.getTimestamp("date");
                rowData[2] = restores.getString("console_name");
                rowData[3] = restores.getDouble("d72tmh_setting");
                rowData[4] = restores.getDouble("d73tmh_setting");
                rowData[5] = restores.getDouble("d72tmv_setting");
                rowData[6] = restores.getDouble("d74tmv_setting");

                table.getModel().insertRow(0, rowData);

                // The x value is the record's date in milliseconds since the epoch, and renderer i
                // receives the setting from table column i + 3.
                chart.getRenderer(0).getDataSource().getDataSet(0).
                        add(restores.getTimestamp("date").getTime(),
                                restores.getDouble("d72tmh_setting"));
                chart.getRenderer(1).getDataSource().getDataSet(0).
                        add(restores.getTimestamp("date").getTime(),
                                restores.getDouble("d73tmh_setting"));
                chart.getRenderer(2).getDataSource().getDataSet(0).
                        add(restores.getTimestamp("date").getTime(),
                                restores.getDouble("d72tmv_setting"));
                chart.getRenderer(3).getDataSource().getDataSet(0).
                        add(restores.getTimestamp("date").getTime(),
                                restores.getDouble("d74tmv_setting"));
            }
        }
        catch (SQLException exception)
        {
            // On an SQLException, rows and points added before the failure remain, and the error
            // goes to the stack trace, the parent's status bar in red and the log.
            exception.printStackTrace();
            parent.getStatusBar().setForeground(Color.RED);
            parent.getStatusBar().setText("Failed to retrieve restores data! Check message window.");
            logger.warning("Failed to retrieve restores data: " + exception);
        }
    }
}
