/*
 * Timer task that calls updateData on an hourly summary each time it runs; the summary field is
 * static, so every new Updater replaces the one all instances use.
 */
package gov.velvetro.controls.applications.pbarPerformancePlots;

import java.util.TimerTask;

class Updater extends TimerTask {
  private static HourlySummary hSummary;

  public Updater () {
    hSummary = new HourlySummary("Stack-O-Meter");
  }

  public void run() {
    hSummary.updateData();
  }
}
