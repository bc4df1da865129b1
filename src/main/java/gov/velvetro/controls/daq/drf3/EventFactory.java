/*
 * Converts a DRF3 event into a data acquisition event by testing its type in turn, returning at
 * the first match. State events are rebuilt by formatting an event string and parsing it with the
 * shared parser. Any other event type ends in IllegalArgumentException.
 */
package gov.velvetro.controls.daq.drf3;

import java.text.ParseException;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventFactory;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.NeverEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.tools.drf3.ClockEvent;
import gov.velvetro.controls.tools.drf3.DefaultEvent;
import gov.velvetro.controls.tools.drf3.Event;
import gov.velvetro.controls.tools.drf3.ImmediateEvent;
import gov.velvetro.controls.tools.drf3.PeriodicEvent;
import gov.velvetro.controls.tools.drf3.StateEvent;
import gov.velvetro.controls.tools.drf3.ClockType;

/**
 * The data acquisition event of a DRF3 event: a clock event (hardware, software, or either with
 * substitution), a periodic event, a state event, never, or once immediately (also for the default
 * event).
 */
public class EventFactory {

	private EventFactory() {}

	/**
	 * @throws IllegalArgumentException for an event with no data acquisition event
	 */
	public static DataEvent createEvent(Event event) {
		if (event == null) {
			throw new NullPointerException();
		}
		if (event instanceof ClockEvent) {
			ClockEvent ce = (ClockEvent) event;
			ClockType type = ce.getClockType();
			// SOFTWARE maps to software delivery without substitution, HARDWARE to hardware only,
			// and EITHER to hardware with substitution, the "e" form of the event string.
			return new gov.velvetro.controls.daq.events.ClockEvent(ce.getEventNumber(), type != ClockType.SOFTWARE,
					ce.getDelay(), type == ClockType.EITHER);
		}
		if (event instanceof PeriodicEvent) {
			PeriodicEvent pe = (PeriodicEvent) event;
			return new DeltaTimeEvent(pe.getPeriod(), pe.isImmediate());
		}
		if (event instanceof StateEvent) {
			StateEvent se = (StateEvent) event;
			// A state event without a device name falls back to its device index; the parser reads
			// a device starting with a digit as an index.
			String device = se.getDevice() != null ? se.getDevice() : Integer.toString(se.getDeviceIndex());
			try {
				// For example, device "V:PING", value 0, delay 0 and expression "*" give
				// "s,V:PING,0,0,*"; bad numbers also arrive here as ParseException.
				return DataEventFactory.stringToEvent("s," + device + "," + se.getValue() + "," + se.getDelay() + ","
						+ se.getExpression());
			} catch (ParseException e) {
				throw new IllegalArgumentException("Unsupported state event: " + event, e);
			}
		}
		// The name is fully qualified because the imported NeverEvent is the data acquisition
		// class it is mapped to.
		if (event instanceof gov.velvetro.controls.tools.drf3.NeverEvent) {
			return new NeverEvent();
		}
		if (event instanceof ImmediateEvent || event instanceof DefaultEvent) {
			return new OnceImmediateEvent();
		}
		throw new IllegalArgumentException("Unsupported event: " + event);
	}
}
