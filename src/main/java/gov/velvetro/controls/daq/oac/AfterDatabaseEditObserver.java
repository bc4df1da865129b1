/*
 * Observer contract with one callback that takes the client data and returns an int.
 */
package gov.velvetro.controls.daq.oac;

public interface AfterDatabaseEditObserver extends ClientDataObserver{
	public int afterDatabaseEdit(OpenAccessClientData clientData);
}
