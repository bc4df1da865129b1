/*
 * A page panel that holds a timeline, a state display and its TabControl, and stores onClick in
 * the inherited global action; its constructor adds no components.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.StateDisplay;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;

import javax.swing.AbstractAction;

@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
public class TemplatePage extends GenericPanel
{
	private TimelineDisplay timeline = null;
	private StateDisplay template = null;
	private TabControl control = null;
	
	public TemplatePage(TimelineDisplay timeline, StateDisplay template, TabControl control, AbstractAction onClick)
	{
		this.timeline = timeline;
		this.template = template;
		this.control = control;
		global = onClick;
	}
}
