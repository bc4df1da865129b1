/*
 * Sums CDF delivered and live luminosity over a date range and writes the result as an HTML table
 * and a JFreeChart. It walks store by store through the readings of C:B0ILUM and C:B0LLUM and adds
 * a trapezoid area for each pair of consecutive readings. Each accepted reading produces one table
 * row and one point in the chart lists. A constructor that calls finishConstructor must run first,
 * because it fixes the output file and the end date. buildLuminosity then fills the running totals
 * and the dataset lists and calls buildChart. buildChart reads those lists and the shared
 * formatter nf.
 */
package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.applications.osda.ChartMaker;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.TimeNValue;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdatables.TableMaker;

import java.awt.Color;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class CDFIntegratedLuminosity

{
	/**
	 * Divisor in getLuminosity for the product of the averaged reading and the milliseconds
	 * between readings; the chart labels the resulting totals in 1/pb.
	 */
	public static final double UNIT_ADJUSTEMENT = 1.0e9;
	/**
	 * 3,600,000 ms; turns elapsed milliseconds into the hours shown in table column 2.
	 */
	public final static double MILLISEC_PER_HOUR = 60.0 * 60.0 * 1000.0;
	private String dir = ""; // output directory
	private Store theStore;
	private PrintStream dos;
	private int numBunches = 36;
	private NumberFormat nf;

	/**
	 * Fetches every variable and writes every table row; its public nf is also the formatter used
	 * for the chart title.
	 */
	TableMaker tableMaker = new TableMaker();

	/**
	 * Set false once a store with C:B0ILUM data is found, and set true again when the store search
	 * runs past endStore.
	 */
	private boolean empty = true; // no log file to output if true

	/**
	 * Six columns; each row array is sized from this and filled at indices 0 to 5 in this order.
	 */
	private String[] headings = { "Store",
			"Date and Time",
			"Elapsed time (in hrs.)",
			"Integ. Lum. CDF",
			"Integ. Live Lum. CDF",
			"Efficiency"
	};

	private Utilities utils = new Utilities();

	private String tableFile = "";
	private Date endDate = null;
	private Date startDate = null;

	/**
	 * Index 0 of each list holds points over the whole interval; index k+1 holds the points of
	 * store startStore+k, measured from that store's start.
	 */
	private List[] CDFdatasetList, LivedatasetList, EffdatasetList; // measured data in Sets
	private double[][] CDFdataset, Livedataset, Effdataset; // measured data
	private ChartMaker chartMaker;
	private JFreeChart chart;
	/**
	 * Set only by finishConstructor when the output directory does not exist.
	 */
	private boolean error;

	//variables for the plot

	private double cdf_integral = 0.0;
	/**
	 * Both running totals are instance fields, so a second buildLuminosity call on the same object
	 * continues from the previous totals.
	 */
	private double live_integral = 0.0;

	/******************************************************************
	 *********************  table specific method**********************
	 *******************************************************************/

	public boolean isEmpty()
	{
		return empty;
	}

	public boolean hasEror()
	{
		return error;
	}

	public String getDir()
	{
		return dir;
	}

	public Store getStore()
	{
		return theStore;
	}

	public String getTableFile()
	{
		return tableFile;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public double[][] getCDFdataset()
	{
		return CDFdataset;
	}

	public double[][] getLivedataset()
	{
		return Livedataset;
	}

	public JFreeChart getChart()
	{
		return chart;
	}

	public void setDir(String d)
	{
		dir = d;
	}

	public void setStore(Store s)
	{
		theStore = s;
	}

	public CDFIntegratedLuminosity()
	{

	}

	/**
	 * The file name is appended directly to directory; an empty name makes finishConstructor
	 * generate one from the dates.
	 */
	public CDFIntegratedLuminosity(String directory         // output directory
			, String fileName      // name of the local html report
			, Date startDate
			, Date endDate    // start and end dates of the interval to consider.
	)
	{

		finishConstructor(directory, fileName, startDate, endDate);
	}

	public CDFIntegratedLuminosity(String directory, Date startDate, Date endDate)
	{
		finishConstructor(directory, "", startDate, endDate);
	}

	/**
	 * The end date is one week after the start: 7 × 86,400,000 = 604,800,000 ms.
	 */
	public CDFIntegratedLuminosity(String directory, Date startDate)
	{
		Date endDate = new Date(startDate.getTime() + (24 * 60 * 60 * 1000 * 7));
		finishConstructor(directory, "", startDate, endDate);
	}

	/**
	 * On a missing directory this returns false with tableFile still empty, but the dates are
	 * already stored. dir is concatenated with no separator, so it must end with one.
	 */
	private boolean finishConstructor(String directory,    // output directory
			String fileName,  // name of the local html report
			Date startDate, Date endDate) // start and end dates to consider.
	{

		this.startDate = startDate;
		this.endDate = endDate;

		if (!TableMaker.directoryExists(directory))
		{
			error = true;
			return false;
		}
		dir = directory;

		if (fileName.equals(""))
		{

			SimpleDateFormat tf = new SimpleDateFormat("MMMddyyyy");

			tableFile = dir + "CDFIntegLum-" + tf.format(this.startDate) + "_" + tf.format(this.endDate) + ".html";
		}
		else
		{
			tableFile = dir + fileName;   // the name coming from public plots is used.
		}

		System.out.println("finishConstructor: " + tableFile);
		Date TODAY = new Date();

		// A future end date is clamped to now, so the store search and the reading loop stop at
		// the current time.
		if (this.endDate.getTime() > TODAY.getTime())
		{
			this.endDate = new Date();
		}
		return true;
	}

	/******************************************************************
	 *****************  end table specific methods**********************
	 *****************************************************************/

	/**
	 * Builds a table of Integrated Luminosity for CDF.  The procedure is to
	 * retrieve the CDF and CDF Live average luminosity readings for a particular
	 * store and then add them up, using the time between consecutive readings
	 * to get the area under the curve.
	 */

	public boolean buildLuminosity()
	{
		// The firewall check is only printed; nothing below depends on it.
		boolean insideFirewall = true;
		insideFirewall = Utilities.isInsideFireWall();
		System.out.println("Inside Firewall is : " + insideFirewall);
		Date now = new Date();

		System.out.println("Start date is " + startDate.toString());
		theStore = new Store(utils.findStoreForDate(startDate));
		theStore.setTimingStatements(false); // don't give information on get times

		// Store names are parsed as integers; a non-numeric name throws NumberFormatException.
		int startStore = Integer.parseInt(theStore.getName());
		int endStore = Integer.parseInt((new Store(utils.findStoreForDate(endDate))).getName());

		pln("Start Store for " + startDate + " is " + startStore);
		pln("End Store for " + endDate + " is " + endStore);

		long endTime = endDate.getTime();

		Variable cdf_lum;
		Variable live_lum;
		long time = 0;
		String[] row;
		long startTime = startDate.getTime();

		// find the first store to use
		cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
		// Move forward store by store until one has C:B0ILUM data; getNextStore gives null once it
		// passes endStore.
		while (cdf_lum.isEmpty())
		{
			theStore = getNextStore(theStore, endStore);
			if (theStore == null)
			{
				pln("No store contains the device in the time range");
				empty = true;
				return false;
			}
			cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
		}
		empty = false;
		// positions us in the store
		int startSet = 0;
		// Finds the first set, counting from 1, whose time is at or after the start date; startSet
		// stays 0 if there is none.
		for (int i = 1; i < cdf_lum.numSets(); i++)
		{

			long t = cdf_lum.getDateInASet(i);
			if (t >= startDate.getTime())
			{
				startSet = i;
				break;
			}

		}

		boolean done = false;

		// With no reading after the start in this store, integration begins at set 1 of the next
		// store; the check below then moves it to set 2.
		if (startSet == 0)   // user has chosen a store with too big a value for the start time
		{
			pln("Could not find " + startDate.toString() + " in store: " + theStore.getName());
			theStore = getNextStore(theStore, endStore);
			if (theStore == null)
			{
				empty = true;
				pln("No store contains the device in the time range");
				return false;
			}
			cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
			startSet = 1;

		}

		SimpleDateFormat tf = new SimpleDateFormat("EEEE-MMM-dd");

		String tableTitle = "Integrated Luminosity for " + tf.format(startDate) + " to " + tf.format(endDate);
		System.out.println("finishConstructor: " + tableFile);

		// Opens the HTML table; a null stream ends the build with no chart.
		dos = tableMaker.printNewStart(tableFile, headings, tableTitle, "CDFIntegLumTxt.html", startTime);

		if (dos == null)
		{
			return false;
		}

		// This changes the formatter shared with tableMaker, so every later table cell and the
		// chart title show at least three decimals.
		nf = tableMaker.nf;
		nf.setMinimumFractionDigits(3);

		row = new String[headings.length];

		String color = "#CCFFFF";

		tf = new SimpleDateFormat("MMM-dd  HH:mm");

		// Opening row: zero totals stamped at the start date.
		row[0] = theStore.getName();
		row[1] = tf.format(startDate);

		row[2] = nf.format(0);
		row[3] = nf.format(0);
		row[4] = nf.format(0);
		row[5] = nf.format(0);

		tableMaker.printRow(row, dos, color);

		time = startTime;
		// getLuminosity pairs a set with set−1, so set 1 can only serve as the left edge. Starting
		// at set 2 integrates the interval from set 1 to set 2.
		if (startSet == 1)
		{
			startSet = 2;
		}

		// theStore may have moved past the first store, so startStore is read again. For stores
		// 100 to 103 each list array gets 5 slots: 0 for totals and 1–4 per store.
		startStore = Integer.parseInt(theStore.getName());
		CDFdatasetList = new List[(endStore - startStore) + 2];
		LivedatasetList = new List[(endStore - startStore) + 2];
		EffdatasetList = new List[(endStore - startStore) + 2];
		CDFdatasetList[0] = new ArrayList();
		LivedatasetList[0] = new ArrayList();
		EffdatasetList[0] = new ArrayList();
		// Seed the total curves at startTime. On a fresh object cdf_integral is 0, so no
		// efficiency point is added here.
		TimeNValue timeNValue = new TimeNValue(startTime, cdf_integral);
		CDFdatasetList[0].add(timeNValue);
		timeNValue = new TimeNValue(startTime, live_integral);
		LivedatasetList[0].add(timeNValue);
		if (cdf_integral > 0)
		{
			timeNValue = new TimeNValue(startTime, 0.0);
			EffdatasetList[0].add(timeNValue);
		}

		double prior_integral = cdf_integral;
		double prior_live_integral = live_integral;
		for (int s = startStore; s <= endStore; s++)
		{
			// Snapshot the totals at each store's start so that the per-store lists hold only that
			// store's increments.
			prior_integral = cdf_integral;
			prior_live_integral = live_integral;
			// tab list for displying
			CDFdatasetList[s - startStore + 1] = new ArrayList();
			LivedatasetList[s - startStore + 1] = new ArrayList();
			EffdatasetList[s - startStore + 1] = new ArrayList();
			theStore = new Store(s);
			theStore.setTimingStatements(false); // don't give information on get times
			cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
			// A store with no C:B0ILUM data is skipped; its list slots stay empty and become empty
			// chart series.
			if (cdf_lum.isEmpty())
			{
				continue;
			}
			live_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0LLUM", theStore);

			// Time of the first integrated set, used for the store's header row.
			time = cdf_lum.getDateInASet(startSet);
			if (cdf_lum.hasError())
			{
				pln("Error in store : " + s + " set: " + cdf_lum.getError().getSet());
			}

			// The first store's name is already in the opening row, so it is left blank here.
			if (s == startStore)
			{
				row[0] = ""; // overwrite major items of last set
			}
			else
			{
				row[0] = theStore.getName();
			}

			row[1] = tf.format(new Date(time));

			// Example: 90 minutes after start is 5,400,000 / 3,600,000 = 1.500 hours.
			row[2] = nf.format((time - startTime) / MILLISEC_PER_HOUR);
			row[3] = nf.format(cdf_integral);
			row[4] = nf.format(live_integral);
			if (cdf_integral > 0)
			{
				row[5] = nf.format(live_integral / cdf_integral);
			}
			else
			{
				row[5] = nf.format(0.0);
			}

			// Row colours alternate between white and light cyan.
			if (color.equals("white"))
			{
				color = "#CCFFFF";
			}
			else
			{
				color = "white";
			}

			tableMaker.printRow(row, dos, color);

			boolean cdfError = false;
			boolean liveError = false;
			// Sets are counted from 1, so the bound numSets()+1 includes the last set.
			for (int i = startSet; i < cdf_lum.numSets() + 1; i++)
			{
				// a date of -1 marks an invalid reading
				liveError = (live_lum.getDateInASet(i) == -1L);
				// A reading is skipped only when both variables are invalid at this set. The time
				// comes from the CDF reading when it is valid, otherwise from the live reading.
				cdfError = (cdf_lum.getDateInASet(i) == -1L);

				if (!liveError || !cdfError)    // this is not an invalid data entry

				{
					if (!cdfError)    // no error on CDF data
					{
						time = cdf_lum.getDateInASet(i);
					}
					else if (!liveError)  // no error on LIVE data
					{
						time = live_lum.getDateInASet(i);
					}

					// The first reading past the end date sets done, which also stops the store
					// loop.
					if (time > endTime)
					{
						done = true;
						break;
					}

					if (!cdfError)
					{
						// Each variable adds only its own valid readings, so the live total can
						// lag the CDF total across gaps.
						cdf_integral = cdf_integral + getLuminosity(i, cdf_lum);

					}

					if (!liveError)
					{
						live_integral = live_integral + getLuminosity(i, live_lum);

					}

					timeNValue = new TimeNValue(time, cdf_integral);
					CDFdatasetList[0].add(timeNValue);
					timeNValue = new TimeNValue(time, cdf_integral - prior_integral);
					CDFdatasetList[(s - startStore) + 1].add(timeNValue);
					timeNValue = new TimeNValue(time, live_integral);
					LivedatasetList[0].add(timeNValue);
					timeNValue = new TimeNValue(time, live_integral - prior_live_integral);
					LivedatasetList[(s - startStore) + 1].add(timeNValue);
					// Ratios are added only when the denominator is positive, which avoids
					// division by zero before any luminosity has built up.
					if (cdf_integral > 0)
					{
						timeNValue = new TimeNValue(time, live_integral / cdf_integral);
						EffdatasetList[0].add(timeNValue);
					}
					if (cdf_integral - prior_integral > 0)
					{
						timeNValue = new TimeNValue(time, (live_integral - prior_live_integral) / (cdf_integral - prior_integral));
						EffdatasetList[(s - startStore) + 1].add(timeNValue);
					}
					row[0] = ""; // overwrite major items of last set
					row[1] = tf.format(new Date(time));

					row[2] = nf.format((time - startTime) / MILLISEC_PER_HOUR);
					row[3] = nf.format(cdf_integral);
					row[4] = nf.format(live_integral);
					if (cdf_integral > 0)
					{
						row[5] = nf.format(live_integral / cdf_integral);
					}
					else
					{
						row[5] = nf.format(0.0);
					}

					if (color.equals("white"))
					{
						color = "#CCFFFF";
					}
					else
					{
						color = "white";
					}

					tableMaker.printRow(row, dos, color);
				}

			} // end looping in sets for current store.

			if (done)
			{
				break;
			}
			// Every store after the first starts at set 2, for the same pairing reason as above.
			startSet = 2;  // in case the first set is all black
		}// end looping on stores

		// Closing points at endTime carry the final totals out to the right edge of the chart.
		timeNValue = new TimeNValue(endTime, cdf_integral);
		CDFdatasetList[0].add(timeNValue);
		timeNValue = new TimeNValue(endTime, live_integral);
		LivedatasetList[0].add(timeNValue);
		if (cdf_integral > 0)
		{
			timeNValue = new TimeNValue(endTime, live_integral / cdf_integral);
			EffdatasetList[0].add(timeNValue);
		}
		buildChart();
		SimpleDateFormat dtf = new SimpleDateFormat("MMMddyyyy");

		String imageFile = getTableFile();
		int dot = imageFile.lastIndexOf(".");
		int start = Math.max(imageFile.indexOf("Inte"), 0);
		if (dot < start)
		{
			dot = imageFile.length();
		}
		imageFile = imageFile.substring(start, dot) + ".jpg";

		return true;
	}

	/**
	 * Requires a prior buildLuminosity that filled the lists and nf; otherwise CDFdatasetList is
	 * null and the first iterator call throws.
	 */
	public void buildChart()
	{

		SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");

		String titleText = "Delivered Luminosity:  " + sdf.format(startDate) + " to " + sdf.format(getEndDate());;
		String yAxisTitle = "Delivered Luminosity [1/pb]";

		TimeSeries CDFseries = null;
		// Points are bucketed by second. A second point in the same second makes TimeSeries.add
		// throw; that exception is printed and the point is dropped. This happens, for example,
		// when the closing endTime point lands in the same second as the last reading.
		CDFseries = new TimeSeries("CDF", Second.class);
		Iterator cdfIterator = CDFdatasetList[0].iterator();
		while (cdfIterator.hasNext())
		{
			TimeNValue item = (TimeNValue) cdfIterator.next();
			Date nDate = new Date(item.time);
			try
			{

				CDFseries.add(new Second(nDate), item.value);
			}
			catch (Exception dupex)
			{
				dupex.printStackTrace();
			}
			;
		}

		TimeSeries Liveseries = null;
		Liveseries = new TimeSeries("CDF Live", Second.class);
		Iterator liveIterator = LivedatasetList[0].iterator();
		while (liveIterator.hasNext())
		{
			TimeNValue item = (TimeNValue) liveIterator.next();
			Date nDate = new Date(item.time);
			try
			{

				Liveseries.add(new Second(nDate), item.value);
			}
			catch (Exception dupex)
			{
				dupex.printStackTrace();
			}
			;
		}

		TimeSeries Effseries = null;
		Effseries = new TimeSeries("CDF Efficiency", Second.class);
		Iterator effIterator = EffdatasetList[0].iterator();
		while (effIterator.hasNext())
		{
			TimeNValue item = (TimeNValue) effIterator.next();
			Date nDate = new Date(item.time);
			try
			{

				Effseries.add(new Second(nDate), item.value);
			}
			catch (Exception dupex)
			{
				dupex.printStackTrace();
			}
			;
		}

		// The left axis shows the CDF and live running totals.
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		dataset.addSeries(CDFseries);
		dataset.addSeries(Liveseries);

		// Efficiency series 0 covers the whole interval; series k holds the list at index k, which
		// is one store each.
		TimeSeriesCollection effset = new TimeSeriesCollection();
		effset.addSeries(Effseries);
		for (int storeIndex = 1; storeIndex < EffdatasetList.length; storeIndex++)
		{   // index for each store
			TimeSeries EffStoreseries = null;
			EffStoreseries = new TimeSeries("CDF Store Efficiency", Second.class);
			Iterator effStoreIterator = EffdatasetList[storeIndex].iterator();
			while (effStoreIterator.hasNext())
			{
				TimeNValue item = (TimeNValue) effStoreIterator.next();
				Date nDate = new Date(item.time);
				try
				{

					EffStoreseries.add(new Second(nDate), item.value);
				}
				catch (Exception dupex)
				{
					dupex.printStackTrace();
				}
				;
			}
			effset.addSeries(EffStoreseries);
		}

		ValueAxis timeAxis = new DateAxis(" ");
		NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");
		NumberAxis value2Axis = new NumberAxis("Data Taking Efficiency");
		XYPlot intLumPlot = new XYPlot(dataset, timeAxis, valueAxis, null);
		//turn off markers on the timeseries
		intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));

		XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
		// Without a forced zero, the efficiency axis fits the ratio range tightly.
		value2Axis.setAutoRangeIncludesZero(false);

		rend2.setSeriesPaint(0, Color.green);

		// Series 0 is green. The per-store series are gray and hidden from the legend except
		// series 1, so the legend shows a single "CDF Store Efficiency" entry.
		for (int k = 1; k < EffdatasetList.length; k++)  // per-store series are gray and kept out of the legend
		{
			rend2.setSeriesPaint(k, Color.gray);
			rend2.setSeriesVisibleInLegend(k, Boolean.FALSE);

		}
		rend2.setSeriesVisibleInLegend(1, Boolean.TRUE);  // display 1st store

		// The efficiency dataset is index 1 and is mapped to the right-hand axis, also index 1.
		intLumPlot.setRangeAxis(1, value2Axis);
		intLumPlot.setDataset(1, effset);
		intLumPlot.setRenderer(1, rend2);
		intLumPlot.mapDatasetToRangeAxis(1, 1);

		// The title ends with the final totals, formatted with the shared nf.
		titleText = titleText + " " +
		            nf.format(cdf_integral) + " (1/pb)" + " " +
		            nf.format(live_integral) + "(1/pb) live ";

		chart = new JFreeChart(titleText,
				JFreeChart.DEFAULT_TITLE_FONT,
				intLumPlot,
				true); // create the master chart

	}

	public void drawChart()
	{
		// not used
	}

	/**
	 * Steps the store number up by one until it finds a valid store with C:B0ILUM data. It returns
	 * null once past endStore or at store 0 or below; the loop ends only through a return.
	 */
	private Store getNextStore(Store s, int endStore)
	{
		Store nextStore = s;
		boolean done = false;
		do
		{
			nextStore = new Store(Integer.parseInt(nextStore.getName()) + 1);
			if (Integer.parseInt(nextStore.getName()) > endStore)
			{
				return null;   // run out of stores
			}
			if (nextStore.isValid())
			{
				Variable cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", nextStore);
				if (Integer.parseInt(nextStore.getName()) > 0)   // don't allow store 0 to be used
				{
					if (!(cdf_lum.isEmpty()))
					{
						return nextStore;
					}
				}
				else
				{
					return null;
				}
			}
		} while (!done);
		return null;
	}

	// method to compute the time interval (in milliseconds) between data points
	private long deltaTime(int set, Variable var)
	{
		// Steps back over invalid (−1) readings, no lower than set 1. Example: for set 5 with sets
		// 4 and 3 invalid and set 2 valid, the result is t5 − t2. With no valid earlier reading it
		// returns 0, which makes the increment zero.
		long previousTime = var.getDateInASet(set - 1);
		int i = 2;
		while (previousTime == -1L && set - i >= 1)
		{
			previousTime = var.getDateInASet(set - i);
			i++;
		}
		if (previousTime == -1L)
		{
			return 0;
		}
		return (var.getDateInASet(set) - previousTime); // milliseconds
	}

	/**
	 * Trapezoid area: the average of the values at set and set−1, times deltaTime, divided by 1e9.
	 * Example: values 10 and 20 a minute apart give 15 × 60,000 / 1e9 = 0.0009. A variable that is
	 * neither array nor scalar gives 0, and negative increments are clamped to 0.
	 */
	public double getLuminosity(int set, Variable var) {

		double sum = 0.0;

		DecimalFormat nf = new DecimalFormat("#0.00");

		if (var.isEmpty()) {
			return 0.0;
		}

		if (var.isArrayInSets()) {
			// For array variables only element 0 of each set is used.
			sum = (var.getOneValueArrayInSet(set, 0) + var.getOneValueArrayInSet(set - 1, 0)) / 2.;
		} else if (var.isScalarInSets()) {
			sum = (var.getOneValueInSets(set) + var.getOneValueInSets(set - 1)) / 2.;
		}

		double lumIncrement = sum * deltaTime(set, var) / UNIT_ADJUSTEMENT;
		return lumIncrement > 0 ? lumIncrement : 0.0;
	}

	public static void pln(String text)
	{
		System.out.println(text);
	}

}
