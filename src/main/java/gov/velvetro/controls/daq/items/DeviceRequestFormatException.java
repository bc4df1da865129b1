package gov.velvetro.controls.daq.items;

/**
 * Exception that is thrown by the class DeviceRequest when
 * the device request format is not valid.
 * <p>
 */
public class DeviceRequestFormatException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/** The index in the String raising the problem. */
	int exceptionIndex;

	/**
	 * Construct exception.
	 * <p>
	 * @param name a string which contains a name for the exception
	 * @param exceptionIndex the index in the String raising the problem
	 */
	public DeviceRequestFormatException(String name, int exceptionIndex) {
		super(name);
		// Position in the request string where parsing failed. Property errors report 1, and
		// range-order errors report the request length.
		this.exceptionIndex = exceptionIndex;
	}

	/**
	 * Get the index in the String that raised the problem.
	 * <p>
	 * @return the index in the String raising the problem
	 */
	public int getExceptionIndex() {
		return exceptionIndex;
	}
}
