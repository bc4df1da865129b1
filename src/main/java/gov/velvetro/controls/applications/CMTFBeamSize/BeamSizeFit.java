/*
 * Fits a four-parameter beam model to measured current against position. The constructor stores
 * the hole radius, the current offset, the start values and the freeze flags. fit builds a
 * sum-of-squares objective over only the unfrozen parameters and runs a Nelder-Mead search. It
 * then writes the fitted values back into the fields and sets rms, which the getters read.
 */
package gov.velvetro.controls.applications.CMTFBeamSize;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

/**
 * Fits beam current against position as Ib times the fraction of a round Gaussian beam that
 * passes a hole of radius Rh (BeamFraction), plus a fixed offset. Ib, sigmab, kc (position
 * calibration) and xc (center) are fitted unless frozen; a frozen one keeps its start value.
 */
class BeamSizeFit
{
    double Rh;
    double beamCurrentOffset;
    double Ib;
    double sigmab;
    double kc;
    double xc;
    boolean freezeIb;
    boolean freezeSigmab;
    boolean freezeKc;
    boolean freezeXc;
    /** Stays -1 until fit() has run. */
    double rms = -1.0;

    BeamSizeFit(double Rh, double beamCurrentOffset, double IbStart, double sigmabStart,
                double kcStart, double xcStart, boolean freezeIb, boolean freezeSigmab,
                boolean freezeKc, boolean freezeXc)
    {
        this.Rh = Rh;
        this.beamCurrentOffset = beamCurrentOffset;
        this.Ib = IbStart;
        this.sigmab = sigmabStart;
        this.kc = kcStart;
        this.xc = xcStart;
        this.freezeIb = freezeIb;
        this.freezeSigmab = freezeSigmab;
        this.freezeKc = freezeKc;
        this.freezeXc = freezeXc;
    }

    /**
     * Minimizes the sum of squared residuals with a Nelder-Mead simplex; rms is the root mean
     * square residual per point.
     */
    int fit(double[] position, double[] current)
    {
        final double[] x = position;
        final double[] y = current;
        final BeamFraction bf = new BeamFraction(Rh);
        final double[] start = {Ib, sigmab, kc, xc};
        final boolean[] frozen = {freezeIb, freezeSigmab, freezeKc, freezeXc};
        final int[] index = new int[4];
        int nParam = 0;
        // Maps each of Ib, sigmab, kc and xc to its slot in the optimizer's point, or to -1 when
        // frozen; with only sigmab frozen, index is {0, -1, 1, 2} and nParam is 3.
        for (int i = 0; i < 4; i++) index[i] = frozen[i] ? -1 : nParam++;

        MultivariateFunction sumOfSquares = new MultivariateFunction() {
            public double value(double[] p) {
                double[] v = new double[4];
                // Rebuilds the full parameter set, taking frozen ones from start.
                for (int i = 0; i < 4; i++) v[i] = index[i] < 0 ? start[i] : p[index[i]];
                double sum = 0.0;
                for (int k = 0; k < x.length; k++) {
                    // BeamFraction receives position, kc, sigmab and xc in that order, which
                    // differs from the field order.
                    double d = v[0]*bf.compute(x[k], v[2], v[1], v[3]) + beamCurrentOffset - y[k];
                    sum += d*d;
                }
                return sum;
            }
        };

        double[] point = new double[nParam];
        for (int i = 0; i < 4; i++) if (index[i] >= 0) point[index[i]] = start[i];
        double sum;
        // With every parameter frozen the point is empty, so the optimizer is skipped and the sum
        // is just evaluated at the start values.
        if (nParam > 0) {
            SimplexOptimizer optimizer = new SimplexOptimizer(1e-6, 1e-6);
            // If 1000 evaluations pass without meeting the 1e-6 relative and absolute thresholds,
            // the library throws TooManyEvaluationsException and no field is changed.
            PointValuePair optimum = optimizer.optimize(new MaxEval(1000), new ObjectiveFunction(sumOfSquares),
                    GoalType.MINIMIZE, new InitialGuess(point), new NelderMeadSimplex(nParam));
            point = optimum.getPoint();
            sum = optimum.getValue();
        } else {
            sum = sumOfSquares.value(point);
        }
        if (index[0] >= 0) Ib = point[index[0]];
        if (index[1] >= 0) sigmab = point[index[1]];
        if (index[2] >= 0) kc = point[index[2]];
        if (index[3] >= 0) xc = point[index[3]];
        // Empty input gives 0/0, so rms becomes NaN.
        rms = Math.sqrt(sum/x.length);
        // Always returns 0; failures show up as exceptions instead.
        return 0;
    }

    double getIb() { return Ib; }
    double getSigmab() { return sigmab; }
    double getKc() { return kc; }
    double getXc() { return xc; }
    double getRms() { return rms; }
}
