/*
 * Holds an immutable record of a device name with its property, length, offset and limit. It is
 * built from typed values or by parsing strings against a defaults record. The name has no
 * default: it is always parsed, and it must pass a shape check before DeviceName parses it. Every
 * other field falls back to the defaults object when its string is empty, and the first bad value
 * stops construction with a ModelParseException.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

import gov.velvetro.controls.applications.autotune.DeviceName;
import gov.velvetro.controls.base.util.Property;

/**
 * Immutable object
 */
public class ModelIntensityData {
    public final DeviceName name;
    public final Property property;
    public final int length;
    public final int offset;
    public final double limit;

    public ModelIntensityData(
            DeviceName name,
            Property property,
            int length,
            int offset,
            double limit
    ) {
        this.name = name;
        this.property = property;
        this.length = length;
        this.offset = offset;
        this.limit = limit;
    }

    /**
     * The string constructor never copies the name from defaults, so the null name here does not
     * reach parsed records.
     */
    public ModelIntensityData() {
        this(
                null,
                Property.Constants.PRNULL,
                0,          // length
                0,          // offset
                0.0         // limit
        );
    }

    /**
     * Fields are resolved in declaration order, and a failure leaves no partly built object for
     * the caller. The defaults object is read only for property, length, offset or limit strings
     * that are empty.
     */
    public ModelIntensityData(
            String name,
            String property,
            String length,
            String offset,
            String limit,
            ModelIntensityData defaults
    ) throws ModelParseException {
        // setting name
        if (((name.length() > 24) || (name.length() < 2)) ||
                ((name.charAt(1) != ':') &&
                        (name.charAt(1) != ';') &&
                        (name.charAt(1) != '_'))) {
            // A name is rejected if it is shorter than 2 or longer than 24 characters, or if its
            // second character is not ':', ';' or '_'. For example, "X:ABC" passes and "XABC"
            // fails. The length test runs first, so charAt(1) is never reached for an empty or
            // one-character name.
            throw new ModelParseException("Bad ACNET device name: " + name);
        } else {
            try {
                this.name = new DeviceName(name);
            } catch (DeviceName.CannotParseException e) {
                // Only the message is kept and the DeviceName exception is not attached, so
                // getReason returns null for this failure.
                throw new ModelParseException(e.getMessage());
            }
        }

        // setting property
        if ("".equals(property)) {
            this.property = defaults.property;
        } else {
            try {
                this.property = Property.getProperty(property);
            } catch (IllegalArgumentException e) {
                throw new ModelParseException("Unknown property: " + property, e);
            }

            // PRBSTS, which the aux record accepts, is rejected here.
            if (this.property != Property.Constants.PRNULL &&
                    this.property != Property.Constants.PRSET &&
                    this.property != Property.Constants.PRREAD) {
                throw new ModelParseException("Property must be PRNULL, PRREAD or PRSET: " + property);
            }
        }

        // setting length
        if ("".equals(length)) {
            this.length = defaults.length;
        } else {
            try {
                this.length = Integer.parseInt(length);
            } catch (NumberFormatException e) {
                throw new ModelParseException("Unable to parse length: " + length, e);
            }

            // Zero passes; only negative values such as "-4" fail.
            if (this.length < 0) {
                throw new ModelParseException("Length must be non-negative: " + length);
            }
        }

        // setting offset
        if ("".equals(offset)) {
            this.offset = defaults.offset;
        } else {
            try {
                this.offset = Integer.parseInt(offset);
            } catch (NumberFormatException e) {
                throw new ModelParseException("Unable to parse offset: " + offset, e);
            }

            if (this.offset < 0) {
                throw new ModelParseException("Offset must be non-negative: " + offset);
            }
        }

        // setting limit
        if ("".equals(limit)) {
            this.limit = defaults.limit;
        } else {
            try {
                this.limit = Double.parseDouble(limit);
            } catch (NumberFormatException e) {
                throw new ModelParseException("Unable to parse limit: " + limit, e);
            }

            // The limit must be strictly positive, so "0" fails. The default 0.0 is still taken as
            // it is when the string is empty, because values from defaults are not rechecked.
            if (this.limit <= 0) {
                throw new ModelParseException("Limit must be positive: " + this.limit);
            }
        }
    }

    /**
     * Unlike the other records, this comparison includes the device name, using DeviceName.equals.
     * The other fields are compared by identity or with !=.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ModelIntensityData)) {
            return false;
        }
        ModelIntensityData comp = (ModelIntensityData) obj;
        if (!this.name.equals(comp.name)) {
            return false;
        }
        if (this.property != comp.property) {
            return false;
        }
        if (this.length != comp.length) {
            return false;
        }
        if (this.offset != comp.offset) {
            return false;
        }
        if (this.limit != comp.limit) {
            return false;
        }
        return true;
    }
}
