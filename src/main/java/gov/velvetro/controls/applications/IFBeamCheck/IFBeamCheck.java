/*
 * Fetches three beam-data time series as CSV over HTTPS, plus the event time stamps from a logger,
 * for one time range, and checks each event against the series. getIFBeamData builds the query and
 * parses the reply into a TreeMap keyed by time stamp. checkTimes looks for samples in each map
 * within a small window around each event. main picks the range, fetches the data, then runs
 * checkTimes, checkTimesSort or both, as set by the check and sort flags. The match counter and
 * the print budget are static, so they add up over every call in one run.
 */
package gov.velvetro.controls.applications.IFBeamCheck;

import gov.velvetro.controls.tools.dio.MatlabLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NavigableMap;
import java.util.TreeMap;

public class IFBeamCheck {

	private static String ifBeamNode = "ifbeam-data.example";
	private static int ifBeamPort = 9443;
	/**
	 * Connect timeout in milliseconds (two minutes); no read timeout is set.
	 */
	private static int NODE_TIMEOUT = 120000;

	private static String event = "A9";

	/**
	 * Built once, at class load, from the event code in lower case.
	 */
	private static String queryPart1 = "ifbeam/data/data?e=e,"
			+ event.toLowerCase();
	private static String queryPart2 = "&f=csv&ts=&action=Show+variable";

	private static DateFormat formatDay = new SimpleDateFormat("MM/dd/yyyy");
	private static DateFormat formatPrint = new SimpleDateFormat(
			"dd-MMM-yyyy HH:mm:ss.SSS");
	private static DateFormat formatRead = new SimpleDateFormat(
			"MM/dd/yyyy+HH:mm:ss");

	/**
	 * nTgtMatch counts events with at least one sample in the first map; nTotalPrint counts every
	 * call to meteredPrintln, including lines that were suppressed.
	 */
	private static int nTgtMatch = 0;
	private static int nTotalPrint = 0;
	private static final int maxTotalPrint = 250;

	/**
	 * Half-width of the matching window: an event at 1000 ms matches map keys from 990 to 1010,
	 * both ends included.
	 */
	private static long maxTimediff = 10; // milliseconds

	private static boolean check = true;
	private static boolean sort = false;

	/**
	 * Requests one variable over the given range, with start and end already formatted as
	 * MM/dd/yyyy+HH:mm:ss, and returns time stamp to value pairs in ascending time order. A
	 * non-200 status is thrown as HttpException. Connect, timeout and other I/O failures are only
	 * printed. A reply with no charset in its Content-Type gives an empty map.
	 */
	public static TreeMap<Long, Double> getIFBeamData(final String variable,
			final String start, final String end) throws HttpException {

		final StringBuilder sb = new StringBuilder();

		sb.append("https://");
		sb.append(ifBeamNode);
		sb.append(':');
		sb.append(Integer.toString(ifBeamPort));
		sb.append('/');
		sb.append(queryPart1);
		sb.append("&v=" + variable);
		sb.append("&t0=" + start);
		sb.append("&t1=" + end);
		sb.append(queryPart2);
		System.out.println("ifbeam query is: " + sb);

		// setup the url connection
		HttpURLConnection urlConnection = null;

		int responseCode = 0;

		try {
			// Open up a URL connection
			urlConnection = (HttpURLConnection) new URL(sb.toString())
					.openConnection();
			urlConnection.setConnectTimeout(NODE_TIMEOUT);

			urlConnection.connect();

			responseCode = urlConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// connected OK
			} else {
				throw new HttpException(responseCode,
						urlConnection.getResponseMessage());
			}

		} catch (ConnectException ex) {
			System.out.println("Connection exception: " + ex.getMessage());
		} catch (SocketTimeoutException exTimeout) {
			System.out.println("SocketTimeException: " + exTimeout.getMessage());
		} catch (HttpException ex) {
			throw ex;
		} catch (IOException ex) {
			System.out.println("IOException ex: " + ex.getMessage());
		}

		// get charset
		String contentType = urlConnection.getHeaderField("Content-Type");
		String charset = null;

		// Finds the charset parameter after removing spaces: "text/csv; charset=UTF-8" splits into
		// "text/csv" and "charset=UTF-8", which gives "UTF-8".
		for (String param : (contentType == null ? "" : contentType).replace(" ", "").split(";")) {
			if (param.startsWith("charset=")) {
				charset = param.split("=", 2)[1];
				break;
			}
		}

		int lineCount = 0;
		final TreeMap<Long, Double> data = new TreeMap<Long, Double>();

		if (charset != null) {

			BufferedReader br = null;

			try {
				br = new BufferedReader(new InputStreamReader(
						urlConnection.getInputStream(), charset));

				// lineCount counts every line read, so the test below is false only for the first
				// line.
				for (String line; (line = br.readLine()) != null; lineCount++) {
					// skip the CSV header line, then read time stamp and value columns
					if (lineCount > 0) {
						String[] values = line.split(",");

						// Column 3 holds the time stamp and column 5 the value; checkTimes
						// compares these keys with Java millisecond times.
						long timeStamp = Long.parseLong(values[3]);
						double value = Double.parseDouble(values[5]);

						if (variable.startsWith("I:BEAM")) {
						}

						// A repeated time stamp replaces the value stored before it.
						data.put(new Long(timeStamp), new Double(value));
					}
				}
			} catch (IOException ex) {
				System.out.println("IOException reading data: "
						+ ex.getMessage());
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException ex) {
				}
			}
		} else {
			System.out.println("Data is not text");
		}
		return data;
	}

	/**
	 * For each event time, takes the sub-map of each series within ±maxTimediff and uses the
	 * earliest value found. A missing value keeps its sentinel. Events with no match, early events
	 * and events with extra samples are printed.
	 */
	public static void checkTimes(long[] timeStamps, TreeMap<Long, Double> tMap1, TreeMap<Long, Double> tMap2, TreeMap<Long, Double> tMap3, boolean debug) {

		int nPrintA9 = 0;
		long timeA9 = 0;
		for (int i = 0; i < timeStamps.length; i++) {

			timeA9 = timeStamps[i];

			NavigableMap<Long, Double> subMap = tMap1.subMap(new Long(timeA9 - maxTimediff), true, new Long(timeA9 + maxTimediff),
					true);

			Object[] objs = subMap.values().toArray();

			NavigableMap<Long, Double> subMap2 = tMap2.subMap(new Long(timeA9 - maxTimediff), true, new Long(timeA9 + maxTimediff),
					true);

			Object[] objs2 = subMap2.values().toArray();

			NavigableMap<Long, Double> subMap3 = tMap3.subMap(new Long(timeA9 - maxTimediff), true, new Long(timeA9 + maxTimediff),
					true);

			Object[] objs3 = subMap3.values().toArray();

			// Sentinels show which series had no sample in the window.
			double bpmVal = -9999.;
			double hpVal = -8888.;
			int bpVal = -1;

			if (objs.length > 0) {
				bpmVal = ((Double) objs[0]).doubleValue();
				nTgtMatch++;
			}
			if (objs2.length > 0) {
				hpVal = ((Double) objs2[0]).doubleValue();
			}
			if (objs3.length > 0) {
				// The third series is truncated to an int and printed in hex, so a missing sample
				// prints as ffffffff.
				bpVal = ((Double) objs3[0]).intValue();
			}

			// Prints the first 20 events, and any event missing a first-map or third-map sample. A
			// missing second-map sample is printed only when the first value is above 1.0.
			if (debug || nPrintA9 < 20 || (objs.length == 0)
					|| (objs2.length == 0 && bpmVal > 1.0)
					|| (objs3.length == 0)) {
				meteredPrintln(formatPrint.format(new Date(timeA9)) + ": " + bpmVal
						+ ", " + hpVal + ", " + Integer.toHexString(bpVal));
				nPrintA9++;
			}

			// check for multiple samples
			if (objs.length > 1) {
				Object[] keys = subMap.keySet().toArray();
				System.out.println(formatPrint.format(new Date(timeA9)) + ": ******** multiple sample "
						+ +objs.length);
				for (int ii = 0; ii < objs.length; ii++) {
					long keyTime = ((Long) keys[ii]).longValue();
					meteredPrintln(formatPrint.format(new Date(keyTime)) + " "
							+ objs[ii]);
				}
			}
		}
	}

	/**
	 * Walks the event times and the sorted map keys together, like a merge, advancing whichever
	 * side is earlier. It only prints, and only when debug is set. The first map key is read
	 * before the loop starts, so tMap1 must not be empty.
	 */
	public static void checkTimesSort(long[] timeStamps, TreeMap<Long, Double> tMap1, boolean debug) {

		int ii = 0;

		int nPrintA9 = 0;

		Object[] keysBPM = tMap1.keySet().toArray();

		long mapTime = 0;
		long eventTime;

		// merge sort

		ii = 0; // map
		mapTime = ((Long) keysBPM[ii]).longValue();

		eventTime = 0;

		int i = 0;
		while (i < timeStamps.length) {
			eventTime = timeStamps[i];

			// Steps to the next map key while the event is later than it. Once the last key is
			// reached, only events advance, so the loop always ends after the last event.
			if (eventTime > mapTime && ii < keysBPM.length - 1) {
				// get next map entry
				if (debug)
					System.out.println(formatPrint.format(new Date(mapTime)) + ": Data ");
				if (ii < keysBPM.length - 1) {
					ii++;
					mapTime = ((Long) keysBPM[ii]).longValue();
				}
			} else {
				if (debug)
					System.out.println(formatPrint.format(new Date(eventTime)) + ": A9 ");
				i++;
			}

		}
	}

	/**
	 * Prints only the first maxTotalPrint lines in the run. The counter keeps rising, so later
	 * calls stay silent.
	 */
	private static void meteredPrintln(final String s) {
		if (nTotalPrint < maxTotalPrint)
			System.out.println(s);
		++nTotalPrint;
	}

	/**
	 * Takes optional start and end arguments in MM/dd/yyyy+HH:mm:ss form; with fewer than two
	 * arguments, it uses the previous full day.
	 */
	public static void main(String[] args) {
		String startDate = null;
		String endDate = null;
		long timeStart;
		long timeEnd;

		long offset = 0L;

		if (args.length >= 2) {
			startDate = args[0];
			endDate = args[1];
		}

		try {
			timeEnd = 0;
			timeStart = 0;

			if (endDate == null) {
				// default to the previous day: 00:00:00 yesterday until 00:00:00 today
				String start = formatDay.format(new Date());
				start = start + "+" + "00:00:00";

				Date date = formatRead.parse(start);
				timeEnd = date.getTime();

				// 24 × 60 × 60 × 1000 milliseconds.
				long dayInMilliseconds = 86400000L;
				timeStart = timeEnd - dayInMilliseconds;

			} else {
				// set start and end to startDate, endDate

				Date date = formatRead.parse(startDate);
				timeStart = date.getTime();

				date = formatRead.parse(endDate);
				timeEnd = date.getTime();
			}

			// Times are shifted back by offset before the query; with offset 0 they are unchanged.
			startDate = formatRead.format(new Date(timeStart - offset));
			endDate = formatRead.format(new Date(timeEnd - offset));

			TreeMap<Long, Double> tMap1 = getIFBeamData("E:TORTGT", startDate,
					endDate);
			TreeMap<Long, Double> tMap2 = getIFBeamData("E:HPTGT[]", startDate,
					endDate);
			TreeMap<Long, Double> tMap3 = getIFBeamData("E:HMGPR", startDate,
					endDate);

			// DAQ

			startDate = formatPrint.format(new Date(timeStart));
			endDate = formatPrint.format(new Date(timeEnd));

			gov.velvetro.controls.tools.dio.MatlabLogger tLogger = new gov.velvetro.controls.tools.dio.MatlabLogger();

			// Asks for the event device "G:EA9SCT", built from the event code.
			tLogger.getLoggerData("G:E" + event + "SCT", "EventC", startDate,
					endDate);
			long[] timeStamps = tLogger.getJavaTimes();

			System.out.println("A9 count: " + timeStamps.length + " TGT count: "
					+ tMap1.size());
			System.out.println("BPM count: " + tMap2.size() + " BP count: "
					+ tMap3.size());

			// With the flags as set, only checkTimes runs.
			if (check)
				checkTimes(timeStamps, tMap1, tMap2, tMap3, false);

			if (sort)
				checkTimesSort(timeStamps, tMap1, true);

			System.out.println("Number of matches: " + nTgtMatch);

		} catch (HttpException e) {
			System.out.println("Error getting data: " + e);
		} catch (ParseException e) {
			System.out.println("Parse exception: " + e);
			e.printStackTrace();
		}

	}

}
