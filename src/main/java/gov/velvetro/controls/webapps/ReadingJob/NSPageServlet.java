package gov.velvetro.controls.webapps.ReadingJob;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqJobStatusInterface;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.callback.ReadingCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NSPageServlet extends HttpServlet
{

	// timer running the cleanup of uncollected callbacks
	protected static Timer timer = new Timer ();
	protected static int liveTime = 120;
	protected static boolean needTimerJob = true;

	// every 2 minutes drop callbacks that finished more than an hour ago and were never collected
	public NSPageServlet ()
	{
		super ();
		// The timer is static but each constructed instance schedules another task on it; it first
		// runs after 120000 ms (2 minutes) and then repeats every 2 minutes.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// Names are gathered first and removed only after the enumeration ends, so the
				// attributes are never changed while being enumerated.
				List<String> rgCorpses = new LinkedList<String> ();
				ServletContext sc = getServletContext();
				Enumeration en = sc.getAttributeNames();
				while (en.hasMoreElements()) {
					String name = (String) en.nextElement();
					Object obj = sc.getAttribute(name);
					if (obj == null)
						continue;
					if (obj instanceof MyCallback) {
						// The limit is 3600 * 1000 = 3600000 ms (one hour); timeWaiting is 0 until
						// the callback finishes, so running jobs are never dropped.
						if (((MyCallback) obj).timeWaiting() > 3600 * 1000L) {
							rgCorpses.add(name);
						}
					}
				}
				Iterator it = rgCorpses.iterator();
				while (it.hasNext()) {
					sc.removeAttribute((String)it.next());
					it.remove();
				}
			}
		}, 120000L, 120000L);
	}

	public void init (ServletConfig config) throws ServletException
	{
		super.init(config);
		if (config.getInitParameter("base") != null)
			base = config.getInitParameter("base");
	}

	public void destroy()
	{
		super.destroy();
		timer.cancel();
	}

	public String clientHostName (HttpServletRequest req)
	{
		String res = req.getHeader("X-Forwarded-For");
		if (res == null)
			res = req.getRemoteAddr();
		try {
			res = InetAddress.getByName(res).getHostName();
		}
		catch (Exception e) {}
		return res;
	}

	public static void pln(String str)
	{
		System.out.println(str);
	}

	private String base = "/export/users/xml_write/NSPage/";

	/**
	 * Only whole self-closing device lines match, and only the first quoted name is taken.
	 * Example: <device name="m:outtmp"/> gives "M:OUTTMP" after upper-casing.
	 */
	private Pattern pattern = Pattern.compile("^\\s*<device\\s+name\\s*=\\s*\"([^\"]+)\".*/>\\s*$");

	private boolean isInsideBase(File file) throws IOException
	{
		File baseDir;
		if (base.isEmpty())
			baseDir = new File(".");
		else if (base.endsWith("/") || base.endsWith(File.separator))
			baseDir = new File(base);
		else
			baseDir = new File(base).getAbsoluteFile().getParentFile();
		// Canonical paths resolve ".." and links before the prefix test. A base without a trailing
		// separator is a file-name prefix, so its parent directory is the bound: base "/a/b/pre"
		// allows only files under "/a/b".
		return file.getCanonicalFile().toPath().startsWith(baseDir.getCanonicalFile().toPath());
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException
	{
		String page = req.getParameter("page");
		String perstr = req.getParameter("period");
		String nstr = req.getParameter("n");
		String client = clientHostName(req);
		String reqnum = req.getParameter("reqnum");
		boolean wholeTable = "true".equals(req.getParameter("wholeTable"));
		// The key holds every parameter plus the client host, so a repeated request with the same
		// values picks up the stored callback; reqnum tells otherwise identical requests apart.
		String key = "NSPage |" + page + "|" + perstr + "|" + nstr + "|" + client + "|" + reqnum;

		ServletContext servlctx = getServletContext();

		MyCallback att;
		
		// On a hit no job is started; the lines gathered so far are printed.
		if ((att = (MyCallback) servlctx.getAttribute(key)) == null) {

			// get n and period - errors 404 and out
			double period = 0.0;
			int n = 0;

			try {
				n = Integer.parseInt(nstr);
				period = Double.parseDouble(perstr);
			} catch (Exception e) {
				resp.sendError(404, "period or n is not numeric - period=" + perstr + " n=" + nstr);
				return;
			}

			// read the page file in and remember the devices - errors 404 and out
			List<String> devices = new ArrayList<String> ();

			if (!page.endsWith(".xml"))
				page += ".xml";

			File file = new File (base + page);
			if (!isInsideBase(file) || !file.exists()) {
				resp.sendError(404, "page " + page + " not found!");
				return;
			}

			try (LineNumberReader buf = new LineNumberReader (new FileReader (file))) {
				while (true) {
					String line = buf.readLine();
					if (line == null)
						break;
					Matcher m = pattern.matcher(line);
					if (m.matches())
						devices.add(m.group(1).toUpperCase());
				}
			} catch (Exception e) {
				resp.sendError(404, "Exception reading page file " + page + "!");
				return;
			}

			if (devices.size() == 0) {
				resp.sendError(404, "In page file " + page + " no devices found!");
				return;
			}

			((ArrayList)devices).trimToSize();

			// list of result lines - the first one is the header with the device names
			List<List<String> > results = new LinkedList<List<String> > ();
			// The header line is the devices list itself, so the insert below also shows in the
			// header.
			results.add(devices);

			// create the item with a reading for each device
			AcceleratorDevicesItem context = new AcceleratorDevicesItem ();
			Iterator it = devices.iterator();

			while (it.hasNext())
				context.addDevice(new AcceleratorDevice ((String)it.next()));

			// This must come after the devices are added to the item, so no device is made for
			// "Timestamp". It must also come before MyCallback is built, so "Timestamp" maps to
			// position 0 and the devices to 1 and up.
			devices.add(0, "Timestamp");

			// make the event

			DeltaTimeEvent ev = new DeltaTimeEvent ((long)(period*1000), true);

			// make the source

			AcceleratorSource source = new AcceleratorSource ();
			att = new MyCallback (key, n, results);
			DelegatingCallbackDisposition cb = new DelegatingCallbackDisposition (att);

			DaqJob job = new DaqJob (source, cb, context, ev, DaqWho.getWebAppDaqUser(req.getContextPath().substring(1), clientHostName(req)), new DaqJobControl());

			job.start();
			job.waitForSetup();

			// wholeTable blocks until all n lines are in and returns them at once. Otherwise the
			// callback is stored, and later calls with the same key drain it.
			if (wholeTable)
				job.waitForCompletion();
			else
				servlctx.setAttribute(key, att);
		}

		att.popResults(resp.getWriter());
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
	{
		doGet(req, res);
	}

	/*
	 * Collects the readings into table lines. A line is complete once every
	 * device and the timestamp have been filled in; after n lines the job is
	 * stopped. Readings arrive on the job thread.
	 */

	private class MyCallback implements ReadingCallback, DaqJobStatusInterface
	{

		private List<List<String> > results;
		private List<String> curLine;
		private Set<String> devicesToWaitFor;
		private Map<String, Integer> device2position;
		// lines left to collect
		private int nLeft = 0;

		// key to be stored in servlets context
		private String key = null;

		// time finished valid only when nLeft <= 0
		private long timeFinished = -1;
		// how long the attribute has been waiting to be collected - or 0 if not finished
		public long timeWaiting ()
		{
			// -1 marks a callback that is still running.
			return (timeFinished == -1 ? 0 : System.currentTimeMillis() - timeFinished);
		}

		private DaqJob myJob = null;

		/*
		 * DaqJobStatusInterface implementation
		 */

		public void jobBegin(DaqJob job)
		{
			myJob = job;
		}

		public void jobEnd()
		{
			myJob = null;
		}

		public boolean isJobAttached()
		{
			return (myJob != null);
		}

		MyCallback(String key, int n, List<List<String> > results)
		{
			this.key = key;
			this.results = results;
			nLeft = n;
			device2position = new HashMap<String, Integer> ();
			Iterator it = this.results.get(0).iterator();
			int p = 0;

			while (it.hasNext())
				device2position.put(((String) it.next()), new Integer(p++));

			turnDataStructures();

		}

		private void turnDataStructures()
		{

			// A fresh list is made for each line because the finished curLine stays referenced
			// from results.
			devicesToWaitFor = new HashSet<String> (device2position.keySet());
			curLine = new ArrayList<String> (devicesToWaitFor.size());

			for (int i = 0; i < devicesToWaitFor.size(); ++i)
				curLine.add("unknown yet");

		}

		private SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");

		/*
		 * here go the calls with readings
		 */

		public synchronized void reading(WhatDaq whatDaq, int status, int code, Date stamp, CollectionContext context, double data)
		{

			// the first reading of a line sets its timestamp
			if (devicesToWaitFor.contains("Timestamp")) {
				curLine.set(0, sdf.format(stamp));
				devicesToWaitFor.remove("Timestamp");
			}

			String name = whatDaq.getDeviceName();

			// Add [0] to the device name when the plain name is not expected,
			// or add [n] for the nth array element

			int array_index = status;

			// A nonzero status is taken as the array index; otherwise the element from whatDaq is
			// used. Example: element 3 of M:OUTTMP becomes "M:OUTTMP[3]".
			if (array_index == 0) {
				if (whatDaq.getArrayElement() != 0)
					array_index = whatDaq.getArrayElement();
			}

			if (array_index == 0 && !devicesToWaitFor.contains(name))
				name += "[0]";
			else if (array_index != 0)
				name += "[" + array_index + "]";

			// the value as text, or the error code as text
			String txt = null;

			if (code == 0)
				txt = Double.toString(data);
			else {
				try {
					int off = code;
					// The text has the form "numeric:text". If the text lookup throws, only the
					// numeric form is kept.
					txt = AcnetError.errorCodeToNumericText(off) + ":" + AcnetError.errorCodeToText(off);
				} catch (Exception e) {
					txt = AcnetError.errorCodeToNumericText(code);
				}
			}

			// Readings whose name is not awaited, such as repeats within one line, are dropped.
			if (devicesToWaitFor.contains(name)) {

				// remeber we already got a reading for this one
				devicesToWaitFor.remove(name);

				// put the text form of the value in curLine at right place
				int pos = device2position.get(name).intValue();
				curLine.set(pos, txt);
			}

			if (devicesToWaitFor.size() == 0) {
				// OHOH have a complete line!!
				results.add(curLine);
				-- nLeft;
				if (nLeft <= 0) {
					try {
						// The finish time is set before stopping, so the cleanup timer can expire
						// an uncollected callback.
						timeFinished = System.currentTimeMillis();
						myJob.stop();
					}
					catch (Exception e) {}
				}
				else {
					turnDataStructures();
				}
			}
		}

		public synchronized void popResults(PrintWriter out) throws IOException
		{
			out.println("<html><body><table>");

			while (results.size() > 0) {
				// Lines are removed as they are printed, so each line is delivered once and the
				// header appears only on the first pop.
				List line = results.remove(0);
				out.println("<tr>");
				Iterator it = line.iterator();
				while (it.hasNext()) {
					out.print("<td>");
					out.print((String)it.next());
					out.println("</td>");
					it.remove();
				}
				out.println("</tr>");
			}
			out.println("</table></body></html>");
			// The attribute is kept while the job runs, so later polls can read further lines.
			if (!isJobAttached())
				getServletContext().removeAttribute(key);
		}
	}
}
