/*
 * Draws and edits a rectangle on the shared component canvas. A press on the rectangle starts a
 * drag, or a resize when it lands near the right or bottom edge. draw shows the outline while
 * moving, a rubber band while resizing, and otherwise a filled or outlined shape with a green
 * border when focused. released snaps the new corner through align and updates the bounds.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

public class RectangleComponent extends ComponentBase {

   public int width = 0;
   public int height = 0;
   
   public RectangleComponent(String id, int xP, int yP, 
      int width, int height, AbstractAction action) {
      
         super(id,xP,yP,action);
	 this.width = width;
	 this.height = height;
	 setBounds();
   }
   
   @Override
   public void draw(Graphics g, int xPixel, int yPixel) {
      Graphics2D g2 = (Graphics2D)g;
      // While any component is being dragged every shape is drawn in black.
      g2.setColor(isAnyDragged ? Color.black : color);
      if(isDragged) {
	 g2.drawRect(xPixel,yPixel,width,height);
      }
      else if(isResized) {
	 g2.drawRect(xStart,yStart,xPixel-xStart,yPixel-yStart);
      }
      else if(isFilled) {
	 g2.fillRect(xPixel,yPixel,width,height); 
      }
      else {
	 g2.drawRect(xPixel,yPixel,width,height); 
      }
      // The two nested outlines make the focus border two pixels wide.
      if(!isAnyDragged && hasFocus) {
         g2.setColor(Color.green);
	 g2.drawRect(xPixel+0,yPixel+0,width-0,height-0);
	 g2.drawRect(xPixel+1,yPixel+1,width-2,height-2);
      }
      isModified = false;
   }
   
   @Override
   public void draw(Graphics g) {
      if(g==null) return;
      draw(g,xStart,yStart);      
   }

   @Override
   public void released(int xPixel, int yPixel) {
      if(isAnyDragged) {
	 if(isDragged) {
	    // Press coordinates are relative to the component, so they are added to the origin before
	    // snapping.
	    int align[] = align(xStart+xPixel,yStart+yPixel);
	    xStart = align[0];
	    yStart = align[1];
	    setLocation(xStart,yStart);
	 }
	 else if(isResized) {
	    int align[] = align(xStart+xPixel,yStart+yPixel);
	    // A snapped edge that lands on the origin keeps the old size instead of collapsing to
	    // zero.
	    width = align[0]==xStart ? width : align[0]-xStart;
	    height = align[1]==yStart ? height : align[1]-yStart;
	    setBounds(xStart,yStart,width,height);
	 }
      }
   }

   @Override
   public void pressed(MouseEvent e) {
      int xPixel = e.getX();
      int yPixel = e.getY();
      if(!isDragged && !isResized) {
	 // a press near the right or bottom edge resizes, elsewhere it drags
	 int tolW = (int)Math.max((float)width*.2,2);
	 int tolH = (int)Math.max((float)height*.2,2);
	 if(width-xPixel>=tolW && height - yPixel>=tolH) isDragged = true;
	 else isResized = true;
      }
   }

   public void copy(RectangleComponent comp) {
      copy((ComponentBase)comp);
      width = comp.width;
      height = comp.height;
   }
   
   @Override
   public void setBounds() {
      setBounds(xStart,yStart,width,height);
      if(!"".equals(tip)) this.setToolTipText(tip);
      isModified = true;
   }

}
