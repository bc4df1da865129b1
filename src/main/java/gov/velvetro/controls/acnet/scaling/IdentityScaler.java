/*
 * Passes a Number through unchanged in both directions and keeps its runtime type; all instances
 * are equal and share one hash code.
 */
package gov.velvetro.controls.acnet.scaling;

class IdentityScaler extends AbstractScaler<Number>
{
    IdentityScaler()
    {
        super(Number.class);
    }

    @Override
    public Number scale(Number value)
    {
        return value;
    }

    @Override
    public Number unscale(Number value)
    {
        return value;
    }

    @Override
    public int hashCode()
    {
        return IdentityScaler.class.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof IdentityScaler;
    }
}
