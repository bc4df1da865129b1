package gov.velvetro.controls.tools.expressionsplus.data;

/**
 * Convenience class for string-based data.
 *
 */
public class StringData extends MatrixData {

	/**
	 * Convert text into one value per byte.
	 *
	 * @param text
	 * @return The bytes of the text as doubles.
	 */
	private double[] transform(final String text) {

		// getBytes() uses the platform default charset. A character that encodes to several bytes
		// takes several values.
		final byte[] chars = text.getBytes();
		final double[] rslt = new double[chars.length];
		for (int i = 0; i < rslt.length; ++i) {
			rslt[i] = chars[i];
		}
		return rslt;
	}

	/**
	 * Convert values holding one byte each back into text.
	 *
	 * @param data
	 * @return The decoded text.
	 */
	public static String transform(final double[] data) {

		final byte[] chars = new byte[data.length];
		for  (int i = 0; i < chars.length; ++i) {
			// The cast keeps only the low byte, so only values in the byte range round-trip.
			chars[i] = (byte)data[i];
		}
		return new String(chars);
	}

	/**
	 * @param text Text to associate with the data.
	 * @param errCode
	 * @param errText
	 */
	public StringData(final String text, final int errCode, final String errText) {
		// The superclass first gets an empty 0x0 placeholder. The real size, data and time are set
		// by assign below.
		super(0, 0, 0L, new double[0], 0, "", null);
		// The row count is the byte count, which matches the length of the array built by
		// transform.
		assign(text.getBytes().length, 1, System.currentTimeMillis(), transform(text), errCode, errText, null);
	}

	/**
	 * @return The data decoded as text.
	 */
	@Override
	public String toString() {
		return transform(data());
	}
}
