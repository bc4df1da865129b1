package gov.velvetro.controls.tools.drf3;

/*
 * Class DataRequestParser provides methods used to parse the DRF3
 * components.
 */

/**
 * DataRequestParser provides several static methods used to parse the
 * DRF3 components from a {@code String} representation.
 * @deprecated
 */
@Deprecated
public final class DataRequestParser {

    /**
     * Parse a {@code String} to obtain the equivalent
     * {@code DataRequest} object. Note that this method delegates the
     * parsing to the {@link DataRequest#parse(String)} method and is
     * provided for compatibility only.
     * @param request the request string.
     * @return the data request from the string.
     * @throws NullPointerException if {@code request} is {@code null}.
     * @throws RequestFormatException if {@code request} does not have
     * valid format.
     */
    public static DataRequest parse(String request)
            throws RequestFormatException {

        // Kept for callers of the older API; the result and the exceptions are those of
        // DataRequest.parse.
        return DataRequest.parse(request);
    }

    /**
     * Return the canonical name for the specified device. This
     * represents the minimum transformation that must be performed on
     * the device name so that the format and case are consistent with
     * the rest of the system. It does not necessarily represent the
     * only way to express the request in a valid form. Note that the
     * current specification of DRF3 does not allow for any
     * normalization of a device. Therefore, this method simply
     * validates a device as parsed by {@link DeviceParser}.
     * @param device the device string to normalize.
     * @return the canonical name of the device.
     * @throws NullPointerException if {@code device} is {@code null}.
     * @throws DeviceFormatException if {@code device} does not parse
     * to a valid device.
     */
    public static String getCanonicalDevice(String device)
            throws RequestFormatException {

        // DeviceParser.parse returns its argument unchanged, so this gives back the device string
        // exactly as passed, with no change of case or format.
        return DeviceParser.parse(device);
    }

    /**
     * Parse a {@code String} to obtain the equivalent {@code Range}
     * object. Note that this method delegates the parsing to the
     * {@link Range#parse(String)} method and is provided for
     * compatibility only.
     * @param range the range specification.
     * @return a {@link Range} object representing the specified range
     * in the string.
     * @throws NullPointerException if {@code range} is {@code null}.
     * @throws RangeFormatException if {@code range} is not a valid
     * range specification.
     */
    public static Range parseRange(String range) throws RequestFormatException {
        // Same contract as Range.parse; the declared type is the common base, so callers catching
        // RequestFormatException also handle range errors.
        return Range.parse(range);
    }

    /**
     * Parse a {@code String} to obtain the equivalent {@code Event}
     * object. Note that this method delegates the parsing to the
     * {@link Event#parse(String)} method and is provided for
     * compatibility only.
     * @param event the event specification.
     * @return the event representation.
     * @throws NullPointerException if {@code event} is {@code null}.
     * @throws EventFormatException if {@code event} is not a valid
     * event specification.
     */
    public static Event parseEvent(String event) throws RequestFormatException {
        // Event.parse throws NullPointerException for null and EventFormatException, a subclass of
        // the declared type, for a bad specification.
        return Event.parse(event);
    }

    /**
     * Disable instantiation for this class because it does not need
     * to be instantiated to be used.
     */
    private DataRequestParser() {
        // nothing to do
    }
}
