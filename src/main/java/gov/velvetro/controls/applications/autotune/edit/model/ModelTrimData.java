/*
 * Holds an immutable trim record of property, length, offset, limit and orientation. It is built
 * from typed values, from fixed defaults, or by parsing five strings against a defaults record. In
 * the parsing constructor each empty string takes the matching field of defaults, while other text
 * is parsed and validated. The first bad field aborts construction with a ModelParseException
 * naming it. The fields do not depend on each other, so the order of the checks only decides which
 * error is reported when several are bad.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

import gov.velvetro.controls.base.util.Property;

/**
 * Immutable object
 */
public class ModelTrimData {
    public final Property property;
    public final int length;
    public final int offset;
    public final double limit;
    public final Orientation orientation;

    public ModelTrimData(
            Property property,
            int length,
            int offset,
            double limit,
            Orientation orientation
    ) {
        this.property = property;
        this.length = length;
        this.offset = offset;
        this.limit = limit;
        this.orientation = orientation;
    }

    /**
     * The default limit is 0.0 and the default orientation is HOR. A parsed limit of 0.0 would be
     * rejected for position and intensity records but is valid here.
     */
    public ModelTrimData() {
        this(
                Property.Constants.PRNULL,
                0,      // length
                0,      // offset
                0.0,    // limit
                Orientation.Constants.HOR
        );
    }

    /**
     * The defaults object is read only for fields whose string is empty, and values taken from it
     * are not revalidated.
     */
    public ModelTrimData(
            String property,
            String length,
            String offset,
            String limit,
            String orientation,
            ModelTrimData defaults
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

            // PRBSTS is rejected here, unlike in the aux record.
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

            // Zero is accepted; only negative lengths fail, for example "-2".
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
                // The trim limit gets no sign or range check, so "0" and negative values such as
                // "-2" are accepted.
                this.limit = Double.parseDouble(limit);
            } catch (NumberFormatException e) {
                throw new ModelParseException("Unable to parse limit: " + limit, e);
            }
        }

        // setting orientation
        if ("".equals(orientation)) {
            this.orientation = defaults.orientation;
        } else {
            try {
                // Only the first character matters, compared without regard to case, so "v" and
                // "Vert" are looked up with the key "V".
                this.orientation = Orientation.getOrientation(orientation);
            } catch (IllegalArgumentException e) {
                throw new ModelParseException("Unknown orientation: " + orientation, e);
            }
        }
    }

    /**
     * Compares all five fields, with property and orientation by identity and the limit with !=.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ModelTrimData)) {
            return false;
        }
        ModelTrimData comp = (ModelTrimData) obj;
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
        if (this.orientation != comp.orientation) {
            return false;
        }
        return true;
    }
}
