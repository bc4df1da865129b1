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
 * Builds PNG charts of Booster proton delivery for one fiscal year, drawing measured points
 * against weekly design and base curves. The fields below must be filled before either chart
 * method is called.
 */
public class FixedTargetPlots {
  /**
   * Number of used entries in bdaysEntered and bprotons. The chart loops read indices 1 to
   * bdays-1, so entry 0 is never plotted.
   */
  private int bdays;
  /**
   * Timestamp of each entry, parallel to bprotons by index.
   */
  private Date [] bdaysEntered;
  /**
   * Protons for each entry. The daily chart treats these as units of 1e12 protons per day.
   */
  private double [] bprotons;

  /**
   * These arrays share one layout: the row is the same index the chart methods take, and the
   * column is a week, with up to 53 weekly points. The dates are parsed with "MM/dd/yy".
   */
  private String [][] bdesignDate =  new String[nYearsInArrays][53];
  private double [][] bdesProtPerHour =  new double [nYearsInArrays][53];
  private double [][] bbaseProtPerHour =  new double [nYearsInArrays][53];
  private double [][] bdesIntWeekProt =  new double [nYearsInArrays][53];
  private double [][] bbaseIntWeekProt =  new double [nYearsInArrays][53];

  /**
   * The fyNN colors are used for indices 2 to 19 (index 2 is FY07). Index 0 is drawn dark gray and
   * index 1 magenta.
   */
  private Color fy07color = new Color(150,75,75);
  private Color fy08color = new Color(230,150,15);
  private Color fy09color = new Color(126,00,252);
  private Color fy10color = new Color(128,00,00);
  private Color fy11color = new Color(102,102,102);
  private Color fy12color = new Color(14,254,20);
  private Color fy13color = new Color(241,41,20);
  private Color fy14color = new Color(41,21,240);
  private Color fy15color = new Color(5,144,32);
  private Color fy16color = new Color(19,19,19);
  private Color fy17color = new Color(255,133,255);
  private Color fy18color = new Color(150,81,23);
  private Color fy19color = new Color(174,174,174);
  private Color fy20color = new Color(142,250,00);
  private Color fy21color = new Color(255,00,27);
  private Color fy22color = new Color(04,04,243);
  private Color fy23color = new Color(41,123,27);
  private Color fy24color = new Color(87,87,87);



  /**
   * Writes the cumulative-protons chart for one fiscal year to every path in paths. index 0 is
   * FY05 and index 19 is FY24. moreWeeks == 1 plots every design week; any other value plots only
   * weeks dated before one week from now. Returns 0 on success, and -1 if a date fails to parse or
   * any file fails to write. A failing single point is only printed and skipped.
   */
  public int createFY05IntegratedBeamThroughBoosterChart(String [] paths, int index, int moreWeeks) {
    Date startDate, endDate;
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat format2 =  new SimpleDateFormat("MM/dd/yy");

    // This is to set initial and final days to use in the Booster 
    // integrated beam plot.
    try { 
				// FY05 is the default. An index with no matching branch below keeps the FY05
				// dates, title and dark gray color, but the design arrays are still read at that
				// index.
				startDate = format.parse("10/01/2004");  // Set initial day of FY05
				endDate = format.parse( "10/01/2005");  // Set final day of FY05
		// The range is half-open: an entry at exactly 10/01 00:00 of the end year belongs to the
		// next fiscal year.
		if (index == 1) {
			startDate = format.parse("10/01/2005"); // Set initial day of FY06
			endDate = format.parse( "10/01/2006");  // Set final day of FY06
		}
		if (index == 2) {
			startDate = format.parse("10/01/2006"); // Set initial day of FY07
			endDate = format.parse( "10/01/2007");  // Set final day of FY07
		}
		if (index == 3) {
			startDate = format.parse("10/01/2007"); // Set initial day of FY08
			endDate = format.parse( "10/01/2008");  // Set final day of FY08
		}
		if (index == 4) {
			startDate = format.parse("10/01/2008"); // Set initial day of FY09
			endDate = format.parse( "10/01/2009");  // Set final day of FY09
		}
		if (index == 5) {
			startDate = format.parse("10/01/2009"); // Set initial day of FY10
			endDate = format.parse( "10/01/2010");  // Set final day of FY10
		}
		if (index == 6) {
			startDate = format.parse("10/01/2010"); // Set initial day of FY11
			endDate = format.parse( "10/01/2011");  // Set final day of FY11
		}
		if (index == 7) {
			startDate = format.parse("10/01/2011"); // Set initial day of FY12
			endDate = format.parse( "10/01/2012");  // Set final day of FY12
		}
		if (index == 8) {
			startDate = format.parse("10/01/2012"); // Set initial day of FY13
			endDate = format.parse( "10/01/2013");  // Set final day of FY13
		}
		if (index == 9) {
			startDate = format.parse("10/01/2013"); // Set initial day of FY14
			endDate = format.parse( "10/01/2014");  // Set final day of FY14
		}
		if (index == 10) {
			startDate = format.parse("10/01/2014"); // Set initial day of FY15
			endDate = format.parse( "10/01/2015");  // Set final day of FY15
		}
		if (index == 11) {
			startDate = format.parse("10/01/2015"); // Set initial day of FY16
			endDate = format.parse( "10/01/2016");  // Set final day of FY16
		}
		if (index == 12) {
			startDate = format.parse("10/01/2016"); // Set initial day of FY17
			endDate = format.parse( "10/01/2017");  // Set final day of FY17
		}
		if (index == 13) {
			startDate = format.parse("10/01/2017"); // Set initial day of FY18
			endDate = format.parse( "10/01/2018");  // Set final day of FY18
		}
		if (index == 14) {
			startDate = format.parse("10/01/2018"); // Set initial day of FY19
			endDate = format.parse( "10/01/2019");  // Set final day of FY19
		}
		if (index == 15) {
			startDate = format.parse("10/01/2019"); // Set initial day of FY20
			endDate = format.parse( "10/01/2020");  // Set final day of FY20
		}
		if (index == 16) {
			startDate = format.parse("10/01/2020"); // Set initial day of FY21
			endDate = format.parse( "10/01/2021");  // Set final day of FY21
		}
		if (index == 17) {
			startDate = format.parse("10/01/2021"); // Set initial day of FY22
			endDate = format.parse( "10/01/2022");  // Set final day of FY22
		}
		if (index == 18) {
			startDate = format.parse("10/01/2022"); // Set initial day of FY23
			endDate = format.parse( "10/01/2023");  // Set final day of FY23
		}
		if (index == 19) {
			startDate = format.parse("10/01/2023"); // Set initial day of FY24
			endDate = format.parse( "10/01/2024");  // Set final day of FY24
		}
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    // The series name becomes the legend entry, so it is kept in step with the index branches
    // above.
    TimeSeries s1 = new TimeSeries("Fiscal Year 05 Integrated Booster Beam",
                                   Second.class);
		if (index == 1) {
			s1 = new TimeSeries("Fiscal Year 06 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 2) {
			s1 = new TimeSeries("Fiscal Year 07 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 3) {
			s1 = new TimeSeries("Fiscal Year 08 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 4) {
			s1 = new TimeSeries("Fiscal Year 09 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 5) {
			s1 = new TimeSeries("Fiscal Year 10 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 6) {
			s1 = new TimeSeries("Fiscal Year 11 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 7) {
			s1 = new TimeSeries("Fiscal Year 12 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 8) {
			s1 = new TimeSeries("Fiscal Year 13 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 9) {
			s1 = new TimeSeries("Fiscal Year 14 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 10) {
			s1 = new TimeSeries("Fiscal Year 15 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 11) {
			s1 = new TimeSeries("Fiscal Year 16 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 12) {
			s1 = new TimeSeries("Fiscal Year 17 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 13) {
			s1 = new TimeSeries("Fiscal Year 18 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 14) {
			s1 = new TimeSeries("Fiscal Year 19 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 15) {
			s1 = new TimeSeries("Fiscal Year 20 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 16) {
			s1 = new TimeSeries("Fiscal Year 21 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 17) {
			s1 = new TimeSeries("Fiscal Year 22 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 18) {
			s1 = new TimeSeries("Fiscal Year 23 Integrated Booster Beam",
							   Second.class);
		}
		if (index == 19) {
			s1 = new TimeSeries("Fiscal Year 24 Integrated Booster Beam",
							   Second.class);
		}

    // The total covers only entries inside the fiscal year, so every chart starts from zero on
    // 10/01.
    double currentIntegral = 0.0;
    // Entries are taken in array order. The curve only rises over time if bdaysEntered is sorted.
    for (int i=1; i< bdays; i++) {
      // check to see if it's in the right time range
      if (bdaysEntered[i].compareTo(startDate) < 0 ||
          bdaysEntered[i].compareTo(endDate) >= 0) {
        continue;
      }
      // keep a running total
      currentIntegral = currentIntegral + bprotons[i];

      // put the integrated number of Booster protons (1e18)
      // in the series that will be plotted.
      try {
        // If bprotons is in 1e12 units, dividing by 1e6 gives the 1e18 units of the axis label.
        // For example, a total of 2,500,000 plots as 2.5. A duplicate timestamp makes JFreeChart
        // reject the point, but its protons stay in the running total, so the next point jumps by
        // both.
        s1.add(new Second(bdaysEntered[i]),currentIntegral/1e6);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
 
    // add the design data for the year of interest

    int maxWeek = bbaseIntWeekProt[index].length;
    // The week count comes from the base array row and is also used to index bdesignDate and
    // bdesIntWeekProt. All three rows are expected to be the same length.
    TimeSeries s2 = new TimeSeries("Design", Second.class);
    TimeSeries s3 = new TimeSeries("Base", Second.class);
    for (int i=0; i<maxWeek; i++) {
      try {
        Date d2 = format2.parse(bdesignDate[index][i]);
        // The cutoff is now plus 7 days (604,800,000 ms), in the local time zone. A null or
        // unparseable week date throws, and only that week is skipped.
        Date d3 = new Date();
        // only weeks up to one week from now, unless all weeks are requested
        if (d2.compareTo(new Date(d3.getTime()+(7*86400000L))) < 0 || moreWeeks == 1) {
          // Design values go in series 0 and base values in series 1 of the second dataset.
          // renderer2 colors them by that order.
          s2.add(new Second(d2),bdesIntWeekProt[index][i]/1e6);
          s3.add(new Second(d2),bbaseIntWeekProt[index][i]/1e6);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Measured data is dataset 0 and the design/base curves are dataset 1, so each can have its
    // own renderer on a shared date axis and value axis.
    TimeSeriesCollection dataseta = new TimeSeriesCollection(s1);
    TimeSeriesCollection datasetb = new TimeSeriesCollection(s2);
    datasetb.addSeries(s3);

    DateAxis axis1 = new DateAxis(" ");
    NumberAxis axis2 = new NumberAxis("Integrated Protons (1e18)");

    XYPlot plot = new XYPlot(dataseta,axis1,axis2,null);
		// Measured points are drawn as unconnected markers, while design and base are drawn as
		// lines by renderer2.
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
    // Dark gray is the FY05 color and stays if index matches none of the branches.
    plot.getRenderer().setSeriesPaint(0, java.awt.Color.darkGray);
		if (index == 1) {
			plot.getRenderer().setSeriesPaint(0, java.awt.Color.magenta);
		}
		if (index == 2) {
			plot.getRenderer().setSeriesPaint(0, fy07color);
		}
		if (index == 3) {
			plot.getRenderer().setSeriesPaint(0, fy08color);
		}
		if (index == 4) {
			plot.getRenderer().setSeriesPaint(0, fy09color);
		}
		if (index == 5) {
			plot.getRenderer().setSeriesPaint(0, fy10color);
		}
		if (index == 6) {
			plot.getRenderer().setSeriesPaint(0, fy11color);
		}
		if (index == 7) {
			plot.getRenderer().setSeriesPaint(0, fy12color);
		}
		if (index == 8) {
			plot.getRenderer().setSeriesPaint(0, fy13color);
		}
		if (index == 9) {
			plot.getRenderer().setSeriesPaint(0, fy14color);
		}
		if (index == 10) {
			plot.getRenderer().setSeriesPaint(0, fy15color);
		}
		if (index == 11) {
			plot.getRenderer().setSeriesPaint(0, fy16color);
		}
		if (index == 12) {
			plot.getRenderer().setSeriesPaint(0, fy17color);
		}
		if (index == 13) {
			plot.getRenderer().setSeriesPaint(0, fy18color);
		}
		if (index == 14) {
			plot.getRenderer().setSeriesPaint(0, fy19color);
		}
		if (index == 15) {
			plot.getRenderer().setSeriesPaint(0, fy20color);
		}
		if (index == 16) {
			plot.getRenderer().setSeriesPaint(0, fy21color);
		}
		if (index == 17) {
			plot.getRenderer().setSeriesPaint(0, fy22color);
		}
		if (index == 18) {
			plot.getRenderer().setSeriesPaint(0, fy23color);
		}
		if (index == 19) {
			plot.getRenderer().setSeriesPaint(0, fy24color);
		}
    // Red is Design (series 0) and blue is Base (series 1), matching the order the series were
    // added.
    renderer2.setSeriesPaint(0, java.awt.Color.red);
    renderer2.setSeriesPaint(1, java.awt.Color.blue);
    plot.setDataset(1,datasetb);
    plot.setRenderer(1,renderer2);

    // The final true turns on the legend, which shows the series names set above.
    JFreeChart chart = new JFreeChart("FY05 Integrated Booster Beam ",
                            JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		if (index == 1) {
			chart = new JFreeChart("FY06 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 2) {
			chart = new JFreeChart("FY07 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 3) {
			chart = new JFreeChart("FY08 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 4) {
			chart = new JFreeChart("FY09 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 5) {
			chart = new JFreeChart("FY10 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 6) {
			chart = new JFreeChart("FY11 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 7) {
			chart = new JFreeChart("FY12 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 8) {
			chart = new JFreeChart("FY13 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 9) {
			chart = new JFreeChart("FY14 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 10) {
			chart = new JFreeChart("FY15 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 11) {
			chart = new JFreeChart("FY16 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 12) {
			chart = new JFreeChart("FY17 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 13) {
			chart = new JFreeChart("FY18 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 14) {
			chart = new JFreeChart("FY19 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 15) {
			chart = new JFreeChart("FY20 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 16) {
			chart = new JFreeChart("FY21 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 17) {
			chart = new JFreeChart("FY22 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 18) {
			chart = new JFreeChart("FY23 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		if (index == 19) {
			chart = new JFreeChart("FY24 Integrated Booster Beam ",
								   JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		}
		
    try {
      // Every path receives the same 600x400 image. If any write fails, the remaining paths are
      // not written and -1 is returned, while files already written remain.
      for (int i=0;i<paths.length;i++) {
        File chartFile = new File(paths[i]);
        FileOutputStream fos = new FileOutputStream(chartFile);
        ChartUtilities.writeChartAsPNG(fos,chart,
                                      600,400);
        fos.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    return 0;
  }


  /**
   * Writes the average protons per hour chart for one fiscal year to every path. index maps to
   * fiscal years as in the integrated chart. Unlike that chart, design weeks are always limited to
   * dates before one week from now. The title does not change with index. Returns 0, or -1 on a
   * date or file failure.
   */
  public int createFY05DailyBeamThroughBoosterChart(String [] paths, int index) {
    Date startDate, endDate;
    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat format2 =  new SimpleDateFormat("MM/dd/yy");

    // This is to set initial and final days to use in the Booster 
    // daily beam plot.
    try { 
				// Same half-open fiscal-year ranges as the integrated chart. An index with no
				// matching branch keeps FY05.
				startDate = format.parse("10/01/2004");  // Set initial day of FY05
				endDate = format.parse( "10/01/2005");  // Set final day of FY05
		if (index == 1) {
			startDate = format.parse("10/01/2005"); // Set initial day of FY06
			endDate = format.parse( "10/01/2006");  // Set final day of FY06
		}
		if (index == 2) {
			startDate = format.parse("10/01/2006"); // Set initial day of FY07
			endDate = format.parse( "10/01/2007");  // Set final day of FY07
		}
		if (index == 3) {
			startDate = format.parse("10/01/2007"); // Set initial day of FY08
			endDate = format.parse( "10/01/2008");  // Set final day of FY08
		}
		if (index == 4) {
			startDate = format.parse("10/01/2008"); // Set initial day of FY09
			endDate = format.parse( "10/01/2009");  // Set final day of FY09
		}
		if (index == 5) {
			startDate = format.parse("10/01/2009"); // Set initial day of FY10
			endDate = format.parse( "10/01/2010");  // Set final day of FY10
		}
		if (index == 6) {
			startDate = format.parse("10/01/2010"); // Set initial day of FY11
			endDate = format.parse( "10/01/2011");  // Set final day of FY11
		}
		if (index == 7) {
			startDate = format.parse("10/01/2011"); // Set initial day of FY12
			endDate = format.parse( "10/01/2012");  // Set final day of FY12
		}
		if (index == 8) {
			startDate = format.parse("10/01/2012"); // Set initial day of FY13
			endDate = format.parse( "10/01/2013");  // Set final day of FY13
		}
		if (index == 9) {
			startDate = format.parse("10/01/2013"); // Set initial day of FY14
			endDate = format.parse( "10/01/2014");  // Set final day of FY14
		}
		if (index == 10) {
			startDate = format.parse("10/01/2014"); // Set initial day of FY15
			endDate = format.parse( "10/01/2015");  // Set final day of FY15
		}
		if (index == 11) {
			startDate = format.parse("10/01/2015"); // Set initial day of FY16
			endDate = format.parse( "10/01/2016");  // Set final day of FY16
		}
		if (index == 12) {
			startDate = format.parse("10/01/2016"); // Set initial day of FY17
			endDate = format.parse( "10/01/2017");  // Set final day of FY17
		}
		if (index == 13) {
			startDate = format.parse("10/01/2017"); // Set initial day of FY18
			endDate = format.parse( "10/01/2018");  // Set final day of FY18
		}
		if (index == 14) {
			startDate = format.parse("10/01/2018"); // Set initial day of FY19
			endDate = format.parse( "10/01/2019");  // Set final day of FY19
		}
		if (index == 15) {
			startDate = format.parse("10/01/2019"); // Set initial day of FY20
			endDate = format.parse( "10/01/2020");  // Set final day of FY20
		}
		if (index == 16) {
			startDate = format.parse("10/01/2020"); // Set initial day of FY21
			endDate = format.parse( "10/01/2021");  // Set final day of FY21
		}
		if (index == 17) {
			startDate = format.parse("10/01/2021"); // Set initial day of FY22
			endDate = format.parse( "10/01/2022");  // Set final day of FY22
		}
		if (index == 18) {
			startDate = format.parse("10/01/2022"); // Set initial day of FY23
			endDate = format.parse( "10/01/2023");  // Set final day of FY23
		}
		if (index == 19) {
			startDate = format.parse("10/01/2023"); // Set initial day of FY24
			endDate = format.parse( "10/01/2024");  // Set final day of FY24
		}
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    // Each point here is one entry's own value, with no running total.
    TimeSeries s1 = new TimeSeries("Protons/hour through Booster",
                                   Second.class);

    // put the Booster protons for the day 
    // in the series that will be plotted.
    for (int i=1; i< bdays; i++) {
      // check to see if it's in the right time range
      if (bdaysEntered[i].compareTo(startDate) < 0 ||
          bdaysEntered[i].compareTo(endDate) >= 0) {
        continue;
      }
      // For example, 48,000 (1e12/day) divided by 1e3 is 48 (1e15/day), and divided by 24 is 2
      // (1e15/hour). A duplicate timestamp is rejected by the series and skipped.
      try {
        // divide by 24 to change the units from per day to per hour,
        // dividing by 1000 to change the units from 1e12 to 1e15.
        // units will be 1e15/hour
        s1.add(new Second(bdaysEntered[i]),bprotons[i]/1e3/24);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
 
    // add the design data for the year of interest

    int maxWeek = bbaseIntWeekProt[index].length;
    TimeSeries s2 = new TimeSeries("Design", Second.class);
    TimeSeries s3 = new TimeSeries("Base", Second.class);

    for (int i=0; i<maxWeek; i++) {

      // The design and base per-hour values are divided only by 1e3, so they are taken to be per
      // hour already, in 1e12 units. For example, 3,000 plots as 3.
      try {
        // units are 1e15/hour
        Date d2 = format2.parse(bdesignDate[index][i]);
        Date d3 = new Date();
        // The cutoff is the same now-plus-7-days rule as in the integrated chart, with no
        // override.
        if (d2.compareTo(new Date(d3.getTime()+(7*86400000L))) < 0) {
          s2.add(new Second(d2),bdesProtPerHour[index][i]/1e3);
          s3.add(new Second(d2),bbaseProtPerHour[index][i]/1e3);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    }

    TimeSeriesCollection dataseta = new TimeSeriesCollection(s1);
    TimeSeriesCollection datasetb = new TimeSeriesCollection(s2);
    datasetb.addSeries(s3);

    DateAxis axis1 = new DateAxis(" ");
    NumberAxis axis2 = new NumberAxis("Protons Per Hour (1e15)");

    XYPlot plot = new XYPlot(dataseta,axis1,axis2,null);
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
    XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
    plot.getRenderer().setSeriesPaint(0, java.awt.Color.darkGray);
		if (index == 1) {
			plot.getRenderer().setSeriesPaint(0, java.awt.Color.magenta);
		}
		if (index == 2) {
			plot.getRenderer().setSeriesPaint(0, fy07color);
		}
		if (index == 3) {
			plot.getRenderer().setSeriesPaint(0, fy08color);
		}
		if (index == 4) {
			plot.getRenderer().setSeriesPaint(0, fy09color);
		}
		if (index == 5) {
			plot.getRenderer().setSeriesPaint(0, fy10color);
		}
		if (index == 6) {
			plot.getRenderer().setSeriesPaint(0, fy11color);
		}
		if (index == 7) {
			plot.getRenderer().setSeriesPaint(0, fy12color);
		}
		if (index == 8) {
			plot.getRenderer().setSeriesPaint(0, fy13color);
		}
		if (index == 9) {
			plot.getRenderer().setSeriesPaint(0, fy14color);
		}
		if (index == 10) {
			plot.getRenderer().setSeriesPaint(0, fy15color);
		}
		if (index == 11) {
			plot.getRenderer().setSeriesPaint(0, fy16color);
		}
		if (index == 12) {
			plot.getRenderer().setSeriesPaint(0, fy17color);
		}
		if (index == 13) {
			plot.getRenderer().setSeriesPaint(0, fy18color);
		}
		if (index == 14) {
			plot.getRenderer().setSeriesPaint(0, fy19color);
		}
		if (index == 15) {
			plot.getRenderer().setSeriesPaint(0, fy20color);
		}
		if (index == 16) {
			plot.getRenderer().setSeriesPaint(0, fy21color);
		}
		if (index == 17) {
			plot.getRenderer().setSeriesPaint(0, fy22color);
		}
		if (index == 18) {
			plot.getRenderer().setSeriesPaint(0, fy23color);
		}
		if (index == 19) {
			plot.getRenderer().setSeriesPaint(0, fy24color);
		}
    renderer2.setSeriesPaint(0, java.awt.Color.red);
    renderer2.setSeriesPaint(1, java.awt.Color.blue);
    plot.setDataset(1,datasetb);
    plot.setRenderer(1,renderer2);

    // The title is fixed, so the fiscal year appears only through the date axis and the series
    // color.
    JFreeChart chart = new JFreeChart("Average Protons/Hour through Booster",
                            JFreeChart.DEFAULT_TITLE_FONT,plot,true);
		
    // Same write rule as the integrated chart: the first failing path stops the rest and returns
    // -1.
    try {
      for (int i=0;i<paths.length;i++) {
        File chartFile = new File(paths[i]);
        FileOutputStream fos = new FileOutputStream(chartFile);
        ChartUtilities.writeChartAsPNG(fos,chart,
                                      600,400);
        fos.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }

    return 0;
  }

}
