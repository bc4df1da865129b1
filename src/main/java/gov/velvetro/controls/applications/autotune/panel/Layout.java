package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * <p><code>Layout</code> Generic layout schema for graphic panels (or perhaps their components)
 * <br>
 */
public abstract class Layout
{
  
  private final Component component;
  
  private Rectangle bounds = null;
  /**
   * preferredSize stays null until cachePreferredSize runs. The axis child layouts read its width
   * and height, so it must be cached before them.
   */
  private Dimension preferredSize = null;
  
  /**@param component Component to lay out*/
  protected Layout (Component component)
  {
    this.component = component;
  }
  
  /** @return Component*/
  public Component getComponent () { return (component); }
  
  /*Setters*/
  
  /**Apply stored <code>bounds</code> to <code>component</code>*/
  public void setBounds ()
  {
    // Bounds are stored first and applied here in a separate step. Until setBounds(Rectangle) has
    // stored some, this does nothing.
    if (bounds != null)
      component.setBounds (bounds);
  }

  /**Modify <code>bounds</code>
   * @param b <code>Rectangle</code>  (i.e bounds)*/
  public void setBounds (Rectangle b)
  {
    this.bounds = b;
  }

  /**Get the component's preferred size, and store this as <code>preferredSize</code>*/
  public void cachePreferredSize ()
  {
    this.preferredSize = this.component.getPreferredSize();
  }
  

  /*Getters*/
  
  /** @return Dimension cached as <code>preferredSize</code>
   */
  public Dimension getPreferredSize () { return (preferredSize); }
  
  /**Release this layout*/
  public abstract void dispose ();
}
