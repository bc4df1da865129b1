/*
 * Watches the "v:monitr" device for state changes and writes every one it receives to the admin
 * log. The constructor registers a state event with the data item, and start() begins delivery
 * from the accelerator source.
 */
package gov.velvetro.controls.webapps.monitor;

import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;

/* This class listens for state changes of the "v:monitr" device
 * and logs when a state indicating a deletion arrives.
 */
public class StateListener implements DataEventObserver, AcnetErrorCallback
{
	EventDataItem edi = new EventDataItem();
	
	public StateListener()
	{	
		// Registers this object as both the observer and the error callback; no updates arrive
		// until start() is called.
		StateEvent se = new StateEvent("v:monitr", (byte)4);
		edi.add( se, this, this, this );
	}
	
	public void acnetError(Object source, int error)
	{
		Utilities.logItAdmin("IN mode Listener acnet error");
	}

	public void start()
	{
		edi.startObserving(new AcceleratorSource(), 0L);	
	}
	
	public void update(DataEvent ds, DataEvent de)
	{
		// Events of any type other than StateEvent are ignored.
		if (!(de instanceof StateEvent))
			return;
		StateEvent sgl = (StateEvent)de;
		
		
		int state = sgl.state();
		if (state == 4) {
			// state 4 marks something deleted
			Utilities.logItAdmin("State indicates something deleted.  Interface needs to do something");
			
		} else {
			Utilities.logItAdmin("Else, don't have to do anything with '" + state + "' value");
		}
	}
}
