/*
 * Base class for simulated reading and setting jobs. It keeps the requests joined with ';' for
 * toString. Its static helpers turn a parsed request into a repeat rate in milliseconds, or into
 * the normalized key that the simulation cache stores values under.
 */
package gov.velvetro.controls.service.dmq.impl2.simulation;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.impl2.AbstractJob;
import gov.velvetro.controls.service.dmq.impl2.InvalidRequestException;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DefaultEvent;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Event;
import gov.velvetro.controls.tools.drf2.PeriodicEvent;
import gov.velvetro.controls.tools.drf2.Property;

import java.util.Set;

abstract class SimulatedJob
extends AbstractJob {
	/**
	 * Both values are milliseconds: the rate used for a default event, and the delay subclasses
	 * wait before the first delivery.
	 */
	static final int DEFAULT_RATE = 500;
	static final int INIT_DELAY = 500;

	private final String sreq;

	SimulatedJob(Set<String> requests) {
		super(requests);

		// Joins in the set's iteration order; {"a","b"} gives "a;b", and an empty set gives "".
		final StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String req : requests) {
			if (first)
				first = false;
			else
				sb.append(';');
			sb.append(req);
		}
		sreq = sb.toString();
	}

	//---------------------------------------------------------------------------------------------
	//	Static helper functions
	//---------------------------------------------------------------------------------------------

	protected static long getRate(DataRequest dreq) throws JobException {
		// Only discrete requests have a rate: a default event yields 500 ms, a periodic event
		// yields its period in milliseconds, and any other event is rejected.
		if (!(dreq instanceof DiscreteRequest))
			throw new InvalidRequestException();
		Event evt = ((DiscreteRequest)dreq).getEvent();
		if (evt instanceof DefaultEvent)
			return DEFAULT_RATE;
		else if (evt instanceof PeriodicEvent)
			return ((PeriodicEvent)evt).getPeriodValue().getTimeMillis();
		else
			throw new InvalidRequestException("Invalid event");
	}

	protected static DataRequest getCacheKey(DataRequest dreq) throws JobException {
		if (!(dreq instanceof DiscreteRequest))
			throw new InvalidRequestException();
		DiscreteRequest drreq = (DiscreteRequest)dreq;
		// Keeps device, range and field but forces READING and a default event, so settings and
		// readings with any event for one device share a single cache entry.
		return new DiscreteRequest(drreq.getDevice(), Property.READING, drreq.getRange(), drreq.getField(), new DefaultEvent());
	}

	//---------------------------------------------------------------------------------------------
	//	Object overrides
	//---------------------------------------------------------------------------------------------

	@Override
	public String toString() {
		return new StringBuilder()
		.append(getClass().getSimpleName())
		.append("[")
		.append("request=")
		.append(sreq)
		.append("]")
		.toString();
	}
}
