/*
 * Serves logger data as one table of tab-separated text or HTML for a time window taken from the
 * request. Series names, nodes and events come either from numbered request parameters or from an
 * XML document saved under SaveServlet's folder. doGet groups the series into one DaqJob per node,
 * event and unfiltered-flag combination, starts every job, then waits for each in turn. Filtered
 * series land in MyPlotCallback, which buckets samples by time so that each row holds one value
 * per series. Unfiltered series land in UnfilteredPlotCallback, and MyIterator walks them side by
 * side to the right of the filtered columns.
 */
package gov.velvetro.controls.webapps.D44;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.GenericPlotDisposition;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.LoggerRetrievalEvent;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DataLoggerPlotRequest;
import gov.velvetro.controls.daq.items.DataLoggerRetrievalItem;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRegistration;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class CryoDataLoggerServlet extends HttpServlet {
	private transient Logger log =Logger.getLogger("D44Servlet");
	private static transient SimpleDateFormat sdfSec = new SimpleDateFormat("ss(SSS)");
	private static transient SimpleDateFormat sdfMin = new SimpleDateFormat("mm:ss");
	private static transient SimpleDateFormat sdfHours = new SimpleDateFormat("HH:mm");
	private static transient SimpleDateFormat sdfDays= new SimpleDateFormat("MM/dd HH:mm");
	private static transient SimpleDateFormat sdfYM= new SimpleDateFormat("MM/dd/yy");
	private static transient SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/y HH:mm:ss");
	private static transient SimpleDateFormat sdfAMPM = new SimpleDateFormat("MM/dd/y hh:mm:ss aa");

	/**
	 * Picks a pattern by span length: under 5 minutes, under an hour, under a day, under 3 days,
	 * otherwise a date-only pattern.
	 */
	private static SimpleDateFormat getDateFormat(long t0, long t1) {
		if (t1-t0<300000L) return sdfSec;
		else if ( t1-t0<3600000L) return sdfMin;
		else if ( t1-t0<86400000L) return sdfHours;
		else if ( t1-t0<259200000L) return sdfDays;
		return sdfYM;
	}

	/**
	 * dfBig and dfTens share one pattern and differ only as separate instances.
	 */
	private transient DecimalFormat dfE = new DecimalFormat("0.00E0#");
	private transient DecimalFormat dfBig = new DecimalFormat("####0");
	private transient DecimalFormat dfTens = new DecimalFormat("####0");
	private transient DecimalFormat dfNorm = new DecimalFormat("####0.00");
	
	private transient DecimalFormat df;
	
	/**
	 * Chooses a format from the range r[0]..r[1]. For example, [0, 50] gives D=50, which falls
	 * between 10 and 100 and selects dfTens, while [2000, 5000] gives D=3000 with |5000|>1e3 and
	 * selects dfBig.
	 */
	protected DecimalFormat getDecimalFormat(double r[]) {
		final double D = r[1]-r[0];
		DecimalFormat df;
		if (D<1e-5 && Math.abs(r[0])<1e-5 && Math.abs(r[1])<1e-5)
			df=dfE;
		else if (D>1e3 && (Math.abs(r[0])>1e3 || Math.abs(r[1])>1e3))
			df=dfBig;
		else if (D<100. && D>10.)
			df=dfTens;
		else
			df=dfNorm;
		// This changes the shared field instance, so the setting stays on it for later callers.
		df.setGroupingUsed(false);
		return df;
	}
	
	public CryoDataLoggerServlet() {
		super();
	}

	// Escapes text that is echoed into the HTML output.
	private static String escapeHtml(String s) {
		// A null input passes through as null rather than as an empty string.
		if (s == null) return null;
		final StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Collects parameters whose names match pattern into an array indexed by the number in capture
	 * group iii. For example, y0=A and y2=B give ["A", null, "B"]. The values are taken from
	 * servlet-style String[] entries.
	 */
	public static String[] getStringArray(Map parms, String pattern, int iii) {
		final Pattern P = Pattern.compile(pattern);
		final Map<Integer,String> vals = new HashMap<Integer,String>();
		int max = Integer.MIN_VALUE;
		int min = Integer.MAX_VALUE;
		for (Iterator iterator = parms.entrySet().iterator(); iterator.hasNext();) {
			final Map.Entry entry = (Map.Entry) iterator.next();
			final String s[] = (String[]) entry.getValue();
			// Blank values are skipped, so they leave a null slot rather than an empty string.
			if (s[0].trim().length()==0) continue;
			final Matcher m = P.matcher((String)entry.getKey());
			if (!m.matches()) continue;
			// A digit run too long for an int makes Integer.valueOf throw NumberFormatException.
			// Names such as y01 and y1 map to the same slot, and whichever the map yields last
			// wins.
			final Integer I = Integer.valueOf(m.group(iii));
			if (min>I.intValue()) min = I.intValue();
			if (max<I.intValue()) max = I.intValue();
			vals.put(I, s[0].trim());
		}
		// When nothing matched, the result is an empty array, not null.
		if (min==Integer.MAX_VALUE || max==Integer.MIN_VALUE)
			return new String[0];
		// The array length follows the largest index found, so gaps stay null.
		final String sss[] = new String[max+1];
		Arrays.fill(sss, null);
		for (Iterator iterator = vals.entrySet().iterator(); iterator.hasNext();) {
			final Map.Entry entry = (Map.Entry) iterator.next();
			sss[((Integer)entry.getKey()).intValue()]=(String)entry.getValue();
		}
		return sss;
	}

	/**
	 * Builds on getStringArray and keeps its indexing.
	 */
	public static double[] getDoubleArray(Map parms, String pattern, int iii) {
		final String sss[] = getStringArray(parms, pattern, iii);
		final double r[] = new double[sss.length];
		// Slots that are missing or that Double.parseDouble rejects stay NaN.
		Arrays.fill(r, Double.NaN);
		for (int i = 0; i < sss.length; i++)
			if (sss[i] != null)
				try {
					r[i] = Double.parseDouble(sss[i]);
				} catch (Exception e) {
				}
		return r;
	}

	/**
	 * Resolves the caller's host name for the DaqUser.
	 */
	public String clientHostName(HttpServletRequest request) {
		// A proxy header takes precedence over the socket address.
		String host = request.getHeader("X-Forwarded-For");
		if (host == null)
			host = request.getRemoteAddr();
		// If the lookup throws, the unresolved address or header text is returned unchanged.
		try {
			final InetAddress A = InetAddress.getByName(host);
			host = A.getHostName();
		} catch (Exception e) {
		}
		return host;
	}

	/**
	 * Gathers filtered series into rows keyed by time bucket. Each row is a float[colN] with one
	 * slot per series, and name2id maps an upper-cased series name to its slot.
	 */
	protected class MyPlotCallback implements PlotCallback {
		/**
		 * A TreeMap keeps the rows in ascending bucket order for output.
		 */
		SortedMap data = new TreeMap();

		int colN = 0;
		Map name2id;
		long precision;
		long t1;

		/**
		 * The t1 argument is the window start that doGet passes in as t0, in milliseconds.
		 * precision is the bucket width in microseconds.
		 */
		public MyPlotCallback(int colN, Map name2id, long precision, long t1) {
			this.colN = colN;
			this.name2id = name2id;
			this.precision = precision;
			this.t1 = t1;
		}

		/**
		 * Any number of jobs may call this, and all of them fill the same data map.
		 */
		public void plotData(Object request, Date date, CollectionContext context, int channel, int samp, long timeStamp[], short detail[], double values[]) {
			// Only channel 0 with at least one sample is used.
			if ((channel != 0) || (samp<=0) || (values == null) || (timeStamp == null) || (request == null))
				return;
			final String name = ((DataLoggerPlotRequest)request).getLoggedName().trim().toUpperCase();
			final Integer iii = (Integer)name2id.get(name);
			if (iii == null) return;
			for (int j = 0; j < samp; j++) {
				// The arithmetic treats sample time stamps as microseconds. With precision 500000
				// (0.5 s), a sample 1.7 s after the start gives 1700000/500000 = 3, so it lands in
				// row 3.
				final Long t = new Long((timeStamp[j]-t1*1000L)/precision);
				float fff[]=null;
				// A new row starts as all NaN, so a series with no sample in that bucket stays
				// NaN.
				if (!data.containsKey(t)) {
					fff = new float[colN];
					Arrays.fill(fff, Float.NaN);
					data.put(t, fff);
				} else
					fff = (float[])data.get(t);
				// A later sample in the same bucket overwrites the earlier one.
				fff[iii.intValue()]=(float)values[j];
			}	
		}
		/**
		 * Drops every row in which some series lacks a value, so only buckets where all filtered
		 * series reported survive.
		 */
		public void clearNaNs() {
			for (Iterator iterator = getData(); iterator.hasNext();) {
				final float f[] = (float[])((Map.Entry)iterator.next()).getValue();
				for (int i = 0; i < colN; i++)
					if (Float.isNaN(f[i])) { // here, we need to delete f[] -- it has NaNs in it.
						iterator.remove();
						break;
					}
			}
		}
		public Iterator getData() {
			return data.entrySet().iterator();
		}
		public void clearAll() {
			data.clear();
		}
	}

	/**
	 * Keeps every sample of each unfiltered device in arrival order, one list per device, without
	 * bucketing.
	 */
	protected class UnfilteredPlotCallback implements PlotCallback {
		List[] data;
		String devices[];
		/**
		 * Keys are trimmed, upper-cased device names. A repeated name maps to its last index, and
		 * a null name becomes a null key.
		 */
		Map name2id = new HashMap();

		public UnfilteredPlotCallback(String[] devices) {
			this.data = new List[devices.length];
			for (int i = 0; i < devices.length; i++) {
				name2id.put(devices[i] == null ? null : devices[i].trim().toUpperCase(), new Integer(i));
				data[i] = new ArrayList();
			}
			this.devices = devices;
		}

		/**
		 * Follows the same acceptance checks as MyPlotCallback.plotData.
		 */
		public void plotData(Object request, Date date, CollectionContext context,
				int channel, int samp, long[] timeStamp, short[] detail, double[] values) {
			if ((channel != 0) || (samp <= 0)
					|| (values == null) || (timeStamp == null) || (request == null))
				return;
			final String name = ((DataLoggerPlotRequest) request).getLoggedName()
					.trim().toUpperCase();
			final Integer iii = (Integer) name2id.get(name);
			if (iii == null)
				return;
			for (int j = 0; j < samp; j++) {
				// Converts microseconds to milliseconds. Each element stored is a pair of {Long
				// millis, Float value}.
				final Long t = new Long(timeStamp[j] / 1000L);
				data[iii.intValue()].add(
						new Object[] { t, new Float((float) values[j]) });
			}
		}

		/**
		 * Each call returns a fresh parallel walk over the current lists.
		 */
		public Iterator getData() {
			return new MyIterator(data);
		}

		public void clearAll() {
			for (int i = 0; i < data.length; i++) {
				data[i].clear();
			}
		}
	}

	/**
	 * Walks the per-device sample lists in parallel; each element is an array
	 * of (Date, value) pairs, one pair per device, null where a device has no
	 * more samples.
	 */
	protected class MyIterator implements Iterator {
		Iterator iters[];

		MyIterator(List iii[]) {
			iters = new Iterator[iii.length];
			for (int i = 0; i < iii.length; i++)
				iters[i] = iii[i].iterator();
		}

		/**
		 * Stays true until the longest list is exhausted.
		 */
		public boolean hasNext() {
			boolean b = false;
			for (int i = 0; i < iters.length; i++)
				b |= iters[i].hasNext();
			return b;
		}

		/**
		 * Builds an array of 2n slots: a Date at 2i and a Float at 2i+1 for device i.
		 */
		public Object next() {
			final Object o[] = new Object[iters.length * 2];
			Arrays.fill(o, null);
			for (int i = 0; i < iters.length; i++)
				if (iters[i].hasNext()) {
					final Object o1[] = (Object[]) iters[i].next();
					o[2 * i] = new Date(((Long) o1[0]).longValue());
					o[2 * i + 1] = o1[1];
				}
			return o;
		}

		public void remove() {
			throw new UnsupportedOperationException("remove");
		}
	}
	/**
	 * Required parameters are t0 and t1. Optional ones are precision, time_format, html, header,
	 * seconds, and either conf or the numbered yN, yN_node and YN_event parameters.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		final long t00=System.currentTimeMillis();
		final long t0; 
		final long t1;
		long precision;
		boolean isDouble = false;
		String separator = "\t";
		String beginRow = "";
		String endRow = "\n";
		boolean isCS = true;
		// The servlet instance serves concurrent requests, and these formatters hold parse state,
		// so each request works on clones.
		SimpleDateFormat sdf = (SimpleDateFormat) CryoDataLoggerServlet.sdf.clone();
		final SimpleDateFormat sdfAMPM = (SimpleDateFormat) CryoDataLoggerServlet.sdfAMPM.clone();
		final DecimalFormat dfNorm = (DecimalFormat) this.dfNorm.clone();

		try {
			// Both times must match "MM/dd/y hh:mm:ss aa". A missing or unparsable value ends the
			// request with 417.
			t0 = sdfAMPM.parse(request
					.getParameter("t0")).getTime();
			t1 = sdfAMPM.parse(request
					.getParameter("t1")).getTime();

			// precision is given in seconds and stored in microseconds, so the default is 1 s and
			// "0.5" becomes 500000.
			if (request.getParameter("precision") == null)
				precision = 1000000L;
			else
				precision = (long) (Double.parseDouble(request.getParameter("precision")) * 1000000d);

		} catch (Exception e) {
			e.printStackTrace();
			response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
			return;
		}
		if (request.getParameter("time_format")!=null && request.getParameter("time_format").trim().length()>0) {
			try {
				// A pattern that SimpleDateFormat rejects falls back to the default row-time
				// format.
				sdf = new SimpleDateFormat(request.getParameter("time_format").trim());
			} catch (Exception e) {
				sdf=(SimpleDateFormat) CryoDataLoggerServlet.sdf.clone();
			}
		}
		System.out.println("t0="+t0+" t1="+t1+", d0 is "+new Date(t0)+", d1 is "+new Date(t1)+" prec="+precision);
		boolean html = "true".equals(request
				.getParameter("html"));
		boolean showHeaders = "true".equals(request
				.getParameter("header"));
		// Several spellings turn on the leading Seconds column. Any other value, or none, leaves
		// it off.
		boolean seconds = "true".equals(request
				.getParameter("seconds"))||
              "1".equals(request.getParameter("seconds"))||
              "on".equals(request.getParameter("seconds"))||
              "yes".equals(request.getParameter("seconds"))||
              "TRUE".equals(request.getParameter("seconds"))||
              "ON".equals(request.getParameter("seconds"))||
              "YES".equals(request.getParameter("seconds"));


		final String elogNodes[];
		String eventNames[];
		String twigNames[] = null;
		final String filteredNames[];
		int twigCount = 0;
		int filteredCount = 0;

		// Without conf, every series counts as filtered, and its column is its number N in yN.
		if (request.getParameter("conf")==null) {
			eventNames = CryoDataLoggerServlet.getStringArray(request.getParameterMap(),
			"^Y(\\d+)_event$", 1);

			twigNames = CryoDataLoggerServlet.getStringArray(request.getParameterMap(),
			"^y(\\d+)$", 1);
			// series with filter="false" can only be given through the conf document
			filteredNames = new String[0];
			twigCount=twigNames.length+filteredNames.length;

			elogNodes = CryoDataLoggerServlet.getStringArray(request.getParameterMap(),
			"^y(\\d+)_node$", 1);
		} else {
			final SAXBuilder b = new SAXBuilder();
			// External entities are switched off before building, so the document cannot pull in
			// other files through entity references.
			b.setFeature("http://xml.org/sax/features/external-general-entities", false);
			b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final Document doc;
			try {
				// conf is a document saved by SaveServlet, named by its url (webRoot/<folder>/<name>.xml,
				// alone or in a URL); it is read from SaveServlet's folder (appRoot) and from no other place.
				final ServletRegistration save = getServletContext().getServletRegistration("SaveServlet");
				// The conf value's URI path must begin with SaveServlet's webRoot. For example,
				// with webRoot "/app", "/app/plots/a.xml" maps to appRoot/plots/a.xml.
				final String webRoot = save.getInitParameter("webRoot"), path = new URI(request.getParameter("conf")).getPath();
				final File root = new File(save.getInitParameter("appRoot")).getCanonicalFile();
				if (path == null || !path.startsWith(webRoot + "/"))
					throw new IOException("Not a saved document: " + request.getParameter("conf"));
				// Canonicalising resolves ".." segments before the prefix check below, so a path
				// that climbs out of appRoot fails it.
				final File file = new File(root, path.substring(webRoot.length())).getCanonicalFile();
				if (!file.toPath().startsWith(root.toPath()))
					throw new IOException("Not a saved document: " + request.getParameter("conf"));
				doc = b.build(file);
			} catch (Exception e) {
				e.printStackTrace();
				response.sendError(HttpServletResponse.SC_EXPECTATION_FAILED);
				return;
			}
			// Each y element carries index, evt, node_id, name and an optional filter attribute.
			final List y = doc.getRootElement().getChildren("y");
			eventNames = new String[y.size()];
			for (Iterator iterator = y.iterator(); iterator.hasNext();) {
				final Element e = (Element) iterator.next();
				// The first pass only counts, so that the arrays can be sized before indices are
				// filled in.
				if ("false".equalsIgnoreCase(e.getAttributeValue("filter")))
					filteredCount++;
				else
					twigCount++;
			}
			twigNames=new String[twigCount];
			filteredNames=new String[filteredCount];
			elogNodes = new String[twigCount+filteredCount];

			for (Iterator iterator = y.iterator(); iterator.hasNext();) {
				final Element e = (Element) iterator.next();
				// Indices must put filtered entries at 0..twigCount-1 and unfiltered ones after
				// them, because unfiltered names are stored at index-twigCount.
				final int index = Integer.parseInt(e.getAttributeValue("index"));
				eventNames[index] = e.getAttributeValue("evt");
				elogNodes[index] = e.getAttributeValue("node_id");
				if ("false".equalsIgnoreCase(e.getAttributeValue("filter")))
					filteredNames[index-twigCount] = e.getAttributeValue("name");
				else
					twigNames[index] = e.getAttributeValue("name");
			}
		}
		// ySeries lists the filtered names first and then the unfiltered ones. Position twigCount
		// marks the boundary used throughout.
		final String ySeries[] = new String[twigNames.length+filteredNames.length];
		System.arraycopy(twigNames, 0, ySeries, 0, twigCount);
		if (filteredNames.length>0)
			System.arraycopy(filteredNames, 0, ySeries, twigNames.length, filteredNames.length);

		// Blank or "undefined" events become null, and the null is passed on to
		// LoggerRetrievalEvent.
		for (int i = 0; i < eventNames.length; i++) {
			if (eventNames[i]==null) continue;
			if (eventNames[i].trim().length()==0 || "undefined".equalsIgnoreCase(eventNames[i])) eventNames[i]=null;
		}

		for (int i = 0; i < ySeries.length; i++) {
			if (ySeries[i]==null) continue;
			System.out.println("y"+i+" = "+ySeries[i]+", node="+elogNodes[i]);
			ySeries[i] = ySeries[i].toUpperCase().trim();
			if (ySeries[i].trim().length()==0) continue;
			if (ySeries[i].indexOf('[')<0) continue;
			// rebuild an indexed name as NAME[INDEX]
			final StringTokenizer tk = new StringTokenizer(ySeries[i], ">[]");
			// The tokenizer splits on '>', '[' and ']' and keeps only the first two tokens. For
			// example, "T:CRYO[4]X" becomes "T:CRYO[4]".
			ySeries[i]=tk.nextToken();
			if (tk.hasMoreTokens())
				ySeries[i]+="["+tk.nextToken()+"]";
		}

		final List jobs = new ArrayList();

		final SimpleDateFormat sdf1 = new SimpleDateFormat(
		"MM/dd/yy HH:mm:ss (SSS)");

		// HTML mode turns each row into a table row and formats values with two decimals.
		if (html) {
			isCS = false;
			isDouble = true;
			separator = "</td><td>";
			beginRow = "<tr><td>";
			endRow = "</td></tr>\n";
		}
		// paraf collects the header row, and it is printed only when header=true.
		final StringBuffer paraf = new StringBuffer(beginRow);
		if (seconds) {
			paraf.append("Seconds" + separator);
		}
		paraf.append("Time");

		final DaqUser u;
		// The context path with its leading slash removed names the web application for the
		// DaqUser.
		u = DaqWho.getWebAppDaqUser(request.getContextPath().substring(1),
		clientHostName(request));
		// This maps only filtered series to their output columns, and that sets MyPlotCallback's
		// row width.
		final Map columnName2ColumnIndex = new HashMap();
		for (int i = 0; i < twigCount; i++) {
			columnName2ColumnIndex.put(ySeries[i], new Integer(i));
		}

		// One callback is shared by every filtered job, so all filtered series fill the same rows.
		MyPlotCallback callback = new CryoDataLoggerServlet.MyPlotCallback(
				twigCount, columnName2ColumnIndex, precision, t0);
		// Only one unfiltered callback is made, and only when unfiltered series exist.
		final UnfilteredPlotCallback unfilteredCallback = filteredNames.length>0 ? new UnfilteredPlotCallback(filteredNames) : null;
		DataLoggerSource dataSource = null;
		GenericPlotDisposition dataDisposition = null;
		DataLoggerRetrievalItem dataItem = null;
		LoggerRetrievalEvent dataEvent = null;
		// one retrieval job per (node, event, unfiltered) combination
		final Map logNode2jo = new HashMap();
		// Pads eventNames with nulls so that indexing by series position cannot run past its end.
		if ( eventNames==null || eventNames.length < ySeries.length) {
			final String ev[] = new String[ySeries.length];
			Arrays.fill(ev, null);
			if (eventNames != null)
				System.arraycopy(eventNames, 0, ev, 0, eventNames.length);
			eventNames = ev;
		}
		for (int i = 0; i < ySeries.length; i++) {
			int plot = 0;
			if (ySeries[i] == null || ySeries[i].length() == 0)
				continue;
			Object o[];
			// The key joins node, event and unfiltered-flag. Series sharing all three are added to
			// one retrieval item and so to one job.
			if (logNode2jo.containsKey(
					elogNodes[i]+"|"+eventNames[i]+"|"+(i>=twigCount))) {
				o = (Object[]) logNode2jo.get(elogNodes[i]+"|"+eventNames[i]+"|"+(i>=twigCount));
			} else {
				try {
					// A numeric node id selects a node by number; any other text is passed as a
					// node name.
					final int node = Integer.parseInt(elogNodes[i]);
					dataSource = new DataLoggerSource(node);
				} catch (Exception e) {
					dataSource = new DataLoggerSource(elogNodes[i]);
				}
				dataDisposition = new GenericPlotDisposition();
				// The callback is fixed by the first series that creates the entry, and the key's
				// flag keeps filtered and unfiltered series apart.
				if (i<twigCount)
					dataDisposition.establishCallback(callback);
				else
					dataDisposition.establishCallback(unfilteredCallback);
				dataItem = new DataLoggerRetrievalItem();
				dataEvent = new LoggerRetrievalEvent(new Date(t0), new Date(t1), false, 0, 0, 0, -1, eventNames[i]);
				logNode2jo.put(elogNodes[i]+"|"+eventNames[i]+"|"+(i>=twigCount),
						o = new Object[] { dataSource, dataDisposition, dataItem,
					dataEvent });
			}

			DataLoggerPlotRequest request_ = new DataLoggerPlotRequest(ySeries[i], (PlotCallback) o[1]);
			((DataLoggerRetrievalItem) o[2]).add(request_);
			// A separator column goes before the first unfiltered series.
			if (i == twigCount)
				paraf.append(separator).append(html ? "&nbsp;" : "|");
			// Each unfiltered series adds two header columns, Time and the name, matching the two
			// cells per device written below.
			if (i< twigCount)
				paraf.append(separator).append(html ? escapeHtml(twigNames[i]) : twigNames[i]).append('(')
				.append(((DataLoggerSource) o[0]).getName()).append(')');
			else
				paraf.append(separator).append("Time").append(separator)
				.append(html ? escapeHtml(ySeries[i]) : ySeries[i]).append('(').
				append(((DataLoggerSource) o[0]).getName()).append(')');
		}

		// A job that fails to construct is logged and left out, and the other jobs still run.
		for (Iterator iterator = logNode2jo.values().iterator(); iterator.hasNext();) {
			final Object[] o = (Object[]) iterator.next();
			try {
				final DaqJob dataLoggerJob = new DaqJob(
						(DataSource) o[0], (DataSource) o[1],
						(DataItem) o[2], (DataEvent) o[3], u,
						new DaqJobControl(null, null, null, true));
				jobs.add(dataLoggerJob);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		logNode2jo.clear();
		paraf.append(endRow);
		final ServletOutputStream out = response.getOutputStream();

		// The HTML start time is written only when headers are requested.
		if (html) {
			response.setContentType("text/html");
			out.println("<html><TITLE>Data logger servlet output</TITLE><body><h3 align=left>Start time:");
			if (showHeaders) 
				out.println(sdf1.format(new Date(t0)));
			out.println("</h3><table><tr style='background:#ededf8'><td>");
		} else {
			response.setContentType("text/plain");
			if (showHeaders) out.println("Start time: "+sdf1.format(new Date(t0)));
		}
		if (showHeaders) out.print(paraf.toString());
		// All jobs start before any wait, so retrievals can run together.
		for (int i = 0; i < jobs.size(); i++)
			try {
				((DaqJob)jobs.get(i)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		// Waits on jobs in list order. A failed wait is logged, and the job is removed anyway.
		while (true) {
			if (jobs.size()<=0) break;
			try {
				((DaqJob)jobs.get(0)).waitForCompletion();
			} catch (Exception e) {
				e.printStackTrace();
			}
			jobs.remove(0);
		}

		callback.getData().hasNext();
		// NaN rows are dropped before output, so the filtered side prints complete rows only.
		callback.clearNaNs();
		// Filtered rows and unfiltered sample sets are paired by position, not by time, and the
		// loop runs until both are used up.
		for (final Iterator iterator = callback.getData(), iterator1 = unfilteredCallback == null ? null
				: unfilteredCallback.getData(); iterator.hasNext()
				|| (iterator1 != null && iterator1.hasNext());) {
			final StringBuffer sb = new StringBuffer(beginRow);
			if (iterator.hasNext()) {
				final Map.Entry e = (Map.Entry) iterator.next();
				final float vvv[] = (float[]) e.getValue();
				final Long t = (Long) e.getKey();
				// Seconds since t0 come from the bucket number. Row 3 at precision 500000 gives
				// 1.50.
				if (seconds) sb.append(dfNorm.format(((double)(t.longValue())*precision)*1e-6d)).append(separator);
				// Converts the bucket back to milliseconds: with precision 500000, row 3 prints as
				// t0 plus 1500 ms, the start of that bucket.
				final String time = sdf.format(new Date(t.longValue() * precision
						/ 1000L + t0));
				sb.append(html ? escapeHtml(time) : time);
				for (int i = 0; i < vvv.length; i++) {
					if (isDouble)
						sb.append(separator).append(dfNorm.format(vvv[i]));
					else
						sb.append(separator).append(vvv[i]);
				}
			} else { // no filtered row left: pad the time and filtered columns
				// Starting at -1 writes one cell for the time plus one for each filtered column.
				for (int i = -1; i < columnName2ColumnIndex.size(); i++)
					if (isDouble)
						sb.append(separator).append(isCS ? " " : "&nbsp;");
					else
						sb.append(separator).append(" ");
			}
			// The "|" or &nbsp; cell repeats the header's boundary column only when filtered
			// columns precede it.
			if (iterator1 != null && iterator1.hasNext()) {
				if (twigCount>0) sb.append(separator).append(isCS ? "|" : "&nbsp;");
				final Object[] o2 = (Object[]) iterator1.next();
				// Even slots hold dates and odd slots hold values, as MyIterator builds them. A
				// device with no more samples gets blank cells.
				for (int i = 0; i < o2.length; i++) {
					if (i % 2 == 0) {
						if (isDouble)
							sb
							.append(separator)
							.append(
									o2[i] == null ? (isCS ? ""
											: "&nbsp;")
											: escapeHtml(sdf.format((Date) o2[i])));
						else
							sb.append(separator).append(
									o2[i] == null ? " "
											: sdf.format((Date) o2[i]));
					} else {
						if (isDouble)
							sb.append(separator).append(
									o2[i] == null ? (isCS ? "" : "&nbsp;")
											: dfNorm.format(((Float) o2[i])
													.doubleValue()));
						else
							sb.append(separator).append(
									o2[i] == null ? " "
											: dfNorm.format(((Float) o2[i])
													.doubleValue()));
					}
				}
			} else if (filteredNames.length>0) {
				// After the last unfiltered samples, every unfiltered series still fills its two
				// columns with blanks.
				for (int i = 0; i < filteredNames.length; i++) {
					if (isDouble)
						sb.append(separator).append(isCS ? "" : "&nbsp;")
						.append(separator).append(isCS ? "" : "&nbsp;");
					else
						sb.append(separator).append(" ").append(separator)
						.append(" ");
				}
			}
			sb.append(endRow);
			out.print(sb.toString());
		}
		// Row data is released once written, before the HTML is closed and the elapsed time is
		// logged.
		callback.clearAll();
		if (html) {
			out.println("</table></body></html>");
		}
		log.info("time for request: "+(System.currentTimeMillis()-t00));
		out.close();
	}
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		// POST takes the same parameters and produces the same output as GET.
		doGet(request, response);
	}
}
