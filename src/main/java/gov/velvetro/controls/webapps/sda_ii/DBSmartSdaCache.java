/*
 * Keeps a cache of shots backed by the finstrom database tables: a save_header row becomes an
 * SdaShot, and its cases and collections are filled from sda_data and the snapshot header and blob
 * tables. Callers go through buildDetailedStore, which returns a cached store or reads a header,
 * then updateDetailedStore, which calls updateStore(SdaShot, ...) to run the queries and hand each
 * ResultSet to processRS or processMinMaxRS before filing the store in the inherited stores map.
 * Each store's timeReadFromDB turns later reads into incremental ones. readStructure builds
 * per-owner ideal structures from a CaseDeviceMapper, updateMappingTable reloads the links between
 * related shots, and strData caches device names and descriptions.
 */
package gov.velvetro.controls.webapps.sda_ii;

import gov.velvetro.controls.daq.db.DeviceDescriptionNameIndex;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.items.CaseDeviceMapper;
import gov.velvetro.controls.daq.items.SDAScalarDevice;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.primitiveCollections.IntArrayList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DBSmartSdaCache extends SmartSdaCache implements DbServer.Constants {
    /**
     * The constructor is private, so getDBInstance is the only way to obtain an instance.
     */
    private DBSmartSdaCache() { }

    /**
     * Holds the single instance; it stays null until getDBInstance is first called.
     */
    static DBSmartSdaCache _dbInstance = null;

    /**
     * The first call creates the instance and later calls return that same object, typed as the
     * SmartSdaCache base.
     */
    public static SmartSdaCache getDBInstance() {
        if(_dbInstance==null)
            _dbInstance = new DBSmartSdaCache();
        return _dbInstance;
    }

    /**
     * Passes a null prototype name to buildDetailedStore; the result is false only when no store
     * comes back, for example when readHeader finds no header row.
     */
    @Override
    boolean updateStore(String owner, int alias, boolean details, boolean plotDetails) {
        SdaShot st = buildDetailedStore(owner, alias, null, details, plotDetails);
        return st!=null;
    }
    @Override
    boolean updateStore(int index, boolean details, boolean plotDetails) {
        SdaShot st = buildDetailedStore(index, null, details, plotDetails);
        return st!=null;
    }

    // type: 0 = scalar data, 2 = snapshot, 3 = ftp
    private void processRS( ResultSet rs, SdaShot store, int type ) throws SQLException {
        // The current case and collection carry over between rows, so consecutive rows with the
        // same alias and collection index skip the map lookups.
        SdaCollection coll = null;
        SdaCase c = null;
        long updateTs = System.currentTimeMillis();
        while(rs.next()) {
            int ci = rs.getInt(1);
            int ca = rs.getInt(2);
            int sa = rs.getInt(3);
            int di = rs.getInt(4);
            int pi = rs.getInt(5);
            long ts = rs.getTimestamp(6).getTime();
            // Rows with di equal to 0 add no device and leave the time bounds unchanged.
            if(di==0)
                continue;
            Integer iCA = new Integer(ca);
            Integer iCI = new Integer(ci);
            Integer iSA = new Integer(sa);
            // The cached case is reused only when its alias equals this row's; otherwise it is
            // looked up in store.cases by Integer alias and created if absent.
            if(c==null || c.alias!=ca)
                c = (SdaCase)store.cases.get(iCA);
            if(c==null) {
                c = new SdaCase();
                c.alias = ca;
                c.shot = store;
                store.cases.put(iCA, c);
            }
            // A collection is found by collection index in c.collections; a new one gets its
            // alias, indexes and type filled in before it is passed to setPut.
            if(coll==null || coll.ci!=ci)
                coll = (SdaCollection)c.collections.get(iCI);
            if(coll==null) {
                coll = new SdaCollection();
                coll.alias = sa;
                coll.ci = ci;
                coll.ca = ca;
                coll.type = type;
                c.setPut(coll);
                // Marks the collection as holding device lists, which processMinMaxRS leaves false
                // for collections it creates.
                coll.details = true;
            }
            int dipi = dipi(di,pi);

            if(coll.devices==null)
                coll.devices = new IntArrayList();
            // Every row appends one entry and nothing here removes duplicates, so the timestamp
            // bound in the incremental queries is what limits a later pass to newer rows.
            coll.devices.add(dipi);

            // A bound of 0 or less counts as unset: with start -1, a row at ts 1000 sets start to
            // 1000, and a later row at ts 900 lowers it to 900, while stop only ever rises.
            if(coll.start<=0 || coll.start>ts)
                coll.start=ts;
            if(coll.stop<=0 || coll.stop<ts)
                coll.stop=ts;
            if(c.start<=0 || c.start>ts)
                c.start=ts;
            if(c.stop<=0 || c.stop<ts)
                c.stop=ts;

            // Every touched collection and case gets the time taken once before the loop, so all
            // of them share the same read time.
            coll.timeReadFromDB = updateTs;
            c.timeReadFromDB = updateTs;
        }
    }
    /**
     * Reads rows without di and pi, so it only creates cases and collections and widens their time
     * bounds; no device lists are built.
     */
    private void processMinMaxRS( ResultSet rs, SdaShot store ) throws SQLException {
        SdaCollection coll = null;
        SdaCase c = null;
        long updateTs = System.currentTimeMillis();
        while(rs.next()) {
            int ci = rs.getInt(1);
            int ca = rs.getInt(2);
            int sa = rs.getInt(3);
            // The time is read with getTimestamp here, as in processRS.
            long ts = rs.getTimestamp(4).getTime();
            Integer iCA = new Integer(ca);
            Integer iCI = new Integer(ci);
            Integer iSA = new Integer(sa);
            if(c==null || c.alias!=ca)
                c = (SdaCase)store.cases.get(iCA);
            if(c==null) {
                c = new SdaCase();
                c.alias = ca;
                c.shot = store;
                store.cases.put(iCA, c);
            }
            // A new collection index is first looked up in c.sets under the key of set alias and
            // 0, and only then in c.collections by collection index.
            if(coll==null || coll.ci!=ci) {
                coll = (SdaCollection)c.sets.get(
                    new Comparable[] { iSA, new Integer(0) });
                if(coll==null) {
                    coll = (SdaCollection)c.collections.get(iCI);
                }
            }
            if(coll==null) {
                coll = new SdaCollection();
                coll.alias = sa;
                coll.ci = ci;
                coll.ca = ca;
                c.setPut(coll);
                coll.type = 0;

                coll.details = false;
            }
            // Here only exactly -1 counts as unset, so a bound of 0 is kept unless ts is smaller
            // (for start) or larger (for stop).
            if(coll.start==-1 || coll.start>ts)
                coll.start=ts;
            if(coll.stop==-1 || coll.stop<ts)
                coll.stop=ts;
            if(c.start==-1 || c.start>ts)
                c.start=ts;
            if(c.stop==-1 || c.stop<ts)
                c.stop=ts;

            coll.timeReadFromDB = updateTs;
            c.timeReadFromDB = updateTs;
        }
    }
    /**
     * Literal format for the timestamp bounds in the incremental queries. Milliseconds are kept
     * in the bound.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
        
    /**
     * Fills an existing store from the database and returns true only when every query ran without
     * an exception. Scalar rows go to processRS when details is set and to processMinMaxRS
     * otherwise; plotDetails adds two snapshot queries.
     */
    @Override
    boolean updateStore(SdaShot store, boolean details, boolean plotDetails) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        boolean flag = false;
        try {
            conn = BDBS.getConnection();
            stmt = conn.createStatement();

            String sql;
            // Taken before any query runs, and stored only after all queries finish, so the next
            // incremental pass bounds on when this read began.
            long updateTs = System.currentTimeMillis();
            if(details) {
                // A full read happens when the store was never read or has no details yet;
                // otherwise only rows newer than timeReadFromDB, formatted with sdf, are fetched.
                if(store.timeReadFromDB<=0 || !store.details)
                    rs = stmt.executeQuery(
                    "SELECT collection_index, collection_alias, set_alias, di, pi, timestamp FROM finstrom.sda_data WHERE file_index="+store.index);
                else
                    rs = stmt.executeQuery(
                    "SELECT collection_index, collection_alias, set_alias, di, pi, timestamp FROM finstrom.sda_data WHERE file_index="+store.index+" AND timestamp > '"+
                        sdf.format(new java.util.Date(store.timeReadFromDB))+"'");
                processRS(rs, store, 0);
            } else {
                // Without details only timeReadFromDB decides between a full and an incremental
                // read, because this lighter query does not depend on the details flag.
                if(store.timeReadFromDB<=0)
                    rs = stmt.executeQuery(
                    "SELECT collection_index, collection_alias, set_alias, timestamp FROM finstrom.sda_data WHERE file_index="+store.index);
                else
                    rs = stmt.executeQuery(
                    "SELECT collection_index, collection_alias, set_alias, timestamp FROM finstrom.sda_data WHERE file_index="+store.index+" AND timestamp > '"+
                        sdf.format(new java.util.Date(store.timeReadFromDB))+"'");
                processMinMaxRS(rs, store);
            }
            // The snapshot header table is joined to the blob table on file index, collection
            // index, di and pi, and is_ftp splits the rows between type 2 (is_ftp=0) and type 3
            // (is_ftp=1).
            if(plotDetails) {
                if(store.timeReadFromDB<=0 || !store.plotDetails)
                    sql =
                    "SELECT A.collection_index, A.collection_alias, A.set_alias, A.di, A.pi, A.date FROM finstrom.snap_header_blob A, finstrom.snap_data_blob B WHERE A.file_index="+store.index+
                    " AND A.file_index=B.file_index AND A.collection_index=B.collection_index AND A.di=B.di AND A.pi=B.pi AND B.is_ftp=0 ";
                 else
                    sql =
                    "SELECT A.collection_index, A.collection_alias, A.set_alias, A.di, A.pi, A.date FROM finstrom.snap_header_blob A, finstrom.snap_data_blob B WHERE A.file_index="+store.index+
                    " AND A.date > '"+
                    sdf.format(new java.util.Date(store.timeReadFromDB))+"' AND A.file_index=B.file_index AND A.collection_index=B.collection_index AND A.di=B.di AND A.pi=B.pi AND B.is_ftp=0 ";

                rs = stmt.executeQuery(sql);
                processRS(rs, store, 2);
                // Uses the same full or incremental test as the first snapshot query, so both
                // types are always read over the same time range.
                if(store.timeReadFromDB<=0 || !store.plotDetails)
                    sql =
                    "SELECT A.collection_index, A.collection_alias, A.set_alias, A.di, A.pi, A.date FROM finstrom.snap_header_blob A, finstrom.snap_data_blob B WHERE A.file_index="+store.index+
                    " AND A.file_index=B.file_index AND A.collection_index=B.collection_index AND A.di=B.di AND A.pi=B.pi AND B.is_ftp=1 ";
                 else
                    sql =
                    "SELECT A.collection_index, A.collection_alias, A.set_alias, A.di, A.pi, A.date FROM finstrom.snap_header_blob A, finstrom.snap_data_blob B WHERE A.file_index="+store.index+
                    " AND A.date > '"+
                    sdf.format(new java.util.Date(store.timeReadFromDB))+"' AND A.file_index=B.file_index AND A.collection_index=B.collection_index AND A.di=B.di AND A.pi=B.pi AND B.is_ftp=1 ";
                rs = stmt.executeQuery(sql);
                processRS(rs, store, 3);
            }
            // Runs only after all queries succeed; on an exception the old timestamp and flags
            // stay as they were, so the next call repeats the same read.
            store.timeReadFromDB = updateTs;
            // The flags are only ever set here, never cleared, so once a store has details later
            // calls read it incrementally.
            if(details)
                store.details = true;
            if(plotDetails)
                store.plotDetails = true;
            flag = true;
        } catch(Exception exc) {
            pln(exc.toString());
            exc.printStackTrace();
        } finally {
            // Closes in reverse order of opening; a failing close is ignored and the reference is
            // still nulled.
            if( rs!=null ) {
                try { rs.close(); rs = null; } catch (Exception ignore) { rs = null; } finally { rs = null; }
            }
            if( stmt!=null ) {
                try { stmt.close(); stmt = null; } catch (Exception ignore) { stmt = null; } finally { stmt = null; }
            }
            if( conn!=null ) {
                try { conn.close(); conn = null; } catch (Exception ignore) { conn = null; } finally { conn = null; }
            }
        }
        return flag;
    }
    /**
     * Maps the current save_header row to a new SdaShot with empty case and collection maps. A SQL
     * NULL in one of the trimmed string columns raises a NullPointerException, which the calling
     * readHeader catches, so it returns null.
     */
    private SdaShot shotFromHeaderRS(ResultSet rs) throws SQLException {
        SdaShot res = new SdaShot();
        res.completed = !rs.getBoolean("incomplete");
        res.owner = rs.getString("owner").trim().intern();
        res.alias = rs.getInt("file_alias");
        res.index = rs.getInt("file_index");
        res.comment1 = rs.getString("comment1").trim().intern();
        res.comment2 = rs.getString("comment2").trim().intern();
        res.comment3 = rs.getString("comment3").trim().intern();
        res.start = rs.getTimestamp("start_time").getTime();
        // An incomplete shot has no stop time read and gets -1, the unset marker that
        // processMinMaxRS compares against.
        res.stop = res.completed
            ? rs.getTimestamp("stop_time").getTime()
            : -1;
        res.cases = new TreeMap();
        res.collections = new TreeMap();
        res.header = rs.getString("title").trim().toCharArray();
        return res;
    }

    /**
     * Finds the newest live header for an owner and alias and returns null when there is none or
     * the query fails.
     */
    SdaShot readHeader(String owner, int alias) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        SdaShot res = null;
        try {
            conn = BDBS.getConnection();
            // LIKE means wildcard characters in owner match as patterns; because of the descending
            // order the first row has the highest file_index, and rows flagged as deleted are
            // excluded.
            stmt = conn.prepareStatement(
            "SELECT * FROM finstrom.save_header WHERE owner like ? AND file_alias=? AND delete_file=0 ORDER BY file_index DESC");
            // String.valueOf turns a null owner into the text "null" instead of passing a SQL
            // NULL.
            stmt.setString(1, String.valueOf(owner));
            stmt.setInt(2, alias);
            rs = stmt.executeQuery();
            if (rs.next())
                res = shotFromHeaderRS(rs);
        } catch(Exception exc) {
            exc.printStackTrace();
        } finally {
            if( rs!=null ) {
                try { rs.close(); rs = null; } catch (Exception ignore) { rs = null; } finally { rs = null; }
            }
            if( stmt!=null ) {
                try { stmt.close(); stmt = null; } catch (Exception ignore) { stmt = null; } finally { stmt = null; }
            }
            if( conn!=null ) {
                try { conn.close(); conn = null; } catch (Exception ignore) { conn = null; } finally { conn = null; }
            }
        }
        return res;
    }
    /**
     * Looks a header up by file index and returns null when it is deleted, missing or the query
     * fails; only the ResultSet is closed here.
     */
    SdaShot readHeader(int index) {
        ResultSet rs = null;
        SdaShot res = null;
        try {
            rs = BDBS.executeQuery(
            "SELECT * FROM finstrom.save_header WHERE file_index="+index+" AND delete_file=0");
            if (rs.next())
                res = shotFromHeaderRS(rs);
        } catch(Exception exc) {
            exc.printStackTrace();
        } finally {
            if( rs!=null ) {
                try { rs.close(); rs = null; } catch (Exception ignore) { rs = null; } finally { rs = null; }
            }
        }
        return res;
    }

    /**
     * Returns a cached store at once when it needs no refresh; otherwise it reads or refreshes it
     * through updateDetailedStore.
     */
    @Override
    final SdaShot buildDetailedStore( String owner, int alias, String prototypeName, boolean d, boolean pd ) {
        // The cache key is an array of owner and alias, the same shape updateDetailedStore uses
        // when it stores the result.
        Comparable[] key = new Comparable [] { owner, new Integer(alias) };
        SdaShot store = null;
        SdaShot prot = (SdaShot)prototypes.get(prototypeName);
        if(stores.containsKey(key)) {
            store = (SdaShot)stores.get(key);
            // With assertions enabled, a cached store must carry the prototype registered under
            // prototypeName.
            assert(prot!=null && prot==store.prototypeShot);
            // Prototype stores and completed shots that already have both details and plot details
            // are returned without touching the database.
            if(store.prototype || (store.details && store.plotDetails && store.completed)) {
                return store;
            }
        } else {
            store = readHeader(owner, alias);
        }
        return updateDetailedStore( prot, store, d, pd, prototypeName );
    }

    /**
     * Same flow as the owner and alias version, but the cache is looked up in storesByIdx by
     * Integer file index.
     */
    @Override
    final SdaShot buildDetailedStore( int index, String prototypeName, boolean d, boolean pd ) {
        Integer key = new Integer(index);
        SdaShot store = null;
        SdaShot prot = (SdaShot)prototypes.get(prototypeName);
        if(storesByIdx.containsKey(key)) {
            store = (SdaShot)storesByIdx.get(key);
            assert(prot!=null && prot==store.prototypeShot);
            if(store.prototype || (store.details && store.plotDetails && store.completed)) {
                return store;
            }
        } else {
            store = readHeader(index);
        }
        return updateDetailedStore( prot, store, d, pd, prototypeName );
    }

    /**
     * Refreshes the store, attaches it to a prototype and files it in stores under owner and
     * alias; a null store, meaning no header, gives null.
     */
    private SdaShot updateDetailedStore(
    SdaShot prot, SdaShot store, boolean details, boolean plotDetails, String prototypeName ) {

        // no header found for the requested shot
        if(store==null)
            return null;

        // The boolean result is not checked, so the store is still filed and returned when the
        // queries fail.
        updateStore(store, details, plotDetails);

        // The first store requested under a new prototype name becomes that prototype; otherwise a
        // store not yet linked to a prototype is replaced by the object makeDifference returns.
        if(prot==null && prototypeName!=null) {
            prototypes.put(prototypeName,store);
            squeezePrototype(store);
        } else if(store.prototypeShot==null && prot!=null) {
            store = makeDifference(prot, store);
        }
        Comparable[] key = new Comparable [] { store.owner, new Integer(store.alias) };
        if(stores.containsKey(key)) {
            SdaShot st = (SdaShot)stores.get(key);
            // The higher file index wins the slot: with 10 cached and 12 arriving, 10 is marked
            // over and 12 is stored; with 12 cached and 10 arriving, 10 is marked over, not
            // stored, but still returned.
            if(st.index<store.index) {
                st.over = true;
                stores.put(key,store);
            } else if(st.index==store.index) {
                stores.put(key,store);
            } else {
                store.over = true;
                // DON'T put 'store' into this arrangement;
            }
        } else {
            stores.put(key,store);
        }

        // Records when this store was last handed out.
        store.timeLastRequested = System.currentTimeMillis();
        return store;
    }


    /**
     * Rebuilds the ideal structure of each owner from a CaseDeviceMapper: every case number gets
     * three collections under keys of zero and the type (0 scalar, 2 snapshot, 3 ftp).
     */
    @Override
    void readStructure() {
        // The three structure fields and caseNames are reset before the rebuild and assigned only
        // at the end.
        recStructure = null;
        pbarStructure = null;
        csStructure = null;
        caseNames.clear();

        // One slot per owner; owners with an empty name keep a null slot.
        SdaShot[] structures = new SdaShot[owners.length];

        CaseDeviceMapper cdm = new CaseDeviceMapper();

        whenStructureWasRead = System.currentTimeMillis();
        for(int owner=0; owner<owners.length; owner++) {
            structures[owner] = null;
            if(owners[owner].length()==0)
                continue;
            structures[owner] = new SdaShot();
            SdaShot shot = structures[owner];
            structures[owner].owner = owners[owner];
            structures[owner].ideal = true;
            // Case numbers start at 1, so entry 0 of the mapper's name list never becomes a case.
            for(int caseNumber=1; caseNumber<cdm.usages.get(owner)[0].size(); caseNumber++) {
                caseNames.put(
                    new Comparable[] { owners[owner], new Integer(caseNumber) },
                    cdm.usages.get(owner)[0].get(caseNumber));
                SdaCase c = new SdaCase();
                c.ideal = true;
                c.shot = shot;
                c.alias = caseNumber;
                structures[owner].cases.put( new Integer(caseNumber), c );
                SdaCollection collSC = new SdaCollection();
                collSC.ideal = true;
                collSC.ca = caseNumber;
                collSC.alias = 0;
                collSC.type = 0;
                c.sets.put( new Comparable[] { zero, new Integer(0) }, collSC );
                collSC.devices = new IntArrayList();
                for(int devIdx=0; devIdx<cdm.usages.get(owner)[5].size(); devIdx++) {
                    SDAScalarDevice realDev = (SDAScalarDevice)cdm.usages.get(owner)[5].get(devIdx);
                    int di = realDev.getDeviceIndex();
                    ensureNameAndDesc(di);
                    // A scalar device joins a case only when its cases-usage flag at that case
                    // number is true.
                    if(realDev.getCasesUsage()[caseNumber])
                        collSC.devices.add(dipi(di, realDev.getPropertyIndex()));
                }
                SdaCollection collSnap = new SdaCollection();
                collSnap.ideal = true;
                collSnap.ca = caseNumber;
                collSnap.alias = 0;
                collSnap.type = 2;
                c.sets.put( new Comparable[] { zero, new Integer(2) }, collSnap );
                collSnap.devices = new IntArrayList();
                // Slot 6 of the mapper's lists is indexed by case number and holds device names,
                // which are turned into indexes with DeviceNameIndex.
                for(int snapIdx=0; snapIdx<((List)((List[])cdm.usages.get(owner))[6].get(caseNumber)).size(); snapIdx++) {
                    String sn = (String)((List)((List[])cdm.usages.get(owner))[6].get(caseNumber)).get(snapIdx);
                    int di = DeviceNameIndex.deviceNameToIndex(sn);
                    // Every snapshot and ftp entry uses the same property index 12.
                    int pi = 12;
                    Integer _di = new Integer(di);
                    // Names added here are stored as DeviceDescriptionNameIndex returns them,
                    // without the trim and intern that ensureNameAndDesc applies.
                    if(!strData.containsKey(_di)) strData.put(_di,DeviceDescriptionNameIndex.getDescriptionAndName(di));
                    collSnap.devices.add(dipi(di,pi));
                }
                SdaCollection collFtp = new SdaCollection();
                collFtp.ideal = true;
                collFtp.ca = caseNumber;
                collFtp.alias = 0;
                collFtp.type = 3;
                c.sets.put( new Comparable[] { zero, new Integer(3) }, collFtp );
                collFtp.devices = new IntArrayList();
                for(int ftpIdx=0; ftpIdx<((List)((List[])cdm.usages.get(owner))[17].get(caseNumber)).size(); ftpIdx++) {
                    String sn = (String)((List)((List[])cdm.usages.get(owner))[17].get(caseNumber)).get(ftpIdx);
                    int di = DeviceNameIndex.deviceNameToIndex(sn);
                    int pi = 12;
                    Integer _di = new Integer(di);
                    if(!strData.containsKey(_di)) strData.put(_di,DeviceDescriptionNameIndex.getDescriptionAndName(di));
                    collFtp.devices.add(dipi(di,pi));
                }
            }
        }
        // Drops the mapper reference before asking the JVM to collect garbage.
        cdm = null;
        System.gc();
        // Slots 0, 2 and 3 become the collider, pbar and recycler structures, so owners must have
        // at least four entries.
        csStructure = structures[0];
        pbarStructure = structures[2];
        recStructure = structures[3];
    }

    /**
     * Caches trimmed, interned names on first use of a device index; a null name or description
     * stays null.
     */
    private void ensureNameAndDesc(int di) {
        Integer _di = new Integer(di);
        if(!strData.containsKey(_di)) {
            String[] names = DeviceDescriptionNameIndex.getDescriptionAndName(di);
            if(names[0]!=null)
                names[0] = names[0].trim().intern();
            if(names[1]!=null)
                names[1] = names[1].trim().intern();
            strData.put(_di,names);
        }
    }
    /**
     * Maps an Integer device index to a two-element array of description and name, filled lazily
     * and never emptied here.
     */
    private Map strData = new HashMap();
    /**
     * Returns the cached array itself, so changes a caller makes to it show up in later lookups.
     */
    @Override
    public String[] getDeviceNameAndDescriptions(int _di) {
        Integer di = new Integer(_di);
        if(!strData.containsKey(di)) {
            String[] names = DeviceDescriptionNameIndex.getDescriptionAndName(_di);
            if(names[0]!=null)
                names[0] = names[0].trim().intern();
            if(names[1]!=null)
                names[1] = names[1].trim().intern();
            strData.put(di,names);
            return names;
        }
        return (String[])strData.get(di);
    }

    /**
     * Rebuilds mappingTable from shot_mapping. Each row holds index and alias pairs for a
     * collider, a pbar and a recycler shot, and each present shot is mapped to the keys of the
     * other two.
     */
    @Override
    void updateMappingTable() {
        // Cleared before connecting, so a failed query leaves the table empty or partly filled.
        mappingTable.clear();

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        boolean flag = false;
        try {
            conn = BDBS.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery( "SELECT * FROM finstrom.shot_mapping" );
            // Set once the query returns, before any row is processed.
            whenMappingUpdated = System.currentTimeMillis();
            while(rs.next()) {
                // Columns 1 to 6 are read in pairs of file index and file alias, in collider,
                // pbar, recycler order.
                Integer csFI = new Integer(rs.getInt(1));
                Integer csFA = new Integer(rs.getInt(2));
                Integer pbarFI = new Integer(rs.getInt(3));
                Integer pbarFA = new Integer(rs.getInt(4));
                Integer recFI = new Integer(rs.getInt(5));
                Integer recFA = new Integer(rs.getInt(6));
                
                // A file index of 0 means the row has no shot of that kind, so its key is null.
                Comparable[] csKey = (csFI.intValue()==0)
                    ? null
                    : new Comparable [] { "ColliderShot", csFA, csFI };

                Comparable[] pbarKey =	(pbarFI.intValue()==0)
                    ? null
                    : new Comparable [] { "PbarTransferShot", pbarFA, pbarFI };

                Comparable[] recKey = (recFI.intValue()==0)
                    ? null
                    : new Comparable [] { "RecyclerShot", recFA, recFI };

                // When the collider shot is present its key comes first in the partner arrays:
                // with collider and recycler present and pbar absent, the collider maps to the
                // recycler and null, and the recycler maps to the collider and null.
                if(csKey!=null) {
                    if(pbarKey==null)
                        mappingTable.put( csKey, new Object[] {recKey, null});
                    else
                        mappingTable.put( csKey, new Object[] {pbarKey, recKey});
                }
                if(recKey!=null) {
                    if(csKey==null)
                        mappingTable.put( recKey, new Object[] {pbarKey,null});
                    else
                        mappingTable.put( recKey, new Object[] {csKey, pbarKey});
                }
                if(pbarKey!=null) {
                    if(csKey==null)
                        mappingTable.put( pbarKey, new Object[] {recKey,null});
                    else
                        mappingTable.put( pbarKey, new Object[] {csKey,recKey});
                }
            }
        } catch(Exception exc) {
            exc.printStackTrace();
        } finally {
            if( rs!=null ) {
                try { rs.close(); rs = null; } catch (Exception ignore) { rs = null; } finally { rs = null; }
            }
            if( stmt!=null ) {
                try { stmt.close(); stmt = null; } catch (Exception ignore) { stmt = null; } finally { stmt = null; }
            }
            if( conn!=null ) {
                try { conn.close(); conn = null; } catch (Exception ignore) { conn = null; } finally { conn = null; }
            }
        }
    }
}
