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
 * Builds public PNG charts of beam delivered to NuMI, one fiscal year per call. Each fiscal year
 * runs from Oct 1 to the next Oct 1.
 */
public class FixedTargetPlots {
    private int nDays;
    /**
     * Parallel per-day arrays: daysEntered[i], nBeamPulses[i] and protons[i] describe the same
     * day, so each needs at least nDays entries.
     */
    private Date[] daysEntered;
    private int[]  nBeamPulses; 
    private double[] protons; 
    /**
     * Per-year weekly tables indexed [yearOption][week]. A year is 52 weeks plus one or two days,
     * which is why there are 53 slots. designDate holds MM/dd/yy strings.
     */
    private String[][] designDate = new String[nYearsInArrays][53];
    private double[][] desProtPerHour = new double[nYearsInArrays][53];
    private double[][] baseProtPerHour = new double[nYearsInArrays][53];
    private double[][] baseIntWeekProt = new double[nYearsInArrays][53];

    // colors of the fiscal years in the plots
    private Color fy07color = new Color(150,75,75);
    private Color fy08color = new Color(230,150,15);
    private Color fy09color = new Color(126,0,252);
    private Color fy10color = new Color(128,0,0);
    private Color fy11color = new Color(102,102,102);

    private Color fy13color = new Color(241,41,20);
    private Color fy12color = new Color(14,254,20);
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
     * Plots the average protons per pulse for the fiscal year starting Oct 1 of 2004 + yearOption.
     * yearOption 0 or anything outside 1..19 keeps the 2004 window. yearOption also indexes the
     * per-year tables, so it must stay below their first dimension. Returns 0 on success and -1 if
     * a date parse or file write fails; a failed point only prints a trace.
     */
    public int createFY05AvePulsesToNuMIChart( String[] ofileNames, int yearOption, int includePast) {
        
        SimpleDateFormat cleandf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dfPlot = new SimpleDateFormat("MM/dd/yy");

        Date startOfYear;
        Date startOfNextYear;
                
        try {
            // Defaults to the first window; the checks below replace it for yearOption 1..19.
            startOfYear = cleandf.parse("10/01/2004");
            startOfNextYear = cleandf.parse("10/01/2005");
           if (yearOption == 1 ) {
                startOfYear = cleandf.parse("10/01/2005");
                startOfNextYear = cleandf.parse("10/01/2006");
           }
           if (yearOption == 2 ) {
               startOfYear = cleandf.parse("10/01/2006");
               startOfNextYear = cleandf.parse("10/01/2007");
           }
            if (yearOption == 3 ) {
                startOfYear = cleandf.parse("10/01/2007");
                startOfNextYear = cleandf.parse("10/01/2008");
            }
            if (yearOption == 4 ) {
                startOfYear = cleandf.parse("10/01/2008");
                startOfNextYear = cleandf.parse("10/01/2009");
            }
            if (yearOption == 5 ) {
                startOfYear = cleandf.parse("10/01/2009");
                startOfNextYear = cleandf.parse("10/01/2010");
            }
            if (yearOption == 6 ) {
                startOfYear = cleandf.parse("10/01/2010");
                startOfNextYear = cleandf.parse("10/01/2011");
            }
            if (yearOption == 7 ) {
                startOfYear = cleandf.parse("10/01/2011");
                startOfNextYear = cleandf.parse("10/01/2012");
            }
            if (yearOption == 8 ) {
                startOfYear = cleandf.parse("10/01/2012");
                startOfNextYear = cleandf.parse("10/01/2013");
            }
            if (yearOption == 9 ) {
                startOfYear = cleandf.parse("10/01/2013");
                startOfNextYear = cleandf.parse("10/01/2014");
            }
            if (yearOption == 10 ) {
                startOfYear = cleandf.parse("10/01/2014");
                startOfNextYear = cleandf.parse("10/01/2015");
            }

            if (yearOption == 11 ) {
                startOfYear = cleandf.parse("10/01/2015");
                startOfNextYear = cleandf.parse("10/01/2016");
            }
            if (yearOption == 12 ) {
                startOfYear = cleandf.parse("10/01/2016");
                startOfNextYear = cleandf.parse("10/01/2017");
            }
            if (yearOption == 13 ) {
                startOfYear = cleandf.parse("10/01/2017");
                startOfNextYear = cleandf.parse("10/01/2018");
            }
            if (yearOption == 14 ) {
                startOfYear = cleandf.parse("10/01/2018");
                startOfNextYear = cleandf.parse("10/01/2019");
            }
            
            if (yearOption == 15 ) {
                startOfYear = cleandf.parse("10/01/2019");
                startOfNextYear = cleandf.parse("10/01/2020");
            }
            if (yearOption == 16 ) {
                startOfYear = cleandf.parse("10/01/2020");
                startOfNextYear = cleandf.parse("10/01/2021");
            }
            
            if (yearOption == 17 ) {
                startOfYear = cleandf.parse("10/01/2021");
                startOfNextYear = cleandf.parse("10/01/2022");
            }
            
            if (yearOption == 18 ) {
                startOfYear = cleandf.parse("10/01/2022");
                startOfNextYear = cleandf.parse("10/01/2023");
            }
            
            if (yearOption == 19 ) {
                startOfYear = cleandf.parse("10/01/2023");
                startOfNextYear = cleandf.parse("10/01/2024");
            }
           
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        // Series are keyed by Second. Adding a second value at the same Second throws; the loop
        // catches that, so a repeated date keeps its first value.
        TimeSeries avePulseIntensityToNuMIInRun = new TimeSeries("Pulses to NuMI", Second.class);         
        TimeSeries aveBeamPulsesToNuMIInRun = new TimeSeries("Beam Pulses to NuMI", Second.class);         
        
        double aveIntensity;

        aveIntensity = 0.0;
        // Starts at 1, so entry 0 of the daily arrays is never plotted.
        for (int i=1; i < nDays; i++ ) {
            // Half-open window: Oct 1 is included, the next Oct 1 belongs to the next year.
            if (daysEntered[i].compareTo( startOfYear) >= 0 ) {
                if (daysEntered[i].compareTo(startOfNextYear) < 0 ) {
                    // Days with no pulses are skipped, which keeps the division below from using a
                    // zero count.
                    if (nBeamPulses[i] > 0  ) {
                        try {
                        avePulseIntensityToNuMIInRun.add(new Second( daysEntered[i] ),
                                                         protons[i]/(double)nBeamPulses[i]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    }
                }
        }

        // Always 53 (the table width), however many weeks actually hold data.
        int nwks = (int) baseIntWeekProt[(yearOption)].length;
        TimeSeries designAvePulsesToNuMI = new TimeSeries("Design", Second.class);         
        TimeSeries baseAvePulsesToNuMI = new TimeSeries("Base", Second.class);                         
        for (int j=0; j < nwks; j++) {
            //calculate the number of beam pulses expected in this week.
            try { 
            
            // A null or malformed date throws; the catch below drops only this week.
            Date dt = dfPlot.parse(designDate[yearOption][j]);
            Date currentDate = new Date();
            // 7*24*3600*1000 = 604,800,000 ms, so weeks dated up to one week from now are drawn.
            Date weekAhead = new Date(currentDate.getTime() + 7L*24L*3600L*1000L);
            // Full rate from week 9 on. Weeks 6, 7 and 8 use 1/4, 1/2 and 3/4 of it (11108.57,
            // 22217.14, 33325.71).
            double beampulses = 44434.285714285725;
            // no pulses in the first weeks, then a ramp-up over weeks 6 to 8
            if (j <= 5 ) {
               beampulses = 0.0;     
            }
            if (j == 6 ) {
               beampulses = 11108.571428571431;
            }
          if (j == 7 ) {
              beampulses = 22217.142857142862;
          }
          if (j == 8 ) {
             beampulses = 33325.71428571429;
            } 
            
            // With includePast == 1, weeks past that horizon are added too, but only where
            // beampulses is nonzero, i.e. week 6 and later.
            if ( dt.compareTo(weekAhead) < 0 || (includePast == 1 && beampulses > 0.  ) ) {
                // The hourly rate times 24 is divided by the weekly pulse figure. Example at full
                // rate: 1.0e6 per hour gives 1.0e6 / 44434.29 * 24 ≈ 540.1.
                designAvePulsesToNuMI.add(new Second( dt ), 
                                          desProtPerHour[yearOption][j]/beampulses*24);
                baseAvePulsesToNuMI.add(new Second( dt ), 
                                        baseProtPerHour[yearOption][j]/beampulses*24.);
            }
            } catch (Exception e) {
                e.printStackTrace();
            }
           
        }

        TimeSeriesCollection dataset = new TimeSeriesCollection(avePulseIntensityToNuMIInRun);
        TimeSeriesCollection basicCollection = new TimeSeriesCollection(designAvePulsesToNuMI);        
        basicCollection.addSeries(baseAvePulsesToNuMI);
               
        // A single space keeps the x-axis title blank.
        DateAxis xAxis = new DateAxis(" ");
        NumberAxis yAxis = new NumberAxis("Beam Pulses");
        XYPlot xyplot = new XYPlot(dataset, xAxis, yAxis, null);
       
        // SHAPES draws the measured days as separate markers without connecting lines.
        XYItemRenderer xylsr = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                               new StandardXYToolTipGenerator());
        xyplot.setRenderer(xylsr);
        XYItemRenderer mlineRenderer = 
            new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                       new StandardXYToolTipGenerator());
        // Dark gray stays for yearOption 0 or above 19, and 1 is magenta. From 2 on, yearOption n
        // takes the fy(n+5) color, e.g. 2 → fy07color and 19 → fy24color. Only series 0 of the
        // primary renderer is recolored.
        xyplot.getRenderer().setSeriesPaint(0,Color.darkGray);
        if ( yearOption == 1) {
            xyplot.getRenderer().setSeriesPaint(0,Color.magenta);
        }
        if ( yearOption == 2) {
            xyplot.getRenderer().setSeriesPaint(0,fy07color);
        }
        if ( yearOption == 3) {
            xyplot.getRenderer().setSeriesPaint(0,fy08color);
        }
        if ( yearOption == 4) {
            xyplot.getRenderer().setSeriesPaint(0,fy09color);
        }
        if ( yearOption == 5) {
            xyplot.getRenderer().setSeriesPaint(0,fy10color);
        }
        if ( yearOption == 6) {
            xyplot.getRenderer().setSeriesPaint(0,fy11color);
        }
        if ( yearOption == 7) {
            xyplot.getRenderer().setSeriesPaint(0,fy12color);
        }
        if ( yearOption == 8) {
            xyplot.getRenderer().setSeriesPaint(0,fy13color);
        }
        if ( yearOption == 9) {
            xyplot.getRenderer().setSeriesPaint(0,fy14color);
        }
        if ( yearOption == 10) {
            xyplot.getRenderer().setSeriesPaint(0,fy15color);
        }
        if ( yearOption == 11) {
            xyplot.getRenderer().setSeriesPaint(0,fy16color);
        }
        if ( yearOption == 12) {
            xyplot.getRenderer().setSeriesPaint(0,fy17color);
        }
        if ( yearOption == 13) {
            xyplot.getRenderer().setSeriesPaint(0,fy18color);
        }
        if ( yearOption == 14) {
            xyplot.getRenderer().setSeriesPaint(0,fy19color);
        }
        if ( yearOption == 15) {
            xyplot.getRenderer().setSeriesPaint(0,fy20color);
        }
        if ( yearOption == 16) {
            xyplot.getRenderer().setSeriesPaint(0,fy21color);
        }
        if ( yearOption == 17) {
            xyplot.getRenderer().setSeriesPaint(0,fy22color);
        }
        if ( yearOption == 18) {
            xyplot.getRenderer().setSeriesPaint(0,fy23color);
        }
        if ( yearOption == 19) {
            xyplot.getRenderer().setSeriesPaint(0,fy24color);
        }
        mlineRenderer.setSeriesPaint(0,Color.red);
        mlineRenderer.setSeriesPaint(1,Color.blue);
        // The final true turns on the legend.
        JFreeChart jfreechart = new JFreeChart("Average Pulse Intensity to NuMI",
                                               JFreeChart.DEFAULT_TITLE_FONT,
                                               xyplot,
                                               true);

        try {
            // The same chart is written to every name in turn. The first failure returns -1 and
            // leaves the remaining files unwritten. An empty array writes nothing and returns 0.
            for (int i=0; i < ofileNames.length; i++ ) {
                File outputFile = new File(ofileNames[i]);
                FileOutputStream fos = new FileOutputStream(outputFile);
                // Fixed 600x400 pixel image.
                ChartUtilities.writeChartAsPNG(fos, jfreechart, 600,400);
            }
        } catch (Exception e)  {
            e.printStackTrace();
            return -1;
        }      
        return 0;
               
    }


    /**
     * Plots daily average beam power (kW) to NuMI for one fiscal year. Same year selection, table
     * indexing and return codes as the pulse-intensity chart, but with no option to show weeks
     * beyond the next one.
     */
    public int createDailyPowerToNuMIChart( String[] ofileNames, int yearOption) {
        
        SimpleDateFormat cleandf = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dfPlot = new SimpleDateFormat("MM/dd/yy");

        Date startOfYear;
        Date startOfNextYear;
                
        try {            
            startOfYear = cleandf.parse("10/01/2004");
            startOfNextYear = cleandf.parse("10/01/2005");
           if (yearOption == 1 ) {
                startOfYear = cleandf.parse("10/01/2005");
                startOfNextYear = cleandf.parse("10/01/2006");
           }
            if (yearOption == 2 ) {
               startOfYear = cleandf.parse("10/01/2006");
               startOfNextYear = cleandf.parse("10/01/2007");
            }
            if (yearOption == 3 ) {
                startOfYear = cleandf.parse("10/01/2007");
                startOfNextYear = cleandf.parse("10/01/2008");
            }
            if (yearOption == 4 ) {
                startOfYear = cleandf.parse("10/01/2008");
                startOfNextYear = cleandf.parse("10/01/2009");
            }
            if (yearOption == 5 ) {
                startOfYear = cleandf.parse("10/01/2009");
                startOfNextYear = cleandf.parse("10/01/2010");
            }
            if (yearOption == 6 ) {
                startOfYear = cleandf.parse("10/01/2010");
                startOfNextYear = cleandf.parse("10/01/2011");
            }
            if (yearOption == 7 ) {
                startOfYear = cleandf.parse("10/01/2011");
                startOfNextYear = cleandf.parse("10/01/2012");
            }
            if (yearOption == 8 ) {
                startOfYear = cleandf.parse("10/01/2012");
                startOfNextYear = cleandf.parse("10/01/2013");
            }
            if (yearOption == 9 ) {
                startOfYear = cleandf.parse("10/01/2013");
                startOfNextYear = cleandf.parse("10/01/2014");
            }
            if (yearOption == 10 ) {
                startOfYear = cleandf.parse("10/01/2014");
                startOfNextYear = cleandf.parse("10/01/2015");
            }
            
            if (yearOption == 11 ) {
                startOfYear = cleandf.parse("10/01/2015");
                startOfNextYear = cleandf.parse("10/01/2016");
            }
            if (yearOption == 12 ) {
                startOfYear = cleandf.parse("10/01/2016");
                startOfNextYear = cleandf.parse("10/01/2017");
            }
            if (yearOption == 13 ) {
                startOfYear = cleandf.parse("10/01/2017");
                startOfNextYear = cleandf.parse("10/01/2018");
            }
            if (yearOption == 14 ) {
                startOfYear = cleandf.parse("10/01/2018");
                startOfNextYear = cleandf.parse("10/01/2019");
            }
            if (yearOption == 15 ) {
                startOfYear = cleandf.parse("10/01/2019");
                startOfNextYear = cleandf.parse("10/01/2020");
            }
            if (yearOption == 16 ) {
                startOfYear = cleandf.parse("10/01/2020");
                startOfNextYear = cleandf.parse("10/01/2021");
            }
            if (yearOption == 17 ) {
                startOfYear = cleandf.parse("10/01/2021");
                startOfNextYear = cleandf.parse("10/01/2022");
            }
            if (yearOption == 18 ) {
                startOfYear = cleandf.parse("10/01/2022");
                startOfNextYear = cleandf.parse("10/01/2023");
            }
            if (yearOption == 19 ) {
                startOfYear = cleandf.parse("10/01/2023");
                startOfNextYear = cleandf.parse("10/01/2024");
            }

           
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        
        TimeSeries pulseIntensityToNuMIInRun = new TimeSeries("Ave Power (kW) to NuMI", Second.class);         
 
        double sumPower = 0.0;
        // Same half-open year window, and entry 0 is again skipped. No zero guard is needed
        // because the divisor is a constant.
        for (int i=1; i < nDays; i++ ) {
            if (daysEntered[i].compareTo( startOfYear) >= 0 ) {
                if (daysEntered[i].compareTo(startOfNextYear) < 0 ) {
                    try {
                        // Daily total over 86400 s gives a per-second rate. The constants multiply
                        // to 160e-9 * 120 * 0.001 * 1e9 = 19.2, so kW = protons[i] / 86400 * 19.2;
                        // e.g. protons[i] = 86400 plots 19.2.
                        pulseIntensityToNuMIInRun.add(new Second( daysEntered[i] ),
                                                      protons[i]/(86400.)*160.00e-09*120.0*0.001*1e+09  );
                    } catch (Exception e ) {
                        e.printStackTrace();
                        }
                }
            }
        }

        int nwks = (int) baseIntWeekProt[yearOption].length;
        TimeSeries designAvePowerToNuMI = new TimeSeries("Design", Second.class);         
        TimeSeries baseAvePowerToNuMI = new TimeSeries("Base", Second.class);                         
        for (int j=0; j < nwks; j++) {
            try { 
                Date dt = dfPlot.parse(designDate[yearOption][j]);
                Date currentDate = new Date();
                Date weekAhead = new Date(currentDate.getTime() + 7L*24L*3600L*1000L);

                // Only weeks dated before one week from now are drawn; there is no includePast
                // override here.
                if ( dt.compareTo(weekAhead) < 0 ) {
                    // Same 19.2 factor applied to an hourly rate: 3600 per hour plots 19.2 kW.
                    designAvePowerToNuMI.add(new Second( dt ), 
                                             desProtPerHour[yearOption][j]/(3600.)*160.00e-09*120.0*0.001*1e+09);
                    baseAvePowerToNuMI.add(new Second( dt ), 
                                           baseProtPerHour[yearOption][j]/(3600.)*160.00e-09*120.0*0.001*1e+09);
                }            
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TimeSeriesCollection dataset = new TimeSeriesCollection(pulseIntensityToNuMIInRun);
        TimeSeriesCollection basicCollection = new TimeSeriesCollection(designAvePowerToNuMI);        
        basicCollection.addSeries(baseAvePowerToNuMI);
        
        DateAxis xAxis = new DateAxis(" ");
        NumberAxis yAxis = new NumberAxis("Average Power (kW)");
        XYPlot xyplot = new XYPlot(dataset, xAxis, yAxis, null);
       
        XYItemRenderer xylsr = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                               new StandardXYToolTipGenerator());
        xyplot.setRenderer(xylsr);
        XYItemRenderer mlineRenderer = 
            new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                       new StandardXYToolTipGenerator());
        xyplot.getRenderer().setSeriesPaint(0,Color.darkGray);
        if ( yearOption == 1) {
            xyplot.getRenderer().setSeriesPaint(0,Color.magenta);
        }
        if ( yearOption == 2) {
            xyplot.getRenderer().setSeriesPaint(0,fy07color);
        }
        if ( yearOption == 3) {
            xyplot.getRenderer().setSeriesPaint(0,fy08color);
        }
        if ( yearOption == 4) {
            xyplot.getRenderer().setSeriesPaint(0,fy09color);
        }
        if ( yearOption == 5) {
            xyplot.getRenderer().setSeriesPaint(0,fy10color);
        }
        if ( yearOption == 6) {
            xyplot.getRenderer().setSeriesPaint(0,fy11color);
        }
        if ( yearOption == 7) {
            xyplot.getRenderer().setSeriesPaint(0,fy12color);
        }
        if ( yearOption == 8) {
            xyplot.getRenderer().setSeriesPaint(0,fy13color);
        }
        if ( yearOption == 9) {
            xyplot.getRenderer().setSeriesPaint(0,fy14color);
        }
        if ( yearOption == 10) {
            xyplot.getRenderer().setSeriesPaint(0,fy15color);
        }
        if ( yearOption == 11) {
            xyplot.getRenderer().setSeriesPaint(0,fy16color);
        }
        if ( yearOption == 12) {
            xyplot.getRenderer().setSeriesPaint(0,fy17color);
        }
        if ( yearOption == 13) {
            xyplot.getRenderer().setSeriesPaint(0,fy18color);
        }
        if ( yearOption == 14) {
            xyplot.getRenderer().setSeriesPaint(0,fy19color);
        }
        if ( yearOption == 15) {
            xyplot.getRenderer().setSeriesPaint(0,fy20color);
        }
        if ( yearOption == 16) {
            xyplot.getRenderer().setSeriesPaint(0,fy21color);
        }
        if ( yearOption == 17) {
            xyplot.getRenderer().setSeriesPaint(0,fy22color);
        }
        if ( yearOption == 18) {
            xyplot.getRenderer().setSeriesPaint(0,fy23color);
        }
        if ( yearOption == 19) {
            xyplot.getRenderer().setSeriesPaint(0,fy24color);
        }
        mlineRenderer.setSeriesPaint(0,Color.red);
        mlineRenderer.setSeriesPaint(1,Color.blue);
        // Design and base go in as a second dataset with their own line renderer, so they are
        // drawn as lines (design red, base blue) on the same axes as the daily markers.
        xyplot.setDataset(1,basicCollection);
        xyplot.setRenderer(1,mlineRenderer);
        JFreeChart jfreechart = new JFreeChart("Average Power to NuMI",
                                               JFreeChart.DEFAULT_TITLE_FONT,
                                               xyplot,
                                               true);
        try {
            for (int i=0; i < ofileNames.length; i++ ) {
                File outputFile = new File(ofileNames[i]);
                FileOutputStream fos = new FileOutputStream(outputFile);
                ChartUtilities.writeChartAsPNG(fos, jfreechart, 600,400);
            }
        } catch (Exception e)  {
            e.printStackTrace();
            return -1;
        }      
        return 0;
    
    }
}
