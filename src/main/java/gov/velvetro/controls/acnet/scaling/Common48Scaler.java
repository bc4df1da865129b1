/*
 * Computes bc[0] * bc[1]^(1/x) * x^bc[2] for a raw reading x, leaving out any factor whose
 * coefficient makes it 1. The inverse is solved in closed form when only one of the two power
 * terms is active, and by BinarySearchLoop when both are. When neither term is active the output
 * is the constant bc[0], so unscale throws.
 */
package gov.velvetro.controls.acnet.scaling;

import java.util.Arrays;

class Common48Scaler extends AbstractScaler<Double>
{
    private final double[] bc;
    private final int	p_index;

    Common48Scaler(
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
        double	temp = value.doubleValue();
        double	result = bc[0];

        // Leaving out the bc[1] factor when it is 1 also avoids computing 1/x for a reading of 0.
        if(bc[1] != 1.0)
            result = result * Math.pow(bc[1], 1.0/temp);
        if(bc[2] != 0.0)
            result = result * Math.pow(temp, bc[2]);

        return result;
    }

    @Override
    public Number unscale(Double value) throws ScalingException
    {
        // Worked examples: bc = {2,1,3} scales 2 to 16, and (16/2)^(1/3) gives back 2; bc =
        // {1,100,0} scales 2 to 10, and ln(100)/ln(10) gives back 2.
        final double	data = (double)value;
        final double	result;
        double resolution;
        double lim1;
        double lim2;

            /* With only one of the two terms present, solve
               directly. */
        if(bc[1] == 1.0 && bc[2] != 0.0)
            result = Math.pow(data/bc[0], 1.0/bc[2]);
        else
        if(bc[1] != 1.0 && bc[2] == 0.0)
            result = Math.log(bc[1])/Math.log(data/bc[0]);
        else
        if(bc[1] == 1.0 && bc[2] == 0.0)
            throw new ScalingException("Wrong coefficients");
        else /* Both terms present: search numerically */
        {
            lim1 = BinarySearchLoop.LOWLIM[p_index / 2];
            lim2 = BinarySearchLoop.UPRLIM[p_index / 2];
            resolution = lim2/131072.;

            result = BinarySearchLoop.binary_search_loop(resolution,
                    lim1, lim2, data, this);
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        return hashCode(this.p_index) ^ Arrays.hashCode(this.bc);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Common48Scaler &&
                equals(((Common48Scaler)o).p_index,this.p_index) &&
                Arrays.equals(((Common48Scaler)o).bc,this.bc);
    }

    @Override
    public String toString()
    {
        return "Common48Scaler[bc=" + this.bc + "]";
    }
}
