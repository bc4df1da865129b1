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
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Builds fiscal-year luminosity charts from per-row store data and per-date reference tables, and
 * writes each chart as PNG files. Every public method returns 0 on success and -1 on failure.
 */
public class AEMPlots {

    private static Date now;

    /**
     * Static, so the row count is shared by every instance while the store arrays belong to each
     * one.
     */
    private static int iRow; // number of rows in the store arrays

    /**
     * storeStart, storeEnd, storeAveLum and avePeakLum are parallel: row j uses index j of each,
     * for j from 0 to iRow-1.
     */
    private Date[]   storeStart, storeEnd;

    private double[] storeAveLum;
    private double[] avePeakLum;

    private        Color fy08color = new Color( 230, 150, 15);
    private        Color fy09color = new Color(126, 0, 252);
    private        Color fy10color = new Color(128,0,0);
    private        Color fy11color = new Color(102,102,102);

    /**
     * Each reference table is parallel by index: entry i pairs a "MM/dd/yy" date string with the
     * values plotted at that date.
     */
    private String []   designDate;
    private double []   desIntWeekLum;
    private double []   desInvestIntWeekLum;
    private double []   baseIntWeekLum;
    private double []   baseInvestIntWeekLum;

    private String []   designDate06;
    private double []   desIntWeekLum06;
    private double []   baseIntWeekLum06;

    private String []   designDate08;
    private double []   desPeakLum08;
    private double []   basePeakLum08;

    private double []   desPeakLum09;
    private double []   basePeakLum09;

    private String []   designDate10;
    private double []   basePeakLum10;

    private String []   designDate11;
    private double []   desPeakLum11;
    private double []   basePeakLum11;

    /**
     * Charts the running integrated total for rows starting from Oct 1 2005 up to, but not
     * including, Oct 1 2006. Design and base reference lines are drawn up to one week ahead, and
     * the year's total goes in the title.
     */
    public int createFY06IntegratedLuminosityChart(String []fileName) {


        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            // These fixed strings always parse. The -1 return only covers the checked
            // ParseException.
            fyStart = dFormat.parse("10/01/2005");
            fyStop  = dFormat.parse("10/01/2006");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }


        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 06 Integrated Luminosity", Second.class );

        double cdfIntLum = 0.0;

        // storeStart, storeEnd and storeAveLum must each hold iRow entries, and storeStart entries
        // must be non-null. Either failure throws outside any catch and ends the call.
        for( int j=iRow-1; j>-1; j-- ) {
           // A row is assigned to the fiscal year by its start time, with the start date included
           // and the stop date excluded. It is plotted at its end time, so a row that starts
           // before the stop date counts even if it ends after it.
           if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
               // The running total grows in order of descending row index, so each point is that
               // row plus every higher-index row in the year. Rows of 1500 and 2500, taken in that
               // order, plot 1.5 then 4.0.
               cdfIntLum += storeAveLum[j]/1000;
               try {
                   // TimeSeries.add throws when a point already exists at the same second. The
                   // catch skips only that point; cdfIntLum has already counted it, so the title
                   // total includes it.
                   seriesFYLum.add( new Second( storeEnd[j] ),  cdfIntLum  );
               } catch(Exception e) {
                   e.printStackTrace();
               }
            }
        }

        // The base array's length sets how many reference rows are read. It must be set before
        // this call, because a null here is not caught. The date and design arrays need at least
        // this many entries, or the extra rows are skipped.
        int nDesign = baseIntWeekLum06.length;

        TimeSeries seriesDesignLum = new TimeSeries("Design",  Second.class);
        TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);

        for( int i=0; i<nDesign; i++ ) {

            try{
                // Two-digit years are placed by SimpleDateFormat's default century window. A
                // failed parse, or an index past the end of any design array, throws inside the
                // try, so only that date is printed and skipped.
                Date dDate = dFormat2.parse( designDate06[i] );

                Date now = new Date();
                // 1000*60*60*24*7 is 604,800,000 ms, one week, which still fits in an int.
                // Reference points dated a week or more from now are left off.
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desIntWeekLum06[i] );
                    seriesBaseLum.add(new Second(dDate), baseIntWeekLum06[i]);
                }
            }catch( Exception e) {
                e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
        desFYLum.addSeries(seriesBaseLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Integrated Luminosity (1/pb)");


        // Dataset 0 holds the measured series drawn as markers. Dataset 1, attached below, holds
        // design and base drawn as lines.
        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES,
                                                                                new StandardXYToolTipGenerator());

        intLumPlot.getRenderer().setSeriesPaint( 0, Color.magenta );

         rend2.setSeriesPaint( 0, Color.red );
         // These indexes follow the order the series went into desFYLum: 0 is design and 1 is
         // base.
         rend2.setSeriesPaint( 1, Color.blue );

        intLumPlot.setDataset( 1, desFYLum );
        intLumPlot.setRenderer( 1, rend2);


        // Digits before the point are optional, so 1234.567 prints as "1234.57" and 0.5 prints as
        // ".50".
        DecimalFormat df2 = new DecimalFormat( "####.00;-####.00" );

        String title = "FY06 Integrated Luminosity " + df2.format(cdfIntLum) + " (1/pb)";

        JFreeChart chart = new JFreeChart( title, JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);

        try{

            // Every name gets the same 600 by 400 PNG. The first failure returns -1 and leaves
            // later names unwritten, while files already written stay in place.
            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
                ex.printStackTrace();
                return -1;
        }

        // 0 means every file in fileName was written. An empty array also returns 0 and writes
        // nothing.
        return 0;

    }

    /**
     * Same layout as the FY06 chart over Oct 1 2004 to Oct 1 2005, but with a fixed title and no
     * total.
     */
    public int createFY05IntegratedLuminosityChart( String []fileName ) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            fyStart = dFormat.parse("10/01/2004");
            fyStop  = dFormat.parse("10/01/2005");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 05 Integrated Luminosity", Second.class );

        double cdfIntLum = 0.0;

        for( int j=iRow-1; j>-1; j-- ) {
           if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
               // As in the FY06 chart, the sum runs from the highest row index down. A point
               // skipped for a duplicate second is still counted in later points.
               cdfIntLum += storeAveLum[j]/1000;
               try {
                   seriesFYLum.add( new Second( storeEnd[j] ),  cdfIntLum  );
               } catch(Exception e) {
                   e.printStackTrace();
               }
            }
        }

        int nDesign = baseIntWeekLum.length;

        TimeSeries seriesDesignLum = new TimeSeries("Design",  Second.class);
        TimeSeries seriesDesignInvestLum = new TimeSeries("Design w/ pbar Investment", Second.class  );
        TimeSeries seriesBaseLum = new TimeSeries("Base", Second.class);
        TimeSeries seriesBaseInvestLum = new TimeSeries("Base w/ pbar Investment", Second.class);

        for( int i=0; i<nDesign; i++ ) {

            try{
                Date dDate = dFormat2.parse( designDate[i] );

                Date now = new Date();
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desIntWeekLum[i] );
                    seriesDesignInvestLum.add( new Second(dDate), desInvestIntWeekLum[i] );
                    seriesBaseLum.add(new Second(dDate), baseIntWeekLum[i]);
                    seriesBaseInvestLum.add(new Second(dDate), baseInvestIntWeekLum[i]);

                }
            }catch( Exception e) {
                e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        TimeSeriesCollection desFYLum = new TimeSeriesCollection(seriesDesignLum);
        desFYLum.addSeries(seriesBaseLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Integrated Luminosity (1/pb)");


        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer( StandardXYItemRenderer.LINES,
                                                                                new StandardXYToolTipGenerator());

         intLumPlot.getRenderer().setSeriesPaint( 0, Color.darkGray );
         rend2.setSeriesPaint( 0, Color.red );
         rend2.setSeriesPaint( 1, Color.blue );

        intLumPlot.setDataset( 1, desFYLum );
        intLumPlot.setRenderer( 1, rend2);

        JFreeChart chart = new JFreeChart("FY05 Integrated Luminosity (1/pb)", JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);
        try {

            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
             ex.printStackTrace();
             return -1;
        }

        return 0;

    }

    /**
     * Plots each row's avePeakLum at its end time for rows starting in the fiscal year from Oct 1
     * 2010. Each point stands alone with no running sum, so the row order does not change any
     * value.
     */
    public int createFY11PeakLuminosityChart( String []fileName ) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            fyStart = dFormat.parse("10/01/2010");
            fyStop  = dFormat.parse("10/01/2011");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 11 Peak Luminosity", Second.class );

        // avePeakLum must hold at least iRow entries, just like the other store arrays.
        for( int j=0; j<iRow; j++ ) {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
                try {
                    // A row whose end time falls in the same second as an earlier point is printed
                    // and skipped.
                    seriesFYLum.add( new Second( storeEnd[j] ), avePeakLum[j] );
                } catch(Exception e ) {
                   e.printStackTrace();
                }
            }
        }

        int nDesign = basePeakLum11.length;

        TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class);
        TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class);

        for( int i=0; i<nDesign; i++) {
            try{
                Date dDate = dFormat2.parse( designDate11[i] );
                Date now = new Date();
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desPeakLum11[i] );
                    seriesBaseLum.add(new Second(dDate), basePeakLum11[i]);
                }
            } catch (Exception e){
                  e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Peak Luminosity 1/microbarn/sec");

        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                                                                 new StandardXYToolTipGenerator());
        // The marker color of the measured series is the only visual difference between the
        // fiscal-year peak charts.
        intLumPlot.getRenderer().setSeriesPaint( 0, fy11color );
        rend2.setSeriesPaint( 0, Color.red );
        rend2.setSeriesPaint( 1, Color.blue );

        // The legend flag is true, so each series name appears under the plot.
        JFreeChart chart = new JFreeChart("FY11 Peak Luminosity", JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);

        try {

            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
             ex.printStackTrace();
             return -1;
        }

        return 0;

    }

   /**
    * Plots each row's avePeakLum at its end time for rows starting from Oct 1 2009 up to, but not
    * including, Oct 1 2010.
    */
   public int createFY10PeakLuminosityChart( String []fileName ) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            fyStart = dFormat.parse("10/01/2009");
            fyStop  = dFormat.parse("10/01/2010");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 10 Peak Luminosity", Second.class );

        for( int j=0; j<iRow; j++ ) {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
                try {
                    seriesFYLum.add( new Second( storeEnd[j] ), avePeakLum[j] );
                } catch(Exception e ) {
                   e.printStackTrace();
                }
            }
        }

        int nDesign = basePeakLum10.length;

        TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class);
        TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class);

        for( int i=0; i<nDesign; i++) {
            try{
                Date dDate = dFormat2.parse( designDate10[i] );
                Date now = new Date();
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desPeakLum09[i] );
                    seriesBaseLum.add(new Second(dDate), basePeakLum09[i]);
                }
            } catch (Exception e){
                  e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Peak Luminosity 1/microbarn/sec");

        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                                                                 new StandardXYToolTipGenerator());
        intLumPlot.getRenderer().setSeriesPaint( 0, fy10color );
        rend2.setSeriesPaint( 0, Color.red );
        rend2.setSeriesPaint( 1, Color.blue );

        JFreeChart chart = new JFreeChart("FY10 Peak Luminosity", JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);

        try {

            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
             ex.printStackTrace();
             return -1;
        }

        return 0;

    }

    /**
     * Plots each row's avePeakLum at its end time for rows starting from Oct 1 2008 up to, but not
     * including, Oct 1 2009.
     */
    public int createFY09PeakLuminosityChart( String []fileName ) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            fyStart = dFormat.parse("10/01/2008");
            fyStop  = dFormat.parse("10/01/2009");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 09 Peak Luminosity", Second.class );

        for( int j=0; j<iRow; j++ ) {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
                try {
                    seriesFYLum.add( new Second( storeEnd[j] ), avePeakLum[j] );
                } catch(Exception e ) {
                   e.printStackTrace();
                }
            }
        }

        int nDesign = basePeakLum09.length;

        TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class);
        TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class);

        for( int i=0; i<nDesign; i++) {
            try{
                Date dDate = dFormat2.parse( designDate08[i] );
                Date now = new Date();
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desPeakLum09[i] );
                    seriesBaseLum.add(new Second(dDate), basePeakLum09[i]);
                }
            } catch (Exception e){
                  e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Peak Luminosity 1/microbarn/sec");

        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                                                                 new StandardXYToolTipGenerator());
        intLumPlot.getRenderer().setSeriesPaint( 0, fy09color );
        rend2.setSeriesPaint( 0, Color.red );
        rend2.setSeriesPaint( 1, Color.blue );

        JFreeChart chart = new JFreeChart("FY09 Peak Luminosity", JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);

        try {

            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
             ex.printStackTrace();
             return -1;
        }

        return 0;

    }

    /**
     * Plots each row's avePeakLum at its end time for rows starting from Oct 1 2007 up to, but not
     * including, Oct 1 2008.
     */
    public int createFY08PeakLuminosityChart( String []fileName ) {

        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");

        Date fyStart, fyStop;

        try{
            fyStart = dFormat.parse("10/01/2007");
            fyStop  = dFormat.parse("10/01/2008");
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }

        TimeSeries seriesFYLum = new TimeSeries("Fiscal Year 08 Peak Luminosity", Second.class );

        for( int j=0; j<iRow; j++ ) {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop)  < 0) {
                try {
                    seriesFYLum.add( new Second( storeEnd[j] ), avePeakLum[j] );
                } catch(Exception e ) {
                   e.printStackTrace();
                }
            }
        }

        int nDesign = basePeakLum08.length;

        TimeSeries seriesDesignLum = new TimeSeries("Highest", Second.class);
        TimeSeries seriesBaseLum = new TimeSeries("Lowest", Second.class);

        for( int i=0; i<nDesign; i++) {
            try{
                Date dDate = dFormat2.parse( designDate08[i] );
                Date now = new Date();
                Date oneWeekaway = new Date( now.getTime()+1000*60*60*24*7 );

                if( dDate.compareTo(oneWeekaway) < 0) {
                    seriesDesignLum.add( new Second(dDate), desPeakLum08[i] );
                    seriesBaseLum.add(new Second(dDate), basePeakLum08[i]);
                }
            } catch (Exception e){
                  e.printStackTrace();
            }
        }

        TimeSeriesCollection dataFYLum = new TimeSeriesCollection(seriesFYLum);

        ValueAxis timeAxis=new DateAxis(" ");
        NumberAxis valueAxis=new NumberAxis("Peak Luminosity 1/microbarn/sec");

        XYPlot intLumPlot=new XYPlot( dataFYLum, timeAxis, valueAxis, null );
        intLumPlot.setRenderer( new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                                                                                 new StandardXYToolTipGenerator()));

        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                                                                                 new StandardXYToolTipGenerator());
        intLumPlot.getRenderer().setSeriesPaint( 0, fy08color );
        rend2.setSeriesPaint( 0, Color.red );
        rend2.setSeriesPaint( 1, Color.blue );

        JFreeChart chart = new JFreeChart("FY08 Peak Luminosity", JFreeChart.DEFAULT_TITLE_FONT,
                                           intLumPlot, true);

        try {

            for( int i=0; i<fileName.length; i++) {

               File file=new File( fileName[i]);

               FileOutputStream fos=new FileOutputStream(file);

               ChartUtilities.writeChartAsPNG( fos, chart, 600, 400);

           }

        } catch( Exception ex) {
             ex.printStackTrace();
             return -1;
        }

        return 0;

    }

}
