package gov.velvetro.controls.applications.TimeLineGenerator;

import java.util.Vector;

/**
 * This class holds a module: its elements and its fixed and tunable rules.
 *
 */
public class
ModuleDisplay
{
    /** Collection of elements (represented by their UI counterparts) included into module. */
    private Vector<ElementDisplay> element  = null;

    /** Collection of fixed rules that are represented in terms of the UI counterparts. */
    private Vector<Object> fixedRule      = null;

    /** Collection of tunable rules that are represented in terms of the UI counterparts. */
    private Vector<Object> tunableRule    = null;

    /**
     * Basic constructor for the ModuleDisplay class. It accepts three vectors: the elements,
     * the fixed rules and the tunable rules.
     *
     * @param element the vector of UI P/C rule elements
     * @param fixedRule fixed rules vector
     * @param tunableRule tunable rules vector
     * @see Vector
     * @see ElementDisplay
     * @see RuleDisplay
     */
    public ModuleDisplay(Vector<ElementDisplay> element, Vector<Object> fixedRule, Vector<Object> tunableRule)
    {
        // The vectors are kept as given, not copied, so changes made through the getters act on
        // the caller's vectors.
        this.element   = element;
        this.fixedRule = fixedRule;
        this.tunableRule = tunableRule;
    }

    /**
     * This is inspector method -- it returns P/C elements 
     *
     * @return P/C rule vector
     */
    public Vector<ElementDisplay> getElement()
    {
        return element;
    }

    /**
     * This is inspector method -- it returns fixed rules.
     *
     * @return the fixed rules vector
     */
    public Vector<Object> getFixed() 
    {
        return fixedRule;
    }

    /**
     * This is inspector method -- it returns tunable rules 
     *
     * @return tunable rules vector
     */
    public Vector<Object> getTunable() 
    {
        return tunableRule;
    }

    /**
     * Adds or replaces fixed rule (according the specified index) inside the fixed rules container.
     *
     * @param index the rule index
     * @param rule the rule to fix
     */
    public void setFixed(int index, RuleDisplay rule) 
    {
        // An existing rule with the same index is removed, and the new one is always appended at
        // the end, so replacing a rule moves it last. fixedRule must not be null.
        RuleDisplay oldRule = RuleEngine.getRule(index, fixedRule);
        if (oldRule != null) 
            fixedRule.remove(oldRule);
        fixedRule.add(rule);
    }

    /**
     * Adds or replaces tunable rule (according the specified index and tuning domain) inside the 
     * tunable rules container.
     *
     * @param index the rule index
     * @param domain the domain to use for tunable rule
     * @param rule the rule to set
     */
    public void setTunable(int index, int[] domain, RuleDisplay rule) 
    {
        // Here an old rule matches only when both the index and the domain agree. The new rule
        // always goes to the end of the list.
        RuleDisplay oldRule = RuleEngine.getRule(index, domain, tunableRule);
        if (oldRule != null) 
            tunableRule.remove(oldRule);
        tunableRule.add(rule);
    }
}
