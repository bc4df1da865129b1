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

public class FixedTargetPlots 
{
    /**
     * Counts the valid entries in mBdaysEntered and mBprotons. The chart loops read these arrays
     * by position from index 1 up to mBnDays - 1.
     */
    private int mBnDays;
    /**
     * Dates of the daily entries. mBprotons[i] is the count recorded for mBdaysEntered[i].
     */
    private Date[] mBdaysEntered;
    private double[] mBprotons;
    /**
     * Design dates as MM/dd/yy strings, one per week. There are 53 columns so a year with a
     * partial 53rd week still fits.
     */
    private String [][] mBdesignDate = new String[nYearsInArrays][53];
    /**
     * Design integrated protons per week, aligned by index with mBdesignDate.
     */
    private double [][] mBdesIntWeekProt = new double[nYearsInArrays][53];
    /**
     * Base integrated protons per week, aligned by index with mBdesignDate.
     */
    private double [][] mBbaseIntWeekProt = new double[nYearsInArrays][53];  
      
    /**
     * Each fiscal year covers the window start <= date < stop. The stop date must not come before
     * the start date, or that year's series stays empty.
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
    
    /**
     * Line color of each year's series. The setSeriesPaint calls map these colors to series
     * indexes.
     */
    private Color fy07color = new Color(0x96, 0x4b, 0x4b);
    private Color fy08color = new Color(0xe6, 0x96, 0x0f);
    private Color fy09color = new Color(0x7e, 0x00, 0xfc);
    private Color fy10color = new Color(0x80, 0x00, 0x00);
    private Color fy11color = new Color(0x66, 0x66, 0x66);
    private Color fy12color = new Color(0x0e, 0xfe, 0x14);
    private Color fy13color = new Color(0xf1, 0x29, 0x14);
    private Color fy14color = new Color(0x29, 0x15, 0xf0);
    private Color fy15color = new Color(0x05, 0x90, 0x20);
    private Color fy16color = new Color(0x13, 0x13, 0x13);
    private Color fy17color = new Color(0xff, 0x85, 0xff);
    private Color fy18color = new Color(0x96, 0x51, 0x17);
    private Color fy19color = new Color(0xae, 0xae, 0xae);
    private Color fy20color = new Color(0x8e, 0xfa, 0x00);
    private Color fy21color = new Color(0xff, 0x00, 0x1b);
    private Color fy22color = new Color(0x04, 0x04, 0xf3);    
    private Color fy23color = new Color(0x29, 0x7b, 0x1b);
    
    /**
     * Builds the yearly integrated beam chart and writes it as PNG to each given file.
     * Returns 0 on success, -1 if writing failed.
     */
    public int createYearlyIntegratedBeamToMBoonChart (String[] fileNames)
    {
        // Date formatters
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yy");
        
        // Declare series for data
        XYSeries fy05series = new XYSeries("Fiscal Year 05");
        XYSeries fy06series = new XYSeries("Fiscal Year 06");
        XYSeries fy07series = new XYSeries("Fiscal Year 07");
        XYSeries fy08series = new XYSeries("Fiscal Year 08");
        XYSeries fy09series = new XYSeries("Fiscal Year 09");
        XYSeries fy10series = new XYSeries("Fiscal Year 10");
        XYSeries fy11series = new XYSeries("Fiscal Year 11");
        XYSeries fy12series = new XYSeries("Fiscal Year 12");
        XYSeries fy13series = new XYSeries("Fiscal Year 13");
        XYSeries fy14series = new XYSeries("Fiscal Year 14");
        XYSeries fy15series = new XYSeries("Fiscal Year 15");
        XYSeries fy16series = new XYSeries("Fiscal Year 16");
        XYSeries fy17series = new XYSeries("Fiscal Year 17");
        XYSeries fy18series = new XYSeries("Fiscal Year 18");
        XYSeries fy19series = new XYSeries("Fiscal Year 19");
        XYSeries fy20series = new XYSeries("Fiscal Year 20");
        XYSeries fy21series = new XYSeries("Fiscal Year 21");
        XYSeries fy22series = new XYSeries("Fiscal Year 22");
        XYSeries fy23series = new XYSeries("Fiscal Year 23");
        XYSeries designseries = new XYSeries("Design");
        XYSeries baseseries = new XYSeries("Base");
        
        double nfy05 = 0.0;
        // Index 0 of the day arrays is never read, because the loop starts at 1. mBnDays must not
        // exceed the length of mBdaysEntered or mBprotons. Every fiscal-year Start and Stop date
        // must be set before this method runs, or compareTo throws.
        for (int i = 1; i < mBnDays; ++i) {
            // A day belongs to the window only if start <= day < stop. A day equal to the stop
            // date goes to the next year's window instead.
            if (mBdaysEntered[i].compareTo(fy05Start) >= 0 && mBdaysEntered[i].compareTo(fy05Stop) < 0) {
                // Converts the millisecond gap to days. For example, 172800000 ms / 86400000 gives
                // 2.0. A time of day other than the start's gives a fractional x value.
                double daydiff = (mBdaysEntered[i].getTime() - fy05Start.getTime())/(1000.0*60*60*24);
                // nfy05 is a running total, so each point is the cumulative count up to that day.
                // The first point is that day's own count, not zero. Days outside the window add
                // nothing and produce no point.
                nfy05 += mBprotons[i];
                try {
                    // Dividing by 1e6 matches the "1e18" axis label only if mBprotons holds units
                    // of 1e12. For example, a stored total of 2.5e6 plots as 2.5.
                    fy05series.add(daydiff, nfy05/1.e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }                
            }
        }        
        
        double nfy06 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy06Start) >= 0 && mBdaysEntered[i].compareTo(fy06Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy06Start.getTime())/(1000.0*60*60*24);
                nfy06 += mBprotons[i];
                try {
                    fy06series.add(daydiff, nfy06/1.e6);
                } catch (Exception e) {
                    e.printStackTrace();
                }                
            }
        }
        
        double nfy07 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy07Start) >= 0 && mBdaysEntered[i].compareTo(fy07Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy07Start.getTime())/(1000.0*60*60*24);
                nfy07 += mBprotons[i];
                try {
                    fy07series.add(daydiff, nfy07/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
        
        double nfy08 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy08Start) >= 0 && mBdaysEntered[i].compareTo(fy08Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy08Start.getTime())/(1000.0*60*60*24);
                nfy08 += mBprotons[i];
                try {
                    fy08series.add(daydiff, nfy08/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
        
        double nfy09 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy09Start) >= 0 && mBdaysEntered[i].compareTo(fy09Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy09Start.getTime())/(1000.0*60*60*24);
                nfy09 += mBprotons[i];
                try {
                    fy09series.add(daydiff, nfy09/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
        
        double nfy10 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy10Start) >= 0 && mBdaysEntered[i].compareTo(fy10Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy10Start.getTime())/(1000.0*60*60*24);
                nfy10 += mBprotons[i];
                try {
                    fy10series.add(daydiff, nfy10/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
        
        double nfy11 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy11Start) >= 0 && mBdaysEntered[i].compareTo(fy11Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy11Start.getTime())/(1000.0*60*60*24);
                nfy11 += mBprotons[i];
                try {
                    fy11series.add(daydiff, nfy11/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        } 
        
        double nfy12 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy12Start) >= 0 && mBdaysEntered[i].compareTo(fy12Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy12Start.getTime())/(1000.0*60*60*24);
                nfy12 += mBprotons[i];
                try {
                    fy12series.add(daydiff, nfy12/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
   
        double nfy13 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy13Start) >= 0 && mBdaysEntered[i].compareTo(fy13Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy13Start.getTime())/(1000.0*60*60*24);
                nfy13 += mBprotons[i];
                try {
                    fy13series.add(daydiff, nfy13/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
 
        double nfy14 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy14Start) >= 0 && mBdaysEntered[i].compareTo(fy14Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy14Start.getTime())/(1000.0*60*60*24);
                nfy14 += mBprotons[i];
                try {
                    fy14series.add(daydiff, nfy14/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        } 
        
        double nfy15 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy15Start) >= 0 && mBdaysEntered[i].compareTo(fy15Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy15Start.getTime())/(1000.0*60*60*24);
                nfy15 += mBprotons[i];
                try {
                    fy15series.add(daydiff, nfy15/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }  

  
        double nfy16 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy16Start) >= 0 && mBdaysEntered[i].compareTo(fy16Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy16Start.getTime())/(1000.0*60*60*24);
                nfy16 += mBprotons[i];
                try {
                    fy16series.add(daydiff, nfy16/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
   
        double nfy17 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy17Start) >= 0 && mBdaysEntered[i].compareTo(fy17Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy17Start.getTime())/(1000.0*60*60*24);
                nfy17 += mBprotons[i];
                try {
                    fy17series.add(daydiff, nfy17/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
  
        double nfy18 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy18Start) >= 0 && mBdaysEntered[i].compareTo(fy18Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy18Start.getTime())/(1000.0*60*60*24);
                nfy18 += mBprotons[i];
                try {
                    fy18series.add(daydiff, nfy18/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
 
        double nfy19 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy19Start) >= 0 && mBdaysEntered[i].compareTo(fy19Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy19Start.getTime())/(1000.0*60*60*24);
                nfy19 += mBprotons[i];
                try {
                    fy19series.add(daydiff, nfy19/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
 
        double nfy20 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy20Start) >= 0 && mBdaysEntered[i].compareTo(fy20Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy20Start.getTime())/(1000.0*60*60*24);
                nfy20 += mBprotons[i];
                try {
                    fy20series.add(daydiff, nfy20/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
 
        double nfy21 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy21Start) >= 0 && mBdaysEntered[i].compareTo(fy21Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy21Start.getTime())/(1000.0*60*60*24);
                nfy21 += mBprotons[i];
                try {
                    fy21series.add(daydiff, nfy21/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
 
        double nfy22 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy22Start) >= 0 && mBdaysEntered[i].compareTo(fy22Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy22Start.getTime())/(1000.0*60*60*24);
                nfy22 += mBprotons[i];
                try {
                    fy22series.add(daydiff, nfy22/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }
  
        double nfy23 = 0.0;
        for (int i = 1; i < mBnDays; ++i) {
            if (mBdaysEntered[i].compareTo(fy23Start) >= 0 && mBdaysEntered[i].compareTo(fy23Stop) < 0) {
                double daydiff = (mBdaysEntered[i].getTime() - fy23Start.getTime())/(1000.0*60*60*24);
                nfy23 += mBprotons[i];
                try {
                    fy23series.add(daydiff, nfy23/1.e6);
                } catch (Exception e) {
                	e.printStackTrace();
                }                
            }
        }

        int rc = 0;
        
        // Fill the design and base series
        int nweek = mBbaseIntWeekProt[1].length;
        // Each row of the weekly arrays is 53 wide, so nweek is 53. Only row 17 is plotted.
        for (int i = 0; i < nweek; i++) {
            try {
                // Design dates are parsed as MM/dd/yy. If a week's string is null or unparseable,
                // the exception skips both its design and base points, and the remaining weeks are
                // still plotted.
                Date dDate = dateFormat2.parse(mBdesignDate[17][i]);
                Date now = new Date();
                Date dNowPlus7 = new Date(now.getTime() + 604800 * 1000);            	
                // The design and base x values are measured from fy22Start.
                double daydiff = (dDate.getTime() - fy22Start.getTime())/(1000.0*60*60*24);
                designseries.add(daydiff, mBdesIntWeekProt[17][i]/1.e6);                                               
                baseseries.add(daydiff, mBbaseIntWeekProt[17][i]/1.e6); 
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
  
        
        // Build a dataset consisting of all series
        XYSeriesCollection  fyDataset = new XYSeriesCollection(fy23series);
        // The constructor placed fy23 at index 0, and each addSeries call appends. After the last
        // call, fy05 sits at index 18.
        fyDataset.addSeries(fy22series);
        fyDataset.addSeries(fy21series);
        fyDataset.addSeries(fy20series);
        fyDataset.addSeries(fy19series);
        fyDataset.addSeries(fy18series);
        fyDataset.addSeries(fy17series);
        fyDataset.addSeries(fy16series);
        fyDataset.addSeries(fy15series);
        fyDataset.addSeries(fy14series);
        fyDataset.addSeries(fy13series);
        fyDataset.addSeries(fy12series);
        fyDataset.addSeries(fy11series);
        fyDataset.addSeries(fy10series);
        fyDataset.addSeries(fy09series);
        fyDataset.addSeries(fy08series);
        fyDataset.addSeries(fy07series);
        fyDataset.addSeries(fy06series);
        fyDataset.addSeries(fy05series);
               
 
        XYSeriesCollection  designDataset = new XYSeriesCollection(designseries);
        designDataset.addSeries(baseseries);
                
        
        // Axis control
        NumberAxis domainAxis = new NumberAxis("Days Since October 1st");
        // The range label assumes the 1e6 scaling applied to every series value.
        NumberAxis rangeAxis = new NumberAxis("Integrated Protons (1e18)");
        
        // Passing null here is replaced at once by the LINES renderer on the next line. Every
        // fiscal year is therefore drawn as a line.
        XYPlot toMBplot = new XYPlot(fyDataset, domainAxis, rangeAxis, null);
        toMBplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator()));
        // Series indexes follow the order the series were added to fyDataset, so 0 is fy23 and 18
        // is fy05. Each paint index below must stay paired with that year. If a year is added or
        // the order changes, every index shifts.
        toMBplot.getRenderer().setSeriesPaint(18, Color.darkGray);
        // fy05 and fy06 have no color field, so they use darkGray (18) and magenta (17).
        toMBplot.getRenderer().setSeriesPaint(17, Color.magenta);
        toMBplot.getRenderer().setSeriesPaint(16, fy07color);
        toMBplot.getRenderer().setSeriesPaint(15, fy08color);
        toMBplot.getRenderer().setSeriesPaint(14, fy09color);
        toMBplot.getRenderer().setSeriesPaint(13, fy10color);
        toMBplot.getRenderer().setSeriesPaint(12, fy11color);
        toMBplot.getRenderer().setSeriesPaint(11, fy12color);
        toMBplot.getRenderer().setSeriesPaint(10, fy13color);
        toMBplot.getRenderer().setSeriesPaint(9, fy14color);
        toMBplot.getRenderer().setSeriesPaint(8, fy15color);
        toMBplot.getRenderer().setSeriesPaint(7, fy16color);
        toMBplot.getRenderer().setSeriesPaint(6, fy17color);
        toMBplot.getRenderer().setSeriesPaint(5, fy18color);
        toMBplot.getRenderer().setSeriesPaint(4, fy19color);
        toMBplot.getRenderer().setSeriesPaint(3, fy20color);
        toMBplot.getRenderer().setSeriesPaint(2, fy21color);
        toMBplot.getRenderer().setSeriesPaint(1, fy22color);
        toMBplot.getRenderer().setSeriesPaint(0, fy23color);
        
        XYItemRenderer renderer2 = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
        // These indexes belong to designDataset, not fyDataset: 0 is the design series and 1 is
        // the base series. They are drawn as shapes only, with no connecting lines.
        renderer2.setSeriesPaint(0, Color.red);
        renderer2.setSeriesPaint(1, Color.blue);
    
        
        // Dataset 1 gets its own renderer, so the fyDataset paint indexes above do not reach the
        // design and base points.
        toMBplot.setDataset(1, designDataset);
        toMBplot.setRenderer(1, renderer2);

        // Create chart
        JFreeChart toMBoonChart = new JFreeChart("Integrated Beam to Booster Neutrino Beam", JFreeChart.DEFAULT_TITLE_FONT, toMBplot, true);
        
        // Write the chart to each PNG file         
        try {  
            // All files get the same 600x400 image. Files are written in order. If one file fails,
            // the remaining files are skipped and -1 is returned, but files already written are
            // kept.
            for (int i = 0; i < fileNames.length; i++) {
                File yearlyIntegratedBeamChartFile = new File(fileNames[i]);  
                // try-with-resources closes each stream even when the write throws.
                try (FileOutputStream out = new FileOutputStream(yearlyIntegratedBeamChartFile)) {
                    ChartUtilities.writeChartAsPNG(out, toMBoonChart, 600, 400);
                }
            }            
        } catch (Exception e) {
        	rc = -1;
            e.printStackTrace();
        }
        // Failures while building points are only printed and never change rc. Only a failed file
        // write returns -1.
        return rc;   
    }
}
