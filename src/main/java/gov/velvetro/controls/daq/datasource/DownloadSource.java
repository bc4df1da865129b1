/*
 * Serves download requests by reading stored setting and alarm data from the adbs database and
 * returning it through each request's receive-data callback. setScheduler creates the queue,
 * insertUserRequest fills it, and processUserRequests drains it and sorts the requests by property
 * index. Requests of an unsupported kind are answered with status -958 and no data. Batched OR
 * queries then fetch settings and alarms, and each device's buffer is rebuilt from the ordered
 * rows. Requests still unanswered at the end also get -958, and the scheduler is told the pass is
 * complete.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPoolUserRequests;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Instances are serializable but the queue and scheduler are transient, so a deserialized instance
 * needs setScheduler before it can take requests.
 */
public class DownloadSource extends DataSource implements Serializable, DaqPoolUserRequests, DbServer.Constants {

	private static final long serialVersionUID = 1L;
	
	private transient Vector<WhatDaq> userRequestList = null;
	private transient DataScheduler scheduler = null;
	/**
	 * When true, processUserRequests prints its queries, rows and deliveries to standard output;
	 * the flag is shared by all instances.
	 */
	private static boolean classBugs = false;

	/**
	 * Size of the buffer each batch assembles data into; 256 rows of MAXBYTESINROW fill it
	 * exactly.
	 */
	public static final int MAXDATASIZE = 32 * 1024;
	/**
	 * Bytes per setting row; a row's segment number times this gives its offset in the buffer, so
	 * segment 3 lands at byte 384.
	 */
	public static final int MAXBYTESINROW = 128;

	/**
	 * Activity counters shared by all instances, reported by reportStatistics and zeroed by
	 * clearStatistics; longestDownload holds the slowest processUserRequests pass in milliseconds.
	 */
	private static transient int numProcessUserRequests = 0;
	private static transient int numDownloadSets = 0;
	private static transient int numDownloadAlarms = 0;
	private static transient int numAlarmDownloadDeviceException = 0;
	private static transient int numAlarmDownloadException = 0;
	private static transient int numSettingDownloadDeviceException = 0;
	private static transient int numSettingDownloadException = 0;
	private static transient long longestDownload = 0;
	private static transient int numReportStatistics = 0;
	private static transient Date lastClearedStatistics = null;

	//########################################################################
	public DownloadSource() {
		super(13);
	}

	//########################################################################
	public void setScheduler(DataScheduler scheduler) {
		this.scheduler = scheduler;
		// A new, empty queue replaces any earlier one, so requests queued before a second call are
		// dropped; insertUserRequest needs this call first because the queue starts null.
		userRequestList = new Vector<WhatDaq>();
	}

	//########################################################################
	@Override
	public void insertUserRequest(WhatDaq whatDaq, int schedulerIndex) {
		// The scheduler index is ignored; the request waits in the queue for the next
		// processUserRequests.
		userRequestList.addElement(whatDaq);
	}

	//########################################################################
	@Override
	public void cancelUserRequest(DataSchedulerInterface dataSchedulerInterface, boolean receiveData, int status) {
		// Cancels every queued request regardless of the scheduler interface passed; one timestamp
		// is shared by all the callbacks.
		Date date = new Date();
		Enumeration enumeration = userRequestList.elements();
		while (enumeration.hasMoreElements()) {
			WhatDaq whatDaq = (WhatDaq) enumeration.nextElement();

			// Only requests not already cancelled get a callback, so a second cancel does not
			// report them twice; they get the given status with no data.
			if (receiveData && !whatDaq.isMarkedForDelete())
				whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), status, 0, null, date, null, true);

			// Marked requests stay queued until processUserRequests removes and skips them.
			whatDaq.setMarkedForDelete();
		}
	}

	//########################################################################
	@Override
	public synchronized boolean processUserRequests(boolean searchListForCancels) {
 
		// Synchronized so two passes never drain the queue at once; searchListForCancels only
		// affects the trace output.
		numProcessUserRequests++;
		long stime = System.currentTimeMillis();

		if (classBugs)
			System.out.println("DownloadSource, processUserRequests, force: " + searchListForCancels);

		LinkedList alarmRequests = new LinkedList();
		LinkedList settingRequests = new LinkedList();
		LinkedList noDataRequests = new LinkedList();

		// Both maps are keyed by getDiPi, holding one entry per device and property, with a later
		// request replacing an earlier one that has the same key; dipiToWhatDaq finds the request
		// for a result row, and stillOutstanding loses each request once it is matched.
		HashMap dipiToWhatDaq = new HashMap();
		HashMap stillOutstanding = new HashMap();

		//###################################################################
		// Segregate the download requests into like types...
		while (!userRequestList.isEmpty()) {
			WhatDaq whatDaq = userRequestList.firstElement();
			userRequestList.removeElementAt(0);

			// Property index 1 or 5 goes to the alarm query, 13 or 3 goes to the settings query,
			// and anything else is answered without data below.
			if (whatDaq.isMarkedForDelete())
				continue;
			else if (whatDaq.getPropertyIndex() == 1 || whatDaq.getPropertyIndex() == 5)
				alarmRequests.add(whatDaq);
			else if (whatDaq.getPropertyIndex() == 13 || whatDaq.getPropertyIndex() == 3)
				settingRequests.add(whatDaq);
			else 
				noDataRequests.add(whatDaq);

			dipiToWhatDaq.put(new Integer(whatDaq.getDiPi()), whatDaq);
			stillOutstanding.put(new Integer(whatDaq.getDiPi()), whatDaq);
		}

		int segmentNo = 0;
		int deviceIndex = 0;
		CollectionContext context = null;
		ResultSet resultSet = null;
		Date date = new Date();
		WhatDaq whatDaq = null;
		StringBuffer buffer = null;
		Integer key = null;
		int dataLength = 0;
		byte data[] = null;
		int bytesInData = 0;

		int dividend = 1;
		int status;
		Iterator iterator = null;

		//##############################################################################
		for (Iterator iter = noDataRequests.iterator(); iter.hasNext();) {
			whatDaq = (WhatDaq) iter.next();

			if (classBugs)
				System.out.println("DownloadSource, NODATA: " + whatDaq);

			// Answered at once with status -958 and no data, then dropped from stillOutstanding so
			// the final pass does not answer it again.
			whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), -958, whatDaq.getOffset(), null, date, context, true);
			stillOutstanding.remove(new Integer(whatDaq.getDiPi()));
		}

		//##############################################################################
		// Handle the settings
		while (settingRequests.size() > 0) {
			buffer = new StringBuffer();
			buffer.append("select di,pi,segment,setting_data from accdb.property_setting where");
			iterator = settingRequests.iterator();
			boolean firstTime = true;
			bytesInData = 0;
			data = null;
			int counter = 0;

			// ++counter reaches 300 on the 300th test, which fails after hasNext but before
			// next(), so that element stays in the list for the next pass.
			while (iterator.hasNext() && ++counter < 300) {
				whatDaq = (WhatDaq) iterator.next();
				iterator.remove();

				numDownloadSets++;

				if (!firstTime)
					buffer.append(" OR ");

				firstTime = false;

				buffer.append("(di=" + whatDaq.getDeviceIndex() + " and pi=" + whatDaq.getPropertyIndex() + ")");
			}

			// Ordering by di, pi, segment keeps each device's rows together, which the change test
			// below relies on to know when a device's buffer is complete.
			buffer.append(" order by di, pi, segment");

			if (classBugs)
				System.out.println("DownloadSource, settingDownloadQuery: " + buffer);

			whatDaq = null;
			int propertyIndex;
			status = 0;

			try {
				// A fresh zeroed buffer for each batch; a row whose segment would run past
				// MAXDATASIZE throws and is counted as a device exception.
				data = new byte[MAXDATASIZE];
				resultSet = DbServer.getDbServer("adbs").executeQuery(buffer.toString());

				while (resultSet.next()) {
					deviceIndex = resultSet.getInt(1);
					propertyIndex = resultSet.getInt(2);

					try {
						// A row for a different di/pi means the previous device is done: pad it to
						// its offset plus length, deliver the whole buffer with status 0, and
						// clear the buffer for the next device.
						if (whatDaq != null && (whatDaq.getDeviceIndex() != deviceIndex || whatDaq.getPropertyIndex() != propertyIndex)) {
							while (bytesInData < dataLength)
								data[bytesInData++] = 0;

							if (classBugs)
								System.out.println("DownloadSource, receiveData: " + whatDaq + "\r\n" + new AcnetMessage(data, dataLength));

							whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), status, whatDaq.getOffset(), data, date, context, true);
							bytesInData = 0;
							Arrays.fill(data, (byte) 0);
							whatDaq = null;
						}

						segmentNo = resultSet.getInt(3);
						byte buf[] = resultSet.getBytes(4);

						if (classBugs)
							System.out.println("DownloadSource, di: " + deviceIndex + ", pi: " + propertyIndex + ", segment: " + segmentNo + "\r\n" + new AcnetMessage(buf, buf.length));

						// Each row is placed by its segment number, not by arrival order, while
						// bytesInData counts a full 128 bytes per row; three rows count 384, so a
						// request with offset 0 and length 500 has bytes 384 to 499 zeroed before
						// delivery.
						System.arraycopy(buf, 0, data, segmentNo * MAXBYTESINROW, buf.length);
						bytesInData += MAXBYTESINROW;

						// The request is found from the first row of each device, keyed by pi
						// shifted left 24 bits OR di, so pi 12 and di 5 give 201326597; this
						// assumes getDiPi packs the same way. If nothing matches, getLength
						// throws, the row is counted as an exception and the next row looks it up
						// again.
						if (whatDaq == null) {
							key = new Integer(propertyIndex << 24 | deviceIndex);
							whatDaq = (WhatDaq) dipiToWhatDaq.get(key);
							dataLength = whatDaq.getLength() + whatDaq.getOffset();
							stillOutstanding.remove(new Integer(whatDaq.getDiPi()));
						}
					}
					catch (Exception e) {
						// A bad row is counted and logged, and the loop goes on with the next row.
						numSettingDownloadDeviceException++;
						System.out.println("DownloadSource, di: " + deviceIndex + ", pi: " + propertyIndex);
						e.printStackTrace();
					}
				}

				// The last device in the results has no following row to trigger its delivery, so
				// it is sent here.
				if (whatDaq != null) {
					while (bytesInData < dataLength)
						data[bytesInData++] = 0;

					if (classBugs)
						System.out.println("DownloadSource, receiveData: " + whatDaq + "\r\n" + new AcnetMessage(data, dataLength));

					whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), status, whatDaq.getOffset(), data, date, context, true);
				}
			}
			catch (Exception e) {
				// A failed query or delivery abandons the rest of this batch's rows; any request
				// left unmatched gets -958 in the final pass.
				numSettingDownloadException++;
				System.out.println("DownloadSource, query: " + buffer);
				e.printStackTrace();
			}
			finally {
				// Closed in finally so each batch's result set is released even when the query or
				// a delivery fails.
				try {
					if (resultSet != null)
						resultSet.close();
				}
				catch (Exception e) {}
			}
		} // This marks the end of the while(settingRequestsSize...

		//###################################################################################
		// Next the alarms...
		while (alarmRequests.size() > 0) {
			// Alarms are batched the same way as settings, at most 299 per query.
			buffer = new StringBuffer();
			buffer.append(
					"select di,pi,segment,status,min_or_nom,max_or_tol,tries_now,tries_needed, " +
					"subfunction_code, clock_event_no,specific_data from accdb.alarm_block where ");

			bytesInData = 0; 
			data = null;
			whatDaq = null;
			AcnetMessage message = null;
			boolean firstTime = true;
			int deviceIndexSaved = 0;
			int propertyIndexSaved = 0;
			int propertyIndex;
			int counter = 0;

			iterator = alarmRequests.iterator();
			while (iterator.hasNext() && ++counter < 300) {
				whatDaq = (WhatDaq) iterator.next();
				iterator.remove();

				numDownloadAlarms++;

				if (!firstTime)
					buffer.append(" OR ");

				firstTime = false;
				buffer.append("(di=" + whatDaq.getDeviceIndex() + " and pi=" + whatDaq.getPropertyIndex() + ")");
			}

			whatDaq = null;
			// Like the settings query, this one is ordered, so the change test below sees each
			// device's segments in order.
			buffer.append(" order by di, pi, segment");

			if (classBugs)
				System.out.println("DownloadSource, alarmDownloadQuery: " + buffer);

			try {
				data = new byte[MAXDATASIZE];
				message = new AcnetMessage(data, MAXDATASIZE);
				bytesInData = 0;
				byte needed = 0;
				whatDaq = null;

				resultSet = DbServer.getDbServer("adbs").executeQuery(buffer.toString());
				// Status starts at -958 and becomes 0 once a row has been read without error.
				status = -958;

				deviceIndexSaved = 0;
				propertyIndexSaved = 0;

				while (resultSet.next()) {
					deviceIndex = resultSet.getInt(1);
					propertyIndex = resultSet.getInt(2);

					// deviceIndexSaved stays 0 until the first row is read, so the first row never
					// triggers a delivery.
					if (deviceIndexSaved != 0 && (deviceIndexSaved != deviceIndex || propertyIndexSaved != propertyIndex)) {
						if (bytesInData > 0) {
							// Deliver the previous device's alarm block
							dataLength = whatDaq.getLength() + whatDaq.getOffset();

							while (bytesInData < dataLength)
								data[bytesInData++] = 0;

							if (classBugs)
								System.out.println("DownloadSource, alarm receiveData: " + whatDaq + ", " + message + ", putIndex: " + message.getPutIndex());

							whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), status, whatDaq.getOffset(), message.getMessage(), date, context, true);
						}

						bytesInData = 0;
						// The next device's block is written through a new AcnetMessage from the
						// start of the same data array.
						message = new AcnetMessage(data, MAXDATASIZE);
					}

					deviceIndexSaved = deviceIndex;
					propertyIndexSaved = propertyIndex;

					try {
						// Each row adds 20 bytes in this order: the status short (2), min_or_nom
						// (4), max_or_tol (4), single bytes for tries_now, tries_needed,
						// subfunction_code and clock_event_no (4), then 6 bytes of specific_data.
						short shortValue = resultSet.getShort(4);
						message.putNextShort(shortValue);

						int value = resultSet.getInt(5);
						message.putNextInt(value);

						value = resultSet.getInt(6);
						message.putNextInt(value);

						byte byteValue = resultSet.getByte(7);
						message.putNextByte(byteValue);

						needed = resultSet.getByte(8);
						if (classBugs)
							System.out.println("di: " + deviceIndex + ", pi: " + propertyIndex + ", needed: " + needed + ", seg: " + resultSet.getInt(3));

						message.putNextByte(needed);

						byteValue = resultSet.getByte(9);
						message.putNextByte(byteValue);

						byteValue = resultSet.getByte(10);
						message.putNextByte(byteValue);

						byte byteArray[] = resultSet.getBytes(11);

						int numBytes = 0;
						// specific_data is cut to 6 bytes, or padded with zeros to 6 when it is
						// shorter or null, so every row keeps its 20-byte size.
						if (byteArray != null) {
							numBytes = byteArray.length;
							if (numBytes > 6)
								numBytes = 6;

							message.putNextBytes(byteArray, numBytes);
						}

						for (int j = numBytes; j < 6; j++)
							message.putNextByte((byte) 0);

						status = 0;
						// Rows of one device stack in order, so a device with segments 0, 1 and 2
						// fills bytes 0 to 59.
						bytesInData += 20;
						key = new Integer(propertyIndex << 24 | deviceIndex);
						whatDaq = (WhatDaq) dipiToWhatDaq.get(key);
						stillOutstanding.remove(new Integer(whatDaq.getDiPi()));
					}
					catch (Exception e) {
						numAlarmDownloadDeviceException++;
						System.out.println("DownloadSource, di: " + deviceIndex + ", pi: " + propertyIndex);
						e.printStackTrace();
					}
				}

				// After the loop, the final device's block is still pending because no later row
				// changed di/pi, so it is delivered here.
				if (bytesInData > 0) {
					// Deliver the last device's alarm block
					dataLength = whatDaq.getLength() + whatDaq.getOffset();

					while (bytesInData < dataLength)
						data[bytesInData++] = 0;

					if (classBugs)
						System.out.println("DownloadSource, alarm receiveData: " + whatDaq + ", " + message + ", putIndex: " + message.getPutIndex());

					whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), status, whatDaq.getOffset(), message.getMessage(), date, context, true);
				}
			}
			catch (Exception e) {
				numAlarmDownloadException++;
				System.out.println("DownloadSource, query: " + buffer);
				e.printStackTrace();
			}
			finally {
				try {
					if (resultSet != null)
						resultSet.close();
				}
				catch (Exception e) {}
			}
		} /* This ends the while(alarmRequests.size() */

		// Left here are requests that no returned row was matched to, such as a device with no
		// rows in the table or one whose batch query failed; each gets -958 with no data.
		for (Iterator iter = stillOutstanding.values().iterator(); iter.hasNext();) {
			whatDaq = (WhatDaq) iter.next();

			if (classBugs)
				System.out.println("DownloadSource, final NODATA: " + whatDaq);

			whatDaq.getReceiveData().receiveData(whatDaq, whatDaq.getReceiveDataId(), -958, whatDaq.getOffset(), null, date, context, true);
		}

		// Elapsed time in milliseconds; only the longest pass is kept.
		if (System.currentTimeMillis() - stime > longestDownload)
			longestDownload = System.currentTimeMillis() - stime;

		// The scheduler is told the pass is done; the method returns false in every case.
		scheduler.dispositionComplete();
		return false;
	}

	//########################################################################
	@Override
	public String toString() {
		return "DownloadSource: ";
	}

	//########################################################################
	public static void setClassBugs(boolean classBugs) {
		DownloadSource.classBugs= classBugs;
	}

	//########################################################################
	public static boolean isClassBugs() {
		return classBugs;
	}

	//########################################################################
	public static String reportStatistics() {

		// Counted before the report is built, so numReportStatistics always appears in it.
		numReportStatistics++;

		StringBuffer buffer = new StringBuffer();
		buffer.append("\r\nDownloadSource statistics:");

		// Only nonzero counters are listed, and lastClearedStatistics appears only after
		// clearStatistics has run.
		if (numProcessUserRequests != 0)
			buffer.append("\r\n\tnumProcessUserRequests: " + numProcessUserRequests);

		if (numDownloadSets != 0)
			buffer.append("\r\n\tnumDownloadSets: " + numDownloadSets);

		if (numDownloadAlarms != 0)
			buffer.append("\r\n\tnumDownloadAlarms: " + numDownloadAlarms);

		if (longestDownload != 0)
			buffer.append("\r\n\tlongestDownload: " + longestDownload);

		if (numAlarmDownloadDeviceException != 0)
			buffer.append("\r\n\tnumAlarmDownloadDeviceException: " + numAlarmDownloadDeviceException);

		if (numAlarmDownloadException != 0)
			buffer.append("\r\n\tnumAlarmDownloadException: " + numAlarmDownloadException);

		if (numSettingDownloadDeviceException != 0)
			buffer.append("\r\n\tnumSettingDownloadDeviceException: " + numSettingDownloadDeviceException);

		if (numSettingDownloadException != 0)
			buffer.append("\r\n\tnumSettingDownloadException: " + numSettingDownloadException);

		if (lastClearedStatistics != null)
			buffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);

		if (numReportStatistics != 0)
			buffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);

		buffer.append("\r\n");

		return buffer.toString();
	}

	//########################################################################
	public static void clearStatistics() {
		// Records when the counters were zeroed; numReportStatistics is not reset and keeps
		// counting.
		lastClearedStatistics = new Date();
		numProcessUserRequests = 0;
		numDownloadSets = 0;
		numDownloadAlarms = 0;
		longestDownload = 0;
		numAlarmDownloadDeviceException = 0;
		numAlarmDownloadException = 0;
		numSettingDownloadDeviceException = 0;
		numSettingDownloadException = 0;
	}
}
