/*
 * Registers itself on a V:PING StateEvent when constructed and prints each update with
 * getDateDelay's value and the current time.
 */
package gov.velvetro.controls.daq.events;

import java.util.Date;

class TestStateEvent implements DataEventObserver {

    TestStateEvent() {
	StateEvent ste = new StateEvent("V:PING", 0, 10000L, (byte) 4);
	ste.addObserver(this);
    }

    public void update(DataEvent userEvent, DataEvent currentEvent) {
	System.out.println("StateEvent, userEvent: " + userEvent + 
			   ", currentEvent: " + currentEvent + ", at: " + 
			   currentEvent.getDateDelay(userEvent) + ", now: " +
			   new Date());
    }
}
