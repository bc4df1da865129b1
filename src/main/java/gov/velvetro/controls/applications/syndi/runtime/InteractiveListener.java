/*
 * Callback receiving an interactive component's updated text info as a string.
 */
package gov.velvetro.controls.applications.syndi.runtime;

public interface InteractiveListener {
	public void textInfoChanged(String text);
}
