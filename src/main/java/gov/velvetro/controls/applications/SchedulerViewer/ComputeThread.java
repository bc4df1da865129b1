package gov.velvetro.controls.applications.SchedulerViewer;

import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_ATTRIBUTE_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_BUFFER_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_MODULE_NAMES_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_PLAYED_MODULE_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_PLAYED_TIMELINE_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_RESOLVED_MODULE_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_RESOLVED_TIMELINE_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_SAVED_ELEMENT_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_SAVED_MODULE_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_SAVED_TIMELINE_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_SHIFT_DIAGNOSTICS_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_TIMELINE_NAMES_S;
import gov.velvetro.controls.applications.SchedulerViewer.Compute.FE_TUNED_MODULE_S;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.framework.ApplicationManager;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Class for performing long computations outside of the display event thread.
 * Reports progress via a provided AbstractAction.
 */
public class ComputeThread extends Thread
	{
	public static final int OPERATION_REFRESH_ALL = 1;
	public static final int OPERATION_COMPUTE = 2;
	public static final int OPERATION_LOAD_TIMELINE = 3;
	
	private int operation;
	private AbstractAction action;
	private Object[] parameters;
	private Exception exception;
	
	protected boolean inProgress;
	protected boolean isWaiting;
	
	
	public ComputeThread(AbstractAction action)
		{
		this.operation = 0;
		this.action = null;
		this.parameters = null;
		this.exception = null;
		this.inProgress = false;
		this.isWaiting = false;
		// action must be set before setup, which hands it to the new Compute.
		this.action = action;
		setup();
		}
	
	
	private void setup()
		{
		this.compute = new Compute();
		this.compute.setAction(this.action);
		this.readings = new OneShotMultipleDevices((DaqUser)ApplicationManager.getDaqUser(true));
		}
	
	public int getOperation()
		{
		return this.operation;
		}
	
	public void setOperation(int operation)
		{
		this.operation = operation;
		}
	
	public Object[] getParameters()
		{
		return this.parameters;
		}
	
	public void setParameters(Object[] parameters)
		{
		this.parameters = parameters;
		}
	
	public boolean inProgress()
		{
		return this.inProgress;
		}
	
	public void setProgress()
		{
		this.inProgress = true;
		}
	
	public Exception getException()
		{
		return this.exception;
		}
	
	public boolean isWaiting()
		{
		return this.isWaiting;
		}
	
	public void setWaiting(boolean isWaiting)
		{
		this.isWaiting = isWaiting;
		}
	
	public void run()
		{
		this.inProgress = true;
		action("StartProgress");
		try
			{
			// Parameter layouts: refresh-all takes Boolean source and TimelineDisplay, compute
			// takes TimelineDisplay, and load-timeline takes Boolean source, Integer name index
			// and TimelineDisplay. An unknown operation does nothing but still reports start and
			// end.
			switch (this.operation)
				{
				case OPERATION_REFRESH_ALL:
					{
					refreshAll(((Boolean)this.parameters[0]).booleanValue());
					if (this.exception == null)
						mapFrom(((Boolean)this.parameters[0]).booleanValue(),
							(TimelineDisplay)this.parameters[1]);
					break;
					}
				case OPERATION_COMPUTE:
					{
					compute((TimelineDisplay)this.parameters[0]);
					break;
					}
				case OPERATION_LOAD_TIMELINE:
					{
					((TimelineDisplay)this.parameters[2]).clear();
					setup(((Boolean)this.parameters[0]).booleanValue(),
						((Integer)this.parameters[1]).intValue(),
						(TimelineDisplay)this.parameters[2]);
					break;
					}
				}
			}
		catch (Exception e)
			{
			// Failures are kept for getException rather than rethrown, so EndProgress is still
			// sent.
			this.exception = e;
			}
		this.inProgress = false;
		action("EndProgress");
		}
	
	
	private void action(String message)
		{
		// The message travels as the event source, not the command, which is always empty.
		this.action.actionPerformed(new ActionEvent(message, 0, ""));
		}
	
	
	/**
	 * Compute engine used for scheduling.
	 */
	public Compute getCompute()
		{
		return compute;
		}
	
	public void setCompute(Compute compute)
		{
		this.compute = compute;
		}
	
	
	/**
	 * Utility class for obtaining device readings from the frontend.
	 */
	private OneShotMultipleDevices readings = null;
	
	private Compute compute = null;
	
	
	private boolean isTestFe = true;
	
	public boolean getFe()
		{
		return isTestFe;
		}
	
	public void setFe(boolean isTestFe)
		{
		this.isTestFe = isTestFe;
		}
	
	
	/*---------------------------------------------------------------------------------------------
	 * Compute functions.
	 *-------------------------------------------------------------------------------------------*/
	/**
	 * Performs scheduling based on the specified display panel parameters. 
	 * 
	 * @param panel Panel containing display panel parameters.
	 */
	public void compute(TimelineDisplay panel) throws Exception
		{
		try
			{
			setup(panel);
			this.compute.compute();
			// The computed and actual lists are appended to by the mapping below, so they must be
			// emptied first.
			panel.getComputedRule().clear();
			panel.getComputedModule().clear();
			panel.getActualRule().clear();
			panel.getActualModule().clear();
			mapFrom(this.compute.gTestedBuffer.outer, panel);
			// Copies this panel's computed results into its own actual lists.
			mapActual(panel, panel);
			}
		catch (Exception e)
			{
			throw e;
			}
		}
	
	/**
	 * Initializes scheduler using specified parameters.
	 * 
	 * @param display Display that contains scheduling parameters.
	 */
	void setup(TimelineDisplay display)
		{
		// Results from a previous run are dropped from the outer and all 16 inner buffers so that
		// stale timelines are not mapped back.
		this.compute.gTestedBuffer.outer.resolved_timeline = null;
		this.compute.gTestedBuffer.outer.played_timeline = null;
		for (int i = 0; i < 16; i++)
			{
			this.compute.gTestedBuffer.inner[i].resolved_timeline = null;
			this.compute.gTestedBuffer.inner[i].played_timeline = null;
			}
		FE_SAVED_TIMELINE_S fe_saved_timeline_s = new FE_SAVED_TIMELINE_S();
		Vector inner = new Vector();
		mapTo(display, fe_saved_timeline_s, inner);
		// Kind 1 is the same code refreshTimelines uses for stored timelines, and kind 2 in
		// mapModules is the one refreshModules uses.
		this.compute.expand(1, fe_saved_timeline_s.id, fe_saved_timeline_s.compress());
		// Indexed by timeline id, so inner timeline ids must lie in 0..255. Each distinct inner
		// timeline takes the next of the 16 inner buffers, so a 17th distinct one overruns the
		// buffer array.
		boolean[] flag = new boolean[256];
		int isInner = 0;
		for (int i = 0; i < inner.size(); i++)
			{
			FE_SAVED_TIMELINE_S sub = (FE_SAVED_TIMELINE_S)inner.get(i);
			this.compute.expand(1, sub.id, sub.compress());
			if (!flag[sub.id])
				{
				flag[sub.id] = true;
				this.compute.gTestedBuffer.inner[isInner++].saved_timeline = sub;
				}
			}
		
		this.compute.expand(7, fe_saved_timeline_s.id, fe_saved_timeline_s.compress());
		this.compute.setup_saved_timeline((short)0, fe_saved_timeline_s.compress(),
			this.compute.gTestedBuffer.outer);
		mapModules(display);
		}
	
	/**
	 * Expands the desired modules of the display, including those of inner timelines, into the
	 * compute engine.
	 * 
	 * @param display Display holding the desired modules.
	 */
	void mapModules(TimelineDisplay display)
		{
		for (int i = 0; i < display.getDesiredModule().size(); i++)
			{
			FE_SAVED_MODULE_S fe_saved_module_s = new FE_SAVED_MODULE_S();
			if (!RuleEngine.isInner(display.getDesiredModule(), i))
				{
				mapTo((ModuleDisplay)display.getDesiredModule().get(i), fe_saved_module_s);
				compute.expand(2, fe_saved_module_s.id, fe_saved_module_s.compress());
				}
			else
				mapModules((TimelineDisplay)display.getDesiredModule().get(i));
			}
		}
	
	/**
	 * Maps the desired timeline display onto a saved timeline. Inner timelines are mapped
	 * recursively and appended to the vector.
	 * 
	 * @param display Display holding the desired timeline.
	 * @param fe_saved_timeline_s Saved timeline to fill.
	 * @param inner Vector collecting the inner saved timelines.
	 */
	void mapTo(TimelineDisplay display, FE_SAVED_TIMELINE_S fe_saved_timeline_s, Vector inner)
		{
		fe_saved_timeline_s.id = (short)RuleEngine.toInt(RuleEngine.getRule(
			129, display.getDesiredRule()).getValue());
		Compute.setString(RuleEngine.toStr(RuleEngine.getRule(128,
			display.getDesiredRule()).getValue()), fe_saved_timeline_s.name);
		fe_saved_timeline_s.Nattributes = 1;
		fe_saved_timeline_s.attribute = new FE_ATTRIBUTE_S[1];
		fe_saved_timeline_s.attribute[0] = new FE_ATTRIBUTE_S();
		// 0x101 is 257, the id mapFrom later looks up with getAttribute to read the length back.
		fe_saved_timeline_s.attribute[0].id = 0x101;
		fe_saved_timeline_s.attribute[0].source = 0x01;
		fe_saved_timeline_s.attribute[0].parameter = (short)RuleEngine.times15hz(RuleEngine
			.toDbl(RuleEngine.getRule(257, display.getDesiredRule())
				.getValue()));
		fe_saved_timeline_s.Nmodules = (short)display.getDesiredModule().size();
		for (int i = 0; i < display.getDesiredModule().size(); i++)
			{
			if (RuleEngine.isInner(display.getDesiredModule(), i))
				{
				TimelineDisplay in = (TimelineDisplay)display.getDesiredModule().get(i);
				double[] tunables = RuleEngine.getModuleTunables(in.getDesiredRule());
				fe_saved_timeline_s.module[i] = new FE_TUNED_MODULE_S();
				fe_saved_timeline_s.module[i].id = (short)RuleEngine.toInt(RuleEngine.getRule(
					129, in.getDesiredRule()).getValue());
				int len = tunables.length;
				for (int j = 0; j < in.getDesiredRule().size(); j++)
					{
					RuleDisplay rule = (RuleDisplay)in.getDesiredRule().get(j);
					// The count filter must match the filter in the fill loop below exactly. A
					// mismatch either overruns the attribute array or leaves null slots. Ids 1..7
					// come from the resolved module in mapFrom, and 130 holds computed placements,
					// so neither is sent as an extra attribute.
					len += ((rule.getId() != 130 && rule.getId() > 7)) ? 1 : 0;
					}
				fe_saved_timeline_s.module[i].Nattributes = (short)len;
				// Attribute order is fixed: tunables first with ids j + 1, then the extra rules.
				// isInner reads attribute[0], which is the id-1 tunable that mapFrom fills from
				// is_inner_timeline, so an empty tunables array makes isInner throw.
				fe_saved_timeline_s.module[i].attribute = new FE_ATTRIBUTE_S[len];
				int m = 0;
				for (int j = 0; j < tunables.length; j++)
					{
					fe_saved_timeline_s.module[i].attribute[m] = new FE_ATTRIBUTE_S();
					fe_saved_timeline_s.module[i].attribute[m].id = (short)(j + 1);
					fe_saved_timeline_s.module[i].attribute[m].source = 0x1;
					// A double cast to short goes through int and keeps only the low 16 bits, so a
					// scaled value of 40000 arrives as -25536.
					fe_saved_timeline_s.module[i].attribute[m].parameter = (short)(tunables[j]
						* RuleEngine.getRuleMult(j + 1));
					m++;
					}
				for (int j = 0; j < in.getDesiredRule().size(); j++)
					{
					RuleDisplay rule = (RuleDisplay)in.getDesiredRule().get(j);
					boolean see =
						((rule.getId() != 130 && rule.getId() > 7));
					if (see)
						{
						int id = rule.getId();
						int[] p = rule.getParameters();
						Object v = rule.getValue();
						fe_saved_timeline_s.module[i].attribute[m] = new FE_ATTRIBUTE_S();
						fe_saved_timeline_s.module[i].attribute[m].id = (short)id;
						fe_saved_timeline_s.module[i].attribute[m].source = (short)p[0];
						fe_saved_timeline_s.module[i].attribute[m].element_index = (short)p[1];
						fe_saved_timeline_s.module[i].attribute[m].subsystem_index = (short)p[2];
						fe_saved_timeline_s.module[i].attribute[m].device_index = (short)p[3];
						fe_saved_timeline_s.module[i].attribute[m].parameter = (short)(RuleEngine
							.getRuleMult(id)
							* RuleEngine.toDbl(v));
						m++;
						}
					}
				FE_SAVED_TIMELINE_S sub = new FE_SAVED_TIMELINE_S();
				// The sub is added before recursing, so the vector holds inner timelines in
				// pre-order: each one ahead of the timelines nested in it.
				inner.add(sub);
				mapTo(in, sub, inner);
				}
			else
				{
				ModuleDisplay mod = (ModuleDisplay)display.getDesiredModule().get(i);
				double[] tunables = RuleEngine.getModuleTunables(mod.getTunable());
				fe_saved_timeline_s.module[i] = new FE_TUNED_MODULE_S();
				fe_saved_timeline_s.module[i].id = (short)RuleEngine.toInt(RuleEngine.getRule(
					129, mod.getFixed()).getValue());
				int len = tunables.length;
				for (int j = 0; j < mod.getTunable().size(); j++)
					{
					RuleDisplay rule = (RuleDisplay)mod.getTunable().get(j);
					len += ((rule.getId() != 130 && rule.getId() > 7)) ? 1 : 0;
					}
				fe_saved_timeline_s.module[i].Nattributes = (short)len;
				fe_saved_timeline_s.module[i].attribute = new FE_ATTRIBUTE_S[len];
				int m = 0;
				for (int j = 0; j < tunables.length; j++)
					{
					fe_saved_timeline_s.module[i].attribute[m] = new FE_ATTRIBUTE_S();
					fe_saved_timeline_s.module[i].attribute[m].id = (short)(j + 1);
					fe_saved_timeline_s.module[i].attribute[m].source = 0x1;
					fe_saved_timeline_s.module[i].attribute[m].parameter = (short)(tunables[j]
						* RuleEngine.getRuleMult(j + 1));
					m++;
					}
				for (int j = 0; j < mod.getTunable().size(); j++)
					{
					RuleDisplay rule = (RuleDisplay)mod.getTunable().get(j);
					boolean see =
						((rule.getId() != 130 && rule.getId() > 7));
					if (see)
						{
						int id = rule.getId();
						int[] p = rule.getParameters();
						Object v = rule.getValue();
						fe_saved_timeline_s.module[i].attribute[m] = new FE_ATTRIBUTE_S();
						fe_saved_timeline_s.module[i].attribute[m].id = (short)id;
						fe_saved_timeline_s.module[i].attribute[m].source = (short)p[0];
						fe_saved_timeline_s.module[i].attribute[m].element_index = (short)p[1];
						fe_saved_timeline_s.module[i].attribute[m].subsystem_index = (short)p[2];
						fe_saved_timeline_s.module[i].attribute[m].device_index = (short)p[3];
						fe_saved_timeline_s.module[i].attribute[m].parameter = (short)(RuleEngine
							.getRuleMult(id)
							* RuleEngine.toDbl(v));
						m++;
						}
					}
				}
			}
		}
	
	/**
	 * Maps the desired module display onto a saved module.
	 * 
	 * @param display Display holding the desired module.
	 * @param fe_saved_module_s Saved module to fill.
	 */
	void mapTo(ModuleDisplay display, FE_SAVED_MODULE_S fe_saved_module_s)
		{
		fe_saved_module_s.id = (short)RuleEngine.toInt(RuleEngine.getRule(129,
			display.getFixed()).getValue());
		Compute.setString(RuleEngine.toStr(RuleEngine.getRule(128,
			display.getFixed()).getValue()), fe_saved_module_s.name);
		double[] elements = RuleEngine.getModuleElements(display.getElement());
		double[] times = RuleEngine.getModuleTimes(display.getElement());
		int nelements = 0;
		// Assumes the fixed rules hold exactly one 129 and one 128 rule, both skipped below. A
		// missing one leaves the last slot null, and a duplicate overruns the array.
		int nattributes = display.getFixed().size() - 2;
		// Elements arrive flattened in groups of 6: destination index, event, (unused here),
		// state, time, and the value sent as id 17. A trailing partial group is ignored. For
		// example, 13 values give 2 elements and 6 element attributes.
		for (int i = 0; i < elements.length / 6; i++)
			{
			nelements++;
			}
		nattributes += 3 * nelements;
		fe_saved_module_s.element = new FE_SAVED_ELEMENT_S[nelements];
		fe_saved_module_s.attribute = new FE_ATTRIBUTE_S[nattributes];
		fe_saved_module_s.Nelements = (short)nelements;
		fe_saved_module_s.Nattributes = (short)nattributes;
		int nat = 0;
		int nel = 0;
		for (int i = 0; i < elements.length / 6; i++)
			{
			int dind = (int)elements[6 * i + 0];
			int evt = (int)elements[6 * i + 1];
			int ato = (int)elements[6 * i + 3];
			int tim = RuleEngine.times15hz(elements[6 * i + 4]);
			int txt = (int)elements[6 * i + 5];
			// Runs once, so each element yields exactly three attributes and nel stays equal to i.
			for (int j = 0; j < 1; j++)
				{
				fe_saved_module_s.element[nel] = new FE_SAVED_ELEMENT_S();
				fe_saved_module_s.element[nel].destination_index = (short)dind;
				fe_saved_module_s.element[nel].event = (short)evt;
				fe_saved_module_s.element[nel].state[1] = (short)ato;
				int[] a =
					new int[]
						{ 16, 19, 17 };
				for (int k = 0; k < a.length; k++)
					{
					fe_saved_module_s.attribute[nat] = new FE_ATTRIBUTE_S();
					fe_saved_module_s.attribute[nat].id = (short)a[k];
					fe_saved_module_s.attribute[nat].element_index = (short)nel;
					fe_saved_module_s.attribute[nat].source = (0x1);
					fe_saved_module_s.attribute[nat].parameter =
						((k == 0) ? (short)(times[i] + j)
							: ((k == 1) ? (short)tim : (short)txt));
					nat++;
					}
				nel++;
				}
			}
		for (int i = 0; i < display.getFixed().size(); i++)
			{
			int[] fix =
				new int[]
					{ 129, 128 };
			RuleDisplay r = (RuleDisplay)display.getFixed().get(i);
			int id = r.getId();
			int[] p = r.getParameters();
			Object v = r.getValue();
			if (id != fix[0] && id != fix[1])
				{
				fe_saved_module_s.attribute[nat] = new FE_ATTRIBUTE_S();
				fe_saved_module_s.attribute[nat].id = (short)id;
				fe_saved_module_s.attribute[nat].element_index = (short)p[1];
				fe_saved_module_s.attribute[nat].source = (short)p[0];
				fe_saved_module_s.attribute[nat].subsystem_index = (short)p[2];
				fe_saved_module_s.attribute[nat].device_index = (short)p[3];
				fe_saved_module_s.attribute[nat].parameter = (short)(RuleEngine.getRuleMult(id)
					* RuleEngine.toDbl(v));
				nat++;
				}
			}
		}
	
	
	/*---------------------------------------------------------------------------------------------
	 * Mapping functions.
	 *-------------------------------------------------------------------------------------------*/
	/**
	 * Maps compute resolved timeline onto the display panel.
	 * 
	 * @param buffer Buffer holding the resolved and played timelines.
	 * @param display Display used for mapping rules.
	 */
	void mapFrom(FE_BUFFER_S buffer, TimelineDisplay display)
		{
		FE_RESOLVED_TIMELINE_S resolved_timeline = buffer.resolved_timeline;
		FE_PLAYED_TIMELINE_S played_timeline = buffer.played_timeline;
		// The supercycle length arrives in ticks and is shown divided by 15.0. The computed 257
		// rule carries source 2, while desired rules carry 1.
		Double d = new Double(resolved_timeline.length_of_supercycle / 15.0);
		int[] p = new int[]
			{ 2, 0, 0, 0 };
		int nmodules = resolved_timeline.Nmodules;
		display.getComputedRule().add(RuleEngine.getRule(129, display.getDesiredRule()));
		display.getComputedRule().add(RuleEngine.getRule(128, display.getDesiredRule()));
		display.getComputedRule().add(new RuleDisplay(257, p, d));
		for (int i = 0, m = 0; i < nmodules; i++)
			{
			FE_RESOLVED_MODULE_S resolved_module;
			FE_PLAYED_MODULE_S played_module;
			resolved_module = resolved_timeline.module[i];
			// played_timeline.module[m] is read before the inner/outer branch, so m must stay in
			// range even for an inner timeline that uses its own index.
			played_module = played_timeline.module[m];
			short id = resolved_module.id;
			if (resolved_module.is_inner_timeline != 0)
				{
				FE_BUFFER_S b = getInner(id);
				TimelineDisplay inner = new TimelineDisplay(new Vector(), new Vector(),
					new Vector(),
					new Vector(), new Vector(), new Vector());
				mapFrom(b.saved_timeline, inner);
				mapFrom(b, inner);
				mapFrom(resolved_module, played_timeline, m, inner);
				display.getComputedModule().add(inner);
				// Skip the played modules of every repetition of the inner timeline.
				m += Math.max(resolved_module.Ninnermodules * resolved_module.Nrepetitions, 1);
				}
			else
				{
				// A negative id marks a generated module, which comes from the compute engine
				// rather than a device read.
				boolean generated = id < 0;
				short[] data = new short[4096];
				FE_SAVED_MODULE_S fe_saved_module_s = (generated) ? (FE_SAVED_MODULE_S)compute
					.get_generated_module((short)0x1, id, (short)0, (short)0, data)
					: new FE_SAVED_MODULE_S();
				int ndevices = (generated) ? 0 : compute.read_device((short)0x2,
					resolved_module.id, data);
				int lng = (generated) ? 0 : fe_saved_module_s.expand(data, 0);
				ModuleDisplay mod = new ModuleDisplay(new Vector(), new Vector(), new Vector());
				mapFrom(fe_saved_module_s, mod);
				mapFrom(resolved_module, played_module, mod);
				display.getComputedModule().add(mod);
				m++;
				}
			}
		}
	
	/**
	 * Maps module saved information onto module display. Element attributes are added to their
	 * elements, all other attributes to the fixed rules.
	 * 
	 * @param saved_module Saved module information.
	 * @param module Module to hold saved information.
	 */
	void mapFrom(FE_SAVED_MODULE_S saved_module, ModuleDisplay module)
		{
		Integer ident = new Integer(saved_module.id);
		String name = Compute.getString(saved_module.name);
		int[] p = new int[]
			{ 1, 0, 0, 0 };
		module.getFixed().add(new RuleDisplay(129, p, ident));
		module.getFixed().add(new RuleDisplay(128, p, name));
		for (int i = 0; i < saved_module.element.length; i++)
			{
			short destination_index = saved_module.element[i].destination_index;
			short event = saved_module.element[i].event;
			short state_1 = saved_module.element[i].state[1];
			EventDisplay evt = new EventDisplay(destination_index, event);
			StateDisplay ato = new StateDisplay(destination_index, state_1);
			Vector rules = new Vector();
			ElementDisplay element = new ElementDisplay(evt, ato, rules);
			module.getElement().add(element);
			}
		for (int i = 0; i < saved_module.attribute.length; i++)
			{
			int[] a = new int[]
				{ 16, 19, 17, 20, 21 };
			short id = saved_module.attribute[i].id;
			boolean elmattr = false;
			int n = 0;
			for (int j = 0; !elmattr && j < a.length; j++)
				if (id == a[j])
					{
					elmattr = true;
					n = j;
					}
			int[] verify = new int[]
				{ 0, 1, 0, 0, 0 };
			// n stays 0 for ids outside the table, so every attribute except id 19 has negative
			// values raised to 0. Id 19 is raised to at least 1, the same floor that mapTo writes.
			int value = Math.max(saved_module.attribute[i].parameter, verify[n]);
			Double v = new Double(value / RuleEngine.getRuleMult(id));
			int[] parms = new int[]
				{ saved_module.attribute[i].source, saved_module.attribute[i].element_index,
					saved_module.attribute[i].subsystem_index,
					saved_module.attribute[i].device_index };
			RuleDisplay rule = new RuleDisplay(id, parms, v);
			if (elmattr)
				{
				// Element attributes attach by element_index, so the elements must be created
				// before this loop, and the index must be below the element count.
				ElementDisplay element = module.getElement().get(parms[1]);
				element.getRule().add(rule);
				}
			else
				module.getFixed().add(rule);
			}
		// Any of ids 16, 19 or 17 missing on an element gets a default. 0.0667 is about one tick
		// at the 15.0 divisor used for all tick conversions.
		for (int i = 0; i < saved_module.element.length; i++)
			{
			Vector r = module.getElement().get(i).getRule();
			int[] a = new int[]
				{ 16, 19, 17 };
			for (int k = 0; k < a.length; k++)
				{
				boolean have = false;
				for (int m = 0; !have && m < r.size(); m++)
					have = (a[k] == ((RuleDisplay)r.get(m)).getId()) ? true : false;
				if (!have)
					{
					int[] parms = new int[]
						{ 1, 0, 0, 0 };
					r.add(new RuleDisplay(a[k], parms, new Double(
						(k == 0) ? 0.0 : ((k == 1) ? 0.0667 : 1.0))));
					}
				}
			}
		}
	
	/**
	 * Maps compute resolved module onto module display.
	 * 
	 * @param resolved_module Resolved module.
	 * @param played_module Played module holding the placements.
	 * @param module ModuleDisplay for mapping rules.
	 */
	void mapFrom(FE_RESOLVED_MODULE_S resolved_module, FE_PLAYED_MODULE_S played_module,
		ModuleDisplay module)
		{
		for (int i = 0; i < 8; i++)
			{
			int[] a = new int[]
				{	22
					};
			int id = (i < 7)
				? 1 + i : a[i - 7];
			int[] parms = new int[]
				{ 1, 0, 0, 0 };
			// Entry order matches ids 1..7 then 22: is_inner_timeline, start_tick, delta_ticks,
			// Nplacements, type_of_placement, end_tick, coupling_index, is_selected.
			short[] s = new short[]
				{ resolved_module.is_inner_timeline, resolved_module.start_tick,
					resolved_module.delta_ticks,
					played_module.Nplacements, resolved_module.type_of_placement,
					resolved_module.end_tick, resolved_module.coupling_index,
					resolved_module.is_selected };
			Double value = new Double(s[i] / RuleEngine.getRuleMult(id));
			RuleDisplay p = new RuleDisplay(id, parms, value);
			module.getTunable().add(p);
			}
		int npi = played_module.Nplacements;
		for (int i = 0; i < npi; i++)
			{
			int id = 130;
			int[] parms = new int[]
				{ 1, i, 0, 0 };
			// Each placement becomes its own 130 rule, with the placement index as element index.
			double d = played_module.placement[i] / 15.0;
			Double value = new Double(d);
			RuleDisplay p = new RuleDisplay(id, parms, value);
			module.getTunable().add(p);
			}
		}
	
	/**
	 * Maps a resolved inner timeline module onto the computed rules of the inner timeline display.
	 * 
	 * @param resolved_module Resolved module.
	 * @param played Played timeline holding the placements.
	 * @param played_index Index of the first played module of the inner timeline.
	 * @param inner Inner timeline display for mapping rules.
	 */
	void mapFrom(FE_RESOLVED_MODULE_S resolved_module, FE_PLAYED_TIMELINE_S played,
		int played_index, TimelineDisplay inner)
		{
		// Rules.
		for (int i = 0; i < 8; i++)
			{
			int[] a = new int[]
				{	22
					};
			int id = (i < 7)
				? 1 + i : a[i - 7];
			int[] parms = new int[]
				{ 1, 0, 0, 0 };
			// Same order as the module version, except that slot 4 holds Nrepetitions instead of
			// Nplacements.
			short[] s = new short[]
				{ resolved_module.is_inner_timeline, resolved_module.start_tick,
					resolved_module.delta_ticks,
					resolved_module.Nrepetitions, resolved_module.type_of_placement,
					resolved_module.end_tick, resolved_module.coupling_index,
					resolved_module.is_selected };
			Double value = new Double(s[i] / RuleEngine.getRuleMult(id));
			RuleDisplay p = new RuleDisplay(id, parms, value);
			inner.getComputedRule().add(p);
			}
		// Find smallest start time.
		int start = -1;
		// start becomes the earliest first placement over the first repetition's inner modules,
		// skipping modules with no placements. It stays -1 if none have any.
		for (int j = 0; j < resolved_module.Ninnermodules; j++)
			start = (played.module[played_index + j].Nplacements == 0) ? start
				: ((start == -1) ? (int)played.module[played_index + j].placement[0]
					: Math.min(start, played.module[played_index + j].placement[0]));
		// Subtract off the resolved start time.
		start -= resolved_module.start_tick;
		// Find each repetition placement delta.
		
		for (int i = 0; i < resolved_module.Nrepetitions; i++)
			{
			int dt = -1;
			for (int j = 0; j < resolved_module.Ninnermodules; j++)
				{
				int k = resolved_module.Ninnermodules * i + j + played_index;
				dt =
					(played.module[k].Nplacements == 0) ? dt
						: ((dt == -1) ? (int)played.module[k].placement[0] : Math.min(dt,
							played.module[k].placement[0]));
				}
			// Offset of repetition i is its earliest first placement minus start. With start_tick
			// 10, a first-repetition minimum of 25 and a second of 85: start = 15, so repetition 0
			// gives 10 ticks and repetition 1 gives 70 ticks (4.667).
			dt -= start;
			int id = 130;
			int[] parms = new int[]
				{ 1, i, 0, 0 };
			Double value = new Double(dt / 15.0);
			RuleDisplay p = new RuleDisplay(id, parms, value);
			inner.getComputedRule().add(p);
			}
		}
	
	
	/*---------------------------------------------------------------------------------------------
	 * Refresh functions.
	 *-------------------------------------------------------------------------------------------*/
	void mapFrom(boolean fromFe, TimelineDisplay display)
		{
		refreshTimeline(fromFe, compute.gPlayingParameters.next_timeline_id);
		mapFrom(compute.gPlayingParameters.next_timeline_id,
			display);
		}
	
	/**
	 * Reads a saved timeline and maps it onto the display.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 * @param index Index of the timeline in the names table.
	 * @param display TimelineDisplay to hold timeline.
	 */
	void setup(boolean fromFe, int index, TimelineDisplay display)
		{
		// index refers to the name table after orderNames has sorted it by id.
		int id = compute.gTimelineNames[index].id;
		refreshTimeline(fromFe, id);
		mapFrom(id, display);
		}
	
	/**
	 * Reads a saved timeline and maps it onto the display.
	 * 
	 * @param id ID of timeline to set up.
	 * @param display TimelineDisplay to hold timeline.
	 */
	void mapFrom(int id, TimelineDisplay display)
		{
		// Read timeline from FE.
		FE_SAVED_TIMELINE_S fe_saved_timeline_s = new FE_SAVED_TIMELINE_S();
		short[] data = new short[4096];
		// Kind 1 reads saved timelines, and kind 2 reads saved modules.
		compute.read_device((short)1, (short)id, data);
		fe_saved_timeline_s.expand(data, 0);
		mapFrom(fe_saved_timeline_s, display);
		}
	
	/**
	 * Maps saved timeline information onto timeline display, including the attached modules and
	 * inner timelines.
	 * 
	 * @param saved_timeline Saved timeline information.
	 * @param display Timeline to hold saved information.
	 */
	void mapFrom(FE_SAVED_TIMELINE_S saved_timeline, TimelineDisplay display)
		{
		Integer ident = new Integer(saved_timeline.id);
		String name = Compute.getString(saved_timeline.name);
		Double length = new Double(getAttribute(257,
			saved_timeline.attribute) / 15.0);
		int[] p = new int[]
			{ 1, 0, 0, 0 };
		// Clearing first makes this a full replacement of the display's contents.
		display.clear();
		display.getDesiredRule().add(new RuleDisplay(129, p, ident));
		display.getDesiredRule().add(new RuleDisplay(128, p, name));
		display.getDesiredRule().add(new RuleDisplay(257, p, length));
		for (int i = 0; i < saved_timeline.Nmodules; i++)
			{
			short module_id = saved_timeline.module[i].id;
			if (isInner(saved_timeline.module[i]))
				{
				FE_SAVED_TIMELINE_S sub = new FE_SAVED_TIMELINE_S();
				short[] data = new short[4096];
				compute.read_device((short)1, module_id, data);
				sub.expand(data, 0);
				TimelineDisplay san = new TimelineDisplay(new Vector(), new Vector(), new Vector(),
					new Vector(), new Vector(), new Vector());
				mapFrom(sub, san);
				// Tuned attributes are appended after the inner timeline's own 129, 128 and 257
				// rules in the same desired list, which mapTo later reads for both id and
				// tunables.
				mapFrom(saved_timeline.module[i], san.getDesiredRule());
				TimelineDisplay inner = san;
				display.getDesiredModule().add(inner);
				}
			else
				{
				FE_SAVED_MODULE_S fe_saved_module_s = new FE_SAVED_MODULE_S();
				short[] data = new short[4096];
				compute.read_device((short)2,
					saved_timeline.module[i].id, data);
				fe_saved_module_s.expand(data, 0);
				ModuleDisplay mod = new ModuleDisplay(new Vector(), new Vector(), new Vector());
				mapFrom(fe_saved_module_s, mod);
				mapFrom(saved_timeline.module[i], mod.getTunable());
				display.getDesiredModule().add(mod);
				}
			}
		}
	
	/**
	 * Method for detecting if this module is nested within another.
	 * 
	 * @param module Module to test.
	 * 
	 * @return True if inner module, otherwise false.
	 */
	boolean isInner(FE_TUNED_MODULE_S module)
		{
		boolean is = false;
		is = module.attribute[0].parameter == 0 ? false : true;
		return is;
		}
	
	/**
	 * Gets the tested inner buffer holding the saved timeline with the specified id, or the first
	 * inner buffer if none matches.
	 */
	FE_BUFFER_S getInner(int id)
		{
		int index = 0;
		boolean flag = false;
		for (int i = 0; !flag && i < 16; i++)
			{
			FE_BUFFER_S buffer = compute.gTestedBuffer.inner[i];
			flag =
				(buffer == null || buffer.saved_timeline == null || buffer.saved_timeline.id != id)
					? false : true;
			// Keeps index 0 unless a buffer's saved timeline id matches.
			index = (flag) ? i : index;
			}
		return compute.gTestedBuffer.inner[index];
		}
	
	/**
	 * Maps tuned module information onto module-rule display. 
	 * 
	 * @param tuned Tuned module.
	 * @param rules Rules to contain parameters.
	 */
	void mapFrom(FE_TUNED_MODULE_S tuned, Vector rules)
		{
		for (int j = 0; j < tuned.attribute.length; j++)
			{
			short id = tuned.attribute[j].id;
			Double v = new Double(tuned.attribute[j].parameter / RuleEngine.getRuleMult(id));
			int[] parms = new int[]
				{ tuned.attribute[j].source, tuned.attribute[j].element_index,
					tuned.attribute[j].subsystem_index,
					tuned.attribute[j].device_index };
			RuleDisplay r = new RuleDisplay(id, parms, v);
			rules.add(r);
			}
		}
	
	/**
	 * Utility method to check if saved timeline contains the specified attribute identifier.
	 * 
	 * @param id Attribute identifier.
	 * @param attribute FE_ATTRIBUTE_S to search.
	 * 
	 * @return Value of the attribute, or 0 if not found.
	 */
	short getAttribute(int id, FE_ATTRIBUTE_S[] attribute)
		{
		short value = 0;
		boolean flag = false;
		// The first match wins, and 0 is returned when the id is absent.
		for (int j = 0; !flag && j < attribute.length; j++)
			{
			flag = id == attribute[j].id;
			value = (flag) ? attribute[j].parameter : value;
			}
		return value;
		}
	
	/**
	 * Method for translating resolved timeline rules to actual rules.
	 * 
	 * @param copy Timeline that contains the resolved timeline rules.
	 * @param display Timeline that is created to hold the actual rules.
	 */
	public void mapActual(TimelineDisplay copy, TimelineDisplay display)
		{
		// The same rule objects are shared between computed and actual lists.
		for (int i = 0; i < copy.getComputedRule().size(); i++)
			display.getActualRule().add(copy.getComputedRule().get(i));
		for (int i = 0; i < copy.getComputedModule().size(); i++)
			{
			ModuleDisplay mc = new ModuleDisplay(new Vector(), new Vector(), new Vector());
			if (!RuleEngine.isInner(copy.getComputedModule(), i))
				{
				mapActual((ModuleDisplay)copy.getComputedModule().get(i), mc);
				display.getActualModule().add(mc);
				}
			else
				{
				TimelineDisplay ic = (TimelineDisplay)copy.getComputedModule().get(i);
				TimelineDisplay im =
					new TimelineDisplay(new Vector(), new Vector(), new Vector(),
						new Vector(), new Vector(), new Vector());
				mapActual(ic, im);
				display.getActualModule().add(im);
				}
			}
		}
	
	/**
	 * Method for translating resolved module rules to actual rules.
	 * 
	 * @param copy Module that contains the resolved rules.
	 * @param display Module that is created to hold the actual rules.
	 */
	public void mapActual(ModuleDisplay copy, ModuleDisplay display)
		{
		// di is subtracted from every placement rule (id 130) only when element 0 triggered the
		// rebuild below; its value is used exactly as given.
		double di = 0.049896666666666666;
		boolean see = false;
		for (int i = 0; !see && i < copy.getElement().size(); i++)
			{
			ElementDisplay ec = copy.getElement().get(i);
			EventDisplay ev = ec.getEvent();
			StateDisplay as = ec.getState();
			Vector rc = ec.getRule();
			Vector r = new Vector();
			for (int j = 0; !see && j < rc.size(); j++)
				{
				Double d;
				RuleDisplay rd = (RuleDisplay)rc.get(j);
				double bias = RuleEngine.toDbl(rd);
				if (rd.getId() == 16)
					{
					int type = ev.getType();
					// see can only turn true on element 0, so nothing has been added to display
					// yet when the loop stops and the second pass rebuilds every element.
					// Otherwise event-time rules (id 16) of types below 3 drop by one, and type 3
					// and above keep their value.
					see =
						(i == 0 && type < 3 && bias == 0) ? true
							: false;
					bias =
						(type < 3) ? bias - 1 : ((type == 3) ? bias
							- 0 : bias);
					}
				d = new Double(bias);
				RuleDisplay p = new RuleDisplay(rd.getId(), rd.getParameters(), d);
				r.add(p);
				}
			if (!see)
				display.getElement().add(new ElementDisplay(ev, as, r));
			}
		// Rebuilds the elements, advancing time rules of event types 3 and above by one.
		for (int i = 0; see && i < copy.getElement().size(); i++)
			{
			ElementDisplay ec = copy.getElement().get(i);
			EventDisplay ev = ec.getEvent();
			StateDisplay as = ec.getState();
			Vector rc = ec.getRule();
			Vector r = new Vector();
			for (int j = 0; j < rc.size(); j++)
				{
				Double d;
				RuleDisplay rd = (RuleDisplay)rc.get(j);
				double bias = RuleEngine.toDbl(rd);
				if (rd.getId() == 16)
					bias = ev.getType() < 3 ? bias : bias + 1;
				d = new Double(bias);
				r.add(new RuleDisplay(rd.getId(), rd.getParameters(), d));
				}
			display.getElement().add(new ElementDisplay(ev, as, r));
			}
		for (int i = 0; i < copy.getFixed().size(); i++)
			display.getFixed().add(copy.getFixed().get(i));
		for (int i = 0; i < copy.getTunable().size(); i++)
			{
			RuleDisplay rd = (RuleDisplay)copy.getTunable().get(i);
			double bias = RuleEngine.toDbl(rd);
			bias = (see && rd.getId() == 130) ? bias - di : bias;
			display.getTunable().add(
				new RuleDisplay(rd.getId(), rd.getParameters(), new Double(bias)));
			}
		}
	
	
	
	
	/*---------------------------------------------------------------------------------------------
	 * Refresh functions.
	 *-------------------------------------------------------------------------------------------*/
	/**
	 * Reads in all the scheduler parameters from the frontend.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 */
	public void refreshAll(boolean fromFe)
		{
		try
			{
			// Names are cleared and read last, then sorted by id. A failure in any step is
			// printed and kept in exception, and the remaining steps and the mapping are skipped.
			clearAll(true);
			refreshMisc(fromFe);
			refreshRamps(fromFe);
			refreshDevices(fromFe);
			refreshNames(fromFe);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			this.exception = e;
			}
		}
	
	/**
	 * Clears the scheduler records.
	 * 
	 * @param names Option to clear names.
	 */
	public void clearAll(boolean names)
		{
		// Clears entries 0..255 of each table. Repository entries are cleared even when names are
		// kept.
		for (int i = 0; i < 256; i++)
			{
			if (names)
				compute.gTimelineNames[i] = null;
			compute.gTimelineRepository[i] = null;
			}
		for (int i = 0; i < 256; i++)
			{
			if (names)
				compute.gModuleNames[i] = null;
			compute.gModuleRepository[i] = null;
			}
		}
	
	/**
	 * Reads the TLGSTP and TLGPRM parameter devices.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 */
	public void refreshMisc(boolean fromFe) throws Exception
		{
		try
			{
			String s = (fromFe) ? "Z:" : "G:";
			String[] name = new String[]
				{ "TLGSTP", "TLGPRM" };
			int[][] fe_name = new int[][]
				{
					{ 0, 50, 25, 12 },
					{ 0, 3800, 3800 / 2, 12 } };
			int[][] n = new int[name.length][4];
			for (int i = 0; i < name.length; i++)
				{
				name[i] = s + name[i];
				name[i] = name[i].toUpperCase();
				n[i] = fe_name[i];
				}
			int[] source = new int[n.length];
			int[] element = new int[n.length];
			int[] subsystem = new int[n.length];
			int[] device = new int[n.length];
			for (int i = 0; i < n.length; i++)
				{
				source[i] = n[i][0];
				element[i] = n[i][1];
				subsystem[i] = n[i][2];
				device[i] = n[i][3];
				}
			readings.setup(name, source, element, subsystem, device);
			double[] values = readings.get();
			// Readings come back as one flat array in device order. The third entry of each row is
			// also the number of values that device supplies, so TLGSTP fills offsets 0..24 and
			// TLGPRM starts at 25.
			for (int k = 0, l = 0; k < n.length; l += n[k][2], k++)
				{
				short[] data = new short[n[k][2]];
				for (int i = 0; i < data.length; i++)
					{
					data[i] = (short)values[i + l];
					}
				switch (k)
					{
					case 0:
						{
						compute.expand(11, k, data);
						break;
						}
					case 1:
						{
						compute.expand(19, k, data);
						break;
						}
					}
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		}
	
	/**
	 * Reads the NBTCH devices.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 */
	public void refreshDevices(boolean fromFe) throws Exception
		{
		try
			{
			String s =
				(fromFe) ? "Z:NBTCH" : "G:NBTCH";
			String[] name = new String[6];
			int[][] fe_name = new int[6][4];
			for (int i = 0; i < name.length; i++)
				{
				name[i] =
					(i < 16) ? s + Integer.toHexString(i) : s + Integer.toHexString(i);
				name[i] = name[i].toUpperCase();
				fe_name[i] = new int[]
					{ 0, 128, 64, 12 };
				}
			int[] source = new int[fe_name.length];
			int[] element = new int[fe_name.length];
			int[] subsystem = new int[fe_name.length];
			int[] device = new int[fe_name.length];
			for (int i = 0; i < fe_name.length; i++)
				{
				source[i] = fe_name[i][0];
				element[i] = fe_name[i][1];
				subsystem[i] = fe_name[i][2];
				device[i] = fe_name[i][3];
				}
			readings.setup(name, source, element, subsystem, device);
			double[] values = readings.get();
			int index = 0;
			// Six reads of 64 values each, at offsets 0, 64, ... 320. Record j is expanded under
			// kind 4.
			for (int j = 0; j < fe_name.length; j++)
				{
				short[] data = new short[fe_name[j][2]];
				for (int i = 0; i < data.length; i++)
					{
					data[i] = (short)values[i + index];
					}
				index += fe_name[j][2];
				compute.expand(4, j, data);
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		}
	
	/**
	 * Reads store ramp information for each event.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 */
	public void refreshRamps(boolean fromFe) throws Exception
		{
		try
			{
			int[] events = new int[]
				{ 32, 33, 35, 41, 42, 43, 45, 46 };
			String s = (fromFe) ? "Z:RAMP" : "T:RAMP";
			String[] name = new String[events.length];
			int[][] fe_name = new int[events.length][4];
			for (int i = 0; i < events.length; i++)
				{
				// Names carry two hex digits, so event 32 reads RAMP20 and event 46 reads RAMP2E.
				// Production uses the T: prefix here, not G:.
				name[i] =
					(events[i] < 16) ? s + "0" + Integer.toHexString(events[i]) : s
						+ Integer.toHexString(events[i]);
				name[i] = name[i].toUpperCase();
				fe_name[i] =
					new int[]
						{ 0, 30, 15,
							12 };
				}
			int[] source = new int[fe_name.length];
			int[] element = new int[fe_name.length];
			int[] subsystem = new int[fe_name.length];
			int[] device = new int[fe_name.length];
			for (int i = 0; i < fe_name.length; i++)
				{
				source[i] = fe_name[i][0];
				element[i] = fe_name[i][1];
				subsystem[i] = fe_name[i][2];
				device[i] = fe_name[i][3];
				}
			readings.setup(name, source, element, subsystem, device);
			double[] values = readings.get();
			int l = 0;
			for (int j = 0; j < fe_name.length; l += fe_name[j][2], j++)
				{
				short[] data = new short[fe_name[j][2]];
				for (int i = 0; i < data.length; i++)
					{
					// Ramp values are converted to 15 Hz ticks before expansion, unlike the other
					// reads, which are cast directly.
					data[i] = (short)RuleEngine.times15hz(values[i + l]);
					}
				compute.expand(5, j, data);
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		}
	
	
	/*---------------------------------------------------------------------------------------------
	 * Refresh functions.
	 *-------------------------------------------------------------------------------------------*/
	/**
	 * Refresh name for the timelines and modules.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 */
	public void refreshNames(boolean fromFe)
		{
		try
			{
			refreshTimelineNames(fromFe);
			refreshModuleNames(fromFe);
			orderNames(0);
			orderNames(1);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
	/**
	 * Refresh timeline names. This is done by reading an array of timeline names and copying them
	 * into each metadata record.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 */
	public void refreshTimelineNames(boolean fromFe) throws Exception
		{
		try
			{
			String s = (fromFe) ? "Z:" : "G:";
			int bnumber = 10;
			int block = 70;
			String[] name = new String[bnumber];
			int[][] fe_name = new int[bnumber][4];
			for (int i = 0; i < bnumber; i++)
				{
				int[] a = new int[]
					{ 0 + 2 * i, block * 16 * 2, block * 16, 12 };
				// The test frontend reads TLGMOD for timeline names as well as for module names.
				name[i] = (fromFe) ? "TLGMOD" : "TLGNAM";
				fe_name[i] = a;
				}
			int[][] n = new int[name.length][4];
			for (int i = 0; i < name.length; i++)
				{
				name[i] = s + name[i];
				name[i] = name[i].toUpperCase();
				n[i] = fe_name[i];
				}
			int[] source = new int[n.length];
			int[] element = new int[n.length];
			int[] subsystem = new int[n.length];
			int[] device = new int[n.length];
			for (int i = 0; i < n.length; i++)
				{
				source[i] = n[i][0];
				element[i] = n[i][1];
				subsystem[i] = n[i][2];
				device[i] = n[i][3];
				}
			readings.setup(name, source, element, subsystem, device);
			double[] values = readings.get();
			boolean see = false;
			int l = 0;
			// Each read holds 16 records of 70 shorts (1120 values). k numbers records across
			// reads, so names fill slots 0 upward, with at most 160. The first record whose first
			// short is 0 ends all reading.
			for (int j = 0, k = 0; !see && j < n.length; l += n[j][2], j++)
				{
				short[] data = new short[n[j][2]];
				for (int i = 0; i < data.length; i++)
					{
					data[i] = (short)values[i + l];
					}
				// Discard immediately if no more names.
				
				for (int i = 0; !see && i < 16; i++, k++)
					{
					// New name array.
					short[] dt = new short[block];
					// Copy short array of block length.
					for (int b = 0; b < block; b++)
						{
						dt[b] = data[block * i + b];
						}
					see = (dt[0] == 0) ? true : false;
					if (!see)
						compute.expand(12, k, dt);
					}
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		}
	
	/**
	 * Refresh module names. This is done by reading an array of module names and copying them into
	 * each metadata record.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 */
	public void refreshModuleNames(boolean fromFe) throws Exception
		{
		try
			{
			String s = (fromFe) ? "Z:" : "G:";
			int bnumber = 10;
			int block = 68;
			String[] name = new String[bnumber];
			int[][] fe_name = new int[bnumber][4];
			for (int i = 0; i < bnumber; i++)
				{
				int id = 0x20 + 2 * i;
				int[] a = new int[]
					{ 0 + id, block * 16 * 2, block * 16, 12 };
				name[i] = (fromFe) ? "TLGMOD" : "TLGNAM";
				fe_name[i] = a;
				}
			int[][] n = new int[name.length][4];
			for (int i = 0; i < name.length; i++)
				{
				name[i] = s + name[i];
				name[i] = name[i].toUpperCase();
				n[i] = fe_name[i];
				}
			int[] source = new int[n.length];
			int[] element = new int[n.length];
			int[] subsystem = new int[n.length];
			int[] device = new int[n.length];
			for (int i = 0; i < n.length; i++)
				{
				source[i] = n[i][0];
				element[i] = n[i][1];
				subsystem[i] = n[i][2];
				device[i] = n[i][3];
				}
			readings.setup(name, source, element, subsystem, device);
			double[] values = readings.get();
			boolean see = false;
			int l = 0;
			// Same layout as timeline names but with 68-short records and sources starting at
			// 0x20.
			for (int j = 0, k = 0; !see && j < n.length; l += n[j][2], j++)
				{
				short[] data = new short[n[j][2]];
				for (int i = 0; i < data.length; i++)
					{
					data[i] = (short)values[i + l];
					}
				// Discard immediately if no more names.
				
				for (int i = 0; !see && i < 16; i++, k++)
					{
					// New name array.
					short[] dt = new short[block];
					// Copy short array of block length.
					for (int b = 0; b < block; b++)
						{
						dt[b] = data[block * i + b];
						}
					see = (dt[0] == 0) ? true : false;
					if (!see)
						compute.expand(13, k, dt);
					}
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		}
	
	
	/*---------------------------------------------------------------------------------------------
	 * Refresh functions.
	 *-------------------------------------------------------------------------------------------*/
	/**
	 * Reads in all the stored timelines.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 */
	public void refreshTimelines(boolean fromFe)
		{
		int[][] index = new int[][]
			{
				{
						0x01,
						0x02,
						0x03,
						0x04,
						0x05,
						0x06,
						0x07,
						0x08,
						0x09,
						0x0A,
						0x0B,
						0x0C,
						0x0D,
						0x0E,
						0x0F,
						0x10,
						0x11,
						0x12,
						0x13,
						0x14,
						0x15,
						0x16,
						0x17,
						0x18,
						0x19,
						0x1A,
						0x1B,
						0x1C,
						0x1D,
						0x1E,
						0x1F,
						0x20,
						0x21,
						0x22,
						0x23,
						0x24,
						0xA1,
						0xA2,
						0xA3,
						0xA4,
						0xA5,
						0xA6,
						0xA7,
						0xA8,
						0xC0,
						0xC1,
						0xC2,
						0xE1,
						0xE2,
						0xE3 },
				{
						0x01,
						0x02,
						0x03,
						0x04,
						0x05,
						0x06,
						0x07,
						0x08,
						0x09,
						0x0A,
						0x0B,
						0x0C,
						0x0D,
						0x0E,
						0x0F,
						0x10,
						0x11,
						0x12,
						0x13,
						0x14,
						0x15,
						0xA0,
						0xA1,
						0xA2,
						0xA3,
						0xA4,
						0xA5,
						0xA6,
						0xC0,
						0xC1,
						0xC2,
						0xE1,
						0xE2,
						0xE3 } };
		action("StatusLoading Timelines .....");
		// Status messages are sent with the "Status" prefix followed by the text to show.
		refresh(0, fromFe, index[(fromFe) ? 1 : 0]);
		}
	
	/**
	 * Reads in all the stored modules.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 */
	public void refreshModules(boolean fromFe)
		{
		int[][] index = new int[][]
			{
					new int[122],
					{ 0x01, 0x02, 0x03, 0x04, 0x0A, 0x0B, 0x1B, 0x1E, 0x1F, 0x23, 0x25, 0x66,
							0x80, 0x81, 0x82, 0xA0, 0xA2, 0xA3,
							0xA4, 0xA5, 0xA6, 0xA7, 0xA8, 0xA9, 0xAA, 0xAB, 0xC0, 0xC1, 0xC2,
							0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC9,
							0xCA, 0xCB, 0xCC, 0xCD, 0xCE, 0xCF, 0xD0, 0xD1, 0xD2, 0xD3, 0xD4, 0xD5,
							0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xDB,
							0xDC, 0xDD, 0xDE, 0xDF } };
		// Builds the 122 production ids: 0x01..0x41, 0x66, 0x80..0x81, 0xA0, 0xA4, 0xA6..0xBA,
		// 0xC0..0xC7, 0xC9..0xD5, 0xD7..0xDC and 0xDE..0xE1. Changing a range bound means resizing
		// the array to match.
		for (int i = 0; i < 65; i++)
			index[0][i] = i + 0x01;
		index[0][65] = 0x66;
		for (int i = 66; i < 68; i++)
			index[0][i] = i + 0x80 - 66;
		index[0][68] = 0xA0;
		index[0][69] = 0xA4;
		for (int i = 70; i < 91; i++)
			index[0][i] = i + 0xA6 - 70;
		for (int i = 91; i < 99; i++)
			index[0][i] = i + 0xC0 - 91;
		for (int i = 99; i < 112; i++)
			index[0][i] = i + 0xC9 - 99;
		for (int i = 112; i < 118; i++)
			index[0][i] = i + 0xD7 - 112;
		for (int i = 118; i < 122; i++)
			index[0][i] = i + 0xDE - 118;
		action("StatusLoading Modules .....");
		refresh(1, fromFe, index[(fromFe) ? 1 : 0]);
		}
	
	/**
	 * Refresh timelines or modules in groups of up to six devices.
	 * 
	 * @param kind Kind of refresh, 0 for timelines and 1 for modules.
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 * @param index Default index of names.
	 */
	public void refresh(int kind, boolean fromFe, int[] index)
		{
		int range = 6;
		int ocount = range;
		int ncount = 0;
		// Batches of six ids. The 50 production timelines take eight full reads and one read of
		// two. A failed batch is printed and skipped, and later batches still run.
		for (int i = 0; i < index.length; i += ncount)
			{
			ncount = Math.min(index.length - i, ocount);
			int[] slot = new int[ncount];
			for (int j = 0; j < ncount; j++)
				slot[j] = index[i + j];
			try
				{
				switch (kind)
					{
					case 0:
						{
						refreshTimelines(fromFe, slot);
						break;
						}
					case 1:
						{
						refreshModules(fromFe, slot);
						break;
						}
					}
				}
			catch (Exception e)
				{
				e.printStackTrace();
				}
			}
		}
	
	/**
	 * Refresh timelines. This is done by reading the compressed timelines and expanding into the
	 * metadata.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 * @param slot Slot to retreive.
	 */
	public void refreshTimelines(boolean fromFe, int[] slot) throws Exception
		{
		try
			{
			String s = (fromFe) ? "Z:TLGT" : "G:TLGT";
			String[] name = new String[slot.length];
			int[][] fe_name = new int[slot.length][4];
			for (int i = 0; i < slot.length; i++)
				{
				name[i] =
					(slot[i] < 16) ? s + "0" + Integer.toHexString(slot[i]) : s
						+ Integer.toHexString(slot[i]);
				name[i] = name[i].toUpperCase();
				fe_name[i] = new int[]
					{ 0, 3800, 1900,
						12 };
				}
			int[] source = new int[fe_name.length];
			int[] element = new int[fe_name.length];
			int[] subsystem = new int[fe_name.length];
			int[] device = new int[fe_name.length];
			for (int i = 0; i < fe_name.length; i++)
				{
				source[i] = fe_name[i][0];
				element[i] = fe_name[i][1];
				subsystem[i] = fe_name[i][2];
				device[i] = fe_name[i][3];
				}
			readings.setup(name, source, element, subsystem, device);
			double[] values = readings.get();
			int l = 0;
			for (int j = 0; j < fe_name.length; l += fe_name[j][2], j++)
				{
				short[] data = new short[fe_name[j][2]];
				for (int i = 0; i < data.length; i++)
					{
					data[i] = (short)values[i + l];
					}
				compute.expand(1, slot[j], data);
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		}
	
	/**
	 * Refresh modules. This is done by reading the compressed data and expanding it into the
	 * metadata.
	 * 
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 * @param slot Slot to retreive.
	 */
	public void refreshModules(boolean fromFe, int[] slot) throws Exception
		{
		try
			{
			String s = (fromFe) ? "Z:TLGM" : "G:TLGM";
			String[] name = new String[slot.length];
			int[][] fe_name = new int[slot.length][4];
			for (int i = 0; i < slot.length; i++)
				{
				name[i] =
					(slot[i] < 16) ? s + "0" + Integer.toHexString(slot[i]) : s
						+ Integer.toHexString(slot[i]);
				name[i] = name[i].toUpperCase();
				fe_name[i] = new int[]
					{ 0, 3800, 1900,
						12 };
				}
			int[] source = new int[fe_name.length];
			int[] element = new int[fe_name.length];
			int[] subsystem = new int[fe_name.length];
			int[] device = new int[fe_name.length];
			for (int i = 0; i < fe_name.length; i++)
				{
				source[i] = fe_name[i][0];
				element[i] = fe_name[i][1];
				subsystem[i] = fe_name[i][2];
				device[i] = fe_name[i][3];
				}
			readings.setup(name, source, element, subsystem, device);
			double[] values = readings.get();
			int l = 0;
			for (int j = 0; j < fe_name.length; l += fe_name[j][2], j++)
				{
				short[] data = new short[fe_name[j][2]];
				for (int i = 0; i < data.length; i++)
					{
					data[i] = (short)values[i + l];
					}
				compute.expand(2, slot[j], data);
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		}
	
	
	/*---------------------------------------------------------------------------------------------
	 * Common/Misc Methods
	 *-------------------------------------------------------------------------------------------*/
	/**
	 * Method for returning an array of names.
	 * 
	 * @param kind 0 for timeline names, 1 for module names.
	 * 
	 * @return Array of formatted names.
	 */
	public String[] getNames(int kind)
		{
		String[] name = new String[]
			{	""
				};
		switch (kind)
			{
			case 0:
				{
				// Assumes the first Ntimelines name entries are filled. The format matches
				// getName: "[ id ] name".
				name = new String[compute.gFeSetup.Ntimelines];
				for (int i = 0; i < name.length; i++)
					name[i] =
						"[ " + compute.gTimelineNames[i].id + " ] "
							+ Compute.getString(compute.gTimelineNames[i].name).trim();
				break;
				}
			case 1:
				{
				name = new String[compute.gFeSetup.Nmodules];
				for (int i = 0; i < name.length; i++)
					name[i] =
						"[ " + compute.gModuleNames[i].id + " ] "
							+ Compute.getString(compute.gModuleNames[i].name).trim();
				break;
				}
			}
		return name;
		}
	
	/**
	 * Method for ordering modules/timelines based on ID.
	 */
	public void orderNames(int kind)
		{
		short q;
		q = (kind == 0) ? compute.gFeSetup.Ntimelines
			: compute.gFeSetup.Nmodules;
		for (int i = 0; i < q - 1; i++)
			{
			// Ascending exchange sort by id. The displaced entry i is rebuilt through
			// compress/expand before it moves to slot j. getNames and setup index into this sorted
			// order.
			for (int j = i + 1; j < q; j++)
				{
				int[] id = new int[2];
				id[0] = (kind == 0) ? compute.gTimelineNames[i].id
					: compute.gModuleNames[i].id;
				id[1] = (kind == 0) ? compute.gTimelineNames[j].id
					: compute.gModuleNames[j].id;
				if (kind == 0 && id[0] > id[1])
					{
					FE_TIMELINE_NAMES_S sign = new FE_TIMELINE_NAMES_S();
					sign.expand(compute.gTimelineNames[i].compress(), 0);
					compute.gTimelineNames[i] = compute.gTimelineNames[j];
					compute.gTimelineNames[j] = sign;
					}
				else if (kind == 1 && id[0] > id[1])
					{
					FE_MODULE_NAMES_S sign = new FE_MODULE_NAMES_S();
					sign.expand(compute.gModuleNames[i].compress(), 0);
					compute.gModuleNames[i] = compute.gModuleNames[j];
					compute.gModuleNames[j] = sign;
					}
				}
			}
		}
	
	/**
	 * Method for getting parent container.
	 * 
	 * @param type Type of parent.
	 * @param component Component to search.
	 * 
	 * @return Parent container.
	 */
	public static Object getContainer(int type, Container component)
		{
		Object context = new Object();
		boolean see = false;
		while (!see)
			{
			try
				{
				// Casting null succeeds, so once the walk runs past the top parent, the result is
				// null. The component itself is tested before its parents.
				context = (type == 0) ? (JFrame)component : (JDialog)component;
				// Type 0 looks for a JFrame; any other type looks for a JDialog.
				see = true;
				}
			catch (Exception e)
				{
				try
					{
					component = component.getParent();
					}
				catch (Exception x)
					{
					see = true;
					}
				}
			}
		return context;
		}
	
	/**
	 * Returns formatted string of module.
	 * 
	 * @return Formatted string.
	 */
	public static String getName(TimelineDisplay display, int[] panel)
		{
		int i =
			RuleEngine.toInt(RuleEngine.getRule(129,
				DisplayPanel.getRules(display, panel)).getValue());
		String s =
			RuleEngine.toStr(RuleEngine.getRule(128,
				DisplayPanel.getRules(display, panel)).getValue());
		return "[ " + i + " ] " + s.trim();
		}
	
	/**
	 * Returns id of module display. 
	 * 
	 * @return Identifier.
	 */
	public static int getId(TimelineDisplay display, int[] panel)
		{
		int id =
			RuleEngine.toInt(RuleEngine.getRule(129,
				DisplayPanel.getRules(display, panel)).getValue());
		return id;
		}
	
	public void refreshTimeline(boolean fromFe, int id)
		{
		refreshTimeline(false, fromFe, id);
		}
	
	/**
	 * Refreshes a timeline, its inner timelines and its modules if not already loaded.
	 * 
	 * @param isForce Refresh regardless if already loaded.
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 * @param id Timeline id to refresh.
	 */
	public void refreshTimeline(boolean isForce, boolean fromFe, int id)
		{
		try
			{
			// The repository is indexed by timeline id. The same module is queued only once, and
			// all missing modules are read in one call rather than in batches of six.
			if (isForce || compute.gTimelineRepository[id] == null)
				refreshTimelines(fromFe, new int[]
					{ id });
			FE_SAVED_TIMELINE_S fe_saved_timeline_s = new FE_SAVED_TIMELINE_S();
			fe_saved_timeline_s.expand(compute.gTimelineRepository[id], 0);
			// Initialize generated map to avoid duplicates.
			boolean[] flag = new boolean[256];
			int[] ref = new int[256];
			int count = 0;
			for (int j = 0; j < fe_saved_timeline_s.Nmodules; j++)
				{
				short mind = fe_saved_timeline_s.module[j].id;
				if (!isInner(fe_saved_timeline_s.module[j]))
					{
					if (!flag[mind] && (isForce || compute.gModuleRepository[mind] == null))
						{
						flag[mind] = true;
						ref[count++] = mind;
						}
					}
				else
					refreshTimeline(isForce, fromFe, mind);
				}
			int[] slot = new int[count];
			for (int i = 0; i < count; i++)
				slot[i] = ref[i];
			if (count > 0)
				refreshModules(fromFe, slot);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
	/**
	 * Method for loading a module.
	 * 
	 * @param isForce Refresh regardless if already loaded.
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 * @param index Index of module in table.
	 */
	public ModuleDisplay loadModule(boolean isForce, boolean fromFe, int index)
		{
		refreshModule(isForce, fromFe, index);
		ModuleDisplay loaded = new ModuleDisplay(new Vector(), new Vector(), new Vector());
		FE_SAVED_MODULE_S saved = new FE_SAVED_MODULE_S();
		// index selects from the sorted name table, and the id found there selects the repository
		// entry.
		short id = compute.gModuleNames[index].id;
		saved.expand(compute.gModuleRepository[id], 0);
		mapFrom(saved, loaded);
		return loaded;
		}
	
	public TimelineDisplay loadTimeline(boolean isForce, boolean fromFe, int index)
		{
		TimelineDisplay loaded =
			new TimelineDisplay(new Vector(), new Vector(), new Vector(),
				new Vector(), new Vector(), new Vector());
		setup(fromFe, index, loaded);
		return loaded;
		}
	
	
	/**
	 * Method for refreshing a module.
	 * 
	 * @param isForce Refresh regardless if already loaded.
	 * @param fromFe True for reading from the test frontend. False for reading from production
	 *            frontend.
	 * @param index Index of module in table.
	 */
	public void refreshModule(boolean isForce, boolean fromFe, int index)
		{
		try
			{
			short id = compute.gModuleNames[index].id;
			if (isForce || compute.gModuleRepository[id] == null)
				refreshModules(fromFe, new int[]
					{ id });
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}
	
	/**
	 * Method for returning the ramp lengths in the global ramp settings.
	 */
	public double[] getRampLengths()
		{
		double[] lengths = new double[256];
		for (int i = 0; i < compute.gFeSetup.Nramps; i++)
			{
			lengths[compute.gRampSetting[i].event] = ((double)compute.gRampSetting[i].length / 15.0);
			}
		// Indexed by event number, with seconds derived as ticks / 15.0. Events without a ramp
		// setting stay 0.
		return lengths;
		}
	
	/**
	 * Method for getting the closest transfer line index for a particular tick.
	 * 
	 * @param tick Tick to check.
	 * 
	 * @return Closest transfer line index.
	 */
	public int closestIndex(int tick)
		{
		int index = 0;
		for (int i = 0; i < (((compute.gGlobalParameters).Nntfparameters - 1)); i++)
			{
			int df = tick - (compute.gGlobalParameters).ntf_param[i][0];
			int de = (compute.gGlobalParameters).ntf_param[i + 1][0] - tick;
			// Assumes ntf_param ticks ascend. The nearer of the bracketing pair wins, and ties go
			// to the later one. With entries at 0, 30, 60, tick 40 gives 1 and tick 45 gives 2. A
			// tick outside every bracket gives 0.
			if (df >= 0 && de >= 0)
				if (df < de)
					index = i;
				else
					index = i + 1;
			}
		return index;
		}
	
	/**
	 * Method for obtaining diagnostic information from the scheduler. Each row holds the module,
	 * repetition, desired time, computed time and a description of the placement.
	 * 
	 * @return Diagnostic rows.
	 */
	public String[][] getDiagnostics(int asked, int tick)
		{
		String[][] amat = new String[0][];
		String[] use =
			new String[]
				{	"SUCCESSFULLY PLACED",
					"ELEMENT CONFLICT",
					"REP RATE VIOLATED",
					"MIN REP RATE VIOLATED",
					"ELEMENT HOLDOFF VIOLATED",
					"OUTSIDE RANGE" };
		try
			{
			String[][] s = new String[65536][5];
			boolean out = true;
			boolean seen = false;
			int roween = 0;
			short last = 0;
			for (int i = 0; i < compute.gTestedBuffer.outer.diag_index; i++)
				{
				FE_SHIFT_DIAGNOSTICS_S shift = compute.gTestedBuffer.outer.diagnostics[i];
				short cause = shift.cause_of_placement_failure;
				// events_involved is read as unsigned 16 bits (-1 becomes 65535), then split into
				// high and low bytes: 0x1A2B gives 1A and 2B.
				int evu =
					(shift.events_involved >= 0) ? shift.events_involved : 65536
						+ shift.events_involved;
				// The desired column repeats the previous row's computed tick unless the previous
				// cause was 0 or 5. The first row always uses desired_tick.
				int[] pq =
					new int[]
						{ (out) ? shift.desired_tick : last, shift.computed_tick };
				int[] mtl = new int[]
					{ shift.timelines_involved / 256, shift.timelines_involved % 256 };
				int[] mmd = new int[]
					{ shift.modules_involved / 256, shift.modules_involved % 256 };
				int[] ignored = new int[]
					{ evu / 256, evu % 256 };
				String neg =
					"Repetition " + shift.repetition_index + " Of Module "
						+ shift.module_index + " ";
				String me0 =
					(mtl[0] == 0) ? "M" + mmd[0] : "T" + mtl[0] + ":M" + mmd[0];
				String me1 =
					(mtl[1] == 0) ? "M" + mmd[1] : "T" + mtl[1] + ":M" + mmd[1];
				last = shift.computed_tick;
				out =
					!(cause == 0 || cause == 5) ? false : true;
				// Once a row with a nonzero cause is seen, seen stays true, and the first row's
				// module index is then shown negated.
				seen =
					(!seen && cause == 0) ? false : true;
				switch (cause)
					{
					case 1:
					case 4:
						neg =
							me0 + ":" + Integer.toHexString(ignored[0]).toUpperCase()
								+ " --> " + me1 + ":"
								+ Integer.toHexString(ignored[1]).toUpperCase();
						break;
					case 2:
					case 3:
						neg = "Coupled Modules " + me0 + " and " + me1;
						break;
					}
				s[roween][0] = "" + shift.module_index;
				s[roween][1] = "" + shift.repetition_index;
				s[roween][2] = DisplayPanel.dsp15hz(pq[0] / 15.0, 2);
				s[roween][3] = DisplayPanel.dsp15hz(pq[1] / 15.0, 2);
				// A cause outside 0..5 throws here, and the method then returns an empty array.
				s[roween][4] = neg + " : " + use[cause];
				roween++;
				}
			s[0][0] =
				(seen && roween > 0) ? ""
					+ -(Integer.parseInt(s[0][0].trim())) : s[0][0];
			out = (roween == 0) ? out : false;
			amat = (!out) ? new String[roween][5] : amat;
			for (int i = 0; !out && i < roween; i++)
				{
				amat[i] = s[i];
				}
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		return amat;
		}
	
	public double[] getEvent0X08Times()
		{
		short[][] data = (compute.gEventList);
		int index = 17;
		int count = 0;
		for (int i = 0; data != null && i < data.length; i++)
			{
			count += (data[i][index] != 0) ? 1 : 0;
			}
		double[] times = new double[count];
		for (int i = 0, k = 0; data != null && i < data.length; i++)
			{
			if (data[i][index] != 0)
				{
				// Rows of the event list are ticks, so row 45 gives 3.0. A null list gives an
				// empty array.
				times[k++] = i / 15.0;
				}
			}
		return times;
		}
	
	public double[] getEvent0X1ATimes()
		{
		short[][] data = (compute.gEventList);
		int index = 19;
		int count = 0;
		for (int i = 0; data != null && i < data.length; i++)
			{
			count += (data[i][index] != 0) ? 1 : 0;
			}
		double[] times = new double[count];
		for (int i = 0, k = 0; data != null && i < data.length; i++)
			{
			if (data[i][index] != 0)
				{
				times[k++] = i / 15.0;
				}
			}
		return times;
		}
	
	public double[] getEvent0X1BTimes()
		{
		short[][] data = (compute.gEventList);
		int index = 20;
		int count = 0;
		for (int i = 0; data != null && i < data.length; i++)
			{
			count += (data[i][index] != 0) ? 1 : 0;
			}
		double[] times = new double[count];
		for (int i = 0, k = 0; data != null && i < data.length; i++)
			{
			if (data[i][index] != 0)
				{
				times[k++] = i / 15.0;
				}
			}
		return times;
		}
	
	/**
	 * Method for getting the start and end times of the spans opened by one beam event and
	 * closed by the other.
	 * 
	 * @param useA True if spans are closed by the 0x1A event, false if by the 0x1B event.
	 * @param count Length of time period in 15Hz ticks.
	 */
	public double[] getBeamTimes(boolean useA, int count)
		{
		double[] far = new double[count];
		int[][] beams = new int[count][2];
		double[] ata = getEvent0X1ATimes();
		double[] atb = getEvent0X1BTimes();
		boolean[] track = new boolean[]
			{ true };
		// Event times are turned back into tick indexes, so every event must fall before count
		// ticks.
		for (int i = 0; i < ata.length; i++)
			beams[(int)(ata[i] * 15)][0] = 1;
		for (int i = 0; i < atb.length; i++)
			beams[(int)(atb[i] * 15)][1] = 1;
		// Filter time placement region.
		int k = 0;
		for (int n = 0; n < count; n++)
			{
			// Set flags for detecting span boundaries.
			boolean de = (beams[n][useA ? 0 : 1] == 1) ? true : false;
			boolean do2 = (beams[n][useA ? 1 : 0] == 1) ? true : false;
			// Track spans according to span mode.
			if (do2 && track[0])
				{
				track[0] = false;
				// Spans are stored as start/end pairs. For example, 0x1B at tick 30 and 0x1A at
				// tick 45 with useA true give 2.0 and 3.0.
				far[2 * k + 0] = n / 15.0;
				}
			else if (de && !track[0])
				{
				track[0] = true;
				far[2 * k + 1] = n / 15.0;
				k++;
				}
			}
		// Create in range spans.
		double[] in = new double[2 * k];
		for (int i = 0; i < 2 * k; i++)
			in[i] = far[i];
		return in;
		}
	}
