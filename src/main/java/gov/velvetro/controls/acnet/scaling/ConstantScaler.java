/*
 * Ignores its input and returns the stored y0; unscale cannot recover an input and returns 0 for
 * every value.
 */
package gov.velvetro.controls.acnet.scaling;

class ConstantScaler extends AbstractScaler<Double>
{
    private final double y0;

    ConstantScaler(double y0)
    {
        super(Double.class);

        this.y0 = y0;
    }

    public double getY0()
    {
        return y0;
    }

    @Override
    public Double scale(Number value)
    {
        return y0;
    }

    @Override
    public Number unscale(Double value)
    {
        // The literal 0 autoboxes to an Integer, not a Double.
        return 0;
    }

    @Override
    public int hashCode()
    {
        return hashCode(this.y0);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ConstantScaler &&
                equals(((ConstantScaler) o).y0, this.y0);
    }

    @Override
    public String toString()
    {
        return "ConstantScaler[y0=" + this.y0 + "]";
    }
}
