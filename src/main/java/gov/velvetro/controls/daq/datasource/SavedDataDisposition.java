/*
 * Collects the results of a save or SDA data-acquisition job and records them in the srdb
 * database, along with the file's header rows, running counters and text and HTML reports. Each
 * SetDisposition receives one set's scalar readings, turns them into SQL insert strings and
 * appends them to the shared writeQueue, which a WriteThread drains in committed batches of ten.
 * Snapshot and FTP results instead pass as PlotQueueEntry objects through plotWriteQueue to a
 * PlotWriteThread that writes header and blob rows. openSavedDataDisposition must run before data
 * arrives, because it fixes the file alias and index, inserts the header and starts both threads.
 * emptyWriteQueue waits for the queues to drain and tells the threads to exit, schedulerEnd writes
 * the closing header and summaries, and the static counters are shared by every instance and read
 * through reportStatistics.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetConnection;
import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.acnet.AcnetReply;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.acquire.EngineStatistics;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.GenericDAE;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.consolidate.AcnetNodeInfo;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.errors.ClientReport;
import gov.velvetro.controls.daq.errors.ErrorEntry;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.events.ThreadPool;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.BeamPositionMonitorScalingItem;
import gov.velvetro.controls.daq.items.ClientLoggingItem;
import gov.velvetro.controls.daq.items.DaqAllItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DeviceRequest;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.FrontEndNodeItem;
import gov.velvetro.controls.daq.items.PbarTransferShotItem;
import gov.velvetro.controls.daq.items.ReportItem;
import gov.velvetro.controls.daq.items.SDADataItem;
import gov.velvetro.controls.daq.items.SDAReportItem;
import gov.velvetro.controls.daq.items.SaveFileReportItem;
import gov.velvetro.controls.daq.items.SaveStatistics;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.items.examples.AcceleratorDeviceWithCallback;
import gov.velvetro.controls.daq.oac.clients.cache.BeamPositionMonitorReflection;
import gov.velvetro.controls.daq.pool.OneShotDaqPool;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.scaling.AnalogAlarmScaling;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.DigitalAlarmScaling;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.SDACollection;
import gov.velvetro.controls.daq.schedulers.SchedulerState;
import gov.velvetro.controls.daq.schedulers.SequencedScheduler;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.ByteArrayConverter;
import gov.velvetro.controls.daq.util.Signaler;
import gov.velvetro.controls.db.DbServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Acts as the job's disposition and scheduler-state listener. Its per-file fields are read and
 * updated by the inner SetDisposition callbacks and the writer threads, mostly without locks; the
 * two queues, the performance-watch maps and the out-of-time map are the parts guarded by
 * synchronizing on them.
 */
public class SavedDataDisposition extends SavedDataSource implements
		Serializable, AcnetErrorCallback, DbServer.Constants,
		DataEventObserver, SchedulerState {
	private static final long serialVersionUID = 1L;

	/**
	 * Static switch for console and log tracing across all instances, changed through setClassBugs
	 * and read through isClassBugs.
	 */
	private static transient boolean classBugs = false;

	// statistics for errors detected within the engine, not the front-end
	// equipment
	private static transient int numWriteThreadExitRequested = 0;

	private static transient int numPlotWriteThreadExitRequested = 0;

	private static transient int numWriteThread = 0;

	private static transient int numWriteThreadExitAck = 0;

	private static transient int numWriteBatch = 0;

	private static transient int numWriteBatchException = 0;

	private static transient int numWriteBatchExceptionCorrected = 0;

	private static transient int numWriteBatchExceptionRetry = 0;

	private static transient int numWriteBatchExceptionCorrectedException = 0;

	private static transient int numWriteBatchExceptionCorrectedFailed = 0;

	/**
	 * Text of the most recent batch or commit failure in a write thread; each failure overwrites
	 * it and clearStatistics resets it to null.
	 */
	private static transient String lastWriteBatchException = null;

	private static transient int numWriteThreadSleep = 0;

	private static transient int numWriteBatchComplete = 0;

	private static transient int numWriteConClose = 0;

	private static transient int numWriteNoOpen = 0;

	private static transient int numWriteThreadReturn = 0;

	private static transient int numNaNScaled = 0;

	private static transient String lastNaNScaled = null;

	private static transient int numInfiniteScaled = 0;

	/**
	 * High-water mark of statements waiting in writeQueue, computed as inserts minus deletes each
	 * time putScalarDatabase runs.
	 */
	private static transient int numHighestQueued = 0;

	private static transient String lastInfiniteScaled = null;

	private static transient int numPushSRString = 0;

	private static transient int numPushSDAString = 0;

	private static transient int numPushSRStringError = 0;

	private static transient int numPushSDAStringError = 0;

	private static transient int numAcnetErrorException = 0;

	private static transient int numAlarmScaleException = 0;

	private static transient int numAllocationException = 0;

	private static transient int numBigSaveTitleException = 0;

	private static transient int numBlobInsertException = 0;

	private static transient int numConnectionCloseException = 0;

	private static transient int numCreateTitleException = 0;

	private static transient int numDiskQueueCloseException = 0;

	private static transient int numDiskQueueReadException = 0;

	private static transient int numFileException = 0;

	private static transient int numFTPDataException = 0;

	private static transient int numGetArchiveAliasException = 0;

	private static transient int numGetStoreException = 0;

	private static transient int numGetStoreReadingException = 0;

	private static transient int numInsertShotMappingException = 0;

	private static transient int numPlotDataException = 0;

	private static transient int numPlotWriteThreadException = 0;

	private static transient int numPushClientLoggerException = 0;

	private static transient int numReceiveDataException = 0;

	private static transient int numRemoveShotMappingException = 0;

	private static transient int numSaveFileAssignException = 0;

	private static transient int numSaveFileDeleteException = 0;

	private static transient int numSaveFileListIdsException = 0;

	private static transient int numSaveFileTitleException = 0;

	private static transient int numSchedulerEndException = 0;

	private static transient int numSDAReportException = 0;

	private static transient int numSetStatusException = 0;

	private static transient int numSettingJobException = 0;

	private static transient int numTempFileException = 0;

	private static transient int numWriteQueueWaitException = 0;

	private static transient int numWriteThreadException = 0;

	private static transient int numWriteThreadSleepException = 0;

	private static transient int numReportStatistics = 0;

	/**
	 * Time of the last clearStatistics call; reportStatistics prints it once it is set.
	 */
	private static transient Date lastClearedStatistics = null;

	/**
	 * Static switch for PlotWriteThread tracing of its start, first entry, each written entry and
	 * its exit.
	 */
	private static transient boolean snapBugs = false;

	// two hex characters per byte value, indexed by value * 2
	private static transient StringBuffer fastHex = new StringBuffer(512);

	static {
		// Each of the values 0 through 15 needs a leading '0'. Every insert position equals the
		// buffer's current length, so the two inserts append, and value 10 puts "0a" at positions
		// 20 and 21.
		for (int i = 0; i < 16; i++) {
			fastHex.insert(i * 2, '0');
			fastHex.insert((i * 2) + 1, Integer.toHexString(i).charAt(0));
		}

		// From 16 on Integer.toHexString already returns two lowercase digits, so 255 puts "ff" at
		// positions 510 and 511 and the table ends at 512 characters.
		for (int i = 16; i < 256; i++) {
			fastHex.insert(i * 2, Integer.toHexString(i));
		}
	}

	/**
	 * Receives one set's readings, scaled values, snapshots and FTP results; getSetDisposition
	 * creates one per set, and it writes through its outer SavedDataDisposition's queues, counters
	 * and log. The constructor builds the insert prefixes once so that each reading only appends
	 * its own columns.
	 */
	public class SetDisposition extends DataSource implements ReceiveData,
			PlotCallback, DaqJobStatusInterface, GenericDAE, SettingCompleteCallback {
		// class of reading, setting and scaling callbacks
		private static final long serialVersionUID = 1L;

		/**
		 * Collection alias of the set; also used as the case index into the SDAStatistics arrays
		 * and as the key into performanceWatchers.
		 */
		private transient int collectionAlias;

		/**
		 * Collection used to look up each device's collection event when timing samples.
		 */
		private transient SDACollection collection;

		private transient int setAlias = 0;

		/**
		 * Back reference to the owner, handed to the OAC client item; schedulerEnd clears it.
		 */
		private transient SavedDataDisposition disposition; // owner

		/**
		 * Index unique within this disposition, written into every sda_data and snapshot row and
		 * shown as "ci:" in the log.
		 */
		private transient int collectionIndex;

		/**
		 * The four prefixes are filled in the constructor, the sda pair for sequenced data sets
		 * and the sr pair otherwise; each ends with a comma so pushSDAString or pushSRString can
		 * continue the value list.
		 */
		private transient String srSetErrQuery = null;

		private transient String sdaSetErrQuery = null;

		private transient String srSetQuery = null;

		private transient String sdaSetQuery = null;

		/**
		 * Log time and item set by setOacClientLogTime; when the item is non-null, receiveData and
		 * plotData pass data to it and let it substitute error codes.
		 */
		private transient Date oacClientLogTime = null;

		private transient SDADataItem oacClientItem = null;

		/**
		 * Set by schedulerEnd; receiveData then drops further data for this set.
		 */
		private transient boolean setClosed;

		/**
		 * Device-name map of timing watches, shared by all sets of the same collection alias
		 * through performanceWatchers; null for non-sequenced sets.
		 */
		private transient TreeMap<String, PerformanceWatch> performanceWatcher = null;

		/**
		 * Start of the set in milliseconds, used by PerformanceWatch to record how far into the
		 * set the worst delay came.
		 */
		private transient long setStartTime;

		public SetDisposition(SavedDataDisposition disposition,
				int collectionAlias, int setAlias, long setStartTime, SDACollection collection) {
			super(4);
			this.setStartTime = setStartTime;
			this.collection = collection;
			long[] t = new long[10];
			int tInx = 0;
			t[tInx++] = System.currentTimeMillis();
			this.collectionAlias = collectionAlias;
			setClosed = false;
			this.disposition = disposition;
			this.setAlias = setAlias;

			// Takes the outer counter's current value, so sets created from one disposition are
			// numbered 0, 1, 2 and so on in creation order.
			collectionIndex = nextAllocatedIndex++;

			if (sequencedDataSet) {
				// sda set
				performanceWatcher = performanceWatchers
						.get(new Integer(collectionAlias));
				// The first set of a collection alias creates and registers the map; later sets
				// with the same alias get the same map, so each device's watch accumulates samples
				// across sets.
				if (performanceWatcher == null) {
					performanceWatcher = new TreeMap<String, PerformanceWatch>();
					synchronized (performanceWatchers) {
						performanceWatchers.put(new Integer(collectionAlias),
								performanceWatcher);
					}

				}

				// The error prefix names its columns because an error row carries no data bytes;
				// receiveData appends pushSDAString's columns, then the segment number and the
				// closing parenthesis.
				sdaSetErrQuery = "INSERT INTO srdb.sda_data (file_index, collection_index, collection_alias, set_alias, di, pi, length, offsett, error, timestamp, segment) VALUES ("
						+ fileIndex
						+ ","
						+ collectionIndex
						+ ","
						+ collectionAlias
						+ "," + setAlias + ",";
				// The data prefix relies on the table's column order; the segment number and a
				// bytea literal are appended after the pushed columns for each segment.
				sdaSetQuery = "INSERT INTO srdb.sda_data VALUES ("
						+ fileIndex + "," + collectionIndex + ","
						+ collectionAlias + "," + setAlias + ",";
				t[tInx++] = System.currentTimeMillis();

				// Only scalar collectors count the set, which also records the case's place in the
				// report order and may start an HTML report.
				if (sdaStatistics != null && collection.isScalarCollector()) {				
					sdaStatistics.acknowledgeSet(collectionAlias);
				}
				t[tInx++] = System.currentTimeMillis();

			} else {
				// not sequenced, it is srsave
				srSetErrQuery = "INSERT INTO srdb.srsave_data (file_index, file_alias, di, pi, length, error, timestamp, segment) VALUES ("
						+ fileIndex + "," + fileAlias + ",";

				// Same split for srsave_data: the error prefix lists its columns and the data
				// prefix relies on column order, both keyed by fileIndex and fileAlias instead of
				// the collection and set aliases.
				srSetQuery = "INSERT INTO srdb.srsave_data VALUES ("
						+ fileIndex + "," + fileAlias + ",";
			}

			t[tInx++] = System.currentTimeMillis();

		}

		/**
		 * Stores the OAC client item and log time used by receiveData and plotData; unless
		 * skipDisposition is true, the item is also told the collection alias, set alias and owner
		 * of this set.
		 */
		public void setOacClientLogTime(SDADataItem oacClientItem,
				Date oacClientLogTime, boolean skipDisposition) {
			this.oacClientItem = oacClientItem;
			this.oacClientLogTime = oacClientLogTime;
			if ((this.oacClientItem != null) && !skipDisposition) {
				this.oacClientItem.nextSetDisposition(collectionAlias, setAlias,
						disposition);
			}
		}

		public int getSetAlias() {
			return setAlias;
		}

		public int getCollectionIndex() {
			return collectionIndex;
		}

		/**
		 * For SDA files only, marks the header as due; update rewrites the title the next time
		 * sdaPutHeaderEvent fires, so many set completions between two firings cause one write.
		 */
		public synchronized void setComplete() {
			if (sdaFile) {
				sdaNeedPutHeader = true;
			}
		}

		public void schedulerCanceling(boolean fatal, int status) {

		}

		/**
		 * Closes the set: receiveData drops later data, and the references to the owner and the
		 * OAC item are released.
		 */
		public void schedulerEnd(int status) {
			this.setClosed = true;
			this.disposition = null;
			this.oacClientItem = null;
		}

		/**
		 * Appends an indented line to the job report at level 4 and to the log, and echoes it to
		 * the console when the log is a file.
		 */
		public synchronized void statusUpdate(String msg) {
			String smsg = "\r\n\t" + msg;
			if (jobReportItem != null) {
				jobReportItem.reportUpdate(4, smsg);
			}
			outBug.print(smsg);
			if (!outBugSystemDotOut) {
				System.out.println("\t" + msg);
			}

		}

		/**
		 * Callback for scalar data; queues the database inserts.
		 */
		public void receiveData(WhatDaq daq, int id, int error, int offset,
				byte[] bytes, Date timestamp, CollectionContext context, boolean cyclesRemaining) {

			// id is daq id, offset is offset into data returned, bytes is
			// returned data

			StringBuffer query = null;
			StringBuffer sdaQuery = null;
			StringBuffer sdaQueryError = null;
			StringBuffer srQueryError = null;
			int srQueryErrorSize = 0;
			StringBuffer srQuery = null;
			int srQuerySize = 0;
			int sdaQueryErrorSize = 0;
			int sdaQuerySize = 0;

			// Delay returned by PerformanceWatch.check for this sample, printed as "in:" on error
			// and success lines; it stays 0 when no watch applies.
			long deltaStart = 0;
			try {

				// Timing is watched only for sequenced sets and devices that have a collection
				// event; a device's first sample creates its watch.
				if (performanceWatcher != null && daq != null) {
					String dev = daq.getDeviceName();
					SDACollection.CollectionEvent ce = collection.getCollectionEvent(dev);
					if (ce != null) {
						PerformanceWatch pw = performanceWatcher.get(dev);
						if (pw == null) {
							pw = new PerformanceWatch(daq, ce);
							synchronized (performanceWatcher) {
								performanceWatcher.put(dev, pw);
							}

						}
						deltaStart = pw.check(timestamp, setStartTime, ce);
					}

				}

				// The OAC client log is fed before the closed check below, so data for a closed
				// set still reaches it; id -2 is excluded.
				if (sdaFile && oacClientItem != null && id != -2) {
					// OAC client
					if (classBugs) {
						System.out.println("SDD receiveData, sdaClientLog, ca:"
								+ collectionAlias + ", sa:" + setAlias + ", ci:"
								+ collectionIndex + ", " + daq);
					}
					oacClientItem.sdaClientLog(daq, error, offset, bytes,
							oacClientLogTime, timestamp, fileAlias,
							collectionAlias, setAlias, collectionIndex,
							this);
				}
				// Data that arrives after the set or the whole file is closed is only counted;
				// this return comes before the completionCheck at the end of the method.
				if (setClosed || setsClosed) {
					countSetsClosed++;
					return;
				}

				// The OAC item may return a different error code, and everything below uses the
				// returned code.
				if (oacClientItem != null && error != 0) {
					// something in error, may be cached OAC value
					error = oacClientItem.sdaClientErrorSubstitute(daq, error,
							offset, bytes, oacClientLogTime, timestamp,
							fileAlias, collectionAlias, setAlias,
							collectionIndex, this);
				}
				
				// Every scalar that reaches here is counted for its case, with the possibly
				// substituted error.
				if (sdaStatistics != null) {
					sdaStatistics.increment(collectionAlias, true, false, false, error);
				}


				if (classBugs) {
					System.out.println("SavedDataDisposition receiveData, id: "
							+ id + ", " + daq + " "
							+ Integer.toHexString(error) + " " + timestamp);

				}

				// A missing buffer or a negative error gives length 0, so no data segments are
				// written and nothing is added to totalBytes.
				int len = daq.getLength();
				if (bytes == null || error < 0) {
					len = 0;
				}

				// Ceiling division by the 192-byte segment size: a length of 400 gives (400 + 191)
				// / 192 = 3 segments, and a length of 0 gives none, so a good reading with no
				// bytes queues no row.
				int subTotalOfSegments = ((len + 192) - 1)
						/ 192;
				int segmentNum = 0;

				int dataRemaining = len;

				if (bytes != null) {
					totalBytes += len;
				}

				totalDeviceProperties++;

				// BigSave files count only negative codes as errors; other files count any
				// non-zero code, so a positive code is an error in a normal file but passes as a
				// warning in a BigSave file.
				if ((bigSave && error < 0) || (!bigSave && error != 0)) {
					totalErrors++;
					// Codes -10465 and -10430, which the log lines below label SAV_RST_NOOP and
					// DAE_CACHE_BPM_INVALID, still count in totalErrors but are not sent to the
					// client error report or the front-end statistics.
					if (errorReport != null && error != -10465 && error != -10430) {
						errorReport.reportError(daq.getDiPi(), error, false);
					}
					if (saveStatistics != null && error != -10465
							&& error != -10430) {
						saveStatistics.incrementFrontEndError(daq);
					}
					// Only these two codes are recorded as out-of-time complaints for the case.
					if (sdaStatistics != null
							&& (error == -8673
								|| error == -10209)) {
						sdaStatistics.outOfTime(collectionAlias, daq);
					}

					// errorCache.put records the code for the end-of-file cache report; looking up
					// its text can throw, which is counted and leaves the text null.
					AcnetError acnetError = errorCache.put(error);

					// expensive
					String errorText = null;
					try {
						errorText = acnetError.getText();
					} catch (Exception e) {
						System.out.println(
								"SavedDataDispositon, acnetError 0x"
										+ Integer.toHexString(error & 0xffff)
										+ ", " + e);
						numAcnetErrorException++;
					}

					// The two special codes get a deeper indent and a short label; any other code
					// prints as 0x plus its low 16 bits, so -8673 prints as 0xde1f, followed by
					// its text, aliases, timestamp in milliseconds and delay.
					if (reportErrors) {
						String outBugErr = null;

						if (error == -10430) {
							outBugErr = "\r\n\t\t\t" + daq
									+ ", DAE_CACHE_BPM_INVALID, ca:"
									+ collectionAlias + " sa:" + setAlias
									+ " ci:" + collectionIndex;
						} else if (error == -10465) {
							outBugErr = "\r\n\t\t\t" + daq
									+ ", SAV_RST_NOOP, ca:" + collectionAlias
									+ " sa:" + setAlias + " ci:"
									+ collectionIndex;
						} else {
							outBugErr = "\r\n" + daq + ", 0x"
									+ Integer.toHexString(error & 0xffff) + ":"
									+ errorText + " ca:" + collectionAlias
									+ " sa:" + setAlias + " ci:"
									+ collectionIndex + " ts: "
									+ timestamp.getTime() + ", in: " + deltaStart;

						}
						outBug.print(outBugErr);
						jobReportItem.reportUpdate(3,
								outBugErr);
					}
				} else {
					// no error or warning error
					if (saveStatistics != null) {
						String deviceType = null;
						// Property indexes 5 and 1 are tagged "Digital" and "Analog"; other
						// properties skip the bypass check.
						if (daq.getPropertyIndex() == 5) {
							deviceType = "Digital";
						}
						if (daq.getPropertyIndex() == 1) {
							deviceType = "Analog";
						}
						// When bit 0 of the first data byte is clear the device is added to the
						// bypassed list, and bit 0x40 of the second byte chooses the boolean
						// passed with it.
						if (deviceType != null
							&& (bytes[offset] & 1) == 0) {		
								if ((bytes[offset+1] & 0x40) == 0) {
									saveStatistics.addBypassedDevice(deviceType, daq, true);
								} else {
									saveStatistics.addBypassedDevice(deviceType, daq, false);
								}
						}

					}

					// Success lines are written only after setReportSuccess has been called.
					if (reportSuccess) {
						String outBugErr = "\r\n\t\t" + daq + ", success, ca:"
								+ collectionAlias + " sa:" + setAlias + " ci:"
								+ collectionIndex + ", at: " + timestamp + ", in: " + deltaStart;
						outBug.print(outBugErr);
						if (!outBugSystemDotOut) {
							System.out.println(outBugErr);
						}
						jobReportItem.reportUpdate(3,
								outBugErr);
					}

				}
				// In no-write mode the counters and reports above still run but nothing is scaled
				// or queued; completion is checked here because the method returns before its end.
				if (noWrite) {
					if (classBugs) {
						System.out.println("SavedDataDisposition, noWrite, completed id: " + id);
					}
					if (id >= 0) {
						completionCheck(id);
					}
					
					return;
				}

				if (classBugs) {
					StringBuffer showBytes = new StringBuffer();
					showBytes.append("data = ");
					for (int i = 0; i < len; i++) {
						showBytes.append(Integer.toHexString(bytes[i + offset]
								& 0xff));
					}
					outBug.println(showBytes.toString());
				}

				Timestamp ts = null;

				// The SQL timestamp comes from the callback's timestamp and is passed to the push
				// methods, which append it among the device columns.
				ts = new Timestamp(timestamp.getTime());

				// Fresh buffers per call are filled with the set's prefix; the saved lengths let
				// each buffer be cut back to that prefix with setLength.
				try {
					if (sequencedDataSet) {
						sdaQueryError = new StringBuffer(
								sdaSetErrQuery.length() + 100);
						sdaQuery = new StringBuffer(sdaSetQuery.length() + len
								<< 1);
						sdaQueryError.append(sdaSetErrQuery);
						sdaQuery.append(sdaSetQuery);
						sdaQueryErrorSize = sdaQueryError.length();
						sdaQuerySize = sdaQuery.length();

					} else {
						srQueryError = new StringBuffer(srSetErrQuery.length()
								+ 100);
						srQuery = new StringBuffer(srSetQuery.length() + len
								<< 1);
						srQueryError.append(srSetErrQuery);
						srQuery.append(srSetQuery);
						srQueryErrorSize = srQueryError.length();
						srQuerySize = srQuery.length();
					}
				} catch (Exception e) {
					// On allocation failure the reading is printed, mailed unless
					// allocationMailSent is set, and dropped; this return also skips
					// completionCheck.
					numAllocationException++;

					String msg = "SavedDataDisposition, lengthRemaining: "
							+ len + ", whatDaq: " + daq + ", err: " + error
							+ ", " + e;
					System.out.println(msg);
					if (!allocationMailSent) {
						Monitor.alertEngineMail(
								"SavedDataDisposition, allocation failure", msg);
					}

					e.printStackTrace();
					return;
				}

				// A negative code writes one row without data, as segment 0: the prefix, the
				// pushed error columns, then ",0)".
				if (error < 0) {
					// negative error, no data bytes are written
					if (!sequencedDataSet) {
						numPushSRStringError++;
						srQueryError.setLength(srQueryErrorSize);
						query = srQueryError;
						daq.pushSRString(srQueryError, error, ts);
						srQueryError.append(comma);
						srQueryError.append(segmentNum);
						srQueryError.append(rightParend);
					} else {
						numPushSDAStringError++;
						sdaQueryError.setLength(sdaQueryErrorSize);
						query = sdaQueryError;
						daq.pushSDAString(sdaQueryError, error, ts);
						sdaQueryError.append(comma);
						sdaQueryError.append(segmentNum);
						sdaQueryError.append(rightParend);
					}

					if (classBugs) {
						outBug.println(query.toString());
					}
					putScalarDatabase(query.toString());

				} else {
					// For SaveFile owners the reading is also scaled with this set as the
					// callback, so scaled values reach reading or readings; the boolean result is
					// not acted on.
					if (scaleForLogger) {
						if (!daq.scaleForDatabase(this, error, offset, bytes,
								timestamp, errorCache)) {
						}
					}	
				
			    int cnt = offset;

					// The device's own columns are pushed once; querySize marks the end of the
					// prefix shared by all of this reading's segments.
					if (sequencedDataSet) {

						numPushSDAString++;

						sdaQuery.setLength(sdaQuerySize);
						query = sdaQuery;
						daq.pushSDAString(sdaQuery, error, ts);
					} else {

						numPushSRString++;

						srQuery.setLength(srQuerySize);
						query = srQuery;
						daq.pushSRString(srQuery, error, ts);
					}
					int querySize = query.length();

					if (classBugs) {
						outBug.println("totalNumOfSegments = "
								+ subTotalOfSegments);
					}

					// one insert per segment of at most 192 data bytes
					for (int ix = 0; ix < subTotalOfSegments; ix++) {
						if (classBugs) {
							outBug.println("segmentNum = " + ix);
						}
						// Each later segment starts 192 bytes further into the buffer and is built
						// in a new StringBuffer copied from the previous one.
						if (ix != 0) {
							cnt += 192;
							StringBuffer s2 = new StringBuffer(query.length());

							s2.append(query);
							query = s2;
						}

						// Cutting back to querySize drops the previous segment's number and hex
						// digits, leaving the shared prefix.
						query.setLength(querySize);

						query.append(',');

						query.append(ix);
						// The data column is a PostgreSQL hex bytea literal: '\x' followed by two
						// hex digits per byte, closed with the ::bytea cast below.
						query.append(",'\\x");

						// A segment takes 192 bytes while more than that remains, otherwise the
						// rest: 400 bytes become 192, 192 and 16.
						int sybRecordLength = 0;
						if (dataRemaining > 192) {
							sybRecordLength = 192;
						} else {
							sybRecordLength = dataRemaining;
						}
						if (bytes == null) {
							sybRecordLength = 0;
						}

						if (classBugs) {
							outBug.println("sybRecordLength = "
									+ sybRecordLength);
						}

						if (classBugs) {
							outBug.println("dataOffset = " + cnt);
						}

						// Each byte is masked to 0 to 255 and doubled to index fastHex, so byte
						// -93 gives 163, position 326 and the digits "a3".
						int iCntent = cnt;
						for (; iCntent < cnt + sybRecordLength; iCntent++) {
							int pos = (bytes[iCntent] & 0xff) << 1;
							query.append(fastHex.charAt(pos));
							query.append(fastHex.charAt(pos + 1));
						}

						query.append("'::bytea");
						query.append(rightParend);

						if (classBugs) {

							outBug.println("sql: " + query.toString());
						}

						// Each segment becomes its own queued insert, numbered from 0 up to the
						// segment count minus one.
						putScalarDatabase(query.toString());

						dataRemaining -= sybRecordLength;
					}
				}
				
					// For SDA files, a property-index-12 reading of a beam position monitor with a
					// non-negative id is also cached and scaled; this runs after its rows are
					// queued.
					if (sdaFile && daq.getPropertyIndex() == 12 && id >= 0) {
						if (BeamPositionMonitorScalingItem.isBeamPositionMonitor(daq.getDeviceIndex())) {

							BeamPositionMonitorReflection.bpmCache(daq, error,
									offset, bytes, context);						
							BeamPositionMonitorScalingItem.bpmScale(this, fileIndex,
									 collectionIndex, id, daq.getDeviceIndex(), error,
									daq.getLength(), daq.getOffset(), timestamp,
									context);

						}

					}
				
			} catch (Exception e) {
				// Any exception is counted and logged with the aliases and timestamp; execution
				// then continues to the completion check below.
				numReceiveDataException++;

				String outBugErr = "\r\nReceiveDataException " + daq + ", 0x"
						+ Integer.toHexString(error & 0xffff) + " ca:"
						+ collectionAlias + " sa:" + setAlias + " ci:" + collectionIndex + 
						" ts: " + timestamp.getTime() + "\r\n" + e;
							outBug.print(outBugErr);
				jobReportItem.reportUpdate(3, outBugErr);

			}
			// completion is checked after the beam position monitor scaling
			if (id >= 0) {
				completionCheck(id);
			}
		}

		/**
		 * Only prints the result; an error shows its low 16 bits in hex.
		 */
		public void settingComplete(WhatDaq daq, int id, final int error, Date ts  , CollectionContext context) {
			if (error != 0) {
				System.out.println(daq + ", settingComplete: " +  Integer.toHexString(error & 0xffff));	
			} else {
				System.out.println("SDD, " +  daq);
			}
		}
		
		/**
		 * Queues one statement for the write thread; when no disk queue file was opened, or once
		 * emptyWriteQueue has closed it, the statement is dropped.
		 */
		private void putScalarDatabase(String query) {
			if (diskQueue == null) {
				return;
			}
			// Updates the static high-water mark from the difference of the two counters, read
			// outside the lock.
			if ((countWriteQueueInserts - countWriteQueueDeletes) > numHighestQueued) {
				numHighestQueued = countWriteQueueInserts
						- countWriteQueueDeletes;
			}
			// Both branches append the same way; the lock is shared with WriteThread and
			// emptyWriteQueue.
			synchronized (writeQueue) {
				if (!sequencedDataSet) {

					countWriteQueueInserts++;
					writeQueue.add(query);
				} else {
					countWriteQueueInserts++;
					writeQueue.add(query);
				}
			}
		}
		
		public void receiveDataComplete() {
			if (classBugs)
				System.out.println(owner + " receiveDataComplete");

		}

		public void receiveDataRepetitiveComplete() {
			if (classBugs)
				System.out.println(owner + " receiveDataRepetitiveComplete");
			outBug
					.println("SavedDataDisposition - what should we do with repetitives?");
		}

		/**
		 * Handles a snapshot result or passes an FTPRequest to ftpData; any other type is cast to
		 * SnapRequest.
		 */
		public void plotData(Object data, Date timestamp,
				CollectionContext context, int error, int numberPoints,
				long[] microSecs, short[] nanoSecs, double[] values) {
			// always queues to be deleted
			if (data instanceof FTPRequest) {
				ftpData(data, timestamp, context, error, numberPoints,
						microSecs, nanoSecs, values);
				return;
			}

			SnapRequest snapRequest = (SnapRequest) data;
			// Only an error result is offered to the OAC item for substitution and checked for
			// reporting and out-of-time complaints; -10465 is not sent to the client error report.
			if (error != 0) {
				if (oacClientItem != null) {
					error = oacClientItem.sdaClientPlotErrorSubstitute(data,
							error, collectionAlias, setAlias, collectionIndex,
							this);
				}
				if (errorReport != null && error != -10465) {
					errorReport.reportError(
							snapRequest.getDevice().getDiPi(), error, false);
				}
				if (sdaStatistics != null
						&& (error == -8673
								|| error == -10209)) {
					sdaStatistics.outOfTime(collectionAlias, snapRequest);
				}
			}
			
			// The case counters see the code after OAC substitution.
			if (sdaStatistics != null) {
				sdaStatistics.increment(collectionAlias, false, true, false, error);
			}

			// A result with an error that still returned points is reported once and then handled
			// as a success, so an error with 50 points is queued and written with error 0.
			if (error != 0 && numberPoints > 0) {
				AcnetError acnetError = errorCache.put(error);
				String errorText = null;
				try {
					errorText = acnetError.getText();
				} catch (Exception e) {
				}
				if (reportErrors) {
					String outBugErr = "\r\n\t\t" + snapRequest.dumpString()
							+ "\r\n\t\t\t0x" + Integer.toHexString(error & 0xffff) + ":"
							+ errorText + ", numberPoints: " + numberPoints
							+ " ca:" + collectionAlias + " sa:" + setAlias
							+ " ci:" + collectionIndex;
					outBug.print(outBugErr);
					if (!outBugSystemDotOut) {
						System.out.println(outBugErr);
					}
					jobReportItem
							.reportUpdate(3, outBugErr);
				}
				// ignore
				error = 0;
			}

			// Only errors that returned no points reach here; they are logged and written with
			// their code.
			if (error != 0) {
				AcnetError acnetError = errorCache.put(error);
				String errorText = null;
				try {
					errorText = acnetError.getText();
				} catch (Exception e) {
				}
				if (reportErrors) {
					String outBugErr = ((error == -10465) ? "\r\n\t\t\t"
							: "\r\n")
							+ snapRequest.dumpString()
							+ ", 0x"
							+ Integer.toHexString(error & 0xffff)
							+ ":"
							+ errorText
							+ ", numberPoints: "
							+ numberPoints
							+ " ca:"
							+ collectionAlias
							+ " sa:"
							+ setAlias
							+ " ci:" + collectionIndex;
					outBug.print(outBugErr);
					if (!outBugSystemDotOut) {
						System.out.println(outBugErr);
					}
					jobReportItem
							.reportUpdate(3, outBugErr);
				}

			} else {
				// Success lines are written for every good snapshot, whether or not
				// setReportSuccess was called.
				String outBugErr = "\r\n\t\t" + data + " success, ca:"
						+ collectionAlias + " sa:" + setAlias + " ci:"
						+ collectionIndex + ", points: " + numberPoints
						+ ", at: " + timestamp;
				outBug.print(outBugErr);
				if (!outBugSystemDotOut) {
					System.out.println(outBugErr);
				}
				jobReportItem.reportUpdate(3, outBugErr);

			}

			// Writing happens on PlotWriteThread; the request is marked for deletion once its
			// entry is queued.
			PlotQueueEntry plotQueueEntry = new PlotQueueEntry(data,
					timestamp, error, numberPoints, microSecs, nanoSecs,
					values, collectionIndex, collectionAlias, setAlias);
			addPlotQueue(plotQueueEntry);

			snapRequest.setDelete();
		}

		/**
		 * Same flow as plotData for FTP results, without OAC substitution; the case counter is
		 * incremented with the original code before any error is cleared.
		 */
		public void ftpData(Object data, Date timestamp,
				CollectionContext context, int error, int numberPoints,
				long[] microSecs, short[] nanoSecs, double[] values) {
			// always queues to be deleted

			StringBuffer errText = new StringBuffer();

			if (sdaStatistics != null) {
				sdaStatistics.increment(collectionAlias, false, false, true, error);
			}

			FTPRequest ftpRequest = (FTPRequest) data;
			if (error != 0) {
				if (errorReport != null && error != -10465) {
					errorReport.reportError(
							ftpRequest.getDevice().getDiPi(), error, false);
				}
				if (sdaStatistics != null
						&& (error == -8673
								|| error == -10209)) {
					sdaStatistics.outOfTime(collectionAlias, ftpRequest);
				}
			}
			// As in plotData, an error that still returned points is reported and then cleared, so
			// the entry is written as a success.
			if (error != 0 && numberPoints > 0) {
				AcnetError acnetError = errorCache.put(error);
				String errorText = null;
				try {
					errorText = acnetError.getText();
				} catch (Exception e) {
				}
				if (reportErrors) {
					String outBugErr = "\r\n\t\tFTPRequest: "
							+ ftpRequest.getDevice().getDeviceName()
							+ "\r\n\t\t\t0x"
							+ Integer.toHexString(error & 0xffff) + ":"
							+ errorText + ", numberPoints: " + numberPoints
							+ " ca:" + collectionAlias + " sa:" + setAlias
							+ " ci:" + collectionIndex;
					outBug.print(outBugErr);
					if (!outBugSystemDotOut) {
						System.out.println(outBugErr);
					}
					jobReportItem
							.reportUpdate(3, outBugErr);
				}
				// ignore
				error = 0;
			}

			// check again in case error was ignored
			if (error != 0) {
				AcnetError acnetError = errorCache.put(error);
				String errorText = null;
				try {
					errorText = acnetError.getText();
				} catch (Exception e) {
				}

				if (reportErrors) {
					String outBugErr = ((error == -10465) ? "\r\n\t\t\t"
							: "\r\n")
							+ "FTPRequest: "
							+ ftpRequest.getDevice().getDeviceName()
							+ ", 0x"
							+ Integer.toHexString(error & 0xffff)
							+ ":"
							+ errorText
							+ ", numberPoints: "
							+ numberPoints
							+ " ca:"
							+ collectionAlias
							+ " sa:"
							+ setAlias
							+ " ci:" + collectionIndex;
					outBug.print(outBugErr);
					if (!outBugSystemDotOut) {
						System.out.println(outBugErr);
					}
					jobReportItem
							.reportUpdate(3, outBugErr);
				}
			} else {
				// Building and sending the success line is guarded; a failure is counted and
				// printed, and the entry is still queued below.
				try {
					errText.append("\r\n\t\tFTPRequest: "
							+ ftpRequest.getDevice().getDeviceName()
							+ " success, ca:" + collectionAlias + " sa:"
							+ setAlias + " ci:" + collectionIndex
							+ ", points: " + numberPoints + ", at: "
							+ timestamp);
					if (!outBugSystemDotOut) {
						System.out.println(errText.toString());
					}
					jobReportItem.reportUpdate(3, errText
							.toString());
					outBug.print(errText.toString());
				} catch (Exception e) {
					// ignore
					numFTPDataException++;
					System.out.println("SavedDataDisposition, ftpData "
							+ errText.toString());
					e.printStackTrace();
				}
			}

			PlotQueueEntry plotQueueEntry = new PlotQueueEntry(data,
					timestamp, error, numberPoints, microSecs, nanoSecs,
					values, collectionIndex, collectionAlias, setAlias);
			addPlotQueue(plotQueueEntry);

			ftpRequest.setDelete();

		}

		public String toString() {
			return (new String("SetDisposition: fi:" + fileIndex + ", fa:"
					+ fileAlias + ", ca:" + collectionAlias + ", sa:"
					+ setAlias + ", ci:" + collectionIndex));
		}

		public int getCollectionAlias() {
			return collectionAlias;
		}

		/**
		 * Scaling callback for one value: good values are counted as readings for property index
		 * 12 and as settings otherwise, and pushed to the BigSav client logger when one exists.
		 */
		public void reading(WhatDaq whatDaq, int id, int index, int error,
				Date timestamp, CollectionContext context, double value,
				Exception e) {

			if (error == 0 && e == null) {
				if (whatDaq.getPropertyIndex() == 12) {
					totalScaledDeviceReadings++;
				} else {
					totalScaledDeviceSettings++;
				}
				// In no-write mode good values are only counted.
				if (!noWrite) {
					boolean scalingError = false;
					// NaN and infinite values are counted in static counters with the last one
					// remembered, and are not passed to the logger.
					if (Double.isNaN(value)) {
						numNaNScaled++;
						lastNaNScaled = whatDaq + ", err: " + Integer.toHexString(error);
						scalingError = true;
					}
					if (Double.isInfinite(value)) {
						numInfiniteScaled++;
						lastInfiniteScaled = whatDaq + ", err: " + Integer.toHexString(error);
						scalingError = true;
					}

					if (scalingError) {
						return;
					}

					if (pushBigSavClientLogger != null) {
						// settings are logged under the '_' property name
						String to = whatDaq.getDeviceName();

						if (whatDaq.getPropertyIndex() == 13) {
							to = DeviceRequest.changeProperty(
									whatDaq.getDeviceName(), '_');
						}
						pushBigSavClientLogger.item.queue(to, timestamp,
								value);
					}

				}
			} else {
				// Failures are counted; code -5106 has its own counter and no message, and other
				// failures are printed only when an exception came with them.
				totalScaledDevicePropertiesError++;

				if (error == -5106) {
					totalScaledDevicePropertiesErrorDIOScaleFail++;
				} else if (reportErrors) {
					String msg = null;
					if (e != null) {
						msg = "\r\nScalingException: " + e + " for " + whatDaq;
					}
					if (error != 0) {
						errorCache.put(error);
					}
					if (msg != null) {

						outBug.print(msg);
						jobReportItem.reportUpdate(3, msg);

					}

				}

			}

		}

		/**
		 * Settings take the same path; reading tells them apart by property index.
		 */
		public void setting(WhatDaq whatDaq, int id, int index, int error,
				Date timestamp, CollectionContext context, double value,
				Exception e) {
			reading(whatDaq, id, index, error, timestamp, context, value, e);

		}

		public void analogAlarm(WhatDaq whatDaq, int id, int index, int error,
				Date timestamp, CollectionContext context,
				AnalogAlarmScaling analogAlarm, Exception e) {
		}

		public void digitalAlarm(WhatDaq whatDaq, int id, int index, int error,
				Date timestamp, CollectionContext context,
				DigitalAlarmScaling digitalAlarm, Exception e) {
		}

		public void digitalStatus(WhatDaq whatDaq, int id, int index,
				int error, Date timestamp, CollectionContext context,
				BasicStatus stats, Exception e) {
		}

		public void settingComplete(WhatDaq whatDaq, int id, int index,
				int error, Date timestamp, CollectionContext context) {
		}


		/**
		 * Array readings: an error is counted once per array; otherwise the element count is
		 * added, the element at index 0 goes through reading, and the whole array is sent by
		 * pushBigRay when present.
		 */
		public void readings(WhatDaq whatDaq, int id, int index, int error,
				Date timestamp, CollectionContext context, double[] values,
				Exception e) {

			if (error != 0) {
				totalScaledReadingArrayErrors++;
			} else {
				totalScaledArrayDeviceReadings++;
				totalScaledArrayDeviceReadingElements += values.length;
				for (int i = 0; i < values.length && i <= 0; i++) {
					reading(whatDaq, id, index + i, error, timestamp, context,
							values[i], e);
				}
				if (pushBigRay != null) {
					pushBigRay.sendQRayArray(whatDaq.getDeviceName(),
							timestamp, values);
				}

			}
		}

		/**
		 * Same as readings for settings, except the array is sent under the device name with its
		 * property changed to '_'.
		 */
		public void settings(WhatDaq whatDaq, int id, int index, int error,
				Date timestamp, CollectionContext context, double[] values,
				Exception e) {

			if (error != 0) {
				totalScaledSettingArrayErrors++;
			} else {
				totalScaledArrayDeviceSettings++;
				totalScaledArrayDeviceSettingElements += values.length;
				for (int i = 0; i < values.length && i <= 0; i++) {
					reading(whatDaq, id, index + i, error, timestamp, context,
							values[i], e);
				}
				if (pushBigRay != null) {
					pushBigRay.sendQRayArray(DeviceRequest.changeProperty(
							whatDaq.getDeviceName(), '_'), timestamp, values);
				}

			}
		}

	}

	/**
	 * Database writer: repeatedly takes the oldest statement from writeQueue, adds it to a JDBC
	 * batch and commits every ten, until exit is set.
	 */
	class WriteThread extends Thread {

		/**
		 * Set by emptyWriteQueue once writeQueue is empty or a cancel was requested; checked at
		 * the top of each pass.
		 */
		private boolean exit = false;

		private int numRecords = 0;

		private int threadNumber;

		/**
		 * Names the thread SaveWriteThread_ followed by its number and counts it in the static
		 * numWriteThread.
		 */
		public WriteThread(int threadNumber) {
			numWriteThread++;
			this.threadNumber = threadNumber;
			this.setName("SaveWriteThread_" + this.threadNumber);
		}

		public void run() {
			// Statements added since the last commit, in order; they are the ones replayed one by
			// one after a failed batch.
			List<String> retryList = new LinkedList<String>();
			// The body runs once; the connection-failure path leaves it through break.
			for (boolean retry_writes = false; !retry_writes; retry_writes = true) {

				Connection con = null;
				Connection writeConnection = null;
				try {

					// Autocommit is off, so rows are stored only at the commits below, and a
					// rollback undoes the whole pending batch.
					writeConnection = DbServer.getDbServer("srdb")
							.getConnection("SRSAVE");

					String query = null;

					int batch_cnt = 0;
					writeConnection.setAutoCommit(false);
					Statement threadStatement = writeConnection
							.createStatement();

					while (true) {

						// On exit any partial batch is executed and committed, then the thread
						// returns and the finally block closes the connection.
						if (exit) {
							numWriteThreadExitAck++;
							if (batch_cnt > 0) {
								try {
									numWriteBatch++;
									threadStatement.executeBatch();
									writeConnection.commit();
								} catch (Exception e) {
									numWriteBatchException++;
									lastWriteBatchException = "SavedDataDisposition thread "
											+ threadNumber
											+ ", con "
											+ con
											+ ", executeBatch/commit: " + e;

									System.out
											.println(lastWriteBatchException);

								}
							}
							System.out.println("SavedDataDisposition, writeThread "
									+ threadNumber
									+ ", return , at "
									+ new Date());
							return;
						}

						// The oldest statement is taken under the queue lock so putScalarDatabase
						// and emptyWriteQueue can keep appending meanwhile.
						synchronized (writeQueue) {
							if (!writeQueue.isEmpty()) {
								query = writeQueue.remove(0);
							} else {
								query = null;
							}
						}

						// An empty queue costs a 100 ms sleep, counted in countWriteQueueEmpty.
						if (query == null) {

							countWriteQueueEmpty++;
							try {

								numWriteThreadSleep++;
								Thread.sleep(100);

							} catch (Exception se) {
								numWriteThreadSleepException++;
								System.out.println("writeQueue sleep " + se);
							}

						} else {

							// Recorded before execution so it can be replayed if this batch fails.
							retryList.add(query);
							countWriteQueueDeletes++;
							try {

								numRecords++;

								threadStatement.addBatch(query);
								batch_cnt++;

								// The tenth pending statement triggers execution and commit; 25
								// statements give two commits of ten, and the last five wait for
								// more statements or for exit.
								if (batch_cnt >= 10) {
									batch_cnt = 0;

									numWriteBatch++;
									int[] uc = threadStatement.executeBatch();
									for (int ix = 0; ix < batch_cnt; ix++) {
										if (uc[ix] != 1) {
											System.out
													.println("SDD, no update for "
															+ retryList.get(ix));
										}
									}

									// After the commit a new statement starts the next batch and
									// the replay list is emptied, since those rows are stored.
									writeConnection.commit();
									threadStatement.close();
									threadStatement = writeConnection
											.createStatement();

									numWriteBatchComplete++;
									retryList.clear();

								}

							} catch (Exception sqle) {
								// A failure rolls back every uncommitted statement and replays
								// each one from retryList alone, in its own batch and commit; one
								// that fails again is rolled back, counted and dropped, so a
								// single bad statement does not take the others with it.
								numWriteBatchException++;
								lastWriteBatchException = "SaveDataDisposition thread : error inserting record with error\r\n\t"
										+ sqle + "\r\n\t" + query;
								outBug.println("\r\n" + lastWriteBatchException);
								sqle.printStackTrace();

								// retry the uncommitted entries one at a time
								try {
									writeConnection.rollback();
									for (int ix = 0; ix < retryList.size(); ix++) {
										try {
											threadStatement = writeConnection
													.createStatement();
											threadStatement
													.addBatch(retryList
															.get(ix));
											System.out
													.println("SavedDataDisposition, retryList["
															+ ix
															+ "]: "
															+ retryList
																	.get(ix));
											threadStatement.executeBatch();
											writeConnection.commit();
											threadStatement.close();
											numWriteBatchExceptionCorrected++;
										} catch (Exception se) {
											numWriteBatchExceptionCorrectedFailed++;
											System.out
													.println("SavedDataDisposition, retry batch, entry "
															+ ix
															+ ", "
															+ retryList.get(ix)
															+ "\r\n\t" + se);
											writeConnection.rollback();

										}
									}

								} catch (Exception se) {
									numWriteBatchExceptionCorrectedException++;
									System.out
											.println("SavedDataDisposition, retry batch\r\n\t"
													+ se);
									se.printStackTrace();
								}

								// A fresh statement and an empty replay list start the next batch.
								threadStatement = writeConnection.createStatement();
								retryList.clear();
								numWriteBatchExceptionRetry++;
							}

						}

					}

				} catch (SQLException sqle) {

					// When no connection can be opened the thread waits 60 seconds and ends, and
					// the statements stay in writeQueue.
					numWriteNoOpen++;

					System.out
							.println("SavedDataDisposition, WriteThread cannot open connection "
									+ sqle);
					try {
						Thread.sleep(60 * 1000);
					} catch (Exception ssqle) {
					}
					break;

				} finally {
					// Runs on every exit path; a close that fails, including when no connection
					// was ever opened, is counted.
					numWriteConClose++;
					try {
						writeConnection.close();
					} catch (Exception ee) {
						numConnectionCloseException++;
						ee.printStackTrace();
					}
				}

			}
		}
	}

	// ///////////
	// AcnetErrorCallback;
	// ///////////
	public void acnetError(Object context, int error) {
		// Errors reported through this callback are only printed, and only when classBugs is set.
		if (classBugs) {
			System.out.println("SavedDataDisposition, acnetErrorCallback "
					+ Integer.toHexString(error & 0xffff) + " " + context);
		}

	}

	private static final transient String comma0X = ",0x";

	/**
	 * Separators appended when closing an error row's value list.
	 */
	private static final transient char comma = ',';

	private static final transient char rightParend = ')';

	/**
	 * Appends a snapshot or FTP result for PlotWriteThread, creating the queue first if open has
	 * not done so.
	 */
	public void addPlotQueue(PlotQueueEntry plotQueueEntry) {
		if (plotWriteQueue == null) {
			plotWriteQueue = new LinkedList<PlotQueueEntry>();
		}
		synchronized (plotWriteQueue) {
			countPlotWriteQueueInserts++;
			plotWriteQueue.add(plotQueueEntry);
		}
	}

	/**
	 * Holds one snapshot or FTP result with the aliases of its set until PlotWriteThread writes
	 * it.
	 */
	class PlotQueueEntry {

		private Object request;

		private Date timestamp;

		private int error;

		private int numberPoints;

		private long[] microSecs;

		private short[] nanoSecs;

		private double[] values;

		private int collectionIndex;

		private int collectionAlias;

		private int setAlias;

		public PlotQueueEntry(Object request, Date timestamp, int error,
				int numberPoints, long[] microSecs, short[] nanoSecs,
				double[] values, int collectionIndex, int collectionAlias,
				int setAlias) {
			this.request = request;
			this.timestamp = timestamp;
			this.error = error;
			this.numberPoints = numberPoints;
			this.microSecs = microSecs;
			this.nanoSecs = nanoSecs;
			this.values = values;
			this.collectionIndex = collectionIndex;
			this.collectionAlias = collectionAlias;
			this.setAlias = setAlias;
		}

		public String toString() {
			return ("PlotQueueEntry " + request + ", numPoints: "
					+ numberPoints + " ca:" + collectionAlias + " sa:"
					+ setAlias + " ci:" + collectionIndex);
		}

		/**
		 * Writes one entry as a header row and a data row, each on its own connection, then adds
		 * the elapsed time to the ok or error totals.
		 */
		private void putSnapDatabase() {
			java.util.Date before0 = new java.util.Date();
			java.util.Date before = before0;

			// Records the code in the error cache even when nothing is written.
			if (error != 0) {
				errorCache.put(error);
			}
			// In no-write mode the entry goes to the terminal disposition created by setNoWrite,
			// or nowhere if none exists.
			if (noWrite) {
				if (noWriteTerminal != null) {
					noWriteTerminal.plotData(request, timestamp, null, error,
							numberPoints, microSecs, nanoSecs, values);
				}
				return;
			}

			Timestamp ts = new Timestamp(timestamp.getTime());

			WhatDaq device = null;

			String reconstructionString;

			boolean isFTP = false;

			// Snapshots are written with 0 in the last column and FTP results with 1.
			if (request instanceof SnapRequest) {
				device = ((SnapRequest) request).getDevice();
				reconstructionString = ((SnapRequest) request)
						.getReconstructionString();
			} else {
				isFTP = true;
				device = ((FTPRequest) request).getDevice();
				reconstructionString = ((FTPRequest) request)
						.getReconstructionString();
			}

			StringBuffer query = new StringBuffer(
					"insert into srdb.finstrom.snap_header_blob values (");
			query.append(fileIndex);
			query.append(',');
			query.append(fileAlias);
			query.append(',');
			query.append(collectionIndex);
			query.append(',');
			query.append(collectionAlias);
			query.append(',');
			query.append(setAlias);
			query.append(",'");
			query.append(owner);
			query.append("',");
			query.append(error);
			query.append(",'");
			query.append(ts.toString());
			query.append("',");
			query.append(device.getDeviceIndex());
			query.append(',');
			query.append(device.getPropertyIndex());
			query.append(",0,0.0,0.0,0.0,0,0,0,0.0,0,0,'null',0,0,0.0,'null',0,0,0,0,'");
			query.append(reconstructionString);
			query.append("',");
			query.append(isFTP ? 1 : 0);
			query.append(')');

			// The executed header insert binds twelve values; the columns between the tenth and
			// eleventh placeholders are fixed literals.
			String querySrq = "INSERT INTO srdb.snap_header_blob VALUES (?,?,?,?,?,?,?,?,?,?,"
					+ "0,0.0,0.0,0.0,0,0,0,0.0,0,0,'null',0,0,0.0,'null',0,0,0,0,?,?)";

			// A failure in either insert is counted and printed; when the header insert fails, the
			// data insert is not tried.
			try {
				Connection connection = DbServer.getDbServer("srdb")
						.getConnection("SRSAVE");
				try {
					PreparedStatement statement = connection
							.prepareStatement(querySrq);
					statement.setInt(1, fileIndex);
					statement.setInt(2, fileAlias);
					statement.setInt(3, collectionIndex);
					statement.setInt(4, collectionAlias);
					statement.setInt(5, setAlias);
					statement.setString(6, owner);
					statement.setInt(7, error);
					statement.setTimestamp(8, ts);
					statement.setInt(9, device.getDeviceIndex());
					statement.setInt(10, device.getPropertyIndex());
					statement.setString(11, reconstructionString);
					statement.setInt(12, isFTP ? 1 : 0);
					statement.executeUpdate();
				} finally {
					connection.close();
				}
				before = new Date();
				String insertBlob = "INSERT INTO srdb.snap_data_blob VALUES (?,?,?,?,?,?,?,?,?,?,?)";
				String insertFinstromBlob = "insert into srdb.finstrom.snap_data_blob values (?,?,?,?,?,?,?,?,?,?,?)";
				Connection connection2 = DbServer.getDbServer("srdb")
						.getConnection("SRSAVE");
				try {

					byte[] xmicroSecs = null;
					byte[] nnanoSecs = null;
					byte[] yvalues = null;
					// Arrays longer than numberPoints are cut to it: with 100 points in arrays of
					// 500, only the first 100 entries are copied; nanoSecs may be null and then
					// stays null.
					if (numberPoints > 0) {
						if (numberPoints < this.microSecs.length) {

							// remove unused space

							long[] nmicroSecs = new long[numberPoints];
							System.arraycopy(this.microSecs, 0, nmicroSecs, 0,
									numberPoints);

							this.microSecs = nmicroSecs;
							if (this.nanoSecs != null) {
								short[] nNanoSecs = new short[numberPoints];
								System.arraycopy(this.nanoSecs, 0, nNanoSecs,
										0, numberPoints);
								this.nanoSecs = nNanoSecs;
							}

							double[] nvalues = new double[numberPoints];
							System.arraycopy(this.values, 0, nvalues, 0,
									numberPoints);
							this.values = nvalues;

						}

						// Each array is converted to bytes by ByteArrayConverter; a null array or
						// zero points leaves the column null.
						if (this.microSecs != null) {
							xmicroSecs = ByteArrayConverter
									.toByteArray(this.microSecs);
						}
						if (this.nanoSecs != null) {
							nnanoSecs = ByteArrayConverter
									.toByteArray(this.nanoSecs);
						}
						if (this.values != null) {
							yvalues = ByteArrayConverter
									.toByteArray(this.values);
						}
					}

					PreparedStatement pStatement = connection2
							.prepareStatement(insertBlob);
					pStatement.setInt(1, fileIndex);
					pStatement.setInt(2, fileAlias);
					pStatement.setInt(3, collectionIndex);
					pStatement.setInt(4, collectionAlias);
					pStatement.setInt(5, setAlias);
					pStatement.setInt(6, device.getDeviceIndex());
					pStatement.setInt(7, device.getPropertyIndex());
					pStatement.setBytes(8, xmicroSecs);
					pStatement.setBytes(9, nnanoSecs);
					pStatement.setBytes(10, yvalues);
					pStatement.setInt(11, isFTP ? 1 : 0);
					pStatement.execute();
				} finally {
					connection2.close();
				}

			} catch (Exception e) {
				numPlotDataException++;
				System.out.println("plotData exception " + e);
				e.printStackTrace();
			}

			// Elapsed time covers both inserts and is cast to int before being added to the totals
			// that PlotWriteThread averages.
			long timeToWrite = new Date().getTime() - before0.getTime();
			int intTimeToWrite = (int) timeToWrite;

			if (error == 0) {
				totalOkSnapWrite++;
				totalOkSnapWriteTime += intTimeToWrite;
			} else {
				totalErrSnapWrite++;
				totalErrSnapWriteTime += intTimeToWrite;
			}

			if (classBugs) {
				System.out
						.println("\t\t\tsnapShot write fi:"
								+ fileIndex
								+ " complete "
								+ (new Date().getTime() - before0.getTime())
								+ ","
								+ (new Date().getTime() - before.getTime())
								+ " "
								+ device.getDeviceName() + " ci:"
								+ collectionIndex + " ca:" + collectionAlias
								+ " sa:" + setAlias + " err:0x"
								+ Integer.toHexString(error & 0xffff));
			}

		}

	}

	/**
	 * Snapshot writer: takes entries from plotWriteQueue one at a time and calls putSnapDatabase,
	 * sleeping 100 ms whenever the queue is empty.
	 */
	class PlotWriteThread extends Thread {

		private boolean exit = false;

		private int numRecords = 0;

		private int threadNumber;

		/**
		 * Only used to print the first entry when snapBugs is set.
		 */
		private boolean firstPut = true;

		public PlotWriteThread(int threadNumber) {
			this.threadNumber = threadNumber;
			this.setName("SavePlotWriteThread_" + this.threadNumber);
		}

		public void run() {
			if (snapBugs) {
				System.out.println("SavedDataDisposition, plotWriteThread run()");
			}
			PlotQueueEntry plotQueueEntry;

			// Start of the current one-minute reporting window.
			long startTime = new Date().getTime();

			long now = 0;

			// True once an entry was written in the current window, so a window with no entries
			// prints no report.
			boolean snapEntries = false;

			while (true) {

				// report snap write performance once a minute while busy
				if (snapEntries && ((now = new Date().getTime()) - startTime) > 1
						* 60 * 1000) {
					StringBuffer errText = new StringBuffer();
					startTime = now;
					snapEntries = false;

					// Averages are whole milliseconds: 9 writes taking 1000 ms in total print as
					// 111.
					if (totalOkSnapWrite != 0) {
						errText
								.append("\r\n\t\t\tPlotWriteThread, "
										+ totalOkSnapWrite
										+ " ok snaps averaging "
										+ (totalOkSnapWriteTime / totalOkSnapWrite)
										+ " milliseconds/write");
					}
					if (totalErrSnapWrite != 0) {
						errText
								.append("\r\n\t\t\tPlotWriteThread, "
										+ totalErrSnapWrite
										+ " snaps in error averaging "
										+ (totalErrSnapWriteTime / totalErrSnapWrite)
										+ " milliseconds/write");
					}
					if (plotWriteQueue.size() != 0) {
						errText.append("\r\n\t\t\tPlotWriteThread queue entries: "
								+ plotWriteQueue.size());
					}
					if (errText.length() != 0) {
						String e = errText.toString();
						outBug.print(e);
						jobReportItem.reportUpdate(3, e);
					}

				}

				// exit takes effect once the queue is empty or a cancel has been requested, so
				// snap entries still queued when it is set are written first.
				if (exit && (cancelRequested || plotWriteQueue.isEmpty())) {

					if (snapBugs) {
						System.out.println("SavedDataDisposition, plotWriteThread exit");
					}
					return;
				}

				synchronized (plotWriteQueue) {
					if (!plotWriteQueue.isEmpty()) {
						plotQueueEntry = plotWriteQueue
								.remove(0);
					} else {
						plotQueueEntry = null;
					}
				}

				if (plotQueueEntry == null) {
					countPlotWriteQueueEmpty++;
					try {
						Thread.sleep(100);
					} catch (Exception se) {
						System.out
								.println("plotWriteQueue sleep " + se);
					}

				} else {
					snapEntries = true;
					// Counts taken entries for the snapshot line of sdaStats.
					countPlotWriteQueueDeletes++;
					if (firstPut) {
						if (snapBugs) {
							System.out.println("SavedDataDisposition, 1st "
									+ plotQueueEntry);
						}
						firstPut = false;
					}
					plotQueueEntry.putSnapDatabase();
					if (snapBugs) {
						System.out.println("SavedDataDisposition, put "
								+ plotQueueEntry);
					}
					numRecords++;
				}

			}

		}
	}

	
	/**
	 * Timing record for one device across the sets of one collection alias: how long after the
	 * collection event each sample's timestamp came, with a histogram and the details of the worst
	 * sample.
	 */
	class PerformanceWatch {

		private WhatDaq dev;

		private String eventString;

		/**
		 * Milliseconds from the set start to the worst sample so far.
		 */
		private long fromSetStart = 0;

		/**
		 * Starts at 0, so a sample only becomes the worst if its delay is positive.
		 */
		private long maxDelta = 0;

		private long deliveryDelay = 0;

		private long caseOrSetDeliveryDelay = 0;

		private long collectionJobDelay = 0;

		private long totalDelta = 0;

		private int totalSamples = 0;

		/**
		 * Histogram buckets, each counting delays above its number up to the next bucket's number;
		 * delays of 0 or less land in none.
		 */
		private int plus0 = 0;

		private int plus20 = 0;

		private int plus50 = 0;

		private int plus100 = 0;

		private int plus500 = 0;

		private int plus1000 = 0;

		private int plus2000 = 0;

		private int plus3000 = 0;

		private int plus4000 = 0;

		public PerformanceWatch(WhatDaq dev, SDACollection.CollectionEvent ce) {
			this.dev = dev;
			if (ce != null) {
				this.eventString = ce.getEventString();
			} else {
				this.eventString = null;
			}

		}

		/**
		 * Returns this sample's delay, or 0 when no collection event is given, after updating the
		 * totals, the worst-sample fields and one bucket.
		 */
		public long check(Date timestamp, long setStart, SDACollection.CollectionEvent ce) {
			if (ce == null) {
				return 0;
			}

			long winner = 0;

			// Delay is the sample timestamp minus the event time the collection observed, in
			// milliseconds.
			long delta = timestamp.getTime() - ce.getObservedEventTime();
			if (delta > maxDelta) {
				maxDelta = delta;
				fromSetStart = timestamp.getTime() - setStart;
				deliveryDelay = ce.getObservedEventDeliveryDelay();
				caseOrSetDeliveryDelay = ce.getCaseOrSetEventDeliveryDelay();
				collectionJobDelay = ce.getCollectionJobDelay();
			}
			totalDelta += delta;
			totalSamples++;

			winner = delta;

			// Thresholds are exclusive: a delay of 75 or of 100 counts in plus50, and 101 counts
			// in plus100.
			if (delta > 4000) {
				plus4000++;
			} else if (delta > 3000) {
				plus3000++;
			} else if (delta > 2000) {
				plus2000++;
			} else if (delta > 1000) {
				plus1000++;
			} else if (delta > 500) {
				plus500++;
			} else if (delta > 100) {
				plus100++;
			} else if (delta > 50) {
				plus50++;
			} else if (delta > 20) {
				plus20++;
			} else if (delta > 0) {
				plus0++;
			}

			return winner;

		}

		/**
		 * Prints the integer average over all samples, the three setup delays, the maximum, the
		 * worst sample's time from set start and only the non-empty buckets.
		 */
		public String toString() {
			int avg = ((int) totalDelta) / totalSamples;

			StringBuffer sb = new StringBuffer(dev.toString() + ", "
					+ eventString + ", setupDelays(case, device, job): "
					+ caseOrSetDeliveryDelay + ", " + deliveryDelay + ", "
					+ collectionJobDelay + ", avg: " + avg + ", max: "
					+ maxDelta + ", fromSet: " + fromSetStart);

			if (plus4000 > 0) {
				sb.append(", >4000: " + plus4000);
			}
			if (plus3000 > 0) {
				sb.append(", >3000: " + plus3000);
			}
			if (plus2000 > 0) {
				sb.append(", >2000: " + plus2000);
			}
			if (plus1000 > 0) {
				sb.append(", >1000: " + plus1000);
			}
			if (plus500 > 0) {
				sb.append(", >500: " + plus500);
			}
			if (plus100 > 0) {
				sb.append(", >100: " + plus100);
			}
			if (plus50 > 0) {
				sb.append(", >50: " + plus50);
			}
			if (plus20 > 0) {
				sb.append(", >20: " + plus20);
			}
			if (plus0 > 0) {
				sb.append(", >0: " + plus0);
			}

			return sb.toString();
		}

	}
	
	/**
	 * Sums the totals of every PerformanceWatch for devices on one front-end node;
	 * performanceWatcherReports keys these by the node's text.
	 */
	public class FrontEndPerformanceWatch {

		// aggregates PerformanceWatch for front end node
		AcnetNodeInfo info;

		long totalDelta = 0;

		int totalSamples = 0;

		public FrontEndPerformanceWatch(AcnetNodeInfo info) {
			this.info = info;
		}

		/**
		 * Adds totals, so the average is weighted by samples: 500 ms over 10 samples plus 900 ms
		 * over 30 gives 1400 / 40 = 35.
		 */
		public void accumulate(PerformanceWatch pw) {
			this.totalDelta += pw.totalDelta;
			this.totalSamples += pw.totalSamples;
		}

		public String toString() {
			int avg = ((int) totalDelta) / totalSamples;
			StringBuffer sb = new StringBuffer(info.toString()
					+ ", average collection time: " + avg);
			return sb.toString();
		}

	}

	// ///////////
	// Instance Variables
	// ///////////
	/** used for writing file dependent messages. */
	private transient SaveFileReportItem jobReportItem = null;

	/** used for throttling error messages. */
	private transient AcnetError.AcnetErrorCache errorCache = null;

	/**
	 * True for the four SDA owners chosen in openSavedDataDisposition; it enables the periodic
	 * title update, snapshot writing, beam position monitor scaling and OAC client logging.
	 */
	private transient boolean sdaFile = false;

	/**
	 * Raised by SetDisposition.setComplete and cleared when update writes the title or putHeader
	 * closes the file.
	 */
	private transient boolean sdaNeedPutHeader = false;

	/**
	 * Periodic event created for SDA files; this disposition observes it until putHeader is called
	 * with stop set.
	 */
	private transient DataEvent sdaPutHeaderEvent = null;

	/**
	 * Per-case counters for SDA files; null for other owners and for monitor items.
	 */
	private transient SDAStatistics sdaStatistics = null;

	/**
	 * Next value for SetDisposition.collectionIndex.
	 */
	private transient int nextAllocatedIndex = 0;

	/**
	 * Makes a second open throw.
	 */
	private boolean openedDisposition = false;

	/**
	 * Set when the file is not imported, so open assigns a new index and inserts the header.
	 */
	private boolean assignFileIndexOnOpen = false;

	/**
	 * When true, open replaces the console log with a log file.
	 */
	private boolean fileBugs = true;

	/**
	 * Set by setNoWrite; readings are counted and reported but not queued, and snapshots go to
	 * noWriteTerminal.
	 */
	private boolean noWrite = false;

	private boolean reportErrors = true;

	private boolean reportSuccess = false;

	/**
	 * Set for SaveFile owners with aliases in the BigSave ranges; it changes which codes count as
	 * errors.
	 */
	private boolean bigSave = false;

	/**
	 * Set for SaveFile owners; receiveData then scales each good reading for the client logger.
	 */
	private boolean scaleForLogger = false;

	/**
	 * Created for SaveFile owners and released in schedulerEnd.
	 */
	private transient PushClientLogger pushBigSavClientLogger = null;

	private transient PushBigRay pushBigRay = null;

	/**
	 * Set by schedulerCanceling; volatile so the writer threads and emptyWriteQueue see it without
	 * a lock.
	 */
	private transient volatile boolean cancelRequested = false;

	private transient boolean allocationMailSent = false;

	/**
	 * File title as stored in save_header; setTitle turns single quotes in it into commas.
	 */
	private String dispositionTitle = null;

	private DaqEngineTerminalOutputDisposition noWriteTerminal = null;

	/** progress file. */
	private transient String fileName = null;

	/** For Final Report. */
	private transient long totalBytes = 0;

	// crude file reports
	private transient int totalDeviceProperties = 0;

	private transient int totalScaledDeviceReadings = 0;

	private transient int totalScaledDeviceSettings = 0;

	private transient int totalScaledArrayDeviceReadings = 0;

	private transient int totalScaledArrayDeviceSettings = 0;

	private transient int totalScaledArrayDeviceReadingElements = 0;

	private transient int totalScaledArrayDeviceSettingElements = 0;

	private transient int totalScaledReadingArrayErrors = 0;

	private transient int totalScaledSettingArrayErrors = 0;

	private transient int totalScaledDevicePropertiesError = 0;

	private transient int totalScaledDevicePropertiesErrorDIOScaleFail = 0;

	private transient int totalErrors = 0;

	/** For progress messages and reporting errors. */
	private transient PrintWriter outBug = null;

	/**
	 * True while outBug writes to the console, so messages are not echoed there twice.
	 */
	private transient boolean outBugSystemDotOut = true;

	/** Set for monitor-only SDA items; schedulerEnd then does nothing. */
	private transient boolean suppressWrites = false;

	/**
	 * Writes errors statistics to file and reports at end of file. If null,
	 * statistics are not used.
	 */
	private transient SaveStatistics saveStatistics = null;

	// transaction performance
	static final int NUM_WRITE_THREADS = 1;

	/**
	 * NUM_WRITE_THREADS is 1, so statements are written in the order they were queued.
	 */
	private transient WriteThread[] writeThreads = null;

	/**
	 * SQL insert strings waiting for a write thread; every access is synchronized on the list.
	 */
	private transient List<String> writeQueue = null;

	private transient List<String> bigSaveFrontEndPerformanceReports = null;

	/**
	 * Statements ever queued and ever taken; their difference is the backlog used for the
	 * high-water mark and the disk-queue throttle.
	 */
	private transient int countWriteQueueInserts = 0;

	private transient int countWriteQueueDeletes = 0;

	private transient int countWriteQueueEmpty = 0;

	/**
	 * Writer on a temporary file; putScalarDatabase drops statements while it is null, and
	 * emptyWriteQueue reads the file back into writeQueue.
	 */
	private transient BufferedWriter diskQueue = null;

	private transient File diskQueueFile = null;

	private transient int countDiskQueueInserts = 0;

	private transient int countDiskQueueDeletes = 0;

	/**
	 * Label of the form owner_alias plus fileIndex, used in the open and close messages.
	 */
	private transient String fileIdentity = null;

	static final int NUM_PLOTWRITE_THREADS = 1;

	private transient PlotWriteThread[] plotWriteThreads = null;

	/**
	 * Pending snapshot and FTP entries, accessed under the list's own lock.
	 */
	private transient List<PlotQueueEntry> plotWriteQueue = null;

	private transient int countPlotWriteQueueInserts = 0;

	private transient int countPlotWriteQueueDeletes = 0;

	private transient int countPlotWriteQueueEmpty = 0;

	/**
	 * Milliseconds spent and entries written, split by ok and error, for the once-a-minute
	 * averages.
	 */
	private transient int totalErrSnapWriteTime = 0;

	private transient int totalOkSnapWriteTime = 0;

	private transient int totalErrSnapWrite = 0;

	private transient int totalOkSnapWrite = 0;

	// prevent exceptions due to slow writes after closing the file
	private transient boolean setsClosed = false;

	private transient int countSetsClosed = 0;

	/**
	 * Stored as comment3 in save_header; a single space until setCommentThree changes it.
	 */
	private transient String commentThree = " ";

	/**
	 * Per collection alias, the device-name map of timing watches; created only for SDA files.
	 */
	private transient TreeMap<Integer, TreeMap<String, PerformanceWatch>> performanceWatchers = null;

	/**
	 * Static, so the two-minute limit on HTML reports applies across all files.
	 */
	private static transient long lastSDAReport = 0;

	
	/** Used when saving.
	 */
	private transient ClientReport errorReport = null;

	/**
	 * Creates a disposition for a new file with alias 0.
	 */
	public SavedDataDisposition(String owner) throws AcnetException {
		this(owner, 0, false);
	}

	public SaveStatistics getSaveStatistics() {
		return saveStatistics;
	}

	/**
	 * An imported file keeps its index; any other file gets a fresh index and header when opened.
	 */
	public SavedDataDisposition(String owner, int alias, boolean importFile)
			throws AcnetException {

		super(owner, alias, importFile, importFile);

		if (!importFile) {
			assignFileIndexOnOpen = true;
		}

		// SaveFile owners always scale for the logger; aliases 1, 2001, 900 to 999, 1100 to 1299
		// and 5000 to 6000 also mark a BigSave, so alias 950 is one and 1300 is not.
		if (owner.equals("SaveFile")) {
			if ((alias >= 5000 && alias <= 6000) || (alias >= 900 && alias < 1000)
					|| (alias >= 1100 && alias < 1300) || alias == 2001
					|| alias == 1) {
				bigSave = true;
			}
			scaleForLogger = true;

			// A new BigSav client logger job and a PushBigRay are created; a logger already
			// present would be stopped first.
			if (pushBigSavClientLogger != null) {
				pushBigSavClientLogger.stop();
			}
			pushBigSavClientLogger = new PushClientLogger("BigSav");
			pushBigRay = new PushBigRay();
		}

		
	}

	/**
	 * Prepares the file before data arrives; the steps run in this order because later ones use
	 * values set by earlier ones, such as fileAlias in the log and temp file names and fileIndex
	 * in the header and error report.
	 */
	public void openSavedDataDisposition(DataItem item) throws AcnetException {
		if (openedDisposition) {
			throw new AcnetException("Disposition already open");
		}
		StringBuffer sb = new StringBuffer();

		// logger to be used until logger is assigned.
		outBug = new PrintWriter(System.out);
		outBugSystemDotOut = true;

		// The error cache is created fresh per file and reported in schedulerEnd.
		errorCache = new AcnetError.AcnetErrorCache(this);

		String memo = null;

		String clientLogName = "saveRestore";

		suppressWrites = false;

		ThreadPool.clearDelayAdjustmentStatistics();

		// These four owners make an SDA file.
		if (owner.equalsIgnoreCase("ColliderShot")
				|| owner.equalsIgnoreCase("E835Store")
				|| owner.equalsIgnoreCase("PbarTransferShot")
				|| owner.equalsIgnoreCase("RecyclerShot")) {
			sdaFile = true;
		} else {
			sdaFile = false;
		}

		if (!sdaFile) {
			fileName = dispositionTitle + "_" + new Date();
		} else {

			// SDA files get a DeltaTimeEvent (30 * 1000) observed by update, and the priority is
			// set to MIN_PRIORITY + 2.
			sdaPutHeaderEvent = new DeltaTimeEvent(30 * 1000);
			sdaPutHeaderEvent.addObserver(this);

			this.setPriority(Thread.MIN_PRIORITY + 2);

			SDADataItem sdaItem = (SDADataItem) item;

			// A monitor item only marks suppressWrites and returns: no statistics, log file,
			// header, queues or threads are set up.
			if (sdaItem.isMonitor()) {
				suppressWrites = true;
				return;
			}

			sdaStatistics = new SDAStatistics(sdaItem);

			// GetStoreNumber sets fileAlias from the store device and signals; open waits on the
			// signaler before building the file name.
			Signaler signaler = new Signaler();
			new GetStoreNumber(signaler, sdaItem.getStoreDevice());
			System.out.println("Wait for store number");
			signaler.waitForSignal();
			memo = "\r\n\tStoreNumber: " + fileAlias;
			System.out.println("Got store number: " + memo);

			// Pbar transfer shots add the shot transfer string to the name.
			if (item instanceof PbarTransferShotItem) {
				PbarTransferShotItem pti = (PbarTransferShotItem) item;
				fileName = dispositionTitle + "_" + fileAlias + "_" + pti.getShotTransferString() + "_" + new Date();
				System.out.println("SavedDataDisposition, filename: " + fileName);
			} else {
				fileName = dispositionTitle + "_" + fileAlias + "_" + new Date();

			}
			clientLogName = owner;

			performanceWatchers = new TreeMap<Integer, TreeMap<String, PerformanceWatch>>();

		}

		// The log file opens under the client log name and file name; if that throws, a name built
		// from the alias is used instead.
		if (fileBugs) {
			try {

				outBug = Monitor.daePrintWriter(clientLogName, "Save_", fileName, 100, 100);

				if (outBug == null) {
					outBug = new PrintWriter(outBug);
				}

			} catch (Exception fileException) {
				numFileException++;
				outBug = Monitor.daePrintWriter(clientLogName, "Save_", "titleReplaced_"
						+ fileAlias, 100, 100);
				if (outBug == null) {
					outBug = new PrintWriter(outBug);
				}

			}

			outBugSystemDotOut = false;

			sb.append("Owner: " + owner + ", title: " + dispositionTitle
					+ ", begin: " + new Date());
			if (memo != null) {
				sb.append(memo);
			}
			sb.append("\r\n\tRETDAT default transaction limit: "
					+ OneShotDaqPool.getRetdatTransactionLimit());

			sb.append("\r\n\tInitial OneShotPool statistics: "
					+ OneShotDaqPool.poolTroubleStats());

		}

		// Statistics are kept for every file; a non-BigSave FrontEndNodeItem is given the same
		// object.
		saveStatistics = new SaveStatistics(bigSave);
		if (!bigSave && item instanceof FrontEndNodeItem) {			
			FrontEndNodeItem feni = (FrontEndNodeItem) item;
			feni.setStats(saveStatistics);		
		}
		openedDisposition = true;

		openSavedDataSource();

		ReportItem reportItem = this.getReportItem();

		// The job's report item is adopted only if it has the type expected for the file kind;
		// otherwise it is told so, and a quiet item of the right type is created below.
		if (reportItem != null) {
			if (!sdaFile) {
				if (reportItem instanceof SaveFileReportItem) {
					jobReportItem = (SaveFileReportItem) reportItem;
				} else {
					reportItem
							.finalReport(
									"Job's ReportItem is not an instance of SaveFileReportItem, no further reports.",
									new Date());
				}
			} else {
				if (reportItem instanceof SDAReportItem) {
					jobReportItem = (SDAReportItem) reportItem;
				} else {
					reportItem
							.finalReport(
									"Job's ReportItem is not an instance of SDAReportItem, no further reports.",
									new Date());
				}

			}
		}

		if (jobReportItem == null && !sdaFile) {
			jobReportItem = new SaveFileReportItem(false, false, false, false);
			this.setReportCallback(jobReportItem, null);
		}

		if (jobReportItem == null && sdaFile) {
			jobReportItem = new SDAReportItem(false, false, false, false);
			this.setReportCallback(jobReportItem, null);
		}

		// A new file gets its index from the database and then its header; putHeader takes its
		// insert branch while startTime is still null.
		if (assignFileIndexOnOpen) {
			assignFileIndex();
			putHeader(false, false);

		}

		writeQueue = new LinkedList<String>();

		// If the temporary file cannot be created, diskQueue stays null and putScalarDatabase
		// drops every statement for this file.
		try {
			diskQueueFile = File
					.createTempFile("DiskQueueFile_" + fileAlias, null);
			FileWriter fileWriter = new FileWriter(diskQueueFile);
			diskQueue = new BufferedWriter(fileWriter);

		} catch (Exception e) {
			numTempFileException++;
			System.out.println("SavedDataDisposition, diskQueueFile, " + fileName
					+ " " + e);
			e.printStackTrace();
		}

		// Write threads start after writeQueue exists, so their first poll finds it.
		writeThreads = new WriteThread[NUM_WRITE_THREADS];
		for (int i = 0; i < NUM_WRITE_THREADS; i++) {
			try {
				writeThreads[i] = new WriteThread(i);
				writeThreads[i].start();
			} catch (Exception sqle) {
				numWriteThreadException++;
				System.out.println("writeThreads startup " + sqle);
			}
		}
		
		// BigSave and SDA files report errors to a client report keyed by fileIndex; other files
		// get none, and the error paths check for null.
		if (bigSave) {
			errorReport = new ClientReport("BigSave", 1, fileIndex);
		} else if (sdaFile) {
			errorReport = new ClientReport(owner, 2, fileIndex);
		}

		// The snapshot queue and thread exist only for SDA files.
		if (sdaFile) {

			plotWriteQueue = new LinkedList<PlotQueueEntry>();

			plotWriteThreads = new PlotWriteThread[NUM_PLOTWRITE_THREADS];
			for (int i = 0; i < NUM_PLOTWRITE_THREADS; i++) {
				try {
					plotWriteThreads[i] = new PlotWriteThread(i);
					plotWriteThreads[i].start();
				} catch (Exception sqle) {
					numPlotWriteThreadException++;
					System.out.println("plotWriteThreads startup " + sqle);
				}
			}
		}

		// The startup summary goes to the console, the log and the job report.
		fileIdentity = owner + "_" + fileAlias + ", fileIndex: " + fileIndex;
		sb.append("\r\n\t" + fileIdentity + ", opened: " + new Date());

		memo = sb.toString();
		System.out.println(memo);
		outBug.print(memo);
		jobReportItem.reportUpdate(1, memo);

		sb = new StringBuffer();
	}

	/**
	 * Unlike the set's version, this writes only to the report at level 4 and the log, with no
	 * console echo.
	 */
	public synchronized void statusUpdate(String msg) {
		String smsg = "\r\n\t" + msg;
		if (jobReportItem != null) {
			jobReportItem.reportUpdate(4, smsg);
		}
		outBug.print(smsg);
	}

	/**
	 * Dumps the SDA item's collections to the log.
	 */
	public void listCollections(SDADataItem item) {
		outBug.println(SDADataItem.dumpSDA(item, true, true, true, true, true,
				true, true, true));
	}

	/**
	 * Logs the cancel and raises cancelRequested, which ends emptyWriteQueue's waits and lets
	 * PlotWriteThread exit with entries still queued.
	 */
	public void schedulerCanceling(boolean fatal, int status) {
		outBug.println("\r\nScheduler cancel notification of " + this
				+ ", forceError: " + fatal + ", status: "
				+ Integer.toHexString(status & 0xffff));
		cancelRequested = true;

	}

	// ////////////////////////////////////
	// devices
	// ////////////////////////////////////
	class GetStoreNumber extends AcceleratorDeviceWithCallback {

		private static final long serialVersionUID = -6632529347606726824L;

		private transient Signaler toWake;

		private transient DaqJob job;

		/**
		 * A local job reads the store device with a DeltaTimeEvent (2 * 1000); the constructor
		 * starts it and waits for completion, and the first good reading stores fileAlias, signals
		 * the waiting open and stops the job.
		 */
		public GetStoreNumber(Signaler toWake, int deviceAlias) {
			super(deviceAlias, 12, 0, 0);

			this.toWake = toWake;

			DaqUser sdaUser = SequencedScheduler.getSDAUser();

			AcceleratorDevicesItem itemX = new AcceleratorDevicesItem();
			itemX.addDevice(this);

			DeltaTimeEvent event = new DeltaTimeEvent(2 * 1000);

			AcceleratorSource source = new AcceleratorSource();

			MonitorChangeDisposition disposition = new MonitorChangeDisposition();

			DaqJobControl jobControl = new DaqJobControl(null, null, null, true);
			job = new DaqJob(source, disposition, itemX, event, sdaUser,
					jobControl);
			job.setLocalJob();
			try {
				job.start();
				System.out.println("GetStoreNumber, job started");

				job.waitForCompletion();
				System.out.println("GetStoreNumber, job ended");

			} catch (Exception e) {
				numGetStoreException++;
				System.out.println(" get store number job.start failed " + e);
			}
		}

		/**
		 * Error readings are printed and ignored, so the job keeps running until a good reading
		 * arrives; the value is truncated to int.
		 */
		public void reading(WhatDaq whatDaq, int id, int error, Date timestamp,
				CollectionContext context, double value) {

			if (error != 0) {
				System.out.println("GetStoreNumber, err: " + Integer.toHexString(error & 0xffff));
				return;
			}

			outBug.println(whatDaq.getDeviceName() + " " + value + " error "
					+ Integer.toHexString(error));

			SavedDataDisposition.this.fileAlias = (int) value;

			try {
				toWake.signal();
				job.stop();
			} catch (Exception e) {
				numGetStoreReadingException++;
				SavedDataDisposition.this.outBug
						.println("\r\nSavedDataDisposition job or signal error: "
								+ e);
			}
		}

	}

	
	/**
	 * Asks the database function for the next file index and stores the first column of its first
	 * row; on failure fileIndex keeps its previous value and the error is logged.
	 */
	private void assignFileIndex() {
		String query = "exec srdb.finstrom.next_file_index_proc";
		// Only this second query is executed.
		query = "SELECT * FROM srdb.next_file_index_proc()";

		try {
			Connection connection = DbServer.getDbServer("srdb")
					.getConnection("SRSAVE");
			try {
				Statement statement = connection.createStatement();
				ResultSet resultSet = statement.executeQuery(query);
				resultSet.next();
				fileIndex = resultSet.getInt(1);
				statement.close();
				resultSet.close();
			} finally {
				connection.close();
			}
		} catch (SQLException se) {
			numSaveFileAssignException++;
			outBug.println("\r\nSavedData, assign file index " + se);
		} catch (Exception e) {
			numSaveFileAssignException++;
			outBug.println("\r\nSavedData, assign file index exception " + e);
		}

	}

	// ///////////
	// static methods
	// ///////////
	/** marks a SaveFile alias as deleted */
	public static void deleteSavedDataAlias(String owner, int fileAlias) {

		// Only owners starting with SaveFile are handled, and the update is limited to rows owned
		// by SaveFile; failures are counted and printed.
		if (!owner.startsWith("SaveFile")) {
			return;
		}

		String finstromFileInit = "update srdb.finstrom.save_header set delete_file = 1 where file_alias = "
				+ fileAlias + " and owner = 'SaveFile'";

		String query = "UPDATE srdb.save_header set delete_file = 1 WHERE file_alias = "
				+ fileAlias + " AND owner = 'SaveFile'";

		try {
			DbServer.getDbServer("srdb").executeUpdate("SRSAVE", query);
		} catch (SQLException se) {
			numSaveFileDeleteException++;
			System.out.println("SavedData, assign file index " + se);
		} catch (Exception e) {
			numSaveFileDeleteException++;
			System.out.println("SavedData, assign file index exception " + e);
		}

	}

	// ///////////
	// DataEventObserver;
	// ///////////

	public void update(DataEvent dataEvent, DataEvent arg1) {
		// Runs when sdaPutHeaderEvent fires and a set has completed since the last firing; the
		// flag is cleared first and only the title is rewritten.
		if (dataEvent == sdaPutHeaderEvent && sdaNeedPutHeader) {
			sdaNeedPutHeader = false;
			putHeader(false, true);
		}
	}

	/** doubles single quotes so free text stays inside an SQL string literal */
	private static String escapeQuotes(String text) {
		// "it's" becomes "it''s", and null stays null.
		return text == null ? null : text.replace("'", "''");
	}

	/**
	 * Writes save_header and save_header_2 in one of three modes: newTitleOnly updates the title;
	 * the first full call, with startTime null, inserts both rows; later full calls store the stop
	 * time, comments and totals and mark the file complete.
	 */
	private void putHeader(boolean stop, boolean newTitleOnly) {

		Timestamp ts = null;
		String query = null;

		String query2 = null;

		String headerTwoQuery2 = null;

		if (classBugs) {
			System.out
					.println("SaveDataDisposition, putHeader() fileClosing: " + stop);
		}

		// Closing stops the periodic title updates.
		if (stop) {
			if (sdaPutHeaderEvent != null) {
				sdaPutHeaderEvent.deleteObserver(this);
				sdaNeedPutHeader = false;
			}

		}

		if (newTitleOnly) {

			// SDA titles are rebuilt from the file index each time.
			if (sdaFile) {
				dispositionTitle = createTitle(fileIndex);
			}

			query = " update srdb.finstrom.save_header set title = '"
					+ dispositionTitle + "' where file_index = " + fileIndex;

			query2 = " UPDATE srdb.save_header SET title = '" + escapeQuotes(dispositionTitle)
					+ "' WHERE file_index = " + fileIndex;

		} else if (startTime == null) {
			// initial put header inserts the save_header rows
			startTime = endTime = new Date(System.currentTimeMillis());

			// The new rows start unprotected, not deleted and incomplete, with start and end both
			// set to now.
			ts = new Timestamp(startTime.getTime());

			protectOper = false;
			protectArchive = false;
			protectModify = false;
			protectDestroy = false;
			delete = false;
			incomplete = true;

			query = " insert into srdb.finstrom.save_header values ("
					+ fileIndex + "," + fileAlias + ",'" + owner + "','"
					+ dispositionTitle + "','" + comment1 + "','" + comment2
					+ "','" + commentThree + "'," + (protectOper ? 1 : 0) + ","
					+ (protectArchive ? 1 : 0) + "," + (protectModify ? 1 : 0)
					+ "," + (protectDestroy ? 1 : 0) + "," + (delete ? 1 : 0)
					+ "," + (incomplete ? 1 : 0) + ",'" + ts.toString()
					+ "',NULL," + versionOwner + "," + versionSavedData + ")";

			// The executed statements escape quotes in the text fields; the other strings are only
			// printed under classBugs.
			query2 = " INSERT INTO srdb.save_header VALUES (" + fileIndex + ","
					+ fileAlias + ",'" + escapeQuotes(owner) + "','" + escapeQuotes(dispositionTitle)
					+ "','" + escapeQuotes(comment1) + "','" + escapeQuotes(comment2)
					+ "','" + escapeQuotes(commentThree)
					+ "'," + (protectOper ? 1 : 0) + ","
					+ (protectArchive ? 1 : 0) + "," + (protectModify ? 1 : 0)
					+ "," + (protectDestroy ? 1 : 0) + "," + (delete ? 1 : 0)
					+ "," + (incomplete ? 1 : 0) + ",'" + ts.toString()
					+ "',NULL," + versionOwner + "," + versionSavedData + ")";

			String headerTwoQuery = " insert into srdb.finstrom.save_header_2 values ("
					+ fileIndex + ",0,0,0,0,0,0,0,0,0,0,0,0)";

			headerTwoQuery2 = " INSERT INTO srdb.save_header_2 VALUES ("
					+ fileIndex + ",0,0,0,0,0,0,0,0,0,0,0,0)";

		} else {
			// The stop time reuses the endTime Date object; numsavdipi and numsavdipierr receive
			// totalDeviceProperties and totalErrors.
			endTime.setTime(System.currentTimeMillis());

			ts = new Timestamp(endTime.getTime());

			incomplete = false;

			if (sdaFile) {
				setTitle(createTitle(fileIndex));
			}

			query = " update srdb.finstrom.save_header set stop_time = '"
					+ ts.toString() + "', incomplete = " + (incomplete ? 1 : 0)
					+ ", title = '" + dispositionTitle + "', comment1 = '"
					+ comment1 + "', comment2 = '" + comment2 + "', comment3 = '"
					+ commentThree + "' where file_index = " + fileIndex;

			query2 = " UPDATE srdb.save_header SET stop_time = '"
					+ ts.toString() + "', incomplete = " + (incomplete ? 1 : 0)
					+ ", title = '" + escapeQuotes(dispositionTitle) + "', comment1 = '"
					+ escapeQuotes(comment1) + "', comment2 = '" + escapeQuotes(comment2)
					+ "', comment3 = '"
					+ escapeQuotes(commentThree) + "' WHERE file_index = " + fileIndex;

			String headerTwoQuery = " update srdb.finstrom.save_header_2 set numsavdi=0,"
					+ "numsavdipi="
					+ totalDeviceProperties
					+ ",numsavdierr=0"
					+ ",numsavdipierr="
					+ totalErrors
					+ " where file_index=" + fileIndex;

			headerTwoQuery2 = " UPDATE srdb.save_header_2 SET numsavdi=0,"
					+ "numsavdipi="
					+ totalDeviceProperties
					+ ",numsavdierr=0"
					+ ",numsavdipierr="
					+ totalErrors
					+ " WHERE file_index=" + fileIndex;
		}

		if (classBugs) {
			outBug.println(query);
		}
		if (classBugs) {
			System.out.println(query);
		}

		// Failures are counted and logged; save_header_2 is written only in the insert and close
		// modes.
		try {
			DbServer.getDbServer("srdb").executeUpdate("SRSAVE", query2);

			if (!newTitleOnly) {
				DbServer.getDbServer("srdb").executeUpdate("SRSAVE", headerTwoQuery2);
			}
		} catch (Exception e) {
			numSaveFileTitleException++;
			outBug
					.println("\r\nSavedData, put header " + e);
		}

	}

	/**
	 * Stores a set of subsystem ids as eight bitmap integers in save_header_2; null leaves the row
	 * unchanged.
	 */
	public void putSubsystemListIds(int[] ids) {

		if (ids == null) {
			return;
		}

		final int MAX_BIG_SAVE_SUBSYSTEMS = 255;

		BitSet bits = new BitSet(MAX_BIG_SAVE_SUBSYSTEMS + 1);

		bits.clear();

		// Each id sets its bit; ids above 255 grow the BitSet.
		for (int i = 0; i < ids.length; i++) {
			bits.set(ids[i]);
		}

		// Bits are packed least significant first, so ids 0 and 9 give 0x01 in byte 0 and 0x02 in
		// byte 1; BitSet.size() is a multiple of 64, so 256 bits make a 33-byte array.
		byte[] xbits = new byte[bits.size() / 8 + 1];
		for (int ix = 0; ix < bits.size(); ix++) {
			if (bits.get(ix)) {
				xbits[ix / 8] |= (1 << (ix % 8));
			}
		}

		// Eight ints are read from the packed bytes and reordered by swap before being written.
		AcnetMessage subMessage = new AcnetMessage(xbits, 32);

		String query = " update srdb.finstrom.save_header_2 set " + "subsysmap1="
				+ swap(subMessage.getNextInt()) + ",subsysmap2="
				+ swap(subMessage.getNextInt()) + ",subsysmap3="
				+ swap(subMessage.getNextInt()) + ",subsysmap4="
				+ swap(subMessage.getNextInt()) + ",subsysmap5="
				+ swap(subMessage.getNextInt()) + ",subsysmap6="
				+ swap(subMessage.getNextInt()) + ",subsysmap7="
				+ swap(subMessage.getNextInt()) + ",subsysmap8="
				+ swap(subMessage.getNextInt()) + " where file_index="
				+ fileIndex;


		
		// A new message starts reading again from the first byte for the second statement, which
		// is the one executed.
		subMessage = new AcnetMessage(xbits, 32);

		String query2 = " update srdb.save_header_2 set " + "subsysmap1="
				+ swap(subMessage.getNextInt()) + ",subsysmap2="
				+ swap(subMessage.getNextInt()) + ",subsysmap3="
				+ swap(subMessage.getNextInt()) + ",subsysmap4="
				+ swap(subMessage.getNextInt()) + ",subsysmap5="
				+ swap(subMessage.getNextInt()) + ",subsysmap6="
				+ swap(subMessage.getNextInt()) + ",subsysmap7="
				+ swap(subMessage.getNextInt()) + ",subsysmap8="
				+ swap(subMessage.getNextInt()) + " where file_index="
				+ fileIndex;

		try {
			DbServer.getDbServer("srdb").executeUpdate("SRSAVE", query2);
		} catch (Exception e) {
			numSaveFileListIdsException++;
			outBug.println("\r\nSavedData, put subsystem list ids "
					+ e);
		}

	}

	/**
	 * Reverses byte order: 0x11223344 becomes 0x44332211; masking each byte keeps sign extension
	 * out of the result.
	 */
	int swap(int i) {
		return (((i >> 0) & 0xff) << 24) | (((i >> 8) & 0xff) << 16)
				| (((i >> 16) & 0xff) << 8) | (((i >> 24) & 0xff) << 0);
	}

	/**
	 * Called once per set; each call takes the next collectionIndex.
	 */
	public SetDisposition getSetDisposition(int collectionAlias,
			int setAlias, long setStartTime, SDACollection collection) {
		return new SetDisposition(this, collectionAlias, setAlias, setStartTime, collection);
	}

	public String toString() {
		return ("SavedDataDisposition, fileIndex " + fileIndex + ", fileAlias "
				+ fileAlias);
	}

	
	
	/** BigSave titles are built from the machine mode devices */
	public void setTitle(String title) {
		// The titles "Scheduled BigSave" and "Operator BigSave" are replaced by one built from
		// five device readings; any other title is stored with single quotes turned into commas
		// and outer blanks trimmed, so " A's save " becomes "A,s save".
		if (title.equals("Scheduled BigSave")
				|| title.equals("Operator BigSave")) {
			// Local collector that stores each reading by matching the trimmed device name to its
			// table; -1 remains for any device without a good reading.
			class BigSaveTitleBuild extends MonitorChangeDisposition {

			private static final long serialVersionUID = -2422025794453715078L;
				int NUM_DEVICES = 5;

				String[] names = new String[NUM_DEVICES];

				int[] values = new int[NUM_DEVICES];

				static final int T_INX = 0;

				static final int M_INX = 1;

				static final int A_INX = 2;

				static final int R_INX = 3;

				static final int C_INX = 4;

				public BigSaveTitleBuild() {
					for (int i = 0; i < NUM_DEVICES; i++) {
						values[i] = -1;
					}
					names[T_INX] = "V:TEVMOD";
					names[M_INX] = "V:MIMOD";
					names[A_INX] = "V:APSMOD";
					names[R_INX] = "V:RRMOD";
					names[C_INX] = "V:CLDRST";
					try {
						AcceleratorDevicesItem item = new AcceleratorDevicesItem();
						for (int i = 0; i < NUM_DEVICES; i++) {
							AcceleratorDevice acaDevice = new AcceleratorDevice(
									names[i], 12,
									0, 0);
							item.addDevice(acaDevice);

						}

						// A once-immediate local job reads all five devices; after it completes,
						// setTitle is called with text such as "TEV:3, MI:-1, PBAR:2, RR:0,
						// CLDR:1", which takes the plain branch.
						DaqJob job = new DaqJob(new AcceleratorSource(), this,
								item, new OnceImmediateEvent(), SequencedScheduler.getSDAUser(),
								 new DaqJobControl(null,null,null, true));
						job.setLocalJob();
						job.start();
						job.waitForCompletion();

						StringBuffer sb = new StringBuffer();
						sb.append("TEV:" + values[T_INX]);
						sb.append(", MI:" + values[M_INX]);
						sb.append(", PBAR:" + values[A_INX]);
						sb.append(", RR:" + values[R_INX]);
						sb.append(", CLDR:" + values[C_INX]);
						SavedDataDisposition.this.setTitle(sb.toString());
					} catch (Exception e) {
						numBigSaveTitleException++;
						System.out.println("BigSaveTitleBuild job.start failed " + e);
					}

				}

				/**
				 * Error readings are printed and leave the slot at -1; a name not in the table is
				 * printed.
				 */
				public void reading(WhatDaq whatDaq, int id, int error,
						Date timestamp, CollectionContext context, double value) {
					if (error != 0) {
						System.out
								.println("ColliderPbarModeCheck, " + whatDaq + ", error: " + Integer.toHexString(error & 0xffff));
						return;
					}
					for (int i = 0; i < NUM_DEVICES; i++) {
						if (whatDaq.getDeviceName().trim().equals(names[i])) {
							values[i] = (int) value;
							return;
						}
					}
					System.out
							.println("BigSaveTitleBuild cannot locate " + whatDaq);
				}
			}
			new BigSaveTitleBuild();
		} else {

			dispositionTitle = title.replace('\'', ',').trim();
		}

	}

	/**
	 * Switches the file to counting and reporting without database writes; snapshot results are
	 * printed through a terminal disposition instead.
	 */
	public void setNoWrite() {
		this.noWrite = true;
		DaqEngineTerminalOutputDisposition.setClassBugs(true);
		noWriteTerminal = new DaqEngineTerminalOutputDisposition("SaveNoWrite",
				false);
	}

	public void setReportErrors() {
		this.reportErrors = true;
	}

	public void setReportSuccess() {
		this.reportSuccess = true;
	}

	public void jobBegin(DaqJob daqJob) {
		jobAttached = true;
	}

	/**
	 * Statements queued but not yet taken by a write thread.
	 */
	public int getNumberWritesQueued() {
		return countWriteQueueInserts - countWriteQueueDeletes;
	}

	/**
	 * Counts statements ever written to the disk queue, not those still waiting.
	 */
	public int getNumberDiskWritesQueued() {
		return countDiskQueueInserts;
	}

	// ////////////
	// SchedulerState
	// ////////////

	public void emptyWriteQueue() {
		// Drains everything queued for this file: reads the disk queue file back into writeQueue,
		// waits until writeQueue is empty or a cancel arrives, tells the write and plot threads to
		// exit, waits for the plot threads, then reports timing and rates and closes the client
		// error report.
		Date queueStart = new Date();

		Date singleQueueStart = queueStart;

		StringBuffer sb = new StringBuffer();

		// The writer is closed first so the file can be read from its start; once diskQueue is
		// null, putScalarDatabase drops any later statement.
		if (diskQueue != null) {
			queueStart = new Date();
			sb.append("\r\n\tCompleted writeQueue entries: " + countWriteQueueInserts
					+ ", at: " + queueStart);
			sb.append("\r\n\tWait diskQueue, entries: " + countDiskQueueInserts);
			try {

				diskQueue.close();
				diskQueue = null;
			} catch (Exception e) {
				numDiskQueueCloseException++;
				System.out.println("closing diskQueue: " + e);
			}

			try {

				FileReader fileReader = new FileReader(diskQueueFile);

				BufferedReader bufferedReader = new BufferedReader(fileReader);

				int line = 0;

				String query;
				// Reading stops early on cancel.
				while (!cancelRequested && (query = bufferedReader.readLine()) != null) {

					countDiskQueueDeletes++;
					synchronized (writeQueue) {
						countWriteQueueInserts++;
						writeQueue.add(query);
					}

					line++;

					// After every 2500 lines the reader sleeps in 5-second steps while more than
					// 5000 statements wait, so the file is fed to the write thread in portions
					// rather than all at once.
					if (line >= 2500) {
						line = 0;
						System.out.println("diskQueue read 2500 entries");

						while (!cancelRequested	&& (countWriteQueueInserts - countWriteQueueDeletes) > 5000) {
							Thread.sleep(5000);
							System.out.println("diskQueue entries remaining = "
									+ (countDiskQueueInserts - countDiskQueueDeletes + (countWriteQueueInserts - countWriteQueueDeletes))
									+ " " + new Date());
						}
					}
				}

				bufferedReader.close();

			} catch (Exception e) {
				numDiskQueueReadException++;
				System.out.println("SavedDataDisposition diskQueue read: " + e);
			}

		}

		singleQueueStart = new Date();

		int numberWritesQueued = writeQueue.size();
		sb.append("\r\n\tWait databaseQueue, entries: " + numberWritesQueued
				+ ", at: " + new Date());
		String ms = sb.toString();

		System.out.println(ms);
		outBug.print(ms);
		jobReportItem.reportUpdate(2, ms);
		sb = new StringBuffer();

		long totalMillis = 0;
		long sleepStep = 300;

		// Polls every 300 ms and writes a progress line after each 30 seconds of waiting.
		while (true) {

			try {

				Thread.sleep(sleepStep);

				synchronized (writeQueue) {

					totalMillis += sleepStep;
					if (totalMillis >= 30 * 1000) {
						totalMillis = 0;
						sb
								.append("\r\n\tStill waiting for databaseQueue to empty, entries: "
										+ writeQueue.size()
										+ ", at: "
										+ new Date());
						ms = sb.toString();

						System.out.println(ms);
						outBug.print(ms);
						jobReportItem.reportUpdate(2, ms);
						sb = new StringBuffer();
					}
					// The exit flags are set under the queue lock once the queue is seen empty;
					// write threads still finish the statement they hold and flush their batch.
					if (cancelRequested || writeQueue.isEmpty()) {
						sb.append("\r\n\tExiting write threads, cancelRequested is "
								+ cancelRequested + ", at: " + new Date());
						for (int ix = 0; ix < NUM_WRITE_THREADS; ix++) {
							numWriteThreadExitRequested++;
							writeThreads[ix].exit = true;
						}
						if (sdaFile) {
							for (int ix = 0; ix < NUM_PLOTWRITE_THREADS; ix++) {
								numPlotWriteThreadExitRequested++;
								plotWriteThreads[ix].exit = true;
							}
						}
						break;
					}
				}
			} catch (Exception se) {
				numWriteQueueWaitException++;
				System.out.println("writeQueue wait " + se);
			}

		}

		// Only the plot threads are joined, so queued snapshots are written before the report;
		// write threads finish on their own.
		if (sdaFile) {
			for (int ix = 0; ix < NUM_PLOTWRITE_THREADS; ix++) {
				try {
					plotWriteThreads[ix].join();
				} catch (InterruptedException ie) {
				}
			}
		}

		Date singleQueueEnd = new Date();

		Date queueEnd = singleQueueEnd;

		// dq is the whole drain time in whole seconds since queueStart; the rates are skipped when
		// it is 0, and 6000 disk statements over 20 seconds print 300 per second.
		int dq = (int) ((queueEnd.getTime() - queueStart.getTime()) / 1000);

		sb.append("\r\n\tEmpty writeQueue in "
				+ (singleQueueEnd.getTime() - singleQueueStart.getTime()) / 1000
				+ " seconds");

		sb.append("\r\n\tEmpty diskQueue in " + dq + " seconds");

		if (dq != 0) {
			sb.append("\r\n\tSybase performance after data acquisition: "
					+ (countDiskQueueInserts / dq) + " transactions/second");

			int otl = (int) ((queueEnd.getTime() - startTime.getTime()) / 1000);
			sb.append("\r\n\tSybase overall performance: "
					+ (countWriteQueueInserts / otl) + " transactions/second");
		}

		// This report call is subject to the same two-minute limit as every other sdaReport call.
		if (sdaFile) {
			sb.append("\r\n\t\t\t" + sdaStats());
		}
		if (sdaStatistics != null) {
			sdaStatistics.sdaReport();
		}

		ms = sb.toString();
		System.out.println(ms);

		outBug.print(ms);
		jobReportItem.reportUpdate(2, ms);

		outBug.flush();

		if (errorReport != null) {
			errorReport.close();
			errorReport = null;
		}

		
	}

	/**
	 * A sequenced scheduler saving a DaqAllItem into this type of disposition marks the statistics
	 * as BigSave.
	 */
	public void schedulerBegin(DataScheduler scheduler) {
		if (scheduler instanceof SequencedScheduler
				&& scheduler.getDisposition() instanceof SavedDataDisposition
				&& scheduler.getItem() instanceof DaqAllItem) {
			saveStatistics.setBigSave(true);
		}

	}

	/**
	 * Front-end reports later passed to saveStatistics.bigSaveReport in schedulerEnd.
	 */
	public void bigSaveOneShotReports(
			List<String> frontEndPerformanceBigSaveReports) {
		this.bigSaveFrontEndPerformanceReports = frontEndPerformanceBigSaveReports;
	}

	/**
	 * Closes the file: stops the logger, marks sets closed, writes the closing header, the
	 * statistics reports and the summary, closes the log file and releases per-file objects;
	 * monitor items return at once. Everything runs inside one try, so a failure skips the
	 * remaining steps and is counted.
	 */
	public void schedulerEnd(int status) {

		try {
			if (suppressWrites) {
				return;
			}

			if (pushBigSavClientLogger != null) {
				try {
					pushBigSavClientLogger.item.flush();
				} catch (Exception ie) {
				}
				pushBigSavClientLogger.stop();
				pushBigSavClientLogger = null;

			}
			if (pushBigRay != null) {
				pushBigRay = null;
			}

			// Raised before the header is closed so readings still arriving are only counted.
			this.setsClosed = true;
			putHeader(true, false);
			// Two bypassed-device reports are written, with false and then true as the last
			// argument, followed by the plot and overall reports.
			if (saveStatistics != null) {
				saveStatistics.bigSaveBypassedDevicesReport(outBug,
						fileIndex, false);
			}

			if (saveStatistics != null) {
				saveStatistics.bigSaveBypassedDevicesReport(outBug,
						fileIndex, true);
			}

			if (saveStatistics != null) {
				saveStatistics.bigSavePlotReport(outBug, fileIndex);
			}

			if (saveStatistics != null) {
				saveStatistics.bigSaveReport(outBug,
						bigSaveFrontEndPerformanceReports, fileIndex);
			}

			if (fileBugs && outBug != null) {

				StringBuffer sb = new StringBuffer();

				if (errorCache.getTotalErrorCount() != 0) {
					sb.append(errorCache.cacheReport());
					sb.append("\r\n");
				}

				sb.append("\r\n\tNumber write threads: " + NUM_WRITE_THREADS);

				sb.append("\r\n\tNumber writeQueue thread sleeps: "
						+ countWriteQueueEmpty);
				sb.append("\r\n\tNumber database writes: "
						+ countWriteQueueInserts);
				sb.append("\r\n\tFinal OneShotPool statistics: "
						+ OneShotDaqPool.poolTroubleStats());

				sb.append("\r\n\t" + fileIdentity + " closed: " + new Date());

				sb.append("\r\n\tscaledReading: " + totalScaledDeviceReadings
						+ ", scaledSetting: " + totalScaledDeviceSettings
						+ " and " + totalScaledDevicePropertiesError
						+ " in error, cannotScale: "
						+ totalScaledDevicePropertiesErrorDIOScaleFail);

				sb.append("\r\n\tscaledArrayReadings: "
						+ this.totalScaledArrayDeviceReadings
						+ ", scaledArraySettings: "
						+ this.totalScaledArrayDeviceSettings);

				sb.append("\r\n\tscaledReadingElements: "
						+ totalScaledArrayDeviceReadingElements
						+ ", scaledReadingArrayErrors: "
						+ totalScaledReadingArrayErrors);

				sb.append("\r\n\tscaledSettingElements: "
						+ totalScaledArrayDeviceSettingElements
						+ ", scaledSettingArrayErrors: "
						+ totalScaledSettingArrayErrors);

				sb.append("\r\nSaveSummary device properties: "
						+ totalDeviceProperties + ", errors: " + totalErrors
						+ ", length: " + totalBytes);

				// Timing reports exist only for sequenced data sets.
				if (this.sequencedDataSet) {
					sb.append("\r\n" + performanceWatcherReports());
				}

				String s = sb.toString();

				System.out.println(s);
				this.outBug.print(s);
				if (jobReportItem != null) {
					jobReportItem.reportUpdate(2, s);
				}
				outBug.flush();

				// A log file is closed and console output restored; a console writer is left open.
				if (!outBugSystemDotOut) {
					PrintWriter out = outBug;
					outBug = new PrintWriter(System.out);
					out.close();
				}
			}

			// Per-file objects are released only after every report above has used them.
			saveStatistics = null;

			jobReportItem = null;
			errorCache = null;
			noWriteTerminal = null;
			outBug = null;
			super.jobEnd();

			// The disk queue is closed here too when emptyWriteQueue did not close it.
			if (diskQueue != null) {
				try {

					diskQueue.close();
					diskQueue = null;
				} catch (Exception e) {
					numDiskQueueCloseException++;
					System.out.println("closing diskQueue: " + e);
				}
			}

			
		} catch (Exception e) {
			numSchedulerEndException++;
			System.out.println("SavedDataDispostion, schedulerEnd " + e);
			e.printStackTrace();
		}

	}

	// ///////////////////
	// Disposition methods
	// ///////////////////
	public void jobEnd() {
		// see schedulerEnd

	}

	public boolean isJobAttached() {
		return super.isJobAttached();
	}

	/**
	 * Runs a local client-logging job named PushClientLogger_ plus runts; reading queues scaled
	 * values to its item, which schedulerEnd flushes before stopping.
	 */
	class PushClientLogger {

		private ClientLoggingItem item = null;

		private DaqJob job = null;

		/**
		 * A failure to start is counted and printed, leaving item or job null.
		 */
		public PushClientLogger(String runts) {
			try {
				DaqUser daqUser = DaqWho
						.getEngineDaqUser("PushClientLogger_" + runts);

				ClientLoggingSource source = new ClientLoggingSource();
				ClientLoggingDisposition disposition = new ClientLoggingDisposition(
						runts);

				item = new ClientLoggingItem(false, disposition);
				DataEvent event = new DefaultDataEvent();
				DaqJobControl jobControl = new DaqJobControl();
				job = new DaqJob(source, disposition, item, event, daqUser,
						jobControl);
				job.setLocalJob();
				job.start();
			} catch (Exception e) {
				numPushClientLoggerException++;
				e.printStackTrace();
			}

		}

		public ClientLoggingItem getItem() {
			return item;
		}

		/**
		 * Stops the job once; later calls do nothing because job is then null.
		 */
		public void stop() {
			if (job != null) {

				try {

					job.stop();

				} catch (Exception e) {
					e.printStackTrace();
				}

				job = null;
				item = null;
			}
		}

		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("PushClientLogger, item: " + item + ", job: " + job);
			return sb.toString();
		}

	}

	/**
	 * Sends scaled arrays as messages through the engine's AcnetConnection; the reply callbacks
	 * accept everything and keep nothing.
	 */
	class PushBigRay implements AcnetReply {

		private AcnetConnection.AcnetSendRequest qRayAcnetRequest = null;

		public PushBigRay() {
			super();

		}

		public String toString() {
			return ("PushBigRay");
		}

		public boolean replyReceive(AcnetHeader ah, byte[] message,
				int messageLength, long timeStamp) {

			return true;
		}

		public boolean replyTimeout(int timeoutMillis, long timeStamp,
				AcnetConnection.AcnetSendRequest request) {

			return true;
		}

		public boolean isRequestValid(AcnetConnection.AcnetSendRequest request) {
			return true;
		}

		public String requestDescription() {
			return toString();
		}

		/**
		 * Splits an array into messages of at most 1000 values, each carrying the count, device
		 * name, a zero, the timestamp in milliseconds and the raw bits of each double; an empty
		 * array sends nothing.
		 */
		public void sendQRayArray(String deviceName, Date timestamp,
				double[] values) {
			int size = values.length;
			// at most 1000 values per message
			int needed = size;
			while (needed > 0) {
				AcnetMessage am = new AcnetMessage(0x2102);
				am.putNextShort((short) 19);
				am.putNextShort((short) 4);
				int chunk = needed;
				if (chunk > 1000) {
					chunk = 1000;
				}

				am.putNextInt(chunk);
				needed -= chunk;

				am.putNextIntString(deviceName);
				am.putNextInt(0);
				am.putNextLong(timestamp.getTime());
				for (int ix = 0; ix < chunk; ix++) {
					// The start index is size minus needed minus chunk after needed was reduced:
					// for 2500 values the chunks start at 0, 1000 and 2000 and hold 1000, 1000 and
					// 500 values.
					am.putNextLong(Double.doubleToLongBits(values[size - needed - chunk + ix]));
				}
				// Pads the message to an even length before it is sent.
				am.makeEven();

				qRayAcnetRequest = EngineStatistics.getAcnetConnection()
						.acnetSendRequest("DLE02A", "LMBRJK",
								am.getMessage(), am.getPutIndex(), 0, false,
								this, true, false, 10 * 1000);
				qRayAcnetRequest.transmit();

			}
			if (classBugs) {
				System.out.println(deviceName + ", #: " + values.length);
			}

		}

	}

	// ///////
	// static methods
	// ///////

	public static void setClassBugs(boolean bugs) {
		classBugs = bugs;
	}

	/**
	 * One-line scalar and snapshot totals used in the SDA drain summary.
	 */
	public String sdaStats() {

		StringBuffer sb = new StringBuffer();
		sb.append("Scalars; device properties: " + totalDeviceProperties
				+ ", errors: " + totalErrors + ", bytes: " + totalBytes
				+ ", queued: " + getNumberWritesQueued() + ", diskQ: "
				+ countDiskQueueInserts);

		sb.append("\r\n\t\t\tSnaps; inserts: " + countPlotWriteQueueInserts
				+ ", writes: " + countPlotWriteQueueDeletes + ", writesOk: "
				+ totalOkSnapWrite + ", writesInError: " + totalErrSnapWrite);
		return sb.toString();

	}

/**
 * Per-case counters and out-of-time complaints for an SDA file, written as an HTML summary at most
 * every two minutes.
 */
private class SDAStatistics {
		
		private int sumCases;
		/**
		 * Cases in the order their first set was acknowledged; 0 marks a slot not yet filled.
		 */
		private int [] caseOrder;
		private boolean[] isCaseReferenced;
		private int[] sumSets;
		private int[] sumScalars;
		private int[] sumSnaps;
		private int[] sumFtps;
		private int[] sumScalarsInError;
		private int[] sumSnapsInError;
		private int[] sumFtpsInError;
		private ArrayList<String> caseTitles;
		/**
		 * Distinct complaint texts; the sorted map prints them in text order.
		 */
		private TreeMap<String, String> outOfTimeMap;
		private SDADataItem sdaItem;
		
		/**
		 * Every array is sized by the item's case count.
		 */
		public SDAStatistics(SDADataItem sdaItem) {
			this.sdaItem = sdaItem;
			sumCases = sdaItem.getNumberCases();
			caseOrder = new int[sumCases];
			for (int ix = 0; ix < sumCases; ix ++) {			
				caseOrder[ix] = 0;
			}
			isCaseReferenced = new boolean[sumCases];
			sumSets = new int[sumCases];
			sumScalars = new int[sumCases];
			sumSnaps = new int[sumCases];
			sumFtps = new int[sumCases];
			sumScalarsInError = new int[sumCases];
			sumSnapsInError = new int[sumCases];
			sumFtpsInError = new int[sumCases];
			caseTitles = sdaItem.getCaseTitles();
			outOfTimeMap = new TreeMap<String, String>();
		}
	
		/**
		 * Records each distinct complaint once; a null complaint means there is nothing to record.
		 */
		private void outOfTime(int sdaCase, WhatDaq whatDaq) {
			String outOfTimeComplaint = sdaItem.outOfTimeComplaint(sdaCase, whatDaq, true, false, false);
			if (outOfTimeComplaint == null || outOfTimeMap.containsKey(outOfTimeComplaint)) {
				return;
			}
			synchronized (outOfTimeMap) {
				outOfTimeMap.put(outOfTimeComplaint, outOfTimeComplaint);	
			}
		}
		
		private void outOfTime(int sdaCase, SnapRequest request) {
			String outOfTimeComplaint = sdaItem.outOfTimeComplaint(sdaCase, request.getDevice(), false, true, false);
			if (outOfTimeComplaint == null || outOfTimeMap.containsKey(outOfTimeComplaint)) {
				return;
			}
			synchronized (outOfTimeMap) {
				outOfTimeMap.put(outOfTimeComplaint, outOfTimeComplaint);	
			}
		}
		
		private void outOfTime(int sdaCase, FTPRequest request) {
			String outOfTimeComplaint = sdaItem.outOfTimeComplaint(sdaCase, request.getDevice(), false,  false, true);
			if (outOfTimeComplaint == null || outOfTimeMap.containsKey(outOfTimeComplaint)) {
				return;
			}
			synchronized (outOfTimeMap) {
				outOfTimeMap.put(outOfTimeComplaint, outOfTimeComplaint);	
			}
		}
		
		/**
		 * Increments at most one of the scalar, snap or ftp counters, in that precedence, plus its
		 * error counter for a non-zero code; cases beyond the arrays are ignored.
		 */
		private void increment(int sdaCase, boolean scalar, boolean snap, boolean ftp, int error) {
			if (error == -10465) {
				// device property is not collected
				return;
			}
			if (sdaCase >= sumCases ) {
				return;
			}
			
			if (scalar) {
				sumScalars[sdaCase]++;
				if (error != 0) {
					sumScalarsInError[sdaCase]++;
				}
			} else if (snap) {
				sumSnaps[sdaCase]++;
				if (error != 0) {
					sumSnapsInError[sdaCase]++;
				}
			} else if (ftp){
				sumFtps[sdaCase]++;
				if (error != 0) {
					sumFtpsInError[sdaCase]++;
				}
			}
			
		}
		
		/**
		 * Marks the case referenced, records it in the first free slot unless already present,
		 * counts the set and asks for a report.
		 */
		private void acknowledgeSet(int sdaCase) {
			isCaseReferenced[sdaCase] = true;
			for (int ix = 0; ix < sumCases; ix++) {
				if (caseOrder[ix] == sdaCase) {
					break;
				} else if (caseOrder[ix] == 0) {
					caseOrder[ix] = sdaCase;
					break;
				} 
			}
			sumSets[sdaCase]++;
			sdaReport();
		}
		
		/**
		 * Synchronized so two callers cannot both pass the time check; the file is written on a
		 * new thread so the caller does not wait for it.
		 */
		private synchronized void sdaReport() {		
			// at most one report every two minutes
			if (System.currentTimeMillis() - lastSDAReport < 2 * 60 * 1000) {
				return;
			}
			lastSDAReport = System.currentTimeMillis();

			new Thread(new Runnable() {

				public void run() {
					try {
						// The file is named fileAlias, underscore, fileIndex, ".html" and opened
						// through Monitor.daePrintWriter under the owner's name.
						String name = Integer.toString(fileAlias) + "_"
							+ fileIndex + ".html";
						PrintWriter html = Monitor.daePrintWriter(owner, owner
								+ "_", name, 100, 100);
						html.println("<html>");
						html.println("<head>");
						html.println("<pre>");
						html
								.print("<a HREF=\""
										+ ErrorEntry.getServletURL()
										+ "?type=set&set=2&group="
										+ fileIndex + "\">ViewErrors</a>");
						html.println("</pre>");
						html.println("<title>" + owner + "Summary</title>");
						html
								.println("<link rel=\"stylesheet\" type=\"text/css\" "
										+ "href=\"http://docs.example/controls/stylesheets/acneterrors.css"
										+ "\"/>");
						html.println("</head>");
						html.println("<body>");
						html.println("<p>");
						html
								.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
						html.print("<tr>");
						html.print("<td width=\"33%\" class=\"title\">" + owner
								+ "Summary</td>");
						html.print("<td width=\"33%\">&nbsp;</td>");
						html.print("</tr>");
						html.println("</table>");
						html.println("</p>");
						html.println("<p><hr />");
						html
								.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"1\" "
										+ "border=\"0\" cols=\"12\">");
						html.print("<tr class=\"header\">");
						html.print("<th>Case</th>");
						html.print("<th class=\"right\"># Sets</th>");
						html.print("<th class=\"right\"># Scalars</th>");
						html.print("<th class=\"right\"># Snaps</th>");
						html.print("<th class=\"right\"># FTPs</th>");

						html
								.print("<th class=\"right\"># Scalars in Error</th>");
						html.print("<th class=\"right\"># Snaps in Error</th>");
						html.print("<th class=\"right\"># FTPs in Error</th>");

						html.println("</tr>");
						int troughSum = 0;
						int statSum = 0;
						// Rows follow caseOrder and skip cases with no acknowledged set; rows
						// alternate odd and even styles by how many have been printed.
						for (int ix = 0; ix < sumCases; ix++) {
							int sdaCase = caseOrder[ix];
							if (!isCaseReferenced[sdaCase]) {
								continue;
							}
							troughSum++;
							html.print("<tr class="
									+ ((troughSum & 1) > 0 ? "\"odd\""
											: "\"even\"") + ">");
							String caseTitle = caseTitles.get(sdaCase) + ", " + sdaCase;
							html.print("<td>" + caseTitle + "</td>");

							html
									.print("<td class=\"number\">" + sumSets[sdaCase]
											+ "</td>");
							html
									.print("<td class=\"number\">" + sumScalars[sdaCase]
											+ "</td>");
							html.print("<td class=\"number\">" + sumSnaps[sdaCase]
									+ "</td>");
							html.print("<td class=\"number\">" + sumFtps[sdaCase]
									+ "</td>");

							// Non-zero error counts are shown in red.
							if (sumScalarsInError[sdaCase] == 0) {
								html.print("<td class=\"number\">"
										+ sumScalarsInError[sdaCase] + "</td>");
							} else {
								html
										.print("<td class=\"number\"><span style='color:red'>"
												+ sumScalarsInError[sdaCase]
												+ "</span></td>");
							}
							if (sumSnapsInError[sdaCase] == 0) {
								html.print("<td class=\"number\">"
										+ sumSnapsInError[sdaCase] + "</td>");
							} else {
								html
										.print("<td class=\"number\"><span style='color:red'>"
												+ sumSnapsInError[sdaCase]
												+ "</span></td>");
							}
							if (sumFtpsInError[sdaCase] == 0) {
								html.print("<td class=\"number\">"
										+ sumFtpsInError[sdaCase] + "</td>");
							} else {
								html
										.print("<td class=\"number\"><span style='color:red'>"
												+ sumFtpsInError[sdaCase]
												+ "</span></td>");
							}
							html.println("</tr>");

						}
						// blank line
						html
								.println("<tr colspan=\"12\"><td height=\"12\"></tr>");
						html.print("<tr class=\"total\">");
						html.print("<td colspan=\"11\">&nbsp</td>");
						html.println("</tr>");

						html.println("</table>");
						html.println("</p>");		
						html.println("<hr /><p>");
						html
								.println("<table width=\"98%\" cellspacing=\"0\" cellpadding=\"0\" border=\"0\">");
						html.print("<tr>");
						html.print("<td width=\"33%\" class=\"title\">" + owner
								+ "Summary</td>");
						html.println("<td width=\"33%\" >&nbsp;</td>");
						html.print("</tr>");
						html.println("</table>");
						
						html.println("<p class=MsoNormal><pre>");

						// Complaints are printed under the map's lock so outOfTime cannot add to
						// it meanwhile.
						synchronized (outOfTimeMap) {
						
							Iterator<String> iterator = outOfTimeMap.values().iterator();
							String s = null;
							while (iterator.hasNext()){
								s = iterator.next();
								html.println(s);
							}
						}
						html.println("</pre></p>");
						html.println("</body>");
						html.println("</p>");
						html.println("</html>");
						html.close();
						
					} catch (Exception e) {
						// Failures are counted, printed and mailed.
						numSDAReportException++;
						e.printStackTrace();
						Monitor.alertEngineMail("SDAReport", e.toString());
					}
					
				}
			}).start();
		}

				
	}

	public int getTotalErrors() {
		return totalErrors;
	}

	public int getTotalDeviceProperties() {
		return totalDeviceProperties;
	}
	
	/**
	 * Picks an archive alias to reuse within a range: 900 to 999 searches 901 to 999, 1100 to 1199
	 * searches 1101 to 1199, 1200 to 1299 searches 1201 to 1299, and anything else returns -1.
	 */
	public static int substituteArchiveAlias(int fileAlias) {
		try {
			int low = -1;

			int high = -1;

			if (fileAlias >= 900 && fileAlias <= 999) {
				low = 901;
				high = 999;
			} else if (fileAlias >= 1100 && fileAlias <= 1199) {
				low = 1101;
				high = 1199;
			} else if (fileAlias >= 1200 && fileAlias <= 1299) {
				low = 1201;
				high = 1299;
			} else {
				System.out
						.println("SavedDataDisposition, substituteArchiveAlias invalid file number");
				return -1;
			}
			String catFinstromQuery = " SELECT * FROM srdb.sr_check_unused_files("
					+ low + ", " + high + ")";
			String catQuery = " SELECT * FROM srdb.sr_check_unused_files("
							+ low + ", " + high + ")";

			int unusedArchiveAlias = -1;

			int oldestArchiveAlias = -1;

			Connection connection = DbServer.getDbServer("srdb").getConnection(
					"SRSAVE");
			try {
				// First choice is an unused alias from the database function; -1 from it means
				// none is free.
				ResultSet result = connection.createStatement().executeQuery(
						catFinstromQuery);

				if (result == null) {
					System.out.println("getArchiveAlias, no unused archive");
				} else {
					result.next();
					unusedArchiveAlias = result.getInt(1);
					if (unusedArchiveAlias != -1) {
						System.out
								.println("SavedDataDisposition, returning unusedArchiveAlias: "
										+ unusedArchiveAlias);
						return unusedArchiveAlias;
					}
				}

				System.out
						.println("SavedDataDisposition, finding oldestArchiveAlias");
				String finstromOldQuery = "SELECT file_alias FROM (SELECT file_alias, rank() over (ORDER BY start_time ASC) AS rank FROM srdb.save_header "
						+ "WHERE file_alias BETWEEN "
						+ low
						+ " AND "
						+ high
						+ " AND owner = 'SaveFile' "
						+ "AND operator_protected = 0 AND archive_protected = 0 AND modify_protected = 0 AND destroy_protected = 0 AND "
						+ "delete_file = 0 AND incomplete = 0) AS x WHERE x.rank = 1";

				// The fallback picks the SaveFile in the range with the earliest start time that
				// is unprotected, not deleted and complete.
				String oldQuery = "SELECT file_alias FROM (SELECT file_alias, rank() over (ORDER BY start_time ASC) AS rank FROM srdb.save_header "
						+ "WHERE file_alias BETWEEN "
						+ low
						+ " AND "
						+ high
						+ " AND owner = 'SaveFile' "
						+ "AND operator_protected = 0 AND archive_protected = 0 AND modify_protected = 0 AND destroy_protected = 0 AND "
						+ "delete_file = 0 AND incomplete = 0) AS x WHERE x.rank = 1";

				Statement stmt = connection.createStatement();
				result = stmt.executeQuery(oldQuery);

				if (result == null) {
					System.out
							.println("SavedDataDisposition, getArchiveAlias, no oldest archive");
				} else {
					// An empty result makes getInt throw, which the outer handler turns into -1.
					result.next();
					oldestArchiveAlias = result.getInt(1);
				}

				System.out
						.println("SavedDataDisposition, returning oldestArchiveAlias: "
								+ oldestArchiveAlias);
				stmt.close();
				result.close();
			} finally {
				connection.close();
			}
			return oldestArchiveAlias;
		} catch (Exception e) {
			numGetArchiveAliasException++;
			System.out.println("SavedDataDisposition getArchiveAlias " + e);
			return -1;
		}

	}

	
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * Links a collider file to a pbar file, with their aliases and set aliases, in shot_mapping;
	 * failures, including a failed connection, are counted and printed.
	 */
	public static void insertShotMapping(int colliderFileIndex,
			int pbarFileIndex, int colliderAlias, int pbarAlias,
			int colliderSetAlias, int pbarSetAlias) {
		String finromQuery = "insert into srdb.finstrom.shot_mapping values ("
				+ colliderFileIndex
				+ ","
				+ pbarFileIndex
				+ ","
				+ colliderAlias
				+ ","
				+ pbarAlias
				+ ", "
				+ colliderSetAlias
				+ ","
				+ pbarSetAlias
				+ ")";

		String query = "INSERT INTO srdb.shot_mapping VALUES ("
				+ colliderFileIndex + "," + pbarFileIndex + ","
				+ colliderAlias + "," + pbarAlias + ", " + colliderSetAlias
				+ "," + pbarSetAlias + ")";

		Connection connection = null;
		System.out.println(finromQuery);
		try {
			connection = DbServer.getDbServer("srdb").getConnection("SRSAVE");
			connection.createStatement().executeUpdate(query);
		} catch (Exception e) {
			numInsertShotMappingException++;
			System.out.println("SDD, insertShotMapping " + e);
		} finally {
			// When getConnection failed, connection is null and the close throws, which is
			// ignored.
			try {
				connection.close();
			} catch (Exception se) {
			}
		}

	}

	/**
	 * Deletes the shot_mapping row for this pair of file indexes; failures are counted and
	 * printed.
	 */
	public static void removeShotMapping(int colliderFileIndex,
			int pbarFileIndex) {
		String finstromQuery = "delete from srdb.finstrom.shot_mapping where collider_file_index = "
				+ colliderFileIndex + " and pbar_file_index = " + pbarFileIndex;

		String query = "DELETE FROM srdb.shot_mapping WHERE collider_file_index = "
				+ colliderFileIndex + " AND pbar_file_index = " + pbarFileIndex;

		Connection connection = null;
		try {
			connection = DbServer.getDbServer("srdb").getConnection("SRSAVE");
			connection.createStatement().executeUpdate(query);
		} catch (Exception e) {
			numRemoveShotMappingException++;
			System.out.println("SDD, removeShotMapping " + e);
		} finally {
			try {
				connection.close();
			} catch (Exception se) {
			}
		}

	}

	/**
	 * ColliderShot ignores comments starting with Ramping, Recovery or Off, keeping the previous
	 * one; other owners store any comment.
	 */
	public void setCommentThree(String cc) {

		if (owner.equalsIgnoreCase("ColliderShot")) {
			if (cc.startsWith("Ramping") || cc.startsWith("Recovery")
					|| cc.startsWith("Off")) {
				return;
			}
		} else if (owner.equalsIgnoreCase("PbarTransferShot")
				|| owner.equalsIgnoreCase("RecyclerShot")) {
		}
		commentThree = cc;

	}

	/**
	 * Builds the timing report: for each collection alias, its device watches ordered by when in
	 * the set their worst delay came, then one average per front-end node; null when no watches
	 * exist.
	 */
	public String performanceWatcherReports() {
		StringBuffer sb = new StringBuffer();
		if (performanceWatchers == null || performanceWatchers.size() == 0) {
			return null;
		}
		TreeMap<String, FrontEndPerformanceWatch> fesMap = new TreeMap<String, FrontEndPerformanceWatch>();
		sb.append("\r\nPerformanceWatcherReports:");
		// Keys and values are both read in ascending key order, so keys[keyIndex] labels the map
		// currently read.
		Object[] keys = performanceWatchers.keySet().toArray();
		int keyIndex = 0;
		int seqno = 100000;
		Iterator it = performanceWatchers.values().iterator();
		while (it.hasNext()) {
			sb.append("\r\nCase " + keys[keyIndex++] + ":");
			// ordered by time from set start, seqno keeps keys unique
			TreeMap<Long, PerformanceWatch> tm = new TreeMap<Long, PerformanceWatch>();
			Iterator it2 = ((TreeMap<String, PerformanceWatch>) it.next())
					.values().iterator();
			while (it2.hasNext()) {
				PerformanceWatch pw = (PerformanceWatch) it2.next();
				Long keyer = new Long(pw.fromSetStart + seqno++);
				tm.put(keyer, pw);
				// Watches are grouped by the text of their node info.
				FrontEndPerformanceWatch feps = fesMap.get(pw.dev.getNodeInfo()
						.toString());
				if (feps == null) {
					feps = new FrontEndPerformanceWatch(pw.dev.getNodeInfo());
					fesMap.put(pw.dev.getNodeInfo().toString(), feps);
				}
				feps.accumulate(pw);
			}
			it2 = tm.values().iterator();
			while (it2.hasNext()) {
				sb.append("\r\n\t" + it2.next());
			}

		}

		sb.append("\r\nFrontEndPerformanceWatcherReports:");
		it = fesMap.values().iterator();
		while (it.hasNext()) {
			sb.append("\r\n\t" + it.next());
		}

		return sb.toString();
	}

	public final static int MAX_SDA_CASES = 23;
	
	public final static int MAX_E835_CASES = 6;
	
	public final static int MAX_PBAR_TRANSFER_CASES = 4;

	/**
	 * Lists only non-zero static counters and non-null texts, shared by all instances; each call
	 * counts itself first, so numReportStatistics is always printed.
	 */
	public static String reportStatistics() {

		numReportStatistics += 1;

		StringBuffer sb = new StringBuffer();
		sb.append("\r\nSavedDataDisposition:");
		if (numWriteThreadExitRequested != 0) {
			sb.append("\r\n\tnumWriteThreadExitRequested: "
					+ numWriteThreadExitRequested);
		}
		if (numPlotWriteThreadExitRequested != 0) {
			sb.append("\r\n\tnumPlotWriteThreadExitRequested: "
					+ numPlotWriteThreadExitRequested);
		}
		if (numReportStatistics != 0) {
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		}
		if (numWriteThread != 0) {
			sb.append("\r\n\tnumWriteThread: " + numWriteThread);
		}
		if (numWriteThreadExitAck != 0) {
			sb.append("\r\n\tnumWriteThreadExitAck: " + numWriteThreadExitAck);
		}
		if (numWriteBatch != 0) {
			sb.append("\r\n\tnumWriteBatch: " + numWriteBatch);
		}
		if (numWriteBatchException != 0) {
			sb.append("\r\n\tnumWriteBatchException: " + numWriteBatchException);
		}
		if (numWriteBatchExceptionRetry != 0) {
			sb.append("\r\n\tnumWriteBatchExceptionRetry: "
					+ numWriteBatchExceptionRetry);
		}
		if (numWriteBatchExceptionCorrected != 0) {
			sb.append("\r\n\tnumWriteBatchExceptionCorrected: "
					+ numWriteBatchExceptionCorrected);
		}
		if (numWriteBatchExceptionCorrectedFailed != 0) {
			sb.append("\r\n\tnumWriteBatchExceptionCorrectedFailed: "
					+ numWriteBatchExceptionCorrectedFailed);
		}
		if (numWriteBatchExceptionCorrectedException != 0) {
			sb.append("\r\n\tnumWriteBatchExceptionCorrectedException: "
					+ numWriteBatchExceptionCorrectedException);
		}
		if (lastWriteBatchException != null) {
			sb.append("\r\n\tlastWriteBatchException: " + lastWriteBatchException);
		}
		if (numWriteThreadSleep != 0) {
			sb.append("\r\n\tnumWriteThreadSleep: " + numWriteThreadSleep);
		}
		if (numWriteBatchComplete != 0) {
			sb.append("\r\n\tnumWriteBatchComplete: " + numWriteBatchComplete);
		}
		if (numWriteConClose != 0) {
			sb.append("\r\n\tnumWriteConClose: " + numWriteConClose);
		}
		if (numWriteNoOpen != 0) {
			sb.append("\r\n\tnumWriteNoOpen: " + numWriteNoOpen);
		}
		if (numWriteThreadReturn != 0) {
			sb.append("\r\n\tnumWriteThreadReturn: " + numWriteThreadReturn);
		}
		if (numNaNScaled != 0) {
			sb.append("\r\n\tnumNaNScaled: " + numNaNScaled);
		}
		if (lastNaNScaled != null) {
			sb.append("\r\n\tlastNaNScaled: " + lastNaNScaled);
		}
		if (numInfiniteScaled != 0) {
			sb.append("\r\n\tnumInfiniteScaled: " + numInfiniteScaled);
		}
		if (lastInfiniteScaled != null) {
			sb.append("\r\n\tlastInfiniteScaled: " + lastInfiniteScaled);
		}
		if (numHighestQueued != 0) {
			sb.append("\r\n\tnumHighestQueued: " + numHighestQueued);
		}
		if (numPushSRString != 0) {
			sb.append("\r\n\tnumPushSRString: " + numPushSRString);
		}
		if (numPushSDAString != 0) {
			sb.append("\r\n\tnumPushSDAString: " + numPushSDAString);
		}
		if (numPushSRStringError != 0) {
			sb.append("\r\n\tnumPushSRStringError: " + numPushSRStringError);
		}
		if (numPushSDAStringError != 0) {
			sb.append("\r\n\tnumPushSDAStringError: " + numPushSDAStringError);
		}
		if (numAcnetErrorException != 0) {
			sb.append("\r\n\tnumAcnetErrorException: " + numAcnetErrorException);
		}
		if (numAlarmScaleException != 0) {
			sb.append("\r\n\tnumAlarmScaleException: " + numAlarmScaleException);
		}
		if (numAllocationException != 0) {
			sb.append("\r\n\tnumAllocationException: " + numAllocationException);
		}
		if (numBigSaveTitleException != 0) {
			sb.append("\r\n\tnumBigSaveTitleException: "
					+ numBigSaveTitleException);
		}
		if (numBlobInsertException != 0) {
			sb.append("\r\n\tnumBlobInsertException: " + numBlobInsertException);
		}
		if (numConnectionCloseException != 0) {
			sb.append("\r\n\tnumConnectionCloseException: "
					+ numConnectionCloseException);
		}
		if (numCreateTitleException != 0) {
			sb.append("\r\n\tnumCreateTitleException: "
					+ numCreateTitleException);
		}
		if (numDiskQueueCloseException != 0) {
			sb.append("\r\n\tnumDiskQueueCloseException: "
					+ numDiskQueueCloseException);
		}
		if (numDiskQueueReadException != 0) {
			sb.append("\r\n\tnumDiskQueueReadException: "
					+ numDiskQueueReadException);
		}
		if (numFileException != 0) {
			sb.append("\r\n\tnumFileException: " + numFileException);
		}
		if (numFTPDataException != 0) {
			sb.append("\r\n\tnumFTPDataException: " + numFTPDataException);
		}
		if (numGetArchiveAliasException != 0) {
			sb.append("\r\n\tnumGetArchiveAliasException: "
					+ numGetArchiveAliasException);
		}
		if (numGetStoreException != 0) {
			sb.append("\r\n\tnumGetStoreException: " + numGetStoreException);
		}
		if (numGetStoreReadingException != 0) {
			sb.append("\r\n\tnumGetStoreReadingException: "
					+ numGetStoreReadingException);
		}
		if (numInsertShotMappingException != 0) {
			sb.append("\r\n\tnumInsertShotMappingException: "
					+ numInsertShotMappingException);
		}
		if (numPlotDataException != 0) {
			sb.append("\r\n\tnumPlotDataException: " + numPlotDataException);
		}
		if (numPlotWriteThreadException != 0) {
			sb.append("\r\n\tnumPlotWriteThreadException: "
					+ numPlotWriteThreadException);
		}
		if (numPushClientLoggerException != 0) {
			sb.append("\r\n\tnumPushClientLoggerException: "
					+ numPushClientLoggerException);
		}
		if (numReceiveDataException != 0) {
			sb.append("\r\n\tnumReceiveDataException: "
					+ numReceiveDataException);
		}
		if (numRemoveShotMappingException != 0) {
			sb.append("\r\n\tnumRemoveShotMappingException: "
					+ numRemoveShotMappingException);
		}
		if (numSaveFileAssignException != 0) {
			sb.append("\r\n\tnumSaveFileAssignException: "
					+ numSaveFileAssignException);
		}
		if (numSaveFileDeleteException != 0) {
			sb.append("\r\n\tnumSaveFileDeleteException: "
					+ numSaveFileDeleteException);
		}
		if (numSaveFileListIdsException != 0) {
			sb.append("\r\n\tnumSaveFileListIdsException: "
					+ numSaveFileListIdsException);
		}
		if (numSaveFileTitleException != 0) {
			sb.append("\r\n\tnumSaveFileTitleException: "
					+ numSaveFileTitleException);
		}
		if (numSchedulerEndException != 0) {
			sb.append("\r\n\tnumSchedulerEndException: "
					+ numSchedulerEndException);
		}
		if (numSDAReportException != 0) {
			sb.append("\r\n\tnumSDAReportException: " + numSDAReportException);
		}
		if (numSetStatusException != 0) {
			sb.append("\r\n\tnumSetStatusException: " + numSetStatusException);
		}
		if (numSettingJobException != 0) {
			sb.append("\r\n\tnumSettingJobException: "
					+ numSettingJobException);
		}
		if (numTempFileException != 0) {
			sb.append("\r\n\tnumTempFileException: " + numTempFileException);
		}
		if (numWriteQueueWaitException != 0) {
			sb.append("\r\n\tnumWriteQueueWaitException: "
					+ numWriteQueueWaitException);
		}
		if (numWriteThreadException != 0) {
			sb.append("\r\n\tnumWriteThreadException: "
					+ numWriteThreadException);
		}
		if (numWriteThreadSleepException != 0) {
			sb.append("\r\n\tnumWriteThreadSleepException: "
					+ numWriteThreadSleepException);
		}

		if (lastClearedStatistics != null) {
			sb.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		}

		sb.append("\r\n");
		return sb.toString();
	}

	/**
	 * Resets the counters and texts and stamps the time; numReportStatistics and the four
	 * push-string counters keep their values.
	 */
	public static void clearStatistics() {

		lastClearedStatistics = new Date();

		numWriteThreadExitRequested = 0;
		numPlotWriteThreadExitRequested = 0;
		numWriteThread = 0;
		numWriteThreadExitAck = 0;
		numWriteBatch = 0;
		numWriteBatchException = 0;
		numWriteBatchExceptionRetry = 0;
		numWriteBatchExceptionCorrected = 0;
		numWriteBatchExceptionCorrectedFailed = 0;
		numWriteBatchExceptionCorrectedException = 0;
		lastWriteBatchException = null;
		numWriteThreadSleep = 0;
		numWriteBatchComplete = 0;
		numWriteConClose = 0;
		numWriteNoOpen = 0;
		numWriteThreadReturn = 0;
		numNaNScaled = 0;
		lastNaNScaled = null;
		numInfiniteScaled = 0;
		lastInfiniteScaled = null;
		numHighestQueued = 0;
		numAcnetErrorException = 0;
		numAlarmScaleException = 0;
		numAllocationException = 0;
		numBigSaveTitleException = 0;
		numBlobInsertException = 0;
		numConnectionCloseException = 0;
		numCreateTitleException = 0;
		numDiskQueueCloseException = 0;
		numDiskQueueReadException = 0;
		numFileException = 0;
		numFTPDataException = 0;
		numGetArchiveAliasException = 0;
		numGetStoreException = 0;
		numGetStoreReadingException = 0;
		numInsertShotMappingException = 0;
		numPlotDataException = 0;
		numPlotWriteThreadException = 0;
		numPushClientLoggerException = 0;
		numReceiveDataException = 0;
		numRemoveShotMappingException = 0;
		numSaveFileAssignException = 0;
		numSaveFileDeleteException = 0;
		numSaveFileListIdsException = 0;
		numSaveFileTitleException = 0;
		numSchedulerEndException = 0;
		numSDAReportException = 0;
		numSetStatusException = 0;
		numSettingJobException = 0;
		numTempFileException = 0;
		numWriteQueueWaitException = 0;
		numWriteThreadException = 0;
		numWriteThreadSleepException = 0;

	}

	public static void main(String[] args) {

		boolean sdaFile = false;

		boolean fileBugs = true;

		String owner = null;

		String dispositionTitle = null;

		String fileName = null;

		long totalBytes = 0;

		int totalDeviceProperties = 0;

		int totalErrors = 0;

		PrintWriter outBug = null;
	}

}
