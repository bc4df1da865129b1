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

// -----------------------------------------------------------------------------------------------------------
// DeliveredLuminosity --- this class computes the CDF and D0 delivered integrated luminosity over the time
//                         range of two arbitrary dates, store by store.
//
// Arguments (main): start date (ddMMyyHHmmss), stop date (ddMMyyHHmmss), "true" to find the best week (optional)
//
// Output: html table with rows for each store, and charts of the integrated luminosity
// -----------------------------------------------------------------------------------------------------------
@SuppressWarnings({ "unchecked", "deprecation" })
public class DeliveredLuminosity {
  public static final double UNIT_ADJUSTEMENT     = 1.e9;       // for converting to 1/pb...factor of 1e9 actually
  public static final double MILLISEC_PER_HOUR    = 3600000.0;  // for in hr unit for elapsed time
  private String dir                              = "";
  private Store theStore;
  private PrintStream dos;
  private int numBunches                          = 36;
  private NumberFormat nf;
  TableMaker tableMaker                           = new TableMaker();
  private boolean empty                           = true;       // when true, no data found in time range
  private String[] headings = {"Store", "Date and Time", "Elapsed time (in hrs.)", "Integ. Lum. CDF",
                               "Integ. Lum. D0", "Integ. Lum. Ave"} ;
  private Utilities        utils                  = new Utilities();
  private String           tableFile              = "";
  private Date             endDate                = null;
  private Date             startDate              = null;
  private List             CDFdatasetList, D0datasetList, AvedatasetList;
  private double CDFdataset[][], D0dataset[][], Avedataset[][];
  private ChartMaker chartMaker;
  private JFreeChart chart;
  private boolean error;
  // These totals are not reset by buildLuminosity, so repeated calls on one object keep
  // accumulating.
  private double cdf_integral                      = 0.0;
  private double d0_integral                       = 0.0;
  private double cdf_live_integral                 = 0.0;

  
  public  boolean isEmpty() {return empty;    }
  public  boolean hasEror() {return error;    }
  public  String      getDir(){ return   dir; }
  public  Store     getStore(){ return   theStore; }
  public  String getTableFile(){ return tableFile; }
  public  Date   getEndDate(){ return   endDate; }
  public  Date getStartDate(){ return   startDate; }
  // Stays null until findBestWeek runs.
  public  double[][] getdataset() {return   Avedataset; }           //the data array - Delivered luminosity vs time
  public  double[][] getCDFdataset() {return   CDFdataset; }           //the data array - Delivered lum CDF
  public  double[][] getD0dataset()  {return   D0dataset; }           //the data array - ""  D0
  public  JFreeChart  getChart() { return chart; }
  public  void        setDir(String d) { dir = d; }
  public  void      setStore(Store s) { theStore = s; }


  public DeliveredLuminosity()
  {
  }
  public DeliveredLuminosity(String directory, String fileName, Date start, Date end)
  {
    finishConstructor(directory, fileName, start, end);
  }
  public DeliveredLuminosity(String directory, Date start, Date end)
  {
    finishConstructor(directory, "", start, end);
  }
  public DeliveredLuminosity(String directory, Date start)
  {
    // 604800000 ms = 7 * 24 * 3600 * 1000.
    Date end = new Date(start.getTime() + 604800000L); // the next week (+ 7 days)
    finishConstructor(directory, "", start, end);
  }
  private boolean finishConstructor(String directory, String fileName, Date start, Date end)
  {
    
    startDate = start;
    endDate = end;
    // When the directory is missing, only the dates and error are set; dir and tableFile stay
    // empty.
    if(!TableMaker.directoryExists(directory)) 
    {
      error = true;
      return false;
    }
    dir = directory;  
    if(fileName.equals("")) 
    {
      SimpleDateFormat tf=new SimpleDateFormat("MMMddyyyy");
      // Default name: dir + "IntegLum-" + start + "_" + end + ".html", with both dates in
      // MMMddyyyy.
      tableFile = dir + "IntegLum-" + tf.format(startDate) + "_" + tf.format(endDate) + ".html";
    } 
    else 
    {
      tableFile = dir + fileName;
    }
    System.out.println("finishConstructor: " + tableFile);
    Date today = new Date();
    // The table file name was already built from the requested end date, before this clamp to the
    // current time.
    if(endDate.getTime() > today.getTime())
      endDate = new Date(); // if endDate later than today, use today
    return true;
  }

  public boolean buildLuminosity() 
  {
    new Utilities();
    Utilities.setInsideFireWall(false);
    boolean insideFirewall = Utilities.isInsideFireWall();
    System.out.println("Inside Firewall is : " + insideFirewall);

    Variable cdf_lum, d0_lum, cdf_live_lum;
    boolean done = false;
    Date now = new Date();  // current time
    System.out.println("Start date is " + startDate.toString());
    theStore = new Store(utils.findStoreForDate(startDate)); 

    theStore.setTimingStatements(false);               
    int startStore = Integer.parseInt(theStore.getName());
    Store endStore = new Store(utils.findStoreForDate(endDate));
    int iEndStore = Integer.parseInt(endStore.getName());
    pln("Start Store for " + startDate + " is " + startStore);
    pln("End Store for "   + endDate   + " is " + iEndStore);
    long endTime = endDate.getTime(), startTime = startDate.getTime();
//
// check to see that you can get CDF data in the range specified
//
    cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
    // Advances store by store until one holds C:B0ILUM data, giving up past the end date's store.
    while(cdf_lum.isEmpty())    // if no HE shots this store, try another
    {   
      theStore = getNextStore(theStore, iEndStore);
      if(theStore == null) 
      { 
        pln("No store contains the device in the time range");
        empty = true;         
        return false; 
      }
      cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
    }    
    empty = false;    
    int startSet = 0;
    // startSet stays 0 when no set at or after startDate exists in this store. Set 0 is never
    // tested.
    for(int i=1; i < cdf_lum.numSets(); i++) 
    {
      long t = cdf_lum.getDateInASet(i); 

      if (t >= startDate.getTime()) 
      {
        startSet = i;
        break;
      }
    }
    // The fallback store's set 1 is then raised to 2 below.
    if(startSet == 0) 
    {
      pln("Could not find " + startDate.toString() + " in store: " + theStore.getName());
      theStore = getNextStore(theStore, iEndStore);
      if(theStore == null)
      { 
        empty = true;         
        pln("No store contains the device in the time range");
        return false; 
      }
      cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);       // try again
      startSet = 1;   // use first time in store
    }
    long time;
    SimpleDateFormat tf=new SimpleDateFormat("EEEE-MMM-dd");            // get formatter
    String tableTitle = "Integrated Luminosity for " + tf.format(startDate) + " to " + tf.format(endDate);
    System.out.println("finishConstructor: " + tableFile);
    dos = tableMaker.printNewStart(tableFile, headings, tableTitle, "IntegLumTxt.html", startTime);
    // The table could not be opened; empty is already false at this point.
    if(dos == null) return false;
    nf = tableMaker.nf;                    // number format
    // nf refers to the TableMaker's own formatter, so this change also affects TableMaker's
    // output.
    nf.setMinimumFractionDigits(3);
    String row[] = new String[headings.length];         // make a row for html table
    String color = "#CCFFFF";                           // turquoise to alternate with white
    tf=new SimpleDateFormat("MMM-dd  HH:mm");            // get formatter

// first row: start of the range, nothing delivered yet
    row[0] = theStore.getName();
    row[1] = tf.format(startDate);
    row[2] = nf.format(0);                 // hrs elapsed time = 0 for start
    row[3] = nf.format(0);               // no delivered luminosity yet
    row[4] = nf.format(0);               // no delivered luminosity yet
    row[5] = nf.format(0);               // no delivered luminosity yet    
    tableMaker.printRow(row, dos, color);
//
//Loop over stores in the range
//
    long goodTime;

    time = startTime;
    // getLuminosity reads the previous set, so the first integrated set must have one before it.
    // Set 1 is therefore never integrated.
    if(startSet == 1) startSet = 2;     // skip 1st data in 1st valid store
    startStore = Integer.parseInt(theStore.getName());
    goodTime = time;
    CDFdatasetList = new ArrayList();
    D0datasetList = new ArrayList();    
    AvedatasetList = new ArrayList();         
    TimeNValue timeNValue;
    timeNValue = new TimeNValue(startTime, cdf_integral);  // add initial point to the ArrayList
    CDFdatasetList.add(timeNValue);
    timeNValue = new TimeNValue(startTime, d0_integral);
    D0datasetList.add(timeNValue);
    timeNValue = new TimeNValue(startTime, (d0_integral + cdf_integral)/2.);  
    AvedatasetList.add(timeNValue);    
    for(int s = startStore; s <= iEndStore; s++)
    {
      theStore = new Store(s);
      theStore.setTimingStatements(false);       
      cdf_lum  = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", theStore);
      if (cdf_lum.isEmpty()) continue;
      d0_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:D0FZTL", theStore);   // D0 luminosity
      // This is the time of the store's first used set, shown on the store's header row.
      time = cdf_lum.getDateInASet(startSet);         
      cdf_live_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0LLUM", theStore);
      if (cdf_live_lum.isEmpty()) continue;
      if(cdf_lum.hasError()) pln("Error in store : " + s + " set: " + cdf_lum.getError().getSet());
      // The start store's name was already printed on the opening row.
      if(s == startStore)  row[0] = "";                 // don't repeat name if not needed
      else row[0] = theStore.getName();
      row[1] = tf.format(new Date(time));         // time of 1st data in store
      // Milliseconds to hours: 5,400,000 ms / 3,600,000 gives 1.500.
      row[2] = nf.format((time - startTime)/MILLISEC_PER_HOUR);    // hrs elapsed time
      row[3] = nf.format(cdf_integral);                  //delivered luminosity so far from start
      row[4] = nf.format(d0_integral);                  //delivered luminosity D0
      row[5] = nf.format((cdf_integral + d0_integral)/2.);                                 // delivered average
      if(color.equals("white")) color = "#CCFFFF";
      else    color = "white";
      tableMaker.printRow(row, dos, color);
//
//loop over the ubunches and compute integrated luminosity
//
      boolean cdfError = false, cdfLiveError = false, d0Error = false;
      // Set indexes run from startSet up to numSets() inclusive.
      for(int i = startSet; i < (cdf_lum.numSets() + 1); i++) 
      {
        d0Error = d0_lum.getDateInASet(i) == -1;        
        cdfError = cdf_lum.getDateInASet(i) == -1;
        cdfLiveError = cdf_live_lum.getDateInASet(i) == -1;
        // A slot counts if either CDF or D0 has a timestamp. Its time comes from CDF when present,
        // otherwise from D0. Each total only grows from its own valid slots.
        if(d0Error && cdfError) continue;       // no Luminosity data in this slot
        else if(!cdfError) time = cdf_lum.getDateInASet(i);
        else if (!d0Error) time =  d0_lum.getDateInASet(i);                                                                                  
        // The sample that crosses endTime is not integrated. Setting done also stops the store
        // loop below.
        if (time > endTime) 
        {
          done = true;
          break;
        }
        if(!cdfError) cdf_integral  += getLuminosity(i, cdf_lum);
        if(!d0Error) d0_integral  += getLuminosity(i, d0_lum);        
        if(!cdfLiveError) cdf_live_integral += getLuminosity(i, cdf_live_lum);       
        timeNValue = new TimeNValue(time, cdf_integral);  // add cdf to the ArrayList
        CDFdatasetList.add(timeNValue);
        timeNValue = new TimeNValue(time, d0_integral);
        D0datasetList.add(timeNValue);
        timeNValue = new TimeNValue(time, (cdf_integral + d0_integral)/2.);           
        AvedatasetList.add(timeNValue);                
        // The row is only filled here and printed after the loop. So each store gets one table
        // row, for its last sample, while every sample goes into the chart lists.
        row[0] = "";  // only show store name on the start of new store           
        row[1] = tf.format(new Date(time));         // time of this data
        row[2] = nf.format((time - startTime)/MILLISEC_PER_HOUR);    // hrs elapsed time
        row[3] = nf.format(cdf_integral);                  // delivered luminosity so far from start       
        row[4] = nf.format(d0_integral);                  //delivered luminosity D0          
        row[5] = nf.format((cdf_integral + d0_integral)/2.);                  // for printing
      }
      // This repeats the store's last sample in the lists. A repeated Second makes TimeSeries.add
      // throw in buildChart, and the empty catch there drops the duplicate.
      if(time > startTime)            // there is a new number to print or add to graph
      {
        timeNValue = new TimeNValue(time, cdf_integral);  // add cdf to the ArrayList
        CDFdatasetList.add(timeNValue);
        timeNValue = new TimeNValue(time, d0_integral); 
        D0datasetList.add(timeNValue);
        timeNValue = new TimeNValue(time, (d0_integral + cdf_integral)/2.);              
        AvedatasetList.add(timeNValue);        
        if(color.equals("white")) color = "#CCFFFF";   //alternate colors
        else    color = "white";
        tableMaker.printRow(row, dos, color);
      }
      if(done) break;  // if we ran over the end of the range, we are done
      // Later stores always start at set 2 for the same reason: set 1 only serves as the base of
      // the first interval.
      startSet = 2;    // skip 1st value in the following stores
    }
// add the final point at the end time
    timeNValue = new TimeNValue(endTime, cdf_integral);
    CDFdatasetList.add(timeNValue);
    timeNValue = new TimeNValue(endTime, d0_integral);
    D0datasetList.add(timeNValue);
    timeNValue = new TimeNValue(endTime, (d0_integral + cdf_integral)/2.);  
    AvedatasetList.add(timeNValue);

    buildChart();
    SimpleDateFormat tfm=new SimpleDateFormat("MMMddyyyy");            // get formatter    
    String imageFile = getTableFile();  // find starting date
    int dot = imageFile.lastIndexOf(".");
    int start = Math.max(0, imageFile.indexOf("Inte"));    
    if(dot < start) dot = imageFile.length();
    imageFile = imageFile.substring(start, dot) + ".jpg";
    return true;
  }
  // Needs buildLuminosity to have run first, for the three lists and nf.
  public void buildChart( ) 
  {
    
    SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy");
    String titleText = "Delivered Luminosity: ";
    titleText += " " + sdf.format(startDate) + " to " + sdf.format(getEndDate());
    String yAxisTitle = "Delivered Luminosity [1/pb]";
    Date nDate;

  // build from ArrayList...CDF dataset
  
    TimeSeries CDFseries = new TimeSeries("CDF Delivered", Second.class);
    for (Iterator i = CDFdatasetList.iterator(); i.hasNext (); ) 
    {
      TimeNValue item = (TimeNValue)i.next ();
      nDate = new Date(item.time);
      try 
      {
        // Points are keyed by whole seconds; a second point in the same second is dropped by the
        // empty catch.
        CDFseries.add(new Second(nDate), item.value);  // add dataon 2nd basis
      } 
      catch(Exception cdf) {}   
    }   

// ...D0 dataset
  
    TimeSeries D0series = new TimeSeries("D0 Delivered", Second.class);
    for (Iterator i = D0datasetList.iterator(); i.hasNext (); ) 
    {
      TimeNValue item = (TimeNValue)i.next ();
      nDate = new Date(item.time);
      try 
      {
        D0series.add(new Second(nDate), item.value);  // add dataon 2nd basis
      } 
      catch(Exception d0) {}   
    }
// ...Average D0 and CDF dataset
  
    TimeSeries Aveseries = new TimeSeries("Average Delivered", Second.class);
    for (Iterator i = AvedatasetList.iterator(); i.hasNext (); ) 
    {
      TimeNValue item = (TimeNValue)i.next ();
      nDate = new Date(item.time);
      try 
      {
        Aveseries.add(new Second(nDate), item.value);  // add dataon 2nd basis
      } 
      catch(Exception ave) {} 
    }    
// create dataset
    
    TimeSeriesCollection dataset = new TimeSeriesCollection();
    dataset.addSeries( CDFseries );
    dataset.addSeries( D0series );
    dataset.addSeries( Aveseries );

// Create chart  ----------------------------------------------------------------------------------
    // Create the time and value axes
    ValueAxis timeAxis = new DateAxis(" ");
    NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");   
    XYPlot intLumPlot = new XYPlot(dataset, timeAxis, valueAxis, null);
    intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
    
    // The title carries the final CDF/D0 average total.
    titleText += " " + nf.format((d0_integral + cdf_integral)/2.) + " (1/pb)";
    chart = new JFreeChart(titleText, JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
  }
  public void drawChart() {
  
  }
  // -----------------------------------------------------------------------------------
  // getNext StoreContainingData -- return next store with data 
  // -----------------------------------------------------------------------
  private Store getNextStore(Store s, int endStore) 
  {
    Store next = s;
    boolean done = false;
    Variable cdf_lum;
    while(!done) 
    {
      // Tries consecutive store numbers; null once past endStore or when the number is not
      // positive.
      next = new Store( Integer.parseInt(next.getName()) + 1 );
      if(Integer.parseInt(next.getName()) > endStore) return null;
      done = next.isValid();
      if(done) 
      {
        cdf_lum = tableMaker.getOneVariable("ColliderShot", "HEP", "C:B0ILUM", next);
        done = Integer.parseInt(next.getName()) > 0;      
        if(!done) return null;        //next store invalid
        done = !cdf_lum.isEmpty();
        if(done)  return next;        //found one with data   
      }
    }
    return null;
  }
  // -----------------------------------------------------------------------------------
  // deltaTime -- get the time difference between the time of the set and the previous
  // time stamp, carefully avoiding getting the (-1) timestamps
  // -----------------------------------------------------------------------------------  
  private long deltaTime(int set, Variable var) 
  {
    long previousTime = var.getDateInASet(set - 1), delta;
    int i = 2;
    while(previousTime == -1 && set - i >= 1)   // skip over missing (-1) timestamps
    {   
      previousTime = var.getDateInASet(set - i);
      i++;
    }
    if(previousTime == -1) return 0;
    delta = var.getDateInASet(set) - previousTime;
    return delta;
  }     
  // -----------------------------------------------------------------------------------
  // getLuminosity -- integrated luminosity between the set and the previous one: the
  // average of the two values times the elapsed time, never negative
  // -----------------------------------------------------------------------------------  
  public double getLuminosity(int set, Variable var) 
  {
    double sum = 0., lumIncrement;
    long delta;
    DecimalFormat df = new DecimalFormat("#0.00");       
    if(var.isEmpty()) return 0;  
    if(var.isArrayInSets()) 
    {
      // Trapezoid step: the mean of this set and the previous one times the elapsed milliseconds,
      // divided by 1e9. For example, values 2000 and 4000 over 3,600,000 ms give 3000 * 3.6e6 /
      // 1e9 = 10.8.
      sum = (var.getOneValueArrayInSet( set, 0 ) + var.getOneValueArrayInSet( set - 1, 0 ))/2.;// instantaneous luminosity
    } 
    else {if (var.isScalarInSets()) sum = (var.getOneValueInSets(set) + var.getOneValueInSets(set - 1))/2.;
    }
    delta = deltaTime(set, var);
    lumIncrement = sum * delta/UNIT_ADJUSTEMENT;
    // Negative increments are clamped to 0, so the running totals never decrease.
    return lumIncrement > 0 ? lumIncrement : 0;
  }
  public static void pln(String text) 
  {
    System.out.println(text);
  }   
  
  // -----------------------------------------------------------------------------------
  // findBestWeek -- scan the data and find the week with maximum delivered
  // integrated luminosity
  // -----------------------------------------------------------------------------------    
  public void findBestWeek() 
  {
    int nEntries = 0;
    
    Avedataset = new double[AvedatasetList.size()][2];
    for (Iterator i = AvedatasetList.iterator(); i.hasNext (); ) 
    {
      TimeNValue item = (TimeNValue)i.next ();
      Avedataset[nEntries][0] = item.time;
      Avedataset[nEntries][1] = item.value;
      nEntries++;
    } 
    TimeSeries Aveseries = new TimeSeries("Best Week", Second.class);
    double bestWeek = -1.;    
    Date dateBest = null;
    for(int i = 0; i < nEntries; i++)
    {
      // For each start sample this uses only the first sample more than 7 days later. So each
      // window is at least a week, bounded by the sample spacing.
      for(int j = i + 1; j < nEntries; j++)
      {       
        if(Avedataset[j][0] - Avedataset[i][0] > 604800000.) // at least 7 days from start
        {   
          // The value is cumulative, so the difference is what was delivered inside the window.
          double lastWeek = Avedataset[j][1] - Avedataset[i][1];
          if(lastWeek > bestWeek) 
          {
            bestWeek = lastWeek;  
            Double lDoub = new Double(Avedataset[i][0]);
            // Only new records are plotted, so the series rises step by step.
            dateBest = new Date(lDoub.longValue() + 604800000L);  // the date marks the end of the week
            pln("bestWeek " + bestWeek + " time2 " + Avedataset[j][0] + " time1 " + Avedataset[i][0] + " " + dateBest);
            try {
              Aveseries.add(new Second(dateBest), bestWeek);
            } 
            catch(Exception ave) {}      
          }
          j = nEntries;   // break
        }
      }
    }
    TimeSeriesCollection dataset = new TimeSeriesCollection();
    dataset.addSeries( Aveseries );
    ValueAxis timeAxis = new DateAxis(" ");
    NumberAxis valueAxis = new NumberAxis("Integrated Luminosity (1/pb)");   
    XYPlot intLumPlot = new XYPlot(dataset, timeAxis, valueAxis, null);
    intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    SimpleDateFormat sdf = new SimpleDateFormat("MMM-dd-yyyy hh:mm");

    // If no window spans 7 days, bestWeek stays -1 and the date part is empty.
    String titleText = "Best Week " + nf.format(bestWeek) + " (1/pb) " + (dateBest == null ? "" : sdf.format(dateBest));
    chart = new JFreeChart(titleText, JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
    pln("bestWeek  = " + bestWeek + " at " + dateBest);
  }  
  //-----main -----------------------------------------------------------
  // takes the start and stop dates (ddMMyyHHmmss) and optionally "true" to find the best week,
  //  writes the luminosity charts as PNG files
  //-------------------------------------------------------------------------
  public static void main(String [] args) 
  {
    DeliveredLuminosity tlt = null;
    int aLength = args.length;
    // The deprecated Date constructor counts years from 1900 and months from 0.
    Date weekStart = new Date(106, 2, 1, 0, 0);         // default start date
    Date weekStop  = new Date(107, 2, 1, 0, 0);         // default stop date
    // The two-digit year is resolved by SimpleDateFormat's century rule.
    SimpleDateFormat tfl=new SimpleDateFormat("ddMMyyHHmmss");
    if(aLength > 1) 
    {
      try {
        weekStart =  tfl.parse(args[0]);  
        weekStop  = tfl.parse(args[1]);
      } 
      catch (Exception e) 
      {
        e.printStackTrace();    
        // Exits when either date fails to parse.
        System.exit(0);
      }
   }
    tlt = new DeliveredLuminosity("/MyG5Data/SDAResults/AEMPlots/testing/tables/", "", weekStart, weekStop);
    tlt.buildLuminosity();
    JFreeChart chart = tlt.getChart();
    try {
      File file = new File("localLuminosity.png");
      FileOutputStream fos = new FileOutputStream(file);
      ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
    } 
    catch (Exception ex) 
    {
      ex.printStackTrace();
      return;
    }
    if(aLength > 2) 
    {
    	if (args[2].equals("true"))
    	{
       tlt.findBestWeek(); 
    	}
       // If the third argument is not "true", the luminosity chart is written to this file
       // instead.
       chart = tlt.getChart();
       try {
         File file = new File("bestWeekLuminosity.png");
         FileOutputStream fos = new FileOutputStream(file);
         ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
       } 
       catch (Exception ex) 
       {
         ex.printStackTrace();
         return;
       }
    }
    System.exit(0);
 }
}
