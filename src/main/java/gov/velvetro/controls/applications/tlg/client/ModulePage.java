/*
 * A page panel tied to one timeline, one module, the tab control and a global action; its
 * constructor only stores them after the base setup.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.ModuleDisplay;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;

import javax.swing.AbstractAction;

public class ModulePage extends GenericPanel {
  private TimelineDisplay timeline = null;
  private ModuleDisplay module = null;
  private TabControl control = null;

  public ModulePage(TimelineDisplay td, ModuleDisplay m, TabControl tabControl, AbstractAction act) {
    super();
    timeline = td;
    module = m;
    control = tabControl;
    global = act;
  }
}
