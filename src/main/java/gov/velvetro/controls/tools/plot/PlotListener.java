/*
 * Callbacks a plot panel drives: take a new image or border width, gather changed intervals,
 * redraw everything or chosen intervals, draw new points while returning the dirty area, and paint
 * an overlay.
 */
package gov.velvetro.controls.tools.plot;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.EventListener;
import java.util.List;

public interface PlotListener
                        extends EventListener
{
  public void     rescale(BufferedImage img, int ovf);
  public boolean  getPoints(Collection<Trace.Interval> intervals);
  public void     drawAllPoints();
  public void     drawAllIntervals(List<Trace.Interval> intervals);
  public Rectangle    drawPointsIncr();
  public void     drawBead(Graphics2D b);
}
