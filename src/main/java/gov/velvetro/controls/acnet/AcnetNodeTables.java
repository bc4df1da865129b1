package gov.velvetro.controls.acnet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The ACNET node table: node names, trunk/node numbers and IP names. It is read from the file or
 * URL that the setting acnet.nodetable names, one node a line: "NAME trunk node ipname", with
 * trunk and node in decimal or 0x hex, and '#' starting a comment. The local node is the one the
 * setting acnet.node names, else the entry whose IP name is this host. Unknown names give
 * trunk/node -1/-1.
 */
public class AcnetNodeTables
{
    private static final Map<String, Integer> trunkNodeByName = new HashMap<String, Integer>();
    private static final Map<Integer, String> nameByTrunkNode = new TreeMap<Integer, String>();
    private static final Map<Integer, String> ipNameByTrunkNode = new HashMap<Integer, String>();
    private static final Map<Integer, InetAddress> addressByTrunkNode = new HashMap<Integer, InetAddress>();
    private static final HashSet<Integer> bigMessageNodes = new HashSet<Integer>();
    private static final HashSet<Integer> noBigMessageReported = new HashSet<Integer>();
    private static boolean loaded = false;
    private static int localTrunkNode = -1;

    private static int key(int trunk, int node)
    {
        return ((trunk & 0xff) << 8) | (node & 0xff);
    }

    private static synchronized void load()
    {
        if (loaded)
            return;
        loaded = true;
        String table = System.getProperty("acnet.nodetable");
        if (table != null) {
            try {
                List<String> lines = new ArrayList<String>();
                if (table.indexOf("://") > 0) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(new URL(table).openStream()));
                    for (String l; (l = r.readLine()) != null; )
                        lines.add(l);
                    r.close();
                } else
                    lines = Files.readAllLines(Paths.get(table));
                for (String line : lines) {
                    int hash = line.indexOf('#');
                    String[] f = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
                    if (f.length < 3)
                        continue;
                    int k = key(Integer.decode(f[1]), Integer.decode(f[2]));
                    String name = f[0].toUpperCase();
                    trunkNodeByName.put(name, k);
                    nameByTrunkNode.put(k, name);
                    if (f.length > 3)
                        ipNameByTrunkNode.put(k, f[3]);
                }
            }
            catch (Exception e) {
                System.out.println("AcnetNodeTables, cannot read node table " + table + ": " + e);
            }
        }
        String local = System.getProperty("acnet.node");
        if (local != null && trunkNodeByName.containsKey(local.trim().toUpperCase()))
            localTrunkNode = trunkNodeByName.get(local.trim().toUpperCase());
        else {
            try {
                InetAddress me = InetAddress.getLocalHost();
                for (Map.Entry<Integer, String> e : ipNameByTrunkNode.entrySet()) {
                    InetAddress a = lookup(e.getKey());
                    if (a != null && (a.equals(me) || e.getValue().equalsIgnoreCase(me.getHostName()))) {
                        localTrunkNode = e.getKey();
                        break;
                    }
                }
            }
            catch (Exception e) {}
        }
    }

    private static synchronized InetAddress lookup(int k)
    {
        InetAddress a = addressByTrunkNode.get(k);
        if (a == null && ipNameByTrunkNode.containsKey(k)) {
            try {
                a = InetAddress.getByName(ipNameByTrunkNode.get(k));
                addressByTrunkNode.put(k, a);
            }
            catch (Exception e) {}
        }
        return a;
    }

    /** {trunk, node} of a node name, {-1, -1} when unknown. */
    public static synchronized short[] getTrunkNode(String name)
    {
        load();
        Integer k = (name == null) ? null : trunkNodeByName.get(name.trim().toUpperCase());
        if (k == null)
            return new short[] { -1, -1 };
        return new short[] { (short) (k >> 8), (short) (k & 0xff) };
    }

    public static synchronized short[] getLocalTrunkNode()
    {
        load();
        if (localTrunkNode < 0)
            return new short[] { -1, -1 };
        return new short[] { (short) (localTrunkNode >> 8), (short) (localTrunkNode & 0xff) };
    }

    public static short getLocalTrunk()
    {
        return getLocalTrunkNode()[0];
    }

    public static short getLocalNode()
    {
        return getLocalTrunkNode()[1];
    }

    public static synchronized String getLocalAcnetName()
    {
        load();
        return localTrunkNode < 0 ? null : nameByTrunkNode.get(localTrunkNode);
    }

    /** The name of a node, or null when the table does not hold it. */
    public static synchronized String getAcnetName(int trunk, int node)
    {
        load();
        return nameByTrunkNode.get(key(trunk, node));
    }

    public static synchronized InetAddress getInetAddress(int trunk, int node)
    {
        load();
        return lookup(key(trunk, node));
    }

    public static synchronized void setInetAddress(int trunk, int node, InetAddress address)
    {
        load();
        addressByTrunkNode.put(key(trunk, node), address);
    }

    /** The IP name of a node name, or null. */
    public static synchronized String getIpName(String acnetName)
    {
        load();
        Integer k = (acnetName == null) ? null : trunkNodeByName.get(acnetName.trim().toUpperCase());
        return k == null ? null : ipNameByTrunkNode.get(k);
    }

    /** The node name of an IP name (or address text), or null. */
    public static synchronized String getAcnetFromIPName(String ipName)
    {
        load();
        if (ipName == null)
            return null;
        for (Map.Entry<Integer, String> e : ipNameByTrunkNode.entrySet()) {
            if (e.getValue().equalsIgnoreCase(ipName))
                return nameByTrunkNode.get(e.getKey());
            InetAddress a = lookup(e.getKey());
            if (a != null && a.getHostAddress().equals(ipName))
                return nameByTrunkNode.get(e.getKey());
        }
        return null;
    }

    /** The names of the nodes whose IP address text contains the given part. */
    public static synchronized Iterator<String> getMatchingIpAddressSubstring(String part)
    {
        load();
        List<String> names = new ArrayList<String>();
        for (Integer k : nameByTrunkNode.keySet()) {
            InetAddress a = lookup(k);
            if (a != null && a.getHostAddress().indexOf(part) >= 0)
                names.add(nameByTrunkNode.get(k));
        }
        return names.iterator();
    }

    /** True when both nodes have the same IP address. */
    public static synchronized boolean areSameHost(int trunk1, int node1, int trunk2, int node2)
    {
        if (key(trunk1, node1) == key(trunk2, node2))
            return true;
        InetAddress a = getInetAddress(trunk1, node1);
        return a != null && a.equals(getInetAddress(trunk2, node2));
    }

    /** Trunk 0, node 255 and the table entries whose address is multicast. */
    public static synchronized boolean isMulticast(int trunk, int node)
    {
        if ((trunk & 0xff) == 0 && (node & 0xff) == 255)
            return true;
        InetAddress a = getInetAddress(trunk, node);
        return a != null && a.isMulticastAddress();
    }

    public static synchronized boolean isMulticast(String name)
    {
        short[] tn = getTrunkNode(name);
        return tn[0] != -1 && isMulticast(tn[0], tn[1]);
    }

    /** Whether the node takes messages larger than the standard ACNET size. */
    public static synchronized boolean doesBigMes(int trunk, int node)
    {
        int k = key(trunk, node);
        if (bigMessageNodes.contains(k))
            return true;
        noBigMessageReported.add(k);
        return false;
    }

    public static synchronized void setBigMes(int trunk, int node)
    {
        bigMessageNodes.add(key(trunk, node));
    }

    public static synchronized String getNoBigMessageReport()
    {
        StringBuffer sb = new StringBuffer("\r\nAcnetNodeTables, big messages refused for:");
        for (Integer k : noBigMessageReported) {
            String n = nameByTrunkNode.get(k);
            sb.append("\r\n\t0x").append(Integer.toHexString(k)).append(n == null ? "" : " " + n);
        }
        return sb.append("\r\n").toString();
    }

    /** Drops the cached IP addresses; they are looked up again from the IP names. */
    public static synchronized void clearIPLookups()
    {
        addressByTrunkNode.clear();
    }

    /** Reads the node table again. */
    public static synchronized void updateAcnetNodeTables()
    {
        trunkNodeByName.clear();
        nameByTrunkNode.clear();
        ipNameByTrunkNode.clear();
        addressByTrunkNode.clear();
        localTrunkNode = -1;
        loaded = false;
        load();
    }
}
