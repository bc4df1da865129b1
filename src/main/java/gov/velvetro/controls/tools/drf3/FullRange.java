package gov.velvetro.controls.tools.drf3;

/**
 * FullRange represents the entire range of the data with
 * {@link Integer#MIN_VALUE} representing the length of the range. The range
 * starts at bit zero and no invalid bytes are located in the data.
 *
 */
public class FullRange extends Range {

    /**
     * Construct a {@code FullRange} object.
     */
    public FullRange() {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RangeType getType() {
        return RangeType.FULL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getStartIndex() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getEndIndex() {
        // Integer.MIN_VALUE is a marker, not a real index; code doing arithmetic on the end or
        // length must check getType first.
        return Integer.MIN_VALUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getLength() {
        return Integer.MIN_VALUE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // All FullRange instances are equal, so a constant hash matches equals.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof FullRange;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // "[]" is the text form of a full range.
        return "[]";
    }
}
