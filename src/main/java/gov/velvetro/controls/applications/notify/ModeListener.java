/*
 * Watches the V:NOTIFY state device and passes each new state value to the shared DDisplay. The
 * constructor registers this object with an EventDataItem for that state event, and start begins
 * observing it from an accelerator source, after which readings arrive in update. Non-state events
 * and values outside 1 to 6 are dropped. The first reading calls setInitialDisplay, and later
 * readings call updateDisplay.
 */
package gov.velvetro.controls.applications.notify;

import gov.velvetro.controls.daq.callback.AcnetErrorCallback;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.daq.items.EventDataItem;

public class ModeListener implements DataEventObserver, AcnetErrorCallback {
	EventDataItem   edi = new EventDataItem();
	public ModeListener() {
		StateEvent when = new StateEvent("V:NOTIFY", (byte) 4);

		edi.add(when, this, this, this);
	}
	
	
	/**
	 * Errors are only printed; the display is not told.
	 */
	public void acnetError(Object event, int errno) {
		System.out.println("IN mode Listener acnet error");
	}
	
	public void start() {
		DataSource from = new AcceleratorSource();
		edi.startObserving(from, 0L);	
	}

	public void update(DataEvent oldEvent, DataEvent newEvent) {
		if (Utilities.debug) System.out.println("In ModeListener update");
		int state = 0;

		if (!(newEvent instanceof StateEvent)) {
			System.out.println("In update for display and don't have a state event");
			return;
		}

		state = ((StateEvent)newEvent).state();


		if (Utilities.debug) System.out.println("What is my state value '" + state + "'");

		if (state < 1  || state > 6) return;


		{
			if (Utilities.debug) System.out.println("IN update state value is '" + state + "'");
			// If no display exists yet, the value is dropped, including an initial reading, so
			// setInitialDisplay is not called for it.
			if (DDisplay.sharedInstance() != null ) {

				if (((StateEvent)newEvent).initialReading()) {
					DDisplay.sharedInstance().setInitialDisplay(state);
				}
				else {
					DDisplay.sharedInstance().updateDisplay(state);
					if (Utilities.debug) System.out.println("After update display");
				}

			}

		}

	}

}
