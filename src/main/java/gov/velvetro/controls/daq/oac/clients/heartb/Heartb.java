/*
 * Runs the HEARTB open-access client. On the first completed download it binds the G:HBLOST and
 * G:STATUS data, builds one HbClient per row of the heartbeat_clients table, starts an
 * HbAcnetReplier and starts a 5-second timer. update() runs on each observed event: it calls
 * HbClient.periodicWake only for timer events, and on every event it republishes the dead-client
 * count to G:HBLOST when that count has changed. afterUserSettingData either resynchronises the
 * remembered count or copies a user's error code into the G:STATUS reading and status. The
 * counters and the last published count are static, so every instance shares them.
 */
package gov.velvetro.controls.daq.oac.clients.heartb;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AeolusRequest;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.AlarmPoster;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.db.DbServer;

import java.sql.ResultSet;
import java.util.Date;

public class Heartb extends OpenAccessClientStub implements DbServer.Constants,
		DataEventObserver, AlarmPoster, AfterUserSettingObserver {
	/**
	 * Gates the debug printouts in this class; it is off by default and is changed through
	 * setClassBugs.
	 */
	static boolean classBugs = false;
	static int numReportStatistics = 0;
	static int numDownloadComplete = 0;
	/**
	 * Last constructed instance, kept so that the static dumpPools can reach a client repository;
	 * it is null until a constructor runs.
	 */
	static Heartb thisClient = null;
	static Date statStartTime = null;
	static OpenAccessClientData deadClientSetting = null;
	OpenAccessClientReadingSettingData badStatusSetting = null;
	OpenAccessClientReadingSettingData badStatusReading = null;
	OpenAccessClientData badStatusStatus = null;
	/**
	 * Count last written to or set on G:HBLOST; starting at -1 makes the first update publish any
	 * non-negative count.
	 */
	static int lastNumDeadClients = -1;
	OpenAccessClientLog clientLog;
	boolean initialized = false;
	DeltaTimeEvent periodicWake = null;
	WhatDaq hbClientLostWhatDaq = null;

	public Heartb(OpenAccessClient myClient) {
		super(myClient);
		thisClient = this;
		clientLog = getClientLogFile();
		statStartTime = new Date();
	}

	public static Heartb getHeartb() {
		return new Heartb(OpenAccessHost.getClient("HEARTB"));
	}

	public void clientDownloadComplete(boolean success) {
		numDownloadComplete++;
		if (classBugs)
			System.out.println("Heartb, clientDownloadComplete");
		// Later download notifications only bump the counter; running this block again would
		// register the observers a second time and construct every HbClient again.
		if (!initialized) {
			hbClientLostWhatDaq = (WhatDaq) (new AcceleratorDevicesItem())
					.addDevice("G@HBLOST").whatDaqs(0, null, null).elementAt(0);
			deadClientSetting = getClientRepository().getClientData(
					"G:HBLOST", 13);
			deadClientSetting.addObserver(this);
			badStatusReading = (OpenAccessClientReadingSettingData) getClientRepository()
					.getClientData("G:STATUS", 12);
			badStatusSetting = (OpenAccessClientReadingSettingData) getClientRepository()
					.getClientData("G:STATUS", 13);
			badStatusSetting.addObserver(this);
			badStatusStatus = getClientRepository()
					.getClientData("G:STATUS", 4);
			new HbAcnetReplier(this);
			// The database load runs before the timer is created, so the first tick comes after
			// every row has been read.
			getClientDb();
			periodicWake = new DeltaTimeEvent(5000L); // 5 Seconds
			periodicWake.addObserver(this);
			initialized = true;
		}
	}

	private void getClientDb() {
		try {
			if (classBugs)
				System.out.println("Heartb, getClientDb()");
			String query = "select h.hc_timemod,"
					+ " h.hc_trnode," + " h.hc_r50name,"
					+ " h.hc_pulse," + " h.hc_period,"
					+ " h.hc_tries_needed," + " h.hc_reqmess,"
					+ " h.hc_death_notice," + " h.hc_alert,"
					+ " h.hc_do_alarm," + " h.hc_tell," + " h.hc_mecca"
					+ " from hbowner.heartbeat_clients h";
			DbServer adbs = DbServer.getDbServer("adbs");
			ResultSet rs = adbs.executeQuery(query);
			while (rs.next()) {
				try {
					// Nothing here keeps the new object; a row that fails to build is printed and
					// skipped, and the remaining rows still load.
					HbClient nextClient = new HbClient(rs);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			rs.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void setClassBugs(boolean newValue) {
		classBugs = newValue;
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static String dumpPools(boolean dumpConstants, boolean dumpSorted,
			boolean dumpByPlugIndex, boolean dumpSingleOwnerOnly,
			boolean dumpEntries, boolean dumpStatistics, boolean dumpPeak,
			boolean dumpDetail) {
		// Of the flags, only dumpStatistics, dumpEntries and dumpDetail change the output, and
		// entries also need thisClient to be set.
		StringBuffer result = new StringBuffer();
		result.append("OpenAccessClient Heartb[entries][details][stats]:");
		if (dumpStatistics)
			result.append("\r\n" + reportStatistics());
		if (dumpEntries && thisClient != null)
			result.append("\r\n"
					+ thisClient.getClientRepository().listEntries(true,
							dumpDetail, dumpDetail, dumpDetail));
		result.append("\r\n");
		return result.toString();
	}

	public static String reportStatistics() {
		// Counting before the report is built means this counter is at least 1 and always appears.
		numReportStatistics++;
		StringBuffer result = new StringBuffer();
		result.append("\r\nOpenAccessClientStub Heartb:");
		if (numDownloadComplete != 0)
			result.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if (numReportStatistics != 0)
			result.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		return result.toString();
	}

	public void update(DataEvent theEvent, DataEvent whatDeleted) {
		if (theEvent == periodicWake)
			HbClient.periodicWake();
		// Runs on every observed event, not only the timer; nothing is written while the count
		// matches lastNumDeadClients.
		int curNumDeadClients = HbClient.numDeadClients();
		if (curNumDeadClients != lastNumDeadClients) {
			System.out.println("Heartb, deadClients update setting to: "
					+ curNumDeadClients);
			deadClientSetting.setData(false, 0, 0, OpenAccessClientData
					.getRawBytes(curNumDeadClients, 4),
					new Date(), true);
			lastNumDeadClients = curNumDeadClients;
		}
	}

	public int afterUserSettingData(OpenAccessClientData data, WhatDaq daqSpec,
			int referenceNumber, int userId, byte[] userData, Date whenHappened) {
		if (classBugs)
			System.out.println("Heartb after user setting: " + data);
		int result = 0;
		if (data == deadClientSetting) {
			// A user-written value is only remembered: if 3 clients are dead and a user sets 0,
			// the next update sees 3 != 0 and writes 3 back.
			int curNumDeadClients = OpenAccessClientData.getRawInt(
					userData, 0, 4);
			System.out.println("Heartb, deadClients afterUserSettingData, "
					+ "was: " + lastNumDeadClients + ", now: "
					+ curNumDeadClients);
			lastNumDeadClients = curNumDeadClients;
		} else if (data == badStatusSetting) {
			int curBadStatus = OpenAccessClientData.getRawInt(userData,
					0, 4);
			// The old status bytes are reused so that only the error code changes; the reading
			// gets the same code through setDeviceError.
			byte[] oldStatusData = badStatusStatus.getData();
			badStatusReading.setDeviceError(curBadStatus);
			badStatusStatus
					.setData(false, curBadStatus, 0, oldStatusData, new Date(),
							false);
		}
		return result;
	}

	public void post(boolean successOnly) {
		// hbClientLostWhatDaq is built in clientDownloadComplete, so posting before the first
		// download passes null.
		AeolusRequest.post(hbClientLostWhatDaq, null, 0, 0, successOnly, 0,
				this, false);
	}

	public void clear() {
		System.out.println("Heartb, clear()");
	}

	public boolean isStatusOfStatus() {
		System.out.println("Heartb, isStatusOfStatus()");
		// Prints the caller's stack so the path that asked shows in the log; the answer is always
		// false.
		Thread.dumpStack();
		return false;
	}

	public boolean isAlarmEvent() {
		System.out.println("Heartb, isAlarmEvent()");
		return true;
	}
}
