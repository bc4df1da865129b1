/*
 * Base Swing component for elements that can be clicked and dragged. Mouse events become text
 * commands made of a prefix plus id, which are sent to a shared AbstractAction; BoosterHLRF routes
 * those commands by prefix. Drawing, press, release, bounds and update handling only print a
 * reminder unless a subclass overrides them. Static helpers snap pixel coordinates to a grid and
 * translate between colour names and Color constants.
 */
package gov.velvetro.controls.applications.BoosterHLRF;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

public class ComponentBase extends JComponent
   {
    protected String                         id = "";
    protected int                        xStart = 0;
    protected int                        yStart = 0;
    protected AbstractAction            action = null;
    protected boolean                  hasFocus = false;
    protected boolean                  isFilled = false;
    protected boolean              isAnyDragged = false;
    protected boolean                 isDragged = false;
    protected boolean                 isResized = false;
    protected boolean               isClickable = false;
    protected boolean                isModified = false;
    protected boolean                isEditable = false;
    protected Color                       color = Color.blue;
    protected String                        tip = "";
    protected int[]                         num = new int[]{0,0};
    protected String                     device = "";
    protected String                 descriptor = "";
    protected String                     limits = "";
    protected String                     logger = "ECOOL";
    protected boolean               showReading = true;

    public ComponentBase(String id, int xP, int yP, AbstractAction act)
	{
	this.id = id; xStart = xP; yStart = yP; action = act;
	addMouseListener(new MouseAdapter(){ public void mouseEntered(MouseEvent e)
	   { entered(e);} 
	   public void mouseExited(MouseEvent e){ exited(e); }
	   public void mouseReleased(MouseEvent e){ released(e); }
	   public void mouseClicked(MouseEvent e){ clicked(e); }
	   public void mousePressed(MouseEvent e){ pressed(e); }});
	if( !"".equals(tip) ){ setToolTipText(tip); }
	}

    public void pln(String s){ System.out.println(s); }

    public void entered(MouseEvent e)
	{ hasFocus = true; action( "Entered:" + id ); }

    public void exited(MouseEvent e)
	{ hasFocus = false; action("Exited:" + id); }

    /**
     * Drag and resize flags are cleared on every release. Only editable components get the
     * coordinate callback and the "Released :" command, which has a space before its colon.
     */
    public void released(MouseEvent e)
	{
	if(isEditable){ released(e.getX(), e.getY()); }
	isAnyDragged = isDragged = isResized = false;
	if(isEditable){ action("Released :" + id); }
	}

    public void released(int xPixel, int yPixel)
	{ pln(id + " released should be overloaded"); }

    /**
     * Non-left buttons always report, so a right click sends "Right Clicked:" plus id. A left
     * click reports only when isClickable is set.
     */
    public void clicked(MouseEvent e)
	{ isAnyDragged = false;
	if( isClickable || e.getButton() != MouseEvent.BUTTON1 )
	   { action( (e.getButton() == MouseEvent.BUTTON1) ?
	      "Left Clicked:" + id : "Right Clicked:" + id); }}

    public void pressed(MouseEvent e)
	{ pln(id + " pressed should be overloaded"); }

    public void draw(Graphics g, int xPixel, int yPixel)
	{ pln(id + " draw should be overloaded"); }

    public void draw(Graphics g)
	{ pln(id + " draw should be overloaded"); }

    /**
     * The command text travels as the event source, with id 0 and no command string, which is how
     * BoosterHLRF reads it back.
     */
    public void action(String text)
	{ if(action != null)
        { action.actionPerformed( new ActionEvent(text, 0 , null)); }}

    public void copy(ComponentBase base)
	{ isFilled = base.isFilled; color = base.color; }

    /**
     * Uses an offset and spacing of 4 pixels on both axes, with the cell counts taken from num.
     */
    public int[] align(int xPixel, int yPixel)
	{ int[] off = new int[]{4, 4};
	int[] sep = new int[]{4, 4};
	return align(xPixel, yPixel, off, sep, num ); }

    /**
     * For each axis, finds which of the num cells from off+sep*i to off+sep*(i+1) contains the
     * coordinate and returns the nearer edge, with ties going to the lower edge. A coordinate
     * outside every cell keeps 5. Example with off 4, sep 4 and num 3: x 9 falls in the cell
     * 8..12, sits 1 from 8 and 3 from 12, and returns 8, while x 11 returns 12.
     */
    public static int[] align(int xPixel, int yPixel, int[] off, int[] sep, int[] num)
	{
	int[] aln = new int[]{5,5}; int[] dif = new int[]{num[0] * sep[0], num[1] * sep[1]};
	for(int nn = 0; nn < 2; nn++)
	   { int cmp = (nn == 0) ? xPixel : yPixel; boolean fnd = false;
	   for(int ii = 0; !fnd && ii < num[nn]; ii++)
	      { int[] dff = new int[]{cmp - (off[nn] + sep[nn] * ii), 
		off[nn] + sep[nn] * (ii + 1) - cmp};
	      if(dff[0] >= 0 && dff[1] >= 0 && dff[0] <= dff[1])
		 { fnd = true; dif[nn] = dff[0]; aln[nn] = (off[nn] + sep[nn] * ii); }
	      else if( dff[0] >= 0 && dff[1] >= 0 ) 
		 { fnd = true; dif[nn] = dff[1]; aln[nn] = (off[nn] + sep[nn] * (ii + 1)); }}}
	return(aln); }


    public void setBounds()
	{ pln(id + " setBounds should be overloaded"); }

    public void update(String text)
	{ pln(id + " update should be overloaded"); }

    /**
     * Translates in both directions. A listed name in any case gives its Color, and a listed Color
     * gives its name as written in the table, such as "lightGray". An unknown name gives
     * Color.black, an unknown Color gives "black", and any other input type also gives
     * Color.black.
     */
    public static Object color(Object data)
	{
	Object obj = (data instanceof Color) ? "black" : Color.black;
	String[] text = new String[]{"green", "red", "yellow", "pink", "black", 
	   "white", "cyan", "magenta", "blue", "lightGray"};
	Object[] clrs = new Object[]{Color.green, Color.red, Color.yellow, Color.pink, 
	   Color.black, Color.white, Color.cyan, Color.magenta, Color.blue, Color.lightGray};
	boolean fnd = false;
	for(int ii = 0; !fnd && data instanceof String && ii < text.length; ii++)
	   { fnd = ((String)data).equalsIgnoreCase(text[ii]);
	      obj = (fnd) ? clrs[ii] : obj; }
	for(int ii = 0; !fnd && data instanceof Color && ii < clrs.length; ii++)
	   { fnd = ((Color)data).equals(clrs[ii]);
	   obj = (fnd) ? text[ii] : obj; }
	return(obj); }

   }
