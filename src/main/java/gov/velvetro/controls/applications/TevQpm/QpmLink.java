/*
 * Shows the status of the QPM links for 24 houses and TECAR in a four-tab Swing window, with a
 * button that sends link resets. A periodic DAQ job reads every name in devices and delivers
 * results to readings(), which sorts them by name suffix into the per-element Hashtables or the
 * static TECAR arrays, while reading() records ACNET error text per row. A java.util.Timer calls
 * displayValue for the selected tab, and the matching displayPage method schedules moveData on the
 * event thread to rebuild the four String buffers and copy one of them into its JTable. The tab
 * order, the buffer layouts and the row order of all four tables must stay in step, since buffer
 * row i, column j is shown at table row i, column j+1.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.SettingHolder;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicControlDefs;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as its own DAQ callback target for readings, scalar errors and settings, and as a DAE
 * connection listener, so every job built here reports back into this object.
 */
public class QpmLink extends JControlsFrame
        implements ChangeListener, SettingCompleteCallback, ReadingArrayCallback,
        SettingArrayCallback, SettingCallback, ReadingCallback, BasicControlDefs, DaeConnectionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Tab index last chosen in the tabbed pane; tabbedPaneStateChanged writes it and the Updater
     * reads it on the timer thread to pick which table to refresh.
     */
    public int selectedPage = 0;
    public int lastPage = 0;

    /**
     * Index j holds element j of each house reading, keyed by the trimmed device name. Hardware
     * devices fill indexes 0 to 7 and software devices 0 to 5, and their names differ in the HW or
     * SW suffix, so the two kinds never share a key.
     */
    Hashtable[] readings;

    /**
     * Display buffers for the four tabs, 25 rows each in the same row order as the tables; buffer
     * column j is shown in table column j+1 because column 0 of every table holds the house label.
     */
    String[][] dataTb1;
    String[][] dataTb2;
    String[][] dataTb3;
    String[][] dataTb4;

    int[] dataSetting;

    private DaqJob job;
    private DaqJob setJob;
    /**
     * Period in milliseconds, used both for the DeltaTimeEvent of the reading job and for the
     * display timer.
     */
    private long updateTime = 1000;

    /**
     * Hardware status devices; entry k feeds table row k+1, so row 1 comes from T:QCLKHW and rows
     * 23 and 24 from T:QALKHW and T:QBLKHW.
     */
    static String[] qpmHDevices = {
            "T:QCLKHW[]",
            "T:QDLKHW[]",
            "T:QELKHW[]",
            "T:QFLKHW[]",
            "T:QGLKHW[]",
            "T:QHLKHW[]",
            "T:QILKHW[]",
            "T:QJLKHW[]",
            "T:QKLKHW[]",
            "T:QLLKHW[]",
            "T:QMLKHW[]",
            "T:QNLKHW[]",
            "T:QOLKHW[]",
            "T:QPLKHW[]",
            "T:QQLKHW[]",
            "T:QRLKHW[]",
            "T:QSLKHW[]",
            "T:QTLKHW[]",
            "T:QULKHW[]",
            "T:QVLKHW[]",
            "T:QWLKHW[]",
            "T:QXLKHW[]",
            "T:QALKHW[]",
            "T:QBLKHW[]"
    };

    /**
     * Software status devices in the same order as qpmHDevices; moveData looks both up by their
     * first eight characters, which drops the trailing [] from each name.
     */
    static String[] qpmSDevices = {
            "T:QCLKSW[]",
            "T:QDLKSW[]",
            "T:QELKSW[]",
            "T:QFLKSW[]",
            "T:QGLKSW[]",
            "T:QHLKSW[]",
            "T:QILKSW[]",
            "T:QJLKSW[]",
            "T:QKLKSW[]",
            "T:QLLKSW[]",
            "T:QMLKSW[]",
            "T:QNLKSW[]",
            "T:QOLKSW[]",
            "T:QPLKSW[]",
            "T:QQLKSW[]",
            "T:QRLKSW[]",
            "T:QSLKSW[]",
            "T:QTLKSW[]",
            "T:QULKSW[]",
            "T:QVLKSW[]",
            "T:QWLKSW[]",
            "T:QXLKSW[]",
            "T:QALKSW[]",
            "T:QBLKSW[]"


    };

    /**
     * Everything the periodic job reads: the 24 hardware names, the 24 software names and three
     * TECAR devices, 51 in all. readings() routes each result by its name suffix, not by its
     * position here.
     */
    static String[] devices = {
            "T:QCLKHW[]",
            "T:QDLKHW[]",
            "T:QELKHW[]",
            "T:QFLKHW[]",
            "T:QGLKHW[]",
            "T:QHLKHW[]",
            "T:QILKHW[]",
            "T:QJLKHW[]",
            "T:QKLKHW[]",
            "T:QLLKHW[]",
            "T:QMLKHW[]",
            "T:QNLKHW[]",
            "T:QOLKHW[]",
            "T:QPLKHW[]",
            "T:QQLKHW[]",
            "T:QRLKHW[]",
            "T:QSLKHW[]",
            "T:QTLKHW[]",
            "T:QULKHW[]",
            "T:QVLKHW[]",
            "T:QWLKHW[]",
            "T:QXLKHW[]",
            "T:QALKHW[]",
            "T:QBLKHW[]",
            "T:QCLKSW[]",
            "T:QDLKSW[]",
            "T:QELKSW[]",
            "T:QFLKSW[]",
            "T:QGLKSW[]",
            "T:QHLKSW[]",
            "T:QILKSW[]",
            "T:QJLKSW[]",
            "T:QKLKSW[]",
            "T:QLLKSW[]",
            "T:QMLKSW[]",
            "T:QNLKSW[]",
            "T:QOLKSW[]",
            "T:QPLKSW[]",
            "T:QQLKSW[]",
            "T:QRLKSW[]",
            "T:QSLKSW[]",
            "T:QTLKSW[]",
            "T:QULKSW[]",
            "T:QVLKSW[]",
            "T:QWLKSW[]",
            "T:QXLKSW[]",
            "T:QALKSW[]",
            "T:QBLKSW[]",
            "T:TALERR[]",  //the values for tecar are being stored in these last 3
            "T:TALKHW[]",
            "T:TARTLC[]"

    };


    /**
     * Targets of the LINK RESET button, one per house; linkReset sends all of them the same
     * setting in a single job.
     */
    static String[] resetDevices =
            {
                    "T_QARSTR[]",
                    "T_QBRSTR[]",
                    "T_QCRSTR[]",
                    "T_QDRSTR[]",
                    "T_QERSTR[]",
                    "T_QFRSTR[]",
                    "T_QGRSTR[]",
                    "T_QHRSTR[]",
                    "T_QIRSTR[]",
                    "T_QJRSTR[]",
                    "T_QKRSTR[]",
                    "T_QLRSTR[]",
                    "T_QMRSTR[]",
                    "T_QNRSTR[]",
                    "T_QORSTR[]",
                    "T_QPRSTR[]",
                    "T_QQRSTR[]",
                    "T_QRRSTR[]",
                    "T_QSRSTR[]",
                    "T_QTRSTR[]",
                    "T_QURSTR[]",
                    "T_QVRSTR[]",
                    "T_QWRSTR[]",
                    "T_QXRSTR[]"
            };

    /**
     * Lookup for the error address column: the value in tecarLinkErrors[row][2] indexes this
     * array, so 0 gives A3, 21 gives F4 and 22 gives TECAR, while -1 is shown as a blank instead.
     */
    static String[] tecarNodeNames =
            {
                    "A3",
                    "A4",
                    "B1",
                    "B2",
                    "B3",
                    "B4",
                    "C1",
                    "C2",
                    "C3",
                    "C4",
                    "D1",
                    "D2",
                    "D3",
                    "D4",
                    "E1",
                    "E2",
                    "E3",
                    "E4",
                    "F1",
                    "F2",
                    "F3",
                    "F4",
                    "TECAR"


            };


    /**
     * Static, so these arrays are shared by every QpmLink window in the JVM; readings() fills this
     * one from the LERR device at five values per row.
     */
    static double[][] tecarLinkErrors = new double[25][5]; // one row per table row (25)
    /**
     * Filled from the RTLC device; moveData copies its first six entries into row 0 of the
     * software buffer.
     */
    static double[] tecarSWErrors = new double[7];
    static double[] tecarHWErrors = new double[8];

    // This class implements the WindowListener interface by extending
    // WindowAdapter. A WindowAdapter, unlike a WindowListener object,
    // does not have to implement all of the method in that interface.
    // In this example, we only care about windowClosing() method.

    class FrameWindowAdapter extends WindowAdapter {
        /**
         * Calls Qpm.decrLinkInstance on every close but calls safeClose only when Qpm.decrFC()
         * returns true; the frame itself is disposed in both cases through DISPOSE_ON_CLOSE.
         */
        public void windowClosing(WindowEvent e) {
            Qpm.decrLinkInstance();
            if (Qpm.decrFC()) {
                safeClose();
            }
        }
    }


    JTabbedPane tabbedPane;
    JPanel panel1;
    JPanel panel2;
    JPanel panel3;
    JPanel panel4;
    JTable table1;
    JTable table2;
    JTable table3;
    JTable table4;
    JLabel timeLabel;

    JButton resetButton;


    /**
     * Builds the buffers, tables and tabs, registers for DAE connection changes, then tries to
     * start the reading job and the display timer before showing the frame. If the DAE is not yet
     * connected, initJob leaves job null and no job starts here; daeStatusChange builds it later.
     */
    public QpmLink() {

        super.setSize(850, 620);

        // One Hashtable per reading element, keyed by device name
        readings = new Hashtable[8];

        // Swing runs the window listeners before applying this close operation, so windowClosing
        // always sees the close.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new FrameWindowAdapter());

        for (int i = 0; i < 8; i++)
            readings[i] = new Hashtable();

        // Each buffer is pre-filled with "0" so that isHardError, isSoftError and isLinkError can
        // parse every cell on the first refresh, including row 0, which the Hashtable loop in
        // moveData never fills.
        dataTb1 = new String[25][3];
        for (int i = 0; i < 25; i++) {
            for (int j = 0; j < 3; j++)
                dataTb1[i][j] = "0";
        }
        dataTb2 = new String[25][9];
        for (int i = 0; i < 25; i++) {
            for (int j = 0; j < 9; j++)
                dataTb2[i][j] = "0";
        }
        dataTb3 = new String[25][7];
        for (int i = 0; i < 25; i++) {
            for (int j = 0; j < 7; j++)
                dataTb3[i][j] = "0";
        }
        dataTb4 = new String[25][5];
        for (int i = 0; i < 25; i++) {
            for (int j = 0; j < 5; j++)
                dataTb4[i][j] = "0";
        }
        dataSetting = new int[25];
        for (int i = 0; i < 25; i++) {
            dataSetting[i] = 0;
        }

        setTitle("QPM Link Status Application");

        // Row order shared by all four tables and buffers: TECAR first, then A3 through F4, then
        // A1 and A2, matching qpmHDevices shifted down by one row.
        Object[][] table1Data =
                {{"TECAR", "0", "0", "0"},
                        {"A3", "0", "0", "0"},
                        {"A4", "0", "0", "0"},
                        {"B1", "0", "0", "0"},
                        {"B2", "0", "0", "0"},
                        {"B3", "0", "0", "0"},
                        {"B4", "0", "0", "0"},
                        {"C1", "0", "0", "0"},
                        {"C2", "0", "0", "0"},
                        {"C3", "0", "0", "0"},
                        {"C4", "0", "0", "0"},
                        {"D1", "0", "0", "0"},
                        {"D2", "0", "0", "0"},
                        {"D3", "0", "0", "0"},
                        {"D4", "0", "0", "0"},
                        {"E1", "0", "0", "0"},
                        {"E2", "0", "0", "0"},
                        {"E3", "0", "0", "0"},
                        {"E4", "0", "0", "0"},
                        {"F1", "0", "0", "0"},
                        {"F2", "0", "0", "0"},
                        {"F3", "0", "0", "0"},
                        {"F4", "0", "0", "0"},
                        {"A1", "0", "0", "0"},
                        {"A2", "0", "0", "0"}
                };

        // Same rows with shorter labels; only the label column keeps its text, and columns 1 to 9
        // are overwritten from dataTb2 on each refresh of this tab.
        Object[][] table2Data =
                {{"TECAR", "", "", "", "", "", "", "", "", ""},
                        {"A3", "", "", "", "", "", "", "", "", ""},
                        {" 4", "", "", "", "", "", "", "", "", ""},
                        {"B1", "", "", "", "", "", "", "", "", ""},
                        {" 2", "", "", "", "", "", "", "", "", ""},
                        {" 3", "", "", "", "", "", "", "", "", ""},
                        {" 4", "", "", "", "", "", "", "", "", ""},
                        {"C1 ", "", "", "", "", "", "", "", "", ""},
                        {" 2", "", "", "", "", "", "", "", "", ""},
                        {" 3", "", "", "", "", "", "", "", "", ""},
                        {" 4", "", "", "", "", "", "", "", "", ""},
                        {"D1", "", "", "", "", "", "", "", "", ""},
                        {" 2", "", "", "", "", "", "", "", "", ""},
                        {" 3", "", "", "", "", "", "", "", "", ""},
                        {" 4", "", "", "", "", "", "", "", "", ""},
                        {"E1", "", "", "", "", "", "", "", "", ""},
                        {" 2", "", "", "", "", "", "", "", "", ""},
                        {" 3", "", "", "", "", "", "", "", "", ""},
                        {" 4", "", "", "", "", "", "", "", "", ""},
                        {"F1", "", "", "", "", "", "", "", "", ""},
                        {" 2", "", "", "", "", "", "", "", "", ""},
                        {" 3", "", "", "", "", "", "", "", "", ""},
                        {" 4", "", "", "", "", "", "", "", "", ""},
                        {"A1", "", "", "", "", "", "", "", "", ""},
                        {" 2", "", "", "", "", "", "", "", "", ""}
                };

        Object[][] table3Data =
                {{"TECAR", "", "", "", "", "", "", ""},
                        {"A3", "", "", "", "", "", "", ""},
                        {"4", "", "", "", "", "", "", ""},
                        {"B1", "", "", "", "", "", "", ""},
                        {"2", "", "", "", "", "", "", ""},
                        {"3", "", "", "", "", "", "", ""},
                        {"4", "", "", "", "", "", "", ""},
                        {"C1 ", "", "", "", "", "", "", ""},
                        {"2", "", "", "", "", "", "", ""},
                        {"3", "", "", "", "", "", "", ""},
                        {"4", "", "", "", "", "", "", ""},
                        {"D1", "", "", "", "", "", "", ""},
                        {"2", "", "", "", "", "", "", ""},
                        {"3", "", "", "", "", "", "", ""},
                        {"4", "", "", "", "", "", "", ""},
                        {"E1", "", "", "", "", "", "", ""},
                        {"2", "", "", "", "", "", "", ""},
                        {"3", "", "", "", "", "", "", ""},
                        {"4", "", "", "", "", "", "", ""},
                        {"F1", "", "", "", "", "", "", ""},
                        {"2", "", "", "", "", "", "", ""},
                        {"3", "", "", "", "", "", "", ""},
                        {"4", "", "", "", "", "", "", ""},
                        {"A1", "", "", "", "", "", "", ""},
                        {"2", "", "", "", "", "", "", ""}

                };
        Object[][] table4Data =
                {{"TECAR", "", "", "", "", ""},
                        {"A3", "", "", "", "", ""},
                        {"4", "", "", "", "", ""},
                        {"B1", "", "", "", "", ""},
                        {"2", "", "", "", "", ""},
                        {"3", "", "", "", "", ""},
                        {"4", "", "", "", "", ""},
                        {"C1 ", "", "", "", "", ""},
                        {"2", "", "", "", "", ""},
                        {"3", "", "", "", "", ""},
                        {"4", "", "", "", "", ""},
                        {"D1", "", "", "", "", ""},
                        {"2", "", "", "", "", ""},
                        {"3", "", "", "", "", ""},
                        {"4", "", "", "", "", ""},
                        {"E1", "", "", "", "", ""},
                        {"2", "", "", "", "", ""},
                        {"3", "", "", "", "", ""},
                        {"4", "", "", "", "", ""},
                        {"F1", "", "", "", "", ""},
                        {"2", "", "", "", "", ""},
                        {"3", "", "", "", "", ""},
                        {"4", "", "", "", "", ""},
                        {"A1", "", "", "", "", ""},
                        {"2", "", "", "", "", ""}

                };


        // Column Names
        String[] table1column = {"Houses", "Hardware", "Software", "TECAR"};
        // Headings that contain <p> are shown on two lines through Swing's HTML support for label
        // text.
        String[] table2column =
                {"Houses",
                        "<html><body>QPM Link<p>Node ID</body></html>",
                        "<html><body>Single<p>Xmit Mode</body><html>",
                        "<html><body>Interrupts<p>Enabled</body></html>",
                        "<html><body>Link<p>Broken</body></html>",
                        "<html><body>Data Xmit<p>Error</body></html>",
                        "<html><body>Tx FIFO<p>Activity</body></html>",
                        "<html><body>Tx FIFO><p>1/2 Full</body></html>",
                        "<html><body>Rx FIFO><p>1/2 Full</body></html>",
                        "<html><body>ACNET<p>Error</body></html>"
                };
        String[] table3column =
                {"Houses",
                        "<html><body>60Hz<p>Heartbeat</body></html>",
                        "<html><body>720Hz<p>Heartbeat</body><html>",
                        "<html><body>Link<p>T/O counts</body><html>",
                        "<html><body>60Hz<p>Soft Fail</body></html>",
                        "<html><body>60Hz<p>Hard Fail</body></html>",
                        "<html><body>60Hz-720Hz<p>SlipMonitor</body></html>",
                        "<html><body>ACNET<p>Error</body></html>"
                };
        String[] table4column =
                {"Houses",
                        "Error Count",
                        "Error Address",
                        "<html><body>QPM Response<p>Missing</body></html>",
                        "<html><body>QPM Response<p>Redundant</body></html>",
                        "<html><body>QPM Response<p>Unexpected</body></html>"
                };


        // Create a table with default data model
        table1 = new JTable(table1Data, table1column);
        table2 = new JTable(table2Data, table2column);
        table3 = new JTable(table3Data, table3column);
        table4 = new JTable(table4Data, table4column);

        // Define renderers for various columns

        // Center the house labels
        TevQpmTableModel.labelRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        // For Error Column (All tables)
        TevQpmTableModel.linkErrRenderer.setHorizontalAlignment(SwingConstants.CENTER);


        // Put the titles on two rows for the long headings in Hardware and Software Stat
        TableCellRenderer tallRenderer =
                new DefaultTableCellRenderer() {

                    private static final long serialVersionUID = 1L;


                    // Centres the text and borrows the table header's colours, font and cell
                    // border, so a header cell looks like the default header; an Icon value is
                    // drawn with no text and anything else as its string, with null shown as
                    // empty.
                    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                                   boolean hasFocus, int row, int column) {
                        // Colours and font are read from whichever table is passed in, so one
                        // renderer instance serves all three tables.
                        if (table != null) {
                            JTableHeader header = table.getTableHeader();
                            if (header != null) {
                                setForeground(header.getForeground());
                                setBackground(header.getBackground());
                                setFont(header.getFont());
                            }
                        }

                        if (value instanceof Icon) {
                            setIcon((Icon) value);
                            setText("");
                        } else {
                            setText((value == null) ? "" : value.toString());
                            setIcon(null);
                        }

                        // Make a cell look like a header
                        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
                        setHorizontalAlignment(SwingConstants.CENTER);
                        return this;
                    }
                };

        // Only column 3 of each of these tables gets the tall header renderer; every other header
        // keeps the default one.
        table2.getColumnModel().getColumn(3).setHeaderRenderer(tallRenderer);
        table3.getColumnModel().getColumn(3).setHeaderRenderer(tallRenderer);
        table4.getColumnModel().getColumn(3).setHeaderRenderer(tallRenderer);

        // set first column renderer for better readibility
        table1.getColumnModel().getColumn(0).setCellRenderer(TevQpmTableModel.labelRenderer);
        table2.getColumnModel().getColumn(0).setCellRenderer(TevQpmTableModel.labelRenderer);
        table3.getColumnModel().getColumn(0).setCellRenderer(TevQpmTableModel.labelRenderer);
        table4.getColumnModel().getColumn(0).setCellRenderer(TevQpmTableModel.labelRenderer);

        // Set column width for "houses"

        table1.getColumnModel().getColumn(0).setMaxWidth(60);
        table2.getColumnModel().getColumn(0).setMaxWidth(60);
        table2.getColumnModel().getColumn(1).setMaxWidth(60);
        table2.getColumnModel().getColumn(9).setMinWidth(130);
        table3.getColumnModel().getColumn(0).setMaxWidth(60);
        table3.getColumnModel().getColumn(7).setMinWidth(120);
        table4.getColumnModel().getColumn(0).setMaxWidth(60);


        // Set renderers for table - 1 all columns

        for (int i = 1; i < table1.getColumnCount(); i++)
            table1.getColumnModel().getColumn(i).setCellRenderer(TevQpmTableModel.linkErrRenderer);

        // Set renderers for table - 2
        //error conditions for table two
        for (int i = 2; i < table2.getColumnCount(); i++)
            table2.getColumnModel().getColumn(i).setCellRenderer(TevQpmTableModel.linkErrRenderer);
        // Runs for column 6 only and replaces the error renderer the loop above set there; a
        // column keeps the last renderer assigned, so these overrides must stay after that loop.
        for (int i = 6; i < 7; i++)
            table2.getColumnModel().getColumn(i).setCellRenderer(TevQpmTableModel.linkInfoRenderer);
        table2.getColumnModel().getColumn(1).setCellRenderer(TevQpmTableModel.linkInfoRenderer);
        table2.getColumnModel().getColumn(9).setCellRenderer(TevQpmTableModel.acnetErrRenderer); //acnet renderer

        // Set renderers for table - 3
        for (int i = 3; i < table3.getColumnCount(); i++)
            table3.getColumnModel().getColumn(i).setCellRenderer(TevQpmTableModel.linkErrRenderer);
        // Columns 1 and 2 were not reached by the loop above; columns 6 and 7 below override the
        // error renderer it set.
        for (int i = 1; i < 3; i++)
            table3.getColumnModel().getColumn(i).setCellRenderer(TevQpmTableModel.linkInfoRenderer);
        table3.getColumnModel().getColumn(6).setCellRenderer(TevQpmTableModel.linkSlipRenderer);
        table3.getColumnModel().getColumn(7).setCellRenderer(TevQpmTableModel.acnetErrRenderer); //acnet renderer

        // Set renderers for table - 4
        for (int i = 1; i < table4.getColumnCount(); i++)
            table4.getColumnModel().getColumn(i).setCellRenderer(TevQpmTableModel.linkErrRenderer);


        // Create a scrollpane
        // First the tabbed display

        tabbedPane = new JTabbedPane();

        panel1 = new JPanel();
        // Tabs are added in the order displayValue's cases expect: index 0 overview, 1 hardware, 2
        // software, 3 TECAR link errors.
        tabbedPane.addTab("Overview", panel1);

        tabbedPane.setSelectedIndex(0);

        JScrollPane scrollPane1 = new JScrollPane(table1);

        panel1.setLayout(new BorderLayout());
        panel1.add(scrollPane1, BorderLayout.CENTER);

        panel2 = new JPanel();
        tabbedPane.addTab("Hardware Status", panel2);

        JScrollPane scrollPane2 = new JScrollPane(table2);

        panel2.setLayout(new BorderLayout());
        panel2.add(scrollPane2, BorderLayout.CENTER);

        panel3 = new JPanel();
        tabbedPane.addTab("Software Status", panel3);

        JScrollPane scrollPane3 = new JScrollPane(table3);

        panel3.setLayout(new BorderLayout());
        panel3.add(scrollPane3, BorderLayout.CENTER);

        panel4 = new JPanel();
        tabbedPane.addTab("TECAR Link Errors", panel4);

        JScrollPane scrollPane4 = new JScrollPane(table4);

        panel4.setLayout(new BorderLayout());
        panel4.add(scrollPane4, BorderLayout.CENTER);

        // Now create the top panel

        JPanel TopPanel = new JPanel();

        // Replaced on each timer tick by the current wall-clock time from Updater.
        timeLabel = new JLabel("No Data Yet");
        JLabel spaceLabel = new JLabel(" ");
        TopPanel.setLayout(new GridLayout(1, 3));
        TopPanel.add(timeLabel);
        TopPanel.add(spaceLabel);

        //adding reset buttons
        resetButton = new JButton("LINK RESET");

        // The button runs linkReset on the event thread, sending one round of reset settings per
        // press.
        resetButton.addActionListener
                (
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                linkReset();
                            }
                        }
                );

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(resetButton);

        // Register on DAE connection
        ApplicationManager.getDaeSupport().addDaeConnectionListener(this);


        // Start the job
        try {
            // initJob returns without building a job when the DAE is not connected, hence the null
            // check before starting; any failure here is only printed and the window still opens.
            initJob(devices);
            if (job != null) {
                startJob();
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        Timer displayTimer = new Timer();
        // First refresh after 2 s, then every updateTime ms with fixed delay. java.util.Timer runs
        // the task on its own thread, not the Swing event thread, so the task hands the label, the
        // buffers and the tables to the event thread.
        displayTimer.schedule(new Updater(), 2000, updateTime);


        // Glue the components of the content pane (JFrame) together

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(TopPanel, BorderLayout.NORTH);
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Added after the tabs, so the selection change caused by adding the first tab never
        // reaches tabbedPaneStateChanged.
        tabbedPane.addChangeListener(this);
        setVisible(true);

    }

    /**
     * Reports only failed settings, printing the device name with the ACNET error text; successful
     * settings print nothing.
     */
    public void settingComplete(WhatDaq device, int element, int error,
                                Date timestamp, CollectionContext context) {
        if (error != 0)
            System.out.println((device).getNameString() + "\tError on setting = " + AcnetError.getText(error));
    }

    /**
     * Builds, but does not start, the periodic reading job and stores it in job, replacing any
     * earlier reference; the old job is not stopped here. Returns quietly when the DAE is
     * disconnected, leaving job unchanged, and throws when no DAQ user is available.
     */
    public void initJob(String[] devices) throws Exception {
        if (!ApplicationManager.getDaeSupport().isConnected()) {
            System.out.println("First connect to the DAE");
            return;
        }

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        if (user == null)
            throw new Exception("connection is unavailable");

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        for (int i = 0; i < devices.length; i++) {

            AcceleratorDevice name = new AcceleratorDevice(devices[i]);
            item.addDevice(name);

        }

        // AcceleratorSource reads from the devices, and DelegatingCallbackDisposition hands each
        // result to this object's reading and readings callbacks.
        DataSource from = new AcceleratorSource();
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
        // Makes the job repeat every updateTime ms, 1000 with the default value.
        DeltaTimeEvent event = new DeltaTimeEvent(updateTime);
        DaqJobControl control = new DaqJobControl();
        job = new DaqJob(from, to, item, event, user, control);
    }


    /**
     * Builds a periodic reading job like initJob, but each device is added with the extra
     * arguments 4, 0 and 0, and no DAQ user check is made.
     */
    public void initStatusJob(String[] devices) {
        if (!ApplicationManager.getDaeSupport().isConnected()) {
            System.out.println("First connect to the DAE");
            return;
        }

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        for (int i = 0; i < devices.length; i++) {
            item.addDevice(new AcceleratorDevice(devices[i],
                    4,
                    0,
                    0));
        }

        DataSource from = new AcceleratorSource();
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);
        DeltaTimeEvent event = new DeltaTimeEvent(updateTime);
        DaqJobControl control = new DaqJobControl();
        job = new DaqJob(from, to, item, event, user, control);
    }


    /**
     * Builds a one-shot setting job that writes the same value, wrapped as a Double, with the
     * given length and offset to every name, and stores it in setJob. UserSettingSource with this
     * object supplies the setting, and OnceImmediateEvent fires once; the job is built even when
     * the DAE check fails, since that check only prints.
     */
    public void initSetJob(String[] setdevices, int setting, int length, int offset) {
        if (!ApplicationManager.getDaeSupport().isConnected()) {
            System.out.println("First Connect to DAE");
        }

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        for (int i = 0; i < setdevices.length; i++) {
            item.addDevice(new AcceleratorDevice(setdevices[i],
                    13,
                    length,
                    offset,
                    new SettingHolder(new Double(setting))));
        }

        DataSource from = new UserSettingSource(this);
        AcceleratorDisposition to = new AcceleratorDisposition();
        OnceImmediateEvent event = new OnceImmediateEvent();

        DaqJobControl control = new DaqJobControl();

        setJob = new DaqJob(from, to, item, event, user, control);

    }

    /**
     * Single-device form of the setting job that returns the job instead of storing it, so the
     * caller must start it; linkReset uses it for the TECAR reset.
     */
    public DaqJob initSetJob(String setdevice, int setting, int length, int offset) {
        if (!ApplicationManager.getDaeSupport().isConnected()) {
            System.out.println("First Connect to DAE");
        }

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        item.addDevice(new AcceleratorDevice(setdevice,
                13,
                length,
                offset,
                new SettingHolder(new Double(setting))));

        DataSource from = new UserSettingSource(this);
        AcceleratorDisposition to = new AcceleratorDisposition();
        OnceImmediateEvent event = new OnceImmediateEvent();

        DaqJobControl control = new DaqJobControl();

        DaqJob tecarResetJob = new DaqJob(from, to, item, event, user, control);
        return tecarResetJob;
    }


    /**
     * Variant that writes an Integer with the fixed arguments 3, 4 and 0 to each device; setJob is
     * replaced only when a DAQ user exists, otherwise the previous setJob is kept.
     */
    public void initSetJob(String[] setdevices, int setting) {
        if (!ApplicationManager.getDaeSupport().isConnected()) {
            System.out.println("First Connect to DAE");
        }

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        for (int i = 0; i < setdevices.length; i++) {
            item.addDevice(new AcceleratorDevice(setdevices[i],
                    3,
                    4,
                    0,
                    new SettingHolder(new Integer(setting))));
        }

        DataSource from = new UserSettingSource(this);
        AcceleratorDisposition to = new AcceleratorDisposition();
        OnceImmediateEvent event = new OnceImmediateEvent();

        DaqJobControl control = new DaqJobControl();
        if (user != null)
            setJob = new DaqJob(from, to, item, event, user, control);

    }


    /**
     * Like initJob but with OnceImmediateEvent, so the job reads the devices one time instead of
     * periodically; it also replaces job, and each name is printed as it is added.
     */
    public void initReadSetJob(String[] devices) throws Exception {
        if (!ApplicationManager.getDaeSupport().isConnected()) {
            System.out.println("First connect to the DAE");
            return;
        }

        DaqUser user = (DaqUser) ApplicationManager.getDaeSupport().getDaqUser();

        if (user == null)
            throw new Exception("connection is unavailable");

        AcceleratorDevicesItem item = new AcceleratorDevicesItem();

        for (int i = 0; i < devices.length; i++) {

            AcceleratorDevice name = new AcceleratorDevice(devices[i]);
            item.addDevice(name);
            System.out.println(devices[i]);
        }

        DataSource from = new AcceleratorSource();
        DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);

        OnceImmediateEvent event = new OnceImmediateEvent();
        DaqJobControl control = new DaqJobControl();


        job = new DaqJob(from, to, item, event, user, control);
    }

    /**
     * Calls start and then waitForSetup on the job field; any exception, including the
     * NullPointerException raised while job is still null, is caught and printed.
     */
    public void startJob() {
        try {
            job.start();
            job.waitForSetup();

        } catch (Exception e) {
            System.out.println("exception =" + e);
        }

    }

    /**
     * daeStatusChange calls this on every status other than 2, even if no job was ever built; the
     * NullPointerException that then results is caught here.
     */
    public void stopJob() {
        try {
            job.stop();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Starts a job supplied by the caller, as linkReset does for its setting jobs, with the same
     * error handling as startJob().
     */
    public void startJob(gov.velvetro.controls.daq.acquire.DaqJob j) {
        try {
            j.start();
            j.waitForSetup();

        } catch (Exception e) {
            System.out.println("exception =" + e);
        }
    }


    /**
     * Counterpart to startJob(DaqJob) for a job the caller owns.
     */
    public void stopJob(gov.velvetro.controls.daq.acquire.DaqJob j) {
        try {
            j.stop();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }

    /* Implements the ReadingArrayCallback interface.  This method is called
     * when the readings of aggregated devices are received from the DAE.
     * Because the device specification given for this CollectionContext is
     * an aggregate, the reading passed to this callback is an array.
     */

    public void readings(WhatDaq device, int element, int error,
                         Date timestamp, CollectionContext context, double[] results) {

        // Results with a non-zero error are ignored by this method.
        if (error == 0) {
            // Branches are chosen by name suffix; the T:Q prefix test keeps T:TALKHW, which also
            // ends in HW, out of the house hardware branch so it reaches its own branch below.
            if (((device).getDeviceName()).endsWith("SW")) {
                // software status data for a single house

                for (int i = 0; i < 6; i++) {
                    // Elements 0 to 5 of a software device go to readings[0..5] under the same
                    // key, and put replaces the previous value for that key.
                    String key = ((device).getDeviceName()).trim();
                    readings[i].remove(key);
                    readings[i].put(key, new Double(results[i]));

                }
            } else if (((device).getDeviceName()).endsWith("HW") && (((device).getDeviceName()).startsWith("T:Q"))) {
                // hardware status data for a single house

                for (int i = 0; i < 8; i++) {
                    // Hardware devices fill all eight Hashtables, one per element.
                    String key = ((device).getDeviceName()).trim();
                    readings[i].remove(key);
                    readings[i].put(key, new Double(results[i]));

                }
            } else if (((device).getDeviceName()).endsWith("LERR")) {

                // The flat array is split into rows of five, so element 12, for example, lands in
                // tecarLinkErrors[2][2].
                for (int i = 0; i < results.length; i++) {
                    tecarLinkErrors[i / 5][i % 5] = results[i];
                }

            } else if (((device).getDeviceName()).endsWith("RTLC")) {
                // TECAR software errors; moveData later shows the first six in row 0 of the
                // software tab.
                for (int i = 0; i < results.length; i++) {
                    tecarSWErrors[i] = results[i];
                }
            } else if (((device).getDeviceName()).equalsIgnoreCase("T:TALKHW")) {
                // TECAR hardware status goes straight into row 0 of the hardware buffer, truncated
                // toward zero so 2.9 shows as 2, because moveData fills only rows 1 to 24 from the
                // Hashtables.
                for (int i = 0; i < results.length; i++) {
                    dataTb2[0][i] = Integer.toString(new Double(results[i]).intValue());
                }


            }

        }
    }

    /**
     * Rebuilds all four display buffers from the latest readings; each displayPage method calls it
     * on the event thread before copying one buffer into its table. Row 0 is TECAR and is filled
     * from the TECAR arrays, while rows 1 to 24 come from the per-element Hashtables. Column 8 of
     * dataTb2 and column 6 of dataTb3 are not written here, so ACNET error text from reading()
     * stays visible until another error overwrites it.
     */
    public void moveData() {
        for (int i = 0; i < 25; i++) {
            if (i > 0) {
                // Row i maps to device i-1, and the first eight characters, T:QCLKHW for row 1,
                // form the key looked up; it must equal the trimmed name that readings() stored.
                String key = (qpmHDevices[i - 1]).substring(0, 8);
                for (int j = 0; j < 8; j++) {
                    // An element with no stored value shows Error, which isHardError treats as a
                    // fault; since each device stores all its elements together, a missing house
                    // makes its whole row Error.
                    if (readings[j].get(key) != null) {
                        int data = ((Double) (readings[j].get(key))).intValue();
                        dataTb2[i][j] = Integer.toString(data);
                    } else
                        dataTb2[i][j] = "Error";
                }

                // Same lookup for the software device of this row, over its six elements.
                key = (qpmSDevices[i - 1]).substring(0, 8);
                for (int j = 0; j < 6; j++) {
                    if (readings[j].get(key) != null) {
                        int data = ((Double) (readings[j].get(key))).intValue();
                        dataTb3[i][j] = Integer.toString(data);
                    } else
                        dataTb3[i][j] = "Error";
                }
            }

            // The TECAR link error table covers all 25 rows, row 0 included: element 0 is the
            // error count, element 1 a bit mask and element 2 a node index.
            dataTb4[i][0] = Integer.toString(new Double(tecarLinkErrors[i][0]).intValue());
            // Bits 0x01, 0x02 and 0x04 of element 1 set the missing, redundant and unexpected
            // columns; a value of 5.0 gives 0b101, so missing and unexpected show * and redundant
            // shows -.
            if ((new Double(tecarLinkErrors[i][1]).intValue() & 0x01) != 0) dataTb4[i][2] = "*";
            else dataTb4[i][2] = "-";
            if ((new Double(tecarLinkErrors[i][1]).intValue() & 0x02) != 0) dataTb4[i][3] = "*";
            else dataTb4[i][3] = "-";
            if ((new Double(tecarLinkErrors[i][1]).intValue() & 0x04) != 0) dataTb4[i][4] = "*";
            else dataTb4[i][4] = "-";
            // -1 means no address and shows a blank; any other value is truncated and used as an
            // index into tecarNodeNames, so 22.0 shows TECAR.
            if (tecarLinkErrors[i][2] == -1) dataTb4[i][1] = " ";
            else dataTb4[i][1] = tecarNodeNames[new Double(tecarLinkErrors[i][2]).intValue()];

            // The overview is derived from the buffer cells just written for this row; for row 0,
            // isSoftError sees the dataTb3 values left by the previous call, because row 0 of
            // dataTb3 is written after this loop.
            if (isHardError(i)) dataTb1[i][0] = "ERROR";
            else dataTb1[i][0] = "OK";
            if (isSoftError(i)) dataTb1[i][1] = "ERROR";
            else dataTb1[i][1] = "OK";
            if (isLinkError(i)) dataTb1[i][2] = "ERROR";
            else dataTb1[i][2] = "OK";
        }

        // Unit zero does double duty - Rtlc errors from TECAR in
        // place of zero unit.
        for (int i = 0; i < 6; i++) {
            // Truncates each TECAR software error to int; six of the seven tecarSWErrors slots are
            // shown, and column 6 stays free for ACNET text.
            dataTb3[0][i] = Integer.toString(new Double(tecarSWErrors[i]).intValue());
        }


    }


    /**
     * Scalar callback that acts only on errors: the first four characters of the name string
     * select a row through Qpm.data.houseMap, and the ACNET error text goes into the ACNET column
     * of both the hardware and the software buffer.
     */
    public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
        String housekey = (device).getNameString().substring(0, 4);
        String errorSign = null;
        if (error != 0) {
            int index;

            errorSign = AcnetError.getText(error);
            index = ((Integer) Qpm.data.houseMap.get(housekey)).intValue();

            // Maps the index to a table row: 24 goes to row 0, 0 and 1 go to rows 23 and 24, and
            // any other index n goes to row n-1, so index 5 lands in row 4.
            if (index == 24) {
                dataTb3[0][6] = errorSign;
                dataTb2[0][8] = errorSign;
            } else if (index < 2) {
                dataTb3[23 + index][6] = errorSign;
                dataTb2[23 + index][8] = errorSign;
            } else {

                dataTb3[index - 1][6] = errorSign;
                dataTb2[index - 1][8] = errorSign;
            }
        }
    }

    /**
     * Array setting callback; it only prints the ACNET text when a setting fails.
     */
    public void settings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] results) {
        String errorSign = null;
        if (error != 0) {
            errorSign = AcnetError.getText(error);
            System.out.println(errorSign);
            System.out.println("setting failed");
        }
    }

    /**
     * Scalar setting callback; it prints a trace line on every call and the ACNET text on failure.
     */
    public void setting(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double value) {
        String errorSign = null;
        System.out.println("in Settings");
        if (error != 0) {
            errorSign = AcnetError.getText(error);
            System.out.println(errorSign);
            System.out.println("setting failed");

        }
    }


    /**
     * Timer task run on the java.util.Timer thread. The label update is posted to the event
     * thread, but displayValue, and with it randomWait, runs here; because schedule uses fixed
     * delay, the next tick starts updateTime after this one returns, so ticks come 1000 to about
     * 2000 ms apart.
     */
    class Updater extends TimerTask {
        public void run() {
            SwingUtilities.invokeLater(() -> timeLabel.setText(new Date().toString()));
            QpmLink.this.displayValue(selectedPage);

        }
    }


    /**
     * Dispatches on the tab index: 0 to 3 refresh the matching table, and any other value, such as
     * -1 from a pane with no selected tab, does nothing. Only the visible tab is copied to its
     * JTable, although moveData rebuilds all four buffers each time.
     */
    public void displayValue(int page) {

        switch (page) {
            case 0:
                displayPage1();
                break;
            case 1:
                displayPage2();
                break;
            case 2:
                displayPage3();
                break;
            case 3:
                displayPage4();
        }

    }

    /**
     * Sleeps for a random 0 to 999 ms on the calling thread before posting; buffer column j goes
     * to table column j+1, past the house label.
     */
    public void displayPage1() {
        randomWait();
        // The buffers are rebuilt and shown on the event thread, one refresh at a time.
        SwingUtilities.invokeLater(() -> {
            moveData();
            for (int i = 0; i < 25; i++)
                for (int j = 0; j < 3; j++)
                    table1.setValueAt((String) dataTb1[i][j], i, j + 1);
        });

    }

    /**
     * Copies all nine dataTb2 columns, including the ACNET error text in column 8, which is shown
     * in table column 9.
     */
    public void displayPage2() {
        randomWait();
        SwingUtilities.invokeLater(() -> {
            moveData();
            for (int i = 0; i < 25; i++)
                for (int j = 0; j < 9; j++)
                    table2.setValueAt((String) dataTb2[i][j], i, j + 1);
        });

    }

    /**
     * Copies the seven dataTb3 columns; column 6 holds the ACNET text and is shown in table column
     * 7.
     */
    public void displayPage3() {
        randomWait();
        SwingUtilities.invokeLater(() -> {
            moveData();
            for (int i = 0; i < 25; i++)
                for (int j = 0; j < 7; j++)
                    table3.setValueAt((String) dataTb3[i][j], i, j + 1);
        });

    }

    /**
     * Copies dataTb4's five columns: count, address and the three response flags.
     */
    public void displayPage4() {
        randomWait();
        SwingUtilities.invokeLater(() -> {
            moveData();
            for (int i = 0; i < 25; i++)
                for (int j = 0; j < 5; j++)
                    table4.setValueAt((String) dataTb4[i][j], i, j + 1);
        });

    }

    /**
     * Sends two one-shot setting jobs: value 7 with length 2 and offset 0 to every name in
     * resetDevices, then value 7 with length 4 and offset 0 to T_TARSTR. Both steps share one try
     * block, so an exception while building the house job skips the TECAR reset; errors inside
     * startJob are caught there and do not stop the second job.
     */
    public void linkReset() {
        try {

            initSetJob(resetDevices, 7, 2, 0);
            if (setJob != null)
                startJob(setJob);

            // Reset TECAR
            startJob(initSetJob("T_TARSTR", 7, 4, 0));

        } catch (Exception e) {
            System.out.println(e);
            System.out.println("exception in resetRing block");
        }

    }

    /**
     * Tab listener entry point, run on the event thread whenever the selection changes.
     */
    public void stateChanged(ChangeEvent evt) {
        tabbedPaneStateChanged(evt);
    }

    /**
     * Refreshes the newly selected tab right away instead of waiting for the next timer tick;
     * since this runs on the event thread, randomWait's sleep of up to a second pauses the window
     * here.
     */
    private void tabbedPaneStateChanged(ChangeEvent evt) {
        try {
            selectedPage = tabbedPane.getSelectedIndex();

        } catch (Exception e) {
            System.out.println("oops got exception" + e);
            e.printStackTrace();
        }

        displayValue(selectedPage);
    }

    /**
     * A house counts as a hardware fault when buffer column 1 or 2 holds Error, or when any of
     * columns 1 to 4, shown as single transmit mode, interrupts enabled, link broken and data
     * transmit error, is above zero. Columns 1 and 2 go through Integer.valueOf, so a decimal
     * string there throws NumberFormatException, while columns 3 and 4 accept decimals.
     */
    private boolean isHardError(int house) {
        if (dataTb2[house][1].equalsIgnoreCase("Error") || dataTb2[house][2].equalsIgnoreCase("Error"))
            return (true);
        else if (Integer.valueOf(dataTb2[house][1]).doubleValue() > 0 || Integer.valueOf(dataTb2[house][2]).doubleValue() > 0 ||
                (new Double(dataTb2[house][3]) > 0) || (new Double(dataTb2[house][4]) > 0))
            return (true);
        else
            return (false);
    }

    /**
     * Software fault when column 1 holds Error, when link time-out counts, soft fail or hard fail
     * in columns 2 to 4 are above zero, or when the slip monitor in column 5 lies outside -2 to 2;
     * a slip of 3 is a fault and -2 is not. Column 0, the 60 Hz heartbeat, is not checked.
     */
    private boolean isSoftError(int house) {
        if (dataTb3[house][1].equalsIgnoreCase("Error"))
            return (true);
        else if (Integer.valueOf(dataTb3[house][2]) > 0 || Integer.valueOf(dataTb3[house][3]) > 0 ||
                Integer.valueOf(dataTb3[house][4]) > 0 ||
                Integer.valueOf(dataTb3[house][5]) < -2 || Integer.valueOf(dataTb3[house][5]) > 2)
            return (true);
        else
            return (false);

    }

    /**
     * Link fault whenever the TECAR error count in column 0 for the row is above zero.
     */
    private boolean isLinkError(int house) {
        if (Integer.valueOf(dataTb4[house][0]) > 0)
            return (true);
        else
            return (false);

    }

    /**
     * Math.random() is below 1, so the sleep lasts 0 to 999 ms; an interrupt ends it early and the
     * refresh continues.
     */
    void randomWait() {
        try {
            Thread.sleep((long) (1000 * Math.random()));
        } catch (InterruptedException x) {
            System.out.println("interrupted!");
        }
    }

    public void settingsLockChange(boolean newVal) {
    }

    public void daeException(Exception exception) {
    }

    /**
     * On a status of 2, builds and starts a fresh periodic job with the full device list; any
     * other status stops the current one. A reconnect after a disconnect therefore replaces job
     * with a new DaqJob instead of restarting the stopped one, and "Job back" is printed even when
     * that start fails.
     */
    public void daeStatusChange(short oldStatus, short newStatus) {
        if (newStatus == 2) {
            try {
                initJob(devices);
                startJob();
            } catch (Exception e) {
                System.out.println("oops got exception" + e);
                e.printStackTrace();
            }
            System.out.println("Job back");

        } else if (newStatus != 2) {
            stopJob();
            System.out.println("Dae disconnected, job stop");
        }
    }

}
