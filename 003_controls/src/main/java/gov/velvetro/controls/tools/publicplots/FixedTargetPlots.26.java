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

/**
 * Builds yearly overlay charts of daily peak-hour power, one series per fiscal year, drawn from
 * one of two sets of day arrays. Every fyNNStart/fyNNStop field must be set before a chart is
 * made.
 */
public class FixedTargetPlots {
    private int nDays;
    private Date[] daysEntered;
    private double[] nbestHour;
    private int sDays;
    private Date[] sdaysEntered;
    private double[] sBestHour;
    
   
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
    private Date fy24Stop;
    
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
    	 * which selects the data: 1 uses nDays, daysEntered and nbestHour; 2 uses sDays,
    	 * sdaysEntered and sBestHour. Writes the same PNG to every path in chartFiles. Returns 0
    	 * on success, or -1 if any file fails; files written before the failure stay on disk.
    	 */
    	public int createDailyBestPowerHourYearChart(int which, String[] chartFiles){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat chartFormat = new SimpleDateFormat("MM/dd/yy");
    	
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
    	XYSeries fy24Series = new XYSeries("Fiscal Year 24");
    	
    	int myDays = sDays;
    	if(1==which){
            myDays = nDays;    		
    	}
        double maxNuMI =-1.0;
    	// Starts at 1, so element 0 of the chosen arrays is never plotted or counted in the
    	// maximum. The arrays must hold at least myDays entries.
    	for(int i=1; i<myDays;i++){
    		double powerHour = 0.0;
    		Date when = new Date();
    		if(1==which){
        		// Worked number: a stored value of 1800 gives 1800*192*100/3600 = 9600, which is
        		// plotted as 9600/1000 = 9.6.
        		powerHour = nbestHour[i]*192.0*100.0/3600.0;    			
        		when = daysEntered[i];    		
    		}else if(2==which){
        		powerHour = sBestHour[i]*192.0*100.0/3600.0;    			
        		when = sdaysEntered[i];     			
    		}
    		// Tracked for both data sets but shown only in the NuMI title. It stays -1.0 when
    		// myDays is 1 or less.
    		if(powerHour > maxNuMI){
    			maxNuMI = powerHour;
    		}
    		
    		// Each window is half-open, [start, stop). A day on a stop date belongs to the next
    		// year. A date inside two overlapping windows goes into both series. Date.compareTo
    		// throws NullPointerException on a null bound, and that is outside the try.
    		if(when.compareTo(fy05Start) >= 0 &&
    		   when.compareTo(fy05Stop) < 0){
    			// Fractional days since the window opens, with 86,400,000 ms per day. For example,
    			// 36 hours after fy05Start gives 1.5.
    			double days = (double)(when.getTime() - fy05Start.getTime())/(24.0*3600.0*1000);
    			try{
    			// If add throws, the trace is printed and only this point is dropped; the loop
    			// goes on.
    			fy05Series.add(days,powerHour/1000.0);
    			}catch(Exception e){e.printStackTrace();}
    		}
    		
    		if(when.compareTo(fy06Start) >= 0 &&
    	   	   when.compareTo(fy06Stop) < 0){
    			double days = (double)(when.getTime() - fy06Start.getTime())/(24.0*3600.0*1000);
    			try{
    			fy06Series.add(days,powerHour/1000.0);
    			}catch(Exception e){e.printStackTrace();}
    		}
    		
    		if(when.compareTo(fy07Start) >= 0 &&
    	   	   when.compareTo(fy07Stop) < 0){
    			double days = (double)(when.getTime() - fy07Start.getTime())/(24.0*3600.0*1000);
    			try{
    			fy07Series.add(days,powerHour/1000.0);
    			}catch(Exception e){e.printStackTrace();}
    		}    
    		
    		if(when.compareTo(fy08Start) >= 0 &&
     	   	   when.compareTo(fy08Stop) < 0){
     			double days = (double)(when.getTime() - fy08Start.getTime())/(24.0*3600.0*1000);
     			try{
     			fy08Series.add(days,powerHour/1000.0);
     			}catch(Exception e){e.printStackTrace();}
     		}
    		
    		if(when.compareTo(fy09Start) >= 0 &&
           	   when.compareTo(fy09Stop) < 0){
        		double days = (double)(when.getTime() - fy09Start.getTime())/(24.0*3600.0*1000);
        		try{
        		fy09Series.add(days,powerHour/1000.0);
        		}catch(Exception e){e.printStackTrace();}
        	}
    		
    		if(when.compareTo(fy10Start) >= 0 &&
               when.compareTo(fy10Stop) < 0){
            		double days = (double)(when.getTime() - fy10Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy10Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy11Start) >= 0 &&
               when.compareTo(fy11Stop) < 0){
            		double days = (double)(when.getTime() - fy11Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy11Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy12Start) >= 0 &&
               when.compareTo(fy12Stop) < 0){
            		double days = (double)(when.getTime() - fy12Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy12Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy13Start) >= 0 &&
               when.compareTo(fy13Stop) < 0){
            		double days = (double)(when.getTime() - fy13Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy13Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy14Start) >= 0 &&
               when.compareTo(fy14Stop) < 0){
            		double days = (double)(when.getTime() - fy14Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy14Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy15Start) >= 0 &&
               when.compareTo(fy15Stop) < 0){
            		double days = (double)(when.getTime() - fy15Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy15Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy16Start) >= 0 &&
               when.compareTo(fy16Stop) < 0){
            		double days = (double)(when.getTime() - fy16Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy16Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy17Start) >= 0 &&
               when.compareTo(fy17Stop) < 0){
            		double days = (double)(when.getTime() - fy17Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy17Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy18Start) >= 0 &&
               when.compareTo(fy18Stop) < 0){
            		double days = (double)(when.getTime() - fy18Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy18Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy19Start) >= 0 &&
               when.compareTo(fy19Stop) < 0){
            		double days = (double)(when.getTime() - fy19Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy19Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy20Start) >= 0 &&
               when.compareTo(fy20Stop) < 0){
            		double days = (double)(when.getTime() - fy20Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy20Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy21Start) >= 0 &&
               when.compareTo(fy21Stop) < 0){
            		double days = (double)(when.getTime() - fy21Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy21Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy22Start) >= 0 &&
               when.compareTo(fy22Stop) < 0){
            		double days = (double)(when.getTime() - fy22Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy22Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy23Start) >= 0 &&
               when.compareTo(fy23Stop) < 0){
            		double days = (double)(when.getTime() - fy23Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy23Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    		if(when.compareTo(fy24Start) >= 0 &&
               when.compareTo(fy24Stop) < 0){
            		double days = (double)(when.getTime() - fy24Start.getTime())/(24.0*3600.0*1000);
                	try{
            		fy24Series.add(days,powerHour/1000.0);
                	}catch(Exception e){e.printStackTrace();}
            }
    		
    	
    	}
    	
    	// Series order fixes the renderer indices below: fy24 is series 0 and fy05 is series 19.
    	// Reordering these calls means renumbering every setSeriesPaint.
    	XYSeriesCollection dataset = new XYSeriesCollection(fy24Series);
    	dataset.addSeries(fy23Series);
    	dataset.addSeries(fy22Series);
    	dataset.addSeries(fy21Series);
    	dataset.addSeries(fy20Series);
    	dataset.addSeries(fy19Series);
    	dataset.addSeries(fy18Series);
    	dataset.addSeries(fy17Series);
    	dataset.addSeries(fy16Series);
    	dataset.addSeries(fy15Series);
    	dataset.addSeries(fy14Series);
    	dataset.addSeries(fy13Series);
    	dataset.addSeries(fy12Series);
    	dataset.addSeries(fy11Series);
    	dataset.addSeries(fy10Series);
    	dataset.addSeries(fy09Series);
    	dataset.addSeries(fy08Series);
    	dataset.addSeries(fy07Series);
    	dataset.addSeries(fy06Series);
    	dataset.addSeries(fy05Series);
    	
        // Every year shares one x axis, so each series is aligned on days since its own window
        // start, not on calendar dates.
        NumberAxis xAxis = new NumberAxis("Days since October 1 ");
        NumberAxis yAxis = new NumberAxis("Peak Hour (kW)");
           
        XYPlot plot = new XYPlot(dataset, xAxis, yAxis, null);
        // Type 1 is StandardXYItemRenderer.SHAPES, so each day is drawn as a marker with no
        // connecting lines.
        plot.setRenderer(new StandardXYItemRenderer(1, new StandardXYToolTipGenerator()));
        // Indices 19 and 18 are fy05 and fy06, which use standard colors; 17 down to 0 use the
        // fyNNcolor fields.
        plot.getRenderer().setSeriesPaint(19, Color.darkGray);
        plot.getRenderer().setSeriesPaint(18, Color.magenta);
        plot.getRenderer().setSeriesPaint(17, fy07color);
        plot.getRenderer().setSeriesPaint(16, fy08color);
        plot.getRenderer().setSeriesPaint(15, fy09color);
        plot.getRenderer().setSeriesPaint(14, fy10color);
        plot.getRenderer().setSeriesPaint(13, fy11color);
        plot.getRenderer().setSeriesPaint(12, fy12color);
        plot.getRenderer().setSeriesPaint(11, fy13color);
        plot.getRenderer().setSeriesPaint(10, fy14color);
        plot.getRenderer().setSeriesPaint(9, fy15color);
        plot.getRenderer().setSeriesPaint(8, fy16color);
        plot.getRenderer().setSeriesPaint(7, fy17color);
        plot.getRenderer().setSeriesPaint(6, fy18color);
        plot.getRenderer().setSeriesPaint(5, fy19color);
        plot.getRenderer().setSeriesPaint(4, fy20color);
        plot.getRenderer().setSeriesPaint(3, fy21color);
        plot.getRenderer().setSeriesPaint(2, fy22color);
        plot.getRenderer().setSeriesPaint(1, fy23color);
        plot.getRenderer().setSeriesPaint(0, fy24color);   
        
        
       
        // A fixed lower bound keeps zero visible even when every value is high.
        yAxis.setLowerBound(0.0);
    
     
        // One decimal place, with no forced integer digit. 9.6 prints as "9.6", and 0.5 prints as
        // ".5".
        DecimalFormat form = new DecimalFormat("####.0;-####.0");
        //make chartTitle
        String chartTitle = "Peak Power (Hour) to ";
        if(1 == which){
        chartTitle = chartTitle + "NuMI " + form.format(maxNuMI/1000.0) + " kW";
        }else if(2 == which){
        chartTitle = chartTitle + "Pbar";
            // Fixed upper bound for Pbar only; points above 20 fall outside the plot area. NuMI
            // keeps an automatic upper bound.
            yAxis.setUpperBound(20);    
        }
        JFreeChart chart = new JFreeChart(chartTitle,JFreeChart.DEFAULT_TITLE_FONT, plot, true);
       
        try{
        	// An empty array writes nothing and still returns 0. A null array throws inside this
        	// try, so the method returns -1.
        	for(int i=0;i<chartFiles.length;i++){
        		File chartOut = new File(chartFiles[i]);
        		// try-with-resources closes each stream even when writing throws. The exception
        		// then reaches the outer catch, which stops the remaining files.
        		try(FileOutputStream out = new FileOutputStream(chartOut)){
        			ChartUtilities.writeChartAsPNG(out, chart, 600, 400);
        		}
        	}
        }catch(Exception e){e.printStackTrace();return -1;}
    	
    	return 0;
    }
    
 }
