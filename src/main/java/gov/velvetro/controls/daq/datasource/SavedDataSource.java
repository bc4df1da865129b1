package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.context.SDAContext;
import gov.velvetro.controls.daq.context.SavedDataContext;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.SavedDataEvent;
import gov.velvetro.controls.daq.items.FTPRequest;
import gov.velvetro.controls.daq.items.PlotDataItem;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.pool.DaqPoolUserRequests;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.DataSchedulerInterface;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.daq.util.ByteArrayConverter;
import gov.velvetro.controls.db.DbServer;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Saved data as a data source: a save/restore file (owner, file alias, file index) or, for the SDA
 * owners (ColliderShot, E835Store, PbarTransferShot, RecyclerShot), a saved data set of
 * collections. The header (srdb.save_header) is read by openSavedDataSource; the data of the
 * devices inserted as user requests is read from srdb.srsave_data or srdb.sda_data, and plots
 * from srdb.snap_header_blob and srdb.snap_data_blob, and handed to the scheduler's disposition.
 * SavedDataDisposition writes the same tables.
 */
public class SavedDataSource extends DataSource implements DaqPoolUserRequests, Serializable {
	private static final long serialVersionUID = 1L;

	private static boolean classBugs = false;
	private static int numOpen = 0;
	private static int numReads = 0;
	private static int numReadErrors = 0;

	/** Owners whose files are saved data sets (collections in sda_data). */
	private static final String[] SDA_OWNERS = { "ColliderShot", "E835Store", "PbarTransferShot", "RecyclerShot" };

	protected String owner;
	protected int fileAlias = 0;
	protected int fileIndex = 0;
	protected int collectionAlias = -1;
	protected int setAlias = -1;
	protected boolean sequencedDataSet;
	protected boolean appendToFile = false;
	protected boolean readHeader = true;

	protected String title = "";
	protected String comment1 = "";
	protected String comment2 = "";
	protected Date startTime = null;
	protected Date endTime = null;
	protected boolean protectOper = false;
	protected boolean protectArchive = false;
	protected boolean protectModify = false;
	protected boolean protectDestroy = false;
	protected boolean delete = false;
	protected boolean incomplete = false;
	protected int versionOwner = 0;
	protected int versionSavedData = 0;

	private transient boolean headerRead = false;
	private transient List<WhatDaq> userRequests = new LinkedList<WhatDaq>();
	private transient List<Object> plotRequests = new LinkedList<Object>();

	/** The request lists are not sent with the source (to the DAE): a received source starts with empty ones. */
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		userRequests = new LinkedList<WhatDaq>();
		plotRequests = new LinkedList<Object>();
	}

	/**
	 * The saved data of an owner; the files are chosen by the job's SavedDataEvent.
	 */
	public SavedDataSource(String owner) throws AcnetException {
		this(owner, 0, false, false);
	}

	/**
	 * @param owner file owner
	 * @param fileAlias the owner's file number
	 */
	public SavedDataSource(String owner, int fileAlias) throws AcnetException {
		this(owner, fileAlias, false, true);
	}

	/**
	 * @param owner file owner
	 * @param fileAlias the owner's file number
	 * @param appendToFile data is added to the file (by a disposition)
	 * @param readHeader read the file header on opening
	 */
	public SavedDataSource(String owner, int fileAlias, boolean appendToFile, boolean readHeader)
			throws AcnetException {
		super(DataSourceDefinitions.DATASOURCE_SAVED_DATA);
		if (owner == null)
			throw new AcnetException("SavedDataSource, no owner");
		this.owner = owner;
		this.fileAlias = fileAlias;
		this.appendToFile = appendToFile;
		this.readHeader = readHeader;
		this.sequencedDataSet = isSequencedOwner(owner);
	}

	/**
	 * A set of a saved data set.
	 * @param owner the usage (owner)
	 * @param store the file alias (store number)
	 * @param collectionAlias the case
	 * @param setAlias the set
	 */
	public SavedDataSource(String owner, int store, int collectionAlias, int setAlias) throws AcnetException {
		this(owner, store, false, true);
		this.collectionAlias = collectionAlias;
		this.setAlias = setAlias;
		this.sequencedDataSet = true;
	}

	/**
	 * A saved file by its index; the header is read at once.
	 */
	public SavedDataSource(int fileIndex) throws AcnetException {
		super(DataSourceDefinitions.DATASOURCE_SAVED_DATA);
		this.fileIndex = fileIndex;
		readHeaderByIndex();
		this.sequencedDataSet = owner != null && isSequencedOwner(owner);
	}

	static boolean isSequencedOwner(String owner) {
		for (String sda : SDA_OWNERS)
			if (sda.equalsIgnoreCase(owner))
				return true;
		return false;
	}

	// ---------------------------------------------------------------- header

	/**
	 * A save_header row, by column position as SavedDataDisposition writes it: file index, file
	 * alias, owner, title, three comments, four protections, delete, incomplete, start and end
	 * time, owner version, saved data version.
	 */
	private void setHeader(ResultSet rs) throws SQLException {
		fileIndex = rs.getInt(1);
		fileAlias = rs.getInt(2);
		owner = trim(rs.getString(3));
		title = trim(rs.getString(4));
		comment1 = trim(rs.getString(5));
		comment2 = trim(rs.getString(6));
		protectOper = rs.getInt(8) != 0;
		protectArchive = rs.getInt(9) != 0;
		protectModify = rs.getInt(10) != 0;
		protectDestroy = rs.getInt(11) != 0;
		delete = rs.getInt(12) != 0;
		incomplete = rs.getInt(13) != 0;
		startTime = rs.getTimestamp(14);
		endTime = rs.getTimestamp(15);
		versionOwner = rs.getInt(16);
		versionSavedData = rs.getInt(17);
		headerRead = true;
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private void readHeaderByIndex() throws AcnetException {
		try (Connection connection = DbServer.getDbServer("srdb").getConnection();
				PreparedStatement statement = connection.prepareStatement(
						"SELECT * FROM srdb.save_header WHERE file_index = ?")) {
			statement.setInt(1, fileIndex);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next())
					throw new AcnetException(AcnetErrors.DAE_SAVE_HEADER_NOTFOUND);
				setHeader(rs);
			}
		} catch (SQLException e) {
			throw new AcnetException(AcnetErrors.DAE_SAVE_GET_EXCEPTION, e);
		}
	}

	/**
	 * The file index of the owner's file alias (the latest file with that alias), read from the
	 * header; nothing to do when the index is known.
	 */
	public void aliasToIndex() throws AcnetException {
		if (fileIndex != 0)
			return;
		try (Connection connection = DbServer.getDbServer("srdb").getConnection();
				PreparedStatement statement = connection.prepareStatement(
						"SELECT * FROM srdb.save_header WHERE owner = ? AND file_alias = ? ORDER BY file_index DESC")) {
			statement.setString(1, owner);
			statement.setInt(2, fileAlias);
			try (ResultSet rs = statement.executeQuery()) {
				if (!rs.next())
					throw new AcnetException(AcnetErrors.DAE_SAVE_HEADER_NOTFOUND);
				setHeader(rs);
			}
		} catch (SQLException e) {
			throw new AcnetException(AcnetErrors.DAE_SAVE_GET_EXCEPTION, e);
		}
	}

	/**
	 * Opens the source for a job: reads the file header when it is to be read and a file is named
	 * (by index or alias); a source whose files the SavedDataEvent names has nothing to read here.
	 */
	public void openSavedDataSource() throws AcnetException {
		numOpen++;
		if (!readHeader || appendToFile || headerRead)
			return;
		if (fileIndex != 0)
			readHeaderByIndex();
		else if (fileAlias != 0)
			aliasToIndex();
	}

	/**
	 * The title of a saved data set file: owner, store (file alias) and the cases (collection
	 * aliases) saved in it so far.
	 */
	protected String createTitle(int fileIndex) {
		StringBuffer title = new StringBuffer(owner + " store " + fileAlias);
		try (Connection connection = DbServer.getDbServer("srdb").getConnection();
				PreparedStatement statement = connection.prepareStatement(
						"SELECT DISTINCT collection_alias FROM srdb.sda_data WHERE file_index = ? ORDER BY collection_alias")) {
			statement.setInt(1, fileIndex);
			try (ResultSet rs = statement.executeQuery()) {
				String separator = ", cases: ";
				while (rs.next()) {
					title.append(separator).append(rs.getInt(1));
					separator = " ";
				}
			}
		} catch (SQLException e) {
			if (classBugs)
				System.out.println("SavedDataSource.createTitle " + fileIndex + ": " + e);
		}
		return title.toString();
	}

	// ---------------------------------------------------------------- getters

	public String getOwner() {
		return owner;
	}

	public int getFileIndex() {
		return fileIndex;
	}

	public int getFileAlias() {
		return fileAlias;
	}

	public int getCollectionAlias() {
		return collectionAlias;
	}

	public int getSetAlias() {
		return setAlias;
	}

	public String getTitle() {
		return title;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public boolean isSequencedDataSet() {
		return sequencedDataSet;
	}

	public void setScheduler(DataScheduler scheduler) {
		this.scheduler = scheduler;
	}

	// ---------------------------------------------------------------- user requests

	public void insertUserRequest(WhatDaq whatDaq, int requestType) {
		synchronized (userRequests) {
			userRequests.add(whatDaq);
		}
	}

	/** The snapshot and fast time plot requests whose saved plots are read. */
	public void getSnapShotReqList(List<Object> requests) {
		synchronized (plotRequests) {
			plotRequests.clear();
			if (requests != null)
				plotRequests.addAll(requests);
		}
	}

	public void cancelUserRequest(DataSchedulerInterface conn, boolean wait, int waitType) {
		synchronized (userRequests) {
			userRequests.clear();
		}
		synchronized (plotRequests) {
			plotRequests.clear();
		}
	}

	/**
	 * Reads the saved data of the requested devices and plots and hands them to the scheduler's
	 * disposition; true when everything was read.
	 */
	public boolean processUserRequests(boolean autogen) {
		DataSource disposition = scheduler == null ? null : scheduler.getDisposition();
		if (disposition == null)
			return false;
		DataEvent event = scheduler.getEvent();
		SavedDataEvent savedEvent = event instanceof SavedDataEvent ? (SavedDataEvent) event : null;
		List<WhatDaq> devices;
		synchronized (userRequests) {
			devices = new ArrayList<WhatDaq>(userRequests);
			userRequests.clear();
		}
		List<Object> plots;
		synchronized (plotRequests) {
			plots = new ArrayList<Object>(plotRequests);
			plotRequests.clear();
		}
		boolean ok = true;
		for (int i = 0; i < devices.size(); i++) {
			WhatDaq whatDaq = devices.get(i);
			boolean last = i == devices.size() - 1;
			try {
				numReads++;
				if (sequencedDataSet)
					readSequenced(disposition, whatDaq, savedEvent, last);
				else
					readSaveFile(disposition, whatDaq, last);
			} catch (Exception e) {
				numReadErrors++;
				ok = false;
				if (classBugs)
					System.out.println("SavedDataSource, " + whatDaq + ": " + e);
				disposition.receiveData(whatDaq, whatDaq.getReceiveDataId(), AcnetErrors.DAE_SAVE_GET_EXCEPTION, 0, null,
						new Date(), context(fileIndex, 0, collectionAlias, 0, setAlias), last);
			}
		}
		for (Object plot : plots) {
			try {
				readPlot(plot, savedEvent);
			} catch (Exception e) {
				numReadErrors++;
				ok = false;
				if (classBugs)
					System.out.println("SavedDataSource, plot " + plot + ": " + e);
			}
		}
		return ok;
	}

	private CollectionContext context(int index, int collectionIndex, int collection, int alias, int set) {
		if (sequencedDataSet)
			return new SDAContext(owner, alias == 0 ? fileAlias : alias, index, collection, collectionIndex, set);
		return new SavedDataContext(owner, alias == 0 ? fileAlias : alias, index);
	}

	/** Data of one device in a save file: its segments in order, offset 0. */
	private void readSaveFile(DataSource disposition, WhatDaq whatDaq, boolean last) throws SQLException {
		DataEvent event = scheduler.getEvent();
		boolean byEvent = fileIndex == 0 && event instanceof SavedDataEvent;
		String selection = byEvent ? ((SavedDataEvent) event).getSelection() : "sd.file_index = ?";
		try (Connection connection = DbServer.getDbServer("srdb").getConnection();
				PreparedStatement statement = connection.prepareStatement(
						"SELECT sd.* FROM srdb.srsave_data sd WHERE sd.di = ? AND sd.pi = ? AND (" + selection
								+ ") ORDER BY sd.file_index, sd.segment")) {
			statement.setInt(1, whatDaq.getDeviceIndex());
			statement.setInt(2, whatDaq.getPropertyIndex());
			if (!byEvent)
				statement.setInt(3, fileIndex);
			List<Object[]> replies = new ArrayList<Object[]>();
			try (ResultSet rs = statement.executeQuery()) {
				Object[] current = null;
				ByteArrayOutputStream data = null;
				// By column position: file index, file alias, di, pi, length, error, time, segment,
				// data.
				while (rs.next()) {
					int index = rs.getInt(1);
					if (current == null || (Integer) current[0] != index) {
						if (current != null)
							current[5] = data.toByteArray();
						data = new ByteArrayOutputStream();
						current = new Object[] { index, rs.getInt(2), 0, 0, null, null };
						replies.add(current);
					}
					current[2] = rs.getInt(5);
					current[3] = rs.getInt(6);
					current[4] = rs.getTimestamp(7);
					byte[] segment = rs.getBytes(9);
					if (segment != null)
						data.write(segment, 0, segment.length);
				}
				if (current != null)
					current[5] = data.toByteArray();
			}
			if (replies.isEmpty()) {
				deliver(disposition, whatDaq, AcnetErrors.SAV_RST_NODATA, 0, 0, new byte[0],
						startTime == null ? new Date() : startTime, context(fileIndex, 0, collectionAlias, 0, setAlias), last);
				return;
			}
			for (int i = 0; i < replies.size(); i++) {
				Object[] r = replies.get(i);
				deliver(disposition, whatDaq, (Integer) r[3], 0, (Integer) r[2], (byte[]) r[5], (Date) r[4],
						context((Integer) r[0], 0, collectionAlias, (Integer) r[1], setAlias), last && i == replies.size() - 1);
			}
		}
	}

	/** Data of one device in the collections of a saved data set, one reply each. */
	private void readSequenced(DataSource disposition, WhatDaq whatDaq, SavedDataEvent event, boolean last)
			throws SQLException {
		String selection;
		if (event != null)
			selection = event.getSelection();
		else if (fileIndex != 0)
			selection = "sd.file_index = " + fileIndex;
		else
			selection = "sd.file_index IN (SELECT file_index FROM srdb.save_header WHERE file_alias = " + fileAlias + ")";
		if (collectionAlias >= 0)
			selection = "(" + selection + ") AND sd.collection_alias = " + collectionAlias;
		if (setAlias >= 0)
			selection = "(" + selection + ") AND sd.set_alias = " + setAlias;
		try (Connection connection = DbServer.getDbServer("srdb").getConnection();
				PreparedStatement statement = connection.prepareStatement(
						"SELECT sd.* FROM srdb.sda_data sd WHERE sd.di = ? AND sd.pi = ? AND ("
								+ selection + ") ORDER BY sd.file_index, sd.collection_index, sd.set_alias, sd.segment")) {
			statement.setInt(1, whatDaq.getDeviceIndex());
			statement.setInt(2, whatDaq.getPropertyIndex());
			List<Object[]> replies = new ArrayList<Object[]>();
			try (ResultSet rs = statement.executeQuery()) {
				Object[] current = null;
				ByteArrayOutputStream data = null;
				// By column position: file index, collection index, collection alias, set alias, di,
				// pi, length, offset, error, time, segment, data.
				while (rs.next()) {
					int index = rs.getInt(1);
					int collectionIndex = rs.getInt(2);
					int setAlias = rs.getInt(4);
					if (current == null || (Integer) current[0] != index || (Integer) current[1] != collectionIndex
							|| (Integer) current[3] != setAlias) {
						if (current != null)
							current[9] = data.toByteArray();
						data = new ByteArrayOutputStream();
						current = new Object[] { index, collectionIndex, rs.getInt(3), setAlias, rs.getInt(7), rs.getInt(8),
								rs.getInt(9), rs.getTimestamp(10), null, null };
						replies.add(current);
					}
					byte[] segment = rs.getBytes(12);
					if (segment != null)
						data.write(segment, 0, segment.length);
				}
				if (current != null)
					current[9] = data.toByteArray();
			}
			if (replies.isEmpty()) {
				deliver(disposition, whatDaq, AcnetErrors.SAV_RST_NODATA, 0, 0, new byte[0], new Date(),
						context(fileIndex, 0, collectionAlias, 0, setAlias), last);
				return;
			}
			for (int i = 0; i < replies.size(); i++) {
				Object[] r = replies.get(i);
				int index = (Integer) r[0];
				deliver(disposition, whatDaq, (Integer) r[6], (Integer) r[5], (Integer) r[4], (byte[]) r[9], (Date) r[7],
						context(index, (Integer) r[1], (Integer) r[2], 0, (Integer) r[3]), last && i == replies.size() - 1);
			}
		}
	}

	/**
	 * Hands the part of the saved bytes (savedLength bytes saved from savedOffset) the request
	 * wants to the disposition.
	 */
	private void deliver(DataSource disposition, WhatDaq whatDaq, int error, int savedOffset, int savedLength,
			byte[] data, Date timestamp, CollectionContext context, boolean last) {
		int offset = whatDaq.getOffset() - savedOffset;
		if (error >= 0 && (offset < 0 || offset + whatDaq.getLength() > data.length))
			error = AcnetErrors.DAE_SAVE_INCOMPLETE_DATA;
		if (error < 0) {
			disposition.receiveData(whatDaq, whatDaq.getReceiveDataId(), error, 0, null, timestamp, context, last);
			return;
		}
		disposition.receiveData(whatDaq, whatDaq.getReceiveDataId(), error, offset, data, timestamp, context, last);
	}

	/** A saved snapshot or fast time plot, handed to the request's plot callback. */
	private void readPlot(Object request, SavedDataEvent event) throws SQLException {
		WhatDaq device;
		boolean isFTP;
		PlotDataItem item;
		if (request instanceof SnapRequest) {
			device = ((SnapRequest) request).getDevice();
			isFTP = false;
		} else if (request instanceof FTPRequest) {
			device = ((FTPRequest) request).getDevice();
			isFTP = true;
		} else {
			return;
		}
		item = (PlotDataItem) request;
		PlotCallback callback = item.getNoRMICallback();
		if (device == null || callback == null)
			return;
		String selection = event != null ? event.getSelection() : "sd.file_index = " + fileIndex;
		// snap_data_blob by column position, as SavedDataDisposition writes it: file index, file
		// alias, collection index, collection alias, set alias, di, pi, micro seconds, nano
		// seconds, values, FTP flag; snap_header_blob has the error (7) and time (8) of each plot.
		try (Connection connection = DbServer.getDbServer("srdb").getConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT * FROM srdb.snap_data_blob sd "
						+ "WHERE sd.di = ? AND sd.pi = ? AND (" + selection + ") ORDER BY sd.file_index, sd.collection_index");
				PreparedStatement header = connection.prepareStatement("SELECT * FROM srdb.snap_header_blob "
						+ "WHERE file_index = ? AND collection_index = ? AND di = ? AND pi = ?")) {
			statement.setInt(1, device.getDeviceIndex());
			statement.setInt(2, device.getPropertyIndex());
			try (ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					if ((rs.getInt(11) != 0) != isFTP)
						continue;
					int index = rs.getInt(1);
					int collectionIndex = rs.getInt(3);
					CollectionContext context = context(index, collectionIndex, rs.getInt(4), rs.getInt(2), rs.getInt(5));
					long[] micros = ByteArrayConverter.toLongArray(rs.getBytes(8));
					short[] nanos = ByteArrayConverter.toShortArray(rs.getBytes(9));
					double[] values = ByteArrayConverter.toDoubleArray(rs.getBytes(10));
					int points = values == null ? 0 : values.length;
					int error = 0;
					Date timestamp = startTime;
					header.setInt(1, index);
					header.setInt(2, collectionIndex);
					header.setInt(3, device.getDeviceIndex());
					header.setInt(4, device.getPropertyIndex());
					try (ResultSet h = header.executeQuery()) {
						if (h.next()) {
							error = h.getInt(7);
							timestamp = h.getTimestamp(8);
						}
					}
					callback.plotData(request, timestamp, context, error, points, micros, nanos, values);
				}
			}
		}
	}

	public static boolean isClassBugs() {
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs) {
		SavedDataSource.classBugs = classBugs;
	}

	public static String reportStatistics() {
		return "SavedDataSource, opened: " + numOpen + ", device reads: " + numReads + ", read errors: " + numReadErrors;
	}

	public String toString() {
		return "SavedDataSource " + owner + ", file alias: " + fileAlias + ", file index: " + fileIndex
				+ (sequencedDataSet ? ", case: " + collectionAlias + ", set: " + setAlias : "");
	}
}
