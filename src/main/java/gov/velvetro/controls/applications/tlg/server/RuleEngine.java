package gov.velvetro.controls.applications.tlg.server;

import gov.velvetro.controls.applications.TimeLineGenerator.RuleDisplay;
import java.util.LinkedList;
import java.util.List;

/**
 *
 *  The RuleEngine class holds the rule computations for timelines and modules
 *
 */
   
public class RuleEngine {
    
    /**
     * pys[0] carries one of these; tunable uses it minus one as an array index, so desired,
     * computed and played must stay 1, 2 and 3. getModules and getRules treat any other value as
     * the actual view.
     */
    public static final int VIEW1_IS_DESIRED = 1;
    public static final int VIEW1_IS_COMPUTED = 2;
    public static final int VIEW1_IS_PLAYED = 3;
    
    public static final int VIEW2_IS_MODULE = 1; 
    public static final int VIEW2_IS_MACHINE = 2; 
    
    public static final int VIEW3_IS_ARROW = 1; 
    public static final int VIEW3_IS_TEXT = 2; 
    
    public static final int VIEW4_IS_EVENT = 1; 
    public static final int VIEW4_IS_ALL = 2; 
    
    public static final int VIEW5_IS_NONE = 1; 
    public static final int VIEW5_IS_FEEVENTS = 2; 
    
    public static final int VIEW6_IS_DEFAULT = 1; 
    public static final int VIEW6_IS_NTFON = 2; 
    public static final int VIEW6_IS_NTFOFF = 3; 
    
    public static final int VIEW7_IS_SMALL = 1; 
    public static final int VIEW7_IS_MEDIUM = 2; 
    public static final int VIEW7_IS_LARGE = 3; 
    
    /**
     * The array index is the event type number.
     */
    public static final String [] EVENT_TYPES = {
        "Pre-Pulse",          // 0
        "Booster I",          // 1
        "Booster II",         // 2
        "Main Injector",      // 3
        "Tevatron",           // 4
        "Tevatron Ramp",      // 5
        "Accumulator",        // 6
        "Debuncher",          // 7 
        "Recycler",           // 8
        "SwitchYard",         // 9
        "NuMi",               // 10
        "Mta",                // 11
        "Mta_PrePulse",       // 12
        };

    /**
     * Ids 1 to 7 are read in order as the tunable array and 10 to 13 as bounds, so these numbers
     * must keep their order and spacing.
     */
    public static final int RULE_ID_MODULE_INNER_TIMELINE = 1;       // Int       -- Module is an Inner Timeline
    public static final int RULE_ID_MODULE_START = 2;                // Dbl(15Hz) -- Start of Module repetitions (sec)
    public static final int RULE_ID_MODULE_DELTA = 3;                // Dbl(15Hz) -- Spacing between module repetitions (sec) 
    public static final int RULE_ID_MODULE_REPETITIONS = 4;          // Int       -- Number of times module is placed
    public static final int RULE_ID_MODULE_PLACEMENT_TYPE = 5;       // Int       -- Placement type for module (fixed, even, packed)
    public static final int RULE_ID_MODULE_END = 6;                  // Dbl(15Hz) -- End of module repetitions (sec)
    public static final int RULE_ID_MODULE_COUPLING = 7;             // Int       -- Coupling index for coupled modules
    public static final int RULE_ID_MODULE_REFERENCE_ID = 8;         // Int       -- Module is place holder for module with given id
    public static final int RULE_ID_MODULE_ACTIVITY = 9;             // Int       -- Module is active flag                 
    public static final int RULE_ID_MODULE_START_MIN = 10;           // Dbl(15Hz) -- Minimum start time for module (sec) 
    public static final int RULE_ID_MODULE_DELTA_MIN = 11;           // Dbl(15Hz) -- Minimum spacing for module (sec) 
    public static final int RULE_ID_MODULE_REPETITIONS_MAX = 12;     // Int       -- Maximum number of repetitions for module
    public static final int RULE_ID_MODULE_END_MAX = 13;             // Dbl(15Hz) -- Maximum end time for module (sec)
    public static final int RULE_ID_MODULE_SHIFT = 14;               // Int       -- Shifting ticks for module (15 hz ticks) 
    public static final int RULE_ID_MODULE_NTF = 15;                 // Int       -- Module allows NTf prioritization 
    public static final int RULE_ID_MODULE_ELEMENT_START = 16;       // Int       -- Start of module element (15 hz ticks)
    public static final int RULE_ID_MODULE_ELEMENT_REPETITIONS = 17; // Int       -- Number of repetitions of module element
    public static final int RULE_ID_MODULE_ELEMENT_SHIFT = 18;       // Int       -- Shift of module element (15 hz ticks)
    public static final int RULE_ID_MODULE_ELEMENT_HOLDOFF = 19;     // Dbl(15Hz) -- Holdoff time for module element (sec)
    public static final int RULE_ID_MODULE_ELEMENT_EVENT = 20;       // Int       -- Tunable event associated with module element
    public static final int RULE_ID_MODULE_ELEMENT_STATE = 21;       // Int       -- Tunable state associated with module element
    public static final int RULE_ID_MODULE_IS_SELECTED = 22;         // Int       -- Module is selected for trailer hitching
    public static final int RULE_ID_MODULE_UN_SELECTABLE = 23;       // Int       -- Module is un-selectable for trailer hitching

    public static final int RULE_ID_NAME = 128;                      // String    -- Name of timeline or module 
    public static final int RULE_ID_IDENTITY = 129;                  // Int       -- Id of timeline or module 
    public static final int RULE_ID_MODULE_PLACED_AT = 130;          // Dbl(15Hz) -- Location of module repetition (sec) 

    public static final int RULE_ID_TIMELINE_START = 256;            // Dbl(15Hz) -- Starting time of timeline (sec)
    public static final int RULE_ID_TIMELINE_LENGTH = 257;           // Dbl(15Hz) -- Length of timeline (sec)

    /**
     * Each row is id, display name and precision multiplier; getRuleName and getRuleMult look rows
     * up by id.
     */
    public static final Object[] [] RULE_NAMES = {
        { new Integer(RULE_ID_MODULE_INNER_TIMELINE),       "Module is an Inner Timeline",                       new Double(1)  },
        { new Integer(RULE_ID_MODULE_START),                "Start of Module repetitions (sec)",                 new Double(15) },
        { new Integer(RULE_ID_MODULE_DELTA),                "Spacing between module repetitions (sec) ",         new Double(15) },
        { new Integer(RULE_ID_MODULE_REPETITIONS),          "Number of times module is placed",                  new Double(1)  },
        { new Integer(RULE_ID_MODULE_PLACEMENT_TYPE),       "Placement type for module (fixed, even, packed)",   new Double(1)  },
        { new Integer(RULE_ID_MODULE_END),                  "End of module repetitions (sec)",                   new Double(15) },
        { new Integer(RULE_ID_MODULE_COUPLING),             "Coupling index for coupled modules",                new Double(1)  },
        { new Integer(RULE_ID_MODULE_REFERENCE_ID),         "Module is placeholder for module with given id",    new Double(1)  },
        { new Integer(RULE_ID_MODULE_ACTIVITY),             "Module is active flag",                             new Double(1)  },
        { new Integer(RULE_ID_MODULE_START_MIN),            "Minimum start time for module (sec) ",              new Double(15) },
        { new Integer(RULE_ID_MODULE_DELTA_MIN),            "Minimum spacing for module (sec) ",                 new Double(15) },
        { new Integer(RULE_ID_MODULE_REPETITIONS_MAX),      "Maximum number of repetitions for module",          new Double(1)  },
        { new Integer(RULE_ID_MODULE_END_MAX),              "Maximum end time for module (sec)",                 new Double(15) },
        { new Integer(RULE_ID_MODULE_SHIFT),                "Shifting ticks for module (15 hz ticks) ",          new Double(1)  },
        { new Integer(RULE_ID_MODULE_NTF),                  "Module allows NTf prioritization ",                 new Double(1)  },
        { new Integer(RULE_ID_MODULE_ELEMENT_START),        "Start of module element (15 hz ticks)",             new Double(1)  },
        { new Integer(RULE_ID_MODULE_ELEMENT_REPETITIONS),  "Number of repetitions of module element",           new Double(1)  },
        { new Integer(RULE_ID_MODULE_ELEMENT_SHIFT),        "Shift of module element (15 hz ticks)",             new Double(1)  },
        { new Integer(RULE_ID_MODULE_ELEMENT_HOLDOFF),      "Holdoff time for module element (sec)",             new Double(15) },
        { new Integer(RULE_ID_MODULE_ELEMENT_EVENT),        "Tunable event associated with module element",       new Double(1)  },
        { new Integer(RULE_ID_MODULE_ELEMENT_STATE),        "Tunable state associated with module element",       new Double(1)  },
        { new Integer(RULE_ID_MODULE_IS_SELECTED),          "Module is selected for trailer hitching",           new Double(1)  },
        { new Integer(RULE_ID_MODULE_UN_SELECTABLE),        "Module is un-selectable for trailer hitching",      new Double(1)  },
        
        { new Integer(RULE_ID_NAME),                        "Name of timeline or module",                        new Double(1)  },
        { new Integer(RULE_ID_IDENTITY),                    "Id of timeline or module",                          new Double(1)  },
        { new Integer(RULE_ID_MODULE_PLACED_AT),            "Location of module repetition (sec)",               new Double(15) },
                                                            
        { new Integer(RULE_ID_TIMELINE_START),              "Starting time of timeline (sec)",                   new Double(15) },
        { new Integer(RULE_ID_TIMELINE_LENGTH),             "Length of timeline (sec)",                          new Double(15) }
     };

    /**
     * compute tests packed as the literal 3, so this value must stay 3.
     */
    public static final int PLACEMENT_IS_FIXED = 1;
    public static final int PLACEMENT_IS_EVEN = 2;
    public static final int PLACEMENT_IS_PACKED = 3;
    
    public static final int SOURCE_IS_NOTDEFINED = 0;
    public static final int SOURCE_IS_FIXED = 1;
    public static final int SOURCE_IS_TUNABLE = 2;
    public static final int SOURCE_IS_ADEVICE = 3;


    /**
       getRule:  Find the rule in the list of rules with the given rule id.
    */
    public static RuleDisplay getRule(int ruleid, List<RuleDisplay> rules) {
        // The first match wins; null means absent, so callers reading the value of a required rule
        // throw when it is missing.
        for(RuleDisplay rule:rules) {
            if(ruleid == rule.getId())
                return rule;
        }
        return null;
    }

    /**
       getRule:  Find the rule in the list of rules with the given rule id.  See if the 
                 parameter list matches a subset of the rules list as well.
    */
    public static RuleDisplay getRule(int ruleid, int[] params, List<RuleDisplay> rules) {
        for(RuleDisplay rule:rules) {
            int id = rule.getId();
            int[] ps = rule.getParameters();
            boolean match = (id == ruleid);
            // A -1 in params is a wildcard. Only the first params.length parameters are compared,
            // and a rule with fewer parameters than that throws ArrayIndexOutOfBoundsException.
            // The first matching rule wins.
            for(int i = 0; match && i<params.length; i++)
                match = match && ((params[i] == -1) || (params[i] == ps[i]));
            if(match)
                return rule;
        }
        return null;
    }

    /**
       getModuleLocations:  Find all the rules with the given rule id for placement for this module.
    */
    public static double[] getModuleLocations(List<RuleDisplay> rules) {
        try {
            double [] locs = new double[1<<16];
            int idx = 0;
            boolean done = false;
            for(int i = 0; !done && i < locs.length; i++) {
                // The pattern matches any rule whose second parameter equals i. The scan stops at
                // the first missing index, so a gap drops every later placement. At most 65536
                // placements are read.
                RuleDisplay rule = RuleEngine.getRule(RuleEngine.RULE_ID_MODULE_PLACED_AT, new int[] {-1, i, -1, -1}, rules);
                done = (rule == null);
                // When no rule is found the slot and idx are left as they are, so a null rule is
                // never dereferenced.
                locs[idx] = done ? locs[idx] : toDbl(rule.getValue());
                idx = done ? idx : idx + 1;
            }
            double [] locations = new double [idx];
            System.arraycopy(locs, 0, locations, 0, idx);
            return locations;
        }
        catch(Exception e) {
            // Malformed rules yield no locations
        }
        return new double[0];
    }

    /**
       getLocations:  Find the placements of the module at the given index.
    */
    public static double[] getLocations(TimelineDisplay timeline, int [] pys, int idx) {
        List<ModuleDisplay> mdls = getModules(timeline, pys);
        return getModuleLocations(isInner(mdls, idx) ? getRules(mdls.get(idx).getInner(), pys) : mdls.get(idx).getTunable());
    }


    /**
       getLocations:  Find all of the rules with the given rule id for placement for this module.
    */
    public static double[][] getLocations(TimelineDisplay timeline, int [] pys) {
        double [][] locs = new double[1<<16] [];
        int idx = 0;
        List<ModuleDisplay> mdls = getModules(timeline, pys);
        // Find the placements of this timeline itself
        double [] pmods = getModuleLocations(getRules(timeline, pys));
        
        for(int i = 0; i < mdls.size(); i++) {
            // For each module, is this module an inner timeline?
            if(isInner(mdls, i)) {
                // This is an inner timeline layer 
                double [][] inner = getLocations(mdls.get(i).getInner(), pys);
                // Inner entries already carry the inner timeline's own placement shifts and are
                // appended as they are.
                for(int k = 0; k < inner.length; k++, idx++)
                    locs[idx] = inner[k];
            }
            else {
                // This is a real module of the 0th layer timeline
                ModuleDisplay module = mdls.get(i);
                int id = toInt(RuleEngine.getRule(RuleEngine.RULE_ID_IDENTITY, module.getFixed()));
                double [] mloc = getModuleLocations(module.getTunable());
                // For each repetition of this module, set [id / rep / time of placement]
                for(int k = 0; k < mloc.length; k++, idx++)
                    locs[idx] = new double[] {id, k+1, mloc[k]};
            }
        }

        // Each module entry is repeated once for every placement of this timeline and shifted by
        // that placement's time. Example: timeline placements {0, 2} and module 5 placed at {0.5,
        // 1.0} give {5,1,0.5}, {5,2,1.0}, {5,1,2.5}, {5,2,3.0}. A timeline with no placements
        // yields an empty result.
        double [][] layers = new double[pmods.length * idx][];
        for(int l = 0, ll = 0; l < pmods.length; l++)
            for(int i = 0; i < idx; i++, ll++) {
                double f = pmods[l];
                double lid = locs[i][0];
                double mid = locs[i][1];
                double tim = locs[i][2];
                layers[ll] = new double[] {lid, mid, tim + f};
            }
        return layers;
    }

    /**
       getModuleTimes:  Find all the rules with the given rule id for each element for this module.
    */
    public static double[] getModuleTimes(List<ElementDisplay> elements) {
        try {
            double [] startTimes = new double[elements.size()];
            int idx = 0;

            for(ElementDisplay element:elements) {
                List<RuleDisplay> rules = element.getRule();
                // Every element must carry a start rule, in 15 Hz ticks; one missing rule makes
                // the whole module return an empty array.
                RuleDisplay trule = RuleEngine.getRule(RuleEngine.RULE_ID_MODULE_ELEMENT_START, rules);
                startTimes[idx++] = toDbl(trule.getValue());
            }
            return startTimes;
        }
        catch(Exception e) {
            // Malformed rules yield no times
        }
        return new double[0];
    }

    /**
       getTimes:  Find all the rules with the given rule id for each element of each module.
    */
    public static double[] getTimes(TimelineDisplay timeline, int [] pys) {
        double [] times = new double[1<<16];
        int idx = 0;
        List<ModuleDisplay> mdls = getModules(timeline, pys);
        for(int i = 0; i < mdls.size(); i++) {
            // For each module, is this module an inner timeline?
            if(isInner(mdls, i)) {
                // This is an inner timeline layer 
                double [] mloc = getModuleLocations(RuleEngine.getRules(mdls.get(i).getInner(), pys));
                double [] inner = getTimes(mdls.get(i).getInner(), pys);
                for(int l = 0; l < mloc.length; l++)
                    for(int t = 0; t < inner.length; t++)
                        times[idx++] = (times15hz(mloc[l]) + inner[t]);
            }
            else {
                // This is a real module of the 0th layer timeline
                // For each repetition of this module, get times for this module
                double [] mloc = getModuleLocations(mdls.get(i).getTunable());
                // Results are in 15 Hz ticks: the placement in seconds is rounded to the nearest
                // tick and the element start ticks are added, e.g. a placement at 1.0 s and
                // element start 3 give 18. Output runs placement by placement, elements in order
                // within each.
                double [] mtim = getModuleTimes(mdls.get(i).getElement());
                for(int l = 0; l < mloc.length; l++)
                    for(int t = 0; t < mtim.length; t++)
                        times[idx++] = (times15hz(mloc[l]) + mtim[t]);
            }
        }

        double [] tt = new double [idx];
        System.arraycopy(times, 0, tt, 0, idx);
        return tt;
    }


    /**
       remove:  Remove all rules with the given rules id from the given list of rules.
    */
    public static void remove(int ruleid, List<RuleDisplay> rules) {
        try {
            List<RuleDisplay> nrules = new LinkedList<RuleDisplay>();
            for(RuleDisplay rule:rules) {
                // match is true for rules to keep. Rebuilding in place keeps the caller's list
                // object and the order of the kept rules.
                boolean match = (rule.getId() != ruleid);
                if(match)
                    nrules.add(rule);
            }
            rules.clear();
            for(RuleDisplay rule:nrules)
                rules.add(rule);
        }
        catch(Exception e) {
        }
    }

    /**
       getModuleElements:  Flatten the ElementDisplay list into six values per element as follows:

                           [i][0]:  event - Type
                           [i][1]:  event - Value
                           [i][2]:  state - Type
                           [i][3]:  state - Value
                           [i][4]:  holdoff - seconds
                           [i][5]:  repetitions - count

     */
    public static double[] getModuleElements(List<ElementDisplay> elements) {
        try {
            // The result is flat: element i occupies indices 6*i to 6*i+5. Any element missing its
            // repetitions or holdoff rule makes the whole result empty.
            double [] elems = new double[6 * elements.size()];
            int idx = 0;
            for(ElementDisplay element:elements) {
                EventDisplay  event  = element.getEvent();
                StateDisplay  state  = element.getState();
                List<RuleDisplay> rules = element.getRule();
                RuleDisplay rrule = RuleEngine.getRule(RuleEngine.RULE_ID_MODULE_ELEMENT_REPETITIONS, rules);
                RuleDisplay trule = RuleEngine.getRule(RuleEngine.RULE_ID_MODULE_ELEMENT_HOLDOFF, rules);
                
                double repetitions = toDbl(rrule.getValue());
                double holdoff     = toDbl(trule.getValue());
                elems[6 * idx + 0] = event.getType();
                elems[6 * idx + 1] = event.getValue();
                elems[6 * idx + 2] = state.getType();
                elems[6 * idx + 3] = state.getValue();
                elems[6 * idx + 4] = holdoff;
                elems[6 * idx + 5] = repetitions;
                idx++;
            }
            return elems;
        }
        catch(Exception e) {
        }
        return new double[0];
    }

    /**
       getModuleParameters:  Collect the rules of each element of the ElementDisplay list.
                           Each rule has five values as follows:

                           [i][5 * r + 0]:      rule id
                           [i][5 * r + 1..4]:   rule parameters

     */
    public static int[][] getModuleParameters(List<ElementDisplay> elements) {
        try {
            int [][] params = new int[elements.size()] [];
            int idx = 0;
            for(ElementDisplay element:elements) {
                List<RuleDisplay> rules = element.getRule();
                // Every rule must have at least four parameters; a shorter one throws and the
                // method returns an empty array.
                params[idx] = new int [5 * rules.size()];
                
                int ddx = 0;
                for(RuleDisplay rule:rules) {
                    params[idx][5 * ddx + 0] = rule.getId();
                    for(int p = 0; p < 4; p++)
                        params[idx][5 * ddx + p + 1] = rule.getParameters() [p];
                    ddx++;
                }
                idx++;
            }
            return params;
        }
        catch(Exception e) {
        }
        return new int[0] [];
    }

    /**
       getElements:  Find all the rules with the given rule id for each element of each module.
    */
    public static double[] getElements(TimelineDisplay timeline, int [] pys) {
        double [] times = new double[1<<16];
        int idx = 0;
        List<ModuleDisplay> mdls = getModules(timeline, pys);
        for(int i = 0; i < mdls.size(); i++) {
            // For each module, is this module an inner timeline?
            if(isInner(mdls, i)) {
                // This is an inner timeline layer 
                double [] mloc = getModuleLocations(RuleEngine.getRules(mdls.get(i).getInner(), pys));
                double [] inner = getElements(mdls.get(i).getInner(), pys);
                for(int l = 0; l < mloc.length; l++)
                    for(int t = 0; t < inner.length; t++)
                        times[idx++] = inner[t];
            }
            else {
                // This is a real module of the 0th layer timeline
                // For each repetition of this module, get elements for this module
                double [] mloc = getModuleLocations(mdls.get(i).getTunable());
                // Six values per element are emitted in the same placement and element order as
                // getTimes, so entry n of getTimes matches values 6n to 6n+5 here, provided both
                // element reads succeed for every module.
                double [] mtim = getModuleElements(mdls.get(i).getElement());
                for(int l = 0; l < mloc.length; l++)
                    for(int t = 0; t < mtim.length; t++)
                        times[idx++] = mtim[t];
            }
        }

        double [] tt = new double [idx];
        System.arraycopy(times, 0, tt, 0, idx);
        return tt;
    }

    /**
       getModuleTunables:  Populate the arrays of tunable rules from a list of RuleDisplay items.

                           Tunables:

                           [0]: Inner timeline flag
                           [1]: Start         -- Sec
                           [2]: Delta         -- Sec
                           [3]: Repetition    -- n
                           [4]: Placement     -- 1(Fixed), 2(Even), 3(Packed)
                           [5]: End           -- Sec
                           [6]: Coupling Id   -- n

     */
    public static double[] getModuleTunables(List<RuleDisplay> rules) {
        try {
            double [] params = new double[7];
            // Tunable index i is read from rule id i+1, so ids 1 to 7 must stay consecutive in
            // this order. If any of the seven is missing the result is empty, so callers indexing
            // into it must check the length.
            for(int i = 0; i < 7; i++) 
                params[i] = toDbl(RuleEngine.getRule(1 + i, rules).getValue());
            return params;
        }
        catch(Exception e) {
        }
        return new double[0];
    }

    public static String getRuleName(int rule) {
        String name = "Unknown";   
        for(int j = 0; j < RULE_NAMES.length; j++)
            name = (rule  == ((Integer) RULE_NAMES[j][0]).intValue()) ? (String) RULE_NAMES[j][1] : name;
        return name;
    }

    /**
       getRuleMult:   Get the rule precision multiplier.
    */
    public static double getRuleMult(int rule) {
        double mult = 1;
        for(int j = 0; j < RULE_NAMES.length; j++)
            mult = (rule  == ((Integer) RULE_NAMES[j][0]).intValue()) ? (Double) RULE_NAMES[j][2] : mult;
        return mult;
    }

    public static double[] getBounds(ModuleDisplay mdl) {
        double [] bounds = new double[4];
        for(int j = 0; j < bounds.length; j++) {
            // Rule ids 10 to 13 give minimum start, minimum spacing, maximum repetitions and
            // maximum end in that order. -1 marks an absent bound, so a stored -1 reads the same
            // as no bound.
            RuleDisplay rd = RuleEngine.getRule(10+j, mdl.getFixed());
            bounds[j] = (rd == null) ? -1 : toDbl(rd.getValue());
        }
        return bounds;
    }

    /**
       getTimelineLength:  get the length of the timeline
    */
    public static double getTimelineLength(TimelineDisplay timeline) {
        // Use the desired length, falling back to the computed length
        RuleDisplay [] rules = new RuleDisplay [] {
            getRule(RuleEngine.RULE_ID_TIMELINE_LENGTH, timeline.getDesiredRule()),
            getRule(RuleEngine.RULE_ID_TIMELINE_LENGTH, timeline.getComputedRule())
            };
        double length = RuleEngine.toDbl(rules[0]);
        // The desired length wins; the computed length is used only when the desired one is 0 or
        // missing.
        length = (length == 0) && (rules[1] != null) ? RuleEngine.toDbl(rules[1]) : length;
        return length;
    }


    /**
       getTimelineLength:  get the length of the timeline
    */
    public static double getTimelineLength(TimelineDisplay timeline, int [] pys) {
        // Select view of Active, Desired or Computed timeline
        RuleDisplay rule = getRule(RuleEngine.RULE_ID_TIMELINE_LENGTH, 
                                   (pys[0] == RuleEngine.VIEW1_IS_DESIRED)  ? timeline.getDesiredRule() :
                                   (pys[0] == RuleEngine.VIEW1_IS_COMPUTED) ? timeline.getComputedRule() :
                                                                              timeline.getActualRule() );
        return (RuleEngine.toDbl(rule));
    }

    /**
       getModuleWidth:  Get the width of a module.
    */
    public static double getModuleWidth(ModuleDisplay module) {
        // A zeroed table means only each element's own holdoff counts toward the width.
        double [] losrep = new double [256];
        return getModuleWidth(module, losrep);
    }


    /**
       getModuleWidth:  Get the width of a module.
    */
    public static double getModuleWidth(ModuleDisplay module, double [] losrep) {
        // Get the module delta
        double width1 = toDbl(RuleEngine.getRule(RuleEngine.RULE_ID_MODULE_DELTA_MIN, module.getFixed()).getValue());
        double width2 = width1;
        double [] times = getModuleTimes(module.getElement());
        double [] elems = getModuleElements(module.getElement());
        // The width is the larger of the minimum spacing and the latest end of any element.
        for(int j = 0; j < times.length; j++) {
            // losrep is indexed by the element's event value, which must lie inside that array (0
            // to 255 for the default table). The larger of holdoff and per-event loss is used.
            double loss = Math.max(elems[6 * j + 4], losrep[(int)elems[6 * j + 1]]);
            double repet = elems[6 * j + 5];
            // Element start ticks become seconds by dividing by 15. Example: holdoff 0.2 s, 3
            // repetitions and start 15 ticks give 0.2 * 3 + 1.0 = 1.6 s.
            width2 = Math.max(width2, loss * repet + times[j] / 15);
        } 
        return Math.max(width1, width2);
    }

    public static boolean isTrailerHitched(ModuleDisplay module) {
        RuleDisplay trhd = getRule(RULE_ID_MODULE_IS_SELECTED, module.getTunable());
        // A module with no selection rule counts as selected; the un-selectable flag overrides
        // selection.
        double ihitched = trhd == null ? 1 : toDbl(trhd.getValue());
        boolean hitched = isUnHitchable(module) ? false : (ihitched != 0);
        return hitched;
    }

    public static boolean isUnHitchable(ModuleDisplay module) {
        RuleDisplay unhrd = getRule(RULE_ID_MODULE_UN_SELECTABLE, module.getFixed());
        double iunhid = unhrd == null ? 0 : toDbl(unhrd.getValue());
        return iunhid != 0;
    }

    public static int isNtfOn(ModuleDisplay module) {
        RuleDisplay ntfrd = getRule(RULE_ID_MODULE_NTF, module.getFixed());
        double ntfid = ntfrd == null ? 0 : toDbl(ntfrd.getValue());
        // Fractional values are truncated; a missing rule gives 0.
        return (int) ntfid;
    }

    public static double getTotalTime(ModuleDisplay module) {
        double [] mloc = RuleEngine.getModuleLocations(module.getTunable());
        double width = getModuleWidth(module);
        int last = mloc.length;
        // Total time is the placement with the highest repetition index plus the module width;
        // with no placements it is the width alone.
        return (last == 0 ? 0 : mloc[last-1]) + width;
    }

    public static double getTotalTime(TimelineDisplay timeline) {
        double[] mloc = RuleEngine.getModuleLocations(timeline.getDesiredRule());
        double width = getTimelineLength(timeline);
        int last = mloc.length;
        // Uses the desired placements and length, the length falling back to the computed one when
        // the desired is 0.
        return (last == 0 ? 0 : mloc[last-1]) + width;
    }

    public static boolean isInner(List<ModuleDisplay> mdls, int pylevel) {
        return mdls.get(pylevel).isInner();
    }

    public static double[] getTunables(int load, TimelineDisplay mod, int shift, TimelineDisplay trailer, ModuleDisplay current) {
        double length = current == null ? RuleEngine.getTimelineLength(trailer) : RuleEngine.getModuleWidth(current);
        // Defaults in tunable order: inner flag 0, start 0, spacing equal to the module width or
        // trailer length, one repetition, fixed placement, end 220, coupling 0. Either current or
        // trailer must be non-null.
        double [] deftun = new double [] { 0, 0, length, 1, 1, 220, 0 };
        // Load 3, or a shift past the last desired module, selects the defaults.
        boolean suppressInitialTunables = (shift >= mod.getDesiredModule().size() || (load == 3));
        boolean trailerPresent = suppressInitialTunables ? false : isInner(mod.getDesiredModule(), shift);
        double [] rc = suppressInitialTunables ? deftun : (trailerPresent ? getModuleTunables(mod.getDesiredModule().get(shift).getInner().getDesiredRule()) :
                                                                            getModuleTunables(mod.getDesiredModule().get(shift).getTunable() ) );
        // The inner flag is replaced by whether a trailer was passed, whatever the source. rc must
        // have all seven entries, which getModuleTunables gives only when every tunable rule is
        // present.
        rc[0] = trailer == null ? 0 : 1;
        return rc;
    }

    public static void compute(ModuleDisplay current, int [] pys) {
        switch(pys[0]) {
            case RuleEngine.VIEW1_IS_DESIRED:
                 // Only the desired view is recomputed; the computed and actual views are left
                 // untouched.
                 double [] bounds = getBounds(current);
                 double [] tuns = getModuleTunables(current.getTunable());
                 double delta = getModuleWidth(current);
                 int placement = (int) tuns[4];
                 // Start is raised to the minimum start, spacing to at least the module width,
                 // repetitions capped at the maximum and end capped at the maximum end, each only
                 // where that bound exists.
                 double start =  bounds[0] == -1 ? tuns[1] : Math.max(bounds[0], tuns[1]);
                 double deltaloss = delta == -1 ? tuns[2] : Math.max(delta, tuns[2]);
                 int repetitions =  bounds[2] == -1 ? (int) tuns[3] : (int) Math.min(bounds[2], tuns[3]);
                 double length = bounds[3] == -1 ? tuns[5] : Math.min(bounds[3], tuns[5]);
                 
                 // Delete all computed placements from this module, stay for loop until all are removed.
                 boolean done = current.getTunable().isEmpty();
                 // Remove a placement without advancing r, because removal shifts the next rule
                 // down into slot r; r advances only past rules that stay. The loop ends once r
                 // reaches the list size.
                 for(int r = 0; !done; done = current.getTunable().size() <= r) {
                     RuleDisplay rule = current.getTunable().get(r);
                     if(rule.getId() == RuleEngine.RULE_ID_MODULE_PLACED_AT) // Computed/Placed IDs
                         current.getTunable().remove(rule);
                     else
                         r++;
                 }
                 // For packed placement the count is how many spacings fit between start and end,
                 // e.g. start 0.5, end 5.0, spacing 1.2 give (int)(4.5 / 1.2) = 3. Dividing by at
                 // least 1.0 keeps a zero spacing from producing a count near Integer.MAX_VALUE.
                 repetitions = (placement == 3) ? (int) ((length - start) / Math.max(deltaloss, 1.0)) : repetitions;
                 for(int r = 0; r < repetitions; r++) {
                     // Parameter 1 carries the repetition index r, which is what
                     // getModuleLocations matches on, so placements must be numbered 0, 1, 2 and
                     // so on without gaps.
                     RuleDisplay pa = new RuleDisplay(RuleEngine.RULE_ID_MODULE_PLACED_AT, new int [] {-1, r, -1, -1}, new Double(start + (deltaloss * r) ) );
                     current.getTunable().add(pa);
                 }
                 break;
            default:
                 break;
        }
    }

    public static void compute(TimelineDisplay current, int [] pys) {
        switch(pys[0]) {
            case RuleEngine.VIEW1_IS_DESIRED:
                 double [] tuns = getModuleTunables(current.getDesiredRule());
                 getTimelineLength(current);
                 int placement = (int) tuns[4];
                 int repetitions = (int) tuns[3];

                 // Delete all computed placements from this module, stay for loop until all are removed.
                 boolean done = current.getDesiredRule().isEmpty();
                 // Same removal loop as for modules: r advances only when the rule at r is kept.
                 for(int r = 0; !done; done = current.getDesiredRule().size() <= r) {
                     RuleDisplay rule = current.getDesiredRule().get(r);
                     if(rule.getId() == RuleEngine.RULE_ID_MODULE_PLACED_AT) // Computed/Placed IDs
                         current.getDesiredRule().remove(rule);
                     else                    // Advance rule counter only if we didn't remove a rule.
                         r++;
                 }

                 // Same packed count as for modules, from end tuns[5], start tuns[1] and spacing
                 // tuns[2], with no bounds applied.
                 repetitions = (placement == 3) ? (int) ((tuns[5] - tuns[1]) / Math.max(tuns[2], 1.0)) : repetitions;

                 for(int r = 0; r < repetitions; r++) {
                     RuleDisplay pa = new RuleDisplay(RuleEngine.RULE_ID_MODULE_PLACED_AT, new int [] {-1, r, -1, -1}, new Double(tuns[1] + (tuns[2] * r) ) );
                     current.getDesiredRule().add(pa);
                 }
                 for(int t = 0; t < current.getDesiredModule().size(); t++) {
                     if(isInner(current.getDesiredModule(), t))
                          compute(current.getDesiredModule().get(t).getInner(), pys);
                     else
                          compute(current.getDesiredModule().get(t), pys);
                 }
                 break;

            default:
                 break;
        }
    }
  
    public static double convertTo15hz(double d) {
        int ldd = (int) (15 * (d));
        double ld = ldd / 15.0;
        double hd = (ldd + 1) / 15.0;
        double [] distance = {d - ld, hd - d};
        // For non-negative d this rounds to the nearest multiple of 1/15 s, ties going up, e.g.
        // 0.45 is 6.75 ticks and becomes 7/15 = 0.4667.
        return distance[0] < distance[1] ? ld : hd;        
    }
  
    public static int times15hz(double d) {
        int ldd = (int) (15 * (d));
        double ld = ldd / 15.0;
        int hdd = ldd + 1;
        double hd = (ldd + 1) / 15.0;
        double [] distance = {d - ld, hd - d};
        // Returns the tick count for the same rounding, e.g. 0.45 gives 7.
        return distance[0] < distance[1] ? ldd : hdd;        
    }


    public static int toInt(RuleDisplay rd) {
        // The value is cast to Double, so a rule read through here must hold a Double; an Integer
        // value throws ClassCastException. A missing rule gives 0.
        return toInt(rd == null ? (Object) rd : (Double) rd.getValue());
    }
    
    public static int toInt(Object o) {
        int ival = 0;
        ival = o == null                ? 0            : ival;
        ival = o instanceof Integer     ? (Integer) o    : ival;
        // Doubles are truncated toward zero; null and other types give 0.
        ival = o instanceof Double      ? (int) ((Double) o).doubleValue()  : ival;
        return ival;
    }    
    
    public static String toStr(Object o) {
        // The value must be a String; it is trimmed, and null gives an empty string.
        return o == null ? "" : ((String) o).trim();
    }
    
    public static String toStr(RuleDisplay rd) {
        return toStr(rd == null ? (Object) rd : rd.getValue());
    }
    
    public static double toDbl(Object o) {
        double dval = 0.0;
        dval = o == null            ? 0.0            : dval;
        dval = o instanceof Integer ? ((Integer)o).intValue() : dval;
        // Null and types other than Integer and Double give 0.0.
        dval = o instanceof Double  ? ((Double)o).doubleValue() : dval;
        return dval;
    }
    
    public static double toDbl(RuleDisplay rd) {
        // The value is cast to Double, so the rule must hold a Double; a missing rule gives 0.0.
        return toDbl(rd == null ? (Object) rd : (Double) rd.getValue());
    }

    public static List<ModuleDisplay> getModules(TimelineDisplay instance, int [] pys) {
        // Any view value other than desired or computed selects the actual lists.
        List<ModuleDisplay> modules =     pys[0] == RuleEngine.VIEW1_IS_DESIRED ?  // Desired Timeline
                                     instance.getDesiredModule()             :
                                     pys[0] == RuleEngine.VIEW1_IS_COMPUTED ?  // Computed Timeline
                                     instance.getComputedModule()            :
                                     instance.getActualModule();               // Active Timeline
        return modules;
    }
    
    public static List<RuleDisplay> getRules(TimelineDisplay instance, int [] pys) {
        List<RuleDisplay> activerules =  pys[0] == RuleEngine.VIEW1_IS_DESIRED ?  // Desired Timeline
                                     instance.getDesiredRule()             :
                                     pys[0] == RuleEngine.VIEW1_IS_COMPUTED ?  // Computed Timeline
                                     instance.getComputedRule()            :
                                     instance.getActualRule();               // Active Timeline
        return activerules;
    }

    public static String display15hz(double time, int add) { 
        // limit counts the integer digits plus the decimal point (2 below 10, 3 below 100, 4 below
        // 1000, 6 otherwise), and add is the number of decimals kept. The string is cut, not
        // rounded: 1.2345 becomes 1.2666... and shows as 1.266 with add 3.
        int limit = (time < 10 ? 2 : (time < 100 ? 3 : (time < 1000 ? 4 : 6))) + add;
        String ds = "" + RuleEngine.convertTo15hz(time);
        return ds.substring(0, Math.min(limit, ds.length()));
    }

    public static String [] tunable(TimelineDisplay instance, int i, int [] pys) {
        // pys[0] must be 1, 2 or 3; it indexes desired, computed and actual in that order, and
        // module i must exist in that view with all tunables present.
        int  ndx = pys[0] - 1;
        boolean  des = (pys[0] == RuleEngine.VIEW1_IS_DESIRED);

        // The array's runtime type is LinkedList[], so every view's module list must be a
        // LinkedList; any other List implementation stored here throws ArrayStoreException.
        List<ModuleDisplay> [] modl = (List<ModuleDisplay> []) new LinkedList<?> [3];
        modl[0] = instance.getDesiredModule();
        modl[1] = instance.getComputedModule();
        modl[2] = instance.getActualModule();
        ModuleDisplay [] adm = new ModuleDisplay [modl.length];
        double [][]   atv = new double [modl.length] [];
        double [] tdur = new double [modl.length];

        for(int j = 0; j < modl.length; j++) {
            // Get the module, its tunables and its total time for each view
            adm[j] = modl[j] != null && (modl[j].size() > i) ? modl[j].get(i) : null;
            atv[j] = adm[j] != null ? RuleEngine.getModuleTunables(adm[j].getTunable()) : null;
            tdur[j] = adm[j] != null ? RuleEngine.getTotalTime(adm[j]) : 0;
        }  

        String [] placement = new String [] {"Fixed", "Even", "Pack"}; 
        boolean fixed = atv[ndx][4] == RuleEngine.PLACEMENT_IS_FIXED; 
        boolean packed = atv[ndx][4] == RuleEngine.PLACEMENT_IS_PACKED; 
        boolean autofit = (fixed && (atv[ndx][3] == 0)) || (!fixed && (atv[ndx][2] == atv[ndx][5]));
        boolean [] bsame = new boolean [7];
        String [] lossView = new String [] { 
            "images/up_arrow.png@r@Click to move up@r@black@r@white",                                                       // Move up one level 
            "images/down_arrow.png@r@Click to move down@r@black@r@white",                                                     // Move down one level 
            "images/menu.jpg@r@Click for Standard/Advanced View@r@black@r@green",                                     // Toggle views for advanced 
            ((atv[ndx][6] == 0) ? " @r@ @r@blue@r@cyan" : "" + (int) atv[ndx][6]) + // Coupling Id Button
            "@r@ @r@blue@r@cyan",                                                                                          // Colors
            RuleEngine.isTrailerHitched(adm[ndx])  && !RuleEngine.isUnHitchable(adm[ndx]) ?                                  // Trailer Hitching Button
            " @r@Trailer Hitching Enabled@r@black@r@green" : " @r@Trailer Hitching Disabled@r@black@r@red",
            ("" + (i + 1)) + "@r@ @r@white@r@black",                                                                           // Index Button
            "x@r@Remove Module@r@black@r@red",                                                                                // Remove Module Button
            "ComputeThread.getName(modules[idx])" + (autofit ? "@r@ @r@yellow@r@blue" : "@r@ @r@blue@r@cyan"),  // Text Name Button
            "+@r@Insert Module@r@black@r@green",                                                                               // Insert Module Button
            "",                                                                                                                // Delta Input 
            "",                                                                                                                // Start Input
            "",                                                                                                                // Repetitions Input
            "",                                                                                                                // Placement Button
            "",                                                                                                                // End Input
            ""                                                                                                                 // Total Time
            };
        String [] allView = new String [] { 
            "+@r@Click to move up@r@black@r@white",                                                       // Move up one level 
            "-@r@Click to move down@r@black@r@white",                                                     // Move down one level 
            "*@r@Click for Standard/Advanced View@r@black@r@green",                                     // Toggle views for advanced 
            ((atv[ndx][6] == 0) ? " @r@ @r@blue@r@cyan" : "" + (int) atv[ndx][6]) + // Coupling Id Button
            "@r@ @r@blue@r@cyan",                                                                                          // Colors
            RuleEngine.isTrailerHitched(adm[ndx]) && !RuleEngine.isUnHitchable(adm[ndx]) ?                                  // Trailer Hitching Button
            " @r@Trailer Hitching Enabled@r@black@r@green" : " @r@Trailer Hitching Disabled@r@black@r@red",
            ("" + (i + 1)) + "@r@ @r@white@r@black",                                                                           // Index Button
            "x@r@Remove Module@r@black@r@red",                                                                                // Remove Module Button
            "ComputeThread.getName(modules[idx])" + (autofit ? "@r@ @r@yellow@r@blue" : "@r@ @r@blue@r@cyan"),  // Text Name Button
            "+@r@Insert Module@r@black@r@green",                                                                               // Insert Module Button
            "",                                                                                                                // Delta Input 
            "",                                                                                                                // Start Input
            "",                                                                                                                // Repetitions Input
            "",                                                                                                                // Placement Button
            "",                                                                                                                // End Input
            ""                                                                                                                 // Total Time
            };

        // Flag tunables that differ between desired and computed
        for(int k = 0; k < bsame.length; k++)
            bsame[k] = (atv[0] != null) && (atv[1] != null) && (atv[0][k] != atv[1][k]);
            
        // Entries are fields separated by "@r@", the last two being color names. Indices 9 to 14
        // hold delta, start, repetitions, placement, end and total. Magenta marks a start or delta
        // that differs between desired and computed.
        allView[10] = RuleEngine.display15hz(atv[ndx][1], 3) +               // Start Input
                      "@r@ @r@" + (autofit ? "yellow@r@blue" : (bsame[1] ? "magenta@r@cyan" : "blue@r@cyan"));
        allView[9] = RuleEngine.display15hz(atv[ndx][2], 3) +                 // Delta Input
                      "@r@ @r@" + (autofit ? "yellow@r@blue" : (bsame[2] ? "magenta@r@cyan" : "blue@r@cyan"));
        // In the desired view, entries derived from the others are blanked: repetitions when
        // packed, end when fixed, and total time always.
        allView[11] = des && packed ? " @r@ @r@black@r@black" :
                      ("" + (int) atv[ndx][3]) +                        // Repetitions Input
                        "@r@ @r@" + (autofit ? "yellow@r@blue" : (packed ? "magenta@r@cyan" : "blue@r@cyan"));
        // Placements 1, 2 and 3 map to Fixed, Even and Pack; larger values wrap around, and 0
        // gives a negative index and throws.
        allView[12] = placement[((int) (atv[ndx][4] - 1.0)) % placement.length] +              // Placement Button
                      "@r@ @r@black@r@cyan"; 
        allView[13] = des && fixed  ? " @r@ @r@black@r@black" :
                      RuleEngine.display15hz(atv[ndx][5], 3) +                 // End Input
                      "@r@ @r@" + (autofit ? "yellow@r@blue" : (fixed ? "magenta@r@cyan" : "blue@r@cyan"));
        allView[14] = des ? " @r@ @r@black@r@black" : 
                      (autofit ?  "xxx.xxxx@r@ @r@cyan@r@black" :
                      RuleEngine.display15hz(tdur[ndx], 4) +                                           // Total Time
                      "@r@ @r@cyan@r@black");

        return allView;
    }
 
    public static int[] getEventTypes(TimelineDisplay instance, int [] pys) {
        List<ModuleDisplay> modules = getModules(instance, pys);
        boolean [] usedTypes = new boolean [16];
        for(int idx = 0; idx < modules.size(); idx++) {
            double []    parms  = RuleEngine.getModuleElements(modules.get(idx).getElement());
            double []    tmloc  = RuleEngine.getModuleLocations(modules.get(idx).getTunable());
            // Only modules with at least one placement contribute. Event types must be 0 to 15,
            // and the result lists them in ascending order.
            for(int element = 0; (tmloc.length > 0) && (element < parms.length / 6); element++)
                usedTypes[(int) parms[6 * element + 0]] = true;
        }
        int ndx = 0;
        for(int element = 0; element < usedTypes.length; element++)
            ndx += usedTypes[element] ? 1 : 0;
         
        int [] uses = new int [ndx];
        ndx = 0;
        for(int element = 0; element < usedTypes.length; element++) 
            if(usedTypes[element])
                uses[ndx++] = element;

        return uses;
    }

    public static boolean replaceModule(TimelineDisplay mod, int page, ModuleDisplay modl) {
        mod.getDesiredModule().set(page, modl);
        return true;
    }

    public static boolean shiftModule(TimelineDisplay mod, int page, int dir) {
        boolean pass = false;
        int [] shift = new int[] {page, page+dir};
        // A move past either end is refused and returns false, leaving the list unchanged.
        if((shift[1] >= 0) && (shift[1] < mod.getDesiredModule().size())) {
            pass = true;
            ModuleDisplay mod1 = mod.getDesiredModule().get(shift[0]);
            mod.getDesiredModule().set(shift[0], mod.getDesiredModule().get(shift[1]));
            mod.getDesiredModule().set(shift[1], mod1);
        }
        return pass;
    }

    public static boolean removeModule(TimelineDisplay mod, int page) {
        // The last remaining module cannot be removed.
        boolean pass = mod.getDesiredModule().size() > 1;
        if(pass)
            mod.getDesiredModule().remove(page);
        return pass;
    }

    // Duplicate the module at the given position
    public static boolean insertModule(TimelineDisplay mod, int page) {
        ModuleDisplay mod1 = mod.getDesiredModule().get(page);
        // The same ModuleDisplay object is added, so both positions share it and an edit through
        // one shows in the other.
        mod.getDesiredModule().add(page, mod1);
        return true;
    }

    public static boolean setRule(int index, List<RuleDisplay> rules, double dd) {
        RuleDisplay rd = getRule(index, rules);
        // Only the first rule with this id is changed; false means no such rule exists and nothing
        // was set.
        if(rd != null)
            rd.setValue(dd);
        return rd != null;
    }

    public static boolean setTimelineLength(TimelineDisplay timeline, double dd) {
        return setRule(RuleEngine.RULE_ID_TIMELINE_LENGTH, timeline.getDesiredRule(), dd);
    }
    
    public static boolean setModuleTunables(List<RuleDisplay> rules, String [] tunables) {
        boolean good = true;
        try {
            for(int i = 0; i < tunables.length; i++) 
            { 
                if(!"".equals(tunables[i].trim()))
                    good = good && RuleEngine.setRule(1 + i, rules, Double.parseDouble(tunables[i].trim())); 
            }
        }
        catch (Exception e) {
            good = false;
        }
        return good;
    }

    public static String format(double d, int decimal) {
        String string = "" + d;
        String dec = decimal > 0 ? "." : "";
        // Dots are swapped for commas before splitting because split takes a regular expression,
        // in which "." matches any character. Digits are cut, not rounded: format(3.14159, 2)
        // gives "3.14", and decimal 0 gives "3".
        String [] dd = string.replace(".", ",").split(",");
        return (dd == null) || (dd.length == 0) ? string : (dd[0] + dec + dd[1].substring(0,Math.min(decimal, dd[1].length()) ) ); 
    }
}
