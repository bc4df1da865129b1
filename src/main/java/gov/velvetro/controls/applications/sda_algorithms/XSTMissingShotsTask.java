/*
 * Runs XSTBuilder table processing for a whole set of shot numbers, printing any exception instead
 * of letting it leave run.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import java.util.Set;

final class XSTMissingShotsTask implements Runnable {

  XSTMissingShotsTask(Set set) {
    missing = set;
  }

  public void run() {
    XSTBuilder b = XSTBuilder.getInstance();
    try {
      FrameworkHtmlTableBuilder.processShots(b, missing);
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
  }

  final Set missing;
}
