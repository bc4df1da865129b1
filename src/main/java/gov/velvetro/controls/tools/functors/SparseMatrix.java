package gov.velvetro.controls.tools.functors;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A sparse two-dimensional store of values: rows are SDA sets, columns are
 * array indices. Filled by {@link SDADataGetter#putWhereItBelongs}.
 */
public class SparseMatrix {
  private SortedMap<Integer, SparseVector> rows = new TreeMap<Integer, SparseVector>();
  private SortedMap<Integer, Integer> cols = new TreeMap<Integer, Integer>();
  private int size = 0;

  public synchronized void set(int row, int col, Object d) {
    SparseVector v = rows.get(row);
    if (v == null) rows.put(row, v = new SparseVector());
    if (v.get(col) == null) {
      size++;
      Integer n = cols.get(col);
      cols.put(col, n == null ? 1 : n + 1);
    }
    v.set(col, d);
  }

  public Object get(int row, int col) {
    SparseVector v = rows.get(row);
    return v == null ? null : v.get(col);
  }

  /** @return the number of values held. */
  public int realSize() {
    return size;
  }

  /** @return the number of rows (sets) held. */
  public int realSize0() {
    return rows.size();
  }

  /** @return the number of distinct columns (indices) held. */
  public int realSize1() {
    return cols.size();
  }

  public Object getTheObject() {
    if (size != 1)
      throw new IllegalStateException("matrix has more then one object!");
    return rows.get(rows.firstKey()).getTheObject();
  }

  /**
   * @return the values of the only row, or of the only column, as an array
   *         (from the lowest to the highest index; missing values are null).
   */
  public Object[] getTheArray() {
    if (rows.size() == 1)
      return rows.get(rows.firstKey()).asArrayList(true).toArray();
    if (realSize1() != 1)
      throw new IllegalStateException("matrix is not a row or a column!");
    List l = new ArrayList();
    for (int r = rows.firstKey(); r <= rows.lastKey(); r++) {
      SparseVector v = rows.get(r);
      l.add(v == null ? null : v.getTheObject());
    }
    return l.toArray();
  }

  /**
   * @return the rows as a list of lists; with <var>sparse</var> the rows
   *         start at the lowest set and each row at its lowest index,
   *         otherwise both start at 0 (missing values are null).
   */
  public List asArrayList(boolean sparse) {
    ArrayList l = new ArrayList();
    if (rows.isEmpty()) return l;
    int min = sparse ? rows.firstKey() : 0;
    for (int r = min; r <= rows.lastKey(); r++) {
      SparseVector v = rows.get(r);
      l.add(v == null ? new ArrayList() : v.asArrayList(sparse));
    }
    l.trimToSize();
    return l;
  }

  public synchronized void clear() {
    rows.clear();
    cols.clear();
    size = 0;
  }
}
