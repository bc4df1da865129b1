/*
 * Scales a raw number by narrowing it with shortValue, so an integer input outside the short range
 * wraps, e.g. 40000 to -25536; unscaling returns the short unchanged.
 */
package gov.velvetro.controls.acnet.scaling;

/**
 * The Class ShortCast.
 */
class ShortCast extends AbstractScaler<Short> {
    ShortCast() {
	super(Short.class);
    }

    @Override
    public Short scale(final Number val) {
	return val.shortValue();
    }

    @Override
    public Number unscale(final Short val) {
	return val;
    }

    @Override
    public int hashCode() {
	return ShortCast.class.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
	return other instanceof ShortCast;
    }
}
