/*
 * Computes ST5Builder results for each shot number in the set, in the set's iteration order, and
 * prints each result array to standard output.
 */
package gov.velvetro.controls.applications.sda_algorithms;

import java.util.Arrays;
import java.util.Set;

final class STMissingComputeTask implements Runnable {

  STMissingComputeTask(Set set) {
    missing = set;
  }

  public void run() {
    ST5Builder b = ST5Builder.getInstance();
    // The raw set is cast to Set<Integer>, so an element that is not an Integer fails here with a
    // ClassCastException.
    for (int fa : ((Set<Integer>) missing)) {
      String[] results = b.compute(fa, null);
      System.out.println("ST5 Buider job is not finished yet - save is not completed!");
      System.out.println(Arrays.toString(results));
    }
  }

  final Set missing;
}
