/*
 * Shows a tree of cases, device collections and devices read from a web server, plus a filtered
 * list of shots, and fetches scaled BPM data for the devices and shots the user selects. All XML
 * reads share one startElement/endElement pair, and the whatToParse field chooses the handler: 0
 * for the Thinlet layout, 1 for the device tree, 2 for shots, and 3, which both callbacks ignore.
 * The constructor builds the tree, and the first AWT event loads the shot list. readBinary sends
 * the user through a set-number or online-parameter dialog, or straight on, to tryToRead or
 * tryToReadOnline. Those queue work on one single-thread executor, which resolves collection
 * indices, calls a DataGetter and fills one shared results frame.
 */
package gov.velvetro.controls.applications.thinlet.bpmdata;

import gov.velvetro.controls.applications.thinlet.CommonThinlet;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.AWTEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import thinlet.FrameLauncher;

public class SdaBpmExtractor extends CommonThinlet
{
	/**
	 * DAEServer is the host handed to the job-based getters; WebServer is the base URL that every
	 * request path is appended to.
	 */
	private String DAEServer;
	private String WebServer;

	public SdaBpmExtractor()
	{
		super();
		try {
			// The main layout must parse, or the process exits.
			add(parse("SdaBpm.xml"));
		} catch (Exception exc) {
			exc.printStackTrace();
			System.exit(1);
		}
		try {
			// Any failure here, including a single missing key, replaces both values with the
			// built-in defaults.
			ResourceBundle rb = ResourceBundle.getBundle("gov/velvetro/controls/applications/thinlet/bpmdata/SdaBpmExtractor");
			DAEServer = rb.getString("application.DAEServer");
			WebServer = rb.getString("application.WebServer");
		} catch (Exception exc) {
			DAEServer = "sda-server.example";
			WebServer = "http://sda-server.example:8000/SDAViewersServlets/";
		}
		// Later code appends bare names such as "shotList" and "colList", so the base URL needs a
		// trailing slash.
		if (!WebServer.endsWith("/"))   WebServer += "/";
		// The device tree is loaded synchronously, before the window is shown; a failed load ends
		// the process.
		init();
	}

	/**
	 * Selects which branch of startElement/endElement handles the current parse; reset to 0 after
	 * each read so layout parsing keeps working.
	 */
	private int whatToParse = 0;
	private boolean wasInitialized = false;

	protected void	processEvent(AWTEvent e)
	{
		// The shot list is loaded once, on the first event delivered. The flag is set before the
		// call, so a failed read is not retried automatically.
		if (!wasInitialized)   { wasInitialized = true; readShots(); }
		super.processEvent(e);
	}

	public void exit() { System.exit(0); }

	public void about()
	{
		initializeContextFromApplet();
		// The dialog is parsed once and cached; if parsing fails, the method returns without
		// showing anything.
		if (aboutDialog == null)   try{
			aboutDialog = parse("aboutDialog.xml");
		} catch (Exception exc) { return; }
		add(aboutDialog);
	}

	public void init()
	{
		try {
			URL url = new URL(WebServer+"bpms-in-sda.xml");
			InputStream fis = url.openStream();
			// Mode 1 must stay set for the whole parse so the tree callbacks run instead of layout
			// building; it is reset afterwards so later parse calls build widgets again.
			whatToParse = 1;
			parseXML(fis);
			fis.close();
			whatToParse = 0;
		} catch (Exception exc) {
			exc.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * Cursor into the device tree while mode 1 is parsing: each case, collection or device start
	 * adds a child under it and moves down, and endElement moves back to the parent.
	 */
	protected Object node = null;
	public void startElement(String name, Hashtable aList)
	{
		switch (whatToParse) {
			case 0:
				super.startElement(name, aList);
				break;
			case 1:
				// The root element only points the cursor at the "shot structure" tree and adds no
				// node.
				if ("bpms-in-sda".equalsIgnoreCase(name))   { node = find("shot structure"); break; }
				if ("case".equalsIgnoreCase(name))
				{
					Object n = create("node");
					setString(n,"text",aList.get("name")+"("+aList.get("case-alias")+")");
					// case-alias must be numeric or NumberFormatException is thrown. Later code
					// walks up to this property to find a device's case, and treats alias 0 as an
					// online-only case.
					putProperty(n, "case-alias", new Integer((String)aList.get("case-alias")));
					putProperty(n, "case-name", aList.get("name"));
					setBoolean(n,"expanded",false);
					// Colour carries meaning for readBinary: blue asks for set numbers and teal
					// asks for online parameters. The online check runs second, so teal wins when
					// both attributes are true.
					if ("true".equalsIgnoreCase((String)aList.get("multiple")))   setString(n,"color","blue");
					if ("true".equalsIgnoreCase((String)aList.get("online")))   setString(n,"color","teal");
					add(node,n);
					node = n;
				}
				else if ("device_collection".equalsIgnoreCase(name))
				{
					Object n = create("node");
					setString(n,"text",aList.get("name")+"  ("+aList.get("desc")+")");
					putProperty(n, "devname", aList.get("name"));
					putProperty(n, "desc", aList.get("desc"));
					setString(n,"color","green");
					setBoolean(n,"expanded",false);
					add(node,n);
					node = n;
				}
				else if ("device".equalsIgnoreCase(name))
				{
					Object n = create("node");
					setString(n,"text",aList.get("name")+"  ("+aList.get("desc")+")");
					putProperty(n, "devname", aList.get("name"));
					putProperty(n, "desc", aList.get("desc"));
					setString(n,"color","red");
					add(node,n);
					node = n;
				}
				break;
			case 2:
				// Each shot becomes a list item, e.g. file_alias "7" and file_index "42" read "7
				// (42) start - stop". Its "props" array holds file index at 0 and file alias at 1,
				// which tryToRead reads back by position.
				if ("shot".equalsIgnoreCase(name))
				{
					Object list = find("shot list");
					Object ch = create("item");
					setString(ch,"text",aList.get("file_alias")+" ("+aList.get("file_index")+") "+aList.get("start")+" - "+aList.get("stop"));
					if ("CollidingBeams".equalsIgnoreCase(aList.get("type").toString().trim()))   setString(ch,"color","blue");
					putProperty(ch,"props",new Object[]{new Integer((String)aList.get("file_index")),
																				new Integer((String)aList.get("file_alias")),
																				aList.get("start"),
																				aList.get("stop"),
																				aList.get("type"),aList.get("title"),
																				aList.get("old")
																				});
					add(list,ch);
				}
				break;
			default:
				break;
		}
	}

	public void endElement()
	{
		switch (whatToParse) {
			case 0:
				super.endElement();
				break;
			case 1:
				// Pops the cursor set by the matching startElement.
				node = getParent(node);
				break;
			default:
				break;
		}
	}

	public static void pln(Object o)
	{
		System.out.println(o);
	}

	/**
	 * Enables the range and last-N text fields according to the selected shot filter.
	 * @param o Object component inside the filter panel
	 */
	public void checkTextFieldsRT(Object o)
	{
		// The fields are looked up as siblings in the same panel, so the method works for
		// whichever radio button fired. from/to are enabled for file-alias or file-index ranges,
		// and lastN for the last-N option.
		Object panel = getParent(o);
		setBoolean(find(panel,"from"),"enabled",getBoolean(find(panel,"fa"),"selected") || getBoolean(find(panel,"fi"),"selected"));
		setBoolean(find(panel,"to"),"enabled",getBoolean(find(panel,"fa"),"selected") || getBoolean(find(panel,"fi"),"selected"));

		setBoolean(find(panel,"lastN"),"enabled",getBoolean(find(panel,"last"),"selected"));
	}

	private Object aboutDialog = null;
	private Object t1t2Dialog = null;
	private Object progressDialog = null;
	private Object t1t2 = null;
	private Object askOnlineParametersDialog;

	protected SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	protected SimpleDateFormat exactSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss (SSS)");

	/**
	 * Static scratch calendar shared by roll, setRelative, getTime and setTime; each call
	 * overwrites it, so no caller may expect it to keep a value across these calls.
	 */
	static Calendar cal = GregorianCalendar.getInstance();

	/**
	 * Remembers the triggering radio button, so OK and Cancel act on it. It fills the dialog from
	 * dates saved earlier, or else from now minus 24 hours through now.
	 */
	public void t1t2Action(Object o)
	{
		initializeContextFromApplet();
		checkTextFieldsRT(o);
		t1t2 = o;
		if (t1t2Dialog == null)   try {
			t1t2Dialog = parse("T1T2Dialog.xml");
		}
		catch (Exception exc) { return; }
		Date[] t = (Date[])getProperty(t1t2,"datetimes");
		if (t != null)   {
			setTime("t1", t[0]);
			setTime("t2", t[1]);
		} else {
			setT2Now();
			setTime("t1", new Date(System.currentTimeMillis()-24*3600*1000));
		}
		add(t1t2Dialog);
	}

	public void t1t2Cancel()
	{
		remove(t1t2Dialog);
		// Cancelling falls back to the last-N filter, so readShots never sees t1t2 selected
		// without saved dates.
		setBoolean(find(getParent(t1t2),"last"),"selected",true);
	}

	public void t1t2OK()
	{
		remove(t1t2Dialog);
		Date[] t = new Date[] { getTime("t1"), getTime("t2") };
		// The confirmed range is stored on the radio button, where readShots reads it as epoch
		// milliseconds.
		putProperty(t1t2,"datetimes",t);
	}

	public void setT2Now()   { setTime("t2",new Date()); }

	/**
	 * Calendar.roll leaves larger fields alone, so for other fields the year carry is done by
	 * hand. Example: MONTH in March (2) with n=-5 gives cur=-3; adding 1+11 gives 9 (October), and
	 * the year rolls back by one.
	 */
	private void roll(int what, int n)
	{
		int cur = cal.get(what)+n;
		switch (what) {
			case Calendar.YEAR:
				cal.roll(what,n);
				break;
			default:
				while (cur < 0) { cur += 1+cal.getMaximum(what); cal.roll(Calendar.YEAR,-1); }
				while (cur > cal.getMaximum(what)) { cur -= cal.getMaximum(what)+1; cal.roll(Calendar.YEAR,1); }
				cal.set(what,cur);
		}
	}

	public void setRelative(Object o)
	{
		// The first two characters of the button's name, such as "t1" or "t2", pick which group of
		// fields is read and written. An unparsable count falls back to 1.
		String prefix = getString(o,"name").substring(0,2);
		String what = getString(find(t1t2Dialog,prefix+"_what"),"text");
		String num = getString(find(t1t2Dialog,prefix+"_rel"),"text");
		int n;
		try { n = Integer.parseInt(num); } catch (Exception exc) { n = 1; }
		// Year and month offsets go through roll, so calendar lengths apply. The other offsets
		// subtract fixed milliseconds with long literals to avoid int overflow, e.g. "days ago"
		// with n=3 is now minus 259200000 ms. The T1/T2-relative branches call getTime, which
		// overwrites cal before it is reset.
		if (what.equals("year ago")) { cal.setTime(new Date()); roll(Calendar.YEAR,-n); }
		else if (what.equals("month ago")) { cal.setTime(new Date()); roll(Calendar.MONTH,-n); }
		else if (what.equals("weeks ago")) { cal.setTimeInMillis(System.currentTimeMillis()-n*7l*24*3600*1000); }
		else if (what.equals("days ago")) { cal.setTimeInMillis(System.currentTimeMillis()-n*24l*3600*1000); }
		else if (what.equals("hours ago")) { cal.setTimeInMillis(System.currentTimeMillis()-n*3600l*1000); }
		else if (what.equals("min ago")) { cal.setTimeInMillis(System.currentTimeMillis()-n*60l*1000); }
		else if (what.equals("now")) { cal.setTimeInMillis(System.currentTimeMillis()); }
		else if (what.equals("yesterday")) { cal.setTimeInMillis(System.currentTimeMillis()-24l*3600*1000); }
		else if (what.equals("year before T2")) { cal.setTime(getTime("t2")); roll(Calendar.YEAR,-n); }
		else if (what.equals("month before T2")) { cal.setTime(getTime("t2")); roll(Calendar.MONTH,-n); }
		else if (what.equals("weeks before T2")) { cal.setTimeInMillis(getTime("t2").getTime()-n*7l*24*3600*1000); }
		else if (what.equals("days before T2")) { cal.setTimeInMillis(getTime("t2").getTime()-n*24l*3600*1000); }
		else if (what.equals("hours before T2")) { cal.setTimeInMillis(getTime("t2").getTime()-n*3600l*1000); }
		else if (what.equals("min before T2")) { cal.setTimeInMillis(getTime("t2").getTime()-n*60l*1000); }
		else if (what.equals("year after T1")) { cal.setTime(getTime("t1")); roll(Calendar.YEAR,n); }
		else if (what.equals("month after T1")) { cal.setTime(getTime("t1")); roll(Calendar.MONTH,n); }
		else if (what.equals("weeks after T1")) { cal.setTimeInMillis(getTime("t1").getTime()+n*7l*24*3600*1000); }
		else if (what.equals("days after T1")) { cal.setTimeInMillis(getTime("t1").getTime()+n*24l*3600*1000); }
		else if (what.equals("hours after T1")) { cal.setTimeInMillis(getTime("t1").getTime()+n*3600l*1000); }
		else if (what.equals("min after T1")) { cal.setTimeInMillis(getTime("t1").getTime()+n*60l*1000); }
		setTime(prefix,cal.getTime());
	}

	/**
	 * The month comes from the choice's selected index, which is 0-based like Calendar.MONTH; the
	 * other fields are parsed from text and throw on non-numeric input. Calendar.set leaves
	 * milliseconds as they were, so the result keeps whatever millisecond value cal last held.
	 */
	public Date getTime(String prefix)
	{
		cal.set(Integer.parseInt(getString(find(t1t2Dialog,prefix+"_year"),"text")),
	            getInteger(find(t1t2Dialog,prefix+"_month"),"selected"),
	            Integer.parseInt(getString(find(t1t2Dialog,prefix+"_mday"),"text")),
	            Integer.parseInt(getString(find(t1t2Dialog,prefix+"_h"),"text")),
	            Integer.parseInt(getString(find(t1t2Dialog,prefix+"_min"),"text")),
	            Integer.parseInt(getString(find(t1t2Dialog,prefix+"_sec"),"text")));
		return cal.getTime();
	}

	/**
	 * Inverse of getTime: it splits the date into the same six fields for the given prefix.
	 */
	public void setTime(String prefix, Date d)
	{
		cal.setTime(d);
		setString(find(t1t2Dialog,prefix+"_year"),"text",Integer.toString(cal.get(Calendar.YEAR)));
		setInteger(find(t1t2Dialog,prefix+"_month"),"selected",cal.get(Calendar.MONTH));
		setString(find(t1t2Dialog,prefix+"_mday"),"text",Integer.toString(cal.get(Calendar.DATE)));
		setString(find(t1t2Dialog,prefix+"_h"),"text",Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
		setString(find(t1t2Dialog,prefix+"_min"),"text",Integer.toString(cal.get(Calendar.MINUTE)));
		setString(find(t1t2Dialog,prefix+"_sec"),"text",Integer.toString(cal.get(Calendar.SECOND)));
	}

	/**
	 * Builds the shotList query from the filter panel. Example: test shots shown and last-N "10"
	 * gives shotList?zip=true&test=true&last=10.
	 */
	public void readShots()
	{
		StringBuffer sb = new StringBuffer(WebServer+"shotList?zip=true");
		if (!getBoolean(find("HideTestShots"),"selected"))   sb.append("&test=true");
		if (!getBoolean(find("all"),"selected"))
		{
			if (getBoolean(find("last"),"selected"))   sb.append("&last="+getString(find("lastN"),"text"));
			else if (getBoolean(find("t1t2"),"selected"))
			{
				Date[] t = (Date[])getProperty(find("t1t2"),"datetimes");
				if (t == null)   {
					// The t1t2 option is selected but no dates were confirmed.
					messageBox("addParameters fails for t1t2");
					return;
				}
				sb.append("&t1="+Long.toString(t[0].getTime())+"&t2="+Long.toString(t[1].getTime()));
			}
			else if (getBoolean(find("fa"),"selected"))
			{
				// An empty or "-1" upper bound makes a single-value range, with from used for both
				// min and max.
				if (!"-1".equals(getString(find("to"),"text").trim()) && getString(find("to"),"text").trim().length() != 0)   sb.append("&famin="+getString(find("from"),"text")+"&famax="+getString(find("to"),"text"));
				else   sb.append("&famin="+getString(find("from"),"text")+"&famax="+getString(find("from"),"text"));
			}
			else if (getBoolean(find("fi"),"selected"))
			{
				if (!"-1".equals(getString(find("to"),"text").trim()) && getString(find("to"),"text").trim().length() != 0)   sb.append("&fimin="+getString(find("from"),"text")+"&fimax="+getString(find("to"),"text"));
				else   sb.append("&fimin="+getString(find("from"),"text")+"&fimax="+getString(find("from"),"text"));
			}
		}
		// The list is cleared before the request, so it stays empty if the read fails.
		removeAll(find("shot list"));
		try {
			URL url = new URL(sb.toString());
			InputStream is = new GZIPInputStream(url.openStream());
			whatToParse = 2;
			parseXML(is);
			whatToParse = 0;
			try { is.close(); }
			catch (Exception ignore) { }
		} catch (Exception exc)   {
			whatToParse = 0;
			exc.printStackTrace();
			return;
		}
	}

	/**
	 * A node's class is taken from its own colour, its parent's or its grandparent's. Any teal
	 * node sends the read through the online dialog, ahead of blue; otherwise a blue node asks for
	 * set numbers. Shots are required only when no online case is involved.
	 */
	public void readBinary()
	{
		Object[] selDevices = getSelectedItems(find("shot structure"));
		if (selDevices == null || selDevices.length == 0)   {
			messageBox("Please select some device(s)!");
			return;
		}
		boolean blue = false, needOnline = false, onlineOnly = true;
		for (int i = 0; i < selDevices.length; i++)   {
			if ("blue".equalsIgnoreCase(getString(getParent(selDevices[i]),"color")) || "blue".equalsIgnoreCase(getString(selDevices[i],"color")) || "blue".equalsIgnoreCase(getString(getParent(getParent(selDevices[i])),"color")))   { blue = true; onlineOnly = false; }
			else if ("teal".equalsIgnoreCase(getString(getParent(selDevices[i]),"color")) || "teal".equalsIgnoreCase(getString(selDevices[i],"color")) || "teal".equalsIgnoreCase(getString(getParent(getParent(selDevices[i])),"color")))   { needOnline = true; }
			else   onlineOnly = false;
		}
		Object[] selShots = getSelectedItems(find("shot list"));
		if ((selShots == null || selShots.length == 0) && !needOnline)   {
			messageBox("Please select some shots!");
			return;
		}
		if (needOnline)   askHowManyTimesAndFrequency();
		else   if (blue)   askSetNumber();
		else   tryToRead(null);
	}

	public void askHowManyTimesAndFrequency()
	{
		// A missing online-parameter dialog ends the process.
		if (askOnlineParametersDialog == null)   try{
			askOnlineParametersDialog = parse("ReadingParameters.xml");
		} catch (Exception exc) { pln("Cannot load/parse ReadingParameters.xml!"); System.exit(1); }
		add(askOnlineParametersDialog);
	}

	public void readOnlineOK()
	{
		remove(askOnlineParametersDialog);
		int n = 1;
		// nReadings defaults to 1 and frequency to 1.0. Only the first space-separated token is
		// parsed, so "2.5 Hz" gives 2.5.
		try { n = Integer.parseInt(getString(find(askOnlineParametersDialog,"nReadings"),"text")); } catch (Exception ignore) {}
		float freq = 1.0f;
		StringTokenizer st = new StringTokenizer(getString(find(askOnlineParametersDialog,"freq"),"text")," ");
		try { freq = Float.parseFloat(st.nextToken()); } catch (Exception ignore) {}
		tryToReadOnline(n,freq);
	}

	/**
	 * A single worker thread, so repeated read requests run one after another in submission order.
	 */
	private ExecutorService qe = null;
	private FrameLauncher resultsFrame = null;
	private SdaBpmResults res = null;
	private static Integer zero = new Integer(0);

	/**
	 * A null sets array requests all sets; non-null lists are used only for blue cases.
	 */
	public void tryToRead(final int[] sets)
	{
		pln("try to read data ...");
		if (qe == null)   qe = Executors.newSingleThreadExecutor();
		try {
			if (progressDialog == null)   progressDialog = this.parse("ProgressDialog.xml");

			qe.execute(new Runnable() {
				public boolean getSDAData()
				{
					pln("getSDAData()");
					add(progressDialog);
					setString(find(progressDialog,"message"),"text","preparing structures");
					setInteger(find(progressDialog,"progress"),"value",0);
					Object[] selShots = getSelectedItems(find("shot list"));
					// fi2fa maps each selected shot's file index to its file alias, so returned
					// collections can be tagged with the alias.
					int[] shotsIdx = new int[selShots.length];
					Map fi2fa = new HashMap();
					for (int i = 0; i < shotsIdx.length; i++)   {
						shotsIdx[i] = (Integer)((Object[])getProperty(selShots[i],"props"))[0];
						fi2fa.put(((Object[])getProperty(selShots[i],"props"))[0],
												((Object[])getProperty(selShots[i],"props"))[1]);
					}
					Object[] selDevices = getSelectedItems(find("shot structure"));
					List realSelDevices = new ArrayList();
					int count = 0;
					// Flattens the selection by up to two levels: a selected case expands to its
					// collections' devices, a collection to its devices, and a leaf stands for
					// itself.
					for (int i = 0; i < selDevices.length; i++)   {
						if (getCount(selDevices[i]) > 0)   {
							for (int j = 0; j < getCount(selDevices[i]); j++)   {
								if (getCount(getItem(selDevices[i],j)) > 0)   {
									for (int k = 0; k < getCount(getItem(selDevices[i],j)); k++)
										realSelDevices.add(getItem(getItem(selDevices[i],j),k));
								} else
									realSelDevices.add(getItem(selDevices[i],j));
							}
						} else
							realSelDevices.add(selDevices[i]);
					}
					setString(find(progressDialog,"message"),"text","read collection indices");
					setInteger(find(progressDialog,"progress"),"value",3);
					List corteges = new ArrayList();
					boolean needOnline = false;
					for (int i = 0; i < realSelDevices.size(); i++)
					{
						String devName = (String)getProperty(realSelDevices.get(i),"devname");
						String description = (String)getProperty(realSelDevices.get(i),"desc");
						// find the enclosing case node
						Object caseNode = getParent(realSelDevices.get(i));
						// Walks up to the nearest ancestor carrying case-alias, which is the
						// enclosing case node.
						while (caseNode != null && getProperty(caseNode,"case-alias") == null)
							caseNode = getParent(caseNode);
						if (caseNode != null)   {
							int ca = (Integer)getProperty(caseNode,"case-alias");
							// Alias-0 cases add no tuples here; tryToReadOnline handles them.
							if (ca != 0)   {
								String caseName = (String)getProperty(caseNode,"case-name");
								// request body for the collection index lookup
								StringBuffer request = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<detalization zip='true'>\n");
								request.append("<device name='").append(devName).append("'/>\n");
								request.append("<case idx='").append(ca).append("'/>\n");
								for (int j = 0; j < shotsIdx.length; j++)   request.append("<shot idx='").append(shotsIdx[j]).append("'/>\n");
								if (sets != null && "blue".equalsIgnoreCase(getString(caseNode,"color")))   {
									for (int j = 0; j < sets.length; j++)   request.append("<set n='").append(sets[j]).append("'/>\n");
								} else
									request.append("<set n='all'/>\n");
								request.append("</detalization>\n");
								Object dom;
								InputStream is = null;
								// Mode 3 silences both callbacks during the DOM parse, and the
								// finally block restores 0 on every path.
								whatToParse = 3;
								try {
									URL url = new URL(WebServer+"colList");
									HttpURLConnection conn = (HttpURLConnection)url.openConnection();
									conn.setRequestMethod("POST");
									conn.setDoInput(true);
									conn.setDoOutput(true);
									OutputStream os = conn.getOutputStream();
									os.write(request.toString().getBytes());
									try { os.close(); }
									catch (Exception ignore) { }
									is = new GZIPInputStream(conn.getInputStream());
									dom = parseDOM(is);
									try { is.close(); }
									catch (Exception ignore) { }
								} catch (Exception exc)   {
									exc.printStackTrace();
									messageBox("cannot collect file or collection indices!");
									remove(progressDialog);
									return false;
								} finally   {
									whatToParse = 0;
								}
								// Each collection element becomes a 12-slot tuple: device, file
								// alias, fi, ci, ca, sa, l, off, two nulls, description and case
								// name.
								for (int j = 0; j < getDOMCount(dom,"collection"); j++)   {
									Object node = getDOMNode(dom,"collection",j);
									corteges.add(new Object[]{
										devName, fi2fa.get(new Integer(getDOMAttribute(node,"fi"))),
										new Integer(getDOMAttribute(node,"fi")),
										new Integer(getDOMAttribute(node,"ci")),
										new Integer(getDOMAttribute(node,"ca")),
										new Integer(getDOMAttribute(node,"sa")),
										new Integer(getDOMAttribute(node,"l")),
										new Integer(getDOMAttribute(node,"off")),
										null, null, description, caseName
									});
								}
							} else
								needOnline = true;
						}
					}
					if (corteges.size() == 0)   {
						messageBox("cannot collect file or collection indices!");
						remove(progressDialog);
						return false;
					}
					setString(find(progressDialog,"message"),"text","read data");
					setInteger(find(progressDialog,"progress"),"value",20);
					pln("Getting data ...");
					DataGetter dg;
					try {
						// If the BPMScaler class can be loaded, data is read through the DAE
						// server; otherwise the load throws and the web servlet is used.
						Class.forName("gov.velvetro.controls.daq.bpm.BPMScaler");
						dg = new JobDataGetter(DAEServer);
					} catch (Throwable exc) {
						pln("we are using web ... "+WebServer);
						dg = new WebDataGetter(WebServer+"bpmScaledData");
					}
					dg.getScaledData(corteges);
					// An empty list after the getter runs is reported as a failed collection.
					if (corteges.size() == 0)   {
						messageBox("exceptions in data collection");
						remove(progressDialog);
						return false;
					}
					setString(find(progressDialog,"message"),"text","fill ouput table");
					setInteger(find(progressDialog,"progress"),"value",95);
					// The results frame is created once; closing it only hides it. Later reads
					// either append to or replace its contents, depending on the "append" box,
					// using the current order and position settings.
					if (res == null)   {
						res = new SdaBpmResults(corteges, getInteger(find("order"), "selected"), getBoolean(find("position"), "selected"));
						resultsFrame = new FrameLauncher("SDA BPM results", res, 800, 600);
						resultsFrame.addWindowListener(new WindowAdapter() {
							public void windowClosing(WindowEvent e)   { resultsFrame.setVisible(false); }
						});
					} else   {
						resultsFrame.setVisible(false);
						if (getBoolean(find("append"),"selected"))
							res.append(corteges, getInteger(find("order"),"selected"), getBoolean(find("position"),"selected"));
						else
							res.init(corteges, getInteger(find("order"),"selected"), getBoolean(find("position"),"selected"));
					}
					remove(progressDialog);
					res.setFont(getFont());
					resultsFrame.setVisible(true);
					resultsFrame.setLocation(0,0);
					resultsFrame.toFront();
					return false;
				}

				public void run()
				{
					getSDAData();
					repaint();
				}
			});
		}
		catch (Exception ignore) { }
	}

	/**
	 * Stands in for file alias and file index in online tuples. It is bumped after each online
	 * read, so successive runs get distinct labels.
	 */
	private int onlineCounter = 0;

	public void tryToReadOnline(final int times, final float frequency)
	{
		if (qe == null)   qe = Executors.newSingleThreadExecutor();
		try {
			if (progressDialog == null)   progressDialog = this.parse("ProgressDialog.xml");

			qe.execute(new Runnable() {
				public void run()
				{
					getOnlineData();
					repaint();
				}

				public void getOnlineData()
				{
					add(progressDialog);
					setString(find(progressDialog,"message"),"text","preparing structures");
					setInteger(find(progressDialog,"progress"),"value",0);
					Object[] selDevices = getSelectedItems(find("shot structure"));
					List realSelDevices = new ArrayList();
					int count = 0;
					for (int i = 0; i < selDevices.length; i++)   {
						if (getCount(selDevices[i]) > 0)   {
							for (int j = 0; j < getCount(selDevices[i]); j++)   {
								if (getCount(getItem(selDevices[i],j)) > 0)   {
									for (int k = 0; k < getCount(getItem(selDevices[i],j)); k++)
										realSelDevices.add(getItem(getItem(selDevices[i],j),k));
								} else
									realSelDevices.add(getItem(selDevices[i],j));
							}
						} else
							realSelDevices.add(selDevices[i]);
					}
					List corteges = new ArrayList();
					for (int i = 0; i < realSelDevices.size(); i++)
					{
						String devName = (String)getProperty(realSelDevices.get(i),"devname");
						String description = (String)getProperty(realSelDevices.get(i),"desc");

						Object caseNode = getParent(realSelDevices.get(i));
						while (caseNode != null && getProperty(caseNode,"case-alias") == null)
							caseNode = getParent(caseNode);
						if (caseNode != null)   {
							int ca = (Integer)getProperty(caseNode,"case-alias");
							// Only alias-0 cases produce online tuples; their index fields are all
							// zero.
							if (ca == 0)
								corteges.add(new Object[]{
									devName, new Integer(onlineCounter), new Integer(onlineCounter),
									zero, zero, zero, zero, zero,
									null, null, description, "Online data"
								});
						}
					}
					if (corteges.size() == 0)   {
						messageBox("exceptions in building structures");
						remove(progressDialog);
						return;
					}
					DataGetter dg = null;
					try {
						Class.forName("gov.velvetro.controls.daq.bpm.BPMScaler");
						// The reading count and frequency from readOnlineOK go to whichever getter
						// is chosen, using the same class test as tryToRead.
						dg = new OnlineJobDataGetter(DAEServer,times,frequency);
					} catch (Throwable exc) {
						dg = new OnlineWebDataGetter(WebServer+"bpmOnlineData",times,frequency);
					}
					setString(find(progressDialog,"message"),"text","read data");
					setInteger(find(progressDialog,"progress"),"value",10);
					dg.getScaledData(corteges);
					onlineCounter++;
					if (corteges.size() == 0)   {
						messageBox("exceptions in data collection");
						remove(progressDialog);
						return;
					}
					setString(find(progressDialog,"message"),"text","fill ouput table");
					setInteger(find(progressDialog,"progress"),"value",95);
					if (res == null)   {
						res = new SdaBpmResults(corteges, getInteger(find("order"), "selected"), getBoolean(find("position"), "selected"));
						resultsFrame = new FrameLauncher("SDA BPM results", res, 800, 600);
						resultsFrame.addWindowListener(new WindowAdapter() {
							public void windowClosing(WindowEvent e)   { resultsFrame.setVisible(false);}
						});
					} else   {
						resultsFrame.setVisible(false);
						if (getBoolean(find("append"),"selected"))
							res.append(corteges, getInteger(find("order"),"selected"), getBoolean(find("position"),"selected"));
						else
							res.init(corteges, getInteger(find("order"),"selected"), getBoolean(find("position"),"selected"));
					}
					remove(progressDialog);
					res.setFont(getFont());
					resultsFrame.setVisible(true);
					resultsFrame.setLocation(0,0);
					resultsFrame.toFront();
				}
			});
		}
		catch (Exception ignore) { }
	}

	public void cheatAppend()
	{
		// Unticks "append", so the next read replaces the results.
		setBoolean(find("append"),"selected",false);
	}

	private Object snDialog = null;

	public void askSetNumber()
	{
		if (snDialog == null)   try{
			snDialog = parse("SetNumbersDialog.xml");
		} catch (Exception exc) { exc.printStackTrace(); System.exit(1); }
		add(snDialog);
	}

	/**
	 * Parses a comma list of numbers and ranges into a sorted, de-duplicated set. For example
	 * "1,3-5,3" gives 1,3,4,5, and "5-3" adds nothing. A leading '-' is not taken as a range, so
	 * "-3" is parsed as the number -3. Non-numeric tokens throw NumberFormatException.
	 */
	public void setNumbersOK(Object butt)
	{
		closeDialog(butt);
		String sets = getString(find(snDialog,"set numbers"),"text");
		StringTokenizer sn = new StringTokenizer(sets,",");
		Set al = new TreeSet();
		while (sn.hasMoreTokens())
		{
			String token = sn.nextToken().trim();
			// "all" anywhere discards earlier tokens; empty input has no tokens. Both end in an
			// empty set, which reads all sets.
			if ("all".equalsIgnoreCase(token))   {
				al.clear();
				break;
			}
			int i = token.indexOf('-');
			if (i > 0)   {
				int from = Integer.parseInt(token.substring(0,i).trim());
				int to = Integer.parseInt(token.substring(i+1).trim());
				for (int k = from; k <= to; k++)   al.add(new Integer(k));
			} else
				al.add(new Integer(token));
		}
		if (al.size() == 0)   tryToRead(null);
		else   {
			int i = 0;
			int[] idx = new int[al.size()];
			Iterator iter = al.iterator();
			while (iter.hasNext())   idx[i++] = ((Integer)iter.next()).intValue();
			al.clear();
			tryToRead(idx);
		}
	}


	public boolean destroy()
	{
		// Interrupts a running read and drops queued ones before the superclass teardown.
		if (qe != null)   qe.shutdownNow();
		super.destroy();
		return true;
	}

	public static void main(String[] argv)
	{
		pln("Privet - main!");
		try {
			// ApplicationManager set-up is optional; if it fails, the window still starts.
			Class.forName("gov.velvetro.controls.framework.ApplicationManager");
			ApplicationManager.init(argv);
		}
		catch (Exception exc) { }

		final SdaBpmExtractor sbe = new SdaBpmExtractor();
		// Closing the main window stops the worker thread and ends the process.
		FrameLauncher fl = new FrameLauncher("Sda Bpm Extractor", sbe, 800, 600) {
			public void windowClosing(WindowEvent e)
			{
				SdaBpmExtractor.pln("windowClosing !!!");
				if (sbe.qe != null)   sbe.qe.shutdownNow();
				System.exit(0);
			}
		};
		fl.setVisible(true);
	}
}
