package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.acnet.AcnetNodeTables;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Shared constants, colors, number and byte helpers, lookup lists and the query texts of the
 * D80 device searches. Every query runs on the "adbs" server. Values typed by the user go into
 * the query texts only as numbers parsed here or as strings quoted with DbServer.PQLQuote.
 */
public class DeviceToolManager {
    private static boolean classBugs = false;

    // colors
    public static final Color GREEN = Color.green;
    public static final Color BLACK = Color.black;
    public static final Color JCOMPONENT_BACKGROUND = Color.lightGray;
    /** The eight ACNET colors in color id order: black, blue, green, cyan, red, magenta, yellow, white. */
    public static final Color[] ID_COLOR = { Color.black, Color.blue, Color.green, Color.cyan, Color.red,
            Color.magenta, Color.yellow, Color.white };
    public static final Font BOLDFONT = new Font("Dialog", Font.BOLD, 12);

    // return codes
    public static final int RETURN_OK = 0;
    public static final int RETURN_ERROR = -1;

    /** Milliseconds in a second, for Swing timers. */
    public static final int ONE_SECOND = 1000;
    /** Seconds from 1 Jan 1970 to 1 Jan 1972, the base of the database times in seconds. */
    public static final int TIMEDIFFERENCESEC = 63072000;

    public static final int MIN_OBSOLETE_TEXT_LEN = 1;
    public static final int MAX_OBSOLETE_TEXT_LEN = 80;

    // analog alarm limit types
    public static final int LIMIT_MIN_MAX = 0;
    public static final int LIMIT_NOM_TOL = 1;
    public static final int LIMIT_NOM_PER = 2;

    // inverted masks of the basic status attributes, in the order of the present bits
    public static final int ONMASK_INVERTED = 1;
    public static final int RDYMASK_INVERTED = 2;
    public static final int REMMASK_INVERTED = 4;
    public static final int POSMASK_INVERTED = 8;

    // save masks, one bit for each entry of SAVE_PROPERTY_LIST
    public static final int SAVE_MASK_READING = 1;
    public static final int SAVE_MASK_SETTING = 2;
    public static final int SAVE_MASK_BASIC_STATUS = 4;
    public static final int SAVE_MASK_ANALOG_ALARM = 8;
    public static final int SAVE_MASK_DIGITAL_ALARM = 16;
    public static final String[] SAVE_PROPERTY_LIST = { "Reading", "Setting", "Basic Status", "Analog Alarm",
            "Digital Alarm" };

    /** Save handler codes; the first character of each entry is the code. */
    public static final String[] HANDLER_CODE_ARRAY = { "0 Normal save and restore", "1 Save, restore by subcode",
            "2 Save, restore by subcode", "3 Save only", "4 Never save", "5 Restore only",
            "6 Save from a starting byte offset", "7 Save without the properties of a mask" };
    public static final String[] SAVA_HANDLER_CODE_HELP_ARRAY = HANDLER_CODE_ARRAY;
    /** Subcodes of save handler code 1. */
    public static final String[] CODE_1_TEXT_ARRAY = { "0 No subcode", "1 Subcode 1", "2 Subcode 2", "3 Subcode 3" };
    /** Subcodes of save handler code 2. */
    public static final String[] CODE_2_TEXT_ARRAY = { "0 No subcode", "1 Subcode 1", "2 Subcode 2", "3 Subcode 3" };
    /** Display handler codes; the first character of each entry is the code. */
    public static final String[] DISPLAY_HANDLER_CODE_ARRAY = { "0 Normal display", "1 Display handler 1",
            "2 Display handler 2", "3 Display handler 3", "4 Display handler 4", "5 Display handler 5",
            "6 Display handler 6", "7 Display by subcode" };
    /** Display subcodes (never save reasons); the first two characters of each entry are the subcode. */
    public static final String[] DISPLAY_SUBCODE_TEXT = { "00 No reason", "01 Not a settable device",
            "02 Setting comes from another device", "03 Value changes each store", "04 Test device" };

    /** Default basic status characters, [attribute][0 = no match, 1 = match]: on, ready, remote, polarity. */
    public static final String[][] pdb_char = { { ".", "*" }, { "T", "." }, { "L", "R" }, { "-", "+" } };
    /** Default basic status colors in the layout of pdb_char. */
    public static final Color[][] pdb_color = { { Color.red, Color.green }, { Color.red, Color.green },
            { Color.blue, Color.cyan }, { Color.magenta, Color.yellow } };

    /** Number of devices and the highest device index. */
    public static final String P_SQL_DEVICE_INDEX_COUNT = "select count(di), max(di) from accdb.device";

    private DeviceToolManager() {
    }

    /////////////////////////////////////////////////////////////////////
    // numbers, colors and bytes

    /** Rounds to the given number of decimal places, e.g. roundTo(1.23456, 2) gives 1.23. */
    public static double roundTo(double value, int places) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return value;
        return new java.math.BigDecimal(value).setScale(places, java.math.RoundingMode.HALF_UP).doubleValue();
    }

    public static int roundToCeilInt(double value) {
        return (int) Math.ceil(value);
    }

    /** Index of the color in ID_COLOR, 0 when it is not one of them. */
    public static int getColorId(Color color) {
        for (int i = 0; i < ID_COLOR.length; i++)
            if (ID_COLOR[i].equals(color)) return i;
        return 0;
    }

    /** Swaps the two bytes of every 16-bit word; an odd last byte stays. Null gives null. */
    public static byte[] bigToLittleEndian(byte[] data) {
        if (data == null) return null;
        byte[] ret = data.clone();
        for (int i = 0; i + 1 < ret.length; i += 2) {
            ret[i] = data[i + 1];
            ret[i + 1] = data[i];
        }
        return ret;
    }

    /** Swaps the two 16-bit words of every 32-bit value; a short tail stays. */
    public static byte[] changeRawOrder(byte[] data) {
        if (data == null) return null;
        byte[] ret = data.clone();
        for (int i = 0; i + 3 < ret.length; i += 4) {
            ret[i] = data[i + 2];
            ret[i + 1] = data[i + 3];
            ret[i + 2] = data[i];
            ret[i + 3] = data[i + 1];
        }
        return ret;
    }

    /** Eight bytes as four hex words, e.g. "0000/0042/0001/0000"; null or short data gives zeros. */
    public static String formate_8Bytes_toString(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            int b = (data != null && i < data.length) ? data[i] & 0xff : 0;
            if (i > 0 && i % 2 == 0) sb.append('/');
            if (b < 0x10) sb.append('0');
            sb.append(Integer.toHexString(b).toUpperCase());
        }
        return sb.toString();
    }

    /**
     * FTD text as the panes write it: 0 is "1_SHOT", a clock event (bit 15 set) "Evt XX" and a
     * periodic rate in 60 Hz ticks "N Hz".
     */
    public static String getFtdFormat(int ftd) {
        if (ftd == 0) return "1_SHOT";
        if ((ftd & 0x8000) != 0) {
            String evt = Integer.toHexString(ftd & 0xff).toUpperCase();
            return "Evt " + (evt.length() < 2 ? "0" + evt : evt);
        }
        if (60 % ftd == 0) return (60 / ftd) + " Hz";
        return roundTo(60.0 / ftd, 3) + " Hz";
    }

    /////////////////////////////////////////////////////////////////////
    // front ends

    /** Front-end key: trunk in the high byte, node in the low byte. */
    private static int feKey(int trunk, int node) {
        return ((trunk & 0xff) << 8) | (node & 0xff);
    }

    private static short[] trunkNode(String nodeName) {
        return AcnetNodeTables.getTrunkNode(nodeName == null ? "" : nodeName.trim());
    }

    /** True when the node text is empty or "All", meaning no node condition. */
    private static boolean allNodes(String nodeName) {
        return nodeName == null || nodeName.trim().length() == 0 || nodeName.trim().equalsIgnoreCase("All");
    }

    private static String nodeCondition(String alias, String nodeName) {
        if (allNodes(nodeName)) return "";
        short[] tn = trunkNode(nodeName);
        return " and " + alias + ".trunk = " + tn[0] + " and " + alias + ".node = " + tn[1];
    }

    private static TreeMap nodeMap(String sql) {
        TreeMap map = new TreeMap();
        try {
            CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql);
            while (rs.next()) {
                int trunk = rs.getInt(1), node = rs.getInt(2);
                String name = AcnetNodeTables.getAcnetName(trunk, node);
                if (name != null) map.put(new Integer(feKey(trunk, node)), name.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /** Every front end that has devices, keyed by trunk and node. */
    public static TreeMap getFeNodeTreeMap() {
        return nodeMap("select distinct trunk, node from accdb.device order by trunk, node");
    }

    /** Every known front end, keyed by trunk and node. */
    public static TreeMap getAllFeNodeTreeMap() {
        return nodeMap("select distinct trunk, node from accdb.acnet_node order by trunk, node");
    }

    /** Front ends that have devices with a crate and slot location. */
    public static TreeMap getCrateSlotFeNode() {
        return nodeMap("select distinct d.trunk, d.node from accdb.device d, accdb.device_location L"
                + " where d.di = L.di and L.crate is not null order by d.trunk, d.node");
    }

    /** Virtual machine devices by device index. */
    public static TreeMap getVirtualMachines() {
        return stringMap("select distinct v.di, v.name from accdb.device v, accdb.device d where d.vmdi = v.di"
                + " order by v.di");
    }

    public static String[] getCamacNodeNames() {
        TreeMap t = getCrateSlotFeNode();
        return (String[]) t.values().toArray(new String[t.size()]);
    }

    /** CAMAC crates of a node in hex, null when the node has none. */
    public static String[] getCamacNodeCrates(String nodeName) {
        short[] tn = trunkNode(nodeName);
        return stringList("select distinct L.crate from accdb.device d, accdb.device_location L where d.di = L.di"
                + " and d.trunk = " + tn[0] + " and d.node = " + tn[1] + " and L.crate is not null order by L.crate",
                true);
    }

    /** MADC numbers of a node, null when the node has none. */
    public static String[] getMadcNoString(String nodeName) {
        short[] tn = trunkNode(nodeName);
        return stringList("select distinct L.madc_number from accdb.device d, accdb.device_location L"
                + " where d.di = L.di and d.trunk = " + tn[0] + " and d.node = " + tn[1]
                + " and L.madc_number is not null order by L.madc_number", false);
    }

    /** CAMAC front end: a node with crate and slot located devices. */
    public static boolean is_camac_fe(int fe) {
        return getCrateSlotFeNode().containsKey(new Integer(fe & 0xffff));
    }

    /** MOOC CAMAC front end: a CAMAC front end whose devices have no MADC. */
    public static boolean is_mooc_camac_fe(int fe) {
        if (!is_camac_fe(fe)) return false;
        try {
            CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(
                    "select count(*) from accdb.device d, accdb.device_location L where d.di = L.di"
                    + " and d.trunk = " + ((fe >> 8) & 0xff) + " and d.node = " + (fe & 0xff)
                    + " and L.madc_number is not null");
            return rs.next() && rs.getInt(1) == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Devices of a CAMAC module type on a node, each as "name  crate/slot". */
    public static Object[] getCamacLocation(String nodeName, String camacModule) {
        int module = Integer.parseInt(camacModule.trim());
        List list = new ArrayList();
        try {
            CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(
                    "select distinct d.name, L.crate, L.slot from accdb.device d, accdb.property p, accdb.device_location L"
                    + " where d.di = p.di and p.di = L.di and p.pi = L.pi and get_byte(p.ssdn, 0) + 256 * get_byte(p.ssdn, 1) = "
                    + module + nodeCondition("d", nodeName) + " order by L.crate, L.slot, d.name");
            while (rs.next())
                list.add(rs.getString(1).trim() + "  " + Integer.toHexString(rs.getInt(2)).toUpperCase() + "/"
                        + rs.getInt(3));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list.toArray();
    }

    /** CAMAC driver codes (hex) found in the SSDNs of located devices. */
    public static TreeMap getCamacDriver() {
        TreeMap map = new TreeMap();
        try {
            CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(
                    "select distinct get_byte(p.ssdn, 0) from accdb.property p, accdb.device_location L"
                    + " where p.di = L.di and p.pi = L.pi and L.crate is not null order by 1");
            while (rs.next()) {
                int code = rs.getInt(1);
                map.put(new Integer(code), Integer.toHexString(code).toUpperCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /////////////////////////////////////////////////////////////////////
    // lookup lists

    private static TreeMap stringMap(String sql) {
        TreeMap map = new TreeMap();
        try {
            CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql);
            while (rs.next())
                map.put(new Integer(rs.getInt(1)), rs.getString(2) == null ? "" : rs.getString(2).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    private static String[] stringList(String sql, boolean hex) {
        List list = new ArrayList();
        try {
            CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql);
            while (rs.next())
                list.add(hex ? Integer.toHexString(rs.getInt(1)).toUpperCase() : String.valueOf(rs.getInt(1)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.size() == 0) return null;
        return (String[]) list.toArray(new String[list.size()]);
    }

    /** Device names matching a LIKE pattern, null when none match. */
    public static String[] getConditionalDeviceNames(String pattern) {
        List list = new ArrayList();
        try (java.sql.Connection c = DbServer.getDbServer("adbs").getConnection();
             java.sql.PreparedStatement ps = c.prepareStatement("select name from accdb.device where name like ? order by name")) {
            ps.setString(1, pattern.toUpperCase());
            java.sql.ResultSet rs = ps.executeQuery();
            while (rs.next())
                list.add(rs.getString(1).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list.size() == 0) return null;
        return (String[]) list.toArray(new String[list.size()]);
    }

    /** Device types: id to {name, description}. */
    public static TreeMap getDeviceTypeTreeMap() {
        return pairMap("select device_type_id, name, description from accdb.device_type order by device_type_id");
    }

    /** Device classes: id to {device type id, name}. */
    public static TreeMap getDeviceClassTreeMap() {
        return pairMap("select device_class_id, device_type_id, name from accdb.device_class order by device_class_id");
    }

    private static TreeMap pairMap(String sql) {
        TreeMap map = new TreeMap();
        try {
            CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(sql);
            while (rs.next()) {
                String a = rs.getString(2), b = rs.getString(3);
                map.put(new Integer(rs.getInt(1)), new String[] { a == null ? "" : a.trim(), b == null ? "" : b.trim() });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /** Save lists: id to description. */
    public static TreeMap getSaveListTreeMap() {
        return stringMap("select save_subsys_list_id, description from accdb.save_subsys_list order by save_subsys_list_id");
    }

    /** Console user names to their e-mail addresses. */
    public static TreeMap getUserEmailTreeMap() {
        TreeMap map = new TreeMap();
        try {
            CachedResultSet rs = DbServer.getDbServer("adbs").executeQuery(
                    "select name, email from accdb.console_user where email is not null order by name");
            while (rs.next())
                map.put(rs.getString(1).trim(), rs.getString(2).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /** The properties by index and name. */
    public static TreeMap getNpProperties() {
        return stringMap("select pi, reference_name from accdb.property_descr order by pi");
    }

    /////////////////////////////////////////////////////////////////////
    // device searches: each returns a query whose first column is the device name

    private static final String DEVICE_NAMES = "select distinct d.name from accdb.device d";

    private static int dec(String s) {
        return Integer.parseInt(s.trim());
    }

    private static int hex(String s) {
        return Integer.parseInt(s.trim(), 16);
    }

    /** Matches the given displayed bytes (empty = any) of an 8-byte column stored in swapped word order. */
    private static String byteConditions(String column, String[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == null || bytes[i].trim().length() == 0) continue;
            sb.append(" and get_byte(" + column + ", " + (i ^ 1) + ") = " + hex(bytes[i]));
        }
        return sb.toString();
    }

    public static String SQL_SSDN_TO_DEVICE(String node, String b1, String b2, String b3, String b4, String b5,
            String b6, String b7, String b8) {
        return DEVICE_NAMES + ", accdb.property p where d.di = p.di"
                + byteConditions("p.ssdn", new String[] { b1, b2, b3, b4, b5, b6, b7, b8 }) + nodeCondition("d", node)
                + " order by d.name";
    }

    public static String SQL_EMC_TO_DEVICES(String node, String b1, String b2, String b3, String b4, String b5,
            String b6, String b7, String b8) {
        return DEVICE_NAMES + ", accdb.emc e where d.di = e.di"
                + byteConditions("e.emc", new String[] { b1, b2, b3, b4, b5, b6, b7, b8 }) + nodeCondition("d", node)
                + " order by d.name";
    }

    public static String SQL_TRANSFORM_DEVICE(String transType, String transText) {
        String column = "Primary".equalsIgnoreCase(transType) ? "primary_index" : "common_index";
        return DEVICE_NAMES + ", accdb.device_scaling s where d.di = s.di and s." + column + " = " + dec(transText)
                + " order by d.name";
    }

    public static String SQL_SAVELIST_DEVICE(String saveText) {
        return DEVICE_NAMES + " where d.save_subsys_list_id = " + dec(saveText) + " order by d.name";
    }

    public static String SQL_SAVECODE_TO_DEVICE(String saveCode, String rateCode, String window) {
        String sql = DEVICE_NAMES + " where d.save_type_code = " + dec(saveCode);
        if (rateCode != null && rateCode.trim().length() > 0) sql += " and d.save_subtype_code = " + dec(rateCode);
        if (window != null && window.trim().length() > 0) sql += " and d.display_code = " + dec(window);
        return sql + " order by d.name";
    }

    public static String SQL_NODE_TO_DEVICE(String nodeName) {
        return DEVICE_NAMES + " where 1 = 1" + nodeCondition("d", nodeName) + " order by d.name";
    }

    public static String SQL_CRATE_TO_DEVICES(String crateNo, String fe) {
        return DEVICE_NAMES + ", accdb.device_location L where d.di = L.di and L.crate = " + hex(crateNo)
                + nodeCondition("d", fe) + " order by d.name";
    }

    public static String SQL_SLOT_TO_DEVICES(String crateNo, String fe, String slot) {
        return DEVICE_NAMES + ", accdb.device_location L where d.di = L.di and L.crate = " + hex(crateNo)
                + " and L.slot = " + dec(slot) + nodeCondition("d", fe) + " order by d.name";
    }

    public static String SQL_MADC_TO_DEVICES(String node, String madcNo) {
        return DEVICE_NAMES + ", accdb.device_location L where d.di = L.di and L.madc_number = " + dec(madcNo)
                + nodeCondition("d", node) + " order by d.name";
    }

    public static String SQL_DRIVER_TO_DEVICE(String driverCode) {
        return DEVICE_NAMES + ", accdb.property p where d.di = p.di and get_byte(p.ssdn, 0) = " + hex(driverCode)
                + " order by d.name";
    }

    public static String SQL_DRIVER_NODE_TO_DEVICE(String fe, String driver) {
        return DEVICE_NAMES + ", accdb.property p where d.di = p.di and get_byte(p.ssdn, 0) = " + hex(driver)
                + nodeCondition("d", fe) + " order by d.name";
    }

    /** Devices of a virtual machine (by name), with their properties mask. */
    public static String VM_TO_DEVICES_OPTIONS(String vmName) {
        return "select d.name, d.vm_property_mask from accdb.device d, accdb.device v where d.vmdi = v.di and v.name = "
                + DbServer.PQLQuote(vmName.trim().toUpperCase()) + " order by d.name";
    }

    public static String SQL_UNITS_TEXT_TO_DEVICE(String unitsText) {
        return DEVICE_NAMES + ", accdb.device_scaling s where d.di = s.di and (s.primary_units = "
                + DbServer.PQLQuote(unitsText.trim()) + " or s.common_units = " + DbServer.PQLQuote(unitsText.trim())
                + ") order by d.name";
    }

    /** Devices on a node having all the given properties (comma separated indices). */
    public static String SQL_NP_TO_DEVICES(String fe, String properties) {
        String[] pis = properties.split(",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pis.length; i++)
            sb.append(" and exists (select 1 from accdb.property p where p.di = d.di and p.pi = " + dec(pis[i]) + ")");
        return DEVICE_NAMES + " where 1 = 1" + nodeCondition("d", fe) + sb + " order by d.name";
    }

    /** Name and description of devices whose description matches the LIKE pattern. */
    public static String SQL_DEV_TEXT_TO_DEVICES(String pattern) {
        return "select d.name, d.description from accdb.device d where upper(d.description) like "
                + DbServer.PQLQuote(pattern.toUpperCase()) + " order by d.name";
    }

    /** Devices whose name or description matches the LIKE pattern. */
    public static String SQL_SEARCH_STRING_TO_DEVICES(String pattern) {
        String p = DbServer.PQLQuote(pattern.toUpperCase());
        return "select d.name, d.description from accdb.device d where d.name like " + p
                + " or upper(d.description) like " + p + " order by d.name";
    }

    /** Audit records between two dates (as typed), the device name in column 2. */
    public static String SQL_AUDIT_BY_TIME_DEVICES(String fromT, String toT) {
        return "select a.time_stamp, d.name, a.user_name, a.field_name, a.action from accdb.dbaudit a, accdb.device d"
                + " where a.di = d.di and a.time_stamp >= " + DbServer.PQLQuote(fromT.trim()) + "::timestamp"
                + " and a.time_stamp <= " + DbServer.PQLQuote(toT.trim()) + "::timestamp order by a.time_stamp";
    }

    /** Names of the given device indices. */
    public static String SQL_DIS_TO_DEVICES(String[] dis) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < dis.length; i++) {
            if (dis[i] == null || dis[i].trim().length() == 0) continue;
            if (sb.length() > 0) sb.append(",");
            sb.append(dec(dis[i]));
        }
        if (sb.length() == 0) sb.append("-1");
        return "select d.name, d.di from accdb.device d where d.di in (" + sb + ") order by d.di";
    }

    public static String SQL_TYPE_TO_DEVICES(String nodeName, String typeId) {
        return DEVICE_NAMES + ", accdb.property p, accdb.device_class c where d.di = p.di"
                + " and p.device_class_id = c.device_class_id and c.device_type_id = " + dec(typeId)
                + nodeCondition("d", nodeName) + " order by d.name";
    }

    public static String SQL_CLASS_NODE_TO_DEVICES(String nodeName, String classId) {
        return DEVICE_NAMES + ", accdb.property p where d.di = p.di and p.device_class_id = " + dec(classId)
                + nodeCondition("d", nodeName) + " order by d.name";
    }

    public static String SQL_ANALOG_ALARM_PRIORITY_TO_DEVICE(String priority) {
        return DEVICE_NAMES + ", accdb.device_analog_alarm a, accdb.alarm_text t where d.di = a.di"
                + " and a.alarm_text_id = t.alarm_text_id and t.priority = " + dec(priority) + " order by d.name";
    }

    public static String SQL_DIGITAL_PRIORITY_TO_DEVICE(String priority) {
        return DEVICE_NAMES + ", accdb.device_digital_alarm a, accdb.alarm_text t where d.di = a.di"
                + " and a.alarm_text_id = t.alarm_text_id and t.priority = " + dec(priority) + " order by d.name";
    }

    /**
     * Obsolete/delete records: device, action, user, comment, date (the order ObsDelTableModel
     * reads). Empty inputs put no condition; at most max rows.
     */
    public static String SQL_OBSDEL_SEARCH(String device, String user, String comment, String fromT, String toT,
            String max) {
        StringBuffer sb = new StringBuffer("select d.name, o.action, o.user_name, o.comment_text, o.time_stamp"
                + " from accdb.device_obsolete_log o, accdb.device d where o.di = d.di");
        if (device.trim().length() > 0) sb.append(" and d.name like " + DbServer.PQLQuote(device.trim().toUpperCase()));
        if (user.trim().length() > 0) sb.append(" and o.user_name like " + DbServer.PQLQuote(user.trim()));
        if (comment.trim().length() > 0) sb.append(" and o.comment_text like " + DbServer.PQLQuote(comment.trim()));
        if (fromT.trim().length() > 0) sb.append(" and o.time_stamp >= " + DbServer.PQLQuote(fromT.trim()) + "::timestamp");
        if (toT.trim().length() > 0) sb.append(" and o.time_stamp <= " + DbServer.PQLQuote(toT.trim()) + "::timestamp");
        sb.append(" order by o.time_stamp desc");
        if (max != null && max.trim().length() > 0) sb.append(" limit " + dec(max));
        return sb.toString();
    }

    /**
     * Audit records: name, time (seconds from 1972), user, field, previous value, property index
     * and action tag (the columns the audit table model reads). Empty inputs put no condition.
     */
    public static String SQL_AUDIT_SEARCH(String device, String pi, String user, String field, String previous,
            String fromT, String toT, String max) {
        StringBuffer sb = new StringBuffer("select d.name, a.audit_time, a.user_name, a.field_name, a.previous_value,"
                + " a.pi, a.action from accdb.dbaudit a, accdb.device d where a.di = d.di");
        if (device.trim().length() > 0) sb.append(" and d.name like " + DbServer.PQLQuote(device.trim().toUpperCase()));
        if (pi.trim().length() > 0) sb.append(" and a.pi = " + dec(pi));
        if (user.trim().length() > 0) sb.append(" and a.user_name like " + DbServer.PQLQuote(user.trim()));
        if (field.trim().length() > 0) sb.append(" and a.field_name like " + DbServer.PQLQuote(field.trim()));
        if (previous.trim().length() > 0) sb.append(" and a.previous_value like " + DbServer.PQLQuote(previous.trim()));
        if (fromT.trim().length() > 0) sb.append(" and a.audit_time >= " + dec(fromT));
        if (toT.trim().length() > 0) sb.append(" and a.audit_time <= " + dec(toT));
        sb.append(" order by a.audit_time desc");
        if (max != null && max.trim().length() > 0) sb.append(" limit " + dec(max));
        return sb.toString();
    }

    public static void setClassBugs(boolean enable) {
        classBugs = enable;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }
}
