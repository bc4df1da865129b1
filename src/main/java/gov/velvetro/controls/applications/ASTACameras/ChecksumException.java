/*
 * Checked exception type that adds nothing to what Exception provides.
 */
package gov.velvetro.controls.applications.ASTACameras;

public class ChecksumException extends Exception 
{
}
