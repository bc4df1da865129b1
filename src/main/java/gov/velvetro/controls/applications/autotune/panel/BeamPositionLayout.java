/*
 * Arranges a centre DisplayPanel framed by a lower axis, left and right label axes, and top-right
 * and bottom-right groups. Each component is routed by its constraint's dispatch into one Children
 * group. Adding, removing or invalidating marks the layout stale. The next size query or
 * layoutContainer then runs doLayout once, which caches preferred sizes, computes the minimum and
 * preferred sizes and sets the group bounds. layoutContainer afterwards calls
 * children.setBounds().
 */
package gov.velvetro.controls.applications.autotune.panel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;

public class BeamPositionLayout implements LayoutManager2
{
  /**
   * Pixel gaps: SPACING at the outer left, top and bottom, SMALL_SPACING next to the right axis
   * and around the top-right and bottom-right groups.
   */
  public static final int SPACING=5,SMALL_SPACING=1;
  private final Children children=new Children();
  /**
   * Stays true until doLayout runs; every add, remove and invalidateLayout sets it again.
   */
  private boolean stale=true;
  private void setInvalid(boolean invalid) { stale=invalid; }
  private boolean isInvalid() { return stale; }
  private final Dimension preferredSize=new Dimension();
  private final Dimension minimumSize=new Dimension();
  /**
   * Unbounded, and doLayout never changes it.
   */
  private final Dimension maximumSize=new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE);
  /**
   * Only object constraints are supported; string constraints always throw.
   */
  @Override @Deprecated public void addLayoutComponent(String name, Component comp)
  { throw new UnsupportedOperationException("Use addLayoutComponent(Component, Object): "+name); }
  /**
   * Double dispatch: the constraint calls back the add method for its group. A constraint that is
   * not a BeamPositionConstraint fails the cast, and null fails with a NullPointerException.
   */
  public void addLayoutComponent(Component comp, Object constraints)
  {
    setInvalid(true);
    ((BeamPositionConstraint)constraints).dispatch(comp,this);
  }
  public void addPanel(Component comp) { children.center.add(comp); }
  public void addBpm(Component comp) { children.lowerAxis.add(comp); }
  public void addLeftLabel(Component comp, double position) { children.leftAxis.add(comp,position); }
  public void addRightLabel(Component comp, double position) { children.rightAxis.add(comp,position); }
  public void addTopRight(Component comp) { children.topRight.add(comp); }
  public void addBottomRight(Component comp) { children.bottomRight.add(comp); }
  public void removeLayoutComponent(Component comp)
  {
    setInvalid(true);
    children.remove(comp);
  }
  public Dimension preferredLayoutSize(Container parent)
  {
    if(isInvalid()) doLayout(parent);
    // A copy is returned so callers cannot alter the cached size.
    return new Dimension(preferredSize);
  }
  public Dimension minimumLayoutSize(Container parent)
  {
    if(isInvalid()) doLayout(parent);
    return new Dimension(minimumSize);
  }
  public void layoutContainer(Container parent)
  {
    if(isInvalid()) doLayout(parent);
    children.setBounds();
  }
  public Dimension maximumLayoutSize(Container target)
  {
    if(isInvalid()) doLayout(target);
    return new Dimension(maximumSize);
  }
  public float getLayoutAlignmentX(Container target) { return 0.5f; }
  public float getLayoutAlignmentY(Container target) { return 0.5f; }
  public void invalidateLayout(Container target) { setInvalid(true); }
  /**
   * Width is the wider of the centre (or DisplayPanel.MINIMUM_SIZE for the minimum) and the lower
   * axis, plus both label axes, spacings and insets. Height stacks the top-right group, the
   * centre, the lower axis and the bottom-right group. With centre 300x200, lower axis 320x20,
   * axes 40 wide, top and bottom groups 15 high and zero insets, the preferred size is 406x262.
   */
  private void doLayout(Container parent)
  {
    children.cachePreferredSize();
    Dimension centerDim=children.center.getPreferredSize();
    Dimension lowerAxisDim=children.lowerAxis.getPreferredSize();
    Dimension leftAxisDim=children.leftAxis.getPreferredSize();
    Dimension rightAxisDim=children.rightAxis.getPreferredSize();
    Dimension topRightDim=children.topRight.getPreferredSize();
    Dimension bottomRightDim=children.bottomRight.getPreferredSize();
    Insets insets=parent.getInsets();
    minimumSize.width=Math.max(DisplayPanel.MINIMUM_SIZE.width,lowerAxisDim.width)+
      leftAxisDim.width+rightAxisDim.width+SPACING+SMALL_SPACING+insets.left+insets.right;
    minimumSize.height=DisplayPanel.MINIMUM_SIZE.height+lowerAxisDim.height+SPACING*2+
      topRightDim.height+bottomRightDim.height+SMALL_SPACING*2+insets.top+insets.bottom;
    preferredSize.width=Math.max(centerDim.width,lowerAxisDim.width)+
      leftAxisDim.width+rightAxisDim.width+SPACING+SMALL_SPACING+insets.left+insets.right;
    preferredSize.height=centerDim.height+lowerAxisDim.height+SPACING*2+
      topRightDim.height+bottomRightDim.height+SMALL_SPACING*2+insets.top+insets.bottom;
    // The centre rectangle comes from the parent's actual size, not the preferred one; for a
    // 406x262 parent in the example above it is x=45, y=21, 320 wide and 200 high.
    Rectangle panelRect=new Rectangle();
    panelRect.x=insets.left+SPACING+leftAxisDim.width;
    panelRect.y=insets.top+SPACING+topRightDim.height+SMALL_SPACING;
    panelRect.width=parent.getWidth()-(insets.right+SMALL_SPACING+rightAxisDim.width+panelRect.x);
    panelRect.height=parent.getHeight()-(insets.bottom+SPACING+lowerAxisDim.height+bottomRightDim.height+(SMALL_SPACING)+panelRect.y);
    // The centre's bounds are set before the axes, which receive both the centre component and its
    // rectangle.
    DisplayPanel myCenter=children.center.getComponent();
    children.center.setBounds(panelRect);
    children.lowerAxis.setBounds(myCenter,panelRect,bottomRightDim);
    children.leftAxis.setBounds(myCenter,panelRect);
    children.rightAxis.setBounds(myCenter,panelRect);
    children.topRight.setBounds(panelRect);
    children.bottomRight.setBounds(panelRect);
  }
}
