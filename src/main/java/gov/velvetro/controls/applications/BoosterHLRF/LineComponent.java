/*
 * Draws a line on a canvas from the inherited start point to (xEnd,yEnd), which can be moved whole
 * or have its end point dragged. pressed picks move or resize from where the press lands, draw
 * previews the line during a drag, and released commits the aligned coordinates and recomputes the
 * bounds.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class LineComponent extends ComponentBase
{ 
    public int   xEnd     = 0; 
    public int   yEnd     = 0;
    public float lWidth   = new BasicStroke().getLineWidth();
    public int   width    = 0;
    public int   height   = 0;


public LineComponent(String id,int xPosn,int yPosn,int xEnd,int yEnd,AbstractAction action)
{   super(id,xPosn,yPosn,action);
    this.xEnd    = xEnd; this.yEnd = yEnd;
    setBounds(); }

public void draw(Graphics g,int xPixel,int yPixel)
{
    Graphics2D g2   = (Graphics2D)g;
    BasicStroke stk = ((BasicStroke)g2.getStroke());
    // Green marks focus when nothing is being dragged, black shows during any drag, and otherwise
    // the component's own color is used.
    g2.setColor((!isAnyDragged && hasFocus)? Color.green:
                ( isAnyDragged )? Color.black: color);
    g2.setStroke(new BasicStroke(lWidth));
    if ( isDragged ) g2.drawLine(xPixel, yPixel,
                                 xEnd+xPixel-xStart,yEnd+yPixel-yStart);
    else if ( isResized ) g2.drawLine(xStart, yStart, xPixel, yPixel);
    else g2.drawLine(xPixel, yPixel, xEnd, yEnd); 
    // The caller's stroke is restored so later drawing is unaffected.
    g2.setStroke(stk); isModified = false;
}

public void draw(Graphics g) { if ( g == null ) return;
                               draw(g,xStart,yStart); }

public void released(int xPixel,int yPixel)
{
    if ( isAnyDragged )
    {if ( isDragged )
     { int align[] = align(xStart+xPixel, yStart+yPixel);
       xEnd += align[0]  -  xStart;
       yEnd += align[1]  -  yStart; xStart = align[0]; yStart = align[1]; }
     else if ( isResized )
     { int align[] = align(xStart+xPixel, yStart+yPixel);
        xEnd = align[0]; yEnd = align[1]; }
    }
    // One pixel of padding on each side keeps a horizontal or vertical line at least 2 pixels
    // thick.
    width  = Math.abs(xEnd-xStart)  + 2;
    height = Math.abs(yEnd-yStart)  + 2;
    setBounds(Math.min(xStart,xEnd)-1,Math.min(yStart,yEnd)-1,width,height);
}

public void pressed(MouseEvent e)
{   int xPixel  = e.getX();
    int yPixel  = e.getY();
    if ( !isDragged && !isResized )
    { isDragged =  isDragged(xPixel,yPixel);
      isResized = !isDragged; }
}

/**
 * Compares the press's distance from the component origin with the line length. Within half the
 * length the line moves; beyond it the end point is dragged. Example: length 100 and a press at
 * (60,0) give 0.6, so the line resizes. Zero length or a press at the origin moves the line.
 */
private boolean isDragged(int x, int y)
{   double len = Math.sqrt( (yEnd - yStart)*(yEnd - yStart)
                          + (xEnd - xStart)*(xEnd - xStart)) ;
    double cal = Math.sqrt( y * y + x * x ) ;
       return (cal!=0 && len!=0)?(cal/len > 0.5)?false:true:true; }

/**
 * Keeps this component's own start point and copies the other line's end offset and width.
 */
public void copy(LineComponent comp)
{    copy((ComponentBase)comp);
     xEnd =  comp.xEnd + xStart - comp.xStart;
     yEnd =  comp.yEnd + yStart - comp.yStart;
     lWidth    = comp.lWidth;
}

public void setBounds()
{   width  = Math.abs(xEnd-xStart)  + 2;
    height = Math.abs(yEnd-yStart)  + 2;
    setBounds(Math.min(xStart,xEnd)-1,Math.min(yStart,yEnd)-1,width,height);
    if ( !"".equals(tip) )
          this.setToolTipText(tip); isModified=true;
}

}
