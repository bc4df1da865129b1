/*
 * Reads saved data-store values and data-logger plot points for a named device through the data
 * acquisition SDK. getTheData looks up file and collection indices in the "srdb" database, runs a
 * DaqJob whose Reader callback appends one Object[] row per sample, and hands the rows to
 * createVariable or createDocument. Those two consume the shared row list, removing each row they
 * use. fetchDLPData runs a separate logger job whose callback fills one list per array element and
 * can stop that job through tdj. daqUser is static, so every instance and every job shares the
 * last user set.
 */
package gov.velvetro.controls.applications.osda;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingArrayCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.SavedDataSource;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.functors.DAESDADataGetter;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The FastData class
 * returns saved data either as a DOM Document
 * or as Variable objects.
 * Variables are described by Variable class.
 * It supports the variable either in the single Store or Several stores,
 * set period, scalar, array or its element.
 * It also fetches data logger plot data.
 *
 * @see Variable
 */

class FastData implements DbServer.Constants {
    /**
     * Static, so the constructor or setDaqUser on any instance replaces the user for all of them;
     * the two getters below return placeholder text while it is still null.
     */
    static private DaqUser daqUser = null;
    /**
     * Job of the most recent fetchDLPData call; assigned before the job starts so the plot
     * callback can stop it.
     */
    DaqJob tdj;

    static String getDAENode() {
        if (daqUser == null) return "not created/set yet";
        else return daqUser.getDAE();
    }

    static String getDAEUserName() {
        if (daqUser == null) return "not created/set yet";
        else return daqUser.getName();
    }

    /**
     * Overwrites the shared static user on each construction, including any user given earlier to
     * setDaqUser.
     */
    public FastData() {
        daqUser = DAESDADataGetter.getDaqUser();
    }

    public static void setDaqUser(DaqUser daqUser) {
        FastData.daqUser = daqUser;
    }

    public static DaqUser getDaqUser() {
        return daqUser;
    }

    /**
     * Gets Values from the Data Store
     * and returns them to the caller in the given Variable.
     * Expecting to get a Variable which has only One store ID in
     * its vector to read from.
     *
     * @param stores   - ValidStores vector, which contains store to read from.
     * @param var      - Variable description.
     * @param setStr   - String that contains one, several, all, tag.
     * @param indexStr - String that contains one, several, all tags.
     */
    protected Variable getDataAndParseReply(ValidStores stores, Variable var, String setStr, String indexStr)
    {
        // Only one store is accepted, so the store ID parsed from getFirstStore below is the one
        // createVariable filters on.
        if (stores.getNumStores() > 1) throw new RuntimeException("stores have more then one store in it");

        // The int[4] device info is filled by getTheData but not used on this path.
        return createVariable(getTheData(stores, var, new int[4], setStr, indexStr), var
                , Integer.parseInt(stores.getFirstStore()));

    }

    /**
     * Builds emptyVar from the rows of storeID in two passes: the first finds the shape (the
     * highest set alias and the array length), the second removes this store's rows from theData
     * and writes their values. Rows use Reader's layout: [0] array flag, [3] store alias, [5] set
     * alias, [6] element index or offset, [7] timestamp in ms, [8] Double or double[].
     */
    private Variable createVariable(List<Object[]> theData, Variable emptyVar, int storeID)
    {
        if (theData.size() == 0) return emptyVar;

        int numSets = 0;
        int lenArr = 0;
        for (Object[] readings : theData) {
            // Element offset of an array row, used below to extend the array length past the
            // offset.
            int off = (Integer) readings[6];

            if (storeID != ((Integer) readings[3]).intValue()) continue; //wrong store

            if (((Integer) readings[5]).intValue() > numSets)
                numSets = ((Integer) readings[5]).intValue();

            // An array row whose length exceeds lenArr sets lenArr to offset plus length: offset 2
            // with 4 values gives 6; any scalar row resets lenArr to 0.
            if (((Boolean) readings[0]).booleanValue()
                    && ((double[]) readings[8]).length > lenArr)
                lenArr = off + ((double[]) readings[8]).length;
            else if (!((Boolean) readings[0]).booleanValue()) lenArr = 0;
        }

        // Shape rule: sets and length give array-in-sets, sets only gives scalar-in-sets, length
        // only gives array, neither gives scalar.
        if (numSets > 0 && lenArr > 0) emptyVar.setSizeSetsArray(numSets, lenArr);
        else if (numSets > 0 && lenArr == 0) emptyVar.setSizeSets(numSets);
        else if (numSets <= 0 && lenArr > 0) emptyVar.setSizeArray(lenArr);
        else if (numSets <= 0 && lenArr == 0) emptyVar.setIsScalar();
        else if (numSets <= 0 || lenArr < 0) System.out.println("Could not determine variable type");


        // track which sets received a reading
        boolean[] gotRead;

        // Set aliases index gotRead directly from 1, hence numSets+1 slots; plain scalars and
        // arrays get 2 slots, and a set index outside the array throws inside the try below and
        // skips that row.
        if (emptyVar.isScalar() || emptyVar.isArray()) gotRead = new
                        boolean[2];
        else
            gotRead = new boolean[emptyVar.numSets() + 1];

        for (int i = 0; i < gotRead.length; i++) {
            gotRead[i] = false;
        }

        // Rows are removed while iterating, so a later call for another store scans only the rows
        // still left in the shared list.
        for (Iterator<Object[]> it = theData.iterator(); it.hasNext();) {
            Object[] readings = it.next();

            if (storeID != ((Integer) readings[3]).intValue()) continue; //wrong store
            it.remove();

            try {
                int set_index = ((Integer) readings[5]).intValue();
                // Marked before the value is written, so a row that fails later in the try still
                // counts as read.
                gotRead[set_index] = true;
                long ts = ((Long) readings[7]).longValue();
                // Array rows place value i at element i+off; scalar rows use readings[6] as the
                // element index when the variable is an array.
                if (((Boolean) readings[0]).booleanValue()) {
                    int off = ((Integer) readings[6]).intValue();
                    double[] vals = (double[]) readings[8];
                    for (int i = 0; i < vals.length; i++) {
                        if (emptyVar.isArrayInSets())
                            emptyVar.setOneValueArrayInSet(set_index
                                    , i + off, vals[i], ts);
                        else if (emptyVar.isArray())
                            emptyVar.setOneValueArray(i + off, vals[i], ts);
                    }
                } else {
                    int i = ((Integer) readings[6]).intValue();
                    if (emptyVar.isArrayInSets())
                        emptyVar.setOneValueArrayInSet(set_index, i, ((Double) readings[8])
                                .doubleValue(), ts);
                    else if (emptyVar.isArray())
                        emptyVar.setOneValueArray(i, ((Double) readings[8]).doubleValue(), ts);
                    else if (emptyVar.isScalarInSets())
                        emptyVar.setOneValueInSets(set_index, ((Double) readings[8]).doubleValue(), ts);
                    else if (emptyVar.isScalar())
                        emptyVar.setVal(((Double) readings[8]).doubleValue(), ts);
                }
            }
            catch (Exception e) {
            }
        }

        // Only set-based variables get "NO VALUE" entries, for each set index from 1 that received
        // no row; slot 0 is never checked.
        if (emptyVar.isArrayInSets() || emptyVar.isScalarInSets()) {
            // mark sets without any reading
            for (int i = 1; i < gotRead.length; i++)
                if (gotRead[i] == false) {
                    String store_str = Integer.toString(storeID);
                    emptyVar.putErrorInVar(store_str, i, "NO VALUE");
                }
        }
        return emptyVar;
    }


    /**
     * Gets Values from the Data Store
     * and puts one Variable per store into varInStores.
     *
     * @param stores      - ValidStores object, which contains store to read from.
     * @param var         - Variable description.
     * @param varInStores - VarInStores object. Initialy should be empty.
     *                    In return contains the Hash of Variables.
     */
    protected void getDataAndParseReply(ValidStores stores, Variable var
            , VarInStores varInStores)
    {
        // With this guard the loop below runs for at most one store.
        if (stores.getNumStores() > 1) throw new RuntimeException("stores have more then one store in it");

        List<Object[]> thisVarOneStore = getTheData(stores, var, new int[4], Variable.ALL, Variable.ALL);

        for (int i = 0; i < stores.getNumStores(); i++) {
            String strID = stores.getValidStores().get(i).toString().trim();

            // A fresh Variable with the same case and name per store, so each store's values are
            // kept apart.
            Variable new_var = new Variable(var.getCase(), var.getName());

            // createVariable removes that store's rows from thisVarOneStore as it fills new_var.
            varInStores.vars.put(strID, createVariable(thisVarOneStore, new_var, Integer.parseInt(strID)));
        }// end of for(...)
    }


    /**
     * Reads all sets and indices and renders them as a DOM; getTheData fills deviceInfo with di,
     * pi, length and offset for the device attributes.
     */
    Document getData(ValidStores stores, Variable var)
    {
        int[] deviceInfo = new int[4];

        List<Object[]> theData = getTheData(stores, var, deviceInfo, Variable.ALL, Variable.ALL);

        var.getCase().getOwner();

        // The case name is interned before use as the cname attribute of every collection.
        return createDocument(theData, var.getCase().name.intern(), var.getName(), deviceInfo[0], deviceInfo[1], deviceInfo[2], deviceInfo[3]);

    }

    /**
     * Implements Data Acquisition SDK callback interfaces
     * and collects saved readings and settings into a list.
     */

    static private class Reader
            implements ReadingCallback
            , SettingCallback
            , ReadingArrayCallback
            , SettingArrayCallback {
        /**
         * The same list that getTheData returns; each callback appends one row: array flag, file
         * index, collection index, file alias, collection alias, set alias, index, timestamp in
         * ms, value(s), units.
         */
        private transient List<Object[]>          data;

        Reader(List<Object[]>  data) {
            this.data = data;
        }

        /**
         * Scalar reading: rows with a nonzero error or a context other than SDAContext are
         * dropped; the value is boxed as a Double with flag FALSE.
         */
        public void reading(gov.velvetro.controls.daq.items.WhatDaq daq
                , int index
                , int error
                , Date timestamp
                , CollectionContext context
                , double value) {
            if (error != 0) return; //bad sample

            if (context instanceof SDAContext) {

                SDAContext sdaContext = (SDAContext) context;

                data.add(new Object[]{Boolean.FALSE
                                , new Integer(sdaContext.getFileIndex())
                                , new Integer(sdaContext.getCollectionIndex())
                                , new Integer(sdaContext.getFileAlias())
                                , new Integer(sdaContext.getCollectionAlias())
                                , new Integer(sdaContext.getSetAlias())
                                , new Integer(index)
                                , new Long(timestamp.getTime())
                                , new Double(value)
                                , ((ReadSetScaling) daq.getScaling()).getCommonUnits().intern()});

            } //if( context instanceof SDAContext )

        } //public void reading -SDA

        /**
         * Array reading: same checks as reading, with flag TRUE and the double[] stored in slot 8.
         */
        public void readings(gov.velvetro.controls.daq.items.WhatDaq daq
                , int index
                , int error
                , Date timestamp
                , CollectionContext context
                , double[] values) {
            if (error != 0) return; //bad sample

            if (context instanceof SDAContext) {

                SDAContext sdaContext = (SDAContext) context;

                data.add(new Object[]{Boolean.TRUE
                                , new Integer(sdaContext.getFileIndex())
                                , new Integer(sdaContext.getCollectionIndex())
                                , new Integer(sdaContext.getFileAlias())
                                , new Integer(sdaContext.getCollectionAlias())
                                , new Integer(sdaContext.getSetAlias())
                                , new Integer(index)
                                , new Long(timestamp.getTime())
                                , values
                                , ((ReadSetScaling) daq.getScaling()).getCommonUnits().intern()});

            } //if( context instanceof SDAContext )
        } //public void readings

        /**
         * Builds the same row as reading, so downstream code cannot tell settings from readings.
         */
        public void setting(gov.velvetro.controls.daq.items.WhatDaq daq
                , int index
                , int error
                , Date timestamp
                , CollectionContext context
                , double value) {
            if (error != 0) return; //bad sample

            if (context instanceof SDAContext) {

                SDAContext sdaContext = (SDAContext) context;

                data.add(new Object[]{Boolean.FALSE
                                , new Integer(sdaContext.getFileIndex())
                                , new Integer(sdaContext.getCollectionIndex())
                                , new Integer(sdaContext.getFileAlias())
                                , new Integer(sdaContext.getCollectionAlias())
                                , new Integer(sdaContext.getSetAlias())
                                , new Integer(index)
                                , new Long(timestamp.getTime())
                                , new Double(value)
                                , ((ReadSetScaling) daq.getScaling()).getCommonUnits().intern()});

            } //if( context instanceof SDAContext )
        } //public void setting -SDA

        /**
         * Builds the same row as readings for array settings.
         */
        public void settings(gov.velvetro.controls.daq.items.WhatDaq daq
                , int index
                , int error
                , Date timestamp
                , CollectionContext context
                , double[] values) {
            if (error != 0) return; //bad sample

            if (context instanceof SDAContext) {

                SDAContext sdaContext = (SDAContext) context;

                data.add(new Object[]{Boolean.TRUE
                                , new Integer(sdaContext.getFileIndex())
                                , new Integer(sdaContext.getCollectionIndex())
                                , new Integer(sdaContext.getFileAlias())
                                , new Integer(sdaContext.getCollectionAlias())
                                , new Integer(sdaContext.getSetAlias())
                                , new Integer(index)
                                , new Long(timestamp.getTime())
                                , values
                                , ((ReadSetScaling) daq.getScaling()).getCommonUnits().intern()});

            } //if( context instanceof SDAContext )
        } //public void settings

    } //class Reader implements ...

    /**
     * Reads the saved data of the variable and fills int[] deviceInfo
     * with the deviceIndex (di), propteryIndex (pi),
     * length (len) and offset (off).
     */
    private List<Object[]> getTheData(ValidStores stores, Variable var, int[] deviceInfo,
                                      String setStr, String indexStr)
    {

        // Set argument becomes the list of set aliases, possibly holding the ALL_SETS or LAST_SET
        // markers tested below.
        List indices = Utilities.parseSetArgument(setStr);
        Utilities.parseIndicesArgument(indexStr, var.getName());

        // Maps each store string to its first file_index (lowest, given the ascending order);
        // stores with no matching header are left out.
        Map<Object, String> index_ = new HashMap<Object, String>();

        for (int i = 0; i < stores.getNumStores(); i++) {
            ResultSet rs = null;
            try {
                // The store alias is parsed as an int and the owner is quoted by PQLQuote; any
                // failure, including a non-numeric alias, becomes a "not found" RuntimeException.
                rs = DbServer.getDbServer("srdb").executeQuery("SELECT file_index FROM srdb.save_header WHERE file_alias="
                        + Integer.parseInt(stores.getValidStores().get(i).trim())
                        + " AND owner similar to "
                        + DbServer.PQLQuote(var.getCase().getOwner()) + " ORDER BY file_index ASC");

                if (rs.next()) index_.put(stores.getValidStores().get(i), rs.getString(1));
            }

            catch (Exception e) {

                throw new RuntimeException("store " + stores.getValidStores().get(i)
                        + " not found for owner " + var.getCase().getOwner());
            }
            finally {
                // rs is still null if executeQuery threw; the resulting exception from close is
                // swallowed.
                try {
                    rs.close();
                }
                catch (Throwable e) {
                }
            }
        }

        // File index to (collection index to set alias) for the collections chosen below.
        Map<Object, Map<String, String>> collection_ = new HashMap<Object, Map<String, String>>();

        // build the cb list
        int cb_length = 0, cb_len = -1, cb_off = -1;

        int di = new DeviceNameIndex(var.getName()).getDeviceIndex();

        int pi;

        // property index from the device name's qualifier character
        switch (var.getName().charAt(1)) {
            default:
                throw new RuntimeException("Unknown device property for " + var.getName());

            case '-':
            case '_':
                pi = 13;
                break;

            case ';':
            case ':':
                pi = 12;
        }

        // Set lookup for the per-row filter; the two flags mark the special ALL_SETS and LAST_SET
        // entries.
        HashSet<Integer> set_ = new HashSet<Integer>(indices);
        boolean all_sets = set_.contains(Utilities.ALL_SETS);

        boolean last = set_.contains(Utilities.LAST_SET);

        for (Iterator it = index_.values().iterator(); it.hasNext();) {
            String fi = (String) it.next();

            ResultSet rs = null;
            try {
                // Rows come in ascending collection_index order, so rs.isLast picks the highest
                // collection index when LAST_SET is asked for.
                rs = DbServer.getDbServer("srdb").executeQuery(
                        "SELECT collection_index, set_alias, length, offset FROM srdb.sda_data WHERE file_index=" + fi
                        + " AND collection_alias=" + Integer.parseInt(var.getCase().getCaseAliasString().trim())
                        + " AND di=" + di
                        + " AND pi=" + pi
                        + " AND error=0  ORDER BY collection_index ASC");

                Map<String, String> cb = new HashMap<String, String>();

                while (rs.next()) {
                    Integer set_alias = new Integer(rs.getInt(2));

                    // && binds tighter than ||: a row is taken for all sets, for the last row when
                    // LAST_SET is set, or when its set alias was listed.
                    if (all_sets || last && rs.isLast() || set_.contains(set_alias)) {
                        // Keyed by collection index, so a repeated collection index keeps only its
                        // last set alias.
                        cb.put(rs.getString(1), rs.getString(2));
                        // Length and offset come from the first matching row of any file and are
                        // used for the whole request.
                        if (cb_len == -1) {
                            cb_len = rs.getInt(3);
                            cb_off = rs.getInt(4);
                        } //if( cb_len==-1 )
                    } //if( all_sets || last && rs.isLast()...
                } //while (rs.next())

                collection_.put(fi, cb);
                cb_length += cb.size();
            } //try
            catch (Throwable e) {
                // Any query or parse failure for a file index aborts the whole read.
                throw new RuntimeException(e);
            }
            finally {
                try {
                    rs.close();
                }
                catch (Exception e) {
                /* ignore */
                }
            }
        } //for(Iterator it = index_.values().iterator()...

        set_.clear();
        set_ = null;

        // Parallel arrays of (file index, collection index) pairs, one entry per chosen
        // collection, in HashMap iteration order.
        int[] collectionFileIndices = new int[cb_length];
        int[] collectionIndices = new int[cb_length];

        int n = 0;
        for (Iterator<?> it = collection_.entrySet().iterator(); it.hasNext();) {
            Map.Entry<?, ?> me = (Map.Entry<?, ?>) it.next();
            int fi = Integer.parseInt((String) me.getKey());

            for (Iterator<?> itc = ((Map<?, ?>) me.getValue()).keySet().iterator(); itc.hasNext();) {
                int ci = Integer.parseInt((String) itc.next());
                collectionFileIndices[n] = fi;
                collectionIndices[n] = ci;
                n++;
            }
        } //for(Iterator it=collection_.entrySet().iterator()...

        List<Object[]> readings = new LinkedList<Object[]>();

        // With no chosen collections no job runs and an empty list is returned, while deviceInfo
        // still gets -1 length and offset.
        if (n > 0) {
            SavedDataEvent savedEvent = new SavedDataEvent(collectionFileIndices, collectionIndices);

            AcceleratorDevicesItem devices = new AcceleratorDevicesItem();

            // One device entry built from the device index, property index, length and offset
            // found above.
            devices.addDevice(new AcceleratorDevice(di, pi, cb_len, cb_off));

            DelegatingCallbackDisposition rsd = new DelegatingCallbackDisposition(new Reader(readings));
            try {
                SavedDataSource daqsource = new SavedDataSource(var.getCase().getOwner());

                // Saved-data job for the case owner, run under the shared static user; Reader
                // appends rows into readings.
                DaqJob v = new DaqJob(daqsource, rsd, devices, savedEvent, getDaqUser(), new DaqJobControl(null, null, null,true));

                // waitForCompletion blocks until the job ends, so readings is complete when
                // returned.
                v.start();
                v.waitForCompletion();
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        } //if( n>0 )

        deviceInfo[0] = di;
        deviceInfo[1] = pi;
        deviceInfo[2] = cb_len;
        deviceInfo[3] = cb_off;

        return readings;
    }


    /**
     * Turns each row into a collection element holding one device element with its values; the
     * list is emptied as rows are consumed, and an empty list gives an <error/> root instead of
     * <reply/>.
     */
    private Document createDocument(List<Object[]> theData,
                                    String name, String thePVname,
                                    int di, int pi, int len, int off)
    {
        // create Document object. Initialize with <error/> DOM
        if (theData.size() == 0) return new Document(new Element("error"));

        // create Document object. Initialize with <reply/> DOM
        Element reply = new Element("reply");

        for (Iterator<Object[]> it = theData.iterator(); it.hasNext();) {
            Object[] readings = it.next();
            it.remove();

            Element collection = new Element("collection");

            collection.setAttribute("cname", name);
            collection.setAttribute("fi", readings[1].toString ());
            collection.setAttribute("ci", readings[2].toString().intern());
            collection.setAttribute("fa", readings[3].toString().intern());
            collection.setAttribute("ca", readings[4].toString().intern());
            // alias repeats ca, and set_alias below repeats sa, so both attribute names carry the
            // same value.
            collection.setAttribute("alias", readings[4].toString().intern());
            collection.setAttribute("sa", readings[5].toString().intern());
            collection.setAttribute("set_alias", readings[5].toString().intern());
            reply.addContent(collection);

            Element device = new Element("device");

            device.setAttribute("name", thePVname);
            // di, pi, len and off are the request-wide values from deviceInfo, identical on every
            // device element.
            device.setAttribute("di", Integer.toString(di).intern());
            device.setAttribute("pi", Integer.toString(pi).intern());
            device.setAttribute("len", Integer.toString(len).intern());
            device.setAttribute("off", Integer.toString(off).intern());

            // Timestamp attribute is the row's epoch milliseconds.
            device.setAttribute("ts", readings[7].toString());

            device.setAttribute("units", (String) readings[9]);
            collection.addContent(device);

            // An array row yields one value element per entry; only the first carries units and
            // ts.
            if (((Boolean) readings[0]).booleanValue()) //array
            {
                double v[] = (double[]) readings[8];
                int off1 = ((Integer) readings[6]).intValue();
                for (int i = 0; i < v.length; i++) //go through elements in array
                {
                    Element value = new Element("value");
                    if (i == 0) {
                        value.setAttribute("units", (String) readings[9]);
                        value.setAttribute("ts", readings[7].toString());
                    }
                    // Element number is offset plus position: offset 3 with two values gives n="3"
                    // and n="4".
                    value.setAttribute("n", Integer.toString((off1 + i)).intern());
                    value.setText(Double.toString(v[i]));
                    device.addContent(value);
                }
            } //if array
            else {
                Element value = new Element("value");

                value.setAttribute("units", (String) readings[9]);
                value.setAttribute("ts", readings[7].toString());

                // Scalars carry an n attribute only when their index is nonzero.
                if (((Integer) readings[6]).intValue() != 0) {
                    value.setAttribute("n", readings[6].toString().intern());
                }
                value.setText(readings[8].toString());

                device.addContent(value);
            } //else
        } //for

        return new Document(reply);
    } //createDocument


    /**
     * Point count, y length and repeat count of the previous plot callback; they keep their values
     * between calls on the same instance.
     */
    int poi = 0;
    int len = 0;
    int count = 0;

    /**
     * Returns one list per element index of TimeNValue points within [t1, t2], or a single list
     * for a plain name; blocks until the logger job finishes or is stopped.
     */
    List[] fetchDLPData(Date t1, Date t2, String name, String nodeName, String userName) throws Exception {
        // Only t1 after t2 throws; equal times pass.
        if (t1.after (t2)) throw new RuntimeException("Incorrect t1>=t2 " + t1 + ", " + t2);

        int startIndex = -1;
        int endIndex = -1;

        // Milliseconds times 1000 give microseconds, the scale the callback compares x against.
        final long t01 = t1.getTime() * 1000;
        final long t02 = t2.getTime() * 1000;

        String fname = name;

        // "X:ABC[2:5]" splits into base name "X:ABC", start 2 and end 5; a name that does not
        // match leaves both indices at -1.
        Matcher m = pArr.matcher(fname);

        if (m.matches()) {
            startIndex = Integer.parseInt(m.group(2));
            endIndex = Integer.parseInt(m.group(3));
            fname = m.group(1);
        }

        if (endIndex < startIndex) throw new RuntimeException("startIndex<endIndex");

        final boolean isArray = startIndex != -1;

        // Sized endIndex+1 so an element index is used directly as the slot: [2:5] gives 6 lists,
        // with slots 0 and 1 left empty.
        final List[] r_ = new List[endIndex == -1 ? 1 : endIndex + 1];

        for (int i = 0; i < r_.length; i++) r_[i] = new ArrayList();

        PlotCallback ad = new PlotCallback() {

            public void plotData(Object dlpRequest
                    , Date timestamp
                    , CollectionContext context
                    , int status
                    , int poi
                    , long[] x
                    , short[] err
                    , double[] y) {

                // Deliveries with a nonzero status or no y values are ignored.
                if (status != 0 || y==null) return;
                System.out.println("plotData points = " + poi + " val = " + y.length
                        + " ts=" + timestamp );
                // The poi parameter shadows the field, hence FastData.this; a delivery with the
                // same point count and y length as the last one counts as a repeat, and anything
                // else resets the streak.
                if ( poi == FastData.this.poi && FastData.this.len==y.length)
                   {
                        FastData.this.count++;
                        // stop a job that keeps delivering the same data
                        if ( FastData.this.count == 2500 )
                           {
                              System.out.println("force to cancel FastData job 2500 ... ");

                              if( FastData.this.tdj != null) {
                                 try {
                                     FastData.this.tdj.stop();
                                 }
                                 catch (Exception ex) {
                                     ex.printStackTrace();
                                 }
                              }
                           }
                   }
                else
                  {
                    FastData.this.poi = poi;
                    FastData.this.len = y.length;
                    FastData.this.count = 0;
                  }
                // k defaults to 0; for arrays the logged name "X:ABC[3]" gives k=3, and an element
                // beyond the result array is dropped.
                int k = 0;

                if (isArray) {
                    DataLoggerPlotRequest r = (DataLoggerPlotRequest) dlpRequest;

                    Matcher m = aElem.matcher(r.getLoggedName());

                    if (m.matches()) k = Integer.parseInt(m.group(1));

                    if (k >= r_.length) return;
                }

                // Loops over poi points; each x inside [t01, t02] is kept, divided by 1e6 into
                // seconds, paired with its y.
                for (int i = 0; i < poi; i++) {
                    if (x[i] >= t01 && x[i] <= t02) r_[k].add(new TimeNValue(x[i] / 1000000d, y[i]));
                }
            }
        };

        // One disposition and callback serve every request, so all elements go through the same
        // code and shared counters.
        GenericPlotDisposition pd = new GenericPlotDisposition();

        pd.establishCallback(ad);

        DataLoggerRetrievalItem ditems = new DataLoggerRetrievalItem();

        // A plain name gives one request; an array gives one request per element from startIndex
        // to endIndex inclusive.
        if (!isArray) ditems.add(new DataLoggerPlotRequest(fname, pd));
        else {
            for (int i = 0; i <= endIndex - startIndex; i++)
                ditems.add(new DataLoggerPlotRequest(fname + '[' + (i + startIndex) + ']', pd));
        } //else


        // Logger source on nodeName; the event covers t1 to t2 under userName.
        DataLoggerSource source = new DataLoggerSource(nodeName);
        LoggerRetrievalEvent ev = new LoggerRetrievalEvent(t1, t2, false, 0, 0, 0, -1, userName);

        // Stored in tdj before start so the callback's repeat check can stop it.
        tdj = new DaqJob(source
                , pd
                , ditems
                , ev
                , getDaqUser()
                , new DaqJobControl(null, null, null, true));

        tdj.start();
        tdj.waitForCompletion();

        return r_;
    }

    /**
     * Letter, colon, 1 to 6 word characters, then [start:end], case-insensitive; groups are base
     * name, start and end.
     */
    private final static Pattern pArr = Pattern.compile("^([A-Z]:\\w{1,6})\\[(\\d+):(\\d+)\\]$", Pattern.CASE_INSENSITIVE);

    /**
     * Single-element logged name such as "X:ABC[3]"; group 1 is the element index.
     */
    private final static Pattern aElem = Pattern.compile("^[A-Z]:\\w{1,6}\\[(\\d+)]$", Pattern.CASE_INSENSITIVE);

}
