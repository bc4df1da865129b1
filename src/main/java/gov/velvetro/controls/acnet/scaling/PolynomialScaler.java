package gov.velvetro.controls.acnet.scaling;

import java.util.Arrays;

/**
 * Coefficients are highest order first, as the Horner loop in scale shows. Equality and hash use
 * only the coefficients, so p_index does not distinguish scalers.
 */
class PolynomialScaler extends AbstractScaler<Double> {
    private final static short DIO_SCALEFAIL = -1;
    private final static int POLY_4 = 4;
    private final static double M_PIx = 3.141592653589793116;
    private final static double sqrt3_2 = 0.8660254037844386;

    private final double[] bc;
    private final int p_index;

    PolynomialScaler(double[] coefficients, int p_index) {
        super(Double.class);

        this.bc = coefficients;
        this.p_index = p_index;
    }

    /**
     * This is the array the constructor stored, not a copy, so changes by the caller alter the
     * scaling.
     */
    public double[] getCoefficients() {
        return bc;
    }

    public int getPrimaryIndex() {
        return p_index;
    }

    @Override
    public Double scale(Number raw) {
        double value = 0.0;
        double chan = raw.doubleValue();
        // Horner form, e.g. bc {2, 3, 1} at raw 2 gives ((2)*2+3)*2+1 = 15 = 2*4+3*2+1. An empty
        // array gives 0.0.
        for (int I = 0; I < bc.length; I++) {
            value = value * chan + bc[I];
        }

        return value;
    }

    @Override
    public Number unscale(Double value) throws ScalingException {
        double raw = value;
        double chan;
        short scale_status = 0;
        // Orders up to four are inverted in closed form; higher orders use a binary search. The
        // limit tables are indexed by p_index / 2, so p_index 4 and 5 share entry 2.
        if ((bc.length - 1) <= POLY_4) // time saver - fourth order poly or less
        {
            chan = unc_poly4(BinarySearchLoop.LOWLIM[p_index / 2], BinarySearchLoop.UPRLIM[p_index / 2],
                    scale_status, bc, raw);
            if (Double.isNaN(chan)) {
                scale_status = DIO_SCALEFAIL;
            }
        } else {
            double lolim = BinarySearchLoop.LOWLIM[p_index / 2];
            double hilim = BinarySearchLoop.UPRLIM[p_index / 2];

            // The first search argument is the upper limit divided by 131072, e.g. 0.5 for an
            // upper limit of 65536.
            double causet = hilim / 131072.0; // built in to save time
            chan = BinarySearchLoop.binary_search_loop(causet, lolim, hilim, raw, this);
        }

        if (scale_status != 0) {
            throw new ScalingException("Uncommon scale failed");
        }

        return chan;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bc);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PolynomialScaler && Arrays.equals(((PolynomialScaler) other).bc, bc);
    }

    @Override
    public String toString() {
        return "PolynomialScaler[Coefficients=" + Arrays.toString(bc) + "]";
    }

    /**
     * Real parts go to root_1 and imaginary parts to root_2; both need at least four elements.
     * Real roots number 0, 2 or 4.
     */
    private static int quartic(double[] root_1, double[] root_2, double a3, double a2, double a1, double a0) {

        //   This function finds the roots of an quartic:
        //
        //                x^4 + a(3)*x^3 + a(2)*x^2 + a(1)*x + a(0) = 0
        //
        //   In ACNET this function is used to invert a quartic polynomial calibration.
        //   The return value is -1 if the data gets hopped up, otherwise this
        //   value is the number of real roots found.

        double[] rroot_1 = {0.0, 0.0, 0.0};
        double[] rroot_2 = {0.0, 0.0, 0.0};
        double[] Croot = {0.0, 0.0, 0.0, 0.0};
        double[] Croot_2 = {0.0, 0.0, 0.0, 0.0};
        int iroots = 0;
        // Both outputs are cleared so entries from an earlier call cannot survive a branch that
        // fills only some of them.
        for (int i = 0; i < 4; i++) {
            root_1[i] = 0.0;
            root_2[i] = 0.0;
            Croot[i] = 0.0;
            Croot_2[i] = 0.0;
        }

        //      Convert the quartic to depressed form:
        //
        //           x^4 + px^2 + qx + r
        //
        //      Here x must be shifted back by a3/4 when the roots are found.

        double a4 = a3 / 4.0;
        double a4_2 = a4 * a4;
        double a4_3 = a4_2 * a4;
        double a4_4 = a4_2 * a4_2;
        double p = 6.0 * a4_2 - 3.0 * a3 * a4 + a2;
        double q = -4.0 * a4_3 + 3.0 * a3 * a4_2 - 2.0 * a2 * a4 + a1;
        double r = a4_4 - a3 * a4_3 + a2 * a4_2 - a1 * a4 + a0;

        // With q zero the depressed quartic is a quadratic in x^2. Each w of w^2+pw+r=0 gives
        // roots +-sqrt(w), a purely imaginary pair when w is negative.
        if (q == 0.0) // biquadratic case - solve for roots of
        {
            double argument = p * p - 4.0 * r; // biquadratic then solve for
            if (argument >= 0.0) // the square root of x
            {
                double w_1 = (-p + Math.sqrt(argument)) / 2.0;
                double w_2 = (-p - Math.sqrt(argument)) / 2.0;
                if (w_1 >= 0.0) {
                    w_1 = Math.sqrt(w_1);
                    Croot[0] = w_1;
                    Croot[1] = -w_1;
                    iroots = 2;
                } else {
                    Croot_2[0] = Math.sqrt(-w_1);
                    Croot_2[1] = -Croot_2[0];
                }
                if (w_2 >= 0.0) {
                    w_2 = Math.sqrt(w_2);
                    Croot[2] = w_2;
                    Croot[3] = -w_2;
                    iroots += 2;
                } else {
                    Croot_2[2] = Math.sqrt(-w_2);
                    Croot_2[3] = -Croot_2[2];
                }
            } else {
                // Here r > p*p/4 >= 0, so sqrt(r) is real. The four roots are the complex square
                // roots of w, and none are real.
                double rad = Math.sqrt(r);
                double theta = Math.acos((-p / 2.0) / rad);
                double mag = Math.sqrt(rad);
                double cos3 = mag * Math.cos(theta / 2.0);
                double sin3 = mag * Math.sin(theta / 2.0);
                Croot[0] = cos3;
                Croot_2[0] = sin3;
                Croot[1] = cos3;
                Croot_2[1] = -sin3;
                Croot[2] = -cos3;
                Croot_2[2] = sin3;
                Croot[3] = -cos3;
                Croot_2[3] = -sin3;
                iroots = 0;
            }
        } else // q not zero - solve via the resolvent cubic.
        {
            // Resolvent cubic y^3 - (p/2)y^2 - r*y + (p*r/2 - q*q/8) = 0; only its first root is
            // used. 2y - p must be positive so alpha is real and nonzero, since beta divides by
            // it.
            cubic(rroot_1, rroot_2, -p / 2.0, -r, p * r / 2.0 - q * q / 8.0);
            if ((2.0 * rroot_1[0] - p) <= 0.0) {
                return DIO_SCALEFAIL;
            }

            double alpha = Math.sqrt(2.0 * rroot_1[0] - p);
            double beta = -q / (2.0 * alpha);
            // The quartic factors as (x^2 + alpha*x + y + beta)(x^2 - alpha*x + y - beta); each
            // factor is solved as a quadratic.
            double w_1 = alpha * alpha - 4.0 * (rroot_1[0] + beta);
            if (w_1 >= 0.0) {
                w_1 = Math.sqrt(w_1);
                Croot[0] = (-alpha + w_1) / 2.0;
                Croot[1] = (-alpha - w_1) / 2.0;
                iroots = 2;
            } else {
                w_1 = Math.sqrt(-w_1);
                Croot[0] = Croot[1] = -alpha / 2.0;
                Croot_2[0] = w_1 / 2.0;
                Croot_2[1] = -w_1 / 2.0;
            }

            double w_2 = alpha * alpha - 4.0 * (rroot_1[0] - beta);
            if (w_2 >= 0.0) {
                w_2 = Math.sqrt(w_2);
                Croot[2] = (alpha + w_2) / 2.0;
                Croot[3] = (alpha - w_2) / 2.0;
                iroots += 2;
            } else {
                w_2 = Math.sqrt(-w_2);
                Croot[2] = Croot[3] = alpha / 2.0;
                Croot_2[2] = w_2 / 2.0;
                Croot_2[3] = -w_2 / 2.0;
            }
        }

        //      Shift the roots back that ya got -

        for (int i = 0; i < 4; i++) {
            root_1[i] = Croot[i] - a4;
            root_2[i] = Croot_2[i];
        }

        return iroots;
    }

    /**
     * Real parts go to root_1 and imaginary parts to root_2; both need at least three elements.
     */
    private static int cubic(double[] root_1, double[] root_2, double a2, double a1, double a0) {
        //   This function finds the roots of an cubic:
        //
        //      x^3 + a(2)*x^2 + a(1)*x + a(0) = 0
        //
        //   The first step in this solution is to reduce the cubic so that it
        //   has a depressed form:
        //
        //      w^3 + p*w + q = 0
        //      x = w - a(2)/3
        //
        //   The return value is the number of real roots: 3 if the discriminant
        //   is negative or zero, 1 if it is positive.

        double t_pi = 2.0 * M_PIx;
        double t_pi_3 = t_pi / 3.0;

        for (int i = 0; i < 3; i++) {
            root_2[i] = 0.0;
            root_1[i] = 0.0;
        }

        double p = (3.0 * a1 - a2 * a2) / 3.0;
        double q = (2.0 * a2 * a2 * a2 - 9.0 * a2 * a1 + 27.0 * a0) / 27.0;
        double w_test = p / 3.0;

        double a = w_test * w_test * w_test;
        double b = q / 2.0;
        double discriminant = b * b + a;

        if (discriminant < 0.0) // 3 real roots
        {
            double sqrt_disc = Math.sqrt(-discriminant);
            // The angle comes from -b + i*sqrt_disc; atan alone covers only (-pi/2, pi/2), so pi
            // is added when q >= 0. With q zero the quotient is -Infinity, and the result is still
            // pi/6.
            double angle = Math.atan(sqrt_disc / (-b));

            if (q < 0.0) {
                angle /= 3.0; // q is negative - keep angle unchanged
            } else {
                angle = (angle + M_PIx) / 3.0;  // q is positive - rotate function to pos.
            }

            // A negative discriminant forces p < 0, so the square root is real.
            double mag = 2.0 * Math.sqrt(-p / 3.0);
            root_1[0] = mag * Math.cos(angle) - a2 / 3.0;
            root_1[1] = mag * Math.cos(angle + t_pi_3) - a2 / 3.0;
            root_1[2] = mag * Math.cos(angle - t_pi_3) - a2 / 3.0;
            return (3);
        } else if (discriminant > 0.0) // 1 real root
        {
            double sqrt_disc = Math.sqrt(discriminant);
            double real1;
            double test1 = (-b + sqrt_disc);
            // Math.pow returns NaN for a negative base with a fractional exponent, so the cube
            // root is taken of the magnitude and the sign restored.
            if (test1 >= 0.0) {
                real1 = Math.pow(test1, 1.0 / 3.0);
            } else {
                real1 = -Math.pow(-test1, 1.0 / 3.0);
            }

            double test2 = (-b - sqrt_disc);
            double real2;
            if (test2 >= 0.0) {
                real2 = Math.pow(test2, 1.0 / 3.0);
            } else {
                real2 = -Math.pow(-test2, 1.0 / 3.0);
            }

            // Cardano: one real root plus the pair -(u+v)/2 +- i*(sqrt(3)/2)(u-v). root_2[0] stays
            // 0, marking root 0 as real.
            root_1[0] = real1 + real2 - a2 / 3.0;
            root_1[1] = -0.5 * (real1 + real2) - a2 / 3.0;
            root_1[2] = root_1[1];
            root_2[1] = sqrt3_2 * (real1 - real2);
            root_2[2] = -root_2[1];
            return (1);
        } else // 3 real roots, 2 of which are equal
        {
            // Zero discriminant: u equals v, giving a single root 2u and a double root -u.
            double test1 = -b;
            double real;
            if (test1 >= 0.0) {
                real = Math.pow(test1, 1.0 / 3.0);
            } else {
                real = -Math.pow(-test1, 1.0 / 3.0);
            }
            root_1[0] = 2.0 * real - a2 / 3.0;
            root_1[1] = root_1[2] = -real - a2 / 3.0;
            return (3);
        }
    }

    /**
     * gc is ordered like bc. A root is accepted only within [lolim, uprlim]; failure returns NaN.
     */
    private static double unc_poly4(double lolim, double uprlim, short scale_error,
                                    double[] gc, double value) {

        //   This function inverts polynomial calibrations of up to fourth order.
        //
        //   gc is the array of coeficients
        //   value is the value to be inverted
        //   earray is a dummy array to pass to the cubic and quartic functions
        //   warray is a dummy array to pass to the cubic and quartic functions
        //
        //   scale_error is 0 if the scale succeeded, -1 if it failed.

        double[] earray = {0.0, 0.0, 0.0, 0.0};
        double[] warray = {0.0, 0.0, 0.0, 0.0};

        switch (gc.length - 1) // case on order
        {
            case 1:        // monotonicity is not enforced
                // For example, gc {2, 1} and value 7 give x = 3.
                double x = (value - gc[1]) / gc[0];
                if ((x >= lolim) && (x <= uprlim)) {
                    return x;
                }

                scale_error = DIO_SCALEFAIL;
                return Double.NaN;    // outside of allowed range

            case 2:
                //      Solve for the roots of the 2'nd order:  gc(0)*x^2 + gc(1)*x + gc(2) - value = 0.
                double a = gc[0];
                double b = gc[1];
                double d = b * b - 4.0 * a * (gc[2] - value);
                if (d < 0.0) {
                    scale_error = DIO_SCALEFAIL;
                    return Double.NaN;    // no real roots - status failure
                }

                d = Math.sqrt(d);

                // The + root is tried first and wins when both lie in range.
                x = (-b + d) / (2.0 * a);
                if ((x >= lolim) && (x <= uprlim)) {
                    return x;
                }

                x = (-b - d) / (2.0 * a);
                if ((x >= lolim) && (x <= uprlim)) {
                    return x;
                }

                scale_error = DIO_SCALEFAIL;
                return Double.NaN;    // outside of allowed range

            case 3:
                //      For a cubic the roots need to be inverted simultaneously.

                a = gc[1] / gc[0];
                b = gc[2] / gc[0];
                double c = (gc[3] - value) / gc[0];

                double icheck = cubic(earray, warray, a, b, c);
                if (icheck >= 1.0) {
                    for (int itemp = 0; itemp < 3; itemp++) {
                        // Only roots with zero imaginary part count; the first in range in array
                        // order is returned.
                        if (warray[itemp] == 0.0) {
                            x = earray[itemp];
                            if ((x >= lolim) && (x <= uprlim)) {
                                return x;
                            }
                        }
                    }
                }

                scale_error = DIO_SCALEFAIL;
                return Double.NaN;    // outside of allowed range
            case 4:
                a = gc[1] / gc[0];
                b = gc[2] / gc[0];
                c = gc[3] / gc[0];
                d = (gc[4] - value) / gc[0];

                int iflag = quartic(earray, warray, a, b, c, d);
                if (iflag >= 1.0) {
                    for (int itemp = 0; itemp < 4; itemp++) {
                        if (warray[itemp] == 0.0) {
                            x = earray[itemp];
                            if ((x >= lolim) && (x <= uprlim)) {
                                return x;
                            }
                        }
                    }
                }

                scale_error = DIO_SCALEFAIL;
                return Double.NaN;    // outside of allowed range
            // Order 0 (one coefficient) and an empty array land here.
            default:
                scale_error = DIO_SCALEFAIL;
                return Double.NaN;    // method failed
        }
    }
}
