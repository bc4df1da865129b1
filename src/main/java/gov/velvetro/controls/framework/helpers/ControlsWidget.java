/*
 * Groups the Swing components that share one command name so they can be driven as one. Setters
 * apply a value to every member of a matching type, while getters read it from the first matching
 * member. Buttons in the group share one listener. That listener copies the clicked button's
 * selection state to the whole group and then runs the action bound to the command in the owner's
 * action map. validate reads each state back and pushes it to all members.
 */
package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.framework.ControlsWindowInterface;
import gov.velvetro.controls.framework.swing.JControlsProgressBar;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JLabel;

/**
 * This class represents a group of Controls Components identified with single name.
 * For instance, a class can contain ControlsComponent objects for the Cut, Copy, Paste
 * menu items and Cut, Copy, Paste tool buttons. In this case, a single name can be given
 * for group of objects representing those Cut components. This name must be used
 * in Java Action object identification. In this case, a single Action object can be
 * assigned to all of the gui components.
 *
 */
public class ControlsWidget
{
  /**
   * The owner may be null. Button clicks then only sync selection and run no action.
   */
  protected ControlsWidget(String id, ControlsWindowInterface owner)
  {
    if(id == null) throw new NullPointerException();
    this.id = id;
    this.owner = owner;
  }
  protected void addComponent(Component c)
  {
    // Rejecting duplicates keeps a button from getting the shared listener twice, which would run
    // its action twice per click.
    if(contains(c)) throw new IllegalArgumentException("Element duplicated");
    controls.add(c);
    if(c instanceof AbstractButton)
       (((AbstractButton)c)).addActionListener(actionListener);
  }
  protected void removeComponent(Component c)
  {
    controls.remove(c);
    if(c instanceof AbstractButton)
       ((AbstractButton)c).removeActionListener(actionListener);
  }
  protected void clear()
  {
    for(Object o : controls)
    {
      if(o instanceof AbstractButton)
        ((AbstractButton)o).removeActionListener(actionListener);
    }
    controls.clear();
  }
  protected boolean contains(Component c)
  {
    return controls.contains(c);
  }
  public Object[] getComponents()
  {
    return controls.toArray();
  }
  public String getID()
  {
    return id;
  }
  public void setText(String text)
  {
    for(Object o : controls)
    {
      if(o instanceof AbstractButton)
      {
        ((AbstractButton)o).setText(text);
      }
      else if(o instanceof JLabel)
      {
        ((JLabel)o).setText(text);
      }
      else if(o instanceof JControlsProgressBar)
      {
        ((JControlsProgressBar)o).setText(text);
      }
    }
  }
  /**
   * Returns the text of the first member, in insertion order, that is a button, label or progress
   * bar. Returns null if there is none.
   */
  public String getText()
  {
    for(Object o : controls)
    {
      if(o instanceof AbstractButton)
        return ((AbstractButton)o).getText();
      else if(o instanceof JLabel)
        return ((JLabel)o).getText();
      else if(o instanceof JControlsProgressBar)
        return ((JControlsProgressBar)o).getText();
    }
    return null;
  }
  public void setEnabled(boolean val)
  {
    for(Object o : controls)
    {
      if(o instanceof AbstractButton)
        ((AbstractButton)o).setEnabled(val);
    }
  }
  /**
   * Only buttons count, so a group with no buttons reports false.
   */
  public boolean isEnabled()
  {
    for(Object o : controls)
    {
      if(o instanceof AbstractButton)
        return ((AbstractButton)o).isEnabled();
    }
    return false;
  }
  public void setVisible(boolean value)
  {
      for(Component c : (List<Component>) controls)
          c.setVisible(value);
  }
  /**
   * Unlike the other getters, this reads the first member of any type. An empty group reports
   * false.
   */
  public boolean isVisible()
  {
      Iterator iterator = controls.iterator();
      if(iterator.hasNext())
          return ((Component) iterator.next()).isVisible();
      return (false);

  }
  public void setSelected(boolean val)
  {
    for(Object o : controls)
    {
      if(o instanceof AbstractButton)
        ((AbstractButton)o).setSelected(val);
    }
  }
  public boolean isSelected()
  {
    for(Object o : controls)
    {
      if(o instanceof AbstractButton)
        return ((AbstractButton)o).isSelected();
    }
    return false;
  }
  /**
   * Each getter reads the first relevant member, so this copies that member's state onto the
   * others. For example, after a menu item and then a tool button are added, the tool button takes
   * the menu item's text and enabled, visible and selected state.
   */
  public void validate()
  {
    setText(getText());
    setEnabled(isEnabled());
    setVisible(isVisible());
    setSelected(isSelected());
  }
protected List controls = new ArrayList();
protected String id = null;
protected ControlsWindowInterface owner = null;

protected class ControlsActionListener implements ActionListener
{
  public void actionPerformed(ActionEvent event)
  {
    // Selection is synced before the action runs, so the action sees every member already in the
    // clicked button's state. For example, checking a menu item also checks its toolbar button.
    if(event.getSource() instanceof AbstractButton)
      setSelected(((AbstractButton)event.getSource()).isSelected());
    if(owner != null)
    {
      ActionMap actionMap = owner.getActionMap();
      if(actionMap != null)
      {
        // The action is looked up by the event's action command, not by this widget's id.
        Action action = actionMap.get(event.getActionCommand()); 
        if(action != null)
        {
          action.actionPerformed(event); 
        }
      }
    }
  }
};
protected ActionListener actionListener = new ControlsActionListener();
}
