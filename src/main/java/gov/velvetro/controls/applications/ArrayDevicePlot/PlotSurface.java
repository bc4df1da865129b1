/*
 * Draws array-device traces in a Swing panel: each double array passed to paintPlot is matched by
 * device name against the parameter map from setPlotParameter and scaled into a grid whose
 * top-left corner sits at (150, 50). Drawing is double-buffered: createGridImage paints
 * background, grid and axis labels into gridImage, paintPlot copies that into plotImage and draws
 * traces on top, and paint copies plotImage to the screen. Mouse listeners track a drag box inside
 * the grid; on release the box becomes a zoom whose per-device element count, offset and limits
 * are kept in lastVar and read by both paintPlot and paintScaling. setPlotParameter must run
 * before paintPlot, which reads currentMap without a null check.
 */
package gov.velvetro.controls.applications.ArrayDevicePlot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.JPanel;

public class PlotSurface extends JPanel implements ADPConstant
{
    static int test = 0;
    int width;
    int height;
    int gridwidth;
    float dx;
    float dy;
    private Toolkit toolkit;
    BufferedImage plotImage;
    BufferedImage gridImage;
    Graphics2D plot2D;
    Graphics2D grid2D;
    private boolean isStarted = false;
    private Font default_font;
    private PlotData plotData;
    private static DecimalFormat scaleFormat = new DecimalFormat("####.##");
    /**
     * Values are String[] rows: index 0 device name, 1 property, 2 start offset, 3 element count,
     * 4 and 5 value minimum and maximum, 6 index into COLORS; only paintScaling treats blank
     * fields as 0.
     */
    private HashMap currentMap;
    static int bugLevel = 1;
    private Color plotBackground = DEFAULT_BACKGROUND_COLOR;
    private BasicStroke plotStroke;
    private PlotMouseMotionListener motionListener;
    private PlotMouseListener mouseListener;
    /**
     * Drag start and end in panel pixels; -1 means no point is recorded, and zoomSelect resets all
     * four after each zoom.
     */
    private int pressx0 = -1;
    private int pressy0 = -1;
    private int endx = -1;
    private int endy = -1;
    private Rectangle selectedRectangle = null;
    private int offset, pi, property;
    private int strokeId = 0;
    /**
     * inZoom makes paintPlot and paintScaling prefer lastVar over the device limits; isDrag stops
     * paintPlot from rebuilding the grid image while a drag is in progress.
     */
    private boolean inZoom = false;
    private boolean isDrag = false;
    /**
     * Pointer position shown by paint; mouseMoved sets both to -1 together when the pointer leaves
     * the grid area, which turns the overlay off.
     */
    int tooltip_x = -1;
    int tooltip_y = -1;
    /**
     * Per-device zoom state, row m holding element count, offset, minimum and maximum for the m-th
     * value of currentMap; rows stay null until a zoom fills them, which is how readers detect an
     * unzoomed device.
     */
    Float lastVar[][] = new Float[4][4];
    /**
     * Snapshot of currentMap values taken by paintScaling; setZoomScaling walks it in the same
     * order as the rows of lastVar.
     */
    Object currentArray[];
    private static final long serialVersionUID = 2311L;

    public PlotSurface() {
        init();
    }

    private void init() {
        setPreferredSize(new Dimension(300, 400));
        toolkit = getToolkit();
        mouseListener = new PlotMouseListener();
        motionListener = new PlotMouseMotionListener();
        addMouseListener(mouseListener);
        addMouseMotionListener(motionListener);
    }

    public void paint(Graphics g1) {
        g1.setColor(plotBackground);
        // Leaves a 5-pixel strip at the left and bottom unpainted; every repaint call in the class
        // uses the same region.
        g1.fillRect(5, 0, getWidth()-0-5, getHeight()-5-0);
        if (plotImage != null) {
        	g1.drawImage(plotImage, 0, 0, this);
        } else { 
        	paintDefaultGrid(g1);
        }
        // The red box spans the press point and the current drag end, and the label prints the
        // pointer coordinates.
        if(tooltip_x != -1 || tooltip_y != -1) {
        	g1.setColor(Color.red);
        	g1.drawRect(Math.min(pressx0, endx), Math.min(pressy0, endy), Math.abs(pressx0 - endx), Math.abs(pressy0 - endy));
        	g1.drawString(tooltip_x + "  " + tooltip_y , tooltip_x, tooltip_y);
        }
    }

    public void paintPlot(PlotData plotdata) {
        // A null argument redraws the last stored data, as setPlotStroke, zoomSelect and
        // stepbackAction do; the first call must pass real data.
        if (plotdata != null)
            plotData = plotdata;
        Object aobj[][] = plotData.getData();
        width = getWidth();
        height = getHeight();
        if (plot2D != null) {
            plot2D.dispose();
            plot2D = null;
        }
        if (isDrag==false) {
			createGridImage();
		}

        // Grid height in pixels; it must agree with the height - 50 - 60 used by paintDefaultGrid
        // and setZoomScaling.
        int h = height - 50 - 60;
        plotImage = (BufferedImage)createImage(width, height);
        plot2D = (Graphics2D)plotImage.getGraphics();
        plot2D.drawImage(gridImage, 0, 0, this);
        // After this translation, trace coordinates are relative to the grid's top-left corner.
        plot2D.translate(150, 50);
        if (plotStroke != null)
            plot2D.setStroke(plotStroke);
       int ai1[] = null; 
       int ai[] = null;
		Object vals[] = currentMap.values().toArray(); 
       String[] str= null;
        
        int diameter = 0;        
        for (int i1 = 0; i1 < aobj.length; i1++) {
            String devid = (String)aobj[i1][0];           
			int k;
			// Case-insensitive linear search for the map row naming this trace; k then also serves
			// as the row index into lastVar.
			for (k=0; k<vals.length;k++ ) {
				str = (String[])vals[k];
				if(str[0].equalsIgnoreCase(devid)){                         				
		            break;						
				}
			}
            // A missing row or an empty id skips the trace, so data for devices absent from the
            // map is not drawn.
            if (k == vals.length)
                str = null;
            if (devid == null || devid.equals("") || str==null)
                continue;		
            int i2 = ((double[])aobj[i1][1]).length;

            offset=(int)Float.parseFloat(str[2]);
            float min = Float.parseFloat(str[4]);
            float max = Float.parseFloat(str[5]);
            // While zoomed only the vertical limits come from lastVar; every sample is still
            // spread across the full grid width.
            if (inZoom && k < lastVar.length && lastVar[k][2] != null && lastVar[k][3] != null) {
                min = lastVar[k][2].floatValue();
                max = lastVar[k][3].floatValue();
            }
           property=(int)Float.parseFloat(str[1]);
           int color=(int)Float.parseFloat(str[6]);
           plot2D.setColor(COLORS[color]);           
            ai1 = new int[i2];
            ai = new int[i2];
            int j1 = 0;
            do {
                if (j1 >= i2)
                    break;
                double d = ((double[])aobj[i1][1])[j1];
                // Samples are spaced evenly over gridwidth with the last pinned to the right edge;
                // a one-sample array takes this branch at j1 = 0, so i2 - 1 is never a zero
                // divisor. E.g. 5 samples on gridwidth 240 give x = 0, 60, 120, 180, 240.
                if (j1 == i2 - 1)
                          ai1[j1] = gridwidth;
                else
                    ai1[j1] = (j1*gridwidth)/(i2-1);  
                // Values are clamped to the grid, then mapped linearly with max at the top; e.g. h
                // = 290, min 0, max 10, d = 2.5 gives y = 290 * 7.5 / 10 = 217.
                if(d >= max)
                  ai[j1] = 0;
                else
                if(d<=min)
                  ai[j1] = h;
                else
                ai[j1] = (int)(h*((max-d)/(max-min)));		
                j1++;
            } while (true);

         // Ids 0 to 3 draw a polyline with plotStroke; 4 to 7 draw markers of diameter 2, 3, 5 or
         // 7, filled except for 7, which is an outline; any other id draws nothing.
         switch(strokeId){
            case 0: case 1: case 2: case 3: 
                plot2D.drawPolyline(ai1, ai, i2);
                break;

            case 4: case 5: case 6: case 7: 
            	switch(strokeId){
            	   case 4: diameter=2; break;	
            	   case 5: diameter=3; break;	
            	   case 6: diameter=5; break;	
            	   case 7: diameter=7; break;	            	
            	}
            	
            	for (int j=0; j<i2;j++){	
            		if(strokeId != 7){		    
            		    plot2D.fillOval(ai1[j], ai[j], diameter, diameter);		    
            	    }
	                else
            		    plot2D.drawOval(ai1[j], ai[j], diameter, diameter);
            	    
            	}
                break;
                              
            } 
        }
        // A repaint is requested only between setStart and setStop.
        if (isStarted)
            repaint(0L, 5, 0, getWidth()-5, getHeight()-5);
    }

    
    /**
     * Replacing the map rebuilds the grid so the axis labels follow the new devices.
     */
    public void setPlotParameter(HashMap hashmap) {
        currentMap = hashmap;
        createGridImage();
    }

    protected void createGridImage() {
        width = getWidth();
        height = getHeight();
        // createImage returns null while the panel is not displayable; the method then stops,
        // leaving gridImage null.
        gridImage = (BufferedImage)createImage(width, height);
        if (gridImage == null)
            return;
        // The previous graphics context is released before it is replaced.
        if (grid2D != null) {
            grid2D.dispose();
        }
        grid2D = (Graphics2D)gridImage.getGraphics();
        grid2D.setColor(plotBackground);
        grid2D.fillRect(5, 0, width-5-0, height-0-5);
        paintDefaultGrid(grid2D);
    }

    protected void paintDefaultGrid(Graphics g1) {        
        height = getHeight();      
        width = getWidth();      

        if (default_font == null) {
            default_font = g1.getFont();
        }
        g1.setColor(DEFAULT_TITLE_COLOR);
        g1.setFont(new Font("Dialog", Font.BOLD, 20));
        g1.drawString("Array Device Plot", width/2,20);
        g1.setColor(DEFAULT_GRID_COLOR);
        // The division happens in int before the float assignment, so dx and dy are whole pixels;
        // e.g. a 400x400 panel gives dx = 240/8 = 30, dy = 290/8 = 36 and gridwidth = 240. The
        // margins are 150 left, 10 right, 50 top and 60 bottom.
        dx = (width - 150 -10 )/8;
        dy = (height  - 50 - 60)/8;
        gridwidth = (int)(dx*8);       

        
        // The outline uses the full height - 110, while the seven inner lines step by the
        // truncated dx and dy.
        g1.drawRect(150, 50,    gridwidth, height-50 - 60);
        for (int i1 = 1; i1 < 8; i1++) {
            int i2 = 150 + (int)(i1*dx);
            int j2 = 50 + (int)(i1*dy);            
		    g1.drawLine(i2, 50, i2, height-60);            
		
            g1.drawLine(150, j2, gridwidth+150, j2);            
        }
        paintScaling(g1);
    }

    
    protected void setZoomScaling( boolean flag ) {
    	// currentArray is filled by paintScaling, so a zoom before any labelled grid has been
    	// drawn does nothing.
    	if (currentArray == null || currentArray.length == 0 ) {
    		pt("no device parameter, zoom fail.", 1);
    		return;
    	}  
    	// A true flag restarts from the device values and sizes lastVar to the device count; false
    	// narrows the previous zoom and needs every lastVar row filled.
    	if(flag )
    		lastVar = new Float[currentArray.length][4];	
    			
    	// selectedRectangle must already be set; every caller checks or assigns it first.
    	for (int m=0; m<currentArray.length; m++ ) {        	
        	float ele=0,offset=0,min=0,max=0;
            if(flag ){
           	  ele = Float.parseFloat(((String[])currentArray[m])[3]);
           	  offset= Float.parseFloat(((String[])currentArray[m])[2]);
           	  min = Float.parseFloat(((String[])currentArray[m])[4]); 
           	  max = Float.parseFloat(((String[])currentArray[m])[5]); 
             }
              else {
     	     ele = lastVar[m][0].floatValue();
     	     offset= lastVar[m][1].floatValue();
     	     min = lastVar[m][2].floatValue(); 
     	     max = lastVar[m][3].floatValue(); 
             }        
            // aa is value units per pixel; the box's bottom edge becomes the new minimum and its
            // top edge the new maximum. E.g. min 0, max 10, height 400 gives aa = 10/290; a box
            // from y 108 to 195 yields max 10 - 58*aa = 8 and min 10 - 145*aa = 5.
            float aa = (max-min)/(float)(height  - 50 - 60);
                 
            pt(m + " aa=" + aa+ " min="+min+ " max="+max+" miny="+selectedRectangle.getMinY()+ " maxy="+ selectedRectangle.getMaxY(), 1);
            float yt0 = max - (float)(selectedRectangle.getMaxY()-50)*aa;
            float yt1 = max - (float)(selectedRectangle.getMinY()-50)*aa;
            
            // The local offset, which shadows the field, moves by the box's left edge converted to
            // elements, and z is the box width in elements, truncated. E.g. 100 elements,
            // gridwidth 240, a box at x 210 of width 120 gives offset + 25 and z = 50.
            offset += (float)(selectedRectangle.getMinX()-150)*ele/(float)(gridwidth);    
                
            float z = (int)((float)selectedRectangle.getWidth() *ele/(float)gridwidth) ;
             lastVar[m][0] = new Float(z); 
             lastVar[m][1] = new Float(offset); 
             lastVar[m][2] = new Float(yt0);
             lastVar[m][3] = new Float(yt1);             
             
             pt("zoom i="+m+" \telement="+lastVar[m][0].floatValue()+" \toffset="+lastVar[m][1].floatValue()+" \tmin="+lastVar[m][2].floatValue()+" \tmax="+lastVar[m][3].floatValue(), 1);
        } 
	}

    protected void paintScaling(Graphics g1) {
        String property[] = null;
        int color = 0;
        // Nothing is labelled until a parameter map is set.
        if(currentMap == null || currentMap.isEmpty())
        	return;
        currentMap.keySet().size();        
        g1.setColor(DEFAULT_TITLE_COLOR);
        g1.setFont( new Font(null, Font.PLAIN, 12) );   
        // Refreshing currentArray here keeps setZoomScaling in the same order as the labels.
        currentArray = currentMap.values().toArray();
        
        for (int m=0; m<currentArray.length; m++ ) {        	
        	float min,max;
        	int ele=0,offset=0;
     	   property = (String[])(currentArray[m]);
            
           // Zoomed rows use lastVar, truncating element count and offset to int; other rows read
           // the map, where blank fields count as 0.
           if(inZoom && lastVar[m][0] != null && lastVar[m][1] != null && lastVar[m][2] != null && lastVar[m][3] != null ) {
        	   ele = lastVar[m][0].intValue(); 
        	   offset = lastVar[m][1].intValue(); 
        	   min  = lastVar[m][2].floatValue();
        	   max  = lastVar[m][3].floatValue();    
               pt("1.from last: i="+m+" element="+ele+" offset="+offset+" min="+min+" max="+max, 1);	   
           } else {
        	   ele = property[3].equals("") ? 0 : (int)Float.parseFloat(property[3]);
        	   min = property[4].equals("") ? 0 : Float.parseFloat(property[4]);
        	   max = property[5].equals("") ? 0 : Float.parseFloat(property[5]);
        	   offset = property[2].equals("") ? 0:(int)Float.parseFloat(property[2]);
               pt("2.from dev: i="+m+" element="+ele+" offset="+offset+" min="+min+" max="+max);
            }
		    // pi and color come from the map row even while zoomed; color must be a valid index
		    // into COLORS.
		    pi = property[1].equals("") ? 0:(int)Float.parseFloat(property[1]);             
		    color = property[6].equals("") ? 0:(int)Float.parseFloat(property[6]);
		    g1.setColor(COLORS[color]);
		    // Device names are stacked down the left margin, two grid rows apart.
		    g1.drawString(property[0] ,5 , 50 + (int)(m * dy*2));
        	 int num =8;
        	// Nine labels per axis, one per grid line: values step down from max by (max-min)/8
        	// and elements run from offset+1 to offset+ele. E.g. min 0, max 10, ele 100, offset 0
        	// gives 10, 8.75 ... 0 and 1, 13.38 ... 100.
        	float orin = (max -min )/num ;
        	float horix = ((ele-1)/(float)num);
         
        	for(int i=0; i< num+1; i++){
                // Each device's labels sit 10 pixels lower than the previous device's.
                g1.drawString(scaleFormat.format( max-i*orin) ,110, 50+ m*10 + (int) (i * dy));         	     
         	   g1.drawString(scaleFormat.format( offset +1 +i*horix) ,140 +(int) (i * dx), height - 60+15+m*10);
        	  }
        }                
    }
    
    /**
     * Prints only when the level reaches bugLevel; with bugLevel at 1, messages from the
     * one-argument form are suppressed.
     */
    static void pt(String s, int i) {
        if (i >= bugLevel) {
            System.out.println("PlotSurface->" + s);
        }
    }

    static void pt(String s) {
        pt(s,0);
    }

    public void setStart() {
        isStarted = true;
    }

    public void setStop() {
        isStarted = false;
    }

    /**
     * Areas copied from gridImage keep the old colour until createGridImage runs again.
     */
    protected void setPlotBackgroundColor(Color color) {
        plotBackground = color;
        repaint(0L, 5, 0, getWidth()-5, getHeight()-5);
    }

    /**
     * Ids below 4 are line modes and keep the given stroke; marker modes clear it so ovals use the
     * default stroke. An existing plot is redrawn from stored data.
     */
    protected void setPlotStroke(BasicStroke basicstroke, int strokeid) {
        if(strokeid < 4)
        plotStroke = basicstroke;
        else
        plotStroke=null;
        strokeId = strokeid;        
        if(plotImage != null)
        paintPlot(null);
        repaint(0L, 5, 0, getWidth()-5, getHeight()-5);
    }

	class PlotMouseListener extends MouseAdapter {
			public void mouseClicked(MouseEvent mouseevent) {
				pt("1.mouse clicked");
				repaint(0L, 5, 0, getWidth()-5, getHeight()-5);	
		}
		
		public void mousePressed(MouseEvent mouseevent) {
			pt("2.mouse pressed");
				// The press point is stored unclamped, so a box may start outside the grid.
				pressx0 = mouseevent.getX();
				pressy0 = mouseevent.getY();
		}
		
		public void mouseReleased(MouseEvent mouseevent) {
			pt("3.mouse realeased");
			// isDrag is cleared first, so the zoom runs whenever a drag end was recorded; a click
			// with no drag leaves endx at -1 and does not zoom.
			if(isDrag) isDrag = false;
			if(endx!= -1 && endy != -1 && isDrag==false) {
				zoomSelect();			
			}	
			repaint(0L, 5, 0, getWidth()-5, getHeight()-5);		
		}
		
		public void mouseEntered(MouseEvent mouseevent) {
			pt("4.mouse entered");			
		}
		
		public void mouseExited(MouseEvent mouseevent) {
			pt("5.mouse exited");
			// Clearing the pointer position hides both the coordinates and the selection box.
			tooltip_x = tooltip_y = -1;
			repaint(0L, 5, 0, getWidth()-5, getHeight()-5);
		}
	}

class PlotMouseMotionListener extends MouseMotionAdapter {
	public void mouseDragged(MouseEvent mouseevent) {
		isDrag = true;
		endx = mouseevent.getX();
		endy = mouseevent.getY();
		pt("6.mouse dragged,endx="+endx+" endy="+endy);
		
		// The drag end is clamped to the grid area, x from 150 to width - 16 and y from 50 to
		// height - 60.
		if(endx < 150 )
			 endx=150;
	    if (endx > getWidth()-10-6 ) 
	    	    endx= getWidth()-10-6;  
		if(endy < 50 )
			 endy=50;
	    if (endy > getHeight() - 60 ) 
	    	    endy= getHeight() - 60;		
		repaint(0L, 5, 0, getWidth()-5, getHeight()-5);		
	}
	public void mouseMoved(MouseEvent mouseevent) {
		pt("7.mouse moved");
		tooltip_x = mouseevent.getX();
		tooltip_y = mouseevent.getY();
		
		// Outside the grid area both coordinates become -1, turning the overlay off.
		if(tooltip_x < 150 ||tooltip_x > getWidth()-10-6 ) {
			 tooltip_x =tooltip_y= -1;
		} else if(tooltip_y < 50 || tooltip_y > getHeight() - 60 )
			tooltip_x =tooltip_y= -1;
		repaint(0L, 5, 0, getWidth()-5, getHeight()-5);
	}
}

   /**
    * With a selection present, recomputes lastVar from the device values for that selection; no
    * redraw is made here.
    */
   public void zoomInAction() {
	   pt("1.zoom in");
       if (selectedRectangle == null)
           return;
       inZoom = true;
       setZoomScaling(true);
   }


   /**
    * Takes the same steps as zoomInAction.
    */
   public void zoomOutAction() {
	pt("2.zoom out");
	if (selectedRectangle == null)
	    return;
	inZoom = true;
	setZoomScaling(true);
   }
   
  	private void zoomSelect() {
		pt("3.select zoom");
						
		// The box is normalised so a drag in any direction gives a non-negative width and height.
		selectedRectangle = new Rectangle(Math.min(pressx0, endx), Math.min(pressy0, endy),Math.abs(pressx0 - endx), Math.abs(pressy0 - endy));
		// The first selection scales from device values; later ones narrow the previous zoom.
		if (inZoom==false) {
		    inZoom = true;  
		    setZoomScaling(true);
		} else {
			//next zoom, use existing value not value in device
	       setZoomScaling(false);
		}
	    // Resetting the points makes the next release without a drag skip the zoom.
	    pressy0 = -1; pressx0 = -1;
		endy=-1; endx =-1;
	    if(plotImage != null)
	       paintPlot(null);
	    repaint(0L, 5, 0, getWidth()-5, getHeight()-5);
	}

   public void stepbackAction() {
	pt("4.stepback action");
	inZoom = false;                
	// Fresh null rows make every reader fall back to the device values.
	lastVar = new Float[4][4];
	if( plotImage != null)
	   paintPlot(null);
	repaint(0L, 5, 0, getWidth()-5, getHeight()-5);
}
 
  
}
