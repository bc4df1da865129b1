/*
 * Converts any Number to a Double on scale and passes the Double back unchanged on unscale.
 */
package gov.velvetro.controls.acnet.scaling;

class DoubleCast extends AbstractScaler<Double>
{
    DoubleCast()
    {
        super(Double.class);
    }

    @Override
    public Double scale(Number value)
    {
        return value.doubleValue();
    }

    @Override
    public Number unscale(Double value)
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        // Every instance hashes alike and equals every other, since the class holds no state.
        return DoubleCast.class.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof DoubleCast;
    }
}
