/*
 * A GenericPanel subclass whose constructor just stores the given timeline, module, tab control
 * and global action; it adds no widgets and defines no other methods.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import javax.swing.AbstractAction;

/**
 * This class implements the module page configuration for the current timeline.
 *
 */
public class 
ModulePage extends GenericPanel 
{
    private TimelineDisplay timeline = null;
    private ModuleDisplay   module   = null;
    private TabControl      control  = null;

    public 
    ModulePage(TimelineDisplay timeline, ModuleDisplay module, TabControl control, AbstractAction global)
    {
        this.timeline   = timeline;
        this.module     = module;
        this.control    = control;
        // global is inherited from GenericPanel, not declared in this class.
        this.global     = global;
    }
}
