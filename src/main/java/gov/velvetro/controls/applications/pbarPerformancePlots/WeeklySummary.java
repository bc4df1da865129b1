/*
 * Builds the weekly plot once in the constructor and refreshes it through updateChart, which works
 * out the week again at call time.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import java.util.Date;

// Shows a summary plot covering the week that ends at the start of today.
public class WeeklySummary {
  
  protected SummaryPlot sPlot;

  /**
   * Needs the sPlot created by the constructor; it passes a new title and range to the existing
   * plot.
   */
  public void updateChart () {
  	
    Date nowDate = new Date ();
    // Rebuilding from year, month and day drops the time of day, giving today's local midnight.
    Date stopDate = new Date (nowDate.getYear (), nowDate.getMonth (), nowDate.getDate ());
    Date startDate = new Date(stopDate.getTime() - 604800000);
    
    String titleString = startDate.toString() + " -- " + stopDate.toString();
    
    sPlot.updateChart(titleString, startDate, stopDate);
  }

  public WeeklySummary (String title) {

    Date nowDate = new Date ();
    Date stopDate = new Date (nowDate.getYear (), nowDate.getMonth (), nowDate.getDate ());
    // 7 * 24 * 60 * 60 * 1000 = 604800000
    Date startDate = new Date(stopDate.getTime() - 604800000);
    
    // The title argument is replaced by the range text, so its passed value is never shown.
    title = startDate.toString() + " -- " + stopDate.toString();
    
    sPlot = new SummaryPlot(title, startDate, stopDate);
    
    sPlot.setVisible(true);
  }
}
