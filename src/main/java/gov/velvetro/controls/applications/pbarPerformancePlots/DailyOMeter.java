package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.framework.ApplicationManager;

/** The DailyOMeter program is used to stand-alone, full-day Pbar stacking history plots
 *  (with text summary) by invoking the Main function of the Java class.
 **/
public class DailyOMeter {

  private static DailySummary dSummary;

  /**
   * Builds a single plot window; the window is created and shown by the DailySummary constructor.
   */
  public static void main( String[] args ) {

    ApplicationManager.init( args );
    dSummary = new DailySummary( "Pbar Stacking: Yesterday" );
  }

  public DailyOMeter() {
    dSummary = new DailySummary( "Pbar Stacking: Yesterday" );
  }

}
