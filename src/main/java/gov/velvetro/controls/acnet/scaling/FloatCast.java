/*
 * Converts any Number to a Float on scale, which can round a double or long input, and returns the
 * Float unchanged on unscale.
 */
package gov.velvetro.controls.acnet.scaling;

class FloatCast extends AbstractScaler<Float>
{
    FloatCast()
    {
        super(Float.class);
    }

    @Override
    public Float scale(Number value)
    {
        return value.floatValue();
    }

    @Override
    public Number unscale(Float value)
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        return FloatCast.class.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof FloatCast;
    }
}
