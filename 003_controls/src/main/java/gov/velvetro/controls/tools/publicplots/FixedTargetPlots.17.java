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
 * Builds the public fixed-target proton plots from per-fiscal-year weekly design and base-line
 * tables plus daily entered totals.
 */
public class FixedTargetPlots
{

	//List of all weeks in each Fiscal Year.
	private String[][] mBdesignDate=new String[nYearsInArrays][53];

	//Design Protons Per Hour for each week.
	private double[][]  mBdesProtPerHour=new double[nYearsInArrays][53];

	//Base Line Protons (per hour) for each week in each Fiscal Year.
	private double[][] mBbaseProtPerHour=new double[nYearsInArrays][53];

	//Base Line Protons (integrated per week) for each week in each Fiscal Year.
	private double[][] mBbaseIntWeekProt=new double[nYearsInArrays][53];


	//Counter of days for which the new data was entered.
	private int mBnDays;

	//Dates for which the data was entered.
	private Date mBdaysEntered[];

	//Protons on Target which are reported as integrated for that day.
	private double mBprotons[];

	/**
	 * Daily-point colours. The chart method picks one by mbeams, 2 giving fy07color up to 19
	 * giving fy24color.
	 */
	private Color fy07color=new Color(150,75,75);
	private Color fy08color=new Color(230,150,15);
	private Color fy09color=new Color(126,0,252);
	private Color fy10color=new Color(128,0,00);
	private Color fy11color=new Color(102,102,102);
	private Color fy12color=new Color(14,254,20);
	private Color fy13color=new Color(241,41,20);
	private Color fy14color=new Color(41,21,240);
	private Color fy15color=new Color(5,144,32);
	private Color fy16color=new Color(19,19,19);
	private Color fy17color=new Color(255,133,255);
	private Color fy18color=new Color(150,81,23);
	private Color fy19color=new Color(174,174,174);
	private Color fy20color=new Color(142,250,0);
	private Color fy21color=new Color(255,0,27);
	private Color fy22color=new Color(4,4,243);
	private Color fy23color=new Color(41,123,27);
	private Color fy24color=new Color(87,87,87);

	
	/**
	 * Draws one fiscal year and writes it as a 600x400 PNG to every path in mb. Returns 0 on
	 * success and -1 if a date fails to parse or a file fails to write. mbeams must be a valid row
	 * of the weekly arrays, or the table lookup below throws.
	 */
	public int createFY05DailyBeamToMBoonChart(String[] mb , int mbeams)
	{

		Date date1;
		Date date2; 
		
		//Date format used for getting the date parsed into a date and setting range. 
		SimpleDateFormat df3  = new SimpleDateFormat("MM/dd/yyyy");


		//A simple format for future dates entered for base line and design days. 
		SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yy");

		
		
		try 
		{	
			// Any mbeams outside 1..19 keeps this window. Otherwise the window runs from 10/01 of
			// (2004+mbeams) to 10/01 of (2005+mbeams), e.g. 3 gives 10/01/2007 to 10/01/2008.
			date1 = df3.parse("10/01/2004");
			date2 = df3.parse("10/01/2005");
			if (mbeams==1) 
			{
				date1 = df3.parse("10/01/2005");
				date2 = df3.parse("10/01/2006");
			}

			if (mbeams==2) 
			{
				date1 = df3.parse("10/01/2006");
				date2 = df3.parse("10/01/2007");
			}
			if (mbeams==3) 
			{
				date1 = df3.parse("10/01/2007");
				date2 = df3.parse("10/01/2008");
			}
			if (mbeams==4) 
			{
				date1 = df3.parse("10/01/2008");
				date2 = df3.parse("10/01/2009");
			}
			if (mbeams==5) 
			{
				date1 = df3.parse("10/01/2009");
				date2 = df3.parse("10/01/2010");
			}
			if (mbeams==6) 
			{
				date1 = df3.parse("10/01/2010");
				date2 = df3.parse("10/01/2011");
			}
			if (mbeams==7) 
			{
				date1 = df3.parse("10/01/2011");
				date2 = df3.parse("10/01/2012");
			}
			if (mbeams==8) 
			{
				date1 = df3.parse("10/01/2012");
				date2 = df3.parse("10/01/2013");
			}
			if (mbeams==9) 
			{
				date1 = df3.parse("10/01/2013");
				date2 = df3.parse("10/01/2014");
			}
			if (mbeams==10) 
			{
				date1 = df3.parse("10/01/2014");
				date2 = df3.parse("10/01/2015");
			}
			if (mbeams==11) 
			{
				date1 = df3.parse("10/01/2015");
				date2 = df3.parse("10/01/2016");
			}
			if (mbeams==12) 
			{
				date1 = df3.parse("10/01/2016");
				date2 = df3.parse("10/01/2017");
			}
			if (mbeams==13) 
			{
				date1 = df3.parse("10/01/2017");
				date2 = df3.parse("10/01/2018");
			}
			if (mbeams==14) 
			{
				date1 = df3.parse("10/01/2018");
				date2 = df3.parse("10/01/2019");
			}
			if (mbeams==15) 
			{
				date1 = df3.parse("10/01/2019");
				date2 = df3.parse("10/01/2020");
			}
			if (mbeams==16) 
			{
				date1 = df3.parse("10/01/2020");
				date2 = df3.parse("10/01/2021");
			}
			if (mbeams==17) 
			{
				date1 = df3.parse("10/01/2021");
				date2 = df3.parse("10/01/2022");
			}
			if (mbeams==18) 
			{
				date1 = df3.parse("10/01/2022");
				date2 = df3.parse("10/01/2023");
			}
			if (mbeams==19) 
			{
				date1 = df3.parse("10/01/2023");
				date2 = df3.parse("10/01/2024");
			}
			
		
			
		}
		catch(Exception e){ e.printStackTrace(); return -1; }
		
		// Fill the TimeSeries with the daily data inside the selected fiscal year.
		TimeSeries s2 = new TimeSeries("Protons/hour to Booster Neutrino Beam",Second.class);
		double maxPPH=0;
		
		
		// Entry 0 of the daily arrays is never plotted.
		for (int i=1; i<mBnDays; i++)
		{
			// The window is half-open: date1 is included and date2 is not.
			if( (mBdaysEntered[i].compareTo(date1)>=0) && (mBdaysEntered[i].compareTo(date2)<0) )
			{
				try 
				{
					// Divides the daily total by 24 hours and by 1000 for the axis scale, e.g.
					// 48000 gives 2.0.
					double pph=mBprotons[i]/1000.0/24.0;
					// A second point on the same date makes TimeSeries.add throw. That day is then
					// logged and dropped.
					s2.add(new Second(mBdaysEntered[i]),pph);
				}
				catch(Exception e){ e.printStackTrace(); }
			}	
		}
	
		
		// Fill the arrays of data for Base and Design Line for the selected fiscal year. 
		int nDays=mBbaseIntWeekProt[mbeams].length;
		TimeSeries s4 = new TimeSeries("Design",Second.class);
		TimeSeries s5 = new TimeSeries("Base",Second.class);
		for(int i=0; i<nDays; i++)
		{		
			try 
			{
				// With "yy", SimpleDateFormat puts the century within 80 years before and 20 after
				// the moment df1 was created. A week that fails to parse is logged and skipped.
				Date dateX=df1.parse(mBdesignDate[mbeams][i]);
				Date nowDate=new Date();
				//Only include weeks up to one week after the current date.
				Date newOne=new Date(nowDate.getTime()+60*60*24*7*1000);
				if (dateX.compareTo(newOne)<0)
				{
					s4.add(new Second(dateX), mBdesProtPerHour[mbeams][i]/1000.0);
					s5.add(new Second(dateX), mBbaseProtPerHour[mbeams][i]/1000.0);
				}
			}
			catch(Exception e){ e.printStackTrace(); }			
		}				
		
		TimeSeriesCollection dataset = new TimeSeriesCollection(s2);
		TimeSeriesCollection dataset2 = new TimeSeriesCollection(s4);
		// Series order sets the colours below: s4 (Design) is red and s5 (Base) is blue.
		dataset2.addSeries(s5);
		DateAxis dateaxis = new DateAxis(" ");
		NumberAxis numberaxis = new NumberAxis("Protons Per Hour (1e15)");
		XYPlot xyplot = new XYPlot(dataset,dateaxis,numberaxis,null);
		xyplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
				new StandardXYToolTipGenerator()));
		XYItemRenderer renderer=new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
				new StandardXYToolTipGenerator());
		
		//Change the color of the daily points according to the year. 
		xyplot.getRenderer().setSeriesPaint(0,Color.darkGray);
		// Any mbeams outside 1..19 keeps the dark gray set above.
		if (mbeams==1) xyplot.getRenderer().setSeriesPaint(0, Color.magenta);
		if (mbeams==2) xyplot.getRenderer().setSeriesPaint(0, fy07color);	
		if (mbeams==3) xyplot.getRenderer().setSeriesPaint(0, fy08color);	
		if (mbeams==4) xyplot.getRenderer().setSeriesPaint(0, fy09color);
		if (mbeams==5) xyplot.getRenderer().setSeriesPaint(0, fy10color);
		if (mbeams==6) xyplot.getRenderer().setSeriesPaint(0, fy11color);
		if (mbeams==7) xyplot.getRenderer().setSeriesPaint(0, fy12color);
		if (mbeams==8) xyplot.getRenderer().setSeriesPaint(0, fy13color);
		if (mbeams==9) xyplot.getRenderer().setSeriesPaint(0, fy14color);
		if (mbeams==10) xyplot.getRenderer().setSeriesPaint(0, fy15color);
		if (mbeams==11) xyplot.getRenderer().setSeriesPaint(0, fy16color);
		if (mbeams==12) xyplot.getRenderer().setSeriesPaint(0, fy17color);
		if (mbeams==13) xyplot.getRenderer().setSeriesPaint(0, fy18color);
		if (mbeams==14) xyplot.getRenderer().setSeriesPaint(0, fy19color);
		if (mbeams==15) xyplot.getRenderer().setSeriesPaint(0, fy20color);
		if (mbeams==16) xyplot.getRenderer().setSeriesPaint(0, fy21color);
		if (mbeams==17) xyplot.getRenderer().setSeriesPaint(0, fy22color);
		if (mbeams==18) xyplot.getRenderer().setSeriesPaint(0, fy23color);
		if (mbeams==19) xyplot.getRenderer().setSeriesPaint(0, fy24color);
		//Change the color of the lines for the two data sets 
		renderer.setSeriesPaint(0, Color.red);
		renderer.setSeriesPaint(1, Color.blue);
		
		//Fill the 2nd dataset and the renderer into the plot. 
		xyplot.setDataset(1,dataset2);
		// Dataset 1 gets the line renderer and dataset 0 keeps the shapes renderer.
		xyplot.setRenderer(1,renderer);
		
		//Create the chart and write it as PNG to each file. 
		JFreeChart chart = new JFreeChart("Average Protons/Hour to Booster Neutrino Beam",
											JFreeChart.DEFAULT_TITLE_FONT,xyplot,true);
		try
		{
			// The first failing path stops the loop. Files already written stay on disk.
			for(int k=0; k<mb.length; k++)
			{
        		File file3 = new File(mb[k]);  
        		FileOutputStream outFile = new FileOutputStream(file3);
				try
				{
					ChartUtilities.writeChartAsPNG(outFile,chart,600,400);
				}
				finally
				{
					// Closes the stream even when the PNG write throws.
					outFile.close();
				}
			}
		}
		catch(Exception e ){ e.printStackTrace(); return -1;}

		return 0;

	}
	
	

	
}
