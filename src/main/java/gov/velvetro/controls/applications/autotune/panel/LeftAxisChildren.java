package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>LeftAxisChildren lays out children left of a panel with a 5 pixel spacing</p>
 *
 */
public class LeftAxisChildren
{
  private static final int SPACING = 5;
  
  private final Children allChildren;
  
  /**Child list*/
  private final List<InnerLayout> list = new LinkedList<>();

  private int maxChildWidth;
  
  /**
   * <p>Layout holds the additional vertical position field</p>
   *
   */
  private class InnerLayout extends Layout
  {

    private final double position;
    
    /**
     * @param component child Component
     * @param position double for relative vertical placement
     */
    public InnerLayout (Component component, double position)
    {
      super (component);
      
      this.position = position;
      // The layout registers itself in list here, and dispose removes it; add also hands it to
      // allChildren.
      list.add (this);
    }

    /** Remove the InnerLayout from the list*/
    @Override
    public void dispose()
    {
      list.remove(this);
    }
    
    /** @return double (position)*/
    public double getPosition ()
    {
      return (position);
    }
  }

  /**
   * @param allChildren Children
   */
  public LeftAxisChildren (Children allChildren)
  {
    this.allChildren = allChildren;
  }
  
  /**Add InnerLayout to allChildren
   * @param component Component
   * @param position double for placement*/
  public void add (Component component, double position)
  {
    allChildren.add (new InnerLayout (component, position));
  }
  
  /** Adjust height as needed for children
   * @return Dimension (width and height)*/
  public Dimension getPreferredSize ()
  {
    int width = 0;
    int height = 0;
    
    if (list.size () > 0)
    {
      for (InnerLayout l : list)
      {
        Dimension d = l.getPreferredSize();
        // Width is the widest child plus the gap to the panel. Height is the children stacked with
        // SPACING between them; no children give 0 by 0.
        width = Math.max (width, SPACING + d.width);
        height += d.height;
      }
      
      height += SPACING * (list.size () - 1);
    }
    
    // setBounds uses maxChildWidth, so this must run before it.
    maxChildWidth = Math.max (0, width - SPACING);
    
    return (new Dimension (width, height));
  }

  /** <p> Adjust the sizing on a per child basis<p>
   * @param panelComponent Component (for DisplayPanel usually)
   * @param bounds Rectangle
   */
  public void setBounds (Component panelComponent, Rectangle bounds)
  {
    int h = bounds.height;
    int y = bounds.y;
    // Children sit SPACING pixels left of bounds, each as wide as the widest child.
    int x = bounds.x - SPACING - maxChildWidth;
    
    if (panelComponent != null && panelComponent instanceof Container)
    {
      Insets insets = ((Container) panelComponent).getInsets();
      
      // Positions are measured inside the panel's insets and one further pixel on each side.
      h -= insets.top + insets.bottom + 2;
      y += insets.top + 1;
    }
    
    for (InnerLayout lo : list)
    {
      Dimension d = lo.getPreferredSize();
      // position 0 puts the child's centre at the bottom of that height and 1 at the top. For
      // example, y 10, h 100, position 0.25 and a 12 pixel child give 10 + 75 - 6 = 79.
      Rectangle bnds = new Rectangle (x, (int) (y + h * (1 - lo.getPosition()) - d.height / 2), maxChildWidth, d.height);
      
      // Clamping uses the full bounds, not the reduced height. A child taller than bounds is
      // pushed above bounds.y by the second check, and the third check then centres it on bounds.
      if (bnds.y < bounds.y)
      {
        bnds.y = bounds.y;
      }
      if (bnds.y > bounds.y + bounds.height - bnds.height)
      {
        bnds.y = bounds.y + bounds.height - bnds.height;
      }
      if (bnds.y < bounds.y)
      {
        bnds.y = bounds.y + bounds.height / 2 - bnds.height / 2;
      }
      
      lo.setBounds (bnds);
    }
  }
}
