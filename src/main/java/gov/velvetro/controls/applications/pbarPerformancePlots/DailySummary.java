package gov.velvetro.controls.applications.pbarPerformancePlots;

import java.util.Date;

/** The DailySummary program is used to create a labeled, full-day,
 *  stacking history plot (plus text summary) and launch such a plot
 *  window, e.g. by launching the DailyOMeter application.  Its
 *  constructor takes a title string as an argument and can be used
 *  to incorporate one or more such plots (plus text summary) in other
 *  applications.  DailySummary plots can be updated on demand.
 **/

public class DailySummary {

  protected SummaryPlot sPlot;

  //Update chart data from database and redraw
  public void updateChart() {

    // Updates plot the trailing 24 hours ending now (86,400,000 ms), not the previous calendar day
    // used by the constructor.
    Date stop = new Date();
    Date start = new Date( stop.getTime() - 24 * 3600000L);
    String title = start.toString() + " -- " + stop.toString();

    sPlot.updateChart( title, start, stop ); 
  }

  public DailySummary( String title) {

    //Set up and paint the one-day plotting area (plus summary)
    // Get today and yesterday

    Date nowDate = new Date();

    // getYear() already returns year minus 1900, which the Date constructor expects; with no hour
    // given, stop is local midnight starting today.
    Date stop = new Date(nowDate.getYear(),
			 nowDate.getMonth(),
			 nowDate.getDate()
			 );

    Date start = new Date(
       stop.getTime() -
       24L * 60 * 60 *1000     // One day previous
			  );

    // The caller's title is replaced by the date range, so the passed string is never shown.
    title = start.toString() + " -- " +
              stop.toString();

    sPlot = new SummaryPlot( title, start, stop );
    sPlot.setVisible(true);
  }

}
