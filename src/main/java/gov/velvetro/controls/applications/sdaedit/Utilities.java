package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.FastTimePlotSpecificationEvent;
import gov.velvetro.controls.daq.events.SnapShotSpecificationEvent;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.snap.ClockTrigger;
import gov.velvetro.controls.daq.snap.FTPScope;
import gov.velvetro.controls.daq.snap.SnapScope;
import gov.velvetro.controls.daq.snap.StateTransitionTrigger;
import gov.velvetro.controls.daq.snap.Trigger;
import gov.velvetro.controls.db.DbServer;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * State and helpers shared by the SDAEdit classes: the user and mode, the message area at the
 * bottom of the main window, the splash screen, icons and cursors, and the database writes with
 * their audit trail (apvdb sdaeditaudit rows, read by the sdaeditaudit web page).
 */
public class Utilities {

    // Flags as the tables store them (is_ftp, suppress).
    public static final int TRUE = 1;
    public static final int FALSE = 0;

    /** Returned by SDAEdit.addToDB in place of a row count when there is no user name. */
    public static final int NOUSERNAME = -2;

    public static final int GENERALUSER = 0;
    public static final int EXPERTUSER = 1;

    /** FTPInfoPanel.returnTo: go back to the search results after an apply. */
    public static final int SEARCHRESULTS = 1;

    // Audit update and device types; auditTrailInfo reads the codes the database uses.
    public static int AUDITADD = 1;
    public static int AUDITREMOVE = 2;
    public static int AUDITUPDATE = 3;
    public static int AUDITSCALAR = 0;
    public static int AUDITSNAP = 1;
    public static int AUDITFTP = 2;
    public static int AUDITCASE = 3;

    public static boolean debug = false;
    public static boolean somethingChanged = false;
    public static boolean autoCommit = true;
    public static String username = null;
    public static int userMode = GENERALUSER;
    /** Suffix of the table names; "_mdm" selects the test tables. */
    public static String whichDBtable = "";
    /** The value last read from or written to the sdaedit update device. */
    public static int sdaeditDevice = 0;
    public static long lastUpdateTime = 0;
    public static long lastTimeDataLoaded = 0;
    /** Case numbers whose case rows are all suppressed. */
    public static ArrayList<Integer> suppressList = new ArrayList<Integer>();
    public static SDAEdit parent = null;

    public static ImageIcon dukeSMIcon = null;
    public static ImageIcon fermiLogoIcon = null;
    public static ImageIcon snapshotIcon = null;
    public static ImageIcon scalarIcon = null;
    public static ImageIcon pbarIcon = null;
    public static ImageIcon ftpIcon = null;
    public static ImageIcon e835Icon = null;
    public static ImageIcon colliderIcon = null;

    public static final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    public static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    private static final JTextArea messages = new JTextArea();
    /** Message area that SDAEdit puts at the bottom of its window. */
    public static final JScrollPane ef = new JScrollPane(messages);

    private static final JLabel splashLabel = new JLabel("Starting SDAEdit...", SwingConstants.CENTER);
    public static final JWindow splashScreen = new JWindow();

    static {
        messages.setEditable(false);
        messages.setLineWrap(true);
        splashLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        splashLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        splashLabel.setBorder(BorderFactory.createEtchedBorder());
        splashScreen.getContentPane().add(splashLabel, BorderLayout.CENTER);
        splashScreen.setSize(new Dimension(300, 150));
        splashScreen.setLocationRelativeTo(null);
    }

    private static final DbServer ADBS = DbServer.ADBS;
    private static final DbServer BDBS = DbServer.BDBS;

    // ------------------------------------------------------------------ messages

    private static void message(final String prefix, final String msg) {
        Runnable r = new Runnable() {
            public void run() {
                messages.append(prefix + msg + "\n");
                messages.setCaretPosition(messages.getDocument().getLength());
            }
        };
        if (SwingUtilities.isEventDispatchThread())
            r.run();
        else
            SwingUtilities.invokeLater(r);
    }

    /** Shows the error in a dialog and keeps it in the message area. */
    public static void errorMsg(String msg) {
        message("ERROR: ", msg);
        JOptionPane.showMessageDialog(parent, msg, "SDAEdit error", JOptionPane.ERROR_MESSAGE);
    }

    public static void informationMsg(String msg) {
        message("", msg);
    }

    public static void successMsg(String msg) {
        message("OK: ", msg);
    }

    public static void splashScreenUpdate(String text) {
        splashLabel.setText(text);
    }

    public static void splashScreenUpdate(String text, String imagePath) {
        URL url = Utilities.class.getResource(imagePath);
        if (url != null)
            splashLabel.setIcon(new ImageIcon(url));
        splashLabel.setText(text);
    }

    public static void setCursorWait() {
        if (parent != null)
            parent.setCursor(waitCursor);
    }

    public static void setCursorDefault() {
        if (parent != null)
            parent.setCursor(defaultCursor);
    }

    // ------------------------------------------------------------------ small helpers

    /** The date as the tables store it in added_date and modified_date. */
    public static String currentDate() {
        return new SimpleDateFormat("MMM dd yyyy hh:mm:ssa").format(new Date());
    }

    public static ArrayList<String> splitString(String toSplit, String on) {
        return splitString(toSplit, on, false);
    }

    /**
     * The parts of toSplit between the separators, trimmed when trim is set. An empty string
     * gives an empty list.
     */
    public static ArrayList<String> splitString(String toSplit, String on, boolean trim) {
        ArrayList<String> parts = new ArrayList<String>();
        if (toSplit == null || toSplit.length() == 0)
            return parts;
        int prev = 0;
        int ind = toSplit.indexOf(on);
        while (ind != -1) {
            String p = toSplit.substring(prev, ind);
            parts.add(trim ? p.trim() : p);
            prev = ind + on.length();
            ind = toSplit.indexOf(on, prev);
        }
        String p = toSplit.substring(prev);
        parts.add(trim ? p.trim() : p);
        return parts;
    }

    public static boolean checkForUsername() {
        if (username == null || username.trim().length() == 0) {
            errorMsg("No user name is known, so the database can't be changed");
            return false;
        }
        return true;
    }

    /**
     * The name if it can be used as the added_by/modified_by value, else an empty string (with
     * a message when showMsg is set).
     */
    public static String validateUserName(String name, boolean showMsg) {
        if (name == null || name.trim().length() == 0) {
            if (showMsg)
                informationMsg("No user name found; the database can only be read");
            return "";
        }
        return name.trim();
    }

    // ------------------------------------------------------------------ events

    /**
     * The specification string of a snapshot (is_ftp FALSE) or fast time plot (is_ftp TRUE):
     * duration in milliseconds, rate in Hz, and the start event as the node keeps it. pref says
     * what a snapshot scope is built from: "rate", "dur" or "both".
     */
    public static String getSpecString(int duration, double rate, String startEvent, int is_ftp, String pref) {
        Trigger trigger = startTrigger(startEvent);
        double seconds = duration / 1000.0;
        if (is_ftp == TRUE) {
            FTPScope scope = new FTPScope(rate, FTPScope.NO_EVENT, false, seconds);
            return new FastTimePlotSpecificationEvent(scope, trigger, null).toString();
        }
        SnapScope scope;
        if ("rate".equals(pref))
            scope = new SnapScope((int) rate);
        else if ("dur".equals(pref))
            scope = new SnapScope(seconds);
        else
            scope = new SnapScope((int) rate, seconds, null, false, false, 0);
        return new SnapShotSpecificationEvent(scope, trigger, null).toString();
    }

    public static String getSpecString(int duration, double rate, String startEvent, int is_ftp) {
        return getSpecString(duration, rate, startEvent, is_ftp, "both");
    }

    /**
     * The trigger for a start event text: a clock event, or a state event (DeviceNodeInfo keeps
     * state triggers without their leading "trig=s", which is put back here).
     */
    private static Trigger startTrigger(String startEvent) {
        if (startEvent == null || startEvent.trim().length() == 0)
            return null;
        String s = startEvent.trim();
        if (s.startsWith(","))
            s = "s" + s;
        try {
            DataEvent de = DataEventFactory.stringToEvent(s);
            if (de instanceof ClockEvent)
                return new ClockTrigger((byte) ((ClockEvent) de).getClockEventNumber(), 0);
            if (de instanceof StateEvent)
                return new StateTransitionTrigger((StateEvent) de);
        } catch (Exception e) {
            informationMsg("Start event '" + startEvent + "' doesn't parse: " + e.getMessage());
        }
        return null;
    }

    /** Same event when the delay is left out: the same clock event, or the same device state. */
    public static boolean eventEqualNoDelay(DataEvent a, DataEvent b) {
        if (a instanceof ClockEvent && b instanceof ClockEvent)
            return ((ClockEvent) a).getClockEventNumber() == ((ClockEvent) b).getClockEventNumber();
        if (a instanceof StateEvent && b instanceof StateEvent) {
            StateEvent sa = (StateEvent) a, sb = (StateEvent) b;
            return sa.deviceIndex() == sb.deviceIndex() && sa.state() == sb.state()
                && sa.flag() == sb.flag();
        }
        return false;
    }

    /**
     * "equal" when the event matches the case's set event apart from the delay, null when it
     * doesn't or the set event is empty, and otherwise the message of the parse failure.
     */
    public static String eventEqualNoDelayReturn(String event, String set) {
        if (event == null || set == null || event.trim().length() == 0 || set.trim().length() == 0)
            return null;
        try {
            DataEvent e = DataEventFactory.stringToEvent(event.trim());
            DataEvent s = DataEventFactory.stringToEvent(set.trim());
            return eventEqualNoDelay(e, s) ? "equal" : null;
        } catch (Exception ex) {
            return "Can't compare events '" + event + "' and '" + set + "': " + ex.getMessage();
        }
    }

    // ------------------------------------------------------------------ database

    private static String table(DeviceNodeInfo d) {
        return (d instanceof DeviceScalarNodeInfo ? "apvdb.dbowner.scalar" : "apvdb.dbowner.snapshot") + whichDBtable;
    }

    private static String sqlText(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /** An update on ADBS (apvdb); the row count, or -1 when it failed. */
    public static int commitToDB(String sql) {
        return commit(ADBS, sql);
    }

    /** An update on BDBS (srdb, the case tables); the row count, or -1 when it failed. */
    public static int commitToDBsrdb(String sql) {
        return commit(BDBS, sql);
    }

    private static int commit(DbServer server, String sql) {
        if (debug)
            System.out.println("commit '" + sql + "'");
        try {
            return server.executeUpdate(sql);
        } catch (SQLException e) {
            System.out.println("Caught committing '" + sql + "': " + e);
            informationMsg("Database update failed: " + e.getMessage());
            return -1;
        }
    }

    /** Runs the statements of sql as one transaction on ADBS; false (rolled back) on failure. */
    public static boolean commitTransaction(String sql) {
        if (debug)
            System.out.println("transaction '" + sql + "'");
        Connection con = null;
        try {
            con = ADBS.getConnection();
            con.setAutoCommit(false);
            Statement st = con.createStatement();
            try {
                st.execute(sql);
            } finally {
                st.close();
            }
            con.commit();
            return true;
        } catch (SQLException e) {
            System.out.println("Caught in commitTransaction: " + e);
            informationMsg("Database transaction failed: " + e.getMessage());
            if (con != null) {
                try {
                    con.rollback();
                } catch (SQLException ignored) {
                }
            }
            return false;
        } finally {
            if (con != null) {
                try {
                    con.setAutoCommit(true);
                    con.close();
                } catch (SQLException ignored) {
                }
            }
        }
    }

    /**
     * The " values (...)" part of the insert of a device row, in table column order (as
     * SDAEdit.addToDB writes it).
     */
    public static String buildInsertValues(DeviceNodeInfo dev) {
        StringBuffer sb = new StringBuffer(" values (");
        if (dev instanceof DeviceScalarNodeInfo) {
            DeviceScalarNodeInfo d = (DeviceScalarNodeInfo) dev;
            sb.append(d.atom_index).append(",").append(d.case_no).append(",'");
            sb.append(sqlText(d.dataEvent)).append("',");
            sb.append(d.length).append(",").append(d.offset).append(",").append(d.usage_no);
        } else if (dev instanceof DeviceSnapshotNodeInfo) {
            DeviceSnapshotNodeInfo d = (DeviceSnapshotNodeInfo) dev;
            sb.append(d.atom_index).append(",").append(FALSE).append(",").append(d.case_no).append(",");
            sb.append(d.array_index).append(",").append(d.pretriggered).append(",'");
            sb.append(sqlText(getSpecString(d.duration, d.rate_hz, d.startEvent, FALSE, "both"))).append("',");
            sb.append(d.usage_no);
        } else {
            DeviceFTPNodeInfo d = (DeviceFTPNodeInfo) dev;
            sb.append(d.atom_index).append(",").append(TRUE).append(",").append(d.case_no).append(",");
            sb.append(d.array_index).append(",").append(d.pretriggered).append(",'");
            sb.append(sqlText(getSpecString(d.duration, d.rate_hz, d.startEvent, TRUE, "both"))).append("',");
            sb.append(d.usage_no);
        }
        sb.append(",'").append(sqlText(dev.added)).append("','").append(sqlText(dev.addedDate));
        sb.append("','").append(sqlText(dev.modified)).append("','").append(sqlText(dev.modifiedDate));
        sb.append("')");
        return sb.toString();
    }

    /** The where clause of one device row (as SDAEdit's buildRemoveString), in caseNo. */
    private static String whereRow(DeviceNodeInfo dev, int caseNo) {
        StringBuffer sb = new StringBuffer(" where atom_index=");
        sb.append(dev.atom_index).append(" and case_no=").append(caseNo);
        sb.append(" and usage_no=").append(dev.usage_no);
        if (dev instanceof DeviceScalarNodeInfo) {
            DeviceScalarNodeInfo d = (DeviceScalarNodeInfo) dev;
            sb.append(" and length=").append(d.length).append(" and offset=").append(d.offset);
            sb.append(" and data_event='").append(sqlText(d.dataEvent)).append("'");
        } else if (dev instanceof DeviceSnapshotNodeInfo) {
            DeviceSnapshotNodeInfo d = (DeviceSnapshotNodeInfo) dev;
            sb.append(" and array_index=").append(d.array_index).append(" and is_ftp=").append(FALSE);
            sb.append(" and pretriggered=").append(d.pretriggered);
        } else {
            DeviceFTPNodeInfo d = (DeviceFTPNodeInfo) dev;
            sb.append(" and array_index=").append(d.array_index).append(" and is_ftp=").append(TRUE);
            sb.append(" and pretriggered=").append(d.pretriggered);
        }
        return sb.toString();
    }

    /** Whether the device (same atom and, by type, event or array index) is already in the case. */
    public static boolean isDuplicate(DeviceNodeInfo dev, int caseNo) {
        String sql;
        if (dev instanceof DeviceScalarNodeInfo)
            sql = "select count(*) from " + table(dev) + " where atom_index=? and case_no=? and usage_no=? and data_event=?";
        else
            sql = "select count(*) from " + table(dev) + " where atom_index=? and case_no=? and usage_no=? and array_index=? and is_ftp=?";
        Connection con = null;
        try {
            con = ADBS.getConnection();
            PreparedStatement ps = con.prepareStatement(sql);
            try {
                ps.setInt(1, dev.atom_index);
                ps.setInt(2, caseNo);
                ps.setInt(3, dev.usage_no);
                if (dev instanceof DeviceScalarNodeInfo) {
                    ps.setString(4, ((DeviceScalarNodeInfo) dev).dataEvent);
                } else if (dev instanceof DeviceSnapshotNodeInfo) {
                    ps.setInt(4, ((DeviceSnapshotNodeInfo) dev).array_index);
                    ps.setInt(5, FALSE);
                } else {
                    ps.setInt(4, ((DeviceFTPNodeInfo) dev).array_index);
                    ps.setInt(5, TRUE);
                }
                ResultSet rs = ps.executeQuery();
                return rs.next() && rs.getInt(1) > 0;
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            System.out.println("Caught in isDuplicate: " + e);
            informationMsg("Couldn't check for a duplicate: " + e.getMessage());
            return false;
        } finally {
            close(con);
        }
    }

    /**
     * Undo of a multiple change: deletes the rows of the nodes in toRemove and inserts those of
     * toInsert, in one transaction; both are audited when it commits.
     */
    public static boolean doMultipleDBUpdate(List toRemove, List toInsert) {
        if (!checkForUsername())
            return false;
        StringBuffer sb = new StringBuffer();
        for (Object o : toRemove) {
            if (!(o instanceof DeviceNodeInfo))
                continue;
            DeviceNodeInfo d = (DeviceNodeInfo) o;
            sb.append(" delete ").append(table(d)).append(whereRow(d, d.case_no));
        }
        for (Object o : toInsert) {
            if (!(o instanceof DeviceNodeInfo))
                continue;
            DeviceNodeInfo d = (DeviceNodeInfo) o;
            sb.append(" insert ").append(table(d)).append(buildInsertValues(d));
        }
        if (sb.length() == 0)
            return false;
        if (!commitTransaction(sb.toString()))
            return false;
        auditTrail(toRemove, AUDITREMOVE);
        auditTrail(toInsert, AUDITADD);
        return true;
    }

    /** Case numbers that have suppressed case rows, from the case table in use. */
    public static void buildSuppressList() {
        suppressList.clear();
        String table = whichDBtable.equals("") ? "srdb.dbo.case_table" : "srdb.dbo.case_test_table";
        Connection con = null;
        try {
            con = BDBS.getConnection();
            PreparedStatement ps = con.prepareStatement("select distinct case_no from " + table + " where suppress=?");
            try {
                ps.setInt(1, TRUE);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                    suppressList.add(Integer.valueOf(rs.getInt(1)));
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            System.out.println("Caught in buildSuppressList: " + e);
        } finally {
            close(con);
        }
    }

    // ------------------------------------------------------------------ audit trail

    /** Reads the update and device type codes of the audit table (the sdaeditaudit page's too). */
    public static void auditTrailInfo() {
        Connection con = null;
        try {
            con = ADBS.getConnection();
            Statement st = con.createStatement();
            try {
                ResultSet rs = st.executeQuery("select * from apvdb.sdaowner.sdaeditupdatetype");
                while (rs.next()) {
                    String d = rs.getString("description").trim();
                    int t = rs.getInt("type");
                    if (d.equals("add")) AUDITADD = t;
                    else if (d.equals("remove")) AUDITREMOVE = t;
                    else if (d.equals("update")) AUDITUPDATE = t;
                }
                rs = st.executeQuery("select * from apvdb.sdaowner.sdaeditdevicetype");
                while (rs.next()) {
                    String d = rs.getString("description").trim();
                    int t = rs.getInt("type");
                    if (d.equals("scalar")) AUDITSCALAR = t;
                    else if (d.equals("snapshot")) AUDITSNAP = t;
                    else if (d.equals("ftp")) AUDITFTP = t;
                    else if (d.equals("case")) AUDITCASE = t;
                }
            } finally {
                st.close();
            }
        } catch (SQLException e) {
            System.out.println("Caught getting the audit trail types: " + e);
        } finally {
            close(con);
        }
    }

    private static int deviceType(DeviceNodeInfo d) {
        if (d instanceof DeviceScalarNodeInfo)
            return AUDITSCALAR;
        if (d instanceof DeviceFTPNodeInfo)
            return AUDITFTP;
        return AUDITSNAP;
    }

    /** One audit row; otherinfo is the values list of the row, as the audit page parses it. */
    private static void audit(int usage, int caseNo, int atom, int updateType, int deviceType, String otherinfo) {
        String sql = "insert apvdb.dbowner.sdaeditaudit" + whichDBtable + " values (?,?,?,?,?,?,?,?)";
        Connection con = null;
        try {
            con = ADBS.getConnection();
            PreparedStatement ps = con.prepareStatement(sql);
            try {
                ps.setInt(1, usage);
                ps.setInt(2, caseNo);
                ps.setInt(3, atom);
                ps.setString(4, username);
                ps.setInt(5, updateType);
                ps.setInt(6, deviceType);
                ps.setString(7, otherinfo);
                ps.setString(8, currentDate());
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            System.out.println("Caught in auditTrail: " + e);
            informationMsg("Auditing function failed");
        } finally {
            close(con);
        }
    }

    public static void auditTrail(DeviceNodeInfo node, int updateType) {
        if (node == null)
            return;
        audit(node.usage_no, node.case_no, node.atom_index, updateType, deviceType(node), buildInsertValues(node).trim());
    }

    /** A change: the old row is recorded with updateType, the new one follows in otherinfo. */
    public static void auditTrail(DeviceNodeInfo oldNode, DeviceNodeInfo newNode, int updateType) {
        if (newNode == null) {
            auditTrail(oldNode, updateType);
            return;
        }
        String info = (oldNode == null ? "" : buildInsertValues(oldNode).trim() + " ") + "new " + buildInsertValues(newNode).trim();
        audit(newNode.usage_no, newNode.case_no, newNode.atom_index, updateType, deviceType(newNode), info);
    }

    public static void auditTrail(List nodes, int updateType) {
        for (Object o : nodes)
            if (o instanceof DeviceNodeInfo)
                auditTrail((DeviceNodeInfo) o, updateType);
    }

    /** A batch change: the old and new nodes pair up by position. */
    public static void auditTrail(List oldNodes, List newNodes, int updateType) {
        for (int i = 0; i < newNodes.size(); i++) {
            Object o = i < oldNodes.size() ? oldNodes.get(i) : null;
            Object n = newNodes.get(i);
            if (n instanceof DeviceNodeInfo)
                auditTrail(o instanceof DeviceNodeInfo ? (DeviceNodeInfo) o : null, (DeviceNodeInfo) n, updateType);
        }
    }

    private static void close(Connection con) {
        if (con != null) {
            try {
                con.close();
            } catch (SQLException ignored) {
            }
        }
    }
}
