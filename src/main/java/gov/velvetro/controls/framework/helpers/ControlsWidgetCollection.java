package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.framework.ControlsWindowInterface;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents the ControlsWidget collection. It is mainly used by the
 * Java-based desktop to support those ControlsComponents that have no explicit
 * binding to GUI code and are rather associated with corresponding Java Swing
 * components.
 *
 */
public class ControlsWidgetCollection
{
private Hashtable widgets = new Hashtable();
private ControlsWindowInterface owner = null;

public ControlsWidgetCollection(ControlsWindowInterface window)
{
  owner = window;
}
public ControlsWidget getWidget(String id)
{
  return (ControlsWidget)widgets.get(id);
}

public void clear()
{
  // Each widget is emptied before the map is dropped, so widgets already handed out no longer hold
  // components.
  for(Enumeration e = widgets.elements(); e.hasMoreElements(); )
    ((ControlsWidget)e.nextElement()).clear();
  widgets.clear();
}
public ControlsWidget addComponent(String id, Component c)
{
  // A widget is created on first use of an id and gets this collection's owner.
  ControlsWidget ci = getWidget(id);
  if(ci == null)
  {
    ci = new ControlsWidget(id, owner);
    widgets.put(id, ci);
  }
  ci.addComponent(c);
  return ci;
}
public ControlsWidget findComponent(Component c)
{
  ControlsWidget ci = null;
  // Linear scan. If a component somehow sits in several widgets, whichever Hashtable yields first
  // is returned.
  for(Enumeration e = widgets.keys(); e.hasMoreElements(); )
  {
    ci = (ControlsWidget)widgets.get(e.nextElement());
    if(ci.contains(c)) return ci;
  }
  return null;
}
public void removeComponent(Component c)
{
  ControlsWidget ci = findComponent(c);
  if(ci == null) return;
  // The widget stays registered under its id even when this leaves it empty.
  ci.removeComponent(c);
}
public void removeWidget(String id)
{
  ControlsWidget ci = (ControlsWidget)widgets.get(id);
  if(ci == null) return;
  ci.clear();
  widgets.remove(id);
}

}
