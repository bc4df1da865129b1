package gov.velvetro.controls.applications.osda;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** A not so generalized class that encapsulates the data returned by the
	D44 servlet.
	This class fetches, interprets, stores, and manipulates the data it gets
	from the fetchOnLineData() method.
*/
public class D44Variable {

	/** The auto DB log servlet */
	private static final String D44URL =
			"http://logger.example/D44/api";
	/** The error message for servlet problems */
	private static final String SERVLET_ERROR =
			"Could not read the data from the servlet.";
	/** The regular expression that descibes an array device */
	private static final Pattern ARRAY_PATTERN = Pattern.compile("^([A-Z]:\\w{1,6})\\[(\\d+):(\\d+)\\]$", Pattern.CASE_INSENSITIVE);


	private String name;
	private String node;
	private TimeNValue[][] table;
	private Date start;
	private Date end;
	private org.jdom.output.XMLOutputter xmlout;

	/** a local reference to the utility class */
	private Utilities utils = new Utilities();

	private boolean empty = true;
	private boolean anArray = false;
	private boolean displayErrorMessage = true;
	private int numElements = 0, numValues = 0;



	private String debugDir = "C:/SDA/test/D44/example/";
	private int firstIndex = 0, lastIndex = 0;
	private boolean debug = false;
	private boolean offLine =false;
	private int[] numValuesForIndex;
	private String offLineFile = "C:/SDA/test/D44/example/reply.xml";


	private DBError dbError = new DBError();
	private List errorList = new ArrayList();

	/** The time accumulator for fetching data */
	private static long acc = 0;
	/** The number of requests counter */
	private static int nReq = 0;
	/** The number of errors counter */
	private static int errorsCount = 0;


	/** Reset the counter that accumulates the ticks to get data */
	public static void resetAccumulatedTime() { acc = 0; }
	/** @return the accumulated ticks used in getting data */
	public static long getAccumulatedTime() { return acc; }
	/** @return the number of requests made since declaration or since
			resetNumberOfReqeustse() was called */
	public static int getNumberOfReqeusts() { return nReq; }
	/** Reset the counter that counts the number of times the servlets has been
			accessed to get data */
	public static void resetNumberOfReqeustse() { nReq = 0; }
	/** Reset the counter */
	public static void resetErrorCount() { errorsCount = 0; }
	/** accessor for the error count */
	public static int getErrorCount() { return errorsCount; }


	/** @return the DBError object for this class.
	*/
	public DBError getError() {return dbError;}

	/** used to see if an error has occured during a dbcall */
	public boolean hasError() {return dbError.foundError();}
	public boolean servletProblem() {
		if (!hasError())
			return false;
		else {
			// True only when the message is exactly SERVLET_ERROR.
			if (dbError.getACNetError().equals(SERVLET_ERROR))
				return true;
			else
				return false;
		}
	}// servletProblem

	/** put error in the dbError obj
	*/
	public void putErrorInVar(String msg) {
		// Replaces the whole error object, so only the most recent message is kept.
		DBError tmp = new DBError();
		tmp.setACNetError(msg);
		tmp.setError(true);

		this.dbError = tmp;
	}// putError


	/** Set the debug flag to true to print the request sent to the servlet */
	public void setDebug (boolean dbg) {
		this.debug = dbg;
	}
	/** Set the offline flag to true to fetch the log data from a file */
	public void setOffline (boolean dbg) {
		this.offLine = dbg;
	}
	/** Hides/Shows all error messages, used to prevent display of messages
		about plots going out of bounds. */
	public void verbose (boolean flg) {this.displayErrorMessage = flg;}
	/** Return the directory that the logs are kept if debug is used. */
	public String getDebugDir() {return debugDir;}
	/** Return the first index */
	public int getFirstIndex() {return firstIndex;}
	/** Return the last index */
	public int getLastIndex() {return lastIndex;}
	/** Set the directory where the logs are kept if debug is used. */
	public void setDebugDir(String dir) {
		File tmpdir = new File(dir);
		// A path that is not an existing directory leaves the previous debugDir in place.
		if (!tmpdir.isDirectory()) {
			System.out.println("ERROR in setDebugDir, the directory " +
				dir + " does not exists");
		} else {
			debugDir = dir;
		}
	}
	/** Set the file that contains the offline log data. */
	public void setOffLineFile(String offLineFile) {
		this.offLineFile = offLineFile;
	}
	public boolean isEmpty () {return empty;}
	public boolean isArray() {return anArray;}
	public int getNumberOfValues() {
		// For arrays this only prints a warning and still returns numValues.
		if (isArray()) {
			System.out.println("ERROR in getNumberOfValues: This is an array variable");
			System.out.println("The number of values varies for each array index");
			System.out.println("Use the method getNumberOfValues(index)");
		}
		return numValues;
	}
	/** Return the number of values for the array */
	public int getNumberOfValues(int index) {
		if (!isArray()) return numValues;
		else return numValuesForIndex[index];
	}

	public int getNumberOfElements() {return numElements;}

	public String getName() {return name;}

	public String getNode() {return node;}

	public Date getStart() {return start;}

	public Date getEnd() {return end;}

	/** Get the time table */
	private TimeNValue[][] getTable() {return table;}

	public D44Variable() {
		xmlout = utils.allocateXMLBuffer();
	}


	/** Return the absolute time for the index1 and index2 not relative */
	public long getTime (int index1, int index2) {
		if (outOfBounds(index1, index2))
			return 0;
		else
			return table[index1][index2].time;
	}

	/** Return the absolute time for the index1 and index2 not relative */
	public double getDTime (int index1, int index2) {
		if (outOfBounds(index1, index2))
			return (double) 0;
		else
			return table[index1][index2].time_d;
	}

	/** Return the absolute time for the index1 from the first index
		not relative
	*/
	public long getTime (int index1) {
		if (outOfBounds(0, index1))
			return 0;
		else
			return table[0][index1].time;
	}

	/** Return the absolute time for the index1 from the first index
		not relative
	*/
	public double getDTime (int index1) {
		if (outOfBounds(0, index1))
			return (double) 0;
		else
			return table[0][index1].time_d;
	}

	/** return the time of the array from start in time arrays.
		Return time is in milliseconds.
		If out of bounds it will throw a OutOfBoundsException.
	*/
	public long getRelativeTime(int index1, int index2) {
		if (outOfBounds(index1, index2)) return 0;
		// The base is the first sample of the same row. For example, times 5000 and 5250 give 250
		// for index2 = 1.
		long base = table[index1][0].time;

		return table[index1][index2].time - base;
	}

	/** return the time of the array from start in time arrays.
		Return time is in milliseconds.
		If out of bounds it will throw a OutOfBoundsException.
	*/
	public double getRelativeDTime(int index1, int index2) {
		if (outOfBounds(index1, index2)) return (double) 0;
		double base = table[index1][0].time_d;

		return table[index1][index2].time_d - base;
	}

	/** return the time of the array. Return time is in milliseconds.
		If out of bounds it will throw a OutOfBoundsException.
	*/
	public long getRelativeTime(int index1) {
		return getRelativeTime(0, index1);
	}

	/** return the time of the array. Return time is in milliseconds.
		If out of bounds it will throw a OutOfBoundsException.
	*/
	public double getRelativeDTime(int index1) {
		return getRelativeDTime(0, index1);
	}

	/** returns an [][] array of times (in milliseconds) for all of the
		times for a variable. If it is not an array, as in this case,
		the first [] in the table of values is optimally zero.
	*/
	public long[][] getAllTimes () {
		// Needs numValuesForIndex to have numElements entries. Rows outside firstIndex..lastIndex
		// keep their zero entries.
		long[][] tmpTime = new long[numElements][0];
		for (int i = 0; i < numElements; i++) {
			tmpTime[i] = new long[numValuesForIndex[i]];
		}
		for (int i1 = firstIndex; i1 <= lastIndex; i1++) {
			for (int i2 = 0; i2 < table[i1].length; i2++) {
				tmpTime[i1][i2] = table[i1][i2].time;
			}
		}
		return tmpTime;
	}

	/** returns an [][] array of times (in milliseconds) for all of the
		times for a variable. If it is not an array, as in this case,
		the first [] in the table of values is optimally zero.
	*/
	public double[][] getAllDTimes () {
		double[][] tmpTime = new double[numElements][0];
		for (int i = 0; i < numElements; i++) {
			tmpTime[i] = new double[numValuesForIndex[i]];
		}
		for (int i1 = firstIndex; i1 <= lastIndex; i1++) {
			for (int i2 = 0; i2 < table[i1].length; i2++) {
				tmpTime[i1][i2] = table[i1][i2].time_d;
			}
		}
		return tmpTime;
	}

	/** returns an [] array of the times for a index1 value.
		If it is an array then it will return the times for the
		array index.
	*/
	public long[] getAllTimes(int index1) {
		// Builds the whole time table and then returns one row.
		if (!outOfBounds(index1, 0))
			return getAllTimes()[index1];
		else
			return null;
	}

	/** returns an [] array of the times for a index1 value.
		If it is an array then it will return the times for the
		array index.
	*/
	public double[] getAllDTimes(int index1) {
		if (!outOfBounds(index1, 0))
			return getAllDTimes()[index1];
		else
			return null;
	}

	/** returns the value for the passed in value.
		TODO not implemented fully.
	*/
	public double getValueNearTime(long time) {
		// The nearest time found is then looked up by exact match in row 0.
		return getOneValue(getTimeNearTime(time));
	}

	/** returns the value for the passed in array and value.
		TODO not implemented fully.
	*/
	public double getValueNearTime(int index, long time) {
		return getOneValue(index, getTimeNearTime(index, time, 0));
	}

	/** returns the nearest time to the passed in value.
		It assumes the value was for index2 = 0
	*/
	public long getTimeNearTime(long time) {
		return getTimeNearTime(0, time, 0);
	}

	/** returns the nearest time to the passed in value.
		The index2 value is assumed to have been 0.
		Presently the time resolution is UNIX style (seconds).
	*/
	public long getTimeNearTime(int index1, long time) {
		return getTimeNearTime (index1, time, 0);
	}

	/** returns the nearest time to the passed in value.
		Since usually an order of time points is given we can easily
		take a hint on the first index into the time array.
	*/
	public long getTimeNearTime(int index1, long time, int index2) {
		if (outOfBounds(index1, 0)) return 0;

		// the number of points for the times
		int n,mid,nn;
		int low,high;
		boolean ascnd = true;

		// Divides by 1000 before the comparisons, so the target is in seconds while the entries in
		// times keep the unit they were stored in.
		time = time/1000; 	// get the unix time (remove mantissa)

		long[] times = getAllTimes(index1);
		n = times.length;

		// check to see what "direction" the data times are aligned
		nn = n - 1;
		// The direction is judged from the two end points only. Equal first and last times count
		// as ascending.
		if (times[nn] < times[0]) ascnd = false;

		// taken care of by the search but it might as well exit here
		if (ascnd && (time < times[0])) return times[0];
		if (!ascnd && (time < times[times.length - 1]))
			return times[times.length - 1];
		if (ascnd && (time > times[times.length - 1]))
			return times[times.length - 1];
		if (!ascnd && (time > times[0])) return times[0];

		// Hunt and bisection search: finds low such that time is between
		// times[low] and times[low+1]. times must be monotonic, either
		// decreasing or increasing.
		//
		// index2 is the hint and not required

		low = -1;
		high = n;

		// The hint is used only when it falls within 0..n-1. Otherwise the bisection below starts
		// from the full bracket, with low = -1 and high = n.
		if ((index2 >= 0) && (index2 <= n-1)) {
			int inc = 1;
			low = index2;

			if (((time >= times[index2]) && ascnd)) {
				// Hunt up:
				if (index2 == n-1) return index2;
				high = index2 + 1;
				while ((time >= times[high]) && ascnd) {
					low = high;
					// The hunt step doubles each round. From hint 3 the upper bound tries 4, 6,
					// 10, 18, and so on, and is clamped to n once it passes n - 1.
					inc += inc;
					high = low + inc;
					if (high > (n-1)) {
						high = n;
						break;
					}
				}
			} else {
				// Hunt down:
				if (index2 == 0) return -1;
				high = low--;
				while ((time < times[low]) && ascnd) {
					high = low;
					inc += inc;
					// Once the doubled step reaches the current high, the lower bound drops to -1
					// and the whole lower part is left to the bisection.
					if (inc >= high) {
						low = -1;
						break;
					} else {
						low = high - inc;
					}
				}
			}
		}

		// The loop ends when low and high are adjacent. For ascending times, low stays on an entry
		// not later than the target, or at -1, and high stays on a later entry, or at n.
		while (high - low != 1) {
			// low is never below -1 and high is at least low + 2 here, so the sum is not negative
			// and the shift halves it. For example, low = -1 and high = 1 gives 0.
			mid = (high + low) >> 1;
			if ((time >= times[mid]) && ascnd)
				low = mid;
			else
				high = mid;
		}

		// An exact match on the last time selects n - 2, and an exact match on the first time
		// selects 0. These checks run last, so they override the search result.
		if (time == times[n-1]) low = n - 2;
		if (time == times[0]) low = 0;

		// Returns a time from the row, not its position.
		return times[low];

	} // getTimeNearTime

	/** return the value at the passed index for the given time */
	public double getOneValue(int index1, long time) {
		if (outOfBounds(index1, 0)) return 0;
		// TODO There may be a way to compute which index is the one but I'm
		// not sure becasue I don't know the increments for the values
		// There might be a way to find the nearest time using the previous
		// algorithim and then guess at the proper index.
		for (int i = 0; i < table[index1].length; i++) {
			// Matches only an exact time and returns the first such sample in row order. It
			// returns 0 when there is no match.
			if (table[index1][i].time == time) return table[index1][i].value;
		}
		return 0.0;
	}

	/** return the value for the passed in time.
		Note, if the time is not found this will return 0
	*/
	public double getOneValue(long time) {
		return getOneValue(0, time);
	}

	/** return the value at the passed index */
	public double getOneValue(int index1, int index2) {
		if (outOfBounds(index1, index2)) return (double) 0;
		return table[index1][index2].value;
	}

	public double getOneValue(int index1) {
		return getOneValue(0, index1);
	}

	/** returns an [][] array of values for a variable. If it is not an array,
		as in this case, the first [] in the table of values is optimally zero.
	*/
	public double[][] getAllValues() {
		double[][] valms = new double[numElements][0];
		for (int i = 0; i < numElements; i++) {
			valms[i] = new double[numValuesForIndex[i]];
		}
		for (int i1 = 0; i1 < numElements; i1++) {
			for (int i2 = 0; i2 < table[i1].length; i2++) {
				valms[i1][i2] = table[i1][i2].value;
			}
		}
		return valms;
	}

	/** returns a [] array of values for a given index value.
		If it is an array then it will return only those values for the
		array index.
	*/
	public double[] getAllValues(int index1) {
		double[] valms = new double[numValuesForIndex[index1]];
		for (int i2 = 0; i2 < table[index1].length; i2++) {
			valms[i2] = table[index1][i2].value;
		}
		return valms;
	}


	/** Connect to the servlet and retrieve the log data.
		@throws Exception if the data cannot be read.
		@throws OsdaD44Exception  Determine an error occured in this routine.
		@return true when the data has been fetched
	*/
	public boolean fetchOnLineData (Date st,Date en, String dev, String nod)
		throws Exception {

		// Every exit that updates acc adds the milliseconds since this point. The counters are
		// static, so they add up across all instances.
		long tic = System.currentTimeMillis(); // Accumulate time requires
			nReq++;

		// Equal start and end dates pass, because after() is strict. A rejected call changes only
		// dbError and the counters, not name, node or table.
		if (st.after(en)) {
			System.out.println("Start must be before end date, s: " + st + ", e: " + en);
			Thread.dumpStack();
			putErrorInVar("Start date is after end date.");
			errorsCount++;
			throw new OsdaD44Exception("Start date is after end date.");
		}
		// The error state and the empty flag are reset on each call, so hasError() and isEmpty()
		// describe this fetch only.
		name = dev;
		empty = true;
		dbError = new DBError();
		errorList = new ArrayList();

		// initialize common variables
		node = nod;
		start = st;
		end = en;

		boolean fetchDataFromOnLine = false;

		// Inside the firewall FastData is tried first. Any exception it throws switches to the
		// servlet path below, so both sources can run in one call.
		if (Utilities.isInsideFireWall()) {
			Matcher mtch = ARRAY_PATTERN.matcher(dev);
			if (mtch.matches()) {
				anArray = true;
				firstIndex = Integer.parseInt(mtch.group(2));
				lastIndex = Integer.parseInt(mtch.group(3));
				// Rows are indexed by the real array index, not by an offset from firstIndex. For
				// example, [2:5] gives 6 rows, and rows 0 and 1 are never filled.
				numElements = lastIndex + 1;
			} else
				numElements = 1;


			try {
				FastData fdata = new FastData();
				List[] lists = fdata.fetchDLPData(start, end, name, node, null);
				putData(lists);
			} catch (Exception e) {
				// fall back to the servlet
				fetchDataFromOnLine = true;
			}
		}

		if (!Utilities.isInsideFireWall() || fetchDataFromOnLine) {

			if (name.indexOf("[") > -1) {
				// Marks an array only when a colon follows the first "[". For example, "T:X[0:3]"
				// gives true and "T:X[2]" gives false. A name without "[" leaves the flag as it
				// was.
				anArray = name.substring(name.indexOf("[")).indexOf(":") > -1;
			}

			InputStream is = null;

			if (!offLine) {
				// The times are sent as epoch milliseconds from Date.getTime(). zip="true" asks
				// for a gzip reply, which is why the reply stream is wrapped in GZIPInputStream.
				StringBuffer sb =
					new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<request type=\"D44\" zip=\"true\">\n<start_time>");
				sb.append(start.getTime());
				sb.append("</start_time>\n<stop_time>");
				sb.append(end.getTime());
				sb.append("</stop_time>");
				sb.append("<device name=\"");
				sb.append(name);
				sb.append("\"/>\n<node name=");
				sb.append("\"").append(node).append("\"/>\n");
				sb.append("</request>");
				if (debug)
					System.out.println(sb);
				// HttpURLConnection reports a 404 reply as FileNotFoundException. Recording
				// SERVLET_ERROR first makes servletProblem() return true for the caller.
				try {
					URL urlStr = new URL(D44URL);
					HttpURLConnection dbcon = (HttpURLConnection) urlStr.openConnection();
					dbcon.setDoInput(true);
					dbcon.setDoOutput(true);
					dbcon.connect();
					OutputStream out = dbcon.getOutputStream();
					out.write(sb.toString().getBytes());
					out.close();
					is = new GZIPInputStream(dbcon.getInputStream());
				// TODO - make these better - this is the second ocurance of this
				// catch.
				} catch (FileNotFoundException e) {
					// Put an error in the table
					putErrorInVar(SERVLET_ERROR);
					// for now re-throw it
					throw e;
				}
			} else {
				// The offline file is read as plain XML, without gunzip.
				try {
					is = new FileInputStream(offLineFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Accumulate time
					acc = acc + (System.currentTimeMillis() - tic);
					throw e;
				}
			}


			MyHandler handler = new MyHandler();
			SAXParser parser;
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// External general and parameter entities are turned off, so the reply cannot pull
				// in outside files or URLs during parsing.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser = factory.newSAXParser();
				// The table is filled by the handler's endDocument() through putData(), so it
				// changes only when the document parses to the end.
				parser.parse(is, handler);
				is.close();
			} catch (IOException e) {
				// Accumulate time
				acc = acc + (System.currentTimeMillis() - tic);
				errorsCount++;
				putErrorInVar(SERVLET_ERROR);
				throw e;
			} catch (ParserConfigurationException e) {
				// Accumulate time
				acc = acc + (System.currentTimeMillis() - tic);
				errorsCount++;
				putErrorInVar(SERVLET_ERROR);
				throw e;
			} catch (SAXException e) {
				// Accumulate time
				acc = acc + (System.currentTimeMillis() - tic);
				errorsCount++;
				putErrorInVar(SERVLET_ERROR);
				throw e;
			}
		}

		// Besides fetch failures, hasError() also picks up an invalid timestamp or value seen by
		// the handler, and an empty single-device result from putData. In those cases the fetch
		// throws OsdaD44Exception even though the table was filled.
		if (hasError()) {
			String errMsg = this.getError().getACNetError();
			// Accumulate time
			acc = acc + (System.currentTimeMillis() - tic);
			errorsCount++;
			throw new OsdaD44Exception(errMsg);
		}

		// Accumulate time requires
		acc = acc + (System.currentTimeMillis() - tic);
		return true;
	}// fetchOnLineData


	/** Connect to the servlet and retrieve the log data for the given event.
		@throws Exception if the data cannot be read.
		@throws OsdaD44Exception  Determine an error occured in this routine.
		@return true when the data has been fetched
	*/
	public boolean fetchOnLineData (Date st,Date en, String dev, String nod, String evt)
		throws Exception {

		long tic = System.currentTimeMillis(); // Accumulate time requires
			nReq++;

		if (st.after(en)) {
			System.out.println("Start must be before end date.");
			putErrorInVar("Start date is after end date.");
			errorsCount++;
			throw new OsdaD44Exception("Start date is after end date.");
		}
		name = dev;
		empty = true;
		dbError = new DBError();
		errorList = new ArrayList();

		// initialize common variables
		node = nod;
		start = st;
		end = en;

		boolean fetchDataFromOnLine = false;

		if (Utilities.isInsideFireWall()) {
			String event = evt;

			Matcher mtch = ARRAY_PATTERN.matcher(dev);
			if (mtch.matches()) {
				anArray = true;
				firstIndex = Integer.parseInt(mtch.group(2));
				lastIndex = Integer.parseInt(mtch.group(3));
				numElements = lastIndex + 1;
			} else
				numElements = 1;


			try {
				FastData fdata = new FastData();
				List[] lists = fdata.fetchDLPData(start, end, name, node, event);
				putData(lists);
			} catch (Exception e) {
				// fall back to the servlet
				fetchDataFromOnLine = true;
			}
		}

		if (!Utilities.isInsideFireWall() || fetchDataFromOnLine) {

			if (name.indexOf("[") > -1) {
				anArray = name.substring(name.indexOf("[")).indexOf(":") > -1;
			}

			InputStream is = null;

			if (!offLine) {
				StringBuffer sb =
					new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<request type=\"D44\" zip=\"true\">\n<start_time>");
				sb.append(start.getTime());
				sb.append("</start_time>\n<stop_time>");
				sb.append(end.getTime());
				sb.append("</stop_time>");
				sb.append("<device name=\"");
				sb.append(name);
				sb.append("\"/>\n<node name=");
				sb.append("\"").append(node).append("\"  event =\"");
				sb.append(evt).append("\"/>\n");
				sb.append("</request>");
				System.out.println(sb);

				try {
					URL urlStr = new URL(D44URL);
					HttpURLConnection dbcon = (HttpURLConnection) urlStr.openConnection();
					dbcon.setDoInput(true);
					dbcon.setDoOutput(true);
					dbcon.connect();
					OutputStream out = dbcon.getOutputStream();
					out.write(sb.toString().getBytes());
					out.close();
					is = new GZIPInputStream(dbcon.getInputStream());
				// TODO - make these better - this is the second ocurance of this
				// catch.
				} catch (FileNotFoundException e) {
					// Put an error in the table
					putErrorInVar(SERVLET_ERROR);
					throw e;
				}
			} else {
				try {
					is = new FileInputStream(offLineFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// Accumulate time
					acc = acc + (System.currentTimeMillis() - tic);
					throw e;
				}
			}


			MyHandler handler = new MyHandler();
			SAXParser parser;
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser = factory.newSAXParser();
				parser.parse(is, handler);
				is.close();
			} catch (IOException e) {
				// Accumulate time
				acc = acc + (System.currentTimeMillis() - tic);
				errorsCount++;
				putErrorInVar(SERVLET_ERROR);
				throw e;
			} catch (ParserConfigurationException e) {
				// Accumulate time
				acc = acc + (System.currentTimeMillis() - tic);
				errorsCount++;
				putErrorInVar(SERVLET_ERROR);
				throw e;
			} catch (SAXException e) {
				// Accumulate time
				acc = acc + (System.currentTimeMillis() - tic);
				errorsCount++;
				putErrorInVar(SERVLET_ERROR);
				throw e;
			}
		}

		if (hasError()) {
			String errMsg = this.getError().getACNetError();
			// Accumulate time
			acc = acc + (System.currentTimeMillis() - tic);
			errorsCount++;
			throw new OsdaD44Exception(errMsg);
		}

		// Accumulate time requires
		acc = acc + (System.currentTimeMillis() - tic);
		return true;
	}// fetchOnLineData



	/**
	 * Counts samples per "index" attribute, then sizes each row to its count. Every index must lie
	 * in 0..numElements - 1.
	 */
	private void getArraySizes(List items) {
		numValuesForIndex = new int[numElements];

		int lastIndexValue = -1;
		int currentIndexValue = -1;
		int cnt = 0;
		for (Iterator td = items.iterator(); td.hasNext();) {
			Element element = (Element) td.next();
			int value = Integer.parseInt(element.getAttributeValue("index"));
			numValuesForIndex[value]++;
		}

		table = new TimeNValue[numValuesForIndex.length][1];
		for (int i = 0; i < numValuesForIndex.length; i++) {
			table[i] = new TimeNValue[numValuesForIndex[i]];
		}
	}

	/** Does a simple order by time can will not worry about timestamps */
	private void sortByTime(TimeNValue[] array) {
		// protect for times that are the same
		List sortList = new ArrayList();
		// Needs at least one element, since array[0] is read before the loop.
		sortList.add(0, array[0]);
		long value = array[0].time;
		for (int i = 1; i < array.length; i++) {
			int in = 0;
			long value1 = array[i].time;
			TimeNValue[] temp = null;
			// find the correct insertion spot - upper bound
			for (Iterator td = sortList.iterator(); td.hasNext();) {
				TimeNValue element = (TimeNValue) td.next();
				value = element.time;
				// Advancing past equal times inserts after them, so samples with the same time
				// keep their input order.
				if (value1 >= value)
					in++;
				else {
					break;
				}
			}
			sortList.add(in,array[i]);
		}

		for (int i = 0; i < array.length; i++) {
			array[i] = (TimeNValue) sortList.get(i);
		}

	}// sortByTime

	/** Print the table of values and times that was downloaded using the
		given routine. If the empty string is passed rather then a file name
		then System.out will be used. Do note that System.out can be set to
		a file stream.
	*/
	public void printTable(String file, boolean rel) {
		PrintStream out = System.out;

		try {
			// An empty name writes to System.out. Any other name creates or overwrites that file.
			if (!file.equals("")) {
				File tmpFille = new File(file);
				out = new PrintStream(new FileOutputStream(tmpFille));
			}
		} catch (Exception e) {
			System.out.println("File : " + file + " could not be created.");
			return;
		}

		if (rel)
			out.println("Index \t Rel. Time\t\t" + getName() + " " + getNode() );
		else
			out.println("Index \t Abs. Time\t\t" + getName() + " " + getNode() );
		double base = 0;
		if (isArray()) {
			// For arrays the base is the first row in firstIndex..lastIndex whose first time is
			// not 0.
			for (int i1 = firstIndex; i1 <= lastIndex; i1++) {
				if (getNumberOfValues(i1) > 0 && getTime(i1, 0) != 0) {
					base = getTime(i1, 0);
					break;
				}
			}
			for (int i1 = firstIndex; i1 <= lastIndex; i1++) {
				for (int i2 = 0; i2 < getNumberOfValues(i1); i2++) {
					double time = table[i1][i2].time_d;
					if (rel)
						out.println(i1 + "\t" + (time-base) + "\t\t" + table[i1][i2].value);
					else
						out.println(i1 + "\t" + time + "\t\t" + table[i1][i2].value);
				}
			}
		} else {
			base = (double) getTime(0, 0);
			for (int i = 0 ; i < getNumberOfValues(); i ++) {
				double time = table[0][i].time_d;
				if (rel)
					out.println(i + "\t" + (time-base) + "\t\t" + table[0][i].value);
				else
					out.println(i + "\t" + time + "\t\t" + table[0][i].value);
			}
		}
	}

	/** check to see if the requested index is out of bounds. If it is then
		throw a OutOfBoundsException.
	*/
	private boolean outOfBounds(int index1, int index2) {
		// Never returns true. An index1 outside firstIndex..lastIndex, or an index2 past the
		// values held for that row, throws OutOfBoundsException. displayErrorMessage only controls
		// the printout.
		if ((index1 < firstIndex) || (index1 > lastIndex)) {
			if (displayErrorMessage) {
				System.out.println("   ERROR: in " + getName() +
					" the index " + index1 + " is out of bounds.");
			}
			throw new OutOfBoundsException("In " + getName() +
				" the index " + index1 + " is out of bounds.");
		}

		int cnt = 0;
		if (isArray()) {
			cnt = numValuesForIndex[index1];
		} else
			cnt = numValues;

		// For arrays the value count is per row, taken from numValuesForIndex. For a single device
		// it is numValues.
		if ((index1 >= numElements) || (index2 >= cnt)) {
			if (displayErrorMessage) {
				System.out.println("   ERROR: in " + getName() +
					" There is no value at index: " + index1 + ", " + index2);
			}
			throw new OutOfBoundsException("In " + getName() +
			" the index " + index1 + ", " + index2 + " is out of bounds.");
		}

		return false;
	}


// Actual SAX parser that just gathers the data from the XML file this needs
// a little work so that it can handle relative and absolute time conversions

	private class MyHandler extends DefaultHandler {
		private StringBuffer sb = null;
		private Long date = null;
		private int index = -1;
		private List[] tempTable = null;

		public void startElement(String namespaceURI, String localName,
                    String qName, Attributes atts) {
			if ("device".equals(qName)) {
				if (isArray()){
					// determine if it is indeed an array if so parse out the
					// bounds
					int index_1 = 0, index_2 = 0;
					// Reads the bounds from the device name the same way the regex does. The name
					// must contain "[", ":" and "]", or a parse exception is thrown.
					String num1 = name.substring(name.indexOf("["));
					String num2 = num1.substring(num1.indexOf(":")+1, num1.indexOf("]"));
					num1 = num1.substring(num1.indexOf("[") + 1, num1.indexOf(":"));
					firstIndex = Integer.parseInt(num1);
					lastIndex = Integer.parseInt(num2);
					index_1 = lastIndex - firstIndex + 1;
					numElements = lastIndex + 1;
					tempTable = new List[numElements];
					for (int i = 0; i < tempTable.length; i++) {
						tempTable[i] = new ArrayList();
					}
				} else {
					numElements = 1;
					tempTable = new List[1];
					tempTable[0] = new ArrayList();
				}
			} else if ("value".equals(qName)) {
				if (isArray())
					index = Integer.parseInt(atts.getValue("index"));
				else
					index = 0;

				// Assume that the time is always in milliseconds
				date = new Long(0);
				try {
					// ts is parsed as a double and truncated to a long. For example,
					// "1376816400123.7" becomes 1376816400123.
					Double tdbl = new Double(atts.getValue("ts"));
					date = new Long(tdbl.longValue());
				} catch (NumberFormatException nfe) {
					System.out.println("Found an invalid time stamp, set to 0");
					putErrorInVar("Found an invalid time stamp, set to 0");
					// A null date makes endElement drop this sample, while the error stays
					// recorded.
					date = null;
				}

				sb = new StringBuffer();
			}
		}// startElement

        /**
         * The parser may deliver one element's text in several calls, so the pieces are appended.
         */
        public void characters(char[] buf, int offset, int len) {
			if (sb != null)
				sb.append(buf, offset, len);
		}

        public void endElement(String namespaceURI, String localName, String qName) {
			if ("value".equals(qName)) {
				// TODO Try to recover and not read in a bad date
				// convert it to a nubmer
				String tmpStr = sb.toString().trim();
				// Text that does not parse leaves 0.0, and that sample is still stored, with the
				// error recorded.
				Double dd = new Double(0.0);
				try {
					dd = new Double(tmpStr);
				} catch (NumberFormatException nfe) {
					System.out.println("Found an invalid value, set to 0");
					putErrorInVar("Found an invalid value, set to 0");
				}
				// if an array this was read in with the start Doc so the indexes
				// are proper
				if (isArray()) {
					if (index != -1 && date != null && dd != null) {
						tempTable[index].add(new TimeNValue(date.longValue(), dd.doubleValue()));
						empty = false;
					}
				} else if (date != null && dd != null) {
					tempTable[0].add(new TimeNValue(date.longValue(), dd.doubleValue()));
					empty = false;
				}

			}
			// The per-value state is cleared after every end tag, so text outside a value element
			// is not collected.
			sb = null;
			date = null;
			index = -1;
		}

		public void endDocument() {
			// put the temp list in the table
			putData(tempTable);
		}


	}// MyHandler

	/** Puts the data into the table */
	private void putData(List[] listTable) {
		// The array flag is recomputed from the row count. A result with only one list is stored
		// as a single device, even if the name carries a range.
		anArray = listTable.length > 1;

		if (isArray()) {
			table = new TimeNValue[listTable.length][1];
			// trying to get the array into a 2d array
			numValuesForIndex = new int[listTable.length];
			for (int i1 = 0; i1 < table.length; i1++) {
				numValuesForIndex[i1] = listTable[i1].size();
				table[i1] = new TimeNValue[numValuesForIndex[i1]];
				if (table[i1].length > 0) empty = false;
				for (int i2 = 0; i2 < table[i1].length; i2++) {
					table[i1][i2] = (TimeNValue) listTable[i1].get(i2);
				}
				// The source lists are emptied after copying, so the table is the only holder of
				// the samples.
				listTable[i1].clear();
			}
		} else {
			numValuesForIndex = new int[1];
			numValuesForIndex[0] = listTable[0].size();
			numValues = listTable[0].size();
			// Only the single-device path records an error for an empty result. An array with all
			// rows empty stays empty without an error.
			table = new TimeNValue[1][listTable[0].size()];
			// hopefully no one will see errors for message log events
			if (table[0].length == 0)
			putErrorInVar("No values for " + name + " between " + start + " and " + end);
			if (table[0].length > 0) empty = false;
			for (int i2 = 0; i2 < table[0].length; i2++) {
				table[0][i2] = (TimeNValue) listTable[0].get(i2);
			}
			listTable[0].clear();
		}

		// TODO Use hashtables for each index
		// try to limit the number of values
	}


	/** for testing only */
	public static void main(String[] args) {
		SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss (SSS)");
		D44Variable variable = new D44Variable();
		new D44Variable();
		try {
			Date startDate;
			Date endDate;
			startDate = fmt.parse("08/18/2013 4:00:00 (000)");
			endDate = fmt.parse("08/18/2013 14:30:00 (000)");
			long tic;
			tic = System.currentTimeMillis();
			variable.setDebug(true);
			variable.setDebugDir("C:/SDA/test/D44/current/");
			variable.setOffline(false);
			variable.setOffLineFile("C:/SDA/test/D44/current/reply.xml");
			variable.fetchOnLineData(startDate, endDate, "t:ha13", "Arkiv");
			System.out.println("SAX - " + (System.currentTimeMillis() - tic));
			tic = System.currentTimeMillis();
			System.out.println(tic);
			if (variable.isEmpty()) {
				System.out.println("Found no data for " + variable.getName());
				return;
			}
			if (variable.hasError()) {
				System.out.println("Error is: " + variable.getError().getACNetError());
				return;
			}
			System.out.println("The first value, array index 1 is: " + variable.getOneValue(0,0));
			System.out.println("The time of the first value is: " + variable.getDTime(0,0));
			System.out.println("The relative time of the first value is: " + variable.getRelativeDTime(0,0));
			System.out.println("The second value, array index 1 is: " + variable.getOneValue(0,1));
			System.out.println("The time of the second value is: " + variable.getDTime(0,1));
			System.out.println("The relative time of the second value is: " + variable.getRelativeDTime(0,1));
			System.out.println("The third value, array index 1 is: " + variable.getOneValue(0,2));
			System.out.println("The time of the third value is: " + variable.getDTime(0,2));
			System.out.println("The relative time of the third value is: " + variable.getRelativeDTime(0,2));

			variable.printTable("", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}// class
