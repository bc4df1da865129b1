/*
 * Reads, creates and updates privilege records for a data acquisition user. Account, node and
 * service privileges come from the privilege pool table joined with the console user and telephone
 * tables, and a row is inserted when none exists yet. Node privileges lose their unlock rights
 * unless the node's IP address matches a cached list of setting nodes. getByLoginServer decides
 * validity, ownership and a case flag for an account/node pair, and loginByKerberos reads that
 * case flag from the first element of the array it gets back. Static caches hold the setting-node
 * lists, application names and ids, and one ACNET connection that sendLogMsg reuses for its
 * setting log messages.
 */
package gov.velvetro.controls.daq.acquire;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetInterface;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.security.ConsoleUserDirectory;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.kerberos.KerberosLoginContext;

import java.io.Serializable;
import java.net.InetAddress;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteServer;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Every member is static, so callers use the class directly and all shared state lives in the
 * static caches below.
 */
public class PrivilegeFactory implements Serializable, DbServer.Constants {
    private static final long serialVersionUID = 1L;
    /**
     * Incremented on each getByLoginServer call; nothing in this class reads it.
     */
    public static int numGetByLoginServer = 0;
    /**
     * When true, pt() prints its trace lines to standard output.
     */
    public static boolean classBugs = false;
    /**
     * Incremented at the start of each sendLogMsg call, including calls that later return without
     * sending anything.
     */
    transient static int numSendMsg = 0;

    private static java.lang.String db_table = "appdb.jdoe.privilege_pool";
    private static java.lang.String db_table_P = "jdoe.privilege_pool";

    /**
     * Bits of the permissions word read by getUpdateSql: 0x4 sets default_unlocked, 0x8000 sets
     * off_site_allowed, and 0x2 clears allow_unlock.
     */
    public final static int mask_default_unlocked = 0x4;
    public final static int mask_off_site_allowed = 0x8000;
    public final static int mask_always_disable = 0x2;
    /**
     * The unlock period occupies the three bits under 0x38, and getUpdateSql maps 0x8, 0x18, 0x28
     * and 0x38 to unlock_time 10, 60, 480 and 1920, which match the names read as minutes (1920 =
     * 32 × 60).
     */
    public final static int mask_unlock_10m = 0x8;
    public final static int mask_unlock_1h = 0x18; //0b 0001 1000
    public final static int mask_unlock_8h = 0x28; //0b0010 1000
    public final static int mask_unlock_32h = 0x38; //0b 0011 1000
    /**
     * The application timeout occupies the bits under 0x7000, and getUpdateSql maps each of its
     * eight values to ap_timeout 0, 30, 60, 120, 240, 480, 960 or 1920.
     */
    public final static int ap_timeout_forever = 0x0;
    public final static int ap_timeout_30m = 0x1000;
    public final static int ap_timeout_1h = 0x2000;
    public final static int ap_timeout_2h = 0x3000;
    public final static int ap_timeout_4h = 0x4000;
    public final static int ap_timeout_8h = 0x5000;
    public final static int ap_timeout_16h = 0x6000;
    public final static int ap_timeout_32h = 0x7000;
    public final static int FOREVER = 0x7fffffff;

    private static Logger logger = Logger.getLogger("gov.velvetro.controls.daq.acquire");
    /**
     * Main class names recorded by getMainClassName, keyed by the trimmed account name followed
     * directly by the node name, with no separator.
     */
    private static HashMap<String, String> appNameMap = new HashMap<String, String>();
    /**
     * Application ids from the add_application query, keyed by "package_appName"; a lookup that
     * found no row is cached as 0 too, so it is not repeated.
     */
    private static HashMap<String, Integer> currentAppIdMap = new HashMap<String, Integer>();
    /**
     * Setting-node tables loaded once from setting_nodes, one for each isBelongSettingDomain
     * overload; each row holds the trimmed ip_name and the id column as a string, where "1" admits
     * a match and "0" with a wildcard excludes one. Nothing in this class resets them.
     */
    private static String[][] serverSetDomain, clientSetDomain;


    /**
     * Writes the static default fields of DaqWho, which all DaqWho objects share; getPrivileges
     * reads them, so this has to run first. Both lookups may insert a new privilege_pool row.
     */
    public static void getDefaultPrivileges(DaqWho _who) {
        // All reply to these messages return Privileges.
        DaqWho.defaultAccountPrivileges = getDefaultAccountPrivilege(_who.accountName);
        DaqWho.defaultNodePrivileges = getDefaultNodePrivilege(_who.nodeName, _who.accountName);
    }

    /**
     * Uses the console user id and node of the static default node privilege, so a null default
     * node privilege makes this throw.
     */
    public static void getPrivileges(DaqWho _who) {
        _who.accountPrivileges = getAccountPrivilege(DaqWho.defaultNodePrivileges.getPerson().getConsoleUserId());
        _who.nodePrivileges = getNodePrivilege(DaqWho.defaultNodePrivileges.getPerson().getConsoleUserId(), DaqWho.defaultNodePrivileges.getUserNode());
    }

    /**
     * Returns true for a caller in the same process (not an RMI remote object, or a DaqUser); for
     * a remote caller it takes the IP from the RMI reference and matches it against the
     * setting-node table. Any exception gives false.
     */
    public static boolean isBelongSettingDomain(DaqUserInterface _user) {
        int i;
        String currentIp = "";
        String now = "";


        try {
            now = _user.getUserNode().trim();
            try {

                // If the name does not resolve, the site domain suffix is replaced by ".dhcp" and
                // that name is looked up instead, e.g. "host" plus the suffix becomes "host.dhcp".
                // A name without the suffix makes substring throw, and the outer catch then
                // returns false.
                currentIp = InetAddress.getByName(now).getHostAddress();
            } catch (Exception e1) {
                String sb = now.substring(0, now.indexOf(".velvetro.gov")) + ".dhcp";
                System.out.println("dhcpNode=" + sb);
                currentIp = InetAddress.getByName(sb).getHostAddress();
            }
            // The address resolved here is only logged, but a failed lookup already ends in the
            // outer catch, so even a local caller gets false if its node name cannot be resolved.
            pt("\t\t-----1. node=" + now + " currentIp = " + currentIp);
            // color domain
            if (serverSetDomain == null) { //build buffer
                pt("rebuild server domain list");
                String sql = null;
                CachedResultSet rs = null;
                sql = "select * from jdoe.setting_nodes";
                rs = DbServer.getDbServer("adbs").executeQuery(sql);
                // The array is sized from the result set before it is filled, one row per
                // setting_nodes record, in the order the query returns them.
                serverSetDomain = new String[rs.size()][2];
                for (i = 0; i < serverSetDomain.length; i++) {
                    rs.next();
                    serverSetDomain[i][0] = rs.getString("ip_name").trim(); //ip_name
                    serverSetDomain[i][1] = rs.getInt("id") + ""; //yes_no
                }
            }

            // A local object gets true without any table check, so the table only matters for
            // remote callers.
            if (!(_user instanceof RemoteObject) || _user instanceof DaqUser) { //user and service are in same server
                return true;
            } else {
                String remoteref = ((RemoteObject) _user).getRef().remoteToString();
                pt("\t\tremoteref = " + remoteref);
                try {
                    currentIp = remoteref.substring(remoteref.indexOf("endpoint:[") + 10, remoteref.indexOf("](remote)"));
                    currentIp = currentIp.substring(0, currentIp.indexOf(":"));
                    now = InetAddress.getByName(currentIp).getHostName();
                    pt("\t\tcurrentIp = " + currentIp + " node = " + now);
                } catch (Exception ee) {
                    System.out.println("\t\tuser remote ref = " + remoteref);
                    System.out.println("\t\tcurrentIp = " + currentIp + " node = " + now);
                    ee.printStackTrace();
                    // If the reference text cannot be parsed, the declared node name and its
                    // forward lookup are used instead.
                    now = _user.getUserNode().trim();
                    currentIp = InetAddress.getByName(now).getHostAddress();
                }

                for (i = 0; i < serverSetDomain.length; i++) {
                    String ipName = serverSetDomain[i][0].trim();
                    String yn = serverSetDomain[i][1].trim();
                    if (ipName.endsWith("*")
                            && now.toUpperCase().startsWith(ipName.substring(0,
                            ipName.indexOf('*')).toUpperCase())
                            && yn.equals("0")) {
                        return false;
                    } else if (yn.equals("1")
                            && currentIp.startsWith(ipName.substring(0,
                            ipName.lastIndexOf('.') + 1)) && ipName.endsWith("*")) {
                        pt("\t\t--------is setting domain");
                        return true;
                    } else if (currentIp.trim().equals(ipName.trim()) && yn.equals("1")) {
                        return true;
                    }
                }
                // No row matched, so the remote node is outside the setting domain.
                return false;
            } //end of for RemoteObject
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(now + " is not in setting domain: " + e.getMessage() + " ip=" + currentIp);
        }
        return false;
    }


    /**
     * Same rules as the remote-user overload, but applied to the given node name and its resolved
     * IP, with its own cached copy of setting_nodes. The name rule compares against _node as
     * passed, not against a reverse-resolved name.
     */
    public static boolean isBelongSettingDomain(String _node) {
        CachedResultSet rs = null;
        String sql = null;
        int i;
        String currentIp = "";

        try {
            if (clientSetDomain == null) { //build buffer
                pt("rebuild client domain list");
                sql = "select * from jdoe.setting_nodes";
                rs = DbServer.getDbServer("adbs").executeQuery(sql);

                clientSetDomain = new String[rs.size()][2];
                for (i = 0; i < clientSetDomain.length; i++) {
                    rs.next();
                    clientSetDomain[i][0] = rs.getString("ip_name").trim(); //ip_name
                    clientSetDomain[i][1] = rs.getInt("id") + ""; //yes_no
                }
            }

            try {
                // Same ".dhcp" fallback as above; a node name without the site suffix makes
                // substring throw, which gives false.
                currentIp = InetAddress.getByName(_node.trim()).getHostAddress();
            } catch (Exception localException) {
                String sb = _node.substring(0, _node.indexOf(".velvetro.gov"));
                System.out.println("sb=" + sb + "  node=" + _node);
                currentIp = InetAddress.getByName(sb + ".dhcp").getHostAddress();
            }

            for (i = 0; i < clientSetDomain.length; i++) {
                String ipName = clientSetDomain[i][0].trim();
                String yn = clientSetDomain[i][1].trim();
                // Rows are checked in table order and the first hit returns; a deny row placed
                // after a matching allow row is never reached.
                if (ipName.endsWith("*")
                        && _node.toUpperCase().startsWith(ipName.substring(0,
                        ipName.indexOf('*')).toUpperCase())
                        && yn.equals("0")) {
                    pt("1.---------return false " + currentIp);
                    return false;
                } else if (yn.equals("1")
                        && currentIp.startsWith(ipName.substring(0, ipName.lastIndexOf('.') + 1))
                        && ipName.endsWith("*")) {
                    pt("\t\t2.--------is setting domain");
                    return true;
                } else if (currentIp.trim().equals(ipName.trim()) && yn.equals("1")) {
                    return true;
                }

            }
            pt("3.---------return false " + currentIp);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(_node + " is not in setting domain: " + e.getMessage() + " ip=" + currentIp);
        }
        return false;
    }

    /**
     * Returns null when no live node row exists for this console user and node, or when the query
     * fails. The node is matched both as given and without the site suffix; e.g. "host" plus the
     * suffix also matches a row stored as "host". The i > 0 check keeps a name that begins with
     * the suffix unchanged.
     */
    public static Privileges getNodePrivilege(int _consoleUserId, String _nodeName) {
        int i;
        Privileges result = null;
        // if result == null, wrong account privilege;
        String altName = _nodeName;
        i = _nodeName.indexOf(".velvetro.gov");
        if (i > 0) {
            altName = _nodeName.substring(0, i);
        }
        // The nested right joins keep every privilege row, even without a console user or
        // telephone entry, so the person columns may be null while the privilege columns are set.
        String mainSql = "SELECT c.full_name, p.*, t.email, t.id, t.ms, t.ext1, t.section" +
                " FROM accdb.console_user c" +
                " RIGHT JOIN  jdoe.telephone t" +
                " RIGHT JOIN  jdoe.privilege_pool p " +
                "   ON p.console_user_id = t.cu_console_user_id " +
                "   ON p.console_user_id = c.console_user_id" +
                " WHERE p.deleted=0 AND " +
                " p.privilege_type=" + DbServer.PQLQuote(Privileges.PRIVILEGE_NODE) + " AND " +
                " p.console_user_id = " + _consoleUserId +
                " AND (node_name=" + DbServer.PQLQuote(_nodeName) +
                " OR node_name=" + DbServer.PQLQuote(altName) + ")";

        try {
            pt("1.getNode() sql = " + mainSql);
            CachedResultSet rs = null;
            rs = DbServer.getDbServer("adbs").executeQuery(mainSql);
            // Only the first matching row is used if both name forms exist.
            if (rs.next()) { //if no matched privileges -- make no change.
                result = assemblePrivileges(rs);
                result.setUserNode(_nodeName);
                result.setApTimeout(rs.getInt("ap_timeout"));
                result.setCurrentUnlocked(rs.getInt("is_unlocked") == 1);
                // Flag columns count as true only when exactly 1.
                result.setDefaultUnlocked(rs.getInt("default_unlocked") == 1);
                result.setAllowUnlock(rs.getInt("allow_unlock") == 1);
                result.setOffsiteAllowed(rs.getInt("off_site_allowed") == 1);
                result.setUnlockTime(rs.getInt("unlock_time"));
                result.setOwnership(1);
                assemblePrivilegeMask(result, rs);
                result.setValid(true);
                // Outside the setting domain the node may not unlock, whatever the row says; the
                // same override appears in getDefaultNodePrivilege and processValidNodePriv.
                if (!isBelongSettingDomain(_nodeName)) {
                    result.setAllowUnlock(false);
                    result.setUnlockTime(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the console user has no live account row or the query fails. Its class
     * mask comes from console_user.classes, not from the per-bit pool columns that
     * assemblePrivilegeMask reads for node privileges.
     */
    public static Privileges getAccountPrivilege(int _consoleUserId) {
        CachedResultSet rs = null;
        // If result == null, wrong console_user_id
        String mainSql = "select c.*, p.account_name, p.entry_id, p.privilege_type, t.email, t.id, t.ms, t.ext1, t.section" +
                " FROM jdoe.privilege_pool p" +
                " RIGHT JOIN jdoe.telephone t" +
                " RIGHT JOIN accdb.console_user c " +
                "   ON c.console_user_id = t.cu_console_user_id " +
                "   ON c.console_user_id = p.console_user_id" +
                " WHERE p.deleted=0 AND" +
                " p.privilege_type=" + DbServer.PQLQuote(Privileges.PRIVILEGE_ACCOUNT) +
                " AND " +
                " c.console_user_id = " + _consoleUserId;
        Privileges result = null;
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(mainSql);
            if (rs.next()) { //if no matched privileges -- make no change.
                result = assemblePrivileges(rs);
                // Replaces the trimmed full name set by assemblePrivileges with the raw column
                // value.
                result.getPerson().setUserFullName(rs.getString("full_name"));
                result.setValid(true);
                result.setClassMask(rs.getInt("classes"));
                result.setPermissions(rs.getInt("permissions"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Finds the live account row for an account name and inserts a minimal one when none exists,
     * so a first login creates the record. The inserted row has no console user, which
     * updateAccountPrivilege fills in later.
     */
    public static Privileges getDefaultAccountPrivilege(String aName) {
        CachedResultSet rs = null;

        // The string replace gives the telephone table the same schema prefix as the other tables
        // in the query.
        String sql = "select p.*, t.*, c.classes, c.permissions, c.full_name FROM " +
                " accdb.console_user c" +
                " RIGHT JOIN zyuan.telephone t".replace("zyuan", "jdoe") +
                " RIGHT JOIN jdoe.privilege_pool p " +
                "   ON p.console_user_id = t.cu_console_user_id " +
                "   ON p.console_user_id = c.console_user_id" +
                " WHERE account_name = " + DbServer.PQLQuote(aName) + "  AND " +
                "deleted=0 AND privilege_type=" + DbServer.PQLQuote(Privileges.PRIVILEGE_ACCOUNT);
        Privileges result = null;
        try {//create a record
            rs = DbServer.getDbServer("adbs").executeQuery(sql);
            // A null or empty result leads to an insert of only the account name and type, with
            // the other columns left at their table defaults, followed by a requery so the row
            // comes back joined.
            if (rs == null || !rs.next()) {
                String insertSql = "insert into jdoe.privilege_pool" +
                        " (account_name,privilege_type)" +
                        " values (" + DbServer.PQLQuote(aName) +
                        "," + DbServer.PQLQuote(Privileges.PRIVILEGE_ACCOUNT) + " )";
                DbServer.getDbServer("adbs").executeUpdate(insertSql);
                logger.info("Insert new Account name" + aName);
                rs = DbServer.getDbServer("adbs").executeQuery(sql);
                rs.next();
            } //create an entry

            // Class mask and permissions come from the console_user columns of the joined row.
            result = assemblePrivileges(rs);
            result.setClassMask(rs.getInt("classes"));
            result.setPermissions(rs.getInt("permissions"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Always returns a Privileges object; when nothing is found or the query fails it stays blank.
     * Null names become empty and the site suffix is stripped from the node.
     */
    public static Privileges getDefaultServicePrivilege(String _serviceName, String _privilegeType, String _accountName, String _nodeName) {
        Privileges result = new Privileges();
        CachedResultSet rs = null;

        if (_nodeName == null) {
            _nodeName = "";
        }
        if (_accountName == null) {
            _accountName = "";
        }
        if (_nodeName.endsWith(".velvetro.gov")) {
            _nodeName = _nodeName.substring(0, _nodeName.indexOf(".velvetro.gov"));
        }

        // SIMILAR TO patterns are used: the node is wrapped in '%', so "host" also matches
        // "myhost2", while the account name is not wrapped, so an empty account matches only an
        // empty column.
        String sql = "select * from jdoe.privilege_pool where deleted=0 and " +
                "name similar to " + DbServer.PQLQuote(_serviceName.trim()) +
                " and privilege_type similar to " + DbServer.PQLQuote(_privilegeType.trim()) +
                " and node_name similar to " + DbServer.PQLQuote("%" + _nodeName.trim() + "%") +
                " and account_name similar to " + DbServer.PQLQuote(_accountName);

        pt("mainSql = \r\n" + sql);

        try {
            rs = DbServer.getDbServer("adbs").executeQuery(sql); //returns matched service
            if (rs != null) {
                // The cursor is rewound so the next() below reads the first row.
                rs.beforeFirst();
            }
            if (rs == null || !rs.next()) { //if no record for this entry service
                // When no row matches, the create_service database function is asked to create
                // one, and the query is run again; if it still finds nothing, the blank result is
                // returned.
                String createSql = "SELECT * FROM jdoe.create_service ( " + DbServer.PQLQuote(_serviceName) + "," +
                        DbServer.PQLQuote(_accountName) + "," + DbServer.PQLQuote(_nodeName) + "," + DbServer.PQLQuote(_privilegeType) + " ) ";

                logger.info("Insert new default serviec privileges, service:" + _serviceName + ",type:" + _privilegeType + ",account:" + _accountName + ",node:" + _nodeName);
                DbServer.getDbServer("adbs").execute(createSql);
                rs = DbServer.getDbServer("adbs").executeQuery(sql);
                if (!rs.next()) {
                    return result;
                }
            }

            result.getPerson().setConsoleUserId(rs.getInt("console_user_id"));
            result.getPerson().setAccountName(rs.getString("account_name"));
            result.getPerson().setKerberosName(rs.getString("name"));
            result.setEntityId(rs.getInt("entry_id"));
            result.setUserNode(rs.getString("node_name"));
            result.setAllowUnlock(rs.getInt("allow_unlock") == 1 ? true : false);
            result.setApTimeout(rs.getInt("ap_timeout"));
            result.setDefaultUnlocked(rs.getInt("default_unlocked") == 1 ? true : false);
            result.setCurrentUnlocked(rs.getInt("is_unlocked") == 1 ? true : false);
            result.setOffsiteAllowed(rs.getInt("off_site_allowed") == 1 ? true : false);
            result.setUnlockTime(rs.getInt("unlock_time"));
            result.setPrivilegeType(rs.getString("privilege_type"));

            // Unlike the account privilege, the service class mask is built from the per-bit pool
            // columns.
            assemblePrivilegeMask(result, rs);
        } catch (Exception e) {
            System.out.println("mainSql = " + sql);
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Null account or node privileges contribute empty names, which getDefaultServicePrivilege
     * turns into an empty account pattern and a node pattern of "%%".
     */
    public static Privileges getServicePrivilege(String _serviceName, String _privilegeType, Privileges _accountPrivilege, Privileges _nodePrivilege) {
        String accountName = "";
        String nodeName = "";
        if (_accountPrivilege != null) {
            accountName = _accountPrivilege.getPerson().getAccountName();
        }
        if (_nodePrivilege != null) {
            nodeName = _nodePrivilege.getUserNode();
        }
        return getDefaultServicePrivilege(_serviceName, _privilegeType, accountName, nodeName);
    }

    /**
     * Finds or creates the node privilege row for an account on a node and returns it. A row that
     * existed before the call and has a nonzero console user is marked valid and owned; a newly
     * created row is returned invalid. Returns null only if an exception occurs before the row is
     * read.
     */
    public static Privileges getDefaultNodePrivilege(String _nodeName, String _accountName) {
        CachedResultSet rs = null;
        String sql = null;
        boolean isLoopback = false;

        try {
            // getClientHost throws when this is not running inside an RMI call; the catch leaves
            // isLoopback false. A caller on this host's own address counts as loopback.
            String caller = RemoteServer.getClientHost();
            java.net.InetAddress hostName = InetAddress.getLocalHost();
            String myIp = hostName.getHostAddress().trim();
            if (myIp.trim().equals(caller.trim())) {
                isLoopback = true;
            }
        } catch (Exception e) {
            System.out.println("get exception " + e.toString());
        }

        // Three spellings are searched: the name as given, the name with the site suffix appended,
        // and the name with the suffix removed.
        _nodeName = _nodeName.trim();
        String node2 = _nodeName;
        int i = _nodeName.indexOf(".velvetro.gov");
        if (i > 0) {
            node2 = _nodeName.substring(0, i);
        }
        Privileges result = null;
        boolean isFirstEntry = false;
        sql = "SELECT p.*, t.*, c.* " +
                " FROM accdb.console_user c " +
                " RIGHT JOIN jdoe.telephone t " +
                " RIGHT JOIN jdoe.privilege_pool p " +
                "   ON  p.console_user_id = t.cu_console_user_id " +
                "   ON  p.console_user_id = c.console_user_id " +
                " WHERE " +
                "(node_name=" + DbServer.PQLQuote(_nodeName) +
                "     OR node_name=" + DbServer.PQLQuote(_nodeName + ".velvetro.gov") +
                "     OR node_name=" + DbServer.PQLQuote(node2) + ")" +
                " AND " +
                "deleted=0 " +
                " AND" +
                " account_Name=" + DbServer.PQLQuote(_accountName) + " AND privilege_type='Node'";

        pt(
                "\r\n\r\n 2.getDefaultNode() sql=" + sql);
        try { // first search log for node and user,
            rs = DbServer.getDbServer("adbs").executeQuery(sql);
            pt("select rs.size=" + rs.size());
            // No row found, so this is the node's first entry for this account.
            if (rs == null || !rs.next()) { // if not, create log of user,
                isFirstEntry = true;
                String insertSql = "insert into jdoe.privilege_pool" +
                        " (node_name,account_name,privilege_type)" +
                        " values (" + DbServer.PQLQuote(_nodeName) + "," + DbServer.PQLQuote(_accountName) +
                        "," + DbServer.PQLQuote(Privileges.PRIVILEGE_NODE) + ")";
                // For a loopback caller, the scf_ownership database function replaces the plain
                // insert, with the account name passed in both its first and third positions.
                if (isLoopback) {
                    insertSql = "SELECT * FROM jdoe.scf_ownership (" +
                            DbServer.PQLQuote(_accountName) + "," +
                            DbServer.PQLQuote(_nodeName) + "," +
                            DbServer.PQLQuote(_accountName) + " )";
                }

                pt("sql2=" + insertSql);

                DbServer.getDbServer("adbs").execute(insertSql);
                logger.info("Insert default node privilege, node:" + _nodeName + ",account:" + _accountName);
                // Requery so the new row is read together with its joined person columns.
                rs = DbServer.getDbServer("adbs").executeQuery(sql);
                rs.next();
            }

            result = assemblePrivileges(rs);
            result.setUserNode(rs.getString("node_name"));
            result.setApTimeout(rs.getInt("ap_timeout"));
            result.setCurrentUnlocked(rs.getInt("is_unlocked") == 1);
            result.setDefaultUnlocked(rs.getInt("default_unlocked") == 1);
            result.setAllowUnlock(rs.getInt("allow_unlock") == 1);
            result.setOffsiteAllowed(rs.getInt("off_site_allowed") == 1);
            result.setUnlockTime(rs.getInt("unlock_time"));
            assemblePrivilegeMask(result, rs);

            // Validity needs an existing row and a console user id other than 0; isFirstEntry
            // forces false even if scf_ownership already filled in a console user.
            if (!isFirstEntry && result.getPerson().getConsoleUserId() != 0) { // if have a valid user and ks_name
                result.setValid(true);
                result.setOwnership(1);
            } else {
                result.setValid(false);
            }
            if (!isBelongSettingDomain(_nodeName)) {
                result.setAllowUnlock(false);
                result.setUnlockTime(0);
            }
        } //end of try
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void serviceLogin(DaqWho _who) {
    }

    /**
     * Finds a cached Kerberos ticket, compares its principal with the requested account name, and
     * passes both privileges to the data acquisition agent. Returns null when no ticket is found
     * or the agent call throws. When the agent reports an invalid result, the method shows a
     * dialog for the case flag, disconnects all users and exits the JVM, so an invalid array is
     * never returned.
     */
    public static Privileges[] loginByKerberos(DataAcquisitionInterface userAgent, Privileges who, Privileges what) { // serviceAccountPrivileges, serviceNodePrivileges
        String localName = what.getPerson().getAccountName().trim();
        boolean isHere = false;
        System.out.println("System is looking for cached tickets, please wait ...... ");
        System.out.println("Who's calling this? Here you go: ");

        String kerberosName = "";

        Privileges[] laRet = null;
        boolean isKerberized = false;

        KerberosLoginContext lc = KerberosLoginContext.getInstance();

        try {
            // CALL LOGIN FOR THE STANDARD Java AUTHORIZATION
            lc.login();

            // IF SUCCESS, ONE CAN GET LOGIN USER'S NAME
            try {
                // The principal is read inside the inner try so the finally block logs out after a
                // successful login, whether or not reading the name fails.
                kerberosName = lc.getPrincipal().getName();

                // strip off the realm from the login user name
                if (kerberosName.indexOf('@') > 0) {
                    // The realm is dropped, e.g. "user@REALM" becomes "user".
                    kerberosName = kerberosName.substring(0, kerberosName.indexOf('@'));
                }

                // return a valid user
                isKerberized = true;
                System.out.println("Authentication succeeded! Find cached Kerberos ticket.");
            } finally {
                // ALWAYS LOGOUT FROM JAAS
                lc.logout();
            }
        } catch (Exception e) { // unable to find local kerberos account
            // A login failure lands here, and the method then returns null.
            System.out.println("Warning! Cached kerberos tickets did not exist. " + e.getMessage());

            // not authenticated
            isKerberized = false;
        }

        // if not authenticated by kerberos, return null
        if (isKerberized == false) {
            System.out.println("\t\tCAN NOT FIND VALID KERBEROS TICKETS.");
            System.out.println("\t\tTRY AGAIN AFTER KERBEROS LOGIN OR CALL JANE DOE AT 555-0100.");
            return null;
        }

        // Ownership 1 means the ticket holder is the requested account (ignoring case); 2 means
        // someone else is acting for that account.
        if (kerberosName.equalsIgnoreCase(localName)) {
            isHere = true;
        } else {
            isHere = false;
        }
        who.setOwnership(isHere ? 1 : 2);
        who.getPerson().setKerberosName(kerberosName);
        who.getPerson().setAccountName(what.getPerson().getAccountName());

        try {
            // The agent fills the case flag in element 0 and decides validity; element 0 must be
            // present because it is read below without a check.
            laRet = userAgent.establishResponsibility(who, what);
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return null;
        }
        pt("isvalid = " + laRet[0].isValid());
        pt("case # = " + laRet[0].getCaseFlag());

        if (laRet[0].isValid() == false) {
            // Case 1 means no console account, case 2 means another user owns the node (that
            // owner's Kerberos name is shown), and case 3 means no privileges. Any other flag
            // exits without a dialog.
            switch (laRet[0].getCaseFlag()) {
                case 1:
                    pt("Case 1 from PrivilegeFactory.loginByKerberos()");
                    String msg = "You don't have a valid console account.\r\n" +
                            "Contact John Roe to create one.\r\n" +
                            "System will be shut down.";
                    JOptionPane.showMessageDialog(null, msg);
                    break;

                case 2:
                    pt("Case 2 from PrivilegeFactory.loginByKerberos()");
                    JOptionPane.showMessageDialog(null,
                            "This machine is owned by " + laRet[0].getPerson().getKerberosName() +
                                    ".System will be shut down.");
                    break;
                case 3:
                    pt("Case 3 from PrivilegeFactory.loginByKerberos()");
                    JOptionPane.showMessageDialog(null, "No privileges for you." +
                            "Contact Alex Smith." +
                            "System will be shut down.");
                    break;
                default:
            }
            // Users are disconnected before the exit so their connections are closed first.
            DaqUser.disconnectAll();
            System.exit(0);
        }
        return laRet;
    } //end of loginByKerberos()

    /**
     * Marks a privilege valid and copies the person details, class mask and permissions from the
     * directory template onto it; copy keeps its own node, entry id and flags. The setting-domain
     * check uses copy's node.
     */
    private static void processValidNodePriv(Privileges copy, Privileges original) {
        // copy class and permission mask to nodePrivelege
        copy.setValid(true);
        copy.getPerson().setEmailAddress(original.getPerson().getEmailAddress());
        copy.getPerson().setFermiId(original.getPerson().getFermiId());
        copy.getPerson().setMailStation(original.getPerson().getMailStation());
        copy.getPerson().setKerberosName(original.getPerson().getKerberosName());
        copy.getPerson().setPhoneExtension(original.getPerson().getPhoneExtension());
        copy.getPerson().setSection(original.getPerson().getSection());
        copy.getPerson().setConsoleUserId(original.getPerson().getConsoleUserId());
        copy.getPerson().setUserFullName(original.getPerson().getUserFullName());
        copy.setClassMask(original.getClassMask());
        copy.setPermissions(original.getPermissions());
        if (!isBelongSettingDomain(copy.getUserNode())) {
            copy.setAllowUnlock(false);
            copy.setUnlockTime(0);
        }
    }

    /**
     * Only when the account row has no console user or no Kerberos name is it bound to the person
     * of the first argument. The method rewrites the row's identity and its class columns for that
     * entry, then reloads the row. In every case the returned privilege is given the first
     * argument's node.
     */
    private static Privileges updateAccountPrivilege(Privileges nodePrivilege, Privileges accountPrivilege) {
        String q = "";
        if (accountPrivilege.getPerson().getConsoleUserId() == 0 || accountPrivilege.getPerson().getKerberosName() == null || accountPrivilege.getPerson().getKerberosName().trim().equals("")) {

            // The identity update runs before the class update so the reloaded row reflects both.
            q = "update jdoe.privilege_pool " +
                    "set console_user_id = " + (nodePrivilege.getPerson().getConsoleUserId()) +
                    ", name = " + DbServer.PQLQuote(nodePrivilege.getPerson().getKerberosName()) +
                    ", account_name = " + DbServer.PQLQuote(nodePrivilege.getPerson().getAccountName()) +
                    " where entry_id = " + accountPrivilege.getEntityId();

            pt("update account sql = " + q);

            try {
                DbServer.getDbServer("adbs").executeUpdate(q);
                CachedResultSet rs2 = null;
                q = "select classes,permissions from accdb.console_user where console_user_id=" +
                        nodePrivilege.getPerson().getConsoleUserId();
                rs2 = DbServer.getDbServer("adbs").executeQuery(q);
                if (rs2.next()) {
                    q = getUpdateSqlByEntry(nodePrivilege.getPerson().getConsoleUserId(),
                            rs2.getInt("classes"),
                            rs2.getInt("permissions"),
                            accountPrivilege.getEntityId());
                    DbServer.getDbServer("adbs").executeUpdate(q);
                }

                // Reloading returns the stored state, including the class mask from console_user,
                // instead of the object passed in.
                accountPrivilege = getAccountPrivilege(nodePrivilege.getPerson().getConsoleUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } // end of accountPrivileges update
        accountPrivilege.setUserNode(nodePrivilege.getUserNode());
        return accountPrivilege;
    }

    /**
     * Writes the person's console user, Kerberos name and account onto this node entry, then
     * copies that console user's classes and permissions into the class columns of the same entry.
     * Failures are printed and ignored.
     */
    private static void updateOwnership(Privileges nodePrivileges) {

        try {
            String q = "update jdoe.privilege_pool" +
                    " set console_user_id = " + (nodePrivileges.getPerson().getConsoleUserId()) +
                    ",name = " + DbServer.PQLQuote(nodePrivileges.getPerson().getKerberosName()) +
                    ",account_name = " + DbServer.PQLQuote(nodePrivileges.getPerson().getAccountName()) +
                    " where entry_id = " + (nodePrivileges.getEntityId());

            DbServer.getDbServer("adbs").executeUpdate(q);
            CachedResultSet rs2 = null;
            q = "select classes,permissions from accdb.console_user where console_user_id=" +
                    nodePrivileges.getPerson().getConsoleUserId();
            rs2 = DbServer.getDbServer("adbs").executeQuery(q);
            if (rs2.next()) {
                q = getUpdateSqlByEntry(nodePrivileges.getPerson().getConsoleUserId(),
                        rs2.getInt("classes"),
                        rs2.getInt("permissions"),
                        nodePrivileges.getEntityId());
                DbServer.getDbServer("adbs").executeUpdate(q);
            }

            // Only the last statement built is logged: the class update if it ran, otherwise the
            // ownership update.
            pt("update node ownership sql = " + q);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decides the login outcome for an account/node pair and returns {accountPrivilege,
     * nodePrivilege}, where element 1 may be replaced by an updated account privilege.
     * accountPrivilege starts invalid and is made valid only on the visitor, claim or
     * existing-owner paths. Failures leave case flag 1 or 2 on it.
     */
    public static Privileges[] getByLoginServer(Privileges accountPrivilege, Privileges nodePrivilege) {
        String mainSql;
        accountPrivilege.setValid(false);

        boolean isOwner = (accountPrivilege.getOwnership() == 1 ? true : false);
        String kerberosName = accountPrivilege.getPerson().getKerberosName();
        int _privilege_template_console_user_id = 0;
        pt(
                "1.UserPrivileges.getByLoginServer()-- VMS username == " + kerberosName);
        numGetByLoginServer++;

        // in case of different ways to display names, we use console_user_id
        String userNode = accountPrivilege.getUserNode();
        // The directory template supplies the real console user id and privileges for the Kerberos
        // name; an id of 0 means the name is not a console account.
        Privileges templatePrivileges = ConsoleUserDirectory.getEntryByKerberos(kerberosName).getPrivileges();
        _privilege_template_console_user_id = templatePrivileges.getPerson().getConsoleUserId();

        Privileges[] rLa = new Privileges[2];

        rLa[0] = accountPrivilege;
        rLa[1] = nodePrivilege;

        pt(
                "2.UserPrivileges.getByLoginServer()-- userNode_userId == " + userNode + "_" + _privilege_template_console_user_id);

        // MOST COMMON CAUSE FOR THIS CONDITION IS CONSOLE ACCOUNT IS
        // NOT LISTED
        if (_privilege_template_console_user_id == 0) {
            pt(
                    "3.UserPrivileges.getByLoginServer()-- case 1 inValid");

            accountPrivilege.setCaseFlag(1);
            return rLa;
        }

        // a visitor gets the node privileges without taking ownership
        if (!isOwner) {
            pt(
                    "4.UserPrivileges.getByLoginServer()-- valid");

            processValidNodePriv(accountPrivilege, templatePrivileges);
            accountPrivilege.setOwnership(2);
            rLa[1] = updateAccountPrivilege(accountPrivilege, nodePrivilege);
            return rLa;
        }

        CachedResultSet rs;
        pt(
                "5.UserPrivileges.getByLoginServer()-- case 5 ");
        // Looks for other live rows on the same node, leaving out this entry, to see whether
        // someone else has already claimed it.
        mainSql =
                "select p.*, c.name as cu_name" +
                        " FROM accdb.console_user c" +
                        " RIGHT JOIN  jdoe.privilege_pool p " +
                        "   ON p.console_user_id = c.console_user_id" +
                        " WHERE p.node_name = " + DbServer.PQLQuote(userNode) +
                        " and p.deleted = 0 and entry_id <> " + accountPrivilege.getEntityId();

        try {
            rs = DbServer.getDbServer("adbs").executeQuery(mainSql);
            // The node can be claimed when no other row exists or this entry has no console user
            // yet; the claim is written to the table by updateOwnership.
            if (rs.size() == 0 || accountPrivilege.getPerson().getConsoleUserId() == 0) {
                //empty query, the ownership of this node can be claimed.
                pt(
                        "6.UserPrivileges.getByLoginServer()-- case 6 ");

                processValidNodePriv(accountPrivilege, templatePrivileges);
                accountPrivilege.setOwnership(1);
                updateOwnership(accountPrivilege);
                rLa[1] = updateAccountPrivilege(accountPrivilege, nodePrivilege);
                return rLa;
            }
            pt(
                    "7.UserPrivileges.getByLoginServer()-- case 7 sql = " + mainSql);
            // This entry already belongs to a different, nonzero console user, so the login is
            // refused with case 2.
            if ( (accountPrivilege.getPerson().getConsoleUserId() !=
                    _privilege_template_console_user_id) &&
                    (accountPrivilege.getPerson().getConsoleUserId() != 0)) {
                accountPrivilege.setCaseFlag(2);
                return rLa;
            }
            // Another row on the node belongs to a different, nonzero console user. The owner's
            // name (the pool's name column, else the console user name) is stored on the account
            // privilege so a caller can report who owns the node.
            if ( ( ( (Integer) rs.get("console_user_id")).intValue() !=
                    _privilege_template_console_user_id) &&
                    (((Integer) rs.get("console_user_id")).intValue() != 0)) {
                String n = rs.get("name") != null ? (String) rs.get("name") :
                        (String) rs.get("cu_name");
                pt(
                        "8.UserPrivileges.getByLoginServer()-- case 8.1 ");

                accountPrivilege.setCaseFlag(2);
                accountPrivilege.getPerson().setKerberosName(n.trim());
                return rLa;
            }
            pt(
                    "9.UserPrivileges.getByLoginServer()-- case 9 ");

            // The node is already owned by this same console user: valid and ownership 1, with no
            // ownership rewrite.
            processValidNodePriv(accountPrivilege, templatePrivileges);
            accountPrivilege.setOwnership(1);
            rLa[1] = updateAccountPrivilege(accountPrivilege, nodePrivilege);
            return rLa;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            pt(
                    "10.UserPrivileges.getByLoginServer()-- case 10 ");

        }
        // After an exception, the array is returned with accountPrivilege still invalid and its
        // case flag unchanged.
        return rLa;
    }

    /**
     * Uses the outermost stack frame. If it is a main method, its class name is returned and
     * stored under the account and node; if the outermost class name contains "JobRecovery" after
     * its first character, the stored name is returned with a "JobRecovery_" prefix. Otherwise it
     * returns "unknow".
     */
    public static String getMainClassName(DaqWho _who) {
        String ret = "unknow";
        StackTraceElement[] callerStack = (new Exception()).getStackTrace();
        if (callerStack.length > 0 &&
                callerStack[callerStack.length - 1].getMethodName().equalsIgnoreCase("main")) {
            ret = callerStack[callerStack.length - 1].getClassName();
            appNameMap.put(_who.accountName.trim() + _who.nodeName, ret);
        }
        else if (callerStack.length > 0 &&
                callerStack[callerStack.length - 1].getClassName().indexOf("JobRecovery") > 0) {
            ret = "JobRecovery_" + appNameMap.get(_who.accountName.trim() + _who.nodeName);
            if (ret == null) {
                ret = "unknow";
            }
        }
        return ret;
    }

    /**
     * Returns the database id of the running application, or 0 when no name can be found or any
     * step throws. Names are chosen in this order: the application framework's main class and
     * package, then an explicit _appName with the user's node, then a main method at the bottom of
     * the stack, then the service privilege's Kerberos name, then the framework service name. Ids
     * are cached per "package_app" key.
     */
    public static int getCurrentAppId(DaqUser _user, String _appName) {
        pt("--------getCurrentAppId " + _appName);
        int ret = 0;
        String appName = "", nodeName = "";
        ApplicationManager am = ApplicationManager.getSharedInstance();
        try {
            DaqWho who = _user.getUserWho();

            if (am != null) {
                nodeName = ApplicationManager.getMainClass().getPackage().getName();
                appName = ApplicationManager.getMainClass().getName();
            }
            else if (_appName != null && _appName.trim().length() > 0) {
                appName = _appName;
                nodeName = who.getNodeName();
            }
            else {
                StackTraceElement[] callerStack = (new Exception()).getStackTrace();
                if (callerStack.length > 0 &&
                        callerStack[callerStack.length - 1].getMethodName().equalsIgnoreCase("main")) {
                    // Here the application name is the source file name and the "node" is the
                    // package of the main class; a class in the default package has no '.', so
                    // substring throws and 0 is returned.
                    appName = callerStack[callerStack.length - 1].getFileName();
                    String aClassName = callerStack[callerStack.length - 1].getClassName();
                    nodeName = aClassName.substring(0, aClassName.lastIndexOf('.'));
                }

                else if (who.servicePrivileges != null || who.isWebApplication) {
                    appName = who.getServicePrivileges().getPerson().getKerberosName();
                    nodeName = who.getNodeName();
                }
                else if (who.isApplicationFramework) {
                    appName = who.getServiceName();
                    nodeName = who.getNodeName();
                }
                else {
                    nodeName = "";
                    appName = "";
                }
            }
            // Both names empty means the caller could not be identified, so 0 is returned without
            // a database call or cache entry.
            if (appName.trim().equals("") && nodeName.trim().equals("")) //from jar with invalid caller
                return ret;

            // A dotted name containing "gov" is cut to its last segment, e.g. "gov.a.b.MyApp"
            // becomes "MyApp", so class names and simple names share a key.
            if (appName.indexOf("gov") >= 0 && appName.indexOf('.') != -1) {
                appName = appName.substring(appName.lastIndexOf('.') + 1);
            }

            String key = nodeName.trim() + "_" + appName.trim();
            Object obj = currentAppIdMap.get(key);
            if (obj != null) {
                pt("--------find cached " + appName);
                return ( (Integer) obj).intValue();
            }

            CachedResultSet rs = null;
            String sql = null;
            // The add_application function is expected to return a row with app_id for the name
            // pair; with no row, ret stays 0 and 0 is cached.
            sql = "SELECT * FROM  jdoe.add_application (" + DbServer.PQLQuote(appName) + "," +
                    DbServer.PQLQuote(nodeName) + " )";
            rs = DbServer.getDbServer("adbs").executeQuery(sql);
            if (rs.next()) {
                ret = rs.getInt("app_id");
            }

            currentAppIdMap.put(key, new Integer(ret));
            pt(
                    "-------get id=" + ret + " size=" + currentAppIdMap.size() + " key=" + key);
        }
        catch (Exception e) {
            // any failure leaves the application id at 0
        }
        return ret;
    }

    /**
     * Switches the pt() trace output on or off for the whole process, because the flag is static.
     */
    public static void setClassBugs(boolean b) {
        classBugs = b;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Looks up an active console user with a live privilege row by Kerberos name. Only the first
     * row is used, and an unknown name or failed query gives an empty Person instead of null.
     */
    public static Person getPersonByKerberosName(String n) {
        String msql = "select c.name,c.console_user_id,c.full_name,c.phone_ext," +
                "p.account_name," +
                "t.email,t.id,t.section,t.ms FROM jdoe.telephone t " +
                "RIGHT JOIN jdoe.privilege_pool p " +
                "RIGHT JOIN accdb.console_user c " +
                "   ON c.console_user_id = p.console_user_id " +
                "    ON c.console_user_id = t.cu_console_user_id " +
                " WHERE c.inactive=0 and p.deleted=0 and c.name=" + DbServer.PQLQuote(n);
        CachedResultSet rs = null;
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(msql);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return packPerson(rs);
    }

    /**
     * Fills a Person from the first row only. Unlike assemblePrivileges, the phone extension comes
     * from console_user.phone_ext and the strings are not trimmed.
     */
    private static Person packPerson(CachedResultSet rs) {
        Person ret = new Person();

        if (rs != null && rs.next()) {
            ret.setAccountName(rs.getString("account_name"));
            ret.setConsoleUserId(rs.getInt("console_user_id"));
            ret.setEmailAddress(rs.getString("email"));
            ret.setFermiId(rs.getString("id"));
            ret.setKerberosName(rs.getString("name"));
            ret.setMailStation(rs.getString("ms"));
            ret.setPhoneExtension(rs.getString("phone_ext"));
            ret.setSection(rs.getString("section"));
            ret.setUserFullName(rs.getString("full_name"));
        }
        return ret;
    }

    /**
     * Same lookup keyed by console user id; an unknown id gives an empty Person.
     */
    public static Person getPersonById(int userId) {
        String msql = "select c.name,c.console_user_id,c.full_name,c.phone_ext," +
                "p.account_name," +
                "t.email,t.id,t.section,t.ms FROM " +
                " jdoe.telephone t RIGHT JOIN jdoe.privilege_pool p RIGHT JOIN accdb.console_user c " +
                "   ON c.console_user_id = p.console_user_id " +
                "    ON c.console_user_id = t.cu_console_user_id " +
                " WHERE c.inactive=0 and p.deleted=0 and c.console_user_id=" + userId;
        CachedResultSet rs = null;

        try {
            rs = DbServer.getDbServer("adbs").executeQuery(msql);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packPerson(rs);
    }

    /**
     * Sends one ACNET message to SETSDB listing the settings in v, headed by the user, node and
     * log text. Items marked for delete are removed from the caller's vector as a side effect.
     * When no setting remains, nothing is sent. Failures are printed and the message is dropped.
     */
    public static void sendLogMsg(Privileges _userWho, Vector<WhatDaq> v, String _logInfo) {
        int caseFlag;
        String reqName, nodeName;
        int messageLength = 0;
        AcnetMessage amsg = null;

        try {
            numSendMsg++;
            pt("------1. send new msg to SETSDB = " + numSendMsg);
            // A null user gives case flag 0, empty names and console user id 0 in the message.
            if (_userWho == null) {
                caseFlag = 0;
            }
            else {
                caseFlag = _userWho.getCaseFlag();
            }
            int fixLength = 24;

            reqName = (_userWho == null) ? "" : _userWho.getPerson().getAccountName().trim();
            nodeName = (_userWho == null) ? "" : _userWho.getUserNode().trim();
            int opAsciiLength = (_logInfo == null) ? 0 : _logInfo.trim().length();
            int reqNameLen = reqName.length();
            int reqNodeLen = nodeName.length();
            // Sizing example with empty log text, node "host", account "abc" and one 4-byte
            // setting: 24 + (0+3+4+3+4) = 38, plus 14 per setting gives 52, which is already even.
            // The buffer is 52 − 2 = 50 bytes: a 26-byte header, three length-prefixed strings
            // (1+0, 1+4, 1+3) and one 14-byte setting record.
            messageLength = fixLength + (opAsciiLength + reqNameLen + reqNodeLen + 3 + 4);

            Iterator<WhatDaq> it = v.iterator();
            short countSetting = 0;
            // Deleted items are removed during this pass so the second pass walks only live items
            // and v.size() matches the iterator.
            while (it.hasNext()) {
                WhatDaq aDi = it.next();
                if (aDi.isMarkedForDelete()) {
                    it.remove();
                }
                else if (aDi.getSetting() != null) {
                    countSetting++;
                }
            }

            if (countSetting == 0) {
                return;
            }

            messageLength += (4 + 2 + 4 + 2 + 2) * countSetting;
            // An odd total is rounded up to the next even number.
            if (messageLength % 2 != 0) {
                messageLength++;
            }

            // Header order: a fixed short and a zero int, the current time in epoch milliseconds,
            // the console user id, the setting count and the case flag. Then come the log text,
            // node and account name, each preceded by a one-byte length.
            amsg = new AcnetMessage(messageLength - 2);
            amsg.putNextShort( (short) 1000);
            amsg.putNextInt(0);
            amsg.putNextLong((new Date()).getTime());
            amsg.putNextInt( (_userWho == null) ? 0 : _userWho.getPerson().getConsoleUserId());
            amsg.putNextInt(countSetting);

            amsg.putNextInt(caseFlag);
            amsg.putNextByte( (byte) opAsciiLength);
            if (_logInfo != null) {
                amsg.putNextBytes(_logInfo.getBytes(), opAsciiLength);
            }
            amsg.putNextByte((byte) reqNodeLen);
            amsg.putNextBytes(nodeName.getBytes(), reqNodeLen);
            amsg.putNextByte((byte) reqNameLen);
            amsg.putNextBytes(reqName.getBytes(), reqNameLen);

            it = v.iterator();

            // Each setting record is its di/pi int, a short length, an int offset and up to 4 data
            // bytes; items without a setting are skipped.
            for (int i = 0; i < v.size(); i++) {
                WhatDaq aDi = it.next();
                if (aDi.getSetting() != null) {
                    pt("\t\tUserSettingSource di = " + aDi.getDeviceIndex());
                    amsg.putNextInt(aDi.getDiPi());
                    // A property index outside 0 to 19 is only logged; the item is still sent.
                    if (aDi.getPropertyIndex() > 19 || aDi.getPropertyIndex() < 0) {
                        pt(
                                new Date().toString() + " PrivilegeFactory.sendLogMsg() get invalid pi = " + aDi.getPropertyIndex() + " device=" + aDi.getDeviceName());
                    }
                    amsg.putNextShort( (short) aDi.getLength());
                    amsg.putNextInt(aDi.getOffset());
                    try {
                        // A setting of 4 bytes or fewer is written using the item's length, and a
                        // longer setting is cut to its first 4 bytes. A write failure prints the
                        // item and returns without sending.
                        if (aDi.getSetting().length <= 4) {
                            amsg.putNextBytes(aDi.getSetting(), aDi.getLength());
                        }
                        else {
                            amsg.putNextBytes(aDi.getSetting(), 4);
                        }
                    }
                    catch (Exception e) {
                        System.out.println("PrivilegeFactory: " + aDi.toString());
                        System.out.println("PrivilegeFactory: " + aDi.getSetting());
                        System.out.println("PrivilegeFactory, wlen: " + aDi.getLength() +
                                ", sLen: " + aDi.getSetting().length);
                        System.out.println("PrivilegeFactory, msg: " + amsg.toString());
                        e.printStackTrace();
                        return;
                    }
                }

            } //end of for

            // The shared connection is opened on first use and reopened after it becomes invalid;
            // an invalid one is disconnected first.
            if (acnetConnection == null || !acnetConnection.isValid()) {
                if (acnetConnection != null) {
                    pt(
                            "acnetconnection is invalid, disconnect it ...");
                    acnetConnection.disconnect();
                }
                acnetConnection = AcnetInterface.connect("SETSVR");
            }

            pt(
                    "\t\tmessage = " + amsg.toString());
            // Sending under the connection's lock keeps concurrent callers from transmitting on it
            // at the same moment.
            synchronized (acnetConnection) {
                acnetConnection.acnetSendUSM("SETSDB", "SETSDB",
                        amsg.getMessage(), messageLength - 2, 0).transmit();
            }

        } //end of try
        catch (Exception _e) {
            System.out.println("1.Exception! PrivilegeFactory.sendLogMSG()" + _userWho);
            _e.printStackTrace();
        }
    }

    /**
     * One ACNET connection shared by all sendLogMsg calls in the process.
     */
    private static AcnetConnection acnetConnection = null;

    // Copies classes and permissions from console_user into the privilege pool
    public static void updatePrivilegePoolClassPermission() {
        // For every distinct nonzero console user in the pool, copies that user's classes and
        // permissions from console_user onto all of that user's pool rows. Users missing from
        // console_user are skipped. An exception ends the whole pass.
        try {

            CachedResultSet rs = null, rs2 = null;
            String q;
            int _consoleUserId, cn, p, result;
            q = "select distinct console_user_id from " + db_table_P + " where console_user_id!=0";
            rs = DbServer.getDbServer("adbs").executeQuery(q);
            while (rs.next()) {
                _consoleUserId = rs.getInt(1);
                q = "select * from accdb.console_user where console_user_id=" + _consoleUserId;
                rs2 = DbServer.getDbServer("adbs").executeQuery(q);
                if (!rs2.next()) {
                    continue;
                }
                cn = rs2.getInt("classes");
                p = rs2.getInt("permissions");
                q = getUpdateSql(_consoleUserId, cn, p);
                result = DbServer.getDbServer("adbs").executeUpdate(q);
                pt("processing id = " + _consoleUserId + " classes=" + cn + " permissions=" + p + " result=" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends an entry_id condition to the WHERE clause so only one row of the user is updated.
     */
    private static String getUpdateSqlByEntry(int _consoleUserId, int _classes, int _permissions, int _entryId) {
        String q = getUpdateSql(_consoleUserId, _classes, _permissions);
        q = q + " and entry_id=" + _entryId;
        return q;
    }

    /**
     * Builds an UPDATE of the pool rows of one console user. Class bits 0 to 31 each set their
     * column to 1 or 0, in the MASK_COLUMNS order. The permission bits then set the flag, unlock
     * and timeout columns. Example: classes 0x3 sets unused_0 and mcr_1 to 1 and the rest to 0,
     * and permissions 0x1018 gives default_unlocked=0, off_site_allowed=0, allow_unlock=1,
     * unlock_time=60 and ap_timeout=30.
     */
    private static String getUpdateSql(int _consoleUserId, int _classes, int _permissions) {
        String q = "";
        int cn = _classes;
        int p = _permissions;
        q = " set ";
        if ( (cn & Privileges.mask_0) != 0) {
            q = q + "unused_0=1,";
        }
        else {
            q = q + "unused_0=0,";
        }
        if ( (cn & Privileges.mask_1) != 0) {
            q = q + "mcr_1=1,";
        }
        else {
            q = q + "mcr_1=0,";
        }
        if ( (cn & Privileges.mask_2) != 0) {
            q = q + "remotemcr_2=1,";
        }
        else {
            q = q + "remotemcr_2=0,";
        }
        if ( (cn & Privileges.mask_3) != 0) {
            q = q + "chl_3=1,";
        }
        else {
            q = q + "chl_3=0,";
        }
        if ( (cn & Privileges.mask_4) != 0) {
            q = q + "mcrcc_4=1,";
        }
        else {
            q = q + "mcrcc_4=0,";
        }
        if ( (cn & Privileges.mask_5) != 0) {
            q = q + "dzero_5=1,";
        }
        else {
            q = q + "dzero_5=0,";
        }
        if ( (cn & Privileges.mask_6) != 0) {
            q = q + "cdf_6=1,";
        }
        else {
            q = q + "cdf_6=0,";
        }
        if ( (cn & Privileges.mask_7) != 0) {
            q = q + "webuser_7=1,";
        }
        else {
            q = q + "webuser_7=0,";
        }
        if ( (cn & Privileges.mask_8) != 0) {
            q = q + "minimal_8=1,";
        }
        else {
            q = q + "minimal_8=0,";
        }
        if ( (cn & Privileges.mask_9) != 0) {
            q = q + "operations_9=1,";
        }
        else {
            q = q + "operations_9=0,";
        }
        if ( (cn & Privileges.mask_10) != 0) {
            q = q + "ktev_10=1,";
        }
        else {
            q = q + "ktev_10=0,";
        }
        if ( (cn & Privileges.mask_11) != 0) {
            q = q + "accelprgmmer_11=1,";
        }
        else {
            q = q + "accelprgmmer_11=0,";
        }
        if ( (cn & Privileges.mask_12) != 0) {
            q = q + "meson_12=1,";
        }
        else {
            q = q + "meson_12=0,";
        }
        if ( (cn & Privileges.mask_13) != 0) {
            q = q + "proton_13=1,";
        }
        else {
            q = q + "proton_13=0,";
        }
        if ( (cn & Privileges.mask_14) != 0) {
            q = q + "centralother_14=1,";
        }
        else {
            q = q + "centralother_14=0,";
        }
        if ( (cn & Privileges.mask_15) != 0) {
            q = q + "centralserv_15=1,";
        }
        else {
            q = q + "centralserv_15=0,";
        }
        if ( (cn & Privileges.mask_16) != 0) {
            q = q + "pbar_16=1,";
        }
        else {
            q = q + "pbar_16=0,";
        }
        if ( (cn & Privileges.mask_17) != 0) {
            q = q + "fswriteok_17=1,";
        }
        else {
            q = q + "fswriteok_17=0,";
        }
        if ( (cn & Privileges.mask_18) != 0) {
            q = q + "development_18=1,";
        }
        else {
            q = q + "development_18=0,";
        }
        if ( (cn & Privileges.mask_19) != 0) {
            q = q + "collider_19=1,";
        }
        else {
            q = q + "collider_19=0,";
        }
        if ( (cn & Privileges.mask_20) != 0) {
            q = q + "linac_20=1,";
        }
        else {
            q = q + "linac_20=0,";
        }
        if ( (cn & Privileges.mask_21) != 0) {
            q = q + "booster_21=1,";
        }
        else {
            q = q + "booster_21=0,";
        }
        if ( (cn & Privileges.mask_22) != 0) {
            q = q + "maininjector_22=1,";
        }
        else {
            q = q + "maininjector_22=0,";
        }
        if ( (cn & Privileges.mask_23) != 0) {
            q = q + "switchyard_23=1,";
        }
        else {
            q = q + "switchyard_23=0,";
        }
        if ( (cn & Privileges.mask_24) != 0) {
            q = q + "tevatron_24=1,";
        }
        else {
            q = q + "tevatron_24=0,";
        }
        if ( (cn & Privileges.mask_25) != 0) {
            q = q + "numi_25=1,";
        }
        else {
            q = q + "numi_25=0,";
        }
        if ( (cn & Privileges.mask_26) != 0) {
            q = q + "boone_26=1,";
        }
        else {
            q = q + "boone_26=0,";
        }
        if ( (cn & Privileges.mask_27) != 0) {
            q = q + "rf_27=1,";
        }
        else {
            q = q + "rf_27=0,";
        }
        if ( (cn & Privileges.mask_28) != 0) {
            q = q + "frig_28=1,";
        }
        else {
            q = q + "frig_28=0,";
        }
        if ( (cn & Privileges.mask_29) != 0) {
            q = q + "rpc_29=1,";
        }
        else {
            q = q + "rpc_29=0,";
        }
        if ( (cn & Privileges.mask_30) != 0) {
            q = q + "remoteset_30=1,";
        }
        else {
            q = q + "remoteset_30=0,";
        }
        if ( (cn & Privileges.mask_31) != 0) {
            q = q + "manager_31=1,";
        }
        else {
            q = q + "manager_31=0,";
        }
        if ( (p & 0x4) != 0) {
            q = q + "default_unlocked=1,";
        }
        else {
            q = q + "default_unlocked=0,";
        }
        if ( (p & 0x8000) != 0) {
            q = q + "off_site_allowed=1,";
        }
        else {
            q = q + "off_site_allowed=0,";
        }
        // The 0x2 bit works the other way: when set, allow_unlock is written as 0.
        if ( (p & 0x2) != 0) {
            q = q + "allow_unlock=0,";
        }
        else {
            q = q + "allow_unlock=1,";
        }
        // Only the four values with bit 0x8 set have a case; 0x10, 0x20 and 0x30 fall to the
        // default and write unlock_time=0.
        switch (p & 0x38) {
            case 0x8:
                q = q + "unlock_time=10,";
                break;
            case 0x18:
                q = q + "unlock_time=60,";
                break;
            case 0x28:
                q = q + "unlock_time=480,";
                break;
            case 0x38:
                q = q + "unlock_time=1920,";
                break;
            default:
                q = q + "unlock_time=0,";
        }
        // Masking with 0x7000 gives only the eight listed values, so every possible value has a
        // case.
        switch (p & 0x7000) {
            case 0x0:
                q = q + "ap_timeout=0,";
                break;
            case 0x1000:
                q = q + "ap_timeout=30,";
                break;
            case 0x2000:
                q = q + "ap_timeout=60,";
                break;
            case 0x3000:
                q = q + "ap_timeout=120,";
                break;
            case 0x4000:
                q = q + "ap_timeout=240,";
                break;
            case 0x5000:
                q = q + "ap_timeout=480,";
                break;
            case 0x6000:
                q = q + "ap_timeout=960,";
                break;
            case 0x7000:
                q = q + "ap_timeout=1920,";
                break;
            default:

        } //end of p handling
        // Removes the trailing comma left by the last assignment.
        q = q.substring(0, q.lastIndexOf(','));
        // The WHERE clause covers every row of the console user unless getUpdateSqlByEntry narrows
        // it further.
        q = "update " + db_table_P + q + " where console_user_id=" + _consoleUserId;
        return q;
    }

    /**
     * Allows access only when at least one class bit is set in all three masks. Example: node 0x6,
     * account 0x3 and service 0x2 share 0x2, so the result is true; with service 0x4 the common
     * bits are 0, so it is false.
     */
    public static boolean checkPrivilegesClass(Privileges _nodePriv, Privileges _accountPriv, Privileges _servicePriv) {
        boolean allow = false;
        int nodeClass = _nodePriv.getClassMask();
        int acctClass = _accountPriv.getClassMask();
        int serviceClass = _servicePriv.getClassMask();
        pt("nodeClass = " + Integer.toHexString(nodeClass) + "\taccountClass = " + Integer.toHexString(acctClass) + "\tserviceClass = " + Integer.toHexString(serviceClass));
        if ( (nodeClass & acctClass & serviceClass) != 0) {
            allow = true;
        }
        return allow;
    }

    /**
     * The privilege_pool columns of the class mask bits, bit 0 first, as getUpdateSql writes them.
     */
    private static final String[] MASK_COLUMNS = {
            "unused_0", "mcr_1", "remotemcr_2", "chl_3", "mcrcc_4", "dzero_5", "cdf_6",
            "webuser_7", "minimal_8", "operations_9", "ktev_10", "accelprgmmer_11", "meson_12",
            "proton_13", "centralother_14", "centralserv_15", "pbar_16", "fswriteok_17",
            "development_18", "collider_19", "linac_20", "booster_21", "maininjector_22",
            "switchyard_23", "tevatron_24", "numi_25", "boone_26", "rf_27", "frig_28", "rpc_29",
            "remoteset_30", "manager_31" };

    /**
     * A privilege from the current row of a privilege query: the person (console user, account,
     * Kerberos name, full name and telephone directory entry), the entry id and the privilege type.
     * Columns the query does not select are left at their defaults.
     */
    private static Privileges assemblePrivileges(CachedResultSet rs) {
        Privileges result = new Privileges();
        Person person = result.getPerson();
        // The column helpers return 0 or null for columns a query does not select, so one
        // assembler serves queries with different select lists.
        person.setConsoleUserId(intColumn(rs, "console_user_id"));
        person.setAccountName(stringColumn(rs, "account_name"));
        person.setKerberosName(stringColumn(rs, "name"));
        person.setUserFullName(stringColumn(rs, "full_name"));
        person.setEmailAddress(stringColumn(rs, "email"));
        person.setFermiId(stringColumn(rs, "id"));
        person.setMailStation(stringColumn(rs, "ms"));
        person.setPhoneExtension(stringColumn(rs, "ext1"));
        person.setSection(stringColumn(rs, "section"));
        result.setEntityId(intColumn(rs, "entry_id"));
        String type = stringColumn(rs, "privilege_type");
        // The type is set only when the column is present, so otherwise the Privileges default is
        // kept.
        if (type != null) {
            result.setPrivilegeType(type);
        }
        return result;
    }

    /**
     * The class mask of the current row of a privilege_pool query: one bit for each mask column
     * set to 1.
     */
    private static void assemblePrivilegeMask(Privileges result, CachedResultSet rs) {
        // The inverse of the class part of getUpdateSql: bit n is set when MASK_COLUMNS[n] equals
        // 1, e.g. mcr_1=1 and chl_3=1 give 0x2 | 0x8 = 0xA. A missing column reads as 0 and leaves
        // its bit clear.
        int mask = 0;
        for (int bit = 0; bit < MASK_COLUMNS.length; bit++) {
            if (intColumn(rs, MASK_COLUMNS[bit]) == 1) {
                mask |= 1 << bit;
            }
        }
        result.setClassMask(mask);
    }

    /**
     * Returns the trimmed value, or null when the value is null or the column cannot be read.
     */
    private static String stringColumn(CachedResultSet rs, String column) {
        try {
            String value = rs.getString(column);
            return value == null ? null : value.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns 0 when the column cannot be read, which looks the same as a stored 0.
     */
    private static int intColumn(CachedResultSet rs, String column) {
        try {
            return rs.getInt(column);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Trace output goes to standard output only while classBugs is true.
     */
    private static void pt(String _s) {
        if (classBugs) {
            System.out.println(_s);
        }
    }

} //end of PrivilegeFactory
