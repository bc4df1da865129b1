/*
 * Converts raw readings with the power law value = A·raw^B + C and back by solving for raw; the
 * three coefficients fixed at construction also drive equality, hashing and the text form.
 */
package gov.velvetro.controls.acnet.scaling;

class PowerScaler extends AbstractScaler<Double> {
    private final double ad;
    private final double bd;
    private final double cd;

    PowerScaler(double ad, double bd, double cd) {
        super(Double.class);

        this.ad = ad;
        this.bd = bd;
        this.cd = cd;
    }

    public double getA() {
        return ad;
    }

    public double getB() {
        return bd;
    }

    public double getC() {
        return cd;
    }

    @Override
    public Double scale(Number raw) throws ScalingException {
        double ddata = raw.doubleValue();
        return ad * Math.pow(ddata, bd) + cd;
    }

    /**
     * Inverse of scale, ((value − C)/A)^(1/B): with A=2, B=2, C=1, scale(3) is 19 and unscale(19)
     * is (18/2)^0.5 = 3; a negative base with a fractional 1/B gives NaN from Math.pow.
     */
    @Override
    public Number unscale(Double value) throws ScalingException {
        return Math.pow((value - cd) / ad, 1.0 / bd);
    }

    @Override
    public int hashCode() {
        return hashCode(ad) ^ hashCode(bd) ^ hashCode(cd);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PowerScaler && equals(((PowerScaler) other).ad, ad) && equals(((PowerScaler) other).bd, bd) && equals(((PowerScaler) other).cd, cd);
    }

    @Override
    public String toString() {
        return "PowerScaler[A=" + ad + ";B=" + bd + ";C=" + cd + "]";
    }
}
