/*
 * The two roles a pin can take: source or target.
 */
package gov.velvetro.controls.applications.syndi.builder.element.pin;

public enum PinRole {
    SOURCE,
    TARGET
}
