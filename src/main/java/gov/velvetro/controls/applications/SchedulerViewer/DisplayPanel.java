/*
 * Draws a scheduler timeline as a grid of ticks and rows, with holdoff blocks, upward event
 * arrows, outlines and text labels, and turns mouse gestures into view changes. The caller passes
 * in two int arrays that the panel changes in place: view, which holds the display choices, and
 * scaling, which holds the zoom. The panel reports changes to its owner as string keys ("Moved",
 * "ScaleGraphics", "UpdateGraphics", "Compute" plus a number) through the supplied AbstractAction.
 * The inner class Drawn is a component for one module, element, inner timeline or generated beam.
 * Its mouse events call back into the panel's clicked, pressed, entered, dragged and released
 * handlers, which share the drag and resize flags. Positions move between ticks and pixels through
 * mapTickToPixel and mapPixelToTick.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class DisplayPanel extends JPanel {

// useful constants
  public static final int VIEW1_IS_DESIRED = 1;
  /**
   * Values 1 to 3 of view[0]; the Compute combo reports its selected index plus one in this order,
   * and getRules and getModules treat any value other than 1 or 2 as the actual set.
   */
  public static final int VIEW1_IS_COMPUTED = 2;
  public static final int VIEW1_IS_ACTUAL = 3;

  /**
   * Values of view[1]; the View combo stores its selected index plus one, so the first three must
   * stay in the combo's item order.
   */
  public static final int VIEW2_IS_MODULE = 1;
  public static final int VIEW2_IS_COUPLED = 2;
  public static final int VIEW2_IS_MACHINE = 3;
  public static final int VIEW2_IS_ELEMENT = 4;
  public static final int VIEW2_IS_0X08 = 5;
  public static final int VIEW2_IS_0X1A = 6;
  public static final int VIEW2_IS_0X1B = 7;
  public static final int VIEW2_IS_HEP = 8;
  public static final int VIEW2_IS_NTF = 9;

  /**
   * Bit flags of view[2]; check box n of the settings dialog toggles bit n, so VIEW3_IS_ELEMENT is
   * bit 0 and VIEW3_IS_FE_EVENTS is bit 4.
   */
  public static final int VIEW3_IS_ELEMENT = 1;
  public static final int VIEW3_IS_HOLDOFF = 2;
  public static final int VIEW3_IS_TEXT = 4;
  public static final int VIEW3_IS_TEXT_DETAIL = 8;
  public static final int VIEW3_IS_FE_EVENTS = 16;

  /**
   * Row geometry in unscaled pixels: head height plus tail height plus separation is 10, the
   * height of a block, and adding Y_SEPARATION_PIXELS gives a row pitch of 14 pixels times
   * scaling[1].
   */
  public static final int ARROW_HEAD_SEPARATION_PIXELS = 2;
  public static final int ARROW_HEAD_HEIGHT_PIXELS = 2;
  public static final int ARROW_HEAD_WIDTH_PIXELS  = 2;
  public static final int ARROW_TAIL_HEIGHT_PIXELS = 6;
  public static final int ARROW_TAIL_WIDTH_PIXELS  = 1;

  /**
   * Y_GRID_OFFSET_PIXELS is subtracted in mapPixelToTick and getFittableFont and added in
   * drawGrid, so changing it shifts all three together.
   */
  public static final int X_GRID_OFFSET_PIXELS = 3;
  public static final int Y_GRID_OFFSET_PIXELS = 0;

  public static final int Y_SEPARATION_PIXELS = 4;

  /**
   * One tick spans 3 pixels times scaling[0], and mapTickToPixel adds one such step as a left
   * margin; at zoom 2, tick 0 lands at x = 6 and tick 10 at x = 66.
   */
  public static final int X_PIXELS_PER_TICK = 3;
  public static final int Y_PIXELS_PER_TICK = 1;

  /**
   * Machine view has one row per entry here (11) plus one, and getTypeIndices sizes its used-type
   * arrays from this length, so every event type must lie in 0 to 10.
   */
  public static final String[] EVENT_TYPES =
    { "Pre-Pulse"
    , "Booster I"
    , "Booster II"
    , "Main Injector"
    , "Tevatron"
    , "Tevatron Ramp"
    , "Accumulator"
    , "Debuncher"
    , "Recycler"
    , "SwitchYard"
    , "NuMi"
    };

// visual components
  public int[] scaling    = null;
  /**
   * width and height are minimum pixel sizes; getDimension never returns less than them.
   */
  public int   width      = 0;
  public int   height     = 0;

  /**
   * view[0] picks desired, computed or actual values (1 to 3), view[1] the layout, view[2] the
   * VIEW3 flag bits and view[4] the mouse-over setting; scaling[0] and scaling[1] are the
   * horizontal and vertical zoom. The dialog and drag handlers write into both arrays in place, so
   * the caller sees the changes.
   */
  public int[]              view     = null;
  public TimelineDisplay    timeline = null;
  public ModuleDisplay      module   = null;
  public ElementDisplay     element  = null;

  /**
   * Receives every string key this panel reports; action(String) wraps the key as the event
   * source.
   */
  public AbstractAction      action   = null;

  /**
   * drawn and mapping are indexed by the module number that popup menu item names carry; the first
   * two values of a mapping entry, each plus one, become the module and element numbers passed to
   * showDiagnostics.
   */
  public Vector<Drawn>      drawn    = null;
  public Vector<int[]>      mapping  = null;

// source of ramp lengths and diagnostics
  private ComputeThread compute = null;

// build it
  public DisplayPanel(TimelineDisplay timeline,int[] view,int[] scaling,int width,int height,ComputeThread compute,AbstractAction action) {
    // Timeline form: because timeline is non-null, getNrows and getWidthTicks use the timeline
    // formulas.
    this.timeline = timeline;
    this.view     = view;
    this.scaling  = scaling;
    this.width    = width;
    this.height   = height;
    this.compute  = compute;

    this.action   = action;

    // Any nonzero low hex digit of view[4] turns on expand-on-mouse-over; for example, 0x11 leaves
    // 1 and gives true, while 0x10 leaves 0 and gives false.
    isMouseOver = (view[4] % 0x10) > 0;

    // No layout manager, so children are positioned explicitly through setLocation in Drawn.setXY.
    this.setLayout(null);

      // Only this constructor listens for mouseEntered; entering the panel background clears every
      // child's entered flag and, with mouse-over on, collapses them.
      this.addMouseListener(new MouseAdapter() {
                       public void mouseEntered(MouseEvent e) {
                                                panelEntered(e);
                                              }
                       public void mouseClicked(MouseEvent e) {
                                                panelClicked(e);
                                              }
                       public void mouseReleased(MouseEvent e) {
                                                 panelReleased(e);
                                               }
                     });
      this.addMouseMotionListener(new MouseMotionAdapter() {
                            public void mouseMoved(MouseEvent e) {
                                                   panelMoved(e);
                                                 }
                            public void mouseDragged(MouseEvent e) {
                                                     panelDragged(e);
                                                   }
                          });
  }

  /**
   * Module form: timeline stays null, so row and width queries use the module, and no mouseEntered
   * handler is attached.
   */
  public DisplayPanel(ModuleDisplay module,int[] view,int[] scaling,int width,int height,ComputeThread compute,AbstractAction action) {
    this.module   = module;
    this.view     = view;
    this.scaling  = scaling;
    this.width    = width;
    this.height   = height;
    this.compute  = compute;

    this.action   = action;

    isMouseOver = (view[4] % 0x10) > 0;

    this.setLayout(null);

      this.addMouseListener(new MouseAdapter() {
                       public void mouseClicked(MouseEvent e) {
                                                panelClicked(e);
                                              }
                       public void mouseReleased(MouseEvent e) {
                                                 panelReleased(e);
                                               }
                     });
      this.addMouseMotionListener(new MouseMotionAdapter() {
                            public void mouseMoved(MouseEvent e) {
                                                   panelMoved(e);
                                                 }
                            public void mouseDragged(MouseEvent e) {
                                                     panelDragged(e);
                                                   }
                          });
  }

// handle graphics display panel input
  private boolean isMouseOver = false;

  public void panelEntered(MouseEvent ev) {

    // drawn may still be null before the owner fills it, so the loop condition checks it on every
    // pass.
    for (int i = 0; drawn != null && i < drawn.size(); ++i)
      {
        if (isMouseOver) drawn.get(i).setExpanded(false);
        drawn.get(i).setEntered(false);
      }

  }

  /**
   * Reports the tick column under the pointer; at zoom 2, x = 66 gives (66 - 6) / 6 = 10, so the
   * key is "Moved10". A nested Drawn adds its own start tick to this value.
   */
  public void panelMoved(MouseEvent ev) {

    int[] ticks = mapPixelToTick(ev.getX(),ev.getY(),scaling[0],scaling[1]);
    action("Moved" + ticks[0]);

  }

  private JDialog viewDialog = null;
  public void panelClicked(MouseEvent ev) {

    // Only one settings dialog is kept; a new click hides the previous one before building the
    // next.
    if (viewDialog != null) { viewDialog.setVisible(false); viewDialog = null; }

    viewDialog = new JDialog();
    // In element view the layout is fixed: both combos are disabled, and the View box is made
    // editable so it can display the text "Element View", which is not one of its items.
    boolean isLocked = (view[1] == VIEW2_IS_ELEMENT);

    int x = getLocationOnScreen().x;
    int y = getLocationOnScreen().y;

    JDialog jd = viewDialog;

    JPanel p = new JPanel(new GridLayout(0,1));
      // These names are the prefixes that action(ActionEvent) uses to tell the two combo boxes
      // apart.
      String[] csala = { "Compute", "View" };
      String[][] sala =
        { { "Desired Values", "Computed Values", "Acutal Values" }
        , { "Module View", "Coupled View", "Machine View" } };
      String[] saca  = { "View Elements", "View HoldOff Times", "View Element Text", "View Detailed Text", "View F/E Events", "Expand On MouseOver" };
      for (int i = 0; i < 2; ++i)
        {
          JComboBox box = new JComboBox(sala[i]);
            box.setName(csala[i]);
            box.setEditable(isLocked && (i == 1));
            box.setEnabled(!isLocked);
            // Unless locked, the selection is sala[i][view[i] - 1], so view[0] and view[1] must be
            // 1 to 3 here.
            box.setSelectedItem((isLocked && (i == 1)) ? "Element View" : sala[i][view[i] - 1]);
            box.addActionListener(new ActionListener() {
                               public void actionPerformed(ActionEvent ev) {
                                 action(ev);
                               }
                             });
          p.add(box);
        }
      // bits runs 1, 2, 4, 8, 16 to test each view[2] flag for the first five boxes; the sixth box
      // shows isMouseOver instead.
      int bits = 1; 
      for (int i = 0; i < saca.length; ++i, bits *= 2)
        {
          JCheckBox box = new JCheckBox(saca[i],(i < 5) ? ((view[2] & bits) > 0) : ((i == 5) ? isMouseOver : isMouseOver));
            // The names "Check0" to "Check5" carry the box index, which action(ActionEvent) parses
            // back into a bit position.
            box.setName("Check" + i);
            box.addActionListener(new ActionListener() {
                               public void actionPerformed(ActionEvent ev) {
                                 action(ev);
                               }
                             });
          p.add(box);
        }
    jd.getContentPane().add(p);
    // Adding the panel's screen origin to the click point opens the dialog where the user clicked.
    jd.setLocation(x + ev.getX(),y + ev.getY());
    jd.pack();
    jd.setVisible(true);

  }

  /**
   * Handles dialog and popup events by the type of their source: combo boxes, check boxes and menu
   * items each have a branch, and any other source is ignored.
   */
  public void action(ActionEvent e) {

    if (e.getSource() instanceof JComboBox) {

      JComboBox box = (JComboBox)e.getSource();

      // One-based to match the VIEW1 and VIEW2 constants; for example, picking "Machine View"
      // (index 2) sets view[1] = 3.
      int key = box.getSelectedIndex() + 1;

      if (box.getName().startsWith("Compute")) {
        action("Compute" + key);
      }
      else
      if (box.getName().startsWith("View")) {
        view[1] = key;
        action("UpdateGraphics");
      }

      // Any combo change closes the settings dialog, so a fresh click is needed to see the current
      // values.
      viewDialog.setVisible(false);
      viewDialog = null;

    }
    else
    if (e.getSource() instanceof JCheckBox) {
    
      JCheckBox box = (JCheckBox)e.getSource();

      boolean isChecked = box.isSelected();

      if (box.getName().startsWith("Check")) {   // handle check boxes

        // Strips the "Check" prefix; "Check3" gives key 3.
        int key = Integer.parseInt(box.getName().substring(5).trim());

        // i is the bit for this box and j is view[2] with that bit cleared; the bit is added back
        // when the box is checked. For key 3 with view[2] = 0x0B: i = 8, j = 0x03, checked gives
        // 0x0B and unchecked gives 0x03. Only the low eight bits of view[2] pass the mask.
        int i = (int)Math.pow(2.0,(double)key);
        int j = (i ^ 0xFF) & view[2];
        
        if (key < 5)         view[2] = (isChecked) ? (i + j) : j;
        else
        if (key == 5)        isMouseOver = isChecked;

        // Every check box change rewrites view[4] from isMouseOver as 1 or 0, which the
        // constructors decode with % 0x10.
        view[4] = (isMouseOver) ? 1 : 0;

        // Key 4 asks the owner for a full "UpdateGraphics"; the other flags are applied by
        // repainting this panel alone.
        if (key == 4)        action("UpdateGraphics");
        else                 repaint();

      }

    }
    else
    if (e.getSource() instanceof JMenuItem) {

      // Menu item names encode action * 0x10000 + module index (see clicked); for example, 65539
      // means action 1, show diagnostics, on module 3.
      int k = Integer.parseInt(((JMenuItem)e.getSource()).getName().trim());

      Drawn g     = drawn.get(k % 0x10000);
      Point ulhc  = g.getLocationOnScreen();
      int[] entry = mapping.get(k % 0x10000);

      switch (k / 0x10000)
        { case 0: // expand/compress
                  {
                    g.setExpanded(!g.isExpanded);
                  }
                  break;
          case 1: // show diagnostics
                  {
                    // Keeps the diagnostics dialog's left edge at least 50 pixels into the screen.
                    showDiagnostics(Math.max(ulhc.x,50),ulhc.y,entry[0] + 1,entry[1] + 1);
                  }
                  break;
          default:
        }

    }

  }

// diagnostics
  private JDialog diagnosticsDialog = null;

  private void closeDiagnostics() { closeDiagnostics(diagnosticsDialog); }

  public static void closeDiagnostics(JDialog diagnosticsDialog) {

    if (diagnosticsDialog != null) {
      diagnosticsDialog.setVisible(false);
      diagnosticsDialog = null;
    }

  }

  /**
   * Closes any earlier diagnostics dialog, then builds a new one owned by the JFrame that
   * ComputeThread.getContainer finds from this panel's parent, and fills it through the static
   * overload.
   */
  private void showDiagnostics(int x,int y,int module,int element) {

    closeDiagnostics();

    diagnosticsDialog = new JDialog((JFrame)ComputeThread.getContainer(0,getParent()));

    showDiagnostics(timeline,compute,diagnosticsDialog,x,y,module,element);

  }

  /**
   * Shows a table of placement diagnostics and scrolls to the first row for the given module and
   * element. Nothing appears when module is larger than the number of desired modules or when no
   * rows come back.
   */
  public static void showDiagnostics(final TimelineDisplay timeline,final ComputeThread compute
                                    ,JDialog diagnosticsDialog,int x,int y,int module,int element) {

    String[][] diagnostics = (module <= timeline.getDesiredModule().size())
                           ? compute.getDiagnostics(module,element) : null; 

    Font font = new Font("SansSerif",Font.BOLD,10);

    if (diagnostics != null && diagnostics.length != 0) {

      String[][] data = new String[diagnostics.length][4];

      // A negative number in the first row's first column marks that some modules were time
      // shifted; it sets the title, and its sign is stripped before display.
      boolean inError = (Integer.parseInt(diagnostics[0][0].trim()) < 0);

      int highlight = 0;
      boolean found = false;

      diagnostics[0][0] = "" + Math.abs(Integer.parseInt(diagnostics[0][0].trim()));

      // Each source row needs at least five columns, and its first two must parse as integers;
      // column 1 is dropped, so data keeps columns 0, 2, 3 and 4 under the four headings.
      for (int i = 0; i < data.length; ++i)
        {
          boolean isElement = (module == Integer.parseInt(diagnostics[i][0].trim())) && (element == Integer.parseInt(diagnostics[i][1].trim()));
          // highlight keeps the first matching row, because found stays true after that.
          highlight = (isElement && !found) ? i : highlight;
          found = found || isElement;
          for (int j = 0; j < 4; ++j) data[i][j] = (j == 0) ? diagnostics[i][j] : diagnostics[i][j + 1];
        }

      final JDialog jd = diagnosticsDialog;

      String[] heads = { "Module", "Desired", "Computed", "Placement Diagnostics" };
      int[]    width = { 50, 50, 60, 340 };

      JTable table = new JTable(data,heads);

      final JScrollPane pane = new JScrollPane(table);
                        table.setFont(font);
      for (int i = 0; i < width.length; ++i) table.getColumnModel().getColumn(i).setPreferredWidth(width[i]);

      jd.getContentPane().add(pane);
      jd.pack();
      jd.setTitle((inError) ? "Placement Diagnostics : Some Modules Time Shifted"
                          : "Placement Diagnostics : All Specifications Met"
                 );
      // Height grows by 20 pixels per row plus 30, capped at 200; 4 rows give 110, and 9 or more
      // rows give 200.
      jd.setSize(500,Math.min(20 * diagnostics.length + 30,200));
      jd.setLocation(x,y);
      jd.setVisible(true);

      // Assumes about 15 pixels per table row to bring the highlighted row into view.
      table.scrollRectToVisible(new Rectangle(1,15 * highlight,300,200));

    }

  }

// handle events
  private boolean isPanelDragged = false;
  /**
   * Previous pointer position and per-axis event counters, which panelDragged uses to slow down
   * zoom changes.
   */
  private int     lastX         = 0;
  private int     lastY         = 0;
  private int     xInc          = 0;
  private int     yInc          = 0;

  /**
   * Dragging on the background zooms: moving right or down raises scaling[0] or scaling[1] by one,
   * and left or up lowers it. Each counter lets a change through only on every fourth drag event:
   * xInc reads 0, 1 and 2 with no change, then the event that sees 3 changes the zoom and resets
   * the counter to 0.
   */
  public void panelDragged(MouseEvent ev) {

    // Ignored while a child is being moved or resized, so the two drag gestures never mix.
    if (isDragged || isResized) return;

    int zx = scaling[0];
    int zy = scaling[1];

    int cx = ev.getX();
    int cy = ev.getY();

    int[] dxdy = { cx - lastX, cy - lastY };

    boolean isChangedX = (xInc++ > 2);
    boolean isChangedY = (yInc++ > 2);

    if      (dxdy[0] > 0) zx += ((isChangedX) ? 1 : 0);
    else
    if      (dxdy[0] < 0) zx -= ((isChangedX) ? 1 : 0);

    if      (dxdy[1] > 0) zy += ((isChangedY) ? 1 : 0);
    else
    if      (dxdy[1] < 0) zy -= ((isChangedY) ? 1 : 0);

    // On a changing event the zoom cannot fall below 1; a zoom of 1 dragged left stays 1.
    zx = Math.max(zx,(isChangedX ? 1 : 0));
    zy = Math.max(zy,(isChangedY ? 1 : 0));

    lastX =  cx;
    lastY =  cy;
    xInc  = (isChangedX) ? 0 : xInc;
    yInc  = (isChangedY) ? 0 : yInc;

    scaling[0] = zx;
    scaling[1] = zy;

    // Marks the gesture so that panelReleased sends a single "UpdateGraphics" at the end; during
    // the drag only "ScaleGraphics" is sent.
    isPanelDragged = true;

    repaint();
    action("ScaleGraphics");

  }

  /**
   * Ends a background zoom drag. It does nothing if no such drag happened or if a child gesture is
   * in progress.
   */
  public void panelReleased(MouseEvent ev) {

    if (!isPanelDragged || isDragged || isResized) return;
  
    isPanelDragged = false;

    action("UpdateGraphics");

  }


// handle proxied lambdas here
  public void action(String key) {
    // Wraps the key as the source of an ActionEvent with id 0 and an empty command, so receivers
    // test getSource() as a String, as Drawn.action does.
    action.actionPerformed(new ActionEvent(key,0,""));
  }

// handle drawn objects here
  private transient int     dragged    = -1;

  /**
   * isDragging is set by any drag on a child; pressed() chooses isDragged or isResized once per
   * press, and clicked() or released() clears them.
   */
  private transient boolean isDragging = false;
  private transient boolean isDragged  = false;
  private transient boolean isResized  = false;

// popup menu on mouse click
  public void clicked(MouseEvent ev) {

        // A click ends any pending move or resize. For module children it then pops up "Expand
        // Module" or "Compress Module" and "Show Diagnostics".
        isDragging = false;
        isDragged  = false;
        isResized  = false;

        Drawn g = (Drawn)ev.getSource();

        String key = g.getName();

            if (key.startsWith("Module")) {

              JPopupMenu menu = new JPopupMenu();

              String[] actions =
                { (g.isExpanded) ? "Compress Module" : "Expand Module", "Show Diagnostics"
                };

              // Takes the module index from the name after "Module"; "Module7" gives 7.
              int k = Integer.parseInt(key.substring(6).trim());

              for (int i = 0; i < actions.length; ++i)
                {
                  JMenuItem item = new JMenuItem(actions[i]);
                    // The name is action index * 0x10000 + module index, decoded in
                    // action(ActionEvent); "Show Diagnostics" on module 7 is named 65543.
                    item.setName("" + (0x10000 * i + k));
                    item.addActionListener(
                      new ActionListener() {
                        public void actionPerformed(ActionEvent ev) {
                          action(ev);
                        }
                      }
                    );
                  menu.add(item);
                }

              menu.show(g,ev.getX(),ev.getY());

            }

  }

// keep track of drag's
  public void entered(MouseEvent ev) {

        // Entering a module or element records its index as the drag target unless a move or
        // resize is in progress and, with mouse-over on, expands it; only modules also get the
        // entered highlight.
        Drawn g = (Drawn)ev.getSource();

        String key = g.getName();

        if      (key.startsWith("Module")) {
          int i = Integer.parseInt(key.substring(6));
          dragged = (!isDragged && !isResized) ? i : dragged;
          if (isMouseOver) g.setExpanded(true);
          g.setEntered(true);
        }
        else
        if (key.startsWith("Element")) {
          int i = Integer.parseInt(key.substring(7));
          dragged = (!isDragged && !isResized) ? i : dragged;
          if (isMouseOver) g.setExpanded(true);
        }

  }

  public void exited(MouseEvent ev) {

        Drawn g = (Drawn)ev.getSource();
        String key = g.getName();

            if      (key.startsWith("Module")) {
            }
            else
            if      (key.startsWith("Element")) {
            }

  }

  public void pressed(MouseEvent ev) {

        Drawn g = (Drawn)ev.getSource();

        String key = g.getName();

        // The press point is relative to the child and is compared with the child's own size from
        // getDim.
        int x = ev.getX();
        int y = ev.getY();

            if      (key.startsWith("Module")) {

              // Only the first press of a gesture chooses; a move or resize already in progress is
              // kept.
              if (!isDragged && !isResized && g != null) {
                Dimension dim = g.getDim();
                int w = dim.width;
                int h = dim.height;
                // k and l are 20% of the width and height, at least 5 pixels. A press within k of
                // the right edge or l of the bottom starts a resize; anywhere else starts a move.
                // For a 100 x 14 module, k = 20 and l = 5, so a press at x = 85 resizes and a
                // press at (40, 5) moves.
                int k = (int)Math.max(0.2 * ((float)w),5.0); 
                int l = (int)Math.max(0.2 * ((float)h),5.0);
                 if ((w - x) >= k && (h - y) >= l) isDragged = true;
                 else                              isResized = true;
              }

            }
            else
            if      (key.startsWith("Element")) {

              if (!isDragged && !isResized && g != null) {
                Dimension dim = g.getDim();
                int w = dim.width;
                int h = dim.height;
                int k = (int)Math.max(0.2 * ((float)w),5.0); 
                int l = (int)Math.max(0.2 * ((float)h),5.0);
                 if ((w - x) >= k && (h - y) >= l) isDragged = true;
                 else                              isResized = true;
              }

            }

  }

  public void dragged(MouseEvent ev) {

    Drawn g = (Drawn)ev.getSource();
    String key = g.getName();

    // Set before the view check so that released can tell a drag from a plain click even when
    // nothing is drawn.
    isDragging = true;

    // Dragging children is only shown in the desired-values view (view[0] == 1).
    if (view[0] != 1) return;
    
    if      (key.startsWith("Module")) {

      if (drawn != null) {
 
        int[] xy = g.getXY();
        Point ulhc = new Point(xy[0],xy[1]);

        if      (isDragged) {
          // The child-relative x plus the child's grid pixel x gives the panel x for the outline
          // that draw(..., false, k) paints with the panel's Graphics.
          int k = ev.getX() + ulhc.x;
          g.draw(getGraphics(),false,k);
        }
        else
        if      (isResized) {
        }

        repaint();

      }

    }
    else
    if      (key.startsWith("Element")) {

      if (drawn != null) {
 
        int[] xy = g.getXY();
        Point ulhc = new Point(xy[0],xy[1]);

        if      (isDragged) {
          int k = ev.getX() + ulhc.x;
          g.draw(getGraphics(),false,k);
        }
        else
        if      (isResized) {
        }

        repaint();

      }

    }

  }

  public void released(MouseEvent ev) {

    Drawn g = (Drawn)ev.getSource();

    String key = g.getName();

    // A move commits only in the desired view after a real child drag with a chosen gesture and no
    // background zoom drag; otherwise all four flags reset and nothing moves.
    if (view[0] != 1 || isPanelDragged || !isDragging || (!isDragged && !isResized)) { isPanelDragged = false; isResized = false; isDragged = false; isDragging = false; return; }

    if      (key.startsWith("Module")) {

      if (drawn != null) {
 
        int[] xy = g.getXY();
        Point ulhc = new Point(xy[0],xy[1]);

        // The drop point in panel pixels; setXY snaps it to a tick and moves the component.
        if      (isDragged) g.setXY(ev.getX() + ulhc.x,ev.getY() + ulhc.y);
        else
        if      (isResized) { }

        isDragged = false;
        isResized = false;

        repaint();

      }

    }
    else
    if      (key.startsWith("Element")) {

      if (drawn != null) {
 
        int[] xy = g.getXY();
        Point ulhc = new Point(xy[0],xy[1]);

        if      (isDragged) g.setXY(ev.getX() + ulhc.x,ev.getY() + ulhc.y);
        else
        if      (isResized) { }

        isDragged = false;
        isResized = false;

        repaint();

      }

    }

      // Clears the gesture state so that the next press starts fresh.
      isPanelDragged = false;
      isResized = false;
      isDragged = false;
      isDragging = false;

  }

// stuff to diddle with Graphics
  public void paintComponent(Graphics gx) { super.paintComponent(gx); drawGrid(gx); }

  /**
   * Draws vertical gray lines one tick step apart across the logical width. At zoom 2 the step is
   * 6 pixels and the first line is at x = 6, so a width of 300 gives 50 lines.
   */
  public void drawGrid(Graphics gx) {

    Rectangle r = gx.getClipBounds();

    Graphics2D g2 = (Graphics2D)gx;

    Dimension dimension = getDimension();

    int z = scaling[0];

    int w = dimension.width;
    int h = dimension.height;

    int dx = z * X_PIXELS_PER_TICK;
    int dy = z * X_PIXELS_PER_TICK;

    int dj = (w / dx);
    int di = 0;

    g2.setColor(Color.gray);

    for (int j = 0; j < dj; ++j)
      {
        int x =                               (r.x * di) + dy + (j * dx);
        int y = Y_GRID_OFFSET_PIXELS        + (r.y * di);
        g2.drawLine(x,y,x,y + h);
      }

  }

  /**
   * Drawing gates: isShown[0] for filled holdoff blocks, isShown[1] for block outlines and
   * tick-based borders, isShown[2] for event arrows. All start false, so nothing of these kinds
   * shows until the owner sets them.
   */
  public boolean[] isShown = new boolean[3];

// graphics displays come in different flavors 
  public void drawModule(Graphics gx,int j,double time,double duration,double[] ticks,double[] elements) {

    // Module view: a holdoff block on row j + 1 for the module's duration, then, for each
    // six-value element, value 5 arrows spaced value 4 apart in time, each shifted by that
    // element's tick offset.
    int z = scaling[0];
    int v = scaling[1];

    // RuleEngine.times15hz gives the tick counts used for every x position until mapTickToPixel.
    int w = RuleEngine.times15hz(time);
    int dw = RuleEngine.times15hz(duration);

    Vector<Integer> vector = new Vector<Integer>();

    drawBlock(gx,w,j + 1,dw,j + 1,z,v);

    for (int i = 0; i < (elements.length/6); ++i)
      {
        double hFreq = elements[(6 * i) + 4];
        int numberCycles = (int)elements[(6 * i) + 5];
        for (int k = 0, cycle; k < numberCycles; ++k)
          {
            cycle = RuleEngine.times15hz(time + (k * hFreq)) + (int)ticks[i];

            // An arrow on a tick that an earlier arrow in this module already used is drawn white,
            // so overlaps stand out.
            boolean isShared = vector.contains(new Integer(cycle));
                    vector.add(new Integer(cycle));

            drawUpArrow(gx,cycle,j + 1,z,v,(isShared) ? Color.white : Color.black);
          }
      }

  }

  /**
   * Here elements are plain time offsets: one arrow at start plus each offset, over a single block
   * for the duration.
   */
  public void drawGeneratedEvents(Graphics gx,int j,double time,double duration,double[] elements) {

    int z = scaling[0];
    int v = scaling[1];

    int w = RuleEngine.times15hz(time);
    int dw = RuleEngine.times15hz(duration);

    drawBlock(gx,w,j + 1,dw,j + 1,z,v);

    for (int i = 0; i < elements.length; ++i)
      {
        double hFreq = elements[i];
        drawUpArrow(gx,RuleEngine.times15hz(time + hFreq),j + 1,z,v,Color.black);
      }

  }

  /**
   * elements holds start and end offset pairs, and each pair becomes a block; start 1.0 with the
   * pair (0.2, 0.5) spans times15hz(1.2) to times15hz(1.5). An odd trailing value is ignored.
   */
  public void drawGeneratedBeam(Graphics gx,int j,double start,double duration,double[] elements) {

    int z = scaling[0];
    int v = scaling[1];

    int i, w, dw;

    for (i = 0; i < (elements.length/2); ++i)
      {
        double currentStart = start + elements[(2 * i) + 0];
        double currentEnd = start + elements[(2 * i) + 1];
        w = RuleEngine.times15hz(currentStart);
        dw = RuleEngine.times15hz(currentEnd) - w;
        drawBlock(gx,w,j + 1,dw,j + 1,z,v);
      }

  }

  /**
   * Coupled view: rows are positions within elmods. Each element's value 0 (its type) is remapped
   * to its row before drawing, and a border then encloses the module's rows.
   */
  public void drawCoupled(Graphics gx,int[] elmods,int[] modelms,int j,int place,int coupler,double time,double duration,double[] ticks,double[] elements) {

    int z = scaling[0];
    int v = scaling[1];

    int w = RuleEngine.times15hz(time);
    int dw = RuleEngine.times15hz(duration);

    // modelms must be non-empty; first and last are the rows of its lowest and highest entries.
    int first = mapIndices(modelms[0],elmods);
    int last  = mapIndices(modelms[modelms.length - 1],elmods);

    for (int i = 0; i < (elements.length/6); ++i)
      {
        double[] rule = new double[6];
        for (int k = 0; k < 6; ++k) rule[k] = elements[(6 * i) + k];
        rule[0] = mapIndices((int)rule[0],elmods);
        drawElement(gx,place,time,ticks[i],rule);
      }

      // With coupler > 0, an extra block sits on row elmods.length + 1, colored by the coupler
      // index.
      if (coupler > 0)  drawBlock(gx,w,elmods.length + 1,dw,coupler,z,v);
      // Border height in rows: a coupled module runs from first down to the extra row (elmods
      // length 4 and first 1 give 4 rows); an uncoupled one covers first to last.
      drawBorder(gx,w,first + 1,dw,((coupler > 0) ? (elmods.length - first + 1) : (last - first + 1)),getColor(coupler),z,v);

  }

  /**
   * Outline form used while dragging: w is already a pixel x, only the row goes through
   * mapTickToPixel, and isShown is not checked.
   */
  public void drawBorder(Graphics gx,int w,int j,double duration,int modLength,Color color) {

    Graphics2D g2 = (Graphics2D)gx;

    int dw = RuleEngine.times15hz(duration);

    int[] xy = mapTickToPixel(0,j + 1,scaling[0],scaling[1]);
    int dx = (scaling[0] * X_PIXELS_PER_TICK) * dw;
    int dy = scaling[1] * (ARROW_HEAD_HEIGHT_PIXELS + ARROW_TAIL_HEIGHT_PIXELS + ARROW_HEAD_SEPARATION_PIXELS);
    xy[1] -= dy;

    // The height covers modLength blocks plus the gaps between them; at vertical zoom 1 with 3
    // rows that is 10 * 3 + 2 * 4 = 38 pixels.
    int dymod = dy * modLength + ((modLength - 1) * scaling[1]  * Y_SEPARATION_PIXELS);

    Color originalColor = g2.getColor();

    boolean isValid = (dx > 0 && dy > 0 && dw > 0);

    g2.setColor(color);
    if (isValid) g2.draw3DRect(w,xy[1],dx,dymod,true);

    g2.setColor(originalColor);

  }

  /**
   * Machine view: each element is drawn on its own type row, then the holdoff block goes on row
   * 12, after all event types, with color index 12, which wraps to cyan.
   */
  public void drawMachine(Graphics gx,int j,int place,double time,double duration,double[] ticks,double[] elements) {

    int z = scaling[0];
    int v = scaling[1];

    int w = RuleEngine.times15hz(time);
    int dw = RuleEngine.times15hz(duration);

    for (int i = 0; i < (elements.length/6); ++i)
      {
        double[] rule = new double[6];
        for (int k = 0; k < 6; ++k) rule[k] = elements[(6 * i) + k];
        drawElement(gx,place,time,ticks[i],rule);
      }

      drawBlock(gx,w,EVENT_TYPES.length + 1,dw,EVENT_TYPES.length + 1,z,v);

  }

  /**
   * Draws one six-value element: value 0 is the row, 1 the event code shown in hex, 2 is fe, 3 the
   * label number, 4 the period and 5 the repeat count.
   */
  public void drawElement(Graphics gx,int place,double time,double offset,double[] rule) {

    int z = scaling[0];
    int v = scaling[1];

    int ix = (int)rule[0];
    int ev = (int)rule[1];
    int fe = (int)rule[2];
    int at = (int)rule[3];
    double freq = rule[4];
    // The period in ticks at 15 per unit (0.4 gives 6), which getFittableFont uses as the width of
    // the text box.
    int fr = (int)(15.0 * freq);
    int el = (int)rule[5];

    String text = new String(Integer.toHexString(ev) + " : " + at).toUpperCase();
    String textExtended = text + " [ x" + el + " ]";
    String textFreq     = text + " [ " + dsp15hz(freq,2) + " ]";

    boolean isDetailed = ((view[2] & VIEW3_IS_TEXT_DETAIL) > 0);

    // With detail on, fe up to 2 shows "[ xN ]" only when the count is above 1, and larger fe
    // shows the period; for example, event 0x1A, label 3, count 4 gives "1A : 3 [ x4 ]".
    String texting = (isDetailed) ? ((fe <= 2) ? ((el <= 1) ? text : textExtended) : textFreq) : text;

    int w = RuleEngine.times15hz(time);
    int dw = RuleEngine.times15hz((double)el * freq);

    int woffset = (int)offset;

    w += woffset;

    // fe above 2 gets a block spanning count times period, colored by place + ix + 1.
    if (fe > 2) drawBlock(gx,w,ix + 1,dw,place + ix + 1,z,v);

    // Repeats are drawn on consecutive ticks w, w + 1, and so on, and the label goes after the
    // last one.
    for (int i = 0; i < el; ++i)
      drawUpArrow(gx,w + i,ix + 1,z,v,Color.black);      

    // In coupled and machine views, elements with fe of 2 or less get no label.
    boolean isExpandedText = (fe <= 2) && (view[1] == VIEW2_IS_COUPLED || view[1] == VIEW2_IS_MACHINE);

    if (!isExpandedText)
      drawElementText(gx,texting,w + el - 1,ix + 1,fr);

  }

  /**
   * A nine-point arrow with its base on row j's baseline at tick w: tail length 6 * v and head
   * height 2 * v. At z = 1 the tail half-width z * 1 / 2 is 0, so a line up from the baseline
   * draws the tail.
   */
  public void drawUpArrow(Graphics gx,int w,int j,int z,int v,Color color) {

    Graphics2D g2 = (Graphics2D)gx;

    int[] xy = mapTickToPixel(w,j,z,v);
    final int u = xy[0];
    final int l = xy[1];
    final int arrowHeadWidth    = z * ARROW_HEAD_WIDTH_PIXELS / 2;
    final int arrowHeadHeight   = v * ARROW_HEAD_HEIGHT_PIXELS;
    final int arrowTailHeight   = z * ARROW_TAIL_WIDTH_PIXELS / 2;
    final int arrowTailWidth    = v * ARROW_TAIL_HEIGHT_PIXELS;
    int[] x =
      { u
      , u - arrowTailHeight
      , u - arrowTailHeight
      , u - arrowTailHeight - arrowHeadWidth
      , u
      , u + arrowTailHeight + arrowHeadWidth
      , u + arrowTailHeight
      , u + arrowTailHeight
      , u
      };
    int[] y =
      { l
      , l
      , l - arrowTailWidth
      , l - arrowTailWidth
      , l - arrowTailWidth - arrowHeadHeight
      , l - arrowTailWidth
      , l - arrowTailWidth
      , l
      , l
      };

    Color originalColor = g2.getColor();

    g2.setColor(color);
    // Needs both isShown[2] and the VIEW3_IS_ELEMENT bit.
    if (isShown[2] && (view[2] & VIEW3_IS_ELEMENT) > 0) g2.fillPolygon(x,y,9);
    if (isShown[2] && (view[2] & VIEW3_IS_ELEMENT) > 0 && arrowTailHeight < 1) g2.drawLine(u,l,u,l - arrowTailWidth);
    g2.setColor(originalColor);

  }

  public Color getColor(int index) {

    Color[] colors =
      { Color.white
      , Color.yellow
      , Color.green
      , Color.cyan
      , Color.red
      , Color.lightGray
      , Color.pink
      , Color.orange
      , Color.magenta
      };

    // Indices wrap modulo 9; 10 gives yellow.
    return colors[index % colors.length];

  }

  public void drawBlock(Graphics gx,int w,int j,int du,int colorIndex,int z,int v) {
    drawBlock(gx,w,j,du,getColor(colorIndex),z,v);
  }

  /**
   * A block of du ticks on row j, from the baseline minus 10 * v down to the baseline; at zoom (2,
   * 1) with du = 5 it is 30 by 10 pixels. Fill needs isShown[0] and outline needs isShown[1]; both
   * need the HOLDOFF bit, and a duration of zero or less draws nothing.
   */
  public void drawBlock(Graphics gx,int w,int j,int du,Color color,int z,int v) {

    Graphics2D g2 = (Graphics2D)gx;

    int[] xy = mapTickToPixel(w,j,z,v);
    int dx = (z * X_PIXELS_PER_TICK) * du;
    int dy = v * (ARROW_HEAD_HEIGHT_PIXELS + ARROW_TAIL_HEIGHT_PIXELS + ARROW_HEAD_SEPARATION_PIXELS);
    xy[1] -= dy;

    Color originalColor = g2.getColor();

    boolean isValid = (dx > 0 && dy > 0 && du > 0);

    g2.setColor(color);
    if (isValid && isShown[0] && (view[2] & VIEW3_IS_HOLDOFF) > 0) g2.fill3DRect(xy[0],xy[1],dx + 1,dy + 1,true);

    g2.setColor(Color.black);
    if (isValid && isShown[1] && (view[2] & VIEW3_IS_HOLDOFF) > 0) g2.draw3DRect(xy[0],xy[1],dx,dy,true);

    g2.setColor(originalColor);

  }

  /**
   * Tick-based border around modLength rows starting at row j, drawn only when isShown[1]; the
   * second rectangle uses the same corner with each coordinate clamped to be non-negative.
   */
  public void drawBorder(Graphics gx,int w,int j,int du,int modLength,Color color,int z,int v) {

    Graphics2D g2 = (Graphics2D)gx;

    int[] xy = mapTickToPixel(w,j,z,v);
    int dx = (z * X_PIXELS_PER_TICK) * du;
    int dy = v * (ARROW_HEAD_HEIGHT_PIXELS + ARROW_TAIL_HEIGHT_PIXELS + ARROW_HEAD_SEPARATION_PIXELS);
    xy[1] -= dy;

    int dw = 0;
    int xy0 = Math.max(xy[0] - dw,0);
    int xy1 = Math.max(xy[1] - dw,0);
    int  dymod = dy * modLength + ((modLength - 1) * v * Y_SEPARATION_PIXELS);

    Color originalColor = g2.getColor();

    boolean isValid = (dx > 0 && dy > 0 && du > 0);

    g2.setColor(color);
    if (isValid && isShown[1]) g2.draw3DRect(xy[0],xy[1],dx,dymod,true);
    if (isValid && isShown[1]) g2.draw3DRect(xy0,xy1,dx + 2 * dw,dymod + 2 * dw,true);

    g2.setColor(originalColor);

  }

  /**
   * Chooses the timeline or module formula according to which constructor built the panel.
   */
  public int getNrows() {
    return (timeline != null) ? getNrows(timeline,view)
                              : getNrows(module,view);
  }

  /**
   * Module view gives one row per module in the selected set; coupled view gives one per used
   * event type plus one; machine view gives 11 + 1. Other views give 0.
   */
  public int getNrows(TimelineDisplay timeline,int[] view) {
    return (view[1] == VIEW2_IS_MODULE)  ? getModules(timeline,view).size()
         : (view[1] == VIEW2_IS_COUPLED) ? getTypeIndices(timeline).length + 1
         : (view[1] == VIEW2_IS_MACHINE) ? EVENT_TYPES.length + 1
         : 0;
  }

  /**
   * A module panel has rows only in element view, 12 of them.
   */
  public int getNrows(ModuleDisplay module,int[] view) {
    
    return (view[1] == VIEW2_IS_ELEMENT) ? EVENT_TYPES.length + 1
         : 0;
  }

  public int getWidthTicks() {
    return (timeline != null) ? getWidthTicks(timeline,view)
                              : getWidthTicks(module,view);
  }

  /**
   * Width in ticks is the value of rule 257 in the rule set that view[0] selects.
   */
  public int getWidthTicks(TimelineDisplay timeline,int[] view) {

    return RuleEngine.times15hz(RuleEngine.toDbl(RuleEngine.getRule(257,getRules(timeline,view)).getValue()));

  }

  /**
   * Uses the ramp lengths from compute when one was supplied.
   */
  public int getWidthTicks(ModuleDisplay module,int[] view) {

    return RuleEngine.times15hz((compute == null) ? RuleEngine.getModuleWidth(module)
                                                  : RuleEngine.getModuleWidth(module,compute.getRampLengths())
                    );

  }

  public Dimension getDimension() {
      return getDimension(getNrows(),getWidthTicks(),width,height);
  }

  /**
   * Width is 2 margin ticks plus the ticks and height is 14 * zy per row, each at least the given
   * minimum; zoom (2, 1), 100 ticks and 12 rows give 2 * (6 + 300) = 612 by 168.
   */
  public Dimension getDimension(int rows,int width,int x0,int y0) {

    int zx = scaling[0];
    int zy = scaling[1];

    int w = Math.max(x0,zx * (2 * X_PIXELS_PER_TICK + X_PIXELS_PER_TICK * width));
    int h = Math.max(y0,zy * Y_PIXELS_PER_TICK
                           * (ARROW_HEAD_HEIGHT_PIXELS + ARROW_TAIL_HEIGHT_PIXELS + ARROW_HEAD_SEPARATION_PIXELS + Y_SEPARATION_PIXELS)
                           * rows);

    return new Dimension(w,h);
  }

  public void drawElementText(Graphics gx,String text,int x,int y,int freq) {

    int zx = scaling[0];
    int zy = scaling[1];

    int[] xy = mapTickToPixel(x,y,zx,zy);

    // The label starts 2 * zx pixels right of the tick, on the row baseline, and is drawn if
    // either text bit is set.
    int u = xy[0] + (zx * 2);
    int l = xy[1];

      boolean isValid = ((zx > 0 && zy > 0));

    if (isValid && (view[2] & (VIEW3_IS_TEXT | VIEW3_IS_TEXT_DETAIL)) > 0) {
      fitString(gx,u,l,text,freq);
    }

  }

  /**
   * Starts from a 64-point copy of the current font and shrinks it to fit the box from
   * getFittableFont; the original font and color are restored afterwards, so later drawing is
   * unaffected.
   */
  public void fitString(Graphics gx,int x,int y,String text,int freq) {

    Graphics2D g2 = (Graphics2D)gx;

    Font originalFont = g2.getFont();

    String name  = originalFont.getName();
    int    style = originalFont.getStyle();

    g2.setFont(new Font(name,style,64));
    Font font = getFittableFont(gx,text,freq);

    Color originalColor = g2.getColor();

    g2.setColor(Color.black);
      g2.setFont(font);
      g2.drawString(text,x,y);
    g2.setColor(originalColor);
 
    g2.setFont(originalFont);

  }

  public Font getFittableFont(Graphics gx,String text,int freq) {

    Graphics2D g2 = (Graphics2D)gx;

    int zx = scaling[0];
    int zy = scaling[1];

    // The box comes from freq ticks: the pixel x of that tick minus one step, and the baseline of
    // row 1, each cut to 85%. At zoom (1, 1) with freq 6: x = 21 - 3 = 18, giving 15 wide, and y =
    // 14, giving 11 high.
    int[] xy = mapTickToPixel(freq,1,zx,zy);
    int u = xy[0] - (zx * X_PIXELS_PER_TICK);
    int l = xy[1] - (zy * Y_GRID_OFFSET_PIXELS);
    int[] dxdy = 
    { 85 * u / 100,
      85 * l / 100
    };
    return getFittableFont(text,gx.getFont(),dxdy[0],dxdy[1]);

  }

  /**
   * Steps down one point at a time until both height and width are strictly smaller than the box,
   * stopping at size 1 even if the text still does not fit; a box of zero or less always ends at
   * 1.
   */
  public Font getFittableFont(String text,Font font,int u,int l) {

    FontMetrics metrics = getFontMetrics(font);

    boolean isValid = ((metrics.getHeight() < l) && (metrics.stringWidth(text) < u));

    String name = font.getName();
    int   style = font.getStyle();
    int    size = font.getSize();

    while (!isValid && size > 1)
      {
        --size;
        font = new Font(name,style,size);
        metrics = getFontMetrics(font);
        isValid = ((metrics.getHeight() < l) && (metrics.stringWidth(text) < u));
      }

    return font;

  }

  /**
   * x is one margin step plus x0 steps of 3 * zx, and y is 14 * zy per row, so row 0's baseline is
   * at the top edge. Tick 5, row 2 at zoom (2, 1) gives (36, 28).
   */
  public static int[] mapTickToPixel(int x0,int y0,int zx,int zy) {

    int dx = zx * X_PIXELS_PER_TICK;
    int dy = zy * Y_PIXELS_PER_TICK
           * (ARROW_HEAD_HEIGHT_PIXELS + ARROW_TAIL_HEIGHT_PIXELS + ARROW_HEAD_SEPARATION_PIXELS + Y_SEPARATION_PIXELS);

    int[] a = { dx + (zx * X_PIXELS_PER_TICK) * x0, dy * y0 };

    return a;

  }

  /**
   * The inverse of mapTickToPixel by integer division, which rounds toward zero: (36, 28) at zoom
   * (2, 1) gives tick 5, row 2. Pixels inside the margin give tick 0, and zx and zy must be
   * nonzero.
   */
  public static int[] mapPixelToTick(int x0,int y0,int zx,int zy) {

    int dx = zx * X_PIXELS_PER_TICK;
    int dy = zy * Y_GRID_OFFSET_PIXELS;

    int x = (x0 - dx) / (zx * X_PIXELS_PER_TICK);
    int y = (y0 - dy) / (zy * Y_PIXELS_PER_TICK
                        * (ARROW_HEAD_HEIGHT_PIXELS + ARROW_TAIL_HEIGHT_PIXELS + ARROW_HEAD_SEPARATION_PIXELS + Y_SEPARATION_PIXELS));

    int[] a = { x, y };

    return a;

  }

// various fine points
  public static Vector<Object> getRules(TimelineDisplay timeline,int[] scope) {
    // Chooses the rule set by view[0]; any value other than 1 or 2 gives the actual rules.
    return (scope[0] == VIEW1_IS_DESIRED)  ? timeline.getDesiredRule()
         : (scope[0] == VIEW1_IS_COMPUTED) ? timeline.getComputedRule()
         : timeline.getActualRule();
  }

  public static Vector<Object> getModules(TimelineDisplay timeline,int[] scope) {
    return (scope[0] == VIEW1_IS_DESIRED)  ? timeline.getDesiredModule()
         : (scope[0] == VIEW1_IS_COMPUTED) ? timeline.getComputedModule()
         : timeline.getActualModule();
  }

  /**
   * Formats the converted time and cuts it to a length set by the input's size: 2, 3, 4 or 6
   * characters for under 10, under 100, under 1000 and above, plus delta. A converted text
   * "3.4666" for a time under 10, with delta 2, keeps "3.46".
   */
  public static String disp1ay5hz(double time,int delta) {

    int size = (time < 10.0)   ? 2
             : (time < 100.0)  ? 3
             : (time < 1000.0) ? 4
             : 6;
       size += delta;

    String text = "" + RuleEngine.convertTo15hz(time);

    return text.substring(0,Math.min(size,text.length()));

  }

  /**
   * Collects the event types used by the desired modules, recursing into inner timelines, and
   * returns them in ascending order without duplicates; types 4, 1 and 4 give {1, 4}.
   */
  public static int[] getTypeIndices(TimelineDisplay timeline) {

    boolean[] used = new boolean[EVENT_TYPES.length];

    int size = 0;

    for (int i = 0; i < timeline.getDesiredModule().size(); ++i)
      {
        boolean isInner = RuleEngine.isInner(timeline.getDesiredModule(),i);
        // Inner entries are read as TimelineDisplay and recursed into; all others are read as
        // ModuleDisplay.
        ModuleDisplay md = (isInner) ? null : (ModuleDisplay)timeline.getDesiredModule().get(i);
        for (int j = 0; !isInner && j < md.getElement().size(); ++j)
          {
            int type = md.getElement().get(j).getEvent().getType();
            used[type] = true;
          }
        if (isInner)
          {
            int[] typeIndices = getTypeIndices((TimelineDisplay)timeline.getDesiredModule().get(i));
            for (int k = 0; k < typeIndices.length; ++k) used[typeIndices[k]] = true;
          }

      }

    for (int i = 0; i < used.length; ++i) size += ((used[i]) ? 1 : 0);

    int[] typeIndices = new int[size];
    int j = 0;

    for (int i = 0; i < used.length; ++i) if (used[i]) typeIndices[j++] = i;

    return typeIndices;

  }

  /**
   * The same ascending, duplicate-free type list for the elements of a single module.
   */
  public static int[] getTypeIndices(ModuleDisplay module) {

    boolean[] used = new boolean[EVENT_TYPES.length];

    int size = 0;

    for (int i = 0; i < module.getElement().size(); ++i)
        {
          int type = module.getElement().get(i).getEvent().getType();
          used[type] = true;
        }

    for (int i = 0; i < used.length; ++i) size += ((used[i]) ? 1 : 0);

    int[] typeIndices = new int[size];
    int j = 0;

    for (int i = 0; i < used.length; ++i) if (used[i]) typeIndices[j++] = i;

    return typeIndices;

  }

  /**
   * Returns the position of index in collection, or index itself when it is absent or collection
   * is null; 4 in {1, 4, 7} gives 1, and 5 gives 5.
   */
  public static int mapIndices(int index,int[] collection) {

    boolean isPresent = false;
    for (int i = 0; !isPresent && collection != null && i < collection.length; ++i)
      {
        isPresent = (index == collection[i]);        
        index = (isPresent) ? i : index;
      }

    return index;

  }

  public static double get15hz(double time) {
    return RuleEngine.convertTo15hz(time);
  }

  public static String dsp15hz(double time,int delta) {
    return disp1ay5hz(time,delta);
  }

  public static String getToolTip(ModuleDisplay module,double start) {

    // Rule 129 of the module's fixed set supplies the ID shown in the tooltip.
    int hashcode = RuleEngine.toInt(RuleEngine.getRule(129,module.getFixed()).getValue());

    String text = dsp15hz(start,3) + " ) ID [ " + hashcode + " ] ";

    double[] elements = RuleEngine.getModuleElements(module.getElement());
    double[] ticks    = RuleEngine.getModuleTimes(module.getElement());

      // Appends, for each element, its tick, hex event code and label number, then either "[xN]"
      // (fe below 3, only when N is above 1) or the period; for example, "12) 1A:3 [x4] ".
      for (int i = 0; i < ticks.length; ++i)
        {
          int fe = (int)elements[(6 * i) + 0];
          int ev = (int)elements[(6 * i) + 1];
          int at = (int)elements[(6 * i) + 3];
          double hz = elements[(6 * i) + 4];
          int el = (int)elements[(6 * i) + 5];
          String event   = Integer.toHexString(ev).toUpperCase() + ":" + at;
          String repeats = (el <= 1) ? ""
                         : "[x" + el + "] ";
          String onFreq = "[" + dsp15hz(hz,2) + "]";
          String which = (fe < 3) ? repeats : onFreq;
          text += (int)ticks[i] + ") " + event + " " + which + " ";
        }

    return text;

  }

  /**
   * The tooltip for one element only, picked by index from the six-value groups.
   */
  public static String getToolTip(ModuleDisplay module,int index,double start) {

    String text = dsp15hz(start,3) + " ) ";

    double[] elements = RuleEngine.getModuleElements(module.getElement());

      int i = index;
        int fe = (int)elements[(6 * i) + 0];
        int ev = (int)elements[(6 * i) + 1];
        int at = (int)elements[(6 * i) + 3];
        double hz = elements[(6 * i) + 4];
        int el = (int)elements[(6 * i) + 5];
        String event   = Integer.toHexString(ev).toUpperCase() + ":" + at;
        String repeats = (el <= 1) ? ""
                         : "[x" + el + "] ";
        String onFreq = "[" + dsp15hz(hz,2) + "]";
        String which = (fe < 3) ? repeats : onFreq;
        text += event + " " + which + " ";

    return text;

  }

// define the drawn objects
  public class Drawn extends JComponent {
  private static final long serialVersionUID = 0x0000000000000001L;

// parameters for module
    private double        place = 0.0;
    /**
     * view[1] chooses the branch in setupDisplay, draw, getXY and getDim.
     */
    private int[]          view = null;

    /**
     * The row in module view and the index passed to drawModule.
     */
    private int         modIndex = 0;

// parameters for element
    private int            plaIndex = 0;

    private int            eleIndex = 0;

    /**
     * Event-type order for coupled rows; first and last place this object's types within it.
     */
    private int[]          indices  = null;

// parameters for inner/enclosed timeline
    private ModuleDisplay module = null;
    private TimelineDisplay   inner  = null;

    private boolean           isInner  = false;

// build a drawable module
    public Drawn(double place,int[] view,ModuleDisplay module,int modIndex,int plaIndex,int eleIndex,int[] indices) {

      // Module form: setupDisplay runs at once, so compute must be set, and in element view
      // eleIndex must address a six-value group.
      this.place   = place;
      this.view    = view;
      this.module  = module;
      this.modIndex  = modIndex;
      this.plaIndex  = plaIndex;
      this.eleIndex  = eleIndex;
      this.indices = indices;

      setupDisplay();

    }

// build a drawable inner/enclosed timeline 
    public Drawn(double place,int[] view,TimelineDisplay inner,int modIndex,int plaIndex,int[] indices) {

      // Inner-timeline form: values come from the inner timeline, and getDim's coupled height uses
      // first to last.
      this.place   = place;
      this.view    = view;
      this.inner   = inner;
      this.modIndex  = modIndex;
      this.plaIndex  = plaIndex;
      this.indices = indices;

      isInner   = true;

      setupDisplay();

    }

// build up/down beam
    public Drawn(double place,int[] view,int modIndex,double[] elements,double width) {

      // Beam form: in views 5 and above, setupDisplay only sets a tooltip, so no mouse listeners
      // are added and first and last stay 0.
      this.place    = place;
      this.view     = view;
      this.modIndex   = modIndex;
      this.elements = elements; 
      this.width    = width;

      setupDisplay();

    }

// more parameters for module
    private double[]         ticks    = null;
    private double[]         elePlacements = null;

    private double[]         elements = null;

    private double           width    = 0.0;

    private int[]            modIndices = null;

    private int              cplIndex = 0;

// more parameters for element
    private int              typIndex = 0;

    private int              first    = 0;
    private int              last     = 0;


    /**
     * Derives placements, element values, width and the used-type list from the inner timeline or
     * module, sets the tooltip, and attaches listeners that forward to the outer panel's handlers.
     */
    public void setupDisplay() {

      if (view[1] >= VIEW2_IS_0X08) {
        setToolTipText("F/E Generated Events");
        return;
      }

      if (isInner) {
        elePlacements = RuleEngine.getTimes(inner,view);
        elements = RuleEngine.getElements(inner,view);
        width = RuleEngine.getTimelineLength(inner);
        modIndices = getTypeIndices(inner);
        setToolTipText(dsp15hz(place,3) + " ) Inner Timeline : " + ComputeThread.getName(inner,view));
      }
      else {
        elePlacements   = RuleEngine.getModuleTimes(module.getElement());
        elements = RuleEngine.getModuleElements(module.getElement());
        // In element view the width is the element's period (value 4); otherwise it is the module
        // width using compute's ramp lengths.
        width    = (view[1] == VIEW2_IS_ELEMENT) ? elements[(6 * eleIndex) + 4] 
                                                 : RuleEngine.getModuleWidth(module,compute.getRampLengths());
        modIndices = getTypeIndices(module);
        // Tunable value 6 becomes cplIndex; above 0 it adds the extra coupler row in coupled view.
        cplIndex = (int)RuleEngine.getModuleTunables(module.getTunable())[6];
        typIndex = (view[1] == VIEW2_IS_ELEMENT) ? (int)elements[(6 * eleIndex) + 0] : 0;
        // An element tooltip starts at place plus the element's tick offset divided by 15.
        setToolTipText((view[1] == VIEW2_IS_ELEMENT) ? getToolTip(module,eleIndex,place + (elePlacements[eleIndex]/15.0))
                                                     : getToolTip(module,place));
      }

      // modIndices must be non-empty; first and last are the rows of the lowest and highest used
      // type within indices.
      first   = mapIndices(modIndices[0],indices);
      last    = mapIndices(modIndices[modIndices.length - 1],indices);

      this.addMouseListener(new MouseAdapter() {
                  public void mouseClicked(MouseEvent e) {
                                           clicked(e);
                                         }
                   public void mouseReleased(MouseEvent e) {
                                             released(e);
                                            }
                     public void mousePressed(MouseEvent e) {
                                              pressed(e);
                                            }
                     public void mouseEntered(MouseEvent e) {
                                              entered(e);
                                            }
                      public void mouseExited(MouseEvent e) {
                                               exited(e);
                                             }
                     });
      this.addMouseMotionListener(new MouseMotionAdapter() {
                   public void mouseDragged(MouseEvent e) {
                                            dragged(e);
                                          }
                   });

    }

// more parameter for module
    private boolean isExpanded = false;

    public boolean isExpanded() { return isExpanded; }

    public void setExpanded(boolean isExpanded) {
      // Only module view expands, and repeated calls with the same value do nothing, so
      // setupExpanded runs once per change.
      if (this.isExpanded != isExpanded && view[1] == VIEW2_IS_MODULE) { this.isExpanded = isExpanded; setupExpanded(); }
    }

    /**
     * Zoom for the nested panel, separate from the outer scaling; the ruler and row header read
     * the same array.
     */
    private int[] modScaling = { 1, 1 };

    /**
     * Expanding builds a nested scroll pane inside this component (a timeline panel for an inner
     * timeline, otherwise a module panel in element view) with ruler, row header and corner, then
     * resizes to fit. Collapsing removes it and returns to the getDim size.
     */
    private void setupExpanded() {
      if (isInner && isExpanded)
        {
          // Cloned so that the nested panel's view changes do not reach this one.
          int[]  vue = view.clone();
          int    part0 = RuleEngine.times15hz(place);
          // Routes the nested panel's string keys into Drawn.action.
          AbstractAction lambda = new AbstractAction() {
                        private static final long serialVersionUID = 0x0000000000000001L;

                        public void actionPerformed(ActionEvent ev) { Drawn.this.action(ev); }  
                      };
          panel   = new TimelineGraphicsPanel(inner,vue,modScaling,0,0,compute,lambda);
          pane    = new JScrollPane(panel);
          ruler   = new RulerDisplay(0,part0,modScaling);
          row     = new RowDisplay(inner,vue,modScaling);
          corner  = new CornerDisplay();

          Dimension d = new Dimension(panel.getDimension().width + 5,panel.getDimension().height + 5);
          panel.setMinimumSize(d);
          panel.setPreferredSize(d);
          panel.setSize(d);
          ruler.setPreferredWidth(d.width);
          row.setPreferredHeight(d.height);
          pane.setRowHeaderView(row);
          pane.setColumnHeaderView(ruler);
          pane.setCorner(JScrollPane.UPPER_LEFT_CORNER,corner);

          // Adds 120 pixels across and 55 down, and the pane is inset 4 pixels on every side; d of
          // 500 x 100 gives a 620 x 155 component with a 612 x 147 pane.
          int  w = d.width + 100 + 20;
          int  h = d.height + 35 + 20;

          System.out.println(w + " : " + h);

          pane.setBounds(4,4,w - 8,h - 8);

          this.setLayout(null);
          this.add(pane);
          this.setSize(new Dimension(w,h));

          panel.revalidate();
          panel.repaint();
        }
      else
      if (isExpanded)
        {
          int[]  vue = view.clone();
          int    part0 = RuleEngine.times15hz(place);
          AbstractAction lambda = new AbstractAction() {
                        private static final long serialVersionUID = 0x0000000000000001L;

                        public void actionPerformed(ActionEvent ev) { Drawn.this.action(ev); }  
                      };
          // Forces element view, so the nested module shows one row per event type.
          vue[1] = VIEW2_IS_ELEMENT; // view by fe
          panel   = new ModulePanel(module,vue,modScaling,0,0,compute,lambda);
          pane    = new JScrollPane(panel);
          ruler   = new RulerDisplay(0,part0,modScaling);
          row     = new RowDisplay(module,vue,modScaling);
          corner  = new CornerDisplay();

          Dimension d = new Dimension(panel.getDimension().width + 5,panel.getDimension().height + 5);
          panel.setMinimumSize(d);
          panel.setPreferredSize(d);
          panel.setSize(d);
          ruler.setPreferredWidth(d.width);
          row.setPreferredHeight(d.height);
          pane.setRowHeaderView(row);
          pane.setColumnHeaderView(ruler);
          pane.setCorner(JScrollPane.UPPER_LEFT_CORNER,corner);

          int  w = d.width + 100 + 20;
          int  h = d.height + 35 + 20;

          pane.setBounds(4,4,w - 8,h - 8);

          this.setLayout(null);
          this.add(pane);
          this.setSize(new Dimension(w,h));

          panel.revalidate();
          panel.repaint();
        }
      else {
             // Collapse only follows an expand, because setExpanded ignores unchanged values, so
             // pane has been set here.
             this.remove(pane);

          panel = null;

          setSize(getDim());

          }

    }

    private DisplayPanel  panel  = null;
    private JScrollPane pane  = null;
    private RulerDisplay  ruler  = null;
    private RowDisplay    row    = null;
    private CornerDisplay corner = null;

    /**
     * Handles keys from the nested panel: "Moved" places the corner marker, "ScaleGraphics"
     * redraws the ruler and row header at the nested zoom, and "UpdateGraphics" resizes the panel
     * and headers. Other sources and keys are ignored.
     */
    private void action(ActionEvent ev) {

      if (ev.getSource() instanceof String) {
        String action = (String)ev.getSource();
        if      (action.startsWith("Moved")) {
          // The absolute tick is this object's start tick plus the reported one; a start tick of
          // 30 and "Moved10" give 40.
          int xy = RuleEngine.times15hz(place) + Integer.parseInt(action.substring(5).trim());
          corner.setMarker(null,xy);
        }
        else
        if      (action.startsWith("ScaleGraphics")) {
          ruler.reDraw(modScaling[0],modScaling[1]);
          row.reDraw(modScaling[0],modScaling[1]);
        }
        else
        if      (action.startsWith("UpdateGraphics")) {
          Dimension d = panel.getDimension();
          panel.setMinimumSize(d);
          panel.setPreferredSize(d);
          panel.setSize(d);
          ruler.setPreferredWidth(d.width);
          row.setPreferredHeight(d.height);
          panel.revalidate();
          ruler.revalidate();
          row.revalidate();
        }
      }

    }

    private boolean isEntered = false;

    public void setEntered(boolean isEntered) { this.isEntered = isEntered; repaint(); }

// graphics
    public void paintComponent(Graphics gx) {
      super.paintComponent(gx);
    }

    /**
     * The normal paint passes force = true to draw content; force = false draws only an outline at
     * pixel x during a drag.
     */
    public void draw(Graphics gx) { draw(gx,true,0); }

    public void draw(Graphics gx,boolean force,int x) {

      switch (view[1])
        { case VIEW2_IS_MODULE:
                                if (isExpanded && force) {
                                  // Expanded module: outlines the nested panel's size at this
                                  // object's grid position and lets the nested panel repaint
                                  // itself.
                                  int[] ulhc = getXY();
                                  int w = panel.getDimension().width;
                                  int h = panel.getDimension().height;
                                  ((Graphics2D)gx).draw3DRect(ulhc[0],ulhc[1],w,h,true);
                                  panel.repaint();
                                }
                                else
                                if (force) DisplayPanel.this.drawModule(gx,modIndex,place,width,elePlacements,elements);
                                else
                                DisplayPanel.this.drawBorder(gx,x,modIndex,width,1,Color.white);
                                break;
          case VIEW2_IS_COUPLED:
                                {

                                  // The same row count as getDim: with a coupler, down to the
                                  // extra row; otherwise first to last.
                                  int length = (cplIndex > 0) ? (indices.length - first + 1) : (last - first + 1);

                                  if (force) DisplayPanel.this.drawCoupled(gx,indices,modIndices,modIndex,plaIndex,cplIndex,place,width,elePlacements,elements);
                                  else
                                  DisplayPanel.this.drawBorder(gx,x,first + 1,width,length,Color.white);

                                  // An entered object also gets a black tick-based border around
                                  // its full rows.
                                  if (force && isEntered) DisplayPanel.this.drawBorder(gx,RuleEngine.times15hz(place),first + 1,RuleEngine.times15hz(width),length,Color.black
                                                                                      ,DisplayPanel.this.scaling[0],DisplayPanel.this.scaling[1]);

                                }
                                break;
          case VIEW2_IS_MACHINE:
                                if (force) DisplayPanel.this.drawMachine(gx,modIndex,plaIndex,place,width,elePlacements,elements);
                                else
                                DisplayPanel.this.drawBorder(gx,x,1,width,EVENT_TYPES.length + 1,Color.white);
                                if (force && isEntered) DisplayPanel.this.drawBorder(gx,RuleEngine.times15hz(place),1,RuleEngine.times15hz(width),EVENT_TYPES.length + 1,Color.black
                                                                                    ,DisplayPanel.this.scaling[0],DisplayPanel.this.scaling[1]);
                                break;
          case VIEW2_IS_ELEMENT:
                                {
                                  double[] rule = new double[6];
                                  for (int i = 0; i < rule.length; ++i)
                                    rule[i] = elements[(6 * eleIndex) + i];
                                  // Element view draws only this object's own six-value group at
                                  // its stored tick offset.
                                  if (force) DisplayPanel.this.drawElement(gx,plaIndex,place,elePlacements[eleIndex],rule);
                                  else
                                  DisplayPanel.this.drawBorder(gx,x,eleIndex,width,1,Color.gray);
                                }
                                break;
          case VIEW2_IS_0X08:
          case VIEW2_IS_0X1A:
          case VIEW2_IS_0X1B:
                                // Generated F/E events treat elements as plain time offsets.
                                DisplayPanel.this.drawGeneratedEvents(gx,modIndex,place,width,elements);
                                break;
          case VIEW2_IS_HEP:
          case VIEW2_IS_NTF:
          default:
                                // Beam views and any other value treat elements as start and end
                                // pairs.
                                DisplayPanel.this.drawGeneratedBeam(gx,modIndex,place,width,elements);
                                break;
        }

    }

    /**
     * Grid position: x is the start tick (in element view, the element's own tick); the row is
     * modIndex in module view, the first type row in coupled view, 0 in machine view and the type
     * index in element view.
     */
    public int[] getXY() {
      int w = RuleEngine.times15hz(place);
      int j = modIndex;
      switch (view[1])
        { case VIEW2_IS_COUPLED: j = mapIndices(modIndices[0],indices);
                                 break;
          case VIEW2_IS_MACHINE: j = 0;
                                 break;
          case VIEW2_IS_ELEMENT: w = (int)elePlacements[eleIndex];
                                 j = typIndex;
                                 break;
          default:
        }
      
      return mapTickToPixel(w,j,scaling[0],scaling[1]);
    }

    /**
     * Snaps a pixel point to a tick and uses only x: element view stores the tick as the element
     * offset, and other views store place as tick / 15; then the component moves. Pixel 36 at zoom
     * 2 gives tick 5 and place 0.333.
     */
    public void setXY(int x,int y) {
      int[] pos = mapPixelToTick(x,y,scaling[0],scaling[1]);
      switch (view[1])
        { case VIEW2_IS_ELEMENT: elePlacements[eleIndex] = (double)pos[0];
                                 break;
          default:
                                 place = (double)pos[0]/15.0;
                                 break;
        };

      int[] xy = getXY();
      setLocation(xy[0],xy[1]);
    }

    /**
     * Height in rows by view: 1 for module and element views, 12 for machine view, and in coupled
     * view first to last or, for a coupled module, down to the extra row. Width is the width in
     * ticks, with no minimum.
     */
    public Dimension getDim() {
      int h = 1;
      switch (view[1])
        { case VIEW2_IS_MODULE:
                                h = 1;
                                break;
          case VIEW2_IS_COUPLED:
                                h = (isInner || !(RuleEngine.getModuleTunables(module.getTunable())[6] > 0.0)) ? (last - first + 1)
                                                                                                               : (indices.length - first + 1);
                                break;
          case VIEW2_IS_MACHINE: 
                                h = EVENT_TYPES.length + 1;
                                break;
          case VIEW2_IS_ELEMENT:
                                h = 1;
                                break;
          default:
        }
      return getDimension(h,RuleEngine.times15hz(width),0,0);
    }

  }

}
