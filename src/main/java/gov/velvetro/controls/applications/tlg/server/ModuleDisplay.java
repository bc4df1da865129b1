/*
 * Groups a module's elements with its fixed and tunable rule lists and an optional inner timeline.
 * The lists are kept by reference and setFixed and setTunable add to them in place, so those lists
 * must be non-null and modifiable.
 */
package gov.velvetro.controls.applications.tlg.server;

import gov.velvetro.controls.applications.TimeLineGenerator.RuleDisplay;
import java.util.List;

public class ModuleDisplay {

    private boolean isInner = false;
    private TimelineDisplay inner;
    private List<ElementDisplay> element = null;
    private List<RuleDisplay> fixedRule = null;
    private List<RuleDisplay> tunableRule = null;

    public ModuleDisplay(List<ElementDisplay> element, List<RuleDisplay> fixedRule, List<RuleDisplay> tunableRule) {
        this.element = element;
        this.fixedRule = fixedRule;
        this.tunableRule = tunableRule;
    }

    public List<ElementDisplay> getElement() {
        return element;
    }

    public List<RuleDisplay> getFixed() {
        return fixedRule;
    }

    public List<RuleDisplay> getTunable() {
        return tunableRule;
    }

    public void setFixed(int ruleType, RuleDisplay ru) {
        RuleDisplay findRule = RuleEngine.getRule(ruleType, fixedRule);
        if(findRule != null) fixedRule.remove(findRule);
        fixedRule.add(ru);
    }

    /**
     * Unlike setFixed, the existing rule is looked up with the int array as well as the type; the
     * replacement does not take the old rule's position but is appended at the end.
     */
    public void setTunable(int ruleType, int[] is, RuleDisplay ru) {
        RuleDisplay findRule = RuleEngine.getRule(ruleType, is, tunableRule);
        if(findRule != null) tunableRule.remove(findRule);
        tunableRule.add(ru);
    }

    public boolean isInner() {
        return isInner;
    }

    public TimelineDisplay getInner() {
        return inner;
    }

    /**
     * Sets isInner together with inner so the two never disagree; passing null clears both.
     */
    public void setInner(TimelineDisplay inner) {
        this.inner = inner;
        this.isInner = inner != null;
    }
}
