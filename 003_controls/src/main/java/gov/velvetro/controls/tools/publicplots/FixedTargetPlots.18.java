package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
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
 * Builds fiscal-year PNG charts from per-day arrays and weekly Design/Base tables. A fiscal year
 * runs from October 1 up to, but not including, the next October 1.
 */
public class FixedTargetPlots {
    
    /**
     * Count of usable entries in mBdaysEntered and mBprotons. It must not exceed either array's
     * length.
     */
    private int mBnDays;
    private Date[] mBdaysEntered;
    private double[] mBprotons;
    
    /**
     * Rows are indexed by fyIndex, so fyIndex must stay below nYearsInArrays. The 53 columns hold
     * one cell per week; a fiscal year can touch 53 week starts.
     */
    private String[][] mBdesignDate = new String[nYearsInArrays][53];
    private double[][] mBdesIntWeekProt = new double[nYearsInArrays][53];
    private double[][] mBbaseIntWeekProt = new double[nYearsInArrays][53];
    
    private String[][] sdesignDate = new String[nYearsInArrays][53];
    private double[][] sdesProtPerHour = new double[nYearsInArrays][53];
    private double[][] sbaseProtPerHour = new double[nYearsInArrays][53];
    private double[][] sbaseIntWeekProt = new double[nYearsInArrays][53];
    
    /**
     * Count of usable entries in sdaysEntered and sprotons. It must not exceed either array's
     * length.
     */
    private int sDays;
    private Date[] sdaysEntered;
    private double[] sprotons;
    
    /**
     * Picked by fyIndex in the chart methods: fyIndex 2 uses fy07color, 3 uses fy08color, and so
     * on up to 19 with fy24color.
     */
    private Color fy07color = new Color(150,  75,  75);  //dark red
    private Color fy08color = new Color(230, 150,  15);  //orange/yellow
    private Color fy09color = new Color(126,   0, 252);  //violet
    private Color fy10color = new Color(128,   0,   0);
    private Color fy11color = new Color(102, 102, 102);  //grey
    private Color fy12color = new Color( 14, 254,  20);  //green
    private Color fy13color = new Color(241,  41,  20);  //red
    private Color fy14color = new Color( 41,  21, 240);  //bright blue
    private Color fy15color = new Color(  5, 144,  32);  //green
    private Color fy16color = new Color( 19,  19,  19);  //black
    private Color fy17color = new Color(255, 133, 255);  //pink
    private Color fy18color = new Color(150,  81,  23);  //brown
    private Color fy19color = new Color(174, 174, 174);  //grey
    private Color fy20color = new Color(142, 250,   0);  //chartreuse
    private Color fy21color = new Color(255,   0,  27);  //red
    private Color fy22color = new Color(  4,   4, 243);  //blue
    private Color fy23color = new Color( 41, 123,  27);  //green
    private Color fy24color = new Color( 87,  87,  87);  //grey

    
//-----------------------------------------------------------------------------------------------
//  FY05 Integrated Beam to Booster Neutrino Beam
//-----------------------------------------------------------------------------------------------

    public int createFY05IntegratedBeamToMBoonChart(String filenames[], int fyIndex, int switchWeeks){

	DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
	// Design dates are stored with two-digit years. SimpleDateFormat reads "yy" relative to the
	// current date, within 80 years before and 20 after.
	DateFormat fy = new SimpleDateFormat("MM/dd/yy");
	
	Date bgDate, endDate;
	try {
	    // fyIndex 0, and any value with no matching branch below, keeps the FY05 range. The weekly
	    // tables are still read at row fyIndex, so an unmatched index can mix FY05 days with
	    // another row's weeks.
	    bgDate = (Date)df.parse("10/01/2004");
	    endDate = (Date)df.parse("10/01/2005");

	    if(fyIndex == 1) { bgDate = (Date)df.parse("10/01/2005"); endDate = (Date)df.parse("10/01/2006"); }
	    if(fyIndex == 2) { bgDate = (Date)df.parse("10/01/2006"); endDate = (Date)df.parse("10/01/2007"); }
	    if(fyIndex == 3) { bgDate = (Date)df.parse("10/01/2007"); endDate = (Date)df.parse("10/01/2008"); }
	    if(fyIndex == 4) { bgDate = (Date)df.parse("10/01/2008"); endDate = (Date)df.parse("10/01/2009"); }
	    if(fyIndex == 5) { bgDate = (Date)df.parse("10/01/2009"); endDate = (Date)df.parse("10/01/2010"); }
	    if(fyIndex == 6) { bgDate = (Date)df.parse("10/01/2010"); endDate = (Date)df.parse("10/01/2011"); }
	    if(fyIndex == 7) { bgDate = (Date)df.parse("10/01/2011"); endDate = (Date)df.parse("10/01/2012"); }
	    if(fyIndex == 8) { bgDate = (Date)df.parse("10/01/2012"); endDate = (Date)df.parse("10/01/2013"); }
	    if(fyIndex == 9) { bgDate = (Date)df.parse("10/01/2013"); endDate = (Date)df.parse("10/01/2014"); }
	    if(fyIndex == 10) { bgDate = (Date)df.parse("10/01/2014"); endDate = (Date)df.parse("10/01/2015"); }
	    if(fyIndex == 11) { bgDate = (Date)df.parse("10/01/2015"); endDate = (Date)df.parse("10/01/2016"); }
	    if(fyIndex == 12) { bgDate = (Date)df.parse("10/01/2016"); endDate = (Date)df.parse("10/01/2017"); }
	    if(fyIndex == 13) { bgDate = (Date)df.parse("10/01/2017"); endDate = (Date)df.parse("10/01/2018"); }
	    if(fyIndex == 14) { bgDate = (Date)df.parse("10/01/2018"); endDate = (Date)df.parse("10/01/2019"); }
	    if(fyIndex == 15) { bgDate = (Date)df.parse("10/01/2019"); endDate = (Date)df.parse("10/01/2020"); }
	    if(fyIndex == 16) { bgDate = (Date)df.parse("10/01/2020"); endDate = (Date)df.parse("10/01/2021"); }
	    if(fyIndex == 17) { bgDate = (Date)df.parse("10/01/2021"); endDate = (Date)df.parse("10/01/2022"); }
	    if(fyIndex == 18) { bgDate = (Date)df.parse("10/01/2022"); endDate = (Date)df.parse("10/01/2023"); }
	    if(fyIndex == 19) { bgDate = (Date)df.parse("10/01/2023"); endDate = (Date)df.parse("10/01/2024"); }
	}
	catch (Exception e){
	    e.printStackTrace();
	    return -1;
	}
	
	// Series keyed by Second. Adding a second point with the same timestamp throws, and the loop
	// below catches that.
	TimeSeries s1 = new TimeSeries("Fiscal Year 05 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==1) s1 = new TimeSeries("Fiscal Year 06 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==2) s1 = new TimeSeries("Fiscal Year 07 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==3) s1 = new TimeSeries("Fiscal Year 08 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==4) s1 = new TimeSeries("Fiscal Year 09 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==5) s1 = new TimeSeries("Fiscal Year 10 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==6) s1 = new TimeSeries("Fiscal Year 11 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==7) s1 = new TimeSeries("Fiscal Year 12 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==8) s1 = new TimeSeries("Fiscal Year 13 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==9) s1 = new TimeSeries("Fiscal Year 14 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==10) s1 = new TimeSeries("Fiscal Year 15 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==11) s1 = new TimeSeries("Fiscal Year 16 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==12) s1 = new TimeSeries("Fiscal Year 17 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==13) s1 = new TimeSeries("Fiscal Year 18 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==14) s1 = new TimeSeries("Fiscal Year 19 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==15) s1 = new TimeSeries("Fiscal Year 20 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==16) s1 = new TimeSeries("Fiscal Year 21 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==17) s1 = new TimeSeries("Fiscal Year 22 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==18) s1 = new TimeSeries("Fiscal Year 23 Integrated Beam to Booster Neutrino Beam", Second.class);
	if(fyIndex==19) s1 = new TimeSeries("Fiscal Year 24 Integrated Beam to Booster Neutrino Beam", Second.class);

	double accProton = 0.0;

	// Reads entries 1 through mBnDays-1. Entry 0 never reaches the chart.
	for (int i = 1; i < mBnDays; ++i) {
	    // The range is half-open, so a day stamped exactly on endDate belongs to the next fiscal
	    // year.
	    if (mBdaysEntered[i].compareTo(bgDate) >= 0 && mBdaysEntered[i].compareTo(endDate) <0){
		// The sum restarts at zero for each call and adds only in-range days, in array order. The
		// curve rises with time only if the entries are in date order. A point that fails to add
		// is still counted in every later point.
		accProton += mBprotons[i];
		try {
		    // The axis reads in 1e18, so dividing by 1e6 means mBprotons is held in units of 1e12.
		    // For example, 2.5e6 is plotted as 2.5.
		    s1.add(new Second(mBdaysEntered[i]), accProton/1.e06);
		}
		catch (Exception e){
		    e.printStackTrace();
		}
	    }
	}

	// One point per cell of the year's row, 53 as allocated. A blank or unparsable date throws;
	// the catch skips that week and the loop continues.
	int weeks = mBbaseIntWeekProt[fyIndex].length;
	TimeSeries s4 = new TimeSeries("Design", Second.class);
	TimeSeries s5 = new TimeSeries("Base", Second.class);
	
	for (int i = 0; i < weeks; ++i){
	    try {
		Date myweek = (Date)fy.parse(mBdesignDate[fyIndex][i]);
		Date right_now = new Date();
		long current_time = right_now.getTime();

		//only enter weeks up to one week from now, unless switchWeeks == 1
		long current_week = current_time + 7*86400*1000; //week in the future

		Date future_week = new Date(current_week);

		// switchWeeks == 1 plots every week of the year. Otherwise the Design and Base lines stop
		// one week past the current time.
		if(myweek.compareTo(future_week) < 0 || switchWeeks == 1){
		    // Both lines use the same /1e6 scale as the integrated curve, so all three share one
		    // axis.
		    s4.add(new Second(myweek), mBdesIntWeekProt[fyIndex][i]/1.e06);		
		    s5.add(new Second(myweek), mBbaseIntWeekProt[fyIndex][i]/1.e06);

		}
	    }
	    catch (Exception e){
		e.printStackTrace();
	    }
	}

	TimeSeriesCollection dataset1 = new TimeSeriesCollection(s1);

	TimeSeriesCollection dataset2 = new TimeSeriesCollection(s4);
	// Series order sets the paint index: Design (s4) is 0 and Base (s5) is 1. The paints below
	// rely on this order.
	dataset2.addSeries(s5);

	// create plot...
	DateAxis domainAxis = new DateAxis(" ");

	NumberAxis valueAxis = new NumberAxis("Integrated Protons (1e18)");

	// The renderer is left null here and set on the next line. Dataset 0 is drawn as shapes only.
	XYPlot plot = new XYPlot(dataset1,domainAxis,valueAxis,null);
	plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
	XYItemRenderer r2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator());
	
	// Default for fyIndex 0. Each matching branch below overrides it, and the last match wins.
	plot.getRenderer().setSeriesPaint(0,Color.darkGray);
	if(fyIndex==1) plot.getRenderer().setSeriesPaint(0,Color.magenta);
	if(fyIndex==2) plot.getRenderer().setSeriesPaint(0,fy07color);
	if(fyIndex==3) plot.getRenderer().setSeriesPaint(0,fy08color);
	if(fyIndex==4) plot.getRenderer().setSeriesPaint(0,fy09color);
	if(fyIndex==5) plot.getRenderer().setSeriesPaint(0,fy10color);
	if(fyIndex==6) plot.getRenderer().setSeriesPaint(0,fy11color);
	if(fyIndex==7) plot.getRenderer().setSeriesPaint(0,fy12color);
	if(fyIndex==8) plot.getRenderer().setSeriesPaint(0,fy13color);
	if(fyIndex==9) plot.getRenderer().setSeriesPaint(0,fy14color);
	if(fyIndex==10) plot.getRenderer().setSeriesPaint(0,fy15color);
	if(fyIndex==11) plot.getRenderer().setSeriesPaint(0,fy16color);
	if(fyIndex==12) plot.getRenderer().setSeriesPaint(0,fy17color);
	if(fyIndex==13) plot.getRenderer().setSeriesPaint(0,fy18color);
	if(fyIndex==14) plot.getRenderer().setSeriesPaint(0,fy19color);
	if(fyIndex==15) plot.getRenderer().setSeriesPaint(0,fy20color);
	if(fyIndex==16) plot.getRenderer().setSeriesPaint(0,fy21color);
	if(fyIndex==17) plot.getRenderer().setSeriesPaint(0,fy22color);
	if(fyIndex==18) plot.getRenderer().setSeriesPaint(0,fy23color);
	if(fyIndex==19) plot.getRenderer().setSeriesPaint(0,fy24color);

	r2.setSeriesPaint(0,Color.red);
	r2.setSeriesPaint(1,Color.blue);
	// Dataset 1 is drawn as lines through r2 on the same axes as the daily points.
	plot.setDataset(1,dataset2);
	plot.setRenderer(1,r2);

	//create chart...
	JFreeChart FYIntegratedBeamToNBlegend = new JFreeChart("FY05 Integrated Beam to Booster Neutrino Beam",
						    JFreeChart.DEFAULT_TITLE_FONT,
						    plot,
						    true);

	if(fyIndex==1) FYIntegratedBeamToNBlegend = new JFreeChart("FY06 Integrated Beam to Booster Neutrino Beam",
		 JFreeChart.DEFAULT_TITLE_FONT,
		 plot,
		 true);
	
	if(fyIndex==2) FYIntegratedBeamToNBlegend = new JFreeChart("FY07 Integrated Beam to Booster Neutrino Beam",
		 JFreeChart.DEFAULT_TITLE_FONT,
		 plot,
		 true);

	if(fyIndex==3) FYIntegratedBeamToNBlegend = new JFreeChart("FY08 Integrated Beam to Booster Neutrino Beam",
		 JFreeChart.DEFAULT_TITLE_FONT,
		 plot,
		 true);

	if(fyIndex==4) FYIntegratedBeamToNBlegend = new JFreeChart("FY09 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==5) FYIntegratedBeamToNBlegend = new JFreeChart("FY10 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==6) FYIntegratedBeamToNBlegend = new JFreeChart("FY11 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==7) FYIntegratedBeamToNBlegend = new JFreeChart("FY12 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==8) FYIntegratedBeamToNBlegend = new JFreeChart("FY13 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==9) FYIntegratedBeamToNBlegend = new JFreeChart("FY14 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==10) FYIntegratedBeamToNBlegend = new JFreeChart("FY15 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==11) FYIntegratedBeamToNBlegend = new JFreeChart("FY16 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==12) FYIntegratedBeamToNBlegend = new JFreeChart("FY17 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==13) FYIntegratedBeamToNBlegend = new JFreeChart("FY18 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==14) FYIntegratedBeamToNBlegend = new JFreeChart("FY19 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==15) FYIntegratedBeamToNBlegend = new JFreeChart("FY20 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==16) FYIntegratedBeamToNBlegend = new JFreeChart("FY21 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==17) FYIntegratedBeamToNBlegend = new JFreeChart("FY22 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==18) FYIntegratedBeamToNBlegend = new JFreeChart("FY23 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	if(fyIndex==19) FYIntegratedBeamToNBlegend = new JFreeChart("FY24 Integrated Beam to Booster Neutrino Beam",
			 JFreeChart.DEFAULT_TITLE_FONT,
			 plot,
			 true);

	//create file(s)
	try {
	    // The same chart is written at 600x400 to every name. The first failure returns -1: files
	    // already written stay, and later names are skipped.
	    for (int i = 0; i < filenames.length; ++i){
		File myfile = new File(filenames[i]);
		ChartUtilities.writeChartAsPNG(new FileOutputStream(myfile), FYIntegratedBeamToNBlegend, 600, 400);
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
	// Returns 0 even when some points could not be added.
	return 0;
    }

//-----------------------------------------------------------------------------------------------
//  FY05 Average Protons/hour to Pbar
//-----------------------------------------------------------------------------------------------



    public int createFY05DailyBeamToPbarChart(String filenames[], int fyIndex) {

	DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
	DateFormat fy = new SimpleDateFormat("MM/dd/yy");

	Date bgDate, endDate;
	// This method sets dates only for fyIndex up to 9. Higher values fall back to the FY05 range.
	try {
	    bgDate = (Date)df.parse("10/01/2004");
	    endDate = (Date)df.parse("10/01/2005");

	    if(fyIndex == 1) { bgDate = (Date)df.parse("10/01/2005"); endDate = (Date)df.parse("10/01/2006"); }
	    if(fyIndex == 2) { bgDate = (Date)df.parse("10/01/2006"); endDate = (Date)df.parse("10/01/2007"); }
	    if(fyIndex == 3) { bgDate = (Date)df.parse("10/01/2007"); endDate = (Date)df.parse("10/01/2008"); }
	    if(fyIndex == 4) { bgDate = (Date)df.parse("10/01/2008"); endDate = (Date)df.parse("10/01/2009"); }
	    if(fyIndex == 5) { bgDate = (Date)df.parse("10/01/2009"); endDate = (Date)df.parse("10/01/2010"); }
	    if(fyIndex == 6) { bgDate = (Date)df.parse("10/01/2010"); endDate = (Date)df.parse("10/01/2011"); }
	    if(fyIndex == 7) { bgDate = (Date)df.parse("10/01/2011"); endDate = (Date)df.parse("10/01/2012"); }
	    if(fyIndex == 8) { bgDate = (Date)df.parse("10/01/2012"); endDate = (Date)df.parse("10/01/2013"); }
	    if(fyIndex == 9) { bgDate = (Date)df.parse("10/01/2013"); endDate = (Date)df.parse("10/01/2014"); }
	}
	catch (Exception e){
	    e.printStackTrace();
	    return -1;
	}
	
	//create time series data for hourly values only (1/24 of the 24 hours data)
	TimeSeries s1 = new TimeSeries("Protons/hour to Pbar", Second.class);

	double accProton = 0.0;

	// Each day's value is plotted directly, with no running sum. As above, entry 0 is skipped and
	// the range is half-open.
	for (int i = 1; i < sDays; ++i) {
	    if (sdaysEntered[i].compareTo(bgDate) >= 0 && sdaysEntered[i].compareTo(endDate) <0){
		try {
		    // The axis reads in 1e15 per hour, so sprotons is taken as a daily total in 1e12
		    // units. For example, 48000/1e3/24 = 2.0, meaning 2e15 per hour.
		    s1.add(new Second(sdaysEntered[i]), sprotons[i]/1.e3/24.);
		}
		
		catch (Exception e){
		    e.printStackTrace();
		}
	    }
	}

	// The width comes from sbaseIntWeekProt, but the plotted cells come from sdesProtPerHour and
	// sbaseProtPerHour. All three are allocated with 53 columns.
	int weeks = sbaseIntWeekProt[fyIndex].length;
	TimeSeries s4 = new TimeSeries("Design", Second.class);
	TimeSeries s5 = new TimeSeries("Base", Second.class);
	
	for (int i = 0; i < weeks; ++i){
	    try {
		Date myweek = (Date)fy.parse(sdesignDate[fyIndex][i]);
		Date right_now = new Date();
		long current_time = right_now.getTime();
		long current_week = current_time + 7*86400*1000; //week in the future

		Date future_week = new Date(current_week);

		// There is no switchWeeks here, so weeks more than one week ahead are always left off.
		if(myweek.compareTo(future_week) < 0){
		    // These tables are already per hour, so only the 1e3 scale is applied to match the
		    // axis.
		    s4.add(new Second(myweek), sdesProtPerHour[fyIndex][i]/1.e3);		
		    s5.add(new Second(myweek), sbaseProtPerHour[fyIndex][i]/1.e3);
		}
	    }
	    catch (Exception e){
		e.printStackTrace();
	    }
	}

	TimeSeriesCollection dataset1 = new TimeSeriesCollection(s1);

	TimeSeriesCollection dataset2 = new TimeSeriesCollection(s4);
	dataset2.addSeries(s5);

	// create plot...
	DateAxis domainAxis = new DateAxis(" ");

	NumberAxis valueAxis = new NumberAxis("Protons Per Hour (1e15)");

	XYPlot plot = new XYPlot(dataset1,domainAxis,valueAxis,null);
	plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
	XYItemRenderer r2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator());
	
	// Per-year colours exist here only up to fyIndex 8. Higher indexes stay dark gray.
	plot.getRenderer().setSeriesPaint(0,Color.darkGray);

	if(fyIndex==1) plot.getRenderer().setSeriesPaint(0,Color.magenta);
	if(fyIndex==2) plot.getRenderer().setSeriesPaint(0,fy07color);
	if(fyIndex==3) plot.getRenderer().setSeriesPaint(0,fy08color);
	if(fyIndex==4) plot.getRenderer().setSeriesPaint(0,fy09color);
	if(fyIndex==5) plot.getRenderer().setSeriesPaint(0,fy10color);
	if(fyIndex==6) plot.getRenderer().setSeriesPaint(0,fy11color);
	if(fyIndex==7) plot.getRenderer().setSeriesPaint(0,fy12color);
	if(fyIndex==8) plot.getRenderer().setSeriesPaint(0,fy13color);
	
	r2.setSeriesPaint(0,Color.red);
	r2.setSeriesPaint(1,Color.blue);
	plot.setDataset(1,dataset2);
	plot.setRenderer(1,r2);

	//create chart...

	JFreeChart FYAverageProtonsPerHourToSBlegend = new JFreeChart("Average Protons/Hour to Pbar",
						    JFreeChart.DEFAULT_TITLE_FONT,
						    plot,
						    true);

	//create file(s)
	try {
	    for (int i = 0; i < filenames.length; ++i){
		File myfile = new File(filenames[i]);
		ChartUtilities.writeChartAsPNG(new FileOutputStream(myfile), FYAverageProtonsPerHourToSBlegend, 600, 400);
	    }
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
	return 0;
    }

}
