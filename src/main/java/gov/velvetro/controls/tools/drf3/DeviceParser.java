package gov.velvetro.controls.tools.drf3;

/*
 * Class DeviceParser contains methods used to parse the device portion
 * of a DRF3 request string.
 */

/**
 * DeviceParser provides several static methods used to parse the
 * device portion of a DRF3 request string.
 *
 */
public final class DeviceParser {

    /**
     * Validate a device name string. The format is not currently
     * specified by DRF3 so any string is accepted by this method.
     * @param device the device name string.
     * @return the device name (unchanged).
     */
    public static String parse(String device) throws DeviceFormatException {
        // Any string is accepted unchanged, including an empty one; null is returned as null
        // rather than rejected.
        return device;
    }

    /**
     * Disable instantiation of this class because it does not need to
     * be instantiated to be used.
     */
    private DeviceParser() {
        // nothing to do
    }
}
