/*
 * Holds one timeline element as an event, a state and a rule list, where setRule keeps one rule
 * per type by removing the match RuleEngine.getRule finds before appending the new rule at the
 * end.
 */
package gov.velvetro.controls.applications.tlg.server;

import gov.velvetro.controls.applications.TimeLineGenerator.RuleDisplay;
import java.util.List;

public class ElementDisplay {

    private EventDisplay event = null;
    private StateDisplay state = null;
    private List<RuleDisplay> rule = null;

    /**
     * Event and state are rebuilt from their type and value, so neither may be null, while the
     * rule list is shared with the caller and changed in place by setRule.
     */
    public ElementDisplay(EventDisplay event, StateDisplay state, List<RuleDisplay> rule) {
        this.event = new EventDisplay(event.getType(), event.getValue());
        this.state = new StateDisplay(state.getType(), state.getValue());
        this.rule = rule;
    }

    public EventDisplay getEvent() {
        return event;
    }

    public StateDisplay getState() {
        return state;
    }

    public List<RuleDisplay> getRule() {
        return rule;
    }

    public void setEvent(EventDisplay ev) {
        this.event = ev;
    }

    public void setState(StateDisplay st) {
        this.state = st;
    }

    public void setRule(int ruleType, RuleDisplay ru) {
        RuleDisplay findRule = RuleEngine.getRule(ruleType, rule);
        if(findRule != null) rule.remove(findRule);
        rule.add(ru);
    }

}
