package gov.velvetro.controls.tools.drf2;

/**
 * A range of bytes of the property's data, given by offset and length;
 * written {@code {start:end}} with both ends inclusive.  A length of
 * {@link Integer#MIN_VALUE} marks an open range ({@code {start:}}).
 */

public class ByteRange extends Range {

    private final int offset;
    private final int length;



    /**
     * Constructs the range of <var>length</var> bytes from
     * <var>offset</var>.
     * 
     * @param offset   the first byte.
     * @param length   the number of bytes, or {@link Integer#MIN_VALUE}
     *                 for an open range.
     * 
     * @throws IllegalArgumentException if <var>offset</var> is negative or
     *         <var>length</var> is not positive.
     */

    public ByteRange(int offset, int length) throws IllegalArgumentException {
        if (offset < 0) {
            throw new IllegalArgumentException("Invalid offset: " + offset);
        }
        else if (length != Integer.MIN_VALUE && length < 1) {
            throw new IllegalArgumentException("Invalid length: " + length);
        }
        this.offset = offset;
        this.length = length;
    }



    /**
     * @return {@link RangeType#BYTE}.
     */

    public RangeType getType() {
        return RangeType.BYTE;
    }



    public int getStartIndex() {
        return offset;
    }



    public int getEndIndex() {
        return (length == Integer.MIN_VALUE) ? Integer.MIN_VALUE : offset + length - 1;
    }



    public int getLength() {
        return length;
    }



    public int hashCode() {
        return offset * 37 + length;
    }



    public boolean equals(Object obj) {
        return (obj instanceof ByteRange) &&
               ((ByteRange) obj).offset == offset &&
               ((ByteRange) obj).length == length;
    }



    /**
     * Returns {@code {start:end}}, or {@code {start:}} for an open range.
     */

    public String toString() {
        return "{" + offset + ":" + ((length == Integer.MIN_VALUE) ? "" : String.valueOf(getEndIndex())) + "}";
    }

}
