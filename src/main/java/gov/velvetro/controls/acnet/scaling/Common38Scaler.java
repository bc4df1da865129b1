/*
 * Converts a raw reading to 10 raised to an exponent built from the reading, with coefficients
 * taken from bc, and inverts that mapping numerically. Readings at or below bc[5] skip the formula
 * and yield the fixed value 760000. Inversion is handed to BinarySearchLoop, using range limits
 * chosen by p_index/2.
 */
package gov.velvetro.controls.acnet.scaling;

import java.util.Arrays;

class Common38Scaler extends AbstractScaler<Double>
{
    /**
     * Needs at least six entries: bc[0] to bc[4] weight the exponent terms and bc[5] is the lower
     * cutoff.
     */
    private final double[] bc;
    private final int p_index;

    Common38Scaler(
            final double[] bc,
            final int p_index)
    {
        super(Double.class);

        this.bc = bc;
        this.p_index = p_index;
    }

    public double[] getCoefficients()
    {
        return bc;
    }

    public int getPrimaryIndex()
    {
        return p_index;
    }

    @Override
    public Double scale(Number value) throws ScalingException
    {
        double result;
        double temp;

        temp = value.doubleValue();

        /* Values at or below the limit in bc[5] get a fixed reading. */
        if(temp > bc[5])
        {
            /* Value is valid, process it. */
            if(temp != 0.0)
            {
                // Leaving out the exp term when bc[2] is 0 keeps a large reading from producing 0
                // times Infinity, which is NaN. A reading of 0 only reaches the zero check when
                // bc[5] is negative, and it then throws. Example: bc = {2,0,0,0,0,-1} and a
                // reading of 1 give an exponent of 2 and a result of 100.
                if(bc[2] != 0.0)
                    temp = bc[0] + bc[1]*temp + bc[2]*Math.exp(temp) +
                            bc[3]/temp + bc[4]/(temp*temp);
                else
                    temp = bc[0] + bc[1]*temp +
                            bc[3]/temp + bc[4]/(temp*temp);

                result = Math.pow(10.0, temp);
            }
            else
            {
                /* Div by zero. */
                throw new ScalingException("Scaling failed");
            }
        }
        else
        {
            result = 760000.;
        }

        return result;
    }

    @Override
    public Number unscale(Double value) throws ScalingException
    {
        final double result = (double)value;

        double lim1;
        double lim2;
        final double resolution;

        lim1 = BinarySearchLoop.LOWLIM[p_index/2];
        lim2 = BinarySearchLoop.UPRLIM[p_index/2];
        resolution = lim2/131072.;

        return BinarySearchLoop.binary_search_loop(resolution,
                lim1, lim2, result, this);
    }

    @Override
    public int hashCode()
    {
        return hashCode(this.p_index) ^ Arrays.hashCode(this.bc);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Common38Scaler &&
                equals(((Common38Scaler)o).p_index,this.p_index) &&
                Arrays.equals(((Common38Scaler)o).bc,this.bc);
    }

    @Override
    public String toString()
    {
        return "Common38Scaler[bc=" + this.bc + "]";
    }
}
