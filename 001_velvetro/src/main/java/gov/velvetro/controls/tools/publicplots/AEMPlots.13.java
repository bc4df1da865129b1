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
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Renders accelerator history charts as PNG files from parallel per-store arrays. Every store loop
 * walks rows iRow-1 down to 0, so storeStart, storeAveLum, avePeakLum, stackParams and stackEffs
 * must each hold at least iRow entries. Each create method returns 0 when all files are written
 * and -1 on a date parse or write failure.
 */
public class AEMPlots {

   /**
    * Count of valid store rows, shared by all instances because it is static. Zero leaves every
    * store series empty while the charts are still written.
    */
   private static int iRow;

    private Date[] storeStart;
    private double[] storeAveLum;
    private double[] avePeakLum;
    private static StackingParameters[] stackParams;
    private static stackingEfficiency[] stackEffs;

    private Color fy07color = new Color(150,75,75);
    /**
     * The fiscal-year bounds start as null. createZSSRChart and createAveStackingChart compare
     * store dates against them outside any try, so they must be assigned before either method
     * runs.
     */
    private static Date fy07Start = null;
    private static Date fy07Stop = null;

    private Color fy08color = new Color(230,150,15);
    private static Date fy08Start = null;
    private static Date fy08Stop = null;

    private Color fy09color = new Color(126,0,252);
    private static Date fy09Start = null;
    private static Date fy09Stop = null;

    private Color fy10color = new Color(128,0,0);
    private static Date fy10Start = null;
    private static Date fy10Stop = null;

    private Color fy11color = new Color(102,102,102);
    private static Date fy11Start = null;
    private static Date fy11Stop = null;


    /**
     * Parallel to histPeakLum. Dates are parsed as MM/dd/yyyy, and histPeakLum must be at least as
     * long as histDate.
     */
    private String[] histDate;
    private double[] histPeakLum;

 
    /**
     * Historical peak luminosity on a log scale. Earlier runs come from the hist arrays and Run II
     * from the store arrays.
     */
    public int createHistoricalPeakLuminosityChart(String[] fileName) {

       Date r85Start, r85Stop;
       Date r87Start, r87Stop;
       Date r0Start, r0Stop;
       Date r1aStart, r1aStop;
       Date r1bStart, r1bStop;
       Date r2Start, r2Stop;
       SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
       SimpleDateFormat dFormat0= new SimpleDateFormat("MM/dd/yy");


       try {
           r85Start = dFormat.parse("10/01/1985");
           r85Stop =  dFormat.parse("10/01/1986");
           r87Start = dFormat.parse("10/01/1986");
           r87Stop  = dFormat.parse("10/01/1987");
           r0Start  = dFormat.parse("10/01/1987");
           r0Stop   = dFormat.parse("10/01/1989");
           r1aStart = dFormat.parse("10/01/1990");
           r1aStop  = dFormat.parse("10/01/1993");
           r1bStart = dFormat.parse("10/01/1993");
           r1bStop  = dFormat.parse("10/01/1997");
           r2Start = dFormat.parse("10/01/1999");
           r2Stop  = dFormat.parse("10/01/2012");
       } catch (Exception e) {
           e.printStackTrace();
           return -1;
       }

       TimeSeries seriesr85Lum = new TimeSeries("1985 Run ", Second.class);
       TimeSeries seriesr87Lum = new TimeSeries("1987 Run ", Second.class);
       TimeSeries seriesr0Lum = new TimeSeries("Run 0 ", Second.class);
       TimeSeries seriesr1aLum = new TimeSeries("Run 1a ", Second.class);
       TimeSeries seriesr1bLum = new TimeSeries("Run 1b ", Second.class);
       TimeSeries seriesr2Lum = new TimeSeries("Run II ", Second.class);

       // Fill store based on dates
       for (int j = iRow-1; j > -1; j--) { 
             // Rows whose average luminosity is NaN are skipped in every chart, even when the
             // plotted value comes from another array.
             if(!new Double(storeAveLum[j]).isNaN()){
                 // Run II takes every store row regardless of date. TimeSeries.add throws on a
                 // period already present, and Second drops milliseconds, so of two stores
                 // starting in the same second only the first added is kept. Because the loop runs
                 // downward, that is the higher index. The empty catch drops the rest silently.
                 // avePeakLum is scaled by 1.0e30 to 1/cm^2/sec, so 350 becomes 3.5e32, inside the
                 // axis range set below.
                 try {
                    //make a Second for this date
                    seriesr2Lum.add(new Second(storeStart[j]),(avePeakLum[j]*1.0e30));
                 } catch (Exception exSorted) {
                 }
             }
       } 
       int length = histDate.length;
       for (int i = 0; i < length; i++) {
            // A date that fails to parse prints a stack trace and only that entry is skipped; the
            // loop goes on. A second entry in the same second of one run also throws here and is
            // skipped the same way.
            try {
               Date entry =  dFormat.parse(histDate[i]);
               // Each run window is half-open, with start inclusive and stop exclusive, so an
               // entry dated on a shared boundary such as 10/01/1986 lands only in the later run.
               // Entries before 10/01/1985, between 10/01/1989 and 10/01/1990, or on or after
               // 10/01/1997 match no window and are not plotted.
               if (entry.compareTo(r85Start) >= 0 && entry.compareTo(r85Stop) < 0) {
                   seriesr85Lum.add(new Second(entry), histPeakLum[i]);
               }
               if (entry.compareTo(r87Start) >= 0 && entry.compareTo(r87Stop) < 0) {
                   seriesr87Lum.add(new Second(entry), histPeakLum[i]);
               }
               if (entry.compareTo(r0Start) >= 0 && entry.compareTo(r0Stop) < 0) {
                   seriesr0Lum.add(new Second(entry), histPeakLum[i]);
               } 
               if (entry.compareTo(r1aStart) >= 0 && entry.compareTo(r1aStop) < 0) {
                   seriesr1aLum.add(new Second(entry), histPeakLum[i]);
               }
               if (entry.compareTo(r1bStart) >= 0 && entry.compareTo(r1bStop) < 0) {
                   seriesr1bLum.add(new Second(entry), histPeakLum[i]);
               }

            } catch (Exception e) {
                e.printStackTrace(); 
            }
      }

      // Get data for plot
      TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesr85Lum);

      // Series index follows insertion order: 0 is the 1985 run and 5 is Run II, which is what the
      // setSeriesPaint indices below refer to.
      dataFYLum.addSeries(seriesr87Lum);
      dataFYLum.addSeries(seriesr0Lum);
      dataFYLum.addSeries(seriesr1aLum);
      dataFYLum.addSeries(seriesr1bLum);
      dataFYLum.addSeries(seriesr2Lum);

      // create the time axis and render
      DateAxis timeAxis = new DateAxis(" ");

      // create the value axis and render
      LogarithmicAxis valueAxis = new LogarithmicAxis("Peak Luminosity (1/cm^2/sec");
      // Fixed log range from 4e24 to 4e33. Peaks outside it are not shown, and zero or negative
      // values cannot be placed on a log axis.
      Range yAxisRange = new Range(4.0e24, 4.0e33);
      valueAxis.setRange(yAxisRange);
      valueAxis.setExpTickLabelsFlag(true);

      // create the plot
      XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
      intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
 
      intLumPlot.getRenderer().setSeriesPaint(0, fy11color); 
      intLumPlot.getRenderer().setSeriesPaint(1, fy10color); 
      intLumPlot.getRenderer().setSeriesPaint(2, fy09color); 
      intLumPlot.getRenderer().setSeriesPaint(3, java.awt.Color.red); 
      intLumPlot.getRenderer().setSeriesPaint(4, java.awt.Color.blue); 
      intLumPlot.getRenderer().setSeriesPaint(5, java.awt.Color.green); 
      intLumPlot.getRenderer().setSeriesPaint(6, java.awt.Color.darkGray); 
      intLumPlot.getRenderer().setSeriesPaint(7, java.awt.Color.red); 
      intLumPlot.getRenderer().setSeriesPaint(8, java.awt.Color.blue); 
      intLumPlot.getRenderer().setSeriesPaint(9, java.awt.Color.green); 

      //Format the number
      DecimalFormat dForm = new DecimalFormat("####.0;-####.0");

      // and finally, the chart
      String title = "Tevatron Collider Luminosity";
      JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
     // Write the chart as a PNG
      try {
           // The same chart is written to every name at 600 by 400 pixels. The first failing file
           // returns -1 and the names after it are not written, while files already written stay
           // on disk.
           for (int i=0;i<fileName.length;i++) {
               File file = new File(fileName[i]);
               FileOutputStream fos = new FileOutputStream(file);
               ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
               fos.close();
           }
       } catch (Exception ex) {
           ex.printStackTrace();
           return -1;
       }
       return 0;

    }

    /**
     * Zero Stack stacking rate per store, with one plotted series per fiscal year from FY03
     * through FY07.
     */
    public int createZSSRChart(String[] fileName) {

       Date fy02Start, fy02Stop;
       Date fy03Start, fy03Stop;
       Date fy04Start, fy04Stop;
       Date fy05Start, fy05Stop;
       Date fy06Start, fy06Stop;
       SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
       SimpleDateFormat dFormat0= new SimpleDateFormat("MM/dd/yy");


       try {
           fy06Start = dFormat.parse("10/01/2005");
           fy06Stop =  dFormat.parse("10/01/2006");
           fy05Start = dFormat.parse("10/01/2004");
           fy05Stop =  dFormat.parse("10/01/2005");
           fy04Start = dFormat.parse("10/01/2003");
           fy04Stop =  dFormat.parse("10/01/2004");
           // FY03 starts on 03/29/2003 instead of 10/01/2002, so earlier stores of that fiscal
           // year are left out.
           fy03Start = dFormat.parse("03/29/2003");
           fy03Stop  = dFormat.parse("10/01/2003");
           fy02Start  = dFormat.parse("10/01/2001");
           fy02Stop   = dFormat.parse("10/01/2002");
       } catch (Exception e) {
           e.printStackTrace();
           return -1;
       }

       TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ", Second.class);
       TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ", Second.class);
       TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ", Second.class);
       TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04", Second.class);
       TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03", Second.class);
       TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02", Second.class);

       // Fill store based on dates
       for (int j = iRow-1; j > -1; j--) {
          if ((storeStart[j].compareTo(fy02Start) >= 0 && storeStart[j].compareTo(fy02Stop) < 0) ) {
             if(!new Double(storeAveLum[j]).isNaN()){
                try {
                  // A null stackParams entry throws inside the try, and that row is dropped
                  // silently like a duplicate second.
                  seriesFY02Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                } catch (Exception exSorted) {
                }
             }
          }
      }
       for (int j = iRow-1; j > -1; j--) {
          if ((storeStart[j].compareTo(fy03Start) >= 0 && storeStart[j].compareTo(fy03Stop) < 0) ) {
             if(!new Double(storeAveLum[j]).isNaN()){
                try {
                  seriesFY03Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                } catch (Exception exSorted) {
                }
              }
          }
      }
       for (int j = iRow-1; j > -1; j--) {
          if ((storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                try {
                   seriesFY04Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                } catch (Exception exSorted) {
                }
              }
          }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY05Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY06Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }

       for (int j = iRow-1; j > -1; j--) { 
           // fy07Start and fy07Stop are null until assigned. This comparison sits outside any try,
           // so a null bound throws NullPointerException out of the method instead of returning
           // -1.
           if ((storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY07Lum.add(new Second(storeStart[j]),(stackParams[j].dzeroStackStackingRate));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }

      // Get data for plot
        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY07Lum); 
      // Index 0 is FY07 and index 4 is FY03, matching the setSeriesPaint calls below.
      dataFYLum.addSeries(seriesFY06Lum);
      dataFYLum.addSeries(seriesFY05Lum);
      dataFYLum.addSeries(seriesFY04Lum);
      dataFYLum.addSeries(seriesFY03Lum);

      // create the time axis and render
      DateAxis timeAxis = new DateAxis(" ");

      // create the value axis and render
      NumberAxis valueAxis = new NumberAxis("Zero Stack Stacking Rate (mA/hour)");
      // Fixed range of 6 to 24 mA/hour; rates outside it are not visible.
      valueAxis.setLowerBound(6.0);
      valueAxis.setUpperBound(24.0);

      // create the plot
      XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
      intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

      intLumPlot.getRenderer().setSeriesPaint(0, fy07color);
      intLumPlot.getRenderer().setSeriesPaint(1, java.awt.Color.magenta);
      intLumPlot.getRenderer().setSeriesPaint(2, java.awt.Color.darkGray);
      intLumPlot.getRenderer().setSeriesPaint(3, java.awt.Color.red); 
      intLumPlot.getRenderer().setSeriesPaint(4, java.awt.Color.blue);

      // and finally, the chart
      JFreeChart chart = new JFreeChart("Zero Stack Stacking Rate", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
     // Write the chart as a PNG
      try {
           for (int i=0;i<fileName.length;i++) {
               File file = new File(fileName[i]);
               FileOutputStream fos = new FileOutputStream(file);
               ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
               fos.close();
           }
       } catch (Exception ex) {
           ex.printStackTrace();
           return -1;
       }
       return 0;

    }

    /**
     * Average stacking rate per store, with one plotted series per fiscal year from FY04 through
     * FY11.
     */
    public int createAveStackingChart(String[] fileName) {


       Date fy02Start, fy02Stop;
       Date fy03Start, fy03Stop;
       Date fy04Start, fy04Stop;
       Date fy05Start, fy05Stop;
       Date fy06Start, fy06Stop;
       SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
       SimpleDateFormat dFormat0= new SimpleDateFormat("MM/dd/yy");

       try {
           fy06Start = dFormat.parse("10/01/2005");
           fy06Stop =  dFormat.parse("10/01/2006");
           fy05Start = dFormat.parse("10/01/2004");
           fy05Stop =  dFormat.parse("10/01/2005");
           // FY04 starts on 05/24/2004, so stores earlier in that fiscal year are left out.
           fy04Start = dFormat.parse("05/24/2004");
           fy04Stop =  dFormat.parse("10/01/2004");
           fy03Start = dFormat.parse("03/29/2003");
           fy03Stop  = dFormat.parse("10/01/2003");
           fy02Start  = dFormat.parse("10/01/2001");
           fy02Stop   = dFormat.parse("10/01/2002");
       } catch (Exception e) {
           e.printStackTrace();
           return -1;
       }
 
       TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ", Second.class);
       TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ", Second.class);
       TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ", Second.class);
       TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ", Second.class);
       TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ", Second.class);
       TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ", Second.class);
       TimeSeries seriesFY05Lum = new TimeSeries("Fiscal Year 05 ", Second.class);
       TimeSeries seriesFY04Lum = new TimeSeries("Fiscal Year 04", Second.class);
       TimeSeries seriesFY03Lum = new TimeSeries("Fiscal Year 03", Second.class);
       TimeSeries seriesFY02Lum = new TimeSeries("Fiscal Year 02", Second.class);

       // Fill store based on dates
       for (int j = iRow-1; j > -1; j--) {
          if ((storeStart[j].compareTo(fy04Start) >= 0 && storeStart[j].compareTo(fy04Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                try {
                   // A null stackEffs entry or an exception from getAverageRate drops that row
                   // silently, the same as a duplicate second.
                   seriesFY04Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                } catch (Exception exSorted) {
                }
              }
          }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy05Start) >= 0 && storeStart[j].compareTo(fy05Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY05Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0)) {
             if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY06Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }

       for (int j = iRow-1; j > -1; j--) {
           // The fy08 through fy11 bounds used by the loops from here on have the same rule: they
           // must be assigned before this method runs, or compareTo throws out of it.
           if ((storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY07Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY08Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY09Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY10Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }
       for (int j = iRow-1; j > -1; j--) {
           if ((storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0)){
              if(!new Double(storeAveLum[j]).isNaN()){
                 try {
                    seriesFY11Lum.add(new Second(storeStart[j]),(stackEffs[j].getAverageRate()));
                 } catch (Exception exSorted) {
                 }
              }
           }
      }

      // Get data for plot
     TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFY11Lum); 
      // Index 0 is FY11, down to index 7 for FY04; the paints below follow that order.
      dataFYLum.addSeries(seriesFY10Lum);
      dataFYLum.addSeries(seriesFY09Lum);
      dataFYLum.addSeries(seriesFY08Lum);
      dataFYLum.addSeries(seriesFY07Lum);
      dataFYLum.addSeries(seriesFY06Lum);
      dataFYLum.addSeries(seriesFY05Lum);
      dataFYLum.addSeries(seriesFY04Lum);

      // create the time axis and render
      DateAxis timeAxis = new DateAxis(" ");

      // create the value axis and render
      NumberAxis valueAxis = new NumberAxis("Average Stacking Rate (mA/hour)");

      // create the plot
      XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
      intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
 
      intLumPlot.getRenderer().setSeriesPaint(0, fy11color); 
      intLumPlot.getRenderer().setSeriesPaint(1, fy10color); 
      intLumPlot.getRenderer().setSeriesPaint(2, fy09color); 
      intLumPlot.getRenderer().setSeriesPaint(3, fy08color); 
      intLumPlot.getRenderer().setSeriesPaint(4, fy07color); 
      intLumPlot.getRenderer().setSeriesPaint(5, java.awt.Color.magenta); 
      intLumPlot.getRenderer().setSeriesPaint(6, java.awt.Color.darkGray); 
      intLumPlot.getRenderer().setSeriesPaint(7, java.awt.Color.red); 

      // and finally, the chart
      JFreeChart chart = new JFreeChart("Average Stacking Rate", JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
     // Write the chart as a PNG
      try {
           for (int i=0;i<fileName.length;i++) {
               File file = new File(fileName[i]);
               FileOutputStream fos = new FileOutputStream(file);
               ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
               fos.close();
           }
       } catch (Exception ex) {
           ex.printStackTrace();
           return -1;
       }
       return 0;

   }
}
