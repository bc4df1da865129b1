/*
 * Keeps only the points whose X lies inside [left, right], bounds included, by filtering an
 * interleaved x,y array; the Basic1DData form merges, filters and splits back.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 * Removes points whose X coordinates are desided as garbage
 */
public class XWindow extends FunctionalAdapter {
    /**
     * Both bounds default to 0, which keeps only points at X = 0.
     */
    double left = 0;
    double right = 0;

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public XWindow() {
    }

    public XWindow(double left, double right) {
        this.left = left;
        this.right = right;
    }

    /**
     * Transformation for 1D Data
     *
     * @param data data to transformed
     */
    @Override
    public void transform(Basic1DData data) {
        double[] dat = data.merge();
        double[] out = transform(dat);
        data.split(out);
    }


    @Override
    public double[] transform(double[] original) {
        double[] ret = new double[original.length];
        int j = 0;
        for (int i = 0; i < original.length; i += 2) {
            // A NaN X fails both tests and is kept.
            if ((original[i] < left) || (original[i] > right)) {
                continue;
            } else {
                ret[j++] = original[i];
                ret[j++] = original[i + 1];
            }
        }
        // When nothing is dropped the input array itself is returned, otherwise a copy trimmed to
        // j; left 1 and right 2 on x 0,1,2,3 keep x 1 and 2, four elements.
        if (j == original.length) {
            return original;
        }
        double[] res = new double[j];
        System.arraycopy(ret, 0, res, 0, j);
        return res;
    }

    @Override
    public String toString() {
        return "X window (" + left + ", " + right + ")";
    }

}
