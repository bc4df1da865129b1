package gov.velvetro.controls.applications.Booster.BooApScanViewer;

/**
 * Statistics of one aperture scan grid (intensities in percent of the maximum). The points at or
 * above the cut make the beam region: its lower and upper bounds along X and Y, the aperture (upper
 * minus lower, mm), the center (intensity weighted mean of the region, mm) and the acceptance
 * (aperture/2 squared over the beta function at the scan location, pi mm mrad). The beta functions
 * are those of the Booster long or short straight section.
 */
public class APScanStatistics {

    /** Beta functions (m) at the long and short straight sections. */
    static final double BETA_X_LONG = 6.1;
    static final double BETA_Y_LONG = 20.3;
    static final double BETA_X_SHORT = 33.7;
    static final double BETA_Y_SHORT = 5.3;

    private double xCenter = Double.NaN, yCenter = Double.NaN;
    private double xLower = Double.NaN, xUpper = Double.NaN;
    private double yLower = Double.NaN, yUpper = Double.NaN;
    private final double betaX, betaY;

    public APScanStatistics(boolean longSection, int cut, double[] x, double[] y, double[][] z) {
        betaX = longSection ? BETA_X_LONG : BETA_X_SHORT;
        betaY = longSection ? BETA_Y_LONG : BETA_Y_SHORT;
        double sum = 0.0, sx = 0.0, sy = 0.0;
        for (int i = 0; i < x.length; i++) {
            for (int j = 0; j < y.length; j++) {
                double v = z[i][j];
                if (v < cut || v <= 0.0) {
                    continue;
                }
                sum += v;
                sx += v * x[i];
                sy += v * y[j];
                if (Double.isNaN(xLower) || x[i] < xLower) xLower = x[i];
                if (Double.isNaN(xUpper) || x[i] > xUpper) xUpper = x[i];
                if (Double.isNaN(yLower) || y[j] < yLower) yLower = y[j];
                if (Double.isNaN(yUpper) || y[j] > yUpper) yUpper = y[j];
            }
        }
        if (sum > 0.0) {
            xCenter = sx / sum;
            yCenter = sy / sum;
        }
    }

    public double getXCenter() {
        return xCenter;
    }

    public double getYCenter() {
        return yCenter;
    }

    public double getXLowerBound() {
        return xLower;
    }

    public double getXUpperBound() {
        return xUpper;
    }

    public double getYLowerBound() {
        return yLower;
    }

    public double getYUpperBound() {
        return yUpper;
    }

    public double getXAperture() {
        return xUpper - xLower;
    }

    public double getYAperture() {
        return yUpper - yLower;
    }

    public double getXAcceptance() {
        double a = getXAperture() / 2.0;
        return a * a / betaX;
    }

    public double getYAcceptance() {
        double a = getYAperture() / 2.0;
        return a * a / betaY;
    }
}
