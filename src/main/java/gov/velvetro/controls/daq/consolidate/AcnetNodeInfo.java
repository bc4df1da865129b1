/*
 * Caches and queries ACNET node records read from the node database, and turns node state
 * announcements into state-device requests. Either `lookupAllNodes` or the first static lookup
 * fills two shared maps, one keyed by packed trunk/node and one by name. Later lookups by number
 * or name read these maps and add any node they miss by querying the database for a single row.
 * `updateAllNodes` re-reads every row and copies changed fields into the cached objects in place,
 * so references held elsewhere see the new values. An instance with only some fields set also acts
 * as a query template for `getNodes`.
 */
package gov.velvetro.controls.daq.consolidate;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.pool.DaqPool;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Class AcnetNodeInfo This class is used to encapsulate data on ACNET nodes read from the node and info tables in the
 * acnet node data base.
 */
public class AcnetNodeInfo implements Serializable, DbServer.Constants {
    private static final long serialVersionUID = 1L;

    /**
     * When true, `doesGetsSets32` sorts each node it is asked about into the survey maps below
     * instead of returning the database flag.
     */
    protected static boolean forceGets32 = false;

    /**
     * Survey maps filled by `doesGetsSets32` only while `forceGets32` is set; all six are created
     * together the first time, so `reportStatistics` checks only `noClockGets32` for null.
     */
    private static TreeMap<String, AcnetNodeInfo> noClockGets32 = null;
    private static TreeMap<String, AcnetNodeInfo> labviewGets32 = null;
    private static TreeMap<String, AcnetNodeInfo> hinsGets32 = null;
    private static TreeMap<String, AcnetNodeInfo> nmlGets32 = null;
    private static TreeMap<String, AcnetNodeInfo> yesGets32 = null;
    private static TreeMap<String, AcnetNodeInfo> noGets32 = null;

    private static final Logger logger = Logger.getLogger(AcnetNodeInfo.class.getName());

    /**
     * Announcement codes passed to `nodeAnnouncement`; front-end codes run 1 to 4 and engine codes
     * 11 to 14, and each maps to one state device in `setupStateMapping`.
     */
    public static final int FE_ANNOUNCING_UP = 1;
    public static final int FE_ANNOUNCING_DOWN = 2;
    public static final int FE_IS_UP = 3;
    public static final int FE_IS_DOWN = 4;

    public static final int DAE_ANNOUNCING_UP = 11;
    public static final int DAE_ANNOUNCING_DOWN = 12;
    public static final int DAE_IS_UP = 13;
    public static final int DAE_IS_DOWN = 14;

    /**
     * Time of the last `clearStatistics` call, or of class load if it has never been called.
     */
    private static Date lastClearedStatistics = new Date();
    /**
     * Turns on extra console output in `getAcnetNodeInfo` and `getNodes`.
     */
    private static boolean classBugs = false;

    /**
     * Two-way map between announcement codes and state device indices, built lazily by
     * `setupStateMapping`.
     */
    private static HashMap<Integer, Integer> annToDi;
    private static HashMap<Integer, Integer> diToAnn;

    /**
     * Field length limits; nothing in this class enforces them.
     */
    public static final int LEN_EMAIL_ADDRESS = 64;

    public static final int LEN_MAINTAINER_NAME = 64;

    public static final int LEN_NODE_DESCRIPTION = 24;

    public static final int LEN_NODE_NAME = 6;

    public static final int LEN_NODE_LOCATION = 24;

    /**
     * Set by the boolean, node and trunk setters so that `getNodes` adds a filter for that field;
     * they are not serialized, so a deserialized template filters on no boolean fields.
     */
    private transient boolean queryOpStatus = false;
    private transient boolean queryFrontEnd = false;
    private transient boolean queryOpenAccess = false;
    private transient boolean queryConsole = false;
    private transient boolean queryCentral = false;
    private transient boolean querySubordinate = false;
    private transient boolean queryAliasedNode = false;
    private transient boolean queryNode = false;
    private transient boolean queryTrunk = false;

    /**
     * Every string starts empty and every flag false, so `getNodes` on a fresh instance adds no
     * filters and returns every node joined to its info row.
     */
    public AcnetNodeInfo() {
        trunk = 0;
        node = 0;
        name = "";
        description = "";
        location = "";
        maintainer = "";
        maintainerEmail = "";
        readDevice = "";
        setDevice = "";
        todDevice = "";
        upTimeDevice = "";
        frontEnd = false;
        openAccess = false;
        supportsServices = false;
        isJava = false;
        console = false;
        central = false;
        subordinate = false;
        aliasedNode = false;
        operational = false;
        systemType = "";
        statusType = "";
        softwareType = "";
        areaType = "";
        hardwareType = "";
        dbAlarmer = false;
        dbFTP = false;
        dbTevClock = false;
        url = "";
    }

    /**
     * Builds one node from the current row of a result set. Columns 1 to 27 must keep the order of
     * the SELECT lists in `getAcnetNodeInfo` and `getNodes`. A null string column makes `trim`
     * throw, which is counted and rethrown as AcnetException; `getNodes` then discards the whole
     * list.
     */
    private AcnetNodeInfo(ResultSet rs) throws AcnetException {
        numAcnetNodeInfoResultSet++;
        try {
            trunk = rs.getInt(1);
            node = rs.getInt(2);
            name = rs.getString(3).trim();
            description = rs.getString(4).trim();
            location = rs.getString(5).trim();
            maintainer = rs.getString(6).trim();
            maintainerEmail = rs.getString(7).trim();
            readDevice = rs.getString(8).trim();
            setDevice = rs.getString(9).trim();
            todDevice = rs.getString(10).trim();
            upTimeDevice = rs.getString(11).trim();
            frontEnd = rs.getBoolean(12);
            openAccess = rs.getBoolean(13);
            console = rs.getBoolean(14);
            central = rs.getBoolean(15);
            subordinate = rs.getBoolean(16);
            aliasedNode = rs.getBoolean(17);
            systemType = rs.getString(18).trim();
            statusType = rs.getString(19).trim();
            softwareType = rs.getString(20).trim();
            areaType = rs.getString(21).trim();
            hardwareType = rs.getString(22).trim();
            dbAlarmer = rs.getBoolean(23);
            dbFTP = rs.getBoolean(24);
            dbTevClock = rs.getBoolean(25);
            url = rs.getString(26).trim();
            doesGets32 = rs.getBoolean(27);
            if (name.toUpperCase().startsWith("xxxxxx") || name.toUpperCase().startsWith("yyyyyy")) {
                doesGets32 = true;
                System.out.println("AcnetNodeInfo, forcing doesGets32 to true: " + name);
            }

            // Status flags come from the status text: "Operational", "Test" and "Obsolete" must
            // match exactly, while any text beginning "Out of Service" counts as out of service.
            operational = statusType.trim().equals("Operational");
            outOfService = statusType.trim().startsWith("Out of Service");
            inTest = statusType.trim().equals("Test");
            obsolete = statusType.trim().equals("Obsolete");

            if (softwareType.trim().equals("Java")) {
                isJava = true;
            }

            // Open-access nodes and Java nodes are both treated as offering services.
            if (openAccess || isJava) {
                supportsServices = true;
            }

            // `isOpenAccessClient` still holds its initial false here, because only
            // `setOpenAccessClient` changes it, so every Java node that is not out of service
            // becomes an engine. Names starting with DAE (but not DAEMAC), DSE, DUE, DPE or DCE
            // are also marked as consolidating and monitored clustered engines.
            if (isJava && !outOfService) {
                if (!isOpenAccessClient) {
                    isEngine = true;

                    if (name.startsWith("DAE") && !name.startsWith("DAEMAC")) {
                        isConsolidatingFrontEnd = true;
                        isMonitoredClusteredEngine = true;
                    }

                    if (name.startsWith("DSE")) {
                        isConsolidatingFrontEnd = true;
                        isMonitoredClusteredEngine = true;
                    }

                    if (name.startsWith("DUE") || name.startsWith("DPE") || name.startsWith("DCE")) {
                        isMonitoredClusteredEngine = true;
                        isConsolidatingFrontEnd = true;
                    }
                }
            }
            return;
        } catch (Exception ex) {
            numAcnetNodeInfoResultSetException++;
            System.out.println("AcnetNodeInfo " + ex);
            throw new AcnetException("AcnetNodeInfo " + ex, ex);
        }
    }

    /**
     * Queries the single node whose name equals the quoted argument; the fields are filled by
     * `getAcnetNodeInfo`, which throws when no row matches.
     */
    public AcnetNodeInfo(String aNodeName) throws AcnetException {
        numAcnetNodeInfoName++;
        getAcnetNodeInfo("I.node_name = N.node_name AND I.node_name = " + DbServer.PQLQuote(aNodeName));
    }

    /**
     * Loads the cache if needed, then passes each cached node's trunk and node, narrowed to short,
     * to `AcnetNodeTables.setBigMes`.
     */
    public static void setAllNodesBigMessages() {
        if (hashByName == null)
            lookupAllNodes();

        for (AcnetNodeInfo nl : hashByName.values()) {
            AcnetNodeTables.setBigMes((short) nl.getTrunk(), (short) nl.getNode());
        }
    }

    /**
     * Returns cached Java nodes that are not out of service, obsolete or in test and whose name
     * starts with DAE, DCE, DSE, DUE or DPE. The order is the cache map's iteration order, not
     * sorted.
     */
    public static Vector<AcnetNodeInfo> getOperationalEngines() {
        if (hashByName == null)
            lookupAllNodes();

        Vector<AcnetNodeInfo> nodes = new Vector<AcnetNodeInfo>();

        for (AcnetNodeInfo nl : hashByName.values()) {
            if (!nl.outOfService && !nl.obsolete && !nl.inTest && nl.softwareType.trim().equals("Java")) {
                String node = nl.toString();
                if (node.startsWith("DAE") || node.startsWith("DCE") || node.startsWith("DSE") || node.startsWith("DUE")
                        || node.startsWith("DPE")) {
                    nodes.add(nl);
                }
            }
        }
        return nodes;
    }

    /**
     * Returns cached Java nodes that are neither open-access nor in test, keeping only the first
     * node found for each IP address from `AcnetNodeTables`. The cache map's iteration order
     * decides which of several nodes on one host is kept.
     */
    public static Vector<AcnetNodeInfo> getUniqueJavaNodes() {
        HashSet<InetAddress> uniqueAddresses = new HashSet<InetAddress>();
        Vector<AcnetNodeInfo> v = new Vector<AcnetNodeInfo>();

        if (hashByName == null)
            lookupAllNodes();

        for (AcnetNodeInfo n : hashByName.values()) {
            if (!n.isJava)
                continue;
            if (n.openAccess)
                continue;
            if (n.inTest)
                continue;

            InetAddress address = AcnetNodeTables.getInetAddress((short) n.trunk, (short) n.node);
            if (!uniqueAddresses.contains(address)) {
                v.add(n);
                uniqueAddresses.add(address);
            }
        }
        return v;
    }

    /**
     * Returns every cached node that `AcnetNodeTables` reports as on the same host as this one;
     * this node is included too when it is in the cache.
     */
    public List<AcnetNodeInfo> getSharedIPNodes() {
        if (hashByName == null)
            lookupAllNodes();

        List<AcnetNodeInfo> nl = new LinkedList<AcnetNodeInfo>();
        for (AcnetNodeInfo node : hashByName.values()) {
            if (AcnetNodeTables.areSameHost(node.trunk, node.node, trunk, this.node))
                nl.add(node);
        }
        return nl;
    }

    /**
     * Returns cached nodes whose name starts with CLX or CNS and that are not out of service,
     * obsolete or in test.
     */
    public static List<AcnetNodeInfo> getOperationalConsoles() {
        if (hashByName == null)
            lookupAllNodes();

        List<AcnetNodeInfo> nodes = new LinkedList<AcnetNodeInfo>();

        for (AcnetNodeInfo nl : hashByName.values()) {
            if (!nl.outOfService && !nl.obsolete && !nl.inTest) {
                String node = nl.toString();
                if (node.startsWith("CLX")) {
                    nodes.add(nl);
                }
                if (node.startsWith("CNS")) {
                    nodes.add(nl);
                }
            }
        }
        return nodes;
    }

    /**
     * Copies the cache into a TreeMap so the result is sorted by name. It keeps Java nodes that
     * are not out of service, obsolete or open-access clients; unlike `getOperationalEngines`,
     * test nodes are kept.
     */
    public static List<AcnetNodeInfo> getEngines() {
        if (hashByName == null)
            lookupAllNodes();

        TreeMap<String, AcnetNodeInfo> tm = new TreeMap<String, AcnetNodeInfo>(hashByName);
        Iterator<AcnetNodeInfo> i = tm.values().iterator();

        List<AcnetNodeInfo> engines = new LinkedList<AcnetNodeInfo>();

        AcnetNodeInfo n = null;
        while (i.hasNext()) {
            n = i.next();
            if (!n.outOfService && !n.obsolete && !n.isOpenAccessClient && n.softwareType.trim().equals("Java")) {
                engines.add(n);
            }
        }
        return engines;
    }

    /**
     * Returns the names in the same order as the given list.
     */
    public static List<String> getNodeNames(List<AcnetNodeInfo> nodeList) {
        List<String> nl = new LinkedList<String>();

        for (AcnetNodeInfo node : nodeList) {
            nl.add(node.name);
        }
        return nl;
    }

    /**
     * Returns front ends sorted by name. When `tableFrontEnds` is set, the device table is read
     * first and a node is kept only if it owns a device or, with `withOpenAccessClients`, is an
     * open-access client. `operationalOnly` decides whether test nodes are also accepted.
     */
    public static List<AcnetNodeInfo> getFrontEnds(boolean tableFrontEnds, boolean operationalOnly,
            boolean withOpenAccessClients) {

        if (hashByName == null)
            lookupAllNodes();

        List<AcnetNodeInfo> nodes = new Vector<AcnetNodeInfo>();

        Integer value;
        HashMap<Integer, Integer> tml = new HashMap<Integer, Integer>(500);

        if (tableFrontEnds) {
            ResultSet rs = null;
            try {
                // Collects each distinct trunk/node that owns at least one device whose flags have
                // bits 6 and 7 clear.
                String frontEndListSql = "select distinct trunk, node from accdb.device where (flags & 192) = 0";

                rs = DbServer.getDbServer("adbs").executeQuery(frontEndListSql);

                while (rs.next()) {
                    int t, n;
                    // Both values are masked to one byte before packing, so trunk 9 node 0x2A is
                    // stored as 0x092A, the same key the loop below builds.
                    t = rs.getInt(1) & 0x000000ff;
                    n = rs.getInt(2) & 0x000000ff;
                    value = new Integer((t << 8) | n);
                    tml.put(value, value);
                }
            } catch (Exception e) {
                System.out.println("AcnetNodeInfo.getFrontEnds " + e);
            } finally {
                try {
                    if (rs != null)
                        rs.close();
                } catch (Exception x) {
                }
            }
        }

        TreeMap<String, AcnetNodeInfo> tm = new TreeMap<String, AcnetNodeInfo>(hashByName);
        Iterator<AcnetNodeInfo> i = tm.values().iterator();

        AcnetNodeInfo n = null;
        while (i.hasNext()) {
            n = i.next();

            // Out-of-service, obsolete, non-front-end and aliased nodes are skipped, as is any
            // node whose area begins "Out of Scope".
            if (n.outOfService || n.obsolete)
                continue;
            if (!n.frontEnd)
                continue;
            if (n.aliasedNode)
                continue;
            if (n.areaType.startsWith("Out of Scope"))
                continue;

            // Operational nodes always pass; nodes whose status begins "Test" pass only when
            // `operationalOnly` is false.
            if (n.operational || (!operationalOnly && n.statusType.startsWith("Test"))) {

                if (!tableFrontEnds
                        || tml.containsKey(new Integer((n.trunk << 8) | n.node))
                        || (withOpenAccessClients && n.isOpenAccessClient)) {
                    nodes.add(n);
                }
            }
        }
        return nodes;
    }

    /**
     * Falls back to hex trunk and node when the node is unknown, for example trunk 9 node 42 gives
     * "9.2a".
     */
    public static String nodeName(int trunk, int node) {
        AcnetNodeInfo ni = get(trunk, node);
        if (ni != null)
            return ni.name;
        else
            return Integer.toHexString(trunk & 0xff) + "." + Integer.toHexString(node & 0xff);
    }

    /**
     * Splits a packed value: 0x092A gives trunk 9 and node 0x2A.
     */
    public static AcnetNodeInfo get(int trunkNode) {
        return get(trunkNode >> 8, trunkNode & 0x00ff);
    }

    /**
     * Looks up by trunk and node. 0/0 returns null. 255/255 returns a new, uncached node named
     * "MCAST ", which is different from the cached MCAST entry at trunk 0 node 255. Any other pair
     * is read from the cache or queried, and a query result is added to both maps.
     */
    public static AcnetNodeInfo get(int tr, int nd) {
        if (hashByName == null)
            lookupAllNodes();

        // The masks keep 16 bits, while the key below packs trunk into the upper byte, so only
        // byte values give the keys that `lookupAllNodes` stores.
        tr &= 0x0000ffff;
        nd &= 0x0000ffff;

        Integer tn = null;
        AcnetNodeInfo nl = null;

        numAcnetNodeInfoTrunkNode++;

        if (tr == 0 && nd == 0)
            return nl;

        if (tr == 255 && nd == 255) {
            nl = new AcnetNodeInfo();
            nl.name = "MCAST ";
            nl.trunk = tr;
            nl.node = nd;
            return nl;
        }

        tn = new Integer((tr << 8) | nd);

        if (hashByNode != null)
            nl = hashByNode.get(tn);

        if (nl != null) {
            numHashHits++;
            return nl;
        }

        // A failed query, including the case where no row matches, is kept only as text for
        // `reportStatistics`, and the caller gets null.
        try {
            nl = new AcnetNodeInfo(tr, nd);
        } catch (Exception e) {
            nl = null;
            lastGetAcnetNodeInfoTrunkNodeException = "t: " + tr + ", n: " + nd + ", " + e.toString();
        }

        if (nl == null) {
            numNoSuchNode++;
        } else {
            numHashAdds++;
            hashByNode.put(tn, nl);
            hashByName.put(nl.name, nl);
        }

        return nl;
    }

    /**
     * Looks up by name, trimmed and upper-cased. On a miss it queries by the untrimmed argument
     * and caches the result under both keys. Cache keys from `lookupAllNodes` are names that were
     * trimmed but not upper-cased.
     */
    public static AcnetNodeInfo get(String nodeName) {
        if (hashByName == null)
            lookupAllNodes();

        numAcnetNodeInfoName++;

        AcnetNodeInfo nl = null;
        if (hashByName != null)
            nl = hashByName.get(nodeName.trim().toUpperCase());

        if (nl != null) {
            numHashHits++;
            return nl;
        }

        try {
            nl = new AcnetNodeInfo(nodeName);
        } catch (Exception e) {
            nl = null;
            lastGetAcnetNodeInfoNameException = "name: " + nodeName + ", " + e.toString();
        }

        if (nl == null) {
            numNoSuchName++;
        } else {
            numHashAdds++;
            Integer tn = new Integer((nl.trunk << 8) | nl.node);
            hashByNode.put(tn, nl);
            hashByName.put(nl.name, nl);
        }

        return nl;
    }

    /**
     * Queries the single node with this trunk and node. For 255/255 it returns without a query, so
     * only trunk and node are set and fields without an initializer, such as `name`, stay null.
     */
    public AcnetNodeInfo(int tr, int nd) throws AcnetException {
        numAcnetNodeInfoTrunkNode++;
        if (tr == 255 && nd == 255) {
            this.trunk = tr & 255;
            this.node = nd & 255;
            return;
        }
        getAcnetNodeInfo("(I.node_name = N.node_name) AND N.trunk = " + tr + " AND N.node = " + nd);
    }

    /**
     * Loads every node once into both maps; later calls return at once because `hashByNode` is
     * non-null. On failure both maps are set back to null, so the next static lookup tries the
     * load again.
     */
    public static synchronized void lookupAllNodes() {
        if (hashByNode != null)
            return;
        logger.info("Looking up all ACNET nodes");
        // The maps are synchronized for single operations. The loops elsewhere that iterate over
        // `hashByName.values()` hold no lock on it.
        hashByNode = Collections.synchronizedMap(new HashMap<Integer, AcnetNodeInfo>(1000));
        hashByName = Collections.synchronizedMap(new HashMap<String, AcnetNodeInfo>(1000));

        AcnetNodeInfo n = null;
        try {
            List<AcnetNodeInfo> nodeList = (new AcnetNodeInfo()).getNodes();
            new Date();
            for (Iterator<AcnetNodeInfo> i = nodeList.iterator(); i.hasNext();) {
                n = i.next();
                Integer tn = new Integer((n.trunk << 8) | n.node);
                hashByNode.put(tn, n);
                hashByName.put(n.name, n);
                numHashInitial++;
            }
        } catch (Exception e) {
            System.out.println("AcnetNodeInfo, lookupAllNodes " + e);
            hashByNode = null;
            hashByName = null;
            return;
        }

        // HACK to get MCAST in hash
        n = new AcnetNodeInfo();
        n.trunk = 0;
        n.node = 255;
        // Stored under key 0x00FF, that is trunk 0 node 255, so `get(0, 255)` and `get("MCAST")`
        // return this entry.
        n.name = "MCAST"; // must fit in 6 characters
        Integer tn = new Integer((n.trunk << 8) | n.node);
        hashByNode.put(tn, n);
        hashByName.put(n.name, n);
    }

    /**
     * Re-reads every node and merges it into the cache. A node is replaced outright when either
     * map lacks it or the two maps hold different objects; otherwise changed fields are copied
     * into the cached object. Nodes no longer in the database stay cached. Changes to obsolete,
     * out-of-service, gets32 or clock flags can make `DaqPool` rebuild a front end served by this
     * engine.
     */
    public static synchronized void updateAllNodes() {
        System.out.println("AcnetNodeInfo, updateAllNodes()");
        AcnetNodeInfo n = null, nowNode, nowName;
        int changeCounter;
        try {
            List<AcnetNodeInfo> nodeList = (new AcnetNodeInfo()).getNodes();
            for (Iterator<AcnetNodeInfo> i = nodeList.iterator(); i.hasNext();) {
                n = i.next();
                Integer tn = new Integer((n.trunk << 8) | n.node);
                nowNode = hashByNode.get(tn);
                nowName = hashByName.get(n.name);
                // Comparing by reference finds the case where the name and trunk/node keys point
                // at different objects, for example after a node was renumbered.
                if (nowNode == null || nowName == null || nowNode != nowName) {
                    if (nowNode != null)
                        hashByNode.remove(tn);
                    if (nowName != null)
                        hashByName.remove(n.name);
                    hashByNode.put(tn, n);
                    hashByName.put(n.name, n);
                    System.out.println("AcnetNodeInfo, next: " + n + ", nowNode: " + nowNode + ", nowName: " + nowName);
                    continue;
                }

                boolean chg, forcePoolUpdate;
                chg = forcePoolUpdate = false;
                // Counts the compared fields that matched before the first difference and is
                // printed with the change; for example, a change only in `location` gives 21,
                // because the counter is also bumped once between the front-end and gets32 checks.
                changeCounter = 0;
                if (nowNode.inTest != n.inTest) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.obsolete != n.obsolete) {
                    chg = true;
                    forcePoolUpdate = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.outOfService != n.outOfService) {
                    chg = true;
                    forcePoolUpdate = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.operational != n.operational) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.frontEnd != n.frontEnd) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;

                if (!chg)
                    changeCounter++;
                if (nowNode.doesGets32 != n.doesGets32) {
                    chg = true;
                    forcePoolUpdate = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.openAccess != n.openAccess) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.supportsServices != n.supportsServices) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.isJava != n.isJava) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.isEngine != n.isEngine) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.console != n.console) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.central != n.central) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.subordinate != n.subordinate) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.aliasedNode != n.aliasedNode) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.dbAlarmer != n.dbAlarmer) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.dbFTP != n.dbFTP) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (nowNode.dbTevClock != n.dbTevClock) {
                    chg = true;
                    forcePoolUpdate = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.description.equals(n.description)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.location.equals(n.location)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.maintainer.equals(n.maintainer)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.maintainerEmail.equals(n.maintainerEmail)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.readDevice.equals(n.readDevice)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.setDevice.equals(n.setDevice)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.todDevice.equals(n.todDevice)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.upTimeDevice.equals(n.upTimeDevice)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.systemType.equals(n.systemType)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.statusType.equals(n.statusType)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.softwareType.equals(n.softwareType)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.areaType.equals(n.areaType)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.hardwareType.equals(n.hardwareType)) {
                    chg = true;
                }
                if (!chg)
                    changeCounter++;
                if (!nowNode.url.equals(n.url)) {
                    chg = true;
                }
                // Fields are copied into the existing object rather than replacing it, so callers
                // holding it keep a current view. The consolidation flags are copied although they
                // are not compared.
                if (chg) {
                    System.out.println("AcnetNodeInfo, updated node: " + nowNode + ", changeCounter: " + changeCounter
                            + "\r\n" + dumpEntry(nowNode, true, true, true) + "\r\n"
                            + dumpEntry(n, true, true, true));

                    nowNode.inTest = n.inTest;
                    nowNode.obsolete = n.obsolete;
                    nowNode.outOfService = n.outOfService;
                    nowNode.operational = n.operational;
                    nowNode.frontEnd = n.frontEnd;
                    nowNode.doesGets32 = n.doesGets32;
                    nowNode.openAccess = n.openAccess;

                    nowNode.supportsServices = n.supportsServices;
                    nowNode.isJava = n.isJava;
                    nowNode.isEngine = n.isEngine;
                    nowNode.isConsolidatingFrontEnd = n.isConsolidatingFrontEnd;
                    nowNode.isMonitoredClusteredEngine = n.isMonitoredClusteredEngine;
                    nowNode.console = n.console;
                    nowNode.central = n.central;
                    nowNode.subordinate = n.subordinate;
                    nowNode.aliasedNode = n.aliasedNode;
                    nowNode.dbAlarmer = n.dbAlarmer;
                    nowNode.dbFTP = n.dbFTP;
                    nowNode.dbTevClock = n.dbTevClock;

                    nowNode.description = n.description;
                    nowNode.location = n.location;
                    nowNode.maintainer = n.maintainer;
                    nowNode.maintainerEmail = n.maintainerEmail;

                    nowNode.readDevice = n.readDevice;
                    nowNode.setDevice = n.setDevice;
                    nowNode.todDevice = n.todDevice;
                    nowNode.upTimeDevice = n.upTimeDevice;

                    nowNode.systemType = n.systemType;
                    nowNode.statusType = n.statusType;
                    nowNode.softwareType = n.softwareType;
                    nowNode.areaType = n.areaType;
                    nowNode.hardwareType = n.hardwareType;
                    nowNode.url = n.url;
                    // Only front ends whose `FrontEndStatus` is assigned to the local engine
                    // trigger `DaqPool.frontEndChange`. The DAEs are compared by reference.
                    if (forcePoolUpdate && nowNode.frontEnd) {
                        System.out.println("AcnetNodeInfo, forcePoolUpdate check for front-end");
                        FrontEndStatus fe = FrontEndStatus.get(nowNode.trunk, nowNode.node, 0);
                        System.out.println("\tfe: " + fe + ", dae: " + (fe == null ? "" : fe.getDAE()) + ", localEngine: "
                                + DAEStatus.getLocalEngine());
                        if (fe != null && fe.getDAE() == DAEStatus.getLocalEngine()) {
                            System.out.println("AcnetNodeInfo, forcing pool update for " + fe);
                            DaqPool.frontEndChange(fe);
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("AcnetNodeInfo, updateAllNodes " + e);
        }
    }

    /**
     * Runs the fixed 27-column join with the given WHERE clause and fills this object from the
     * first row only. Unlike the result-set constructor, it upper-cases the name and does not set
     * the engine or consolidation flags. When no row matches, reading the columns fails and is
     * rethrown as AcnetException.
     */
    void getAcnetNodeInfo(String select) throws AcnetException {
        numGetAcnetNodeInfo++;
        String query = "SELECT N.trunk, N.node, I.node_name, I.description, I.location, I.keeper_name, I.keeper_email, "
                + "I.devname_read, I.devname_set, I.devname_tod, I.devname_uptime, "
                + "I.is_front_end, I.is_open_access, I.is_console, I.is_central, I.is_subordinate, I.is_alternate, "
                + "I.system, I.status, I.software, I.area, I.hardware, I.is_alarmer, I.is_ftp_fe, I.is_tclk_fe, I.url, I.is_gets32_sets32 "
                + "FROM accdb.acnet_node N, acnetadmin.acnet_view_node_info I " + "WHERE " + select;

        ResultSet rs = null;
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(query);
            rs.next();
            trunk = rs.getInt(1);
            node = rs.getInt(2);
            name = rs.getString(3).trim().toUpperCase();
            description = rs.getString(4).trim();
            location = rs.getString(5).trim();
            maintainer = rs.getString(6).trim();
            maintainerEmail = rs.getString(7).trim();
            readDevice = rs.getString(8).trim();
            setDevice = rs.getString(9).trim();
            todDevice = rs.getString(10).trim();
            upTimeDevice = rs.getString(11).trim();
            frontEnd = rs.getBoolean(12);
            openAccess = rs.getBoolean(13);
            console = rs.getBoolean(14);
            central = rs.getBoolean(15);
            subordinate = rs.getBoolean(16);
            aliasedNode = rs.getBoolean(17);
            systemType = rs.getString(18).trim();
            statusType = rs.getString(19).trim();
            softwareType = rs.getString(20).trim();
            areaType = rs.getString(21).trim();
            hardwareType = rs.getString(22).trim();
            dbAlarmer = rs.getBoolean(23);
            dbFTP = rs.getBoolean(24);
            dbTevClock = rs.getBoolean(25);
            url = rs.getString(26).trim();
            doesGets32 = rs.getBoolean(27);
            operational = statusType.trim().equals("Operational");
            outOfService = statusType.trim().startsWith("Out of Service");
            inTest = statusType.trim().equals("Test");
            obsolete = statusType.trim().equals("Obsolete");

            if (softwareType.trim().equals("Java")) {
                isJava = true;
            }

            if (openAccess || isJava) {
                supportsServices = true;
            }

        } catch (Exception e) {
            numGetAcnetNodeInfoException++;
            if (classBugs)
                System.out.println("getAcnetNodeInfo, exception " + select + ", " + e);
            if (classBugs)
                e.printStackTrace();
            throw new AcnetException("getAcnetNodeInfo " + e, e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception x) {
            }
        }
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getSystemType() {
        return systemType;
    }

    public String getMaintainer() {
        return maintainer;
    }

    public String getMaintainerEmail() {
        return maintainerEmail;
    }

    public String getName() {
        return name;
    }

    public int getNode() {
        return node;
    }

    /**
     * Packs trunk into the upper byte and the low byte of node below it; trunk 9 node 0x2A gives
     * 0x092A.
     */
    public int getTrunkNode() {
        return (trunk << 8) | (node & 0xFF);
    }

    public static int getTrunkNode(int t, int n) {
        return (t << 8) | (n & 0xFF);
    }

    /**
     * Uses this object as a query template. Each non-empty string field adds a "similar to"
     * pattern that matches the value anywhere, for example name "DAE" gives `I.node_name similar
     * to '%DAE%'`. Boolean fields, node and trunk are filtered only when their setter was called.
     * `statusType` adds no filter. Returns all matching rows, or throws AcnetException if any row
     * fails to build.
     */
    public Vector<AcnetNodeInfo> getNodes() throws AcnetException {
        long start = System.currentTimeMillis();

        String s = "I.node_name = N.node_name ";
        if (name.length() != 0) {
            s += "AND (I.node_name similar to " + DbServer.PQLQuote("%" + name + "%") + ") ";
        }
        if (description.length() != 0) {
            s += "AND (I.description similar to " + DbServer.PQLQuote("%" + description + "%") + ") ";
        }
        if (location.length() != 0) {
            s += "AND (I.location similar to " + DbServer.PQLQuote("%" + location + "%") + ") ";
        }
        if (maintainer.length() != 0) {
            s += "AND (I.keeper_name similar to " + DbServer.PQLQuote("%" + maintainer + "%") + ") ";
        }
        if (maintainerEmail.length() != 0) {
            s += "AND (I.keeper_email similar to " + DbServer.PQLQuote("%" + maintainerEmail + "%") + ") ";
        }
        if (readDevice.length() != 0) {
            s += "AND (I.devname_read similar to " + DbServer.PQLQuote("%" + readDevice + "%") + ") ";
        }
        if (setDevice.length() != 0) {
            s += "AND (I.devname_set similar to " + DbServer.PQLQuote("%" + setDevice + "%") + ") ";
        }
        if (todDevice.length() != 0) {
            s += "AND (I.devname_tod similar to " + DbServer.PQLQuote("%" + todDevice + "%") + ") ";
        }
        if (upTimeDevice.length() != 0) {
            s += "AND (I.devname_uptime similar to " + DbServer.PQLQuote("%" + upTimeDevice + "%") + ") ";
        }
        if (systemType.length() != 0) {
            s += "AND (I.system similar to " + DbServer.PQLQuote("%" + systemType + "%") + ") ";
        }
        if (softwareType.length() != 0) {
            s += "AND (I.software similar to " + DbServer.PQLQuote("%" + softwareType + "%") + ") ";
        }
        if (areaType.length() != 0) {
            s += "AND (I.area similar to " + DbServer.PQLQuote("%" + areaType + "%") + ") ";
        }
        if (hardwareType.length() != 0) {
            s += "AND (I.hardware similar to " + DbServer.PQLQuote("%" + hardwareType + "%") + ") ";
        }
        // the operational status is not used as a query filter
        if (queryOpStatus) {
        }
        // The database flag is compared with 1 or 0 depending on the template field.
        if (queryFrontEnd) {
            s += "AND (I.is_front_end = ";
            if (frontEnd)
                s += " 1) ";
            else
                s += " 0) ";
        }
        if (queryOpenAccess) {
            s += "AND (I.is_open_access = ";
            if (openAccess)
                s += " 1) ";
            else
                s += " 0) ";
        }
        if (queryConsole) {
            s += "AND (I.is_console = ";
            if (console)
                s += " 1) ";
            else
                s += " 0) ";
        }
        if (queryCentral) {
            s += "AND (I.is_central = ";
            if (central)
                s += " 1) ";
            else
                s += " 0) ";
        }
        if (querySubordinate) {
            s += "AND (I.is_subordinate = ";
            if (subordinate)
                s += " 1) ";
            else
                s += " 0) ";
        }
        if (queryAliasedNode) {
            s += "AND (I.is_alternate = ";
            if (aliasedNode)
                s += " 1) ";
            else
                s += " 0) ";
        }
        if (queryNode) {
            s += "AND (N.node = " + (node) + ") ";
        }
        if (queryTrunk) {
            s += "AND (N.trunk = " + (trunk) + ") ";
        }

        String query;

        query = "SELECT N.trunk, N.node, I.node_name, I.description, I.location, I.keeper_name, I.keeper_email, "
                + "I.devname_read, I.devname_set, I.devname_tod, I.devname_uptime, "
                + "I.is_front_end, I.is_open_access, I.is_console, I.is_central, I.is_subordinate, I.is_alternate, "
                + "I.system, I.status, I.software, I.area, I.hardware, I.is_alarmer, I.is_ftp_fe, I.is_tclk_fe, I.url, I.is_gets32_sets32 "
                + "FROM accdb.acnet_node N, acnetadmin.acnet_view_node_info I " + "WHERE " + s;

        Vector<AcnetNodeInfo> nodes = new Vector<AcnetNodeInfo>();

        ResultSet rs = null;
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(query);
            while (rs.next()) {
                // Each row goes through the result-set constructor, which is the only path that
                // sets the engine and consolidation flags.
                nodes.addElement(new AcnetNodeInfo(rs));
            }
        } catch (Exception e) {
            numGetNodesException++;
            System.out.println(s);
            System.out.println("AcnetNodeInfo, getNodes " + e);
            throw new AcnetException("getNodes " + e, e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
            } catch (Exception x) {
            }
        }

        long now = System.currentTimeMillis();
        if (classBugs)
            System.out.println("AcnetNodeInfo getNodes: " + (now - start) + ", " + query);
        return nodes;
    }

    /**
     * Returns the first non-empty device among read, time-of-day, uptime and set, upper-cased.
     * When all are empty it returns a single space rather than an empty string. These fields must
     * not be null.
     */
    public String getReadableDevice() {
        String read = readDevice.trim();
        // fall back to the other devices when no read device is given
        if (read.equals(" ") || (read == null) || (read.length() == 0))
            read = getTimeOfDayDevice().trim();
        if (read.equals(" ") || (read == null) || (read.length() == 0))
            read = getUpTimeDevice().trim();
        if (read.equals(" ") || (read == null) || (read.length() == 0))
            read = getSettableDevice().trim();

        String r = read.toUpperCase();
        if (r.equals(" ") || (r == null) || (r.length() == 0))
            r = new String(" ");
        return r;
    }

    public String getSettableDevice() {
        return setDevice;
    }

    public String getTimeOfDayDevice() {
        return todDevice;
    }

    public String getURL() {
        return url;
    }

    public int getTrunk() {
        return trunk;
    }

    public String getUpTimeDevice() {
        return upTimeDevice;
    }

    public String getStatusType() {
        return statusType;
    }

    public boolean isAliased() {
        return aliasedNode;
    }

    public boolean isCentral() {
        return central;
    }

    public boolean isConsole() {
        return console;
    }

    public boolean isFrontEnd() {
        return frontEnd;
    }

    /**
     * Always false for this class.
     */
    public boolean isPseudoNode() {
        return false;
    }

    public boolean isOpenAccess() {
        return openAccess;
    }

    public boolean supportsServices() {
        return supportsServices;
    }

    public boolean isJava() {
        return isJava;
    }

    public boolean isEngine() {
        return isEngine;
    }

    public boolean isConsolidatingFrontEnd() {
        return isConsolidatingFrontEnd;
    }

    public boolean isMonitoredClusteredEngine() {
        return isMonitoredClusteredEngine;
    }

    /**
     * Clears both consolidation flags on every cached node and then sets only
     * `isConsolidatingFrontEnd` on the given nodes. It does not load the cache, so
     * `lookupAllNodes` must have run first.
     */
    public static void setConsolidatingTestCluster(List<AcnetNodeInfo> nodes) {
        for (AcnetNodeInfo nl : hashByName.values()) {
            nl.isConsolidatingFrontEnd = false;
            nl.isMonitoredClusteredEngine = false;
        }

        for (AcnetNodeInfo nl : nodes) {
            nl.isConsolidatingFrontEnd = true;
        }
    }

    public boolean isOperational() {
        return operational;
    }

    public boolean isOutOfService() {
        return outOfService;
    }

    public boolean isObsolete() {
        return obsolete;
    }

    public boolean isInTest() {
        return inTest;
    }

    public boolean isSubordinate() {
        return subordinate;
    }

    public boolean isFastTimePlotNode() {
        return dbFTP;
    }

    public boolean isAlarmNode() {
        return dbAlarmer;
    }

    /**
     * With `forceGets32` off, returns the database flag. With it on, it records the node in one
     * survey map and returns true only for a clock node whose database flag is false. Labview
     * nodes, nodes without the clock flag and nodes that already have the flag all return false.
     * `reportStatistics` prints these survey lists.
     */
    public boolean doesGetsSets32() {
        if (forceGets32) {
            if (noClockGets32 == null) {
                noClockGets32 = new TreeMap<String, AcnetNodeInfo>();
                labviewGets32 = new TreeMap<String, AcnetNodeInfo>();
                hinsGets32 = new TreeMap<String, AcnetNodeInfo>();
                nmlGets32 = new TreeMap<String, AcnetNodeInfo>();
                yesGets32 = new TreeMap<String, AcnetNodeInfo>();
                noGets32 = new TreeMap<String, AcnetNodeInfo>();
            }
            if (softwareType.equals("Labview")) {
                labviewGets32.put(name, this);
                System.out.println("labview: " + this);
                return false;
            }
            if (!isTevatronClockNode()) {
                noClockGets32.put(name, this);
                System.out.println("clock: " + this);
                return false;
            } else {
                if (doesGets32) {
                    yesGets32.put(name, this);
                    System.out.println("does: " + this);
                    return false;
                } else {
                    // The key puts the maintainer first, so the report groups these nodes by
                    // maintainer.
                    noGets32.put(getMaintainer() + ", " + name, this);
                    System.out.println("gets32 test: " + this);
                    return true;
                }
            }
        } else {
            return doesGets32;
        }
    }

    protected void setDatabaseGetsSets32(boolean gets32) {
        doesGets32 = gets32;
    }

    public boolean doesDatabaseGetsSets32() {
        return doesGets32;
    }

    public boolean isTevatronClockNode() {
        return dbTevClock;
    }

    /**
     * Each of these setters records the value and marks the field for filtering in `getNodes`;
     * `setNode` and `setTrunk` keep only the low byte.
     */
    private void setOperationalStatus(boolean b) {
        operational = b;
        queryOpStatus = true;
    }

    public void setFrontEnd(boolean b) {
        frontEnd = b;
        queryFrontEnd = true;
    }

    private void setOpenAccess(boolean b) {
        openAccess = b;
        queryOpenAccess = true;
    }

    private void setConsole(boolean b) {
        console = b;
        queryConsole = true;
    }

    private void setCentral(boolean b) {
        central = b;
        queryCentral = true;
    }

    private void setSubordinate(boolean b) {
        subordinate = b;
        querySubordinate = true;
    }

    public void setAliasNode(boolean b) {
        aliasedNode = b;
        queryAliasedNode = true;
    }

    private void setNode(int i) {
        node = i & 255;
        queryNode = true;
    }

    private void setTrunk(int i) {
        trunk = i & 255;
        queryTrunk = true;
    }

    /**
     * The plain string setters need no flag because `getNodes` filters on any non-empty string.
     */
    private void setNodeName(String s) {
        name = s;
    }

    private void setDescription(String s) {
        description = s;
    }

    private void setLocation(String s) {
        location = s;
    }

    public void setMaintainer(String s) {
        maintainer = s;
    }

    private void setMaintainerEmail(String s) {
        maintainerEmail = s;
    }

    private void setReadDevice(String s) {
        readDevice = s;
    }

    /**
     * Ping device name and index are only stored and printed by `dumpEntry`; nothing in this class
     * sets or uses them otherwise.
     */
    protected void setPingDeviceName(String s) {
        pingDeviceName = s;
    }

    public DeviceNameIndex getPingDevice() {
        return pingDevice;
    }

    protected void setPingDevice(DeviceNameIndex di) {
        pingDevice = di;
    }

    private void setSetDevice(String s) {
        setDevice = s;
    }

    private void setTodDevice(String s) {
        todDevice = s;
    }

    private void setUpTimeDevice(String s) {
        upTimeDevice = s;
    }

    private void setSystemType(String s) {
        systemType = s;
    }

    private void setStatusType(String s) {
        statusType = s;
    }

    private void setSoftwareType(String s) {
        softwareType = s;
    }

    public void setAreaType(String s) {
        areaType = s;
    }

    private void setHardwareType(String s) {
        hardwareType = s;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Joins software, system, hardware and maintainer with single spaces.
     */
    public String feString() {
        return softwareType + " " + systemType + " " + hardwareType + " " + maintainer;
    }

    public String getAreaType() {
        return areaType;
    }

    public String getSoftwareType() {
        return softwareType;
    }

    public boolean isCamac() {
        if (systemType.equals("CAMAC"))
            return true;
        else
            return false;
    }

    public boolean isMOOC() {
        if (softwareType.equals("MOOC"))
            return true;
        else
            return false;
    }

    public boolean isOpenAccessClient() {
        return isOpenAccessClient;
    }

    public boolean isOpenAccessHost() {
        return isOpenAccessHost;
    }

    /**
     * Null gives false; otherwise `AcnetNodeTables` compares the hosts of the two trunk/node
     * pairs.
     */
    public boolean areSameHost(AcnetNodeInfo other) {
        if (other == null)
            return false;
        return AcnetNodeTables.areSameHost(other.trunk, other.node, getTrunk(), getNode());
    }

    public void setOpenAccessClient(boolean oac) {
        isOpenAccessClient = oac;
    }

    public void setOpenAccessHost(boolean oah) {
        isOpenAccessHost = oah;
    }

    public static void setClassBugs(boolean b) {
        classBugs = b;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Counts the announcement and then sends a `StatesRequest` for the matching state device with
     * this node's packed trunk/node, for example 0x092A. An unknown code is counted twice, once in
     * `announcementToString` and once in the default branch, and no request is sent.
     */
    public void nodeAnnouncement(int why) {
        boolean daeDown = false;
        String announcement = announcementToString(why);
        int di = announcementToStateDeviceIndex(why);

        switch (why) {
            case FE_ANNOUNCING_UP:
                numFEAnnouncingUp++;
                break;
            case FE_ANNOUNCING_DOWN:
                numFEAnnouncingDown++;
                break;
            case FE_IS_UP:
                numFEIsUp++;
                break;
            case FE_IS_DOWN:
                numFEIsDown++;
                break;

            case DAE_ANNOUNCING_UP:
                numDAEAnnouncingUp++;
                break;
            case DAE_ANNOUNCING_DOWN:
                numDAEAnnouncingDown++;
                // Only an engine announcing it is going down sets the flag passed to
                // `StatesRequest`.
                daeDown = true;
                break;
            case DAE_IS_UP:
                numDAEIsUp++;
                break;
            case DAE_IS_DOWN:
                numDAEIsDown++;
                break;

            default:
                numInvalidNodeAnnouncement++;
                System.out.println("invalid nodeAnnouncement why " + why);
                return;
        }

        logger.info("AcnetNodeInfo, nodeAnnouncement test: " + Monitor.isTestConfiguration() + ", DI: " + di + ", "
                + this + " " + announcement);
        new StatesRequest(di, (short) (trunk << 8 | (node & 0xFF)), daeDown);
    }

    /**
     * Records both directions, so a second device mapped to the same state would replace the first
     * in `annToDi`.
     */
    private static void addStateMapping(String deviceName, int state) {
        int di = DeviceNameIndex.deviceNameToIndex(deviceName);
        diToAnn.put(di, state);
        annToDi.put(state, di);
    }

    /**
     * The test configuration uses the Z-prefixed state devices, so test and production
     * announcements go to separate devices. The choice is made once, on first use.
     */
    private static void setupStateMapping() {
        annToDi = new HashMap<Integer, Integer>();
        diToAnn = new HashMap<Integer, Integer>();

        boolean test = Monitor.isTestConfiguration();

        addStateMapping(test ? "V:ZFEUP" : "V:FEUP", FE_IS_UP);
        addStateMapping(test ? "V:ZFEDN" : "V:FEDN", FE_IS_DOWN);
        addStateMapping(test ? "V:ZFESU" : "V:FESU", FE_ANNOUNCING_UP);
        addStateMapping(test ? "V:ZFESD" : "V:FESD", FE_ANNOUNCING_DOWN);

        addStateMapping(test ? "V:ZDAEUP" : "V:DAEUP", DAE_IS_UP);
        addStateMapping(test ? "V:ZDAEDN" : "V:DAEDN", DAE_IS_DOWN);
        addStateMapping(test ? "V:ZDAESU" : "V:DAESU", DAE_ANNOUNCING_UP);
        addStateMapping(test ? "V:ZDAESD" : "V:DAESD", DAE_ANNOUNCING_DOWN);
    }

    /**
     * Builds the mapping on first use; the method is synchronized so two threads cannot build it
     * at once. Returns -1 for a code with no device.
     */
    protected static synchronized int announcementToStateDeviceIndex(int why) {
        if (annToDi == null)
            setupStateMapping();
        Integer di = annToDi.get(why);
        if (di == null) {
            System.out.println("AcnetNodeInfo: bad announcement value:" + why);
            return -1;
        }
        return di;
    }

    /**
     * Checks `annToDi` to decide whether to build, then reads `diToAnn`; both are built together.
     * Returns 0, which is no announcement code, for an unknown index.
     */
    protected static synchronized int stateDeviceIndexToAnnouncement(int ad) {
        if (annToDi == null)
            setupStateMapping();
        Integer di = diToAnn.get(ad);
        if (di == null) {
            System.out.println("AcnetNodeInfo: no accouncement for di:" + ad);
            return 0;
        }
        return di;
    }

    /**
     * Returns a label ending in a space for known codes, or "Invalid_Announcement" after counting
     * and printing the bad value.
     */
    public static String announcementToString(int announcement) {
        String s = null;

        switch (announcement) {
            case FE_ANNOUNCING_UP:
                s = "FE_announcing_up ";
                break;
            case FE_ANNOUNCING_DOWN:
                s = "FE_announcing_down ";
                break;
            case FE_IS_UP:
                s = "FE_is_up ";
                break;
            case FE_IS_DOWN:
                s = "FE_is_down ";
                break;

            case DAE_ANNOUNCING_UP:
                s = "DAE_announcing_up ";
                break;
            case DAE_ANNOUNCING_DOWN:
                s = "DAE_announcing_down ";
                break;
            case DAE_IS_UP:
                s = "DAE_is_up ";
                break;
            case DAE_IS_DOWN:
                s = "DAE_is_down ";
                break;

            default:
                s = "Invalid_Announcement";
                numInvalidNodeAnnouncement++;
                System.out.println(s + announcement);
                break;
        }
        return s;
    }

    /**
     * Lists nodes by name. Nodes offering services print as hosts; open-access clients print only
     * when `oams` is set. Host entries pass `withOS` for both the node and front-end sections. It
     * reads `hashByName` without loading it, so it needs a loaded cache.
     */
    public static String dumpFrontEndServices(boolean oams, boolean withOS, boolean withPing) {
        AcnetNodeInfo n = null;

        StringBuffer sb = new StringBuffer();
        sb.append("FrontEndServices:");

        TreeMap<String, AcnetNodeInfo> tm = new TreeMap<String, AcnetNodeInfo>(hashByName);
        Iterator<AcnetNodeInfo> i = tm.values().iterator();
        while (i.hasNext()) {
            n = i.next();
            if (n.supportsServices)
                sb.append("\r\nFrontEndServiceHost:" + dumpEntry(n, withOS, withOS, withPing));
            else if (oams && n.isOpenAccessClient)
                sb.append("\r\nFrontEndServiceClient:" + dumpEntry(n, oams, withOS, withPing));
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * `node` adds the type and URL lines, `fe` the status and role flags, and `dev` the device
     * names. Trunk and node are written in hex without padding, so trunk 9 node 0x2A gives
     * "0x92a".
     */
    public static String dumpEntry(AcnetNodeInfo nl, boolean node, boolean fe, boolean dev) {
        StringBuffer sb = new StringBuffer();
        sb.append(nl.name + ", 0x" + Integer.toHexString(nl.trunk & 255) + Integer.toHexString(nl.node & 255) + " "
                + nl.description + ", at: " + nl.location + ", by: " + nl.maintainer);
        if (node) {
            sb.append("\r\n\tsystem: " + nl.systemType + ", status: " + nl.statusType + ", software: "
                    + nl.softwareType);
            sb.append(", area: " + nl.areaType + ", hardware: " + nl.hardwareType);
            sb.append("\r\n\turl: " + nl.url);
        }
        if (fe) {
            sb.append("\r\n\toper: " + nl.operational + ", obs: " + nl.obsolete + ", oos: " + nl.outOfService
                    + ", fe: " + nl.frontEnd + ", doesGets32: " + nl.doesGets32);
            sb.append(", oac: " + nl.openAccess + ", client: " + nl.isOpenAccessClient + ", host: "
                    + nl.isOpenAccessHost);
            sb.append(", java: " + nl.isJava + ", engine: " + nl.isEngine + ", isConsolidatingFE: "
                    + nl.isConsolidatingFrontEnd + ", isMonitoredClusteredEngine: " + nl.isMonitoredClusteredEngine);
            sb.append("\r\n\tconsole: " + nl.console + ", central: " + nl.central + ", subordinate: " + nl.subordinate
                    + ", aliased: " + nl.aliasedNode);
            sb.append(", alarmer: " + nl.dbAlarmer + ", FTP: " + nl.dbFTP + ", clock: " + nl.dbTevClock + ", email: "
                    + nl.maintainerEmail);
        }
        if (dev) {
            sb.append("\r\n\tread: " + nl.readDevice + ", set: " + nl.setDevice + ", tod: " + nl.todDevice + ", up: "
                    + nl.upTimeDevice + ", ping: " + nl.pingDeviceName + ", pingDNI: " + nl.pingDevice);
        }
        return sb.toString();
    }

    /**
     * Writes one `dumpEntry` per cached node in name order, with `fe` choosing the node section,
     * `mostFrontEndCodes` the flag section and `dev` the device section, and the statistics
     * appended when `stats` is set. Entries follow one another with no separator.
     */
    public static String dumpPools(boolean dev, boolean dne, boolean broke, boolean node, boolean fe, boolean stats,
            boolean ping, boolean mostFrontEndCodes) {
        AcnetNodeInfo n = null;

        StringBuffer sb = new StringBuffer();
        sb.append("AcnetNodeInfo[entries][details][ping][stats]:");

        TreeMap<String, AcnetNodeInfo> tm = new TreeMap<String, AcnetNodeInfo>(hashByName);
        Iterator<AcnetNodeInfo> i = tm.values().iterator();
        while (i.hasNext()) {
            n = i.next();
            sb.append(dumpEntry(n, fe, mostFrontEndCodes, dev));
        }
        if (stats)
            sb.append("\r\n" + reportStatistics());
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Prints only non-zero counters and exception texts set since the last clear, then, once the
     * survey maps exist, their names ten to a line. The last survey list prints one maintainer and
     * name per line.
     */
    public static String reportStatistics() {
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nAcnetNodeInfo statistics:");
        if (numAcnetNodeInfoTrunkNode != 0)
            sb.append("\r\n\tnumAcnetNodeInfoTrunkNode: " + numAcnetNodeInfoTrunkNode);
        if (numAcnetNodeInfoName != 0)
            sb.append("\r\n\tnumAcnetNodeInfoName: " + numAcnetNodeInfoName);
        if (numAcnetNodeInfoResultSet != 0)
            sb.append("\r\n\tnumAcnetNodeInfoResultSet: " + numAcnetNodeInfoResultSet);
        if (numAcnetNodeInfoResultSetException != 0)
            sb.append("\r\n\tnumAcnetNodeInfoResultSetException: " + numAcnetNodeInfoResultSetException);
        if (numGetAcnetNodeInfo != 0)
            sb.append("\r\n\tnumGetAcnetNodeInfo: " + numGetAcnetNodeInfo);
        if (numGetAcnetNodeInfoException != 0)
            sb.append("\r\n\tnumGetAcnetNodeInfoException: " + numGetAcnetNodeInfoException);
        if (numGetNodesException != 0)
            sb.append("\r\n\tnumGetNodesException: " + numGetNodesException);
        if (lastGetAcnetNodeInfoTrunkNodeException != null)
            sb.append("\r\n\tlastGetAcnetNodeInfoTrunkNodeException: " + lastGetAcnetNodeInfoTrunkNodeException);
        if (lastGetAcnetNodeInfoNameException != null)
            sb.append("\r\n\tlastGetAcnetNodeInfoNameException: " + lastGetAcnetNodeInfoNameException);
        if (numGetOperationalFrontEnds != 0)
            sb.append("\r\n\tnumGetOperationalFrontEnds: " + numGetOperationalFrontEnds);
        if (numGetOperationalFrontEndsException != 0)
            sb.append("\r\n\tnumGetOperationalFrontEndsException: " + numGetOperationalFrontEndsException);
        if (numFEAnnouncingUp != 0)
            sb.append("\r\n\tnumFEAnnouncingUp: " + numFEAnnouncingUp);
        if (numFEAnnouncingDown != 0)
            sb.append("\r\n\tnumFEAnnouncingDown: " + numFEAnnouncingDown);
        if (numFEIsUp != 0)
            sb.append("\r\n\tnumFEIsUp: " + numFEIsUp);
        if (numFEIsDown != 0)
            sb.append("\r\n\tnumFEIsDown: " + numFEIsDown);
        if (numDAEAnnouncingUp != 0)
            sb.append("\r\n\tnumDAEAnnouncingUp: " + numDAEAnnouncingUp);
        if (numDAEAnnouncingDown != 0)
            sb.append("\r\n\tnumDAEAnnouncingDown: " + numDAEAnnouncingDown);
        if (numDAEIsUp != 0)
            sb.append("\r\n\tnumDAEIsUp: " + numDAEIsUp);
        if (numDAEIsDown != 0)
            sb.append("\r\n\tnumDAEIsDown: " + numDAEIsDown);
        if (numInvalidNodeAnnouncement != 0)
            sb.append("\r\n\tnumInvalidNodeAnnouncement: " + numInvalidNodeAnnouncement);
        if (numHashInitial != 0)
            sb.append("\r\n\tnumHashInitial: " + numHashInitial);
        if (numHashHits != 0)
            sb.append("\r\n\tnumHashHits: " + numHashHits);
        if (numHashAdds != 0)
            sb.append("\r\n\tnumHashAdds: " + numHashAdds);
        if (numNoSuchNode != 0)
            sb.append("\r\n\tnumNoSuchNode: " + numNoSuchNode);
        if (numNoSuchName != 0)
            sb.append("\r\n\tnumNoSuchName: " + numNoSuchName);
        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        if (lastClearedStatistics != null)
            sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        if (noClockGets32 != null) {
            AcnetNodeInfo n = null;
            int i = 0;
            n = null;
            Iterator<AcnetNodeInfo> ni = noClockGets32.values().iterator();
            sb.append("\r\nGets32 no clock:\r\n\t");
            i = 0;
            while (ni.hasNext()) {
                n = ni.next();
                sb.append(n.name);
                i++;
                // Breaks the line after every tenth name; the other names are followed by a comma.
                if (i % 10 == 0)
                    sb.append("\r\n\t");
                else
                    sb.append(", ");
            }
            n = null;
            ni = labviewGets32.values().iterator();
            sb.append("\r\nGets32 Labview:\r\n\t");
            i = 0;
            while (ni.hasNext()) {
                n = ni.next();
                sb.append(n.name);
                i++;
                if (i % 10 == 0)
                    sb.append("\r\n\t");
                else
                    sb.append(", ");
            }
            n = null;
            ni = hinsGets32.values().iterator();
            sb.append("\r\nGets32 Hins:\r\n\t");
            i = 0;
            while (ni.hasNext()) {
                n = ni.next();
                sb.append(n.name);
                i++;
                if (i % 10 == 0)
                    sb.append("\r\n\t");
                else
                    sb.append(", ");
            }
            n = null;
            ni = nmlGets32.values().iterator();
            sb.append("\r\nGets32 NML:\r\n\t");
            i = 0;
            while (ni.hasNext()) {
                n = ni.next();
                sb.append(n.name);
                i++;
                if (i % 10 == 0)
                    sb.append("\r\n\t");
                else
                    sb.append(", ");
            }
            n = null;
            ni = yesGets32.values().iterator();
            sb.append("\r\nGets32 yes:\r\n\t");
            i = 0;
            while (ni.hasNext()) {
                n = ni.next();
                sb.append(n.name);
                i++;
                if (i % 10 == 0)
                    sb.append("\r\n\t");
                else
                    sb.append(", ");
            }
            n = null;
            ni = noGets32.values().iterator();
            sb.append("\r\nGets32 no:\r\n\t");
            i = 0;
            while (ni.hasNext()) {
                n = ni.next();
                sb.append(n.maintainer + ", " + n.name + "\r\n\t");
            }
        }
        sb.append("\r\n");
        return sb.toString();
    }

    /**
     * Resets counters and last exception texts but leaves `numReportStatistics` and the gets32
     * survey maps as they are.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();
        numAcnetNodeInfoTrunkNode = 0;
        numAcnetNodeInfoName = 0;
        numAcnetNodeInfoResultSet = 0;
        numAcnetNodeInfoResultSetException = 0;
        numGetAcnetNodeInfo = 0;
        numGetAcnetNodeInfoException = 0;
        numGetNodesException = 0;
        lastGetAcnetNodeInfoTrunkNodeException = null;
        lastGetAcnetNodeInfoNameException = null;
        numGetOperationalFrontEnds = 0;
        numGetOperationalFrontEndsException = 0;
        numFEAnnouncingUp = 0;
        numFEAnnouncingDown = 0;
        numFEIsUp = 0;
        numFEIsDown = 0;
        numDAEAnnouncingUp = 0;
        numDAEAnnouncingDown = 0;
        numDAEIsUp = 0;
        numDAEIsDown = 0;
        numInvalidNodeAnnouncement = 0;
        numHashInitial = 0;
        numHashHits = 0;
        numHashAdds = 0;
        numNoSuchNode = 0;
        numNoSuchName = 0;
    }

    /**
     * Set only through `setOpenAccessClient` and `setOpenAccessHost`, never from the database.
     */
    private boolean isOpenAccessClient = false;
    private boolean isOpenAccessHost = false;
    private boolean operational;
    private boolean frontEnd;

    /**
     * Derived flags: `supportsServices` and `isJava` are set from database columns, and the engine
     * and consolidation flags only in the result-set constructor.
     */
    private boolean supportsServices;
    private boolean isJava;
    private boolean isEngine;
    private boolean isConsolidatingFrontEnd;
    private boolean isMonitoredClusteredEngine;
    /**
     * Trunk and node numbers; the caches key nodes by trunk shifted left 8 bits ORed with node.
     */
    private int trunk;
    private int node;
    private String name;
    private String description;
    private String location;
    private String systemType;
    private String maintainer;
    private String maintainerEmail;
    private String statusType;
    private String softwareType;
    private String areaType;
    private String hardwareType;
    private DeviceNameIndex pingDevice = null;

    private String url;
    private String pingDeviceName = null;

    private boolean openAccess;
    private boolean console;
    private boolean central;
    private boolean subordinate;
    private boolean aliasedNode;
    private boolean inTest;
    private boolean obsolete;
    private boolean outOfService;
    private boolean dbAlarmer;
    private boolean dbFTP;
    private boolean dbTevClock;
    private boolean doesGets32;

    /**
     * The only string fields with an initializer, so they stay empty rather than null on the
     * 255/255 constructor path.
     */
    private String readDevice = new String("");
    private String setDevice = new String("");
    private String todDevice = new String("");
    private String upTimeDevice = new String("");

    /**
     * Counters and last-error texts shown by `reportStatistics` and reset by `clearStatistics`;
     * they are plain static ints updated without locking.
     */
    private static int numAcnetNodeInfoTrunkNode = 0;
    private static int numAcnetNodeInfoName = 0;
    private static int numAcnetNodeInfoResultSet = 0;
    private static int numAcnetNodeInfoResultSetException = 0;
    private static int numGetAcnetNodeInfo = 0;
    private static String lastGetAcnetNodeInfoTrunkNodeException = null;
    private static String lastGetAcnetNodeInfoNameException = null;
    private static int numGetAcnetNodeInfoException = 0;
    private static int numGetNodesException = 0;
    private static int numGetOperationalFrontEnds = 0;
    private static int numGetOperationalFrontEndsException = 0;
    private static int numFEAnnouncingUp = 0;
    private static int numFEAnnouncingDown = 0;
    private static int numFEIsUp = 0;
    private static int numFEIsDown = 0;
    private static int numDAEAnnouncingUp = 0;
    private static int numDAEAnnouncingDown = 0;
    private static int numDAEIsUp = 0;
    private static int numDAEIsDown = 0;
    private static int numInvalidNodeAnnouncement = 0;
    private static int numHashInitial = 0;
    private static int numHashHits = 0;
    private static int numHashAdds = 0;
    private static int numNoSuchNode = 0;
    private static int numNoSuchName = 0;
    private static int numReportStatistics = 0;

    /**
     * Both caches are null until `lookupAllNodes` succeeds and are then synchronized maps.
     * `hashByName` is protected, so code in this package can read it.
     */
    private static Map<Integer, AcnetNodeInfo> hashByNode = null;
    protected static Map<String, AcnetNodeInfo> hashByName = null;

    /**
     * Loads every node through an empty template, sorts them by name and prints one line per node,
     * with the packed trunk/node in decimal.
     */
    public static void main(String[] ignore) throws AcnetException {
        List<AcnetNodeInfo> allNodes = (new AcnetNodeInfo()).getNodes();
        AcnetNodeInfo[] nodes = allNodes.toArray(new AcnetNodeInfo[allNodes.size()]);

        // Orders by name only; the names come from the result-set constructor, so nodes without a
        // name would make the sort throw.
        class C implements Comparator<AcnetNodeInfo> {
            @Override
            public int compare(AcnetNodeInfo a, AcnetNodeInfo b) {
                return a.getName().compareTo(b.getName());
            }
        }
        Arrays.sort(nodes, new C());

        for (int i = 0; i < nodes.length; i++) {
            AcnetNodeInfo m = nodes[i];
            System.out.printf(
                    "%8d %-10s %-15s %-10s %-30s clock:%-5s %-30s %-30s %-12s isJava:%s isOAC:%s isEngine:%s GETS32:%s\n",
                    m.getTrunkNode(), m.name, m.hardwareType, m.softwareType, m.systemType,
                    (m.dbTevClock ? "Yes" : "No"), m.maintainer, m.statusType, (m.isConsolidatingFrontEnd ? "Consolidator" : ""),
                    (m.isJava ? "Yes" : "No "), (m.openAccess ? "Yes" : "No "), (m.isEngine ? "Yes" : "No "), (m.doesGets32 ? "Yes" : "No"));
        }
    }
}
