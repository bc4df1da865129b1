/*
 * Thins a series by merging every group of how consecutive points into one, by their mean or by
 * the group's first point. The Basic1DData form merges X and Y into an interleaved x,y array,
 * thins it with the array form and splits the result back.
 */
package gov.velvetro.controls.tools.math.functionals;

/**
 * Decimation for X values averaging
 */
public class RareX extends FunctionalAdapter {
    protected int how = 5;

    public void setHowMuch(int how) {
        this.how = how;
    }

    public int getHowMuch() {
        return how;
    }

    protected boolean average = true;

    public boolean isAverage() {
        return average;
    }

    public void setAverage(boolean average) {
        this.average = average;
    }

    public RareX() {
    }

    public RareX(int how) {
        this.how = how;
    }

    public RareX(int how, boolean average) {
        this.how = how;
        this.average = average;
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

    public void pln(String s) {
        System.out.println(s);
    }


    @Override
    public double[] transform(double[] original) {
        // A factor below 2 returns the input array itself.
        if (how < 2) {
            return original;
        }
        double[] ret = null;
        // The output length counts array elements, not points: fewer than two groups give a single
        // pair, otherwise length/how rounded up to even; 20 elements with how 5 give 4, that is
        // two points.
        if (original.length < how * 2) {
            ret = new double[2];
        } else if (original.length / how % 2 == 0) {
            ret = new double[original.length / how];
        } else {
            ret = new double[original.length / how + 1];
        }
        // j stops before the last slot so that j+1 stays in range.
        for (int i = 0, j = 0; i < original.length && j < ret.length - 1; i += how * 2, j += 2) {
            if (average) {
                ret[j] = 0;
                ret[j + 1] = 0;
                int N;
                for (N = 0; N < how * 2 && i + N < original.length; N += 2) {
                    ret[j] += original[i + N];
                    ret[j + 1] += original[i + N + 1];
                }
                // N steps by 2 over elements, so 0.5*N is the number of points summed, which is
                // smaller for a short last group.
                ret[j] /= (0.5 * N);
                ret[j + 1] /= (0.5 * N);
            } else {
                ret[j] = original[i];
                ret[j + 1] = original[i + 1];
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "rare X " + how + " times";
    }

}
