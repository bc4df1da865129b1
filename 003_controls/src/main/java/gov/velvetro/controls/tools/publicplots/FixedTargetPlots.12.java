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

// Builds the integrated beam, energy and power charts for NuMI and writes them out as PNG files.
public class FixedTargetPlots {
    
    /**
     * nDays, daysEntered and protons are read but never set in this class. They must be filled
     * before any chart method is called, and both arrays must be at least nDays long.
     */
    private int nDays;    
    private java.util.Date[] daysEntered;
    private double[] protons;    
    /**
     * Each year range is start-inclusive and stop-exclusive when matched against daysEntered.
     */
    private java.util.Date fy05Start, fy05Stop;
    private java.util.Date fy06Start, fy06Stop;
    private java.util.Date fy07Start, fy07Stop;
    private java.util.Date fy08Start, fy08Stop;
    private java.util.Date fy09Start, fy09Stop;
    private java.util.Date fy10Start, fy10Stop;
    private java.util.Date fy11Start, fy11Stop;
    private java.util.Date fy12Start, fy12Stop;
    private java.util.Date fy13Start, fy13Stop;
    private java.util.Date fy14Start, fy14Stop;
    private java.util.Date fy15Start, fy15Stop;
    private java.util.Date fy16Start, fy16Stop;
    private java.util.Date fy17Start, fy17Stop;
    private java.util.Date fy18Start, fy18Stop;
    private java.util.Date fy19Start, fy19Stop;
    private java.util.Date fy20Start, fy20Stop;
    private java.util.Date fy21Start, fy21Stop;
    private java.util.Date fy22Start, fy22Stop;
    private java.util.Date fy23Start, fy23Stop;
    private java.util.Date fy24Start, fy24Stop;
    /**
     * Used only by the NDOS chart, as an inclusive lower bound.
     */
    private java.util.Date NDOSStart;    
    /**
     * Colours exist from fy07 on. Earlier years are painted with library colours where the
     * renderer is set up.
     */
    private Color fy07color = new Color(150,75,75);
    private Color fy08color = new Color(230, 150, 15);
    private Color fy09color = new Color(126, 0, 252);
    private Color fy10color = new Color(128, 0, 0);
    private Color fy11color = new Color(102, 102, 102);
    private Color fy12color = new Color(14, 254, 20);
    private Color fy13color = new Color(241, 41, 20);
    private Color fy14color = new Color(41, 21, 240);
    private Color fy15color = new Color(5, 144, 32);
    private Color fy16color = new Color(19 , 19, 19);
    private Color fy17color = new Color(255, 133, 255);
    private Color fy18color = new Color(150, 81, 23);
    private Color fy19color = new Color(174, 174, 174);
    private Color fy20color = new Color(142, 250, 0);
    private Color fy21color = new Color(255,0,27);
    private Color fy22color = new Color(4, 4, 243);
    private Color fy23color = new Color(41, 123, 27);
    private Color fy24color = new Color(87, 87, 87);
       
    /**
     * Create an Accumulated Beam chart to NuMI
     * @param fileNames  PNG files to write the chart to
     */    
    public int createIntegratedBeamToNuMIChart(String[] fileNames, java.util.Date startDate, java.util.Date endDate) {
        
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");        
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy");
        
        // fileNames must hold at least one entry, or this line throws before any chart is built.
        System.out.println(fileNames[0] + " " + startDate + " " + endDate);
        
        TimeSeries fy05Series = new TimeSeries("Fiscal Year 05", Second.class);
        TimeSeries fy06Series = new TimeSeries("Fiscal Year 06", Second.class);
        TimeSeries fy07Series = new TimeSeries("Fiscal Year 07", Second.class);
        TimeSeries fy08Series = new TimeSeries("Fiscal Year 08", Second.class);
        TimeSeries fy09Series = new TimeSeries("Fiscal Year 09", Second.class);
        TimeSeries fy10Series = new TimeSeries("Fiscal Year 10", Second.class);
        TimeSeries fy11Series = new TimeSeries("Fiscal Year 11", Second.class);
        TimeSeries fy12Series = new TimeSeries("Fiscal Year 12", Second.class);
        TimeSeries fy13Series = new TimeSeries("Fiscal Year 13", Second.class);
        TimeSeries fy14Series = new TimeSeries("Fiscal Year 14", Second.class);
        TimeSeries fy15Series = new TimeSeries("Fiscal Year 15", Second.class);
        TimeSeries fy16Series = new TimeSeries("Fiscal Year 16", Second.class);
        TimeSeries fy17Series = new TimeSeries("Fiscal Year 17", Second.class);
        TimeSeries fy18Series = new TimeSeries("Fiscal Year 18", Second.class);
        TimeSeries fy19Series = new TimeSeries("Fiscal Year 19", Second.class);
        TimeSeries fy20Series = new TimeSeries("Fiscal Year 20", Second.class);
        TimeSeries fy21Series = new TimeSeries("Fiscal Year 21", Second.class);
        TimeSeries fy22Series = new TimeSeries("Fiscal Year 22", Second.class);
        TimeSeries fy23Series = new TimeSeries("Fiscal Year 23", Second.class);
        TimeSeries fy24Series = new TimeSeries("Fiscal Year 24", Second.class);
       
        // The running total is never reset between fiscal years. Each year's curve starts where
        // the previous in-range year ended, so the last curve shows the total for the whole
        // selected range. If two year ranges overlapped, a day in both would be added twice.
        double accumulatedProtons = 0.0;
        
        // Counting starts at 1, so entry 0 of daysEntered and protons is never plotted. Every
        // index up to nDays - 1 must hold a non-null date, and every fiscal-year bound must be set
        // before this runs, because compareTo throws on null.
        for (int i = 1; i < nDays; i++) {
            
            // The start is inclusive and the end is exclusive. A day equal to endDate is left out,
            // and if startDate is not before endDate nothing is plotted.
            if (daysEntered[i].compareTo(startDate) >= 0 && daysEntered[i].compareTo(endDate) < 0) {
            
            
                if (daysEntered[i].compareTo(fy05Start) >= 0 && daysEntered[i].compareTo(fy05Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        // For the axis label to hold, protons values must be in units of 1e12. A
                        // running sum of 3.2e6 plots as 3.2, which reads as 3.2e18. TimeSeries.add
                        // rejects a second entry for the same second. The catch only prints it and
                        // carries on, and that day's protons stay in the running total even though
                        // no point is drawn.
                        fy05Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy06Start) >= 0 && daysEntered[i].compareTo(fy06Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy06Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy07Start) >= 0 && daysEntered[i].compareTo(fy07Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy07Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy08Start) >= 0 && daysEntered[i].compareTo(fy08Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy08Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy09Start) >= 0 && daysEntered[i].compareTo(fy09Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy09Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }                

                if (daysEntered[i].compareTo(fy10Start) >= 0 && daysEntered[i].compareTo(fy10Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy10Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy11Start) >= 0 && daysEntered[i].compareTo(fy11Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy11Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy12Start) >= 0 && daysEntered[i].compareTo(fy12Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy12Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy13Start) >= 0 && daysEntered[i].compareTo(fy13Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy13Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy14Start) >= 0 && daysEntered[i].compareTo(fy14Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy14Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy15Start) >= 0 && daysEntered[i].compareTo(fy15Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy15Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
                
                if (daysEntered[i].compareTo(fy16Start) >= 0 && daysEntered[i].compareTo(fy16Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy16Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                
               if (daysEntered[i].compareTo(fy17Start) >= 0 && daysEntered[i].compareTo(fy17Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy17Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy18Start) >= 0 && daysEntered[i].compareTo(fy18Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy18Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy19Start) >= 0 && daysEntered[i].compareTo(fy19Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy19Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy20Start) >= 0 && daysEntered[i].compareTo(fy20Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy20Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy21Start) >= 0 && daysEntered[i].compareTo(fy21Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy21Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy22Start) >= 0 && daysEntered[i].compareTo(fy22Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy22Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy23Start) >= 0 && daysEntered[i].compareTo(fy23Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy23Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               

               
               if (daysEntered[i].compareTo(fy24Start) >= 0 && daysEntered[i].compareTo(fy24Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy24Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }               


            }
            
        }
        
        
        // Series are added newest first, so fy24 is index 0 and fy05 is index 19. The
        // setSeriesPaint indices below depend on this order, and adding a year shifts every index
        // by one.
        TimeSeriesCollection dataset = new TimeSeriesCollection(fy24Series);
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

        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis protonAxis = new NumberAxis("Integrated Protons (1e18)");
        
        XYPlot plot = new XYPlot(dataset, timeAxis, protonAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new  StandardXYToolTipGenerator()));

        // Index 19 is fy05 and index 18 is fy06. These two years have no colour field and use
        // library colours instead.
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

        JFreeChart chart = new JFreeChart("Integrated Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        

        // Every file gets the same 600x400 chart. The first failure returns -1, so files before it
        // stay written and files after it are not attempted. 0 means all were written.
        try {
            
            for (int i = 0; i < fileNames.length; i++) {
                File file = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file), chart, 600, 400);
            }
        
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * Create integrated energy to NuMI chart
     * with entire date range
     */    
    public int createIntegratedEnergyAndPowerToNuMIChart(String[] fileNames) {
        
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        
        java.util.Date startDate = new java.util.Date();
        
        try {
            // If this parse failed, startDate would keep the current time and the resulting range
            // would be empty.
            startDate = format.parse("01/01/2001");
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        
        // The default range runs from the start of 2001 up to the current moment, and today's
        // later timestamps fall outside it.
        return createIntegratedEnergyAndPowerToNuMIChart(fileNames, startDate, new java.util.Date());
        
    }
    
    /** 
     * Create integrated energy to NuMI chart for the
     * specified date range
     */
    public int createIntegratedEnergyAndPowerToNuMIChart(String[] fileNames, java.util.Date startDate, java.util.Date endDate) {
        
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");        
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy");
        
        System.out.println(fileNames[0] + " " + startDate + " " + endDate);
        
        // Both series are keyed by the same day, so a duplicate date is rejected in both. Energy
        // is already added by then, so the total still counts that day.
        TimeSeries energySeries = new TimeSeries("Accumulated Energy", Second.class);
        TimeSeries powerSeries = new TimeSeries("Average Power", Second.class);

        double Energy = 0.0;
        
        for (int i = 1; i < nDays; i++) {
            
            if (daysEntered[i].compareTo(startDate) >= 0 && daysEntered[i].compareTo(endDate) < 0) {
        
                // Each day adds protons times 5.33333e-6 to the total. A day of 1.0e6 adds 5.333,
                // which is the daily power below times 24 hours divided by 1000 (222.2 * 24 /
                // 1000), so the two series agree.
                Energy = Energy + protons[i]*0.00533333/1000.0;
                try {
                    energySeries.add(new Second(daysEntered[i]), Energy);
                    // Power is per day and does not accumulate. The factors reduce to protons *
                    // 19.2 / 86400, so 1.0e6 gives 222.2, and 4.5e6 reaches the 1000 ceiling set
                    // on the power axis.
                    powerSeries.add(new Second(daysEntered[i]), (protons[i]/86400.0)*(1.6e-7)*120*.001*1.0e9);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            
        }
        
        TimeSeriesCollection dataset = new TimeSeriesCollection(energySeries);
        TimeSeriesCollection powerDataset = new TimeSeriesCollection(powerSeries);

        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis energyAxis = new NumberAxis("Accumulated Energy (MW Hrs)");
        NumberAxis powerAxis = new NumberAxis("Daily Power (kW)");
        
        XYPlot plot = new XYPlot(dataset, timeAxis, energyAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new  StandardXYToolTipGenerator()));

        // The second dataset needs its own renderer. Without one it would not be drawn.
        StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
                        
        plot.setRangeAxis(1, powerAxis);
        plot.setDataset(1, powerDataset);
        plot.setRenderer(1, renderer);
        // This ties the power dataset to the right-hand axis. Without it, power values would be
        // scaled against the energy axis.
        plot.mapDatasetToRangeAxis(1, 1);
        // The power axis is fixed at 0 to 1000 and is not auto-ranged, so a day above 4.5e6
        // protons is drawn off the top.
        powerAxis.setLowerBound(0);
        powerAxis.setUpperBound(1000.0);

        JFreeChart chart = new JFreeChart("Energy and Power to NuMI", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        

        try {
            
            for (int i = 0; i < fileNames.length; i++) {
                File file = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file), chart, 600, 400);
            }
        
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }
 
    /**
     * Create an Accumulated Beam chart to NuMI
     * for NDOS time period only
     * @param fileNames  PNG files to write the chart to
     */    
    public int createIntegratedBeamToNuMINDOSChart(String[] fileNames) {
        
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");        
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yy");
        
        TimeSeries fy05Series = new TimeSeries("Fiscal Year 05", Second.class);
        TimeSeries fy06Series = new TimeSeries("Fiscal Year 06", Second.class);
        TimeSeries fy07Series = new TimeSeries("Fiscal Year 07", Second.class);
        TimeSeries fy08Series = new TimeSeries("Fiscal Year 08", Second.class);
        TimeSeries fy09Series = new TimeSeries("Fiscal Year 09", Second.class);
        TimeSeries fy10Series = new TimeSeries("Fiscal Year 10", Second.class);
        TimeSeries fy11Series = new TimeSeries("Fiscal Year 11", Second.class);
       
        // As in the full chart, the total runs across years. Any in-range days before fy11 raise
        // the starting value of the fy11 curve.
        double accumulatedProtons = 0.0;
        
        for (int i = 1; i < nDays; i++) {
            
            // There is no upper date bound here. Every day from NDOSStart on is considered, but
            // only days inside the fy05 to fy11 ranges add to the total.
            if (daysEntered[i].compareTo(NDOSStart) >= 0) {
            
                if (daysEntered[i].compareTo(fy05Start) >= 0 && daysEntered[i].compareTo(fy05Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy05Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy06Start) >= 0 && daysEntered[i].compareTo(fy06Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy06Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy07Start) >= 0 && daysEntered[i].compareTo(fy07Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy07Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy08Start) >= 0 && daysEntered[i].compareTo(fy08Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy08Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy09Start) >= 0 && daysEntered[i].compareTo(fy09Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy09Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }                

                if (daysEntered[i].compareTo(fy10Start) >= 0 && daysEntered[i].compareTo(fy10Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy10Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (daysEntered[i].compareTo(fy11Start) >= 0 && daysEntered[i].compareTo(fy11Stop) < 0) {
                    accumulatedProtons = accumulatedProtons + protons[i];
                    try {
                        fy11Series.add(new Second(daysEntered[i]), accumulatedProtons/1.0e6);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            
        }
        
        // The dataset holds only fy11Series, so it is series 0, and only setSeriesPaint(0,
        // fy11color) applies to a drawn curve.
        TimeSeriesCollection dataset = new TimeSeriesCollection(fy11Series);

        DateAxis timeAxis = new DateAxis(" ");
        NumberAxis protonAxis = new NumberAxis("Integrated Protons (1e18)");
        
        XYPlot plot = new XYPlot(dataset, timeAxis, protonAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new  StandardXYToolTipGenerator()));

        plot.getRenderer().setSeriesPaint(6, Color.darkGray);
        plot.getRenderer().setSeriesPaint(5, Color.magenta);
        plot.getRenderer().setSeriesPaint(4, fy07color);
        plot.getRenderer().setSeriesPaint(3, fy08color);
        plot.getRenderer().setSeriesPaint(2, fy09color);
        plot.getRenderer().setSeriesPaint(1, fy10color);
        plot.getRenderer().setSeriesPaint(0, fy11color);

        JFreeChart chart = new JFreeChart("Integrated Beam to NuMI NDOS", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        

        try {
            
            for (int i = 0; i < fileNames.length; i++) {
                File file = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(file), chart, 600, 400);
            }
        
        } catch(Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }


}
