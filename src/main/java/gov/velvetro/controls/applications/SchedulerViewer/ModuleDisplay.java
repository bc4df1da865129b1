/*
 * Groups a module's element list with its fixed and tunable rule vectors. It keeps the caller's
 * vectors by reference, so the setters change the caller's vectors too. Each setter removes the
 * rule that RuleEngine.getRule finds, then appends the new one.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.util.Vector;

//  ModuleDisplay.java - Class to Store Module Display Information
//  ================
public class ModuleDisplay {
	private Vector<ElementDisplay> element   = null;
	private Vector<Object>         fixedRule = null;
	private Vector<Object>         tunableRule = null;

	public ModuleDisplay(Vector<ElementDisplay> el, Vector<Object> fr, Vector<Object> tr) {
		element       = el;
		fixedRule     = fr;
		tunableRule   = tr;
	}

	public Vector<ElementDisplay> getElement()   { return element; }
	public Vector<Object>         getFixed()     { return fixedRule; }
	public Vector<Object>         getTunable()   { return tunableRule; }

	public void setFixed(int ep, RuleDisplay res) {
		RuleDisplay flxRes = RuleEngine.getRule(ep,fixedRule);
		if (flxRes != null) fixedRule.remove(flxRes);
		fixedRule.add(res);
	}

	public void setTunable(int ep, int[] eps, RuleDisplay res) {
		// Tunable rules are looked up by ep together with eps, whereas fixed rules use ep alone.
		RuleDisplay tunRes = RuleEngine.getRule(ep,eps,tunableRule);
		if (tunRes != null) tunableRule.remove(tunRes);
		tunableRule.add(res);
	}
}
