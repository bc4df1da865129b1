/*
 * Parses and holds a device request string such as M:FOO[2:5]. The text is uppercased and must
 * match the pattern p in full: a machine letter, a property character, a short name of 1 to 12
 * characters, and an optional index range in square brackets (array) or braces (raw). Equality,
 * hashing and ordering all use the whole uppercased request, so m:foo and M:FOO are equal.
 * isValidName tests a string by trying the constructor, and main prints the regex groups and every
 * getter for one argument.
 */
package gov.velvetro.controls.applications.autotune;

import gov.velvetro.controls.base.util.Property;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceName implements Serializable, Comparable<DeviceName> {

    static final long serialVersionUID = -7059547459831857464L;

    /**
     * All fields are final and are set once from the regex groups in the constructor.
     */
    private final String deviceRequest;
    private final String device;
    private final char machine;
    private final Property property;
    private final String shortName;
    private final String arraySpec;
    private final boolean isArray;
    private final boolean isRaw;
    private final int lowerIndex;
    private final int upperIndex;

    public static class CannotParseException extends Exception {

        static final long serialVersionUID = 6311819935266370293L;

        public CannotParseException(final String message) {
            super(message);
        }
    }

    /**
     * A null text fails at toUpperCase before parsing. A bracket index with more digits than an
     * int can hold makes Integer.parseInt throw NumberFormatException rather than
     * CannotParseException.
     */
    public DeviceName(String text) throws CannotParseException {

        // Because matches() covers the whole input, group 0 is the full uppercased text, and that
        // becomes deviceRequest. Group 1 is captured but not read here.
        final String[] group = parse(text.toUpperCase());
        this.deviceRequest = group[0];
        this.machine = group[2].charAt(0);
        this.property = Property.getProperty(group[3].charAt(0));
        this.shortName = group[4];
        // device keeps the machine letter and short name but replaces the parsed property
        // character with the character of Property.Constants.PRREAD. For example, M:FOO and M_FOO
        // give the same device.
        this.device = machine + String.valueOf(Property.Constants.PRREAD.asChar()) + shortName;

        if (group[5] != null) {
            this.arraySpec = group[5];
            this.isArray = true;
            this.isRaw = false;
            // [2:5] gives lower 2 and upper 5. [3] gives lower 3 and upper 3, since upper falls
            // back to lower. Empty brackets [] give lower 0 and upper -1, which marks a complete
            // array.
            this.lowerIndex = (group[6] == null ? 0 : Integer.parseInt(group[6]));
            this.upperIndex = (group[6] == null ? -1
                                                : (group[7] == null ? lowerIndex
                                                                    : Integer.parseInt(group[7])));
        } else if (group[8] != null) {
            this.arraySpec = group[8];
            this.isArray = false;
            this.isRaw = true;
            // The brace form uses the same index rules as brackets but sets isRaw instead of
            // isArray.
            this.lowerIndex = (group[9] == null ? 0 : Integer.parseInt(group[9]));
            this.upperIndex = (group[9] == null ? -1
                                                : (group[10] == null ? lowerIndex
                                                                    : Integer.parseInt(group[10])));
        } else {
            // With no index spec, both flags are false and the range is 0..0, so getArraySize
            // returns 1.
            this.arraySpec = null;
            this.isArray = false;
            this.isRaw = false;
            this.lowerIndex = 0;
            this.upperIndex = 0;
        }
    }

    /**
     * Equality compares the uppercased request strings, so two names from the same text in
     * different case are equal. hashCode and compareTo use the same string, which keeps them
     * consistent with equals.
     */
    @Override
    public boolean equals(final Object otherObject) {

        if (!(otherObject instanceof DeviceName)) {
            return false;
        }
        return toString().equals(otherObject.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public int compareTo(final DeviceName other) {
        return toString().compareTo(other.toString());
    }

    /**
     * Three-part regex: device name, then an optional bracketed or braced index range. The nested
     * groups inside each alternative are why the constructor reads groups 5 to 7 or groups 8 to
     * 10.
     */
    private static final Pattern p = Pattern.compile(
            "(([A-Za-z])([:;_&|$@])([\\w+-]{1,12}))"    // machine+property+shortname (no whitespace)
                                                        //      group 1 captures device name
                                                        //      group 2 captures machine letter
                                                        //      group 3 captures property character
                                                        //      group 4 captures short name
          + "(?:"                                       // optionally ...
              + "(\\[(?:(\\d+)(?::(\\d+))?)?])"        //   followed by array spec in []; all integers
                                                        //      group 5 captures entire array spec
                                                        //      group 6 captures start value (optional)
                                                        //      group 7 captures end value (optional)
            + "|"                                       // or ...
              + "(\\{(?:(\\d+)(?::(\\d+))?)?})"        //   followed by raw array spec in {}; all integers
                                                        //      group 8 captures entire array spec
                                                        //      group 9 captures start value (optional)
                                                        //      group 10 captures end value (optional)
          + ")?");                                      // end of group for array specs

    private static String[] parse(final String text) throws CannotParseException {
        final Matcher m = p.matcher(text);
        if (!m.matches()) {
            throw new CannotParseException("Unable to parse device name: " + text);
        }
        // The array has groupCount()+1 slots, so group[0] is the whole match and groups 1 to 10
        // keep their regex numbers. Groups that did not take part in the match are stored as null.
        final String[] group = new String[m.groupCount() + 1];
        for (int i = 0; i < group.length; ++i) {
            group[i] = m.group(i);
        }
        return group;
    }

    /**
     * Returns true when the constructor accepts the name and false on CannotParseException. The
     * constructed object is discarded.
     */
    public static boolean isValidName(final String name) {
        try {
            new DeviceName(name);
        } catch (CannotParseException exception) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return getDeviceRequest();
    }

    public String getDeviceRequest() {
        return deviceRequest;
    }

    public String getDevice() {
        return device;
    }

    public char getMachine() {
        return machine;
    }

    public Property getProperty() {
        return property;
    }

    public String getShortName() {
        return shortName;
    }

    public String getArraySpec() {
        return arraySpec;
    }

    public boolean isArray() {
        return isArray;
    }

    public boolean isRaw() {
        return isRaw;
    }

    public int getLowerIndex() {
        return lowerIndex;
    }

    public int getUpperIndex() {
        return upperIndex;
    }

    /**
     * True only for the empty bracket or brace form, where upperIndex is -1.
     */
    public boolean isCompleteArray() {
        return upperIndex == -1;
    }

    /**
     * Inclusive count: [2:5] gives 1 + (5 - 2) = 4 and [3] gives 1. A complete array returns -1.
     */
    public int getArraySize() {
        return (isCompleteArray() ? -1 : 1 + (upperIndex - lowerIndex));
    }

    /**
     * Diagnostic entry point that needs one argument. It matches the argument as given, not
     * uppercased, and prints each group; then it builds a DeviceName from the same text, which
     * throws CannotParseException if the name is rejected.
     */
    public static void main(String... argument) throws CannotParseException {

        Matcher m = p.matcher(argument[0]);
        if (m.matches()) {
            System.out.println(" Pattern: '" + p.pattern() + "'");
            System.out.println("   Input: '" + m.group() + "'");
            System.out.println();
            final int groupCount = m.groupCount();
            String group;
            for (int i = 1; i <= groupCount; ++i) {
                System.out.print("Group[" + i + "]:");
                group = m.group(i);
                if (group != null) {
                    System.out.print(" '" + group + "'");
                }
                System.out.println();
            }
        } else {
            System.out.println("Reject");
        }
        System.out.println();
        DeviceName name = new DeviceName(argument[0]);
        System.out.println("getDeviceRequest(): " + name.getDeviceRequest());
        System.out.println("getDevice(): "        + name.getDevice());
        System.out.println("getMachine(): "       + name.getMachine());
        System.out.println("getProperty(): "      + name.getProperty());
        System.out.println("getShortName(): "     + name.getShortName());
        System.out.println("getArraySpec(): "     + name.getArraySpec());
        System.out.println("isArray(): "          + name.isArray());
        System.out.println("isRaw(): "            + name.isRaw());
        System.out.println("getLowerIndex(): "    + name.getLowerIndex());
        System.out.println("getUpperIndex(): "    + name.getUpperIndex());
        System.out.println("isCompleteArray(): "  + name.isCompleteArray());
        System.out.println("getArraySize(): "     + name.getArraySize());
    }
}
