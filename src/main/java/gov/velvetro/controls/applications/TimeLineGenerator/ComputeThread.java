/*
 * Runs timeline and module work on a background thread and translates between the compute engine's
 * packed records and the display model of rules, modules and elements. run dispatches on the
 * operation code and the parameter array set beforehand, and sends "StartProgress" and
 * "EndProgress" commands to the supplied action around the work. The mapTo methods flatten a
 * TimelineDisplay tree into Compute saved records, and the mapFrom methods rebuild displays from
 * saved, resolved and played records. The refresh methods read device buffers, live or from an
 * archive record, and pass each slice to compute.expand; the name and repository tables filled
 * that way back later lookups such as getNames, mapNameToId and refreshTimeline. A single Compute
 * instance, replaceable through setCompute, carries all of this shared state.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import gov.velvetro.controls.daq.db.DeviceNameIndex;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Worker thread that owns one Compute engine plus the state of one requested operation; a caller
 * sets the operation and parameters, starts the thread, and reads getException after "EndProgress"
 * arrives.
 */
public class ComputeThread extends Thread
{
    /**
     * Operation codes read by run's switch; any other value, including the initial 0, makes run
     * send only the two progress commands and do nothing in between.
     */
    public final static int
        OPERATION_REFRESH_ALL                      = 1
       ,OPERATION_COMPUTE                          = 2
       ,OPERATION_LOAD_TIMELINE                    = 3
       ,OPERATION_ARCHIVE                          = 4
    ;

    /**
     * Operation code set through setOperation and read once at the start of run.
     */
    private int                 operation          = 0;
    /**
     * Listener that receives every progress and status command built by action(String); it is also
     * handed to the Compute engine in setup().
     */
    private AbstractAction      action             = null;
    /**
     * Positional arguments whose layout depends on the operation: refresh-all takes an Integer
     * offline code and a TimelineDisplay, compute takes a TimelineDisplay, load-timeline takes two
     * Integers and a TimelineDisplay, archive takes one Integer.
     */
    private Object[]            parameters         = null;
    /**
     * Last failure caught by run or refreshAll; nothing in this class sets it back to null, so it
     * stays set across later runs.
     */
    private Exception           exception          = null;

    /**
     * inProgress is true while run executes and can be raised early by setProgress; isWaiting is
     * only stored and returned here.
     */
    protected boolean         inProgress         = false,
                                  isWaiting          = false;

    /**
     * Keeps the listener and builds the Compute engine at once, so getCompute never returns null
     * unless setCompute is given null.
     */
    public ComputeThread(AbstractAction action)
    {
            this.action = action;
            setup();
    }
    /**
     * Creates a fresh Compute engine and gives it the listener; a Compute installed later through
     * setCompute does not get setAction from this class.
     */
    private void setup()
    {
            compute = new Compute();
            compute.setAction(action);
    }
    public int getOperation()
    {
            return(operation);
    }
    public void setOperation(int operation)
    {
            this.operation = operation;
    }
    public Object[] getParameters()
    {
            return(parameters);
    }
    public void setParameters(Object[] parameters)
    {
            this.parameters = parameters;
    }
    public boolean inProgress()
    {
            return(inProgress);
    }
    /**
     * Only raises the flag; run lowers it again when it finishes.
     */
    public void setProgress()
    {
            inProgress = true;
    }
    public Exception getException() { return(exception); }
    public boolean isWaiting()
    {
            return(isWaiting);
    }
    public void setWaiting(boolean isWaiting)
    {
            this.isWaiting = isWaiting;
    }
    /**
     * inProgress is cleared and "EndProgress" is sent even when the operation fails, because any
     * Exception is caught and kept in exception instead of leaving run.
     */
    public void run()
    {
            inProgress = true;
            action("StartProgress");
            try {
                switch (operation)
                {
                    // The same Integer is the offline code for refreshAll and for mapNextFrom,
                    // whose first argument reaches refreshTimeline as its offline code; the next
                    // timeline is mapped only while exception is still null.
                    case OPERATION_REFRESH_ALL      : refreshAll((Integer) parameters[0]); if (exception == null) mapNextFrom((Integer) parameters[0],(TimelineDisplay) parameters[1]); break;
                    case OPERATION_COMPUTE          : compute((TimelineDisplay) parameters[0]); break;
                    // The display is cleared before setup(offline, name-table index, display)
                    // resolves the timeline id through compute.gTimelineNames and fills the
                    // display.
                    case OPERATION_LOAD_TIMELINE    : ((TimelineDisplay) parameters[2]).clear(); setup(((Integer)parameters[0]).intValue(),((Integer)parameters[1]).intValue(),(TimelineDisplay)parameters[2]); break;
                    case OPERATION_ARCHIVE          : archive((Integer)parameters[0]); break;
                }
            } catch (Exception e) { exception = e; }
            inProgress = false;
            action("EndProgress");
    }
    /**
     * The command string is passed as the event source, with id 0 and an empty action command, so
     * a listener has to read getSource() to see "StartProgress", "EndProgress" or a "Status..."
     * text.
     */
    private void action(String command)
    {
            action.actionPerformed(new ActionEvent(command, 0,""));
    }
    /**
     * Engine holding every table, repository and buffer this class reads and writes; set in the
     * constructor and replaceable by setCompute.
     */
    private Compute          compute         = null;

    public Compute getCompute()
    {
            return(compute);
    }
    public void setCompute(Compute compute)
    {
            this.compute = compute;
    }
    /**
     * Only stored and returned in this class.
     */
    private int source = 0;
    public int getSource()
    {
            return(source);
    }
    public void setSource(int source)
    {
            this.source = source;
    }

    /**
     * Loads the desired display into the engine, runs compute.compute(), then clears the computed
     * and actual lists before refilling them, because the mapFrom and mapActual methods only
     * append and would otherwise pile new results onto old ones.
     */
    public void compute(TimelineDisplay display) throws Exception
    {
            try {
                setup(display);
                compute.compute();
                display.getComputedRule().clear();display.getComputedModule().clear();
                display.getActualRule().clear();display.getActualModule().clear();
                // The outer test buffer's resolved and played timelines become the display's
                // computed rules and modules; mapActual then copies those into the actual lists of
                // the same display.
                mapFrom(compute.gTestedBuffer.outer,display);
                mapActual(display,display);
            } catch (Exception e) { throw e; }
    }

    /**
     * Prepares the engine for a compute run: clears earlier results, flattens the display into an
     * outer saved timeline plus every nested inner one, hands their compressed forms to
     * compute.expand, registers distinct inner timelines in the inner buffer slots, and finally
     * expands each plain module through mapModules.
     */
    void setup(TimelineDisplay display)
    {
            // Results from a previous compute run are dropped so that mapFrom never reads stale
            // resolved or played data for the outer timeline.
            compute.gTestedBuffer.outer.resolved_timeline = null;
            compute.gTestedBuffer.outer.played_timeline = null;

            // The inner buffer holds 16 slots, the same count getInner scans.
            for (int um=0;um<16;um++)
            {
                compute.gTestedBuffer.inner[um].resolved_timeline = null;
                compute.gTestedBuffer.inner[um].played_timeline = null;
            }

            Compute.FE_SAVED_TIMELINE_S fe_saved_id = new Compute.FE_SAVED_TIMELINE_S();
            Vector<Compute.FE_SAVED_TIMELINE_S> fe_saved_inner_ids = new Vector<Compute.FE_SAVED_TIMELINE_S>();
            mapTo(display,fe_saved_id, fe_saved_inner_ids);
            // The outer record is expanded with kind 1 before any inner record; kind 7 follows
            // only after all inner ones.
            compute.expand(1,fe_saved_id.id,fe_saved_id.compress());
            // register the inner timelines, each id only once
            boolean [] seen = new boolean[256];
            // Counts distinct inner ids and is also the next free inner slot; ids must lie in
            // 0..255 to index seen, and more than 16 distinct inner timelines would run past the
            // inner array.
            int inner_timelines = 0;
            for (int um=0;um<fe_saved_inner_ids.size();um++)
            {
                Compute.FE_SAVED_TIMELINE_S ids = fe_saved_inner_ids.get(um);
                // Every inner record is expanded, duplicates included, but only the first
                // occurrence of an id takes a slot; inner ids 5, 7, 5 give three expand calls and
                // slots 0 = 5 and 1 = 7.
                compute.expand(1,ids.id,ids.compress());
                if (!seen[ids.id])
                {
                    seen[ids.id] = true;
                    compute.gTestedBuffer.inner[inner_timelines++].saved_timeline = ids;
                }
            }
            compute.expand(7,fe_saved_id.id,fe_saved_id.compress());

            // The outer saved timeline is set up with slot 0 and the outer test buffer.
            compute.setup_saved_timeline((short)0,fe_saved_id.compress(),compute.gTestedBuffer.outer);
            mapModules(display);
    }

    /**
     * Walks the desired module tree depth first; inner timelines are descended into, and each
     * plain module is flattened by mapTo and expanded with kind 2, once per appearance, so a
     * module used twice is expanded twice.
     */
    void mapModules(TimelineDisplay display)
    {
            // expand modules ... (inner timelines were expanded in setup)
            for (int um=0;um<display.getDesiredModule().size();um++)
            {
                Compute.FE_SAVED_MODULE_S fe_saved_module = new Compute.FE_SAVED_MODULE_S();
                if (RuleEngine.isInner(display.getDesiredModule(),um))
                    mapModules((TimelineDisplay)display.getDesiredModule().get(um));
                else
                    {
                        mapTo((ModuleDisplay) display.getDesiredModule().get(um),fe_saved_module);
                        compute.expand(2,fe_saved_module.id,fe_saved_module.compress());
                    }
            }
    }

    /**
     * Flattens one timeline display into fe_saved_id: id from rule 129, name from rule 128, one
     * attribute 257 from the length rule, and one tuned module per desired module. Each inner
     * timeline also gets its own saved record, appended to fe_saved_inner_ids before recursing, so
     * the vector lists parents before their children. fe_saved_id.module must already have room
     * for Nmodules entries, since only its elements are assigned here.
     */
    void mapTo(TimelineDisplay display,Compute.FE_SAVED_TIMELINE_S fe_saved_id,Vector<Compute.FE_SAVED_TIMELINE_S> fe_saved_inner_ids)
    {
            fe_saved_id.id      = (short)RuleEngine.toInt(RuleEngine.getRule(129,display.getDesiredRule()).getValue());
            Compute.setString(RuleEngine.toStr(RuleEngine.getRule(128,display.getDesiredRule()).getValue()),fe_saved_id.name);

            fe_saved_id.Nattributes = 1;
            fe_saved_id.attribute = new Compute.FE_ATTRIBUTE_S[fe_saved_id.Nattributes];
            fe_saved_id.attribute[0] = new Compute.FE_ATTRIBUTE_S();
            fe_saved_id.attribute[0].id        = 257;
            fe_saved_id.attribute[0].source    = 1;
            // The length rule is converted by RuleEngine.times15hz and then cast to short, which
            // keeps only the low 16 bits of the result.
            fe_saved_id.attribute[0].parameter = (short)RuleEngine.times15hz(RuleEngine.toDbl(RuleEngine.getRule(257,display.getDesiredRule()).getValue()));

            // The module count is cast to short, the type of the saved record's count field.
            fe_saved_id.Nmodules = (short)display.getDesiredModule().size();
            // examine each module for tunables ....
            for (int um = 0;um<fe_saved_id.Nmodules;um++)
            {
                // xm walks the rule list, while xa first counts the attributes and later serves as
                // the write index into the attribute array.
                int xm,xa;
                // inner timeline ... need to save id with marker
                if (RuleEngine.isInner(display.getDesiredModule(),um))
                {
                    TimelineDisplay display_inner = (TimelineDisplay)display.getDesiredModule().get(um);
                    // Tunable values of the inner timeline become the leading attributes with ids
                    // 1, 2, 3 and so on, in the order getModuleTunables returns them.
                    double  [] value = RuleEngine.getModuleTunables(display_inner.getDesiredRule());

                    fe_saved_id.module[um]      = new Compute.FE_TUNED_MODULE_S();
                    fe_saved_id.module[um].id   = (short)RuleEngine.toInt(RuleEngine.getRule(129,display_inner.getDesiredRule()).getValue());

                    // Attribute count is the tunable count plus every rule whose id is above 7 and
                    // not 130; with three tunables and rules 129, 128, 257, 130 and 20, xa ends at
                    // 3 + 4 = 7, because the id, name and length rules also pass the filter.
                    for(xm=0,xa=value.length;xm<display_inner.getDesiredRule().size();xm++)
                            xa += (((RuleDisplay)display_inner.getDesiredRule().get(xm)).getId() != 130 && ((RuleDisplay)display_inner.getDesiredRule().get(xm)).getId() > 7) ? 1 : 0;
                    fe_saved_id.module[um].Nattributes = (short)xa;

                    fe_saved_id.module[um].attribute = new Compute.FE_ATTRIBUTE_S[fe_saved_id.module[um].Nattributes];

                    // Leading attributes take source 1 and the tunable value scaled by
                    // RuleEngine.getRuleMult of their id, truncated to short; xa ends at
                    // value.length, where the rule loop continues.
                    for(xm=0,xa=0;xm<value.length;xa++,xm++)
                    {
                        fe_saved_id.module[um].attribute[xa] = new Compute.FE_ATTRIBUTE_S();
                        fe_saved_id.module[um].attribute[xa].id            = (short)(xm+1);
                        fe_saved_id.module[um].attribute[xa].source        = 1;
                        fe_saved_id.module[um].attribute[xa].parameter     = (short)(RuleEngine.getRuleMult(xm+1)*value[xm]);
                    }

                    // This filter must match the counting loop exactly, or the attribute array is
                    // either overrun or left with null entries.
                    for (int us = 0; us < display_inner.getDesiredRule().size(); us++)
                    {
                        RuleDisplay rule = (RuleDisplay) display_inner.getDesiredRule().get(us);
                        if (rule.getId() != 130 && rule.getId() > 7)
                        {
                            int id = rule.getId();
                            // The rule's parameter array must hold at least four ints: source,
                            // element index, subsystem index and device index, in that order.
                            int [] parameters = rule.getParameters();
                            Object value_o = rule.getValue();
                            fe_saved_id.module[um].attribute[xa] = new Compute.FE_ATTRIBUTE_S();
                            fe_saved_id.module[um].attribute[xa].id            = (short)id;
                            fe_saved_id.module[um].attribute[xa].source        = (short)parameters[0];
                            fe_saved_id.module[um].attribute[xa].element_index = (short)parameters[1];
                            fe_saved_id.module[um].attribute[xa].subsystem_index = (short)parameters[2];
                            fe_saved_id.module[um].attribute[xa].device_index = (short)parameters[3];
                            fe_saved_id.module[um].attribute[xa].parameter     = (short)(RuleEngine.getRuleMult(id)*RuleEngine.toDbl(value_o));
                            xa++;
                        }
                    }
                    // The inner record is added before the recursive call, so its own inner
                    // timelines follow it in the vector.
                    Compute.FE_SAVED_TIMELINE_S fe_saved_id_inner = new Compute.FE_SAVED_TIMELINE_S();
                    fe_saved_inner_ids.add(fe_saved_id_inner);
                    // recursively add inner timelines
                    mapTo(display_inner,fe_saved_id_inner,fe_saved_inner_ids);
                }
                else
                {
                    // A plain module takes its id from fixed rule 129 and its tuned attributes
                    // from the tunable list, using the same counting and filling rules as the
                    // inner branch.
                    ModuleDisplay display_module = (ModuleDisplay)display.getDesiredModule().get(um);
                    double  [] value = RuleEngine.getModuleTunables(display_module.getTunable());

                    fe_saved_id.module[um]      = new Compute.FE_TUNED_MODULE_S();
                    fe_saved_id.module[um].id   = (short)RuleEngine.toInt(RuleEngine.getRule(129,display_module.getFixed()).getValue());

                    // Same count rule as for inner timelines: tunable values plus tunable rules
                    // with id above 7 other than 130.
                    for(xm=0,xa=value.length;xm<display_module.getTunable().size();xm++)
                            xa += (((RuleDisplay)display_module.getTunable().get(xm)).getId() != 130 && ((RuleDisplay)display_module.getTunable().get(xm)).getId() > 7) ? 1 : 0;
                    fe_saved_id.module[um].Nattributes = (short)xa;

                    fe_saved_id.module[um].attribute = new Compute.FE_ATTRIBUTE_S[fe_saved_id.module[um].Nattributes];

                    // Tunable values fill attribute slots 0 to value.length-1 with ids counted
                    // from 1.
                    for(xm=0,xa=0;xm<value.length;xa++,xm++)
                    {
                        fe_saved_id.module[um].attribute[xa] = new Compute.FE_ATTRIBUTE_S();
                        fe_saved_id.module[um].attribute[xa].id            = (short)(xm+1);
                        fe_saved_id.module[um].attribute[xa].source        = 1;
                        fe_saved_id.module[um].attribute[xa].parameter     = (short)(RuleEngine.getRuleMult(xm+1)*value[xm]);
                    }

                    // Remaining slots receive the filtered tunable rules with their own parameter
                    // arrays.
                    for (int us = 0; us < display_module.getTunable().size(); us++)
                    {
                        RuleDisplay rule = (RuleDisplay) display_module.getTunable().get(us);
                        if (rule.getId() != 130 && rule.getId() > 7)
                        {
                            int id = rule.getId();
                            int [] parameters = rule.getParameters();
                            Object value_o = rule.getValue();
                            fe_saved_id.module[um].attribute[xa] = new Compute.FE_ATTRIBUTE_S();
                            fe_saved_id.module[um].attribute[xa].id            = (short)id;
                            fe_saved_id.module[um].attribute[xa].source        = (short)parameters[0];
                            fe_saved_id.module[um].attribute[xa].element_index = (short)parameters[1];
                            fe_saved_id.module[um].attribute[xa].subsystem_index = (short)parameters[2];
                            fe_saved_id.module[um].attribute[xa].device_index = (short)parameters[3];
                            fe_saved_id.module[um].attribute[xa].parameter     = (short)(RuleEngine.getRuleMult(id)*RuleEngine.toDbl(value_o));
                            xa++;
                        }
                    }
                }

            }
    }

    /**
     * Builds a saved module record from a module display: id and name from the fixed rules, one
     * saved element per element group, three attributes per element (ids 16, 19 and 17), then
     * every remaining fixed rule as an attribute.
     */
    void mapTo(ModuleDisplay display_module, Compute.FE_SAVED_MODULE_S fe_saved_module_id)
    {
            fe_saved_module_id.id   = (short)RuleEngine.toInt(RuleEngine.getRule(129,display_module.getFixed()).getValue());
            Compute.setString(RuleEngine.toStr(RuleEngine.getRule(128,display_module.getFixed()).getValue()),fe_saved_module_id.name);

            // elements ...
            double [] value_element = RuleEngine.getModuleElements(display_module.getElement());
            // One time value per element; it becomes the parameter of attribute 16.
            double [] times         = RuleEngine.getModuleTimes(display_module.getElement());
            // Per-element flat parameter arrays, five ints per entry, searched by findParameter.
            int    [][]element_parameters   = RuleEngine.getModuleParameters(display_module.getElement());
            int ue,ua;

            // three attributes per element plus the fixed rules except id and name
            ue = value_element.length/6;
            // Assumes the fixed list holds exactly one rule 129 and one rule 128; with four fixed
            // rules and two elements, ua = 4 - 2 + 2*3 = 8 attribute slots, and any other count of
            // those two rules would leave the array too long or too short.
            ua = display_module.getFixed().size()-2+ue*3;
            fe_saved_module_id.element   = new Compute.FE_SAVED_ELEMENT_S[ue];
            fe_saved_module_id.attribute = new Compute.FE_ATTRIBUTE_S[ua];
            fe_saved_module_id.Nelements  = (short)(ue);
            fe_saved_module_id.Nattributes = (short)(ua);

            // ua is reset and reused as the running write index across both the element attributes
            // and the trailing fixed rules.
            for (ua=ue=0;ue<value_element.length/6;ue++)
            {
                // Each element occupies six doubles: [0] destination index, [1] event, [3] state,
                // [4] time converted by times15hz and [5] type of placement; slot [2] is not read
                // here.
                int destination_index = (int)value_element[(6*ue)+0];
                int event             = (int)value_element[(6*ue)+1];
                int state             = (int)value_element[(6*ue)+3];
                int time              =      RuleEngine.times15hz(value_element[(6*ue)+4]);
                int type_of_placement = (int)value_element[(6*ue)+5];

                // Runs exactly once with waiting_index 0, so attribute 16 gets times[ue]
                // unchanged.
                for(int waiting_index=0;waiting_index<1;waiting_index++)
                {
                    fe_saved_module_id.element[ue] = new Compute.FE_SAVED_ELEMENT_S();
                    fe_saved_module_id.element[ue].destination_index = (short)destination_index;
                    fe_saved_module_id.element[ue].event             = (short)event;
                    // The state goes into slot 1 of the state array, the same slot mapFrom reads
                    // back.
                    fe_saved_module_id.element[ue].state[1]          = (short)state;

                    // Attribute 16 gets the element time, 19 the converted time from slot 4, and
                    // 17 the type of placement; source, subsystem and device come from
                    // findParameter, which yields {1,0,0,0} when the element has no entry for that
                    // id.
                    int [] Aid = { 16, 19, 17 };
                    for(int i=0;i<Aid.length;i++)
                    {
                            int [] param = findParameter(Aid[i],element_parameters[ue]);
                            fe_saved_module_id.attribute[ua] = new Compute.FE_ATTRIBUTE_S();
                            fe_saved_module_id.attribute[ua].id               = (short)Aid[i];
                            // The element index is the element's position, not the value found by
                            // findParameter, whose second entry is not used here.
                            fe_saved_module_id.attribute[ua].element_index    = (short)ue;
                            fe_saved_module_id.attribute[ua].source           = (short)param[0];
                            fe_saved_module_id.attribute[ua].subsystem_index  = (short)param[2];
                            fe_saved_module_id.attribute[ua].device_index     = (short)param[3];
                            fe_saved_module_id.attribute[ua].parameter        = (short)((i==0) ? (times[ue]+waiting_index) : ((i==1)? time : type_of_placement));
                            ua++;
                    }
                }
            }
            // Fixed rules other than id 129 and name 128 are appended after all element
            // attributes, keeping their own parameter arrays.
            for (int us=0;us<display_module.getFixed().size();us++)
            {
                int [] Aid = { 129, 128 };
                RuleDisplay rule = (RuleDisplay)display_module.getFixed().get(us);
                int id = rule.getId();
                int [] parameters = rule.getParameters();
                Object value_o = rule.getValue();

                if (id != Aid[0] && id != Aid[1])
                {
                    fe_saved_module_id.attribute[ua] = new Compute.FE_ATTRIBUTE_S();
                    fe_saved_module_id.attribute[ua].id                 = (short)(id);
                    fe_saved_module_id.attribute[ua].element_index      = (short)parameters[1];
                    fe_saved_module_id.attribute[ua].source             = (short)parameters[0];
                    fe_saved_module_id.attribute[ua].subsystem_index    = (short)parameters[2];
                    fe_saved_module_id.attribute[ua].device_index       = (short)parameters[3];
                    fe_saved_module_id.attribute[ua].parameter          = (short)(RuleEngine.getRuleMult(id)*RuleEngine.toDbl(value_o));
                    ua++;
                }
            }
            int debug=0;
    }

    /**
     * Scans parameter as groups of five ints [id, source, element index, subsystem index, device
     * index] and returns the last four of the last group whose first int equals id, or {1,0,0,0}
     * when none matches; ints after the last full group are ignored. For parameter {19,2,0,3,4,
     * 16,1,0,0,0} and id 19 the result is {2,0,3,4}.
     */
    private int [] findParameter(int id, int [] parameter)
    {
            int [] value = { 1, 0, 0, 0};
            for (int i=0;i<parameter.length/5;i++)
                for(int x=0;(parameter[(5*i)+0]==id)&&x<value.length;x++) value[x] = parameter[(5*i)+x+1];
            return(value);
    }

    /**
     * Rebuilds computed rules and modules from a resolved and played timeline pair, pairing
     * resolved and played modules by the same index; a negative module id selects a generated
     * module from the engine instead of a device read.
     */
    void mapFrom1(Compute.FE_RESOLVED_TIMELINE_S fe_resolved_id,Compute.FE_PLAYED_TIMELINE_S fe_played_id,TimelineDisplay display)
    {
            // Supercycle length divided by 15; a length of 450 gives 30.0.
            Double duration = new Double((fe_resolved_id.length_of_supercycle)/15.0);
            int [] parameters1 = { 2, 0, 0, 0};

            display.getComputedRule().add(RuleEngine.getRule(129,display.getDesiredRule()));// id
            display.getComputedRule().add(RuleEngine.getRule(128,display.getDesiredRule()));// name
            display.getComputedRule().add(new RuleDisplay(257,      parameters1,                                       duration));

            for (int um=0;um<fe_resolved_id.Nmodules;um++)
            {
                Compute.FE_RESOLVED_MODULE_S    fe_resolved_module  = fe_resolved_id.module[um];
                Compute.FE_PLAYED_MODULE_S      fe_played_module    = fe_played_id.module[um];
                short id = fe_resolved_module.id;
                boolean is_inner_timeline = (id < 0);
                short []buffer = new short[4096];
                // For a negative id the saved module comes from compute.get_generated_module;
                // otherwise an empty record is filled by reading kind 2 into the 4096-short buffer
                // and expanding it.
                Compute.FE_SAVED_MODULE_S fe_saved_module = (is_inner_timeline) ? ((Compute.FE_SAVED_MODULE_S)compute.get_generated_module((short)1, id,(short)0, (short)0, buffer)) : (new Compute.FE_SAVED_MODULE_S());
                int words = (is_inner_timeline) ? 0 : compute.read_device((short)2,fe_resolved_module.id,buffer);

                int xw = (is_inner_timeline) ? 0 : fe_saved_module.expand(buffer, 0);
                Vector fixed_rules = new Vector(), tunable_rules = new Vector();
                Vector elements = new Vector();
                ModuleDisplay display_module = new ModuleDisplay(fixed_rules,tunable_rules,elements);

                mapFrom(fe_saved_module,display_module);
                mapFrom(fe_resolved_module,fe_played_module,display_module);

                display.getComputedModule().add(display_module);
            }
    }

    /**
     * Appends the computed id, name and length rules and one computed entry per resolved module.
     * Resolved modules are indexed by um, played modules by the separate cursor um_inner, because
     * an inner timeline stands for Ninnermodules times Nrepetitions played modules. With resolved
     * entries A, inner T (2 inner modules, 3 repetitions) and B, A uses played module 0, T covers
     * played modules 1 to 6, and B uses played module 7.
     */
    void mapFrom(Compute.FE_BUFFER_S fe_id, TimelineDisplay display)
    {
            Compute.FE_RESOLVED_TIMELINE_S fe_resolved_id = fe_id.resolved_timeline;
            Compute.FE_PLAYED_TIMELINE_S   fe_played_id   = fe_id.played_timeline;

            Double duration = new Double((fe_resolved_id.length_of_supercycle)/15.0);

            int um_inner = 0;
            // Computed length rules carry source 2, while rules rebuilt from saved records use
            // source 1.
            int [] parameters1 = { 2, 0,0,0};

            display.getComputedRule().add(RuleEngine.getRule(129,display.getDesiredRule()));// id
            display.getComputedRule().add(RuleEngine.getRule(128,display.getDesiredRule()));// name
            display.getComputedRule().add(new RuleDisplay(257,parameters1,duration));

            int um;
            for (um = 0; um < fe_resolved_id.Nmodules; um++)
            {
                    Compute.FE_RESOLVED_MODULE_S    fe_resolved_module  = fe_resolved_id.module[um];
                    // Read for every resolved entry, including inner ones; for an inner entry it
                    // is the first played module of that inner timeline.
                    Compute.FE_PLAYED_MODULE_S      fe_played_module    = fe_played_id.module[um_inner];
                    short id = fe_resolved_module.id;
                    boolean is_inner_timeline = (fe_resolved_module.is_inner_timeline != 0);
                    if (!is_inner_timeline)
                    {
                            // Negative ids mark modules generated by the engine, which are fetched
                            // instead of read from a device.
                            boolean is_generated = (id < 0);
                            short [] buffer = new short[4096];
                            Compute.FE_SAVED_MODULE_S fe_saved_module = (is_generated ? ((Compute.FE_SAVED_MODULE_S) compute.get_generated_module((short)1, id, (short) 0, (short) 0, buffer)) : (new Compute.FE_SAVED_MODULE_S()));
                            int words = (is_generated ? 0 : compute.read_device((short)2, fe_resolved_module.id, buffer));
                            int xw = (is_generated ? 0 : fe_saved_module.expand(buffer, 0));
                            Vector   fixed_rules = new Vector(), tunable_rules = new Vector();
                            Vector elements = new Vector();
                            // The fresh module display gets its fixed rules and elements from the
                            // saved module and its tunable rules from the resolved and played
                            // data.
                            ModuleDisplay display_module = new ModuleDisplay(fixed_rules, tunable_rules, elements);

                            mapFrom(fe_saved_module, display_module);
                            mapFrom(fe_resolved_module, fe_played_module, display_module);
                            display.getComputedModule().add(display_module);
                            um_inner++;
                    } else
                    {
                            // The saved mapping of the inner display runs first because it starts
                            // by calling display.clear() on display_inner; the computed and
                            // placement mappings then add to it, and um_inner is passed before
                            // being advanced so it points at the inner timeline's first played
                            // module.
                            Compute.FE_BUFFER_S fe_inner_id = getInner(id);
                            TimelineDisplay display_inner = new TimelineDisplay(new Vector(), new Vector(), new Vector(), new Vector(), new Vector(), new Vector());
                            mapFrom(fe_inner_id.saved_timeline, display_inner);
                            mapFrom(fe_inner_id, display_inner);
                            mapFrom(fe_resolved_module, fe_played_id, um_inner, display_inner);
                            display.getComputedModule().add(display_inner);
                            // skip the played modules of all inner repetitions
                            um_inner += Math.max(fe_resolved_module.Ninnermodules * fe_resolved_module.Nrepetitions, 1);
                    }
            }
    }

    /**
     * Rebuilds a module display from a saved module: fixed rules 129 (id) and 128 (name), one
     * element per saved element, element attributes (ids 16, 19, 17, 20, 21) sent to their
     * element, all other attributes to the fixed rules, id 15 additionally to the tunable rules,
     * and defaults for missing 16, 19 or 17. Because id 15 is not in the element list, it ends up
     * in both the fixed and the tunable rules.
     */
    void mapFrom(Compute.FE_SAVED_MODULE_S fe_saved_module_id, ModuleDisplay display_module)
    {
            Integer module_id = new Integer((int)fe_saved_module_id.id);
            String name = Compute.getString(fe_saved_module_id.name);
            int [] parameters1 = { 1, 0,0,0};

            display_module.getFixed().add(new RuleDisplay(129,parameters1,module_id));
            display_module.getFixed().add(new RuleDisplay(128,parameters1,name));
            // The saved record's element array must be non-null; each element keeps its
            // destination index for both its event and its state.
            for (int ue=0;ue<fe_saved_module_id.element.length;ue++)
            {
                short destination_index = fe_saved_module_id.element[ue].destination_index;
                short event             = fe_saved_module_id.element[ue].event;
                short state             = fe_saved_module_id.element[ue].state[1];

                EventDisplay eventD = new EventDisplay(destination_index,event);
                StateDisplay stateD = new StateDisplay(destination_index,state);
                Vector rules = new Vector();
                ElementDisplay elementD = new ElementDisplay(eventD,stateD,rules);
                display_module.getElement().add(elementD);
            }

            // element attributes go to their element, the rest to the fixed rules
            for(int ua=0;ua<fe_saved_module_id.attribute.length;ua++)
            {
                // Ids listed here belong to an element; found also gives the position used to pick
                // the minimum below.
                int [] Aid  = { 16, 19, 17, 20, 21 };
                short id                = fe_saved_module_id.attribute[ua].id;

                boolean found = false;
                int index = 0;
                for(int i=0;!found&&(i<Aid.length);i++)
                {
                    found   = id == Aid[i];
                    index   = (found) ? i : index;
                }

                int [] minimum = { 0, 1, 0, 0, 0 };
                // Parameters are clamped from below before scaling: id 19 has minimum 1, so a
                // stored 0 becomes 1 before the division, and every other id, found or not, has
                // minimum 0, so negative values become 0.
                double value = (Math.max(fe_saved_module_id.attribute[ua].parameter,minimum[index]))/RuleEngine.getRuleMult(id);
                Double dvalue = new Double(value);
                int [] parameter = {fe_saved_module_id.attribute[ua].source,fe_saved_module_id.attribute[ua].element_index,fe_saved_module_id.attribute[ua].subsystem_index, fe_saved_module_id.attribute[ua].device_index};

                RuleDisplay rule = new RuleDisplay(id,parameter,dvalue);
                // The attribute's element index picks the target element; an index outside the
                // element list throws from Vector.get.
                if (found)
                        (display_module.getElement().get(parameter[1])).getRule().add(rule);
                else
                        display_module.getFixed().add(rule);
            }

            // tunable attributes
            for(int ua=0;ua<fe_saved_module_id.attribute.length;ua++)
            {
                // Second pass over the same attributes, keeping only id 15, scaled with the same
                // minimum table at position 0, that is with minimum 0.
                int [] Aid  = { 15 };
                short id                = fe_saved_module_id.attribute[ua].id;

                boolean found = false;
                int index = 0;
                for(int i=0;!found&&(i<Aid.length);i++)
                {
                    found   = id == Aid[i];
                    index   = (found) ? i : index;
                }

                int [] minimum = { 0, 1, 0, 0, 0 };
                double value = (Math.max(fe_saved_module_id.attribute[ua].parameter,minimum[index]))/RuleEngine.getRuleMult(id);
                Double dvalue = new Double(value);
                int [] parameter = {fe_saved_module_id.attribute[ua].source,fe_saved_module_id.attribute[ua].element_index,fe_saved_module_id.attribute[ua].subsystem_index, fe_saved_module_id.attribute[ua].device_index};

                RuleDisplay rule = new RuleDisplay(id,parameter,dvalue);
                if (found)
                        display_module.getTunable().add(rule);
            }

            // elements ....
            for(int ue=0;ue<fe_saved_module_id.element.length;ue++)
            {
                    // Ensures every element has rules 16, 19 and 17; an element holding only 16
                    // gains 19 with 0.0667 and 17 with 1, each with parameter {1,0,0,0}.
                    Vector rules = display_module.getElement().get(ue).getRule();
                    int [] Aid  = { 16, 19, 17 };
                    for (int ua=0;ua<Aid.length;ua++)
                    {
                        int i=0;
                        boolean found = false;
                        // Stops at the first rule with the wanted id, so an existing rule is never
                        // duplicated.
                        for (found=false,i=0;!found&&(i<rules.size());i++) found = Aid[ua] == ((RuleDisplay)rules.get(i)).getId();
                        // then initialize ...
                        if (!found)
                        {
                                int [] parameter = { 1, 0, 0, 0};
                                double default_value =   ((ua == 0)?0:((ua == 1)?0.0667:1) );
                                rules.add(new RuleDisplay(Aid[ua],parameter,new Double(default_value)));
                        }
                    }
            }
    }

    /**
     * Adds eight tunable rules describing the resolved module, then one placement rule (id 130)
     * per played placement, whose parameter[1] is the placement's index.
     */
    void mapFrom(Compute.FE_RESOLVED_MODULE_S fe_resolved_module_id, Compute.FE_PLAYED_MODULE_S fe_played_module_id, ModuleDisplay display_module)
    {
            // module information as tunable rules with ids 1..7 and 22
            for (int i=0;i<8;i++)
            {
                    int [] Aid  = { 22 };
                    // Positions 0 to 6 map to ids 1 to 7 and position 7 maps to id 22.
                    int id = (i < 7) ? 1+i : Aid[i-7];
                    int [] parameter = { 1, 0, 0, 0};
                    // Id 1 carries is_inner_timeline, 2 start_tick, 3 delta_ticks, 4 the played
                    // placement count, 5 type_of_placement, 6 end_tick, 7 coupling_index and 22
                    // is_selected; isInner later tests the first of these.
                    short [] information = { fe_resolved_module_id.is_inner_timeline, fe_resolved_module_id.start_tick, fe_resolved_module_id.delta_ticks, fe_played_module_id.Nplacements, fe_resolved_module_id.type_of_placement, fe_resolved_module_id.end_tick, fe_resolved_module_id.coupling_index, fe_resolved_module_id.is_selected };
                    Double value = new Double(information[i]/RuleEngine.getRuleMult(id));
                    display_module.getTunable().add(new RuleDisplay(id,parameter,value));
            }
            // one rule per placement, parameter[1] holds its index
            short value = fe_played_module_id.Nplacements;
            for (int i=0;i<value;i++)
            {
                    int id = 130;
                    int [] parameter = { 1, i, 0, 0};
                    // A placement at 45 becomes 3.0.
                    double dvalue = fe_played_module_id.placement[i]/15.0;
                    display_module.getTunable().add(new RuleDisplay(id,parameter,new Double(dvalue)));
            }
    }

    /**
     * Adds the eight computed rules of an inner timeline, with the repetition count at id 4
     * instead of a placement count, then one rule 130 per repetition. Played modules for
     * repetition i start at index + i * Ninnermodules.
     */
    void mapFrom(Compute.FE_RESOLVED_MODULE_S fe_resolved_module_id, Compute.FE_PLAYED_TIMELINE_S fe_played_id, int index, TimelineDisplay display_module)
    {
            // module information as computed rules with ids 1..7 and 22
            for (int i=0;i<8;i++)
            {
                int [] Aid  = { 22 };
                int id = (i < 7) ? 1+i : Aid[i-7];
                int [] parameter = { 1, 0, 0, 0};
                short [] information = { fe_resolved_module_id.is_inner_timeline, fe_resolved_module_id.start_tick, fe_resolved_module_id.delta_ticks, fe_resolved_module_id.Nrepetitions, fe_resolved_module_id.type_of_placement, fe_resolved_module_id.end_tick, fe_resolved_module_id.coupling_index, fe_resolved_module_id.is_selected };
                Double value = new Double(information[i]/RuleEngine.getRuleMult(id));
                display_module.getComputedRule().add(new RuleDisplay(id,parameter,value));
            }
            // the earliest placement of the first repetition gives the offset to the start tick;
            // modules can have zero placements
            int minv = -1, mtick = fe_resolved_module_id.start_tick;
            // minv is the smallest first placement among the first repetition's inner modules,
            // skipping modules with no placements, and -1 when all are empty; with start_tick 30
            // and first placements 36 and 33, minv is 33 and diff is 3.
            for (int j = 0; j < fe_resolved_module_id.Ninnermodules; j++) minv = (fe_played_id.module[j + index].Nplacements == 0) ? minv : ((minv == -1) ? fe_played_id.module[j + index].placement[0] : Math.min(minv, fe_played_id.module[j + index].placement[0]));
            int diff = minv - mtick;

            for (int i = 0; i < fe_resolved_module_id.Nrepetitions; i++)
            {
                int id = 130;
                int [] parameter = { 1, i, 0, 0};
                int value;
                int ivalue = -1;
                // Each repetition's earliest first placement is shifted back by diff; continuing
                // the example, repetition 0 gives 33 - 3 = 30, or 2.0, and a repetition whose
                // earliest placement is 63 gives 60, or 4.0. A repetition with no placements keeps
                // ivalue at -1 and yields (-1 - diff) / 15.
                for (int j = 0; j < fe_resolved_module_id.Ninnermodules; j++) ivalue = (fe_played_id.module[(i * fe_resolved_module_id.Ninnermodules) + j + index].Nplacements == 0) ? ivalue : ((ivalue == -1 )? fe_played_id.module[(i * fe_resolved_module_id.Ninnermodules) + j + index].placement[0] : Math.min(ivalue, fe_played_id.module[(i * fe_resolved_module_id.Ninnermodules) + j + index].placement[0]));
                value = ivalue-diff;
                Double dvalue = new Double(value/15.0);
                display_module.getComputedRule().add(new RuleDisplay(id,parameter,dvalue));
            }
    }

    /**
     * Loads the timeline the engine names as next to play, with index serving as the offline code,
     * and maps its saved record into the display's desired rules and modules.
     */
    public void mapNextFrom(int index, TimelineDisplay display)
    {
            refreshTimeline(index,compute.gPlayingParameters.next_timeline_id);
            mapFrom(compute.gPlayingParameters.next_timeline_id, display);
    }

    /**
     * Loads timeline id with its modules if needed, then rebuilds the display from a fresh device
     * read.
     */
    public void setupID(int index,int id,TimelineDisplay display)
    {
            refreshTimeline(index,id);
            mapFrom(id,display);
    }

    /**
     * nametable_index selects an entry of compute.gTimelineNames, which must be non-null; its id
     * is then loaded and mapped like setupID.
     */
    public void setup(int index, int nametable_index, TimelineDisplay display)
    {
            short id = compute.gTimelineNames[nametable_index].id;
            refreshTimeline(index,id);
            mapFrom(id,display);
    }

    /**
     * Reads timeline id from the device with kind 1 into a 4096-short buffer and expands it,
     * without consulting compute.gTimelineRepository.
     */
    void mapFrom(int id, TimelineDisplay display)
    {
            Compute.FE_SAVED_TIMELINE_S fe_saved_id = new Compute.FE_SAVED_TIMELINE_S();
            short []buffer = new short[4096];

            compute.read_device((short)1,(short)id,buffer);

            fe_saved_id.expand(buffer,0);
            mapFrom(fe_saved_id,display);
    }

    /**
     * Rebuilds a display from a saved timeline: clears it, adds desired id, name and length rules,
     * then adds one desired entry per module. Plain modules are read with kind 2 and rebuilt from
     * their saved record, with the timeline's tuned attributes appended to their tunable rules.
     * Inner timelines are read with kind 1 under their module id and rebuilt recursively, with the
     * tuned attributes appended to their desired rules.
     */
    void mapFrom(Compute.FE_SAVED_TIMELINE_S fe_saved_id, TimelineDisplay display)
    {
            Integer id = new Integer((int)fe_saved_id.id);
            String name = Compute.getString((fe_saved_id.name));
            // getAttribute returns 0 when attribute 257 is absent, so the length then becomes 0.0;
            // a stored 450 becomes 30.0.
            Double length = new Double((getAttribute(257,fe_saved_id.attribute)/15.0));
            int [] parameters = { 1, 0,0,0};

            display.clear();
            display.getDesiredRule().add(new RuleDisplay(129,parameters,id));
            display.getDesiredRule().add(new RuleDisplay(128,parameters,name));
            display.getDesiredRule().add(new RuleDisplay(257,parameters,length));
            for(int um=0;um<fe_saved_id.Nmodules;um++)
            {
                short id_module = fe_saved_id.module[um].id;
                if (!isInner(fe_saved_id.module[um]))
                {
                    // flesh out the ModuleDisplay ...
                    Compute.FE_SAVED_MODULE_S fe_saved_module_id = new Compute.FE_SAVED_MODULE_S();
                    short []buffer = new short[4096];

                    compute.read_device((short)2,fe_saved_id.module[um].id,buffer);

                    fe_saved_module_id.expand(buffer,0);

                    ModuleDisplay display_module = new ModuleDisplay(new Vector(),new Vector(),new Vector());
                    mapFrom(fe_saved_module_id,display_module);
                    // Tuned attributes follow the module's own tunable rules, so both the saved
                    // module's id 15 rule and the timeline's overrides are present.
                    mapFrom(fe_saved_id.module[um],display_module.getTunable());
                    display.getDesiredModule().add(display_module);
                }
                else
                {
                    Compute.FE_SAVED_TIMELINE_S fe_inner_id = new Compute.FE_SAVED_TIMELINE_S();
                    short []buffer = new short[4096];

                    compute.read_device((short)1,id_module,buffer);
                    fe_inner_id.expand(buffer,0);
                    TimelineDisplay display_inner = new TimelineDisplay(new Vector(),new Vector(),new Vector(),new Vector(),new Vector(),new Vector());
                    mapFrom(fe_inner_id,display_inner);
                    mapFrom(fe_saved_id.module[um],display_inner.getDesiredRule());
                    display.getDesiredModule().add(display_inner);
                }
            }
    }

    /**
     * A tuned module counts as an inner timeline when its first attribute is non-zero; mapTo
     * writes that slot from the first tunable value with id 1, the id that carries
     * is_inner_timeline. A module with no attributes throws here.
     */
    boolean isInner(Compute.FE_TUNED_MODULE_S module)
    {
            return(module.attribute[0].parameter != 0);
    }

    /**
     * Scans the 16 inner slots for a saved timeline with this id and returns the first match; when
     * none matches, index stays 0 and slot 0 is returned.
     */
    Compute.FE_BUFFER_S getInner(int id)
    {
            int step = 0, index = 0;
            Compute.FE_BUFFER_S inner_module = null;
            for (int i = 0; step == 0 && i < 16; i++)
            {
                inner_module = compute.gTestedBuffer.inner[i];
                step = (inner_module != null) && (inner_module.saved_timeline != null) && (inner_module.saved_timeline.id == id) ? 1 : 0;
                index = (step != 0) ? i : index;
            }
            return(compute.gTestedBuffer.inner[index]);
    }

    /**
     * Appends one rule per tuned attribute, with the parameter divided by the id's rule multiplier
     * and no minimum applied.
     */
    void mapFrom(Compute.FE_TUNED_MODULE_S fe_saved_module_id, Vector<Object> display)
    {
            for(int ma = 0; ma < fe_saved_module_id.attribute.length;ma++)
            {
                short id = fe_saved_module_id.attribute[ma].id;
                Double value = new Double(fe_saved_module_id.attribute[ma].parameter/RuleEngine.getRuleMult(id));
                int [] parameter ={fe_saved_module_id.attribute[ma].source,fe_saved_module_id.attribute[ma].element_index,fe_saved_module_id.attribute[ma].subsystem_index, fe_saved_module_id.attribute[ma].device_index};
                display.add(new RuleDisplay(id,parameter,value));
            }
    }

    /**
     * Returns the parameter of the first attribute with this id, or 0 when there is none, which
     * callers cannot tell apart from a stored 0.
     */
    short getAttribute(int id, Compute.FE_ATTRIBUTE_S []attribute)
    {
            short value = 0;
            boolean found = false;

            for(int i=0;!found&&(i<attribute.length);i++)
            {
                found = id == attribute[i].id;
                value = (found) ? attribute[i].parameter : value;
            }
            return(value);
    }

    /**
     * Copies computed rules into the actual rules and plain computed modules into the actual
     * modules as the same objects; each inner timeline is rebuilt recursively into a new display
     * that receives only actual lists.
     */
    public void mapActual(TimelineDisplay display_from, TimelineDisplay display_to)
    {
            for(int um=0;um<display_from.getComputedRule().size();um++) display_to.getActualRule().add(display_from.getComputedRule().get(um));
            for(int um=0;um<display_from.getComputedModule().size();um++)
            {
                ModuleDisplay display_module = new ModuleDisplay(new Vector(),new Vector(),new Vector());
                if (RuleEngine.isInner(display_from.getComputedModule(),um))
                {
                    TimelineDisplay display_inner = (TimelineDisplay)display_from.getComputedModule().get(um);
                    TimelineDisplay display_new = new TimelineDisplay(new Vector(),new Vector(),new Vector(),new Vector(),new Vector(),new Vector());
                    mapActual(display_inner,display_new);
                    display_to.getActualModule().add(display_new);
                }
                else
                {
                    display_to.getActualModule().add(display_from.getComputedModule().get(um));
                }
            }
    }

    /**
     * Copies elements, fixed rules and tunable rules from one module display to another, adjusting
     * rule 16 of each element by event type. The first pass subtracts 1 for event types below 3
     * and leaves others unchanged, so a type 1 element at 2 becomes 1.
     */
    public void mapActual(ModuleDisplay display_from, ModuleDisplay display_to)
    {
            boolean not_first = false;
            // subtracted from the placements when the leading element is dropped
            double  tick_offset = 0.049896666666666666;
            // The first pass ends as soon as not_first is set, so in that case it adds no element
            // to display_to.
            for(int um=0;!not_first&&(um<display_from.getElement().size());um++)
            {
                ElementDisplay element = display_from.getElement().get(um);
                EventDisplay event_i   = element.getEvent();
                StateDisplay state_i   = element.getState();
                Vector rule_i           = element.getRule();
                Vector rule_o           = new Vector();

                for(int ur=0;!not_first&&(ur<rule_i.size());ur++)
                {
                    RuleDisplay temp    = (RuleDisplay)rule_i.get(ur);
                    double value0       = RuleEngine.toDbl(temp);
                    if (temp.getId() == 16)
                    {
                        int type  = event_i.getType();
                        // a leading element of type below 3 at time zero is dropped
                        not_first = (um == 0 && type < 3 && value0 == 0);
                        value0 -= (type < 3) ? 1 : ((type == 3) ? (0) : (0));
                    }
                    rule_o.add(new RuleDisplay(temp.getId(),temp.getParameters(),new Double(value0)));
                }
                if (!not_first)
                    display_to.getElement().add(new ElementDisplay(event_i,state_i,rule_o));
            }
            // Runs only when not_first is set and copies every element from the first one on,
            // adding 1 to rule 16 for event types 3 and above and leaving types below 3 unchanged.
            for(int um=0;not_first&&(um<display_from.getElement().size());um++)
            {
                ElementDisplay element = display_from.getElement().get(um);
                EventDisplay event_i   = element.getEvent();
                StateDisplay state_i   = element.getState();
                Vector rule_i           = element.getRule();
                Vector rule_o           = new Vector();

                for(int ur=0;ur<rule_i.size();ur++)
                {
                    RuleDisplay temp    = (RuleDisplay)rule_i.get(ur);
                    double value0       = RuleEngine.toDbl(temp);
                    if (temp.getId() == 16)
                    {
                        int type  = event_i.getType();
                        value0 += (type < 3) ? 0 : 1;
                    }
                    rule_o.add(new RuleDisplay(temp.getId(),temp.getParameters(),new Double(value0)));
                }
                display_to.getElement().add(new ElementDisplay(event_i,state_i,rule_o));
            }
            // Fixed rules are shared as the same objects rather than copied.
            for(int um=0;um<display_from.getFixed().size();um++) display_to.getFixed().add(display_from.getFixed().get(um));

            // Tunable rules are copied one by one so the placement shift does not alter
            // display_from.
            for(int um=0;um<display_from.getTunable().size();um++)
            {
                RuleDisplay rule_from = (RuleDisplay)display_from.getTunable().get(um);

                double value0 = RuleEngine.toDbl(rule_from);

                // Only placement rules (RULE_ID_MODULE_PLACED_AT) are shifted, and only in the not_first case.
                if (not_first && rule_from.getId() == RuleEngine.RULE_ID_MODULE_PLACED_AT)
                    value0 -= tick_offset;

                RuleDisplay rule_to = new RuleDisplay(rule_from.getId(),rule_from.getParameters(),new Double(value0));
                display_to.getTunable().add(rule_to);
            }
    }

    /**
     * Reloads everything in this order: all tables are cleared, including names, then setup and
     * tables, ramps and devices are loaded, and names come last, since their loops read
     * compute.gFeSetup counts. A failure stops the remaining steps, is printed and is kept in
     * exception, so run skips the mapping that follows.
     */
    public void refreshAll(int offline)
    {
            try
            {
                    // Clearing names as well as repositories means every name lookup sees empty
                    // tables until refreshNames has run.
                    clearAll(true);
                    refreshMisc(offline);
                    refreshRamps(offline);
                    refreshDevices(offline);
                    refreshNames(offline);
            } catch(Exception e)
            {
                    // refreshNames prints its own failures and returns normally, so only setup,
                    // table, ramp and device failures end up in exception.
                    e.printStackTrace();
                    exception = e;
            }
    }

    /**
     * Always empties the 256 timeline, 256 module and 64 state repository entries; the matching
     * name entries are emptied only when clear is true. The engine's tables must be at least these
     * lengths.
     */
    public void clearAll(boolean clear)
    {
            for (int i=0;i<256;i++)
            {
                if (clear) compute.gTimelineNames[i] = null;
                compute.gTimelineRepository[i] = null;
            }
            for (int i=0;i<256;i++)
            {
                if (clear) compute.gModuleNames[i] = null;
                compute.gModuleRepository[i] = null;
            }
            for (int i=0;i<64;i++)
            {
                if (clear) compute.gStateNames[i] = null;
                compute.gStateRepository[i] = null;
            }
    }

    /**
     * Reads the setup and table devices in one request and hands each slice to the engine. An even
     * offline code selects the "Z:" prefix and an odd one "G:"; codes of 2 or more read archive
     * record offline-2 instead of the live devices.
     */
    public void refreshMisc(int offline) throws Exception
    {
            try {
                boolean online = (offline%2) == 0;
                String prefix = (online?"Z:":"G:");
                String [] devices = { "TLGSTP","TLGPRM" };
                // Rows are {index, size, type, offset}; the third entry also gives the number of
                // shorts taken for that device, here 25 and 1900, each half of the size.
                int [][] parameters = {
                                        { 0, 50, 25, 0 },
                                        { 0, 3800, (3800/2), 0 },
                                      };
                int [][] Apar = new int[devices.length][4];
                for(int i=0;i<devices.length;i++)
                {
                        devices[i] = prefix + devices[i];
                        devices[i] = devices[i].toUpperCase();
                        Apar[i] = parameters[i];
                }
                //-----------------------------------------------------------------------------------------------
                int [] indexes = new int[Apar.length];
                int [] types   = new int[Apar.length];
                int [] sizes   = new int[Apar.length];
                int [] offsets = new int[Apar.length];
                for(int i=0;i<Apar.length;i++)
                {
                    indexes[i] = Apar[i][0];
                    sizes[i]   = Apar[i][1];
                    types[i]   = Apar[i][2];
                    offsets[i] = Apar[i][3];
                }
                //-----------------------------------------------------------------------------------------------
                int nindex = 0;
                // The live result's first element is taken as one double array that the slicing
                // below treats as all devices' values back to back, Apar[i][2] per device.
                double dbuf [] = (offline >= 2) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
                // get offline information ...
                if (offline >= 2)
                {
                    Vector buf = new Vector();
                    int size = 0;
                    for(int i=0;i<devices.length;i++)
                    {
                        short temp [] = Database.getArchive(0,offline-2,DeviceNameIndex.deviceNameToIndex(devices[i]));
                        buf.add(temp);
                        // Each device's count is clipped to the archive record's length; a
                        // 20-short record for the setup device yields a 20-short slice.
                        Apar[i][2] = Math.min(temp.length,Apar[i][2]);
                        size += Apar[i][2];
                    }
                    dbuf = new double[size];
                    for(int i=0,ndx=0;i<devices.length;i++)
                    {
                        short temp [] = (short[])buf.get(i);
                        for(int j=0;j<Apar[i][2];j++)
                            dbuf[ndx++] = temp[j];
                    }
                }
                //-----------------------------------------------------------------------------------------------
                // break up the buffer ... tie sub-buffer with parameters
                for(int i=0,ndx=0;i<Apar.length;i++)
                {
                    short []buf = new short[Apar[i][2]];
                    // Values are truncated to short before expansion.
                    for(int j=0;j<buf.length;j++) buf[j] = (short)dbuf[ndx+j];
                    ndx += Apar[i][2];
                    switch (i)
                    {
                        // Slice 0 is expanded as kind 11 and also parsed into the local setup
                        // copy; slice 1 is expanded as kind 19.
                        case 0    : compute.expand(11,i,buf); setSetup(buf); break;
                        case 1    : compute.expand(19,i,buf); break;
                    }
                }
            } catch (Exception e ) { throw(e); }
    }

    /**
     * Reads eight device tables of 64 shorts each, live or from the archive under the same
     * offline-code rules as refreshMisc, and expands slice i as kind 4 with index i.
     */
    public void refreshDevices(int offline) throws Exception
    {
            try {
                boolean online = (offline%2) == 0;
                String prefix = (online?"Z:":"G:");
                String [] devices = { "NBTCH1","NBTCH2","NBTCH3","NBTCH4","NBTCH5","NBTCH6","NBTEV","NBSYD" };
                int [][] parameters = new int[devices.length][4];
                for(int i=0;i<devices.length;i++)
                {
                        devices[i] = prefix + devices[i];
                        devices[i] = devices[i].toUpperCase();
                        parameters[i] = new int[] { 0, 128, 64, 0 };
                }
                //-----------------------------------------------------------------------------------------------
                int [] indexes = new int[parameters.length];
                int [] types   = new int[parameters.length];
                int [] sizes   = new int[parameters.length];
                int [] offsets = new int[parameters.length];
                for(int i=0;i<parameters.length;i++)
                {
                    indexes[i] = parameters[i][0];
                    sizes[i]   = parameters[i][1];
                    types[i]   = parameters[i][2];
                    offsets[i] = parameters[i][3];
                }
                //-----------------------------------------------------------------------------------------------
                int nindex = 0;
                double dbuf [] = (offline >= 2) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
                // get offline information ...
                if (offline >= 2)
                {
                    Vector buf = new Vector();
                    int size = 0;
                    for(int i=0;i<devices.length;i++)
                    {
                        short temp [] = Database.getArchive(0,offline-2,DeviceNameIndex.deviceNameToIndex(devices[i]));
                        buf.add(temp);
                        parameters[i][2] = Math.min(temp.length,parameters[i][2]);
                        size += parameters[i][2];
                    }
                    dbuf = new double[size];
                    for(int i=0,ndx=0;i<devices.length;i++)
                    {
                        short temp [] = (short[])buf.get(i);
                        for(int j=0;j<parameters[i][2];j++)
                            dbuf[ndx++] = temp[j];
                    }
                }
                //-----------------------------------------------------------------------------------------------
                for(int i=0,ndx=0;i<parameters.length;i++)
                {
                    short []buf = new short[parameters[i][2]];
                    for(int j=0;j<buf.length;j++) buf[j] = (short)dbuf[ndx+j];
                    ndx += parameters[i][2];
                    compute.expand(4,i,buf);
                }
            } catch (Exception e ) { throw(e); }
    }

    /**
     * Reads fourteen ramp devices of 15 shorts each and expands them as kind 5 with their position
     * in ramp_index as index, not the ramp number. The prefix is "Z:RAMP" for even offline codes
     * and "T:RAMP" otherwise.
     */
    public void refreshRamps(int offline) throws Exception
    {
            try {
                boolean online = (offline%2) == 0;
                int [] ramp_index = { 0x20,0x21, 0x23,0x29,0x2A,0x2B,0x2D,0x2E,0xE0,0xE1,0xE2,0xE3,0xE4,0xE9 };
                String prefix = (online?"Z:RAMP":"T:RAMP");
                String [] devices = new String[ramp_index.length];
                int [][] parameters = new int[devices.length][4];
                for(int i=0;i<devices.length;i++)
                {
                        // Index 0x2A gives "Z:RAMP2a", upper-cased on the next step to "Z:RAMP2A";
                        // indexes below 0x10 would get a leading zero.
                        devices[i] = (ramp_index[i] < 0x10) ? prefix+"0"+Integer.toHexString(ramp_index[i]) : prefix+Integer.toHexString(ramp_index[i]);
                        devices[i] = devices[i].toUpperCase();
                        parameters[i] = new int[] { 0, 30, 15, 0 };
                }
                //-----------------------------------------------------------------------------------------------
                int [] indexes = new int[parameters.length];
                int [] types   = new int[parameters.length];
                int [] sizes   = new int[parameters.length];
                int [] offsets = new int[parameters.length];
                for(int i=0;i<parameters.length;i++)
                {
                    indexes[i] = parameters[i][0];
                    sizes[i]   = parameters[i][1];
                    types[i]   = parameters[i][2];
                    offsets[i] = parameters[i][3];
                }
                //-----------------------------------------------------------------------------------------------
                int nindex = 0;
                double dbuf [] = (offline >= 2) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
                // get offline information ...
                if (offline >= 2)
                {
                    Vector buf = new Vector();
                    int size = 0;
                    for(int i=0;i<devices.length;i++)
                    {
                        short temp [] = Database.getArchive(0,offline-2,DeviceNameIndex.deviceNameToIndex(devices[i]));
                        buf.add(temp);
                        parameters[i][2] = Math.min(temp.length,parameters[i][2]);
                        size += parameters[i][2];
                    }
                    dbuf = new double[size];
                    for(int i=0,ndx=0;i<devices.length;i++)
                    {
                        short temp [] = (short[])buf.get(i);
                        for(int j=0;j<parameters[i][2];j++)
                            dbuf[ndx++] = temp[j];
                    }
                }
                //-----------------------------------------------------------------------------------------------
                for(int i=0,ndx=0;i<parameters.length;i++)
                {
                    short []buf = new short[parameters[i][2]];
                    // Ramp values pass through RuleEngine.times15hz on both the live and the
                    // archive path before the cast to short.
                    for(int j=0;j<buf.length;j++) buf[j] = (short)RuleEngine.times15hz(dbuf[ndx+j]);
                    ndx += parameters[i][2];
                    compute.expand(5,i,buf);
                }
            } catch (Exception e ) { throw(e); }
    }

    /**
     * Reads setup, two tables, eight ramps and seven device tables in one request and dispatches
     * each slice to compute.expand by position.
     */
    public void refreshCompute(int offline) throws Exception
    {
            try
            {
                boolean online = (offline%2) == 0;
                String prefix = (online?"Z:":"G:");
                String [] devices = { "TLGSTP","TLGPRM","TLGGBL","RAMP20","RAMP21","RAMP23","RAMP29","RAMP2A","RAMP2B",
                                      "RAMP2D","RAMP2E","NBTCH1","NBTCH2","NBTCH3","NBTCH4","NBTCH5","NBTCH6","NBTEV" };
                int [] setup_parameters  = { 0, 50, 25, 0 };
                int [] table_parameters  = { 0, 3800, (3800/2), 0 };
                int [] ramp_parameters   = { 0, 30, 15, 0 };
                int [] device_parameters = { 0, 128, 64, 0 };
                int [][] Apar = new int[devices.length][4];
                for(int i=0;i<devices.length;i++)
                {
                        // Ramp entries, positions 3 to 10, use "T:" instead of the parity prefix
                        // when the offline code is odd; position 5 with code 1 gives "T:RAMP23",
                        // with code 0 "Z:RAMP23".
                        devices[i] = ((i > 2) && (i < 11) && !online?"T:":prefix)+devices[i];
                        // Position 0 uses the setup row, 1 and 2 the table rows, 3 to 10 the ramp
                        // rows and 11 onward the device rows.
                        Apar[i] = (i < 1) ? setup_parameters : ((i < 3) ? table_parameters : ((i < 11) ? ramp_parameters : device_parameters));
                }
                //-----------------------------------------------------------------------------------------------
                int [] indexes = new int[Apar.length];
                int [] types   = new int[Apar.length];
                int [] sizes   = new int[Apar.length];
                int [] offsets = new int[Apar.length];
                for(int i=0;i<Apar.length;i++)
                {
                    // private copy, the offline path shortens entry [2] per device
                    int [] copy = { Apar[i][0], Apar[i][1], Apar[i][2], Apar[i][3] };
                    indexes[i] = Apar[i][0];
                    sizes[i]   = Apar[i][1];
                    types[i]   = Apar[i][2];
                    offsets[i] = Apar[i][3];
                    Apar[i] = copy;
                }
                //-----------------------------------------------------------------------------------------------
                int nindex = 0;
                double dbuf [] = (offline >= 2) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
                // get offline information ...
                if (offline >= 2)
                {
                    Vector buf = new Vector();
                    int size = 0;
                    for(int i=0;i<devices.length;i++)
                    {
                        short temp [] = Database.getArchive(0,offline-2,DeviceNameIndex.deviceNameToIndex(devices[i]));
                        buf.add(temp);
                        Apar[i][2] = Math.min(temp.length,Apar[i][2]);
                        size += Apar[i][2];
                    }
                    dbuf = new double[size];
                    for(int i=0,ndx=0;i<devices.length;i++)
                    {
                        short temp [] = (short[])buf.get(i);
                        for(int j=0;j<Apar[i][2];j++)
                            dbuf[ndx++] = temp[j];
                    }
                }
                //-----------------------------------------------------------------------------------------------
                // break up the buffer ... tie sub-buffer with parameters
                for(int i=0,ndx=0;i<Apar.length;i++)
                {
                    short []buf = new short[Apar[i][2]];
                    // Only live ramp values are converted by times15hz here; archive values are
                    // cast unchanged.
                    for(int j=0;j<buf.length;j++) buf[j] = (offline < 2 && i >= 3 && i < 11)?(short)RuleEngine.times15hz(dbuf[ndx+j]):(short)dbuf[ndx+j];
                    ndx += Apar[i][2];
                    // Slices go to kinds 11 (also kept by setSetup), 19, 18, 5 with ramp index
                    // i-3, and 4 with device index i-11.
                    if (i == 0) { compute.expand(11,0,buf); setSetup(buf); }
                    else if (i == 1) compute.expand(19,0,buf);
                    else if (i == 2) compute.expand(18,0,buf);
                    else if (i < 11) /* convert to ticks ! */ compute.expand(5,(i-3),buf);
                    else compute.expand(4,(i-11),buf);
                }
            } catch(Exception e ) { throw(e); }
    }

    /**
     * Loads timeline, module and state names in that order; an exception in one step skips the
     * later steps and is only printed, never stored in exception.
     */
    public void refreshNames(int offline)
    {
            try
            {
                    refreshTimelineNames(offline);
                    refreshModuleNames(offline);
                    refreshStateNames(offline);
            } catch(Exception e)
            {
                    e.printStackTrace();
            }
    }

    /**
     * Reads up to 256 timeline names of 70 words each, 16 names per request, and expands each as
     * kind 12 with its running index. Reading stops at the first name whose first word is 0 or
     * once compute.gFeSetup.Ntimelines names are stored, so setup must be loaded first.
     */
    public void refreshTimelineNames (int offline) throws Exception
    {
            try {
                boolean online = (offline%2) == 0;
                String prefix = (online?"Z:":"G:");
                int fe_array_length     = 16;
                int name_words          = 70;
                String   [] devices     = new String[fe_array_length];
                int [][] parameters     = new int[fe_array_length][4 ];
                for(int i = 0; i < devices.length; i++)
                {
                        // Request i asks index 2*i for 16 names; request 3 uses index 6 and covers
                        // names 48 to 63.
                        int [] param = { 2*i, name_words*16*2, name_words*16, 0 };
                        devices[i] = (online)?"TLGMOD":"TLGNAM";
                        parameters[i] = param;
                }
                //-----------------------------------------------------------------------------------------------
                int [][] Apar = new int[devices.length][4];
                for(int i=0;i<devices.length;i++)
                {
                        devices[i] = prefix + devices[i];
                        devices[i] = devices[i].toUpperCase();
                        Apar[i] = parameters[i];
                }
                //-----------------------------------------------------------------------------------------------
                int [] indexes = new int[Apar.length];
                int [] types   = new int[Apar.length];
                int [] sizes   = new int[Apar.length];
                int [] offsets = new int[Apar.length];
                for(int i=0;i<Apar.length;i++)
                {
                    indexes[i] = Apar[i][0];
                    sizes[i]   = Apar[i][1];
                    types[i]   = Apar[i][2];
                    offsets[i] = Apar[i][3];
                }
                //-----------------------------------------------------------------------------------------------
                int nindex = 0;
                double dbuf [] = (offline >= 2) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
                // get offline information ... one archive record holds all names
                if (offline >= 2)
                {
                    Vector buf = new Vector();
                    for(int i=0;i<1;i++)
                        buf.add(Database.getArchive(0,offline-2,1000000+DeviceNameIndex.deviceNameToIndex(devices[i])));
                    // Padding with zeros to 256 * 70 = 17920 values makes names missing from a
                    // short record read as empty, which stops the loop.
                    dbuf = new double[256*name_words];
                    for(int i=0,ndx=0;i<1;i++)
                    {
                        short temp [] = (short[])buf.get(i);
                        for(int j=0;j<dbuf.length;j++)
                            dbuf[ndx++] = (j<temp.length) ? temp[j] : 0;
                    }
                }
                //-----------------------------------------------------------------------------------------------
                boolean stop = false;
                // ndx advances one request slice at a time and j picks name j within it; name 17
                // is request 1, j 1, that is values 1120 + 70 onward.
                for(int i=0,ndx=0,nfe_name=0;!stop&&(i<Apar.length);i++)
                {
                    short []buf = new short[Apar[i][2]];
                    for(int j=0;j<buf.length;j++) buf[j] = (short)dbuf[ndx+j];
                    ndx += Apar[i][2];
                    for (int j=0;!stop&&(j<16);j++)
                    {
                        short name[] = new short[name_words];
                        for (int k = 0;k<name.length;k++) name[k] = buf[k+name_words*j];
                        stop = ((name[0] == 0)||(nfe_name >= compute.gFeSetup.Ntimelines));
                        if (!stop) compute.expand(12,nfe_name,name);
                        nfe_name++;
                    }
                }
            } catch (Exception e ) { throw(e); }
    }

    /**
     * Same scheme for module names: 68 words each, request indexes 32 + 2*i, archive key 2000000
     * plus the device index, stop at an empty name or at compute.gFeSetup.Nmodules, expanded as
     * kind 13.
     */
    public void refreshModuleNames (int offline) throws Exception
    {
            try {
                boolean online = (offline%2) == 0;
                String prefix = (online?"Z:":"G:");
                int fe_array_length     = 16;
                int name_words          = 68;
                String   [] devices     = new String[fe_array_length];
                int [][] parameters     = new int[fe_array_length][4 ];
                for(int i = 0; i < devices.length; i++)
                {
                        int [] param = { 32+2*i, name_words*16*2, name_words*16, 0 };
                        devices[i] = (online)?"TLGMOD":"TLGNAM";
                        parameters[i] = param;
                }
                //-----------------------------------------------------------------------------------------------
                int [][] Apar = new int[devices.length][4];
                for(int i=0;i<devices.length;i++)
                {
                        devices[i] = prefix + devices[i];
                        devices[i] = devices[i].toUpperCase();
                        Apar[i] = parameters[i];
                }
                //-----------------------------------------------------------------------------------------------
                int [] indexes = new int[Apar.length];
                int [] types   = new int[Apar.length];
                int [] sizes   = new int[Apar.length];
                int [] offsets = new int[Apar.length];
                for(int i=0;i<Apar.length;i++)
                {
                    indexes[i] = Apar[i][0];
                    sizes[i]   = Apar[i][1];
                    types[i]   = Apar[i][2];
                    offsets[i] = Apar[i][3];
                }
                //-----------------------------------------------------------------------------------------------
                int nindex = 0;
                double dbuf [] = (offline >= 2) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
                // get offline information ... one archive record holds all names
                if (offline >= 2)
                {
                    Vector buf = new Vector();
                    for(int i=0;i<1;i++)
                        buf.add(Database.getArchive(0,offline-2,2000000+DeviceNameIndex.deviceNameToIndex(devices[i])));
                    dbuf = new double[256*name_words];
                    for(int i=0,ndx=0;i<1;i++)
                    {
                        short temp [] = (short[])buf.get(i);
                        for(int j=0;j<dbuf.length;j++)
                            dbuf[ndx++] = (j<temp.length) ? temp[j] : 0;
                    }
                }
                //-----------------------------------------------------------------------------------------------
                boolean stop = false;
                for(int i=0,ndx=0,nfe_name=0;!stop&&(i<Apar.length);i++)
                {
                    short []buf = new short[Apar[i][2]];
                    for(int j=0;j<buf.length;j++) buf[j] = (short)dbuf[ndx+j];
                    ndx += Apar[i][2];
                    for (int j=0;!stop&&(j<16);j++)
                    {
                        short name[] = new short[name_words];
                        for (int k = 0;k<name.length;k++) name[k] = buf[k+name_words*j];
                        stop = ((name[0] == 0)||(nfe_name >= compute.gFeSetup.Nmodules));
                        if (!stop) compute.expand(13,nfe_name,name);
                        nfe_name++;
                    }
                }
           } catch (Exception e ) { throw(e); }
    }

    /**
     * Same scheme for state names: 54 words each, request indexes 64 + 2*i, archive key 3000000
     * plus the device index, expanded as kind 14.
     */
    public void refreshStateNames (int offline) throws Exception
    {
            try {
                boolean online = (offline%2) == 0;
                String prefix = (online?"Z:":"G:");
                int fe_array_length     = 16;
                int name_words          = 54;
                String   [] devices     = new String[fe_array_length];
                int [][] parameters     = new int[fe_array_length][4 ];
                for(int i = 0; i < devices.length; i++)
                {
                        int [] param = { 64+2*i, name_words*16*2, name_words*16, 0 };
                        devices[i] = (online)?"TLGMOD":"TLGNAM";
                        parameters[i] = param;
                }
                //-----------------------------------------------------------------------------------------------
                int [][] Apar = new int[devices.length][4];
                for(int i=0;i<devices.length;i++)
                {
                        devices[i] = prefix + devices[i];
                        devices[i] = devices[i].toUpperCase();
                        Apar[i] = parameters[i];
                }
                //-----------------------------------------------------------------------------------------------
                int [] indexes = new int[Apar.length];
                int [] types   = new int[Apar.length];
                int [] sizes   = new int[Apar.length];
                int [] offsets = new int[Apar.length];
                for(int i=0;i<Apar.length;i++)
                {
                    indexes[i] = Apar[i][0];
                    sizes[i]   = Apar[i][1];
                    types[i]   = Apar[i][2];
                    offsets[i] = Apar[i][3];
                }
                //-----------------------------------------------------------------------------------------------
                int nindex = 0;
                double dbuf [] = (offline >= 2) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
                // get offline information ... one archive record holds all names
                if (offline >= 2)
                {
                    Vector buf = new Vector();
                    for(int i=0;i<1;i++)
                        buf.add(Database.getArchive(0,offline-2,3000000+DeviceNameIndex.deviceNameToIndex(devices[i])));
                    dbuf = new double[256*name_words];
                    for(int i=0,ndx=0;i<1;i++)
                    {
                        short temp [] = (short[])buf.get(i);
                        for(int j=0;j<dbuf.length;j++)
                            dbuf[ndx++] = (j<temp.length) ? temp[j] : 0;
                    }
                }
                //-----------------------------------------------------------------------------------------------
                boolean stop = false;
                for(int i=0,ndx=0,nfe_name=0;!stop&&(i<Apar.length);i++)
                {
                    short []buf = new short[Apar[i][2]];
                    for(int j=0;j<buf.length;j++) buf[j] = (short)dbuf[ndx+j];
                    ndx += Apar[i][2];
                    for (int j=0;!stop&&(j<16);j++)
                    {
                        short name[] = new short[name_words];
                        for (int k = 0;k<name.length;k++) name[k] = buf[k+name_words*j];
                        // Besides an empty name or reaching compute.gFeSetup.Nstates, a first word
                        // below 0 or above 64 also ends the list.
                        stop = ((name[0] == 0)||(name[0] < 0)||name[0] > 64||(nfe_name >= compute.gFeSetup.Nstates));
                        if (!stop) compute.expand(14,nfe_name,name);
                        nfe_name++;
                    }
                }
            } catch (Exception e ) { throw(e); }
    }

    /**
     * Posts a status command, then loads every timeline whose id is positive in the timeline name
     * table.
     */
    public void refreshTimelines(int offline)
    {
            int [][] ranges = { { 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,161,162,163,164,165,166,167,168,0xc0,0xc1,0xc2,0xe1,0xe2,0xe3 },
                                { 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,160,161,162,163,164,165,166,
                                  0xc0,0xc1,0xc2,0xe1,0xe2,0xe3 }
                              };
            action("StatusLoading Timelines .....");
            refresh(0,offline,getIds(0));
    }

    /**
     * Posts a status command, then loads every module whose id is positive in the module name
     * table.
     */
    public void refreshModules(int offline)
    {
            int [][] ranges = { new int[122],
                                        { 1,2,3,4,10,11,27,30,31,35,37,102,128,129,130,160,162,163,164,165,166,167,168,169,170,171,192,193,194,195,196,197,198,199,201,202,203,204,205,206,207,208,209,210,211,212,213,214,215,216,217,218,219,220,221,222,223 }
                              };

            for (int um=0;um<65;um++) ranges[0][um] = um+1;
            ranges[0][65] = 0x66;
            for (int um=66;um<68;um++) ranges[0][um] = 0x80+(um-66);
            ranges[0][68] = 0xa0;
            ranges[0][69] = 0xa4;
            for (int um=70;um<91;um++) ranges[0][um] = 0xa6+(um-70);
            for (int um=91;um<99;um++) ranges[0][um] = 0xc0+(um-91);
            for (int um=99;um<112;um++) ranges[0][um] = 0xc9+(um-99);
            for (int um=112;um<118;um++) ranges[0][um] = 0xd7+(um-112);
            for (int um=118;um<122;um++) ranges[0][um] = 0xde+(um-118);
            action("StatusLoading Modules .....");
            refresh(1,offline,getIds(1));
    }

    /**
     * Loads ids in groups of at most six; 14 ids give groups of 6, 6 and 2. A failing group is
     * printed and the remaining groups still load; an empty array makes no request, and a type
     * other than 0 or 1 loads nothing.
     */
    public void refresh(int type,int offline, int ids[])
    {
            // request the ids in groups of at most six
            int individual = 6;
            for (int um = 0; um < ids.length; um += Math.min(ids.length-um,individual))
            {
                int [] collect_id = new int[Math.min(ids.length-um,individual)];
                for (int i=0;i<collect_id.length;i++) collect_id[i] = ids[um+i];
                try {
                switch (type)
                {
                    case 0 : refreshTimelines(offline,collect_id); break;
                    case 1 : refreshModules(offline,collect_id);   break;
                }
                } catch (Exception e) { e.printStackTrace(); }
            }
    }

    /**
     * Reads one device per timeline id, 1900 shorts each, and expands each slice as kind 1 under
     * its id. Id 10 becomes "0a" and then "Z:TLGT0A"; id 161 gives "Z:TLGTA1".
     */
    public void refreshTimelines(int offline, int id[]) throws Exception
    {
            try {
            boolean online = (offline%2) == 0;
            String prefix = (online?"Z:TLGT":"G:TLGT");
            String   [] devices     = new String[id.length];
            int [][] parameters     = new int[devices.length][4 ];
            for(int i = 0; i < id.length; i++)
            {
                    int [] param = { 0, 3800, 3800/2, 0 };
                    devices[i] = prefix+id(id[i]);
                    parameters[i] = param;
            }
            //-----------------------------------------------------------------------------------------------
            int [][] Apar = new int[devices.length][4];
            for(int i=0;i<devices.length;i++)
            {
                    devices[i] = devices[i].toUpperCase();
                    Apar[i] = parameters[i];
            }
            //-----------------------------------------------------------------------------------------------
            int [] indexes = new int[Apar.length];
            int [] types   = new int[Apar.length];
            int [] sizes   = new int[Apar.length];
            int [] offsets = new int[Apar.length];
            for(int i=0;i<Apar.length;i++)
            {
                indexes[i] = Apar[i][0];
                sizes[i]   = Apar[i][1];
                types[i]   = Apar[i][2];
                offsets[i] = Apar[i][3];
            }
            //-----------------------------------------------------------------------------------------------
            int nindex = 0;
            double dbuf [] = (offline >= 2) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
            // get offline information ...
            if (offline >= 2)
            {
                Vector buf = new Vector();
                int size = 0;
                for(int i=0;i<devices.length;i++)
                {
                    short temp [] = Database.getArchive(0,offline-2,DeviceNameIndex.deviceNameToIndex(devices[i]));
                    buf.add(temp);
                    // Archive slices are clipped to the record length, as in the other refresh
                    // methods.
                    Apar[i][2] = Math.min(temp.length,Apar[i][2]);
                    size += Apar[i][2];
                }
                dbuf = new double[size];
                for(int i=0,ndx=0;i<devices.length;i++)
                {
                    short temp [] = (short[])buf.get(i);
                    for(int j=0;j<Apar[i][2];j++)
                        dbuf[ndx++] = temp[j];
                }
            }
            //-----------------------------------------------------------------------------------------------
            for(int i=0,ndx=0;i<Apar.length;i++)
            {
                short []buf = new short[Apar[i][2]];
                for(int j=0;j<buf.length;j++) buf[j] = (short)dbuf[ndx+j];
                ndx += Apar[i][2];
                compute.expand(1,id[i],buf);
            }
           } catch (Exception e ) { throw(e); }
    }

    /**
     * Same as refreshTimelines with "TLGM" device names and kind 2.
     */
    public void refreshModules(int offline, int id[]) throws Exception
    {
            try {
            boolean online = (offline%2) == 0;
            String prefix = (online?"Z:TLGM":"G:TLGM");
            String   [] devices     = new String[id.length];
            int [][] parameters     = new int[devices.length][4 ];
            for(int i = 0; i < id.length; i++)
            {
                    int [] param = { 0, 3800, 3800/2, 0 };
                    devices[i] = prefix+id(id[i]);
                    parameters[i] = param;
            }
            //-----------------------------------------------------------------------------------------------
            int [][] Apar = new int[devices.length][4];
            for(int i=0;i<devices.length;i++)
            {
                    devices[i] = devices[i].toUpperCase();
                    Apar[i] = parameters[i];
            }
            //-----------------------------------------------------------------------------------------------
            int [] indexes = new int[Apar.length];
            int [] types   = new int[Apar.length];
            int [] sizes   = new int[Apar.length];
            int [] offsets = new int[Apar.length];
            for(int i=0;i<Apar.length;i++)
            {
                indexes[i] = Apar[i][0];
                sizes[i]   = Apar[i][1];
                types[i]   = Apar[i][2];
                offsets[i] = Apar[i][3];
            }
            //-----------------------------------------------------------------------------------------------
            int nindex = 0;
            double dbuf [] = (offline >= 2) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
            // get offline information ...
            if (offline >= 2)
            {
                Vector buf = new Vector();
                int size = 0;
                for(int i=0;i<devices.length;i++)
                {
                    short temp [] = Database.getArchive(0,offline-2,DeviceNameIndex.deviceNameToIndex(devices[i]));
                    buf.add(temp);
                    Apar[i][2] = Math.min(temp.length,Apar[i][2]);
                    size += Apar[i][2];
                }
                dbuf = new double[size];
                for(int i=0,ndx=0;i<devices.length;i++)
                {
                    short temp [] = (short[])buf.get(i);
                    for(int j=0;j<Apar[i][2];j++)
                        dbuf[ndx++] = temp[j];
                }
            }
            //-----------------------------------------------------------------------------------------------
            for(int i=0,ndx=0;i<Apar.length;i++)
            {
                short []buf = new short[Apar[i][2]];
                for(int j=0;j<buf.length;j++) buf[j] = (short)dbuf[ndx+j];
                ndx += Apar[i][2];
                compute.expand(2,id[i],buf);
            }
           } catch (Exception e ) { throw(e); }
    }

    /**
     * Same as refreshTimelines with "TLGS" device names and kind 3.
     */
    public void refreshStates(int offline, int id[]) throws Exception
    {
            try {
            boolean online = (offline%2) == 0;
            String prefix = (online?"Z:TLGS":"G:TLGS");
            int array_length = id.length;
            String   [] devices     = new String[array_length];
            int [][] parameters     = new int[devices.length][4 ];
            for(int i = 0; i < id.length; i++)
            {
                    int [] param = { 0, 3800, 3800/2, 0 };
                    devices[i] = prefix+id(id[i]);
                    parameters[i] = param;
            }
            //-----------------------------------------------------------------------------------------------
            int [][] Apar = new int[devices.length][4];
            for(int i=0;i<devices.length;i++)
            {
                    devices[i] = devices[i].toUpperCase();
                    Apar[i] = parameters[i];
            }
            //-----------------------------------------------------------------------------------------------
            int [] indexes = new int[Apar.length];
            int [] types   = new int[Apar.length];
            int [] sizes   = new int[Apar.length];
            int [] offsets = new int[Apar.length];
            for(int i=0;i<Apar.length;i++)
            {
                indexes[i] = Apar[i][0];
                sizes[i]   = Apar[i][1];
                types[i]   = Apar[i][2];
                offsets[i] = Apar[i][3];
            }
            //-----------------------------------------------------------------------------------------------
            int nindex = 0;
            double dbuf [] = (offline >= 2) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
            // get offline information ...
            if (offline >= 2)
            {
                Vector buf = new Vector();
                int size = 0;
                for(int i=0;i<devices.length;i++)
                {
                    short temp [] = Database.getArchive(0,offline-2,DeviceNameIndex.deviceNameToIndex(devices[i]));
                    buf.add(temp);
                    Apar[i][2] = Math.min(temp.length,Apar[i][2]);
                    size += Apar[i][2];
                }
                dbuf = new double[size];
                for(int i=0,ndx=0;i<devices.length;i++)
                {
                    short temp [] = (short[])buf.get(i);
                    for(int j=0;j<Apar[i][2];j++)
                        dbuf[ndx++] = temp[j];
                }
            }
            //-----------------------------------------------------------------------------------------------
            for(int i=0,ndx=0;i<Apar.length;i++)
            {
                short []buf = new short[Apar[i][2]];
                for(int j=0;j<buf.length;j++) buf[j] = (short)dbuf[ndx+j];
                ndx += Apar[i][2];
                compute.expand(3,id[i],buf);
            }
           } catch (Exception e ) { throw(e); }
    }

    public String [] getNames(int type)
    {
            return(getNames(type,0));
    }
    /**
     * Returns trimmed names of the non-null entries in table order for type 0 (timelines) or 1
     * (modules); any other type yields an empty array. A non-zero format prefixes the id, so id 5
     * with name "ABC  " gives "[ 5 ] ABC".
     */
    public String [] getNames(int type, int format)
    {
            String [] value = { "" };
            int index=0;

            switch (type)
            {
                case 0 : value = new String[compute.gTimelineNames.length];
                                for (int i = 0; i < value.length; i++)
                                        if (compute.gTimelineNames[i] != null)
                                            value[index++] = (format == 0) ? Compute.getString(compute.gTimelineNames[i].name).trim() : "[ "+compute.gTimelineNames[i].id+" ] "+Compute.getString(compute.gTimelineNames[i].name).trim();
                                break;
                case 1 : value = new String[compute.gModuleNames.length];
                                for (int i = 0; i < value.length; i++)
                                        if (compute.gModuleNames[i] != null)
                                            value[index++] = (format == 0) ? Compute.getString(compute.gModuleNames[i].name).trim() : "[ "+compute.gModuleNames[i].id+" ] "+Compute.getString(compute.gModuleNames[i].name).trim();
                                break;
            }

            String [] states = new String[index];
            for (int i = 0; i < states.length; i++) states[i] = value[i];
            return(states);
    }

    /**
     * Exchange sort by id over the first Ntimelines or Nmodules entries, all of which must be
     * non-null. Slot i receives slot j's object and slot j receives a copy of the old slot i made
     * through compress and expand; ids 7 then 3 end up as 3 then 7.
     */
    public void orderNames1(int type)
    {
            short No_records = (type == 0) ? compute.gFeSetup.Ntimelines : compute.gFeSetup.Nmodules;

            for (int i=0;i<(No_records-1);i++)
                for (int j=i+1;j<No_records;j++)
                {
                    int [] ids = { (type == 0)?compute.gTimelineNames[i].id:compute.gModuleNames[i].id,(type == 0)?compute.gTimelineNames[j].id:compute.gModuleNames[j].id };
                    if ((type == 0) && (ids[0] > ids[1]))
                    {
                        Compute.FE_TIMELINE_NAMES_S temp = new Compute.FE_TIMELINE_NAMES_S();
                        temp.expand(compute.gTimelineNames[i].compress(),0);
                        compute.gTimelineNames[i] = compute.gTimelineNames[j];
                        compute.gTimelineNames[j] = temp;
                    } else if ((type == 1) && (ids[0] > ids[1]))
                    {
                        Compute.FE_MODULE_NAMES_S temp = new Compute.FE_MODULE_NAMES_S();
                        temp.expand(compute.gModuleNames[i].compress(),0);
                        compute.gModuleNames[i] = compute.gModuleNames[j];
                        compute.gModuleNames[j] = temp;
                    }
                }
    }

    /**
     * Walks up from container until the cast to JFrame (type 0) or JDialog (any other type)
     * succeeds, catching ClassCastException on each miss. When the chain runs out, getParent
     * returns null and casting null succeeds, so the result is null if no ancestor matches.
     */
    public static Object getContainer(int type, Container container)
    {
            boolean got_it = false;
            Object value  = new Object();

            while (!got_it)
            {
                try {
                        if (type == 0) value = (JFrame)container; else value = (JDialog)container;
                        got_it = true;
                } catch (Exception e) {
                        try {
                                container = container.getParent();
                        } catch (Exception e2) {
                            got_it = true;
                        }
                }
            }
            return(value);
    }

    public static String getName(TimelineDisplay display, int [] module)
    {
            return(getName(display, module,0));
    }
    /**
     * Looks up the rule list selected by the module path and returns its name rule 128 trimmed,
     * prefixed with "[ id ] " when format is non-zero.
     */
    public static String getName(TimelineDisplay display, int [] module, int format)
    {
            int id = getId(display,module);
            String name = RuleEngine.toStr(RuleEngine.getRule(128,RuleEngine.getRules(display,module)).getValue());
            return((format == 0) ? name.trim() : "[ "+id+" ] "+name.trim());
    }

    public static String getName(ModuleDisplay display)
    {
            return(RuleEngine.toStr(RuleEngine.getRule(128,display.getFixed()).getValue()).trim());
    }

    public static int getId(TimelineDisplay display, int [] module)
    {
            // The id comes from rule 129 of the rule list selected by the module path.
            return(RuleEngine.toInt(RuleEngine.getRule(129,RuleEngine.getRules(display,module)).getValue()));
    }

    /**
     * Returns the untrimmed name of the first non-null entry with this id, from the timeline table
     * when io is 0 or the module table when io is 1, and "" when none matches or io is anything
     * else.
     */
    public String mapIdToName(int io, int id)
    {
            String value = "";
            int No_Records = (io == 0) ? compute.gTimelineNames.length : compute.gModuleNames.length;
            boolean found = false;

            for (int i = 0; !found && i < No_Records; i++)
            {
                found = (io == 0) && (compute.gTimelineNames[i] != null) && (id == compute.gTimelineNames[i].id) ||
                        (io == 1) && (compute.gModuleNames[i] != null) && (id == compute.gModuleNames[i].id);
                value = (found) ? ((io == 0)?Compute.getString(compute.gTimelineNames[i].name):Compute.getString(compute.gModuleNames[i].name)) : value;
            }
            return(value);
    }

    /**
     * Compares trimmed names and returns the first match's id, or 0 when none matches; name must
     * be non-null, and replaceModule treats 0 or below as not found.
     */
    public int mapNameToId(int io, String name)
    {
            short value = 0;
            int No_Records = (io == 0) ? compute.gTimelineNames.length : compute.gModuleNames.length;
            boolean found = false;

            for (int i = 0; !found && i < No_Records; i++)
            {
                found = ((io == 0) && (compute.gTimelineNames[i] != null) && (Compute.getString(compute.gTimelineNames[i].name).trim().equals(name.trim()))) ||
                        ((io == 1) && (compute.gModuleNames[i] != null) && (Compute.getString(compute.gModuleNames[i].name).trim().equals(name.trim())));
                value = (found) ? ((io == 0)?compute.gTimelineNames[i].id:compute.gModuleNames[i].id) : value;
            }
            return(value);
    }

    public void refreshTimeline(int offline, int id)
    {
            refreshTimeline(false,offline,id);
    }
    /**
     * Loads timeline id when forced or not yet in the repository, parses it, recurses into its
     * inner timelines and then loads, in one request, every distinct module id still missing, or
     * every distinct module id when forced. Timeline and module ids must lie in 0..255 to index
     * the repositories and uniques; failures are printed only.
     */
    public void refreshTimeline(boolean timeline_only, int offline, int id)
    {
            try
            {
                // reload the timeline when forced or not cached yet
                if (timeline_only||(compute.gTimelineRepository[id] == null)) refreshTimelines(offline,new int[] { id });
                Compute.FE_SAVED_TIMELINE_S fe_saved_id = new Compute.FE_SAVED_TIMELINE_S();
                // Parsed from the repository, so the refresh above must have filled
                // compute.gTimelineRepository[id].
                fe_saved_id.expand(compute.gTimelineRepository[id],0);

                boolean[] uniques = new boolean[256];
                int [] collect_id = new int[256];
                int idx_list = 0;

                for(int um=0;um<fe_saved_id.Nmodules;um++)
                {
                    short id_module = fe_saved_id.module[um].id;
                    if (isInner(fe_saved_id.module[um]))
                        refreshTimeline(timeline_only,offline,id_module);
                    else if (!uniques[id_module] && (timeline_only || (compute.gModuleRepository[id_module] == null)))
                    {
                        uniques[id_module] = true;
                        collect_id[idx_list++] = id_module;
                    }
                }
                int [] ranges = new int[idx_list];
                for(int um=0;um<idx_list;um++) ranges[um] = collect_id[um];
                // All collected module ids go out in one refreshModules request rather than in
                // groups of six.
                if (idx_list > 0) refreshModules(offline,ranges);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * xModuleName is an index into compute.gModuleNames; the module is reloaded when module_only
     * is set or it is not cached yet, then rebuilt from its repository record.
     */
    public ModuleDisplay loadModule(boolean module_only, int offline, int xModuleName)
    {
            refreshModule(module_only,offline,compute.gModuleNames[xModuleName].id);
            ModuleDisplay display_module = new ModuleDisplay(new Vector(),new Vector(),new Vector());

            Compute.FE_SAVED_MODULE_S fe_saved = new Compute.FE_SAVED_MODULE_S();
            short id = compute.gModuleNames[xModuleName].id;
            fe_saved.expand(compute.gModuleRepository[id],0);
            mapFrom(fe_saved,display_module);
            return(display_module);
    }

    /**
     * xModuleName is passed to setupID as the timeline id itself, not as a name-table index.
     */
    public TimelineDisplay loadTimeline(boolean timeline_only, int offline, int xModuleName)
    {
            TimelineDisplay display_timeline = new TimelineDisplay(new Vector(),new Vector(),new Vector(),new Vector(),new Vector(),new Vector());
            setupID(offline,xModuleName,display_timeline);
            return(display_timeline);
    }

    public void refreshModule(boolean module_only, int offline, int id)
    {
            try
            {
                    // Reloads when forced or not cached; failures are printed only.
                    if (module_only||(compute.gModuleRepository[id] == null)) refreshModules(offline,new int[] { id });
            } catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Returns lengths divided by 15 in a 256-slot array indexed by each ramp's event, with 0 for
     * events no ramp uses; a length of 30 gives 2.0, and a later ramp with the same event
     * overwrites an earlier one.
     */
    public double [] getRampLengths()
    {
            double [] value = new double[256];
            for(int i=0;i<compute.gFeSetup.Nramps;i++) value[compute.gRampSetting[i].event] = compute.gRampSetting[i].length/15.0;
            return(value);
    }

    /**
     * For each consecutive pair of ntf points that brackets ntf, picks the nearer one, ties going
     * to the upper, and keeps the last such pair; 0 is returned when none brackets. With points 0,
     * 10, 20 and ntf 13 the pair 10 and 20 gives 1, and ntf 15 gives 2.
     */
    public int closestIndex(int ntf)
    {
            int value = 0;
            int [] min  = new int[2];

            for (int i = 0; i < compute.gGlobalParameters.Nntfparameters-1; i++)
            {
                min[0] = ntf - compute.gGlobalParameters.ntf_param[i][0];
                min[1] = compute.gGlobalParameters.ntf_param[i+1][0]-ntf;
                if (min[0] < 0 || min[1] < 0);// ntf is not between these two points
                else if (min[0] < min[1]) value = i; else value = i+1;
            }
            return(value);

    }

    private String device(boolean online,String name)
    {
            return((online?"Z:":"G:")+name);
    }

    /**
     * Type 0 lists the engine's test buffer diagnostics without reading; other types first read
     * "TLGACT" at index 0x1a for types 1 and 2, or 0x1a + 2*(type-2) above that, so type 3 reads
     * 0x1c. Only live reads exist here; offline parity only picks the prefix.
     */
    public String [][] getDiagnostics(int offline, int type) throws Exception
    {
            try {
                boolean online = (offline%2) == 0;
                String [] devices = { device(online,"TLGACT")           };
                int [][] parameters = new int[devices.length][4];
                for(int i=0;i<devices.length;i++)
                {
                        parameters[i] = new int[] { ( (type <= 1) ? (0x1a) : (0x1a+(2*(type-2)))),3800,(3800/2),0 };
                }
                //-----------------------------------------------------------------------------------------------
                int [] indexes = new int[parameters.length];
                int [] types   = new int[parameters.length];
                int [] sizes   = new int[parameters.length];
                int [] offsets = new int[parameters.length];
                for(int i=0;i<parameters.length;i++)
                {
                    indexes[i] = parameters[i][0];
                    sizes[i]   = parameters[i][1];
                    types[i]   = parameters[i][2];
                    offsets[i] = parameters[i][3];
                }
                //-----------------------------------------------------------------------------------------------
                int nindex = 0;
                double dbuf [] = (type == 0) ? null : ((double[]) (OneShot.readDevices(devices, offsets, indexes, sizes, types)[nindex++]));
                //-----------------------------------------------------------------------------------------------
                for(int i=0,ndx=0;type > 0 && i<parameters.length;i++)
                {
                    short []buf = new short[parameters[i][2]];
                    for(int j=0;j<buf.length;j++) buf[j] = (short)dbuf[ndx+j];
                    ndx += parameters[i][2];
                    switch (i)
                    {
                            // Word 0 holds the entry count and each entry takes nine words from
                            // word 1 on, so entry 1 sits in words 10 to 18.
                            case 0 : compute.gPlacedBuffer.current_continuous_outer.diag_index              = buf[0];
                                     compute.gPlacedBuffer.current_continuous_outer.diagnostics             = new Compute.FE_SHIFT_DIAGNOSTICS_S[buf[0]];
                                     for (int j=0;j<buf[0];j++)
                                     {
                                         compute.gPlacedBuffer.current_continuous_outer.diagnostics[j]                                       = new Compute.FE_SHIFT_DIAGNOSTICS_S();
                                         compute.gPlacedBuffer.current_continuous_outer.diagnostics[j].cause_of_placement_failure  = buf[(9*j)+1];
                                         compute.gPlacedBuffer.current_continuous_outer.diagnostics[j].desired_tick                 = buf[(9*j)+2];
                                         compute.gPlacedBuffer.current_continuous_outer.diagnostics[j].computed_tick                  = buf[(9*j)+3];
                                         compute.gPlacedBuffer.current_continuous_outer.diagnostics[j].module_index                  = buf[(9*j)+4];
                                         compute.gPlacedBuffer.current_continuous_outer.diagnostics[j].repetition_index            = buf[(9*j)+5];
                                         compute.gPlacedBuffer.current_continuous_outer.diagnostics[j].levels_involved                   = buf[(9*j)+6];
                                         compute.gPlacedBuffer.current_continuous_outer.diagnostics[j].timelines_involved    = buf[(9*j)+7];
                                         compute.gPlacedBuffer.current_continuous_outer.diagnostics[j].modules_involved             = buf[(9*j)+8];
                                         compute.gPlacedBuffer.current_continuous_outer.diagnostics[j].events_involved             = buf[(9*j)+9];
                                     } break;
                    }
                }
                //-----------------------------------------------------------------------------------------------
                return(getDiagnostics(type));
            } catch (Exception e) { throw(e); }
    }

    /**
     * Turns diagnostics into rows of six "text@color" cells: module index, repetition index, start
     * time, computed time, description and message. A header row "1,0,0,0,0,0" or "0,0,0,0,0,0"
     * flags whether any entry failed. A negative cause throws inside the try, is printed, and the
     * empty array is returned.
     */
    private String [] [] getDiagnostics(int type)
    {
            String [][]value = new String[0][];
            String [] messages = {  "SUCCESSFULLY PLACED"   // 0
                                   ,"ELEMENT CONFLICT"      // 1
                                   ,"REP RATE VIOLATED"     // 2
                                   ,"MIN REP RATE VIOLATED" // 3
                                   ,"ELEMENT HOLDOFF VIOLATED"  // 4
                                   ,"OUTSIDE RANGE"         // 5
                                  };

            try
            {
                Vector lines = new Vector();
                boolean orig = true, error = false;
                short previous_computed = 0;

                for (int i=0;i<((type == 0) ? compute.gTestedBuffer.outer.diag_index : compute.gPlacedBuffer.current_continuous_outer.diag_index);i++)
                {
                    Compute.FE_SHIFT_DIAGNOSTICS_S diagnostic = (type == 0) ? compute.gTestedBuffer.outer.diagnostics[i] : compute.gPlacedBuffer.current_continuous_outer.diagnostics[i];

                    short cause_of_failure = (diagnostic.cause_of_placement_failure);
                    // Reads the short as unsigned, so -1 becomes 65535.
                    int events_involved = (diagnostic.events_involved >= 0) ? (int)diagnostic.events_involved : (65536+(diagnostic.events_involved));

                    // The start column shows the desired tick for the first entry and after a
                    // success or out-of-range entry, and otherwise the previous entry's computed
                    // tick.
                    int [] times = {
                                        orig ? (int)diagnostic.desired_tick : (int)previous_computed,
                                        (int)diagnostic.computed_tick
                                   };

                    // High and low bytes name the two parties; 773 (0x0305) splits into 3 and 5.
                    int [] IDs = { diagnostic.timelines_involved / 256, diagnostic.timelines_involved % 256 };
                    int [] mIDs = { diagnostic.modules_involved / 256, diagnostic.modules_involved % 256 };
                    int [] eIDs = { events_involved / 256, events_involved % 256 };

                    String event_name = "Repetition "+diagnostic.repetition_index+" Of Module "+diagnostic.module_index+" ";

                    // A zero timeline byte gives "M<module>", otherwise "T<timeline>:M<module>";
                    // timeline bytes {3,0} with module bytes {5,7} give "T3:M5" and "M7".
                    String tevent_name = (IDs[0] == 0) ? ( "M"+mIDs[0] ) : ( "T"+IDs[0]+":M"+mIDs[0] );
                    String xevent_name = (IDs[1] == 0) ? ( "M"+mIDs[1] ) : ( "T"+IDs[1]+":M"+mIDs[1] );

                    // The computed column is red for cause 5, cyan for success or an unchanged
                    // tick, and magenta otherwise; the last two columns take the color chosen by
                    // cause below.
                    String [] colors = {
                                         "white",
                                         "white",
                                         orig ? "cyan" : "yellow",
                                         (cause_of_failure == 5)?"red":(((cause_of_failure== 0)||(times[0] == times[1]))?"cyan":"magenta"),
                                         "black"
                                       };
                    previous_computed = diagnostic.computed_tick;
                    // Updated after this row's colors so it affects only the next row's start
                    // column.
                    orig = (cause_of_failure == 0) || (cause_of_failure == 5);
                    error = error || (cause_of_failure != 0);
                    // each error gets ANOTHER color assignment
                    switch (cause_of_failure)
                    {
                            case 0 : colors[4] = "green"; break;
                            case 1 : colors[4] = "yellow"; event_name = tevent_name+":"+(Integer.toHexString(eIDs[0]).toUpperCase())+" And "+xevent_name+":"+(Integer.toHexString(eIDs[1]).toUpperCase()); break;
                            case 2 : colors[4] = "yellow"; event_name = "Modules "+tevent_name+" And "+xevent_name; break;
                            case 3 : colors[4] = "yellow"; event_name = "Coupled Modules "+tevent_name+" And "+xevent_name; break;
                            case 4 : colors[4] = "yellow"; event_name = tevent_name+":"+(Integer.toHexString(eIDs[0]).toUpperCase())+" --> "+xevent_name+":"+(Integer.toHexString(eIDs[1]).toUpperCase()); break;
                            case 5 : colors[4] = "magenta"; break;
                    }

                    // Causes of 6 or more produce no row but still update the error flag and the
                    // next row's start column.
                    if (cause_of_failure < messages.length) lines.add(""+
                                    (diagnostic.module_index   ) +"@"+colors[0]+","+
                                    (diagnostic.repetition_index)+"@"+colors[1]+","+
                                    RuleEngine.display15hz((times[0])/15.0,2)+"@"+colors[2]+","+
                                    RuleEngine.display15hz((times[1])/15.0,2)+"@"+colors[3]+","+
                                        event_name+"@"+colors[4]                     +","+
                                    messages[cause_of_failure      ]         +"@"+colors[4]
                                    );
                }
                /* Find if there are any errors in the list ... */
                lines.insertElementAt((error?"1":"0")+",0,0,0,0,0",0);
                // Splitting on commas yields six cells per row, which relies on names and messages
                // containing no commas.
                value = new String[lines.size()][6];
                for (int i = 0; i < value.length; i++)
                     value[i] = ((String)lines.get(i)).split(",");
            } catch(Exception e) { System.out.println("ERROR: Parsing Diagnostics : "+e); }

            return(value);
    }

    /**
     * Each non-zero cell in column 17 of the event list marks its row index as a tick, returned
     * divided by 15; rows 0 and 45 give 0.0 and 3.0, and a null list gives an empty array.
     */
    public double [] getEvent0X08Times()
    {
            int column = 17;
            short [][] list = compute.gEventList;
            int count =0;
            for (int um=0;(list != null) && (um<list.length);um++) count += (list[um][column] != 0)?1:0;
            double [] times = new double[count];
            for (int um=0,uo=0;(list != null) && (um<list.length);um++)
                if (list[um][column] != 0) times[uo++] = um/15.0;
            return(times);
    }

    /**
     * Same scan using column 19.
     */
    public double [] getEvent0X1ATimes()
    {
            int column = 19;
            short [][] list = compute.gEventList;
            int count =0;
            for (int um=0;(list != null) && (um<list.length);um++) count += (list[um][column] != 0)?1:0;
            double [] times = new double[count];
            for (int um=0,uo=0;(list != null) && (um<list.length);um++)
                if (list[um][column] != 0) times[uo++] = um/15.0;
            return(times);
    }

    /**
     * Same scan using column 20.
     */
    public double [] getEvent0X1BTimes()
    {
            int column = 20;
            short [][] list = compute.gEventList;
            int count =0;
            for (int um=0;(list != null) && (um<list.length);um++) count += (list[um][column] != 0)?1:0;
            double [] times = new double[count];
            for (int um=0,uo=0;(list != null) && (um<list.length);um++)
                if (list[um][column] != 0) times[uo++] = um/15.0;
            return(times);
    }

   /**
    * 
    * returns array of markers specifiying beam times ...
    */
    public double [] getBeamTimes(boolean grab_pulses,int ticks)
    {
            // Pairs opening and closing marks into start and end times. With grab_pulses the
            // column-20 marks open and the column-19 marks close, and without it the roles swap;
            // an opening at tick 15 and a closing at tick 30 give 1.0 and 2.0. An unmatched final
            // opening is dropped, and a mark at or beyond ticks throws.
            double [] temp = new double[ticks];
            boolean start[] = { false, false }, waiting = true;
            int step_x = 0;
            double [] times0X1AMarks = getEvent0X1ATimes();
            double [] times0X1BMarks = getEvent0X1BTimes();
            int [][] beam = new int[ticks][2];

            for(int i=0;i<times0X1AMarks.length;i++) beam[(int)(15.0*times0X1AMarks[i])][0] = 1;
            for(int i=0;i<times0X1BMarks.length;i++) beam[(int)(15.0*times0X1BMarks[i])][1] = 1;

            for(int i=0;i<ticks;i++)
            {
                start[0]   = beam[i][(grab_pulses ? 0 : 1)] == 1;
                start[1]   = beam[i][(grab_pulses ? 1 : 0)] == 1;

                if (start[1] && waiting)
                {
                    waiting = false;
                    temp[(2*step_x)+0] = i/15.0;
                } else if (start[0] && !waiting)
                {
                    waiting = true;
                    temp[(2*step_x++)+1] = i/15.0;
                }
            }
            double [] marks = new double[2*step_x];
            for(int i=0;i<2*step_x;i++) marks[i] = temp[i];
            return(marks);
    }

    /**
     * Picks the last listed color whose name is a prefix of name, falling back to black; "red"
     * gives Color.red and an unknown name gives Color.black.
     */
    public java.awt.Color color(String name)
    {
            String[]names = { "black","white","green","blue","cyan","magenta","yellow","pink","orange","red" };
            java.awt.Color[] colors = {
                              java.awt.Color.black,
                              java.awt.Color.white,
                              java.awt.Color.green,
                              java.awt.Color.blue,
                              java.awt.Color.cyan,
                              java.awt.Color.magenta,
                              java.awt.Color.yellow,
                              java.awt.Color.pink,
                              java.awt.Color.orange,
                              java.awt.Color.red
                             };
            int index = 0;

            for (int um=0;um<names.length;um++)
                index = (name.startsWith(names[um])) ? um : index;

            return(colors[index]);
    }

    /**
     * Parsed copy of the setup slice, refreshed by every setSetup call.
     */
    private Compute.FE_SETUP_S setup = new Compute.FE_SETUP_S();
    public boolean isGraphOn = true;
    public void setSetup(short []buffer)
    {
            setup.expand(buffer,0);
    }
    public Compute.FE_SETUP_S getSetup()
    {
            return(setup);
    }

    /**
     * Four modules on the selected level give 20 * (8 + 4) = 240.
     */
    public int getDivider(TimelineDisplay display, int [] module)
    {
            return(20*(8+(RuleEngine.getModules(display,module)).size()));
    }

   /**
    * 
    * returns a contiguous array of the positive ids held in the selected
    * name or setting table of the compute engine.
    * 
    */
    public int [] getIds(int type)
    {
            int [] temp = new int[256];
            // Types 0 to 3 select the timeline, module, state and device tables, and any other
            // type the ramp table; more than 256 positive ids would overflow temp.
            int records = (type == 0) ? compute.gTimelineNames.length : (type == 1) ? compute.gModuleNames.length : (type == 2) ? compute.gStateNames.length : (type == 3) ? compute.gDeviceSetting.length : compute.gRampSetting.length;
            int idx = 0;
            for (int um = 0;um < records; um++)
            {
                if (type == 0 && compute.gTimelineNames[um] != null && compute.gTimelineNames[um].id > 0)
                    temp[idx++] = compute.gTimelineNames[um].id;
                else if (type == 1 && compute.gModuleNames[um] != null && compute.gModuleNames[um].id > 0)
                    temp[idx++] = compute.gModuleNames[um].id;
                else if (type == 2 && compute.gStateNames[um] != null && compute.gStateNames[um].id > 0)
                    temp[idx++] = compute.gStateNames[um].id;
                else if (type == 3 && compute.gDeviceSetting[um] != null && compute.gDeviceSetting[um].id > 0)
                    temp[idx++] = compute.gDeviceSetting[um].id;
                else if (type == 4 && compute.gRampSetting[um] != null && compute.gRampSetting[um].id > 0)
                    temp[idx++] = compute.gRampSetting[um].id;
            }
            int [] collect_id = new int[idx];
            for (int um=0;um<idx;um++) collect_id[um]=temp[um];
            return(collect_id);
    }

    /**
     * Looks up the module id by name, forces a live reload, rebuilds the module from its saved
     * record and carries over every tunable rule except placements (130) from the module at index,
     * which must be a ModuleDisplay, before RuleEngine.replaceModule installs it. Returns false
     * when the name is not in the module table.
     */
    public boolean replaceModule(TimelineDisplay display, int index, String xname)
    {
            int id = mapNameToId(1, xname);
            if (id <= 0) return(false);
            refreshModule(true,0,id);
            
            Compute.FE_SAVED_MODULE_S fe_saved_module = new Compute.FE_SAVED_MODULE_S();
            fe_saved_module.expand(compute.gModuleRepository[id],0);

            ModuleDisplay module_saved_display = new ModuleDisplay(new Vector(),new Vector(),new Vector());
            ModuleDisplay module_computed_display = (ModuleDisplay)display.getDesiredModule().get(index);

            mapFrom(fe_saved_module,module_saved_display);

            // keep the tunable rules of the replaced module, except its placements
            for (int um=0;um<module_computed_display.getTunable().size();um++)
            {
                RuleDisplay temp_display_rule = (RuleDisplay)module_computed_display.getTunable().get(um);
                // Each kept rule is copied into a new RuleDisplay, so the new module shares no
                // rule objects with the replaced one.
                RuleDisplay temp_rule_display = new RuleDisplay(0,new int[4],null);
                temp_rule_display.copy(temp_display_rule);
                if (temp_rule_display.getId() != 130)
                    module_saved_display.getTunable().add(temp_rule_display);
            }
            RuleEngine.replaceModule(display,index,module_saved_display);
            return(true);
    }

    public void archive(int online)
    {
    }

    /**
     * Lower-case hex padded to two digits below 16: 10 gives "0a" and 200 gives "c8"; callers
     * upper-case the device name afterwards.
     */
    private String id(int id)
    {
            return((id < 16)?("0"+Integer.toHexString(id)):Integer.toHexString(id));
    }
}
