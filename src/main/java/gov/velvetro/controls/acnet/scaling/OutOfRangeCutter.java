/*
 * Clamps readings into [lowlimit, upperlimit] when scaling, and on unscale rejects any value
 * outside that range instead of clamping it. Example: limits 0 and 10 scale 12 to 10, but unscale
 * of 12 throws ScalingNotSupportedException.
 */
package gov.velvetro.controls.acnet.scaling;

class OutOfRangeCutter extends AbstractScaler<Double>
{
    private final double lowlimit;
    private final double upperlimit;

    OutOfRangeCutter(
            final double lowlimit,
            final double upperlimit)
    {
        super(Double.class);

        this.lowlimit = lowlimit;
        this.upperlimit = upperlimit;
    }

    public double getLowLimit()
    {
        return lowlimit;
    }

    public double getUpperLimit()
    {
        return upperlimit;
    }

    @Override
    public Double scale(Number value)
    {
        double result;
        final double temp = value.doubleValue();

        result = temp;
        if(temp < lowlimit)
            result = lowlimit;
        // This test checks the already clamped result, so if lowlimit exceeds upperlimit any
        // non-NaN reading ends at upperlimit.
        if(result > upperlimit)
            result = upperlimit;

        return result;
    }

    @Override
    public Number unscale(Double value) throws ScalingNotSupportedException
    {
        final double	result = (double)value;

        // Both bounds are inclusive, so the limits themselves pass through.
        if((result < lowlimit) || (result > upperlimit))
            throw new ScalingNotSupportedException("Corrupt data");

        return result;
    }

    @Override
    public int hashCode()
    {
        return hashCode(this.lowlimit) ^ hashCode(this.upperlimit);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof OutOfRangeCutter &&
                equals(((OutOfRangeCutter) o).lowlimit, this.lowlimit) &&
                equals(((OutOfRangeCutter) o).upperlimit, this.upperlimit);
    }

    @Override
    public String toString()
    {
        return "OutOfRangeCutter[lowlimit=" + this.lowlimit + ";" +
                "upperlimit=" + this.upperlimit + "]";
    }
}
