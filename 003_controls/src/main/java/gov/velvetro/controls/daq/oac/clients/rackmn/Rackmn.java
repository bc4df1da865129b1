/*
 * Collects rack monitor alarms through a listener on the "ALL" RackMonitorGroup. Each time the
 * timed update event fires, it drains them, stores them through RackMonitorDB and writes a count
 * history to the "Alarm minute count" device. The constructor registers the alarm listener and the
 * update observer, then starts three report tasks on a thread pool. clientDownloadComplete must
 * have filled devicesMap before an update can write to ACNET. alarmsList and devicesMap are shared
 * between callbacks and are only touched inside blocks synchronized on themselves.
 * clientTermination removes the registrations and interrupts the report tasks.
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

/** Rackmn client for OpenAccessHost.
 *  @see RackMonitorAlarmListener
 *  @see DataEventObserver
*/
public class Rackmn extends OpenAccessClientStub implements DataEventObserver, RackMonitorAlarmListener, DbServer.Constants {

	private static final String OAC_NAME = "RACKMN";
	private static Logger logger = Logger.getLogger(Rackmn.class.getName());
	/**
	 * Static and set to the most recently constructed instance; clientDownloadComplete gets its
	 * repository through this field.
	 */
	private static Rackmn thisClient = null;
	private HashMap<String, OpenAccessClientReadingSettingData> devicesMap = new HashMap<String, OpenAccessClientReadingSettingData>();
	/**
	 * Built with 60 * 1000 = 60000; this client observes it from startMonitoringAlarms on, so each
	 * firing runs update.
	 */
	private DeltaTimeEvent updateEvent = new DeltaTimeEvent(60 * 1000);
	/**
	 * Holds the alarms received since the last update; the listener callback adds to it and update
	 * empties it.
	 */
	private ArrayList<RackMonitorAlarm> alarmsList = new ArrayList<RackMonitorAlarm>();
	private ExecutorService threadService;
	private RackMonitorGroup alarmGroup;
	
	/**
	 * Builds a new client on every call, and each new client registers its own listeners and
	 * starts its own report tasks.
	 */
	public static Rackmn getRackmn() {
		return new Rackmn(OpenAccessHost.getClient(OAC_NAME));
	}

	public Rackmn(OpenAccessClient client) {
		super(client);
		thisClient = this;
		startMonitoringAlarms();
		startAlarmReportThreads();
		
	}
	
	private void startMonitoringAlarms()
	{
		// If the group cannot be created, alarmGroup stays null and no alarms arrive, but the
		// observer below is still added, so updates keep running with an empty array.
		try {
			alarmGroup = new RackMonitorGroup("ALL");
			alarmGroup.addAlarmListener(this);
		} catch (IOException e) {
			logger.log(Level.SEVERE, "IOException occured while trying to add listeners to RackMonitorGroup.", e);
		}
		updateEvent.addObserver(this);
	}
	
	private void startAlarmReportThreads()
	{
		// Ten threads for three submitted reports, so each report task gets a thread of its own.
		threadService = Executors.newFixedThreadPool(10);
		RackmnAlarmReportThread reportThread = new RackmnAlarmReportThread("All Alarms Report", "All IRM alarms for the past day.", new int[]{1,2,3,4,5,6,7}, new int[]{0}, new int[]{0}, new RackMonitorGroup[]{new RackMonitorGroup("ALL")}, "irm-alarms@lab.example", new String[]{"staff01@lab.example", "staff02@lab.example"});
		threadService.submit(reportThread);
		reportThread = new RackmnAlarmReportThread("Linac Alarms Report", "All Linac IRM alarms for the past day.", new int[]{1,2,3,4,5,6,7}, new int[]{0}, new int[]{0}, new RackMonitorGroup[]{new RackMonitorGroup("Linac")}, "irm-alarms@lab.example", new String[]{"staff01@lab.example", "staff02@lab.example", "staff03@lab.example", "staff04@lab.example", "staff05@lab.example", "staff06@lab.example", "staff07@lab.example", "staff08@lab.example", "staff09@lab.example", "staff10@lab.example", "staff11@lab.example", "staff12@lab.example", "staff13@lab.example", "staff14@lab.example"});
		threadService.submit(reportThread);
		reportThread = new RackmnAlarmReportThread("Booster Alarms Report", "All Booster IRM alarms for the past day.", new int[]{1,2,3,4,5,6,7}, new int[]{0}, new int[]{0}, new RackMonitorGroup[]{new RackMonitorGroup("Booster")}, "irm-alarms@lab.example", new String[]{"staff01@lab.example", "staff02@lab.example", "staff09@lab.example", "staff15@lab.example", "staff16@lab.example"});
		threadService.submit(reportThread);
		// shutdown only refuses new submissions; the three reports already submitted keep running
		// until they end or clientTermination calls shutdownNow.
		threadService.shutdown();
	}

	/** Executed each time the client has been downloaded. */
	@Override
	public void clientDownloadComplete(boolean downloadComplete) {
		OpenAccessClientDataRepository clientRepository = Rackmn.thisClient.getClientRepository();
		// Clearing and refilling under the map's lock keeps updateAcnet, which locks the same map,
		// from reading it between the clear and the put.
		synchronized (devicesMap) {
			devicesMap.clear();
			devicesMap.put("Alarm minute count", (OpenAccessClientReadingSettingData) clientRepository.getClientData("G:RMALMS", 12));
		}
	}

	/** Executed when the client is to be terminated. */
	@Override
	public void clientTermination() {
		// Null when the group could not be created in startMonitoringAlarms.
		if (alarmGroup != null) {
			alarmGroup.removeAlarmListener(this);
		}
		updateEvent.deleteObserver(this);
		// Interrupts the report tasks, which keep running after the earlier shutdown.
		threadService.shutdownNow();
	}

	@Override
	public DataSource getClientDownloadSource() {
		return null;
	}

	/** Receives any RackMonitorAlarmEvent.
	 *  @param alarmEvent alarm event.
	*/
	@Override
	public void handleRackMonitorAlarmEvent(RackMonitorAlarmEvent alarmEvent) {
		synchronized(alarmsList)
		{
			alarmsList.add(alarmEvent.getAlarm());
		}
	}

	/** Overridden for updating database and ACNET. */
	@Override
	public void update(DataEvent event, DataEvent source) {
		RackMonitorAlarm[] alarms;
		// Copying and clearing under one lock hands each alarm to exactly one update, while the
		// listener goes on adding to the emptied list.
		synchronized(alarmsList)
		{
			alarms = alarmsList.toArray(new RackMonitorAlarm[alarmsList.size()]);
			alarmsList.clear();
		}
		try {
			// The database is written first; if it throws, updateAcnet is skipped for this batch
			// and the drained alarms are not put back.
			updateDb(alarms);
			updateAcnet(alarms);
		} catch(AcnetException ae) {
			logger.log(Level.WARNING, "AcnetException occured.", ae);
		} catch(SQLException sqle) {
			logger.log(Level.WARNING, "SQLException occured.", sqle);
		} catch (Exception e) {
			// Also catches runtime failures, such as the device entry not yet being in devicesMap,
			// so the observer call always returns normally.
			logger.log(Level.SEVERE, "Exception occured.", e);
		}
	}

	/** Private method for updating ACNET.
	 *  @param alarms all new alarms for past minute.
	*/
	private void updateAcnet(RackMonitorAlarm[] alarms) throws AcnetException {
		synchronized (devicesMap) {
			// The slot count is the device's maximum length divided by its default length; for
			// example 40 over 4 gives 10 slots.
			int elements = (devicesMap.get("Alarm minute count").getDevice().getMaxLength() / devicesMap.get("Alarm minute count").getDevice().getDefaultLength());
			double[] data;
			data = new double[elements];
			// Slot 0 gets this batch's count and each slot i gets the old value of slot i - 1, so
			// the history shifts by one and the oldest value drops off; counts of 3 and then 5
			// leave 5, 3 at the front.
			data[0] = (double) alarms.length;
			for (int i = 1; i < elements; i++) {
				data[i] = devicesMap.get("Alarm minute count").getScaled(i - 1);
			}
			devicesMap.get("Alarm minute count").putScaled(0, data);
			logger.log(Level.FINE, "Alarms added: " + Integer.toString(alarms.length));
		}
	}

	/** Private method for updating database.
	 *  @param alarms all new alarms for the past minute.
	*/
	private void updateDb(RackMonitorAlarm[] alarms) throws SQLException {
		RackMonitorDB.addAlarms(alarms);
	}
}
