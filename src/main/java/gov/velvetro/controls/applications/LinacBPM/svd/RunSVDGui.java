/*
 * Declares a public class with no fields or methods of its own.
 */
package gov.velvetro.controls.applications.LinacBPM.svd;

public class RunSVDGui {
}
