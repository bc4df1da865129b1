package gov.velvetro.controls.applications.osda;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/** The snapshot or fast time plot (FTP) of one device that the SDA saved for a store and case.
	fetchOnLineData() asks the SDA plot servlet (PlotAPI) for it; the reply holds one plot per
	set, each a list of values with UNIX time stamps in seconds. The lookups follow D44Variable.
*/
public class SnapShotFTPVariable {

	/** The SDA plot servlet */
	private static final String PLOTURL =
			"http://sda-servlets.example/SDAViewersServlets/plotAPI";
	/** The error message for servlet problems */
	private static final String SERVLET_ERROR =
			"Could not read the data from the servlet.";
	/** The kind that asks fetchOnLineData() for an FTP; the callers pass 100 for a snapshot */
	private static final int FTP = 101;

	/** Set to true to read the reply from offLineFile instead of the servlet */
	public boolean offLine = false;
	private String offLineFile = "C:/SDA/test/SnapShot/reply.xml";
	private boolean debug = false;
	private boolean displayErrorMessage = true;

	private String name;
	/** One row per plot, in the order of the reply */
	private TimeNValue[][] table = new TimeNValue[0][];
	private DBError dbError = new DBError();
	private Utilities utils = new Utilities();
	private XMLOutputter xmlout = utils.allocateXMLBuffer();

	/** Set the debug flag to true to print the request sent to the servlet */
	public void setDebug (boolean dbg) {this.debug = dbg;}
	/** Hides/Shows the error messages */
	public void verbose (boolean flg) {this.displayErrorMessage = flg;}
	public DBError getError() {return dbError;}
	public boolean hasError() {return dbError.foundError();}
	public boolean isEmpty () {return table.length == 0 || table[0].length == 0;}

	private void putErrorInVar(String msg) {
		if (displayErrorMessage)
			System.out.println("ERROR in " + name + ": " + msg);
		dbError.setACNetError(msg);
		dbError.setError(true);
	}

	/** Fetch the snapshot (kind 100) or FTP (kind 101) of dev saved in the case c of a store.
	*/
	public void fetchOnLineData (String dev, int store, Case c, int kind) {
		name = dev;
		table = new TimeNValue[0][];
		dbError = new DBError();
		if (!c.isDefined) {
			putErrorInVar("The case is not defined");
			return;
		}

		Element request = new Element("request");
		request.setAttribute("type", "PlotAPI");
		Element owner = new Element("owner");
		owner.setAttribute("name", c.getOwner());
		Element shot = new Element("shot");
		shot.setAttribute("alias", "" + store);
		Element collection = new Element("collection");
		collection.setAttribute("alias", c.getCaseAliasString());
		Element plot = new Element(kind == FTP ? "ftp" : "snap");
		plot.setAttribute("name", dev);
		request.addContent(owner.addContent(shot.addContent(collection.addContent(plot))));
		if (debug)
			utils.printDebugInfo("", false, "request", request, xmlout);

		Document reply = offLine ? utils.readXML(offLineFile, true)
				: utils.newSendRequest(false, request, PLOTURL, xmlout);
		if (reply == null) {
			putErrorInVar(SERVLET_ERROR);
			return;
		}
		List rows = new ArrayList();
		putData(reply.getRootElement(), rows);
		table = (TimeNValue[][]) rows.toArray(new TimeNValue[rows.size()][]);
	}

	/** Walks the reply: error elements go to dbError, each snap or ftp element becomes a row */
	private void putData(Element el, List rows) {
		if ("error".equals(el.getName())) {
			putErrorInVar(el.getTextTrim());
		} else if ("snap".equals(el.getName()) || "ftp".equals(el.getName())) {
			List values = el.getChildren("value");
			TimeNValue[] row = new TimeNValue[values.size()];
			for (int i = 0; i < row.length; i++) {
				Element v = (Element) values.get(i);
				row[i] = new TimeNValue(Double.parseDouble(v.getAttributeValue("ts")),
						Double.parseDouble(v.getTextTrim()));
			}
			rows.add(row);
		} else {
			for (Iterator it = el.getChildren().iterator(); it.hasNext();)
				putData((Element) it.next(), rows);
		}
	}

	/** Return the time (seconds) of the value at index in the first plot */
	public double getTime (int index) {return table[0][index].time_d;}

	/** The index in the first plot of the last time not later than time, or of the first
		time when time comes before it (as D44Variable.getTimeNearTime).
	*/
	private int indexNearTime(double time) {
		TimeNValue[] row = table[0];
		int i = 0;
		while (i < row.length - 1 && row[i + 1].time_d <= time) i++;
		return i;
	}

	/** returns the time in the first plot near the passed in time (seconds) */
	public double getTimeNearTime(double time) {return table[0][indexNearTime(time)].time_d;}

	/** returns the value in the first plot at the time near the passed in time (seconds) */
	public double getValueNearTime(double time) {return table[0][indexNearTime(time)].value;}

	/** returns a [plot][point] array of the times */
	public double[][] getAllTimes () {
		double[][] times = new double[table.length][];
		for (int i1 = 0; i1 < table.length; i1++) {
			times[i1] = new double[table[i1].length];
			for (int i2 = 0; i2 < table[i1].length; i2++)
				times[i1][i2] = table[i1][i2].time_d;
		}
		return times;
	}

	/** returns a [plot][point] array of the values */
	public double[][] getAllValues () {
		double[][] values = new double[table.length][];
		for (int i1 = 0; i1 < table.length; i1++) {
			values[i1] = new double[table[i1].length];
			for (int i2 = 0; i2 < table[i1].length; i2++)
				values[i1][i2] = table[i1][i2].value;
		}
		return values;
	}

	/** Print the table of values and times, to System.out when file is the empty string.
		With rel the times are relative to the first time of each plot.
	*/
	public void printTable(String file, boolean rel) {
		PrintStream out = System.out;
		try {
			if (!file.equals(""))
				out = new PrintStream(new FileOutputStream(new File(file)));
		} catch (Exception e) {
			System.out.println("File : " + file + " could not be created.");
			return;
		}
		out.println("Index \t " + (rel ? "Rel." : "Abs.") + " Time\t\t" + name);
		for (int i1 = 0; i1 < table.length; i1++) {
			for (int i2 = 0; i2 < table[i1].length; i2++) {
				double time = table[i1][i2].time_d - (rel ? table[i1][0].time_d : 0);
				out.println(i1 + "\t" + time + "\t\t" + table[i1][i2].value);
			}
		}
	}
}
