package gov.velvetro.controls.tools.drf2;

/**
 * A range of array elements, {@code [start:end]} with both ends
 * inclusive.  An end of {@link Integer#MIN_VALUE} marks an open range
 * ({@code [start:]}), which runs to the last element.
 */

public class ArrayRange extends Range {

    private final int start;
    private final int end;



    /**
     * Constructs the range of elements <var>start</var> to <var>end</var>
     * inclusive.
     * 
     * @param start   the first element.
     * @param end     the last element, or {@link Integer#MIN_VALUE} for an
     *                open range.
     * 
     * @throws IllegalArgumentException if <var>start</var> is negative or
     *         <var>end</var> is before <var>start</var>.
     */

    public ArrayRange(int start, int end) throws IllegalArgumentException {
        if (start < 0) {
            throw new IllegalArgumentException("Invalid start index: " + start);
        }
        else if (end != Integer.MIN_VALUE && end < start) {
            throw new IllegalArgumentException("Invalid end index: " + end);
        }
        this.start = start;
        this.end = end;
    }



    /**
     * @return {@link RangeType#ARRAY}.
     */

    public RangeType getType() {
        return RangeType.ARRAY;
    }



    public int getStartIndex() {
        return start;
    }



    public int getEndIndex() {
        return end;
    }



    public int getLength() {
        return (end == Integer.MIN_VALUE) ? Integer.MIN_VALUE : end - start + 1;
    }



    public int hashCode() {
        return start * 31 + end;
    }



    public boolean equals(Object obj) {
        return (obj instanceof ArrayRange) &&
               ((ArrayRange) obj).start == start &&
               ((ArrayRange) obj).end == end;
    }



    /**
     * Returns {@code [start]} for a single element, {@code [start:]} for
     * an open range and {@code [start:end]} otherwise.
     */

    public String toString() {
        if (end == start) {
            return "[" + start + "]";
        }
        else if (end == Integer.MIN_VALUE) {
            return "[" + start + ":]";
        }
        else {
            return "[" + start + ":" + end + "]";
        }
    }

}
