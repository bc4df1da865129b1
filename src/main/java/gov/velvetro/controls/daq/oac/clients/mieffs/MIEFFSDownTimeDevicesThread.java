/*
 * Computes downtime figures for one machine and downtime type over a sliding window and writes
 * them to four devices. Each time the update event fires, handleEvent calls updateDevices. That
 * method queries the downtime entries that start within the last timeInterval milliseconds and end
 * by now. It writes the entry count, the summed entry lengths, the downtime with overlaps merged,
 * and the remaining uptime, all but the count in hours. The run loop only registers the event
 * listener, advances heartBeat, and unregisters on interrupt; updates run on the thread that calls
 * handleEvent.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.db.DbServer;

import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIEFFSDownTimeDevicesThread extends MIEFFSThread implements MIEFFSEventListener {
	public static final int DOWNTIME_TYPE_BEAM_INHIBITING = 1;
	public static final int DOWNTIME_TYPE_NON_BEAM_INHIBITING = 2;
	public static final int DOWNTIME_TYPE_OPPORTUNISTIC = 3;
	public static final int DOWNTIME_TYPE_SCHEDULED = 4;
	public static final int MACHINE_MAIN_INJECTOR = 5;
	public static final int MACHINE_RECYCLER = 6;
	private static final Logger logger = Logger.getLogger(MIEFFSDownTimeDevicesThread.class.getName());
	private static final long serialVersionUID = 1L;

	private String downTimeDeviceName;
	private String downTimeTotalDeviceName;
	private String downTimesCountDeviceName;
	private String upTimeDeviceName;
	private Long timeInterval;
	private DataEvent updateEvent;
	private Integer machine;
	private Integer downTimeType;
	private OpenAccessClientData downTimeReadingDevice;
	private OpenAccessClientData downTimeTotalReadingDevice;
	private OpenAccessClientData downTimesCountReadingDevice;
	private OpenAccessClientData upTimeReadingDevice;
	private MIEFFSEventCallback updateEventCallback;

	public MIEFFSDownTimeDevicesThread(String name, Integer machine, Integer downTimeType, String downTimeDeviceName, String downTimeTotalDeviceName, String downTimesCountDeviceName, String upTimeDeviceName, Long timeInterval, DataEvent updateEvent) {
		super(name);
		this.machine = machine;
		this.downTimeType = downTimeType;
		this.downTimeDeviceName = downTimeDeviceName;
		this.downTimeTotalDeviceName = downTimeTotalDeviceName;
		this.downTimesCountDeviceName = downTimesCountDeviceName;
		this.upTimeDeviceName = upTimeDeviceName;
		this.timeInterval = timeInterval;
		this.updateEvent = updateEvent;
		
		// The four device handles are resolved once here and reused by every update.
		downTimeReadingDevice = Mieffs.getDevice(this.downTimeDeviceName, 12);
		downTimeTotalReadingDevice = Mieffs.getDevice(this.downTimeTotalDeviceName, 12);
		downTimesCountReadingDevice = Mieffs.getDevice(this.downTimesCountDeviceName, 12);
		upTimeReadingDevice = Mieffs.getDevice(this.upTimeDeviceName, 12);
	}

	@Override
	public void handleEvent(DataEvent source, DataEvent event) {
		// Events from any other source are ignored. The date of the incoming event, not the
		// current clock, becomes the timestamp of the written data.
		if (source.equals(updateEvent)) updateDevices(event.getDate());
	}
	
	@Override
	public void run() {
		super.run();
		logger.log(Level.INFO, String.format("Thread \"%1$s\" started.", name));
		try {
			startEventJobs();
			Thread.sleep(1000);
			// The loop does no update work; it only advances heartBeat once a second until the
			// thread is interrupted.
			while (!Thread.currentThread().isInterrupted()) {
				try {
		            heartBeat++;					
				} catch (Exception exception) {
					logger.log(Level.SEVERE, String.format("Exception occured in thread \"%1$s\".", name), exception);
					Thread.currentThread().interrupt();
				}
				Thread.sleep(1000);
			}
		} catch (InterruptedException exception) {
			// An interrupt during either sleep lands here and unregisters the event callback, so
			// no further updates are triggered. Other exceptions skip this step and are logged as
			// a failed start.
			cancelEventJobs();
			logger.log(Level.INFO, String.format("Thread \"%1$s\" interrupted.", name), exception);
		} catch (Exception exception) {
			logger.log(Level.SEVERE, String.format("Thread \"%1$s\" failed to start.", name), exception);
		}
	}
	
	protected void cancelEventJobs() {
		// Nothing was registered when the update event was null or empty, so the null check skips
		// removal in that case.
		if (updateEventCallback != null) updateEvent.deleteObserver(updateEventCallback);
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs stopped.", name));
	}

	protected void startEventJobs() {
		// With a null or EmptyDataEvent update event, no callback is registered and events never
		// trigger updateDevices.
		if (updateEvent != null && !(updateEvent instanceof EmptyDataEvent)) {
			updateEventCallback = new MIEFFSEventCallback(updateEvent);
			updateEventCallback.addListener(this);
			updateEvent.addObserver(updateEventCallback);
		}
		logger.log(Level.FINE, String.format("Thread \"%1$s\" event jobs started.", name));
	}

	protected void updateDevices(Date timestamp) {
		try {
			// The window ends at the current clock time and starts timeInterval milliseconds
			// earlier; an interval of 86400000 covers the last 24 hours.
			Timestamp currentDate = new Timestamp(new java.util.Date().getTime());
			Timestamp startDate = new Timestamp(currentDate.getTime() - timeInterval);
			Timestamp endDate = null;
			// Accumulators are in milliseconds and start at zero. An empty result therefore writes
			// a count of 0, a total and downtime of 0.0, and an uptime equal to the whole
			// interval.
			Long downTimeValue = 0L;
			Long totalTimeValue = 0L;
			Integer downTimesCount = 0;
			Timestamp previousStartDate = null;
			Timestamp previousEndDate = null;
			
			Connection connection = null;
			PreparedStatement statement = null;
			ResultSet result = null;
			connection = DbServer.getDbServer("adbs").getConnection();
			try {
				// Rows must come back ordered by start_date, because the overlap handling below
				// compares each row only with entries that started earlier. Open entries pass the
				// end_date filter because their epoch end lies before now.
				statement = connection.prepareStatement("SELECT dtowner.acc_dwtime_entries.entry_id, machine_name, system_name, type_name, text, start_date, end_date FROM dtowner.acc_dwtime_entries INNER JOIN dtowner.acc_dwtime_entries_times_types ON dtowner.acc_dwtime_entries_times_types.entry_id = dtowner.acc_dwtime_entries.entry_id INNER JOIN dtowner.acc_dwtime_entries_machines ON dtowner.acc_dwtime_entries_machines.entry_id = dtowner.acc_dwtime_entries.entry_id INNER JOIN dtowner.acc_dwtime_entries_systems ON dtowner.acc_dwtime_entries_systems.entry_id = dtowner.acc_dwtime_entries.entry_id INNER JOIN dtowner.acc_dwtime_machines ON dtowner.acc_dwtime_machines.machine_id = dtowner.acc_dwtime_entries_machines.machine_id INNER JOIN dtowner.acc_dwtime_systems ON dtowner.acc_dwtime_systems.system_id = dtowner.acc_dwtime_entries_systems.system_id INNER JOIN dtowner.acc_dwtime_types ON dtowner.acc_dwtime_types.type_id = dtowner.acc_dwtime_entries_times_types.type_id WHERE dtowner.acc_dwtime_entries_machines.machine_id = ? AND dtowner.acc_dwtime_entries_times_types.type_id = ? AND start_date >= ? AND end_date <= ? ORDER BY start_date ASC", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				statement.setInt(1, machine);
				statement.setInt(2, downTimeType);
				statement.setTimestamp(3, startDate);
				statement.setTimestamp(4, currentDate);
				result = statement.executeQuery();
				while (result.next()) {
					startDate = result.getTimestamp("start_date");
					endDate = result.getTimestamp("end_date");
					// An end date at the epoch marks an entry that is still open.
					if (endDate.getTime() == Timestamp.valueOf("1970-01-01 00:00:00.0").getTime()) endDate = currentDate;
					downTimesCount++;
					// The total counts overlapping time twice; the downtime removes the overlap
					// with earlier rows. For example, with rows 10:00-11:00 and 10:30-12:00,
					// the total is 150 minutes and the downtime is 120.
					totalTimeValue += endDate.getTime() - startDate.getTime();
					downTimeValue += endDate.getTime() - startDate.getTime();
					// Remove the part overlapping earlier entries from the downtime.
					if (previousStartDate != null && previousEndDate != null) {
						// The row lies inside earlier ones, so its whole length is removed.
						if (startDate.getTime() < previousEndDate.getTime() && endDate.getTime() <= previousEndDate.getTime()) {
							downTimeValue -= endDate.getTime() - startDate.getTime();
						} else if (startDate.getTime() < previousEndDate.getTime() && endDate.getTime() > previousEndDate.getTime()) {
							// Only the part before previousEndDate is removed. For a row from
							// 12:30 to 14:00 after an earlier end of 13:00, 90 minutes are added
							// and 30 removed.
							downTimeValue -= previousEndDate.getTime() - startDate.getTime();
						}
					}
					previousStartDate = startDate;
					// previousEndDate keeps the latest end seen so far, not the last row's end, so
					// an early long entry still covers later ones. With rows 10:00-13:00,
					// 11:00-12:00 and 12:30-14:00, the downtime is 180 + 0 + 60 = 240 minutes.
					previousEndDate = (previousEndDate == null || endDate.getTime() > previousEndDate.getTime()) ? endDate : previousEndDate;
				}
				byte[] data = new byte[2];
				// The count is written as a two-byte big-endian short. shortValue keeps only the
				// low 16 bits, so counts above 32767 wrap.
				ByteBuffer.wrap(data).putShort(downTimesCount.shortValue());
				// The four writes happen in order. If one throws, the devices written before it
				// keep their new values and the later ones are left unchanged.
				downTimesCountReadingDevice.setData(false, 0, 0, data, timestamp, false);
				data = new byte[4];
				// Dividing by 60, 60 and 1000 turns milliseconds into hours, written as a
				// four-byte big-endian float; for example, 5400000 ms becomes 1.5.
				ByteBuffer.wrap(data).putFloat(new Double(((double)totalTimeValue / 60 / 60 / 1000)).floatValue());
				downTimeTotalReadingDevice.setData(false, 0, 0, data, timestamp, false);
				data = new byte[4];
				ByteBuffer.wrap(data).putFloat(new Double(((double)downTimeValue / 60 / 60 / 1000)).floatValue());
				downTimeReadingDevice.setData(false, 0, 0, data, timestamp, false);
				data = new byte[4];
				// Uptime is the window length minus the merged downtime, in hours. A 24-hour
				// window with 7200000 ms of downtime gives 22.0.
				ByteBuffer.wrap(data).putFloat(new Double((((double)timeInterval - (double)downTimeValue) / 60 / 60 / 1000)).floatValue());
				upTimeReadingDevice.setData(false, 0, 0, data, timestamp, false);
			} finally {
				connection.close();
			}
			// Reached only when the query and all four writes completed without an exception.
			logger.log(Level.FINEST, String.format("%1$S %2$.6f", downTimeReadingDevice.getDevice().getDeviceName(), ((double)downTimeValue / 60 / 60 / 1000)));
		} catch (SQLException exception) {
			logger.log(Level.SEVERE, String.format("SQLException while trying to read downtime from database in thread \"%1$s\".", name), exception);
		} catch (Exception exception) {
			logger.log(Level.SEVERE, String.format("Exception occured while trying to update downtime devices in thread \"%1$s\".", name), exception);
		}
	}
}
