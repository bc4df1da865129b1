package gov.velvetro.controls.acnet.scaling;

/**
 * The Class ShiftRight8Scaler. Extracts the second lowest byte of the raw value as a signed byte.
 */
class ShiftRight8Scaler extends AbstractScaler<Double> {
    public ShiftRight8Scaler() {
	super(Double.class);
    }

    @Override
    public Double scale(final Number val) {
	int res = (val.intValue() >> 8) & 0x00FF;
	// Bit 7 of the extracted byte is the sign: byte 0x80 gives -128.0 and byte 0x7F gives 127.0.
	if ((res & 0x80) != 0) {
	    res |= 0xFFFFFF00; // sign extension
	}

	return (double) res;
    }

    @Override
    public Number unscale(final Double val) throws ScalingException {

	// intValue truncates toward zero, so 1.9 unscales as 1 << 8 = 0x100.
	final int _val = val.intValue();

	if (_val <= 255 && _val >= -256)
	    return _val << 8;
	else
	    throw new ScalingException("Wrong input data ");
    }

    @Override
    public int hashCode() {
	return ShiftRight8Scaler.class.hashCode();
    }

    @Override
    public boolean equals(final Object other) {
	return other instanceof ShiftRight8Scaler;
    }
}
