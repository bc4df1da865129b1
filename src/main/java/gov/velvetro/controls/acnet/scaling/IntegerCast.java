/*
 * Converts any Number to an Integer via intValue on scale and returns it unchanged on unscale.
 */
package gov.velvetro.controls.acnet.scaling;

class IntegerCast extends AbstractScaler<Integer>
{
    IntegerCast()
    {
        super(Integer.class);
    }

    @Override
    public Integer scale(Number value)
    {
        // For a Double, intValue drops the fraction, so 2.9 becomes 2 and -2.9 becomes -2.
        return value.intValue();
    }

    @Override
    public Number unscale(Integer value)
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        return IntegerCast.class.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IntegerCast;
    }
}
