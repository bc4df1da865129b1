/*
 * Declares an empty class with no fields or methods.
 */
package gov.velvetro.controls.applications.pip2mps;

public class SettingManager {
}
