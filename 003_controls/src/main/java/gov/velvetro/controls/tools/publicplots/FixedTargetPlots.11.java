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
 * Builds PNG charts of protons through the Booster, adding up the daily entries over each fiscal
 * year. Each year is drawn as its own series against days since that year's start, with design and
 * base reference curves on top.
 */
public class FixedTargetPlots extends Object {
    private int bdays;     // added days, booster
    private Date [] bdaysEntered;  // added dates, booster
    private double[] bprotons;    // added protons , booster
    /**
     * 53 columns leave room for a weekly point in every week of a year, including a 53rd partial
     * week.
     */
    private String [][] bdesignDate = new String[nYearsInArrays][53];
    private double[][] bdesIntWeekProt = new double[nYearsInArrays][53];
    private double[][] bbaseIntWeekProt = new double[nYearsInArrays][53];
    /**
     * Start and Stop pairs for each fiscal year. Each Start is also the zero of the x axis for
     * that year's series.
     */
    private Date fy05Start, fy05Stop, fy06Start, fy06Stop, fy07Start, fy07Stop,
    fy08Start, fy08Stop, fy09Start, fy09Stop, fy10Start, fy10Stop, fy11Start,
    fy11Stop, fy12Start, fy12Stop, fy13Start, fy13Stop, fy14Start, fy14Stop,
    fy15Start, fy15Stop, fy16Start, fy16Stop, fy17Start, fy17Stop, fy18Start,
    fy18Stop, fy19Start, fy19Stop, fy20Start, fy20Stop, fy21Start, fy21Stop,
    fy22Start, fy22Stop, fy23Start, fy23Stop, fy24Start, fy24Stop;

    /**
     * Fixed colours for FY07 to FY24. FY05 and FY06 use the library colours darkGray and magenta
     * instead.
     */
    private Color fy07color = new Color(150, 75, 75);

    private Color fy08color = new Color(230, 150, 15);

    private  Color fy09color = new Color(126, 0, 252);

    private  Color fy10color = new Color(128, 0, 0);      // ... this one's FY 2010 color
    
    private  Color fy11color = new Color(102, 102, 102);

    private  Color fy12color = new Color(14, 254, 20);

    private  Color fy13color = new Color(241, 41, 20);

    private  Color fy14color = new Color(41, 21, 240);

    private  Color fy15color = new Color(5, 144, 32);
    
    private  Color fy16color = new Color(19, 19, 19);
    
    private  Color fy17color = new Color(255, 133, 255);
    
    private  Color fy18color = new Color(150, 81, 23);
    
    private  Color fy19color = new Color(174, 174, 174);
    
    private  Color fy20color = new Color(142, 250, 0);
    
    private  Color fy21color = new Color(255, 0, 27);
    
    private  Color fy22color = new Color(4, 4, 243);
    
    private  Color fy23color = new Color(41, 123, 27);
    
    private  Color fy24color = new Color(87, 87, 87); 

    /**
     * Row of the design and base arrays used for the reference curves. It must stay below
     * nYearsInArrays, or every week throws and both curves come out empty.
     */
    private  static int whichYear = 19;

    /**
   * Creates a booster integrated beam chart per fiscal year.
   * 
   * @param fileNames
   *            a set of string fileNames for the newly created chart's png
   *            representation
   * @return 0 on success, -1 if writing a png failed
   */
  public int createYearlyIntegratedBeamToBoosterChart(String[] fileNames) {

    // Milliseconds per day, 24 * 60 * 60 * 1000 = 86,400,000. An entry 36 hours after the year's
    // start plots at day 1.5.
    final double msecInDay = 8.64E07;
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yy");
    XYSeries fy05YearProt = new XYSeries("Fiscal Year 05");
    XYSeries fy06YearProt = new XYSeries("Fiscal Year 06");
    XYSeries fy07YearProt = new XYSeries("Fiscal Year 07");
    XYSeries fy08YearProt = new XYSeries("Fiscal Year 08");
    XYSeries fy09YearProt = new XYSeries("Fiscal Year 09");
    XYSeries fy10YearProt = new XYSeries("Fiscal Year 10");
    XYSeries fy11YearProt = new XYSeries("Fiscal Year 11");  
    XYSeries fy12YearProt = new XYSeries("Fiscal Year 12");  
    XYSeries fy13YearProt = new XYSeries("Fiscal Year 13");
    XYSeries fy14YearProt = new XYSeries("Fiscal Year 14");
    XYSeries fy15YearProt = new XYSeries("Fiscal Year 15");  
    XYSeries fy16YearProt = new XYSeries("Fiscal Year 16");
    XYSeries fy17YearProt = new XYSeries("Fiscal Year 17");
    XYSeries fy18YearProt = new XYSeries("Fiscal Year 18");
    XYSeries fy19YearProt = new XYSeries("Fiscal Year 19");
    XYSeries fy20YearProt = new XYSeries("Fiscal Year 20");
    XYSeries fy21YearProt = new XYSeries("Fiscal Year 21");
    XYSeries fy22YearProt = new XYSeries("Fiscal Year 22");
    XYSeries fy23YearProt = new XYSeries("Fiscal Year 23");
    XYSeries fy24YearProt = new XYSeries("Fiscal Year 24");  
    XYSeries design = new XYSeries("Design");
    XYSeries base = new XYSeries("Base");
    // totalProt through totalProt19 are the running sums for FY05 through FY24 in that order. They
    // are locals, so each call starts again from zero.
    double totalProt = (double) 0;
    double totalProt1 = (double) 0;
    double totalProt2 = (double) 0;
    double totalProt3 = (double) 0;
    double totalProt4 = (double) 0;
    double totalProt5 = (double) 0;
    double totalProt6 = (double) 0;
    double totalProt7 = (double) 0;
    double totalProt8 = (double) 0;
    double totalProt9 = (double) 0;
    double totalProt10 = (double) 0;
    double totalProt11 = (double) 0;
    double totalProt12 = (double) 0;
    double totalProt13 = (double) 0;
    double totalProt14 = (double) 0;
    double totalProt15 = (double) 0;
    double totalProt16 = (double) 0;
    double totalProt17 = (double) 0;
    double totalProt18 = (double) 0;
    double totalProt19 = (double) 0;
    // Entry 0 is never read, and bdaysEntered and bprotons must each hold at least bdays entries.
    // If bdays is 1 or less, every series stays empty.
    for (int index = (int)1; (int)index < bdays; index++) {   		// FY05  
        // Each year covers a half-open interval: a date equal to that year's Stop is excluded
        // here. The Start and Stop fields must be set before this call, because comparing against
        // a null date throws.
        if ( ((Date) bdaysEntered[index]).compareTo(fy05Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy05Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy05Start.getTime()) / msecInDay;
        // The total is added before the point is plotted, so if add fails the point is lost but
        // its protons still count toward later points. Totals build up in array order, so the
        // curve only rises with x when entries are in date order.
        totalProt = totalProt + ((double) bprotons[index]);
             try{
             	// Dividing by 1,000,000 scales the total for the 1e18 axis, so a running total of
             	// 2,500,000 plots as 2.5.
             	fy05YearProt.add(day,
          				  (double) totalProt/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }

    for (int index = (int) 1; (int)index < bdays; index++) {			// FY06 
        if ( ((Date) bdaysEntered[index]).compareTo(fy06Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy06Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy06Start.getTime()) / msecInDay;
        totalProt1 = totalProt1 + ((double) bprotons[index]);
             try{
             	fy06YearProt.add(day,
          				  (double) totalProt1/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }

    for (int index = (int) 1; (int)index < bdays; index++) {			// FY07  
        if ( ((Date) bdaysEntered[index]).compareTo(fy07Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy07Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy07Start.getTime()) / msecInDay;
        totalProt2 = totalProt2 + ((double) bprotons[index]);
             try{
             	fy07YearProt.add(day,
                                (double) totalProt2/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }

    for (int index = (int) 1; (int)index < bdays; index++) {			// FY08 
        if ( ((Date) bdaysEntered[index]).compareTo(fy08Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy08Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy08Start.getTime()) / msecInDay;
        totalProt3 = totalProt3 + ((double) bprotons[index]);
             try{
             	fy08YearProt.add(day,
          				  (double) totalProt3/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             } 
        }
    }

    for (int index = (int) 1; (int)index < bdays; index++) {			// FY09  
        if ( ((Date) bdaysEntered[index]).compareTo(fy09Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy09Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy09Start.getTime()) / msecInDay;
        totalProt4 = totalProt4 + ((double) bprotons[index]);
             try{
             	fy09YearProt.add(day,
                                (double) totalProt4/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }

    for (int index = (int) 1; (int)index < bdays; index++) {			// FY10  
        if ( ((Date) bdaysEntered[index]).compareTo(fy10Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy10Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy10Start.getTime()) / msecInDay;
        totalProt5 = totalProt5 + ((double) bprotons[index]);
             try{
             	fy10YearProt.add(day,
          				  (double) totalProt5/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             } 
        }
    }

    for (int index = (int) 1; (int)index < bdays; index++) {			// FY11  
        if ( ((Date) bdaysEntered[index]).compareTo(fy11Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy11Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy11Start.getTime()) / msecInDay;
        totalProt6 = totalProt6 + ((double) bprotons[index]);
             try{
             	fy11YearProt.add(day,
          				  (double) totalProt6/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY12  
        if ( ((Date) bdaysEntered[index]).compareTo(fy12Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy12Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy12Start.getTime()) / msecInDay;
        totalProt7 = totalProt7 + ((double) bprotons[index]);
             try{
             	fy12YearProt.add(day,
          				  (double) totalProt7/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY13  
        if ( ((Date) bdaysEntered[index]).compareTo(fy13Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy13Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy13Start.getTime()) / msecInDay;
        totalProt8 = totalProt8 + ((double) bprotons[index]);
             try{
             	fy13YearProt.add(day,
          				  (double) totalProt8/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY14 
        if ( ((Date) bdaysEntered[index]).compareTo(fy14Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy14Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy14Start.getTime()) / msecInDay;
        totalProt9 = totalProt9 + ((double) bprotons[index]);
             try{
             	fy14YearProt.add(day,
          				  (double) totalProt9/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }

    for (int index = (int) 1; (int)index < bdays; index++) {			// FY15  
        if ( ((Date) bdaysEntered[index]).compareTo(fy15Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy15Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy15Start.getTime()) / msecInDay;
        totalProt10 = totalProt10 + ((double) bprotons[index]);
             try{
             	fy15YearProt.add(day,
          				  (double) totalProt10/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY16  
        if ( ((Date) bdaysEntered[index]).compareTo(fy16Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy16Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy16Start.getTime()) / msecInDay;
        totalProt11 = totalProt11 + ((double) bprotons[index]);
             try{
             	fy16YearProt.add(day,
          				  (double) totalProt11/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY17  
        if ( ((Date) bdaysEntered[index]).compareTo(fy17Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy17Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy17Start.getTime()) / msecInDay;
        totalProt12 = totalProt12 + ((double) bprotons[index]);
             try{
             	fy17YearProt.add(day,
                                (double) totalProt12/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY18 
        if ( ((Date) bdaysEntered[index]).compareTo(fy18Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy18Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy18Start.getTime()) / msecInDay;
        totalProt13 = totalProt13 + ((double) bprotons[index]);
             try{
             	fy18YearProt.add(day,
          				  (double) totalProt13/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY19  
        if ( ((Date) bdaysEntered[index]).compareTo(fy19Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy19Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy19Start.getTime()) / msecInDay;
        totalProt14 = totalProt14 + ((double) bprotons[index]);
             try{
             	fy19YearProt.add(day,
          				  (double) totalProt14/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY20  
        if ( ((Date) bdaysEntered[index]).compareTo(fy20Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy20Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy20Start.getTime()) / msecInDay;
        totalProt15 = totalProt15 + ((double) bprotons[index]);
             try{
             	fy20YearProt.add(day,
          				  (double) totalProt15/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY21  
        if ( ((Date) bdaysEntered[index]).compareTo(fy21Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy21Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy21Start.getTime()) / msecInDay;
        totalProt16 = totalProt16 + ((double) bprotons[index]);
             try{
             	fy21YearProt.add(day,
          				  (double) totalProt16/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY22  
        if ( ((Date) bdaysEntered[index]).compareTo(fy22Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy22Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy22Start.getTime()) / msecInDay;
        totalProt17 = totalProt17 + ((double) bprotons[index]);
             try{
             	fy22YearProt.add(day,
          				  (double) totalProt17/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             }
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY23
        if ( ((Date) bdaysEntered[index]).compareTo(fy23Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy23Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy23Start.getTime()) / msecInDay;
        totalProt18 = totalProt18 + ((double) bprotons[index]);
           try{
             	fy23YearProt.add(day,
          				  (double) totalProt18/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        
        }
    }
    
    for (int index = (int) 1; (int)index < bdays; index++) {			// FY24  
        if ( ((Date) bdaysEntered[index]).compareTo(fy24Start) >= 0
        && ((Date) bdaysEntered[index]).compareTo(fy24Stop) < 0) {
        double day = (((Date) bdaysEntered[index]).getTime()
        - fy24Start.getTime()) / msecInDay;
        totalProt19 = totalProt19 + ((double) bprotons[index]);
             try{
             	fy24YearProt.add(day,
          				  (double) totalProt19/1000000);
             }catch(Exception e){
             	e.printStackTrace();
             	}
        }
    }
    
    // Every row of the weekly design arrays has 53 columns, so this loops over 53 weekly points
    // for the row chosen by whichYear.
    int twoyears = bbaseIntWeekProt[1].length;
    for(int index=(int)0;(int)index<twoyears-0;index++ ){
    try{
    	Date dateEarly = 
    		(Date) dateFormat2.parse(bdesignDate[whichYear][index]);
    	Date today = new Date();
    	final long msecInWeek = 
    		7 /* # of days in week */ * 24/* # of hours in day */ 
    		* 60/* # of minutes in hour */ * 60/* # of seconds in minute */
            * 1000/* # of milliseconds in seconds */;
        Date weekFromEarly = new Date(today.getTime() + msecInWeek);

        // Design and base x values are measured from fy24Start, so they line up with the FY24
        // series on the shared "days since" axis.
        double day = (dateEarly.getTime() - fy24Start.getTime()) 
        / msecInDay;
      	design.add(day,(double)bdesIntWeekProt[whichYear][index]/1000000);
      	base.add(day,(double)bbaseIntWeekProt[whichYear][index]/1000000);
    }catch(Exception e){
        	e.printStackTrace();
        }
   }
	
    // The first series added becomes index 0, so FY24 comes first in the legend and in the colour
    // indices below. Adding a new year in front shifts every index by one.
    XYSeriesCollection yearProt = new XYSeriesCollection(fy24YearProt ); 		
    yearProt.addSeries(fy23YearProt);
    yearProt.addSeries(fy22YearProt);
    yearProt.addSeries(fy21YearProt);
    yearProt.addSeries(fy20YearProt);
    yearProt.addSeries(fy19YearProt);
    yearProt.addSeries(fy18YearProt);
    yearProt.addSeries(fy17YearProt);   
    yearProt.addSeries(fy16YearProt);
    yearProt.addSeries(fy15YearProt);  
    yearProt.addSeries(fy14YearProt);
    yearProt.addSeries(fy13YearProt);
    yearProt.addSeries(fy12YearProt);  
    yearProt.addSeries(fy11YearProt);
    yearProt.addSeries(fy10YearProt);
    yearProt.addSeries(fy09YearProt);
    yearProt.addSeries(fy08YearProt);
    yearProt.addSeries(fy07YearProt);      
	yearProt.addSeries(fy06YearProt);
	yearProt.addSeries(fy05YearProt);     
	XYSeriesCollection designProt = new XYSeriesCollection(design); 
	designProt.addSeries(base);
    NumberAxis domainAxis = new NumberAxis("Days Since October 1st");
    NumberAxis rangeAxis = new NumberAxis("Integrated Protons (1e18)");
    // The renderer starts as null and is set on the next statement, so nothing is drawn with a
    // missing renderer.
    XYPlot plotNu = new XYPlot(yearProt, domainAxis, rangeAxis, null);

    plotNu.setRenderer(new StandardXYItemRenderer(
    StandardXYItemRenderer.SHAPES,
    new StandardXYToolTipGenerator()));
    // Series indices follow the order of the addSeries calls above: FY24 is index 0 and FY05 is
    // index 19. Reordering those calls changes which year gets which colour.
    plotNu.getRenderer().setSeriesPaint(19, Color.darkGray );
    plotNu.getRenderer().setSeriesPaint(18, Color.magenta );
    plotNu.getRenderer().setSeriesPaint(17, fy07color );
    plotNu.getRenderer().setSeriesPaint(16, fy08color );
    plotNu.getRenderer().setSeriesPaint(15, fy09color );
    plotNu.getRenderer().setSeriesPaint(14, fy10color );
    plotNu.getRenderer().setSeriesPaint(13, fy11color );
    plotNu.getRenderer().setSeriesPaint(12, fy12color );
    plotNu.getRenderer().setSeriesPaint(11, fy13color );
    plotNu.getRenderer().setSeriesPaint(10, fy14color );
    plotNu.getRenderer().setSeriesPaint(9, fy15color);
    plotNu.getRenderer().setSeriesPaint(8, fy16color);
    plotNu.getRenderer().setSeriesPaint(7, fy17color);
    plotNu.getRenderer().setSeriesPaint(6, fy18color);
    plotNu.getRenderer().setSeriesPaint(5, fy19color);
    plotNu.getRenderer().setSeriesPaint(4, fy20color);
    plotNu.getRenderer().setSeriesPaint(3, fy21color);
    plotNu.getRenderer().setSeriesPaint(2, fy22color);
    plotNu.getRenderer().setSeriesPaint(1, fy23color);
    plotNu.getRenderer().setSeriesPaint(0, fy24color);

    XYItemRenderer lineAndShapeRenderer2 = 
      new StandardXYItemRenderer( StandardXYItemRenderer.LINES, 
      new StandardXYToolTipGenerator());
    lineAndShapeRenderer2.setSeriesPaint(0, Color.red);
    lineAndShapeRenderer2.setSeriesPaint(1, Color.blue);   
    // A second dataset has its own series numbering starting at 0, so red is Design and blue is
    // Base. It is drawn with lines only, while the yearly data is drawn with shapes.
    plotNu.setDataset(1, designProt); // second dataset: design and base curves

    plotNu.setRenderer(1, lineAndShapeRenderer2);
    
    // The true argument turns on the legend, which lists the yearly series and the design and base
    // curves.
    JFreeChart boosterIntYearProt = new JFreeChart
      (("Integrated Beam through Booster"), JFreeChart.DEFAULT_TITLE_FONT, 
      plotNu, true);
    // Files are written in order, and the first failure returns -1, so later names in the array
    // are not written. An empty array writes nothing and returns 0.
    try { // to create and write png
    	for (int index = 0; index < fileNames.length; index++) {
	    // Write chart image.
	    File f = new File(fileNames[index]);     
	    // Every file gets the same 600 by 400 pixel PNG of the same chart.
	    ChartUtilities.writeChartAsPNG(new FileOutputStream(f),
	      boosterIntYearProt, 600, 400);
    	}
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
        return 0;
  }


  


  /**
   * Creates the integrated beam to NuMI chart from 01/01/2001 up to now.
   * 
   * @param fileNames
   *            a string of fileNames to create the pngs
   * @return the result of the chart creation for that date range
   */
  public int createIntegratedBeamToNuMIChart(String[] fileNames) {
    final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    Date twoYears = new Date();
    try {
      final String beginningDate = "01/01/2001";
      twoYears = (Date) dateFormat.parse(beginningDate);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // If the start date cannot be parsed, twoYears keeps the current time, and the range runs from
    // now to now.
    return createIntegratedBeamToNuMIChart(fileNames, twoYears, new Date());
  }
}
