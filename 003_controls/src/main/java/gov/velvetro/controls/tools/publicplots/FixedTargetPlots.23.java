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
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Builds fixed-target beam charts from the per-day arrays sdaysEntered and sprotons and writes
 * each chart as PNG files. The fyNNStart/fyNNStop fields bound the fiscal-year windows. These
 * fields and the arrays must be filled before any create method is called.
 */
public class FixedTargetPlots {
    private int sDays;
    /**
     * Parallel to sprotons: entry i is the date of the protons in sprotons[i]. Only indices 1 to
     * sDays-1 are used.
     */
    private Date[] sdaysEntered;
    private double[] sprotons;
    /**
     * Each row holds up to 53 weekly entries. The daily Pbar chart reads only row 6; its dates are
     * parsed as MM/dd/yy.
     */
    private String[][] sdesignDate = new String[nYearsInArrays][53];
    private double[][] sdesProtPerHour = new double[nYearsInArrays][53];
    private double[][] sbaseProtPerHour = new double[nYearsInArrays][53];
    private double[][] sbaseIntWeekProt = new double[nYearsInArrays][53];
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

   
     
    private Color fy07color = new Color (150,75,75);

    private Color fy08color = new Color (230,150,15);
    private Color fy09color = new Color (126,0,252);
    private Color fy10color = new Color (128,0,0);
    private Color fy11color = new Color (102,102,102);
    private Color fy18color = new Color (150,81,23);
    private Color fy19color = new Color (174,174,174);
    private Color fy20color = new Color (142,250,0);
    private Color fy21color = new Color (255,0,27);
    private Color fy22color = new Color (4,4,243);
    private Color fy23color = new Color (41,123,27);
    private Color fy24color = new Color (87,87,87);

 

//******************************************************************************************************************************
//******************************************************************************************************************************
// Create Integrated beam to Pbar chart
//******************************************************************************************************************************

public int createIntegratedBeamToPbarChart(String[] fname){


        SimpleDateFormat sdfout = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfout1 = new SimpleDateFormat("MM/dd/yy");
        
        TimeSeries fy07series = new TimeSeries("Fiscal Year 05", Second.class);
        TimeSeries fy08series = new TimeSeries("Fiscal Year 06", Second.class);
        TimeSeries fy09series = new TimeSeries("Fiscal Year 07", Second.class);
        TimeSeries fy10series = new TimeSeries("Fiscal Year 08", Second.class);
        TimeSeries fy11series = new TimeSeries("Fiscal Year 09", Second.class);
        TimeSeries fy12series = new TimeSeries("Fiscal Year 10", Second.class);
        TimeSeries fy13series = new TimeSeries("Fiscal Year 11", Second.class);
        TimeSeries fy14series = new TimeSeries("Fiscal Year 12", Second.class);
        
        // This single running total is shared by every fiscal-year window and is never reset, so
        // each later series starts from the sum reached by all earlier matching days rather than
        // from zero.
        double integratedProtons = 0.;


                
                //setup the Fiscal Year time series
                
                for (int istart=1; istart<sDays; istart++) {
                        
                        // Each window is half-open: the start date is included and the stop date
                        // is not, so a day equal to a stop date falls only in a window that starts
                        // on that date. The checks are independent ifs rather than else-if, so if
                        // two windows overlap, the same day adds its protons to the total once for
                        // each window it matches.
                        if ((sdaysEntered[istart].compareTo(fy05Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy05Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    // Dividing by 1e6 rescales the running sum for the axis. For
                                    // example, a total of 3,500,000 plots as 3.5. A TimeSeries
                                    // rejects a second value for the same Second with an
                                    // exception, so a repeated timestamp is printed and that point
                                    // is dropped while the running total keeps the day's protons.
                                    fy07series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy06Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy06Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy08series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy07Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy07Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy09series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy08Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy08Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy10series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy09Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy09Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy11series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy10Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy10Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy12series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy11Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy11Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy13series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy12Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy12Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy13series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                 
                 
                }//end for istart

        // Series indices follow insertion order: the series passed to the constructor is index 0
        // and fy07series is index 6. The setSeriesPaint calls below key on these indices, so
        // reordering addSeries changes which year gets which colour.
        TimeSeriesCollection dataset1 = new TimeSeriesCollection(fy13series);
        dataset1.addSeries(fy12series);
        dataset1.addSeries(fy11series);
        dataset1.addSeries(fy10series);
        dataset1.addSeries(fy09series);
        dataset1.addSeries(fy08series);
        dataset1.addSeries(fy07series);
                
        DateAxis xAxis1 = new DateAxis(" ");
         NumberAxis yAxis1 = new NumberAxis("Integrated Protons (1e18)");
         
        
        XYPlot plot = new XYPlot(dataset1,xAxis1, yAxis1, null);
        // The SHAPES mode draws a marker per point with no connecting lines, so gaps between days
        // stay visible.
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // Index 6 is fy07series, the earliest window, and index 0 is fy13series, the latest added
        // here.
        plot.getRenderer().setSeriesPaint(6, Color.darkGray);
        plot.getRenderer().setSeriesPaint(5, Color.magenta);
        plot.getRenderer().setSeriesPaint(4 , fy07color);
        plot.getRenderer().setSeriesPaint(3 , fy08color);
        plot.getRenderer().setSeriesPaint(2 , fy09color);
        plot.getRenderer().setSeriesPaint(1 , fy10color);
        plot.getRenderer().setSeriesPaint(0 , fy11color);
        
        
        JFreeChart chart = new JFreeChart("Integrated Beam to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        
                    
                    //create png files
                    try {
                        // The same chart is written to every path in fname. The first failure
                        // returns -1 and skips the remaining paths, while files written before it
                        // stay on disk. An empty fname writes nothing and still returns 0.
                        for(int i=0;i<fname.length;i++){
                                File file = new File(fname[i]);
                               
                                // Each image is a fixed 600 by 400 pixels.
                                ChartUtilities.writeChartAsPNG(new FileOutputStream(file),chart,600,400);
                        }
                        return 0;
                       
                    }catch (Exception e) { e.printStackTrace();
                    return -1;}

}//end createIntegratedBeamToPbarChart


//******************************************************************************************************************************
//******************************************************************************************************************************
// Create Integrated beam to Muon chart
//******************************************************************************************************************************

public int createIntegratedBeamToMuonChart(String[] fname){


        SimpleDateFormat sdfout = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfout1 = new SimpleDateFormat("MM/dd/yy");
        
        TimeSeries fy07series = new TimeSeries("Fiscal Year 18", Second.class);
        TimeSeries fy08series = new TimeSeries("Fiscal Year 19", Second.class);
        TimeSeries fy09series = new TimeSeries("Fiscal Year 20", Second.class);
        TimeSeries fy10series = new TimeSeries("Fiscal Year 21", Second.class);
        TimeSeries fy11series = new TimeSeries("Fiscal Year 22", Second.class);
        TimeSeries fy12series = new TimeSeries("Fiscal Year 23", Second.class);
        TimeSeries fy13series = new TimeSeries("Fiscal Year 24", Second.class);
                
        double integratedProtons = 0.;


                
                //setup the Fiscal Year time series
                
                for (int istart=1; istart<sDays; istart++) {
                        
                        // These are the same half-open, independent window checks as in the Pbar
                        // chart. The running total again carries over from one fiscal year to the
                        // next instead of restarting.
                        if ((sdaysEntered[istart].compareTo(fy18Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy18Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    // Dividing by 1e6 matches the Pbar chart's scaling, so the two
                                    // integrated charts share the same y-axis units.
                                    fy07series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy19Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy19Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy08series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy20Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy20Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy09series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy21Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy21Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy10series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy22Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy22Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy11series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy23Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy23Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy12series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy24Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy24Stop)<0)) {
                                        
                                integratedProtons = integratedProtons + sprotons[istart];
                                try{
                                        
                                    fy13series.add (new Second(sdaysEntered[istart]), integratedProtons/1000000.);
                                }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                 
                 
                }//end for istart

        // As in the Pbar chart, fy13series is series 0 and fy07series is series 6. The fy24color
        // through fy18color paints below depend on this order.
        TimeSeriesCollection dataset = new TimeSeriesCollection(fy13series);
        dataset.addSeries(fy12series);
        dataset.addSeries(fy11series);
        dataset.addSeries(fy10series);
        dataset.addSeries(fy09series);
        dataset.addSeries(fy08series);
        dataset.addSeries(fy07series);
                
        DateAxis xAxis = new DateAxis(" ");
         NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");
         
        
        XYPlot plot = new XYPlot(dataset,xAxis, yAxis, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // Index 6 is fy07series, labelled "Fiscal Year 18", so the colour names line up with the
        // series labels.
        plot.getRenderer().setSeriesPaint(6, fy18color);
        plot.getRenderer().setSeriesPaint(5, fy19color);
        plot.getRenderer().setSeriesPaint(4 , fy20color);
        plot.getRenderer().setSeriesPaint(3 , fy21color);
        plot.getRenderer().setSeriesPaint(2 , fy22color);
        plot.getRenderer().setSeriesPaint(1 , fy23color);
        plot.getRenderer().setSeriesPaint(0 , fy24color);
        
        
        JFreeChart chart = new JFreeChart("Integrated Beam to Muon", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        
                    
                    //create png files
                    try {
                        for(int i=0;i<fname.length;i++){
                                File file = new File(fname[i]);
                               
                                ChartUtilities.writeChartAsPNG(new FileOutputStream(file),chart,600,400);
                        }
                        return 0;
                       
                    }catch (Exception e) { e.printStackTrace();
                    return -1;}

}


//******************************************************************************************************************************
//******************************************************************************************************************************
//  createDailyBeamToPbarChart
//******************************************************************************************************************************

public int createDailyBeamToPbarChart(String[] fname){
        
        
        SimpleDateFormat sdfout = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdfout1 = new SimpleDateFormat("MM/dd/yy");
        
        XYSeries fy07series = new XYSeries("Fiscal Year 05");
        XYSeries fy08series = new XYSeries("Fiscal Year 06");
        XYSeries fy09series = new XYSeries("Fiscal Year 07");
        XYSeries fy10series = new XYSeries("Fiscal Year 08");
        XYSeries fy11series = new XYSeries("Fiscal Year 09");
        XYSeries fy12series = new XYSeries("Fiscal Year 10");
        XYSeries fy13series = new XYSeries("Fiscal Year 11");
        
        XYSeries desProtSeries = new XYSeries("Design");
        XYSeries baseProtSeries = new XYSeries("Base");
        
        
        
        
                        for (int istart=1; istart<sDays; istart++) {
                        
                        if ((sdaysEntered[istart].compareTo(fy05Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy05Stop)<0)) {
                                        
                                        // This gives fractional days since the window start, for
                                        // example 1.5 for a timestamp 36 hours after fy05Start. It
                                        // is not rounded, so any time-of-day offset shows up on
                                        // the x axis.
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy05Start).getTime())/(1000.*60*60*24));
                                        try{
                                                //fill daily protons
                                        fy07series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy06Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy06Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy06Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy08series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy07Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy07Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy07Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy09series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy08Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy08Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy08Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy10series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy09Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy09Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy09Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy11series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy10Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy10Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy10Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy12series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                        if ((sdaysEntered[istart].compareTo(fy11Start)>=0) && 
                                (sdaysEntered[istart].compareTo(fy11Stop)<0)) {
                                        
                                        double vs1 = ((sdaysEntered[istart].getTime() - (fy11Start).getTime())/(1000.*60*60*24));
                                        try{
                                        fy13series.add(vs1,((sprotons[istart]/1000.)/24.));
                                       }catch (Exception e){e.printStackTrace();}
                                
                                
                        }//end if compare startday to start and stop of fiscal year
                        
                }//end for sDays
                
                
                //set up the designDate series
                
                for(int iw=0; iw<sbaseIntWeekProt[1].length;iw++) {
                
                        try {
                                
                                // A null or unparsable entry throws here, and the catch below
                                // skips only that week, so unfilled weeks leave no point.
                                Date filldesDate = sdfout1.parse(sdesignDate[6][iw]);
                                Date endInd = new Date();
                                Date currDatePlus7 = new Date (endInd.getTime() + (7L * 24 * 60 * 60 * 1000));
                                // The design and base points are placed in days since fy11Start,
                                // so they line up with the fy13series window on the same x axis.
                                double vs3 = ((filldesDate.getTime() - (fy11Start).getTime())/(1000.*60*60*24));
                                
                                // The design and base rates are divided by 1000 like the daily
                                // values, so both datasets share one y axis.
                                desProtSeries.add(vs3, sdesProtPerHour[6][iw]/1000.);
                                baseProtSeries.add(vs3, sbaseProtPerHour[6][iw]/1000.);
                                
                        }catch (Exception e){e.printStackTrace();}
                                        
                        
                }//end for iw
        
        
        // Measured data and the design/base lines go into separate collections so that each can
        // have its own renderer.
        XYSeriesCollection dataset1 = new XYSeriesCollection(fy13series);
        XYSeriesCollection dataset2 = new XYSeriesCollection(desProtSeries);
        dataset2.addSeries(baseProtSeries);

        dataset1.addSeries(fy12series);
        dataset1.addSeries(fy11series);
        dataset1.addSeries(fy10series);
        dataset1.addSeries(fy09series);
        dataset1.addSeries(fy08series);
        dataset1.addSeries(fy07series);
                
        // The x value is the day offset from each window's own start, so all years overlay on one
        // axis rather than running along a calendar.
        NumberAxis xAxis1 = new NumberAxis("Days since October 1 ");
         NumberAxis yAxis1 = new NumberAxis("Average Protons per Hour (1e15)");
         
        
        XYPlot plot = new XYPlot(dataset1,xAxis1, yAxis1, null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // The paint indices refer to dataset1 only. Index 0 is fy13series and index 6 is
        // fy07series.
        plot.getRenderer().setSeriesPaint(6, Color.darkGray);
        plot.getRenderer().setSeriesPaint(5, Color.magenta);
        plot.getRenderer().setSeriesPaint(4 , fy07color);
        plot.getRenderer().setSeriesPaint(3 , fy08color);
        plot.getRenderer().setSeriesPaint(2 , fy09color);
        plot.getRenderer().setSeriesPaint(1 , fy10color);
        plot.getRenderer().setSeriesPaint(0 , fy11color);
        
        // The second renderer draws lines only and applies to dataset 1, so design and base appear
        // as continuous curves over the measured markers.
        XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());
        
        
        // Series 0 of dataset2 is desProtSeries (red) and series 1 is baseProtSeries (blue),
        // following their insertion order.
        renderer.setSeriesPaint (0 , Color.red);
        renderer.setSeriesPaint (1 , Color.blue);
        
        
        
        // No separate axis is mapped for dataset index 1, so it is drawn against the same x and y
        // axes as the measured data.
        plot.setDataset (1, dataset2);
        plot.setRenderer(1, renderer);
        
        
             
        JFreeChart chart = new JFreeChart("Average Protons/Hour to Pbar", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
        
                    
                    //create png files
                    try {
                        for(int i=0;i<fname.length;i++){
                                File file = new File(fname[i]);
                                ChartUtilities.writeChartAsPNG(new FileOutputStream(file),chart,600,400);
                        }
                        return 0;
                       
                    }catch (Exception e) { e.printStackTrace();
                    return -1;}



}//end createDailyBeamToPbarChart
}
