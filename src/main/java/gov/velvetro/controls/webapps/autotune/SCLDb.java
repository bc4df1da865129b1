/*
 * Gives the autotune web application its database access for one beam. Each database method opens
 * its own connection as AUTOTU on the "adbs" server, runs a stored function or a hand-built SQL
 * script, and closes the connection in a finally block. Reads come back as Vectors and Hashtables
 * of trimmed strings, numbers and serialized dates. Writes either call a stored procedure or
 * concatenate a BEGIN...COMMIT script whose text values pass through quote, pquote or num.
 * initialize must run first because beamId goes into every query, and most public methods log
 * failures at SEVERE and rethrow them.
 */
package gov.velvetro.controls.webapps.autotune;

import gov.velvetro.controls.applications.autotune.Util;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Apart from the two fields filled in by initialize there is no shared state: no connection or
 * statement is kept between calls, so each public method stands on its own.
 */
public class SCLDb extends AbstractServletContextListener {

    private int logIndexBits;
    /**
     * Beam that every query and procedure call is limited to; it is concatenated straight into SQL
     * text or bound as the first parameter of most procedures.
     */
    private int beamId;

    @Override
    protected void initialize() {
        this.logIndexBits = getParameters().getLogIndexBatchSize();
        this.beamId = getParameters().getBeamId();
    }

    /**
     * Turns a value into an SQL literal through the db Util helper sQLQuote. A null becomes the
     * bare word NULL, so the column receives SQL null rather than a string. Any non-null argument
     * must be a String, because the cast throws ClassCastException otherwise.
     */
    private static String quote(Object o) {
        if (o == null) {
            return "NULL";
        }
        return gov.velvetro.controls.db.util.Util.sQLQuote((String) o);
    }
    
    /**
     * Same contract as quote but uses pQLQuote. This is the variant used for every text value
     * placed in the scripts and lists below, including names, orientations, file names and logged
     * readings.
     */
    private static String pquote(Object o) {
        if (o == null) {
            return "NULL";
        }
        return gov.velvetro.controls.db.util.Util.pQLQuote((String) o);
    }

    /**
     * Accepts plain decimal numbers only: an optional sign, then digits with an optional fraction
     * or a fraction starting with a dot, then an optional exponent. For example "-12", "3.", ".5"
     * and "6.02E23" match, while "", "NaN", "Infinity", "0x1F" and "1,5" do not, so num rejects a
     * Double holding NaN or infinity.
     */
    private static final Pattern NUMBER =
            Pattern.compile("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?");

    /**
     * Renders a value for splicing into SQL as a numeric literal. The value's toString is trimmed
     * and must match NUMBER in full, so " 42 " becomes "42" and "4 2" throws
     * IllegalArgumentException. A null yields the keyword null. Because the check runs on text, an
     * Integer, a Double and a numeric String all pass alike.
     */
    private static String num(Object o) {
        if (o == null) {
            return "null";
        }
        String s = String.valueOf(o).trim();
        if (!NUMBER.matcher(s).matches()) {
            throw new IllegalArgumentException("Not a number: " + s);
        }
        return s;
    }

    /**
     * Maps a user name to its numeric id through the procedure's OUT parameter, on a connection of
     * its own that is closed before returning. The id it returns is what validateAdmin and the
     * write procedures receive, and callers that handle several names call it once per name.
     */
    private int getUserId(String userName) throws SQLException {
        Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
        try {
            CallableStatement cs = c.prepareCall("{call postgres.autotune2_getuserid_new(?, ?)}");
            cs.setString(1, userName);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.executeUpdate();
            return cs.getInt(2);
        } finally {
            c.close();
        }
    }
    
    /**
     * Same OUT-parameter pattern as getUserId, resolving an averager name to its id; saveFile
     * calls it with "NoCuts" on every save.
     */
    private int getAveragerId(String averager) throws SQLException {
        Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
        try {
            CallableStatement cs = c.prepareCall("{call postgres.autotune2_getaveragerid_new(?, ?)}");
            cs.setString(1, averager);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.executeUpdate();
            return cs.getInt(2);
        } finally {
            c.close();
        }
    }

    /**
     * Asks the database whether fileId belongs to beamId and reads the integer OUT value as a
     * flag, where any non-zero value means valid. The early return for zero pairs with
     * getActiveFile and getFile, which also treat 0 as no file.
     */
    private boolean validateFileId(int beamId, int fileId) throws SQLException {
        // File id zero is always accepted
        if (fileId == 0) {
            return true;
        }
        Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
        try {
            CallableStatement cs = c.prepareCall("{call postgres.autotune2_validate_fileid(?, ?, ?)}");
            cs.setInt(1, beamId);
            cs.setInt(2, fileId);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.executeUpdate();
            return (cs.getInt(3) != 0);
        } finally {
            c.close();
        }
    }
    
    /**
     * Reports whether userId has admin rights on beamId, reading the OUT integer as a flag. User
     * id 1 never reaches the database, so it passes for every beam. Every admin-gated method feeds
     * this the result of getUserId.
     */
    private boolean validateAdmin(int beamId, int userId) throws SQLException {
        // Short-cut admin check
        if (userId == 1) {
            return true;
        }
        Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
        try {
            CallableStatement cs = c.prepareCall("{call postgres.autotune2_validate_adminid(?, ?, ?)}");
            cs.setInt(1, beamId);
            cs.setInt(2, userId);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.executeUpdate();
            return (cs.getInt(3) != 0);
        } finally {
            c.close();
        }
    }

    /**
     * Lists current logins for the beam as one Hashtable per row with url, hostName, userName and
     * loginTime. location, hostname, user_name and crtime are expected to be non-null, since trim
     * and getTime would throw on null. An empty result gives an empty list, not null.
     */
    public Object getLogin() throws SQLException {
        List<Map<String, Object>> results = new Vector<Map<String, Object>>();
        String q =
                 "SELECT * "
             + "FROM postgres.autotune2_getlogin_new("
             + beamId + ")";
        // The outer try only logs and rethrows. The inner finally closes the connection whether
        // the query succeeds or fails, and the same layout repeats in the methods below.
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    Map<String, Object> n = new Hashtable<String, Object>();
                    n.put("url", rs.getString("location").trim());
                    n.put("hostName", rs.getString("hostname").trim());
                    n.put("userName", rs.getString("user_name").trim());
                    // The java.sql.Timestamp is copied into a plain java.util.Date before
                    // Util.serialize formats it.
                    n.put("loginTime", Util.serialize(new Date(rs.getTimestamp("crtime").getTime())));
                    results.add(n);
                }
            } finally {
                c.close();
            }
            return results;
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get login data", ex);
            throw ex;
        }
    }

    /**
     * Records a login for userName at url and hostName. The user name is resolved while the
     * parameters are set, which opens a second connection while this one is open. The fifth
     * parameter is an integer OUT value, and only a value above zero counts as success, so 0 or a
     * negative value returns false without an exception.
     */
    public boolean addLogin(String userName, String url, String hostName) throws SQLException {
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                CallableStatement cs =
                        c.prepareCall("{call postgres.autotune2_addlogin_new(?, ?, ?, ?,?)}");
                cs.setInt(1, beamId);
                cs.setInt(2, getUserId(userName));
                cs.setString(3, url);
                cs.setString(4, hostName);
                cs.registerOutParameter(5, Types.INTEGER);
                cs.executeUpdate();
                return (cs.getInt(5) > 0);
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot add user to login table: " + userName, ex);
            throw ex;
        }
    }

    /**
     * Removes the beam's login row for this user and url. No OUT value is read, so this method
     * reports failure only through SQLException.
     */
    public void deleteLogin(String userName, String url) throws SQLException {
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                CallableStatement cs =
                        c.prepareCall("{call postgres.autotune2_deletelogin_new(?, ?, ?)}");
                cs.setInt(1, beamId);
                cs.setInt(2, getUserId(userName));
                cs.setString(3, url);
                cs.executeUpdate();
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot remove user from login table: " + userName, ex);
            throw ex;
        }
    }

    /**
     * Lists every control file of the beam as header maps. Unlike getFile, it includes the
     * deleted, active and caution fields and leaves out the aux, trim, bpm and matrix lists, so it
     * costs one query whatever the file sizes. caution is trimmed, so the procedure must return
     * text there, not null.
     */
    public Object getIndex() throws SQLException {
        List<Map<String, Object>> results = new Vector<Map<String, Object>>();
        String q =
            "SELECT * "
             + "FROM postgres.autotune2_getindex_new("
             + beamId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    Map<String, Object> n = new Hashtable<String, Object>();
                    n.put("fileId", rs.getInt("file_id"));
                    n.put("fileName", rs.getString("filename").trim());
                    n.put("createTime", Util.serialize(new Date(rs.getTimestamp("crtime").getTime())));
                    n.put("userName", rs.getString("user_name").trim());
                    n.put("dataEvent", rs.getString("dataevent").trim());
                    n.put("deleted", rs.getBoolean("deleted"));
                    n.put("active", rs.getBoolean("active"));
                    n.put("autogen", rs.getBoolean("autogen"));
                    // Stored under the snake_case key parent_file_id, unlike the camelCase keys
                    // around it. getFile uses the same key, so clients read it by that spelling.
                    n.put("parent_file_id", rs.getInt("parent_file_id"));
                    n.put("caution", rs.getString("caution").trim());
                    results.add(n);
                }
            } finally {
                c.close();
            }
            return results;
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get control file index", ex);
            throw ex;
        }
    }

    /**
     * Returns the id of the beam's active file, or 0 when the procedure yields no row; only the
     * first row is read. The result can be passed to getFile, which returns null for 0.
     */
    public Integer getActiveFile() throws SQLException {
        String q =
             "SELECT * "
             + "FROM postgres.autotune2_getactive_new("
             + beamId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                if (!rs.next()) {
                    return 0;
                }
                return rs.getInt("active_file");
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get active file id", ex);
            throw ex;
        }
    }

    /**
     * Builds one file's full description: the header from getfile, then the aux, trim, bpm and
     * matrix lists. Each list comes from a helper that opens its own connection while this one
     * stays open, so two connections are held at once. A missing header row gives null. A list key
     * is left out when its helper found no rows, so a file with no aux entries has no "aux" key.
     */
    public Object getFile(int fileId) throws SQLException {
        // 0 is a reserved fileId
        if (fileId == 0) {
            return null;
        }
        Hashtable<String, Object> results = new Hashtable<String, Object>();
        String q =
                 "SELECT * "
             + "FROM postgres.autotune2_getfile_new("
             + beamId + ", " + fileId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                if (!rs.next()) {
                    return null;
                }
                results.put("fileId", rs.getInt("file_id"));
                results.put("fileName", rs.getString("filename").trim());
                results.put("createTime", Util.serialize(new Date(rs.getTimestamp("crtime").getTime())));
                results.put("userName", rs.getString("user_name").trim());
                results.put("dataEvent", rs.getString("dataevent").trim());
                results.put("autogen", rs.getBoolean("autogen"));
                results.put("parent_file_id", rs.getInt("parent_file_id"));
                // Each helper returns null for an empty list. These null checks matter because
                // Hashtable.put throws NullPointerException on a null value.
                Object a = getAux(fileId);
                if (a != null) {
                    results.put("aux", a);
                }
                Object t = getTrim(fileId);
                if (t != null) {
                    results.put("trim", t);
                }
                Object b = getBpm(fileId);
                if (b != null) {
                    results.put("bpm", b);
                }
                Object m = getMatrix(fileId);
                if (m != null) {
                    results.put("matrix", m);
                }
            } finally {
                c.close();
            }
            return results;
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get console file header", ex);
            throw ex;
        }
    }

    /**
     * Collects the aux entries of one file, exposing the column offsett as offset. The lower and
     * upper limits are optional. They are read with getObject, so their Java type follows the
     * driver, and they are left out when null because a Hashtable cannot hold null. The list is
     * returned only when non-empty, which is how getFile knows to skip the key.
     */
    private Object getAux(int fileId) throws SQLException {
        List<Map<String, Object>> results = new Vector<Map<String, Object>>();
        String q =
                "SELECT * "
                 + "FROM postgres.autotune2_getaux_new("
                 + beamId + ", " + fileId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    Map<String, Object> n = new Hashtable<String, Object>();
                    n.put("name", rs.getString("aux_name").trim());
                    n.put("property", rs.getInt("property"));
                    n.put("length", rs.getInt("length"));
                    n.put("offset", rs.getInt("offsett"));
                    Object o = rs.getObject("lowerlimit");
                    if (o != null) {
                        n.put("lowerlimit", o);
                    }
                    o = rs.getObject("upperlimit");
                    if (o != null) {
                        n.put("upperlimit", o);
                    }
                    results.add(n);
                }
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get console file auxs", ex);
            throw ex;
        }
        return (results.isEmpty() ? null : results);
    }

    /**
     * Collects the trim entries of one file, with the same empty-means-null rule as getAux. The
     * columns limitt and offsett become limit and offset. limit is read with getDouble, so a SQL
     * null there becomes 0.0 rather than being skipped.
     */
    private Object getTrim(int fileId) throws SQLException {
        List<Map<String, Object>> results = new Vector<Map<String, Object>>();
        String q =
                "SELECT * "
                 + "FROM postgres.autotune2_gettrim_new("
                 + beamId + ", " + fileId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    Map<String, Object> n = new Hashtable<String, Object>();
                    n.put("name", rs.getString("trim_name").trim());
                    n.put("property", rs.getInt("property"));
                    n.put("length", rs.getInt("length"));
                    n.put("offset", rs.getInt("offsett"));
                    n.put("limit", rs.getDouble("limitt"));
                    n.put("orientation", rs.getString("orientation").trim());
                    results.add(n);
                }
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get console file trims", ex);
            throw ex;
        }
        return (results.isEmpty() ? null : results);
    }

    /**
     * Collects the bpm entries of one file. Each entry holds a required position map and an
     * optional intensity map, the same shape saveFile reads, so a file read here can be saved
     * again with the same keys.
     */
    private Object getBpm(int fileId) throws SQLException {
        List<Map<String, Object>> results = new Vector<Map<String, Object>>();
        String q =
                "SELECT * "
                 + "FROM postgres.autotune2_getbpm_new("
                 + beamId + ", " + fileId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    Map<String, Object> n = new Hashtable<String, Object>();
                    Map<String, Object> p = new Hashtable<String, Object>();
                    p.put("name", rs.getString("bpm_name").trim());
                    p.put("property", rs.getInt("property"));
                    p.put("length", rs.getInt("length"));
                    p.put("offset", rs.getInt("offsett"));
                    p.put("nominal", rs.getDouble("nominal"));
                    p.put("tolerance", rs.getDouble("tolerance"));
                    p.put("innerTol", rs.getDouble("innertol"));
                    p.put("limit", rs.getDouble("limitt"));
                    p.put("converge", rs.getDouble("converge"));
                    p.put("orientation", rs.getString("orientation").trim());
                    n.put("position", p);
                    // A null bpm_iname means the bpm has no intensity channel. In that case the
                    // i-prefixed columns are not read and the entry has no "intensity" key, which
                    // saveFile turns into the shorter argument list.
                    String in = rs.getString("bpm_iname");
                    if (in != null) {
                        Map<String, Object> i = new Hashtable<String, Object>();
                        i.put("name", in.trim());
                        i.put("property", rs.getInt("iproperty"));
                        i.put("length", rs.getInt("ilength"));
                        i.put("offset", rs.getInt("ioffset"));
                        i.put("limit", rs.getDouble("ilimit"));
                        n.put("intensity", i);
                    }
                    results.add(n);
                }
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get console file bpms", ex);
            throw ex;
        }
        return (results.isEmpty() ? null : results);
    }

    /**
     * Returns the file's matrix as a flat list of cells, each holding bpmId, trimId and the mm_amp
     * column under the key value. Cells come in the order the procedure returns them, and an empty
     * matrix gives null.
     */
    private Object getMatrix(int fileId) throws SQLException {
        List<Map<String, Object>> results = new Vector<Map<String, Object>>();
        String q =
                "SELECT * "
                 + "FROM postgres.autotune2_getmatrix_new("
                 + beamId + ", " + fileId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    Map<String, Object> n = new Hashtable<String, Object>();
                    n.put("bpmId", rs.getInt("bpm_id"));
                    n.put("trimId", rs.getInt("trim_id"));
                    n.put("value", rs.getDouble("mm_amp"));
                    results.add(n);
                }
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get console file matrix", ex);
            throw ex;
        }
        return (results.isEmpty() ? null : results);
    }

    /**
     * Makes fileId the beam's active file once validateFileId accepts it. A rejected id is thrown
     * as SQLException inside the try, so the same handler logs it as it logs database errors. Id 0
     * passes validation without a query and is sent to the procedure as is.
     */
    public void setActiveFile(int fileId) throws SQLException {
        try {
            if (!validateFileId(beamId, fileId)) {
                throw new SQLException("Invalid file id: " + fileId);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                CallableStatement cs =
                        c.prepareCall("{call postgres.autotune2_make_active2_new(?, ?)}");
                cs.setInt(1, beamId);
                cs.setInt(2, fileId);
                cs.executeUpdate();
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot set active file: " + fileId, ex);
            throw ex;
        }
    }

    /**
     * Admin-only: resolves the caller, checks admin rights, then undeletes fileId for this beam.
     * getUserId runs inside the try, so a failed lookup is logged here too, and the file id itself
     * is not validated before the call.
     */
    public void unDeleteFile(String userName, int fileId) throws SQLException {
        try {
            if (!validateAdmin(beamId, getUserId(userName))) {
                throw new SQLException("Invalid user, not admin: " + userName);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                CallableStatement cs =
                        c.prepareCall("{call postgres.autotune2_undelete_file_new(?, ?)}");
                cs.setInt(1, beamId);
                cs.setInt(2, fileId);
                cs.executeUpdate();
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot undelete file: " + fileId, ex);
            throw ex;
        }
    }

    /**
     * Admin-only counterpart of unDeleteFile, with the same order of lookup, check and call;
     * getIndex reports the outcome through its deleted field.
     */
    public void deleteFile(String userName, int fileId) throws SQLException {
        try {
            if (!validateAdmin(beamId, getUserId(userName))) {
                throw new SQLException("Invalid user, not admin: " + userName);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                CallableStatement cs =
                        c.prepareCall("{call postgres.autotune2_delete_file_new(?, ?)}");
                cs.setInt(1, beamId);
                cs.setInt(2, fileId);
                cs.executeUpdate();
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot delete file: " + fileId, ex);
            throw ex;
        }
    }

    /**
     * Admin-only: clears the caution of fileId, the field getIndex returns as caution.
     */
    public void clearCaution(String userName, int fileId) throws SQLException {
        try {
            if (!validateAdmin(beamId, getUserId(userName))) {
                throw new SQLException("Invalid user, not admin: " + userName);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                CallableStatement cs =
                        c.prepareCall("{call postgres.autotune2_clearcaution_new(?, ?)}");
                cs.setInt(1, beamId);
                cs.setInt(2, fileId);
                cs.executeUpdate();
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot clear caution: " + fileId, ex);
            throw ex;
        }
    }

    /**
     * Admin-only: stores text as the caution of fileId. The text is bound as a parameter, so it
     * needs no quoting.
     */
    public void setCaution(String userName, int fileId, String text) throws SQLException {
        try {
            if (!validateAdmin(beamId, getUserId(userName))) {
                throw new SQLException("Invalid user, not admin: " + userName);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                CallableStatement cs =
                        c.prepareCall("{call postgres.autotune2_setcaution_new(?, ?, ?)}");
                cs.setInt(1, beamId);
                cs.setInt(2, fileId);
                cs.setString(3, text);
                cs.executeUpdate();
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot set caution: " + fileId, ex);
            throw ex;
        }
    }

    /**
     * Creates a new control file from a map shaped like getFile's result and returns the new id.
     * The whole file goes to the server as one script: BEGIN, an anonymous plpgsql block that adds
     * the header and then every aux, trim, bpm and matrix row, a SELECT that reads the new id
     * back, and COMMIT. A bad number makes num throw IllegalArgumentException while the script is
     * built, which happens before the admin check and outside the SQLException handler.
     */
    public Object saveFile(String userName, int parentId, Object fileObj) throws SQLException {
        // Resolved before the try, so a failed lookup here propagates without the SEVERE log.
        int userId = getUserId(userName);
        StringBuilder q = new StringBuilder("BEGIN;");
        // A DO block cannot return a value, so the new id is kept in a block variable. The
        // <<this>> label lets later statements write this.file_id, which keeps the variable apart
        // from any column called file_id.
        q.append("DO LANGUAGE plpgsql $$");
        q.append("<<this>>");
        q.append("DECLARE ");
        q.append("file_id INTEGER;");
        q.append("BEGIN ");
        // SELECT INTO stores the id returned by add_file, and parentId records the file this one
        // was derived from. The averager id is looked up by name on every save, and 0.0 is passed
        // as a fixed sixth argument.
        q.append("SELECT INTO this.file_id postgres.autotune2_add_file_new(");
        q.append(beamId);
        q.append(", " + userId);
        q.append(", " + pquote(((Map<String, Object>) fileObj).get("fileName")));
        q.append(", " + pquote(((Map<String, Object>) fileObj).get("dataEvent")));
        q.append(", " + getAveragerId("NoCuts"));
        q.append(", 0.0");
        q.append(", " + parentId);
        q.append(");");
        // aux is the only optional section and is checked with containsKey; a key that is present
        // but holds null would still fail in the loop.
        if (((Map<String, Object>) fileObj).containsKey("aux")) {
            for (Map<String, Object> a : (List<Map<String, Object>>) ((Map<String, Object>) fileObj).get("aux")) {
                q.append("PERFORM postgres.autotune2_add_aux_new(");
                q.append("this.file_id");
                q.append(", " + beamId);
                q.append(", " + pquote(a.get("name")));
                q.append(", " + num(a.get("property")));
                q.append(", " + num(a.get("length")));
                q.append(", " + num(a.get("offset")));
                // The limits use PostgreSQL named notation, so either one can be given alone. For
                // example, an aux with only an upperlimit of 5 ends its call with ",
                // upperlimit=>5);".
                if (a.containsKey("lowerlimit")) {
                    q.append(", lowerlimit=>" + num(a.get("lowerlimit")));
                }
                if (a.containsKey("upperlimit")) {
                    q.append(", upperlimit=>" + num(a.get("upperlimit")));
                }
                q.append(");");
            }
        }
        // Each trim becomes one PERFORM call, which discards the function's result inside plpgsql.
        // Unlike aux, the trim list must exist, because iterating over a missing key's null value
        // throws NullPointerException; the same holds for bpm and matrix below.
        for (Map<String, Object> t : (List<Map<String, Object>>) ((Map<String, Object>) fileObj).get("trim")) {
            q.append("PERFORM postgres.autotune2_add_trim_new(");
            q.append("this.file_id");
            q.append(", " + beamId);
            q.append(", " + pquote(t.get("name")));
            q.append(", " + num(t.get("property")));
            q.append(", " + num(t.get("length")));
            q.append(", " + num(t.get("offset")));
            q.append(", " + num(t.get("limit")));
            q.append(", " + pquote(t.get("orientation")));
            q.append(");");
        }
        // position is required, while intensity may be absent, just as getBpm leaves it out for
        // bpms with no intensity channel.
        for (Map<String, Object> b :
                (List<Map<String, Object>>) ((Map<String, Object>) fileObj).get("bpm")) {
            Map<String, Object> p = (Map<String, Object>) b.get("position");
            Map<String, Object> i = (Map<String, Object>) b.get("intensity");
            q.append("PERFORM postgres.autotune2_add_bpm_new(");
            q.append("this.file_id");
            q.append(", " + beamId);
            q.append(", " + pquote(p.get("name")));
            q.append(", " + num(p.get("property")));
            q.append(", " + num(p.get("length")));
            q.append(", " + num(p.get("offset")));
            q.append(", " + num(p.get("nominal")));
            q.append(", " + num(p.get("tolerance")));
            q.append(", " + num(p.get("innerTol")));
            q.append(", " + num(p.get("limit")));
            q.append(", " + num(p.get("converge")));
            q.append(", " + pquote(p.get("orientation")));
            // Without intensity the call has 12 arguments: file id, beam, name and nine position
            // values. With intensity, five more follow, for 17 in all.
            if (i != null) {
                q.append(", " + pquote(i.get("name")));
                q.append(", " + num(i.get("property")));
                q.append(", " + num(i.get("length")));
                q.append(", " + num(i.get("offset")));
                q.append(", " + num(i.get("limit")));
            }
            q.append(");");
        }
        // Matrix cells refer to bpms and trims by the ids carried in the map, passed through num
        // like any other number.
        for (Map<String, Object> m :
                (List<Map<String, Object>>) ((Map<String, Object>) fileObj).get("matrix")) {
            q.append("PERFORM postgres.autotune2_add_matrix_new(");
            q.append("this.file_id");
            q.append(", " + beamId);
            q.append(", " + num(m.get("bpmId")));
            q.append(", " + num(m.get("trimId")));
            q.append(", " + num(m.get("value")));
            q.append(");");
        }
        // The id is copied into the custom setting autotune.file_id. The third argument, true,
        // makes the setting local to the current transaction, and the SELECT after the block still
        // runs inside that transaction, before COMMIT, so it can read the value.
        q.append("PERFORM set_config('autotune.file_id', this.file_id::text, true);");
        q.append("END");
        q.append("$$;");
        q.append("SELECT current_setting('autotune.file_id')::INTEGER;");
        q.append("COMMIT");
        try {
            // Admin rights are checked only after the script has been built, but before anything
            // is sent to the server.
            if (!validateAdmin(beamId, userId)) {
                throw new SQLException("Invalid user, not admin: " + userName);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                // -1 marks that no id has arrived yet; the loop below overwrites it from the
                // single result set the script produces.
                int fileId = -1;
                Statement s = c.createStatement();
                s.execute(q.toString());
                int updateCount = s.getUpdateCount();
                ResultSet rs = s.getResultSet();
                // Walks every result of the multi-statement script. BEGIN, the DO block and COMMIT
                // give update counts or nothing, and the final SELECT gives one result set. JDBC
                // signals the end when getUpdateCount is -1 and getResultSet is null together,
                // which is the break case. The first row of a result set is read as the id.
                while (true) {
                    if (updateCount >= 0 || rs != null) {
                        if (rs != null) {
                            rs.next();
                            fileId = rs.getInt(1);
                        }
                        s.getMoreResults();
                        updateCount = s.getUpdateCount();
                        rs = s.getResultSet();
                    } else {
                        break;
                    }
                }
                // Reached when the script ran but no result set came back; the caller then gets an
                // SQLException instead of -1.
                if (fileId == -1) {
                    throw new SQLException("File ID not returned");
                }
                return fileId;
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot save file", ex);
            throw ex;
        }
    }

    /**
     * Lists console users for the beam. Only user_name is required. full_name, phone_ext, comment,
     * inactive and user_id are added only when non-null, since a Hashtable rejects null. inactive
     * is stored untrimmed, and user_id is read as a string whatever the column type.
     */
    public Object getConsoleUserList() throws SQLException {
        List<Map<String, Object>> results = new Vector<Map<String, Object>>();
        String q =
                 "SELECT * "
             + "FROM postgres.autotune2_getconsoleusers_new("
             + beamId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    Map<String, Object> n = new Hashtable<String, Object>();
                    n.put("userName", rs.getString("user_name").trim());
                    String f = rs.getString("full_name");
                    if (f != null) {
                        n.put("fullName", f.trim());
                    }
                    f = rs.getString("phone_ext");
                    if (f != null) {
                        n.put("phoneExt", f.trim());
                    }
                    f = rs.getString("comment");
                    if (f != null) {
                        n.put("comment", f.trim());
                    }
                    f = rs.getString("inactive");
                    if (f != null) {
                        n.put("inactive", f);
                    }
                    f = rs.getString("user_id");
                    if (f != null) {
                        n.put("userId", f.trim());
                    }
                    results.add(n);
                }
            } finally {
                c.close();
            }
            return results;
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get console user list", ex);
            throw ex;
        }
    }

    public Object getAutotuneUserList() throws SQLException {
        List<Map<String, Object>> results = new Vector<Map<String, Object>>();
        Pattern hp = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
        String q =
                 "SELECT * "
             + "FROM postgres.autotune2_getautotuneusers_new("
             + beamId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    Map<String, Object> n = new Hashtable<String, Object>();
                    n.put("userName", rs.getString("user_name").trim());
                    String l = rs.getString("location");
                    if (l != null) {
                        String h = rs.getString("hostname");
                        if (h == null) {
                            n.put("location", l.trim());
                        } else {
                            // When a hostname is known, every dotted numeric address inside the
                            // location is replaced by that hostname, and the rest of the text,
                            // such as scheme, port and path, stays in place. Without a hostname
                            // the trimmed location is kept as it is.
                            n.put("location", hp.matcher(l.trim()).replaceAll(h.trim()));
                        }
                    }
                    // getBoolean yields false for a SQL null, so the admin key is always present.
                    n.put("admin", rs.getBoolean("admin"));
                    // getTimestamp returns a java.sql.Timestamp, which is a Date. Users with no
                    // crtime get no loginTime key.
                    Date d = rs.getTimestamp("crtime");
                    if (d != null) {
                        n.put("loginTime", Util.serialize(new Date(d.getTime())));
                    }
                    results.add(n);
                }
            } finally {
                c.close();
            }
            return results;
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get user list", ex);
            throw ex;
        }
    }

    /**
     * Demotes each named user to peon in one BEGIN...COMMIT script of SELECT calls, passing the
     * acting user's id with each target. Every target name is resolved with getUserId while the
     * script is built, one connection each, before the admin check runs. An empty array yields
     * just "BEGIN;COMMIT", which changes nothing.
     */
    public void makePeonUsers(String userName, String[] peonNames) throws SQLException {
        int userId = getUserId(userName);
        StringBuilder q = new StringBuilder("BEGIN;");
        for (String p : peonNames) {
            q.append("SELECT postgres.autotune2_makepeonuser_new(");
            q.append(beamId);
            q.append(", " + userId);
            q.append(", " + getUserId(p));
            q.append(");");
        }
        q.append("COMMIT");
        try {
            if (!validateAdmin(beamId, userId)) {
                throw new SQLException("Invalid user, not admin: " + userName);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                s.execute(q.toString());
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot convert user to peon", ex);
            throw ex;
        }
    }

    /**
     * Mirror of makePeonUsers that promotes the named users to admin, with the same build order,
     * admin check and single-script execution.
     */
    public void makeAdminUsers(String userName, String[] adminNames) throws SQLException {
        int userId = getUserId(userName);
        StringBuilder q = new StringBuilder("BEGIN;");
        for (String a : adminNames) {
            q.append("SELECT postgres.autotune2_makeadminuser_new(");
            q.append(beamId);
            q.append(", " + userId);
            q.append(", " + getUserId(a));
            q.append(");");
        }
        q.append("COMMIT");
        try {
            if (!validateAdmin(beamId, userId)) {
                throw new SQLException("Invalid user, not admin: " + userName);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                s.execute(q.toString());
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot convert user to admin", ex);
            throw ex;
        }
    }

    /**
     * Writes one log snapshot as a header row plus one data row per device reading, all keyed by
     * beamId and crTime, the snapshot time in epoch milliseconds. getLogFile and the index methods
     * use that pair to find the snapshot again. Devices are numbered by kind: 100+i for bpm
     * positions, 200+i for bpm intensities, 300+i for trim readings, 400+i for trim settings and
     * 500+i for aux readings. The ranges stay apart only while each count is below 100.
     */
    public void saveLogFile(ReadingData readingData) throws SQLException {
        long crTime = readingData.getTimestamp().getTime();
        String header =
                "INSERT INTO AUTOTU.v_autotune2_5log_header2(beam_id, crtime, state_id, file_id)"
                + " VALUES ("
                + beamId + ", " + crTime + ", ";
        String data =
                " INSERT INTO AUTOTU.v_autotune2_5log_data2(beam_id, crtime, device_id, value)"
                + " VALUES ("
                + beamId + ", " + crTime + ", ";
        String oos =
                " INSERT INTO AUTOTU.v_autotune2_5log_oos2(beam_id, crtime, device_id)"
                + " VALUES ("
                + beamId + ", " + crTime + ", ";
        StringBuilder q = new StringBuilder();
        // The header records the tune state as its int code, together with the file id in use.
        q.append(
                header
                + readingData.getTuneState().asInt() + ", "
                + readingData.getFileId() + ");");
        int bpmc = readingData.getBpmCt();
        for (int i = 0; i < bpmc; ++i) {
            // An error string, when present, replaces the numeric reading, so the value is text:
            // either a formatted number or an error message, always quoted by pquote. For example,
            // bpm 3 with no error logs device 103 with String.valueOf of its reading.
            String d = readingData.getBpmErrors(i);
            String v = (d == null ? String.valueOf(readingData.getBpmReadings(i)) : d);
            q.append(data + (100 + i) + ", " + pquote(v) + ");");
            // Out-of-service bpms get an extra row in the oos table under the same device id,
            // which getLogFile reads back as the oos flag.
            if (readingData.getBpmOoS(i)) {
                q.append(oos + (100 + i) + ");");
            }
        }
        bpmc = readingData.getBpmCt();
        // Intensities are counted by the bpm count, one per bpm, so intensity i pairs with
        // position i: bpm 3 logs as 103 and 203.
        for (int i = 0; i < bpmc; ++i) {
            String d = readingData.getIntensityErrors(i);
            String v = (d == null ? String.valueOf(readingData.getIntensityReadings(i)) : d);
            q.append(data + (200 + i) + ", " + pquote(v) + ");");
        }
        int trimc = readingData.getTrimCt();
        for (int i = 0; i < trimc; ++i) {
            String d = readingData.getTrimReadErrors(i);
            String v = (d == null ? String.valueOf(readingData.getTrimReadings(i)) : d);
            q.append(data + (300 + i) + ", " + pquote(v) + ");");
        }
        trimc = readingData.getTrimCt();
        for (int i = 0; i < trimc; ++i) {
            String d = readingData.getTrimSetErrors(i);
            String v = (d == null ? String.valueOf(readingData.getTrimSettings(i)) : d);
            q.append(data + (400 + i) + ", " + pquote(v) + ");");
        }
        int auxc = readingData.getAuxCt();
        for (int i = 0; i < auxc; ++i) {
            String d = readingData.getAuxErrors(i);
            String v = (d == null ? String.valueOf(readingData.getAuxReadings(i)) : d);
            q.append(data + (500 + i) + ", " + pquote(v) + ");");
        }
        // Every run of whitespace in the whole script, including inside quoted error strings,
        // becomes a single space. The text is then sent as one statement string wrapped in BEGIN
        // and COMMIT.
        String query = ("BEGIN;" + q + "COMMIT").replaceAll("\\s+", " ");
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                s.execute(query);
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to save log file", ex);
            throw ex;
        }
    }

    /**
     * Reads one snapshot back by its crtime. The header is joined with postgres.autotune2_file to
     * get the file name, so a header whose file row is missing is not found and null is returned.
     * The second query fetches the data in device_id order, so the lists follow the 100, 200, 300,
     * 400 and 500 ranges that saveLogFile writes.
     */
    public Object getLogFile(long crTime) throws SQLException {
        Hashtable<String, Object> loginfo = new Hashtable<String, Object>();
        String q =
                "SELECT "
                + "    a.file_id,"
                + "    b.filename,"
                + "    a.crtime,"
                + "    a.state_id "
                + "FROM"
                + "    AUTOTU.v_autotune2_5log_header2 AS a"
                + "    INNER JOIN"
                + "    postgres.autotune2_file AS b ON"
                + "    b.beam_id = a.beam_id AND b.file_id = a.file_id"
                + " WHERE"
                + "    a.beam_id = " + beamId + ""
                + "    AND a.crtime = " + crTime + "";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                if (!rs.next()) {
                    return null;
                }
                loginfo.put("fileId", rs.getInt("file_id"));
                loginfo.put("fileName", rs.getString("filename").trim());
                // crtime is returned as whatever string the driver gives, unlike the serialized
                // dates elsewhere, and reason carries the state id.
                loginfo.put("createTime", rs.getString("crtime"));
                loginfo.put("reason", rs.getInt("state_id"));
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to read log file header", ex);
            throw ex;
        }
        List<Object> d = new Vector<Object>();
        List<Object> o = new Vector<Object>();
        q =
               "SELECT "
                + "    oos,"
                + "    value "
                + "FROM"
                + "    AUTOTU.v_autotune2_5log_oosdata2"
                + " WHERE"
                + "    beam_id = " + beamId + ""
                + "    AND crtime = " + crTime + ""
                + " ORDER BY"
                + "    device_id";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                // o and d are filled in step, so index k in oos and in data describes the same
                // device. value must be non-null for the trim.
                while (rs.next()) {
                    o.add(rs.getBoolean("oos"));
                    d.add(rs.getString("value").trim());
                }
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to read log file data", ex);
            throw ex;
        }
        loginfo.put("oos", o);
        loginfo.put("data", d);
        return loginfo;
    }

    /**
     * Pages backwards through the log index: up to maxRows headers strictly older than lastCrTime,
     * newest first. Passing the crtime of the oldest entry already shown fetches the next page
     * without repeating it, and Long.MAX_VALUE starts from the newest.
     */
    public Object getLogFileIndex(long lastCrTime, int maxRows) throws SQLException {
        String q =
                "SELECT "
                + "    beam_id,"
                + "    crtime,"
                + "    state_id,"
                + "    file_id "
                + "FROM"
                + "    AUTOTU.v_autotune2_5log_header2"
                + " WHERE"
                + "    beam_id = " + beamId + ""
                + "    AND crtime < " + lastCrTime + ""
                + " ORDER BY"
                + "    beam_id,"
                + "    crtime"
                + "    DESC"
                + " LIMIT " + maxRows;
        return getLogFileIndexImpl(q);
    }

    /**
     * Returns every header newer than lastCrTime, newest first and with no row limit, so a client
     * can add the entries logged since the newest one it holds.
     */
    public Object getLogFileIndexRefresh(long lastCrTime) throws SQLException {
        String q =
                "SELECT "
                + "    beam_id,"
                + "    crtime,"
                + "    state_id,"
                + "    file_id "
                + "FROM"
                + "    AUTOTU.v_autotune2_5log_header2"
                + " WHERE"
                + "    beam_id = " + beamId + ""
                + "    AND crtime > " + lastCrTime + ""
                + " ORDER BY"
                + "    beam_id,"
                + "    crtime"
                + "    DESC";
        return getLogFileIndexImpl(q);
    }

    /**
     * Runs either index query and flattens each row into one space-separated string of file id,
     * state id and crtime. For example, file 12, state 3 and crtime 987654 give "12 3 987654". No
     * rows give an empty list.
     */
    private Object getLogFileIndexImpl(String query) throws SQLException {
        List<Object> results = new Vector<Object>();
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(query);
                while (rs.next()) {
                    StringBuilder b = new StringBuilder();
                    b.append(rs.getInt("file_id"));
                    b.append(" ");
                    b.append(rs.getInt("state_id"));
                    b.append(" ");
                    b.append(rs.getLong("crtime"));
                    results.add(b.toString());
                }
            } finally {
                c.close();
            }
            return results;
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to read log file index", ex);
            throw ex;
        }
    }

    /**
     * Admin-only switch for the beam's logging flag, the value isLog reads back.
     */
    public void setLog(String userName, boolean enabled) throws SQLException {
        try {
            if (!validateAdmin(beamId, getUserId(userName))) {
                throw new SQLException("Invalid user, not admin: " + userName);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                CallableStatement cs =
                        c.prepareCall("{call postgres.autotune2_setlog_new(?, ?)}");
                cs.setInt(1, beamId);
                cs.setBoolean(2, enabled);
                cs.executeUpdate();
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot enable/disable logging", ex);
            throw ex;
        }
    }

    /**
     * Reads the beam's logging flag through a BOOLEAN OUT parameter.
     */
    public boolean isLog() throws SQLException {
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                CallableStatement cs =
                        c.prepareCall("{call postgres.autotune2_islog_new(?, ?)}");
                cs.setInt(1, beamId);
                cs.registerOutParameter(2, Types.BOOLEAN);
                cs.executeUpdate();
                return cs.getBoolean(2);
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot read logging state", ex);
            throw ex;
        }
    }

    /**
     * Replaces the beam's whole histogram configuration. It makes one delete call, then one add
     * call per default entry with a null plot number and one per panel entry with the panel's
     * array index. Keys and values pass through pquote, so they must be Strings or null.
     * loadHistogramProperties rebuilds the same defaults map and panel list from these rows.
     */
    public void saveHistogramProperties(String userName, Object defaults, Object[] panels) throws SQLException {
        StringBuilder q = new StringBuilder("BEGIN;");
        q.append("SELECT postgres.autotune2_delete_histogram_new(");
        q.append(beamId);
        q.append(");");
        for (Map.Entry<Object, Object> e : ((Map<Object, Object>) defaults).entrySet()) {
            q.append("SELECT postgres.autotune2_add_histogram_new(");
            q.append(beamId);
            // A null plot number marks a default entry, which loadHistogramProperties files under
            // defaults.
            q.append(", null");
            q.append(", " + pquote(e.getKey()));
            q.append(", " + pquote(e.getValue()));
            q.append(");");
        }
        for (int i = 0; i < panels.length; ++i) {
            for (Map.Entry<Object, Object> e : ((Map<Object, Object>) panels[i]).entrySet()) {
                q.append("SELECT postgres.autotune2_add_histogram_new(");
                q.append(beamId);
                // Panel i is stored under plot number i, so a save with three panels writes plots
                // 0, 1 and 2.
                q.append(", " + String.valueOf(i));
                q.append(", " + pquote(e.getKey()));
                q.append(", " + pquote(e.getValue()));
                q.append(");");
            }
        }
        q.append("COMMIT");
        try {
            if (!validateAdmin(beamId, getUserId(userName))) {
                throw new SQLException("Invalid user, not admin: " + userName);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                s.execute(q.toString());
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot save histogran propoerties", ex);
            throw ex;
        }
    }

    /**
     * Groups rows by plot number: null goes to defaults, and every other number goes to its own
     * map in panelMap. plot must come back as an Integer for the cast, and key and value must be
     * non-null because a Hashtable rejects null.
     */
    public Object loadHistogramProperties() throws SQLException {
        Map<Object, Object> defaults = new Hashtable<Object, Object>();
        Map<Integer, Object> panelMap = new HashMap<Integer, Object>();
        String q =
                 "SELECT * "
                 + "FROM postgres.autotune2_get_histogram_new("
                 + beamId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    Integer p = (Integer) rs.getObject("plot");
                    String k = rs.getString("key");
                    String v = rs.getString("value");
                    Map<Object, Object> m;
                    if (p == null) {
                        m = defaults;
                    } else {
                        int p2 = p;
                        if (!panelMap.containsKey(p2)) {
                            panelMap.put(p2, new Hashtable<Object, Object>());
                        }
                        m = (Map<Object, Object>) panelMap.get(p2);
                    }
                    m.put(k, v);
                }
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to load histogram configuration", ex);
            throw ex;
        }
        // Panels are ordered by ascending plot number and returned as a list, so the numbers only
        // set the order. For example, plots 0, 2 and 5 become list positions 0, 1 and 2.
        Integer[] keys = panelMap.keySet().toArray(new Integer[0]);
        Arrays.sort(keys);
        Vector<Object> panels = new Vector<Object>();
        for (Integer k : keys) {
            panels.add(panelMap.get(k));
        }
        Hashtable<String, Object> ret = new Hashtable<String, Object>();
        ret.put("defaults", defaults);
        ret.put("panels", panels);
        return ret;
    }

    /**
     * Copies fromFileId into a new file named toFileName, updates the nominal, tolerance and
     * innerTol of each listed bpm matched by name, and returns the new file id. It uses the same
     * single-script pattern as saveFile: a labelled DO block, a transaction-local setting
     * autotune.to_file to carry the id out, a SELECT to read it, COMMIT, and the same walk over
     * results. bpm must be a List of maps.
     */
    public Object commitAuto(
            String userName,
            int fromFileId,
            String toFileName,
            Object bpm) throws SQLException {
        int userId = getUserId(userName);
        StringBuilder q = new StringBuilder("BEGIN;");
        q.append("DO LANGUAGE plpgsql $$");
        q.append("<<this>>");
        q.append("DECLARE ");
        q.append("to_file INTEGER;");
        q.append("BEGIN ");
        q.append("SELECT INTO this.to_file postgres.autotune2_copy_file_new(");
        q.append(beamId);
        q.append(", " + userId);
        q.append(", " + pquote(toFileName));
        q.append(", " + fromFileId);
        q.append(");");
        for (Map<String, Object> b : (List<Map<String, Object>>) bpm) {
            q.append("PERFORM postgres.autotune2_update_bpm_new(");
            q.append("this.to_file");
            q.append(", " + beamId);
            q.append(", " + pquote(b.get("name")));
            q.append(", " + num(b.get("nominal")));
            q.append(", " + num(b.get("tolerance")));
            q.append(", " + num(b.get("innerTol")));
            q.append(");");
        }
        q.append("PERFORM set_config('autotune.to_file', this.to_file::text, true);");
        q.append("END");
        q.append("$$;");
        q.append("SELECT current_setting('autotune.to_file')::INTEGER;");
        q.append("COMMIT");
        try {
            if (!validateAdmin(beamId, userId)) {
                throw new SQLException("Invalid user, not admin: " + userName);
            }
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                int fileId = -1;
                Statement s = c.createStatement();
                s.execute(q.toString());
                int updateCount = s.getUpdateCount();
                ResultSet rs = s.getResultSet();
                while (true) {
                    if (updateCount >= 0 || rs != null) {
                        if (rs != null) {
                            rs.next();
                            fileId = rs.getInt(1);
                        }
                        s.getMoreResults();
                        updateCount = s.getUpdateCount();
                        rs = s.getResultSet();
                    } else {
                        break;
                    }
                }
                if (fileId == -1) {
                    throw new SQLException("File ID not returned");
                }
                return fileId;
            } finally {
                c.close();
            }
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot auto commit", ex);
            throw ex;
        }
    }

    /**
     * Boolean form of the admin check for callers that do not handle SQLException. Any database
     * failure, including a failed user lookup, is logged and reported as false, so an error reads
     * the same as a non-admin.
     */
    public boolean checkAdmin(String userName) {
        try {
            return validateAdmin(beamId, getUserId(userName));
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Cannot determine admin status", ex);
            return false;
        }
    }

    /**
     * Lists the trimmed names of files offered for import; getImportFileMatrix takes one of these
     * names.
     */
    public Object getImportFileNames() throws SQLException {
        List<String> results = new Vector<String>();
        String q =
                 "SELECT * "
                 + "FROM postgres.autotune2_getimportfiles_new("
                 + beamId + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    results.add(rs.getString("filename").trim());
                }
            } finally {
                c.close();
            }
            return results;
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get file name list", ex);
            throw ex;
        }
    }

    /**
     * Reads an import file's matrix as cells that name bpm and trim by device name, not by id as
     * getMatrix does. The file name is quoted into the query text with pquote. value comes through
     * getObject, so its type follows the driver, and a null value would make Hashtable.put throw.
     */
    public Object getImportFileMatrix(String fileName) throws SQLException {
        List<Map<String, Object>> results = new Vector<Map<String, Object>>();
        String q =
                "SELECT * "
                 + "FROM postgres.autotune2_getimportmatrix_new("
                 + beamId + ", " + pquote(fileName) + ")";
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(q);
                while (rs.next()) {
                    Map<String, Object> n = new Hashtable<String, Object>();
                    n.put("bpm", rs.getString("bpm").trim());
                    n.put("trim", rs.getString("trim").trim());
                    n.put("value", rs.getObject("value"));
                    results.add(n);
                }
            } finally {
                c.close();
            }
            return results;
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to import the file matrix", ex);
            throw ex;
        }
    }

    /**
     * Joins names into a comma-separated list of quoted literals for an IN clause. Each item is
     * written with a leading comma and the first character is dropped, so ["A", "B"] gives
     * quote(A),quote(B). An empty input would leave an empty IN list, so it throws
     * IllegalArgumentException instead.
     */
    private static String getCommaList(Iterable<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String s : names) {
            sb.append(",").append(quote(s));
        }
        if (sb.length() > 0) {
            return sb.substring(1);
        }
        throw new IllegalArgumentException("Zero length device list");
    }
    
    /**
     * Same as getCommaList but quotes with pquote; namesToDis uses this one.
     */
    private static String pgetCommaList(Iterable<String> names) {
        StringBuilder sb = new StringBuilder();
        for (String s : names) {
            sb.append(",").append(pquote(s));
        }
        if (sb.length() > 0) {
            return sb.substring(1);
        }
        throw new IllegalArgumentException("Zero length device list");
    }

    /**
     * Translates device names to device ids in input order. One IN query fetches every match, and
     * rtrim removes trailing blanks from the stored name so the found map is keyed by the same
     * text the caller passes. Names with no match are dropped, so a result shorter than the input
     * means some device is unknown, which the out-of-service methods check. A name given twice
     * appears twice in the result.
     */
    private List<Integer> namesToDis(List<String> names) throws SQLException {
        List<Integer> dis = new LinkedList<Integer>();
        Map<String, Integer> found = new HashMap<String, Integer>();
        String query =
                "SELECT rtrim(name), di "
                + "FROM accdb.device "
                + "WHERE name IN (" + pgetCommaList(names) + ")";
        Connection conn = getDbServer("adbs").getConnection("AUTOTU", null);
        try {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(query);
            // Works like while (rs.next()); if a name appears in two rows, the later row's di
            // wins.
            while (true) {
                if (rs.next()) {
                    found.put(rs.getString(1), rs.getInt(2));
                } else {
                    break;
                }
            }
        } finally {
            conn.close();
        }
        for (String n : names) {
            Integer di = found.get(n);
            if (di != null) {
                dis.add(di);
            }
        }
        // Return a list with random access
        return new ArrayList<Integer>(dis);
    }

    /**
     * Finds the console user id for a name using a bound parameter. An unknown name yields 0
     * rather than an exception, and makeOutOfService passes that 0 on.
     */
    private int nameToConsoleUser(String name) throws SQLException {
        String sql =
                "SELECT console_user_id "
                + "FROM accdb.console_user "
                + "WHERE name = ?";
        Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
        try {
            PreparedStatement ps = c.prepareStatement(sql);
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt(1);
        } finally {
            c.close();
        }
    }

    /**
     * Marks the named devices out of service and returns the sum of reported update counts. names
     * and comments are matched by index, so comments must be at least as long as names and must be
     * mutable, since its entries are rewritten in place. All devices share one connection. Each
     * device is first sent to update_outserv_proc, and any device that reports no update count is
     * retried afterwards with modify_outserv_proc, which receives only the device id and comment.
     */
    public int makeOutOfService(
            List<String> names,
            List<String> comments,
            String consoleUser) throws SQLException {
        List<Integer> dis = namesToDis(names);
        // Checked before any change, so a single unknown device aborts the whole call with
        // IllegalArgumentException and nothing is written.
        if (dis.size() != names.size()) {
            throw new IllegalArgumentException("Device(s) not in device table");
        }
        int uid = nameToConsoleUser(consoleUser);
        // Comments are trimmed, and a null or blank comment becomes (none). For example, "  " and
        // null both turn into (none), and the caller sees these changes in its own list.
        for (int idx = 0, max = comments.size(); idx < max; ++idx) {
            String comment = comments.get(idx);
            if (comment != null) {
                comment = comment.trim();
            }
            if (comment == null || comment.length() == 0) {
                comment = "(none)";
            }
            comments.set(idx, comment);
        }
        List<Integer> defer = new LinkedList<Integer>();
        Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
        try {
            try {
                int total = 0;
                for (int idx = 0; idx < names.size(); ++idx) {
                    // failed stays true unless at least one non-negative update count is seen for
                    // this device.
                    boolean failed = true;
                    PreparedStatement ps = c.prepareStatement("SELECT * FROM hendricks.update_outserv_proc(?, ?, 'AUTOTU', ?, ?)");
                    ps.setInt(1, dis.get(idx));
                    ps.setInt(2, uid);
                    // The out-of-service time is now, converted by dateToClinks and narrowed to
                    // int; getOutOfService turns it back into a Date with clinksToDate.
                    ps.setInt(3, (int) gov.velvetro.controls.db.util.Util.dateToClinks(new Date()));
                    ps.setString(4, comments.get(idx));
                    ps.execute();
                    int updateCount = ps.getUpdateCount();
                    ResultSet rs = ps.getResultSet();
                    // Drains every result the call produces, closing result sets and adding update
                    // counts, until JDBC reports that neither remains.
                    while (updateCount >= 0 || rs != null) {
                        if (updateCount >= 0) {
                            total += updateCount;
                            failed = false;
                        }
                        if (rs != null) {
                            rs.close();
                        }
                        ps.getMoreResults();
                        updateCount = ps.getUpdateCount();
                        rs = ps.getResultSet();
                    }
                    ps.close();
                    // Indexes are collected and handled after the first pass, on the same
                    // connection.
                    if (failed) {
                        defer.add(idx);
                    }
                }
                for (int idx : defer) {
                    PreparedStatement ps = c.prepareStatement("SELECT * FROM hendricks.modify_outserv_proc(?, ?)");
                    ps.setInt(1, dis.get(idx));
                    ps.setString(2, comments.get(idx));
                    ps.execute();
                    int updateCount = ps.getUpdateCount();
                    ResultSet rs = ps.getResultSet();
                    while (updateCount >= 0 || rs != null) {
                        if (updateCount >= 0) {
                            total += updateCount;
                        }
                        if (rs != null) {
                            rs.close();
                        }
                        ps.getMoreResults();
                        updateCount = ps.getUpdateCount();
                        rs = ps.getResultSet();
                    }
                    ps.close();
                }
                // Counts from both passes are summed, so total reflects the rows the procedures
                // reported, not the number of devices.
                return total;
            } catch (SQLException e) {
                getLogger().log(Level.SEVERE, "Failed to update device_out_of_service table", e);
                throw e;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Returns the named devices to service. After the same all-names-known check as
     * makeOutOfService, it calls delete_outserv_proc once per device id on a shared connection and
     * returns the sum of reported update counts.
     */
    public int makeInService(List<String> names) throws SQLException {
        List<Integer> dis = namesToDis(names);
        if (dis.size() != names.size()) {
            throw new IllegalArgumentException("Device(s) not in device table");
        }
        Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
        try {
            try {
                int total = 0;
                for (int idx = 0; idx < names.size(); ++idx) {
                    PreparedStatement ps = c.prepareStatement("SELECT * FROM  hendricks.delete_outserv_proc(?)");
                    ps.setInt(1, dis.get(idx));
                    ps.execute();
                    int updateCount = ps.getUpdateCount();
                    ResultSet rs = ps.getResultSet();
                    while (updateCount >= 0 || rs != null) {
                        if (updateCount >= 0) {
                            total += updateCount;
                        }
                        if (rs != null) {
                            rs.close();
                        }
                        ps.getMoreResults();
                        updateCount = ps.getUpdateCount();
                        rs = ps.getResultSet();
                    }
                    ps.close();
                }
                return total;
            } catch (SQLException e) {
                getLogger().log(Level.SEVERE, "Failed to update device_out_of_service table", e);
                throw e;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Lists out-of-service devices that are bpms in the beam's active file. The nested joins pair
     * their ON clauses from the inside out: console users to out-of-service rows by user id, those
     * rows to devices by di, devices to bpms by name, and bpms to the beam by beam id and active
     * file. The console user join is outer, so a device marked by an unknown user still appears.
     */
    public List<Map<String, Object>> getOutOfService() throws SQLException {
        List<Map<String, Object>> results = new Vector<Map<String, Object>>();
        String query =
                 "SELECT rtrim(c.name), rtrim(e.name), rtrim(e.full_name),"
                 + " rtrim(e.phone_ext), d.out_date, rtrim(d.proc_name),"
                 + " rtrim(d.comments)"
                 + " FROM postgres.autotune2_beam a"
                 + " INNER JOIN postgres.autotune2_bpm b"
                 + " INNER JOIN accdb.device c"
                 + " INNER JOIN hendricks.device_out_of_service d"
                 + " LEFT OUTER JOIN accdb.console_user e"
                 + " ON d.user_id = e.console_user_id"
                 + " ON d.di = c.di"
                 + " ON b.bpm_name = c.name"
                 + " ON a.beam_id = b.beam_id"
                 + " AND a.active_file = b.file_id"
                 + " WHERE a.beam_id = " + beamId;
        try {
            Connection c = getDbServer("adbs").getConnection("AUTOTU", null);
            try {
                Statement st = c.createStatement();
                ResultSet rs = st.executeQuery(query);
                while (rs.next()) {
                    Map<String, Object> n = new Hashtable<String, Object>();
                    n.put("name", rs.getString(1));
                    String f = rs.getString(2);
                    // wasNull refers to the getString just before it. A missing user, full name or
                    // phone extension becomes an empty string, because a Hashtable cannot hold
                    // null.
                    n.put("user", rs.wasNull() ? "" : f);
                    f = rs.getString(3);
                    n.put("fullName", rs.wasNull() ? "" : f);
                    f = rs.getString(4);
                    n.put("phoneExt", rs.wasNull() ? "" : f);
                    // out_date is stored as an int in the form dateToClinks produces; clinksToDate
                    // turns it back into a Date before Util.serialize formats it.
                    n.put("outDate", Util.serialize(gov.velvetro.controls.db.util.Util.clinksToDate(rs.getInt(5))));
                    f = rs.getString(6);
                    n.put("prog", rs.wasNull() ? "" : f);
                    f = rs.getString(7);
                    // A null comment is shown as (none), the same placeholder makeOutOfService
                    // stores for blank comments.
                    n.put("comment", rs.wasNull() ? "(none)" : f);
                    results.add(n);
                }
            } finally {
                c.close();
            }
            return results;
        } catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Failed to get out of service devices", ex);
            throw ex;
        }
    }
}
