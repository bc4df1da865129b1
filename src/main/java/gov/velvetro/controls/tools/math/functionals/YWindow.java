/*
 * Keeps only the points whose Y lies inside [down, up], bounds included, by filtering an
 * interleaved x,y array; the Basic1DData form merges, filters and splits back.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 * Removes points whose Y coordinates are desided as garbage
 */
public class YWindow extends FunctionalAdapter {
    double up = 0;
    double down = 0;

    public double getUp() {
        return up;
    }

    public void setUp(double up) {
        this.up = up;
    }

    public double getDown() {
        return down;
    }

    public void setDown(double down) {
        this.down = down;
    }

    public YWindow() {
    }

    /**
     * Arguments are in (down, up) order, lower bound first.
     */
    public YWindow(double down, double up) {
        this.down = down;
        this.up = up;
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
            // Y sits at the odd index; a NaN Y fails both tests and is kept.
            if ((original[i + 1] < down) || (original[i + 1] > up)) {
                continue;
            } else {
                ret[j++] = original[i];
                ret[j++] = original[i + 1];
            }
        }
        // An unchanged length returns the input array itself; otherwise a copy trimmed to the j
        // kept elements is returned.
        if (j == original.length) {
            return original;
        }
        double[] res = new double[j];
        System.arraycopy(ret, 0, res, 0, j);
        return res;
    }

    @Override
    public String toString() {
        return "Y window (" + down + ", " + up + ")";
    }

}
