/*
 * Serves device readings as they stood at one logger timestamp, LjAcnet.ljTimestamp, instead of
 * live values. The constructor attaches this object to every new repository entry and to a 10 s
 * timer event. When an entry is read, beforeReturningData checks whether it already holds data
 * stamped with ljTimestamp. If not, refreshRepository sorts the entries, marks the ones it can
 * fetch as pending and runs a local data-logger job, blocking until it ends.
 * LoggerCallback.plotData then fills each entry with the logged point closest to that timestamp,
 * and the timer event drops entries left unread for over 15 s.
 */
package gov.velvetro.controls.daq.oac.clients.ljoac;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DaqEngineTerminalOutputDisposition;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.db.DeviceNameIndex;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.DataConstructorObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Observer of entry construction, timer events, reads and user settings for the "LJOAC" client;
 * all state used by dumpPools and reportStatistics is static and shared by every instance.
 */
public class Ljoac extends OpenAccessClientStub  implements DataConstructorObserver, DataEventObserver, BeforeReadObserver, AfterUserSettingObserver {

    /**
     * When true, the methods below print trace lines to standard output.
     */
    private static boolean classBugs = false;

	// these stats are for dumpPools
	private static int numReportStatistics = 0;
	/**
	 * Set only by clearStatistics; while null, reportStatistics omits the line.
	 */
	private static Date lastClearedStatistics = null;
	private static int numDataConstructor = 0;
	private static int numDecertifyRepository = 0;
	private static int numRefreshRepository = 0;
	private static int numDownloadComplete = 0;

	// current instance, used by dumpPools
	private static Ljoac thisClient = null;
	
	/**
	 * Fires every 10 000 ms; update uses it to prune entries not read within 15 000 ms.
	 */
	private DeltaTimeEvent removeInactiveEntriesEvent;
	
	/**
	 * Entry for G:OAC022, which beforeReturningData lets through without any logger check.
	 */
	private OpenAccessClientData heartbeatReading = null;

	// monitor Z:LJOAC to detect clearing of OpenAccessClientRepository
	private OpenAccessClientData resetData = null;

	/**
	 * thisClient is overwritten on each construction, so dumpPools reports on the most recently
	 * built instance.
	 */
	public Ljoac(OpenAccessClient client) {
		super(client);

		// store current instance here for dump pools method
		thisClient = this;
		
		//Create the replier.
		new LjAcnetReplier( this );
		
		// observe new entries as they are constructed
		getClientRepository().addConstructorObserver(this);

		// create and attach the DataEventObserver (currently this) for monitoring a "repository" for
		// no longer used entries.
		removeInactiveEntriesEvent = new DeltaTimeEvent(10000L, false);
		removeInactiveEntriesEvent.addObserver(this);
	}

	/**
	 * Builds a new instance on every call, wrapping the host's "LJOAC" client.
	 */
	public static Ljoac getLjoac() {
		OpenAccessClient client = OpenAccessHost.getClient("LJOAC");
		Ljoac ljoac = new Ljoac(client);
		return ljoac;
	}

	/**
	 * getClientDownloadSource
	 * as an ljoac, there is nothing to download; we are already present
	 */
	@Override
	public DataSource getClientDownloadSource() {
		// Null means there is no download source for this client.
		return null;
	}

	/**
	 * clientDownloadCompete
	 * as an ljoac, there is nothing to download; we are already present
	 */
	@Override
	public void clientDownloadComplete(boolean ok) {
		// Runs each time a download completes, so resetData is replaced rather than added to.
		numDownloadComplete++;
		if (classBugs) System.out.println("clientDownloadComplete");		

		// watch Z:LJOAC to detect clearing of OpenAccessClientRepository
		if (resetData != null) resetData.removeObserver(this);
		// The observer is detached from the old entry first so that repeated completions do not
		// leave it observing more than one Z:LJOAC entry.
		resetData =  getClientRepository().getClientData("Z:LJOAC", 3);
		if (resetData != null) resetData.addObserver(this);

		// heartbeat reading; no observer attached
		heartbeatReading =  getClientRepository().getClientData("G:OAC022", 12);
	}	

	/**
	 * dataConstructor
	 * attach this as observer of each newly constructed entry.
	 */
	@Override
	public void dataConstructor(OpenAccessClientData data, WhatDaq whatDaq) {
		// Registering here ensures that every entry created later reports its reads and settings
		// back to this object.
		numDataConstructor++;
		if (classBugs) System.out.println("dataConstructor for "+whatDaq);
		data.addObserver(this);
	}

	/**
	 * beforeReturningData
	 * intercepts a notify from the readyData method; entries not yet filled
	 * from the logger trigger a refresh of the repository.
	 */
	@Override
	public int beforeReturningData(DataEvent e, OpenAccessClientData data, 
			WhatDaq whatDaq, int status, Date lastSet) {

		// Z:LJOAC itself is not collected from the logger
		if (data.getDevice().getDeviceName().equals( "Z:LJOAC" ) ) return 0;

		// Identity comparison: only the exact entry fetched in clientDownloadComplete is exempt.
		if (data == heartbeatReading ) return 0;

		// expected path: data is from a logger
		if (data.getLastSet().getTime() == LjAcnet.ljTimestamp) return status;

		// Stale entry: properties 12, 13 and 4 can be fetched from the logger, and any entry with
		// a nonzero status is also refreshed. Example: a read of property 12 whose lastSet is not
		// ljTimestamp triggers a refresh and returns 0.
		if (    (whatDaq.getPropertyIndex() == 12)
			 || (whatDaq.getPropertyIndex() == 13)
			 || (whatDaq.getPropertyIndex() == 4)
			 || (status != 0)                                           ) {
			if (classBugs) System.out.println("refreshRepository initiated by "+whatDaq);
			// Runs synchronously, so the read waits for the whole logger job to finish before
			// returning.
			refreshRepository();
			return 0;
		}
		if (classBugs) System.out.println("Set no property support; AcnetError.DAE_LMBRJK_SUPPORT beforeReturningData for "+whatDaq);
		// Stamping the entry with ljTimestamp makes it current, so later reads pass it through
		// with this error instead of retrying.
		data.setData(false, AcnetErrors.DAE_LMBRJK_SUPPORT,
				0, null, new Date(LjAcnet.ljTimestamp), false);
		return AcnetErrors.DAE_LMBRJK_SUPPORT;
	}
	
	/**
	 * Always returns 0; the only effect is clearing the repository when the setting was made to
	 * the Z:LJOAC entry.
	 */
	@Override
	public int afterUserSettingData(OpenAccessClientData data, WhatDaq whatDaq, int status, int dataLength, byte[] setData, Date lastSet) {
		int retVal = 0;
		if (data == resetData) {
			// setting Z:LJOAC clears the repository
			if (classBugs) System.out.println("Ljoac, clearing repository on z:mirror toggle ");
			getClientRepository().clearClientDataRepository();
		}
		return retVal;
	}

	/**
	 * update an observer
	 * our implementation cares about a periodic DeltaTime event
	 * we clean up the repository, i.e. clear stale entries
	 */
	@Override
	public void update(DataEvent e, DataEvent caller) {
		// Other events this object observes, such as entry notifications, are ignored here.
		if (e == removeInactiveEntriesEvent)
		{
			// collect stale entries first, then remove them
			List<OpenAccessClientData> removeList = new LinkedList<OpenAccessClientData>();
			// Removal is deferred until this loop ends so the repository is not changed while its
			// iterator is in use.
			Iterator<OpenAccessClientData> clientDataIterator = getClientRepository().getClientDataEntries();
			long now = System.currentTimeMillis();
			while (clientDataIterator.hasNext()) {
				OpenAccessClientData data = clientDataIterator.next();
				// Example: an entry last read 16 s ago gives a difference of 16 000 > 15 000 and
				// is removed; one read 15 s ago stays.
				if ((now - data.getLastRead().getTime()) > 15000) removeList.add(data);
			}
			if (removeList.size() > 0) {
				for (OpenAccessClientData data : removeList) {
					if (classBugs) System.out.println("Ljoac, removeFromRepository: "+data);
					data.removeFromRepository();
				}
			}
		}
	}

	/**
	 * decertifyRepository
	 * we mark all entries as stale to force a refresh
	 */
	public void decertifyRepository() {
		// Keeps each entry's data and error but moves its lastSet back by one millisecond.
		// Example: T becomes T-1, which no longer equals ljTimestamp, so the next read or refresh
		// treats the entry as stale.
		numDecertifyRepository++;
		Iterator<OpenAccessClientData> clientDataIterator = getClientRepository().getClientDataEntries();
		if (classBugs) System.out.println("Ljoac, decertifyRepository");		
		while (clientDataIterator.hasNext()) {
			OpenAccessClientData data = clientDataIterator.next();
			data.setData(false, data.getDeviceError(), 
					0, null, new Date(data.getLastSet().getTime() - 1), false);
		}
	}

	/**
	 * refreshRepository
	 * begin a logger collection to get the latest readings for all entries in the repository
	 */
	public void refreshRepository() {
		// Each entry ends up in one of four states: skipped as current, restamped with its
		// existing error, marked with an error, or queued for the logger.
		numRefreshRepository++;
		List<OpenAccessClientData> addToCollectionList = new LinkedList<OpenAccessClientData>();
		Iterator<OpenAccessClientData> clientDataIterator = getClientRepository().getClientDataEntries();
		while (clientDataIterator.hasNext()) {
			OpenAccessClientData data = clientDataIterator.next();
			// already updated for the current timestamp
			if (data.getLastSet().getTime() == LjAcnet.ljTimestamp) continue;
			// Entries already known to be unsupported or nonexistent are just restamped so they
			// count as current without another fetch.
			if (    (data.getDeviceError() == AcnetErrors.DAE_LMBRJK_SUPPORT)
				 || (data.getDeviceError() == AcnetErrors.DIO_NO_SUCH)          ) {
				data.setData(false, data.getDeviceError(), 
						0, null, new Date(LjAcnet.ljTimestamp), false);
			}
			else {
				WhatDaq whatDaq = data.getDevice();
				// An entry with no device cannot be mapped to a logger name, so it is marked
				// DIO_NO_SUCH.
				if (whatDaq == null) {
					if (classBugs) System.out.println("Set (null whatDaq); AcnetError.AcnetError.DIO_NO_SUCH refreshRepository for "+data);
					data.setData(false, AcnetErrors.DIO_NO_SUCH, 
								0, null, new Date(LjAcnet.ljTimestamp), false);
					continue;
				}
				if (    (whatDaq.getPropertyIndex() == 12)
					 || (whatDaq.getPropertyIndex() == 13)
					 || (whatDaq.getPropertyIndex() == 4)    ) {

					// Only prints a warning; the entry is still queued for the logger.
					if (   (data.getDeviceError() != 0)
						&& (data.getDeviceError() != AcnetErrors.DAE_LJ_NO_DATA)  ) {
						System.out.println("refreshRepository, unexpected error 0x"+Integer.toHexString(data.getDeviceError() & 0xFFFF)+" for "+whatDaq);
					}
					addToCollectionList.add(data);
					continue;
				}
				if (classBugs) System.out.println("Set no property support; AcnetError.DAE_LMBRJK_SUPPORT refreshRepository for "+whatDaq);
				data.setData(false, AcnetErrors.DAE_LMBRJK_SUPPORT, 
						0, null, new Date(LjAcnet.ljTimestamp), false);
			}
		}
		if (classBugs) System.out.println("refreshRepository start a logger collection for list size: "+addToCollectionList.size());

		// mark entries as pending until the logger collection fills them
		for (OpenAccessClientData data : addToCollectionList) {
			if (classBugs) System.out.println("Ljoac, logger collection needed for "+data.getDevice());
			// Stamping as pending before the job starts means a nested refresh skips these entries
			// as already current.
			data.setData(false, AcnetErrors.DAE_DOWNLOAD_NODATA, 0, null, new Date(LjAcnet.ljTimestamp), false);
		}

		clientDataIterator = addToCollectionList.iterator();
		if (addToCollectionList.size() != 0) {
			try {
				PlotCallback callback = null;

				// Splits ljNode into its high and low bytes; for example, 0x0A1B gives 0x0A and
				// 0x1B.
				DataLoggerSource dataLoggerSource = DataLoggerSource.getByNode(LjAcnet.ljNode >> 8, LjAcnet.ljNode & 0xFF);
				callback = new LoggerCallback();
				DaqEngineTerminalOutputDisposition dataLoggerTerminalOutputDisposition =
					new DaqEngineTerminalOutputDisposition("kjc", true, false, true, false, false);

				DataLoggerRetrievalItem dataLoggerRetrievalItem = new DataLoggerRetrievalItem();
				String deviceName;
		                int propertyIndex;
				DataLoggerPlotRequest retrievalItem = null;	

				// create a request list for each tag needing a new value
				while (clientDataIterator.hasNext()) {
					OpenAccessClientData data = clientDataIterator.next();
					// One logger request per array element, capped at 250. Example: maxLength 40
					// with defaultLength 4 gives 10 requests for array indices 0 to 9.
					int numberDevices = data.getDevice().getMaxLength() / data.getDevice().getDefaultLength();
					if (numberDevices > 250) numberDevices = 250;
					deviceName = DeviceNameIndex.deviceIndexToName(data.getDevice().getDeviceIndex());
					propertyIndex = data.getDevice().getPropertyIndex();

					for (int arrayIndex=0; arrayIndex < numberDevices; arrayIndex++) {
						// The array index is encoded in the name so that plotData can recover it
						// with getFirstArrayIndex and write at the right offset.
						String name = DeviceRequest.toString(deviceName, propertyIndex, false, false, arrayIndex, 0);

						retrievalItem = new DataLoggerPlotRequest(name, callback);
						dataLoggerRetrievalItem.add(retrievalItem);
					}
				}

				// retrieval window of ljAccuracy seconds around the timestamp
				Date beforeDate = new Date(LjAcnet.ljTimestamp + ((long)LjAcnet.ljAccuracy * 1000));
				// Example: with ljAccuracy 5, the window runs from ljTimestamp-5000 ms (afterDate,
				// passed first) to ljTimestamp+5000 ms.
				Date afterDate = new Date(LjAcnet.ljTimestamp - ((long)LjAcnet.ljAccuracy * 1000));

				LoggerRetrievalEvent dataLoggerRetrievalEvent =
						new LoggerRetrievalEvent(afterDate, beforeDate, false, 0, 0, 0, -1, null);

				DaqJobControl dataLoggerJobControl = new DaqJobControl(null, null, null, true);

				// create the DataLoggerAcquisitionJob:
				DaqJob dataRetrievalJob = new DaqJob(
				                                        dataLoggerSource,
				                                        dataLoggerTerminalOutputDisposition,
				                                        dataLoggerRetrievalItem,
				                                        dataLoggerRetrievalEvent,
				                                        getDaqUser(),
				                                        dataLoggerJobControl
				                                         );
				dataRetrievalJob.setLocalJob();
				dataRetrievalJob.start();
				// Blocks until the logger job finishes, so the LoggerCallback calls for the queued
				// entries happen before refreshRepository returns.
				dataRetrievalJob.waitForCompletion();
			}
			catch (Exception e) {
				// If the job cannot be built or run, every queued entry is stamped
				// DAE_LMBRJK_NOT_READY so none stays in the pending state.
				e.printStackTrace();
				for (OpenAccessClientData data : addToCollectionList) {
					data.setData(false, AcnetErrors.DAE_LMBRJK_NOT_READY, 0, null, new Date(LjAcnet.ljTimestamp), false);
				}

			}	
		}
	
	}

	public static void setClassBugs(boolean bugs) {
		classBugs = bugs;
	}
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Only the stats, entries and details flags affect the output; details is passed for all three
	 * detail options of listEntries.
	 */
	public static String dumpPools(boolean pools, boolean poolstats, 
			boolean lrpools, boolean lrpoolstats, boolean entries, 
			boolean stats, boolean context, boolean details) {
		StringBuffer s = new StringBuffer();
		s.append("OpenAccessClient Ljoac[entries][details][stats]:");
		if (stats) s.append("\r\n"+reportStatistics());
		if (entries && (thisClient != null)) {
			s.append("\r\n"+thisClient.getClientRepository().listEntries(true, details, details, details));
		}
		s.append("\r\n");
		return s.toString();
	}
	
	public static String reportStatistics() {
		// Incremented before the report is built, so the count shown includes the current call;
		// counters at zero are left out.
		numReportStatistics++;
		StringBuffer s = new StringBuffer();
		s.append("\r\nOpenAccessClientStub Ljoac:");
		if (numDownloadComplete != 0)   s.append("\r\n\tnumDownloadComplete: "+numDownloadComplete);
		if (numDataConstructor != 0)    s.append("\r\n\tnumDataConstructor: "+numDataConstructor);
		if (numDecertifyRepository != 0)s.append("\r\n\tnumDecertifyRepository: "+numDecertifyRepository);
		if (numRefreshRepository != 0)  s.append("\r\n\tnumRefreshRepository: "+numRefreshRepository);
		if (lastClearedStatistics != null)  
								        s.append("\r\n\tlastClearedStatistics: "+lastClearedStatistics);
		if (numReportStatistics != 0)   s.append("\r\n\tnumReportStatistics: "+numReportStatistics);

		return s.toString();		
	}

	/**
	 * numReportStatistics is not reset here.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
		numDataConstructor = 0;
		numDecertifyRepository = 0;
		numRefreshRepository = 0;
	}

	/**
	 * Receives one call per logger request built in refreshRepository and writes the result into
	 * the matching repository entry.
	 */
	public class LoggerCallback implements PlotCallback {
		public LoggerCallback() {
		}
		
        /**
         * plotData
         * we receive logger plot data
         */
        @Override
        public void plotData(Object callbackArgs, Date reference, CollectionContext context,
                             int status, int numberPoints, long[] time, short[] trid, double[] data) {

                DataLoggerPlotRequest  plotReq  = (DataLoggerPlotRequest) callbackArgs;
		// Parses the logged name back into device, property and array index so the repository
		// entry can be looked up.
		DeviceRequest deviceRequest = new DeviceRequest(plotReq.getLoggedName());

		OpenAccessClientData accessData = 
				getClientRepository().getClientData(deviceRequest.getDeviceName(), deviceRequest.getProperty());
		if (accessData == null) {
			System.out.println("LoggerCallback, plotData no clientData for "+deviceRequest+", error: 0x"+Integer.toHexString(status & 0xFFFF));
			return;
		}

		if (classBugs) {
			if (status != 0) System.out.println("LoggerCallback, plotData for "+deviceRequest+", error: 0x"+Integer.toHexString(status & 0xFFFF));
		}
		// A logger error is stored as the entry's status and stamped with ljTimestamp, so the
		// entry is treated as current.
		if (status != 0) {
			accessData.setData(false, status, 0, null, new Date(LjAcnet.ljTimestamp), false);
			return;
		}

		// use the data point "closest" to the event time
		int bestValueIndex = 0;
		long bestValueDelta = Long.MAX_VALUE;
		// ljTimestamp is multiplied by 1000 to match the units of the time[] values it is compared
		// against.
		long logTime = LjAcnet.ljTimestamp * 1000;
		for (int i=0; i < numberPoints; i++) {
			// Strict less-than keeps the earliest of equally close points. Example: if the points
			// are 3 and 2 units from logTime, index 1 wins.
			if (Math.abs(time[i] - logTime) < bestValueDelta) {
				bestValueIndex = i;
				bestValueDelta = Math.abs(time[i] - logTime);
			}
		}
		WhatDaq whatDaq = accessData.getDevice();
		if (whatDaq == null) {
			if (classBugs) System.out.println("LoggerCallback, plotData no whatDaq for "+deviceRequest+", clientData: "+accessData);
			accessData.setData(false, AcnetErrors.DAE_NO_CLIENT, 0, null, new Date(LjAcnet.ljTimestamp), false);
			return;
		}

		if (numberPoints == 0) {
			if (classBugs) System.out.println("LoggerCallback, plotData no points for "+deviceRequest);
			// Only array index 0 records DAE_LJ_NO_DATA, so an empty result for a later element
			// cannot overwrite data already written for the entry.
			if (deviceRequest.getFirstArrayIndex() != 0) return;
			accessData.setData(false, AcnetErrors.DAE_LJ_NO_DATA, 0, null, new Date(LjAcnet.ljTimestamp), false);
			return;
		}
		if (classBugs) System.out.println("LoggerCallback plotData, for "+deviceRequest+", numberPoints: "+numberPoints+", bestIndex: "+bestValueIndex);
		try {
			byte[] bytes = null;
			// Property 4 values are rebuilt as an integer in an AcnetMessage, and the first
			// defaultLength bytes are copied out; other properties go through the device's
			// unscaling.
			if (whatDaq.getPropertyIndex() == 4) {
				// re-create the raw "bytes" from the value
				AcnetMessage am = new AcnetMessage(4);
				am.putNextInt((int) data[bestValueIndex]);
				bytes = new byte[ whatDaq.getDefaultLength() ];
				for (int i=0; i < whatDaq.getDefaultLength(); i++) bytes[i] = am.getNextByte();
			}
			else {
				bytes = whatDaq.getScaling().unscaleRaw( new Double(data[bestValueIndex]), whatDaq.getDefaultLength() );
			}
			// Byte offset is element size times array index. Example: index 3 with defaultLength 4
			// writes at offset 12.
			accessData.setData(false, 0, 
					(whatDaq.getDefaultLength() * deviceRequest.getFirstArrayIndex()), bytes, new Date(LjAcnet.ljTimestamp), false);
		}
		catch (Exception e) {
			// A failure to encode the value marks the entry DIO_SCALEFAIL so it still gets a
			// status stamped with ljTimestamp.
			System.out.println("Ljoac plotData exception for "+whatDaq+", bestValue: "+data[bestValueIndex]);
			e.printStackTrace();
			accessData.setData(false, AcnetErrors.DIO_SCALEFAIL, 0, null, new Date(LjAcnet.ljTimestamp), false);
		}
	}

    }
}
