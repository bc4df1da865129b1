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
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Plots daily beam-pulse percentages as one point series per fiscal year, from fiscal year 05
 * through 24, and writes the chart as PNG images.
 */
public class FixedTargetPlots{
	/**
	 * Only indices 1 to nDays - 1 are read, so the three arrays below must hold at least nDays
	 * entries and element 0 is never plotted.
	 */
	private int nDays;
	/**
	 * Parallel to nPulses and nBeamPulses: entry i of each array describes the same day.
	 */
	private Date[] daysEntered;
	private int[] nPulses;
	private int[] nBeamPulses;
	
	/**
	 * Each start is inclusive and each stop exclusive. A day that falls in two overlapping ranges
	 * is plotted in both series. A null bound makes compareTo throw, and nothing catches that.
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
	private Date fy24Stop;
	
	/**
	 * Colours exist only from fiscal year 07 on. Years 05 and 06 use the built-in dark gray and
	 * magenta below.
	 */
	private Color fy07color= new Color(150,75,75);
	private Color fy08color= new Color(230,150, 15);
	private Color fy09color= new Color(126,0,252);
	private Color fy10color= new Color(128,0,0);
	private Color fy11color= new Color(102,102,102);
	private Color fy12color= new Color(14, 254, 20);
	private Color fy13color= new Color(241,41, 20);
	private Color fy14color= new Color(41,21, 240);
	private Color fy15color= new Color(5,144, 32);
	private Color fy16color= new Color(19,19,19);
	private Color fy17color= new Color(255,133, 255);
	private Color fy18color= new Color(150, 81, 23);
	private Color fy19color= new Color(174, 174, 174);
	private Color fy20color= new Color(142, 250, 0);
	private Color fy21color= new Color(255, 0, 27);
	private Color fy22color= new Color(4, 4, 243);
	private Color fy23color= new Color(41, 123, 27);
	private Color fy24color= new Color(87, 87, 87);

	/**
	 * function to plot the percentage of pulses with beam per day, one series per fiscal year
	 * @param imageFilePaths File paths to save the images in.
	 * @param boundsMode 0 = automatically set top/bottom. 1 = Set top/bottom between 85 and 105
	 * @return 0 for success, -1 for failure.
	 */
    public int createFractionalPulsesChart(String []imageFilePaths, int boundsMode){
    	SimpleDateFormat shortDay = new SimpleDateFormat("MM/dd/yyyy");
    	SimpleDateFormat shortDayYear = new SimpleDateFormat("MM/dd/yy");

    	// Each series is keyed by Second, so two entries with the same timestamp collide in one
    	// series. The series name is the legend label.
    	TimeSeries fy05Series = new TimeSeries("Fiscal Year 05",Second.class);
        TimeSeries fy06Series = new TimeSeries("Fiscal Year 06",Second.class);
        TimeSeries fy07Series = new TimeSeries("Fiscal Year 07",Second.class);
        TimeSeries fy08Series = new TimeSeries("Fiscal Year 08",Second.class);
        TimeSeries fy09Series = new TimeSeries("Fiscal Year 09",Second.class);
        TimeSeries fy10Series = new TimeSeries("Fiscal Year 10",Second.class);
        TimeSeries fy11Series = new TimeSeries("Fiscal Year 11",Second.class);
        TimeSeries fy12Series = new TimeSeries("Fiscal Year 12",Second.class);
        TimeSeries fy13Series = new TimeSeries("Fiscal Year 13",Second.class);
        TimeSeries fy14Series = new TimeSeries("Fiscal Year 14",Second.class);
        TimeSeries fy15Series = new TimeSeries("Fiscal Year 15",Second.class);
        TimeSeries fy16Series = new TimeSeries("Fiscal Year 16",Second.class);
        TimeSeries fy17Series = new TimeSeries("Fiscal Year 17",Second.class);
        TimeSeries fy18Series = new TimeSeries("Fiscal Year 18",Second.class);
        TimeSeries fy19Series = new TimeSeries("Fiscal Year 19",Second.class);
        TimeSeries fy20Series = new TimeSeries("Fiscal Year 20",Second.class);
        TimeSeries fy21Series = new TimeSeries("Fiscal Year 21",Second.class);
        TimeSeries fy22Series = new TimeSeries("Fiscal Year 22",Second.class);
        TimeSeries fy23Series = new TimeSeries("Fiscal Year 23",Second.class);
        TimeSeries fy24Series = new TimeSeries("Fiscal Year 24",Second.class);

        
        double fy04Total = 0;
        // Every fiscal-year loop scans the whole array, so the cost is 20 passes over nDays
        // entries.
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy05Start) >= 0 && daysEntered[i].compareTo(fy05Stop) < 0){
    			// Floating-point division does not throw. Zero pulses gives NaN, or Infinity when
    			// there were beam pulses. For example, 450 beam pulses out of 500 gives 90.0.
    			double fy05Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			// JFreeChart rejects a second value for a period already in the series. The
	    			// catch prints the trace, drops only that point and lets the loop go on.
	    			fy05Series.add(new Second(daysEntered[i]), fy05Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy05Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy06Start) >= 0 && daysEntered[i].compareTo(fy06Stop) < 0){
    			double fy06Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy06Series.add(new Second(daysEntered[i]), fy06Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
                
        double fy06Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy07Start) >= 0 && daysEntered[i].compareTo(fy07Stop) < 0){
    			double fy07Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy07Series.add(new Second(daysEntered[i]), fy07Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy07Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy08Start) >= 0 && daysEntered[i].compareTo(fy08Stop) < 0){
    			double fy08Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy08Series.add(new Second(daysEntered[i]), fy08Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy08Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy09Start) >= 0 && daysEntered[i].compareTo(fy09Stop) < 0){
    			double fy09Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy09Series.add(new Second(daysEntered[i]), fy09Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy09Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy10Start) >= 0 && daysEntered[i].compareTo(fy10Stop) < 0){
    			double fy10Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy10Series.add(new Second(daysEntered[i]), fy10Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
    
        double fy10Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy11Start) >= 0 && daysEntered[i].compareTo(fy11Stop) < 0){
    			double fy11Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy11Series.add(new Second(daysEntered[i]), fy11Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy11Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy12Start) >= 0 && daysEntered[i].compareTo(fy12Stop) < 0){
    			double fy12Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy12Series.add(new Second(daysEntered[i]), fy12Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy12Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy13Start) >= 0 && daysEntered[i].compareTo(fy13Stop) < 0){
    			double fy13Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy13Series.add(new Second(daysEntered[i]), fy13Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
    
        double fy13Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy14Start) >= 0 && daysEntered[i].compareTo(fy14Stop) < 0){
    			double fy14Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy14Series.add(new Second(daysEntered[i]), fy14Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy14Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy15Start) >= 0 && daysEntered[i].compareTo(fy15Stop) < 0){
    			double fy15Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy15Series.add(new Second(daysEntered[i]), fy15Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy15Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy16Start) >= 0 && daysEntered[i].compareTo(fy16Stop) < 0){
    			double fy16Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy16Series.add(new Second(daysEntered[i]), fy16Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy16Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy17Start) >= 0 && daysEntered[i].compareTo(fy17Stop) < 0){
    			double fy17Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy17Series.add(new Second(daysEntered[i]), fy17Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy17Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy18Start) >= 0 && daysEntered[i].compareTo(fy18Stop) < 0){
    			double fy18Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy18Series.add(new Second(daysEntered[i]), fy18Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy18Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy19Start) >= 0 && daysEntered[i].compareTo(fy19Stop) < 0){
    			double fy19Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy19Series.add(new Second(daysEntered[i]), fy19Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy19Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy20Start) >= 0 && daysEntered[i].compareTo(fy20Stop) < 0){
    			double fy20Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy20Series.add(new Second(daysEntered[i]), fy20Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy20Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy21Start) >= 0 && daysEntered[i].compareTo(fy21Stop) < 0){
    			double fy21Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy21Series.add(new Second(daysEntered[i]), fy21Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy21Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy22Start) >= 0 && daysEntered[i].compareTo(fy22Stop) < 0){
    			double fy22Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy22Series.add(new Second(daysEntered[i]), fy22Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
        
        double fy22Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy23Start) >= 0 && daysEntered[i].compareTo(fy23Stop) < 0){
    			double fy23Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy23Series.add(new Second(daysEntered[i]), fy23Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
    
        double fy23Total = 0;
        for(int i = 1; i < nDays; i++){
    		//check day falls within the fiscal year
    		if(daysEntered[i].compareTo(fy24Start) >= 0 && daysEntered[i].compareTo(fy24Stop) < 0){
    			double fy24Pct = (100*(double)nBeamPulses[i]) / (double)(nPulses[i]);
    			try{
	    			fy24Series.add(new Second(daysEntered[i]), fy24Pct );
    			}catch(Exception ex){
    				ex.printStackTrace();
    			}
    		}
        }
              
        
        //Add the series from the newest fiscal year to the oldest
        TimeSeriesCollection collection = new TimeSeriesCollection(fy24Series);
        collection.addSeries(fy23Series);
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

        DateAxis dateAxis = new DateAxis();
        NumberAxis verticalAxis = new NumberAxis("% Pulses with beam");
        XYPlot plot = new XYPlot(collection, dateAxis , verticalAxis, null);
        // SHAPES draws points without connecting lines. The tool-tip generator matters only for
        // interactive display, not for the PNG.
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator()));
        

        // Index 19 is fy05 and index 18 is fy06, following the newest-first order of the
        // collection. Adding or reordering a series shifts every index here.
        plot.getRenderer().setSeriesPaint (19,Color.darkGray);    
        plot.getRenderer().setSeriesPaint (18,Color.magenta);    
        plot.getRenderer().setSeriesPaint (17,fy07color);    
        plot.getRenderer().setSeriesPaint (16, fy08color);
        plot.getRenderer().setSeriesPaint (15, fy09color);
        plot.getRenderer().setSeriesPaint (14, fy10color);
        plot.getRenderer().setSeriesPaint (13, fy11color);
        plot.getRenderer().setSeriesPaint (12, fy12color);
        plot.getRenderer().setSeriesPaint (11, fy13color);
        plot.getRenderer().setSeriesPaint (10, fy14color); 
        plot.getRenderer().setSeriesPaint (9, fy15color); 
        plot.getRenderer().setSeriesPaint (8, fy16color); 
        plot.getRenderer().setSeriesPaint (7, fy17color); 
        plot.getRenderer().setSeriesPaint (6, fy18color); 
        plot.getRenderer().setSeriesPaint (5, fy19color); 
        plot.getRenderer().setSeriesPaint (4, fy20color); 
        plot.getRenderer().setSeriesPaint (3, fy21color); 
        plot.getRenderer().setSeriesPaint (2, fy22color); 
        plot.getRenderer().setSeriesPaint (1, fy23color); 
        plot.getRenderer().setSeriesPaint (0, fy24color); 
        
        if(boundsMode == 1){
        	// These fixed bounds clip any day below 85% or above 105% out of view, and NaN days
        	// are not drawn.
        	verticalAxis.setLowerBound(85);
        	verticalAxis.setUpperBound(105);
        }

            
        // The final true turns on the legend, which shows the "Fiscal Year NN" series names.
        JFreeChart chart = new JFreeChart("% Pulses with Beam to NuMI", 
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);    
            
        //write the PNG to each file
        try{
        	// Every path receives the same 600x400 image. The first failure skips the remaining
        	// paths, while files already written stay in place.
        	for(int i = 0; i < imageFilePaths.length; i++){
	            File outputFile = new File(imageFilePaths[i]);
	            // Creates the file or truncates an existing one before writing.
	            FileOutputStream out = new FileOutputStream(outputFile);
	            try{
	            	ChartUtilities.writeChartAsPNG(out, chart, 600, 400);
	            }finally{
	            	// Closing in finally releases the file handle even when PNG encoding throws.
	            	out.close();
	            }
        	}
        }catch(Exception ex){
        	ex.printStackTrace();
        	return -1;
        }
        
        return 0;
    }
}
