/*
 * Runs IBuilder table processing for a whole set of shot numbers, printing any exception instead
 * of letting it leave run.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import java.util.Set;

final class IMissingShotsTask implements Runnable {

  IMissingShotsTask(Set set) {
    missing = set;
  }

  public void run() {
    IBuilder ib = IBuilder.getInstance();
    try {
      FrameworkHtmlTableBuilder.processShots(ib, missing);
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
  }

  final Set missing;
}
