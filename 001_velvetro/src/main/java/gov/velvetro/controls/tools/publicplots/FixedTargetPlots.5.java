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
 * Draws one chart comparing, for each fiscal year, the daily percentage of pulses that carried
 * beam. x is the number of days since that year's start.
 */
public class FixedTargetPlots {

    //number of entries in the daily arrays
    //plotted offsets are days since the fiscal year start date
    private int nDays;

    //date of each daily entry
    private java.util.Date daysEntered[];

    //number of pulses each day for the day in question
    private int nPulses[];

    //number of beam pulses for each day for the day
    //in question
    private int nBeamPulses[];

    /**
     * Each fiscal year is the range from its Start, inclusive, to its Stop, exclusive.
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
     * Colours for fiscal years 2007 to 2023. Each reaches its series only through the index
     * mapping in the setSeriesPaint calls.
     */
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

    /**
     *Create yearly pulses plot
     *This plot is the % of pulses with beam for each
     *day compared to other years.
     */
    public int createYearlyFractionalPulsesChart(String fileNames[], int zoom) {

        //create date formats for use
        SimpleDateFormat  sdfM = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat  sdfS = new SimpleDateFormat("MM/dd/yy");


        XYSeries s2005 = new XYSeries("Fiscal Year 05");
        XYSeries s2006 = new XYSeries("Fiscal Year 06");
        XYSeries s2007 = new XYSeries("Fiscal Year 07");
        XYSeries s2008 = new XYSeries("Fiscal Year 08");
        XYSeries s2009 = new XYSeries("Fiscal Year 09");
        XYSeries s2010 = new XYSeries("Fiscal Year 10");
        XYSeries s2011 = new XYSeries("Fiscal Year 11");
        XYSeries s2012 = new XYSeries("Fiscal Year 12");
        XYSeries s2013 = new XYSeries("Fiscal Year 13");
        XYSeries s2014 = new XYSeries("Fiscal Year 14");
        XYSeries s2015 = new XYSeries("Fiscal Year 15");
        XYSeries s2016 = new XYSeries("Fiscal Year 16");
        XYSeries s2017 = new XYSeries("Fiscal Year 17");
        XYSeries s2018 = new XYSeries("Fiscal Year 18");
        XYSeries s2019 = new XYSeries("Fiscal Year 19");
        XYSeries s2020 = new XYSeries("Fiscal Year 20");
        XYSeries s2021 = new XYSeries("Fiscal Year 21");
        XYSeries s2022 = new XYSeries("Fiscal Year 22");
        XYSeries s2023 = new XYSeries("Fiscal Year 23");


        XYSeries design = new XYSeries("Design");
        XYSeries base = new XYSeries("Base");

        double offset2005 = 0;
        double percent;
        //2005
        for(int i=1; i<nDays; i++) {
            // The window is half open, so a day equal to fy05Stop is excluded. If the next year
            // starts on that same date, the day is plotted once, in the next year. Each year is
            // tested on its own, so overlapping windows would plot a day in both.
            if((daysEntered[i].compareTo(fy05Start))>=0 && (daysEntered[i].compareTo(fy05Stop))< 0 ) {
                // Milliseconds between the two dates divided by 86,400,000 gives a day number. A
                // date 45 days after the start gives 45.0. If a daylight-saving change falls
                // between them, the gap is an hour short or long, giving about 44.958 or 45.042.
                offset2005 = (daysEntered[i].getTime() - fy05Start.getTime())/(double)(24*60*60*1000);
                // Done in double, so 950 beam pulses out of 1000 gives 95.0. With zero pulses this
                // gives NaN (0/0) or Infinity instead of throwing.
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2005.add(offset2005, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2006
        double offset2006= 0;
        // Same steps as 2005, using the 2006 bounds and series.
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy06Start))>=0 && (daysEntered[i].compareTo(fy06Stop))< 0) {
                offset2006 = (daysEntered[i].getTime() - fy06Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2006.add(offset2006, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2007
        double offset2007= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy07Start))>=0 && (daysEntered[i].compareTo(fy07Stop))< 0) {
                offset2007 = (daysEntered[i].getTime() - fy07Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2007.add(offset2007, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2008
        double offset2008= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy08Start))>=0 && (daysEntered[i].compareTo(fy08Stop))< 0) {
                offset2008 = (daysEntered[i].getTime() - fy08Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2008.add(offset2008, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2009
        double offset2009= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy09Start))>=0 && (daysEntered[i].compareTo(fy09Stop))< 0) {
                offset2009 = (daysEntered[i].getTime() - fy09Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2009.add(offset2009, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2010
        double offset2010= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy10Start))>=0 && (daysEntered[i].compareTo(fy10Stop))< 0) {
                offset2010 = (daysEntered[i].getTime() - fy10Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2010.add(offset2010, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2011
        double offset2011= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy11Start))>=0 && (daysEntered[i].compareTo(fy11Stop))< 0) {
                offset2011 = (daysEntered[i].getTime() - fy11Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2011.add(offset2011, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2012
        double offset2012= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy12Start))>=0 && (daysEntered[i].compareTo(fy12Stop))< 0) {
                offset2012 = (daysEntered[i].getTime() - fy12Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2012.add(offset2012, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2013
        double offset2013= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy13Start))>=0 && (daysEntered[i].compareTo(fy13Stop))< 0) {
                offset2013 = (daysEntered[i].getTime() - fy13Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2013.add(offset2013, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2014
        double offset2014= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy14Start))>=0 && (daysEntered[i].compareTo(fy14Stop))< 0) {
                offset2014 = (daysEntered[i].getTime() - fy14Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2014.add(offset2014, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2015
        double offset2015= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy15Start))>=0 && (daysEntered[i].compareTo(fy15Stop))< 0) {
                offset2015 = (daysEntered[i].getTime() - fy15Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2015.add(offset2015, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2016
        double offset2016= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy16Start))>=0 && (daysEntered[i].compareTo(fy16Stop))< 0) {
                offset2016 = (daysEntered[i].getTime() - fy16Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2016.add(offset2016, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2017
        double offset2017= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy17Start))>=0 && (daysEntered[i].compareTo(fy17Stop))< 0) {
                offset2017 = (daysEntered[i].getTime() - fy17Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2017.add(offset2017, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2018
        double offset2018= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy18Start))>=0 && (daysEntered[i].compareTo(fy18Stop))< 0) {
                offset2018 = (daysEntered[i].getTime() - fy18Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2018.add(offset2018, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2019
        double offset2019= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy19Start))>=0 && (daysEntered[i].compareTo(fy19Stop))< 0) {
                offset2019 = (daysEntered[i].getTime() - fy19Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2019.add(offset2019, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2020
        double offset2020= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy20Start))>=0 && (daysEntered[i].compareTo(fy20Stop))< 0) {
                offset2020 = (daysEntered[i].getTime() - fy20Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2020.add(offset2020, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2021
        double offset2021= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy21Start))>=0 && (daysEntered[i].compareTo(fy21Stop))< 0) {
                offset2021 = (daysEntered[i].getTime() - fy21Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2021.add(offset2021, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2022
        double offset2022= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy22Start))>=0 && (daysEntered[i].compareTo(fy22Stop))< 0) {
                offset2022 = (daysEntered[i].getTime() - fy22Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2022.add(offset2022, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //2023
        double offset2023= 0;
        for(int i=1; i<nDays; i++) {
            if((daysEntered[i].compareTo(fy23Start))>=0 && (daysEntered[i].compareTo(fy23Stop))< 0) {
                offset2023 = (daysEntered[i].getTime() - fy23Start.getTime())/(double)(24*60*60*1000);
                percent = ((double)(nBeamPulses[i])*100)/((double)(nPulses[i]));
                try {
                    s2023.add(offset2023, percent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Series are added newest first, so 2023 is index 0 and 2005 is index 18. The
        // setSeriesPaint indices below depend on this order; adding a year at the front shifts
        // every index by one.
        XYSeriesCollection mySeries = new XYSeriesCollection(s2023);
        mySeries.addSeries(s2022);
        mySeries.addSeries(s2021);
        mySeries.addSeries(s2020);
        mySeries.addSeries(s2019);
        mySeries.addSeries(s2018);
        mySeries.addSeries(s2017);
        mySeries.addSeries(s2016);
        mySeries.addSeries(s2015);
        mySeries.addSeries(s2014);
        mySeries.addSeries(s2013);
        mySeries.addSeries(s2012);
        mySeries.addSeries(s2011);
        mySeries.addSeries(s2010);
        mySeries.addSeries(s2009);
        mySeries.addSeries(s2008);
        mySeries.addSeries(s2007);
        mySeries.addSeries(s2006);
        mySeries.addSeries(s2005);

        // This label holds only while each fiscal-year start date is October 1, since x is
        // measured from that start.
        NumberAxis xAxis=new NumberAxis("Days Since October 1st");
        NumberAxis yAxis=new NumberAxis("% Pulses with beam");
        XYPlot thePlot=new XYPlot(mySeries,xAxis,yAxis,null);

        // SHAPES draws a marker per day with no connecting lines. It replaces the null renderer
        // passed to the plot above.
        XYItemRenderer r = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator());
        thePlot.setRenderer(r);
        // Index 18 is 2005 and 17 is 2006. These two use library colours, while 2007 onward use
        // the fields above.
        thePlot.getRenderer().setSeriesPaint(18, Color.darkGray);
        thePlot.getRenderer().setSeriesPaint(17, Color.magenta);

        thePlot.getRenderer().setSeriesPaint(16, fy07color);
        thePlot.getRenderer().setSeriesPaint(15, fy08color);
        thePlot.getRenderer().setSeriesPaint(14, fy09color);
        thePlot.getRenderer().setSeriesPaint(13, fy10color);

        thePlot.getRenderer().setSeriesPaint(12, fy11color);
        thePlot.getRenderer().setSeriesPaint(11, fy12color);
        thePlot.getRenderer().setSeriesPaint(10, fy13color);
        thePlot.getRenderer().setSeriesPaint(9, fy14color);

        thePlot.getRenderer().setSeriesPaint(8, fy15color);
        thePlot.getRenderer().setSeriesPaint(7, fy16color);
        thePlot.getRenderer().setSeriesPaint(6, fy17color);
        thePlot.getRenderer().setSeriesPaint(5, fy18color);


        thePlot.getRenderer().setSeriesPaint(4, fy19color);
        thePlot.getRenderer().setSeriesPaint(3, fy20color);
        thePlot.getRenderer().setSeriesPaint(2, fy21color);
        thePlot.getRenderer().setSeriesPaint(1, fy22color);
        thePlot.getRenderer().setSeriesPaint(0, fy23color);


        // Zoom 1 pins the y range to 85 to 105, so a day at 100% is not drawn on the edge. Any
        // other value leaves the axis on automatic range.
        if(zoom==1) {
            yAxis.setLowerBound(85);
            yAxis.setUpperBound(105);
        }

        // The legend is on, and it lists the series by their "Fiscal Year NN" names.
        JFreeChart chart = new JFreeChart("% Pulses with Beam to NuMI", JFreeChart.DEFAULT_TITLE_FONT, thePlot, true);

        try {
            File aFile;

            // Each name gets the same 600 by 400 PNG. An empty array writes nothing and still
            // returns 0.
            for(int i=0; i<fileNames.length; i++){
                aFile = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(aFile),chart,600,400);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }
}
