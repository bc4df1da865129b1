/*
 * Declares an empty public type with no fields or methods.
 */
package gov.velvetro.controls.daq.oac.clients.linbpm;

public class LinBPM {
}
