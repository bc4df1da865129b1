/*
 * Draws a Petri net in a Swing panel, lets the user rearrange it and routes state-machine messages
 * to its nodes. configurePanel rebuilds everything from the shared PetriNetModelDisplay in a fixed
 * order: missing FSM displays, then place and transition children, then connector points, since
 * connectors register with those children. paintComponent draws arcs, nodes and connector boxes
 * from the display, and mouse handlers write moves, resizes, snaps and deletions back into it.
 * Server callbacks pick a node by the sign of tf (negative means transition -tf - 1) and forward
 * to its embedded FsmDispositionPanel, while fsmExternal records new arcs and animates dots along
 * them on an Animation thread.
 */
package gov.velvetro.controls.applications.PetriNetDisposition;

import gov.velvetro.controls.applications.FsmDisposition.FsmDispositionPanel;
import gov.velvetro.controls.tools.FsmEmulator.DefaultMatrixExpressionObject;
import gov.velvetro.controls.tools.FsmEmulator.FsmDisplay;
import gov.velvetro.controls.tools.FsmEmulator.FsmEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetComputeThread;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetEmulator;
import gov.velvetro.controls.tools.PetriNetEmulator.PetriNetModelDisplay;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.io.Serializable;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Every field this class declares is transient, so serializing the panel keeps none of its model,
 * layout or view state.
 */
public class PetriNetModelPanel extends JPanel implements Serializable
{
  /**
   * Started-by code handed to every node and from there to its embedded FSM panel; the nodes call
   * setupPersistent on their FSM display when it is 3.
   */
  private transient int jobStartedBy = 2;
  private transient PetriNetEmulator pnEmulator = null;
  private transient PetriNetModelDisplay pnDisplay = null;
  /**
   * Fallback layout area: setTransitions centres and spaces its automatic grid within these,
   * setPlaces takes its row spacing from height, and getMinDimension falls back to them when
   * nothing is placed. resizePanel does not change them.
   */
  private transient int width = 600, height = 400;
  /**
   * Action passed into every embedded FsmDispositionPanel that the node children create.
   */
  private transient AbstractAction action = null;
  
  public static void pli(String s)
  {
    System.out.println(s);
  }

  /**
   * Builds an empty panel with no model; configurePanel, close and most handlers need the emulator
   * and display that the other constructor sets.
   */
  public PetriNetModelPanel()
  {
  }

  /**
   * Takes the emulator (names, FSMs, arc indices) and the display (positions, sizes, flags) that
   * describe the same net and builds the whole panel at once.
   */
  public PetriNetModelPanel(int jobStartedBy, PetriNetEmulator pnEmulator, 
  			    PetriNetModelDisplay pnDisplay, AbstractAction action)
  {
    this.jobStartedBy = jobStartedBy;
    this.pnEmulator = pnEmulator;
    this.pnDisplay = pnDisplay;
    this.action = action;
    // A place 0 with non-zero width means coordinates were already stored; resizePanel then keeps
    // that layout instead of forcing the automatic one. Place display 0 is read here, so the net
    // is expected to have at least one place.
    isSaved = pnDisplay.getPlaceDisplay(0).getWidth() != 0;
    // A null toFrom marks the first build, which allows setConnectors to generate connector points
    // from the emulator's arc indices.
    toFrom = null;
    configurePanel(false);
  }

  /**
   * @param isResized is true if the panel is being resized, and false if it is new. 
   */
  private transient boolean isSaved = false;
  private transient boolean isListened = false;
  /**
   * Rebuilds all children from the display; it runs on construction, resize, the Font command,
   * Reset Display and after a finished panel drag. The steps must keep this order because
   * setupConnectors calls clear, addFrom and addTo on the place and transition arrays, which have
   * to exist for the current build.
   */
  private void configurePanel(boolean isResized)
  {
    setLayout(null);
    // Drops the previous children so a rebuild does not stack duplicates; the setup methods add
    // fresh ones.
    removeAll();
    
    initialize();
    setupPlaces();
    setupTransitions();
    setupConnectors();

    // Sized to enclose every node and connector point plus a 20-pixel margin, so an enclosing
    // scroll pane can reach all of them.
    setPreferredSize(getMinDimension());
    setSize(getMinDimension());
    // The panel listeners are added on the first build only; later rebuilds keep them.
    if( !isListened )
    {
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent ev) { panelClicked(ev); }
    });
    addMouseListener(new MouseAdapter() {
      public void mouseReleased(MouseEvent ev) { panelReleased(ev); }
    });
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent ev) { panelDragged(ev); }
    });
    addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent ev) { panelEntered(ev); }
    });
    isListened = true;
    }
    setToolTipText("PetriNet < " + pnEmulator.getName() + " >");
  }

  /**
   * Gives every place and transition display an FsmDisplay if it lacks one. getFsmDsp returns a
   * pair whose element 1 is cast to the display (setupPlace uses element 0 as the FsmEmulator);
   * transitions go through the overload that also takes pnDisplay.
   */
  private void initialize()
  {
    for(int i=0; i < pnDisplay.getNplaces(); i++)
    {
      PetriNetModelDisplay.PlaceDisplay pd = pnDisplay.getPlaceDisplay(i);
      if( pd.getDisplay() == null )
      {
        Object[] fA = PetriNetComputeThread.getFsmDsp(pnEmulator, i);
        pd.setDisplay((FsmDisplay)fA[1]);
      }
    }

    for(int i=0; i < pnDisplay.getNtransitions(); i++)
    {
      PetriNetModelDisplay.TransitionDisplay td = pnDisplay.getTransitionDisplay(i);
      if( td.getDisplay() == null )
      {
        Object[] fA = PetriNetComputeThread.getFsmDsp(pnEmulator, pnDisplay, i);
        td.setDisplay((FsmDisplay)fA[1]);
      }
    }
  }
  
  /**
   * Transition children indexed by transition number; a node id at or above the place count maps
   * to transition[id - NP].
   */
  private transient DrawnTransition[] transition = null;
  /**
   * Allocates one slot per emulator transition, fills in missing coordinates, then creates every
   * child fresh.
   */
  private void setupTransitions()
  {
    transition = new DrawnTransition[pnEmulator.getNtransitions()];
    setTransitions();
    for(int i=0; i < transition.length; i++) setupTransition(true, i);
  }

  /**
   * With isFirst true, builds a new DrawnTransition, wires its mouse events to the shared clicked,
   * entered, exited, pressed, released and dragged handlers and names it with its index, which
   * those handlers parse back. With false the existing component is kept and only its bounds are
   * refreshed, as after expansion changes its size. Either way the old instance is removed first
   * so the panel never holds it twice.
   */
  private void setupTransition(boolean isFirst, int i)
  {
    if( transition[i] != null ) remove(transition[i]);

    if( isFirst )
    {
      String name = pnEmulator.getTransition(i).getName();
      transition[i] = new DrawnTransition(name, pnDisplay.getTransitionDisplay(i), getFont());
      transition[i].setJob(panelJob);
      transition[i].setFsm(pnEmulator.getTransition(i).getFsm());
      transition[i].setStartedBy(jobStartedBy);
      transition[i].setName("" + i);
      transition[i].addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent ev) { clicked(ev); }
        public void mouseEntered(MouseEvent ev) { entered(ev); }
        public void mouseExited(MouseEvent ev) { exited(ev); }
        public void mousePressed(MouseEvent ev) { pressed(ev); }
        public void mouseReleased(MouseEvent ev) { released(ev); }
      });
      transition[i].addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent ev) { dragged(ev); }
      });
    }

    // Bounds are read from the display every time, so any change to the display takes effect on
    // the next call.
    int x = pnDisplay.getTransitionDisplay(i).getXpixel();
    int y = pnDisplay.getTransitionDisplay(i).getYpixel();
    int width = pnDisplay.getTransitionDisplay(i).getWidth();
    int height = pnDisplay.getTransitionDisplay(i).getHeight();
    transition[i].setBounds(x, y, width, height);
    add(transition[i]);
  }

  /**
   * Automatic layout runs only when transition 0 has width 0 (a new or reset layout): transitions
   * go in two columns inside a 100-pixel strip centred in the width field, the second column
   * shifted down half a cell. Worked case, NT = 5, fields 600 by 400, scale 1: 3 rows, cells 10 by
   * 50, gaps 26 and 62, remainders 2 and 2, so column 0 sits at x = 250 + 1 + 26 = 277 and column
   * 1 at 313; row 0 is at y = 63, or 88 in column 1.
   */
  private void setTransitions()
  {
    int NT = pnDisplay.getNtransitions();
    // With no transitions there is nothing to place, and transition display 0 must not be read.
    if( NT == 0 ) return;

    boolean works = NT == 0 ? true : pnDisplay.getTransitionDisplay(0).getWidth() > 0;
    int W = 100, nCols = 2, nTRows = Math.min(NT, nCols);
    // Ceiling of NT / nTRows, the number of grid rows.
    int nRows = NT / nTRows + (NT % nTRows == 0 ? 0 : 1);
    // Icon sizes are clamped: width 2 to 10 pixels, height 4 to 50, before scaling.
    int wIcon = Math.min(Math.max(W / nTRows, 2), 10);
    int hIcon = Math.min(Math.max(height / nRows, 4), 50);
    int cellW = (int) (wIcon * scaleX), cellH = (int) (hIcon * scaleY);
    // dx holds the even gap between cells on each axis and dR the leftover pixels, half of which
    // pad the start.
    int[] dx = { (W - nTRows * cellW) / (nTRows + 1), (height - nRows * cellH) / (nRows + 1) };
    int[] dR = { (W - nTRows * cellW) % (nTRows + 1), (height - nRows * cellH) % (nRows + 1) };

// Set the x and y Pixel arrays
    int counter = 0;
    for(int row=0; !works && row < nRows; row++)
    for(int col=0; col < nCols; col++)
    if( counter < NT )
    {
      // width here is still the field; the local width array declared below only shadows it from
      // its declaration on.
      int[] xPixel = {
        (width - W) / 2 + (dR[0] / 2) + dx[0] + (cellW + dx[0]) * col,
        (width - W) / 2 + (dR[0] / 2) + dx[0] + (cellW + dx[0]) * col
      };
      int[] yPixel = {
        (dR[1] / 2) + dx[1] + (cellH + dx[1]) * row + (cellH / nCols) * col,
        (dR[1] / 2) + dx[1] + (cellH + dx[1]) * row + (cellH / nCols) * col
      };
      int[] width = { cellW, cellW };
      int[] height = { cellH, cellH };
      // Each coordinate is stored as a two-entry array with both entries equal; getMinDimension
      // takes the larger entry.
      pnDisplay.getTransitionDisplay(counter).setXpixelN(xPixel);
      pnDisplay.getTransitionDisplay(counter).setYpixelN(yPixel);
      pnDisplay.getTransitionDisplay(counter).setWidthN(width);
      pnDisplay.getTransitionDisplay(counter).setHeightN(height);
      counter++;
    }

    // Repair pass over every transition, stored layouts included: a non-positive x or y becomes 5
    // + 5i (transition 2 lands at 15, 15) and a width or height of 5 or less becomes 10.
    for(int i=0; i < NT; i++)
    { 
      int[] xPixel = { 5 + i * 5, 5 + i * 5 }, width = { 10, 10 };
      if( pnDisplay.getTransitionDisplay(i).getXpixel() <= 0 )
          pnDisplay.getTransitionDisplay(i).setXpixelN(xPixel);
      if( pnDisplay.getTransitionDisplay(i).getYpixel() <= 0 )
          pnDisplay.getTransitionDisplay(i).setYpixelN(xPixel);
      if( pnDisplay.getTransitionDisplay(i).getWidth() <= 5 )
          pnDisplay.getTransitionDisplay(i).setWidthN(width);
      if( pnDisplay.getTransitionDisplay(i).getHeight() <= 5 )
          pnDisplay.getTransitionDisplay(i).setHeightN(width);
    }
  }
  
  /**
   * Place children indexed by place number, which is also the place's node id.
   */
  private transient DrawnPlace[] place = null;
  /**
   * Same sequence as setupTransitions: allocate, fill in missing coordinates, create every child.
   */
  private void setupPlaces()
  {
    place = new DrawnPlace[pnEmulator.getNplaces()];
    setPlaces();
    
    for(int i=0; i < place.length; i++) setupPlace(true, i);
  }

  /**
   * Works like setupTransition, except that when the emulator's place has no FSM yet, one is taken
   * from getFsmDsp and stored back on the place, so later builds reuse it rather than creating
   * another.
   */
  private void setupPlace(boolean isFirst, int i)
  {
    if( place[i] != null ) remove(place[i]);

    if( isFirst )
    {
      String name = pnEmulator.getPlace(i).getName();
      FsmEmulator fsm = pnEmulator.getPlace(i).getFsm();
      if( fsm == null )
      {
        fsm = (FsmEmulator)PetriNetComputeThread.getFsmDsp(pnEmulator, i)[0];
        pnEmulator.getPlace(i).setFsm(fsm);
      }
      place[i] = new DrawnPlace(name, pnDisplay.getPlaceDisplay(i), getFont());
      place[i].setJob(panelJob);
      place[i].setFsm(fsm);
      place[i].setStartedBy(jobStartedBy);
      place[i].setName("" + i);
      place[i].addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent ev) { clicked(ev); }
        public void mouseEntered(MouseEvent ev) { entered(ev); }
        public void mouseExited(MouseEvent ev) { exited(ev); }
        public void mousePressed(MouseEvent ev) { pressed(ev); }
        public void mouseReleased(MouseEvent ev) { released(ev); }
      });
      place[i].addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseDragged(MouseEvent ev) { dragged(ev); }
      });
    }

    int x = pnDisplay.getPlaceDisplay(i).getXpixel();
    int y = pnDisplay.getPlaceDisplay(i).getYpixel();
    int width = pnDisplay.getPlaceDisplay(i).getWidth();
    int height = pnDisplay.getPlaceDisplay(i).getHeight();
    place[i].setBounds(x, y, width, height);
    add(place[i]);
  }

  /**
   * Automatic layout (only when place 0 has width 0) puts places in two columns: even indices at x
   * = 5, odd ones at 5 + (display width + 100) / 2, rows nAw apart from y = 10, all times the
   * current scale; each box is sized to its name in the panel font. Worked case, 3 places, height
   * 400, display width 600: nAw = 800 / 4 = 200, so place 1 goes to (355, 10) and place 2 to (5,
   * 210).
   */
  private void setPlaces()
  {
    int NP = pnEmulator.getNplaces();
    // Row spacing is twice the height over the place count rounded up to even, so the rows of two
    // fill the height; 0 when there are no places.
    int nAw = NP == 0 ? 0 : (NP % 2 == 0 ? 2 * height / NP : 2 * height / (NP + 1));
    boolean works = NP == 0 ? true : pnDisplay.getPlaceDisplay(0).getWidth() > 0;

// Set the x, y, w and h arrays
    for(int i=0; !works && i < NP; i++)
    {
      Dimension d = getMinDimension(getFontMetrics(getFont()), pnEmulator.getPlace(i).getName());
      int[] xPixel = { (int)(scaleX * (5 + (i % 2 * (pnDisplay.getWidth() + 100) / 2))),
                       (int)(scaleX * (5 + (i % 2 * (pnDisplay.getWidth() + 100) / 2))) };
      int[] yPixel = { (int)(scaleY * (10 + (i / 2 * nAw))),
                       (int)(scaleY * (10 + (i / 2 * nAw))) };
      int[] width = { d.width, d.width }, height = { d.height, d.height };
      pnDisplay.getPlaceDisplay(i).setXpixelN(xPixel);
      pnDisplay.getPlaceDisplay(i).setYpixelN(yPixel);
      pnDisplay.getPlaceDisplay(i).setWidthN(width);
      pnDisplay.getPlaceDisplay(i).setHeightN(height);
    }

    // Same repair pass as for transitions: a non-positive x or y becomes 5 + 5i and a size of 5 or
    // less becomes 10.
    for(int i=0; i < NP; i++)
    { 
      int[] xPixel = { 5 + i * 5, 5 + i * 5 };
      int[] width = { 10, 10 };
      if( pnDisplay.getPlaceDisplay(i).getXpixel() <= 0 )
          pnDisplay.getPlaceDisplay(i).setXpixelN(xPixel);
      if( pnDisplay.getPlaceDisplay(i).getYpixel() <= 0 )
          pnDisplay.getPlaceDisplay(i).setYpixelN(xPixel);
      if( pnDisplay.getPlaceDisplay(i).getWidth() <= 5 )
          pnDisplay.getPlaceDisplay(i).setWidthN(width);
      if( pnDisplay.getPlaceDisplay(i).getHeight() <= 5 )
          pnDisplay.getPlaceDisplay(i).setHeightN(width);
    }
  }
  
  /**
   * Pixel width of the name and the font's line height, used as the size of an automatically
   * placed place.
   */
  private Dimension getMinDimension(FontMetrics fm, String name)
  {
    int w = fm.stringWidth(name);
    int h = fm.getHeight();
    return new Dimension(w, h);
  }
  
  /**
   * Connector children in the order setupConnectors visits them (owner node, then its connectors);
   * drawConnectors depends on that same order.
   */
  private transient DrawnConnector[] connector = null;
  /**
   * Arc index by transition: toFrom[t][j] is {1, p} for an arc from transition t to place p, or
   * {0, p} for one from place p to t; rows may be null. setConnectors reloads it from the emulator
   * and addTransition extends it.
   */
  private transient int[][][] toFrom = null;
  /**
   * Rebuilds the DrawnConnector children from the connection displays, one display per node id
   * (places 0 to NP - 1, then transitions). It also refills every node's from and to lists with
   * connector ids, which the drag preview uses to find the arcs attached to a node.
   */
  private void setupConnectors()
  {
    int nConnects = 0, NP = pnDisplay.getNplaces(), NT = pnDisplay.getNtransitions();

// Set the number of connections and allocate the array of Connectors
    setConnectors();
    // Counts connectors for the array size and empties the nodes' lists so repeated rebuilds do
    // not accumulate ids.
    for(int i=0; i < NP + NT; i++)
    {
      nConnects += (pnDisplay.getConnectionDisplay(i)).getLength()[1];
      if( i < NP ) place[i].clear();
      else transition[i - NP].clear();
    }
    // Old connector components are removed before the array is replaced; connector is null only on
    // the first build.
    for(int i=0; connector != null && i < connector.length; i++) remove(connector[i]);
    connector = new DrawnConnector[nConnects];

// Set the entries for the allocated Connectors
    for(int ii=0, konn=0; ii < NP + NT; ii++)
    {
// Retrieve the connection descriptors for the current FSM that here
// is either a Place or a Transition
      int[][] iA = (pnDisplay.getConnectionDisplay(ii)).listConnectors();
      for(int i=0; i < iA.length; i++)
      {
        // Descriptor columns: 0 is the point's code, 1 and 2 the source and target node ids, 3 and
        // 4 its pixel position and 5 its offset; ids below 0 are not registered with any node.
        int x0=iA[i][3], y0=iA[i][4], index=iA[i][5];
        int[] fC = { index, iA[i][0], iA[i][1], iA[i][2] };

// Add the connector
        if( iA[i][1] >= NP )
        {
          transition[iA[i][1] - NP].addFrom(connId(ii, index, -iA[i][0] - 1));
        }
        else if( iA[i][1] >= 0 )
        {
          place[iA[i][1]].addFrom(connId(ii, index, -iA[i][0] - 1));
        }
        if( iA[i][2] >= NP )
        {
          transition[iA[i][2] - NP].addTo(connId(ii, index, -iA[i][0] - 1));
        }
        else if( iA[i][2] >= 0 )
        {
          place[iA[i][2]].addTo(connId(ii, index, -iA[i][0] - 1));
        }
        // fC reorders the descriptor as {offset, code, source, target}, the layout DrawnConnector
        // reads from data.
        connector[konn] = new DrawnConnector(pnDisplay.getConnectionDisplay(ii), fC);
	// The name is the packed connector id, which entered stores as the drag index and clicked
	// hands to closeConnector.
	connector[konn].setName("" + connId(ii, index, -fC[1] - 1));
        Dimension d = new Dimension(connector[konn].getWidth(), connector[konn].getHeight());
        connector[konn].addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent ev) { clicked(ev); }
          public void mouseEntered(MouseEvent ev) { entered(ev); }
          public void mousePressed(MouseEvent ev) { pressed(ev); }
          public void mouseReleased(MouseEvent ev) { released(ev); }
        });
        connector[konn].addMouseMotionListener(new MouseMotionAdapter() {
          public void mouseDragged(MouseEvent ev) { dragged(ev); }
        });
        // Size comes from the new connector (8 by 8); position is the stored connector point.
        connector[konn].setBounds(x0, y0, d.width, d.height);
        add(connector[konn]);
        konn++;
      }
    }
  }

  /**
   * Generates one connector point per distinct arc, midway between the two node centres, only on a
   * first build whose display typecode is below 2 or when no connector exists at all; otherwise it
   * just reloads toFrom. Worked case: centres (100, 50) and (300, 150) give half-differences (100,
   * 50), so after the -2 adjustment the point is stored at (198, 98).
   */
  private void setConnectors()
  {
    boolean works = toFrom == null;
    int nConnect = 0, NP = pnDisplay.getNplaces(), NT = pnDisplay.getNtransitions();
    Vector mem = new Vector();

// Count the connectors
    for(int i=0; i < NP + NT; i++) nConnect += pnDisplay.getConnectionDisplay(i).getLength()[1];
    // && binds tighter than ||, so this reads !((firstBuild && typecode < 2) || nConnect == 0);
    // works false means generate.
    works = !(works && pnDisplay.getTypecode() < 2 || nConnect == 0);

    toFrom = pnEmulator.getIndices();
    for(int i=0; !works && i < toFrom.length; i++)
    for(int j=0; !works && toFrom[i] != null && j < toFrom[i].length; j++)
    {
// Retrieve the from and to Place/Transition references for the current entry
      boolean isTransition = toFrom[i][j][0] == 1;
      int fT = toFrom[i][j][1];
      // The point belongs to the source node's connection display: transition i (id i + NP) for a
      // transition-to-place arc, place fT otherwise.
      PetriNetModelDisplay.ConnectionDisplay cd =
        pnDisplay.getConnectionDisplay(isTransition ? i + NP : fT);

// Compute the connector from-to data
      int[] xPixel = {
        (isTransition ? pnDisplay.getTransitionDisplay(i).getXpixel() +
			(pnDisplay.getTransitionDisplay(i).getWidth() / 2)
        : pnDisplay.getPlaceDisplay(fT).getXpixel() +
			(pnDisplay.getPlaceDisplay(fT).getWidth() / 2)),
        (isTransition ? pnDisplay.getPlaceDisplay(fT).getXpixel() +
			(pnDisplay.getPlaceDisplay(fT).getWidth() / 2)
        : pnDisplay.getTransitionDisplay(i).getXpixel() +
			(pnDisplay.getTransitionDisplay(i).getWidth() / 2))
      };
      int[] yPixel = {
        (isTransition ? pnDisplay.getTransitionDisplay(i).getYpixel() +
			(pnDisplay.getTransitionDisplay(i).getHeight() / 2)
        : pnDisplay.getPlaceDisplay(fT).getYpixel() +
			(pnDisplay.getPlaceDisplay(fT).getHeight() / 2)),
        (isTransition ? pnDisplay.getPlaceDisplay(fT).getYpixel() +
			(pnDisplay.getPlaceDisplay(fT).getHeight() / 2)
        : pnDisplay.getTransitionDisplay(i).getYpixel() +
			(pnDisplay.getTransitionDisplay(i).getHeight() / 2))
      };
      int[] dXY = { (xPixel[1] - xPixel[0]) / 2, (yPixel[1] - yPixel[0]) / 2 };
      int[] fromTo = { 0, isTransition ? i + NP : fT, isTransition ? fT : i + NP,
                       xPixel[0] + dXY[0] - 2, yPixel[0] + dXY[1] - 2 };
				// Adjustment -2x-2y for the drawn arrow

// Test if a connector associated with the same from-to references was already stored
      if( !mem.contains("" + isTransition + i + "," + fT) )
      {
// Store the new connector
        String fromName = isTransition ? pnEmulator.getTransition(i).getName()
                                       : pnEmulator.getPlace(fT).getName();
        String toName = isTransition ? pnEmulator.getPlace(fT).getName()
                                       : pnEmulator.getTransition(i).getName();
        mem.add("" + isTransition + i + "," + fT);
        // Stored with the target id as offset, a label naming both ends, code 0 and the source and
        // target ids, matching the columns setupConnectors reads.
        cd.add(false, isTransition ? fT : i + NP, "< " + fromName + " > TO < " + toName + " >",
                           fromTo[0], fromTo[1], fromTo[2], fromTo[3], fromTo[4]);
      }
    }
  }

  /**
   * Returns the far right and bottom edges over every place and transition (the larger of each
   * two-entry array) and every connector point, plus a 20-pixel margin. With nothing placed both
   * edges are 0 and the width and height fields take over, so an empty net measures 600 by 400 by
   * default.
   */
  public Dimension getMinDimension()
  {
    int x = 0, y = 0;

    for(int i=0; i < pnDisplay.getNplaces(); i++)
    {
      int[] locX = pnDisplay.getPlaceDisplay(i).getXpixelN();
      int[] locY = pnDisplay.getPlaceDisplay(i).getYpixelN();
      int[] appX = pnDisplay.getPlaceDisplay(i).getWidthN();
      int[] appY = pnDisplay.getPlaceDisplay(i).getHeightN();
      x = Math.max(x, Math.max(locX[0] + appX[0], locX[1] + appX[1]));
      y = Math.max(y, Math.max(locY[0] + appY[0], locY[1] + appY[1]));
    }
    for(int i=0; i < pnDisplay.getNtransitions(); i++)
    {
      int[] locX = pnDisplay.getTransitionDisplay(i).getXpixelN();
      int[] locY = pnDisplay.getTransitionDisplay(i).getYpixelN();
      int[] appX = pnDisplay.getTransitionDisplay(i).getWidthN();
      int[] appY = pnDisplay.getTransitionDisplay(i).getHeightN();
      x = Math.max(x, Math.max(locX[0] + appX[0], locX[1] + appX[1]));
      y = Math.max(y, Math.max(locY[0] + appY[0], locY[1] + appY[1]));
    }
    for(int i=0; i < pnDisplay.getNplaces() + pnDisplay.getNtransitions(); i++)
    {
      int[][] iA = (pnDisplay.getConnectionDisplay(i)).listConnectors();
      for(int j=0; j < iA.length; j++)
      {
        x = Math.max(x, iA[j][3]);
        y = Math.max(y, iA[j][4]);
      }
    }
    x = x == 0 ? width - 20 : x;
    y = y == 0 ? height - 20 : y;
    return new Dimension(x + 20, y + 20);
  }
  
  /**
   * Paints in a fixed stack: arcs first so nodes cover their ends, then places and transitions,
   * then connector boxes on top when shown. Nodes are painted here on the panel's Graphics under
   * the view transform; their own paintComponent adds nothing.
   */
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    transform(g);
    drawConnections(g);
    drawPlaces(g);
    drawTransitions(g);
    if( pnDisplay.isConnectorShown() ) drawConnectors(g);
  }
  
  /**
   * Previous drag position and the panel drag mode: 0 none, 1 scale, 2 translate, 3 rotate, as
   * chosen in the popup menu.
   */
  private transient int lastX = -1, lastY = -1, grMode = 0;;
  /**
   * Current view transform applied by transform; a finished drag bakes scale and translation into
   * the display coordinates and resets them to 1 and 0.
   */
  private transient double scaleX = 1, scaleY = 1, translateX = 0, translateY = 0,
                           rotate = 0, rotateX = 0, rotateY = 0;
  /**
   * View snapshot in the order scaleX, scaleY, translateX, translateY, rotate, rotateX, rotateY;
   * refreshed on every panel drag.
   */
  private transient double[] view = { 1, 1, 0, 0, 0, 0, 0 };
  /**
   * True while a rotation drag is under way, so the pivot stays at the drag's first point.
   */
  private transient boolean startDrag = false;
  public double[] getView()
  {
    return view;
  }
  /**
   * Loads an array in getView's order into the transform fields; the array itself is not kept.
   */
  public void setView(double[] view)
  {
    scaleX = view[0];
    scaleY = view[1];
    translateX = view[2];
    translateY = view[3];
    rotate = view[4];
    rotateX = view[5];
    rotateY = view[6];
  }

  /**
   * Graphics2D composes these, so the translation is in scaled units and the rotation turns about
   * (rotateX, rotateY) in the translated space.
   */
  private void transform(Graphics g)
  {
    ((Graphics2D)g).scale(scaleX, scaleY);
    ((Graphics2D)g).translate(translateX, translateY);
    ((Graphics2D)g).rotate(rotate, rotateX, rotateY);
  }
  
  private void drawPlaces(Graphics g)
  {
    // Relies on place holding one entry per emulator place, as setupPlaces ensures.
    for(int i=0; i < pnEmulator.getNplaces(); i++) place[i].draw(g);
  }
  
  private void drawTransitions(Graphics g)
  {
    for(int i=0; i < pnEmulator.getNtransitions(); i++) transition[i].draw(g);
  }

  /**
   * For each connector point draws two segments, source node to point and point to target node.
   * The point's id is packed by connId from owner ii, offset (column 5) and code (column 0); node
   * ids pass through unchanged.
   */
  private void drawConnections(Graphics g)
  {
    int NP = pnDisplay.getNplaces(), NT = pnDisplay.getNtransitions();

// Draw the connections
    for(int ii=0; ii < NP+NT; ii++)
    {
// Retrieve the connection descriptors for the current object Place/Transition
      int[][] iA = (pnDisplay.getConnectionDisplay(ii)).listConnectors();
      for(int i=0; i < iA.length; i++)
      {
// Draw the connection segment from-to and to-from
        int[] x1 = { iA[i][1], -iA[i][0] - 1 };
        int[] x2 = { -iA[i][0] - 1, iA[i][2] };
        for(int j=0; j < 2; j++)
        drawTransition(g, true, connId(ii, iA[i][5], x1[j]), connId(ii, iA[i][5], x2[j]));
      }
    }
  }
  
  /**
   * Walks the displays in the order setupConnectors filled connector, so konn matches the
   * component of each point; the counts must not change between the two calls.
   */
  private void drawConnectors(Graphics g)
  {
    int NP = pnDisplay.getNplaces(), NT = pnDisplay.getNtransitions();

    for(int ii=0, konn=0; ii < NP+NT; ii++)
    {
      int nC = (pnDisplay.getConnectionDisplay(ii)).getLength()[1];
      for(int i=0; i < nC; i++, konn++) connector[konn].draw(g);
    }
  }        

  /**
   * Resolves both ids to rectangles and has FsmDispositionPanel draw the segment; the third
   * argument tells whether the end is a node (id below 256) rather than a connector point.
   */
  private void drawTransition(Graphics g, boolean isMeasured, int x1, int x2)
  {
// Measure the from-to nodes
    Rectangle r1 = getRectangle(x1);
    Rectangle r2 = getRectangle(x2);
    
    FsmDispositionPanel.drawTransition(g, isMeasured, x2 < 256, new Rectangle[] { r1, r2 });
  }
  
  /**
   * Ids below 256 are nodes and give the child's bounds; larger ids unpack as index*65536 +
   * offset*256 + option into an 8-by-8 box at that connector point. Worked case: 196865 gives
   * index 3, offset 1, option 1. The scheme holds only while node counts, offsets and codes stay
   * below 256.
   */
  private Rectangle getRectangle(int x)
  {
    Rectangle r = null;
    int NP = pnDisplay.getNplaces();
    
    if( x < 256 )
    {
      r = x < NP ? place[x].getBounds() : transition[x - NP].getBounds();
    }
    else
    {
      int index = x / 65536, offset = ((x % 65536) / 256), option = x % 256;
      int xP = pnDisplay.getConnectionDisplay(index).getXpixel(offset, option),
          yP = pnDisplay.getConnectionDisplay(index).getYpixel(offset, option);

      r = new Rectangle(xP, yP, 8, 8);
    }
    return r;
  }

  /**
   * Preview for a dragged connector: redraws source-to-point with the point at the drag position,
   * then point-to-target the same way.
   */
  private void dragTransition(Graphics g, int index, int xFrom, int xTo,
                              int xDrag, int yDrag)
  {
    dragTransition(g, false, xFrom, index, xDrag, yDrag);
    dragTransition(g, true, index, xTo, xDrag, yDrag);
  }

  /**
   * Preview for a dragged node: for each connector id in its from list the segment starts at the
   * drag position, for each in its to list it ends there.
   */
  private void dragTransition(Graphics g, int index, Vector vFrom, Vector vTo,
                              int xDrag, int yDrag)
  {
    int[] size = { vFrom.size(), vTo.size() };
    for(int j=0; j < size.length; j++)
    for(int k=0; k < size[j]; k++)
    {
      int x = j == 0 ? ((Integer)vFrom.get(k)).intValue()
                     : ((Integer)vTo.get(k)).intValue();
      int xFrom = j == 0 ? index : x, xTo = j == 0 ? x : index;
      dragTransition(g, j == 0, xFrom, xTo, xDrag, yDrag);
    }
  }

  /**
   * isMeasured chooses which end follows the mouse, true the first rectangle and false the second;
   * the other end keeps its real bounds.
   */
  private void dragTransition(Graphics g, boolean isMeasured, int x1, int x2,
                              int xDrag, int yDrag)
  {
// Measure the from-to nodes
    Rectangle r1 = getRectangle(isMeasured, x1, xDrag, yDrag);
    Rectangle r2 = getRectangle(!isMeasured, x2, xDrag, yDrag);

    FsmDispositionPanel.drawTransition(g, false, x2 < 256, new Rectangle[] { r1, r2 });
  }
  
  /**
   * Keeps the item's size but moves its corner to the drag point when isDragged.
   */
  private Rectangle getRectangle(boolean isDragged, int x, int xDrag, int yDrag)
  {
    Rectangle r = getRectangle(x);
    if( isDragged ) r = new Rectangle(xDrag, yDrag, r.width, r.height);
    return(r);
  }
  
  /**
   * Packs a connector point id from owner ii, offset and code when index is negative, code being
   * -index - 1; a non-negative index is a node id and is returned unchanged. Worked case: ii 3,
   * offset 1, index -1 gives 3*65536 + 256 + 0 = 196864.
   */
  private int connId(int ii, int offset, int index)
  {
    return( index < 0 ? ((ii*65536) + (offset*256) - index - 1) : index);
  }

  /**
   * Lists rectangle pairs, one per segment, along the arcs between two nodes, asking the source's
   * display for connectors whose offset is the target id. The result is the source and first
   * point, then each connector's point and its target; one connector gives [source, point, point,
   * target], two segments, and none leaves two null slots.
   */
  private Rectangle[] getfromTo(boolean isTransitionFrom, int from, int to)
  {
    int NP = pnDisplay.getNplaces();
    int x1 = isTransitionFrom ? from + NP : from;
    int x2 = isTransitionFrom ? to : to + NP;
    int[][] iA = (pnDisplay.getConnectionDisplay(x1)).listConnectors(x2);
    Rectangle[] rA = new Rectangle[2 * iA.length + 2];

// Retrieve the from-to's list of rectangles and transform them
    for(int i=0, k=0; i < iA.length; i++)
    {
      int typecode = iA[i][0];
      int to1 = iA[i][1];
      int to2 = iA[i][2];

      if( i==0 )
      {
// Start
        rA[k++] = getRectangle(connId(x1, x2, to1));
        rA[k++] = getRectangle(connId(x1, x2, -typecode - 1));
      }
      rA[k++] = getRectangle(connId(x1, x2, -typecode - 1));
      rA[k++] = getRectangle(connId(x1, x2, to2));
    }
    return rA;
  }
  
  /**
   * Moves a dot along segment step of the path and returns {x, y, segment count}; a step at or
   * past the count returns {0, 0, count} without drawing. The dot starts at the first centre and
   * travels fraction of the centre distance, less 3 to centre the 6-pixel dot. Worked case:
   * centres (100, 100) and (200, 100), fraction 0.5: distance 100, angle 0, dot at (147, 97).
   */
  public synchronized int[] animateTransition(boolean isTransitionFrom, int from, int to, int step,
  						int xOld, int yOld, double fraction,Color c)
  {
    int rSize = 6;
    Rectangle[] rA = getfromTo(isTransitionFrom, from, to);
    if( step >= rA.length / 2 ) return new int[] { 0, 0, rA.length / 2 };

    Rectangle r0 = rA[2 * step + 0], r1 = rA[2 * step + 1];
    double[] v0 = { r0.x + r0.width/2, r1.x + r1.width/2 },
             v1 = { r0.y + r0.height/2, r1.y + r1.height/2 };
    double[] v01 = { v0[1] - v0[0], v1[1] - v1[0] };
    double[] thetaA = { Math.atan2(v01[1], v01[0]), Math.atan2(-v01[0], -v01[1]) };
    boolean isNodeW = thetaA[0] > Math.PI / 4 && thetaA[0] < 3 * Math.PI / 4 ||
                      thetaA[0] > -3 * Math.PI / 4 && thetaA[0] < -Math.PI / 4;
    double wNode = (isNodeW ? Math.min(r1.width, r1.height)
		    : Math.max(r1.width, r1.height)) / 2.0 + 2 * rSize;
    double d = Math.sqrt((v0[1] - v0[0]) * (v0[1] - v0[0]) + (v1[1] - v1[0]) * (v1[1] - v1[0]));

// Compute the increment
    double x = v0[0] + (d * fraction) * Math.cos(thetaA[0]) - rSize / 2,
           y = v1[0] + (d * fraction) * Math.sin(thetaA[0]) - rSize / 2;
    int[] p = { (int) x, (int) y, rA.length / 2 };

// Repaint the Panel Graphics object
    Graphics g = getGraphics();
    ((Graphics2D)g).scale(scaleX, scaleY);
    // Erases the previous dot with the background colour, then draws the new one; neither is drawn
    // where it would overlap a place or transition, so nodes are not smeared.
    if( xOld != -1 && !isCovered(xOld, yOld, rSize) ) drawCircle(g, xOld, yOld, rSize, rSize, getBackground());
    if( !isCovered(p[0], p[1], rSize) ) drawCircle(g, p[0], p[1], rSize, rSize, c);
    return p;
  }

  /**
   * Single-segment form used by Animation.run1: only the first pair of the path is followed, the
   * dot is not shifted by half its size and the result is just {x, y}.
   */
  public synchronized int[] animateTransition(boolean isTransitionFrom, int from, int to,
                                        int xOld, int yOld, double fraction,Color c)
  {
    int rSize = 6;
    Rectangle[] rA = getfromTo(isTransitionFrom, from, to);

    Rectangle r0 = rA[0], r1 = rA[1];
    double[] v0 = { r0.x + r0.width/2, r1.x + r1.width/2 },
             v1 = { r0.y + r0.height/2, r1.y + r1.height/2 };
    double[] v01 = { v0[1] - v0[0], v1[1] - v1[0] };
    double[] thetaA = { Math.atan2(v01[1], v01[0]), Math.atan2(-v01[0], -v01[1]) };
    boolean isNodeW = thetaA[0] > Math.PI / 4 && thetaA[0] < 3 * Math.PI / 4 ||
                      thetaA[0] > -3 * Math.PI / 4 && thetaA[0] < -Math.PI / 4;
    double wNode = (isNodeW ? Math.min(r1.width, r1.height)
		    : Math.max(r1.width, r1.height)) / 2.0 + 2 * rSize;
    double d = Math.sqrt((v0[1] - v0[0]) * (v0[1] - v0[0]) + (v1[1] - v1[0]) * (v1[1] - v1[0]));

// Compute the increment
    double x = v0[0] + (d * fraction) * Math.cos(thetaA[0]),
           y = v1[0] + (d * fraction) * Math.sin(thetaA[0]);
    int[] p = { (int) x, (int) y };

// Repaint
    Graphics g = getGraphics();
    ((Graphics2D)g).scale(scaleX, scaleY);
    if( xOld != -1 && !isCovered(xOld, yOld, rSize) ) drawCircle(g, xOld, yOld, rSize, rSize, getBackground());
    if( !isCovered(p[0], p[1], rSize) ) drawCircle(g, p[0], p[1], rSize, rSize, c);
    return p;
  }
  
  /**
   * True when a box reaching rSize past (x, y) on every side overlaps any place or transition as
   * stored in the display; stops at the first hit. Worked case: place at (10, 10) sized 50 by 20,
   * point (57, 15), rSize 6: 63 > 10, 51 < 60, 21 > 10 and 9 < 30, so covered.
   */
  private boolean isCovered(int x, int y, int rSize)
  {
    boolean isCovered = false;
    
    for(int i=0; !isCovered && i < pnDisplay.getNplaces(); i++)
    {
      int x0 = pnDisplay.getPlaceDisplay(i).getXpixel(), 
      	  y0 = pnDisplay.getPlaceDisplay(i).getYpixel(),
      	  w0 = pnDisplay.getPlaceDisplay(i).getWidth(), 
      	  h0 = pnDisplay.getPlaceDisplay(i).getHeight();
      isCovered = (x + rSize) > x0 && (x - rSize) < (x0 + w0) &&
                  (y + rSize) > y0 && (y - rSize) < (y0 + h0);
    }
    
    for(int i=0; !isCovered && i < pnDisplay.getNtransitions(); i++)
    {
      int x0 = pnDisplay.getTransitionDisplay(i).getXpixel(),
      	  y0 = pnDisplay.getTransitionDisplay(i).getYpixel(),
      	  w0 = pnDisplay.getTransitionDisplay(i).getWidth(), 
      	  h0 = pnDisplay.getTransitionDisplay(i).getHeight();
      isCovered = (x + rSize) > x0 && (x - rSize) < (x0 + w0) &&
                  (y + rSize) > y0 && (y - rSize) < (y0 + h0);
    }
    
    return isCovered;
  }
  
  /**
   * Paints a red ellipse straight onto the panel with no view transform.
   */
  public void drawCircle(int x0, int y0, int width, int height)
  {
    Graphics g = getGraphics();
    drawCircle(g, x0, y0, width, height, Color.red);
  }

  private void drawCircle(Graphics g, int x0, int y0, int width, int height, Color color)
  {
    Graphics2D g2D = (Graphics2D)g;
    g2D.setColor(color);
    g2D.fill(new Ellipse2D.Double(x0, y0, width, height));
  }
  
  /**
   * Mouse state kept per item type (0 place, 1 transition, 2 connector); isAnyDragged records that
   * a drag event arrived since the last release or click.
   */
  private transient boolean isAnyDragged = false;
  private transient boolean[] isDragged = new boolean[3], isResized = new boolean[3];
  private transient int[] dragIndex = new int[3];
  
  /**
   * Records the hovered item's index for its type unless a move or resize of that type is running,
   * so crossing other items mid-drag does not switch the target. In mouse-over mode a place or
   * transition expands and is re-laid out at its expanded bounds; panelEntered collapses it when
   * the pointer returns to the background.
   */
  public void entered(MouseEvent ev)
  {
    DrawnObject db = (DrawnObject)ev.getSource();
    String dName = db.getName();
    int dType = db.getType();
    // The component name is its index, or the packed id for a connector.
    int index = Integer.parseInt(dName.trim());
    dragIndex[dType] = !isDragged[dType] && !isResized[dType] ? index : dragIndex[dType];
    if( dType == 0 && pnDisplay.getPlaceDisplay(index).isMouseOver() )
    {
      pnDisplay.getPlaceDisplay(index).setExpanded(true);
      setupPlace(false, index);
      repaint();
    }
    else if( dType == 1 && pnDisplay.getTransitionDisplay(index).isMouseOver() )
    {
      pnDisplay.getTransitionDisplay(index).setExpanded(true);
      setupTransition(false, index);
      repaint();
    }
  }
  
  public void exited(MouseEvent ev)
  {
    DrawnObject db = (DrawnObject)ev.getSource();
    String dName = db.getName();
    int dType = db.getType();
    int index = Integer.parseInt(dName.trim());
    dragIndex[dType] = !isDragged[dType] && !isResized[dType] ? index : dragIndex[dType];
  }
    
  /**
   * Chooses move or resize once per gesture. The resize zone is a strip along the right and bottom
   * edges, 20% of the size but at least 5 pixels (2 for connectors). Worked case: a 100 by 40
   * place has a 20 by 8 zone, so a press at (85, 10) starts a resize and one at (50, 10) a move.
   */
  public void pressed(MouseEvent ev)
  {
    DrawnObject db = (DrawnObject)ev.getSource();
    String dName = db.getName();
    int dType = db.getType();
    int xMouse = ev.getX(), yMouse = ev.getY();

// Determine is we are dragging the state or we're resizing it and assume that 
// the object we're targetting at doesn't change
    if( !isDragged[dType] && !isResized[dType] ) 
    {
      int wMin = dType == 2 ? 2 : 5, hMin = dType == 2 ? 2 : 5;
      int w = db.getWidth(), h = db.getHeight();
      int dW = (int) Math.max(w * 0.2, wMin), dH = (int) Math.max(h * 0.2, hMin);
      if( w - xMouse >= dW && h - yMouse >= dH ) isDragged[dType] = true;
      else isResized[dType] = true;
    }
  }
  
  /**
   * For a move, the event point plus the item's location gives panel coordinates, and the item and
   * its attached arcs are drawn as outlines there; the move is only committed on release. For a
   * resize, the event point relative to the item becomes the new width and height, stored at once.
   */
  public void dragged(MouseEvent ev)
  {
    DrawnObject db = (DrawnObject)ev.getSource();
    String dName = db.getName();
    int dType = db.getType(), index = dragIndex[dType];
    int NP = pnDisplay.getNplaces();
    Point P = db.getLocation();

// Set the flags
    isAnyDragged = true;

// Check if we are moving the button or we're resizing it
    if( isDragged[dType] )
    {
// Move the state box
      int xDiag = ev.getX() + P.x, yDiag = ev.getY() + P.y;
      db.dragMove(getGraphics(), xDiag, yDiag);
      // Transition arcs are keyed by node id, hence index + NP.
      if( dType == 0 )
      dragTransition(getGraphics(), index, 
                          ((DrawnPlace)db).getFrom(), ((DrawnPlace)db).getTo(), xDiag, yDiag);
      if( dType == 1 )
      dragTransition(getGraphics(), index + NP, 
                          ((DrawnTransition)db).getFrom(), ((DrawnTransition)db).getTo(), xDiag, yDiag);
      if( dType == 2 )
      dragTransition(getGraphics(), index, 
                          ((DrawnConnector)db).getFrom(), ((DrawnConnector)db).getTo(), xDiag, yDiag);
    }
    else if( isResized[dType] )
    {
// Resize the state box
      int xDiag = ev.getX(), yDiag = ev.getY();
      db.dragResize(getGraphics(), xDiag, yDiag);
    }
    repaint();
  }
  
  /**
   * Commits the gesture only if a drag event arrived: a move is snapped by align and stored, a
   * resize stores the final size. The type's flags are cleared afterwards so the next press
   * decides afresh.
   */
  public void released(MouseEvent ev)
  {
    DrawnObject db = (DrawnObject)ev.getSource();
    int dType = db.getType(), index = dragIndex[dType];
    Point P = db.getLocation();

// Check if we are moving the button or we're resizing it
    if( isAnyDragged )
    {
// Move the state box
      if( isDragged[dType] )
      {
        int[] XY = align(dType, index, ev.getX() + P.x, ev.getY() + P.y);
        db.moved(getGraphics(), XY[0], XY[1]);
      }
      else if( isResized[dType] )
      {
// Resize the state box
        int xDiag = ev.getX(), yDiag = ev.getY();
        db.resized(getGraphics(), xDiag, yDiag);
      }
    }
    isAnyDragged = false;
    isDragged[dType] = isResized[dType] = false;
    repaint();
  }
  
  /**
   * Clears any gesture state, then opens the configure dialog for a place (type 2) or transition
   * (type 3), or, with connectors shown, deletes the clicked connector point. The index used is
   * the one entered recorded.
   */
  public void clicked(MouseEvent ev)
  {
    DrawnObject db = (DrawnObject)ev.getSource();
    int dType = db.getType(), index = dragIndex[dType];

    isDragged[dType] = isAnyDragged = isResized[dType] = false;
    if( dType <= 1 )
    configureDisplay(dType == 0 ? 2 : 3, index);
    else if( dType == 2 && pnDisplay.isConnectorShown() )
    {
      int iC = Integer.parseInt(db.getName().trim());
      closeConnector(iC);
    }
  }
    
  /**
   * Unpacks the id as getRectangle does, removes that point from its owner's connection display
   * and rebuilds every connector so array order and node lists agree again.
   */
  private void closeConnector(int iC)
  {
    int index = iC / 65536, offset = (iC % 65536) / 256, i = (iC % 65536) % 256;
    pnDisplay.getConnectionDisplay(index).remove(offset, i);
    setupConnectors();
    repaint();
  }
    
  /**
   * Snaps a dropped item when the display's align option is on. Each axis moves independently so
   * the item's centre lines up with the nearest node centre or connector centre (corner + 4)
   * within tol on that axis; the item itself is skipped. Worked case: tol 10, a place 40 wide
   * dropped at x = 95 has centre 115; a node centred at 120 is 5 away, so x becomes 100. Without a
   * match the drop point stays.
   */
  private int[] align(int dType, int index, int leftB, int topB)
  {
    int[] XY = { leftB, topB };
    int NP = pnDisplay.getNplaces();
    int tol = pnDisplay.getAlignTol();
    // dXYMin holds the best distance found so far per axis, -1 for none; dxy is half the dragged
    // item's size, 4 for a connector.
    int[] dXYMin = { -1, -1 }, dxy = {
                     (dType == 0 ? pnDisplay.getPlaceDisplay(index).getWidth() / 2
                     : (dType == 1 ? pnDisplay.getTransitionDisplay(index).getWidth() / 2
                       : 4)),
                     (dType == 0 ? pnDisplay.getPlaceDisplay(index).getHeight() / 2
                     : (dType == 1 ? pnDisplay.getTransitionDisplay(index).getHeight() / 2
                       : 4)) };
    
    for(int i=0; pnDisplay.isAligned() && i < pnDisplay.getNplaces() + pnDisplay.getNtransitions(); i++)
    {
      boolean isPlace = i < pnDisplay.getNplaces();
      int[][] iA = (pnDisplay.getConnectionDisplay(i)).listConnectors();
      int xCenter = isPlace
                    ? pnDisplay.getPlaceDisplay(i).getXpixel() + pnDisplay.getPlaceDisplay(i).getWidth() / 2
                    : pnDisplay.getTransitionDisplay(i - NP).getXpixel() + pnDisplay.getTransitionDisplay(i - NP).getWidth() / 2,
          yCenter = isPlace
                    ? pnDisplay.getPlaceDisplay(i).getYpixel() + pnDisplay.getPlaceDisplay(i).getHeight() / 2
                    : pnDisplay.getTransitionDisplay(i - NP).getYpixel() + pnDisplay.getTransitionDisplay(i - NP).getHeight() / 2;
      int[] dXY = { Math.abs(leftB + dxy[0] - xCenter),
                    Math.abs(topB + dxy[1] - yCenter) };
      boolean islf = (dType == 0 && index == i) ||
                    (dType == 1 && index == i - NP) ? true : false;
      boolean isxa = !islf && dXY[0] < tol && (dXYMin[0] == -1 || dXY[0] < dXYMin[0]) ? true : false;
      boolean isya = !islf && dXY[1] < tol && (dXYMin[1] == -1 || dXY[1] < dXYMin[1]) ? true : false;
      XY[0] = isxa ? xCenter - dxy[0] : XY[0];
      XY[1] = isya ? yCenter - dxy[1] : XY[1];
      dXYMin[0] = isxa ? dXY[0] : dXYMin[0];
      dXYMin[1] = isya ? dXY[1] : dXYMin[1];
      
      for(int j=0; j < iA.length; j++)
      {
        xCenter = iA[j][3] + 4;         // Center of the connector
        yCenter = iA[j][4] + 4;         // Center of the connector
        dXY = new int[] { Math.abs(leftB + dxy[0] - xCenter),
                          Math.abs(topB + dxy[1] - yCenter) };
        // A connector matches itself by its packed id ii*65536 + offset*256 + code.
        islf = dType == 2 && index == (i * 65536) + (iA[j][5] * 256) + iA[j][0] ? true : false;
        isxa = !islf  && dXY[0] < tol && (dXYMin[0] == -1 || dXY[0] < dXYMin[0]) ? true : false;
        isya = !islf  && dXY[1] < tol && (dXYMin[1] == -1 || dXY[1] < dXYMin[1]) ? true : false;
        XY[0] = isxa ? xCenter - dxy[0] : XY[0];
        XY[1] = isya ? yCenter - dxy[1] : XY[1];
        dXYMin[0] = isxa ? dXY[0] : dXYMin[0];
        dXYMin[1] = isya ? dXY[1] : dXYMin[1];
      }
    }
    return XY;
  }
    
  /**
   * Entering the background collapses every place and transition shown expanded on mouse-over,
   * undoing entered, and re-lays each out at its collapsed bounds.
   */
  private void panelEntered(MouseEvent ev)
  {
// Collapse the PetriNet model
    for(int i=0; i < pnDisplay.getNplaces(); i++)
    if( pnDisplay.getPlaceDisplay(i).isMouseOver() )
    {
      pnDisplay.getPlaceDisplay(i).setExpanded(false);
      setupPlace(false, i);
    }
    for(int i=0; i < pnDisplay.getNtransitions(); i++)
    if( pnDisplay.getTransitionDisplay(i).isMouseOver() )
    {
      pnDisplay.getTransitionDisplay(i).setExpanded(false);
      setupTransition(false, i);
    }
    repaint();
  }
  
  /**
   * With connectors shown, a click on an arc inserts a connector point there (done inside
   * isOnTransition) and rebuilds connectors instead of opening the menu; otherwise the popup menu
   * appears at the click.
   */
  private void panelClicked(MouseEvent ev)
  {
    boolean isOnTransition = pnDisplay.isConnectorShown() && isOnTransition(ev.getX(), ev.getY());
    if( isOnTransition )
    {
      setupConnectors();
      repaint();
      return;
    }

    JPopupMenu panelMenu = new JPopupMenu();
    JMenuItem[] mItem =
    {
      new JMenuItem("Configure Display"),
      new JMenuItem("Reset Display")
    };
    JMenu drawMode = new JMenu("Set Display Mode");
    JMenuItem[] shapeItem =
    {
      new JMenuItem("No Operation On Drag"),
      new JMenuItem("Drag Panel To Scale"),
      new JMenuItem("Drag Panel To Translate"),
      new JMenuItem("Drag Panel To Rotate")
    };

    for(int i=0; i < mItem.length; i++)
    {
      // Item names carry the code panelAction parses: 0 configure, 1 reset, 2 to 5 the drag modes.
      mItem[i].setName("" + i);
      mItem[i].addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ev) { panelAction(ev); }
      });
      panelMenu.add(mItem[i]);
      if( i==0 ) panelMenu.addSeparator();
      if( i==1 )
      {
        panelMenu.add(drawMode);
        for(int j=0; j < shapeItem.length; j++)
        {
          shapeItem[j].setName("" + (j+2));
          // The entry for the current mode is disabled; mode j has code j + 2.
          shapeItem[j].setEnabled(j != grMode - 0);
          shapeItem[j].addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) { panelAction(ev); }
          });
          drawMode.add(shapeItem[j]);
        }
        
      }
    }
    
    panelMenu.show(this, ev.getX(), ev.getY());
  }

  /**
   * Tests the click against both segments of every connector: it must lie inside the segment's
   * bounding box and within 5 pixels vertically of its line. On the first hit a point is added to
   * that display at the click's x and the line's y, the first argument telling whether the
   * source-side segment was hit. Worked case: segment (0, 0) to (100, 50) gives y = 0.5x; a click
   * at (40, 22) is 2 off, so the point goes in at (40, 20).
   */
  private boolean isOnTransition(int px, int py)
  {
    boolean isOn = false;
    int tol = 5;

// Loop over the connectors
    for(int i=0; !isOn &&
                 i < pnDisplay.getNplaces() + pnDisplay.getNtransitions(); i++)
    {
      int[][] iA = pnDisplay.getConnectionDisplay(i).listConnectors();
      for(int j=0; !isOn && j < iA.length; j++)
      {
        int r0 = iA[j][0], r1 = iA[j][1], r2 = iA[j][2], index = iA[j][5];
        int[][] ll = new int[][] { 
          midPoint(getRectangle(connId(i, index, r1))),
          midPoint(getRectangle(connId(i, index, -r0 - 1))),
          midPoint(getRectangle(connId(i, index, -r0 - 1))),
          midPoint(getRectangle(connId(i, index, r2)))
        };

// Compute the equations of the connectors: y = m*x + b
        double mb[][] = new double[][] { mb(ll[0], ll[1]), mb(ll[2], ll[3]) };
        int[] dY = new int[] { Math.abs(py - (int) (mb[0][0] * px + mb[0][1])),
                               Math.abs(py - (int) (mb[1][0] * px + mb[1][1])) };
        for(int k=0; !isOn && k < dY.length; k++)
        {
          int[] xy = new int[] { px, (int) (mb[k][0] * px + mb[k][1]) };
          isOn = px >= Math.min(ll[0 + 2 * k][0], ll[1 + 2 * k][0]) &&
                 px <= Math.max(ll[0 + 2 * k][0], ll[1 + 2 * k][0]) &&
                 py >= Math.min(ll[0 + 2 * k][1], ll[1 + 2 * k][1]) &&
                 py <= Math.max(ll[0 + 2 * k][1], ll[1 + 2 * k][1]) &&
                 dY[k] <= tol;
          if( isOn ) pnDisplay.getConnectionDisplay(i).add((k == 0), index, "", r0, r1, r2, xy[0], xy[1]);
        }
      }
    }
    return isOn;
  }
  
  private int[] midPoint(Rectangle r)
  {
    int x0 = r.x + r.width / 2, y0 = r.y + r.height / 2;
    return new int[] { x0, y0 };
  }

  /**
   * Slope and intercept of the line through two points; for a vertical pair the slope is taken as
   * 0, giving the horizontal line through p0. Worked case: (0, 0) and (100, 50) give m 0.5 and b
   * 0.
   */
  private double[] mb(int[] p0, int[] p1)
  {
    double m = p1[0] == p0[0] ? 0 : (double)(p1[1] - p0[1]) / (double)(p1[0] - p0[0]);
    double b = p0[1] - m * p0[0];
    return new double[] { m, b };
  }
  
  /**
   * Dispatches on the menu item's name: 0 opens the net-wide dialog, 1 restores the layout saved
   * before the first panel drag, 2 to 5 set grMode 0 to 3.
   */
  public void panelAction(ActionEvent ev)
  {
    int code = Integer.parseInt(((JMenuItem)ev.getSource()).getName().trim());

    switch( code )
    {
      case 0:
        configureDisplay();
	break;
      case 1:
        initGraphics();
	break;
      case 2:
        grMode = 0;
	break;
      case 3:
        grMode = 1;
	break;
      case 4:
        grMode = 2;
	break;
      case 5:
        grMode = 3;
	break;
    }
    repaint();
  }
  
  /**
   * At most one configuration dialog is kept; opening another hides and drops the previous one.
   */
  private transient JDialog configureDialog = null;
  public void configureDisplay()
  {
    configureDisplay(1, -1);
  }
  /**
   * type 1 configures the whole net (index -1 is unused), 2 the place at index and 3 the
   * transition at index; the dialog is placed beside the panel or node and reports back through
   * configure.
   */
  public void configureDisplay(int type, int index)
  {
    if( configureDialog != null )
    {
      configureDialog.setVisible(false);
      configureDialog = null;
    }

    configureDialog = new JDialog();
    String title = type == 1 ?
      "Configure PetriNet < " + pnEmulator.getName() + " >" : (
      type == 2 ?
        "Configure Place < " + pnEmulator.getPlace(index).getName() + " >"
      : "Configure Transition < " + pnEmulator.getTransition(index).getName() + " >");
    configureDialog.getContentPane().add(
      new PetriNetConfigurePanel(type, pnDisplay, index, new AbstractAction() {
        public void actionPerformed(ActionEvent ev) { configure(ev); }
      }));

    configureDialog.pack();
    if( type == 1 )
      configureDialog.setLocationRelativeTo(this);
    else if( type == 2 )
      configureDialog.setLocationRelativeTo(place[index]);
    else configureDialog.setLocationRelativeTo(transition[index]);

    configureDialog.setTitle(title);
    configureDialog.setVisible(true);
  }
  
  /**
   * Handles the dialog's string commands. ExpandButton and Configure are followed by type*1024 +
   * item, so ExpandButton 2051 means place 3 and 3073 means transition 1; places go to the server
   * by index, transitions as -item - 1. Font plus a code rebuilds the whole panel (0), place code
   * - 1 or transition -code - 1, then rebuilds connectors because new node components start with
   * empty connector lists.
   */
  public void configure(ActionEvent ev)
  {
    Object source = ev.getSource();

    if( source instanceof String )
    {
      String actionCommand = (String)source;
      if( actionCommand.startsWith("ExpandButton") )
      {
        // ExpandButton is 12 characters long; the rest is the packed number.
        int index = Integer.parseInt(actionCommand.substring(12).trim()), 
            type = index / 1024, item = index % 1024;
        switch( type )
        {
          case 2:
            // An expanded place gets its FSM display created if missing; with the reset flag set,
            // an expanded place sends its own transmit flags and a collapsed one sends the reset
            // set in which only flag 12 is on.
            if( pnDisplay.getPlaceDisplay(item).isExpanded() )
            {
              if( pnDisplay.getPlaceDisplay(item).getDisplay() == null )
              {
                Object[] fA = PetriNetComputeThread.getFsmDsp(pnEmulator, item);
                pnDisplay.getPlaceDisplay(item).setDisplay((FsmDisplay)fA[1]);
              }
              if( pnDisplay.getPlaceDisplay(item).isReset() )
              {
                boolean[] transmitted = pnDisplay.getPlaceDisplay(item).getTransmit();
                sendConfiguration(item, transmitted);
              }
            }
            else if( pnDisplay.getPlaceDisplay(item).isReset() )
            {
              boolean[] transmitted = getResetTransmitted();
              sendConfiguration(item, transmitted);
            }
            setupPlace(false, item);
            break;

          case 3:
            if( pnDisplay.getTransitionDisplay(item).isExpanded() )
            {
              if( pnDisplay.getTransitionDisplay(item).getDisplay() == null )
              {
                Object[] fA = PetriNetComputeThread.getFsmDsp(pnEmulator, pnDisplay, item);
                pnDisplay.getTransitionDisplay(item).setDisplay((FsmDisplay)fA[1]);
              }
              if( pnDisplay.getTransitionDisplay(item).isReset() )
              {
                boolean[] transmitted = pnDisplay.getTransitionDisplay(item).getTransmit();
                sendConfiguration(-item - 1, transmitted);
              }
            }
            else if( pnDisplay.getTransitionDisplay(item).isReset() )
            {
              boolean[] transmitted = getResetTransmitted();
              sendConfiguration(-item - 1, transmitted);
            }
            setupTransition(false, item);
            break;
        }
      }
      else if( actionCommand.startsWith("Configure") )
      {
        // Configure is 9 characters long; the item's stored transmit flags are sent unchanged.
        int index = Integer.parseInt(actionCommand.substring(9).trim()), 
            type = index / 1024, item = index % 1024;
        switch( type )
        {
          case 2:
            sendConfiguration(item, pnDisplay.getPlaceDisplay(item).getTransmit());
            break;
          case 3:
            sendConfiguration(-item - 1, pnDisplay.getTransitionDisplay(item).getTransmit());
            break;
        }
      }
      else if( actionCommand.startsWith("AllConfigure") )
      {
        // Applies the net-wide flags to every place and transition.
        sendConfiguration(pnDisplay.getTransmit());
      }
      else if( actionCommand.startsWith("Resize") )
      {
        // Re-fits the dialog to its current content.
        configureDialog.pack();
      }
      else if( actionCommand.startsWith("Font") )
      {
        int code = Integer.parseInt(actionCommand.substring(4).trim());
        if( code == 0 ) configurePanel(false);
        else
        if( code > 0 ) setupPlace(true, code - 1);
        else setupTransition(true, -code - 1);
        if( code != 0 ) setupConnectors();
      }
    }
    repaint();
  }

  /**
   * Stores the same flag array on every place and transition display and queues one message per
   * item on a ConfigureThread, all sharing that array.
   */
  public void sendConfiguration(boolean[] all)
  {
    boolean[][] pla = new boolean[pnDisplay.getNplaces()][],
                trn = new boolean[pnDisplay.getNtransitions()][];
    
    for(int i=0; i < pla.length; i++) pnDisplay.getPlaceDisplay(i).setTransmit(all);
    for(int i=0; i < trn.length; i++) pnDisplay.getTransitionDisplay(i).setTransmit(all);
    for(int i=0; i < pla.length; i++) pla[i] = all;
    for(int i=0; i < trn.length; i++) trn[i] = all;
    sendConfiguration(pla, trn);
  }

  /**
   * Sends each item's stored flags, except that an item whose flags are all true (or empty) is
   * passed as null and afterwards takes the net-wide flags instead.
   */
  public void initConfiguration()
  {
    boolean[][] pla = new boolean[pnDisplay.getNplaces()][],
                trn = new boolean[pnDisplay.getNtransitions()][];
    
    for(int i=0; i < pla.length; i++) pla[i] = pnDisplay.getPlaceDisplay(i).getTransmit();
    for(int i=0; i < trn.length; i++) trn[i] = pnDisplay.getTransitionDisplay(i).getTransmit();

// If every item is set, set it to null
    for(int i=0; i < pla.length; i++)
    {
      boolean isEmpty = true;
      // isEmpty stays true only while every flag read so far is true.
      for(int j=0; isEmpty && j < pla[i].length; j++) isEmpty = pla[i][j];
      if( isEmpty ) pla[i] = null;
    }
    for(int i=0; i < trn.length; i++)
    {
      boolean isEmpty = true;
      for(int j=0; isEmpty && j < trn[i].length; j++) isEmpty = trn[i][j];
      if( isEmpty ) trn[i] = null;
    }
    sendConfiguration(pla, trn); // Sends all the configuration messages to the PetriNet model

// Re-set the object-specific configurations
    for(int i=0; i < pla.length; i++)
    if( pla[i] == null ) pnDisplay.getPlaceDisplay(i).setTransmit(pnDisplay.getTransmit());
    for(int i=0; i < trn.length; i++)
    if( trn[i] == null ) pnDisplay.getTransitionDisplay(i).setTransmit(pnDisplay.getTransmit());
  }

  /**
   * Sending runs on its own thread so the caller, often the Swing event thread, does not wait
   * through the pauses.
   */
  public void sendConfiguration(boolean[][] pla, boolean[][] trn)
  {
    new ConfigureThread(this, pla, trn).start();
  }

  /**
   * Waits 2 seconds, then sends one message per place and per transition in order, pausing 1
   * second after each non-null entry; null entries get no pause. Places go out by index,
   * transitions as -i - 1.
   */
  static private class ConfigureThread extends Thread
  {
    private transient boolean[][] plaTransmit = null, trnTransmit = null;
    private transient PetriNetModelPanel panel = null;
    public ConfigureThread(PetriNetModelPanel panel, boolean[][] pla, boolean[][] trn)
    {
      this.panel = panel;
      plaTransmit = pla;
      trnTransmit = trn;
    }
    public void run()
    {
      try { Thread.sleep(2000); } catch (Exception e) { }

// Re-set places
      for(int i=0; i < plaTransmit.length; i++)
      {
        panel.sendConfiguration(i, plaTransmit[i]);
        if( plaTransmit[i] != null ) try { Thread.sleep(1000); } catch( Exception e ) {}
      }
// Re-set transitions
      for(int i=0; i < trnTransmit.length; i++)
      {
        panel.sendConfiguration(-i - 1, trnTransmit[i]);
        if( trnTransmit[i] != null ) try { Thread.sleep(1000); } catch( Exception e ) {}
      }
    }
  }

  /**
   * Sends {panelJob, message} to the server named Server; a non-negative index is a place, a
   * negative one transition -index - 1. Any failure is printed and swallowed, so callers get no
   * signal.
   */
  public void sendConfiguration(int index, boolean[] transmit)
  {
    try
    {
      DefaultMatrixExpressionObject[] macros = getMessage(index, transmit);
      Object[] job = { panelJob, macros };
      FsmEmulator.serverInterface.sendMessageToServer("Server", job);
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }

  /**
   * Builds two column matrices: a 3-by-1 header of the Data type code (entry 2 of getTypes), the
   * item index and 0, and a 15-by-1 body of the flags as 1 or 0. Fewer than 15 flags are padded
   * with 0 and extras dropped; flags {true, false} give a body of 1, 0 and thirteen zeros.
   */
  private DefaultMatrixExpressionObject[] getMessage(int index, boolean[] transmit)
  {
    double[] m0 = { FsmEmulator.serverInterface.getTypes("Data")[2], index, 0 };
    double[] me = new double[15];
    int[][] itemN = new int[][] { { m0.length, 1 }, { me.length, 1 } };

// Transfer the boolean[] infomation into a double[] array
    for(int i=0; i < me.length; i++)
    me[i] = i < transmit.length ? (transmit[i] ? 1 : 0) : 0;
    
    return new DefaultMatrixExpressionObject[] { new DefaultMatrixExpressionObject(itemN[0], m0),
                                                 new DefaultMatrixExpressionObject(itemN[1], me) };
  }
  
  /**
   * Fifteen flags, all false except flag 12.
   */
  private boolean[] getResetTransmitted()
  {
    boolean[] transmitted = new boolean[15];
    
    transmitted[12] = true;
    return transmitted;
  }
  
  /**
   * Restores the layout saved before the first panel drag and resets scale, translation and
   * rotation; does nothing if the panel was never dragged.
   */
  private void initGraphics()
  {
    if( firDisplay == null ) return;

    pnDisplay.copy(firDisplay);
    configurePanel(false);

    scaleX = scaleY = 1;
    translateX = translateY = 0;
    rotate = 0;
  }
  
  /**
   * Each drag event steps the view by the direction of motion only, not its distance: scale by 0.1
   * per axis with a floor of 0.1, translation by 4 pixels per axis, rotation by 10 degrees about
   * the drag's first point. Worked case: in scale mode a move right and up turns scale 1, 1 into
   * 1.1, 0.9. The result is mirrored into view and a display copy is prepared for the release.
   */
  private void panelDragged(MouseEvent ev)
  {
    int x = ev.getX(), y = ev.getY();
    double dx = 0.1, dy = 0.1;
    double[] dXY = { x - lastX, y - lastY };
    double wDrag = 10;
// Change the appearence of the PetriNet model

    switch( grMode )
    {
      case 1:  // scaleX + scaleY
        if( dXY[0] > 0 ) scaleX += dx;
        else if( dXY[0] < 0 ) scaleX -= dx;
        if( dXY[1] > 0 ) scaleY += dy;
        else if( dXY[1] < 0 ) scaleY -= dy;

        scaleX = Math.max(scaleX, dx);
        scaleY = Math.max(scaleY, dy);
	break;
	
      case 2: // Translation
        if( dXY[0] > 0 ) translateX += 40 * dx;
        else if( dXY[0] < 0 ) translateX -= 40 * dx;
        if( dXY[1] > 0 ) translateY += 40 * dy;
        else if( dXY[1] < 0 ) translateY -= 40 * dy;
	break;
	
      case 3:  // Rotation
        if( dXY[0] > 0 || dXY[1] > 0 ) rotate += wDrag * Math.PI / 180;
        else if( dXY[0] < 0 || dXY[1] < 0 ) rotate -= wDrag * Math.PI / 180;
	
        if( !startDrag ) rotateX = x;
        if( !startDrag ) rotateY = y;
	startDrag = true;
	break;
    }
    
    lastX = x;
    lastY = y;
    
    view[0] = scaleX;
    view[1] = scaleY;
    view[2] = translateX;
    view[3] = translateY;
    view[4] = rotate;
    view[5] = rotateX;
    view[6] = rotateY;
    
    updateDisplay(false); 
    repaint();
  }

  /**
   * Ends a drag by baking the view into the display; a net without places or without transitions
   * is skipped.
   */
  public void panelReleased(MouseEvent ev)
  {
    if( pnDisplay == null || pnDisplay.getNplaces() == 0 ||
        pnDisplay.getNtransitions() == 0 ) 
      return;
    
    startDrag = false;
    updateDisplay(true);
    repaint();
  }
  
  /**
   * firDisplay is the layout before the first panel drag, kept for Reset Display; incDisplay is
   * the layout at the start of the current drag, from which the final coordinates are computed.
   */
  private transient boolean isFirstDsp = true;
  private transient PetriNetModelDisplay firDisplay = null, incDisplay = null;
  /**
   * On release, each node's coordinates from incDisplay become translation plus scale times the
   * old value and sizes become scale times the old size; rotation is not baked (rotate0 is 0) and
   * stays in the view. Worked case: x 100, width 50, scale 1.2, translation 8 give x 128 and width
   * 60. Connector points are scaled by their displays, then the panel is rebuilt.
   */
  private void updateDisplay(boolean isFinal)
  {
// Save the initial diagram
    if( isFirstDsp )
    {
      isFirstDsp = false;

      firDisplay = new PetriNetModelDisplay();
      firDisplay.copy(pnDisplay);
    }
    
// Create a display copy that receive the mouse-dragged updates. It will 
// be destroyed on the last (i.e., mouse-released) of the group of mouse-dragged
    if( !isFinal && incDisplay == null )
    {
      incDisplay = new PetriNetModelDisplay();
      incDisplay.copy(pnDisplay);
    }
    // A release with no drag since the last bake has nothing to apply.
    if( isFinal && incDisplay == null ) return;

// Generate the model final display taking the input from the modelInc
    double scale0X = scaleX, scale0Y = scaleY;
    int rotate0 = 0, translate0X = (int) translateX, translate0Y = (int) translateY;

// Process snapshots by scaling the model components
    for(int i=0; isFinal && i < pnDisplay.getNtransitions(); i++)
    {
      int xPixel[] = incDisplay.getTransitionDisplay(i).getXpixelN(),
          yPixel[] = incDisplay.getTransitionDisplay(i).getYpixelN(),
          height[] = incDisplay.getTransitionDisplay(i).getHeightN(),
          width[] = incDisplay.getTransitionDisplay(i).getWidthN();
    
      xPixel[0] = translate0X + (int)(scale0X * xPixel[0]);
      xPixel[1] = translate0X + (int)(scale0X * xPixel[1]);
      yPixel[0] = translate0Y + (int)(scale0Y * yPixel[0]);
      yPixel[1] = translate0Y + (int)(scale0Y * yPixel[1]);
      width[0] = rotate0 + (int)(scale0X * width[0]);
      width[1] = rotate0 + (int)(scale0X * width[1]);
      height[0] = rotate0 + (int)(scale0Y * height[0]);
      height[1] = rotate0 + (int)(scale0Y * height[1]);

      pnDisplay.getTransitionDisplay(i).setXpixelN(xPixel);
      pnDisplay.getTransitionDisplay(i).setYpixelN(yPixel);
      pnDisplay.getTransitionDisplay(i).setWidthN(width);
      pnDisplay.getTransitionDisplay(i).setHeightN(height);
    }
    
    for(int i=0; isFinal && i < pnDisplay.getNplaces(); i++)
    {
      int xPixel[] = incDisplay.getPlaceDisplay(i).getXpixelN(),
          yPixel[] = incDisplay.getPlaceDisplay(i).getYpixelN(),
          height[] = incDisplay.getPlaceDisplay(i).getHeightN(),
          width[] = incDisplay.getPlaceDisplay(i).getWidthN();
    
      xPixel[0] = translate0X + (int)(scale0X * xPixel[0]);
      xPixel[1] = translate0X + (int)(scale0X * xPixel[1]);
      yPixel[0] = translate0Y + (int)(scale0Y * yPixel[0]);
      yPixel[1] = translate0Y + (int)(scale0Y * yPixel[1]);
      width[0] = rotate0 + (int)(scale0X * width[0]);
      width[1] = rotate0 + (int)(scale0X * width[1]);
      height[0] = rotate0 + (int)(scale0Y * height[0]);
      height[1] = rotate0 + (int)(scale0Y * height[1]);

      pnDisplay.getPlaceDisplay(i).setXpixelN(xPixel);
      pnDisplay.getPlaceDisplay(i).setYpixelN(yPixel);
      pnDisplay.getPlaceDisplay(i).setWidthN(width);
      pnDisplay.getPlaceDisplay(i).setHeightN(height);
    }

// Scale the connectors' X-Y pixels
    for(int i=0; isFinal && i < pnDisplay.getNplaces() + pnDisplay.getNtransitions(); i++)
    pnDisplay.getConnectionDisplay(i).scale(scaleX, scaleY, translateX, translateY);
    
// Rebuild the panel and reset scale and translation
    if( isFinal )
    {
      // The per-drag copy is discarded so the next drag starts from the baked layout.
      incDisplay.delete();
      incDisplay = null;
      configurePanel(false);

      scaleX = scaleY = 1;
      translateX = translateY = 0;
      repaint();
    }
  }
  
  /**
   * Stores the new size on the display and rebuilds. If the layout was not loaded from saved
   * coordinates, zeroing the width of place 0 and transition 0 makes setPlaces and setTransitions
   * lay everything out again.
   */
  public void resizePanel(int width, int height)
  {
    if( !isSaved ) pnDisplay.getTransitionDisplay(0).setWidth(0);
    if( !isSaved ) pnDisplay.getPlaceDisplay(0).setWidth(0);
    pnDisplay.setWidth(width);
    pnDisplay.setHeight(height);
    configurePanel(true);
  }
		      
  /**
   * Releases each node's embedded FSM panel and scroll pane; connectors hold none. The child
   * arrays exist only after configurePanel has run.
   */
  public void close()
  {
    for(int i=0; i < place.length; i++) place[i].close();
    for(int i=0; i < transition.length; i++) transition[i].close();
    for(int i=0; i < connector.length; i++) connector[i].close();
  }

  /**
   * Base for the three item kinds, type 0 place, 1 transition, 2 connector. Subclasses override
   * the drawing and gesture hooks; getWidth and getHeight are overridden (the base returns 0) so
   * each kind reports its display's or its own fixed size, which pressed and setupConnectors read.
   */
  public class DrawnObject extends JComponent implements Serializable
  {
    public transient String text = "";
    public transient Font font = getFont();
    public transient int type = 0;

    public int getType() { return type; }
    public int getWidth() { return 0; }
    public int getHeight() { return 0; }
    public void draw(Graphics g) {}
    public void dragMove(Graphics g, int x, int y) {}
    public void dragResize(Graphics g, int x, int y) {}
    public void moved(Graphics g, int x, int y) {}
    public void resized(Graphics g, int x, int y) {}

    public Dimension getMinDimension(Font font)
    {
      return getMinDimension(text, font);
    }
    public Dimension getMinDimension(String text, Font font)
    {
      FontMetrics fm = getFontMetrics(font);
      int w = fm.stringWidth(text);
      int h = fm.getHeight();
      return new Dimension(w, h);
    }
    
    public int[] getOffset(Graphics g, int offset, int nrows, int stateWidth, int stateHeight, int justify)
    {
      return getOffset(g, text, offset, nrows, stateWidth, stateHeight, justify);
    }
  
    /**
     * Returns the x offset and baseline y of row offset within a box; justify picks left (2-pixel
     * margin), centre or right (2-pixel margin) and rows share the height with even gaps. Worked
     * case: 100 by 40 box, one row 60 wide and 16 high, centred: x 20, gap (40 - 16) / 2 = 12,
     * baseline 28 - 4 = 24.
     */
    public int[] getOffset(Graphics g, String text, int offset, int nrows, int stateWidth, int stateHeight, int justify)
    {
      Dimension size = getMinDimension(text, g.getFont());
      int rows = Math.max(nrows, 1);
      int dh = Math.max((stateHeight - rows * size.height) / (rows + 1), 0);
      int dw = 2;
      int[] dxy = { dw, (stateWidth - size.width) / 2, stateWidth - size.width - dw  };
      return new int[] { dxy[justify], (offset + 1) * (dh + size.height) - size.height / 4 };
    }
  
    /**
     * Finds a font size for the object's text, rows split on %, in a width-by-height box. Each row
     * gets (height - (rows + 1) * gap) / rows, the gap being 0 for one row, and the width loses 2
     * pixels per side. From the given size it steps by 1 up while the size fits or down while it
     * does not, stopping when the test flips or, going down, at size 1. A non-positive box returns
     * the font unchanged.
     */
    public Font setFittableFont(int width, int height, Font font)
    {
      if( width <= 0 || height <= 0 ) return font;

      String text0 = this.text;
      int nrows = new StringTokenizer(text0, "%").countTokens();
      FontMetrics metrics = getFontMetrics(font);
      String fontName = font.getName();
      int fontStyle = font.getStyle(), fontSize = font.getSize();
      int wW0 = (metrics.stringWidth(text0));
      int hT0 = (metrics.getHeight());
      int dH = 2;
      int dh = nrows == 1 ? 0 : Math.max(hT0 / 4, 2);
      boolean isFit = wW0 < (width - 2 * dH) && hT0 < (height - (nrows + 1) * dh) / nrows;
      int sign = isFit ? 1 : -1;
      boolean tryAgain = !(wW0 == (width - 2 * dH) && hT0 == (height - (nrows + 1) * dh) / nrows);
    
// Find the appropriate font size that fits the state, iteratively
      while( tryAgain && (sign == 1 || fontSize > 1) )
      {
        fontSize = font.getSize() + sign;
	font = new Font(fontName, fontStyle, fontSize);
	metrics = getFontMetrics(font);
        int wW = (metrics.stringWidth(text0));
        int hT = (metrics.getHeight());
        boolean isFit1 = wW < (width - 2 * dH) && hT < (height - (nrows + 1) * dh) / nrows;
        tryAgain = sign == 1 ? isFit1 : !isFit1;
      }
      
      return derive(font);
    }
  
    public Font derive(Font font)
    {
      return font(font.getName(), font.getStyle(), font.getSize());
    }
    
    /**
     * Fields are name, style and size, split on commas and trimmed; a field of spaces or a missing
     * trailing field keeps the base font's value, so " ,1, " gives the base name and size in style
     * 1. StringTokenizer drops empty tokens, so ",1," yields one field, read as the name. A
     * non-numeric style or size throws NumberFormatException.
     */
    public Font derive(String text, Font font)
    {
      StringTokenizer st = new StringTokenizer(text, ",");
      String[] str = new String[3];
      boolean[] isBlank = { true, true, true };
      for(int i=0; st.hasMoreTokens(); i++) 
      {
        isBlank[i] = "".equals((str[i] = st.nextToken().trim()));
      }
      return new Font(isBlank[0] ? font.getName() : str[0],
        isBlank[1] ? font.getStyle() : Integer.parseInt(str[1]),
        isBlank[2] ? font.getSize() : Integer.parseInt(str[2]));
    }
    
    public Font font(String name, int style, int size)
    {
      return new Font(name, style, size);
    }
    
    /**
     * Draws the %-separated rows of text inside the box, each trimmed and placed by getOffset,
     * then restores the Graphics font and colour so later painting is unaffected.
     */
    public void fitString(Graphics g, boolean fitString, int x, int y, int width, int height,
      String text, int justify, Color textColor, Font font)
    {
      Graphics2D g2d = (Graphics2D)g;

// Restore the initial Font-Color upon exit
      Font oldFont = g2d.getFont();
      Color oldColor = g2d.getColor();
      
// Set the Font
      g2d.setFont(font);
      g2d.setColor(textColor);
      
// Draw the Strings row by row
      StringTokenizer st = new StringTokenizer(text, "%");
      int row = 0, nrows = st.countTokens();
      while( st.hasMoreTokens() )
      {
        String str = st.nextToken().trim();
        int[] dXY = getOffset(g, str, row++, nrows, width, height, justify);
        g2d.drawString(str, x + dXY[0], y + dXY[1]);
      }

// Restore color and Font
      g2d.setColor(oldColor);
      g2d.setFont(oldFont);
    }
  }

  /**
   * A place as a child component whose look the panel paints through draw. It keeps the ids of
   * connectors leaving it (from) and entering it (to), and lazily embeds an FsmDispositionPanel
   * with the place's FSM, inset 4 pixels in a scroll pane.
   */
  public class DrawnPlace extends DrawnObject
  {
    private transient PetriNetModelDisplay.PlaceDisplay display = null;
    private transient FsmDispositionPanel panel = null;
    private transient JScrollPane pane = null;
    private transient int by = 0;
    private transient FsmEmulator fsm = null;
    private transient Object job = null;
    private transient Vector toConn = new Vector(), fromConn = new Vector();
    
    public DrawnPlace(String text, PetriNetModelDisplay.PlaceDisplay display, Font font)
    {
      super();
      type = 0;
      this.text = text;
      this.display = display;
      // The display's font string is applied over the panel font, as derive(String, Font) parses
      // it.
      this.font = derive(display.getFont(), font);
      setLocation(display.getXpixel(), display.getYpixel());
      fitStateSize(display.getWidth(), display.getHeight());
      setToolTipText("Place < " + this.text + " >");
    }
    
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
    }

    public void draw(Graphics g)
    {
      draw(true, g, display.getXpixel(), display.getYpixel());
    }

    public void dragMove(Graphics g, int xNew, int yNew)
    {
      draw(false, g, xNew, yNew);
    }

    public void dragResize(Graphics g, int widthNew, int heightNew)
    {
      display.setWidth(widthNew);
      display.setHeight(heightNew);
      fitStateSize(widthNew, heightNew);
      draw(false, g, display.getXpixel(), display.getYpixel());
    }

    public void moved(Graphics g, int xNew, int yNew)
    {
// Nota Bene: Graphics may be null here and is ignored!
      int[] xPixel = { xNew, xNew }, yPixel = { yNew, yNew };

      display.setXpixelN(xPixel);
      display.setYpixelN(yPixel);
      setLocation(xNew, yNew);
    }

    public void resized(Graphics g, int widthNew, int heightNew)
    {
// Nota Bene: Graphics may be null here and is ignored!
      display.setWidth(widthNew);
      display.setHeight(heightNew);
      fitStateSize(widthNew, heightNew);
    }

    /**
     * Refits the font only for a collapsed place with fitting on; an expanded place shows its FSM
     * panel instead of text.
     */
    public void fitStateSize(int width, int height)
    {
// Compute the necessary space required by the button
      if( display.isFitted() && !display.isExpanded() )
        font = setFittableFont(width, height, font);
      setPreferredSize(new Dimension(width, height));
      setSize(new Dimension(width, height));
    }

    /**
     * Four cases. Final paint of an expanded place: frame, then create, re-add or re-size the
     * embedded scroll pane. Preview of an expanded place: light grey outline. Final paint of a
     * collapsed place: remove any pane, fill with the background colour, draw the text and, if
     * current, a triple green frame. Preview of a collapsed place: white outline with black text
     * at the drag position.
     */
    private void draw(boolean init, Graphics g, int x, int y)
    {
      Graphics2D g2d = (Graphics2D)g;
      
// Draw and position the button where the mouse pointer lies
      int widthD = display.getWidth(), heightD = display.getHeight();
      if( init && display.isExpanded() )
      {
        g2d.setColor(display.getBack());
	g2d.draw3DRect(x, y, widthD, heightD, true);
// Check if the design was changed
	int wDesign = panel == null ? 0 : panel.getSize().width;
	int hDesign = panel == null ? 0 : panel.getSize().height;
	// The pane is re-bounded only when the embedded panel's size differs from the display size,
	// which avoids a revalidate on every paint.
	boolean same = wDesign == widthD && hDesign == heightD;
	
	if( panel == null && pane == null )
	{
	  // Started-by code 3 sets the FSM display up as persistent before the panel is built.
	  if( by == 3 )
	    display.getDisplay().setupPersistent(display.isValid(), display.getId());
          panel = new FsmDispositionPanel(true, 0, display.getDisplay(), widthD, heightD);
          pane = new JScrollPane(panel);
	  panel.setJobStarted(by);
	  panel.setAction(action);
	  panel.setJob(job);
	  panel.setStart(true);
	  panel.setFsm(fsm);
	  panel.setTo(display.getIndex());
	  panel.setToolTipText(text);
          pane.setBounds(4, 4, widthD - 2 * 4, heightD - 2 * 4);
	  setLayout(null);
	  add(pane);
	}
        else if( pane == null )
	{
	  pane = new JScrollPane(panel);
          pane.setBounds(4, 4, widthD - 2 * 4, heightD - 2 * 4);
	  add(pane);
	  panel.revalidate();
	}
	else if( !same )
	{
          pane.setBounds(4, 4, widthD - 2 * 4, heightD - 2 * 4);
	  panel.revalidate();
	}
	panel.repaint();
      }
      else if( display.isExpanded() )
      {
        g2d.setColor(Color.lightGray);
	g2d.draw3DRect(x, y, widthD, heightD, false);
      }
      else
      {
        if( init )
	{
	  hideIt();
          g2d.setColor(display.getBack());
          g2d.fill3DRect(x, y, widthD + 1, heightD + 1, false);
          g2d.setColor(Color.black);
          g2d.draw3DRect(x, y, widthD, heightD, true);
          g2d.setColor(display.getFore());
          fitString(g, display.isFitted(), x, y, widthD + 1, heightD + 1,
             text, display.getJustify(), display.getFore(), font);
// Highlight the current place
          if( display.isCurrent() )
          {
            g2d.setColor(Color.green);
            g2d.draw3DRect(x - 0, y - 0, widthD + 0, heightD + 0, true);
            g2d.draw3DRect(x + 1, y + 1, widthD - 2, heightD - 2, true);
            g2d.draw3DRect(x + 2, y + 2, widthD - 4, heightD - 4, true);
          }
        }
        else
        {
          g2d.setColor(Color.white);
          g2d.draw3DRect(x, y, widthD, heightD, false);
          fitString(g, display.isFitted(), x, y, widthD + 1, heightD + 1,
             text, display.getJustify(), Color.black, font);
        }
      }
    }
    
    public int getWidth()
    {
      return display.getWidth();
    }
    
    public int getHeight()
    {
      return display.getHeight();
    }
    
    /**
     * Removes the scroll pane but keeps the embedded panel, so expanding again wraps the same
     * panel in a new pane.
     */
    private void hideIt()
    {
      if( pane != null )
      {
        remove(pane);
        pane = null;
      }
    }
    
    /**
     * Remembered for a panel created later and passed on to an existing one; setJob and setFsm
     * work the same way.
     */
    public void setStartedBy(int by)
    {
      this.by = by;
      if( panel != null )
      panel.setJobStarted(by);
    }
    
    public void setJob(Object job)
    {
      this.job = job;
      if( panel != null )
      panel.setJob(job);
    }
    
    public void setFsm(FsmEmulator fsm)
    {
      this.fsm = fsm;
      if( panel != null )
      panel.setFsm(fsm);
    }
    public Vector getTo() { return toConn; }
    public void addTo(int conn) { toConn.add(new Integer(conn)); }
    public Vector getFrom() { return fromConn; }
    public void addFrom(int conn) { fromConn.add(new Integer(conn)); }
    public void clear()
    {
      fromConn.clear();
      toConn.clear();
    }

    public void close()
    {
      hideIt();
      if( panel != null )
      {
        panel.close();
	panel = null;
      }
    }
    /**
     * Returns the embedded panel, creating it with its scroll pane and the display's view when
     * missing and the display is initialised; otherwise null. The server callbacks go through
     * here, so messages reach a node's FSM view even before it is first expanded.
     */
    public FsmDispositionPanel getPanel()
    {
      boolean valid = display.isInit();
      if( panel == null && valid )
      {
        int widthD = display.getWidth(), heightD = display.getHeight();
	FsmDisplay fsmD = display.getDisplay();
	if( by == 3 )
	 fsmD.setupPersistent(display.isValid(), display.getId());
        panel = new FsmDispositionPanel(true, 0, fsmD, widthD, heightD);
        pane = new JScrollPane(panel);
	panel.setJobStarted(by);
	panel.setAction(action);
	panel.setJob(job);
	panel.setStart(true);
	panel.setFsm(fsm);
	// Places are addressed by index, transitions as -index - 1, matching the tf convention of the
	// server callbacks.
	panel.setTo(type == 0 ? display.getIndex() : -display.getIndex() - 1);
	panel.setView(display.getView());
	panel.setToolTipText(text);
        pane.setBounds(4, 4, widthD - 2 * 4, heightD - 2 * 4);
	setLayout(null);
	add(pane);
      }
      return panel;
    }
  }

  /**
   * Behaves as DrawnPlace does, for a transition: type 1, its embedded panel addressed as -index -
   * 1, and the collapsed frame drawn lowered instead of raised.
   */
  public class DrawnTransition extends DrawnObject
  {
    private transient PetriNetModelDisplay.TransitionDisplay display = null;
    private transient FsmDispositionPanel panel = null;
    private transient JScrollPane pane = null;
    private transient int by = 0;
    private transient FsmEmulator fsm = null;
    private transient Object job = null;
    private transient Vector toConn = new Vector(), fromConn = new Vector();
    
    public DrawnTransition(String text, PetriNetModelDisplay.TransitionDisplay display, Font font)
    {
      super();
      type = 1;
      this.text = text;
      this.display = display;
      this.font = derive(display.getFont(), font);
      setLocation(display.getXpixel(), display.getYpixel());
      fitStateSize(display.getWidth(), display.getHeight());
      setToolTipText("Transition < " + this.text + " >");
    }

    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
    }
    
    public void draw(Graphics g)
    {
      draw(true, g, display.getXpixel(), display.getYpixel());
    }
    
    public void dragMove(Graphics g, int xNew, int yNew)
    {
      draw(false, g, xNew, yNew);
    }
    
    public void dragResize(Graphics g, int widthNew, int heightNew)
    {
      display.setWidth(widthNew);
      display.setHeight(heightNew);
      fitStateSize(widthNew, heightNew);
      draw(false, g, display.getXpixel(), display.getYpixel());
    }
    
    public void moved(Graphics g, int xNew, int yNew)
    {
// Nota Bene: Graphics may be null here and is ignored!
      int[] xPixel = { xNew, xNew }, yPixel = { yNew, yNew };

      display.setXpixelN(xPixel);
      display.setYpixelN(yPixel);
      setLocation(xNew, yNew);
    }
    
    public void resized(Graphics g, int widthNew, int heightNew)
    {
// Nota Bene: Graphics may be null here and is ignored!
      display.setWidth(widthNew);
      display.setHeight(heightNew);
      fitStateSize(widthNew, heightNew);
    }
    
    public void fitStateSize(int width, int height)
    {
// Compute the necessary space required by the button
      if( display.isFitted() && !display.isExpanded() )
        font = setFittableFont(width, height, font);
      setPreferredSize(new Dimension(width, height));
      setSize(new Dimension(width, height));
    }
    
    private void draw(boolean init, Graphics g, int x, int y)
    {
      Graphics2D g2d = (Graphics2D)g;
      
// Draw and position the button where the mouse pointer lies
      int widthD = display.getWidth(), heightD = display.getHeight();
      if( init && display.isExpanded() )
      {
        g2d.setColor(display.getBack());
	g2d.draw3DRect(x, y, widthD, heightD, true);

// Check if the design was changed
	int wDesign = panel == null ? 0 : panel.getSize().width;
	int hDesign = panel == null ? 0 : panel.getSize().height;
	boolean same = wDesign == widthD && hDesign == heightD;
	
// Allocate the local FsmDispositionPanel if necessary
	if( panel == null && pane == null )
	{
	  if( by == 3 )
	    display.getDisplay().setupPersistent(display.isValid(), display.getId());
	  panel = new FsmDispositionPanel(true, 0, display.getDisplay(), widthD, heightD);
          pane = new JScrollPane(panel);
	  panel.setAction(action);
	  panel.setJobStarted(by);
	  panel.setJob(job);
	  panel.setStart(true);
	  panel.setFsm(fsm);
	  panel.setTo(-display.getIndex() - 1);
	  panel.setToolTipText(text);
          pane.setBounds(4, 4, widthD - 2 * 4, heightD - 2 * 4);
	  setLayout(null);
	  add(pane);
	}
	else if( pane == null )
	{
	  pane = new JScrollPane(panel);
          pane.setBounds(4, 4, widthD - 2 * 4, heightD - 2 * 4);
	  add(pane);
	  panel.revalidate();
	}
	else if( !same )
	{
          pane.setBounds(4, 4, widthD - 2 * 4, heightD - 2 * 4);
	  panel.revalidate();
	}
	panel.repaint();
      }
      else if( display.isExpanded() )
      {
        g2d.setColor(Color.lightGray);
	g2d.draw3DRect(x, y, widthD, heightD, false);
      }
      else
      {
        if( init )
	{
	  hideIt();
          g2d.setColor(display.getBack());
          g2d.fill3DRect(x, y, widthD + 1, heightD + 1, false);
          g2d.setColor(Color.black);
          g2d.draw3DRect(x, y, widthD, heightD, false);
          g2d.setColor(display.getFore());
          fitString(g, display.isFitted(), x, y, widthD + 1, heightD + 1,
             text, display.getJustify(), display.getFore(), font);
// Highlight the current transition
          if( display.isCurrent() )
          {
            g2d.setColor(Color.green);
            g2d.draw3DRect(x - 0, y - 0, widthD + 0, heightD + 0, true);
            g2d.draw3DRect(x + 1, y + 1, widthD - 2, heightD - 2, true);
            g2d.draw3DRect(x + 2, y + 2, widthD - 4, heightD - 4, true);
          }
        }
        else
        {
          g2d.setColor(Color.white);
          g2d.draw3DRect(x, y, widthD, heightD, false);
          fitString(g, display.isFitted(), x, y, widthD + 1, heightD + 1,
             text, display.getJustify(), Color.black, font);
        }
      }
    }
    
    public int getWidth()
    {
      return display.getWidth();
    }
    
    public int getHeight()
    {
      return display.getHeight();
    }
    
    private void hideIt()
    {
      if( pane != null )
      {
        remove(pane);
        pane = null;
      }
    }
    
    public void setStartedBy(int by)
    {
      this.by = by;
      if( panel != null )
      panel.setJobStarted(by);
    }
    
    public void setJob(Object job)
    {
      this.job = job;
      if( panel != null )
      panel.setJob(job);
    }
    
    public void setFsm(FsmEmulator fsm)
    {
      this.fsm = fsm;
      if( panel != null )
      panel.setFsm(fsm);
    }
    public Vector getTo() { return toConn; }
    public void addTo(int conn) { toConn.add(new Integer(conn)); }
    public Vector getFrom() { return fromConn; }
    public void addFrom(int conn) { fromConn.add(new Integer(conn)); }
    public void clear()
    {
      fromConn.clear();
      toConn.clear();
    }

    public void close()
    {
      hideIt();
      if( panel != null )
      {
        panel.close();
	panel = null;
      }
    }
    public FsmDispositionPanel getPanel()
    {
      boolean valid = display.isInit();
      if( panel == null && valid )
      {
        int widthD = display.getWidth(), heightD = display.getHeight();
	FsmDisplay fsmD = display.getDisplay();
	if( by == 3 )
	 fsmD.setupPersistent(display.isValid(), display.getId());
        panel = new FsmDispositionPanel(true, 0, fsmD, widthD, heightD);
        pane = new JScrollPane(panel);
	panel.setJobStarted(by);
	panel.setAction(action);
	panel.setJob(job);
	panel.setStart(true);
	panel.setFsm(fsm);
	panel.setTo(type == 0 ? display.getIndex() : -display.getIndex() - 1);
	panel.setView(display.getView());
	panel.setToolTipText(text);
        pane.setBounds(4, 4, widthD - 2 * 4, heightD - 2 * 4);
	setLayout(null);
	add(pane);
      }
      return panel;
    }
  }
  
  /**
   * An 8-by-8 handle for a connector point, located by its offset (to) and code (con) in the
   * owning connection display. The resize hooks are not overridden, so a resize gesture on a
   * connector changes nothing.
   */
  public class DrawnConnector extends DrawnObject
  {
    private static final int WIDTH = 8, HEIGHT = 8;
    private transient PetriNetModelDisplay.ConnectionDisplay display = null;
    private transient int[] data = null;
    private transient int to = 0, con = 0, width = WIDTH, height = HEIGHT;
    
    public DrawnConnector(PetriNetModelDisplay.ConnectionDisplay display, int[] data)
    {
      super();
      type = 2;
      // The label is looked up by offset, data[0].
      text = display.getLabel(data[0]);
      this.display = display;
      this.data = data;
      to = data[0];
      con = data[1];
      setLocation(display.getXpixel(to, con), display.getYpixel(to, con));
      fitStateSize(width, height);
      setToolTipText(text);
    }
    
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
    }
    
    public void draw(Graphics g)
    {
      draw(true, g, display.getXpixel(to, con), display.getYpixel(to, con));
    }
    
    public void dragMove(Graphics g, int xNew, int yNew)
    {
      draw(false, g, xNew, yNew);
    }
    
    /**
     * Writes the new position into the connection display, so arcs and later rebuilds use it.
     */
    public void moved(Graphics g, int xNew, int yNew)
    {
      display.setXpixel(to, con, xNew);
      display.setYpixel(to, con, yNew);
      setLocation(xNew, yNew);
    }
    
    public void fitStateSize(int width, int height)
    {
// Compute the necessary space required by the button
      setPreferredSize(new Dimension(width, height));
      setSize(new Dimension(width, height));
    }
    
    /**
     * Cyan box on a final paint, white outline during a drag preview; a null Graphics draws
     * nothing.
     */
    private void draw(boolean init, Graphics g, int x, int y)
    {
      Graphics2D g2d = (Graphics2D)g;
      if( g == null ) return;
      
      if( init )
      {
        g2d.setColor(Color.cyan);
        g2d.fill3DRect(x, y, width + 1, height + 1, false);
        g2d.setColor(Color.black);
        g2d.draw3DRect(x, y, width, height, false);
      }
      else
      {
        g2d.setColor(Color.white);
        g2d.draw3DRect(x, y, width, height, false);
      }
    }
    
    public int getWidth()
    {
      return width;
    }
    
    public int getHeight()
    {
      return height;
    }

    public int[] getData()
    {
      return data;
    }
    
    /**
     * Source node of this connector (data[2]), and in getTo the target (data[3]); a non-negative
     * value is a node id returned as is, a negative one is packed by connId into a point of this
     * display.
     */
    public int getFrom()
    {
      return connId(display.getIndex(), to, data[2]);
    }
    
    public int getTo()
    {
      return connId(display.getIndex(), to, data[3]);
    }
    
    public void close()
    {
    }
  }
  
// Communication methods *************************************
  private transient Object panelJob = null;
  /**
   * Stores the job and pushes it to existing nodes, which pass it to their embedded panels; nodes
   * built later pick it up in setupPlace and setupTransition.
   */
  public void setJob(Object panelJob)
  {
    this.panelJob = panelJob;
    for(int i=0; place != null && i < place.length; i++) place[i].setJob(panelJob);
    for(int i=0; transition != null && i < transition.length; i++)
        transition[i].setJob(panelJob);
  }
  
  /**
   * Same propagation as setJob, for the started-by code.
   */
  public void setJobStarted(int jobStartedBy)
  {
    this.jobStartedBy = jobStartedBy;
    for(int i=0; place != null && i < place.length; i++)
       place[i].setStartedBy(jobStartedBy);
    for(int i=0; transition != null && i < transition.length; i++)
        transition[i].setStartedBy(jobStartedBy);
  }
  
// Server to PetriNet Display methods ***********************
  public void fsmEntered(int tf, int placeIndex, int state, Date dT)
  {
    // tf selects the node: negative is transition -tf - 1, otherwise place tf. The node's display
    // state is set before the message is forwarded, and the panel repaints to show it.
    if( tf < 0 )
    pnDisplay.getTransitionDisplay(-tf - 1).setState(state);
    else if( tf >= 0 )
    pnDisplay.getPlaceDisplay(tf).setState(state);
    FsmDispositionPanel panel = (tf < 0) ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmEntered(placeIndex, state, dT);
    repaint();
  }
  
  public void fsmTransition(int tf, int placeIndex, int from, int to, Date dT)
  {
    // Stores the target state as the node's current state before forwarding; no repaint follows
    // here.
    if( tf < 0 )
    pnDisplay.getTransitionDisplay(-tf - 1).setState(to);
    else if( tf >= 0 )
    pnDisplay.getPlaceDisplay(tf).setState(to);
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmTransition(placeIndex, from, to, dT);
  }
  
  /**
   * Pure forwarding, as in the callbacks below; a node whose display is not initialised has no
   * panel, and the message is dropped.
   */
  public void fsmAction(int tf, int placeIndex, int state, int result, Date dT)
  {
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmAction(placeIndex, state, result, dT);
  }
  
  public void fsmOutput(int tf, int index, int placeIndex, int pattern, int state, int term, Date dT, double[] data)
  {
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmOutput(index, placeIndex, pattern, state, term, dT, data);
  }
  
  public void fsmOutput(int tf, int index, int placeIndex, int pattern, int state, int term, Date dT, int i, double d)
  {
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmOutput(index, placeIndex, pattern, state, term, dT, i, d);
  }
  
  public void fsmSetting(int tf, int index, int placeIndex, int pattern, int state, int term, Date dT, double[] data)
  {
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmSetting(index, placeIndex, pattern, state, term, dT, data);
  }

  public void fsmSetting(int tf, int index, int placeIndex, int pattern, int state, int term, Date dT, int i, double d)
  {
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmSetting(index, placeIndex, pattern, state, term, dT, i, d);
  }
  
  public void fsmExited(int tf, int placeIndex, int state, Date dT)
  {
    if( tf < 0 )
    pnDisplay.getTransitionDisplay(-tf - 1).setState(state);
    else if( tf >= 0 )
    pnDisplay.getPlaceDisplay(tf).setState(state);
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmExited(placeIndex, state, dT);
  }
  
  public void fsmError(int tf, int placeIndex, int state, int pattern, int term, Date dT, int type)
  {
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmError(placeIndex, state, pattern, term, dT, type);
  }
  
  public void fsmPrint(int tf, int placeIndex, int state, int pattern, int term, Date dT, double[] data)
  {
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmPrint(placeIndex, state, pattern, term, dT, data);
  }
  
  public void fsmPrint(int tf, int placeIndex, int state, int pattern, int term, Date dT, int i, double d)
  {
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmPrint(placeIndex, state, pattern, term, dT, i, d);
  }
  
  /**
   * Entry 4 equal to 4 marks an arc event rather than statistics: entries 2 to 8 are unpacked as
   * placeIndex, data, par, state, type, loc and index and passed to fsmExternal instead of any
   * panel.
   */
  public void fsmStatistics(int tf, double[] currentConsumers, Date dT, double[] data)
  {
     FsmDispositionPanel panel = currentConsumers[4] == 4 ? null : (tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel());
    if( currentConsumers[4] == 4 )
    fsmExternal(tf, (int)currentConsumers[2], (int)currentConsumers[3], (int)currentConsumers[4], 
	(int)currentConsumers[5], (int)currentConsumers[6], (int)currentConsumers[7], (int)currentConsumers[8], dT, data);
    else if( panel != null ) panel.fsmStatistics(currentConsumers, dT, data);
  }
  
  /**
   * Same marker for the scalar form: par 4 routes to fsmExternal with placeIndex as type, data as
   * loc and state as index.
   */
  public void fsmStatistics(int tf, int placeIndex, int data, int par, int state, Date dT, int i, double d)
  {
     FsmDispositionPanel panel = par == 4 ? null : (tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel());
    if( par == 4 )
    fsmExternal(tf, 0, 0, 0, 0, placeIndex, data, state, dT, new double[1]);
    else if( panel != null ) panel.fsmStatistics(placeIndex, data, par, state, dT, i, d);
  }
  
  public void fsmDemoMode(int tf, int[] data)
  {
    FsmDispositionPanel panel = tf < 0 ? transition[-tf - 1].getPanel() : place[tf].getPanel();
    if( panel != null ) panel.fsmDemoMode(data);
  }
  
// Animation section
  private transient Animation animation = null;
  /**
   * Handles an arc event: type 1 means transition loc to place index, otherwise place loc to
   * transition index. The arc is added to toFrom if new; with animation on, a dot in the display's
   * colour for this event is queued on the running Animation, or a new one is started.
   */
  public void fsmExternal(int tf, int placeIndex, int data, int par, int state, int type, int loc, int index, Date dT, double[] outMsg)
  {
// Add the FSM transaction to the list of active transactions
    showTransition(type, loc, index);

// Animate 
    if( pnDisplay.isAnimated() )
    {
      Color c = pnDisplay.getColor(type, loc, index, outMsg);
      if( animation != null && !animation.isDone() )
        animation.add(type, loc, index, pnDisplay.getDelay(), c);
      else
      {
        animation = new Animation(this, type, loc, index, pnDisplay.getDelay(), c);
        animation.start();
      }
    }
  }
  
  private void showTransition(int type, int loc, int index)
  {
    if( !isTransitionFound(type, loc, index) )
    {
      addTransition(type, loc, index);
    }
  }

  /**
   * True when toFrom already holds the arc, and also when loc or index is out of range, so such an
   * event adds nothing. The transition's row is searched for {1, place} when outgoing or {0,
   * place} when incoming.
   */
  private boolean isTransitionFound(int type, int loc, int index)
  {
    boolean from = type == 1;
    boolean found = from && (loc >= pnDisplay.getNtransitions() || index >= pnDisplay.getNplaces()) ||
      !from && (loc >= pnDisplay.getNplaces() || index >= pnDisplay.getNtransitions());
    int id = from ? loc : index;
    for(int i=0; !found && toFrom[id] != null && i < toFrom[id].length; i++)
    {
      int[] item = toFrom[id][i];
      found = from && item[0] == 1 &&
              item[1] == index
              ||
              !from && item[0] == 0 &&
              item[1] == loc;
    }
    return found;
  }

  /**
   * Called only from showTransition after the arc was not found, so indices are in range; the row
   * goes under the transition's index in the {type, place} form setConnectors reads.
   */
  private void addTransition(int type, int loc, int index)
  {
    boolean from = type == 1;
    int id = from ? loc : index;
    int[] item = new int[] { type, from ? index : loc };
    // Grows toFrom[id] by one row, copying the old rows; a null toFrom[id] counts as empty. The
    // new row holds the type and the other node's index.
    int[][] tmpTransition = toFrom[id];
    int len = tmpTransition == null ? 0 : tmpTransition.length;
    toFrom[id] = new int[len + 1][2];
    for(int i=0; i < len; i++)
    {
      toFrom[id][i] = tmpTransition[i];
    }
    toFrom[id][len] = item;
    repaint();
  }
  
  /**
   * Thread that moves one dot per queued path, 20 frames per segment. Each cycle advances every
   * path one frame and sleeps delay / 20 milliseconds, using the delay given at construction.
   * Worked case: delay 1000 and a two-segment path: 50 ms per frame, finished after 40 frames,
   * about 2 seconds.
   */
  public class Animation extends Thread implements Serializable
  {
    private static final int CYCLE = 20;
    private transient PetriNetModelPanel panel = null;
    private transient int type = 0, from = 0, to = 0, delay = 0;
    private transient Color color = null;
    private transient boolean isDone = false;
    public Animation(PetriNetModelPanel panel, int type, int from, int to, int delay, Color color)
    {
      this.panel = panel;
      this.type = type;
      this.from = from;
      this.to = to;
      this.delay = delay;
      this.color = color;
      // The first path is queued here, so the thread has work as soon as it starts.
      add(type, from, to, delay, color);
    }
    /**
     * Alternative single-segment run: 100 frames from the start to the end of the first segment,
     * sleeping delay / 100 milliseconds each.
     */
    public void run1()
    {
      int xOld = -1, yOld = -1, nFrames = 100;
      for(int i=0; i < nFrames; i++)
      {
        boolean f = type == 1;
        int[] is = panel.animateTransition(f, from, to, xOld, yOld, 1. / nFrames * i,color);
        xOld = is[0];
        yOld = is[1];

        try { Thread.sleep(delay / nFrames); }
        catch( Exception e ) {}
        panel.repaint();
      }
      panel.repaint();
    }

    // Each path: { frame, xOld, yOld, type, from, to, delay, rgb, step, nSteps }
    protected transient Vector paths = new Vector();
    /**
     * Queues a path; tf, index and offset are stored as type, from and to. nSteps starts at -1, so
     * the path counts as unfinished until its first frame reports the real count.
     */
    public synchronized void add(int tf, int index, int offset, int delay, Color color)
    {
      double[] item = new double[] { 0, -1, -1, tf, index, offset, delay, color.getRGB(), 0, -1 };
      paths.add(item);
    }

    /**
     * Loops until every path is finished, then sets isDone; fsmExternal starts a new Animation
     * once it is set.
     */
    public void run()
    {
      while( !isCompleted() )
      {
        cyclePaths();

// Delay one frame
        try { Thread.sleep(delay/CYCLE); }
        catch( Exception e ) {}

// Repaint the panel
        panel.repaint();
      }
      isDone = true;
    }

    public boolean isDone()
    {
      return isDone;
    }

    /**
     * n is read once, so a path added during a pass starts on the next pass. A path whose frame
     * throws is marked complete; any other exception ends the pass silently.
     */
    public void cyclePaths()
    {
      try {
        paths.iterator();
        for(int j=0, n=paths.size(); j < n; j++)
        {
          double[] item = (double[])paths.get(j);
          // fraction runs 0, 0.05 up to 0.95 over a segment's 20 frames.
          double fraction = 1. / CYCLE * item[0];
          int xOld = (int)item[1], yOld = (int)item[2], step = (int)item[8];
          boolean isTransition = item[3] == 1 ? true : false;
          int from = (int)item[4], to = (int)item[5];
          Color color = new Color((int)item[7]);
  
// Animate the current path
          int[] is;
          try { is = panel.animateTransition(isTransition, from, to, step, xOld, yOld, fraction, color); }
          catch (Exception e) { item[9] = item[8]; continue; }

// Update the path data
          item[0] = Math.min(item[0] + 1, CYCLE);
          item[1] = is[0];
          item[2] = is[1];
          item[8] = item[0] == CYCLE ? Math.min(item[8] + 1, is[2]) : item[8];
          item[9] = is[2];
          item[0] %= CYCLE;
        }
      } catch (Exception e) {}
    }
    /**
     * True when every path's step has reached its segment count, and for an empty list.
     */
    public boolean isCompleted()
    {
      boolean b = true;
      try {
        for(int j=0, n=paths.size(); b && j < n; j++)
        {
          double[] item = (double[])paths.get(j);
          b = item[8] == item[9];
        }
      } catch (Exception e) {}
      return b;
    }
  }
} /* End of the PetriNetModelPanel class */
