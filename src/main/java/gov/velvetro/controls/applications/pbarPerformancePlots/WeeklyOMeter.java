/*
 * Starts the last-week stacking summary, either from main after ApplicationManager has been
 * initialized with the arguments or from the constructor, which skips that step.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import gov.velvetro.controls.framework.ApplicationManager;

public class WeeklyOMeter {
  private static WeeklySummary wSummary;

  public static void main (String [] args) {
    ApplicationManager.init(args);
    wSummary = new WeeklySummary("Pbar Stacking: Last week");
  }

  public WeeklyOMeter () {
    wSummary = new WeeklySummary("Pbar Stacking: Last week");
  }
}
