/*
 * Receives device values from the ACNET connection opened under "SETS" and records them through a
 * client logger named "Sets". The constructor registers this object with the local data logger and
 * schedules a time event for 00:01 the next day. Each time that event fires, update schedules the
 * following day, flushes and purges all client logging records, and replaces the shared
 * SetsAcnetReplier.whatDaqMap cache. The first clientDownloadComplete creates the single
 * SetsAcnetReplier, whose logIt reaches back through the static thisClient for the logger.
 * Counters are static, so every instance adds to one set of statistics.
 */
package gov.velvetro.controls.daq.oac.clients.sets;

import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingAssignmentInterface;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.AbsoluteTimeEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeviceDatabaseListObserver;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.service.proto.Dbnews;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Sets extends OpenAccessClientStub
		implements DataEventObserver, BeforeReadObserver, DeviceDatabaseListObserver, DataLoggerClientLoggingAssignmentInterface {

	/**
	 * Turns console tracing in clientDownloadComplete on or off for all instances.
	 */
	private static boolean classBugs = false;
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	/**
	 * Counts constructor calls; clearStatistics does not reset it, so it counts from class load.
	 */
	private static int numStub = 0;
	private static int numDownloads = 0;
	private static int numDownloadComplete = 0;
	private static int numBeforeReturningData = 0;
	private static int numActivation = 0;
	private static int numTermination = 0;
	private static int numSetsUpdate = 0;
	private static int nextDynamicListId = 0;

	/**
	 * Holds the most recently constructed instance; SetsAcnetReplier.logIt takes the client logger
	 * from it, and dumpPools lists its repository.
	 */
	protected static Sets thisClient = null;
	/**
	 * Static, so only one replier exists however many Sets instances reach their first download
	 * completion.
	 */
	private static SetsAcnetReplier acnetReplier = null;
	/**
	 * Per instance, so each object reaches the replier check at most once.
	 */
	private boolean initialDownload = true;
	private DataLoggerClientLoggingDisposition clientLogger = null;
	private DataEvent tommorrowEvent;

	public Sets(OpenAccessClient client) {
		super(client);
		thisClient = this;
		numStub++;

		// If any logger step throws, the message below is printed and no daily event is scheduled,
		// so update never purges records for this instance.
		try {
			setClientLogger("Sets");
			clientLogger = getClientLogger();
			DataLoggerDisposition localDataLogger = DataLoggerDisposition.getLocalLogger("Sets");
			localDataLogger.setClientLoggerAssignmentInterface(this);
			localDataLogger.clearClientLoggerRecordMapping();

			// Today is moved to 00:01:00.000 and then forward one day; for example, built at 14:30
			// on the 5th it fires at 00:01 on the 6th, and built at 00:00:30 on the 5th it also
			// fires on the 6th.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 1);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.DAY_OF_MONTH, 1);

			// fires one minute after midnight tomorrow
			tommorrowEvent = new AbsoluteTimeEvent(calendar.getTime(), 10000);

			// Registering as observer routes the firing into update.
			tommorrowEvent.addObserver(this);

		} catch (Exception e) {
			System.out.println("Sets, cannot locate logger");
		}
	}

	public static Sets getSets() {
		return (new Sets(OpenAccessHost.getClient("SETS")));
	}

	public DataSource getClientDownloadSource() {
		return (null);
	}

	public void clientDownloadComplete(boolean testing) {
		numDownloadComplete++;
		if (classBugs)
			System.out.println("Sets, clientDownloadComplete()");
		// Later download completions only bump the counter.
		if (initialDownload) {
			initialDownload = false;

			if (acnetReplier == null) {
				acnetReplier = new SetsAcnetReplier(this);
			}
		}
	}

	public void clientActivation() {
		numActivation++;
	}

	public void clientTermination() {
		numTermination++;
	}

	public String clientStatistics() {
		return (reportStatistics());
	}

	public int getClientFastTimePlotClassCode(OpenAccessClientData client) {
		return (18);
	}

	public int getClientSnapShotPlotClassCode(OpenAccessClientData client) {
		return (15);
	}

	/**
	 * The details flag is not consulted; without stats the result is null.
	 */
	public String clientDumpPool(boolean details, boolean stats) {
		if (stats)
			return (clientStatistics());
		return (null);
	}

	public static void setClassBugs(boolean f) {
		classBugs = f;
	}

	public static boolean isClassBugs() {
		return (classBugs);
	}

	public static String dumpPools(boolean plotSnapShot, boolean plotFastTime, boolean plotFastTimeSingleDevice,
			boolean plotOutput, boolean entries, boolean stats, boolean polling, boolean details) {
		StringBuffer str = new StringBuffer();
		str.append("OpenAccessClient Sets[entries][details][stats]:");

		if (stats) {
			str.append("\r\n" + reportStatistics());
		}

		// Entries are listed only once a Sets has been constructed.
		if (entries && thisClient != null) {
			str.append("\r\nRemember, most of the data repository updated only on a read");
			str.append("\r\n" + thisClient.getClientRepository().listEntries(true, details, details, details));
		}
		str.append("\r\n");
		return (str.toString());
	}

	public static String reportStatistics() {
		numReportStatistics++;

		StringBuffer str = new StringBuffer();
		str.append("\r\nOpenAccessClientStub Sets:");

		// Zero counters are left out, so a fresh report may hold only the header and
		// numReportStatistics.
		if (numStub != 0)
			str.append("\r\n\tnumStub: " + numStub);

		if (numDownloads != 0)
			str.append("\r\n\tnumDownloads: " + numDownloads);
		if (numDownloadComplete != 0)
			str.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if (numActivation != 0)
			str.append("\r\n\tnumActivation: " + numActivation);
		if (numTermination != 0)
			str.append("\r\n\tnumTermination: " + numTermination);
		if (numBeforeReturningData != 0)
			str.append("\r\n\tnumBeforeReturningData: " + numBeforeReturningData);
		if (numSetsUpdate != 0)
			str.append("\r\n\tnumSetsUpdate: " + numSetsUpdate);

		if (lastClearedStatistics != null)
			str.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			str.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		return (str.toString());
	}

	/**
	 * numStub and numReportStatistics keep counting across clears.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();

		numDownloads = 0;
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
		numBeforeReturningData = 0;
		numSetsUpdate = 0;
	}

	public synchronized void update(DataEvent dataEvent, DataEvent checkPoint) {
		// Compared by identity, so only the currently scheduled daily event triggers the reset and
		// any other event is ignored.
		if (dataEvent == tommorrowEvent) {
			try {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 1);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.add(Calendar.DAY_OF_MONTH, 1);

				// fires one minute after midnight tomorrow
				tommorrowEvent = new AbsoluteTimeEvent(calendar.getTime(), 10000);
				// The next day's event is registered before the flush, so a failure in the flush
				// below still leaves tomorrow's reset scheduled.
				tommorrowEvent.addObserver(this);

				DataLoggerDisposition localDataLogger = DataLoggerDisposition.getLocalLogger("Sets");
				localDataLogger.flushPurgeAllClientLoggingRecords();
				// A new map replaces the old one rather than clearing it, so the next logIt for
				// each device builds its WhatDaq again.
				SetsAcnetReplier.whatDaqMap = new HashMap<Integer, WhatDaq>();

			} catch (Exception e) {
				System.out.println("Sets, clearing: " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns 0 for every call, whatever the arguments.
	 */
	public int beforeReturningData(DataEvent dataEvent, OpenAccessClientData client, WhatDaq wd, int status, Date tim) {
		return (0);
	}

	public void deviceDatabaseListChange(Dbnews.Info[] list) {
		for (int ii = 0; ii < list.length; ii++) {
			// Removes from the shared cache whatever entry has the listed device index itself as
			// its key.
			SetsAcnetReplier.whatDaqMap.remove(new Integer(list[ii].di));
		}
	}

	public boolean clientWriteDatabase() {
		return (true);
	}

	public int dynamicEntryNextListId(DeviceRequest request) {
		// Pre-increments, then takes the remainder: calls return 1, 2, … 11, then 0 on the
		// twelfth, then 1 again.
		return (++nextDynamicListId % 12);
	}

}
