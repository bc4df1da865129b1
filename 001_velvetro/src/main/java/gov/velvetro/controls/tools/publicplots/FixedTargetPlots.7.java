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

// Builds the yearly integrated beam-to-NuMI chart, plotting cumulative protons
// per fiscal year against days elapsed, and writes it out as PNG files.
public class FixedTargetPlots {
    private int nDays;
    private Date[] daysEntered;

    /**
     * protons[i] is the count for daysEntered[i]. Each yearly series sums these values day by day.
     */
    private double[] protons;



    //Scheduled Run Plan
    private String[][] designDate = new String[nYearsInArrays][53];
    /**
     * Cumulative design totals per row and weekly slot, paired with designDate at the same
     * indices.
     */
    private double[][] desIntWeekProt = new double[nYearsInArrays][53];
    /**
     * Cumulative base totals, read with the same indices and dates as desIntWeekProt.
     */
    private double[][] baseIntWeekProt = new double[nYearsInArrays][53];


    //Yearly Integrated Beam To NuMI_A Dates
    private Date fy05Start, fy05Stop, fy06Start, fy06Stop, fy07Start, fy07Stop, fy08Start, fy08Stop, fy09Start, fy09Stop, fy10Start, fy10Stop, fy11Start, fy11Stop, fy12Start, fy12Stop, fy13Start, fy13Stop, fy14Start, fy14Stop, fy15Start, fy15Stop, fy16Start, fy16Stop, fy17Start, fy17Stop, fy18Start, fy18Stop, fy19Start, fy19Stop, fy20Start, fy20Stop, fy21Start, fy21Stop, fy22Start, fy22Stop, fy23Start, fy23Stop;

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
    private Color fy20color = new Color(142,250,00);
    private Color fy21color = new Color(255,00,27);
    private Color fy22color = new Color(4,4,243);
    private Color fy23color = new Color(41,123,27);


    /**
     * Create the Yearly Integrated Beam To NuMI_A chart.
     * 
     * Generates a 2D chart and writes it as PNG images.
     * 
     * @param fileNames Names of the files storing the chart images.
     * @return 0 on success, -1 if writing the images failed.
     */
    public int createYearlyIntegratedBeamToNuMIChart(String[] fileNames) {
        
        SimpleDateFormat startFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat endFormat = new SimpleDateFormat("MM/dd/yy");
        XYSeries fy05 = new XYSeries("Fiscal Year 05");
        XYSeries fy06 = new XYSeries("Fiscal Year 06");
        XYSeries fy07 = new XYSeries("Fiscal Year 07");
        XYSeries fy08 = new XYSeries("Fiscal Year 08");
        XYSeries fy09 = new XYSeries("Fiscal Year 09");
        XYSeries fy10 = new XYSeries("Fiscal Year 10");
        XYSeries fy11 = new XYSeries("Fiscal Year 11");
        XYSeries fy12 = new XYSeries("Fiscal Year 12");
        XYSeries fy13 = new XYSeries("Fiscal Year 13");
        XYSeries fy14 = new XYSeries("Fiscal Year 14");
        XYSeries fy15 = new XYSeries("Fiscal Year 15");
        XYSeries fy16 = new XYSeries("Fiscal Year 16");
        XYSeries fy17 = new XYSeries("Fiscal Year 17");
        XYSeries fy18 = new XYSeries("Fiscal Year 18");
        XYSeries fy19 = new XYSeries("Fiscal Year 19");
        XYSeries fy20 = new XYSeries("Fiscal Year 20");
        XYSeries fy21 = new XYSeries("Fiscal Year 21");
        XYSeries fy22 = new XYSeries("Fiscal Year 22");
        XYSeries fy23 = new XYSeries("Fiscal Year 23");
        XYSeries designSeries = new XYSeries("Design");
        XYSeries baseSeries = new XYSeries("Base");
       
        double fy05IntProt = 0.0;

        // Starts at index 1, so daysEntered[0] and protons[0] are never counted in any year. The
        // two arrays are read in parallel and must both hold at least nDays entries; if nDays is 1
        // or less, no yearly points are added.
        for(int i=1;i<nDays;i++) {
            // The window is half-open, so a day equal to fy05Stop belongs to the next year and is
            // not counted twice. Every fyNNStart/fyNNStop field and every daysEntered entry read
            // here must be non-null before the call. A null throws outside any try and ends the
            // method without a return code.
            if(daysEntered[i].compareTo(fy05Start) >= 0 && daysEntered[i].compareTo(fy05Stop) < 0) { 
            // Elapsed time in fractional days (milliseconds / 86,400,000). For example, 36 hours
            // after fy05Start gives 1.5. The 60.0 keeps the division in floating point, so partial
            // days are not truncated.
            double diffTime = (daysEntered[i].getTime()-fy05Start.getTime())/(24*60*60.0*1000);
                // Running total, so each point is cumulative from the start of the year. Days
                // outside the window add nothing.
                fy05IntProt+=protons[i];
                try {
                    // The y value is the running sum divided by 1e6. For example, a total of
                    // 2,500,000 plots as 2.5.
                    fy05.add(diffTime,fy05IntProt/1e6);
                }
                catch (Exception e) {
                    // A failed add is only printed. The running total already includes this day,
                    // and the loop goes on with the next one.
                    e.printStackTrace();
                }
            }
        }

        
        double fy06IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy06Start) >= 0 && daysEntered[i].compareTo(fy06Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy06Start.getTime())/(24*60*60.0*1000);
                fy06IntProt+=protons[i];
                try {
                    fy06.add(diffTime,fy06IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy07IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy07Start) >= 0 && daysEntered[i].compareTo(fy07Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy07Start.getTime())/(24*60*60.0*1000);
                fy07IntProt+=protons[i];
                try {
                    fy07.add(diffTime,fy07IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy08IntProt = 0.0; 

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy08Start) >= 0 && daysEntered[i].compareTo(fy08Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy08Start.getTime())/(24*60*60.0*1000);
                fy08IntProt+=protons[i];
                try {
                    fy08.add(diffTime,fy08IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy09IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy09Start) >= 0 && daysEntered[i].compareTo(fy09Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy09Start.getTime())/(24*60*60.0*1000);
                fy09IntProt+=protons[i];
                try {
                    fy09.add(diffTime,fy09IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy10IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy10Start) >= 0 && daysEntered[i].compareTo(fy10Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy10Start.getTime())/(24*60*60.0*1000);
                fy10IntProt+=protons[i];
                try {
                    fy10.add(diffTime,fy10IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy11IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy11Start) >= 0 && daysEntered[i].compareTo(fy11Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy11Start.getTime())/(24*60*60.0*1000);
                fy11IntProt+=protons[i];
                try {
                    fy11.add(diffTime,fy11IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }



        double fy12IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy12Start) >= 0 && daysEntered[i].compareTo(fy12Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy12Start.getTime())/(24*60*60.0*1000);
                fy12IntProt+=protons[i];
                try {
                    fy12.add(diffTime,fy12IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy13IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy13Start) >= 0 && daysEntered[i].compareTo(fy13Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy13Start.getTime())/(24*60*60.0*1000);
                fy13IntProt+=protons[i];
                try {
                    fy13.add(diffTime,fy13IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        double fy14IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy14Start) >= 0 && daysEntered[i].compareTo(fy14Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy14Start.getTime())/(24*60*60.0*1000);
                fy14IntProt+=protons[i];
                try {
                    fy14.add(diffTime,fy14IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy15IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy15Start) >= 0 && daysEntered[i].compareTo(fy15Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy15Start.getTime())/(24*60*60.0*1000);
                fy15IntProt+=protons[i];
                try {
                    fy15.add(diffTime,fy15IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy16IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy16Start) >= 0 && daysEntered[i].compareTo(fy16Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy16Start.getTime())/(24*60*60.0*1000);
                fy16IntProt+=protons[i];
                try {
                    fy16.add(diffTime,fy16IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy17IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy17Start) >= 0 && daysEntered[i].compareTo(fy17Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy17Start.getTime())/(24*60*60.0*1000);
                fy17IntProt+=protons[i];
                try {
                    fy17.add(diffTime,fy17IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy18IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy18Start) >= 0 && daysEntered[i].compareTo(fy18Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy18Start.getTime())/(24*60*60.0*1000);
                fy18IntProt+=protons[i];
                try {
                    fy18.add(diffTime,fy18IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy19IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy19Start) >= 0 && daysEntered[i].compareTo(fy19Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy19Start.getTime())/(24*60*60.0*1000);
                fy19IntProt+=protons[i];
                try {
                    fy19.add(diffTime,fy19IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy20IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy20Start) >= 0 && daysEntered[i].compareTo(fy20Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy20Start.getTime())/(24*60*60.0*1000);
                fy20IntProt+=protons[i];
                try {
                    fy20.add(diffTime,fy20IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy21IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy21Start) >= 0 && daysEntered[i].compareTo(fy21Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy21Start.getTime())/(24*60*60.0*1000);
                fy21IntProt+=protons[i];
                try {
                    fy21.add(diffTime,fy21IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy22IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy22Start) >= 0 && daysEntered[i].compareTo(fy22Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy22Start.getTime())/(24*60*60.0*1000);
                fy22IntProt+=protons[i];
                try {
                    fy22.add(diffTime,fy22IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        double fy23IntProt = 0.0;

        for(int i=1;i<nDays;i++) {
            if(daysEntered[i].compareTo(fy23Start) >= 0 && daysEntered[i].compareTo(fy23Stop) < 0) { 
            double diffTime = (daysEntered[i].getTime()-fy23Start.getTime())/(24*60*60.0*1000);
                fy23IntProt+=protons[i];
                try {
                    fy23.add(diffTime,fy23IntProt/1e6);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Row 4's length sets the loop bound, and rows of 53 are allocated for every year, so this
        // runs 53 times. Only row 18 is read.
        int nEntries = baseIntWeekProt[4].length;
        for(int i=0;i<nEntries;i++) {
            try {
                //Design Data
                Date designEntryDate = endFormat.parse(designDate[18][i]);
                Date currentDate = new Date();
                Date futureDate = new Date(currentDate.getTime() + (7*24*60*60*1000)); //1 week after current system time
                // Design and base x values are measured from fy23Start, so they line up only with
                // the fy23 series. This is the same days-since-start conversion used in the yearly
                // loops.
                double diffTime = (designEntryDate.getTime()-fy23Start.getTime())/(24*60*60.0*1000);
                designSeries.add(diffTime,desIntWeekProt[18][i]/1e6);

                //Base Data
                baseSeries.add(diffTime,baseIntWeekProt[18][i]/1e6);

            }
            catch (Exception e) {
                // One bad week is skipped without stopping the rest.
                e.printStackTrace();
            }
        }

        // The series order fixes each series' index: fy23 is 0, counting up to fy05 at 18. The
        // setSeriesPaint calls below depend on this order, so reordering these adds changes the
        // colours.
        XYSeriesCollection yearlyData = new XYSeriesCollection(fy23);
        yearlyData.addSeries(fy22);
        yearlyData.addSeries(fy21);
        yearlyData.addSeries(fy20);
        yearlyData.addSeries(fy19);
        yearlyData.addSeries(fy18);
        yearlyData.addSeries(fy17);
        yearlyData.addSeries(fy16);
        yearlyData.addSeries(fy15);
        yearlyData.addSeries(fy14);
        yearlyData.addSeries(fy13);
        yearlyData.addSeries(fy12);
        yearlyData.addSeries(fy11);
        yearlyData.addSeries(fy10);
        yearlyData.addSeries(fy09);
        yearlyData.addSeries(fy08);
        yearlyData.addSeries(fy07);
        yearlyData.addSeries(fy06);
        yearlyData.addSeries(fy05);

        // Design is series 0 and Base is series 1 in this second dataset. The red and blue paints
        // below are set by these indices.
        XYSeriesCollection designData = new XYSeriesCollection(designSeries);
        designData.addSeries(baseSeries);

        NumberAxis xAxis = new NumberAxis("Days Since October 1st");
        NumberAxis yAxis = new NumberAxis("Integrated Protons (1e18)");
        // The null renderer is replaced on the next line. The yearly data is dataset 0.
        XYPlot xyplot = new XYPlot(yearlyData,xAxis,yAxis,null);
        // SHAPES draws each yearly day as a marker with no connecting line.
        xyplot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,new StandardXYToolTipGenerator()));
        // The collection holds fy23 at index 0 and fy05 at index 18, so index 18 paints fy05 and
        // index 17 paints fy06. Each fyNNcolor must stay paired with the index of its own year.
        xyplot.getRenderer().setSeriesPaint(18, Color.darkGray);
        xyplot.getRenderer().setSeriesPaint(17, Color.magenta);
        xyplot.getRenderer().setSeriesPaint(16, fy07color);
        xyplot.getRenderer().setSeriesPaint(15, fy08color);
        xyplot.getRenderer().setSeriesPaint(14, fy09color);
        xyplot.getRenderer().setSeriesPaint(13, fy10color);
        xyplot.getRenderer().setSeriesPaint(12, fy11color);
        xyplot.getRenderer().setSeriesPaint(11, fy12color);
        xyplot.getRenderer().setSeriesPaint(10, fy13color);
        xyplot.getRenderer().setSeriesPaint(9, fy14color);
        xyplot.getRenderer().setSeriesPaint(8, fy15color);
        xyplot.getRenderer().setSeriesPaint(7, fy16color);
        xyplot.getRenderer().setSeriesPaint(6, fy17color);
        xyplot.getRenderer().setSeriesPaint(5, fy18color);
        xyplot.getRenderer().setSeriesPaint(4, fy19color);
        xyplot.getRenderer().setSeriesPaint(3, fy20color);
        xyplot.getRenderer().setSeriesPaint(2, fy21color);
        xyplot.getRenderer().setSeriesPaint(1, fy22color);
        xyplot.getRenderer().setSeriesPaint(0, fy23color);
        
        // Design and base are drawn as lines only, on dataset 1 over the same axes, so they can be
        // told apart from the yearly markers.
        XYItemRenderer designDataRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,new StandardXYToolTipGenerator());
        designDataRenderer.setSeriesPaint(0,Color.red);
        designDataRenderer.setSeriesPaint(1,Color.blue);
        xyplot.setDataset(1, designData);
        xyplot.setRenderer(1, designDataRenderer);
        JFreeChart finalYearlyData = new JFreeChart("Integrated Beam to NuMI",JFreeChart.DEFAULT_TITLE_FONT,xyplot,true);

        try {
            // Every name gets the same 600x400 image. The first failure stops the loop, so files
            // already written stay and later names are not written.
            for(int i=0;i<fileNames.length;i++) {
                File outputFile = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(outputFile),finalYearlyData,600,400);
            }
            // Also returned when fileNames is empty, in which case nothing is written.
            return 0;
        }
        catch (Exception e) {
             e.printStackTrace();
             // A null fileNames array also ends up here, because its length is read inside the
             // try.
             return -1;
        }
    }


}
