package gov.velvetro.controls.tools.publicplots;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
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
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds peak-luminosity PNG charts from parallel per-store arrays held in fields. Each public
 * method returns 0 on success and -1 if date parsing or writing any file fails.
 */
public class AEMPlots
{
  /**
   * Static, so every instance shares this count. Each chart loop reads indices 0 to iRow-1 of
   * storeStart, avePeakLum and storeAveLum, so those arrays must hold at least iRow entries.
   */
  private static int iRow;  // Number of rows read from stores.summary file

  /**
   * Parallel arrays indexed by store row. Row 0 is treated as the most recent store in the chart
   * titles.
   */
  private Date[]   storeStart;
  private double[] storeAveLum;
  private double[] avePeakLum;
  private int[] rankedStores;
  
  
  /**
   * Parallel arrays: designDate11[i] (MM/dd/yy) dates the pair desPeakLum11[i] and
   * basePeakLum11[i].
   */
  private String[] designDate11;
  private double[] desPeakLum11;
  private double[] basePeakLum11;
    
  private Color fy07color = new Color(150, 75, 75);
  /**
   * The fy07 to fy11 bounds start as null and are not set in this class. They must be assigned
   * before either chart method runs, because every loop compares store dates against them.
   */
  private static Date fy07Start = null;
  private static Date fy07Stop  = null;
  private Color fy08color = new Color(230, 150, 15);
  private static Date fy08Start = null;
  private static Date fy08Stop  = null;
  private Color fy09color = new Color(126, 0, 252);
  private static Date fy09Start = null;
  private static Date fy09Stop  = null;
  private Color fy10color = new Color(128,0,0);
  private static Date fy10Start = null;
  private static Date fy10Stop  = null;
  private Color fy11color = new Color(102,102,102);
  private static Date fy11Start = null;
  private static Date fy11Stop  = null;
 
 /******************************************************************
 *
 * Create Peak Luminosity Chart by fiscal year
 *
 ******************************************************************/
  
public int createFYPeakLuminosityChart(String[] fileName) {
  // Draws each fiscal year's peaks on a shared axis of days since October 1, so the years overlay
  // one another.
  int colDateStart = 1;
  // Parses in the default time zone, so fiscal-year bounds fall at local midnight.
  SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
  SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
  Date fy06Start, fy06Stop, fy05Start, fy05Stop, fy04Start, fy04Stop,
    fy03Start, fy03Stop, fy02Start, fy02Stop;

  try {
    // Fiscal year N runs from October 1 of the prior calendar year up to, but not including, the
    // next October 1. For example, fy06 covers 10/01/2005 to 10/01/2006.
    fy06Start = dFormat.parse("10/01/2005");
    fy06Stop  = dFormat.parse("10/01/2006");
    fy05Start = dFormat.parse("10/01/2004");
    fy05Stop  = dFormat.parse("10/01/2005");
    fy04Start = dFormat.parse("10/01/2003");
    fy04Stop  = dFormat.parse("10/01/2004");
    fy03Start = dFormat.parse("10/01/2002");
    fy03Stop  = dFormat.parse("10/01/2003");
    fy02Start = dFormat.parse("10/01/2001");
    fy02Stop  = dFormat.parse("10/01/2002");
  } catch(Exception e) {
     e.printStackTrace();
     return -1;      
  }
    
  // Create series for peak luminosity for each fiscal year
  
  XYSeries seriesFY11Lum = new XYSeries("Fiscal Year 11 ");
  XYSeries seriesFY10Lum = new XYSeries("Fiscal Year 10 ");
  XYSeries seriesFY09Lum = new XYSeries("Fiscal Year 09 ");
  XYSeries seriesFY08Lum = new XYSeries("Fiscal Year 08 ");
  XYSeries seriesFY07Lum = new XYSeries("Fiscal Year 07 ");
  XYSeries seriesFY06Lum = new XYSeries("Fiscal Year 06 ");
  XYSeries seriesFY05Lum = new XYSeries("Fiscal Year 05 ");
  XYSeries seriesFY04Lum = new XYSeries("Fiscal Year 04 ");
  XYSeries seriesFY03Lum = new XYSeries("Fiscal Year 03 ");
  XYSeries seriesFY02Lum = new XYSeries("Fiscal Year 02 ");
  
  // Go through the dates of stores and find where they fall and fill array for that fiscal year
  for(int j=0; j < iRow; j++)
  {
    // The range is half-open, so a store starting exactly on October 1 belongs to the new fiscal
    // year. Rows with a NaN peak, or dated outside every listed year, are never plotted.
    if (storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy04Start.getTime(); 
      // Fractional days. A store starting October 2 at 12:00 gives 1.5. Bounds are local midnight,
      // so after a daylight-saving change the value is off by one hour (about 0.042 day).
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        // Any exception from add is ignored, so that point is dropped and the loop continues.
        seriesFY04Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
  
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy03Start) >= 0 && storeStart[j].compareTo(fy03Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy03Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY03Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }

  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy02Start) >= 0 && storeStart[j].compareTo(fy02Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy02Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY02Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }

  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy05Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY05Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
  
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy06Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY06Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
  
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy07Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY07Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
   
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy08Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY08Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }  
   
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy09Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY09Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
   
  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy10Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY10Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }

  for(int j=0; j < iRow; j++)
  {
    if (storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0 && Double.isNaN(avePeakLum[j])==false) {
      long dTime = storeStart[j].getTime() - fy11Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      try {  
        seriesFY11Lum.add(nDays,avePeakLum[j]);
      } catch(Exception e) {
      }          
    }
  }
     
  // All three design arrays must hold at least nDesign entries. nDesign must also be at least 1,
  // since index 0 is read directly below.
  int nDesign = desPeakLum11.length;
  double[] desLum = new double[nDesign];
  double[] desInvestLum = new double[nDesign];
  double[] baseLum = new double[nDesign];
  double[] baseInvestLum = new double[nDesign];
  
  desLum[0]= desPeakLum11[0];
  baseLum[0] = basePeakLum11[0]; 
  for (int i=1; i<nDesign; i++) {
    desLum[i] =  desPeakLum11[i];
    baseLum[i] =  basePeakLum11[i]; 
  }

             
  XYSeries seriesDesignLum = new XYSeries("Highest");
  XYSeries seriesBaseLum   = new XYSeries("Lowest");
  for (int i = 0; i < nDesign; i++) {
    try {
      // A date that fails to parse is printed and skipped, and the loop continues with the next
      // entry. Design points are placed relative to fy11Start.
      Date dDate = dFormat2.parse(designDate11[i]);
      Date today = new Date();
      long dTime = dDate.getTime() - fy11Start.getTime(); 
      double nDays = dTime/(24.*60.*60.*1000.);              // Number of days since beginning of Oct. of current fiscal year
      seriesDesignLum.add(nDays,desLum[i]);
      seriesBaseLum.add(nDays,baseLum[i]);
      
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
       
  // The order of addition sets each series' index. The setSeriesPaint calls below depend on it:
  // index 0 is FY11 and index 9 is FY02. Reordering here changes the colors.
  XYSeriesCollection dataFYLum = new XYSeriesCollection(seriesFY11Lum);
  dataFYLum.addSeries(seriesFY10Lum);
  dataFYLum.addSeries(seriesFY09Lum);
  dataFYLum.addSeries(seriesFY08Lum);
  dataFYLum.addSeries(seriesFY07Lum);				
  dataFYLum.addSeries(seriesFY06Lum);				
  dataFYLum.addSeries(seriesFY05Lum);
  dataFYLum.addSeries(seriesFY04Lum);     
  dataFYLum.addSeries(seriesFY03Lum);
  dataFYLum.addSeries(seriesFY02Lum);	
      
  ValueAxis timeAxis   = new NumberAxis("Days since October 1 ");
  NumberAxis valueAxis = new NumberAxis("Peak Luminosity (1/microbarn/sec)");
  XYPlot intLumPlot    = new XYPlot(dataFYLum,timeAxis,valueAxis,null);
  
  // SHAPES draws only markers, with no connecting lines.
  intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
  XYItemRenderer rend2  = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
  intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
  intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
  intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
  intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
  intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
  intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
  intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
  intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
  intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
  intLumPlot.getRenderer().setSeriesPaint(9, Color.green);
  rend2.setSeriesPaint(0,Color.red);
  rend2.setSeriesPaint(1,Color.blue);
   
  // Exactly one decimal place. For example, 345.67 becomes "345.7" and 0.04 becomes ".0", with no
  // leading zero.
  DecimalFormat df2 = new DecimalFormat("####.0;-####.0");
  // rankedStores[0] must index the highest peak. avePeakLum[0] is labelled most recent, which
  // holds only if row 0 is the newest store.
  String title ="Peak Luminosity (1/microbarn/sec) Max: " + df2.format(avePeakLum[rankedStores[0]]) +
    " Most Recent:  " + df2.format(avePeakLum[0]);
  JFreeChart chart = new JFreeChart(title,JFreeChart.DEFAULT_TITLE_FONT,intLumPlot,true);
  try {
    // Every file receives the same 600x400 PNG. The first failure returns -1, and files later in
    // the list are not written.
    for (int i=0; i<fileName.length; i++) {
      File file = new File( fileName[i]);
      FileOutputStream fos = new FileOutputStream(file);
      ChartUtilities.writeChartAsPNG(fos,chart,600,400);
    }         
  } catch (Exception ex) {
    ex.printStackTrace();
    return -1;
  }   
  
  return 0;
}
  
  /*****************************************************************************************************************
  *
  * Creates peak luminosity chart over time for all fiscal years
  *
  ******************************************************************************************************************/
 
 public int createPeakLuminosityChart(String[] fileName) {
   SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
   SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
   Date fy06Start, fy06Stop, fy05Start, fy05Stop, fy04Start, fy04Stop,
     fy03Start, fy03Stop, fy02Start, fy02Stop;
   
   try {
     fy06Start = dFormat.parse("10/01/2005");
     fy06Stop  = dFormat.parse("10/01/2006");
     fy05Start = dFormat.parse("10/01/2004");
     fy05Stop  = dFormat.parse("10/01/2005");
     fy04Start = dFormat.parse("10/01/2003");
     fy04Stop  = dFormat.parse("10/01/2004");
     fy03Start = dFormat.parse("10/01/2002");
     fy03Stop  = dFormat.parse("10/01/2003");
     fy02Start = dFormat.parse("10/01/2001");
     fy02Stop  = dFormat.parse("10/01/2002");
   } catch(Exception e) {
      e.printStackTrace();
      return -1;      
   }
   
   // Create series for peak luminosity for each fiscal year
   
   TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ",Second.class);
   TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ",Second.class);
   TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ",Second.class);
   TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",Second.class);
   TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",Second.class);
   TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",Second.class);
   TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ",Second.class);
   TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04",Second.class);
   TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03",Second.class);
   TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02",Second.class);
   
   // Go through the dates of stores and find where they fall and fill array for that fiscal year
   for(int j=iRow-1; j > -1; j--)
   {
     // Rows are kept when storeAveLum is a number, but the plotted value is avePeakLum, which is
     // not checked here.
     if (storeStart[j].compareTo(fy02Start) >= 0 && storeStart[j].compareTo(fy02Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY02Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy03Start) >= 0 && storeStart[j].compareTo(fy03Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY03Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
 
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY04Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
 
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY05Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY06Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY07Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY08Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }  
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY09Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
   
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY10Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
         
   for(int j=iRow-1; j > -1; j--)
   {
     if (storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0 && Double.isNaN(storeAveLum[j])==false) {
       try {  
         seriesFY11Lum.add(new Second(storeStart[j]),avePeakLum[j]);
       } catch(Exception e) {
       }          
     }
   }
     
   TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum);
   dataFYLum.addSeries(seriesFY10Lum);
   dataFYLum.addSeries(seriesFY09Lum);
   dataFYLum.addSeries(seriesFY08Lum);
   dataFYLum.addSeries(seriesFY07Lum);				
   dataFYLum.addSeries(seriesFY06Lum);				
   dataFYLum.addSeries(seriesFY05Lum);
   dataFYLum.addSeries(seriesFY04Lum);     
   dataFYLum.addSeries(seriesFY03Lum);
   dataFYLum.addSeries(seriesFY02Lum);	
       
   // The label is a single blank, so no axis title text is shown under the dates.
   DateAxis timeAxis = new DateAxis(" ");
   NumberAxis valueAxis = new NumberAxis("Peak Luminosity (1/microbarn/sec)");
   XYPlot intLumPlot    = new XYPlot(dataFYLum,timeAxis,valueAxis,null);
   
   // Colors follow the same series-index order as the collection built above: index 0 is FY11 and
   // index 9 is FY02.
   intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
   intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
   intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
   intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
   intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
   intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
   intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);
   intLumPlot.getRenderer().setSeriesPaint(6, Color.darkGray);
   intLumPlot.getRenderer().setSeriesPaint(7, Color.red);
   intLumPlot.getRenderer().setSeriesPaint(8, Color.blue);
   intLumPlot.getRenderer().setSeriesPaint(9, Color.green);
     
   DecimalFormat df2 = new DecimalFormat("####.0;-####.0");
   // The title depends on the same rules as the other chart: rankedStores[0] must index the
   // highest peak, and row 0 must be the newest store.
   String title ="Peak Luminosity (1/microbarn/sec)  Max: " + df2.format(avePeakLum[rankedStores[0]]) +
     " Most Recent:  " + df2.format(avePeakLum[0]);
   JFreeChart chart = new JFreeChart(title,JFreeChart.DEFAULT_TITLE_FONT,intLumPlot,true);
   try {
     for (int i=0; i<fileName.length; i++) {
       File file = new File( fileName[i]);
       FileOutputStream fos = new FileOutputStream(file);
       ChartUtilities.writeChartAsPNG(fos,chart,600,400);
     }         
   } catch (Exception ex) {
     ex.printStackTrace();
     return -1;
   }            
   return 0;  
 } 
}
