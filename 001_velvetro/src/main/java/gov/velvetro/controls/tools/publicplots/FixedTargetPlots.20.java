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
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
* Creates Plots that fixed target reports to the Public
*/

public class FixedTargetPlots {

	// note that protons are recorded in units of E12 in files
	// so a value of 1.0 means 1.0E12 protons

	// Pbar beam access variables
	private Date sdaysEntered[];
 	/**
 	 * This array is index-aligned with sdaysEntered and holds values in units of 1E12 protons.
 	 * sDays is the count of entries the chart loop reads.
 	 */
 	private double sprotons[];
	private int sDays;
	
	// MiniBooNE Beam access variables
	private Date mBdaysEntered[];
	/**
	 * This array is index-aligned with mBdaysEntered and holds daily values in units of 1E12
	 * protons. mBnDays bounds the chart loop.
	 */
	private double[] mBprotons;
	private int mBnDays;

	/**
	 * Each row has 53 slots, one per week, so a year that touches a 53rd week still fits.
	 */
	private double baseIntWeekProt[][] = new double[nYearsInArrays][53];
	
	private String[][] mBdesignDate = new String[nYearsInArrays][53];
	private double[][] mBdesProtPerHour = new double[nYearsInArrays][53];
	private double[][] mBbaseProtPerHour = new double[nYearsInArrays][53];		

	/** These date objects are used to sort entries into fiscal years
	  * and to measure days from the start of each year.
	  */
	  
	private Date fy03Start;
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

  	/**
  	 * The per-year colours are shared by both charts, so a given fiscal year is drawn in the same
  	 * colour on each.
  	 */
  	private Color fy07color = new Color(150,75,75);
  	private Color fy08color = new Color(230,150,15);
  	private Color fy09color = new Color(126, 0,252);
  	private Color fy10color = new Color(128, 0, 0);
  	private Color fy11color = new Color(102,102,102);
  	private Color fy12color = new Color( 14,254, 20);
	private Color fy13color = new Color(241, 41, 20);
	private Color fy14color = new Color( 41, 21,240);
	private Color fy15color = new Color(  5,144, 32);
	private Color fy16color = new Color( 19, 19, 19);
	private Color fy17color = new Color(255,133,255);
	private Color fy18color = new Color(150, 81, 23);
	private Color fy19color = new Color(174,174,174);
	private Color fy20color = new Color(142,250,  0);
	private Color fy21color = new Color(255,  0, 27);
	private Color fy22color = new Color(  4,  4,243);
	private Color fy23color = new Color( 41,123, 27);


	/**
	* 
	* create chart from MiniBooNE Beam Delivery
    *
    * @param signs : String[] - contains paths of files to write image
	* @return int  : status code
    */
    public int createDailyBeamToMBooneChart(String[] signs) {

    	// local variables
    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        // With the two-digit "yy" pattern, SimpleDateFormat places the year within 80 years before
        // and 20 years after the moment this formatter was created.
        SimpleDateFormat shortSdf = new SimpleDateFormat("MM/dd/yy");
               	
    	// create a series per fiscal year to hold beam day data       
		XYSeries fy03Series  	= new XYSeries("Fiscal Year 03");
		XYSeries fy04Series  	= new XYSeries("Fiscal Year 04");
    	XYSeries fy05Series  	= new XYSeries("Fiscal Year 05");
    	XYSeries fy06Series  	= new XYSeries("Fiscal Year 06");
		XYSeries fy07Series  	= new XYSeries("Fiscal Year 07");
		XYSeries fy08Series  	= new XYSeries("Fiscal Year 08");
		XYSeries fy09Series  	= new XYSeries("Fiscal Year 09");
		XYSeries fy10Series  	= new XYSeries("Fiscal Year 10");
		XYSeries fy11Series  	= new XYSeries("Fiscal Year 11");
		XYSeries fy12Series  	= new XYSeries("Fiscal Year 12");
		XYSeries fy13Series  	= new XYSeries("Fiscal Year 13");
		XYSeries fy14Series  	= new XYSeries("Fiscal Year 14");
		XYSeries fy15Series  	= new XYSeries("Fiscal Year 15");
		XYSeries fy16Series  	= new XYSeries("Fiscal Year 16");
		XYSeries fy17Series  	= new XYSeries("Fiscal Year 17");
		XYSeries fy18Series  	= new XYSeries("Fiscal Year 18");
		XYSeries fy19Series  	= new XYSeries("Fiscal Year 19");
		XYSeries fy20Series  	= new XYSeries("Fiscal Year 20");
		XYSeries fy21Series  	= new XYSeries("Fiscal Year 21");
		XYSeries fy22Series  	= new XYSeries("Fiscal Year 22");
		XYSeries fy23Series  	= new XYSeries("Fiscal Year 23");
		XYSeries designSeries	= new XYSeries("Design");
		XYSeries baseSeries		= new XYSeries("Base");
		
		Date beamDayEntered;
		Date designDay;
		Date now;
		Date nowPlusWeek;
		double beamUsage;
		double beamHours;
        
        // cycle through each day entered and add data to the plot
        // x values are days since the start of the fiscal year (8.64e7 ms per day),
        // y values are average protons per hour
        for (int day=1; day < mBnDays; day++) {

        	// The loop starts at 1, so index 0 is never plotted. mBnDays must not exceed the
        	// length of mBdaysEntered or mBprotons.
        	beamDayEntered = mBdaysEntered[day];

			// Each year range is [start, stop): a date equal to the stop date is not in this year.
			// The ifs are independent, so a date inside overlapping ranges would be added to every
			// matching series.
			if (beamDayEntered.compareTo(fy03Start) >= 0 &&
			    beamDayEntered.compareTo(fy03Stop)  <  0) {
			    
				// Elapsed milliseconds divided by 8.64e7 give days. For example, noon ten days
				// after the start gives 8.64e8 + 4.32e7 ms, which is 10.5.
				beamHours = (beamDayEntered.getTime() - fy03Start.getTime()) / 8.64e7;
				// The file values are in units of 1E12, so dividing by 1e3 gives units of 1E15.
				// For example, 2400.0 becomes 2.4, and the /24 below plots 0.1 per hour.
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				// A failure adding one day is printed and the loop moves on to the next day.
				try {
					fy03Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy04Start) >= 0 &&
			    beamDayEntered.compareTo(fy04Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy04Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy04Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy05Start) >= 0 &&
			    beamDayEntered.compareTo(fy05Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime()-fy05Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy05Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy06Start) >= 0 &&
			    beamDayEntered.compareTo(fy06Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy06Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy06Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy07Start) >= 0 &&
			    beamDayEntered.compareTo(fy07Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy07Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy07Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy08Start) >= 0 &&
			    beamDayEntered.compareTo(fy08Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime()- fy08Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy08Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy09Start) >= 0 &&
			    beamDayEntered.compareTo(fy09Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy09Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy09Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy10Start) >= 0 &&
			    beamDayEntered.compareTo(fy10Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime()- fy10Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy10Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy11Start) >= 0 &&
			    beamDayEntered.compareTo(fy11Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy11Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy11Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy12Start) >= 0 &&
			    beamDayEntered.compareTo(fy12Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy12Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy12Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy13Start) >= 0 &&
			    beamDayEntered.compareTo(fy13Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy13Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy13Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy14Start) >= 0 &&
			    beamDayEntered.compareTo(fy14Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy14Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy14Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy15Start) >= 0 &&
			    beamDayEntered.compareTo(fy15Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy15Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy15Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy16Start) >= 0 &&
			    beamDayEntered.compareTo(fy16Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy16Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy16Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy17Start) >= 0 &&
			    beamDayEntered.compareTo(fy17Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy17Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy17Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy18Start) >= 0 &&
			    beamDayEntered.compareTo(fy18Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy18Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy18Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy19Start) >= 0 &&
			    beamDayEntered.compareTo(fy19Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy19Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy19Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy20Start) >= 0 &&
			    beamDayEntered.compareTo(fy20Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy20Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy20Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy21Start) >= 0 &&
			    beamDayEntered.compareTo(fy21Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy21Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy21Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy22Start) >= 0 &&
			    beamDayEntered.compareTo(fy22Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy22Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy22Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (beamDayEntered.compareTo(fy23Start) >= 0 &&
			    beamDayEntered.compareTo(fy23Stop)  <  0) {
			    
				beamHours = (beamDayEntered.getTime() - fy23Start.getTime()) / 8.64e7;
				beamUsage = mBprotons[day] / 1.0e3;	// protons in units of 1E15
	
				try {
					fy23Series.add(beamHours, (beamUsage/24.0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
        
		// plot design and base values for this year week by week at their expected times
		int weeksPerYear = baseIntWeekProt[1].length;
		for (int i = 0; i < weeksPerYear; i++) {
										
			try {
				// Each entry must parse as MM/dd/yy. A null or unparsable entry throws, and that
				// week gets neither a design nor a base point.
				designDay = shortSdf.parse(mBdesignDate[18][i]);
				now = new Date();
				nowPlusWeek = new Date(now.getTime() + 604800000L);	// one week later
				
				// Design and base x values are measured from fy23Start, so they line up with the
				// FY23 curve. Row 18 of each per-week array is the one paired with that origin.
				beamHours = (designDay.getTime()-fy23Start.getTime()) / 8.64e7;
				// Divided by 1e3 but not by 24, unlike the daily points, so these values are
				// plotted directly as protons per hour in units of 1e15.
				designSeries.add(beamHours, (mBdesProtPerHour[18][i]/1.0e3));
				baseSeries.add(beamHours, (mBbaseProtPerHour[18][i]/1.0e3));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
            
        // add series to collection for plot
		XYSeriesCollection xySeriesCollection = new XYSeriesCollection(fy23Series);	
		XYSeriesCollection xyDesignCollection = new XYSeriesCollection(designSeries);	
		xyDesignCollection.addSeries(baseSeries);
		
		xySeriesCollection.addSeries(fy22Series);
		xySeriesCollection.addSeries(fy21Series);
		xySeriesCollection.addSeries(fy20Series);
		xySeriesCollection.addSeries(fy19Series);
		xySeriesCollection.addSeries(fy18Series);
		xySeriesCollection.addSeries(fy17Series);
		xySeriesCollection.addSeries(fy16Series);
		xySeriesCollection.addSeries(fy15Series);
		xySeriesCollection.addSeries(fy14Series);
		xySeriesCollection.addSeries(fy13Series);
		xySeriesCollection.addSeries(fy12Series);
		xySeriesCollection.addSeries(fy11Series);
		xySeriesCollection.addSeries(fy10Series);
		xySeriesCollection.addSeries(fy09Series);
		xySeriesCollection.addSeries(fy08Series);
		xySeriesCollection.addSeries(fy07Series);
		xySeriesCollection.addSeries(fy06Series);
		xySeriesCollection.addSeries(fy05Series);
		xySeriesCollection.addSeries(fy04Series);
		xySeriesCollection.addSeries(fy03Series);
		
        // create axes for plot
        NumberAxis domainAxis = new NumberAxis("Days since October 1 ");
        NumberAxis valueAxis  = new NumberAxis("Average Protons per Hour (1e15)");

        // create renderer
        XYPlot xyPlot = new XYPlot(xySeriesCollection, domainAxis, valueAxis, null);
        xyPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
           
		// Series indices follow the order the years were added: fy23 is 0 and fy03 is 20. So 20
		// colours FY03, 19 colours FY04, 18 colours FY05 and 17 colours FY06. Reordering the
		// addSeries calls changes which year gets which colour.
		xyPlot.getRenderer().setSeriesPaint(20, Color.blue);       
		xyPlot.getRenderer().setSeriesPaint(19, Color.red);       
		xyPlot.getRenderer().setSeriesPaint(18, Color.darkGray);       
		xyPlot.getRenderer().setSeriesPaint(17, Color.magenta);
		
		xyPlot.getRenderer().setSeriesPaint(16, fy07color);       
		xyPlot.getRenderer().setSeriesPaint(15, fy08color);       
		xyPlot.getRenderer().setSeriesPaint(14, fy09color);       
		xyPlot.getRenderer().setSeriesPaint(13, fy10color);       
		xyPlot.getRenderer().setSeriesPaint(12, fy11color);       
		xyPlot.getRenderer().setSeriesPaint(11, fy12color);       
		xyPlot.getRenderer().setSeriesPaint(10, fy13color);       
		xyPlot.getRenderer().setSeriesPaint( 9, fy14color);       
		xyPlot.getRenderer().setSeriesPaint( 8, fy15color);       
		xyPlot.getRenderer().setSeriesPaint( 7, fy16color);       
		xyPlot.getRenderer().setSeriesPaint( 6, fy17color);       
		xyPlot.getRenderer().setSeriesPaint( 5, fy18color);       
		xyPlot.getRenderer().setSeriesPaint( 4, fy19color);       
		xyPlot.getRenderer().setSeriesPaint( 3, fy20color);       
		xyPlot.getRenderer().setSeriesPaint( 2, fy21color);       
		xyPlot.getRenderer().setSeriesPaint( 1, fy22color);       
		xyPlot.getRenderer().setSeriesPaint( 0, fy23color);       

		XYItemRenderer ren = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());

        Color c;
		c = Color.red;
		// Within the design collection, series 0 is "Design" (red) and series 1 is "Base" (blue),
		// because of the order they were put in the collection.
		ren.setSeriesPaint(0, c);
		
		c = Color.blue;
		
		ren.setSeriesPaint(1, c);
		// Dataset 1 is drawn by renderer 1. The design and base points get shape markers, while
		// the fiscal-year lines in dataset 0 keep the line renderer.
		xyPlot.setDataset(1, xyDesignCollection);
		xyPlot.setRenderer(1, ren);	
   
           
        // The final argument turns on the legend that lists each fiscal year and the design and
        // base series.
        JFreeChart b2nBeamDelivery =
            new JFreeChart("Average Protons/Hour to Booster Neutrino Beam",
                           JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);  
               
        // write the data plot to a file in PNG format           
        try {
        
        	File plotFile;        	
        	// Each path gets its own PNG. The first failure returns -1 and skips the remaining
        	// paths, while files already written are left in place. An empty array writes nothing
        	// and returns 0.
        	for (int iSign=0; iSign < signs.length; iSign++) {
                plotFile = new File(signs[iSign]);
                // Closed in the finally block so the stream is released even when writing the
                // chart throws.
                FileOutputStream fos = new FileOutputStream(plotFile);	
                try {
                	// The image is written at 600 by 400 pixels.
                	ChartUtilities.writeChartAsPNG(fos, b2nBeamDelivery, 600, 400);	
                } finally {
                	fos.close();
                }
        	}
			// 0 means every path was written.
			return 0;
        } catch (Exception e) {
			e.printStackTrace();
			return -1;
        }
    }
    
	
	/**
	* 
	* create chart of integrated beam to Pbar
    *
    * @param signs : String[] - contains paths of files to write image
	* @return int  : status code
    */
    public int createIntegratedBeamToPbarChart(String[] signs) {

    	// local variables
    	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat shortSdf = new SimpleDateFormat("MM/dd/yy");  	

    	// create a time-series to hold accumulated data       
		TimeSeries fy05Series  = new TimeSeries("Fiscal Year 05", Second.class);
    	TimeSeries fy06Series  = new TimeSeries("Fiscal Year 06",  Second.class);
		TimeSeries fy07Series  = new TimeSeries("Fiscal Year 07",  Second.class);
		TimeSeries fy08Series  = new TimeSeries("Fiscal Year 08",  Second.class);
		TimeSeries fy09Series  = new TimeSeries("Fiscal Year 09",  Second.class);
		TimeSeries fy10Series  = new TimeSeries("Fiscal Year 10",  Second.class);
		TimeSeries fy11Series  = new TimeSeries("Fiscal Year 11",  Second.class);
		TimeSeries fy12Series  = new TimeSeries("Fiscal Year 12",  Second.class);
		Date date;
		
		// Because the total is never reset, each fiscal-year curve starts where the previous one
		// ended. For example, if FY05 ends at 2.0 (2.0e18), FY06's first point is 2.0 plus that
		// day's protons.
		double runningTotal = 0.;
		
              	
        // cycle through each day entered and add data to time series plot;
        // the running total is carried across fiscal years
        
        for (int day=1; day < sDays; day++) {

			// The loop starts at 1, so index 0 of sdaysEntered and sprotons is never read. sDays
			// must not exceed either array's length.
			date = sdaysEntered[day];

			if (date.compareTo(fy05Start) >= 0 &&
			    date.compareTo(fy05Stop)  <  0) {
			    
				// Only dates inside one of the year ranges add to the total. Entries outside every
				// range are skipped entirely.
				runningTotal += sprotons[day];
	
				try {
					// Second(date) truncates to the second. A second entry in the same second
					// makes TimeSeries.add throw. That exception is caught and printed, but
					// runningTotal has already counted the day.
					fy05Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy06Start) >= 0 &&
			    date.compareTo(fy06Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy06Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy07Start) >= 0 &&
			    date.compareTo(fy07Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy07Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy08Start) >= 0 &&
			    date.compareTo(fy08Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy08Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy09Start) >= 0 &&
			    date.compareTo(fy09Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy09Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy10Start) >= 0 &&
			    date.compareTo(fy10Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy10Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy11Start) >= 0 &&
			    date.compareTo(fy11Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy11Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (date.compareTo(fy12Start) >= 0 &&
			    date.compareTo(fy12Stop)  <  0) {
			    
				runningTotal += sprotons[day];
	
				try {
					fy11Series.add(new Second(date), runningTotal/1.0e6);	// units of 1e18
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
            
        // add TimeSeries to collection for plot
		TimeSeriesCollection timeSeriesCollection = new TimeSeriesCollection(fy11Series);	
		timeSeriesCollection.addSeries(fy10Series);	
		timeSeriesCollection.addSeries(fy09Series);	
		timeSeriesCollection.addSeries(fy08Series);	
		timeSeriesCollection.addSeries(fy07Series);	
		timeSeriesCollection.addSeries(fy06Series);	
		timeSeriesCollection.addSeries(fy05Series);	
		
        // create axes for plot
	    DateAxis dateAxis = new DateAxis(" ");

        NumberAxis valueAxis  = new NumberAxis("Integrated Protons (1e18)");

        // create renderer
        XYPlot xyPlot = new XYPlot(timeSeriesCollection, dateAxis, valueAxis, null);
        xyPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
  		
		// With fy11Series at index 0 and fy05Series at index 6, these paints colour FY05 dark
		// gray, FY06 magenta, and FY07 to FY11 with their shared per-year colours.
		xyPlot.getRenderer().setSeriesPaint( 6, Color.darkGray);       
		xyPlot.getRenderer().setSeriesPaint( 5, Color.magenta);       
		xyPlot.getRenderer().setSeriesPaint( 4, fy07color);       

		xyPlot.getRenderer().setSeriesPaint( 3, fy08color);       
		xyPlot.getRenderer().setSeriesPaint( 2, fy09color);       
		xyPlot.getRenderer().setSeriesPaint( 1, fy10color);       
		xyPlot.getRenderer().setSeriesPaint( 0, fy11color);       
           
        JFreeChart chart =
            new JFreeChart("Integrated Beam to Pbar",
                           JFreeChart.DEFAULT_TITLE_FONT, xyPlot, true);  
               
        // write the data plot to a file in PNG format     
 
        try {
        	File plotFile;        	
        	// Same contract as the daily chart: one PNG per path, -1 on the first failure, and
        	// earlier files remain.
        	for (int iSign=0; iSign < signs.length; iSign++) {
        		plotFile = new File(signs[iSign]);
            	FileOutputStream fos = new FileOutputStream(plotFile);	
            	try {
            		ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            	} finally {
            		fos.close();
            	}
        	}
			return 0;
        } catch (Exception e) {
			e.printStackTrace();
			return -1;
        }
    }
    
}
