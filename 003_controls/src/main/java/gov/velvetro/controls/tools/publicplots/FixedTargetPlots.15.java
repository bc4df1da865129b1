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
 * Delivered beam plots.
 *
 */

public class FixedTargetPlots {
	
	/**
	 * These are parallel arrays indexed by day, and nDays is the count in use. Each chart reads
	 * daysEntered together with nPulses, nBeamPulses or protons at the same index.
	 */
	private int nDays;
	private Date[] daysEntered;
	private int[] nPulses;
	private int[] nBeamPulses;
	private double[] protons;
	
	/**
	 * Rows are indexed by the year argument of the chart methods and columns by week, with 53
	 * slots per year. designDate holds MM/dd/yy strings.
	 */
	private String[][] designDate = new String[nYearsInArrays][53];
	private double[][] desProtPerHour = new double[nYearsInArrays][53];
	private double[][] baseProtPerHour = new double[nYearsInArrays][53];
	private double[][] baseIntWeekProt = new double[nYearsInArrays][53];
	
	private Color fy07color = new Color(150,75,75);
	private Color fy08color = new Color(230,150,15);
	private Color fy09color = new Color(126,0,252);
	private Color fy10color = new Color (128, 0, 0);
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
	private Color fy24color = new Color(87, 87, 87);

	
	/**
	 * Draws daily protons per hour for the fiscal year picked by year, with the weekly design and
	 * base lines. show_all set to 1 also shows future design weeks, and show_power adds a second
	 * axis. Returns 0 when every file is written, and -1 when a date fails to parse or a file
	 * write fails.
	 */
	public int createFY05DailyBeamToNuMIChart(String[] outputFiles, int year, int show_all, boolean show_power)
	{
		int imgWidth = 600;
		int imgHeight = 400;
		Date startRange=null;
		Date endRange=null;
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
		// "yy" places a two-digit year within the window from 80 years before to 20 years after
		// the formatter is created.
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yy");
		try {
				startRange = formatter1.parse("10/01/2004");
				endRange = formatter1.parse("10/01/2005");
				// Year 0, and any value not matched below, selects 10/01/2004 to 10/01/2005. Year
				// n from 1 to 19 selects 10/01/(2004+n) to 10/01/(2005+n). The end day itself is
				// excluded by the compareTo < 0 test.
				if(year==1) {
					startRange = formatter1.parse("10/01/2005");
					endRange = formatter1.parse("10/01/2006");
				}
				if(year==2) {
					startRange = formatter1.parse("10/01/2006");
					endRange = formatter1.parse("10/01/2007");
				}
				if(year==3) {
					startRange = formatter1.parse("10/01/2007");
					endRange = formatter1.parse("10/01/2008");
				}
				if(year==4) {
					startRange = formatter1.parse("10/01/2008");
					endRange = formatter1.parse("10/01/2009");
				}
				if(year==5) {
					startRange = formatter1.parse("10/01/2009");
					endRange = formatter1.parse("10/01/2010");
				}
				if(year==6) {
					startRange = formatter1.parse("10/01/2010");
					endRange = formatter1.parse("10/01/2011");
				}
				if(year==7) {
					startRange = formatter1.parse("10/01/2011");
					endRange = formatter1.parse("10/01/2012");
				}
				if(year==8) {
					startRange = formatter1.parse("10/01/2012");
					endRange = formatter1.parse("10/01/2013");
				}
				if(year==9) {
					startRange = formatter1.parse("10/01/2013");
					endRange = formatter1.parse("10/01/2014");
				}
				if(year==10) {
					startRange = formatter1.parse("10/01/2014");
					endRange = formatter1.parse("10/01/2015");
				}
				if(year==11) {
					startRange = formatter1.parse("10/01/2015");
					endRange = formatter1.parse("10/01/2016");
				}
				if(year==12) {
					startRange = formatter1.parse("10/01/2016");
					endRange = formatter1.parse("10/01/2017");
				}
				if(year==13) {
					startRange = formatter1.parse("10/01/2017");
					endRange = formatter1.parse("10/01/2018");
				}
				if(year==14) {
					startRange = formatter1.parse("10/01/2018");
					endRange = formatter1.parse("10/01/2019");
				}
				if(year==15) {
					startRange = formatter1.parse("10/01/2019");
					endRange = formatter1.parse("10/01/2020");
				}
				if(year==16) {
					startRange = formatter1.parse("10/01/2020");
					endRange = formatter1.parse("10/01/2021");
				}
				if(year==17) {
					startRange = formatter1.parse("10/01/2021");
					endRange = formatter1.parse("10/01/2022");
				}
				if(year==18) {
					startRange = formatter1.parse("10/01/2022");
					endRange = formatter1.parse("10/01/2023");
				}
				if(year==19) {
					startRange = formatter1.parse("10/01/2023");
					endRange = formatter1.parse("10/01/2024");
				}
				
		} catch (Exception e) {
		  e.printStackTrace();
		  return -1;
		}
		
		TimeSeries timeseries_public_protons = new TimeSeries("Protons/hour to NuMI",Second.class);

		// Only plot days within the selected fiscal year
		double start_public_protons = 0.0;
	
		// Index 0 of the daily arrays is never plotted. Every daysEntered entry from 1 to nDays-1
		// must be non-null, since compareTo runs outside the try and a null would end the method
		// with an exception.
		for(int i=1; i<nDays; i++) {
			if(daysEntered[i].compareTo(startRange)>=0 && daysEntered[i].compareTo(endRange)<0) {
				try
				{
				  // A daily total is scaled to the axis by /1e3/24, so protons 4800 plots as 0.2.
				  timeseries_public_protons.add(new Second(daysEntered[i]), protons[i]/1e3/24.0);
				}
				catch (Exception e)
				{
				  // Duplicate or invalid time period
				  e.printStackTrace();
				}
			}
		}
		
		// year must be a valid row of the weekly arrays, or this throws outside any try. A row
		// always has 53 slots, so all 53 are tried. A slot whose date string is missing or does
		// not parse is logged and skipped, and the other weeks still plot.
		int numOfBeamPage = baseIntWeekProt[year].length;
		
		TimeSeries timeseries_design = new TimeSeries("Design",Second.class);
		TimeSeries timeseries_base = new TimeSeries("Base",Second.class);
		for (int i=0; i<numOfBeamPage; i++)
		{
		  try{
			  Date design_date = formatter2.parse(designDate[year][i]);
			  Date today = new Date();
			  // 604800000 ms is 7*24*3600*1000, one week. Design and base points dated before a
			  // week from now are plotted; later weeks appear only when show_all is 1.
			  Date startWeek = new Date(today.getTime()+604800000L);
			  if(design_date.compareTo(startWeek)<0 || show_all==1)
			  {
				  timeseries_design.add( new Second(design_date), desProtPerHour[year][i]/1e3 );
				  timeseries_base.add( new Second(design_date), baseProtPerHour[year][i]/1e3);
			  }
		  }
		  catch(Exception e){
			  e.printStackTrace();
		  }
		}
		  
		
		TimeSeriesCollection tsc_public_protons = new TimeSeriesCollection(timeseries_public_protons);
		TimeSeriesCollection tsc_desbase = new TimeSeriesCollection(timeseries_design);
		tsc_desbase.addSeries(timeseries_base);
		
		DateAxis xAxis = new DateAxis(" ");
		NumberAxis yAxis = new NumberAxis("Protons Per Hour (1e15)");
		XYPlot plot = new XYPlot(tsc_public_protons, xAxis, yAxis, null);
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
		
		XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()); 
		// Dark gray covers year 0 and any unmatched year. From year 2 on, year n takes the fy(n+5)
		// color, so year 2 uses fy07color and year 19 uses fy24color, matching the fiscal year
		// picked above.
		plot.getRenderer().setSeriesPaint(0, Color.darkGray);
		if(year==1)
			plot.getRenderer().setSeriesPaint(0, Color.magenta);
		if(year==2)
			plot.getRenderer().setSeriesPaint(0, this.fy07color);
		if(year==3)
			plot.getRenderer().setSeriesPaint(0, this.fy08color);
		if(year==4)
			plot.getRenderer().setSeriesPaint(0, this.fy09color);
		if(year==5)
			plot.getRenderer().setSeriesPaint(0, this.fy10color);
		if(year==6)
			plot.getRenderer().setSeriesPaint(0, this.fy11color);
		if(year==7)
			plot.getRenderer().setSeriesPaint(0, this.fy12color);
		if(year==8)
			plot.getRenderer().setSeriesPaint(0, this.fy13color);
		if(year==9)
			plot.getRenderer().setSeriesPaint(0, this.fy14color);
		if(year==10)
			plot.getRenderer().setSeriesPaint(0, this.fy15color);
		if(year==11)
			plot.getRenderer().setSeriesPaint(0, this.fy16color);
		if(year==12)
			plot.getRenderer().setSeriesPaint(0, this.fy17color);
		if(year==13)
			plot.getRenderer().setSeriesPaint(0, this.fy18color);
		if(year==14)
			plot.getRenderer().setSeriesPaint(0, this.fy19color);
		if(year==15)
			plot.getRenderer().setSeriesPaint(0, this.fy20color);
		if(year==16)
			plot.getRenderer().setSeriesPaint(0, this.fy21color);
		if(year==17)
			plot.getRenderer().setSeriesPaint(0, this.fy22color);
		if(year==18)
			plot.getRenderer().setSeriesPaint(0, this.fy23color);
		if(year==19)
			plot.getRenderer().setSeriesPaint(0, this.fy24color);
		
		// Design and base protons in red and blue
		renderer2.setSeriesPaint(0,Color.red);
		renderer2.setSeriesPaint(1,Color.blue);


		// Dataset 1 is given no axis of its own, so design and base share the proton axis with the
		// daily points.
		plot.setDataset(1, tsc_desbase);
		plot.setRenderer(1, renderer2);
		
		
		// Adds an average power axis with an empty power series
		if (show_power) {
		   TimeSeriesCollection tsc_public_power;
		   TimeSeries timeseries_public_power = new TimeSeries("Power",Second.class);

		   NumberAxis zAxis = new NumberAxis("Average Power to NuMI (kW)");
		   
		   // Keep these two upper bounds in the ratio 1072/201, about 5.333, the same factor the
		   // FY24 power chart uses. A point at 201 on the proton axis then lines up with 1072 on
		   // the power axis. Change both together.
		   zAxis.setUpperBound(1072.0);
		   yAxis.setUpperBound(201.0);
		   
		   tsc_public_power = new TimeSeriesCollection(timeseries_public_power);
		   
		   	   
		   plot.setDataset(2, tsc_public_power);
		   plot.setRangeAxis(2, zAxis);
		}
		
		
		JFreeChart chart = new JFreeChart("Average Protons/Hour to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		try {
		  for (int i=0; i<outputFiles.length; i++)
		  {
		    File outFile = new File(outputFiles[i]);
		    // The same chart is written to every path in turn. The first failure stops the loop
		    // and returns -1, and files already written stay in place.
		    ChartUtilities.writeChartAsPNG(new FileOutputStream(outFile), chart, imgWidth, imgHeight);
		  }
		} catch (Exception e){
		  e.printStackTrace();
		  return -1;
		}

		return 0;
	}
	
	/**
	 * Draws the running average power from 3/15/2024 up to, but not including, 10/01/2024 against
	 * a flat design line. Returns 0 on success and -1 on a parse or write failure.
	 */
	public int createFY24AveragePowertoNuMIChart(String[] outputFiles)
	{
		int imgWidth = 600;
		int imgHeight = 400;
		Date startRange=null;
		Date endRange=null;
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yy");
		try {
		  startRange = formatter1.parse("3/15/2024");
		  endRange = formatter1.parse("10/01/2024");
		  
		} catch (Exception e) {
		  e.printStackTrace();
		  return -1;
		}

		TimeSeries timeseries_public_protons = new TimeSeries("FY24 Average Power to NuMI",Second.class);

		double upperLimitend = 0;
		double powerUpperlimit = 0;
	
		int count=1; //keeps track of number of days in range .
		for(int i=1; i<nDays; i++) {
			if(daysEntered[i].compareTo(startRange)>=0 && daysEntered[i].compareTo(endRange)<0) {
			upperLimitend = upperLimitend+(protons[i]/1e3/24.0);
			// Running average power over the days so far
			double scaledPower = (((upperLimitend/3600)*192)*100)/count;
			// count starts at 1 and rises after use, so the first in-range day is divided by 1.
			count++;
				try
				{
				  timeseries_public_protons.add(new Second(daysEntered[i]), scaledPower);
				}
				catch (Exception e)
				{
				  // Duplicate or invalid time period
				  e.printStackTrace();
				}
			}
		}
		
		TimeSeries timeseries_band = new TimeSeries("Design",Second.class);
		try{
			    // Two points at the range ends make a flat line at 731 across the whole window.
			    timeseries_band.add( new Second(startRange), 731.0);
			    timeseries_band.add( new Second(endRange), 731.0);
		  }
		  catch(Exception e){
			  e.printStackTrace();
		  }

		TimeSeriesCollection tsc_public_protons = new TimeSeriesCollection(timeseries_public_protons);
		TimeSeriesCollection tsc_desbase = new TimeSeriesCollection(timeseries_band);
				
		DateAxis xAxis = new DateAxis(" ");
		NumberAxis yAxis = new NumberAxis("Power (kW)");
		
		XYPlot plot = new XYPlot(tsc_public_protons, xAxis, yAxis, null);
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
		
		XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()); 
		plot.getRenderer().setSeriesPaint(0, this.fy24color);

		
		// Design line in red
		renderer2.setSeriesPaint(0,Color.red);


		plot.setDataset(1, tsc_desbase);
		plot.setRenderer(1, renderer2);

				  
		JFreeChart chart = new JFreeChart("Average Power to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		try {
		  for (int i=0; i<outputFiles.length; i++)
		  {
		    File outFile = new File(outputFiles[i]);
		    ChartUtilities.writeChartAsPNG(new FileOutputStream(outFile), chart, imgWidth, imgHeight);
		  }
		} catch (Exception e){
		  e.printStackTrace();
		  return -1;
		}

		return 0;
	}

	/**
	 * Draws daily pulses and beam pulses to NuMI for the fiscal year picked by year, with the
	 * weekly design and base ramp. Return values match the protons chart.
	 */
	public int createFY05DailyPulsesToNuMIChart(String[] outputFiles, int year, int show_all)
	{
		int imgWidth = 600;
		int imgHeight = 400;
		Date startRange=null;
		Date endRange=null;
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yy");
		try {
				startRange = formatter1.parse("10/01/2004");
				endRange = formatter1.parse("10/01/2005");
				if(year==1) {
					startRange = formatter1.parse("10/01/2005");
					endRange = formatter1.parse("10/01/2006");
				}
				if(year==2) {
					startRange = formatter1.parse("10/01/2006");
					endRange = formatter1.parse("10/01/2007");
				}
				if(year==3) {
					startRange = formatter1.parse("10/01/2007");
					endRange = formatter1.parse("10/01/2008");
				}
				if(year==4) {
					startRange = formatter1.parse("10/01/2008");
					endRange = formatter1.parse("10/01/2009");
				}
				if(year==5) {
					startRange = formatter1.parse("10/01/2009");
					endRange = formatter1.parse("10/01/2010");
				}
				if(year==6) {
					startRange = formatter1.parse("10/01/2010");
					endRange = formatter1.parse("10/01/2011");
				}
				if(year==7) {
					startRange = formatter1.parse("10/01/2011");
					endRange = formatter1.parse("10/01/2012");
				}
				if(year==8) {
					startRange = formatter1.parse("10/01/2012");
					endRange = formatter1.parse("10/01/2013");
				}
				if(year==9) {
					startRange = formatter1.parse("10/01/2013");
					endRange = formatter1.parse("10/01/2014");
				}
				if(year==10) {
					startRange = formatter1.parse("10/01/2014");
					endRange = formatter1.parse("10/01/2015");
				}
				if(year==11) {
					startRange = formatter1.parse("10/01/2015");
					endRange = formatter1.parse("10/01/2016");
				}
				if(year==12) {
					startRange = formatter1.parse("10/01/2016");
					endRange = formatter1.parse("10/01/2017");
				}
				if(year==13) {
					startRange = formatter1.parse("10/01/2017");
					endRange = formatter1.parse("10/01/2018");
				}
				if(year==14) {
					startRange = formatter1.parse("10/01/2018");
					endRange = formatter1.parse("10/01/2019");
				}
				if(year==15) {
					startRange = formatter1.parse("10/01/2019");
					endRange = formatter1.parse("10/01/2020");
				}
				if(year==16) {
					startRange = formatter1.parse("10/01/2020");
					endRange = formatter1.parse("10/01/2021");
				}
				if(year==17) {
					startRange = formatter1.parse("10/01/2021");
					endRange = formatter1.parse("10/01/2022");
				}
				if(year==18) {
					startRange = formatter1.parse("10/01/2022");
					endRange = formatter1.parse("10/01/2023");
				}
				if(year==19) {
					startRange = formatter1.parse("10/01/2023");
					endRange = formatter1.parse("10/01/2024");
				}
		} catch (Exception e) {
		  e.printStackTrace();
		  return -1;
		}

		TimeSeries timeseries_public_protons = new TimeSeries("Pulses to NuMI",Second.class);
		TimeSeries timeseries_public_protons_beampulses = new TimeSeries("Beam Pulses to NuMI",Second.class);

		double start_public_protons = 0.0;
	
		for(int i=1; i<nDays; i++) {
			if(daysEntered[i].compareTo(startRange)>=0 && daysEntered[i].compareTo(endRange)<0) {
				try
				{
				  // Both adds share one try. If the first throws for a day, that day's beam-pulse
				  // point is skipped too; if only the second throws, the pulse point stays.
				  timeseries_public_protons.add(new Second(daysEntered[i]), nPulses[i]);
				  timeseries_public_protons_beampulses.add(new Second(daysEntered[i]), nBeamPulses[i]);
				  
				}
				catch (Exception e)
				{
				  // Duplicate or invalid time period
				  e.printStackTrace();
				}
			}
		}
		int numOfSimplifiedTargetWeek = baseIntWeekProt[year].length;
		TimeSeries timeseries_band = new TimeSeries("Design",Second.class);
		TimeSeries timeseries_band_low = new TimeSeries("Base",Second.class);
		for (int i=0; i<numOfSimplifiedTargetWeek; i++)
		{
		  try{
			  Date design_date = formatter2.parse(designDate[year][i]);
			  Date today = new Date();
			  Date startWeek = new Date(today.getTime()+604800000L);
			  // Design pulses depend on the week index only, not the year. Weeks 0 to 5 are 0;
			  // weeks 6, 7 and 8 are 1/4, 2/4 and 3/4 of the full value; week 9 onward is the full
			  // 44434.2857. For example 4 * 11108.5714 = 44434.2857.
			  double designPulse = 44434.285714285725;
			  if(i<=5) {
				  designPulse = 0;
			  }
			  if(i==6) {
				  designPulse = 11108.571428571431;
			  }
			  if(i==7) {
				  designPulse = 22217.142857142862;
			  }
			  if(i==8) {
				  designPulse = 33325.71428571429;
			  }
			  if(design_date.compareTo(startWeek)<0 || show_all==1)
			  {
				  timeseries_band.add( new Second(design_date), designPulse );
				  // Base is 70% of design, so a full week gives 0.7 * 44434.2857 = 31104.0.
				  timeseries_band_low.add(new Second(design_date), 0.7*designPulse);
			  }
		  }
		  catch(Exception e){
			  e.printStackTrace();
		 }
		}

		TimeSeriesCollection tsc_public_protons = new TimeSeriesCollection(timeseries_public_protons);
		tsc_public_protons.addSeries(timeseries_public_protons_beampulses);
		TimeSeriesCollection tsc_desbase = new TimeSeriesCollection(timeseries_band);
		tsc_desbase.addSeries(timeseries_band_low);
		
		DateAxis xAxis = new DateAxis(" ");
		NumberAxis yAxis = new NumberAxis("Beam Pulses");
		
		XYPlot plot = new XYPlot(tsc_public_protons, xAxis, yAxis, null);
		plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
		
		XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator()); 
		plot.getRenderer().setSeriesPaint(0, Color.darkGray);
		if(year==1)
			plot.getRenderer().setSeriesPaint(0, Color.magenta);
		if(year==2)
			plot.getRenderer().setSeriesPaint(0, this.fy07color);
		if(year==3)
			plot.getRenderer().setSeriesPaint(0, this.fy08color);
		if(year==4)
			plot.getRenderer().setSeriesPaint(0, this.fy09color);
		if(year==5)
			plot.getRenderer().setSeriesPaint(0, this.fy10color);
		if(year==6)
			plot.getRenderer().setSeriesPaint(0, this.fy11color);
		if(year==7)
			plot.getRenderer().setSeriesPaint(0, this.fy12color);
		if(year==8)
			plot.getRenderer().setSeriesPaint(0, this.fy13color);
		if(year==9)
			plot.getRenderer().setSeriesPaint(0, this.fy14color);
		if(year==10)
			plot.getRenderer().setSeriesPaint(0, this.fy15color);
		if(year==11)
			plot.getRenderer().setSeriesPaint(0, this.fy16color);
		if(year==12)
			plot.getRenderer().setSeriesPaint(0, this.fy17color);
		if(year==13)
			plot.getRenderer().setSeriesPaint(0, this.fy18color);
		if(year==14)
			plot.getRenderer().setSeriesPaint(0, this.fy19color);
		if(year==15)
			plot.getRenderer().setSeriesPaint(0, this.fy20color);
		if(year==16)
			plot.getRenderer().setSeriesPaint(0, this.fy21color);
		if(year==17)
			plot.getRenderer().setSeriesPaint(0, this.fy22color);
		if(year==18)
			plot.getRenderer().setSeriesPaint(0, this.fy23color);
		if(year==19)
			plot.getRenderer().setSeriesPaint(0, this.fy24color);
		
	
		// Design and base pulses in red and blue
		renderer2.setSeriesPaint(0,Color.red);
		renderer2.setSeriesPaint(1,Color.blue);


		plot.setDataset(1, tsc_desbase);
		plot.setRenderer(1, renderer2);
		
		
		
		JFreeChart chart = new JFreeChart("Daily Pulses to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		try {
		  for (int i=0; i<outputFiles.length; i++)
		  {
		    File outFile = new File(outputFiles[i]);
		    ChartUtilities.writeChartAsPNG(new FileOutputStream(outFile), chart, imgWidth, imgHeight);
		  }
		} catch (Exception e){
		  e.printStackTrace();
		  return -1;
		}

		return 0;
	}
	
	
}//end class
