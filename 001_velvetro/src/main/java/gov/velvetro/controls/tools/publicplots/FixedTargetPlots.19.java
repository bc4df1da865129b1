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
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds charts from booster and integrated beam data and saves them as PNG files.
 */
public class FixedTargetPlots {
  // loaded data
  private int mBnDays;
  /**
   * mBdaysEntered and mBprotons are parallel arrays read by the same index, so both need at least
   * mBnDays entries.
   */
  private Date[] mBdaysEntered;
  private double[] mBprotons;

  private int bdays;
  /**
   * bdaysEntered, bBeamPulses, bprotons and bprotonsInj are parallel arrays read by the same index
   * up to bdays - 1.
   */
  private Date[] bdaysEntered;
  private double[] bBeamPulses;
  private double[] bprotons;
  private double[] bprotonsInj;

  // Start and stop dates of each fiscal year
  private Date fy03Start;
  /**
   * Each fiscal year range includes its start date and excludes its stop date. All of fy03 through
   * fy23 must be set before createIntegratedBeamToMBooneChart runs, because Date.compareTo throws
   * NullPointerException on a null argument.
   */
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

  // Colors for the integrated beam chart
  private Color fy07color = new Color(150, 75, 75);
  /**
   * These fields color only fiscal years 2007 onward. Years 2003 to 2006 use the AWT constant
   * colors set in createIntegratedBeamToMBooneChart.
   */
  private Color fy08color = new Color(230, 150, 15);
  private Color fy09color = new Color(126, 0, 252);
  private Color fy10color = new Color(128, 0, 0);
  private Color fy11color = new Color(102, 102, 102);
  private Color fy12color = new Color(14, 254, 20);
  private Color fy13color = new Color(241, 41, 20);
  private Color fy14color = new Color(41, 21, 240);
  private Color fy15color = new Color(5, 144, 32);
  private Color fy16color = new Color(19, 19, 19);
  private Color fy17color = new Color(255, 133, 255);
  private Color fy18color = new Color(150, 81, 23);
  private Color fy19color = new Color(174, 174, 174);
  private Color fy20color = new Color(142, 250, 0);
  private Color fy21color = new Color(255, 0, 27);
  private Color fy22color = new Color(4, 4, 243);
  private Color fy23color = new Color(41, 123, 27);

  /**
   * Creates a daily performance chart showing average booster pulse rate (Hz) and
   * efficiency (percentage) for one fiscal year.
   * 
   * @param fileNames
   *            an array of file names in which the chart will be saved.
   * @param fyear
   *            the fiscal year offset: 0 for fiscal year 2005 (from October 1, 2004),
   *            1 for the next one, and so on up to 18.
   * 
   * @return 0 upon success, -1 otherwise.
   */
  public int createFY05DailyBeamBoosterRepRateChart(String[] fileNames, int fyear) {
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
    new SimpleDateFormat("MM/dd/yy");
    Date fyStart = null;
    Date fyStop = null;
    // Any fyear outside 1 to 18 keeps the 2004 to 2005 range assigned first, so 0, negative and
    // too-large values all plot fiscal year 2005. A parse failure returns -1 before any file is
    // written.
    try {
      // Set the days for given fiscal year
      fyStart = sdf.parse("10/01/2004");
      fyStop = sdf.parse("10/01/2005");
      if (fyear == 1) {
        fyStart = sdf.parse("10/01/2005");
        fyStop = sdf.parse("10/01/2006");
      }
      if (fyear == 2) {
        fyStart = sdf.parse("10/01/2006");
        fyStop = sdf.parse("10/01/2007");
      }
      if (fyear == 3) {
        fyStart = sdf.parse("10/01/2007");
        fyStop = sdf.parse("10/01/2008");
      }
      if (fyear == 4) {
        fyStart = sdf.parse("10/01/2008");
        fyStop = sdf.parse("10/01/2009");
      }
      if (fyear == 5) {
        fyStart = sdf.parse("10/01/2009");
        fyStop = sdf.parse("10/01/2010");
      }
      if (fyear == 6) {
        fyStart = sdf.parse("10/01/2010");
        fyStop = sdf.parse("10/01/2011");
      }
      if (fyear == 7) {
        fyStart = sdf.parse("10/01/2011");
        fyStop = sdf.parse("10/01/2012");
      }
      if (fyear == 8) {
        fyStart = sdf.parse("10/01/2012");
        fyStop = sdf.parse("10/01/2013");
      }
      if (fyear == 9) {
        fyStart = sdf.parse("10/01/2013");
        fyStop = sdf.parse("10/01/2014");
      }
      if (fyear == 10) {
        fyStart = sdf.parse("10/01/2014");
        fyStop = sdf.parse("10/01/2015");
      }
      if (fyear == 11) {
        fyStart = sdf.parse("10/01/2015");
        fyStop = sdf.parse("10/01/2016");
      }
      if (fyear == 12) {
        fyStart = sdf.parse("10/01/2016");
        fyStop = sdf.parse("10/01/2017");
      }
      if (fyear == 13) {
        fyStart = sdf.parse("10/01/2017");
        fyStop = sdf.parse("10/01/2018");
      }
      if (fyear == 14) {
        fyStart = sdf.parse("10/01/2018");
        fyStop = sdf.parse("10/01/2019");
      }
      if (fyear == 15) {
        fyStart = sdf.parse("10/01/2019");
        fyStop = sdf.parse("10/01/2020");
      }
      if (fyear == 16) {
        fyStart = sdf.parse("10/01/2020");
        fyStop = sdf.parse("10/01/2021");
      }
      if (fyear == 17) {
        fyStart = sdf.parse("10/01/2021");
        fyStop = sdf.parse("10/01/2022");
      }
      if (fyear == 18) {
        fyStart = sdf.parse("10/01/2022");
        fyStop = sdf.parse("10/01/2023");
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    TimeSeries beamPulseTS = new TimeSeries("Average Booster Rep Rate", Second.class);
    TimeSeries efficiencyTS = new TimeSeries("Average Booster Efficiency", Second.class);
    // Iteration starts at 1, so entry 0 is never plotted.
    for (int i = 1; i < bdays; i++) {
      // The start is inclusive and the stop exclusive, so October 1 belongs only to the fiscal
      // year it opens.
      if (bdaysEntered[i].compareTo(fyStart) >= 0 && bdaysEntered[i].compareTo(fyStop) < 0) {
        // bBeamPulses is divided by 86,400 seconds to give a mean rate per second, e.g. 432,000
        // gives 5 Hz. If an add throws, for example on a repeated timestamp, the error is printed
        // and the rest of that day is skipped, including its efficiency point. The loop then
        // continues with the next day.
        try {
          // Add the average booster pulse rate per second
          beamPulseTS.add(new Second(bdaysEntered[i]), bBeamPulses[i] / 24.0 / 3600.0);
          // Add the booster efficiency on some days, it is a NAN, so add it when it is
          // not
          double efficiency = bprotons[i] / bprotonsInj[i] * 100.0;
          // The value is bprotons divided by bprotonsInj times 100, e.g. 4.5 over 5.0 gives 90.
          // Zero over zero gives NaN, which is left out so the efficiency series may have fewer
          // points than the rate series.
          if (!Double.isNaN(efficiency)) {
            efficiencyTS.add(new Second(bdaysEntered[i]), efficiency);
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    TimeSeriesCollection tsc = new TimeSeriesCollection(beamPulseTS);
    TimeSeriesCollection tsc2 = new TimeSeriesCollection(efficiencyTS);
    DateAxis xAxis = new DateAxis(" ");

    NumberAxis yAxis = new NumberAxis("Average Booster Rep Rate (Hz)");
    NumberAxis yAxis2 = new NumberAxis("Average Booster Efficiency (%)");
    XYPlot xyp = new XYPlot(tsc, xAxis, yAxis, null);

    // Renderer type 1 is StandardXYItemRenderer.SHAPES, so each day is drawn as a separate marker
    // rather than a connected line.
    xyp.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));

    StandardXYItemRenderer renderer = new StandardXYItemRenderer(1, new StandardXYToolTipGenerator());

    // These upper bounds are fixed, so rates above 15 Hz or efficiencies above 100 % fall outside
    // the visible plot.
    yAxis2.setUpperBound(100.0);
    yAxis.setUpperBound(15.0);
    xyp.setRangeAxis(1, yAxis2);
    xyp.setDataset(1, tsc2);
    xyp.setRenderer(1, renderer);
    // This binds dataset 1 to the second range axis. Without it, the efficiency values would be
    // scaled against the Hz axis.
    xyp.mapDatasetToRangeAxis(1, 1);

    JFreeChart chart = new JFreeChart("Daily Average Booster Performance", JFreeChart.DEFAULT_TITLE_FONT, xyp,
        true);

    try {

      // The same chart is written to every name in turn. The first failure returns -1; files
      // already written stay on disk and later names are not attempted.
      for (int i = 0; i < fileNames.length; i++) {
        File gf = new File(fileNames[i]);
        ChartUtilities.writeChartAsPNG(new FileOutputStream(gf), chart, 600, 400);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }

  /**
   * Creates a chart showing the integrated protons to the Booster Neutrino Beam
   * for each fiscal year from 2003 to 2023.
   * 
   * @param fileNames
   *            an array of file names where the chart will be saved.
   * 
   * @return 0 upon success, -1 otherwise.
   */
  public int createIntegratedBeamToMBooneChart(String[] fileNames) {
    new SimpleDateFormat("MM/dd/yyyy");
    new SimpleDateFormat("MM/dd/yy");

    TimeSeries fiscalYear2003 = new TimeSeries("Fiscal Year 03", Second.class);
    TimeSeries fiscalYear2004 = new TimeSeries("Fiscal Year 04", Second.class);
    TimeSeries fiscalYear2005 = new TimeSeries("Fiscal Year 05", Second.class);
    TimeSeries fiscalYear2006 = new TimeSeries("Fiscal Year 06", Second.class);
    TimeSeries fiscalYear2007 = new TimeSeries("Fiscal Year 07", Second.class);
    TimeSeries fiscalYear2008 = new TimeSeries("Fiscal Year 08", Second.class);
    TimeSeries fiscalYear2009 = new TimeSeries("Fiscal Year 09", Second.class);
    TimeSeries fiscalYear2010 = new TimeSeries("Fiscal Year 10", Second.class);
    TimeSeries fiscalYear2011 = new TimeSeries("Fiscal Year 11", Second.class);
    TimeSeries fiscalYear2012 = new TimeSeries("Fiscal Year 12", Second.class);
    TimeSeries fiscalYear2013 = new TimeSeries("Fiscal Year 13", Second.class);
    TimeSeries fiscalYear2014 = new TimeSeries("Fiscal Year 14", Second.class);
    TimeSeries fiscalYear2015 = new TimeSeries("Fiscal Year 15", Second.class);
    TimeSeries fiscalYear2016 = new TimeSeries("Fiscal Year 16", Second.class);
    TimeSeries fiscalYear2017 = new TimeSeries("Fiscal Year 17", Second.class);
    TimeSeries fiscalYear2018 = new TimeSeries("Fiscal Year 18", Second.class);
    TimeSeries fiscalYear2019 = new TimeSeries("Fiscal Year 19", Second.class);
    TimeSeries fiscalYear2020 = new TimeSeries("Fiscal Year 20", Second.class);
    TimeSeries fiscalYear2021 = new TimeSeries("Fiscal Year 21", Second.class);
    TimeSeries fiscalYear2022 = new TimeSeries("Fiscal Year 22", Second.class);
    TimeSeries fiscalYear2023 = new TimeSeries("Fiscal Year 23", Second.class);

    double ab = 0.0;
    // Entry 0 is skipped. ab is a running sum taken in array order, so the plotted curve rises
    // only in the order the entries are stored.
    for (int i = 1; i < mBnDays; i++) {
      // For each fiscal year, add the running total of the days in that fiscal year
      if (mBdaysEntered[i].compareTo(fy03Start) >= 0 && mBdaysEntered[i].compareTo(fy03Stop) < 0) {
        // ab is increased before the add. If the add throws, for example on a repeated timestamp,
        // that day's protons still count in every later point.
        ab = ab + mBprotons[i];
        try {
          // Dividing by 1,000,000 sets the plotted scale, e.g. a running total of 2,500,000 plots
          // as 2.5.
          fiscalYear2003.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy04Start) >= 0 && mBdaysEntered[i].compareTo(fy04Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2004.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy05Start) >= 0 && mBdaysEntered[i].compareTo(fy05Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2005.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy06Start) >= 0 && mBdaysEntered[i].compareTo(fy06Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2006.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy07Start) >= 0 && mBdaysEntered[i].compareTo(fy07Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2007.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy08Start) >= 0 && mBdaysEntered[i].compareTo(fy08Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2008.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy09Start) >= 0 && mBdaysEntered[i].compareTo(fy09Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2009.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy10Start) >= 0 && mBdaysEntered[i].compareTo(fy10Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2010.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy11Start) >= 0 && mBdaysEntered[i].compareTo(fy11Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2011.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy12Start) >= 0 && mBdaysEntered[i].compareTo(fy12Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2012.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy13Start) >= 0 && mBdaysEntered[i].compareTo(fy13Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2013.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy14Start) >= 0 && mBdaysEntered[i].compareTo(fy14Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2014.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy15Start) >= 0 && mBdaysEntered[i].compareTo(fy15Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2015.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy16Start) >= 0 && mBdaysEntered[i].compareTo(fy16Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2016.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy17Start) >= 0 && mBdaysEntered[i].compareTo(fy17Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2017.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy18Start) >= 0 && mBdaysEntered[i].compareTo(fy18Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2018.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy19Start) >= 0 && mBdaysEntered[i].compareTo(fy19Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2019.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy20Start) >= 0 && mBdaysEntered[i].compareTo(fy20Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2020.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy21Start) >= 0 && mBdaysEntered[i].compareTo(fy21Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2021.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy22Start) >= 0 && mBdaysEntered[i].compareTo(fy22Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2022.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (mBdaysEntered[i].compareTo(fy23Start) >= 0 && mBdaysEntered[i].compareTo(fy23Stop) < 0) {
        ab = ab + mBprotons[i];
        try {
          fiscalYear2023.add(new Second(mBdaysEntered[i]), ab / 1000000.0);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    // FY23 goes in first, so series indexes run from 0 for FY23 to 20 for FY03. The setSeriesPaint
    // indexes below depend on this order, and adding or reordering a year shifts every color.
    TimeSeriesCollection tsc = new TimeSeriesCollection(fiscalYear2023);
    tsc.addSeries(fiscalYear2022);
    tsc.addSeries(fiscalYear2021);
    tsc.addSeries(fiscalYear2020);
    tsc.addSeries(fiscalYear2019);
    tsc.addSeries(fiscalYear2018);
    tsc.addSeries(fiscalYear2017);
    tsc.addSeries(fiscalYear2016);
    tsc.addSeries(fiscalYear2015);
    tsc.addSeries(fiscalYear2014);
    tsc.addSeries(fiscalYear2013);
    tsc.addSeries(fiscalYear2012);
    tsc.addSeries(fiscalYear2011);
    tsc.addSeries(fiscalYear2010);
    tsc.addSeries(fiscalYear2009);
    tsc.addSeries(fiscalYear2008);
    tsc.addSeries(fiscalYear2007);
    tsc.addSeries(fiscalYear2006);
    tsc.addSeries(fiscalYear2005);
    tsc.addSeries(fiscalYear2004);
    tsc.addSeries(fiscalYear2003);

    DateAxis xAxis = new DateAxis(" ");

    NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");
    XYPlot xyp = new XYPlot(tsc, xAxis, yAxis, null);

    xyp.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));

    // Set the color for each fiscal year
    xyp.getRenderer().setSeriesPaint(20, Color.blue);
    // Indexes 20 down to 17 (FY03 to FY06) use AWT constant colors. Indexes 16 down to 0 use the
    // fy07color through fy23color fields in year order.
    xyp.getRenderer().setSeriesPaint(19, Color.red);
    xyp.getRenderer().setSeriesPaint(18, Color.darkGray);
    xyp.getRenderer().setSeriesPaint(17, Color.magenta);
    xyp.getRenderer().setSeriesPaint(16, fy07color);
    xyp.getRenderer().setSeriesPaint(15, fy08color);
    xyp.getRenderer().setSeriesPaint(14, fy09color);
    xyp.getRenderer().setSeriesPaint(13, fy10color);
    xyp.getRenderer().setSeriesPaint(12, fy11color);
    xyp.getRenderer().setSeriesPaint(11, fy12color);
    xyp.getRenderer().setSeriesPaint(10, fy13color);
    xyp.getRenderer().setSeriesPaint(9, fy14color);
    xyp.getRenderer().setSeriesPaint(8, fy15color);
    xyp.getRenderer().setSeriesPaint(7, fy16color);
    xyp.getRenderer().setSeriesPaint(6, fy17color);
    xyp.getRenderer().setSeriesPaint(5, fy18color);
    xyp.getRenderer().setSeriesPaint(4, fy19color);
    xyp.getRenderer().setSeriesPaint(3, fy20color);
    xyp.getRenderer().setSeriesPaint(2, fy21color);
    xyp.getRenderer().setSeriesPaint(1, fy22color);
    xyp.getRenderer().setSeriesPaint(0, fy23color);

    JFreeChart chart = new JFreeChart("Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, xyp,
        true);

    try {

      // The same chart is written to every name in turn. The first failure returns -1; files
      // already written stay on disk and later names are not attempted.
      for (int i = 0; i < fileNames.length; i++) {
        File gf = new File(fileNames[i]);
        ChartUtilities.writeChartAsPNG(new FileOutputStream(gf), chart, 600, 400);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
    return 0;
  }
}
