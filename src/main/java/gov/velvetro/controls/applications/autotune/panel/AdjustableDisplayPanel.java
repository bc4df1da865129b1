/*
 * Adds an editing mode to the display panel, in which each BPM gets three short horizontal lines
 * (nominal, nominal+tolerance, nominal−tolerance) and five white square handles that can be
 * dragged with the mouse. setEditing(true) copies the nominals and tolerances from readingData
 * into parallel arrays and positions every handle with calculateOneRectangle, which maps values
 * through worldToX and worldToY. mouseMoved records which BPM's handle is under the pointer and
 * signals which kind of handle it is through the cursor it sets. mouseDragged reads that cursor to
 * decide whether the nominal or the tolerance changes. Resizes and limit changes recompute the
 * handles, and commitAuto returns the edited values keyed by BPM name.
 */
package gov.velvetro.controls.applications.autotune.panel;

import gov.velvetro.controls.applications.autotune.Servlet;
import gov.velvetro.controls.applications.autotune.edit.model.Orientation;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.swing.CellRendererPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class AdjustableDisplayPanel extends DisplayPanel
{
  static final long serialVersionUID=-3943171644665018151L;
  /**
   * Side length of every handle square; handles are centred vertically on their line.
   */
  private static final double editSquareSize=6d;//pixels
  private static final Cursor moveCursor=Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
  private static final Cursor nResizeCursor=Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR),
                              sResizeCursor=Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
  /**
   * Text area styled with the look-and-feel tooltip colours, border and font, so it can be stamped
   * by rendererPane as a tooltip-like box.
   */
  private static class EditingToolTip extends JTextArea
  {
    static final long serialVersionUID=-8207152394598606495L;
    public EditingToolTip()
    {
      super();
      setBackground(UIManager.getColor("ToolTip.background"));
      setBorder(UIManager.getBorder("ToolTip.border"));
      setFont(UIManager.getFont("ToolTip.font"));
      setForeground(UIManager.getColor("ToolTip.foreground"));
    }
    /**
     * Reports itself as showing although it is only ever painted through rendererPane and never
     * added to a visible container.
     */
    public boolean isShowing() { return true; }
    public void setText(double val) { setText(BeamPositionPanel.formatDouble(val)); }
  }
  /**
   * Static, so one tooltip component and one renderer pane are shared by every instance of this
   * panel.
   */
  private static final EditingToolTip toolTip=new EditingToolTip();
  private static final CellRendererPane rendererPane=new CellRendererPane();
  private boolean editing=false;
  private boolean showToolTip=false;
  /**
   * Index of the BPM whose handle is under the pointer, or -1 for none; which handle it is can be
   * told only from the current cursor, where moveCursor means the middle handle.
   */
  private int mouseOver=-1;
  /**
   * Parallel arrays indexed by BPM, allocated in setEditing(true) and set to null by
   * setEditing(false).
   */
  private double[] editingNominal=null,editingTolerance=null;
  private Rectangle2D.Double[] upperLeftRectangle=null,upperRightRectangle=null,
                              middleRectangle=null,
                              lowerLeftRectangle=null,lowerRightRectangle=null;
  private Line2D.Double[] upperLine=null,middleLine=null,lowerLine=null;
  public AdjustableDisplayPanel(Servlet servlet,Orientation orient)
  {
    super(servlet,orient);
    addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent ev) { AdjustableDisplayPanel.this.componentResized(); }
    });
    addMouseMotionListener(new MouseMotionAdapter()
    {
      public void mouseDragged(MouseEvent ev) { AdjustableDisplayPanel.this.mouseDragged(ev); }
      public void mouseMoved(MouseEvent ev) { AdjustableDisplayPanel.this.mouseMoved(ev); }
    });
  }
  /**
   * The handle arrays are null when not editing, so the early return must come before the fill
   * loop; the tooltip is drawn before the handles.
   */
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    Graphics2D g2=(Graphics2D)g.create();
    if(!editing) return;
    if(showToolTip) paintToolTip(g);
    g2.setPaint(Color.WHITE);
    for(int i=0;i<upperLeftRectangle.length;i++)
    {
      g2.fill(upperLeftRectangle[i]);
      g2.fill(upperRightRectangle[i]);
      g2.fill(middleRectangle[i]);
      g2.fill(lowerLeftRectangle[i]);
      g2.fill(lowerRightRectangle[i]);
    }
  }
  /**
   * The base class takes the new limit first, then the handles are recomputed because their
   * positions come from worldToY.
   */
  public void setUpperLimit(double newUpperLimit)
  {
    super.setUpperLimit(newUpperLimit);
    if(editing) calculateAllRectangles();
    repaint();
  }
  public void setLowerLimit(double newLowerLimit)
  {
    super.setLowerLimit(newLowerLimit);
    if(editing) calculateAllRectangles();
    repaint();
  }
  /**
   * Handle positions are in pixels, so a size change moves every handle.
   */
  private void componentResized()
  {
    if(!editing) return;
    calculateAllRectangles();
  }
  /**
   * For the move cursor the nominal becomes the pointer's world value; otherwise the tolerance
   * becomes the distance to the nominal, so with nominal 2.0 a pointer at world 2.5 or 1.5 both
   * give tolerance 0.5. Only this BPM's handles are recomputed.
   */
  private void mouseDragged(MouseEvent ev)
  {
    if(!editing) return;
    if(mouseOver==-1) return;
    double newVal;
    if(getCursor()==moveCursor)
    {
      newVal=yToWorld(ev.getY());
      newVal=getSigDigits(newVal,6);
      editingNominal[mouseOver]=newVal;
    }
    else
    {
      newVal=yToWorld(ev.getY());
      newVal=getSigDigits(Math.abs(editingNominal[mouseOver]-newVal),6);
      editingTolerance[mouseOver]=newVal;
    }
    toolTip.setText(newVal);
    calculateOneRectangle(mouseOver);
    repaint();
  }
  /**
   * Rounds by formatting with a pattern of one digit, ct−1 optional fraction digits and an
   * exponent, then parsing back; for ct=6 the pattern is "0.#####E0" and 1.23456789 becomes
   * "1.23457E0", then 1.23457. Locale.ROOT keeps '.' as the separator that parseDouble needs.
   */
  private static double getSigDigits(double val,int ct)
  {
    if(ct<1) throw new IllegalArgumentException("# signifiacant digits must be at least one");
    if(Double.isNaN(val)||Double.isInfinite(val)) return val;
    StringBuilder pattern=new StringBuilder("0.");
    for(int i=1;i<ct;i++) pattern.append("#");
    pattern.append("E0");
    return Double.parseDouble(new DecimalFormat(pattern.toString(),DecimalFormatSymbols.getInstance(Locale.ROOT)).format(val));
  }
  /**
   * Handle groups are searched in the order upper-left, upper-right, middle, lower-left,
   * lower-right, and the first hit wins. Upper handles get the north-resize cursor, lower ones
   * south-resize, and the middle one the move cursor. The cursor and tooltip are updated only when
   * the BPM index changes.
   */
  private void mouseMoved(MouseEvent ev)
  {
    if(!editing) return;
    double mouseX=ev.getX(),mouseY=ev.getY();
    for(int i=0;i<upperLeftRectangle.length;i++)
      if(upperLeftRectangle[i].contains(mouseX,mouseY))
      {
        if(mouseOver!=i)
        {
          mouseOver=i;
          setCursor(nResizeCursor);
          showToolTip=true;
          toolTip.setText(editingTolerance[mouseOver]);
          // Draws the tooltip at once on the component's graphics instead of waiting for a
          // repaint.
          paintToolTip();
        }
        return;
      }
    for(int i=0;i<upperRightRectangle.length;i++)
      if(upperRightRectangle[i].contains(mouseX,mouseY))
      {
        if(mouseOver!=i)
        {
          mouseOver=i;
          setCursor(nResizeCursor);
          showToolTip=true;
          toolTip.setText(editingTolerance[mouseOver]);
          paintToolTip();
        }
        return;
      }
    for(int i=0;i<middleRectangle.length;i++)
      if(middleRectangle[i].contains(mouseX,mouseY))
      {
        if(mouseOver!=i)
        {
          mouseOver=i;
          setCursor(moveCursor);
          showToolTip=true;
          toolTip.setText(editingNominal[mouseOver]);
          paintToolTip();
        }
        return;
      }
    for(int i=0;i<lowerLeftRectangle.length;i++)
      if(lowerLeftRectangle[i].contains(mouseX,mouseY))
      {
        if(mouseOver!=i)
        {
          mouseOver=i;
          setCursor(sResizeCursor);
          showToolTip=true;
          toolTip.setText(editingTolerance[mouseOver]);
          paintToolTip();
        }
        return;
      }
    for(int i=0;i<lowerRightRectangle.length;i++)
      if(lowerRightRectangle[i].contains(mouseX,mouseY))
      {
        if(mouseOver!=i)
        {
          mouseOver=i;
          setCursor(sResizeCursor);
          showToolTip=true;
          toolTip.setText(editingTolerance[mouseOver]);
          paintToolTip();
        }
        return;
      }
    // Leaving every handle clears the cursor and hides the tooltip; the repaint removes the
    // tooltip drawn earlier.
    if(mouseOver!=-1)
    {
      mouseOver=-1;
      setCursor(null);
      showToolTip=false;
      repaint();
    }
  }
  /**
   * Enabling takes a fresh snapshot from readingData, discarding earlier edits; disabling drops
   * all edit state, so values must be read with commitAuto before editing is switched off.
   */
  public void setEditing(boolean editing)
  {
    this.editing=editing;
    if(editing)
    {
      mouseOver=-1;
      showToolTip=false;
      int ct=readingData.getBpmCt(orient);
      editingNominal=new double[ct];
      editingTolerance=new double[ct];
      upperLine=new Line2D.Double[ct];
      middleLine=new Line2D.Double[ct];
      lowerLine=new Line2D.Double[ct];
      upperLeftRectangle=new Rectangle2D.Double[ct];
      upperRightRectangle=new Rectangle2D.Double[ct];
      middleRectangle=new Rectangle2D.Double[ct];
      lowerLeftRectangle=new Rectangle2D.Double[ct];
      lowerRightRectangle=new Rectangle2D.Double[ct];
      for(int i=0;i<ct;i++)
      {
        editingNominal[i]=readingData.getBpmNominals(orient,i);
        editingTolerance[i]=readingData.getBpmTolerances(orient,i);
        upperLine[i]=new Line2D.Double();
        middleLine[i]=new Line2D.Double();
        lowerLine[i]=new Line2D.Double();
        // Handles start at the origin with a fixed size; calculateOneRectangle later moves only
        // their x and y.
        upperLeftRectangle[i]=new Rectangle2D.Double(0d,0d,editSquareSize,editSquareSize);
        upperRightRectangle[i]=new Rectangle2D.Double(0d,0d,editSquareSize,editSquareSize);
        middleRectangle[i]=new Rectangle2D.Double(0d,0d,editSquareSize,editSquareSize);
        lowerLeftRectangle[i]=new Rectangle2D.Double(0d,0d,editSquareSize,editSquareSize);
        lowerRightRectangle[i]=new Rectangle2D.Double(0d,0d,editSquareSize,editSquareSize);
      }
      calculateAllRectangles();
    }
    else
    {
      setCursor(null);
      editingNominal=null;
      editingTolerance=null;
      upperLine=null;
      middleLine=null;
      lowerLine=null;
      upperLeftRectangle=null;
      upperRightRectangle=null;
      middleRectangle=null;
      lowerLeftRectangle=null;
      lowerRightRectangle=null;
    }
    repaint();
  }
  private void calculateAllRectangles()
  {
    for(int i=0;i<editingNominal.length;i++) calculateOneRectangle(i);
  }
  /**
   * Lines span 18 pixels centred on worldToX(i): for x=100 they run from 91 to 109, left handles
   * sit at x=91, right handles at 103 so they end flush at 109, and the middle handle at 97. Each
   * handle's y is its line's y minus 3, centring it on the line.
   */
  private void calculateOneRectangle(int i)
  {
    double bpmXPosition=worldToX(i);
    upperLine[i].x1=middleLine[i].x1=lowerLine[i].x1=bpmXPosition-9d;
    upperLine[i].x2=middleLine[i].x2=lowerLine[i].x2=bpmXPosition+9d;
    upperLine[i].y2=upperLine[i].y1=worldToY(editingNominal[i]+editingTolerance[i]);
    middleLine[i].y2=middleLine[i].y1=worldToY(editingNominal[i]);
    lowerLine[i].y2=lowerLine[i].y1=worldToY(editingNominal[i]-editingTolerance[i]);
    upperLeftRectangle[i].x=lowerLeftRectangle[i].x=upperLine[i].x1;
    upperRightRectangle[i].x=lowerRightRectangle[i].x=upperLine[i].x2-editSquareSize;
    upperLeftRectangle[i].y=upperRightRectangle[i].y=upperLine[i].y1-editSquareSize/2d;
    middleRectangle[i].x=bpmXPosition-editSquareSize/2d;
    middleRectangle[i].y=middleLine[i].y1-editSquareSize/2d;
    lowerLeftRectangle[i].y=lowerRightRectangle[i].y=lowerLine[i].y1-editSquareSize/2d;
  }
  /**
   * The tooltip goes 2 pixels right of the upper-right handle unless it would pass the right edge
   * less insets and overflowWidth, in which case it goes 2 pixels left of the upper-left handle.
   * Its top follows the upper-right handle, clamped between the top and bottom limits; for a
   * handle ending at x=109 it starts at 111.
   */
  private void paintToolTip(Graphics g)
  {
    Insets insets=getInsets();
    Dimension ttSize=toolTip.getPreferredSize();
    int tempPos=(int)(upperRightRectangle[mouseOver].x+upperRightRectangle[mouseOver].width)+2;
    if(tempPos>getWidth()-insets.right-overflowWidth-ttSize.width)
      tempPos=(int)upperLeftRectangle[mouseOver].x-ttSize.width-2;
    int ttX=tempPos;
    tempPos=Math.min(Math.max((int)upperRightRectangle[mouseOver].y,insets.top+overflowWidth),
      getHeight()-insets.bottom-overflowWidth-ttSize.height);
    int ttY=tempPos;
    // The renderer pane paints the tooltip into g at the given bounds.
    rendererPane.paintComponent(g,toolTip,this,ttX,ttY,ttSize.width,ttSize.height);
  }
  private void paintToolTip()
  {
    paintToolTip(getGraphics());
  }
  /**
   * Reads the editing arrays, so it needs editing to be on. Each BPM gets a map of nominal,
   * tolerance, innerTol (equal to tolerance) and name; a tolerance of zero or less throws and
   * nothing is returned.
   */
  public Map<String,Map<String,Object>> commitAuto()
  {
    Map<String,Map<String,Object>> rval=new Hashtable<String,Map<String,Object>>();
    int ct=readingData.getBpmCt(orient);
    for(int i=0;i<ct;i++)
    {
      String myName=readingData.getBpmNames(orient,i).toString();
      if(editingTolerance[i]<=0d) throw new RuntimeException("Bad Tolerance for "+myName+": "+editingTolerance[i]);
      Map<String,Object> bpm=new Hashtable<String,Object>();
      bpm.put("nominal",editingNominal[i]);
      bpm.put("tolerance",editingTolerance[i]);
      bpm.put("innerTol",editingTolerance[i]);
      bpm.put("name",myName);
      // Keyed by name, so if two BPMs share a name the later one replaces the earlier.
      rval.put(myName,bpm);
    }
    return rval;
  }
}
