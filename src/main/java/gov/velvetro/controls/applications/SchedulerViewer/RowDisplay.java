/*
 * Swing component that draws a strip of row labels beside a scheduler view. view[1] chooses the
 * labels: module labels in mode 1, or event type names followed by "Module Width" in modes 2 to 4.
 * When view[0] is not 1 and bit 0x10 of view[2] is set, five fixed event and cycle labels are
 * added at the end. addLabels counts the labels, picks a font size that fits them, and places a
 * RowLabel child for each one at the pixel row that DisplayPanel.mapTickToPixel gives.
 * paintComponent fills the background and draws each label, getting its text again from
 * getLabelString. reDraw writes new scales into the shared scaling array and builds the labels
 * again.
 */
package gov.velvetro.controls.applications.SchedulerViewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

public class RowDisplay
	extends JComponent
{
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed preferred width or height, also used for the label width (SIZE - 10).
	 */
	public static final int SIZE = 100;

	/**
	 * The view[0], view[1] and view[2] entries choose which labels are built; the array reference
	 * is kept, not copied.
	 */
	private int[] view = null;
	
	private TimelineDisplay timeline = null;
	private ModuleDisplay module = null;
	private ElementDisplay element = null;
	
	/**
	 * scaling[0] is the x scale and scaling[1] the y scale; reDraw writes into this array, so any
	 * caller holding the same array sees the new values.
	 */
	private int[] scaling = null;
	
	
	/**
	 * Only this constructor sets timeline, which the mode-1 labels read.
	 */
	public RowDisplay(TimelineDisplay tmlDisply, int[] view, int[] scaling) {
		timeline = tmlDisply;
		this.view = view;
		this.scaling = scaling;
		addLabels();
	}
	
	public RowDisplay(ModuleDisplay modDisply, int[] view, int[] scaling) {
		module = modDisply;
		this.view = view;
		this.scaling = scaling;
		addLabels();
	}
	
	public RowDisplay(ElementDisplay elmDisply, int[] view, int[] scaling) {
		element = elmDisply;
		this.view = view;
		this.scaling = scaling;
		addLabels();
	}
	
	public void setPreferredHeight(int height)
	{
    	setPreferredSize(new Dimension(SIZE, height));
	}
	
	public void setPreferredWidth(int width)
	{
    	setPreferredSize(new Dimension(width, SIZE));
	}
	
    @Override
    public void paintComponent(Graphics g)
    {
    	// Fills only the clip area with the background colour before the labels are drawn.
    	Rectangle clip = g.getClipBounds();
		g.setColor(new Color(230, 163, 4));
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
    	drawLabels(g);
    }
    
    private int nLabels = 0;
    
    private RowLabel[] label = null;
    
    public void reDraw(int xScale, int yScale)
    {
    	removeLabels();
    	// The scales must be updated before addLabels, because label positions and heights come
    	// from them.
    	scaling[0] = xScale;
    	scaling[1] = yScale;
    	addLabels();
    	repaint();
    }
    
    /**
     * Filled by getNlabels in modes 2 to 4 and read by getLabelString, so getNlabels must run
     * first.
     */
    private int[] indices = null;
    
    private int getNlabels()
	{
    	int cnt = 0;
    	// Reserves five slots for the fixed event and cycle labels. Example: in mode 3 with 6
    	// event types, the count is 6 + 1 + 5 = 12.
    	if ((view[0] != 1) && ((view[2] & 0x10) > 0))
    		cnt = 5;
		
    	// Modes 3 and 4 list all EVENT_TYPES, while mode 2 uses the subset from getTypeIndices;
    	// the +1 is for the "Module Width" row. Any other mode counts only the fixed labels, if
    	// they are enabled.
    	switch(view[1]) {
	    	case(1) :
				cnt += DisplayPanel.getModules(timeline, view).size();
	    	break;
	    	case(2) :
	    		indices = DisplayPanel.getTypeIndices(timeline);
	    		cnt += indices.length + 1;
	    	break;
	    	case(3) :
	    		indices = new int[DisplayPanel.EVENT_TYPES.length];
	    		for (int i = 0; i < indices.length; ++i)
	    			indices[i] = i;
	    		cnt += indices.length + 1;
	    	break;
	    	case(4) :
	    		indices = new int[DisplayPanel.EVENT_TYPES.length];
	    		for (int i = 0; i < indices.length; ++i)
	    			indices[i] = i;
	    		cnt += indices.length + 1;
	    	break;
	    }
    	
    	return cnt;
	}
    
	private String getLabelString(int index)
	{
		String str = "Empty";
		
		// -- first check if index is for HEP NTF modules...
		if ((view[0] != 1) && ((view[2] & 0x10) > 0) && (index >= (nLabels - 5)))
		{
			int temp = index - (nLabels - 5);
			return (temp == 0 ? "Event 0x08"
								: (temp == 1 ? "Event 0x1A"
											: (temp == 2 ? "Event 0x1B"
														: (temp == 3 ? "Hep Cycles" : "Ntf Cycles"))));
		}

		switch(view[1]) {
			case(1) : {
				// An inner module is labelled "I:" plus the value of rule 128 from its own rules;
				// any other module uses rule 128 from its fixed rules. As a side effect, the
				// module field is overwritten here.
				boolean inner = RuleEngine.isInner(DisplayPanel.getModules(timeline, view), index);
				TimelineDisplay innerDisplay = inner ? (TimelineDisplay)DisplayPanel.getModules(timeline, view).get(index) : null;
				String pre = inner ? "I:" : "";
				module = inner ? null : (ModuleDisplay) DisplayPanel.getModules(timeline, view).get(index);
				str = pre +
					(String) RuleEngine.getRule(128,
						inner ? DisplayPanel.getRules(innerDisplay, view) : module.getFixed()).getValue();
				break;
			}
			case(2) :
				// The index just past the event types is the "Module Width" row.
				str = (index == indices.length ? "Module Width"
												: DisplayPanel.EVENT_TYPES[indices[index]]);
				break;
		
			case(3) :
				str = (index == indices.length ? "Module Width"
												: DisplayPanel.EVENT_TYPES[indices[index]]);		
				break;
				
			case(4) :
				str = (index == indices.length ? "Module Width"
												: DisplayPanel.EVENT_TYPES[indices[index]]);			
				break;
		}
		
		// "Empty" is returned when view[1] matches no case.
		return str;
	}
    
    private void removeLabels()
    {
    	for (int i = 0; i < nLabels; ++i)
    		label[i] = null;
    }
    
    private void addLabels()
    {
    	nLabels = getNlabels();
    	label = new RowLabel[nLabels];
    	
    	int xScale = scaling[0];
    	int yScale = scaling[1];
    	
    	// Each label sits 5 pixels in, is SIZE - 10 = 90 wide and yScale * 10 tall. Example:
    	// yScale 2 gives height 20.
    	int x = 5;
    	int wdth = SIZE - 10;
    	int hgt = yScale * 10;
        
        Font font = null;
    	Font startFnt = new Font("SansSerif", Font.PLAIN, 10);
        String name = startFnt.getName();
        int style = startFnt.getStyle();
        // Each label's fit starts from the smallest size found so far, so the last font found is
        // the smallest of all. That font is set on this component only; each label is given the
        // 10-point startFnt.
        int startSize = 64;

        for (int k = 0; k < nLabels; ++k) {
        	String str = getLabelString(k);
            Font bigFont = new Font(name, style, startSize); 
	        if (str != null) {
	        	font = getFittableFont(str, bigFont, wdth - 6, hgt/2);
		        startSize = Math.min(startSize, font.getSize());
	        }
        }
        
        if (font != null)
        	setFont(font);
    	
    	for (int k = 0; k < nLabels; ++k)
    	{
    		String str = getLabelString(k);
    		// The label's bottom edge lies on the pixel row of tick k+1, so its top is that row
    		// minus the height.
    		int[] xy = DisplayPanel.mapTickToPixel(0, k+1, xScale, yScale);
    		int xx = x;
    		int yy = xy[1] - hgt;
    		label[k] = new RowLabel(str, xx, yy, wdth, hgt);
    		label[k].setName(""+k);
    		label[k].setBounds(xx, yy, wdth, hgt);
    		label[k].setFont(startFnt);
    		add(label[k]);
    	}
    }
    
	/**
	 * Lowers the size one point at a time until the text height is below hght and its width below
	 * wdth, or the size falls under 10. A font that already fits is returned unchanged. The size
	 * is checked before each decrement, so it can end at 9 even if that still does not fit.
	 */
	public Font getFittableFont(String str, Font font, int wdth, int hght)
	{
		FontMetrics fm = getFontMetrics(font);
		boolean goodFont = ((fm.getHeight() < hght) && (fm.stringWidth(str) < wdth));
		String name = font.getName();
		int style = font.getStyle();
		int size = font.getSize();
		int minSize = 10;
		while ((!goodFont) && (size >= minSize)) {
			--size;
			font = new Font(name, style, size);
			fm = getFontMetrics(font);
	    	goodFont = ((fm.getHeight() < hght) && (fm.stringWidth(str) < wdth));
	    }
		
		return font;
	}

    private void drawLabels(Graphics g)
    {
    	// In mode 1, nothing is drawn when there is no timeline or it has no modules.
    	if ((timeline == null
    			|| DisplayPanel.getModules(timeline, view) == null
    			|| DisplayPanel.getModules(timeline, view).size() == 0)
       			  	&& view[1] == 1)
    		return;
    	
		for (int i = 0; i < nLabels; ++i)
		{
			String str = getLabelString(i);
			// A null string draws only the dark box, with no text.
			if (str == null)
				label[i].draw(g);
			else
			    label[i].draw(g, str);
		}
    }

    
	/**
	 * Called when the mouse enters any RowLabel; it does nothing.
	 */
	public void enter(MouseEvent mouseEvent)
	{
	}

	//---------------------- RowLabel --------------------//
	
	public class RowLabel
		extends JComponent
	{
		private static final long serialVersionUID = 1L;
		private String name = null;
		private int x = 0;
		private int y = 0;
		private int width = 0;
		private int height = 0;
		
		/**
		 * The label keeps its font here because setFont is overridden; draw reads its size.
		 */
		private Font font = null;
		
		public RowLabel()
		{			
		}
	   
		/**
		 * Stores the font only in the field and leaves JComponent's own font unchanged.
		 */
		@Override
		public void setFont(Font fnt)
		{
			font = fnt;
		}
	   
		/**
		 * The coordinates are in the parent's space, because draw paints with the Graphics of
		 * RowDisplay.
		 */
		public RowLabel(String name, int x, int y, int w, int h)
		{	
			this.name = name;
			this.x = x;
			this.y = y;
			width = w;
			height = h;
			setToolTipText(name);
			// Most handlers only print a message; mouseEntered passes the event on to the outer
			// enter.
			addMouseListener(new java.awt.event.MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					System.out.println("Clicked");
				}
			
				@Override
				public void mouseReleased(MouseEvent evt)
				{
					System.out.println("Rel");
				}
				
				@Override
				public void mousePressed(MouseEvent e)
				{
					System.out.println("Pre");
				}
				
				@Override
				public void mouseEntered(MouseEvent evt)
				{
					RowDisplay.this.enter(evt); 
				}
			});

			addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
				@Override
				public void mouseDragged(MouseEvent e) {
					System.out.println("Dra");									
				}
			});
		}
		
	   
		public void draw(Graphics g, String str)
		{
			Graphics2D g2 = (Graphics2D) g;
			int fontSize = font.getSize();
			// Centres the text baseline vertically. Example: height 20 with a 10-point font gives
			// yc = 10 + 5 = 15.
			int yc = fontSize + (height - fontSize)/2;
			g2.setColor(Color.black);
			g2.fill3DRect(x-3, y, width - 6, height, true);
			
			g2.setColor(Color.white);
			// Draws an 11-pixel white strip at the right edge of the dark box.
			g2.fill3DRect(x+width-8, y, 11, height, true);
			
			g2.setColor(Color.white);
			g2.drawString(str, x, y+yc);
		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			
		}
	   
		public void draw(Graphics g)
		{
			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.black);
			// The bare box is drawn wider (width + 4) than the box behind the text, and has no
			// white strip.
			g2.fill3DRect(x - 3, y, width + 4, height, true);
		}
		
		public int[] getXY()
		{
			return new int[]{ x, y };
		}
		
		public Dimension getDim()
		{
			return new Dimension(width, height);
		}
	}

}
