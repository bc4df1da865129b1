/*
 * Shows a database log of console connections as a sortable table with search controls. At
 * construction it loads up to 1000 log rows into the shared content array and builds the table, a
 * column chooser, a value picker, a date range panel and a Get button. Choosing a column either
 * fills the value picker with that column's distinct values, cached per column, or, for the two
 * time columns, shows the date panel instead. Choosing a value or pressing Get builds a filtered
 * query and hands it to reset, which refills content and the table model. Clicking a header sorts
 * content in place, and right-clicking a user name cell can open that user in a
 * SecurityConsoleFrame.
 */
package gov.velvetro.controls.daq.security;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.UserInterface.PickerBeans.ComboBoxSearchPicker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * This class defines the panel in Daq Console which displays the user Log
 * information. Users can search the table by log id, user and date.
 */
public class LogTab extends JPanel implements DbServer.Constants {

    private static final long serialVersionUID = 1L;
    /**
     * Built in init; every listener below reads its selection, column model and current model.
     */
    JTable logTable;

    public LogTab() {
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setSize(new java.awt.Dimension(559, 354));
        this.setVisible(false);
        // The eight headers must be set before init, because init builds the table model and its
        // column names from title.
        title = new String[] { "Log Id", "VMS User Name", "Node Name",
                               "Local Login Name",
                               "Connect at", "Disconnect at",
                               "Action", "Daq User Name" };
        init();
    } //logtab

    private void init() { // for logtab
        // Initial load: the first 1000 log rows by ascending log_id, with the user name joined in
        // from the account table; a LEFT JOIN keeps log rows that have no matching account, giving
        // a null cu_name.
        String str0 = "select d.log_id,u.cu_name::text," +
            "d.computer_name::text,d.local_account_name::text,d.begin_at,d.end_at,d.finished::text,d.daquser_name::text from " +
            "zyuan.daq_log d LEFT JOIN zyuan.console_account u on u.cu_console_user_id = d.cu_console_user_id order by d.log_id asc  LIMIT 1000";
        Date firstD = null;
        try {
            firstD = new Date();
            // The result and its query text are kept in rs and initSql, so the Show All choice can
            // later restore this view through reset.
            rs = DbServer.getDbServer("adbs").executeQuery(str0);

            initSql = str0;
            if (classBugs) {
                System.out.println("1.logtab first = " +
                                   (new java.util.Date().getTime() -
                                    firstD.getTime()));
            }
            // One row per result row and eight columns, in the same order as title and as the
            // ColumnSelector indexes 0 to 7.
            content = new String[rs.size()][8];
            Date secondD = new java.util.Date();
            if (classBugs) {
                System.out.println("2.logtab second = " +
                                   (new java.util.Date().getTime() -
                                    secondD.getTime()));
            }
            for (int i = 0; i < rs.size(); i++) {
                content[i][0] = String.
                    valueOf(rs.get(i, "log_id"));
                content[i][1] = (String) rs.get(i,
                    "cu_name");
                content[i][2] = (String) rs.get(i,
                    "computer_name");
                content[i][3] = (String) rs.get(i,
                    "local_account_name");
                // begin_at is converted with toString directly, while end_at is null-checked and
                // left as a null cell when missing.
                content[i][4] = (rs.get(i, "begin_at")).toString();
                content[i][5] = rs.get(i, "end_at") == null ? null : (rs.get(i, "end_at")).toString();
                content[i][6] = (String) rs.get(i,
                    "finished");
                content[i][7] = (String) rs.get(i,
                    "daquser_name");

            } //for

            logModel = new DefaultTableModel(content, title);
            logTable = new JTable(logModel);
            logTable.
                setPreferredScrollableViewportSize(new Dimension(700, 300));
            // Columns 4 and 5 hold the connect and disconnect times and get wider cells for their
            // longer text.
            logTable.getColumnModel().getColumn(4).setPreferredWidth(150);
            logTable.getColumnModel().getColumn(5).setPreferredWidth(150);

            JTableHeader header = logTable.getTableHeader();
            header.setUpdateTableInRealTime(true);
            header.setAutoscrolls(true);
            // Header clicks drive sorting through ColumnListener, which sorts content and swaps in
            // a new model.
            header.addMouseListener(new ColumnListener());

            spane = new JScrollPane(logTable);
            this.add(spane);
            spane.setAutoscrolls(true);
            spane.setPreferredSize(new Dimension(550, 270));
            controlPanel.setPreferredSize(new Dimension(550, 84));
            // With a null layout, every control below is placed by its setBounds call. The value
            // picker at x 256 and the date panel at x 204 overlap, so ColumnActionPerformed shows
            // only one of them at a time.
            controlPanel.setLayout(null);

            this.add(controlPanel);

            LColumnSelector.setText("Columns");
            LColumnSelector.setLabelFor(ColumnSelector);
            LColumnSelector.setBounds(10, 10, 56, 15);
            LColumnSelector.setVisible(true);
            controlPanel.add(LColumnSelector);

            // Index 8, Show All, has no table column; ColumnActionPerformed treats it as a request
            // to reload the initial query.
            String[] ColumnNames = { "Log Id", "VMS User Name", "Node Name",
                                     "Local Login Name",
                                     "Connect at", "Disconnect at",
                                     "Action", "Daq User Name", "Show All" };
            ColumnSelector = new JComboBox(ColumnNames);
            ColumnSelector.setBounds(66, 10, 130, 17);
            ColumnSelector.setEditable(false);
            ColumnSelector.setMaximumRowCount(9);
            ColumnSelector.addItemListener(selectedListener);
            ColumnSelector.setVisible(true);
            // Clearing the selection means no column is chosen at start, so the user's first pick
            // fires a SELECTED event and reaches ColumnActionPerformed.
            ColumnSelector.getModel().setSelectedItem(null);
            controlPanel.add(ColumnSelector);

            LItemSelector.setText("Values");
            LItemSelector.setHorizontalTextPosition(SwingConstants.RIGHT);
            LItemSelector.setLabelFor(ItemSelector);
            LItemSelector.setBounds(210, 10, 46, 15);
            LItemSelector.setVisible(false);
            controlPanel.add(LItemSelector);

            ItemSelector.setBounds(256, 10, 130, 17);
            ItemSelector.setEditable(true);
            ItemSelector.setMaximumRowCount(8);
            ItemSelector.addItemListener(selectedListener);
            ItemSelector.setVisible(false);
            ItemSelector.setDebugGraphicsOptions(DebugGraphics.BUFFERED_OPTION);
            ItemSelector.setOpaque(true);
            // Typed search values are forced to upper case by the picker before they are matched
            // against the database.
            ItemSelector.setForceUpperCase(true);
            controlPanel.add(ItemSelector);

            t1t2.setBounds(204, 2, 350, 80);
            t1t2.setVisible(false);
            controlPanel.add(t1t2);

            BTime.setText("Get");
            BTime.setBounds(66, 40, 60, 17);
            BTime.setVisible(false);
            BTime.addActionListener(new BTimeListener());
            controlPanel.add(BTime);

            popupMenu.add(tooltipMi);
            tooltipMi.addActionListener(generalListener);

            tablePopupMenu.add(tooltipMi);
            tablePopupMenu.add(userMi);

            userMi.addActionListener(generalListener);
            userMi.setEnabled(false);
            
            // Right-click handling uses the table's current selected cell, not the cell under the
            // pointer. View User is enabled only when that cell is in the VMS User Name column and
            // is not blank, which is the condition userMenuAction relies on.
            logTable.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                        int column = logTable.getSelectedColumn();
                        int row = logTable.getSelectedRow();
                        if (column > -1 && row > -1) {
                            // JTable.getColumnName returns the model's name from title, so the
                            // ">>" or "<<" prefix that sorting puts on header values does not
                            // affect this test.
                            String colName = logTable.getColumnName(column);
                            String content = (String) logTable.getValueAt(row,
                                                  column);
                            if (colName.trim().equals("VMS User Name") && 
                                content != null && !content.trim().isEmpty()) {
                                userMi.setEnabled(true);
                            } else {
                                userMi.setEnabled(false);
                            }
                        } else {
                            userMi.setEnabled(false);
                        }
                        tablePopupMenu.show(logTable, e.getX(), e.getY());
                    }
                }
            });

            controlPanel.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                        popupMenu.show(logTable, e.getX(), e.getY());
                    }
                }
            });

        } // 1st. try
        catch (Exception ep) {
            ep.printStackTrace();
        }
    } //end function init

    /**
     * Routes both popup items: the tooltip item flips the current tooltip state, and the user item
     * opens the selected user.
     */
    class GeneralListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            Object s = e.getSource();
            if (s == tooltipMi) {
                toggleToolTip(!tooltipOn);
            } else if (s == userMi) {
                userMenuAction();
            }
        }
    }
    
    /**
     * Reads the same selected cell that the right-click handler checked, then disables the item
     * again until the next qualifying right-click. The frame is created only on first use, with
     * the DaqUser given to setReferenceValue (null if that was never called), and is reused
     * afterwards.
     */
    private void userMenuAction(){
        int column = logTable.getSelectedColumn();
        int row = logTable.getSelectedRow();
        String content = (String) logTable.getValueAt(row,  column);
        userMi.setEnabled(false);
        if(userFrame == null) {
            userFrame = new SecurityConsoleFrame(daqUser);
        }
        userFrame.setNewUser(content);
        userFrame.setVisible(true);
    }
    
    /**
     * Lets the owner supply a shared frame and user; a frame given here is reused by
     * userMenuAction instead of building a new one.
     */
    public void setReferenceValue(SecurityConsoleFrame pnl, DaqUser du){
        userFrame = pnl;
        daqUser = du;
    }

    /**
     * Stores the state in the static tooltipOn, so the state is shared by every LogTab. Turning it
     * off clears each control's tooltip with null and switches the menu text, so the next click of
     * the item turns tooltips back on.
     */
    public void toggleToolTip(boolean onOff) {

        tooltipOn = onOff;

        if (tooltipOn) {
            tooltipMi.setToolTipText("enable bubble help");
            ColumnSelector
                    .setToolTipText("select a column to set search condition");
            BTime
                    .setToolTipText("fetch new table content by the new search condition");
            t1t2.setToolTipText("select a date value");
            ItemSelector.setToolTipText("select a item of this column");
            tooltipMi.setText("Turn Tooltip off"); 
        }
        else {
            tooltipMi.setToolTipText("enable bubble help");
            ColumnSelector.setToolTipText(null);
            BTime.setToolTipText(null);
            t1t2.setToolTipText(null);
            ItemSelector.setToolTipText(null);
            tooltipMi.setText("Turn Tooltip on");
        }
    }
    
    /**
     * Re-runs the query text str1 itself and does not read csr. Each row is converted exactly as
     * in init. If the query throws, the trace is printed and the model is still set from whatever
     * content then holds.
     */
    public void reset(CachedResultSet csr, String str1) {
        try {
            CachedResultSet rs1 = DbServer.getDbServer("adbs").executeQuery(str1);
            content = new String[rs1.size()][7 + 1];
            for (int i = 0; i < rs1.size(); i++) {
                content[i][0] = String.
                    valueOf(rs1.get(i, "log_id"));
                content[i][1] = (String) rs1.get(i,
                    "cu_name");
                content[i][2] = (String) rs1.get(i,
                    "computer_name");
                content[i][3] = (String) rs1.get(i,
                    "local_account_name");
                content[i][4] = (rs1.get(i, "begin_at")).toString();
                content[i][5] = rs1.get(i, "end_at") == null ? null : (rs1.get(i, "end_at")).toString();
                content[i][6] = (String) rs1.get(i,
                    "finished");
                content[i][7] = (String) rs1.get(i,
                    "daquser_name");
            }
        }
        catch (Exception eb) {
            eb.printStackTrace();
        }
        // setDataVector keeps the same model object, and logModel always points at the model the
        // table shows, because ColumnListener reassigns it. The existing sort order is not
        // reapplied: new rows appear in the query's log_id order.
        logModel.setDataVector(content, title);
    } //end reset

    /**
     * Runs a date range search; the Get button is visible only after column 4 or 5 has been
     * chosen.
     */
    class BTimeListener implements ActionListener {
        BTimeListener() {
        }

        public void actionPerformed(ActionEvent e) {
            SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
            // Both bounds from the date panel are written as "yyyy-MM-dd HH:mm:ss" text for the
            // query.
            String sdate1 = formatter.format(t1t2.getT1());
            String sdate2 = formatter.format(t1t2.getT2());
            String str5 = "";
            // Index 4 filters on the connect time; any other index, which in practice is 5,
            // filters on the disconnect time.
            if (ColumnSelector.getSelectedIndex() == 4) {
                str5 = "begin_at";
            }
            else {
                str5 = "end_at";
            }

            // SQL BETWEEN includes both ends, so rows exactly at either bound match. Unlike the
            // initial load, this query has no row limit.
            String str6 = "select d.log_id,u.cu_name::text,d.computer_name::text," +
                "d.local_account_name::text,d.begin_at,d.end_at,d.finished::text," +
                "d.daquser_name::text from zyuan.daq_log d LEFT JOIN zyuan.console_account u on u.cu_console_user_id = d.cu_console_user_id where " +
                str5 + " between " + DbServer.PQLQuote(sdate1) + " and " + DbServer.PQLQuote(sdate2) + " order by d.log_id asc"; 
            CachedResultSet csr = null;
            try {
                csr = DbServer.getDbServer("adbs").executeQuery(str6);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // reset executes str6 again on its own, so the table is filled from that second run.
            reset(csr, str6);

        }
    } //end class

    class SelectedItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {

            // State change 1 is ItemEvent.SELECTED, so the matching deselect event of each change
            // is ignored.
            if (e.getSource() == ColumnSelector && e.getStateChange() == 1) {
                ColumnActionPerformed();
            }

            if (e.getSource() == ItemSelector && e.getStateChange() == 1) {
                ItemActionPerformed();
            }
        }

        /**
         * Turns the chosen value into a condition on the chosen column and reloads the table. The
         * text "NULL" is the placeholder that ColumnActionPerformed puts in for null database
         * values. For example, column 2 with value HOST1 gives "where computer_name =" followed by
         * the quoted HOST1.
         */
        void ItemActionPerformed() {

            String selectString = (String) ItemSelector.getSelectedItem();
            if (classBugs) {
                System.out.println(" ItemActionPerformed-->selectString = " +
                                   selectString);
            }

            int j = ColumnSelector.getSelectedIndex();
            String str0 = "";

            switch (j) {
                case 0:
                    str0 = "log_id";
                    if (selectString != "NULL") {
                        selectString = "= " + DbServer.PQLQuote(selectString);
                    }
                    break;
                case 1:
                    if (selectString != "NULL") {
                        selectString = "=" + DbServer.PQLQuote(selectString);
                    }
                    else {
                        selectString = "is NULL";
                    }
                    str0 = "cu_name";
                    break;
                case 2:
                    if (selectString != "NULL") {
                        selectString = "=" + DbServer.PQLQuote(selectString);
                    }
                    else {
                        selectString = "is NULL";
                    }
                    str0 = "computer_name";
                    break;
                case 3:
                    if (selectString != "NULL") {
                        selectString = "=" + DbServer.PQLQuote(selectString);
                    }
                    else {
                        selectString = "is NULL";
                    }
                    str0 = "local_account_name";
                    break;
                case 6:
                    if (selectString != "NULL") {
                        selectString = "=" + DbServer.PQLQuote(selectString);
                    }
                    else {
                        selectString = "is NULL";
                    }
                    str0 = "finished";
                    break;
                case 7:
                    if (selectString != "NULL") {
                        selectString = "=" + DbServer.PQLQuote(selectString);
                    }
                    else {
                        selectString = "is NULL";
                    }
                    str0 = "daquser_name";
                    break;
                // Columns 4 and 5 are searched by date range and index 8 by Show All, so they
                // build no value condition here.
                default:
                    return;
            } //1st.switch

            // The where-column names are left unqualified; cu_name comes from the joined account
            // table and the others from the log table.
            String str3 = "select d.log_id,u.cu_name::text," +
                "d.computer_name::text,d.local_account_name::text,d.begin_at,d.end_at,d.finished::text,d.daquser_name::text from " +
                "zyuan.daq_log d LEFT JOIN zyuan.console_account u on u.cu_console_user_id = d.cu_console_user_id where " +
                str0 + " " + selectString + " order by d.log_id asc";
            CachedResultSet csr = null;

            try {
                csr = DbServer.getDbServer("adbs").executeQuery(str3);
            }
            catch (Exception er) {
                er.printStackTrace();
            }

            reset(csr, str3);

        } //ItemActionPerformed

        /**
         * Sets up the search controls for the chosen column. The value picker is shown by default;
         * the date columns swap it for the date panel, and Show All reloads the initial query.
         */
        void ColumnActionPerformed() {
            int j = ColumnSelector.getSelectedIndex();
            if (classBugs) {
                System.out.println("SelectedItemListener-->select column = " +
                                   j);
            }
            ItemSelector.setVisible(true);
            LItemSelector.setVisible(true);
            t1t2.setVisible(false);
            BTime.setVisible(false);
            String str = "";
            boolean isNumeric = false;
            // reuse the values already fetched for this column
            if (j != 8&&ColumnContents[j]!=null) {
                ItemSelector.setItems(ColumnContents[j]);
                return;
            }

            switch (j) {
                case 0:
                    // log_id is read as a number and converted with String.valueOf rather than
                    // cast to String.
                    isNumeric = true;
                    str = "select distinct log_id from zyuan.daq_log order by log_id asc";
                    break;
                case 1:
                    str = "select distinct cu_name::text from zyuan.daq_log d LEFT JOIN zyuan.console_account u on d.cu_console_user_id=u.cu_console_user_id order by cu_name";
                    break;
                case 2:
                    str = "select distinct computer_name::text from zyuan.daq_log order by computer_name";
                    break;
                case 3:
                    str = "select distinct local_account_name::text from zyuan.daq_log order by local_account_name";
                    break;
                case 4:
                    ItemSelector.setVisible(false);
                    LItemSelector.setVisible(false);
                    t1t2.setVisible(true);
                    BTime.setVisible(true);
                    return;
                case 5:
                    ItemSelector.setVisible(false);
                    LItemSelector.setVisible(false);
                    t1t2.setVisible(true);
                    BTime.setVisible(true);
                    return;
                case 6:
                    str = "select distinct finished::text from zyuan.daq_log order by finished";
                    break;
                case 7:
                    str = "select distinct daquser_name::text from zyuan.daq_log order by daquser_name";
                    break;
                case 8:
                    // Re-runs the initial query text through reset, restoring the first-1000-rows
                    // view.
                    reset(rs, initSql);
                    return;
                default:
            }

            String[] dadata = null;
            CachedResultSet csr = null;

            try {
                csr = DbServer.getDbServer("adbs").executeQuery(str);
                if (csr != null) {
                    dadata = new String[csr.
                        size()];
                    for (int k = 0; k < csr.size(); k++) {
                        if (isNumeric) {
                            dadata[k] = String.
                                valueOf(csr.get(k, 1));
                        }
                        else {
                            // Null values become the "NULL" placeholder, which ItemActionPerformed
                            // turns into an "is NULL" condition.
                            dadata[k] = ( (csr.get(k, 1)) == null) ?
                                "NULL" : (String) csr.get(k, 1);
                        }

                    }
                    ItemSelector.setItems(dadata);
                    // The cache is written only after a successful query, so a failed query is
                    // tried again the next time the column is picked.
                    ColumnContents[j] = dadata;
                }
                else {
                    if (classBugs) {
                        System.out.println("SelectedItemListener-->column resultset = null");
                    }
                }

            }
            catch (Exception exj) {
                exj.printStackTrace();
            }

        }
    } //SelectedItemListener

    /**
     * Prefixes the header text with the current direction. For example, while sorting descending,
     * column 4 reads "<<Connect at".
     */
    public String getColumnName(int column) {
        String str = title[column];
        String pfx = m_sortAsc ? ">>" : "<<";
        return pfx + str;
    } // getColumnName


    class ColumnListener extends MouseAdapter {
        protected JTable m_table;

        public ColumnListener() {
        } //ColumnListener

        /**
         * A click on the column already sorted flips the direction; a click on another column
         * sorts it in the current direction. With the start values m_sortCol 0 and ascending, the
         * first click on Log Id therefore sorts it descending.
         */
        public void mouseClicked(MouseEvent e) {
            TableColumnModel colModel = logTable.getColumnModel();
            int columnModelIndex = colModel.getColumnIndexAtX(e.getX());
            if (columnModelIndex < 0) {
                return;
            }

            if (m_sortCol == columnModelIndex) {
                m_sortAsc = ! (m_sortAsc);
            }
            else {
                m_sortCol = columnModelIndex;
            }

            // Sorts content in place, then wraps it in a new model. logModel is reassigned so that
            // later reset calls update the model the table now shows.
            Arrays.sort(content, new
                        LogComparator(columnModelIndex,
                                      m_sortAsc));
            logModel = new DefaultTableModel(content, title);
            logTable.setModel(logModel);

            logTable.repaint();
            for (int j = 0; j < 8; j++) {
                colModel.getColumn(columnModelIndex).setHeaderValue(
                    getColumnName(columnModelIndex));
            }
        } // mouseClicked
    } //ColumnListener


    /**
     * Orders content rows by one column. Null cells sort first when ascending and last when
     * descending.
     */
    class LogComparator implements Comparator {
        protected int l_sortCol = 0;
        protected boolean l_sortAsc = true;

        public LogComparator(int sortCol, boolean sortAsc) {
            l_sortAsc = sortAsc;
            l_sortCol = sortCol;

        }

        public int compare(Object o1, Object o2) {
            int result = 0;
            String[] data1 = (String[]) o1;
            String str1 = data1[l_sortCol];
            String[] data2 = (String[]) o2;
            String str2 = data2[l_sortCol];

            if (str1 == null && str2 == null) {
                return 0;
            }
            if (str1 == null) {
                return l_sortAsc ? -1 : 1;
            }
            if (str2 == null) {
                return l_sortAsc ? 1 : -1;
            }

            // Log ids are compared as numbers, so "9" sorts before "10", whereas string comparison
            // would put "10" first.
            if (l_sortCol == 0) {

                int int1 = Integer.parseInt(str1);
                int int2 = Integer.parseInt(str2);

                result = (int1 < int2) ? -1 : ( (int1 > int2) ? 1 : 0);
            }
            else
            {
                result = str1.compareTo(str2);
            }

            // Descending order is made by negating the ascending result, which also applies to the
            // equal case (0 stays 0).
            if (!l_sortAsc) {
                result = -result;
            }
            return result;
        } //compare

        /**
         * Two comparators are equal when they sort the same column in the same direction.
         */
        public boolean equals(Object o1) {
            if (o1 instanceof LogComparator) {
                LogComparator c = (LogComparator) o1;
                return (c.l_sortAsc == l_sortAsc &&
                        c.l_sortCol == l_sortCol);
            }
            return false;
        } //equals
    } //LogComparator

    /**
     * Static switch for the timing and debug prints in this class; it is shared by all instances.
     */
    public static void setClassBugs(boolean bb) {
        classBugs = bb;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * The initial result and its query text, kept for Show All.
     */
    CachedResultSet rs = null;
    String initSql = null;

    protected JScrollPane spane;
    /**
     * Last sorted column and direction; ColumnListener compares a clicked column with m_sortCol to
     * decide whether to flip the direction.
     */
    protected int m_sortCol = 0;
    protected boolean m_sortAsc = true;
    JPanel controlPanel = new JPanel();
    /**
     * Current table rows. reset replaces this array and sorting reorders it in place.
     */
    String[][] content;
    String[] title;
    DefaultTableModel logModel;
    JLabel LItemSelector = new JLabel();
    JLabel LColumnSelector = new JLabel();
    SelectedItemListener selectedListener = new SelectedItemListener();
    /**
     * Per-column cache of distinct values, indexed by the ColumnSelector index 0 to 7 and filled
     * by ColumnActionPerformed.
     */
    String[][] ColumnContents = new String[8][];
    static transient boolean classBugs = false;
    private static boolean tooltipOn = false;
    JPopupMenu popupMenu = new JPopupMenu("Property");
    JPopupMenu tablePopupMenu = new JPopupMenu("Property");
    JMenuItem userMi = new JMenuItem("View User");
    JMenuItem tooltipMi = new JMenuItem("Turn Tooltip On");
    JComboBox ColumnSelector;
    ComboBoxSearchPicker ItemSelector = new ComboBoxSearchPicker();
    MyT1T2Panel t1t2 = new MyT1T2Panel();
    JButton BTime = new JButton();
    GeneralListener generalListener = new GeneralListener();
    private SecurityConsoleFrame userFrame;
    private DaqUser daqUser;

}
