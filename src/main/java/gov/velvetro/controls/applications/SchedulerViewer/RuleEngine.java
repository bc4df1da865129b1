/*
 * Schedules a tree of timelines and modules whose settings are held as lists of RuleDisplay
 * objects. It looks up rules by numeric id and, optionally, by positional parameters. compute
 * turns each node's tunable start, spacing, count, end and placement type into placed-at rules,
 * editing the display objects' rule vectors in place. The getters read only those placed-at rules,
 * so placements follow tunable changes only after compute runs. They recurse through inner
 * timelines to flatten locations, 15 hz tick times and element attributes, while the conversion
 * helpers turn rule values into primitives and default absent ones to zero or empty.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.util.Iterator;
import java.util.Vector;

public class RuleEngine {
    /**
     * Module rule ids run without gaps from 1 to 23. getModuleTunables reads 1 to 7 and getBounds
     * reads 10 to 13 by adding an offset to a first id, so renumbering or inserting ids here
     * changes what those methods return.
     */
    public static final int RULE_ID_MODULE_INNER_TIMELINE = 1;
    public static final int RULE_ID_MODULE_START = 2;
    public static final int RULE_ID_MODULE_DELTA = 3;
    public static final int RULE_ID_MODULE_REPETITIONS = 4;
    public static final int RULE_ID_MODULE_PLACEMENT_TYPE = 5;
    public static final int RULE_ID_MODULE_END = 6;
    public static final int RULE_ID_MODULE_COUPLING = 7;
    public static final int RULE_ID_MODULE_REFERENCE_ID = 8;
    public static final int RULE_ID_MODULE_ACTIVITY = 9;

    public static final int RULE_ID_MODULE_START_MIN = 10;
    public static final int RULE_ID_MODULE_DELTA_MIN = 11;
    public static final int RULE_ID_MODULE_REPETITIONS_MAX = 12;
    public static final int RULE_ID_MODULE_END_MAX = 13;
    public static final int RULE_ID_MODULE_SHIFT = 14;
    public static final int RULE_ID_MODULE_NTF = 15;

    public static final int RULE_ID_MODULE_ELEMENT_START = 16;
    public static final int RULE_ID_MODULE_ELEMENT_REPETITIONS = 17;
    public static final int RULE_ID_MODULE_ELEMENT_SHIFT = 18;
    public static final int RULE_ID_MODULE_ELEMENT_HOLDOFF = 19;
    public static final int RULE_ID_MODULE_ELEMENT_EVENT = 20;
    public static final int RULE_ID_MODULE_ELEMENT_STATE = 21;

    public static final int RULE_ID_MODULE_IS_SELECTED = 22;
    public static final int RULE_ID_MODULE_UN_SELECTABLE = 23;

    /**
     * Ids 128 to 130 apply to timelines and modules alike. Placed-at rules (130) carry the
     * repetition index in parameter slot 1 and are the only rules compute writes.
     */
    public static final int RULE_ID_NAME = 128;
    public static final int RULE_ID_IDENTITY = 129;
    public static final int RULE_ID_MODULE_PLACED_AT = 130;

    /**
     * Timeline-level ids; only the length rule (257) is read here, from a timeline's desired
     * rules.
     */
    public static final int RULE_ID_TIMELINE_START = 256;
    public static final int RULE_ID_TIMELINE_LENGTH = 257;

    /**
     * Each row is {id, label, multiplier}, scanned by id in getRuleName and getRuleMult. The
     * multiplier is 15.00 on every row whose label is in seconds and 1.00 on the rest, including
     * the rows counted in 15 hz ticks.
     */
    public static final Object[][] RULE_NAMES = {
                  { new Integer(  1), "Module is an Inner Timeline",                  new Double(  1.00) },
                  { new Integer(  2), "Start of Module repetitions (sec)",            new Double( 15.00) },
                  { new Integer(  3), "Spacing between module repetitions (sec) ",    new Double( 15.00) },
                  { new Integer(  4), "Number of times module is placed",             new Double(  1.00) },
                  { new Integer(  5), "Placement type for module (fixed, even, packed)",  new Double(  1.00) },
                  { new Integer(  6), "End of module repetitions (sec)",              new Double( 15.00) },
                  { new Integer(  7), "Coupling index for coupled modules",           new Double(  1.00) },
                  { new Integer(  8), "Module is placeholder for module with given id",     new Double(  1.00) },
                  { new Integer(  9), "Module is active flag",                        new Double(  1.00) },
                  { new Integer( 10), "Minimum start time for module (sec) ",          new Double( 15.00) },
                  { new Integer( 11), "Minimum spacing for module (sec) ",            new Double( 15.00) },
                  { new Integer( 12), "Maximum number of repetitions for module",     new Double(  1.00) },
                  { new Integer( 13), "Maximum end time for module (sec)",            new Double( 15.00) },
                  { new Integer( 14), "Shifting ticks for module (15 hz ticks) ",     new Double(  1.00) },
                  { new Integer( 15), "Module allows NTf prioritization ",            new Double(  1.00) },
                  { new Integer( 16), "Start of module element (15 hz ticks)",        new Double(  1.00) },
                  { new Integer( 17), "Number of repetitions of module element",      new Double(  1.00) },
                  { new Integer( 18), "Shift of module element (15 hz ticks)",        new Double(  1.00) },
                  { new Integer( 19), "Holdoff time for module element (sec)",        new Double( 15.00) },
                  { new Integer( 20), "Tunable event associated with module element", new Double(  1.00) },
                  { new Integer( 21), "Tunable state associated with module element", new Double(  1.00) },
                  { new Integer( 22), "Module is selected for trailer hitching",      new Double(  1.00) },
                  { new Integer( 23), "Module is un-selectable for trailer hitching", new Double(  1.00) },
                  { new Integer(128), "Name of timeline or module",                   new Double(  1.00) },
                  { new Integer(129), "Id of timeline or module",                     new Double(  1.00) },
                  { new Integer(130), "Location of module repetition (sec)",          new Double( 15.00) },
                  { new Integer(256), "Starting time of timeline (sec)",              new Double( 15.00) },
                  { new Integer(257), "Length of timeline (sec)",                     new Double( 15.00) }
                  };
    /**
     * Values of the placement type tunable (id 5). compute treats only PACKED specially, deriving
     * the repetition count from the start-to-end span; any other value keeps the tuned count.
     */
    public static final int PLACEMENT_IS_FIXED = 1;
    public static final int PLACEMENT_IS_EVEN = 2;
    public static final int PLACEMENT_IS_PACKED = 3;
    /**
     * Source kinds. Within this class only SOURCE_IS_ADEVICE is tested, in getTunables, where it
     * forces the default tunables.
     */
    public static final int SOURCE_IS_NOTDEFINED = 0;
    public static final int SOURCE_IS_FIXED = 1;
    public static final int SOURCE_IS_TUNABLE = 2;
    public static final int SOURCE_IS_ADEVICE = 3;

    /**
     * Returns the first rule whose id matches, or null when none does or the list is empty. The
     * done flag stops the scan at the first hit, so a later duplicate id is never returned. Every
     * element must be a RuleDisplay or the cast throws.
     */
    public static RuleDisplay getRule (int ruleID, Vector<Object> rules) {
        RuleDisplay rule = null;
        Iterator<Object> iter = rules.iterator(); boolean done = false;

        while (!done && iter.hasNext()) {
            RuleDisplay test = (RuleDisplay) iter.next();
            done = (test.getId() == ruleID);
            rule = done ? test : rule;
        }
        return rule;
    }

    /**
     * Like the id-only lookup, but each entry of parms must also equal the rule's parameter at the
     * same position, with -1 as a wildcard. For example, {-1, 2, -1, -1} matches the placed-at
     * rule for repetition 2. Only parms.length positions are compared, so any rule with a matching
     * id must have at least that many parameters.
     */
    public static RuleDisplay getRule (int ruleID, int[] parms, Vector<Object> rules) {
        RuleDisplay rule = null;
        Iterator<Object> iter = rules.iterator(); boolean done = false;

        while (!done && iter.hasNext()) {
            RuleDisplay test = (RuleDisplay) iter.next();
            int testID = test.getId();
            int[] testParms = test.getParameters();

            done = (testID == ruleID);
            for (int ii = 0; done && (ii < parms.length); ii++) {
                done = (parms[ii] == -1) || (parms[ii] == testParms[ii]);
            }
            rule = done ? test : rule;
        }
        return rule;
    }

    /**
     * Collects placed-at values for repetition indices 0, 1, 2 and so on, stopping at the first
     * index with no rule, so a gap hides every later placement. Rules placed at 0.0, 15.0 and 30.0
     * give those three values in index order. A failure anywhere yields an empty array instead of
     * propagating.
     */
    public static double[] getModuleLocations (Vector<Object> rules) {
        double[] starts;
        try
        {
            // Scratch buffer that bounds how many placements can be read; its filled prefix is
            // copied into an exact-size array below.
            starts = new double[65536];
            int count = 0; boolean done = false;

            for (int ii = 0; !done && (ii < starts.length); ii++) {
                RuleDisplay rule = getRule(RULE_ID_MODULE_PLACED_AT, new int[] {-1, ii, -1, -1}, rules);
                done = (rule == null);
                // On the final iteration rule is null, so the slot is left untouched and count
                // does not advance.
                starts[count] = done ? starts[count] : toDbl(rule.getValue());
                count = done ? count : count + 1;
            }
            double[] result = new double[count];

            for (int ii = 0; ii < count; ii++) {
                result[ii] = starts[ii];
            }
            starts = result;
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            starts = new double[0];
        }
        return starts;
    }

    /**
     * Placements of the which-th child among the modules that DisplayPanel.getModules returns. An
     * inner timeline's come from the rules DisplayPanel.getRules gives for it; a plain module's
     * come from its tunable list.
     */
    public static double[]   getLocations (TimelineDisplay timeline, int[] parms, int which) {
        Vector modules = DisplayPanel.getModules(timeline, parms);

        Vector rules = RuleEngine.isInner(modules, which) ?
                DisplayPanel.getRules ((TimelineDisplay) modules.get(which), parms) :
                ((ModuleDisplay)         modules.get(which)).getTunable();
        return RuleEngine.getModuleLocations(rules);
    }

    /**
     * Flattens the tree into rows {module id, 1-based repetition number, location}, adding this
     * timeline's own placements to every row. A timeline placed at 0 and 60, holding module id 5
     * placed at 10 and 20, gives {5,1,10}, {5,2,20}, {5,1,70}, {5,2,80}. A timeline with no
     * placements yields no rows.
     */
    public static double[][] getLocations (TimelineDisplay timeline, int[] parms) {
        double[][] locs = new double[65536][3];
        int count = 0;

        Vector modules = DisplayPanel.getModules(timeline, parms);
        double[] upper = RuleEngine.getModuleLocations(DisplayPanel.getRules(timeline, parms));

        for (int ii = 0; ii < modules.size(); ii++) {
            if (RuleEngine.isInner(modules, ii)) {
                TimelineDisplay inner = (TimelineDisplay) modules.get(ii);

                // The recursive call has already offset the inner rows by the inner timeline's own
                // placements, so offsets accumulate level by level.
                double[][] innerLocs = getLocations (inner, parms);
                for (int jj = 0; jj < innerLocs.length; jj++, count++) {
                    locs[count] = innerLocs[jj];
                }
            }
            else {
                ModuleDisplay module = (ModuleDisplay) modules.get(ii);

                // The id comes from the module's fixed rules; a missing identity rule gives 0.
                int id = toInt(getRule (RuleEngine.RULE_ID_IDENTITY, module.getFixed()));
                double[] lowers = getModuleLocations (module.getTunable());

                for (int jj = 0; jj < lowers.length; jj++, count++) {
                    locs[count] = new double[] {id, (jj+1), lowers[jj]};
                }
            }
        }
        // Rows are copied once per outer placement, grouped by placement in index order.
        double[][] finalLocs = new double[upper.length*count][3];
        int index = 0;

        for (int ii = 0; ii < upper.length; ii++) {
            for (int jj = 0; jj < count; jj++, index++) {
                finalLocs[index] = new double[] {locs[jj][0], locs[jj][1], locs[jj][2] + upper[ii]};
            }
        }
        locs = finalLocs;

        return locs;
    }

    /**
     * Start of each element in list order, read from its element-start rule, which is labelled in
     * 15 hz ticks. If any element lacks that rule, the read on the null result throws and the
     * whole result becomes an empty array.
     */
    public static double[] getModuleTimes (Vector<ElementDisplay> elements) {
        double[] times;
        try
        {
            times = new double[elements.size()];

            for (int ii = 0; ii < times.length; ii++) {
                RuleDisplay rule = getRule (RuleEngine.RULE_ID_MODULE_ELEMENT_START, elements.get(ii).getRule());
                times[ii] = toDbl(rule.getValue());
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            times = new double[0];
        }
        return times;
    }

    /**
     * Absolute element start times in 15 hz ticks. Each child's placement seconds are rounded to
     * ticks with times15hz and added to each of its element starts, recursing into inner
     * timelines. A module placed at 2.0 and 4.0 with elements starting at 0 and 5 yields 30, 35,
     * 60, 65. Only the children's placements are applied, not this timeline's own.
     */
    public static double[] getTimes (TimelineDisplay timeline, int[] parms) {
        double[] times = new double[65536];
        int count = 0;

        Vector modules = DisplayPanel.getModules(timeline,parms);

        for (int ii = 0; ii < modules.size(); ii++) {
            if (RuleEngine.isInner(modules, ii)) {
                double[] upper = getModuleLocations (DisplayPanel.getRules((TimelineDisplay) modules.get(ii), parms));
                double[] lower = getTimes           ((TimelineDisplay) modules.get(ii), parms);

                for (int jj = 0; jj < upper.length; jj++) {
                    for (int kk = 0; kk < lower.length; kk++) {
                        // Placement seconds become ticks so both terms are in the unit of the
                        // element starts.
                        times[count++] = RuleEngine.times15hz(upper[jj]) + lower[kk];
                    }
                }
            }
            else {
                double[] upper = getModuleLocations ( ((ModuleDisplay) modules.get(ii)).getTunable());
                double[] lower = getModuleTimes     ( ((ModuleDisplay) modules.get(ii)).getElement());

                for (int jj = 0; jj < upper.length; jj++) {
                    for (int kk = 0; kk < lower.length; kk++) {
                        times[count++] = RuleEngine.times15hz(upper[jj]) + lower[kk];
                    }
                }
            }
        }
        double[] finalTimes = new double[count];
        for (int ii = 0; ii < count; ii++) {
            finalTimes[ii] = times[ii];
        }
        times = finalTimes;

        return times;
    }

    /**
     * Deletes every rule with the given id, in place. After a removal ii is not advanced, because
     * later elements shift down one slot and the one now at ii has not yet been checked. The loop
     * ends once ii reaches the shrinking size.
     */
    public static void remove (int id, Vector<Object> rules) {
        try
        {
            int ii = 0;
            for (boolean done = (rules.size() == 0); !done; done = (rules.size() <= ii)) {
                RuleDisplay rule = (RuleDisplay) rules.get(ii);

                if (rule.getId() == id) {
                    rules.remove(rule);
                }
                else {
                    ii++;
                }
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }

    /**
     * Packs six values per element, in element order: event type, event value, state type, state
     * value, holdoff, repetition count. Element k occupies indices 6k to 6k+5, the layout
     * getModuleWidth reads. An element missing either rule makes the whole result empty.
     */
    public static double[] getModuleElements (Vector<ElementDisplay> elements) {
        double[] attributes;
        try
        {
            int offset = 6;
            attributes = new double[offset*elements.size()];

            for (int ii = 0; ii < attributes.length/offset; ii++) {
                ElementDisplay element = elements.get(ii);
                EventDisplay   event   = element.getEvent();
                StateDisplay   state   = element.getState();

                Vector<Object> rules   = element.getRule();
                double count    = toDbl(getRule (RULE_ID_MODULE_ELEMENT_REPETITIONS, rules).getValue());
                double holdoff  = toDbl(getRule (RULE_ID_MODULE_ELEMENT_HOLDOFF, rules).getValue());

                attributes[offset*ii + 0] = event.getType();
                attributes[offset*ii + 1] = event.getValue();
                attributes[offset*ii + 2] = state.getType();
                attributes[offset*ii + 3] = state.getValue();
                attributes[offset*ii + 4] = holdoff;
                attributes[offset*ii + 5] = count;
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            attributes = new double[0];
        }
        return attributes;
    }

    /**
     * Same walk as getTimes, but copies each child's packed element attributes once per placement.
     * A module with two placements and one element therefore contributes twelve values; the
     * placement values only set the number of copies.
     */
    public static double[] getElements (TimelineDisplay timeline, int[] parms) {
        double[] attributes = new double[65536];
        int count = 0;

        Vector modules = DisplayPanel.getModules(timeline, parms);

        for (int ii = 0; ii < modules.size(); ii++) {
            if (RuleEngine.isInner(modules, ii)) {
                double[] upper = getModuleLocations (DisplayPanel.getRules((TimelineDisplay) modules.get(ii), parms));
                double[] lower = getElements        ((TimelineDisplay) modules.get(ii), parms);

                for (int jj = 0; jj < upper.length; jj++) {
                    for (int kk = 0; kk < lower.length; kk++) {
                        attributes[count++] = lower[kk];
                    }
                }
            }
            else {
                double[] upper = getModuleLocations (((ModuleDisplay) modules.get(ii)).getTunable());
                double[] lower = getModuleElements  (((ModuleDisplay) modules.get(ii)).getElement());

                for (int jj = 0; jj < upper.length; jj++) {
                    for (int kk = 0; kk < lower.length; kk++) {
                        attributes[count++] = lower[kk];
                    }
                }
            }
        }
        double[] finalAttributes = new double[count];
        for (int ii = 0; ii < count; ii++) {
            finalAttributes[ii] = attributes[ii];
        }
        attributes = finalAttributes;

        return attributes;
    }

    /**
     * Reads rule ids 1 to 7 into slots 0 to 6, so slot = id - RULE_ID_MODULE_INNER_TIMELINE. The
     * slots are inner flag, start, delta, repetitions, placement type, end and coupling. If any of
     * the seven rules is missing, the result is an empty array rather than a partial one.
     */
    public static double[] getModuleTunables (Vector<Object> rules) {
        double[] tunables;
        try
        {
            int count = 7;
            tunables = new double[count];

            for (int ii = 0; ii < tunables.length; ii++) {
                RuleDisplay rule = getRule (RULE_ID_MODULE_INNER_TIMELINE + ii, rules);
                tunables[ii] = toDbl(rule.getValue());
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            tunables = new double[0];
        }

        return tunables;
    }

    /**
     * Scans the whole table without stopping, so with duplicate ids the last row wins; an id not
     * in the table gives Unknown.
     */
    public static String  getRuleName (int id) {
        String name = "Unknown"; boolean done = false;

        for (int ii = 0; ii < RULE_NAMES.length; ii++) {
            done = (id == ((Integer) RULE_NAMES[ii][0]).intValue());
            name = done ? ((String) RULE_NAMES[ii][1]) : name;
        }
        return name;
    }

    /**
     * Same scan over the multiplier column; an unlisted id gives 1.0.
     */
    public static double   getRuleMult (int id) {
        double mult = 1.0; boolean done = false;

        for (int ii = 0; ii < RULE_NAMES.length; ii++) {
            done = (id == ((Integer) RULE_NAMES[ii][0]).intValue());
            mult = done ? ((Double) RULE_NAMES[ii][2]).doubleValue() : mult;
        }
        return mult;
    }

    /**
     * Reads ids 10 to 13 from the fixed rules into slots 0 to 3: minimum start, minimum spacing,
     * maximum repetitions and maximum end. A missing rule leaves -1.0, which compute reads as no
     * bound. compute uses slots 0, 2 and 3 and takes its spacing floor from getModuleWidth
     * instead.
     */
    public static double[] getBounds (ModuleDisplay module) {
        double[] bounds = new double[4];

        for (int ii = 0; ii < bounds.length; ii++) {
            RuleDisplay rule = getRule (RULE_ID_MODULE_START_MIN + ii, module.getFixed());
            bounds[ii] = (rule == null) ? -1.0 : toDbl(rule.getValue());
        }
        return bounds;
    }

    /**
     * Reads the length rule from the desired rules; the RuleDisplay overload of toDbl turns a
     * missing rule into 0.0.
     */
    public static double   getTimelineLength (TimelineDisplay timeline) {
        return toDbl(getRule(RULE_ID_TIMELINE_LENGTH, timeline.getDesiredRule()));
    }

    public static double   getModuleWidth (ModuleDisplay module) {
        // All 256 channel values are 0, so each element's spacing is its own holdoff whenever the
        // holdoff is non-negative.
        return getModuleWidth (module, new double[256]);
    }

    /**
     * Smallest spacing between repetitions. It is at least the minimum-spacing rule, and at least
     * each element's start in seconds plus its count times its spacing. Minimum 1.0, element start
     * 30 ticks, count 2, holdoff 0.5 and channel value 0 give 30/15 + 2*0.5 = 3.0. The
     * minimum-spacing rule must exist in the fixed rules, and each event value must index inside
     * channels.
     */
    public static double   getModuleWidth (ModuleDisplay module, double[] channels) {
        double width = toDbl(getRule(RULE_ID_MODULE_DELTA_MIN, module.getFixed()).getValue());
        double[] times = getModuleTimes (module.getElement());
        double[] attrs = getModuleElements (module.getElement());

        for (int ii = 0; ii < times.length; ii++) {
            // Element ii's attributes start at 6*ii. Slot 1, the event value, is the channel
            // index, and slot 4 is the holdoff.
            double spacing = Math.max (attrs[6*ii + 4], channels[(int)attrs[6*ii + 1]]);
            double cnt     = attrs[6*ii + 5];
            // times15hz(1.0) is 15, which turns the tick start back into seconds.
            width = Math.max (width, times[ii]/RuleEngine.times15hz(1.0) + cnt*spacing);
        }
        return width;
    }

    /**
     * A module counts as selected when it has no selection rule or a nonzero one. An un-selectable
     * mark in its fixed rules overrides this and makes the result false.
     */
    public static boolean isTrailerHitched (ModuleDisplay module) {
        RuleDisplay rule = getRule (RULE_ID_MODULE_IS_SELECTED, module.getTunable());
        double hasIt = (rule == null) ? 1.0 : toDbl(rule.getValue());
        return !RuleEngine.isUnHitchable(module) && (hasIt != 0.0);
    }

    /**
     * True only for a nonzero un-selectable rule in the fixed rules; a missing rule means
     * selectable.
     */
    public static boolean isUnHitchable (ModuleDisplay module) {
        RuleDisplay rule = getRule (RULE_ID_MODULE_UN_SELECTABLE, module.getFixed());
        double value = (rule == null) ? 0.0 : toDbl(rule.getValue());
        return (value != 0.0);
    }

    /**
     * End of the module's highest-indexed placement: that placement's location plus the module
     * width. Placements 0, 15 and 30 with width 4 give 34; with no placements the result is just
     * the width.
     */
    public static double   getTotalTime (ModuleDisplay module) {
        double[] upper = getModuleLocations (module.getTunable());
        int      last = upper.length;
        return (last == 0 ? 0.0 : upper[last-1]) + getModuleWidth(module);
    }

    /**
     * Same calculation for a timeline, with its length in place of the width and placements read
     * from its desired rules.
     */
    public static double   getTotalTime (TimelineDisplay timeline) {
        double[] upper = getModuleLocations (timeline.getDesiredRule());
        int      last = upper.length;
        return (last == 0 ? 0.0 : upper[last-1]) + getTimelineLength(timeline);
    }

    /**
     * Any entry that is not a ModuleDisplay counts as inner, and callers then cast such entries to
     * TimelineDisplay. An out-of-range index throws inside Vector.get, is caught, and returns
     * false.
     */
    public static boolean isInner (Vector<Object> modules, int which) {
        boolean inner = false;
        try
        {
            inner = !(modules.get(which) instanceof ModuleDisplay);
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        return inner;
    }

    /**
     * Returns seven tunables, in getModuleTunables slot order, for the entry at which in top's
     * desired modules. Defaults apply when which is past the end of that list or parent is
     * SOURCE_IS_ADEVICE; otherwise the existing entry's rules are read. Slot 0, the inner flag, is
     * then overwritten with 1.0 when timeline is non-null and 0.0 otherwise.
     */
    public static double[] getTunables (int parent, TimelineDisplay top, int which, TimelineDisplay timeline, ModuleDisplay module) {
        double[] defaults = null;
        // Width comes from the module when one is given and from timeline otherwise, so at least
        // one of the two must be non-null.
        double width = (module == null) ?
                RuleEngine.getTimelineLength(timeline) : RuleEngine.getModuleWidth(module);
           // Default slots: inner 0, start 0, delta equal to the computed width, one repetition,
           // fixed placement, end 220.0, coupling 0.
           defaults =    new double[] {0.0, 0.0, width, 1.0, 1.0, 220.0, 0.0};
        boolean set = (which >= top.getDesiredModule().size()) || (parent == RuleEngine.SOURCE_IS_ADEVICE);

        boolean isInner = set ?
                 false : RuleEngine.isInner     (top.getDesiredModule(), which);

        double[] tunables = set ?
                 defaults : isInner ?
                 RuleEngine.getModuleTunables (((TimelineDisplay)top.getDesiredModule().get(which)).getDesiredRule()) :
                 RuleEngine.getModuleTunables (((ModuleDisplay)  top.getDesiredModule().get(which)).getTunable());

       tunables[0] = (timeline == null) ? 0.0 : 1.0;

       return tunables;
    }

    /**
     * Rebuilds a module's placed-at rules from its tunables, clamped by its fixed bounds. Only
     * parms[0] == PLACEMENT_IS_FIXED does anything; other values leave the module untouched.
     */
    public static void   compute     (ModuleDisplay module, int[] parms) {
        switch (parms[0])
        {
            case PLACEMENT_IS_FIXED  :
                double[] bounds   = RuleEngine.getBounds(module);
                double[] tunables = RuleEngine.getModuleTunables (module.getTunable());
                double   width    = RuleEngine.getModuleWidth (module);

                // Slot index is the rule id minus 1, matching the layout of getModuleTunables.
                int      type     = (int) tunables[RuleEngine.RULE_ID_MODULE_PLACEMENT_TYPE - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE];

                // Start is raised to the minimum start and delta to the module width, while the
                // repetition count and end are cut to their maxima. A bound of -1.0 means no
                // bound.
                double   start    = (bounds[0] == -1.0) ? tunables[RuleEngine.RULE_ID_MODULE_START          - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE] : Math.max(bounds[0], tunables[RuleEngine.RULE_ID_MODULE_START - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE]);
                double   delta    = (width   == -1.0) ? tunables[RuleEngine.RULE_ID_MODULE_DELTA          - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE] : Math.max(width,    tunables[RuleEngine.RULE_ID_MODULE_DELTA - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE]);
                int      repeats  = (bounds[2] == -1.0) ? ((int) tunables[RuleEngine.RULE_ID_MODULE_REPETITIONS    - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE]) : ((int) Math.min(bounds[2], tunables[RuleEngine.RULE_ID_MODULE_REPETITIONS - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE]));
                double   end      = (bounds[3] == -1.0) ? tunables[RuleEngine.RULE_ID_MODULE_END            - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE] : Math.min(bounds[3], tunables[RuleEngine.RULE_ID_MODULE_END - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE]);

                // All old placed-at rules are dropped before new ones are added, so
                // getModuleLocations never sees stale indices beyond the new count. The tunables
                // were read beforehand and use other ids, so they are unaffected.
                boolean  done     = module.getTunable().size() == 0;
                for (int ii = 0; !done && (ii < module.getTunable().size());) {
                    RuleDisplay rule = (RuleDisplay) module.getTunable().get(ii);
                    if (rule.getId() == RULE_ID_MODULE_PLACED_AT) {
                        module.getTunable().remove(rule);
                    }
                    else {
                        ii++;
                        done = module.getTunable().size() <= ii;
                    }
                }
                // Packed placement fits as many repetitions as the span allows and ignores the
                // tuned count. Start 10, end 100 and delta 20 give (int)(90/20) = 4 placements, at
                // 10, 30, 50 and 70. The delta floor of 1.0 keeps the division finite.
                repeats = (type == RuleEngine.PLACEMENT_IS_PACKED) ? (int) ((end - start)/Math.max(delta, 1.0)) : repeats;
                for (int ii = 0; ii < repeats; ii++) {
                    // Slot 1 carries the repetition index, matching the {-1, ii, -1, -1} query in
                    // getModuleLocations, so indices run from 0 to repeats-1 with no gaps.
                    int[] index = new int[] {-1, ii, -1, -1};
                    Double when = new Double(start + ii*delta);

                    RuleDisplay rule = new RuleDisplay (RULE_ID_MODULE_PLACED_AT, index, when);
                    module.getTunable().add(rule);
                }
                break;
        }
    }

    /**
     * Same rebuild for a timeline, without bound clamping or width. It then recurses into every
     * child with the same parms, so the whole tree is recomputed with each parent's placements
     * rebuilt before its children's.
     */
    public static void   compute     (TimelineDisplay timeline, int[] parms) {
        switch (parms[0])
        {
            case PLACEMENT_IS_FIXED  :
                double[] tunables = RuleEngine.getModuleTunables (timeline.getDesiredRule());
                double   length   = RuleEngine.getTimelineLength (timeline);

                int      type     = (int) tunables[RuleEngine.RULE_ID_MODULE_PLACEMENT_TYPE - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE];

                double   start    = tunables[RuleEngine.RULE_ID_MODULE_START - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE];
                double   delta    = tunables[RuleEngine.RULE_ID_MODULE_DELTA - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE];
                int      repeats  = (int) tunables[RuleEngine.RULE_ID_MODULE_REPETITIONS    - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE];
                double   end      = tunables[RuleEngine.RULE_ID_MODULE_END  - RuleEngine.RULE_ID_MODULE_INNER_TIMELINE];

                boolean  done     = timeline.getDesiredRule().size() == 0;
                for (int ii = 0; !done && (ii < timeline.getDesiredRule().size());) {
                    RuleDisplay rule = (RuleDisplay) timeline.getDesiredRule().get(ii);
                    if (rule.getId() == RULE_ID_MODULE_PLACED_AT) {
                        timeline.getDesiredRule().remove(rule);
                    }
                    else {
                        ii++;
                        done = timeline.getDesiredRule().size() <= ii;
                    }
                }
                repeats = (type == RuleEngine.PLACEMENT_IS_PACKED) ? (int) ((end - start)/Math.max(delta, 1.0)) : repeats;
                for (int ii = 0; ii < repeats; ii++) {
                    int[] index = new int[] {-1, ii, -1, -1};

                    RuleDisplay rule = new RuleDisplay (RULE_ID_MODULE_PLACED_AT, index, new Double(start + ii*delta));
                    timeline.getDesiredRule().add(rule);
                }
                for (int ii = 0; ii < timeline.getDesiredModule().size(); ii++) {
                    boolean isInner = RuleEngine.isInner (timeline.getDesiredModule(), ii);

                    if (isInner) {
                        // Children's placements stay relative to their parent; getLocations adds
                        // the offsets level by level.
                        RuleEngine.compute ((TimelineDisplay) timeline.getDesiredModule().get(ii), parms);
                    }
                    else {
                        RuleEngine.compute ((ModuleDisplay)   timeline.getDesiredModule().get(ii), parms);
                    }
                }
                break;
        }
    }

    /**
     * Rounds a non-negative value to the nearest multiple of 1/15 by comparing the two
     * neighbouring grid points, with ties going up. For 1.03: 15*1.03 = 15.45, the candidates are
     * 1.0 and 16/15, the distances 0.03 and about 0.037, so the result is 1.0.
     */
    public static double convertTo15hz (double value) {
        double[] diffs = {value - (int) (15*value)/15.0, ((int) (15*value) + 1)/15.0 - value};
        return (diffs[0] < diffs[1]) ? ((int) (15*value))/15.0 : ((int) (15*value) + 1)/15.0;
    }

    /**
     * Same rounding as convertTo15hz, but returns the count of 1/15 steps: 2.0 gives 30 and 1.03
     * gives 15.
     */
    public static int    times15hz    (double value) {
        double[] diffs = {value - ((int) (15 * value))/15.0, (((int) (15 * value)) + 1)/15.0 - value};
        return (diffs[0] < diffs[1]) ? ((int) (15 * value)) : (((int) (15 * value)) + 1);
    }

    /**
     * Unwraps the rule's value; a null rule yields 0.
     */
    public static int    toInt (RuleDisplay obj) {
      return RuleEngine.toInt(obj == null ? obj : obj.getValue());
    }

    /**
     * Integers pass through and Doubles are truncated toward zero (2.9 gives 2, -2.9 gives -2);
     * null or any other type gives 0.
     */
    public static int    toInt (Object obj) {
        int result = 0;

        if (obj == null) {result = 0;}

      if (obj instanceof Integer) {
        result = ( (Integer)obj).intValue ();
      }
      else if (obj instanceof Double) {
        result = (int) ( (Double) obj).doubleValue ();
      }
      return result;
    }

    /**
     * Null gives the empty string; any other value must be a String, which is trimmed, or the cast
     * throws ClassCastException.
     */
    public static String toStr (Object obj) {
        String result;

        if (obj == null) {result = "";}
        else {
            result = (((String) obj).trim());
        }
        return result;
    }

    /**
     * A null rule gives the empty string; otherwise the rule's value is trimmed.
     */
    public static String toStr (RuleDisplay obj) {
      return RuleEngine.toStr(obj == null ? obj : obj.getValue());
    }

    /**
     * Integer and Double values are widened or unwrapped; null and any other type give 0.0.
     */
    public static double   toDbl (Object obj) {
        double result = 0.0;

        if (obj == null) {result = 0.0;}
        else if (obj instanceof Integer) {
            result = ((Integer) obj).intValue();
        }
        else if (obj instanceof Double) {
            result = ((Double) obj).doubleValue();
        }
        return result;
    }

    /**
     * A null rule gives 0.0, so callers can pass a getRule result straight in without a null
     * check.
     */
    public static double   toDbl (RuleDisplay obj) {
        return RuleEngine.toDbl(obj == null ? obj : obj.getValue());
    }
}
