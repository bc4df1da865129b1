/*
 * Displays rows from a settings log table in a Swing frame and lets the user filter, sort, hide
 * columns and inspect single cells. Two query strings drive it: conditionSQL, run on demand by
 * Query in history mode, and initSQL, re-run every ten seconds by the timer in current mode.
 * filterAction rebuilds whichever query belongs to the active mode through changeSQLCondition.
 * Each fetch goes through alterContent, which swaps rows into the shared SetSvrTableModel and
 * updates the total label. Selecting a device-name or data cell decodes that row into a dialog,
 * and header clicks sort the cached rows in place with LogComparator.
 */
package gov.velvetro.controls.applications.SettingLog;

import gov.velvetro.controls.applications.D80.UnitDevice;
import gov.velvetro.controls.daq.oac.clients.setsdb.ZongHelp;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SvrSettingsLog extends JControlsFrame implements DbServer.Constants {

    private static final long serialVersionUID = 1L;

    /**
     * Builds the layout: an outer vertical split with the buttons and total label on top, and an
     * inner split below holding the table over the message log. initTable must run before the
     * inner split is filled, because it creates tableScroll. The frame opens in history mode,
     * which is why History starts disabled and Clear hidden.
     */
    @Override
    public void jbInit() {

        setTitle("Server Setting Log");
        getContentPane().setLayout(new GridBagLayout());
        // One SymAction instance serves every button and menu item and tells the sources apart by
        // identity.
        lSymAction = new SymAction();

        //add column popup menu
        colMenu = new JPopupMenu("Column");
        deleteCol = new JMenuItem();
        tooltipMi = new JMenuItem("Turn Tooltip on");
        // popupMenu only carries the tooltip toggle; colMenu carries the delete item plus one add
        // item per hidden column.
        popupMenu = new JPopupMenu("Property");

        deleteCol.addActionListener(lSymAction);
        colMenu.add(deleteCol);

        popupMenu.add(tooltipMi);
        tooltipMi.addActionListener(lSymAction);

        outSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        innerSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
        getContentPane().add(outSplitPane, new GridBagConstraints(0, 1, 1, 1,
                                                                  1.0, 1.0, GridBagConstraints.CENTER,
                                                                  GridBagConstraints.BOTH,
                                                                  new Insets(
                                                                          0, 0,
                                                                          0, 0),
                                                                  0, 0));
        Dimension d = new Dimension(800, 600);
        outSplitPane.setPreferredSize(d);
        outSplitPane.setOneTouchExpandable(true);
        outSplitPane.setDividerLocation(40);

        d = new Dimension(800, 560);
        innerSplitPane.setPreferredSize(d);
        innerSplitPane.setOneTouchExpandable(true);
        innerSplitPane.setDividerLocation(740);

        //init upper panel
        upperPane = new JPanel();
        ControlPane = new JPanel();
        l_total = new JLabel("Total = 0");
        upperPane.setPreferredSize(new Dimension(800, 40));
        upperPane.setLayout(new GridBagLayout());
        upperPane.add(ControlPane, new GridBagConstraints(0, 0, 4, 1, 1.0,
                                                          1.0,
                                                          GridBagConstraints.CENTER,
                                                          GridBagConstraints.BOTH,
                                                          new Insets(0, 0, 0,
                                                                     0), 0, 0));

        upperPane
                .add(l_total, new GridBagConstraints(4, 0, 1, 1, 1.0, 1.0,
                                                     GridBagConstraints.CENTER,
                                                     GridBagConstraints.NONE,
                                                     new Insets(0, 0, 0, 0), 0,
                                                     0));
        // Green means the last fetch stayed under the row cap; setTotalLabel turns the label red
        // when the cap is reached.
        l_total.setForeground(Color.GREEN);
        outSplitPane.setTopComponent(upperPane);
        outSplitPane.setBottomComponent(innerSplitPane);

        //init table panel
        propertyListener = new PropertyMouseListener();

        msgTextArea = new JTextArea();
        msgScroll = new JScrollPane(msgTextArea);
        msgScroll.setPreferredSize(new Dimension(780, 120));
        msgTextArea.setEditable(false);
        // Right clicks on the log area, the control pane and the table all open the same tooltip
        // menu through propertyListener.
        msgTextArea.addMouseListener(propertyListener);
        msgTextArea.setText("Initial Log");

        pt("\r\n before inittable " + (new java.util.Date()));
        initTable();
        pt("after inittable " + (new java.util.Date()));
        innerSplitPane.setTopComponent(tableScroll);
        innerSplitPane.setBottomComponent(msgScroll);

        //init control panel
        ControlPane.setPreferredSize(new Dimension(760, 40));
        ControlPane.addMouseListener(propertyListener);

        btnHistory = new JButton("History");
        btnHistory.setMnemonic(KeyEvent.VK_H);
        btnHistory.setActionCommand("HIstory");
        btnHistory.addActionListener(lSymAction);
        ControlPane.add(btnHistory);

        // History is disabled because the frame starts in history mode; currentAction enables it
        // again.
        btnHistory.setEnabled(false);

        btnCurrent = new JButton("Current");
        btnCurrent.setMnemonic(KeyEvent.VK_U);
        btnCurrent.setActionCommand("Current");
        btnCurrent.addActionListener(lSymAction);
        ControlPane.add(btnCurrent);

        btnFilter = new JButton("Filter");
        btnFilter.setMnemonic(KeyEvent.VK_F);
        btnFilter.setActionCommand("Filter");
        btnFilter.addActionListener(lSymAction);
        ControlPane.add(btnFilter);

        btnQuery = new JButton("Query");
        btnQuery.setMnemonic(KeyEvent.VK_Q);
        btnQuery.setActionCommand("Query");
        btnQuery.addActionListener(lSymAction);
        ControlPane.add(btnQuery);

        btnClear = new JButton("Clear");
        btnClear.setMnemonic(KeyEvent.VK_C);
        btnClear.setActionCommand("Clear");
        btnClear.addActionListener(lSymAction);
        // Clear only applies to current mode, so currentAction makes it visible and historyAction
        // hides it again.
        btnClear.setVisible(false);
        ControlPane.add(btnClear);

        //periodic refresh in current mode
        timer = new Timer(10 * ONE_SECOND, new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {

                        btnClear.setEnabled(false);
                        btnHistory.setEnabled(false);

                        // currentAction zeroes currentCount, so the first tick after switching
                        // logs fetch number 1.
                        currentCount++;
                        msgTextArea.setText(msgTextArea.getText() + "\n" + currentCount
                                                + " Fetch log data...");
                        alterContent(initSQL);

                        btnClear.setEnabled(true);
                        btnHistory.setEnabled(true);

                    } //end actionPerformed
        });
    }

    /**
     * Returns midnight of the local current day as text in the form yyyy-MM-dd 00:00:00, the
     * default lower bound of the first query. It overwrites the shared static dateFormat and now
     * fields on each call.
     */
    public static String setTodayBegin() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        now = new Date();
        String todayBeginAt = dateFormat.format(now) + " 00:00:00";
        pt("todayBeginAt == " + todayBeginAt);
        return todayBeginAt;
    }

    /**
     * Works like setTodayBegin but to the second, in the pattern yyyy-MM-dd HH:mm:ss.
     * currentAction and clearAction use it so that current mode only shows rows newer than the
     * switch or the clear.
     */
    public static String getCurrentTime() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        now = new Date();
        String currentTime = dateFormat.format(now);
        if (classBugs)
            System.out.println("currentTime == " + currentTime);
        return currentTime;
    }

    /**
     * Records sinceDate in currentSince and rebuilds initSQL as the unfiltered query: at most
     * MAX_ROW_COUNT rows newer than sinceDate and older than one month after the server's current
     * time, newest first. The *= operators are Transact-SQL outer joins, so rows with no matching
     * application or console user still appear, with nulls in those columns. Any filter that
     * changeSQLCondition folded into initSQL is lost here.
     */
    private void setInitSql(String sinceDate) {
        currentSince = sinceDate;
        initSQL =
                new StringBuilder().append("select top ").append(MAX_ROW_COUNT).append(" time_stamp,").append("d.name,").append("pi,").append("console,").append("task,").append("index_page,").append("data_length,").append("data_offset,").append("data,").append("a.app_title,").append("a.source_path,").append("engine_node,").append("desktop_name,").append("c.name as cu_name,").
                        append("user_local_account_name,").append("status ").append("from ").append("apvdb.sluser.setsdb s,").
                        append("accdb..device d,").append("appdb.sluser.application a,").append("accdb.dbo.console_user c  ").append("where s.time_stamp<dateadd(mm,1,getdate()) and ").append("s.di=d.di and ").append("s.application_id*=a.app_id and ").append("s.console_user_id*=c.console_user_id and ").append("s.time_stamp > '").append(sinceDate).append("' order by time_stamp desc").
                        toString();
    }

    /**
     * Runs the first query from the start of today, then builds the table, its sortable header and
     * the cell-selection handler. If the query throws, the trace is printed and the model is built
     * from a null result set.
     */
    private void initTable() {

        setInitSql(setTodayBegin());
        // conditionSQL starts equal to initSQL, so Query in history mode re-runs today's rows
        // until a confirmed filter replaces it.
        conditionSQL = initSQL;
        CachedResultSet rs = null;
        //debug
        pt("Init-->initSql == " + initSQL);

        //execute init SQL
        try {
            rs = ADBS.executeQuery(initSQL);
            TotalRow = rs.size();
            setTotalLabel();

        } catch (Exception e) {
            e.printStackTrace();
        }

        //construct log table
        logModel = new SetSvrTableModel(rs);
        table = new JTable(logModel);

        //set column width: device String Column with more width. 
        TableColumnModel colmodel = table.getColumnModel();
        for (int i = 0; i < colmodel.getColumnCount(); i++) {
            TableColumn col = colmodel.getColumn(i);
            if (col.getHeaderValue().equals(SetSvrTableModel.COLUMN[0])) {
                col.setPreferredWidth(150);
            }
        }

        //add property change listener
        table.addMouseListener(propertyListener);
        table.setPreferredScrollableViewportSize(new Dimension(780, 370));
        // Cell selection is on because the handler below acts on the selected column as well as
        // the row.
        table.setCellSelectionEnabled(true);

        //sortable header
        JTableHeader logHeader = table.getTableHeader();
        logHeader.setUpdateTableInRealTime(true);
        logHeader.setAutoscrolls(true);
        // Header clicks go to ColumnListener, which sorts on a left click and opens the column
        // menu on a right click.
        logHeader.addMouseListener(new ColumnListener());

        tableScroll = new JScrollPane(table);
        tableScroll.setWheelScrollingEnabled(true);
        tableScroll.setPreferredSize(new Dimension(780, 370));

        // With auto resize off, the widened column and any re-added columns extend the table width
        // instead of squeezing the others, and the scroll pane scrolls horizontally.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        //one cell selection
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // Events for a cleared selection are ignored, so the code below never reads a
                // selected row of -1.
                if (lsm.isSelectionEmpty())
                    return;

                //list row
                int row = table.getSelectedRow();
                // The label shows the row one-based, so the first row reads "1 of Total n", where
                // n is the row count of the last fetch.
                l_total.setText((row + 1) + " of Total " + TotalRow);

                //log column
                int col = table.getSelectedColumn();
                // The switch is on the view column index. Only column 1 (device name) and column 8
                // (data) open dialogs; the other cases do nothing.
                switch (col) {
                    //time stamp field
                    case 0:
                        break;

                    //device name field
                    case 1:
                        showDeviceDetail(e);
                        break;
                    //property field
                    case 2:
                        break;

                    case 3:
                        break;

                    case 4:
                        break;

                    case 5:
                        break;

                    //data length field
                    case 6:
                        break;

                    //data offset field
                    case 7:
                        break;

                    //data field
                    case 8:
                        showScaledData(e);
                        break;

                    //application title field
                    case 9:
                        break;

                    //source path field
                    case 10:
                        break;

                    //engine node field
                    case 11:
                        break;

                    //Desktop field
                    case 12:
                        break;

                    //Console_user field
                    case 13:
                        break;

                    //User local account name field
                    case 14:
                        break;

                    //status field
                    case 15:
                        break;

                }
            }
        });

    }

    /**
     * Looks up the device named in the selected row through UnitDevice and shows its index, trunk,
     * node, description, family flag and property names in a plain dialog. ZongHelp.getPropName
     * turns each index from getPiArray into a name, and the names are joined with spaces.
     */
    private void showDeviceDetail(ListSelectionEvent event) {
        int row = table.getSelectedRow();
        String dname = (String) logModel.getRawValueAt(row, "name");
        UnitDevice device = new UnitDevice(dname);
        String content = "device index : " + device.getDi() + "\n";
        content += "trunk : " + device.getTrunk() + "\n";
        content += "node : " + device.getNode() + "\n";
        content += "description : " + device.getDeviceDescription() + "\n";
        content += "is family : " + device.isFamily() + "\n";
        content += "property : ";
        int[] pis = device.getPiArray();
        for (int i = 0; i < pis.length; i++)
            content += ZongHelp.getPropName(pis[i]) + " ";
        String title = "Device " + device.getDeviceName();
        JOptionPane.showMessageDialog(SvrSettingsLog.this, content, title,
                                      JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * Decodes the selected row according to its property index, read from raw column 3 as an
     * Integer. Values 1 and 5 only report that alarms are unsupported. Value 3 maps a control
     * value to an operation label, 13 scales a setting into a value with units, and any other
     * value is ignored.
     */
    private void showScaledData(ListSelectionEvent event) {

        int row = table.getSelectedRow();
        String dname = (String) logModel.getRawValueAt(row, "name");

        int pi = ((Integer) logModel.getRawValueAt(row, 3)).intValue();
        switch (pi) {
            case 1: //show alarm
                msgTextArea.setText(msgTextArea.getText() + "\n"
                                            + ERR_ALARM);
                JOptionPane.showMessageDialog(SvrSettingsLog.this, "Alarm not Support.");
                break;

            case 3: { //show basic control attribute
                try {
                    BasicControlScaling controlScaling =
                            new BasicControlScaling(dname, 3);

                    // The raw value of column 9 goes to BasicControlScaling, which returns an
                    // operation index; indices 0 to 6 map to the labels below.
                    int attrValue =
                            ((Integer) logModel.getRawValueAt(row, 9)).
                                    intValue();
                    int attrIndex =
                            controlScaling.getControlOperation(attrValue);
                    String attr = null;
                    switch (attrIndex) {
                        case 0: {
                            attr = "RESET";
                        }
                            break;
                        case 1: {
                            attr = "ON";
                        }
                            break;
                        case 2: {
                            attr = "OFF";
                        }
                            break;
                        case 3: {
                            attr = "POS";
                        }
                            break;
                        case 4: {
                            attr = "NEG";
                        }
                            break;
                        case 5: {
                            attr = "RAMP";
                        }
                            break;
                        case 6: {
                            attr = "DC";
                        }
                            break;
                    }
                    // An index outside 0 to 6 leaves attr null, and then no dialog is shown.
                    if (attr != null) {
                        JOptionPane.showMessageDialog(SvrSettingsLog.this,
                                                      attr, dname + " / BCTL",
                                                      JOptionPane.PLAIN_MESSAGE);
                    }
                } catch (Exception e) {
                    // Any exception replaces the whole log text with ERR_CONTROL instead of
                    // appending to it.
                    msgTextArea.setText(ERR_CONTROL);
                }
                break;
            }
            case 13: { //show scaled setting
                ReadSetScaling scaling = null;

                try {
                    scaling =
                            new ReadSetScaling(dname, 13);

                    // The stored integer is split into four bytes, lowest byte first; for
                    // 0x01020304 the array becomes 04, 03, 02, 01.
                    int data_s =
                            ((Integer) logModel.getRawValueAt(row, 9)).
                                    intValue();
                    byte[] data = new byte[4];
                    data[0] = (byte) (data_s & 0xff);
                    data[1] = (byte) ((data_s >> 8) & 0xff);
                    data[2] = (byte) ((data_s >> 16) & 0xff);
                    data[3] = (byte) ((data_s >> 24) & 0xff);

                    // Parses the offset cell as hex; a cell that is not hex throws and ends in the
                    // catch below.
                    Integer.parseInt((String) table.getValueAt(row,
                                                               7),
                                     16);
                    // The length cell is read from view column 6 as hex, so "4" scales 4 bytes and
                    // "10" scales 16.
                    int length =
                            Integer.parseInt((String) table.getValueAt(row,
                                                                       6),
                                             16);

                    // scale is cast to Double; any other result type throws ClassCastException,
                    // which the catch below handles.
                    Double value =
                            (Double) scaling.scale(data, 0, length);
                    String unitText = scaling.getPrimaryUnits();

                    String msg = "Value : " + value.doubleValue() + "\n";
                    msg += "Unit : " + unitText;
                    String title = dname + " / PRSET";

                    JOptionPane.showMessageDialog(SvrSettingsLog.this, msg,
                                                  title,
                                                  JOptionPane.PLAIN_MESSAGE);

                } catch (Exception e) {
                    // A failure here only prints a stack trace; neither a dialog nor a log line is
                    // shown.
                    e.printStackTrace();
                }
                break;
            }
            case 5: //show alarm
                msgTextArea.setText(msgTextArea.getText() + "\n"
                                            + ERR_ALARM);
                JOptionPane.showMessageDialog(SvrSettingsLog.this, "Alarm not Support.");
                break;
            default: //unknown property field.
        }
    }

    /**
     * Initializes the framework with the command-line arguments before the frame is built. Any
     * Throwable, including errors during construction, prints a trace and exits with status 1.
     */
    public static void main(String[] args) {
        try {
            ApplicationManager.init(args);
            SvrSettingsLog theLog = new SvrSettingsLog();
            theLog.setVisible(true);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * An example of using addNotify.  This method assures that the
     * window size accounts for the menubar.
     */
    @Override
    public void addNotify() {
        // The size is read before super.addNotify so that the insets are added to the size the
        // frame asked for. With 800 x 600, insets of 4 on the left, right and bottom, 30 on top
        // and no menu bar, the frame becomes 808 x 634.
        Dimension size = getSize();
        super.addNotify();

        if (frameSizeAdjusted)
            return;
        // Setting the flag first limits the adjustment to the first time the frame gets a native
        // peer.
        frameSizeAdjusted = true;

        // Adjust size of frame according to the insets and menu bar
        JMenuBar menuBar = getRootPane().getJMenuBar();
        int menuBarHeight = 0;
        if (menuBar != null)
            menuBarHeight = menuBar.getPreferredSize().height;
        Insets insets = getInsets();
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height + menuBarHeight);
    }

    void exitApplication() {
        try {
            // Beeps, hides and disposes the frame; it ends with dispose, not System.exit.
            Toolkit.getDefaultToolkit().beep();
            setVisible(false);
            dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a window-closing event by calling exitApplication and discarding any exception.
     */
    void SvrSettingsLog_windowClosing_Interaction1(WindowEvent event) {
        try {
            exitApplication();
        } catch (Exception e) {
        }
    }

    // Used by addNotify
    boolean frameSizeAdjusted = false;

    JPanel ControlPane;
    SymAction lSymAction;

    protected JScrollPane tableScroll;
    protected JScrollPane msgScroll;

    //data table to display device log
    private SetSvrTableModel logModel;

    /**
     * Twenty short property labels in a fixed order; position 3 holds BCTL, the same label
     * showScaledData puts in its title for property 3.
     */
    public static String[] propText =
        { "NULL",
            "ANAB",
            "AATX",
            "BCTL",
            "BSTS",
            "DABL",
            "DATX",
            "ESTS",
            "ETXT",
            "FMLY",
            "NAME",
            "NODE",
            "READ",
            "SET",
            "SIBL",
            "TEXT",
            "EMC",
            "SAVE",
            "VMDI",
            "PMSK" };

    //SQL stuff
    private String conditionSQL = "";

    /**
     * The timer runs initSQL in current mode, while Query runs conditionSQL above in history mode.
     * Both start empty, and alterContent skips an empty string.
     */
    private String initSQL = "";

    Timer timer;
    /**
     * The timer period is 10 * ONE_SECOND milliseconds.
     */
    static int ONE_SECOND = 1000;

    /**
     * Counts the timer fetches since current mode was entered, as numbered in the log.
     */
    int currentCount;

    //filter stuff
    FilterDialog filterDialog;
    /**
     * One dialog per mode, created on first use and kept, so each one keeps its own last input.
     */
    FilterDialog currentDialog;
    FilterDialog historyDialog;

    static Date now;
    static SimpleDateFormat dateFormat;

    /**
     * othrCondition holds the non-time filter clauses and timeCondition the history-only time
     * clause; each clause starts with " and". filterAction rebuilds both only when the dialog is
     * confirmed.
     */
    String othrCondition = "";
    String timeCondition = "";

    //sort stuff
    protected int m_sortCol = 0;
    /**
     * m_sortCol is a model column index and m_sortAsc the current direction. ColumnListener flips
     * the direction when the same column is clicked again and keeps it when the column changes.
     */
    protected boolean m_sortAsc = true;

    //tooltip. Default not use tooltip.
    private static boolean tooltipOn = false;
    JPopupMenu popupMenu;
    JMenuItem tooltipMi;

    //Menu stuff
    JTable table;
    JButton btnClear;
    JButton btnQuery;
    JButton btnFilter;
    JButton btnCurrent;
    JButton btnHistory;
    JPopupMenu colMenu;
    JMenuItem deleteCol;
    /**
     * Points at the most recently created add item only; older add items stay in colMenu, and
     * SymAction handles them as plain JMenuItems.
     */
    JMenuItem addCol;
    PropertyMouseListener propertyListener;
    JTextArea msgTextArea;

    //debug output switch
    public static transient boolean classBugs = false;

    //using JSplitPane to automatically adjust size

    private JSplitPane outSplitPane;
    private JSplitPane innerSplitPane;

    //removed columns by header
    Hashtable<String, TableColumn> removedColumns =
            new Hashtable<String, TableColumn>();

    private static String ERR_ALARM =
        "Warning: Invalid property -- alarms are not supported.";
    private static String ERR_CONTROL =
        "Warning: Invalid basic control value.Attribute is not defined.";

    /**
     * Caps every query through select top, and setTotalLabel treats a count equal to it as
     * truncated. ERR_TOTAL reads it once at class initialization, so changing it at runtime leaves
     * that message with the old number.
     */
    public static int MAX_ROW_COUNT = 2000;

    //if current mode was selected.
    private boolean isCurrent = false;
    /**
     * Lower time bound of current-mode queries. setInitSql sets it, and changeSQLCondition reuses
     * it so that a current-mode filter does not move the start time.
     */
    private String currentSince;

    private JLabel l_total;
    private JPanel upperPane;
    /**
     * Row count of the last successful fetch, used by the total label and the selection text;
     * being static, it is shared by every instance.
     */
    static int TotalRow = 0;

    //error message
    public static String ERR_TOTAL =
            "Warning: return record set is limited to "
                    + MAX_ROW_COUNT + " row, data will be lost.";

    //Inner Class
    class SymAction implements ActionListener {
        /**
         * Identity checks run in a fixed order. tooltipMi and deleteCol are JMenuItems too, so
         * they must match before the final instanceof test, which treats every other menu item as
         * an add-column item.
         */
        public void actionPerformed(ActionEvent event) {

            Object object = event.getSource();

            //handle popup menu item first.
            if (object == tooltipMi) {
                toggleToolTip(!tooltipOn);
            }

            else //button and colume item.
            if (object == btnClear) {
                clearAction(event);
            } else if (object == btnQuery)
                queryAction();

            else if (object == btnFilter)
                filterAction(event);
            else if (object == btnCurrent)
                currentAction();
            else if (object == btnHistory)
                historyAction(event);
            else if (object == deleteCol)
                deleteColumn(event);
            else if (object instanceof JMenuItem) {
                addColumn(event);
            }

        }
    }

    /**
     * Debug print helper; it prints only when classBugs is on.
     */
    public static void pt(String msg) {
        if (classBugs)
            System.out.println(msg);
    }

    /**
     * Restores a hidden column. The item text "Add Column data" gives the header "data" after
     * dropping 11 characters, the item is taken off the menu, and the stored TableColumn is
     * appended at the right end of the column model. The entry stays in removedColumns and is
     * overwritten if the column is deleted again.
     */
    private void addColumn(ActionEvent event) {
        if (classBugs)
            System.out.println("add col action");

        TableColumnModel colModel = table.getColumnModel();
        JMenuItem item = (JMenuItem) event.getSource();
        //strip the "Add Column " prefix
        String header = item.getText().substring(11);
        colMenu.remove(item);

        TableColumn col = removedColumns.get(header);
        colModel.addColumn(col);

    }

    /**
     * Hides the column named in the delete item; "Delete data" gives "data" after dropping 7
     * characters. ColumnListener clears the sort arrows before it sets this text, so the header
     * matches exactly; a name not in the model makes getColumnIndex throw
     * IllegalArgumentException. A new add item is created, and the TableColumn is kept in
     * removedColumns under its header.
     */
    private void deleteColumn(ActionEvent event) {
        if (classBugs)
            System.out.println("delete col action");

        TableColumnModel colModel = table.getColumnModel();
        //strip the "Delete " prefix
        String header =
                ((JMenuItem) event.getSource()).getText().substring(7);

        TableColumn column =
                colModel.getColumn(colModel.getColumnIndex(header));
        colModel.removeColumn(column);

        addCol = new JMenuItem("Add Column " + header);
        colMenu.add(addCol);
        addCol.addActionListener(lSymAction);

        removedColumns.put(header, column);
        msgTextArea.setText(msgTextArea.getText() + "\n" + "Column " +
                header + " is deleted.");

    }

    /**
     * Leaves current mode: stops the timer so rows stop refreshing, and swaps which mode button is
     * enabled. conditionSQL is untouched, so Query then runs the last history query.
     */
    private void historyAction(ActionEvent event) {

        // set isCurrent FALSE
        btnClear.setVisible(false);
        msgTextArea.setText(msgTextArea.getText() + "\n" +
                "Change execution mode to History mode.");

        //stop update initSQL.
        timer.stop();
        btnCurrent.setEnabled(true); //current enable btn
        btnHistory.setEnabled(false); //history disable btn
        isCurrent = false;
    }

    /**
     * Enters current mode by moving the start time to now, so the table empties and then fills
     * only with rows logged after this moment. setInitSql writes the unfiltered query, so a filter
     * set earlier in current mode is not carried over until the filter dialog is confirmed again.
     * The first fetch comes at the first timer tick, ten seconds after start, not at once.
     */
    private void currentAction() {

        isCurrent = true;
        msgTextArea.setText(msgTextArea.getText() + "\n" +
                "Change execution mode to Current mode...");
        btnClear.setVisible(true);
        btnCurrent.setEnabled(false);
        btnHistory.setEnabled(true);
        //reset current count
        currentCount = 0;

        //change initSQL
        setInitSql(getCurrentTime());

        //clear model and table
        logModel.reset(null);
        table.repaint();
        msgTextArea.setText(msgTextArea.getText() + "\n" +
                "Current Finished.");

        timer.start();

    }

    //doubles single quotes so input stays inside an SQL string literal
    private static String sqlQuote(String value) {
        return value.replace("'", "''");
    }

    /**
     * Shows the filter dialog for the active mode and, if the dialog is confirmed, rebuilds the
     * SQL clauses from its input array. The array uses 0 and 1 for start and stop time, 2 for
     * device, 3 for property, 4 to 9 for console, task, page, length, offset and data, 10 for
     * application, 12 to 15 for node, desktop, user and account, 16 for status and 17 for an
     * auto-query flag.
     */
    private void filterAction(ActionEvent event) {

        pt("filter action");

        if (isCurrent && currentDialog == null) {
            currentDialog = new FilterDialog(this, true);
        }
        if (!isCurrent && historyDialog == null) {
            historyDialog = new FilterDialog(this, false);
        }

        if (isCurrent)
            filterDialog = currentDialog;
        else
            filterDialog = historyDialog;

        //show dialog                   
        filterDialog.pack();
        filterDialog.setLocationRelativeTo(this);
        filterDialog.setVisible(true);

        //return here means filterDialog is not visible now.
        //keep the old conditions if user cancel/discard the dialog
        if (!filterDialog.getOption())
            return;

        //clear all filter condition
        othrCondition = "";
        timeCondition = "";

        //get user input text from Dialog
        String[] inputText = filterDialog.getInputText();

        msgTextArea.setText(msgTextArea.getText() + "\n" +
                "Reset filter value.");

        //time field. IF both start time and stop time is input.ELSE only set start time
        if (!isCurrent && !(inputText[0].length() == 0)
                && !(inputText[1].trim().length() == 0)) { //both start time and stop time is input
            timeCondition =
                    " and time_stamp between '" + sqlQuote(inputText[0]) + "'"
                            + " and '" + sqlQuote(inputText[1]) + "'";
        }

        //only start time is input
        else if (!isCurrent && !(inputText[0].length() == 0)
                && inputText[1].length() == 0)
            timeCondition = " and time_stamp > '" + sqlQuote(inputText[0]) + "'";

        //device name field
        if (!(inputText[2].length() == 0)) {
            String inputdev = inputText[2];

            //using wildcard. replace "*" with "%"
            inputdev = inputdev.replace('*', '%');
            // For example, A* becomes " and d.name like 'A%'".
            othrCondition += " and d.name like '" + sqlQuote(inputdev) + "'";
        }

        //property field
        if (!(inputText[3].equals(FilterDialog.PROPERTY_DATA[0]))
                || inputText[3].length() > 0) {

            // The chosen label maps to a property index: PROPERTY_DATA[1] to 13, [2] to 3, [3] to
            // 5, [4] to 1, and any other label to 0, which is then compared as pi = 0.
            int pi = 0;
            if (inputText[3].equals(FilterDialog.PROPERTY_DATA[1]))
                pi = 13;
            else if (inputText[3].equals(FilterDialog.PROPERTY_DATA[2]))
                pi = 3;
            else if (inputText[3].equals(FilterDialog.PROPERTY_DATA[3]))
                pi = 5;
            else if (inputText[3].equals(FilterDialog.PROPERTY_DATA[4]))
                pi = 1;
            othrCondition += " and pi = " + pi;
        }
        pt("otherCondition = " + othrCondition);

        //console field
        if (inputText[4].trim().length() != 0)
            othrCondition +=
                    " and console = '" + sqlQuote(inputText[4]) + "'";

        //task key field
        if (inputText[5].trim().length() != 0)
            othrCondition +=
                    " and task = '" + sqlQuote(inputText[5]) + "'";

        //index page field
        if (inputText[6].trim().length() != 0)
            othrCondition +=
                    " and index_page = '" + sqlQuote(inputText[6]) + "'";

        //data_length field     
        if (inputText[7].trim().length() > 0)
            othrCondition += " and data_length=" + Integer.parseInt(inputText[7].trim());

        //data_offset field     
        if (inputText[8].trim().length() > 0)
            othrCondition += " and data_offset=" + Integer.parseInt(inputText[8].trim());

        //data field, entered as hex
        if (inputText[9].trim().length() > 0) {
            // Entered as hex and compared as decimal, so ff becomes data=255. A value that does
            // not parse throws NumberFormatException out of this method before changeSQLCondition
            // runs, so both queries keep their previous text.
            int data = Integer.parseInt(inputText[9], 16);
            othrCondition += " and data=" + data;
        }

        //application title field
        if (inputText[10].trim().length() > 0)
            othrCondition +=
                    " and status=1 and app_title = '" +
                            sqlQuote(inputText[10]) + "'";

        //engine node field.wildcard matching searching
        if (inputText[12].trim().length() > 0)
            othrCondition +=
                    " and engine_node like '%" + sqlQuote(inputText[12]) + "%'";

        //desktop field.wildcard matching searching
        if (inputText[13].trim().length() > 0)
            othrCondition +=
                    " and desktop_name like '%" + sqlQuote(inputText[13]) +
                            "%'";

        //console user field
        if (inputText[14].trim().length() > 0)
            othrCondition +=
                    " and status=1 and c.name = '" + sqlQuote(inputText[14]) +
                            "'";

        //local account field
        if (inputText[15].trim().length() > 0)
            othrCondition +=
                    " and user_local_account_name = '" +
                            sqlQuote(inputText[15]) + "'";

        //Status field
        if (inputText[16].trim().length() > 0) {
            // SOURCE_DATA[1] maps to status 1, and any other non-empty choice maps to 10.
            int st = 0;
            if (inputText[16].equals(FilterDialog.SOURCE_DATA[1]))
                st = 1;
            else
                st = 10;
            othrCondition += " and status=" + st;
        }

        // Merges the clauses into the query of the active mode; history mode also uses
        // timeCondition, and current mode ignores it.
        changeSQLCondition(othrCondition, timeCondition);

        pt("filter get condition " + othrCondition);
        // The new query runs at once only in history mode and only when input 17 is the text true;
        // otherwise the user presses Query. In current mode the next timer tick picks up the new
        // initSQL.
        if (!isCurrent && inputText[17].trim().equals("true"))
            queryAction();
    }

    /**
     * Rebuilds one query from clause strings that each start with " and". In history mode it
     * writes conditionSQL, with no start-time bound unless t supplies one. In current mode it
     * writes initSQL, bounded below by currentSince, and ignores t. When the clauses mention
     * app_title or source_path, the application join becomes an inner join, so rows without an
     * application drop out.
     */
    private void changeSQLCondition(String other, String t) {

        pt("changeSQLCondition()");

        //application filters need an inner join
        boolean isJoin = false;
        if (other.indexOf("app_title") >= 0
                || other.indexOf("source_path") >= 0)
            isJoin = true;

        if (!isCurrent) {
            conditionSQL =
                    new StringBuilder().append("select top ").append(MAX_ROW_COUNT).append(" time_stamp,").append("d.name,").append("pi,").append("console,").append("task,").append("index_page,").append("data_length,").append("data_offset,").append("data,").append("a.app_title,").append("a.source_path,").append("engine_node,").append("desktop_name,").append("c.name as cu_name,").
                            append("user_local_account_name,").append("status ").append("from ").append("apvdb.sluser.setsdb s,").
                            append("accdb..device d,").append("appdb.sluser.application a,").append("accdb.dbo.console_user c  ").append("where ").append("s.di=d.di and ").append((isJoin)? "s.application_id=a.app_id and ": "s.application_id*=a.app_id and ").append("s.console_user_id*=c.console_user_id ").append(other).append(t).append(" order by time_stamp desc").
                            toString();
        } else { //current mode filter updates initSQL.
            initSQL =
                    new StringBuilder().append(" select top ").append(MAX_ROW_COUNT).append(" time_stamp,").append("d.name,").append("pi,").append("console,").append("task,").append("index_page,").append("data_length,").append("data_offset,").append("data,").append("a.app_title,").append("a.source_path,").append("engine_node,").append("desktop_name,").append("c.name as cu_name,").
                            append("user_local_account_name,").append("status ").append("from ").append("apvdb.sluser.setsdb s,").
                            append("accdb..device d,").append("appdb.sluser.application a,").append("accdb.dbo.console_user c  ").append("where ").append("s.di=d.di and ").append((isJoin)? "s.application_id=a.app_id and ": "s.application_id*=a.app_id and ").append("s.console_user_id*=c.console_user_id and ").append("s.time_stamp > '").append(currentSince).append("'").append(other).append(" order by time_stamp desc").
                            toString();
        }
        if (classBugs)
            System.out.println("sql 1 ==" + conditionSQL);

    }

    /**
     * Runs conditionSQL only in history mode. In current mode it only logs the message, because
     * the timer runs initSQL.
     */
    private void queryAction() {
        pt("queryAction() " + "conditionSQL=" + conditionSQL);

        msgTextArea.setText(msgTextArea.getText() + "\n" +
                "Execute query Sybase database ...");

        if (!isCurrent)
            alterContent(conditionSQL);
    }

    /**
     * Empties the table and moves the current-mode start time to now, so later ticks only bring
     * rows logged after the clear. Like currentAction, it rewrites initSQL without filter clauses.
     */
    private void clearAction(ActionEvent event) {
        msgTextArea.setText(msgTextArea.getText() + "\n" +
                "Clear current table content.");
        logModel.reset(null);
        table.repaint();
        setInitSql(getCurrentTime());

    }

    /**
     * A count equal to MAX_ROW_COUNT means the select top cap was reached and older rows were cut
     * off, so the label turns red and ERR_TOTAL is appended. With a cap of 2000, 1999 rows stay
     * green and 2000 turn red.
     */
    private void setTotalLabel() {
        //set color
        if (TotalRow == MAX_ROW_COUNT) {
            l_total.setForeground(Color.red);
            msgTextArea.setText(msgTextArea.getText() + "\n"
                                        + ERR_TOTAL);
        } else
            l_total.setForeground(Color.green);
        l_total.setText("Total = " + TotalRow);

    }

    /**
     * Runs sql, loads the rows into the existing model, and refreshes the table and the total
     * label. A null or blank string does nothing. If the query throws, the trace is printed, the
     * table keeps its previous rows and TotalRow keeps its previous count.
     */
    private void alterContent(String sql) {
        CachedResultSet as = null;
        try {
            pt("alterContent-->sql = " + sql);

            if (sql == null || sql.trim().length() == 0)
                return;

            as = ADBS.executeQuery(sql);
            TotalRow = as.size();

            logModel.reset(as);
            // This is the model the table already holds, so the explicit change event below is
            // what makes the table re-read the row count and cells.
            table.setModel(logModel);

            table.tableChanged(new TableModelEvent(logModel));
            table.repaint();
            msgTextArea.setText(msgTextArea.getText()
                                        + " Done. Total row = " + TotalRow);

            setTotalLabel();

        } catch (Exception se) {
            se.printStackTrace();
        }
    }

    /**
     * Orders two row arrays by the value at one column index. A null sorts before any value, and
     * non-null values compare as Timestamp, String or otherwise Integer, chosen by the type of the
     * first value. Descending order negates the result; in ascending order null, 3, 7 keep that
     * order, and descending gives 7, 3, null.
     */
    class LogComparator implements Comparator {
        protected int l_sortCol;

        protected boolean l_sortAsc;

        public LogComparator(int sortCol, boolean sortAsc) {
            l_sortAsc = sortAsc; //Asc = true.
            l_sortCol = sortCol; //column index
        }

        public int compare(Object o1, Object o2) {
            int result = 0;
            Object c1 = ((Object[]) o1)[l_sortCol];
            Object c2 = ((Object[]) o2)[l_sortCol];
            if (c1 == null && c2 != null)
                result = -1;
            else if (c1 != null && c2 == null)
                result = 1;
            else if (c1 == null && c2 == null)
                result = 0;
            else if (c1 instanceof Timestamp)

                result = ((Timestamp) c1).compareTo(((Timestamp) c2));
            else if (c1 instanceof String)
                result = ((String) c1).compareTo(((String) c2));
            else
                result = ((Integer) c1).compareTo(((Integer) c2));
            if (!l_sortAsc) {
                result = -result;
            }
            return result;
        }

        /**
         * Two comparators are equal when their column and direction match.
         */
        public boolean equals(Object obj) {
            if (obj instanceof LogComparator) {

                LogComparator compObj = (LogComparator) obj;

                return (compObj.l_sortAsc == l_sortAsc)
                        && (compObj.l_sortCol == l_sortCol);

            }
            return false;
        }
    }

    /**
     * Strips a leading ▲ or ▼ from every header in the column model, so only the column sorted
     * last carries an arrow.
     */
    private void clearColumnHeader() {
        TableColumnModel colModel = table.getColumnModel();
        String header = "";
        for (int i = 0; i < colModel.getColumnCount(); i++) {
            header =
                    (String) colModel.getColumn(i).getHeaderValue();
            if (header.startsWith("▲") || header.startsWith("▼"))
                colModel.getColumn(i)
                        .setHeaderValue(header.substring(1));

        }
    }

    class ColumnListener extends MouseAdapter {
        protected JTable m_table;

        public ColumnListener() {
        }

        /**
         * Every click first clears all sort arrows, which also keeps the header text plain for the
         * delete item. A right click shows the column menu with x clamped to 700 px. A left click
         * sorts the cached rows on that column, toggling the direction if the column was sorted
         * last; starting from column 0 ascending, a first click on column 0 sorts it descending.
         */
        public void mouseClicked(MouseEvent e) {
            //remove old sort flags from the headers
            clearColumnHeader();

            TableColumnModel colModel = table.getColumnModel();
            int columnModelIndex =
                    colModel.getColumnIndexAtX(e.getX());
            TableColumn column =
                    colModel.getColumn(columnModelIndex);

            String header = (String) column.getHeaderValue();

            //FOR right click to use menu.
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                String content = "Delete " + header;
                deleteCol.setText(content);
                colMenu.show(tableScroll, (e.getX() > 700) ? 700
                        : e.getX(), e.getY());

                return;
            }

            // The view header is mapped to the model column index, because the comparator indexes
            // raw row arrays; an unknown header returns without sorting.
            columnModelIndex =
                    logModel.getColumnIndex(header);
            if (classBugs)
                System.out.println("1. sorted column = "
                        + column.getHeaderValue());
            if (columnModelIndex < 0)
                return;
            if (m_sortCol == columnModelIndex) {
                m_sortAsc = !m_sortAsc; //flag it back
            } else {
                m_sortCol = columnModelIndex;
            }

            // Rows are reordered inside the CachedResultSet itself, so the next fetch brings back
            // the query's newest-first order.
            logModel.getCachedResultSet().sortRows(new LogComparator(columnModelIndex, m_sortAsc));
            table.repaint();

            //Add flag (up/down triangle) to table header
            column.setHeaderValue((m_sortAsc ? "▲" : "▼")
                    + column.getHeaderValue());

        }
    }

    class PropertyMouseListener extends MouseAdapter {
        /**
         * A right click opens the tooltip menu at the click's x, clamped to 700, and a fixed y of
         * 100, in frame coordinates; the x comes from whichever component was clicked.
         */
        public void mouseClicked(MouseEvent e) {
            //right click shows the tooltip popup menu
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                popupMenu.show(SvrSettingsLog.this, (e.getX() > 700) ? 700
                        : e.getX(), 100);
            }

        }

    }

    /**
     * Sets the static tooltipOn flag and adds or removes tooltips on the table and all five
     * buttons. The menu item is relabelled to offer the opposite action.
     */
    public void toggleToolTip(boolean tooltip) {
        tooltipOn = tooltip;
        if (tooltipOn) {
            tooltipMi.setToolTipText("disable bubble help");
            table.setToolTipText("log content");
            btnClear.setToolTipText("clear obsolete table content");
            btnQuery.setToolTipText("refresh table content using new filter");
            btnFilter.setToolTipText("set new table filter");
            btnCurrent
                    .setToolTipText("change to current mode.Table content refresh periodically");
            btnHistory
                    .setToolTipText("change to history mode.Not refresh table content automatically.");
            tooltipMi.setText("Turn Tooltip off");
        } else {

            tooltipMi.setToolTipText("enable bubble help");
            table.setToolTipText(null);
            btnClear.setToolTipText(null);
            btnQuery.setToolTipText(null);
            btnFilter.setToolTipText(null);
            btnCurrent.setToolTipText(null);
            btnHistory.setToolTipText(null);
            tooltipMi.setText("Turn Tooltip on");
        }
    }

    /**
     * Turns debug printing on or off for every instance, since classBugs is static; pt and the
     * inline checks read it.
     */
    public static void setClassBugs(boolean onOff) {

        classBugs = onOff;
    }

    public static boolean isClassBugs() {

        return classBugs;
    }

}
