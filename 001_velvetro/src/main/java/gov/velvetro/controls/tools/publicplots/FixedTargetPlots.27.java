package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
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

// Builds the switchyard cycle chart, the weekly booster performance chart,
// and computes the best one-hour beam total.
public class FixedTargetPlots {
	private String[][] sydesignDate = new String[nYearsInArrays][53];
	private double[][] sydesIntWeekCycles = new double[nYearsInArrays][53];
	private double[][] sybaseIntWeekCycles = new double[nYearsInArrays][53];
	private String[] utDate = new String[366];
	private double[] utnPulses = new double[366];
	private double[] utnBeamPulses = new double[366];
	private double[] num20Time = new double[366];
	private int uptimeDays = 0;
	private static DecimalFormat df = new DecimalFormat("####.000;-####.000");
	private Color fy23color = new Color(41, 123, 27);
		
    public int createSYCyclesChart(String[] fNames, Date beginDate, Date endDate) {
        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
    	Date date = new Date();
    	Date b = new Date();
    	Date end = new Date();
    	double t = 0;
    	double tt = 0;
    	double tb = 0;
    	double design = 0;
    	double base = 0;

    	TimeSeries t0  = new TimeSeries( "SY120 Cycles", Second.class );
    	TimeSeries t1  = new TimeSeries( "SY120 Cycles with Beam", Second.class );
    	TimeSeries d0  = new TimeSeries( "Design", Second.class );
    	TimeSeries b0  = new TimeSeries( "Base", Second.class );

    	for (int i = 0;  i < uptimeDays;  i ++) {
    		try {
        	System.out.println("j = " + i + " utDate = " + utDate[i] + " num20Time " + num20Time[i] + " utnPulses " +
    				          utnPulses[i] + " utnBeamPulses " + utnBeamPulses[i]);
    			// Totals are added before the date is parsed, so a day with a bad date still
    			// counts toward later points even though it gets no point of its own.
    			t = t + utnPulses[i];
    			tt = tt + utnBeamPulses[i];
    		
    			// Design and base grow only for day indices 68 through 242, by 767 and 537 per
    			// day, so index 70 ends with design 3 × 767 = 2301 and base 1611.
    			if (i > 67 && i < 243) {
    				design = design + 767;
    				base = base + 537;
    			}

    			// TimeSeries rejects a second already in the series, so a repeated date string
    			// throws here and that day's remaining adds are skipped.
    			t0.add(new Second(s.parse(utDate[i])),t);
    			t1.add(new Second(s.parse(utDate[i])),tt);
    			d0.add(new Second(s.parse(utDate[i])),design);
    			b0.add(new Second(s.parse(utDate[i])),base);
    		}
    		catch (Exception ex) {
    			ex.printStackTrace();
    		}
    	}
        
        // Row 18 is read from every per-year array, so nYearsInArrays must be at least 19.
        int year = 18;

        int length = sybaseIntWeekCycles[year].length;
        int full = 1;
        
    	TimeSeries d1  = new TimeSeries( "Design", Second.class );
    	TimeSeries b1  = new TimeSeries( "Base", Second.class );

        SimpleDateFormat s1 = new SimpleDateFormat("MM/dd/yy");
        
        for (int j = 0;  j < length;  j++) {
        	System.out.println(sydesignDate[year][j] + " " + sydesIntWeekCycles[year][j] + " " + j + " " + length);
        	try {
        		date = s1.parse(sydesignDate[year][j]);	
        		System.out.println("Design: " + date + " " + sydesignDate[year][j]);
        		
        		Date d = new Date();
        		long dmsec = d.getTime();
        		// 7*24*3600*1000 is 604,800,000, which fits in an int without overflow.
        		long msec = 7*24*3600*1000;
        		Date dp = new Date(dmsec + msec);
        		
        		if (full == 2) {
        			// Only the first and third-to-last weeks get points here, both with the
        			// week-51 values, giving a flat line.
        			if (j == 0 || j == length-3) {
        				System.out.println("full year == 2 " + sydesignDate[year][j] + " " + sydesIntWeekCycles[year][51]);
        				d1.add(new Second(date), sydesIntWeekCycles[year][51]);
        				b1.add(new Second(date), sybaseIntWeekCycles[year][51]);
        			}
        		}
        		else if (date.compareTo(dp) < 0 || full == 1) {
        			System.out.println("FY23 Time " + sydesignDate[year][j] + " " + sydesIntWeekCycles[year][j]);
        			d1.add(new Second(date), sydesIntWeekCycles[year][j]);
        			b1.add(new Second(date), sybaseIntWeekCycles[year][j]);
        		}	
        	}
        	catch (Exception ex) {
        		ex.printStackTrace();
        	}
        }
               
        TimeSeriesCollection dataset = new TimeSeriesCollection(t1);
        dataset.addSeries(d1);
        dataset.addSeries(b1);
        
        DateAxis dateAxis = new DateAxis(" ");

        NumberAxis numberAxis1 = new NumberAxis ("SY120 Cycles");
       	XYPlot xyplot = new XYPlot(dataset, dateAxis, numberAxis1, null);
     	
    	xyplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
        xyplot.getRenderer().setSeriesPaint(0, fy23color);
        xyplot.getRenderer().setSeriesPaint(1, Color.red);
        xyplot.getRenderer().setSeriesPaint(2, Color.blue);

        JFreeChart chart = new JFreeChart("Switchyard 120 Cycles", JFreeChart.DEFAULT_TITLE_FONT, xyplot, true);

        try{

        	for (int fIndex = 0; fIndex < fNames.length; fIndex++){

        		File chartFile = new File(fNames[fIndex]);
        		FileOutputStream fout = new FileOutputStream(chartFile);
        		ChartUtilities.writeChartAsPNG(fout,chart,600,400);

        	}
        }catch (Exception e) {
        	e.printStackTrace();
        	return -1;
        }

        return 0;
    }
      	
    
    public int createWeeklyBoosterChart(String [] fNames, Date beginDate, Date endDate){
 
    	System.out.println("Making weekly booster chart");
        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
    	
        SimpleDateFormat s1 = new SimpleDateFormat("MM/dd/yy");
    	Date date = null;

    	TimeSeries b18Series  = new TimeSeries( "Injected Beam", Second.class );
    	TimeSeries b8Series   = new TimeSeries( "8 GeV Beam", Second.class );
     	TimeSeries effSeries  = new TimeSeries( "Efficiency", Second.class );
    	 	
    	MyD44Variable b33       = new MyD44Variable();
    	MyD44Variable b39       = new MyD44Variable();
    	MyD44Variable ext120       = new MyD44Variable();
    	
    	double noiseThresh = 1e-1;
    	
    	double b33SecMax = 0;
    	double b39SecMax = 0;
    	int notInt18 = 0;
    	double b8Max = 0;
    	int booster40sec = 0;
    	double b18Int = 0;
    	double b39Int = 0;
    	
    	try{
    		
        	System.out.println("fetching Booster data B:LMCSUM[33] " + beginDate + " " + endDate);
        	b33.fetchOnLineData(beginDate, endDate, "B:LMCSUM[33]", "BLM");
        	System.out.println("fetching Booster data B:LMCSUM[39] " + beginDate + " " + endDate);
        	b39.fetchOnLineData(beginDate, endDate, "B:LMCSUM[39]", "BLM");
     	
    		double y33[] = b33.getAllValues(0);
    		double y39[] = b39.getAllValues(0);
    		int n = y33.length;
    		for (int i = 0; i < n; i++){
    			
    			// A reading counts only if it is above 0.1 and differs from the last counted
    			// value, so repeats are summed once: 0.5, 0.5, 0.7 gives 1.2.
    			if(y33[i] > noiseThresh && y33[i] != b33SecMax){
    					b33SecMax = y33[i];
    					b18Int = b18Int + b33SecMax;
    			}

             
    			// y39 is indexed with the length of y33; if it is shorter, the outer catch ends
    			// the loop and the chart uses the points gathered so far.
    			if(y39[i] > noiseThresh && y39[i] != b39SecMax) {
    					b39SecMax = y39[i];
    					b39Int = b39Int + b39SecMax;
    			}
    			
    			double effic = 0;
    			if (b39Int > 0) {
    				// Efficiency stays 0 until the B:LMCSUM[39] total is positive, which avoids
    				// dividing by zero.
    				effic = b18Int/b39Int;
    			}

    			date = new Date(b33.getTime(i) * 1000L);
    			
    			// points falling into an already used second are skipped
    			try{
    				b18Series.add(new Second(date), b39Int/1e7);
    			}catch(Exception e){
    			}
    			try{
    				b8Series.add(new Second(date), b18Int/1e7);
    			}catch(Exception e){
    			}
    			try{
    				effSeries.add(new Second(date), effic*100);
    			}catch(Exception e){
        		}                
    		}
                
    	}catch(Exception e) {
       		e.printStackTrace();
    	}
    	
    	// Building time series chart
    	TimeSeriesCollection b18Data = new TimeSeriesCollection(b18Series);
    	b18Data.addSeries(b8Series);
    
    	TimeSeriesCollection effData = new TimeSeriesCollection(effSeries);

    	String yAxisText = "Booster Beam (1e19)";
    	DateAxis dateAxis = new DateAxis(" ");
    	NumberAxis numberAxis = new NumberAxis (yAxisText);
    	NumberAxis numberAxis2 = new NumberAxis("Integrated Efficiency");
    	// The efficiency axis is fixed at 75 to 95 percent; values outside it fall off the plot.
    	numberAxis2.setUpperBound(95);
    	numberAxis2.setLowerBound(75);

    	
    	XYPlot xyplot = new XYPlot(b18Data, dateAxis, numberAxis, null);
    	xyplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
        StandardXYItemRenderer barRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        xyplot.setRangeAxis(1, numberAxis2);
        xyplot.setDataset(1, effData);
        xyplot.setRenderer(1, barRenderer);
        xyplot.mapDatasetToRangeAxis(1, 1);
        double siTout = b18Int/1e7;
        // The title total uses df, so 2.5 prints as "2.500".
        String chartTitle = "Booster Performance " + s1.format(beginDate) + " to " + s1.format(endDate) + " " + df.format(siTout) + " e19 protons";
		JFreeChart chart = new JFreeChart (chartTitle, JFreeChart.DEFAULT_TITLE_FONT, xyplot, true);

 
		try{
			// The first file that fails to write returns -1; files written before it stay on disk.
			for (int fIndex = 0; fIndex < fNames.length; fIndex++){
				File chartFile = new File(fNames[fIndex]);
				FileOutputStream fout = new FileOutputStream(chartFile);
				ChartUtilities.writeChartAsPNG(fout,chart,600,400);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

    	return 0;
	}   

    // Largest beam sum over any one-hour window of the variable's data
    private double calcBestHour(MyD44Variable variable) {
    	double values[] = variable.getAllValues(0);
    	int n = values.length;
    	double integral[] = new double[n];
    	double hourSum[] = new double[n];
    	long times[] = variable.getAllTimes(0);
    	double noiseThresh = 1e-1;

    	// The first sample is taken without the noise check, and an empty variable throws here.
    	integral[0] = values[0];
    	for (int i = 1; i < n; i++) {
    		// Samples at or below 0.1 or sharing the previous timestamp add nothing, so each
    		// second is counted once.
    		if (values[i] > noiseThresh && times[i] != times[i-1]) {
    			integral[i] = integral[i-1] + values[i];
    		}
    		else {
    			integral[i] = integral[i-1];
    		}
    	}

    	double best = -100000;
    	for (int i = 1; i < n; i++) {
    		hourSum[i] = 0;
    		// Only samples more than an hour after the first get a sum; with none, the result is
    		// 0, and with one sample it is -100000.
    		if (variable.getTime(i) - variable.getTime(0) > 3600.) {
    			int start = variable.getIndexNearTime(0, (variable.getTime(i) - 3600L) * 1000L, i);
    			// The sum is a difference of running totals, e.g. 50 - 20 = 30 over the hour.
    			hourSum[i] = integral[i] - integral[start];
    		}
    		if (hourSum[i] > best) {
    			best = hourSum[i];
    		}
    	}
    	return best;
    }
    }
