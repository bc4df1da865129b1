package gov.velvetro.controls.tools.drf2;

/**
 * The properties of a device that a {@link DiscreteRequest} can address.
 * 
 * <p>Each property is named in a request by its name or by one of the
 * aliases listed in {@link DiscreteRequestSyntax#PROPS_AND_FIELDS}, in
 * either case (e.g. {@code READING}, {@code READ} or {@code PRREAD}), or
 * implied by the qualifier character of the device name (see
 * {@link DiscreteRequestSyntax#QUALIFIERS}).
 */

public enum Property {
    READING, SETTING, STATUS, CONTROL, ANALOG, DIGITAL, DESCRIPTION, INDEX, LONG_NAME, ALARM_LIST_NAME;



    /**
     * Parses a property name or alias, in either case.
     * 
     * @param prop   the property name.
     * 
     * @return the property.
     * 
     * @throws RequestFormatException if <var>prop</var> names no property.
     * @throws NullPointerException   if <var>prop</var> is {@code null}.
     */

    public static Property parse(String prop) throws RequestFormatException {
        Property result = find(prop);

        if (result == null) {
            throw new RequestFormatException("Invalid property: \"" + prop + "\"");
        }
        return result;
    }



    /**
     * Returns the property named by <var>prop</var> (name or alias, either
     * case), or {@code null} if it names none.
     */

    static Property find(String prop) {
        if (prop == null) {
            throw new NullPointerException();
        }
        for (String[][] entry : DiscreteRequestSyntax.PROPS_AND_FIELDS) {
            for (String name : entry[0]) {
                if (name.equalsIgnoreCase(prop)) {
                    return valueOf(entry[0][0]);
                }
            }
        }
        return null;
    }



    /**
     * Returns the property implied by a device qualifier character, or
     * {@code null} if the character is no qualifier.
     */

    static Property fromQualifier(char qualifier) {
        for (String[] pair : DiscreteRequestSyntax.QUALIFIERS) {
            if (pair[0].charAt(0) == qualifier) {
                return valueOf(pair[1]);
            }
        }
        return null;
    }



    /**
     * Returns the field groups of this property from
     * {@link DiscreteRequestSyntax#PROPS_AND_FIELDS}: each group is one
     * field name with its aliases; the first group is the default field.
     */

    String[][] fieldGroups() {
        for (String[][] entry : DiscreteRequestSyntax.PROPS_AND_FIELDS) {
            if (entry[0][0].equals(name())) {
                String[][] groups = new String[entry.length - 1][];
                System.arraycopy(entry, 1, groups, 0, groups.length);
                return groups;
            }
        }
        return new String[0][];
    }

}
