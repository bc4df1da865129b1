/*
 * Provides the base for the editable drawing elements: shared position, style and device settings,
 * plus routing of Swing mouse events to overridable hooks. Each event is reported as an
 * ActionEvent whose source is a text tag carrying the element id. Subclasses override pressed,
 * released, draw, setBounds and update, whose defaults here only print a message. align snaps a
 * point to a grid of cells.
 */
package gov.velvetro.controls.applications.PelletronProtection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class ComponentBase extends JComponent {

  protected String id       = "";
  protected int xStart      = 0;
  protected int yStart      = 0;
  protected AbstractAction action = null;
  protected boolean hasFocus    = false;
  protected boolean isFilled    = false;
  protected boolean isAnyDragged = false;
  protected boolean isDragged   = false;
  protected boolean isResized   = false;
  protected boolean isClickable = false;
  protected boolean isModified  = false;
  protected boolean isEditable  = false;
  protected Color   color       = Color.blue;
  protected String  tip         = "";
  /**
   * num holds the cell count per axis for align. With zero cells on an axis, no cell can match,
   * and align returns 5 for that axis.
   */
  protected int[]   num         = { 0, 0};
  protected String  device      = "";
  protected String  descriptor  = "";
  protected String  limits      = "";
  protected String  logger      = "ECOOL";
  protected boolean showReading = true;

  public ComponentBase(String id, int xP, int yP, AbstractAction act) {
    this.id = id;
    xStart  = xP;
    yStart  = yP;
    action  = act;
    addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent e)  { entered(e); }
      public void mouseExited(MouseEvent e)   { exited(e); }
      public void mouseReleased(MouseEvent e) { released(e); }
      public void mouseClicked(MouseEvent e)  { clicked(e); }
      public void mousePressed(MouseEvent e)  { pressed(e); }
    });
    if (!"".equals(tip))
      setToolTipText(tip);
  }

  public void pln(String s) {
    System.out.println(s);
  }

  public void entered(MouseEvent e) {
    hasFocus = true;
    action("Entered:" + id);
  }

  public void exited(MouseEvent e) {
    hasFocus = false;
    action("Exited:" + id);
  }

  /**
   * The subclass geometry hook runs only in edit mode, and before the drag flags are cleared, so
   * it still sees which mode was active.
   */
  public void released(MouseEvent e) {
    if (isEditable)
      released(e.getX(), e.getY());
    isAnyDragged = false;
    isDragged = false;
    isResized = false;
    if (isEditable)
      action("Released :" + id);
  }

  public void released(int x, int y) {
    pln(id + " released should be overloaded");
  }

  public void clicked(MouseEvent e) {
    isAnyDragged = false;
    // A click with any button other than button 1 is always reported, while a left click is
    // reported only for a clickable element.
    if (isClickable || e.getButton() != e.BUTTON1)
      action((e.getButton() == e.BUTTON1) ? "Left Clicked:" + id : "Right Clicked:" + id);
  }

  public void pressed(MouseEvent e) {
    pln(id + " pressed should be overloaded");
  }

  public void draw(Graphics g, int x, int y) {
    pln(id + " draw should be overloaded");
  }

  public void draw(Graphics g) {
    pln(id + " draw should be overloaded");
  }

  public void action(String s) {
    // The tag string itself becomes the event source, with id 0 and no command.
    if (action != null)
      action.actionPerformed(new ActionEvent(s, 0, null));
  }

  public void copy(ComponentBase comp) {
    isFilled = comp.isFilled;
    color    = comp.color;
  }

  public int[] align(int x, int y) {
    int[] off = { 4, 4};
    int[] sep = { 4, 4};
    return align(x, y, off, sep, num);
  }

  /**
   * Each axis is scanned cell by cell, where cell ii spans off + sep*ii to off + sep*(ii+1). The
   * first cell holding the coordinate snaps it to its nearer edge, with ties going to the lower
   * edge. With off 4, sep 4 and num at least 3, x = 10 gives 8 and x = 11 gives 12. A coordinate
   * outside every cell gives 5.
   */
  public static int[] align(int x, int y, int[] off, int[] sep, int[] num) {
    int[] aln = { 5, 5 };
    int[] dif = { num[0] * sep[0], num[1] * sep[1] };
    for (int nn=0 ; nn<2 ; nn++) {
      int cmp = nn == 0 ? x : y;
      boolean fnd = false;
      for(int ii=0 ; !fnd && ii<num[nn] ; ii++) {
        int[] dff = { cmp - (off[nn] + sep[nn] * ii), off[nn] + sep[nn] * (ii + 1) - cmp };
        if (dff[0] >= 0 && dff[1] >= 0 && dff[0] <= dff[1]) {
          fnd = true;
          dif[nn] = dff[0];
          aln[nn] = off[nn] + sep[nn] * ii;
        } else if (dff[0] >= 0 && dff[1] >= 0) {
          fnd = true;
          dif[nn] = dff[1];
          aln[nn] = off[nn] + sep[nn] * (ii + 1);
        }
      }
    }
    return aln;
  }

  public void setBounds() {
    pln(id + " setBounds should be overloaded");
  }

  public void update(String text) {
    pln(id + " update should be overloaded");
  }

}
