/*
 * Builds a Swing frame whose GWJPanel holds a heading window with a centered title and the current
 * date, plus two plot windows, each drawn with a pair of axes and four straight lines of marked
 * points. All per-plot state sits in parallel two-element arrays indexed by plot number, where 0
 * is window "one" and 1 is window "two". initPlot resets that state and plotLine advances it.
 * After the frame is shown the object registers itself as cursor listener, and gwCursorUpdate then
 * fills a six-row readout grid: rows 0-2 come from the event's graphics window list and rows 3-5
 * from its ext list.
 */
package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.converter.ClibNumericFormater;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWCursorEvent;
import gov.velvetro.controls.tools.graphicswindows.GWCursorListener;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GWLocationData;
import gov.velvetro.controls.tools.graphicswindows.GWPlotShape;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class GraphicsCursorExample2 implements GWCursorListener {
  /**
   * Slope each plot returns to on reset; plotLine adds deltaSlope after every line, so plot 0's
   * first four lines have slopes 0.3, 0.6, 0.9 and 1.2.
   */
  private double[] slopeStart = {0.3, 0.3};
  private double[] slope = {0.3, 0.3};
  private double[] deltaSlope = {0.3, 0.3};
  /**
   * Each line is y = slope*x + intercept, so plot 1's first line starts at 0.3*100 + 100 = 130.
   */
  private double[] intercept = {0., 100.};
  
  /**
   * These bounds feed setPlotScale and also give each line's x span. Plot 1's fourth line reaches
   * 1.2*300 + 100 = 460 at xEnd, above yEnd 400; the line layers are set to clip to the data area.
   */
  private double[] xBegin = {0., 100.};
  private double[] xEnd = {100., 300.};
  private double[] yBegin = {0., 100.};
  private double[] yEnd = {200., 400.};
  
  /**
   * Cursors into colorA and plotShapeA, advanced after each line and wrapped to 0. initPlot does
   * not reset them, so styles continue across a restart. numPoints must be at least 2 because
   * plotLine divides by numPoints - 1.
   */
  private int[] colorIndex = {0, 0};
  private int[] shapeIndex = {0, 0};
  private int[] numPoints = {30, 30};
  
  private Shape[] plotShapeA = {
     GWPlotShape.SQUARE,         
     GWPlotShape.CIRCLE,     
     GWPlotShape.DIAMOND,       
     GWPlotShape.TRIANGLE_UP,    
     GWPlotShape.RECTANGLE_HORZ   
  };
  
  private Color[] colorA ={
	Color.red,  
	Color.green,
	Color.cyan,
	Color.blue,  
	Color.orange,
  };
  
  /**
   * Holds the two plot windows, indexed like every other per-plot array; plotCount counts lines
   * drawn since the last reset.
   */
  private GraphicsWindow[] gwSave = new GraphicsWindow[2];
  private int[] plotCount = {0, 0};
  
  
  /**
   * First index selects the list (0 for the data list, 1 for the ext list) and second index the
   * entry within it, 0-2; each pair fills one grid row.
   */
  JLabel[][] cursorDataLabel = new JLabel[2][3];
  JLabel[][] cursorID = new JLabel[2][3];
  JLabel[][] cursorDrawingX = new JLabel[2][3];
  JLabel[][] cursorDrawingY = new JLabel[2][3];
  JLabel[][] cursorPlotX = new JLabel[2][3];
  JLabel[][] cursorPlotY = new JLabel[2][3];
  
  String[] gwType = {"Data", "Ext"};
  
  /**
   * nchar is the width passed to cvg8. noData and noID are shown for rows with no matching list
   * entry.
   */
  private int nchar = 8;
  private String noData = "--------";
  private String noID = "------------";
 
  public GraphicsCursorExample2() {
	//build the GUI 
	JFrame frame = new JFrame("Graphics Cursor Example 2");
	GWJPanel gwjp = null;
	GraphicsWindow gw = null;
	GWBufferedImage bim = null;
	double xleft, ytop;
    GWLayerStringDC stringLayerC = null;
    
    Font defaultFont;
    Font font;
    Rectangle2D bounds0;
    TextLayout layout;
    
    frame.getContentPane().setLayout(new BorderLayout());
	//center gw, will house 2 gw on top of each other
	gwjp = new GWJPanel();
	gwjp.setBorder(new LineBorder(Color.red, 3));
	
	//will have heading
	gw = new GraphicsWindow("label", 0., .94, 1., 1., .0, .94, 1., 1.);         
	gwjp.addGraphicsWindow(gw);
	gw.setPlotScale(0., 0., 1., 1.);
	
	// The owning image supplies the default font and the font render context that TextLayout needs
	// to measure text.
	bim = gw.getOwner();
	defaultFont = bim.getDefaultFont();
	
	//add a special font to the bufferedImage
	font = defaultFont.deriveFont(defaultFont.getSize2D() + 4);
	layout = new TextLayout("Graphics Cursor Example 2", font,
	  bim.getFontRenderContext(font));
    bounds0 = layout.getBounds();   
	// Centers the title: left edge plus half of the spare width. ytop is a baseline one leading
	// plus the text height below the top.
	xleft = gw.getDxLeft() + (gw.getDxRight() - gw.getDxLeft()-bounds0.getWidth())/2.;
	ytop = gw.getDyTop() + layout.getLeading() + bounds0.getHeight(); 	

    //add this string
    stringLayerC = new GWLayerStringDC(layout, xleft, ytop);
    gw.addGWLayer(stringLayerC); 
	
    // Moves ytop past the title's leading and descent, then past the date's height, so the date
    // sits below the title.
    ytop += (layout.getLeading() + layout.getDescent());
    
    //put the date in as well (use defaults), in upper right corner
    layout = new TextLayout(new Date().toString(), defaultFont,
			bim.getFontRenderContext(defaultFont));
	bounds0 = layout.getBounds();
	ytop += bounds0.getHeight(); 	
    // Right-aligns the date with a margin of one average character width, which is the total width
    // divided by the character count.
    xleft = gw.getDxRight() - bounds0.getWidth() - bounds0.getWidth()/layout.getCharacterCount();

	stringLayerC = new GWLayerStringDC(layout, xleft, ytop);
	gw.addGWLayer(stringLayerC);
	
	//now add plotting gw
	gwSave[0] = new GraphicsWindow("one", 
	  	//drawing area
		0.1, 0.1, 0.95, .45,
		//plot area
		0., 0., 1., .5);
	gwjp.addGraphicsWindow(gwSave[0]);
	
	//setplotScale
    gwSave[0].setPlotScale(xBegin[0], yBegin[0], xEnd[0], yEnd[0]);	
	
	//now second gw
	gwSave[1] = new GraphicsWindow("two", 
	  	//drawing area
		0.1, 0.55, 0.95, .9,
		//plot area
		0., 0.45, 1., .94);
	gwjp.addGraphicsWindow(gwSave[1]);
	
	//setplotScale
    gwSave[1].setPlotScale(xBegin[1], yBegin[1], xEnd[1], yEnd[1]);	
    
    //initialize both plots
    initPlot(0);
    initPlot(1);
    
    
	frame.getContentPane().add(gwjp, BorderLayout.CENTER);
	frame.getContentPane().setBackground(Color.white);
	
	frame.addWindowListener(
			new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});
	
	//cursor readout panel with grid bag layout
	JPanel jp1 = new JPanel();
	jp1.setBackground(Color.white);
	GridBagLayout gridBL = new GridBagLayout();
	jp1.setLayout(gridBL);
	GridBagConstraints c = new GridBagConstraints();
	// Nonzero weights let GridBagLayout hand extra space to the cells when the frame is resized.
	double xwt = 0.5, ywt = 0.5;
	c.weightx = xwt;   //needed for resizing
	c.weighty = ywt;
	
	// row runs from 0 to 5 across both loops. Columns hold the caption, ID, drawing X and Y, and
	// plot X and Y.
	int row = 0;
	for(int i = 0; i < 2; i++){
	  for(int j = 0; j < 3; j++){
		  cursorDataLabel[i][j] = new JLabel(gwType[i]);
		  c.gridx = 0;
		  c.gridy = row;
		  gridBL.setConstraints(cursorDataLabel[i][j], c);
		  jp1.add(cursorDataLabel[i][j]);
		  
		  cursorID[i][j] = new JLabel(noID);
		  c.gridx = 1;
		  c.gridy = row;
		  gridBL.setConstraints(cursorID[i][j], c);
		  jp1.add(cursorID[i][j]);	
		  
		  cursorDrawingX[i][j] = new JLabel(noData);
		  c.gridx = 2;
		  c.gridy = row;
		  gridBL.setConstraints(cursorDrawingX[i][j], c);
		  jp1.add(cursorDrawingX[i][j]); 
		  
		  cursorDrawingY[i][j] = new JLabel(noData);
		  c.gridx = 3;
		  c.gridy = row;
		  gridBL.setConstraints(cursorDrawingY[i][j], c);
		  jp1.add(cursorDrawingY[i][j]);
		  
		  cursorPlotX[i][j] = new JLabel(noData);
		  c.gridx = 4;
		  c.gridy = row;
		  gridBL.setConstraints(cursorPlotX[i][j], c);
		  jp1.add(cursorPlotX[i][j]);	
		  
		  cursorPlotY[i][j] = new JLabel(noData);
		  c.gridx = 5;
		  c.gridy = row;
		  gridBL.setConstraints(cursorPlotY[i][j], c);
		  jp1.add(cursorPlotY[i][j]);	
		  
		  row++;
	  }
	}
	
	frame.getContentPane().add(jp1, BorderLayout.SOUTH);
	frame.pack();
	frame.setVisible(true);
	
	
	//add the listener
	gwjp.addGWCursorListener(this);
  }
  
  /**
   * Adds horizontal and vertical axis layers with dashed minor ticks, resets the slope and line
   * count, and draws four lines. plotLine's reset path calls this after erasing the window, so the
   * axes are re-added.
   */
  private void initPlot(int i){
	// Dashes are 5 units on and 5 units off, starting at phase 0.
	float dashPattern [] = {5, 5};
	float phase = 0;
	
    GraphicsWindow gw = gwSave[i];
	GWAxisLayer gwal = new GWHorzAxisLayer(gw);
	gwal.setPaint(Color.red);
	gwal.getAxisLabelLayer().setLabel("Horizontal Bottom");
	gwal.getAxisLabelLayer().setPaint(Color.blue);
	gwal.getAxisMinorTickLayer().setNTicks(4);
	gwal.getAxisTickLayer().setTickInsideLength(1.);
	gwal.getAxisMinorTickLayer().setTickInsideLength(1.);
	gwal.getAxisMinorTickLayer().setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,
        1.0f, dashPattern, phase));
	gw.addGWLayer(gwal);
	
	gwal = new GWVertAxisLayer(gw);
	gwal.setPaint(Color.red);
	gwal.getAxisLabelLayer().setLabel("Vertical Left");
	gwal.getAxisLabelLayer().setPaint(Color.blue);
	gwal.getAxisMinorTickLayer().setNTicks(4);
	gwal.getAxisTickLayer().setTickInsideLength(1.);
	gwal.getAxisMinorTickLayer().setTickInsideLength(1.);
	gwal.getAxisMinorTickLayer().setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,
        1.0f, dashPattern, phase));
	gw.addGWLayer(gwal);
	
	//reset
	slope[i] = slopeStart[i];
	plotCount[i] = 0;
	// Four calls take plotCount from 0 to 4 and the slope from 0.3 to 1.5, leaving it ready for a
	// fifth line.
	plotLine(i, xBegin[i], xEnd[i]);
	plotLine(i, xBegin[i], xEnd[i]);
	plotLine(i, xBegin[i], xEnd[i]);
	plotLine(i, xBegin[i], xEnd[i]);
  }
  
  /**
   * Draws one line of numPoints marked points from xbegin to xe, then steps shape, color and
   * slope. Once more than 60 lines have been drawn, it erases the window and restarts through
   * initPlot instead of drawing the requested line.
   */
  private void plotLine(int i, double xbegin, double xe){
	 GraphicsWindow gw = gwSave[i];
	 
     if(plotCount[i] > 60){
    	 //erase
    	 gw.erase(false);
    	 
    	 //start over
		 slope[i] = slopeStart[i];
		 plotCount[i] = 0;
		 initPlot(i);
		 return;
	 }
    
	 plotCount[i]++;
	   
	 GWLayers lineLayer = new GWLayers();
	 GWLayers pointLayer = new GWLayers();
			 
	 // Turns on filled shapes for the point markers.
	 pointLayer.setFill(new Boolean(true));//filledshapes
		  
	 lineLayer.setCliptoDataArea();
	 pointLayer.setCliptoDataArea();
		    
	 double x = xbegin;
	 double y;
	 // For plot 0 the step is (100 - 0)/29 ≈ 3.448, so the 30 points run from 0 to about 100.
	 double dx = (xe - x)/(numPoints[i] - 1);
	 double xlast = 0, ylast = 0;
	 
	 // Chosen once before the loop, so every point and segment of this line shares one shape and
	 // one color.
	 Shape shape = plotShapeA[shapeIndex[i]];
	 Color color = colorA[colorIndex[i]];
		   
	 lineLayer.setPaint(color);
	 pointLayer.setPaint(color);
		  	
	 for(int j = 0; j < numPoints[i]; j++){
	 
	    y = slope[i]*x + intercept[i];
	    //add the point
	    pointLayer.addGWLayer(new GWLayerShapeDC(shape, x, y)); 
	    
	    //add the connecting line
	    if(j != 0){
	      // Each segment joins the previous point to this one, so the first point gets none and 30
	      // points give 29 segments.
	      lineLayer.addGWLayer(new GWLayerShapePC(new Line2D.Double(xlast, ylast, x, y)));
	    } 
	    //bump
	    xlast = x;
	    ylast = y;
	    x += dx;  
	 }
	 gw.addGWLayer(lineLayer, false); //do not clear
	 gw.addGWLayer(pointLayer);  //clear and refresh
		 
	 //next shape, color and slope
 	 shapeIndex[i]++;
	 // Both tables have five entries and advance together, so each line keeps the same shape and
	 // color pairing. Index 4 steps to 5 and wraps to 0.
	 if(shapeIndex[i] >= plotShapeA.length)shapeIndex[i] = 0;
	 colorIndex[i]++;
	 if(colorIndex[i] >= colorA.length) colorIndex[i] = 0;
	 slope[i] += deltaSlope[i];
  }//end plotLine
	  
  //entry point
  public static void main(String[] args){
	// The constructor builds and shows the frame and registers the listener.
	new GraphicsCursorExample2();
  }

  /**
   * Copies each window entry's ID and drawing and plot coordinates into its row. A fixed three
   * rows per list means entries after the third are ignored.
   */
  @Override
  public void gwCursorUpdate(GWCursorEvent event) {
 	//unpack
	ArrayList gwList = event.getGraphicsWindowList();
	GWLocationData gwLocationData = null;
	int size = 3;
	
	//this is coded for up to three graphics windows per list
	for(int i = 0; i < size; i++){
	  // With one entry, row 0 is filled and rows 1-2 are reset to placeholders, clearing values
	  // left by an earlier event.
	  if(i >= gwList.size()){//no data
		cursorID[0][i].setText(noID);
		cursorDrawingX[0][i].setText(noData);;
		cursorDrawingY[0][i].setText(noData);;
		cursorPlotX[0][i].setText(noData);;
		cursorPlotY[0][i].setText(noData);;
	  }else{
	    // The list is a raw ArrayList, so each entry is cast to GWLocationData.
	    gwLocationData = (GWLocationData) (gwList.get(i));
	    cursorID[0][i].setText(gwLocationData.getGWID());
	    cursorDrawingX[0][i].setText(ClibNumericFormater.cvg8(gwLocationData.getDrawingX(), nchar));
	    cursorDrawingY[0][i].setText(ClibNumericFormater.cvg8(gwLocationData.getDrawingY(), nchar));
	    cursorPlotX[0][i].setText(ClibNumericFormater.cvg8(gwLocationData.getPlotX(), nchar));
	    cursorPlotY[0][i].setText(ClibNumericFormater.cvg8(gwLocationData.getPlotY(), nchar));
	  }  
	}
	
	// Same fill for the ext list, written to label set 1, which is grid rows 3-5.
	gwList = event.getExtGraphicsWindowList();
	for(int i = 0; i < size; i++){
	  if(i >= gwList.size()){//no data
			cursorID[1][i].setText(noID);
			cursorDrawingX[1][i].setText(noData);;
			cursorDrawingY[1][i].setText(noData);;
			cursorPlotX[1][i].setText(noData);;
			cursorPlotY[1][i].setText(noData);;
	  }else{
		    gwLocationData = (GWLocationData) (gwList.get(i));
		    cursorID[1][i].setText(gwLocationData.getGWID());
		    cursorDrawingX[1][i].setText(ClibNumericFormater.cvg8(gwLocationData.getDrawingX(), nchar));
		    cursorDrawingY[1][i].setText(ClibNumericFormater.cvg8(gwLocationData.getDrawingY(), nchar));
		    cursorPlotX[1][i].setText(ClibNumericFormater.cvg8(gwLocationData.getPlotX(), nchar));
		    cursorPlotY[1][i].setText(ClibNumericFormater.cvg8(gwLocationData.getPlotY(), nchar));
	  }  
	}
  }//end gwCursorUpdate()
}
