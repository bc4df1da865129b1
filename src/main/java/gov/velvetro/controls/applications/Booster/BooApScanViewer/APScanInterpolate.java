package gov.velvetro.controls.applications.Booster.BooApScanViewer;

/**
 * Expands a scan grid by bilinear interpolation: Npoints - 1 points are put between each pair of
 * neighbouring grid points, so nx points along X become (nx - 1) * Npoints + 1. Npoints 1 gives
 * the grid back unchanged. Example: X positions 0, 10 with Npoints 5 give 0, 2, 4, 6, 8, 10.
 */
public class APScanInterpolate {

    private final int npoints;
    private final double[] xVals;
    private final double[] yVals;
    private final double[][] zVals;

    public APScanInterpolate(int Npoints, double[] x, double[] y, double[][] z) {
        npoints = Math.max(1, Npoints);
        xVals = expand(x, npoints);
        yVals = expand(y, npoints);
        zVals = new double[xVals.length][yVals.length];
        for (int i = 0; i < xVals.length; i++) {
            // grid cell and fraction along X
            int ix = Math.min(i / npoints, x.length - 1);
            double fx = (double) (i - ix * npoints) / npoints;
            int ix1 = Math.min(ix + 1, x.length - 1);
            for (int j = 0; j < yVals.length; j++) {
                int iy = Math.min(j / npoints, y.length - 1);
                double fy = (double) (j - iy * npoints) / npoints;
                int iy1 = Math.min(iy + 1, y.length - 1);
                zVals[i][j] = (1 - fx) * (1 - fy) * z[ix][iy]
                            + fx * (1 - fy) * z[ix1][iy]
                            + (1 - fx) * fy * z[ix][iy1]
                            + fx * fy * z[ix1][iy1];
            }
        }
    }

    private static double[] expand(double[] v, int n) {
        if (v.length < 2) {
            return v.clone();
        }
        double[] e = new double[(v.length - 1) * n + 1];
        for (int k = 0; k < v.length - 1; k++) {
            for (int s = 0; s < n; s++) {
                e[k * n + s] = v[k] + (v[k + 1] - v[k]) * s / n;
            }
        }
        e[e.length - 1] = v[v.length - 1];
        return e;
    }

    public int xBins() {
        return xVals.length;
    }

    public int yBins() {
        return yVals.length;
    }

    public double[] getXvals() {
        return xVals.clone();
    }

    public double[] getYvals() {
        return yVals.clone();
    }

    public double scanData(int i, int j) {
        return zVals[i][j];
    }

    /**
     * The interpolated value, or 0 where it is below cut (percent of the maximum, as the scan
     * intensities are scaled to 100).
     */
    public double scanDataCut(int cut, int i, int j) {
        return zVals[i][j] < cut ? 0.0 : zVals[i][j];
    }
}
