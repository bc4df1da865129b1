/*
 * Abstract Swing component that turns mouse events into string commands, such as "Entered:id" or
 * "Released:id:x:y:dragged". These are sent through the action and global AbstractActions as the
 * source of an ActionEvent. It keeps the press, drag and resize flags between a press and its
 * release. It can snap positions to a grid. Subclasses supply the press handling, the release at a
 * point, drawing, dragging and bounds.
 */
package gov.velvetro.controls.applications.fsm.client.components;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

@SuppressWarnings("serial")
public abstract class BaseComponent extends JComponent {
  public static final int EDIT_MODE = 1;
  public static final int EXECUTE_MODE = 2;
  protected int mode = EXECUTE_MODE;
  protected String id = "";
  /**
   * While global or action is null, the matching commands are dropped without error.
   */
  protected AbstractAction global = null;
  protected AbstractAction action = null;
  protected boolean hasFocus = false;
  protected boolean isFilled = false;
  protected boolean isAnyDragged = false;
  protected boolean isDragged = false;
  protected boolean isResized = false;
  protected boolean isClickable = false;
  protected boolean isModified = false;
  protected boolean isEditable = true;
  protected boolean isAligned = false;
  protected boolean isInitSet = false;
  protected Color color = Color.blue;

  public BaseComponent() {
    super();
    // Mouse events are routed to overridable methods; pressed(MouseEvent) is abstract, so each
    // subclass decides how presses are handled.
    this.addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent event) {
        entered(event);
      }

      public void mouseExited(MouseEvent event) {
        exited(event);
      }

      public void mouseReleased(MouseEvent event) {
        released(event);
      }

      public void mouseClicked(MouseEvent event) {
        clicked(event);
      }

      public void mousePressed(MouseEvent event) {
        pressed(event);
      }
    });
  }

  public abstract void pressed(MouseEvent event);

  public abstract void released(int x, int y);

  public abstract void draw(Graphics graphics);

  public abstract void drag(Graphics graphics, int dx, int dy);

  public abstract void setBounds();

  public void entered(MouseEvent event) {
    hasFocus = true;
    action("Entered:" + id);
  }

  public void exited(MouseEvent event) {
    hasFocus = false;
    action("Exited:" + id);
  }

  /**
   * Classifies a press as resize or drag and sets the matching flag once until release. A press
   * within the last 20% of width or height counts as resize, with a 2-pixel minimum. Example:
   * width 100 gives dx 20, so a press at x 85 leaves 15 < 20 and sets isResized.
   */
  public void pressed(MouseEvent event, int width, int height) {
    int x = event.getX();
    int y = event.getY();
    int dx, dy;

    if (!isDragged && !isResized) {
      dx = (int) Math.max((float) width * 0.2, 2.0);
      dy = (int) Math.max((float) height * 0.2, 2.0);

      // Detect if pressed for resize operation

      if (width - x < dx || height - y < dy) {
        isResized = true;
        return;
      }
      isDragged = true;
    }
  }

  public void released(MouseEvent event) {
    boolean dragged = false;
    // Captured before the flags are reset below, so the Released command reports whether this
    // gesture was a drag.
    dragged = isDragged;
    if (isEditable) {
      released(event.getX(), event.getY());
    }
    isAnyDragged = false;
    isDragged = false;
    isResized = false;
    if (isEditable) {
      action("Released:" + id + ":" + event.getX() + ":" + event.getY() + ":"
          + dragged);
    }
  }

  public void clicked(MouseEvent event) {
    isAnyDragged = false;
    // A non-clickable component ignores button 1. Any other button is always reported, and as
    // "RightClicked".
    if (!isClickable && event.getButton() == 1) {
      return;
    }
    action(event.getButton() == 1 ? "LeftClicked:" + id : "RightClicked:" + id);
  }

  public void global(String command) {
    if (global != null) {
      // The command string travels as the event source with id 0, which is why listeners test
      // getSource() for a String.
      global.actionPerformed(new ActionEvent(command, 0, null));
    }
  }

  public void action(String command) {
    if (action != null) {
      action.actionPerformed(new ActionEvent(command, 0, null));
    }
  }

  public int[] align(int xPos, int yPos) {
    final int magnify[] = { 4, 4 };
    final int dimension[] = { 4, 4 };
    final int cnt[] = { 0, 0 };

    // When aligned, the zero counts skip the search loop, so diff stays {5, 5} and positions snap
    // down to multiples of 5. For example, (23, 17) becomes (20, 15).
    return isAligned ? align(xPos, yPos, magnify, dimension, cnt) : (new int[] {
        xPos, yPos });
  }

  /**
   * For each axis, it searches the first cnt cells for the grid line just below or above the
   * position and snaps down to a multiple of that line's offset. Example with magnify 4, dimension
   * 4, cnt 3 and x 9: cell 0 gives deltas 5 and -1 and is skipped. Cell 1 gives 1 and 3, so diff
   * becomes 8 and the result is 9 - 9 % 8 = 8.
   */
  public int[] align(int xPos, int yPos, int magnify[], int dimension[],
      int cnt[]) {
    int[] diff = { 5, 5 };
    int[] vertices = { cnt[0] * dimension[0], cnt[1] * dimension[1] };
    int pos = 0;

    for (int axe = 0; axe < 2; axe++) {
      pos = axe == 0 ? xPos : yPos;
      // Stops at the first cell whose two deltas are both non-negative; if none qualifies, that
      // axis keeps the default step of 5.
      for (int idx = 0, done = 0; done == 0 && idx < cnt[axe]; idx++) {
        int[] delt =
            { pos - (magnify[axe] + dimension[axe] * (idx)),
                magnify[axe] + dimension[axe] * (idx + 1) - pos };
        if (delt[0] >= 0 && delt[1] >= 0 && delt[0] <= delt[1]) {
          vertices[axe] = delt[0];
          diff[axe] = magnify[axe] + dimension[axe] * (idx);
          done = 1;
        } else if (delt[0] >= 0 && delt[1] >= 0) {
          vertices[axe] = delt[1];
          diff[axe] = magnify[axe] + dimension[axe] * (idx + 1);
          done = 1;
        }
      }
    }
    return new int[] {
        xPos - xPos % diff[0], yPos - yPos % diff[1] };
  }
}
