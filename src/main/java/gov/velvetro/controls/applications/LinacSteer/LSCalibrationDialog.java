/*
 * Shows the current calibration matrix from the database in a modal dialog, lets the user edit it,
 * and writes it back as a new calibration. updateTable fills a four-row table from
 * LSDBAccess.getCalibrationCurrent, with a header-styled label in the first column of each row and
 * the numbers in editable columns 1 to 4. The Refresh button reloads that table. Save asks for
 * confirmation, ends cell editing, passes the sixteen cells row by row to addCalibration and
 * reports on the parent's status bar, closing the dialog only when the write succeeds.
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

public class LSCalibrationDialog extends JDialog implements ActionListener
{
    /**
     * Logs through the application's shared named logger, so messages go wherever that logger is
     * configured.
     */
    private Logger logger = Logger.getLogger("gov.velvetro.controls.LinacSteer");

    private LSTable table;
    private JScrollPane tableScrollPane;
    /**
     * Main window, used for placement, for its status bar and for its debug flag.
     */
    private LinacSteer parent;
    /**
     * The four row labels are built once in the constructor and put back into column 0 on every
     * refresh; the table holds the label objects themselves, not their text.
     */
    private JLabel d72TMHLabel;
    private JLabel d73TMHLabel;
    private JLabel d72TMVLabel;
    private JLabel d74TMVLabel;
    private JLabel dateLabel;



    public LSCalibrationDialog(LinacSteer parent)
    {
        this.parent = parent;
        setAlwaysOnTop(true);
        setIconImage(new ImageIcon(getClass().getResource("Graphics/" + "FermiIcon.gif")).getImage());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        setLayout(new BorderLayout(0,0));
        setTitle(LSConstants.PROGRAM_NAME + ": Calibration");
        // Modal, so showing the dialog blocks the caller until it is disposed, either by a
        // successful Save or by closing it.
        setModal(true);

        //create and fill in the tool bar
        JToolBar toolBar = new JToolBar();
        toolBar.setPreferredSize(new Dimension(550, 35));
        toolBar.setFloatable(false);
        add(toolBar, BorderLayout.NORTH);
        JButton button;

        button = new JButton();
        button.setIcon(new ImageIcon(getClass().getResource("Graphics/" + "Save24.gif")));
        button.setToolTipText("Save And Exit");
        button.setSize(24, 24);
        button.setFocusable(false);
        button.setMargin(new Insets(0,0,0,0));
        // Action commands link the buttons to the branches in actionPerformed; "SAVE" and
        // "REFRESH" must match the strings tested there.
        button.setActionCommand("SAVE");
        button.addActionListener(this);
        toolBar.add(button);
        toolBar.addSeparator(new Dimension(10,10));

        button = new JButton();
        button.setIcon(new ImageIcon(getClass().getResource("Graphics/" + "Refresh24.gif")));
        button.setToolTipText("Refresh");
        button.setSize(24, 24);
        button.setFocusable(false);
        button.setMargin(new Insets(0,-1,0,-1));
        button.setActionCommand("REFRESH");
        button.addActionListener(this);
        toolBar.add(button);

        //create and fill in the center panel
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BorderLayout(7,7));
        centerPanel.setBorder(BorderFactory.createEmptyBorder(7,7,7,7));
        JLabel label = new JLabel("BPM position differences (mm) per trim setting (A). Values are found experimentally.");
        label.setFont(new Font("Arial", Font.PLAIN, 12));
        label.setPreferredSize(new Dimension(550, 25));
        centerPanel.add(label, BorderLayout.NORTH);
        dateLabel = new JLabel("Last updated: ");
        dateLabel.setFont(new Font("Arial", Font.PLAIN, 12));
        dateLabel.setPreferredSize(new Dimension(550, 20));
        centerPanel.add(dateLabel, BorderLayout.SOUTH);

        table = new LSTable(new String[] {"", "L:D74BPH", "B:HPQ2", "L:D74BPV", "B:VPQ2"});
        // Each pair is a column index and its editable flag; column 0, which holds the row labels,
        // is not listed.
        table.setColumnsEditable(new Object[][] {{1, true}, {2, true}, {3, true}, {4, true}});

        d72TMHLabel = new JLabel("L:D72TMH");
        d72TMHLabel.setOpaque(true);
        // Copying the header's colors and font makes these cells look like row headers that match
        // the column headers.
        d72TMHLabel.setForeground(table.getTableHeader().getForeground());
        d72TMHLabel.setBackground(table.getTableHeader().getBackground());
        d72TMHLabel.setFont(table.getTableHeader().getFont());
        d72TMHLabel.setHorizontalAlignment(JLabel.CENTER);

        d73TMHLabel = new JLabel("L:D73TMH");
        d73TMHLabel.setOpaque(true);
        d73TMHLabel.setForeground(table.getTableHeader().getForeground());
        d73TMHLabel.setBackground(table.getTableHeader().getBackground());
        d73TMHLabel.setFont(table.getTableHeader().getFont());
        d73TMHLabel.setHorizontalAlignment(JLabel.CENTER);

        d72TMVLabel = new JLabel("L:D72TMV");
        d72TMVLabel.setOpaque(true);
        d72TMVLabel.setForeground(table.getTableHeader().getForeground());
        d72TMVLabel.setBackground(table.getTableHeader().getBackground());
        d72TMVLabel.setFont(table.getTableHeader().getFont());
        d72TMVLabel.setHorizontalAlignment(JLabel.CENTER);

        d74TMVLabel = new JLabel("L:D74TMV");
        d74TMVLabel.setOpaque(true);
        d74TMVLabel.setForeground(table.getTableHeader().getForeground());
        d74TMVLabel.setBackground(table.getTableHeader().getBackground());
        d74TMVLabel.setFont(table.getTableHeader().getFont());
        d74TMVLabel.setHorizontalAlignment(JLabel.CENTER);

        // Filled before the dialog is packed and shown, so the first view already holds the stored
        // values.
        updateTable();

        tableScrollPane = new JScrollPane(table);
        tableScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tableScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tableScrollPane.setPreferredSize(new Dimension(550, 117));
        centerPanel.add(tableScrollPane, BorderLayout.CENTER);

        add(centerPanel);
        pack();
        setLocationRelativeTo(parent);
    } // end constructor



    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        //REFRESH *******************************************************
        if (actionEvent.getActionCommand().equals("REFRESH"))
        {
            updateTable();
        } // end if
        //SAVE **********************************************************
        else if (actionEvent.getActionCommand().equals("SAVE"))
        {
            // Nothing is written unless the user answers Yes; No or closing the prompt leaves the
            // dialog open with its edits.
            if (JOptionPane.showConfirmDialog(this, "Really? Save calibration data?", LSConstants.PROGRAM_NAME + ": Confirm", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                try
                {
                    saveCalibration();
                    // Resets the status bar to the dialog's own foreground color, undoing the red
                    // that an earlier failure may have left.
                    parent.getStatusBar().setForeground(getForeground());
                    parent.getStatusBar().setText("Calibration data saved.");
                    if (parent.isDebug())
                    {
                        logger.info("Calibration data saved.");
                    } // end if
                    // Disposed only after a successful write; on SQLException the catch below
                    // keeps the dialog open so the user can retry or refresh.
                    dispose();
                } // end try
                catch (SQLException sqle)
                {
                    sqle.printStackTrace();
                    parent.getStatusBar().setForeground(Color.RED);
                    parent.getStatusBar().setText("Failed to save calibration data! Check message window.");
                    logger.warning("Failed to save calibration data: " + sqle);
                } // end catch
            } // end if
        } // end else if
    } // end actionPerformed



    private void saveCalibration()
            throws SQLException
    {
        LSDBAccess dbAccess = new LSDBAccess();
        // Runs before any cell is read, so editing is ended ahead of the reads below.
        table.stopAllCellEditing();
        // Values go in row-major order after the leading true: row 0 columns 1 to 4 first, row 3
        // column 4 last. The casts expect every cell to hold a Double, and reading rows 0 to 3
        // depends on updateTable having filled them.
        dbAccess.addCalibration(true,
                (Double)table.getValueAt(0,1),
                (Double)table.getValueAt(0,2),
                (Double)table.getValueAt(0,3),
                (Double)table.getValueAt(0,4),
                (Double)table.getValueAt(1,1),
                (Double)table.getValueAt(1,2),
                (Double)table.getValueAt(1,3),
                (Double)table.getValueAt(1,4),
                (Double)table.getValueAt(2,1),
                (Double)table.getValueAt(2,2),
                (Double)table.getValueAt(2,3),
                (Double)table.getValueAt(2,4),
                (Double)table.getValueAt(3,1),
                (Double)table.getValueAt(3,2),
                (Double)table.getValueAt(3,3),
                (Double)table.getValueAt(3,4)
        );
    } // end saveCalibration



    private void updateTable()
    {
        LSDBAccess dbAccess = new LSDBAccess();
        // Rows are cleared before the query, so a failed read leaves the table empty rather than
        // showing old values.
        table.getModel().setRowCount(0);

        try
        {
            CachedResultSet calibrationData = dbAccess.getCalibrationCurrent();

            // Each result row inserts at positions 0 to 3, so with more than one row the last one
            // read ends up on top and the date label shows its date. With no rows, the table stays
            // empty and the date label keeps its previous text.
            while (calibrationData.next())
            {
                // Each column name joins a column header's device with the row's label; for
                // example, d74bph_d72tmh_calibration goes under L:D74BPH in the L:D72TMH row.
                table.getModel().insertRow(0, new Object[]{d72TMHLabel,
                        calibrationData.getDouble("d74bph_d72tmh_calibration"),
                        calibrationData.getDouble("hpq2_d72tmh_calibration"),
                        calibrationData.getDouble("d74bpv_d72tmh_calibration"),
                        calibrationData.getDouble("vpq2_d72tmh_calibration")});
                table.getModel().insertRow(1, new Object[]{d73TMHLabel,
                        calibrationData.getDouble("d74bph_d73tmh_calibration"),
                        calibrationData.getDouble("hpq2_d73tmh_calibration"),
                        calibrationData.getDouble("d74bpv_d73tmh_calibration"),
                        calibrationData.getDouble("vpq2_d73tmh_calibration")});
                table.getModel().insertRow(2, new Object[]{d72TMVLabel,
                        calibrationData.getDouble("d74bph_d72tmv_calibration"),
                        calibrationData.getDouble("hpq2_d72tmv_calibration"),
                        calibrationData.getDouble("d74bpv_d72tmv_calibration"),
                        calibrationData.getDouble("vpq2_d72tmv_calibration")});
                table.getModel().insertRow(3, new Object[]{d74TMVLabel,
                        calibrationData.getDouble("d74bph_d74tmv_calibration"),
                        calibrationData.getDouble("hpq2_d74tmv_calibration"),
                        calibrationData.getDouble("d74bpv_d74tmv_calibration"),
                        calibrationData.getDouble("vpq2_d74tmv_calibration")});
                // The timestamp is shown with the seconds-resolution pattern from LSConstants.
                dateLabel.setText("Last updated: " + LSConstants.DATE_FORMAT_NORMAL.format(calibrationData.getTimestamp("date")));
            } // end while
        } // end try
        catch (SQLException sqle)
        {
            // On failure the error goes to standard error, to the status bar in red and to the
            // logger; when called from the constructor, the dialog is still built and shown.
            sqle.printStackTrace();
            parent.getStatusBar().setForeground(Color.RED);
            parent.getStatusBar().setText("Failed to retrieve calibration data! Check message window.");
            logger.warning("Failed to retrieve calibration data: " + sqle);
        } // end catch
    } // end updateTable

} // end LinacSteer Calibration class
