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
 * Builds cumulative proton-delivery charts per fiscal year from the daily arrays and writes each
 * chart as PNG. The daily loops read indices 1 to sDays-1 only, so sdaysEntered and sprotons need
 * at least sDays entries, and index 0 is never plotted.
 */
public class FixedTargetPlots {
    private int sDays;
    private Date sdaysEntered[] = null;
    private double sprotons[] = null;
    /**
     * Rows of the three design arrays are selected by fixed index (row 6 in the Pbar chart, row 18
     * in the Muon chart); each row holds 53 weekly entries.
     */
    private String sdesignDate[][] = new String[nYearsInArrays][53];
    private double sdesIntWeekProt[][] = new double[nYearsInArrays][53];
    private double sbaseIntWeekProt[][] = new double[nYearsInArrays][53];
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
    
    private Color fy07color = new Color(150,75,75);   // brownish
    private Color fy08color = new Color(230,150,15);   // orange
    private Color fy09color = new Color(126,0,252); //purple
    private Color fy10color = new Color(128,0,0);  // DarkRed
    private Color fy11color = new Color(102,102,102);  // gray
    private Color fy18color = new Color(150, 81, 23); //dark orange
    private Color fy19color = new Color(174, 174, 174); //black smoke
    private Color fy20color = new Color(142, 250, 0); //green/lime
    private Color fy21color = new Color(255, 0, 27); //red
    private Color fy22color = new Color(4, 4, 243);
    private Color fy23color = new Color(41, 123, 27);
    
    /*****************************************************
     * 
     * This method creates the chart for yearly integrated beam experiments to pbar
     * @param fileNames (an array of file names)
     * @return 0 if successful, -1 otherwise
     */
    public int createYearlyIntegratedBeamToPbarChart(String[] fileNames) {
        SimpleDateFormat longDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy");
        
        XYSeries fy05Series = new XYSeries("Fiscal Year 05");
        XYSeries fy06Series = new XYSeries("Fiscal Year 06");
        XYSeries fy07Series = new XYSeries("Fiscal Year 07");
        XYSeries fy08Series = new XYSeries("Fiscal Year 08");
        XYSeries fy09Series = new XYSeries("Fiscal Year 09");
        XYSeries fy10Series = new XYSeries("Fiscal Year 10");
        XYSeries fy11Series = new XYSeries("Fiscal Year 11");
        
	XYSeries designSeries = new XYSeries("Design");
	XYSeries baseSeries = new XYSeries("Base");
	
        //FY05 Data
        double fy05protons = 0;
        // The sum is taken in array order while XYSeries sorts points by x, so sdaysEntered must
        // be ascending for the curve to rise steadily. The window is half-open: a day equal to
        // fy05Stop counts in the next year, not this one.
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy05Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy05Stop) < 0){
                // The 24.0 makes the division floating point. For example, an entry 36 hours after
                // fy05Start plots at x = 1.5.
                double plotdays = (sdaysEntered[i].getTime() - fy05Start.getTime())/(1000*60*60*24.0);
                // A null entry in sdaysEntered, or a null start or stop date, throws outside any
                // try block and ends the whole method.
                fy05protons = fy05protons + sprotons[i];
                try {
                    // Dividing by 1e6 matches the "1e18" axis label, so a running sum of 2,500,000
                    // plots as 2.5.
                    fy05Series.add(plotdays, fy05protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY06 Data
        double fy06protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy06Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy06Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy06Start.getTime())/(1000*60*60*24.0);
                fy06protons = fy06protons + sprotons[i];
                try {
                    fy06Series.add(plotdays, fy06protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY07 Data
        double fy07protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy07Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy07Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy07Start.getTime())/(1000*60*60*24.0);
                fy07protons = fy07protons + sprotons[i];
                try {
                    fy07Series.add(plotdays, fy07protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY08 Data
        double fy08protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy08Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy08Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy08Start.getTime())/(1000*60*60*24.0);
                fy08protons = fy08protons + sprotons[i];
                try {
                    fy08Series.add(plotdays, fy08protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY09 Data
        double fy09protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy09Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy09Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy09Start.getTime())/(1000*60*60*24.0);
                fy09protons = fy09protons + sprotons[i];
                try {
                    fy09Series.add(plotdays, fy09protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY10 Data
        double fy10protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy10Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy10Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy10Start.getTime())/(1000*60*60*24.0);
                fy10protons = fy10protons + sprotons[i];
                try {
                    fy10Series.add(plotdays, fy10protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY11 Data
        double fy11protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy11Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy11Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy11Start.getTime())/(1000*60*60*24.0);
                fy11protons = fy11protons + sprotons[i];
                try {
                    fy11Series.add(plotdays, fy11protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

	//Design Data
        int length = sbaseIntWeekProt[1].length;
        for (int i=0; i<length; i++) {
            try {
            	// With "yy", SimpleDateFormat places a two-digit year within 80 years before and
            	// 20 years after the current time. A parse failure or null entry is caught per
            	// iteration, so only that week is skipped.
            	Date designDate = shortDateFormat.parse(sdesignDate[6][i]);
		Date nextDate = new Date();
		Date twoWksDate = new Date(nextDate.getTime()+(1000*60*60*24*7));
		// Weeks are placed relative to fy11Start so the design curve lines up with the FY11
		// series. Dates before fy11Start give negative x.
		double plotdays = (designDate.getTime()-fy11Start.getTime())/(1000*60*60*24.0);
		// Design and base use the same x for each week, so their points stay paired.
		designSeries.add(plotdays, sdesIntWeekProt[6][i]/1000000.0);
        	baseSeries.add(plotdays, sbaseIntWeekProt[6][i]/1000000.0);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
	
        // Series indices follow insertion order (fy11 = 0 through fy05 = 6), and the
        // setSeriesPaint calls below depend on it. Reordering these lines changes which year gets
        // which colour.
        XYSeriesCollection fyDataCollection = new XYSeriesCollection(fy11Series);
        fyDataCollection.addSeries(fy10Series);
        fyDataCollection.addSeries(fy09Series);
        fyDataCollection.addSeries(fy08Series);
        fyDataCollection.addSeries(fy07Series);
        fyDataCollection.addSeries(fy06Series);
        fyDataCollection.addSeries(fy05Series);
	
	XYSeriesCollection designCollection = new XYSeriesCollection(designSeries);
	designCollection.addSeries(baseSeries);
	
        NumberAxis domain = new NumberAxis("Days Since "+"October 1st");
        NumberAxis range = new NumberAxis("Integrated Protons (1e18)");
        XYPlot plot = new XYPlot(fyDataCollection, domain, range,(XYItemRenderer)null);
        // SHAPES draws the yearly data as points only. The design and base curves get their own
        // LINES renderer on dataset 1.
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator()));

        plot.getRenderer().setSeriesPaint(6, Color.darkGray);
	plot.getRenderer().setSeriesPaint(5, Color.magenta);
        plot.getRenderer().setSeriesPaint(4, fy07color);
        plot.getRenderer().setSeriesPaint(3, fy08color);
        plot.getRenderer().setSeriesPaint(2, fy09color);
        plot.getRenderer().setSeriesPaint(1, fy10color);
        plot.getRenderer().setSeriesPaint(0, fy11color);
	
	XYItemRenderer designRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                        new StandardXYToolTipGenerator());
	// These indices refer to designCollection, not fyDataCollection: 0 = design, 1 = base.
	designRenderer.setSeriesPaint(0, Color.red);
	designRenderer.setSeriesPaint(1, Color.blue);
	
	plot.setDataset(1, designCollection);
	plot.setRenderer(1, designRenderer);
	
        JFreeChart chart = new JFreeChart("Integrated Beam to Pbar",
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try {
            // The same chart goes to every name at 600x400. The first failure returns -1, leaves
            // earlier files written and skips the rest. An empty array returns 0 without writing
            // anything. A null array is caught and returns -1.
            for (int i=0; i<fileNames.length; i++) {
                File plotFile = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(plotFile), chart, 600, 400);
            }
            return 0;
        }
        catch (Exception e) {
            e.printStackTrace(); 
            return -1;
        }

    }
    
    /**************************************************************
     * 
     * This method creates the chart for yearly integrated beam experiments to muon
     * @param fileNames (an array of file names)
     * @return 0 if successful, -1 otherwise
     */
    public int createYearlyIntegratedBeamToMuonChart(String[] fileNames) {
        SimpleDateFormat longDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd/yy");
        
        XYSeries fy18Series = new XYSeries("Fiscal Year 18");
        XYSeries fy19Series = new XYSeries("Fiscal Year 19");
        XYSeries fy20Series = new XYSeries("Fiscal Year 20");
        XYSeries fy21Series = new XYSeries("Fiscal Year 21");
        XYSeries fy22Series = new XYSeries("Fiscal Year 22");
        XYSeries fy23Series = new XYSeries("Fiscal Year 23");
        
        XYSeries designSeries = new XYSeries("Design");
        XYSeries baseSeries = new XYSeries("Base");
	
        //FY18 Data
        double fy18protons = 0.0;
        // Same rules as the FY05 loop: ascending dates, a window of [fy18Start, fy18Stop), and a
        // running sum scaled by 1e6.
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy18Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy18Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy18Start.getTime())/(1000*60*60*24.0);
                fy18protons = fy18protons + sprotons[i];
                try {
                    fy18Series.add(plotdays, fy18protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //FY19 Data
        double fy19protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy19Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy19Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy19Start.getTime())/(1000*60*60*24.0);
                fy19protons = fy19protons + sprotons[i];
                try {
                    fy19Series.add(plotdays, fy19protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY20 Data
        double fy20protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy20Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy20Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy20Start.getTime())/(1000*60*60*24.0);
                fy20protons = fy20protons + sprotons[i];
                try {
                    fy20Series.add(plotdays, fy20protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY21 Data
        double fy21protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy21Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy21Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy21Start.getTime())/(1000*60*60*24.0);
                fy21protons = fy21protons + sprotons[i];
                try {
                    fy21Series.add(plotdays, fy21protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY22 Data
        double fy22protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy22Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy22Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy22Start.getTime())/(1000*60*60*24.0);
                fy22protons = fy22protons + sprotons[i];
                try {
                    fy22Series.add(plotdays, fy22protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //FY23 Data
        double fy23protons = 0;
        for(int i = 1; i < sDays; i++) {
            if(sdaysEntered[i].compareTo(fy23Start) >= 0  &&
                    sdaysEntered[i].compareTo(fy23Stop) < 0){
                double plotdays = (sdaysEntered[i].getTime() - fy23Start.getTime())/(1000*60*60*24.0);
                fy23protons = fy23protons + sprotons[i];
                try {
                    fy23Series.add(plotdays, fy23protons/1000000.0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        //Design Data
        int length = sbaseIntWeekProt[1].length;
        // Row 1 sets the loop length, as in the Pbar chart. The printed rows are independent of
        // row 18, which is the one plotted.
        for (int i=0; i < length; i++) {
            System.out.println(sdesignDate[13][i] + " " + sdesIntWeekProt[14][i] + " " + sdesIntWeekProt[17][i]);
            try {
            	// Row 18 is plotted relative to fy23Start so the design curve lines up with the
            	// FY23 series. A bad or null date skips only that week.
            	Date designDate = shortDateFormat.parse(sdesignDate[18][i]);
		Date nextDate = new Date();
		Date twoWksDate = new Date(nextDate.getTime()+(1000*60*60*24*7));
		double plotdays = (designDate.getTime()-fy23Start.getTime())/(1000*60*60*24.0);
		designSeries.add(plotdays, sdesIntWeekProt[18][i]/1000000.0);
        	baseSeries.add(plotdays, sbaseIntWeekProt[18][i]/1000000.0);    
	    }
            catch(Exception e){
                e.printStackTrace();
        }
	}
	
        // Insertion order gives fy23 = 0 through fy18 = 5, and the paint calls below rely on this
        // order.
        XYSeriesCollection fyDataCollection = new XYSeriesCollection(fy23Series);
	fyDataCollection.addSeries(fy22Series);
        fyDataCollection.addSeries(fy21Series);
        fyDataCollection.addSeries(fy20Series);
        fyDataCollection.addSeries(fy19Series);
        fyDataCollection.addSeries(fy18Series);
	
	XYSeriesCollection designCollection = new XYSeriesCollection(designSeries);
	designCollection.addSeries(baseSeries);
	
        NumberAxis domain = new NumberAxis("Days Since "+"October 1st");
        NumberAxis range = new NumberAxis("Integrated Protons (1e18)");
        XYPlot plot = new XYPlot(fyDataCollection, domain, range,(XYItemRenderer)null);
        plot.setRenderer(new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES,
                new StandardXYToolTipGenerator()));

	
	 plot.getRenderer().setSeriesPaint(5, fy18color);
        plot.getRenderer().setSeriesPaint(4, fy19color);
        plot.getRenderer().setSeriesPaint(3, fy20color);
        plot.getRenderer().setSeriesPaint(2, fy21color);
	plot.getRenderer().setSeriesPaint(1, fy22color);
	plot.getRenderer().setSeriesPaint(0, fy23color);
	
	XYItemRenderer designRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES,
                        new StandardXYToolTipGenerator());
	// Index 0 is the design series and 1 is base, within designCollection.
	designRenderer.setSeriesPaint(0, Color.red);
	designRenderer.setSeriesPaint(1, Color.blue);
	
	plot.setDataset(1, designCollection);
	plot.setRenderer(1, designRenderer);
	
        JFreeChart chart = new JFreeChart("Integrated Beam to Muon",
                JFreeChart.DEFAULT_TITLE_FONT, plot, true);

        try {
            // Writes the same way as the Pbar chart: any exception returns -1 and stops the
            // remaining files.
            for (int i=0; i<fileNames.length; i++) {
                File plotFile = new File(fileNames[i]);
                ChartUtilities.writeChartAsPNG(new FileOutputStream(plotFile), chart, 600, 400);
            }
            return 0;
        }
        catch (Exception e) {
            e.printStackTrace(); 
            return -1;
        }

    }

    
}
