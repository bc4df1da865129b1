/*
 * Converts raw readings with the ratio of two quadratics, (a + b·x + e·x²)/(c + d·x + f·x²), and
 * inverts it by clearing the denominator and solving the linear or quadratic left in x.
 */
package gov.velvetro.controls.acnet.scaling;

class RationalScaler extends AbstractScaler<Double> {
    private final double ac;
    private final double bc;
    private final double cc;
    private final double dc;
    private final double ec;
    private final double fc;

    /**
     * Parameters arrive as a, b, e, c, d, f: numerator constant, linear and square terms, then the
     * denominator's.
     */
    RationalScaler(double a, double b, double e, double c, double d, double f) {
        super(Double.class);

        this.ac = a;
        this.bc = b;
        this.ec = e;
        this.cc = c;
        this.dc = d;
        this.fc = f;
    }

    public double getA() {
        return ac;
    }

    public double getB() {
        return bc;
    }

    public double getE() {
        return ec;
    }

    public double getC() {
        return cc;
    }

    public double getD() {
        return dc;
    }

    public double getF() {
        return fc;
    }

    @Override
    public Double scale(Number raw) throws ScalingException {
        double chanfixed = raw.doubleValue();
        double buff1, buff2;

        buff1 = chanfixed * chanfixed;
        buff2 = (ac + bc * chanfixed + ec * buff1) / (cc + dc * chanfixed + fc * buff1);
        return buff2;
    }

    @Override
    public Number unscale(Double value) {
        double ffrac = value;
        double ans, a, b, c;

        if ((ec == 0.0) && (fc == 0.0)) // linear calibration
        {
            // v(c + d·x) = a + b·x gives x = (c·v − a)/(b − d·v); with a=0, b=1, c=1, d=0,
            // unscale(5) is 5.
            ans = (-ac + cc * ffrac) / (bc - dc * ffrac);
        } else {
            double argument;
            // Solves (v·f − e)x² + (v·d − b)x + (v·c − a) = 0 taking only the +sqrt root; a
            // negative discriminant gives NaN. With e=1, c=1 and the rest zero, scale is x² but
            // unscale(4) yields −2.
            a = ffrac * fc - ec;
            b = ffrac * dc - bc;
            c = ffrac * cc - ac;
            argument = b * b - 4.0 * a * c;
            ans = (-b + Math.sqrt(argument)) / (2.0 * a);
        }
        return ans;
    }

    @Override
    public int hashCode() {
        // Equal objects share all six coefficients, so hashing four of them stays consistent with
        // equals.
        return hashCode(ac) ^ hashCode(bc) ^ hashCode(cc) ^ hashCode(dc);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof RationalScaler &&
                equals(((RationalScaler) other).ac, ac) &&
                equals(((RationalScaler) other).bc, bc) &&
                equals(((RationalScaler) other).ec, ec) &&
                equals(((RationalScaler) other).cc, cc) &&
                equals(((RationalScaler) other).dc, dc) &&
                equals(((RationalScaler) other).fc, fc);
    }

    @Override
    public String toString() {
        return "RationalScaler[a=" + ac + ";b=" + bc + ";e=" + ec +
                ";c=" + cc + ";d=" + dc + ";f=" + fc + "]";
    }
}
