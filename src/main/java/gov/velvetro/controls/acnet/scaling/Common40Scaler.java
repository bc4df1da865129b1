/*
 * Applies the linear map x*cc[0]/cc[1] + cc[2] to a raw reading, clamps the result to
 * cc[3]..cc[4], and throws when cc[1] is zero. The inverse is found by BinarySearchLoop within
 * range limits chosen by p_index/2.
 */
package gov.velvetro.controls.acnet.scaling;

import java.util.Arrays;

class Common40Scaler extends AbstractScaler<Double>
{
    private final double[] cc;
    private final int	p_index;

    Common40Scaler(
            final double[] cc,
            final int p_index)
    {
        super(Double.class);

        this.cc = cc;
        this.p_index = p_index;
    }

    public double[] getCoefficients()
    {
        return cc;
    }

    public int getPrimaryIndex()
    {
        return p_index;
    }

    @Override
    public Double scale(Number value) throws ScalingException
    {
        double result;

        result = value.doubleValue();

        if(cc[1] != 0.0)
        {
            // Multiplication comes before division. Example: cc = {2,4,1,0,10} maps 6 to 6*2/4+1 =
            // 4, and maps 30 to 16, which the clamp lowers to 10.
            result = (result*cc[0])/cc[1] + cc[2];

                /* Clamp the result to the limits in cc[3] and cc[4]. */
            if(result < cc[3])
                result = cc[3];
            // This test runs after the lower clamp, so if cc[3] exceeds cc[4] the upper limit
            // wins.
            if(result > cc[4])
                result = cc[4];
        }
        else
            throw new ScalingException("Dividing by 0");

        return result;
    }

    @Override
    public Number unscale(Double value) throws ScalingException
    {
        double lim1, lim2, resolution;
        final double result = (double)value;

        // p_index/2 uses integer division, so indices 4 and 5 both read entry 2; the resolution is
        // one 131072th of the upper limit.
        lim1 = BinarySearchLoop.LOWLIM[p_index / 2];
        lim2 = BinarySearchLoop.UPRLIM[p_index / 2];
        resolution = lim2/131072.;

        return BinarySearchLoop.binary_search_loop(resolution,
                lim1, lim2, result, this);
    }

    @Override
    public int hashCode()
    {
        return hashCode(this.p_index) ^ Arrays.hashCode(this.cc);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Common40Scaler &&
                equals(((Common40Scaler)o).p_index,this.p_index) &&
                Arrays.equals(((Common40Scaler)o).cc,this.cc);
    }

    @Override
    public String toString()
    {
        return "Common40Scaler[Coefficients=" + this.cc + "]";
    }
}
