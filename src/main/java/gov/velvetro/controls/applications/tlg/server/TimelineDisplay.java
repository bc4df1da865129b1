/*
 * Holds six lists for a timeline view: rule entries and module entries for each of the desired,
 * computed and actual states, exactly as the caller passed them.
 */
package gov.velvetro.controls.applications.tlg.server;

import gov.velvetro.controls.applications.TimeLineGenerator.RuleDisplay;
import java.util.List;

public class TimelineDisplay{
	private List<RuleDisplay> desiredRule= null;
	private List<ModuleDisplay> desiredModule= null;

	private List<RuleDisplay> computedRule= null;
	private List<ModuleDisplay> computedModule= null;

	private List<RuleDisplay> actualRule= null;
	private List<ModuleDisplay> actualModule= null;
	
	public TimelineDisplay(List<RuleDisplay> inDesiredRule, List<RuleDisplay> inComputedRule, List<RuleDisplay> inActualRule,
										List<ModuleDisplay> inDesiredModule, List<ModuleDisplay> inComputedModule, List<ModuleDisplay> inActualModule){
		desiredRule = inDesiredRule;
		computedRule = inComputedRule;
		actualRule = inActualRule;

		desiredModule = inDesiredModule;
		computedModule = inComputedModule;
		actualModule = inActualModule;
	}
	/**
	 * Getters return the stored lists themselves, so changes made by a caller show here, and
	 * clear() empties the lists callers hold.
	 */
	public List<RuleDisplay> getDesiredRule(){
		return desiredRule;
	}
	public List<ModuleDisplay> getDesiredModule(){
		return desiredModule;
	}
	public List<RuleDisplay> getComputedRule(){
		return computedRule;
	}
	public List<ModuleDisplay> getComputedModule(){
		return computedModule;
	}
	public List<RuleDisplay> getActualRule(){
		return actualRule;
	}
	public List<ModuleDisplay> getActualModule(){
		return actualModule;
	}
	/**
	 * Empties all six lists in place. A null list makes this throw NullPointerException, and the
	 * lists before it stay cleared.
	 */
	public void clear(){
		desiredRule.clear();
		desiredModule.clear();

		computedRule.clear();
		computedModule.clear();

		actualRule.clear();
		actualModule.clear();
	}
}
