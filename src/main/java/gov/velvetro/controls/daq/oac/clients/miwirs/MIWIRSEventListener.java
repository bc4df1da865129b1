/*
 * Callback contract for objects that receive both data-event arguments from
 * MIWIRSEventCallback.update.
 */
package gov.velvetro.controls.daq.oac.clients.miwirs;

import gov.velvetro.controls.daq.events.DataEvent;

import java.util.EventListener;

public interface MIWIRSEventListener extends EventListener {
	public void handleEvent(DataEvent obj, DataEvent args);
}
