/*
 * Reverses the four bytes of a 32-bit int when scaling; since the reversal is its own inverse,
 * unscale applies the same scale.
 */
package gov.velvetro.controls.acnet.scaling;

/**
 * The Class SwapABCDtoDCBA - reverses the byte order: AB CD to DC BA
 */
class SwapABCDtoDCBA extends AbstractScaler<Integer> {

	SwapABCDtoDCBA() {
		super(Integer.class);
	}

	@Override
	public Integer scale(final Number val) {
		final int _val = val.intValue();

		// Each term moves one byte and masks off the sign bits that an arithmetic right shift
		// copies in, so 0x12345678 becomes 0x78563412.
		return _val << 24 & 0xff000000
				| ( (_val & 0xff00 ) << 8) & 0x00ff0000
				| ( (_val & 0xff0000 ) >> 8) & 0x0000ff00
				| ( (_val & 0xff000000 ) >> 24) & 0x000000ff
		;
	}

	@Override
	public Number unscale(final Integer val) {
		return scale( val );
	}

	@Override
	public int hashCode() {
		return SwapABCDtoDCBA.class.hashCode();
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof SwapABCDtoDCBA;
	}
}
