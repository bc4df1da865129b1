/*
 * Stores composite device definitions as lists of component names in accdb.composite_devices on
 * the "adbs" database server, and at run time merges the replies of those components into one byte
 * array. The static search, save and delete helpers build SQL keyed by di, or by a name resolved
 * to a di, and all of them turn SQLException into RuntimeException. During collection, receiveData
 * stores each component's bytes in a CompositeByteArrayContext under two keys and removes that
 * name from a pending set. When the set empties, receiveData evaluates the item's expression over
 * the context and forwards the result to hisReceiveData. getMyItem turns the name list into an
 * AcceleratorDevicesItem, and class-wide counters of stalled cycles feed reportStatistics.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.expressions.ObjectContext;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The static helpers need no instance. The instance fields hold the state of a single running
 * collection, which receiveData resets after each value it forwards.
 */
public class CompositeByteArrayItem extends CompDeviceItem implements
        gov.velvetro.controls.db.DbServer.Constants {

    private static final long serialVersionUID = 1L;
    /**
     * ERR_SUCCESS (0) is normally prepended to device data as the first
     * 2-bytes. This is correct behavior. However, there are times where the
     * default behaviour is not desired and instead the error code of the
     * components of the item is to be used: <i>noErrors == true</i> Here noErrors
     * refers to there being no errors prepended to the device data or errors on
     * the actual devices themselves. If this item is used in this manner, make
     * sure that all components of the item are in fact from the same DI.
     * Otherwise, this may very well break.
     * 
     * @param noErrors
     *            set to true if you want to suppress errors in the item call
     *            back
     */
    public void setNoErrors(boolean noErrors) {
        this.noErrors = noErrors;
    }

    public boolean getNoErrors() {
        return noErrors;
    }

    /**
     * receiveData reads this to decide whether two error bytes go before each component's bytes,
     * and Slice reads it to decide whether offsets skip those bytes. Both must see the same
     * setting during a cycle.
     */
    protected boolean noErrors = false;
    /**
     * This is the error passed downstream with each computed value. Component codes set it only in
     * no-errors mode, keeping the first non-zero one, but stall handling may set it to -6095 in
     * either mode. It is reset to 0 after each forward.
     */
    int errorOfComponentsIfUsingNoErrorMode = 0;

    /*
     * Runs the query on the adbs server and returns the entries of the first
     * row, or null if there are none.
     */
    private static ArrayList<String> searchBySQL(String sql) {
        return searchBySQL(sql, false);
    }

    /**
     * Only the first row of the result is read. With xparsency the result holds three entries:
     * devName, di, and the two device columns joined. Otherwise columns 1 and 2 are joined and
     * split on commas, spaces, tabs and newlines, so "A:X, B:Y" plus "" gives [A:X, B:Y]. When
     * there is no row, or no tokens, it returns null rather than an empty list.
     */
    private static ArrayList<String> searchBySQL(String sql, boolean xparsency) {
        ResultSet rs = null;
        ArrayList<String> names = new ArrayList<String>();
        try {
            rs = DbServer.getDbServer("adbs").executeQuery(sql);
            if (rs.next()) {
                if (xparsency) {
                    names.add(rs.getString("devName"));
                    names.add(rs.getString("di"));
                    // This rejoins the list that saveComposite splits at 255 characters into
                    // devices and devices_cont.
                    names.add(rs.getString("devices") + rs.getString("devices_cont"));
                } else {
                    // Joining the columns before splitting matters because a name cut at the
                    // 255-character boundary only becomes whole again once the two parts are
                    // joined.
                    StringTokenizer st = new StringTokenizer(rs.getString(1)
                            + rs.getString(2), ", \t\n");
                    while (st.hasMoreTokens()) {
                        names.add(st.nextToken());
                    }
                }
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
            // Callers get an unchecked RuntimeException that carries only the SQLException's text,
            // not the exception itself.
            throw new RuntimeException(e.toString());
        }finally{
            try {
                if (rs != null)    rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
        }
        return (names.size() == 0 ? null : names);
    }

    /*
     * Accepts a single string as a single parameter designated as devName,
     * returns an arraylist of names
     */
    public static ArrayList<?> searchByName(String devName) {
        // The name is trimmed and upper-cased before it is quoted, so lookups ignore case and
        // surrounding blanks. A null name and a blank name both fail with the same message.
        if (devName != null) {
            devName = devName.toUpperCase().trim();
            if (devName.length() == 0)
                throw new RuntimeException("devName is null");
        } else
            throw new RuntimeException("devName is null");

        // The join goes through accdb.device, so the name is matched against the device table and
        // the composite row is found through the shared di.
        return searchBySQL("SELECT devices, devices_cont FROM accdb.device d,"
                + " accdb.composite_devices c WHERE d.di = c.di AND d.name ="
                + DbServer.PQLQuote(devName));
    }

    private static String searchBySQLAsString(String sql) {
        return searchBySQLAsString(sql, false);
    }

    /**
     * Validates the name the same way as searchByName, but returns the raw joined column text
     * without splitting it. It returns null when no row matches.
     */
    public static String searchByNameAsString(String devName) {
        if (devName != null) {
            devName = devName.toUpperCase().trim();
            if (devName.length() == 0)
                throw new RuntimeException("devName is null");
        } else
            throw new RuntimeException("devName is null");

        return searchBySQLAsString("SELECT devices, devices_cont FROM " +
                "accdb.device d, accdb.composite_devices c " +
                "WHERE d.di = c.di and d.name ="
                + DbServer.PQLQuote(devName));
    }

    /**
     * Returns the plain joined text of the first row, or null when there is none. With xparsency
     * the four columns run together with no separator between them.
     */
    private static String searchBySQLAsString(String sql, boolean xparsency) {
        ResultSet rs = null;
        String fullName = null;
        try {
            rs = null;
            rs = DbServer.getDbServer("adbs").executeQuery(sql);
            if (rs.next()) {
                if (xparsency) {
                    fullName = rs.getString("devName") + rs.getString("di")
                            + rs.getString("devices")
                            + rs.getString("devices_cont");
                } else {
                    fullName = rs.getString(1) + rs.getString(2);
                }
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }finally{
            try {
                if (rs != null)    rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
        }

        return fullName;
    }

    /**
     * The di is appended as an unquoted number. A non-positive di is not rejected here, unlike in
     * search and saveComposite.
     */
    public static String searchByDIAsString(int di) {
        return searchBySQLAsString("SELECT devices, devices_cont FROM "
                + "accdb.composite_devices WHERE di=" + di);
    }

    /**
     * Gives the tokenized form of the same query as searchByDIAsString.
     */
    public static ArrayList<?> searchByDI(int di) {
        return searchBySQL("SELECT devices, devices_cont FROM "
                + "accdb.composite_devices WHERE di=" + di);
    }

    /**
     * Unlike the name lookups, this builds its WHERE clause through formCondition. A positive di
     * therefore wins over the name, and the name is used only to look up a di. The xparency flag
     * selects searchBySQL's three-entry result.
     */
    public static ArrayList<?> search(String devName, int di, boolean xparency) {
        if (di <= 0 && devName == null)
            throw new RuntimeException("both keys are invalid");

        if (devName != null)
            devName = devName.toUpperCase().trim();
        // A blank name becomes null. If di is also non-positive, the call reaches formCondition
        // with no key and fails there with "invalid device index" instead of the check above.
        if (devName != null && devName.length() == 0)
            devName = null;

        String where = formCondition(devName, di);

        return searchBySQL("SELECT devices, devices_cont, devName, di" +
                " FROM accdb.composite_devices " + where, xparency);
    }

    /**
     * Names are joined with ", " so that searchBySQL's tokenizer can split them again. For
     * example, {"A:X","B:Y"} is stored as "A:X, B:Y".
     */
    public static void saveComposite(String devName, int di, String[] names) {
        if (names == null || names.length == 0)
            throw new RuntimeException("names parameter is invalid");

        saveComposite(devName, di, join(", ", names));
    }

    public static void saveComposite(String devName, int di, String names) {
        // The rules match search: at least one key is required, names must be non-empty, and the
        // name is normalized before formCondition picks the di.
        if (di <= 0 && devName == null)
            throw new RuntimeException("both keys are invalid");

        if (names == null || names.length() == 0)
            throw new RuntimeException("names parameter is invalid");

        if (devName != null)
            devName = devName.toUpperCase().trim();
        if (devName != null && devName.length() == 0)
            devName = null;

        String names2 = "";
        // names beyond 255 characters are stored in the devices_cont column
        if (names.length() > 255) {
            // For example, a 300-character list puts characters 0 to 254 in devices and the last
            // 45 in devices_cont. A list of 255 characters or fewer leaves devices_cont as the
            // empty string.
            names2 = names.substring(255);
            names = names.substring(0, 255);
        }
        ResultSet rs = null;
        String where = formCondition(devName, di);
        // The select only tests whether a row exists for the di, which decides between update and
        // insert.
        String sql = "SELECT devices FROM accdb.composite_devices " + where;
        try {
            rs = null;
            rs = DbServer.getDbServer("adbs").executeQuery(sql);
            if (rs.next()) {
                sql = "UPDATE accdb.composite_devices SET devices="
                        + DbServer.PQLQuote(names) + ", devices_cont="
                        + DbServer.PQLQuote(names2) + "  " + where;
                DbServer.getDbServer("adbs").executeUpdate(sql);
            } else {
                // An insert needs both keys to be valid, even though only di and the two name
                // columns are written.
                if (di > 0 && devName != null) {
                    // The values are positional (di, devices, devices_cont), so the insert depends
                    // on the table's column order.
                    sql = "INSERT INTO accdb.composite_devices VALUES(" + di
                            + "," + DbServer.PQLQuote(names) + ","
                            + DbServer.PQLQuote(names2) + ")";
                    DbServer.getDbServer("adbs").execute(sql);
                } else
                    throw new RuntimeException("one key is invalid"
                            + " for insert operation");
            }
            rs.close();
            rs = null;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }finally{
            try {
                if (rs != null)    rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
                throw new RuntimeException(e.toString());
            }
        }
    }

    /**
     * The di comes from the name lookup. An unknown name gives 0, so formCondition looks the name
     * up again and gets "WHERE di=0". That updates a row only if one with di 0 exists; otherwise
     * the insert branch refuses because di is not positive.
     */
    public static void saveComposite(String deviceName, String names) {
        saveComposite(deviceName, getDeviceIndex(deviceName), names);
    }

    public static void saveComposite(String deviceName, String[] names) {
        saveComposite(deviceName, getDeviceIndex(deviceName), names);
    }

    /**
     * A non-positive lookup result becomes 0, which matches no row.
     */
    static int getDeviceIndex(String deviceName) {
        int t = DeviceNameIndex.deviceNameToIndex(deviceName);

        if (t <= 0)
            return 0;

        return t;
    }

    /**
     * The delimiter goes only between elements: {"A"} gives "A" and an empty array gives "". A
     * null array throws NullPointerException when its length is read.
     */
    public static String join(String delim, String[] names) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (i != 0)
                sb.append(delim);
            sb.append(names[i]);
        }

        return (sb.toString());
    }

    /**
     * This is static, so setting it turns debug output on or off for every instance. It also
     * enables the name dump in getMyItem.
     */
    private static boolean classBugs = false;

    public static boolean isClassBugs() {
        return (classBugs);
    }

    public static void setClassBugs(boolean classBugs) {
        CompositeByteArrayItem.classBugs = classBugs;
    }

    // /////////////////////////////////////////////////////////
    // //////////////// Deletes /////////////////////////////////
    // /////////////////////////////////////////////////////////
    public static void deleteCompositeByName(String devName) {
        // A di of -1 forces deleteComposite to resolve the name to a di.
        deleteComposite(devName, -1);
    }

    public static void deleteCompositeByDI(int di) {
        // With a null name the di is the only key, so a non-positive di is rejected.
        deleteComposite(null, di);
    }

    public static String formCondition(String devName, int di) {
        // The clause filters on di; without a positive di the di is looked up by name.
        String where = null;
        if (di <= 0 && devName == null)
            throw new RuntimeException("invalid device index");

        // For example, di=42 gives "WHERE di=42" whatever name is passed. With di=0 the clause
        // uses getDeviceIndex(name), which is 0 for an unknown name.
        if (di > 0)
            where = "WHERE di=" + di;
        else
            where = "WHERE di=" + getDeviceIndex(devName);

        return where;
    }

    /**
     * Normalizes the name in the same way as search and saveComposite, then deletes every row that
     * matches the di clause.
     */
    public static void deleteComposite(String devName, int di) {
        if (di <= 0 && devName == null)
            throw new RuntimeException("both keys are invalid");

        if (devName != null)
            devName = devName.toUpperCase().trim();
        if (devName != null && devName.length() == 0)
            devName = null;

        String where = formCondition(devName, di);

        try {
            DbServer.getDbServer("adbs").execute(
                    "DELETE FROM accdb.composite_devices " + where);
        } catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e.toString());
        }
    }


    @Override
    public void debug(String s) {
        // Output goes to standard output only while the class-wide flag is set.
        if (classBugs)
            System.out.println(s);
    }

    public CompositeByteArrayItem() {
        super();
    }

    public CompositeByteArrayItem(String name, String expression,
            String forException, String aliasTable) {
        super(name, expression, forException, aliasTable);
    }

    public CompositeByteArrayItem(String name, String expression,
            String forException, String aliasTable, int pi) {
        super(name, expression, forException, aliasTable);
        // Replaces the default in ownpi, which getMyItem uses for most component names.
        ownpi = pi;
    }

    public CompositeByteArrayItem(String name) {
        super(name);
    }

    public CompositeByteArrayItem(String name, int pi) {
        super(name);
        ownpi = pi;
    }

    public CompositeByteArrayItem(String name, int pi, boolean defaultLen) {
        super(name);
        ownpi = pi;
        // This overrides the default of true. getMyItem passes the value on to the device item it
        // builds.
        useDefaultLength = defaultLen;
    }

	public int getPI() {
        return ownpi;
    }

    @Override
	public void setPI(int piIn) {
        ownpi = piIn;
    }

    /**
     * getMyItem uses this for ':' names and for any name with a '>' length or an offset:length
     * suffix. A plain ';' name uses 0x0c instead, whatever this holds.
     */
    protected int ownpi = 0x0c;

    @Override
	public boolean getUseDefaultLength() {
        return useDefaultLength;
    }

    @Override
	public void setUseDefaultLength(boolean useDef) {
        useDefaultLength = useDef;
    }

    protected boolean useDefaultLength = true;

    // /////////// local class to use as an ObjectContext

    /**
     * ObjectContext used for typical scenarios.
     */
    protected class CompositeByteArrayContext implements
            gov.velvetro.controls.tools.expressions.ObjectContext {

        /**
         * Component byte arrays, keyed by the trimmed, upper-cased id.
         */
        private Map<String, Object> vars = new HashMap<String, Object>();
        /**
         * Registered lengths, which let getObjectValue build a filler array for an id whose stored
         * value is null.
         */
        private Map<String, Object> sizes = new HashMap<String, Object>();

        @Override
        public Object getObjectValue(String id) {
            if (id == null) {
                System.out.println("CompositeByteArrayItem name == null");
                return null;
            }
            id = id.trim().toUpperCase().intern();
            Object o = vars.get(id);
            // An id with neither a value nor a size is unknown and yields null. An id with only a
            // size yields filler: a size of 4 with a null value returns {ff, ff, ff, ff}. This
            // happens in no-errors mode when a component replies with empty data.
            if (o == null && sizes.get(id) == null) {
                System.out.println("No values for " + id + " in current context!");
                return null;
            }

            if (o == null) {
                o = new byte[((Integer) sizes.get(id)).intValue()];
                Arrays.fill((byte[]) o, (byte) 0xff);
            }
            return o;
        }

        @Override
        public void setObjectValue(String id, Object value) {
            // Ids are normalized the same way as in getObjectValue, so "t:a0uptm " and "T:A0UPTM"
            // refer to the same entry.
            id = id.trim().toUpperCase();
            vars.put(id, value);
        }

        public void setObjectSize(String id, int size) {
            id = id.trim().toUpperCase();
            sizes.put(id, new Integer(size));
        }

        @Override
        public Object computeObjectMFunction(String name, Object[] params) {
            // Slice(array, offset, length) receives its numbers as Doubles and matches the name
            // case-insensitively. Any other function name returns null.
            if (name.trim().equalsIgnoreCase("Slice")) {
                byte[] barray = (byte[]) params[0];
                int offset = ((Double) params[1]).intValue();
                int len = ((Double) params[2]).intValue();
                byte[] r = null;
                // this works only for the first "component"
                if (offset <= barray.length && !noErrors) {
                    // In error mode the offset counts payload bytes after the two error bytes, and
                    // the length is clipped to fit. For example, a 10-byte array with Slice(x, 4,
                    // 8) clips len to 4. The result is 6 bytes: the error pair followed by payload
                    // bytes 4 to 7.
                    if (offset + len + 2 > barray.length)
                        len = barray.length - offset - 2;
                    r = new byte[len + (noErrors ? 0 : 2)];

                    if (barray == null
                            && errorOfComponentsIfUsingNoErrorMode != 0
                            && noErrors) {
                        Arrays.fill(r, (byte) 0xff);
                    } else if (noErrors && barray != null) {
                        System.arraycopy(barray, offset, r, 0, len);
                    } else if (!noErrors && barray != null) {
                        // The component's error bytes always come first in the slice, so the
                        // downstream value keeps that component's status.
                        System.arraycopy(barray, 0, r, 0, 2);
                        System.arraycopy(barray, offset + 2, r, 2, len);
                    }
                } else if (barray != null && offset <= barray.length
                        && noErrors) {
                    // In no-errors mode the offset indexes the raw bytes. For example, 8 bytes
                    // with Slice(x, 6, 4) gives len 2 and returns bytes 6 and 7.
                    if (offset + len > barray.length)
                        len = barray.length - offset;
                    r = new byte[len];
                    System.arraycopy(barray, offset, r, 0, len);
                } else {
                    Arrays.fill(r, (byte) 0xff);
                }
                return r;
            }
            return null;
        }

        @Override
        public Object addObjects(Object p0, Object p1) {
            // '+' in the expression concatenates byte arrays: 4 bytes plus 6 bytes gives 10, in
            // operand order. A null operand returns the other operand itself, not a copy.
            if (p1 == null)
                return (p0);
            if (p0 == null)
                return (p1);

            byte[] a0 = (byte[]) p0;
            byte[] a1 = (byte[]) p1;

            byte[] rval = new byte[a0.length + a1.length];

            System.arraycopy(a0, 0, rval, 0, a0.length);
            System.arraycopy(a1, 0, rval, a0.length, a1.length);

            return (rval);
        }

        @Override
        public Object subObjects(Object arg0, Object arg1) {
            // Only concatenation and Slice are implemented for byte arrays. Every other operator,
            // comparison and scalar function here returns null or NaN.
            return null;
        }

        @Override
        public Object mulObjects(Object arg0, Object arg1) {
            return null;
        }

        @Override
        public Object divObjects(Object arg0, Object arg1) {
            return null;
        }

        @Override
        public Object powObjects(Object arg0, Object arg1) {
            return null;
        }

        @Override
        public Boolean lessObjects(Object arg0, Object arg1) {
            return null;
        }

        @Override
        public Boolean greaterObjects(Object arg0, Object arg1) {
            return null;
        }

        @Override
        public Boolean equalObjects(Object arg0, Object arg1) {
            return null;
        }

        @SuppressWarnings("unused")
        @Override
        public double computeFunction(String name, double arg) {
            return Double.NaN;
        }

        @SuppressWarnings({"unused"})
        @Override
        public double computeMFunction(String name, double[] args) {
            return Double.NaN;
        }

        @SuppressWarnings("unused")
        @Override
        public Object computeObjectFunction(String name, Object arg) {
            return null;
        }

        @SuppressWarnings("unused")
        @Override
        public double getValue(String id) {
            return Double.NaN;
        }

        @SuppressWarnings("unused")
        @Override
        public void setValue(String id, double value) {
        }
    }

    // /////////// context stuff

    protected transient ObjectContext myOwnContext = new CompositeByteArrayContext();

    /**
     * Holds the names still awaited in the current cycle. It is null until the first reply after
     * construction or deserialization.
     */
    private transient java.util.Set<String> devicesReady = null;
    /**
     * The pending-set size after the previous reply. A reply that leaves the size unchanged
     * removed no awaited name.
     */
    private transient int oldDevReady = 0;
    /**
     * Counts consecutive replies that removed no pending name. Progress resets it, and so does
     * each forwarded value.
     */
    private transient int missingDevicesCount = 0;

    @Override
    public void receiveData(WhatDaq daq, int id, int err_code, int offset,
            byte[] data, Date timestamp, CollectionContext setup,
            boolean lastReply) {

        // The first reply fills the set with every component name. Later cycles are refilled just
        // before the expression is computed.
        if (devicesReady == null) {
            devicesReady = new java.util.HashSet<String>();
            devicesReady.addAll(java.util.Arrays.asList(names));
            oldDevReady = devicesReady.size();
        }

        String deviceName = daq.getDeviceName().trim().toUpperCase().intern();
        // Each reply is keyed both by its plain name and by name:offset:length, for example
        // "T:A0UPTM" and "T:A0UPTM:0:8". This way the name list and the expression can use either
        // form.
        String shortDevName = (deviceName + ':'
                + daq.getOffset() + ':' + daq.getLength()).intern();

        synchronized (devicesReady) {
            devicesReady.remove(deviceName);
            devicesReady.remove(shortDevName);
        }

        // Replies addressed to a component's id are reported to hisDisposition so that the
        // component's completion is tracked.
        if (id != myOwnId) {
            // propagate completion up the chain
            hisDisposition.completionCheck(id);
        }

        int dataType = daq.getPropertyIndex();

        // The context field is transient, so after deserialization it is null and is rebuilt here,
        // empty.
        if (myOwnContext == null) {
            myOwnContext = new CompositeByteArrayContext();
        }

        byte[] errors = null;

        // each device's data gets its error code prepended as two bytes

        if (!noErrors) {
            // The error code is stored low byte first. For example, err_code 0x1234 with 4 data
            // bytes gives {34, 12, d0, d1, d2, d3}. getLength bytes are copied starting at offset.
            if (data != null && data.length != 0) {
                errors = new byte[daq.getLength() + 2];
                errors[0] = (byte) (err_code & 0xff);
                errors[1] = (byte) ((err_code >> 8) & 0xff);
                System.arraycopy(data, offset, errors, 2, daq.getLength());
            } else {
                // Without data only the two error bytes are stored, although the size registered
                // below is still getLength.
                errors = new byte[] { (byte) (err_code & 0xff),
                        (byte) ((err_code >> 8) & 0xff) };
            }

        } else {
            // keep the first non-zero error that was sent
            if (errorOfComponentsIfUsingNoErrorMode == 0)
                errorOfComponentsIfUsingNoErrorMode = err_code;
            // Empty data leaves the value null. getObjectValue then substitutes 0xff filler of the
            // registered length.
            if (data != null && data.length != 0) {
                errors = new byte[daq.getLength()];
                System.arraycopy(data, offset, errors, 0, daq.getLength());
            }
        }

        myOwnContext.setObjectValue(deviceName, errors);
        myOwnContext.setObjectValue(shortDevName, errors);

        ((CompositeByteArrayContext) myOwnContext).setObjectSize(deviceName,
                daq.getLength());
        ((CompositeByteArrayContext) myOwnContext).setObjectSize(shortDevName,
                daq.getLength());

        // A reply that removed nothing leaves the pending count unchanged and counts toward the
        // stall limit.
        if (devicesReady.size() == oldDevReady) {
            // check for the same number stopping to decrease
            numCollectionNotComplete++;
            String secondDevicesReady = getName();
            String ready;
            synchronized (devicesReady) {
                ready = devicesReady.toString();
            }
            // The pending-name message is printed only for item names that contain "NUMI".
            if (secondDevicesReady.indexOf("NUMI") > -1)
                pln("Devices " + getName() + " last recd was "
                        + deviceName
                        + " did not receive data for: " + ready);
            missingDevicesCount++; // after more than 10 stalled replies the
                                    // missing devices get filler data
            if (missingDevicesCount > 10) {
                // On the eleventh consecutive stalled reply every pending name is drained and
                // given filler data, so the set empties and the cycle completes below.
                java.util.Iterator<String> i = devicesReady.iterator();
                String actuallyAllToDoButHalf = null;
                boolean allFound = true;
                while (i.hasNext()) {
                    synchronized (devicesReady) {
                        actuallyAllToDoButHalf = i.next();
                        i.remove(); // yes
                    }
                    // A pending "U:FILL0" name in name:offset:length form gets zeroed data of the
                    // stated length. For example, "U:FILL0:0:6" gets 8 bytes in error mode: the
                    // two error bytes followed by six zeros.
                    if (actuallyAllToDoButHalf.indexOf("U:FILL0") > -1
                            && actuallyAllToDoButHalf.indexOf(':', 2) > 0) {
                        StringTokenizer t = new StringTokenizer(
                                actuallyAllToDoButHalf, ":");
                        String actuallyDeviceName = t.nextToken() + ':';
                        actuallyDeviceName += t.nextToken();
                        t.nextToken(); // offset
                        int intLen = Integer.parseInt(t.nextToken());
                        byte[] missingData = null;
                        if (!noErrors) {
                            missingData = new byte[intLen + 2];
                            // 0x31 0xE8 is the error code 0xE831 (-6095) in
                            // little endian order
                            missingData[0] = (byte) 0x31;
                            missingData[1] = (byte) 0xE8;
                        } else {
                            missingData = new byte[intLen];
                        }

                        myOwnContext.setObjectValue(actuallyAllToDoButHalf,
                                missingData);
                        ((CompositeByteArrayContext) myOwnContext)
                                .setObjectSize(actuallyAllToDoButHalf, intLen);
                    } else {
                        // Any other pending name is filled with the bytes of its own text, and the
                        // cycle is counted as not fixed. "T:A0UPTM" gives 8 bytes, or 10 with the
                        // error prefix, and its size is recorded as 8.
                        allFound = false;
                        byte[] missingData = actuallyAllToDoButHalf.getBytes();
                        if (!noErrors) {
                            byte[] missingDataHigh = new byte[missingData.length + 2];
                            // 0x31 0xE8 is the error code 0xE831 (-6095) in
                            // little endian order
                            missingDataHigh[0] = (byte) 0x31;
                            missingDataHigh[1] = (byte) 0xE8;
                            System.arraycopy(missingData, 0, missingDataHigh,
                                    2, missingData.length);
                            myOwnContext.setObjectValue(
                                    actuallyAllToDoButHalf, missingDataHigh);
                        } else {
                            myOwnContext.setObjectValue(
                                    actuallyAllToDoButHalf, missingData);
                        }
                        ((CompositeByteArrayContext) myOwnContext)
                                .setObjectSize(actuallyAllToDoButHalf,
                                        missingData.length);
                    }
                }
                if (!allFound) {
                    pln("Devices ERRCOUNT=10: " + getName() + " last recd was "
                            + deviceName + " did not receive data for: " + ready);
                    // An earlier component error takes precedence. Otherwise the forwarded value
                    // carries -6095 to show that a component was missing.
                    if (errorOfComponentsIfUsingNoErrorMode == 0)
                        errorOfComponentsIfUsingNoErrorMode = -6095; // error
                                                                    // of a
                                                                    // missed
                                                                    // device
                    numCollectionNotCompleteNotFixed++;
                } else {
                    debug("Devices ERRCOUNT=10: " + getName() + " last recd was "
                            + deviceName + " did not receive data but fixed them all."
                            + ready);
                    numCollectionNotCompleteFixed++;
                }
            }
        } else {
            // Any progress ends the stall streak, so only consecutive stalls reach the limit.
            missingDevicesCount = 0;
        }

        oldDevReady = devicesReady.size();

        // The expression is evaluated only once every component of the cycle has reported or been
        // filled.
        if (devicesReady.size() > 0) {
            return;
        }
        synchronized (devicesReady) {
            // The set is refilled before computing, so replies that arrive during the computation
            // count toward the next cycle.
            devicesReady.addAll(java.util.Arrays.asList(names));
            oldDevReady = devicesReady.size();
        }
        debug("ComByteArrayItem computing for " + getName());

        if (e == null) { // deserialized
            e = new gov.velvetro.controls.tools.expressions.ObjectExpression(expr);
        }

        // The expression reads the component arrays from the context, typically by joining them
        // with '+' and cutting them with Slice.
        byte value[] = (byte[]) e.computeObject(myOwnContext);
        int today = errorOfComponentsIfUsingNoErrorMode;

        // The first result creates the outgoing WhatDaq. Its buffer is 16384 unless the value is
        // longer than 8192, in which case it is twice the value length; a 10000-byte value gives
        // 20000.
        if (wd == null && value != null) {
            int twiceValue = 16384;
            if (value.length > twiceValue / 2)
                twiceValue = 2 * value.length;

            wd = new WhatDaq(-1,
                    dataType, getName(),
                    -1, -1, errorOfComponentsIfUsingNoErrorMode, value.length,
                    0, value.length, twiceValue,
                    value.length, new byte[20], -1, 0, myOwnId,
                    hisReceiveData, hisScheduler, null);
            wd.genericIndex = genericIndex;
            wd.setGenericId(-1);
        } else if (value == null) {
            // A null result is forwarded in a fixed 256-length record carrying the error -963.
            wd = new WhatDaq(-1,
                    dataType, getName(),
                    -1, -1, -963, 256, 0, 256, 256, 256,
                    new byte[20], -1, 0, myOwnId,
                    hisReceiveData, hisScheduler, null);
            wd.genericIndex = genericIndex;
            wd.setGenericId(-1);
        } else if (wd.getLength() != value.length) {
            // Later results whose length differs resize the existing record instead of replacing
            // it.
            wd.setLengthOffset(value.length, 0);
        }

        // The merged value always goes downstream as a single last reply at offset 0.
        hisReceiveData.receiveData(wd, myOwnId, errorOfComponentsIfUsingNoErrorMode,
                0, value, timestamp, setup, true);
        errorOfComponentsIfUsingNoErrorMode = 0; // reset here!
        int_error = 0;
        missingDevicesCount = 0;
    }

    @Override
    public DaqDataItem getMyItem() {
        DaqDataItem returnItem = null;
        if (returnItem == null) {
            if (names != null && names.length > 0) {
                int counterAcnetName = 0;
                int countErrors = 0;
                int notAcnetNameTokenCounter = 0;
                for (int s = 0; s < names.length; s++) {
                    // Names are classified by their second character. Any name whose second
                    // character is not ':' or ';' stops a device item from being built.
                    switch (names[s].charAt(1)) {
                    case ':':
                    case ';':

                        if (names[s].indexOf('>') != -1) {
                            countErrors++;
                        } else
                            counterAcnetName++;
                        break;

                    default:
                        notAcnetNameTokenCounter++;
                        break;
                    }
                }
                // A device item is built only when every name passed the check above. Otherwise
                // the method returns null.
                if (notAcnetNameTokenCounter == 0) {
                    AcceleratorDevicesItem daqDeviceItem = new AcceleratorDevicesItem();
                    daqDeviceItem.setUseDefaultLength(useDefaultLength);
                    for (int s = 0; s < names.length; s++) {
                        String splitDeviceNameOnly;
                        String substrSplitDeviceNameOnly;
                        AcceleratorDevice a = null;
                        switch (names[s].charAt(1)) {
                        case ':':
                        case ';':

                            // "NAME>LEN" gives the device NAME with length LEN. For example,
                            // "T:A0UPTM>8" gives T:A0UPTM with length 8.
                            if (names[s].indexOf('>') != -1) {
                                splitDeviceNameOnly = names[s].substring(0,
                                        names[s].indexOf('>'));
                                substrSplitDeviceNameOnly = names[s]
                                        .substring(names[s].indexOf('>') + 1);
                                int len = Integer.parseInt(substrSplitDeviceNameOnly);
                                a = new AcceleratorDevice(splitDeviceNameOnly, ownpi, len);
                            } else if (names[s].indexOf(':', 2) > 0) {
                                // name:offset:length form
                                StringTokenizer t = new StringTokenizer(
                                        names[s], ":");
                                String actuallyDeviceName = t.nextToken() + ':';
                                actuallyDeviceName += t.nextToken();
                                // For "T:A0UPTM:0:8" the device is T:A0UPTM with offset 0 and
                                // length 8. The constructor takes the length before the offset.
                                int offsetFound = Integer.parseInt(t.nextToken());
                                int intLen = Integer.parseInt(t.nextToken());
                                a = new AcceleratorDevice(actuallyDeviceName,
                                        ownpi, intLen, offsetFound);
                            } else if (names[s].charAt(1) == ';') {
                                // A plain ';' name keeps its full text and uses 0x0c with zero
                                // length and offset.
                                a = new AcceleratorDevice(names[s],
                                        0x0c, 0, 0);
                            } else {
                                a = new AcceleratorDevice(names[s],
                                        ownpi, 0, 0);
                            }
                            daqDeviceItem.addDevice(a);
                            break;

                        case '^':
                            if (names[s].indexOf(':', 2) > 0) {
                                StringTokenizer t = new StringTokenizer(
                                        names[s], ":");
                                String actuallyDeviceName = t.nextToken() + ':';
                                actuallyDeviceName += t.nextToken();
                                int offsetFound = Integer.parseInt(t.nextToken());
                                int intLen = Integer.parseInt(t.nextToken());
                                a = new AcceleratorDevice(actuallyDeviceName, 0x04, intLen,
                                        offsetFound);
                            } else {
                                a = new AcceleratorDevice(names[s], 0x04, 0, 0);
                            }
                            daqDeviceItem.addDevice(a);
                            break;

                        case '_':
                            if (names[s].indexOf(':', 2) > 0) {
                                StringTokenizer t = new StringTokenizer(
                                        names[s], ":");
                                String actuallyDeviceName = t.nextToken() + ':';
                                actuallyDeviceName += t.nextToken();
                                int offsetFound = Integer.parseInt(t.nextToken());
                                int intLen = Integer.parseInt(t.nextToken());
                                a = new AcceleratorDevice(actuallyDeviceName,
                                        0x0d, intLen, offsetFound);
                            } else {
                                a = new AcceleratorDevice(names[s], 0x0d, 0, 0);
                            }
                            daqDeviceItem.addDevice(a);
                            break;

                        default:
                            break;
                        }
                    }
                    // The WhatDaq list is built only to check that each device resolved.
                    Vector whatDaqVector = daqDeviceItem.whatDaqs(0 ,null, null);
                    returnItem = daqDeviceItem;

                    for (int s = 0; s < whatDaqVector.size(); s++) {
                        WhatDaq w = (WhatDaq) whatDaqVector.get(s);
                        // If any component lacks a name, or has device index -1, the whole item is
                        // rejected and the method returns null.
                        if (w.getDeviceName() == null
                                || w.getDeviceIndex() == -1) {
                            returnItem = null;
                            break;
                        }
                    }

                } else {
                    debug("error in DataCollection countErrors:" + notAcnetNameTokenCounter);
                    // With class debugging on, each name is printed so that the entry that failed
                    // the check can be found.
                    if (classBugs) {
                        for (int s = 0; s < names.length; s++) {
                            pln(names[s]);
                        }
                    }
                }
            }
        }

        return (returnItem);
    }

    // test method
    public static void main(String args[]) {
        // The test item is a single component taken at offset 0, length 8, with default length
        // off.
        CompositeByteArrayItem c = new CompositeByteArrayItem(
                "T:WARUPT_12_0_320=T:A0UPTM:0:8", 0x0c, false);
        AcceleratorDevice a = new AcceleratorDevice("T:A0UPTM",
                0x0c, 8, 0);
        AcceleratorDevicesItem mydb = new AcceleratorDevicesItem();
        mydb.addDevice(a);
        mydb.setUseDefaultLength(false);

        try {
            gov.velvetro.controls.daq.acquire.DaqUser du = new gov.velvetro.controls.daq.acquire.DaqUser(
                    "CompositeByteArrayTest", "daqtest.example");
            gov.velvetro.controls.daq.events.DeltaTimeEvent event0 = new gov.velvetro.controls.daq.events.DeltaTimeEvent(
                    1000L);
            // This receiver prints any error code in three text forms and then dumps the received
            // bytes in hex, starting at offset.
            MonitorChangeDisposition mcd = new MonitorChangeDisposition() {
                private static final long serialVersionUID = -1178072255365902116L;

                @Override
                public void receiveData(WhatDaq wd, int id, int err_code, int offset,
                        byte[] data, Date timestamp, CollectionContext setup,
                        boolean lastReply) {
                    if (err_code != 0) {
                        System.out.println("error is " + err_code);
                        try {
                            System.out.println(AcnetError
                                    .errorCodeToText(err_code));
                            System.out.println(AcnetError
                                    .errorCodeToNumericText(err_code));
                            System.out.println(AcnetError
                                    .errorCodeToVerboseText(err_code));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Marks the reply's generic index complete so that waitForCompletion can
                    // return.
                    completionCheck(wd.getGenericIndex());
                    System.out.println("Six version! Got it! Data Length is "
                            + data.length + " What DAQ length is " + wd.length);
                    for (int hexdumpCount = 0; hexdumpCount < wd.length; hexdumpCount++) {
                        String hexDump = Integer
                                .toHexString(data[offset + hexdumpCount]);
                        // A negative byte sign-extends to int, so 0xE8 prints as "ffffffe8"; only
                        // the last two digits are kept.
                        if (hexDump.length() > 2)
                            hexDump = hexDump.substring(hexDump.length() - 2);
                        System.out.println("0x" + hexDump);

                    }
                }
            };
            gov.velvetro.controls.daq.datasource.AcceleratorSource ds = new gov.velvetro.controls.daq.datasource.AcceleratorSource();
            gov.velvetro.controls.daq.acquire.DaqJobControl djc0 = new gov.velvetro.controls.daq.acquire.DaqJobControl(
                    null, null, null, true);
            // The job runs with c as its item, so replies pass through receiveData before they
            // reach mcd.
            gov.velvetro.controls.daq.acquire.DaqJob daqJob = new gov.velvetro.controls.daq.acquire.DaqJob(
                    ds, mcd, c, event0, du, djc0);

            daqJob.start();
            daqJob.waitForCompletion();
            System.out.println("Job completed");
        } catch (gov.velvetro.controls.daq.util.AcnetException ex) {
            System.out.println("Starting the job: " + ex);
        } catch (RemoteException ex) {
            System.out.println("Starting the job: " + ex);
        }
        System.out.println("We have to finish now");
        // Exiting explicitly ends the process even if collection threads are still alive.
        System.exit(0);
    }

    /**
     * These class-wide counters are bumped by receiveData's stall handling and read by
     * reportStatistics. There is one set for all instances.
     */
    static int numCollectionNotComplete = 0;
    static int numCollectionNotCompleteNotFixed = 0;
    static int numCollectionNotCompleteFixed  = 0;
    static int numReportStatistics = 0;

    public static String reportStatistics() {
        // The counter is incremented before its check, so the report includes the current call.
        // The other counters are printed only when they are non-zero.
        ++numReportStatistics;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nCompositeByteArrayItem:");
        if (numCollectionNotComplete != 0)
            sb.append("\r\n\tnumCollectionNotComplete: "
                    + numCollectionNotComplete);
        if (numCollectionNotCompleteFixed != 0)
            sb.append("\r\n\tnumCollectionNotCompleteFixed: "
                    + numCollectionNotCompleteFixed);
        if (numCollectionNotCompleteNotFixed != 0)
            sb.append("\r\n\tnumCollectionNotCompleteNotFixed: "
                    + numCollectionNotCompleteNotFixed);
        if (numReportStatistics != 0)
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return (sb.toString());
    }

}
