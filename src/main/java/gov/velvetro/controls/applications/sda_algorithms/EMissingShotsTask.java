/*
 * Runs EBuilder table processing for a whole set of shot numbers, printing any exception instead
 * of letting it leave run.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import java.util.Set;

final class EMissingShotsTask implements Runnable {

  EMissingShotsTask(Set set) {
    missing = set;
  }

  public void run() {
    EBuilder eb = EBuilder.getInstance();
    try {
      FrameworkHtmlTableBuilder.processShots(eb, missing);
    } catch (Exception ignore) {
      ignore.printStackTrace();
    }
  }

  final Set missing;
}
