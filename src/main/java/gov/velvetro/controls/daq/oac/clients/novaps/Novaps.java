/*
 * Bridges control-system devices to SNMP agents: a foreign-device tag of the form
 * GRP.<group>.<key>.<value> either configures a per-group SnmpClient or names an OID to read or
 * set through that client. clientDownloadComplete walks the client repository, registers this
 * object as observer, builds the group clients in the static snmpClientMap, starts a Timer per
 * group, starts monitor-and-protector threads from a database table and hands this object to the
 * stub as repository update handler. update then runs beforeReturningDataOld on every entry, which
 * does the SNMP get and stores the converted value. beforeUserSettingData turns user settings into
 * SNMP sets or into commands for the control device. Almost all state is static, so every instance
 * shares the maps and flags, and they are rebuilt only after _initialized has been cleared.
 */
package gov.velvetro.controls.daq.oac.clients.novaps;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.ForeignDevice;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepositoryUpdate;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientService;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.converter.ToFromBytes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Timer;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Opaque;
import org.snmp4j.smi.Variable;

/**
 * Receives repository download, read, setting and periodic update callbacks from the open access
 * framework; the static fields below hold the state those callbacks share.
 */
public class Novaps extends OpenAccessClientStub implements DbServer.Constants, BeforeReadObserver, BeforeUserSettingObserver, OpenAccessClientDataRepositoryUpdate
{
    static boolean classBugs = false;
    static int MAX_BLOCK = 20;
    static int NUM_DEVICES = 9;

    /**
     * Static counters, so they add up over every Novaps instance; reportStatistics prints only the
     * ones that are nonzero.
     */
    static int numReportStatistics = 0;
    static int numStub = 0;
    static int numDownloadComplete = 0;
    static int numActivation = 0;
    static int numTermination = 0;
    /**
     * Set by each constructor call to the newest instance; dumpPools reaches the client repository
     * through it.
     */
    static Novaps thisClient = null;
    static int sindex = 0;
    /**
     * Used to hold reference to the log related client file
     */
    OpenAccessClientLog clientLog = null;
    /**
     * Used to keep track of the shutdown request
     */
    boolean shutdownInProgress = false;

    /**
     * Keys are the trimmed, upper-cased device name plus "_" and the property index (for example
     * "NAME_12"). Filled during download, and filled lazily when a read or setting finds no entry.
     */
    protected static HashMap<String, ForeignDevice> acnetDeviceName2TagMap = new HashMap<String, ForeignDevice>();
    /**
     * Holds the same keys as the tag map, so a repository entry is added as observer only once per
     * name.
     */
    static ArrayList<String> observedList = new ArrayList<String>();
    /**
     * Keyed by the upper-cased group ID from the tag, which matches the upper-cased split that
     * reads and sets use for lookup.
     */
    static HashMap<String, SnmpClient> snmpClientMap = new HashMap<String, SnmpClient>();
    /**
     * Makes clientDownloadComplete run its setup once; only the force-download, fail-over and
     * restart commands clear it again.
     */
    static boolean _initialized = false;
    static boolean _forceRestart = false;

    /**
     * Device whose integer settings are taken as the CMD_ codes below instead of being sent over
     * SNMP; download matches it by name prefix, settings match it by exact name.
     */
    static String acnetControlDevice = "E:PWRCTL";
    public static final int CMD_FORCE_RESTART = 9999;
    public static final int CMD_FORCE_FAIL_OVER = 9998;
    public static final int CMD_FORCE_DOWNLOAD = 9997;

    public static final int CMD_LOG_LEVEL_WARN = 1;
    public static final int CMD_LOG_LEVEL_INFO = 2;
    public static final int CMD_LOG_LEVEL_FINE = 3;

    /**
     * Used only to log a readable command name; a value with no entry logs as null.
     */
    public static final HashMap<Integer, String> CMD_MAP = new HashMap<Integer, String>();
    static
    {
        CMD_MAP.put(CMD_FORCE_RESTART, "CMD_FORCE_RESTART");
        CMD_MAP.put(CMD_FORCE_FAIL_OVER, "CMD_FORCE_FAIL_OVER");
        CMD_MAP.put(CMD_FORCE_DOWNLOAD, "CMD_FORCE_DOWNLOAD");

        CMD_MAP.put(CMD_LOG_LEVEL_WARN, "CMD_LOG_LEVEL_WARN");
        CMD_MAP.put(CMD_LOG_LEVEL_INFO, "CMD_LOG_LEVEL_INFO");
        CMD_MAP.put(CMD_LOG_LEVEL_FINE, "CMD_LOG_LEVEL_FINE");

    }
    /**
     * The logger stays at INFO while the handler passes FINE, so the many fine() calls stay silent
     * until a CMD_LOG_LEVEL_FINE setting lowers the logger level.
     */
    static Logger log = Logger.getLogger("snmp_opc");

    static Handler logHandler = new ConsoleHandler();
    static
    {
        try
        {
            logHandler.setLevel(Level.FINE);
            log.setLevel(Level.INFO);
            log.addHandler(logHandler);
        }
        catch (Throwable t)
        {
            log.fine("static setup log exception:" + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * Twelve OID prefixes for CFG tags: element i is read as prefix i followed by the tag's value
     * part, and a request offset of 4*i bytes selects element i.
     */
    private static final String[] cfgList =
    {
        ".1.3.2.1.13.",
        ".1.3.2.1.14.",
        ".1.3.2.1.15.",
        ".1.3.2.1.16.",
        ".1.3.2.1.17.",
        ".1.3.2.1.18.",
        ".1.3.2.1.19.",
        ".1.3.2.1.20.",
        ".1.3.2.1.21.",
        ".1.3.2.1.22.",
        ".1.3.2.1.23.",
        ".1.3.2.1.24.",
    };

    /**
     * Used as the prefix of the oac_name pattern in the monitor query and in log text.
     */
    static String oacId = "Novaps";
    /**
     * One Timer per group ID; a new download cancels and replaces the timer of each group it finds
     * again.
     */
    private static Hashtable<String, Timer> periodicUpdaterTable = new Hashtable<String, java.util.Timer>();
    /**
     * Keyed by monitored_device + "_" + action_device; each value holds the row's columns as
     * strings plus the running MonitorAndProtector under "thread".
     */
    private static HashMap<String, HashMap<String, Object>> monitorMap = new HashMap<String, HashMap<String, Object>>();

    /**
     * Besides wiring the stub to its client, records this instance for dumpPools, counts it, and
     * turns off terminal echo on the client log.
     */
    public Novaps(OpenAccessClient client)
    {
        super(client);
        thisClient = this;
        numStub++;
        clientLog = getClientLogFile();
        clientLog.setTerminalEcho(false);
    }

    /**
     * Builds a new instance bound to the host client named "NOVAPS", the same string getOACName
     * produces.
     */
    public static Novaps getNovaps()
    {
        Novaps statusMonitor = new Novaps(OpenAccessHost.getClient("NOVAPS"));
        return statusMonitor;
    }

    public DataSource getClientDownloadSource()
    {
        return null;
    }

    /**
     * Takes the text after the last dot of the class name and upper-cases it, so this class yields
     * "NOVAPS".
     */
    public String getOACName()
    {
        String rawName = this.getClass().getName();
        return rawName.substring(rawName.lastIndexOf('.') + 1).toUpperCase();
    }

    /**
     * Runs the one-time setup when the repository download finishes; a second call returns at once
     * unless a control command cleared _initialized in between.
     */
    public void clientDownloadComplete(boolean isDbDownload)
    {
        pln(getClass().getName() + ": numDownloadComplete(20190304)=" + (numDownloadComplete ++) + " isDBDnld=" + isDbDownload);
        log.fine(getClass().getName() + ": numDownloadComplete=" + numDownloadComplete);
        if (_initialized)
        {
            log.fine(getClass().getName() + ": already init, skip numDownloadComplete=" + numDownloadComplete);
            return;
        }

        OpenAccessClientDataRepository repository = getClientRepository();
        Iterator<?> oacdIterator = repository.getClientDataEntries();
        // Replaces the three maps instead of clearing them, so a forced re-download starts from an
        // empty set of tags, observers and groups.
        acnetDeviceName2TagMap = new HashMap<String, ForeignDevice>();
        observedList = new ArrayList<String>();
        snmpClientMap = new HashMap<String, SnmpClient>();

        while (oacdIterator.hasNext())
        {
            OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();

            WhatDaq device = oacd.getDevice();
            // Builds the same key used by the tag map and observer list, for example device "name"
            // with property index 12 gives "NAME_12".
            String acnetDeviceName = device.getDeviceName().trim().toUpperCase() + "_" + device.getPropertyIndex();
            pln(getClass().getName() + ": download acnet name=|" + acnetDeviceName + "|");

            ForeignDevice fd = ForeignDevice.getForeignDevice(oacd);

            // Entries without a foreign device carry no tag; only the control device among them is
            // observed, so its settings still reach beforeUserSettingData.
            if (fd == null)
            {
                pln(getClass().getName() + ": download acnet name=|" + acnetDeviceName + "| no FD");
                if (acnetControlDevice != null && acnetDeviceName.toUpperCase().startsWith(acnetControlDevice.toUpperCase()))
                {
                    if (!observedList.contains(acnetDeviceName))
                    {
                        oacd.addObserver(this);
                        pln("add to Observer:" + acnetDeviceName);
                        observedList.add(acnetDeviceName);
                    }
                }
                continue;
            }

            if (!observedList.contains(acnetDeviceName))
            {
                oacd.addObserver(this);
                pln("add to Observer:" + acnetDeviceName);
                observedList.add(acnetDeviceName);
            }

            String tagName = fd.getProcessVariableName();
            String dataType = fd.getForeignDataTypeName();

            pln(getClass().getName() + ": found acnet name= |" + acnetDeviceName + "|");
            pln(getClass().getName() + ": found new tagName=|" + tagName + "|");
            pln(getClass().getName() + ": found dataType=   |" + dataType + "|");

            acnetDeviceName2TagMap.put(acnetDeviceName, fd);

            // Each GRP tag sets one attribute of its group's client, so one group needs several
            // tags (server, community, base OID, optional HV) before its OID tags can work.
            if (tagName != null && tagName.toUpperCase().startsWith("GRP."))
            {
                // tag format: GRP.<groupID>.<key>.<value>
                //   SVR:  server address of the group
                //   COMM: community string of the group
                //   BOID: base OID of the group
                //   HV:   marks the group as high voltage
                //   OID:  OID read or set through the group's client

                String[] tmp_ss = tagName.split("\\.", 4);

                if (tmp_ss.length == 4)
                {
                    // The map key is upper-cased, while setGroupID receives the group ID in its
                    // original case.
                    String grpID = tmp_ss[1].toUpperCase();
                    for (int i = 0; i < tmp_ss.length; i++)
                    {
                        pln("tagggg2g[" + i + "]=" + tmp_ss[i] + "|");
                    }

                    // The same client object is fetched for later tags of the group, so the
                    // attributes from earlier tags are kept.
                    SnmpClient snmpClient = snmpClientMap.get(grpID);
                    if (snmpClient == null)
                    {
                        pln("No SnmpClient for \"" + grpID + "\", create one");
                        snmpClient = new SnmpClient();
                        // Defaults for a new group: no non-repeaters, 6 repetitions, suffix 0 and
                        // no HV flag; an HV tag later raises repetitions to 8.
                        snmpClient.setNonRepeaters(0);
                        snmpClient.setMaxRepetitions(6);
                        snmpClient.setBulkInitialOIDSuffix(0);
                        snmpClient.setHVflag(false);
                    }
                    snmpClient.setGroupID(tmp_ss[1]);

                    if ("SVR".equalsIgnoreCase(tmp_ss[2]))
                    {
                        snmpClient.setStrIPAddress(tmp_ss[3]);
                    }
                    else if ("COMM".equalsIgnoreCase(tmp_ss[2]))
                    {
                        snmpClient.setCommunity(tmp_ss[3]);
                    }
                    else if ("BOID".equalsIgnoreCase(tmp_ss[2]))
                    {
                        snmpClient.setOidBase(tmp_ss[3]);
                    }
                    else if ("HV".equalsIgnoreCase(tmp_ss[2]))
                    {
                        log.fine("--------HV found: " + tagName);
                        snmpClient.setHVflag(true);
                        snmpClient.setNonRepeaters(0);
                        snmpClient.setMaxRepetitions(8);
                        snmpClient.setBulkInitialOIDSuffix(0);
                    }

                    pln("add to SnmpClientMap for \"" + grpID + "\"");
                    // Re-putting the same object is harmless; for a new group this is where it
                    // enters the map.
                    snmpClientMap.put(grpID, snmpClient);//overwrite current if need
                }
                else
                {
                    // A tag that starts with GRP. but has fewer than four dot-separated parts adds
                    // nothing to the group map.
                    pln("==========================================bad tag?=" + tagName);
                    continue;
                }

            }//if GRP.*
        }

        //start periodicUpdaters
        log.info(getClass().getName() + ": start periodicUpdater: numDownloadComplete=" + numDownloadComplete);

        float period = 1.0F, oid = 0.2F;

        for (String groupId : snmpClientMap.keySet())
        {
            java.util.Timer updater = null;
            try
            {
                // When a group has no earlier timer, get returns null and the call to cancel
                // throws; the empty catch absorbs that so a new timer is still scheduled.
                updater = periodicUpdaterTable.get(groupId);
                try
                {
                    updater.cancel();
                    log.info(getOACName() + ": " + groupId + ": updater cancelled");
                }
                catch (Throwable t)
                {}

                if (groupId.startsWith("hv"))
                {
                    log.fine(getOACName() + " updater starting: scServerStr=" + groupId + "|");
                }
                log.info(getOACName() + " updater starting: scServerStr=" + groupId + "|");

                // Each group's PeriodicUpdater first runs 88 ms after scheduling and then every
                // 5000 ms on its own Timer thread.
                long periodMs = 5000;
                log.fine(getOACName() + " updater starting: scServerStr=" + groupId + "| with period(ms)=" + periodMs);

                updater = new java.util.Timer();
                updater.schedule(new PeriodicUpdater(groupId), 88, periodMs);// first run 88ms later

                periodicUpdaterTable.put(groupId, updater);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }

        log.fine("\n\n------------\nstarting monitorandprotector\n\n");
        log.info(getOACName() + " monitorAndProtector starting");
        // Reloads the monitor rows from the database and restarts their threads, stopping any left
        // from an earlier run.
        startMonitorAndProtector();

        // Registers this object, whose update method drives the SNMP reads, with the stub's
        // repository update scheduler using 5000.
        scheduleRepositoryUpdateHandler(5000, this);
        // Set only after timers, monitors and the update handler are in place, so a call during
        // setup still runs the setup.
        _initialized = true;
        log.info(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete=" + numDownloadComplete);
        pln(getClass().getName() + ": downloadComplete, Initialization complete. numDownloadComplete=" + numDownloadComplete);
    }

    /**
     * Returns success without filling the data; the stored values come from update, which calls
     * beforeReturningDataOld for each entry.
     */
    public int beforeReturningData(DataEvent event, OpenAccessClientData data, WhatDaq eventDevice, int flags, Date timeout)
    {
        WhatDaq device = data.getDevice();
        String devName = device.getDeviceName().trim().toUpperCase();
        log.fine("beforeReturningData deviceName=|" + devName + "| DI=" + device.getDeviceIndex());

        return 0;
    }


    /**
     * Reads one device over SNMP and stores the result in data; always returns 0 except when no
     * foreign device or tag is found, and reports SNMP or conversion errors through the error code
     * passed to setData.
     */
    public int beforeReturningDataOld(DataEvent event, OpenAccessClientData data, WhatDaq eventDevice, int flags, Date timeout)
    {
        boolean dabbleDebugFlag = false;
        WhatDaq device = data.getDevice();
        String acnetDeviceName = device.getDeviceName().trim().toUpperCase() + "_" + device.getPropertyIndex();
        log.fine("read start: name=" + acnetDeviceName + "|");

        // The control device has no SNMP value, so its reads succeed without touching the data.
        if (acnetControlDevice != null && acnetDeviceName.toUpperCase().startsWith(acnetControlDevice.toUpperCase()))
        {
            return 0;
        }

        // An entry missing from the map is looked up from the repository data and cached, so a
        // device added after download still works.
        ForeignDevice fd = acnetDeviceName2TagMap.get(acnetDeviceName);
        if (fd == null)
        {
            log.fine("before rdning:fd is null for name:" + acnetDeviceName + "; update");

            fd = ForeignDevice.getForeignDevice(data);
            if (fd != null)
            {
                String tagName = fd.getProcessVariableName();
                String dataType = fd.getForeignDataTypeName();

                pln(getClass().getName() + ": found acnet name= |" + acnetDeviceName + "|");
                pln(getClass().getName() + ": found new tagName=|" + tagName + "|");
                pln(getClass().getName() + ": found dataType=   |" + dataType + "|");

                acnetDeviceName2TagMap.put(acnetDeviceName, fd);
            }
        }

        if (fd == null)
        {
            log.fine("before rdning:fd is null for name:" + acnetDeviceName);
            return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
        }
        String tagName = fd.getProcessVariableName();
        if (tagName == null || tagName.trim().length() == 0)
        {
            log.fine("before rdning:tag is null for name:" + acnetDeviceName);
            return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
        }
        String dataType = fd.getForeignDataTypeName();
        Timestamp timeStamp = new Timestamp(System.currentTimeMillis());

        Variable var = null;
        // The whole tag is upper-cased before the split, so the group ID matches the map keys and
        // the OID or suffix part is upper-case too.
        String[] ss = tagName.toUpperCase().split("\\.", 4);
        if (ss.length == 4)
        {
            // Tags that only configure a group have no value of their own; they read as a float
            // zero with no error.
            if ("SVR".equalsIgnoreCase(ss[2])
                    || "COMM".equalsIgnoreCase(ss[2])
                    || "NOID".equalsIgnoreCase(ss[2])
                    || "HV".equalsIgnoreCase(ss[2])
                    || "BOID".equalsIgnoreCase(ss[2]))
            {
                log.fine("SNMPGet skip dev=|" + acnetDeviceName + " tag=" + tagName + "|");
                data.setData(false, 0, 0, ToFromBytes.float2bytes(0), timeStamp, false);
                return 0;
            }
            if ("OID".equalsIgnoreCase(ss[2]))
            {
                // An OID tag whose group has no client gets DAE_NOVA_PW_UNAVAIL instead of a
                // failed get.
                SnmpClient snmpClient = snmpClientMap.get(ss[1]);//groupID only
                if (snmpClient == null)
                {
                    log.fine("SNMPGet dev=|" + acnetDeviceName + " tag=" + tagName + "| snmpClient is null");
                    data.setData(false, AcnetErrors.DAE_NOVA_PW_UNAVAIL, 0, null, timeStamp, false);
                    return 0;
                }
                try
                {
                    var = snmpClient.snmpGet(ss[3]);
                }
                catch (Throwable t)
                {
                    log.severe("SNMPGet dev=|" + acnetDeviceName + " tag=" + tagName + "|:" + t.getMessage());
                    data.setData(false, AcnetErrors.DAE_NOVA_PW_UNAVAIL, 0, null, timeStamp, false);
                    // The stack trace is printed only at FINE level or when the exception carries
                    // no message to log.
                    if (log.isLoggable(Level.FINE) || (t.getMessage() == null || t.getMessage().trim().length() == 0))
                    {
                        t.printStackTrace();
                    }
                    return 0;
                }
            }
            else if ("CFG".equalsIgnoreCase(ss[2]))
            {
                log.fine("read start: name=" + acnetDeviceName + "|");
                // CFG tags read a block of the twelve config values; offset and length are in
                // bytes with four bytes per value.
                int ofs = eventDevice.getOffset();
                int len = eventDevice.getLength();
                int ftd = eventDevice.getFTD();

                log.fine("off=" + ofs + " len=" + len + " FTD=" + ftd + " ftdNotZero=" + (ftd != 0));

                // A nonzero FTD is refused with DAE_OAC_INVALID_LENGTH.
                if (ftd != 0)
                {
                    log.fine("off=" + ofs + " len=" + len + " FTD=" + ftd + " ftdNotZero=" + (ftd != 0) + ": ftd must be 0");
                    data.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH, 0, null, timeStamp, false);
                    return 0;
                }

                // For example offset 6 or length 10 is refused, while offset 8 and length 12 pass.
                if ((ofs % 4 != 0) || (len % 4 != 0))
                {
                    log.fine("off=" + ofs + " len=" + len + " FTD=" + ftd + " ftdNotZero=" + (ftd != 0) + ": off/len must be multiples of 4");
                    data.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH, 0, null, timeStamp, false);
                    return 0;
                }
                int startIndex = ofs / 4;
                int nElements = len / 4;

                // With offset 8 and length 12, startIndex is 2 and nElements is 3, elements 2 to 4
                // are read, and 5 does not exceed the 12 prefixes; offset 40 with length 12 would
                // need 13 and is refused.
                if (startIndex + nElements > cfgList.length)
                {
                    log.fine("off=" + ofs + " len=" + len + " FTD=" + ftd + " ftdNotZero=" + (ftd != 0) + ": request out of cfgList boundry:\n"
                            + "startIndex=" + startIndex + " nElements=" + nElements + " cfgList.len=" + cfgList.length);
                    data.setData(false, AcnetErrors.DAE_OAC_INVALID_LENGTH, 0, null, timeStamp, false);
                    return 0;
                }

                log.fine("off=" + ofs + " len=" + len + " FTD=" + ftd + " ftdNotZero=" + (ftd != 0) + "startIndex=" + startIndex + " nElements=" + nElements + " cfgList.len=" + cfgList.length);

                try
                {
                    SnmpClient snmpClient = snmpClientMap.get(ss[1]);//ss[1]: groupID
                    // Sized for all twelve values, but only the requested range is filled and
                    // stored through putScaled.
                    double[] array = new double[cfgList.length];

                    for (int idx = startIndex; idx < startIndex + nElements; idx++)
                    {
                        String oid = cfgList[idx] + ss[3];
                        log.fine("read config:[" + idx + "]:oid=" + oid);

                        // When the group has no client this call throws, and the catch below
                        // reports DAE_NOVA_PW_BAD_DATA for the whole block.
                        Variable cfgVar = snmpClient.snmpGet(oid);
                        log.fine("read config:[" + idx + "]:var=" + cfgVar);

                        Object valueTmp = varToValue(cfgVar, "float");
                        // Stays -1 when varToValue returns null or a type other than Float or
                        // Integer.
                        float value = -1;
                        if (valueTmp != null)
                        {
                            if (valueTmp instanceof Float)
                            {
                                value = ((Float) valueTmp).floatValue();
                            }
                            else if (valueTmp instanceof Integer)
                            {
                                value = ((Integer) valueTmp).intValue();
                            }
                        }

                        log.fine("read config:[" + idx + "]=" + value);

                        array[idx] = value;
                        log.fine("array[" + idx + "]=" + array[idx]);

                        ((OpenAccessClientReadingSettingData) data).putScaled(idx, array[idx]);
                    }
                }
                catch (Throwable t)
                {
                    log.log(Level.SEVERE, "SNMPGet dev=|" + acnetDeviceName + " tag=" + tagName + "| valueStr=|" + var + "|" + ":" + t.getMessage(), t);
                    data.setData(false, AcnetErrors.DAE_NOVA_PW_BAD_DATA, 0, null, timeStamp, false);
                }


                return 0;
            }
        }

        // Reached by OID tags after a get, and also by tags with other keys or without four parts,
        // which leave var null and end as DAE_NOVA_PW_UNAVAIL.
        log.fine("SNMPGet dev=|" + acnetDeviceName + " tag=" + tagName + "| valueStr=|" + var + "|");

        if (dabbleDebugFlag)
        {
            log.fine("SNMPGet dev=|" + acnetDeviceName + " tag=" + tagName + "| valueStr=|" + var + "|");
        }

        if (var == null || var.isException())
        {
            data.setData(false, AcnetErrors.DAE_NOVA_PW_UNAVAIL, 0, null, timeStamp, false);
            return 0;
        }
        // Passed as false to every setData call below.
        boolean writeFlag = false;
        int propertyIndex = device.getPropertyIndex();
        // Property indexes 4, 12 and 13 convert the SNMP value into bytes; every branch of that
        // case breaks, so it never falls into case 1.
        switch (propertyIndex)
        {
            case 4:
            case 12:
            case 13:
                int opcType = -1;
                try
                {
                    opcType = var.getSyntax();
                    // An empty foreign data type is treated as float.
                    if (dataType == null || dataType.trim().length() == 0)
                    {
                        dataType = "float";
                    }
                    dataType = dataType.trim().toUpperCase();
                    if ("int".equalsIgnoreCase(dataType) || "integer".equalsIgnoreCase(dataType))
                    {
                        int value = 0;
                        // Syntax 4 is the SNMP OCTET STRING tag; other syntaxes are read with
                        // toInt.
                        if (opcType == 4)
                        {
                            // octet string
                            value = SnmpClient.getInt16FromOctet((OctetString) var);
                        }
                        else
                        {
                            value = var.toInt();
                        }

                        data.setData(writeFlag, 0, 0, ToFromBytes.int2bytes(value), timeStamp, false);
                        break;
                    }
                    if ("double".equalsIgnoreCase(dataType) || "float".equalsIgnoreCase(dataType))
                    {
                        // Syntax 68 is the SNMP Opaque tag; any syntax other than 68 or 4 is
                        // stored as DAE_NOVA_PW_BAD_DATA.
                        if (opcType == 68)
                        {
                            // float packed in an Opaque
                            Opaque op = (Opaque) var;
                            data.setData(writeFlag, 0, 0, ToFromBytes.float2bytes(SnmpClient.getFloatFromOpaque(op)), timeStamp, false);
                        }
                        else if (opcType == 4)
                        {
                            // float given as a string
                            data.setData(writeFlag, 0, 0, ToFromBytes.float2bytes(Float.parseFloat(var.toString())), timeStamp, false);
                        }
                        else
                        {
                            pln("Type mismatch: DABBEL:" + dataType + " SNMP:syntax=" + opcType);
                            data.setData(writeFlag, AcnetErrors.DAE_NOVA_PW_BAD_DATA, 0, null, timeStamp, false);
                        }
                        break;
                    }
                    if ("boolean".equalsIgnoreCase(dataType))
                    {
                        // Any positive integer stores 1, zero or negative stores 0.
                        data.setData(writeFlag, 0, 0, ToFromBytes.int2bytes(var.toInt() > 0 ? 1 : 0), timeStamp, false);
                        break;
                    }

                    pln("not implemented data type: device=" + acnetDeviceName + " type=|" + dataType + "|");
                    data.setData(writeFlag, AcnetErrors.DAE_NOVA_PW_BAD_DATA, 0, null, timeStamp, false);

                    break;
                }

                catch (Throwable t)
                {
                    data.setData(writeFlag, AcnetErrors.DAE_NOVA_PW_BAD_DATA, 0, null, timeStamp, false);
                    pln("exception when reading dev=|" + acnetDeviceName + "| dabbelDataType=|" + dataType + "| " + "opcType=" + opcType
                            + " var= " + var + "| " + "error: " + t.getMessage());
                    break;
                }

            // Property 1 and 3 reads leave the data as it was and still return 0.
            case 1: // analog alarm block
                pln("ANALOG_ALARM_BLOCK is not implemented: device=" + acnetDeviceName);
                break;

            case 3: // control
                log.fine("CONTROL is not implemented: device=" + acnetDeviceName);
                break;

            // Unlisted property indexes are only printed; the data is not changed.
            default:
                pln("Unknown property " + propertyIndex + " for " + eventDevice.getDeviceName());
                break;
        }

        return 0;
    }

    /**
     * Converts an SNMP variable to a Java value by the requested type name: Integer for int,
     * integer and boolean, Float for float and double, null for a null or exception variable, an
     * unknown type name or any exception during conversion.
     */
    public static Object varToValue(Variable var, String opcType)
    {
        if (var == null || var.isException())
        {
            return null;
        }
        int opcTypeInt = -1;
        try
        {
            opcTypeInt = var.getSyntax();
            // Null or blank type names fall back to float, matching the read path above.
            if (opcType == null || opcType.trim().length() == 0)
            {
                opcType = "float";
            }
            opcType = opcType.trim().toUpperCase();
            if ("int".equalsIgnoreCase(opcType) || "integer".equalsIgnoreCase(opcType))
            {
                int value = 0;
                if (opcTypeInt == 4)
                {
                    // octet string
                    value = SnmpClient.getInt16FromOctet((OctetString) var);
                }
                else
                {
                    value = var.toInt();
                }
                return Integer.valueOf(value);
            }
            if ("double".equalsIgnoreCase(opcType) || "float".equalsIgnoreCase(opcType))
            {
                if (opcTypeInt == 68)
                {
                    // float packed in an Opaque
                    return Float.valueOf(SnmpClient.getFloatFromOpaque((Opaque) var));
                }
                else if (opcTypeInt == 4)
                {
                    // float given as a string
                    return Float.valueOf(Float.parseFloat(var.toString()));
                }
                else if (opcTypeInt == 2 || opcTypeInt == 2)
                {
                    // integer
                    return Float.valueOf((float) var.toInt());
                }
                else
                {
                    // Unlike the read path, a float request with an unexpected syntax is not
                    // refused but converted with toInt.
                    pln("Type mismatch: DABBEL:" + opcType + " SNMP:syntax=" + opcTypeInt + " treat it as integer");
                    return Float.valueOf((float) var.toInt());
                }
            }
            if ("boolean".equalsIgnoreCase(opcType))
            {
                return Integer.valueOf(var.toInt() > 0 ? 1 : 0);
            }
            // Type names not matched above, such as "string", give null; the CFG read then keeps
            // -1.
            return null;
        }
        catch (Throwable t)
        {
            pln("exception when reading dabbelDataType=|" + opcType + "| " + "opcType=" + opcTypeInt
                    + " var= " + var + "| " + "error: " + t.getMessage());
            return null;
        }
    }

    /**
     * Handles a user setting: alarm blocks are only printed, the control device runs a command,
     * and an OID tag becomes an SNMP set. Returns 0 on success or skip and an error code for a
     * missing tag, an unknown data type or a failed set.
     */
    public int beforeUserSettingData(OpenAccessClientData data, WhatDaq eventDevice, int flags, int errorCode, byte[] bytes, Date timeout)
    {
        log.fine("beforeUserSettingData");
        int propertyIndex = eventDevice.getPropertyIndex();
        // The key joins the repository device name with the property index of the event device,
        // giving the same form as the tag map keys.
        String acnetDeviceName = data.getDevice().getDeviceName().trim().toUpperCase() + "_" + propertyIndex;
        String rawDeviceName = eventDevice.getDeviceName().trim().toUpperCase();

        log.fine(oacId + ": setting received: name=" + acnetDeviceName + " rdn=" + rawDeviceName);

        // Alarm block downloads, property 5 here and property 1 below, are printed byte by byte in
        // hex and not sent anywhere.
        if (propertyIndex == 5) // digital alarm block
        {
            pln("digital alarm download: " + acnetDeviceName + " rdn=" + rawDeviceName);
            for (int i = 0; i < bytes.length; i++)
            {
                pln("alarm d[" + i + "]=" + Integer.toHexString(bytes[i] & 0xff));
            }
            return 0;
        }

        if (propertyIndex == 1) // analog alarm block
        {
            pln("analog alarm download: " + acnetDeviceName + " rdn=" + rawDeviceName);
            for (int i = 0; i < bytes.length; i++)
            {
                pln("alarm d[" + i + "]=" + Integer.toHexString(bytes[i] & 0xff));
            }
            return 0;
        }
        // Here the name must equal the control device exactly, while download accepted any name
        // starting with it.
        if (data.getDevice().getDeviceName().trim().equalsIgnoreCase(acnetControlDevice))
        {
            try
            {
                // The setting bytes become one int command code; any exception in a command is
                // logged and the setting still returns 0.
                int value = ToFromBytes.bytes2int(bytes);
                pln("acnetControlDevice setting int:" + acnetDeviceName + " rdn=" + rawDeviceName + " setting=" + value);

                pln("acnetControlDevice cmd=" + CMD_MAP.get(value));

                switch (value)
                {
                    case CMD_LOG_LEVEL_WARN:
                        log.setLevel(Level.WARNING);
                        pln("acnetControlDevice setting log level=WARNING");
                        break;
                    case CMD_LOG_LEVEL_INFO:
                        log.setLevel(Level.INFO);
                        pln("acnetControlDevice setting log level=INFO");
                        break;
                    case CMD_LOG_LEVEL_FINE:
                        log.setLevel(Level.FINE);
                        pln("acnetControlDevice setting log level=FINE");
                        break;
                    // Clearing _initialized before asking for another download lets the next
                    // clientDownloadComplete rebuild maps, timers and monitors.
                    case CMD_FORCE_DOWNLOAD:
                    case CMD_FORCE_FAIL_OVER:
                        log.fine("********************** Mark " + getOACName() + " to FORCE DOWNLOAD ********************");
                        _initialized = false;
                        OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);

                        break;
                    // Requests the re-download and then ends the JVM with status 100, so nothing
                    // after the exit runs.
                    case CMD_FORCE_RESTART:
                        log.fine("******************************* SNMP: reinitialize clientDownload ********************");
                        _initialized = false;
                        OpenAccessClientService.getOpenAccessClientService(getClient()).additionalDownload(null, true);
                        System.exit(100);
                        break;

                    // Code 10 reloads the monitor rows and restarts their threads without a full
                    // download.
                    case 10:
                        pln("acnetControlDevice setting: re-init monitor");
                        startMonitorAndProtector();
                        break;
                    // Codes 11 to 13 set verbose level code minus 10 on every running monitor
                    // thread, for example 12 sets verbose 2.
                    case 11:
                    case 12:
                    case 13:

                        pln("acnetControlDevice setting: change monitor verbose");

                        for (String mID : monitorMap.keySet())
                        {
                            HashMap<String, Object> map = monitorMap.get(mID);
                            log.fine("\n\n------------\ndump thread map\n\n" + map);
                            MonitorAndProtector hdd = (MonitorAndProtector)map.get("thread");
                            if (hdd != null)
                            {
                                log.fine("modify thread");
                                hdd.setVerbose(value - 10);
                                log.fine("modify thread issued");
                            }
                        }
                        break;
                    default:
                        pln("acnetControlDevice unknown cmd, ignore");
                        break;
                }
            }
            catch (Throwable t)
            {
                log.fine("Exception when setting control device:" + acnetControlDevice + "|");
                t.printStackTrace();
            }
            return 0;
        }

        // Same lazy lookup as in the read path, so settings also work for devices added after
        // download.
        ForeignDevice fd = acnetDeviceName2TagMap.get(acnetDeviceName);
        if (fd == null)
        {
            log.fine("before setting:fd is null for name:" + acnetDeviceName + "; update");

            fd = ForeignDevice.getForeignDevice(data);
            if (fd != null)
            {
                String tagName = fd.getProcessVariableName();
                String dataType = fd.getForeignDataTypeName();

                pln(getClass().getName() + ": found acnet name= |" + acnetDeviceName + "|");
                pln(getClass().getName() + ": found new tagName=|" + tagName + "|");
                pln(getClass().getName() + ": found dataType=   |" + dataType + "|");

                acnetDeviceName2TagMap.put(acnetDeviceName, fd);
            }
        }

        if (fd == null)
        {
            log.fine("before setting:fd is null for name:" + acnetDeviceName);
            return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
        }
        String tagName = fd.getProcessVariableName();
        if (tagName == null || tagName.trim().length() == 0)
        {
            log.fine("before setting:tag is null for name:" + acnetDeviceName);
            return AcnetErrors.DAE_OAC_NOT_IN_REPOSITORY;
        }
        String dataType = fd.getForeignDataTypeName();
        Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
        String valueStr = "null";
        // Upper-cased like the read path, so the group ID matches the map and the OID part passed
        // to snmpSet is upper-case.
        String[] ss = tagName.toUpperCase().split("\\.", 4);

        Variable dataVar = null;
        log.fine("before1 setting: name found in acnetDev map:" + acnetDeviceName + " rdn=" + rawDeviceName + " tag=" + tagName + " len=" + bytes.length);

        // Blank types default to float; the checks below ignore case, so "Float" takes the float
        // branch.
        if (dataType == null || dataType.trim().length() == 0)
        {
            dataType = "Float";
        }
        for (int i = 0; i < bytes.length; i++)
        {
            log.fine("data[" + i + "]=" + bytes[i]);
        }
        try
        {

            if (ss.length == 4)
            {
                // Configuration tags accept settings without sending anything and store a float
                // zero.
                if ("SVR".equalsIgnoreCase(ss[2])
                        || "COMM".equalsIgnoreCase(ss[2])
                        || "NOID".equalsIgnoreCase(ss[2])
                        || "HV".equalsIgnoreCase(ss[2])
                        || "BOID".equalsIgnoreCase(ss[2]))
                {
                    log.fine("SNMPSet skip dev=|" + acnetDeviceName + " tag=" + tagName + "|");
                    data.setData(false, 0, 0, ToFromBytes.float2bytes(0), timeStamp, false);
                    return 0;
                }
                if ("OID".equalsIgnoreCase(ss[2]))
                {
                    int value;
                    // startsWith("int") takes both "int" and "integer", and any other type name
                    // beginning with int.
                    if (dataType.toLowerCase().startsWith("int"))
                    {
                        value = ToFromBytes.bytes2int(bytes);
                        log.fine("before setting int:" + acnetDeviceName + " rdn=" + rawDeviceName + " tag=" + tagName + " setting=" + value);
                        dataVar = new Integer32(value);
                    }

                    else if ("float".equalsIgnoreCase(dataType))
                    {
                        float fvalue = ToFromBytes.bytes2float(bytes);
                        log.fine("before setting float:" + acnetDeviceName + " rdn=" + rawDeviceName + " tag=" + tagName + " setting=" + fvalue);
                        dataVar = SnmpClient.getOpaqueFromFloat(fvalue);
                    }
                    else if ("double".equalsIgnoreCase(dataType))
                    {
                        // The setting bytes are read as a four-byte float and sent in an Opaque,
                        // just like float.
                        float fvalue = ToFromBytes.bytes2float(bytes);
                        log.fine("before setting double:" + acnetDeviceName + " rdn=" + rawDeviceName + " tag=" + tagName + " setting=" + fvalue);
                        dataVar = SnmpClient.getOpaqueFromFloat(fvalue);
                    }
                    else if ("boolean".equalsIgnoreCase(dataType))
                    {
                        value = ToFromBytes.bytes2int(bytes);
                        log.fine("before setting boolean:" + acnetDeviceName + " rdn=" + rawDeviceName + " tag=" + tagName + " setting=" + value);
                        dataVar = new Integer32(value);
                    }
                    else
                    {
                        log.warning("Device" + acnetDeviceName + ":Unknown data type=|" + dataType);
                        return AcnetErrors.DAE_NOVA_PW_BAD_DATA;
                    }

                    // A group with no client makes get return null; the exception is caught below
                    // and returns DAE_NOVA_PW_BAD_DATA.
                    snmpClientMap.get(ss[1]).snmpSet(ss[3], dataVar);//ss[1]: groupID, ss[3]: OID
                }
            }
            // Tags with fewer than four parts, or keys other than OID such as CFG, reach here with
            // no set done and return 0.
            valueStr = (dataVar != null) ? dataVar.toString() : "null";
            log.fine("SNMPSet dev=|" + acnetDeviceName + " tag=" + tagName + "| valueStr=|" + valueStr + "|");
        }
        catch (Throwable t)
        {
            log.log(Level.SEVERE, "Exception when doSetting: Device" + acnetDeviceName + ":" + t.getMessage(), t);
            return AcnetErrors.DAE_NOVA_PW_BAD_DATA;
        }

        return 0;
    }

    public static void doForceRestart(boolean fl)
    {
        _forceRestart = fl;
    }

    public void clientActivation()
    {
        numActivation++;
    }

    /**
     * Counts the termination and marks shutdown as in progress on this instance.
     */
    public void clientTermination()
    {
        numTermination++;
        shutdownInProgress = true;
    }

    /**
     * Will report statistics for this client
     */
    public String clientStatistics()
    {
        return reportStatistics();
    }


    /**
     * Dump pools
     */
    public static String dumpPools(boolean all, boolean verbose, boolean close, boolean addMissing, boolean orphanNames, boolean repository, boolean details, boolean write)
    {
        // Only the repository and orphanNames flags change the output; write is passed to
        // listEntries for its last three arguments, and orphanNames does nothing when no instance
        // was built.
        StringBuffer sb = new StringBuffer();
        sb.append("OpenAccessClient Novaps[entries][details][stats][ping][clock][periodic][empty]:");

        if (repository)
        {
            sb.append("\r\n" + reportStatistics());
        }

        if (orphanNames && thisClient != null)
        {
            sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, write, write, write));
        }


        sb.append("\r\n");
        return sb.toString();
    }


    /**
     * The call counter is raised first, so numReportStatistics is always at least 1 and always
     * printed.
     */
    public static String reportStatistics()
    {
        numReportStatistics++;
        StringBuffer sb = new StringBuffer();
        sb.append("\r\nOpenAccessClientStub Novaps:");

        if (numStub != 0)
        {
            sb.append("\r\n\tnumStub: " + numStub);
        }

        if (numDownloadComplete != 0)
        {
            sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        }

        if (numActivation != 0)
        {
            sb.append("\r\n\tnumActivation: " + numActivation);
        }

        if (numTermination != 0)
        {
            sb.append("\r\n\tnumTermination: " + numTermination);
        }

        if (numReportStatistics != 0)
        {
            sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        }
        return sb.toString();
    }


    /**
     * Writes the final report to the client log file taken in the constructor.
     */
    public void shutdown()
    {
        clientLog.finalReport("Novaps shutting down");
    }

    public static boolean isClassBugs()
    {
        return classBugs;
    }

    public static void setClassBugs(boolean fl)
    {
        classBugs = fl;
    }

    /**
     * Prints straight to standard output, so these messages appear whatever the logger level is.
     */
    protected static void pln(Object s)
    {
        System.out.println(s);
    }

    /**
     * Rebuilds the monitor-and-protector set: signals the old threads to exit, loads active rows
     * for this client from the database, and starts one new thread per row.
     */
    private static void startMonitorAndProtector()
    {

        pln("======= getMonitorFromDB ==========");
        // Old threads are only asked to exit through setDoExit; this method does not wait for them
        // to stop.
        for (String mID : monitorMap.keySet())
        {
            HashMap<String, Object> map = monitorMap.get(mID);
            log.fine("\n\n------------\ndump thread map\n\n" + map);
            MonitorAndProtector hdd = (MonitorAndProtector)map.get("thread");
            if (hdd != null)
            {
                log.fine("stopping thread");
                hdd.setDoExit(true);
                log.fine("stop thread issued");

            }
        }
        // A new map, so items from the previous load are dropped even if the query below fails.
        monitorMap = new HashMap<String, HashMap<String, Object>>();

        ResultSet rs = null;
        try
        {
            DbServer db = DbServer.getDbServer("adbs");
            // SIMILAR TO treats % as a wildcard, so rows whose oac_name starts with the oacId are
            // selected, and only those with active_flag true.
            rs = db.executeQuery("SELECT * FROM ops_user.monitor_protector where oac_name similar to "
                    + DbServer.PQLQuote(oacId + "%") + " and active_flag = TRUE");
            while (rs.next())
            {
                String md = rs.getString("monitored_device");
                String aD = rs.getString("action_device");
                String PI = rs.getString("action_device_pi");
                String vD = rs.getString("action_device_double");
                String vI = rs.getString("action_device_int");
                String pd = rs.getString("monitor_period_in_seconds");
                String md1 = rs.getString("mode");
                pln("md=" + md + " aD=" + aD + " PI=" + PI + " vD=" + vD + " vI=" + vI + " pd=" + pd + " mode=" + md1);
                HashMap<String, Object> monitorItem = new java.util.HashMap<String, Object>();
                monitorItem.put("monitoredDevice", md);
                monitorItem.put("actionDevice", aD);
                monitorItem.put("actionDevicePI", PI);
                monitorItem.put("actionValueDouble", vD);
                monitorItem.put("actionValueInt", vI);
                monitorItem.put("monitorPeriodInSeconds", pd);
                monitorItem.put("mode", md1);
                // Two rows with the same monitored and action device share one key, and the later
                // row replaces the earlier one.
                monitorMap.put(md + "_" + aD, monitorItem);
            }
        }
        catch (SQLException sqle)
        {
            log.log(Level.SEVERE, oacId + ":1: " + sqle.getMessage(), sqle);
        }
        catch (Exception e)
        {
            log.log(Level.SEVERE, oacId + ":2: " + e.getMessage(), e);
        }

        // Closed in its own try so a close failure is only logged; a query that failed leaves rs
        // null and skips this step.
        try
        {
            if (rs != null)
            {
                rs.close();
            }
        }
        catch (Exception e)
        {
            log.fine(oacId + ": - closing" + e.getMessage());
            e.printStackTrace();
        }

        // Each thread gets its item map, and the map stores the thread under "thread" so later
        // calls can stop it or change its verbose level.
        for (String mID : monitorMap.keySet())
        {
            HashMap<String, Object> monitorItem = monitorMap.get(mID);
            MonitorAndProtector hdd = new MonitorAndProtector();
            hdd.setMonitorItemMap(monitorItem);
            monitorItem.put("thread", hdd);
            hdd.start();

        }

    }

    /**
     * Repository update callback: runs the SNMP read for every entry so the stored values stay
     * current, catching each entry's failure so one bad device does not stop the rest.
     */
    public void update(OpenAccessClientDataRepository oacdr)
    {
        Iterator<?> oacdIterator = oacdr.getClientDataEntries();
        if (oacdIterator == null)
        {
            log.fine("oacdIterator null, no updating");
            return;
        }
        while (oacdIterator.hasNext())
        {
            OpenAccessClientData oacd = (OpenAccessClientData) oacdIterator.next();
            WhatDaq device = oacd.getDevice();
            try
            {
                // Passes no event or timeout; the entry's own device is used as the event device,
                // so CFG reads take offset, length and FTD from it.
                beforeReturningDataOld(null, oacd, device, 0, null);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

}
