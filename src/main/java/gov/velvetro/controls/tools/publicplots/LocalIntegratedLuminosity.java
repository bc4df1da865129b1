/*
 * Integrates two collider luminosity readings, C:B0ILUM and C:D0FZTL, over time, store by store,
 * from the store covering the start date to the store covering the end date. Each sample adds a
 * trapezoid slice to the running totals cdf_integral and d0_integral. Each step writes an HTML
 * table row and appends a time/value point to three lists: CDF, D0 and their average. buildChart
 * then turns those lists into a time-series chart. Callers construct with a directory and dates
 * (finishConstructor fixes the dates and table file name), then call buildLuminosity, which calls
 * buildChart, and finally read getChart.
 */
package gov.velvetro.controls.tools.publicplots;

import gov.velvetro.controls.applications.osda.ChartMaker;
import gov.velvetro.controls.applications.osda.Store;
import gov.velvetro.controls.applications.osda.TimeNValue;
import gov.velvetro.controls.applications.osda.Utilities;
import gov.velvetro.controls.applications.osda.Variable;
import gov.velvetro.controls.applications.osdatables.TableMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Class to display the Accelerator Integrated Luminosity on the Tevatron.
 */

public class LocalIntegratedLuminosity
{
	/**
	 * Divisor in getLuminosity applied to the product of a reading and an elapsed time in
	 * milliseconds.
	 */
	public static final double UNIT_ADJUSTEMENT = 1.0e9;
	public static final double MILLISEC_PER_HOUR = 3600000;
	// need to divide the diff. in milli-seconds by this number to get hr.

  private String dir = "";
  private Store theStore;
  private PrintStream dos;
  private int numBunches = 36;
  private NumberFormat nf;
  /**
   * Supplies the variable lookups, the table output stream and the shared number format used for
   * every row.
   */
  TableMaker tableMaker = new TableMaker();
  /**
   * Stays true until a store holding C:B0ILUM is found in the range, and is set back to true when
   * none is.
   */
  private boolean empty = true;

  /**
   * Six column titles; each row array is sized from this, and indexes 0 to 5 follow this order.
   */
  private String[] headings =
	  {"Store", "Date and Time", "Elapsed time (in hrs.)", "Integ. Lum. CDF",
       "Integ. Lum. D0", "Integ. Lum. Ave"};


  private Utilities utils = new Utilities();
	private String tableFile = "";
	private Date endDate = null;
	private Date startDate = null;

  /**
   * Lists of TimeNValue in time order: a start point, one point per integrated sample and an end
   * point at endDate.
   */
  private List CDFdatasetList;
  private List D0datasetList;
  private List AvedatasetList;
  private double[][] CDFdataset;
  private double[][] D0dataset;
  private double[][] Avedataset;
  private ChartMaker chartMaker;
  private JFreeChart chart;

  private boolean error;

  /**
   * Running totals carried from store to store inside buildLuminosity; nothing in this class
   * resets them to zero.
   */
  private double cdf_integral = 0.0;
  private double d0_integral = 0.0;

  /**
   * @return the empty.
   */
  public boolean isEmpty()
  {
    return empty;
  }

  public boolean hasEror()
  {
     return error;
   }
  /**
    * @return the dir.
    */
   public String getDir()
   {
     return dir;
   }

   /**
    * @return the theStore.
    */
   public Store getStore()
   {
     return theStore;
   }
   
   /**
    * @return the tableFile.
    */
   public String getTableFile()
   {
     return tableFile;
   }

   /**
    * @return the endDate.
    */
   public Date getEndDate()
   {
     return endDate;
   }
   /**
    * @return the startDate.
    */
   public Date getStartDate()
   {
     return startDate;
   }
   
   /**
    * @return the dataset.
    */
   public double[][] getdataset()
   {
     return Avedataset;
   }
   
   /**
    * @return the CDF dataset.
    */
   public double[][] getCDFdataset()
   {
     return CDFdataset;
   }
   
   /**
    * @return the D0 dataset.
    */
   public double[][] getD0dataset()
   {
     return D0dataset;
   }
   
   public JFreeChart getChart()
   {
     return chart;
   }
   /**
    * @param d The dir to set.
    */
   public void setDir(String d)
   {
     dir = d;
   }

   /**
    * @param s The store to set.
    */
   public void setStore(Store s)
   {
     theStore = s;
   }

  public LocalIntegratedLuminosity()
    {
    }
 
  public LocalIntegratedLuminosity(String directory, String fileName, Date start, Date end)
  {
	  finishConstructor(directory, fileName, start, end);
  }

	// Constructors
	public LocalIntegratedLuminosity(String directory, Date start, Date end)
	{
		finishConstructor(directory, "", start, end);
	}

	public LocalIntegratedLuminosity(String directory, Date start)
	{
//	  create an endTime which is a week after this start time
		Date end = new Date(start.getTime() + 604800000);
		finishConstructor(directory, "", start, end);
		
	}
	
  /**
   * Sets the dates, then checks the directory; if it is missing, error is set and dir and
   * tableFile stay empty. tableFile is plain concatenation, so the directory string needs its
   * trailing separator. A default name formats both dates as MMMddyyyy.
   */
  private boolean finishConstructor(String directory, String fileName, Date start, Date end)
  {
	  startDate = start;
	  endDate = end;
//	  check for a directory as the argument
		// set a default filename if none was given.
    if(! TableMaker.directoryExists(directory) ) {
    	error = true;
    	return false;
		} else {
			dir = directory;
		}

		if(fileName.equals("")) {
			SimpleDateFormat tf = new SimpleDateFormat("MMMddyyyy");
			tableFile = dir + "IntegLum-" + tf.format(startDate) + "_" + tf.format(endDate) + ".html";
		} else {
			tableFile = dir + fileName;
		}
		System.out.println("finishConstructor: " + tableFile);
		Date today = new Date();
		// The end date is clamped to now only after the file name is built, so the name keeps the
		// requested end while the data stops at the current time.
		if(endDate.getTime() > today.getTime()) {
			endDate = new Date();
		}
	  return true;
	}
	
	/**
	 * Returns false when no store in the range has C:B0ILUM or the table cannot be opened.
	 * Otherwise it writes the whole table, fills the three point lists and builds the chart.
	 */
	public boolean buildLuminosity()
	{
		boolean insideFirewall = Utilities.isInsideFireWall(); 
	  System.out.println("Inside Firewall is : " + insideFirewall);

    Date today = new Date();
    System.out.println("Start date is " + startDate.toString());
    // Store names are parsed as integers so the main loop can walk every store number between
    // startStore and endStore.
    theStore = new Store(utils.findStoreForDate(startDate));
    theStore.setTimingStatements(false);
    int startStore = Integer.parseInt(theStore.getName());
	int endStore = Integer.parseInt(new Store(utils.findStoreForDate(endDate)).getName());
    
	pln("Start Store for " + startDate + " is " + startStore);
	pln("End Store for " + endDate + " is " + endStore);
	
    long endTime = endDate.getTime();
  	long startTime = startDate.getTime();

    Variable cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
    // Moves forward with getNextStore until a store has C:B0ILUM; a null return means none exists
    // up to endStore.
    while(cdf_lum.isEmpty()) {
//    	keep looking until there is a store with this value
    	theStore = getNextStore(theStore, endStore);
    	if(theStore == null) {
    		pln("No store contains the device in the time range");
    		empty = true;
    		return false;
    	}
		cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
	    }
    empty = false;
//  Locate the element in the array corresponding to the start time
  	
    int startSet = 0;
    // Sets are scanned from index 1; startSet stays 0 when no scanned sample falls at or after
    // startDate.
    for(int i = 1; i < cdf_lum.numSets(); i++) {
    	long t = cdf_lum.getDateInASet(i);
    	if( t >= startDate.getTime()) {
//    	  found it
    		startSet = i;
    		break;
    	}
    }
    
    boolean done = false;
    // Every scanned sample of this store precedes startDate, so integration moves to the next
    // store with the device and begins at its first set. getNextStore only returns stores whose
    // C:B0ILUM is non-empty.
    if(startSet == 0) {
    	pln("Could not find " + startDate.toString() + " in store: " + theStore.getName());
//    	 try the next store that has the device
    	theStore = getNextStore(theStore, endStore);
    	if(theStore == null) {
    		empty = true;
    		pln("No store contains the device in the time range");
    		return false;
    	}
    	cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
    	startSet = 1;
    }

    SimpleDateFormat tf = new SimpleDateFormat("EEEE-MMM-dd");
    String tableTitle = "Integrated Luminosity for " + tf.format(startDate) +
            " to " + tf.format(endDate);
	System.out.println("finishConstructor: " + tableFile);

//  start a table

    dos = tableMaker.printNewStart(tableFile, headings, tableTitle, "IntegLumTxt.html", startTime);
    // On failure, empty has already been set to false, so callers see a non-empty but unbuilt
    // result.
    if(dos == null) return false;
   
    // This is the TableMaker formatter itself, so the three-digit minimum applies to its other
    // users too. buildChart reads nf, so it needs buildLuminosity to have run first.
    nf = tableMaker.nf;
    nf.setMinimumFractionDigits(3);
  	String[] row = new String[headings.length];
  	
 	// write first row
  	String color = "#CCFFFF";
  	  	
  	tf = new SimpleDateFormat("MMM-dd  HH:mm");
	row[0] = theStore.getName();
	row[1] = tf.format(startDate);
	row[2] = nf.format(0);
	row[3] = nf.format(0);
	row[4] = nf.format(0);
	row[5] = nf.format(0);
	// The first row marks startDate with all totals at zero elapsed time.
	tableMaker.printRow(row, dos, color);
	
	long time = startTime;
	// getLuminosity averages a set with set - 1, so integration cannot begin at set 1. If the
	// first sample already follows startDate, integration starts from set 2.
	if(startSet == 1) startSet = 2;
	
//	  loop through stores

	startStore = Integer.parseInt(theStore.getName());
	CDFdatasetList = new ArrayList();
	D0datasetList = new ArrayList();
	AvedatasetList = new ArrayList();

	// Start points are stamped at startTime with the current totals.
	TimeNValue timeNValue = new TimeNValue(startTime, cdf_integral);
	CDFdatasetList.add(timeNValue);
	timeNValue = new TimeNValue(startTime, d0_integral);
	D0datasetList.add(timeNValue);
	timeNValue = new TimeNValue(startTime, (d0_integral+cdf_integral)/2);
	AvedatasetList.add(timeNValue);
	 
  	// Visits every store number in the range; stores without C:B0ILUM are skipped silently.
  	for(int s = startStore; s <= endStore; s++) {
  	 	theStore = new Store(s);
  	 	theStore.setTimingStatements(false);
  		cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
	  	if(cdf_lum.isEmpty()) continue;
  		Variable d0_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:D0FZTL", theStore);
  	  
  	    // This row shows the totals reached before this store's samples are added. Column 0 is
  	    // blank for the first store because the opening row already names it.
  	    time = cdf_lum.getDateInASet(startSet);
  		if(cdf_lum.hasError()) {
	  		pln("Error in store : " + s + " set: " + cdf_lum.getError().getSet());
	  	}
	  	if(s == startStore) {
	  			row[0] = "";
	  	} else {
	  			row[0] = theStore.getName();
	  	}
	  	row[1] = tf.format(new Date(time));
	  	// Elapsed hours, for example 5,400,000 ms / 3,600,000 = 1.500.
	  	row[2] = nf.format((time - startTime)/MILLISEC_PER_HOUR);
		// We do the integral later because
	  	// we need to write the first row out before starting the integral.
	  	row[3] = nf.format(cdf_integral);
  		row[4] = nf.format(d0_integral);
	  	row[5] = nf.format((cdf_integral + d0_integral)/2);
	  	// Row colours alternate between the two shades.
	  	if(color.equals("white")) {
	  	   color = "#CCFFFF";
	  	} else {
	  		color = "white";
	  	}
	  	tableMaker.printRow(row, dos, color);

	  	boolean cdfError = false;
	  	boolean d0Error = false;

	  	// Indices run up to numSets inclusive, and D0 is read at the same set index as CDF. A date
	  	// of -1 marks a missing sample: sets missing in both are skipped, and when only CDF is
	  	// missing the D0 time is used.
	  	for(int i = startSet; i < cdf_lum.numSets()+1; i++) {
		  	d0Error = (d0_lum.getDateInASet(i) == -1);
		  	cdfError = (cdf_lum.getDateInASet(i) == -1);
		  	if(d0Error && cdfError) continue;
		  	if(!cdfError) {
		  		time = cdf_lum.getDateInASet(i);
		  	} else {
		  		if(!d0Error) time = d0_lum.getDateInASet(i);
		  	}
//	  	  have we reached the end yet?
	  		if(time > endTime) {
	  			done = true;
	  			break;
	  		}
		  		
		  	// integrate here.  The return value is the integration since the
		  	// last set.
		  
	  		if(!cdfError) cdf_integral += getLuminosity(i, cdf_lum);
			if(!d0Error) d0_integral += getLuminosity(i, d0_lum);
    		
	  		timeNValue = new TimeNValue(time, cdf_integral);
    		CDFdatasetList.add(timeNValue);
    		timeNValue = new TimeNValue(time, d0_integral);
    		D0datasetList.add(timeNValue);
    		timeNValue = new TimeNValue(time, (d0_integral + cdf_integral)/2);
    		AvedatasetList.add(timeNValue);

	  		row[0] = "";
	  		row[1] = tf.format(new Date(time));
	  		row[2] = nf.format((time - startTime)/MILLISEC_PER_HOUR);
	  		row[3] = nf.format(cdf_integral);
	  		row[4] = nf.format(d0_integral);
	  		row[5] = nf.format((d0_integral + cdf_integral)/2);
	  		if(color.equals("white")) {
	  		   color = "#CCFFFF";
	  		} else {
	  			color = "white";
	  		}
	  		tableMaker.printRow(row, dos, color);
  		}
	  	if(done) break;
	  	//  in case we are not done yet, the first in the array has already been used.
	  	startSet = 2;
  	}
	// Let's get a later time into the graph even if the two stores are out of sync
	timeNValue = new TimeNValue(endTime, cdf_integral);
	CDFdatasetList.add(timeNValue);
	timeNValue = new TimeNValue(endTime, d0_integral);
	D0datasetList.add(timeNValue);
	timeNValue = new TimeNValue(endTime, (d0_integral + cdf_integral)/2);
	AvedatasetList.add(timeNValue);
	
	// Both the CDF and D0 lists end with a point at endTime, so the last plotted value holds flat
	// to the end of the range.
	buildChart();
	SimpleDateFormat iTf = new SimpleDateFormat("MMMddyyyy");
	String imageFile = new File(getTableFile()).getName();
	int dot = imageFile.lastIndexOf(".");
	int start = Math.max(imageFile.indexOf("Inte"), 0);
	if(dot < start) dot = imageFile.length();
	imageFile = imageFile.substring(start, dot) + ".jpg";
  	return true;
  }
  
  /**
   * Converts each TimeNValue list into a TimeSeries at one-second resolution. JFreeChart rejects a
   * second point in the same second, and the empty catch drops it. The plotted collection holds
   * only the average series, and the title appends the final average total.
   */
  public void buildChart()
  {
	  SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
	  String titleText = "Delivered Luminosity:  " + sdf.format(startDate) + " to " + sdf.format(getEndDate());
	  String yAxisTitle = "Delivered Luminosity [1/pb]";

	  TimeSeries CDFseries = new TimeSeries("CDF", Second.class);
	  Iterator cdfIterator = CDFdatasetList.iterator();
	  while (cdfIterator.hasNext()) {
		  TimeNValue item = (TimeNValue) cdfIterator.next();
		  Date nDate = new Date(item.time);
		  try {
			  CDFseries.add(new Second(nDate), item.value);
		  } catch (Exception ex) {
		  }
	  }
	  TimeSeries D0series = new TimeSeries("D0", Second.class);
	  Iterator d0Iterator = D0datasetList.iterator();
	  while (d0Iterator.hasNext()) {
		  TimeNValue item = (TimeNValue) d0Iterator.next();
		  Date nDate = new Date(item.time);
		  try {
			  D0series.add(new Second(nDate), item.value);
		  } catch (Exception ex) {
		  }
	  }
	  TimeSeries Aveseries = new TimeSeries("Average of CDF and D0 Integrated Luminosity", Second.class);
	  Iterator aveIterator = AvedatasetList.iterator();
	  while (aveIterator.hasNext()) {
		  TimeNValue item = (TimeNValue) aveIterator.next();
		  Date nDate = new Date(item.time);
		  try {
			  Aveseries.add(new Second(nDate), item.value);
		  } catch (Exception ex) {
		  }
	  }

	  TimeSeriesCollection dataset = new TimeSeriesCollection();
	  dataset.addSeries(Aveseries);


	  ValueAxis timeAxis = new DateAxis(" ");
	  NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");
	  XYPlot intLumPlot = new XYPlot(dataset, timeAxis, valueAxis, null);
	  intLumPlot.setRenderer(new StandardXYItemRenderer(2,
			  new StandardXYToolTipGenerator()));
	  
		
	  titleText += " " + nf.format( (d0_integral + cdf_integral)/2 ) + " (1/pb)";
	  chart = new JFreeChart(titleText, JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);

  }
  
  public void drawChart()
  {
  
  }

  /**
   * Counts store numbers upward from s and returns the first valid store with non-empty C:B0ILUM,
   * or null past endStore. For example, from store 100 with endStore 102 it tries 101 and 102,
   * then returns null at 103.
   */
  private Store getNextStore(Store s, int endStore) {

  	  Store next = s;
  	  boolean done = false;
  	  
  	  	while(true) {
    	next = new Store(Integer.parseInt(next.getName()) + 1);
    	if(Integer.parseInt(next.getName()) > endStore) return null;
    	if(! next.isValid()) continue;
  	    Variable cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", next);
     	if(Integer.parseInt(next.getName()) <= 0) return null;
     	if( ! cdf_lum.isEmpty() ) return next;
    }

 }
    
  /**
   * Returns the milliseconds between this set and the nearest earlier set whose date is not -1,
   * searching back to set 1, or 0 if there is none. For example, if set 4 is missing, set 3 is at
   * 1000 and set 5 is at 4000, the result is 3000.
   */
  private long deltaTime(int set, Variable var) {
  	long previousTime = var.getDateInASet(set - 1);
  	int i = 2;
  	while(previousTime == -1 && set - i >= 1) {
  		previousTime = var.getDateInASet(set - i);
  		i ++;
  	}
  	if(previousTime == -1) return 0;
  	return var.getDateInASet(set) - previousTime;
  	
  }
  
  /**
   * Trapezoid slice: the mean of the values at set and set - 1 (first element when the variable
   * holds arrays) times deltaTime, divided by 1e9. For example, values 2 and 4 over 3,600,000 ms
   * give 0.0108. The value pair always uses set - 1 even when deltaTime reached further back.
   * Negative slices are clamped to 0, and a variable that is neither array nor scalar gives 0.
   */
  public double getLuminosity(int set, Variable var) {
	  // average of this set and the previous one, times the elapsed time
	  double sum = 0.0 ;
	  DecimalFormat df = new DecimalFormat("#0.00");
	  
	  if(var.isEmpty()) return 0.0;
	  
	  if(var.isArrayInSets()) {
		  sum = 0.5 * (var.getOneValueArrayInSet(set,0) + var.getOneValueArrayInSet(set -1,0));
	  } else {
	    if(var.isScalarInSets()) sum = 0.5 * (var.getOneValueInSets(set) + var.getOneValueInSets(set -1));
	  }
	  double lumIncrement = sum * deltaTime(set, var) / UNIT_ADJUSTEMENT;
	  return lumIncrement > 0 ? lumIncrement : 0;
	  
  }
  
	public static void pln(String text) 
	{ 
		System.out.println(text); 
	}	
	
	/**
	 * Runs one fixed date range into the test directory, then writes the chart as a 600 by 400 PNG
	 * in the working directory before exiting.
	 */
	public static void main(String[] args)
	{
	  LocalIntegratedLuminosity tlt = null;
	  
	  Date weekStart = new Date(102, 1, 1, 0, 0);
	  Date weekStop = new Date(102, 1, 28, 0, 0);
	 
	  
	  tlt = new LocalIntegratedLuminosity("/MyG5Data/SDAResults/AEMPlots/testing/tables/",
			  "", weekStart, weekStop);

  	tlt.buildLuminosity();
  	JFreeChart chart = tlt.getChart();
	  try {
	  		File file = new File("localLuminosity.png");
	  		FileOutputStream fos = new FileOutputStream(file);
	  		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);

	  	} catch (Exception ex) {
	  		ex.printStackTrace();
	  		return;
	  	}
  
	  System.exit(0);
  
	}
}
