/*
 * Builds an HTML table and a JPEG chart of integrated luminosity over a date range for the
 * C:B0ILUM (CDF) and C:D0FZTL (D0) variables and their average. A constructor fixes the output
 * directory, table file name and time range. buildLuminosity then walks the stores covering that
 * range and sums trapezoid increments from getLuminosity over consecutive data sets. It writes a
 * table row per counted set through TableMaker and collects time/value points in three lists. Once
 * the table is open, buildLuminosity calls addChartToTable, which turns those lists into a chart
 * via buildChart, saves it beside the table and closes the table.
 */
package gov.velvetro.controls.applications.osdatables;

import gov.velvetro.controls.applications.osda.ChartMaker;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.TimeNValue;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;

import java.awt.Font;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.title.Title;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class IntegratedLuminosity {
	// divide by this to get inverse picobarns
	public static final double UNIT_ADJUSTEMENT = 1.0E9;

	/**
	 * Converts elapsed milliseconds to hours for the elapsed-time column; for example 5,400,000 ms
	 * / 3,600,000 = 1.500 hrs.
	 */
	public static final double MILLISEC_PER_HOUR = 3600000.0;
	private String dir = "";
	private Store theStore;
	/**
	 * HTML table output opened by printNewStart in buildLuminosity; null before that, or when the
	 * file could not be created.
	 */
	private PrintStream dos;
	/**
	 * Refers to the same formatter object as tableMaker.nf, so setting three fraction digits here
	 * also changes it for TableMaker.
	 */
	private NumberFormat nf;
	TableMaker tableMaker = new TableMaker();
	/**
	 * Stays true until buildLuminosity finds a store holding C:B0ILUM data.
	 */
	private boolean empty = true;
	/**
	 * Six columns; each row array in buildLuminosity is sized from this and filled at indexes 0 to
	 * 5 in this order.
	 */
	private String[] headings = { "Store", "Date and Time", "Elapsed time (in hrs.)",
			"Integ. Lum. CDF",
			"Integ. Lum. D0", "Average" };

	private Utilities utils = new Utilities();
	private String tableFile = "";
	private Date endDate = null; // is modified to new Date when the end time is
									// in the future
	private Date startDate = null;
	/**
	 * Chart points created anew by each buildLuminosity call and read by buildChart; times are
	 * epoch milliseconds.
	 */
	private List<TimeNValue> CDFdatasetList;
	private List<TimeNValue> D0datasetList;
	private List<TimeNValue> AverageDatasetList;
	private ChartMaker chartMaker;

	private JFreeChart chart;
	/**
	 * Set only when finishConstructor finds the directory missing.
	 */
	private boolean error;

	public boolean isEmpty() {
		return empty;
	}

	public boolean hasEror() {
		return error;
	}

	public String getDir() {
		return dir;
	}

	public Store getStore() {
		return theStore;
	}

	public String getTableFile() {
		return tableFile;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setDir(String d) {
		dir = d;
	}

	public void setStore(Store s) {
		theStore = s;
	}

	public IntegratedLuminosity() {
	}

	// table file name given, dates given
	public IntegratedLuminosity(String directory, String fileName, Date start, Date end) {
		finishConstructor(directory, fileName, start, end);
	}

	// default table file name, dates given
	public IntegratedLuminosity(String directory, Date start, Date end) {
		finishConstructor(directory, "", start, end);
	}

	public IntegratedLuminosity(String directory, Date start) {
		Date end = new Date(start.getTime() + 604800000); // one week = 7*24hrs*60min*60sec*1000msec
		finishConstructor(directory, "", start, end);
	}

	/**
	 * Records the dates first, so they are set even when the directory check fails; in that case
	 * dir and tableFile stay empty, the end date is not clamped and the result, which no
	 * constructor reads, is false. dir is joined to the file name without a separator, so it must
	 * end with one.
	 */
	private boolean finishConstructor(String directory, String fileName, Date start, Date end) {
		startDate = start;
		endDate = end;
		if (!TableMaker.directoryExists(directory)) {
			error = true;
			return false;
		}
		dir = directory;

		// The default name embeds both dates as month abbreviation, day and year, and is built
		// before the end date is clamped below, so it reflects the requested end.
		if (fileName.equals("")) {
			SimpleDateFormat tf = new SimpleDateFormat("MMMddyyyy");
			tableFile = dir + "IntegLum-" + tf.format(startDate) + "_" + tf.format(endDate) + ".html";
		}
		else
			tableFile = dir + fileName;
		Date today = new Date();
		// A future end is replaced by the current time, so the end cut-off in buildLuminosity and
		// the chart's last point fall at the present.
		if (endDate.getTime() > today.getTime()) {
			endDate = new Date(); // assume that the end is meant to be the
			// present time.
		}
		return true;
	}

	/**
	 * Must run after buildLuminosity has filled the three lists and opened dos; the image is
	 * written into dir but linked by bare name, so table and image sit in the same directory.
	 */
	private void addChartToTable() {
		buildChart();
		new SimpleDateFormat("MMMddyyyy");
		String imageFile = getTableFile();
		// The image name is the table file name from "Inte" up to its last "." with ".jpg"
		// appended. For example, "IntegLum-Sep182006_Sep222006.html" becomes
		// "IntegLum-Sep182006_Sep222006.jpg". The name must contain "Inte", and the last dot must
		// come after it.
		int dot = imageFile.lastIndexOf(".");
		int start = imageFile.indexOf("Inte");
		imageFile = imageFile.substring(start, dot) + ".jpg";
		// The saved image is 600 by 400 pixels.
		chartMaker.saveAsJPEG(chart, dir + imageFile, 600, 400);
		tableMaker.includeImage(imageFile, dos);
		tableMaker.printEnd(dos);
	}

	/**
	 * Returns false when no store in the range has C:B0ILUM data or the table file cannot be
	 * opened. The start and end store numbers come from the stores holding the two dates, and the
	 * stores between them are visited by number.
	 */
	public boolean buildLuminosity() {
		CDFdatasetList = new ArrayList<TimeNValue>();
		D0datasetList = new ArrayList<TimeNValue>();
		AverageDatasetList = new ArrayList<TimeNValue>();
		new Date();
		pln("Start date is " + startDate.toString());

		// set start store number here, may change later

		theStore = new Store(utils.findStoreForDate(startDate));
		theStore.setTimingStatements(false);

		int startStore = Integer.parseInt(theStore.getName()); // may change later
		int endStore = Integer.parseInt(new Store(utils.findStoreForDate(endDate)).getName());
		pln("Start Store for " + startDate + " is " + startStore);
		pln("End Store for " + endDate + " is " + endStore);
		long endTime = endDate.getTime();
		long startTime = startDate.getTime();

		// start date might be at a time after the first accelerator
		// set. This would mean that the "getOneVariable" fails at that
		// start store, but might occur in a later store in same time range.

		Variable cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM",
				theStore);
		// Moves forward store by store until one has C:B0ILUM data; if none does up to the end
		// store, writes a table with one no-data row and a flat zero chart.
		while (cdf_lum.isEmpty()) {
			theStore = getNextStore(theStore, endStore);
			if (theStore == null) {
				pln("No store contains the device in the time range");
				double zero = 0.0;
				TimeNValue timeNValue;
				// Two zero points per series give the chart a flat line across the whole interval.
				timeNValue = new TimeNValue(startTime, zero);
				TimeNValue endTimeNValue = new TimeNValue(endTime, zero);
				CDFdatasetList.add(timeNValue);
				CDFdatasetList.add(endTimeNValue);
				D0datasetList.add(timeNValue);
				D0datasetList.add(endTimeNValue);
				AverageDatasetList.add(timeNValue);
				AverageDatasetList.add(endTimeNValue);
				SimpleDateFormat tf = new SimpleDateFormat("EEEE-MMM-dd");
				String tableTitle = "Integrated Luminosity for " + tf.format(startDate)
						+ " to " + tf.format(endDate);
				dos = tableMaker.printNewStart(tableFile, headings, tableTitle,
						"IntegLumTxt.html", startTime);
				if (dos == null) {
					System.out.println("Could not create output file.");
					empty = true;
					return false;
				}
				tableMaker.printEmptyRow("There is no data for this time interval", "white", dos);
				// chart here too
				addChartToTable();

				empty = true;
				return false;

			}
			cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
		}
		empty = false;
		// this store has data within the request time range
		boolean done = false;

		int startSet = 0;
		// Looks for the first set at or after the start date among sets 1 to numSets - 1; startSet
		// stays 0 if every one is earlier.
		for (int i = 1; i < cdf_lum.numSets(); i++) {
			long t = cdf_lum.getDateInASet(i);
			if (t >= startDate.getTime()) {
				startSet = i;
				break;
			}
		}
		// after the loop, start set will either be the right/first one to use
		// or equal to zero (i.e. need another store)
		if (startSet == 0) {
			pln("Could not find " + startDate.toString() + " in store: "
					+ theStore.getName());

			// The whole first store lies before the start date, so counting begins at the next
			// store with data.
			theStore = getNextStore(theStore, endStore);
			if (theStore == null) {
				empty = false;
				pln("No store contains the device in the time range");
				double zero = 0.0;
				TimeNValue timeNValue;
				timeNValue = new TimeNValue(startTime, zero);
				TimeNValue endTimeNValue = new TimeNValue(endTime, zero);
				CDFdatasetList.add(timeNValue);
				CDFdatasetList.add(endTimeNValue);
				D0datasetList.add(timeNValue);
				D0datasetList.add(endTimeNValue);
				AverageDatasetList.add(timeNValue);
				AverageDatasetList.add(endTimeNValue);
				SimpleDateFormat tf = new SimpleDateFormat("EEEE-MMM-dd");
				String tableTitle = "Integrated Luminosity for " + tf.format(startDate)
						+ " to " + tf.format(endDate);
				dos = tableMaker.printNewStart(tableFile, headings, tableTitle,
						"IntegLumTxt.html", startTime);
				if (dos == null) {
					System.out.println("Could not create output file.");
					empty = true;
					return false;
				}
				tableMaker.printEmptyRow("There is no data for this time interval", "white", dos);
				// chart here too
				addChartToTable();
				return true;
			}
			cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
			// Becomes 2 below, so the first increment counted is between sets 1 and 2 of this
			// store.
			startSet = 1;
		}
		SimpleDateFormat tf = new SimpleDateFormat("EEEE-MMM-dd");
		String tableTitle = "Integrated Luminosity for " + tf.format(startDate) + " to "
				+ tf.format(endDate);

		dos = tableMaker.printNewStart(tableFile, headings, tableTitle,
				"IntegLumTxt.html", startTime);
		if (dos == null)
			return false;
		nf = tableMaker.nf;
		nf.setMinimumFractionDigits(3);
		String[] row = new String[headings.length];
		// Rows alternate between this colour and white; the opening row uses this colour and each
		// later row flips it.
		String color = "#CCFFFF";
		tf = new SimpleDateFormat("MMM-dd  HH:mm");
		// Opening row: the first store's name, the start date and zero for elapsed time and all
		// integrals.
		row[0] = theStore.getName();
		row[1] = tf.format(startDate);
		row[2] = nf.format(0);
		row[3] = nf.format(0);
		row[4] = nf.format(0);
		row[5] = nf.format(0);
		tableMaker.printRow(row, dos, color);

		long time = startTime;
		double cdf_integral = 0;
		double d0_integral = 0;
		// getLuminosity(i) averages sets i-1 and i, so starting at 2 avoids pairing set 1 with set
		// 0; the first increment then spans sets 1 and 2.
		if (startSet == 1) {
			startSet = 2; // do not count the first data point
		}
		// Re-read because the search above may have advanced theStore past the store found for the
		// start date.
		startStore = Integer.parseInt(theStore.getName());
		// include start date and time at zero luminosity

		TimeNValue timeNValue;
		// Zero point at the start time anchors each chart series.
		timeNValue = new TimeNValue(startTime, cdf_integral);
		CDFdatasetList.add(timeNValue);
		timeNValue = new TimeNValue(startTime, d0_integral);
		D0datasetList.add(timeNValue);
		timeNValue = new TimeNValue(startTime, (d0_integral + cdf_integral) / 2);
		AverageDatasetList.add(timeNValue);
		// Store numbers are visited consecutively; a store without C:B0ILUM data is skipped and
		// its D0 data is not read.
		for (int s = startStore; s <= endStore; s++) { // store in the time range
			theStore = new Store(s);
			theStore.setTimingStatements(false);
			cdf_lum = tableMaker
					.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
			if (cdf_lum.isEmpty())
				continue;
			Variable d0_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:D0FZTL",
					theStore);
			// Each store first gets a row at its startSet time carrying the integrals so far; the
			// first store's name already appears in the opening row, so it is blank here, while
			// later stores show their name.
			time = cdf_lum.getDateInASet(startSet);
			if (cdf_lum.hasError())
				pln("Error in store : " + s + " set: " + cdf_lum.getError().getSet());
			if (s == startStore)
				row[0] = "";
			else
				row[0] = theStore.getName();
			row[1] = tf.format(new Date(time));
			row[2] = nf.format((time - startTime) / MILLISEC_PER_HOUR);
			row[3] = nf.format(cdf_integral);
			row[4] = nf.format(d0_integral);
			row[5] = nf.format((d0_integral + cdf_integral) / 2);
			if (color.equals("white"))
				color = "#CCFFFF";
			else
				color = "white";
			tableMaker.printRow(row, dos, color);
			boolean cdfError = false;
			boolean d0Error = false;
			// Runs sets startSet through numSets inclusive, bounded by the C:B0ILUM count for both
			// variables. A time of -1 marks a missing set: if both are missing the set is skipped;
			// otherwise the C:B0ILUM time is used, falling back to the D0 time, and only a
			// variable with a time adds to its integral.
			for (int i = startSet; i < cdf_lum.numSets() + 1; i++) {
				d0Error = (d0_lum.getDateInASet(i) == -1);
				cdfError = (cdf_lum.getDateInASet(i) == -1);
				if (d0Error && cdfError)
					continue;
				if (!cdfError) {
					time = cdf_lum.getDateInASet(i);
				}
				else if (!d0Error) {
					time = d0_lum.getDateInASet(i);
				}
				// The first set past the end time stops both loops and adds nothing.
				if (time > endTime) {
					done = true;
					break;
				}
				if (!cdfError)
					cdf_integral += getLuminosity(i, cdf_lum);
				if (!d0Error)
					d0_integral += getLuminosity(i, d0_lum);
				timeNValue = new TimeNValue(time, cdf_integral);
				CDFdatasetList.add(timeNValue);
				timeNValue = new TimeNValue(time, d0_integral);
				D0datasetList.add(timeNValue);
				timeNValue = new TimeNValue(time, (d0_integral + cdf_integral) / 2);
				AverageDatasetList.add(timeNValue);
				row[0] = ""; // store name is blank because store number
				// appears only when it changes
				row[1] = tf.format(new Date(time));
				row[2] = nf.format((time - startTime) / MILLISEC_PER_HOUR);
				row[3] = nf.format(cdf_integral);
				row[4] = nf.format(d0_integral);
				row[5] = nf.format((d0_integral + cdf_integral) / 2);
				if (color.equals("white"))
					color = "#CCFFFF";
				else
					color = "white";
				tableMaker.printRow(row, dos, color);

			}
			if (done)
				break;
			// Later stores start at set 2, so the gap between one store's last set and the next
			// store's first set contributes nothing.
			startSet = 2; // avoids counting the first data point of the next store
		} // from startStore to endStore

		// Final points at the end time extend each series flat to the interval's end at the final
		// totals.
		timeNValue = new TimeNValue(endTime, cdf_integral);
		CDFdatasetList.add(timeNValue);
		timeNValue = new TimeNValue(endTime, d0_integral);
		D0datasetList.add(timeNValue);
		timeNValue = new TimeNValue(endTime, (d0_integral + cdf_integral) / 2);
		AverageDatasetList.add(timeNValue);
		addChartToTable();
		return true;
	}

	/**
	 * Requires the three lists from buildLuminosity, which are null before it runs. Each
	 * TimeNValue becomes an x/y pair with epoch milliseconds as x.
	 */
	public void buildChart() {
		// plot here

		SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
		String titleText = "Tevatron Delivered Luminosity:  " + sdf.format(startDate)
				+ " to " + sdf.format(getEndDate());
		String yAxisTitle = "Delivered Luminosity [1/pb]";
		chartMaker = new ChartMaker();

		XYSeries CDFseries = new XYSeries("CDF");
		Iterator<TimeNValue> cdfIterator = CDFdatasetList.iterator();
		while (cdfIterator.hasNext()) {
			TimeNValue item = cdfIterator.next();
			Long nTime = new Long(item.time);
			Double nValue = new Double(item.value);
			CDFseries.add(nTime, nValue);
		}

		XYSeries D0series = new XYSeries("D0");
		Iterator<TimeNValue> d0Iterator = D0datasetList.iterator();
		while (d0Iterator.hasNext()) {
			TimeNValue item = d0Iterator.next();
			Long nTime = new Long(item.time);
			Double nValue = new Double(item.value);
			D0series.add(nTime, nValue);
		}

		XYSeries AverageSeries = new XYSeries("Average");
		Iterator<TimeNValue> averageIterator = AverageDatasetList.iterator();
		while (averageIterator.hasNext()) {
			TimeNValue item = averageIterator.next();
			Long nTime = new Long(item.time);
			Double nValue = new Double(item.value);
			AverageSeries.add(nTime, nValue);
		}

		// Series are added in the order CDF, D0, Average; the three true flags passed to
		// createTimeSeriesChart turn on legend, tooltips and URLs.
		XYSeriesCollection dataset = new XYSeriesCollection();
		dataset.addSeries(CDFseries);
		dataset.addSeries(D0series);
		dataset.addSeries(AverageSeries);

		// create the chart...
		chart = ChartFactory.createTimeSeriesChart(titleText
				, "Date", "Delivered Luminosity [1/pb]", dataset, true, true, true);

		// NOW DO SOME OPTIONAL CUSTOMISATION OF THE CHART...
		TextTitle title = chart.getTitle();
		title.setFont(new Font("Arial", Font.BOLD, 16));
		title.setTextAlignment(Title.DEFAULT_HORIZONTAL_ALIGNMENT);

		// set the plot properties
		XYPlot plot = chart.getXYPlot();
		// Equal 20-unit insets on every side of the plot.
		plot.setInsets(new RectangleInsets(20, 20, 20, 20));

		ValueAxis rangeAxis = plot.getRangeAxis();
		rangeAxis.setLabelFont(new Font("Arial", Font.BOLD, 14));
		rangeAxis.setLabelInsets(new RectangleInsets(10, 10, 10, 15));
		ValueAxis domainAxis = plot.getDomainAxis();
		domainAxis.setLabelFont(new Font("Arial", Font.BOLD, 14));
		domainAxis.setLabelInsets(new RectangleInsets(10, 2, 2, 2));

	}

	/**
	 * Needs buildChart to have run first, since chartMaker and chart are only set there.
	 */
	public void drawChart() {
		chartMaker.draw(chart);
	}

	// returns null if end of store sequence has been reached without
	// finding a store meeting the criterion
	private Store getNextStore(Store s, int endStore) {
		// Tries each following store number in turn, passing over invalid stores and valid ones
		// without C:B0ILUM data; it also returns null once a store number at or below zero is
		// reached.
		Store next = s;
		while (true) // loop exited at return below, or no store in interval
		{
			next = new Store(Integer.parseInt(next.getName()) + 1);
			if (Integer.parseInt(next.getName()) > endStore)
				return null;
			if (next.isValid()) {
				Variable cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP",
						"C:B0ILUM", next);
				if (Integer.parseInt(next.getName()) <= 0)
					return null; // end of list has been reached
				if (!cdf_lum.isEmpty())
					return next;
			}
		}
	}

	/**
	 * Steps back over sets whose time is -1 to the most recent set with a time. For example, if
	 * set 4 is -1, set 5 is measured from set 3. With no earlier timed set the result is 0.
	 */
	private long deltaTime(int set, Variable var) {
		long previousTime = var.getDateInASet(set - 1);
		int i = 2;
		while (previousTime == -1 && set - i >= 1) {
			previousTime = var.getDateInASet(set - i);
			i++;
		}
		if (previousTime == -1) return 0;
		return var.getDateInASet(set) - previousTime;
	}

	/**
	 * Trapezoid rule: the mean of the values at set-1 and set (element 0 for array variables)
	 * times the gap from deltaTime, divided by UNIT_ADJUSTEMENT. For example, values 100 and 200
	 * over 3,600,000 ms give 150 × 3,600,000 / 1.0E9 = 0.54. A variable that is neither array nor
	 * scalar keeps sum 0, and a negative increment is returned as 0.
	 */
	public double getLuminosity(int set, Variable var) {
		double sum = 0.0;
		new DecimalFormat("#0.00");
		if (var.isEmpty())
			return 0.0;
		if (var.isArrayInSets()) {
			sum = (var.getOneValueArrayInSet(set, 0) + var.getOneValueArrayInSet(set - 1, 0))
					/ 2;
		}
		else if (var.isScalarInSets()) {
			sum = (var.getOneValueInSets(set) + var.getOneValueInSets(set - 1)) / 2;
		}
		double lumIncrement = sum * deltaTime(set, var) / UNIT_ADJUSTEMENT;
		return lumIncrement > 0.0 ? lumIncrement : 0.0;
	}

	public static void pln(String text) {
		System.out.println(text);
	}

	/**
	 * Runs the build through Application for a fixed interval parsed with the pattern below, then
	 * ends the JVM whether or not an exception was printed.
	 */
	public static void main(String[] args) {
		Application app = new Application();
		app.setMondays(5);
		Utilities.setInsideFireWall(true);
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy HH:mm");
			Date start0 = sdf.parse("Sep-18-2006 0:00");
			Date end0 = sdf.parse("Sep-22-2006 23:59");
			app.buildIntegratedLuminositgy(true, start0, end0);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		System.exit(0);
	}

}
