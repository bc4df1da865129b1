package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class FixedTargetPlots {
	
	/* This is the data that is used in the chart.
	 */
	private int nDays;
	private Date daysEntered[];
	private double nbestHour[];
	
	private int sDays;
	private Date sdaysEntered[];
	private double sBestHour[];
	
	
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
	
	private Color fy07color  = new Color(150,75,75);
	private Color fy08color  = new Color(230,150,15);
	private Color fy09color  = new Color(126,0,252);
	private Color fy10color  = new Color(128,0,0);
	private Color fy11color = new Color(102,102,102);
	private Color fy12color = new Color(14,254,20);
	private Color fy13color = new Color(241,41,20);
	private Color fy14color = new Color(41,21,240);
	private Color fy15color= new Color(5,144,32);
	private Color fy16color = new Color(19,19,19);
	private Color fy17color= new Color (255,133,255);
	private Color fy18color= new Color (150,81,23);
	private Color fy19color= new Color (174, 174, 174);
	private Color fy20color = new Color (142, 250,0);
	private Color fy21color = new Color (255,0,27);
	private Color fy22color = new Color (4,4,243);
	private Color fy23color = new Color (41,123,27);
	

	/*
	 * Create chart of the best power in the hour for 
	 * each day, one series per fiscal year.
	 * 
	 * Make chart appropriate for type 1=NuMI/NoVA plot
	 *                                  2=Pbar plot
	 * Write the chart as PNG to each file named in sName.
	 * Returns 0 on success, -1 on error.
	 */
	public int createDailyBestPowerHourYearChart(int chartType, String sName[]){
		
		SimpleDateFormat formatter    =  new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat dateParser   =  new SimpleDateFormat("MM/dd/yy");
	
		XYSeries fy05List     =  new XYSeries("Fiscal Year 05");
		XYSeries fy06List     =  new XYSeries("Fiscal Year 06");
		XYSeries fy07List     =  new XYSeries("Fiscal Year 07");
		XYSeries fy08List     =  new XYSeries("Fiscal Year 08");
		XYSeries fy09List     =  new XYSeries("Fiscal Year 09");
		XYSeries fy10List     =  new XYSeries("Fiscal Year 10");
		XYSeries fy11List     =  new XYSeries("Fiscal Year 11");
		XYSeries fy12List     =  new XYSeries("Fiscal Year 12");
		XYSeries fy13List     =  new XYSeries("Fiscal Year 13");
		XYSeries fy14List     =  new XYSeries("Fiscal Year 14");
		XYSeries fy15List     =  new XYSeries("Fiscal Year 15");
		XYSeries fy16List     =  new XYSeries("Fiscal Year 16");
		XYSeries fy17List     =  new XYSeries("Fiscal Year 17");
		XYSeries fy18List     =  new XYSeries("Fiscal Year 18");
		XYSeries fy19List     =  new XYSeries("Fiscal Year 19");
		XYSeries fy20List     =  new XYSeries("Fiscal Year 20");
		XYSeries fy21List     =  new XYSeries("Fiscal Year 21");
		XYSeries fy22List     =  new XYSeries("Fiscal Year 22");
		XYSeries fy23List     =  new XYSeries("Fiscal Year 23");
		String chartTitle = "";

		/* Loop over all the days and put each
		 * day's best hour into the series of its
		 * fiscal year.
		 */
		
		// Check amount of data we have to plot
		int nAntiP = sDays;
		// Only type 1 reads the nDays arrays. Every other type uses the sDays count, even though
		// it reads no arrays.
		if (1 == chartType) 
			nAntiP = nDays;

		double maxHour  = -1.0;
		// The loop starts at index 1, so element 0 is never plotted and never counts toward
		// maxHour. When the count is 0 or 1 the loop does not run, and maxHour stays at -1.0.
		for (int i=1; i < nAntiP; i++) {
			double testHour  =  0.0;
			double datm2     =  0.0;
			// This is only a placeholder. If chartType is neither 1 nor 2, the current time is
			// used with testHour 0.0, and that adds a zero point to whichever year contains today.
			Date   dayStamp  =  new Date();
			
			if (1 == chartType) {    // For NuMI/NOvA Plot
				// The stored value is scaled by 192 * 100 / 3600, so 36000 becomes 192000. It is
				// divided by 1000 when plotted, so that point appears as 192.0 on the kW axis.
				testHour  =  nbestHour[i] * 192.0 * 100.0 / 3600.0;
				dayStamp  =  daysEntered[i];
			} else if (2 == chartType) {  // For Pbar Stack Plot
				testHour   =  sBestHour[i] * 192.0 * 100.0 / 3600.0;
			
				dayStamp  =  sdaysEntered[i];
			} 
			
			
			if (testHour > maxHour)
				maxHour = testHour;
		
			// Check if in FY05; x value is days since the start of the fiscal year
			if (dayStamp.compareTo(fy05Start) >= 0  &&  dayStamp.compareTo(fy05Stop) < 0) {
				// 8.64E07 is the number of milliseconds in a day, so x is a fractional day count.
				// For example, a stamp 36 hours after the start gives 1.5.
				datm2  = ((dayStamp.getTime() - fy05Start.getTime()))/(8.64E07);
				
				// If adding a point fails, only that point is dropped. The stack trace is printed
				// and the loop goes on to the next year and day.
				try {
					fy05List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
				
			// Check if in FY06
			if (dayStamp.compareTo(fy06Start) >= 0  &&  dayStamp.compareTo(fy06Stop) < 0) {
				datm2  = ((dayStamp.getTime() - fy06Start.getTime()))/(8.64E07);
					
				try {
					fy06List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY07
			if (dayStamp.compareTo(fy07Start) >= 0  &&  dayStamp.compareTo(fy07Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy07Start.getTime()))/(8.64E07);
					
				try {
					fy07List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Check if in FY08
			if (dayStamp.compareTo(fy08Start) >= 0  &&  dayStamp.compareTo(fy08Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy08Start.getTime()))/(8.64E07);
					
				try {
					fy08List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY09
			if (dayStamp.compareTo(fy09Start) >= 0  &&  dayStamp.compareTo(fy09Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy09Start.getTime()))/(8.64E07);
					
				try {
					fy09List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY10
			if (dayStamp.compareTo(fy10Start) >= 0  &&  dayStamp.compareTo(fy10Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy10Start.getTime()))/(8.64E07);
					
				try {
					fy10List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY11
			if (dayStamp.compareTo(fy11Start) >= 0  &&  dayStamp.compareTo(fy11Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy11Start.getTime()))/(8.64E07);
					
				try {
					fy11List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Check if in FY12
			if (dayStamp.compareTo(fy12Start) >= 0  &&  dayStamp.compareTo(fy12Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy12Start.getTime()))/(8.64E07);
					
				try {
					fy12List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY13
			if (dayStamp.compareTo(fy13Start) >= 0  &&  dayStamp.compareTo(fy13Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy13Start.getTime()))/(8.64E07);
					
				try {
					fy13List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY14
			if (dayStamp.compareTo(fy14Start) >= 0  &&  dayStamp.compareTo(fy14Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy14Start.getTime()))/(8.64E07);
					
				try {
					fy14List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY15
			if (dayStamp.compareTo(fy15Start) >= 0  &&  dayStamp.compareTo(fy15Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy15Start.getTime()))/(8.64E07);
					
				try {
					fy15List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY16
			if (dayStamp.compareTo(fy16Start) >= 0  &&  dayStamp.compareTo(fy16Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy16Start.getTime()))/(8.64E07);
					
				try {
					fy16List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY17
			if (dayStamp.compareTo(fy17Start) >= 0  &&  dayStamp.compareTo(fy17Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy17Start.getTime()))/(8.64E07);
					
				try {
					fy17List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY18
			if (dayStamp.compareTo(fy18Start) >= 0  &&  dayStamp.compareTo(fy18Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy18Start.getTime()))/(8.64E07);
					
				try {
					fy18List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY19
			if (dayStamp.compareTo(fy19Start) >= 0  &&  dayStamp.compareTo(fy19Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy19Start.getTime()))/(8.64E07);
					
				try {
					fy19List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY20
			if (dayStamp.compareTo(fy20Start) >= 0  &&  dayStamp.compareTo(fy20Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy20Start.getTime()))/(8.64E07);
					
				try {
					fy20List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY21
			if (dayStamp.compareTo(fy21Start) >= 0  &&  dayStamp.compareTo(fy21Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy21Start.getTime()))/(8.64E07);
					
				try {
					fy21List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Check if in FY22
			if (dayStamp.compareTo(fy22Start) >= 0  &&  dayStamp.compareTo(fy22Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy22Start.getTime()))/(8.64E07);
					
				try {
					fy22List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			// Check if in FY23
			if (dayStamp.compareTo(fy23Start) >= 0  &&  dayStamp.compareTo(fy23Stop) < 0) {
				datm2  = (((dayStamp.getTime()) - fy23Start.getTime()))/(8.64E07);
					
				try {
					fy23List.add(datm2, testHour / 1000.0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		
		// The order of addition sets the series indices: FY23 is index 0 and FY05 is index 18. The
		// setSeriesPaint indices below depend on this order, so a new year must shift every one of
		// them.
		XYSeriesCollection dataSet = new XYSeriesCollection(fy23List);
		dataSet.addSeries(fy22List);
		dataSet.addSeries(fy21List);
		dataSet.addSeries(fy20List);
		dataSet.addSeries(fy19List);
		dataSet.addSeries(fy18List);
		dataSet.addSeries(fy17List); 
		dataSet.addSeries(fy16List); 
		dataSet.addSeries(fy15List);
		dataSet.addSeries(fy14List); 
		dataSet.addSeries(fy13List); 
		dataSet.addSeries(fy12List);
		dataSet.addSeries(fy11List); 
		dataSet.addSeries(fy10List); 
		dataSet.addSeries(fy09List);
		dataSet.addSeries(fy08List); 
		dataSet.addSeries(fy07List);  
		dataSet.addSeries(fy06List); 
		dataSet.addSeries(fy05List); 

		

		// The label is only correct if each fyXXStart is set to October 1 of that year.
		NumberAxis timeAxis = new NumberAxis("Days since October 1 ");
		NumberAxis hourAxis = new NumberAxis("Peak Hour (kW)");

		XYPlot dailyPlot = new XYPlot(dataSet,timeAxis,hourAxis,null);
		
		dailyPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
		// Index 18 is FY05 and index 17 is FY06. These two use stock colours because the class has
		// no fields for them.
		dailyPlot.getRenderer().setSeriesPaint(18, Color.darkGray);
		dailyPlot.getRenderer().setSeriesPaint(17, Color.magenta);
		dailyPlot.getRenderer().setSeriesPaint(16, fy07color);
		dailyPlot.getRenderer().setSeriesPaint(15, fy08color);
		dailyPlot.getRenderer().setSeriesPaint(14, fy09color);
		dailyPlot.getRenderer().setSeriesPaint(13, fy10color);
		dailyPlot.getRenderer().setSeriesPaint(12, fy11color);
		dailyPlot.getRenderer().setSeriesPaint(11, fy12color);
		dailyPlot.getRenderer().setSeriesPaint(10, fy13color);
		dailyPlot.getRenderer().setSeriesPaint(9, fy14color);
		dailyPlot.getRenderer().setSeriesPaint(8, fy15color);
		dailyPlot.getRenderer().setSeriesPaint(7, fy16color);
		dailyPlot.getRenderer().setSeriesPaint(6, fy17color);
		dailyPlot.getRenderer().setSeriesPaint(5, fy18color);
		dailyPlot.getRenderer().setSeriesPaint(4, fy19color);
		dailyPlot.getRenderer().setSeriesPaint(3, fy20color);
		dailyPlot.getRenderer().setSeriesPaint(2, fy21color);
		dailyPlot.getRenderer().setSeriesPaint(1, fy22color);
		dailyPlot.getRenderer().setSeriesPaint(0, fy23color);

		// Both chart types start the y axis at zero.
		hourAxis.setLowerBound(0.0);

		DecimalFormat df = new DecimalFormat("####.0;-####.0");
		
		// Create title string 
		chartTitle = "Peak Power (Hour) to ";
		if (1 == chartType) {    // For NuMI/NOvA Plot
			// maxHour uses the same scale as the plotted points. If nothing was plotted, this
			// shows -1.0/1000 rounded to one decimal.
			String intensity = df.format((maxHour/1000.0));
			chartTitle = chartTitle + "NuMI " + intensity + " kW";	
		} else if (2 == chartType) {   // Antiprotons
			chartTitle = chartTitle + "Pbar";
			// Only the Pbar plot gets a fixed ceiling. The NuMI plot's upper bound is left to
			// automatic range.
			hourAxis.setUpperBound(20.0);
		}
		

		// The final true turns on the legend, which lists the years in series index order, newest
		// first.
		JFreeChart pHrChart = new JFreeChart(chartTitle, JFreeChart.DEFAULT_TITLE_FONT, dailyPlot, true);

		try {
			//Open and write graph to each file
			for (int j=0; j < sName.length; j++) {
				File gc = new File(sName[j]);
				// Each file gets the same 600 by 400 image of the same chart.
				ChartUtilities.writeChartAsPNG(new FileOutputStream(gc), pHrChart, 600, 400);
			}
		} catch (Exception e){
			e.printStackTrace();    
			return -1;
		}
		// 0 is returned even when no day fell in any range.
		return 0;
	}
	
}
