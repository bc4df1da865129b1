/*
 * Turns a data logger history fetch into a rolling plot that live readings keep extending. A
 * logger job calls jobBegin, which records its user, event and item; plotData then files each
 * fetched point into a per-name DeviceHistory. jobEnd closes the fetch, starts a live acquisition
 * job for the same logged names, subscribes to plotEvent and makes a first report over the fetched
 * window. After that, reading and setting add points through logValue, and each plotEvent update
 * trims and reports every history over a window of the fetch's length. The static counters are
 * shared by all instances and feed reportStatistics.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.callback.SettingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.PlotDataItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class RollingHistoryPlotDisposition extends DelegatingCallbackDisposition implements ReadingCallback, SettingCallback, PlotCallback,
		DaqJobStatusInterface, DataEventObserver, RollingHistoryCallback {
	private static final long serialVersionUID = 1L;

	/**
	 * Debug switch shared by every instance; when true, most methods print a trace line.
	 */
	private static transient boolean classBugs = false;

	/**
	 * Call counters for reportStatistics; only nonzero ones are printed, and clearStatistics
	 * resets them.
	 */
	private static transient int numJobBegin = 0;
	private static transient int numJobBeginNoFetch = 0;
	private static transient int numJobEnd = 0;
	private static transient int numJobEndNoFetch = 0;
	private static transient int numPlotData = 0;
	private static transient int numPlotDataException = 0;
	private static transient int numPlotDataNoFetch = 0;
	private static transient int numRollingHistory = 0;
	private static transient int numStartCollectionJob = 0;
	private static transient int numStartCollectionJobException = 0;
	private static transient int numStopCollectionJob = 0;
	private static transient int numStopCollectionJobException = 0;

	/**
	 * Time of the last clearStatistics call, or null if it has never run.
	 */
	private static Date lastClearedStatistics = null;
	private static transient int numReportStatistics = 0;


	private transient DataEvent collectionEvent;
	private transient DataEvent plotEvent;
	private transient RollingHistoryCallback rollingHistoryCallback;

	// source, event and item of the data logger fetch job, taken in jobBegin and reused when the live collection starts
	private transient DataLoggerSource loggerSource = null;
	private transient DeltaTimeEvent loggerEvent = null;
	private transient PlotDataItem loggerItem = null;
	/**
	 * True from construction until the first jobEnd, so only one logger fetch is ever taken in per
	 * instance.
	 */
	private transient boolean loggerFetchInProgress;

	/**
	 * Tells the job control whether a logger job is currently attached: set by jobBegin, cleared
	 * by jobEnd.
	 */
	private transient boolean isJobAttached = false;

	private transient DaqUser user = null;
	private transient DaqJob collectionJob = null;

	/**
	 * Keyed by logged name; DeviceHistory's constructor adds itself here, so creating one is
	 * enough to register it.
	 */
	private transient HashMap<String, DeviceHistory> deviceHistoryMap = new HashMap<String, DeviceHistory>();

	public RollingHistoryPlotDisposition(DataEvent collectionEvent, DataEvent plotEvent, RollingHistoryCallback rollingHistoryCallback) {
		++numRollingHistory;

		this.collectionEvent = collectionEvent;
		this.plotEvent = plotEvent;
		this.rollingHistoryCallback = rollingHistoryCallback;

		// With no callback given, this instance's own plotDataCallbacksBegin, which only prints,
		// receives the window notices.
		if (this.rollingHistoryCallback == null)
			this.rollingHistoryCallback = this;

		// Starts true so the first jobBegin is accepted as the logger fetch.
		loggerFetchInProgress = true;
	}

	public void jobBegin(DaqJob job) {
		++numJobBegin;

		// Once the fetch has ended, any later jobBegin is only counted and ignored.
		if (!loggerFetchInProgress) {
			++numJobBeginNoFetch;
			return;
		}

		if (classBugs)
			System.out.println("RollingHistoryPlotDisposition, jobBegin");

		// drop any earlier collection job before attaching to this one
		stopCollectionJob();

		// The casts below require the job to come from a DataLoggerSource with a DeltaTimeEvent
		// and a PlotDataItem; jobEnd relies on loggerEvent for the window.
		isJobAttached = true;

		user = job.getUser();
		loggerSource = (DataLoggerSource) job.getSource();
		loggerEvent = (DeltaTimeEvent) job.getEvent();
		loggerItem = (PlotDataItem) job.getItem();
	}

	public void stopCollectionJob() {
		++numStopCollectionJob;

		if (collectionJob != null) {

			if (classBugs)
				System.out.println("RollingHistoryPlotDisposition, stopCollectionJob");

			// If stop throws, the job reference and the plotEvent observer are left in place, so a
			// later call tries again.
			try {
				collectionJob.stop();
			
				collectionJob = null; // completely disconnect
				plotEvent.deleteObserver(this); // completely disconnect
			} catch (Exception ex) {
				++numStopCollectionJobException;

				ex.printStackTrace();
			}
		}
	}

	public void startCollectionJob() {
		++numStartCollectionJob;

		if (classBugs)
			System.out.println("RollingHistoryPlotDisposition, startCollectionJob");

		AcceleratorDevicesItem item = new AcceleratorDevicesItem();
		// Builds one AcceleratorDevice per logged name in the fetched request, so live data
		// arrives under the same names as the history keys.
		for (DataLoggerPlotRequest plotRequest : (List<DataLoggerPlotRequest>) (List) loggerItem.getPlotRequests()) {
			item.addDevice(new AcceleratorDevice(plotRequest.getLoggedName()));
		}

		// Needs user and loggerItem from jobBegin; this instance is the job's callback, so
		// readings and settings come back through reading and setting.
		collectionJob = new DaqJob(new AcceleratorSource(), this, item, collectionEvent, user, new DaqJobControl(null, null, null, true));

		try {
			collectionJob.start();

			// Subscribes only after start succeeds; if start throws, the job is kept but no plot
			// updates will arrive.
			plotEvent.addObserver(this);
		} catch (Exception ex) {
			++numStartCollectionJobException;

			ex.printStackTrace();
		}
	}

	public void jobEnd() {
		++numJobEnd;

		// Only the end of the logger fetch is handled; any later jobEnd just counts.
		if (!loggerFetchInProgress)
			return;

		++numJobEndNoFetch;

		if (classBugs)
			System.out.println("RollingHistoryPlotDisposition, jobEnd");

		isJobAttached = false;
		// Cleared before the restart so plotData from now on only prints instead of storing.
		loggerFetchInProgress = false;

		stopCollectionJob();
		startCollectionJob();

		// hand the fetched history over for the logger's time window
		processPlotEvent(loggerEvent.getStartTime().getTime(), loggerEvent.getStopTime().getTime());
	}

	public boolean isJobAttached() {
		return isJobAttached;
	}

	public void establishCallbacks(PlotDataItem item) {
		if (classBugs)
			System.out.println("RollingHistoryPlotDisposition, establishCallbacks " + item);

		DataLoggerPlotRequest plotRequest = (DataLoggerPlotRequest) item;

		// Creates the history only if the name is new; the result need not be kept because the
		// constructor registers it in the map.
		DeviceHistory deviceHistory = deviceHistoryMap.get(plotRequest.getLoggedName());

		if (deviceHistory == null)
			new DeviceHistory(plotRequest);
	}

	public void plotData(Object plotRequest, Date completionTime, CollectionContext collectionContext, int errorSinceCallback, int numPoints, long[] time,
			short[] status, double[] value) {
		++numPlotData;
		try {
			// Times arrive in units a thousand times finer than milliseconds, hence the division
			// by 1000 before printing.
			if (!loggerFetchInProgress) {
				// no fetch running: the data is only reported, not kept
				++numPlotDataNoFetch;

				System.out.println("RollingHistoryPlotDisposition, plotData " + plotRequest + ", points: " + numPoints);
				if (numPoints > 0)
					System.out.println("	1st: " + new Date(time[0] / 1000) + ", last: " + new Date(time[numPoints - 1] / 1000));

				return;
			}

			if (classBugs)
				System.out.println("RollingHistoryPlotDisposition, plotData " + plotRequest);

			DataLoggerPlotRequest loggerPlotRequest = (DataLoggerPlotRequest) plotRequest;

			DeviceHistory deviceHistory = deviceHistoryMap.get(loggerPlotRequest.getLoggedName());

			// First data for a name registers a new history.
			if (deviceHistory == null)
				deviceHistory = new DeviceHistory(loggerPlotRequest);

			deviceHistory.plotData(errorSinceCallback, numPoints, time, value);
		} catch (Exception ex) {
			++numPlotDataException;

			System.out.println("RollingHistoryPlotDisposition, " + ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Sorted point history for one logged name, plus the plot callback that receives its reports
	 * and the latest error code.
	 */
	class DeviceHistory {

		String loggedName;
		DataLoggerPlotRequest plotRequest;
		PlotCallback plotCallback;
		int errorSinceCallback = 0;
		/**
		 * Keyed by time in ascending order; a second point with the same millisecond replaces the
		 * first.
		 */
		TreeMap<Date, DevicePoint> points = new TreeMap<Date, DevicePoint>();

		DeviceHistory(DataLoggerPlotRequest plotRequest) {
			loggedName = plotRequest.getLoggedName();

			if (classBugs)
				System.out.println("RollingHistoryPlotDisposition added DeviceHistory for " + loggedName);

			this.plotRequest = plotRequest;
			// Reports go to the request's own callback, not to rollingHistoryCallback.
			plotCallback = plotRequest.getNoRMICallback();

			deviceHistoryMap.put(loggedName, this);
		}

		void plotData(int errorSinceCallback, int numPoints, long[] time, double[] value) {
			this.errorSinceCallback = errorSinceCallback; // keep the latest errorSinceCallback

			for (int i = 0; i < numPoints; ++i) {
				// Divides by 1000 to get milliseconds; purgeCallback multiplies by 1000 again when
				// reporting.
				add(new Date(time[i] / 1000), value[i]); // add as regular update -- see reading/setting
			}

			// the purge occurs on plot callback... see processPlotEvent
		}

		void add(Date updateTime, double updateValue) {
			synchronized (points) {				// each DeviceHistory synchronizes on its own points
				points.put(updateTime, new DevicePoint(updateTime, updateValue));
			}
		}

		/**
		 * Two passes under the lock: count and collect, then fill arrays; the callback itself runs
		 * after the lock is released.
		 */
		void purgeCallback(long t1, long t2) {
			// drops the points before t1 and reports the remaining points up to t2

			LinkedList<DevicePoint> purgeUs = null;
			int numCallback = 0;
			long[] time;
			short[] status;			// 0
			double[] value;

			synchronized (points) {
				purgeUs = new LinkedList<DevicePoint>();

				for (DevicePoint devicePoint : points.values()) {
					long t = devicePoint.pointTime.getTime();

					// Example: points at 100, 200, 300, 400 ms with t1=150, t2=350: 100 is purged,
					// 200 and 300 are counted, 400 stays stored but is not reported.
					if (t < t1)
						purgeUs.add(devicePoint);
					else if (t <= t2)
						++numCallback;
				}

				for (DevicePoint devicePoint : purgeUs) {
					Date t = devicePoint.pointTime;

					points.remove(t);

					if (classBugs)
						System.out.println("RollingHistoryPlotDisposition purge " + t);
				}

				// now the callback...
				time = new long[numCallback];
				// The array sizes come from the first pass; the purge removed only points before
				// t1, so the second pass finds exactly numCallback points up to t2.
				status = new short[numCallback];
				value = new double[numCallback];

				int index = 0;
				for (DevicePoint devicePoint : points.values()) {
					long t = devicePoint.pointTime.getTime();

					if (t <= t2) {
						// Back to the finer unit, so 200 ms is sent as 200000.
						time[index] = t * 1000;
						status[index] = 0;
						value[index++] = devicePoint.pointValue;
					}
				}
			}

			// The report is stamped with the window end t2 and carries no collection context.
			plotCallback.plotData(plotRequest, new Date(t2), null, errorSinceCallback, numCallback, time, status, value);

			// The error code is reported once and then reset.
			errorSinceCallback = 0;
		}
	}

	class DevicePoint {
		Date pointTime;
		double pointValue;

		DevicePoint(Date pointTime, double pointValue) {
			this.pointTime = pointTime;
			this.pointValue = pointValue;
		}
	}

	public void reading(WhatDaq whatDaq, int flavor, int errorSinceCallback, Date timestamp, CollectionContext collectionContext, double value) {
		if (classBugs)
			System.out.println("RollingHistoryPlotDisposition, reading");

		// Builds the same logged-name key that the history map uses, from device, property index
		// and flavor.
		logValue(errorSinceCallback, DataLoggerDisposition.getLoggedName(whatDaq.getDeviceName(), whatDaq.getPropertyIndex(), flavor), timestamp, value);
	}

	public void setting(WhatDaq whatDaq, int flavor, int errorSinceCallback, Date timestamp, CollectionContext collectionContext, double value) {
		if (classBugs)
			System.out.println("RollingHistoryPlotDisposition, setting");

		logValue(errorSinceCallback, DataLoggerDisposition.getLoggedName(whatDaq.getDeviceName(), whatDaq.getPropertyIndex(), flavor), timestamp, value);
	}

	public void logValue(int errorSinceCallback, String loggedName, Date timestamp, double value) {
		if (classBugs)
			System.out.println("RollingHistoryPlotDisposition, logValue");

		DeviceHistory deviceHistory = deviceHistoryMap.get(loggedName);

		// Live values for names that never had a history are dropped, not stored.
		if (deviceHistory == null) {
			System.out.println("RollingHistoryPlotDisposition cannot locate " + loggedName);
			return;
		}

		// A zero code leaves any earlier error in place until the next report resets it.
		if (errorSinceCallback != 0)
			deviceHistory.errorSinceCallback = errorSinceCallback;

		deviceHistory.add(timestamp, value);
	}

	// DataEventObserver
	public void update(DataEvent me, DataEvent dataEvent) {
		if (classBugs)
			System.out.println("RollingHistoryPlotDisposition, update");

		// Only updates from plotEvent trigger a report; others are ignored.
		if (me == plotEvent) {

			if (classBugs)
				System.out.println("RollingHistoryPlotDisposition, update: plotEvent");

			// Example: a fetch from 10:00 to 11:00 spans 3,600,000 ms, so the window runs from t2
			// minus one hour to t2.
			long t2 = dataEvent.getDateDelay(me).getTime();

			// window of the same length as the logger fetch, ending now
			processPlotEvent(t2 - (loggerEvent.getStopTime().getTime() - loggerEvent.getStartTime().getTime()), t2);
		}
	}

	public void processPlotEvent(long t1, long t2) {
		if (classBugs)
			System.out.println("RollingHistoryPlotDisposition, processPlotEvent");

		// The begin notice goes out once, before any per-device report for the same window.
		rollingHistoryCallback.plotDataCallbacksBegin(new Date(t1), new Date(t2));

		Date endOfDataAssociation = null;
		// Each history first drops points older than t1, so memory stays bounded by the window
		// length.
		for (DeviceHistory deviceHistory : deviceHistoryMap.values()) {
			deviceHistory.purgeCallback(t1, t2);
		}
	}


	public String toString() {
		return ("RollingHistoryPlotDisposition: \r\n"
				+ "	 collectionEvent: " + collectionEvent + "\r\n"
				+ "	 plotEvent: " + plotEvent + "\r\n"
				+ "	 rollingHistoryCallback: " + rollingHistoryCallback + "\r\n"
				+ "	 loggerSource: " + loggerSource + "\r\n"
				+ "	 loggerEvent: " + loggerEvent + "\r\n"
				+ "	 loggerItem: " + loggerItem + "\r\n"
				+ "	 loggerFetchInProgress: " + loggerFetchInProgress + "\r\n"
				+ "	 isJobAttached: " + isJobAttached + "\r\n"
				+ "	 user: " + user + "\r\n"
				+ "	 collectionJob: " + collectionJob);
	}

	// RollingHistoryCallback
	public void plotDataCallbacksBegin(Date t1, Date t2) {
		System.out.println("RollingHistoryPlotDisposition, plotDataCallbackBegin" + ", t1: " + t1 + ", t2: " + t2);
	}

	public static void setClassBugs(boolean classBugs) {
		RollingHistoryPlotDisposition.classBugs = classBugs;
	}

	public static boolean isClassBugs() {
		return (classBugs);
	}

	/**
	 * Only the servers flag changes the output, by appending the statistics report.
	 */
	public static String dumpPools(boolean connections, boolean connectionsDetail, boolean queues, boolean queuesDetail, boolean queuesOnly, boolean servers, boolean archives, boolean statistics) {
		StringBuffer b = new StringBuffer();

		b.append("RollingHistoryPlotDisposition" + "[entries]" + "[details]" + "[stats]"
				+ ":");
		if (servers) {
			b.append("\r\n" + reportStatistics());
		}
		b.append("\r\n");

		return (b.toString());
	}

	public static String reportStatistics() {
		// Counts itself, and clearStatistics does not reset this counter.
		++numReportStatistics;

		StringBuffer b = new StringBuffer();

		b.append("\r\n" + "RollingHistoryPlotDisposition:");

		if (numJobBegin != 0)
			b.append("\r\n	numJobBegin: " + numJobBegin);
		if (numJobBeginNoFetch != 0)
			b.append("\r\n	numJobBeginNoFetch: " + numJobBeginNoFetch);
		if (numJobEnd != 0)
			b.append("\r\n	numJobEnd: " + numJobEnd);
		if (numJobEndNoFetch != 0)
			b.append("\r\n	numJobEndNoFetch: " + numJobEndNoFetch);
		if (numPlotData != 0)
			b.append("\r\n	numPlotData: " + numPlotData);
		if (numPlotDataException != 0)
			b.append("\r\n	numPlotDataException: " + numPlotDataException);
		if (numPlotDataNoFetch != 0)
			b.append("\r\n	numPlotDataNoFetch: " + numPlotDataNoFetch);
		if (numRollingHistory != 0)
			b.append("\r\n	numRollingHistory: " + numRollingHistory);
		if (numStartCollectionJob != 0)
			b.append("\r\n	numStartCollectionJob: " + numStartCollectionJob);
		if (numStartCollectionJobException != 0)
			b.append("\r\n	numStartCollectionJobException: " + numStartCollectionJobException);
		if (numStopCollectionJob != 0)
			b.append("\r\n	numStopCollectionJob: " + numStopCollectionJob);
		if (numStopCollectionJobException != 0)
			b.append("\r\n	numStopCollectionJobException: " + numStopCollectionJobException);

		if (lastClearedStatistics != null)
			b.append("\r\n	lastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			b.append("\r\n	numReportStatistics: " + numReportStatistics);

		return (b.toString());
	}

	public static void clearStatistics() {
		// Stamps the clear time shown by reportStatistics.
		lastClearedStatistics = new Date();

		numJobBegin = 0;
		numJobBeginNoFetch = 0;
		numJobEnd = 0;
		numJobEndNoFetch = 0;
		numPlotData = 0;
		numPlotDataException = 0;
		numPlotDataNoFetch = 0;
		numRollingHistory = 0;
		numStartCollectionJob = 0;
		numStartCollectionJobException = 0;
		numStopCollectionJob = 0;
		numStopCollectionJobException = 0;
	}

}
