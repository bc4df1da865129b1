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

// Builds the daily beam-to-NuMI charts for the fiscal years and writes them out as PNG files.
public class FixedTargetPlots{
       
    /**
     * Only entries 1 to nDays-1 of daysEntered and protons are read, so both arrays need at least
     * nDays elements, with no null dates in that range.
     */
    private int nDays;
    private Date[] daysEntered;
    private double[] protons;
    /**
     * Each year row has 53 slots, one per week. The chart loop reads every slot of the row chosen
     * by whichYear.
     */
    private String[][] designDate = new String[nYearsInArrays][53];
    private double[][] desProtPerHour = new double[nYearsInArrays][53];
    private double[][] baseProtPerHour = new double[nYearsInArrays][53];
    private double[][] baseIntWeekProt = new double[nYearsInArrays][53];
    /**
     * Every start/stop pair must be set before a chart is built. The range checks sit outside any
     * try, so a null bound throws out of createDailyBeamToNuMIChart.
     */
    private Date fy05Start,  fy05Stop;
    private Date fy06Start,  fy06Stop;
    private Date fy07Start,  fy07Stop;
    private Date fy08Start,  fy08Stop;
    private Date fy09Start,  fy09Stop;
    private Date fy10Start,  fy10Stop;
    private Date fy11Start,  fy11Stop;
    private Date fy12Start,  fy12Stop;
    private Date fy13Start,  fy13Stop;
    private Date fy14Start,  fy14Stop;
    private Date fy15Start,  fy15Stop;
    private Date fy16Start,  fy16Stop;
    private Date fy17Start,  fy17Stop;
    private Date fy18Start,  fy18Stop;
    private Date fy19Start,  fy19Stop;
    private Date fy20Start,  fy20Stop;
    private Date fy21Start,  fy21Stop;
    private Date fy22Start,  fy22Stop;
    private Date fy23Start,  fy23Stop;
    private Date fy24Start,  fy24Stop;
    /**
     * These colors are applied by series index in createDailyBeamToNuMIChart. FY05 and FY06 use
     * library colors instead.
     */
    private Color fy07color = new Color(150,75,75); //dark red
    private Color fy08color = new Color(230,150,15); //dark yellow
    private Color fy09color = new Color(126,0,252); //purple
    private Color fy10color = new Color(128,0,0); //dark red
    private Color fy11color = new Color(102,102,102); //dark grey
    private Color fy12color = new Color(14,254,20); //bright green
    private Color fy13color = new Color(241,41,20); //red
    private Color fy14color = new Color(41,21,240); //blue
    private Color fy15color = new Color(5,144,32); //green
    private Color fy16color = new Color(19,19,19); //almost black
    private Color fy17color = new Color(255,133,255); //pink
    private Color fy18color = new Color(150,81,23); //brown
    private Color fy19color = new Color(174,174,174); //grey
    private Color fy20color = new Color(142,250,0); //light green
    private Color fy21color = new Color(255,0,27); //red
    private Color fy22color = new Color(4,4,243); //blue
    private Color fy23color = new Color(41,123,27); //dark green
    private Color fy24color = new Color(87,87,87); //medium grey
   
    /**
     * Selects which row of the design and base arrays is plotted.
     */
    private static int whichYear = 19;

/**
 * Writes the same 600x400 PNG to every path in locations. Returns 0 on success, or -1 as soon as
 * one write fails, leaving the later paths unwritten. An empty array writes nothing and returns 0.
 */
public int createDailyBeamToNuMIChart(String[] locations){
        
         SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
         SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yy");
         
         XYSeries fy05s = new XYSeries("Fiscal Year 05");
         XYSeries fy06s = new XYSeries("Fiscal Year 06");
         XYSeries fy07s = new XYSeries("Fiscal Year 07");
         XYSeries fy08s = new XYSeries("Fiscal Year 08");
         XYSeries fy09s = new XYSeries("Fiscal Year 09");
         XYSeries fy10s = new XYSeries("Fiscal Year 10");
         XYSeries fy11s = new XYSeries("Fiscal Year 11");
         XYSeries fy12s = new XYSeries("Fiscal Year 12");
         XYSeries fy13s = new XYSeries("Fiscal Year 13");
         XYSeries fy14s = new XYSeries("Fiscal Year 14");
         XYSeries fy15s = new XYSeries("Fiscal Year 15");
         XYSeries fy16s = new XYSeries("Fiscal Year 16");
         XYSeries fy17s = new XYSeries("Fiscal Year 17");
         XYSeries fy18s = new XYSeries("Fiscal Year 18");
         XYSeries fy19s = new XYSeries("Fiscal Year 19");
         XYSeries fy20s = new XYSeries("Fiscal Year 20");
         XYSeries fy21s = new XYSeries("Fiscal Year 21");
         XYSeries fy22s = new XYSeries("Fiscal Year 22");
         XYSeries fy23s = new XYSeries("Fiscal Year 23");
         XYSeries fy24s = new XYSeries("Fiscal Year 24");
         XYSeries design = new XYSeries("Design");
         XYSeries baserate = new XYSeries("Base");
         
         double timecoord = 0.0;
         
         // The checks are independent, not else-if. A day that falls inside two overlapping ranges
         // is added to both series.
         for (int i = 1; i < nDays; i++){
          
             // Ranges are half-open. A day equal to a stop date is left out of that year and lands
             // in the next year only if that start is the same instant.
             if((daysEntered[i].compareTo(fy05Start) >= 0) && (daysEntered[i].compareTo(fy05Stop) < 0)){
                 // The x value is days since the year's start, from the millisecond gap divided by
                 // 86400000. Ten days after the start gives 10.0. A gap one hour short, as across
                 // a daylight-saving change, gives 9.9583.
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy05Start.getTime()))/86400000;
                 try{
                     // Turns the daily value into an hourly average, scaled down by 1000 to match
                     // the axis units. A daily value of 2400 plots as 2400/1000/24 = 0.1.
                     fy05s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy06Start) >= 0) && (daysEntered[i].compareTo(fy06Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy06Start.getTime()))/86400000;
                 try{
                     fy06s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy07Start) >= 0) && (daysEntered[i].compareTo(fy07Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy07Start.getTime()))/86400000;
                 try{
                     fy07s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy08Start) >= 0) && (daysEntered[i].compareTo(fy08Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy08Start.getTime()))/86400000;
                 try{
                     fy08s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy09Start) >= 0) && (daysEntered[i].compareTo(fy09Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy09Start.getTime()))/86400000;
                 try{
                     fy09s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy10Start) >= 0) && (daysEntered[i].compareTo(fy10Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy10Start.getTime()))/86400000;
                 try{
                     fy10s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy11Start) >= 0) && (daysEntered[i].compareTo(fy11Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy11Start.getTime()))/86400000;
                 try{
                     fy11s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy12Start) >= 0) && (daysEntered[i].compareTo(fy12Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy12Start.getTime()))/86400000;
                 try{
                     fy12s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy13Start) >= 0) && (daysEntered[i].compareTo(fy13Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy13Start.getTime()))/86400000;
                 try{
                     fy13s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy14Start) >= 0) && (daysEntered[i].compareTo(fy14Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy14Start.getTime()))/86400000;
                 try{
                     fy14s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy15Start) >= 0) && (daysEntered[i].compareTo(fy15Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy15Start.getTime()))/86400000;
                 try{
                     fy15s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy16Start) >= 0) && (daysEntered[i].compareTo(fy16Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy16Start.getTime()))/86400000;
                 try{
                     fy16s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy17Start) >= 0) && (daysEntered[i].compareTo(fy17Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy17Start.getTime()))/86400000;
                 try{
                     fy17s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy18Start) >= 0) && (daysEntered[i].compareTo(fy18Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy18Start.getTime()))/86400000;
                 try{
                     fy18s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
             if((daysEntered[i].compareTo(fy19Start) >= 0) && (daysEntered[i].compareTo(fy19Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy19Start.getTime()))/86400000;
                 try{
                     fy19s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
              if((daysEntered[i].compareTo(fy20Start) >= 0) && (daysEntered[i].compareTo(fy20Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy20Start.getTime()))/86400000;
                 try{
                     fy20s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
              if((daysEntered[i].compareTo(fy21Start) >= 0) && (daysEntered[i].compareTo(fy21Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy21Start.getTime()))/86400000;
                 try{
                     fy21s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
              if((daysEntered[i].compareTo(fy22Start) >= 0) && (daysEntered[i].compareTo(fy22Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy22Start.getTime()))/86400000;
                 try{
                     fy22s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
              if((daysEntered[i].compareTo(fy23Start) >= 0) && (daysEntered[i].compareTo(fy23Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy23Start.getTime()))/86400000;
                 try{
                     fy23s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
              if((daysEntered[i].compareTo(fy24Start) >= 0) && (daysEntered[i].compareTo(fy24Stop) < 0)){
                 timecoord = ((double) daysEntered[i].getTime()- ((double) fy24Start.getTime()))/86400000;
                 try{
                     fy24s.add(timecoord,(protons[i]/1000.) / 24);
                 }
                 catch(Exception ex){
                     ex.printStackTrace();
                 }
             }
         }
         
         
         //This part pulls the data into the design and base rates
        int intensityArraySize = baseIntWeekProt[1].length;
   
        // The week count is taken from row 1's length. This equals 53 for every row, since all
        // rows are allocated alike.
        for (int i = 0; i < intensityArraySize; i++) {
            try {
               // The week dates use a two-digit year. SimpleDateFormat places it in the century
               // window around the current date. A null or unparseable entry throws, and that week
               // is skipped.
               Date designDay = sdf2.parse(designDate[whichYear][i]);
               Date rightNow = new Date();
               Date nextWeek = new Date((rightNow.getTime() + 86400000 * 7));
               // Design and base points are placed as days since fy24Start, so they overlay the
               // FY24 series on the shared axis.
               double timeInFY15Coord = ((double) designDay.getTime() - ((double) fy24Start.getTime()))/86400000;
               // These values are already per hour, so only the 1000 scaling is applied, with no
               // division by 24.
               design.add(timeInFY15Coord,(desProtPerHour[whichYear][i]/1000));
               baserate.add(timeInFY15Coord,(baseProtPerHour[whichYear][i]/1000));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Design and base are kept in a separate dataset so a second renderer can draw them as
        // lines over the yearly points.
        XYSeriesCollection sete = new XYSeriesCollection(design);
        sete.addSeries(baserate);
        
         // Series indices follow the order of insertion: FY24 is 0 and FY05 is 19. The
         // setSeriesPaint calls below depend on this order, so reordering these lines recolors the
         // years.
         XYSeriesCollection setf = new XYSeriesCollection(fy24s);
         setf.addSeries(fy23s);
         setf.addSeries(fy22s);
         setf.addSeries(fy21s);
         setf.addSeries(fy20s);
         setf.addSeries(fy19s);
         setf.addSeries(fy18s);
         setf.addSeries(fy17s);
         setf.addSeries(fy16s);
         setf.addSeries(fy15s);
         setf.addSeries(fy14s);
         setf.addSeries(fy13s);
         setf.addSeries(fy12s);
         setf.addSeries(fy11s);
         setf.addSeries(fy10s);
         setf.addSeries(fy09s);
         setf.addSeries(fy08s);
         setf.addSeries(fy07s);
         setf.addSeries(fy06s);
         setf.addSeries(fy05s);        
               
        NumberAxis numberaxis = new NumberAxis("Days since October 1 ");
        NumberAxis axis2 = new NumberAxis("Average Protons per Hour (1e15)");
        // The renderer is left null here and set on the next line.
        XYPlot xyplot = new XYPlot(setf, numberaxis, axis2, null);
        
        // Yearly data is drawn as shapes only, each point one day.
        xyplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES, new StandardXYToolTipGenerator()));
        // Index 19 is FY05 and index 18 is FY06. Both use fixed library colors rather than the
        // color fields.
        xyplot.getRenderer().setSeriesPaint(19, Color.darkGray);
        xyplot.getRenderer().setSeriesPaint(18, Color.magenta);
        xyplot.getRenderer().setSeriesPaint(17, fy07color);
        xyplot.getRenderer().setSeriesPaint(16, fy08color);
        xyplot.getRenderer().setSeriesPaint(15, fy09color);
        xyplot.getRenderer().setSeriesPaint(14, fy10color);
        xyplot.getRenderer().setSeriesPaint(13, fy11color);
        xyplot.getRenderer().setSeriesPaint(12, fy12color);
        xyplot.getRenderer().setSeriesPaint(11, fy13color);
        xyplot.getRenderer().setSeriesPaint(10, fy14color);
        xyplot.getRenderer().setSeriesPaint(9, fy15color);
        xyplot.getRenderer().setSeriesPaint(8, fy16color);
        xyplot.getRenderer().setSeriesPaint(7, fy17color);
        xyplot.getRenderer().setSeriesPaint(6, fy18color);
        xyplot.getRenderer().setSeriesPaint(5, fy19color);
        xyplot.getRenderer().setSeriesPaint(4, fy20color);
        xyplot.getRenderer().setSeriesPaint(3, fy21color);
        xyplot.getRenderer().setSeriesPaint(2, fy22color);
        xyplot.getRenderer().setSeriesPaint(1, fy23color);
        xyplot.getRenderer().setSeriesPaint(0, fy24color);
        
        // Series indices on this renderer count within dataset 1 only. Index 0 is design and index
        // 1 is base.
        XYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES, new StandardXYToolTipGenerator());

         renderer.setSeriesPaint(0,Color.red);
         renderer.setSeriesPaint(1,Color.blue);
                
        // Dataset 1 must use renderer 1. Without the matching renderer, the plot would fall back
        // to the primary shape renderer and its per-index colors.
        xyplot.setDataset(1, sete);
        xyplot.setRenderer(1, renderer);
        JFreeChart jfreechart = new JFreeChart("Average Protons/Hour to NuMI", JFreeChart.DEFAULT_TITLE_FONT, xyplot, true);

        try {
             File toplot;
             for(int i = 0; i < locations.length; i++) {
                toplot = new File(locations[i]);
                // A new stream is opened for each path. An existing file at that path is
                // overwritten.
                ChartUtilities.writeChartAsPNG(new FileOutputStream(toplot), jfreechart, 600, 400);
             }
            
        }catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        return 0;
    }
    
 /**
  * Passes false as the fourth argument of the four-argument overload.
  */
 public int createFY05DailyBeamToNuMIChart(String[] locations,int startd,int pstime){
     return createFY05DailyBeamToNuMIChart(locations, startd, pstime, false);
 }
 
}
