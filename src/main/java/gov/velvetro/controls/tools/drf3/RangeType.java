package gov.velvetro.controls.tools.drf3;

/**
 * Indicates the style of range specified by an implementing class of
 * {@link Range} to be returned by its {@link Range#getType()} method.
 *
 */
public enum RangeType {
    /**
     * The entire range of the data with invalid bytes removed. The
     * range is given using bits with {@link Integer#MIN_VALUE}
     * for the end of range.
     */
    FULL,
    /**
     * A sequence of arbitrary length provided by the data set.
     */
    ARRAY,
    /**
     * The entire range of the data. Note that the range is given
     * using bytes.
     */
    BYTE
}
