/*
 * Holds one wire scan fit result and moves it to and from three database tables, all keyed by a
 * shared record number: a fit table of scalar results, and position and intensity tables of 400
 * samples each. A new record is built from live values, and its day and month dates are derived
 * from the scan time. writeRecord then picks the next free record number and inserts one row per
 * table, deleting the record again if any insert fails. readRecordsG applies one filter to all
 * three tables, pairs position and intensity rows by record number, and attaches them to the fit
 * records it rebuilds. Static methods choose production or test table names, and every call shares
 * that choice.
 */
package gov.velvetro.controls.applications.linacWireScan;

import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;
import gov.velvetro.controls.tools.dialogs.ApplicationMessageWindow;

import java.awt.Color;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;

public class WireScanFitRecord {

	/**
	 * One formatter is shared by every method here. All dates written to the tables and both
	 * filter bounds in readRecordsG use this pattern, so changing it alters the text stored in and
	 * compared against the date columns.
	 */
	static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"d-MMM-yyyy HH:mm:ss");
	final static String LinacWireScanDataBaseNameProduction = "scanuser.linacwirescanv6";
	final static String LinacWireScanPosDataBaseNameProduction = "scanuser.linacwirescanposdatav6";
	final static String LinacWireScanIntDataBaseNameProduction = "scanuser.linacwirescanintdatav6";
	final static String LinacWireScanDataBaseNameTest = "scanuser.linacwirescantestv6";
	final static String LinacWireScanPosDataBaseNameTest = "scanuser.linacwirescanposdatatestv6";
	final static String LinacWireScanIntDataBaseNameTest = "scanuser.linacwirescanintdatatestv6";

	/**
	 * These start at the production names. setFitTestDataBase leaves these three unchanged and
	 * switches only the P_ names and TestDataBase.
	 */
	static String LinacWireScanDataBaseName = LinacWireScanDataBaseNameProduction;
	static String LinacWireScanPosDataBaseName = LinacWireScanPosDataBaseNameProduction;
	static String LinacWireScanIntDataBaseName = LinacWireScanIntDataBaseNameProduction;
	/**
	 * Set only by setFitTestDataBase, together with the P_ table names, and read back by
	 * isFitTestDataBase.
	 */
	static boolean TestDataBase = false;

	final static String P_LinacWireScanDataBaseNameProduction = "scanuserw.linacwirescanv6";
	final static String P_LinacWireScanPosDataBaseNameProduction = "scanuserw.linacwirescanposdatav6";
	final static String P_LinacWireScanIntDataBaseNameProduction = "scanuserw.linacwirescanintdatav6";
	final static String P_LinacWireScanDataBaseNameTest = "scanuserw.linacwirescantestv6";
	final static String P_LinacWireScanPosDataBaseNameTest = "scanuserw.linacwirescanposdatatestv6";
	final static String P_LinacWireScanIntDataBaseNameTest = "scanuserw.linacwirescanintdatatestv6";

	/**
	 * These are the table names that every query in this class uses. setFitTestDataBase swaps all
	 * three between the production and test constants above, so a switch applies to every later
	 * call from any caller.
	 */
	static String P_LinacWireScanDataBaseName = P_LinacWireScanDataBaseNameProduction;
	static String P_LinacWireScanPosDataBaseName = P_LinacWireScanPosDataBaseNameProduction;
	static String P_LinacWireScanIntDataBaseName = P_LinacWireScanIntDataBaseNameProduction;

	/**
	 * Number of sample columns in each position and intensity row. writeRecord reads indices 0 to
	 * 399 of fitScanData.position and intensity, so both arrays must hold at least this many
	 * values or an ArrayIndexOutOfBoundsException is thrown.
	 */
	final static int dataPerRow = 400;
	/**
	 * One-based JDBC column of the first sample in a position or intensity row. writeRecord puts
	 * 15 header columns and the point count first, so the samples occupy columns 17 to 416.
	 */
	final static int startDataIndex = 17;
	/**
	 * One-based column holding numberOfPoints in position and intensity rows, matching the
	 * sixteenth value writeRecord inserts.
	 */
	final static int numberofPointsIndex = 16;

	/**
	 * Copied from LinacWireScan when this class initialises; used for the success messages of
	 * deleteRecords and changeDataSet.
	 */
	static Color darkGreen = LinacWireScan.darkGreen;

	/**
	 * Zero for a newly built record until writeRecord replaces it with the next free number;
	 * records read back carry the value from column 1.
	 */
	int record; // database record number
	int type; // type of record
	String dataTitle;
	DataType dataType;
	int dataSet;
	Date date;
	Date dayDate;
	Date monthDate;
	String scanDevice;
	String positionDevice;
	String signalDevice;
	/**
	 * For new records this comes from Wire.isSamePlane on the two device names; for records read
	 * back it comes from column 14, stored as 1 or 0.
	 */
	boolean samePlane;

	LinacSourceType source;
	double peak;
	double sigma;
	double linacCurrent;
	double sourceCurrent;
	int clockEvent;
	LinacBeamType beamType;
	/**
	 * writeRecord reads numberOfPoints, position and intensity from this object, so it must not be
	 * null when writing.
	 */
	FitScanData fitScanData;

	/**
	 * Constructor for a New FitRecord---use for a new fit
	 * 
	 * @param dataTitle
	 * @param dataType
	 * @param dataSet
	 * @param date
	 * @param scanDevice
	 * @param positionDevice
	 * @param signalDevice
	 * @param source
	 * @param peak
	 * @param sigma
	 * @param linacCurrent
	 * @param sourceCurrent
	 * @param clockEvent
	 * @param beamType
	 * @param fitScanData
	 */
	public WireScanFitRecord(String dataTitle, DataType dataType, int dataSet,
			Date date, String scanDevice, String positionDevice,
			String signalDevice, LinacSourceType source, double peak,
			double sigma, double linacCurrent, double sourceCurrent,
			int clockEvent, LinacBeamType beamType, FitScanData fitScanData) {

		// find day date and month date

		GregorianCalendar gc = new GregorianCalendar();
		// The calendar uses the default time zone, so the day and month boundaries built below are
		// local midnights.
		gc.setTime(date);
		int month = gc.get(GregorianCalendar.MONTH);
		int day = gc.get(GregorianCalendar.DATE);
		int year = gc.get(GregorianCalendar.YEAR);
		// Dropping the time fields gives midnight of the scan day and of the first of its month. A
		// scan at 14:30:05 on the 15th yields 00:00:00 on the 15th for dayDate and 00:00:00 on the
		// 1st for monthDate; these are the values readRecordsDay and readRecordsMonth compare
		// against.
		GregorianCalendar gcdate = new GregorianCalendar(year, month, day);
		GregorianCalendar gcmonthdate = new GregorianCalendar(year, month, 1);

		// Record and type start at 0; writeRecord assigns the record number when the row is
		// inserted.
		init(0, 0, dataTitle, dataType, dataSet, date, gcdate.getTime(),
				gcmonthdate.getTime(), scanDevice, positionDevice,
				signalDevice, Wire.isSamePlane(positionDevice, signalDevice),
				source, peak, sigma, linacCurrent, sourceCurrent, clockEvent,
				beamType, fitScanData);
	}

	/**
	 * Constructor for a record read from a database
	 * 
	 * @param record
	 * @param type
	 * @param dataTitle
	 * @param dataType
	 * @param dataSet
	 * @param date
	 * @param dayDate
	 * @param monthDate
	 * @param scanDevice
	 * @param positionDevice
	 * @param signalDevice
	 * @param samePlane
	 * @param source
	 * @param peak
	 * @param sigma
	 * @param linacCurrent
	 * @param sourceCurrent
	 * @param clockEvent
	 * @param beamType
	 * @param fitScanData
	 */
	private WireScanFitRecord(int record, int type, String dataTitle,
			DataType dataType, int dataSet, Date date, Date dayDate,
			Date monthDate, String scanDevice, String positionDevice,
			String signalDevice, boolean samePlane, LinacSourceType source,
			double peak, double sigma, double linacCurrent,
			double sourceCurrent, int clockEvent, LinacBeamType beamType,
			FitScanData fitScanData) {

		// Used only by readRecordsG, which passes in the stored day date, month date and samePlane
		// flag as read instead of deriving them.
		init(record, type, dataTitle, dataType, dataSet, date, dayDate,
				monthDate, scanDevice, positionDevice, signalDevice, samePlane,
				source, peak, sigma, linacCurrent, sourceCurrent, clockEvent,
				beamType, fitScanData);
	}

	/**
	 * Shared by both constructors so the field assignments and the source default live in one
	 * place; no other value is checked or defaulted.
	 */
	private void init(int record, int type, String dataTitle,
			DataType dataType, int dataSet, Date date, Date dayDate,
			Date monthDate, String scanDevice, String positionDevice,
			String signalDevice, boolean samePlane, LinacSourceType source,
			double peak, double sigma, double linacCurrent,
			double sourceCurrent, int clockEvent, LinacBeamType beamType,
			FitScanData fitScanData) {

		this.record = record;
		this.type = type;
		this.dataTitle = dataTitle;
		this.dataType = dataType;
		this.dataSet = dataSet;
		this.date = date;
		this.dayDate = dayDate;
		this.monthDate = monthDate;
		this.scanDevice = scanDevice;
		this.positionDevice = positionDevice;
		this.signalDevice = signalDevice;
		this.samePlane = samePlane;
		// A null source becomes HMinus, so writeRecord can always call source.ordinal(). beamType,
		// dataType and the other references are stored unchecked.
		if (source == null)
			source = LinacSourceType.HMinus;
		this.source = source;
		this.peak = peak;
		this.sigma = sigma;
		this.linacCurrent = linacCurrent;
		this.sourceCurrent = sourceCurrent;
		this.clockEvent = clockEvent;
		this.beamType = beamType;
		this.fitScanData = fitScanData;
	}

	/**
	 * @return the simpledateformat
	 */
	public static SimpleDateFormat getSimpledateformat() {
		// Returns the shared instance itself, so changing its pattern or time zone changes how
		// every later write and filter formats dates.
		return simpleDateFormat;
	}

	/**
	 * @return the record
	 */
	public int getRecord() {
		return record;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the dataTitle
	 */
	public String getDataTitle() {
		return dataTitle;
	}

	/**
	 * @return the dataType
	 */
	public DataType getDataType() {
		return dataType;
	}

	/**
	 * @return the dataSet
	 */
	public int getDataSet() {
		return dataSet;
	}

	/**
	 * @return the date
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @return the dayDate
	 */
	public Date getDayDate() {
		return dayDate;
	}

	/**
	 * @return the monthDate
	 */
	public Date getMonthDate() {
		return monthDate;
	}

	/**
	 * @return the scanDevice
	 */
	public String getScanDevice() {
		return scanDevice;
	}

	/**
	 * @return the positionDevice
	 */
	public String getPositionDevice() {
		return positionDevice;
	}

	/**
	 * @return the signalDevice
	 */
	public String getSignalDevice() {
		return signalDevice;
	}

	/**
	 * @return the samePlane
	 */
	public boolean isSamePlane() {
		return samePlane;
	}

	/**
	 * @return the source
	 */
	public LinacSourceType getSource() {
		return source;
	}

	/**
	 * @return the peak
	 */
	public double getPeak() {
		return peak;
	}

	/**
	 * @return the sigma
	 */
	public double getSigma() {
		return sigma;
	}

	/**
	 * @return the linacCurrent
	 */
	public double getLinacCurrent() {
		return linacCurrent;
	}

	/**
	 * @return the sourceCurrent
	 */
	public double getSourceCurrent() {
		return sourceCurrent;
	}

	/**
	 * @return the clockEvent
	 */
	public int getClockEvent() {
		return clockEvent;
	}

	/**
	 * @return the beamType
	 */
	public LinacBeamType getLinacBeamType() {
		return beamType;
	}

	/**
	 * @return the fitScanData
	 */
	public FitScanData getFitScanData() {
		return fitScanData;
	}

	/**
	 * write the fit record to the database tables
	 * 
	 * @return true for an error
	 */
	public boolean writeRecord() {
		DbServer dbServer = null;

		ApplicationMessageWindow appMsg = ApplicationMessageWindow
				.getApplicationMessageWindow();

		// find next record number available
		StringBuffer sb = new StringBuffer("SELECT COUNT(*) FROM "
				+ P_LinacWireScanDataBaseName);
		// Any failure while choosing the record number (a null result, a result with no rows, or
		// an SQLException) is reported to the message window and returns true before any row is
		// written.
		try {
			dbServer = DbServer.getDbServer("adbs");
			// query
			CachedResultSet rs = dbServer.executeQuery(sb.toString());

			// test Result Set
			if (rs == null) {
				appMsg.severe("No data (null) from database count request",
						Color.red);
				return true;
			} else if (rs.size() <= 0) {
				appMsg.severe(
						"Wrong number of items from database count request",
						Color.red);
				return true;
			}

			// get data fields
			rs.first();
			int count = rs.getInt(1);

			// An empty table starts numbering at 1. Otherwise the new number is the current
			// MAX(record) plus 1, so a table whose highest record is 41 gives 42.
			if (count <= 0) {
				record = 0;
				record++;
			} else {
				sb = new StringBuffer("SELECT MAX(record) FROM "
						+ P_LinacWireScanDataBaseName);
				// The MAX query has its own handler so its message differs from the count failure
				// caught below; both return true.
				try {
					rs = dbServer.executeQuery(sb.toString());
				} catch (SQLException e) {
					appMsg.severe(
							"Database Error on reading fit data max record",
							Color.red);
					appMsg.severe("   " + e.toString(), Color.red);
					return true;
				}

				// test Result Set
				if (rs == null) {
					appMsg.severe(
							"No data (null) from database max record request",
							Color.red);
					return true;
				} else if (rs.size() <= 0) {
					appMsg.severe(
							"Wrong number of items from database max record request",
							Color.red);
					return true;
				}

				// get data fields
				rs.first();
				int maxrec = rs.getInt(1);
				// set record number
				record = maxrec;
				record++;
			}

		} catch (SQLException e) {
			appMsg.severe("Database Error on reading fit data record count",
					Color.red);
			appMsg.severe("   " + e.toString(), Color.red);
			return true;
		}

		// ////////////////////////////////////////
		// Write Fit Data record
		// ////////////////////////////////////////

		sb = new StringBuffer("INSERT INTO " + P_LinacWireScanDataBaseName
				+ " VALUES (");
		// Values are joined with this separator in the table's column order, which must match the
		// indices readRecordsG reads back: record 1, type 2, title 3 and so on to source current
		// at 19 and point count at 20.
		String sep = " , ";
		sb.append(Integer.toString(record));
		sb.append(sep);
		sb.append(Integer.toString(type));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(dataTitle));
		sb.append(sep);
		// Enums are stored as ordinals and decoded from the same int columns in readRecordsG, so
		// reordering enum constants changes what stored rows mean.
		sb.append(Integer.toString(dataType.ordinal()));
		sb.append(sep);
		sb.append(Integer.toString(dataSet));
		sb.append(sep);
		// All three dates are written as text in simpleDateFormat's pattern, which has no
		// fractional seconds, so stored times are whole seconds.
		sb.append(DbServer.PQLQuote(WireScanFitRecord.getSimpledateformat()
				.format(date)));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(WireScanFitRecord.getSimpledateformat()
				.format(dayDate))); // daydate
		sb.append(sep);
		sb.append(DbServer.PQLQuote(WireScanFitRecord.getSimpledateformat()
				.format(monthDate))); // monthdate
		sb.append(sep);
		sb.append(Integer.toString(clockEvent));
		sb.append(sep);
		sb.append(Integer.toString(beamType.ordinal()));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(scanDevice));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(positionDevice));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(signalDevice));
		sb.append(sep);
		// samePlane is written as 1 or 0; readRecordsG reads it back with getBoolean.
		int ip = 0;// false
		if (samePlane)
			ip = 1; // true
		sb.append(Integer.toString(ip));// sameplane
		sb.append(sep);
		sb.append(Integer.toString(source.ordinal())); // source type
		sb.append(sep);
		sb.append(Double.toString(peak)); // peak
		sb.append(sep);
		sb.append(Double.toString(sigma)); // sigma
		sb.append(sep);
		sb.append(Double.toString(linacCurrent)); // linac current
		sb.append(sep);
		sb.append(Double.toString(sourceCurrent)); // source current
		sb.append(sep);
		// The last fit column is the point count; the fit table receives no samples.
		sb.append(Integer.toString(fitScanData.numberOfPoints)); // numberofpoints

		// terminates sql insert
		sb.append(" ) ");

		// write record
		try {
			// The three inserts run one after another. A failure in any of them calls deleteRecord
			// for this number, which deletes from all three tables without asking, so rows already
			// inserted are removed before returning true.
			DbServer.getDbServer("adbs").executeUpdate(sb.toString());
		} catch (SQLException e) {
			appMsg.severe("Database Error on writing fit data", Color.red);
			appMsg.severe("   " + e.toString(), Color.red);
			deleteRecord(record, false);// remove last added record
			return true;
		}

		// ////////////////////////////////////////
		// Write Fit Position Data record
		// ////////////////////////////////////////

		sb = new StringBuffer("INSERT INTO " + P_LinacWireScanPosDataBaseName
				+ " VALUES (");
		sb.append(Integer.toString(record));
		sb.append(sep);
		// The second column is written as 0; readRecordsG sorts position and intensity rows by it
		// after date and record.
		sb.append(Integer.toString(0));
		sb.append(sep);
		sb.append(Integer.toString(type));
		sb.append(sep);
		sb.append(Integer.toString(dataType.ordinal()));
		sb.append(sep);
		sb.append(Integer.toString(dataSet));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(WireScanFitRecord.getSimpledateformat()
				.format(date)));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(WireScanFitRecord.getSimpledateformat()
				.format(dayDate))); // daydate
		sb.append(sep);
		sb.append(DbServer.PQLQuote(WireScanFitRecord.getSimpledateformat()
				.format(monthDate))); // monthdate
		sb.append(sep);
		sb.append(Integer.toString(clockEvent));
		sb.append(sep);
		sb.append(Integer.toString(beamType.ordinal()));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(scanDevice));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(positionDevice));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(signalDevice));
		sb.append(sep);
		ip = 0; // false
		if (samePlane)
			ip = 1; // true
		sb.append(Integer.toString(ip));// sameplane
		sb.append(sep);
		sb.append(Integer.toString(source.ordinal())); // source type
		sb.append(sep);
		// The point count lands in column 16 (numberofPointsIndex), and the loop below fills
		// columns 17 onward (startDataIndex).
		sb.append(Integer.toString(fitScanData.numberOfPoints)); // numberofpoints

		// array of data points
		for (int i = 0; i < dataPerRow; i++) {
			sb.append(sep);
			// Each sample is cast to float before formatting, so it is stored and later read back
			// with getFloat at single precision.
			sb.append(Float.toString((float) fitScanData.position[i]));
		}

		// terminates sql insert
		sb.append(" ) ");

		// write record
		try {
			DbServer.getDbServer("adbs").executeUpdate(sb.toString());
		} catch (SQLException e) {
			appMsg.severe("Database Error on writing position data data",
					Color.red);
			appMsg.severe("   " + e.toString(), Color.red);
			deleteRecord(record, false);// remove last added record
			return true;
		}

		// ////////////////////////////////////////
		// Write Fit Intensity Data record
		// ////////////////////////////////////////

		sb = new StringBuffer("INSERT INTO " + P_LinacWireScanIntDataBaseName
				+ " VALUES (");
		sb.append(Integer.toString(record));
		sb.append(sep);
		// Intensity rows repeat the position row's header layout, so readRecordsG reads both with
		// the same column indices.
		sb.append(Integer.toString(0));
		sb.append(sep);
		sb.append(Integer.toString(type));
		sb.append(sep);
		sb.append(Integer.toString(dataType.ordinal()));
		sb.append(sep);
		sb.append(Integer.toString(dataSet));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(WireScanFitRecord.getSimpledateformat()
				.format(date)));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(WireScanFitRecord.getSimpledateformat()
				.format(dayDate))); // daydate
		sb.append(sep);
		sb.append(DbServer.PQLQuote(WireScanFitRecord.getSimpledateformat()
				.format(monthDate))); // monthdate
		sb.append(sep);
		sb.append(Integer.toString(clockEvent));
		sb.append(sep);
		sb.append(Integer.toString(beamType.ordinal()));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(scanDevice));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(positionDevice));
		sb.append(sep);
		sb.append(DbServer.PQLQuote(signalDevice));
		sb.append(sep);
		ip = 0; // false
		if (samePlane)
			ip = 1; // true
		sb.append(Integer.toString(ip));// sameplane
		sb.append(sep);
		sb.append(Integer.toString(source.ordinal())); // source type
		sb.append(sep);
		sb.append(Integer.toString(fitScanData.numberOfPoints)); // numberofpoints

		// array of data points
		for (int i = 0; i < dataPerRow; i++) {
			sb.append(sep);
			sb.append(Float.toString((float) fitScanData.intensity[i]));
		}

		// terminates sql insert
		sb.append(" ) ");

		// write record
		try {
			DbServer.getDbServer("adbs").executeUpdate(sb.toString());
		} catch (SQLException e) {
			appMsg.severe("Database Error on writing intensity data data",
					Color.red);
			appMsg.severe("   " + e.toString(), Color.red);
			deleteRecord(record, false);// remove last added record
			return true;
		}

		// Reached only when all three inserts succeeded; returning false means no error.
		appMsg.info("fit Record written", LinacWireScan.darkGreen);

		return false;
	}

	/**
	 * Delete Database Records with Warning
	 * 
	 * @param recordNumber
	 * @param ask
	 * @return TRUE for an error
	 */
	public static boolean deleteRecord(int recordNumber, boolean ask) {
		// Wraps the single number so the delete goes through deleteRecords and its three-table
		// path; writeRecord calls this with ask false to undo a partial write.
		int[] record = new int[1];
		record[0] = recordNumber;
		return deleteRecords(record, ask);
	}

	/**
	 * Delete an array of Database Records with a Warning
	 * 
	 * @param record
	 * @param ask
	 * @return TRUE for an error
	 */
	public static boolean deleteRecords(int[] record, boolean ask) {
		DbServer dbServer = null;
		ApplicationMessageWindow appMsg = ApplicationMessageWindow
				.getApplicationMessageWindow();
		StringBuffer sb = new StringBuffer(" where ");

		// An empty array is not an error: it reports a message and returns false without showing a
		// dialog or running a query.
		if (record.length <= 0) {
			appMsg.info("No Records to Delete", Color.red);
			return false;
		}

		// With ask set, a modal dialog shows the count of records, with CANCEL as the default
		// button.
		if (ask) {
			String message = "Delete " + record.length
					+ " Records From Database?";
			// set up optionDialog
			Object[] options = { "CONFIRM", "CANCEL" };
			int select = JOptionPane.showOptionDialog(LinacWireScan.jFrame,
					message, "Confirm", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, // do not use a custom
														// Icon
					options, // the titles of buttons
					options[1]); // default button title

			// Index 0 is CONFIRM. CANCEL (1) or closing the dialog (JOptionPane.CLOSED_OPTION, -1)
			// both count as a refusal and return false, not an error.
			if (select != 0) {
				appMsg.info("No Records Deleted", Color.red);
				return false;
			}
		}

		// The same where clause serves all three tables. Numbers 3 and 7 give: where record = 3 or
		// record = 7; a duplicate number just repeats a term.
		sb.append("record = ");
		sb.append(record[0]);

		for (int i = 1; i < record.length; i++) {
			sb.append(" or ");
			sb.append("record = ");
			sb.append(record[i]);
		}
		// Tables are cleared in the order fit, position, intensity. Each failure returns true at
		// once, so deletes already done stay done.
		String s = "delete from " + P_LinacWireScanDataBaseName + sb.toString();
		System.out.println(s);
		try {
			dbServer = DbServer.getDbServer("adbs");
			// delete
			dbServer.executeUpdate(s);
		} catch (SQLException e) {
			appMsg.severe("Error on Delete Records in fit table", Color.red);
			appMsg.severe("  " + e.getMessage(), Color.red);
			return true;
		}

		s = "delete from " + P_LinacWireScanPosDataBaseName + sb.toString();

		System.out.println(s);
		try {
			dbServer = DbServer.getDbServer("adbs");
			// delete
			dbServer.executeUpdate(s);
		} catch (SQLException e) {
			appMsg.severe("Error on Delete Records in position table",
					Color.red);
			appMsg.severe("  " + e.getMessage(), Color.red);
			return true;
		}

		s = "delete from " + P_LinacWireScanIntDataBaseName + sb.toString();

		System.out.println(s);
		try {
			dbServer = DbServer.getDbServer("adbs");
			// delete
			dbServer.executeUpdate(s);
		} catch (SQLException e) {
			appMsg.severe("Error on Delete Records in intensity table",
					Color.red);
			appMsg.severe("  " + e.getMessage(), Color.red);
			return true;
		}

		// The message counts the numbers requested, not the rows the database actually removed.
		appMsg.info(record.length + " records deleted", darkGreen);
		return false;
	}

	/**
	 * Change Database Records' Data Set
	 * 
	 * @param record
	 * @param dataset
	 * @param ask
	 * @return TRUE for an error
	 */
	public static boolean changeDataSet(int[] record, int dataset, boolean ask) {
		DbServer dbServer = null;
		ApplicationMessageWindow appMsg = ApplicationMessageWindow
				.getApplicationMessageWindow();
		StringBuffer sb = new StringBuffer(" where ");

		// As in deleteRecords, an empty array returns false with only a message.
		if (record.length <= 0) {
			appMsg.info("No Records to Change", Color.red);
			return false;
		}

		if (ask) {
			String message = "Change " + record.length
					+ " Records to new Data Set = " + dataset + "?";
			// set up optionDialog
			Object[] options = { "CONFIRM", "CANCEL" };
			int select = JOptionPane.showOptionDialog(LinacWireScan.jFrame,
					message, "Confirm", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, // do not use a custom
														// Icon
					options, // the titles of buttons
					options[1]); // default button title

			// Any answer other than CONFIRM leaves the data untouched and returns false.
			if (select != 0) {
				appMsg.info("No Records Changed", Color.red);
				return false;
			}
		}

		// Builds the same record = ... or ... clause as deleteRecords.
		sb.append("record = ");
		sb.append(record[0]);

		for (int i = 1; i < record.length; i++) {
			sb.append(" or ");
			sb.append("record = ");
			sb.append(record[i]);
		}
		// The new data set number is written to the fit table first and then, with the same
		// clause, to the intensity table. A failure on the first returns true before the second
		// runs.
		String s = "update " + P_LinacWireScanDataBaseName + " set dataset = "
				+ dataset + sb.toString();
		System.out.println(s);
		try {
			dbServer = DbServer.getDbServer("adbs");
			// update
			dbServer.executeUpdate(s);
		} catch (SQLException e) {
			appMsg.severe("Error on ", Color.red);
			appMsg.severe("  " + e.getMessage(), Color.red);
			return true;
		}

		s = "update " + P_LinacWireScanIntDataBaseName + " set dataset = "
				+ dataset + sb.toString();

		System.out.println(s);
		try {
			dbServer = DbServer.getDbServer("adbs");
			// update
			dbServer.executeUpdate(s);
		} catch (SQLException e) {
			appMsg.severe("Error on ", Color.red);
			appMsg.severe("  " + e.getMessage(), Color.red);
			return true;
		}

		appMsg.info(record.length + " records changed", darkGreen);
		return false;
	}

	/**
	 * 
	 * @param dateField
	 *            (date or daydate or monthdate)
	 * @param fromDate
	 * @param toDate
	 * @param sourceTypes
	 * @param beamTypes
	 * @param scanDevices
	 * @param positionDevices
	 * @param signalDevices
	 * @param sameplaneonly
	 * @param dataTypes
	 * @param minPoints
	 * @return
	 */
	public static WireScanFitRecord[] readRecordsG(String dateField,
			Date fromDate, Date toDate, LinacSourceType[] sourceTypes,
			LinacBeamType[] beamTypes, String[] scanDevices,
			String[] positionDevices, String[] signalDevices,
			boolean sameplaneonly, DataType[] dataTypes, Integer minPoints) {
		// Returns null on any database error, when nothing matches, and when a fetched row count
		// differs from its COUNT(*). Otherwise it returns one record per matching fit row, in date
		// then record order.
		DbServer dbServer = null;
		CachedResultSet rs = null;
		CachedResultSet rs1 = null;
		CachedResultSet rs2 = null;
		int k = 0;
		int k1 = 0;
		ApplicationMessageWindow appMsg = ApplicationMessageWindow
				.getApplicationMessageWindow();

		// The filter string is built once and applied unchanged to the fit, position and intensity
		// tables, so every column it names must exist in all three.
		final StringBuffer sbFilter = new StringBuffer();
		// put together filter
		int nsel = 0;
		// nsel counts conditions added so far. It only decides whether the next group is prefixed
		// with and, and whether WHERE is emitted at all; list groups add one per element, which
		// does not change either outcome.
		if (fromDate != null) {
			if (nsel > 0)
				sbFilter.append(" and ");
			// dateField goes into the SQL as given, which is how readRecords, readRecordsDay and
			// readRecordsMonth choose date, daydate or monthdate; both bounds are inclusive.
			sbFilter.append(dateField + " >= "
					+ DbServer.PQLQuote(WireScanFitRecord
							.getSimpledateformat().format(fromDate)));
			nsel++;
		}
		if (toDate != null) {
			if (nsel > 0)
				sbFilter.append(" and ");
			sbFilter.append(dateField + " <= "
					+ DbServer.PQLQuote(WireScanFitRecord
							.getSimpledateformat().format(toDate)));
			nsel++;
		}
		if (sourceTypes != null && sourceTypes.length > 0) {
			if (nsel > 0)
				sbFilter.append(" and ");
			// Each list becomes a parenthesised OR group. Source ordinals 0 and 2 plus a fromDate
			// give: date >= ... and ( source = 0 OR source = 2 ). A null or empty list adds no
			// condition and matches every value.
			sbFilter.append("( ");
			for (int i = 0; i < sourceTypes.length; i++) {
				if (i != 0)
					sbFilter.append(" OR ");
				sbFilter.append("source = " + sourceTypes[i].ordinal());
				nsel++;
			}
			sbFilter.append(" ) ");
		}
		if (beamTypes != null && beamTypes.length > 0) {
			if (nsel > 0)
				sbFilter.append(" and ");
			sbFilter.append("( ");
			for (int i = 0; i < beamTypes.length; i++) {
				if (i != 0)
					sbFilter.append(" OR ");
				sbFilter.append("beamtype = " + beamTypes[i].ordinal());
				nsel++;
			}
			sbFilter.append(" ) ");
		}
		if (scanDevices != null && scanDevices.length > 0) {
			if (nsel > 0)
				sbFilter.append(" and ");
			sbFilter.append("( ");
			for (int i = 0; i < scanDevices.length; i++) {
				if (i != 0)
					sbFilter.append(" OR ");
				sbFilter.append("scandevice = "
						+ DbServer.PQLQuote(scanDevices[i]));
				nsel++;
			}
			sbFilter.append(" ) ");
		}
		if (positionDevices != null && positionDevices.length > 0) {
			if (nsel > 0)
				sbFilter.append(" and ");
			sbFilter.append("( ");
			for (int i = 0; i < positionDevices.length; i++) {
				if (i != 0)
					sbFilter.append(" OR ");
				sbFilter.append("positiondevice = "
						+ DbServer.PQLQuote(positionDevices[i]));
				nsel++;
			}
			sbFilter.append(" ) ");
		}
		if (signalDevices != null && signalDevices.length > 0) {
			if (nsel > 0)
				sbFilter.append(" and ");
			sbFilter.append("( ");
			for (int i = 0; i < signalDevices.length; i++) {
				if (i != 0)
					sbFilter.append(" OR ");
				sbFilter.append("signaldevice = "
						+ DbServer.PQLQuote(signalDevices[i]));
				nsel++;
			}
			sbFilter.append(" ) ");
		}
		// The flag only narrows the result: false adds nothing, so both same-plane and other
		// records are returned.
		if (sameplaneonly) {
			if (nsel > 0)
				sbFilter.append(" and ");
			sbFilter.append("sameplane != 0 "); // put in brackets to separate
												// from others?
			nsel++;
		}
		if (dataTypes != null && dataTypes.length > 0) {
			if (nsel > 0)
				sbFilter.append(" and ");
			sbFilter.append("( ");
			for (int i = 0; i < dataTypes.length; i++) {
				if (i != 0)
					sbFilter.append(" OR ");
				sbFilter.append("datatype = " + dataTypes[i].ordinal());
				nsel++;
			}
			sbFilter.append(" ) ");
		}
		// The comparison is strict, so minPoints 10 keeps rows with 11 or more points.
		if (minPoints != null) {
			if (nsel > 0)
				sbFilter.append(" and ");
			sbFilter.append("( ");
			sbFilter.append("numpoints > " + minPoints.toString());
			nsel++;
			sbFilter.append(" ) ");
		}

		// The fit table count sizes the result array and is later checked against the rows
		// actually fetched.
		StringBuffer sb = new StringBuffer("SELECT COUNT(*) FROM "
				+ P_LinacWireScanDataBaseName);

		if (nsel > 0) {
			sb.append(" WHERE ");
			sb.append(sbFilter);
		}

		try {
			rs = null;
			dbServer = DbServer.getDbServer("adbs");
			// query
			rs = dbServer.executeQuery(sb.toString());
		} catch (SQLException e) {
			appMsg.severe("Database Error on reading fit data record count",
					Color.red);
			appMsg.severe("   " + e.toString(), Color.red);
			return null;
		}
		if (rs == null) {
			return null;
		}
		if (rs.size() <= 0) {
			return null;
		} else {
			rs.first();
			final int rsize = rs.getInt(1);
			// No matching fit rows is reported as a message and yields null, not an empty array.
			if (rsize <= 0) {
				appMsg.info("No Database Records for given filter", Color.red);
				return null;
			} else {
				k = rsize;
			}

		}

		// create array of data records and fill with data records

		WireScanFitRecord[] pr = new WireScanFitRecord[k];

		// now get records from pos data table

		sb = new StringBuffer("SELECT COUNT(*) FROM "
				+ P_LinacWireScanPosDataBaseName);

		if (nsel > 0) {
			sb.append(" WHERE ");
			sb.append(sbFilter);
		}

		try {
			rs = null;
			dbServer = DbServer.getDbServer("adbs");
			// query
			rs = dbServer.executeQuery(sb.toString());
		} catch (SQLException e) {
			appMsg.severe(
					"Database Error on reading fit scan position data record count",
					Color.red);
			appMsg.severe("   " + e.toString(), Color.red);
			return null;
		}
		if (rs == null) {
			return null;
		}
		if (rs.size() <= 0) {
			return null;
		} else {
			rs.first();
			// k is reused here for the position count; the fit count lives on as pr.length.
			k = rs.getInt(1);

		}

		// now get records from int data table

		sb = new StringBuffer("SELECT COUNT(*) FROM "
				+ P_LinacWireScanIntDataBaseName);

		if (nsel > 0) {
			sb.append(" WHERE ");
			sb.append(sbFilter);
		}

		try {
			rs1 = null;
			dbServer = DbServer.getDbServer("adbs");
			// query
			rs1 = dbServer.executeQuery(sb.toString());
		} catch (SQLException e) {
			appMsg.severe(
					"Database Error on reading fit scan intensity data record count",
					Color.red);
			appMsg.severe("   " + e.toString(), Color.red);
			return null;
		}
		if (rs1 == null) {
			return null;
		}
		if (rs1.size() <= 0) {
			return null;
		} else {
			rs1.first();
			k1 = rs1.getInt(1);
		}

		// process if there are records of each
		FitScanData[] fitScanData;
		// Samples are loaded only when the position and intensity counts are both positive and
		// equal. Otherwise every returned record gets an empty FitScanData built from its device
		// names.
		if (k > 0 && k1 > 0 && k == k1) {

			sb = new StringBuffer("SELECT * FROM "
					+ P_LinacWireScanPosDataBaseName);

			if (nsel > 0) {
				sb.append(" WHERE ");
				sb.append(sbFilter);
			}

			// Both sample queries use the same filter and ordering as their counts, so each
			// fetched size can be checked against its COUNT(*).
			sb.append(" order by date,record,subrecord");
			try {
				rs = null;
				dbServer = DbServer.getDbServer("adbs");
				// query
				rs = dbServer.executeQuery(sb.toString());
			} catch (SQLException e) {
				appMsg.severe(
						"Database Error on reading position data records",
						Color.red);
				appMsg.severe("   " + e.toString(), Color.red);
				return null;
			}
			// A fetched size different from the earlier COUNT(*) aborts the whole read with null.
			if (rs.size() != k) {
				appMsg.severe(
						"Inconsistancy Error---SQL count(*) not equal to number of records for position data",
						Color.red);
				return null;
			}
			// now get records from int data table

			sb = new StringBuffer("SELECT * FROM "
					+ P_LinacWireScanIntDataBaseName);

			if (nsel > 0) {
				sb.append(" WHERE ");
				sb.append(sbFilter);
			}

			sb.append(" order by date,record,subrecord");
			try {
				rs1 = null;
				dbServer = DbServer.getDbServer("adbs");
				// query
				rs1 = dbServer.executeQuery(sb.toString());
			} catch (SQLException e) {
				appMsg.severe(
						"Database Error on reading intensity data records",
						Color.red);
				appMsg.severe("   " + e.toString(), Color.red);
				return null;
			}
			if (rs1.size() != k1) {
				appMsg.severe(
						"Inconsistancy Error---SQL count(*) not equal to number of records for intensity data",
						Color.red);
				return null;
			}

			fitScanData = new FitScanData[k];

			// For each position row, the intensity results are rewound and scanned until a row
			// with the same record number appears. The pairing therefore does not depend on both
			// lists sharing an order, and the work grows with k times k1.
			rs.first(); // initialize pos data table

			for (int i = 0; i < k; i++) {
				// position and signal device names
				String pv = rs.getString(12);
				String pvs = rs.getString(13);
				fitScanData[i] = new FitScanData(pv, pvs);

				final int rec = rs.getInt(1);

				rs1.first(); // initialize intensity table
				for (int j = 0; j < k1; j++) {
					if (rec == rs1.getInt(1)) {
						fitScanData[i].record = rec;
						// numberOfPoints comes from the position row; the intensity row's own
						// count is not read.
						fitScanData[i].numberOfPoints = rs
								.getInt(numberofPointsIndex);

						// Samples are copied from column 17 onward of both rows into matching
						// array indices, so FitScanData's arrays must hold at least dataPerRow
						// values.
						for (int n = 0; n < dataPerRow; n++) {
							fitScanData[i].position[n] = rs.getFloat(n
									+ startDataIndex);
							fitScanData[i].intensity[n] = rs1.getFloat(n
									+ startDataIndex);
						}
						break; // finished with this record
					} else {
						rs1.next(); // goto next record
					}
				}
				rs.next(); // go to next record
			}
		} else {
			fitScanData = new FitScanData[0];
		}

		// now get fit data records

		sb = new StringBuffer("SELECT * FROM " + P_LinacWireScanDataBaseName);

		if (nsel > 0) {
			sb.append(" WHERE ");
			sb.append(sbFilter);
		}

		// Fit rows have no subrecord column, so they are ordered by date and record only.
		sb.append(" order by date,record");
		try {
			rs2 = null;
			dbServer = DbServer.getDbServer("adbs");
			// query
			rs2 = dbServer.executeQuery(sb.toString());
		} catch (SQLException e) {
			appMsg.severe("Database Error on reading fit data records",
					Color.red);
			appMsg.severe("   " + e.toString(), Color.red);
			return null;
		}
		// pr was sized from the earlier count; a different fetched size returns null rather than a
		// partial array.
		if (rs2.size() != pr.length) {
			appMsg.severe(
					"Inconsistancy Error---SQL count(*) not equal to number of records",
					Color.red);
			return null;
		}

		// //////////////////////////////////////
		// Go through Results to create Wire Scan Fit Records
		rs2.first();
		// Column indices mirror the order writeRecord inserts into the fit table; the twentieth
		// column, the point count, is not read here.
		for (int i = 0; i < pr.length; i++) {

			int record = rs2.getInt(1);
			int type = rs2.getInt(2);
			String dataTitle = rs2.getString(3);
			// Enum columns hold ordinals and are turned back into constants by the getDataType,
			// getLinacBeamType and getLinacSourceType lookups.
			DataType dataType = DataType.getDataType(rs2.getInt(4));

			int dataSet = rs2.getInt(5);

			Timestamp date = rs2.getTimestamp(6);
			Timestamp dayDate = rs2.getTimestamp(7);
			Timestamp monthDate = rs2.getTimestamp(8);

			int clockEvent = rs2.getInt(9);

			LinacBeamType beamType = LinacBeamType.getLinacBeamType(rs2
					.getInt(10));
			String scanDevice = rs2.getString(11);
			String positionDevice = rs2.getString(12);
			String signalDevice = rs2.getString(13);
			// Stored as 1 or 0 by writeRecord and read back as a boolean.
			boolean samePlane = rs2.getBoolean(14);
			LinacSourceType source = LinacSourceType.getLinacSourceType(rs2
					.getInt(15));

			double peak = rs2.getDouble(16);
			double sigma = rs2.getDouble(17);
			double linacCurrent = rs2.getDouble(18);
			double sourceCurrent = rs2.getDouble(19);

			// This default is kept when no loaded sample set carries this record number, including
			// when samples were skipped above.
			FitScanData fitScanDataAssocdata = new FitScanData(positionDevice,
					signalDevice);

			// if found associated record-fill data
			for (int j = 0; j < fitScanData.length; j++) {
				// The search is linear over the loaded sample sets for each fit row, and the first
				// match wins.
				if (record == fitScanData[j].record) {// matching record number
					fitScanDataAssocdata = fitScanData[j];
					break;// done if found record
				}
			}

			pr[i] = new WireScanFitRecord(record, type, dataTitle, dataType,
					dataSet, date, dayDate, monthDate, scanDevice,
					positionDevice, signalDevice, samePlane, source, peak,
					sigma, linacCurrent, sourceCurrent, clockEvent, beamType,
					fitScanDataAssocdata);

			rs2.next();
		}

		return pr;

	}

	/**
	 * 
	 * @param fromDate
	 * @param toDate
	 * @param sourceTypes
	 * @param beamTypes
	 * @param scanDevices
	 * @param positionDevices
	 * @param signalDevices
	 * @param sameplaneonly
	 * @param dataTypes
	 * @param minPoints
	 * @return
	 */
	public static WireScanFitRecord[] readRecords(Date fromDate, Date toDate,
			LinacSourceType[] sourceTypes, LinacBeamType[] beamTypes,
			String[] scanDevices, String[] positionDevices,
			String[] signalDevices, boolean sameplaneonly,
			DataType[] dataTypes, Integer minPoints) {

		// Filters on the exact scan time stored in the date column.
		return readRecordsG("date", fromDate, toDate, sourceTypes, beamTypes,
				scanDevices, positionDevices, signalDevices, sameplaneonly,
				dataTypes, minPoints);

	}

	/**
	 * 
	 * @param fromDate
	 * @param toDate
	 * @param sourceTypes
	 * @param beamTypes
	 * @param scanDevices
	 * @param positionDevices
	 * @param signalDevices
	 * @param sameplaneonly
	 * @param dataTypes
	 * @param minPoints
	 * @return
	 */
	public static WireScanFitRecord[] readRecordsDay(Date fromDate,
			Date toDate, LinacSourceType[] sourceTypes,
			LinacBeamType[] beamTypes, String[] scanDevices,
			String[] positionDevices, String[] signalDevices,
			boolean sameplaneonly, DataType[] dataTypes, Integer minPoints) {

		// Filters on daydate, the midnight of each scan day, so bounds act on whole days. A toDate
		// at midnight of a day still includes every scan made later that day.
		return readRecordsG("daydate", fromDate, toDate, sourceTypes,
				beamTypes, scanDevices, positionDevices, signalDevices,
				sameplaneonly, dataTypes, minPoints);

	}

	/**
	 * 
	 * @param fromDate
	 * @param toDate
	 * @param sourceTypes
	 * @param beamTypes
	 * @param scanDevices
	 * @param positionDevices
	 * @param signalDevices
	 * @param sameplaneonly
	 * @param dataTypes
	 * @param minPoints
	 * @return
	 */
	public static WireScanFitRecord[] readRecordsMonth(Date fromDate,
			Date toDate, LinacSourceType[] sourceTypes,
			LinacBeamType[] beamTypes, String[] scanDevices,
			String[] positionDevices, String[] signalDevices,
			boolean sameplaneonly, DataType[] dataTypes, Integer minPoints) {

		// Filters on monthdate, the first of the month at midnight, so bounds select whole months.
		// A fromDate on the 10th excludes its own month, because that month's monthdate is earlier
		// than the bound.
		return readRecordsG("monthdate", fromDate, toDate, sourceTypes,
				beamTypes, scanDevices, positionDevices, signalDevices,
				sameplaneonly, dataTypes, minPoints);

	}

	/**
	 * Returns the fit table name currently in use, which follows setFitTestDataBase.
	 */
	public static String getLinacwirescandatabasename() {
		return P_LinacWireScanDataBaseName;
	}

	/**
	 * obtain maximum data set number
	 * 
	 * @return null for an error
	 */
	public static Integer getDataSetMax() {
		DbServer dbServer = null;
		CachedResultSet rs;
		int n = -1;

		ApplicationMessageWindow appMsg = ApplicationMessageWindow
				.getApplicationMessageWindow();

		// first find number of records in database
		StringBuffer sb = new StringBuffer("SELECT COUNT(*) FROM "
				+ P_LinacWireScanDataBaseName);
		try {
			dbServer = DbServer.getDbServer("adbs");
			// query
			rs = dbServer.executeQuery(sb.toString());

			// test Result Set
			if (rs == null) {
				appMsg.severe("No data (null) from database count request",
						Color.red);
				return null;
			} else if (rs.size() <= 0) {
				appMsg.severe(
						"Wrong number of items from database count request",
						Color.red);
				return null;
			}

			// get data fields
			rs.first();
			n = rs.getInt(1);

			// An empty fit table gives 0 without a MAX query. Otherwise the highest data set
			// number is returned, so stored sets 2 and 5 give 5.
			if (n <= 0) {
				n = 0;
			} else {
				sb = new StringBuffer("SELECT MAX(dataset) FROM "
						+ P_LinacWireScanDataBaseName);
				try {
					rs = dbServer.executeQuery(sb.toString());
				} catch (SQLException e) {
					appMsg.severe(
							"Database Error on reading fit data max record",
							Color.red);
					appMsg.severe("   " + e.toString(), Color.red);
					return null;
				}

				// test Result Set
				if (rs == null) {
					appMsg.severe(
							"No data (null) from database max record request",
							Color.red);
					return null;
				} else if (rs.size() <= 0) {
					appMsg.severe(
							"Wrong number of items from database max record request",
							Color.red);
					return null;
				}

				// get data fields
				rs.first();
				n = rs.getInt(1);

			}

		} catch (SQLException e) {
			appMsg.severe("Database Error on reading fit data record count",
					Color.red);
			appMsg.severe("   " + e.toString(), Color.red);
			return null;
		}

		// A negative stored maximum also yields null, the same as a failure.
		if (n < 0) {
			return null;
		}
		return new Integer(n);
	}

	/**
	 * Use Test DataBase Tables
	 * 
	 * @param use
	 */
	public static void setFitTestDataBase(boolean use) {
		// The three table names and the flag switch together. The change is static, so every
		// instance and every later static call uses the selected tables.
		if (use) {
			P_LinacWireScanDataBaseName = P_LinacWireScanDataBaseNameTest;
			P_LinacWireScanPosDataBaseName = P_LinacWireScanPosDataBaseNameTest;
			P_LinacWireScanIntDataBaseName = P_LinacWireScanIntDataBaseNameTest;
			TestDataBase = true;
		} else {
			P_LinacWireScanDataBaseName = P_LinacWireScanDataBaseNameProduction;
			P_LinacWireScanPosDataBaseName = P_LinacWireScanPosDataBaseNameProduction;
			P_LinacWireScanIntDataBaseName = P_LinacWireScanIntDataBaseNameProduction;
			TestDataBase = false;
		}
	}

	/**
	 * Test if the Test DataBase Tables are being used
	 * 
	 * @return true for test data base
	 */
	public static boolean isFitTestDataBase() {
		// Reflects the last setFitTestDataBase call, and is false before any call.
		return TestDataBase;
	}

}
