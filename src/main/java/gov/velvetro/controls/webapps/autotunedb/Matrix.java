/*
 * Collects sparse (bpm, trim, value) entries and expands them into a dense square double array
 * whose side is one more than the largest bpm or trim index seen. add appends to an
 * insertion-ordered list and updates maxIndex. toArray fills a fresh zeroed array on each call, so
 * a later duplicate overwrites an earlier one.
 */
package gov.velvetro.controls.webapps.autotunedb;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Matrix {
    private final Data data = new Data();
    /**
     * Starts at -1 so that an empty matrix yields a 0 by 0 array.
     */
    private int maxIndex = -1;

    public Matrix() {}

    public void add(int bpm, int trim, double value) {
        data.add(new MatrixElement(bpm, trim, value));
        maxIndex = Math.max(Math.max(maxIndex, bpm), trim);
    }

    // square array sized by the largest row or column index; missing entries stay 0
    public double[][] toArray() {
        final double[][] result = new double[maxIndex + 1][];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new double[maxIndex + 1];
        }
        for (Matrix.MatrixElement me : data) {
            result[me.row][me.col] = me.value;
        }
        return result;
    }

    private static class MatrixElement {
        public final int row;
        public final int col;
        public final double value;

        public MatrixElement(int bpm, int trim, double value) {
            this.row = bpm;
            this.col = trim;
            this.value = value;
        }
    }

    private static class Data implements Iterable<MatrixElement> {
        private final List<MatrixElement> list = new LinkedList<MatrixElement>();
        public void add(MatrixElement element) { list.add(element); }
        public Iterator<MatrixElement> iterator() { return list.iterator(); }
    }
}
