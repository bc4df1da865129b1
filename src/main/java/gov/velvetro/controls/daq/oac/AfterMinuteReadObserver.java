/*
 * Observer contract with one callback that takes the client data and returns nothing.
 */
package gov.velvetro.controls.daq.oac;

public interface AfterMinuteReadObserver extends ClientDataObserver{
	public void afterMinuteRead(OpenAccessClientData clientData);
}
