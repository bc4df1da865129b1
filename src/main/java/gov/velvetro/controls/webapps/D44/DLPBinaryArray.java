/*
 * Answers a request for logged device data over a time window by starting one data-logger
 * retrieval job per distinct logger/event pair and streaming the results as gzipped Java
 * serialization. doGet parses the parameters and fills infoMap with each device's channel range
 * and output column. It then starts the jobs, whose shared PlotCallback buckets incoming samples
 * by time into dataMap. Output is written only after every job has been waited on, because rows
 * are still being filled until then.
 */
package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;
import gov.velvetro.controls.tools.comparators.StringArrayComparator;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DLPBinaryArray extends HttpServlet {

	/**
	 * Matches a device with a channel range, e.g. "M:OUTTMP[0:3]" gives name "M:OUTTMP", first 0
	 * and last 3.
	 */
	Pattern deviceP = Pattern.compile("^([A-Za-z][:;_^]\\w{1,6})\\[(\\d+):(\\d+)\\]$");

	/**
	 * Uses the X-Forwarded-For header if present, else the remote address, then tries a reverse
	 * lookup; if the lookup throws, the unresolved value is returned.
	 */
	public String clientHostName(final HttpServletRequest req) {
		String host = req.getHeader("X-Forwarded-For");
		if (host == null)
			host = req.getRemoteAddr();
		try {
			host = InetAddress.getByName(host).getHostName();
		} catch (final Exception ignore) {
		}
		return host;
	}

	public void pln(final Object o) {
		System.out.println(o);
	}

	public void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ServletException {
		doGet(req, resp);
	}

	@Override
	public void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException, ServletException {
		final long startTime = System.currentTimeMillis();
		// All four parameters are required; a missing one yields 400 before the output stream is
		// opened.
		if ((req.getParameter("start") == null) || (req.getParameter("finish") == null) || (req.getParameter("loggers") == null) || (req.getParameter("devices") == null)) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		long precision = 1000;
		if (req.getParameter("prec") != null) {
			try {
				// An unparsable prec falls back to 1000.
				precision = Long.parseLong(req.getParameter("prec"));
			} catch (final Exception dontbother) {
				precision = 1000;
			}
		}
		pln("Precision = " + precision);
		final long prec = precision;
		// Unlike prec, a non-numeric start or finish is not caught here and propagates out of
		// doGet.
		final long start = Long.parseLong(req.getParameter("start"));
		final long stop = Long.parseLong(req.getParameter("finish"));
		final StringTokenizer loggers = new StringTokenizer(req.getParameter("loggers"), " ,;");
		final StringTokenizer devices = new StringTokenizer(req.getParameter("devices"), " ,;");
		// The limit of -1 keeps trailing empty entries, so events[k] stays paired with the k-th
		// logger token.
		final String[] events = ((req.getParameter("events") != null) ? req.getParameter("events").split("\\|", -1) : null);
		resp.setContentType("application/octet-stream");
		int devIdx = 0;
		resp.setBufferSize(2048);
		final ServletOutputStream sos = resp.getOutputStream();
		// Object stream over gzip over the servlet stream; closing oos at the end also writes the
		// gzip trailer.
		final GZIPOutputStream gzip = new GZIPOutputStream(sos);
		final ObjectOutputStream oos = new ObjectOutputStream(gzip);
		final List<DaqJob> jobList = new LinkedList<DaqJob>();
		// Pairs that the comparator treats as equal share one retrieval item, so channels for the
		// same logger and event go into a single job.
		final Map<String[], DataItem> logItemMap = new TreeMap<String[], DataItem>(new StringArrayComparator());
		// per device: time bucket -> channel values
		final Map<String, Map<Long, float[]>> dataMap = new TreeMap<String, Map<Long, float[]>>();
		// device name -> { first channel, last channel, column index }
		final Map<String, int[]> infoMap = new TreeMap<String, int[]>();
		final PlotCallback plotCallback = new PlotCallback() {

			@Override
			public void plotData(Object id, Date entry, CollectionContext pitem, int complev, int station, long[] t, short[] q, double[] d) {
				// station is used as the sample count; compressed levels, empty batches and null
				// arrays are ignored.
				if ((complev != 0) || (d == null) || (t == null) || (station == 0))
					return;
				// Splitting on brackets turns "M:OUTTMP[2]" into {"M:OUTTMP", "2"}.
				final String[] x = ((DataLoggerPlotRequest) id).getLoggedName().split("[\\[\\]]");
				final int[] info = infoMap.get(x[0]);
				if (info == null) {
					pln("info not found: " + x[0]);
					return;
				}
				final int index = Integer.parseInt(x[1]);
				// Channels outside the range recorded for the device are logged and dropped.
				if ((index < info[0]) || (index > info[1])) {
					pln("idx not found: " + x[0] + ", " + x[1]);
					return;
				}
				Map<Long, float[]> devData = dataMap.get(x[0]);
				if (devData == null) {
					devData = new TreeMap<Long, float[]>();
					dataMap.put(x[0], devData);
				}
				float[] row = null;
				for (int i = 0; i < station; ++i) {

					// Bucket key is t / (prec * 1000); with prec 1000, t = 5,500,000 falls in
					// bucket 5, written later as 5 * 1000 = 5000.
					final Long time = new Long(t[i] / (prec * (long) 1000));
					row = devData.get(time);
					if (row == null) {
						// A row has one slot per channel (fin - beg + 1), NaN until that channel
						// reports; a later sample in the same bucket overwrites the slot.
						row = new float[(info[1] - info[0] + 1)];
						Arrays.fill(row, Float.NaN);
						devData.put(time, row);
					}
					row[index - info[0]] = (float) d[i];
				}
			}
		};
		// Each logger token consumes one device token; a device not matching deviceP is skipped
		// without using a column index.
		for (int evIdx = 0; loggers.hasMoreTokens(); evIdx++) {
			final String logger = loggers.nextToken();
			final String event = (events == null) ? "null" : events[evIdx];
			final String[] logevent = new String[] { logger, event };

			final String device = devices.nextToken();
			final Matcher m = deviceP.matcher(device);
			if (m.matches()) {
				final String devname = m.group(1).toUpperCase();
				final int beg = Integer.parseInt(m.group(2));
				final int fin = Integer.parseInt(m.group(3));
				// devIdx is the column index sent with every row of this device; a repeated device
				// name replaces the earlier entry.
				infoMap.put(devname, new int[] { beg, fin, devIdx++ });
				DataLoggerRetrievalItem dlri = (DataLoggerRetrievalItem) logItemMap.get(logevent);
				if (dlri == null) {
					dlri = new DataLoggerRetrievalItem();
					logItemMap.put(logevent, dlri);
				}
				final GenericPlotDisposition disp = new GenericPlotDisposition();
				disp.establishCallback(plotCallback);
				for (int chan = beg; chan <= fin; ++chan)
					dlri.add(new DataLoggerPlotRequest(devname + '[' + chan + ']', disp));
			}
		}
		// The context path without its leading slash serves as the application name.
		final String appName = req.getContextPath().substring(1);
		final DaqUser browser = DaqWho.getWebAppDaqUser(appName, clientHostName(req));
		for (Map.Entry<String[], DataItem> dlri : logItemMap.entrySet()) {
			GenericPlotDisposition disp = new GenericPlotDisposition();
			disp.establishCallback(plotCallback);
			String[] params = dlri.getKey();
			DataItem item = dlri.getValue();
			LoggerRetrievalEvent evt;
			DataLoggerSource db;
			String specEvent = params[1];
			// Blank, "null" (the default from the loop above) and "undefined" all mean no event.
			if ((specEvent != null) && ((specEvent.trim().length() == 0)||("null".equalsIgnoreCase(specEvent))||("undefined".equalsIgnoreCase(specEvent)))) {
				specEvent = null;
			}
			// A numeric logger token selects the logger by number, otherwise by name.
			try {
				db = new DataLoggerSource(Integer.parseInt(params[0]));
			} catch (Exception ex) {
				db = new DataLoggerSource(params[0]);
			}
			evt = new LoggerRetrievalEvent(new Date(start), new Date(stop), false, 0, 0, 0, -1, specEvent);
			try {
				// Jobs start one at a time, each waiting for setup; a job that throws is printed
				// and left out of jobList.
				final DaqJob dj = new DaqJob(db, disp, item, evt, browser, new DaqJobControl(null, null, null, true));
				dj.start();
				dj.waitForSetup();
				jobList.add(dj);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Blocks until every started job completes, so the callback has finished filling dataMap.
		while (jobList.size() > 0) {
			try {
				final DaqJob dj = jobList.remove(0);
				dj.waitForCompletion();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		pln("All jobs completed!");
		boolean noError = true;
		// Records go out in device-name order, buckets ascending, as int column, long time and
		// float[] row. Entries are removed as written, and the first write failure stops all
		// output.
		for (Iterator<Map.Entry<String, int[]>> i = infoMap.entrySet().iterator(); noError && i.hasNext();) {
			Map.Entry<String, int[]> ent = i.next();
			i.remove();
			String devName = ent.getKey();
			int[] info = ent.getValue();
			Map<Long, float[]> map = dataMap.get(devName);
			if (map != null) {
				for (Iterator<Map.Entry<Long, float[]>> j = map.entrySet().iterator(); noError && j.hasNext();) {
					Map.Entry<Long, float[]> ent2 = j.next();
					j.remove();
					synchronized (oos) {
						try {
							oos.writeInt(info[2]);
							oos.writeLong(ent2.getKey() * prec);
							oos.writeObject(ent2.getValue());
						} catch (Exception ex) {
							ex.printStackTrace();
							noError = false;
							break;
						}
					}
				}
			}
		}
		// Flushes and closes the stream chain, completing the gzip data for the client.
		oos.flush();
		oos.close();
		pln("The Stream is closed! Time taken -" + (System.currentTimeMillis() - startTime) / 1000 + " sec");
	}
}
