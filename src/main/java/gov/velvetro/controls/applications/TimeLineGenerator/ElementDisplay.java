/*
 * Holds one event, one state and a rule list; the constructor rebuilds event and state from their
 * type and value and shallow-clones the vector, while the setters store what they get.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.util.Vector;

public class ElementDisplay {
	private EventDisplay event = null;
	private StateDisplay state = null;
	private Vector<Object> rule = null;
	
	public ElementDisplay(EventDisplay event, StateDisplay state, Vector<Object> rule) {
		this.event =  new EventDisplay(event.getType(), event.getValue());
		this.state =  new StateDisplay(state.getType(), state.getValue());
		this.rule =  (Vector<Object>)rule.clone();
	}
	
	public EventDisplay getEvent() {
		return event;
	}

	public StateDisplay getState() {
		return state;
	}
	
	public Vector<Object> getRule() {
		return rule;
	}
	
	public void setEvent(EventDisplay event) {
		this.event = event;
	}
	
	public void setState(StateDisplay state) {
		this.state = state;
	}
	
	/**
	 * The rule that RuleEngine.getRule finds for i, if any, is removed and the new one is appended
	 * at the end, not put in the old slot.
	 */
	public void setRule(int i, RuleDisplay rule) {
		RuleDisplay tmpRule = RuleEngine.getRule(i, this.rule);
		if (tmpRule != null) this.rule.remove(tmpRule);
		this.rule.add(rule);
	}
	
}
