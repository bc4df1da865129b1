/*
 * Declares an empty public class with no fields or methods.
 */
package gov.velvetro.controls.applications.LinacBPM;

public class TryNotify
{
}
