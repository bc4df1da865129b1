/*
 * Holds six vectors of schedule data, desired, computed and actual, each kept separately for rules
 * and for modules. The getters return the stored vectors by reference, so every caller shares the
 * same lists.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.util.Vector;

public class TimelineDisplay
{
	
	private Vector<Object> desiredRule=null;
	private Vector<Object> desiredModule=null;
	private Vector<Object> computedRule=null;
	private Vector<Object> computedModule=null;
	private Vector<Object> actualRule=null;
	private Vector<Object> actualModule=null;

/**
 * The parameters put the three rule vectors before the three module vectors, unlike the field
 * order, so callers must pass them in this order.
 */
public TimelineDisplay(Vector<Object> desiredRule, Vector<Object> computedRule, Vector<Object> actualRule, Vector<Object> desiredModule,
			Vector<Object> computedModule, Vector<Object> actualModule)
	{
		this.desiredRule=desiredRule;
		this.computedRule=computedRule;
		this.actualRule=actualRule;
		this.desiredModule=desiredModule;
		this.computedModule=computedModule;
		this.actualModule=actualModule;
	}
	
	public Vector<Object> getDesiredRule()
	{
		return desiredRule;
	}

	public Vector<Object> getDesiredModule()
	{
		return desiredModule;
	}

	public Vector<Object> getComputedRule()
	{
		return computedRule;
	}

	public Vector<Object> getComputedModule()
	{
		return computedModule;
	}

	public Vector<Object> getActualRule()
	{
		return actualRule;
	}

	public Vector<Object> getActualModule()
	{
		return actualModule;
	}

	/**
	 * Empties the shared vectors in place, so every holder of a returned vector sees them empty; a
	 * null vector makes this throw a NullPointerException.
	 */
	public void clear()
	{
		desiredRule.clear();
		desiredModule.clear();
		computedRule.clear();
		computedModule.clear();
		actualRule.clear();
		actualModule.clear();
	}
}
