package gov.velvetro.controls.tools.bpm_osda;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one device for one shot (frame) and case, gathered from the tuples that
 * BPMVariables.getData returns, one tuple per set. Tuple layout: name, fa, fi, ci, ca, sa, l, off,
 * data_a, data_b, description, case name.
 */
public class BPMRecord {
  public final String name;
  public final Object fa;
  public final Integer fi;
  public final Integer ci;
  public final Integer ca;
  public final String description;
  public final String caseName;
  /** One tuple per set, in the order appended. */
  public final List sets = new ArrayList();

  /**
   * The key that tuples of one record share: device name, fi, ci and ca.
   */
  public static Comparable[] createKey(Object[] arr) {
    return new Comparable[]{ (Comparable)arr[0], (Comparable)arr[2], (Comparable)arr[3], (Comparable)arr[4] };
  }

  public BPMRecord(Object[] arr) {
    name = (String)arr[0];
    fa = arr[1];
    fi = (Integer)arr[2];
    ci = (Integer)arr[3];
    ca = (Integer)arr[4];
    description = (String)arr[10];
    caseName = (String)arr[11];
    append(arr);
  }

  /** Adds the tuple of one more set of this record. */
  public void append(Object[] arr) {
    sets.add(arr);
  }

  public int getNSets() {
    return sets.size();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(name).append(" (").append(description).append(") case ").append(caseName)
      .append(" fa=").append(fa).append(" fi=").append(fi).append(" ci=").append(ci).append(" ca=").append(ca).append(" sets:");
    for (int i = 0; i < sets.size(); i++) sb.append(' ').append(((Object[])sets.get(i))[5]);
    return sb.toString();
  }
}
