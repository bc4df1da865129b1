package gov.velvetro.controls.applications.BestOfCollider;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Set;

/**
 * Loads the TargetData rows of type STColNum into a map from columnValue to TargetFields, once, at
 * construction.
 */
public class GetTargetSTColumns {

    HashMap<String, TargetFields> all = new HashMap<String, TargetFields>();
    private boolean debug = false;
    private Connection conn = null;

    public GetTargetSTColumns() {
        connect();
    }

    /**
     * Return all the column values from the DB query.
     *
     * @return the column values
     */
    public Set<String> getAllColumns() {
        // This is a live view of the map with HashMap ordering, not the query's ORDER BY.
        return all.keySet();
    }

    /**
     * Return the target fields given the column value.
     *
     * @param column -- the db column value.
     * @return the target fields.
     */
    public TargetFields lookup(String column) {
        // Returns null for a column value that was not loaded.
        return all.get(column);
    }

    /**
     * Close the connection.
     */
    public void close() {
        // connect already closed the connection on success, and JDBC treats closing a closed
        // connection as a no-op.
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fill the map of column values from the db query.
     */
    private void connect() {
        // A null connection leaves the map empty.
        conn = Connect.getConnection();

        if (conn != null) {
            try {
                String sql;
                Statement s = conn.createStatement();
                ResultSet r;

                sql = "SELECT * FROM TargetData WHERE datumType='STColNum' AND columnValue!='0' ORDER BY columnValue";
                r = s.executeQuery(sql);
                while (r.next()) {
                    TargetFields fields = new TargetFields(r.getString("machine"),
                            r.getString("particle"), r.getString("caseName"),
                            r.getString("columnName"));
                    // A repeated columnValue keeps the later row.
                    all.put(r.getString("columnValue"), fields);
                }
                // Reached only on success. If the query throws, the connection stays open until
                // close() is called.
                conn.close(); // Close the db
                if (debug) {
                    System.out.println("Database connection terminated");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final void main(String[] args) {
        GetTargetSTColumns tstc = new GetTargetSTColumns();
        for (String column : tstc.getAllColumns()) {
            System.out.println(tstc.lookup(column) + ": " + column);
        }
    }
}
