/*
 * Writes and reads entries of a named shared log kept in the database reached through
 * DbServer.getDbServer("adbs"). Construction looks up the log's numeric id by name and packs the
 * local host's IP address into an int that tags every entry. Each println variant fills the fields
 * it doesn't take from instance defaults and ends in one private println that calls the database
 * function logowner.write_shared_log_entry. The readEntry methods select rows for this log id and
 * build ExceptionEntryDB objects from them.
 */
package gov.velvetro.controls.tools.errors;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.awt.Color;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

public class ExceptionLogDB implements ExceptionLog, DbServer.Constants {

    String logName = null;
    /**
     * Stays -1 when the name lookup fails, so reads then match log_id=-1.
     */
    private int logID = -1;
    private String author = "";
    private int console_number = 0;
    private int color_id = 0;
    private int slot = 0;
    private String process_name = "";
    private int hidden = 0;
    private int error_code = 0;
    private int text_color = Color.black.getRGB();
    private int log_type = 0;
    private int priority = 0;

    public ExceptionLogDB(String name, String author) throws UnknownHostException {
        this.author = author;
        logName = name;
        init();
    }

    public ExceptionLogDB(String name) throws UnknownHostException {
        this(name, "");
    }

    //nothing is needed to close for the DBMS
    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    /**
     * Needs logName set first, since the lookup query is built from it. Only SQLException is
     * caught; any other exception from the lookup propagates out of the constructor.
     */
    private void init() throws UnknownHostException {
        console_number = pack(InetAddress.getLocalHost().getAddress());
        try {
            String msg = "select log_id from logowner.shared_log_header where log_name=" + Util.pQLQuote(logName);
            CachedResultSet header = DbServer.getDbServer("adbs").executeQuery(msg);
            logID = Integer.parseInt(header.get(0, 1).toString());
            System.out.println("What is the logid '" + logID + "'");
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            logID = -1;
        }

    }

    private static int pack(byte[] from) {
        return (new BigInteger(from)).intValue();
    }

    @Override
    public void println(String s) {
        try {
            // Database exceptions are printed to stderr rather than thrown, since the ExceptionLog
            // methods declare none.
            println(s, priority, log_type, text_color, error_code, hidden, process_name, slot, color_id);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    @Override
    public void println(String message, Exception e) {
        try {
            // The exception's toString is appended to the message with no separator.
            println(message + e, priority, log_type, text_color, error_code, hidden, process_name, slot, color_id);
        } catch (Exception ex) {
            System.err.println(ex);
        }
    }

    public void println(String s, int priority, int color, int errorcode) throws java.sql.SQLException, Exception {
        println(s, priority, log_type, color, errorcode, hidden, process_name, slot, color_id);
    }

    public void println(String s, Vector vec, int priority, int color, int errorcode, int hiddencode, String processName) throws java.sql.SQLException, Exception {
        println(String.format(s,vec.toArray()), priority, log_type, color, errorcode, hiddencode, processName, slot, color_id);
    }

    public void println(String s, int priority, int color, int errorcode, int hiddencode, String processName) throws java.sql.SQLException, Exception{
        println(s, priority, log_type, color, errorcode, hiddencode, processName, slot, color_id);
    }

    /**
     * The parameters shadow the same-named fields, so the values passed here, not the field
     * defaults, go to the database. author and console_number are the only values that come from
     * the instance.
     */
    private void println(String log_text, int priority, int log_type,
            int text_color, int error_code, int hiddencode,
            String processName, int slot, int color_id) throws java.sql.SQLException, Exception {

        // String arguments pass through Util.pQLQuote, while numbers are concatenated as they are.
        // The argument order must match the database function's parameter list.
        String msg = "select logowner.write_shared_log_entry("
                + Util.pQLQuote(logName) + ", " +
                priority + ", " +
                Util.pQLQuote(author) + ", " +
                log_type + ", " +
                Util.pQLQuote(log_text) + ", " +
                text_color + ", " +
                error_code + ", " +
                hiddencode + ", " +
                Util.pQLQuote(processName) + ", " +
                console_number + ", " + slot + ", " +
                color_id + ")";
        DbServer.getDbServer("adbs").executeQuery(msg);

    }

    public ArrayList readEntry() throws java.sql.SQLException, Exception {
        //Could try a different SQL command
        ArrayList entry_arr = new ArrayList();
        String where_clause = "";
        String sql_msg = "select * from logowner.shared_log_entries where log_id=" + logID;
        return (readFromCommand(sql_msg));
    }

    public ExceptionEntryDB readEntry(int entrynumber) throws java.sql.SQLException, Exception {
        ExceptionEntryDB t = null;
        String sql_msg = "select * from logowner.shared_log_entries where entry_number="
                + entrynumber + " and log_id=" + logID;
        CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql_msg);
        rs.next();
        // Reads the first row of the result. Columns 1 to 14 map in order to log_id, entry_number,
        // priority, author, log_date, log_type, log_text, text_color, error_code, hidden,
        // process_name, console_number, slot and color_id.
        t = new ExceptionEntryDB(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getString(5),
                rs.getInt(6), rs.getString(7), rs.getInt(8), rs.getInt(9), rs.getInt(10),
                rs.getString(11), rs.getInt(12), rs.getInt(13), rs.getInt(14));
        return t;

    }

    public ArrayList readEntry(int beginEntry, int endEntry) throws java.sql.SQLException, Exception {
        //Could try a different SQl command
        ArrayList entry_arr = new ArrayList();
        String where_clause = "";
        // Both bounds are inclusive: readEntry(10, 12) returns entries 10, 11 and 12 when they
        // exist.
        String sql_msg = "select * from logowner.shared_log_entries where entry_number>=" + beginEntry + " and " +
                "entry_number<=" + endEntry + " and log_id=" + logID;
        return (readFromCommand(sql_msg));
    }

    private ArrayList readFromCommand(String sql_msg) throws java.sql.SQLException {

        ArrayList entry_arr = new ArrayList();
        CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql_msg);
        int count = 0;
        // Entries are returned in the order the query yields the rows, and an empty result gives
        // an empty list.
        while (rs.next()) {
            ExceptionEntryDB t = new ExceptionEntryDB(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getString(5),
                    rs.getInt(6), rs.getString(7), rs.getInt(8), rs.getInt(9), rs.getInt(10),
                    rs.getString(11), rs.getInt(12), rs.getInt(13), rs.getInt(14));
                    entry_arr.add(t);
                    count++;
        }
        return entry_arr;
    }
}
