package gov.velvetro.controls.daq.oac.clients.snap;

import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.CompoundSnapItem;
import gov.velvetro.controls.db.DbServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the active snapshot entries of the snap client, runs their snapshots as one job, and files
 * the snapshots they deliver. Active entries and filed snapshots are kept in the database: each
 * active entry as the bytes pushActiveDeviceEntry writes, each snapshot in a circular list of its
 * subsystem, whose length is the subsystem limit of SnapAcnet.
 */
public class SnapManager {
	private static boolean classBugs = false;
	
	/**
	 * The active entries; callers lock this list while they walk or change it.
	 */
	public static final List<ActiveDeviceEntry> activeDeviceEntries = new LinkedList<ActiveDeviceEntry>();
	
	/**
	 * Last delete id handed out; ActiveDeviceEntry counts it up.
	 */
	public static int nextDeleteId = 0;
	
	private static final String DB_SERVER = "adbs";
	
	// Column order of a plot row, as SnapAcnet reads it (1..16), then the times and limits.
	private static final String PLOT_COLUMNS = "val_blob, points, start_point, rate_hz, duration, x_text, y_text, arm_time, "
			+ "analysis_flags, analysis_first, analysis_last, class_code, status, flags, first_point, final_point";
	
	private static Snap client = null;
	private static SnapAcnetReplier replier = null;
	private static DaqJob snapJob = null;
	private static Connection connection = null;
	
	// next circular entry of each subsystem, 1 based
	private static final int[] nextCircularEntry = new int[SnapAcnet.NUM_SUBSYSTEMS];
	
	private static int numStarts = 0;
	private static int numRestarts = 0;
	private static int numLogPlotData = 0;
	private static int numLogPlotDataErrors = 0;
	private static int numSQLExceptions = 0;
	private static String lastSQLException = null;
	private static int numReportStatistics = 0;
	
	/**
	 * Starts the manager for the snap client: opens the tables, reads back the active entries,
	 * answers SNAP requests and starts the snapshots.
	 */
	public static synchronized void startSnapManager(final Snap snap) {
		numStarts++;
		
		client = snap;
		
		try {
			createTables();
			
			loadCircularEntries();
			
			loadActiveDeviceEntries();
		} catch(final SQLException e) {
			sqlException(e);
		}
		
		if(replier == null) replier = new SnapAcnetReplier(snap);
		
		restartSnaps();
	}
	
	/**
	 * Cancels the running snapshot job and starts a new one with every active entry that has a
	 * snapshot request.
	 */
	public static synchronized void restartSnaps() {
		numRestarts++;
		
		if(snapJob != null) {
			try {
				snapJob.cancel(0);
			} catch(final Exception e) {
				e.printStackTrace();
			}
			
			snapJob = null;
		}
		
		if(client == null) return;
		
		final CompoundSnapItem item = new CompoundSnapItem();
		int numSnaps = 0;
		
		synchronized(activeDeviceEntries) {
			for(final ActiveDeviceEntry ad : activeDeviceEntries) {
				if(ad.snapRequest == null) continue;
				
				item.addCompoundSnapItem(ad.snapRequest);
				numSnaps++;
			}
		}
		
		if(classBugs) System.out.println("SnapManager, restartSnaps, snaps: " + numSnaps);
		
		if(numSnaps == 0) return;
		
		try {
			snapJob = new DaqJob(new AcceleratorSource(), new MonitorChangeDisposition(), item, new OnceImmediateEvent(), client.getDaqUser(), new DaqJobControl());
			snapJob.setLocalJob();
			snapJob.start();
		} catch(final Exception e) {
			System.out.println("SnapManager, restartSnaps: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds an entry to the active list, when it is not there yet, and files it.
	 */
	public static void addActiveDeviceEntry(final ActiveDeviceEntry ad) {
		synchronized(activeDeviceEntries) {
			boolean listed = false;
			
			for(final ActiveDeviceEntry entry : activeDeviceEntries) if(entry == ad) listed = true;
			
			if(listed == false) activeDeviceEntries.add(ad);
		}
		
		try {
			final AcnetMessage msg = new AcnetMessage(SnapAcnet.SNAP_SIZE_ADE);
			
			ad.pushActiveDeviceEntry(msg);
			
			final Connection c = getConnection();
			
			synchronized(c) {
				PreparedStatement ps = c.prepareStatement("delete from snap_active where device_name = ? and subsystem = ?");
				ps.setString(1, ad.deviceName);
				ps.setInt(2, ad.subsystem);
				ps.executeUpdate();
				ps.close();
				
				ps = c.prepareStatement("insert into snap_active (device_name, subsystem, entry) values (?, ?, ?)");
				ps.setString(1, ad.deviceName);
				ps.setInt(2, ad.subsystem);
				ps.setBytes(3, java.util.Arrays.copyOf(msg.getMessage(), msg.getPutIndex()));
				ps.executeUpdate();
				ps.close();
			}
		} catch(final SQLException e) {
			sqlException(e);
		}
	}
	
	/**
	 * Takes an entry off the active list and out of the filed active entries.
	 */
	public static void deleteActiveDeviceEntry(final ActiveDeviceEntry ad) {
		synchronized(activeDeviceEntries) {
			activeDeviceEntries.removeIf(entry -> entry == ad);
		}
		
		if(ad.snapRequest != null) ad.snapRequest.setDelete();
		
		try {
			final Connection c = getConnection();
			
			synchronized(c) {
				final PreparedStatement ps = c.prepareStatement("delete from snap_active where device_name = ? and subsystem = ?");
				ps.setString(1, ad.deviceName);
				ps.setInt(2, ad.subsystem);
				ps.executeUpdate();
				ps.close();
			}
		} catch(final SQLException e) {
			sqlException(e);
		}
	}
	
	/**
	 * Files one snapshot (or, with no data, its error) in the next circular entry of the entry's
	 * subsystem. Times are in microseconds; the arm time is filed in milliseconds.
	 */
	public static void logPlotData(
			final ActiveDeviceEntry ad,
			final Date arm,
			final CollectionContext ref,
			final int status,
			final int points,
			final int flags,
			final byte[] blob,
			final long firstTime,
			final long lastTime,
			final double min,
			final double max) {
		numLogPlotData++;
		
		final int subsystem = ad.subsystem;
		final int sequence;
		
		synchronized(nextCircularEntry) {
			if(nextCircularEntry[subsystem] < 1 || nextCircularEntry[subsystem] > SnapAcnet.subsystemLimits[subsystem]) nextCircularEntry[subsystem] = 1;
			
			sequence = nextCircularEntry[subsystem]++;
		}
		
		try {
			final Connection c = getConnection();
			
			synchronized(c) {
				PreparedStatement ps = c.prepareStatement("delete from snap_data where subsystem = ? and sequence = ?");
				ps.setInt(1, subsystem);
				ps.setInt(2, sequence);
				ps.executeUpdate();
				ps.close();
				
				ps = c.prepareStatement("insert into snap_data (device_name, subsystem, sequence, " + PLOT_COLUMNS
						+ ", handler, filter, first_time, last_time, min_value, max_value) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
				int n = 1;
				ps.setString(n++, ad.deviceName);
				ps.setInt(n++, subsystem);
				ps.setInt(n++, sequence);
				ps.setBytes(n++, blob);
				ps.setInt(n++, points);
				ps.setInt(n++, 0); // start
				ps.setInt(n++, ad.rateHz);
				ps.setInt(n++, (int) (ad.durationHundreths / 100.f)); // seconds
				ps.setBytes(n++, SnapAcnet.deviceNameBytes("SEC"));
				ps.setBytes(n++, SnapAcnet.deviceNameBytes(ad.deviceName));
				ps.setLong(n++, arm.getTime());
				ps.setInt(n++, 0); // no set analysis
				ps.setInt(n++, 0);
				ps.setInt(n++, 0);
				ps.setInt(n++, ad.classCode == null ? 0 : ad.classCode.getSnap());
				ps.setInt(n++, status);
				ps.setInt(n++, flags);
				ps.setInt(n++, 0);
				ps.setInt(n++, points > 0 ? points - 1 : 0);
				ps.setInt(n++, ad.handlerCode);
				ps.setInt(n++, 0);
				ps.setLong(n++, firstTime);
				ps.setLong(n++, lastTime);
				ps.setDouble(n++, min);
				ps.setDouble(n++, max);
				ps.executeUpdate();
				ps.close();
			}
		} catch(final SQLException e) {
			numLogPlotDataErrors++;
			
			sqlException(e);
		}
	}
	
	/**
	 * Filed snapshots of a subsystem: name, class, sequence, arm time (ms), duration, rate, filter,
	 * handler. Closing the result set frees its statement.
	 */
	public static ResultSet getSubsystemDirectory(final int subsystem) throws SQLException {
		final PreparedStatement ps = getConnection().prepareStatement(
				"select device_name, class_code, sequence, arm_time, duration, rate_hz, filter, handler from snap_data where subsystem = ? order by sequence");
		ps.setInt(1, subsystem);
		
		return query(ps);
	}
	
	/**
	 * Filed snapshots of one device: sequence, class, arm time (ms), duration, rate, filter, handler.
	 */
	public static ResultSet getSingleDeviceDirectory(final String deviceName) throws SQLException {
		final PreparedStatement ps = getConnection().prepareStatement(
				"select sequence, class_code, arm_time, duration, rate_hz, filter, handler from snap_data where device_name = ? order by arm_time desc");
		ps.setString(1, deviceName);
		
		return query(ps);
	}
	
	/**
	 * The snapshot of a device filed in the given circular entry of a subsystem.
	 */
	public static ResultSet getPlotData(final String deviceName, final int subsystem, final int circularEntry) throws SQLException {
		final PreparedStatement ps = getConnection().prepareStatement(
				"select " + PLOT_COLUMNS + " from snap_data where device_name = ? and subsystem = ? and sequence = ?");
		ps.setString(1, deviceName);
		ps.setInt(2, subsystem);
		ps.setInt(3, circularEntry);
		
		return query(ps);
	}
	
	/**
	 * The snapshot of a device filed nearest to the given arm time (ms).
	 */
	public static ResultSet getNearPlotData(final String deviceName, final long armTime) throws SQLException {
		final PreparedStatement ps = getConnection().prepareStatement(
				"select " + PLOT_COLUMNS + " from snap_data where device_name = ? order by abs(arm_time - ?) limit 1");
		ps.setString(1, deviceName);
		ps.setLong(2, armTime);
		
		return query(ps);
	}
	
	/**
	 * Adds the number of filed snapshots of each subsystem to counts.
	 */
	public static void getFileSubsystemCounts(final int[] counts) {
		try {
			final Connection c = getConnection();
			
			synchronized(c) {
				final Statement s = c.createStatement();
				final ResultSet rs = s.executeQuery("select subsystem, count(*) from snap_data group by subsystem");
				
				while(rs.next()) {
					final int subsystem = rs.getInt(1);
					
					if(subsystem >= 0 && subsystem < counts.length) counts[subsystem] += rs.getInt(2);
				}
				
				rs.close();
				s.close();
			}
		} catch(final SQLException e) {
			sqlException(e);
		}
	}
	
	private static ResultSet query(final PreparedStatement ps) throws SQLException {
		final ResultSet rs = ps.executeQuery();
		
		ps.closeOnCompletion();
		
		return rs;
	}
	
	private static synchronized Connection getConnection() throws SQLException {
		if(connection == null || connection.isClosed()) connection = DbServer.getDbServer(DB_SERVER).getConnection();
		
		return connection;
	}
	
	private static void createTables() throws SQLException {
		final Connection c = getConnection();
		
		synchronized(c) {
			final Statement s = c.createStatement();
			
			s.executeUpdate("create table if not exists snap_active (device_name varchar(64) not null, subsystem int not null, entry bytea not null)");
			s.executeUpdate("create table if not exists snap_data (device_name varchar(64) not null, subsystem int not null, sequence int not null, "
					+ "val_blob bytea, points int, start_point int, rate_hz int, duration int, x_text bytea, y_text bytea, arm_time bigint, "
					+ "analysis_flags int, analysis_first int, analysis_last int, class_code int, status int, flags int, first_point int, final_point int, "
					+ "handler int, filter int, first_time bigint, last_time bigint, min_value double precision, max_value double precision)");
			s.close();
		}
	}
	
	/**
	 * Each subsystem goes on after its most recently filed entry.
	 */
	private static void loadCircularEntries() throws SQLException {
		final Connection c = getConnection();
		
		synchronized(c) {
			final PreparedStatement ps = c.prepareStatement("select sequence from snap_data where subsystem = ? order by arm_time desc limit 1");
			
			for(int subsystem = 0; subsystem < SnapAcnet.NUM_SUBSYSTEMS; subsystem++) {
				ps.setInt(1, subsystem);
				
				final ResultSet rs = ps.executeQuery();
				
				synchronized(nextCircularEntry) {
					nextCircularEntry[subsystem] = rs.next() ? rs.getInt(1) + 1 : 1;
				}
				
				rs.close();
			}
			
			ps.close();
		}
	}
	
	private static void loadActiveDeviceEntries() throws SQLException {
		final List<byte[]> entries = new LinkedList<byte[]>();
		final Connection c = getConnection();
		
		synchronized(c) {
			final Statement s = c.createStatement();
			final ResultSet rs = s.executeQuery("select entry from snap_active");
			
			while(rs.next()) entries.add(rs.getBytes(1));
			
			rs.close();
			s.close();
		}
		
		synchronized(activeDeviceEntries) {
			activeDeviceEntries.clear();
			
			for(final byte[] bytes : entries) {
				try {
					activeDeviceEntries.add(new ActiveDeviceEntry(new AcnetMessage(bytes, bytes.length)));
				} catch(final Exception e) {
					System.out.println("SnapManager, bad active entry: " + e);
				}
			}
		}
		
		if(classBugs) System.out.println("SnapManager, active entries: " + activeDeviceEntries.size());
	}
	
	private static void sqlException(final SQLException e) {
		numSQLExceptions++;
		
		lastSQLException = e.toString();
		
		System.out.println("SnapManager, " + e);
	}
	
	public static void setClassBugs(boolean newState) {
		classBugs = newState;
	}
	
	public static boolean isClassBugs() {
		return classBugs;
	}
	
	public static String reportStatistics() {
		numReportStatistics++;
		
		final StringBuffer out = new StringBuffer();
		
		out.append("\r\nSnapManager:");
		
		synchronized(activeDeviceEntries) {
			out.append("\r\n\tactiveDeviceEntries: " + activeDeviceEntries.size());
		}
		
		if(numStarts != 0) out.append("\r\n\tnumStarts: " + numStarts);
		if(numRestarts != 0) out.append("\r\n\tnumRestarts: " + numRestarts);
		if(numLogPlotData != 0) out.append("\r\n\tnumLogPlotData: " + numLogPlotData);
		if(numLogPlotDataErrors != 0) out.append("\r\n\tnumLogPlotDataErrors: " + numLogPlotDataErrors);
		if(numSQLExceptions != 0) out.append("\r\n\tnumSQLExceptions: " + numSQLExceptions);
		if(lastSQLException != null) out.append("\r\n\tlastSQLException: " + lastSQLException);
		if(numReportStatistics != 0) out.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		
		return out.toString();
	}
}
