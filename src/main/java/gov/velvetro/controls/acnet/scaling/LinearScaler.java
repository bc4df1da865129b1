/*
 * Maps a reading x to x*slope + y0 and inverts that with (y - y0)/slope.
 */
package gov.velvetro.controls.acnet.scaling;

class LinearScaler
extends AbstractScaler<Double>
{
    private final double slope;
    private final double y0;

    /**
     * Leaves the intercept at 0.0, which gives a purely proportional scale.
     */
    LinearScaler(double slope)
    {
        this(slope, 0.0);
    }
    LinearScaler(double slope, double y0)
    {
        super(Double.class);

        this.slope = slope;
        this.y0 = y0;
    }

    public double getSlope()
    {
        return slope;
    }

    /**
     * Return the y-intercept
     * 
     * @return the y-intercept
     */
    public double getY0()
    {
        return y0;
    }

    @Override
    public Double scale(Number value)
    {
        return value.doubleValue()*this.slope + this.y0;
    }

    @Override
    public Number unscale(Double value)
    {
        // Example: slope 2 and y0 1 scale 3 to 7, and 7 unscales to 3. With a slope of 0 this
        // double division yields Infinity or NaN rather than throwing.
        return (value - this.y0)/this.slope;
    }

    @Override
    public int hashCode()
    {
        return hashCode(this.slope) ^ hashCode(this.y0);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof LinearScaler
                && equals(((LinearScaler) o).slope, this.slope)
                && equals(((LinearScaler) o).y0, this.y0);
    }

    @Override
    public String toString()
    {
        return "LinearScaler[slope=" + this.slope +
                ";y0=" + this.y0 + "]";
    }
}
