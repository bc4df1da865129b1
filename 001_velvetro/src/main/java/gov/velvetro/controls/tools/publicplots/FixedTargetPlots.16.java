package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds PNG charts of fiscal-year beam data from the day arrays and per-year design tables held
 * in fields. Row r of each table is fiscal year number r (0 = FY05), with 53 weekly slots.
 */
public class FixedTargetPlots {
  private int mBnDays; 
  private Date[] mBdaysEntered;   
  private double[] mBprotons; 
  private int sDays; 
  private Date[] sdaysEntered;   
  private double[] sprotons;   
  
  /**
   * Row is the fiscal year number and column is the week slot 0..52. Dates are text in MM/dd/yy,
   * and a slot left null is skipped when plotting.
   */
  private String [][] mBdesignDate = new String[nYearsInArrays][53];
  private double  [][] mBdesIntWeekProt = new double[nYearsInArrays][53]; 
  private double  [][] mBbaseIntWeekProt = new double[nYearsInArrays][53]; 
  
  private String [][] sdesignDate = new String[nYearsInArrays][53];
  private double  [][] sdesProtPerHour = new double[nYearsInArrays][53]; 
  private double  [][] sbaseProtPerHour = new double[nYearsInArrays][53]; 
  private double  [][] sbaseIntWeekProt = new double[nYearsInArrays][53]; 
   
  private Color fy07color = new Color(150,75,75);
  private Color fy08color = new Color(230,150,15);
  private Color fy09color = new Color(126,0,252);
  private Color fy10color = new Color(128,0,0);
  private Color fy11color = new Color(102,102,102);
  private Color fy12color = new Color(14,254,20);
  private Color fy13color = new Color(241,41,20);
  private Color fy14color = new Color(41,21,240);
  private Color fy15color = new Color(5,144,32);
  private Color fy16color = new Color(19,19,19);
  private Color fy17color = new Color(255,133,255);
  private Color fy18color = new Color(150,81,23);
  private Color fy19color = new Color(174,174,174);
  private Color fy20color = new Color(142,250,0);
  private Color fy21color = new Color(255,0,27);
  private Color fy22color = new Color(4,4,243);
  private Color fy23color = new Color(41,123,27);
  
  
  /**
   * Writes a cumulative-protons chart for one fiscal year, with weekly design and base curves, to
   * every path in fullPathNames. Returns 0 on success, or -1 if the dates cannot be parsed or a
   * file cannot be written. Bad individual points are only printed and skipped.
   */
  public int createFY05IntegratedBeamToMBoonChart(String[] fullPathNames, int fiscalYearNumber, int showAll9999) {
    SimpleDateFormat iSDF1 = new SimpleDateFormat("MM/dd/yyyy");   //useful for starting the fiscal year
    SimpleDateFormat iSDF  = new SimpleDateFormat("MM/dd/yy");     //date format of the design dates
    Date startDate;     
    Date endDate;     
       
    try {
      // get first and last date based on the fiscal year selected
      startDate = iSDF1.parse("10/01/2004");      
      endDate   = iSDF1.parse("10/01/2005");

      // Number n selects fiscal year 2005+n, e.g. 1 gives 10/01/2005 to 10/01/2006. Zero, and any
      // value outside 1..18, keep the FY05 range. The series name, colour and title ladders below
      // use the same mapping and must be extended together.
      if (fiscalYearNumber == 1) { startDate = iSDF1.parse("10/01/2005");
                                   endDate = iSDF1.parse("10/01/2006"); }
      if (fiscalYearNumber == 2) { startDate = iSDF1.parse("10/01/2006");
                                   endDate = iSDF1.parse("10/01/2007"); }  
      if (fiscalYearNumber == 3) { startDate = iSDF1.parse("10/01/2007");
                                   endDate = iSDF1.parse("10/01/2008"); }
      if (fiscalYearNumber == 4) { startDate = iSDF1.parse("10/01/2008");
                                   endDate = iSDF1.parse("10/01/2009"); }
      if (fiscalYearNumber == 5) { startDate = iSDF1.parse("10/01/2009");
                                   endDate = iSDF1.parse("10/01/2010"); } 
      if (fiscalYearNumber == 6) { startDate = iSDF1.parse("10/01/2010");
                                   endDate = iSDF1.parse("10/01/2011"); }
      if (fiscalYearNumber == 7) { startDate = iSDF1.parse("10/01/2011");
                                   endDate = iSDF1.parse("10/01/2012"); }
      if (fiscalYearNumber == 8) { startDate = iSDF1.parse("10/01/2012");
                                   endDate = iSDF1.parse("10/01/2013"); }
      if (fiscalYearNumber == 9) { startDate = iSDF1.parse("10/01/2013");
                                   endDate = iSDF1.parse("10/01/2014"); }
      if (fiscalYearNumber == 10) { startDate = iSDF1.parse("10/01/2014");
                                    endDate = iSDF1.parse("10/01/2015"); }
      if (fiscalYearNumber == 11) { startDate = iSDF1.parse("10/01/2015");
                                    endDate = iSDF1.parse("10/01/2016"); }
      if (fiscalYearNumber == 12) { startDate = iSDF1.parse("10/01/2016");
                                    endDate = iSDF1.parse("10/01/2017"); }
      if (fiscalYearNumber == 13) { startDate = iSDF1.parse("10/01/2017");
                                    endDate = iSDF1.parse("10/01/2018"); }
      if (fiscalYearNumber == 14) { startDate = iSDF1.parse("10/01/2018");
                                    endDate = iSDF1.parse("10/01/2019"); }
      if (fiscalYearNumber == 15) { startDate = iSDF1.parse("10/01/2019");
                                    endDate = iSDF1.parse("10/01/2020"); }
      if (fiscalYearNumber == 16) { startDate = iSDF1.parse("10/01/2020");
                                    endDate = iSDF1.parse("10/01/2021"); }
      if (fiscalYearNumber == 17) { startDate = iSDF1.parse("10/01/2021");
                                    endDate = iSDF1.parse("10/01/2022"); }
      if (fiscalYearNumber == 18) { startDate = iSDF1.parse("10/01/2022");
                                    endDate = iSDF1.parse("10/01/2023"); }
    } catch (Exception ex) {
      ex.printStackTrace(); 
      return -1;
    }  // get dates
    
    TimeSeries timeSeries;
    // Default name for fiscal year number 0; the lines below replace it for 1..18.
    timeSeries = new TimeSeries("Fiscal Year 05 Integrated Beam to Booster Neutrino Beam", Second.class);
    if (fiscalYearNumber == 1) { timeSeries = new TimeSeries("Fiscal Year 06 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 2) { timeSeries = new TimeSeries("Fiscal Year 07 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 3) { timeSeries = new TimeSeries("Fiscal Year 08 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 4) { timeSeries = new TimeSeries("Fiscal Year 09 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 5) { timeSeries = new TimeSeries("Fiscal Year 10 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 6) { timeSeries = new TimeSeries("Fiscal Year 11 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 7) { timeSeries = new TimeSeries("Fiscal Year 12 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 8) { timeSeries = new TimeSeries("Fiscal Year 13 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 9) { timeSeries = new TimeSeries("Fiscal Year 14 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 10) {timeSeries = new TimeSeries("Fiscal Year 15 Integrated Beam to Booster Neutrino Beam", Second.class); }  
    if (fiscalYearNumber == 11) {timeSeries = new TimeSeries("Fiscal Year 16 Integrated Beam to Booster Neutrino Beam", Second.class); }  
    if (fiscalYearNumber == 12) {timeSeries = new TimeSeries("Fiscal Year 17 Integrated Beam to Booster Neutrino Beam", Second.class); }  
    if (fiscalYearNumber == 13) {timeSeries = new TimeSeries("Fiscal Year 18 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 14) {timeSeries = new TimeSeries("Fiscal Year 19 Integrated Beam to Booster Neutrino Beam", Second.class); }
    if (fiscalYearNumber == 15) {timeSeries = new TimeSeries("Fiscal Year 20 Integrated Beam to Booster Neutrino Beam", Second.class); }  
    if (fiscalYearNumber == 16) {timeSeries = new TimeSeries("Fiscal Year 21 Integrated Beam to Booster Neutrino Beam", Second.class); }      
    if (fiscalYearNumber == 17) {timeSeries = new TimeSeries("Fiscal Year 22 Integrated Beam to Booster Neutrino Beam", Second.class); }      
    if (fiscalYearNumber == 18) {timeSeries = new TimeSeries("Fiscal Year 23 Integrated Beam to Booster Neutrino Beam", Second.class); }      
    double integrated_beam=0.0;
    // Index 0 is never read; only entries 1..mBnDays-1 count. Each of those must be a non-null
    // Date, because the comparison is outside the try.
    for (int i=1; i<mBnDays; i++) {
      // Start is inclusive and end exclusive, so a point stamped exactly 10/01 at midnight falls
      // in the new fiscal year.
      if (mBdaysEntered[i].compareTo(startDate) >= 0 && (mBdaysEntered[i].compareTo(endDate) < 0)) {   
        integrated_beam = integrated_beam + mBprotons[i];
        // TimeSeries.add rejects a second point in the same second, and the catch drops it. Its
        // protons are still in integrated_beam, so later points include them.
        try {  timeSeries.add(new Second(mBdaysEntered[i]), integrated_beam/1000000.);   }
        catch (Exception ex) { ex.printStackTrace(); } 
      }
    }
    // fiscalYearNumber indexes the design tables here, outside any try. It must lie in
    // 0..nYearsInArrays-1, or the method throws instead of returning -1. Every row has 53 slots,
    // so the loop below always visits 53 weeks.
    int weeksInRun = mBbaseIntWeekProt[fiscalYearNumber].length;

    TimeSeries designSeries = new TimeSeries("Design", Second.class); 
    TimeSeries baselineSeries = new TimeSeries("Base", Second.class); 
        
    // design and base points up to one week ahead, or all of them when requested
    for (int i=0; i<weeksInRun; i++) {
      try {
        // Unfilled slots are null, so parse throws. The catch prints it and skips that week, which
        // means a short row just plots fewer points. "MM/dd/yy" places two-digit years relative to
        // the current date, as SimpleDateFormat does.
        Date tempDate=iSDF.parse(mBdesignDate[fiscalYearNumber][i]);  
        Date now = new Date();
        Date nowPlusOneWeek = new Date(now.getTime()+604800000); // 1000*60*60*24*7
        // A week is drawn only if it is dated before one week from now, unless showAll9999 is
        // exactly 1. Future design points therefore appear as the year advances. The cutoff is
        // recomputed for every week.
        if ((tempDate.compareTo(nowPlusOneWeek) < 0) || (showAll9999 == 1)) {     
          // Dividing by 1e6 under an axis labelled 1e18 reads the stored values as units of 1e12.
          // For example, a running total of 3,400,000 plots as 3.4.
          designSeries.add(new Second(tempDate), mBdesIntWeekProt[fiscalYearNumber][i]/1000000.);     
          baselineSeries.add(new Second(tempDate), mBbaseIntWeekProt[fiscalYearNumber][i]/1000000.);     
        }
      } catch (Exception e) { e.printStackTrace(); }
    }

    TimeSeriesCollection dataCollection = new TimeSeriesCollection(timeSeries);
        
    //This [Design/Base] collection goes at the bottom, data goes on top
    TimeSeriesCollection dbCollection = new TimeSeriesCollection(designSeries);
    // Base must be added after design so it gets index 1 and the blue paint.
    dbCollection.addSeries(baselineSeries);
        
    //Integrated beam 
    DateAxis domainAxis = new DateAxis(" ");
    NumberAxis rangeAxis = new NumberAxis("Integrated Protons (1e18)");

    XYPlot plot = new XYPlot(dataCollection, domainAxis, rangeAxis, null);
    // Dataset 0 holds the measured data and is drawn as shapes with tooltips. The design and base
    // lines go into dataset 1 with their own renderer.
    plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()) );
               
    plot.getRenderer().setSeriesPaint(0,Color.darkGray); 
    if (fiscalYearNumber == 1) { plot.getRenderer().setSeriesPaint(0,Color.magenta); }        //fy06 
    // Number n uses the colour of fiscal year n+5, e.g. 2 uses fy07color.
    if (fiscalYearNumber == 2) { plot.getRenderer().setSeriesPaint(0, fy07color); } 
    if (fiscalYearNumber == 3) { plot.getRenderer().setSeriesPaint(0, fy08color); } 
    if (fiscalYearNumber == 4) { plot.getRenderer().setSeriesPaint(0, fy09color); } 
    if (fiscalYearNumber == 5) { plot.getRenderer().setSeriesPaint(0, fy10color); } 
    if (fiscalYearNumber == 6) { plot.getRenderer().setSeriesPaint(0, fy11color); } 
    if (fiscalYearNumber == 7) { plot.getRenderer().setSeriesPaint(0, fy12color); } 
    if (fiscalYearNumber == 8) { plot.getRenderer().setSeriesPaint(0, fy13color); } 
    if (fiscalYearNumber == 9) { plot.getRenderer().setSeriesPaint(0, fy14color); }  
    if (fiscalYearNumber == 10) {plot.getRenderer().setSeriesPaint(0, fy15color); } 
    if (fiscalYearNumber == 11) {plot.getRenderer().setSeriesPaint(0, fy16color); } 
    if (fiscalYearNumber == 12) {plot.getRenderer().setSeriesPaint(0, fy17color); } 
    if (fiscalYearNumber == 13) {plot.getRenderer().setSeriesPaint(0, fy18color); } 
    if (fiscalYearNumber == 14) {plot.getRenderer().setSeriesPaint(0, fy19color); } 
    if (fiscalYearNumber == 15) {plot.getRenderer().setSeriesPaint(0, fy20color); } 
    if (fiscalYearNumber == 16) {plot.getRenderer().setSeriesPaint(0, fy21color); } 
    if (fiscalYearNumber == 17) {plot.getRenderer().setSeriesPaint(0, fy22color); } 
    if (fiscalYearNumber == 18) {plot.getRenderer().setSeriesPaint(0, fy23color); } 
    
    XYItemRenderer dbRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
    // Paint indexes follow insertion order in dbCollection: design was added first (red) and base
    // second (blue).
    dbRenderer.setSeriesPaint(0, Color.red);   
    dbRenderer.setSeriesPaint(1, Color.blue);   
            
    plot.setDataset(1, dbCollection);
    plot.setRenderer(1, dbRenderer);
       
    // Default title for number 0. Each branch below builds a new chart on the same plot.
    JFreeChart chart = new JFreeChart("FY05 Integrated Beam to Booster Neutrino Beam",
                                          JFreeChart.DEFAULT_TITLE_FONT, plot, true);
    if (fiscalYearNumber == 1) { chart = new JFreeChart("FY06 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 2) { chart = new JFreeChart("FY07 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 3) { chart = new JFreeChart("FY08 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 4) { chart = new JFreeChart("FY09 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); } 
    if (fiscalYearNumber == 5) { chart = new JFreeChart("FY10 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); } 
    if (fiscalYearNumber == 6) { chart = new JFreeChart("FY11 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); } 
    if (fiscalYearNumber == 7) { chart = new JFreeChart("FY12 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); } 
    if (fiscalYearNumber == 8) { chart = new JFreeChart("FY13 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); } 
    if (fiscalYearNumber == 9) { chart = new JFreeChart("FY14 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 10) {chart = new JFreeChart("FY15 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 11) {chart = new JFreeChart("FY16 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 12) {chart = new JFreeChart("FY17 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 13) {chart = new JFreeChart("FY18 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 14) {chart = new JFreeChart("FY19 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 15) {chart = new JFreeChart("FY20 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 16) {chart = new JFreeChart("FY21 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 17) {chart = new JFreeChart("FY22 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
    if (fiscalYearNumber == 18) {chart = new JFreeChart("FY23 Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plot, true); }
 
    try {
      // Every path receives the same 600x400 PNG. A failure stops at that path and returns -1,
      // leaving earlier files written and later ones untouched.
      for (int i=0; i<fullPathNames.length; i++){
        File imageFile = new File(fullPathNames[i]);     
        ChartUtilities.writeChartAsPNG(new FileOutputStream(imageFile), 
                                         chart, 600, 400);
      }
    }
    catch (Exception e) { e.printStackTrace(); return -1; }
 
    return 0;
  } //create FY05IntegralBeamToMBoon jfreechart
   
  /**
   * Writes an average-protons-per-hour chart for one fiscal year, with weekly design and base
   * curves, to every path. Returns 0 on success, or -1 on a date parse or write failure. Bad
   * points are printed and skipped.
   */
  public int createFY05DailyBeamToPbarChart(String[] fullPathNames, int fiscalYearNumber) {
    SimpleDateFormat iSDF1 = new SimpleDateFormat("MM/dd/yyyy");   //useful for starting the fiscal year
    SimpleDateFormat iSDF  = new SimpleDateFormat("MM/dd/yy");     //date format of the design dates
    Date startDate;     
    Date endDate;     
       
    try {
      // get first and last date based on the fiscal year selected
      startDate = iSDF1.parse("10/01/2004");      
      endDate   = iSDF1.parse("10/01/2005");

      // Only 1..9 move the window here; 0 and any other number keep the FY05 range. The design
      // tables are still indexed by the raw number.
      if (fiscalYearNumber == 1) { startDate = iSDF1.parse("10/01/2005");
                                   endDate = iSDF1.parse("10/01/2006"); }
      if (fiscalYearNumber == 2) { startDate = iSDF1.parse("10/01/2006");
                                   endDate = iSDF1.parse("10/01/2007"); }  
      if (fiscalYearNumber == 3) { startDate = iSDF1.parse("10/01/2007");
                                   endDate = iSDF1.parse("10/01/2008"); }
      if (fiscalYearNumber == 4) { startDate = iSDF1.parse("10/01/2008");
                                   endDate = iSDF1.parse("10/01/2009"); }
      if (fiscalYearNumber == 5) { startDate = iSDF1.parse("10/01/2009");
                                   endDate = iSDF1.parse("10/01/2010"); } 
      if (fiscalYearNumber == 6) { startDate = iSDF1.parse("10/01/2010");
                                   endDate = iSDF1.parse("10/01/2011"); }
      if (fiscalYearNumber == 7) { startDate = iSDF1.parse("10/01/2011");
                                   endDate = iSDF1.parse("10/01/2012"); }
      if (fiscalYearNumber == 8) { startDate = iSDF1.parse("10/01/2012");
                                   endDate = iSDF1.parse("10/01/2013"); }
      if (fiscalYearNumber == 9) { startDate = iSDF1.parse("10/01/2013");
                                   endDate = iSDF1.parse("10/01/2014"); }
    } catch (Exception ex) { ex.printStackTrace(); return -1; }  // get dates
    
    TimeSeries timeSeries = new TimeSeries("Protons/hour to Pbar", Second.class);
    double integrated_beam=0.0;
    // Only entries 1..sDays-1 are read, and each must be a non-null Date because the comparison is
    // outside the try.
    for (int i=1; i<sDays; i++) {
      if (sdaysEntered[i].compareTo(startDate) >= 0 && (sdaysEntered[i].compareTo(endDate) < 0)) {   
        // Divides a daily value by 1000 for the 1e15 axis and by 24 for a per-hour average, so
        // 48,000 plots as 2.0. No running sum is kept in this chart.
        try {  timeSeries.add(new Second(sdaysEntered[i]), sprotons[i]/1000./24.);   }
        catch (Exception ex) { ex.printStackTrace(); } 
      }
    }
    // Same precondition as the booster chart: fiscalYearNumber must be a valid row of the design
    // tables.
    int weeksInRun = sbaseIntWeekProt[fiscalYearNumber].length;

    TimeSeries designSeries = new TimeSeries("Design", Second.class); 
    TimeSeries baselineSeries = new TimeSeries("Base", Second.class); 
        
    // design and base points up to one week ahead
    for (int i=0; i<weeksInRun; i++) {
      try {
        Date tempDate=iSDF.parse(sdesignDate[fiscalYearNumber][i]);     
        Date now = new Date();
        Date nowPlusOneWeek = new Date(now.getTime()+604800000); 
        // There is no show-all switch here, so weeks more than a week ahead are always hidden.
        if (tempDate.compareTo(nowPlusOneWeek) < 0) {                  
          // Design and base values are already per hour, so only the factor of 1000 applies.
          designSeries.add(new Second(tempDate), sdesProtPerHour[fiscalYearNumber][i]/1000.);     
          baselineSeries.add(new Second(tempDate), sbaseProtPerHour[fiscalYearNumber][i]/1000.);     
        }
      } catch (Exception e) { e.printStackTrace(); }
    }

    TimeSeriesCollection dataCollection = new TimeSeriesCollection(timeSeries);
        
    //This [Design/Base] collection goes at the bottom, data goes on top
    TimeSeriesCollection dbCollection = new TimeSeriesCollection(designSeries);
    dbCollection.addSeries(baselineSeries);
        
    DateAxis domainAxis = new DateAxis(" ");
    NumberAxis rangeAxis = new NumberAxis("Protons Per Hour (1e15)");

    XYPlot plot = new XYPlot(dataCollection, domainAxis, rangeAxis, null);
    plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()) );
               
    plot.getRenderer().setSeriesPaint(0,Color.darkGray); 
    // Colours exist here only for 1..8; other numbers draw the data in dark gray.
    if (fiscalYearNumber == 1) { plot.getRenderer().setSeriesPaint(0,Color.magenta); }        //fy06 
    if (fiscalYearNumber == 2) { plot.getRenderer().setSeriesPaint(0, fy07color); } 
    if (fiscalYearNumber == 3) { plot.getRenderer().setSeriesPaint(0, fy08color); } 
    if (fiscalYearNumber == 4) { plot.getRenderer().setSeriesPaint(0, fy09color); } 
    if (fiscalYearNumber == 5) { plot.getRenderer().setSeriesPaint(0, fy10color); } 
    if (fiscalYearNumber == 6) { plot.getRenderer().setSeriesPaint(0, fy11color); } 
    if (fiscalYearNumber == 7) { plot.getRenderer().setSeriesPaint(0, fy12color); } 
    if (fiscalYearNumber == 8) { plot.getRenderer().setSeriesPaint(0, fy13color); } 
    
    XYItemRenderer dbRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
    dbRenderer.setSeriesPaint(0, Color.red);   
    dbRenderer.setSeriesPaint(1, Color.blue);   
            
    plot.setDataset(1, dbCollection);
    plot.setRenderer(1, dbRenderer);
       
    JFreeChart chart = new JFreeChart("Average Protons/Hour to Pbar",
                                          JFreeChart.DEFAULT_TITLE_FONT, plot, true);
 
    try {
      for (int i=0; i<fullPathNames.length; i++){
        File imageFile = new File(fullPathNames[i]);     
        ChartUtilities.writeChartAsPNG(new FileOutputStream(imageFile), 
                                         chart, 600, 400);
      }
    }
    catch (Exception e) { e.printStackTrace(); return -1; }
 
    return 0;
  } //create FY05DailyBeamToPbar jfreechart
  
} // class
