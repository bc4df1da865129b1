/*
 * Component exposing text info plus a listener to notify when it changes.
 */
package gov.velvetro.controls.applications.syndi.runtime;

public interface InteractiveComponent {
	void setInteractiveListener(InteractiveListener listener);
	String getTextInfo();
}
