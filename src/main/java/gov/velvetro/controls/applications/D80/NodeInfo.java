/*
 * Looks up one node's row in a node-information view, either by node name or by trunk and node
 * number, and copies its columns into fields while the object is built. Both constructors store
 * their search key and call packNode, which builds the select text, runs it through DbServer and,
 * on success, fills every field and sets isValid. When the query fails, packNode prints a message
 * and returns, and the fields keep their defaults. The getters only read those fields: the string
 * getters trim, and the int and boolean getters return the stored values.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;

/**
 * One node's attributes, read from the database once in the constructor. Check isValid before
 * using the string getters.
 */
public class NodeInfo implements Serializable, DbServer.Constants {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the lookup name before packNode runs and the name read from the row afterward; it
     * stays null after a failed trunk and node search.
     */
    String nodeName;

    String description;

    String ipName;

    String location;

    String keeperName;

    String keeperEmail;

    /**
     * Device names read from the devname columns; each one has a getter that trims it.
     */
    String timeOfDayDevice;
    String readableDevice;
    String settableDevice;
    String uptimeDevice;
    String downloadDevice;
    String rebootDevice;
    String system;
    String hardwarePlatform;
    String softwarePlatform;
    String status;
    String area;
    String OperatingSystem;

    /**
     * Set by comparing integer flag columns with 1; they default to false, so they read false
     * after a failed lookup.
     */
    boolean isOpenAccess;
    boolean isFrontEnd;
    boolean isAlarmSupported;
    boolean isFTPSupported;

    /**
     * Search keys for the trunk and node constructor; they stay 0 after a failed name lookup.
     */
    int trunk;
    int node;

    /**
     * Filled from the subsystems column, separately from the is_alarmer flag.
     */
    int alarmSubsystems;
    
    boolean isTCLKAvailable;
    /**
     * Set to true only as the last step of a successful packNode.
     */
    boolean isValid;

    /**
     * Name lookup: trunk and node stay 0 until a row supplies them.
     */
    public NodeInfo(String nodeName) {
        this.nodeName = nodeName;
        packNode();
    }

    /**
     * nodeName stays null, which makes packNode search by trunk and node.
     */
    public NodeInfo(int trunk, int node) {
        this.trunk = trunk;
        this.node = node;
        packNode();
    }

    /**
     * Called only from the constructors. The names in the select list must match the names used in
     * the getString and getInt calls below, because every value is fetched by column name.
     */
    private void packNode() {
        String query_appdb = "select " +
        "node_name, " + "description, " + "location, " + "keeper_name, "
                + "keeper_email, " + "devname_read, " + "devname_set, "
                + "devname_tod, " + "devname_uptime, " + "devname_download, "
                + "devname_reboot, " + "system, " + "hardware, "
                + "software, " + "status, " + "area, " + "opsys, "
                + "is_front_end, " + "is_open_access, " + "is_console, "
                + "is_central, " + "is_subordinate, " + "is_alternate, "
                + "is_alarmer, " + "is_ftp_fe, " + "is_tclk_fe, " + "subsystems, "
                + "url, " + "ip_name, "
                + "trunk, " + "node " + "from appdb.johnson.acnet_view_node_info where ";
        String query_afifo = "select " +
        "node_name, " + "description, " + "location, " + "keeper_name, "
                + "keeper_email, " + "devname_read, " + "devname_set, "
                + "devname_tod, " + "devname_uptime, " + "devname_download, "
                + "devname_reboot, " + "system, " + "hardware, "
                + "software, " + "status, " + "area, " + "opsys, "
                + "is_front_end, " + "is_open_access, " + "is_console, "
                + "is_central, " + "is_subordinate, " + "is_alternate, "
                + "is_alarmer, " + "is_ftp_fe, " + "is_tclk_fe, " + "subsystems, "
                + "url, " + "ip_name, "
                + "trunk, " + "node " + "from johnson.acnet_view_node_info where ";
        // Only this query text is run; the where clause is appended to it below.
        String query = query_afifo;

        // A null nodeName selects the trunk/node search. The name is quoted through PQLQuote,
        // while trunk and node are ints and are appended directly.
        if (nodeName == null) {
            // Example: trunk 9 and node 4 append " trunk = 9 and node = 4" after "where ".
            query += " trunk = " + trunk + " and node = " + node;
        } else {
            query += " node_name = " + DbServer.PQLQuote(nodeName);
        }

        String url = "adbs";

        // A query error is only printed, not rethrown, so the constructor still returns and
        // isValid reports the outcome.
        CachedResultSet rset = null;
        try {
            rset = DbServer.getDbServer(url).executeQuery(query);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // rset is null when executeQuery threw or returned nothing. The string fields then stay
        // null, so their trimming getters would throw NullPointerException.
        if (rset == null) {
            // The message includes all three keys, so it shows the search made by either
            // constructor.
            System.out.println("Can not find node name = " + nodeName
                    + " trunk = " + trunk + " node " + node);
            isValid = false;
            return;
        }

        // Only the first row of the result is read.
        rset.next();

        // Name, trunk and node are overwritten from the row, so both constructors end with all
        // three filled in.
        nodeName = rset.getString("node_name");
        trunk = rset.getInt("trunk");
        node = rset.getInt("node");
        description = rset.getString("description");
        ipName = rset.getString("ip_name");
        location = rset.getString("location");
        keeperName = rset.getString("keeper_name");
        keeperEmail = rset.getString("keeper_email");
        timeOfDayDevice = rset.getString("devname_tod");
        readableDevice = rset.getString("devname_read");
        settableDevice = rset.getString("devname_set");
        uptimeDevice = rset.getString("devname_uptime");
        downloadDevice = rset.getString("devname_download");
        rebootDevice = rset.getString("devname_reboot");
        system = rset.getString("system");
        hardwarePlatform = rset.getString("hardware");
        softwarePlatform = rset.getString("software");
        status = rset.getString("status");
        area = rset.getString("area");
        OperatingSystem = rset.getString("opsys");
        // Flag columns mean true only when they equal 1. Any other value reads as false.
        isOpenAccess = (rset.getInt("is_open_access") == 1 ? true : false);
        isFrontEnd = rset.getInt("is_front_end") == 1;
        isAlarmSupported = rset.getInt("is_alarmer") == 1;
        isFTPSupported = rset.getInt("is_ftp_fe") == 1;
        alarmSubsystems = rset.getInt("subsystems");
        isTCLKAvailable = rset.getInt("is_tclk_fe") == 1;
        isValid = true;
    }

    public String getNodeName() {
        return nodeName;
    }

    public int getTrunk() {
        return trunk;
    }

    public int getNode() {
        return node;
    }

    /**
     * Each string getter trims blanks from both ends of the stored text.
     */
    public String getDescription() {
        return description.trim();
    }

    public String getIpName() {
        return ipName.trim();
    }

    public String getLocation() {
        return location.trim();
    }

    public String getKeeperName() {
        return keeperName.trim();
    }

    public String getKeeperEmail() {
        return keeperEmail.trim();
    }

    public String getTimeOfDayDevice() {
        return timeOfDayDevice.trim();
    }

    public String getReadableDevice() {
        return readableDevice.trim();
    }

    public String getSettableDevice() {
        return settableDevice.trim();
    }

    public String getUptimeDevice() {
        return uptimeDevice.trim();
    }

    public String getDownloadDevice() {
        return downloadDevice.trim();
    }

    public String getRebootDevice() {
        return rebootDevice.trim();
    }

    public String getSystem() {
        return system.trim();
    }

    public String getHardwarePlatform() {
        return hardwarePlatform.trim();
    }

    public String getSoftwarePlatform() {
        return softwarePlatform.trim();
    }

    public String getStatus() {
        return status.trim();
    }

    public String getArea() {
        return area.trim();
    }

    public String getOperatingSystem() {
        return OperatingSystem.trim();
    }
    
    /**
     * Returns the raw subsystems column as stored.
     */
    public int getSubSystems(){
        return alarmSubsystems;
    }

    public boolean isOpenAccess() {
        return isOpenAccess;
    }

    public boolean isFrontEnd() {
        return isFrontEnd;
    }

    public boolean isAlarmSupported() {
        return isAlarmSupported;
    }

    public boolean isFTPSupported() {
        return isFTPSupported;
    }

    public boolean isTCLKAvailable() {
        return isTCLKAvailable;
    }
    
    /**
     * A failed query does not throw from the constructor; this flag is how callers learn of it.
     */
    public boolean isValid() {
        return isValid;
    }
}
