/*
 * Backs a page for listing and editing rows of the nodes table, keeping the edited node's fields
 * and a cached node list in bean state. getAllNodes builds the list of valid nodes, optionally
 * filtered by a name substring, and reuses it while no name condition is set. selectAction loads a
 * chosen row's values from request parameters into the edit fields, and updateAction then inserts
 * the row when nodeId is 0 or updates it otherwise. Each editing action ends by nulling the cache
 * and calling clearAction, so the next getAllNodes call queries again.
 */
package gov.velvetro.controls.webapps.rbac;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

public class NodeEditBean implements DbServer.Constants {

    /**
     * When true, pt prints its messages with a prefix to standard output; being static, the switch
     * applies to every instance.
     */
    public static boolean classBugs = true;
    /**
     * Zero means no node is selected, which makes updateAction insert a new row and deleteAction
     * return at once.
     */
    int nodeId = 0;
    String nodeName;
    String startIp;
    String endIp;
    String nodeDescription;
    String consoleUserId;

    /**
     * Cached result of getAllNodes; null forces a fresh query.
     */
    List allNodes = null;
    boolean sortAscending = true;

    String sortColumn = null;

    /**
     * Substring filter on node names; while it is null getAllNodes may return the cached list,
     * otherwise it queries on every call.
     */
    String nodenameCondition = null;

    public void setNodenameCondition(String ss) {
        nodenameCondition = ss;
    }

    public String getNodenameCondition() {
        return nodenameCondition;
    }

    public static void pt(String ms) {
        if (classBugs) System.out.println("nd1 " + ms);
    }

    // doubles single quotes so a value can sit inside a SQL string literal
    static String escapeSql(String s) {
        // For example O'Brien becomes O''Brien; null passes through as null.
        return s == null ? null : s.replace("'", "''");
    }

    // renders an integer column value for a SQL statement, null stays SQL null
    private static String sqlInt(String s) {
        // Example: " 42 " becomes "42" and null becomes the SQL keyword null; text that is not an
        // integer throws NumberFormatException, which updateAction catches.
        return s == null ? "null" : String.valueOf(Integer.parseInt(s.trim()));
    }


    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int id) {
        nodeId = id;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String name) {
        nodeName = name;
    }

    public String getStartIp() {
        return startIp;
    }

    public void setStartIp(String ip) {
        startIp = ip;
    }

    public String getEndIp() {
        return endIp;
    }

    public void setEndIp(String ip) {
        endIp = ip;
    }

    public String getNodeDescription() {
        return nodeDescription;
    }

    public void setNodeDescription(String description) {
        nodeDescription = description;
    }

    public String getConsoleUserId() {
        return consoleUserId;
    }

    public void setConsoleUserId(String id) {
        consoleUserId = id;
    }

    public List getAllNodes() {
        pt("NodeEditBean.getAllNodes()");
        // Only an unset condition allows reuse; an empty or "all" condition still runs the
        // unfiltered query each time.
        if ((allNodes != null) && (nodenameCondition == null)) return allNodes;
        String sql;
        // Blank text, or "all" in any letter case after trimming, selects every valid node.
        if (nodenameCondition == null || nodenameCondition.trim().equals("") || nodenameCondition.trim().toLowerCase().equals("all")) {
            sql = "select * from appdb.rbacowner.nodes where valid = 1 order by name";
        } else {
            sql = "select * from appdb.rbacowner.nodes where valid = 1 and name like '%" + escapeSql(nodenameCondition.trim()) + "%' order by name";
        }

        CachedResultSet rs = null;
        Node node = null;
        // The list is replaced before the query runs, so a failed query leaves an empty or partly
        // filled list, which is kept and returned.
        allNodes = new ArrayList<Node>();
        try {
            rs = ADBS.executeQuery(sql);

            while (rs.next()) {
                String nm = rs.getString("name");
                String des = rs.getString("description");
                String start = rs.getString("start_ip");
                String end = rs.getString("end_ip");
                int id = rs.getInt("node_id");
                int consoleid = rs.getInt("console_user_id");

                node = new Node(nm, id, consoleid, start, end, des);
                allNodes.add(node);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return allNodes;
    }

    public void selectAction(javax.faces.event.ActionEvent evt) {
        pt("NodeEditBean selectAction()");

        FacesContext context = FacesContext.getCurrentInstance();
        ExternalContext extContext = context.getExternalContext();

        Map param = extContext.getRequestParameterMap();
        // A missing or non-numeric nodeId parameter throws NumberFormatException out of the action
        // before any other field changes.
        nodeId = Integer.parseInt((String) param.get("nodeId"));
        nodeName = (String) param.get("nodeName");
        startIp = (String) param.get("startIp");
        endIp = (String) param.get("endIp");
        nodeDescription = (String) param.get("nodeDescription");
        consoleUserId = (String) param.get("consoleUserId");
    }

    public void updateAction(javax.faces.event.ActionEvent evnt) {
        pt("node update action, not enable!!!! ");

        String sql = "";
        // A blank name ends the action without touching the database or clearing the form.
        if ((nodeName == null) || (nodeName.trim().equals(""))) {
            pt("node name empty, update fail .");
            return;
        }

        String consoleId;
        try {
            // Converted before any SQL is built, so a bad console id clears the form and cache
            // instead of reaching the database.
            consoleId = sqlInt(consoleUserId);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            allNodes = null;
            clearAction(evnt);
            return;
        }

        // Zero selects insert; any other id updates the row with that node_id.
        if (nodeId == 0) {
            sql = "insert into appdb.rbacowner.nodes (name,start_ip,end_ip,description,console_user_id) values ('" + escapeSql(nodeName.trim()) + "','" + escapeSql(startIp.trim()) + "','" + escapeSql(endIp.trim()) + "','" + escapeSql(nodeDescription.trim()) + "'," + consoleId + ")";
        } else {
            sql = "update appdb.rbacowner.nodes set name='" + escapeSql(nodeName.trim()) + "',  description='" + escapeSql(nodeDescription.trim()) + "', console_user_id=" + consoleId + ", start_ip='" + escapeSql(startIp) + "', end_ip='" + escapeSql(endIp) + "' where node_id=" + nodeId;
        }
        pt("update sql = " + sql);

        try {
            ADBS.executeUpdate(sql);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Dropping the cache makes the next getAllNodes reload, whether or not the statement
        // succeeded.
        allNodes = null;
        clearAction(evnt);

    }


    public void deleteAction(javax.faces.event.ActionEvent evnt) {
        pt("node delete action ");
        if (nodeId == 0) return;
        String sql = "delete from appdb.rbacowner.nodes where node_id=" + nodeId;
        allNodes = null;
        clearAction(evnt);
        pt("not delete sql = " + sql);
    }

    public void clearAction(javax.faces.event.ActionEvent evnt) {
        pt("clear action ");
        // With nodeId back at 0, the next updateAction inserts a new row.
        nodeId = 0;
        nodeName = null;
        startIp = null;
        endIp = null;
        consoleUserId = null;
        nodeDescription = null;
    }

    public void setAllNodes(List ll) {
        allNodes = ll;
    }

    public String getSortColumn() {
        return sortColumn;
    }

    public void setSortColumn(String s) {
        sortColumn = s;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public void setSortAscending(boolean ss) {
        sortAscending = ss;
    }


}
