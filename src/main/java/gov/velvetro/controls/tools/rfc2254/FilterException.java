/*
 * Filter-parse error that can carry a character position in the parsed expression, which
 * getMessage appends when set.
 */
package gov.velvetro.controls.tools.rfc2254;

/**
 * Exception class for reporting errors in a filter expression.
 *
 */
public class FilterException extends Exception {
	/**
	 * -1 means no position. getMessage appends " (offset=N)" only for 0 and up, so "Empty
	 * expression" at 4 reads "Empty expression (offset=4)".
	 */
	private int errorOffset = -1;

	public FilterException() {
		super();
	}

	public FilterException(String msg) {
		super(msg);
	}

	public FilterException(String msg, int errorOffset) {
		this(msg);
		setErrorOffset(errorOffset);
	}

	public void setErrorOffset(int errorOffset) {
		this.errorOffset = errorOffset;
	}

	public int getErrorOffset() {
		return errorOffset;
	}

	@Override
	public String getMessage() {
		if (errorOffset < 0) {
			return super.getMessage();
		}
		StringBuilder buf = new StringBuilder();
		buf.append(super.getMessage());
		buf.append(" (offset="); //$NON-NLS-1$
		buf.append(errorOffset);
		buf.append(")"); //$NON-NLS-1$
		return buf.toString();
	}
}
