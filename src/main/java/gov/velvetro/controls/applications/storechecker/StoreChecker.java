/*
 * Polls for the newest store number, loads XML criteria files from the criteria subdirectory, and
 * runs every triggered check against each new store. Each check writes a text results file, and
 * the mail and web page steps then read those files. run() drives the process: it catches up from
 * lastStoreChecked to the current store, then repeatedly calls checkStore and sleeps fifteen
 * minutes between passes. checkStore sends each triggered Check through doOneCheck to a
 * type-specific method, which reads Variables from theStore or, for devices owned by
 * "PbarTransferShot", from thePbarTransferStore. The directories, mail flag and result URL are
 * static fields, so setters on one instance change them for every instance, and most check methods
 * record their outcome in trigger.foundErrors, which collectFiles later reads.
 */
package gov.velvetro.controls.applications.storechecker;

import gov.velvetro.controls.applications.osda.Case;
import gov.velvetro.controls.applications.osda.DBError;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The main class for running the store checker application.
 * StoreChecker provides a way of testing the data in an SDA
 * store programmatically. StoreChecker is initialized
 * with configuration information in criteria files. The criteria
 * files are XML.
 */


public class StoreChecker
        implements Runnable {
	/** Produces web pages */
	public static WebPageUtils webPage = new WebPageUtils();

	/** Produces text files */
	public static TextFileUtils textFile = new TextFileUtils();

	/**
	 * Sentinel for a Device's startSet: checkForLastSet replaces it, and lastSet, with the
	 * variable's numSets(), so only the final set is examined.
	 */
	public static final int LAST_SET = Integer.MAX_VALUE;

	/**
	 * goToSleep sleeps this many milliseconds per step and counts steps, so 900 steps give fifteen
	 * minutes.
	 */
	private   static final int SECOND      = 1000; // in millisecond

	/**
	 * Static and shared by all instances; when false, sendAllMail returns at once and
	 * checkNotification skips its single-device mail.
	 */
	private   static boolean send             = true;
	/**
	 * Empty means paths are relative to the working directory; the two derived paths below are
	 * computed once at class load and recomputed only by setDirectory.
	 */
	private   static String  directory        = "";
	private   static String  criteriaDirectory = directory + "criteria/";
	private   static String  resultsDirectory  = directory + "results/";

	/** An array of all criteria files used by the store checker */
	private   Criteria[] criteria = new Criteria[10];

	/** Contains the logic needed to read data from the database */
	private   Utilities  utils    = new Utilities();

	/** Provides methods for mailing results to users */
	protected static Mailer mailer = new Mailer();

	/** The store being checked */
	private   Store theStore;
	/**
	 * Store numbered by utils.getPbarTransferShotNumber for the store being checked; set to null
	 * when that number is 0, and devices owned by "PbarTransferShot" are then skipped.
	 */
	private   Store thePbarTransferStore;

	/**
	 * Formatter for values written to results files, set up in the constructor with at least three
	 * fraction digits and no grouping, so in a locale using a dot 1234.5 becomes "1234.500" and
	 * 12345 becomes "12345.000".
	 */
	private NumberFormat nf;

	/** The previous store checked */
	public    int previousStore   = 0;

	/** The last store checked */
	public    int lastStoreChecked = 0;

	/**
	 * Base of the link written in link-only summaries; the store's page name
	 * "<store>_Results.html" is appended directly, so the value must end with a separator.
	 */
	private static   String  resultURL   = new String("http://results-host.example/StoreChecker/results/");

	/**
	 * Returns the directory where StoreChecker is executed.
	 */
	public static String getDirectory() {
		return directory;
	}

	/**
	 * Returns the directory where results are stored.
	 */
	public static String getResultsDirectory() {
		return resultsDirectory;
	}

	/**
	 * Returns the directory where criteria files are stored.
	 */
	public static String getCriteriaDirectory() {
		return criteriaDirectory;
	}

	/**
	 * Returns information about whether results should be
	 * e-mailed.
	 */
	public static boolean doSend() {
		return send;
	}

	/**
	 * Returns the URL used to serve up the results.
	 */
	public static String getResultURL() {
		return resultURL;
	}

	/**
	 * Sets the URL used to serve up the test results.
	 */
	public static void setResultUrl(String url) {
		// Static, so the change applies to every instance; main passes either the third argument
		// or the base directory followed by "/results/".
		resultURL = url;
	}

	/**
	 * Sets information about whether this instance of
	 * StoreChecker should email results.
	 * @param m true/false
	 */
	public void sendMail(boolean m) {
		// Although an instance method, it writes the static flag and so changes the mailing
		// behaviour of every instance.
		send = m;
	}

	/**
	 * Sets the directory where StoreChecker criteria files
	 * are found and where test results will be written.
	 */
	public void setDirectory(String d) {
		// d is concatenated without adding a separator, so it must be empty or end with one; for
		// example "base/" gives "base/criteria/" and "base/results/".
		directory = d;
		criteriaDirectory = directory + "criteria/";
		resultsDirectory  = directory + "results/";
	}

	/**
	 * Default constructor. The default directory is "", that is,
	 * StoreChecker assumes that it will be run from the directory
	 * that contains the criteria and that it should write results
	 * to the results subdirectory.
	 */
	public StoreChecker() {
		// Only nf is prepared here; criteria are loaded later by readAllCriteria when run() starts
		// or the store number changes.
		nf = NumberFormat.getNumberInstance();
		nf.setMinimumFractionDigits(3);
		nf.setGroupingUsed(false);
	}

	/**
	 * Lists the criteria directory and keeps every name that contains "xml" anywhere and passes
	 * Criteria.verify, packing the resulting Criteria from index 0 so that checkStore can stop at
	 * the first null slot.
	 */
	private boolean readAllCriteria() {

		// Read all the criteria files in the directory
		File  dir      = new File(criteriaDirectory);
		// dir.list() returns null when the criteria directory does not exist, and the lines below
		// then throw.
		String[] fileNames = dir.list();

		System.out.println("Criteria Directory is: "+criteriaDirectory);
		int i = 0;
		int j = 0;
		// A fresh array replaces the previous one on every call, so rereading never mixes old and
		// new criteria.
		criteria = new Criteria[fileNames.length];
		for (i = 0; i < fileNames.length; i++) {
			// A substring test, so names such as "x.xml.bak" are also considered and are then
			// filtered only by Criteria.verify.
			if (fileNames[i].indexOf("xml") >= 0) {
				String fileName = criteriaDirectory + fileNames[i];
				if (Criteria.verify(fileName)) {
					Criteria c = new Criteria(fileName);
					// criteria has one slot per directory entry, so every valid file fits.
					criteria[j++] = c;
				}
			}
		}
		// After the loop i equals the number of directory entries, so the result is true whenever
		// the directory has any entry, even if no criteria file was accepted.
		return (i > 0);
	}

	/**
	 * Reads a single criteria file.
	 * @param file The name of the criteria file to read.
	 */
	public Criteria readCriteria(String file) {

		// Invalid files yield null rather than a half-built Criteria, so callers must check the
		// result.
		if (!Criteria.verify(file)) {
			return null;
		}
		return new Criteria(file);
	}

	/**
	 * Writes every selected array element with no range test, for notification checks. For arrays
	 * in sets it walks sets startSet..lastSet and indices startIndex..lastIndex of each set. It
	 * returns the first element of the last array read, or 0.0 when the variable is neither kind
	 * of array.
	 */
	private double getRangeOfValues(Variable avar, Device d,
	                                PrintStream textStream, int colwidth) {

		// A one-element array so that values[0] is 0.0 when no array is read.
		double[] values = new double[1];

		// The value is an array in sets

		if (avar.isArrayInSets()) {

			for (int s = d.startSet; s <= d.lastSet; s++) {

				// A set number above numSets() is reported as a "missing set" row instead of being
				// used as an index; with numSets() 3, set 4 is reported and set 3 is read.
				if (s > avar.numSets()) {
					String theMsg = "missing set";
					String[] row = {avar.getCaseName(), ("" + s), avar.name,
						           ("" + d.min), ("" + d.max), "No value", theMsg
					           };
					textFile.printRow(row, textStream, colwidth);
				} else {
					values = avar.getValsArrayInSets()[s];
					if (d.doAll) {
						// doAll writes into the Device itself, so lastIndex follows each set's
						// length: arrays of length 4 then 6 give lastIndex 3 and then 5, and the
						// last value stays in d afterwards.
						d.lastIndex = values.length - 1;
					}
					for (int j = d.startIndex; j <= d.lastIndex; j++) {

						// An element error takes precedence over the value, so the row shows "NAN"
						// and the error text instead of a formatted number.
						if (avar.getError(s, j) != null) {
							String theMsg = avar.getError(s, j).getACNetError();
							String[] row = {avar.getCaseName(), ("" + s), avar.name + "[" + j + "]", "NAN", theMsg};
							textFile.printRow(row, textStream, colwidth);
						} else {
							String val = nf.format(values[j]);
							String[] row = {avar.getCaseName(), ("" + s), avar.name + "[" + j + "]", val};
							textFile.printRow(row, textStream, colwidth);
						}
					}
				}
			}
		}

		else if (avar.isArray()) {           // One array, values in one array (single set)

			// In the single-array case the set column shows "0" on error rows and a blank on value
			// rows.
			values = avar.getValsArray();
			if (d.doAll) {
				d.lastIndex = values.length - 1;
			}
			for (int j = d.startIndex; j <= d.lastIndex; j++) {

				if (avar.getError(0, j) != null) {
					String theMsg = avar.getError(0, j).getACNetError();
					String[] row = {avar.getCaseName(), "0", avar.name + "[" + j + "]", "NAN", theMsg};
					textFile.printRow(row, textStream, colwidth);
				} else {
					String val = nf.format(values[j]);
					String[] row = {avar.getCaseName(), " ", avar.name + "[" + j + "]", val};
					textFile.printRow(row, textStream, colwidth);
				}
			}
		}

		return values[0];
	}

	/**
	 * Same traversal as getRangeOfValues, but each element is compared with d.min and d.max and a
	 * row is written only for a missing set, an element error or an out-of-range value. Every row
	 * carries the set's timestamp. Returns true if any row was written, which the callers fold
	 * into their found flag.
	 */
	private boolean checkRangeOfValues(Variable avar, Device d, PrintStream textStream, int colwidth) {

		double[] values  = new double[1];
		boolean foundOne = false;

		// The value is an array in sets

		if (avar.isArrayInSets()) {

			for (int s = d.startSet; s <= d.lastSet; s++) {

				if (s > avar.numSets()) {
					String theMsg = "missing set";
					String[] row = {avar.getCaseName(), ("" + s), avar.name,
						           ("" + d.min), ("" + d.max), "No value", theMsg
					           };
					textFile.printRow(row, textStream, colwidth);
					foundOne = true;
				} else {
					values = avar.getValsArrayInSets()[s];
					if (d.doAll) {
						d.lastIndex = values.length - 1;
					}
					// Each set has its own date, written with Date.toString in the default time
					// zone.
					Date timestamp = new Date(avar.getDateInASet(s));
					String ts = "" + timestamp;
					for (int j = d.startIndex; j <= d.lastIndex; j++) {

						if (avar.getError(s, j) != null) {
							String theMsg = avar.getError(s, j).getACNetError();
							String[] row = {avar.getCaseName(), ("" + s), avar.name + "[" + j + "]",
								            ("" + d.min), ("" + d.max), "NAN",
								            theMsg, ts};
							textFile.printRow(row, textStream, colwidth);
							foundOne = true;
						} else {
							String val = nf.format(values[j]);

							// Both bounds are strict, so with min 0 and max 5 the value 5.0 passes
							// and 5.001 is reported; the tests are independent, so a Device with
							// min above max can produce two rows for one element.
							if (values[j] < d.min) {
								String[] row = {avar.getCaseName(), ("" + s), avar.name + "[" + j + "]",
									            ("" + d.min), ("" + d.max), val, "Less than Min.", ts};
								textFile.printRow(row, textStream, colwidth);
								foundOne = true;
							}
							if (values[j] > d.max) {
								String[] row = {avar.getCaseName(), ("" + s), avar.name + "[" + j + "]",
									            ("" + d.min), ("" + d.max), val, "More than Max.", ts};
								textFile.printRow(row, textStream, colwidth);
								foundOne = true;
							}
						}
					}
				}
			}
		}

		else if (avar.isArray()) {           // One array, values in one array (single set)

			values = avar.getValsArray();

			// A single array has one date, shared by every element row.
			Date timestamp = new Date(avar.getDate());
			String ts = "" + timestamp;

			if (d.doAll) {
				d.lastIndex = values.length - 1;
			}
			for (int j = d.startIndex; j <= d.lastIndex; j++) {

				if (avar.getError(0, j) != null) {
					String theMsg = avar.getError(0, j).getACNetError();
					String[] row = {avar.getCaseName(), "0",
						           avar.name + "[" + j + "]",
						           ("" + d.min), ("" + d.max), "NAN", theMsg, ts};
					textFile.printRow(row, textStream, colwidth);
					foundOne = true;
				} else {
					String val = nf.format(values[j]);

					if (values[j] < d.min) {
						String[] row = {avar.getCaseName(), " ", avar.name + "[" + j + "]",
							            ("" + d.min), ("" + d.max), val, "Less than Min.", ts};
						textFile.printRow(row, textStream, colwidth);
						foundOne = true;
					}
					if (values[j] > d.max) {
						String[] row = {avar.getCaseName(), " ", avar.name + "[" + j + "]",
							            ("" + d.min), ("" + d.max), val, "More than Max.", ts};
						textFile.printRow(row, textStream, colwidth);
						foundOne = true;
					}
				}
			}
		}

		return foundOne;
	}

	/**
	 * Writes the current values of the check's devices without range tests. For each device it
	 * picks the store, reads the variable, resolves the LAST_SET sentinel and prints rows
	 * according to the variable's shape. After the file is closed, a check with exactly one device
	 * is mailed to its trigger's list when mailing is on. This method leaves trigger.foundErrors
	 * untouched.
	 */
	private void checkNotification(Check check, File file) {

		PrintStream textStream = null;

		String[] headings  =  {"Case", "Set", "Device Name", "Value"};
 		String printName = check.name + " for store #" + theStore.getName();
		// A null stream means the file could not be started, so nothing is written and no mail is
		// sent.
		textStream = textFile.printStart(file, printName);
		if (textStream == null) {
			return;
		}
		// printHeadings returns the column width that every following printRow call must use to
		// keep columns aligned.
		int colwidth = textFile.printHeadings(headings, textStream, 10);
		Device[] devices = check.devices;
		double value = 0.0;
		for (int i = 0; i < devices.length; i++) {

			Store aStore = theStore;
			Device d = devices[i];
			// Devices owned by "PbarTransferShot" are read from the transfer store; when that
			// store is null, the test just after this skips the device.
			if (d.owner.equals("PbarTransferShot")) {
				aStore = thePbarTransferStore;
			}

			if (aStore != null) {
				Case aCase = new Case(d.owner, d.theCase);
				if (aCase == null) {
					return;
				}
				Variable v = new Variable(aCase, d.name);

				Variable avar = aStore.getValueOfVariable(v);
				// Must run before any set loop so that startSet and lastSet hold real set numbers;
				// the change stays in the Device, so the sentinel is resolved only on the first
				// call until the criteria are read again.
				checkForLastSet(avar, d);

				// An empty variable gets an "IS EMPTY" row plus, when present, a row with its
				// overall error.
				if (avar.isEmpty()) {
					String[] row1 = {avar.getCaseName(), (" " + d.set), avar.name, "NAN", "IS EMPTY"};
					textFile.printRow(row1, textStream, colwidth);
					if (avar.hasError()) {
						DBError e = avar.getError();
						String[] row2 = {avar.getCaseName(), ("" + d.set), avar.name, "NAN", e.getACNetError()};
						textFile.printRow(row2, textStream, colwidth);
					}

				} else {           // There is data, check it out

					value = 0.0;

					if (avar.isScalar()) {

						value = avar.getVal();
						if (avar.hasError()) {
							String msg = avar.getError(0, 0).getACNetError();
							String[] row1 = {avar.getCaseName(), ("" + d.set), avar.name, "NAN", msg};
							textFile.printRow(row1, textStream, colwidth);
						} else {
							value = avar.getVal();
							String val = nf.format(value);
							String[] row1 = {avar.getCaseName(), ("" + d.set), avar.name, val};
							textFile.printRow(row1, textStream, colwidth);
						}
					} else if (avar.isArrayInSets()) {

						value = getRangeOfValues(avar, d, textStream, colwidth);

					} else if (avar.isScalarInSets()) {

						// When the variable reports any error, only sets with a non-empty error
						// string get a row and the others print nothing; without errors every set
						// in range prints its value.
						for (int s = d.startSet; s <= d.lastSet; s++) {
							if (avar.hasError()) {
								if (!avar.getErrorString(s, 0).equals("")) {
									String msg = avar.getError(s, 0).getACNetError();
									String[] row1 = {avar.getCaseName(), ("" + s), avar.name, "NAN", msg};
									textFile.printRow(row1, textStream, colwidth);
								}
							} else {
								value = avar.getOneValueInSets(s);
								String val = nf.format(value);
								String[] row1 = {avar.getCaseName(), ("" + s), avar.name, val};
								textFile.printRow(row1, textStream, colwidth);
							}
						}
					} else if (avar.isArray()) { // One array, values in one array (single set)

						value = getRangeOfValues(avar, d, textStream, colwidth);
					}
				}
			}
		}

		textFile.printEnd(textStream);

		// Only single-device checks are mailed here, because the subject carries one value: check
		// "Beam", store 1234 and value 2.5 give "Beam for store 1234 is 2.500". The file is then
		// deleted, so printToConsole later skips it as nonexistent.
		if ((devices.length == 1) && doSend()) {

			String subject = check.name + " for store " + theStore.getName() + " is " + nf.format(value);
			Trigger trigger = check.triggers[check.triggerIndex];
			String[] addresses = trigger.mailingList;
			boolean debugMail = false;
			mailer.sendFile(addresses, subject, file, debugMail);

			for (int i = 0; i < addresses.length; i++) {
				System.out.println("Single notification sent to " + addresses[i]);
			}

			file.delete();
		}
	}

	/**
	 * Range-tests each device of a check against its own min and max. The file starts with the
	 * trigger description and the headings, and a row is written for an empty variable, an error,
	 * a missing set or a value outside the bounds. The outcome is stored in trigger.foundErrors,
	 * which collectFiles uses to choose what to mail.
	 */
	private void checkDeviceRange(Check check, File file) {

		boolean foundOne = false;

		PrintStream textStream = null;

		String[] headings  =
		      {"Case", "Set", "Device Name", "Low", "High", "Value", "Error"};
		String[] triggeredBy;

		String printName = check.name + " for store #" + theStore.getName();
		textStream = textFile.printStart(file, printName);
		if (textStream== null) {
			return;
		}
		// check.triggerIndex selects the trigger whose description heads the file and whose
		// foundErrors is assigned at the end.
		Trigger trigger = check.triggers[check.triggerIndex];
		triggeredBy = new String[1];
		triggeredBy[0] = trigger.description;
		// A width of 0 is passed for this single-cell row, which is not part of the table.
		textFile.printRow(triggeredBy, textStream, 0);

		int colwidth = textFile.printHeadings(headings, textStream, 15);
		Device[] devices = check.devices;

		for (int i = 0; i < devices.length; i++) {

			Store aStore = theStore;
			Device d = devices[i];
			if (d.owner.equals("PbarTransferShot")) {
				aStore = thePbarTransferStore;
			}
			if (aStore != null) {
				Case aCase = new Case(d.owner, d.theCase);
				// An undefined case ends the method immediately, before printEnd and before
				// foundErrors is assigned.
				if ((aCase == null) || !aCase.isDefined) {
					return;
				}
				Variable v = new Variable(aCase, d.name);

				Variable avar = aStore.getValueOfVariable(v);
				checkForLastSet(avar, d);

				// An empty variable counts as a finding, so the trigger reports errors.
				if (avar.isEmpty()) {
					foundOne = true;
					String[] row1 = {avar.getCaseName(), (" " + d.set),
						            avar.name, ("" + d.min), ("" + d.max),
						            "NAN", "IS EMPTY"};
					textFile.printRow(row1, textStream, colwidth);

					foundOne = true;
					if (avar.hasError()) {
						DBError e = avar.getError();
						String[] row2 = {avar.getCaseName(), ("" + d.set), avar.name,
							            ("" + d.min), ("" + d.max),
							            "NAN", e.getACNetError()};
						textFile.printRow(row2, textStream, colwidth);
						foundOne = true;
					}
				} else {           // There is data, check it out

					double value = 0.0;
					boolean checked = false;
					if (avar.isScalar()) {

						value = avar.getVal();
						Date timestamp = new Date(avar.getDate());
						String ts = "" + timestamp;
						if (avar.hasError()) {
							checked = true;
							String msg = avar.getError(0, 0).getACNetError();
							String[] row1 = {avar.getCaseName(), ("" + d.set), avar.name,
								            ("" + d.min), ("" + d.max),
								            "NAN", msg, ts};
							textFile.printRow(row1, textStream, colwidth);
							foundOne = true;

						} else {
							value = avar.getVal();
							String val = nf.format(value);
							// Strict bounds as in checkRangeOfValues: a value exactly equal to min
							// or max is not reported.
							if (value < d.min) {
								String[] row1 = {avar.getCaseName(), ("" + d.set), avar.name,
							     	           ("" + d.min), ("" + d.max), val, "Less than Min.", ts};
								textFile.printRow(row1, textStream, colwidth);
								foundOne = true;
							}
							if (value > d.max) {
								String[] row1 = {avar.getCaseName(), ("" + d.set), avar.name,
									            ("" + d.min), ("" + d.max), val, "More than Max.", ts};
								textFile.printRow(row1, textStream, colwidth);
								foundOne = true;
							}
						}
					}

					else if (avar.isArrayInSets()) {

						if (checkRangeOfValues(avar, d, textStream, colwidth)) {
							foundOne = true;
						}
					} else if (avar.isScalarInSets()) {

						// Each set in the range is checked on its own: a missing set, a non-empty
						// per-set error, or a value out of range each produce one row.
						for (int s = d.startSet; s <= d.lastSet; s++) {

							if (s > avar.numSets()) {
								String theMsg = "missing set";
								String[] row1 = {avar.getCaseName(), ("" + s), avar.name,
									            ("" + d.min), ("" + d.max), "No value", theMsg
								           };
								textFile.printRow(row1, textStream, colwidth);
								foundOne = true;
							} else {
								Date timestamp = new Date(avar.getDateInASet(s));
								String ts = "" + timestamp;
								// Only a set with its own non-empty error string is shown as an
								// error, so a variable with errors in some sets still has its
								// other sets range-tested.
								if (avar.hasError() && !avar.getErrorString(s, 0).equals("")) {
									if (!avar.getErrorString(s, 0).equals("")) {
										String msg = avar.getError(s, 0).getACNetError();
										String[] row1 = {avar.getCaseName(), ("" + s), avar.name,
											            ("" + d.min), ("" + d.max), "NAN", msg, ts};
										textFile.printRow(row1, textStream, colwidth);
										foundOne = true;
									}
								} else {
									value = avar.getOneValueInSets(s);
									String val = nf.format(value);
									if (value < d.min) {
										String[] row1 = {avar.getCaseName(), ("" + s), avar.name,
											            ("" + d.min), ("" + d.max), val, "Less than Min.", ts};
										textFile.printRow(row1, textStream, colwidth);
										foundOne = true;
									}
									if (value > d.max) {
										String[] row1 = {avar.getCaseName(), ("" + s), avar.name,
											            ("" + d.min), ("" + d.max), val, "More than Max.", ts};
										textFile.printRow(row1, textStream, colwidth);
										foundOne = true;
									}
								}
							}
						}
					} else if (avar.isArray()) { // One array, values in one array (single set)

						if (checkRangeOfValues(avar, d, textStream, colwidth)) {
							foundOne = true;
						}
					}

				}           // else isEmpty
			}
		}

		textFile.printEnd(textStream);
		// True when any row below the headings was written.
		trigger.foundErrors = foundOne;
	}           // checkDeviceRange

	/**
	 * Compares, for each Set entry of the check, the number of current sets of that case in the
	 * store's tree with the expected count, writing a row for every mismatch. The store name is
	 * parsed as an int to query the tree. For example, a tree listing three sets with one marked
	 * "old" gives 2, and an expected 3 produces the row case, 2, 3.
	 */
	private void checkNumberOfSets(Check check, File file) {

		boolean       foundOne     = false;
		PrintStream   textStream   = null;

		/* row[0] = case name
		 * row[1] = number of sets
		 * row[2] = number of sets expected
		 */

		List setList;
		String[] headings  =  {"Case", "Sets", "Sets Expected"};
 		String printName = check.name + "for store #" + theStore.getName();
		textStream = textFile.printStart(file, printName);
		if (textStream == null) {
			return;
		}
		Trigger trigger = check.triggers[check.triggerIndex];
		String[] triggeredBy = new String[1];
		triggeredBy[0] = trigger.description;
		textFile.printRow(triggeredBy, textStream, 0);

		int colwidth = textFile.printHeadings(headings, textStream, 30);
		int store = Integer.parseInt(theStore.getName());

		Set[] sets = check.sets;
		for (int i = 0; i < sets.length; i++) {
			Set s = sets[i];

			// A null list counts as zero sets, so an expectation of 0 then passes.
			setList = utils.getSetsForCaseInTree(store, s.theCase);

			int numSets = 0;

			if (setList != null) {


				for (Iterator setIter = setList.iterator(); setIter.hasNext(); ) {
					Element aSet = (Element) setIter.next();
					// Any set element carrying an "old" attribute is left out of the count,
					// whatever the attribute's value.
					if (aSet.getAttributeValue("old") == null) {
						numSets++;
					}
				}
			}

			if (s.number != numSets) {
				foundOne = true;
				String[] row1 = {s.theCase, ("" + numSets), ("" + s.number)};
				textFile.printRow(row1, textStream, colwidth);
				foundOne = true;
			}
		}
		textFile.printEnd(textStream);
		trigger.foundErrors = foundOne;

	}           // checkNumberOfSets

	/**
	 * Checks the time difference between pairs of devices. For each Compare it reads both
	 * variables from the store chosen by the first device's owner, then walks the first device's
	 * sets while advancing the second device's set number in step. delta_t = t2 - t1 in
	 * milliseconds is tested strictly against the Compare's min and max and printed in seconds.
	 * For example, t1 10,000 and t2 10,250 give 250 ms, which with max 200 prints "0.25" against
	 * "0.20" as "More than Max.".
	 */
	private void checkTiming(Check check, File file) {

		Case aCase;
		boolean foundOne = false;

		PrintStream textStream = null;

		String[] headings  =
		      {"Case", "Set", "Device Name", "Time", "Low", "High", "Delta_t", "Error"};
		String[] triggeredBy;
 		String printName = check.name + " for store #" + theStore.getName();
		textStream = textFile.printStart(file, printName);
		if (textStream == null) {
			return;
		}
		Trigger trigger = check.triggers[check.triggerIndex];
		triggeredBy = new String[1];
		triggeredBy[0] = trigger.description;
		textFile.printRow(triggeredBy, textStream, 0);

		int colwidth = textFile.printHeadings(headings, textStream, 15);
		Compare[] compares = check.compares;

		for (int i = 0; i < compares.length; i++) {
			Device d = compares[i].device_1;
			Device d2 = compares[i].device_2;
			double maxL = compares[i].max;
			double minL = compares[i].min;

			aCase = new Case(d.owner, d.theCase);
			if (aCase == null) {
				continue;
			}
			Variable v = new Variable(aCase, d.name);
			// Only the first device's owner chooses the store, and the second device is read from
			// the same store.
			Store aStore = theStore;
			if (d.owner.equals("PbarTransferShot")) {
				aStore = thePbarTransferStore;
			}
			if (aStore == null) {
				continue;
			}
			Variable avar_1 = aStore.getValueOfVariable(v);
			checkForLastSet(avar_1, d);

			// If the first variable is empty, the second is not read and no timing is computed for
			// this Compare.
			if (avar_1.isEmpty()) {
				String[] row1 = {avar_1.getCaseName(), (" " + d.set),
					            avar_1.name, " ",
					            ("" + d.min), ("" + d.max),
					            "NAN", "IS EMPTY"};
				textFile.printRow(row1, textStream, colwidth);
				foundOne = true;
				if (avar_1.hasError()) {
					DBError e = avar_1.getError();
					String[] row2 = {avar_1.getCaseName(), ("" + d.set), avar_1.name, " ",
						            ("" + d.min), ("" + d.max),
						            "NAN", e.getACNetError()};
					textFile.printRow(row2, textStream, colwidth);
					foundOne = true;
				}
			} else {           // There is data, check it out
				aCase = new Case(d2.owner, d2.theCase);
				if (aCase == null) {
					continue;
				}
				v = new Variable(aCase, d2.name);
				Variable avar_2 = aStore.getValueOfVariable(v);
				checkForLastSet(avar_2, d2);

				// An empty second variable is reported with the first device's set number and
				// bounds, and continue skips the set loop.
				if (avar_2.isEmpty()) {
					String[] row1 = {avar_2.getCaseName(), (" " + d.set),
						           avar_2.name, " ", ("" + d.min), ("" + d.max),
						           "NAN", "IS EMPTY"};
					textFile.printRow(row1, textStream, colwidth);
					foundOne = true;
					if (avar_2.hasError()) {
						DBError e = avar_2.getError();
						String[] row2 = {avar_2.getCaseName(), ("" + d.set), avar_2.name, " ",
							            ("" + d.min), ("" + d.max),
							            "NAN", e.getACNetError()};
						textFile.printRow(row2, textStream, colwidth);
						foundOne = true;
					}
					continue;
				}

				// Set pairing: set k of the first device meets set d2.startSet + (k - d.startSet)
				// of the second, so a first range 2..4 with d2.startSet 5 pairs 2-5, 3-6 and 4-7.
				int set_2 = d2.startSet;

				for (int s = d.startSet; s <= d.lastSet; s++) {

					double t1 = 0.0;
					double t2 = 0.0;
					// Scalars and single arrays have one date for all sets; other shapes use the
					// date of the set being compared.
					if (!avar_1.isArray() && !avar_1.isScalar()) {
						t1 = avar_1.getDateInASet(s);
					} else {
						t1 = avar_1.getDate();
					}

					if (!avar_2.isArray() && !avar_2.isScalar()) {
						t2 = avar_2.getDateInASet(set_2);
					} else {
						t2 = avar_2.getDate();
					}

					double delta_t = t2 - t1;

					// Times are shown with exactly two fraction digits, after converting from
					// milliseconds to seconds.
					NumberFormat anf = NumberFormat.getNumberInstance();
					anf.setMinimumFractionDigits(2);
					anf.setMaximumFractionDigits(2);

					String min = anf.format(minL / 1000.0); // times in seconds
					String max = anf.format(maxL / 1000.0);
					String val = anf.format(delta_t / 1000.0);

					// "hh" is a 12-hour field with no AM/PM marker, so 1 am and 1 pm print alike;
					// the default time zone applies.
					SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss(SSS)");
					String time1 = sdf.format(new Date((long) t1));
					String time2 = sdf.format(new Date((long) t2));

					// A violation takes two rows: the first device with its time, then the second
					// with its time, the bounds, delta_t and the reason.
					if (delta_t < minL) {
						String[] row1 = {avar_1.getCaseName(), ("" + s), avar_1.name, time1};
						textFile.printRow(row1, textStream, colwidth);
						String[] row2 = {avar_2.getCaseName(), ("" + set_2), avar_2.name,
							            time2, ("" + min), ("" + max), val, "Less than Min."};
						textFile.printRow(row2, textStream, colwidth);
						foundOne = true;
					}

					if (delta_t > maxL) {
						String[] row1 = {avar_1.getCaseName(), ("" + s), avar_1.name, time1};
						textFile.printRow(row1, textStream, colwidth);
						String[] row2 = {avar_2.getCaseName(), ("" + set_2), avar_2.name,
							            time2, ("" + min), ("" + max), val, "More than Max."};
						textFile.printRow(row2, textStream, colwidth);
						foundOne = true;
					}
					set_2++;
				}
			}

		}
		textFile.printEnd(textStream);
		trigger.foundErrors = foundOne;
	}           // checkTiming

	/**
	 * Checks the difference v2 - v1 between paired device values against the Compare's min and
	 * max, pairing sets as checkTiming does. For arrays only element startIndex is used, and its
	 * name gets an "[index]" suffix. For example, v1 3.0 and v2 3.5 with max 0.2 give a difference
	 * of 0.5, printed as "0.500" with "More than Max.".
	 */
	private void checkAmplitude(Check check, File file) {

		double v1;
		double v2;
		String v1Name;
		String v2Name;
		Case aCase;

		boolean foundOne = false;

		PrintStream textStream = null;

		String[] headings  =
		      {"Case", "Set", "Device Name", "Ampl.", "Low", "High", "Difference", "Error"};
		String[] triggeredBy;
 		String printName = check.name + " for store #" + theStore.getName();
		textStream = textFile.printStart(file, printName);
		if (textStream == null) {
			return;
		}
		Trigger trigger = check.triggers[check.triggerIndex];
		triggeredBy = new String[1];
		triggeredBy[0] = trigger.description;
		textFile.printRow(triggeredBy, textStream, 0);

		int colwidth = textFile.printHeadings(headings, textStream, 15);
		Compare[] compares = check.compares;

		for (int i = 0; i < compares.length; i++) {
			Device device_1 = compares[i].device_1;
			Device device_2 = compares[i].device_2;
			double theMax = compares[i].max;
			double theMin = compares[i].min;

			aCase = new Case(device_1.owner, device_1.theCase);
			if (aCase == null) {
				continue;
			}
			Variable v = new Variable(aCase, device_1.name);

			Store aStore = theStore;
			if (device_1.owner.equals("PbarTransferShot")) {
				aStore = thePbarTransferStore;
			}
			if (aStore == null) {
				continue;
			}

			Variable avar_1 = aStore.getValueOfVariable(v);
			checkForLastSet(avar_1, device_1);

			if (avar_1.isEmpty()) {
				String[] row1 = {avar_1.getCaseName(), (" " + device_1.set),
					            avar_1.name, " ", ("" + device_1.min), ("" + device_1.max),
					            "NAN", "IS EMPTY"};
				textFile.printRow(row1, textStream, colwidth);
				foundOne = true;
				if (avar_1.hasError()) {
					DBError e = avar_1.getError();
					String[] row2 = {avar_1.getCaseName(), ("" + device_1.set), avar_1.name,
						            " ", ("" + device_1.min), ("" + device_1.max),
						            "NAN", e.getACNetError()};
					textFile.printRow(row2, textStream, colwidth);
					foundOne = true;
				}
			} else {           // There is data, check it out

				aCase = new Case(device_2.owner, device_2.theCase);
				if (aCase == null) {
					continue;
				}
				v = new Variable(aCase, device_2.name);
				Variable avar_2 = aStore.getValueOfVariable(v);
				checkForLastSet(avar_2, device_2);

				if (avar_2.isEmpty()) {
					String[] row1 = {avar_2.getCaseName(), (" " + device_2.set),
						           avar_2.name, " ", ("" + device_1.min), ("" + device_1.max),
						           "NAN", "IS EMPTY"};
					textFile.printRow(row1, textStream, colwidth);
					foundOne = true;
					if (avar_2.hasError()) {
						DBError e = avar_2.getError();
						String[] row2 = {avar_2.getCaseName(), ("" + device_2.set), avar_2.name,
							            " ", ("" + device_1.min), ("" + device_1.max),
							            "NAN", e.getACNetError()};
						textFile.printRow(row2, textStream, colwidth);
						foundOne = true;
					}
					continue;
				}

				v1 = 0.0;
				v2 = 0.0;
				v1Name = avar_1.getName();
				v2Name = avar_2.getName();

				int set_2 = device_2.startSet;

				for (int s = device_1.startSet; s <= device_1.lastSet; s++) {

					// Value chosen by shape: a scalar gives the same value for every set, while
					// sets-based shapes use the current set; if no shape matches, v1 keeps its
					// previous value, starting at 0.0.
					if (avar_1.isArray()) {
						v1 = avar_1.getOneValueArray(device_1.startIndex);
						v1Name = avar_1.getName() + "[" + device_1.startIndex + "]";
					} else if (avar_1.isScalar()) {
						v1 = avar_1.getVal();
					} else if (avar_1.isScalarInSets()) {
						v1 = avar_1.getOneValueInSets(s);
					} else if (avar_1.isArrayInSets()) {
						v1 = avar_1.getOneValueArrayInSet(s, device_1.startIndex);
						v1Name = avar_1.getName() + "[" + device_1.startIndex + "]";
					}

					if (avar_2.isArray()) {
						v2 = avar_2.getOneValueArray(device_2.startIndex);
						v2Name = avar_2.getName() + "[" + device_2.startIndex + "]";
					} else if (avar_2.isScalar()) {
						v2 = avar_2.getVal();

					} else if (avar_2.isScalarInSets()) {
						v2 = avar_2.getOneValueInSets(set_2);

					} else if (avar_2.isArrayInSets()) {
						v2 = avar_2.getOneValueArrayInSet(set_2, device_2.startIndex);
						v2Name = avar_2.getName() + "[" + device_2.startIndex + "]";
					}

					// The sign matters: the second device minus the first, so a drop gives a
					// negative difference that is tested against theMin.
					double delta = (v2 - v1);

					String val   = nf.format(delta);
					String val_1 = nf.format(v1);
					String val_2 = nf.format(v2);
					String min   = nf.format(theMin);
					String max   = nf.format(theMax);

					if (delta < theMin) {
						String[] row1 = {avar_1.getCaseName(), ("" + s), v1Name, val_1};
						textFile.printRow(row1, textStream, colwidth);
						String[] row2 = {avar_2.getCaseName(), ("" + set_2), v2Name, val_2,
							            min, max, val, "Less than Min."};
						textFile.printRow(row2, textStream, colwidth);
						foundOne = true;
					}

					if (delta > theMax) {
						String[] row1 = {avar_1.getCaseName(), ("" + s), v1Name, val_1};
						textFile.printRow(row1, textStream, colwidth);
						String[] row2 = {avar_2.getCaseName(), ("" + set_2), v2Name, val_2,
							            min, max, val, "More than Max."};
						textFile.printRow(row2, textStream, colwidth);
						foundOne = true;
					}
					set_2++;
				}
			}

		}
		textFile.printEnd(textStream);
		trigger.foundErrors = foundOne;
	}

	/**
	 * Same pairing and reporting as checkAmplitude, but tests the ratio v1 / v2 against the
	 * Compare's bounds. For example, v1 2 and v2 4 give 0.500, which with min 0.8 is reported as
	 * "Less than Min.".
	 */
	private void checkRatio(Check check, File file) {

		double v1;
		double v2;
		String v1Name;
		String v2Name;
		Case aCase;

		PrintStream textStream = null;

		String[] headings  =
		      {"Case", "Set", "Device Name", "Amplitude", "Low", "High", "Ratio", "Error"};
		String[] triggeredBy;
 		String printName = check.name + " for store #" + theStore.getName();
		textStream = textFile.printStart(file, printName);
		boolean foundOne = false;
		if (textStream == null) {
			return;
		}
		Trigger trigger = check.triggers[check.triggerIndex];
		triggeredBy = new String[1];
		triggeredBy[0] = trigger.description;
		textFile.printRow(triggeredBy, textStream, 0);

		int colwidth = textFile.printHeadings(headings, textStream, 15);
		Compare[] compares = check.compares;

		for (int i = 0; i < compares.length; i++) {
			Device device_1 = compares[i].device_1;
			Device device_2 = compares[i].device_2;
			double theMax = compares[i].max;
			double theMin = compares[i].min;

			aCase = new Case(device_1.owner, device_1.theCase);
			if (aCase == null) {
				continue;
			}
			Variable v = new Variable(aCase, device_1.name);
			Store aStore = theStore;
			if (device_1.owner.equals("PbarTransferShot")) {
				aStore = thePbarTransferStore;
			}
			if (aStore == null) {
				continue;
			}
			Variable avar_1 = aStore.getValueOfVariable(v);
			checkForLastSet(avar_1, device_1);

			if (avar_1.isEmpty()) {
				String[] row1 = {avar_1.getCaseName(), (" " + device_1.set),
					            avar_1.name, " ", ("" + device_1.min), ("" + device_1.max),
					            "NAN", "IS EMPTY"};
				textFile.printRow(row1, textStream, colwidth);
				foundOne = true;
				if (avar_1.hasError()) {
					DBError e = avar_1.getError();
					String[] row2 = {avar_1.getCaseName(), ("" + device_1.set), avar_1.name,
						            " ", ("" + device_1.min), ("" + device_1.max),
						            "NAN", e.getACNetError()};
					textFile.printRow(row2, textStream, colwidth);
					foundOne = true;
				}
			} else {           // There is data, check it out

				aCase = new Case(device_2.owner, device_2.theCase);
				if (aCase == null) {
					continue;
				}
				v = new Variable(aCase, device_2.name);
				Variable avar_2 = aStore.getValueOfVariable(v);
				checkForLastSet(avar_2, device_2);

				if (avar_2.isEmpty()) {
					String[] row1 = {avar_2.getCaseName(), (" " + device_1.set),
						           avar_2.name, " ", ("" + device_1.min), ("" + device_1.max),
						           "NAN", "IS EMPTY"};
					textFile.printRow(row1, textStream, colwidth);
					foundOne = true;
					if (avar_2.hasError()) {
						DBError e = avar_2.getError();
						String[] row2 = {avar_2.getCaseName(), ("" + device_1.set), avar_2.name,
							            " ", ("" + device_1.min), ("" + device_1.max),
							            "NAN", e.getACNetError()};
						textFile.printRow(row2, textStream, colwidth);
						foundOne = true;
					}
					continue;
				}

				v1 = 0.0;
				v2 = 0.0;
				v1Name = avar_1.getName();
				v2Name = avar_2.getName();

				int set_2 = device_2.startSet;

				for (int s = device_1.startSet; s <= device_1.lastSet; s++) {

					if (avar_1.isArray()) {
						v1 = avar_1.getOneValueArray(device_1.startIndex);
						v1Name = avar_1.getName() + "[" + device_1.startIndex + "]";
					} else if (avar_1.isScalar()) {
						v1 = avar_1.getVal();
					} else if (avar_1.isScalarInSets()) {
						v1 = avar_1.getOneValueInSets(s);
					} else if (avar_1.isArrayInSets()) {
						v1 = avar_1.getOneValueArrayInSet(s, device_1.startIndex);
						v1Name = avar_1.getName() + "[" + device_1.startIndex + "]";
					}

					if (avar_2.isArray()) {
						v2 = avar_2.getOneValueArray(device_2.startIndex);
						v2Name = avar_2.getName() + "[" + device_2.startIndex + "]";
					} else if (avar_2.isScalar()) {
						v2 = avar_2.getVal();

					} else if (avar_2.isScalarInSets()) {
						v2 = avar_2.getOneValueInSets(set_2);

					} else if (avar_2.isArrayInSets()) {
						v2 = avar_2.getOneValueArrayInSet(set_2, device_2.startIndex);
						v2Name = avar_2.getName() + "[" + device_2.startIndex + "]";
					}

					// Double division: v2 of 0 gives Infinity, reported above any finite max, or
					// NaN when v1 is also 0, which fails both comparisons and is not reported.
					double ratio = (v1 / v2);

					String val   = nf.format(ratio);
					String val_1 = nf.format(v1);
					String val_2 = nf.format(v2);
					String min   = nf.format(theMin);
					String max   = nf.format(theMax);

					if (ratio < theMin) {
						String[] row1 = {avar_1.getCaseName(), ("" + s), v1Name, val_1};
						textFile.printRow(row1, textStream, colwidth);
						String[] row2 = {avar_2.getCaseName(), ("" + set_2), v2Name, val_2,
							        min, max, val, "Less than Min."};
						textFile.printRow(row2, textStream, colwidth);
						foundOne = true;
					}

					if (ratio > theMax) {
						String[] row1 = {avar_1.getCaseName(), ("" + s), v1Name, val_1};
						textFile.printRow(row1, textStream, colwidth);
						String[] row2 = {avar_2.getCaseName(), ("" + set_2), v2Name, val_2,
							              min, max, val, "More than Max."};
						textFile.printRow(row2, textStream, colwidth);
						foundOne = true;
					}
					set_2++;
				}
			}

		}
		textFile.printEnd(textStream);
		trigger.foundErrors = foundOne;
	}            // checkRatio

	/**
	 * The set is rebuilt on every call and matching is exact and case-sensitive, so "cogging" is
	 * not ignored.
	 */
	private boolean ignoreThisCase(String caseName) {

		HashSet<String> ingoredCases = new HashSet<String>(
		      Arrays.asList(new String[] {
						"Cogging", "Proton Removal", "Extract Pbars", "Reset",
					    "Recovery", "Ramping", "Test case", "Unsqueeze", "Flattop2", "Declaration", "Extraction Porch"}));
		return ingoredCases.contains(caseName);
	}

	/**
	 * Compares the devices the "ColliderShot" case list expects with those the store's device list
	 * actually holds. Ignored cases are skipped, a case with no device list gets one "all missing"
	 * row, and for the remaining cases each expected device is tested once per expected set. Any
	 * row sets the found flag that is stored in trigger.foundErrors.
	 */
	private void checkMissingDevices(Check check, File file) {

		PrintStream   textStream   = null;
		boolean       foundOne     = false;

		String[] headings  =   {"Case", "Device"};
		String[] triggeredBy;
 		String printName = "Missing Devices for Store " + theStore.getName();
		textStream = textFile.printStart(file, printName);
		if (textStream == null) {
			return;
		}
		Trigger trigger = check.triggers[check.triggerIndex];
		triggeredBy = new String[1];
		triggeredBy[0] = trigger.description;
		textFile.printRow(triggeredBy, textStream, 0);

		List caseList = utils.getCaseList(null, "ColliderShot");

		// With no case list at all, a single row is written and the method ends here, before the
		// trigger's foundErrors is assigned.
		if (caseList == null) {
			String[] row = {"All devices are missing"};
			textFile.printRow(row, textStream, 0);
			foundOne = true;
			textFile.printEnd(textStream);
			return;
		}

		int col = textFile.printHeadings(headings, textStream, 20);
		int store = Integer.parseInt(theStore.getName());

		String caseName = "";
		Element aCase = null;
		Document doc = null;
		int numSets = 0;

		for (Iterator iter = caseList.iterator(); iter.hasNext(); ) {
			aCase = (Element) iter.next();
			caseName = aCase.getAttributeValue("name");

			if (ignoreThisCase(caseName)) {
				continue;
			}

			System.out.println("Checking devices for case " + caseName);
			doc      = utils.deviceList(null, store, caseName, -1);

			// A null document is reported as the whole case missing, and the loop moves on to the
			// next case.
			if (doc == null) {
				String[] row = {"All devices for case: " + caseName + " are missing"};
				textFile.printRow(row, textStream, 0);
				foundOne = true;
				continue;
			}

			List expectedDevices = aCase.getChildren("device");
			for (Iterator diter = expectedDevices.iterator(); diter.hasNext(); ) {
				Element expectedDevice = (Element) diter.next();
				String expectedDeviceName = expectedDevice.getAttributeValue("name");
				// The expected number of sets is the count of "set" children on the expected case
				// element, so a case with none yields no device rows.
				numSets = aCase.getChildren("set").size();

				for (int i = 1; i <= numSets; i++) {

					if (expectedDeviceMissing(doc, caseName, expectedDeviceName, i)) {
						String fullDeviceName = expectedDeviceName + " in Set: " + i;
						String[] row = {caseName, fullDeviceName};
						textFile.printRow(row, textStream, col);
						foundOne = true;
					}
				}

			}

		}
		textFile.printEnd(textStream);
		trigger.foundErrors = foundOne;
		System.out.println("Missing Device check is finished.");
	}

	/**
	 * Finds the first "collection" whose case_name equals the expected case and returns false if
	 * one of its "device" children has the expected name. It returns true when that case is absent
	 * or lacks the device, and the break stops the search from looking at later collections with
	 * the same case name. A collection without case_name makes getAttributeValue return null, so
	 * equals throws.
	 */
	@SuppressWarnings("unchecked")
	private boolean expectedDeviceMissing(Document doc, String expectedCase, String expectedDeviceName, int set) {
		List actualCases = doc.getRootElement().getChildren("collection");
		List actualDevices = null;
		for (Iterator iter = actualCases.iterator(); iter.hasNext(); ) {
			Element theCase = (Element) iter.next();
			if (theCase.getAttributeValue("case_name").equals(expectedCase)) {

				actualDevices = theCase.getChildren("device");
				for (Iterator dev = actualDevices.iterator(); dev.hasNext(); ) {
					String actualDeviceName = ((Element) dev.next()).getAttributeValue("name");

					if (actualDeviceName.equals(expectedDeviceName)) {
						return false;
					}
				}
				break;
			}
		}
		return true;
	}

	/**
	 * Perform a single check.
	 * @param check The check to be performed
	 * @param resultFile Where to store the results of the check.
	 */
	public void doOneCheck(Check check, File resultFile) {

		// Dispatch on exact type strings; any other type does nothing, so the result file is not
		// written and the trigger's foundErrors keeps its previous value.
		if (check.type.equals("device range")) {
			checkDeviceRange(check, resultFile);
		} else if (check.type.equals("number of sets")) {
			checkNumberOfSets(check, resultFile);
		} else if (check.type.equals("missing_device")) {
			checkMissingDevices(check, resultFile);
		} else if (check.type.equals("timing")) {
			checkTiming(check, resultFile);
		} else if (check.type.equals("amplitude")) {
			checkAmplitude(check, resultFile);
		} else if (check.type.equals("ratio")) {
			checkRatio(check, resultFile);
		} else if (check.type.equals("notification")) {
			checkNotification(check, resultFile);
		}
	}

	/**
	 * Build a web page containing all the results from all the
	 * checks for this criteria file.
	 * @param criteria The criteria containing the checks and trigger results for this page.
	 */
	private void buildWebPage(Criteria criteria) {
		// Writes "<store>_Results.html" in the results directory. For each trigger with a result
		// file it adds a row with the check name, headings for the check type, and the rows of the
		// trigger's text file, then rebuilds the index. It includes every trigger with a file, not
		// only those with findings.
		Check[] checks = criteria.checks;

		String   fileName ;
		File     file;

		WebPageUtils web = new WebPageUtils();
		fileName = resultsDirectory + theStore.getName()
		                      + "_Results.html";

		file        = new File(fileName);

		String[] h  = {""};

		PrintStream  wpg          = web.printStart(file, "Store Checker Results for store " + theStore.getName(), h);
		String[]     row          = null;
		for (int c = 0; c < checks.length; c++) {

			Check check = checks[c];

			for (int m = 0; m < check.triggers.length; m++) {

				Trigger trigger = check.triggers[m];

				// A trigger with no result file contributes nothing to the page.
				if (trigger.getResultFile(false) == null) {
					continue;
				}

				try {
					web.printEmptyRow(check.name, "", wpg);

					// "notification" has no branch, so its rows follow the check name row without
					// headings.
					if (check.type.equals("device range")) {
						String[] headings  = {"Case", "Set", "Device Name",
							                 "Low", "High", "Value", "Error"};
						web.printHeadings(headings, wpg);
					} else if (check.type.equals("timing")) {
						String[] headings  = {"Case", "Set", "Device Name", "Time",
							                 "Low", "High", "Delta T", "Error"};
						web.printHeadings(headings, wpg);
					} else if (check.type.equals("amplitude")) {
						String[] headings  = {"Case", "Set", "Device Name", "Ampl.",
							                 "Low", "High", "Difference", "Error"};
						web.printHeadings(headings, wpg);
					} else if (check.type.equals("ratio")) {
						String[] headings  = {"Case", "Set", "Device Name", "Ampl.",
							                 "Low", "High", "Ratio", "Error"};
						web.printHeadings(headings, wpg);
					} else if (check.type.equals("number of sets")) {
						String[] headings  = {"Case", "Sets", "Sets Expected"};
						web.printHeadings(headings, wpg);
					} else if (check.type.equals("missing_device")) {
						String[] headings  = {"Case", "Device"};
						web.printHeadings(headings, wpg);
					}

					File fromTrigger = trigger.getResultFile(false);
					FileInputStream      fis = new FileInputStream(fromTrigger);
					BufferedReader       bis = new BufferedReader(new InputStreamReader(fis));
					String               line;

					// Skip the title, trigger description and headings lines
					bis.readLine();
					bis.readLine();
					bis.readLine();
					while ((line = bis.readLine()) != null) {
						// Cells are split on commas; StringTokenizer drops empty fields, so ",,x"
						// yields a single cell "x".
						StringTokenizer st = new StringTokenizer(line, ",");
						row = new String[st.countTokens()];
						// A blank line has zero tokens and produces no table row.
						if (st.countTokens() > 0) {
							int i = 0;
							while (st.hasMoreTokens()) {
								row[i] = st.nextToken();
								i++;
							}
							web.printRow(row, wpg);
						}

					}
					fis.close();
					bis.close();

				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
		}
		web.printEnd(wpg);
		// Rebuilt after every page so the index also lists the page just written.
		rebuildResultIndex();
	}

	/**
	 * Writes index.html in the results directory with one link per name containing "html", except
	 * the index itself, in reverse sorted order. The sort is by string, so "999_Results.html"
	 * sorts after "1000_Results.html", and the reversed list shows store 999 above store 1000.
	 */
	private void rebuildResultIndex() {

		File index;
		FileOutputStream   fos;
		PrintStream        indexStream;

		try {
			File      resultsDir  = new File(resultsDirectory);
			String[]  fileNames   = resultsDir.list();

			ArrayList<String> list = new ArrayList<String>();
			// The list is copied back into fileNames after sorting, so the array that is printed
			// is in sorted order.
			for (int i = 0; i < fileNames.length; i++) {
				list.add(fileNames[i]);
			}
			Collections.sort(list);

			int i = 0;
			String item = null;

			for (Iterator<String> iter = list.iterator(); iter.hasNext(); ) {
				item = iter.next();
				fileNames[i++] = item;
			}

			index = new File(resultsDirectory + "index.html");
			fos = new FileOutputStream(index);

			indexStream = new PrintStream(fos);
			indexStream.println("<h2 align=\"left\"><b>Store Checker Results:</b></h2>");
			for (i = fileNames.length - 1; i >= 0; i--) {
				if (fileNames[i].indexOf("html") > -1) {
					if (!fileNames[i].equals("index.html")) {
						indexStream.println("<a href=\"" + fileNames[i] + "\"> " + fileNames[i] + " </a><br>");
					}
				}
			}
			indexStream.close();
		}catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}

	/**
	 * Builds one "<address>.sc" summary per mailing address for the triggers with findings. Each
	 * address's file is opened once per call and shared by all triggers that list it. In link-only
	 * mode the file gets the results page URL; otherwise the trigger's text file is copied in.
	 * sendAllMail later turns each file into one message.
	 */
	private void collectFiles(Check[] checks, boolean linkOnly) {

		Hashtable<String, PrintStream> summaries = new Hashtable<String, PrintStream>();

		PrintStream    dos        = null;
		boolean        sentLink   = false;
		boolean        sentAlready = false;
		File           summaryFile = null;
		FileInputStream      fis       = null;
		BufferedReader         bis       = null;
		String               line;

		for (int c = 0; c < checks.length; c++) {

			Check check = checks[c];

			for (int m = 0; m < check.triggers.length; m++) {

				Trigger trigger = check.triggers[m];

				if (trigger.foundErrors) {
					if (trigger.getResultFile(false) == null) {
						continue;
					}

					// sentAlready is taken before each trigger's address loop, so every address of
					// the first trigger with findings receives the link, while triggers after it
					// add no link.
					sentAlready = sentLink;
					for (int s = 0; s < trigger.mailingList.length; s++) {
						try {
							String fileName = trigger.mailingList[s] + ".sc";
							summaryFile = null;

							dos = summaries.get(fileName);

							// FileOutputStream truncates any existing file of that name, so each
							// call starts the summaries afresh.
							if (dos == null) {
								summaryFile = new File(resultsDirectory + fileName);
								FileOutputStream fos = new FileOutputStream(summaryFile);
								dos = new PrintStream(fos);
								summaries.put(fileName, dos);
							}

							if (linkOnly) {
								if (!sentAlready) {
									String url = resultURL + theStore.getName() + "_Results.html";
									dos.println("The new results of the standard checks are at:");
									dos.println(url);
									sentLink = true;
								}
							} else {
								File fromTrigger = trigger.getResultFile(false);
								fis = new FileInputStream(fromTrigger);
								bis = new BufferedReader(new InputStreamReader(fis));
								while ((line = bis.readLine()) != null) {
									dos.println(line);
								}
								bis.close();
								fis.close();
							}
						} catch (Exception ioex) {
							try {
								System.out.println("Could not find trigger results file");
								dos.close();
								summaryFile.delete();
							} catch (Exception ex) {

							}
						}
					}
				}
			}
		}
		// Streams stay open across triggers so that one address gathers all its sections, and are
		// closed only here.
		for (PrintStream ps : summaries.values()) {
			ps.close();
		}
	}

	/**
	 * Filter used by sendAllMail to pick the summary files.
	 */
	class MailFilter
	        implements FilenameFilter {

		public MailFilter() {
			;
		}

		public boolean accept(File dir, String name) {
			boolean passed = false;

			// The base directory is prepended before the test, so if that directory's path
			// contains ".sc", every name passes.
			name = getDirectory() + name;

			if (name.indexOf(".sc") > -1) {
				passed = true;
			}
			return passed;
		}
	}

	/**
	 * Mails each file whose name contains ".sc" to the address formed by the name before ".sc", so
	 * "opsgroup.sc" goes to "opsgroup", and then deletes the file. With mailing off it returns at
	 * once, and the files stay until cleanUpMailFiles runs.
	 */
	private void sendAllMail(String path) {

		if (!send) {
			return;
		}

		File dir = new File(path);
		String[] fileNames  = dir.list(new MailFilter());

		for (int i = 0; i < fileNames.length; i++) {

			String fileName = fileNames[i];
			// dir's string form already omits a trailing separator, so the "/" is inserted here.
			File   file     = new File(dir + "/" + fileName);

			String subject = "Store Checker report on store #" + theStore.getName();

			// The mailing list file is named after the address it is sent to
			String[] address = {fileName.substring(0, (fileName.indexOf(".sc")))};

			mailer.sendFile(address, subject, file, false);
			System.out.println("Sent to: " + address[0]);
			file.delete();
		}
	}

	/**
	 * Deletes every entry in the results directory whose name contains "txt" anywhere.
	 */
	private void cleanUpTriggerFiles() {

		File resultsDir = new File(resultsDirectory);
		String[]  fileNames = resultsDir.list();
		for (int i = 0; i < fileNames.length; i++) {
			if (fileNames[i].indexOf("txt") > -1) {
				File file = new File(resultsDirectory + fileNames[i]);
				file.delete();
			}
		}
	}

	/**
	 * Removes leftover summary files so that the next collectFiles call and sendAllMail pass do
	 * not pick up stale ones.
	 */
	private void cleanUpMailFiles() {
		File       resultsDir = new File(resultsDirectory);
		String[]   fileNames = resultsDir.list();
		for (int i = 0; i < fileNames.length; i++) {
			if (fileNames[i].indexOf(".sc") > -1) {
				File file = new File(resultsDirectory + fileNames[i]);
				file.delete();
			}
		}
	}

	/**
	 * Run the store checker on a single store. The configuration of
	 * StoreChecker can be set using the appropriate "set" methods
	 * on the class. A List of result files is returned.
	 */
	public List<File> checkStore(int store) {

		List<File>  files = new ArrayList<File>();

		/** The set of all checks */
		Check[]      checks;

		/** The XML tree for the store to be checked */
		Document        d;

		// A null tree makes checkStore return null, which run() treats as "sleep and try again"
		// for the same store.
		d = utils.getTree(store);
		if (d == null) {
			return null;
		}
		// A new Store is created for each call, so theStore always refers to the store currently
		// being checked.
		theStore = new Store(store);

		/** For testing */
		theStore.debug = false;
		theStore.testDir = "C:/SDA/test/checks/";
		theStore.doOffLine = false;
		theStore.offLineFile = theStore.testDir + "bug2.xml";

		int pbt = 0;

		System.out.println("Report for store " + store);

		// readAllCriteria packs entries from index 0, so the first null slot marks the end.
		for (int i = 0; i < criteria.length; i++) {

			boolean isTriggered = false;

			if (criteria[i] == null) {
				break;
			}
			System.out.println("Checking Criteria : " + criteria[i].fileName);
			checks = criteria[i].checks;

			for (int c = 0; c < checks.length; c++) {

				Check check = checks[c];

				// isTriggered returns the trigger that fires for this store, or null, in which
				// case the check is skipped.
				Trigger trigger1 = check.isTriggered(store);

				if (trigger1 == null) {
					System.out.println(check.name + " was not triggered");
					continue;
				}

				isTriggered = true;

				// Recorded before the check runs, so the list can name files that end up missing;
				// printToConsole skips those.
				File resultFile1 = trigger1.getResultFile(false);

				files.add(resultFile1);

				// The transfer store is looked up again for each triggered check, with 0 meaning
				// there is none.
				pbt = utils.getPbarTransferShotNumber(store);
				if (pbt != 0) {
					thePbarTransferStore = new Store(pbt);
				} else {
					thePbarTransferStore = null;
				}

				doOneCheck(check, resultFile1);

			}
			// Old summaries are removed once per criteria file, before collectFiles writes new
			// ones for that file's checks.
			cleanUpMailFiles();
			if (isTriggered) {
				// The web page flag doubles as linkOnly: when a page is built, mail carries only
				// its link instead of the result text.
				collectFiles(checks, criteria[i].buildWebPage());
				sendAllMail(getResultsDirectory());
				if (criteria[i].buildWebPage()) {
					buildWebPage(criteria[i]);
				}
			}
		}

		return files;
	}

	/**
	 * Resolves the LAST_SET sentinel to the variable's last set for both ends of the range; a
	 * Device with a real startSet is left as it is.
	 */
	private void checkForLastSet(Variable var, Device d) {

		if (d.startSet == LAST_SET) {
			d.startSet = var.numSets();
			d.lastSet  = var.numSets();
		}

	}

	/** Print the results of the tests to the console */
	public void printToConsole(List<File> files) {

		String     line;
		File       file1;

		// Files removed earlier, such as mailed notification results, are skipped because they no
		// longer exist.
		Iterator<File>   iter = files.iterator();

		while (iter.hasNext()) {

			file1 = iter.next();

			if (!file1.exists()) {
				continue;
			}

			try {

				FileInputStream   fis  = new FileInputStream(file1);

				BufferedReader    bis  = new BufferedReader(new InputStreamReader(fis));

				while ((line = bis.readLine()) != null) {
					System.out.println(line);
				}

				bis.close();
				fis.close();

			} catch (IOException iox) {
				iox.printStackTrace();
			}
		}
	}

	/** Put StoreChecker to sleep for 15 minutes */
	public void goToSleep() {
		// Sleeps in 900 one-second steps; an interrupt ends the wait early and prints "Stopped",
		// and the caller's loop then carries on.
		try {

			int sleeptotal  = 0;

			while (sleeptotal < (15*60)) {
				Thread.sleep(SECOND);
				sleeptotal = sleeptotal + 1;
			}
		} catch (InterruptedException ex) {
			System.out.println("Stopped");
		}
	}

	/**
	 * Used by Thread to run StoreChecker.
	 */
	public void run() {

		File          file      = null;

		List<File> files = null;

		PrintStream        log       = null;

		try {
			File      directory   = new File(getDirectory());

			// A missing base directory stops the process with status -999, because the criteria
			// and results paths depend on it.
			if (!directory.exists()) {
				System.out.println("Directory does not exist: " + getDirectory());
				System.exit(-999);
			}
			file      = new File(getDirectory() + "log.txt");
			// log.txt is overwritten on each start.
			log  = new PrintStream(new FileOutputStream(file));
			System.out.println(new java.util.Date().toString() + " StoreChecker started");
			log.println(new java.util.Date().toString() + " StoreChecker started");

			int currentStore = Store.lastStore();

			// Catch-up runs only when a last store is known: with lastStoreChecked 100 and current
			// store 103, it checks stores 101, 102 and 103 using criteria read once.
			if (lastStoreChecked != 0) {

				if (!readAllCriteria()) {
					System.out.println("There is an error in the config file.");
					log.println(new java.util.Date().toString() + " Started autobuild");

				} else {
					for (int i = lastStoreChecked + 1; i <= currentStore; i++) {
						files = checkStore(i);
						if (files != null) {
							printToConsole(files);
							cleanUpTriggerFiles();
							cleanUpMailFiles();
							// Advanced only when a store was checked, so a store whose tree is
							// missing leaves the mark where it was.
							lastStoreChecked = i;

						}
					}
				}
			}

			// Main loop; each pass ends in goToSleep unless the criteria cannot be reread.
			while (true) {              // execute forever

				int store = Store.lastStore();

				// 0 from Store.lastStore() is treated as a failure to reach the server, not as a
				// store number.
				if (store == 0) {
					System.out.println(new java.util.Date() + " Servlets failed wait 15 minutes and try again");
					log.println(new java.util.Date() + " Servlets failed wait 15 minutes and try again");
					goToSleep();
					continue;
				}

				if (store == lastStoreChecked) {
					System.out.println(new java.util.Date() + " No new store, ignoring last store checked: " + lastStoreChecked);
					log.println(new java.util.Date() + " No new store, ignoring last store checked: " + lastStoreChecked);
					goToSleep();
					continue;
				}

				// Criteria are reread when the store number changes; if no criteria are found, the
				// loop retries at once without sleeping.
				if (previousStore != store) {
					if (!readAllCriteria()) {
						continue;
					}
					previousStore = store;
				}

				System.out.println("\nStart tests on store " + store + " " + (new java.util.Date().toString()));
				log.println("\nStart tests on store " + store + " " + (new java.util.Date().toString()));

				files = checkStore(store);

				if (files == null) {
					goToSleep();
					continue;
				}
				// Results are echoed, then the trigger text files and summaries are deleted so
				// that the next pass starts from an empty set of work files.
				printToConsole(files);
				cleanUpTriggerFiles();
				cleanUpMailFiles();

				System.out.println("StoreChecker is going to sleep");
				log.println("StoreChecker is going to sleep");
				System.gc();
				goToSleep();
			}
		} catch (Exception ex) {
			// Any exception in the loop is printed to the console and the log, and the process
			// then exits with status -999.
			ex.printStackTrace();
			ex.printStackTrace(log);
			System.exit(-999);
			System.out.println(new java.util.Date().toString() + " StoreChecker Stopped.");
			log.println(new java.util.Date().toString() + " StoreChecker Stopped.");
			return;
		}
	}

	/** Find the most recent result file */
	public int findMostRecentResult() {
		// Walks down from the current store until a "<n>_Results.html" page exists, stopping at 0.
		// For example, with the current store at 205 and pages present up to 203, it returns 203;
		// with no pages it returns 0.
		File resultsDir = new File(getResultsDirectory());

		int currentStore = Store.lastStore();

		HashSet<String> resultFiles = new HashSet<String>(Arrays.asList(resultsDir.list()));

		while (!resultFiles.contains(currentStore + "_Results.html")) {

			if (currentStore == 0) {
				break;
			}

			currentStore--;
		}

		return currentStore;
	}

	/**
	 * Start up StoreChecker in a separate thread.
	 * @param dir The base directory
	 * @param aStore 0 or the number of the last store checked
	 * @param resultURL the URL under which results are served
	 */
	public static void startAutoBuild(String dir, int aStore, String resultURL) {
		// A value of 0 resumes after the newest store that has a results page; the checker then
		// runs on its own thread, and this method returns at once.
		StoreChecker checker = new StoreChecker();
		checker.sendMail(true);
		checker.setDirectory(dir);

		setResultUrl(resultURL);

		if (aStore == 0) {
			checker.lastStoreChecked = checker.findMostRecentResult();
		} else {
			checker.lastStoreChecked = aStore;
		}

		Thread t = new Thread(checker);
		t.start();

	}

	/**
	 * Usage:
	 * java StoreChecker directory lastStoreChecked [resultURL]
	 * <p>
	 * directory is the base directory of the StoreChecker, lastStoreChecked
	 * is the number of the last store checked. If directory
	 * is set, criteria configuration files must be in a subdirectory named criteria.
	 * Results are written to a subdirectory named results. When StoreChecker checks
	 * a store, it creates an HTML file and some text files containing the results
	 * of its checks.
	 * <p>
	 */
	public static void main(String[] args) {

		// One argument uses the base directory plus "/results/" as the result URL and 0 as the
		// last store; two arguments add the last store; three also give the URL. A non-numeric
		// store number is caught and printed.
		try {
			int lastStoreChecked = 0;

			if (args.length == 1) {
				startAutoBuild(args[0], lastStoreChecked, args[0] + "/results/");
			}
			else if (args.length == 2) {
				lastStoreChecked = Integer.parseInt(args[1]);
				startAutoBuild(args[0], lastStoreChecked, args[0] + "/results/");
			} else if (args.length == 3) {
				lastStoreChecked = Integer.parseInt(args[1]);
				startAutoBuild(args[0], lastStoreChecked, args[2]);
			} else {
				System.out.println("Command was not recoginzed.");
				System.out.println("Usage: StoreChecker directory" + " lastStoreChecked");
				return;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
