/*
 * Holds nine immutable settings for one position record, among them tolerance, inner tolerance,
 * limit, convergence and orientation. A record is built from typed values, from fixed defaults, or
 * by parsing strings against a defaults record. When parsing, an empty string takes the default
 * and any other text is parsed and range-checked. The one cross-field rule is that inner tolerance
 * may not exceed tolerance. A blank inner tolerance is copied from the tolerance just resolved
 * rather than from the defaults, so the order of the parsing blocks matters.
 */
package gov.velvetro.controls.applications.autotune.edit.model;

import gov.velvetro.controls.base.util.Property;

/**
 * Immutable object
 */
public class ModelPositionData {
    public final Property property;
    public final int length;
    public final int offset;
    public final double nominal;
    public final double tolerance;
    public final double innerTol;
    public final double limit;
    public final double convergence;
    public final Orientation orientation;

    public ModelPositionData(
            Property property,
            int length,
            int offset,
            double nominal,
            double tolerance,
            double innerTol,
            double limit,
            double convergence,
            Orientation orientation
    ) {
        this.property = property;
        this.length = length;
        this.offset = offset;
        this.nominal = nominal;
        this.tolerance = tolerance;
        this.innerTol = innerTol;
        this.limit = limit;
        this.convergence = convergence;
        this.orientation = orientation;
    }

    /**
     * These defaults meet every rule the string constructor checks: an inner tolerance of 1.0 does
     * not exceed the tolerance of 1.0, the limit of 5.0 is positive, and a convergence of 0.8 lies
     * in [0,1].
     */
    public ModelPositionData() {
        this(
                Property.Constants.PRNULL,
                0,          // length
                0,          // offset
                0.0,        // nominal
                1.0,        // tolerance
                1.0,        // innerTol
                5.0,        // limit
                0.8,        // convergence
                Orientation.Constants.HOR
        );
    }

    /**
     * The checks apply only to strings that were parsed; values taken from defaults are used as
     * they are. Tolerance must be resolved before innerTol because innerTol both copies it and is
     * compared against it.
     */
    public ModelPositionData(
            String property,
            String length,
            String offset,
            String nominal,
            String tolerance,
            String innerTol,
            String limit,
            String convergence,
            String orientation,
            ModelPositionData defaults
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

        // setting nominal
        if ("".equals(nominal)) {
            // Nominal gets no range check, so any double, negative or zero, is accepted.
            this.nominal = defaults.nominal;
        } else {
            try {
                this.nominal = Double.parseDouble(nominal);
            } catch (NumberFormatException e) {
                throw new ModelParseException("Unable to parse nominal: " + nominal, e);
            }
        }

        // setting tolerance
        if ("".equals(tolerance)) {
            this.tolerance = defaults.tolerance;
        } else {
            try {
                this.tolerance = Double.parseDouble(tolerance);
            } catch (NumberFormatException e) {
                throw new ModelParseException("Unable to parse tolerance: " + tolerance, e);
            }

            // Zero is a valid tolerance; only negative values fail.
            if (this.tolerance < 0) {
                throw new ModelParseException("Tolerance must be non-negative: " + this.tolerance);
            }
        }

        // setting innerTolerance
        if ("".equals(innerTol)) {
            // The inner tolerance copies the resolved tolerance, not defaults.innerTol. For
            // example, tolerance "2.5" with innerTol "" gives an innerTol of 2.5 even when
            // defaults.innerTol is 1.0.
            this.innerTol = this.tolerance;
        } else {
            try {
                this.innerTol = Double.parseDouble(innerTol);
            } catch (NumberFormatException e) {
                throw new ModelParseException("Unable to parse tolerance: " + innerTol, e);
            }

            if (this.innerTol < 0) {
                throw new ModelParseException("Inner tolerance must be non-negative: " + this.innerTol);
            }

            // Compared with the resolved tolerance, which may come from defaults. For example,
            // tolerance "" with a default of 1.0 and innerTol "1.5" fails, while innerTol "1.0"
            // passes because equality is allowed.
            if (this.innerTol > this.tolerance) {
                throw new ModelParseException("Inner tolerance cannot be greater than tolerance: " + this.innerTol);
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

            // The limit must be strictly positive, so "0" and "-1" both fail.
            if (this.limit <= 0) {
                throw new ModelParseException("Limit must be positive: " + this.limit);
            }
        }

        // setting convergence
        if ("".equals(convergence)) {
            this.convergence = defaults.convergence;
        } else {
            try {
                this.convergence = Double.parseDouble(convergence);
            } catch (NumberFormatException e) {
                throw new ModelParseException("Unable to parse convergence: " + convergence, e);
            }

            // Both ends are inclusive, so "0" and "1" pass and "1.01" fails.
            if (this.convergence < 0 || this.convergence > 1) {
                throw new ModelParseException("Convergence must be in the range [0,1]: " + this.convergence);
            }
        }

        // setting orientation
        if ("".equals(orientation)) {
            this.orientation = defaults.orientation;
        } else {
            try {
                // getOrientation reads only the first character and uppercases it, so "h" and
                // "Horizontal" are both looked up with the key "H".
                this.orientation = Orientation.getOrientation(orientation);
            } catch (IllegalArgumentException e) {
                throw new ModelParseException("Unknown orientation: " + orientation, e);
            }
        }
    }

    /**
     * Compares all nine fields, with property and orientation by identity and the doubles with !=.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ModelPositionData)) {
            return false;
        }
        final ModelPositionData comp = (ModelPositionData) obj;
        if (this.property != comp.property) {
            return false;
        }
        if (this.length != comp.length) {
            return false;
        }
        if (this.offset != comp.offset) {
            return false;
        }
        if (this.nominal != comp.nominal) {
            return false;
        }
        if (this.tolerance != comp.tolerance) {
            return false;
        }
        if (this.innerTol != comp.innerTol) {
            return false;
        }
        if (this.limit != comp.limit) {
            return false;
        }
        if (this.convergence != comp.convergence) {
            return false;
        }
        if (this.orientation != comp.orientation) {
            return false;
        }
        return true;
    }
}
