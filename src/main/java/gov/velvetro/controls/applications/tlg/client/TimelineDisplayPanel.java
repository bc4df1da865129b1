/*
 * Turns a TimelineDisplay into a flat integer layout, draws it as a strip of colored blocks,
 * arrows or labels on a Swing panel, and reports the events under the mouse. mapTimeline reads the
 * modules from RuleEngine and the NTF parameters from the ComputeThread and writes them into an
 * int array: a 13-entry header per row, then one block per module. Every other method walks that
 * layout by hand. When view[0] is 3 it also builds a map from tick keys to time-ordered event
 * entries. paintComponent draws from the array and the map, and mapTickToPixel and mapPixelToTick
 * convert between ticks and pixels. A mouse move sets the focused tick, repaints so that items at
 * that tick turn green, and sends the events at it through global. The array and the map are
 * rebuilt only in setupPanel, which runs on construction and on reload.
 */
package gov.velvetro.controls.applications.tlg.client;

import gov.velvetro.controls.applications.tlg.server.ComputeThread;
import gov.velvetro.controls.applications.tlg.server.ModuleDisplay;
import gov.velvetro.controls.applications.tlg.server.RuleEngine;
import gov.velvetro.controls.applications.tlg.server.TimelineDisplay;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Keeps the view and scaling arrays by reference, so any entry the caller changes in them takes
 * effect at the next repaint or remapping.
 */
public class TimelineDisplayPanel extends GenericPanel
{

/**
 * In arrow view mapView uses ARROW_SEPARATION as the horizontal spacing when view[16] is 0. When
 * view[17] is 0 it uses the tail height plus the head height, 8 + 4 = 12, as the vertical spacing.
 */
public static final int ARROW_SEPARATION = 4;           // Pixels Horizontally Separating Arrows
public static final int ARROW_HEAD_WIDTH = 4;           // Pixels Wide x 2 in each direction
public static final int ARROW_HEAD_HEIGHT = 4;          // Pixels Tall For the Arrow Head
public static final int ARROW_TAIL_WIDTH = 2;           // Pixels Wide x 2 in each direction
public static final int ARROW_TAIL_HEIGHT = 8;          // Pixels Tall For the Arrow Tail
public static final int TEXT_SEPARATION = 4;            // Pixels Separating Text for Machines and Modules
/**
 * In text view mapView uses TEXT_WIDTH and TEXT_HEIGHT when view[18] and view[19] are 0.
 */
public static final int TEXT_WIDTH = 16;                // Pixels Wide
public static final int TEXT_HEIGHT = 16;               // Pixels Tall
/**
 * Every block width is also shortened by scaling[0] times this offset, which leaves a visible gap
 * between neighbouring ticks.
 */
public static final int X_PIXEL_GRID_OFFSET = 3;        // Timeline Starts X Pixels from Left Edge

/**
 * With this at 0, row y begins exactly at scaling[1] times the corrected row spacing times y, so
 * row 0 starts at the top edge.
 */
public static final int Y_PIXEL_GRID_OFFSET = 0;        // Timeline Starts Y Pixels from Top Edge
public static final int Y_SEPARATION_PIXELS = 4;        // Pixels Separating the Timelines Vertically

/**
 * The VIEWn constants are compared with entries of the view array: VIEW3 with view[2], VIEW5 with
 * view[4] and VIEW6 with view[5]. VIEW2 and VIEW4 are both compared with view[1], where the value
 * 1 means module or event rows and 2 means one row per event type.
 */
public static final int VIEW1_IS_DESIRED  = 1;
public static final int VIEW1_IS_COMPUTED = 2;
public static final int VIEW2_IS_MODULE   = 1;
public static final int VIEW2_IS_MACHINE  = 2;
public static final int VIEW3_IS_ARROW    = 1;
public static final int VIEW3_IS_TEXT     = 2;
public static final int VIEW4_IS_EVENT    = 1;
public static final int VIEW4_IS_ALL      = 2;
public static final int VIEW5_IS_NONE     = 1;
public static final int VIEW5_IS_FEEVENTS = 2;
public static final int VIEW6_IS_DEFAULT  = 1;
public static final int VIEW6_IS_NTFON    = 2;
public static final int VIEW6_IS_NTFOFF   = 3;
public static final int VIEW7_IS_SMALL    = 1;
public static final int VIEW7_IS_MEDIUM   = 2;
public static final int VIEW7_IS_LARGE    = 3;

  /**
   * Both are read only inside mapTimeline. Their contents are therefore copied into timelines and
   * tlnMap at setup time, not at paint time.
   */
  private TimelineDisplay timeline = null;
  /**
   * Index 0 selects the layout mode, where 3 spreads every event entry over its own column. Index
   * 1 groups rows, 2 chooses arrows or text, 3 set to 1 drops the subtype from labels, 4 adds the
   * FE event rows, 5 overrides the NTF request, and 16 to 19 override the pixel spacings.
   */
  private int[] view = null;
  /**
   * scaling[0] and scaling[1] multiply x and y pixel positions. scaling[2] is the smallest panel
   * width that getDimension returns.
   */
  private int[] scaling = null;
  private TabControl control = null;
  private ComputeThread compute = null;

  /**
   * Two rows built by mapTimeline, each holding the same header and module layout. Row lengths in
   * ticks sit at [1], so getTimelineOffsets gives {0, L, 2L}.
   */
  private int[][] timelines = null;
  /**
   * Keys are decimal tick strings. Each value is a list of double[4] entries {time in seconds,
   * rank, type, subtype}, and entry 0 is a per-tick header. When view[0] is not 3 the only key is
   * "-1", mapped to null.
   */
  private HashMap<String, List<double[]>> tlnMap = null;

/**
 * Mapping runs inside the constructor through setupPanel, so compute must already return its
 * parameters from getCompute() when the panel is created.
 */
public TimelineDisplayPanel(TimelineDisplay newTimeline, ComputeThread
                                compute, int[] view, int[] scaling,
                                TabControl control, AbstractAction global)
  {
        timeline = newTimeline;
    this.compute = compute;
        this.view = view;
        this.scaling = scaling;
        this.control = control;
        this.global = global;
        setupPanel();
  }

/**
 * Clears child components and rebuilds timelines and tlnMap from the current timeline and view.
 * The null layout leaves all placement to the painting code, and each call registers another mouse
 * motion listener.
 */
private void setupPanel()
  {
        removeAll();
        mapTimelines();
        font = new Font("SansSerif", Font.BOLD, 10);
        setLayout(null);
        addMouseMotionListener(new MouseMotionAdapter()
        {
          public void mouseMoved(MouseEvent e) {moved(e);}
        });
  }

/**
 * Converts the mouse x into the focused tick, repaints so that items at that tick are drawn green,
 * and passes global a string of the form Moved,x,tick,events. The events part comes from
 * getEventsAtTick for the same tick.
 */
public void moved(MouseEvent e)
  {
        int x = e.getX();
        focus(x);
        repaint();
        global("Moved," + x + "," + gTick + "," +
                getEventsAtTick(new Object[]{timelines,tlnMap},gTick,view));
  }

/**
 * Rebuilds both shared structures. Call this after the timeline, the compute results or any view
 * entry read by mapTimeline changes.
 */
public void reload()
  {
    setupPanel();
  }

/**
 * Unpacks the two-element result of mapTimeline. The second cast is unchecked and relies on
 * mapTimeline always storing a HashMap in slot 1.
 */
private void mapTimelines()
  {
    Object[] o = mapTimeline(timeline,compute,view);
    timelines = (int[][]) o[0];
    tlnMap = ((HashMap<String, List<double[]>>) o[1]);
  }

/**
 * Stays at -1 until the mouse first moves. Every focus test compares against this value.
 */
private int gTick = -1;

/**
 * Only the x result is used; y is passed as 1 and discarded. Arrow view, scaling {1,1}: pixel 53
 * gives (53 - 3) / 5 = tick 10.
 */
public void focus(int xPixel)
  {
        gTick = mapPixelToTick(xPixel,1,view,scaling)[0];
  }

/**
 * The marker is painted before the timeline, so blocks and arrows are drawn over its white band.
 */
public void paintComponent(Graphics g)
  {
        super.paintComponent(g);
        g.setFont(font);
        drawMarker(g);
        drawTimeline(g);
  }

/**
 * Draws gray vertical lines every 3*scaling[0] pixels, starting at X_PIXEL_GRID_OFFSET*scaling[0].
 * The line count is the panel width divided by that step, e.g. width 300 and scaling 1 give 100
 * lines.
 */
public void drawGrid(Graphics g)
  {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle r = g.getClipBounds();
        Dimension dim = getDimension();
        int xScaling = scaling[0];
        int maxWidth = dim.width;
        int maxHeight = dim.height;
        int first = xScaling * X_PIXEL_GRID_OFFSET;
        int pixelDelta = xScaling * 3;
        int count = maxWidth / pixelDelta;
        g2d.setColor(Color.gray);
        for (int i = 0; i < count; i++)
          {
                int xLeft = Y_PIXEL_GRID_OFFSET * r.x + first + i * pixelDelta;
                int yTop  = Y_PIXEL_GRID_OFFSET * r.y;
                g2d.drawLine(xLeft,yTop,xLeft,yTop+maxHeight);
          }
  }

/**
 * A value of -1 means no marker is drawn.
 */
private int xMarkerPixel = -1;

/**
 * Stores the pixel column without repainting, so the marker appears at the next paint. Passing -1
 * hides it.
 */
public void setMarker(int xPixel)
  {
        xMarkerPixel = xPixel;
  }

/**
 * Paints a white band one tick wide, centred on the marker, then a black line through its middle.
 * In arrow view with scaling 1, mapTickToPixel(1,0)[0] is 3 + 5 = 8, so xOffset is 4 and the band
 * is 8 pixels wide.
 */
private void drawMarker(Graphics g)
  {
        if (xMarkerPixel == -1)
          {
                return;
          }
        Graphics2D g2d = (Graphics2D) g;
        Rectangle r = g2d.getClipBounds();
        // The clip height fills the band vertically, so only the area being repainted is covered.
        int xOffset = mapTickToPixel(1,0,view,scaling)[0] / 2;
        g2d.setColor(Color.white);
        g2d.fillRect(xMarkerPixel - xOffset,0,2*xOffset,r.height);
        g2d.setColor(Color.black);
        g2d.drawLine(xMarkerPixel,0,xMarkerPixel,r.height);
  }

/**
 * Returns {columns, rows}. Columns come from mapTick of getTimelineOffsets(timelines)[2], the
 * total length of both rows. Mode 3 with view[1] equal to 1 gives one row. Otherwise the row count
 * is the module count at header [3], or the number of event types, plus 1 with FE events and plus
 * 2 in mode 3.
 */
public int[] getDim()
  {
        return new int[]{mapTick(tlnMap,getTimelineOffsets(timelines)[2],view,scaling),
        (view[0]==3 && view[1]==VIEW2_IS_MODULE) ? 1 :
        (view[1]==VIEW2_IS_MODULE) ? (timelines[0][3]+(view[4]==VIEW5_IS_FEEVENTS?1:0)+
        (view[0]==3?2:0)) :
        (getEventTypes(timelines).length+
          (view[4]==VIEW5_IS_FEEVENTS?1:0) + (view[0]==3?2:0))
        };
  }

/**
 * Adds one extra row to getDim's height before converting to pixels. The width is held at
 * scaling[2] or more.
 */
public Dimension getDimension()
  {
        int[] dim = getDim();
        return getDimension(dim[0],dim[1]+1,scaling[2],
                            Y_PIXEL_GRID_OFFSET*scaling[3]);
  }

/**
 * Converts a tick and row extent to pixels, then takes the larger of each pixel value and its
 * minimum.
 */
public Dimension getDimension(int tickDim, int yDim, int minWidth, int minHeight)
  {
        int[] pixels = mapTickToPixel(tickDim,yDim,view,scaling);
        return new Dimension(Math.max(pixels[0],minWidth),
                             Math.max(pixels[1],minHeight));
  }

/**
 * Returns the base {x, y} spacing per tick and row for the current element style. Arrow view reads
 * view[16] and view[17] (defaults 4 and 12), and text view reads view[18] and view[19] (defaults
 * 16 and 16). A zero entry selects the default.
 */
public static int[] mapView(int[] view)
  { // mapView()
        int index = (view[2] == VIEW3_IS_ARROW) ? 0 : 1;
        int[] vMapped = new int[]{
                    view[16] == 0 ? ARROW_SEPARATION : view[16],
                    view[17] == 0 ? ARROW_TAIL_HEIGHT + ARROW_HEAD_HEIGHT : view[17],
                    view[18] == 0 ? TEXT_WIDTH : view[18],
                    view[19] == 0 ? TEXT_HEIGHT : view[19]};
        // dimension = {xPixelSeparation,yPixelSeparation}
        return new int[]{vMapped[2*index+0],vMapped[2*index+1]};
  } // mapView()

/**
 * Adds a fixed extra spacing of 1 pixel across and 8 down, the same for arrow and text view.
 */
public static int[] mapOffset(int[] view)
  { // mapOffset()
        int index = (view[2] == VIEW3_IS_ARROW) ? 0 : 1;
        int[] vDefault = new int[]{8,8};
        // dimension = {xPixelSeparation,yPixelSeparation}
        return new int[]{1,vDefault[index]};
  } // mapOffset()

/**
 * The x pixel is scaling[0]*(3 + (spacing+1)*xTick) and the y pixel is
 * scaling[1]*((rowSpacing+8)*yTick). Arrow view defaults, scaling {1,1}: tick 10, row 2 gives x =
 * 3 + 5*10 = 53 and y = 20*2 = 40.
 */
public static int[] mapTickToPixel(int xTick, int yTick, int[] view, int[] scaling)
  { // mapTickToPixel()
        int[] dim = mapView(view);
        int[] offset = mapOffset(view);
        int[] corrected = new int[]{dim[0] + offset[0],dim[1] + offset[1]};
        // position = {xPixel,yPixel}
        return new int[]{scaling[0] * (X_PIXEL_GRID_OFFSET + corrected[0] * xTick),
                         scaling[1] * (Y_PIXEL_GRID_OFFSET + corrected[1] * yTick)};
  } // mapTickToPixel()

/**
 * Inverse of mapTickToPixel using integer division, so any pixel inside a tick's column maps to
 * that tick. Pixels left of the offset truncate toward zero: arrow view, scaling 1, pixel 2 gives
 * (2 - 3) / 5 = 0.
 */
public static int[] mapPixelToTick(int xPixel, int yPixel, int[] view, int[] scaling)
  { // mapPixelToTick()
        int[] dim = mapView(view);
        int[] offset = mapOffset(view);
        int[] corrected = new int[]{dim[0] + offset[0],dim[1] + offset[1]};
        // position = {xTick,yTick}
        return new int[]{(xPixel - scaling[0] * X_PIXEL_GRID_OFFSET) /
                         (scaling[0] * corrected[0]),
                         (yPixel - scaling[1] * Y_PIXEL_GRID_OFFSET) /
                         (scaling[1] * corrected[1])};
  } // mapPixelToTick()

/**
 * Type 187 prints as BM. Any other type prints as uppercase hex padded to two digits, and the
 * subtype as two decimal digits. Type 10, subtype 5 gives 0A:05, or only 0A when view[3] is 1.
 */
public static String element(int type, int subtype, int[] view)
  { // element()
    String typeString = (type == 187) ? "BM" : ((type < 16) ? "0" : "") +
                                       Integer.toHexString(type).toUpperCase();
    String subtypeString = ((subtype < 10) ? "0" : "") + subtype;
    return (view[3] == 1) ? typeString : (typeString + ":" + subtypeString);
  } // element()

/**
 * Sums the tick lengths at [1] of every row. Null rows add 0 and a null array gives 0.
 */
public static int getTimelineLength(int[][] inTimeline)
  { // getTimelineLength()
        int len = 0;
        for (int i = 0; inTimeline != null && i < inTimeline.length; i++) {len += (inTimeline[i] == null) ? 0 : inTimeline[i][1];}
        return len;
  } // getTimelineLength()

/**
 * With view[1] equal to 2 the height is the number of distinct event types. With 1 it is the
 * largest module count at [3] among the rows. It then adds 2 rows with FE events or 1 row without.
 */
public static int getTimelineHeight(int[][] inTimeline, int[] view)
  { // getTimelineHeight()
        int yDim = (view[1] == VIEW4_IS_ALL) ? getEventTypes(inTimeline).length : 0;
        for (int i = 0;
             (view[1] == VIEW4_IS_EVENT) && inTimeline != null && i < inTimeline.length; i++)
        {
          yDim = (inTimeline[i] == null) ? yDim : Math.max(inTimeline[i][3],yDim);
        }
        return yDim + (view[4] == VIEW5_IS_FEEVENTS ? 2 : 1);
  } // getTimelineHeight()

/**
 * Prefix sums of row lengths, with one more entry than there are rows. Lengths 30 and 30 give {0,
 * 30, 60}, and a null array gives {0}.
 */
public static int[] getTimelineOffsets(int[][] inTimeline)
  { // getTimelineOffsets()
        int[] offsets = new int[inTimeline == null ? 1 : inTimeline.length + 1];
        for (int i = 0; inTimeline != null && i < inTimeline.length; i++)
        {
          offsets[i+1] = offsets[i] +
                (inTimeline[i] == null ? 0 : inTimeline[i][1]);
        }
        return offsets;
  } // getTimelineOffsets()

/**
 * Walks each row's module blocks and collects the distinct element types. The result is ascending
 * with no duplicates, e.g. types 3, 1 and 3 give {1, 3}.
 */
public static int[] getEventTypes(int[][] inTimeline)
  { // getEventTypes()
    boolean[] types = new boolean[16]; // 1 per possible event type
    for (int i = 0; i < inTimeline.length; i++)
    {
      int in = 6 * 2 + 1; // first module follows the 13 header entries
      int mc = inTimeline[i][3];
      for (int j = 0; j < mc; j++)
      {
        int acc = inTimeline[i][in+3]; // number of module locations
        int mr = inTimeline[i][in+4]; // number of elements
        in += 5;
        for (int k = 0; k < mr; k++)
        {
          // Only machines with at least one location mark their element types. Any marked type
          // must be below 16, since it indexes a 16-slot array.
          if (acc > 0)
          {
            types[inTimeline[i][in+0]] = true;
          }
          in += 6;
        }
        in += acc;
      }
    }
    // Two passes compact the flags: the first counts them to size the array, the second fills it
    // in ascending order.
    int tl = 0;
    for (int i = 0; i < types.length; i++) {tl += (types[i] ? 1 : 0);}
    int[] typeArray = new int[tl];
    int index = 0;
    for (int i = 0; i < types.length; i++)
    {
      if (types[i]) {typeArray[index++] = i;}
    }
    return typeArray;
  } // getEventTypes()

/**
 * Returns the position of type in types, or type itself if absent. With types {1, 3, 7}, type 7
 * gives 2 and type 5 gives 5.
 */
public static int mapTypeToIndex(int[] types, int type)
  { // mapTypeToIndex()
        int index = type;
        for (int i = 0; i < types.length; i++)
        {
          index = (type == types[i]) ? i : index;
        }
        return index;
  } // mapTypeToIndex()

/**
 * view[5] at its default reads the row's is_ntf_requested value at header [11]. NTFON (2) forces 1
 * and NTFOFF (3) forces 0, both through 3 - view[5].
 */
public int getNtfRequest(int[][] inTimelines, int[] view, int effectiveIndex)
  { // getNtfRequest()
        return (view[5] == VIEW6_IS_DEFAULT) ? inTimelines[effectiveIndex][11]
                                               : 3 - view[5];
  } // getNtfRequest()

/**
 * Builds the two-row int layout from the modules and, in mode 3, the tick-to-events map. The map
 * is filled in four stages: three fixed entries per tick, every element repetition, the NTF played
 * entries, then a sort by time per tick. The result is {int[][], HashMap}.
 */
public static Object[] mapTimeline(TimelineDisplay timeline,
  ComputeThread compute, int[] view)
  { // mapTimeline()
        Object[] o = new Object[2];
        // Header: [1] length in ticks, [3] number of modules, [5]..[11] NTF parameters.
        // Each module follows with: fixed tag, width, NTF on, #locations, #elements,
        // 6 values per element and the module locations.
        List<String> list = new LinkedList<String>();
        // Header slots 0, 2 and 4 stay 0. Slot 5 is always 1.
        List modules = RuleEngine.getModules(timeline,view);
        for (int i = 0; i < 13; i++) {list.add("0");}
        list.set(1,"" + RuleEngine.times15hz(RuleEngine.getTimelineLength(timeline)));
        list.set(3,"" + modules.size());
        list.set(5,""+1);
        list.set( 6,""+compute.getCompute().gPlayingParameters.Nntf_stealable[3]);
        list.set( 7,""+compute.getCompute().gPlayingParameters.ntf_flag[3]);
        list.set( 8,""+compute.getCompute().gPlayingParameters.ntf_total_time);
        list.set( 9,""+compute.getCompute().gPlayingParameters.ntf_ramp_time);
        list.set(10,""+compute.getCompute().gPlayingParameters.ntf_percent_usage);
        list.set(11,""+compute.getCompute().gPlayingParameters.is_ntf_requested);
        for (int i = 0; i < modules.size(); i++)
        {
          // For an inner module, rules, elements, times and length come from its inner timeline.
          // Otherwise they come from the module's own tunable and element data, while the fixed
          // tag and the NTF flag always come from the outer module.
          boolean isInner = RuleEngine.isInner(modules,i);
          ModuleDisplay in = ((isInner) ? (ModuleDisplay) modules.get(i) : null);
          ModuleDisplay out = (ModuleDisplay) modules.get(i);
          List moduleRules = isInner ? RuleEngine.getRules(in.getInner(), view)
                                     : null;
          if (isInner) {RuleEngine.compute(in.getInner(),view);} else {RuleEngine.compute(out,view);}
          double[] moduleLocations = RuleEngine.getModuleLocations(isInner ? moduleRules : out.getTunable());
          double[] elements = isInner ? RuleEngine.getElements(in.getInner(), view) :
                  RuleEngine.getModuleElements(out.getElement());
          double[] times = isInner ? RuleEngine.getTimes(in.getInner(), view) :
                  RuleEngine.getModuleTimes(out.getElement());
          list.add("" + RuleEngine.toInt(RuleEngine.getRule(129,out.getFixed())));
          list.add("" + RuleEngine.times15hz(isInner ? RuleEngine.getTimelineLength(in.getInner()) : RuleEngine.getModuleWidth(out)));
          list.add("" + RuleEngine.isNtfOn(out));
          list.add("" + moduleLocations.length);
          list.add("" + elements.length/6);
          // The six values per element are written in the order rank, type, subtype, start tick,
          // repeat count and spacing in ticks. They are taken from element slots 0, 1, 3, the
          // times array, 5, and slot 4 scaled by times15hz.
          for (int j = 0; j < elements.length/6; j++)
          {
                list.add("" + ((int) elements[6*j+0]));
                list.add("" + ((int) elements[6*j+1]));
                list.add("" + ((int) elements[6*j+3]));
                list.add("" + ((int) times[j]));
                list.add("" + ((int) elements[6*j+5]));
                list.add("" + RuleEngine.times15hz(elements[6*j+4]));
          }
          for (int j = 0; j < moduleLocations.length; j++)
          {
            list.add("" + RuleEngine.times15hz(moduleLocations[j]));
          }
        }
        // Every value is concatenated into a string and parsed back with Integer.parseInt, so each
        // one must print as a plain integer. Both rows receive identical copies.
        int[][] moduleArray = new int[2][list.size()];
        for (int i = 0; i < list.size(); i++)
        {
          moduleArray[0][i] = moduleArray[1][i] = Integer.parseInt(list.get(i));
        }
        HashMap<String, List<double[]>> map = new HashMap<String, List<double[]>>();
        // The map is filled only in mode 3. In any other mode the loops below stop at once.
        int xScaling = (view[0] == 3) ? 1 : 0;
        int[] offsets = getTimelineOffsets(moduleArray);
        // The second fixed entry of each tick sits 0.02 s after the first.
        double base = 0.02; // in sec
        // A per-call drift of plus or minus 1.2e-5 s per tick, sign chosen at random. zeroF(30,
        // 1.2e-5) = 2.0 - 0.00036 = 1.99964 s, so entry times vary slightly between calls.
        double xUniformOffset = ((Math.random() < 0.5) ? 1.0 : -1.0) * 0.00018 / 15.0; // in sec

        o[0] = moduleArray;
        o[1] = map;

        // Every tick starts with a header entry followed by the card and end entries
        for (int i = 0; i < moduleArray.length; i += 1)
          {
                // The row index of the two fixed entries is the module count or the number of
                // event types, depending on view[1].
                int accel = (view[1] == VIEW4_IS_EVENT) ? moduleArray[i][3] :
                                   getEventTypes(moduleArray).length;
                for (int j = 0; xScaling == 1 && j < moduleArray[i][1]; j++)
                {
                  int key = offsets[i] + j;
                  double local1 = offsets[i] / 15.0 +
                          zeroF(j,xUniformOffset);
                  List<double[]> lons = new LinkedList<double[]>();
                  // Integer division makes the header time whole seconds: key 37 gives 2.0.
                  double[] dblArr = new double[]{(offsets[i]+j) / 15,0,0,0};
                  lons.add(dblArr);
                  // Fixed entries: type 15 at the computed time with rank accel, and type 187 0.02
                  // s later with rank accel + 1.
                  dblArr = new double[]{local1,accel,15.0,0};
                  lons.add(dblArr);
                  dblArr = new double[]{local1+base,accel+1,187.0,0};
                  lons.add(dblArr);
                  map.put("" + key, lons);
                }
          } // i Loop
        // Tick -1 shares the list of tick 0
        map.put("" + -1, map.get("" + 0));
        for (int j = 0; xScaling == 1 && j < moduleArray.length; j++)
        { // Module Loop
          // The header reads mirror mapTimeline's layout: [1] length, [3] module count, [5] to
          // [11] NTF values.
          if (moduleArray[j] == null) {continue;}
          int count = 0;
          int card = moduleArray[j][count++];
          int length = moduleArray[j][count++];
          int origin = moduleArray[j][count++];
          int mc = moduleArray[j][count++];
          int rivf = moduleArray[j][count];
          int accel = (view[1] == VIEW4_IS_EVENT) ? mc :
                           getEventTypes(moduleArray).length;
          int isROM = moduleArray[j][count + 1];
          int romType = moduleArray[j][count + 2];
          int romSubroutine = moduleArray[j][count + 3];
          int romOffset = moduleArray[j][count + 4];
          int romTicks = moduleArray[j][count + 5];
          int romAccelerator = moduleArray[j][count + 6];
          // A non-default view[5] overrides the stored is_ntf_requested value, as in
          // getNtfRequest.
          int romAdorned = (view[5] != VIEW6_IS_DEFAULT) ? 3 - view[5] : moduleArray[j][count + 7];
          // Skips to index 13, where the first module block begins.
          count += 9;
          for (int k = 0; k < mc; k++)
          { // Machine Loop
            int fixed = moduleArray[j][count++];
            int width = moduleArray[j][count++];
            int ntfOn = moduleArray[j][count++];
            int ticks = moduleArray[j][count++];
            int mrivf = moduleArray[j][count++];
            // Location ticks follow the module's six-value elements.
            int locationStart = count + 6 * mrivf;
            int[] machineLocations = new int[ticks];
            // Timeline Max and Min Effective Timeline Rank
            int[] mstrEffectiveTimelineRank = new int[]{0,0};
            int[] effective = new int[6 * mrivf];
            for (int l = 0;
                 ticks > 0 && l < mrivf; l++)
            {
              for (int m = 0; m < 6; m++)
              {
                effective[6 * l + m] = moduleArray[j][count + m];
              }
              int level = moduleArray[j][count];
              mstrEffectiveTimelineRank[0] = (l == 0) ? level :
                          (level < mstrEffectiveTimelineRank[0]) ? level :
                             mstrEffectiveTimelineRank[0];
              mstrEffectiveTimelineRank[1] = (l == 0) ? level :
                          (level > mstrEffectiveTimelineRank[1]) ? level :
                             mstrEffectiveTimelineRank[1];
              count += 6;
            }
            for (int l = 0; l < ticks; l++)
            {
              machineLocations[l] = moduleArray[j][locationStart + l];
            }
            // With locations present the elements are read again from the start of the block.
            // Without locations the element loop is skipped and count is already at the elements.
            int index = ((ticks > 0) ? (locationStart - mrivf * 6) : count);
            for (int l = 0;
                 ticks > 0 && l < mrivf; l++)
            {
              int er = moduleArray[j][index++]; // Effective type
              int et = moduleArray[j][index++]; // Event type
              int ea = moduleArray[j][index++];
              int eo = moduleArray[j][index++]; // Offset
              int eu = moduleArray[j][index++]; // Count
              // Spacing is at least 1, so repetitions never collapse onto one tick.
              int du = Math.max(moduleArray[j][index++],1); // Spacing

              for (int m = 0; m < ticks; m++)
              {
                machineLocations[m] = moduleArray[j][locationStart + m];
                for (int n = 0; n < eu; n++)
                {
                  // Ranks up to 2 land one tick earlier. Row 0, location 0, offset 0, rank 1 gives
                  // key -1, which is why key -1 is bound to tick 0's list. Location 5, offset 2,
                  // spacing 3, n 1, rank 4 gives key 5 + 2 + 3 = 10. The target list must exist,
                  // or add throws on null.
                  int iEx = offsets[j] +
                                machineLocations[m]+eo+n*du-(er<=2?1:0);
                  List<double[]> list2 = map.get("" + (iEx));
                  // size() - 3 counts the events already added to the tick beyond its three fixed
                  // entries. For ranks above 2 each later event is pushed 1.5e-6 s further, and
                  // ranks up to 2 get +0.018 s.
                  double[] dblArr = new double[]{getActualTime(er,list2.size()-3,
                                zeroF(iEx,xUniformOffset)),er,et,ea};
                  list2.add(dblArr);
                }
              }
            }
            // Moves to the next module block, past the locations or, without locations, past the
            // skipped elements.
            count = index + ((ticks > 0) ? ticks : ticks + 6 * mrivf);
          } // Machine Loop
          // Draw ROM
          if (isROM > 0 && view[4] == VIEW5_IS_FEEVENTS) {processNTFPlayed(map,xUniformOffset,accel,offsets[j],getNTFEventList(moduleArray,j),romOffset,romTicks,romAccelerator,romAdorned);}
        } // Module Loop
      // Sorts each tick's entries by time once all entries are in. processNTFPlayed may have added
      // entries, so this must run last.
      for (int i = 0; xScaling == 1 && i < moduleArray.length; i += 1)
      {
        for (int j = 0; xScaling == 1 && j < moduleArray[i][1]; j++)
        {
          int key = offsets[i] + j;
          List<double[]> lons = map.get("" + key);
          order(lons);
        }
      }
        return o;
  } // mapTimeline

/**
 * Sorts every entry after the first, the tick header, ascending by time [0] and refills the same
 * list object. Keeping the object matters because key -1 shares key 0's list. Lists of three or
 * fewer entries are left as they are.
 */
private static void order(List<double[]> lons)
  { // order()
        // A list of three holds only the header and the two fixed entries, whose times already
        // ascend by 0.02 s.
        int xLen = lons.size();
        if (xLen <= 3)
          {
                return;
          }
        double[][] dblArr = new double[xLen][];
        for (int i = 0; i < xLen; i++)
          {
                dblArr[i] = lons.get(i);
          }
        // Starts at 1 so the header stays first. Each pass swaps the smallest remaining time into
        // slot i.
        for (int i = 1; i < dblArr.length - 1; i++)
          {
                for (int j = i + 1; j < dblArr.length; j++)
                  {
                        if (dblArr[j][0] < dblArr[i][0])
                          {
                                double[] temp = dblArr[i];
                                dblArr[i] = dblArr[j];
                                dblArr[j] = temp;
                          }
                  }
          }
        // The same list object is refilled, never replaced, so the alias stored under key -1 keeps
        // seeing the sorted entries.
        lons.clear();
        for (int i = 0; i < dblArr.length; i++)
          {
                lons.add(dblArr[i]);
          }
  } // order()

/**
 * Tick t in seconds at 15 ticks per second, less the accumulated drift. t = 15 with no drift gives
 * 1.0.
 */
private static double zeroF(int t, double xUniformOffset)
  { // zeroF()
        return t / 15.0 - xUniformOffset * t;
  } // zeroF()

/**
 * Ranks up to 2 add a fixed 0.018 s. Higher ranks add 1.5e-6 s per event already present, e.g.
 * xLen 4 adds 6e-6 s.
 */
private static double getActualTime(int rank, int xLen, double actual)
  { // getActualTime()
        return (rank <= 2) ? actual + 0.018 :
                             actual + xLen * 1.5e-06;
  } // getActualTime()

/**
 * In mode 3, tick n maps to column n plus the sizes of the lists at keys 0 to n-1. With three
 * entries per tick, tick 2 maps to 2 + 6 = 8. Any other mode returns the tick unchanged, and mode
 * 3 needs every key below tick present.
 */
public static int mapTick(HashMap<String, List<double[]>> tlnMap, int tick,
                                 int[] view, int[] scaling)
  { // mapTick()
        int retro = tick;
        for (int i = 0; view[0] == 3 && i < tick; i++)
        {
          retro += tlnMap.get(""+i).size();
        }
        return retro;
  } // mapTick()

/**
 * Walks keys from 0 and accumulates list sizes until the column falls inside one key's range, then
 * returns that key. Sizes 3 and 4 put column 5 in key 1, since 3 <= 5 < 7. It stops at the first
 * missing key and returns the input unchanged if none matched.
 */
public static int reverseTick(HashMap<String, List<double[]>> tlnMap, int tick,
                                 int[] view, int[] scaling)
  { // reverseTick()
        int retro = tick;
        boolean done = view[0] != 3;
        int i = 0;
        int j = 0;
        while (!done)
        {
          boolean missing = !tlnMap.containsKey(""+i);
          if (!missing)
          {
            List<double[]> lons = tlnMap.get(""+i);
            done = tick >= j && tick < j + lons.size();
            retro = done ? i : retro;
            j += lons.size();
          }
          done = done || missing;
          i++;
        }
        return retro;
  } // reverseTick()

/**
 * Returns flat triples {flags, x pixel, label}, one per column: one per tick, or one per entry of
 * the tick in mode 3. Flag 1 marks a tick's first column, 2 adds when its label is a multiple of
 * 15, and 4 adds at the halfway tick. intLen 60: tick 30 gets label 0 and flags 7, tick 45 gets
 * label 15 and flags 3.
 */
public static int[] getRulerPixels(HashMap<String, List<double[]>> tlnMap, int intLen,
                                   int[] view, int[] scaling)
  { // getRulerPixels()
        List<int[]> pixels = new LinkedList<int[]>();
        int xScaling = (view[0] == 3) ? 1 : 0;
        int xOrigin = TimelineDisplayPanel.X_PIXEL_GRID_OFFSET * scaling[0];
        int xDim = mapTickToPixel(1,0,view,scaling)[0] - xOrigin;
        // Labels restart at the halfway tick intLen/2. The third threshold, intLen, is never
        // reached inside the loop.
        int[] tracker = new int[]{0,intLen/2,intLen};
        int o = 0;
        for (int i = 0; i < intLen; i++)
        {
          for (int j = 0,k = xScaling == 1 ? tlnMap.get(""+i).size() : 1; j < k; j++)
          {
            int val = (i >= tracker[2]) ? i - tracker[2] : (i >= tracker[1]) ? i - tracker[1] : i;
            pixels.add(new int[]{((j == 0 ? 1 : 0))+((j==0&&val%15==0) ?
                                    2 : 0) +
                                 (j == 0 && (i == tracker[1] || i == tracker[2])
                                  ? 4 : 0),xOrigin + (o++)*xDim,val});
          }
        }
        int[] arr = new int[3 * pixels.size()];
        for (int i = 0; i < arr.length / 3; i++)
        {
          int[] val = pixels.get(i);
          for (int j = 0; j < val.length; j++)
          {
            arr[3*i+j] = val[j];
          }
        }
        return arr;
  } // getRulerPixels()

/**
 * Fills a nine-point outline: a shaft scaling[0] wide each side and scaling[1]*8 tall, then a head
 * a further scaling[0]*2 wide each side and scaling[1]*4 tall. With scaling 1 and base y 100, the
 * shaft spans x±1 up to y 92 and the tip reaches y 88.
 */
public void drawUpArrow(Graphics g, int xPixelTIP, int yPixelTAIL, boolean focus, Color color)
  { // drawUpArrow()
        Graphics2D g2d = (Graphics2D) g;
        int xArrowHead = scaling[0] * ARROW_HEAD_WIDTH / 2;
        int yArrowHead = scaling[1] * ARROW_HEAD_HEIGHT;
        int xArrowTail = scaling[0] * ARROW_TAIL_WIDTH / 2;
        int yArrowTail = scaling[1] * ARROW_TAIL_HEIGHT;
        int[] xArrowPixels = new int[] {xPixelTIP,
                                        xPixelTIP - xArrowTail,
                                        xPixelTIP - xArrowTail,
                                        xPixelTIP - xArrowTail - xArrowHead,
                                        xPixelTIP,
                                        xPixelTIP + xArrowTail + xArrowHead,
                                        xPixelTIP + xArrowTail,
                                        xPixelTIP + xArrowTail,
                                        xPixelTIP};
        int[] yArrowPixels = new int[] {yPixelTAIL - 0,
                                        yPixelTAIL - 0,
                                        yPixelTAIL - yArrowTail,
                                        yPixelTAIL - yArrowTail,
                                        yPixelTAIL - yArrowTail - yArrowHead,
                                        yPixelTAIL - yArrowTail,
                                        yPixelTAIL - yArrowTail,
                                        yPixelTAIL - 0,
                                        yPixelTAIL - 0};
        // The caller's color is saved and restored so later drawing is unaffected; drawText,
        // drawBoundary and drawBlock do the same.
        Color currentColor = g2d.getColor();
        g2d.setColor(focus ? Color.green : color);
        g2d.fillPolygon(xArrowPixels,yArrowPixels,xArrowPixels.length);
        g2d.setColor(currentColor);
  } // drawUpArrow()

/**
 * Text starts 2 pixels right of xPixel, with yPixel as the baseline.
 */
public void drawText(Graphics g, int xPixel, int yPixel, String text, boolean focus, Color color)
  { // drawText()
        Graphics2D g2d = (Graphics2D) g;
        Color currentColor = g2d.getColor();
        g2d.setColor(focus ? Color.green : color);
        g2d.drawString(text,xPixel + 2,yPixel);
        g2d.setColor(currentColor);
  } // drawText()

/**
 * Outlines a rectangle with four lines, green when focused.
 */
public void drawBoundary(Graphics g, int xPixel, int yPixel, int xDimension, int yDimension, boolean focus, Color color)
  { // drawBoundary()
        Graphics2D g2d = (Graphics2D) g;
        Color currentColor = g2d.getColor();
        g2d.setColor(focus ? Color.green : color);
        g2d.drawLine(xPixel,yPixel,xPixel+xDimension,yPixel);
        g2d.drawLine(xPixel+xDimension,yPixel,xPixel+xDimension,yPixel+yDimension);
        g2d.drawLine(xPixel,yPixel+yDimension,xPixel+xDimension,yPixel+yDimension);
        g2d.drawLine(xPixel,yPixel,xPixel,yPixel+yDimension);
        g2d.setColor(currentColor);
  } // drawBoundary()

/**
 * The fill always uses the given color. Only the raised outline turns green on focus, black
 * otherwise.
 */
public void drawBlock(Graphics g, int xPixel, int yPixel, int xDimension, int yDimension, boolean focus, Color color)
  { // drawBlock()
        Graphics2D g2d = (Graphics2D) g;
        Color currentColor = g2d.getColor();
        g2d.setColor(color);
        g2d.fill3DRect(xPixel,yPixel,xDimension,yDimension,true);
        g2d.setColor(focus ? Color.green : Color.black);
        g2d.draw3DRect(xPixel,yPixel,xDimension,yDimension,true);
        g2d.setColor(currentColor);
  } // drawBlock()

/**
 * Draws one item: a block, then an arrow at its bottom or a label near its base. In arrow view a
 * label is added only for effective above 2, shifted right by view[16], or by half of it when
 * effective is 12. foci[0] colors the block and foci[1] the arrow or label.
 */
public void drawMachine(Graphics g, int xPixel, int yPixel, int xDimension, int yDimension, boolean[] foci, Color color, int effective, int type, int subtype, int[] view, int[] scaling)
  { // drawMachine()
        drawBlock(g,xPixel,yPixel,xDimension-scaling[0]*X_PIXEL_GRID_OFFSET,yDimension,foci[0],color);
        switch(view[2])
        {
          case VIEW3_IS_ARROW:
            drawUpArrow(g,xPixel,yPixel+yDimension - Y_PIXEL_GRID_OFFSET * scaling[1]*mapView(view)[1],foci[1],Color.black);
            if (effective > 2)
            {
              drawText(g,xPixel + (effective == 12 ? view[16] / 2 : view[16]),yPixel+4*yDimension/5,element(type,subtype,view),foci[1],Color.black);
            }
            break;
          case VIEW3_IS_TEXT:
            drawText(g,xPixel,yPixel+4*yDimension/5,element(type,subtype,view),foci[1],Color.black);
            break;
          default:
            break;
        }
  } // drawMachine()

/**
 * First counts how many repetitions land on each tick. Then a tick with one repetition is drawn
 * once in black, and a tick with several is drawn once, on its last repetition, in white. The
 * stack count encodes this as described at the update step.
 */
public void drawModule(Graphics g, int xPixel, int yPixel, int xDimension, int yDimension, boolean focus, Color color, int[] effective, int[] coordinates, int[] view, int[] scaling)
  { // drawModule()
        drawBlock(g,xPixel,yPixel,xDimension-scaling[0]*X_PIXEL_GRID_OFFSET,yDimension,focus,color);
        int xEffective = effective.length / 6;
        // Number of elements landing on each tick
        HashMap<String, String> displayed = new HashMap<String, String>();
        // Each element's repetitions fall on tick + m*spacing for m below its count. The map
        // counts them per tick.
        for (int l = 0, n = 0; l < xEffective; l++)
        {
          int tick = effective[6 * l + 3];
          int count = effective[6 * l + 4];
          int deltaDisplayed = effective[6 * l + 5];
          for (int m = 0; m < count; m++)
          {
            n += 1;
            int lt = tick + m * deltaDisplayed;
            int paint = (displayed.containsKey("" + (lt))) ? Integer.parseInt(displayed.get("" + (lt))) + 1 : 1;
            displayed.put("" + (lt), "" + paint);
          }
        }
        for (int l = 0, m = 0; l < xEffective; l++)
        {
          int et = effective[6 * l + 0];
          int type = effective[6 * l + 1];
          int subtype = effective[6 * l + 2];
          int deltaTick = effective[6*l+3];
          int stackHeight = effective[6 * l + 4];
          int l2k = effective[6 * l + 5];
          for (int n = 0; n < stackHeight; n++)
          {
            m++;
            int tick = deltaTick + n * l2k;
            int paint = Integer.parseInt(displayed.get("" + tick));
            int[] mappedCards = mapTickToPixel(tick,1,view,scaling);
            // Only a stored value of 1 (a single repetition) or -1 (the last of several) is drawn.
            int drawn = (paint == 1 || paint == -1) ? view[2] : -1;
            // Focus compares the absolute tick, module start plus relative tick, with gTick.
            boolean focused = gTick == coordinates[0]+tick;
            switch(drawn)
            {
              case VIEW3_IS_ARROW:
                drawUpArrow(g,xPixel+mappedCards[0],yPixel+yDimension - Y_PIXEL_GRID_OFFSET * scaling[1]*mapView(view)[1],focused,paint == 1 ? Color.black : Color.white);
                break;

              case VIEW3_IS_TEXT:
                drawText(g,xPixel+mappedCards[0],yPixel+4*yDimension/5,element(type,subtype,view),focused,paint == 1 ? Color.black : Color.white);
                break;

              default:
                break;
            } // switch()
            // Three repetitions on a tick: 3 is read and -2 stored, then -2 is read and -1 stored,
            // then -1 is read, drawn white and -1 kept. Two repetitions go 2, -1, drawn.
            displayed.put("" + tick,
                          ((paint == 1 || paint == -1) ? "" + paint : ((paint > 1) ? "" + (-paint + 1) : "" + (paint + 1))));
          }
        }
  } // drawModule()

/**
 * Builds a per-tick list of NTF events for one module row. Array positions are absolute ticks, and
 * ticks before the module start stay 0. A nonzero entry is an event subtype, made negative when
 * the event falls in a skipped part of the played sequence. The arming rules are described at the
 * second pass.
 */
public static int[] getNTFEventList(int[][]
                 inProgram, int module)
  { // getNTFEventList()
        int[] sd = getTimelineOffsets(inProgram);
        int index = 0;
        int card = inProgram[module][index++];
        int levelLength = inProgram[module][index++];
        int origin = inProgram[module][index++];
        int count = inProgram[module][index++];

        // Reads header [6] Nntf_stealable[3] as sp and [7] ntf_flag[3] as rp. [4] is read but not
        // used below.
        int mc = inProgram[module][index];
        int sp = inProgram[module][index+2];
        int rp = inProgram[module][index+3];
        int armed = 0;
        int lastSubtype = 0;
        int[] sequence = new int[] {0,0};
        // sub holds one text entry per tick of the form ntfOn:type:subtype, sized to run to the
        // end of this module.
        String[] sub = new String[sd[module] + levelLength];
        int[] ntfList = new int[sd[module] + levelLength];
        index += 9;

        for (int i = 0; i < count; i++)
        {
          int fixed = inProgram[module][index++];
          int width = inProgram[module][index++];
          int ntfOn = inProgram[module][index++];
          int locations = inProgram[module][index++];
          int rules = inProgram[module][index++];
          int locationStart = index + rules * 6;
          int[] mt = new int[locations];
          for (int j = 0; locations > 0 && j < rules; j++)
          {
            int type = inProgram[module][index++];
            int subtype = inProgram[module][index++];
            int ramp = inProgram[module][index++];
            int offset = inProgram[module][index++];
            int repeat = inProgram[module][index++];
            int spacing = Math.max(inProgram[module][index++], 1);
            for (int iGather = 0; iGather < locations; iGather++)
            {
              mt[iGather] = inProgram[module][locationStart + iGather];
              for (int iRepeat = 0; iRepeat < repeat; iRepeat++)
              {
                // Repetitions past the module end are clamped to its last tick. Length 30,
                // location 28, offset 3 gives tick start + 29.
                int tick = sd[module] + Math.min(mt[iGather] + offset + iRepeat * spacing,
                                   levelLength - 1);
                // Only types up to 2 and type 11 are kept. A later element on the same tick
                // overwrites the earlier one.
                if (type <= 2 || type == 11)
                {
                  sub[tick] = ntfOn + ":" + type + ":" + subtype;
                }
              } // iRepeat Loop
            } // iGather Loop
          } // j Loop
          // Skips the locations, or, when there are none, the six-value elements that the loop
          // above never read.
          index += (locations > 0) ? locations : 6 * rules;
        } // i Loop

        // Scans ticks in order, so arming and the two sequence counters depend on event order
        // across the whole module.
        for (int i = sd[module]; i < sub.length; i++)
        {
          if (sub[i] != null && !"".equals(sub[i]))
          {
            String[] fields = sub[i].split(":");
            int ntfOn = Integer.parseInt(fields[0]);
            int xType = Integer.parseInt(fields[1]);
            int subtype = Integer.parseInt(fields[2]);
            int index2 = i;
            // Every qualifying event not of subtype 17 or 18 first stores its plain subtype; the
            // branches below may negate it.
            if ((xType <= 2 || xType == 11) && subtype != 17 && subtype != 18)
            {
              ntfList[index2] = subtype;
            }
            // A type-0 event of subtype 18 arms the next qualifying NTF event.
            if (xType == 0 && subtype == 18)
            {
                  armed = 1;
            }
            else if (ntfOn == 1 &&
                  (xType <= 2 || xType == 11) &&
                  subtype != 17 &&
                  subtype != 18 &&
                  armed == 1)
            {
                  // On an armed event sequence[0] counts toward sp, and reaching sp resets it and
                  // gives a sign by rp. sp 3 and rp 2: the first armed event is negated because
                  // sequence[1] is 0 < 1, the second stays positive, and the third hits sp and is
                  // positive.
                  armed = 0;
                  sequence[0] += 1;
                  if (sequence[0] == sp)
                  {
                    sequence[0] = 0;
                    ntfList[index2] = lastSubtype = ((rp > 0) ?
                                            ntfList[index2] :
                                              -ntfList[index2]);
                  }
                  else if (rp == 0)
                  {
                    lastSubtype = ntfList[index2];
                  }
                  else if (sequence[1] < rp-1)
                  {
                    ntfList[index2] = lastSubtype = -ntfList[index2];
                  }
                  else
                  {
                    lastSubtype = ntfList[index2];
                  }
                  // sequence[1] counts the negated armed events and limits further negation to rp
                  // - 1 of them.
                  sequence[1] += (ntfList[index2] < 0 ? 1 : 0);
            }
            else if (ntfOn == 1 && (xType <= 2 || xType == 11) &&
                  subtype != 17 && subtype != 18)
            {
                  // Events while unarmed copy the sign of the last armed event.
                  ntfList[index2] = (lastSubtype < 0 ? -Math.abs(ntfList[index2]) : ntfList[index2]);
            }
          }
        }
        return ntfList;
  } // getNTFEventList()

/**
 * Scans a module's NTF event list and adds type-26 start and type-27 stop entries into the tick
 * map at the tick before each trigger. numTicks is header [8], srlTick [9], per [10] and freQ
 * [11]. The scan stops numTicks + 2 ticks before the end of the list so the lookahead stays in
 * range.
 */
public static void processNTFPlayed(HashMap<String, List<double[]>> map,
        double xUniformOffset, int rte, int tlnCard, int[] eventList,
        int numTicks, int srlTick, int per, int freQ)
  { // processNTFPlayed()
    boolean fireGfe = false;
    int sequence = 0;
    for (int i = tlnCard; !fireGfe && i < eventList.length - numTicks - 2; i++)
    {
      boolean top = false;
      boolean bottom = false;
      boolean last = false;
      int xMax = 0;
      // xMax becomes the distance to the first nonzero event in the next numTicks + 1 ticks, or
      // numTicks + 2 if there is none.
      for (int j = 1; !last && j < numTicks + 2; j++) {xMax = (eventList[i + j] != 0) ? j : xMax; last = !last && eventList[i + j] != 0;}
      xMax = (last) ? xMax : numTicks + 2;
      if (fireGfe)
      {
        sequence += 1;
        if (sequence >= per)
        {
          sequence = 0;
          if (xMax > numTicks)
          {
            top = true;
            bottom = false;
          }
        }
      }
      // An event with no other event within numTicks ticks starts a run. numTicks 4 with events at
      // 10 and 16: from 10, ticks 11 to 15 are empty, xMax is 6 > 4, so a start entry goes to tick
      // 9.
      if (eventList[i] != 0)
      {
        if (xMax > numTicks)
        {
          top = true;
          sequence = 0;
          bottom = false;
        }
      }
      else
      {
        // With freQ 0, an empty tick exactly srlTick + 1 before the next event marks a stop.
        // srlTick 2 with the next event at 16 triggers at 13 and writes to tick 12.
        if (freQ == 0 && xMax == srlTick + 1)
        {
          top = false;
          sequence = 0;
          bottom = true;
        }
      }
      // With freQ 1, the stop test looks only for the next positive event. A stop found here
      // overrides a start set above.
      if (eventList[i] <= 0 && freQ == 1)
      {
        int xx = 0;
        for (int j = 1; xx == 0 && j < srlTick + 2; j++) {xx = (eventList[i + j] > 0 ? j : xx);}
        xx = xx > 0 ? xx : srlTick + 2;
        if (xx == srlTick + 1)
        {
          top = false;
          sequence = 0;
          bottom = true;
        }
      }
      if (top)
      {
        double eventTime = 0.002;
        // Tick 0 writes into its own list instead of -1. The list for the tick must already exist.
        int tick = Math.max(i-1,0);
        List<double[]> lons = map.get("" + tick);
        // Start entries get rank rte + 1 and a time 0.002 s after getActualTime.
        double[] dblArr = new double[]{getActualTime(rte+1,lons.size()-3,zeroF(tick,xUniformOffset))+eventTime,rte+1,26.0,0};
        lons.add(dblArr);
      }
      else if (bottom)
      {
        // Stop entries take the rank-0 time offset of +0.018 s plus 3e-6 s.
        double eventTime = 0.000003;
        int tick = Math.max(i-1,0);
        List<double[]> lons = map.get("" + tick);
        double[] dblArr = new double[]{getActualTime(0,lons.size()-3,zeroF(tick,xUniformOffset))+eventTime,rte+1,27.0,0};
        lons.add(dblArr);
      }
    }
  } // processNTFPlayed()

/**
 * Runs the same start and stop detection as processNTFPlayed, directly on the tick list. Scheme 0
 * draws a cyan block for a start and a red block for a stop at row index + 1. Scheme 2 draws
 * nothing and returns the label of the first start or stop at tick xFeast[0].
 */
public String processNTF(int scheme, Object g, int[] xFeast, int index, int tlnCard, int[] eventList, int numTicks, int srlTick, int per, int freQ,
                                int[] view, int[] scaling)
  { // processNTF()
    String marked = "";
    boolean fireGfe = false;
    int sequence = 0;
    // With scheme 2 the scan ends as soon as a label is set. With scheme 0 nothing is returned, so
    // it runs to the end.
    for (int i = tlnCard; "".equals(marked) && i < eventList.length - numTicks - 2; i++)
    {
      boolean top = false;
      boolean bottom = false;
      boolean last = false;
      int xMax = 0;
      for (int j = 1; !last && j < numTicks + 2; j++) {xMax = (eventList[i + j] != 0) ? j : xMax; last = !last && eventList[i + j] != 0;}
      xMax = (last) ? xMax : numTicks + 2;
      if (fireGfe)
      {
        sequence += 1;
        if (sequence >= per)
        {
          sequence = 0;
          if (xMax > numTicks)
          {
            top = true;
            bottom = false;
          }
        }
      }
      if (eventList[i] != 0)
      {
        if (xMax > numTicks)
        {
          top = true;
          sequence = 0;
          bottom = false;
        }
      }
      else
      {
        if (freQ == 0 && xMax == srlTick + 1)
        {
          top = false;
          sequence = 0;
          bottom = true;
        }
      }
      if (eventList[i] <= 0 && freQ == 1)
      {
        int xx = 0;
        for (int j = 1; xx == 0 && j < srlTick + 2; j++) {xx = (eventList[i + j] > 0 ? j : xx);}
        xx = xx > 0 ? xx : srlTick + 2;
        if (xx == srlTick + 1)
        {
          top = false;
          sequence = 0;
          bottom = true;
        }
      }
      if (top)
      {
        if (scheme == 0)
        {
          // Arrow view draws each NTF block three ticks wide, text view one tick.
          int fade = (view[2] == VIEW3_IS_ARROW) ? 3 : 1;
          int[] mappedCards = mapTickToPixel(i,index+1,view,scaling);
          int[] mappedOffset = mapTickToPixel(fade,1,view,scaling);
          // The block is focused anywhere in its width, but the arrow or label only at its first
          // tick.
          boolean[] foci = new boolean[]{gTick >= i && gTick < i + fade,gTick == i};
          drawMachine((Graphics) g,mappedCards[0],mappedCards[1],mappedOffset[0],mappedOffset[1]-scaling[1]*ARROW_HEAD_HEIGHT,foci,Color.cyan,index,26,0,view,scaling);
        }
        else if (scheme == 2)
        {
          if (xFeast[0] == i)
          {
            // The labels match what element gives for types 26 and 27 with subtype 0, prefixed by
            // the row index.
            marked = index + ":1A:00";
          } // if (xFeast.. i)
        } // if (scheme)
      }
      else if (bottom)
      {
        if (scheme == 0)
        {
          int fade = (view[2] == VIEW3_IS_ARROW) ? 3 : 1;
          int[] mappedCards = mapTickToPixel(i,index+1,view,scaling);
          int[] mappedOffset = mapTickToPixel(fade,1,view,scaling);
          boolean foci[] = new boolean[]{gTick >= i && gTick < i + fade,gTick == i};
          drawMachine((Graphics) g,mappedCards[0],mappedCards[1],mappedOffset[0],mappedOffset[1]-scaling[1]*ARROW_HEAD_HEIGHT,foci,Color.red,index,27,0,view,scaling);
        } // if (scheme)
        else if (scheme == 2)
        {
          if (xFeast[0] == i)
          {
            marked = index + ":1B:00";
          } // if (xFeast.. i)
        } // if (scheme)
      }
    }
    return marked;
  } // processNTF()

/**
 * Returns the events at a tick as comma-separated text. In mode 3 the tick is a column counted
 * over every map entry in key order, and the result is rank:type:subtype:time for that entry, or
 * empty for a header column. Otherwise it gathers rank:type:subtype for every repetition on that
 * tick, plus any NTF start or stop label.
 */
public String getEventsAtTick(Object[] o, int tick, int[] view)
  { // getEventsAtTick()
        String str = "";
        // Holds up to 256 matches. A 257th match throws ArrayIndexOutOfBoundsException.
        String[] output = new String[256];
        // A zero view[3] makes element include the subtype in every label.
        int[] elementView = new int[]{0,0,0,0};
        int nOutput = 0;
        int[][] timelines = (int[][]) o[0];
        HashMap<String, List<double[]>> tlnMap = ((HashMap<String, List<double[]>>) o[1]);
        int[] offset = getTimelineOffsets(timelines);
        int xSoFar = 0;
        boolean found = false;

        for (int j = 0; !found && view[0] == 3 && timelines != null && j < timelines.length; j++)
        { // j origin=0
          // Walks ticks in key order and counts entries in xSoFar. This matches the column
          // numbering in drawTimeline's mode-3 loop.
          for (int i = 0; !found && i < timelines[j][1]; i++)
          { // i origin=0
            int key = offset[j] + i;
            List<double[]> deMax = tlnMap.get("" + key);
            for (int iGather = 0; !found && iGather < deMax.size(); iGather++, xSoFar++)
            {
              if (xSoFar == tick)
              {
                found = true;
                double[] subRank = deMax.get(iGather);
                str = iGather == 0 ? "" : (((int) subRank[1]) + ":" +
                        element((int) subRank[2],(int) subRank[3],elementView) + ":" + subRank[0]);
              }
            }
          } // i origin=0
        } // j origin=0

        for (int j = 0; view[0] != 3 && timelines != null && j < timelines.length; j++)
        { // j origin=0
                int level = 4;
                // Null rows are skipped through zero counts.
                int yLen = timelines[j] == null ? 0 : timelines[j][3];
                int ormcev1 = timelines[j] == null ? 0 : timelines[j][4];
                int ormc = (view[1] == VIEW4_IS_EVENT) ? yLen : getEventTypes(timelines).length;
                int isROM = timelines[j] == null ? 0 : timelines[j][level+1];
                int romType = timelines[j] == null ? 0 : timelines[j][level+2];
                int romSubroutine = timelines[j] == null ? 0 : timelines[j][level+3];
                int romOffset = timelines[j] == null ? 0 : timelines[j][level+4];
                int romTicks = timelines[j] == null ? 0 : timelines[j][level+5];
                int romAccelerator = timelines[j] == null ? 0 : timelines[j][level+6];
                int romAdorned = (view[5] != VIEW6_IS_DEFAULT) ? 3 - view[5] :
                                 (timelines[j] == null ? 0 : timelines[j][level+7]);
                // Module blocks start after the 13 header entries.
                level = 13;
                for (int k = 0; timelines[j] != null && k < yLen; k++)
                { // k origin=0
                  int rrDeservingLines = timelines[j][level + 3];
                  int accellStart = timelines[j][level + 4];
                  // As in mapTimeline, the locations follow the six-value elements.
                  int locationStart = level + 5 + 6 * accellStart;
                  level += 5;
                  for (int nime = 0; rrDeservingLines > 0 && nime < accellStart; nime++)
                  { // nime origin=0
                      int rt = timelines[j][level + 0];
                      int entre = timelines[j][level + 1];
                      int ln = timelines[j][level + 2];
                      int deTimelineOffset = timelines[j][level + 3];
                      int deCuentas = timelines[j][level + 4];
                      int deGuabimentos = Math.max(timelines[j][level + 5], 1);
                      level += 6;
                      for (int nime2 = 0; nime2 < deCuentas; nime2++)
                      { // nime2 origin=0
                        for (int iDown = 0; iDown < rrDeservingLines; iDown++)
                        {
                          // Unlike mapTimeline, no one-tick shift is applied for ranks up to 2.
                          if (offset[j] + timelines[j][locationStart + iDown] +
                                 deTimelineOffset + deGuabimentos*nime2 == tick)
                          {
                            output[nOutput++] = rt + ":" + element(entre,ln,elementView);
                          }
                        }
                      } // nime2 origin=0
                  } // nime origin=0
                  // Skips past the locations, or past the unread elements when the machine has no
                  // locations.
                  level += (rrDeservingLines > 0) ? rrDeservingLines : 6*accellStart;
                } // k origin=0
                // Draw ROM
                if (isROM > 0 && view[4] == VIEW5_IS_FEEVENTS)
                {
                  // graphics and scaling are passed as null because scheme 2 draws nothing.
                  output[nOutput++] = processNTF(2,null,new int[]{tick},ormc,offset[j],getNTFEventList(timelines,j),romOffset,romTicks,romAccelerator,romAdorned,view,null);
                }
        } // j origin=0

        // Empty outputs, such as a processNTF with no match, are dropped before joining.
        for (int j = 0; view[0] != 3 && j < nOutput; j++)
        {
          str += ("".equals(output[j]) ? "" : ("".equals(str) ? output[j] : ("," + output[j])));
        }
        return str;
  } // getEventsAtTick()


/**
 * Paints every row. Mode 3 draws one item per map entry in consecutive columns. Other modes draw
 * per element repetition with module boundaries, or whole modules per row when view[1] is 1,
 * followed by the NTF blocks. Returns 1 when all drawing finished and 0 if any exception cut it
 * short, since the catch discards it silently.
 */
public int drawTimeline(Graphics g, Object[]
                                o, int[] view, int[] scaling)
  { // drawTimeline()
        int targ = 0;
        // Passed to processNTF as xFeast, which scheme 0 never reads.
        int[] ls = new int[32];

        try
        {
                int xScaling = (view[0] == 3) ? 1 : 0;
                int[][] timelines = (int[][]) o[0];
                HashMap<String, List<double[]>> tlnMap = ((HashMap<String, List<double[]>>) o[1]);
                // Item height is one row's spacing minus the arrow head height, which leaves a gap
                // between rows.
                int offsetHeight = mapTickToPixel(1,1,view,scaling)[1] - scaling[1]*ARROW_HEAD_HEIGHT;
                int[] offset = getTimelineOffsets(timelines);
                int[] types = getEventTypes(timelines);
                Color[] colors = new Color[]{Color.cyan,Color.pink,Color.red,Color.yellow,Color.magenta,Color.orange};
                int effectivePixelSum = 0;
                // Columns advance by each tick's list size, skipping each tick's header column.
                // Ticks 0 and 1 with three entries each draw at columns 1, 2 and 4, 5.
                for (int j = 0; view[0] == 3 && j < timelines.length; j++)
                { // j origin=0
                        int[] origin = mapTickToPixel(1,1,view,scaling);
                        // Rows below the event types hold the NTF entries and then the two fixed
                        // entries.
                        int yLen = getEventTypes(timelines).length + (view[4] == VIEW5_IS_FEEVENTS ? 1 : 0);
                        if (timelines[j] != null)
                        {
                         for (int i = 0; i < timelines[j][1]; i++)
                         { // i origin=0
                          int key = offset[j] + i;
                          List<double[]> events = tlnMap.get("" + key);
                          for (int level = 1; level < events.size(); level++)
                          { // level origin=1
                            double[] subRank = events.get(level);
                            int xPixel = effectivePixelSum + level;
                            int type = (int) subRank[1];
                            int subtype = (int) subRank[2];
                            int accelerator = (int) subRank[3];
                            // Types 26 and 27 share the NTF row, 15 goes one below it and 187 two
                            // below. Other types go to their event-type row, and with view[1]
                            // equal to 1 everything goes to row 1.
                            int ytype = (view[1] == VIEW4_IS_EVENT) ? 1 :
                                          (subtype == 26) ? yLen :
                                          (subtype == 27) ? yLen :
                                          (subtype == 15) ? yLen + 1 :
                                          (subtype == 187) ? yLen + 2 :
                                          mapTypeToIndex(types,type)+1;
                            int[] mappedCards = mapTickToPixel(xPixel,ytype,view,scaling);
                            boolean[] foci = new boolean[]{gTick >= xPixel && gTick < xPixel + 1,gTick == xPixel};
                            // Color cycles through six colors by rank, e.g. rank 7 gives pink.
                            drawMachine(g,mappedCards[0],mappedCards[1],origin[0],offsetHeight,foci,colors[type%colors.length],type,subtype,accelerator,view,scaling);
                          } // level origin=1
                          effectivePixelSum += events.size();
                         } // i origin=0
                        }
                } // j origin=0
                // Non-mode-3 drawing walks the same header and module layout as mapTimeline.
                for (int j = 0; view[0] != 3 && j < timelines.length; j++)
                {
                  if (timelines[j] == null) {continue;}
                  int index = 0;
                  int card = timelines[j][index++];
                  int length = timelines[j][index++];
                  int start = timelines[j][index++];
                  int mc = timelines[j][index++];
                  int rivf = timelines[j][index];
                  int ormc = (view[1] == VIEW4_IS_EVENT) ? mc : getEventTypes(timelines).length;
                  int isROM = timelines[j][index + 1];
                  int romType = timelines[j][index + 2];
                  int romSubroutine = timelines[j][index + 3];
                  int romOffset = timelines[j][index + 4];
                  int romTicks = timelines[j][index + 5];
                  int romAccelerator = timelines[j][index + 6];
                  int romAdorned = (view[5] != VIEW6_IS_DEFAULT) ? 3 - view[5] : timelines[j][index + 7];
                  index += 9;
                  for (int k = 0; k < mc; k++)
                  { // Module Loop
                    int fixed = timelines[j][index++];
                    int width = timelines[j][index++];
                    int ntfOn = timelines[j][index++];
                    int ticks = timelines[j][index++];
                    int mrivf = timelines[j][index++];
                    int locationStart = index + 6 * mrivf;
                    int[] machineLocations = new int[ticks];
                    int[] rank = new int[]{0,0};
                    int[] remit = new int[6 * mrivf];
                    for (int l = 0; ticks > 0 && l < mrivf; l++)
                    {
                      for (int m = 0; m < 6; m++)
                      {
                        remit[6 * l + m] = timelines[j][index + m];
                      }
                      int rt = timelines[j][index];
                      rank[0] = (l == 0) ? rt : (rt < rank[0]) ? rt : rank[0];
                      rank[1] = (l == 0) ? rt : (rt > rank[1]) ? rt : rank[1];
                      index += 6;
                    }
                    // The lowest and highest element ranks become event-type rows, giving the
                    // boundary its top and bottom.
                    rank[0] = mapTypeToIndex(types,rank[0]);
                    rank[1] = mapTypeToIndex(types,rank[1]);
                    // Boundaries of modules with a negative fixed tag
                    for (int l = 0; view[1] == VIEW4_IS_ALL && fixed < 0 && l < ticks; l++)
                    {
                      machineLocations[l] = timelines[j][locationStart + l];
                      // A negative fixed tag spans the boundary in mapped columns: location and
                      // location + width are both put through mapTick.
                      int xStart = mapTick(tlnMap,offset[j] + machineLocations[l],view,scaling);
                      int xLen = mapTick(tlnMap,offset[j] + machineLocations[l] + width,view,scaling)
                                 - mapTick(tlnMap,offset[j] + machineLocations[l],view,scaling);
                      int[] xBegin = mapTickToPixel(xStart,rank[0]+1,view,scaling);
                      int[] xEnd = mapTickToPixel(xLen,rank[1]-rank[0]+1,view,scaling);
                      boolean last = gTick >= xStart && gTick < xStart + xLen;
                      drawBoundary(g,xBegin[0],xBegin[1],xEnd[0]-scaling[0]*X_PIXEL_GRID_OFFSET,xEnd[1]-scaling[1]*ARROW_HEAD_HEIGHT,last,Color.black);
                    }
                    // Same cursor rule as mapTimeline: start at the elements when there are
                    // locations, otherwise stay past them.
                    int cursor = (ticks > 0) ? locationStart - 6 * mrivf : index;
                    for (int l = 0; ticks > 0 && l < mrivf; l++)
                    { // Element Loop
                      int rt = timelines[j][cursor++];
                      int entre = timelines[j][cursor++];
                      int ln = timelines[j][cursor++];
                      int deTimelineOffset = timelines[j][cursor++];
                      int deCuentas = timelines[j][cursor++];
                      int deGuabimentos = Math.max(timelines[j][cursor++], 1);
                      int step = (xScaling != 0) ? 1 : deGuabimentos;
                      for (int m = 0; m < ticks; m++)
                      {
                        machineLocations[m] = timelines[j][locationStart + m];
                        for (int n = 0; xScaling == 0 && view[1] == VIEW4_IS_ALL && n < deCuentas; n++)
                        {
                          // Fixed tags -1 and -3 shift the color three places, so those modules
                          // stand apart from others of the same rank.
                          int shade = (fixed != -1 && fixed != -3) ? rt : rt + 3;
                          int tick = offset[j] + machineLocations[m] + deTimelineOffset + n * step;
                          int[] mappedCards = mapTickToPixel(tick,mapTypeToIndex(types,rt)+1,view,scaling);
                          // Each repetition block is one spacing wide, or one column in mode 3.
                          int[] mappedOffset = mapTickToPixel(view[0] == 3 ? 1 : step,1,view,scaling);
                          boolean[] foci = new boolean[]{gTick >= tick && gTick < tick + step,gTick == tick};
                          drawMachine(g,mappedCards[0],mappedCards[1],mappedOffset[0],offsetHeight,foci,colors[shade%colors.length],rt,entre,ln,view,scaling);
                        }
                        for (int n = 0; xScaling != 0 && view[1] == VIEW4_IS_ALL && n < deCuentas; n++)
                        {
                          int tick = offset[j] + machineLocations[m] + deTimelineOffset + n * step;
                          List<double[]> events = tlnMap.get("" + tick);
                          int mappedTick = mapTick(tlnMap,tick,view,scaling);
                          for (int level = 1; level < events.size(); level++)
                          {
                            double[] subRank = events.get(level);
                            int xPixel = mappedTick + level;
                            int type = (int) subRank[1];
                            int subtype = (int) subRank[2];
                            int accelerator = (int) subRank[3];
                            int shade = (fixed != -1 && fixed != -3) ? type : type + 3;
                            int[] mappedCards = mapTickToPixel(xPixel,mapTypeToIndex(types,type)+1,view,scaling);
                            int[] mappedOffset = mapTickToPixel(step,1,view,scaling);
                            boolean[] foci = new boolean[]{gTick >= xPixel && gTick < xPixel + step,gTick == xPixel};
                            drawMachine(g,mappedCards[0],mappedCards[1],mappedOffset[0],offsetHeight,foci,colors[shade%colors.length],type,subtype,accelerator,view,scaling);
                          }
                        }
                      }
                    } // Element Loop
                    // Boundaries of the remaining modules
                    for (int l = 0; view[1] == VIEW4_IS_ALL && fixed >= 0 && l < ticks; l++)
                    {
                      // For non-negative fixed tags the boundary starts at the module location and
                      // spans width ticks.
                      int xStart = offset[j] + machineLocations[l];
                      int[] xBegin = mapTickToPixel(xStart,rank[0]+1,view,scaling);
                      int[] xEnd = mapTickToPixel(width,rank[1]-rank[0]+1,view,scaling);
                      boolean last = gTick >= xStart && gTick < xStart + width;
                      drawBoundary(g,xBegin[0],xBegin[1],xEnd[0]-scaling[0]*X_PIXEL_GRID_OFFSET,xEnd[1]-scaling[1]*ARROW_HEAD_HEIGHT,last,Color.black);
                    }
                    // With view[1] equal to 1 each module is one block in row k + 1, one per
                    // location, with its repetitions drawn inside by drawModule.
                    for (int l = 0; view[1] == VIEW4_IS_EVENT && l < ticks; l++)
                    {
                      int xStart = offset[j] + machineLocations[l];
                      int[] mappedCards = mapTickToPixel(xStart,k+1,view,scaling);
                      int[] mappedWidth = mapTickToPixel(width,1,view,scaling);
                      boolean last = gTick >= xStart && gTick < xStart + width;
                      drawModule(g,mappedCards[0],mappedCards[1],mappedWidth[0],offsetHeight,last,
                                 colors[k%colors.length],remit,new int[]{xStart,width},view,scaling);
                    }
                    // Moves to the next module block as in mapTimeline.
                    index = cursor + ((ticks > 0) ? ticks : ticks + 6 * mrivf);
                  } // Module Loop
                  // Draw ROM
                  if (isROM > 0 && view[4] == VIEW5_IS_FEEVENTS)
                  {
                    // The NTF blocks are drawn last, over the module items.
                    processNTF(0,g,ls,ormc,offset[j],getNTFEventList(timelines,j),romOffset,romTicks,romAccelerator,romAdorned,view,scaling);
                  }
                }
                // Reached only when no exception was thrown above.
                targ = 1;
        } // try
        catch(Exception hose) {}
        return targ;
  } // drawTimeline()

/**
 * Paints from the shared structures built in setupPanel, so it shows their state as of the last
 * setup or reload.
 */
public int drawTimeline(Graphics g)
  { // drawTimeline()
    return drawTimeline(g,new Object[]{timelines,tlnMap},view,scaling);
  } // drawTimeline()
}
