package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds a scatter chart of best-hour values per day, with one series per fiscal year plotted
 * against days since that year's start, and writes it as PNG.
 */
public class FixedTargetPlots {
	
		/*
		 * Variables for the NuMI number of days to plot, the days entered
		 * and the best hour of each day.
		 */
		private int nDays;
		private Date[] daysEntered;
		/**
		 * nbestHour[i] is the value for daysEntered[i], so the two arrays grow together.
		 */
		private double[] nbestHour;
		
		/*
		 * Variables for the Pbar number of days to plot, the days entered
		 * and the best hour of each day.
		 */
		private int sDays;
		private Date[] sdaysEntered;
		/**
		 * sBestHour[i] is the value for sdaysEntered[i].
		 */
		private double[] sBestHour;
		
		/*
		 * The date of the beginning and end of each fiscal year.
		 */
		private Date fy05Start;
		/**
		 * The stop date is exclusive, so it can equal the next year's start without counting a day
		 * twice.
		 */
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
		
		/*
		 * Colors for the fiscal year series
		 */
		private Color fy07color = new Color (150, 75, 75);
		private Color fy08color = new Color (230, 150, 15);
		private Color fy09color = new Color (126, 0, 252);
		private Color fy10color = new Color (128, 0, 0);
		private Color fy11color = new Color (102, 102, 102);
		private Color fy12color = new Color (14, 254, 20);
		private Color fy13color = new Color (241, 41, 20);
		private Color fy14color = new Color (41, 21, 240);		
		private Color fy15color = new Color (5, 144, 32);
		private Color fy16color = new Color (19, 19, 19);	
		private Color fy17color = new Color (255, 133, 255);
		private Color fy18color = new Color (150, 81, 23);
		private Color fy19color = new Color (174, 174, 174);
		private Color fy20color = new Color (142, 250, 0);
		private Color fy21color = new Color (255, 0, 27);
		private Color fy22color = new Color (4, 4, 243);
		private Color fy23color = new Color (41, 123, 27);
		
		/*
		 * Function used to create the daily best hour chart with one series per fiscal year
		 */
		public int createDailyBestHourYearChart(int chartType, String[] fileNames){
			
			//create the formatting objects
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			SimpleDateFormat localformatter = new SimpleDateFormat("MM/dd/yy");
	
			//create the collection used to store all the series
			XYSeriesCollection collection;
		
			//creates the series objects, starting at fy05.
			XYSeries fy05Series = new XYSeries("Fiscal Year 05");
			XYSeries fy06Series = new XYSeries("Fiscal Year 06");
			XYSeries fy07Series = new XYSeries("Fiscal Year 07");
			XYSeries fy08Series = new XYSeries("Fiscal Year 08");
			XYSeries fy09Series = new XYSeries("Fiscal Year 09");
			XYSeries fy10Series = new XYSeries("Fiscal Year 10");
			XYSeries fy11Series = new XYSeries("Fiscal Year 11");
			XYSeries fy12Series = new XYSeries("Fiscal Year 12");
			XYSeries fy13Series = new XYSeries("Fiscal Year 13");
			XYSeries fy14Series = new XYSeries("Fiscal Year 14");
			XYSeries fy15Series = new XYSeries("Fiscal Year 15");
			XYSeries fy16Series = new XYSeries("Fiscal Year 16");
			XYSeries fy17Series = new XYSeries("Fiscal Year 17");
			XYSeries fy18Series = new XYSeries("Fiscal Year 18");
			XYSeries fy19Series = new XYSeries("Fiscal Year 19");
			XYSeries fy20Series = new XYSeries("Fiscal Year 20");
			XYSeries fy21Series = new XYSeries("Fiscal Year 21");
			XYSeries fy22Series = new XYSeries("Fiscal Year 22");
			XYSeries fy23Series = new XYSeries("Fiscal Year 23");

			// temporary container for the max day
			int maxDay = sDays;
			
			/*
			 * The user can select NuMI or Pbar to plot so pick the correct max
			 * that we need to plot
			 */
			if(1 == chartType)
				maxDay = nDays;
			
		
			//loop over the days entered, starting at index 1.
			for(int i = 1; i < maxDay; i++){

				//temporary container for the days intensity
				double di = 0.0;
				
				//temporary container for the day entered
				Date day = new Date();
				
				/*
				 * The user can select Pbar or NuMI to plot so choose the correct
				 * arrays from which to get the data
				 */
				if(1 == chartType){
					// Entries i of daysEntered and nbestHour describe the same day, and both
					// arrays must hold at least nDays entries. Entry 0 is never plotted because
					// the loop starts at 1.
					di = nbestHour[i];
					day = daysEntered[i];
				}
				else if(2 == chartType){
					// The Pbar arrays must likewise hold at least sDays entries, pairing by index.
					// For any chartType other than 1 or 2, day stays the current time and di stays
					// 0.0, and the loop runs sDays - 1 times.
					di = sBestHour[i];
					day = sdaysEntered[i];
				}
				
				
				//add to FY05
				if(day.compareTo(fy05Start) >= 0 && day.compareTo(fy05Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy05Start.getTime()) / (1000.0*60.0*60.0*24);
					
					// A failure here is only printed, and the loop goes on to the next year's
					// range and the next day.
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy05Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}
				
				//add to FY06
				if(day.compareTo(fy06Start) >= 0 && day.compareTo(fy06Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy06Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy06Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}
				
				//add to FY07
				if(day.compareTo(fy07Start) >= 0 && day.compareTo(fy07Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy07Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy07Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}
				
				//add to FY08
				if(day.compareTo(fy08Start) >= 0 && day.compareTo(fy08Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy08Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy08Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY09
				if(day.compareTo(fy09Start) >= 0 && day.compareTo(fy09Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy09Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy09Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY10
				if(day.compareTo(fy10Start) >= 0 && day.compareTo(fy10Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy10Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy10Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY11
				if(day.compareTo(fy11Start) >= 0 && day.compareTo(fy11Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy11Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy11Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY12
				if(day.compareTo(fy12Start) >= 0 && day.compareTo(fy12Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy12Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy12Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY13
				if(day.compareTo(fy13Start) >= 0 && day.compareTo(fy13Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy13Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy13Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY14
				if(day.compareTo(fy14Start) >= 0 && day.compareTo(fy14Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy14Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy14Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY15
				if(day.compareTo(fy15Start) >= 0 && day.compareTo(fy15Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy15Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy15Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY16
				if(day.compareTo(fy16Start) >= 0 && day.compareTo(fy16Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy16Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy16Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY17
				if(day.compareTo(fy17Start) >= 0 && day.compareTo(fy17Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy17Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy17Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY18
				if(day.compareTo(fy18Start) >= 0 && day.compareTo(fy18Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy18Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy18Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY19
				if(day.compareTo(fy19Start) >= 0 && day.compareTo(fy19Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy19Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy19Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY20
				if(day.compareTo(fy20Start) >= 0 && day.compareTo(fy20Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy20Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy20Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY21
				if(day.compareTo(fy21Start) >= 0 && day.compareTo(fy21Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy21Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy21Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

				//add to FY22
				if(day.compareTo(fy22Start) >= 0 && day.compareTo(fy22Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy22Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy22Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}


				//add to FY23
				if(day.compareTo(fy23Start) >= 0 && day.compareTo(fy23Stop) < 0){
					
					//find the number of days since the start of the fiscal year, our x value
					double daysSince = (day.getTime() - fy23Start.getTime()) / (1000.0*60.0*60.0*24);
					
					try{
						//add our (x, y) value to the series.  Divide by 1000 to make it 1e15
						fy23Series.add(daysSince, di/1000.0);
					}
					catch(Exception e){e.printStackTrace();}

				}

			}
					
			//create the collection that holds all the series
			collection = new XYSeriesCollection(fy23Series);
			// The order of these calls sets each series index: Fiscal Year 23 is index 0 and each
			// older year is one higher, up to Fiscal Year 05 at 18. The paint indices below rely
			// on this order, so adding a year means shifting every one of them.
			collection.addSeries(fy22Series);
			collection.addSeries(fy21Series);
			collection.addSeries(fy20Series);
			collection.addSeries(fy19Series);
			collection.addSeries(fy18Series);
			collection.addSeries(fy17Series);
			collection.addSeries(fy16Series);
			collection.addSeries(fy15Series);
			collection.addSeries(fy14Series);
			collection.addSeries(fy13Series);
			collection.addSeries(fy12Series);
			collection.addSeries(fy11Series);
			collection.addSeries(fy10Series);
			collection.addSeries(fy09Series);
			collection.addSeries(fy08Series);
			collection.addSeries(fy07Series);
			collection.addSeries(fy06Series);
			collection.addSeries(fy05Series);
						
			//create the axis
			NumberAxis xAxis = new NumberAxis("Days since October 1 ");
			// The y values are the stored best-hour values divided by 1000.
			NumberAxis yAxis = new NumberAxis("Best Protons in an Hour (1e15)");
			
			//create the plot
			XYPlot plot = new XYPlot(collection, xAxis, yAxis, null);
			
			//create a shapes only renderer
			XYItemRenderer xyItemRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator());

			// The collection holds the series in reverse year order, so index 18 is Fiscal Year 05
			// and index 17 is Fiscal Year 06; these two take fixed colors because no color fields
			// exist for them.
			xyItemRenderer.setSeriesPaint(18, Color.darkGray);
			
	        plot.setRenderer(xyItemRenderer);
	        // Index n here is Fiscal Year (23 - n), so index 16 is Fiscal Year 07 and index 0 is
	        // Fiscal Year 23.
	        plot.getRenderer().setSeriesPaint(17, Color.magenta);
	        plot.getRenderer().setSeriesPaint(16, fy07color);
	        plot.getRenderer().setSeriesPaint(15, fy08color);
	        plot.getRenderer().setSeriesPaint(14, fy09color);
	        plot.getRenderer().setSeriesPaint(13, fy10color);
	        plot.getRenderer().setSeriesPaint(12, fy11color);
	        plot.getRenderer().setSeriesPaint(11, fy12color);
	        plot.getRenderer().setSeriesPaint(10, fy13color);
	        plot.getRenderer().setSeriesPaint(9, fy14color);
	        plot.getRenderer().setSeriesPaint(8, fy15color);
	        plot.getRenderer().setSeriesPaint(7, fy16color);
	        plot.getRenderer().setSeriesPaint(6, fy17color);
	        plot.getRenderer().setSeriesPaint(5, fy18color);
	        plot.getRenderer().setSeriesPaint(4, fy19color);
	        plot.getRenderer().setSeriesPaint(3, fy20color);
	        plot.getRenderer().setSeriesPaint(2, fy21color);
	        plot.getRenderer().setSeriesPaint(1, fy22color);
	        plot.getRenderer().setSeriesPaint(0, fy23color);
	        
	        
	        
	        
			// Fixed bounds keep the scale the same from one run to the next. Values above the
			// upper bound fall outside the visible plot.
			yAxis.setLowerBound(0.0);

			String title = "Best Protons in an Hour to ";
			if(1 == chartType){
				title += "NuMI";
				// NuMI values are shown from 0 to 200, in units of 1e15.
				yAxis.setUpperBound(200.0);
			}
			else if(2 == chartType){
				title += "Pbar";
				// Pbar values are shown from 0 to 30. For any other chartType the title has no
				// target name and only the lower bound is fixed.
				yAxis.setUpperBound(30.0);
			}
			
			//create the chart - set it to true for a legend
	        JFreeChart chart = new JFreeChart(title,  JFreeChart.DEFAULT_TITLE_FONT, plot, true);

			try {
				
				//create a File for the image
				for(int i = 0; i < fileNames.length; i++){
					// The same chart goes to every name in the list, and an existing file with
					// that name is overwritten. An empty list writes nothing and still returns 0.
					File imageFile = new File(fileNames[i]);

					//create the output stream
					FileOutputStream fos = new FileOutputStream(imageFile);
					
					//write the plot as a PNG 
					try {
						// Every image is 600 by 400 pixels.
						ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
					}
					finally {
						// The stream is closed even when the write throws, and the exception then
						// reaches the outer catch.
						fos.close();
					}
				}
			}
			catch(Exception e){
				// The first failed file stops the loop, so the remaining names are not written.
				// Files written before it stay on disk.
				e.printStackTrace();
				return -1;
			}
					
			// 0 means every file was written, and -1 means a file could not be opened or written.
			return 0;
		}
		
}
