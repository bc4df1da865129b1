/*
 * Holds one immutable record of property, length, offset and lower and upper limits. It is built
 * from typed values, from fixed defaults, or by parsing five strings against a defaults record.
 * When parsing, each field is handled on its own: an empty string takes that field from the
 * defaults object, and any other text is parsed and checked. The first bad field stops
 * construction with a ModelParseException naming it, so the order of the blocks only decides which
 * error is reported when several fields are bad.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

import gov.velvetro.controls.base.util.Property;

/**
 * Immutable object
 */
public class ModelAuxData {
    public final Property property;
    public final int length;
    public final int offset;
    public final double lowerLimit;
    public final double upperLimit;

    public ModelAuxData(
            Property property,
            int length,
            int offset,
            double lowerLimit,
            double upperLimit
    ) {
        this.property = property;
        this.length = length;
        this.offset = offset;
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }

    /**
     * These defaults are no property, zero length and offset, and infinite limits on both sides,
     * so limits left blank against this record stay unbounded.
     */
    public ModelAuxData() {
        this(
                Property.Constants.PRNULL,
                0,                          // length
                0,                          // offset
                Double.NEGATIVE_INFINITY,   // lowerLimit
                Double.POSITIVE_INFINITY    // upperLimit
        );
    }

    /**
     * Each string is compared with the empty string exactly, without trimming. The integer fields
     * reject a padded value such as " 5", while the double fields accept surrounding whitespace
     * because Double.parseDouble trims it. The defaults object is read only for fields whose
     * string is empty.
     */
    public ModelAuxData(
            String property,
            String length,
            String offset,
            String lowerLimit,
            String upperLimit,
            ModelAuxData defaults
    ) throws ModelParseException {
        // setting property
        if ("".equals(property)) {
            this.property = defaults.property;
        } else {
            try {
                this.property = Property.getProperty(property);
            } catch (IllegalArgumentException e) {
                throw new ModelParseException("Unknown property: " + property, e);
            }

            // Only these four properties are accepted. PRBSTS is allowed for this record but is
            // rejected by the position, intensity and trim parsers.
            if (this.property != Property.Constants.PRNULL &&
                    this.property != Property.Constants.PRSET &&
                    this.property != Property.Constants.PRREAD &&
                    this.property != Property.Constants.PRBSTS) {
                throw new ModelParseException("Property must be PRNULL, PRREAD, PRSET or PRBSTS: " + property);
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

            // Zero is accepted and only negative counts are rejected, so "-1" parses but then
            // fails this check.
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

        // setting lower limit
        if ("".equals(lowerLimit)) {
            this.lowerLimit = defaults.lowerLimit;
        } else {
            try {
                // The limits get no range or ordering check, so a lower limit above the upper one
                // is accepted; "Infinity" and "-Infinity" parse to the unbounded values.
                this.lowerLimit = Double.parseDouble(lowerLimit);
            } catch (NumberFormatException e) {
                throw new ModelParseException("Unable to parse lowerLimit: " + lowerLimit, e);
            }
        }

        // setting upper limit
        if ("".equals(upperLimit)) {
            this.upperLimit = defaults.upperLimit;
        } else {
            try {
                this.upperLimit = Double.parseDouble(upperLimit);
            } catch (NumberFormatException e) {
                throw new ModelParseException("Unable to parse upperLimit: " + upperLimit, e);
            }
        }
    }

    /**
     * Compares all five fields, with property by identity and the limits with !=, so two records
     * holding the default infinite limits compare equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ModelAuxData)) {
            return false;
        }
        final ModelAuxData comp = (ModelAuxData) obj;
        if (this.property != comp.property) {
            return false;
        }
        if (this.length != comp.length) {
            return false;
        }
        if (this.offset != comp.offset) {
            return false;
        }
        if (this.lowerLimit != comp.lowerLimit) {
            return false;
        }
        if (this.upperLimit != comp.upperLimit) {
            return false;
        }
        return true;
    }
}
