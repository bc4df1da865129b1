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
 * Make PNG files to show the performance of the fixed target program (working name)
 */

	public class FixedTargetPlots
	{
		private int nDays;
		private Date[] daysEntered;
		private double[] protons;

		/**
		 * Rows are indexed by fiscalYear, so the row count must exceed the largest index passed
		 * in. Each row holds 53 weekly entries.
		 */
		private String[][] designDate = new String[nYearsInArrays][53];
		private double[][] desIntWeekProt = new double[nYearsInArrays][53];
		private double[][] baseIntWeekProt = new double[nYearsInArrays][53];

		/**
		 * Each fyNN colour is used for fiscalYear index NN minus 5. For example, fy07color is used
		 * for index 2.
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
		 * Creates Integrated Beam to the NuMI beamline plots.
		 *
		 * @param fileNames the names of the files to be created.
		 * @param fiscalYear index of the fiscal year, 0 being FY05.
		 * @param fullYear 1 to plot every design week, 2 to plot only the year's end value
		 *                 at the first and third-to-last week, otherwise only weeks before next week.
		 * @return 0 if all went well, < 0 if not
		 */
		public int createFY05IntegratedBeamToNuMIChart(String[] fileNames, int fiscalYear, int fullYear)
		{
			Date startDate, endDate;
			SimpleDateFormat dateAndTime = new SimpleDateFormat("MM/dd/yyyy");
			try
			{
				startDate = dateAndTime.parse("10/01/2004");
				endDate = dateAndTime.parse("10/01/2005");
				// Only indexes 1 to 19 change the range. Any other value keeps the FY05 dates, and
				// the same holds for the title and colour below.
				if(fiscalYear == 1)
				{
					startDate = dateAndTime.parse("10/01/2005");
					endDate = dateAndTime.parse("10/01/2006");
				}
				if(fiscalYear == 2)
				{
					startDate = dateAndTime.parse("10/01/2006");
					endDate = dateAndTime.parse("10/01/2007");
				}
				if(fiscalYear == 3)
				{
					startDate = dateAndTime.parse("10/01/2007");
					endDate = dateAndTime.parse("10/01/2008");
				}
				if(fiscalYear == 4)
				{
					startDate = dateAndTime.parse("10/01/2008");
					endDate = dateAndTime.parse("10/01/2009");
				}
				if(fiscalYear == 5)
				{
					startDate = dateAndTime.parse("10/01/2009");
					endDate = dateAndTime.parse("10/01/2010");
				}
				if(fiscalYear == 6)
				{
					startDate = dateAndTime.parse("10/01/2010");
					endDate = dateAndTime.parse("10/01/2011");
				}
				if(fiscalYear == 7)
				{
					startDate = dateAndTime.parse("10/01/2011");
					endDate = dateAndTime.parse("10/01/2012");
				}
				if(fiscalYear == 8)
				{
					startDate = dateAndTime.parse("10/01/2012");
					endDate = dateAndTime.parse("10/01/2013");
				}
				if(fiscalYear == 9)
				{
					startDate = dateAndTime.parse("10/01/2013");
					endDate = dateAndTime.parse("10/01/2014");
				}
				if(fiscalYear == 10)
				{
					startDate = dateAndTime.parse("10/01/2014");
					endDate = dateAndTime.parse("10/01/2015");
				}
				if(fiscalYear == 11)
				{
					startDate = dateAndTime.parse("10/01/2015");
					endDate = dateAndTime.parse("10/01/2016");
				}
				if(fiscalYear == 12)
				{
					startDate = dateAndTime.parse("10/01/2016");
					endDate = dateAndTime.parse("10/01/2017");
				}
				if(fiscalYear == 13)
				{
					startDate = dateAndTime.parse("10/01/2017");
					endDate = dateAndTime.parse("10/01/2018");
				}
				if(fiscalYear == 14)
				{
					startDate = dateAndTime.parse("10/01/2018");
					endDate = dateAndTime.parse("10/01/2019");
				}
				if(fiscalYear == 15)
				{
					startDate = dateAndTime.parse("10/01/2019");
					endDate = dateAndTime.parse("10/01/2020");
				}
				if(fiscalYear == 16)
				{
					startDate = dateAndTime.parse("10/01/2020");
					endDate = dateAndTime.parse("10/01/2021");
				}
				if(fiscalYear == 17)
				{
					startDate = dateAndTime.parse("10/01/2021");
					endDate = dateAndTime.parse("10/01/2022");
				}
				if(fiscalYear == 18)
				{
					startDate = dateAndTime.parse("10/01/2022");
					endDate = dateAndTime.parse("10/01/2023");
				}
				if(fiscalYear == 19)
				{
					startDate = dateAndTime.parse("10/01/2023");
					endDate = dateAndTime.parse("10/01/2024");
				}
			}
			catch (Exception e)
			{
				// A parse failure returns before any series or file is made.
				e.printStackTrace();
				return(-1);
			}

			TimeSeries integratedProtons = new TimeSeries("Fiscal Year 05 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 1)
				integratedProtons = new TimeSeries("Fiscal Year 06 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 2)
				integratedProtons = new TimeSeries("Fiscal Year 07 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 3)
				integratedProtons = new TimeSeries("Fiscal Year 08 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 4)
				integratedProtons = new TimeSeries("Fiscal Year 09 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 5)
				integratedProtons = new TimeSeries("Fiscal Year 10 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 6)
				integratedProtons = new TimeSeries("Fiscal Year 11 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 7)
				integratedProtons = new TimeSeries("Fiscal Year 12 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 8)
				integratedProtons = new TimeSeries("Fiscal Year 13 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 9)
				integratedProtons = new TimeSeries("Fiscal Year 14 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 10)
				integratedProtons = new TimeSeries("Fiscal Year 15 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 11)
				integratedProtons = new TimeSeries("Fiscal Year 16 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 12)
				integratedProtons = new TimeSeries("Fiscal Year 17 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 13)
				integratedProtons = new TimeSeries("Fiscal Year 18 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 14)
				integratedProtons = new TimeSeries("Fiscal Year 19 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 15)
				integratedProtons = new TimeSeries("Fiscal Year 20 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 16)
				integratedProtons = new TimeSeries("Fiscal Year 21 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 17)
				integratedProtons = new TimeSeries("Fiscal Year 22 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 18)
				integratedProtons = new TimeSeries("Fiscal Year 23 Integrated Beam to NuMI", Second.class);
			if(fiscalYear == 19)
				integratedProtons = new TimeSeries("Fiscal Year 24 Integrated Beam to NuMI", Second.class);


			// Integrate all the seconds worth of data by summing the protons
			double totalProtons = 0;

			// nDays must not exceed the length of daysEntered or protons, which are read as
			// parallel arrays.
			for (int i = 1; i < nDays; i++) 
			{
				// Only entries with startDate <= date < endDate are summed, so a reading stamped
				// exactly 10/01 at midnight counts toward the new fiscal year. The total runs in
				// array order, so the curve only climbs steadily if daysEntered is sorted.
				if (daysEntered[i].compareTo(startDate) >=0 && daysEntered[i].compareTo(endDate) < 0) 
				{
					totalProtons += protons[i];
					try 
					{
						// TimeSeries.add throws if this second already holds a point. The catch
						// then drops only the point; its protons stay in totalProtons and show up
						// in every later point.
						integratedProtons.add(new Second(daysEntered[i]),
								      totalProtons/1.e6);
					}
					catch (Exception e)
					{
							e.printStackTrace();
					}
				}
			}


			// This is always 53, the column count the week arrays are built with.
			int nWeeks = baseIntWeekProt[fiscalYear].length;
			TimeSeries designIntegrated = new TimeSeries("Design", Second.class);
			TimeSeries baseIntegrated = new TimeSeries("Base", Second.class);

			for (int i = 0; i < nWeeks; i++) 
			{
				System.out.println(designDate[fiscalYear][i]+" "+desIntWeekProt[fiscalYear][i]+" "+i+" "+nWeeks);
				try 
				{
					// A two-digit year is placed in the 100-year window around when this formatter
					// is created. A null or malformed entry throws here, and only that week is
					// skipped.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
					Date daysIWant = sdf.parse(designDate[fiscalYear][i]);

					System.out.println("Design: "+daysIWant+" "+designDate[fiscalYear][i]);

					// This is wall-clock time, so the same data plots differently depending on the
					// day the method runs.
					Date thisWeek = new Date();
					// 604800000 ms = 7 * 24 * 3600 * 1000, one week, so weeks dated up to seven
					// days ahead are still drawn.
					Date nextWeek = new Date(thisWeek.getTime()+604800000L);
					if (fullYear == 2) 
					{
						// With nWeeks = 53 this draws weeks 0 and 50. Both take column 51's value,
						// which gives a level line at the year-end figure.
						if(i == 0 || i==(nWeeks-3))
						{
							System.out.println("full year == 2 "+designDate[fiscalYear][i]+" "+desIntWeekProt[fiscalYear][51]);
							// If this add throws, for example on a repeated design date, the base
							// point for the same week is skipped too.
							designIntegrated.add(new Second(daysIWant),desIntWeekProt[fiscalYear][51] / 1.e6);
							baseIntegrated.add(new Second(daysIWant),baseIntWeekProt[fiscalYear][51] / 1.e6);
						}
					}
					else 
					{
						// fullYear 1 draws all 53 weeks. Any value other than 1 or 2 stops at next
						// week.
						if((daysIWant.compareTo(nextWeek) < 0)||(fullYear==1)) { 
							System.out.println("FYnn Time "+designDate[fiscalYear][i]+" "+desIntWeekProt[fiscalYear][i]);
							designIntegrated.add(new Second(daysIWant),desIntWeekProt[fiscalYear][i] / 1.e6);
							baseIntegrated.add(new Second(daysIWant),baseIntWeekProt[fiscalYear][i] / 1.e6);
						}
					}
				} 
				catch (Exception e) 
				{e.printStackTrace();
				}
			}

			// A data set
			TimeSeriesCollection dataset = new TimeSeriesCollection(
					integratedProtons);

			// Series order sets the colours below: design is series 0 (red) and base is series 1
			// (blue).
			TimeSeriesCollection dataset2 = new TimeSeriesCollection(designIntegrated);
			dataset2.addSeries(baseIntegrated);
		

			// Axes
			DateAxis dateAxis;
				// The single-space label leaves the date axis without a visible title.
				dateAxis = new DateAxis(" ");
			NumberAxis rangeAxis = new NumberAxis(
					"Integrated Protons (1e18)");

			// Make plots
			XYPlot plot = new XYPlot(dataset, dateAxis, rangeAxis, null);
			// Dataset 0 is drawn as shapes only, one mark per entered day, with no connecting
			// line.
			plot.setRenderer(new StandardXYItemRenderer(
					StandardXYItemRenderer.SHAPES,
					new StandardXYToolTipGenerator()));

			XYItemRenderer r2 = new StandardXYItemRenderer(
				  StandardXYItemRenderer.LINES,
				  new StandardXYToolTipGenerator());

			// Change things on the plot

			plot.getRenderer().setSeriesPaint(0, Color.darkGray);
			// fiscalYear 0 keeps dark gray and 1 uses magenta. From 2 onward the fyNN colour is
			// used, where NN is the index plus 5.
			if(fiscalYear == 1)		plot.getRenderer().setSeriesPaint(0, Color.magenta);
			if(fiscalYear == 2)		plot.getRenderer().setSeriesPaint(0, fy07color);
			if(fiscalYear == 3)		plot.getRenderer().setSeriesPaint(0, fy08color);
			if(fiscalYear == 4)		plot.getRenderer().setSeriesPaint(0, fy09color);
			if(fiscalYear == 5)		plot.getRenderer().setSeriesPaint(0, fy10color);
			if(fiscalYear == 6)		plot.getRenderer().setSeriesPaint(0, fy11color);
			if(fiscalYear == 7)		plot.getRenderer().setSeriesPaint(0, fy12color);
			if(fiscalYear == 8)		plot.getRenderer().setSeriesPaint(0, fy13color);
			if(fiscalYear == 9)		plot.getRenderer().setSeriesPaint(0, fy14color);
			if(fiscalYear == 10)	plot.getRenderer().setSeriesPaint(0, fy15color);
			if(fiscalYear == 11)	plot.getRenderer().setSeriesPaint(0, fy16color);
			if(fiscalYear == 12)	plot.getRenderer().setSeriesPaint(0, fy17color);
			if(fiscalYear == 13)	plot.getRenderer().setSeriesPaint(0, fy18color);
			if(fiscalYear == 14)	plot.getRenderer().setSeriesPaint(0, fy19color);
			if(fiscalYear == 15)	plot.getRenderer().setSeriesPaint(0, fy20color);
			if(fiscalYear == 16)	plot.getRenderer().setSeriesPaint(0, fy21color);
			if(fiscalYear == 17)	plot.getRenderer().setSeriesPaint(0, fy22color);
			if(fiscalYear == 18)	plot.getRenderer().setSeriesPaint(0, fy23color);
			if(fiscalYear == 19)	plot.getRenderer().setSeriesPaint(0, fy24color);

			r2.setSeriesPaint(0, Color.red);
			r2.setSeriesPaint(1, Color.blue);
		
			// The design and base curves share the date and range axes with the measured points,
			// but they use the line renderer.
			plot.setDataset(1,dataset2);
			plot.setRenderer(1,r2);

			// Construct chart
			JFreeChart chart = new JFreeChart(
				  "FY05 Integrated Beam to NuMI",
				  JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// The title is chosen separately from the series name above, so both must be kept in
			// step when a year is added.
			if(fiscalYear == 1)		chart = new JFreeChart(
				  				"FY06 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 2)		chart = new JFreeChart(
				  				"FY07 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 3)		chart = new JFreeChart(
				  				"FY08 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 4)		chart = new JFreeChart(
				  				"FY09 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 5)		chart = new JFreeChart(
				  				"FY10 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 6)		chart = new JFreeChart(
				  				"FY11 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 7)		chart = new JFreeChart(
				  				"FY12 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 8)		chart = new JFreeChart(
				  				"FY13 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 9)		chart = new JFreeChart(
				  				"FY14 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 10)	chart = new JFreeChart(
				  				"FY15 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 11)	chart = new JFreeChart(
				  				"FY16 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 12)	chart = new JFreeChart(
				  				"FY17 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 13)	chart = new JFreeChart(
				  				"FY18 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 14)	chart = new JFreeChart(
				  				"FY19 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 15)	chart = new JFreeChart(
				  				"FY20 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 16)	chart = new JFreeChart(
				  				"FY21 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 17)	chart = new JFreeChart(
				  				"FY22 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 18)	chart = new JFreeChart(
				  				"FY23 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			if(fiscalYear == 19)	chart = new JFreeChart(
				  				"FY24 Integrated Beam to NuMI",
				  				JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			
			try 
			{
				// The same chart is written to every name. An empty array writes nothing and still
				// returns 0.
				for(int whichfile = 0; whichfile<fileNames.length;whichfile++)
				{
					File file = new File(fileNames[whichfile]);
					ChartUtilities.writeChartAsPNG(new FileOutputStream(file), chart, 600, 400);
				}
			} 
			catch (Exception e) {e.printStackTrace();return (-1);}
			// Points dropped by the inner catches do not change this result.
			return (0);
		}
	}
