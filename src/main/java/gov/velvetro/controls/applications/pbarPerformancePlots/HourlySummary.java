package gov.velvetro.controls.applications.pbarPerformancePlots;

import java.util.Date;

/** The HourlySummary program is used to create a labeled, one-hour,
 *  stacking history plot (plus text summary) and launch such a plot
 *  window.  Its constructor takes a title string as an argument
 *  and can be used to incorporate an hourly plot in other
 *  applications.
 **/

public class HourlySummary {

  protected SummaryPlot sPlot;

  //Update chart data from database and redraw
  public void updateChart() {

    Date stop = new Date();
    // 60*60*1000 = 3,600,000 ms, which fits in int, so no long literal is needed here.
    Date start = new Date( stop.getTime() - 60 * 60 *1000);
    String title = "Stack-O-Meter";

    sPlot.updateChart( title, start, stop ); 
  }

  //Update data from database and set plot range
  public void updateData() {

    Date stop = new Date();
    // Only the last minute (60,000 ms) is fetched, while updateChart redraws the whole trailing
    // hour.
    Date start = new Date( stop.getTime() - 60 * 1000);

    sPlot.updateData( start, stop ); 
  }

  public HourlySummary( String title) {

    //Set up and paint the frame containing the one-hour trailer plot (plus summary)

    Date stop = new Date();
    Date start = new Date( stop.getTime() - 60 * 60 *1000);

    sPlot = new SummaryPlot( title, start, stop );
    sPlot.setVisible(true);
  }

}
