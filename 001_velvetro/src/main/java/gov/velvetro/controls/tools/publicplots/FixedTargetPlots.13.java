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
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Writes PNG charts of daily and design protons per hour to NuMI, grouped by fiscal year from FY05
 * through FY23.
 */
public class FixedTargetPlots {

   /**
    * Number of entries used from daysEntered and protons; only indices 1 through nDays-1 are
    * plotted.
    */
   private int nDays;
   /**
    * Parallel to protons: daysEntered[i] is the date of protons[i].
    */
   private Date[] daysEntered;
   private double[] protons;
   /**
    * Rows are indexed by the same year number as createFY05DailyBeamToNuMIChart, with one column
    * per week up to 53. Parsed with MM/dd/yy.
    */
   private String[][] designDate = new String[nYearsInArrays][53];
   /**
    * Plotted after division by 1000, in the same row and column layout as designDate.
    */
   private double[][] desProtPerHour = new double[nYearsInArrays][53];
   /**
    * Plotted after division by 1000, in the same row and column layout as designDate.
    */
   private double[][] baseProtPerHour = new double[nYearsInArrays][53];
   /**
    * Only its row lengths are read, to get the number of weeks to plot.
    */
   private double[][] baseIntWeekProt =
           new double[nYearsInArrays][53];

   // Fiscal year starts and stops:
   private Date fy05Start, fy05Stop, fy06Start, fy06Stop, fy07Start, fy07Stop,
           fy08Start, fy08Stop, fy09Start, fy09Stop, fy10Start, fy10Stop,
           fy11Start, fy11Stop, fy12Start, fy12Stop, fy13Start, fy13Stop,
           fy14Start, fy14Stop, fy15Start, fy15Stop, fy16Start, fy16Stop,
           fy17Start, fy17Stop, fy18Start, fy18Stop, fy19Start, fy19Stop,
           fy20Start, fy20Stop, fy21Start, fy21Stop, fy22Start, fy22Stop,
           fy23Start, fy23Stop;

    // Colors used for plotting different fiscal years (FY)
    private Color fy07color = new Color(150, 75, 75),
            fy08color = new Color(230, 150, 15),
            fy09color = new Color(126, 0, 252),
            fy10color = new Color(128, 0, 0),
            fy11color = new Color(102, 102, 102),
            fy12color = new Color(14, 254, 20),
            fy13color = new Color(241, 41, 20),
            fy14color = new Color(41, 21, 240),
            fy15color = new Color(5, 144, 32),
            fy16color = new Color(19, 19, 19),
            fy17color = new Color(255, 133, 255),
            fy18color = new Color(150, 81, 23),
            fy19color = new Color(174, 174, 174),
            fy20color = new Color(142, 250, 0),
            fy21color = new Color(255, 0, 27),
            fy22color = new Color(4, 4, 243),
            fy23color = new Color(41, 123, 27);

    //=============================================================
    // Create chart of NuMI protons/hour
    //=============================================================
    public int createDailyBeamToNuMIChart(String[] filename) {

        // Overlays every fiscal year on one axis of days since its own October 1, with the design
        // curves for row 18. Returns 0 when all files are written and -1 if any write fails. A bad
        // point is printed and skipped, never returned as an error.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
        // Two-digit years in designDate are resolved by SimpleDateFormat relative to when this
        // formatter is created, not to any fiscal year.
        SimpleDateFormat shortDateFormatter = new SimpleDateFormat("MM/dd/yy");
        double days;

        //---------------------------------------------------------
        // Create XY series for each fiscal year
        //-----------------------------------------------------------
        XYSeries fyData = new XYSeries("Fiscal Year 05");
        XYSeries fy06Data = new XYSeries("Fiscal Year 06");
        XYSeries fy07Data = new XYSeries("Fiscal Year 07");
        XYSeries fy08Data = new XYSeries("Fiscal Year 08");
        XYSeries fy09Data = new XYSeries("Fiscal Year 09");
        XYSeries fy10Data = new XYSeries("Fiscal Year 10");
        XYSeries fy11Data = new XYSeries("Fiscal Year 11");
        XYSeries fy12Data = new XYSeries("Fiscal Year 12");
        XYSeries fy13Data = new XYSeries("Fiscal Year 13");
        XYSeries fy14Data = new XYSeries("Fiscal Year 14");
        XYSeries fy15Data = new XYSeries("Fiscal Year 15");
        XYSeries fy16Data = new XYSeries("Fiscal Year 16");
        XYSeries fy17Data = new XYSeries("Fiscal Year 17");
        XYSeries fy18Data = new XYSeries("Fiscal Year 18");
        XYSeries fy19Data = new XYSeries("Fiscal Year 19");
        XYSeries fy20Data = new XYSeries("Fiscal Year 20");
        XYSeries fy21Data = new XYSeries("Fiscal Year 21");
        XYSeries fy22Data = new XYSeries("Fiscal Year 22");
        XYSeries fy23Data = new XYSeries("Fiscal Year 23");

        // Design and Base (used by fixed target) data series
        XYSeries designData = new XYSeries("Design");
        XYSeries baseData = new XYSeries("Base");

        // Fill each fiscal year's series with days since its start
        // and the average protons/hour of that day
        //*************** Fiscal Year 05
        for(int i=1;i<nDays;i++){
            // The window is half-open: an entry dated exactly at fyNNStop belongs to the next
            // fiscal year, never to both. Every fiscal-year loop below applies the same rule.
            if(daysEntered[i].compareTo(fy05Start)>=0 &&
                daysEntered[i].compareTo(fy05Stop)<0){
                // 86400e3 is milliseconds per day, and the division is floating point, so an entry
                // 36 hours after the start gives days = 1.5. Local daylight-saving shifts can
                // leave a day boundary an hour off the whole number.
                days = (daysEntered[i].getTime() - fy05Start.getTime())/
                        (86400e3);
                try{
                    // The stored value is divided by 1000 and by 24. For example, protons[i] =
                    // 2400 plots as 2400/1000/24 = 0.1. Index 0 of daysEntered and protons is
                    // never read; entries run from 1 to nDays-1.
                    fyData.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 06
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy06Start)>=0 &&
                daysEntered[i].compareTo(fy06Stop)<0){
                days = (daysEntered[i].getTime() - fy06Start.getTime())/
                        (86400e3);
                try{
                    fy06Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 07
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy07Start)>=0 &&
                daysEntered[i].compareTo(fy07Stop)<0){
                days = (daysEntered[i].getTime() - fy07Start.getTime())/
                        (86400e3);
                try{
                    fy07Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 08
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy08Start)>=0 &&
                daysEntered[i].compareTo(fy08Stop)<0){
                days = (daysEntered[i].getTime() - fy08Start.getTime())/
                        (86400e3);
                try{
                    fy08Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 09
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy09Start)>=0 &&
                daysEntered[i].compareTo(fy09Stop)<0){
                days = (daysEntered[i].getTime() - fy09Start.getTime())/
                        (86400e3);
                try{
                    fy09Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 10
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy10Start)>=0 &&
                daysEntered[i].compareTo(fy10Stop)<0){
                days = (daysEntered[i].getTime() - fy10Start.getTime())/
                        (86400e3);
                try{
                    fy10Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 11
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy11Start)>=0 &&
                daysEntered[i].compareTo(fy11Stop)<0){
                days = (daysEntered[i].getTime() - fy11Start.getTime())/
                        (86400e3);
                try{
                    fy11Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 12
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy12Start)>=0 &&
                daysEntered[i].compareTo(fy12Stop)<0){
                days = (daysEntered[i].getTime() - fy12Start.getTime())/
                        (86400e3);
                try{
                    fy12Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 13
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy13Start)>=0 &&
                daysEntered[i].compareTo(fy13Stop)<0){
                days = (daysEntered[i].getTime() - fy13Start.getTime())/
                        (86400e3);
                try{
                    fy13Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }


        //*************** Fiscal Year 14
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy14Start)>=0 &&
                daysEntered[i].compareTo(fy14Stop)<0){
                days = (daysEntered[i].getTime() - fy14Start.getTime())/
                        (86400e3);
                try{
                    fy14Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 15
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy15Start)>=0 &&
                daysEntered[i].compareTo(fy15Stop)<0){
                days = (daysEntered[i].getTime() - fy15Start.getTime())/
                        (86400e3);
                try{
                    fy15Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 16
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy16Start)>=0 &&
                daysEntered[i].compareTo(fy16Stop)<0){
                days = (daysEntered[i].getTime() - fy16Start.getTime())/
                        (86400e3);
                try{
                    fy16Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 17
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy17Start)>=0 &&
                daysEntered[i].compareTo(fy17Stop)<0){
                days = (daysEntered[i].getTime() - fy17Start.getTime())/
                        (86400e3);
                try{
                    fy17Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 18
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy18Start)>=0 &&
                daysEntered[i].compareTo(fy18Stop)<0){
                days = (daysEntered[i].getTime() - fy18Start.getTime())/
                        (86400e3);
                try{
                    fy18Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 19
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy19Start)>=0 &&
                daysEntered[i].compareTo(fy19Stop)<0){
                days = (daysEntered[i].getTime() - fy19Start.getTime())/
                        (86400e3);
                try{
                    fy19Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 20
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy20Start)>=0 &&
                daysEntered[i].compareTo(fy20Stop)<0){
                days = (daysEntered[i].getTime() - fy20Start.getTime())/
                        (86400e3);
                try{
                    fy20Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 21
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy21Start)>=0 &&
                daysEntered[i].compareTo(fy21Stop)<0){
                days = (daysEntered[i].getTime() - fy21Start.getTime())/
                        (86400e3);
                try{
                    fy21Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 22
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy22Start)>=0 &&
                daysEntered[i].compareTo(fy22Stop)<0){
                days = (daysEntered[i].getTime() - fy22Start.getTime())/
                        (86400e3);
                try{
                    fy22Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }

        //*************** Fiscal Year 23
        for(int i=1;i<nDays;i++){
            if(daysEntered[i].compareTo(fy23Start)>=0 &&
                daysEntered[i].compareTo(fy23Stop)<0){
                days = (daysEntered[i].getTime() - fy23Start.getTime())/
                        (86400e3);
                try{
                    fy23Data.add(days, protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
        }
        // Add the Design and Base (used by the fixed target) data to
        // their series, measured in days since the start of fiscal year 23
        int maxWeeks;
        // All week arrays are 53 columns wide, so taking the length from row 1 gives the same
        // count as row 18.
        maxWeeks = (int)baseIntWeekProt[1].length;
        Date dd, today, oneWeekInFuture;
        for(int i=0;i<maxWeeks;i++){
            // A design date that fails to parse, including a null entry, drops that week from both
            // Design and Base. The other weeks are still added.
            try{
                // Design dates
                dd = shortDateFormatter.parse(designDate[18][i]);
                today = new Date();
                oneWeekInFuture = new Date(today.getTime()+604800000L);
                // Design and Base come from row 18, the row whose window in
                // createFY05DailyBeamToNuMIChart is 10/01/2022 to 10/01/2023. They are placed on
                // the same day axis as FY23 by measuring from fy23Start.
                days = (dd.getTime() - fy23Start.getTime())/
                 (86400e3);
                // Design data
                designData.add(days, desProtPerHour[18][i]/1000.);
                baseData.add(days, baseProtPerHour[18][i]/1000.);
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //-------------------------------------------------------
        // Add series to XYSeriesCollection
        //-------------------------------------------------------
        // Design Series
        XYSeriesCollection designXYDataset = new XYSeriesCollection(designData);
        designXYDataset.addSeries(baseData);
        // Fiscal Year Series, newest first
        XYSeriesCollection fiscalYearDataSet = new XYSeriesCollection(fy23Data);
        // Series are added newest first, so FY23 is series 0 and FY05 is series 18. The
        // setSeriesPaint indices below depend on this order.
        fiscalYearDataSet.addSeries(fy22Data);
        fiscalYearDataSet.addSeries(fy21Data);
        fiscalYearDataSet.addSeries(fy20Data);
        fiscalYearDataSet.addSeries(fy19Data);
        fiscalYearDataSet.addSeries(fy18Data);
        fiscalYearDataSet.addSeries(fy17Data);
        fiscalYearDataSet.addSeries(fy16Data);
        fiscalYearDataSet.addSeries(fy15Data);
        fiscalYearDataSet.addSeries(fy14Data);
        fiscalYearDataSet.addSeries(fy13Data);
        fiscalYearDataSet.addSeries(fy12Data);
        fiscalYearDataSet.addSeries(fy11Data);
        fiscalYearDataSet.addSeries(fy10Data);
        fiscalYearDataSet.addSeries(fy09Data);
        fiscalYearDataSet.addSeries(fy08Data);
        fiscalYearDataSet.addSeries(fy07Data);
        fiscalYearDataSet.addSeries(fy06Data);
        fiscalYearDataSet.addSeries(fyData);

        //--------------------------------------------------------------
        // Create domain and range axis and then plot
        //--------------------------------------------------------------
        NumberAxis domainAxis = new NumberAxis("Days since October 1 ");
        NumberAxis rangeAxis =
                new NumberAxis("Average Protons per Hour (1e15)");
        XYPlot plot = new XYPlot(fiscalYearDataSet, domainAxis, rangeAxis,
            null);
        XYToolTipGenerator tipGenerator  = new StandardXYToolTipGenerator();
        // Dataset 0 is drawn as shapes only, one marker per day, with no connecting lines.
        plot.setRenderer(new StandardXYItemRenderer(
           StandardXYItemRenderer.SHAPES, tipGenerator));
        // Specify colors for plotting each fiscal year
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
    // These indices follow the newest-first order of fiscalYearDataSet: index 0 is FY23 and index
    // 18 is FY05. Adding, removing or reordering a series shifts every index here.
    plot.getRenderer().setSeriesPaint(0, fy23color);

        XYItemRenderer renderer = new StandardXYItemRenderer(
            StandardXYItemRenderer.LINES, tipGenerator);
        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        // Dataset 1 holds Design and Base on the same day axis as the fiscal years. It is drawn as
        // lines, with Design (series 0) in red and Base (series 1) in blue, following the
        // addSeries order.
        plot.setDataset(1, designXYDataset);
        plot.setRenderer(1, renderer);

        JFreeChart chart = new JFreeChart("Average Protons/Hour to NuMI",
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        try {
            // Every file gets the same 600x400 PNG. The first write that throws stops the loop and
            // returns -1, and files already written stay on disk.
            for(int i=0;i<filename.length;i++) {
                File plotFile = new File(filename[i]);
                ChartUtilities.writeChartAsPNG(
                        new FileOutputStream(plotFile), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return(-1);
        }
        return(0);
    }


    /**
     * Same chart without the power axis.
     */
    public int createFY05DailyBeamToNuMIChart(String [] filename, int year,
                int showFutureDesign) {
        return(createFY05DailyBeamToNuMIChart(filename, year,
                        showFutureDesign, false));
    }

    /**
     * Plots one fiscal year against calendar dates, selected by year (0 is FY05 through 18 for
     * FY23). Returns 0 after all files are written and -1 if a window date fails to parse or a
     * file write fails.
     */
    public int createFY05DailyBeamToNuMIChart(String [] filename, int year,
                                 int showFutureDesign, boolean showPower) {
        Date startDate=null, stopDate;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
        // Two-digit design years are resolved relative to when this formatter is created, as in
        // createDailyBeamToNuMIChart.
        SimpleDateFormat shortDateFormatter = new SimpleDateFormat("MM/dd/yy");

        try{
            // Any year not matched below, including 0, keeps this FY05 window. Each window runs
            // from October 1 to the next October 1, parsed as local midnight.
            startDate = dateFormatter.parse("10/01/2004");
            stopDate = dateFormatter.parse("10/01/2005");
            if(year==1){
                startDate = dateFormatter.parse("10/01/2005");
                stopDate =  dateFormatter.parse("10/01/2006");
            }
            if(year==2){
                startDate = dateFormatter.parse("10/01/2006");
                stopDate =  dateFormatter.parse("10/01/2007");
            }
            if(year==3){
                startDate = dateFormatter.parse("10/01/2007");
                stopDate =  dateFormatter.parse("10/01/2008");
            }
            if(year==4){
                startDate = dateFormatter.parse("10/01/2008");
                stopDate =  dateFormatter.parse("10/01/2009");
            }
            if(year==5){
                startDate = dateFormatter.parse("10/01/2009");
                stopDate =  dateFormatter.parse("10/01/2010");
            }
            if(year==6){
                startDate = dateFormatter.parse("10/01/2010");
                stopDate =  dateFormatter.parse("10/01/2011");
            }
            if(year==7){
                startDate = dateFormatter.parse("10/01/2011");
                stopDate =  dateFormatter.parse("10/01/2012");
            }
            if(year==8){
                startDate = dateFormatter.parse("10/01/2012");
                stopDate =  dateFormatter.parse("10/01/2013");
            }
            if(year==9){
                startDate = dateFormatter.parse("10/01/2013");
                stopDate =  dateFormatter.parse("10/01/2014");
            }
            if(year==10){
                startDate = dateFormatter.parse("10/01/2014");
                stopDate =  dateFormatter.parse("10/01/2015");
            }
            if(year==11){
                startDate = dateFormatter.parse("10/01/2015");
                stopDate =  dateFormatter.parse("10/01/2016");
            }
            if(year==12){
                startDate = dateFormatter.parse("10/01/2016");
                stopDate =  dateFormatter.parse("10/01/2017");
            }
            if(year==13){
                startDate = dateFormatter.parse("10/01/2017");
                stopDate =  dateFormatter.parse("10/01/2018");
            }
            if(year==14){
                startDate = dateFormatter.parse("10/01/2018");
                stopDate =  dateFormatter.parse("10/01/2019");
            }
            if(year==15){
                startDate = dateFormatter.parse("10/01/2019");
                stopDate =  dateFormatter.parse("10/01/2020");
            }
            if(year==16){
                startDate = dateFormatter.parse("10/01/2020");
                stopDate =  dateFormatter.parse("10/01/2021");
            }
            if(year==17){
                startDate = dateFormatter.parse("10/01/2021");
                stopDate =  dateFormatter.parse("10/01/2022");
            }
            if(year==18){
                startDate = dateFormatter.parse("10/01/2022");
                stopDate =  dateFormatter.parse("10/01/2023");
            }
        }catch(Exception e){
            // A parse failure ends the method with -1 before anything is plotted.
            e.printStackTrace();
            return(-1);
        }

        // TimeSeries for the protons/hour to NuMI
        TimeSeries plotSeries = new TimeSeries("Protons/hour to NuMI",
                Second.class);
        double days = 0;

        //--------------------------------------------------------------
        // Add protons/hour to plot series.
        // This is basically the fixed target number divided by 24 hours.
        // This doesn't take any "ups" into account.
        //--------------------------------------------------------------
        for(int i=1;i<nDays;i++){
            // Same half-open window as the fiscal-year loops: startDate is included and stopDate
            // is excluded. Index 0 is skipped here as well.
            if(daysEntered[i].compareTo(startDate)>=0 &&
                daysEntered[i].compareTo(stopDate)<0){
                try{
                    // The point sits at the entry's own timestamp truncated to the second. Two
                    // entries in the same second make add throw; the later one is printed and
                    // dropped.
                    plotSeries.add(new Second(daysEntered[i]),
                            protons[i]/1000./24.);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        // year must be a valid row of the week arrays. Any other value throws here, outside every
        // try, before the chart is built.
        int maxWeeks = (int)baseIntWeekProt[year].length;

        //-------------------------------------------
        // Add design and base to plot series.
        //--------------------------------------------
        TimeSeries designData = new TimeSeries("Design", Second.class);
        TimeSeries baseData = new TimeSeries("Base", Second.class);
        Date dd, today, oneWeekInFuture;
        for(int i=0;i<maxWeeks;i++){
            try{
                // Design dates
                dd = shortDateFormatter.parse(designDate[year][i]);
                today = new Date();
                oneWeekInFuture = new Date(today.getTime()+604800000L);
                // With showFutureDesign other than 1, only design weeks dated less than 604800000
                // ms (7 days) from now are shown. A week 6 days ahead appears; one 8 days ahead
                // does not. Only the exact value 1 shows every week.
                if(dd.compareTo(oneWeekInFuture)<0 || showFutureDesign==1){
                // TimeSeries.add throws when a series already holds the same Second. Design and
                // Base share one try, so if the Design add throws for a week, that week's Base
                // point is skipped too.
                designData.add(new Second(dd), desProtPerHour[year][i]/1000.);
                baseData.add(new Second(dd), baseProtPerHour[year][i]/1000.);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        //-------------------------------------------------------
        // Add series to TimeSeriesCollection
        //-------------------------------------------------------
        // Actual number of protons/hour to NuMI
        TimeSeriesCollection xyDataset = new TimeSeriesCollection(plotSeries);
        // Design and Base series:
        TimeSeriesCollection designXYDataset = new
                TimeSeriesCollection(designData);
        designXYDataset.addSeries(baseData);

        //--------------------------------------------------------------
        // Create domain and range axis and then plot
        //--------------------------------------------------------------
        DateAxis domainAxis = new DateAxis(" ");
        NumberAxis rangeAxis = new NumberAxis("Protons Per Hour (1e15)");
        XYPlot plot = new XYPlot(xyDataset, domainAxis, rangeAxis, null);
        XYToolTipGenerator tipGenerator  = new StandardXYToolTipGenerator();
        plot.setRenderer(new StandardXYItemRenderer(
                StandardXYItemRenderer.SHAPES, tipGenerator));

        XYItemRenderer renderer = new StandardXYItemRenderer(
                StandardXYItemRenderer.LINES, tipGenerator);
        // Year 0, and any year with no case below, keeps darkGray. Each year gets the color it has
        // in the combined fiscal-year chart.
        plot.getRenderer().setSeriesPaint(0, Color.darkGray);
        if(year==1) plot.getRenderer().setSeriesPaint(0, Color.magenta);
        if(year==2) plot.getRenderer().setSeriesPaint(0, fy07color);
        if(year==3) plot.getRenderer().setSeriesPaint(0, fy08color);
        if(year==4) plot.getRenderer().setSeriesPaint(0, fy09color);
        if(year==5) plot.getRenderer().setSeriesPaint(0, fy10color);
        if(year==6) plot.getRenderer().setSeriesPaint(0, fy11color);
        if(year==7) plot.getRenderer().setSeriesPaint(0, fy12color);
        if(year==8) plot.getRenderer().setSeriesPaint(0, fy13color);
        if(year==9) plot.getRenderer().setSeriesPaint(0, fy14color);
        if(year==10) plot.getRenderer().setSeriesPaint(0, fy15color);
        if(year==11) plot.getRenderer().setSeriesPaint(0, fy16color);
        if(year==12) plot.getRenderer().setSeriesPaint(0, fy17color);
        if(year==13) plot.getRenderer().setSeriesPaint(0, fy18color);
        if(year==14) plot.getRenderer().setSeriesPaint(0, fy19color);
        if(year==15) plot.getRenderer().setSeriesPaint(0, fy20color);
        if(year==16) plot.getRenderer().setSeriesPaint(0, fy21color);
        if(year==17) plot.getRenderer().setSeriesPaint(0, fy22color);
        if(year==18) plot.getRenderer().setSeriesPaint(0, fy23color);

        renderer.setSeriesPaint(0, Color.red);
        renderer.setSeriesPaint(1, Color.blue);
        plot.setDataset(1, designXYDataset);
        // Dataset 1 is drawn as lines over the shapes of dataset 0. Series 0 (Design) is red and
        // series 1 (Base) is blue, following the addSeries order of designXYDataset.
        plot.setRenderer(1, renderer);

        //----------------------------------------------
        // Plot the power:
        //----------------------------------------------
        if(showPower){
            TimeSeries powerSeries = new TimeSeries("Power", Second.class);
            TimeSeriesCollection xyDataset2 = new TimeSeriesCollection(powerSeries);
            NumberAxis rangeAxis2 = new NumberAxis("Average Power to NuMI (kW)");
            rangeAxis2.setUpperBound(805.333);
            rangeAxis.setUpperBound(151.0);
            plot.setDataset(2, xyDataset2);
            plot.setRangeAxis(2, rangeAxis2);
        }

        JFreeChart chart = new JFreeChart("Average Protons/Hour to NuMI",
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        try {
            // As in createDailyBeamToNuMIChart, the first failed write returns -1 and skips the
            // remaining file names. An empty array writes nothing and returns 0.
            for(int i=0;i<filename.length;i++) {
                File plotFile = new File(filename[i]);
                ChartUtilities.writeChartAsPNG(
                        new FileOutputStream(plotFile), chart, 600, 400);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return(-1);
        }
        return(0);
    }

}
