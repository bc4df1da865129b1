/*
 * Runs scheduled and operator-requested BigSaves, each a one-shot DAQ job that reads every item
 * from the accelerator source into a numbered save file. After the first client download it binds
 * its G:SCHSAV and G:SCHTIM entries and arms events at 06:30, 12:30, 18:30 and 22:30. update()
 * turns each firing into an alias, rearms the event and calls initiateBigSave. Operators start a
 * save by writing the setting entry and abort one through the control entry. At most one job runs
 * at a time; bigSaveJob tracks it and drives restart refusal and the elapsed-time reading.
 */
package gov.velvetro.controls.daq.oac.clients.schsav;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.SavedDataDisposition;
import gov.velvetro.controls.daq.events.AbsoluteTimeEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.DaqAllItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.BeforeUserSettingObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientLog;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.util.EngineRestart;
import gov.velvetro.controls.daq.util.RestartObserver;

import java.util.Calendar;
import java.util.Date;

/**
 * Each callback compares the incoming event, entry or job by identity against its own fields to
 * decide which case applies.
 */
public class Schsav extends OpenAccessClientStub implements DataEventObserver,
														BeforeReadObserver,
														BeforeUserSettingObserver,
														AfterUserSettingObserver,
														DaqJobCompletion, RestartObserver {

	private static boolean classBugs = false;

    /**
     * These counters are static, so they add up across every instance. reportStatistics shows only
     * the non-zero ones, and clearStatistics resets all of them except numReportStatistics.
     */
    private static int numReportStatistics = 0;
    private static Date lastClearedStatistics = null;
    private static int numDownloadComplete = 0;
    private static int numInitiateBigSave = 0;
    private static int numBusyRefused = 0;
    private static int numBigSaveOffRefused = 0;
    private static int numJobStartFail = 0;
    private static int numJobCreationFail = 0;
    private static int numBigSaveControl = 0;
    private static int numBigSaveAborted = 0;
    private static int numJobCompleted = 0;
    private static int numBigSaveJobCompleted = 0;
    private static int numUpdate = 0;

	/**
	 * Last constructed instance, read only by the static dumpPools. Each getSchsav call replaces
	 * it.
	 */
	private static Schsav thisClient = null;

    private OpenAccessClientLog clientLog;
	/**
	 * Null until the first download completes, so it also marks whether the one-time setup has
	 * run.
	 */
	private DaqUser user = null;

	/**
	 * Set from a successful start until completion or abort. While set, new saves are refused as
	 * busy and engine restarts are refused.
	 */
	private DaqJob bigSaveJob = null;
	private DeltaTimeEvent bigSaveJobWake = null;
	private int bigSaveAlias = 0;
	/**
	 * Save start time in epoch milliseconds; beforeReturningData uses it to compute elapsed time.
	 */
	private long bigSaveTimeCount = 0L;

	/**
	 * Bound in clientDownloadComplete: reading, setting, status and control are properties 12, 13,
	 * 4 and 3 of G:SCHSAV, and time is property 12 of G:SCHTIM.
	 */
	private OpenAccessClientData bigSaveReading = null;
	private OpenAccessClientData bigSaveSetting = null;
	private OpenAccessClientData bigSaveStatus = null;
	private OpenAccessClientData bigSaveControl = null;
	private OpenAccessClientData bigSaveTime = null;

	private AbsoluteTimeEvent daySaveEvent = null;
	private AbsoluteTimeEvent midDaySaveEvent = null;
	private AbsoluteTimeEvent nightSaveEvent = null;
	private AbsoluteTimeEvent midNightSaveEvent = null;

	public Schsav(OpenAccessClient client)
	{
		super (client);
		thisClient = this;

		clientLog = getClientLogFile();

		// We want to track notice of engine restarts to inhibit them during BigSaves
		EngineRestart.addObserver(this);
	}

    /**
     * Builds a new client around the host's SCHSAV client on every call rather than returning
     * thisClient.
     */
    public static Schsav getSchsav()
    {
        return new Schsav(OpenAccessHost.getClient("SCHSAV"));
    }

	@Override
	public void clientDownloadComplete(boolean didDownload)
	{
        numDownloadComplete++;

		// Later downloads skip this block, so the entries and the four events are bound once per
		// instance.
		if (user == null) {
			user = getDaqUser();
			bigSaveReading = getClientRepository().getClientData("G:SCHSAV", 12);
			bigSaveSetting = getClientRepository().getClientData("G:SCHSAV", 13);
			bigSaveSetting.setData(false, 0, 0, OpenAccessClientData.getRawBytes(0, 4), new Date(), true);
			bigSaveSetting.addObserver(this);
			bigSaveStatus = getClientRepository().getClientData("G:SCHSAV", 4);
			bigSaveControl = getClientRepository().getClientData("G:SCHSAV", 3);
			bigSaveControl.addObserver(this);
			bigSaveTime = getClientRepository().getClientData("G:SCHTIM", 12);
			bigSaveTime.setData(false, 0, 0, OpenAccessClientData.getRawBytes(0, 4), new Date(), false);
			bigSaveTime.addObserver(this);

			// schedule the four daily saves
			scheduleDailyBigSave(true, false);
			scheduleDailyBigSave(false, false);
			scheduleDailyBigSave(true, true);
			scheduleDailyBigSave(false, true);

			daySaveEvent.addObserver(this);
			nightSaveEvent.addObserver(this);

			midDaySaveEvent.addObserver(this);
			midNightSaveEvent.addObserver(this);
		}
	}


	/**
	 * Arms one daily save at minute 30 of a fixed hour: day gives 06, or 12 with half set, and
	 * night gives 18, or 22 with half set. The new event replaces the matching field, so update()
	 * recognizes only the latest event for each slot.
	 */
	public void scheduleDailyBigSave(boolean day, boolean half)
	{
		int hour;

		if (day) {
			if (half) {
				hour = 12;
			} else {
				hour = 6;
			}
		} else {
			if (half) {
				hour = 22;
			} else {
				hour = 18;
			}
		}

		boolean tomorrow = true;
		Calendar calendar = Calendar.getInstance();

		// Only the hour is compared. When the 12:30 event fires and reschedules itself, the hour
		// is 12 and 12 < 12 is false, so the next one lands at 12:30 the following day. At 14:10
		// the 18 slot gives 18:30 the same day.
		if (calendar.get(Calendar.HOUR_OF_DAY) < hour) {
			tomorrow = false;
		}

		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 30);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		if (tomorrow) {
			// Calendar.add rolls the month and year over, so one day after the 31st becomes the
			// 1st of the next month.
			calendar.add(Calendar.DATE, 1);
		}

		Date whenNext = calendar.getTime();
		AbsoluteTimeEvent event = new AbsoluteTimeEvent(whenNext, 1000 * 10);
		event.addObserver(this);

		if (day) {
			if (half) {
				midDaySaveEvent = event;
			} else {
				daySaveEvent = event;
			}
		} else {
			if (half) {
				midNightSaveEvent = event;
			} else {
				nightSaveEvent = event;
			}
		}

		clientLog.updateReport("scheduleDailyBigSave " + event);
	}


	// BigSave not already running and status on and not setting
	public int initiateBigSave(int newAlias, String title)
	{
        // Returns 0 once the job has started, otherwise an AcnetErrors code. The checks run in
        // order: busy, status off (an exception while reading status also counts as off), then job
        // build and start.
        numInitiateBigSave++;

		if (bigSaveJob != null) {
            numBusyRefused++;
			clientLog.updateReport("BigSave busy, refused save to file " + newAlias);
			return AcnetErrors.SAV_RST_INPROGRESS;
		}

		boolean status = false;

		try {
			status = bigSaveStatus.isOn();
		} catch (Exception e) {
			clientLog.troubleReport("bigSaveStatus " + e);
		}

		if (!status) {
            numBigSaveOffRefused++;
			clientLog.updateReport("BigSave is off, refused save to file " + newAlias);
			return AcnetErrors.DAE_BIG_SAVE_OFF;
		}

		AcnetNodeInfo.updateAllNodes();

		try {
			AcceleratorSource source = new AcceleratorSource();
			SavedDataDisposition target = new SavedDataDisposition("SaveFile", newAlias, false);
			target.setTitle(title);
			DaqAllItem items = new DaqAllItem();
			OnceImmediateEvent period = new OnceImmediateEvent();

			try {
				bigSaveTimeCount = (new Date()).getTime();
				DaqJobControl control = new DaqJobControl(this, null, null, false);
				// The job reads all items once, immediately, from the live source into save file
				// newAlias. This object is passed to the control, and jobCompleted matches
				// incoming jobs against bigSaveJob.
				bigSaveJob = new DaqJob(source, target, items, period, user, control);
				bigSaveJob.setLocalJob();
				bigSaveJob.start();
				clientLog.updateReport("initiateBigSave, file: " + newAlias);
				// The alias is recorded only after start succeeds, so a failed start leaves the
				// previous alias in place.
				bigSaveAlias = newAlias;

				// place a deltaTime event as a deadman in case completion is never reported
				bigSaveJobWake = new DeltaTimeEvent(60 * 60 * 1000);
				bigSaveJobWake.addObserver(this);
				return 0;
			} catch (Exception e) {
                numJobStartFail++;
				bigSaveJob = null;
				clientLog.troubleReport("initiateBigSave " + e);
				return AcnetErrors.SAV_RST_SSDE;
			}
		} catch (Exception e) {
            numJobCreationFail++;
			clientLog.troubleReport("Job creation " + e);
			return AcnetErrors.SAV_RST_SSDE;
		}
	}


	@Override
	public void jobCompleted(DaqJob job, int reason)
	{
        numJobCompleted++;

		// only looking for BigSave completion here,
		// nothing for other jobs
		if (bigSaveJob == job) {
            numBigSaveJobCompleted++;
			// The deadman is detached first so it cannot raise an incomplete-save alert for a save
			// that finished.
			bigSaveJobWake.deleteObserver(this);
			bigSaveJobWake = null;
			bigSaveJob = null;

			clientLog.updateReport("BigSave completed");

			// Set the Save Disposition to 0, NO SAVE
			bigSaveSetting.setData(false, 0, 0, OpenAccessClientData.getRawBytes(0, 4), new Date(), false);

			// With bigSaveJob cleared, isRestartRefused now answers no, so a restart held off
			// during the save can go ahead.
			EngineRestart.attemptDeferredRestart();
		}
	}

	/**
	 * Answers yes while a save job is held and logs every answer.
	 */
	@Override
	public boolean isRestartRefused()
	{
		if (bigSaveJob != null) {
			clientLog.updateReport("isRestartRefused: yes");

			return true;
		}

		clientLog.updateReport("isRestartRefused: no");

		return false;
	}



	/**
	 * The deadman only alerts; each daily event picks an alias, rearms itself and starts a save.
	 * An event matching no field leaves newAlias at 0 and does nothing.
	 */
	@Override
	public void update(DataEvent event, DataEvent why)
	{
        numUpdate++;

		int newAlias = 0;

		// if the jobWake has arrived before completion, send an alert
		if (event == bigSaveJobWake) {
			// The alert leaves bigSaveJob set, so saves are still refused as busy until the job
			// completes or is aborted.
			Monitor.alertEngineMail("Incomplete scheduled BigSave", "check it out");
			return;
		}

		if (event == daySaveEvent) {
			// The 06:30 and 18:30 saves pass 1200 and the 12:30 and 22:30 saves pass 900 to
			// substituteArchiveAlias, and the result becomes the file alias.
			newAlias = SavedDataDisposition.substituteArchiveAlias(1200);
			clientLog.updateReport("BigSave daySave, next alias " + newAlias);
			// reschedule
			scheduleDailyBigSave(true, false);
		} else if (event == nightSaveEvent) {
			newAlias = SavedDataDisposition.substituteArchiveAlias(1200);
			clientLog.updateReport("BigSave nightSave, next alias " + newAlias);
			// reschedule
			scheduleDailyBigSave(false, false);
		} else if (event == midDaySaveEvent) {
			newAlias = SavedDataDisposition.substituteArchiveAlias(900);
			clientLog.updateReport("BigSave midDaySave, next alias " + newAlias);
			// reschedule
			scheduleDailyBigSave(true, true);
		} else if (event == midNightSaveEvent) {
			newAlias = SavedDataDisposition.substituteArchiveAlias(900);
			clientLog.updateReport("BigSave midNightSave, next alias " + newAlias);
			// reschedule
			scheduleDailyBigSave(false, true);
		}

		// Rescheduling happens before this attempt, so a refused or failed save still leaves the
		// next day's event armed.
		if (newAlias != 0) {
			int status = initiateBigSave(newAlias, "Scheduled BigSave");
			// Only the low 16 bits are logged, e.g. SAV_RST_INPROGRESS (-3041) logs as f41f and success as 0.
			clientLog.updateReport("InitiateBigSave, status: " +
									Integer.toHexString(status & 0xffff));
		}
	}


	/**
	 * Returns 0 or the AcnetErrors code from the alias lookup or initiateBigSave. Control writes
	 * always return 0.
	 */
	@Override
	public int beforeUserSettingData(OpenAccessClientData object, WhatDaq param, int index,
									int offset, byte[] buffer, Date newTimestamp)
	{
		if (classBugs) System.out.println("BigSav before user setting: " + object);

		int status = 0;

		if (object == bigSaveSetting) {
			// The written value is read as a four-byte integer at offset. Writing 5 requests alias
			// 5, which substituteArchiveAlias may map to another value.
			int newAlias = OpenAccessClientData.getRawInt(buffer, offset, 4);
			int newAlias2 = SavedDataDisposition.substituteArchiveAlias(newAlias);

			clientLog.updateReport("requested: " + newAlias + ", returned: " + newAlias2);

			// A lookup result of -1 rejects the write before any job is attempted.
			if (newAlias2 == -1) {
			   	return AcnetErrors.SAV_RST_OPENFAIL;
	  		}

			status = initiateBigSave(newAlias2, "Operator BigSave");
		} else if (object == bigSaveControl) {
			// !! check ACSYS STATUS
		}

		return status;
	}


	/**
	 * A setting write copies the alias of the latest started save into the reading entry. A
	 * control write aborts a running save if status now reads off.
	 */
	@Override
	public int afterUserSettingData(OpenAccessClientData object, WhatDaq param, int index,
									int offset, byte[] buffer, Date newTimestamp)
	{
		if (classBugs) System.out.println("BigSav after user setting: " + object);

		int status = 0;

		if (object == bigSaveSetting) {
			// Write back the Save Disposition Alias
			bigSaveReading.setData(false, 0, 0, OpenAccessClientData.getRawBytes(bigSaveAlias, 4), new Date(), true);
		} else if (object == bigSaveControl) {
            numBigSaveControl++;

			try {
				boolean going = bigSaveStatus.isOn();
				clientLog.updateReport("bigSaveControl, going: " + going);

				// The abort undoes initiateBigSave's state: deadman detached, job stopped and
				// cleared, reading reset to zero, then the deferred restart retried now that
				// restarts are no longer refused.
				if (!going && (bigSaveJob != null)) {
                    numBigSaveAborted++;
					clientLog.troubleReport("aborting save");
					bigSaveJobWake.deleteObserver(this);
					bigSaveJobWake = null;
					bigSaveJob.stop();
					bigSaveJob = null;
					bigSaveReading.setData(false, 0, 0, OpenAccessClientData.getRawBytes(0, 4), new Date(), true);

					EngineRestart.attemptDeferredRestart();
				}
			} catch (Exception e) {
				// An exception from the status read or the abort steps is logged, and the call
				// still returns 0.
				clientLog.troubleReport("afterUserSettingData, " + e);
			}
		}
		return status;
	}



	/**
	 * Refreshes the time entry just before a read returns it, and only while a save runs, so
	 * readers see live elapsed milliseconds. After the save ends the last value stays. The int
	 * cast holds up to about 24.8 days of milliseconds.
	 */
	@Override
	public int beforeReturningData (DataEvent event, OpenAccessClientData object, WhatDaq param, int index, Date when)
	{
		if (classBugs) System.out.println("BigSav before read: " + object);

		if (object == bigSaveTime) {
			if (bigSaveJob != null) {
				long timeSpent = (new Date()).getTime() - bigSaveTimeCount;
				bigSaveTime.setData(false, 0, 0, OpenAccessClientData.getRawBytes((int) timeSpent, 4), new Date(), false);
			}
		}
		return 0;
	}


	/** Turns on or off class debugging
	 * @param bugs TRUE = turn on debugging output
	 */
    public static void setClassBugs(boolean bugs)
    {
        classBugs = bugs;
    }

	/** Determines whether class debugging is on or off
	 * @return TRUE = debugging is on
	 */
    public static boolean isClassBugs()
    {
        return classBugs;
    }


	/** Return is a string with information about various components in this object
	 * @param deviceEntries
	 * @param deviceDetails
	 * @param deviceStats
	 * @param propertyMaps
	 * @param propCacheEntries
	 * @param includeStats TRUE = include the report statistics
	 * @param useCurrentAcceleratorDialup
	 * @param valueCache
	 * @return debug string
	 */
    public static String dumpPools(boolean deviceEntries, boolean deviceDetails,
                                    boolean deviceStats, boolean propertyMaps,
                                    boolean propCacheEntries, boolean includeStats,
                                    boolean useCurrentAcceleratorDialup, boolean valueCache)
    {
        // Builds a CRLF-separated report: optional statistics, the repository entry list, then the
        // four daily events. Each per-instance section is skipped when no instance exists yet.
        StringBuffer description = new StringBuffer();

        description.append("OpenAccessClient Schsav[entries][details][stats]:");

        if (includeStats)
            description.append("\r\n" + reportStatistics());

		if (thisClient != null)
            description.append("\r\n" + thisClient.getClientRepository().listEntries(
				true, valueCache, valueCache, valueCache));

		if (thisClient != null)
            description.append("\r\n\tdaySaveEvent: " + thisClient.daySaveEvent);

		if (thisClient != null)
            description.append("\r\n\tmidDaySaveEvent: " + thisClient.midDaySaveEvent);

		if (thisClient != null)
            description.append("\r\n\tnightSaveEvent: " + thisClient.nightSaveEvent);

		if (thisClient != null)
            description.append("\r\n\tmidNightSaveEvent: " + thisClient.midNightSaveEvent);

		description.append("\r\n");

        return description.toString();
    }

    public static String reportStatistics()
    {
        // This call counts itself first, so the report always shows numReportStatistics of at
        // least 1.
        ++numReportStatistics;

        StringBuffer description = new StringBuffer();

        description.append("\r\nOpenAccessClientStub Schsav:");

        if (numDownloadComplete != 0)
            description.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);

        if (numInitiateBigSave != 0)
            description.append("\r\n\tnumInitiateBigSave: " + numInitiateBigSave);

        if (numBusyRefused != 0)
            description.append("\r\n\tnumBusyRefused: " + numBusyRefused);

        if (numBigSaveOffRefused != 0)
            description.append("\r\n\tnumBigSaveOffRefused: " + numBigSaveOffRefused);

        if (numJobStartFail != 0)
            description.append("\r\n\tnumJobStartFail: " + numJobStartFail);

        if (numJobCreationFail != 0)
            description.append("\r\n\tnumJobCreationFail: " + numJobCreationFail);

        if (numBigSaveControl != 0)
            description.append("\r\n\tnumBigSaveControl: " + numBigSaveControl);

        if (numBigSaveAborted != 0)
            description.append("\r\n\tnumBigSaveAborted: " + numBigSaveAborted);

        if (numJobCompleted != 0)
            description.append("\r\n\tnumJobCompleted: " + numJobCompleted);

        if (numBigSaveJobCompleted != 0)
            description.append("\r\n\tnumBigSaveJobCompleted: " + numBigSaveJobCompleted);

        if (numUpdate != 0)
            description.append("\r\n\tnumUpdate: " + numUpdate);

        if (lastClearedStatistics != null)
            description.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

        if (numReportStatistics != 0)
            description.append("\r\n\tnumReportStatistics: " + numReportStatistics);

        return description.toString();
    }

    public static void clearStatistics()
    {
        // Records the reset time, which reportStatistics shows from then on.
        lastClearedStatistics = new Date();
        numDownloadComplete = 0;
        numInitiateBigSave = 0;
        numBusyRefused = 0;
        numBigSaveOffRefused = 0;
        numJobStartFail = 0;
        numJobCreationFail = 0;
        numBigSaveControl = 0;
        numBigSaveAborted = 0;
        numJobCompleted = 0;
        numBigSaveJobCompleted = 0;
        numUpdate = 0;
    }

}
