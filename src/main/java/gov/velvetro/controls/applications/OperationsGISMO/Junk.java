/*
 * Declares an empty class with no members or behavior.
 */
package gov.velvetro.controls.applications.OperationsGISMO;

public class Junk
{
}
