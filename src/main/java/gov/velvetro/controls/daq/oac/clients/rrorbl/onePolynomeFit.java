package gov.velvetro.controls.daq.oac.clients.rrorbl;

/**
 * Least squares fit of a parabola v = a + b*t + c*t^2 to points loaded with loadFromArray, and
 * its extremum: time -b/(2c), value a - b^2/(4c). The times are centred on their mean for the
 * fit, so large times keep their precision.
 */
public class onePolynomeFit
{
    private double[] tt = new double[0];
    private double[] vv = new double[0];
    private int numPts = 0;
    private double a, b, c;
    private boolean fitted = false;
    /** Fewest points taken for a fit. */
    public static final int minPoints = 5;

    public onePolynomeFit()
    {
    }

    /** Loads the points (the shorter of the two arrays sets their number) and fits them. */
    public void loadFromArray(double[] times, double[] values)
    {
        numPts = Math.min(times.length, values.length);
        tt = new double[numPts];
        vv = new double[numPts];
        for (int i = 0; i != numPts; i++)
        {
            tt[i] = times[i];
            vv[i] = values[i];
        }
        doFit();
    }

    private void doFit()
    {
        fitted = false;
        if (numPts < minPoints)
            return;
        double tMean = 0.;
        for (int i = 0; i != numPts; i++)
            tMean += tt[i];
        tMean /= numPts;
        // normal equations of the centred parabola
        double s0 = numPts, s1 = 0, s2 = 0, s3 = 0, s4 = 0, y0 = 0, y1 = 0, y2 = 0;
        for (int i = 0; i != numPts; i++)
        {
            double x = tt[i] - tMean, x2 = x * x;
            s1 += x; s2 += x2; s3 += x2 * x; s4 += x2 * x2;
            y0 += vv[i]; y1 += vv[i] * x; y2 += vv[i] * x2;
        }
        double det = s0 * (s2 * s4 - s3 * s3) - s1 * (s1 * s4 - s3 * s2) + s2 * (s1 * s3 - s2 * s2);
        if (det == 0. || Double.isNaN(det))
            return;
        double a0 = (y0 * (s2 * s4 - s3 * s3) - s1 * (y1 * s4 - s3 * y2) + s2 * (y1 * s3 - s2 * y2)) / det;
        double b0 = (s0 * (y1 * s4 - y2 * s3) - y0 * (s1 * s4 - s3 * s2) + s2 * (s1 * y2 - y1 * s2)) / det;
        double c0 = (s0 * (s2 * y2 - s3 * y1) - s1 * (s1 * y2 - s2 * y1) + y0 * (s1 * s3 - s2 * s2)) / det;
        // back to the uncentred times
        c = c0;
        b = b0 - 2. * c0 * tMean;
        a = a0 - b0 * tMean + c0 * tMean * tMean;
        fitted = true;
    }

    /**
     * True when the fit succeeded and the parabola has an extremum (c not 0); with
     * extremumInRange, the extremum must also lie within the loaded times.
     */
    public boolean goodFit(boolean extremumInRange)
    {
        if (!fitted || c == 0. || Double.isNaN(c))
            return false;
        if (!extremumInRange)
            return true;
        double t = getTimeAtExtremum();
        double tMin = tt[0], tMax = tt[0];
        for (int i = 1; i != numPts; i++)
        {
            if (tt[i] < tMin) tMin = tt[i];
            if (tt[i] > tMax) tMax = tt[i];
        }
        return (t >= tMin) && (t <= tMax);
    }

    public double getTimeAtExtremum()
    {
        return -b / (2. * c);
    }

    public double getValueAtExtremum()
    {
        return a - b * b / (4. * c);
    }

    /** The t^2 coefficient: positive at a minimum, negative at a maximum. */
    public double getQuadCoeff()
    {
        return c;
    }

    public double getLinearCoeff()
    {
        return b;
    }

    public double getConstantCoeff()
    {
        return a;
    }

    public int getNumPoints()
    {
        return numPts;
    }

    public String toString()
    {
        return " onePolynomeFit, " + numPts + " points, " + (fitted ? ("v = " + a + " + " + b + " t + " + c + " t^2") : "no fit");
    }
}
