package gov.velvetro.controls.tools.publicplots;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.statistics.DefaultStatisticalCategoryDataset;
import org.jfree.data.statistics.StatisticalCategoryDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds PNG charts of stacking and per-store efficiency data. The per-store arrays are parallel:
 * index j of every array is the same row. Each public method returns 0 on success and -1 on
 * failure.
 */
public class AEMPlots {
  /**
   * Static, so one row count is shared by every instance. Each per-store array must hold at least
   * iRow entries for the windowed loops.
   */
  private static int iRow;
  private Date[] storeStart;
  private double[] recHEmit;
  private double[] recVEmit;
  private double[] recMICoalEff;
  private double[] recMIEff;
  private double[] unStashed;
  private double[] recEff;
  private int[] goodData;

  private StatisticalCategoryDataset createStatisticalCategoryDataset(double ZSSR, double maxStack, int nBins) {

    // create the dataset...
    DefaultStatisticalCategoryDataset result = new DefaultStatisticalCategoryDataset();
    // Straight line from ZSSR at zero stack down to zero at maxStack. With ZSSR 20 and maxStack
    // 200 the slope is 0.1.
    double slope = ZSSR / maxStack;

    // Integer division makes one column per full ten bins, so nBins 25 gives two columns.
    for (int i = 0; i < nBins / 10; i++) {
      String colKey = Integer.toString(i * 10 + 5);
      // The mean is taken at the start of each ten-bin block, while the key names its middle. For
      // i = 2 the key is "25" and the mean is 20 - 0.1 * 20 = 18 with the numbers above.
      double mean = ZSSR - slope * (i * 10 + 0);
      double stddev = 0.0;
      result.add(mean, stddev, new Integer(0), colKey);
    }

    return result;
  }

  /**
   * Draws the measured stack profile with error bars, and overlays the ZSSR line and both Minuit
   * line fits. minuitResults needs at least four entries: index 1 and 0 are intercept and slope
   * for pass one, and 3 and 2 are the same for pass two.
   */
  public int createPbarStackXYChart(String[] fileName, StackingParameters sParams) {

    String title = "Store " + sParams.istore;
    XYZSeries meanData = new XYZSeries(title);
    XYZSeries fitData = new XYZSeries("ZSSR Fit");
    XYZSeries minuitData = new XYZSeries("Minuit Fit");
    XYZSeries minuitData2 = new XYZSeries("Minuit Fit Pass 2");

    int nBins, i;
    double xx, yy, zz, binSize;
    nBins = sParams.profileData.length;
    binSize = sParams.profileBinSize;
    for (i = 0; i < nBins; i++) {
      // x is the bin centre. With binSize 2, bin 3 plots at 7.0.
      xx = (i + 0.5) * binSize;
      // Bins with a non-positive mean are skipped for all four series, so the fit lines are drawn
      // only over x values that have data.
      if (sParams.profileData[i][0] > 0.0) {
        yy = sParams.profileData[i][0];
        zz = sParams.profileData[i][1];
        meanData.add(xx, yy, zz);

        // The same line as the Slope annotation. With ZSSR 20 and stack size 200, x = 50 gives 20
        // - 0.1 * 50 = 15.
        yy = sParams.dzeroStackStackingRate
            - (sParams.dzeroStackStackingRate / sParams.dzeroStackingRateStackSize) * xx;
        zz = 0.0;
        fitData.add(xx, yy, zz);

        yy = sParams.minuitResults[1] + sParams.minuitResults[0] * xx;
        minuitData.add(xx, yy, zz);

        yy = sParams.minuitResults[3] + sParams.minuitResults[2] * xx;
        minuitData2.add(xx, yy, zz);
      }
    }

    XYZSeriesCollection xyData = new XYZSeriesCollection();
    XYZSeriesCollection xyData2 = new XYZSeriesCollection();

    xyData.addSeries(meanData);

    xyData2.addSeries(fitData);
    xyData2.addSeries(minuitData);
    xyData2.addSeries(minuitData2);

    ValueAxis xAxis = new NumberAxis("Accumulator Current (mA)");
    NumberAxis yAxis = new NumberAxis("Stack Rate (mA/hour)");
    XYPlot xPlot = new XYPlot(xyData, xAxis, yAxis, null);

    XYZLineShapeErrorRenderer errorRenderer = new XYZLineShapeErrorRenderer(false, true, true);
    XYZLineShapeErrorRenderer noerrorRenderer = new XYZLineShapeErrorRenderer(true, false, false);

    // Dataset 1 holds three series but only the first two get a paint here.
    errorRenderer.setSeriesPaint(0, Color.blue);
    noerrorRenderer.setSeriesPaint(0, Color.red);
    noerrorRenderer.setSeriesPaint(1, Color.green);

    xPlot.setRenderer(0, errorRenderer);
    xPlot.setDataset(1, xyData2);
    xPlot.setRenderer(1, noerrorRenderer);

    // The rectangle spans -3 to +1 about each point on both axes.
    Shape shape = new Rectangle2D.Double(-3, -3, 4.0, 4.0);
    errorRenderer.setShape(shape);
    DecimalFormat df2 = new DecimalFormat("####.00;-####.00");
    DecimalFormat df4 = new DecimalFormat("####.0000;-####.0000");

    // add annotations
    xPlot.getRangeAxis().setUpperBound(25.0);

    String zssrString = "ZSSR = " + df2.format(sParams.dzeroStackStackingRate);
    // Text positions are in data coordinates, at x 15 and y 3 or 1, so they move with the axes
    // rather than the frame.
    XYAnnotation textNote = new XYTextAnnotation(zssrString, 15.0, 3.0);
    xPlot.addAnnotation(textNote);

    String slopeString = "Slope = "
        + df4.format(-sParams.dzeroStackStackingRate / sParams.dzeroStackingRateStackSize);
    textNote = new XYTextAnnotation(slopeString, 15.0, 1.0);
    xPlot.addAnnotation(textNote);

    String hTitle = "Stack Profile ";
    // A non-positive store number means the data covers the last 24 hours. The series name from
    // line 55 still shows the raw number.
    if (sParams.istore > 0)
      hTitle += "for store " + sParams.istore;
    else
      hTitle += "for last 24 hours";

    JFreeChart chart = new JFreeChart(hTitle, JFreeChart.DEFAULT_TITLE_FONT, xPlot, true);

    try {
      // Every name gets the same 600x400 image. The first failure returns -1: files before it are
      // already written and later ones are not attempted.
      for (i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * Plots MI coalescing efficiency against horizontal emittance. The first series is every good
   * store in the date window; the second is the first ten good rows from index 0.
   */
  public int createMiCoalEffvsRHEmitChart(String[] fileName, String dStart, String dStop) {

    Date fyStart;
    Date fyStop;
    // A date that fails to parse returns -1 before any file is touched.
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY05 Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      // Half-open window: a row at exactly dStart is kept and one at dStop is dropped. A bare date
      // parses to the start of that day, so the stop day itself is excluded.
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        // Only rows with goodData equal to 1 are plotted.
        if (goodData[j] == 1) {
          try {
            // Rows with a NaN on either axis are left out. The empty catch means one failing point
            // does not stop the chart.
            if (!Double.isNaN(recHEmit[j]) && !Double.isNaN(recMICoalEff[j]))
              seriesMIEff.add(recHEmit[j], recMICoalEff[j]);
          } catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    // iwhere counts good rows, not rows read. Decrementing it on a bad row cancels the loop
    // increment, so the loop runs until ten rows with goodData 1 have been seen. A good row with
    // NaN values still counts toward the ten even though it adds no point.
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          if (!Double.isNaN(recHEmit[iLoop]) && !Double.isNaN(recMICoalEff[iLoop]))
            seriesMI10Eff.add(recHEmit[iLoop], recMICoalEff[iLoop]);
        } catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    // The window series is series 0 and the ten-row series is series 1, so a store can appear in
    // both.
    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Horizontal Emittance (\u00ac\u03c0 mm mr) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    // Fixed 40 to 120 range, so efficiencies outside it are off the chart.
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    JFreeChart chart = new JFreeChart("MI Coalescing Efficiency", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * Same as the horizontal chart, with vertical emittance on x.
   */
  public int createMiCoalEffvsRVEmitChart(String[] fileName, String dStart, String dStop) {
    Date fyStart;
    Date fyStop;
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY05 Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        if (goodData[j] == 1) {
          try {
            if (!Double.isNaN(recVEmit[j]) && !Double.isNaN(recMICoalEff[j]))
              seriesMIEff.add(recVEmit[j], recMICoalEff[j]);
          } catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          if (!Double.isNaN(recVEmit[iLoop]) && !Double.isNaN(recMICoalEff[iLoop]))
            seriesMI10Eff.add(recVEmit[iLoop], recMICoalEff[iLoop]);
        } catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Vertical Emittance (\u00ac\u03c0 mm mr) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    JFreeChart chart = new JFreeChart("MI Coalescing Efficiency", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * Transfer efficiency (recMIEff) against horizontal emittance, with the same window and ten-row
   * rules.
   */
  public int createRecMiEffvsRHEmitChart(String[] fileName, String dStart, String dStop) {

    Date fyStart;
    Date fyStop;
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY05 Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        if (goodData[j] == 1) {
          try {
            if (!Double.isNaN(recHEmit[j]) && !Double.isNaN(recMIEff[j]))
              seriesMIEff.add(recHEmit[j], recMIEff[j]);
          } // totalEff,horEmit
          catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          if (!Double.isNaN(recHEmit[iLoop]) && !Double.isNaN(recMIEff[iLoop]))
            seriesMI10Eff.add(recHEmit[iLoop], recMIEff[iLoop]);
        } // totalEff,horEmit
        catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Horizontal Emittance (\u00ac\u03c0 mm mr) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

    JFreeChart chart = new JFreeChart("Transfer Efficiency", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * Transfer efficiency against vertical emittance, with the same window and ten-row rules.
   */
  public int createRecMiEffvsRVEmitChart(String[] fileName, String dStart, String dStop) {
    Date fyStart;
    Date fyStop;
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        if (goodData[j] == 1) {
          try {
            if (!Double.isNaN(recVEmit[j]) && !Double.isNaN(recMIEff[j]))
              seriesMIEff.add(recVEmit[j], recMIEff[j]);
          } // totalEff,verEmit
          catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          if (!Double.isNaN(recVEmit[iLoop]) && !Double.isNaN(recMIEff[iLoop]))
            seriesMI10Eff.add(recVEmit[iLoop], recMIEff[iLoop]);
        } // totalEff,verEmit
        catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Vertical Emittance (\u00ac\u03c0 mm mr) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    JFreeChart chart = new JFreeChart("Transfer Efficiency", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * Transfer efficiency against amount unstashed.
   */
  public int createRecMiEffvsRecUnstashedChart(String[] fileName, String dStart, String dStop) {

    Date fyStart;
    Date fyStop;
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        if (goodData[j] == 1) {
          try {
            // Unlike the emittance charts, there is no NaN check here, so a NaN value goes
            // straight to the series.
            seriesMIEff.add(unStashed[j], recMIEff[j]);
          } // totalEff,unstashed
          catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          // Ten good rows are counted the same way as in the emittance charts.
          seriesMI10Eff.add(unStashed[iLoop], recMIEff[iLoop]);
        } // totalEff,unstashed
        catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Amount Unstashed (e10) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    JFreeChart chart = new JFreeChart("Transfer Efficiency", JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * recEff against amount unstashed, with the same window and ten-row rules and no NaN check.
   */
  public int createRecEffvsRecUnstashedChart(String[] fileName, String dStart, String dStop) {
    Date fyStart;
    Date fyStop;
    SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
    try {
      fyStart = dFormat.parse(dStart);
      fyStop = dFormat.parse(dStop);
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    int j;
    XYSeries seriesMIEff = new XYSeries("FY Stores");
    XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");
    for (j = 0; j < iRow; j++) {
      if (storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0) {
        if (goodData[j] == 1) {
          try {
            seriesMIEff.add(unStashed[j], recEff[j]);
          } // recyCapEff,unstashed
          catch (Exception e) {
          }
        }
      }
    }

    int iwhere;
    int iLoop = 0;
    for (iwhere = 0; iwhere < 10; iwhere++) {
      if (goodData[iLoop] == 1) {
        try {
          seriesMI10Eff.add(unStashed[iLoop], recEff[iLoop]);
        } // recyCapEff,unstashed
        catch (Exception e) {
        }
      } else {
        iwhere--;
      }
      iLoop++;
    }

    XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
    dataEmit.addSeries(seriesMI10Eff);

    ValueAxis xAxis = new NumberAxis("Pbars Unstashed (e10) ");
    NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
    valueAxis.setLowerBound(40.0);
    valueAxis.setUpperBound(120.0);

    XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
    lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    JFreeChart chart = new JFreeChart("Recycler - Low \u00ac\u00df Efficiency", JFreeChart.DEFAULT_TITLE_FONT,
        lumPotPlot, true);

    try {
      for (int i = 0; i < fileName.length; i++) {
        File file = new File(fileName[i]);
        FileOutputStream fos = new FileOutputStream(file);
        ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      return -1;
    }
    return 0;
  }
}
