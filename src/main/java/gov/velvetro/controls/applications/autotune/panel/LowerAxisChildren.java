package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>LowerAxisChildren lays out children below a panel and its axis, registering them
 * with <code>allChildren</code>
 * </p>
 */
public class LowerAxisChildren
{
  private static final int SPACING = 5;
  private static final int SMALL_SPACING = 1;
  
  private final Children allChildren;
 
  /** Layout queue for Children*/
  private final List<InnerLayout> list = new LinkedList<>();
  
  /**<p>Layout that registers itself in the list</p>
   */
  private class InnerLayout extends Layout
  {
    /**@param component Component*/
    public InnerLayout (Component component)
    {
      super (component);
      
      // The layout registers itself in list here, and dispose removes it.
      list.add (this);
    }

    /** Remove the <code>InnerLayout</code> from the list*/
    @Override
    public void dispose ()
    {
      list.remove(this);
    }
  }

  /**
   * @param allChildren Children
   */
  public LowerAxisChildren (Children allChildren)
  {
    this.allChildren = allChildren;
  }
  
  /** Add Component to all layouts (children)
   * @param component Component*/
  public void add (Component component)
  {
    allChildren.add (new InnerLayout (component));
  }

  /**Compute the size needed by the children laid out side by side
   * @return Dimension (2D)*/
  public Dimension getPreferredSize ()
  {
    int width = 0;
    int height = 0;
    
    if (list.size () > 0)
    {
      for (InnerLayout lo : list)
      {
        Dimension d = lo.getPreferredSize();
        // Height is the tallest child plus the gap above it. Width is the children side by side
        // with SPACING between them.
        height = Math.max (height, SPACING + d.height);
        width += d.width;
      }
      
      width += SPACING * (list.size () - 1);
    }
    
    return (new Dimension (width, height));
  }


  /** Place the children evenly spaced below the panel and its axis
   * @param panelComponent Component
   * @param bounds Rectangle
   * @param axisPreferredSize Dimension
   */
  public void setBounds (Component panelComponent, Rectangle bounds, Dimension axisPreferredSize)
  {
    int w = bounds.width;
    int x = bounds.x;
    // Children go below the panel, the axis and the gaps on both sides of the axis.
    int y = bounds.y + bounds.height + SMALL_SPACING + axisPreferredSize.height + SPACING;
    
    if (panelComponent != null && panelComponent instanceof Container)
    {
      Insets insets = ((Container) panelComponent).getInsets();
      
      // Slots are measured inside the panel's insets and one further pixel on each side.
      w -= insets.left + insets.right + 2;
      x += insets.left + 1;
    }
    
    int position = 0;
    
    for (Layout lo : list)
    {
      Dimension d = lo.getPreferredSize();
      // Each child is centred in one of list.size() equal slots across w, in add order. For
      // example, w 300 with three children centres them at 50, 150 and 250 past x.
      Rectangle bnds = new Rectangle (x + w / (list.size () * 2) + position * w / list.size () - d.width / 2, y, d.width, d.height);
      
      // This is the same clamping as LeftAxisChildren, horizontally: a child wider than bounds
      // ends up centred on it.
      if (bnds.x < bounds.x)
      {
        bnds.x = bounds.x;
      }
      if (bnds.x > bounds.x + bounds.width - bnds.width)
      {
        bnds.x = bounds.x + bounds.width - bnds.width;
      }
      if (bnds.x < bounds.x)
      {
        bnds.x = bounds.x + bounds.width / 2 - bnds.width / 2;
      }
      
      lo.setBounds (bnds);
      
      position++;
    }
  }
}
