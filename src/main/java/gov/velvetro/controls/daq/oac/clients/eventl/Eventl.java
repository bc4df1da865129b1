/*
 * Clock-event open access client that publishes per-event timing into repository items. The first
 * clientDownloadComplete builds one ClockEntry for each of the 256 event numbers and starts
 * observing them from the accelerator source. From then on, each event writes time-in-supercycle
 * and event-sum values, and for two events a since-previous delta. Readers of an entry's since
 * item get a value recomputed just before the read. Supercycle clock errors go to a
 * "G:<prefix>00ERR" item. For prefix "E" only, a helper republishes a slowly changing reading on
 * eight clock events. Counters and the last-constructed client are static, so they are shared by
 * every instance.
 */
package gov.velvetro.controls.daq.oac.clients.eventl;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataLoggerClientLoggingDisposition;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.ClockEventDecoder;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.EventDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.snap.SuperCycleClockErrorObserver;
import gov.velvetro.controls.daq.snap.TimeStamper;

import java.util.Date;

public class Eventl extends OpenAccessClientStub implements SuperCycleClockErrorObserver
{
	/**
	 * Switches the diagnostic console prints in this file on and off.
	 */
	private static boolean					classBugs = false;
	/**
	 * Static, so counts from every instance are summed; clearStatistics resets all of them except
	 * numStub and numReportStatistics.
	 */
	private static int						numReportStatistics = 0, numStub = 0, numDownloads = 0, numDownloadComplete = 0, numActivation = 0, numTermination = 0, numClockUpdate = 0, numSuperCycleError = 0, numBeforeReturningData = 0;
	private static String					lastConstructorException = null;
	/**
	 * Last constructed instance; dumpPools and PreviousMDAT56 reach the client through it.
	 */
	private static Eventl					thisClient = null;
	/**
	 * Static and shared by all entries: it becomes true on the first update of event 0 and is
	 * never cleared, and until then no entry publishes anything.
	 */
	private static boolean					haveSeenSuperCycle = false;
	private static Date						lastClearedStatistics = null, clientActivationDate = null;

	/**
	 * One entry per event number 0..255, so the & 0xff in ClockEntry never truncates.
	 */
	public static final int					NUM_CLOCK_EVENTS = 256;

	/**
	 * Stays null until the first clientDownloadComplete.
	 */
	private ClockEntry[]					clockEntries = null;
	/**
	 * Keeps the setup in clientDownloadComplete to a single run even if downloads complete again.
	 */
	private boolean							initialDownload = true;
	private EventDataItem					watchClockItem = null;
	private OpenAccessClientReadingSettingData	superCycleErrorData = null;
	private DataLoggerClientLoggingDisposition	clientLogger = null;
	/**
	 * namePrefix is embedded in every device name (for example "G:H00ERR"); loggerSuffix selects
	 * the logger.
	 */
	private String							namePrefix, loggerSuffix, clientName;

	public Eventl(OpenAccessClient driver, String prefix, String suffix)
	{
		super(driver);

		thisClient = this;
		clientName = thisClient.clientName;
		namePrefix = prefix;
		loggerSuffix = suffix;
		clientActivationDate = new Date();
		numStub++;

		//	Locate client-specific logger.
		//	Later all clock sum, supercycle, since publications go through this.

		try
		{
			// The logger is named "Event" plus the suffix, for example "EventH"; if lookup throws,
			// clientLogger stays null and is still passed to the later setDataAndLog calls.
			setClientLogger("Event" + loggerSuffix);
			clientLogger = getClientLogger();
		}
		catch(Exception e)
		{
			System.out.println(thisClient + ", cannot locate logger: " + "Event" + loggerSuffix);
		}
	}

	@Override
	public DataSource getClientDownloadSource()
	{
		return null;
	}

	@Override
	public void clientDownloadComplete(boolean fromFile)
	{
		numDownloadComplete++;
		if(classBugs)
			System.out.println("Event, clientDownloadComplete()");

		if(!initialDownload)
			return;

		initialDownload = false;

		watchClockItem = new EventDataItem();
		watchClockItem.setUsage("Event OAC");
		watchClockItem.suppressRMI();

		clockEntries = new ClockEntry[NUM_CLOCK_EVENTS];

		// Each entry is registered under its own ClockEvent, so watchClockItem delivers that
		// event's updates to that entry's update().
		for(int trav = 0; trav < NUM_CLOCK_EVENTS; trav++)
		{
			clockEntries[trav] = new ClockEntry(trav);
			watchClockItem.add(clockEntries[trav].clockEvent, clockEntries[trav]);
		}
		watchClockItem.startObserving(new AcceleratorSource(), 0L);
		// Fetched before registering with TimeStamper so that supercycle error callbacks can find
		// it.
		superCycleErrorData = (OpenAccessClientReadingSettingData)getClientRepository().getClientData("G:" + namePrefix + "00ERR", 12);
		TimeStamper.addSupercycleClockErrorObserver(this);
		
		// Only prefix "E" gets the helper; Eventh passes "H", so it never creates one.
		if(namePrefix.equals("E"))
			new PreviousMDAT56();
	}

	@Override
	public void superCycleClockError(int newValue)
	{
		numSuperCycleError++;
		if(superCycleErrorData != null)
		{
			try
			{
				superCycleErrorData.setDataAndLog(clientLogger, false, 0, 0, newValue, new Date(), false);
			}
			catch(Exception e)
			{
				System.out.println("Event, set supercycle error " + e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike superCycleClockError, packs the value into a 4-byte message, stamps it with the
	 * caller's date, and lets exceptions propagate.
	 */
	public void superCycleError(int newValue, Date lastEvent)
	{
		numSuperCycleError++;
		AcnetMessage	am = new AcnetMessage(4);

		am.putNextInt(newValue);
		if(superCycleErrorData != null)
			superCycleErrorData.setDataAndLog(clientLogger, false, 0, 0, am.getMessage(), lastEvent, false);
	}

	@Override
	public void clientActivation()
	{
		numActivation++;
	}

	@Override
	public void clientTermination()
	{
		numTermination++;
	}

	@Override
	public String clientStatistics()
	{
		return reportStatistics();
	}

	@Override
	public int getClientFastTimePlotClassCode(OpenAccessClientData repositoryData)
	{
		// Fixed codes returned whatever repositoryData is passed.
		return 18;
	}

	@Override
	public int getClientSnapShotPlotClassCode(OpenAccessClientData repositoryData)
	{
		return 15;
	}

	/**
	 * Only dQueue is consulted; cQueue is ignored, and null is returned when dQueue is false.
	 */
	public String clientDumpPool(boolean cQueue, boolean dQueue)
	{
		if(dQueue)
			return clientStatistics();
		return null;
	}

	/**
	 * Samples I:VMDT56 every 66 ms and remembers its last two distinct values. On any of eight
	 * clock events it writes to G:PMDT56 the value chosen as belonging to the preceding cycle.
	 */
	private class PreviousMDAT56 implements ReadingCallback, DataEventObserver
	{
		private static final int	NUM_EVENTS = 8;
		/**
		 * The first two event updates are discarded after startup before anything is published.
		 */
		private int					skipCount = 2;
		private OpenAccessClientReadingSettingData	previousMDat56Data = null;

		private int[]				events = {0x20, 0x21, 0x23, 0x29, 0x2a, 0x2b, 0x2d, 0x2e};
		private ClockEvent[]		clockEvents = new ClockEvent[NUM_EVENTS];
		/**
		 * reading() and update() run from different callbacks; the reading fields they share are
		 * touched inside synchronized(this).
		 */
		private double				currentReading = 0.0, previousReading = 0.0, cycleReading = 0.0, previousCycleReading = 0.0;
		private int					currentEvent = 0, previousEvent = 0, cycleEvent = 0, previousCycleEvent = 0;
		private long				currentReadingTime = 0L, previousReadingTime = 0L, cycleReadingTime = 0L, previousCycleReadingTime = 0L;
		private long				currentEventTime = 0L, previousEventTime = 0L;

		public PreviousMDAT56()
		{
			previousMDat56Data = (OpenAccessClientReadingSettingData)getClientRepository().getClientData("G:PMDT56", 12);
			if(previousMDat56Data == null)
				System.out.println("PreviousMDAT56, cannot locate device");

			for(int trav = 0; trav < NUM_EVENTS; trav++)
			{
				clockEvents[trav] = new ClockEvent(events[trav]);
				clockEvents[trav].addObserver(this);
			}

			//	Start a local job reading I:VMDT56 every 66 ms.

			try
			{
				AcceleratorDevicesItem	adi = new AcceleratorDevicesItem();

				adi.addDevice(new AcceleratorDevice("I:VMDT56"));
				// DelegatingCallbackDisposition(this) routes each sample to reading() below; if
				// any step throws, the error is printed and an alert mail sent, while the clock
				// observers registered above stay in place.
				DaqJob			di = new DaqJob(new AcceleratorSource(), new DelegatingCallbackDisposition(this), adi,
						new DeltaTimeEvent(66L), thisClient.getDaqUser(), new DaqJobControl(null, null, null, true));
				di.setLocalJob();
				di.start();
				di.waitForCompletion();
			}
			catch(Exception e)
			{
				System.out.println("PreviousMDAT56 job.start failed " + e);
				e.printStackTrace();
				Monitor.alertEngineMail("PreviousMDAT56", "job failed");
			}
		}

		@Override
		public void reading(WhatDaq whatDaq, int pendNumber, int status, Date when, CollectionContext daqContext, double reading)
		{
			// Failed samples are dropped, so the last good value is kept.
			if(status != 0)
			{
				if(classBugs)
					System.out.println("PreviuousMDAT56 reading error: " + Integer.toHexString(status & 0xffff) + whatDaq.toString());
				return;
			}
			synchronized(this)
			{
				// Only changes are recorded: samples 5, 5, 7 leave currentReading 7 and
				// previousReading 5, so previous always holds the value before the latest change.
				if(reading != currentReading)
				{
					previousReading = currentReading;
					previousReadingTime = currentReadingTime;
					currentReading = reading;
					currentReadingTime = when.getTime();
					if(classBugs)
						System.out.println("PreviousMDAT56, now: " + currentReading + ", was: " + previousReading + ", from: " +
								new Date(previousReadingTime) + ", at: " + when + ", " + when.getTime());
				}
			}
		}

		@Override
		public void update(DataEvent observed, DataEvent when)
		{
			boolean		differ = false;
			int			index = -1;

			// Identifies which of the eight ClockEvents fired by object identity; index picks the
			// matching event code.
			for(index = 0; index < NUM_EVENTS; index++)
				if(observed == clockEvents[index])
					break;
			if(index < 0)
			{
				System.out.println("PreviousMDAT56, cannot locate event " + currentEvent);
				return;
			}
			previousEvent = currentEvent;
			previousEventTime = currentEventTime;
			currentEvent = events[index];
			currentEventTime = when.getDate().getTime();

			// Compared before cycleReading is refreshed below; differ only gates the diagnostic
			// print.
			if((cycleReading != currentReading) || (previousEvent != currentEvent))
				differ = true;

			synchronized(this)
			{
				// Uses wall-clock time, not the event time. If the value changed at 10.0 s and the
				// event is handled at 10.4 s, 400 < 1000, so the change is treated as the new
				// cycle's and previousReading is published. Handled at 12.0 s, currentReading is
				// published.
				if((System.currentTimeMillis() - currentReadingTime) < 1000L)
				{
					cycleReading = previousReading;
					cycleReadingTime = previousReadingTime;
				}
				else
				{
					cycleReading = currentReading;
					cycleReadingTime = currentReadingTime;
				}
			}
			cycleEvent = previousEvent;

			//	After our first reading in a run after a long idle time,
			//	the differring event sequence cached values are unreliable.
			//	Wait a few seconds before grabbing and retaining them.

			if(skipCount > 0)
			{
				skipCount--;
				return;
			}

			if(previousMDat56Data != null)
			{
				try
				{
					// Stamped with the time of handling, not with the event's own date.
					previousMDat56Data.setDataAndLog(clientLogger, false, 0, 0, cycleReading, new Date(), false);
				}
				catch(Exception e)
				{
					System.out.println("Event, set previousMDat56Data " + e);
					e.printStackTrace();
				}
			}

			if(differ && classBugs)
			System.out.println("\tOn receipt of event 0x" + Integer.toHexString(events[index] & 0xff) + ", establish reading of " +
					cycleReading + " from previous event 0x" + Integer.toHexString(cycleEvent & 0xff) + " at " +
					when.getDate() + ", " + when.getDate().getTime() + "\r\n\t\t(ev-rd): " + (when.getDate().getTime() - cycleReadingTime) +
					", (now-rd): " + (System.currentTimeMillis() - cycleReadingTime) +
					", (now-current): " + (System.currentTimeMillis() - currentReadingTime));
		}
	}

	/**
	 * Holds the three items for one event number. As DataEventObserver it publishes on each
	 * occurrence; as BeforeReadObserver on the since item, it refreshes that value just before a
	 * read.
	 */
	private class ClockEntry implements DataEventObserver, BeforeReadObserver
	{
		private int					eventNumber;
		private String				supercycleName, sumName, sinceName;
		private OpenAccessClientData	supercycleClockData, sumClockData, sinceClockData;
		private ClockEvent			clockEvent;
		private Date				lastEvent = null;
		private int					countClockUpdate = 0, countBeforeReturningData = 0;
		/**
		 * Set only for events 0xc and 0xf, the two whose since-previous delta is logged on each
		 * event.
		 */
		private boolean				doLogSinceDifference = false;

		public ClockEntry(int event)
		{
			eventNumber = event;
			String						prefix = "G:" + namePrefix;

			if(eventNumber < 0x10)
				prefix += "0";

			if(eventNumber == 0xc)
				doLogSinceDifference = true;
			if(eventNumber == 0xf)
				doLogSinceDifference = true;
			
			//	Establish each: some are logged, others are returned.

			supercycleName = sumName = sinceName = prefix;
			// The hex digits follow the prefix, with a zero pad added below 0x10 and in lower
			// case: with prefix "H", event 5 gives "G:H05SCT" and event 0x1a gives "G:H1aSCT".
			prefix = Integer.toHexString(eventNumber & 0xff);
			sinceName += prefix + "SNC";
			supercycleName += prefix + "SCT";
			sumName += prefix + "SUM";

			// Each item starts at zero, stamped with the client's activation date; am is rewound
			// with setPutIndex(0) before its second use.
			AcnetMessage					am = new AcnetMessage(4);

			try
			{
				sinceClockData = getClientRepository().getClientData(sinceName, 12);
				supercycleClockData = getClientRepository().getClientData(supercycleName, 12);
				sumClockData = getClientRepository().getClientData(sumName, 12);

				sinceClockData.setAlarmScanWhenMonitored(true);
				supercycleClockData.setAlarmScanWhenMonitored(true);
				sumClockData.setAlarmScanWhenMonitored(true);
				// Only the since item gets this entry as its before-read observer.
				sinceClockData.addObserver(this);

				am.setPutIndex(0);
				am.putNextInt(0);
				supercycleClockData.setData(false, 0, 0, am.getMessage(), clientActivationDate, false);

				am.setPutIndex(0);
				am.putNextInt(0);
				sinceClockData.setData(false, 0, 0, am.getMessage(), clientActivationDate, false);

				AcnetMessage	am1 = new AcnetMessage(4);
				am1.putNextInt(0);
				sumClockData.setData(false, 0, 0, am1.getMessage(), clientActivationDate, false);

				//	Also establish the clock event object and just to validate its presence
				//	establish a lastEvent date object.

				clockEvent = new ClockEvent(eventNumber);
				// Epoch start stands in until the first event, so a since read before then yields
				// the reading time in epoch milliseconds cast to int.
				lastEvent = new Date(0L);
			}
			catch(Exception e)
			{
				// The stack trace is printed only while no earlier failure is recorded; the entry
				// is kept with whatever fields were assigned before the throw.
				if(lastConstructorException == null)
					e.printStackTrace();
				lastConstructorException = "ConstructorException, " + sinceName + ", " + supercycleName + ", " + sumName + ", " +
						sinceClockData + ", " + supercycleClockData + ", " + sumClockData + " " + e;
				System.out.println(lastConstructorException);
			}
		}

		@Override
		public synchronized void update(DataEvent notUsed, DataEvent when)
		{
			numClockUpdate++;
			countClockUpdate++;

			AcnetMessage	am = new AcnetMessage(4);

			lastEvent = when.getDate();
			ClockEvent		ce = (ClockEvent)when;

			if(eventNumber == 0)
			{
				if(haveSeenSuperCycle)
				{
					for(int trav = 0; trav < NUM_CLOCK_EVENTS; trav++)
					{
					}
				}
				haveSeenSuperCycle = true;
			}
			if(haveSeenSuperCycle)
			{
				am.setPutIndex(0);
				// The cast keeps the low 32 bits of the time in the supercycle.
				int	ttt = (int)(ce.timeInSuperCycle() & 0xffffffff);
				am.putNextInt(ttt);
				supercycleClockData.setDataAndLog(clientLogger, false, 0, 0, am.getMessage(), lastEvent, false);

				AcnetMessage	am1 = new AcnetMessage(4);
				if(classBugs)
					System.out.println(ClockEntry.this + "\r\n\tclockEvent.eventSum(): " + ce.eventSum() + ", clipped: " + (ce.eventSum() & 0x7fffffffL));
				// Masking keeps 31 bits, so the published sum is never negative: 0x80000005
				// becomes 5.
				am1.putNextInt((int)(ce.eventSum() & 0x7fffffffL));
				sumClockData.setDataAndLog(clientLogger, false, 0, 0, am1.getMessage(), lastEvent, false);

				if(doLogSinceDifference)
				{
					// Milliseconds since the previous occurrence, as reported by
					// ClockEventDecoder; deltas of 0x42 or 0x43 (66 or 67 ms) are not logged, and
					// am1 is rewound before reuse.
					int	delta = (int)(lastEvent.getTime() - ClockEventDecoder.millisPreviousEvent(eventNumber));
					if((delta != 0x42) && (delta != 0x43))
					{
						am1.setPutIndex(0);
						am1.putNextInt(delta);
						sinceClockData.setDataAndLog(clientLogger, false, 0, 0, am1.getMessage(), lastEvent, false);
						if(classBugs)
							System.out.println("event: " + eventNumber + ", since: " + delta);
					}
				}
			}
		}

		@Override
		public int beforeReturningData(DataEvent dataEvent, OpenAccessClientData oacData, WhatDaq whatDaq, int pendingRequestId, Date readingTime)
		{
			numBeforeReturningData++;
			countBeforeReturningData++;

			//	Mostly forget supercycle and sum entries: they should be kept live
			//	whether or not they're read.

			AcnetMessage	am = new AcnetMessage(4);

			// Only the since item is rewritten: an event at 10.000 s read at 10.250 s gives 250,
			// stamped with the event's date; the return value is 0 in every case.
			if(oacData == sinceClockData)
			{
				am.setPutIndex(0);
				int				ttt = (int)(readingTime.getTime() - lastEvent.getTime());
				am.putNextInt(ttt);
				sinceClockData.setData(false, 0, 0, am.getMessage(), lastEvent, false);
			}
			return 0;
		}

		@Override
		public String toString()
		{
			StringBuffer	sb = new StringBuffer();
			// One line per entry in the dumpPools listing.
			sb.append(sumName + ", " + eventNumber + ", " + lastEvent + ", clockUpdates: " + countClockUpdate + ", reads: " + countBeforeReturningData);
			return sb.toString();
		}
	}

	public static boolean isClassBugs()
	{
		return classBugs;
	}

	public static void setClassBugs(boolean newClassBugs)
	{
		classBugs = newClassBugs;
	}

	/**
	 * Of the flags, only stats, clients and verbose affect the output.
	 */
	public static String dumpPools(boolean cQueue, boolean dQueue, boolean removeCompleted, boolean pollNow, boolean clients, boolean stats, boolean reset, boolean verbose)
	{
		StringBuffer				sb = new StringBuffer();

		sb.append("OpenAccessClient Event[entries][details][stats]:");

		if(stats)
			sb.append("\r\n" + reportStatistics());

		if(clients && (thisClient != null))
		{
			sb.append("\r\nRemember, most of the data repository updated only on a read");
			sb.append("\r\n" + thisClient.getClientRepository().listEntries(true, verbose, verbose, verbose));
			// clockEntries is read here, so it must already have been built by
			// clientDownloadComplete.
			for(int trav = 0; trav < NUM_CLOCK_EVENTS; trav++)
				sb.append("\r\n" + thisClient.clockEntries[trav]);
		}

		sb.append("\r\n");
		return sb.toString();
	}

	public static String reportStatistics()
	{
		// Incremented before the report is built, so the printed count includes this call.
		numReportStatistics++;
		StringBuffer				sb = new StringBuffer();

		sb.append("\r\nOpenAccessClientStub Event:");
		if(numStub != 0)
			sb.append("\r\n\tnumStub: " + numStub);
		if(numDownloads != 0)
			sb.append("\r\n\tnumDownloads: " + numDownloads);
		if(numDownloadComplete != 0)
			sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if(numActivation != 0)
			sb.append("\r\n\tnumActivation: " + numActivation);
		if(numTermination != 0)
			sb.append("\r\n\tnumTermination: " + numTermination);
		if(numClockUpdate != 0)
			sb.append("\r\n\tnumClockUpdate: " + numClockUpdate);
		if(numBeforeReturningData != 0)
			sb.append("\r\n\tnumBeforeReturningData: " + numBeforeReturningData);
		if(numSuperCycleError != 0)
			sb.append("\r\n\tnumSuperCycleError: " + numSuperCycleError);
		if(lastConstructorException != null)
			sb.append("\r\n\tlastConstructorException: " + lastConstructorException);
		if(lastClearedStatistics != null)
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if(numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		return sb.toString();
	}

	/**
	 * numStub and numReportStatistics are left untouched.
	 */
	public static void clearStatistics()
	{
		lastClearedStatistics = new Date();

		numDownloads = 0;
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
		numClockUpdate = 0;
		numBeforeReturningData = 0;
		numSuperCycleError = 0;
		lastConstructorException = null;
	}
}
