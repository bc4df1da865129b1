/*
 * Implemented by elements that can be rotated through one argument-free call.
 */
package gov.velvetro.controls.applications.syndi.builder.element;

public interface Rotatable {
	public void rotate();
}
