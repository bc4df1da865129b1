/*
 * Converts any Number to a Long via longValue on scale, dropping any fraction, and returns the
 * Long unchanged on unscale; all instances are equal.
 */
package gov.velvetro.controls.acnet.scaling;

class LongCast extends AbstractScaler<Long>
{
    LongCast()
    {
        super(Long.class);
    }

    @Override
    public Long scale(Number value)
    {
        return value.longValue();
    }

    @Override
    public Number unscale(Long value)
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        return LongCast.class.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof LongCast;
    }
}
