/*
 * Turns a list of requested accelerator devices into WhatDaq acquisition descriptors, resolving
 * each device's index, length, offset, scaling and routing data from the device database. whatDaqs
 * first tries to clone every entry from a static, access-ordered cache keyed by property index
 * shifted left 24 bits OR'd with the device index. If any device misses, it builds fresh WhatDaqs
 * and runs per-property SQL through WhatDaqDbSession, retrying the devices still unresolved. It
 * then caches the resolved entries, applies setting data and, when requested, fetches extra
 * metadata through WhatDbSession. The finished list is kept in whatDaqDB so later calls only
 * restamp receive ids and callback indexes; notifyDeviceDatabaseListChange evicts cache entries
 * when the database reports edits.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.db.DeviceInfo;
import gov.velvetro.controls.daq.db.DeviceInfoCache;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.KnobSettingEvent;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataItem;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.daq.scaling.BasicStatusScaling;
import gov.velvetro.controls.daq.scaling.DigitalStatusScaling;
import gov.velvetro.controls.daq.scaling.GenericRMITransferValueScalable;
import gov.velvetro.controls.daq.scaling.ReadSetScaling;
import gov.velvetro.controls.daq.scaling.ScalingFactory;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.service.proto.Dbnews;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.io.PrintWriter;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Acts as a DaqDataItem built from AcceleratorDevice entries, as a FermiDataItem that maps results
 * back to FermiData, and as a DaqJobStatusInterface that keeps the attached job and the setting
 * list to process.
 */
public class AcceleratorDevicesItem extends DaqDataItem implements FermiDataItem, DaqJobStatusInterface, Serializable, DbServer.Constants {

    private static final long serialVersionUID = 1L;

    /**
     * Static switch that turns on console tracing in every instance and in both inner sessions;
     * setClassBugs and isClassBugs read and write it.
     */
    protected static transient boolean classBugs = false;
    /**
     * Static counters shared by all instances and updated without locking from whatDaqs, the two
     * sessions and notifyDeviceDatabaseListChange; reportStatistics prints the nonzero ones and
     * clearStatistics zeroes them.
     */
    private static transient int numCacheCheck = 0;
    private static transient int numCacheYes = 0;
    private static transient int numCacheNo = 0;
    private static transient int numDeviceDatabaseListens = 0;
    private static transient int numDeviceDatabaseListensRemove = 0;
    private static transient int numCachedWhatDaqRemove = 0;
    private static transient int numWhatDbSession = 0;
    private static transient int numWhatDbExecute = 0;
    private static transient int numWhatDbDevice = 0;
    private static transient int numWhatDbCacheUpdate = 0;

    /**
     * Failure counters, raised in the catch blocks of the lookup, cache scan, out-of-service
     * column read, setting conversion and WhatDb query respectively.
     */
    private static transient int numException = 0;
    private static transient int numCacheCheckException = 0;
    private static transient int numOutOfServiceException = 0;
    private static transient int numSettingScaleException = 0;
    private static transient int numWhatDbException = 0;

    /**
     * Stays null until clearStatistics first runs; reportStatistics prints it only once it is set.
     */
    private static transient Date lastClearedStatistics = null;
    /**
     * Counts reportStatistics calls; clearStatistics leaves it untouched, so it grows for the life
     * of the class.
     */
    private static transient int numReportStatistics = 0;

    /**
     * Requested devices in request order; every WhatDaq list built from them lines up with this
     * vector position by position, and the reuse path in whatDaqs walks both in step.
     */
    protected Vector<Serializable> accelDev;
    /**
     * WhatDaq list built by the last full or all-cached whatDaqs call; null means the next call
     * must rebuild, and addDevice and clear set it back to null.
     */
    private ArrayList<Serializable> whatDaqDB = null;
    /**
     * Copied into each AcceleratorDevice at addDevice time and read when setting data is applied:
     * true hands the value to settingData as given, false converts it to raw bytes first.
     */
    private boolean unscaleSettings = true;
    /**
     * Set by jobBegin and cleared by jobEnd; processSettings does nothing while it is null.
     */
    private transient DaqJob job = null;
    /**
     * Built by jobBegin only for KnobSettingEvent jobs and then handed to the job's user by
     * processSettings.
     */
    private transient Vector<Serializable> settingList = null;

    /**
     * Shared by all instances and created by setWhatDaqCacheLimit; every read and write is done
     * while synchronized on the map itself. A key is property << 24 | di, so property 12 and di
     * 1000 give 201326592 + 1000 = 201327592.
     */
    private static transient LinkedHashMap<Integer, WhatDaq> whatDaqCache = null;
    /**
     * Maximum entry count checked by the map's removeEldestEntry; zero until setWhatDaqCacheLimit
     * runs.
     */
    private static transient int whatDaqCacheLimit = 0;
    /**
     * Millisecond time of the last clear or limit change, exposed by getWhatDaqCacheClearTime.
     */
    private static transient long whatDaqCacheClearTime = 0;

    /**
     * Each query text ends with "and " or "WHERE " so that WhatDaqDbSession can append its OR list
     * of di/pi tests. Columns 1 to 16 are read by position in execute and scaling columns start at
     * 17, so the order of the select list must not change. This form joins with the *= and =*
     * outer-join operators.
     */
    private static final transient String analogAlarmQuery = "SELECT D.di, name, P.pi, P.atomic_size, P.size, d.node, p.def_size, P.ssdn, P.ftd, P.node, P.trunk, protection_mask=isnull(D.protection_mask,0x0), poolMask=isnull(BP.pool_id,0x0), P.data_type_id, DT.raw_offset, DT.num_elements, "
            + ReadSetScaling.getPDBSelectSql("S")
            + " FROM accdb.dbo.device D, accdb.dbo.property P, accdb.dbo.broadcast_pool BP, accdb.dbo.device_scaling S, accdb.dbo.property R, accdb.dbo.data_type DT WHERE (P.di = D.di) and (R.di = D.di) and (R.pi = 12) and (S.di =* R.di and S.pi =* R.pi) and (D.di *= BP.di) and (P.pi *= BP.pi) and (DT.data_type_id =* P.data_type_id) and ";
    /**
     * Same columns as the query above, written with explicit RIGHT JOIN chains and coalesce;
     * addNewProperty picks the forms ending in _P.
     */
    private static final transient String analogAlarmQuery_P = "SELECT D.di, name, P.pi, P.atomic_size, P.size, d.node, p.def_size, P.ssdn, P.ftd, P.node, P.trunk, coalesce(D.protection_mask,0) as protection_mask, coalesce(BP.pool_id,0) as poolMask, P.data_type_id, DT.raw_offset, DT.num_elements, "
            + ReadSetScaling.getPDBSelectSql("S")
            + " FROM   accdb.device_scaling S   RIGHT JOIN accdb.property R   JOIN accdb.data_type DT   RIGHT JOIN accdb.broadcast_pool BP   RIGHT JOIN accdb.property P   JOIN accdb.device D   ON P.di = D.di   ON D.di = BP.di AND P.pi = BP.pi   ON DT.data_type_id = P.data_type_id   ON R.di = D.di   ON S.di = R.di AND S.pi = R.pi  WHERE   R.pi = 12  and ";

    /**
     * Selects no scaling columns, so ScalingFactory receives a result set that ends at column 16
     * for these rows.
     */
    private static final transient String digitalAlarmQuery = "SELECT D.di, name, P.pi, P.atomic_size, P.size, d.node, p.def_size, P.ssdn, P.ftd, P.node, P.trunk, protection_mask=isnull(D.protection_mask,0x0), poolMask=isnull(BP.pool_id,0x0), P.data_type_id, DT.raw_offset, DT.num_elements FROM accdb.dbo.device D, accdb.dbo.property P, accdb.dbo.broadcast_pool BP, accdb.dbo.data_type DT WHERE (P.di = D.di) and (D.di *= BP.di) and (P.pi *= BP.pi) and (DT.data_type_id =* P.data_type_id) and ";
    /**
     * Joined form of the query above; its WHERE is left empty for the di/pi list to follow.
     */
    private static final transient String digitalAlarmQuery_P = "SELECT D.di, name, P.pi, P.atomic_size, P.size, d.node, p.def_size, P.ssdn, P.ftd, P.node, P.trunk, coalesce(D.protection_mask,0) as protection_mask, coalesce(BP.pool_id,0) as poolMask, P.data_type_id, DT.raw_offset, DT.num_elements  FROM   accdb.data_type DT   RIGHT JOIN accdb.broadcast_pool BP   RIGHT JOIN accdb.property P   JOIN accdb.device D   ON P.di = D.di   ON D.di = BP.di AND P.pi = BP.pi   ON DT.data_type_id = P.data_type_id WHERE    ";

    /**
     * Read-and-set query; scaling columns come from device_scaling joined on the same di and pi as
     * the property row.
     */
    private static final transient String readSetQuery = "SELECT D.di, name, P.pi, atomic_size, size, d.node, p.def_size, ssdn, ftd, P.node, P.trunk, protection_mask=isnull(D.protection_mask,0x0), poolMask=isnull(BP.pool_id,0x0), P.data_type_id, DT.raw_offset, DT.num_elements, "
            + ReadSetScaling.getPDBSelectSql("S")
            + " FROM accdb.dbo.device D, accdb.dbo.property P, accdb.dbo.broadcast_pool BP, accdb.dbo.device_scaling S, accdb.dbo.data_type DT WHERE (P.di = D.di) and (S.di =* P.di and S.pi =* P.pi) and (D.di *= BP.di) and (P.pi *= BP.pi) and (DT.data_type_id =* P.data_type_id) and ";
    /**
     * Joined form used for properties 12 and 13 and for every property index without its own case.
     */
    private static final transient String readSetQuery_P = "SELECT D.di, name, P.pi, atomic_size, size, d.node, p.def_size, ssdn, ftd, P.node, P.trunk, coalesce(D.protection_mask,0) as protection_mask, coalesce(BP.pool_id,0) as poolMask, P.data_type_id, DT.raw_offset, DT.num_elements, "
            + ReadSetScaling.getPDBSelectSql("S")
            + " FROM  accdb.device_scaling S  RIGHT JOIN accdb.data_type DT  RIGHT JOIN accdb.broadcast_pool BP  RIGHT JOIN accdb.property P  JOIN accdb.device D  ON P.di = D.di  ON D.di = BP.di AND P.pi = BP.pi  ON DT.data_type_id = P.data_type_id  ON S.di = P.di AND S.pi = P.pi WHERE    ";

    /**
     * Scaling columns here come from the device table alias D rather than a scaling table.
     */
    private static final transient String basicStatusQuery = "SELECT D.di, name, P.pi, atomic_size, size, d.node, p.def_size, ssdn, ftd, P.node, P.trunk, protection_mask=isnull(D.protection_mask,0x0), poolMask=isnull(BP.pool_id,0x0), P.data_type_id, DT.raw_offset, DT.num_elements, "
            + BasicStatusScaling.getPDBSelectSql("D")
            + " FROM accdb.dbo.device D, accdb.dbo.property P, accdb.dbo.broadcast_pool BP, accdb.dbo.data_type DT WHERE (P.di = D.di) and (D.di *= BP.di) and (P.pi *= BP.pi) and (DT.data_type_id =* P.data_type_id) and ";
    /**
     * Joined form selected for property 4, and reached by property 22 requests only through the
     * digital status query.
     */
    private static final transient String basicStatusQuery_P = "SELECT D.di, name, P.pi, atomic_size, size, d.node, p.def_size, ssdn, ftd, P.node, P.trunk, coalesce(D.protection_mask,0) as protection_mask, coalesce(BP.pool_id,0) as poolMask, P.data_type_id, DT.raw_offset, DT.num_elements, "
            + BasicStatusScaling.getPDBSelectSql("D")
            + " FROM   accdb.data_type DT   RIGHT JOIN accdb.broadcast_pool BP   RIGHT JOIN accdb.property P   JOIN accdb.device D   ON P.di = D.di   ON D.di = BP.di AND P.pi = BP.pi   ON DT.data_type_id = P.data_type_id WHERE   ";

    /**
     * Scaling columns again come from the device table alias D.
     */
    private static final transient String basicControlQuery = "SELECT D.di, name, P.pi, atomic_size, size, d.node, p.def_size, ssdn, ftd, P.node, P.trunk, protection_mask=isnull(D.protection_mask,0x0), poolMask=isnull(BP.pool_id,0x0), P.data_type_id, DT.raw_offset, DT.num_elements, "
            + BasicControlScaling.getPDBSelectSql("D")
            + " FROM accdb.dbo.device D, accdb.dbo.property P, accdb.dbo.broadcast_pool BP, accdb.dbo.data_type DT WHERE (P.di = D.di) and (D.di *= BP.di) and (P.pi *= BP.pi) and (DT.data_type_id =* P.data_type_id) and ";
    /**
     * Joined form selected for property 3.
     */
    private static final transient String basicControlQuery_P = "SELECT D.di, name, P.pi, atomic_size, size, d.node, p.def_size, ssdn, ftd, P.node, P.trunk, coalesce(D.protection_mask,0) as protection_mask, coalesce(BP.pool_id,0) as poolMask, P.data_type_id, DT.raw_offset, DT.num_elements, "
            + BasicControlScaling.getPDBSelectSql("D")
            + " FROM   accdb.data_type DT   RIGHT JOIN accdb.broadcast_pool BP   RIGHT JOIN accdb.property P   JOIN accdb.device D   ON P.di = D.di   ON D.di = BP.di AND P.pi = BP.pi   ON DT.data_type_id = P.data_type_id  WHERE  ";

    /**
     * Selects the literal 8 as the property column, which execute maps to 22 so the row finds the
     * WhatDaq stored under key "di/22".
     */
    private static final transient String digitalStatusQuery = "SELECT D.di, name, 8, atomic_size, size, d.node, p.def_size, ssdn, ftd, P.node, P.trunk, protection_mask=isnull(D.protection_mask,0x0), poolMask=isnull(BP.pool_id,0x0), P.data_type_id, DT.raw_offset, DT.num_elements, "
            + DigitalStatusScaling.getPDBSelectSql("S")
            + " FROM accdb.dbo.device D, accdb.dbo.property P, accdb.dbo.broadcast_pool BP, accdb.dbo.digital_status S, accdb.dbo.data_type DT, accdb.dbo.device_digital_status DDS WHERE (P.di = D.di) and (DDS.di = D.di) and (DDS.digital_status_id = S.digital_status_id) and (D.di *= BP.di) and (P.pi *= BP.pi) and (DT.data_type_id =* P.data_type_id) and ";
    /**
     * Joined form selected for property 22; it inner-joins the device_digital_status and
     * digital_status tables, so only devices that have a row there come back.
     */
    private static final transient String digitalStatusQuery_P = "SELECT D.di, name, 8, atomic_size, size, d.node, p.def_size, ssdn, ftd, P.node, P.trunk, coalesce(D.protection_mask,0) as protection_mask, coalesce(BP.pool_id,0) as poolMask, P.data_type_id, DT.raw_offset, DT.num_elements, "
            + DigitalStatusScaling.getPDBSelectSql("S")
            + " FROM   accdb.digital_status S   JOIN accdb.device_digital_status DDS   JOIN accdb.data_type DT   RIGHT JOIN accdb.broadcast_pool BP   RIGHT JOIN accdb.property P   JOIN accdb.device D   ON P.di = D.di   ON D.di = BP.di AND P.pi = BP.pi   ON DT.data_type_id = P.data_type_id   ON DDS.di = D.di   ON DDS.digital_status_id = S.digital_status_id  WHERE   ";

    /**
     * One-shot batch lookup: add files each WhatDaq under its masked property index and grows one
     * SQL text per property, execute runs each text once and fills the matching WhatDaqs from the
     * rows, and end then drops the arrays. Properties 12 and 13 share one map and one SQL text so
     * they cost a single query.
     */
    private class WhatDaqDbSession {
        private String daqQuery = null;
        /**
         * Maps from the key "di/property" to the WhatDaq waiting for that row, one map per
         * property index.
         */
        private HashMap<String, WhatDaq> whatDaqsByPi[] = null;
        private StringBuffer queriesByPi[] = null;
        /**
         * Per property, whether the SQL text already holds its opening clause, so the next device
         * appends ") or (" instead of " ((".
         */
        private boolean notFirstDbRequest[] = null;

        /**
         * Matches the & 0xff mask in add, so every masked property index fits the arrays.
         */
        private final int MaxProperties = 256;

        /**
         * Expected number of devices, used only to size the SQL buffer.
         */
        private int count = 0;

        /**
         * The maps and buffers start null and are created lazily per property by addNewProperty.
         */
        WhatDaqDbSession(int count) {
            this.count = count;
            notFirstDbRequest = new boolean[MaxProperties];
            for (int i = 0; i < MaxProperties; i++) {
                notFirstDbRequest[i] = false;
            }
            whatDaqsByPi = new HashMap[MaxProperties];
            queriesByPi = new StringBuffer[MaxProperties];
        }

        /**
         * Picks the query template for one property index and creates its map and SQL buffer under
         * real_pi. Property 13 is folded into slot 12 and then aliased, so whichever of the two
         * comes first creates the shared structures.
         */
        void addNewProperty(int property) {

            int real_pi = property;

            // Property 13 uses slot 12's map and buffer, so a request mixing both sends one query.
            if (property == 13)
                real_pi = 12;

            switch (property) {
            case 1:
                daqQuery = analogAlarmQuery_P;
                break;
            case 3:
                daqQuery = basicControlQuery_P;
                break;
            case 4:
                daqQuery = basicStatusQuery_P;
                break;
            case 5:
                daqQuery = digitalAlarmQuery_P;
                break;
            case 22:
                daqQuery = digitalStatusQuery_P;
                break;
            case 12:
            case 13:
                daqQuery = readSetQuery_P;
                break;
            default:
                daqQuery = readSetQuery_P;
                break;
            }

            // When property 12 was already added, its map and buffer exist and property 13 only
            // gains the aliases below.
            if (whatDaqsByPi[real_pi] == null) {
                // Capacity hint of 22 characters per device plus the template; with 100 devices
                // and a 900-character template it reserves 3110 characters, and the buffer still
                // grows if the estimate is short.
                StringBuffer buffer = new StringBuffer(count * 22 + daqQuery.length() + 10);
                buffer.append(daqQuery);
                whatDaqsByPi[real_pi] = new HashMap<String, WhatDaq>();
                queriesByPi[real_pi] = buffer;
            }
            // Both slots point to the same map and buffer objects, but the boolean is copied by
            // value, which is why add sets both flags together.
            if (property == 13) {
                whatDaqsByPi[13] = whatDaqsByPi[12];
                queriesByPi[13] = queriesByPi[12];
                notFirstDbRequest[13] = notFirstDbRequest[12];
            }
        }

        /**
         * Adds one WhatDaq to its property's SQL text and map. The map key and array slot use the
         * raw masked index p, while the SQL tests pi, which is 4 for a property 22 request.
         */
        void add(WhatDaq daq) {
            int di = daq.getDeviceIndex();
            int p = daq.getPropertyIndex() & 0xff;
            int pi = p;
            if (pi == 22)
                pi = 4;
            if (whatDaqsByPi[p] == null) {
                addNewProperty(p);
            }

            // A property stops taking entries once its map holds more than 550; skipped WhatDaqs
            // keep their initial err of -3312, so the retry loop in whatDaqs queues them in a new
            // session.
            if (whatDaqsByPi[p].size() > 550) {
                return;
            }
            StringBuffer buffer = queriesByPi[p];

            // For di 100 then di 200 on property 12 the text grows to " ((p.di = 100 and p.pi =
            // 12) or (p.di = 200 and p.pi = 12", and execute closes it with "))".
            if (notFirstDbRequest[p] == true) {
                buffer.append(") or (p.di = " + di + " and p.pi = " + pi);
            } else {
                buffer.append(" ((p.di = " + di + " and p.pi = " + pi);
                notFirstDbRequest[p] = true;
                // Setting both flags keeps 12 and 13 from each opening a second " ((" inside the
                // one shared text.
                if (p == 12 || p == 13) {
                    notFirstDbRequest[12] = true;
                    notFirstDbRequest[13] = true;
                }
            }

            // execute finds the row's WhatDaq again by rebuilding this exact key from the returned
            // di and property.
            whatDaqsByPi[p].put(new String(di + "/" + p), daq);
        }

        /**
         * Runs each property's query once and copies the returned database fields into the
         * matching WhatDaqs, deriving length, offset and element counts and marking bad requests
         * with error -3314. A failure inside one property is caught and logged so the remaining
         * properties still run; end is called afterwards, so the session cannot be executed twice.
         */
        synchronized void execute() throws Exception {
            ResultSet resultSet = null;
            int di = 0;
            int pi = 0;
            String name = null;
            int atomic_size = 0;
            int size = 0;
            int node = 0;
            int trunk = 0;
            int def_size = 0;
            byte ssdn[] = null;
            int ftd = 0;
            int protection = 0;
            int poolMask = 0;
            int dataTypeId = 0;
            int rawOffset = 0;
            int numElements = 0;
            int i, p, propertyIndex = 0;
            WhatDaq daq = null;
            GenericRMITransferValueScalable pdb = null;
            int maxLength = 0;
            int defaultLength = 0;
            int okOffsets = 0;

            for (p = 0; p < MaxProperties; p++) {
                if ((queriesByPi[p] != null)) {
                    // Property 13 entries are already in property 12's text and map, so running
                    // slot 13 would repeat the same query.
                    if (p == 13) // already executed as 12
                        continue;
                    try {

                        // Closes the two parentheses opened by the first " ((" clause.
                        queriesByPi[p].append("))");

                        // Queries the "adbs" database server; a null result set is only logged and
                        // the next property is tried.
                        resultSet = DbServer.getDbServer("adbs").executeQuery(queriesByPi[p].toString());
                        if (resultSet == null) {
                            System.out.println("WhatDaqDbSession, no result set for property " + p + ", " + queriesByPi[p].toString());
                        } else {
                            while (resultSet.next()) {
                                di = resultSet.getInt(1);
                                name = resultSet.getString(2).trim();
                                pi = resultSet.getInt(3);

                                propertyIndex = pi;
                                // The digital status query returns the literal 8, mapped here to
                                // 22 so that the lookup key matches the one add stored.
                                if (pi == 8) {
                                    pi = 22;
                                    propertyIndex = 22;
                                }

                                atomic_size = resultSet.getInt(4);
                                size = resultSet.getInt(5);
                                def_size = (byte) resultSet.getInt(7);
                                ssdn = resultSet.getBytes(8);
                                ftd = (short) resultSet.getInt(9);
                                node = (byte) resultSet.getInt(10);
                                trunk = (byte) resultSet.getInt(11);
                                protection = resultSet.getInt(12);
                                poolMask = resultSet.getInt(13);
                                dataTypeId = resultSet.getInt(14);
                                rawOffset = resultSet.getInt(15);
                                numElements = resultSet.getInt(16);

                                // From here on the row's total size is maxLength, the atomic size
                                // is defaultLength, and def_size is okOffsets, the step used for
                                // alignment checks.
                                maxLength = size;
                                defaultLength = atomic_size;
                                okOffsets = def_size;

                                // For an untyped property whose def_size differs from an atomic
                                // size under 300, rawOffset takes def_size, or the atomic size
                                // when def_size is 0; atomic size 4 with def_size 2 gives
                                // rawOffset 2.
                                if (okOffsets != defaultLength && defaultLength < 300 && dataTypeId == 0) {
                                    if (classBugs) {
                                        System.out.println("AcceleratorDevicesItem, set rawOffset=okOffsets, " + name + ", okOffset: "
                                                + okOffsets + ", dataTypeId: " + dataTypeId + ", rawOffset: " + rawOffset
                                                + ", numElements: " + numElements + ", defaultLength: " + defaultLength
                                                + ", maxLength: " + maxLength);
                                    }
                                    if (okOffsets == 0)
                                        okOffsets = defaultLength;
                                    rawOffset = okOffsets;
                                }

                                if (classBugs) {
                                    System.out.println("AcceleratorDevicesItem, okOffset: " + okOffsets + ", dataTypeId: "
                                            + dataTypeId + ", rawOffset: " + rawOffset + ", numElements: " + numElements
                                            + ", defaultLength: " + defaultLength + ", maxLength: " + maxLength);
                                }

                                // A typed property stored without offset or count gets rawOffset
                                // equal to the atomic size and a count of total over atomic size,
                                // so size 64 with atomic size 4 gives 16 elements.
                                if (dataTypeId != 0 && rawOffset == 0 && numElements == 0) {
                                    rawOffset = defaultLength;
                                    if (defaultLength != 0) {
                                        numElements = maxLength / defaultLength;
                                    }
                                }

                                if (classBugs) {
                                    System.out.println("AcceleratorDevicesItem, " + name + ", " + pi + ", dataTypeId: "
                                            + dataTypeId + ", rawOffset: " + rawOffset + ", numElements: " + numElements
                                            + ", trunk: " + trunk + ", node: " + node);
                                }

                                // Scaling is read from column 17 onward; if the factory throws,
                                // pdb is left null and the row is still applied.
                                try {
                                    pdb = ScalingFactory.getScaling(pi, resultSet, 17);
                                    pdb.setDiPi(di, pi);
                                } catch (Exception e) {
                                    pdb = null;
                                }
                                // The returned di and mapped property index rebuild the same
                                // "di/property" key that add stored.
                                daq = whatDaqsByPi[pi].get(new String(di + "/" + pi));
                                // A di of 0 leaves the WhatDaq's name as set before the lookup;
                                // otherwise the database name wins over the index lookup.
                                if (di != 0) {
                                    if (name != null)
                                        daq.name = new String(name);
                                    else
                                        daq.name = DeviceNameIndex.deviceIndexToName(di);
                                }
                                // Clearing err marks the WhatDaq as found; WhatDaqs with no row
                                // keep -3312 for the retry loop.
                                daq.err = 0;
                                // Decide what to do about offset and length if
                                // it was not in the request.
                                if (daq.length <= 0 && daq.offset <= 0) {
                                    if (!getUseDefaultLength() || daq.wantsAllElements == true) {
                                        daq.length = maxLength;
                                        daq.offset = 0;
                                        daq.arrayElement = 0;
                                        if (defaultLength != 0) {
                                            daq.numElements = numElements;
                                        }
                                    } else if (daq.arrayElement != 0 || daq.numElements != 0) {
                                        daq.length = defaultLength;
                                        if (daq.numElements > 1)
                                            daq.length *= daq.numElements;
                                        daq.offset = defaultLength * daq.arrayElement;
                                    } else if (daq.length == 0) {
                                        if (pi == 5 || pi == 1)
                                            daq.length = 20;
                                        else {
                                            if (defaultLength != 0) {
                                                daq.length = defaultLength;
                                            } else {
                                                daq.length = maxLength;
                                            }
                                        }
                                        if (defaultLength != 0) {
                                            daq.numElements = 1;
                                        }
                                    }
                                } else {
                                    if (defaultLength != 0) {
                                        daq.arrayElement = (daq.offset / defaultLength);
                                        daq.numElements = (daq.length / defaultLength);
                                    }
                                }
                                // The request must fit in the property: maxLength 16 with offset
                                // 12 and length 8 reaches 20 and is marked -3314.
                                if (daq.length + daq.offset > maxLength) {
                                    if (classBugs) {
                                        System.out.println("AcceleratorDevicesItem length plus offset > maxlength, whatDaq: " + daq);
                                    }
                                    if (classBugs) {
                                        System.out.println("AcceleratorDevicesItem, okOffset: " + okOffsets + ", dataTypeId: "
                                                + dataTypeId + ", rawOffset: " + rawOffset + ", numElements: " + numElements
                                                + ", defaultLength: " + defaultLength + ", maxLength: " + maxLength);
                                    }
                                    daq.setError(-3314);
                                }
                                // The alignment checks below apply only when the property has a
                                // nonzero atomic size.
                                if (defaultLength != 0) {
                                    if (daq.length < defaultLength) {
                                        if (classBugs) {
                                            System.out.println("AcceleratorDevicesItem length less than default length, whatDaq: "
                                                    + daq);
                                        }
                                        if (classBugs) {
                                            System.out.println("AcceleratorDevicesItem, okOffset: " + okOffsets + ", dataTypeId: "
                                                    + dataTypeId + ", rawOffset: " + rawOffset + ", numElements: "
                                                    + numElements + ", defaultLength: " + defaultLength + ", maxLength: "
                                                    + maxLength);
                                        }
                                        daq.setError(-3314);
                                    }
                                    // Length must be a whole number of okOffsets steps, so length
                                    // 6 with a step of 4 is marked -3314.
                                    if (okOffsets != 0 && daq.length % okOffsets != 0) {
                                        if (classBugs) {
                                            System.out.println("AcceleratorDevicesItem length not integer number of default lengths, whatDaq: "
                                                    + daq);
                                        }
                                        if (classBugs) {
                                            System.out.println("AcceleratorDevicesItem, okOffset: " + okOffsets + ", dataTypeId: "
                                                    + dataTypeId + ", rawOffset: " + rawOffset + ", numElements: "
                                                    + numElements + ", defaultLength: " + defaultLength + ", maxLength: "
                                                    + maxLength);
                                        }
                                        daq.setError(-3314);
                                    }
                                    // The offset alignment test is skipped for a step of 0 or 1.
                                    if (okOffsets > 1 && daq.offset % okOffsets != 0) {
                                        if (classBugs) {
                                            System.out.println("AcceleratorDevicesItem offset not integer number of default lengths, whatDaq: "
                                                    + daq + ", okOffsets: " + okOffsets);
                                        }
                                        if (classBugs) {
                                            System.out.println("AcceleratorDevicesItem, okOffset: " + okOffsets + ", dataTypeId: "
                                                    + dataTypeId + ", rawOffset: " + rawOffset + ", numElements: "
                                                    + numElements + ", defaultLength: " + defaultLength + ", maxLength: "
                                                    + maxLength);
                                        }
                                        daq.setError(-3314);
                                    }
                                }

                                // Copies routing and database fields onto the WhatDaq whether or
                                // not an error was set above.
                                daq.defaultLength = defaultLength;
                                daq.maxLength = maxLength;
                                daq.pdb = pdb;
                                daq.node = (byte) node;
                                daq.trunk = (byte) trunk;

                                // The ssdn column must hold at least 8 bytes; a shorter value
                                // throws, and the outer catch then abandons the remaining rows of
                                // this property.
                                for (i = 0; i < 8; i++) {
                                    daq.ssdn[i] = ssdn[i];
                                }
                                daq.ftd = (short) ftd;
                                daq.poolMask = poolMask;
                                // poolId is reset to 0 while poolMask keeps the broadcast pool id,
                                // which the query turns into 0 when there is no pool row.
                                daq.poolId = 0;
                                daq.protection = protection;

                                daq.dataTypeId = dataTypeId;
                                daq.rawOffset = rawOffset;

                                // A property 22 WhatDaq ends with pi 4, the value its SQL clause
                                // was built with.
                                if (daq.pi == 22) {
                                    daq.pi = 4;
                                }

                            } // while
                            resultSet.close();
                        }

                    } catch (Exception e) {
                        // Messages containing "Message empty" only raise the counter; any other
                        // failure prints the query and every queued WhatDaq per property.
                        numException++;
                        if (e.toString().indexOf("Message empty") == -1) {
                            System.out.println("" + "AcceleratorDevicesItem, WhatDaqDbSession SQL, property " + p + " "
                                    + e + " " + queriesByPi[p].toString());

                            System.out.println("propertyIndex: " + propertyIndex);
                            for (i = 0; i < MaxProperties; i++) {
                                if (whatDaqsByPi[i] != null) {
                                    System.out.println("hash table property " + i + " has " + whatDaqsByPi[i].size()
                                            + " entries");
                                    for (Iterator<WhatDaq> it = whatDaqsByPi[i].values().iterator(); it.hasNext();) {
                                        WhatDaq whatDaq = it.next();
                                        System.out.println(whatDaq.toString());
                                    }
                                }
                            }
                            e.printStackTrace();
                        }
                    }
                }

            } // for(each property)

            // Dropping the arrays here means a session is used for one execute; whatDaqs builds a
            // new session for each retry.
            end();
        }

        /**
         * After this, add would dereference the null map array, so the session must not receive
         * more WhatDaqs.
         */
        void end() {
            whatDaqsByPi = null;
            queriesByPi = null;
            for (int p = 0; p < MaxProperties; p++) {
                notFirstDbRequest[p] = false;
            }
        }
    }

    /**
     * Starts with an empty device vector.
     */
    public AcceleratorDevicesItem() {
        this(null);
    }

    /**
     * A supplied vector is kept as given, not copied, so later changes through it also change this
     * item's request list without resetting whatDaqDB.
     */
    public AcceleratorDevicesItem(Vector<Serializable> accelDev) {
        super(8);
        if (accelDev != null) {
            this.accelDev = accelDev;
        } else {
            this.accelDev = new Vector<Serializable>();
        }
    }

    /**
     * Wraps the name in a new AcceleratorDevice and returns this item so calls can be chained.
     */
    public AcceleratorDevicesItem addDevice(String deviceName) {
        addDevice(new AcceleratorDevice(deviceName));
        return this;
    }

    /**
     * Dropping whatDaqDB forces the next whatDaqs call to rebuild, and the device takes the
     * unscale flag current at this moment.
     */
    public void addDevice(AcceleratorDevice accelDev) {
        this.accelDev.addElement(accelDev);
        this.whatDaqDB = null;
        accelDev.unscaleSettingData = this.unscaleSettings;
    }

    /**
     * Empties the request and forces a rebuild on the next whatDaqs call.
     */
    public void clear() {
        accelDev.clear();
        whatDaqDB = null;
    }

    /**
     * Position of this item's first device in the shared arrays passed to buildFermiDataObject.
     */
    protected transient int fermiDataIndex = 0;

    // Returns new index in arrays to be filled.
    // Takes index input
    public int pushFermiDataIndex(int index) {
        // With index 10 and three devices this item uses slots 10 to 12 and the next item starts
        // at 13.
        fermiDataIndex = index;

        return index + getDevices().size();
    }

    // Fills in objects
    public List<FermiData> buildFermiDataObject(boolean isSuccess, WhatDaq[] whatDaqs, Object[] data,
            java.util.Date[] daqTime, CollectionContext[] futures, boolean[] isSettings) {

        // Reads slot i + fermiDataIndex from each array, so pushFermiDataIndex must have run and
        // the arrays must cover every device of this item.
        FermiData fermiData[] = new FermiData[getDevices().size()];
        int i = 0;
        for (Iterator<Serializable> it = getDevices().iterator(); it.hasNext();) {
            AcceleratorDevice dev = (AcceleratorDevice) it.next();
            fermiData[i] = dev.buildFermiDataObject(isSuccess, whatDaqs[i + fermiDataIndex], data[i + fermiDataIndex],
                    daqTime[i + fermiDataIndex], futures[i + fermiDataIndex], isSettings[i + fermiDataIndex]);
            i++;
        }
        // Listeners receive the array before the caller gets the fixed-size list view of it.
        fireReceiveFermiData(fermiData);

        return Arrays.asList(fermiData);
    }

    /**
     * Appends this item, when it is a GenericCallback, then each device that is one, and records
     * genericIndex as the last slot before the devices. With five existing entries and a callback
     * item, the item lands at 5 and two callback devices at 6 and 7; whatDaqs later gives those
     * devices genericIndex 6 and 7 by counting up from 5.
     */
    public void pushGenericCallbackIndex(Vector<Object> callbacks) {
        if (AcceleratorDevicesItem.classBugs)
            System.out.println("AcceleratorDevicesItem: pushGenericCallback callback size at entry " + callbacks.size());

        if (this instanceof GenericCallback) { // This class is GenericCallback
            // Add itself to the vector
            if (AcceleratorDevicesItem.classBugs)
                System.out.println("AcceleratorDevicesItem: pushGenericCallback added this item " + callbacks.size());
            callbacks.addElement(this); // Add itself
        }

        // When this item is not a callback, genericIndex points at the entry already last in the
        // vector, and device indexes still count up from it.
        genericIndex = callbacks.size() - 1;
        int size = accelDev.size();
        for (int i = 0; i < size; ++i) {
            Object daqObj = accelDev.elementAt(i);
            if (daqObj instanceof GenericCallback) {
                callbacks.addElement(daqObj); // Add it
            }
        }
    }

    /**
     * Batch metadata lookup for WhatDaqs that have no whatDb yet: the constructor groups them by
     * di/pi and builds one OR list, and execute runs a single query and attaches a new WhatDb to
     * every WhatDaq sharing each returned di/pi, and to the cached entry for it.
     */
    private class WhatDbSession {
        /**
         * Holds a WhatDaq for a single request of a di/pi, or an ArrayList when the same di/pi was
         * requested more than once.
         */
        private HashMap<Integer, Object> whatDaqsMap;
        private StringBuffer dipiSqlList;

        public WhatDbSession(WhatDaq[] whatDaqs) {
            whatDaqsMap = new HashMap<Integer, Object>(whatDaqs.length);
            dipiSqlList = new StringBuffer();
            int loop, needLookup = 0;
            numWhatDbSession++;
            for (loop = 0; loop < whatDaqs.length; loop++) {
                // WhatDaqs that already carry a whatDb are skipped entirely.
                if (whatDaqs[loop].whatDb == null) {
                    Integer key = new Integer(whatDaqs[loop].getDiPi());
                    // The first WhatDaq for a key adds an SQL clause; a second turns the entry
                    // into a list and a third is appended to it, so each di/pi appears once in the
                    // query.
                    Object old = whatDaqsMap.put(key, whatDaqs[loop]);
                    if (old != null) {

                        if (old instanceof WhatDaq) {
                            ArrayList<WhatDaq> list = new ArrayList<WhatDaq>(5);
                            list.add((WhatDaq) old);
                            list.add(whatDaqs[loop]);
                            old = whatDaqsMap.put(key, list);
                        } else {
                            ((ArrayList<WhatDaq>) old).add(whatDaqs[loop]);
                            old = whatDaqsMap.put(key, old);
                        }

                    } else {
                        // Two distinct keys yield "((p.di = 5 and p.pi = 12) or (p.di = 6 and p.pi
                        // = 12))" once the closing parenthesis below is added.
                        dipiSqlList.append(dipiSqlList.length() == 0 ? "(" : " or ");
                        dipiSqlList.append("(p.di = " + whatDaqs[loop].getDeviceIndex() + " and p.pi = " + whatDaqs[loop].getPropertyIndex() + ")");
                    }
                    // Counts every WhatDaq without a whatDb, duplicates included; it is used only
                    // in the trace line.
                    needLookup++;
                }
            }
            // With nothing to look up the list is only ")", but execute then skips the query
            // because the map is empty.
            dipiSqlList.append(")");
            if (classBugs) {
                System.out.println("WhatDbSession: Need to lookup " + needLookup + " out of " + whatDaqs.length + " total WhatDaqs");
            }
        }

        /**
         * Issues one query for all collected di/pi pairs; each returned row becomes a WhatDb given
         * to every WhatDaq for that pair. Exceptions are counted and printed, so callers continue
         * without metadata.
         */
        public void execute() {
            // Select by di/pi
            if (whatDaqsMap.size() > 0) {
                StringBuffer selectPart = new StringBuffer("SELECT p.di, p.pi");
                StringBuffer fromPart = new StringBuffer(" ");
                StringBuffer wherePart = new StringBuffer(" ");
                numWhatDbExecute++;
                try {
                    // The out-of-service table sits on the outer side of the joins, so oosdi is
                    // null for a device that is in service.
                    selectPart.append(", P.device_class_id, C.device_class, C.device_type_id, T.description, T.label, O.di AS \"oosdi\", L.rack, L.crate, L.slot, L.channel, L.madc_number, L.madc_channel, L.x, L.y, L.z ");
                    fromPart.append("FROM accdb.device_type T ");
                    fromPart.append("JOIN accdb.device_class C ");
                    fromPart.append(" JOIN  accdb.device_location L ");
                    fromPart.append("  RIGHT JOIN  hendricks.device_out_of_service O ");
                    fromPart.append("   RIGHT JOIN accdb.property P ");
                    wherePart.append("   ON (P.di = O.di)  ");
                    wherePart.append("  ON (P.di = L.di) AND (P.pi = L.pi) ");
                    wherePart.append(" ON (P.device_class_id=C.device_class_id) ");
                    wherePart.append("ON (C.device_type_id=T.device_type_id)  ");
                    wherePart.append("WHERE ");
                    wherePart.append(" " + dipiSqlList);

                    // The ON clauses in wherePart close the join chain in fromPart from the
                    // innermost join outward, so the two parts must stay in this order.
                    ResultSet resultSet = DbServer.getDbServer("adbs").executeQuery(selectPart + " " + fromPart + " " + wherePart);
                    if (resultSet == null) {
                        System.out.println("WhatDbSession: null result set?");
                    }
                    while (resultSet.next()) {
                        numWhatDbDevice++;
                        int di = resultSet.getInt(1);
                        int pi = resultSet.getInt(2);
                        // The name is used only for trace and error messages.
                        String deviceName = DeviceNameIndex.deviceIndexToName(di);
                        WhatDb whatDb = new WhatDb();
                        whatDb.deviceClass = resultSet.getInt("device_class");
                        whatDb.deviceClassId = resultSet.getInt("device_class_id");
                        whatDb.deviceTypeId = resultSet.getInt("device_type_id");
                        whatDb.setDeviceTypeLabel(resultSet.getString("label"));
                        if (classBugs) {
                            System.out.println("WhatDb lookup: " + deviceName + " " + pi);
                        }
                        whatDb.setDeviceTypeDescription(resultSet.getString("description"));
                        whatDb.setRack(resultSet.getString("rack"));
                        whatDb.crate = resultSet.getInt("crate");
                        whatDb.slot = resultSet.getInt("slot");
                        whatDb.channel = resultSet.getInt("channel");
                        whatDb.madcNumber = resultSet.getInt("madc_number");
                        whatDb.madcChannel = resultSet.getInt("madc_channel");
                        whatDb.X = resultSet.getDouble("x");
                        whatDb.Y = resultSet.getDouble("y");
                        whatDb.Z = resultSet.getDouble("z");
                        // A non-null oosdi marks the device out of service; if the column cannot
                        // be read, the device is treated as in service and the miss is counted.
                        try {
                            resultSet.getInt("oosdi");
                            whatDb.outOfService = !resultSet.wasNull();
                        } catch (Exception e) {
                            numOutOfServiceException++;
                            whatDb.outOfService = false;
                            System.out.println("OOSDI NOT PRESENT for " + deviceName + " pi=" + pi);
                        }

                        // The key must be computed like WhatDaq.getDiPi() in the constructor, or
                        // the row would not find its WhatDaq.
                        int diPi = WhatDaq.getDiPi(di, pi);
                        Object old = whatDaqsMap.get(new Integer(diPi));
                        // A list entry means several requests share this di/pi, and each gets the
                        // same WhatDb object.
                        if (old instanceof WhatDaq) {
                            ((WhatDaq) old).whatDb = whatDb;
                        } else {
                            ArrayList<WhatDaq> list = (ArrayList<WhatDaq>) old;
                            for (int i = 0; i < list.size(); i++)
                                list.get(i).whatDb = whatDb;
                        }

                        // Update the whatDaqCache
                        synchronized (AcceleratorDevicesItem.whatDaqCache) {
                            WhatDaq cachedWhatDaq = AcceleratorDevicesItem.whatDaqCache.get(new Integer(diPi));
                            if (cachedWhatDaq != null) {
                                cachedWhatDaq.whatDb = whatDb;
                                numWhatDbCacheUpdate++;
                                if (classBugs) {
                                    System.out.println("WhatDbSession: Updating whatDaqCache for " + deviceName + ", di: " + di
                                            + ", pi: " + pi);
                                }
                            }
                        }
                    }
                    resultSet.close();
                } catch (Exception e) {
                    numWhatDbException++;
                    System.out.println("Caught exception:" + e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns one WhatDaq per device in request order, numbering receive ids from
     * receiveDataIdOffset. It reuses whatDaqDB when set, else tries to clone every device from the
     * cache, else builds WhatDaqs, resolves them in the database with retries, caches the hits,
     * applies setting data and optionally fetches WhatDb metadata. The returned vector is new, but
     * it holds the same WhatDaq objects that whatDaqDB keeps, so a later call restamps objects an
     * earlier caller may still hold.
     */
    public Vector<Serializable> whatDaqs(int receiveDataIdOffset, ReceiveData receiveData, DataSchedulerInterface scheduler) {

        boolean allFoundInCache = false;
        boolean wantsMaxLength = false;
        ArrayList<Serializable> clonedWhatDaqs = null;
        WhatDaq cachedWhatDaq = null;
        WhatDaq clonedWhatDaq = null;
        Iterator<Serializable> checkCache = null;

        // The cache is created on first use, with a limit of 3000 entries when Monitor.isEngine()
        // and 1000 otherwise.
        if (whatDaqCache == null) {
            if (Monitor.isEngine()) {
                AcceleratorDevicesItem.setWhatDaqCacheLimit(3000);
            } else {
                AcceleratorDevicesItem.setWhatDaqCacheLimit(1000);
            }
        }

        // Receive ids count up from the offset, one per device, and index counts up from
        // genericIndex for callback devices.
        int receiveDataId = receiveDataIdOffset;
        int index = genericIndex;

        // The cache is consulted only when no list is kept; a kept list is reused below without
        // touching the cache.
        if (whatDaqDB == null) {

            numCacheCheck++;

            // Try to build all WhatDaqs from clones of cached entries.

            clonedWhatDaqs = new ArrayList<Serializable>(accelDev.size());
            allFoundInCache = true;
            // Full-length reads are wanted exactly when the default-length mode is off.
            wantsMaxLength = getUseDefaultLength() ? false : true;
            cachedWhatDaq = null;
            clonedWhatDaq = null;
            checkCache = accelDev.iterator();
            try {
                // Holding the cache lock for the whole scan keeps entries from being evicted,
                // cleared or updated while clones are taken.
                synchronized (whatDaqCache) {
                    while (checkCache.hasNext()) {
                        AcceleratorDevice accelDevice = (AcceleratorDevice) checkCache.next();
                        // Devices known only by name and setting requests go through the database
                        // path, which ends the cache attempt for the whole list.
                        if (accelDevice.di == -1 || accelDevice.getSettingFlag() == true) {
                            allFoundInCache = false;
                            break;
                        }
                        // Key example: property 12 and di 1000 give 12 << 24 | 1000 = 201327592; a
                        // single miss ends the attempt.
                        cachedWhatDaq = whatDaqCache.get(new Integer(accelDevice.getPropertyIndex() << 24
                                | accelDevice.getDeviceIndex()));

                        if (cachedWhatDaq == null) {
                            allFoundInCache = false;
                            break;
                        }
                        // When WhatDb metadata is requested but the cached entry has none, the
                        // entry is evicted so the rebuild can cache one with metadata.
                        if ((this.getWhatDbTune() != null) && (cachedWhatDaq.whatDb == null)) {
                            allFoundInCache = false;
                            whatDaqCache
                                    .remove(new Integer(accelDevice.getPropertyIndex() << 24 | accelDevice.getDeviceIndex()));
                            if (classBugs) {
                                System.out.println("cachedWhatDaq: no whatDb : removing " + cachedWhatDaq);
                            }
                            numCachedWhatDaqRemove++;
                            break;
                        }
                        if (classBugs) {
                            System.out.println("cachedWhatDaq: " + cachedWhatDaq);
                        }
                        // Request-specific fields are set on the clone below, not on the cached
                        // entry.
                        clonedWhatDaq = (WhatDaq) cachedWhatDaq.clone();

                        clonedWhatDaq.setLengthOffset(accelDevice.getDataLength(), accelDevice.getDataOffset());
                        clonedWhatDaq.wantsAllElements = accelDevice.wantsAllArrayElements();
                        clonedWhatDaq.arrayElement = accelDevice.getArrayElement();
                        clonedWhatDaq.setNumberElements(accelDevice.getNumberElements());
                        clonedWhatDaq.setIsSetting(accelDevice.getSettingFlag());

                        if (accelDevice instanceof GetDataEvent) {
                            clonedWhatDaq.when = ((GetDataEvent) accelDevice).getDataEvent();
                        } else {
                            clonedWhatDaq.when = null;
                        }

                        clonedWhatDaq.genericId = -1;
                        clonedWhatDaq.delete = false;

                        // The device points at the clone; if a later device misses, the build path
                        // gives every device a fresh WhatDaq and these clones are dropped.
                        accelDevice.whatDaq = clonedWhatDaq;

                        // same length and offset checks as in WhatDaqDbSession.execute
                        clonedWhatDaq.err = 0;

                        // Resolves length and offset like execute, except that the element count
                        // comes from maxLength over the default length rather than from the
                        // database, and the alignment step below comes from rawOffset.
                        int tmpDefaultLength = clonedWhatDaq.getDefaultLength();

                        if (classBugs) {
                            System.out.println("clonedWhatDaq, defaultLength: " + tmpDefaultLength);
                        }

                        // With neither length nor offset given: whole property, whole elements
                        // from arrayElement and numElements, 20 bytes for properties 1 and 5, or
                        // one default-length element.
                        if (clonedWhatDaq.length <= 0 && clonedWhatDaq.offset <= 0) {

                            if (wantsMaxLength || clonedWhatDaq.wantsAllElements) {
                                clonedWhatDaq.length = clonedWhatDaq.maxLength;
                                clonedWhatDaq.offset = 0;
                                clonedWhatDaq.arrayElement = 0;
                                if (tmpDefaultLength != 0) {
                                    clonedWhatDaq.numElements = clonedWhatDaq.length / tmpDefaultLength;
                                }
                            } else if (clonedWhatDaq.arrayElement != 0 || clonedWhatDaq.numElements != 0) {
                                clonedWhatDaq.length = tmpDefaultLength;
                                if (clonedWhatDaq.numElements > 1)
                                    clonedWhatDaq.length *= clonedWhatDaq.numElements;
                                clonedWhatDaq.offset = tmpDefaultLength * clonedWhatDaq.arrayElement;
                            } else if (clonedWhatDaq.length == 0) {
                                if (clonedWhatDaq.getPropertyIndex() == 5 || clonedWhatDaq.getPropertyIndex() == 1) {
                                    clonedWhatDaq.length = 20;
                                } else {
                                    if (tmpDefaultLength != 0) {
                                        clonedWhatDaq.length = tmpDefaultLength;
                                    } else {
                                        clonedWhatDaq.length = clonedWhatDaq.maxLength;
                                    }
                                }
                                if (tmpDefaultLength != 0) {
                                    clonedWhatDaq.numElements = 1;
                                }
                            }
                        } else {
                            if (tmpDefaultLength != 0) {
                                clonedWhatDaq.arrayElement = (clonedWhatDaq.offset / tmpDefaultLength);
                                clonedWhatDaq.numElements = (clonedWhatDaq.length / tmpDefaultLength);
                            }
                        }

                        // A length shorter than one element is marked -3314; with a default length
                        // of 0 this only catches a negative length.
                        if (clonedWhatDaq.length < tmpDefaultLength) {
                            if (classBugs) {
                                System.out.println("AcceleratorDevicesItem cloned length less than default length, whatDaq: "
                                        + clonedWhatDaq);
                            }
                            clonedWhatDaq.setError(-3314);
                        }
                        // Length 8 at offset 12 against maxLength 16 reaches 20 and is marked
                        // -3314.
                        if (clonedWhatDaq.length + clonedWhatDaq.offset > clonedWhatDaq.maxLength) {
                            if (classBugs) {
                                System.out.println("AcceleratorDevicesItem cloned length plus offset: " + clonedWhatDaq.length
                                        + clonedWhatDaq.offset + " > maxlength: " + clonedWhatDaq.maxLength + ", clonedWhatDaq: "
                                        + clonedWhatDaq);
                            }
                            clonedWhatDaq.setError(-3314);
                        }

                        // The step is rawOffset when set, else the default length; length 10 with
                        // a step of 4 is marked -3314.
                        if (tmpDefaultLength != 0) {
                            int okOffsets = tmpDefaultLength;
                            if (clonedWhatDaq.rawOffset != 0)
                                okOffsets = clonedWhatDaq.rawOffset;

                            if (clonedWhatDaq.length % okOffsets != 0) {
                                if (classBugs) {
                                    System.out.println("AcceleratorDevicesItem cloned length not integer number of default lengths, clonedWhatDaq: "
                                            + clonedWhatDaq);
                                }
                                clonedWhatDaq.setError(-3314);
                            }

                            // Offset alignment is tested only for steps of 2 or 4, so offset 2
                            // with step 4 fails while any offset passes with step 8.
                            if ((okOffsets == 2 || okOffsets == 4) && clonedWhatDaq.offset % okOffsets != 0) {
                                if (classBugs) {
                                    System.out.println("AcceleratorDevicesItem cloned offset not integer number of default lengths, clonedWhatDaq: "
                                            + clonedWhatDaq);
                                }
                                clonedWhatDaq.setError(-3314);
                            }
                        }

                        if (classBugs) {
                            System.out.println("clonedWhatDaq: " + clonedWhatDaq);
                        }
                        clonedWhatDaqs.add(clonedWhatDaq);
                    }
                }

            } catch (Exception e) {
                numCacheCheckException++;
                System.out.println("AcceleratorDevicesItem, looking in cache " + e);
                System.out.println("allFoundInCache: " + allFoundInCache + ", wantsMaxLength: " + wantsMaxLength);
                System.out.println("cachedWhatDaq: " + cachedWhatDaq);
                System.out.println("clonedWhatDaq: " + clonedWhatDaq);
                System.out.println("checkCache: " + checkCache);
                e.printStackTrace();
                allFoundInCache = false;
            }

            // Only a complete set of clones becomes whatDaqDB; a partial set is dropped and
            // counted as a miss.
            if (allFoundInCache) {
                if (classBugs) {
                    System.out.println("FoundInCache");
                }
                numCacheYes++;
                whatDaqDB = clonedWhatDaqs;
            } else {
                numCacheNo++;
            }
        }
        // Reuse path: the kept WhatDaqs are restamped for this request and returned.
        if (whatDaqDB != null) {

            // Without a receiver or a scheduler the kept list is returned as is, with ids and
            // indexes left from the previous call; jobBegin relies on this form.
            if ((receiveData == null) || (scheduler == null)) {
                return new Vector<Serializable>(whatDaqDB);
            }

            if (classBugs) {
                System.out.println("AcceleratorDevicesItem: whatDaqs reuse, at entry cached size is " + whatDaqDB.size());

            }

            // Walks devices and WhatDaqs in step, which assumes whatDaqDB has exactly one entry
            // per device in the same order.
            Iterator<Serializable> allWhatDaqs = whatDaqDB.iterator();
            Iterator<Serializable> allKnobs = accelDev.iterator();

            while (allKnobs.hasNext()) {

                AcceleratorDevice accelDevice = (AcceleratorDevice) allKnobs.next();
                WhatDaq whatDaq = (WhatDaq) allWhatDaqs.next();

                // Ids run consecutively: offset 40 and three devices give ids 40, 41 and 42.
                whatDaq.receiveDataId = receiveDataId++;
                whatDaq.receiveData = receiveData;
                whatDaq.sch = scheduler;
                whatDaq.genericId = -1;
                whatDaq.delete = false;

                // Callback devices get consecutive indexes after genericIndex, matching the order
                // pushGenericCallbackIndex added them; other devices share genericIndex.
                if (accelDevice instanceof GenericCallback) {
                    index += 1;
                    whatDaq.genericIndex = index;
                } else {
                    whatDaq.genericIndex = genericIndex;
                }
            }

            // Maybe some day we should make the returned list unmodifiable?
            return new Vector<Serializable>(whatDaqDB);
        }

        // Build path: resolve names, create WhatDaqs, look them up in the database and apply
        // settings.
        int size = accelDev.size();
        AcceleratorDevice accelDevice = null;
        Object setting = null;
        int count, numDis = size;
        WhatDaq whatDaq, whatDaqs[] = null;
        Object settingData[] = null;
        WhatDaqDbSession daqSession = null;
        // An empty request returns null rather than an empty vector.
        if (size == 0) {
            return null;
        }
        count = numDis;
        whatDaqs = new WhatDaq[count];
        settingData = new Object[count];
        daqSession = new WhatDaqDbSession(count);

        //
        // Look up the device indexes of devices known only by name
        //
        Vector<AcceleratorDevice> unresolvedDevices = new Vector<AcceleratorDevice>();
        // Devices with di -1 are resolved in one batch call, whose result array is read in the
        // same order as the names were collected.
        Vector<String> unresolvedNames = new Vector<String>();
        for (Serializable item : accelDev) {
            AcceleratorDevice device = (AcceleratorDevice) item;
            if (device.di == -1) {
                unresolvedDevices.add(device);
                unresolvedNames.add(device.getName());
            }
        }
        if (unresolvedDevices.size() > 0) {
            DeviceNameIndex[] nameIndexes = DeviceNameIndex.getDeviceNameIndex(unresolvedNames);
            int nameCount = 0;
            for (AcceleratorDevice device : unresolvedDevices) {
                device.setDeviceIndex(nameIndexes[nameCount++].getDeviceIndex());
            }
        }

        //
        // Build a WhatDaq for each device and queue it for the database lookup
        //
        for (count = 0; count < size; count++) {
            accelDevice = (AcceleratorDevice) accelDev.elementAt(count);
            int deviceIndex = accelDevice.getDeviceIndex();
            int propertyIndex = accelDevice.getPropertyIndex();
            int arrayElement = accelDevice.getArrayElement();
            int dataLength = accelDevice.getDataLength();
            int dataOffset = accelDevice.getDataOffset();
            boolean isSetting = accelDevice.getSettingFlag();

            setting = accelDevice.getSetting();
            if (classBugs) {
                System.out.println("AcceleratorDeviceItem, add di: " + deviceIndex + ", isSet: " + isSetting + ", ao: "
                        + accelDevice + ", all: " + accelDevice.wantsAllArrayElements() + ", elements: "
                        + accelDevice.getNumberElements());
            }
            // Each WhatDaq starts with err -3312 so that anything the database does not return
            // stays marked as missing.
            whatDaq = new WhatDaq(deviceIndex, propertyIndex, dataLength, dataOffset, arrayElement, -3312, // missing device until found in the database
                    receiveDataId++, receiveData, scheduler, null);
            // The device's own name wins; only nameless devices get the name from the index
            // lookup.
            if (accelDevice.getName() == null)
                whatDaq.pushName(DeviceNameIndex.deviceIndexToName(deviceIndex));
            else
                whatDaq.pushName(accelDevice.getName());
            whatDaq.wantsAllElements = accelDevice.wantsAllArrayElements();
            whatDaq.setNumberElements(accelDevice.getNumberElements());

            // Devices with di 0 or -1 are only traced; they are still queued and keep err -3312 if
            // no row comes back.
            if ((deviceIndex == 0) || (deviceIndex == -1)) {
                if (classBugs) {
                    System.out.println("AcceleratorDevicesItem: No such device: " + accelDevice.getName() + ", di: "
                            + accelDevice.getDeviceIndex() + ", pi: " + accelDevice.getPropertyIndex());
                }
            }
            accelDevice.whatDaq = whatDaq;

            // Setting values are held by position and applied only after the lookup has fixed
            // length, offset and scaling.
            if (isSetting) {
                whatDaq.setIsSetting(true);
                settingData[count] = setting;
            }

            whatDaqs[count] = whatDaq;

            if (accelDevice instanceof GetDataEvent) {
                whatDaq.when = ((GetDataEvent) accelDevice).getDataEvent();
            } else {
                whatDaq.when = null;
            }

            whatDaq.genericId = -1;
            whatDaq.delete = false;

            if (accelDevice instanceof GenericCallback) {
                index += 1;
                whatDaq.genericIndex = index;
            } else {
                whatDaq.genericIndex = genericIndex;
            }
            if (classBugs) {
                System.out.println("AcceleratorDeviceItem, add: " + whatDaq + ", ao: " + accelDevice);
            }
            // Each WhatDaq is queued once here; the retry loop queues only the ones still missing.
            daqSession.add(whatDaq);
        } // for

        // Runs the session, then retries the WhatDaqs still at -3312 in a new session while their
        // number keeps changing. With 600 devices of one property, the first pass fills 551 and
        // leaves 49 marked, 49 differs from 600 so they are retried, and a pass with 0 left ends
        // the loop; an unchanged count also ends it.
        int errorsFound = count;
        int failedCount = count;
        while (true) {
            try {
                daqSession.execute();

            } catch (Exception e) {
                numException++;
                System.out.println("AcceleratorDevicesItem.whatDaqs: DatabaseSession.execute failed: " + e);
                break;
            } // catch

            errorsFound = 0;
            // The classification and cache writes for all devices happen under one hold of the
            // cache lock.
            synchronized (whatDaqCache) {
                for (count = 0; count < numDis; count++) {
                    // Added logic to update the whatDaq cache here.
                    DeviceInfo deviceInfo = DeviceInfoCache.get(whatDaqs[count].getDeviceName());
                    if (deviceInfo != null && deviceInfo.isObsolete()) {
                        whatDaqs[count].err = -1008;
                    } else if (deviceInfo != null && deviceInfo.isDocumented()) {
                        whatDaqs[count].err = 1040;
                    } else {
                        if (whatDaqs[count].err == -3312) {
                            errorsFound += 1;
                        } else {
                            // A hit is cached as a clone under the device's property index and di,
                            // and adding it may evict the least recently used entry once the limit
                            // is passed.
                            whatDaqCache.put(new Integer(((AcceleratorDevice) accelDev.elementAt(count)).getPropertyIndex() << 24
                                    | whatDaqs[count].getDeviceIndex()), (WhatDaq) whatDaqs[count].clone());
                        }
                    }
                }
            }

            // A changed, nonzero count starts a smaller session with only the WhatDaqs still
            // marked -3312.
            if (errorsFound > 0 && errorsFound != failedCount) {
                if (classBugs) {
                    System.out.println("AcceleratorDevicesItem, non-existent or duplicate di/pi count: " + errorsFound);
                }
                failedCount = errorsFound;
                daqSession = new WhatDaqDbSession(errorsFound);
                for (count = 0; count < numDis; count++) {
                    if (whatDaqs[count].err == -3312) {
                        daqSession.add(whatDaqs[count]);
                    }
                }
            } else
                break;
        } // while loop

        if (classBugs) {
            System.out.println("AcceleratorDevicesItem, move setting data, numDis: " + numDis);
        }
        // Applies setting data in request order and copies every WhatDaq, setting or not, into the
        // result vector.
        Vector<Serializable> gd = new Vector<Serializable>(numDis);
        for (count = 0; count < numDis; count++) {
            if (whatDaqs[count].isSetting) {
                setting = settingData[count];
                if (setting != null) {
                    try {
                        if (classBugs) {
                            System.out.println("AcceleratorDevicesItem, work: " + whatDaqs[count] + ", unscale: "
                                    + unscaleSettings);
                        }
                        // With unscaling on the value goes to settingData as given; otherwise a
                        // byte array is passed unchanged and any other value is converted by
                        // ToFromBytes.integerObject2bytes, and a null conversion is only reported.
                        if (unscaleSettings) {
                            whatDaqs[count].settingData(setting);
                        } else {
                            byte[] settData;
                            if (setting instanceof byte[]) {
                                settData = (byte[]) setting;
                            } else {
                                settData = ToFromBytes.integerObject2bytes(setting);
                            }
                            if (settData != null) {
                                if (classBugs) {
                                    System.out.println("AcceleratorDevicesItem, set raw data");
                                }
                                whatDaqs[count].settingData(settData);
                            } else {
                                System.out.println("AcceleratorDevicesItem, cannot move call .settingData()");
                            }
                        }
                        if (classBugs) {
                            System.out.println("AcceleratorDevicesItem, after unscale: " + whatDaqs[count]);
                        }
                    } catch (Exception e) {
                        numSettingScaleException++;
                        whatDaqs[count].err = -5106;
                        System.out.println("Scaling Failed: '" + e + "' while scaling setting data " + setting + " for "
                                + whatDaqs[count]);
                        e.printStackTrace();
                    } // catch
                }

                if (classBugs) {
                    System.out.println("AcceleratorDevicesItem, setting data, " + whatDaqs[count] + ", " + setting);
                }
            }
            gd.addElement(whatDaqs[count]);
        } // for(count=0; count < numDis; count++)
        // Keeping the list lets the next whatDaqs call skip both the cache and the database.
        whatDaqDB = new ArrayList<Serializable>(gd);
        if (classBugs) {
            System.out.println("AcceleratorDevicesItem: whatDaqs returning size " + whatDaqDB.size());
        }

        // Metadata is fetched only when a WhatDb tune is set, and only for WhatDaqs without a
        // whatDb.
        if (this.getWhatDbTune() != null) {
            new WhatDbSession(whatDaqs).execute();
        }

        // When the instance trace is on, every WhatDaq is written to the trace writer; a flush
        // failure is only counted.
        if (this.isBugs()) {
            PrintWriter out = getBugsPrintWriter();
            if (out != null) {
                for (Iterator<Serializable> i = whatDaqDB.iterator(); i.hasNext();) {
                    WhatDaq daq = (WhatDaq) i.next();
                    out.println(daq);
                }

                try {
                    out.flush();
                } catch (Exception e) {
                    numException++;
                    System.out.println("AcceleratorDevicesItem, bugsWriter.flush() " + e);
                }
            }
        }

        // Fill elements here
        try {
            Iterator<Serializable> allWhatDaqs = whatDaqDB.iterator();
            Iterator<Serializable> allKnobs = accelDev.iterator();
            while (allKnobs.hasNext()) {
                accelDevice = (AcceleratorDevice) allKnobs.next();
                whatDaq = (WhatDaq) allWhatDaqs.next();

                accelDevice.setArrayElement(whatDaq.getArrayElement());
                accelDevice.setNumberElements(whatDaq.getNumberElements());
            }
        } catch (Exception e) {
            numException++;
            System.out.println("AcceleratorDevicesItem, setting elements " + e);
            e.printStackTrace();
        }

        // The returned vector holds the same WhatDaq objects as whatDaqDB.
        return gd;
    }

    /**
     * Returns the live vector, not a copy; adding through it bypasses addDevice and leaves
     * whatDaqDB and the unscale flag untouched.
     */
    public Vector<Serializable> getDevices() {
        return accelDev;
    }

    /**
     * Affects devices added later and the next full build; it does not reset whatDaqDB or change
     * devices already added.
     */
    public void unscaleSettings(boolean unscaleData) {
        this.unscaleSettings = unscaleData;
    }

    /**
     * Shows the device count and the first device only.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        int num = accelDev.size();
        buffer.append("AcceleratorDevicesItem, number = " + num);
        if (num > 0) {
            buffer.append(", including " + accelDev.get(0));
        }
        return buffer.toString();
    }

    /**
     * For a KnobSettingEvent job the setting list is built without a receiver or scheduler, so an
     * existing whatDaqDB is returned unstamped and otherwise a full build runs with null
     * receiveData and scheduler.
     */
    public void jobBegin(DaqJob job) {
        this.job = job;
        if (job.getEvent() instanceof KnobSettingEvent) {
            settingList = whatDaqs(0, null, null);
        }
    }

    /**
     * Only detaches the job; settingList is kept until the next jobBegin replaces it.
     */
    public void jobEnd() {
        this.job = null;
    }

    public boolean isJobAttached() {
        if (job != null)
            return true;
        return false;
    }

    /**
     * Passes the prepared list to the job's user; nothing happens unless a job is attached and a
     * list was built.
     */
    public void processSettings() throws AcnetException, RemoteException {
        if (classBugs) {
            System.out.println("AcceleratorDevicesItem: processSettings " + (settingList == null ? 0 : settingList.size()));
        }
        if (job != null && settingList != null) {
            job.getUser().processSettings(job, settingList);
        }
    }

    /**
     * Zero until the cache is first created or cleared.
     */
    public static long getWhatDaqCacheClearTime() {
        return whatDaqCacheClearTime;
    }

    /**
     * Does nothing before the cache exists; otherwise it records the time and empties the map
     * under its lock.
     */
    public static void clearWhatDaqCache() {
        if (whatDaqCache != null) {
            whatDaqCacheClearTime = System.currentTimeMillis();
            synchronized (whatDaqCache) {
                whatDaqCache.clear();
            }
        }
    }

    /**
     * Zero until setWhatDaqCacheLimit runs.
     */
    public static int getWhatDaqCacheLimit() {
        return whatDaqCacheLimit;
    }

    /**
     * Replaces the cache with a new empty map, so every cached entry is dropped. Access order is
     * on, so each get moves the entry to the end and the least recently used entry is evicted
     * first.
     */
    public static void setWhatDaqCacheLimit(int sizeDaqCache) {
        whatDaqCacheClearTime = System.currentTimeMillis();
        whatDaqCacheLimit = sizeDaqCache;
        whatDaqCache = new LinkedHashMap<Integer, WhatDaq>(whatDaqCacheLimit + 1, 0.75f, true) {
            private static final long serialVersionUID = -3115782055248844255L;

            // This method is called just after a new entry has been added
            public boolean removeEldestEntry(Map.Entry<Integer, WhatDaq> eldest) {
                return size() > AcceleratorDevicesItem.whatDaqCacheLimit;
            }
        };
    }

    /**
     * Turns console tracing on or off for every instance at once.
     */
    public static void setClassBugs(boolean bugs) {
        classBugs = bugs;
    }

    public static boolean isClassBugs() {
        return classBugs;
    }

    /**
     * Builds a text report with one tab-indented line for each nonzero counter, including the
     * SaveDaq counters, the cache size and the time of the last statistics clear.
     */
    public static String reportStatistics() {
        numReportStatistics++;

        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\nAcceleratorDevicesItem:");
        if (numCacheCheck != 0)
            buffer.append("\r\n\tnumCacheCheck: " + numCacheCheck);
        if (numCacheYes != 0)
            buffer.append("\r\n\tnumCacheYes: " + numCacheYes);
        if (numCacheNo != 0)
            buffer.append("\r\n\tnumCacheNo: " + numCacheNo);
        if (whatDaqCacheLimit != 0)
            buffer.append("\r\n\twhatDaqCacheLimit: " + whatDaqCacheLimit);
        if (whatDaqCacheClearTime != 0)
            buffer.append("\r\n\twhatDaqCacheClearTime: " + new Date(whatDaqCacheClearTime));
        if (whatDaqCache != null)
            buffer.append("\r\n\twhatDaqCache.size(): " + whatDaqCache.size());
        if (numDeviceDatabaseListens != 0)
            buffer.append("\r\n\tnumDeviceDatabaseListens: " + numDeviceDatabaseListens);
        if (numDeviceDatabaseListensRemove != 0)
            buffer.append("\r\n\tnumDeviceDatabaseListensRemove: " + numDeviceDatabaseListensRemove);
        if (numCachedWhatDaqRemove != 0)
            buffer.append("\r\n\tnumCachedWhatDaqRemove: " + numCachedWhatDaqRemove);
        if (SaveDaq.numSSDNTruncFix != 0)
            buffer.append("\r\n\tSaveDaq.numSSDNTruncFix: " + SaveDaq.numSSDNTruncFix);
        if (SaveDaq.numException != 0)
            buffer.append("\r\n\tSaveDaq.numException: " + SaveDaq.numException);
        if (SaveDaq.numSSDNTruncQuery != 0)
            buffer.append("\r\n\tSaveDaq.numSSDNTruncQuery: " + SaveDaq.numSSDNTruncQuery);
        if (numException != 0)
            buffer.append("\r\n\tnumException: " + numException);
        if (numCacheCheckException != 0)
            buffer.append("\r\n\tnumCacheCheckException: " + numCacheCheckException);
        if (numOutOfServiceException != 0)
            buffer.append("\r\n\tnumOutOfServiceException: " + numOutOfServiceException);
        if (numSettingScaleException != 0)
            buffer.append("\r\n\tnumSettingScaleException: " + numSettingScaleException);
        if (numWhatDbException != 0)
            buffer.append("\r\n\tnumWhatDbException: " + numWhatDbException);
        if (numWhatDbSession != 0)
            buffer.append("\r\n\tnumWhatDbSession: " + numWhatDbSession);
        if (numWhatDbExecute != 0)
            buffer.append("\r\n\tnumWhatDbExecute: " + numWhatDbExecute);
        if (numWhatDbDevice != 0)
            buffer.append("\r\n\tnumWhatDbDevice: " + numWhatDbDevice);
        if (numWhatDbCacheUpdate != 0)
            buffer.append("\r\n\tnumWhatDbCacheUpdate: " + numWhatDbCacheUpdate);
        if (lastClearedStatistics != null) {
            buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
        }
        if (numReportStatistics != 0)
            buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        buffer.append("\r\n");
        return buffer.toString();
    }

    /**
     * Zeroes this class's counters; numReportStatistics and the SaveDaq counters keep their
     * values.
     */
    public static void clearStatistics() {
        lastClearedStatistics = new Date();

        numCacheCheck = 0;
        numCacheYes = 0;
        numCacheNo = 0;
        numDeviceDatabaseListens = 0;
        numDeviceDatabaseListensRemove = 0;
        numCachedWhatDaqRemove = 0;
        numException = 0;
        numCacheCheckException = 0;
        numOutOfServiceException = 0;
        numSettingScaleException = 0;
        numWhatDbException = 0;
        numWhatDbSession = 0;
        numWhatDbExecute = 0;
        numWhatDbDevice = 0;
        numWhatDbCacheUpdate = 0;
    }

    /**
     * Evicts cached WhatDaqs for devices the database reports as changed. Bits 1, 4, 8, 0x10,
     * 0x800 and 0x1000 of propmask or editmask select properties 1, 3, 4 with 22, 5, 12 and 13. A
     * 0x200 bit sets isNameChange, which stays set for that entry and every later one in the array
     * and evicts all six properties for them.
     */
    public static void notifyDeviceDatabaseListChange(Dbnews.Info[] info) {
        numDeviceDatabaseListens++;
        boolean isNameChange = false;

        // With no cache yet there is nothing to evict; only the counter moves.
        if (whatDaqCache == null) {
            if (classBugs) {
                System.out.println("AcceleratorDevicesItem, empty whatDaqCache on notifyDeviceDatabaseListChange");
            }
            return;
        }

        // All removals run under the cache lock, so a whatDaqs scan never sees a half-applied
        // change.
        synchronized (whatDaqCache) {

            for (int i = 0; i < info.length; i++) {

                // isNameChange is never reset inside the loop, so a name change in entry 2 of 5
                // also evicts every property of entries 3 to 5, but not of entry 1.
                if (isNameChange || (info[i].propmask & 0x200) != 0) {
                    isNameChange = true;
                }
                if (classBugs) {
                    System.out.println("AcceleratorDevicesItem database change di: " + info[i].di + ", n: " + Integer.toHexString(info[i].node)
                            + ", m: " + Long.toHexString(info[i].propmask) + ", e: " + Long.toHexString(info[i].editmask)
                            + ", isNameChange: " + isNameChange);
                }

                // Drop the cached entries of the flagged properties; a name
                // change drops all of them.
                if (isNameChange || (info[i].propmask & 1) != 0 || (info[i].editmask & 1) != 0) {
                    numDeviceDatabaseListensRemove++;
                    // Keys are rebuilt as property << 24 | di, the same form whatDaqs uses;
                    // removing an absent key has no effect.
                    whatDaqCache.remove(new Integer(1 << 24 | info[i].di));
                }

                if (isNameChange || (info[i].propmask & 4) != 0 || (info[i].editmask & 4) != 0) {
                    numDeviceDatabaseListensRemove++;
                    whatDaqCache.remove(new Integer(3 << 24 | info[i].di));
                }

                if (isNameChange || (info[i].propmask & 8) != 0 || (info[i].editmask & 8) != 0) {
                    // A change to bit 8 drops both the property 4 and property 22 entries for the
                    // device.
                    numDeviceDatabaseListensRemove++;
                    whatDaqCache.remove(new Integer(4 << 24 | info[i].di));
                    whatDaqCache.remove(new Integer(22 << 24 | info[i].di));
                }

                if (isNameChange || (info[i].propmask & 0x10) != 0 || (info[i].editmask & 0x10) != 0) {
                    numDeviceDatabaseListensRemove++;
                    whatDaqCache.remove(new Integer(5 << 24 | info[i].di));
                }

                if (isNameChange || (info[i].propmask & 0x800) != 0 || (info[i].editmask & 0x800) != 0) {
                    numDeviceDatabaseListensRemove++;
                    whatDaqCache.remove(new Integer(12 << 24 | info[i].di));
                }

                if (isNameChange || (info[i].propmask & 0x1000) != 0 || (info[i].editmask & 0x1000) != 0) {
                    numDeviceDatabaseListensRemove++;
                    whatDaqCache.remove(new Integer(13 << 24 | info[i].di));
                }
            }
        }
    }
}
