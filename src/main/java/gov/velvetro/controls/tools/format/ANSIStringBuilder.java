package gov.velvetro.controls.tools.format;

import java.awt.Color;

/**
 * Java StringBuilder class but with convenience methods for ANSI escape sequences.
 *
 * <p>
 * Consecutive codes are merged into a single escape sequence.
 *
 */
public class ANSIStringBuilder {

	private final StringBuilder buf;

	/**
	 * This is true while the buffer ends with an escape sequence written by this builder. It lets
	 * the next code be merged into that sequence.
	 */
	private boolean endsWithCode = false;

	/**
	 * Create empty ANSIStringBuilder
	 */
	public ANSIStringBuilder() {
		this(new StringBuilder());
	}

	/**
	 * Wrap an existing StringBuilder
	 *
	 * @param pBuf StringBuilder instance.
	 */
	public ANSIStringBuilder(final StringBuilder pBuf) {
		super();
		if (pBuf == null) {
			throw new NullPointerException();
		}
		buf = pBuf;
	}

	/**
	 * Standard append methods delegated to the wrapped StringBuilder
	 *
	 * @param pB
	 * @return Builder object.
	 */
	public ANSIStringBuilder append(final boolean pB) {
		buf.append(pB);
		// Every text append clears the flag, even an empty one. The next code then starts a new
		// sequence.
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final char pC) {
		buf.append(pC);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final char[] pStr) {
		buf.append(pStr);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final char[] pStr, final int pOffset, final int pLen) {
		buf.append(pStr, pOffset, pLen);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final CharSequence pC) {
		buf.append(pC);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final CharSequence pC, final int pStart, final int pEnd) {
		buf.append(pC, pStart, pEnd);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final double pD) {
		buf.append(pD);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final float pF) {
		buf.append(pF);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final int pI) {
		buf.append(pI);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final long pLng) {
		buf.append(pLng);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final Object pObj) {
		buf.append(pObj);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final String pStr) {
		buf.append(pStr);
		endsWithCode = false;
		return this;
	}

	public ANSIStringBuilder append(final StringBuffer pSb) {
		buf.append(pSb);
		endsWithCode = false;
		return this;
	}

	/**
	 * Clear visual state
	 */
	public void reset() {
		appendANSICode(0);
	}

	/**
	 * Set on=true to make subsequent text bold. on=false to disable boldface.
	 *
	 * @param on Cue
	 */
	public void setBold(final boolean on) {
		// Codes 21, 23, 24, 55, 39 and 49 turn off the matching feature. They pair with the codes
		// ANSIStringIterator recognizes.
		appendANSICode(on ? 1 : 21);
	}

	/**
	 * Set on=true to make subsequent text italic. on=false to disable italic.
	 *
	 * @param on Cue
	 */
	public void setItalic(final boolean on) {
		appendANSICode(on ? 3 : 23);
	}

	/**
	 * Set on=true to make subsequent text underline. on=false to disable underline.
	 *
	 * @param on Cue
	 */
	public void setUnderline(final boolean on) {
		appendANSICode(on ? 4 : 24);
	}

	/**
	 * Set on=true to make subsequent text overline. on=false to disable overline.
	 *
	 * @param on Cue
	 */
	public void setOverline(final boolean on) {
		// ANSIStringIterator maps 53 and 55 to its STRIKETHROUGH attribute.
		appendANSICode(on ? 53 : 55);
	}

	/**
	 * Set foreground color
	 *
	 * @param c
	 */
	public void setForeground(final Color c) {
		appendANSICode(ANSICodes.fgColorToCode(c));
	}

	/**
	 * Reset foreground color to default.
	 */
	public void resetForeground() {
		appendANSICode(39);
	}

	/**
	 * Set background color
	 *
	 * @param c
	 */
	public void setBackground(final Color c) {
		appendANSICode(ANSICodes.bgColorToCode(c));
	}

	/**
	 * Reset background color to default.
	 */
	public void resetBackground() {
		appendANSICode(49);
	}

	/**
	 * Consecutive codes share one sequence. setBold(true) then setItalic(true) gives ESC[1;3m
	 * rather than ESC[1mESC[3m.
	 */
	private void appendANSICode(final int code) {
		if (!endsWithCode) {
			buf.append("\033[");
			buf.append(code);
			buf.append("m");
		} else {
			// This drops the trailing 'm' and extends the parameter list. It requires that nothing
			// was appended to the wrapped StringBuilder directly since the last code.
			buf.deleteCharAt(buf.length() - 1);
			buf.append(";");
			buf.append(code);
			buf.append("m");
		}
		endsWithCode = true;
	}

	@Override
	public String toString() {
		return buf.toString();
	}

}
