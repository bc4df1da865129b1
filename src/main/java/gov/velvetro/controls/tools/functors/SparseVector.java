/*
 * Stores objects by int index in a sorted map, so only indexes that were set take space;
 * asArrayList expands the key range into a dense list with null in the gaps.
 */
package gov.velvetro.controls.tools.functors;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SparseVector {
  private SortedMap<Integer, Object> tm = new TreeMap<Integer, Object>();

  public synchronized void set(int idx, Object d) {
    tm.put(idx, d);
  }

  public Object get(int idx) {
    return tm.get(idx);
  }

  public int realSize() {
    return tm.size();
  }

  public List asArrayList(boolean sparse) {
    // An empty vector makes firstKey throw NoSuchElementException, so at least one index must be
    // set first.
    int min = tm.firstKey();
    int max = tm.lastKey();
    ArrayList l = new ArrayList();
    if (!sparse) {
      if (min != 0)
        for (int i = 0; i < min; ++i) l.add(null);
    }
    // Example: keys 2 and 5 give [null, null, v2, null, null, v5] when sparse is false, and [v2,
    // null, null, v5] when it is true.
    for (int i = min; i <= max; ++i) l.add(tm.get(new Integer(i)));
    l.trimToSize();
    return l;
  }

  public Object getTheObject() {
    if (tm.size() != 1)
      throw new IllegalStateException("vector has more then one object!");
    return tm.get(tm.firstKey());
  }

  public synchronized void clear() {
    tm.clear();
  }
}
