/*
 * Sends an end-of-store request for each shot number in the set by fetching a URL built from that
 * number, logging each success through FrameworkTableMonitor.pln.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import java.net.URL;
import java.util.Set;

final class STMissingSignalTask implements Runnable {

  STMissingSignalTask(Set set) {
    missing = set;
  }

  public void run() {
    for (int fa : ((Set<Integer>) missing)) {
      for (String url : new String[] {
          "http://bd-web.example/tevatronDecayFits/runAStore.php?store="+fa
     }) {
      try {
        URL fitting = new URL(url);
        // Fetching the content is what triggers the remote work; the returned object is not used,
        // and a failure for one shot is printed before the loop moves on.
        fitting.getContent();
        FrameworkTableMonitor.pln("2.End of store Signal to "+url);
      } catch (Exception exc) {
        exc.printStackTrace();
      }
      }      
    }    
  }

  final Set missing;
}
