/*
 * A Template tab page that stores the timeline display, the state display, the owning TabControl
 * and the global action; beyond storing them it adds nothing to GenericPanel.
 */
package gov.velvetro.controls.applications.TimeLineGenerator;

import javax.swing.AbstractAction;

public class TemplatePage extends GenericPanel {
    
    private TimelineDisplay timeline = null;

    private StateDisplay template = null;

    private TabControl control = null;

    // CONSTRUCTOR METHOD ////////////////////////////////////////////////////////
    
    public TemplatePage(TimelineDisplay timeline, StateDisplay template,
                        TabControl control, AbstractAction global) {

        super ();

        this.timeline = timeline;

        this.template = template;

        this.control = control;

        this.global = global;
    }

}
