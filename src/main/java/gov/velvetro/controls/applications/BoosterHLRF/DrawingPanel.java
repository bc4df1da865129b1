package gov.velvetro.controls.applications.BoosterHLRF;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Panel that draws the widgits of a setup and supports editing their layout.
 *
 */
//===========================================================================

public class DrawingPanel extends GenericPanel implements PeriodicInterface {

  private String id     = "";
  private boolean isGridOn = false;

  private Setup   setup = null;

  //========================================================================

  public DrawingPanel(String id,Setup setup, AbstractAction global) {
    this.id      = id;
    this.setup   = setup;
    this.global  = global;
    setupPanel();
  }

  /**
   * Sets up the Panel
   */
  //=========================================================================

  public void setupPanel() {
    // Removing the children first lets this run again without adding every widgit twice. The null
    // layout leaves placement to each widgit's own bounds.
    removeAll();
    setLayout(null);
    setupGrid();
    // The action must exist before setupWidgits, which hands it to every widgit.
    action = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        action(e);
      }
    };
    setupWidgits();
  }

  /**
   * Setup a grid on the panel that can be used to align components.
   */

  private int   sep[] = { 2,2};
  /**
   * num holds the grid column and row counts, and off holds the first dot's position, one spacing
   * in from the edge. Widgits are given this same array, so refilling it in place reaches them
   * all.
   */
  private int   num[] = { 0,0};
  private int   off[] = { sep[0],sep[1]};

  public void setupGrid() {
    // Before the panel is laid out its size is zero, which leaves both counts at zero;
    // paintComponent retries in that case. With a width of 300 and spacing 2 there are 150
    // columns.
    int width  = getSize().width;
    int height = getSize().height;
    num[0]     = width/sep[0];
    num[1]     = height/sep[1];

    ComponentBase widgits[] = setup.getSetup(id).getWidgits();
    for (int ii=0; ii<widgits.length; ii++) widgits[ii].num = num;
  }

  /**
   * Adds the widgit components of the setup to the panel.
   */

  private void setupWidgits() {
    ComponentBase widgits[] = setup.getSetup(id).getWidgits();
    for (int ii=0; ii<widgits.length; ii++) {
      ComponentBase comp = widgits[ii];
      comp.action        = action;
      comp.isEditable    = setup.getSetup(id).isEditMode;
      comp.setBounds();
      comp.addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent e) {
          dragged(e);
        }
      });
      add(comp);
    }
  }

  /**
   * Paints the grid and all widgits on the display panel.
   */

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (num[0] == 0 || num[1] == 0) setupGrid();
    if (setup.getSetup(id).isEditMode && isGridOn) drawGrid(g);
    draw(g);
  }

  /**
   * Draws the grid
   */

  private void drawGrid(Graphics g) {
    Graphics2D g2 = (Graphics2D)g;
    g2.setColor(Color.black);
    for (int ii=0; ii<num[0]; ii++) {
      for (int jj=0; jj<num[1]; jj++) {
        // Dots fall at 2, 4, 6 and so on along each axis.
        g2.fillOval(off[0]+ii*sep[0],off[1]+jj*sep[1],2,2);
      }
    }
  }

  /**
   * Draws all widgits.
   */

  private void draw(Graphics g) {
    ComponentBase widgits[] = setup.getSetup(id).getWidgits();
    for (int ii=0; ii<widgits.length; ii++)  {
      ComponentBase compon     = widgits[ii];
      compon.num = num;
      compon.draw(g);
    }
  }

  /**
   * Callback for all action components.
   */

  public void action(ActionEvent e) {
    Object src = e.getSource();

    if (src instanceof String) {                        /* STRING EVENTS     */
      String txt = (String)src;
      // The text is expected as "Right Clicked:<key>". parse[1] is the widgit key, used for the
      // menu item names and to find the widgit, which must be in compMap.
      if (setup.getSetup(id).isEditMode && txt.startsWith("Right Clicked")) {                             /* RIGHT CLICKED     */
        String iitems[] = {"Edit","Copy","Delete"};
        String parse[]  = parseIt(txt);
        String nnames[] = {"Select"+parse[1]+":0","Select"+parse[1]+":1","Select"+parse[1]+":2"};
        JPopupMenu popup = popup("Select",iitems,nnames,null);
        ComponentBase compon = (ComponentBase)setup.getSetup(id).compMap.get(parse[1]);
        popup.show(this,compon.xStart,compon.yStart);
      }

      else if (!setup.getSetup(id).isEditMode && txt.startsWith("Left Clicked")) {        /* LEFT CLICKED   */
        global(txt);
      }

      // Keys are resynced after every string event in edit mode, since an edit may change a
      // widgit's id.
      if (setup.getSetup(id).isEditMode) updateKeys();

      paint(txt);
    }
    else if (src instanceof JMenuItem) {
      JMenuItem item = (JMenuItem)src;
      String    name = item.getName();

    }

  }

  /**
   * A call back used to update widgits and feed data into the setup update method.
   */

  public void periodic(double dd[],int dg[]) {
    // Data is not drawn while the setup is hidden or while widgits are being edited.
    if (!setup.getSetup(id).isVisible) return;
    if (setup.getSetup(id).isEditMode) return;

    try {
      // Exceptions from the update or the redraw are printed and not passed to the caller.
      setup.getSetup(id).update(id,dd,null,null);
      paintUpdates();
    }
    catch (Exception ee) {ee.printStackTrace();}
  }

  //=========================================================================
  /**
   * Paints the components when the mouse enters or exits a widget.
   */

  private void paint(String txt) {
    if (txt.startsWith("Entered:")) {                       /* MOUSE ENTERED  */
      // Eight characters is the length of "Entered:", which leaves the widgit key.
      ComponentBase tt = (ComponentBase) setup.getSetup(id).compMap.get(txt.substring(8).trim());
      ComponentBase compon = tt;
      if (compon != null) compon.draw(getGraphics());
      if (compon != null) global("ToolTip:"+compon.tip);
    }
    else if (txt.startsWith("Exited:")) {                /* MOUSE EXITED   */
      repaint();
      // A tooltip of a single space clears the shown text.
      global("ToolTip: ");
    }
    else repaint();
  }

  /**
   * Redraws only the widgits flagged as modified.
   */

  private void paintUpdates() {
    ComponentBase widgits[] = setup.getSetup(id).getWidgits();
    for (int ii=0; ii<widgits.length; ii++) {
      ComponentBase compon = widgits[ii];
      if (compon.isModified) compon.draw(getGraphics());
    }
  }

  //=========================================================================
  /**
   * Update Widget id key entries. Entries whose key no longer matches the
   * widget id are re-entered under the widget id.
   */
  private void updateKeys() {
    // Keys are copied first so the map is not changed while its key set is being iterated.
    String keys[] = new String[setup.getSetup(id).compMap.keySet().size()];
    Iterator iter = setup.getSetup(id).compMap.keySet().iterator();
    int nn=0;
    while (iter.hasNext()) keys[nn++] = (String)iter.next();

    for (int ii=0; ii<keys.length; ii++) {
      String key = keys[ii];
      ComponentBase compon = (ComponentBase) setup.getSetup(id).compMap.get(key);
      // The entry is moved to the widgit's current id. An entry already stored under that id is
      // replaced.
      if (!compon.id.equals(key)) { /* Update the entry */
        setup.getSetup(id).compMap.remove(key);
        setup.getSetup(id).compMap.put(compon.id,compon);
      }
    }
  }

  /**
   * Parses input strings
   */

  private String[] parseIt(String ss) {
    // Empty fields between adjacent colons are skipped, so "Right Clicked: W1" gives {"Right
    // Clicked","W1"}.
    StringTokenizer nzer = new StringTokenizer(ss,":");
    String parse[] = new String[nzer.countTokens()];
    int nn=0;
    while (nzer.hasMoreTokens()) parse[nn++] = nzer.nextToken().trim();
    return parse;
  }

  /**
   * Adds a TextComponent to the display and to the component map.
   */

  private void addText(String name,String text,int xx,int yy,Object copy) {

    // Without a copy the new text widgit is 50 by 50. With a copy it takes the copy's size, and
    // copy() runs before the bounds are set so the bounds reflect it.
    int wth = copy == null ? 50 : ((TextComponent)copy).width;
    int hgt = copy == null ? 50 : ((TextComponent)copy).height;

    TextComponent comp = new TextComponent(name,text,xx,yy,wth,hgt,action);
    comp.isEditable  = true;
    comp.num         = num;
    if (copy != null) comp.copy((TextComponent)copy);
    comp.setBounds(comp.xStart,comp.yStart,comp.width,comp.height);
    comp.addMouseMotionListener(new MouseMotionAdapter() {
     public void mouseDragged(MouseEvent e) {
       dragged(e);
     }
    });
    add(comp);
    setup.getSetup(id).compMap.put(name,comp);
  }

  //=====================================================================
  // Edit Method
  //=====================================================================

  /**
   * Handles dragging of widgits while in edit mode.
   */

  public void dragged(MouseEvent e) {
    if (!setup.getSetup(id).isEditMode) return;
    ComponentBase comp   = (ComponentBase)e.getSource();
    comp.isAnyDragged    = true;
    // Event coordinates are relative to the widgit, so adding its start gives panel coordinates.
    comp.draw(getGraphics(),comp.xStart+e.getX(),comp.yStart+e.getY());
    repaint();
  }

//============================================================================

  private long id() {return System.currentTimeMillis();}

}
