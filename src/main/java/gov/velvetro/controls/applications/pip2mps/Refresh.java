/*
 * Declares three callbacks with no result: one without arguments and two that take a message
 * string.
 */
package gov.velvetro.controls.applications.pip2mps;

public interface Refresh {
	public void refresh();
	public void status(String message);
	public void popup(String message);
}
