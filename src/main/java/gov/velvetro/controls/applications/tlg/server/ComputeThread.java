/*
 * Runs timeline work on a background thread and converts between the editor's display trees
 * (TimelineDisplay, ModuleDisplay, RuleDisplay) and the packed structures held by a Compute
 * instance. A caller sets an operation code and a parameters array, then starts the thread. run
 * wraps the work in StartProgress and EndProgress events sent to the shared action, and keeps any
 * exception for getException. Loading reads devices or archives into Compute's repositories and
 * name tables, then maps saved structures back into display rules. Computing goes the other way:
 * it packs the desired display into saved timelines and modules, runs Compute, and maps the
 * resolved and played results into the computed and actual lists. Values stored as ticks are
 * divided by 15.0 when shown and pass through times15hz when stored.
 */
package gov.velvetro.controls.applications.tlg.server;

import gov.velvetro.controls.applications.TimeLineGenerator.RuleDisplay;
import gov.velvetro.controls.daq.db.DeviceNameIndex;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Each instance carries one request (operation and parameters) and one outcome (exception). The
 * Compute created in setup holds the repositories, name tables and buffers that every mapping
 * method reads and writes.
 */
public class ComputeThread extends Thread {

   /**
    * run reads parameters differently for each code. REFRESH_ALL expects {repository id,
    * TimelineDisplay}. COMPUTE expects {TimelineDisplay}. LOAD_TIMELINE expects {repository id,
    * index into the timeline name table, TimelineDisplay}. ARCHIVE expects {repository id}.
    */
   public static final int OPERATION_REFRESH_ALL    		   = 1;
   public static final int OPERATION_COMPUTE    		   = 2;
   public static final int OPERATION_LOAD_TIMELINE 		   = 3;
   public static final int OPERATION_ARCHIVE  		       = 4;

   /**
    * Zero matches no case in run, so a thread started without setOperation only sends the two
    * progress events.
    */
   private int operation = 0;
   private AbstractAction action = null;
   /**
    * Untyped: run casts each slot, so a wrong type or a short array raises a ClassCastException or
    * an index error, which run stores in exception.
    */
   private Object[] parameters = null;
   /**
    * Holds the last failure caught by run or refreshAll; nothing in this class sets it back to
    * null.
    */
   private Exception exception = null;
   /**
    * inProgress is true from the start of run until just before EndProgress is sent. isWaiting is
    * only stored and returned here.
    */
   protected boolean inProgress = false;
   protected boolean isWaiting = false;

   /**
    * The action receives every progress and status event, and setup also hands it to the Compute
    * it builds.
    */
   public ComputeThread(AbstractAction action) {
      this.action = action;
      setup();
   }

   /**
    * Builds a fresh Compute, so every repository and buffer starts empty for this thread.
    */
   private void setup(){
	   this.compute = new Compute();
	   this.compute.setAction(this.action);
   }
   
   public int getOperation() {
      return operation;
   }

   public void setOperation(int operation) {
      this.operation = operation;
   }

   public Object[] getParameters() {
      return parameters;
   }

   /**
    * The array is kept by reference and read only when run executes, so slots changed before start
    * take effect.
    */
   public void setParameters(Object[] parameters) {
      this.parameters = parameters;
   }

   public boolean inProgress() {
      return inProgress;
   }

   /**
    * Marks the thread busy before run begins. run sets the flag again itself and is the only place
    * that clears it.
    */
   public void setProgress() {
      this.inProgress = true;
   }

   public Exception getException() {
      return exception;
   }

   public boolean isWaiting() {
		return isWaiting;
	}

	public void setWaiting(boolean isWaiting) {
		this.isWaiting = isWaiting;
	}

	/**
	 * The switch runs inside one try, so a failure in any operation is stored rather than thrown.
	 * After it, inProgress is cleared and EndProgress is sent whether or not the work succeeded.
	 */
	public void run() {
      inProgress = true;
      action("StartProgress");
      try {
         switch(operation) {
            case OPERATION_REFRESH_ALL:
               // refreshAll stores its own failures in exception instead of throwing them. The
               // null check is what keeps mapNextFrom from reading tables that clearAll left
               // empty.
               refreshAll((int) parameters[0]);
               if (exception == null) mapNextFrom((int) parameters[0], (TimelineDisplay)parameters[1]);
               break;
            case OPERATION_COMPUTE:
               compute((TimelineDisplay) parameters[0]);
               break;
            case OPERATION_LOAD_TIMELINE:
               ((TimelineDisplay)parameters[2]).clear();
               setup((int) parameters[0], (int) parameters[1], ((TimelineDisplay)parameters[2]));
               break;
            case OPERATION_ARCHIVE:
               archive((int) parameters[0]);
               break;
         }
      } catch (Exception e) {
         exception = e;
      }
      inProgress = false;
      action("EndProgress");
   }

   /**
    * The command string is passed as the event source, with id 0 and an empty command, so
    * listeners must read getSource to tell the events apart.
    */
   private void action(String action) {
      this.action.actionPerformed(new ActionEvent(action, 0, ""));
   }
   
   /**
    * Replacing the Compute swaps every repository and buffer the mapping methods use; the
    * replacement is not given the action by setCompute.
    */
   public Compute getCompute() {
		return compute;
	}

	public void setCompute(Compute compute) {
		this.compute = compute;
	}

	private Compute compute = null;
   /**
    * Only stored and returned here.
    */
   private int source = 0;

   public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
   }

   /**
    * Packs the desired display into the Compute buffers (setup), runs the computation, empties the
    * four result lists, maps the outer resolved and played timelines into computed rules and
    * modules, then copies those into the actual lists. The lists are cleared only after
    * compute.compute() returns, so a failing computation leaves the previous results in place. The
    * catch rethrows the exception unchanged.
    */
   public void compute(TimelineDisplay display) throws Exception {
      try {
         setup(display);
         compute.compute();
         // reset the computed and actual lists before mapping the results
         display.getComputedRule().clear();
         display.getComputedModule().clear();
         display.getActualRule().clear();
         display.getActualModule().clear();
         // Only the outer buffer is mapped directly. Inner timelines are reached from it through
         // getInner while mapFrom walks its modules.
         Compute.FE_BUFFER_S computedTimeline = compute.gTestedBuffer.outer;
         mapFrom(computedTimeline, display);

         // The same display is both source and target: its computed lists fill its own actual
         // lists.
         mapActual(display, display);
      } catch(Exception e) {
         throw e;
      }
   }

   /**
    * Resets the results of the outer buffer and the sixteen inner slots. It then expands the outer
    * saved timeline, each inner one, and every plain module into Compute. The first occurrence of
    * each inner timeline id also fills the next free inner slot; a repeated id is expanded again
    * but takes no second slot.
    */
   void setup(TimelineDisplay display) {
      // clear previous results
      compute.gTestedBuffer.outer.resolved_timeline = null;
      compute.gTestedBuffer.outer.played_timeline = null;

      // The bound matches the sixteen inner slots that getInner searches.
      for(int i=0; i<16; i++) {
         compute.gTestedBuffer.inner[i].resolved_timeline = null;
         compute.gTestedBuffer.inner[i].played_timeline = null;
      }

      // map display to the outer saved_timeline, collecting the inner timelines
      Compute.FE_SAVED_TIMELINE_S firstSavedTimeline = new Compute.FE_SAVED_TIMELINE_S();
      List<Compute.FE_SAVED_TIMELINE_S> innerTimelines = new LinkedList<Compute.FE_SAVED_TIMELINE_S>();
      // mapTo fills firstSavedTimeline and appends every nested inner timeline to innerTimelines,
      // parents before their children.
      mapTo(display, firstSavedTimeline, innerTimelines);
      // The outer timeline is expanded under type 1 before its inner timelines and again under
      // type 7 after them. Type 1 is the code refreshTimelines uses to store a timeline read from
      // devices.
      compute.expand(1, firstSavedTimeline.id, firstSavedTimeline.compress());

      // Inner ids index a 256-entry table, so an id below 0 or above 255 throws an index
      // exception.
      boolean[] usedInnerIds = new boolean[256];
      int count = 0;
      for(int i=0; i<innerTimelines.size();i++) {
         Compute.FE_SAVED_TIMELINE_S timeline = innerTimelines.get(i);
         compute.expand(1, timeline.id, timeline.compress());

         if(usedInnerIds[timeline.id] == false) {
            usedInnerIds[timeline.id] = true;
            // count grows once per distinct inner id, so at most sixteen distinct inner timelines
            // fit the slots.
            compute.gTestedBuffer.inner[count++].saved_timeline = timeline;
         }
      }
      compute.expand(7, firstSavedTimeline.id, firstSavedTimeline.compress());

      // The compressed outer timeline is passed together with the outer buffer, whose resolved and
      // played results were set to null above.
      compute.setup_saved_timeline((short) 0, firstSavedTimeline.compress(), compute.gTestedBuffer.outer);

      // map display to modules
      mapModules(display);
   }

   /**
    * Walks the desired modules depth first and expands each plain module under type 2, the code
    * refreshModules uses for modules read from devices. A module that holds an inner timeline
    * contributes only through the modules nested inside it.
    */
   void mapModules(TimelineDisplay display) {
      for(int i=0; i<display.getDesiredModule().size(); i++) {
         Compute.FE_SAVED_MODULE_S module = new Compute.FE_SAVED_MODULE_S();
         // inner timelines recurse into their own modules
         if(RuleEngine.isInner(display.getDesiredModule(), i)) {
            mapModules( display.getDesiredModule().get(i).getInner() );
         } else {
            mapTo(display.getDesiredModule().get(i), module);
            compute.expand(2, module.id, module.compress());
         }
      }
   }

   /**
    * Fills a saved timeline from the display's desired rules: rule 129 gives the id, rule 128 the
    * name, and rule 257 becomes the single timeline attribute after times15hz. Each desired module
    * becomes a tuned module whose attributes are the module tunables followed by one attribute per
    * device rule. Each inner timeline is appended to the list before recursing, so the list ends
    * up parents first.
    */
   void mapTo(TimelineDisplay display, Compute.FE_SAVED_TIMELINE_S timeline, List<Compute.FE_SAVED_TIMELINE_S> timelines) {
      timeline.id = (short) RuleEngine.toInt(RuleEngine.getRule(129, display.getDesiredRule()).getValue());

      Compute.setString(RuleEngine.toStr(RuleEngine.getRule(128, display.getDesiredRule()).getValue()), timeline.name);
      // Exactly one timeline attribute is written, with id 257 and source 1; getAttribute looks it
      // up by that id when mapping back.
      timeline.Nattributes = 1;
      timeline.attribute = new Compute.FE_ATTRIBUTE_S[timeline.Nattributes];
      timeline.attribute[0] = new Compute.FE_ATTRIBUTE_S();
      timeline.attribute[0].id = 257;
      timeline.attribute[0].source = 1;
      // The cast to short truncates, so the scaled value must fit in 16 bits.
      timeline.attribute[0].parameter = (short) RuleEngine.times15hz(RuleEngine.toDbl(RuleEngine.getRule(257, display.getDesiredRule()).getValue()));

      // timeline.module is not allocated here, so FE_SAVED_TIMELINE_S must already provide at
      // least Nmodules slots.
      timeline.Nmodules = (short) display.getDesiredModule().size();
      for(int i=0; i<timeline.Nmodules; i++) {
         // For an inner timeline, the tunables and device rules come from the inner display's
         // desired rules. Rule 129 there gives the inner timeline id that this tuned module refers
         // to.
         if(RuleEngine.isInner(display.getDesiredModule(), i)) {
            TimelineDisplay inner = display.getDesiredModule().get(i).getInner();
            double[] moduleTunables = RuleEngine.getModuleTunables(inner.getDesiredRule());
 			timeline.module[i] = new Compute.FE_TUNED_MODULE_S();
            timeline.module[i].id = (short) RuleEngine.toInt(RuleEngine.getRule(129, inner.getDesiredRule()).getValue());

            // tuned attributes
            int Nattributes = moduleTunables.length;
            for(int create=0; create<inner.getDesiredRule().size(); create++) {
               RuleDisplay rule = inner.getDesiredRule().get(create);
               // A rule counts as a device rule when its id is above 7 and not 130. Desired rules
               // 129, 128 and 257 therefore count too. Example: three tunables plus desired rules
               // 129, 128, 257 and 130 give 3 + 3 = 6 attributes.
               Nattributes += rule.getId() != 130 && rule.getId() > 7 ? 1 : 0;
            }
            timeline.module[i].Nattributes = (short) Nattributes;
            timeline.module[i].attribute = new Compute.FE_ATTRIBUTE_S[Nattributes];
            // get tunable rules
            int c=0;
            // Tunables receive ids 1, 2, 3 and so on by position. c keeps counting after this
            // loop, so device attributes follow the tunables without a gap.
            for(int r=0; r<moduleTunables.length; r++,c++) {
               int id = r + 1;
               timeline.module[i].attribute[c] = new Compute.FE_ATTRIBUTE_S();
               timeline.module[i].attribute[c].id = (short) id;
               timeline.module[i].attribute[c].source = 1;
               timeline.module[i].attribute[c].parameter = (short) (RuleEngine.getRuleMult(id) * moduleTunables[r]);
            }
            // device rules
            for(int create=0; create<inner.getDesiredRule().size(); create++) {
               RuleDisplay rule = inner.getDesiredRule().get(create);
               boolean isDevice = rule.getId() != 130 && rule.getId() > 7;
               if(isDevice) {
                  int id = rule.getId();
                  // Rule parameters are read as source, element, subsystem and device, the order
                  // the mapFrom methods use when they build device arrays.
                  int[] parameters = rule.getParameters();
                  Object value = rule.getValue();
                  timeline.module[i].attribute[c] = new Compute.FE_ATTRIBUTE_S();
                  timeline.module[i].attribute[c].id = (short) id;
                  timeline.module[i].attribute[c].source = (short) parameters[0];
                  timeline.module[i].attribute[c].element_index = (short) parameters[1];
                  timeline.module[i].attribute[c].subsystem_index = (short) parameters[2];
                  timeline.module[i].attribute[c].device_index = (short) parameters[3];
                  timeline.module[i].attribute[c].parameter = (short) (RuleEngine.getRuleMult(id) * RuleEngine.toDbl(value));
                  c++;
               }
            }
            // map the inner timeline recursively
            Compute.FE_SAVED_TIMELINE_S inner_timeline = new Compute.FE_SAVED_TIMELINE_S();
            timelines.add(inner_timeline);
            mapTo(inner, inner_timeline, timelines);
         } else {
            // For a plain module, the id comes from rule 129 in the fixed rules, while tunables
            // and device rules both come from the tunable list.
            ModuleDisplay module = display.getDesiredModule().get(i);
            double[] moduleTunables = RuleEngine.getModuleTunables(module.getTunable());
 			timeline.module[i] = new Compute.FE_TUNED_MODULE_S();
            timeline.module[i].id = (short) RuleEngine.toInt(RuleEngine.getRule(129, module.getFixed()).getValue());

            // tuned attributes
            int Nattributes = moduleTunables.length;
            for(int create=0; create<module.getTunable().size(); create++) {
               RuleDisplay rule = module.getTunable().get(create);
               Nattributes += rule.getId() != 130 && rule.getId() > 7 ? 1 : 0;
            }
            timeline.module[i].Nattributes = (short) Nattributes;
            timeline.module[i].attribute = new Compute.FE_ATTRIBUTE_S[Nattributes];
            // get tunable rules
            int c=0;
            for(int r=0; r<moduleTunables.length; r++,c++) {
               int id = r + 1;
               timeline.module[i].attribute[c] = new Compute.FE_ATTRIBUTE_S();
               timeline.module[i].attribute[c].id = (short) id;
               timeline.module[i].attribute[c].source = 1;
               timeline.module[i].attribute[c].parameter = (short) (RuleEngine.getRuleMult(id) * moduleTunables[r]);
            }
            // device rules
            for(int create=0; create<module.getTunable().size(); create++) {
               RuleDisplay rule = module.getTunable().get(create);
               boolean isDevice = rule.getId() != 130 && rule.getId() > 7;
               if(isDevice) {
                  int id = rule.getId();
                  int[] parameters = rule.getParameters();
                  Object value = rule.getValue();
                  timeline.module[i].attribute[c] = new Compute.FE_ATTRIBUTE_S();
                  timeline.module[i].attribute[c].id = (short) id;
                  timeline.module[i].attribute[c].source = (short) parameters[0];
                  timeline.module[i].attribute[c].element_index = (short) parameters[1];
                  timeline.module[i].attribute[c].subsystem_index = (short) parameters[2];
                  timeline.module[i].attribute[c].device_index = (short) parameters[3];
                  timeline.module[i].attribute[c].parameter = (short) (RuleEngine.getRuleMult(id) * RuleEngine.toDbl(value));
                  c++;
               }
            }
         }
      }
   }

   /**
    * Builds a saved module from a module display. The id and name come from the fixed rules. Each
    * six-value group from getModuleElements becomes one element carrying three attributes (16, 19,
    * 17), and every other fixed rule becomes one more attribute. Attributes are ordered element by
    * element, then the fixed ones. The count assumes the fixed list holds one 129 rule and one 128
    * rule.
    */
   void mapTo(ModuleDisplay module, Compute.FE_SAVED_MODULE_S saved_module) {
      saved_module.id = (short) RuleEngine.toInt(RuleEngine.getRule(129, module.getFixed()).getValue());
      Compute.setString(RuleEngine.toStr(RuleEngine.getRule(128, module.getFixed()).getValue()), saved_module.name);

      // elements is read in groups of six per element. Slots 0, 1, 3, 4 and 5 of each group give
      // destination, event, state, a period passed through times15hz, and a multiplier.
      double[] elements = RuleEngine.getModuleElements(module.getElement());
      double[] repetitions = RuleEngine.getModuleTimes(module.getElement());
      int[][] parameters = RuleEngine.getModuleParameters(module.getElement());

      int Nelements=0, Nattributes=0;
      // required attribute count excludes name and id rules
      Nattributes += module.getFixed().size() - 2;

      // one element per section, each carrying three element rules
      for(int e=0; e<(elements.length/6); e++) {
         Nelements++;
      }
      Nattributes += 3 * Nelements;
      saved_module.element = new Compute.FE_SAVED_ELEMENT_S[Nelements];
      saved_module.attribute = new Compute.FE_ATTRIBUTE_S[Nattributes];
      saved_module.Nelements = (short) Nelements;
      saved_module.Nattributes = (short) Nattributes;

      // create element attributes
      int a=0, e=0;
      for(int s=0; s<(elements.length/6); s++) {
         int section_destination = (int)elements[6*s + 0];
         int section_event = (int)elements[6*s + 1];
         int section_state = (int)elements[6*s + 3];
         int section_period = RuleEngine.times15hz(elements[6*s + 4]);
         int section_multiplier = (int)elements[6*s + 5];
         // This loop runs once, so r is always 0 and e stays equal to s.
         for(int r=0;r<1;r++) {
            saved_module.element[e] = new Compute.FE_SAVED_ELEMENT_S();
            saved_module.element[e].destination_index = (short) section_destination;
            saved_module.element[e].event = (short) section_event;
            saved_module.element[e].state[1] = (short) section_state;

            // The three attributes are written in this order: 16 takes repetitions[s], 19 the
            // converted period, and 17 the multiplier. The x index in the parameter expression
            // picks which value.
            int[] rule_ids = { 16, 19, 17 };
            for(int x=0;x<rule_ids.length;x++,a++) {
               // When the section's parameter list has no record for the id, findParameter returns
               // source 1 with zero indices.
               int[] attribute = findParameter(rule_ids[x], parameters[s]);
               saved_module.attribute[a] = new Compute.FE_ATTRIBUTE_S();
               saved_module.attribute[a].id = (short) rule_ids[x];
               // element_index is set to the element being built, not to slot 1 of the record that
               // findParameter returns.
               saved_module.attribute[a].element_index = (short) e;
               saved_module.attribute[a].source = (short) attribute[0];
               saved_module.attribute[a].subsystem_index = (short) attribute[2];
               saved_module.attribute[a].device_index = (short) attribute[3];
               saved_module.attribute[a].parameter = x == 0 ? (short) (int) (repetitions[s] + r) : x == 1 ? (short) section_period : (short) section_multiplier;
            }
            e += 1;
         }
      }
      // Fixed rules other than id and name become attributes after the element attributes, in list
      // order and with their own device parameters.
      for(int i=0; i<module.getFixed().size(); i++) {
         int[] comm_parameters = { 129, 128 };
         RuleDisplay rule = module.getFixed().get(i);
         int id = rule.getId();
         int[] rule_parameters = rule.getParameters();
         Object value = rule.getValue();
         // id and name are not stored as attributes
         if(id != comm_parameters[0] && id != comm_parameters[1]) {
            saved_module.attribute[a] = new Compute.FE_ATTRIBUTE_S();
            saved_module.attribute[a].id = (short) id;
            saved_module.attribute[a].element_index = (short) rule_parameters[1];
            saved_module.attribute[a].source = (short) rule_parameters[0];
            saved_module.attribute[a].subsystem_index = (short) rule_parameters[2];
            saved_module.attribute[a].device_index = (short) rule_parameters[3];
            saved_module.attribute[a].parameter = (short) (RuleEngine.getRuleMult(id) * RuleEngine.toDbl(value));
            a++;
         }
      }
      int unused = 0;
   }

   /**
    * Scans records of five ints: an id, then four device values. Every matching record overwrites
    * the defaults, so the last match wins. Example: the record {16, 2, 0, 3, 4} searched for id 16
    * returns {2, 0, 3, 4}. A trailing partial record is ignored.
    */
   private int[] findParameter(int id, int[] parameters) {
      int[] attribute = { 1, 0, 0, 0 };
      for(int i=0; i<parameters.length/5; i++) {
         for(int c=0; parameters[5*i + 0] == id && c<attribute.length; c++) {
            attribute[c] = parameters[5*i + c + 1];
         }
      }
      return attribute;
   }

   /**
    * A flat form of the buffer mapping below. It pairs resolved and played modules by the same
    * index and does not treat inner timelines separately.
    */
   void mapFrom1(Compute.FE_RESOLVED_TIMELINE_S resolved_timeline, Compute.FE_PLAYED_TIMELINE_S played_timeline, TimelineDisplay display) {
      int[] COMPUTED_SOURCE_PARAMETERS = { 2, 0, 0, 0};

      display.getComputedRule().add(RuleEngine.getRule(129, display.getDesiredRule()));
      display.getComputedRule().add(RuleEngine.getRule(128, display.getDesiredRule()));
      display.getComputedRule().add(new RuleDisplay(257, COMPUTED_SOURCE_PARAMETERS, resolved_timeline.length_of_supercycle/15.0));
      int Nmodules = resolved_timeline.Nmodules;
      for(int m=0; m<Nmodules; m++) {
         Compute.FE_RESOLVED_MODULE_S resolved_module = resolved_timeline.module[m];
         Compute.FE_PLAYED_MODULE_S played_module = played_timeline.module[m];

         short module_id = resolved_module.id;
         // A negative id marks a generated module, fetched with get_generated_module. Any other id
         // is read with read_device type 2 and expanded.
         boolean isGenModule = module_id < 0;

         // get local module
         short[] Module = new short[4096];
         Compute.FE_SAVED_MODULE_S savedModule = (isGenModule == true ? (Compute.FE_SAVED_MODULE_S) compute.get_generated_module((short) 1, module_id, (short) 0, (short) 0, Module) : new Compute.FE_SAVED_MODULE_S());
         int modSize = isGenModule == true ? 0 : compute.read_device((short) 2, resolved_module.id, Module);
         int ret = isGenModule == true ? 0 : savedModule.expand(Module, 0);

         ModuleDisplay user_module = new ModuleDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>());
         mapFrom(savedModule, user_module);
         // get computed module parameters
         mapFrom(resolved_module, played_module, user_module);

         display.getComputedModule().add(user_module);
      }
   }

   /**
    * Appends the id, name and supercycle rules to the computed rules, then adds one computed
    * module per resolved module. pm indexes the played modules, which are laid out flat. An
    * inner-timeline module takes Ninnermodules × Nrepetitions played entries (at least one); a
    * plain module takes one. Example: plain, inner (2 modules × 3 repetitions), plain use played
    * indices 0, 1 to 6, and 7.
    */
   void mapFrom(Compute.FE_BUFFER_S buffer, TimelineDisplay display) {
      Compute.FE_RESOLVED_TIMELINE_S resolved_timeline = buffer.resolved_timeline;
      Compute.FE_PLAYED_TIMELINE_S played_timeline = buffer.played_timeline;

      int[] COMPUTED_SOURCE_PARAMETERS = { 2, 0, 0, 0};

      int Nmodules = resolved_timeline.Nmodules;
      // Rules 129 and 128 are copied from the desired rules, so the display's desired side must
      // already be filled.
      display.getComputedRule().add(RuleEngine.getRule(129, display.getDesiredRule()));
      display.getComputedRule().add(RuleEngine.getRule(128, display.getDesiredRule()));
      display.getComputedRule().add(new RuleDisplay(257, COMPUTED_SOURCE_PARAMETERS, resolved_timeline.length_of_supercycle/15.0));
      int pm = 0;
      for(int m=0; m<Nmodules; m++) {
         Compute.FE_RESOLVED_MODULE_S resolved_module = resolved_timeline.module[m];
         // played_module is read before the branch even for an inner module, so played_timeline
         // must have an entry at pm in both cases.
         Compute.FE_PLAYED_MODULE_S played_module = played_timeline.module[pm];

         short module_id = resolved_module.id;
         boolean isInner = resolved_module.is_inner_timeline != 0;
         if(isInner == true) {
    		 // getInner returns the inner buffer whose saved timeline id matches; when none
    		 // matches it returns slot 0.
    		 Compute.FE_BUFFER_S buff = getInner(module_id);
            TimelineDisplay inner_timeline = new TimelineDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>());
            ModuleDisplay module = new ModuleDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>());

            // The saved-timeline pass must come first: it clears the nested display and fills the
            // desired rules that the next pass copies. The next pass fills the computed lists from
            // the inner buffer. The last pass appends the outer module's resolved values and
            // repetition shifts to the nested computed rules.
            mapFrom(buff.saved_timeline, inner_timeline);
            mapFrom(buff, inner_timeline);
            mapFrom(resolved_module, played_timeline, pm, inner_timeline);
            module.setInner(inner_timeline);
            display.getComputedModule().add(module);

            pm += Math.max(resolved_module.Ninnermodules * resolved_module.Nrepetitions, 1);
         } else {
            boolean isGenModule = module_id < 0;
            short[] Module = new short[4096];
            Compute.FE_SAVED_MODULE_S savedModule = (isGenModule == true ? (Compute.FE_SAVED_MODULE_S) compute.get_generated_module((short) 1, module_id, (short) 0, (short) 0, Module) : new Compute.FE_SAVED_MODULE_S());
            int modSize = isGenModule == true ? 0 : compute.read_device((short) 2, resolved_module.id, Module);
            int ret = isGenModule == true ? 0 : savedModule.expand(Module, 0);

            ModuleDisplay user_module = new ModuleDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>());
            mapFrom(savedModule, user_module);
            mapFrom(resolved_module, played_module, user_module);
            display.getComputedModule().add(user_module);

            pm += 1;
         }
      }
   }
   
   /**
    * Turns a saved module into a module display. It adds fixed rules 129 and 128 with source 1,
    * one element display per saved element, then one rule per attribute. Ids 16, 19, 17, 20 and 21
    * go to the rules of the element named by their element index; all other ids go to the fixed
    * list, and id 15 is also added to the tunable list. Finally, any element lacking rule 16, 19
    * or 17 gets a default.
    */
   void mapFrom(Compute.FE_SAVED_MODULE_S saved_module, ModuleDisplay user_module) {
      String name = Compute.getString(saved_module.name);
      int[] COMPUTED_SOURCE_PARAMETERS = { 1, 0, 0, 0 };

      user_module.getFixed().add(new RuleDisplay(129, COMPUTED_SOURCE_PARAMETERS, saved_module.id));
      user_module.getFixed().add(new RuleDisplay(128, COMPUTED_SOURCE_PARAMETERS, name));

      for(int e=0; e<saved_module.element.length; e++) {
         short event = saved_module.element[e].event;
         short destination_index = saved_module.element[e].destination_index;
         short state_1 = saved_module.element[e].state[1];

         EventDisplay event_user = new EventDisplay(destination_index, event);
         StateDisplay state_user = new StateDisplay(destination_index, state_1);
         List<RuleDisplay> rule = new LinkedList<RuleDisplay>();
         ElementDisplay element_user = new ElementDisplay(event_user, state_user, rule);
         user_module.getElement().add(element_user);
      }

      for(int a=0; a<saved_module.attribute.length; a++) {
         int[] accepted_tuned_ids = { 16, 19, 17, 20, 21 };
         short id = saved_module.attribute[a].id;
         boolean isTuned = false;
         int match_index = 0;
         for(int i=0; isTuned==false && i<accepted_tuned_ids.length; i++) {
            isTuned = id == accepted_tuned_ids[i];
            match_index = isTuned == true ? i : match_index;
         }

         // element rules have minimum values that must be obeyed
         int[] minimum_element_rules = { 0, 1, 0, 0, 0 };
         // element rules will be pushed up to their permitted minimum values if not entered
         int minimum_value = Math.max(saved_module.attribute[a].parameter, minimum_element_rules[match_index]);
         double value = (new Double(minimum_value/RuleEngine.getRuleMult(id)));

         int[] device = {
            saved_module.attribute[a].source,
            saved_module.attribute[a].element_index,
            saved_module.attribute[a].subsystem_index,
            saved_module.attribute[a].device_index
         };
         RuleDisplay rule = new RuleDisplay(id, device, value);
         if(isTuned) {
            (user_module.getElement().get(device[1])).getRule().add(rule);
         } else {
            user_module.getFixed().add(rule);
         }
      }

      // tunable attributes
      for(int a=0; a<saved_module.attribute.length; a++) {
         // Only id 15 is added in this pass, and its parameter is raised to at least 0 before
         // scaling.
         int[] accepted_fixed_ids = { 15 };
         short id = saved_module.attribute[a].id;
         boolean isFixed = false;
         int match_index = 0;

         for(int i=0; isFixed==false && i<accepted_fixed_ids.length; i++) {
            isFixed = id == accepted_fixed_ids[i];
            match_index = isFixed == true ? i : match_index;
         }

         int[] minimum_values = { 0, 1, 0, 0, 0 };
         int minimum_value = Math.max(saved_module.attribute[a].parameter, minimum_values[match_index]);
         double value = (new Double(minimum_value/RuleEngine.getRuleMult(id)));

         int[] device = {
            saved_module.attribute[a].source,
            saved_module.attribute[a].element_index,
            saved_module.attribute[a].subsystem_index,
            saved_module.attribute[a].device_index
         };
         RuleDisplay rule = new RuleDisplay(id, device, value);
         if(isFixed) {
            user_module.getTunable().add(rule);
         }
      }

      // set default timing restrictions if not entered
      for(int e=0; e<saved_module.element.length; e++) {
         // Defaults use source 1 and are appended after the element's existing rules, so rules
         // read from the attributes keep their order.
         List<RuleDisplay> element_rule = user_module.getElement().get(e).getRule();
         int[] default_rule_ids = { 16, 19, 17 };
         for(int r=0; r<default_rule_ids.length; r++) {
            boolean found_rule = false;
            for(int k=0; found_rule==false && k<element_rule.size(); k++) {
               found_rule = default_rule_ids[r] == element_rule.get(k).getId();
            }
            if(found_rule == false) {
               int[] parameter = { 1, 0, 0, 0 };
               element_rule.add(new RuleDisplay(default_rule_ids[r], parameter, new Double(r==0?0:r==1?0.0667:1)));
            }
         }
      }
   }

   /**
    * Appends eight tunable rules with ids 1 to 7 and 22. Their values are the resolved module
    * fields in the listed order, with the played placement count as id 4, each divided by
    * getRuleMult. It then adds one rule 130 per placement, holding the placement tick divided by
    * 15.0, with the placement index in the element slot. Example: a placement at tick 45 gives
    * 3.0.
    */
   void mapFrom(Compute.FE_RESOLVED_MODULE_S resolved_module, Compute.FE_PLAYED_MODULE_S played_module, ModuleDisplay user_module) {
      for(int r=0; r<8; r++) {
         int[] tuned_rule_ids = { 22 };
         // r 0 to 6 gives ids 1 to 7, and r 7 gives id 22 through tuned_rule_ids[0].
         int id = r < 7 ? 1 + r : tuned_rule_ids[r - 7];
         int[] device_parameters = { 1, 0, 0, 0 };
         short[] values = {
            resolved_module.is_inner_timeline,
            resolved_module.start_tick,
            resolved_module.delta_ticks,
            played_module.Nplacements,
            resolved_module.type_of_placement,
            resolved_module.end_tick,
            resolved_module.coupling_index,
            resolved_module.is_selected
         };
         double value = (new Double(values[r]/RuleEngine.getRuleMult(id)));
         RuleDisplay module_rule = new RuleDisplay(id, device_parameters, value);
         user_module.getTunable().add(module_rule);
      }

      for(int p=0; p<(int)played_module.Nplacements; p++) {
         int[] parameters = {
            1,
            p,
            0,
            0
         };
         int id = 130;
         double ticks_shift = (double) played_module.placement[p] / 15.0;
         RuleDisplay repetition_shift = new RuleDisplay(id, parameters, new Double(ticks_shift));
         user_module.getTunable().add(repetition_shift);
      }
   }

   /**
    * Adds the same eight rules as the module variant, but id 4 takes Nrepetitions and the rules go
    * to the nested timeline's computed rules. Then, for each repetition, it finds the earliest
    * first placement among that repetition's played modules. It subtracts the offset between the
    * first repetition's earliest placement and start_tick, giving one rule 130 per repetition, in
    * seconds.
    */
   void mapFrom(Compute.FE_RESOLVED_MODULE_S resolved_module, Compute.FE_PLAYED_TIMELINE_S played_timeline, int placement_index, TimelineDisplay user_timeline) {
      for(int r=0; r<8; r++) {
         int[] tuned_rule_ids = { 22 };
         int id = r < 7 ? 1 + r : tuned_rule_ids[r - 7];
         int[] device_parameters = { 1, 0, 0, 0 };
         short[] values = {
            resolved_module.is_inner_timeline,
            resolved_module.start_tick,
            resolved_module.delta_ticks,
            resolved_module.Nrepetitions,
            resolved_module.type_of_placement,
            resolved_module.end_tick,
            resolved_module.coupling_index,
            resolved_module.is_selected
         };
         double value = (new Double(values[r]/RuleEngine.getRuleMult(id)));
         RuleDisplay module_rule = new RuleDisplay(id, device_parameters, value);
         user_timeline.getComputedRule().add(module_rule);
      }

      // -1 means nothing found yet, and modules with no placements are skipped. Only the first
      // repetition's modules, from placement_index onward, are scanned.
      int first_placement = -1;
      for(int mod=0; mod<resolved_module.Ninnermodules; mod++) {
         first_placement = played_timeline.module[placement_index+mod].Nplacements == 0 ? first_placement :
                                 first_placement == -1 ? (int) played_timeline.module[placement_index+mod].placement[0] :
                                 Math.min(first_placement, played_timeline.module[placement_index+mod].placement[0]);
      }
      // Example: start_tick 10 and an earliest placement at 14 give a shift of 4; a repetition
      // whose earliest placement is 74 then reports (74 - 4) / 15 ≈ 4.67. If no module was placed,
      // the shift becomes -1 - start_tick.
      int supercycle_shift = first_placement - resolved_module.start_tick;

      for(int rep=0; rep<resolved_module.Nrepetitions; rep++) {
         int repetition_first_placement = -1;
         for(int m=0; m<resolved_module.Ninnermodules; m++) {
            // Played modules are grouped by repetition: module m of repetition rep sits at
            // placement_index + Ninnermodules × rep + m.
            repetition_first_placement = played_timeline.module[ (resolved_module.Ninnermodules*rep)+m+placement_index ].Nplacements == 0 ? repetition_first_placement :
                                                repetition_first_placement == -1 ? (int) played_timeline.module[ (resolved_module.Ninnermodules*rep)+m+placement_index ].placement[0] :
                                                Math.min(repetition_first_placement, played_timeline.module[ (resolved_module.Ninnermodules*rep)+m+placement_index ].placement[0]);
         }
         double ticks_shift = repetition_first_placement - supercycle_shift;

         int id = 130;
         int[] parameters = {
            1,
            rep,
            0,
            0
         };
         RuleDisplay repetition_shift = new RuleDisplay(id, parameters, new Double(ticks_shift/15.0));
         user_timeline.getComputedRule().add(repetition_shift);
      }
   }

   /**
    * Loads the timeline that Compute names as next, plus its modules when they are absent, then
    * rebuilds the display's desired side from it.
    */
   public void mapNextFrom(int repository_id, TimelineDisplay display) {
      refreshTimeline(repository_id, compute.gPlayingParameters.next_timeline_id);
      mapFrom(compute.gPlayingParameters.next_timeline_id, display);
   }

   /**
    * Takes the timeline id directly, unlike setup below.
    */
   public void setupID(int repository_id, int timeline_id, TimelineDisplay display) {
      refreshTimeline(repository_id, timeline_id);
      mapFrom(timeline_id, display);
   }

   /**
    * uniqueId is an index into the timeline name table, not a timeline id. The id is read from
    * that entry, which must be non-null.
    */
   public void setup(int repository_id, int uniqueId, TimelineDisplay display) {
      short timeline_id = compute.gTimelineNames[uniqueId].id;
      refreshTimeline(repository_id, timeline_id);
      mapFrom(timeline_id, display);
   }

   void mapFrom(int transitioning_timeline_id, TimelineDisplay display) {
      // mapping the stored timeline back to the edit display allows iterative modifications
      Compute.FE_SAVED_TIMELINE_S saved_timeline = new Compute.FE_SAVED_TIMELINE_S();
      short[] Timeline = new short[4096];
      // The id is cast to short for the read; type 1 is the timeline repository used throughout.
      int timeSize = compute.read_device((short) 1, (short) transitioning_timeline_id, Timeline);
      int ret = saved_timeline.expand(Timeline, 0);
      mapFrom(saved_timeline, display);
   }

   /**
    * Clears the display and rebuilds its desired side: rules 129 (id), 128 (name) and 257
    * (attribute 257 divided by 15), all with source 1, then one desired module per saved tuned
    * module. An inner module is read as a timeline (type 1) and mapped into a nested display. A
    * plain module is read as a module (type 2). In both cases the tuned attributes are appended as
    * rules.
    */
   void mapFrom(Compute.FE_SAVED_TIMELINE_S saved_timeline, TimelineDisplay display) {
      double user_timeline_id = new Integer(saved_timeline.id);
      String user_name = Compute.getString(saved_timeline.name);
      // Example: attribute 257 with value 45 gives 3.0. A missing attribute gives 0.0, because
      // getAttribute defaults to 0.
      double user_supercycle = new Double((double) getAttribute(257, saved_timeline.attribute)/15.000);
      int[] COMPUTED_SOURCE_PARAMETERS = { 1, 0, 0, 0 };

      display.clear();
      display.getDesiredRule().add(new RuleDisplay(129, COMPUTED_SOURCE_PARAMETERS, user_timeline_id));
      display.getDesiredRule().add(new RuleDisplay(128, COMPUTED_SOURCE_PARAMETERS, user_name));
      display.getDesiredRule().add(new RuleDisplay(257, COMPUTED_SOURCE_PARAMETERS, user_supercycle));

      for(int m=0; m<saved_timeline.Nmodules; m++) {
         short module_id = saved_timeline.module[m].id;
         if(isInner(saved_timeline.module[m])) {
            Compute.FE_SAVED_TIMELINE_S saved_inner_timeline = new Compute.FE_SAVED_TIMELINE_S();
            short[] InnerTimeline = new short[4096];
            int ret1 = compute.read_device((short) 1, module_id, InnerTimeline);
            int ret2 = saved_inner_timeline.expand(InnerTimeline, 0);
            TimelineDisplay inner_timeline = new TimelineDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>());
            ModuleDisplay tunedModule = new ModuleDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>());

            mapFrom(saved_inner_timeline, inner_timeline);
            tunedModule.setInner(inner_timeline);
            // Appended after the recursive call, which clears the nested display, so these tuned
            // rules follow the nested timeline's own id, name and supercycle rules.
            mapFrom(saved_timeline.module[m], inner_timeline.getDesiredRule());
            display.getDesiredModule().add(tunedModule);
         } else {
            // module buffer read using module[m].id
            Compute.FE_SAVED_MODULE_S saved_module = new Compute.FE_SAVED_MODULE_S();
            short[] Module = new short[4096];
            int ret3 = compute.read_device((short) 2, saved_timeline.module[m].id, Module);
            int ret4 = saved_module.expand(Module, 0);

            ModuleDisplay tunedModule = new ModuleDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>());
            mapFrom(saved_module, tunedModule);
            mapFrom(saved_timeline.module[m], tunedModule.getTunable());
            display.getDesiredModule().add(tunedModule);
         }
      }
   }

   /**
    * Any nonzero value in the first attribute marks an inner timeline. mapTo writes tunable id 1
    * in that slot, and the computed rule with id 1 carries is_inner_timeline. An empty attribute
    * array throws here.
    */
   boolean isInner(Compute.FE_TUNED_MODULE_S tuned_module) {
      return tuned_module.attribute[0].parameter != 0;
   }

   /**
    * Stops at the first slot whose saved timeline id matches. When none matches, index stays 0 and
    * slot 0 is returned whatever timeline it holds.
    */
   Compute.FE_BUFFER_S getInner(int user_timeline_id) {
      int index = 0;
      boolean match = false;
      for(int i=0; match==false && i<16; i++) {
         match = compute.gTestedBuffer.inner[i] != null &&
                 compute.gTestedBuffer.inner[i].saved_timeline != null &&
                 compute.gTestedBuffer.inner[i].saved_timeline.id == user_timeline_id;
         index = match == true ? i : index;
      }
      return compute.gTestedBuffer.inner[index];
   }

   /**
    * Each tuned attribute becomes one rule: its parameter is divided by getRuleMult, and its
    * device array is built as source, element, subsystem and device.
    */
   void mapFrom(Compute.FE_TUNED_MODULE_S tuned_module, List<RuleDisplay> rule) {
      for(int a=0; a<tuned_module.attribute.length; a++) {
         short id = tuned_module.attribute[a].id;
         double value = (new Double(tuned_module.attribute[a].parameter/RuleEngine.getRuleMult(id)));
         int[] device = {
                 tuned_module.attribute[a].source,
                 tuned_module.attribute[a].element_index,
                 tuned_module.attribute[a].subsystem_index,
                 tuned_module.attribute[a].device_index
         };
         rule.add(new RuleDisplay(id, device, value));
      }
   }

   /**
    * Returns the parameter of the first attribute with the id, or 0 when none matches or the array
    * is empty.
    */
   short getAttribute(int rule_id, Compute.FE_ATTRIBUTE_S[] attribute) {
      short value = 0;
      boolean match = false;
      for(int a=0; match==false && a<attribute.length; a++) {
         match = rule_id == attribute[a].id;
         value = match == true ? attribute[a].parameter : value;
      }
      return value;
   }

   /**
    * Adds references, not copies: actual rules and plain modules are the same objects as the
    * computed ones, so a later change to one shows in the other. Each inner module gets a fresh
    * module and timeline whose actual lists are filled recursively; the fresh module's own lists
    * stay empty.
    */
   public void mapActual(TimelineDisplay desired, TimelineDisplay actual) {
      // copy computed rules and modules into the actual lists
      for(int i=0; i<desired.getComputedRule().size(); i++) {
         actual.getActualRule().add(desired.getComputedRule().get(i));
      }
      for(int m=0; m<desired.getComputedModule().size(); m++) {
         if(RuleEngine.isInner(desired.getComputedModule(), m)) {
            ModuleDisplay inner_module = new ModuleDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>());
            TimelineDisplay inner_timeline = desired.getComputedModule().get(m).getInner();
            TimelineDisplay inner_actual = new TimelineDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>());

            mapActual(inner_timeline, inner_actual);
            inner_module.setInner(inner_actual);
            actual.getActualModule().add(inner_module);
         } else {
            actual.getActualModule().add(desired.getComputedModule().get(m));
         }
      }
   }

   /**
    * Builds an adjusted module. The first pass lowers each element's rule 16 by 1 when the event
    * type is below 3. If the first element has type below 3 and rule 16 at 0.0, that pass stops
    * and a second pass rebuilds every element: rule 16 is unchanged for types below 3 and gains 1
    * for the others, and the repetition shifts (rule 130) drop by HALF_TIMELINE. Fixed rules are
    * shared; tunable rules are rebuilt.
    */
   public void mapActual(ModuleDisplay desired, ModuleDisplay actual) {
      final double HALF_TIMELINE = 0.049896666666666666;
      boolean isDecrementActual = false;

      // insert module, modifying for module's original representation
      for(int e=0; isDecrementActual==false && e<desired.getElement().size(); e++) {
         ElementDisplay element = desired.getElement().get(e);
         EventDisplay event = element.getEvent();
         StateDisplay state = element.getState();
         List<RuleDisplay> rule = element.getRule();
         List<RuleDisplay> fixed = new LinkedList<RuleDisplay>();
         for(int r=0; isDecrementActual==false && r<rule.size(); r++) {
            RuleDisplay r_rule = rule.get(r);
            double value = RuleEngine.toDbl(r_rule);
            if(r_rule.getId() == 16) {
               // decrement if the first element's event starts at 0.0
               int type = event.getType();
               // Example: rule 16 values 2.0 (type 1) and 5.0 (type 4) become 1.0 and 5.0. If the
               // first were 0.0 with type 1, they would become 0.0 and 6.0.
               isDecrementActual = e == 0 && type < 3 && value == 0.0;
               value = type < 3 ? value-1.0 : type == 3 ? value-0.0 : value;
            }
            fixed.add(new RuleDisplay(r_rule.getId(), r_rule.getParameters(), new Double(value)));
         }
         // In the decrement case the first element is dropped here, so the second pass starts from
         // an empty element list.
         if(isDecrementActual == false) {
            actual.getElement().add(new ElementDisplay(event, state, fixed));
         }
      }

      // when decrementing, rebuild every element from the desired values
      for(int e=0; isDecrementActual && e<desired.getElement().size(); e++) {
         ElementDisplay element = desired.getElement().get(e);
         EventDisplay event = element.getEvent();
         StateDisplay state = element.getState();
         List<RuleDisplay> rule = element.getRule();
         List<RuleDisplay> fixed = new LinkedList<RuleDisplay>();
         for(int r=0; r<rule.size(); r++) {
            RuleDisplay r_rule = rule.get(r);
            double value = RuleEngine.toDbl(r_rule);
            if(r_rule.getId() == 16) {
               value = event.getType() < 3 ? value : value+1.0;
            }
            fixed.add(new RuleDisplay(r_rule.getId(), r_rule.getParameters(), new Double(value)));
         }
         actual.getElement().add(new ElementDisplay(event, state, fixed));
      }

      // copy fixed rules
      for(int f=0; f<desired.getFixed().size(); f++) {
         actual.getFixed().add(desired.getFixed().get(f));
      }

      // offset repetition shifts when decrementing
      for(int t=0; t<desired.getTunable().size(); t++) {
         RuleDisplay t_rule = desired.getTunable().get(t);
         double value = RuleEngine.toDbl(t_rule);
         if(isDecrementActual == true && t_rule.getId() == 130) {
            value -= HALF_TIMELINE;
         }
         actual.getTunable().add(new RuleDisplay(t_rule.getId(), t_rule.getParameters(), new Double(value)));
      }
   }

   /**
    * Any exception ends the sequence and is kept in exception, so run skips the mapping; the
    * tables cleared by clearAll stay empty.
    * refreshNames runs last because its loops stop at the compute.gFeSetup counts.
    */
   public void refreshAll(int repository_id) {
      try {
         // Passing true empties the name tables as well as the repositories before anything is
         // reloaded.
         clearAll(true);
         refreshMisc(repository_id);
         refreshRamps(repository_id);
         refreshDevices(repository_id);
         refreshNames(repository_id);
      } catch(Exception e) {
         exception = e;
      }
   }

   /**
    * Nulls the first 256 timeline and module entries and the first 64 state entries. With false,
    * only the repositories are emptied and the name tables keep their entries.
    */
   public void clearAll(boolean isNamesReset) {
      for(int i=0; i<256; i++) {
         if(isNamesReset == true) {
            compute.gTimelineNames[i] = null;
         }
         compute.gTimelineRepository[i] = null;
      }
      for(int i=0; i<256; i++) {
         if(isNamesReset == true) {
            compute.gModuleNames[i] = null;
         }
         compute.gModuleRepository[i] = null;
      }
      for(int i=0; i<64; i++) {
         if(isNamesReset == true) {
            compute.gStateNames[i] = null;
         }
         compute.gStateRepository[i] = null;
      }
   }

   /**
    * Reads two fixed devices. The first is expanded under type 11 and also kept locally by
    * setSetup; the second is expanded under type 19. Even repository ids use the Z: prefix and odd
    * ids use G:. Ids below 2 read live through OneShot; ids 2 and up read archive repository_id -
    * 2.
    */
   public void refreshMisc(int repository_id) throws Exception {
      try {
         boolean isPrefix = repository_id % 2 == 0;
         String PREFIX = isPrefix == true ? "Z:" : "G:";

         String[] device = { "TLGSTP", "TLGPRM" };
         // Each row is laid out as source, element index, subsystem index and device index. Slot 2
         // also sets how many values are taken for the device: 25 for the first row and 1900 for
         // the second.
         int[][] rule = { { 0, 50, 25, 0 }, { 0, 3800, 1900, 0 } };
         int[][] parameter = new int[device.length][4];
         for(int d=0; d<device.length; d++) {
            device[d] = PREFIX + device[d];
            device[d] = device[d].toUpperCase();
            parameter[d] = rule[d];
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
         }
         // The first element of the readDevices result is taken as the data of all devices
         // concatenated in request order, which the unpack loop below relies on.
         double[] data = repository_id >= 2 ? null : (double[]) OneShot.readDevices(device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         if(repository_id >= 2) {
            List<short[]> archives = new LinkedList<short[]>();
            int length = 0;
            for(int d=0; d<device.length; d++) {
               short[] array = Database.getArchive(0, repository_id-2, DeviceNameIndex.deviceNameToIndex(device[d]));
               archives.add(array);
               // An archive is trimmed to the shorter of its length and the expected count, and
               // slot 2 is updated so the unpack loop uses the trimmed length. Example: a 20-short
               // archive for a device expecting 25 yields 20 values.
               parameter[d][2] = Math.min(array.length, parameter[d][2]);
               length += parameter[d][2];
            }

            // parse shorts into a double array
            data = new double[length];
            int c = 0;
            for(int a=0; a<archives.size(); a++) {
               short[] array = archives.get(a);
               for(int l=0; l<parameter[a][2]; l++) {
                  data[c++] = array[l];
               }
            }
         }

         // allocate buffer for each device, unpacking data in response
         int low_index = 0;
         // low_index walks the concatenated data, so devices must be unpacked in the order they
         // were requested.
         for(int d=0; d<parameter.length; d++) {
            short[] array = new short[parameter[d][2]];
            for(int l=0; l<array.length; l++) {
               array[l] = (short) 					 data[l+low_index];
            }
            low_index += parameter[d][2];

            switch(d) {
               case 0: {
                  compute.expand(11, d, array);
                  setSetup(array);
                  break;
               } case 1: {
                  compute.expand(19, d, array);
                  break;
               } default:
                  break;
            }
         }
      } catch(Exception e) {
         throw e;
      }
   }

   /**
    * Reads the eight listed devices, 64 values each, and expands device d under type 4 at index d.
    * Prefix and source rules match refreshMisc.
    */
   public void refreshDevices(int repository_id) throws Exception {
      try {
         boolean isPrefix = repository_id % 2 == 0;
         final String PREFIX = isPrefix == true ? "Z:" : "G:";

         String[] timeline_device = { "NBTCH1", "NBTCH2", "NBTCH3", "NBTCH4", "NBTCH5", "NBTCH6", "NBTEV", "NBSYD" };
         int[][] parameter = new int[timeline_device.length][4];
         for(int d=0; d<timeline_device.length; d++) {
            timeline_device[d] = PREFIX + timeline_device[d];
            timeline_device[d] = timeline_device[d].toUpperCase();
            parameter[d] = new int[] { 0, 128, 64, 0 };
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
         }
         double[] data = repository_id >= 2 ? null : (double[]) OneShot.readDevices(timeline_device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         if(repository_id >= 2) {
            List<short[]> archives = new LinkedList<short[]>();
            int length = 0;
            for(int d=0; d<timeline_device.length; d++) {
               short[] array = Database.getArchive(0, repository_id-2, DeviceNameIndex.deviceNameToIndex(timeline_device[d]));
               archives.add(array);
               parameter[d][2] = Math.min(array.length, parameter[d][2]);
               length += parameter[d][2];
            }

            // parse shorts into a double array
            data = new double[length];
            int c = 0;
            for(int a=0; a<archives.size(); a++) {
               short[] array = archives.get(a);
               for(int l=0; l<parameter[a][2]; l++) {
                  data[c++] = array[l];
               }
            }
         }

         // allocate buffer for each device, unpacking data in response
         int low_index = 0;
         for(int d=0; d<parameter.length; d++) {
            short[] array = new short[parameter[d][2]];
            for(int l=0; l<array.length; l++) {
               array[l] = (short) 					 data[l+low_index];
            }
            low_index += parameter[d][2];
            compute.expand(4, d, array);
         }
      } catch(Exception e) {
         throw e;
      }
   }

   /**
    * Builds one device name per RAMPS entry: the prefix plus the value as hex, zero-padded to two
    * digits and upper-cased (0x2A gives RAMP2A). It reads 15 values per ramp and expands ramp d
    * under type 5 at index d. Every value, live or archived, passes through times15hz before the
    * short cast.
    */
   public void refreshRamps(int repository_id) throws Exception {
      try {
         boolean isPrefix = repository_id % 2 == 0;
         final int[] RAMPS = { 0x20, 0x21, 0x23, 0x29, 0x2A, 0x2B, 0x2D, 0x2E, 0xE0, 0xE1, 0xE2, 0xE3, 0xE4, 0xE9 };
         final String PREFIX = isPrefix == true ? "Z:RAMP" : "T:RAMP";

         String rampExtension;
         String[] ramp_device = new String[RAMPS.length];
         int[][] parameter = new int[RAMPS.length][4];
         for(int r=0; r<RAMPS.length; r++) {
            rampExtension = RAMPS[r] < 0x10 ? PREFIX + "0" + Integer.toHexString(RAMPS[r]) : PREFIX + Integer.toHexString(RAMPS[r]);
            rampExtension = rampExtension.toUpperCase();
            ramp_device[r] = rampExtension;
            int[] ACTUATOR_ARRAY = { 0, 30, 15, 0 };
            parameter[r] = ACTUATOR_ARRAY;
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
         }
         double[] data = repository_id >= 2 ? null : (double[]) OneShot.readDevices(ramp_device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         if(repository_id >= 2) {
            List<short[]> archives = new LinkedList<short[]>();
            int length = 0;
            for(int d=0; d<ramp_device.length; d++) {
               short[] array = Database.getArchive(0, repository_id-2, DeviceNameIndex.deviceNameToIndex(ramp_device[d]));
               archives.add(array);
               parameter[d][2] = Math.min(array.length, parameter[d][2]);
               length += parameter[d][2];
            }

            // parse shorts into a double array
            data = new double[length];
            int c = 0;
            for(int a=0; a<archives.size(); a++) {
               short[] array = archives.get(a);
               for(int l=0; l<parameter[a][2]; l++) {
                  data[c++] = array[l];
               }
            }
         }

         // allocate buffer for each ramp, unpacking data in response
         int low_index = 0;
         for(int d=0; d<parameter.length; d++) {
            short[] array = new short[parameter[d][2]];
            for(int l=0; l<array.length; l++) {
               array[l] = (short) RuleEngine.times15hz(data[l+low_index]);
            }
            low_index += parameter[d][2];
            compute.expand(5, d, array);
         }
      } catch(Exception e) {
         throw e;
      }
   }

   /**
    * Reads eighteen devices in one request. Index 0 is the setup (type 11), 1 is type 19 and 2 is
    * type 18. Indices 3 to 10 are ramps (type 5, index d - 3), and 11 to 17 are type 4 entries
    * (index d - 11). Only live reads convert ramp values with times15hz.
    */
   public void refreshCompute(int repository_id) throws Exception {
      try {
         boolean isPrefix = repository_id % 2 == 0;
         final String PREFIX = isPrefix == true ? "Z:" : "G:";
         final String PREFIX_NEW = "T:";

         String[] device = new String[] { "TLGSTP", "TLGPRM", "TLGGBL", "RAMP20", "RAMP21", "RAMP23", "RAMP29", "RAMP2A", "RAMP2B", "RAMP2D", "RAMP2E", "NBTCH1", "NBTCH2", "NBTCH3", "NBTCH4", "NBTCH5", "NBTCH6", "NBTEV" };
         int[] para1 = { 0, 50, 25, 0 };
         int[] para2 = { 0, 3800, 1900, 0 };
         int[] para3 = { 0, 30, 15, 0 };
         int[] para4 = { 0, 128, 64, 0 };
         int[][] parameter = new int[device.length][4];
         for(int d=0; d<parameter.length; d++) {
            // ramps use the T: prefix unless Z: devices are read
            device[d] = (isPrefix == false && d > 2 && d < 11 ? PREFIX_NEW : PREFIX) + device[d];
            // d 0 takes para1, d 1 and 2 take para2, d 3 to 10 take para3, and d 11 onward take
            // para4. These rows are shared until the copy loop below gives each device its own
            // array.
            parameter[d] = d < 1 ? para1 : (d < 3 ? para2 : (d < 11 ? para3 : para4));
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            // give each device its own copy of the shared parameter arrays
            int[] new_parameter = { parameter[i][0], parameter[i][1], parameter[i][2], parameter[i][3] };
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
            // The copy matters because the archive branch writes slot 2 per device; on a shared
            // row one device's trim would change the others.
            parameter[i] = new_parameter;
         }
         double[] data = repository_id >= 2 ? null : (double[]) OneShot.readDevices(device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         if(repository_id >= 2) {
            List<short[]> archives = new LinkedList<short[]>();
            int length = 0;
            for(int d=0; d<device.length; d++) {
               short[] array = Database.getArchive(0, repository_id-2, DeviceNameIndex.deviceNameToIndex(device[d]));
               archives.add(array);
               parameter[d][2] = Math.min(array.length, parameter[d][2]);
               length += parameter[d][2];
            }

            // parse shorts into a double array
            data = new double[length];
            int c = 0;
            for(int a=0; a<archives.size(); a++) {
               short[] array = archives.get(a);
               for(int l=0; l<parameter[a][2]; l++) {
                  data[c++] = array[l];
               }
            }
         }

         // allocate buffer for each device, unpacking data in response
         int low_index = 0;
         for(int d=0; d<parameter.length; d++) {
            short[] array = new short[parameter[d][2]];
            for(int l=0; l<array.length; l++) {
               // Archived ramp values are used as stored, without times15hz.
               array[l] = repository_id < 2 && d >= 3 && d < 11 ? (short) RuleEngine.times15hz(data[l+low_index]) :
                          (short) (data[l+low_index]);
            }
            low_index += parameter[d][2];

            switch(d) {
               case 0: {
                  compute.expand(11, 0, array);
                  setSetup(array);
                  break;
               } case 1: {
                  compute.expand(19, 0, array);
                  break;
               } case 2: {
                  compute.expand(18, 0, array);
                  break;
               } default: {
                  if(d < 11) {
                     compute.expand(5, d-3, array);
                  } else {
                     compute.expand(4, d-11, array);
                  }
                  break;
               }
            }
         }
      } catch(Exception e) {
         throw e;
      }
   }

   /**
    * Loads timeline, module and state names in that order. An exception from any of them is
    * swallowed, so the later tables keep their old contents and refreshAll sees no failure.
    */
   public void refreshNames(int repository_id) {
      try {
         refreshTimelineNames(repository_id);
         refreshModuleNames(repository_id);
         refreshStateNames(repository_id);
      } catch(Exception e) {
      }
   }

   /**
    * Live reads request sixteen slices of one device, slice d with source 2 × d and 16 entries of
    * 70 shorts. An archive read fetches one record, zero-padded to 256 × 70 shorts, which the same
    * loop then slices. Entries are expanded under type 12 in order until the first entry whose
    * first short is 0, or until the count reaches gFeSetup.Ntimelines.
    */
   public void refreshTimelineNames(int repository_id) throws Exception {
      try {
         boolean isPrefix = repository_id % 2 == 0;
         String PREFIX = isPrefix == true ? "Z:" : "G:";

         final int DEVICES = 16;
         final int STRIDE = 70;
         String[] device = new String[DEVICES];
         int[][] parameter = new int[DEVICES][4];
         for(int d=0; d<parameter.length; d++) {
            int[] ACTUATOR_ARRAY = { 2 * d, STRIDE * 16 * 2, STRIDE * 16, 0 };
            device[d] = isPrefix == true ? "TLGMOD" : "TLGNAM";
            parameter[d] = ACTUATOR_ARRAY;
         }
         for(int d=0; d<device.length; d++) {
            device[d] = PREFIX + device[d];
            device[d] = device[d].toUpperCase();
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
         }
         double[] data = repository_id >= 2 ? null : (double[]) OneShot.readDevices(device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         if(repository_id >= 2) {
            // names are archived as one record under the first device
            List<short[]> archives = new LinkedList<short[]>();
            for(int d=0; d<1; d++) {
               archives.add(Database.getArchive(0, repository_id-2, 1000000 + DeviceNameIndex.deviceNameToIndex(device[d])));
            }

            // parse shorts into a double array, padding with zeros
            data = new double[256 * STRIDE];
            int c = 0;
            for(int a=0; a<1; a++) {
               short[] array = archives.get(a);
               for(int l=0; l<data.length; l++) {
                  data[c++] = l < array.length ? array[l] : (short) 0;
               }
            }
         }

         boolean isEnd = false;
         int low_index = 0;
         int total_timelines = 0;
         for(int d=0; isEnd==false && d<parameter.length; d++) {
            // Slot 2 is 16 × STRIDE, so each slice splits into exactly sixteen entries.
            short[] array = new short[parameter[d][2]];
            for(int l=0; l<array.length; l++) {
               array[l] = (short) 					 data[l+low_index];
            }
            low_index += parameter[d][2];

            for(int t=0; isEnd==false && t<16; t++,total_timelines++) {
               short[] buffer = new short[STRIDE];
               for(int l=0; l<buffer.length; l++) {
                  buffer[l] = array[(STRIDE*t)+l];
               }
               // stop at the first empty entry or past the configured number of timelines
               isEnd = buffer[0] != 0 && total_timelines < compute.gFeSetup.Ntimelines ? false : true;
               if(isEnd == false) {
                  compute.expand(12, total_timelines, buffer);
               }
            }
         }
      } catch(Exception e) {
         throw e;
      }
   }

   /**
    * Same layout as the timeline names, but with 68-short entries, sources starting at 32, archive
    * key offset 2000000, type 13, and the gFeSetup.Nmodules limit.
    */
   public void refreshModuleNames(int repository_id) throws Exception {
      try {
         boolean isPrefix = repository_id % 2 == 0;
         String PREFIX = isPrefix == true ? "Z:" : "G:";

         final int DEVICES = 16;
         final int STRIDE = 68;
         String[] device = new String[DEVICES];
         int[][] parameter = new int[DEVICES][4];
         for(int d=0; d<parameter.length; d++) {
            int[] ACTUATOR_ARRAY = { 32 + 2 * d, STRIDE * 16 * 2, STRIDE * 16, 0 };
            device[d] = isPrefix == true ? "TLGMOD" : "TLGNAM";
            parameter[d] = ACTUATOR_ARRAY;
         }
         for(int d=0; d<device.length; d++) {
            device[d] = PREFIX + device[d];
            device[d] = device[d].toUpperCase();
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
         }
         double[] data = repository_id >= 2 ? null : (double[]) OneShot.readDevices(device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         if(repository_id >= 2) {
            // names are archived as one record under the first device
            List<short[]> archives = new LinkedList<short[]>();
            for(int d=0; d<1; d++) {
               archives.add(Database.getArchive(0, repository_id-2, 2000000 + DeviceNameIndex.deviceNameToIndex(device[d])));
            }

            // parse shorts into a double array, padding with zeros
            data = new double[256 * STRIDE];
            int c = 0;
            for(int a=0; a<1; a++) {
               short[] array = archives.get(a);
               for(int l=0; l<data.length; l++) {
                  data[c++] = l < array.length ? array[l] : (short) 0;
               }
            }
         }

         boolean isEnd = false;
         int low_index = 0;
         int total_modules = 0;
         for(int d=0; isEnd==false && d<parameter.length; d++) {
            short[] array = new short[parameter[d][2]];
            for(int l=0; l<array.length; l++) {
               array[l] = (short) 					 data[l+low_index];
            }
            low_index += parameter[d][2];

            for(int m=0; isEnd==false && m<16; m++,total_modules++) {
               short[] buffer = new short[STRIDE];
               for(int l=0; l<buffer.length; l++) {
                  buffer[l] = array[(STRIDE*m)+l];
               }
               // stop at the first empty entry or past the configured number of modules
               isEnd = buffer[0] != 0 && total_modules < compute.gFeSetup.Nmodules ? false : true;
               if(isEnd == false) {
                  compute.expand(13, total_modules, buffer);
               }
            }
         }
      } catch(Exception e) {
         throw e;
      }
   }

   /**
    * Same layout again, with 54-short entries, sources starting at 64, archive key offset 3000000,
    * type 14, and the gFeSetup.Nstates limit.
    */
   public void refreshStateNames(int repository_id) throws Exception {
      try {
         boolean isPrefix = repository_id % 2 == 0;
         String PREFIX = isPrefix == true ? "Z:" : "G:";

         final int DEVICES = 16;
         final int STRIDE = 54;
         String[] device = new String[DEVICES];
         int[][] parameter = new int[DEVICES][4];
         for(int d=0; d<parameter.length; d++) {
            int[] ACTUATOR_ARRAY = { 64 + 2 * d, STRIDE * 16 * 2, STRIDE * 16, 0 };
            device[d] = isPrefix == true ? "TLGMOD" : "TLGNAM";
            parameter[d] = ACTUATOR_ARRAY;
         }
         for(int d=0; d<device.length; d++) {
            device[d] = PREFIX + device[d];
            device[d] = device[d].toUpperCase();
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
         }
         double[] data = repository_id >= 2 ? null : (double[]) OneShot.readDevices(device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         if(repository_id >= 2) {
            // names are archived as one record under the first device
            List<short[]> archives = new LinkedList<short[]>();
            for(int d=0; d<1; d++) {
               archives.add(Database.getArchive(0, repository_id-2, 3000000 + DeviceNameIndex.deviceNameToIndex(device[d])));
            }

            // parse shorts into a double array, padding with zeros
            data = new double[256 * STRIDE];
            int c = 0;
            for(int a=0; a<1; a++) {
               short[] array = archives.get(a);
               for(int l=0; l<data.length; l++) {
                  data[c++] = l < array.length ? array[l] : (short) 0;
               }
            }
         }

         boolean isEnd = false;
         int low_index = 0;
         int total_states = 0;
         for(int d=0; isEnd==false && d<parameter.length; d++) {
            short[] array = new short[parameter[d][2]];
            for(int l=0; l<array.length; l++) {
               array[l] = (short)						 data[l+low_index];
            }
            low_index += parameter[d][2];

            for(int s=0; isEnd==false && s<16; s++,total_states++) {
               short[] buffer = new short[STRIDE];
               for(int l=0; l<buffer.length; l++) {
                  buffer[l] = array[(STRIDE*s)+l];
               }
               // stop at the first empty or out of range entry, or past the configured number of states
               isEnd = buffer[0] != 0 && buffer[0] >= 0 && buffer[0] <= 64 && total_states < compute.gFeSetup.Nstates ? false : true;
               if(isEnd == false) {
                  compute.expand(14, total_states, buffer);
               }
            }
         }
      } catch(Exception e) {
         throw e;
      }
   }

   public void refreshTimelines(int repository_id) {
      final int[][] current_timelines = new int[][]
              {
                 { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 161, 162, 163, 164, 165, 166, 167, 168, 192, 193, 194, 225, 226, 227 },
                 { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 160, 161, 162, 163, 164, 165, 166, 192, 193, 194, 225, 226, 227 }
              };
      // Sends a status event, then loads every timeline with an id above 0 in the name table, in
      // groups of six.
      action("StatusLoading Timelines .....");
      refresh(0, repository_id, getIds(0));
   }

   public void refreshModules(int repository_id) {
      final int[][] current_modules = new int[][]
              {
                 new int[122],
                 { 1, 2, 3, 4, 10, 11, 27, 30, 31, 35, 37, 102, 128, 129, 130, 160, 162, 163, 164, 165, 166, 167, 168, 169, 170, 171, 192, 193, 194, 195, 196, 197, 198, 199, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223 }
              };
      for(int c=0; c<65; c++) {
         current_modules[0][c] = c+1;
      }
      current_modules[0][65] = 0x66;
      for(int c=0; c<2; c++) {
         current_modules[0][66+c] = 0x80+c;
      }
      current_modules[0][68] = 0xA0;
      current_modules[0][69] = 0xA4;
      for(int c=0; c<21; c++) {
         current_modules[0][70+c] = 0xA6+c;
      }
      for(int c=0; c<8; c++) {
         current_modules[0][91+c] = 0xC0+c;
      }
      for(int c=0; c<13; c++) {
         current_modules[0][99+c] = 0xC9+c;
      }
      for(int c=0; c<6; c++) {
         current_modules[0][112+c] = 0xD7+c;
      }
      for(int c=0; c<4; c++) {
         current_modules[0][118+c] = 0xDE+c;
      }

      // Sends a status event, then loads every module with an id above 0 in the module name table,
      // in groups of six.
      action("StatusLoading Modules .....");
      refresh(1, repository_id, getIds(1));
   }

   /**
    * Splits IDs into frames of six and loads each frame with one request. A failing frame is
    * printed and skipped, so the remaining frames still load. Example: 14 ids give frames of 6, 6
    * and 2.
    */
   public void refresh(int select_source /*0: TIMELINE, 1: MODULE*/, int repository_id, int[] IDs) {
      // read the ids in frames of at most six devices
      final int INCREMENT = 6;
      for(int i=0; i<IDs.length; i+=INCREMENT) {
         int count = i + INCREMENT >= IDs.length ? IDs.length - i : INCREMENT;
         int[] frame = new int[count];
         for(int a=0; a<frame.length; a++) {
            frame[a] = IDs[a+i];
         }
         try {
            switch(select_source) {
               case 0:
                  refreshTimelines(repository_id, frame);
                  break;
               case 1:
                  refreshModules(repository_id, frame);
                  break;
               default:
                  break;
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Device names are the prefix plus the id from id(), upper-cased; each device is read for 1900
    * shorts. Each result is expanded under type 1 with its timeline id as the index. Example: id
    * 161 gives TLGTa1, then TLGTA1.
    */
   public void refreshTimelines(int repository_id, int[] current_timelines) throws Exception {
      try {
         boolean isPrefix = repository_id % 2 == 0;
         String PREFIX = isPrefix == true ? "Z:TLGT" : "G:TLGT";

         final int DEVICES = current_timelines.length;
         String[] timeline_device = new String[DEVICES];
         int[][] parameter = new int[DEVICES][4];
         for(int t=0; t<timeline_device.length; t++) {
            timeline_device[t] = PREFIX + id(current_timelines[t]);
            timeline_device[t] = timeline_device[t].toUpperCase();
            int[] ACTUATOR_ARRAY = { 0, 3800, 1900, 0 };
            parameter[t] = ACTUATOR_ARRAY;
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
         }
         double[] data = repository_id >= 2 ? null : (double[]) OneShot.readDevices(timeline_device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         if(repository_id >= 2) {
            List<short[]> archives = new LinkedList<short[]>();
            int length = 0;
            for(int t=0; t<timeline_device.length; t++) {
               short[] array = Database.getArchive(0, repository_id-2, DeviceNameIndex.deviceNameToIndex(timeline_device[t]));
               archives.add(array);
               parameter[t][2] = Math.min(array.length, parameter[t][2]);
               length += parameter[t][2];
            }

            // parse shorts into a double array
            data = new double[length];
            int c = 0;
            for(int a=0; a<archives.size(); a++) {
               short[] array = archives.get(a);
               for(int l=0; l<parameter[a][2]; l++) {
                  data[c++] = array[l];
               }
            }
         }

         // allocate buffer for each timeline, unpacking data in response
         int low_index = 0;
         for(int t=0; t<parameter.length; t++) {
            short[] array = new short[parameter[t][2]];
            for(int l=0; l<array.length; l++) {
               array[l] = (short) 					 	data[l+low_index];
            }
            low_index += parameter[t][2];
            compute.expand(1, current_timelines[t], array);
         }
      } catch(Exception e) {
         throw e;
      }
   }

   /**
    * Same as refreshTimelines, with the TLGM prefix; each module is expanded under type 2 with its
    * id as the index.
    */
   public void refreshModules(int repository_id, int[] current_modules) throws Exception {
      try {
         boolean isPrefix = repository_id % 2 == 0;
         String PREFIX = isPrefix == true ? "Z:TLGM" : "G:TLGM";

         final int DEVICES = current_modules.length;
         String[] module_device = new String[DEVICES];
         int[][] parameter = new int[DEVICES][4];
         for(int m=0; m<module_device.length; m++) {
            module_device[m] = PREFIX + id(current_modules[m]);
            module_device[m] = module_device[m].toUpperCase();
            int[] ACTUATOR_ARRAY = { 0, 3800, 1900, 0 };
            parameter[m] = ACTUATOR_ARRAY;
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
         }
         double[] data = repository_id >= 2 ? null : (double[]) OneShot.readDevices(module_device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         if(repository_id >= 2) {
            List<short[]> archives = new LinkedList<short[]>();
            int length = 0;
            for(int m=0; m<module_device.length; m++) {
               short[] array = Database.getArchive(0, repository_id-2, DeviceNameIndex.deviceNameToIndex(module_device[m]));
               archives.add(array);
               parameter[m][2] = Math.min(array.length, parameter[m][2]);
               length += parameter[m][2];
            }

            // parse shorts into a double array
            data = new double[length];
            int c = 0;
            for(int a=0; a<archives.size(); a++) {
               short[] array = archives.get(a);
               for(int l=0; l<parameter[a][2]; l++) {
                  data[c++] = array[l];
               }
            }
         }

         // allocate buffer for each module, unpacking data in response
         int low_index = 0;
         for(int m=0; m<parameter.length; m++) {
            short[] array = new short[parameter[m][2]];
            for(int l=0; l<array.length; l++) {
               array[l] = (short) 					 data[l+low_index];
            }
            low_index += parameter[m][2];
            compute.expand(2, current_modules[m], array);
         }
      } catch(Exception e) {
         throw e;
      }
   }

   /**
    * Same as refreshTimelines, with the TLGS prefix; each state is expanded under type 3 with its
    * id as the index.
    */
   public void refreshStates(int repository_id, int[] current_states) throws Exception {
      try {
         boolean isPrefix = repository_id % 2 == 0;
         String PREFIX = isPrefix == true ? "Z:TLGS" : "G:TLGS";

         final int DEVICES = current_states.length;
         String[] state_device = new String[DEVICES];
         int[][] parameter = new int[DEVICES][4];
         for(int s=0; s<state_device.length; s++) {
            state_device[s] = PREFIX + id(current_states[s]);
            state_device[s] = state_device[s].toUpperCase();
            int[] ACTUATOR_ARRAY = { 0, 3800, 1900, 0 };
            parameter[s] = ACTUATOR_ARRAY;
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
         }
         double[] data = repository_id >= 2 ? null : (double[]) OneShot.readDevices(state_device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         if(repository_id >= 2) {
            List<short[]> archives = new LinkedList<short[]>();
            int length = 0;
            for(int s=0; s<state_device.length; s++) {
               short[] array = Database.getArchive(0, repository_id-2, DeviceNameIndex.deviceNameToIndex(state_device[s]));
               archives.add(array);
               parameter[s][2] = Math.min(array.length, parameter[s][2]);
               length += parameter[s][2];
            }

            // parse shorts into a double array
            data = new double[length];
            int c = 0;
            for(int a=0; a<archives.size(); a++) {
               short[] array = archives.get(a);
               for(int l=0; l<parameter[a][2]; l++) {
                  data[c++] = array[l];
               }
            }
         }

         // allocate buffer for each state, unpacking data in response
         int low_index = 0;
         for(int s=0; s<parameter.length; s++) {
            short[] array = new short[parameter[s][2]];
            for(int l=0; l<array.length; l++) {
               array[l] = (short)						 data[l+low_index];
            }
            low_index += parameter[s][2];
            compute.expand(3, current_states[s], array);
         }
      } catch(Exception e) {
         throw e;
      }
   }

   public String[] getNames(int select_source) {
      return getNames(select_source, 0);
   }

   /**
    * Lists the non-null entries of the timeline (0) or module (1) name table in table order,
    * trimmed. With isIdPrefix nonzero, each name becomes "[ id ] name". Any other source returns
    * an empty array, because nNames stays 0.
    */
   public String[] getNames(int select_source, int isIdPrefix) {
      String[] names = new String[]{ "" };
      int nNames = 0;
      switch(select_source) {
         case 0:
            names = new String[compute.gTimelineNames.length];
            for(int i=0; i<names.length; i++) {
               if(compute.gTimelineNames[i] != null) {
 					names[nNames++] = isIdPrefix==0 ? Compute.getString(compute.gTimelineNames[i].name).trim() : "[ " + compute.gTimelineNames[i].id + " ] " + Compute
      .getString(compute.gTimelineNames[i].name)
      .trim();
               }
            }
            break;
         case 1:
            names = new String[compute.gModuleNames.length];
            for(int i=0; i<names.length; i++) {
               if(compute.gModuleNames[i] != null) {
 					names[nNames++] = isIdPrefix==0 ? Compute.getString(compute.gModuleNames[i].name).trim() : "[ " + compute.gModuleNames[i].id + " ] " + Compute
      .getString(compute.gModuleNames[i].name)
      .trim();
               }
            }
            break;
         default:
            break;
      }
      String[] tempnames = new String[nNames];
      System.arraycopy(names, 0, tempnames, 0, nNames);
      return tempnames;
   }

   /**
    * Sorts the first Ntimelines or Nmodules entries by id, ascending, by swapping pairs. The entry
    * moved to j is rebuilt from the compressed form of the one at i; the entry moved to i is the
    * original object. Every entry within the count must be non-null.
    */
   public void orderNames1(int timelineMod /*0: TIMELINE, 1: MODULE*/) {
      short timelineModSize = timelineMod == 0 ? compute.gFeSetup.Ntimelines : compute.gFeSetup.Nmodules;

      for(int i=0; i<(timelineModSize - 1); i++) {
         for(int j=i + 1; j<(timelineModSize); j++) {
            int intname1 = (int) (timelineMod == 0 ? compute.gTimelineNames[i].id : compute.gModuleNames[i].id);
            int intname2 = (int) (timelineMod == 0 ? compute.gTimelineNames[j].id : compute.gModuleNames[j].id);
            if(timelineMod == 0 && (intname1 > intname2))
            {
               Compute.FE_TIMELINE_NAMES_S temp = new Compute.FE_TIMELINE_NAMES_S();
               temp.expand(compute.gTimelineNames[i].compress(), 0);

               compute.gTimelineNames[i] = compute.gTimelineNames[j];
               compute.gTimelineNames[j] = temp;

            } else if(timelineMod == 1 && (intname1 > intname2)) {
               Compute.FE_MODULE_NAMES_S temp = new Compute.FE_MODULE_NAMES_S();
               temp.expand(compute.gModuleNames[i].compress(), 0);

               compute.gModuleNames[i] = compute.gModuleNames[j];
               compute.gModuleNames[j] = temp;
            }
         }
      }
   }

   /**
    * Walks up the parent chain until a cast to JFrame (0) or JDialog (otherwise) succeeds. When no
    * ancestor matches, getParent eventually returns null, and casting null succeeds, so the method
    * returns null.
    */
   public static Object getContainer(int object_type /*0: JFrame, 1: JDialog*/, Container container) {
      Object containerObject = new Object();
      boolean isContainerInstanceof = false;
      while(isContainerInstanceof == false) {
         try {
            if(object_type == 0) {
               containerObject = (JFrame) container;
            } else {
               containerObject = (JDialog) container;
            }
            isContainerInstanceof = true;
         } catch(Exception e) {
            try {
               container = container.getParent();
            } catch(Exception f) {
               isContainerInstanceof = true;
            }
         }
      }
      return containerObject;
   }

   public static String getName(TimelineDisplay display, int[] path) {
      return getName(display, path, 0);
   }

   /**
    * Reads rule 128 from the rule list that RuleEngine.getRules finds at path. With isIdPrefix
    * nonzero it prepends "[ id ] ", taking the id from rule 129.
    */
   public static String getName(TimelineDisplay display, int[] path, int isIdPrefix) {
      int uniqueId = getId(display, path);

      String comp_name = RuleEngine.toStr(RuleEngine.getRule(128, RuleEngine.getRules(display, path)).getValue());
      return isIdPrefix==0 ? comp_name.trim() : "[ "+uniqueId+" ] "+comp_name.trim();
   }

   public static String getName(ModuleDisplay module) {
      return RuleEngine.toStr(RuleEngine.getRule(128, module.getFixed()).getValue()).trim();
   }

   public static int getId(TimelineDisplay display, int[] path) {
      return RuleEngine.toInt(RuleEngine.getRule(129, RuleEngine.getRules(display, path)).getValue());
   }

   /**
    * Returns the untrimmed name of the first entry with the id, or an empty string when none
    * matches.
    */
   public String mapIdToName(int timelineModNumber /*0: TIMELINE, 1: MODULE*/, int uniqueID) {
      String outvar = "";

      int timelineModSize = timelineModNumber == 0 ? compute.gTimelineNames.length : compute.gModuleNames.length;
      boolean isFound = false;
      for(int j=0; isFound == false && j<timelineModSize; j++) {
         isFound = (timelineModNumber == 0 && compute.gTimelineNames[j] != null && uniqueID == (int) compute.gTimelineNames[j].id) || (timelineModNumber == 1 && compute.gModuleNames[j] != null && uniqueID ==  (int) compute.gModuleNames[j].id);
         outvar = isFound == true ? (timelineModNumber == 0 ? Compute.getString(compute.gTimelineNames[j].name) : Compute.getString(compute.gModuleNames[j].name)) : outvar;
      }

      return outvar;
   }

   /**
    * Compares trimmed names and returns the first matching id. It returns 0 when none matches,
    * which replaceModule treats as not found.
    */
   public int mapNameToId(int timelineModNumber /*0: TIMELINE, 1: MODULE*/, String timelineModName) {
      short uNum = 0;
      int timelineModSize = timelineModNumber == 0 ? compute.gTimelineNames.length : compute.gModuleNames.length;
      boolean isFound = false;
      for(int i=0; isFound == false && i<timelineModSize; i++) {
         isFound = ( timelineModNumber == 0 && compute.gTimelineNames[i] != null && Compute.getString(compute.gTimelineNames[i].name).trim().equals(timelineModName.trim()) )
                   || ( timelineModNumber == 1 && compute.gModuleNames[i] != null && Compute.getString(compute.gModuleNames[i].name).trim().equals(timelineModName.trim()) );
         uNum = isFound == true ? (timelineModNumber == 0 ? compute.gTimelineNames[i].id : compute.gModuleNames[i].id) : uNum;
      }
      return uNum;
   }

   public void refreshTimeline(int repository_id, int uniqueID) {
      refreshTimeline(false, repository_id, uniqueID);
   }

   /**
    * Loads the timeline when forced or absent, then walks its tuned modules. Inner timelines
    * recurse with the same flag. Each plain module id not yet loaded (or every id, when forced) is
    * collected once, and all are read in one refreshModules call. Exceptions are swallowed, so
    * callers see only what got loaded.
    */
   public void refreshTimeline(boolean isLoadTimeline, int repository_id, int uniqueID) {
      try {
         if(isLoadTimeline == true || compute.gTimelineRepository[uniqueID] == null) {
            int[] IDs = new int[] { uniqueID };
            refreshTimelines(repository_id, IDs);
         }
         // parse module ids and remove duplicates
         Compute.FE_SAVED_TIMELINE_S saved_timeline = new Compute.FE_SAVED_TIMELINE_S();
         int ret2 = saved_timeline.expand(compute.gTimelineRepository[uniqueID], 0);

         // retrieve inner timelines
         boolean[] usedModuleIds = new boolean[256];
         int[] moduleIds = new int[256];
         int nModuleIds = 0;
         for(int j=0; j<saved_timeline.Nmodules; j++) {
            short timelineModId = saved_timeline.module[j].id;
            if(isInner( saved_timeline.module[j] ) == true) {
               refreshTimeline(isLoadTimeline, repository_id, timelineModId);
            } else {
               // Module ids index 256-entry tables, so an id outside 0 to 255 throws and ends the
               // refresh silently.
               if(usedModuleIds[timelineModId] == false && (isLoadTimeline == true || compute.gModuleRepository[timelineModId] == null)) {
                  usedModuleIds[timelineModId] = true;
                  moduleIds[nModuleIds++] = timelineModId;
               }
            }
         }

         // retrieve modules
         int[] tempprocmods = new int[nModuleIds];
         System.arraycopy(moduleIds, 0, tempprocmods, 0, nModuleIds);
         if(nModuleIds > 0) {
            refreshModules(repository_id, tempprocmods);
         }
      } catch(Exception e) {
      }
   }
   
   /**
    * id indexes the module name table. The module is loaded under that entry's id (forced when
    * isLoadModule) and mapped into a new display that has no tuned rules from a timeline.
    */
   public ModuleDisplay loadModule(boolean isLoadModule, int repository_id, int id)
   {
	   refreshModule(isLoadModule, repository_id, compute.gModuleNames[id].id);

	   ModuleDisplay user_module = new ModuleDisplay( new LinkedList<>(), new LinkedList<>(), new LinkedList<>() );

    	Compute.FE_SAVED_MODULE_S saved_module = new Compute.FE_SAVED_MODULE_S();
 	    short module_id = compute.gModuleNames[id].id;
  	    int ret1 = saved_module.expand(compute.gModuleRepository[module_id], 0);
 		mapFrom(saved_module, user_module);
 	    
 	    return user_module;
   }
   
   // loads a timeline by id into a new display
   public TimelineDisplay loadTimeline(boolean isLoadTimeline, int repository_id, int id)
   {
       TimelineDisplay loadTimeline = new TimelineDisplay( new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>(), new LinkedList<>() );
       setupID(repository_id, id, loadTimeline);
       return loadTimeline;
   }

   public void refreshModule(boolean isLoadModule, int repository_id, int uniqueID) {
      try {
         // Reads the module only when forced or absent; read errors are swallowed.
         if(isLoadModule == true || compute.gModuleRepository[uniqueID] == null) {
            int[] IDs = new int[] { uniqueID };
            refreshModules(repository_id, IDs);
         }
      } catch(Exception e) {
      }
   }

   /**
    * The result is indexed by event number, with 256 slots. Each ramp setting stores its length
    * divided by 15.0 at its event, later settings overwriting earlier ones. Events with no ramp
    * read 0.
    */
   public double[] getRampLengths() {
      double[] value = new double[ 256 ];
      for(int s=0; s<compute.gFeSetup.Nramps; s++){
         value[compute.gRampSetting[s].event] = compute.gRampSetting[s].length / 15.0;
      }
      return value;
   }

   /**
    * Checks consecutive pairs of ntf_param points (column 0) and, for a pair that brackets the
    * offset, takes the nearer point, the later one on a tie. Example: points 0, 10, 30 and offset
    * 22 give distances 12 and 8, so index 2. An offset outside every pair leaves 0.
    */
   public int closestIndex(int offset_of_supercyle) {
      int closestIndex = 0;
      for(int i=0; i<compute.gGlobalParameters.Nntfparameters - 1; i++) {
         // distance to this and to the next check point
         int[] attribute_difference = { offset_of_supercyle - compute.gGlobalParameters.ntf_param[i][0], compute.gGlobalParameters.ntf_param[i+1][0] - offset_of_supercyle };
         closestIndex = attribute_difference[0] >= 0 && attribute_difference[1] >= 0 ? (attribute_difference[0] < attribute_difference[1] ? i : i + 1) : closestIndex;
      }
      return closestIndex;
   }

   private String device(boolean isZDevice, String device) {
      return (isZDevice ? "Z:" : "G:") + device;
   }

   /**
    * Mode 0 skips the read and formats the tested buffer. Other modes read TLGACT with source 0x1A
    * for modes 1 and 2, plus two for each mode after that. The result is unpacked into the placed
    * buffer's diagnostics before formatting.
    */
   public String[][] getDiagnostics(int repository_id, int mode) throws Exception {
      try {
         boolean isZDevice = repository_id % 2 == 0;

         String[] diag_device = { device(isZDevice, "TLGACT") };
         int[][] parameter = new int[diag_device.length][4];
         for(int d=0; d<diag_device.length; d++) {
            int[] ACTUATOR_ARRAY = { mode <= 1 ? 0x1A : 0x1A+((mode-2)*2), 3800, 1900, 0 };
            parameter[d] = ACTUATOR_ARRAY;
         }

         int[] source = new int[parameter.length];
         int[] elementIndex = new int[parameter.length];
         int[] subsystemIndex = new int[parameter.length];
         int[] deviceIndex = new int[parameter.length];
         for(int i=0; i<parameter.length; i++) {
            source[i] = parameter[i][0];
            elementIndex[i] = parameter[i][1];
            subsystemIndex[i] = parameter[i][2];
            deviceIndex[i] = parameter[i][3];
         }
         double[] data = mode == 0 ? null : (double[]) OneShot.readDevices(diag_device, deviceIndex, source, elementIndex, subsystemIndex)[0];

         // allocate buffer for each device, unpacking data in response
         int low_index = 0;
         for(int d=0; mode>0 && d<parameter.length; d++) {
            short[] array = new short[parameter[d][2]];
            for(int l=0; l<array.length; l++) {
               array[l] = (short)	 data[l+low_index];
            }
            low_index += parameter[d][2];
            switch(d) {
               case 0: {
                  // array[0] holds the record count, and records of nine shorts follow from index
                  // 1: cause, desired tick, computed tick, module, repetition, levels, timelines,
                  // modules and events. Example: record 2 starts at index 19.
                  compute.gPlacedBuffer.current_continuous_outer.diag_index = array[0];
                  compute.gPlacedBuffer.current_continuous_outer.diagnostics = new Compute.FE_SHIFT_DIAGNOSTICS_S[array[0]];
                  for(int m=0; m<array[0]; m++) {
                     compute.gPlacedBuffer.current_continuous_outer.diagnostics[m] = new Compute.FE_SHIFT_DIAGNOSTICS_S();
                     compute.gPlacedBuffer.current_continuous_outer.diagnostics[m].cause_of_placement_failure = array[(9*m)+1];
                     compute.gPlacedBuffer.current_continuous_outer.diagnostics[m].desired_tick = array[(9*m)+2];
                     compute.gPlacedBuffer.current_continuous_outer.diagnostics[m].computed_tick = array[(9*m)+3];
                     compute.gPlacedBuffer.current_continuous_outer.diagnostics[m].module_index = array[(9*m)+4];
                     compute.gPlacedBuffer.current_continuous_outer.diagnostics[m].repetition_index = array[(9*m)+5];
                     compute.gPlacedBuffer.current_continuous_outer.diagnostics[m].levels_involved = array[(9*m)+6];
                     compute.gPlacedBuffer.current_continuous_outer.diagnostics[m].timelines_involved = array[(9*m)+7];
                     compute.gPlacedBuffer.current_continuous_outer.diagnostics[m].modules_involved = array[ (9*m)+8];
                     compute.gPlacedBuffer.current_continuous_outer.diagnostics[m].events_involved = array[(9*m)+9];
                  }
                  break;
               } default: {
                  break;
               }
            }
         }

         // parse any diagnostics into legible form
         String[][] diagnostics = getDiagnostics(mode);
         return diagnostics;
      } catch(Exception e) {
         throw e;
      }
   }

   /**
    * Produces a table of string arrays. Row 0 is a flag row whose first cell is 1 when any record
    * has a nonzero cause. Each later row has six cells (module, repetition, desired time, computed
    * time, reason, cause), each written as value@color. Records whose cause has no name are
    * skipped. On an error it prints a message and returns an empty array.
    */
   private String[][] getDiagnostics(int mode /*0: tested buffer, otherwise placed buffer*/) {
      String[][] diagnostics = new String[0][];

      final String[] causes = { "SUCCESSFULLY PLACED", "ELEMENT CONFLICT", "REP RATE VIOLATED", "MIN REP RATE VIOLATED", "ELEMENT HOLDOFF VIOLATED", "OUTSIDE RANGE" };
      try {
         List<String> timelines = new LinkedList<String>();
         boolean isPreviousSuccessful = true;
         boolean isAnyFailure = false;
         short previous_computed_tick = 0;
         // The record count comes from the tested buffer for mode 0 and from the placed buffer
         // otherwise, the same choice used for each record below.
         for(int m=0; m < (mode==0 ? compute.gTestedBuffer.outer.diag_index : compute.gPlacedBuffer.current_continuous_outer.diag_index); m++) {
            Compute.FE_SHIFT_DIAGNOSTICS_S diagnostics_struct = mode==0 ? compute.gTestedBuffer.outer.diagnostics[m] :
                                                                                        compute.gPlacedBuffer.current_continuous_outer.diagnostics[m];
            short cause_of_failure = diagnostics_struct.cause_of_placement_failure;

            // events are reported as an unsigned 16 bit value
            int events_involved = diagnostics_struct.events_involved >= 0 ? diagnostics_struct.events_involved :
                                  0x10000 + diagnostics_struct.events_involved;

            // after a failure, the desired tick is replaced by the previous computed tick
            int[] ticks = {
                    isPreviousSuccessful == true ? diagnostics_struct.desired_tick :
                                                previous_computed_tick,
                    diagnostics_struct.computed_tick
            };

            // Each involved field packs two items, the first in the high byte and the second in
            // the low byte. A timeline byte of 0 shows only M and the module. Example: timelines
            // 0x0300 and modules 0x0507 give T3:M5 and M7.
            int[] timelinesInvolved = { diagnostics_struct.timelines_involved / 256,
                                        diagnostics_struct.timelines_involved % 256
                                      };
            int[] moduleInvolved = { diagnostics_struct.modules_involved / 256,
                                     diagnostics_struct.modules_involved % 256
                                   };
            int[] events_involved_list = { events_involved / 256,
                                           events_involved % 256
                                         };

            String reason = "Repetition " + diagnostics_struct.repetition_index + " Of Module " + diagnostics_struct.module_index + " ";
            String timelineModuleInvolved1 = timelinesInvolved[0] == 0 ? "M" + moduleInvolved[0] : "T" + timelinesInvolved[0] + ":M" + moduleInvolved[0];
            String timelineModuleInvolved2 = timelinesInvolved[1] == 0 ? "M" + moduleInvolved[1] : "T" + timelinesInvolved[1] + ":M" + moduleInvolved[1];

            // book keeping
            String[] colors = {
                    "white",
                    "white",
                    isPreviousSuccessful == true ? "cyan" : "yellow",
                    cause_of_failure == 5 ? "red" : cause_of_failure == 0 ? "cyan" : ticks[0]==ticks[1] ? "cyan" : "magenta",
                    "black"
                  };
            previous_computed_tick = diagnostics_struct.computed_tick;
            // Causes 0 and 5 count as success, so only other causes make the next record show this
            // computed tick as its desired time.
            isPreviousSuccessful = cause_of_failure == 0 || cause_of_failure == 5 ? true : false;
            isAnyFailure = isAnyFailure || cause_of_failure != 0;

            switch(cause_of_failure) {
               case 0: {
                  colors[4] = "green";
                  break;
               } case 1: {
                  colors[4] = "yellow";
                  reason = timelineModuleInvolved1 + ":" + Integer.toHexString(events_involved_list[0]).toUpperCase() + " And " +
                           timelineModuleInvolved2 + ":" + Integer.toHexString(events_involved_list[1]).toUpperCase();
                  break;
               } case 2: {
                  colors[4] = "yellow";
                  reason = "Modules " + timelineModuleInvolved1 + " And " + timelineModuleInvolved2;
                  break;
               } case 3: {
                  colors[4] = "yellow";
                  reason = "Coupled Modules " + timelineModuleInvolved1 + " And " + timelineModuleInvolved2;
                  break;
               } case 4: {
                  colors[4] = "yellow";
                  reason = timelineModuleInvolved1 + ":" + Integer.toHexString(events_involved_list[0]).toUpperCase() + " --> " + timelineModuleInvolved2 + ":" + Integer.toHexString(events_involved_list[1]).toUpperCase();
                  break;
               } case 5: {
                  colors[4] = "magenta";
                  break;
               } default: {
                  break;
               }
            }

            // each row is "value@color" cells separated by commas
            if(cause_of_failure < causes.length) {
               timelines.add( "" +  diagnostics_struct.module_index + "@" + colors[0] + ","
                              + diagnostics_struct.repetition_index + "@" + colors[1] + ","
                              + RuleEngine.display15hz(ticks[0]/15.0, 2) + "@" + colors[2] + ","
                              + RuleEngine.display15hz(ticks[1]/15.0, 2) + "@" + colors[3] + ","
                              + reason + "@" + colors[4] + ","
                              + causes[cause_of_failure] + "@" + colors[4] );
            }
         }

         // first row flags whether any placement failed
         String preamble = ( ( isAnyFailure == true ) ? "1" : "0" ) +
                           ",0,0,0,0,0";
         // The preamble is inserted at the top after the loop so its flag reflects every record.
         timelines.add(0, preamble);
         diagnostics = new String[timelines.size()][6];
         for(int r=0; r<diagnostics.length; r++) {
            // Splitting on commas gives six cells for each record row and for the preamble.
            diagnostics[r] = timelines.get(r).split(",");
         }
      } catch(Exception e) {
         System.out.println("ERROR: Parsing Diagnostics : " + e);
      }
      return diagnostics;
   }

   /**
    * Counts, then lists, the rows of gEventList whose column 17 is nonzero, each as row / 15.0. A
    * null list gives an empty array. Example: nonzero rows 30 and 45 give 2.0 and 3.0.
    */
   public double[] getEvent0X08Times()
   {
       short[][] compute = this.compute.gEventList;
       int event = 17;

       int markers = 0;
       for(int m=0; compute!=null && m<compute.length; m++) {
           markers += compute[m][event] != 0 ? 1 : 0;
       }

       double[] time = new double[markers];
       for(int m=0,translated_markers=0; compute!=null && m<compute.length; m++) {
           if(compute[m][event] != 0) {
               time[translated_markers++] = m / 15.0;
           }
       }
       return time;
   }

   /**
    * Same scan as getEvent0X08Times, on column 19.
    */
   public double[] getEvent0X1ATimes() {
      short[][] compute = this.compute.gEventList;
      int event = 19;

      int markers = 0;
      for(int m=0; compute!=null && m<compute.length; m++) {
         markers += compute[m][event] != 0 ? 1 : 0;
      }

      double[] time = new double[markers];
      for(int m=0,translated_markers=0; compute!=null && m<compute.length; m++) {
         if(compute[m][event] != 0){
            time[translated_markers++] = m / 15.0;
         }
      }
      return time;
   }
   /**
    * Same scan as getEvent0X08Times, on column 20.
    */
   public double[] getEvent0X1BTimes() {
      short[][] compute = this.compute.gEventList;
      int event = 20;

      int markers = 0;
      for(int m=0; compute!=null && m<compute.length; m++) {
         markers += compute[m][event] != 0 ? 1 : 0;
      }

      double[] time = new double[markers];
      for(int m=0,translated_markers=0; compute!=null && m<compute.length; m++) {
         if( compute[m][event] != 0 ){
            time[translated_markers++] = m / 15.0;
         }
      }
      return time;
   }

   /**
    * Marks both event lists in a grid of supercycle_tick_length ticks, then scans forward: a
    * B-side mark opens a span and the next A-side mark closes it. Returns start, end, start, end
    * and so on, in seconds; a span still open at the end is dropped. With true, the column-19 list
    * closes spans. Every event tick must be below supercycle_tick_length.
    */
   public double[] getBeamTimes(boolean isDestAEndpoint, int supercycle_tick_length) {
      double[] times = new double[supercycle_tick_length];
      int beam_pulse = 0;
      boolean isBetweenPulses = true;

      int[][] beams = new int[supercycle_tick_length][2];
      double[] Event0X1A = getEvent0X1ATimes();
      double[] Event0X1B = getEvent0X1BTimes();
      for(int i=0; i<Event0X1A.length; i++) {
         beams[(int)(15.0*Event0X1A[i])][0] = 1;
      }
      for(int i=0; i<Event0X1B.length; i++) {
         beams[(int)(15.0*Event0X1B[i])][1] = 1;
      }

      for(int m=0; m<supercycle_tick_length; m++) {
         boolean isDestAStart = beams[m][isDestAEndpoint == true ? 0 : 1] == 1;
         boolean isDestBStart = beams[m][isDestAEndpoint == true ? 1 : 0] == 1;
         if( isDestBStart == true && isBetweenPulses == true) {
            isBetweenPulses = false;
            times[2*beam_pulse + 0] = m / 15.0;
         } else if( isDestAStart == true && isBetweenPulses == false ) {
            isBetweenPulses = true;
            times[(2*beam_pulse) + 1] = m / 15.0;
            beam_pulse += 1;
         }
      }

      // Example: with true, a column-20 mark at tick 15 and a column-19 mark at tick 30 give {1.0,
      // 2.0}.
      double[] ret_val = new double[2*beam_pulse];
      System.arraycopy(times, 0, ret_val, 0, 2*beam_pulse);
      return ret_val;
   }

   /**
    * Matches by prefix, and the last matching key wins. Unknown names give black.
    */
   public Color color(String color) {
      final String[] color_keys = { "black", "white", "green", "blue", "cyan", "magenta", "yellow", "pink", "orange", "red" };
      final Color[] color_values = { Color.black, Color.white, Color.green, Color.blue, Color.cyan, Color.magenta, Color.yellow, Color.pink, Color.orange, Color.red };

      int color_index = 0;
      for(int c=0; c<color_keys.length; c++) {
         color_index = color.startsWith(color_keys[c]) ? c : color_index;
      }
      return color_values[ color_index ];
   }

   /**
    * Holds the setup block filled by setSetup from refreshMisc and refreshCompute, kept apart from
    * Compute for getSetup.
    */
   private Compute.FE_SETUP_S setup = new Compute.FE_SETUP_S();

   public boolean isGraphOn = true;
   public void setSetup(short[] compressed_setup) {
      setup.expand(compressed_setup, 0);
   }

   public Compute.FE_SETUP_S getSetup() {
      return setup;
   }

   // returns a divide value that is a function of the number of modules in the schedule
   public int getDivider(TimelineDisplay desired, int[] path)
   {
      return 20 * (RuleEngine.getModules(desired, path).size() + 8);
   }

   // ids in use for the selected source: 0 timeline, 1 module, 2 state, 3 device, 4 ramp
   public int[] getIds(int select_source) {
      // Only ids above 0 are listed, in table order, into a buffer of 256.
      int[] names = new int[256];
      int length = select_source==0 ? compute.gTimelineNames.length :
                  select_source==1 ? compute.gModuleNames.length :
                  select_source==2 ? compute.gStateNames.length :
                  select_source==3 ? compute.gDeviceSetting.length : compute.gRampSetting.length;
      int nNames = 0;
      for(int j=0; j<length; j++) {
         if(select_source==0 && compute.gTimelineNames[j] != null &&  (compute.gTimelineNames[j].id) > 0) {
            names[nNames++] = (compute.gTimelineNames[j].id);
         }
         else if(select_source==1 && compute.gModuleNames[j] != null &&  (compute.gModuleNames[j].id) > 0) {
           names[nNames++] = (compute.gModuleNames[j].id);
        }
         else if(select_source==2 && compute.gStateNames[j] != null &&  (compute.gStateNames[j].id) > 0) {
             names[nNames++] = (compute.gStateNames[j].id);
         }
         else if(select_source==3 && compute.gDeviceSetting[j] != null &&  (compute.gDeviceSetting[j].id) > 0) {
             names[nNames++] = (compute.gDeviceSetting[j].id);
         }
         else if(select_source==4 && compute.gRampSetting[j] != null &&  (compute.gRampSetting[j].id) > 0) {
             names[nNames++] = (compute.gRampSetting[j].id);
         }
      }
      int[] tempprocnames = new int[nNames];
      System.arraycopy(names, 0, tempprocnames, 0, nNames);
      return tempprocnames;
   }
  
   /**
    * Looks the name up in the module names and force-loads that module from repository 0. It maps
    * the module into a new display, then copies the old module's tuned rules except repetition
    * shifts (130) and hands the result to RuleEngine.replaceModule. Returns false without changes
    * when the name has no id above 0.
    */
   public boolean replaceModule(TimelineDisplay user_timeline, int user_module_index, String module_name)
   {
	 int timelineModID = mapNameToId(1, module_name);
      if (timelineModID <= 0)
        return false;
     refreshModule(true, 0, timelineModID);
     Compute.FE_SAVED_MODULE_S saved_module = new Compute.FE_SAVED_MODULE_S();
	  saved_module.expand(compute.gModuleRepository[timelineModID], 0);

	  ModuleDisplay new_module = new ModuleDisplay(new LinkedList<>(), new LinkedList<>(), new LinkedList<>());
	  ModuleDisplay module = user_timeline.getDesiredModule().get(user_module_index);
	  mapFrom(saved_module, new_module);

     for (int k = 0; k < module.getTunable().size(); k++)      {
         RuleDisplay tuned_rule = module.getTunable().get(k);
	      RuleDisplay existing = new RuleDisplay(0, new int[4], null);
	      existing.copy(tuned_rule);
	      if (existing.getId() != 130)
		      new_module.getTunable().add(existing);
		} 
	   RuleEngine.replaceModule(user_timeline, user_module_index, new_module);
    return true;
   }

  public void archive(int idSelector) {
   }

   /**
    * Lower-case hex padded to at least two digits: 5 gives 05 and 161 gives a1. Callers upper-case
    * the whole device name.
    */
   private String id( int unique_id ) {
      return (unique_id < 0x10 ? "0" : "") + Integer.toHexString(unique_id);
   }
}
