/*
 * The two directions a pin can have: input or output.
 */
package gov.velvetro.controls.applications.syndi.builder.element.pin;

public enum PinType {
    INPUT,
    OUTPUT
}
