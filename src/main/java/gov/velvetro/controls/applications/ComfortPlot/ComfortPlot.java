/*
 * Builds a Swing window that plots device readings fetched over HTTP for an XML-configured set of
 * views and charts, and refreshes them periodically. Choosing a name in the combo box calls reset
 * and then init. Init parses the matching XML resource into views, charts and devices, then starts
 * updateViews and the runPlot loop. updateViews launches one background fetch per device, and each
 * fetch turns the returned text into a DefaultDataSet stored in the shared datasets map. A watcher
 * worker waits for all fetches, then hands the map to every chart on the event thread. All state
 * is static and shared by these workers, the buttons and reset.
 */
package gov.velvetro.controls.applications.ComfortPlot;

import cern.jdve.data.DefaultDataSet;
import cern.jdve.viewer.DVView;
import cern.jdve.viewer.DataView;
import cern.jdve.viewer.DataViewer;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.JControlsFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.plaf.basic.BasicProgressBarUI;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * ComfortPlot measures how comfortable Ops is with the functioning of the
 * accelerator relative to this historical accelerator performance.
 */
public class ComfortPlot extends JControlsFrame {

    private static final long serialVersionUID = 1L;
    
    private final static Dimension defaultSize = new Dimension(1024, 768);
    private final static Dimension minSize = new Dimension(800, 600);

    // viewer and containers
    private static DataViewer viewer = new DataViewer();
    /**
     * Each view mapped to the charts parsed for it; replaced wholesale by init and read by
     * rescale, getViewData and the chart update callback.
     */
    private static Map<DVView, Vector<ComfortChart>> dviews = new ConcurrentHashMap<DVView, Vector<ComfortChart>>();
    /**
     * Latest data set per device, written by fetch workers; its size drives the progress bar
     * value, and the update callback passes the whole map to every chart.
     */
    private static Map<ComfortDevice, DefaultDataSet> datasets = new ConcurrentHashMap<ComfortDevice, DefaultDataSet>();
    /**
     * Fetch workers still being tracked; the watcher in updateViews removes finished ones and
     * waits until the map is empty.
     */
    private static Map<ComfortDevice, SwingWorker<Void, Void>> dataThreads = new ConcurrentHashMap<ComfortDevice, SwingWorker<Void, Void>>();
    /**
     * Periodic loop started by runPlot and cancelled by turnOffUpdates.
     */
    private static SwingWorker<Void, Void> updateWorker;

    // flags
    private static boolean FILE = false;
    /**
     * Set once every fetch has finished; reset and turnOffUpdates clear it, so a chart update
     * still queued on the event thread is skipped.
     */
    private static boolean DATA = false;
    /**
     * True while the runPlot loop should keep going; also decides whether the Updates button turns
     * updates on or off.
     */
    private static boolean UPDATING = false;

    // update rate
    private static int HOURS = 3;
    /**
     * Device count from the last slurpXML, used as the progress bar maximum.
     */
    private static int NUM_DEVS = 0;

    /**
     * Foreground colours of the Updates button for the on and off states.
     */
    private static Color ON = new Color(0, 160, 0, 255);
    private static Color OFF = new Color(255, 0, 0, 255);

    // buttons and pbar
    private static JProgressBar pBar = new JProgressBar();
    private static JButton updates = new JButton("Updates");
    private static JButton rescale = new JButton("Rescale");
    /**
     * Every entry except the "File Select" placeholder is a resource base name that init loads as
     * name + ".xml".
     */
    private static String[] initFiles = { "File Select", "Weather",
	    "LinacPhase", "VsqPhase", "KlyPhase", "IMinusLCW", "BooStartUp",
	    "BooINJ", "BooEFF", "BooRF", "BooBLMs", "BooTLMs", "BooTLMTrip",
	    "P1Line", "AP1Line", "AccCooling", "DebTWTs", "RRCooling",
	    "TeVStore", "Utilities" };

    private static JComboBox<String> fileList = new JComboBox<String>(initFiles);

    /**
     * Easy abstraction of xml reading.
     * 
     * @param file
     *            - xml file name
     * @return - Document object
     * @throws Exception
     */
    public static Document getDocument(String file) throws Exception {
	// Parses a file path with external general and parameter entities switched off and entity
	// references left unexpanded.
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	dbf.setExpandEntityReferences(false);
	DocumentBuilder db = dbf.newDocumentBuilder();
	File xmlFile = new File(file);
	return db.parse(xmlFile);
    }

    /**
     * Easy abstraction of another xml reading method.
     * 
     * @param is
     *            - stream from getResourceStream(filename)
     * @return Document object
     * @throws Exception
     */
    public static Document getDocument(InputStream is) throws Exception {
	// Same parser settings as the file overload, reading from an already opened stream instead.
	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	dbf.setExpandEntityReferences(false);
	DocumentBuilder db = dbf.newDocumentBuilder();
	return db.parse(is);
    }

    /**
     * All xml nodes are extracted from the Document object.
     * 
     * @param doc
     *            - see getDocument
     * @return - the views mapped to their charts
     */
    public static Map<DVView, Vector<ComfortChart>> slurpXML(
	    final Document doc) {
	// Expected layout: View elements holding a Title and Chart elements; each Chart holds Type,
	// Title, Range, optional Levels and Device elements; each Device holds Name, Node, Units,
	// LineType, FilterPoints and optional Descr, Limit and Norm. A missing required element makes
	// item(0) null and throws NullPointerException.
	Map<DVView, Vector<ComfortChart>> dv = new ConcurrentHashMap<DVView, Vector<ComfortChart>>();
	Element root = doc.getDocumentElement();
	// The counter restarts so it reflects only this document.
	NUM_DEVS = 0;
	NodeList dvList = root.getElementsByTagName("View");
	if (dvList != null && dvList.getLength() > 0) {
	    for (int k = 0; k < dvList.getLength(); k++) {
		Element dvElem = (Element) dvList.item(k);
		// getElementsByTagName searches all descendants, so this takes the first Title in document
		// order under the View, which must come before any chart Title.
		String dvTitle = dvElem.getElementsByTagName("Title").item(0)
			.getTextContent();
		DVView view = new DVView(dvTitle); // one per k
		Vector<ComfortChart> charts = new Vector<ComfortChart>();
		NodeList chartList = dvElem.getElementsByTagName("Chart");
		if (chartList != null && chartList.getLength() > 0) {
		    for (int l = 0; l < chartList.getLength(); l++) {
			Element charEl = (Element) chartList.item(l);
			String chType = charEl.getElementsByTagName("Type")
				.item(0).getTextContent();
			String chTitle = charEl.getElementsByTagName("Title")
				.item(0).getTextContent();
			// Levels defaults to "0" when absent; Type and Levels must parse as integers or
			// NumberFormatException escapes.
			String chLevels = "0"; // 0 indicates default
			NodeList levL = charEl.getElementsByTagName("Levels");
			if (levL.getLength() > 0) {
			    chLevels = levL.item(0).getTextContent();
			}
			String chRange = charEl.getElementsByTagName("Range")
				.item(0).getTextContent();
			ComfortChart chart = new ComfortChart(
				Integer.parseInt(chType),
				Integer.parseInt(chLevels), chRange);
			NodeList devL = charEl.getElementsByTagName("Device");
			if (chartList != null && devL.getLength() > 0) {
			    for (int m = 0; m < devL.getLength(); m++) {
				// Each device's settings travel as a string map keyed by element name; optional
				// keys are simply absent.
				Map<String, String> newDev = new ConcurrentHashMap<String, String>();
				Element devEl = (Element) devL.item(m);
				newDev.put("Name", devEl
					.getElementsByTagName("Name").item(0)
					.getTextContent());
				newDev.put("Node", devEl
					.getElementsByTagName("Node").item(0)
					.getTextContent());
				newDev.put("Units",
					devEl.getElementsByTagName("Units")
						.item(0).getTextContent());
				NodeList devDes = devEl
					.getElementsByTagName("Descr");
				if (devDes.getLength() > 0) {
				    newDev.put("Descr", devDes.item(0)
					    .getTextContent());
				}
				newDev.put("LineType", devEl
					.getElementsByTagName("LineType")
					.item(0).getTextContent());
				newDev.put("FilterPoints", devEl
					.getElementsByTagName("FilterPoints")
					.item(0).getTextContent());
				NodeList devLim = devEl
					.getElementsByTagName("Limit");
				if (devLim.getLength() > 0) {
				    newDev.put("Limit", devLim.item(0)
					    .getTextContent());
				}
				NodeList devNorm = devEl
					.getElementsByTagName("Norm");
				if (devNorm.getLength() > 0) {
				    newDev.put("Norm", devNorm.item(0)
					    .getTextContent());
				}
				chart.addDevice(new ComfortDevice(newDev));
				NUM_DEVS++;
			    }
			    // Only charts with at least one Device are kept and shown; a chart without devices
			    // gets no DataView.
			    charts.add(chart);
			    DataView dv2 = new DataView(chart);
			    dv2.setName(chTitle);
			    view.addDataView(dv2);
			}
		    }
		}
		// Keys are fresh DVView objects, one per View element.
		dv.put(view, charts);
	    }
	}
	return dv;
    }

    /**
     * Provides a flat dataset over the last three hours, used when there is
     * an error.
     * 
     * @param value
     *            - constant value of the dataset
     * @return DefaultDataSet
     */
    public static DefaultDataSet getDefaultDataSet(String value) {
	// The two lines are built in the text shape transFormTVP reads, and DateFormat.parse takes the
	// leading date and ignores the trailing value. Example: value "0.0" gives two points, now
	// minus 10,800,000 ms and now, both with y = 0.0.
	DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
	Vector<String> vec = new Vector<String>();
	Timestamp ts = null;
	Date d = new Date();
	ts = new Timestamp(d.getTime());
	long st = ts.getTime() - (3 * 60 * 60 * 1000L);
	vec.add(df.format(new Date(st)) + " " + value);
	vec.add(df.format(d) + " " + value);
	double[][] xy = transFormTVP(vec, 1.0);
	return new DefaultDataSet("Device", xy[0], xy[1]);
    }

    /**
     * Asynchronously obtains data for a single device and stores its data
     * set.
     * 
     * @param dev
     *            - device to fetch
     */
    public static void getNewDataSet(final ComfortDevice dev) {
	SwingWorker<Void, Void> w = new SwingWorker<Void, Void>() {
	    DefaultDataSet dset;

	    @SuppressWarnings("unchecked")
	    @Override
	    public Void doInBackground() {
		String acl = dev.name;
		String skipPoints = dev.filterPoints;
		String node = dev.node;
		try {
		    // Requests a 3-hour window for the device on its node, with the device's FilterPoints
		    // value as the skip count.
		    InputStream is = new URL(
			    "https://www-bd.example/"
				    + "cgi-bin/acl.pl?acl=logger_get/interval="
				    + "3hrs/num_skip=" + skipPoints
				    + "/node=" + node + "+" + acl)
			    .openStream();
		    BufferedReader in = new BufferedReader(
			    new InputStreamReader(is));
		    String line;
		    double[][] xy;
		    Vector<String> vec = new Vector<String>();
		    while ((line = in.readLine()) != null) {
			vec.add(line);
		    }

		    is.close();
		    in.close();
		    // A single line of output is treated as no data and replaced with a flat zero set; any
		    // exception, including a Norm that does not parse, gives the same flat set.
		    if (vec.size() == 1) {
			dset = getDefaultDataSet("0.0");
			datasets.put(dev, dset);
		    } else {
			double norm = 1.0;
			// Norm divides every reading; without it the divisor is 1.
			if (dev.hasNorm) {
			    norm = Double.parseDouble(dev.norm);
			}
			xy = transFormTVP(vec, norm);
			dset = new DefaultDataSet("Device", xy[0], xy[1]);
			datasets.put(dev, dset);
		    }
		} catch (Exception ex) {
		    dset = getDefaultDataSet("0.0");
		    datasets.put(dev, dset);
		}
		pBar.setForeground(new Color(255, 0, 0, 100));
		pBar.setString(String.format("DAQ compl: %s.", dev.name));
		pBar.setStringPainted(true);
		// The value is the count of stored sets, so it reaches NUM_DEVS once every device has one.
		pBar.setValue(datasets.size());
		return null;
	    }
	};
	w.execute();
	// The worker is registered after execute, and this still happens before the watcher in
	// updateViews starts, because getViewData runs its loop synchronously on the caller.
	dataThreads.put(dev, w);
    }

    /**
     * Turns lines into parallel time (epoch ms) and value arrays. The text before the first run of
     * three spaces is parsed as a date, and the last whitespace-separated token, divided by norm,
     * is the value. Example: a line whose date part parses to T and whose last token is 5.0, with
     * norm 2.0, gives x = T and y = 2.5.
     */
    private static double[][] transFormTVP(Vector<String> vec, double norm) {
	DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
	Timestamp ts = null;
	double[] y = new double[vec.size()];
	double[] x = new double[vec.size()];
	for (int i = 0; i < y.length; i++) {
	    String[] xt = vec.get(i).split("   ");
	    String[] yt = vec.get(i).split("\\s");
	    try {
		ts = new Timestamp(df.parse(xt[0]).getTime());
		x[i] = ts.getTime();
		y[i] = Double.parseDouble(yt[yt.length - 1]) / norm;
	    } catch (Exception e) {
		// An unparsable line reuses the previous value and, if its time was not set, the previous
		// time; a bad first line stays at time 0 and value 0.
		if (i > 0) {
		    if (x[i] == 0)
			x[i] = x[i - 1];
		    y[i] = y[i - 1];
		}
	    }
	}
	// Leading zero times are back-filled from the first set entry. Example: x = [0, 0, 1000, 2000]
	// gives first = 2, so x becomes [1000, 1000, 1000, 2000] and y[0], y[1] take y[2]. An empty
	// input returns two empty arrays.
	int first = 0;
	while (first < x.length - 1 && x[first] == 0) {
	    first++;
	}
	for (int j = 0; j < first; j++) {
	    x[j] = x[first];
	    y[j] = y[first];
	}
	return new double[][] { x, y };
    }

    /**
     * Provides scale between zero and one for each chart.
     */
    public static void rescale() {
	// Applies reScale to every chart of every loaded view.
	for (DVView dv : dviews.keySet()) {
	    for (ComfortChart charts : dviews.get(dv)) {
		charts.reScale();
	    }
	}
    }

    /**
     * Gets data asynchronously.
     * 
     * @param dv
     *            - input data view
     * @pre dviews initialized.
     * @post containers populated.
     */
    public static void getViewData(DVView dv) {
	// Throws NullPointerException if dv is not a key of dviews; starts one fetch per device across
	// all of the view's charts.
	for (ComfortChart charts : dviews.get(dv)) {
	    for (ComfortDevice devs : charts.devices) {
		getNewDataSet(devs);
	    }
	}
    }

    /**
     * Starts asynchronous data fetch and defers rendering until ALL data is
     * retreieved.
     * 
     * 
     */
    public static void updateViews() {
	// The bar counts stored data sets out of NUM_DEVS.
	pBar.setMaximum(NUM_DEVS);
	pBar.setValue(0);
	pBar.setString("Updating views...");
	pBar.setStringPainted(true);
	for (DVView dv : dviews.keySet()) {
	    getViewData(dv);
	}
	new SwingWorker<Void, Void>() {
	    @Override
	    public Void doInBackground() throws Exception {
		// Polls every 10 ms, dropping finished workers, until none remain; clearing the map
		// elsewhere (reset, turnOffUpdates, runPlot) also ends the wait.
		while (dataThreads.size() > 0) {
		    for (Iterator<ComfortDevice> it = dataThreads.keySet()
			    .iterator(); it.hasNext();) {
			SwingWorker<Void, Void> devs = dataThreads.get(it.next());
			if (devs.isDone()) {
			    it.remove();
			}
		    }
		    Thread.sleep(10);
		}
		DATA = true;
		// Charts are updated on the event thread, and the DATA check lets a reset that runs before
		// this callback skip it.
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			if (DATA) {
			    for (DVView dv : dviews.keySet()) {
				for (ComfortChart ch : dviews.get(dv)) {
				    ch.update(datasets);
				}
			    }
			    done();
			}
		    }

		    public void done() {
			pBar.setForeground(new Color(0, 255, 0, 100));
			pBar.setString("Updates complete.");
			pBar.setStringPainted(true);
			viewer.repaint();
		    }
		});
		System.gc();
		return null;
	    }

	}.execute();
    }

    /**
     * Starts the plot loop run in the bg.
     */
    public static void runPlot() {
	// UPDATING is set before the worker starts, so the next press of Updates turns updates off.
	UPDATING = true;
	updates.setForeground(ON);
	updateWorker = new SwingWorker<Void, Void>() {
	    public Void doInBackground() throws Exception {
		// Waits 60000 * HOURS ms, 180000 ms with HOURS = 3. If updates are still on, it clears the
		// previous results, refetches and calls itself again to repeat. cancel(true) interrupts
		// the sleep and ends the loop.
		Thread.sleep(60000 * HOURS);
		if (UPDATING) {
		    datasets.clear();
		    dataThreads.clear();
		    DATA = false;
		    updateViews();
		    return doInBackground();
		} else {
		    return null;
		}
	    }
	};
	updateWorker.execute();
    }

    /**
     * Initializes views
     * 
     * @param xml
     *            - name of which xml file to initialize with.
     * @exception if
     *                the file is malformed it will not read but will
     *                typically not throw an exception.
     */
    public static void init(final String xml) {
	new SwingWorker<Void, Void>() {
	    @Override
	    public Void doInBackground() throws Exception {
		// getClass() here is the anonymous worker in this package, so the resource is resolved
		// relative to this package. For example, "Weather" becomes Weather.xml.
		dviews = slurpXML(getDocument(getClass().getResourceAsStream(
			xml + ".xml")));
		for (Iterator<?> it = dviews.keySet().iterator(); it.hasNext();) {
		    viewer.addView((DVView) it.next());
		}
		FILE = true;
		// The view explorer appears only when the config has more than one view.
		if (dviews.size() > 1) {
		    viewer.setExplorerVisible(true);
		} else {
		    viewer.setExplorerVisible(false);
		}
		// Fetches start at once; runPlot then schedules the repeats.
		updateViews();
		runPlot();
		return null;
	    }
	}.execute();
    }

    /**
     * Resets all data views and data structures but keeps the viewer.
     */
    public static void reset() {
	// Stopping the loop first keeps it from refetching into the maps cleared below.
	if (UPDATING) {
	    turnOffUpdates();
	}
	viewer.setExplorerVisible(false);
	viewer.removeAllViews();
	dviews.clear();
	datasets.clear();
	dataThreads.clear();
	System.gc();
	DATA = false;
	UPDATING = false;
	FILE = false;
    }

    /**
     * Turns on updates.
     */
    public static void turnOnUpdates() {
	// FILE is set only after init has loaded a config.
	if (FILE) {
	    updateViews();
	    runPlot();
	} else {
	    JOptionPane.showMessageDialog(getFrames()[0],
		    "You must choose a config file first.",
		    "File Initialization Error.", JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Turns off updates.
     */
    public static void turnOffUpdates() {
	// Only reached while UPDATING is true, so runPlot has already assigned updateWorker.
	updates.setForeground(OFF);
	updateWorker.cancel(true);
	UPDATING = false;
	datasets.clear();
	dataThreads.clear();
	DATA = false;
	pBar.setForeground(new Color(255, 0, 0, 100));
	pBar.setString("Updates OFF.");
	pBar.setStringPainted(true);
    }

    /**
     * All logic is presented here.
     */
    public ComfortPlot() {
	setMinimumSize(minSize);
	setSize(defaultSize);

	updates.setForeground(OFF);

	pBar.setFont(new Font("Monospaced", Font.PLAIN, 14));
	// Dark gray text over both the filled and the empty parts of the bar.
	pBar.setUI(new BasicProgressBarUI() {
	    @Override
	    protected Color getSelectionBackground() {
		return Color.DARK_GRAY;
	    }

	    @Override
	    protected Color getSelectionForeground() {
		return Color.DARK_GRAY;
	    }
	});
	// Maximum 1 and value 1 show a full yellow bar as a prompt before any config is loaded.
	pBar.setMinimum(0);
	pBar.setMaximum(1);
	pBar.setValue(1);
	pBar.setForeground(new Color(255, 255, 0, 100));
	pBar.setString("Select config file...");
	pBar.setStringPainted(true);

	fileList.setMaximumSize(new Dimension(40, 40));

	viewer.getToolbar().add(updates);
	viewer.getToolbar().add(rescale);
	viewer.getToolbar().add(fileList);
	viewer.getToolbar().add(pBar);

	setLayout(new BorderLayout());
	add(viewer);
	setVisible(true);

	//
	// Listeners
	//
	updates.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (UPDATING) {
		    turnOffUpdates();
		} else {
		    turnOnUpdates();
		}
	    }
	});

	rescale.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		rescale();
	    }
	});

	fileList.addActionListener(new ActionListener() {
	    @SuppressWarnings("unchecked")
	    @Override
	    public void actionPerformed(ActionEvent e) {
		JComboBox<String> cb = (JComboBox<String>) e.getSource();
		String selected = (String) cb.getSelectedItem();

		// The placeholder clears everything and restores the startup prompt; any other entry is
		// taken as a config resource name.
		if (selected.equals("File Select")) {
		    reset();
		    pBar.setMinimum(0);
		    pBar.setMaximum(1);
		    pBar.setValue(1);
		    pBar.setForeground(new Color(255, 255, 0, 100));
		    pBar.setString("Select config file...");
		    pBar.setStringPainted(true);
		} else {
		    reset();
		    init(selected);
		}
	    }
	});
    }

    /**
     * Constructing the frame builds and shows the UI; no config loads until an entry is chosen in
     * the combo box.
     */
    public static void main(String[] args) {
	ApplicationManager.init(args);
	new ComfortPlot();
    }

    @Override
    protected void jbInit() throws Exception {
	setTitle("Operations ComfortPlot");
	setToolBarID(null);
	setRestoreSize(false);
	setVisible(true);
    }
}
