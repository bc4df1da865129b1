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
 * Builds fixed-target beam charts, such as the daily booster repetition-rate chart
 * and the integrated beam-to-MBoone chart, and writes each one to the given PNG files.
 */
public class FixedTargetPlots {

 // Booster ntuple information
 private int bdays;
 private Date[] bdaysEntered;
 private double[] bBeamPulses;
 private double[] bprotons;
 private double[] bprotonsInj;
 
 // MiniBoone ntuple information
 private int mBnDays;
 private Date[] mBdaysEntered;
 private double[] mBprotons;

 /**
  * Each pair bounds a half-open range that includes the start date and excludes the stop date. All
  * of them must be set before createIntegratedBeamToMBooneChart runs.
  */
 private Date fy03Start;
 private Date fy03Stop;
 private Date fy04Start;
 private Date fy04Stop;
 private Date fy05Start;
 private Date fy05Stop;
 private Date fy06Start;
 private Date fy06Stop;
 private Date fy07Start;
 private Date fy07Stop;
 private Date fy08Start;
 private Date fy08Stop;
 private Date fy09Start;
 private Date fy09Stop;
 private Date fy10Start;
 private Date fy10Stop;
 private Date fy11Start;
 private Date fy11Stop;
 private Date fy12Start;
 private Date fy12Stop;
 private Date fy13Start;
 private Date fy13Stop;
 private Date fy14Start;
 private Date fy14Stop;
 private Date fy15Start;
 private Date fy15Stop;
 private Date fy16Start;
 private Date fy16Stop;
 private Date fy17Start;
 private Date fy17Stop;
 private Date fy18Start;
 private Date fy18Stop;
 private Date fy19Start;
 private Date fy19Stop;
 private Date fy20Start;
 private Date fy20Stop;
 private Date fy21Start;
 private Date fy21Stop;
 private Date fy22Start;
 private Date fy22Stop;
 private Date fy23Start;
 private Date fy23Stop;
 private Date fy24Start;
 private Date fy24Stop;

 /**
  * Colors for FY07 through FY24 in the integrated chart, where each one is applied by series index
  * rather than by name.
  */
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
 private Color fy24color = new Color(87,87,87);
 
 /**
  * Create the daily Booster Repetition Rate and efficiency chart
  * @param filePaths The names of the png files to create
  * @param yrs 0 = 10/01/2004-10/01/2005, each step up moves one fiscal year later, up to 19 = 10/01/2023-10/01/2024
  * @return status, 0-okay, -1=error
  */
 public int createFY05DailyBeamBoosterRepRateChart(String []filePaths, int yrs){
  // Parsed dates fall at midnight in the default time zone, so the range boundaries move with the
  // host's zone.
  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
  new SimpleDateFormat("MM/dd/yy");
  Date s, e;
  try {
   // Any yrs outside 1..19, negatives included, keeps this default range of FY05.
   s=sdf.parse("10/01/2004");
   e=sdf.parse("10/01/2005");
   if(yrs==1) {
    s=sdf.parse("10/01/2005");
    e=sdf.parse("10/01/2006");
   }
   if(yrs==2) {
    s=sdf.parse("10/01/2006");
    e=sdf.parse("10/01/2007");
   }
   if(yrs==3) {
    s=sdf.parse("10/01/2007");
    e=sdf.parse("10/01/2008");
   }
   if(yrs==4) {
    s=sdf.parse("10/01/2008");
    e=sdf.parse("10/01/2009");
   }
   if(yrs==5) {
    s=sdf.parse("10/01/2009");
    e=sdf.parse("10/01/2010");
   }
   if(yrs==6) {
    s=sdf.parse("10/01/2010");
    e=sdf.parse("10/01/2011");
   }
   if(yrs==7) {
    s=sdf.parse("10/01/2011");
    e=sdf.parse("10/01/2012");
   }
   if(yrs==8) {
    s=sdf.parse("10/01/2012");
    e=sdf.parse("10/01/2013");
   }
   if(yrs==9) {
    s=sdf.parse("10/01/2013");
    e=sdf.parse("10/01/2014");
   }
   if(yrs==10) {
    s=sdf.parse("10/01/2014");
    e=sdf.parse("10/01/2015");
   }
   if(yrs==11) {
    s=sdf.parse("10/01/2015");
    e=sdf.parse("10/01/2016");
   }
   if(yrs==12) {
    s=sdf.parse("10/01/2016");
    e=sdf.parse("10/01/2017");
   }
   if(yrs==13) {
    s=sdf.parse("10/01/2017");
    e=sdf.parse("10/01/2018");
   }
   if(yrs==14) {
    s=sdf.parse("10/01/2018");
    e=sdf.parse("10/01/2019");
   }
   if(yrs==15) {
    s=sdf.parse("10/01/2019");
    e=sdf.parse("10/01/2020");
   }
   if(yrs==16) {
    s=sdf.parse("10/01/2020");
    e=sdf.parse("10/01/2021");
   }
   if(yrs==17) {
    s=sdf.parse("10/01/2021");
    e=sdf.parse("10/01/2022");
   }
   if(yrs==18) {
    s=sdf.parse("10/01/2022");
    e=sdf.parse("10/01/2023");
   }
   if(yrs==19) {
    s=sdf.parse("10/01/2023");
    e=sdf.parse("10/01/2024");
   }
  } catch(Exception ex) {
   ex.printStackTrace();
   return -1;
  }
  TimeSeries ts = new TimeSeries("Average Booster Rep Rate", Second.class);
  TimeSeries ts2 = new TimeSeries("Average Booster Efficiency", Second.class);
  // Index 0 is skipped, so bdaysEntered, bBeamPulses, bprotons and bprotonsInj must all hold at
  // least bdays entries. Each entry is kept only if its date is on or after s and before e.
  for (int j = 1; j < bdays; j++) {
   if(bdaysEntered[j].compareTo(s)>=0 && bdaysEntered[j].compareTo(e)<0) {
    try {
     // Pulses per day divided by 86,400 seconds gives the average rate in Hz, so 864,000 pulses
     // plot as 10 Hz. If this add throws because of a duplicate second, the efficiency point for
     // that entry is skipped as well.
     ts.add(new Second(bdaysEntered[j]), bBeamPulses[j]/24/3600);
     // When both counts are zero this gives NaN, which is left off the chart. A ratio of 0.9 plots
     // as 90.
     double eff = (bprotons[j]/bprotonsInj[j]*100);
     if(!Double.isNaN(eff))
     ts2.add(new Second(bdaysEntered[j]), eff);
    } catch(Exception excep) { excep.printStackTrace(); }
   }
  }
  // Rep rate and efficiency are kept in separate datasets so that each one can be scaled against
  // its own range axis.
  TimeSeriesCollection tsc = new TimeSeriesCollection(ts);
  TimeSeriesCollection ytsc = new TimeSeriesCollection(ts2);
  DateAxis xAxis = new DateAxis(" ");
  NumberAxis yAxis = new NumberAxis("Average Booster Rep Rate (Hz)");
  NumberAxis yAxis2 = new NumberAxis("Average Booster Efficiency (%)");
  XYPlot p = new XYPlot(tsc, xAxis, yAxis, null);
  p.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));  
  StandardXYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
  // Only the upper bounds are fixed. Values above 15 Hz or 100 % are drawn outside the visible
  // plot area, and the lower bounds still autorange.
  yAxis2.setUpperBound(100); 
  yAxis.setUpperBound(15);
  p.setRangeAxis(1, yAxis2);  
  p.setDataset(1, ytsc);
  p.setRenderer(1, renderer2);
  // This maps dataset 1 (efficiency) to the second axis. Without this call it would be scaled
  // against the rep-rate axis.
  p.mapDatasetToRangeAxis(1, 1); 
  JFreeChart chart = new JFreeChart("Daily Average Booster Performance", JFreeChart.DEFAULT_TITLE_FONT, p, true);
  try {
   // The same chart is written to every path at 600 by 400 pixels. An empty array writes nothing
   // and still returns 0.
   for(int i=0;i<filePaths.length;i++) {
    File batchFile = new File(filePaths[i]);
    ChartUtilities.writeChartAsPNG(new FileOutputStream(batchFile), chart, 600, 400);
   }
   
  }catch(Exception e1) {
   // The first failed write stops the loop, so any later paths are never written.
   e1.printStackTrace();
   return -1;
  }
  
  return 0;
 }
 /**
  * Builds the cumulative protons-on-target chart with one series per fiscal year from 03 to 24,
  * and writes it to every path in filePaths. Returns 0 on success and -1 as soon as one file fails
  * to write; files written before the failure stay on disk.
  */
 public int createIntegratedBeamToMBooneChart(String []filePaths){
  
  new SimpleDateFormat("MM/dd/yyyy");
  new SimpleDateFormat("MM/dd/yy");

  TimeSeries tsfy03 = new TimeSeries("Fiscal Year 03", Second.class);
  TimeSeries tsfy04 = new TimeSeries("Fiscal Year 04", Second.class);
  TimeSeries tsfy05 = new TimeSeries("Fiscal Year 05", Second.class);
  TimeSeries tsfy06 = new TimeSeries("Fiscal Year 06", Second.class);
  TimeSeries tsfy07 = new TimeSeries("Fiscal Year 07", Second.class);
  TimeSeries tsfy08 = new TimeSeries("Fiscal Year 08", Second.class);
  TimeSeries tsfy09 = new TimeSeries("Fiscal Year 09", Second.class);
  TimeSeries tsfy10 = new TimeSeries("Fiscal Year 10", Second.class);
  TimeSeries tsfy11 = new TimeSeries("Fiscal Year 11", Second.class);
  TimeSeries tsfy12 = new TimeSeries("Fiscal Year 12", Second.class);
  TimeSeries tsfy13 = new TimeSeries("Fiscal Year 13", Second.class);
  TimeSeries tsfy14 = new TimeSeries("Fiscal Year 14", Second.class);
  TimeSeries tsfy15 = new TimeSeries("Fiscal Year 15", Second.class);
  TimeSeries tsfy16 = new TimeSeries("Fiscal Year 16", Second.class);
  TimeSeries tsfy17 = new TimeSeries("Fiscal Year 17", Second.class);
  TimeSeries tsfy18 = new TimeSeries("Fiscal Year 18", Second.class);
  TimeSeries tsfy19 = new TimeSeries("Fiscal Year 19", Second.class);
  TimeSeries tsfy20 = new TimeSeries("Fiscal Year 20", Second.class);
  TimeSeries tsfy21 = new TimeSeries("Fiscal Year 21", Second.class);
  TimeSeries tsfy22 = new TimeSeries("Fiscal Year 22", Second.class);
  TimeSeries tsfy23 = new TimeSeries("Fiscal Year 23", Second.class);
  TimeSeries tsfy24 = new TimeSeries("Fiscal Year 24", Second.class);
  // Running total of integrated protons for MiniBoone
  double mbTotalProt= 0;
  // Index 0 is never read, so real entries start at 1, and mBdaysEntered and mBprotons must hold
  // at least mBnDays elements. Every fyNNStart and fyNNStop must be set first, because compareTo
  // with a null argument throws a NullPointerException that nothing here catches.
  for(int i=1;i<mBnDays;i++) {
   // Fiscal Year 03
   if(mBdaysEntered[i].compareTo(fy03Start)>=0 && mBdaysEntered[i].compareTo(fy03Stop)<0) {
    // The running total is never reset between fiscal years, so each year's curve starts where the
    // previous entries left off. An entry that falls inside two overlapping ranges is added once
    // for each range.
    mbTotalProt+=mBprotons[i];
    // Dividing by 1e6 puts the value on the 1e18 axis, so a total of 2,500,000 plots as 2.5. A
    // second entry with the same timestamp to the second makes TimeSeries.add throw; that point is
    // only printed and dropped, but its protons stay in the total.
    try { tsfy03.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 04
   if(mBdaysEntered[i].compareTo(fy04Start)>=0 && mBdaysEntered[i].compareTo(fy04Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy04.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 05
   if(mBdaysEntered[i].compareTo(fy05Start)>=0 && mBdaysEntered[i].compareTo(fy05Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy05.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 06
   if(mBdaysEntered[i].compareTo(fy06Start)>=0 && mBdaysEntered[i].compareTo(fy06Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy06.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 07
   if(mBdaysEntered[i].compareTo(fy07Start)>=0 && mBdaysEntered[i].compareTo(fy07Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy07.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 08
   if(mBdaysEntered[i].compareTo(fy08Start)>=0 && mBdaysEntered[i].compareTo(fy08Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy08.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 09
   if(mBdaysEntered[i].compareTo(fy09Start)>=0 && mBdaysEntered[i].compareTo(fy09Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy09.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 10
   if(mBdaysEntered[i].compareTo(fy10Start)>=0 && mBdaysEntered[i].compareTo(fy10Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy10.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }  
   // Fiscal Year 11
   if(mBdaysEntered[i].compareTo(fy11Start)>=0 && mBdaysEntered[i].compareTo(fy11Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy11.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 12
   if(mBdaysEntered[i].compareTo(fy12Start)>=0 && mBdaysEntered[i].compareTo(fy12Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy12.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 13
   if(mBdaysEntered[i].compareTo(fy13Start)>=0 && mBdaysEntered[i].compareTo(fy13Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy13.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 14
   if(mBdaysEntered[i].compareTo(fy14Start)>=0 && mBdaysEntered[i].compareTo(fy14Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy14.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 15
   if(mBdaysEntered[i].compareTo(fy15Start)>=0 && mBdaysEntered[i].compareTo(fy15Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy15.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 16
   if(mBdaysEntered[i].compareTo(fy16Start)>=0 && mBdaysEntered[i].compareTo(fy16Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy16.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 17
   if(mBdaysEntered[i].compareTo(fy17Start)>=0 && mBdaysEntered[i].compareTo(fy17Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy17.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 18
   if(mBdaysEntered[i].compareTo(fy18Start)>=0 && mBdaysEntered[i].compareTo(fy18Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy18.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 19
   if(mBdaysEntered[i].compareTo(fy19Start)>=0 && mBdaysEntered[i].compareTo(fy19Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy19.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 20
   if(mBdaysEntered[i].compareTo(fy20Start)>=0 && mBdaysEntered[i].compareTo(fy20Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy20.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 21
   if(mBdaysEntered[i].compareTo(fy21Start)>=0 && mBdaysEntered[i].compareTo(fy21Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy21.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 22
   if(mBdaysEntered[i].compareTo(fy22Start)>=0 && mBdaysEntered[i].compareTo(fy22Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy22.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 23
   if(mBdaysEntered[i].compareTo(fy23Start)>=0 && mBdaysEntered[i].compareTo(fy23Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy23.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
   // Fiscal Year 24
   if(mBdaysEntered[i].compareTo(fy24Start)>=0 && mBdaysEntered[i].compareTo(fy24Stop)<0) {
    mbTotalProt+=mBprotons[i];
    try { tsfy24.add(new Second(mBdaysEntered[i]), mbTotalProt/1e6); 
    }catch(Exception e) { e.printStackTrace();}
   }
  }
  // Add in reverse order
  TimeSeriesCollection tsc = new TimeSeriesCollection(tsfy24);
  tsc.addSeries(tsfy23);
  tsc.addSeries(tsfy22);
  tsc.addSeries(tsfy21);
  tsc.addSeries(tsfy20);
  tsc.addSeries(tsfy19);
  tsc.addSeries(tsfy18);
  tsc.addSeries(tsfy17); 
  tsc.addSeries(tsfy16);
  tsc.addSeries(tsfy15);
  tsc.addSeries(tsfy14);
  tsc.addSeries(tsfy13);
  tsc.addSeries(tsfy12);
  tsc.addSeries(tsfy11); 
  tsc.addSeries(tsfy10);
  tsc.addSeries(tsfy09);
  tsc.addSeries(tsfy08);
  tsc.addSeries(tsfy07);
  tsc.addSeries(tsfy06);
  tsc.addSeries(tsfy05); 
  tsc.addSeries(tsfy04);
  tsc.addSeries(tsfy03);
  
  DateAxis xAxis = new DateAxis(" ");
  NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");
  XYPlot p = new XYPlot(tsc, xAxis, yAxis, null);
  p.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
  XYItemRenderer xyir = p.getRenderer();
  // These indexes follow the reversed order above, so index 21 colors FY03 and index 17 colors
  // FY07 (24 - 7). Adding or removing a year shifts every index.
  xyir.setSeriesPaint(21, Color.blue);
  xyir.setSeriesPaint(20, Color.red);
  xyir.setSeriesPaint(19, Color.darkGray);
  xyir.setSeriesPaint(18, Color.magenta);
  xyir.setSeriesPaint(17, fy07color);
  xyir.setSeriesPaint(16, fy08color);
  xyir.setSeriesPaint(15, fy09color);
  xyir.setSeriesPaint(14, fy10color);
  xyir.setSeriesPaint(13, fy11color);
  xyir.setSeriesPaint(12, fy12color);
  xyir.setSeriesPaint(11, fy13color);
  xyir.setSeriesPaint(10, fy14color);
  xyir.setSeriesPaint(9, fy15color);
  xyir.setSeriesPaint(8, fy16color);
  xyir.setSeriesPaint(7, fy17color);
  xyir.setSeriesPaint(6, fy18color);
  xyir.setSeriesPaint(5, fy19color);
  xyir.setSeriesPaint(4, fy20color);
  xyir.setSeriesPaint(3, fy21color);
  xyir.setSeriesPaint(2, fy22color);
  xyir.setSeriesPaint(1, fy23color);
  xyir.setSeriesPaint(0, fy24color);
  JFreeChart chart = new JFreeChart("Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, p, true);

  try {
   for(int i=0;i<filePaths.length;i++) {
    File batchFile = new File(filePaths[i]);
    ChartUtilities.writeChartAsPNG(new FileOutputStream(batchFile), chart, 600, 400);
   }
   
  }catch(Exception e1) {
   e1.printStackTrace();
   return -1;
  }
  
  return 0;
 }
}
