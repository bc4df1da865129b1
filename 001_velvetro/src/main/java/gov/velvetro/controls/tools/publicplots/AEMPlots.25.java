package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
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
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds PNG scatter and time charts from the per-store arrays. Each public method returns 0 on
 * success and -1 when a date fails to parse or a file write fails.
 */
public class AEMPlots  {

  /**
   * This count is static, so every instance shares it, while the arrays belong to each instance.
   * Each array must hold at least iRow entries.
   */
  private static int iRow = 0;

  /**
   * Parallel per-store arrays: index j in each one describes the same store.
   */
  private Date storeStart[] = null;
  private double shotSetupTime [] = null;
  private double recMIEff [] = null;
  private double startStash [] = null;
  private double unStashed [] = null;
  private double recEff [] = null;
  private double rrStorageEff [] = null;
  private double transferHoldOff [] = null;
  private double stackAtTransfer [] = null;
  private int    goodData [] = null;

  private Color  fy07color = new Color(150, 75, 75);
  private static Date fy07Start = null;
  private static Date fy07Stop = null;

  private Color  fy08color = new Color(230, 150, 15);
  private static Date fy08Start = null;
  private static Date fy08Stop = null;

  private Color  fy09color = new Color(126, 0, 252);
  private static Date fy09Start = null;
  private static Date fy09Stop = null;

  private Color  fy10color = new Color(128, 0, 0);
  private static Date fy10Start = null;
  private static Date fy10Stop = null;

  private Color  fy11color = new Color(102, 102, 102);
  private static Date fy11Start = null;
  private static Date fy11Stop = null;

  /**
   * Scatter of recEff against recMIEff for one fiscal year, plus the first 10 good rows. The dates
   * must match MM/dd/yyyy.
   */
  public int createRecEffvsRecMICoalEffChart(String[] fileName,
      String dStart, String dStop) {
    Date fyStart, fyStop;

    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    XYSeries seriesMIEff = new XYSeries("FY Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    // Rows in [fyStart, fyStop) with goodData == 1 go into the fiscal-year series. This filter
    // ignores row order.
    for (int j = 0; j < iRow; ++j) {
      if ((storeStart[j].compareTo(fyStart) >= 0) &&
          (storeStart[j].compareTo(fyStop)  <  0) &&
          ( goodData[j] == 1)) {
        try {
          seriesMIEff.add(recMIEff[j],recEff[j]);
        }
        catch (Exception e) {

        }
      }
    }

    // Collect the first 10 rows with good data
    int iLoop = 0;
    for (int iwhere = 0; iwhere < 10; ++iwhere) {
      if (goodData[iLoop] == 1) {
        try {
          seriesMI10Eff.add(recMIEff[iLoop],recEff[iLoop]);
        }
        catch (Exception e) {

        }
      }
      else {
        // A skipped row undoes this step's count, so only rows with goodData == 1 fill the 10
        // slots. For example, goodData 1,0,1,1,... takes rows 0,2,3 and onward. There must be at
        // least 10 good rows, or iLoop indexes past the end of goodData.
        --iwhere;
      }
      ++iLoop;
    }

    // The FY series is added first, so it is series 0. "Last 10 Stores" is series 1.
    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("MI Coalescing Efficiency (%) ");
    NumberAxis valueAxis = new NumberAxis("Recycler - Low \u00ac\u00df Efficiency (%)");
    // These bounds are fixed, so points outside 40 to 120 percent fall off the plot.
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit,xAxis,valueAxis,null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer
        (StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

    JFreeChart chart = new JFreeChart("Recycler - Low \u00ac\u00df Efficiency",
        JFreeChart.DEFAULT_TITLE_FONT,lumPotPlot,true);

    try {
      // The same chart is written separately to every name, at 600x400. An empty array writes
      // nothing and still returns 0. A failure partway returns -1 and leaves the earlier files
      // written.
      for (int i = 0; i < fileName.length; ++i) {
        final File file  = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos,chart,600,400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }

    return 0;
  }

  /**
   * Time plot of transferHoldOff for FY06 through FY08, limited to [dStart, dStop). The dates must
   * match MM/dd/yy.
   */
  public int createRecTransferHoldOffChart(String[] fileName,
      String dStart, String dStop) {

    Date fy06Start, fy06Stop, pStart, pStop;

    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    // "yy" resolves a two-digit year within a century window around the current date. A four-digit
    // year is still read literally.
    SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

    try {
      // The FY06 bounds are fixed here, while FY07 and later come from the static fields.
      fy06Start = dFormat.parse("10/01/2005");
      fy06Stop  = dFormat.parse("10/01/2006");
      pStart = dFormat2.parse(dStart);
      pStop  = dFormat2.parse(dStop);
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    // Initialize series 
    TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",Second.class);
    TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",Second.class);
    TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",Second.class);
    double cdfIntLum = 0.0;

    // Fill series
    cdfIntLum = 0.0;
    // Rows run from the highest index down to 0, and each one is kept only if storeStart lies in
    // the half-open window [pStart, pStop).
    for (int j = iRow-1; j > -1; --j) {
      if ((storeStart[j].compareTo(pStart) >= 0) &&
          (storeStart[j].compareTo(pStop)  <  0)) {
        if ((storeStart[j].compareTo(fy06Start) >= 0) &&
            (storeStart[j].compareTo(fy06Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j])) {
          try {
            // TimeSeries rejects a second value for the same Second by throwing, and the empty
            // catch drops it. Because rows are walked from the highest index down, the higher row
            // wins for that second.
            seriesFY06Lum.add(new Second(storeStart[j]),transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy07Start) >= 0) &&
            (storeStart[j].compareTo(fy07Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j])) {
          try {
            seriesFY07Lum.add(new Second(storeStart[j]),transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy08Start) >= 0) &&
            (storeStart[j].compareTo(fy08Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j])) {
          try {
            seriesFY08Lum.add(new Second(storeStart[j]),transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
      }
    }

    // Create collections
    TimeSeriesCollection dataFYLum = new
      TimeSeriesCollection(seriesFY08Lum);
    dataFYLum.addSeries(seriesFY07Lum);
    dataFYLum.addSeries(seriesFY06Lum);

    // Create axes
    DateAxis timeAxis = new DateAxis(" ");
    NumberAxis valueAxis = new NumberAxis("Transfer Hold Off (hours)");

    // Create plots and renderers
    XYPlot intLumPlot = new XYPlot(dataFYLum,timeAxis,valueAxis,null);
    intLumPlot.setRenderer(new StandardXYItemRenderer
        (StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

    // Paint indices follow the order the series were added: 0 is FY08, 1 is FY07 and 2 is FY06.
    // Reordering the addSeries calls changes which year gets which color.
    intLumPlot.getRenderer().setSeriesPaint(0,fy08color);
    intLumPlot.getRenderer().setSeriesPaint(1,fy07color);
    intLumPlot.getRenderer().setSeriesPaint(2,Color.magenta);

    Rectangle2D.Double downwardLinehape = 
      new Rectangle2D.Double (-3.0,-3.0,2.0,2.0);

    valueAxis.setLowerBound(0.0);
    valueAxis.setUpperBound(10.0);

    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
    // The title always shows row 0, whatever the date window. "####.00" forces two decimals with
    // no leading zero, so 0.5 prints as ".50" and -1.234 as "-1.23".
    String title = "Transfer Hold Off Time " + df2.format(transferHoldOff[0]) + " hours";
    JFreeChart chart = new JFreeChart(title,
        JFreeChart.DEFAULT_TITLE_FONT,intLumPlot,true);

    try {
      for (int i = 0; i < fileName.length; ++i) {
        final File file  = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos,chart,600,400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }

    return 0;
  }

  //xparam = 1, stash size
  //xparam = 2, shot setup time
  //xparam = 3, stack at transfer
  public int createRecTransferHoldOffvsInputChart(String[] fileName,
      String dStart, String dStop, int xparam) {

    Date fy06Start, fy06Stop, pStart, pStop;

    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

    try {
      fy06Start = dFormat.parse("10/01/2005");
      fy06Stop  = dFormat.parse("10/01/2006");
      pStart = dFormat2.parse(dStart);
      pStop  = dFormat2.parse(dStop);
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    // Initialize series 
    XYSeries seriesFY08Lum = new XYSeries("Fiscal Year 08 ");
    XYSeries seriesFY07Lum = new XYSeries("Fiscal Year 07 ");
    XYSeries seriesFY06Lum = new XYSeries("Fiscal Year 06 ");
    double cdfIntLum = 0.0;

    // Fill series
    cdfIntLum = 0.0;
    // Rows run upward and end before index iRow-1, so the row at iRow-1 is never plotted here.
    for (int j = 0; j < iRow - 1; ++j) {
      if ((storeStart[j].compareTo(pStart) >= 0) &&
          (storeStart[j].compareTo(pStop)  <  0)) {

        // For an xparam other than 1, 2 or 3, xval stays -1.0 and the axis keeps the stash-size
        // label.
        double xval = -1.0;
        if (xparam == 1) {
          // Stash size is startStash minus unStashed. For example, 30.0 - 8.0 gives 22.0.
          xval = startStash[j] - unStashed[j];
        }
        else if (xparam == 2) {
          // Shot setup time is plotted with its sign flipped, so -1.5 becomes 1.5.
          xval = -shotSetupTime[j];
        }
        else if (xparam == 3) {
          xval = stackAtTransfer[j];
        }

        // A row is dropped when either coordinate is NaN. Each fiscal-year test is separate, so
        // overlapping year ranges would place one row in several series.
        if ((storeStart[j].compareTo(fy06Start) >= 0) &&
            (storeStart[j].compareTo(fy06Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j]) &&
            !Double.isNaN(xval)) {
          try {
            seriesFY06Lum.add(xval,transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy07Start) >= 0) &&
            (storeStart[j].compareTo(fy07Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j]) &&
            !Double.isNaN(xval)) {
          try {
            seriesFY07Lum.add(xval,transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy08Start) >= 0) &&
            (storeStart[j].compareTo(fy08Stop)  <  0) &&
            !Double.isNaN(transferHoldOff[j]) &&
            !Double.isNaN(xval)) {
          try {
            seriesFY08Lum.add(xval,transferHoldOff[j]);
          }
          catch (Exception e) {

          }
        }
      }
    }

    // Create collections
    XYSeriesCollection dataFYLum = new
      XYSeriesCollection(seriesFY08Lum);
    dataFYLum.addSeries(seriesFY07Lum);
    dataFYLum.addSeries(seriesFY06Lum);

    // Create axes
    NumberAxis timeAxis = new NumberAxis("Stash Size (e10) ");
    if (xparam == 2) {
      timeAxis = new NumberAxis("Shot Setup Time");
    }
    if (xparam == 3) {
      timeAxis = new NumberAxis("Stack Size (e10)");
    }
    NumberAxis valueAxis = new NumberAxis("Transfer Hold Off Time (hours)");

    // Create plots and renderers
    XYPlot intLumPlot = new XYPlot(dataFYLum,timeAxis,valueAxis,null);
    intLumPlot.setRenderer(new StandardXYItemRenderer
        (StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

    intLumPlot.getRenderer().setSeriesPaint(0,fy08color);
    intLumPlot.getRenderer().setSeriesPaint(1,fy07color);
    intLumPlot.getRenderer().setSeriesPaint(2,Color.magenta);

    Rectangle2D.Double downwardLinehape = 
      new Rectangle2D.Double (-3.0,-3.0,2.0,2.0);

    valueAxis.setLowerBound(0.0);
    valueAxis.setUpperBound(3.0);
    // Only xparam 1 and 2 cap the x axis, at 25 and 10. For xparam 3 the upper bound is left as
    // the axis sets it.
    if (xparam == 1) {
      timeAxis.setUpperBound(25.0);
    }
    if (xparam == 2) {
      timeAxis.setUpperBound(10.0);
    }

    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
    String title = "Recycler Transfer Hold Off Time ";
    JFreeChart chart = new JFreeChart(title,
        JFreeChart.DEFAULT_TITLE_FONT,intLumPlot,true);

    try {
      for (int i = 0; i < fileName.length; ++i) {
        final File file  = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos,chart,600,400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }

    return 0;
  }

  /**
   * Time plot of rrStorageEff for FY06 through FY11, limited to [dStart, dStop). The dates must
   * match MM/dd/yy.
   */
  public int createRecStorageEffChart(String[] fileName,
      String dStart, String dStop) {

    Date fy06Start, fy06Stop, pStart, pStop;

    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

    try {
      fy06Start = dFormat.parse("10/01/2005");
      fy06Stop  = dFormat.parse("10/01/2006");
      pStart = dFormat2.parse(dStart);
      pStop  = dFormat2.parse(dStop);
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    // Initialize series 
    TimeSeries seriesFY11Lum = new TimeSeries("Fiscal Year 11 ",Second.class);
    TimeSeries seriesFY10Lum = new TimeSeries("Fiscal Year 10 ",Second.class);
    TimeSeries seriesFY09Lum = new TimeSeries("Fiscal Year 09 ",Second.class);
    TimeSeries seriesFY08Lum = new TimeSeries("Fiscal Year 08 ",Second.class);
    TimeSeries seriesFY07Lum = new TimeSeries("Fiscal Year 07 ",Second.class);
    TimeSeries seriesFY06Lum = new TimeSeries("Fiscal Year 06 ",Second.class);
    double cdfIntLum = 0.0;

    // Fill series
    cdfIntLum = 0.0;
    // The same descending walk is used here, so for duplicate seconds the higher row is kept.
    for (int j = iRow-1; j > -1; --j) {
      if ((storeStart[j].compareTo(pStart) >= 0) &&
          (storeStart[j].compareTo(pStop)  <  0)) {
        if ((storeStart[j].compareTo(fy06Start) >= 0) &&
            (storeStart[j].compareTo(fy06Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY06Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy07Start) >= 0) &&
            (storeStart[j].compareTo(fy07Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY07Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy08Start) >= 0) &&
            (storeStart[j].compareTo(fy08Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY08Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy09Start) >= 0) &&
            (storeStart[j].compareTo(fy09Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY09Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy10Start) >= 0) &&
            (storeStart[j].compareTo(fy10Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY10Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
        if ((storeStart[j].compareTo(fy11Start) >= 0) &&
            (storeStart[j].compareTo(fy11Stop)  <  0) &&
            !Double.isNaN(rrStorageEff[j])) {
          try {
            seriesFY11Lum.add(new Second(storeStart[j]),rrStorageEff[j]);
          }
          catch (Exception e) {

          }
        }
      }
    }

    // Create collections
    TimeSeriesCollection dataFYLum = new
      TimeSeriesCollection(seriesFY11Lum);
    dataFYLum.addSeries(seriesFY10Lum);
    dataFYLum.addSeries(seriesFY09Lum);
    dataFYLum.addSeries(seriesFY08Lum);
    dataFYLum.addSeries(seriesFY07Lum);
    dataFYLum.addSeries(seriesFY06Lum);

    // Create axes
    DateAxis timeAxis = new DateAxis(" ");
    NumberAxis valueAxis = new NumberAxis("Recycler Storage Efficiency (%)");

    // Create plots and renderers
    XYPlot intLumPlot = new XYPlot(dataFYLum,timeAxis,valueAxis,null);
    intLumPlot.setRenderer(new StandardXYItemRenderer
        (StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

    // Series 0 is FY11 and series 5 is FY06, following the order the series were added above.
    intLumPlot.getRenderer().setSeriesPaint(0,fy11color);
    intLumPlot.getRenderer().setSeriesPaint(1,fy10color);
    intLumPlot.getRenderer().setSeriesPaint(2,fy09color);
    intLumPlot.getRenderer().setSeriesPaint(3,fy08color);
    intLumPlot.getRenderer().setSeriesPaint(4,fy07color);
    intLumPlot.getRenderer().setSeriesPaint(5,Color.magenta);

    Rectangle2D.Double downwardLinehape = 
      new Rectangle2D.Double (-3.0,-3.0,2.0,2.0);

    // The lower bound sits below zero so negative efficiencies stay visible, down to -20 percent.
    valueAxis.setLowerBound(-20.0);
    valueAxis.setUpperBound(120.0);

    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
    // The title shows row 0's value formatted to two decimals, for example 87.456 as "87.46".
    String title = "Recycler Storage Efficiency " + df2.format(rrStorageEff[0]) + " %";
    JFreeChart chart = new JFreeChart(title,
        JFreeChart.DEFAULT_TITLE_FONT,intLumPlot,true);

    try {
      for (int i = 0; i < fileName.length; ++i) {
        final File file  = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos,chart,600,400);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }

    return 0;
  }

};
