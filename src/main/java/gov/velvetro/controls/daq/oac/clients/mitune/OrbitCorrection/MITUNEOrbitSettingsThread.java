/*
 * Declares an empty class with no fields or methods.
 */
package gov.velvetro.controls.daq.oac.clients.mitune.OrbitCorrection;

public class MITUNEOrbitSettingsThread {

}
