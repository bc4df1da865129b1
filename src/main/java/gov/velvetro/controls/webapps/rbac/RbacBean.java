/*
 * Backs pages that browse users, nodes and the role and ownership links between them, and looks up
 * extra account details for a selected user or node. Its list getters query the application
 * database on each call, except getUsers and getNodes, which reuse their lists while the name
 * condition is null. Selection actions copy ids and names from request parameters into fields such
 * as userid, nodeid and consoleUserId. The role, ownership and console-info getters build their
 * queries from those fields, so a selection must come first. isSecurityEditor resolves the
 * caller's principal once and keeps whether they hold the SecurityEditor role.
 */
package gov.velvetro.controls.webapps.rbac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

public class RbacBean implements DbServer.Constants {

    List users = null;
    List userroles = null;
    List usernodes = null;
    List nodes = null;
    List noderoles = null;
    List nodeOwners = null;

    /**
     * Connection to the external account database, reused by getCnasConnection while it stays
     * valid.
     */
    Connection cnasConn = null;
    /**
     * Column labels from the first getCnasInfo query, kept so the metadata is read only once.
     */
    String[] cnasCol = null;
    String sortColumn;
    boolean sortAscending = true;
    int userid = 0;
    int nodeid = 0;
    int consoleUserId = 0;	//user_id from console db if existing
    int consoleNodeId = 0;	//node_id from console db if existing

    String[] consoleInfo = null;

    String usernameCondition = null;
    String nodenameCondition = null;

    String userName = null;
    String nodeName = null;

    /**
     * Set on the first successful lookup in isSecurityEditor; while it is non-null the role check
     * is not repeated.
     */
    private String thisPrincipal = null;
    private boolean securityEditor = false;
    String badgeId = null;

    // doubles single quotes so a value can sit inside a SQL string literal
    static String escapeSql(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    public String getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(String ss) {
        badgeId = ss;
    }

    public String getThisPrincipal() {
        pt("getThisPrincipal() = " + thisPrincipal);
        return thisPrincipal;
    }

    public boolean isSecurityEditor() {
        pt("new isSecurityEditor() " + securityEditor + " princepal=" + thisPrincipal);
        // The role query runs only while no principal is known, so once a principal is found the
        // true or false result stays for the life of the bean.
        if (thisPrincipal == null) {
            FacesContext context = FacesContext.getCurrentInstance();
            ExternalContext extContext = null;
            try {
                extContext = context.getExternalContext();
                pt("\r\n\r\nNew load thisPrincipal ... principal=" + extContext.getUserPrincipal());
                // With no logged-in user getUserPrincipal yields null and getName throws; the
                // catch leaves thisPrincipal null, so the check returns false and is retried on a
                // later call.
                thisPrincipal = extContext.getUserPrincipal().getName();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (thisPrincipal == null) {
                securityEditor = false;
                return securityEditor;
            }

            // Matches the principal as stored or with a fixed realm suffix appended, joining users
            // through user_to_roles to roles and keeping only valid users.
            String sql = "select o.* from appdb.rbacowner.users u, appdb.rbacowner.user_to_roles r, appdb.rbacowner.roles o where (kerberos_principal =  '" + escapeSql(thisPrincipal) + "' or kerberos_principal = '" + escapeSql(thisPrincipal) + "'+'@lab.example') and u.user_id=r.user_id and r.role_id=o.role_id and u.valid=1";

            try {
                CachedResultSet rs = ADBS.executeQuery(sql);
                pt("sql = " + sql + " rs.size=" + rs.size());
                while (rs.next()) {
                    String rn = rs.getString("name");
                    pt("get roles " + rn);
                    // Role names are trimmed before an exact, case-sensitive comparison, and the
                    // scan stops at the first match.
                    if (rn != null && rn.trim().equals("SecurityEditor")) {
                        pt("set securityEditor = true");
                        securityEditor = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return securityEditor;
    }

    public int getConsoleUserId() {
        return consoleUserId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setConsoleUserId(int id) {
        consoleUserId = id;
    }

    public int getConsoleNodeId() {
        return consoleNodeId;
    }

    public String getUsernameCondition() {
        return usernameCondition;
    }

    public void setUsernameCondition(String ss) {
        usernameCondition = ss;
    }

    public String getNodenameCondition() {
        return nodenameCondition;
    }

    public void setNodenameCondition(String ss) {
        nodenameCondition = ss;
    }

    public int getUserid() {
        return userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserid(int id) {
        pt("set userid " + id);
        userid = id;
    }

    public void setUserName(String ss) {
        pt("set userName=" + userName);
        userName = ss;
    }

    public int getNodeid() {
        return nodeid;
    }

    public void setNodeid(int id) {
        nodeid = id;
    }

    public List getUsers() {
        pt("get users, userid=" + userid);
        // The list is reused only while no condition is set; an empty or "all" condition queries
        // again without a filter. Example: a condition of " ann " is trimmed and finds names
        // containing ann.
        if ((users != null) && (usernameCondition == null)) return users;
        String sql;
        if (usernameCondition == null || usernameCondition.trim().equals("") || usernameCondition.trim().toLowerCase().equals("all")) {
            sql = "select * from appdb.rbacowner.users where valid=1 order by name ";
        } else {
            sql = "select * from appdb.rbacowner.users where valid=1 and name like '%" + escapeSql(usernameCondition.trim()) + "%' order by name";
        }

        try {
            pt("users sql = " + sql);
            // Replaced before the query, so on failure the returned list is empty or partial.
            users = new ArrayList<User>();
            CachedResultSet rs = ADBS.executeQuery(sql);
            while (rs.next()) {
                User user = new User(rs.getInt("user_id"), rs.getString("name"), rs.getString("kerberos_principal"), rs.getInt("console_user_id"), rs.getString("badge_id"));
                users.add(user);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return users;
    }

    public List getNodes() {
        pt("getNodes()");
        // Same reuse rule as getUsers: a cached list is returned only while nodenameCondition is
        // null.
        if ((nodes != null) && (nodenameCondition == null)) return nodes;

        String sql;

        if (nodenameCondition == null || nodenameCondition.trim().equals("") || nodenameCondition.toLowerCase().trim().equals("all")) {
            sql = "select * from appdb.rbacowner.nodes where valid=1 order by name ";
        } else {
            sql = "select * from appdb.rbacowner.nodes where valid=1 and name like '%" + escapeSql(nodenameCondition.trim()) + "%' order by name";
        }
        try {

            pt("nodes sql = " + sql);
            nodes = new ArrayList<Node>();
            CachedResultSet rs = ADBS.executeQuery(sql);

            while (rs.next()) {
                Node node = new Node(rs.getString("name"), rs.getInt("node_id"), rs.getInt("console_user_id"), rs.getString("start_ip"), rs.getString("end_ip"), rs.getString("description"));

                nodes.add(node);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return nodes;
    }

    public static void pt(String ms) {
        System.out.println("N6-rbac " + ms);
    }

    public List getUserroles() {
        pt("getUserroles() userid=" + userid);

        // Built from the current userid, so it reflects the last selected user; only roles flagged
        // for users are kept.
        String sql = "select * from appdb.rbacowner.user_to_roles u,appdb.rbacowner.roles r where u.role_id=r.role_id and u.user_id=" + userid + " and for_user=1";
        try {

            userroles = new ArrayList<Role>();
            CachedResultSet rs = ADBS.executeQuery(sql);
            while (rs.next()) {
                Role role = new Role(rs.getInt("role_id"), rs.getString("name"), rs.getString("description"), rs.getBoolean("for_user"), rs.getBoolean("for_node"));
                userroles.add(role);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userroles;
    }

    public List getNoderoles() {
        pt("getNoderoles() nodeid=" + nodeid);
        // Built from the current nodeid; only roles flagged for nodes are kept.
        String sql = "select * from appdb.rbacowner.node_to_roles n, appdb.rbacowner.roles r  where n.role_id = r.role_id and n.node_id = " + nodeid + " and for_node=1";

        try {

            noderoles = new ArrayList<Role>();
            CachedResultSet rs = ADBS.executeQuery(sql);
            while (rs.next()) {
                Role role = new Role(rs.getInt("role_id"), rs.getString("name"), rs.getString("description"), rs.getBoolean("for_user"), rs.getBoolean("for_node"));
                noderoles.add(role);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return noderoles;

    }


    public List getUsernodes() {
        // Lists the nodes that the selected user owns through valid ownership rows.
        String sql = "select * from appdb.rbacowner.user_node_ownership u, appdb.rbacowner.nodes n where user_id=" + userid + " and u.node_id=n.node_id and u.valid=1";
        try {

            usernodes = new ArrayList<Node>();
            CachedResultSet rs = ADBS.executeQuery(sql);
            while (rs.next()) {
                Node node = new Node(rs.getString("name"), rs.getInt("node_id"), rs.getInt("console_user_id"), rs.getString("start_ip"), rs.getString("end_ip"), rs.getString("description"));
                usernodes.add(node);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return usernodes;
    }


    public List getNodeOwners() {
        pt("getOwners() nodeid=" + nodeid);
        // The reverse of getUsernodes: the users owning the selected node through valid ownership
        // rows.
        String sql = "select * from appdb.rbacowner.user_node_ownership w, appdb.rbacowner.users u  where node_id=" + nodeid + " and w.user_id = u.user_id and w.valid=1";
        try {
            pt("sql = " + sql);
            nodeOwners = new ArrayList<User>();
            CachedResultSet rs = ADBS.executeQuery(sql);
            while (rs.next()) {
                User user = new User(rs.getInt("user_id"), rs.getString("name"), rs.getString("kerberos_principal"), rs.getInt("console_user_id"), rs.getString("badge_id"));
                nodeOwners.add(user);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return nodeOwners;
    }

    public String[][] getConsoleNodeInfo() {
        // Zero means the node has no console id, so no query is made and null is returned.
        if (consoleNodeId == 0) return null;
        String sql = "select * from accdb..console_user_expanded where console_user_id=" + consoleNodeId;
        pt("getConsoleNode() sql = " + sql);
        try {
            CachedResultSet rs = ADBS.executeQuery(sql);
            String[] column = rs.getColumnName();
            Object[] row = null;
            // No matching row gives null; otherwise only the first row is used.
            if (rs.size() < 1) return null;
            row = rs.getRow(0);

            // Each output row holds two columns side by side as name, value, name, value. Example:
            // six columns give three rows, and row 1 holds columns 2 and 3; with five columns
            // integer division gives two rows, so the fifth column is not included.
            String[][] rr = new String[column.length / 2][4];
            String vv = "";
            for (int i = 0; i < rr.length; i++) {
                rr[i][0] = column[i * 2];
                rr[i][1] = row[i * 2] == null ? null : row[i * 2].toString();
                rr[i][2] = column[i * 2 + 1];
                rr[i][3] = row[i * 2 + 1] == null ? null : row[i * 2 + 1].toString();
            }
            return rr;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public String[][] getConsoleInfo() {
        // There is no zero check here, so the query runs for any consoleUserId; the result has the
        // same paired layout as getConsoleNodeInfo.
        String sql = "select * from accdb..console_user_expanded where console_user_id=" + consoleUserId;
        pt("getConsoleInfo() sql = " + sql);
        try {
            CachedResultSet rs = ADBS.executeQuery(sql);
            String[] column = rs.getColumnName();
            Object[] row = null;
            if (rs.size() < 1) return null;
            row = rs.getRow(0);

            String[][] rr = new String[column.length / 2][4];
            String vv = "";
            for (int i = 0; i < rr.length; i++) {
                rr[i][0] = column[i * 2];
                rr[i][1] = row[i * 2] == null ? null : row[i * 2].toString();
                rr[i][2] = column[i * 2 + 1];
                rr[i][3] = row[i * 2 + 1] == null ? null : row[i * 2 + 1].toString();
            }
            return rr;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public Connection getCnasConnection() {
        try {
            // The 10 is the validity-check timeout in seconds; a live connection is reused rather
            // than reopened.
            if (cnasConn != null && cnasConn.isValid(10)) return cnasConn;

            // Loads the Oracle JDBC driver class by name, then opens a fresh connection that
            // replaces the cached one.
            Class.forName("oracle.jdbc.driver.OracleDriver");
            cnasConn = DriverManager.getConnection("jdbc:oracle:thin:@cnasdb.example:1545:cnprd", "AD_KERB_ACCTS_INTERFACE", "<password>");
            pt("get cnprd connection !!! isValid = " + cnasConn.isValid(10));
            return cnasConn;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Any failure is printed and yields null, which getCnasInfo then meets as an exception and
        // turns into a null result.
        return null;
    }

    public String[][] getCnasInfo() {
        pt("getCnasInfo usreName=" + userName);

        if (userName == null) {
            pt("userName is null, return null");
            return null;
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            cnasConn = getCnasConnection();

            // Matches either the lowercased user name as principal name or the badge id;
            // String.valueOf turns a null badgeId into the text null.
            String csql = "select * from ad_kerberos_accts where lower(principal_name) = ? or fermi_id=?";
            pt("csql = " + csql);
            stmt = cnasConn.prepareStatement(csql);
            stmt.setString(1, userName.toLowerCase());
            stmt.setString(2, String.valueOf(badgeId));
            rs = stmt.executeQuery();

            // Labels are read on the first call only and then reused, so later calls depend on the
            // same column set.
            if (cnasCol == null) {
                ResultSetMetaData rsm = rs.getMetaData();
                int cc = rsm.getColumnCount();
                cnasCol = new String[cc];
                for (int i = 1; i <= cc; i++) {
                    cnasCol[i - 1] = rsm.getColumnLabel(i);
                }
            }
            // Only the first matching row is returned, as label and value pairs; no match gives
            // null.
            if (rs.next()) {
                String[][] dd = new String[cnasCol.length][2];
                for (int i = 0; i < cnasCol.length; i++) {
                    dd[i][0] = cnasCol[i];
                    dd[i][1] = rs.getString(cnasCol[i]);
                }
                return dd;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try { if (rs != null) rs.close(); } catch (Exception ex) { ex.printStackTrace(); }
            try { if (stmt != null) stmt.close(); } catch (Exception ex) { ex.printStackTrace(); }
        }
        return null;
    }

    public void setSortColumn(String s) {
        sortColumn = s;
    }

    public String getSortColumn() {
        return sortColumn;
    }

    public void setSortAscending(boolean ss) {
        sortAscending = ss;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public void selectUserAction() {
        pt("1.selectUserAction()");
        FacesContext context = FacesContext.getCurrentInstance();
        pt("context = " + context);
    }
    public void selectUserAction(javax.faces.event.ActionEvent evt) {
        pt("2.rbacBean selectUserAction(event) ");

        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext extContext = null;
        extContext = context.getExternalContext();
        pt("context=" + context);
        // Needs a logged-in principal; without one getName throws out of the action.
        pt("get iddb principal = " + extContext.getUserPrincipal().getName());

        Map param = extContext.getRequestParameterMap();
        // userid and console_user_id must be numeric or NumberFormatException ends the action; a
        // bad console_user_id leaves userid and userName already updated.
        userid = Integer.parseInt((String) param.get("userid"));
        userName = (String) param.get("username");
        consoleUserId = Integer.parseInt((String) param.get("console_user_id"));
        badgeId = (String) param.get("badge_id");
    }

    public void selectNodeAction(javax.faces.event.ActionEvent event) {
        pt("rbacBean selectNodeAction()");

        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext extContext = context.getExternalContext();
        Map param = extContext.getRequestParameterMap();

        // A bad nodeid throws before any field changes.
        nodeid = Integer.parseInt((String) param.get("nodeid"));
        nodeName = (String) param.get("nodename");
        try {
            // A missing or non-numeric console_node_id is tolerated: the error is printed and
            // consoleNodeId keeps its earlier value, while nodeid and nodeName are already
            // updated.
            consoleNodeId = Integer.parseInt((String) param.get("console_node_id"));
        } catch (Exception ex) {
            pt("param console_node_id = " + param.get("console_node_id"));
            ex.printStackTrace();
        }
    }
}
