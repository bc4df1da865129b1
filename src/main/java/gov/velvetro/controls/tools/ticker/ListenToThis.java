/*
 * Meant to be attached to a ticker panel through setParent; until a parent is set, or when the
 * parent is not a Ticker, only the two consuming handlers have any effect.
 */
package gov.velvetro.controls.tools.ticker;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

// Mouse listener that consumes clicks and presses, forwards releases to the parent ticker,
// and pauses the ticker's thread while the pointer is over it.

public class ListenToThis implements MouseListener {
    JPanel parent;

    public ListenToThis () {
    }


    public void mouseClicked(MouseEvent evt) {
	evt.consume();
    }


    public void mousePressed(MouseEvent evt) {
	evt.consume();
    }

    public void mouseReleased(MouseEvent evt) {
	    int x= evt.getX();
	    int y= evt.getY();
	    if ((parent != null) && (parent instanceof Ticker))
	    {
		((Ticker)parent).doMouseReleased(evt,x,y);
	    }
    }

    public void mouseEntered(MouseEvent evt) {
	if (parent == null) {
	    return;
	}
	if ((parent instanceof Ticker) && (parent != null))
	{
	    Ticker disp= (Ticker)parent;
	    // Pausing only sets the main thread's threadSuspended flag, and nothing happens when the
	    // ticker has no main thread.
	    if (disp.mainThread != null) {
		disp.mainThread.threadSuspended = true;
	    }
	}
    }

    public void mouseExited(MouseEvent evt) {
	if ((parent instanceof Ticker) && (parent != null))
	{
	    Ticker disp= (Ticker)parent;
	    if (disp.mainThread != null) {
		// The flag is cleared before wakeup is called, so the woken thread finds it already false.
		disp.mainThread.threadSuspended= false;
		disp.mainThread.wakeup();
	    }
	}
    }

    public void setParent(JPanel parent) {
	this.parent= parent;
    }

}
