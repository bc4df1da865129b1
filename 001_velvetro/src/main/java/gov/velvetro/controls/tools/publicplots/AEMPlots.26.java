package gov.velvetro.controls.tools.publicplots;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

// Chart-building methods that turn stored efficiency and emittance data into PNG charts
// for the Recycler and MI stores.
public class AEMPlots
{
    /**
     * Count of filled rows in the arrays below. It is static, so every instance shares one value,
     * and each loop trusts it as the array length.
     */
    private static int iRow;
 
    /**
     * Parallel arrays: index j in each array describes the same store. All of them must hold at
     * least iRow entries.
     */
    private Date[] storeStart;
    private Date[] shotSetupStart;
    private double[] recMICoalEff; // Recycler to MI coalescing efficiency
    private double[] recMIEff; // Recycler-MI transfer efficiency
    private double[] startStash; // initial Recycler stash size
    private double[] recUnstEff; // Recycler unstashing efficiency
    private double[] recLongE; // Recycler longitudinal emittance at injection into MI
    private double[] recMI8LongE; // MI-8 bucket longitudinal emittance
    private double[] rrStorageEff;
    /**
     * Only a value of 1 marks a row as usable. Every other value is skipped by the charts that
     * test it.
     */
    private int[] goodData;
 
    // Colors for the various years in the effinst graphs
    private Color fy07color = new Color(150, 75, 75);    //dark red

    /**
     * Static window bounds for each fiscal year. They are null here and are read only by
     * createRecStorageEffvsInputChart.
     */
    private static Date fy07Start = null;
    private static Date fy07Stop = null;
 
    private Color fy08color = new Color(230, 150, 15);    //orange
    private static Date fy08Start = null;
    private static Date fy08Stop = null;
 
    private Color fy09color = new Color(126, 0, 252); // purple
    private static Date fy09Start = null;
    private static Date fy09Stop = null;
 
    private Color fy10color = new Color(128, 0, 0);    //dark red
    private static Date fy10Start = null;
    private static Date fy10Stop = null;
 
    private Color fy11color = new Color(102, 102, 102); //gray
    private static Date fy11Start = null;
    private static Date fy11Stop = null;

    /**
     * Plots Recycler storage efficiency against stash size (xparam 1) or hours between shots
     * (xparam 2), split into one series per fiscal year. dStart and dStop take two-digit years.
     * Returns 0 when every file is written and -1 when parsing or writing fails.
     */
    public int createRecStorageEffvsInputChart(String[] fileName, String dStart, String dStop, int xparam)
    {
        // xparam   1==>Stash Size   2==>Hours between shots
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat dFormat2 = new SimpleDateFormat("MM/dd/yy");
        Date fy06Start, fy06Stop;
        Date pStart, pStop;
        try
        {
            fy06Start = dFormat.parse("10/01/2005");
            fy06Stop = dFormat.parse("10/01/2006");

            // the following will allow us to select a period other than fy for the comparison
            pStart = dFormat2.parse(dStart);
            pStop = dFormat2.parse(dStop);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesFY11Lum = new XYSeries("Fiscal Year 11 ");
        XYSeries seriesFY10Lum = new XYSeries("Fiscal Year 10 ");
        XYSeries seriesFY09Lum = new XYSeries("Fiscal Year 09 ");
        XYSeries seriesFY08Lum = new XYSeries("Fiscal Year 08 ");
        XYSeries seriesFY07Lum = new XYSeries("Fiscal Year 07 ");
        XYSeries seriesFY06Lum = new XYSeries("Fiscal Year 06 ");

        double cdfIntLum = 0.;
        cdfIntLum = 0.;
        int j;
        // stops one short of iRow because the hours mode reads the next entry
        for(j=0; j<iRow-1; j++)
        {
            // The period includes its start date and excludes its stop date.
            if((storeStart[j].compareTo(pStart) >= 0) && (storeStart[j].compareTo(pStop) < 0))
            { 
                double xval = -1.; 
                // Hours mode subtracts entry j+1 from entry j and divides by 3,600,000 ms per
                // hour, so 7,200,000 ms gives 2.0. The gap is positive only when entry j+1 started
                // earlier than entry j. Any xparam other than 1 or 2 leaves xval at -1 and keeps
                // the stash-size axis label.
                if(xparam == 1)
                    xval = startStash[j]; // stash size
                else if(xparam == 2)
                    xval = (shotSetupStart[j].getTime() - shotSetupStart[j+1].getTime())/3600000.; // hours 
                if(storeStart[j].compareTo(fy06Start) >= 0 && storeStart[j].compareTo(fy06Stop) < 0 && 
                   !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        // Any exception from add is dropped and that point is simply left off the
                        // chart.
                        seriesFY06Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
                // fy07Start through fy11Stop must be assigned before this method runs, because
                // Date.compareTo throws NullPointerException on a null argument. A store is added
                // to every fiscal-year series whose window contains it.
                if(storeStart[j].compareTo(fy07Start) >= 0 && storeStart[j].compareTo(fy07Stop) < 0 && 
                   !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        seriesFY07Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
                if(storeStart[j].compareTo(fy08Start) >= 0 && storeStart[j].compareTo(fy08Stop) < 0 && 
                   !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        seriesFY08Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
                if(storeStart[j].compareTo(fy09Start) >= 0 && storeStart[j].compareTo(fy09Stop) < 0 && 
                   !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        seriesFY09Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
                if(storeStart[j].compareTo(fy10Start) >= 0 && storeStart[j].compareTo(fy10Stop) < 0 
                      && !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        seriesFY10Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
                if(storeStart[j].compareTo(fy11Start) >= 0 && storeStart[j].compareTo(fy11Stop) < 0 && 
                   !Double.isNaN(rrStorageEff[j]))
                {
                    try
                    {
                        seriesFY11Lum.add(xval, rrStorageEff[j]);
                    }
                    catch(Exception e)
                    {}
                }
            }
        }
        // The order series are added sets their index, and the setSeriesPaint calls below rely on
        // it: 0 is FY11 through 5 is FY06. Empty series are still added and still get a legend
        // entry.
        XYSeriesCollection dataFYLum = new XYSeriesCollection(seriesFY11Lum);
        dataFYLum.addSeries(seriesFY10Lum);
        dataFYLum.addSeries(seriesFY09Lum);
        dataFYLum.addSeries(seriesFY08Lum);
        dataFYLum.addSeries(seriesFY07Lum);
        dataFYLum.addSeries(seriesFY06Lum);

        NumberAxis timeAxis = new NumberAxis("Stash Size (e10) ");
        if(xparam == 2)
            timeAxis = new NumberAxis("Hours between shots");

        NumberAxis valueAxis = new NumberAxis("Recycler Storage Efficiency (%)");
        XYPlot intLumPlot = new XYPlot(dataFYLum, timeAxis, valueAxis, null);
        intLumPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        // These colors apply only to dataset 0, by series index as built above.
        intLumPlot.getRenderer().setSeriesPaint(0, fy11color);
        intLumPlot.getRenderer().setSeriesPaint(1, fy10color);
        intLumPlot.getRenderer().setSeriesPaint(2, fy09color);
        intLumPlot.getRenderer().setSeriesPaint(3, fy08color);
        intLumPlot.getRenderer().setSeriesPaint(4, fy07color);
        intLumPlot.getRenderer().setSeriesPaint(5, Color.magenta);

        Rectangle2D.Double rectangle = new Rectangle2D.Double(-3, -3, 2, 2);
        // Fixed bounds: efficiencies outside -20 to 120 are not drawn, and in hours mode gaps over
        // 100 hours fall off the right edge.
        valueAxis.setLowerBound(-20.);
        valueAxis.setUpperBound(120.);
        if(xparam == 2)
            timeAxis.setUpperBound(100.);

        DecimalFormat format1 = new DecimalFormat("####.00;-####.00");

        String title = "Recycler Storage Efficiency ";

        JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, intLumPlot, true);
        try
        {
            // Each named file gets the same 600 by 400 PNG. If one write fails, -1 is returned and
            // files written before it stay on disk.
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }
 
    /**
     * Plots unstashing efficiency against MI-8 bucket emittance for good rows in the period, plus
     * a second series from the first ten good rows. Dates use "MM/dd/yyyy". A parse failure
     * returns -1 before any file is touched.
     */
    public int createRecUnstashEffvsrecMI8LongEChart(String[] fileName, String dStart, String dStop)
    {
        // This procedure will create a graph of the emittance values and unstashing efficiency 
        // for each store between dStart and dStop, plus the last 10 good stores.
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart,fyStop;
 
        try
        {
            fyStart = dFormat.parse(dStart);        // start of year period to use in graph
            fyStop = dFormat.parse(dStop);          // end of year period to use in graph
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("FY Stores");
        XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");

        for(int j=0; j<iRow; j++)
        {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 &&
               goodData[j]==1)
            {
                try
                {
                    if(!Double.isNaN(recMI8LongE[j]) && !Double.isNaN(recUnstEff[j]))
                        seriesMIEff.add(recMI8LongE[j], recUnstEff[j]);
                }
                catch(Exception e)
                {}
            }
        }
        int iLoop=0;
        // Takes the first ten rows from index 0 whose goodData is 1, ignoring dStart and dStop.
        // iwhere is stepped back on each rejected row, so only accepted rows count. A good row
        // with a NaN value still uses up one of the ten. At least ten such rows must exist, or
        // iLoop runs past the array end and the ArrayIndexOutOfBoundsException leaves the method,
        // since the try covers only the add. Rows that are also inside the date range are plotted
        // in both series.
        for(int iwhere=0; iwhere<10; iwhere++)
        {
            if(goodData[iLoop]==1)
            {
                try
                {
                    if(!Double.isNaN(recMI8LongE[iLoop]) && !Double.isNaN(recUnstEff[iLoop]))
                        seriesMI10Eff.add(recMI8LongE[iLoop], recUnstEff[iLoop]);
                }
                catch(Exception e)
                {}
            }
            else
                iwhere--;
            iLoop++;
        }

        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        dataEmit.addSeries(seriesMI10Eff);
        ValueAxis xAxis = new NumberAxis("Pbar Longitudinal Emittance (eV-sec) ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        // The efficiency axis is fixed at 40 to 120, so points outside that range are not drawn.
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        JFreeChart chart = new JFreeChart("Recycler Unstashing Efficiency", 
                                          JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try
        {
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }
 
    /**
     * Same layout as the MI-8 emittance chart, but with Recycler emittance at MI injection on the
     * x axis.
     */
    public int createRecUnstashEffvsRecLongEChart(String[] fileName, String dStart, String dStop)
    {
        // This procedure will create a graph of the unstashing efficiency vs recycler longitudinal 
        // emittance at injection into MI for each store between dStart and dStop.  
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart,fyStop;
 
        try
        {
            fyStart = dFormat.parse(dStart);        // start of year period to use in graph
            fyStop = dFormat.parse(dStop);          // end of year period to use in graph
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("FY Stores");
        XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");

        for(int j=0; j<iRow; j++)
        {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 &&
               goodData[j]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[j]) && !Double.isNaN(recUnstEff[j]))
                        seriesMIEff.add(recLongE[j], recUnstEff[j]);
                }
                catch(Exception e)
                {}
            }
        }
        int iLoop=0;
        // Same first-ten-good-rows scan as above, with the same need for ten rows whose goodData
        // is 1.
        for(int iwhere=0; iwhere<10; iwhere++)
        {
            if(goodData[iLoop]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[iLoop]) && !Double.isNaN(recUnstEff[iLoop]))
                        seriesMI10Eff.add(recLongE[iLoop], recUnstEff[iLoop]);
                }
                catch(Exception e)
                {}
            }
            else
                iwhere--;
            iLoop++;
        }

        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        dataEmit.addSeries(seriesMI10Eff);
        ValueAxis xAxis = new NumberAxis("Pbar Longitudinal Emittance (eV-sec) ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        JFreeChart chart = new JFreeChart("Recycler Unstashing Efficiency", 
                                          JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try
        {
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }
 
    /**
     * Plots Recycler emittance against stash size. Rows with emittance of zero or below are left
     * out, and two fixed reference lines are drawn over the points.
     */
    public int createRecLongEvsrecStashChart(String[] fileName, String dStart, String dStop)
    {
        // This procedure will create a graph of the stash size vs. recycler longitudinal 
        // emittance for each store between dStart and dStop.  
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;

        try
        {
            fyStart = dFormat.parse(dStart);        // start of year period to use in graph
            fyStop = dFormat.parse(dStop);          // end of year period to use in graph
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("Recycler Stores");
        XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");

        for(int j=0; j<iRow; j++)
        {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 &&
               goodData[j]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[j]) && !Double.isNaN(startStash[j]) && recLongE[j] > 0.)
                        seriesMIEff.add(startStash[j], recLongE[j]);
                }
                catch(Exception e)
                {}
            }
        }

        int iLoop = 0;
        // Same first-ten-good-rows scan, with the extra recLongE > 0 filter. A row dropped by that
        // filter still counts toward the ten.
        for(int iwhere=0; iwhere<10; iwhere++)
        { 
            if(goodData[iLoop]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[iLoop]) && !Double.isNaN(startStash[iLoop]) && recLongE[iLoop] > 0.)
                        seriesMI10Eff.add(startStash[iLoop], recLongE[iLoop]);
                }
                catch(Exception e)
                {}
            }
            else
                iwhere--;
            iLoop++;
        }

        // create the reference lines
        XYSeries seriesPinkLine = new XYSeries("Pink Line");
        XYSeries seriesBlueLine = new XYSeries("Blue Line");
        // Each line rises vertically at stash 20, slopes up to stash 180, then stays flat to 400.
        // The values are fixed and do not depend on the data.
        seriesPinkLine.add(20., 0.);
        seriesPinkLine.add(20., 7.8);
        seriesPinkLine.add(180.,70.);
        seriesPinkLine.add(400.,70.);
        seriesBlueLine.add(20., 0.);
        seriesBlueLine.add(20., 5.8);
        seriesBlueLine.add(180.,54.);
        seriesBlueLine.add(400.,54.);

        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        dataEmit.addSeries(seriesMI10Eff);

        XYSeriesCollection dataLines = new XYSeriesCollection(seriesPinkLine);
        dataLines.addSeries(seriesBlueLine);

        ValueAxis xAxis = new NumberAxis("Recycler Stash Size (e10) ");
        NumberAxis valueAxis = new NumberAxis("Recycler Longitudinal Emittance (eV-sec)");
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        // second part of plot, reference lines
        XYItemRenderer rend2 = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, 
                                                          new StandardXYToolTipGenerator());
        // The lines go in as dataset 1 with their own line renderer, so they keep lines-only
        // drawing while the store points keep shapes. Pink and blue follow the order series were
        // added to dataLines.
        lumPotPlot.setDataset(1, dataLines);
        lumPotPlot.setRenderer(1,rend2);
        rend2.setSeriesPaint(0,Color.pink);
        rend2.setSeriesPaint(1,Color.blue);
        rend2.setStroke(new BasicStroke(2));

        JFreeChart chart = new JFreeChart("Recycler Long Emittance vs Stash Size", 
                                          JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try
        {
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }
 
    /**
     * Plots MI coalescing efficiency against MI-8 bucket emittance, with the same period and
     * first-ten-good-rows series as the unstashing charts.
     */
    public int createRecMICoalEffvsrecMI8LongEChart(String[] fileName, String dStart, String dStop)
    {
        // This procedure will create a graph of the emittance values and MI coalescing 
        // efficiency for each store between dStart and dStop.  
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;

        try
        {
            fyStart = dFormat.parse(dStart);        // start of year period to use in graph
            fyStop = dFormat.parse(dStop);          // end of year period to use in graph
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("FY Stores");
        XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");

        for(int j=0; j<iRow; j++)
        {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 &&
               goodData[j]==1)
            {
                try
                {
                    if(!Double.isNaN(recMI8LongE[j]) && !Double.isNaN(recMICoalEff[j]))
                        seriesMIEff.add(recMI8LongE[j], recMICoalEff[j]);
                }
                catch(Exception e)
                {}
            }
        }
        int iLoop=0;
        // Same first-ten-good-rows scan, with the same need for ten rows whose goodData is 1.
        for(int iwhere=0; iwhere<10; iwhere++)
        {
            if(goodData[iLoop]==1)
            {
                try
                {
                    if(!Double.isNaN(recMI8LongE[iLoop]) && !Double.isNaN(recMICoalEff[iLoop]))
                        seriesMI10Eff.add(recMI8LongE[iLoop], recMICoalEff[iLoop]);
                }
                catch(Exception e)
                {}
            }
            else
                iwhere--;
            iLoop++;
        }

        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        dataEmit.addSeries(seriesMI10Eff);
        ValueAxis xAxis = new NumberAxis("Pbar Longitudinal Emittance (eV-sec) ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        JFreeChart chart = new JFreeChart("Recycler MI Coalescing Efficiency", 
                                          JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try
        {
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }
 
    /**
     * Plots Recycler-MI transfer efficiency against Recycler emittance, with the same period and
     * first-ten-good-rows series.
     */
    public int createRecMIEffvsrecLongEChart(String[] fileName, String dStart, String dStop)
    {
        // This procedure will create a graph of the emittance values and MI transfer efficiency for each store
        // that occurred from fyStart to fyStop.
        SimpleDateFormat dFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date fyStart, fyStop;

        try
        {
            fyStart = dFormat.parse(dStart);        // start of year period to use in graph
            fyStop = dFormat.parse(dStop);          // end of year period to use in graph
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return -1;
        }

        XYSeries seriesMIEff = new XYSeries("FY Stores");
        XYSeries seriesMI10Eff = new XYSeries("Last 10 Stores");

        for(int j=0; j<iRow; j++)
        {
            if(storeStart[j].compareTo(fyStart) >= 0 && storeStart[j].compareTo(fyStop) < 0 &&
               goodData[j]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[j]) && !Double.isNaN(recMIEff[j]))
                        seriesMIEff.add(recLongE[j], recMIEff[j]);
                }
                catch(Exception e)
                {}
            }
        }
        int iLoop=0;
        // Same first-ten-good-rows scan, with the same need for ten rows whose goodData is 1.
        for(int iwhere=0; iwhere<10; iwhere++)
        {
            if(goodData[iLoop]==1)
            {
                try
                {
                    if(!Double.isNaN(recLongE[iLoop]) && !Double.isNaN(recMIEff[iLoop]))
                        seriesMI10Eff.add(recLongE[iLoop], recMIEff[iLoop]);
                }
                catch(Exception e)
                {}
            }
            else
                iwhere--;
            iLoop++;
        }

        XYSeriesCollection dataEmit = new XYSeriesCollection(seriesMIEff);
        dataEmit.addSeries(seriesMI10Eff);
        ValueAxis xAxis = new NumberAxis("Pbar Longitudinal Emittance (eV-sec) ");
        NumberAxis valueAxis = new NumberAxis("Efficiency (%)");
        valueAxis.setLowerBound(40);
        valueAxis.setUpperBound(120);
        XYPlot lumPotPlot = new XYPlot(dataEmit, xAxis, valueAxis, null);
        lumPotPlot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, 
                                                          new StandardXYToolTipGenerator()));

        JFreeChart chart = new JFreeChart("Recycler MI Transfer Efficiency", 
                                          JFreeChart.DEFAULT_TITLE_FONT, lumPotPlot, true);
        try
        {
            for(int i = 0; i < fileName.length; i++)
            {
                File file = new File(fileName[i]);
                FileOutputStream fos = new FileOutputStream(file);
                ChartUtilities.writeChartAsPNG(fos, chart, 600, 400);
            }
            return 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return -1;
        }
    }
}
