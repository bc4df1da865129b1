package gov.velvetro.controls.acnet.scaling;

/**
 * Types of interpolation function
 */
enum InterpolationType {
    /**
     * The value of the derived property is found by linear interpolation
     * among the reference curve points that bracket the primary readback
     * property's value.
     */
    INTERPOLATE_LINEAR,
    /**
     * The value of the derived property is found by exponential interpolation
     * among the reference curve points that bracket the primary readback
     * property's value.
     */
    INTERPOLATE_EXP
}
