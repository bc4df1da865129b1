/*
 * Monitors network switches for an open access client. It loads the switch list from a database
 * table, pings every switch on a 60-second DeltaTimeEvent, and writes an alarm or OK pattern into
 * each switch's property-4 entry. The flow runs from dataConstructor, which presets property-4
 * entries to OK, to clientDownloadComplete, which hooks the Z:NETPNG property-3 control, calls
 * initialize and starts the timer. After that, update calls PingSwitch.ping, which counts
 * consecutive failed rounds and calls setBadStatus. The pingInProgress flag is shared by update
 * and initialize so that a ping round is skipped while another round or a rebuild is running.
 * Static counters and thisClient feed the static reporting methods.
 */
package gov.velvetro.controls.daq.oac.clients.netpng;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.DataConstructorObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.scaling.BasicControlScaling;
import gov.velvetro.controls.db.DbServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This open access client reads acnet_switch_info from the database,
 * once per minute issues a ping to each switch and sets the alarm
 * block of a switch bad after three failed ping rounds in a row.
 * To use this client, declare a switch alarm like the following example
 *
 * <pre>
 *
 * #define N:"switch name" ; STATUS       ; OK, INOP
 *
 * </pre>
 *
 */
public class Netpng extends OpenAccessClientStub
        implements DataConstructorObserver, DataEventObserver, AfterUserSettingObserver, DbServer.Constants
{

    /**
     * Constructor for the Netpng object
     */
    public Netpng(OpenAccessClient parent)
    {
        super(parent);
        // The last constructed instance is kept statically so the static dumpPools can reach its
        // switches and complaints.
        thisClient = this;
        ++numStub;
        this.getClientRepository().addConstructorObserver(this);
        // okData ends up all zeros, while alarmData has a first byte of 1 and zeros after it. Both
        // arrays are static, so each construction replaces the arrays shared by every instance.
        okData = new byte[dataLength];
        alarmData = new byte[dataLength];

        for (int i = 0; i < dataLength; i++) okData[i] = alarmData[i] = 0;
        alarmData[0] = 1;
    }

    public static Netpng getNetpng()
    {
        // Each call builds a new instance around the host's NETPNG client, which also replaces
        // thisClient.
        return (new Netpng(OpenAccessHost.getClient("NETPNG")));
    }

    public DataSource getClientDownloadSource() { return (null); }

    public void dataConstructor(OpenAccessClientData data, WhatDaq whatDaq)
    {
    	// Property-3 entries are skipped and not counted; this is the index later used for the
    	// reinitialize control.
    	if (whatDaq.getPropertyIndex() == 3) { return; }
    	
        if (classBugs && (numDownloads == 0))
            System.out.println("Netpng, 1st dataConstructor() " + whatDaq);

        // assume alarm is connected, this will insure that its OK
        if (whatDaq.getPropertyIndex() == 4) data.setData(false, 0, 0, okData, new Date(), true);

        // Only entries that are not property 3 are counted here.
        ++numDownloads;
    }

    public void clientDownloadComplete(boolean ok)
    {
        ++numDownloadComplete;

        if (classBugs)
            System.out.println("Netpng, clientDownloadComplete(), count " + numDownloads);

        // The stats object is created even when the download failed, because the early return
        // comes after it.
        if (acnetPacketStats == null) acnetPacketStats = new AcnetPacketStats();
        if (!ok) return;

        // need to listen for reinitialization
        reInitializeControl = getClientRepository().getClientData("Z:NETPNG", 3);

        // Registering here lets afterUserSettingData run initialize again when the control is
        // reset.
        if (reInitializeControl != null) reInitializeControl.addObserver(this);
        else System.out.println("Netpng, cannot local basic control for monitoring reinitialize command");

        // The switch table is built before the 60000 ms timer is created, so the first timed round
        // already has switches to ping.
        initialize();
        pingSwitchesEvent = new DeltaTimeEvent(60000);
        pingSwitchesEvent.addObserver(this);
    }

    public  void update(DataEvent event, DataEvent previousEvent)
    {
        if (event == pingSwitchesEvent)
        {
            // An overlapping round is counted and dropped rather than queued. This also covers the
            // time while initialize holds the flag.
            if (pingInProgress)
            {
                ++numPingInProgress;
                return;
            }

            pingInProgress = true;
            long then = System.currentTimeMillis();
            PingSwitch p = null;

            // A single try surrounds the whole loop, so an exception from one switch ends this
            // round for the switches after it.
            try
            {
                for (Iterator i = allSwitches.values().iterator(); i.hasNext(); )
                {
                    ++numPingUpdate;
                    p = (PingSwitch) i.next();
                    p.ping();
                }
            }
            catch (Exception e)
            {
                System.out.println("Netpng, ping " + p + ", " + e);
                e.printStackTrace();
            }

            // An unreachable switch can take two 5000 ms attempts, so a round with many dead
            // switches can run past 60 s. The skip above handles that case.
            pingInProgress = false;
            lastUpdatePingMillis = System.currentTimeMillis() - then;
            ++numPingComplete;
        }
    }

    void initialize()
    {
        // Timer rounds skip while allSwitches is being replaced.
        pingInProgress = true;
        complaints = new StringBuffer();

        try
        {
            // switchesByName starts as a copy of the switch set, and names are removed from it as
            // alarm blocks are found. Whatever remains has no alarm block.
            allSwitches = new HashMap();
            PingSwitch p = null;
            HashMap switchesByName = new HashMap();
            ResultSet rs = null;

            //
            //  fetch switch information from the database
            //
            final String sql = "SELECT name, full_name, description, location, keeper_id, bkeeper_id, area_id, status_id, add_date, modify_date FROM hendricks.acnet_switch_info";
            if (classBugs) System.out.println(sql);
            try
            {
                rs = null;
                // A query failure is only printed, which leaves allSwitches empty while alarm
                // matching still runs.
                rs = DbServer.getDbServer("adbs").executeQuery(sql);

                while (rs.next())
                {
                    p = new PingSwitch(rs);
                    // If two rows share a name, the later row replaces the earlier one in both
                    // maps.
                    allSwitches.put(p.networkSwitchName, p);
                    switchesByName.put(p.networkSwitchName, p);
                }
                rs.close();
            }
            catch (Exception e)
            {
                System.out.println(e);
            }

            //
            //  look for alarm blocks that implement switch alarms
            //
            WhatDaq device = null;
            String alarmScreenName = null;
            String blockName = null;
            for (Iterator i = getClientRepository().getClientDataEntries(); i.hasNext(); )
            {
                OpenAccessClientData alarm = (OpenAccessClientData) i.next();
                device = alarm.getDevice();
                // Property-5 entries are treated as the switch alarm blocks.
                if (device.getPropertyIndex() == 5)
                {
                    alarmScreenName = device.getDeviceName().trim();
                    // The first two characters, such as the "N:" prefix, are dropped before
                    // matching. For example, "N:sw1" matches switch "SW1".
                    blockName = alarmScreenName.substring(2).toUpperCase().trim();
                    if (switchesByName.containsKey(blockName))
                    {
                        switchesByName.remove(blockName);
                        // A zero in bit 0 of the first data byte is reported as a bypassed alarm.
                        if ((alarm.getData()[0] & 1) == 0) complaints.append("\r\n" + blockName + " is bypassed");
                        if (classBugs) System.out.println("Netpng, found " + blockName);
                    }
                    else
                    {
                        // The client's own Z:NETPNG entry is not reported as an orphan.
                        if (!alarmScreenName.equals("Z:NETPNG"))
                        {
                            complaints.append("\r\nNo Switch Information for " + blockName + ", consider deleting " + alarmScreenName);
                            if (classBugs) System.out.println("Netpng, did not find " + blockName);
                        }
                    }
                }
            }

            for (Iterator i = switchesByName.values().iterator(); i.hasNext();)
            {
                p = (PingSwitch) i.next();
                // Switches with this flag are still pinged, but setBadStatus skips writing their
                // status.
                p.missingAlarmBlock = true;
                complaints.append("\r\nNo alarm block for " + p.networkSwitchName + ", consider adding N:" + p.networkSwitchName);
            }
        }
        catch (Exception e)
        {
            complaints.append("\r\nNetpng, alarm check exception: " + e);
        }
        // The flag is cleared after the outer catch, so an exception does not leave pings blocked.
        pingInProgress = false;
        System.out.println("Netpng initialize, complaints: " + complaints.toString());
    }

    public int afterUserSettingData(OpenAccessClientData data, WhatDaq whatDaq, int readBackLength, int errno, byte[] readBack, Date userSettingTime)
    {
        // Only settings made to the reinitialize control are acted on; every other setting returns
        // 0 untouched.
        if (data == reInitializeControl)
        {

            if (classBugs) System.out.println("Netpng check for initialize");
            try
            {
                // The raw readback integer is passed to the control's scaling. A scaling that is
                // not BasicControlScaling throws, and the catch below prints it.
                if ((((BasicControlScaling) (whatDaq.getScaling())).isReset(OpenAccessClientData.getRawInt(readBack))))
                {
                    System.out.println("Netpng, initializing");
                    initialize();
                }
            }
            catch (Exception e)
            {
                System.out.println("Netpng e: " + e);
            }
        }
        return(0);
    }

    private class  PingSwitch
    {

        /**
         * Columns are read by position, and the full_name column becomes the address that gets
         * pinged. If a read fails partway, the remaining fields keep their defaults, and the
         * object is still built and stored.
         */
        public PingSwitch(ResultSet rs)
        {
            try
            {
                networkSwitchName = rs.getString(1).toUpperCase().trim();
                networkSwitchIpAddress = rs.getString(2);
                networkSwitchDescription = rs.getString(3);
                networkSwitchLocation = rs.getString(4);
                networkSwitchKeeperId = rs.getInt(5);
                networkSwitchBackupKeeperId = rs.getInt(6);
                networkSwitchAreaId = rs.getInt(7);
                networkSwitchStatusId = rs.getInt(8);
                lastBad = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            isAlive = true;
            goingBad = 0;
            setsBad = 0;
            lastBad = null;
        }

        public void ping()
        {
            long then = System.currentTimeMillis();
            boolean okay = false;
            ++numPingSwitch;

            // Up to two reachability checks of 5000 ms each are made, stopping at the first
            // success.
            for (int i = 0; (i < 2); i++)
            {
                try
                {
                    if (InetAddress.getByName(networkSwitchIpAddress).isReachable(5000))
                    {
                        okay = true;
                        lastPingOkMillis = System.currentTimeMillis();
                        lastPingOkDuration = lastPingOkMillis - then;
                        if (classBugs) System.out.println("okay: " + networkSwitchIpAddress + " in: " + lastPingOkDuration + " millis");
                        break;
                    }
                    else
                    {
                        lastPingFailureMillis = System.currentTimeMillis();
                        lastPingFailureDuration = lastPingFailureMillis - then;
                        if (classBugs) System.out.println("not okay: " + networkSwitchIpAddress + " in: " + lastPingFailureDuration + " millis");
                    }
                }
                catch (UnknownHostException e)
                {
                    // An unknown host prints its trace only when debugging, while other I/O errors
                    // always print.
                    if (classBugs) e.printStackTrace();
                    lastPingException = e;
                    lastPingExceptionMillis = System.currentTimeMillis();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    lastPingException = e;
                    lastPingExceptionMillis = System.currentTimeMillis();
                }
            }

            if (!okay)
            {
                // goingBad counts consecutive failed rounds. Two failures do nothing, and the
                // third reaches 3 and, if the switch is alive, marks it bad once; further failures
                // only keep counting. One success resets the count to 0 and restores a switch that
                // was down.
                if (++goingBad >= 3) { if (isAlive) { System.out.println("Announcing switch " + this + " down."); setBadStatus(true); } }
            }
            else
            {
                // clear bad, switch is alive
                goingBad = 0;
                if (!isAlive) { System.out.println("Announcing switch " + this + " back on line."); setBadStatus(false); }
            }
        }

        public String toString()
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append(networkSwitchName + ", " + networkSwitchIpAddress + ", statusId: " + networkSwitchStatusId + ", missingAlarmBlock: " + missingAlarmBlock + ", isAlive: " + isAlive);
            // The failure line is added only when there is some failure history.
            if ((goingBad != 0) || (setsBad != 0) || (lastBad != null))
            {
                buffer.append("\r\n\tgoingBad: " + goingBad + ", setsBad: " + setsBad + ", lastBad: " + lastBad);
            }

            if (lastPingOkDuration != 0)
            {
                buffer.append("\r\n\tlastPingOkDuration: "+lastPingOkDuration+", at: "+new Date(lastPingOkMillis));
            }

            if (lastPingException != null)
            {
                buffer.append("\r\n\tlastPingException: "+lastPingException+", at: "+new Date(lastPingExceptionMillis));
            }
            return(buffer.toString());
        }

        public void setBadStatus(boolean bad)
        {
            // isAlive and the bad counters update even for switches without an alarm block.
            isAlive = !bad;

            if (bad == true)
            {
                ++setsBad;
                lastBad = new Date();
            }

            if (missingAlarmBlock) return; // cannot set missing clientdata

            // This is the property-4 entry that dataConstructor preset to OK.
            OpenAccessClientData data = getClientRepository().getClientData("N:" + networkSwitchName, 4);
            if (data == null)
            {
                System.out.println("Netpng, No clientData for " + networkSwitchName);
                ++numNoClientData;
            }
            else
            {
                if (classBugs) System.out.println("Netpng, setStatusData " + networkSwitchName + ", bad: " + bad);
                Date now = new Date();
                // alarmData (first byte 1) is written when bad and okData when good, both stamped
                // with the current time.
                if (bad == true) data.setData(false, 0, 0, alarmData, now, true);
                else data.setData(false, 0, 0, okData, now, true);
            }
        }

        private String  networkSwitchName;
        private String  networkSwitchIpAddress;
        private String  networkSwitchDescription;
        private String  networkSwitchLocation;
        private int     networkSwitchKeeperId;
        private int     networkSwitchBackupKeeperId;
        private int     networkSwitchAreaId;
        private int     networkSwitchStatusId;
        private boolean isAlive;
        private int     goingBad;
        private int     setsBad;
        private Date    lastBad;

        /**
         * These hold timings of the most recent successful ping, failed ping and exception, and
         * are shown by toString.
         */
        private long      lastPingOkDuration = 0;
        private long      lastPingOkMillis = 0;
        private long      lastPingFailureDuration = 0;
        private long      lastPingFailureMillis = 0;
        private Exception lastPingException = null;
        private long      lastPingExceptionMillis = 0;

        private boolean missingAlarmBlock = false;
    }


    /**
     * Removes underscores, then trims and upper-cases the result. For example, " sw_a_1" becomes "
     * swa1", then "SWA1". A null input throws at indexOf.
     */
    public static String noUnderScore(String in)
    {
        if (in.indexOf('_') == -1) return(in.trim().toUpperCase());
        StringBuffer out = new StringBuffer();
        int l = in.length();
        for (int i = 0; i < l; i++)
            if (in.charAt(i) != '_') out.append(in.charAt(i));
        return(out.toString().trim().toUpperCase());
    }


    public void clientActivation()
    {
        ++numActivation;
    }

    public void clientTermination()
    {
        ++numTermination;
    }

    public String clientStatistics()
    {
        return(reportStatistics());
    }

    public String clientDumpPool(boolean details, boolean statistics)
    {
        // Only statistics are reported, and the method returns null otherwise.
        if (statistics) return(clientStatistics());
        return(null);
    }

    public static void setClassBugs(boolean b)
    {
        classBugs = b;
    }

    public static boolean isClassBugs()
    {
        return(classBugs);
    }


    /**
     * Only entries, statistics and details change the output. Switch details appear only once an
     * instance exists and has run initialize.
     */
    public static String dumpPools
        (boolean atlas, boolean acnetLogger, boolean history, boolean devices, boolean entries, boolean statistics, boolean localStatistics, boolean details)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("OpenAccessClient Netpng[entries][details][stats]:");
        if (thisClient != null) buffer.append("\r\n" + thisClient.complaints.toString());
        if (statistics) buffer.append("\r\n" + reportStatistics());
        if (entries && (thisClient != null)) buffer.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
        if ((entries || details) && (thisClient != null) && (thisClient.allSwitches != null))
            for (Iterator i = thisClient.allSwitches.values().iterator(); i.hasNext(); )
                buffer.append("\r\n" + ((PingSwitch) i.next()).toString());
        buffer.append("\r\n");

        return(buffer.toString());
    }

    public static String reportStatistics()
    {
        // The counter is incremented first, so every report includes its own count.
        ++numReportStatistics;
        StringBuffer buffer = new StringBuffer();
        buffer.append("\r\nOpenAccessClientStub Netpng:");
        // Counters that are still zero are left out of the report.
        if (numStub != 0) buffer.append("\r\n\tnumStub: " + numStub);
        if (numDownloads != 0) buffer.append("\r\n\tnumDownloads: " + numDownloads);
        if (numDownloadComplete != 0) buffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
        if (numActivation != 0) buffer.append("\r\n\tnumActivation: " + numActivation);
        if (numTermination != 0) buffer.append("\r\n\tnumTermination: " + numTermination);
        if (numNoClientData != 0) buffer.append("\r\n\tnumNoClientData: " + numNoClientData);

        if (numPingUpdate != 0) buffer.append("\r\n\tnumPingUpdate: " + numPingUpdate);
        if (numPingComplete != 0) buffer.append("\r\n\tnumPingComplete: " + numPingComplete);
        if (numPingInProgress != 0) buffer.append("\r\n\tnumPingInProgress: " + numPingInProgress);
        if (numPingSwitch != 0) buffer.append("\r\n\tnumPingSwitch: " + numPingSwitch);
        if (lastUpdatePingMillis != 0) buffer.append("\r\n\tlastUpdatePingMillis: " + lastUpdatePingMillis);

        if (numReportStatistics != 0) buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
        return(buffer.toString());
    }


    private static boolean classBugs = false;
    private static int numReportStatistics = 0;

    private static int numStub = 0;
    private static int numDownloads = 0;
    private static int numDownloadComplete = 0;
    private static int numActivation = 0;
    private static int numTermination = 0;

    private static int numPingUpdate = 0;
    private static int numPingComplete = 0;
    private static int numPingInProgress = 0;
    private static int numPingSwitch = 0;
    private static int numNoClientData = 0;
    private static long lastUpdatePingMillis = 0;

    /**
     * These are shared by all instances and replaced by each constructor call.
     */
    private static byte[] okData = null;
    private static byte[] alarmData = null;

    private final static int    dataLength = 4;

    private static Netpng thisClient = null;

    private DataEvent       pingSwitchesEvent = null;
    /**
     * Keys are the upper-cased, trimmed switch names.
     */
    private HashMap         allSwitches = null;
    private StringBuffer    complaints = new StringBuffer();
    private boolean         pingInProgress = false;
    private OpenAccessClientData reInitializeControl = null;
    private AcnetPacketStats acnetPacketStats = null;
}
