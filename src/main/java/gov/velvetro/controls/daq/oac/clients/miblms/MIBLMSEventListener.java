/*
 * Receives an observed event together with the event that triggered it.
 */
package gov.velvetro.controls.daq.oac.clients.miblms;

import gov.velvetro.controls.daq.events.DataEvent;

import java.util.EventListener;

interface MIBLMSEventListener extends EventListener {
	abstract void handleEvent(DataEvent event, DataEvent triggerEvent);	
}
