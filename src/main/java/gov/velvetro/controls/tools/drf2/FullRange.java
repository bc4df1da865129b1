package gov.velvetro.controls.tools.drf2;

/**
 * Represents the {@link RangeType#FULL} range.
 * 
 * <p>The full range is represented by an instance of the class
 * {@code FullRange}.
 */

public class FullRange extends Range {

    /**
     * @return {@link RangeType#FULL}.
     */

    public RangeType getType() {
        return RangeType.FULL;
    }



    /**
     * @return 0.
     */

    public int getStartIndex() {
        return 0;
    }



    /**
     * @return {@link Integer#MIN_VALUE}.
     */

    public int getEndIndex() {
        // Integer.MIN_VALUE stands in for an end index, since a full range has no fixed end.
        return Integer.MIN_VALUE;
    }



    /**
     * @return {@link Integer#MIN_VALUE}.
     */

    public int getLength() {
        // Like getEndIndex, the full range has no fixed length, so Integer.MIN_VALUE is returned.
        return Integer.MIN_VALUE;
    }



    /**
     * @return 0.
     */

    public int hashCode() {
        // All FullRange instances are equal, so one constant hash keeps hashCode consistent with
        // equals.
        return 0;
    }



    /**
     * Tests whether this full range is equal to another object.  The
     * specified object is equal to this full range if and only if it
     * is an instance of {@code FullRange}.
     * 
     * @param obj  the object to be tested.
     * 
     * @return {@code obj instanceof FullRange}.
     */

    public boolean equals(Object obj) {
        // Any FullRange, including a subclass instance, is equal to any other.
        return (obj instanceof FullRange);
    }



    /**
     * Returns a string representation of this full range.  This simply
     * returns "{@code []}".
     */

    public String toString() {
        return "[]";
    }

}
