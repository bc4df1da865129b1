package gov.velvetro.controls.webapps.dbquery;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 *  This database adapter is an attempt to hide implementation details of
 *  JDBC connections and make it possible in the future to use some kind
 *  of connection pool if needed. 
 * 
 */
public class DbAdapter {
    
    private int colCount = 0;
    private String[] colNames = null;
    private CachedResultSet resultSet = null;
    private boolean hasNext;
    
    /**
     * Connect to a database and execute SQL statement. Result (if any) can be obtained later by caller.
     * Current implementation doesn't allow having several cursors open at the same time because
     * result set is acquired before connection is closed.
     * @param sql String SQL statement.
     */
    public DbAdapter(String sql) throws SQLException {
        this(sql, null, 0);
    }
    
    /**
     * Connect to a database and execute SQL statement. Result (if any) can be obtained later by caller.
     * Current implementation doesn't allow having several cursors open at the same time because
     * result set is acquired before connection is closed.
     * @param sql       SQL statement.
     * @param dbKeytab  Database key.
     * @param maxrows   Maximum # of rows to fetch (one more is fetched for "next" detection).
     *                  A value < = 0 means no limit. 
     * @param params    Values of the statement's ? parameters, in order.
     */
    public DbAdapter(String sql, DbKeytab dbKeytab, int maxrows, Object... params) throws SQLException {
        String userName = dbKeytab == null ? null : dbKeytab.getUserName();
        String password = dbKeytab == null ? null : dbKeytab.getPassword();
        String sql1 = sql.toLowerCase().trim();
        if (sql1.startsWith("select") || sql1.startsWith("exec")) {
            Connection dbConnection = DbServer.getDbServer("adbs").getConnection(userName, password);
            if (maxrows > 0 && sql1.startsWith("select")) sql += " LIMIT "+(maxrows+1);  // limit # retrievals
            try {
                PreparedStatement stmt = dbConnection.prepareStatement(sql);
                setParams(stmt, params);
                if (maxrows > 0 && !sql1.startsWith("select")) stmt.setMaxRows(maxrows+1);  // limit # retrievals
                ResultSet rs = stmt.executeQuery();
                ResultSetMetaData md = rs.getMetaData();
                colCount = md.getColumnCount();
                colNames = new String[colCount];
                for (int i = 0; i < colCount; i++) colNames[i] = md.getColumnName(i+1);
                resultSet = DbServer.getSybaseCachedResultSet(rs);
                hasNext = resultSet.next();
            }
            finally { dbConnection.close(); }
        }
        else {
            Connection dbConnection = DbServer.getDbServer("adbs").getConnection(userName, password);
            try {
                PreparedStatement stmt = dbConnection.prepareStatement(sql);
                setParams(stmt, params);
                stmt.executeUpdate();
            }
            finally { dbConnection.close(); }
        }
    }

    // Values are sent untyped, so the database reads each one as a literal in its place would be read.
    private static void setParams(PreparedStatement stmt, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) stmt.setObject(i+1, params[i], Types.OTHER);
    }
    
    public boolean hasResultSet() { return resultSet != null; }
    public boolean hasNext() { return hasNext; }
    
    /**
     * Read the next record from the result set (if any) and return it. 
     * @return column values of the current record
     */
    public String[] next() throws SQLException {
        String[] result = new String[colCount];
        for (int i = 0; i < result.length; i++)
            result[i] = resultSet.getString(i+1);
        hasNext = resultSet.next();
        return result;
    }

    public String[] getColumnNames() { return colNames; }
    
}
