/*
 * Holds copies of one element's event and state, plus a shallow clone of its rule vector. Because
 * the constructor copies them, later edits through the setters do not reach the objects the caller
 * passed in.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.util.Vector;

//  ElementDisplay.java - Class to Store Element Display Information
//  ==================
public class ElementDisplay {
	private EventDisplay   event   = null;
	private StateDisplay   state   = null;
	private Vector<Object> rule    = null;

	public ElementDisplay(EventDisplay ev, StateDisplay st, Vector<Object> ru) {
		event = new EventDisplay(ev.getType(), ev.getValue());
		state = new StateDisplay(st.getType(), st.getValue());
		rule  = (Vector<Object>) ru.clone();
	}

	public EventDisplay   getEvent() { return event; }
	public StateDisplay   getState() { return state; }
	public Vector<Object> getRule() { return rule; }

	public void setEvent(EventDisplay eve) { event = eve; }
	public void setState(StateDisplay sta) { state = sta; }
	/**
	 * Replaces whatever rule RuleEngine.getRule finds for ep with res, or just appends res when
	 * none is found.
	 */
	public void setRule(int ep, RuleDisplay res) {
		RuleDisplay curRes = RuleEngine.getRule(ep,rule);
		if (curRes != null) rule.remove(curRes);
		rule.add(res);
	}
}
