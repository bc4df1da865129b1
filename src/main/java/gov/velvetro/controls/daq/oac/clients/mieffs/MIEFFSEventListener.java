/*
 * Package-private contract through which MIEFFSEventCallback passes each observed event
 * notification to its handlers.
 */
package gov.velvetro.controls.daq.oac.clients.mieffs;

import gov.velvetro.controls.daq.events.DataEvent;

import java.util.EventListener;

interface MIEFFSEventListener extends EventListener {
	public void handleEvent(DataEvent firedEvent, DataEvent thisEvent);

}
