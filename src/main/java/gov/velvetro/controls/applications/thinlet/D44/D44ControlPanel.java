/*
 * Builds data-logger requests from the form's time range and up to eight trace rows, then either
 * opens the result in a browser window or fetches it and shows it inside the panel as a table,
 * text or graph. Text results are parsed line by line, and binary results are read as a gzip
 * object stream of delta-encoded arrays, each on a background thread held in the inherited field
 * th. Only one worker runs at a time: a new load is refused while th is set, and each worker
 * clears it when it finishes. The graph dialog's GraphicalScreen bean is later rescaled by the
 * scaling handlers, which rewrite its five y labels either as one shared scale or one value per
 * trace.
 */
package gov.velvetro.controls.applications.thinlet.D44;

import gov.velvetro.controls.applications.thinlet.Graphics.GraphicalScreen;

import java.applet.AppletContext;
import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import thinlet.AppletLauncher;
import thinlet.FrameLauncher;

/**
 * Extends AbstractDLP and relies on its fields context, controls, allNodes, th, progressDialog,
 * tableDialog, textDialog and forParse, plus its helpers for widgets, DOM reading and messages.
 */
public class D44ControlPanel extends AbstractDLP {
	private static final long serialVersionUID = 1L;

	/**
	 * Main constructor.
	 */
	public D44ControlPanel() {
		// A failure to parse the main layout is only printed, and construction carries on into
		// init.
		try {
			add(parse("D44ControlPanel.xml"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every request URL in this class starts from context, so it must be set before init,
		// which derives openUrl and saveUrl from it.
		context = "https://logger.example/D44/";
		init();
	}

	/**
	 * entry point.
	 */
	public static void main(String[] args) {
		// Runs the panel in a desktop frame of 800 by 600 pixels, and that is not an applet, so
		// the browser output modes are disabled on the first event.
		new FrameLauncher("D44 Control Panel",
				new D44ControlPanel(), 800, 600);
	}

	/**
	 * about dialog.
	 */
	public void about()	{
		initializeContextFromApplet();
		// The about dialog is parsed once and cached; if parsing fails the call returns silently,
		// and the next call tries again.
		if (aboutDialog == null) {
			try {
				aboutDialog = parse("aboutDialog.xml");
			} catch (Exception e) {
				return;
			}
		}
		add(aboutDialog);
	}

	/**
	 * D44 specific initialization.
	 */
	public void init() {
		controls = new String[] {
			"saveToWebServer" };
		// t1 defaults to exactly one day earlier: 1000 * 3600 * 24 = 86,400,000 ms, and the long
		// literals keep the product in long arithmetic.
		setTime("t1", new Date(System.currentTimeMillis() - 1000L * 3600L * 24L));
		setTime("t2", new Date());
		createAllNodesDialog();
		openUrl = context + "conf";
		saveUrl = context + "save_conf";
	}
	
	/**
	 * decimal format for local use.
	 */
	private DecimalFormat df = new DecimalFormat("######.00");
	/**
	 * graph dialog.
	 */
	protected Object graphDialog = null;
	/**
	 * Picks the request type from output_format: index 3 builds a binary request, and any other
	 * index builds a dataLogger text query. Indexes 0 to 2 are opened in a browser window, and
	 * indexes 4 and 5 are loaded into a dialog inside the panel.
	 */
	public void proceed() {
		initializeContextFromApplet();
		StringBuffer url = new StringBuffer(context);
		int output = getInteger(find("output_format"), "selected");
		if (output != 3) {
			// Both bounds are sent as epoch milliseconds taken straight from the time widgets.
			url.append("dataLogger?t0=").append(getTime("t1").getTime())
				.append("&t1=").append(getTime("t2").getTime());
			switch (output) {
			case 0:
			{ 	// graph
				String howMuch = getString(
						find("how to plot"), "text");
				// Plot modes 0 to 2 fix how_much at 0.25, and mode 3 asks for all points; any
				// other index adds no how2plot parameter.
				switch (getInteger(find("how to plot"), "selected")) {
				case 0:
					url.append("&how2plot=average&how_much=0.25");
					break;
				case 1:
					url.append("&how2plot=averagedots&how_much=0.25");
					break;
				case 2:
					url.append("&how2plot=min_and_max&how_much=0.25");
					break;
				case 3:
					url.append("&how2plot=all&how_much=all");
					break;
				}
				url.append("&svg=true");
				break;
			}
			case 1: // html
				url.append("&how2plot=all&how_much=all&html=true");
				if (getBoolean(find("sequental list"), "selected"))
				 	url.append("&seq=true");
				if (getBoolean(find("fill by 9"), "selected"))
					url.append("&fillBy9=true");
				break;
			case 2: // plain text
			// Modes 4 and 5 always add fillBy9, whatever the checkbox says; mode 2 adds it only
			// when the box is ticked.
			case 4: // table inside applet
			case 5: // text inside applet
				url.append("&how2plot=all&how_much=all&txt=true");
				if (getBoolean(find("sequental list"), "selected"))
				 	url.append("&seq=true");
				if (getBoolean(find("fill by 9"), "selected") || output == 4 || output == 5)
					url.append("&fillBy9=true");
				break;
			case 3: // cartesian graph
				url.append("&fillBy9=true");
			}
			url.append("&x=Time");
			boolean oneIsOn = false;

			// A row adds its parameters only when its "y use" box is ticked, its device name is
			// not blank after trimming, and a node resolves for it.
			for (int i = 0; i < 8; i++) {
				if (getBoolean(find("y use " + i), "selected")) {
					String device = getString(find("y name " + i), "text").trim();
					if (device.length()==0)
						continue;
					int choice = getInteger(find("y node " + i), "selected");
					String node = null;
					// Selected index -1 means the node was typed rather than picked, so the
					// uppercased text is looked up in allNodes; an unknown name gives null and the
					// row is skipped.
					if (choice == -1) {
						String nodeName = getString(find("y node " + i), "text").toUpperCase();
						node = allNodes.get(nodeName);
					} else {
						// A picked list item holds the node in its "name" property; an "event"
						// property on that item also adds a Y<i>_event parameter.
						node = getString(getItem(find("y node " + i), choice), "name").trim();
						if (getProperty(getItem(find("y node " + i), choice), "event")!=null) {
							url.append("&Y").append(i).append("_event=").append(getProperty(getItem(find("y node " + i), choice), "event"));
						}
					}
					if (node == null || node.length() == 0)
						continue;
					// For example, row 2 with device DEV and node 17 appends &y2=DEV&y2_node=17,
					// followed by its colour and its min and max texts, which are sent without
					// being parsed.
					url.append("&y").append(i).append('=').append(device)
					  .append("&y").append(i).append("_node=").append(node);
					String color = getString(find("y colors " + i), "text");
					url.append("&y").append(i).append("_color=").append(color);
					url.append("&Y").append(i).append("_min=").append(getString(find("y min " + i), "text"));
					url.append("&Y").append(i).append("_max=").append(getString(find("y max " + i), "text"));
					oneIsOn = true;
				}
			}
			// When no row qualifies, the URL built so far is printed and no request is sent.
			if (!oneIsOn) {
				System.out.println(url.toString());
				messageBox("No devices/nodes to request!");
				return;
			}
			if (getBoolean(find("filter"), "selected")) { // filter?
				url.append("&min=").append(getString(find("filter min"), "text"))
				   .append("&max=").append(getString(find("filter max"), "text"));
			}
			if (getBoolean(find("NaN_is_Zero"), "selected")) {
				url.append("&treat_NaN_as_Zero=true");
			}
			// The browser modes need an AppletLauncher parent for its AppletContext. With
			// "multiple" ticked, the target window name carries the current time, so each request
			// gets its own window instead of reusing "results".
			if (output < 3) {
				Container parent = getParent();
				if (parent instanceof AppletLauncher) {
					AppletContext applet = ((AppletLauncher)parent).getAppletContext();
					try {
						if (getBoolean(find("multiple"), "selected")) {
							applet.showDocument(new URL(url.toString()), "results " + System.currentTimeMillis());
						} else
							applet.showDocument(new URL(url.toString()), "results");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					System.out.println(url.toString());
					messageBox("Cannot get results in browser \nbecause was not started as applet");
				}
			} else {
				// Maps the in-panel modes to the loadData codes: 4 gives a table (0) and 5 gives
				// text (1).
				switch (output) {
				case 3: // cartesian graph inside applet
					loadData(url.toString(), 2);
					break;
				case 4: // text table inside applet
					loadData(url.toString(), 0);
					break;
				case 5: // text string inside applet
					loadData(url.toString(), 1);
					break;
				}
			}
		} else { // binary data
			// The binary query carries start and finish in milliseconds, then three lists built by
			// separate passes over the eight rows.
			url.append("binary?start=").append(getTime("t1").getTime())
			   .append("&finish=").append(getTime("t2").getTime());
			url.append("&devices=");
			// oneIsOn is reused in each pass as a flag for whether a separator is needed before
			// the next entry.
			boolean oneIsOn = false;

			// Devices are listed for every ticked row with a non-blank name, even when its node
			// fails to resolve later, so the devices and loggers lists can differ in length.
			for (int i = 0; i < 8; i++) {
				if (getBoolean(find("y use " + i), "selected")) {
					// get device
					String device = getString(find("y name " + i), "text").trim();
					if (device.length()==0)
						continue;
					if (oneIsOn)
						url.append(',');
					url.append(device);
					oneIsOn = true;
				}
			}
			url.append("&loggers=");
			oneIsOn = false;

			// The loggers list uses the same typed-or-picked node resolution as the text branch
			// and skips rows with no node.
			for (int i = 0; i < 8; i++) {
				if (getBoolean(find("y use " + i), "selected")) {
					// get device
					String device = getString(find("y name " + i), "text").trim();
					if (device.length()==0)
						continue;
					int choice = getInteger(find("y node " + i), "selected");
					String node = null;
					if (choice == -1) {
						String nodeName = getString(find("y node " + i), "text").toUpperCase();
						node = allNodes.get(nodeName);
					} else {
						node = getString(getItem(find("y node " + i), choice), "name").trim();
					}
					if (node == null || node.length() == 0)
						continue;
					if (oneIsOn)
						url.append(',');
					url.append(node);
					oneIsOn = true;
				}
			}
			url.append("&events=");
			oneIsOn = false;

			// Events are joined with '|', not commas, and are looked up through the row's selected
			// index directly.
			for (int i = 0; i < 8; i++) {
				if (getBoolean(find("y use " + i), "selected")) {
					// get device
					String device = getString(find("y name " + i), "text").trim();
					if (device.length()==0)
						continue;
					int choice = getInteger(find("y node " + i), "selected");
					if (getProperty(getItem(find("y node " + i), choice), "event")!=null) {
						if (oneIsOn)
							url.append('|');
						oneIsOn = true;
						url.append(getProperty(getItem(find("y node " + i), choice), "event"));
					}
				}
			}

			loadBinaryData(url.toString());
		}
	}

	/**
	 * Loads a text result for display code what: 0 is a table, 1 is plain text, and 2 is a graph.
	 * It prepares the target dialog on the calling thread and then parses the stream on a new
	 * worker thread.
	 */
	private void loadData(final String url, final int what) {
		initializeContextFromApplet();
		setProgress("taking data from server", "stop taking data");
		// th is the single worker slot, so a second load is refused while a worker is running; the
		// progress texts are set before this check.
		if (th != null) {
			messageBox("thread is in progress!");
			return;
		}
		final Object progress = find(progressDialog, "progress");
		final String URL = url;
		final long t1 = getTime("t1").getTime();
		final long t2 = getTime("t2").getTime();
		// The table and text dialogs are parsed once, then emptied and reused; the graph dialog is
		// parsed again on every call, so each graph starts from a fresh dialog.
		switch (what) {
		case 0:
		{
			if (tableDialog == null) {
				try {
					tableDialog = parse("tableDialog.xml");
				} catch (Exception e) {
					messageBox("tableDialog.xml not found!");
					return;
				}
			}
			removeAll(find(tableDialog, "table"));
			removeAll(getWidget(find(tableDialog, "table"), "header"));
			// Freshly loaded times are relative seconds, so the absolute-time box is reset to
			// match.
			setBoolean(find(tableDialog, "absolute time"), "selected", false);
		}
		break;
		case 1:
		{
			if (textDialog == null) {
				try {
					textDialog = parse("textDialog.xml");
				} catch (Exception e) {
					messageBox("textDialog.xml not found!");
					return;
				}
			}
			setString(find(textDialog, "results"), "text", "");
			setBoolean(find(textDialog, "absolute time"), "selected", false);
		}
		break;
		case 2: // graph
			try {
				graphDialog = parse("graphDialog.xml");
			} catch (Exception e) {
				e.printStackTrace();
				messageBox("graphDialog.xml not found!");
				return;
			}
			// The graph dialog is sized 50 pixels smaller than the panel in both directions.
			Rectangle bounds = getBounds();
		    setInteger(graphDialog, "width", bounds.width-50);
		    setInteger(graphDialog, "height", bounds.height-50);
		}
		// The progress dialog is shown before the worker starts, and the worker removes it when it
		// is done.
		add(progressDialog);
		th = new Thread() {
			public void run() {
				Object startTime = null;
				switch (what) {
				case 0:
					startTime = find(tableDialog, "start time");
					break;
				case 1:
					startTime = find(textDialog, "start time");
					break;
				case 2: // graph
					startTime = find(graphDialog, "start time");
					for (int i = 0; i < 8; i++)
						setString(find(graphDialog, "tr" + i), "text", "trace " + i);
					break;
				}
				// Only the accumulator for the chosen mode is created; the others stay null.
				Object tableWidget = what==0?find(tableDialog, "table"):null;
				Object progressBar = progress;
				Object startTimeLabel = startTime;
				StringBuffer strBuf = what==1?new StringBuffer():null;
				List traceNames = what==2?new ArrayList():null;
				List points = what==2?new ArrayList():null;
				// seconds is the requested span. It is the starting value for the smallest time
				// seen and the divisor for progress.
				double seconds = (t2-t1)*1e-3;
				ArrayList rows = new ArrayList();
				BufferedReader br = null;
				try {
					// The stream is one start-time line, one header line, and then data lines of
					// alternating time and value tokens.
					br = new BufferedReader(new InputStreamReader(new URL(URL).openStream()));
					boolean first = true;
					boolean header = true;
					String line = null;
					boolean noData = true;
					StringTokenizer st;
					int percent = 0;
					while ((line = br.readLine()) != null) {
						if (interrupted())
							break;
						if (first) {
							first = false;
							// Everything after the first colon becomes the start-time label, which
							// graph labelling and absoluteTime later parse with forParse.
							setString(startTimeLabel, "text", line.substring(line.indexOf(':')+1).trim());
							continue;
						}
						st = new StringTokenizer(line, " \t\n");
						boolean odd = true;
						double time = seconds;
						String[] value = new String[st.countTokens()];
						// On the header line, tokens at odd indexes (odd is false there) are
						// device names. They get 200-pixel table columns, or become trace names
						// with one point list each; for example, token 3 renames label tr1.
						if (header) {
							header = false;
							for (int i = 0; i < value.length && st.hasMoreTokens(); i++) {
								value[i] = st.nextToken();
								switch (what) {
								case 0: // table
									Object column = create("column");
									setString(column, "text", value[i]);
									if (!odd)
										setInteger(column, "width", 200);
									add(getWidget(tableWidget, "header"), column);
									break;
								case 1: // text
									strBuf.append(value[i]);
									if (i != value.length - 1)
										strBuf.append(", ");
									break;
								case 2: // graph
									if (!odd) // device name
										setString(find(graphDialog, "tr" + (i/2)), "text", value[i]);
									if (!odd) {
										traceNames.add(value[i]);
										points.add(new ArrayList());
									}
									break;
								}
								odd = odd?false:true;
							}
							if (what == 1)
								strBuf.append('\n');
							continue;
						}
						noData = false;
						float t = Float.NaN;
						// Even indexes are times and odd indexes are values. time keeps the
						// smallest time seen, starting from seconds, and progress is computed from
						// it.
						for (int i = 0; i < value.length && st.hasMoreTokens(); i++) {
							value[i] = st.nextToken();
							try {
								if (i%2 == 0) {
									t = Float.parseFloat(value[i]);
									if (t < time)
										time = t;
								} else if (what == 2) {
									// some float value
									if (!"999999".equals(value[i])) {
										float f = Float.parseFloat(value[i]);
										float[] pair = {t, f};
										((List) points.get(i/2)).add(pair);
									}
								}
								if (what == 1) {
								    strBuf.append(value[i]);
								    if (i != value.length-1) {
								    	strBuf.append("\t ");
								    }
								}
							} catch (Exception e) {
								// A token that fails to parse is reported and skipped, and the
								// rest of the line is still read.
								pln("exception " + e.getMessage());
							}
						}
						if (what == 0)
							rows.add(value);
						else if (what == 1)
							strBuf.append('\n');
						// The bar moves only when the percentage changes by more than one point;
						// for example, with seconds 86400 and time 43200 it is set to 50.
						if (Math.abs((int)(time * 100./ seconds) - percent) > 1)
							setInteger(progress, "value", percent = (int)(time * 100./ seconds));
					}
					br.close();
					// Without a single data line, the worker removes the progress dialog, frees th
					// and returns, so no result dialog is shown.
					if (noData) {
						remove(progressDialog);
						messageBox("No data");
						th = null;
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br!=null) { try {br.close();} catch (Exception e) {} }
				}
				switch (what) {
				case 0: // put rows to the table
					setProgress("creating a table", "stop");
					int size = rows.size();
					for (int i = 0; i < size; i++) {
						String[] value = (String[])rows.get(i);
						Object row = create("row");
						for (int j = 0; j < value.length; j++) {
							Object cell = create("cell");
							// A time cell equal to 999999 blanks both itself and the value cell
							// after it, and j++ skips that value.
							if (j % 2 == 0 && "999999".equals(value[j])) {
								setString(cell, "text", "");
								add(row, cell);
								cell = create("cell");
								setString(cell, "text", "");
								add(row, cell);
								j++;
							} else {
								setString(cell, "text", value[j]);
								add(row, cell);
							}
						}
						add(tableWidget, row);
						// Every 100 rows the worker checks for a stop request and sets progress to
						// 100*i/size; for example, row 300 of 1200 gives 25.
						if (i % 100 == 0) {
							if (th.isInterrupted())
								break;
							setInteger(progressBar, "value", 100*i/size);
						}
					}
					rows.clear();
					break;
				case 1:
					setString(find(textDialog, "results"), "text", strBuf.toString());
					strBuf.delete(0, strBuf.length());
				break;
				case 2: // graph
					try {
						// Each trace's list of {t, f} pairs is split into parallel x and y arrays
						// for the bean, and the point count is appended to the trace label.
						GraphicalScreen g = (GraphicalScreen) get(find(graphDialog, "graph"), "bean");
						g.clear();
						g.setNumberOfTraces(points.size());
						for (int i = 0; i < points.size(); i++) {
							g.setTraceName(i, (String)traceNames.get(i));
							List list = (List) points.get(i);
							float[] y = new float[list.size()];
							float[] x = new float[list.size()];
							for (int j = 0; j < list.size(); j++) {
								y[j] = ((float[])list.get(j))[1];
								x[j] = ((float[])list.get(j))[0];
							}
							list.clear();
							g.setPoints(i, x, y);
							setString(find(graphDialog, "tr" + i), "text", getString(find(graphDialog, "tr" + i), "text")+" "+x.length);
						}
						points.clear();
						traceNames.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
				}
				remove(progressDialog);
				switch (what) {
				case 0:
					add(tableDialog);
					break;
				case 1:
					add(textDialog);
					break;
				case 2:
					GraphicalScreen g = (GraphicalScreen) get(find(graphDialog, "graph"), "bean");
					g.recount();
					float xmax = g.getXMax();
					float[] yminmax = {g.getYMin(), g.getYMax()};
					DecimalFormat df = new DecimalFormat("######.00");
					// Labels y4 up to y0 run from the minimum to the maximum in quarter steps; for
					// example, min 10 and max 18 give 10.00, 12.00, 14.00, 16.00 and 18.00.
					for (int i = 0; i < 5; i++) // y
						setString(find(graphDialog, "y" + (4-i)), "text", df.format(yminmax[0] + i*0.25f*(yminmax[1]-yminmax[0])));
					SimpleDateFormat df_ = null;
					long dateStart = 0;
					try {
						// If the start-time label cannot be parsed, dateStart stays 0.
						dateStart = forParse.parse(getString(startTimeLabel, "text")).getTime();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The tick format follows the x span in seconds: under 60 shows seconds, under
					// 3600 shows minutes, under 86400 shows hours, and anything longer shows days.
					if (xmax < 60) // seconds
						df_ = sdfSec;
					else if (xmax < 60*60) // minutes
						df_ = sdfMin;
					else if (xmax < 24*60*60) // hours
						df_ = sdfHour;
					else // days
						df_ = sdfDays;
					// 250 * i * xmax is i quarters of xmax seconds, in milliseconds; for example,
					// xmax 120 and i 2 give 60000 ms.
					for (int i = 0; i < 5; i++) // x
						setString(find(graphDialog, "x" + i), "text", df_.format(new Date(dateStart + (long)(250.0 * i * xmax))));
					add(graphDialog);
				}
				// Clearing th last lets the next load start.
				th = null;
			}
		};
		th.start();
	}

	/**
	 * Loads a binary result into a freshly parsed graph dialog on a worker thread, using the same
	 * single-worker guard as loadData.
	 */
	private void loadBinaryData(final String url) {
		initializeContextFromApplet();
		setProgress("taking data from server", "stop taking data");
		if (th != null) {
			messageBox("thread is in progress!");
			return;
		}
		final Object progress = find(progressDialog, "progress");
		final String URL = url;
		final long t1 = getTime("t1").getTime();
		final long t2 = getTime("t2").getTime();
		try {
			graphDialog = parse("graphDialog.xml");
		} catch (Exception e) {
			e.printStackTrace();
			messageBox("graphDialog.xml not found!");
			return;
		}
		Rectangle bounds = getBounds();
	    setInteger(graphDialog, "width", bounds.width-50);
	    setInteger(graphDialog, "height", bounds.height-50);
		add(progressDialog);
		th = new Thread() {
			public void run() {
				Object startTime = find(graphDialog, "start time");
				for (int i = 0; i < 8; i++)
					setString(find(graphDialog, "tr" + i), "text", "trace " + i);

				List points = new ArrayList();
				ObjectInputStream strBuf = null;
				int channel = 0;
				boolean noData = true;
				// seconds is the requested span, and time0 is the start in seconds; both are used
				// to place points and to compute progress.
				float seconds = (t2-t1)*1e-3f;
				double time0 = t1 * 1e-3;
				int percent = 0;
				try {
					// resolveClass accepts only the array classes "[D" and "[J". Any other class
					// name throws InvalidClassException, which is caught below and ends the read.
					strBuf = new ObjectInputStream(new GZIPInputStream(new URL(URL).openStream())) {
						protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
							String name = desc.getName();
							if (!"[D".equals(name) && !"[J".equals(name))
								throw new InvalidClassException(name, "unexpected class in binary data stream");
							return super.resolveClass(desc);
						}
					};
					// Each record is an int channel, a double[] of values and a long[] of times,
					// repeated until EOFException, which is the normal end and is swallowed.
					while(true) {
						channel = strBuf.readInt();
						if (interrupted())
							break;
						double[] y = (double[]) strBuf.readObject();
						if (interrupted())
							break;
						long[] x = (long[]) strBuf.readObject();
						if (interrupted())
							break;
						noData = false;
						double value = 0;
						// Channels may arrive in any order, so the list is grown until the channel
						// index exists.
						while (points.size() <= channel)
							points.add(new ArrayList());
						// values arrive delta-encoded
						for (int j = 0; j < y.length; j++) {
							// Each element becomes a running sum; for example, raw times [1000, 5,
							// 5] become [1000, 1005, 1010].
							if (j != 0) {
								y[j] += y[j-1];
								x[j] += x[j-1];
							}
							// Times are in microseconds, so x*1e-6 gives seconds, and subtracting
							// time0 makes them relative; for example, t1 = 1000 ms and x =
							// 3,000,000 give 2.0.
							value = x[j] * 1e-6 - time0;
							((ArrayList) points.get(channel)).add(new float[] {(float)value, (float)y[j]});
						}
						// Progress uses the last point of the record and rises only by steps of
						// more than one point.
						if ((int)(value * 100. / seconds) - percent > 1)
							setInteger(progress, "value", percent = (int)(value * 100. / seconds));
					}
					strBuf.close();
				} catch (EOFException e_) {
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (strBuf!=null) { try {strBuf.close();} catch (Exception e) {} }
					strBuf = null;
				}
				if (noData) {
					remove(progressDialog);
					messageBox("No data");
					th = null;
					return;
				}
				GraphicalScreen g = (GraphicalScreen) get(find(graphDialog, "graph"), "bean");
				// limits
				float[][] maxminRaw = new float[2][points.size()];
				boolean hasLimits = false;
				try {
					g.clear();
					g.setNumberOfTraces(points.size());
					for (int i = 0; i < points.size(); i++) {
						// Channel i takes its name and node label from form row i with the same
						// index.
						g.setTraceName(i, getString(find("y name " + i), "text").trim());
						List list = (List) points.get(i);
						float[] y = new float[list.size()];
						float[] x = new float[list.size()];
						for (int j = 0; j < list.size(); j++) {
							y[j] = ((float[])list.get(j))[1];
							x[j] = ((float[])list.get(j))[0];
						}
						list.clear();
						g.setPoints(i, x, y);
						// The label becomes name, then the uppercased node text up to the first
						// space or '(', then the point count.
						StringTokenizer st = new StringTokenizer(getString(find("y node " + i), "text").toUpperCase(), " (");
						setString(find(graphDialog, "tr" + i), "text",
								getString(find("y name " + i), "text").trim() + " (" + st.nextToken() + ") " + x.length);
						String smin = getString(find("y min " + i), "text"),
						       smax = getString(find("y max " + i), "text");
						// hasLimits turns true if any single min or max field parses.
						try {
							maxminRaw[0][i] = Float.parseFloat(smin);
							hasLimits = true;
						} catch (Exception e) {
							maxminRaw[0][i] = Float.NaN;
						}
						try {
							maxminRaw[1][i] = Float.parseFloat(smax);
							hasLimits = true;
						} catch (Exception e) {
							maxminRaw[1][i] = Float.NaN;
						}

					}
					points.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
				remove(progressDialog);
				g.recount();
				float xmax = g.getXMax();
				setString(startTime, "text", forParse.format(new Date(t1)));
				SimpleDateFormat df_ = null;
				if (xmax < 60) // seconds
					df_ = sdfSec;
				else if (xmax < 60*60) // minutes
					df_ = sdfMin;
				else if (xmax < 24*60*60) // hours
					df_ = sdfHour;
				else // days
					df_ = sdfDays;
				for (int i = 0; i < 5; i++) // x
					setString(find(graphDialog, "x" + i), "text", df_.format(new Date(t1 + (long)(250.0 * i * xmax))));
				add(graphDialog);
				// With no limits, one shared scale is labelled. Otherwise per-trace scaling is
				// turned on, typed limits replace the computed extremes in the labels, and each
				// trace is given its values from the form.
				if (!hasLimits) {
					float[] yminmax = {g.getYMin(), g.getYMax()};
					for (int i = 0; i < 5; i++) // y
						setString(find(graphDialog, "y" + (4-i)), "text", df.format(yminmax[0] + i*0.25f*(yminmax[1]-yminmax[0])));
				} else {
					g.setByTrace(true);
					g.recount();
					setBoolean(find(graphDialog, "scale by trace"), "selected", true);
					float[][] yminmaxM = new float[g.getNumberOfTraces()][2];
					for (int i = 0; i < g.getNumberOfTraces(); i++) {
						yminmaxM[i] = g.getYExtrema(i);
					}
					for (int i = 0; i < g.getNumberOfTraces(); i++) {
						if (!Float.isNaN(maxminRaw[0][i]))
							yminmaxM[i][0] = maxminRaw[0][i];
						if (!Float.isNaN(maxminRaw[1][i]))
							yminmaxM[i][1] = maxminRaw[1][i];
					}
					setMultiLabels(yminmaxM);
					// limits
					for (int i = 0; i < maxminRaw[0].length; i++) {
						g.setYExtrema(i, maxminRaw[0][i], maxminRaw[1][i]);
					}
					repaint();
				}
				th = null;
			}
		};
		th.start();
	}

	/**
	 * These formatters are shared by both loaders for x-axis ticks, and the span of the data picks
	 * one of them.
	 */
	static final SimpleDateFormat sdfSec = new SimpleDateFormat("ss (SSS)");
	static final SimpleDateFormat sdfMin = new SimpleDateFormat("mm:ss");
	static final SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm:ss");
	static final SimpleDateFormat sdfDays = new SimpleDateFormat("MM/dd HH:mm");

	/**
	 * Looks up the typed node in allNodes as an integer id and fetches its saved configurations.
	 * It offers them in a modal grid of 60 buttons, four columns by 15 rows.
	 */
	public void recall() {
		String node = getString(find("conf node"), "text");
		int node_id = 0;
		try {
			node_id = Integer.parseInt(allNodes.get(node));
		} catch (Exception e) {
			messageBox("cannot find node " + node);
			return;
		}
		Object doc = null;
		try {
			doc = parseDOM(new URL(context + "DLPNodes?saved_names=true&node=" + node +
					"&node_id=" + node_id).openStream());
		} catch (Exception e) {
			e.printStackTrace();
			messageBox("exception during configuration loading");
			return;
		}
		Object dialog = create("dialog");
		setInteger(dialog, "gap", 4);
		setInteger(dialog, "columns", 4);
		setInteger(dialog, "top", 4);
		setInteger(dialog, "bottom", 4);
		setInteger(dialog, "left", 4);
		setInteger(dialog, "right", 4);
		setString(dialog, "text", "Choose saved configuration for node "+node);
		setBoolean(dialog, "modal", true);
		for (int i = 0; i < 60; i++) {
			Object button = create("button");
			Object saved_conf = getDOMNode(doc, "saved_conf", i);
			// A missing slot or a blank name gives a disabled placeholder, so the grid keeps its
			// shape.
			if (saved_conf == null || getDOMAttribute(saved_conf, "name").trim().length() == 0) {
				setBoolean(button, "enabled", false);
				setString(button, "text", " ");
			} else {
				String sid = getDOMAttribute(saved_conf, "id");
				String name = getDOMAttribute(saved_conf, "name");
				setString(button, "text", name);
				// The button's name stores the query string that loadDevices appends to its
				// request.
				setString(button, "name", "node="+node+"&node_id="+node_id+"&saved_number="+sid+"&saved_conf="+name);
				setMethod(button, "action", "loadDevices(this)", this, this);
			}
			add(dialog, button);
		}
		Object cancelButton = create("button");
		setString(cancelButton, "text", "Cancel");
		setInteger(cancelButton, "colspan", 4);
		add(dialog, cancelButton);
		setMethod(cancelButton, "action", "closeDialog(this)", this, this);
		add(dialog);
	}
	
	/**
	 * Closes the picker, then fetches the chosen configuration with device details.
	 */
	public void loadDevices(Object button) {
		closeDialog(button);
		
		Object doc = null;
		try {
			// Only whitespace is encoded; for example, "my conf" becomes "my%20conf".
			doc = parseDOM(new URL(context + "DLPNodes?devices=true&details=true&"+
					getString(button, "name").replaceAll("\\s", "%20")).openStream());
		} catch (Exception e) {
			e.printStackTrace();
			messageBox("Exception during load devices");
			return;
		}
		Object saved_conf = getDOMNode(doc, "saved_conf", 0);
		doLoadDevices(saved_conf);
	}
	
	/**
	 * For each y element, its index attribute chooses the form row, which gets name, description
	 * and units. The row's node list is rebuilt as the saved node, then each dlnode, then a
	 * trailing "select node" entry, with item 0 selected.
	 */
	public void doLoadDevices(Object saved_conf) {
		for (int i = 0; i < getDOMCount(saved_conf, "y"); i++) {
			Object device = getDOMNode(saved_conf, "y", i);
			// A missing or non-numeric index attribute throws here and stops the remaining rows.
			int index = Integer.parseInt(getDOMAttribute(device, "index"));
			setString(find("y name " + index), "text", getDOMAttribute(device, "name"));
			setString(find("y description " + index), "text", getDOMAttribute(device, "description"));
			setString(find("y units " + index), "text", getDOMAttribute(device, "units"));
			Object drop = find("y node " + index);
			removeAll(drop);
			int N = getDOMCount(device, "dlnode");
			add(drop, getChoice(getDOMAttribute(device, "Y"+index+"_node_id"), getDOMAttribute(device, "Y"+index+"_node")));
			for (int k = 0; k < N; k++) {
				Object dlnode = getDOMNode(device, "dlnode", k);
				add(drop, getChoice(getDOMAttribute(dlnode, "source_id"), getDOMText(dlnode)));
			}
			setString(drop, "text", getDOMAttribute(device, "Y"+index+"_node"));
			setInteger(drop, "selected", 0);
			add(drop, getChoice("select", "select node"));
		}
	}

	/**
	 * Applies one shared y range from the graph dialog's fields; a field that does not parse keeps
	 * the graph's current bound.
	 */
	public void setYMinYMax() {
		String smin = getString(find(graphDialog, "ymin"), "text");
		String smax = getString(find(graphDialog, "ymax"), "text");
		GraphicalScreen g = (GraphicalScreen) get(find(graphDialog, "graph"), "bean");
		float min, max;
		try {
			min = Float.parseFloat(smin.trim());
		} catch (Exception e) {
			min = g.getYMin();
		}
		try {
			max = Float.parseFloat(smax.trim());
		} catch (Exception e) {
			max = g.getYMax();
		}
		g.setByTrace(false);
		g.setYExtrema(min, max);
		float[] yminmax = {g.getYMin(), g.getYMax()};
		for (int i = 0; i < 5; i++) // y
			setString(find(graphDialog, "y" + (4-i)), "text", df.format(yminmax[0] + i*0.25f*(yminmax[1]-yminmax[0])));
		setBoolean(find(graphDialog, "scale by trace"), "selected", false);
		repaint();
	}

	/**
	 * Switches between per-trace and shared scaling for the checkbox state and relabels the y axis
	 * to match.
	 */
	public void byTrace(final Object cb) {
		GraphicalScreen g = (GraphicalScreen) get(find(graphDialog, "graph"), "bean");
		boolean by = getBoolean(cb, "selected");
		g.setByTrace(by);
		if (by) {
			float[][] yminmax = new float[g.getNumberOfTraces()][2];
			for (int i = 0; i < g.getNumberOfTraces(); i++) {
				yminmax[i] = g.getYExtrema(i);
			}
			setMultiLabels(yminmax);
		} else {
			float[] yminmax = {g.getYMin(), g.getYMax()};
			for (int i = 0; i < 5; i++) // y
				setString(find(graphDialog, "y" + (4-i)), "text", df.format(yminmax[0] + i*0.25f*(yminmax[1]-yminmax[0])));
		}
		repaint();
	}
	
	/**
	 * Converts the time columns of the checkbox's dialog between seconds relative to its
	 * start-time label and dates in forParse format, on a worker thread while the dialog is
	 * hidden.
	 */
	public void absoluteTime(final Object cb) {
		final boolean abs = getBoolean(cb, "selected");
		final SimpleDateFormat sdf = forParse;
		final Date d;
		try {
			d = forParse.parse(getString(find(getParent(cb), "start time"), "text"));
		} catch (Exception e) {
			messageBox("cannot parse start date");
			return;
		}
		setProgress("convert to " + (abs?"absolute time":"relative time"), "stop convert");
		remove(getParent(cb));
		add(progressDialog);
		th = new Thread() {
			public void run() {
				Object progressBar = find(progressDialog, "progress");
                setInteger(progressBar, "value", 0);
				if (getParent(cb) == tableDialog) { // table
					Object tableWidget = find(tableDialog, "table");
					// The first column is widened to 150 pixels for dates and set back to 80 for
					// seconds.
					setInteger(getItem(getWidget(tableWidget, "header"), 0), "width", abs?150:80);
					int size = getCount(tableWidget);
					int percent = 0;
					for (int i = 0; i < size; i++) {
						Object row = getItem(tableWidget, i);
						int cells = getCount(row);
						// Only even cells hold times. Absolute mode adds seconds*1000 ms to the
						// start, so "1.5" becomes start + 1500 ms; relative mode reverses this,
						// and a cell that fails to parse is left unchanged.
						for (int j = 0; j < cells; j += 2) {
							String value = getString(getItem(row, j), "text");
							if (value.length()!=0) {
								if (abs) {
									setString(getItem(row, j), "text", sdf.format(new Date(d.getTime() + (long)(Double.parseDouble(value)*1e3))));
								} else {
									try {
										setString(getItem(row, j), "text", Double.toString((sdf.parse(value).getTime() - d.getTime())*1e-3));
									} catch (Exception e) {}
								}
							}
						}
						if ((100 * i)/size - percent > 1)
                            setInteger(progressBar, "value", percent = (100 * i)/size);
					}
				} else if (getParent(cb) == textDialog) {
					StringTokenizer st = new StringTokenizer(getString(find(textDialog, "results"), "text"), "\n");
					// The header line is copied as is. Each later line alternates time and value
					// tokens split on tabs and commas, and a blank token ends the line.
					StringBuffer sb = new StringBuffer(st.nextToken()).append('\n');
					while (st.hasMoreTokens()) {
						String tmp = st.nextToken();
						StringTokenizer st_ = new StringTokenizer(tmp, "\t,");
						while (st_.hasMoreTokens()) {
							String value = st_.nextToken();
							if (value.trim().length() == 0)
								break;
							if (abs) {
								sb.append(sdf.format(new Date(d.getTime() + (long)(Double.parseDouble(value)*1e3))));
							} else {
								try {
									sb.append(Double.toString((sdf.parse(value).getTime() - d.getTime())*1e-3));
								} catch (Exception e) {}
							}
							if (st_.hasMoreTokens())
								sb.append("\t ").append(st_.nextToken()).append("\t ");
						}
						sb.append('\n');
					}
					setString(find(textDialog, "results"), "text", sb.toString());
				}
				// The dialog is shown again and th is freed after conversion.
				remove(progressDialog);
				add(getParent(cb));
				th = null;
			}
		};
		th.start();
	}

	/**
	 * For the table, copies the header and every row with tab-space separators; for any other
	 * dialog, copies the whole text result.
	 */
	public void putToClipboard(Object dialog) {
		if (dialog == tableDialog) {
			messageBox("not implemented yet!");
			StringBuffer sb = new StringBuffer();
			Object tableWidget = find(tableDialog, "table");
			for (int i = 0; i < getCount(getWidget(tableWidget, "header")); i++) {
				if (i != 0)
					sb.append("\t ");
				sb.append(getString(getItem(getWidget(tableWidget, "header"), i), "text"));
			}
			sb.append('\n');
			for (int i = 0; i < getCount(tableWidget); i++) {
				Object row = getItem(tableWidget, i);
				for (int j = 0; j < getCount(row); j++) {
					if (j != 0)
						sb.append("\t ");
					sb.append(getString(getItem(row, j), "text"));
				}
				sb.append('\n');
			}
			java.awt.datatransfer.Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection ss = new StringSelection(sb.toString());
			systemClipboard.setContents(ss, ss);
		} else {
			java.awt.datatransfer.Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	        StringSelection ss = new StringSelection(getString(find(textDialog, "results"), "text"));
	        systemClipboard.setContents(ss, ss);
		}
	}

	/**
	 * For the table, copies the header and the selected rows; otherwise copies the text between
	 * the result field's start and end positions.
	 */
	public void putSelectionToClipboard(Object dialog) {
		if (dialog == tableDialog) {
			messageBox("not implemented yet!");
			StringBuffer sb = new StringBuffer();
			Object tableWidget = find(tableDialog, "table");
			for (int i = 0; i < getCount(getWidget(tableWidget, "header")); i++) {
				if (i != 0)
					sb.append("\t ");
				sb.append(getString(getItem(getWidget(tableWidget, "header"), i), "text"));
			}
			sb.append('\n');
			Object[] rows = getSelectedItems(tableWidget);
			for (int i = 0; i < rows.length; i++) {
				Object row = rows[i];
				for (int j = 0; j < getCount(row); j++) {
					if (j != 0)
						sb.append("\t ");
					sb.append(getString(getItem(row, j), "text"));
				}
				sb.append('\n');
			}
			java.awt.datatransfer.Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			StringSelection ss = new StringSelection(sb.toString());
			systemClipboard.setContents(ss, ss);
		} else {
			java.awt.datatransfer.Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	        StringSelection ss = new StringSelection(getString(find(textDialog, "results"), "text").substring(getInteger(find(textDialog, "results"), "start"), getInteger(find(textDialog, "results"), "end")));
	        systemClipboard.setContents(ss, ss);
		}
	}
	
	/**
	 * Runs once on the first event. Outside an applet it disables the first three output formats,
	 * the browser modes, and selects format 5, text inside the panel.
	 */
	private boolean wasInitialized = false;
	protected void processEvent(AWTEvent e) {
		if (!wasInitialized) {
			wasInitialized = true;
			if (!(getParent() instanceof AppletLauncher)) {
				for (int i = 0; i < 3; i++) {
					setBoolean(getItem(find("output_format"), i), "enabled", false);
				}
				setInteger(find("output_format"), "selected", 5);
			}
		}
		super.processEvent(e);
	}
	
	private Object inputValue = null;
	private Object inputMinMax = null;
	/**
	 * The min/max input dialog is parsed once and reused, titled by the caller.
	 */
	public void inputValues(String title) {
		if (inputMinMax == null) {
			try {
				inputMinMax = parse("inputValues.xml");
			} catch (Exception e) {
				messageBox("cannot find/parse inputValues.xml");
				return;
			}
		}
		setString(inputMinMax, "text", title);
		add(inputMinMax);
	}
	/**
	 * The single-value input dialog is parsed once and reused in the same way.
	 */
	public void inputOneValue(String title) {
		if (inputValue == null) {
			try {
				inputValue = parse("inputValue.xml");
			} catch (Exception e) {
				messageBox("cannot find/parse inputValue.xml");
				return;
			}
		}
		setString(inputValue, "text", title);
		add(inputValue);
	}
	/**
	 * The dialog title chooses the target: a "min" prefix sets the minimum, otherwise the maximum.
	 * The last character minus '0' minus 1 is the trace index, so a title ending "3" targets trace
	 * 2, and an index past the trace count returns quietly.
	 */
	public void setOneValue(Object button) {
		Object dialog = getParent(button);
		remove(dialog);
		String value = getString(dialog, "text");
		boolean min = value.startsWith("min");
		int index = value.charAt(value.length()-1) - '0' - 1;
		GraphicalScreen g = (GraphicalScreen) get(find(graphDialog, "graph"), "bean");
		if (index >= g.getNumberOfTraces()) {
			return;
		}
		g.setByTrace(true);
		setBoolean(find(graphDialog, "scale by trace"), "selected", true);
		float[][] yminmax = new float[g.getNumberOfTraces()][2];
		for (int i = 0; i < g.getNumberOfTraces(); i++) {
			yminmax[i] = g.getYExtrema(i);
		}
		try {
			if (min)
				yminmax[index][0] = Float.parseFloat(getString(find(dialog, "value"), "text").trim());
			else
				yminmax[index][1] = Float.parseFloat(getString(find(dialog, "value"), "text").trim());
			// A value that does not parse leaves the trace's extremes unchanged, but the labels
			// are still redrawn.
			g.setYExtrema(index, yminmax[index][0], yminmax[index][1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setMultiLabels(yminmax);
	}
	/**
	 * Sets both bounds of one trace, indexed from the title's last digit; either field that fails
	 * to parse keeps that trace's computed bound.
	 */
	public void setTwoValues(Object button) {
		Object dialog = getParent(button);
		remove(dialog);
		String value = getString(dialog, "text");
		int index = value.charAt(value.length()-1) - '0' - 1;
		GraphicalScreen g = (GraphicalScreen) get(find(graphDialog, "graph"), "bean");
		if (index >= g.getNumberOfTraces()) {
			return;
		}
		g.setByTrace(true);
		setBoolean(find(graphDialog, "scale by trace"), "selected", true);
		float[][] yminmax = new float[g.getNumberOfTraces()][2];
		for (int i = 0; i < g.getNumberOfTraces(); i++) {
			yminmax[i] = g.getYExtrema(i);
		}
		try {
			yminmax[index][0] = Float.parseFloat(getString(find(dialog, "value min"), "text").trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			yminmax[index][1] = Float.parseFloat(getString(find(dialog, "value max"), "text").trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		g.setYExtrema(index, yminmax[index][0], yminmax[index][1]);
		setMultiLabels(yminmax);
	}
	
	/**
	 * Each of the five labels lists every trace's value at that quarter, joined with " | "; for
	 * example, ranges [2,6] and [10,20] give "4.00 | 15.00" on y2.
	 */
	private void setMultiLabels(float[][] yminmax) {
		for (int i = 0; i < 5; i++) { // y labels
			StringBuffer sb = new StringBuffer();
			for (int t = 0; t < yminmax.length; t++) {
				if (t != 0)
					sb.append(" | ");
				sb.append(df.format(yminmax[t][0] + i*0.25f*(yminmax[t][1]-yminmax[t][0])));
			}
			setString(find(graphDialog, "y" + (4-i)), "text", sb.toString());
		}
	}
}
