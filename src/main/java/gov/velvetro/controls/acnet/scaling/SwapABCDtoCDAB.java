package gov.velvetro.controls.acnet.scaling;

/**
 * The Class SwapABCDtoCDAB - swaps the two 16-bit halves: AB CD to CD AB
 */
class SwapABCDtoCDAB extends AbstractScaler<Integer> {

	SwapABCDtoCDAB() {
		super(Integer.class);
	}

	@Override
	public Integer scale(final Number val) {

		final int _val = val.intValue();

		// Masking after >> discards the sign-extended bits. For example, 0x12345678 gives
		// 0x56781234. Applying the swap twice restores the input, so unscale reuses scale.
		return (_val & 0xffff0000) >> 16 & 0xffff | (_val & 0xffff) << 16 & 0xffff0000;
	}

	@Override
	public Number unscale(final Integer val) {
		return scale(val);
	}

	@Override
	public int hashCode() {
		return SwapABCDtoCDAB.class.hashCode();
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof SwapABCDtoCDAB;
	}
}
