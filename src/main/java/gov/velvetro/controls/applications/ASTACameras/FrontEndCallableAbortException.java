/*
 * Checked exception that FrontEndCallable's set wrappers throw when an abort has been requested.
 */
package gov.velvetro.controls.applications.ASTACameras;

public class FrontEndCallableAbortException extends Exception {
	
}
