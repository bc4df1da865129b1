package gov.velvetro.controls.tools.drf2;

/**
 * The fields of a property that a {@link DiscreteRequest} can address,
 * e.g. the {@code RAW} field of a reading or the {@code MIN} field of an
 * analog alarm.
 * 
 * <p>Which fields each property has, with their aliases, is listed in
 * {@link DiscreteRequestSyntax#PROPS_AND_FIELDS}; the first field listed
 * for a property is its default field (see {@link #getDefaultField(Property)}).
 */

public enum Field {
    SCALED, PRIMARY, RAW,
    ALL, TEXT, EXTENDED_TEXT, ON, READY, REMOTE, POSITIVE, RAMP,
    MIN, MAX, NOM, TOL, RAW_MIN, RAW_MAX, RAW_NOM, RAW_TOL, MASK,
    ALARM_ENABLE, ALARM_STATUS, TRIES_NEEDED, TRIES_NOW, ALARM_FTD,
    ABORT, ABORT_INHIBIT, LIMIT_TYPE, FLAGS;



    /**
     * Parses a field specifier: a field name or any alias of it listed in
     * {@link DiscreteRequestSyntax#PROPS_AND_FIELDS}, in either case.
     * 
     * @param field   the field specifier.
     * 
     * @return the field.
     * 
     * @throws FieldFormatException if <var>field</var> names no field.
     * @throws NullPointerException if <var>field</var> is {@code null}.
     */

    public static Field parse(String field) throws FieldFormatException {
        if (field == null) {
            throw new NullPointerException();
        }
        for (Property prop : Property.values()) {
            Field result = find(prop, field);
            if (result != null) {
                return result;
            }
        }
        for (Field f : values()) {
            if (f.name().equalsIgnoreCase(field)) {
                return f;
            }
        }
        throw new FieldFormatException("Invalid field: \"" + field + "\"");
    }



    /**
     * Parses a field specifier of the specified property.
     * 
     * @throws FieldFormatException if <var>field</var> is not a field of
     *         <var>prop</var>.
     */

    static Field parse(Property prop, String field) throws FieldFormatException {
        Field result = find(prop, field);

        if (result == null) {
            throw new FieldFormatException("Invalid field for " + prop + ": \"" + field + "\"");
        }
        return result;
    }



    /**
     * Returns the field of <var>prop</var> named by <var>field</var>, or
     * {@code null} if <var>prop</var> has no such field.
     */

    static Field find(Property prop, String field) {
        for (String[] group : prop.fieldGroups()) {
            for (String name : group) {
                if (name.equalsIgnoreCase(field)) {
                    return forName(group[0]);
                }
            }
        }
        return null;
    }



    /**
     * Returns the default field of a property: the first field listed for
     * it.  An empty first group means the property's whole block
     * ({@link #ALL}) when it has other fields, and no field ({@code null})
     * when it has none (e.g. {@link Property#CONTROL}).
     * 
     * @param prop   the property.
     * 
     * @return the default field, or {@code null}.
     */

    public static Field getDefaultField(Property prop) {
        String[][] groups = prop.fieldGroups();

        if (groups.length == 0) {
            return null;
        }
        else if (groups[0].length == 0) {
            return (groups.length > 1) ? ALL : null;
        }
        else {
            return forName(groups[0][0]);
        }
    }



    /**
     * Maps a listed field name to its constant; a listed name that is not
     * a constant name (such as {@code *}) gives {@code null}.
     */

    private static Field forName(String name) {
        for (Field f : values()) {
            if (f.name().equals(name)) {
                return f;
            }
        }
        return null;
    }

}
