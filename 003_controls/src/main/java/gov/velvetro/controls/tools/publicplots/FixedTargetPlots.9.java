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
 * Draws cumulative yearly proton totals from daily entries, along with weekly design and base
 * targets, and saves them as PNG images.
 */
public class FixedTargetPlots {		

	/**
	 * mBnDays bounds the scan of the parallel arrays mBdaysEntered and mBprotons. An entry's date
	 * and its proton count share the same index.
	 */
	private int mBnDays;
	private Date[] mBdaysEntered;
	private double mBprotons[];
	/**
	 * Each row holds 53 weekly entries; mBdesignDate, mBdesIntWeekProt and mBbaseIntWeekProt are
	 * indexed alike by row and week.
	 */
	private String mBdesignDate[][]= new String[nYearsInArrays][53];
	private double mBdesIntWeekProt[][]= new double[nYearsInArrays][53];
	private double mBbaseIntWeekProt[][]= new double[nYearsInArrays][53];

	
	/**
	 * Each fiscal year is the window from its Start up to, but not including, its Stop. fy24Start
	 * is also the origin of the design and base x values.
	 */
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
	private Date fy24Start;
	
	// Colors
	private java.awt.Color fy07color = new java.awt.Color(150,75,75);
	private java.awt.Color fy08color = new java.awt.Color(230,150,15);
	private java.awt.Color fy09color = new java.awt.Color(126,0,252);
	private java.awt.Color fy10color = new java.awt.Color(128,0,0);
	private java.awt.Color fy11color = new java.awt.Color(102,102,102);
	private java.awt.Color fy12color = new java.awt.Color(14,254,20);
	private java.awt.Color fy13color = new java.awt.Color(241,41,20);
	private java.awt.Color fy14color = new java.awt.Color(41,21,240);
	private java.awt.Color fy15color = new java.awt.Color(05,144,32);
	private java.awt.Color fy16color = new java.awt.Color(19,19,19);
	private java.awt.Color fy17color = new java.awt.Color(255,133,255);
	private java.awt.Color fy18color = new java.awt.Color(150,81,23);
	private java.awt.Color fy19color = new java.awt.Color(174,174,174);
	private java.awt.Color fy20color = new java.awt.Color(142,250,0);
	private java.awt.Color fy21color = new java.awt.Color(255,0,27);
	private java.awt.Color fy22color = new java.awt.Color(04,04,243);
	private java.awt.Color fy23color = new java.awt.Color(41,123,27);
	private java.awt.Color fy24color = new java.awt.Color(87,87,87);
	
	// Row of the design/base arrays that is plotted
	private static int whichYear = 19;
	
	/**
	 * Builds one chart of cumulative protons per fiscal year, with the design and base curves
	 * overlaid. Returns 0 when every path was written and -1 otherwise.
	 */
	public int createYearlyIntegratedBeamToMBoonChart(String[] chartPathname)
	{
		// Set up date time formatters
		SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yy");
		
			// Each series key appears as its legend label.
			XYSeries FY05Series = new XYSeries( "Fiscal Year 05");
			XYSeries FY06Series = new XYSeries("Fiscal Year 06"); 
			XYSeries FY07Series = new XYSeries("Fiscal Year 07");
			XYSeries FY08Series = new XYSeries("Fiscal Year 08");
			XYSeries FY09Series = new XYSeries("Fiscal Year 09");
			XYSeries FY10Series = new XYSeries("Fiscal Year 10");
			XYSeries FY11Series = new XYSeries("Fiscal Year 11");
			XYSeries FY12Series = new XYSeries("Fiscal Year 12");
			XYSeries FY13Series = new XYSeries("Fiscal Year 13");
			XYSeries FY14Series = new XYSeries("Fiscal Year 14");
			XYSeries FY15Series = new XYSeries("Fiscal Year 15");
			XYSeries FY16Series = new XYSeries("Fiscal Year 16");
			XYSeries FY17Series = new XYSeries("Fiscal Year 17");
			XYSeries FY18Series = new XYSeries("Fiscal Year 18");
			XYSeries FY19Series = new XYSeries("Fiscal Year 19");
			XYSeries FY20Series = new XYSeries("Fiscal Year 20");
			XYSeries FY21Series = new XYSeries("Fiscal Year 21");
			XYSeries FY22Series = new XYSeries("Fiscal Year 22");
			XYSeries FY23Series = new XYSeries("Fiscal Year 23");
			XYSeries FY24Series = new XYSeries("Fiscal Year 24");
			
			XYSeries DESSeries = new XYSeries("Design");
			XYSeries BasSeries = new XYSeries("Base");
			
			// FY2005 Loop to Get Values to fill Vector Series
			double pTot05 = 0;
			// Entries 1 to mBnDays-1 are read and index 0 never is. mBdaysEntered and mBprotons
			// must both hold at least mBnDays entries, and the dates must be ascending. The series
			// sorts points by x, but each y is a sum taken in array order.
			for (int i = 1; i < mBnDays; i++) {
				// The window is half-open: an entry equal to the start is included and one equal
				// to the stop is not. The same rule holds in every yearly loop.
				if(mBdaysEntered[i].compareTo(fy05Start) >= 0 && mBdaysEntered[i].compareTo(fy05Stop) < 0){
					// x is the fractional number of days since the year's start, in milliseconds
					// divided by 86,400,000. A reading 36 hours after the start plots at 1.5.
					double day05 = (mBdaysEntered[i].getTime() - fy05Start.getTime()) / 86400000.0;
					// The running total counts only entries inside this year's window, so each
					// fiscal year starts again from zero. It is added before the point, so if the
					// add fails the total still includes that day.
					pTot05 += mBprotons[i];
					// A failed add only prints a stack trace, so the remaining days of this year
					// are still plotted.
					try{
						// The y value is the running total divided by 1,000,000. If mBprotons
						// holds units of 1e12, this matches the axis in units of 1e18. For
						// example, totals of 1,500,000 and 1,000,000 plot as 2.5.
						FY05Series.add(day05, pTot05/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			// FY2006 Loop to Get Values to fill Vector Series
			double pTot06 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy06Start) >= 0 && mBdaysEntered[i].compareTo(fy06Stop) < 0){
					double day06 = (mBdaysEntered[i].getTime() - fy06Start.getTime()) / 86400000.0;
					pTot06 += mBprotons[i];
					try{
						FY06Series.add(day06, pTot06/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			// FY2007 Loop to Get Values to fill Vector Series
			double pTot07 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy07Start) >= 0 && mBdaysEntered[i].compareTo(fy07Stop) < 0){
					double day07 = (mBdaysEntered[i].getTime() - fy07Start.getTime()) / 86400000.0;
					pTot07 += mBprotons[i];
					try{
						FY07Series.add(day07, pTot07/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}			
			// FY2008 Loop to Get Values to fill Vector Series
			double pTot08 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy08Start) >= 0 && mBdaysEntered[i].compareTo(fy08Stop) < 0){
					double day08 = (mBdaysEntered[i].getTime() - fy08Start.getTime()) / 86400000.0;
					pTot08 += mBprotons[i];
					try{
						FY08Series.add(day08, pTot08/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			// FY2009 Loop to Get Values to fill Vector Series
			double pTot09 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy09Start) >= 0 && mBdaysEntered[i].compareTo(fy09Stop) < 0){
					double day09 = (mBdaysEntered[i].getTime() - fy09Start.getTime()) / 86400000.0;
					pTot09 += mBprotons[i];
					try{
						FY09Series.add(day09, pTot09/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			// FY2010 Loop to Get Values to fill Vector Series
			double pTot10 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy10Start) >= 0 && mBdaysEntered[i].compareTo(fy10Stop) < 0){
					double day10 = (mBdaysEntered[i].getTime() - fy10Start.getTime()) / 86400000.0;
					pTot10 += mBprotons[i];
					try{
						FY10Series.add(day10, pTot10/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			// FY2011 Loop to Get Values to fill Vector Series
			double pTot11 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy11Start) >= 0 && mBdaysEntered[i].compareTo(fy11Stop) < 0){
					double day11 = (mBdaysEntered[i].getTime() - fy11Start.getTime()) / (86400000.0);
					pTot11 += mBprotons[i];
					try{
						FY11Series.add(day11, pTot11/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			// FY2012 Loop to Get Values to fill Vector Series
			double pTot12 = 0;
			for (int i = 1; i < mBnDays; i++) {
				if(mBdaysEntered[i].compareTo(fy12Start) >= 0 && mBdaysEntered[i].compareTo(fy12Stop) < 0){
					double day12 = (mBdaysEntered[i].getTime() - fy12Start.getTime()) / (86400000.0);
					pTot12 += mBprotons[i];
					try{
						FY12Series.add(day12, pTot12/1000000);
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				
			}
			// FY2013 Loop to Get Values to fill Vector Series
      double pTot13 = 0;
      for (int i = 1; i < mBnDays; i++) {
        if(mBdaysEntered[i].compareTo(fy13Start) >= 0 && mBdaysEntered[i].compareTo(fy13Stop) < 0){
          double day13 = (mBdaysEntered[i].getTime() - fy13Start.getTime()) / (86400000.0);
          pTot13 += mBprotons[i];
          try{
            FY13Series.add(day13, pTot13/1000000);
          }
          catch(Exception e){
        	  e.printStackTrace();
          }
        }
        
      }
      // FY2014 Loop to Get Values to fill Vector Series
      double pTot14 = 0;
      for (int i = 1; i < mBnDays; i++) {
        if(mBdaysEntered[i].compareTo(fy14Start) >= 0 && mBdaysEntered[i].compareTo(fy14Stop) < 0){
          double day14 = (mBdaysEntered[i].getTime() - fy14Start.getTime()) / (86400000.0);
          pTot14 += mBprotons[i];
          try{
            FY14Series.add(day14, pTot14/1000000);
          }
          catch(Exception e){
        	  e.printStackTrace();
          }
        }
        
      }
      // FY2015 Loop to Get Values to fill Vector Series
      double pTot15 = 0;
      for (int i = 1; i < mBnDays; i++) {
        if(mBdaysEntered[i].compareTo(fy15Start) >= 0 && mBdaysEntered[i].compareTo(fy15Stop) < 0){
          double day15 = (mBdaysEntered[i].getTime() - fy15Start.getTime()) / (86400000.0);
          pTot15 += mBprotons[i];
          try{
            FY15Series.add(day15, pTot15/1000000);
          }
          catch(Exception e){
        	  e.printStackTrace();
          }
        }
      }
    // FY2016 Loop to Get Values to fill Vector Series
    double pTot16 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy16Start) >= 0 && mBdaysEntered[i].compareTo(fy16Stop) < 0){
        double day16 = (mBdaysEntered[i].getTime() - fy16Start.getTime()) / (86400000.0);
        pTot16 += mBprotons[i];
        try{
          FY16Series.add(day16, pTot16/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
   // FY2017 Loop to Get Values to fill Vector Series
    double pTot17 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy17Start) >= 0 && mBdaysEntered[i].compareTo(fy17Stop) < 0){
        double day17 = (mBdaysEntered[i].getTime() - fy17Start.getTime()) / (86400000.0);
        pTot17 += mBprotons[i];
        try{
          FY17Series.add(day17, pTot17/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
   // FY2018 Loop to Get Values to fill Vector Series
    double pTot18 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy18Start) >= 0 && mBdaysEntered[i].compareTo(fy18Stop) < 0){
        double day18 = (mBdaysEntered[i].getTime() - fy18Start.getTime()) / (86400000.0);
        pTot18 += mBprotons[i];
        try{
          FY18Series.add(day18, pTot18/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
       // FY2019 Loop to Get Values to fill Vector Series
    double pTot19 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy19Start) >= 0 && mBdaysEntered[i].compareTo(fy19Stop) < 0){
        double day19 = (mBdaysEntered[i].getTime() - fy19Start.getTime()) / (86400000.0);
        pTot19 += mBprotons[i];
        try{
          FY19Series.add(day19, pTot19/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }

          // FY2020 Loop to Get Values to fill Vector Series
    double pTot20 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy20Start) >= 0 && mBdaysEntered[i].compareTo(fy20Stop) < 0){
        double day20 = (mBdaysEntered[i].getTime() - fy20Start.getTime()) / (86400000.0);
        pTot20 += mBprotons[i];
        try{
          FY20Series.add(day20, pTot20/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
            // FY2021 Loop to Get Values to fill Vector Series
    double pTot21 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy21Start) >= 0 && mBdaysEntered[i].compareTo(fy21Stop) < 0){
        double day21 = (mBdaysEntered[i].getTime() - fy21Start.getTime()) / (86400000.0);
        pTot21 += mBprotons[i];
        try{
          FY21Series.add(day21, pTot21/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
              // FY2022 Loop to Get Values to fill Vector Series
    double pTot22 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy22Start) >= 0 && mBdaysEntered[i].compareTo(fy22Stop) < 0){
        double day22 = (mBdaysEntered[i].getTime() - fy22Start.getTime()) / (86400000.0);
        pTot22 += mBprotons[i];
        try{
          FY22Series.add(day22, pTot22/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
                  // FY2023 Loop to Get Values to fill Vector Series
    double pTot23 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy23Start) >= 0 && mBdaysEntered[i].compareTo(fy23Stop) < 0){
        double day23 = (mBdaysEntered[i].getTime() - fy23Start.getTime()) / (86400000.0);
        pTot23 += mBprotons[i];
        try{
          FY23Series.add(day23, pTot23/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
              // FY2024 Loop to Get Values to fill Vector Series
    double pTot24 = 0;
    for (int i = 1; i < mBnDays; i++) {
      if(mBdaysEntered[i].compareTo(fy24Start) >= 0 && mBdaysEntered[i].compareTo(fy23Stop) < 0){
        double day24 = (mBdaysEntered[i].getTime() - fy24Start.getTime()) / (86400000.0);
        pTot24 += mBprotons[i];
        try{
          FY24Series.add(day24, pTot24/1000000);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
      }
    }
				
			// Design Series plotting
			int size = mBbaseIntWeekProt[1].length;
	        // All 53 weekly columns of row whichYear are plotted. The size is taken from row 1,
	        // which has the same length as every other row.
	        for(int i=0; i < size; i++) 
	        { 
	        try{
	        	// The date is read as two-digit month/day/year. A null or unparsable entry throws,
	        	// the stack trace is printed, and that week is skipped for both the design and
	        	// base curves.
	        	Date sched = (Date) sdf2.parse(mBdesignDate[whichYear][i]);
	        	Date now = new Date();
	        	Date next = new Date(now.getTime()+(7*24*60*60*1000));
	        	
				double x;
					// The design and base x values are measured from fy24Start, so they line up
					// with the FY24 curve. A week dated 14 days after fy24Start plots at 14.0.
					x=(((sched.getTime()-fy24Start.getTime()) / (1000.0*60*60*24)));
	    		// Both curves share the same x and are scaled by 1,000,000 like the yearly totals.
	    		// If the design add throws, the base point for that week is skipped too.
	    		DESSeries.add(x, mBdesIntWeekProt[whichYear][i]/1000000);
	    		BasSeries.add(x, mBbaseIntWeekProt[whichYear][i]/1000000);
	    		}
	    		
	        	catch(Exception e){
	        		e.printStackTrace();
	        	}
	        };

			// Series Collection to be plotted
			XYSeriesCollection dataset = new XYSeriesCollection( FY24Series);
			dataset.addSeries( FY23Series);
			dataset.addSeries( FY22Series);
			dataset.addSeries( FY21Series);
			dataset.addSeries( FY20Series);
			dataset.addSeries( FY19Series);
			dataset.addSeries( FY18Series);
			dataset.addSeries( FY17Series);
			dataset.addSeries( FY16Series);
			dataset.addSeries( FY15Series);
			dataset.addSeries( FY14Series);
			dataset.addSeries( FY13Series);
			dataset.addSeries( FY12Series);
			dataset.addSeries( FY11Series);
			dataset.addSeries( FY10Series);
			dataset.addSeries( FY09Series);
			dataset.addSeries( FY08Series);
			dataset.addSeries( FY07Series);
			dataset.addSeries( FY06Series);
			dataset.addSeries( FY05Series);
			
			XYSeriesCollection dataset1 = new XYSeriesCollection( DESSeries); //Design
			dataset1.addSeries( BasSeries);
			
			// 1) create the axes
			// X-axis title
			NumberAxis topAxis = new NumberAxis( "Days Since October 1st");

			// Y axis title
			NumberAxis vertAxis = new NumberAxis("Integrated Protons (1e18)");
			
			// 2) renderers holding the series colors and tooltip generators
			XYItemRenderer rendererHist1= new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
			// The dataset holds FY24 first and FY05 last, so series index 0 is FY24 and index 19
			// is FY05. These paint indices follow that order: 17 is FY07, 18 (magenta) is FY06 and
			// 19 (dark gray) is FY05. Reordering the addSeries calls shifts every color.
			rendererHist1.setSeriesPaint(19, Color.darkGray);	
			rendererHist1.setSeriesPaint(18, Color.magenta);	
			rendererHist1.setSeriesPaint(17, fy07color);	
			rendererHist1.setSeriesPaint(16, fy08color);	
			rendererHist1.setSeriesPaint(15, fy09color);	
			rendererHist1.setSeriesPaint(14, fy10color);	
			rendererHist1.setSeriesPaint(13, fy11color);	
			rendererHist1.setSeriesPaint(12, fy12color);	
			rendererHist1.setSeriesPaint(11, fy13color);	
			rendererHist1.setSeriesPaint(10, fy14color);	
			rendererHist1.setSeriesPaint(9, fy15color);	
			rendererHist1.setSeriesPaint(8, fy16color);	
			rendererHist1.setSeriesPaint(7, fy17color);
			rendererHist1.setSeriesPaint(6, fy18color);		
			rendererHist1.setSeriesPaint(5, fy19color);
			rendererHist1.setSeriesPaint(4, fy20color);	
			rendererHist1.setSeriesPaint(3, fy21color);	
			rendererHist1.setSeriesPaint(2, fy22color);	
			rendererHist1.setSeriesPaint(1, fy23color);	
			rendererHist1.setSeriesPaint(0, fy24color);	
			
			// Design Renderer
			XYItemRenderer rendererHist2= new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
			// Index 0 is the design series and index 1 is the base series, matching the order
			// dataset1 was built in.
			rendererHist2.setSeriesPaint(0, Color.red);	// red for design
			rendererHist2.setSeriesPaint(1, Color.blue);	// blue for base

			// 3) the plot combining datasets, axes and renderers
			XYPlot plotJump = new XYPlot( dataset, topAxis, vertAxis, rendererHist1);
			// The design and base data form a second dataset on the same axes. It is drawn by its
			// own renderer, so its series indices start again at 0.
			plotJump.setDataset(1, dataset1); //MiniBoosterNeutrinoBeam Design Data
    		plotJump.setRenderer(1, rendererHist2);

			// The final argument turns on the legend, which lists the yearly, design and base
			// series by their keys.
			JFreeChart chart = new JFreeChart("Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, plotJump, true);
			
		// The same chart is written as a 600x400 PNG to every path. The first failure stops the
		// loop and returns -1, and files already written stay written. An empty array writes
		// nothing and returns 0. A null array fails inside the try and returns -1.
		try {
	        // Encoding all Charts To PNG's at pathname	        
	        for (int i=0; i<chartPathname.length; i++){
	        	File pre_file = new File(chartPathname[i]);
	        	
				FileOutputStream pre_fos = new FileOutputStream(pre_file);
				ChartUtilities.writeChartAsPNG(pre_fos, chart, 600, 400);
	        }
	        
	        return 0;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	
	}
}
