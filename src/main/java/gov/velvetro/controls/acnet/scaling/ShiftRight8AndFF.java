/*
 * Scales a raw number to its bits 8 to 15 as a double from 0 to 255, and unscales by moving the
 * value's low byte back into bits 8 to 15.
 */
package gov.velvetro.controls.acnet.scaling;

/**
 * The Class ShiftRight8AndFF. Extracts the second lowest byte of the raw value.
 */
class ShiftRight8AndFF extends AbstractScaler<Double> {
    ShiftRight8AndFF() {
	super(Double.class);
    }

    @Override
    public Double scale(final Number val) {
	// For example 0x1234 scales to 0x12, which is 18.
	return (double) ((val.intValue() >> 8) & 0x00FF);

    }

    @Override
    public Number unscale(final Double val) {
	// Bits outside the low byte are dropped, so 300 unscales as 44 << 8.
	return (val.intValue() & 0xFF) << 8 & 0xff00;
    }

    @Override
    public int hashCode() {
	return ShiftRight8AndFF.class.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
	return other instanceof ShiftRight8AndFF;
    }
}
