package gov.velvetro.controls.tools.drf3;

/**
 * The class of timing clock (NS) used to request event data.
 *
 */
public enum ClockType {
    /**
     * Hardware clock.
     */
    HARDWARE("H"),
    /**
     * Software clock.
     */
    SOFTWARE("S"),
    /**
     * Let the system chose which clock type is used.
     */
    EITHER("E");

    /**
     * Parse a string to obtain the corresponding {@code ClockType}
     * object.
     * @param stype the string.
     * @return the enumerated type value.
     * @throws NullPointerException if {@code stype} is {@code null}.
     * @throws RequestFormatException if {@code stype} is not a valid
     * clock type.
     */
    public static ClockType parse(String stype)
            throws RequestFormatException {

        // Checked before the length test, so null gets a NullPointerException rather than a
        // RequestFormatException.
        if (stype == null) {
            throw new NullPointerException();
        }

        // Only the first character is read, in either case, so "h" and "Hardware" both give
        // HARDWARE; an empty string falls through to the exception.
        if (stype.length() > 0) {
            switch (Character.toUpperCase(stype.charAt(0))) {
                case 'H':
                    return HARDWARE;
                case 'S':
                    return SOFTWARE;
                case 'E':
                    return EITHER;
            }
        }

        throw new RequestFormatException("Invalid clock type: " + stype);
    }

    private final String symbol;

    /**
     * Construct a {@code ClockType} object with the specified letter
     * symbol.
     * @param s the letter symbol.
     */
    private ClockType(String s) {
        // toString returns this letter, so parse(toString()) gives back the same constant.
        symbol = s;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return symbol;
    }
}
