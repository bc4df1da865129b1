/*
 * Buffers rack monitor alarms delivered by a RackMonitorGroup listener and, on each tick of a
 * 60-second DeltaTimeEvent, drains that buffer, passes the alarms to RackMonitorDB and writes
 * their count into the device G:RMALMS as a rolling history. The constructor attaches both
 * listeners and submits three daily alarm-report tasks to a thread pool. clientDownloadComplete
 * must fill devicesMap before any ACNET write can find its device. The alarm list and the device
 * map each serve as their own lock, shared between the listener, download and update paths.
 */
package gov.velvetro.controls.daq.oac.clients.rackmn;

import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientDataRepository;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorAlarm;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorAlarmEvent;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorAlarmListener;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorDB;
import gov.velvetro.controls.tools.RackMonitors.RackMonitorGroup;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Rackmn extends OpenAccessClientStub
        implements DataEventObserver, RackMonitorAlarmListener, DbServer.Constants {

    private static final String OAC_NAME = "RACKMN";

    private static Logger logger = Logger.getLogger(Rackmn.class.getName());
    /**
     * Set to the most recently constructed instance; clientDownloadComplete reads the repository
     * through it rather than through this.
     */
    private static Rackmn thisClient = null;

    /**
     * Keyed by a descriptive label; both methods that use it synchronize on the map itself.
     */
    private HashMap<String, OpenAccessClientReadingSettingData> devicesMap = new HashMap<String, OpenAccessClientReadingSettingData>();
    /**
     * 60000 ms, so update fires once a minute.
     */
    private DeltaTimeEvent updateEvent = new DeltaTimeEvent(60000);
    /**
     * Alarms received since the last update; filled by handleRackMonitorAlarmEvent and emptied by
     * update, both under this list's lock.
     */
    private ArrayList<RackMonitorAlarm> alarmsList = new ArrayList<RackMonitorAlarm>();
    private ExecutorService threadService;
    private RackMonitorGroup alarmGroup;

    /**
     * Creates the RACKMN OAC, which collects rack monitor alarms and, once a minute, stores them in the database and
     * writes the alarm count to ACNET.
     */
    public static Rackmn getRackmn() {
        return new Rackmn(OpenAccessHost.getClient(OAC_NAME));
    }
    
    public Rackmn(OpenAccessClient oac) {
        super(oac);
        thisClient = this;
        startMonitoringAlarms();
        startAlarmReportThreads();
    }

    private void startMonitoringAlarms() {
        try {
            // If this throws IOException, alarmGroup stays null and no alarms are collected, but
            // the minute update is still registered below and writes counts of zero;
            // clientTermination checks for null before detaching.
            alarmGroup = new RackMonitorGroup("ALL");
            alarmGroup.addAlarmListener(this);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "IOException occured while trying to add listeners to RackMonitorGroup.", e);
        }
        updateEvent.addObserver(this);
    }

    private void startAlarmReportThreads() {
        // The pool has ten threads, but only three tasks are submitted below.
        threadService = Executors.newFixedThreadPool(10);
        RackmnAlarmReportThread rackmnThread;
        rackmnThread = new RackmnAlarmReportThread(
                "All Alarms Report",
                "All IRM alarms for the past day.",
                new int[]{1, 2, 3, 4, 5, 6, 7},
                new int[]{0},
                new int[]{0},
                new RackMonitorGroup[]{new RackMonitorGroup("ALL")},
                "alarm-reports@lab.example",
                new String[]{"recipient01@lab.example", "recipient02@lab.example"});
        threadService.submit(rackmnThread);
        rackmnThread = new RackmnAlarmReportThread(
                "Linac Alarms Report",
                "All Linac IRM alarms for the past day.",
                new int[]{1, 2, 3, 4, 5, 6, 7},
                new int[]{0},
                new int[]{0},
                new RackMonitorGroup[]{new RackMonitorGroup("Linac")},
                "alarm-reports@lab.example",
                new String[]{"recipient01@lab.example", "recipient02@lab.example", "recipient03@lab.example", "recipient04@lab.example",
                             "recipient05@lab.example", "recipient06@lab.example", "recipient07@lab.example", "recipient08@lab.example",
                             "recipient09@lab.example", "recipient10@lab.example", "recipient11@lab.example", "recipient12@lab.example",
                             "recipient13@lab.example"});
        threadService.submit(rackmnThread);
        rackmnThread = new RackmnAlarmReportThread(
                "Booster Alarms Report",
                "All Booster IRM alarms for the past day.",
                new int[]{1, 2, 3, 4, 5, 6, 7},
                new int[]{0},
                new int[]{0},
                new RackMonitorGroup[]{new RackMonitorGroup("Booster")},
                "alarm-reports@lab.example",
                new String[]{"recipient01@lab.example", "recipient02@lab.example", "recipient09@lab.example", "recipient14@lab.example", "recipient15@lab.example"});
        threadService.submit(rackmnThread);
        // Rejects further submissions while the three submitted tasks keep running;
        // clientTermination later interrupts them with shutdownNow.
        threadService.shutdown();
    }

    @Override
    public void clientDownloadComplete(boolean complete) {
        OpenAccessClientDataRepository dr = thisClient.getClientRepository();
        synchronized (devicesMap) {
            // Clearing first means a repeated download replaces the entry instead of keeping a
            // stale one.
            devicesMap.clear();
            devicesMap.put("Alarm minute count", (OpenAccessClientReadingSettingData) dr.getClientData("G:RMALMS", 12));
         }
    }

    @Override
    public void clientTermination() {
        if (alarmGroup != null) {
            alarmGroup.removeAlarmListener(this);
        }
        updateEvent.deleteObserver(this);
        // Interrupts the report tasks that are still running.
        threadService.shutdownNow();
    }

    @Override
    public DataSource getClientDownloadSource() {
        return (null);
    }

    @Override
    public void handleRackMonitorAlarmEvent(RackMonitorAlarmEvent event) {
        synchronized (alarmsList) {
            // Only appends under the lock, so the listener is never blocked for longer than the
            // drain in update takes.
            alarmsList.add(event.getAlarm());
        }
    }

    @Override
    public void update(DataEvent event, DataEvent second) {
        /*
         * Called once a minute by the delta-time event: stores the alarms collected since the last call in the
         * database and writes their count to ACNET.
         */
        RackMonitorAlarm [] rmAlarms;
        synchronized (alarmsList) {
            // Copying and clearing under one lock means an alarm arriving during the database
            // write lands in the next minute's batch, never in both or neither; an empty list
            // yields a zero-length array and a count of 0.
            rmAlarms = alarmsList.toArray(new RackMonitorAlarm[alarmsList.size()]);
            alarmsList.clear();
        }
        try {
            // The database write runs first; if it throws, updateAcnet is not reached and that
            // minute's count is not written.
            updateDb(rmAlarms);
            updateAcnet(rmAlarms);
        } catch (AcnetException e) {
            logger.log(Level.WARNING, "AcnetException occured.", e);
        } catch (SQLException e) {
            logger.log(Level.WARNING, "SQLException occured.", e);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occured.", e);
        }
    }

    private void updateAcnet(RackMonitorAlarm [] rmAlarms) throws AcnetException {
        synchronized (devicesMap) {
            int maxLength = devicesMap.get("Alarm minute count").getDevice().getMaxLength();
            int defLength = devicesMap.get("Alarm minute count").getDevice().getDefaultLength();
            // Number of values the device holds, e.g. a maximum length of 240 bytes with a default
            // length of 4 gives 60 slots.
            int actLength = maxLength / defLength;
            double [] data = new double [actLength];
            // Slot 0 gets the newest count and each older value moves up one slot, dropping the
            // last: a history of [5, 3, ...] with 2 new alarms becomes [2, 5, 3, ...].
            data [0] = (double) rmAlarms.length;
            for (int i = 1; i < actLength; i++) {
                data[i] = devicesMap.get("Alarm minute count").getScaled(i-1);
            }
            // Writes the whole shifted array back starting at offset 0, all while the map lock is
            // still held.
            devicesMap.get("Alarm minute count").putScaled(0, data);
            logger.log(Level.FINE, "Alarms added: " + Integer.toString(rmAlarms.length));
        }
    }

    private void updateDb(RackMonitorAlarm [] rmAlarms) throws SQLException {
        RackMonitorDB.addAlarms(rmAlarms);
    }

}
