package gov.velvetro.controls.applications.autotune;

/**
 * ServerAlertServletListener instances are notified when a ServerAlert
 * object is received from the server.
 */
public interface ServerAlertServletListener extends ServletListener {
	
}
