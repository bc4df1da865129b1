package gov.velvetro.controls.tools.drf3;

import gov.velvetro.controls.tools.drf2.DiscreteRequestSyntax;

import java.io.Serializable;
import java.util.regex.Matcher;

/**
 * The range part of a {@link DiscreteRequest}: which elements (or bytes)
 * of the property are requested.  The forms are:
 * 
 * <ul><li>{@code []}: the full range, a {@link FullRange}.
 *     <li>{@code [a]}, {@code [a:b]}, {@code [a:]}, {@code [:b]}: array
 *         elements a to b inclusive, an {@link ArrayRange};
 *         {@code [a:]} is open (no end).
 *     <li>{@code {a}}, {@code {a:b}}, {@code {a:}}, {@code {:b}}: bytes
 *         a to b inclusive, a {@link ByteRange}.</ul>
 * 
 * <p>An open end is reported as {@link Integer#MIN_VALUE} by
 * {@link #getEndIndex()} and {@link #getLength()}.
 */

public abstract class Range implements Serializable {

    /**
     * Parses a range string.
     * 
     * @param range   the range string, e.g. {@code "[0:3]"}.
     * 
     * @return the range.
     * 
     * @throws RangeFormatException if <var>range</var> is not a valid
     *         range.
     * @throws NullPointerException if <var>range</var> is {@code null}.
     */

    public static Range parse(String range) throws RangeFormatException {
        if (range == null) {
            throw new NullPointerException();
        }
        Matcher m = DiscreteRequestSyntax.RANGE_REGEX.matcher(range);

        if (!m.matches()) {
            throw new RangeFormatException("Invalid range: \"" + range + "\"");
        }

        boolean bytes = (m.group(1) == null);
        String start = bytes ? m.group(5) : m.group(2);
        String end = bytes ? m.group(6) : m.group(3);

        try {
            if (start.isEmpty() && end == null) {
                // "[]" or "{}"
                return new FullRange();
            }
            int first = start.isEmpty() ? 0 : Integer.parseInt(start);
            // "[a]" is the single element a; "[a:]" is open
            int last = (end == null) ? first : (end.isEmpty() ? Integer.MIN_VALUE : Integer.parseInt(end));

            if (bytes) {
                return new ByteRange(first, (last == Integer.MIN_VALUE) ? Integer.MIN_VALUE : last - first + 1);
            }
            else {
                return new ArrayRange(first, last);
            }
        }
        catch (NumberFormatException e) {
            throw new RangeFormatException("Invalid range: \"" + range + "\"", e);
        }
        catch (IllegalArgumentException e) {
            throw new RangeFormatException("Invalid range: \"" + range + "\"", e);
        }
    }



    /**
     * Invoked by subclass constructors.
     */

    protected Range() {}



    /**
     * @return the type of this range.
     */

    public abstract RangeType getType();



    /**
     * @return the index of the first element (or byte) of the range.
     */

    public abstract int getStartIndex();



    /**
     * @return the index of the last element (or byte) of the range, or
     *         {@link Integer#MIN_VALUE} if the range is open.
     */

    public abstract int getEndIndex();



    /**
     * @return the number of elements (or bytes) of the range, or
     *         {@link Integer#MIN_VALUE} if the range is open.
     */

    public abstract int getLength();

}
