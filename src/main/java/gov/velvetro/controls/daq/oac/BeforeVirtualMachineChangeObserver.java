/*
 * Observer callback given a state event, client data, and the old and new state codes; returns an
 * int.
 */
package gov.velvetro.controls.daq.oac;

import gov.velvetro.controls.daq.events.StateEvent;

public interface BeforeVirtualMachineChangeObserver extends ClientDataObserver
{
	public int beforeVirtualMachineChange( StateEvent stateEvent, OpenAccessClientData oacData, int oldState, int newState );
}
