package gov.velvetro.controls.tools.publicplots;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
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
 * Builds the public Booster proton chart from daily totals and weekly design and base rows held in
 * this class. The fiscal-year dates and the arrays must be filled in before a chart is made.
 */
public class FixedTargetPlots
{
    /**
     * Count of valid entries in bdaysEntered and bprotons. Both arrays must hold at least this
     * many elements.
     */
    private int bdays = 0;
    private Date[] bdaysEntered;
    private double[] bprotons;

    /**
     * Rows are indexed by year and columns by week, 53 per row. The chart reads row 18 and takes
     * its column count from row 1, so nYearsInArrays must be at least 19.
     */
    private String[][] bdesignDate = new String[nYearsInArrays][53];
    private double[][] bdesProtPerHour = new double[nYearsInArrays][53];
    private double[][] bbaseProtPerHour = new double[nYearsInArrays][53];
    private double[][] bbaseIntWeekProt = new double[nYearsInArrays][53];
    
    /**
     * Each fiscal year is the half-open range [start, stop). A day equal to one year's stop date
     * belongs only to a year whose start is that same date.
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
    
    /* Color scheme */    
    private Color fy07color = new Color(150, 75, 75);
    /**
     * These colors are applied by series index in createDailyBeamToBoosterChart. Changing the
     * order of series there changes which year gets which color.
     */
    private Color fy08color = new Color(230, 150, 15);
    private Color fy09color = new Color(126, 0, 252);
    private Color fy10color = new Color(128, 0, 0 );
    private Color fy11color = new Color(102, 102, 102);
    private Color fy12color = new Color(14, 254, 20);
    private Color fy13color = new Color(241, 41, 20);
    private Color fy14color = new Color(41, 21, 240);
    private Color fy15color = new Color(5, 144, 32);
    private Color fy16color = new Color(19, 19, 19);
    private Color fy17color = new Color(255, 133, 255);
    private Color fy18color = new Color(150, 81, 23);
    private Color fy19color = new Color(174, 174, 174);
    private Color fy20color = new Color(142, 250, 0);
    private Color fy21color = new Color(255, 0, 27);
    private Color fy22color = new Color(4, 4, 243);
    private Color fy23color = new Color(41, 123, 27);

    /**
     * Writes the same 900x600 PNG to every name in output_filenames. Returns 0 on success,
     * including when the array is empty. Returns -1 if any write fails or the array is null, and
     * the remaining files are then not written.
     */
    public int createDailyBeamToBoosterChart(String[] output_filenames)
    {
        XYSeries fy05Series;
        XYSeries fy06Series;
        XYSeries fy07Series;
        XYSeries fy08Series;
        XYSeries fy09Series;
        XYSeries fy10Series;
        XYSeries fy11Series;
        XYSeries fy12Series;
        XYSeries fy13Series;
        XYSeries fy14Series;
        XYSeries fy15Series;
        XYSeries fy16Series;
        XYSeries fy17Series;
        XYSeries fy18Series;
        XYSeries fy19Series;
        XYSeries fy20Series;
        XYSeries fy21Series;
        XYSeries fy22Series;
        XYSeries fy23Series;
        
        XYSeries designSeries;
        XYSeries baseSeries;

        DateFormat formatter;
        // This formatter is not used for parsing in this method.
        formatter = new SimpleDateFormat("MM/dd/yyyy");
        
        DateFormat designFormatter;
        // A two-digit year is resolved by SimpleDateFormat to fall within 80 years before and 20
        // years after the moment this formatter was created.
        designFormatter = new SimpleDateFormat("MM/dd/yy");

        double daysSinceOct1;
        
        fy05Series = new XYSeries("Fiscal Year 05");
        fy06Series = new XYSeries("Fiscal Year 06");
        fy07Series = new XYSeries("Fiscal Year 07");
        fy08Series = new XYSeries("Fiscal Year 08");
        fy09Series = new XYSeries("Fiscal Year 09");
        fy10Series = new XYSeries("Fiscal Year 10");
        fy11Series = new XYSeries("Fiscal Year 11");
        fy12Series = new XYSeries("Fiscal Year 12");
        fy13Series = new XYSeries("Fiscal Year 13");
        fy14Series = new XYSeries("Fiscal Year 14");
        fy15Series = new XYSeries("Fiscal Year 15");
        fy16Series = new XYSeries("Fiscal Year 16");
        fy17Series = new XYSeries("Fiscal Year 17");
        fy18Series = new XYSeries("Fiscal Year 18");
        fy19Series = new XYSeries("Fiscal Year 19");
        fy20Series = new XYSeries("Fiscal Year 20");
        fy21Series = new XYSeries("Fiscal Year 21");
        fy22Series = new XYSeries("Fiscal Year 22");
        fy23Series = new XYSeries("Fiscal Year 23");
        
        designSeries = new XYSeries("Design");
        baseSeries = new XYSeries("Base");
        
        /* Sort each daily entry into the series of its fiscal year */
        for(int i=1;i<bdays;i++)
        {
            if((bdaysEntered[i].compareTo(fy05Start) >= 0) && (bdaysEntered[i].compareTo(fy05Stop) < 0))
            {
                // Fractional days since the fiscal-year start, dividing by 86,400,000 ms per day.
                // A date at noon on the year's second day gives 1.5.
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy05Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    // Scales the daily value to a per-hour figure in the axis units. For example,
                    // 48,000 becomes 48,000 / 1000 / 24 = 2.0. A failed add is printed and only
                    // that day is skipped.
                    fy05Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy06Start) >= 0) && (bdaysEntered[i].compareTo(fy06Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy06Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    fy06Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }    

            if((bdaysEntered[i].compareTo(fy07Start) >= 0) && (bdaysEntered[i].compareTo(fy07Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy07Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    fy07Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy08Start) >= 0) && (bdaysEntered[i].compareTo(fy08Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy08Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    fy08Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy09Start) >= 0) && (bdaysEntered[i].compareTo(fy09Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy09Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    fy09Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy10Start) >= 0) && (bdaysEntered[i].compareTo(fy10Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy10Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try
                {
                    fy10Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy11Start) >= 0) && (bdaysEntered[i].compareTo(fy11Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy11Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy11Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy12Start) >= 0) && (bdaysEntered[i].compareTo(fy12Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy12Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy12Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy13Start) >= 0) && (bdaysEntered[i].compareTo(fy13Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy13Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy13Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy14Start) >= 0) && (bdaysEntered[i].compareTo(fy14Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy14Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy14Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy15Start) >= 0) && (bdaysEntered[i].compareTo(fy15Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy15Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                { 
                    fy15Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy16Start) >= 0) && (bdaysEntered[i].compareTo(fy16Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy16Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy16Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy17Start) >= 0) && (bdaysEntered[i].compareTo(fy17Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy17Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy17Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy18Start) >= 0) && (bdaysEntered[i].compareTo(fy18Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy18Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy18Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy19Start) >= 0) && (bdaysEntered[i].compareTo(fy19Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy19Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy19Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy20Start) >= 0) && (bdaysEntered[i].compareTo(fy20Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy20Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy20Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy21Start) >= 0) && (bdaysEntered[i].compareTo(fy21Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy21Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy21Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));                    
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy22Start) >= 0) && (bdaysEntered[i].compareTo(fy22Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy22Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy22Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));  
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }

            if((bdaysEntered[i].compareTo(fy23Start) >= 0) && (bdaysEntered[i].compareTo(fy23Stop) < 0))
            {
                daysSinceOct1 = (bdaysEntered[i].getTime() - fy23Start.getTime()) / (1000.0 * 60 * 60 * 24);

                try 
                {
                    fy23Series.add(daysSinceOct1, ((bprotons[i] / 1000.0) / 24));                    
                } 
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
                        
        }

        // Every row has 53 columns, so this loops over 53 weeks.
        int j = bbaseIntWeekProt[1].length;        
        for (int i=0;i<j;i++)
        {
            try
            {
                // Row 18 is the row plotted against fy23Start below, so this row and that date
                // must be moved together when a year is added. An empty, null or unparsable date
                // throws and skips only that week.
                Date designStartDate = designFormatter.parse(bdesignDate[18][i]);
             
                Date curDate;
                curDate = new Date();
                Date tmpDate;
                /* 1 week in the future */
                tmpDate = new Date(curDate.getTime() + 1000 * 60 * 60 * 24 * 7);
                
                double daysToNextDataPoint;
                // Design and base points are placed on the same day axis as the fy23 series. A
                // design date falling before fy23Start gives a negative x value.
                daysToNextDataPoint = (designStartDate.getTime() - fy23Start.getTime()) / (1000.0 * 60 * 60 * 24);
                
                // Only divided by 1000, unlike the daily values, which are also divided by 24.
                designSeries.add(daysToNextDataPoint, (bdesProtPerHour[18][i] / (double)1000.0));                
                baseSeries.add(daysToNextDataPoint, (bbaseProtPerHour[18][i] / (double)1000.0));
                
            } 
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }        

        // Dataset 0 holds fy23 at index 0 and then the years in descending order, so fy05 ends up
        // at index 18. The setSeriesPaint indices below depend on this order.
        XYSeriesCollection rs = new XYSeriesCollection(fy23Series);
        XYSeriesCollection rs2 = new XYSeriesCollection(designSeries);
        
        // Dataset 1 holds Design at index 0 and Base at index 1.
        rs2.addSeries(baseSeries);
        
        rs.addSeries(fy22Series);
        rs.addSeries(fy21Series);
        rs.addSeries(fy20Series);
        rs.addSeries(fy19Series);
        rs.addSeries(fy18Series);
        rs.addSeries(fy17Series);
        rs.addSeries(fy16Series);
        rs.addSeries(fy15Series);
        rs.addSeries(fy14Series);
        rs.addSeries(fy13Series);
        rs.addSeries(fy12Series);
        rs.addSeries(fy11Series);
        rs.addSeries(fy10Series);
        rs.addSeries(fy09Series);
        rs.addSeries(fy08Series);
        rs.addSeries(fy07Series);
        rs.addSeries(fy06Series);
        rs.addSeries(fy05Series);

        NumberAxis domainAxis = new NumberAxis("Days since October 1 ");
        NumberAxis rangeAxis = new NumberAxis("Average Protons per Hour (1e15)");
        
        
        XYPlot plot = new XYPlot(rs, domainAxis, rangeAxis, null);
        // Daily points are drawn as shapes only, without connecting lines.
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));

        // Index 18 is fy05 and index 17 is fy06. Those two years use library colors, and the rest
        // use the class fields.
        plot.getRenderer().setSeriesPaint(18, Color.darkGray);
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
             
        // A second renderer draws dataset 1 as lines, so the design and base curves do not take
        // the shape style or the year colors.
        XYItemRenderer sxyir2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        
        sxyir2.setSeriesPaint(0, Color.red);
        sxyir2.setSeriesPaint(1, Color.blue); 

        // Dataset 1 shares the plot's domain and range axes, so the design and base values must be
        // in the same units as the daily series.
        plot.setDataset(1, rs2);
        plot.setRenderer(1, sxyir2);
       
        // The final argument shows a legend, which lists every series, including any year with no
        // points.
        JFreeChart chart = new JFreeChart("Average Protons/Hour through Booster", JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try
        {
            // A failure on any file jumps to the catch, so later names are skipped.
            for (int i=0;i<output_filenames.length;i++)
            {
                File outputChartFile = new File(output_filenames[i]);

                /* Write the chart as a PNG file */
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputChartFile), chart, 900, 600);
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            return( -1 );
        }
        
        return( 0 );
    }
}
