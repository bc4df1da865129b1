/*
 * Static helpers that read and rewrite lists of RuleDisplay entries, each an id, int parameters
 * and a value, that describe timelines and their modules. compute regenerates a timeline's and its
 * modules' RULE_ID_MODULE_PLACED_AT rules from the tunable rules (ids 1 to 7), with module bounds
 * (ids 10 to 13) clamping the module values. getLocations, getTimes and getElements then walk the
 * desired, computed or actual module list picked by pattern[0], recursing into inner timelines,
 * and flatten placements, tick times and element data into arrays. pattern[0] is used as an index
 * minus one, so callers pass 1, 2 or 3. Other methods edit the desired module list, build display
 * strings and round seconds to 15 Hz ticks.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import java.util.Iterator;
import java.util.Vector;

/**
 * Every member is static; an instance holds no state.
 */
public class RuleEngine
{
    /**
     * VIEW1 codes 1 to 3 are also used, minus one, as indexes into the desired, computed and
     * actual vectors in getRules, getModules and tunable.
     */
    public static final int         VIEW1_IS_DESIRED                        = 1;
    public static final int         VIEW1_IS_COMPUTED                       = 2;
    public static final int         VIEW1_IS_PLAYED                         = 3;
    public static final int         VIEW2_IS_MODULE                         = 1;
    public static final int         VIEW2_IS_MACHINE                        = 2;
    public static final int         VIEW3_IS_ARROW                          = 1;
    public static final int         VIEW3_IS_TEXT                           = 2;
    public static final int         VIEW4_IS_EVENT                          = 1;
    public static final int         VIEW4_IS_ALL                            = 2;
    public static final int         VIEW5_IS_NONE                           = 1;
    public static final int         VIEW5_IS_FEEVENTS                       = 2;
    public static final int         VIEW6_IS_DEFAULT                        = 1;
    public static final int         VIEW6_IS_NTFON                          = 2;
    public static final int         VIEW6_IS_NTFOFF                         = 3;
    public static final int         VIEW7_IS_SMALL                          = 1;
    public static final int         VIEW7_IS_MEDIUM                         = 2;
    public static final int         VIEW7_IS_LARGE                          = 3;
    
    public static final String[]    EVENT_TYPES                             = {
            "Pre-Pulse", "Booster I", "Booster II", "Main Injector", "Tevatron", "Tevatron Ramp",
            "Accumulator", "Debuncher", "Recycler", "SwitchYard", "NuMi", "Mta", "Mta_PrePulse"   };
    
    /**
     * Ids 1 to 7 are read as one run by getModuleTunables and written as one run by
     * setModuleTunables, and ids 10 to 13 are read as one run by getBounds, so renumbering any of
     * them shifts what those loops read.
     */
    public static final int         RULE_ID_MODULE_INNER_TIMELINE           = 1;
    public static final int         RULE_ID_MODULE_START                    = 2;
    public static final int         RULE_ID_MODULE_DELTA                    = 3;
    public static final int         RULE_ID_MODULE_REPETITIONS              = 4;
    public static final int         RULE_ID_MODULE_PLACEMENT_TYPE           = 5;
    public static final int         RULE_ID_MODULE_END                      = 6;
    public static final int         RULE_ID_MODULE_COUPLING                 = 7;
    public static final int         RULE_ID_MODULE_REFERENCE_ID             = 8;
    public static final int         RULE_ID_MODULE_ACTIVITY                 = 9;
    public static final int         RULE_ID_MODULE_START_MIN                = 10;
    public static final int         RULE_ID_MODULE_DELTA_MIN                = 11;
    public static final int         RULE_ID_MODULE_REPETITIONS_MAX          = 12;
    public static final int         RULE_ID_MODULE_END_MAX                  = 13;
    public static final int         RULE_ID_MODULE_SHIFT                    = 14;
    public static final int         RULE_ID_MODULE_NTF                      = 15;
    public static final int         RULE_ID_MODULE_ELEMENT_START            = 16;
    public static final int         RULE_ID_MODULE_ELEMENT_REPETITIONS      = 17;
    public static final int         RULE_ID_MODULE_ELEMENT_SHIFT            = 18;
    public static final int         RULE_ID_MODULE_ELEMENT_HOLDOFF          = 19;
    public static final int         RULE_ID_MODULE_ELEMENT_EVENT            = 20;
    public static final int         RULE_ID_MODULE_ELEMENT_STATE            = 21;
    public static final int         RULE_ID_MODULE_IS_SELECTED              = 22;
    public static final int         RULE_ID_MODULE_UN_SELECTABLE            = 23;
    public static final int         RULE_ID_NAME                            = 128;
    public static final int         RULE_ID_IDENTITY                        = 129;
    public static final int         RULE_ID_MODULE_PLACED_AT                = 130;
    public static final int         RULE_ID_TIMELINE_START                  = 256;
    public static final int         RULE_ID_TIMELINE_LENGTH                 = 257;
    
    /**
     * Each row holds an Integer id, a display name and a Double multiplier; rows whose names
     * mention seconds carry 15 and the others 1.
     */
    public static final Object[][]  RULE_NAMES                              = {
            { new Integer(RULE_ID_MODULE_INNER_TIMELINE),
                    "Module is an Inner Timeline", new Double(1)            },
            { new Integer(RULE_ID_MODULE_START),
                    "Start of Module repetitions (sec)", new Double(15)     },
            { new Integer(RULE_ID_MODULE_DELTA),
                    "Spacing between module repetitions (sec) ",
                    new Double(15)                                          }, 
            { new Integer(RULE_ID_MODULE_REPETITIONS),
                    "Number of times module is placed", new Double(1)       },
            { new Integer(RULE_ID_MODULE_PLACEMENT_TYPE),
                    "Placement type for module (fixed, even, packed)",
                    new Double(1)                                           },
            { new Integer(RULE_ID_MODULE_END),
                    "End of module repetitions (sec)", new Double(15)       },
            { new Integer(RULE_ID_MODULE_COUPLING),
                    "Coupling index for coupled modules", new Double(1)     },
            { new Integer(RULE_ID_MODULE_REFERENCE_ID),
                    "Module is placeholder for module with given id",
                    new Double(1)                                           },
            { new Integer(RULE_ID_MODULE_ACTIVITY), "Module is active flag",
                    new Double(1)                                           },
            { new Integer(RULE_ID_MODULE_START_MIN),
                    "Minimum start time for module (sec) ", new Double(15)  },
            { new Integer(RULE_ID_MODULE_DELTA_MIN),
                    "Minimum spacing for module (sec) ", new Double(15)     },
            { new Integer(RULE_ID_MODULE_REPETITIONS_MAX),
                    "Maximum number of repetitions for module", new Double(1) },
            { new Integer(RULE_ID_MODULE_END_MAX),
                    "Maximum end time for module (sec)", new Double(15)     },
            { new Integer(RULE_ID_MODULE_SHIFT),
                    "Shifting ticks for module (15 hz ticks) ", new Double(1) },
            { new Integer(RULE_ID_MODULE_NTF),
                    "Module allows NTf prioritization ", new Double(1)      },
            { new Integer(RULE_ID_MODULE_ELEMENT_START),
                    "Start of module element (15 hz ticks)", new Double(1)  },
            { new Integer(RULE_ID_MODULE_ELEMENT_REPETITIONS),
                    "Number of repetitions of module element", new Double(1)   },
            { new Integer(RULE_ID_MODULE_ELEMENT_SHIFT),
                    "Shift of module element (15 hz ticks)", new Double(1)  },
            { new Integer(RULE_ID_MODULE_ELEMENT_HOLDOFF),
                    "Holdoff time for module element (sec)", new Double(15) },
            { new Integer(RULE_ID_MODULE_ELEMENT_EVENT),
                    "Tunable event associated with module element",
                    new Double(1)                                           },
            { new Integer(RULE_ID_MODULE_ELEMENT_STATE),
                    "Tunable state associated with module element",
                    new Double(1)                                           },
            { new Integer(RULE_ID_MODULE_IS_SELECTED),
                    "Module is selected for trailer hitching", new Double(1) },
            { new Integer(RULE_ID_MODULE_UN_SELECTABLE),
                    "Module is un-selectable for trailer hitching",
                    new Double(1),                                          },
            { new Integer(RULE_ID_NAME), "Name of timeline or module",
                    new Double(1)                                           },
            { new Integer(RULE_ID_IDENTITY),
                    "Id of timeline or module", new Double(1)               },
            { new Integer(RULE_ID_MODULE_PLACED_AT),
                    "Location of module repetition (sec)", new Double(15)   },
            { new Integer(RULE_ID_TIMELINE_START),
                    "Starting time of timeline (sec)", new Double(15)       },
            { new Integer(RULE_ID_TIMELINE_LENGTH),
                    "Length of timeline (sec)", new Double(15)               } };
    
    /**
     * Stored as the value of RULE_ID_MODULE_PLACEMENT_TYPE, which is index 4 of getModuleTunables;
     * only PACKED changes how compute counts repetitions.
     */
    public static final int         PLACEMENT_IS_FIXED                      = 1;
    public static final int         PLACEMENT_IS_EVEN                       = 2;
    public static final int         PLACEMENT_IS_PACKED                     = 3;
    
    public static final int         SOURCE_IS_NOTDEFINED                    = 0;
    public static final int         SOURCE_IS_FIXED                         = 1;
    public static final int         SOURCE_IS_TUNABLE                       = 2;
    public static final int         SOURCE_IS_ADEVICE                       = 3;
    
    public RuleEngine()
    {
    }
    
    /**
     * Linear scan that returns the first entry whose id matches, or null when none does or the
     * vector is empty. Every element must be a RuleDisplay, or the cast throws ClassCastException.
     */
    public static RuleDisplay getRule(int id, Vector<Object> rule)
    {
        RuleDisplay r = null;
        Iterator<Object> itr = rule.iterator();
        boolean done = false;
        
        // The loop stops as soon as done turns true, so r is set at most once.
        for (; !(done) && (itr.hasNext());)
        {
            RuleDisplay d = (RuleDisplay) itr.next();
            done = (d.getId() == id);
            r = (done) ? d : r;
        }
        
        return (r);
    }
    
    /**
     * Matches the id and then each given parameter against the rule's parameter at the same index.
     * For example {-1, 2, -1, -1} finds the placement rule for repetition 2 whatever its other
     * parameters are. Each candidate's parameter array must be at least as long as parameters.
     */
    public static RuleDisplay getRule(int id, int[] parameters,
            Vector<Object> rule)
    {
        RuleDisplay r = null;
        Iterator<Object> itr = rule.iterator();
        boolean done = false;
        
        for (; !(done) && (itr.hasNext());)
        {
            RuleDisplay d = (RuleDisplay) itr.next();
            int i = d.getId();
            int[] is = d.getParameters();
            done = (i == id);
            
            // a parameter of -1 matches any value
            for (int j = 0; (done) && (j < parameters.length); j++)
            {
                // A mismatch clears done, which ends this inner loop and lets the outer loop move
                // to the next rule.
                done &= ((parameters[j] == -1) || (parameters[j] == is[j]));
            }
            
            r = (done) ? d : r;
        }
        
        return (r);
    }
    
    /**
     * Deletes every entry with the given id. index only advances when nothing is removed, because
     * removing an element shifts the rest down one slot. Any exception is printed and swallowed,
     * and entries removed before it stay removed.
     */
    public static void remove(int id, Vector<Object> rule)
    {
        try
        {
            boolean done = (rule.size() == 0);
            int index = 0;
            
            for (; !(done) && (rule.size() > index);)
            {
                RuleDisplay d = (RuleDisplay) rule.get(index);
                
                if (d.getId() == id)
                {
                    // remove(Object) drops the first element equal to d.
                    rule.remove(d);
                } else
                {
                    index++;
                }
                
                done = (rule.size() <= index);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the values of ids 1 to 7 in order: inner flag, start, delta, repetitions, placement
     * type, end and coupling, as indexes 0 to 6. If any of the seven rules is missing, getRule
     * returns null, the call on it throws, and an empty array is returned.
     */
    public static double[] getModuleTunables(Vector<Object> rule)
    {
        try
        {
            int num = 7;
            double[] ds = new double[num];
            
            for (int i = 0; i < ds.length; i++)
            {
                RuleDisplay rd = getRule(
                        RuleEngine.RULE_ID_MODULE_INNER_TIMELINE + i, rule);
                ds[i] = toDbl(rd.getValue());
            }
            
            return (ds);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return (new double[0]);
    }
    
    /**
     * Collects PLACED_AT values for repetition 0, 1, 2 and so on, and stops at the first
     * repetition index with no rule. For example, rules for repetitions 0, 1 and 3 give two
     * values. A 65536-slot scratch array is trimmed to the exact count at the end.
     */
    public static double[] getModuleLocations(Vector<Object> rule)
    {
        try
        {
            int num = 0;
            boolean done = false;
            double[] ds = new double[1 << 16];
            
            for (int i = 0; !(done) && (i < ds.length); i++)
            {
                RuleDisplay rd = getRule(RULE_ID_MODULE_PLACED_AT, new int[]
                        { -1, i, -1, -1 }, rule);
                done = (rd == null);
                // On the stopping step the slot and the count are left unchanged, so the missing
                // rule adds nothing.
                ds[num] = (done) ? ds[num] : toDbl(rd.getValue());
                num = (done) ? num : num + 1;
            }
            
            double[] ds2 = new double[num];
            
            for (int i = 0; i < ds2.length; i++)
            {
                ds2[i] = ds[i];
            }
            
            return (ds2);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return (new double[0]);
    }
    
    /**
     * An inner timeline is read through the rule list of the chosen view, while a plain module is
     * read through its tunable list.
     */
    public static double[] getLocations(TimelineDisplay timeline,
            int[] pattern, int module)
    {
        Vector<Object> v = getModules(timeline, pattern);
        boolean inner = isInner(v, module);
        Vector<Object> rules = (inner) ? getRules((TimelineDisplay) v
                .get(module), pattern) : ((ModuleDisplay) v.get(module))
                .getTunable();
        return (getModuleLocations(rules));
    }
    
    /**
     * Builds rows of {module id, repetition number from 1, seconds} for every plain module,
     * flattening inner timelines through recursion. The whole row list is then repeated once for
     * each placement of this timeline, offset by that placement. For example, a timeline placed at
     * 0 and 10 holding module 5 placed at 1 and 3 gives (5,1,1), (5,2,3), (5,1,11), (5,2,13). A
     * timeline with no placements yields no rows.
     */
    public static double[][] getLocations(TimelineDisplay timeline, int[] pattern)
    {
        double[][] ds = new double[1 << 16][3];
        int num = 0;
        Vector<Object> v = getModules(timeline, pattern);
        double[] ds2 = getModuleLocations(getRules(timeline, pattern));
        
        for (int i = 0; i < v.size(); i++)
        {
            if (isInner(v, i))
            {
                double[][] ds3 = getLocations((TimelineDisplay) v.get(i),
                        pattern);
                
                for (int j = 0; j < ds3.length; j++)
                {
                    // Rows from an inner timeline already include that timeline's own offsets and
                    // are copied by reference.
                    ds[num++] = ds3[j];
                }
            } else
            {
                ModuleDisplay md = (ModuleDisplay) v.get(i);
                // The id comes from the fixed rules; a missing identity rule gives 0.
                int id = toInt(getRule(RULE_ID_IDENTITY, md.getFixed()));
                double[] ds3 = getModuleLocations(md.getTunable());
                
                for (int j = 0; j < ds3.length; j++)
                {
                    ds[num++] = new double[]
                    {id, j + 1, ds3[j]};
                }
            }
        }
        
        // The outer loop runs over this timeline's placements, so the result is grouped by
        // placement, with every module row listed inside each group.
        double[][] ds3 = new double[ds2.length * num][3];
        int count = 0;
        
        for (int i = 0; i < ds2.length; i++)
        {
            for (int j = 0; j < num; j++)
            {
                ds3[count++] = new double[]
                {ds[j][0], ds[j][1], ds[j][2] + ds2[i]};
            }
        }
        
        return (ds3);
    }
    
    /**
     * Only the desired view does any work. Start is raised to START_MIN and delta to the module
     * width; repetitions is capped at REPETITIONS_MAX and end at END_MAX. Bounds of -1 mean absent
     * and leave the tunable as it is. Old placement rules are then replaced by new ones at start +
     * i * delta, with parameters {-1, i, -1, -1} so that getModuleLocations finds them by index.
     */
    public static void compute(ModuleDisplay module, int[] pattern)
    {
        switch (pattern[0])
        {
            case VIEW1_IS_DESIRED:
            {
                double[] ds = getBounds(module);
                double[] tunables = getModuleTunables(module.getTunable());
                double width = getModuleWidth(module);
                int placement = (int) tunables[4];
                double start = (ds[0] == -1) ? tunables[1] : Math.max(ds[0],
                        tunables[1]);
                double delta = (width == -1) ? tunables[2] : Math.max(width,
                        tunables[2]);
                int repetitions = (ds[2] == -1) ? (int) tunables[3] : (int) Math
                        .min(ds[2], tunables[3]);
                double end = (ds[3] == -1) ? tunables[5] : Math.min(ds[3],
                        tunables[5]);
                // Old PLACED_AT rules are removed first, so repeated calls do not pile up
                // placements. This uses the same shift-aware index stepping as remove.
                boolean done = (module.getTunable().size() == 0);
                int index = 0;
                
                for (; !(done) && (module.getTunable().size() > index);)
                {
                    RuleDisplay d = (RuleDisplay) module.getTunable()
                            .get(index);
                    
                    if (d.getId() == RULE_ID_MODULE_PLACED_AT)
                    {
                        module.getTunable().remove(d);
                    } else
                    {
                        index++;
                    }
                    
                    done = (module.getTunable().size() <= index);
                }
                
                // For packed placement the count is the span divided by delta, with delta held at
                // 1 or more and the result truncated. For example, start 2, end 14 and delta 3
                // give 4 placements, at 2, 5, 8 and 11. A span of zero or less gives no
                // placements.
                if (placement == PLACEMENT_IS_PACKED)
                {
                    repetitions = (int) ((end - start) / Math.max(delta, 1));
                }
                
                for (int i = 0; i < repetitions; i++)
                {
                    int[] is = new int[]
                    { -1, i, -1, -1 };
                    Double d = new Double(start + (((double) i) * delta));
                    RuleDisplay rd = new RuleDisplay(RULE_ID_MODULE_PLACED_AT,
                            is, d);
                    module.getTunable().add(rd);
                }
            }
                break;
            
            case VIEW1_IS_COMPUTED:
            {
            }
                break;
            
            case VIEW1_IS_PLAYED:
            {
            }
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Does the same regeneration for the timeline's own desired rules, using the tunables without
     * any bounds or width clamping, then recurses into every desired child. For example, start 0,
     * delta 20 and repetitions 3 with fixed placement give 0, 20 and 40.
     */
    public static void compute(TimelineDisplay timeline, int[] pattern)
    {
        switch (pattern[0])
        {
            case VIEW1_IS_DESIRED:
            {
                double[] ds = getModuleTunables(timeline.getDesiredRule());
                getTimelineLength(timeline);
                int placement = (int) ds[4];
                int repetitions = (int) ds[3];
                boolean done = (timeline.getDesiredRule().size() == 0);
                int index = 0;
                
                for (; !(done) && (timeline.getDesiredRule().size() > index);)
                {
                    RuleDisplay rd = (RuleDisplay) timeline.getDesiredRule()
                            .get(index);
                    
                    if (rd.getId() == RULE_ID_MODULE_PLACED_AT)
                    {
                        timeline.getDesiredRule().remove(rd);
                    } else
                    {
                        index++;
                    }
                    
                    done = (timeline.getDesiredRule().size() <= index);
                }
                
                if (placement == PLACEMENT_IS_PACKED)
                {
                    repetitions = (int) ((ds[5] - ds[1]) / Math.max(ds[2], 1));
                }
                
                for (int i = 0; i < repetitions; i++)
                {
                    int[] is = new int[]
                    { -1, i, -1, -1 };
                    double d = ds[1] + (((double) i) * ds[2]);
                    RuleDisplay rd = new RuleDisplay(RULE_ID_MODULE_PLACED_AT,
                            is, new Double(d));
                    timeline.getDesiredRule().add(rd);
                }
                
                // Each child is recomputed after this timeline's own placements; inner timelines
                // recurse through this method and plain modules go through the module overload.
                for (int i = 0; i < timeline.getDesiredModule().size(); i++)
                {
                    if (isInner(timeline.getDesiredModule(), i))
                    {
                        compute((TimelineDisplay) timeline.getDesiredModule()
                                .get(i), pattern);
                    } else
                    {
                        compute((ModuleDisplay) timeline.getDesiredModule()
                                .get(i), pattern);
                    }
                }
            }
                break;
            
            case VIEW1_IS_COMPUTED:
            {
            }
                break;
            
            case VIEW1_IS_PLAYED:
            {
            }
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Returns each element's ELEMENT_START value in element order. getTimes adds these values to
     * tick counts. A missing start rule throws inside the loop and yields an empty array.
     */
    public static double[] getModuleTimes(Vector<ElementDisplay> element)
    {
        try
        {
            double[] ds = new double[element.size()];
            
            for (int i = 0; i < ds.length; i++)
            {
                ElementDisplay el = element.get(i);
                Vector<Object> v = el.getRule();
                RuleDisplay rd = getRule(RULE_ID_MODULE_ELEMENT_START, v);
                double d = toDbl(rd.getValue());
                ds[i] = d;
            }
            
            return (ds);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return (new double[0]);
    }
    
    /**
     * Packs six doubles per element: event type, event value, state type, state value, holdoff and
     * repetitions. For example, element 2 occupies indexes 12 to 17. A missing repetitions or
     * holdoff rule yields an empty array.
     */
    public static double[] getModuleElements(Vector<ElementDisplay> element)
    {
        try
        {
            double[] ds = new double[6 * element.size()];
            
            for (int i = 0; i < (ds.length / 6); i++)
            {
                ElementDisplay el = element.get(i);
                EventDisplay ed = el.getEvent();
                StateDisplay sd = el.getState();
                Vector<Object> v = el.getRule();
                RuleDisplay rd2 = getRule(RULE_ID_MODULE_ELEMENT_REPETITIONS,
                        v);
                RuleDisplay rd3 = getRule(RULE_ID_MODULE_ELEMENT_HOLDOFF, v);
                double repetitions = toDbl(rd2.getValue());
                double holdoff = toDbl(rd3.getValue());
                ds[6 * i + 0] = ed.getType();
                ds[6 * i + 1] = ed.getValue();
                ds[6 * i + 2] = sd.getType();
                ds[6 * i + 3] = sd.getValue();
                ds[6 * i + 4] = holdoff;
                ds[6 * i + 5] = repetitions;
            }
            
            return (ds);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return (new double[0]);
    }
    
    /**
     * For each element, writes five ints per rule: the id followed by its first four parameters.
     * Each rule therefore needs at least four parameters, or an exception produces an empty outer
     * array.
     */
    public static int[][] getModuleParameters(Vector<ElementDisplay> element)
    {
        try
        {
            int[][] ds = new int[element.size()][];
            
            for (int i = 0; i < ds.length; i++)
            {
                Vector<Object> v = element.get(i).getRule();
                ds[i] = new int[5 * v.size()];
                
                for (int j = 0; j < v.size(); j++)
                {
                    RuleDisplay rd = (RuleDisplay) v.get(j);
                    ds[i][5 * j + 0] = rd.getId();
                    
                    for (int k = 0; k < 4; k++)
                    {
                        ds[i][5 * j + k + 1] = rd.getParameters()[k];
                    }
                }
            }
            
            return (ds);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return (new int[0][]);
    }
    
    /**
     * Concatenates each plain module's six-value element block once per placement of that module.
     * An inner timeline's flattened elements are repeated once per placement of the inner
     * timeline. This timeline's own placements are not applied. More than 65536 values overflows
     * the scratch array, and that exception is not caught here.
     */
    public static double[] getElements(TimelineDisplay timeline, int[] pattern)
    {
        double[] ds = new double[1 << 16];
        int num = 0;
        Vector<Object> v = getModules(timeline, pattern);
        
        for (int i = 0; i < v.size(); i++)
        {
            if (isInner(v, i))
            {
                double[] ds2 = getModuleLocations(getRules((TimelineDisplay) v
                        .get(i), pattern));
                double[] ds3 = getElements((TimelineDisplay) v.get(i), pattern);
                
                for (int j = 0; j < ds2.length; j++)
                {
                    for (int k = 0; k < ds3.length; k++)
                    {
                        ds[num++] = ds3[k];
                    }
                }
            } else
            {
                ModuleDisplay md = (ModuleDisplay) v.get(i);
                double[] ds3 = getModuleLocations(md.getTunable());
                double[] ds4 = getModuleElements(md.getElement());
                
                for (int j = 0; j < ds3.length; j++)
                {
                    for (int k = 0; k < ds4.length; k++)
                    {
                        ds[num++] = ds4[k];
                    }
                }
            }
        }
        
        double[] ds3 = new double[num];
        
        for (int i = 0; i < num; i++)
        {
            ds3[i] = ds[i];
        }
        
        return (ds3);
    }

    /**
     * Produces one tick time per element and placement, in the same order as getElements, so time
     * k belongs to elements[6k] through elements[6k+5]. Each placement is rounded to ticks by
     * times15hz and each element start is added to it. For example, a module at 2.0 s with
     * elements starting at 0 and 3 gives 30 and 33.
     */
    public static double[] getTimes(TimelineDisplay timeline, int[] pattern)
    {
        double[] ds = new double[1 << 16];
        int num = 0;
        Vector<Object> v = getModules(timeline, pattern);
        
        for (int i = 0; i < v.size(); i++)
        {
            if (isInner(v, i))
            {
                double[] ds2 = getModuleLocations(getRules((TimelineDisplay) v
                        .get(i), pattern));
                double[] ds3 = getTimes((TimelineDisplay) v.get(i), pattern);
                
                for (int j = 0; j < ds2.length; j++)
                {
                    for (int k = 0; k < ds3.length; k++)
                    {
                        // Inner times already include the inner timeline's nested offsets; only
                        // the inner timeline's own placement is added here.
                        ds[num++] = times15hz(ds2[j]) + ds3[k];
                    }
                }
            } else
            {
                ModuleDisplay md = (ModuleDisplay) v.get(i);
                double[] ds3 = getModuleLocations(md.getTunable());
                double[] ds4 = getModuleTimes(md.getElement());
                
                for (int j = 0; j < ds3.length; j++)
                {
                    for (int k = 0; k < ds4.length; k++)
                    {
                        ds[num++] = times15hz(ds3[j]) + ds4[k];
                    }
                }
            }
        }
        
        double[] ds3 = new double[num];
        
        for (int i = 0; i < num; i++)
        {
            ds3[i] = ds[i];
        }
        
        return (ds3);
    }
    
    /**
     * Every entry in the chosen module list must be a ModuleDisplay, because of the cast. Returns
     * the distinct event types, in ascending order, of elements in modules that have at least one
     * placement. Event types must lie in 0 to 15 to index the flag array.
     */
    public static int[] getEventTypes(TimelineDisplay timeline, int[] pattern)
    {
        Vector<Object> v = getModules(timeline, pattern);
        boolean[] bs = new boolean[16];
        
        for (int i = 0; i < v.size(); i++)
        {
            ModuleDisplay md = (ModuleDisplay) v.get(i);
            double[] ds = getModuleElements(md.getElement());
            double[] ds2 = getModuleLocations(md.getTunable());
            
            // Modules with no placements contribute no types, because the loop condition fails at
            // once.
            for (int j = 0; (ds2.length > 0) && (j < (ds.length / 6)); j++)
            {
                bs[(int) ds[6 * j + 0]] = true;
            }
        }
        
        int num = 0;
        
        for (int i = 0; i < bs.length; i++)
        {
            num += (bs[i]) ? 1 : 0;
        }
        
        int[] is = new int[num];
        int count = 0;
        
        for (int i = 0; i < bs.length; i++)
        {
            if (bs[i])
            {
                is[count++] = i;
            }
        }
        
        return (is);
    }
    
    /**
     * Scans every row, so the last matching row wins; an id with no row gives "Unknown".
     */
    public static String getRuleName(int id)
    {
        String name = "Unknown";
        int index = 0;
        
        for (int i = 0; i < RULE_NAMES.length; i++)
        {
            name = (id == ((Integer) RULE_NAMES[i][index]).intValue()) ? (String) RULE_NAMES[i][index + 1]
                    : name;
        }
        
        return (name);
    }
    
    /**
     * Returns the third column of the matching row, or 1 when no row has the id.
     */
    public static double getRuleMult(int id)
    {
        double mult = 1;
        int index = 0;
        
        for (int i = 0; i < RULE_NAMES.length; i++)
        {
            mult = (id == ((Integer) RULE_NAMES[i][index]).intValue()) ? ((Double) RULE_NAMES[i][index + 2])
                    .doubleValue()
                    : mult;
        }
        
        return (mult);
    }
    
    /**
     * Replaces the value of the first rule with the id. When no rule has the id, nothing changes
     * and false is returned; no new rule is added.
     */
    public static boolean setRule(int id, Vector rule, Object obj)
    {
        RuleDisplay r = getRule(id, rule);
        
        if (r != null)
        {
            r.setValue(obj);
        }
        
        return (r != null);
    }
    
    /**
     * Reads ids 10 to 13 from the fixed rules as start minimum, delta minimum, repetitions maximum
     * and end maximum. -1 marks a missing rule, which compute treats as no limit.
     */
    public static double[] getBounds(ModuleDisplay module)
    {
        double[] bounds = new double[4];
        
        for (int i = 0; i < bounds.length; i++)
        {
            RuleDisplay rd = getRule(RULE_ID_MODULE_START_MIN + i, module
                    .getFixed());
            bounds[i] = (rd == null) ? -1 : toDbl(rd.getValue());
        }
        
        return (bounds);
    }
    
    /**
     * Uses the desired length. If that is 0, either because the rule is missing or because its
     * value is 0, it falls back to the computed rule when one exists.
     */
    public static double getTimelineLength(TimelineDisplay timeline)
    {
        RuleDisplay[] rds = new RuleDisplay[]
        { getRule(RULE_ID_TIMELINE_LENGTH, timeline.getDesiredRule()),
                getRule(RULE_ID_TIMELINE_LENGTH, timeline.getComputedRule()) };
        double d = toDbl(rds[0]);
        d = (d == 0) && (rds[1] != null) ? toDbl(rds[1]) : d;
        return (d);
    }

    /**
     * pattern[0] 1 picks the desired rules and 2 the computed rules; any other value picks the
     * actual rules. A missing length rule gives 0.
     */
    public static double getTimelineLength(TimelineDisplay timeline,
            int[] pattern)
    {
        return (toDbl(getRule(RULE_ID_TIMELINE_LENGTH,
                (pattern[0] == VIEW1_IS_DESIRED) ? timeline.getDesiredRule()
                        : ((pattern[0] == VIEW1_IS_COMPUTED) ? timeline
                                .getComputedRule() : timeline.getActualRule()))));
    }
    
    /**
     * Passes an all-zero table of 256 multipliers, so each element's holdoff decides unless the
     * holdoff is negative.
     */
    public static double getModuleWidth(ModuleDisplay module)
    {
        double[] ds = new double[256];
        return (getModuleWidth(module, ds));
    }

    /**
     * The width is the largest of DELTA_MIN and, for each element, repetitions × max(holdoff,
     * mult[event value]) + start / 15. For example, DELTA_MIN 1 with an element starting at 30
     * with 2 repetitions and holdoff 0.5 gives 2 × 0.5 + 2 = 3. The DELTA_MIN rule must exist, and
     * event values must index within mult.
     */
    public static double getModuleWidth(ModuleDisplay module, double[] mult)
    {
        double width = toDbl(getRule(RULE_ID_MODULE_DELTA_MIN,
                module.getFixed()).getValue());
        double[] ds = getModuleTimes(module.getElement());
        double[] ds2 = getModuleElements(module.getElement());
        
        for (int i = 0; i < ds.length; i++)
        {
            double d = Math.max(ds2[6 * i + 4], mult[(int) ds2[6 * i + 1]]);
            double d2 = ds2[6 * i + 5];
            width = Math.max(width, (d2 * d) + (ds[i] / 15.0));
        }
        
        return (width);
    }
    
    /**
     * Selection defaults to 1 when the rule is absent, and any nonzero value counts as selected. A
     * module flagged as un-hitchable is never hitched.
     */
    public static boolean isTrailerHitched(ModuleDisplay module)
    {
        RuleDisplay d = getRule(RULE_ID_MODULE_IS_SELECTED, module.getTunable());
        double select = (d == null) ? 1 : toDbl(d.getValue());
        return !(isUnHitchable(module)) && (select != 0.0);
    }
    
    /**
     * The flag comes from the fixed rules and defaults to 0, which means the module is hitchable.
     */
    public static boolean isUnHitchable(ModuleDisplay module)
    {
        RuleDisplay d = getRule(RULE_ID_MODULE_UN_SELECTABLE, module.getFixed());
        double select = (d == null) ? 0 : toDbl(d.getValue());
        return select != 0.0;
    }
    
    /**
     * Returns the NTF value truncated to an int, or 0 when the rule is absent.
     */
    public static int isNtfOn(ModuleDisplay module)
    {
        RuleDisplay d = getRule(RULE_ID_MODULE_NTF, module.getFixed());
        return (int) (d == null ? 0 : toDbl(d.getValue()));
    }
    
    /**
     * The last placement is taken by repetition index, not by size, and the module width is added
     * to it. With no placements the result is just the width.
     */
    public static double getTotalTime(ModuleDisplay module)
    {
        double[] ds = getModuleLocations(module.getTunable());
        return ((ds.length == 0) ? 0 : ds[ds.length - 1])
                + getModuleWidth(module);
    }
    
    /**
     * Same as the module version, but adds the timeline length in place of a module width.
     */
    public static double getTotalTime(TimelineDisplay timeline)
    {
        double[] ds = getModuleLocations(timeline.getDesiredRule());
        return ((ds.length == 0) ? 0 : ds[ds.length - 1])
                + getTimelineLength(timeline);
    }
    
    /**
     * pattern[0] must be 1, 2 or 3; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static Vector<Object> getRules(TimelineDisplay timeline, int[] pattern)
    {
        Vector<?>[] vectors = new Vector<?>[]
        { timeline.getDesiredRule(), timeline.getComputedRule(),
                timeline.getActualRule() };
        return (Vector<Object>) vectors[pattern[0] - 1];
    }
    
    public static Vector<Object> getModules(TimelineDisplay timeline, int[] pattern)
    {
        Vector<?>[] vectors = new Vector<?>[]
        { timeline.getDesiredModule(), timeline.getComputedModule(),
                timeline.getActualModule() };
        return (Vector<Object>) vectors[pattern[0] - 1];
    }
    
    /**
     * Any entry that is not a ModuleDisplay counts as inner, null included. An index out of range
     * prints a trace and returns false.
     */
    public static boolean isInner(Vector<Object> module, int index)
    {
        boolean inner = false;
        
        try
        {
            inner = !(module.get(index) instanceof ModuleDisplay);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return (inner);
    }
    
    /**
     * Returns seven values in getModuleTunables order. The width default comes from module2 when
     * it is given, and otherwise from the undo timeline's length, so at least one of the two must
     * be non-null.
     */
    public static double[] getTunables(int record, TimelineDisplay timeline,
            int module, TimelineDisplay undo, ModuleDisplay module2)
    {
        ModuleDisplay[] mds = null;
        double width = (module2 == null) ? getTimelineLength(undo)
                : getModuleWidth(module2);
        double[] defaults = new double[]
        { 0, 0, width, 1, 1, 220, 0 };
        // defaults are used past the last module or for record type 3
        boolean undefined = (module >= timeline.getDesiredModule().size())
                || (record == 3);
        boolean inner = (undefined) ? false : isInner(timeline
                .getDesiredModule(), module);
        Object obj = undefined ? defaults
                : ((inner) ? (Object) getModuleTunables(((TimelineDisplay) timeline
                        .getDesiredModule().get(module)).getDesiredRule())
                        : (Object) getModuleTunables(((ModuleDisplay) timeline
                                .getDesiredModule().get(module)).getTunable()));
        double[] ds = (double[]) obj;
        // getModuleTunables builds a fresh array, so overwriting index 0 here never changes the
        // stored rules.
        ds[0] = (undo == null) ? 0 : 1;
        return (ds);
    }

    /**
     * Rounds to the nearest tick, then cuts the decimal string to the integer digits plus the
     * point plus digits characters. For example, 12.34 rounds to 12.333333333333334, num is 3 + 3
     * = 6, and the result is "12.333".
     */
    public static String display15hz(double d, int digits)
    {
        int num = (d < 10) ? 2 : ((d < 100) ? 3 : ((d < 1000) ? 4 : 6));
        num += digits;
        String str = "" + convertTo15hz(d);
        return (str.substring(0, Math.min(num, str.length())));
    }
    
    public static String[] tunable(TimelineDisplay timeline,
            int module, int[] pattern)
    {
        int loc = pattern[0] - 1;
        boolean show = (pattern[0] == VIEW1_IS_DESIRED);
        Vector<?>[] vectors = new Vector<?>[]
        { timeline.getDesiredModule(), timeline.getComputedModule(),
                timeline.getActualModule() };
        ModuleDisplay[] mds = new ModuleDisplay[vectors.length];
        double[][] ds = new double[vectors.length][];
        double[] times = new double[vectors.length];
        
        for (int i = 0; i < vectors.length; i++)
        {
            // A list that is null or too short yields a null module, no tunables and a total time
            // of 0 for that view.
            mds[i] = ((vectors[i] != null) && (vectors[i].size() > module)) ? ((ModuleDisplay) vectors[i]
                    .get(module))
                    : null;
            ds[i] = (mds[i] == null) ? null : getModuleTunables(mds[i]
                    .getTunable());
            times[i] = (mds[i] == null) ? 0 : getTotalTime(mds[i]);
        }
        
        String[] names = new String[]
        { "Fixed", "Even", "Pack" };
        boolean fixed = (ds[loc][4] == 1);
        boolean pack = (ds[loc][4] == 3);
        // A fixed placement with zero repetitions, or an even or packed placement whose delta
        // equals its end, is shown with yellow-on-blue colors in slots 9, 10, 11 and 13, and in
        // slot 14 outside the desired view.
        boolean notdefault = ((fixed && (ds[loc][3] == 0)) || (!(fixed) && (ds[loc][2] == ds[loc][5])));
        boolean[] mark = new boolean[7];
        String[] str = new String[]
        { "images/up_arrow.png@r@Click to move up@r@black@r@white",
                "images/down_arrow.png@r@Click to move down@r@black@r@white",
                "images/menu.jpg@r@Click for Standard/Advanced View@r@black@r@green",
                ((ds[loc][6] == 0) ? (" @r@ @r@blue@r@cyan")
                        : ("" + ((int) ds[loc][6]))) + "@r@ @r@blue@r@cyan",
                (isTrailerHitched(mds[loc]) && !(isUnHitchable(mds[loc]))) ? " @r@Trailer Hitching Enabled@r@black@r@green"
                        : " @r@Trailer Hitching Disabled@r@black@r@red",
                (module + 1) + "@r@ @r@white@r@black",
                "x@r@Remove Module@r@black@r@red",
                (ComputeThread.getName(mds[loc]) + ((notdefault) ? ("@r@ @r@yellow@r@blue")
                        : ("@r@ @r@blue@r@cyan"))), "+@r@Insert Module@r@black@r@green",
                "", "", "", "", "", "" };
        String[] str2 = new String[]
        { "+@r@Click to move up@r@black@r@white",
                "-@r@Click to move down@r@black@r@white",
                "*@r@Click for Standard/Advanced View@r@black@r@green",
                ((ds[loc][6] == 0) ? (" @r@ @r@blue@r@cyan")
                        : ("" + ((int) ds[loc][6]))) + "@r@ @r@blue@r@cyan",
                (isTrailerHitched(mds[loc]) && !(isUnHitchable(mds[loc]))) ? " @r@Trailer Hitching Enabled@r@black@r@green"
                        : " @r@Trailer Hitching Disabled@r@black@r@red",
                (module + 1) + "@r@ @r@white@r@black",
                "x@r@Remove Module@r@black@r@red",
                (ComputeThread.getName(mds[loc]) + ((notdefault) ? ("@r@ @r@yellow@r@blue")
                        : ("@r@ @r@blue@r@cyan"))), "+@r@Insert Module@r@black@r@green",
                "", "", "", "", "", "" };
        
        // An index is marked only when both desired and computed tunables exist and differ at that
        // index; marked values get the magenta colors.
        for (int i = 0; i < mark.length; i++)
        {
            mark[i] = ((ds[0] != null) && (ds[1] != null) && (ds[0][i] != ds[1][i]));
        }
        
        // Slot 10 shows the start and slot 9 the delta, both rounded to ticks with three extra
        // characters.
        str2[10] = display15hz(ds[loc][1], 3) + "@r@ @r@"
                + ((notdefault) ? ("yellow@r@blue")
                        : ((mark[1]) ? ("magenta@r@cyan")
                                : ("blue@r@cyan")));
        str2[9] = display15hz(ds[loc][2], 3) + "@r@ @r@"
                + ((notdefault) ? ("yellow@r@blue")
                        : ((mark[2]) ? ("magenta@r@cyan")
                                : ("blue@r@cyan")));
        // In the desired view a packed module shows a blank count, since compute derives the count
        // there from start, end and delta.
        str2[11] = ((show && pack) ? " @r@ @r@black@r@black" : ((int) ds[loc][3])
                + "@r@ @r@"
                + ((notdefault) ? ("yellow@r@blue")
                        : ((pack) ? ("magenta@r@cyan")
                                : ("blue@r@cyan"))));
        // Placement types 1 to 3 map to "Fixed", "Even" and "Pack".
        str2[12] = names[((int) (ds[loc][4] - 1)) % names.length]
                + "@r@ @r@black@r@cyan";
        // In the desired view a fixed module shows a blank end.
        str2[13] = (show && fixed) ? " @r@ @r@black@r@black" : (display15hz(ds[loc][5],3)
                + "@r@ @r@"
                + ((notdefault) ? ("yellow@r@blue")
                        : ((fixed) ? ("magenta@r@cyan")
                                : ("blue@r@cyan"))));
        // The total time is blank in the desired view and shown as a placeholder pattern when the
        // notdefault test holds.
        str2[14] = (show) ? " @r@ @r@black@r@black" : ((notdefault) ? ("xxx.xxxx@r@ @r@cyan@r@black")
                : (display15hz(times[loc],4)
                        + "@r@ @r@cyan@r@black"));
        return (str2);
    }
    
    /**
     * Overwrites the slot in place; module must be a valid index.
     */
    public static boolean replaceModule(TimelineDisplay timeline, int module,
            ModuleDisplay removal)
    {
        timeline.getDesiredModule().setElementAt(removal, module);
        return (true);
    }
    
    /**
     * Swaps the module with the one shift places away. If the target index falls outside the list,
     * it returns false and leaves the list unchanged. module itself must be a valid index.
     */
    public static boolean shiftModule(TimelineDisplay timeline, int module, int shift)
    {
        boolean done = false;
        int[] current = new int[]
        { module, module + shift };
        
        if ((current[1] >= 0) && (current[1] < timeline.getDesiredModule().size()))
        {
            done = true;
            Object left = timeline.getDesiredModule().get(current[0]);
            Object right = timeline.getDesiredModule().get(current[1]);
            timeline.getDesiredModule().setElementAt(right, current[0]);
            timeline.getDesiredModule().setElementAt(left, current[1]);
        }
        
        return (done);
    }
    
    /**
     * Refuses to remove the only remaining module and returns false.
     */
    public static boolean removeModule(TimelineDisplay timeline, int module)
    {
        boolean removable = timeline.getDesiredModule().size() > 1;
        
        if (removable)
        {
            timeline.getDesiredModule().removeElementAt(module);
        }
        
        return (removable);
    }
    
    /**
     * Inserts the same ModuleDisplay object a second time at that index. Both slots then refer to
     * one object, so a later change through either slot shows in both.
     */
    public static boolean insertModule(TimelineDisplay timeline, int module)
    {
        ModuleDisplay md = (ModuleDisplay) timeline.getDesiredModule().get(
                module);
        timeline.getDesiredModule().insertElementAt(md, module);
        return (true);
    }
    
    /**
     * Returns false when the desired rules have no length rule; in that case no rule is created.
     */
    public static boolean setTimelineLength(TimelineDisplay timeline, double length)
    {
        return (RuleEngine.setRule(RULE_ID_TIMELINE_LENGTH, timeline
                .getDesiredRule(), new Double(length)));
    }
    
    /**
     * Entry j sets rule id 1 + j, and blank entries are skipped. Because of the && short-circuit,
     * once one setRule fails the later entries are not written. A parse error stops at that entry;
     * earlier entries stay set and false is returned.
     */
    public static boolean setModuleTunables(Vector rule, String[] str)
    {
        boolean done = true;
        
        try
        {
            for (int j = 0; j < str.length; j++)
            {
                if (!("".equals(str[j].trim())))
                {
                    done = done && setRule(RULE_ID_MODULE_INNER_TIMELINE + j, rule,
                            new Double(Double.parseDouble(str[j].trim())));
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            done = false;
        }
        
        return (done);
    }
    
    /**
     * Rounds to the nearest multiple of 1/15 s, choosing the upper one on a tie. For example, 0.21
     * gives 3.15 ticks, which rounds down to 0.2.
     */
    public static double convertTo15hz(double d)
    {
        int num1 = (int) (d * 15.0);
        int num2 = num1 + 1;
        double d2 = num1 / 15.0;
        double d3 = num2 / 15.0;
        double[] ds = new double[]
        { d - d2, d3 - d };
        return ((ds[0] < ds[1]) ? d2 : d3);
    }
    
    /**
     * Uses the same rounding as convertTo15hz but returns the tick count. For example, 2.0 s gives
     * 30.
     */
    public static int times15hz(double d)
    {
        int num1 = (int) (d * 15.0);
        int num2 = num1 + 1;
        double[] ds = new double[]
        { d - (num1 / 15.0), (num2 / 15.0) - d };
        return ((ds[0] < ds[1]) ? num1 : num2);
    }
    
    /**
     * A null rule gives 0.
     */
    public static int toInt(RuleDisplay rule)
    {
        return (toInt((rule == null) ? rule : rule.getValue()));
    }
    
    /**
     * An Integer is used as it is and a Double is truncated; null or any other type gives 0.
     */
    public static int toInt(Object obj)
    {
        int i = 0;
        i = (obj == null) ? 0 : i;
        i = (obj instanceof Integer) ? ((Integer) obj).intValue() : i;
        i = (obj instanceof Double) ? (int) ((Double) obj).doubleValue() : i;
        return (i);
    }
    
    public static String toStr(Object obj)
    {
        // A non-null value must be a String, or the cast throws ClassCastException.
        return (obj == null) ? "" : ((String) obj).trim();
    }
    
    public static String toStr(RuleDisplay rule)
    {
        return (toStr((rule == null) ? rule : rule.getValue()));
    }
    
    /**
     * An Integer is widened and a Double is returned unchanged; null or any other type gives 0.
     */
    public static double toDbl(Object obj)
    {
        double d = 0;
        d = (obj == null) ? 0 : d;
        d = (obj instanceof Integer) ? (((Integer) obj).intValue()) : d;
        d = (obj instanceof Double) ? ((Double) obj).doubleValue() : d;
        return (d);
    }
    
    public static double toDbl(RuleDisplay rule)
    {
        return (toDbl((rule == null) ? rule : rule.getValue()));
    }
    
    // truncates the decimal representation to the given number of fraction digits
    public static String format(double d, int digits)
    {
        // For example, 3.14159 with digits 2 gives "3.14", and with digits 0 gives "3" with no
        // point.
        String str = "" + d;
        String point = (digits > 0) ? "." : "";
        String[] parts = str.replace(".", ",").split(",");
        return ((parts != null) && (parts.length != 0)) ? parts[0] + point
                + parts[1].substring(0, Math.min(digits, parts[1].length()))
                : str;
    }
}
