/*
 * Stores rack-monitor alarms in a database relation and reads them back, either as
 * RackMonitorAlarm arrays or as aggregate CachedResultSets. addAlarms writes alarms in
 * transactions of up to 1000 rows. Each read method builds a SQL string, runs it through the
 * "adbs" DbServer and returns what it gets. Most query families come in unfiltered, node-array,
 * device-array and group overloads. A group overload switches to the unfiltered form when any
 * group is named ALL; otherwise it merges its groups' nodes and hands them to the node-array
 * overload. Every time filter keeps rows with minDate <= date < maxDate.
 */
package gov.velvetro.controls.tools.RackMonitors;

import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.db.util.Util;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static methods and constants, so calls share no mutable state and can be made in any
 * order. Each call gets its own connection or query result from DbServer.
 */
public class RackMonitorDB implements DbServer.Constants {

    /**
     * Account passed to getConnection in addAlarms. The read methods go through executeQuery on
     * the same server without naming an account.
     */
    private static final String DB_ACCOUNT_NAME = "RACKMN";
    private static final String ALARMS = "apvdb.kjh.rack_monitors_alarms";
    /**
     * Relation named in the INSERT and in most SELECT strings below. Every column those strings
     * spell out (date, node_id, channel_id, type, state, is_beam_inhibiting, name, message, value,
     * units) has to exist on it.
     */
    private static final String ALARMS_p = "kjh.v_rack_monitors_alarms";

    /**
     * Largest number of rows committed in one transaction by addAlarms. Each batch uses its own
     * connection, so a failure part-way leaves the batches already committed in place.
     */
    private static final int MAX_TRANSACTION_INSERTS = 1000;

    /**
     * Inserts each alarm as one row, grouping rows into transactions of at most
     * MAX_TRANSACTION_INSERTS. An empty array gives zero batches and opens no connection. A
     * SQLException from any insert leaves the method before that batch's commit, and batches
     * committed earlier stay committed.
     */
    public static void addAlarms(final RackMonitorAlarm[] theAlarms) throws SQLException {
        // Number of batches, rounded up: 2500 alarms give ceil(2500 / 1000.0) = 3, exactly 1000
        // give 1, and 0 give 0. The double division keeps the last partial batch, which integer
        // division would drop.
        final int idx_transactions = (int) Math.ceil((double) theAlarms.length / (double) MAX_TRANSACTION_INSERTS);

        for (int t = 0; t < idx_transactions; ++t) {
            // Each batch opens a fresh connection from the adbs server under DB_ACCOUNT_NAME. The
            // finally block below closes it whether or not the commit is reached.
            final Connection conn = DbServer.getDbServer("adbs").getConnection(DB_ACCOUNT_NAME);
            // With auto-commit off, every executeUpdate of the batch joins one transaction that
            // ends at conn.commit(). With it on, each row would commit on its own.
            conn.setAutoCommit(false);
            try {
                // The slice for batch t runs from t*1000 up to, but not including, min((t+1)*1000,
                // length). For 2500 alarms, t = 2 copies indices 2000 to 2499, which is 500 rows.
                for (final RackMonitorAlarm rma : Arrays.copyOfRange(theAlarms, t * MAX_TRANSACTION_INSERTS, (t + 1) * MAX_TRANSACTION_INSERTS < theAlarms.length ? (t + 1) * MAX_TRANSACTION_INSERTS : theAlarms.length)) {
                    // The statement is prepared anew for each alarm, and its ten placeholders are
                    // bound below in the order of the column list.
                    final PreparedStatement stmt = conn.prepareStatement("INSERT INTO " + ALARMS_p + " ("
                            + "date, node_id, channel_id, type, state, is_beam_inhibiting, name, message, value, units) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    // The alarm date is carried over through its millisecond getTime() value into
                    // a JDBC Timestamp.
                    stmt.setTimestamp(1, new Timestamp(rma.getDate().getTime()));
                    // Node id, channel id, type, name, message and units all come from the alarm's
                    // device, so every alarm passed in needs a non-null getDevice().
                    stmt.setInt(2, rma.getDevice().getNodeId());
                    stmt.setInt(3, rma.getDevice().getChannelId());
                    stmt.setString(4, rma.getDevice().getType());
                    stmt.setString(5, rma.getState());
                    stmt.setBoolean(6, rma.isBeamInhibiting());
                    stmt.setString(7, rma.getDevice().getName());
                    stmt.setString(8, rma.getDevice().getMessage());
                    // The value is bound with SQL type REAL. An Integer goes in as its int, any
                    // other value as its double (an Integer 7 stays 7, a 2.5 goes in as 2.5), and
                    // a missing value is bound as SQL null.
                    stmt.setObject(9, rma.getValue() != null ? (rma.getValue()instanceof Integer ? rma.getValue().intValue() : rma.getValue().doubleValue()) : null, Types.REAL);
                    stmt.setString(10, rma.getDevice().getUnits());
                    // One INSERT per alarm. If it throws, the exception leaves both loops, so no
                    // further alarms of this batch or later batches are inserted.
                    stmt.executeUpdate();
                }
                // Reached only after every insert of the batch has succeeded.
                conn.commit();
            } finally {
                // Runs on success and on failure alike, so no connection outlives its batch.
                conn.close();
            }
        }
    }

    /**
     * Returns every alarm with minDate <= date < maxDate, newest first, rebuilding each row as a
     * RackMonitorAlarm with its own RackMonitorDevice. When no row matches, the result is an empty
     * array, not null.
     */
    public static RackMonitorAlarm[] getAlarms(final Timestamp minDate, final Timestamp maxDate) throws SQLException {
        final ArrayList<RackMonitorAlarm> theAlarms = new ArrayList<RackMonitorAlarm>();
        // Both bounds enter the SQL as text through String.format. %1$s and %2$s take minDate and
        // maxDate in Timestamp.toString form (yyyy-mm-dd hh:mm:ss.fffffffff), inside single
        // quotes.
        final CachedResultSet crs = DbServer.getDbServer("adbs").executeQuery(String.format("SELECT * FROM " + ALARMS_p + " WHERE date >= '%1$s' AND date < '%2$s' ORDER BY date DESC", minDate, maxDate));
        while (crs.next()) {
            // The device is keyed by the row's node and channel, and type, name, units and message
            // are copied onto it after construction.
            final RackMonitorDevice rmd = new RackMonitorDevice(crs.getInt("node_id"), crs.getInt("channel_id"));
            rmd.setType(crs.getString("type"));
            rmd.setName(crs.getString("name"));
            rmd.setUnits(crs.getString("units"));
            rmd.setMessage(crs.getString("message"));
            final RackMonitorAlarm rma = new RackMonitorAlarm();
            rma.setDevice(rmd);
            rma.setDate(crs.getTimestamp("date"));
            rma.setState(crs.getString("state"));
            rma.setIsBeamInhibiting(crs.getBoolean("is_beam_inhibiting"));
            // The value always comes back as a Double, so an alarm inserted with an Integer value
            // is read back holding a Double of the same number.
            rma.setValue(new Double(crs.getDouble("value")));
            theAlarms.add(rma);
        }
        // The array is sized to the list, so toArray fills it and returns that same array.
        return theAlarms.toArray(new RackMonitorAlarm[theAlarms.size()]);
    }

    /**
     * Uses the same row mapping as the unfiltered getAlarms, limited to rows whose node_id equals
     * this node's id.
     */
    public static RackMonitorAlarm[] getAlarms(final Timestamp minDate, final Timestamp maxDate, final RackMonitor theNode) throws SQLException {
        final ArrayList<RackMonitorAlarm> theAlarms = new ArrayList<RackMonitorAlarm>();
        // %3$d writes the node id as a plain decimal integer, so node 42 adds node_id = 42 after
        // the two date conditions.
        final CachedResultSet crs = DbServer.getDbServer("adbs").executeQuery(String.format("SELECT * FROM " + ALARMS_p + " WHERE date >= '%1$s' AND date < '%2$s' AND node_id = %3$d ORDER BY date DESC", minDate, maxDate, theNode.getNodeId()));
        while (crs.next()) {
            final RackMonitorDevice rmd = new RackMonitorDevice(crs.getInt("node_id"), crs.getInt("channel_id"));
            rmd.setType(crs.getString("type"));
            rmd.setName(crs.getString("name"));
            rmd.setUnits(crs.getString("units"));
            rmd.setMessage(crs.getString("message"));
            final RackMonitorAlarm rma = new RackMonitorAlarm();
            rma.setDevice(rmd);
            rma.setDate(crs.getTimestamp("date"));
            rma.setState(crs.getString("state"));
            rma.setIsBeamInhibiting(crs.getBoolean("is_beam_inhibiting"));
            rma.setValue(new Double(crs.getDouble("value")));
            theAlarms.add(rma);
        }
        return theAlarms.toArray(new RackMonitorAlarm[theAlarms.size()]);
    }

    /**
     * Alarms for any of several nodes, newest first. The ids become a SQL IN list, so a node
     * listed twice in the array still returns each matching row once.
     */
    public static RackMonitorAlarm[] getAlarms(final Timestamp minDate, final Timestamp maxDate, final RackMonitor[] theNodes) throws SQLException {
        final ArrayList<RackMonitorAlarm> theAlarms = new ArrayList<RackMonitorAlarm>();
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        // Only the node id of each RackMonitor is used, in array order.
        for (final RackMonitor rm : theNodes) {
            theNodeIds.add(rm.getNodeId());
        }

        // theIdx numbers the date placeholders: the first (theIdx++) yields 1 and the second 2,
        // producing '%1$s' and '%2$s' for the format call that runs the query.
        int theIdx = 1;
        // Node ids are formatted into the text right away. StringUtils.repeat("%d", ", ", 3) gives
        // "%d, %d, %d", which ids 12, 40 and 7 turn into "12, 40, 7". Only the two date
        // placeholders are left for the second format pass.
        String query = "SELECT * FROM " + ALARMS_p
                               + " WHERE date >= '%" + (theIdx++) + "$s' AND date < '%" + (theIdx++) + "$s' AND "
                               + "node_id IN (" + String.format(StringUtils.repeat("%d", ", ", theNodeIds.size()), (Object[]) theNodeIds.toArray(new Integer[theNodeIds.size()])) + ") ORDER BY date DESC";
        // This second formatting pass fills %1$s with minDate and %2$s with maxDate, and sends the
        // finished query.
        final CachedResultSet crs = DbServer.getDbServer("adbs").executeQuery(String.format(query, minDate, maxDate));

        while (crs.next()) {
            final RackMonitorDevice rmd = new RackMonitorDevice(crs.getInt("node_id"), crs.getInt("channel_id"));
            rmd.setType(crs.getString("type"));
            rmd.setName(crs.getString("name"));
            rmd.setUnits(crs.getString("units"));
            rmd.setMessage(crs.getString("message"));
            final RackMonitorAlarm rma = new RackMonitorAlarm();
            rma.setDevice(rmd);
            rma.setDate(crs.getTimestamp("date"));
            rma.setState(crs.getString("state"));
            rma.setIsBeamInhibiting(crs.getBoolean("is_beam_inhibiting"));
            rma.setValue(new Double(crs.getDouble("value")));
            theAlarms.add(rma);
        }
        return theAlarms.toArray(new RackMonitorAlarm[theAlarms.size()]);
    }

    /**
     * Wraps the single device in an array and delegates, so matching is on both node_id and
     * channel_id.
     */
    public static RackMonitorAlarm[] getAlarms(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice theDevice) throws SQLException {
        return RackMonitorDB.getAlarms(minDate, maxDate, new RackMonitorDevice[] { theDevice });
    }

    /**
     * Alarms for a set of devices, each matched on its exact node and channel pair, newest first.
     */
    public static RackMonitorAlarm[] getAlarms(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice[] theDevices) throws SQLException {
        final ArrayList<RackMonitorAlarm> theAlarms = new ArrayList<RackMonitorAlarm>();
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        final ArrayList<Integer> theChannelIds = new ArrayList<Integer>();
        for (final RackMonitorDevice rmd : theDevices) {
            theNodeIds.add(rmd.getNodeId());
            theChannelIds.add(rmd.getChannelId());
        }
        // Here the date bounds are passed through Util.pQLQuote rather than String.format. The
        // text ends with an opening parenthesis for the OR group of device terms.
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT * FROM " + ALARMS_p
                                + " WHERE date >= " + Util.pQLQuote(minDate.toString()) + " AND "
                                + "date < " + Util.pQLQuote(maxDate.toString()) + " AND ("
                );
        // Each device adds one (node_id = n AND channel_id = c) term. Devices (3,1) and (3,2)
        // yield ((node_id = 3 AND channel_id = 1) OR (node_id = 3 AND channel_id = 2)).
        for (int i = 0; i < theDevices.length; ++i) {
            theQuery.append(
                                    "(node_id = " + theDevices[i].getNodeId() + " AND channel_id = " + theDevices[i].getChannelId() + ")"
            );
            // OR is placed only between terms and never after the last one, so the closing
            // parenthesis follows the final term directly.
            if (i != theDevices.length - 1) {
                theQuery.append(" OR ");
            }
        }
        // Closes the OR group opened in the initial text. Because of the grouping, the date
        // conditions bind to every device term, not just the first.
        theQuery.append(
                        ") ORDER BY date DESC"
        );

        final CachedResultSet crs = DbServer.getDbServer("adbs").executeQuery(theQuery.toString());
        while (crs.next()) {
            final RackMonitorDevice rmd = new RackMonitorDevice(crs.getInt("node_id"), crs.getInt("channel_id"));
            rmd.setType(crs.getString("type"));
            rmd.setName(crs.getString("name"));
            rmd.setUnits(crs.getString("units"));
            rmd.setMessage(crs.getString("message"));
            final RackMonitorAlarm rma = new RackMonitorAlarm();
            rma.setDevice(rmd);
            rma.setDate(crs.getTimestamp("date"));
            rma.setState(crs.getString("state"));
            rma.setIsBeamInhibiting(crs.getBoolean("is_beam_inhibiting"));
            rma.setValue(new Double(crs.getDouble("value")));
            theAlarms.add(rma);
        }
        return theAlarms.toArray(new RackMonitorAlarm[theAlarms.size()]);
    }

    /**
     * Turns groups into nodes. If any group is named ALL, the remaining groups are ignored and the
     * unfiltered query runs. Otherwise the nodes of all groups are merged in order and passed to
     * the node-array overload.
     */
    public static RackMonitorAlarm[] getAlarms(final Timestamp minDate, final Timestamp maxDate, final RackMonitorGroup[] theGroups) throws SQLException, AcnetException, IOException {
        final ArrayList<RackMonitor> theNodes = new ArrayList<RackMonitor>();

        for (RackMonitorGroup rmg : theGroups) {
            // Calling equalsIgnoreCase on the constant returns false for a null group name instead
            // of throwing, and it matches "all" and "All" as well.
            if ("ALL".equalsIgnoreCase(rmg.getGroupName())) {
                return RackMonitorDB.getAlarms(minDate, maxDate);
            }
        }

        // Runs only when no group is ALL. A node shared by several groups is added once per group,
        // and the IN list gives the same rows either way.
        for (final RackMonitorGroup rmg : theGroups) {
            for (final RackMonitor theNode : rmg.getNodes()) {
                theNodes.add(theNode);
            }
        }
        // Dispatches to the RackMonitor[] overload, which builds the IN list.
        return RackMonitorDB.getAlarms(minDate, maxDate, theNodes.toArray(new RackMonitor[theNodes.size()]));
    }

    /**
     * Counts alarms per minute in [minDate, maxDate), earliest minute first, with columns date and
     * count. date_trunc('minute', ...) drops the seconds, so alarms at 10:15:05 and 10:15:59 share
     * the row for 10:15:00. Minutes without alarms produce no row.
     */
    public static CachedResultSet getAlarmsRates(final Timestamp minDate, final Timestamp maxDate) throws SQLException {
        // The ::timestamptz casts have PostgreSQL compare date with the quoted bounds as
        // timestamps with time zone. Grouping uses the full date_trunc expression, not the output
        // column of the same name.
        final StringBuilder theQuery = new StringBuilder("SELECT date_trunc('minute', date) AS date, COUNT(*) as count FROM " + ALARMS_p
                                                                 + " WHERE date >= " + Util.pQLQuote(minDate.toString()) + "::timestamptz AND "
                                                                 + "date < " + Util.pQLQuote(maxDate.toString()) + "::timestamptz "
                                                                 + "GROUP BY date_trunc('minute', date) ORDER BY date ASC"
        );
        return DbServer.getDbServer("adbs").executeQuery(theQuery.toString());
    }

    /**
     * Per-minute counts limited to the given nodes. The IN list is built as in the node-array
     * getAlarms, but the date bounds here go in through Util.pQLQuote.
     */
    public static CachedResultSet getAlarmsRates(final Timestamp minDate, final Timestamp maxDate, final RackMonitor[] theNodes) throws SQLException {
        final StringBuilder theQuery = new StringBuilder("SELECT date_trunc('minute', date) AS "
                + "date, COUNT(*) as count FROM " + ALARMS_p + " WHERE "
                + "date >= " + Util.pQLQuote(minDate.toString())
                + "::timestamptz AND date < " + Util.pQLQuote(maxDate.toString())
                + "::timestamptz AND "
        );
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        // Collects one id per node, keeping duplicates.
        for (RackMonitor rm : theNodes) {
            theNodeIds.add(rm.getNodeId());
        }
        // The ids are formatted straight into the clause, so nodes 5 and 9 produce node_id IN (5,
        // 9). The rest of this query has no placeholders, so it is executed without a further
        // format.
        theQuery.append("node_id IN (" + String.format(StringUtils.repeat("%d", ", ", theNodeIds.size()), (Object[]) theNodeIds.toArray(new Integer[theNodeIds.size()])) + ") ");
        theQuery.append("GROUP BY date_trunc('minute', date) ORDER BY date ASC");

        return DbServer.getDbServer("adbs").executeQuery(theQuery.toString());
    }

    /**
     * Wraps the single device in an array and delegates to the device-array form.
     */
    public static CachedResultSet getAlarmsRates(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice theDevice) throws SQLException {
        return RackMonitorDB.getAlarmsRates(minDate, maxDate, new RackMonitorDevice[] { theDevice });
    }

    /**
     * Per-minute counts for exact node/channel pairs. The date bounds are ANDed with the
     * parenthesised OR group of device terms.
     */
    public static CachedResultSet getAlarmsRates(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice[] theDevices) throws SQLException {
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        final ArrayList<Integer> theChannelIds = new ArrayList<Integer>();
        for (final RackMonitorDevice rmd : theDevices) {
            theNodeIds.add(rmd.getNodeId());
            theChannelIds.add(rmd.getChannelId());
        }
        final StringBuilder theQuery = new StringBuilder("SELECT date_trunc('minute', date) AS date, COUNT(*) as count FROM " + ALARMS_p
                                                                 + " WHERE date >= " + Util.pQLQuote(minDate.toString()) + "::timestamptz AND "
                                                                 + "date < " + Util.pQLQuote(maxDate.toString()) + "::timestamptz AND ("
        );
        // Same term and separator pattern as the device-array getAlarms: one parenthesised pair
        // per device, joined by OR.
        for (int i = 0; i < theDevices.length; ++i) {
            theQuery.append(
                                    "(node_id = " + theDevices[i].getNodeId() + " AND channel_id = " + theDevices[i].getChannelId() + ")"
            );
            if (i != theDevices.length - 1) {
                theQuery.append(" OR ");
            }
        }
        // The closing parenthesis ends the OR group before GROUP BY, which keeps the date
        // conditions applied to every device term.
        theQuery.append(
                        ") GROUP BY date_trunc('minute', date) ORDER BY date ASC"
        );
        return DbServer.getDbServer("adbs").executeQuery(theQuery.toString());
    }

    /**
     * Group form of getAlarmsRates. Any group named ALL gives the unfiltered per-minute counts;
     * otherwise the merged nodes of all groups are used.
     */
    public static CachedResultSet getAlarmsRates(final Timestamp minDate, final Timestamp maxDate, final RackMonitorGroup[] theGroups) throws SQLException, AcnetException, IOException {
        final ArrayList<RackMonitor> theNodes = new ArrayList<RackMonitor>();

        for (RackMonitorGroup rmg : theGroups) {
            if ("ALL".equalsIgnoreCase(rmg.getGroupName())) {
                return RackMonitorDB.getAlarmsRates(minDate, maxDate);
            }
        }

        for (final RackMonitorGroup rmg : theGroups) {
            for (final RackMonitor theNode : rmg.getNodes()) {
                theNodes.add(theNode);
            }
        }
        return RackMonitorDB.getAlarmsRates(minDate, maxDate, theNodes.toArray(new RackMonitor[theNodes.size()]));
    }

    /**
     * Summarises the whole relation with no time filter: one row holding min_date, max_date and
     * count. On an empty relation, count is 0 and both dates are SQL NULL.
     */
    public static CachedResultSet getAlarmsStatistics() throws SQLException {
        final StringBuilder theQuery = new StringBuilder("SELECT MIN(date) as min_date, MAX(date) as max_date, COUNT(*) as count FROM " + ALARMS_p);
        return DbServer.getDbServer("adbs").executeQuery(theQuery.toString());
    }

    /**
     * Per-minute counts of alarms whose state is BAD in any letter case, because UPPER(state) is
     * compared with the upper-case literal, so "bad" and "Bad" are counted too.
     */
    public static CachedResultSet getBadAlarmsRates(final Timestamp minDate, final Timestamp maxDate) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT date_trunc('minute', date) AS date, COUNT(*) as count FROM " + ALARMS_p
                                + " WHERE date >= " + Util.pQLQuote(minDate.toString()) + "::timestamptz AND "
                                + "date < " + Util.pQLQuote(maxDate.toString()) + "::timestamptz AND "
                                + "UPPER(state) = " + Util.pQLQuote("BAD") + " "
                                + "GROUP BY date_trunc('minute', date) ORDER BY date ASC"
        );
        return DbServer.getDbServer("adbs").executeQuery(theQuery.toString());
    }

    /**
     * Node-filtered form of getBadAlarmsRates. The state test and the IN list are joined with AND,
     * so a row has to be BAD and belong to one of the nodes.
     */
    public static CachedResultSet getBadAlarmsRates(final Timestamp minDate, final Timestamp maxDate, final RackMonitor[] theNodes) throws SQLException {
        final StringBuilder theQuery = new StringBuilder("SELECT date_trunc('minute', date) AS date, COUNT(*) as count FROM " + ALARMS_p + " WHERE "
                                                                 + "date >= " + Util.pQLQuote(minDate.toString()) + "::timestamptz AND date < " + Util.pQLQuote(maxDate.toString()) + "::timestamptz AND "
                                                                 + "UPPER(state) = " + Util.pQLQuote("BAD") + " AND "
        );
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        // One id per node, in array order, for the IN list below.
        for (RackMonitor rm : theNodes) {
            theNodeIds.add(rm.getNodeId());
        }
        theQuery.append("node_id IN (" + String.format(StringUtils.repeat("%d", ", ", theNodeIds.size()), (Object[]) theNodeIds.toArray(new Integer[theNodeIds.size()])) + ") ");
        theQuery.append("GROUP BY date_trunc('minute', date) ORDER BY date ASC");
        return DbServer.getDbServer("adbs").executeQuery(theQuery.toString());
    }

    /**
     * Device-filtered form. The node/channel pairs sit inside parentheses, so the state and date
     * tests apply to every pair.
     */
    public static CachedResultSet getBadAlarmsRates(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice[] theDevices) throws SQLException {
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        final ArrayList<Integer> theChannelIds = new ArrayList<Integer>();
        for (final RackMonitorDevice rmd : theDevices) {
            theNodeIds.add(rmd.getNodeId());
            theChannelIds.add(rmd.getChannelId());
        }
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT date_trunc('minute', date) AS date, COUNT(*) as count FROM " + ALARMS_p
                                + " WHERE date >= " + Util.pQLQuote(minDate.toString()) + "::timestamptz AND "
                                + "date < " + Util.pQLQuote(maxDate.toString()) + "::timestamptz AND "
                                + "UPPER(state) = " + Util.pQLQuote("BAD") + " AND ("
        );
        // Terms here begin with "( node_id"; the extra space makes no difference to the SQL.
        for (int i = 0; i < theDevices.length; ++i) {
            theQuery.append(
                                    "( node_id = " + theDevices[i].getNodeId() + " AND channel_id = " + theDevices[i].getChannelId() + ")"
            );
            if (i != theDevices.length - 1) {
                theQuery.append(" OR ");
            }
        }
        theQuery.append(
                        ") GROUP BY date_trunc('minute', date) ORDER BY date ASC"
        );
        return DbServer.getDbServer("adbs").executeQuery(theQuery.toString());
    }

    /**
     * Group form of getBadAlarmsRates. A group named ALL wins over all other groups.
     */
    public static CachedResultSet getBadAlarmsRates(final Timestamp minDate, final Timestamp maxDate, final RackMonitorGroup[] theGroups) throws SQLException, AcnetException, IOException {
        final ArrayList<RackMonitor> theNodes = new ArrayList<RackMonitor>();

        for (RackMonitorGroup rmg : theGroups) {
            if ("ALL".equalsIgnoreCase(rmg.getGroupName())) {
                return RackMonitorDB.getBadAlarmsRates(minDate, maxDate);
            }
        }

        for (final RackMonitorGroup rmg : theGroups) {
            for (final RackMonitor theNode : rmg.getNodes()) {
                theNodes.add(theNode);
            }
        }
        return RackMonitorDB.getBadAlarmsRates(minDate, maxDate, theNodes.toArray(new RackMonitor[theNodes.size()]));
    }

    /**
     * Ranks devices by how many alarms they raised in the range: one row per distinct (node_id,
     * channel_id) with its count, most frequent first. Rows with equal counts come back in no
     * defined order.
     */
    public static CachedResultSet getDistinctAlarmsDevices(final Timestamp minDate, final Timestamp maxDate) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " "
                                + "WHERE date >= '%1$s' AND date < '%2$s' "
                                + "GROUP BY node_id, channel_id "
                                + "ORDER BY count DESC"
        );
        // Only %1$s and %2$s appear in the text, so String.format takes minDate and maxDate and
        // nothing more.
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Node-filtered ranking. Node ids are formatted into the IN list while %1$s and %2$s are still
     * literal text, and the final format replaces only those two.
     */
    public static CachedResultSet getDistinctAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitor[] theNodes) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " WHERE date >= '%1$s' AND date < '%2$s' AND "
        );
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        for (RackMonitor rm : theNodes) {
            theNodeIds.add(rm.getNodeId());
        }
        // Formatting only the repeated %d pattern, not the whole query, leaves the date
        // placeholders untouched for the later pass.
        theQuery.append("node_id IN (" + String.format(StringUtils.repeat("%d", ", ", theNodeIds.size()), (Object[]) theNodeIds.toArray(new Integer[theNodeIds.size()])) + ") ");
        theQuery.append(
                        "GROUP BY node_id, "
                        + "channel_id ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Device-filtered ranking. Each device adds an exact node/channel term inside the OR group,
     * and the two date placeholders are filled at execution.
     */
    public static CachedResultSet getDistinctAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice[] theDevices) throws SQLException {
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        final ArrayList<Integer> theChannelIds = new ArrayList<Integer>();
        for (final RackMonitorDevice rmd : theDevices) {
            theNodeIds.add(rmd.getNodeId());
            theChannelIds.add(rmd.getChannelId());
        }
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " WHERE date >= '%1$s' AND date < '%2$s' AND ("
        );
        for (int i = 0; i < theDevices.length; ++i) {
            // Node and channel ids are concatenated as decimal integers, so these terms carry no %
            // sign that the later String.format would read as a placeholder.
            theQuery.append("(node_id = " + theDevices[i].getNodeId() + " AND channel_id = " + theDevices[i].getChannelId() + ")");
            if (i != theDevices.length - 1) {
                theQuery.append(" OR ");
            }
        }
        theQuery.append(
                        ") GROUP BY node_id, "
                        + "channel_id ORDER BY count DESC"
        );

        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Group form of getDistinctAlarmsDevices. ALL gives the unfiltered ranking; otherwise the
     * ranking covers the merged nodes.
     */
    public static CachedResultSet getDistinctAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitorGroup[] theGroups) throws SQLException, AcnetException, IOException {
        final ArrayList<RackMonitor> theNodes = new ArrayList<RackMonitor>();

        for (RackMonitorGroup rmg : theGroups) {
            if ("ALL".equalsIgnoreCase(rmg.getGroupName())) {
                return RackMonitorDB.getDistinctAlarmsDevices(minDate, maxDate);
            }
        }

        for (final RackMonitorGroup rmg : theGroups) {
            for (final RackMonitor theNode : rmg.getNodes()) {
                theNodes.add(theNode);
            }
        }
        return RackMonitorDB.getDistinctAlarmsDevices(minDate, maxDate, theNodes.toArray(new RackMonitor[theNodes.size()]));
    }

    /**
     * Ranks nodes by alarm count in the range, and all channels of one node add to a single count.
     */
    public static CachedResultSet getDistinctAlarmsNodes(final Timestamp minDate, final Timestamp maxDate) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " "
                                + "WHERE date >= '%1$s' AND date < '%2$s' "
                                + "GROUP BY node_id "
                                + "ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Node-filtered node ranking. A node that is in the list but has no alarms in the range
     * produces no row.
     */
    public static CachedResultSet getDistinctAlarmsNodes(final Timestamp minDate, final Timestamp maxDate, final RackMonitor[] theNodes) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, COUNT(*) as count "
                                + "FROM " + ALARMS_p
                                + " WHERE date >= '%1$s' AND date < '%2$s' AND "
        );
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        for (RackMonitor rm : theNodes) {
            theNodeIds.add(rm.getNodeId());
        }

        theQuery.append(
                        "node_id IN (" + String.format(StringUtils.repeat("%d", ", ", theNodeIds.size()), (Object[]) theNodeIds.toArray(new Integer[theNodeIds.size()])) + ") "
                        + "GROUP BY node_id ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Filters by device but still groups by node: two devices on node 3 with 4 and 6 alarms give
     * one row, node_id 3 with count 10.
     */
    public static CachedResultSet getDistinctAlarmsNodes(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice[] theDevices) throws SQLException {
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        final ArrayList<Integer> theChannelIds = new ArrayList<Integer>();
        for (final RackMonitorDevice rmd : theDevices) {
            theNodeIds.add(rmd.getNodeId());
            theChannelIds.add(rmd.getChannelId());
        }
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " WHERE date >= '%1$s' AND date < '%2$s' AND ("
        );
        for (int i = 0; i < theDevices.length; ++i) {
            theQuery.append("(node_id = " + theDevices[i].getNodeId() + " AND channel_id = " + theDevices[i].getChannelId() + ")");
            if (i != theDevices.length - 1) {
                theQuery.append(" OR ");
            }
        }
        theQuery.append(
                        ") GROUP BY node_id ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Group form of getDistinctAlarmsNodes, following the same ALL rule as the other group
     * overloads.
     */
    public static CachedResultSet getDistinctAlarmsNodes(final Timestamp minDate, final Timestamp maxDate, final RackMonitorGroup[] theGroups) throws SQLException, AcnetException, IOException {
        final ArrayList<RackMonitor> theNodes = new ArrayList<RackMonitor>();

        for (RackMonitorGroup rmg : theGroups) {
            if ("ALL".equalsIgnoreCase(rmg.getGroupName())) {
                return RackMonitorDB.getDistinctAlarmsNodes(minDate, maxDate);
            }
        }

        for (final RackMonitorGroup rmg : theGroups) {
            for (final RackMonitor theNode : rmg.getNodes()) {
                theNodes.add(theNode);
            }
        }
        return RackMonitorDB.getDistinctAlarmsNodes(minDate, maxDate, theNodes.toArray(new RackMonitor[theNodes.size()]));
    }

    /**
     * The same per-device ranking, restricted to states equal to BAD in any letter case.
     */
    public static CachedResultSet getDistinctBadAlarmsDevices(final Timestamp minDate, final Timestamp maxDate) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " "
                                + "WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " "
                                + "GROUP BY node_id, channel_id "
                                + "ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Node-filtered form. Date, state and IN-list conditions are all ANDed.
     */
    public static CachedResultSet getDistinctBadAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitor[] theNodes) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, COUNT(*) as count "
                                +
                                                "FROM " + ALARMS_p
                                + " WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " AND "
        );
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        for (RackMonitor rm : theNodes) {
            theNodeIds.add(rm.getNodeId());
        }
        theQuery.append(
                               "node_id IN (" + String.format(StringUtils.repeat("%d", ", ", theNodeIds.size()), (Object[]) theNodeIds.toArray(new Integer[theNodeIds.size()])) + ") "
                               + "GROUP BY node_id, channel_id "
                               + "ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Device-filtered form. The date, state and device conditions are ANDed, with the device pairs
     * grouped in parentheses.
     */
    public static CachedResultSet getDistinctBadAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice[] theDevices) throws SQLException {
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        final ArrayList<Integer> theChannelIds = new ArrayList<Integer>();
        for (final RackMonitorDevice rmd : theDevices) {
            theNodeIds.add(rmd.getNodeId());
            theChannelIds.add(rmd.getChannelId());
        }
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, COUNT(*) as count "
                                + "FROM " + ALARMS + " WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " AND ("
        );
        for (int i = 0; i < theDevices.length; ++i) {
            theQuery.append("(node_id = " + theDevices[i].getNodeId() + " AND channel_id = " + theDevices[i].getChannelId() + ")");
            if (i != theDevices.length - 1) {
                theQuery.append(" OR ");
            }
        }
        theQuery.append(
                        ") GROUP BY node_id, "
                        + "channel_id ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Group form of getDistinctBadAlarmsDevices.
     */
    public static CachedResultSet getDistinctBadAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitorGroup[] theGroups) throws SQLException, AcnetException, IOException {
        final ArrayList<RackMonitor> theNodes = new ArrayList<RackMonitor>();

        for (RackMonitorGroup rmg : theGroups) {
            if ("ALL".equalsIgnoreCase(rmg.getGroupName())) {
                return RackMonitorDB.getDistinctBadAlarmsDevices(minDate, maxDate);
            }
        }

        for (final RackMonitorGroup rmg : theGroups) {
            for (final RackMonitor theNode : rmg.getNodes()) {
                theNodes.add(theNode);
            }
        }
        return RackMonitorDB.getDistinctBadAlarmsDevices(minDate, maxDate, theNodes.toArray(new RackMonitor[theNodes.size()]));
    }

    /**
     * Ranks nodes by their count of BAD alarms in the range, most first.
     */
    public static CachedResultSet getDistinctBadAlarmsNodes(final Timestamp minDate, final Timestamp maxDate) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " "
                                + "WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " "
                                + "GROUP BY node_id "
                                + "ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Node-filtered form of the BAD node ranking.
     */
    public static CachedResultSet getDistinctBadAlarmsNodes(final Timestamp minDate, final Timestamp maxDate, final RackMonitor[] theNodes) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, COUNT(*) as count "
                                +
                                                "FROM " + ALARMS_p
                                + " WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " AND "
        );
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        for (RackMonitor rm : theNodes) {
            theNodeIds.add(rm.getNodeId());
        }
        theQuery.append(
                               "node_id IN (" + String.format(StringUtils.repeat("%d", ", ", theNodeIds.size()), (Object[]) theNodeIds.toArray(new Integer[theNodeIds.size()])) + ") "
                               + "GROUP BY node_id ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Device filter with per-node output: only the listed pairs are counted, but their rows add up
     * under each node_id.
     */
    public static CachedResultSet getDistinctBadAlarmsNodes(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice[] theDevices) throws SQLException {
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        final ArrayList<Integer> theChannelIds = new ArrayList<Integer>();
        for (final RackMonitorDevice rmd : theDevices) {
            theNodeIds.add(rmd.getNodeId());
            theChannelIds.add(rmd.getChannelId());
        }
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " AND ("
        );
        for (int i = 0; i < theDevices.length; ++i) {
            theQuery.append("(node_id = " + theDevices[i].getNodeId() + " AND channel_id = " + theDevices[i].getChannelId() + ")");
            if (i != theDevices.length - 1) {
                theQuery.append(" OR ");
            }
        }
        theQuery.append(
                        ") GROUP BY node_id ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Group form of getDistinctBadAlarmsNodes.
     */
    public static CachedResultSet getDistinctBadAlarmsNodes(final Timestamp minDate, final Timestamp maxDate, final RackMonitorGroup[] theGroups) throws SQLException, AcnetException, IOException {
        final ArrayList<RackMonitor> theNodes = new ArrayList<RackMonitor>();

        for (RackMonitorGroup rmg : theGroups) {
            if ("ALL".equalsIgnoreCase(rmg.getGroupName())) {
                return RackMonitorDB.getDistinctBadAlarmsNodes(minDate, maxDate);
            }
        }

        for (final RackMonitorGroup rmg : theGroups) {
            for (final RackMonitor theNode : rmg.getNodes()) {
                theNodes.add(theNode);
            }
        }
        return RackMonitorDB.getDistinctBadAlarmsNodes(minDate, maxDate, theNodes.toArray(new RackMonitor[theNodes.size()]));
    }

    /**
     * Ranks BAD alarms of type ANALOG per device. Grouping also by name means a device that
     * appears under two names in the range gives two rows, each with its own count.
     */
    public static CachedResultSet getDistinctBadAnalogAlarmsDevices(final Timestamp minDate, final Timestamp maxDate) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, name, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " "
                                + "WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " "
                                + "AND UPPER(type) = " + Util.pQLQuote("ANALOG") + " "
                                + "GROUP BY node_id, channel_id, name "
                                + "ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Node-filtered form. The state and type tests both compare upper-cased column values with
     * upper-case literals.
     */
    public static CachedResultSet getDistinctBadAnalogAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitor[] theNodes) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, name, COUNT(*) as count "
                                +
                                                "FROM " + ALARMS_p
                                + " WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " "
                                + "AND UPPER(type) = " + Util.pQLQuote("ANALOG") + " AND "
        );
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        for (RackMonitor rm : theNodes) {
            theNodeIds.add(rm.getNodeId());
        }
        theQuery.append(
                               "node_id IN (" + String.format(StringUtils.repeat("%d", ", ", theNodeIds.size()), (Object[]) theNodeIds.toArray(new Integer[theNodeIds.size()])) + ") "
                               + "GROUP BY node_id, channel_id, name "
                               + "ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Device-filtered form, grouped by node, channel and name.
     */
    public static CachedResultSet getDistinctBadAnalogAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice[] theDevices) throws SQLException {
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        final ArrayList<Integer> theChannelIds = new ArrayList<Integer>();
        for (final RackMonitorDevice rmd : theDevices) {
            theNodeIds.add(rmd.getNodeId());
            theChannelIds.add(rmd.getChannelId());
        }
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, name, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " "
                                + "AND UPPER(type) = " + Util.pQLQuote("ANALOG") + " AND ("
        );
        for (int i = 0; i < theDevices.length; ++i) {
            theQuery.append("(node_id = " + theDevices[i].getNodeId() + " AND channel_id = " + theDevices[i].getChannelId() + ")");
            if (i != theDevices.length - 1) {
                theQuery.append(" OR ");
            }
        }
        theQuery.append(
                        ") GROUP BY node_id, "
                        + "channel_id, name ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Group form of getDistinctBadAnalogAlarmsDevices.
     */
    public static CachedResultSet getDistinctBadAnalogAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitorGroup[] theGroups) throws SQLException, AcnetException, IOException {
        final ArrayList<RackMonitor> theNodes = new ArrayList<RackMonitor>();

        for (RackMonitorGroup rmg : theGroups) {
            if ("ALL".equalsIgnoreCase(rmg.getGroupName())) {
                return RackMonitorDB.getDistinctBadAnalogAlarmsDevices(minDate, maxDate);
            }
        }

        for (final RackMonitorGroup rmg : theGroups) {
            for (final RackMonitor theNode : rmg.getNodes()) {
                theNodes.add(theNode);
            }
        }
        return RackMonitorDB.getDistinctBadAnalogAlarmsDevices(minDate, maxDate, theNodes.toArray(new RackMonitor[theNodes.size()]));
    }

    /**
     * Ranks BAD alarms of type BINARY, grouped by message instead of name, so each distinct
     * message from a device gets its own row: a channel reporting two messages 3 and 5 times
     * yields two rows.
     */
    public static CachedResultSet getDistinctBadBinaryAlarmsDevices(final Timestamp minDate, final Timestamp maxDate) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, message, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " "
                                + "WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " "
                                + "AND UPPER(type) = " + Util.pQLQuote("BINARY") + " "
                                + "GROUP BY node_id, channel_id, message "
                                + "ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Node-filtered form of the BINARY ranking.
     */
    public static CachedResultSet getDistinctBadBinaryAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitor[] theNodes) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, message, COUNT(*) as count "
                                + "FROM " + ALARMS_p
                                +
                                                " WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " "
                                + "AND UPPER(type) = " + Util.pQLQuote("BINARY") + " AND "
        );
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        for (RackMonitor rm : theNodes) {
            theNodeIds.add(rm.getNodeId());
        }
        theQuery.append(
                               "node_id IN (" + String.format(StringUtils.repeat("%d", ", ", theNodeIds.size()), (Object[]) theNodeIds.toArray(new Integer[theNodeIds.size()])) + ") "
                               + "GROUP BY node_id, channel_id, message "
                               + "ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Device-filtered form of the BINARY ranking, grouped by node, channel and message.
     */
    public static CachedResultSet getDistinctBadBinaryAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice[] theDevices) throws SQLException {
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        final ArrayList<Integer> theChannelIds = new ArrayList<Integer>();
        for (final RackMonitorDevice rmd : theDevices) {
            theNodeIds.add(rmd.getNodeId());
            theChannelIds.add(rmd.getChannelId());
        }
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, message, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(state) = " + Util.pQLQuote("BAD") + " "
                                + "AND UPPER(type) = " + Util.pQLQuote("BINARY") + " AND ("
        );
        for (int i = 0; i < theDevices.length; ++i) {
            theQuery.append("(node_id = " + theDevices[i].getNodeId() + " AND channel_id = " + theDevices[i].getChannelId() + ")");
            if (i != theDevices.length - 1) {
                theQuery.append(" OR ");
            }
        }
        theQuery.append(
                        ") GROUP BY node_id, "
                        + "channel_id, message ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Group form of getDistinctBadBinaryAlarmsDevices.
     */
    public static CachedResultSet getDistinctBadBinaryAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitorGroup[] theGroups) throws SQLException, AcnetException, IOException {
        final ArrayList<RackMonitor> theNodes = new ArrayList<RackMonitor>();

        for (RackMonitorGroup rmg : theGroups) {
            if ("ALL".equalsIgnoreCase(rmg.getGroupName())) {
                return RackMonitorDB.getDistinctBadBinaryAlarmsDevices(minDate, maxDate);
            }
        }

        for (final RackMonitorGroup rmg : theGroups) {
            for (final RackMonitor theNode : rmg.getNodes()) {
                theNodes.add(theNode);
            }
        }
        return RackMonitorDB.getDistinctBadBinaryAlarmsDevices(minDate, maxDate, theNodes.toArray(new RackMonitor[theNodes.size()]));
    }

    /**
     * Counts rows of type COMMENT per device and message. Unlike the other methods with Bad in
     * their names, no state condition is applied, so rows in any state are counted.
     */
    public static CachedResultSet getDistinctBadCommentAlarmsDevices(final Timestamp minDate, final Timestamp maxDate) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, message, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " "
                                + "WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(type) = " + Util.pQLQuote("COMMENT") + " "
                                + "GROUP BY node_id, channel_id, message "
                                + "ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Node-filtered COMMENT ranking. Only the type test and the IN list narrow the rows.
     */
    public static CachedResultSet getDistinctBadCommentAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitor[] theNodes) throws SQLException {
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, message, COUNT(*) as count "
                                +
                                                "FROM " + ALARMS_p
                                + " WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(type) = " + Util.pQLQuote("COMMENT") + " AND "
        );
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        for (RackMonitor rm : theNodes) {
            theNodeIds.add(rm.getNodeId());
        }
        theQuery.append(
                               "node_id IN (" + String.format(StringUtils.repeat("%d", ", ", theNodeIds.size()), (Object[]) theNodeIds.toArray(new Integer[theNodeIds.size()])) + ") "
                               + "GROUP BY node_id, channel_id, message "
                               + "ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Device-filtered COMMENT ranking over exact node/channel pairs.
     */
    public static CachedResultSet getDistinctBadCommentAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitorDevice[] theDevices) throws SQLException {
        final ArrayList<Integer> theNodeIds = new ArrayList<Integer>();
        final ArrayList<Integer> theChannelIds = new ArrayList<Integer>();
        for (final RackMonitorDevice rmd : theDevices) {
            theNodeIds.add(rmd.getNodeId());
            theChannelIds.add(rmd.getChannelId());
        }
        final StringBuilder theQuery = new StringBuilder(
                                "SELECT node_id, channel_id, message, COUNT(*) as count "
                                + "FROM " + ALARMS_p + " WHERE date >= '%1$s' AND date < '%2$s' "
                                + "AND UPPER(type) = " + Util.pQLQuote("COMMENT") + " AND ("
        );
        for (int i = 0; i < theDevices.length; ++i) {
            theQuery.append("(node_id = " + theDevices[i].getNodeId() + " AND channel_id = " + theDevices[i].getChannelId() + ")");
            if (i != theDevices.length - 1) {
                theQuery.append(" OR ");
            }
        }
        theQuery.append(
                        ") GROUP BY node_id, "
                        + "channel_id, message ORDER BY count DESC"
        );
        return DbServer.getDbServer("adbs").executeQuery(String.format(theQuery.toString(), minDate, maxDate));
    }

    /**
     * Group form of getDistinctBadCommentAlarmsDevices. A group named ALL in any letter case
     * switches to the unfiltered query.
     */
    public static CachedResultSet getDistinctBadCommentAlarmsDevices(final Timestamp minDate, final Timestamp maxDate, final RackMonitorGroup[] theGroups) throws SQLException, AcnetException, IOException {
        final ArrayList<RackMonitor> theNodes = new ArrayList<RackMonitor>();

        for (RackMonitorGroup rmg : theGroups) {
            if ("ALL".equalsIgnoreCase(rmg.getGroupName())) {
                return RackMonitorDB.getDistinctBadCommentAlarmsDevices(minDate, maxDate);
            }
        }

        for (final RackMonitorGroup rmg : theGroups) {
            for (final RackMonitor theNode : rmg.getNodes()) {
                theNodes.add(theNode);
            }
        }
        return RackMonitorDB.getDistinctBadCommentAlarmsDevices(minDate, maxDate, theNodes.toArray(new RackMonitor[theNodes.size()]));
    }

}
