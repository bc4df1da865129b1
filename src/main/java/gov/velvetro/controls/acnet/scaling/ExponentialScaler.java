/*
 * Computes ad + b1*e^(sc1(x)) plus up to two more terms of the same form, each term taking its
 * exponent from its own inner scaler applied to the same reading. A single term is inverted in
 * closed form through sc1's own unscale. When sc2 or sc3 is set, BinarySearchLoop searches the
 * range chosen by p_index/2. The three constructors fill one, two or three terms and leave unused
 * weights at 0.0 and unused scalers null.
 */
package gov.velvetro.controls.acnet.scaling;

import java.util.Objects;

class ExponentialScaler extends AbstractScaler<Double>
{
    private final double ad;
    private final double b1;
    private final double b2;
    private final double b3;
    /**
     * scale and hashCode call sc1 unconditionally, so it must be non-null; sc2 and sc3 may be
     * null.
     */
    private final Scaler<Double> sc1;
    private final Scaler<Double> sc2;
    private final Scaler<Double> sc3;
    private final int	p_index;

    ExponentialScaler(
            final double ad,
            final double b1,
            final Scaler<Double> sc1,
            final int p_index)
    {
        super(Double.class);

        this.ad = ad;
        this.b1 = b1;
        this.b2 = 0.0;
        this.b3 = 0.0;
        this.sc1 = sc1;
        this.sc2 = null;
        this.sc3 = null;
        this.p_index = p_index;
    }

    ExponentialScaler(
            final double ad,
            final double b1,
            final Scaler<Double> sc1,
            final double b2,
            final Scaler<Double> sc2,
            final int p_index)
    {
        super(Double.class);

        this.ad = ad;
        this.b1 = b1;
        this.b2 = b2;
        this.b3 = 0.0;
        this.sc1 = sc1;
        this.sc2 = sc2;
        this.sc3 = null;
        this.p_index = p_index;
    }

    ExponentialScaler(
            final double ad,
            final double b1,
            final Scaler<Double> sc1,
            final double b2,
            final Scaler<Double> sc2,
            final double b3,
            final Scaler<Double> sc3,
            final int p_index)
    {
        super(Double.class);

        this.ad = ad;
        this.b1 = b1;
        this.b2 = b2;
        this.b3 = b3;
        this.sc1 = sc1;
        this.sc2 = sc2;
        this.sc3 = sc3;
        this.p_index = p_index;
    }

    public double getA() {return ad;}

    public double getB1() {return b1;}

    public double getB2() {return b2;}

    public double getB3() {return b3;}

    public Scaler<Double> getScaler1() {return sc1;}

    public Scaler<Double> getScaler2() {return sc2;}

    public Scaler<Double> getScaler3() {return sc3;}

    public int getPrimaryIndex() {return p_index;}

    @Override
    public Double scale(Number value) throws ScalingException
    {
        double result;

        result = ad + b1 * Math.exp(this.sc1.scale(value).doubleValue());

        // A term is added only when its weight is nonzero, so a null sc2 or sc3 is never called
        // while its weight is 0.0, which is how the shorter constructors set it.
        if(b2 != 0.0)
            result = result + b2 * Math.exp(this.sc2.scale(value).doubleValue());

        if(b3 != 0.0)
            result = result + b3 * Math.exp(this.sc3.scale(value).doubleValue());

        return result;
    }

    @Override
    public Number unscale(Double value) throws ScalingException
    {
        final double temp;
        double result;

        // The choice of method depends on whether sc2 or sc3 is non-null, not on b2 or b3.
        if(sc2 != null || sc3 != null)
        {
            double lim1, lim2;

            lim1 = BinarySearchLoop.LOWLIM[p_index / 2];
            lim2 = BinarySearchLoop.UPRLIM[p_index / 2];
            result = BinarySearchLoop.binary_search_loop(
                    (lim2/131072.), lim1, lim2, (double)value, this);
        }
        else
        {
            // Solves ad + b1*e^s = y for s, then hands s to sc1 to recover the reading. Example:
            // ad 1, b1 2 and y = 1 + 2e give temp e and s = 1. A temp of 0 gives -Infinity from
            // Math.log, and a negative temp gives NaN.
            temp = ((double)value - ad)/b1;

            result = this.sc1.unscale(Math.log(temp)).doubleValue();
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // p_index is left out of the hash; equal objects still hash alike, because equals compares
        // every field hashed here.
        return hashCode(this.ad) ^
                hashCode(this.b1) ^
                hashCode(this.b2) ^
                hashCode(this.b3) ^
                this.sc1.hashCode() ^
                Objects.hashCode(this.sc2) ^
                Objects.hashCode(this.sc3);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ExponentialScaler &&
                equals(((ExponentialScaler) o).ad, this.ad) &&
                equals(((ExponentialScaler) o).b1, this.b1) &&
                equals(((ExponentialScaler) o).b2, this.b2) &&
                equals(((ExponentialScaler) o).b3, this.b3) &&
                equals(((ExponentialScaler) o).p_index,this.p_index) &&
                ((ExponentialScaler) o).sc1.equals(this.sc1) &&
                Objects.equals(((ExponentialScaler) o).sc2, this.sc2) &&
                Objects.equals(((ExponentialScaler) o).sc3, this.sc3);
    }

    @Override
    public String toString()
    {
        return "ExponentialScaler[A=" + this.ad +
                "B1=" + this.b1 + ";" +
                "Scaler1=" + this.sc1 + ";" +
                "B2=" + this.b2 + ";" +
                "Scaler2=" + this.sc2 + ";" +
                "B3=" + this.b3 + ";" +
                "Scaler3=" + this.sc3 + "]";
    }
}
