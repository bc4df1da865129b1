/*
 * Swaps the two low bytes of an int and drops the higher bits; unscale repeats the swap, which
 * restores the low 16 bits.
 */
package gov.velvetro.controls.acnet.scaling;

/**
 * The Class SwapABtoBA - swaps the two low bytes: AB to BA
 */
class SwapABtoBA extends AbstractScaler<Integer> {

	SwapABtoBA() {
		super(Integer.class);
	}

	@Override
	public Integer scale(final Number val) {
final int _val = val.intValue();
		// The short casts make the result signed, so 0x1280 becomes 0x8012, read as -32750.
		return (short) ((_val & 0xff00) >> 8 & 0xff) | (short) ((_val & 0xff) << 8 & 0xff00);
	}

	@Override
	public Number unscale(final Integer val) {
		return scale(val);
	}

	@Override
	public int hashCode() {
		return SwapABtoBA.class.hashCode();
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof SwapABtoBA;
	}

}
