/*
 * Turns data-acquisition callbacks into text lines: readings, settings, alarms, status, plot
 * points, reports, scheduler events, event updates and client replies. All text goes to the
 * PrintWriter outBug, which starts on standard output; schedulerBegin may swap it for a file when
 * toFile is set, and schedulerEnd flushes, closes and restores it. plotData can also write points
 * to a second writer, pw, which it opens lazily and closes once its line or file limits are
 * reached. Callbacks flush only while outFlush is true, and onlyErrors suppresses successful
 * returns. Static counters record plot delivery delays across all instances, and reportStatistics
 * reads them.
 */
package gov.velvetro.controls.daq.datasource;

import gov.velvetro.controls.acnet.AcnetClientReply;
import gov.velvetro.controls.acnet.AcnetHeader;
import gov.velvetro.controls.acnet.AcnetMessage;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DataAcquisitionSupport;
import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.callback.ReadingObjectCallback;
import gov.velvetro.controls.daq.callback.ReportCallback;
import gov.velvetro.controls.daq.callback.SettingObjectCallback;
import gov.velvetro.controls.daq.consolidate.DAEStatus;
import gov.velvetro.controls.daq.consolidate.Monitor;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.SnapRequest;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.scaling.BasicStatus;
import gov.velvetro.controls.daq.scaling.ReadSetFormats;
import gov.velvetro.controls.daq.schedulers.DataScheduler;
import gov.velvetro.controls.daq.schedulers.SchedulerState;
import gov.velvetro.controls.daq.snap.TimeStamper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One instance implements every callback interface listed, so the same object can serve as the
 * output for reading, setting, plot, report, event and reply jobs.
 */
@SuppressWarnings("javadoc")
public class DaqEngineTerminalOutputDisposition extends MonitorChangeDisposition
		implements Serializable, PlotCallback, GenericCallback, ReadingObjectCallback, SettingObjectCallback,
		DataEventObserver, AcnetErrorCallback, SchedulerState, ReportCallback, OutputDispositionInterface,
		ObjectCallbackInterface, AcnetClientReply , RollingHistoryCallback {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so turning it on makes every instance verbose; plotData also treats it as a reason
	 * to print its summary on every call.
	 */
	static public boolean classBugs = false;
	boolean bugs = false;
	String testDescription = null;
	boolean toFile = false;
	boolean mailMonitorChange = false;
	/**
	 * Plot data file, opened lazily by plotData only while toFile is set; null whenever no plot
	 * file is open.
	 */
	transient PrintWriter pw = null;
	/**
	 * Receives all text output; schedulerBegin may replace it with a file writer and schedulerEnd
	 * puts standard output back.
	 */
	transient PrintWriter outBug = new PrintWriter(System.out);
	/**
	 * True means each callback flushes after printing; false while outBug is a file, so lines are
	 * flushed at schedulerEnd.
	 */
	transient boolean outFlush = true;
	/**
	 * Counts failed or empty plotData calls while pw is open; every tenth one flushes pw.
	 */
	transient int ftpFlushCounter = 0;
	/**
	 * Stamp of the last point written in the non-snap file format; used for the delta column and
	 * the identical/negative checks.
	 */
	transient long lastFTPMicro = 0;
	transient int ftpPrintCounter = 0;
	/**
	 * After this many point lines in the non-snap format the plot file is closed and toFile
	 * cleared, so no further plot file is opened.
	 */
	final static int FTP_PRINT_LIMIT = 1000;
	transient int snapPrintCounter = 0;
	/**
	 * After this many snap or logger files are closed on an empty or failed return, toFile is
	 * cleared.
	 */
	final static int SNAP_PRINT_LIMIT = 10;
	boolean onlyErrors = false;
	boolean labelReports = false;
	boolean bunchBug = false;
	/**
	 * Last point stamp seen in bunch mode; it carries across calls so gaps that span two calls are
	 * still measured.
	 */
	long bunchMicros = 0;
	/**
	 * Static totals shared by all instances; lastSpeakMillis limits the plot summary to one every
	 * 5000 ms across all of them.
	 */
	static int totalPoints = 0;
	static int totalRMI = 0;
	static long lastSpeakMillis = 0;
	/**
	 * Passed to every getUnitsString call in this class.
	 */
	static String emptyUnits = "....";

	/**
	 * The rmi flag is stored inverted in suppressRMI. monitorChange is assigned here and also
	 * passed to setMonitorChange when true.
	 */
	public DaqEngineTerminalOutputDisposition(String testDescription, boolean rmi, boolean toFile, boolean onlyErrors,
			boolean monitorChange, boolean labelReports) {
		// The description is upper-cased before the compare, so any letter case of this literal
		// turns on bunch mode.
		if (testDescription != null && testDescription.toUpperCase().equals("V:NXBNCH"))
			bunchBug = true;
		this.suppressRMI = !rmi;
		this.testDescription = testDescription;
		this.toFile = toFile;
		this.onlyErrors = onlyErrors;
		this.monitorChange = monitorChange;
		this.labelReports = labelReports;
		if (monitorChange)
			setMonitorChange(true);
	}

	/**
	 * Leaves every other flag false, so output goes to standard output and successful data is
	 * printed.
	 */
	public DaqEngineTerminalOutputDisposition(String testDescription, boolean rmi) {
		suppressRMI = !rmi;
		this.testDescription = testDescription;
	}

	public DaqJobControl defaultJobControl() {
		return new DaqJobControl(null, null, null, true); // for disposition(s) to place in job control i.e. this callback
	}

	/**
	 * Prints plot data, optionally writing the points to a file.
	 * 
	 * @param request       containing WhatDaq's for the plot
	 * @param date          stamp of most recent point
	 * @param context       of the data provider at point collection
	 * @param returnCode    acnet status for the data points
	 * @param points        of plot data
	 * @param microStamps   for each point
	 * @param flags         for each point
	 * @param values        for each point
	 */
	@Override
	public void plotData(Object request, Date date, CollectionContext context, int returnCode, int points,
			long[] microStamps, short[] flags, double[] values) {
		// Counted before any filtering, so bunch-mode and error calls are included.
		numPlotData++;
		// Bunch mode prints only gaps between consecutive stamps that lie strictly between
		// 17,000,000 and 25,000,000, then returns before any other accounting. Example: a previous
		// stamp of 1,000,000 and a next stamp of 21,000,000 give a gap of 20,000,000, which is
		// printed.
		if (this.bunchBug) {
			for (int i = 0; i < points; ++i) {
				if (((microStamps[i] - this.bunchMicros) > 17000000) && (microStamps[i] - this.bunchMicros < 25000000)) {
					System.out.println("DaqTOD, V:NXBNCH " + (microStamps[i] - this.bunchMicros) + " at "
							+ new Date(this.bunchMicros / 1000));
				}
				this.bunchMicros = microStamps[i];
			}
			return;
		}
		// Includes the points of error returns, since the onlyErrors and returnCode checks come
		// after this line.
		numPlotDataPoints += points;
		if (this.onlyErrors && returnCode == 0)
			return;
		boolean isSnap = false;
		int isLogger = 0;
		int speak = 0;
		boolean identical = false;
		boolean negative = false;
		Date now = new Date();
		// speak is set at most once per 5000 ms across all instances, because lastSpeakMillis is
		// static; classBugs forces it on every call.
		if (classBugs || now.getTime() - lastSpeakMillis > 5000) {
			lastSpeakMillis = now.getTime();
			speak = 1;
		}
		// The request type chooses the file line format and whether the debug summary prints
		// regardless of the throttle.
		if (request instanceof SnapRequest)
			isSnap = true;
		if (request instanceof DataLoggerPlotRequest)
			isLogger = 1;
		totalRMI++;
		// Successful path, which needs at least one point because min and max are seeded from
		// element 0. It returns at its end, so the code below runs only for a non-zero returnCode
		// or zero points.
		if (returnCode == 0 && points > 0) {
			totalPoints += points;
			double mindat = values[0], maxdat = values[0];
			long mintim = microStamps[0], maxtim = microStamps[0];
			int mind = 0, maxd = 0;

			// The plot file is opened on the first successful call while toFile is set, and is
			// named from request.toString().
			if (toFile && pw == null) { // in case toFile selected
				outBug.println("writing plot data to folder plots: " + request.toString());
				outBug.flush();
				pw = Monitor.daePrintWriter("plots", "PlotData_", request.toString(), 25, 30);
				pw.println("Opened file at: " + new Date());
				pw.flush();
			}
			for (int i = 0; i < points; ++i) {
				// Compared with lastFTPMicro, which only the non-snap file branch advances.
				if (microStamps[i] == this.lastFTPMicro)
					identical = true;
				if (microStamps[i] < this.lastFTPMicro)
					negative = true;
				if (pw != null) {
					// Snap and logger points are written as a quoted value, a quoted stamp and a
					// date, with a flush after each line; the stamp is divided by 1000 because
					// Date takes milliseconds.
					if (isSnap || isLogger != 0) {
						pw.println("\"" + values[i] + "\", \"" + microStamps[i] + "\", "
								+ new Date(microStamps[i] / 1000));
						pw.flush();
					} else {
						// Writes index, delta from the previous written stamp, date, stamp, flag
						// and value. Example: a previous stamp of 1,000,000 and a current one of
						// 1,500,000 give a delta of 500000.
						Date pointDate = new Date(microStamps[i] / 1000);
						pw.println(i + " " + (microStamps[i] - this.lastFTPMicro) + " " + pointDate + " "
								+ microStamps[i] + " " + flags[i] + " " + values[i]);
						this.lastFTPMicro = microStamps[i];
						// Setting pw to null stops writing for the rest of this call, and clearing
						// toFile keeps the lazy open above from starting a new file.
						if (++this.ftpPrintCounter >= FTP_PRINT_LIMIT) {
							pw.flush();
							pw.close();
							pw = null;
							toFile = false;
						}
					}
				}
				// Strict comparisons keep the index of the first occurrence when several points
				// share the minimum or maximum.
				if (values[i] < mindat) {
					mindat = values[i];
					mind = i;
				}
				if (values[i] > maxdat) {
					maxdat = values[i];
					maxd = i;
				}
				if (microStamps[i] < mintim)
					mintim = microStamps[i];
				if (microStamps[i] > maxtim)
					maxtim = microStamps[i];
			}
			// In debug mode the summary prints for snap or logger requests or on a throttle tick;
			// otherwise nothing is printed for this call.
			if (classBugs || this.bugs) {
				if (isLogger != 0 || isSnap || speak != 0) {
					outBug.println("\r\nplotData, " + request + ", error: " + Integer.toHexString(returnCode)
							+ ", points = " + points + "\r\n1stTS: " + microStamps[0] + ", lstTs: "
							+ microStamps[points - 1] + " min/max TS = " + new Date(mintim / 1000) + "/"
							+ new Date(maxtim / 1000) + ", min/max values = " + mindat + "/" + maxdat + " at [" + mind
							+ "][" + maxd + "], totalPoints = " + totalPoints + ", RMIcalls = " + totalRMI
							+ ", request: " + request + ", negativeMicros: " + negative + ", identicalMicros: "
							+ identical + ", at: " + date + ", in: " + (date.getTime() - microStamps[0] / 1000)
									+ " millis since 1st point");
					// Delay from the first point to the callback date, in milliseconds, placed
					// into 1000 ms bins. Example: a date of 10,000 ms and a first stamp of
					// 8,500,000 give 10,000 − 8,500 = 1,500, which counts in Less2000. A negative
					// delay also keeps the full summary text.
					int delayMillis = (int) (date.getTime() - microStamps[0] / 1000);
					if (delayMillis < 0) {
						++numPlotReturn1stPointNegative;
						lastPlotReturn1stPointNegative = "plotData, " + request + ", error: "
								+ Integer.toHexString(returnCode) + ", points = " + points + "\r\n1stTS: "
								+ microStamps[0] + ", lstTs: " + microStamps[points - 1] + " min/max TS = "
								+ new Date(mintim / 1000) + "/" + new Date(maxtim / 1000) + ", min/max values = "
								+ mindat + "/" + maxdat + " at [" + mind + "][" + maxd + "], totalPoints = "
								+ totalPoints + ", RMIcalls = " + totalRMI + ", request: " + request
								+ ", negativeMicros: " + negative + ", identicalMicros: " + identical + ", at: " + date
								+ ", in: " + (date.getTime() - microStamps[0] / 1000) + " millis since 1st point";
					} else if (delayMillis < 1000) {
						++numPlotReturn1stPointLess1000;
					} else if (delayMillis < 2000) {
						++numPlotReturn1stPointLess2000;
					} else if (delayMillis < 3000) {
						++numPlotReturn1stPointLess3000;
					} else if (delayMillis < 4000) {
						++numPlotReturn1stPointLess4000;
					} else if (delayMillis < 5000) {
						++numPlotReturn1stPointLess5000;
					} else {
						++numPlotReturn1stPointGreater5000;
					}
				}
			} else {
				// Both branches print the request and a comma with no newline, so consecutive
				// successful calls build one running line.
				if (isSnap)
					outBug.print(request + ", ");
				else
					outBug.print(request + ", ");
			}
			if (outFlush)
				outBug.flush();
			return;
		}

		// An empty or failed return ends a snap or logger list, so the plot file is closed. Other
		// request types only flush pw on every tenth such call.
		if (pw != null) { // FTP defined
			if (isSnap || isLogger != 0) { // list ends w/snap
				pw.flush();
				pw.close();
				pw = null;
				if (++this.snapPrintCounter >= SNAP_PRINT_LIMIT)
					toFile = false;
			} else {
				if (++this.ftpFlushCounter >= 10) {
					pw.flush();
					this.ftpFlushCounter = 0;
				}
			}
		}
		// Only the low 16 bits of the code are shown; for example, -1 prints as ffff.
		if (classBugs || this.bugs) {
			outBug.println(this.toString() + " snap is " + isSnap + ", plotData, error: "
					+ Integer.toHexString(returnCode & 0xffff) + ", points = " + points + ", RMIcalls = " + totalRMI
					+ ", request " + request);
			outBug.println();
		} else
			outBug.println("\r\nerr: " + Integer.toHexString(returnCode & 0xffff) + " for " + request);
		if (outFlush)
			outBug.flush();
	}

	/**
	 * Static, so it changes the verbose setting of every instance.
	 */
	static public void setClassBugs(boolean classBugsx) {
		classBugs = classBugsx;
	}

	static public boolean isClassBugs() {
		return classBugs;
	}

	@Override
	public void setBugs(boolean boolOK) {
		bugs = boolOK;
	}

	@Override
	public boolean isBugs() {
		return bugs;
	}

	@Override
	public String toString() {
		return "DaqEngineTerminalOutput ";
	}

	/**
	 * If called before schedulerBegin, it also makes schedulerBegin send outBug to a file.
	 */
	public void setToFile() {
		toFile = true;
	}

	@Override
	public void ping() { // no need to be noisy
	}

	/**
	 * Transient fields are skipped by serialization and their initializers do not run on
	 * deserialization, so readObject builds this again.
	 */
	private transient ReadSetFormats rsf = new ReadSetFormats();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		rsf = new ReadSetFormats();
	}

	@Override
	public void reading(WhatDaq whatDaq, int which, int status, Date time, CollectionContext context, double value) {
		if (time == null)
			time = new Date();
		// The tardy line is printed before the onlyErrors check, so it appears even when data
		// output is suppressed; a null time was replaced by now, giving a delay near zero.
		long inDelayMillis = System.currentTimeMillis() - time.getTime();
		if (inDelayMillis > 3000) {
			outBug.println("testDescription _Reading " + whatDaq + ", tardy: "
					+ (System.currentTimeMillis() - time.getTime()));
		}
		if (status == 0) {
			// The value is formatted with the decimal format that rsf chooses for this device.
			String scaled = rsf.getDecimalFormat(whatDaq).format(value);
			// The mail alert is sent before the onlyErrors check, so it still fires when printing
			// is suppressed.
			if (mailMonitorChange)
				Monitor.alertEngineMail(whatDaq.getDeviceName() + " change to " + value,
						"DaqEngineTerminalOutputDisposition");
			if (this.onlyErrors)
				return;
			// The verbose form prints the whole WhatDaq and the collection context instead of the
			// short name and node details.
			if (classBugs || TimeStamper.isClassBugs())
				outBug.println(
						testDescription + "_ReadingBug " + whatDaq + (which == 0 ? " " : "[" + which + "] ") + scaled
								+ " " + whatDaq.getUnitsString(emptyUnits) + " " + time.getTime() + " " + time + "\r\n"
								+ context + ", in: " + inDelayMillis);
			else
				outBug.println(testDescription + "_Reading " + whatDaq.getNameString()
						+ (which == 0 ? " " : "[" + which + "] ") + scaled + " " + whatDaq.getUnitsString(emptyUnits)
						+ ", " + whatDaq.getNodeInfo() + ", gets32: " + whatDaq.getNodeInfo().doesGetsSets32() + " "
						+ time.getTime() + " " + time + ", in: " + inDelayMillis);
		} else {
			// With onlyErrors set, this one status is dropped as well as successful returns.
			if (this.onlyErrors && status == -5104)
				return;
			// Errors print the low 16 bits of the status in hex.
			if (classBugs)
				outBug.println(testDescription + "_Reading " + whatDaq + (which == 0 ? " " : "[" + which + "] ")
						+ " Err_0X" + Integer.toHexString(status & 0xffff));
			else
				outBug.println(testDescription + "_Reading " + whatDaq.getNameString()
						+ (which == 0 ? " " : "[" + which + "] ") + " Err_0X" + Integer.toHexString(status & 0xffff));
		}
		if (outFlush)
			outBug.flush();
	}

	/**
	 * Same layout as reading, but the tardy threshold is 250 ms and the value is printed as is,
	 * with no scaling.
	 */
	@Override
	public void readingObject(WhatDaq whatDaq, int which, int status, Date time, CollectionContext context, Object value) {
		if (time == null)
			time = new Date();
		long inDelayMillis = System.currentTimeMillis() - time.getTime();
		if (inDelayMillis > 250) {
			outBug.println("testDescription _ReadingObject " + whatDaq + ", tardy: "
					+ (System.currentTimeMillis() - time.getTime()));
		}
		if (status == 0) {
			if (mailMonitorChange)
				Monitor.alertEngineMail(whatDaq.getDeviceName() + " change to " + value,
						"DaqEngineTerminalOutputDisposition");
			if (this.onlyErrors)
				return;
			if (classBugs || TimeStamper.isClassBugs())
				outBug.println(
						testDescription + "_ReadingBug " + whatDaq + (which == 0 ? " " : "[" + which + "] ") + value
								+ " " + whatDaq.getUnitsString(emptyUnits) + " " + time.getTime() + " " + time + "\r\n"
								+ context + ", in: " + inDelayMillis);
			else
				outBug.println(testDescription + "_ReadingObject " + whatDaq.getNameString()
						+ (which == 0 ? " " : "[" + which + "] ") + value + " " + whatDaq.getUnitsString(emptyUnits)
						+ " " + time.getTime() + " " + time + ", in: " + inDelayMillis);
		} else {
			if (this.onlyErrors && status == -5104)
				return;
			if (classBugs)
				outBug.println(testDescription + "_ReadingObject " + whatDaq + (which == 0 ? " " : "[" + which + "] ")
						+ " Err_0X" + Integer.toHexString(status & 0xffff));
			else
				outBug.println(testDescription + "_ReadingObject " + whatDaq.getNameString()
						+ (which == 0 ? " " : "[" + which + "] ") + " Err_0X" + Integer.toHexString(status & 0xffff));
		}
		// For this one device name, whatever the status, the value is cast to String and parsed
		// with a day-month-year pattern. A parse failure prints the exception and then null.
		if (whatDaq.getDeviceName().equals("Z:JPL029")) {
			System.out.println("found Z:JPL029");
			String sdate = (String) value;
			System.out.println(sdate);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
			Date parsedDate = null;
			try {
				parsedDate = sdf.parse(sdate);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			System.out.println(parsedDate);
		}
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void setting(WhatDaq whatDaq, int which, int status, Date time, CollectionContext context, double value) {
		if (time == null)
			time = new Date();
		// Unlike reading, the onlyErrors check comes before formatting, so suppressed values are
		// never formatted.
		if (status == 0) {
			if (this.onlyErrors)
				return;
			String scaled = rsf.getDecimalFormat(whatDaq).format(value);
			outBug.println(testDescription + "_Setting " + whatDaq.getNameString() + " " + scaled + " "
					+ whatDaq.getUnitsString(emptyUnits) + " " + time.getTime() + " " + time);
		} else {
			if (this.onlyErrors && status == -5104)
				return;
			outBug.println(testDescription + "_Setting " + whatDaq.getNameString() + " Err_0X"
					+ Integer.toHexString(status & 0xffff));
		}
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void settingObject(WhatDaq whatDaq, int which, int status, Date time, CollectionContext context, Object value) {
		if (time == null)
			time = new Date();
		if (status == 0) {
			if (this.onlyErrors)
				return;
			outBug.println(testDescription + "_SettingObject " + whatDaq.getNameString() + " " + value + " "
					+ whatDaq.getUnitsString(emptyUnits) + " " + time.getTime() + " " + time);
		} else {
			if (this.onlyErrors && status == -5104)
				return;
			outBug.println(testDescription + "_SettingObject " + whatDaq.getNameString() + " Err_0X"
					+ Integer.toHexString(status & 0xffff));
		}
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void analogAlarm(WhatDaq whatDaq, int which, int status, Date time, CollectionContext context, Object value) {
		if (time == null)
			time = new Date();
		if (status == 0) {
			if (this.onlyErrors)
				return;
			outBug.println(testDescription + "_AnalogAlarm " + whatDaq.getNameString() + " " + value + " "
					+ time.getTime() + " " + time);
		} else {
			if (this.onlyErrors && status == -5104)
				return;
			outBug.println(testDescription + "_AnalogAlarm " + whatDaq.getNameString() + " Err_0X"
					+ Integer.toHexString(status & 0xffff));
			outBug.println(value);
		}
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void digitalAlarm(WhatDaq whatDaq, int which, int status, Date time, CollectionContext context, Object value) {
		if (time == null)
			time = new Date();
		if (status == 0) {
			if (this.onlyErrors)
				return;
			outBug.println(testDescription + "_DigitalAlarm " + whatDaq.getNameString() + " " + value + " "
					+ time.getTime() + " " + time);
		} else {
			if (this.onlyErrors && status == -5104)
				return;
			outBug.println(testDescription + "_DigitalAlarm " + whatDaq.getNameString() + " Err_0X"
					+ Integer.toHexString(status & 0xffff));
		}
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void digitalStatus(WhatDaq whatDaq, int which, int status, Date time, CollectionContext context, Object value) {
		if (time == null)
			time = new Date();
		if (status == 0) {
			if (this.onlyErrors)
				return;
			// A successful status value must be a BasicStatus, since it is cast to get the raw int
			// shown in hex.
			BasicStatus bs = (BasicStatus) value;
			outBug.println(
					testDescription + "_DigitalStatus " + whatDaq.getNameString() + " " + value + " " + time.getTime()
							+ " " + time + ", raw: " + Integer.toHexString(bs.getRawInt()));
		} else {
			if (this.onlyErrors && status == -5104)
				return;
			outBug.println(testDescription + "_DigitalStatus " + whatDaq.getNameString() + " Err_0X"
					+ Integer.toHexString(status & 0xffff));
		}
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void settingComplete(WhatDaq whatDaq, int which, int status, Date time, CollectionContext context) {
		// This status is always dropped, whatever onlyErrors is. Every other status, including 0,
		// is printed unmasked, so -1 prints as ffffffff.
		if (status != 0) {
			if (status == -5104)
				return;
		}
		outBug.println(
				testDescription + " setting " + whatDaq.getDeviceName() + ", err = 0X" + Integer.toHexString(status));
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void update(DataEvent daqRequest, DataEvent event) {
		Date returnDate = event.getDate();
		Date inDate = event.getDateDelay(daqRequest);
		// Stays 0 unless the event is a ClockEvent whose sum succeeds; an exception is ignored,
		// and a zero sum is left out of the line.
		long sumOfDoubleLongs = 0;
		if (event instanceof ClockEvent) {
			@SuppressWarnings("resource")
			ClockEvent clockEvent = (ClockEvent) event;
			try {
				sumOfDoubleLongs = clockEvent.eventSum();
			} catch (Exception e) {
			}
		}
		// delivery is the current time minus the delay date taken from the request, in
		// milliseconds.
		outBug.println(testDescription + ", " + "DataEventObserver, update " + event
				+ (sumOfDoubleLongs != 0 ? ", sum: " + sumOfDoubleLongs : "") + ", from request " + daqRequest + " at "
				+ inDate + ", " + ", eventTime: " + returnDate + ", " + inDate.getTime() + ", delivery: "
				+ (System.currentTimeMillis() - inDate.getTime()));
		if (event instanceof StateEvent) {
			@SuppressWarnings("resource")
			StateEvent eventState = (StateEvent) event;
			// Printed as a second line starting with a comma, following the update line.
			outBug.println(", initialReading is " + eventState.initialReading());
		}
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void acnetError(Object requestObject, int status) {
		// Printed whatever onlyErrors is set to.
		outBug.println(testDescription + ", " + "DataEventObserver, initialError " + requestObject + ", error "
				+ Integer.toHexString(status));
		if (outFlush)
			outBug.flush();
	}

	public void justErrors(boolean onlyErrors) {
		this.onlyErrors = onlyErrors; // selectively disable the voluminous data returns
	}

	public void labelReports(boolean labelReports) {
		this.labelReports = labelReports; // label reports with test name
	}

	@Override
	public void schedulerBegin(DataScheduler scheduler) {
		// File output defers flushing, so lines reach the file when schedulerEnd flushes and
		// closes it. If creating the file throws, the previous writer stays in use and is flushed
		// as usual.
		if (this.toFile) {
			// The file name joins a fixed prefix, the scheduler user and the test description.
			final String front = "DAETOD_";
			String end = DataAcquisitionSupport.whoIs(scheduler.getUser()) + "_" + this.testDescription;
			System.out.println(this.testDescription + " creating output file: " + front + end);
			try {
				this.outBug = Monitor.daePrintWriter("bugs", front, end, 5, 10);
				// Set false only after the file opened, so a failed open keeps flushing.
				this.outFlush = false;
			} catch (Exception e) {
				System.out.println(this.testDescription + " file create " + e);
				this.outFlush = true;
			}
		} else {
			// After deserialization the transient writer is null, because field initializers do
			// not run, so it is rebuilt here.
			if (this.outBug == null)
				this.outBug = new PrintWriter(System.out);
			outFlush = true;
		}
		// Mail alerts are enabled only when monitorChange is set and the local engine node name
		// matches one of these two literals.
		if (this.isMonitorChange()) {
			String engine = DAEStatus.getLocalEngineNodeInfo().toString().trim();
			if (engine.equals("VENUS") || engine.equals("SATURN")) {
				mailMonitorChange = true;
			}
		}
	}

	@Override
	public void schedulerCanceling(boolean forceError, int error) {
		// With onlyErrors set, a cancel is printed only for a non-zero error. This method never
		// flushes.
		if (!onlyErrors || error != 0)
			outBug.println(this.testDescription + ": Scheduler has canceled job, forceError is " + forceError
					+ ", status is " + Integer.toHexString(error));
	}

	@Override
	public void schedulerEnd(int error) {
		// The superclass handles the end first; outBug is then flushed, and any plot file is
		// closed whatever toFile is.
		super.schedulerEnd(error);
		outBug.flush();
		if (pw != null) {
			pw.close();
			pw = null;
		}
		// The writer is closed and stdout restored only while toFile is still set and a file was
		// opened. plotData clears toFile once its own limits are reached.
		if (this.toFile && !this.outFlush) {
			System.out.println(this.testDescription + " closed file, back to System.out");
			outBug.flush();
			outBug.close();
			outBug = new PrintWriter(System.out);
			this.outFlush = true;
		}
	}

	@Override
	public void initialReport(String report, Date date) {
		// With labels on, the description is repeated eight times ahead of the tag.
		if (this.labelReports)
			outBug.println(this.testDescription + this.testDescription + this.testDescription + this.testDescription
					+ this.testDescription + this.testDescription + this.testDescription + this.testDescription
					+ " initialReport, " + date);
		// Printed without a trailing newline, so the report text must supply its own line ends.
		outBug.print(report);
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void updateReport(String report, Date date) {
		if (this.labelReports)
			outBug.println(this.testDescription + " updateReport, " + date);
		outBug.print(report);
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void troubleReport(String report, Date date) {
		if (this.labelReports)
			outBug.println(this.testDescription + " troubleReport, " + date);
		outBug.print(report);
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void finalReport(String report, Date date) {
		if (this.labelReports)
			outBug.println(this.testDescription + " finalReport, " + date);
		outBug.print(report);
		if (outFlush)
			outBug.flush();
	}

	@Override
	public void OutputTriggerResult(String string, Object object, Date date) {
		outBug.println(this.testDescription + "_OutputTriggerResult: String = '" + string + "' : Object = '" + object
				+ "' : Date = '" + date + "'");
		if (this.outFlush)
			outBug.flush();
	}

	@Override
	public void objectCallback(Object object) {
		outBug.println(this.testDescription + "_objectCallback: Object = '" + object + "'");
		if (this.outFlush)
			outBug.flush();
	}

	@Override
	public void clientReplyReceive(int localChannelID, AcnetHeader header, AcnetMessage message, long microsFromEpoch) {
		// Flushes even when outFlush is false.
		outBug.println(this.testDescription + "_clientReplyReceive, id: " + localChannelID + "\r\n\thdr: " + header
				+ "\r\n\tmsg: " + message + "\r\n\tat: " + new Date(microsFromEpoch));
		outBug.flush();
	}

	@Override
	public void clientReplyTimeout(int localChannelID) {
		outBug.println(this.testDescription + "_clientReplyTimeout, id: " + localChannelID);
		outBug.flush();
	}

	@Override
	public void plotDataCallbacksBegin(Date date1, Date date2) { // rolling history scheduler for a plot
		// This method never flushes; the line reaches the output at the next flush.
		outBug.println(this.testDescription + ", RollingHistoryPlotDisposition, plotDataCallbackBegin, t1: " + date1
				+ ", t2: " + date2);
	}

	/**
	 * Static counters shared by all instances and never reset here; plotData fills them and
	 * reportStatistics reads them.
	 */
	static transient int numPlotData = 0;
	static transient int numPlotDataPoints = 0;
	static transient String lastPlotReturn1stPointNegative = null;
	static transient int numPlotReturn1stPointNegative = 0;
	static transient int numPlotReturn1stPointLess1000 = 0;
	static transient int numPlotReturn1stPointLess2000 = 0;
	static transient int numPlotReturn1stPointLess3000 = 0;
	static transient int numPlotReturn1stPointLess4000 = 0;
	static transient int numPlotReturn1stPointLess5000 = 0;
	static transient int numPlotReturn1stPointGreater5000 = 0;
	static transient int numReportStatistics;

	/**
	 * Only non-zero counters are listed. numReportStatistics is raised first, so it is at least 1
	 * and always appears.
	 */
	public static String reportStatistics() { // for postmortem analysis of this dispositions run
		++numReportStatistics;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nDaqEngineTerminalOutput statistics:");
		if (numPlotData != 0)
			sb.append("\r\n\tnumPlotData: " + numPlotData);
		if (numPlotDataPoints != 0)
			sb.append("\r\n\tnumPlotDataPoints: " + numPlotDataPoints);
		if (lastPlotReturn1stPointNegative != null)
			sb.append("\r\n\tlastPlotReturn1stPointNegative: " + lastPlotReturn1stPointNegative);
		if (numPlotReturn1stPointNegative != 0)
			sb.append("\r\n\tnumPlotReturn1stPointNegative: " + numPlotReturn1stPointNegative);
		if (numPlotReturn1stPointLess1000 != 0)
			sb.append("\r\n\tnumPlotReturn1stPointLess1000: " + numPlotReturn1stPointLess1000);
		if (numPlotReturn1stPointLess2000 != 0)
			sb.append("\r\n\tnumPlotReturn1stPointLess2000: " + numPlotReturn1stPointLess2000);
		if (numPlotReturn1stPointLess3000 != 0)
			sb.append("\r\n\tnumPlotReturn1stPointLess3000: " + numPlotReturn1stPointLess3000);
		if (numPlotReturn1stPointLess4000 != 0)
			sb.append("\r\n\tnumPlotReturn1stPointLess4000: " + numPlotReturn1stPointLess4000);
		if (numPlotReturn1stPointLess5000 != 0)
			sb.append("\r\n\tnumPlotReturn1stPointLess5000: " + numPlotReturn1stPointLess5000);
		if (numPlotReturn1stPointGreater5000 != 0)
			sb.append("\r\n\tnumPlotReturn1stPointGreater5000: " + numPlotReturn1stPointGreater5000);
		if (numReportStatistics != 0)
			sb.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		sb.append("\r\n");
		return sb.toString();
	}

}
